// Stand-in for the FFmpeg library's command handler (see FFmpeg): onStart(), onProgress(line) for
// a line of output, onSuccess(output) or onFailure(output), then onFinish().
package com.github.hiteshsondhi88.libffmpeg;

public interface ExecuteBinaryResponseHandler {

    void onFinish();

    void onFailure(String message);

    void onStart();

    void onProgress(String message);

    void onSuccess(String message);
}
