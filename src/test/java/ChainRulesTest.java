import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChainRulesTest {

    /** Walks right from the start over items placed on the next cells; returns them in order. */
    static Piece[] carry(GameCanvas game, int count) {
        Piece[] pieces = new Piece[count];
        for (int i = 0; i < count; i++) {
            pieces[i] = GameDriver.item(i, i, 4 + 4 * i, 0);
            GameDriver.step(GameDriver.RIGHT);
        }
        GameDriver.ticks(4);
        return pieces;
    }

    @Test
    public void chainFollowsTheTrailFacingItsWay() throws Exception {
        GameCanvas game = GameDriver.level();
        Piece[] pieces = carry(game, 2);
        GameDriver.step(GameDriver.RIGHT);
        GameDriver.ticks(4);
        // Three (x, y, direction) entries a carried piece, the newest first.
        byte[] trail = GameCanvas.getTrail(game);
        assertEquals(2 * 9, trail.length);
        assertEquals(12, trail[0]);
        assertEquals(0, trail[1]);
        assertEquals(4, trail[2]);
        // The last piece keeps 2 trail entries behind the player, the one before it 2 more.
        assertEquals(2, pieces[1].timer);
        assertEquals(4, pieces[0].timer);
        for (Piece piece : pieces) {
            assertEquals(trail[piece.timer * 3], piece.x);
            assertEquals(trail[piece.timer * 3 + 1], piece.y);
            assertEquals(4, piece.dir);
        }
        GameDriver.draw();
    }

    @Test
    public void enemyOnAMiddlePieceSplitsTheChain() throws Exception {
        GameCanvas game = GameDriver.level();
        Piece[] pieces = carry(game, 3);
        assertSame(pieces[0], GameCanvas.getChainHead(game));
        GameCanvas.setFrozen(game, (byte) 100);
        Piece enemy = new Piece();
        enemy.x = pieces[1].x;
        enemy.y = pieces[1].y;
        GameCanvas.getEnemies(game)[0] = enemy;
        GameDriver.await("the strike", () -> pieces[1].state == 0);
        assertEquals("dropped", 1, pieces[0].state);
        assertNull(pieces[0].next);
        assertNull(pieces[1].next);
        assertSame(pieces[2], GameCanvas.getChainHead(game));
        assertEquals(2, pieces[2].state);
        assertEquals(3, GameCanvas.getLives(game));
    }

    @Test
    public void kindFiveEnemyShootsAlongItsWay() throws Exception {
        GameCanvas game = GameDriver.level();
        Piece enemy = new Piece();
        enemy.kind = 5;
        GameCanvas.getEnemies(game)[0] = enemy;
        // Held three cells right of the player, facing it; only its shot can reach the player.
        GameDriver.await("the shot", () -> {
            enemy.x = 12;
            enemy.y = 0;
            enemy.dir = 3;
            return GameCanvas.getLives(game) < 3;
        });
        assertEquals(2, GameCanvas.getLives(game));
        assertTrue(enemy.timer > 0);
    }
}
