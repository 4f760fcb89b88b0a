import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps all saved data in record 1 of the named store.
 */
public final class RecordStoreManager {
    private RecordStore recordStore;

    /**
     * The stream is created on first use and reused until saveRMS ends, so every write in between
     * ends up in one record.
     */
    public final DataOutputStream getDataOutputStream() {
        if (dataOutputStream == null) {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            return dataOutputStream;
        } else {
            return dataOutputStream;
        }
    }

    public final DataInputStream getDataInputStream() {
        return dataInputStream;
    }

    /**
     * Call after reading. Failures are ignored.
     */
    public final void closeDataInputStreams() {
        try {
            // Close streams.
            dataInputStream.close();
            byteArrayInputStream.close();
            dataInputStream = null;
            byteArrayInputStream = null;
        } catch (Exception e) {
        }
    }

    /**
     * A fresh store gets the data as a new record; later saves overwrite record 1. If any step
     * throws, the store is closed, the buffered bytes are dropped, so the next save starts a fresh
     * record, and the exception reaches the caller.
     */
    public final void saveRMS(String recordStoreName) throws Exception {
        try {
            // Open/create record store.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            // Get bytes.
            byte[] bytes = byteArrayOutputStream.toByteArray();

            // If record store has not been created yet - create record and save values in it.
            // Otherwise just update the record.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(bytes, 0, bytes.length);
            } else {
                recordStore.setRecord(1, bytes, 0, bytes.length);
            }

            // Close streams.
            dataOutputStream.close();
            byteArrayOutputStream.close();

            // Close record store.
            recordStore.closeRecordStore();

            // Set to null.
            recordStore = null;
            dataOutputStream = null;
            byteArrayOutputStream = null;
        } catch (Exception e) {
            // Catch the exception.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception closeException) {
                }
                recordStore = null;
            }
            dataOutputStream = null;
            byteArrayOutputStream = null;
            throw e;
        }
    }
    private ByteArrayOutputStream byteArrayOutputStream = null;
    private DataOutputStream dataOutputStream = null;
    private ByteArrayInputStream byteArrayInputStream = null;
    private DataInputStream dataInputStream = null;
    private boolean canRead = false;

    /**
     * canRead is set only when a record exists and is never reset here, so it stays true after one
     * successful read.
     */
    public final void readRMS(String recordStoreName) {
        try {
            // Open/create record store.
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            if (recordStore.getNumRecords() > 0) {
                // Get bytes - retrieve 1st record. Assume it is the only one,
                // if this method is called.
                byte[] bytes = recordStore.getRecord(1);

                // Store bytes in input stream, kept open until closeDataInputStreams() is called.
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                canRead = true;
            }

            // Set to null.
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
        }
    }

    public final boolean isCanRead() {
        return canRead;
    }
}
