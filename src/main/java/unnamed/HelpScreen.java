/*
 * Shows a static help form listing each menu command and the keys of the station canvas. The form
 * is built once, on the first getInstance call, and its back command returns to the station
 * canvas.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Помощь: команды меню и клавиши.
 */
public final class HelpScreen extends Form implements CommandListener {

    private static HelpScreen instance = null;

    public Command backCommand;

    public static HelpScreen getInstance() {
        if (instance == null) {
            instance = new HelpScreen("Помощь");
            instance.initItems();
            instance.initCommands();
        }
        return instance;
    }

    private HelpScreen(String title) {
        super(title);
    }

    private void initCommands() {
        backCommand = new Command("Назад", Command.BACK, 0);
        instance.addCommand(backCommand);
        instance.setCommandListener(this);
    }

    /**
     * Appends two separate string items, one for the menu commands and one for the keys. The text
     * is fixed, so it does not follow later changes to the canvas's commands or keys on its own.
     */
    private void initItems() {
        instance.append("Меню:\n"
                + "Слушать / Стоп - играть текущую станцию или остановить;\n"
                + "\u2665Любимые\u2665 - выбрать, посмотреть или удалить станцию;\n"
                + "------ (первое) - эта помощь, (второе) - ссылка в браузере,\n"
                + "(после \u2665Любимые\u2665) - простой список станций;\n"
                + "Добавить станцию - по адресу потока;\n"
                + "Тест телефона - что умеет телефон;\n"
                + "На экран - память и место для станций;\n"
                + "Настройки - буфер и тип плеера.\n");
        instance.append("Клавиши:\n"
                + "влево / вправо - громкость;\n"
                + "огонь - открыть ссылку в браузере;\n"
                + "A / B - слушать / стоп.\n");
    }

    /**
     * Only back is registered, so this handler has nothing else to act on.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd.equals(backCommand)) {
            ObveVia.instance.setDisplayable(StationCanvas.getInstance());
        }
    }
}
