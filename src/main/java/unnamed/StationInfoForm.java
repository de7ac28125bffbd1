/*
 * Shows the name, URL, genre and bitrate of one Station on a single shared form. On first use,
 * show creates the form and its items. On every call it stores the station and the screen to go
 * back to in static fields and refills the items. The back command returns to that stored screen.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class StationInfoForm extends Form implements CommandListener {

    private static StationInfoForm instance = null;

    public Command backCommand;

    public static Form returnForm;
    public static Station station;

    public static StringItem nameItem;
    public static StringItem genreItem;
    public static StringItem urlItem;
    public static StringItem bitrateItem;

    public static StationInfoForm show(Station station, Form returnTo) {
        if (instance == null) {
            instance = new StationInfoForm("Инфо о станции");
            instance.initItems();
            instance.initCommands();
        }
        // This is overwritten on each show, so back leads to the screen of the latest caller.
        returnForm = returnTo;
        StationInfoForm.station = station;
        fillFields();
        return instance;
    }

    /**
     * заполнение полей значениями
     */
    private static void fillFields() {
        // The items appear on screen in the order name, URL, genre, bitrate, which comes from the
        // append order in initItems.
        nameItem.setText(station.name);
        urlItem.setText(station.url);

        genreItem.setText(station.genre);
        // String.valueOf turns the bitrate field into the text the item needs.
        bitrateItem.setText(String.valueOf(station.bitrate));

    }

    private StationInfoForm(String title) {
        super(title);
    }

    private void initCommands() {
        backCommand = new Command("Вернуться", Command.EXIT, 0);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }

    private void initItems() {
        /// layout ///
        nameItem = new StringItem("Название:", "");
        genreItem = new StringItem("Жанр:", "");
        urlItem = new StringItem("URL:", "");
        bitrateItem = new StringItem("Битрейт:", "");
        instance.append(nameItem);
        instance.append(urlItem);
        instance.append(genreItem);
        instance.append(bitrateItem);
        instance.setCommandListener(this);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd.equals(backCommand)) {
            ObveVia.instance.setDisplayable(returnForm);
        }
    }
}
