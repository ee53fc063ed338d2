/*
 * Pairs a display name with a number, both as text. The test shows PhoneAdapter's filter matching
 * on either one.
 */
package info.com.dev.hkmobile.chatonline.models;

/**
 * A phone book entry.
 */
public class Phone {
    private String phone;
    private String displayName;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
