/*
 * Runs one playback session at a time. play stops any earlier session, records the new one as
 * current, sets the shared playing flag and starts a thread that opens the station's HTTP stream.
 * That thread either hands the whole stream to one player or reads it into chunks for
 * AudioController, then waits while audio remains. Stop, the stream's end and any exception all go
 * through end, whose cleanup runs once per session.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Читает поток станции в своём потоке и отдаёт его куски AudioController.
 */
public final class PlaybackControl implements Runnable {

    private static PlayerState state;
    private static PlaybackControl current;

    private final String url;
    private final StatusListener listener;
    private volatile HttpConnection connection;
    private volatile boolean ended = false;
    private String lastStatus;

    private PlaybackControl(String url, StatusListener listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Must run before play, which writes the playing flag into this state.
     */
    public static void init() {
        state = new PlayerState();
    }

    public static PlayerState getState() {
        return state;
    }

    public static void play(String url, StatusListener listener) {
        stop();
        PlaybackControl session = new PlaybackControl(url, listener);
        synchronized (PlaybackControl.class) {
            current = session;
            state.playing = true;
        }
        new Thread(session).start();
    }

    /**
     * Ends the reading and the audio; the listener hears setActive(false) before this returns.
     */
    public static void stop() {
        PlaybackControl session;
        synchronized (PlaybackControl.class) {
            session = current;
        }
        if (session != null) {
            session.end("Остановлено");
        }
    }

    /**
     * Playback ends once, whether by stop(), at the stream's end or on an error.
     */
    private void end(String message) {
        // ended is checked and set under the class lock, so a concurrent stop and a failing reader
        // thread cannot both run the cleanup. The playing flag is cleared only if no newer session
        // has replaced this one.
        synchronized (PlaybackControl.class) {
            if (ended) {
                return;
            }
            ended = true;
            if (current == this) {
                current = null;
                state.playing = false;
            }
        }
        // The connection and the players are closed after ended is set, so hand refuses any later
        // chunk from the reader thread.
        close();
        AudioController.closePlayers();
        listener.setStatus(message);
        listener.setActive(false);
    }

    /**
     * Closing the connection also ends a read that blocks in the reading thread.
     */
    private void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            e.toString();
        }
    }

    private void status(String s) {
        // A repeated message, such as an unchanged buffering percentage, reaches the listener only
        // once, and nothing is reported after end.
        if (!ended && !s.equals(lastStatus)) {
            lastStatus = s;
            listener.setStatus(s);
        }
    }

    public void run() {
        try {
            status("Соединение...");
            connection = (HttpConnection) Connector.open(Station.httpUrl(url));
            int code = connection.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream input = connection.openInputStream();
            if (PlayerState.isSinglePlayer()) {
                status("Буферизация...");
                AudioController.playStream(input);
                // stop may have run while playStream was creating and prefetching the player; in
                // that case the player that just started is closed at once.
                if (ended) {
                    AudioController.closePlayers();
                }
            } else {
                readChunks(input);
            }
            status("Воспроизведение");
            // Polls every 200 ms until the queued audio has finished or the session has ended.
            while (!ended && AudioController.isBusy()) {
                Thread.sleep(200);
            }
            end("Конец потока");
        } catch (Exception e) {
            end("Ошибка: " + e.getMessage());
        } finally {
            close();
        }
    }

    /**
     * Chunks of the buffer size go to AudioController, which starts once the minimum fill is queued.
     */
    private void readChunks(InputStream input) throws Exception {
        int minFill = PlayerState.getMinFill();
        byte[] chunk = new byte[PlayerState.getBufferSize()];
        int filled = 0;
        int n;
        while (!ended && (n = input.read(chunk, filled, chunk.length - filled)) >= 0) {
            filled += n;
            if (filled == chunk.length) {
                hand(chunk, false);
                chunk = new byte[chunk.length];
                filled = 0;
            }
            if (AudioController.isStarted()) {
                status("Воспроизведение");
            } else {
                // Counts queued bytes plus the partly filled chunk against minFill, capped at 99
                // until a player starts. For example, with minFill 32000, 16000 queued and 8000
                // filled, the status shows 75%.
                status("Буферизация " + Math.min(99, (AudioController.getQueued() + filled) * 100 / minFill) + "%");
            }
        }
        // At end of input, a partial chunk is copied to its exact length, or rest stays null when
        // nothing is pending. It is then handed over as the last piece, so AudioController plays
        // what remains.
        byte[] rest = null;
        if (filled > 0) {
            rest = new byte[filled];
            System.arraycopy(chunk, 0, rest, 0, filled);
        }
        hand(rest, true);
    }

    /**
     * Chunks go to AudioController only while this playback lasts; the last one ends the stream.
     */
    private void hand(byte[] chunk, boolean last) throws Exception {
        synchronized (PlaybackControl.class) {
            if (ended) {
                return;
            }
            if (last) {
                AudioController.flush(chunk);
            } else {
                AudioController.addChunk(chunk);
            }
        }
    }
}
