/*
 * Keeps the current station and three playback settings in static fields and saves all four as one
 * record in its own record store. Each setter rewrites the whole record, and load reads the fields
 * back in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Состояние плеера: текущая станция и настройки буфера, хранятся в своём RecordStore.
 */
public final class PlayerState {

    public static String storeName = "state_db";

    private static Station currentStation;
    // 32 kbit/s is 4000 bytes a second: chunks of 4 s, playback starts with 8 s buffered.
    private static int bufferSize = 16000;
    private static int minFill = 32000;
    /**
     * Chooses how PlaybackControl plays: true hands the whole stream to one player, false sends it
     * in chunks.
     */
    private static boolean singlePlayer = false;

    /**
     * Set while PlaybackControl plays a stream.
     */
    public boolean playing = false;

    public static Station getCurrentStation() {
        return currentStation;
    }

    public static void setCurrentStation(Station station) {
        currentStation = station;
        save();
    }

    public static int getBufferSize() {
        return bufferSize;
    }

    public static void setBufferSize(int size) {
        bufferSize = size;
        save();
    }

    public static int getMinFill() {
        return minFill;
    }

    public static void setMinFill(int fill) {
        minFill = fill;
        save();
    }

    public static boolean isSinglePlayer() {
        return singlePlayer;
    }

    public static void setSinglePlayer(boolean single) {
        singlePlayer = single;
        save();
    }

    /**
     * Reads the saved state; a first start has none and keeps the defaults.
     */
    public static void load() throws RecordStoreException, IOException {
        // Opening with create set means a first start finds zero records and keeps the defaults;
        // the finally block closes the store on that path too.
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            if (store.getNumRecords() == 0) {
                return;
            }
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            String text = data.readUTF();
            // An empty string stands for no current station. Any other text is parsed in Station's
            // record format, with recordId -1.
            currentStation = text.length() == 0 ? null : new Station(text, -1);
            bufferSize = data.readInt();
            minFill = data.readInt();
            singlePlayer = data.readBoolean();
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Writes the fields in the order load reads them: station text, buffer size, minimum fill,
     * then the single-player flag. Record 1 is added on the first save and overwritten after that.
     * A failure is ignored, and the values then stay in memory only.
     */
    private static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeUTF(currentStation == null ? "" : currentStation.toString());
            data.writeInt(bufferSize);
            data.writeInt(minFill);
            data.writeBoolean(singlePlayer);
            byte[] rec = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(rec, 0, rec.length);
            } else {
                store.setRecord(1, rec, 0, rec.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.toString();
        }
    }
}
