// Stand-in for the FFmpeg library's exception (see e): ffmpeg is not supported on this machine.
package com.github.hiteshsondhi88.libffmpeg.a;

public class b extends Exception {

    public b() {
        super("FFmpeg is not supported on this machine");
    }
}
