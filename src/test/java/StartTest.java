/*
 * Checks the launch sequence. Splash screen 10 shows first with stage counter 0 for about two
 * seconds, then with counter 1 for about one second, and then the title screen 0 follows. From
 * there the '5' key leads to screen 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashesThenTitleThenStageSelect() throws Exception {
        GameCanvas game = GameDriver.launch();

        GameDriver.awaitScreen(10);
        assertEquals(0, GameCanvas.getStage(game));
        GameDriver.draw();
        long first = System.currentTimeMillis();
        GameDriver.await("the second splash", () -> GameCanvas.getStage(game) == 1);
        assertEquals(10, GameCanvas.screenState);
        long second = System.currentTimeMillis();
        // The 1500 ms and 700 ms thresholds leave slack below the nominal 2 s and 1 s, because
        // each wait polls for the change.
        assertTrue("the first splash shows about 2 s", second - first > 1500);
        GameDriver.draw();
        GameDriver.awaitScreen(0);
        assertTrue("the second splash shows about 1 s", System.currentTimeMillis() - second > 700);
        GameDriver.draw();

        GameDriver.press('5');
        assertEquals(2, GameCanvas.screenState);
        GameDriver.draw();
    }
}
