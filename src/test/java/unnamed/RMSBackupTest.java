/*
 * Starts the RMSBackup MIDlet in the emulator before each test and drives its list, form and
 * commands, judging results by the record stores left behind and the Alert text shown. Commands
 * run directly on the test thread, except through menu, which queues them on the display's event
 * thread as the command menu does.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * RMSBackup, started anew for each test with two record stores: a_db has records 1 and 3 and a
 * deleted 2, b_db one record.
 */
public class RMSBackupTest {

    RMSBackup backup;

    @Before
    public void start() throws Exception {
        Phone.start("unnamed.RMSBackup");
        backup = (RMSBackup) MIDletBridge.getCurrentMIDlet();
        Phone.waitFor("the list", () -> backup.tela.getCurrent() == backup.lista);
        RecordStore a = RecordStore.openRecordStore("a_db", true);
        for (String s : new String[] {"one", "two", "three"}) {
            a.addRecord(s.getBytes(), 0, s.length());
        }
        // Record ids 1, 2 and 3 were given in the order the records were added, so deleting 2
        // leaves a gap that the export and import must keep.
        a.deleteRecord(2);
        a.closeRecordStore();
        RecordStore b = RecordStore.openRecordStore("b_db", true);
        b.addRecord("solo".getBytes(), 0, 4);
        b.closeRecordStore();
        // Clearing and reloading makes the list show the two stores created here, which the tests
        // then expect as its two entries.
        backup.lista.deleteAll();
        backup.loadRMS();
    }

    /**
     * Polls until the current screen is an Alert with exactly this text; a different alert keeps
     * it waiting until the timeout.
     */
    void expectMessage(String message) {
        Phone.waitFor(message, () -> backup.tela.getCurrent() instanceof Alert
                && ((Alert) backup.tela.getCurrent()).getString().equals(message));
    }

    /**
     * Checks every entry named store; a name not in the list changes nothing.
     */
    void check(String store) {
        for (int i = 0; i < backup.lista.size(); i++) {
            if (backup.lista.getString(i).equals(store)) {
                backup.lista.setSelectedIndex(i, true);
            }
        }
    }

    void openForm(javax.microedition.lcdui.Command command) {
        backup.commandAction(command, backup.lista);
        Phone.waitFor("the form", () -> backup.tela.getCurrent() == backup.forma);
    }

    /**
     * A command chosen in the emulator's command menu: on the event thread the menu gives the
     * screen back, then the command runs; this returns once the events they queued are done.
     */
    void menu(javax.microedition.lcdui.Command command) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        boolean[] done = {false};
        backup.tela.callSerially(() -> {
            display.setCurrent(backup.lista);
            display.commandAction(command, backup.lista);
            // Because it is queued from inside the event thread, this flag is set only after the
            // events the command itself queued have run.
            backup.tela.callSerially(() -> done[0] = true);
        });
        Phone.waitFor("the menu", () -> done[0]);
    }

    void restore(String path) {
        openForm(backup.Restore);
        backup.texto.setString(path);
        backup.commandAction(backup.Restore, backup.forma);
    }

    @Test
    public void exportThenImportGivesBackTheRecordsUnderTheirIds() throws Exception {
        assertEquals(2, backup.lista.size());
        check("a_db");
        check("b_db");
        openForm(backup.Backup);
        assertEquals("E:/obveVia.sav", backup.texto.getString());
        backup.commandAction(backup.Backup, backup.forma);
        expectMessage("ЭКСПОРТИРОВАНО!");

        // Removing a_db makes the import recreate it from the file alone.
        RecordStore.deleteRecordStore("a_db");
        restore("E:/obveVia.sav");
        expectMessage("ИМПОРТИРОВАНО!");
        assertEquals(2, backup.lista.size());
        RecordStore a = RecordStore.openRecordStore("a_db", false);
        assertArrayEquals("one".getBytes(), a.getRecord(1));
        assertArrayEquals("three".getBytes(), a.getRecord(3));
        // A next id of 4 after records 1 and 3 shows the store was rebuilt with the deleted id 2
        // still counted.
        assertEquals(4, a.getNextRecordID());
        try {
            a.getRecord(2);
            fail("record 2 was deleted");
        } catch (InvalidRecordIDException e) {
            a.closeRecordStore();
        }
    }

    @Test
    public void importRejectsAMissingFileAndAFileThatIsNotABackup() throws Exception {
        restore("E:/missing.sav");
        expectMessage("Файл не найден!");
        // The emulator's file system root lies under user.home, so this file is what the MIDlet
        // sees as E:/junk.sav.
        File junk = new File(System.getProperty("user.home"), ".microemulator/filesystem/E:/junk.sav");
        Files.write(junk.toPath(), "not a backup".getBytes());
        restore("E:/junk.sav");
        expectMessage("Этот файл не Backup!");
    }

    @Test
    public void deleteWantsACheckedStoreAndDeletesIt() throws Exception {
        // Nothing is checked yet, so this first delete must only warn.
        menu(backup.delete);
        expectMessage("Сначала отметьте нужное!");
        check("b_db");
        menu(backup.delete);
        expectMessage("УДАЛЕНО!");
        assertArrayEquals(new String[] {"a_db"}, RecordStore.listRecordStores());
        assertEquals(1, backup.lista.size());
    }

    @Test
    public void exitEndsTheMidlet() {
        assertSame(backup, MIDletBridge.getCurrentMIDlet());
        backup.commandAction(backup.Exit, backup.lista);
        assertNotSame(backup, MIDletBridge.getCurrentMIDlet());
    }
}
