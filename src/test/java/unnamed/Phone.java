package unnamed;

import static org.junit.Assert.fail;

import com.obvevia.player.ObveVia;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's Headless host, in this JVM, so the tests reach
 * its classes directly.
 */
final class Phone {

    private Phone() {
    }

    static void start(String midlet) {
        // RMSBackup's default path E:/obveVia.sav needs the folder E: under the file system root.
        new File(System.getProperty("user.home"), ".microemulator/filesystem/E:").mkdirs();
        // --usesystemclassloader loads the MIDlet's classes in the test's own loader, so statics
        // such as ObveVia.instance are the ones the tests read.
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", "src/main/jad/obveVia.jad", midlet});
    }

    /**
     * Starts obveVia and waits for its station canvas.
     */
    static StationCanvas startPlayer() {
        start("com.obvevia.player.ObveVia");
        // Both conditions are polled because the MIDlet starts asynchronously, and the instance
        // exists before the canvas is shown.
        waitFor("the canvas", () -> ObveVia.instance != null
                && ObveVia.instance.getDisplay().getCurrent() instanceof StationCanvas);
        return StationCanvas.getInstance();
    }

    /**
     * Waits until the events queued so far, such as showing a screen, have been handled: the
     * emulator's command menu may not be rebuilt from two threads at once.
     */
    static void settle() {
        boolean[] done = {false};
        // callSerially runs after the events already queued, so the flag turns true only once
        // those are handled.
        ObveVia.instance.getDisplay().callSerially(() -> done[0] = true);
        waitFor("the event queue", () -> done[0]);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds, then fails the test instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked failure.
                throw new RuntimeException(e);
            }
        }
    }
}
