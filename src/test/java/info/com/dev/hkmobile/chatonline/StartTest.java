/*
 * Checks that the manifest's launcher entry is the privacy-policy screen. Opening it with that
 * launcher intent must show the agree and cancel buttons and the consent box. The launcher intent
 * carries no view-only extra, so the screen runs in consent mode.
 */
package info.com.dev.hkmobile.chatonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.com.dev.hkmobile.chatonline.activities.PrivacyPolicyActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The manifest's launcher intent opens the privacy screen with its consent controls shown. */
    @Test
    public void launcherIntentOpensPrivacyPolicyWithConsentControls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(PrivacyPolicyActivity.class.getName(), launch.getComponent().getClassName());

        // Uses the launcher intent itself, so the screen sees only what a real launch would pass.
        Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.btn_agree, R.id.btn_cancel, R.id.rad_checked}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
