/*
 * Robolectric tests that drive DBAdapter, PhoneAdapter, ImageLocationAdapter and SelectAvatar
 * inside a bare AppCompatActivity created fresh before each test. Each list adapter is attached to
 * a RecyclerView that becomes the activity's content. It is then measured and laid out by hand at
 * 480x1600 px, after TestSupport.idle, so its rows exist as children to read or click. Popups and
 * menus are found through Robolectric's shadows of the window manager, dialogs, toasts and the
 * started-activity queue.
 */
package info.com.dev.hkmobile.chatonline;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import info.com.dev.hkmobile.chatonline.adapters.ImageLocationAdapter;
import info.com.dev.hkmobile.chatonline.adapters.PhoneAdapter;
import info.com.dev.hkmobile.chatonline.databases.DBAdapter;
import info.com.dev.hkmobile.chatonline.models.Manually;
import info.com.dev.hkmobile.chatonline.models.Phone;
import info.com.dev.hkmobile.chatonline.viewcustoms.SelectAvatar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        // setup() runs the activity through creation up to resume. This gives it a window for
        // setContentView and for popups to attach to.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Insert, refuse a stored phone, read one with its address, list, update and delete, as a caller does. */
    @Test
    public void dbAdapterStoresUpdatesAndDeletesContactsAndRefusesAStoredPhone() {
        DBAdapter db = new DBAdapter(host.getApplicationContext());
        int anna = (int) db.insertManually("Anna", "0901", 0, "avatarA", "10.1,106.2", "1 Main St");
        int bob = (int) db.insertManually("Bob", "0902", 1, "avatarB", "10.3,106.4", "2 Side St");
        // Carl reuses Anna's number "0901", so no row is added. The call returns -1 and shows the
        // toast checked next.
        assertEquals(-1, db.insertManually("Carl", "0901", 1, "avatarC", "10.5,106.6", "3 Far St"));
        assertEquals("phone already exists", ShadowToast.getTextOfLatestToast());

        // fields lists values in insertManually's argument order, so a mismatch here points to
        // swapped columns.
        assertEquals(Arrays.asList("Anna", "0901", 0, "avatarA", "10.1,106.2", "1 Main St"), fields(db.getObjManually(anna)));
        assertEquals(Arrays.asList("Anna", "Bob"), names(db.getManuallies()));

        // updateManually takes avatar before gender and address before location. The next check
        // shows "11.0,107.0" read back as the location and "4 New St" as the address. It returns
        // 1, the count of changed rows.
        assertEquals(1, db.updateManually(bob, "Bobby", "0903", "avatarD", 0, "4 New St", "11.0,107.0"));
        assertEquals(Arrays.asList("Bobby", "0903", 0, "avatarD", "11.0,107.0", "4 New St"), fields(db.getObjManually(bob)));

        assertEquals(1, db.deleteManually(anna));
        // A deleted id reads back as null, not as an empty Manually.
        assertNull(db.getObjManually(anna));
        assertEquals(Arrays.asList("Bobby"), names(db.getManuallies()));
        // Every cursor and database opened here is closed again.
        for (Throwable open : org.robolectric.shadows.ShadowCloseGuard.getErrors()) {
            // Only leak reports whose stack mentions DBAdapter fail the test. Reports from other
            // code are ignored.
            assertFalse(Arrays.toString(open.getStackTrace()).contains("DBAdapter"));
        }
    }

    /** The filter matches names or numbers case-insensitively, and an empty text shows every row again. */
    @Test
    public void phoneAdapterFiltersShownRowsByNameOrNumber() {
        ArrayList<Phone> phones = new ArrayList<>();
        for (String[] entry : new String[][]{{"Anna", "0901111"}, {"Bob", "0902222"}, {"Dan", "0903333"}}) {
            Phone phone = new Phone();
            phone.setDisplayName(entry[0]);
            phone.setPhone(entry[1]);
            phones.add(phone);
        }
        PhoneAdapter adapter = new PhoneAdapter(host, phones);
        RecyclerView list = show(adapter);

        // "an" matches "Anna" only case-insensitively (its "An" is upper case) and matches "Dan"
        // directly. "Bob" drops out.
        adapter.filter("an");
        assertEquals(Arrays.asList("Anna", "Dan"), shownTexts(list, R.id.tv_display_name));
        // "2222" occurs only in Bob's number "0902222", so the tv_phone texts are checked.
        adapter.filter("2222");
        assertEquals(Arrays.asList("0902222"), shownTexts(list, R.id.tv_phone));
        adapter.filter("");
        assertEquals(Arrays.asList("Anna", "Bob", "Dan"), shownTexts(list, R.id.tv_display_name));
    }

    /** A row's image opens the popup; Share sends the file through a chooser, Delete removes the file and its row. */
    @Test
    public void imageLocationPopupSharesAndDeletesTheRowsFile() throws Exception {
        // Each file holds three arbitrary bytes. Only the file's existence and path matter.
        ArrayList<File> files = new ArrayList<>();
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            File file = new File(host.getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[]{1, 2, 3});
            out.close();
            files.add(file);
        }
        File first = files.get(0);
        File second = files.get(1);
        // The adapter gets this same list object, which lets the check at the end see the adapter
        // remove a file from it.
        RecyclerView list = show(new ImageLocationAdapter(host, files));

        pickPopupItem(list, "Share");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The shared stream is the first row's file, as a file Uri.
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // This is row 0 again, so the first file is the one deleted.
        pickPopupItem(list, "Delete");
        assertFalse(first.exists());
        // A fresh layout is needed before the child count shows the removed row.
        layOut(list);
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList(second), files);
    }

    /** A click on the avatar chooser opens its context menu with the two sources. */
    @Test
    public void selectAvatarClickOpensContextMenuWithBothChoices() {
        // Built in code with no attributes. Setting it as content attaches it so its context menu
        // can open.
        SelectAvatar avatar = new SelectAvatar(host, null);
        host.setContentView(avatar);
        avatar.performClick();
        TestSupport.idle();

        // The context menu appears as an AlertDialog, whose list holds the two choices in order.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Take Picture", items.getAdapter().getItem(0).toString());
        assertEquals("Select Image", items.getAdapter().getItem(1).toString());
    }

    /**
     * Arrays.<Object>asList boxes the int gender, so it equals the literal 0 or 1 in the expected
     * lists.
     */
    private static List<Object> fields(Manually contact) {
        return Arrays.<Object>asList(contact.getName(), contact.getPhone(), contact.getGender(), contact.getAvatar(),
                contact.getLocation(), contact.getAddress());
    }

    /**
     * Names keep the order getManuallies returns. The test expects insertion order.
     */
    private static List<String> names(List<Manually> contacts) {
        List<String> names = new ArrayList<>();
        for (Manually contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }

    private RecyclerView show(RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        layOut(list);
        return list;
    }

    /**
     * Exact 480x1600 specs stand in for a real screen. The RecyclerView creates children only for
     * rows that fit this size.
     */
    private static void layOut(View view) {
        TestSupport.idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /**
     * Lays out first so a just-applied filter shows, then reads the view with this id from each
     * row in child order.
     */
    private static List<String> shownTexts(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Clicks the first row's image, then the popup item with this title in the newest window's list. */
    private void pickPopupItem(RecyclerView list, String title) {
        list.getChildAt(0).findViewById(R.id.img_location).performClick();
        TestSupport.idle();
        // The popup lives in its own window, so it is the last view the window manager holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // The loop does not stop at the first match, so every item with this title gets
                // clicked.
                items.performItemClick(null, i, i);
            }
        }
        TestSupport.idle();
    }

    /**
     * Searches depth-first and returns the first ListView found, or null. The loop ends as soon as
     * one is found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
