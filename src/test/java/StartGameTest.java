/*
 * Checks how stage select starts play. With no stage counted as done, SELECT starts stage 0
 * directly. After quitting from the pause banner and recording two stages done in world 0, SELECT
 * opens a grid on screen 8 whose arrow keys move the stage in steps of ten. Confirming there
 * passes through screen 7 into stage 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartGameTest {

    @Test
    public void noWorldReachedStartsStageZeroElseTheGridPicksAReachedWorld() throws Exception {
        GameCanvas game = GameDriver.boot();
        // The splash sequence leaves the stage counter at 2.
        assertEquals(2, GameCanvas.getStage(game));
        GameDriver.press(GameDriver.SELECT);
        GameDriver.play(GameDriver.SELECT);
        assertEquals(0, GameCanvas.getStage(game));
        assertTrue(GameCanvas.getItems(game).length > 0);
        GameDriver.draw();

        // Quit from the pause banner's last row.
        GameDriver.press(GameDriver.SOFT_LEFT, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN,
            GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(2, GameCanvas.screenState);

        // A nonzero count makes world 0 count as reached, so SELECT opens the grid instead of
        // starting a stage.
        GameCanvas.getGameData(game).counts[0] = 2;
        GameDriver.press(GameDriver.SELECT);
        assertEquals(8, GameCanvas.screenState);
        GameDriver.draw();
        // Each pair is a key and the stage expected after it. Moves past the grid edges leave the
        // stage unchanged; for example, RIGHT at 20 stays 20 and LEFT at 0 stays 0.
        int[][] moves = {
            {GameDriver.RIGHT, 10}, {GameDriver.RIGHT, 20}, {GameDriver.RIGHT, 20},
            {GameDriver.DOWN, 20}, {GameDriver.UP, 20}, {GameDriver.LEFT, 10},
            {GameDriver.DOWN, 10}, {GameDriver.UP, 10}, {GameDriver.LEFT, 0}, {GameDriver.LEFT, 0},
            {GameDriver.UP, 0}, {GameDriver.RIGHT, 10}
        };
        for (int[] move : moves) {
            GameDriver.press(move[0]);
            assertEquals(move[1], GameCanvas.getStage(game));
        }
        GameDriver.draw();

        GameDriver.press(GameDriver.SELECT);
        GameDriver.awaitScreen(7);
        GameDriver.draw();
        GameDriver.play();
        assertEquals(10, GameCanvas.getStage(game));
        GameDriver.draw();
    }
}
