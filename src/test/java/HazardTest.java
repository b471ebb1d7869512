/*
 * Plays a calm first stage and puts an enemy on the player. The hit takes a life, sends the player
 * back to the start and drops the carried item. The test then repeats the hit at zero lives to
 * reach screen 13, where SELECT does nothing and STAR starts the world again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HazardTest {

    /**
     * Waits for the blink timer to reach 0 first, then places a new enemy in slot 0 on the
     * player's own quarter-cell position.
     */
    static Piece enemyOnPlayer(GameCanvas game) {
        GameDriver.await("the grace period", () -> GameCanvas.getBlinkTimer(game) == 0);
        Piece enemy = new Piece();
        enemy.x = GameCanvas.getPlayerX(game);
        enemy.y = GameCanvas.getPlayerY(game);
        GameCanvas.getEnemies(game)[0] = enemy;
        return enemy;
    }

    @Test
    public void enemyCostsALifeAndTheChainTheLastLifeEndsTheGame() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        GameDriver.calm();
        Piece carried = GameDriver.item(0, 0, 4, 0);
        GameDriver.step(GameDriver.RIGHT);
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(2, carried.state);
        assertEquals(3, GameCanvas.getLives(game));

        enemyOnPlayer(game);
        GameDriver.await("the hit", () -> GameCanvas.getLives(game) == 2);
        assertEquals(0, GameCanvas.getPlayerX(game));
        assertEquals(0, GameCanvas.getPlayerY(game));
        assertNull(GameCanvas.getChainHead(game));
        assertEquals(1, carried.state);
        GameCanvas.getEnemies(game)[0] = null;

        GameCanvas.setLives(game, (byte) 0);
        enemyOnPlayer(game);
        GameDriver.awaitScreen(13);
        // The tick that ended the game runs on for a moment.
        Thread.sleep(100);
        GameDriver.draw();
        GameDriver.press(GameDriver.SELECT);
        assertEquals(13, GameCanvas.screenState);

        // From stage 7, STAR must restart at stage 0, the world's first stage, with three lives
        // again.
        GameCanvas.setStage(game, (byte) 7);
        GameDriver.play(GameDriver.STAR);
        assertEquals(0, GameCanvas.getStage(game));
        assertEquals(3, GameCanvas.getLives(game));
    }
}
