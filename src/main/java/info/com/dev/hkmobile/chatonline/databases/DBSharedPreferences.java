/*
 * Keeps the user's session and settings (login flag, audio, rating, privacy-policy acceptance,
 * user id, username, email, an ISO code, a contact image string and the map type) in one private
 * SharedPreferences file. Each setter writes one key through the single editor made in the
 * constructor. Each getter reads one key and returns a fixed default when that key was never
 * written.
 */
package info.com.dev.hkmobile.chatonline.databases;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;

public class DBSharedPreferences {
    private static final String PRE_NAME = "PRE_USER";
    private static final String PRE_KEY_ISLOGGINED = "PRE_KEY_ISLOGGINED";
    private static final String PRE_KEY_AUDIO = "PRE_KEY_AUDIO";
    private static final String PRE_KEY_EMAIL = "PRE_EMAIL";
    private static final String PRE_KEY_USERID = "PRE_USERID";
    private static final String PRE_KEY_USERNAME = "PRE_USERNAME";
    private static final String PRE_KEY_ENCODE = "PRE_CODE";
    private static final String PRE_KEY_ISO_CODE = "PRE_ISO_CODE";
    private static final String PRE_KEY_TYPE_MAP = "PRE_KEY_TYPE_MAP";
    private static final String PRE_KEY_IS_PRIVACY_POLICY = "PRE_KEY_IS_PRIVACY_POLICY";

    private SharedPreferences sharedPreferences;
    /**
     * Created once and reused for every write.
     */
    private SharedPreferences.Editor editor;
    private Context context;
    public DBSharedPreferences(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    public void setAudio(boolean isAudio) {
        editor.putBoolean(PRE_KEY_AUDIO, isAudio);
        // commit writes synchronously and returns a success flag, which is ignored here. setLogged
        // and setPrivacyPolicy use apply instead, which returns at once and writes in the
        // background.
        editor.commit();
    }
    public boolean getAudio() {
        return sharedPreferences.getBoolean(PRE_KEY_AUDIO, false);
    }

    public void setLogged(boolean isLogged) {
        editor.putBoolean(PRE_KEY_ISLOGGINED, isLogged);
        // With apply, getLogged sees the new value at once in this process, though the disk write
        // finishes later.
        editor.apply();
    }
    public void setRating(boolean flag) {
        // This key is a literal rather than a constant, so getRating must use the same "IS_RATE"
        // text.
        editor.putBoolean("IS_RATE", flag);
        editor.commit();
    }
    public boolean getRating() {
        return sharedPreferences.getBoolean("IS_RATE", false);
    }
    public void setImageContact(String strEncode) {
        editor.putString(PRE_KEY_ENCODE, strEncode);
        editor.commit();
    }
    public String getImageContact() {
       // Null when no image string has been stored.
       return sharedPreferences.getString(PRE_KEY_ENCODE, null);
    }

    public void setUsername(String username) {
        editor.putString(PRE_KEY_USERNAME, username);
        editor.commit();
    }
    public void setUserID(String userID) {
        editor.putString(PRE_KEY_USERID, userID);
        editor.commit();
    }
    public void setIsoCode(String isoCode) {
        editor.putString(PRE_KEY_ISO_CODE, isoCode);
        editor.commit();
    }
    public void setTypeMap(int typeMap) {
        editor.putInt(PRE_KEY_TYPE_MAP,typeMap);
        editor.commit();
    }
    public int getTypeMap() {
        // Returns the hybrid map type when no map type has been saved yet.
        return sharedPreferences.getInt(PRE_KEY_TYPE_MAP, GoogleMap.MAP_TYPE_HYBRID);
    }
    public String getIsoCode() {
        // The default is an empty string here, while user id, username and email default to "N/A".
        return sharedPreferences.getString(PRE_KEY_ISO_CODE, "");
    }

    public String getUserID() {
        return sharedPreferences.getString(PRE_KEY_USERID, "N/A");
    }

    public String getUsername() {
        return sharedPreferences.getString(PRE_KEY_USERNAME, "N/A");
    }
    public void setEmail(String email) {
        editor.putString(PRE_KEY_EMAIL, email);
        editor.commit();
    }
    public boolean getLogged() {
        return sharedPreferences.getBoolean(PRE_KEY_ISLOGGINED, false);
    }

    public String getEmail() {
        return sharedPreferences.getString(PRE_KEY_EMAIL, "N/A");
    }
    public boolean isPrivacyPolicy() {
        return sharedPreferences.getBoolean(PRE_KEY_IS_PRIVACY_POLICY, false);
    }

    public void setPrivacyPolicy(boolean isAccepted) {
        editor.putBoolean(PRE_KEY_IS_PRIVACY_POLICY, isAccepted);
        editor.apply();
    }
}
