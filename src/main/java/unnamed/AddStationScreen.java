/*
 * Lets the user type a stream address, then checks it over HTTP on a separate thread, stores it as
 * a new station and reloads the station list. On success a confirmation alert shows first,
 * followed by the station canvas. Any failure, including an empty field, shows an error alert and
 * returns to this form, so the address can be corrected.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Добавление станции по адресу потока; адрес проверяется запросом http.
 */
public final class AddStationScreen extends Form implements CommandListener, Runnable {

    private static AddStationScreen instance = null;

    public Command addCommand, backCommand;

    public TextField urlField;

    public static AddStationScreen getInstance() {
        if (instance == null) {
            instance = new AddStationScreen("Добавить станцию");
            instance.initItems();
            instance.initCommands();
        }
        return instance;
    }

    private AddStationScreen(String title) {
        super(title);
    }

    private void initCommands() {
        addCommand = new Command("Добавить", Command.SCREEN, 0);
        backCommand = new Command("Назад", Command.BACK, 1);
        instance.addCommand(addCommand);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }

    private void initItems() {
        // Takes up to 200 characters with the URL input constraint; run trims the text before
        // using it.
        urlField = new TextField("URL потока:", "", 200, TextField.URL);
        instance.append(urlField);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd.equals(addCommand)) {
            // The http check can block, so it runs off the UI thread.
            new Thread(this).start();
        } else if (cmd.equals(backCommand)) {
            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        }
    }

    /**
     * Runs on the thread started by the add command. An empty address is turned into an exception
     * so that it takes the same error-alert path as a failed HTTP check or a failed store write.
     */
    public void run() {
        String url = urlField.getString().trim();
        try {
            if (url.length() == 0) {
                throw new Exception("Введите адрес потока");
            }
            Station station = new Station(url);
            StationStore.addStation(station);
            // Reloading after the add refreshes StationStore.stations, which the favourites screen
            // rebuilds its list from.
            StationStore.loadStations();
            Alert alert = new Alert("Станция добавлена", station.name, null, AlertType.CONFIRMATION);
            ObveVia.instance.setDisplayable(alert, StationCanvas.getInstance());
        } catch (Exception e) {
            Alert alert = new Alert("Ошибка", "Ошибка: " + e.getMessage(), null, AlertType.ERROR);
            ObveVia.instance.setDisplayable(alert, this);
        }
    }
}
