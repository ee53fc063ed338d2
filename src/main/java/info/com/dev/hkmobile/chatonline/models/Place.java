/*
 * Holds a found place's name, vicinity and id as text. NearPlace extends it with distance and
 * time.
 */
package info.com.dev.hkmobile.chatonline.models;

import java.io.Serializable;

/**
 * A place found by the nearby search.
 */
public class Place implements Serializable {
    private String name;
    private String vicinity;
    /**
     * PlaceAPI.makeMatrixUrl turns each id into a "place_id:" destination, in list order.
     */
    private String placeID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }
}
