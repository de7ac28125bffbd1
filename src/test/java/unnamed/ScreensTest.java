/*
 * Starts the obveVia player once for the class and opens each screen through the canvas's
 * commands. Each test checks what the screens show and what they change in StationStore,
 * PlayerState and the canvas's name sprite. open and back issue a command and then poll the
 * current displayable, so each step waits for the screen change before the next one runs.
 * StationStore is shared and changed by the tests, so counts and indexes are read again where
 * needed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens opened from the canvas's commands.
 */
public class ScreensTest {

    static StationCanvas canvas;

    @BeforeClass
    public static void start() {
        canvas = Phone.startPlayer();
    }

    static Displayable current() {
        return ObveVia.instance.getDisplay().getCurrent();
    }

    /**
     * Polls with isInstance, so any screen of that class ends the wait; the screen returned is
     * whatever is current at that moment.
     */
    static Displayable open(javax.microedition.lcdui.Command command, Class<?> screen) {
        canvas.commandAction(command, canvas);
        Phone.waitFor(screen.getSimpleName(), () -> screen.isInstance(current()));
        return current();
    }

    /**
     * The listener is also passed as the displayable the command came from, so only screens that
     * are both can be given here.
     */
    static void back(javax.microedition.lcdui.CommandListener screen, javax.microedition.lcdui.Command back) {
        screen.commandAction(back, (Displayable) screen);
        Phone.waitFor("the canvas", () -> current() == canvas);
    }

    static String name() {
        return ((TextSprite) canvas.sprites.get("6")).text;
    }

    @Test
    public void favouritesChooseShowInfoAndDelete() {
        FavoritesScreen favourites = (FavoritesScreen) open(canvas.favoritesCommand, FavoritesScreen.class);
        assertEquals(StationStore.stations.length, favourites.stationGroup.size());
        assertEquals(StationStore.currentIndex, favourites.stationGroup.getSelectedIndex());

        // Choosing index 1 and going back must make that station's name the one the canvas shows.
        favourites.stationGroup.setSelectedIndex(1, true);
        back(favourites, favourites.chooseCommand);
        assertEquals(StationStore.stations[1].name, name());

        open(canvas.favoritesCommand, FavoritesScreen.class);
        favourites.stationGroup.setSelectedIndex(2, true);
        favourites.commandAction(favourites.infoCommand, favourites);
        Phone.waitFor("the info", () -> current() instanceof StationInfoForm);
        // The info form shows the URL of the selected entry, index 2.
        assertEquals(StationStore.stations[2].url, StationInfoForm.urlItem.getText());
        assertEquals("32", StationInfoForm.bitrateItem.getText());
        StationInfoForm info = (StationInfoForm) current();
        info.commandAction(info.backCommand, info);
        Phone.waitFor("favourites", () -> current() == favourites);

        // Deleting the current station makes the one below it current.
        int count = StationStore.stations.length;
        // Index 0 holds the station just before the deleted index 1, and it is expected to become
        // current.
        String deleted = StationStore.stations[1].name;
        String below = StationStore.stations[0].name;
        favourites.stationGroup.setSelectedIndex(1, true);
        favourites.commandAction(favourites.deleteCommand, favourites);
        assertEquals(count - 1, StationStore.stations.length);
        assertEquals(count - 1, favourites.stationGroup.size());
        for (int i = 0; i < StationStore.stations.length; i++) {
            assertNotEquals(deleted, StationStore.stations[i].name);
        }
        // The new current station must also reach PlayerState and, after going back, the canvas
        // name.
        assertEquals(below, PlayerState.getCurrentStation().name);
        back(favourites, favourites.backCommand);
        assertEquals(below, name());
    }

    @Test
    public void theStationListMakesThePickedStationCurrent() {
        StationListScreen list = (StationListScreen) open(canvas.stationListCommand, StationListScreen.class);
        assertEquals(StationStore.stations.length, list.size());
        list.setSelectedIndex(2, true);
        back(list, List.SELECT_COMMAND);
        assertEquals(StationStore.stations[2].name, name());
        assertEquals(2, StationStore.currentIndex);
    }

    @Test
    public void addStationChecksTheStreamAndStoresIt() throws Exception {
        // This server runs on its own port, so the URL searched for below belongs to this test.
        StationServer station = new StationServer();
        AddStationScreen add = (AddStationScreen) open(canvas.addStationCommand, AddStationScreen.class);
        int count = StationStore.stations.length;

        add.urlField.setString(station.url("/missing"));
        add.commandAction(add.addCommand, add);
        Phone.waitFor("the alert", () -> current() instanceof Alert);
        // The message is passed to the assert so that a failure shows the full alert text.
        assertTrue(((Alert) current()).getString(), ((Alert) current()).getString().startsWith("Ошибка: HTTP 404"));
        // A failed check must leave the store unchanged.
        assertEquals(count, StationStore.stations.length);

        add.urlField.setString(station.url("/tone"));
        add.commandAction(add.addCommand, add);
        // The count is polled because the station may be stored after the command returns. Its
        // name, genre and bitrate are the icy-name, icy-genre and icy-br values that StationServer
        // sends.
        Phone.waitFor("the station", () -> StationStore.stations.length == count + 1);
        Station added = null;
        for (int i = 0; i < StationStore.stations.length; i++) {
            if (StationStore.stations[i].url.equals(station.url("/tone"))) {
                added = StationStore.stations[i];
            }
        }
        assertEquals("Test Tone FM", added.name);
        assertEquals("Test", added.genre);
        assertEquals(32, added.bitrate);
        Phone.waitFor("the confirmation", () -> current() instanceof Alert
                && ((Alert) current()).getString().equals("Test Tone FM"));

        // Once the alert is dismissed, the screens that follow come without it.
        ObveVia.instance.getDisplay().setCurrent(canvas);
        Phone.waitFor("the canvas", () -> current() == canvas);
        open(canvas.favoritesCommand, FavoritesScreen.class);
    }

    @Test
    public void thePhoneTestFillsSysInfoForm() {
        // Each item must be filled, whatever the emulator reports.
        SysInfoForm form = (SysInfoForm) open(canvas.testPhoneCommand, SysInfoForm.class);
        assertFalse(form.midpItem.getText().isEmpty());
        assertFalse(form.httpItem.getText().isEmpty());
        back(form, form.backCommand);
    }

    @Test
    public void helpAndAboutReturnToTheCanvas() {
        HelpScreen help = (HelpScreen) open(canvas.helpCommand, HelpScreen.class);
        back(help, help.backCommand);
        AboutScreen about = (AboutScreen) open(canvas.aboutCommand, AboutScreen.class);
        // The first item of the about screen carries the program name and version text, with a
        // trailing newline.
        assertEquals("obveVia 1.58\n", ((StringItem) about.get(0)).getText());
        back(about, about.backCommand);
    }
}
