package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.gadget.videopename.R;
import app.gadget.videopename.adapter.CreationVideoAdapter;
import app.gadget.videopename.editor.EditorCallbacks;
import app.gadget.videopename.editor.StreamToFile;
import app.gadget.videopename.editor.VideoEditor;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Trim view. It shows the video and lets the user choose the range with two seek bars, start and
 * end, in milliseconds. Done has VideoEditor keep that range, or cut it out in cutout mode.
 */
public class K4LVideoTrimmer extends LinearLayout {

    /**
     * ui_trim's flag: set when it paused playback, so that playback resumes once.
     */
    public boolean paused;
    private final VideoView videoView;
    private final TextView rangeView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private String path;
    private int maxDuration;
    private int minDuration;
    private boolean cutoutMode;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;
    private EditorCallbacks.ProgressListener progressCallback;
    private EditorCallbacks.ResultCallback completeCallback;
    /**
     * The result callback of the trim that runs; cancelTrim() drops it, so its result opens nothing.
     */
    private EditorCallbacks.ResultCallback runningTrim;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_trimmer, this);
        videoView = (VideoView) findViewById(R.id.trim_video);
        rangeView = (TextView) findViewById(R.id.trim_range);
        startBar = (SeekBar) findViewById(R.id.trim_start);
        endBar = (SeekBar) findViewById(R.id.trim_end);
        startBar.setOnSeekBarChangeListener(new RangeListener());
        endBar.setOnSeekBarChangeListener(new RangeListener());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                startBar.setMax(videoView.getDuration());
                endBar.setMax(videoView.getDuration());
                startBar.setProgress(0);
                endBar.setProgress(Math.min(videoView.getDuration(), maxDuration * 1000));
                videoListener.onVideoPrepared();
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    seekToStart(true);
                }
            }
        });
    }

    /**
     * Takes a file path or a content URI; ffmpeg reads files, so a content URI is first copied
     * into the cache.
     */
    public void setVideoPath(String videoPath) {
        path = videoPath;
        if (videoPath.startsWith("content:")) {
            File copy = new File(getContext().getCacheDir(), "trim_source.mp4");
            try {
                InputStream input = getContext().getContentResolver().openInputStream(Uri.parse(videoPath));
                new StreamToFile(input, copy.getAbsolutePath()).copy();
                input.close();
                path = copy.getAbsolutePath();
            } catch (IOException e) {
                Log.e("K4LVideoTrimmer", "setVideoPath: " + e);
            }
        }
        videoView.setVideoPath(path);
    }

    /**
     * The longest range, in seconds.
     */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    /**
     * The shortest range, in milliseconds.
     */
    public void setMinDuration(int millis) {
        minDuration = millis;
    }

    public void setCutoutMode(boolean cutout) {
        cutoutMode = cutout;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    public void setOnProgressCallback(EditorCallbacks.ProgressListener callback) {
        progressCallback = callback;
    }

    public void setOnCompleteCallback(EditorCallbacks.ResultCallback callback) {
        completeCallback = callback;
    }

    /**
     * Done: trims the chosen range (or cuts it out), then hands the path to the trim listener and
     * the complete callback. A failed trim gives null, which only the complete callback gets.
     */
    public void onSaveClicked() {
        trimListener.onTrimStarted();
        runningTrim = new EditorCallbacks.ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (runningTrim != this) {
                    return;
                }
                runningTrim = null;
                if (result != null) {
                    trimListener.getResult((String) result);
                }
                completeCallback.onResult(result);
            }
        };
        VideoEditor.getInstance(getContext()).trimVideo(path, startBar.getProgress(), endBar.getProgress(),
                cutoutMode, progressCallback, runningTrim);
    }

    /**
     * Up: stops playback and leaves without trimming.
     */
    public void onCancelClicked() {
        stopPlayback();
        trimListener.cancelAction();
    }

    /**
     * The progress dialog was cancelled: a trim still running is dropped.
     */
    public void cancelTrim() {
        runningTrim = null;
    }

    public void pause() {
        videoView.pause();
    }

    /**
     * Goes back to the range's start, and plays from there when play is true.
     */
    public void seekToStart(boolean play) {
        videoView.seekTo(startBar.getProgress());
        if (play) {
            videoView.start();
        }
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /**
     * Keeps the range between the shortest and the longest length: moving one end past a bound
     * drags the other one along.
     */
    class RangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            int start = startBar.getProgress();
            int end = endBar.getProgress();
            // Where the other end stops at the clip's bounds, the moved one gives way.
            if (bar == startBar) {
                endBar.setProgress(Math.max(Math.min(end, start + maxDuration * 1000), start + minDuration));
                startBar.setProgress(Math.min(start, endBar.getProgress() - minDuration));
            } else {
                startBar.setProgress(Math.min(Math.max(start, end - maxDuration * 1000), end - minDuration));
                endBar.setProgress(Math.max(end, startBar.getProgress() + minDuration));
            }
            rangeView.setText(CreationVideoAdapter.formatDuration(startBar.getProgress()) + " - "
                    + CreationVideoAdapter.formatDuration(endBar.getProgress()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            videoView.seekTo(bar.getProgress());
        }
    }
}
