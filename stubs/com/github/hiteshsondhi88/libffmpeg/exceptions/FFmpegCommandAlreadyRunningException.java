// Stand-in for the FFmpeg library's exception (see FFmpeg): a command is already running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException() {
        super("FFmpeg command is already running");
    }
}
