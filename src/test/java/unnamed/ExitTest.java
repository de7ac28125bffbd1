/*
 * Plays the /tone stream from a local StationServer in the started obveVia player, then checks two
 * shutdown steps in order: pauseApp must leave AudioController not busy and the canvas not
 * playing, and the canvas's exit command must leave a different MIDlet current in the emulator.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Pausing the MIDlet releases the audio; Exit ends it.
 */
public class ExitTest {

    @Test
    public void pauseReleasesTheAudioAndExitEndsTheMidlet() throws Exception {
        StationServer station = new StationServer();
        StationCanvas canvas = Phone.startPlayer();
        PlayerState.setCurrentStation(new Station("Test Tone FM\r\n" + station.url("/tone") + "\nTest\n32", -1));
        StationCanvas.getInstance().keyPressed(canvas.getKeyCode(Canvas.GAME_A));
        Phone.waitFor("playing", () -> AudioController.isStarted());

        ObveVia.instance.pauseApp();
        assertFalse(AudioController.isBusy());
        assertFalse(canvas.playing);

        canvas.commandAction(canvas.exitCommand, canvas);
        assertNotSame(ObveVia.instance, MIDletBridge.getCurrentMIDlet());
    }
}
