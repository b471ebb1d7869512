/*
 * Walks the player over stage 0 one cell at a time and checks position by position that walls stop
 * it. It then picks up two kind-0 items into a chain and delivers them at hole 0. Finally it
 * checks the score paid, the emptied chain, and the items' collected state and fly-off timers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveCarryTest {

    /**
     * Positions are in quarter-cell units, so each one-cell step changes x or y by 4.
     */
    static void at(GameCanvas game, int x, int y) {
        assertEquals("x", x, GameCanvas.getPlayerX(game));
        assertEquals("y", y, GameCanvas.getPlayerY(game));
    }

    @Test
    public void playerWalksOpenPathsCarriesItemsAndDeliversThem() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        GameDriver.calm();
        // Stage 0 starts in the top left cell; its top row is walled off after four cells, and
        // hole 0 lies at the row's right end (28, 0).
        Piece first = GameDriver.item(0, 0, 4, 4);
        Piece second = GameDriver.item(1, 0, 24, 4);
        at(game, 0, 0);
        // Up and left from the top-left start both meet the outer wall, so the position must stay
        // (0, 0).
        GameDriver.step(GameDriver.UP);
        GameDriver.step(GameDriver.LEFT);
        at(game, 0, 0);
        for (int i = 0; i < 4; i++) {
            GameDriver.step(GameDriver.RIGHT);
        }
        at(game, 12, 0);
        // Three steps left return to x 0, where the way down is open, so the following DOWN leaves
        // the player at (0, 4).
        for (int i = 0; i < 3; i++) {
            GameDriver.step(GameDriver.LEFT);
        }
        GameDriver.step(GameDriver.DOWN);
        at(game, 0, 4);

        GameDriver.step(GameDriver.RIGHT);
        assertSame(first, GameCanvas.getChainHead(game));
        assertEquals(2, first.state);
        for (int i = 0; i < 5; i++) {
            GameDriver.step(GameDriver.RIGHT);
        }
        at(game, 24, 4);
        assertSame(second, first.next);
        assertEquals(2, second.state);
        // The first piece follows along the path walked, behind the player.
        assertEquals(4, first.y);
        assertTrue(first.x > 4 && first.x < 24);

        // One more step right moves the chain along, so the second piece must leave the cell it
        // was picked up on.
        GameDriver.step(GameDriver.RIGHT);
        assertNotEquals(24, second.x);
        long score = GameCanvas.getScore(game);
        GameDriver.step(GameDriver.UP);
        at(game, 28, 0);
        long paid = GameCanvas.getScore(game) - score;
        assertTrue("100 + 200, less the clock's 5 a second: " + paid, paid == 300 || paid == 295);
        assertNull(GameCanvas.getChainHead(game));
        assertEquals(3, first.state);
        assertEquals(3, second.state);
        GameDriver.await("the fly-off", () -> first.timer == 20 && second.timer == 20);
        GameDriver.draw();
    }
}
