/*
 * Puts a board value over 50 beside the start of a fresh, calm stage 0 and steps on it, checking
 * each value's effect. 51 stops the enemies, and 52 makes an enemy on the player go back home
 * without costing a life. 53 adds a life, and 57 leaves nine lives at nine. 58 costs a life and
 * drops the carried chain.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupRulesTest {

    /** Puts a board value on the cell right of the start (4, 0) and steps onto it. */
    static GameCanvas stepOnto(int tile) throws Exception {
        GameCanvas game = GameDriver.level();
        GameCanvas.getBoard(game)[1][3] = tile;
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(4, GameCanvas.getPlayerX(game));
        assertEquals(0, GameCanvas.getBoard(game)[1][3]);
        return game;
    }

    static Piece enemy(GameCanvas game, int x, int y) {
        Piece enemy = new Piece();
        enemy.x = (byte) x;
        enemy.y = (byte) y;
        GameCanvas.getEnemies(game)[0] = enemy;
        return enemy;
    }

    @Test
    public void freezeStopsTheEnemies() throws Exception {
        GameCanvas game = stepOnto(51);
        assertTrue(GameCanvas.getFrozen(game) > 70);
        // The enemy is placed after the pickup. Facing right, it must not move in ten ticks.
        Piece enemy = enemy(game, 16, 12);
        enemy.dir = 4;
        GameDriver.ticks(10);
        assertEquals(16, enemy.x);
        assertEquals(12, enemy.y);
    }

    @Test
    public void invincibilityKnocksTheEnemyBackToItsStart() throws Exception {
        GameCanvas game = stepOnto(52);
        assertTrue(GameCanvas.getPowerTimer(game) > 90);
        // The enemy is placed on the player at (4, 0), so contact happens while the player is
        // invincible.
        Piece enemy = enemy(game, 4, 0);
        // Stage 0's one enemy starts at (16, 12).
        GameDriver.await("the knock-back", () -> enemy.x == 16 && enemy.y == 12);
        assertTrue(enemy.timer >= 20);
        assertEquals(3, GameCanvas.getLives(game));
    }

    @Test
    public void bonusTileAddsALifeUpToNine() throws Exception {
        GameCanvas game = stepOnto(53);
        assertEquals(4, GameCanvas.getLives(game));
        GameCanvas.setLives(game, (byte) 9);
        GameCanvas.getBoard(game)[1][5] = 57;
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(0, GameCanvas.getBoard(game)[1][5]);
        assertEquals(9, GameCanvas.getLives(game));
    }

    @Test
    public void trapTileCostsALifeAndDropsTheChain() throws Exception {
        GameCanvas game = GameDriver.level();
        Piece carried = GameDriver.item(0, 0, 4, 0);
        // The trap is one cell past the item: the first step picks the item up, and the second
        // lands on the trap with the chain carried.
        GameCanvas.getBoard(game)[1][5] = 58;
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(2, carried.state);
        GameDriver.step(GameDriver.RIGHT);
        assertEquals(2, GameCanvas.getLives(game));
        assertEquals(0, GameCanvas.getPlayerX(game));
        assertTrue(GameCanvas.getBlinkTimer(game) > 20);
        assertNull(GameCanvas.getChainHead(game));
        assertEquals(1, carried.state);
    }
}
