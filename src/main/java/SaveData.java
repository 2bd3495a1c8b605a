import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//-----------------------------------------------------------------------------
// SaveData
//-----------------------------------------------------------------------------
/**
 Encapsulate save data access stored in RMS.
*/

public final class SaveData {

    private String storeName;
    private RecordStore store = null;

    public long score;
    public int counter;
    public byte mode;
    private boolean ready;

    public SaveData(String inStoreName) throws Exception {
        storeName = inStoreName;
        store = RecordStore.openRecordStore(storeName, true);

        // defaults
        score = 0;
        counter = 0;
        mode = 0;
        ready = false;

        // A record that can't be read closes the store again: no caller holds it yet.
        try { load(); }
        catch( Exception e ) { close(); throw e; }
    }

    /** True if the stored data was written by save() rather than created as defaults. */
    public boolean isReady() {
        return ready;
    }

    public void load() throws Exception {
        if( store == null ) { throw new Exception(); }
        int recordCount = store.getNumRecords();
        store.getNextRecordID();
        if( recordCount == 0 ) {
            save(true); // resetOK = true (this is the base record id=1)
            return;
        }
        byte[] recordBytes = store.getRecord(1);
        if( recordBytes == null ) { throw new Exception(); }

        ByteArrayInputStream byteIn = new ByteArrayInputStream(recordBytes);
        DataInputStream dataIn = new DataInputStream(byteIn);

        ready = dataIn.readBoolean();
        score = dataIn.readLong();
        counter = dataIn.readInt();
        mode = dataIn.readByte();
    }

    public void save() throws Exception {
        save(false); // resetOK = false
    }
    private void save(boolean resetOK) throws Exception {
        if( store == null ) { throw new Exception(); }
        int recordCount = store.getNumRecords();
        store.getNextRecordID();

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        // write values
        ready = ( ! resetOK);
        dataOut.writeBoolean(ready);
        dataOut.writeLong(score);
        dataOut.writeInt(counter);
        dataOut.writeByte(mode);

        byte[] recordBytes = byteOut.toByteArray();
        // existing data or new data?
        if( recordCount == 0 ) {
            store.addRecord(recordBytes,0,recordBytes.length );
        }
        else {
            store.setRecord(1,recordBytes,0,recordBytes.length );
        }
    }

    public void close() {
        try {
            if( store != null ) { store.closeRecordStore(); }
        }
        catch( RecordStoreException rse ) { rse.printStackTrace(); }
    }

}
