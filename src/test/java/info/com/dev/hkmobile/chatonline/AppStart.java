package info.com.dev.hkmobile.chatonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import placesserver.PlacesServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): Robolectric, the host, launches the activity that the manifest names as
 * launcher, with the places web-service stand-in running on this machine and PlaceAPI pointed at it,
 * and prints what the screen shows. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlacesServer server = PlacesServer.start(0);
        PlaceAPI.BASE_URL = server.baseUrl();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (places server at " + server.baseUrl() + ")");
        print(activity.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /** Prints each shown text, control and page of the view tree, indented by depth. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println(indent + "[" + (button.isChecked() ? "x" : " ") + "] " + button.getText() + "  #" + name);
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + "  #" + name);
        } else if (view instanceof WebView) {
            System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadedUrl() + "  #" + name);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
