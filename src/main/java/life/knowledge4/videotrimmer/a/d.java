package life.knowledge4.videotrimmer.a;

/**
 * Trim listener of K4LVideoTrimmer.
 */
public interface d {

    /**
     * The trimmed file is ready at path.
     */
    void a(String path);

    /**
     * The user left the trimmer without trimming.
     */
    void k();

    /**
     * A trim has started.
     */
    void l();
}
