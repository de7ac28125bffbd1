/*
 * Edits the playback settings kept in PlayerState: buffer size, the minimum fill level and a
 * single-player flag. getInstance builds one shared form on first use and reloads the fields from
 * PlayerState on every call, so edits left behind by a cancel are discarded. Saving parses and
 * checks both numbers, writes all three values back and, if something is playing, stops it and
 * replays the station through StationCanvas. Both commands end on the StationCanvas screen unless
 * the input is rejected.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Редактор настроек
 */
public final class SettingsForm extends Form implements CommandListener {

    /**
     * Created once by getInstance; fields and commands are added only at that moment, so repeated
     * calls never add them twice.
     */
    private static SettingsForm instance = null;

    public Command saveCommand, cancelCommand;

    public TextField bufferSizeField, minFillField;

    public ChoiceGroup playerTypeGroup;

    public static SettingsForm getInstance() {
        if (instance == null) {
            instance = new SettingsForm("Настройка");
            instance.initFields();
            instance.initCommands();
        }
        instance.loadValues();
        return instance;
    }

    private SettingsForm(String title) {
        super(title);
    }

    private void initCommands() {
        saveCommand = new Command("Сохранить", Command.EXIT, 0);
        cancelCommand = new Command("Отмена", Command.SCREEN, 0);
        instance.addCommand(saveCommand);
        instance.addCommand(cancelCommand);
        instance.setCommandListener(this);
    }

    private void initFields() {
        bufferSizeField = new TextField("Размер буфера:", "", 6, TextField.NUMERIC);
        // The default text never reaches the screen, because getInstance calls loadValues before
        // returning the form.
        minFillField = new TextField("Должен заполняться до: ", "6", 6, TextField.NUMERIC);
        // The group has a single entry. loadValues and commandAction read and set it by index 0.
        playerTypeGroup = new ChoiceGroup("Встроенный тип плеера:", Choice.MULTIPLE);
        playerTypeGroup.append("Single Player?", null);

        instance.append(bufferSizeField);
        instance.append(minFillField);
        instance.append(playerTypeGroup);
    }

    private void loadValues() {
        // заполнение полей значениями
        bufferSizeField.setString(String.valueOf(PlayerState.getBufferSize()));
        minFillField.setString(String.valueOf(PlayerState.getMinFill()));
        playerTypeGroup.setSelectedIndex(0, PlayerState.isSinglePlayer());
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd.equals(saveCommand)) {
            try {
                //					выставим новые значения и перезапустим играющее (возм).
                int buffer = Integer.parseInt(bufferSizeField.getString());
                int minFill = Integer.parseInt(minFillField.getString());
                // For example, a buffer of 4000 with a minFill of 500 is rejected here. The return
                // then skips both the writes to PlayerState and the switch to the station screen.
                if (buffer < 2000 || minFill < 1000) {
                    Alert alert = new Alert("Неверные настройки",
                            "Буфер должен быть > 2000, подкачка >1000 ",
                            null, AlertType.WARNING);
                    ObveVia.instance.setDisplayable(alert, this);

                    return;
                }
                PlayerState.setBufferSize(buffer);
                PlayerState.setMinFill(minFill);
                PlayerState.setSinglePlayer(playerTypeGroup.isSelected(0));
                // Playback restarts only when something is playing. It stops, waits 200 ms, then
                // sends StationCanvas its own play command. An interrupted sleep falls to the
                // general catch below, which still ends on the station screen.
                if (PlaybackControl.getState().playing) {
                    PlaybackControl.stop();
                    Thread.sleep(200);
                    StationCanvas.getInstance().commandAction(StationCanvas.getInstance().playCommand,
                            StationCanvas.getInstance());
                }
            }
            catch (NumberFormatException ex) {
                // An empty field gets the same warning, and nothing is saved.
                ObveVia.instance.setDisplayable(new Alert("Неверные настройки",
                        "Буфер должен быть > 2000, подкачка >1000 ", null, AlertType.WARNING), this);
                return;
            }
            catch (Exception ex) {
                ex.toString();
            }

            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        } else if (cmd.equals(cancelCommand)) {
            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        }
    }
}
