/*
 * Lists every stored station as an exclusive choice with the current one selected, and acts on the
 * selected one. It can make that station current and return to the canvas, open its info form, or
 * delete it and rebuild the list. The form and its commands are created once, but its items are
 * rebuilt from StationStore.stations on each getInstance call and after each delete.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Любимые станции: выбор текущей, информация, удаление.
 */
public final class FavoritesScreen extends Form implements CommandListener {

    private static FavoritesScreen instance = null;

    public Command chooseCommand, infoCommand, deleteCommand, backCommand;

    public ChoiceGroup stationGroup;

    /**
     * The list is rebuilt from StationStore.stations on every call, the current station checked.
     */
    public static FavoritesScreen getInstance() {
        if (instance == null) {
            instance = new FavoritesScreen("\u2665Любимые\u2665");
            instance.initCommands();
        }
        instance.initItems();
        return instance;
    }

    private FavoritesScreen(String title) {
        super(title);
    }

    private void initCommands() {
        chooseCommand = new Command("Выбрать", Command.SCREEN, 0);
        infoCommand = new Command("Инфо", Command.SCREEN, 1);
        deleteCommand = new Command("Удалить", Command.SCREEN, 2);
        backCommand = new Command("Назад", Command.BACK, 3);
        instance.addCommand(chooseCommand);
        instance.addCommand(infoCommand);
        instance.addCommand(deleteCommand);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }

    private void initItems() {
        deleteAll();
        stationGroup = new ChoiceGroup("Станции:", Choice.EXCLUSIVE);
        for (int i = 0; i < StationStore.stations.length; i++) {
            stationGroup.append(StationStore.stations[i].name, null);
        }
        // The range check keeps setSelectedIndex from failing when currentIndex is negative or not
        // smaller than the number of stations; in that case the group keeps its default selection.
        if (StationStore.currentIndex >= 0 && StationStore.currentIndex < StationStore.stations.length) {
            stationGroup.setSelectedIndex(StationStore.currentIndex, true);
        }
        append(stationGroup);
    }

    public final void commandAction(Command cmd, Displayable disp) {
        // The index is read before any branch, so back works even on an empty list. Every other
        // command needs a selection, and getSelectedIndex gives -1 when the group is empty.
        int i = stationGroup.getSelectedIndex();
        if (cmd.equals(backCommand)) {
            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        } else if (i < 0) {
            return;
        } else if (cmd.equals(chooseCommand)) {
            StationStore.setCurrent(StationStore.stations[i], i);
            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        } else if (cmd.equals(infoCommand)) {
            ObveVia.instance.setDisplayable(StationInfoForm.show(StationStore.stations[i], this));
        } else if (cmd.equals(deleteCommand)) {
            // A failed delete or reload is ignored; the list is then rebuilt from whatever
            // StationStore.stations holds.
            try {
                StationStore.deleteStation(StationStore.stations[i]);
                StationStore.loadStations();
            } catch (Exception e) {
                e.toString();
            }
            initItems();
        }
    }
}
