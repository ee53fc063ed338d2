/*
 * Holds one route step as five text fields: duration, distance, html_instructions, maneuver and
 * travel_mode. Each has a plain getter and setter.
 */
package info.com.dev.hkmobile.chatonline.models;

import java.io.Serializable;

/**
 * One step of a route, as text ready to show.
 */
public class NStep implements Serializable {
    private String duration;
    private String distance;
    /**
     * The text is stored exactly as set. It is neither parsed nor stripped here.
     */
    private String html_instructions;
    private String maneuver;
    private String travel_mode;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHtml_instructions() {
        return html_instructions;
    }

    public void setHtml_instructions(String html_instructions) {
        this.html_instructions = html_instructions;
    }

    public String getManeuver() {
        return maneuver;
    }

    public void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }
}
