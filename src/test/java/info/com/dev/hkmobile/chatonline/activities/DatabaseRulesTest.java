/*
 * Checks, through the invite, accept and profile screens, how their database reads behave: a name
 * prefix query, a one-time read of a request sender's record, and a Contact bean written and then
 * read back. Each test writes records with FriendsTest's static helpers, builds one activity with
 * Robolectric, and then reads the shown rows or form fields. The signed-in id must be in
 * Constaints.USERID before any activity is built, and the @Before method sets it after
 * MemoryTree.reset.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.database.MemoryTree;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.TestSupport;
import info.com.dev.hkmobile.chatonline.models.Contact;
import info.com.dev.hkmobile.chatonline.models.Location;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

import static info.com.dev.hkmobile.chatonline.activities.FriendsTest.row;
import static info.com.dev.hkmobile.chatonline.activities.FriendsTest.rows;
import static info.com.dev.hkmobile.chatonline.activities.FriendsTest.user;
import static info.com.dev.hkmobile.chatonline.activities.FriendsTest.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The realtime database rules the friends and profile screens rest on, seen through those screens. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    @Before
    public void signInAsAnn() {
        // The reset comes before any write, so the records each test makes are the ones its
        // screens list.
        MemoryTree.reset();
        Constaints.USERID = "ann";
    }

    /** The name search lists names from "bo" to "bo\uf8ff" in name order (not key order), and no others. */
    @Test
    public void namePrefixSearchListsOnlyMatchingNamesInNameOrder() {
        // Keys k0 to k6 hold bob, bo, boa, bn, bp, Bob and abo. In key order bob would come before
        // bo, so the expected bo, boa, bob can only come from ordering by name. bn, Bob and abo
        // sort before bo, and bp sorts after the upper bound, so none of them is listed.
        String[] names = {"bob", "bo", "boa", "bn", "bp", "Bob", "abo"};
        for (int i = 0; i < names.length; i++) {
            user("k" + i, names[i], "010" + i);
        }
        Activity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        FriendsTest.search(activity, "bo");
        assertEquals(Arrays.asList("bo", "boa", "bob"), rows(activity, R.id.recycler_invite, R.id.tv_name));
    }

    /** The accept screen reads a sender's record once, so bob's change after the cancel does not list him again. */
    @Test
    public void cancelledRequestStaysGoneWhenTheSenderChangesHisRecord() {
        user("bob", "bob", "0101");
        // Only the pending flag is written here; the row's name and phone come from users/bob.
        users.child("ann/friends/pending/bob").setValue(true);
        Activity activity = Robolectric.buildActivity(AcceptFriendsActivity.class).setup().get();
        row(activity, R.id.recycler_accept, 0, R.id.tv_cancel).performClick();
        FriendsTest.confirmLatestDialog();

        // If the screen still listened to users/bob, editing bob's record after the cancel would
        // list him again, so the count must stay 0.
        users.child("bob/phone").setValue("0199");
        TestSupport.idle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_accept)).getAdapter().getItemCount());
    }

    /** A Contact written as a bean comes back whole: the profile form shows every field, the nested location too. */
    @Test
    public void contactWrittenAsBeanIsReadBackWithEveryField() {
        Contact ann = new Contact();
        ann.setName("ann");
        ann.setPhone("0100");
        ann.setEmail("ann@chatapp.example");
        ann.setBirthday("11/10/1993");
        ann.setAddress("1 Main St");
        Location location = new Location();
        location.setLatitude("10.76");
        location.setLongtitude("106.66");
        ann.setLocation(location);
        ann.setGender(true);
        users.child("ann").setValue(ann);

        Activity activity = Robolectric.buildActivity(ViewFriendInfoProfileActivity.class).setup().get();
        TestSupport.idle();
        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_email, R.id.et_birthday, R.id.et_address, R.id.et_location};
        // The email field shows only the part before the @, and the location shows latitude and
        // longitude joined by a comma.
        String[] shown = {"ann", "0100", "ann", "11/10/1993", "1 Main St", "10.76,106.66"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
        // setGender(true) shows as the male button checked.
        assertTrue(((CompoundButton) activity.findViewById(R.id.radio_male)).isChecked());
    }
}
