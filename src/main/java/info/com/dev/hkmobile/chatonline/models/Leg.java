/*
 * Holds one route leg as four text fields: start address, end address, distance and duration. Each
 * has a plain getter and setter with no checks or conversion.
 */
package info.com.dev.hkmobile.chatonline.models;

/**
 * One leg of a route, as text ready to show.
 */
public class Leg {
    private String start_address;
    private String end_address;
    /**
     * Distance and duration are kept as display text. Code that needs to compare or add them must
     * parse them first.
     */
    private String distance;
    private String duration;

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
