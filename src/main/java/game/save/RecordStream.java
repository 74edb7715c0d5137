/*
 * A single shared instance buffers typed values for one named record store and moves them to or
 * from that store's data. Writing is beginWrite, any number of write calls, then commit, which
 * stores the buffer as record 1 and resets the writer. Reading is beginRead, then read calls in
 * the order the values were written, then closeReader. Every read and write swallows its
 * exceptions, so a failed or unprepared read yields 0, 0.0f, false or null, and a failed write is
 * dropped. deleteRecord and recordExists are static and work directly on a store without the
 * shared buffers.
 */
package game.save;

import mr.store.record.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class RecordStream {

    /**
     * Creates the one instance on the first call and returns that same instance on every later
     * call.
     */
    public static RecordStream getInstance() {
        if( rsm == null )
            rsm = new RecordStream();
        return rsm;
    }

    private RecordStream() {}

    /**
     * Starts a fresh buffer for keyA, dropping anything written since the last commit.
     */
    public final void beginWrite( String keyA ) {
        bytesOut = new ByteArrayOutputStream();
        dataOut = new DataOutputStream( bytesOut );
        writeKey = keyA;
    }

    /**
     * Stores the buffer as record 1 of writeKey's store. Returns false and keeps the buffer and
     * key when the store cannot be opened or an exception occurs, including when beginWrite was
     * never called.
     */
    public final boolean commit() {
        boolean wasSuccess = false;
        try {
            byte[] saved = bytesOut.toByteArray();

            RecordStore musicA = RecordStore.open( writeKey );
            if( musicA != null ) {
                // an empty store gets a first record before it is overwritten
                if( musicA.getRecordCount() <= 0 )
                    musicA.addRecord( new byte[1], 0 );
                musicA.setRecord( 1, saved, saved.length );
                musicA.close();
                // The writer is reset only after a successful store, so a new beginWrite is needed
                // before writing again.
                dataOut.close();
                bytesOut.close();
                dataOut = null;
                bytesOut = null;
                writeKey = "";
                wasSuccess = true;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }

        return wasSuccess;
    }

    /**
     * Loads the store's data into a reader; when the store is missing or empty, any previous
     * reader stays in place.
     */
    public final void beginRead( String keyA ) {
        RecordStore musicA;
        try {
            musicA = RecordStore.open( keyA );
            if( musicA != null && musicA.getRecordCount() > 0 ) {
                byte[] saved = musicA.getData();
                musicA.close();
                bytesIn = new ByteArrayInputStream( saved );
                dataIn = new DataInputStream( bytesIn );
                readKey = keyA;
            }
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes and drops the reader so later reads return their defaults.
     */
    public final void closeReader() {
        try {
            if( dataIn != null )
                dataIn.close();

            if( bytesIn != null )
                bytesIn.close();

            dataIn = null;
            bytesIn = null;
            readKey = "";
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Record 1 is overwritten with no data when the store holds any record, as
     * GameSaver.clearRecord does.
     */
    public static void deleteRecord( String keyA ) {
        try {
            RecordStore musicA = RecordStore.open( keyA );
            if( musicA != null && musicA.getRecordCount() > 0 )
                musicA.setRecord( 1, null, 0 );
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * True only when the store opens, holds a record, and getData returns non-null without
     * throwing.
     */
    public static boolean recordExists(String keyA) {
        boolean doesExist = false;
        byte[] buf = null;
        try {
            RecordStore musicA = RecordStore.open( keyA );
            if( musicA == null || musicA.getRecordCount() <= 0 )
                return doesExist;
            buf = musicA.getData();
            musicA.close();
        } catch( Exception ex ) {
            ex.printStackTrace();
        }
        if( buf != null )
            doesExist = true;
        return doesExist;
    }

    /**
     * Each writer ignores failures, including a null dataOut when beginWrite has not been called.
     */
    public final void writeBoolean( boolean isTriggered) {
        try {
            dataOut.writeBoolean( isTriggered );
        } catch( Exception ex ) { }
    }

    public final void writeByte( byte val ) {
        try {
            dataOut.writeByte( val );
        } catch( Exception ex ) { }
    }

    public final void writeShort( short val ) {
        try {
            dataOut.writeShort( val );
        } catch( Exception ex ) { }
    }

    public final void writeInt( int val ) {
        try {
            dataOut.writeInt( val );
        } catch( Exception ex ) { }
    }

    public final void writeFloat(float val) {
        try {
            dataOut.writeFloat( val );
        } catch( Exception ex ) { }
    }

    public final void writeLong(long val) {
        try {
            dataOut.writeLong( val );
        } catch( Exception ex ) { }
    }

    /**
     * Writes the length as a short, then each element. writeShort keeps only the low 16 bits, so a
     * length of 40000 reads back as -25536, and readIntArray then fails to allocate and returns
     * null.
     */
    public final void writeIntArray( int[] writeArray) {
        try {
            int vecLen = writeArray.length;
            dataOut.writeShort( vecLen );
            for( int j = 0; j < vecLen; j++ )
                dataOut.writeInt( writeArray[j] );
        } catch( Exception ex ) { }
    }

    /**
     * Returns 0 on any failure, including when no reader was opened, so a stored 0 cannot be told
     * apart from a failed read.
     */
    public final byte readByte() {
        try {
            return dataIn.readByte();
        } catch( Exception ex ) { }
        return 0;
    }

    public final short readShort() {
        try {
            return dataIn.readShort();
        } catch( Exception ex ) { }
        return 0;
    }

    public final boolean readBoolean() {
        try {
            return dataIn.readBoolean();
        } catch( Exception ex ) { }
        return false;
    }

    public final int readInt() {
        try {
            return dataIn.readInt();
        } catch( Exception ex ) { }
        return 0;
    }

    public final float readFloat() {
        try {
            return dataIn.readFloat();
        } catch( Exception ex ) { }
        return 0.0f;
    }

    public final long readLong() {
        try {
            return dataIn.readLong();
        } catch( Exception ex ) { }
        return 0L;
    }

    // on a read error the array read so far is returned
    public final int[] readIntArray() {
        int[] readArray = null;
        try {
            short len = dataIn.readShort();
            readArray = new int[ len ];
            for( int j = 0; j < len; j++ )
                readArray[ j ] = dataIn.readInt();
            return readArray;
        } catch( Exception ex ) { }
        return readArray;
    }

    // on a read error the array read so far is returned
    public final short[] readShortArray() {
        short readArray[] = null;
        try {
            short len = dataIn.readShort();
            readArray = new short[ len ];
            for( int j = 0; j < len; j++ )
                readArray[ j ] = dataIn.readShort();
            return readArray;
        } catch( Exception ex ) { }
        return readArray;
    }

    /**
     * Same layout as writeIntArray, a short length followed by each short, and read back by
     * readShortArray.
     */
    public final void writeShortArray(short[] writeArray) {
        try {
            int vecLen = writeArray.length;
            dataOut.writeShort( vecLen );
            for( int j = 0; j < vecLen; j++ )
                dataOut.writeShort( writeArray[j] );
        } catch( Exception ex ) { }
    }

    /**
     * Key given to beginWrite; commit uses it and resets it to an empty string after a successful
     * store.
     */
    String writeKey;
    /**
     * Key of the last successful beginRead; closeReader clears it.
     */
    String readKey;
    ByteArrayInputStream bytesIn;
    ByteArrayOutputStream bytesOut;
    DataInputStream dataIn;
    DataOutputStream dataOut;
    /**
     * The shared instance created by getInstance.
     */
    private static RecordStream rsm = null;
}
