/*
 * Holds one contact row: an int id plus name, phone, gender, avatar, location and address. The
 * setters store values as given, with no checks.
 */
package info.com.dev.hkmobile.chatonline.models;

/**
 * A contact kept in the local database; gender is stored as a number.
 */
public class Manually {
    /**
     * In the test, this is the value insertManually returned, cast to int. getObjManually,
     * updateManually and deleteManually take it back.
     */
    private int id;
    private String name;
    private String phone;
    /**
     * The test stores only 0 and 1 here and reads back the same int. No mapping is applied.
     */
    private int gender;
    private String avatar;
    /**
     * One string holding both coordinates, such as "10.1,106.2" in the test. It is not split into
     * parts.
     */
    private String location;
    private String address;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
