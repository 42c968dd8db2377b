// Stand-in for the FFmpeg library's exception (see e): a command is already running.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {

    public a() {
        super("FFmpeg command is already running");
    }
}
