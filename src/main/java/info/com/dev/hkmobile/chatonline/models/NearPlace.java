package info.com.dev.hkmobile.chatonline.models;

/**
 * A found place with the distance and travel time to it from the origin (texts).
 */
public class NearPlace extends Place {
    private String distance;
    private String time;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
