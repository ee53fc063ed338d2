/*
 * Holds one place's details, all as plain strings, so the values can be shown without conversion.
 * Unlike Comment and Contact it is not Serializable, so it cannot be put into an intent extra as
 * it stands.
 */
package info.com.dev.hkmobile.chatonline.models;

/**
 * The details of one place, all as text; a field left null was not in the answer.
 */
public class DetailPlace {
    private String vicinity;
    private String name;
    private String webSite;
    private String map;
    private String phoneNumber;
    /**
     * Kept as text, such as "4.5", so a numeric comparison needs parsing first.
     */
    private String rating;
    private String statusOpen;
    private String openWeekDay;

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getStatusOpen() {
        return statusOpen;
    }

    public void setStatusOpen(String statusOpen) {
        this.statusOpen = statusOpen;
    }

    public String getOpenWeekDay() {
        return openWeekDay;
    }

    public void setOpenWeekDay(String openWeekDay) {
        this.openWeekDay = openWeekDay;
    }
}
