/*
 * Runs the home screen under Robolectric, checking the three tile labels, the banner and what each
 * tile and menu item starts. It also checks the storage permission request and the export folder,
 * the toast when no store app can open the rating page, the two-press back rule, and the banner
 * without a network. Each started intent is taken from the shadow's queue right after its click,
 * so one assertion matches one click.
 */
package app.gadget.videopename;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.gadget.videopename.Activity.MainActivity;
import app.gadget.videopename.Activity.ui_creation;
import app.gadget.videopename.Activity.ui_videos;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesAndMenuOpenTheirScreensAndPages() {
        // Creates, starts and resumes the activity before the checks.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("Start", word(activity, R.id.llStart));
        assertEquals("My Creation", word(activity, R.id.llmycreation));
        assertEquals("Rate Us", word(activity, R.id.llRateus));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_AdView).getVisibility());

        activity.findViewById(R.id.llStart).performClick();
        // Taking the next started activity removes it from the queue, so the following click is
        // checked on its own.
        assertEquals(ui_videos.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.llmycreation).performClick();
        assertEquals(ui_creation.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.llRateus).performClick();
        assertEquals("market://details?id=app.gadget.videopename", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.rate);
        assertEquals("market://details?id=app.gadget.videopename", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.more);
        assertTrue(shadow.getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        shadow.clickMenuItem(R.id.privacy_policy);
        assertEquals("http://privacy-policy.example/", shadow.getNextStartedActivity().getDataString());

        // Share goes through a chooser; the app's store link is in the wrapped intent's
        // EXTRA_TEXT.
        shadow.clickMenuItem(R.id.share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=app.gadget.videopename", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void launchAsksForReadAndWriteThenMakesTheExportFolder() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With only read granted, the activity asks for both permissions and makes no folder.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Pe Name");
        assertFalse(folder.exists());
        // Once write is granted too, a new launch creates the export folder.
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(folder.isDirectory());
    }

    @Test
    public void withoutStoreAppRateShowsToast() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With activity checking on, starting an intent that nothing resolves throws, so the rate
        // tile falls back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.llRateus).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A first press only shows the toast.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waits past the two-second window, so the next press again counts as a first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press within the window closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheBannerStaysHidden() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the banner stays hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.banner_AdView).getVisibility());
    }

    private static String word(MainActivity activity, int tile) {
        // Each tile's label is the TextView that is its first child.
        return ((TextView) ((ViewGroup) activity.findViewById(tile)).getChildAt(0)).getText().toString();
    }
}
