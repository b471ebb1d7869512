/*
 * Validates all 60 stage maps. The first test takes each 17x17 map from one of four tables of 15
 * stages and checks several things: the border, where tiles may sit, a single start, the item,
 * hole and enemy counts, and the score bound. It also runs a breadth-first search from the start
 * to prove that every open cell can be reached. The second test loads each stage through the game
 * and checks that the player stands on the map's start tile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

public class StageDataTest {

    /**
     * Stages 0-14, 15-29, 30-44 and 45-59 come from four tables in turn; for example, stage 37 is
     * StageMaps.mapsA[7].
     */
    static byte[][] map(int stage) {
        if (stage < 15) {
            return LookupTables.mapsC[stage];
        }
        if (stage < 30) {
            return LookupTables.mapsD[stage - 15];
        }
        return stage < 45 ? StageMaps.mapsA[stage - 30] : StageMaps.mapsB[stage - 45];
    }

    /** Cells reachable from (row, col) by the moves GameCanvas.canMoveDir allows. */
    static boolean[][] reachable(byte[][] map, int row, int col) {
        boolean[][] seen = new boolean[17][17];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        seen[row][col] = true;
        queue.add(new int[] {row, col});
        int[][] ways = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int[] way : ways) {
                // Cells lie on odd rows and columns, so one move jumps two steps. The target must
                // lie in 1..15 and not be a wall (1), and neither may the even cell between the
                // two.
                int r = cell[0] + 2 * way[0];
                int c = cell[1] + 2 * way[1];
                if (r >= 1 && r <= 15 && c >= 1 && c <= 15 && !seen[r][c] && map[r][c] != 1
                        && map[cell[0] + way[0]][cell[1] + way[1]] != 1) {
                    seen[r][c] = true;
                    queue.add(new int[] {r, c});
                }
            }
        }
        return seen;
    }

    @Test
    public void everyStageCanBeFinishedAndFilesItsResult() {
        assertEquals(60, LookupTables.ratingSteps.length);
        for (int stage = 0; stage < 60; stage++) {
            byte[][] map = map(stage);
            int[] items = new int[5];
            boolean[] holes = new boolean[5];
            int starts = 0;
            int enemies = 0;
            int[] start = null;
            for (int r = 0; r < 17; r++) {
                for (int c = 0; c < 17; c++) {
                    int tile = map[r][c];
                    // Every edge tile must be a wall.
                    if (r == 0 || c == 0 || r == 16 || c == 16) {
                        assertEquals("border of stage " + stage, 1, tile);
                    } else if (tile == 100) {
                        starts++;
                        start = new int[] {r, c};
                    } else if (tile >= 2 && tile <= 6) {
                        items[tile - 2]++;
                    } else if (tile >= 7 && tile <= 11) {
                        holes[tile - 7] = true;
                    } else if (tile >= 12 && tile <= 17) {
                        enemies++;
                    }
                    // Any tile of 2 or more (start, item, hole or enemy) must sit on an odd row
                    // and column, which are the cells the search visits.
                    assertTrue("stage " + stage, tile < 2 || (r % 2 == 1 && c % 2 == 1));
                }
            }
            assertEquals("one start in stage " + stage, 1, starts);
            assertTrue(enemies <= 4);
            boolean[][] open = reachable(map, start[0], start[1]);
            int most = 0;
            int count = 0;
            for (int kind = 0; kind < 5; kind++) {
                // Every kind of item present needs a hole of the matching kind, item tile t
                // pairing with hole tile t + 5.
                assertTrue("a hole for each kind in stage " + stage, items[kind] == 0 || holes[kind]);
                // The most that n items of one kind can add is 50 * n * (n + 1); for example,
                // three items of a kind give 600.
                most += 50 * items[kind] * (items[kind] + 1);
                count += items[kind];
            }
            assertTrue("three items in stage " + stage, count >= 3);
            // Three times the stage's rating step must exceed that maximum; for example, with 600
            // the step must be at least 201.
            assertTrue("stage " + stage, 3 * LookupTables.ratingSteps[stage] > most);
            // Each odd cell must be either a wall or reachable, so no item, hole or enemy is cut
            // off.
            for (int r = 1; r < 16; r += 2) {
                for (int c = 1; c < 16; c += 2) {
                    assertTrue("stage " + stage + " cell " + r + "," + c, map[r][c] == 1 || open[r][c]);
                }
            }
        }
    }

    @Test
    public void everyStageBuilds() throws Exception {
        GameCanvas game = GameDriver.level();
        for (int stage = 0; stage < 60; stage++) {
            GameCanvas.setStage(game, (byte) stage);
            // Selecting row 3 of the pause banner has to build the stage that was just set, as the
            // checks on items and player position below require.
            GameDriver.play(GameDriver.SOFT_LEFT, GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN,
                GameDriver.SELECT);
            assertTrue(GameCanvas.getItems(game).length > 0);
            // Player coordinates are halved and shifted by one to reach the odd map cell; for
            // example, x = 4 gives column 3.
            int row = GameCanvas.getPlayerY(game) / 2 + 1;
            assertEquals(100, map(stage)[row][GameCanvas.getPlayerX(game) / 2 + 1]);
            GameDriver.draw();
        }
    }
}
