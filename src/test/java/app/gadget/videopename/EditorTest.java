/*
 * Runs the name editor under Robolectric with native graphics on a short clip, waiting until the
 * preview frame is decoded. One test types a Hindi name, picks a font, a colour and a sticker,
 * presses Done, and compares frames taken with ffmpeg before and after. Another deletes the clip
 * so the write fails and checks that the editor stays open. A third checks that switching language
 * refills the font list.
 */
package app.gadget.videopename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.gadget.videopename.Activity.ui_creation;
import app.gadget.videopename.Activity.ui_edit;

import android.content.Intent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private File clip;
    private ui_edit activity;

    /**
     * Opens the editor on a clip, as the trim screen does, once the frame shows.
     */
    @Before
    public void open() throws Exception {
        // Named and placed the way the trim screen leaves its output, and passed as
        // EXTRA_VIDEO_PATH.
        clip = Media.clip(new File(RuntimeEnvironment.getApplication().getCacheDir(), "trimvideo.mp4"), 2);
        activity = Robolectric.buildActivity(ui_edit.class, new Intent().putExtra("EXTRA_VIDEO_PATH", clip.getPath())).setup().get();
        ImageView frame = (ImageView) activity.findViewById(R.id.frame);
        // The frame arrives by callback after setup, so the tests wait for the drawable.
        Media.idleUntil(() -> frame.getDrawable() != null);
    }

    private View item(int list, int position, int view) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        // A RecyclerView has no view holders until it is measured and laid out.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 200);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    @Test
    public void doneWritesTheNameAndStickerOnTheVideo() throws Exception {
        ((EditText) activity.findViewById(R.id.nameInput)).setText("राम");
        activity.findViewById(R.id.hindi).performClick();
        item(R.id.fontList, 0, R.id.tv_textfontitem).performClick();
        item(R.id.colorList, 2, R.id.iv_textcolortitem).performClick();
        GridView stickers = (GridView) activity.findViewById(R.id.stickerGrid);
        stickers.performItemClick(null, 0, 0);
        // Gives the added views a second on the main looper, so the canvas is drawn with them when
        // Done renders it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(activity).clickMenuItem(R.id.done);
        // The activity finishes only on a successful write.
        Media.idleUntil(activity::isFinishing);

        assertEquals(ui_creation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "Video Pe Name"), "VideoPeName.mp4");
        // Writing the overlay must not change the length by more than 0.08 seconds.
        assertEquals(Media.duration(clip.getPath()), Media.duration(saved.getPath()), 0.08);
        BufferedImage before = frame(clip), after = frame(saved);
        // The name stands in the middle, the sticker in the top left corner.
        assertTrue(differ(before, after, 130, 100, 190, 140) > 100);
        assertTrue(differ(before, after, 5, 5, 40, 40) > 600);
    }

    @Test
    public void aFailedWriteLeavesTheEditorOpen() throws Exception {
        // With the source gone, the write gives null.
        clip.delete();
        shadowOf(activity).clickMenuItem(R.id.done);
        // The dialog is dismissed on both results, so its closing marks the end of the write.
        Media.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "Video Pe Name"), "VideoPeName.mp4").exists());
    }

    @Test
    public void switchingTheLanguageRefillsTheFonts() throws Exception {
        activity.findViewById(R.id.gujarati).performClick();
        assertEquals("gujarati", ui_edit.language);
        assertEquals(activity.getAssets().list("fonts/gujarati").length,
                ((RecyclerView) activity.findViewById(R.id.fontList)).getAdapter().getItemCount());
        // The second font item shows a sample letter of the chosen language.
        assertEquals("એ", ((TextView) item(R.id.fontList, 1, R.id.tv_textfontitem)).getText().toString());
        activity.findViewById(R.id.english).performClick();
        assertEquals("A", ((TextView) item(R.id.fontList, 1, R.id.tv_textfontitem)).getText().toString());
    }

    private static BufferedImage frame(File video) throws Exception {
        File png = new File(video.getPath() + ".png");
        // Takes the single frame at one second into the video as a PNG next to it.
        Media.run("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", video.getPath(), "-vframes", "1", png.getPath());
        return ImageIO.read(png);
    }

    private static int differ(BufferedImage a, BufferedImage b, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // Compares only the lowest byte of each pixel, the blue channel; a pixel counts
                // when it moves more than 40, for example from 200 to 150.
                if (Math.abs((a.getRGB(x, y) & 0xff) - (b.getRGB(x, y) & 0xff)) > 40) {
                    count++;
                }
            }
        }
        return count;
    }
}
