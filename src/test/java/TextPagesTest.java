/*
 * Opens each of the three text pages from stage-select rows 1 to 3, which lead to screens 3 to 5.
 * It checks that scrolling stops at 0 and at the last offset, and that leaving a page resets the
 * offset.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextPagesTest {

    @Test
    public void pagesScrollToTheirLastLineAndBack() throws Exception {
        GameCanvas game = GameDriver.boot();
        GameDriver.press(GameDriver.SELECT);
        for (int row = 1; row <= 3; row++) {
            // The cursor stays on the previous row after returning, so one DOWN reaches the next
            // page's row.
            GameDriver.press(GameDriver.DOWN, GameDriver.SELECT);
            assertEquals(row + 2, GameCanvas.screenState);
            // The scroll stops at the line count minus 5; for example, a page of 12 lines stops at
            // 7.
            int last = LookupTables.textLines[row - 1].length - 5;
            GameDriver.press(GameDriver.UP);
            assertEquals(0, GameCanvas.getScrollOffset(game));
            // The three extra presses check that the offset stays at the last value instead of
            // running past it.
            for (int i = 0; i < last + 3; i++) {
                GameDriver.press(GameDriver.DOWN);
                GameDriver.draw();
            }
            assertEquals(last, GameCanvas.getScrollOffset(game));
            GameDriver.press(GameDriver.UP);
            assertEquals(last - 1, GameCanvas.getScrollOffset(game));

            GameDriver.press(GameDriver.SOFT_LEFT);
            assertEquals(2, GameCanvas.screenState);
            assertEquals(0, GameCanvas.getScrollOffset(game));
        }
    }
}
