/*
 * Review record that can travel in intent extras because it is Serializable, as CommentsActivity
 * reads a list of it under "EXTRA_COMMENTS". Every field is a plain value with a getter and setter
 * and no checks.
 */
package info.com.dev.hkmobile.chatonline.models;

import java.io.Serializable;

/**
 * A review of a place. date is in seconds since the epoch; time is the relative description
 * (e.g. "a month ago").
 */
public class Comment implements Serializable {
    private String authorName;
    /**
     * In seconds, so multiply by 1000 before passing it to java.util.Date, which takes
     * milliseconds: 1000 seconds become 1000000 milliseconds.
     */
    private long date;
    private String language;
    private String urlName;
    private int rating;
    private String time;
    private String textMessage;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
