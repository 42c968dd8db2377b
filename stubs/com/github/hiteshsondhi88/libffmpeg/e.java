// Stand-in for the FFmpeg library, whose served build runs only Android binaries: it runs the
// machine's own ffmpeg program with the given arguments on a background thread and reports to the
// handler on the main thread, in this order: b() started, b(line) for each line of output, then
// c(output) on success or a(output) on failure, then a() finished.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e {

    private static e instance;
    private volatile boolean running;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /**
     * Loads when the machine's ffmpeg answers -version; a machine without ffmpeg is not supported.
     */
    public void a(k handler) throws com.github.hiteshsondhi88.libffmpeg.a.b {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() == 0) {
                handler.d();
            } else {
                handler.c();
            }
        } catch (IOException | InterruptedException ex) {
            throw new com.github.hiteshsondhi88.libffmpeg.a.b();
        }
    }

    public void a(final String[] command, final d handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        synchronized (this) {
            if (running) {
                throw new com.github.hiteshsondhi88.libffmpeg.a.a();
            }
            running = true;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(handler::b);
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
                    mainHandler.post(() -> handler.b(message));
                }
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException ex) {
                output.append(ex);
            }
            final boolean succeeded = success;
            mainHandler.post(() -> {
                running = false;
                if (succeeded) {
                    handler.c(output.toString());
                } else {
                    handler.a(output.toString());
                }
                handler.a();
            });
        }).start();
    }

    public boolean a() {
        return running;
    }

    public boolean b() {
        return running;
    }
}
