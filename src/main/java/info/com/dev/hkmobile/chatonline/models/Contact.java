/*
 * User record passed between screens as a Serializable extra. MyLocationMap reads one under
 * "USER_LOCATION" and uses its name and location. Every field is a plain value with a getter and
 * setter and no checks.
 */
package info.com.dev.hkmobile.chatonline.models;

import java.io.Serializable;

/**
 * A user as stored under users/<id>. The id is the record's key, set by the reader; friend is
 * set on this side when the user is in the signed-in user's approved friends.
 */
public class Contact implements Serializable {
    /**
     * Null until the reader sets it, as a Java object field starts out.
     */
    private String id;
    private String name;
    private String phone;
    private String email;
    private String birthday;
    /**
     * This is the app's models.Location, which keeps its coordinates as strings, not
     * android.location.Location; MyLocationMap parses them with Double.parseDouble.
     */
    private Location location;
    private String address;
    private String images;
    private boolean gender;
    private String singature;
    private String code;
    private String created_at;
    /**
     * Starts false, the Java default, and becomes true only when a caller sets it.
     */
    private boolean friend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public boolean isGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public String getSingature() {
        return singature;
    }

    public void setSingature(String singature) {
        this.singature = singature;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public boolean getFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
