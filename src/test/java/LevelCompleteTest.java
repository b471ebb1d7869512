/*
 * Completes stages 0 and 1 of the first column and checks the score panel, the saved result bytes
 * and the unlock rule. Results weigh 3, 2 and 1 by column, and a sum over 100 opens the next
 * column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class LevelCompleteTest {

    /**
     * Reads the record as stored: a first long that must equal the given score, two skipped longs,
     * then one byte for each result column in order.
     */
    static void assertSaved(GameCanvas game, long time, int[] results) throws Exception {
        DataInputStream in = GameDriver.saved();
        assertEquals(time, in.readLong());
        in.readLong();
        in.readLong();
        for (int result : results) {
            assertEquals(result, in.readByte());
        }
    }

    @Test
    public void scorePanelCountsUpAndTheResultIsSavedAndUnlocksByTheRule() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        SaveRecord data = GameCanvas.getGameData(game);
        data.counts[0] = 1;
        // Weighted 3/2/1 the first column's results come to 99; 100 does not unlock.
        data.ratings[0][2] = 99;
        GameDriver.complete();
        assertEquals(0, GameCanvas.getScore(game));
        // A score of 0 over 170 gives 0, so the result lands in column 2 - 0 = 2. That makes 99
        // into 100, which weighs 1 x 100 = 100 and is not over 100.
        assertSaved(game, 0, new int[] {0, 0, 100});
        assertEquals(0, data.level);
        GameDriver.draw();
        GameDriver.awaitLevel(GameDriver.next());
        assertEquals(1, GameCanvas.getStage(game));

        // Two pieces of kind 0 delivered at hole 0 pay 300.
        GameDriver.calm();
        GameCanvas.addPieceOf(game, GameDriver.item(0, 0, 28, 4));
        GameCanvas.addPieceOf(game, GameDriver.item(1, 0, 28, 4));
        GameCanvas.setPlayerX(game, (byte) 28);
        GameCanvas.setPlayerY(game, (byte) 4);
        GameDriver.step(GameDriver.UP);
        GameDriver.complete();
        long score = GameCanvas.getScore(game);
        assertTrue(score >= 290 && score <= 300);
        assertTrue("the panel counts up", GameCanvas.getCountedScore(game) < score);
        GameDriver.draw();
        // For example, 295 / 240 = 1, so the result lands in column 2 - 1 = 1. The weighted sum
        // becomes 2 x 1 + 1 x 100 = 102, which is over 100.
        int column = 2 - (int) (score / LookupTables.ratingSteps[1]);
        assertEquals(1, column);
        assertSaved(game, score, new int[] {0, 1, 100});
        assertEquals("102 unlocks the next column", 1, data.level);

        GameDriver.press(GameDriver.SELECT);
        assertEquals(6, GameCanvas.screenState);
        assertEquals(score, GameCanvas.getCountedScore(game));
        GameDriver.play(GameDriver.SELECT);
        assertEquals(2, GameCanvas.getStage(game));
        assertEquals("a replayed world keeps the next one open", 1, data.counts[0]);
    }
}
