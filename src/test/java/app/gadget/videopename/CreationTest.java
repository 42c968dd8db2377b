package app.gadget.videopename;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.gadget.videopename.Activity.ui_creation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {

    private File first;
    private File second;
    private ui_creation activity;
    private ListView list;

    /**
     * The phone's media scanner: it answers with the file's content URI.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Replaces the platform scan: it calls back at once with the first path and a fixed
         * content URI.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.parse("content://media/external/video/media/7"));
        }
    }

    @Before
    public void open() throws Exception {
        // The folder must be the one the app exports to, since the activity lists only that
        // folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Pe Name");
        first = Media.clip(new File(folder, "VideoPeName.mp4"), 1);
        second = Media.clip(new File(folder, "VideoPeName1.mp4"), 3);
        // A non-MP4 file in the folder, so the row count also checks the filter.
        new File(folder, "name.png").createNewFile();
        // Created after the files exist, because the list is read in onCreate.
        activity = Robolectric.setupActivity(ui_creation.class);
        list = (ListView) activity.findViewById(R.id.creationList);
    }

    private View row(int position) {
        // A null convert view makes the adapter build a new row, so each call reflects the
        // adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private void pick(int position, int item) {
        row(position).findViewById(R.id.btnMenu).performClick();
        // The row's menu button has just opened this popup; its item listener is then called
        // directly with the chosen item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private Intent chosen(String action) {
        // The started activity is the chooser, and the real intent is inside its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals("video/*", intent.getType());
        return intent;
    }

    @Test
    public void rowsShowTheExportedVideos() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("VideoPeName.mp4", ((TextView) row(0).findViewById(R.id.txttitle)).getText().toString());
        // Sizes are whole kilobytes, rounded down: a 3000-byte file shows "2 KB".
        assertEquals(first.length() / 1024 + " KB", ((TextView) row(0).findViewById(R.id.txtSize)).getText().toString());
        assertEquals("VideoPeName1.mp4", ((TextView) row(1).findViewById(R.id.txttitle)).getText().toString());
        assertEquals(second.length() / 1024 + " KB", ((TextView) row(1).findViewById(R.id.txtSize)).getText().toString());
    }

    @Test
    public void cardAndMenuPlayHandThePlayerTheFile() throws Exception {
        Media.forgetFileProviderRoots();
        row(1).findViewById(R.id.cardView).performClick();
        playsSecond(chosen(Intent.ACTION_VIEW));
        pick(1, R.id.play);
        playsSecond(chosen(Intent.ACTION_VIEW));
    }

    /**
     * The player reads the file through the content URI it is handed, with read access.
     */
    private void playsSecond(Intent play) throws Exception {
        assertEquals("content", play.getData().getScheme());
        // Without the read grant the player could not open the content URI.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(play.getData())) {
            // Reading through the URI must give exactly the bytes of the second file.
            assertArrayEquals(Files.readAllBytes(second.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteAsksFirstAndToastsAfterTheLast() {
        pick(0, R.id.delete);
        // Answering No keeps the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_no).performClick();
        assertTrue(first.exists());
        pick(0, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(first.exists());
        // After a delete, the list drops the row and the next file moves up to position 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("VideoPeName1.mp4", ((TextView) row(0).findViewById(R.id.txttitle)).getText().toString());
        pick(0, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(second.exists());
        // Deleting the last file shows this toast.
        assertEquals("No CreationVideo_Fragment Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = Scanner.class)
    public void shareSendsTheScannedFile() {
        // The Scanner shadow supplies the content URI that is sent as EXTRA_STREAM.
        pick(0, R.id.share);
        Intent share = chosen(Intent.ACTION_SEND);
        assertEquals(first.getPath(), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://media/external/video/media/7"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
