// Stand-in for the FFmpeg library's exception (see FFmpeg): ffmpeg is not supported on this machine.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException() {
        super("FFmpeg is not supported on this machine");
    }
}
