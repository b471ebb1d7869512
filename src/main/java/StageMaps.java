/**
 * The layouts of stages 30 to 59: one 17 x 17 tile table a stage, read by GameCanvas.lookupTile.
 * Cells sit at odd row and column; the even lines between them hold walls. Codes: 0 empty, 1 wall
 * (a solid block on a cell), 2-6 an item of kind 0-4, 7-11 the hole for kind 0-4, 12-17 an enemy
 * of kind 0-5, 100 the player's start. The 15 stages of each table share one layout.
 */
public final class StageMaps {

    // Six items of four kinds and three enemies, one that shoots; the most a stage pays is 800.
    private static final byte[][] layoutA = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 2, 0, 0, 1, 0, 0, 15, 0, 0, 1, 3, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 10, 1},
        {1, 0, 0, 0, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1},
        {1, 9, 0, 0, 1, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 5, 0, 0, 1},
        {1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1},
        {1, 0, 0, 4, 0, 0, 1, 17, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0, 1},
        {1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 1, 0, 1, 1, 1},
        {1, 7, 0, 0, 0, 3, 0, 0, 1, 12, 0, 0, 0, 0, 0, 8, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    // Seven items of four kinds and four enemies, one that shoots; the most a stage pays is 1100.
    private static final byte[][] layoutB = {
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1},
        {1, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 1},
        {1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1},
        {1, 0, 0, 2, 0, 0, 1, 0, 0, 0, 0, 0, 1, 2, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 1},
        {1, 0, 0, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1},
        {1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 0, 1},
        {1, 0, 0, 3, 0, 0, 0, 0, 1, 0, 0, 0, 0, 4, 0, 0, 1},
        {1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1},
        {1, 0, 0, 0, 0, 0, 1, 100, 0, 0, 0, 0, 1, 0, 0, 0, 1},
        {1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1},
        {1, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 17, 0, 0, 0, 0, 1},
        {1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 1},
        {1, 0, 0, 0, 0, 0, 1, 0, 0, 13, 0, 0, 0, 3, 0, 0, 1},
        {1, 0, 0, 0, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1},
        {1, 8, 0, 0, 0, 2, 0, 0, 0, 0, 0, 14, 0, 0, 0, 9, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}
    };

    public static final byte[][][] mapsA = {
        layoutA, layoutA, layoutA, layoutA, layoutA,
        layoutA, layoutA, layoutA, layoutA, layoutA,
        layoutA, layoutA, layoutA, layoutA, layoutA
    };

    public static final byte[][][] mapsB = {
        layoutB, layoutB, layoutB, layoutB, layoutB,
        layoutB, layoutB, layoutB, layoutB, layoutB,
        layoutB, layoutB, layoutB, layoutB, layoutB
    };
}
