package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Плееры MMAPI: проигрывают куски потока по очереди, громкость.
 */
public final class AudioController implements PlayerListener {

    /**
     * One listener serves every player. It tells them apart by comparing each event's player with
     * the current one.
     */
    private static final AudioController listener = new AudioController();

    /**
     * These are the chunks not yet given to a player, and queued is their byte total. Both are
     * kept under the class lock.
     */
    private static Vector chunks = new Vector();
    private static int queued = 0;
    private static Player player;
    /**
     * The volume runs from 0 to 100. It is kept across players and applied to each one as it
     * starts.
     */
    private static int volume = 60;

    /**
     * Queues a chunk; the first player starts once the minimum fill is queued.
     */
    static synchronized void addChunk(byte[] chunk) throws IOException, MediaException {
        chunks.addElement(chunk);
        queued += chunk.length;
        // Example with the defaults: with 16000-byte chunks and a minimum fill of 32000, the first
        // player starts on the second chunk.
        if (player == null && queued >= PlayerState.getMinFill()) {
            playNext();
        }
    }

    /**
     * The stream has ended: its rest joins the last queued chunk (a piece shorter than a frame
     * may not play at all), and what is queued plays even below the minimum fill.
     */
    static synchronized void flush(byte[] rest) throws IOException, MediaException {
        if (rest != null && chunks.isEmpty()) {
            chunks.addElement(rest);
        } else if (rest != null) {
            byte[] last = (byte[]) chunks.lastElement();
            byte[] joined = new byte[last.length + rest.length];
            System.arraycopy(last, 0, joined, 0, last.length);
            System.arraycopy(rest, 0, joined, last.length, rest.length);
            chunks.setElementAt(joined, chunks.size() - 1);
        }
        if (rest != null) {
            queued += rest.length;
        }
        // While a player runs, playerUpdate moves on to the next chunk, so only an idle controller
        // needs a start here. An empty queue starts nothing.
        if (player == null) {
            playNext();
        }
    }

    /**
     * Single player: one player takes the whole stream. It is read outside the lock, so the volume
     * keys are not held up meanwhile.
     */
    static void playStream(InputStream input) throws IOException, MediaException {
        // Creating and prefetching may block until enough data has arrived. Only start runs under
        // the lock.
        Player p = Manager.createPlayer(input, "audio/mpeg");
        p.prefetch();
        synchronized (AudioController.class) {
            start(p);
        }
    }

    static synchronized boolean isStarted() {
        return player != null;
    }

    static synchronized boolean isBusy() {
        return player != null || !chunks.isEmpty();
    }

    static synchronized int getQueued() {
        return queued;
    }

    /**
     * Callers hold the class lock. queued counts only bytes still waiting, so it drops as a chunk
     * leaves the queue.
     */
    private static void playNext() throws IOException, MediaException {
        if (chunks.isEmpty()) {
            return;
        }
        byte[] chunk = (byte[]) chunks.elementAt(0);
        chunks.removeElementAt(0);
        queued -= chunk.length;
        start(Manager.createPlayer(new ByteArrayInputStream(chunk), "audio/mpeg"));
    }

    private static void start(Player p) throws MediaException {
        // Set first, so that applyVolume finds this player and its events match in playerUpdate.
        player = p;
        p.addPlayerListener(listener);
        p.prefetch();
        applyVolume();
        p.start();
    }

    /**
     * The next chunk starts when one ends; a chunk that fails to play is skipped.
     */
    public void playerUpdate(Player p, String event, Object data) {
        if (!PlayerListener.END_OF_MEDIA.equals(event) && !PlayerListener.ERROR.equals(event)) {
            return;
        }
        synchronized (AudioController.class) {
            // Events from a player already replaced or closed by closePlayers are ignored.
            if (p != player) {
                return;
            }
            player = null;
            p.close();
            // Chunks that fail to start are dropped one after another until one plays or the queue
            // is empty.
            while (player == null && !chunks.isEmpty()) {
                try {
                    playNext();
                } catch (Exception e) {
                    player = null;
                }
            }
        }
    }

    /**
     * Ends playback and frees the players (pause and exit).
     */
    public static void release() {
        // The session ends first, so no chunk is handed over after the queue is cleared.
        PlaybackControl.stop();
        closePlayers();
    }

    static synchronized void closePlayers() {
        chunks.removeAllElements();
        queued = 0;
        Player p = player;
        player = null;
        if (p != null) {
            p.close();
        }
    }

    public static void volumeUp() {
        setVolume(volume + 10);
    }

    public static void volumeDown() {
        setVolume(volume - 10);
    }

    private static void setVolume(int level) {
        synchronized (AudioController.class) {
            // Clamped to 0..100. From the start value of 60, each key press moves it in steps of
            // 10.
            volume = Math.max(0, Math.min(100, level));
            applyVolume();
        }
        // The status line is set outside the lock.
        StationCanvas.getInstance().setStatus("Громкость: " + volume);
    }

    private static void applyVolume() {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }
}
