package life.knowledge4.videotrimmer.interfaces;

/**
 * Video listener of K4LVideoTrimmer.
 */
public interface OnK4LVideoListener {

    /**
     * The video is ready and the range covers the whole clip, up to the maximum length.
     */
    void onVideoPrepared();
}
