/*
 * Drives the running player through one started canvas that all tests share. It checks the default
 * stations on a first start, button placement scaled from the 240x320 layout, settings kept across
 * a restart, the status line, the info link and scrolling text. The tests share state in
 * StationStore, PlayerState and the display, so the effects of one test carry over to the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvevia.player.ObveVia;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main canvas: first start, settings, status line, link and the scrolling text.
 */
public class CanvasTest {

    static StationCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.startPlayer();
    }

    /**
     * Casts the sprite under the given key to TextSprite, so it works only for text sprites.
     */
    static String text(String sprite) {
        return ((TextSprite) canvas.sprites.get(sprite)).text;
    }

    @Test
    public void firstStartSeedsTheDefaultStationsAndShowsTheCurrentOne() {
        assertEquals(4, StationStore.stations.length);
        String names = "";
        for (int i = 0; i < 4; i++) {
            names += StationStore.stations[i].name + ";";
            assertEquals(32, StationStore.stations[i].bitrate);
        }
        assertTrue(names, names.contains("\"VEDA\" Radio;") && names.contains("Humor - 101.ru;"));
        assertEquals(StationStore.stations[StationStore.currentIndex].name, text("6"));
        // The play button keeps its place on the 240x320 background whatever the screen's size.
        assertEquals(20 * canvas.width / 240.0, canvas.getSpriteX("4"), 1);
        assertEquals(184 * canvas.height / 320.0, canvas.getSpriteY("4"), 1);
    }

    @Test
    public void savedSettingsAndStationAreThereAfterANewStart() throws Exception {
        SettingsForm form = SettingsForm.getInstance();
        // A buffer size of 100 is refused with an alert, and the stored value stays at 16000.
        form.bufferSizeField.setString("100");
        form.commandAction(form.saveCommand, form);
        Phone.waitFor("the alert", () -> ObveVia.instance.getDisplay().getCurrent() instanceof Alert);
        assertEquals(16000, PlayerState.getBufferSize());

        form.bufferSizeField.setString("24000");
        form.minFillField.setString("12000");
        form.playerTypeGroup.setSelectedIndex(0, true);
        form.commandAction(form.saveCommand, form);
        Phone.waitFor("the canvas", () -> ObveVia.instance.getDisplay().getCurrent() instanceof StationCanvas);
        StationStore.setCurrent(StationStore.stations[2], 2);
        String chosen = StationStore.stations[2].name;

        // A new start: the values kept in memory are gone, only the record stores remain.
        for (String name : new String[] {"currentStation", "bufferSize", "minFill", "singlePlayer"}) {
            Field field = PlayerState.class.getDeclaredField(name);
            field.setAccessible(true);
            // Ints are set to 0, the boolean to false and the station to null, so any value seen
            // afterwards was read back by PlayerState.load during startApp.
            field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == boolean.class ? (Object) false : null);
        }
        ObveVia.instance.startApp();
        // Waits for the restart's work to finish before the canvas text and the settings form are
        // read.
        Phone.settle();
        assertEquals(chosen, text("6"));
        form = SettingsForm.getInstance();
        assertEquals("24000", form.bufferSizeField.getString());
        assertEquals("12000", form.minFillField.getString());
        assertTrue(form.playerTypeGroup.isSelected(0));
        form.commandAction(form.cancelCommand, form);
    }

    @Test
    public void showPutsTheStatusOnTheMessageLine() {
        canvas.commandAction(canvas.showCommand, canvas);
        // The message line pads the status with spaces on both sides, which the pattern allows.
        assertTrue(text("10"), text("10").matches(" +Память: \\d+/\\d+ КБ, мин. \\d+ КБ, RMS: \\d+ КБ +"));
    }

    @Test
    public void fireOpensTheInfoUrl() {
        // LinkHolder.url holds the suite's MIDlet-Info-URL. After the fire key is pressed, the
        // message line reports that the browser should open it.
        assertEquals("http://localhost:8000/", LinkHolder.url);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        Phone.waitFor("the browser message", () -> text("10").endsWith("браузер должен быть открыт"));
    }

    @Test
    public void aTextLongerThanTheScreenScrollsAndAShortOneStaysPut() {
        // A 176-pixel-wide image gives a clip narrower than the long text. So after one paint and
        // update, the long sprite has moved left of its x of 10, while the short one fits and
        // keeps it.
        Graphics screen = Image.createImage(176, 200).getGraphics();
        TextSprite longText = new TextSprite("Ошибка: очень длинное сообщение, которое не помещается", 10, 0, true, 0);
        TextSprite shortText = new TextSprite("Стоп", 10, 0, true, 0);
        longText.paint(screen);
        shortText.paint(screen);
        longText.update();
        shortText.update();
        assertTrue(longText.getX() < 10);
        assertEquals(10, shortText.getX());
    }
}
