import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageSelectTest {

    @Test
    public void rowsAndColumnsStayInBoundsAndLockedColumnsDoNotStart() throws Exception {
        GameCanvas game = GameDriver.boot();
        GameDriver.press(GameDriver.SELECT);

        // Rows 0 to 4: past the top stays on row 0, so one step down is row 1, the first page.
        GameDriver.press(GameDriver.UP, GameDriver.UP, GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(3, GameCanvas.screenState);
        GameDriver.press(GameDriver.SOFT_LEFT);
        // Past the bottom stays on row 4 (exit), so one step up is row 3, the third page.
        for (int i = 0; i < 8; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.UP, GameDriver.SELECT);
        assertEquals(5, GameCanvas.screenState);
        GameDriver.press(GameDriver.SOFT_LEFT);
        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.UP);
        }

        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        assertEquals(2, GameCanvas.getMenuCol(game));
        GameDriver.draw();
        GameDriver.press(GameDriver.LEFT);
        assertEquals(1, GameCanvas.getMenuCol(game));
        GameDriver.draw();

        // Column 1 lies above the saved level 0: selecting it starts nothing.
        GameDriver.press(GameDriver.SELECT);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(null, GameCanvas.getItems(game));

        for (int i = 0; i < 4; i++) {
            GameDriver.press(GameDriver.LEFT);
        }
        assertEquals(0, GameCanvas.getMenuCol(game));
        GameDriver.draw();
        GameDriver.play(GameDriver.SELECT);
    }
}
