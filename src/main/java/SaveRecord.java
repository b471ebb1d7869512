/*
 * Holds persistent progress and settings and moves them to and from record 1 of a record store.
 * The constructor reads the record or, when the store or the record is absent, writes a default
 * record. saveState overwrites record 1 with the current fields. lives and soundOn are static, so
 * all instances share them and each constructed record's load replaces them. Errors of every kind
 * are caught and ignored, so a failed load leaves fields at zero and a failed save is silent.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Record 1 of store "Vshock3" holds three total scores (longs), nine rating counts (bytes),
 * three count bytes, then level, lives, soundOn and musicOn. The loader and both writers must
 * keep this exact order.
 */
public final class SaveRecord {

    /**
     * One total per menu column, indexed by menuCol in the tick code.
     */
    public long[] totalScores;

    /**
     * ratings[column][index] counts completions per rating index; the tick code weighs index 0
     * highest when deciding an unlock.
     */
    public byte[][] ratings;

    public byte level;

    public static byte lives = (byte) 0;

    public static boolean soundOn = false;

    public boolean musicOn;

    public byte[] counts;

    public SaveRecord() {
        totalScores = new long[3];
        ratings = new byte[3][3];
        counts = new byte[3];
        try {
            // Without create, the first run throws RecordStoreNotFoundException, and a store
            // without record 1 throws InvalidRecordIDException; both select the branch below that
            // writes the defaults.
            RecordStore store = RecordStore.openRecordStore("Vshock3", false);
            byte[] record;
            try {
                // The store is closed in the finally block whether getRecord succeeds or throws.
                record = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(record));
            // Fields are read in the stored order; an IOException partway leaves earlier fields
            // loaded and later ones at zero.
            try {
                for (byte count = 0; count < 3; count++) {
                    totalScores[count] = in.readLong();
                }
                for (byte i = 0; i < 3; i++) {
                    for (byte j = 0; j < 3; j++) {
                        ratings[i][j] = in.readByte();
                    }
                }
                for (byte counter = 0; counter < 3; counter++) {
                    counts[counter] = in.readByte();
                }
                level = in.readByte();
                lives = in.readByte();
                soundOn = in.readBoolean();
                musicOn = in.readBoolean();
                in.close();
                System.out.println("AAA");
            } catch (IOException ex) {
            }
        } catch (RecordStoreFullException rs) {
        } catch (RecordStoreNotFoundException | InvalidRecordIDException rs) {
            // No saved data yet: create the record store, or its record 1, with the defaults
            try {
                // Defaults are the zeroed arrays and fields, except musicOn, which becomes true.
                // The first addRecord in a new store gets id 1, the id used by getRecord and
                // setRecord.
                RecordStore store = RecordStore.openRecordStore("Vshock3", true);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                try {
                    for (byte count = 0; count < 3; count++) {
                        out.writeLong(totalScores[count]);
                    }
                    for (byte i = 0; i < 3; i++) {
                        for (byte j = 0; j < 3; j++) {
                            out.writeByte(ratings[i][j]);
                        }
                    }
                    for (byte counter = 0; counter < 3; counter++) {
                        out.writeByte(counts[counter]);
                    }
                    out.writeByte(level);
                    out.writeByte(lives);
                    out.writeBoolean(soundOn);
                    // musicOn is set before it is written, so both the stored record and this
                    // object hold true.
                    musicOn = true;
                    out.writeBoolean(musicOn);
                    final byte[] temp = buffer.toByteArray();
                    store.addRecord(temp, 0, temp.length);
                    out.close();
                    System.out.println("BBB");
                } catch (IOException ex) {
                } finally {
                    // The store is closed whether or not the writes succeed.
                    store.closeRecordStore();
                }
            } catch (RecordStoreFullException full) {
            } catch (RecordStoreNotFoundException notFound) {
            } catch (RecordStoreException re) {
            }
        } catch (RecordStoreException re) {
        }
    }

    public final void saveState() {
        try {
            // Opened without create, so if the store does not exist, saveState writes nothing.
            RecordStore store = RecordStore.openRecordStore("Vshock3", false);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            for (byte count = 0; count < 3; count++) {
                out.writeLong(totalScores[count]);
            }
            for (byte i = 0; i < 3; i++) {
                for (byte j = 0; j < 3; j++) {
                    out.writeByte(ratings[i][j]);
                }
            }
            for (byte counter = 0; counter < 3; counter++) {
                out.writeByte(counts[counter]);
            }
            out.writeByte(level);
            out.writeByte(lives);
            out.writeBoolean(soundOn);
            out.writeBoolean(musicOn);
            final byte[] temp = buffer.toByteArray();
            try {
                // Overwrites record 1 in place, and the finally block closes the store even if
                // setRecord throws.
                store.setRecord(1, temp, 0, temp.length);
            } finally {
                store.closeRecordStore();
            }
            out.close();
        } catch (RecordStoreFullException rs) {
        } catch (RecordStoreNotFoundException rs) {
        } catch (RecordStoreException re) {
        } catch (IOException ex) {
        }
    }
}
