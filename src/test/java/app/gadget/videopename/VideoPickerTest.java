/*
 * Tests the video list screen against an in-memory MediaStore. VideoStore, registered under the
 * media authority and backed by one SQLite table, is filled before each test with two rows: one
 * for a real 1-second clip and one for a file that does not exist. The tests check row text
 * formatting, that a tap opens the trim screen on the path, and that tapping a missing file's row
 * deletes it. They also check the snackbar shown when storage is refused, and the camera path from
 * the permission request through capture to the file copy the trim screen plays.
 */
package app.gadget.videopename;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import app.gadget.videopename.Activity.ui_trim;
import app.gadget.videopename.Activity.ui_videos;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {

    /**
     * These are the permissions the camera item asks for, with a grant for each in the same order.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private final Application app = RuntimeEnvironment.getApplication();
    private File clip;

    /**
     * The phone's MediaStore videos, as the picker queries and deletes them.
     */
    public static class VideoStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each test's provider starts empty.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Video.Media constants used in addVideo. Every
            // URI maps to this one table.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, duration INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, and projection, selection, arguments and sort order go straight
            // to SQLite.
            return db.query("video", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // It returns the new row id appended to the given URI.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("video", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void fillMediaStore() throws Exception {
        // Fixing the zone to UTC makes the date column predictable. 1767225600000 ms is midnight
        // UTC on 1 January 2026, and the row shows it as 12:00:00, an hour field on a 12-hour
        // clock.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The long name exercises title truncation, and the real clip gives the trim and camera
        // tests actual bytes.
        clip = Media.clip(new File(app.getFilesDir(), "A_very_long_name_of_a_holiday_video.mp4"), 1);
        Robolectric.setupContentProvider(VideoStore.class, "media");
        // The stored duration of 3000 ms is separate from the clip's real 1 s, and the row shows
        // the stored value.
        addVideo(clip.getPath(), clip.length(), 3000);
        // 3145728 bytes is exactly 3 × 1024 × 1024, and 3725000 ms is 1 h 2 min 5 s.
        addVideo("/sdcard/DCIM/gone.mp4", 3145728, 3725000);
    }

    private void addVideo(String path, long size, long duration) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, path);
        row.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        row.put(MediaStore.Video.Media.SIZE, size);
        row.put(MediaStore.Video.Media.DURATION, duration);
        row.put(MediaStore.Video.Media.DATE_TAKEN, 1767225600000L);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    private ui_videos open() {
        // Read access is granted up front, so the screen loads the list without asking.
        // refusedStorageShowsSnackbar skips this step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(ui_videos.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNameSizeDurationAndDate() {
        ListView list = (ListView) open().findViewById(R.id.PhoneVideoList);
        View row = list.getAdapter().getView(0, null, list);
        // The name is cut to its first 25 characters followed by three dots, while the short
        // gone.mp4 stays whole.
        assertEquals("A_very_long_name_of_a_hol...", text(row, R.id.txtTitle));
        // Under 1 MB the size is shown in whole KB, from integer division by 1024.
        assertEquals("Size : " + clip.length() / 1024 + "KB", text(row, R.id.txtSize));
        // 3000 ms is shown as minutes and seconds, both two digits.
        assertEquals("00:03", text(row, R.id.txtDuration));
        assertEquals("01-Jan-2026 12:00:00", text(row, R.id.txtdate));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("gone.mp4", text(row, R.id.txtTitle));
        // 3145728 bytes is shown as 3MB.
        assertEquals("Size : 3MB", text(row, R.id.txtSize));
        // With hours present, 3725000 ms is shown as 1:2:05, with only the seconds padded.
        assertEquals("1:2:05", text(row, R.id.txtDuration));
    }

    @Test
    public void tapOpensTrimWithThePath() {
        ui_videos activity = open();
        ((ListView) activity.findViewById(R.id.PhoneVideoList)).performItemClick(null, 0, 0);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ui_trim.class.getName(), trim.getComponent().getClassName());
        assertEquals(clip.getPath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));
    }

    @Test
    public void rowWhoseFileIsGoneIsDeleted() {
        ui_videos activity = open();
        ((ListView) activity.findViewById(R.id.PhoneVideoList)).performItemClick(null, 1, 1);
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void refusedStorageShowsSnackbar() {
        // Nothing is granted, so the screen asks for write and read storage on creation.
        ui_videos activity = Robolectric.setupActivity(ui_videos.class);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The test delivers the refusal itself with request code 4, and the snackbar appears only
        // after the main looper is idled.
        activity.onRequestPermissionsResult(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permissions not granted", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void cameraItemRecordsAClipAndOpensTrimOnIt() throws Exception {
        // External storage is pointed at DCIM's parent, and FileProvider's cached roots are
        // cleared so that it reads this test's folder.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        Media.forgetFileProviderRoots();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // A camera feature and an activity answering ACTION_VIDEO_CAPTURE in the default category
        // give the screen a camera to start.
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Record");
        packages.addActivityIfNotPresent(camera);
        IntentFilter record = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        record.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, record);

        ui_videos activity = open();
        shadowOf(activity).clickMenuItem(R.id.camera);
        assertArrayEquals(CAMERA_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting both permissions with code 37 makes the screen start the capture for a result.
        activity.onRequestPermissionsResult(37, CAMERA_PERMISSIONS, GRANTED);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app records into the URI it is handed.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Files.copy(clip.toPath(), out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(ui_trim.class.getName(), trim.getComponent().getClassName());
        // The trim screen receives the capture URI as a string, not as a file path.
        assertEquals(output.toString(), trim.getStringExtra("EXTRA_VIDEO_PATH"));

        // The trim screen plays, and hands ffmpeg, a file copy of the capture.
        ui_trim trimScreen = Robolectric.buildActivity(ui_trim.class, trim).setup().get();
        String copy = shadowOf((VideoView) trimScreen.findViewById(R.id.trim_video)).getVideoPath();
        // Files.mismatch returns -1 only when the two files are byte for byte equal.
        assertEquals(-1, Files.mismatch(clip.toPath(), Paths.get(copy)));
    }
}
