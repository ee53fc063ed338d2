package info.com.dev.hkmobile.chatonline.utils;

import info.com.dev.hkmobile.chatonline.models.Place;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Builds the URLs of the Google Maps web services (place autocomplete, details, nearby search and
 * distance matrix). Every value is URL-encoded.
 */
public class PlaceAPI {
    /** The services' root; a run on this machine points it at the local stand-in server. */
    public static String BASE_URL = "https://maps.googleapis.com/maps/api/";
    public static final String API_KEY = "YOUR_PLACES_API_KEY";

    public String makeAutoCompleteURL(String input, String key) {
        return BASE_URL + "place/autocomplete/json?input=" + encode(input) + "&key=" + encode(key);
    }

    public String makeDetailPlaceUrl(String placeID) {
        return BASE_URL + "place/details/json?placeid=" + encode(placeID) + "&key=" + API_KEY;
    }

    /**
     * Places of the given type within radius metres of location ("lat,lng").
     */
    public String makeNearbySearchUrl(String location, int radius, String type) {
        return BASE_URL + "place/nearbysearch/json?location=" + encode(location) + "&radius=" + radius
                + "&type=" + encode(type) + "&key=" + API_KEY;
    }

    /**
     * Distances from origin ("lat,lng") to each place, in list order.
     */
    public String makeMatrixUrl(String origin, ArrayList<Place> places) {
        StringBuilder destinations = new StringBuilder();
        for (int i = 0; i < places.size(); i++) {
            if (i > 0) {
                destinations.append('|');
            }
            destinations.append("place_id:").append(places.get(i).getPlaceID());
        }
        return BASE_URL + "distancematrix/json?origins=" + encode(origin) + "&destinations="
                + encode(destinations.toString()) + "&key=" + API_KEY;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform has UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
