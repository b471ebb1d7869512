/*
 * Runs once on the game timer to build the save record, load each menu and HUD image whose slot is
 * still empty, then switch to screen state 10 and schedule a splash task. The splash task, held in
 * the canvas's clockTask slot, fires after 2 seconds and then every second: its first run loads
 * the splash image, and its second sets screen state 0 and cancels itself. Stage serves as the
 * splash step counter, so it must be 0 when this task starts for the first run to see 1.
 */
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Loads the save data and the menu images, then runs the splash sequence.
 */
public final class ResourceLoadTask extends TimerTask {

    public final GameCanvas game;

    public ResourceLoadTask(GameCanvas game) {
        this.game = game;
    }

    public final void run() {
        // Initialize gameData
        GameCanvas.setGameData(game, new SaveRecord());

        // Load images
        try {
            // Each image is loaded only if its slot is null, so a second run keeps images already
            // loaded. One IOException skips every image after it in the list, leaving those slots
            // null.
            if (GameCanvas.getBackgroundImage(game) == null) {
                GameCanvas.setBackgroundImage(game, Image.createImage("/select.png"));
            }
            if (GameCanvas.getMenuCursor(game) == null) {
                GameCanvas.setMenuCursor(game, Image.createImage("/c.png"));
            }
            if (GameCanvas.getListCursor(game) == null) {
                GameCanvas.setListCursor(game, Image.createImage("/c2.png"));
            }
            if (GameCanvas.getTitleImage(game) == null) {
                GameCanvas.setTitleImage(game, Image.createImage("/fm.png"));
            }
            if (GameCanvas.getBubbleImage(game) == null) {
                GameCanvas.setBubbleImage(game, Image.createImage("/fire.png"));
            }
            if (GameCanvas.getScoreIcon(game) == null) {
                GameCanvas.setScoreIcon(game, Image.createImage("/1.png"));
            }
            if (GameCanvas.getLockImage(game) == null) {
                GameCanvas.setLockImage(game, Image.createImage("/np.png"));
            }
            if (GameCanvas.getTagImage(game) == null) {
                GameCanvas.setTagImage(game, Image.createImage("/jp.png"));
            }
            if (GameCanvas.getDigitFont(game) == null) {
                GameCanvas.setDigitFont(game, Image.createImage("/shuzi.png"));
            }
            if (GameCanvas.getHeaderImage(game) == null) {
                GameCanvas.setHeaderImage(game, Image.createImage("/board1.png"));
            }
            if (GameCanvas.getFooterImage(game) == null) {
                GameCanvas.setFooterImage(game, Image.createImage("/board2.png"));
            }
            if (GameCanvas.getProgressImage(game) == null) {
                GameCanvas.setProgressImage(game, Image.createImage("/loading.png"));
            }
            if (GameCanvas.getEmptySlotImage(game) == null) {
                GameCanvas.setEmptySlotImage(game, Image.createImage("/www.png"));
            }
            if (GameCanvas.getHintImage(game) == null) {
                GameCanvas.setHintImage(game, Image.createImage("/ww.png"));
            }
            if (GameCanvas.getWordImage(game) == null) {
                GameCanvas.setWordImage(game, Image.createImage("/zzzz.png"));
            }
            if (GameCanvas.getNameBarImage(game) == null) {
                GameCanvas.setNameBarImage(game, Image.createImage("/name.png"));
            }
            if (GameCanvas.getScrollArrowImage(game) == null) {
                GameCanvas.setScrollArrowImage(game, Image.createImage("/ud.png"));
            }
        } catch (IOException e) {
        }
        // screenState 10 is set whether or not an image failed to load.
        GameCanvas.screenState = 10;
        game.repaint();
        // Splash sequence timer
        GameCanvas.setClockTask(game, new TimerTask() {
            public final void run() {
                // Stage rises by one per run: 1 on the first run after the 2000 ms delay, and 2 a
                // second later.
                GameCanvas.setStage(game,
                        (byte) (GameCanvas.getStage(game) + 1));
                if (GameCanvas.getStage(game) == 1) {
                    try {
                        GameCanvas.setSplashImage(game,
                                Image.createImage("/hanfish.png"));
                    } catch (IOException ex) {
                    }
                } else {
                    // Any run where stage is not 1 ends the splash; with stage starting at 0 this
                    // is the second run, about 3 seconds after scheduling.
                    GameCanvas.screenState = 0;
                    GameCanvas.getClockTask(game).cancel();
                }
                game.repaint();
            }
        });
        GameCanvas.getTimer(game).schedule(GameCanvas.getClockTask(game), 2000, 1000);
    }
}
