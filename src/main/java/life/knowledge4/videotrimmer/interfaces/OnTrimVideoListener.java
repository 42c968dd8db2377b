package life.knowledge4.videotrimmer.interfaces;

/**
 * Trim listener of K4LVideoTrimmer.
 */
public interface OnTrimVideoListener {

    /**
     * The trimmed file is ready at path.
     */
    void getResult(String path);

    /**
     * The user left the trimmer without trimming.
     */
    void cancelAction();

    /**
     * A trim has started.
     */
    void onTrimStarted();
}
