/*
 * Shows the stored station names as an implicit list, rebuilt from StationStore.stations on each
 * getInstance call. Selecting a name makes that station current, and both selecting and back
 * return to the station canvas.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Простой список станций: выбранная становится текущей.
 */
public final class StationListScreen extends List implements CommandListener {

    private static StationListScreen instance = null;

    public Command backCommand;

    public static StationListScreen getInstance() {
        if (instance == null) {
            instance = new StationListScreen("Станции");
            instance.initCommands();
        }
        instance.initItems();
        return instance;
    }

    private StationListScreen(String title) {
        super(title, Choice.IMPLICIT);
    }

    private void initCommands() {
        backCommand = new Command("Назад", Command.BACK, 0);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }

    private void initItems() {
        deleteAll();
        for (int i = 0; i < StationStore.stations.length; i++) {
            append(StationStore.stations[i].name, null);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        int i = getSelectedIndex();
        // Only the implicit select with a valid index changes the current station, so back or an
        // empty list leaves it unchanged.
        if (cmd.equals(List.SELECT_COMMAND) && i >= 0) {
            StationStore.setCurrent(StationStore.stations[i], i);
        }
        ObveVia.instance.setDisplayable(StationCanvas.getInstance());
    }
}
