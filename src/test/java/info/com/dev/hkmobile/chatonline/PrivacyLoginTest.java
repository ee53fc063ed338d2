/*
 * Robolectric tests that drive the privacy-policy screen and the sign-in screen through their real
 * views, then check what ends up in DBSharedPreferences and in the static Constaints fields. setUp
 * clears the two static fields before each test, because both screens read and write them and
 * their values would otherwise carry over between tests in one process. Helpers start the policy
 * screen with or without the view-only extra and read a view's text or the web view's last loaded
 * URL. Another helper checks that a screen launched a given activity and is finishing. The sign-in
 * helper fills both fields, clicks login and drains the main looper so that posted results arrive
 * before the assertions.
 */
package info.com.dev.hkmobile.chatonline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import info.com.dev.hkmobile.chatonline.activities.LoginActivity;
import info.com.dev.hkmobile.chatonline.activities.PrivacyPolicyActivity;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.utils.Constaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyLoginTest {
    private Context context;
    /**
     * Wraps the same application context the activities use, so values a screen stores can be read
     * back here.
     */
    private DBSharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = new DBSharedPreferences(context);
        // Cleared because sign-in writes the user id into this static field and a restored session
        // is expected to put it back.
        Constaints.USERID = null;
        Constaints.CHECK_AUDIO = false;
    }

    /**
     * Runs the full create, start and resume lifecycle. The boolean goes into the extra that
     * decides the mode: true hides the consent controls, as the view-only test shows.
     */
    private PrivacyPolicyActivity startPrivacy(boolean isPrivacy) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class).putExtra("EXTRA_IS_PRIVACY", isPrivacy);
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Language checks match only a substring of this URL, such as the language part of the page
     * name.
     */
    private static String pageOf(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each launch can be
     * checked once.
     */
    private static void assertStarted(Activity activity, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyStartsInEnglishAndEachLanguageLoadsItsPageAndRelabelsTheControls() {
        PrivacyPolicyActivity activity = startPrivacy(false);
        // Before any click, the screen shows the English page with the English radio checked.
        assertTrue(pageOf(activity).contains("policy-en"));
        assertTrue(((RadioButton) activity.findViewById(R.id.rad_check_english)).isChecked());

        // Each row holds a radio id, a URL fragment, the agree-button label and the heading text.
        // English comes last, so the loop also proves that switching back from another language
        // restores the English labels.
        Object[][] languages = {
                {R.id.rad_check_france, "policy-fr", "accepter", "Lisez la politique de confidentialité ci-dessous"},
                {R.id.rad_check_hindi, "policy-hi", "स्वीकार करना", "नीचे दी गई गोपनीयता नीति पढ़े"},
                {R.id.rad_check_vietnam, "policy-vi", "Chấp nhận", "Đọc chính sách bảo mật ở dưới"},
                {R.id.rad_check_portugal, "policy-pt", "aceitar", "Leia a política de privacidade abaixo"},
                {R.id.rad_check_english, "policy-en", "Agree", "Read privacy policy at the below"}};
        for (Object[] language : languages) {
            RadioButton radio = (RadioButton) activity.findViewById((Integer) language[0]);
            radio.performClick();
            assertTrue(pageOf(activity).contains((String) language[1]));
            assertEquals(language[2], text(activity, R.id.btn_agree));
            assertEquals(language[3], text(activity, R.id.tv_read));
            // Counts the checked radios among all five, so each click must uncheck the radio that
            // was checked before.
            int checked = 0;
            for (int id : new int[]{R.id.rad_check_english, R.id.rad_check_france, R.id.rad_check_hindi,
                    R.id.rad_check_vietnam, R.id.rad_check_portugal}) {
                checked += ((RadioButton) activity.findViewById(id)).isChecked() ? 1 : 0;
            }
            assertEquals(1, checked);
            assertTrue(radio.isChecked());
        }
    }

    @Test
    public void agreeWithTheBoxTickedStoresConsentAndOpensSignInAndTheNextStartGoesStraightOn() {
        PrivacyPolicyActivity activity = startPrivacy(false);
        ((CheckBox) activity.findViewById(R.id.rad_checked)).setChecked(true);
        activity.findViewById(R.id.btn_agree).performClick();
        assertTrue(preferences.isPrivacyPolicy());
        assertStarted(activity, LoginActivity.class);

        // A second start finds the stored consent and goes on to sign-in without any click.
        assertStarted(startPrivacy(false), LoginActivity.class);
    }

    @Test
    public void agreeWithoutTheBoxAsksFirstAndItsAgreeTicksAndStoresConsent() {
        PrivacyPolicyActivity activity = startPrivacy(false);
        activity.findViewById(R.id.btn_agree).performClick();
        // Without the tick, agree stores nothing and starts nothing; it only shows the confirm
        // dialog checked below.
        assertFalse(preferences.isPrivacyPolicy());
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_privacy_policy), text(dialog, android.R.id.message));

        // The dialog's positive button ticks the box itself. idle runs whatever the click posts
        // before the three checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(((CheckBox) activity.findViewById(R.id.rad_checked)).isChecked());
        assertTrue(preferences.isPrivacyPolicy());
        assertStarted(activity, LoginActivity.class);
    }

    /**
     * Dialog overload of the text helper; the message is read through the platform's message view
     * id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelAsksBeforeExiting() {
        PrivacyPolicyActivity activity = startPrivacy(false);
        activity.findViewById(R.id.btn_cancel).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dl_exit_app), text(dialog, android.R.id.message));
        assertEquals(context.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(context.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The dialog only asks; the screen keeps running until its exit button is chosen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void viewOnlyPolicyHidesTheConsentControlsEvenWithConsentStored() {
        // Consent is stored first, so the test shows that view-only mode neither forwards to
        // sign-in nor shows the controls even then.
        preferences.setPrivacyPolicy(true);
        PrivacyPolicyActivity activity = startPrivacy(true);
        for (int id : new int[]{R.id.btn_agree, R.id.btn_cancel, R.id.rad_checked}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private LoginActivity signIn(String username, String password) {
        // Built with the default intent, as a real start of the login screen would be.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        TestSupport.idle();
        return activity;
    }

    @Test
    public void signInSetsTheUserAndStoresTheSessionThatTheNextStartRestores() {
        LoginActivity activity = signIn("ann", "secret");
        assertEquals("ann", Constaints.USERID);
        // Sign-in stores the logged flag, user id, username and an email derived from the
        // username.
        assertTrue(preferences.getLogged());
        assertEquals("ann", preferences.getUserID());
        assertEquals("ann@chatapp.example", preferences.getEmail());
        assertEquals("ann", preferences.getUsername());
        assertTrue(activity.isFinishing());

        // Clearing the static id and storing the audio setting shows that a fresh login screen
        // puts both back from preferences and finishes at once.
        Constaints.USERID = null;
        preferences.setAudio(true);
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        assertEquals("ann", Constaints.USERID);
        assertTrue(Constaints.CHECK_AUDIO);
    }

    @Test
    public void emptyPasswordAndOfflineAreRefusedWithAMessage() {
        // An empty password is refused before any network check; the toast text is matched
        // exactly.
        LoginActivity activity = signIn("ann", "");
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Removes the active network so the connectivity check fails; valid input then still
        // leaves no user id and no stored session.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = signIn("ann", "secret");
        assertEquals("Please connect to internet or wifi", ShadowToast.getTextOfLatestToast());
        assertNull(Constaints.USERID);
        assertFalse(preferences.getLogged());
        assertFalse(activity.isFinishing());
    }
}
