/*
 * Checks the saved record in two ways. First it reads the bytes the first boot wrote through a
 * DataInputStream and checks their defaults. Then it changes instance fields and the static lives
 * and soundOn flags, calls saveState, clears the statics, and checks that a new SaveRecord reads
 * all of them back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class SaveTest {

    @Test
    public void firstStartWritesDefaultsAndASavedRecordIsReadBack() throws Exception {
        GameCanvas game = GameDriver.boot();
        DataInputStream in = GameDriver.saved();
        // This skips 3 * 8 + 9 + 3 = 36 bytes of earlier fields to reach the two bytes and two
        // booleans checked next; only the last one is labelled, as the music flag.
        in.skipBytes(3 * 8 + 9 + 3);
        assertEquals(0, in.readByte());
        assertEquals(0, in.readByte());
        assertFalse(in.readBoolean());
        assertTrue("music on", in.readBoolean());

        SaveRecord data = GameCanvas.getGameData(game);
        data.totalScores[1] = 1234567;
        data.ratings[2][1] = 5;
        data.counts[2] = 3;
        data.level = 2;
        data.musicOn = false;
        SaveRecord.lives = 1;
        SaveRecord.soundOn = true;
        data.saveState();
        // The statics are cleared here, so the later assertions on them pass only if the
        // constructor reloads them from the store.
        SaveRecord.lives = 0;
        SaveRecord.soundOn = false;

        SaveRecord loaded = new SaveRecord();
        assertArrayEquals(new long[] {0, 1234567, 0}, loaded.totalScores);
        assertArrayEquals(new byte[] {0, 5, 0}, loaded.ratings[2]);
        assertArrayEquals(new byte[] {0, 0, 3}, loaded.counts);
        assertEquals(2, loaded.level);
        assertFalse(loaded.musicOn);
        assertEquals(1, SaveRecord.lives);
        assertTrue(SaveRecord.soundOn);
    }
}
