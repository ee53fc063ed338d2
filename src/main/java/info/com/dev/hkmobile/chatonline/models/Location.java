package info.com.dev.hkmobile.chatonline.models;

import java.io.Serializable;

/**
 * A point of a contact's profile; both values are kept as text.
 */
public class Location implements Serializable {
    private String latitude;
    private String longtitude;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }
}
