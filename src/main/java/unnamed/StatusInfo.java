package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Следит за свободной памятью и даёт строку состояния для экрана.
 */
public final class StatusInfo implements Runnable {

    /**
     * The lowest free heap seen, starting from the value at class load. Only run lowers it.
     */
    private static long minFree = Runtime.getRuntime().freeMemory();

    /**
     * Samples once a second until the thread is interrupted.
     */
    public void run() {
        while (true) {
            long free = Runtime.getRuntime().freeMemory();
            if (free < minFree) {
                minFree = free;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Free and total heap, the lowest free heap seen, and the bytes left for the stations store.
     */
    public static String getStatus() throws RecordStoreException {
        Runtime runtime = Runtime.getRuntime();
        // Opening with create set makes the stations store if it is absent, so this works before
        // any station is saved.
        RecordStore store = RecordStore.openRecordStore(StationStore.storeName, true);
        int available = store.getSizeAvailable();
        store.closeRecordStore();
        return "Память: " + runtime.freeMemory() / 1024 + "/" + runtime.totalMemory() / 1024
                + " КБ, мин. " + minFree / 1024 + " КБ, RMS: " + available / 1024 + " КБ";
    }
}
