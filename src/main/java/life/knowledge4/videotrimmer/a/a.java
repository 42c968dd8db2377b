package life.knowledge4.videotrimmer.a;

/**
 * Video listener of K4LVideoTrimmer.
 */
public interface a {

    /**
     * The video is ready and the range covers the whole clip, up to the maximum length.
     */
    void m();
}
