/*
 * Drives the game through GameDriver to check the purchase prompt shown after a stage is
 * completed. Finishing stage 2 shows dialog type 0 on screen 14; the left soft key moves to screen
 * 15, and a second left press attempts an SMS send whose failure is printed to standard output
 * while lives stay 0. The right soft key there opens an exit menu, and finishing stage 14 shows an
 * offer of dialog type 1 that can be declined. The game state is static, so each assertion depends
 * on the presses before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PurchaseTest {

    @Test
    public void promptAfterStageTwoRefusedSmsExitMenuAndDeclinedOffer() throws Exception {
        GameCanvas game = GameDriver.firstLevel();
        GameCanvas.setStage(game, (byte) 2);
        GameDriver.complete();
        GameDriver.next();
        assertEquals(3, GameCanvas.getStage(game));
        assertEquals(14, GameCanvas.screenState);
        assertEquals(0, GameCanvas.dialogType);
        GameDriver.draw();

        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(15, GameCanvas.screenState);
        GameDriver.draw();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer so the printed error can be checked, and the
        // finally block restores it even if the press throws.
        System.setOut(new PrintStream(printed, true));
        try {
            GameDriver.press(GameDriver.SOFT_LEFT);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("smss error"));
        assertEquals(15, GameCanvas.screenState);
        assertEquals(0, SaveRecord.lives);

        // "No" opens the exit menu: row 0 returns to the screen it came from, row 1 to stage select.
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(18, GameCanvas.screenState);
        GameDriver.draw();
        GameDriver.press(GameDriver.SELECT);
        assertEquals(15, GameCanvas.screenState);
        // DOWN then UP lands back on row 0, so SELECT returns to screen 15 rather than to stage
        // select.
        GameDriver.press(GameDriver.SOFT_RIGHT, GameDriver.DOWN, GameDriver.UP, GameDriver.SELECT);
        assertEquals(15, GameCanvas.screenState);
        GameDriver.press(GameDriver.SOFT_RIGHT, GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(2, GameCanvas.screenState);

        // The offer at stage 15 can be declined.
        GameDriver.play(GameDriver.SELECT);
        // Setting stage 14 means completing it advances to stage 15, where the offer is shown.
        GameCanvas.setStage(game, (byte) 14);
        GameDriver.complete();
        GameDriver.next();
        assertEquals(14, GameCanvas.screenState);
        assertEquals(1, GameCanvas.dialogType);
        GameDriver.draw();
        GameDriver.play(GameDriver.SOFT_RIGHT);
        assertEquals(15, GameCanvas.getStage(game));
        // Declining leaves the sound flag off.
        assertEquals(false, SaveRecord.soundOn);
    }
}
