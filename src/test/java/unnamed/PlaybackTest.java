/*
 * Starts the obveVia player once for the class, against one StationServer, and checks playback
 * through the canvas's status sprite and PlaybackControl's state. Each test starts a station with
 * the GAME_A key through play, then waits on the status text or on the server's request count. The
 * @After step stops with GAME_B and clears single-player mode, so the next test starts stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, stop, the stream's end, errors, restart by the settings and volume, against a local
 * station; the sound goes to the device in stubs/asound.conf.
 */
public class PlaybackTest {

    /**
     * Deleted before the chunk test and required to be non-empty after it, so its length shows
     * that bytes reached the sound device during that run.
     */
    static final File SOUND = new File("/tmp/obveVia-sound.raw");

    static StationServer station;
    static StationCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        station = new StationServer();
        canvas = Phone.startPlayer();
    }

    @After
    public void stop() {
        // Stopping even when a test has already stopped gives every test the same starting state,
        // because the canvas and emulator are shared.
        canvas.keyPressed(canvas.getKeyCode(Canvas.GAME_B));
        PlayerState.setSinglePlayer(false);
    }

    static String status() {
        return ((TextSprite) canvas.sprites.get("5")).text;
    }

    static void play(String path) {
        // Builds a station whose stream is this server's path, so "/missing" gets a 404 and
        // "/tone" gets the MP3.
        PlayerState.setCurrentStation(new Station("Test Tone FM\r\n" + station.url(path) + "\nTest\n32", -1));
        StationCanvas.getInstance();
        canvas.keyPressed(canvas.getKeyCode(Canvas.GAME_A));
        assertTrue(canvas.playing);
    }

    @Test
    public void chunksReachTheSoundDeviceAndTheStreamsEndReturnsToPlay() {
        SOUND.delete();
        PlayerState.setBufferSize(4000);
        PlayerState.setMinFill(8000);
        play("/tone");
        Phone.waitFor("playing", () -> status().equals("Воспроизведение"));
        Phone.waitFor("the end of the stream", () -> status().equals("Конец потока"));
        assertFalse(canvas.playing);
        assertFalse(PlaybackControl.getState().playing);
        assertTrue(SOUND.length() > 0);
    }

    @Test
    public void aSinglePlayerTakesTheWholeStreamAndStopReturnsToPlay() {
        PlayerState.setSinglePlayer(true);
        play("/tone");
        Phone.waitFor("playing", () -> status().equals("Воспроизведение"));
        canvas.keyPressed(canvas.getKeyCode(Canvas.GAME_B));
        assertFalse(canvas.playing);
        assertFalse(PlaybackControl.getState().playing);
        assertFalse(AudioController.isBusy());
        assertEquals("Остановлено", status());
    }

    @Test
    public void aFailingStreamShowsTheErrorAndReturnsToPlay() {
        play("/missing");
        Phone.waitFor("the error", () -> status().startsWith("Ошибка: HTTP 404"));
        assertFalse(canvas.playing);
        assertFalse(PlaybackControl.getState().playing);
    }

    @Test
    public void savingSettingsWhilePlayingRestartsTheStream() {
        // Request counts are taken relative to this value because the server is shared with
        // earlier tests. One more request means the stream opened; two more means saving the
        // settings opened it again.
        int hits = station.hits;
        play("/tone");
        Phone.waitFor("playing", () -> PlaybackControl.getState().playing && station.hits == hits + 1);
        SettingsForm form = SettingsForm.getInstance();
        form.bufferSizeField.setString("6000");
        form.commandAction(form.saveCommand, form);
        Phone.waitFor("the restart", () -> station.hits == hits + 2);
        assertTrue(canvas.playing);
        assertEquals(6000, PlayerState.getBufferSize());
    }

    @Test
    public void volumeKeysMoveTheLevelWithinBounds() {
        // Twelve presses exceed the ten steps of 10 from 0 to 100 that the asserts show, so the
        // level must stop at the bound. The same holds for the lower bound below.
        for (int i = 0; i < 12; i++) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        }
        assertEquals("Громкость: 100", status());
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        assertEquals("Громкость: 90", status());
        for (int i = 0; i < 12; i++) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        }
        assertEquals("Громкость: 0", status());
    }
}
