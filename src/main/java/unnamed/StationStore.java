package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Хранение списка станций в RecordStore.
 */
public final class StationStore {

    public static String storeName = "stations_db";
    public static RecordStore store;

    public static Station[] stations;
    public static int currentIndex = -1;




    public static void setCurrent(Station curr, int i) {
        PlayerState.setCurrentStation(curr);
        currentIndex = i;
    }

    public static Station[] loadStations() throws RecordStoreException {
        Station previous = PlayerState.getCurrentStation();
        int currentNewIdx = 0;

        // Opened with create=true so a first run gets an empty store; the count decides whether
        // defaults are seeded.
        store = RecordStore.openRecordStore(storeName, true);
        int recs = store.getNumRecords();
        // если их нет то добавляем стандартные станции.
        if (recs == 0) {
            // Seeding goes through addStation, which bumps currentIndex per record, so it is reset
            // to -1 right after. addStation opens and closes the store itself, so it is closed
            // here and opened again after.
            store.closeRecordStore();
            addDefaultStations();
            currentIndex = -1;
            store = RecordStore.openRecordStore(storeName, true);
        }

        recs = store.getNumRecords();
        // Sized from the record count read after seeding; the enumeration is expected to yield
        // exactly that many records.
        stations = new Station[recs];

        // Enumeration order is not guaranteed to match insertion order, so positions can shift
        // between loads; the previous station is re-found by name and url.
        RecordEnumeration rEnum = store.enumerateRecords(null, null, false);
        int idx = 0;
        while (rEnum.hasNextElement()) {
            int id = rEnum.nextRecordId();
            byte[] raw = store.getRecord(id);
            stations[idx] = new Station(new String(raw), id);
            if (previous != null) {
                // Matching is by content, not record id, so a re-added duplicate station also
                // matches; the last match wins.
                if (stations[idx].name.equals(previous.name) && stations[idx].url.equals(previous.url)) {
                    currentNewIdx = idx;
                    currentIndex = idx;
                }
            }
            idx++;
        }
        rEnum.destroy();
        store.closeRecordStore();

        // Empty list leaves no current station; otherwise, if nothing matched, index 0 becomes
        // current.
        if (stations.length < 1) {
            // у нас не осталось станций в списке
            currentIndex = -1;
            PlayerState.setCurrentStation(null);
        } else if (currentIndex == -1) {
            currentIndex = currentNewIdx;
            PlayerState.setCurrentStation(stations[currentNewIdx]);
        }

        return stations;
    }

    /**
     * Assumes a current station exists; it is dereferenced in the debug strings and in the match
     * test.
     */
    public static void deleteStation(Station s) throws RecordStoreException {
        (" Will delete station = " + s.toString()).toString();
        (" And the current station is " + PlayerState.getCurrentStation().toString()).toString();
        (" match = " + s.equals(PlayerState.getCurrentStation())).toString();

        store = RecordStore.openRecordStore(storeName, false);
        store.deleteRecord(s.recordId);
        store.closeRecordStore();

        // если сейчас играет удаляемая станция, то сместим указатель вниз
        // и заново зальем список станций

        if (s.name.equals(PlayerState.getCurrentStation().name)
                && s.url.equals(PlayerState.getCurrentStation().url)) {
            // The station below the deleted one becomes current; from the first one the index
            // steps down to -1 and loadStations picks index 0.
            currentIndex--;
            PlayerState.setCurrentStation(currentIndex < 0 ? null : stations[currentIndex]);
            loadStations();
        }
    }

    /**
     * Store must already exist (create=false); the new record id is written back into the station.
     */
    public static int addStation(Station st) throws RecordStoreException {
        byte[] rec = st.toString().getBytes();
        int id;
        store = RecordStore.openRecordStore(storeName, false);
        id = store.addRecord(rec, 0, rec.length);
        store.closeRecordStore();
        st.recordId = id;
        // Every add advances currentIndex by one, including the default seeding.
        currentIndex++;
        return id;
    }

    /**
     * Each record is a station's text form: name line, url, genre and bitrate, parsed back by the
     * Station constructor.
     */
    private static void addDefaultStations() throws RecordStoreException {
        addStation(new Station("\"VEDA\" Radio\r\n"
                + "listen.vedaradio.fm:8000/verylow\n"
                + "Religia\n32", -1));

        addStation(new Station("I`A3ETA 'CJIOBO'\r\n"
                + "radio-tochka.com:6065\n"
                + "Radiogazeta\n32", -1));

        addStation(new Station("Humor - 101.ru\r\n"
                + "ic4.101.ru:8000/m4_1\n"
                + "Humor\n32", -1));

        addStation(new Station("Rock'n'Roll 101.ru\r\n"
                + "ic4.101.ru:8000/m5_4\n"
                + "Rock'n'Roll\n32", -1));
    }
}
