package unnamed;

/**
 * Receives the playback status line and the end of playback.
 */
public interface StatusListener {

    /**
     * Called with false when playback ends, after its final status.
     */
    void setActive(boolean active);

    void setStatus(String s);
}
