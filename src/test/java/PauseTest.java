/*
 * Pauses the first stage with the right soft key and again through the left soft key's banner. It
 * checks each banner row in turn: resume, music toggle, help page, restart and quit. Whether play
 * runs is judged by whether the animation step changes over a short sleep.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    /**
     * Samples the animation step before and after a 120 ms sleep; a changed value means the game
     * loop ticked while paused or not.
     */
    static boolean loopRuns(GameCanvas game) throws InterruptedException {
        byte step = GameCanvas.getAnimStep(game);
        Thread.sleep(120);
        return GameCanvas.getAnimStep(game) != step;
    }

    @Test
    public void pauseKeyAndPauseBannerRows() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        GameDriver.calm();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertTrue(GameCanvas.getPaused(game));
        assertFalse(loopRuns(game));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertFalse(GameCanvas.getPaused(game));
        assertTrue(loopRuns(game));

        // The banner opens and closes with the left soft key; row 1 resumes too.
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertTrue(GameCanvas.getPaused(game));
        GameDriver.draw();
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertFalse(GameCanvas.getPaused(game));
        GameDriver.press(GameDriver.SOFT_LEFT, GameDriver.UP, GameDriver.SELECT);
        assertFalse(GameCanvas.getPaused(game));

        // Row 2 switches the music off and on again.
        GameDriver.press(GameDriver.SOFT_LEFT, GameDriver.DOWN, GameDriver.SELECT);
        assertFalse(GameCanvas.getGameData(game).musicOn);
        // The banner stays open on row 2 after the toggle, so a second SELECT switches the music
        // back on.
        GameDriver.press(GameDriver.SELECT);
        assertTrue(GameCanvas.getGameData(game).musicOn);

        // Row 3 shows the help page, which returns to the paused board.
        GameDriver.press(GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(11, GameCanvas.screenState);
        // Thirty presses overshoot the help text. The offset must stop at its line count less the
        // five lines shown: 17 - 5 = 12.
        for (int i = 0; i < 30; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        assertEquals(LookupTables.textLines[1].length - 5, GameCanvas.getScrollOffset(game));
        GameDriver.draw();
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(1, GameCanvas.screenState);
        assertTrue(GameCanvas.getPaused(game));

        // Row 4 builds the same stage again.
        GameCanvas.setStage(game, (byte) 13);
        GameDriver.play(GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(13, GameCanvas.getStage(game));
        assertFalse(GameCanvas.getPaused(game));

        // Row 5 quits to stage select at the world's first stage.
        GameDriver.press(GameDriver.SOFT_LEFT, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN,
            GameDriver.DOWN, GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(2, GameCanvas.screenState);
        // Quitting from stage 13 must land on stage 10, and stage select must leave the game loop
        // still.
        assertEquals(10, GameCanvas.getStage(game));
        assertFalse(loopRuns(game));
    }
}
