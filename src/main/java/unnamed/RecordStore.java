package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;

/**
 * Keyed records kept in one javax.microedition.rms.RecordStore per id. Each record holds its key
 * as UTF and then the data. write keeps the data until commit stores it.
 */
public final class RecordStore {
    private final String storeName;
    /** Key to record id, for the records that the store holds. */
    private final Hashtable recordIds = new Hashtable();
    /** Key to data written and not yet committed. */
    private final Hashtable pending = new Hashtable();

    private RecordStore(String storeName) {
        this.storeName = storeName;
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                recordIds.put(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF(), new Integer(id));
            }
            records.destroy();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store of that id as it stands now.
     */
    public static final RecordStore getInstance(byte id) {
        return new RecordStore("store" + id);
    }

    public final synchronized void write(String key, byte[] data) {
        pending.put(key, data);
    }

    public final synchronized void commit() {
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
            for (Enumeration keys = pending.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(key);
                out.write((byte[]) pending.get(key));
                byte[] record = bytes.toByteArray();
                Integer id = (Integer) recordIds.get(key);
                if (id == null) {
                    recordIds.put(key, new Integer(store.addRecord(record, 0, record.length)));
                } else {
                    store.setRecord(id.intValue(), record, 0, record.length);
                }
            }
            pending.clear();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a key that holds nothing. With committedOnly, data written since the last
     * commit is passed over.
     */
    public final synchronized byte[] read(String key, boolean committedOnly) {
        if (!committedOnly && pending.containsKey(key)) return (byte[]) pending.get(key);
        Integer id = (Integer) recordIds.get(key);
        if (id == null) return null;
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(storeName, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id.intValue())));
            in.readUTF();
            byte[] data = new byte[in.available()];
            in.readFully(data);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
