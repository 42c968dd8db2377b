/*
 * Drives the trim screen under Robolectric on a real 5-second clip made by the host's ffmpeg.
 * trim() sets the start and end seek bars, presses done, idles the main looper until ffmpeg's
 * result arrives, and then measures the output with ffprobe. Keep mode should leave the chosen
 * span, and cutout mode the clip without it. The other tests cover the seek bars' bounds, a
 * failing input, leaving by up, cancelling the progress dialog, and VideoEditor running queued
 * commands in turn.
 */
package app.gadget.videopename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.VideoView;

import app.gadget.videopename.Activity.ui_edit;
import app.gadget.videopename.Activity.ui_trim;
import app.gadget.videopename.editor.VideoEditor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {

    private File clip;

    @Before
    public void makeClip() throws Exception {
        // A fresh clip is made before each test, because aFailedTrimClosesWithNothingTrimmed
        // overwrites it with text.
        clip = Media.clip(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"), 5);
    }

    /**
     * Opens the trim screen on the clip, as the video picker does, and plays the video framework's
     * part: the 5 s video gets ready.
     */
    private ui_trim open(boolean cutout) {
        Intent intent = new Intent().putExtra("EXTRA_VIDEO_PATH", clip.getPath()).putExtra("EXTRA_TRIMMER_CUTOUT", cutout);
        ui_trim activity = Robolectric.buildActivity(ui_trim.class, intent).setup().get();
        // Robolectric's VideoView decodes nothing, so the test sets the 5000 ms duration and fires
        // the prepared listener itself. After that the seek bars span 0 to 5000, as
        // theRangeKeepsItsBounds checks.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.trim_video));
        assertEquals(clip.getPath(), video.getVideoPath());
        video.setDuration(5000);
        video.getOnPreparedListener().onPrepared(null);
        return activity;
    }

    private String trim(boolean cutout, int start, int end) throws Exception {
        ui_trim activity = open(cutout);
        ((SeekBar) activity.findViewById(R.id.trim_start)).setProgress(start);
        ((SeekBar) activity.findViewById(R.id.trim_end)).setProgress(end);
        shadowOf(activity).clickMenuItem(R.id.done);
        // ffmpeg runs off the main thread and its callbacks are posted to the main looper, so the
        // test must keep idling until the screen finishes.
        Media.idleUntil(activity::isFinishing);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ui_edit.class.getName(), edit.getComponent().getClassName());
        String trimmed = edit.getStringExtra("EXTRA_VIDEO_PATH");
        // The trimmed path is handed out twice, as the DESTURL result and as the editor's extra,
        // and both must name the same file.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(trimmed, shadowOf(activity).getResultIntent().getStringExtra("DESTURL"));
        return trimmed;
    }

    @Test
    public void doneKeepsTheRangeAndOpensTheEditor() throws Exception {
        // Keeping 1000 to 3000 ms leaves 2 s; the 0.08 s tolerance is two frames at the clip's 25
        // fps.
        assertEquals(2.0, Media.duration(trim(false, 1000, 3000)), 0.08);
    }

    @Test
    public void cutoutModeRemovesTheRange() throws Exception {
        // Cutting 1000 to 3000 ms out of 5 s leaves 5 − 2 = 3 s.
        assertEquals(3.0, Media.duration(trim(true, 1000, 3000)), 0.08);
    }

    @Test
    public void theRangeKeepsItsBounds() {
        ui_trim activity = open(false);
        SeekBar start = (SeekBar) activity.findViewById(R.id.trim_start);
        SeekBar end = (SeekBar) activity.findViewById(R.id.trim_end);
        assertEquals(0, start.getProgress());
        assertEquals(5000, end.getProgress());
        // Start is not allowed to pass end: asking for 4800 leaves start at 4000, 1000 ms short of
        // end, while end stays at 5000.
        start.setProgress(4800);
        assertEquals(5000, end.getProgress());
        assertEquals(4000, start.getProgress());
    }

    @Test
    public void aFailedTrimClosesWithNothingTrimmed() throws Exception {
        // Text in place of video makes ffmpeg fail, which must cancel the result and start no
        // editor.
        Files.write(clip.toPath(), "not a video".getBytes());
        ui_trim activity = open(false);
        shadowOf(activity).clickMenuItem(R.id.done);
        Media.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upClosesWithNothingTrimmed() {
        ui_trim activity = open(false);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Leaving by up must not leave the shared editor marked busy.
        assertFalse(VideoEditor.getInstance(activity).isBusy());
    }

    @Test
    public void cancellingTheDialogDropsTheRunningTrim() throws Exception {
        ui_trim activity = open(false);
        shadowOf(activity).clickMenuItem(R.id.done);
        // The trim starts at once on the click, so the editor is busy before any looper idling.
        assertTrue(VideoEditor.getInstance(activity).isBusy());
        // Cancelling the progress dialog drops the trim: the editor goes idle, but no editor
        // screen is started and the activity stays open.
        ShadowDialog.getLatestDialog().cancel();
        Media.idleUntil(() -> !VideoEditor.getInstance(activity).isBusy());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void queuedCommandsRunInTurnEachToItsOwnCallback() throws Exception {
        VideoEditor editor = VideoEditor.getInstance(RuntimeEnvironment.getApplication());
        String[] results = new String[2];
        // The second command is queued while the first still runs, even though FFmpeg.execute
        // throws if a command is already running, so the editor must hold it and run it after the
        // first.
        editor.trimVideo(clip.getPath(), 0, 1000, false, null, result -> results[0] = (String) result);
        editor.trimVideo(clip.getPath(), 0, 2000, false, null, result -> results[1] = (String) result);
        Media.idleUntil(() -> results[1] != null);
        // Distinct output paths with durations of 1 s and 2 s show that each callback got its own
        // command's result.
        assertNotEquals(results[0], results[1]);
        assertEquals(1.0, Media.duration(results[0]), 0.08);
        assertEquals(2.0, Media.duration(results[1]), 0.08);
    }
}
