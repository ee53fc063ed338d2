package info.com.dev.hkmobile.chatonline.models;

import java.util.Date;

/**
 * One chat message. The id is its key in the conversation; image, when set, is a Base64
 * PNG and replaces the text.
 */
public class Message {
    private String id;
    private String mSender;
    private String mText;
    private Date mDate;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getmSender() {
        return mSender;
    }

    public void setmSender(String mSender) {
        this.mSender = mSender;
    }

    public String getmText() {
        return mText;
    }

    public void setmText(String mText) {
        this.mText = mText;
    }

    public Date getmDate() {
        return mDate;
    }

    public void setmDate(Date mDate) {
        this.mDate = mDate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
