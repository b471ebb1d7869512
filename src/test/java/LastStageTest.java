/*
 * Finishes stage 59 with every item counted as delivered. It checks that the next column opens at
 * once, that leaving the score panel shows screen 12 and counts[0] reaches 6, and that SELECT
 * there returns to stage select.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LastStageTest {

    @Test
    public void finishingStage59ShowsTheEndingThenStageSelect() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        GameCanvas.setStage(game, (byte) 59);
        GameDriver.complete();
        // The last stage unlocks the next column whatever its results.
        assertEquals(1, GameCanvas.getGameData(game).level);
        GameDriver.next();
        assertEquals(12, GameCanvas.screenState);
        assertEquals(6, GameCanvas.getGameData(game).counts[0]);
        GameDriver.draw();
        GameDriver.press(GameDriver.SELECT);
        assertEquals(2, GameCanvas.screenState);
    }
}
