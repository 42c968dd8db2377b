/*
 * Lists the MP4 files of the export folder under external storage and hands their absolute paths
 * to CreationVideoAdapter, which fills the list view. The folder is read once, in onCreate, so
 * files added later show only when the screen is opened again. The adapter is released when the
 * activity is destroyed, and Up closes the screen.
 */
package app.gadget.videopename.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import app.gadget.videopename.R;
import app.gadget.videopename.adapter.CreationVideoAdapter;
import app.gadget.videopename.editor.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * My Creation. It lists the MP4 files of the export folder, by name, to play, share or delete them.
 */
public class ui_creation extends AppCompatActivity {

    private CreationVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<String> videoPaths = new ArrayList<>();
        // A missing export folder lists nothing.
        File[] files = new File(Environment.getExternalStorageDirectory(), Preferences.getExportFolder(this)).listFiles();
        if (files != null) {
            // Files sort by their path, so within one folder the order is by name: VideoPeName.mp4
            // comes before VideoPeName1.mp4 because '.' sorts before '1'.
            Arrays.sort(files);
            for (File file : files) {
                // The match is case-sensitive and on the ending only, so other files in the
                // folder, such as a PNG, are left out.
                if (file.getName().endsWith(".mp4")) {
                    videoPaths.add(file.getAbsolutePath());
                }
            }
        }
        adapter = new CreationVideoAdapter(this, videoPaths);
        ((ListView) findViewById(R.id.creationList)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is only created in onCreate, so it is set by the time the activity is
        // destroyed.
        adapter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item counts as handled, whether or not it was Up.
        return true;
    }
}
