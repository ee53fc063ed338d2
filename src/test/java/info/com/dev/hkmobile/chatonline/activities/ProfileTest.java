/*
 * Drives the own profile screen through each of its jobs: showing the stored record, validating
 * and writing updates, picking a birthday and a map location, cropping and uploading an avatar,
 * and drawing and uploading a signature. Before each test, the @Before method resets MemoryTree,
 * sets ann as the user, registers a MediaStore provider of its own and stores users/ann as a plain
 * map. Uploaded files land under the app's files dir at storage/c1/avatars/ann or
 * storage/c1/signatures/ann, where c1 matches the stored code, and the tests read them back from
 * there. Asynchronous steps are awaited with TestSupport.waitUntil on a toast, a dialog or a
 * drawable.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MemoryTree;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.TestSupport;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.utils.Constaints;
import info.com.dev.hkmobile.chatonline.viewcustoms.Signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile screen, each job run from its start, signed in as "ann" with a stored users/ann record. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The device's MediaStore, which Robolectric lacks: each inserted image row is a file in the cache dir. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Maps each inserted row's content Uri to its backing file. Nothing removes entries, since
         * delete returns 0 and leaves the map alone.
         */
        private final Map<Uri, File> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Both the id and the file name are computed before put adds the row. The first insert
            // gets id 1 and file media0, the second gets id 2 and media1.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, new File(getContext().getCacheDir(), "media" + rows.size()));
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row changed but stores nothing; the values are dropped.
            return 1;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only Uris returned by insert can be opened; any other Uri throws
            // FileNotFoundException.
            if (!rows.containsKey(uri)) {
                throw new FileNotFoundException(uri.toString());
            }
            // parseMode turns the caller's mode string into open flags, so the writer and any
            // later reader use the same cache file.
            return ParcelFileDescriptor.open(rows.get(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No queries are supported; callers get a null cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every inserted row reports image/jpeg, and an unknown Uri has no type.
            return rows.containsKey(uri) ? "image/jpeg" : null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private Context context;

    @Before
    public void signInAnnWithStoredProfile() throws Exception {
        MemoryTree.reset();
        Constaints.USERID = "ann";
        context = RuntimeEnvironment.getApplication();
        // Registered under the authority media before any screen starts, so content Uris with that
        // authority resolve to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Map<String, Object> location = new HashMap<>();
        location.put("latitude", "10.5");
        location.put("longtitude", "106.25");
        Map<String, Object> ann = new HashMap<>();
        ann.put("name", "Ann");
        ann.put("phone", "0987654");
        ann.put("email", "ann@chatapp.example");
        ann.put("birthday", "1/2/1990");
        ann.put("location", location);
        ann.put("address", "1 Main Street");
        // false shows as the female radio button checked.
        ann.put("gender", false);
        ann.put("code", "c1");
        ann.put("images", "");
        // The key is spelled singature to match Contact's getSingature, which reads it back. Its
        // value is the file Uri of a 90x30 red-and-blue PNG in the cache dir.
        ann.put("singature", Uri.fromFile(writePng("signature.png", 90, 30)).toString());
        // Stored as a map rather than a Contact, so the record holds exactly these keys.
        FirebaseDatabase.getInstance().getReference().child("users").child("ann").setValue(ann);
    }

    @Test
    public void formShowsStoredProfileUntilClosed() {
        ActivityController<ViewFriendInfoProfileActivity> screen = Robolectric.buildActivity(ViewFriendInfoProfileActivity.class).setup();
        TestSupport.idle();
        Activity profile = screen.get();
        assertEquals("Ann", text(profile, R.id.et_name));
        assertEquals("0987654", text(profile, R.id.et_phone));
        assertEquals("ann", text(profile, R.id.et_email));
        assertEquals("1/2/1990", text(profile, R.id.et_birthday));
        assertEquals("10.5,106.25", text(profile, R.id.et_location));
        assertEquals("1 Main Street", text(profile, R.id.et_address));
        assertTrue(((RadioButton) profile.findViewById(R.id.radio_female)).isChecked());
        ImageView avatar = (ImageView) profile.findViewById(R.id.img_avatar);
        // Cleared so that any later load into the view would show up as a non-null drawable.
        avatar.setImageDrawable(null);
        screen.pause().stop().destroy();
        // The screen is already destroyed, so this new images value must not reach the avatar; a
        // listener left attached would load it.
        FirebaseDatabase.getInstance().getReference().child("users/ann/images").setValue("file:///a.png");
        TestSupport.idle();
        assertNull(avatar.getDrawable());
    }

    @Test
    public void updateWritesLowercasedNamePhoneParsedLocationAndGender() {
        Activity profile = open();
        // The trailing space and the capitals are dropped, so the stored name is ann lee.
        type(profile, R.id.et_name, "Ann Lee ");
        type(profile, R.id.et_phone, "0123456");
        // The location text is split at the comma: 11.75 becomes the latitude and 107.5 the
        // longitude.
        type(profile, R.id.et_location, "11.75,107.5");
        ((RadioButton) profile.findViewById(R.id.radio_male)).setChecked(true);
        profile.findViewById(R.id.btn_update).performClick();
        Contact ann = stored();
        assertEquals("ann lee", ann.getName());
        assertEquals("0123456", ann.getPhone());
        assertEquals("11.75", ann.getLocation().getLatitude());
        assertEquals("107.5", ann.getLocation().getLongtitude());
        assertTrue(ann.isGender());
        // Success is reported in an AlertDialog message, not a toast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You updated successfully", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void updateRefusesEmptyNameShortPhoneAndOfflineWritingNothing() {
        Activity profile = open();
        // A name of only a space counts as empty.
        type(profile, R.id.et_name, " ");
        profile.findViewById(R.id.btn_update).performClick();
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.et_name, "Ann Lee");
        // 1234 is refused here, while 0123456 is accepted below.
        type(profile, R.id.et_phone, "1234");
        profile.findViewById(R.id.btn_update).performClick();
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.et_phone, "0123456");
        // With no active network, the update stops at the connectivity check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile.findViewById(R.id.btn_update).performClick();
        assertEquals("Please check connect to internet or wifi", ShadowToast.getTextOfLatestToast());
        // None of the three refused updates reached the record: the name is still Ann.
        assertEquals("Ann", stored().getName());
    }

    @Test
    public void birthdayDialogStartsAtNovember10th1993AndFillsChosenDate() {
        Activity profile = open();
        profile.findViewById(R.id.btn_select_date).performClick();
        TestSupport.idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months count from 0, hence the +1. The dialog opens at month 11, day 10, year
        // 1993.
        assertEquals("11/10/1993", (picker.getMonth() + 1) + "/" + picker.getDayOfMonth() + "/" + picker.getYear());
        // Month 0 is January, so the field shows 1/5/2001 in month/day/year order.
        picker.updateDate(2001, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("1/5/2001", text(profile, R.id.et_birthday));
    }

    @Test
    public void mapResultFillsLocationAndAddress() {
        Activity profile = open();
        profile.findViewById(R.id.btn_select_map).performClick();
        // The map screen is opened for a result, and the test answers it directly instead of
        // running SelectManuallyMap.
        IntentForResult map = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(SelectManuallyMap.class.getName(), map.intent.getComponent().getClassName());
        // Latitude and longitude arrive as strings and are joined with a comma; the address fills
        // its own field.
        shadowOf(profile).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_LATITUDE", "10.7769")
                .putExtra("EXTRA_LONGTITUDE", "106.7009").putExtra("EXTRA_ADDRESS", "2 Harbour Road"));
        assertEquals("10.7769,106.7009", text(profile, R.id.et_location));
        assertEquals("2 Harbour Road", text(profile, R.id.et_address));
    }

    @Test
    public void galleryPickIsCroppedSquareUploadedAndStoredAsImages() throws Exception {
        pickAvatar(open());
        waitForToast("Your avatar changed successfully");
        // The upload path ends in the user id ann and sits under the stored code c1.
        File avatar = new File(context.getFilesDir(), "storage/c1/avatars/ann");
        assertEquals(Uri.fromFile(avatar).toString(), stored().getImages());
        // The centred 200x200 square of the 300x200 picture spans x 50 to 249, red below x 150 and
        // blue from there. Scaled to 60, x 10 comes from about x 83 (red) and x 50 from about x
        // 217 (blue).
        Bitmap uploaded = BitmapFactory.decodeFile(avatar.getPath());
        assertEquals("60x60", uploaded.getWidth() + "x" + uploaded.getHeight());
        // The centred square of the red-left, blue-right picture keeps both halves.
        assertTrue(Color.red(uploaded.getPixel(10, 30)) > 200 && Color.blue(uploaded.getPixel(10, 30)) < 60);
        assertTrue(Color.blue(uploaded.getPixel(50, 30)) > 200 && Color.red(uploaded.getPixel(50, 30)) < 60);
    }

    @Test
    public void drawnSignatureClearsUploadsAndResetShowsStoredOne() throws Exception {
        Activity profile = open();
        profile.findViewById(R.id.btn_resign).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Signature pad = (Signature) dialog.findViewById(R.id.txtSignatured);
        // A fresh pad has no ink.
        assertEquals(0, inkedPixels(pad.getBitmapSign()));
        draw(pad);
        // More than 100 dark pixels come from the two drawn segments.
        assertTrue(inkedPixels(pad.getBitmapSign()) > 100);
        dialog.findViewById(R.id.btn_clear).performClick();
        // Clear wipes the pad back to zero ink.
        assertEquals(0, inkedPixels(pad.getBitmapSign()));
        draw(pad);
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForToast("Your signature changed successfully");
        // The dialog is already closed by the time the success toast appears.
        assertFalse(dialog.isShowing());
        File signature = new File(context.getFilesDir(), "storage/c1/signatures/ann");
        assertEquals(Uri.fromFile(signature).toString(), stored().getSingature());
        assertTrue(inkedPixels(BitmapFactory.decodeFile(signature.getPath())) > 100);
        ImageView shown = (ImageView) profile.findViewById(R.id.img_signature);
        // The new signature is shown as a rounded drawable.
        waitForDrawable(shown, RoundedBitmapDrawable.class);
        shown.setImageDrawable(null);
        // Reset loads the stored signature again, this time as a plain BitmapDrawable. The view
        // was cleared first, so only the reload can satisfy the wait.
        profile.findViewById(R.id.btn_reset).performClick();
        waitForDrawable(shown, BitmapDrawable.class);
    }

    @Test
    public void uploadsThatFailOrLackAProfileCloseTheirProgress() throws Exception {
        // A directory at each upload path makes writing a file there fail, so both uploads report
        // failure.
        new File(context.getFilesDir(), "storage/c1/signatures/ann").mkdirs();
        new File(context.getFilesDir(), "storage/c1/avatars/ann").mkdirs();
        Activity profile = open();
        sign(profile);
        waitForToast("Your signature could not be saved");
        // The progress dialog is closed even though the signature upload failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pickAvatar(profile);
        waitForToast("Your avatar could not be saved");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No stored profile: nothing is uploaded.
        MemoryTree.reset();
        profile = open();
        sign(profile);
        final Dialog signing = ShadowDialog.getLatestDialog();
        // Signing without a profile leaves its dialog closed.
        assertFalse(signing.isShowing());
        pickAvatar(profile);
        // Waits until picking the avatar has opened a dialog of its own, then checks that it is
        // closed too.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != signing;
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Activity open() {
        // Builds the screen through setup, then lets queued work run so the stored record is
        // already in the form.
        Activity profile = Robolectric.buildActivity(ViewFriendInfoProfileActivity.class).setup().get();
        TestSupport.idle();
        return profile;
    }

    private static Contact stored() {
        // Reads users/ann once and maps it onto Contact. The result is null if no callback ran
        // before idle returned, or if the record is absent.
        final Contact[] ann = new Contact[1];
        FirebaseDatabase.getInstance().getReference().child("users/ann").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ann[0] = dataSnapshot.getValue(Contact.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestSupport.idle();
        return ann[0];
    }

    /** A picture whose left half is red and right half blue. */
    private File writePng(String name, int width, int height) throws IOException {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x from 0 to width/2, for example 0 to 150 of a picture 300 wide; the rest
        // stays blue.
        new Canvas(picture).drawRect(0, 0, width / 2, height, red);
        // PNG is lossless, so the colours read back exactly and the quality of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Waits for Picasso to put a drawable of that class into the view. */
    private static void waitForDrawable(final ImageView view, final Class<?> drawable) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drawable.isInstance(view.getDrawable());
            }
        });
    }

    private static void waitForToast(final String toast) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Picks a picture in the gallery and returns what the cropper made of it. */
    private void pickAvatar(Activity profile) throws IOException {
        profile.findViewById(R.id.btn_select_avatar).performClick();
        IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        // The gallery request must use ACTION_GET_CONTENT. The test answers it with the file Uri
        // of a 300x200 picture.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(writePng("picked.png", 300, 200))));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The cropper runs as its own activity on the intent the screen sent, and its result code
        // and intent are passed back unchanged.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private static void sign(Activity profile) {
        profile.findViewById(R.id.btn_resign).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        draw((Signature) dialog.findViewById(R.id.txtSignatured));
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static void draw(Signature pad) {
        // One stroke goes down at 10,10, through 50,60, and up at 90,40; all three events share
        // time 0.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 40, 0));
    }

    /** How many of the bitmap's pixels are dark: the drawn strokes on the white pad. */
    private static int inkedPixels(Bitmap bitmap) {
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel counts when its red channel is below 128, so white (255) never counts
                // and a black stroke (0) always does.
                if (Color.red(bitmap.getPixel(x, y)) < 128) {
                    inked++;
                }
            }
        }
        return inked;
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        // Reads the current text, including any set by type or by the screen itself.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
