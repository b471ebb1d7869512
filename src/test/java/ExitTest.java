/*
 * Boots to the title, sets a score in memory, and chooses the menu row that exits. It then checks
 * that the score reached the stored record, that the logo screen shows, and that the MIDlet ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitRowSavesShowsTheLogoAndEndsTheMidlet() throws Exception {
        GameCanvas game = GameDriver.boot();
        GameDriver.press(GameDriver.SELECT);
        GameCanvas.getGameData(game).totalScores[0] = 4321;
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN,
            GameDriver.SELECT);
        // The record's first long holds totalScores[0], so the 4321 set in memory must have been
        // written before the exit.
        assertEquals(4321, GameDriver.saved().readLong());
        // Channel 1 leaves through the logo screen.
        assertEquals(19, GameCanvas.screenState);
        GameDriver.draw();
        GameDriver.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != GameDriver.midlet);
    }
}
