/*
 * Shows a fixed form with the application's full name, its version and a one-line description. The
 * form is built once, on the first getInstance call, and reused after that; its only command,
 * back, returns to the station canvas.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * О программе.
 */
public final class AboutScreen extends Form implements CommandListener {

    private static AboutScreen instance = null;

    public Command backCommand;

    /**
     * Creates the single instance lazily. initItems and initCommands work on instance, so they
     * must run after it is assigned, and the name and version text are read from ObveVia only at
     * this first call.
     */
    public static AboutScreen getInstance() {
        if (instance == null) {
            instance = new AboutScreen("О программе");
            instance.initItems();
            instance.initCommands();
        }
        return instance;
    }

    private AboutScreen(String title) {
        super(title);
    }

    private void initCommands() {
        backCommand = new Command("Назад", Command.BACK, 0);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }

    private void initItems() {
        instance.append(ObveVia.appFullName + "\n");
        instance.append("Версия " + ObveVia.appVersion + "\n");
        instance.append("Интернет-радио для телефонов MIDP 2.0\n");
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd.equals(backCommand)) {
            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        }
    }
}
