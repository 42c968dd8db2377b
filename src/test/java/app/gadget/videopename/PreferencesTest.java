/*
 * Checks the Preferences helpers under Robolectric. The export folder reads as a default name
 * until a name is stored under exportFolderName. The thumbnail cache maps video names to image
 * files, and each read drops entries whose image file has been deleted, both from the map it
 * returns and from the string stored under videoThumbnailCache.
 */
package app.gadget.videopename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import app.gadget.videopename.editor.Preferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void exportFolderIsTheAppNameUntilANameIsStored() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("Video Pe Name", Preferences.getExportFolder(activity));
        // commit() writes synchronously, so the very next read already sees the stored name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("exportFolderName", "Names").commit();
        assertEquals("Names", Preferences.getExportFolder(activity));
    }

    @Test
    public void thumbnailCacheDropsEntriesWhoseFileIsGone() throws Exception {
        File kept = new File(app.getCacheDir(), "kept.jpg");
        File gone = new File(app.getCacheDir(), "gone.jpg");
        kept.createNewFile();
        gone.createNewFile();
        Preferences.putThumbnail(app, "a.mp4", kept.getPath());
        Preferences.putThumbnail(app, "b.mp4", gone.getPath());
        // Both image files still exist here, so both entries come back.
        assertEquals(Map.of("a.mp4", kept.getPath(), "b.mp4", gone.getPath()), Preferences.getThumbnailCache(app));

        gone.delete();
        // This read notices that gone.jpg is missing and prunes it. The assertion below checks
        // that the stored preference string was rewritten too, not only the returned map.
        HashMap<String, String> cache = Preferences.getThumbnailCache(app);
        assertEquals(Map.of("a.mp4", kept.getPath()), cache);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("videoThumbnailCache", "").contains("b.mp4"));
    }
}
