/*
 * Drives the invite and accept screens against a database seeded with ann, bob, bond and carl,
 * with ann signed in. Tests write friend flags under users/<id>/friends/pending and approved,
 * build an activity, and then act through its rows, dialogs and toasts. The static helpers here
 * are shared with DatabaseRulesTest through static imports, so a change to them affects both
 * classes. Every helper that reads views or data calls TestSupport.idle first or last, so each
 * read sees the state after the work queued by the previous step.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MemoryTree;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.TestSupport;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Friends: finding and inviting people (InviteFriendsActivity), accepting and cancelling requests (AcceptFriendsActivity). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Static and final, so every test in both classes writes through this one reference to the
     * users node.
     */
    static final DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("users");

    @Before
    public void signInAsAnn() {
        MemoryTree.reset();
        Constaints.USERID = "ann";
        // Seeding runs after the reset. ann's own record exists so the tests can check that she is
        // never listed in her own search.
        user("ann", "ann", "0100");
        user("bob", "bob", "0101");
        user("bond", "bond", "0102");
        user("carl", "carl", "0103");
    }

    /** users/<id> as a Contact bean with its id (AcceptFriendsActivity reads the id from the record) and email. */
    static void user(String id, String name, String phone) {
        Contact contact = new Contact();
        contact.setId(id);
        contact.setName(name);
        contact.setPhone(phone);
        // The username search matches this email when no name does.
        contact.setEmail(id + "@chatapp.example");
        users.child(id).setValue(contact);
    }

    /**
     * Reads one value once. The listener stores it in a one-element array because an anonymous
     * class can only capture final locals. If no callback has run by the time idle returns, or the
     * path holds nothing, the result is null, and the assertNull checks rely on that.
     */
    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestSupport.idle();
        return value[0];
    }

    /** The shown rows' values of one TextView id, in list order. */
    static List<String> rows(Activity activity, int recyclerId, int textId) {
        TestSupport.idle();
        RecyclerView recycler = (RecyclerView) activity.findViewById(recyclerId);
        List<String> out = new ArrayList<String>();
        // Only the views currently laid out are counted, so rows beyond the screen are missing.
        // The paging test uses the adapter's item count instead.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            out.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    static View row(Activity activity, int recyclerId, int position, int viewId) {
        TestSupport.idle();
        // position is a child index among the laid-out views, not an adapter position. It fails
        // with a NullPointerException when fewer rows are shown.
        return ((RecyclerView) activity.findViewById(recyclerId)).getChildAt(position).findViewById(viewId);
    }

    static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        // The button is clicked after the text is set, so the screen searches for exactly this
        // text.
        activity.findViewById(R.id.btn_search).performClick();
        TestSupport.idle();
    }

    static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void searchListsNameMatchesWithFriendStateThenFallsBackToUsername() {
        // bond is already ann's friend, so his row must show the friend state rather than an
        // invite.
        users.child("ann/friends/approved/bond").setValue(true);
        // zed's name starts with 0912, and the id 0912 belongs to phil. The later 0912 search
        // lists only phil, which shows that a number skips the name search.
        user("zed", "0912 zed", "0104");
        user("0912", "phil", "0105");
        Activity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();

        // The padded, capitalised " Bo " still finds bob and bond, which requires the input to be
        // trimmed and lowercased before the name query. ann, carl and zed do not match.
        search(activity, " Bo ");
        assertEquals(Arrays.asList("bob", "bond"), rows(activity, R.id.recycler_invite, R.id.tv_name));
        // Row 0 is bob, who has no link to ann, so his label reads invite. Row 1 is bond, who is
        // approved, so his label is hidden and a check icon is shown.
        assertEquals("invite", ((TextView) row(activity, R.id.recycler_invite, 0, R.id.tv_accept)).getText().toString());
        assertEquals(View.GONE, row(activity, R.id.recycler_invite, 1, R.id.tv_accept).getVisibility());
        ImageView bondIcon = (ImageView) row(activity, R.id.recycler_invite, 1, R.id.btn_add_friend);
        assertEquals(R.drawable.ic_check, shadowOf(bondIcon.getDrawable()).getCreatedFromResId());

        // No name starts with "zed": the username search finds zed@chatapp.example.
        search(activity, "zed");
        assertEquals(Arrays.asList("0912 zed"), rows(activity, R.id.recycler_invite, R.id.tv_name));

        // The signed-in user is never listed.
        search(activity, "ann");
        assertEquals(0, rows(activity, R.id.recycler_invite, R.id.tv_name).size());

        // A number searches usernames only, here through the keyboard's search action.
        EditText etSearch = (EditText) activity.findViewById(R.id.et_search);
        etSearch.setText("0912");
        // The keyboard's search action runs the same search as the button.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("phil"), rows(activity, R.id.recycler_invite, R.id.tv_name));

        // Input that is blank after trimming is refused with a toast, and the rows left by the
        // 0912 search are cleared.
        search(activity, "  ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(activity, R.id.recycler_invite, R.id.tv_name).size());

        search(activity, "nobody");
        // An empty result makes tv_notify visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_notify).getVisibility());
    }

    @Test
    public void inviteWritesPendingRequestOnceAndNotToFriends() {
        users.child("ann/friends/approved/bond").setValue(true);
        Activity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        search(activity, "bo");

        // Row 0 is bob and row 1 is bond, in name order.
        row(activity, R.id.recycler_invite, 0, R.id.ll_invite).performClick();
        TestSupport.idle();
        // Inviting writes true under the invitee's pending node, keyed by the sender, and the row
        // switches to waiting.
        assertEquals(true, read("users/bob/friends/pending/ann"));
        assertEquals("waiting", ((TextView) row(activity, R.id.recycler_invite, 0, R.id.tv_accept)).getText().toString());

        // A second invite to bob is refused with a toast.
        row(activity, R.id.recycler_invite, 0, R.id.ll_invite).performClick();
        TestSupport.idle();
        assertEquals("You has been invited", ShadowToast.getTextOfLatestToast());

        row(activity, R.id.recycler_invite, 1, R.id.ll_invite).performClick();
        TestSupport.idle();
        assertEquals("Is friend", ShadowToast.getTextOfLatestToast());
        // bond has no pending node at all, so inviting a friend writes nothing.
        assertNull(read("users/bond/friends/pending"));
    }

    /** A row bound to another contact after a new search no longer follows the earlier contact's state. */
    @Test
    public void rowOfANewSearchIgnoresTheEarlierContactsChanges() {
        Activity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        search(activity, "bob");
        search(activity, "carl");
        // After the carl search, row 0 shows carl. The changes then made to bob's links must not
        // reach that row.
        users.child("ann/friends/approved/bob").setValue(true);
        TextView state = (TextView) row(activity, R.id.recycler_invite, 0, R.id.tv_accept);
        assertEquals(View.VISIBLE, state.getVisibility());
        users.child("bob/friends/pending/ann").setValue(true);
        TestSupport.idle();
        // The label is still invite; if the row had kept following bob, his pending flag for ann
        // would have turned it into waiting.
        assertEquals("invite", state.getText().toString());
    }

    @Test
    public void acceptMakesBothFriendsAndCancelOnlyRemovesTheRequest() {
        users.child("ann/friends/pending/bob").setValue(true);
        users.child("ann/friends/pending/carl").setValue(true);
        Activity activity = Robolectric.buildActivity(AcceptFriendsActivity.class).setup().get();
        // Rows follow the pending keys bob and carl, and the phones come from each sender's own
        // record.
        assertEquals(Arrays.asList("bob", "carl"), rows(activity, R.id.recycler_accept, R.id.tv_name));
        assertEquals(Arrays.asList("0101", "0103"), rows(activity, R.id.recycler_accept, R.id.tv_phone));
        // A listed sender who edits his record is not listed twice.
        users.child("bob/phone").setValue("0199");
        // There are still two rows, not three.
        assertEquals(Arrays.asList("bob", "carl"), rows(activity, R.id.recycler_accept, R.id.tv_name));

        row(activity, R.id.recycler_accept, 0, R.id.tv_accept).performClick();
        // Accept and cancel each ask for confirmation through a dialog.
        confirmLatestDialog();
        assertEquals("You Added bob list your friend", ShadowToast.getTextOfLatestToast());
        assertEquals(true, read("users/ann/friends/approved/bob"));
        assertEquals(true, read("users/bob/friends/approved/ann"));
        // Only carl is left after bob is accepted.
        assertEquals(Arrays.asList("carl"), rows(activity, R.id.recycler_accept, R.id.tv_name));

        row(activity, R.id.recycler_accept, 0, R.id.tv_cancel).performClick();
        confirmLatestDialog();
        assertEquals("You removed invitation from carl", ShadowToast.getTextOfLatestToast());
        // The whole pending node is gone: bob's flag went on accept and carl's on cancel.
        assertNull(read("users/ann/friends/pending"));
        assertNull(read("users/ann/friends/approved/carl"));
        // Cancel writes nothing on carl's side.
        assertNull(read("users/carl/friends"));
        assertEquals(0, rows(activity, R.id.recycler_accept, R.id.tv_name).size());
        // An invitation arriving after the cancel is listed.
        users.child("ann/friends/pending/bond").setValue(true);
        assertEquals(Arrays.asList("bond"), rows(activity, R.id.recycler_accept, R.id.tv_name));

        activity.onBackPressed();
        // Leaving the accept screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() {
        // i runs from 10 to 30, giving 21 senders named user 10 to user 30, with phones 02 plus i,
        // for example 0210.
        for (int i = 10; i <= 30; i++) {
            user("u" + i, "user " + i, "02" + i);
            users.child("ann/friends/pending/u" + i).setValue(true);
        }
        Activity activity = Robolectric.buildActivity(AcceptFriendsActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_accept);
        TestSupport.idle();
        // The first page holds 20 of the 21 senders.
        assertEquals(20, recycler.getAdapter().getItemCount());

        // Scrolling to position 19, the last loaded row, fetches the next page, which holds the
        // one remaining sender.
        recycler.smoothScrollToPosition(19);
        TestSupport.idle();
        assertEquals(21, recycler.getAdapter().getItemCount());
        // user 10 is still first, so the first page's rows stay at the top.
        assertEquals("user 10", rows(activity, R.id.recycler_accept, R.id.tv_name).get(0));

        // Cancelling one leaves 20: the first page's listener, gone, adds no row back.
        ((AcceptFriendsActivity) activity).setCancel(1);
        confirmLatestDialog();
        // 21 minus the cancelled one.
        assertEquals(20, recycler.getAdapter().getItemCount());
    }
}
