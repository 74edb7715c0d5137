/*
 * Keeps each named store as an in-memory list of byte-array records, loaded from and rewritten in
 * full to one file under the activity's files dir. open reads the file's record count, then each
 * record's length and bytes. addRecord and setRecord copy the caller's bytes and rewrite the whole
 * file before returning, so after a successful change the file matches the list. close drops the
 * list, so it must be the last call on a store.
 */
package mr.store.record;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import mr.midlet.MonkeyLengendMMNETUpdate.MonkeyLengend_Activity_MM_NewSDK_NET_YouShu;

/**
 * The maker's small record store. Each named store is one file in the activity's files dir,
 * holding its records (ids from 1); every change is written to the file at once.
 */
public final class RecordStore {

    private final File file;
    /**
     * Index i holds record id i + 1; records are only appended or replaced here, so an id keeps
     * its record.
     */
    private ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordStore( File file ) {
        this.file = file;
    }

    // Opens the named store, empty if it was never written; null without an activity or on a read error
    public static RecordStore open( String name ) {
        MonkeyLengend_Activity_MM_NewSDK_NET_YouShu activity = MonkeyLengend_Activity_MM_NewSDK_NET_YouShu.instance;
        if( activity == null )
            return null;
        // Store "x" lives in files/rms_x.
        RecordStore store = new RecordStore( new File( activity.getFilesDir(), "rms_" + name ) );
        // A missing file leaves the store empty and writes nothing; the file first appears with
        // the first change.
        if( store.file.isFile() ) {
            try {
                DataInputStream in = new DataInputStream( new FileInputStream( store.file ) );
                try {
                    // The layout write produces: an int count, then per record an int length and
                    // that many bytes.
                    for( int n = in.readInt(); n > 0; n-- ) {
                        byte[] data = new byte[ in.readInt() ];
                        in.readFully( data );
                        store.records.add( data );
                    }
                } finally {
                    in.close();
                }
            } catch( Exception ex ) {
                ex.printStackTrace();
                // Any read failure, a short file included since readFully throws at its end,
                // yields null rather than a partly filled store.
                return null;
            }
        }
        return store;
    }

    public int getRecordCount() {
        return records.size();
    }

    // Adds a record of the first len bytes of data and returns its id
    public int addRecord( byte[] data, int len ) throws Exception {
        // The bytes are copied, so the caller may reuse its buffer afterwards.
        records.add( copy( data, len ) );
        write();
        // The new record is last, so its id is the new size: the first add on an empty store
        // returns 1.
        return records.size();
    }

    // A null data leaves a zero-length record
    public void setRecord( int id, byte[] data, int len ) throws Exception {
        // Id 1 is index 0; an id outside 1 to count throws IndexOutOfBoundsException.
        records.set( id - 1, copy( data, len ) );
        write();
    }

    // The bytes of record 1
    public byte[] getData() {
        // On an empty store this throws.
        return records.get( 0 );
    }

    public void close() {
        records = null;
    }

    private static byte[] copy( byte[] data, int len ) {
        // len fixes the record size; with data given it must not exceed data.length, or arraycopy
        // throws.
        byte[] out = new byte[ len ];
        if( data != null )
            System.arraycopy( data, 0, out, 0, len );
        return out;
    }

    private void write() throws Exception {
        // FileOutputStream truncates the file, so every change rewrites it whole: records of 3 and
        // 5 bytes give 4 + 4 + 3 + 4 + 5 = 20 bytes.
        DataOutputStream out = new DataOutputStream( new FileOutputStream( file ) );
        try {
            out.writeInt( records.size() );
            for( int i = 0; i < records.size(); i++ ) {
                out.writeInt( records.get( i ).length );
                out.write( records.get( i ) );
            }
        } finally {
            out.close();
        }
    }
}
