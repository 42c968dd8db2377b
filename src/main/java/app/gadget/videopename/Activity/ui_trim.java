/*
 * Hosts a K4LVideoTrimmer for the video path in EXTRA_VIDEO_PATH, optionally in cutout mode from
 * EXTRA_TRIMMER_CUTOUT. The Done and Up menu items call the trimmer's save and cancel. The
 * trimmer's callbacks drive one ProgressDialog, and cancelling that dialog calls cancelTrim. A
 * result comes back either through getResult, which opens ui_edit with the output path, or through
 * ResultCallback, which returns DESTURL to the caller and finishes. onPause and onResume share the
 * trimmer's paused flag.
 */
package app.gadget.videopename.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import app.gadget.videopename.R;
import app.gadget.videopename.editor.EditorCallbacks;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class ui_trim extends AppCompatActivity implements OnK4LVideoListener, OnTrimVideoListener {

    /**
     * Empty when the screen is started without an intent; the trimmer is then given an empty path.
     */
    String videoPath;
    boolean cutoutMode;
    private ProgressDialog progressDialog;
    private K4LVideoTrimmer trimmer;

    @Override
    public void getResult(String path) {
        // cancel(), unlike dismiss(), also fires the dialog's cancel listener, which calls
        // trimmer.cancelTrim() before ui_edit opens; this screen is not finished and stays
        // underneath.
        progressDialog.cancel();
        Intent editIntent = new Intent(this, ui_edit.class);
        editIntent.putExtra("EXTRA_VIDEO_PATH", path);
        startActivity(editIntent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Cancels the dialog, stops the trimmer's playback and closes this screen.
     */
    @Override
    public void cancelAction() {
        progressDialog.cancel();
        trimmer.stopPlayback();
        finish();
    }

    @Override
    public void onTrimStarted() {
        // Shows the dialog built in onCreate with the trimming message; onProgress later replaces
        // that text.
        progressDialog.show();
    }

    @Override
    public void onVideoPrepared() {

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation no longer follows the sensor, so turning the device does not rotate this
        // screen.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_videotrim);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        Intent in = getIntent();
        if (in != null) {
            String url = in.getStringExtra("EXTRA_VIDEO_PATH");
            // A missing extra yields false, so the trimmer runs in its normal mode unless the
            // caller sets it.
            boolean cutout = in.getBooleanExtra("EXTRA_TRIMMER_CUTOUT", false);
            videoPath = url;
            cutoutMode = cutout;
        } else {
            videoPath = "";
            cutoutMode = false;
        }


        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        // The flag is set on the dialog's own window, so the screen stays on only while the dialog
        // is showing.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.setMessage(getString(R.string.trimming_progress));
        // Cancelling the dialog with back calls trimmer.cancelTrim() through CancelListener.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelListener());

        trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // Setup runs only when the layout contains the timeLine view.
        if (trimmer != null) {
            trimmer.setCutoutMode(cutoutMode);
            trimmer.setMaxDuration(3600);
            trimmer.setMinDuration(1000);
            trimmer.setOnTrimVideoListener(this);
            trimmer.setOnK4LVideoListener(this);
            trimmer.setVideoPath(videoPath);
            trimmer.setOnProgressCallback(new ProgressCallback());
            trimmer.setOnCompleteCallback(new ResultCallback());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismiss() does not run the cancel listener, so leaving the screen while the dialog shows
        // doesn't call cancelTrim.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up asks the trimmer to cancel and Done asks it to save; both return true so the
                // items are consumed here.
                trimmer.onCancelClicked();
                break;
            case R.id.done:
                trimmer.onSaveClicked();
                break;
        }
        return true;
    }

    /**
     * paused is set after pausing so that onResume calls seekToStart(true) once and then clears it.
     * Both methods rely on this set-then-clear order.
     */
    @Override
    protected void onPause() {
        super.onPause();
        trimmer.pause();
        trimmer.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (trimmer.paused) {
            trimmer.seekToStart(true);
        }
        trimmer.paused = false;
    }

    class CancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface arg0) {

            trimmer.cancelTrim();
        }
    }


    /**
     * A non-null result must be a String and is stored as DESTURL with RESULT_OK; null gives
     * RESULT_CANCELED with an empty intent. Either way the screen finishes.
     */
    public class ResultCallback implements EditorCallbacks.ResultCallback {

        @Override
        public void onResult(Object result) {

            Intent data = new Intent();

            if (result != null) {
                data.putExtra("DESTURL", (String) result);
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED, data);
            }
            finish();
        }
    }

    public class ProgressCallback implements EditorCallbacks.ProgressListener {

        @Override
        public void onComplete(String data) {

            // runOnUiThread runs the dismissal at once when already on the main thread and queues
            // it otherwise, so this callback can come from any thread.
            runOnUiThread(new DismissDialogTask());
        }

        class DismissDialogTask implements Runnable {
            @Override
            public void run() {
                try {
                    // Any exception from dismiss is logged under the tag instead of reaching the
                    // caller.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    Log.e("VideoEditorActivity",
                            "Error dismissing dialog: " + e.getLocalizedMessage());
                }
            }
        }

        @Override
        public void onProgress(final String data) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        // The dialog is reopened if it was closed, and its message becomes
                        // whatever text the trimmer reports.
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                        progressDialog.setMessage(data);
                    }
                }
            });
        }

        @Override
        public void onStart(final String data) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A null dialog is rebuilt. In every case it is reconfigured, and its cancel
                    // listener is replaced by CancelDialogListener, which calls cancelTrim just as
                    // CancelListener does.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(ui_trim.this, R.style.AppCompatAlertDialogStyle);
                    }
                    progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    progressDialog.setTitle(null);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new CancelDialogListener());
                    progressDialog.setMessage(data);
                    progressDialog.show();
                }

                class CancelDialogListener implements DialogInterface.OnCancelListener {
                    @Override
                    public void onCancel(DialogInterface arg0) {

                        trimmer.cancelTrim();
                    }
                }
            });
        }
    }


}
