// Stand-in for the FFmpeg library's load handler (see FFmpeg): onFailure() load failed, onSuccess()
// loaded.
package com.github.hiteshsondhi88.libffmpeg;

public interface LoadBinaryResponseHandler {

    void onFailure();

    void onSuccess();
}
