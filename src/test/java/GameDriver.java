import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, once a JVM, and drives its canvas with the
 * Motorola key codes, as the phone's keypad does.
 */
final class GameDriver {

    static final int UP = -1;
    static final int DOWN = -6;
    static final int LEFT = -2;
    static final int RIGHT = -5;
    static final int SELECT = -20;
    static final int SOFT_LEFT = -21;
    static final int SOFT_RIGHT = -22;
    static final int STAR = 42;

    static PlayGreenIsland_L7 midlet;
    static GameCanvas game;

    /** Starts the MIDlet as its host does and returns its canvas. */
    static GameCanvas launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", "emulator/game.jad", "PlayGreenIsland_L7"});
        midlet = (PlayGreenIsland_L7) MIDletBridge.getCurrentMIDlet();
        game = midlet.canvas;
        return game;
    }

    /** Starts the game once in this JVM and returns its canvas once the title shows. */
    static GameCanvas boot() throws Exception {
        if (game == null) {
            launch();
            awaitScreen(0);
        }
        return game;
    }

    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what + " (screen " + GameCanvas.screenState + ")");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void awaitScreen(int screen) {
        await("screen " + screen, () -> GameCanvas.screenState == screen);
    }

    static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
        }
    }

    /** Presses the keys, then waits until a newly built level is played. */
    static void play(int... keys) {
        Object before = GameCanvas.getMainTask(game);
        press(keys);
        awaitLevel(before);
    }

    /** Waits until a level built after the given task is played. */
    static void awaitLevel(Object before) {
        await("a level", () -> GameCanvas.getMainTask(game) != before
            && GameCanvas.getMainTask(game) instanceof GameTickTask && GameCanvas.screenState == 1
            && GameCanvas.getLevelStarted(game) && GameCanvas.getAnimFrame(game) > 5);
    }

    /** From the title, starts the first column's first stage; returns the canvas. */
    static GameCanvas firstLevel() throws Exception {
        boot();
        press(SELECT);
        play(SELECT);
        return game;
    }

    /**
     * A fresh, calm level of the current stage: the first stage on the first call in this JVM,
     * then built again from the pause banner's restart row.
     */
    static GameCanvas level() throws Exception {
        if (game == null) {
            firstLevel();
        } else {
            await("play", () -> GameCanvas.screenState == 1 && GameCanvas.getAnimFrame(game) > 5);
            play(SOFT_LEFT, DOWN, DOWN, DOWN, SELECT);
        }
        calm();
        GameCanvas.setLives(game, (byte) 3);
        await("the grace period", () -> GameCanvas.getBlinkTimer(game) == 0);
        return game;
    }

    /** Takes chance out of the level: no enemies, no pickups or bonus tiles on the board. */
    static void calm() {
        for (int i = 0; i < 4; i++) {
            GameCanvas.getEnemies(game)[i] = null;
        }
        int[][] board = GameCanvas.getBoard(game);
        for (int[] row : board) {
            for (int k = 0; k < row.length; k++) {
                if (row[k] > 50) {
                    row[k] = 0;
                }
            }
        }
    }

    /** Waits until n more game ticks have run in full. */
    static void ticks(int n) {
        for (int i = 0; i <= n; i++) {
            byte step = GameCanvas.getAnimStep(game);
            await("a tick", () -> GameCanvas.getAnimStep(game) != step);
        }
    }

    /** One tap of a direction key: the player moves one cell if the way is open. */
    static void step(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
        await("the step", () -> GameCanvas.getPendingMove(game) == 0);
        ticks(1);
    }

    static Piece item(int index, int kind, int x, int y) {
        Piece piece = GameCanvas.getItems(game)[index];
        piece.kind = (byte) kind;
        piece.x = (byte) x;
        piece.y = (byte) y;
        return piece;
    }

    /** Lets every item count as delivered, and waits for the score panel. */
    static void complete() {
        for (Piece piece : GameCanvas.getItems(game)) {
            piece.state = 3;
            piece.timer = 20;
        }
        // The tick that opens the panel ends by handing mainTask to the count-up.
        await("the score panel", () -> GameCanvas.screenState == 6
            && !(GameCanvas.getMainTask(game) instanceof GameTickTask));
    }

    /**
     * On the score panel: a key jumps to the total when needed, the next moves on. Returns the
     * task that ran before, for awaitLevel.
     */
    static Object next() {
        Object before = GameCanvas.getMainTask(game);
        int stage = GameCanvas.getStage(game);
        press(SELECT);
        if (GameCanvas.getStage(game) == stage) {
            press(SELECT);
        }
        return before;
    }

    /** Paints the current screen off screen; fails on a missing image or text. */
    static void draw() {
        game.paint(Image.createImage(176, 220).getGraphics());
    }

    /** The saved record as the store holds it now. */
    static DataInputStream saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Vshock3", false);
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
    }
}
