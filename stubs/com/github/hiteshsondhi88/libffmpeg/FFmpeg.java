// Stand-in for the FFmpeg library, whose served build runs only Android binaries: it runs the
// machine's own ffmpeg program with the given arguments on a background thread and reports to the
// handler on the main thread, in this order: onStart(), onProgress(line) for each line of output,
// then onSuccess(output) or onFailure(output), then onFinish().
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private volatile boolean running;

    /**
     * The context is ignored here, while the library keeps it in order to find its installed
     * binary.
     */
    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Loads when the machine's ffmpeg answers -version; a machine without ffmpeg is not supported.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() == 0) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
        } catch (IOException | InterruptedException ex) {
            throw new FFmpegNotSupportedException();
        }
    }

    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException();
            }
            running = true;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::onStart);
        // The host's ffmpeg runs on a plain thread, where the library runs its own bundled binary
        // through an AsyncTask. This version has no timeout and no way to stop a running process.
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try {
                List<String> arguments = new ArrayList<>();
                arguments.add("ffmpeg");
                arguments.addAll(Arrays.asList(command));
                Process process = new ProcessBuilder(arguments).redirectErrorStream(true)
                        .redirectInput(new File("/dev/null")).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String message = line;
                    mainHandler.post(() -> handler.onProgress(message));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException ex) {
                output.append(ex);
            }
            final boolean succeeded = success;
            mainHandler.post(() -> {
                running = false;
                if (succeeded) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }

    public boolean isFFmpegCommandRunning() {
        return running;
    }
}
