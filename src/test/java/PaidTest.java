/*
 * Completes stages 2, 9 and 14 and, at each prompt that follows, sets the paid screen by hand. It
 * checks that the paid step count and the sound flag are updated and stored. After the last step,
 * zero lives turn back into three, and a hit still leaves three.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class PaidTest {

    /** Completes the stage before the given one and pays at the prompt that follows. */
    static void payBefore(GameCanvas game, int stage, int dialog) {
        // Completing stage - 1 and leaving the score panel must stop at screen 14 with the
        // expected dialog type, before the chosen stage is played.
        GameCanvas.setStage(game, (byte) (stage - 1));
        GameDriver.complete();
        GameDriver.next();
        assertEquals(14, GameCanvas.screenState);
        assertEquals(dialog, GameCanvas.dialogType);
        // Only a test sets the paid screen: the billing stand-in refuses every purchase.
        GameCanvas.screenState = 16;
        GameDriver.draw();
        GameDriver.play(GameDriver.SELECT);
        assertEquals(stage, GameCanvas.getStage(game));
    }

    /**
     * Skips three longs, nine result bytes and four further bytes. This reaches the byte that
     * holds SaveRecord.lives; the boolean after it holds the sound flag.
     */
    static DataInputStream savedFromLives() throws Exception {
        DataInputStream in = GameDriver.saved();
        in.skipBytes(3 * 8 + 9 + 3 + 1);
        return in;
    }

    @Test
    public void paidStepsAreSavedAndUnlimitedLivesKeepThree() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        payBefore(game, 3, 0);
        assertEquals(1, SaveRecord.lives);
        assertEquals(1, savedFromLives().readByte());
        payBefore(game, 10, 0);
        assertEquals(2, SaveRecord.lives);
        assertEquals(2, savedFromLives().readByte());

        payBefore(game, 15, 1);
        assertTrue(SaveRecord.soundOn);
        DataInputStream in = savedFromLives();
        in.readByte();
        assertTrue(in.readBoolean());

        GameDriver.calm();
        // With lives set to 0, a single tick must bring them back to 3.
        GameCanvas.setLives(game, (byte) 0);
        GameDriver.ticks(1);
        assertEquals(3, GameCanvas.getLives(game));
        GameDriver.await("the grace period", () -> GameCanvas.getBlinkTimer(game) == 0);
        Piece enemy = new Piece();
        GameCanvas.getEnemies(game)[0] = enemy;
        enemy.x = GameCanvas.getPlayerX(game);
        enemy.y = GameCanvas.getPlayerY(game);
        // A rising blink timer shows the hit was taken, yet the lives must stay at 3 afterwards.
        GameDriver.await("the hit", () -> GameCanvas.getBlinkTimer(game) > 0);
        GameDriver.ticks(1);
        assertEquals(3, GameCanvas.getLives(game));
    }
}
