package info.com.dev.hkmobile.chatonline.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Process-wide settings of the signed-in session, and the Base64 image form that messages carry.
 */
public class Constaints {
    /** Id of the signed-in user. */
    public static String USERID;
    /** Whether an incoming message plays a sound. */
    public static boolean CHECK_AUDIO;

    public String encodeBase64(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Returns null when the bytes are not an image.
     */
    public Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
