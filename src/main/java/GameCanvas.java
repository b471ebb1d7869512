/*
 * Runs a tile-maze game on a 176 by 220 MIDP canvas. The static screenState picks what paint draws
 * and how keyPressed reacts, so every screen change is a write to it followed by a repaint.
 * startLevel decodes a stage map into board, items, holes, enemies and the player start on the
 * shared Timer, then hands over to a GameTickTask every 20 ms; the first board paint starts a
 * one-second clock. The private game steps are reached from the timer tasks through the static
 * wrappers: picking pieces up into a linked chain, delivering them at holes for score, moving
 * enemies and the thrown ball, and resolving hits. Paint, key events and the timer thread all read
 * and write the same fields.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas
    extends Canvas {
  /**
   * Owning MIDlet. Its Channel and Console app properties steer the splash image, the exit path
   * and the SMS text, and its destroyApp ends the program.
   */
  public PlayGreenIsland_L7 midlet;
  /**
   * One Timer runs the loader, the level builder, the 20 ms game loop, the clock and the exit
   * countdown. java.util.Timer runs its tasks one after another on a single background thread,
   * separate from paint and key events.
   */
  private Timer timer;
  /**
   * Holds whichever task drives the current phase: the loader from scheduleSplash, then the
   * one-shot builder from startLevel, then the repeating GameTickTask. Cancelling it stops that
   * phase.
   */
  private TimerTask mainTask;
  /**
   * Per-second clock from startClockTask. The pause menu's restart and quit rows cancel it, and so
   * does game over in handleHit.
   */
  private TimerTask clockTask;
  private int countStep;
  /**
   * Number of pieces in the chain from chainHead. addPiece raises it, collectPieces and handleHit
   * lower it, and advanceTurn uses it to cap the trail.
   */
  private int pieceCount;
  /**
   * 17 by 17 grid. Even row with even column is a post, even row with odd column a horizontal
   * wall, odd row with even column a vertical wall, and odd row with odd column a cell. Value 1
   * draws the wall, post or block there and blocks movement; 51 and 52 are cell decorations; 53 to
   * 62 are special tiles placed by startLevel.
   */
  private int[][] board;
  /**
   * First piece of the carried chain, linked through Piece.next; null when nothing is carried.
   */
  private Piece chainHead;
  /**
   * Every movable piece of the level, in map order. State 0 rests on the board, 1 was knocked
   * loose from the chain and 3 flies off after delivery. addPiece gives a new chain head state 2.
   */
  private Piece[] items;
  /**
   * Four enemy slots filled in map order by startLevel; unused slots stay null.
   */
  private Piece[] enemies;
  /**
   * The one projectile thrown by kind 5 enemies. x == -1 means none is in flight; state is its
   * heading: 0 up, 1 down, 2 left, 3 right.
   */
  private Piece ball;
  /**
   * Piece sprites as 5 kinds by 4 frames of 10 px. startLevel cuts them from the sheet first
   * loaded into slot [4][3]. A piece in state 1 or 2 shows frame |dir - 1|.
   */
  private Image[][] tileImages;
  private Image floorImage;
  private Image dotImage;
  private Image horizontalImage;
  private Image verticalImage;
  private Image blockImage;
  private Image playerImage;
  private Image menuImage;
  private Image effectImage;
  private Image starImage;
  private Image fangImage;
  private Image bubbleImage;
  private Image backgroundImage;
  private Image menuCursor;
  private Image listCursor;
  private Image splashImage;
  private Image introImage;
  private Image titleImage;
  private Image scoreIcon;
  private Image lockImage;
  private Image tagImage;
  private Image itemImage;
  private Image monsterImage;
  private Image headerImage;
  private Image footerImage;
  private Image bannerImage;
  private Image counterImage;
  private Image bombImage;
  private Image selectorImage;
  private Image arrowImage;
  private Image digitFont;
  private Image progressImage;
  private Image powerImage;
  private Image wordImage;
  private Image emptySlotImage;
  private Image hintImage;
  private Image nameBarImage;
  private Image fireImage;
  private Image item2Image;
  private Image panelImage;
  private Image numberImage;
  private Image scrollArrowImage;
  /**
   * Five (x, y) hole positions in piece coordinates, indexed by the piece kind each hole accepts.
   * The value -5 marks an unused hole; the floor drawing places it at -5 / 4 * 21 + 8 = -13 px,
   * off the image.
   */
  private byte[] holePositions;
  /**
   * Flat list of (x, y, age) triples, newest first. addBubble prepends, ageBubbles ages and trims,
   * and drawGameBoard shows frame age / 2.
   */
  private byte[] bubbles;
  /**
   * Flat list of the player's recent (x, y, lastMove) triples, newest first, capped by advanceTurn
   * at pieceCount * 9 bytes; null when empty.
   */
  private byte[] trail;
  /**
   * Spawn (x, y) of each enemy slot, with pair b matching enemies[b].
   */
  private byte[] enemyStarts;
  /**
   * Stage index, 0 to 59 in play. stage / 10 is the world, which picks the slot on screen 8 and
   * the floor, wall and block art.
   */
  private byte stage;
  /**
   * Main menu cursor row, 0 to 4.
   */
  private byte menuRow;
  /**
   * Main menu column, 0 to 2. It indexes counts, totalScores and ratings in gameData, and in play
   * it also picks the player sprite row and the selector frame.
   */
  private byte menuCol;
  private byte playerX;
  private byte playerY;
  /**
   * First visible line of a text page. During play it doubles as a bitmask of held direction keys:
   * 1 up, 2 down, 4 left, 8 right; keyReleased clears it.
   */
  private byte scrollOffset;
  /**
   * Direction asked for by the last accepted key: 1 up, 2 down, 3 left, 4 right, or 0 for none.
   * paint copies a non-zero value into lastMove.
   */
  private byte pendingMove;
  private byte lastMove;
  /**
   * Player spawn animation counter. Values 0 to 5 draw bubble frames instead of the player and
   * keep keyPressed from acting; 25 selects the alternate walking frame.
   */
  private byte animFrame;
  /**
   * 0 while no pause menu is shown, otherwise its highlighted row, 1 to 5.
   */
  private byte pauseRow;
  /**
   * While non-zero, stepEnemy moves no enemy.
   */
  private byte frozen;
  /**
   * While non-zero, the player takes no hit in handleHit and the chain is not struck; its value
   * also picks the glow frame over the player.
   */
  private byte powerTimer;
  private byte minutes;
  private byte seconds;
  private byte lives;
  /**
   * Grace period after a spawn. While it is non-zero handleHit ignores the player, odd values hide
   * the sprite, and the arrow above bobs by blinkTimer % 3.
   */
  private byte blinkTimer;
  /**
   * Next pixel column of the loading bar; 0 means the whole bar must be drawn first.
   */
  private byte progressX;
  /**
   * Spawn point taken from map tile 100; handleHit returns the player here after a lost life.
   */
  private byte startX;
  private byte startY;
  /**
   * Animation step read by drawGameBoard for decorations and special tiles.
   */
  private byte animStep;
  /**
   * Current screen, read by paint and keyPressed. 0 title art, 1 play, 2 main menu, 3 to 5 text
   * pages, 6 score panel, 7 loading bar, 8 world slots, 9 before loading, 10 splash, 11 in-game
   * help, 12 end art, 13 out of lives, 14 and 16 prompts, 15 SMS prompt, 18 exit menu, 19 logo.
   */
  public static byte screenState;
  /**
   * Score of the current level. startLevel resets it, collectPieces raises it and the clock takes
   * 5 a second from it.
   */
  private long score;
  /**
   * Amount already counted on the score panel; the first key press there jumps it to score.
   */
  private long countedScore;
  /**
   * False until the first board paint of a level, which sets it and starts the clock. Input and
   * the drawing of moving objects wait for it.
   */
  private boolean levelStarted;
  private boolean paused;
  private boolean alternateTick;
  /**
   * Saved progress, read through fields: unlocked level, worlds reached per column in counts,
   * totals, ratings and the music switch. saveState writes it out.
   */
  private SaveRecord gameData;
  private Random random;
  /**
   * Current MIDI player. It is replaced whenever a tune starts and closed when play stops or the
   * canvas is hidden.
   */
  private Player musicPlayer;
  private Image logoImage;
  private TimerTask splashTask;
  /**
   * Counts 500 ms ticks on the logo screen before the MIDlet is destroyed.
   */
  private byte splashTick;
  private SmsSender smsSender;
  private String smsCode;
  /**
   * Selects the prompt on screens 14 and 16: 0 for the stage 3 or stage 10 check, 1 for the stage
   * 15 check.
   */
  public static byte dialogType;
  /**
   * Highlighted row on screen 18: 0 goes back to returnScreen, 1 goes to the main menu.
   */
  private byte exitMenuIndex;
  /**
   * Screen that row 0 of the exit menu returns to, either 14 or 15.
   */
  private byte returnScreen;
  /**
   * Parts of the SMS body joined by buildSmsCode. channel and console are refreshed from app
   * properties on every build.
   */
  public String prefix;
  public String suffix;
  public String channel;
  public String versionTag;
  public String console;
  public String stageTag;

  /**
   * Sets up fixed-size state and picks the splash art from the Channel property. screenState then
   * stays at 9 until ResourceLoadTask runs a second later. A failed splash load is swallowed,
   * which leaves splashImage null.
   */
  public GameCanvas(PlayGreenIsland_L7 midlet) {
    this.logoImage = null;
    this.splashTick = 0;
    this.smsCode = "0000000";
    this.exitMenuIndex = 0;
    this.prefix = "YOUR_APP_ID";
    this.suffix = "-004";
    this.versionTag = "-22";
    this.stageTag = null;
    this.timer = new Timer();
    this.board = new int[17][17];
    this.enemies = new Piece[4];
    this.ball = new Piece();
    this.tileImages = new Image[5][4];
    this.holePositions = new byte[10];
    this.enemyStarts = new byte[8];
    this.lives = 3;
    this.random = new Random();
    this.midlet = midlet;
    // Full-screen mode gives the whole 176 by 220 area that the drawing code addresses.
    this.setFullScreenMode(true);
    try {
      // Only Channel "5" selects splash.png; any other value loads the other image.
      if (midlet.getAppProperty("Channel").trim().equals("5")) {
        this.splashImage = Image.createImage("/splash.png");
      } else {
        this.splashImage = Image.createImage("/hanfish.png");
      }
    } catch (IOException ex) {
    }
    // paint has no case for 9, so until the loader changes the state only the black bottom strip
    // is drawn.
    screenState = 9;
    scheduleSplash();
  }

  private void scheduleSplash() {
    // ResourceLoadTask receives this canvas and runs once, one second from now. It is kept in
    // mainTask so a later phase can cancel it.
    mainTask = new ResourceLoadTask(this);
    timer.schedule(mainTask, 1000L);
  }

  /**
   * Dispatches on screenState. States with no case, such as 9 and 17, draw nothing before the
   * strip below.
   */
  public final void paint(Graphics g) {
    switch (screenState) {
      case 0:
        drawTitle(g);
        break;
      case 1:
        drawGameBoard(g);
        break;
      case 2:
        drawStageSelect(g);
        break;
      case 3:
        drawFirstTextPage(g);
        break;
      case 4:
      case 11:
        drawSecondTextPage(g);
        break;
      case 5:
        drawThirdTextPage(g);
        break;
      case 6:
        drawScorePanel(g);
        break;

      case 7:
        drawProgressBar(g);
        break;
      case 8:
        drawLevelSlots(g);
        break;
      case 10:
        drawSplash(g);
        break;
      case 12:
        drawGameOver(g);
        break;
      case 13:
        drawCoinCount(g);
        break;
      case 14:
        drawPurchasePrompt(g);
        break;
      case 15:
        drawSmsPrompt(g);
        break;
      case 16:
        drawPressKeyPrompt(g);
        break;
      case 18:
        drawExitMenu(g);
        break;
      case 19:
        drawSplashLogo(g);
    }

    // Every screen ends with a black 12 px strip from y 208 to 220, below the 176 by 208 area the
    // screens use.
    g.setColor(0);
    g.fillRect(0, 208, 176, 12);
  }

  /**
   * Reloads the logo on every paint and centres it on white over the full 176 by 220 screen.
   */
  private void drawSplashLogo(Graphics g) {
    try {
      this.logoImage = Image.createImage("/logo_Motogames.png");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    g.setClip(0, 0, 176, 220);
    g.setColor(16777215);
    g.fillRect(0, 0, 176, 220);
    g.drawImage(this.logoImage, (176 - this.logoImage.getWidth()) / 2, (208 -
        this.logoImage.getHeight()) / 2, 20);
  }

  /**
   * Ticks every 500 ms from now. Only ticks taken while screen 19 is showing are counted, and the
   * fourth, at 1500 ms when the first tick runs at once, destroys the MIDlet.
   */
  private void startExitTimer() {
    this.splashTask = new TimerTask() {
      public final void run() {
        if (GameCanvas.screenState == 19) {
          GameCanvas.this.splashTick++;
          if (GameCanvas.this.splashTick == 4) {
            GameCanvas.this.midlet.destroyApp(false);
          }
        }
      }
    };
    this.timer.schedule(this.splashTask, 0L, 500L);
  }

  /**
   * Draws the panel and one clip of numberImage when stage is below 10, two clips otherwise. The
   * left clip's image shifts 6 px per world past the first, so stage 25 draws it at 78 - 6 = 72.
   */
  private void drawCoinCount(Graphics g) {
    g.drawImage(this.panelImage, 47, 50, 20);
    if (this.stage / 10 == 0) {
      g.setClip(83, 79, 6, 9);
      g.drawImage(this.numberImage, 83, 79, 20);
    } else {
      g.setClip(88, 79, 6, 9);
      g.drawImage(this.numberImage, 88, 79, 20);
      g.setClip(78, 79, 6, 9);
      g.drawImage(this.numberImage, 78 - (this.stage / 10 - 1) * 6, 79, 20);
    }
  }

  /**
   * Loads over.png on every paint; if loading fails, nothing is drawn.
   */
  private static void drawGameOver(Graphics g) {
    try {
      g.drawImage(Image.createImage("/over.png"), 0, 0, 20);
    } catch (IOException ex) {
    }
  }

  /**
   * Centres the splash on a white 176 by 208 area. An image of 100 by 50 lands at ((176 - 100) /
   * 2, (208 - 50) / 2) = (38, 79).
   */
  private void drawSplash(Graphics g) {
    g.setColor(16777215);
    g.fillRect(0, 0, 176, 208);
    g.drawImage(this.splashImage, (176 - this.splashImage.getWidth()) / 2, (208 -
        this.splashImage.getHeight()) / 2, 20);
  }

  /**
   * Draws six world slots, three per row, 49 px apart across and 52 px down. Slot 4 is column 1,
   * row 1, at offset (49, 52). A slot above counts[menuCol] shows the empty image; the others show
   * a preview built from frame i of each art strip.
   */
  private void drawLevelSlots(Graphics g) {
    g.drawImage(this.hintImage, 14, 28, 20);
    for (byte i = 0; i < 6; i++) {
      g.setClip(0, 0, 176, 208);
      // counts holds the highest world reached for this column. With counts 2, slots 0 to 2 show
      // previews and 3 to 5 are empty.
      if (i > this.gameData.counts[this.menuCol]) {
        g.drawImage(this.emptySlotImage, 24 + 49 * (i % 3), 52 + 52 * (i / 3), 20);
      } else {
        // translate moves the origin to the slot, so the clips below are slot-relative. The
        // matching translate at the end of the branch restores it before the next slot.
        g.translate(49 * (i % 3), 52 * (i / 3));
        g.setClip(23, 49, 10, 14);
        // Each strip stacks one frame per world: dots 14 px apart, blocks 27 px apart, and the
        // word art 37 px apart across, so slot i shows frame i of each.
        g.drawImage(this.dotImage, 23, 49 - i * 14, 20);
        g.setClip(44, 49, 10, 14);
        g.drawImage(this.dotImage, 44, 49 - i * 14, 20);
        g.setClip(27, 53, 23, 27);
        g.drawImage(this.blockImage, 27, 53 - i * 27, 20);
        g.setClip(23, 70, 10, 14);
        g.drawImage(this.dotImage, 23, 70 - i * 14, 20);
        g.setClip(44, 70, 10, 14);
        g.drawImage(this.dotImage, 44, 70 - i * 14, 20);
        g.setClip(22, 88, 37, 11);
        g.drawImage(this.wordImage, 22 - i * 37, 88, 20);
        g.translate( -49 * (i % 3), -52 * (i / 3));
      }

    }

    g.setClip(0, 0, 176, 208);
    g.setColor(0);
    // The 39 by 38 frame marks the slot of stage / 10. Stage 40 gives slot 4, framed at (19 + 49,
    // 47 + 52) = (68, 99).
    g.drawRect(19 + 49 * (this.stage / 10 % 3), 47 + 52 * (this.stage / 10 / 3), 39, 38);
  }

  private void drawProgressBar(Graphics g) {
    g.translate(40, 50);
    // The first frame draws the whole bar from 3 px slices. Each later repaint adds one 3x4 slice
    // at progressX, so the bar grows one pixel per repaint of screen 7.
    if (this.progressX == 0) {
      g.setClip(0, 0, 4, 8);
      g.drawImage(this.progressImage, 0, 0, 20);

      // Slices at image offset i with a 3 px clip one pixel to the right together cover columns 2
      // to 102.
      for (byte i = 1; i < 100; i++) {
        g.setClip(i + 1, 0, 3, 8);
        g.drawImage(this.progressImage, i, 0, 20);
      }
    } else {
      g.setClip(this.progressX, 2, 3, 4);
      g.drawImage(this.progressImage, this.progressX - 4, 0, 20);
    }
    this.progressX++;
  }

  /**
   * If playerY is 1 on entry, the fire image and a medal frame chosen by menuCol are drawn when
   * playerX is also 1. playerY is then cleared, so later repaints skip this part.
   */
  private void drawScorePanel(Graphics g) {
    if (this.playerY == 1) {
      if (this.playerX == 1) {
        g.drawImage(this.fireImage, 35, 20, 20);
        g.setClip(112, 25, 22, 21);
        g.drawImage(this.scoreIcon, 112 - this.menuCol * 22, 25, 20);
        g.setClip(0, 0, 176, 208);
      }

      this.playerY = 0;
    }
    // A 105 by 101 frame with a 95 by 91 inset; the two filled boxes at y 91 and 127 sit behind
    // the numbers under each label.
    g.setClip(35, 50, 105, 101);
    g.setColor(245, 195, 3);
    g.fillRect(35, 50, 105, 101);
    g.setColor(228, 120, 1);
    g.fillRect(40, 55, 95, 91);
    g.setColor(0);
    g.drawString("当局积分", 45, 72, 20);
    g.drawString("总积分", 45, 107, 20);
    g.setColor(0, 128, 240);
    g.fillRect(47, 91, 42, 11);
    g.fillRect(47, 127, 42, 11);
    // Both values are drawn as seven digits with leading zeros. The second adds countedScore to
    // this column's saved total, so the total grows as the panel counts.
    drawNumber(g, this.score, 85, 93, (byte) 7);
    drawNumber(g, this.countedScore + this.gameData.totalScores[this.menuCol], 85, 129, (byte) 7);

    g.setClip(100, 105, 21, 25);
    // The counter frame is countedScore divided by this stage's ratingSteps entry, 21 px per
    // frame.
    g.drawImage(this.counterImage,
                (int) (58L + 21L * (this.countedScore / LookupTables.ratingSteps[this.stage])),
                105, 20);
  }

  private void drawTitle(Graphics g) {
    g.drawImage(this.titleImage, 0, 0, 20);
  }

  /**
   * Draws the main menu: the cursor at y 97 + 20 per row, the icons for columns 1 and 2 as
   * unlocked by gameData.level, a frame on the chosen column, and then either the locked text or
   * that column's name, total and three ratings.
   */
  private void drawStageSelect(Graphics g) {
    g.drawImage(this.backgroundImage, 0, 0, 20);
    g.drawImage(this.menuCursor, 5, 97 + this.menuRow * 20, 20);
    g.setColor(16768002);
    int i;
    // level 0 draws locks over columns 1 and 2, level 1 unlocks column 1, and level 2 or more
    // unlocks both. No icon is drawn for column 0 here.
    if (this.gameData.level > 1) {
      g.setClip(78, 28, 22, 21);
      g.drawImage(this.scoreIcon, 78, 28, 20);
      g.setClip(122, 38, 22, 21);
      g.drawImage(this.scoreIcon, 100, 38, 20);
    } else if (this.gameData.level > 0) {
      g.drawImage(this.lockImage, 126, 38, 20);
      g.setClip(78, 28, 22, 21);
      g.drawImage(this.scoreIcon, 78, 28, 20);
    } else {
      g.drawImage(this.lockImage, 82, 28, 20);
      g.drawImage(this.lockImage, 126, 38, 20);
    }
    g.setClip(0, 0, 176, 208);

    // Column c frames a 28 px box at x = 44 (c + 1) - 14, so c = 0 gives 30 and c = 2 gives 118.
    // The middle column sits 10 px higher.
    g.drawRect(44 * (this.menuCol + 1) - 14, this.menuCol == 1 ? 25 : 35, 28, 28);
    // A column beyond gameData.level is locked. Its box lists textLines[menuCol + 2] in white, 20
    // px per line, and the tag image goes over its icon further down.
    if (this.menuCol > this.gameData.level) {
      g.setColor(78177);
      g.fillRect(79, 86, 89, 107);
      g.setColor(16777215);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      for (i = 0; i < LookupTables.textLines[this.menuCol + 2].length; i++) {
        g.drawString(LookupTables.textLines[this.menuCol + 2][i], 85, 90 + i * 20, 20);
      }

    } else {
      g.setClip(88, 109, 39, 7);
      // nameBarImage holds the three column names side by side, 39 px each, so column 2 draws it
      // at 88 - 78 = 10.
      g.drawImage(this.nameBarImage, 88 - this.menuCol * 39, 109, 20);
      drawNumber(g, this.gameData.totalScores[this.menuCol], 124, 145, (byte) 7);
      // Each rating entry shows as two digits, with a leading zero below 10.
      drawNumber(g, this.gameData.ratings[this.menuCol][0], 109, 183, (byte) 2);
      drawNumber(g, this.gameData.ratings[this.menuCol][1], 139, 183, (byte) 2);
      drawNumber(g, this.gameData.ratings[this.menuCol][2], 166, 183, (byte) 2);
    }
    if (this.menuCol > this.gameData.level) {
      g.setClip(0, 0, 176, 208);
      g.drawImage(this.tagImage, 44 * (this.menuCol + 1) - 28, this.menuCol == 1 ? 5 : 15, 20);
    }
  }

  /**
   * Shows five lines of textLines[0] from scrollOffset, 17 px apart. One arrow clip at x 101
   * appears while earlier lines are hidden, and another at x 75 while later lines remain.
   */
  private void drawFirstTextPage(Graphics g) {
    g.drawImage(this.headerImage, 0, 0, 20);
    g.drawImage(this.footerImage, 0, 178, 20);

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(0);
    for (byte i = 0; i < 5; i++) {
      g.drawString(LookupTables.textLines[0][i + this.scrollOffset], 26, 40 + i * 17, 20);
    }
    if (this.scrollOffset > 0) {
      g.setClip(101, 145, 12, 7);
      g.drawImage(this.scrollArrowImage, 89, 145, 20);
    }
    if (this.scrollOffset < LookupTables.textLines[0].length - 5) {
      g.setClip(75, 145, 12, 7);
      g.drawImage(this.scrollArrowImage, 75, 145, 20);
    }
  }

  /**
   * Same layout for textLines[1]. Screen 4 from the main menu and screen 11 from the pause menu
   * both use it.
   */
  private void drawSecondTextPage(Graphics g) {
    g.drawImage(this.headerImage, 0, 0, 20);
    g.drawImage(this.footerImage, 0, 178, 20);

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(0);
    for (byte i = 0; i < 5; i++) {
      g.drawString(LookupTables.textLines[1][i + this.scrollOffset], 26, 40 + i * 17, 20);
    }
    if (this.scrollOffset > 0) {
      g.setClip(101, 145, 12, 7);
      g.drawImage(this.scrollArrowImage, 89, 145, 20);
    }
    if (this.scrollOffset < LookupTables.textLines[1].length - 5) {
      g.setClip(75, 145, 12, 7);
      g.drawImage(this.scrollArrowImage, 75, 145, 20);
    }
  }

  /**
   * Same layout for textLines[2], used by screen 5.
   */
  private void drawThirdTextPage(Graphics g) {
    g.drawImage(this.headerImage, 0, 0, 20);
    g.drawImage(this.footerImage, 0, 178, 20);

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(0);
    for (byte i = 0; i < 5; i++) {
      g.drawString(LookupTables.textLines[2][i + this.scrollOffset], 26, 40 + i * 17, 20);
    }
    if (this.scrollOffset > 0) {
      g.setClip(101, 145, 12, 7);
      g.drawImage(this.scrollArrowImage, 89, 145, 20);
    }
    if (this.scrollOffset < LookupTables.textLines[2].length - 5) {
      g.setClip(75, 145, 12, 7);
      g.drawImage(this.scrollArrowImage, 75, 145, 20);
    }
  }

  /**
   * Draws the floor and bottom bar, then the board one row at a time from the top. Each moving
   * object is drawn in the pass of the row it stands in, so walls of lower rows overlap objects
   * above them. On the first paint of a level the top row's pass starts the clock instead of
   * drawing objects.
   */
  private void drawGameBoard(Graphics g) {
    g.drawImage(this.floorImage, 0, 0, 20);
    g.drawImage(this.menuImage, 0, 176, 20);
    // Bottom bar: seven score digits, two-digit seconds, one-digit minutes, stage + 1 as two
    // digits and one digit of lives. drawNumber keeps only the lowest digits, so 12 minutes shows
    // as 2.
    drawNumber(g, this.score, 119, 188, (byte) 7);
    drawNumber(g, this.seconds, 163, 196, (byte) 2);
    drawNumber(g, this.minutes, 148, 196, (byte) 1);
    drawNumber(g, this.stage + 1, 158, 182, (byte) 2);
    drawNumber(g, this.lives, 72, 188, (byte) 1);

    // The selector shows one 13 px frame per menu column.
    g.setClip(45, 186, 13, 11);
    g.drawImage(this.selectorImage, 45 - this.menuCol * 13, 186, 20);
    g.setClip(0, 0, 176, 208);

    for (byte i = 0; i < 17; i++) {
      g.setClip(0, 0, 176, 208);
      int k;
      // Even rows hold posts on even columns and horizontal walls on odd ones, at 21 px per cell
      // pair. k = 2, i = 4 puts a post at (21, 38).
      if (i % 2 == 0) {
        for (k = 0; k < 17; k++) {
          if (this.board[i][k] == 1) {
            if (k % 2 == 0) {
              g.drawImage(this.dotImage, k / 2 * 21, i / 2 * 21 - 4, 20);
            } else {
              g.drawImage(this.horizontalImage, k / 2 * 21 + 8, i / 2 * 21 - 4, 20);
            }
          }
        }

      } else {
        // Odd rows hold vertical walls on even columns and blocks on odd columns. A wall at k = 0,
        // i = 3 lands at (0, 8 + 21 - 4) = (0, 25).
        for (k = 0; k < 17; k++) {
          if (this.board[i][k] == 1) {
            if (k % 2 == 0) {
              g.drawImage(this.verticalImage, k / 2 * 21, 8 + i / 2 * 21 - 4, 20);
            } else {
              g.drawImage(this.blockImage, k / 2 * 21 + 4, 4 + i / 2 * 21 - 4, 20);
            }
          }
        }
      }

      for (k = 0; k < 17; k++) {
        // Decorations 51 and 52 come from one strip: 51 shows its second 13 px row and 52 its
        // first. While animStep is 0 to 3 the strip steps one frame per step; after that frame 0
        // stays.
        if (this.board[i][k] == 51) {
          g.setClip(k / 2 * 21 + 8, i / 2 * 21 + 8, 13, 13);
          if (this.animStep > 3) {
            g.drawImage(this.itemImage, k / 2 * 21 + 8, i / 2 * 21 - 5, 20);
          } else {
            g.drawImage(this.itemImage, k / 2 * 21 + 8 - this.animStep * 13, i / 2 * 21 - 5, 20);
          }
        } else if (this.board[i][k] == 52) {
          g.setClip(k / 2 * 21 + 8, i / 2 * 21 + 8, 13, 13);
          if (this.animStep > 3) {
            g.drawImage(this.itemImage, k / 2 * 21 + 8, i / 2 * 21 + 8, 20);
          } else {
            g.drawImage(this.itemImage, k / 2 * 21 + 8 - this.animStep * 13, i / 2 * 21 + 8, 20);
          }
        }
        // Special tiles 53 to 57 and 58 to 62 show effectImage frame (code - 53) * 26 or (code -
        // 58) * 26, so code 55 uses x offset 52. While animStep is 11 to 17 they switch to one of
        // two item2Image frames instead.
        if (this.levelStarted) {
          if (this.board[i][k] > 52 && this.board[i][k] < 58) {
            if (this.animStep <= 10 || this.animStep >= 18) {
              g.setClip(k / 2 * 21 + 8, i / 2 * 21 + 8, 13, 13);
              g.drawImage(this.effectImage, k / 2 * 21 + 8 - (this.board[i][k] - 53) * 26,
                          i / 2 * 21 + 8, 20);
            } else {
              g.setClip(k / 2 * 21 + 8, i / 2 * 21 + 8, 13, 13);
              g.drawImage(this.item2Image, k / 2 * 21 + 8, i / 2 * 21 + 8, 20);
            }
          }
          if (this.board[i][k] > 57) {
            if (this.animStep <= 10 || this.animStep >= 18) {
              g.setClip(k / 2 * 21 + 8, i / 2 * 21 + 8, 13, 13);
              g.drawImage(this.effectImage, k / 2 * 21 + 8 - (this.board[i][k] - 58) * 26,
                          i / 2 * 21 + 8, 20);
            } else {
              g.setClip(k / 2 * 21 + 8, i / 2 * 21 + 8, 13, 13);
              g.drawImage(this.item2Image, k / 2 * 21 - 5, i / 2 * 21 + 8, 20);
            }
          }
        }
        g.setClip(0, 0, 176, 208);
      }

      // Pieces are drawn in the pass of row y / 2 + 1, the board row of their cell; a piece at y =
      // 4 appears with row 3.
      if (this.levelStarted) {
        if (this.items != null) {
          for (k = 0; k < this.items.length; k++) {
            if (this.items[k].y / 2 + 1 == i) {
              int px = toPixels(this.items[k].x);
              int py = toPixels(this.items[k].y);
              // State 0 rests and shows frame kind * 26, moved one 13 px frame while its timer is
              // 25. States 1 and 2 show the tile frame |dir - 1| of their kind. State 3 rises 10
              // px per timer step with two stars and is no longer drawn from timer 20 on.
              switch (this.items[k].state) {
                case 0:
                  g.setClip(8 + px, 8 + py, 13, 13);
                  g.drawImage(this.effectImage,
                              8 + px - this.items[k].kind * 26 -
                              (this.items[k].timer == 25 ? 13 : 0), 8 + py, 20);
                  break;
                case 1:
                case 2:
                  g.setClip(10 + px, 10 + py, 10, 10);
                  g.drawImage(this.tileImages[this.items[k].kind][Math.abs(this.items[k].dir - 1)],
                              10 +
                              px, 10 + py, 20);
                  break;
                case 3:

                  if (this.items[k].timer < 20) {
                    g.setClip(10 + px, 10 + py - this.items[k].timer * 10, 10, 10);
                    g.drawImage(this.tileImages[this.items[k].kind][1], 10 + px,
                                10 + py - this.items[k].timer * 10, 20);

                    // Star x jitter is (7x + 3y) % 13 and (3x + 7y) % 13, fixed per position: x =
                    // 4, y = 8 gives 52 % 13 = 0 and 68 % 13 = 3. The star clips are 10, 20 and
                    // then 40 px tall as the timer passes 0 and 1.
                    g
                        .setClip(px + (this.items[k].x * 7 + this.items[k].y * 3) % 13,
                                 30 + py - this.items[k].timer * 17, 10,
                                 this.items[k].timer == 0 ? 10 :
                                 this.items[k].timer == 1 ? 20 : 40);

                    g.drawImage(this.starImage,
                                px + (this.items[k].x * 7 + this.items[k].y * 3) % 13,
                                30 + py - this.items[k].timer * 17, 20);

                    g
                        .setClip(px + (this.items[k].x * 3 + this.items[k].y * 7) % 13,
                                 30 + py - this.items[k].timer * 17, 10,
                                 this.items[k].timer == 0 ? 10 :
                                 this.items[k].timer == 1 ? 20 : 40);

                    g.drawImage(this.starImage,
                                px + (this.items[k].x * 3 + this.items[k].y * 7) % 13,
                                30 + py - this.items[k].timer * 17, 20);
                  }
              }

            }
          }

        }

        for (byte n = 0; n < 4; n++) {
          // An enemy is drawn in row (y + 3) / 2, which puts half steps with the lower row. y = 4
          // gives row 3, the same as a piece, but y = 5 gives 4 where a piece would give 3.
          if (this.enemies[n] != null && (this.enemies[n].y + 3) / 2 == i) {
            // Enemies blink while their timer is 20 or more.
            if (this.enemies[n].timer >= 20 &&
                this.enemies[n].timer % 2 != 0) {
              continue;
            }
            int px = toPixels(this.enemies[n].x);
            int py = toPixels(this.enemies[n].y);
            g.setClip(2 + px, 5 + py, 27, 20);
            // monsterImage has one 20 px row per kind and one 54 px column per direction, with dir
            // d from 1 to 4 using (d - 1) * 54. An idle enemy (dir 0) uses the 54 px column and
            // toggles 27 px: kinds 0 and 3 on even timers, kind 1 every 12th tick, kinds 2 and 4
            // every 15th, and kind 5 while its timer is above 0.
            switch (this.enemies[n].kind) {
              case 0:
              case 3:

                g.drawImage(this.monsterImage, 2 + px - ( (this.enemies[n].dir == 0) ?
                    54 :
                    (this.enemies[n].dir - 1) * 54) -
                            ( (this.enemies[n].dir == 0 &&
                               this.enemies[n].timer % 2 == 0) ? 27 : 0), 5 + py - 20 *
                            this.enemies[n].kind, 20);
                break;
              case 1:
                g.drawImage(this.monsterImage, 2 + px - ( (this.enemies[n].dir == 0) ?
                    54 :
                    (this.enemies[n].dir - 1) * 54) -
                            ( (this.enemies[n].dir == 0 &&
                               this.enemies[n].timer % 12 == 0) ? 27 : 0), 5 + py - 20 *
                            this.enemies[n].kind, 20);
                break;
              case 2:
              case 4:

                g.drawImage(this.monsterImage, 2 + px - ( (this.enemies[n].dir == 0) ?
                    54 :
                    (this.enemies[n].dir - 1) * 54) -
                            ( (this.enemies[n].dir == 0 &&
                               this.enemies[n].timer % 15 == 0) ? 27 : 0), 5 + py - 20 *
                            this.enemies[n].kind, 20);
                break;
              case 5:
                g.drawImage(this.monsterImage, 2 + px - ( (this.enemies[n].dir == 0) ?
                    54 :
                    (this.enemies[n].dir - 1) * 54) -
                            ( (this.enemies[n].dir == 0 &&
                               this.enemies[n].timer > 0) ? 27 : 0), 5 + py - 20 *
                            this.enemies[n].kind, 20);
                break;
            }
          }
        }

        // The ball is drawn unclipped, 10 px into its cell, in the pass for its row, as long as x
        // is not -1.
        if (this.ball.x != -1 && i == this.ball.y / 2 + 1) {
          int px = toPixels(this.ball.x);
          int py = toPixels(this.ball.y);
          g.setClip(0, 0, 176, 208);
          g.drawImage(this.bombImage, 10 + px, 10 + py, 20);
        }
        if (i == this.playerY / 2 + 1) {
          int px = toPixels(this.playerX);
          int py = toPixels(this.playerY);
          g.setClip(6 + px, 2 + py, 17, 21);
          // lastMove keeps the last non-zero pendingMove, so the sprite still faces that way after
          // input stops.
          if (this.pendingMove != 0) {
            this.lastMove = this.pendingMove;
          }

          // Above frame 5 the player sprite is drawn, using a playerImage row 21 px per menuCol.
          // lastMove 1 uses a fixed frame at 102 px. Other directions step 34 px per direction
          // from 2, plus 17 px while animFrame is 25, so lastMove 4 gives 68 px.
          if (this.animFrame > 5) {
            int frameX;
            int frameShift;
            // Even blinkTimer values draw the player and odd values skip it, so the sprite
            // flickers while the grace period runs down.
            if (this.blinkTimer % 2 == 0) {
              if (this.lastMove == 1) {
                frameX = 6 + px;
                frameShift = 102;
              } else {
                frameX = 6 + px - 34 * (this.lastMove - 2);
                frameShift = this.animFrame == 25 ? 17 : 0;
              }
              g.drawImage(this.playerImage, frameX - frameShift, 2 + py - this.menuCol * 21, 20);

            }

            if (this.blinkTimer != 0) {
              g.setClip(0, 0, 176, 208);
              g.drawImage(this.arrowImage, 10 + px, py - 10 + this.blinkTimer % 3, 20);

            }

            if (this.powerTimer != 0) {
              g.setClip(px + 7, py - 10, 15, 14);
              g.drawImage(this.powerImage, px + 7 - this.powerTimer % 3 * 15, py - 10, 20);

            }

          } else {
            // Frames 0 to 5 draw the spawn bubble. The strip is shifted by (animFrame / 2 - 1) *
            // 29 - 28, so frame 4 places it at px + 1 and frame 0 at px - 57.
            g.setClip(px, py, 29, 29);
            g.drawImage(this.bubbleImage, px - 28 + (this.animFrame / 2 - 1) * 29, py, 20);
          }

        }

      } else {
        // The first paint of a level reaches here on row 0. It marks the level started and starts
        // the clock, so the clock counts from the first frame on screen.
        this.levelStarted = true;
        startClockTask();
      }
    }

    // Bubbles are placed like toPixels but with a jitter of 0 to 5 px on quarter steps that
    // depends on the position. x = 5 gives 21 + (15 + 7y) % 6.
    if (this.bubbles != null) {
      for (int n = 0; n < this.bubbles.length / 3; n++) {
        int bx = this.bubbles[n * 3] / 4 * 21;
        int by = this.bubbles[n * 3 + 1] / 4 * 21;
        switch (this.bubbles[n * 3] % 4) {
          case 3:
            bx += 5;
          case 2:

            bx += 6;
          case 1:

            bx += (this.bubbles[n * 3] * 3 + this.bubbles[n * 3 + 1] * 7) % 6;
        }

        switch (this.bubbles[n * 3 + 1] % 4) {
          case 3:
            by += 5;
          case 2:

            by += 6;
          case 1:

            by += (this.bubbles[n * 3] * 7 + this.bubbles[n * 3 + 1] * 3) % 6;
        }

        g.setClip(bx, by, 29, 29);
        // Frame age / 2 is drawn, so ages 0 to 5 show frames 0 to 2 before ageBubbles removes the
        // bubble.
        g.drawImage(this.bubbleImage, bx - this.bubbles[n * 3 + 2] / 2 * 29, by, 20);
      }
    }

    // The pause banner covers the board, with the cursor at 61 + 20 per row: y 81 for row 1.
    if (this.pauseRow > 0) {
      g.setClip(0, 0, 176, 208);
      g.drawImage(this.bannerImage, 0, 77, 20);
      g.drawImage(this.listCursor, 5, 61 + this.pauseRow * 20, 20);

    }

    // Clears the 40 px below y 208.
    g.setClip(0, 208, 176, 40);
    g.setColor(0);
    g.fillRect(0, 208, 176, 40);
  }

  /**
   * Draws the lowest n digits of v from right to left, 5 px apart, each a 4 by 7 clip of digitFont
   * shifted 4 px per digit value, so leading zeros show. v = 305, n = 2 at x = 100 draws 5 at x 96
   * and then 0 at x 91. The recursion ends after the digit drawn with n == 1.
   */
  private void drawNumber(Graphics g, long v, int x, int y, byte n) {
    g.setClip(x - 4, y, 4, 7);
    g.drawImage(this.digitFont, x - 4 - (int) (v % 10L * 4L), y, 20);

    v /= 10L;
    if (n != 1) {
      drawNumber(g, v, x - 5, y, (byte) (n - 1));
    }
  }

  /**
   * Routes each key by screenState. Directions come in pairs with keypad digit codes: -1 or 50 up,
   * -6 or 56 down, -2 or 52 left, -5 or 54 right. -20, -21 and -22 are the action keys.
   */
  public final void keyPressed(int key) {
    switch (screenState) {
      // Any key leaves the title art for the main menu.
      case 0:
        screenState = 2;
        repaint();
        break;
      case 1:
        // Play input waits for the first board paint and for the spawn animation to finish.
        if (this.levelStarted && this.animFrame > 5) {
          switch (this.pauseRow) {
            case 0:
              switch (key) {
                // -22 pauses or resumes without the menu. Pausing closes the player; resuming
                // recreates the looped tune when gameData.musicOn is set, and otherwise closes any
                // player. The returns skip the closing break.
                case -22:
                  if (!this.paused) {
                    this.paused = true;
                    this.scrollOffset = 0;
                    if (this.musicPlayer != null) {
                      this.musicPlayer.close();

                      return;
                    }
                  } else if (this.paused) {
                    this.paused = false;
                    if (this.gameData.musicOn) {
                      try {
                        if (this.musicPlayer != null) {
                          this.musicPlayer = null;
                        }
                        if (this.musicPlayer == null) {
                          this.musicPlayer = Manager
                              .createPlayer(getClass().getResourceAsStream("/gameing.mid"),
                                            "audio/midi");

                          this.musicPlayer.setLoopCount(30);
                        }
                        this.musicPlayer.start();

                        return;
                      } catch (MediaException ex) {
                        ex.printStackTrace();

                        return;
                      } catch (IOException ex) {
                        ex.printStackTrace();
                      }
                    } else if (this.musicPlayer != null) {
                      this.musicPlayer.close();

                      return;
                    }
                  }
                  break;
                // -21 pauses and opens the menu at row 1. Clearing scrollOffset drops the held-key
                // mask.
                case -21:
                  this.paused = true;
                  this.pauseRow = 1;
                  this.scrollOffset = 0;
                  return;
                case -6:
                case 56:

                  // Each direction key adds its bit to the held mask. The move is queued only when
                  // the player is on a cell line across that axis: an up or down move needs
                  // playerX % 4 == 0, so at x = 6 the key only sets its bit.
                  this.scrollOffset = (byte) (this.scrollOffset | 0x2);
                  if (this.playerX % 4 == 0) {
                    this.pendingMove = 2;
                    return;
                  }
                  break;
                case -5:
                case 54:

                  this.scrollOffset = (byte) (this.scrollOffset | 0x8);
                  if (this.playerY % 4 == 0) {
                    this.pendingMove = 4;
                    return;
                  }
                  break;
                case -2:
                case 52:

                  this.scrollOffset = (byte) (this.scrollOffset | 0x4);
                  if (this.playerY % 4 == 0) {
                    this.pendingMove = 3;
                    return;
                  }
                  break;
                case -1:
                case 50:

                  this.scrollOffset = (byte) (this.scrollOffset | 0x1);
                  if (this.playerX % 4 == 0) {
                    this.pendingMove = 1;

                    return;
                  }
                  break;
              }
              break;
            // With the pause menu open, -20 or -22 runs the highlighted row: 1 resume, 2 music
            // switch, 3 help, 4 restart, 5 quit to the main menu. -21 closes the menu, and the up
            // and down keys move between rows 1 and 5.
            default:
              switch (key) {
                case -22:
                case -20:
                  switch (this.pauseRow) {
                    case 1:
                      this.paused = false;
                      this.pauseRow = 0;

                      return;
                    case 2:
                      // Row 2 flips the music switch, gameData.musicOn, and stops or
                      // restarts the looped in-game tune.
                      if (this.gameData.musicOn) {
                        this.gameData.musicOn = false;

                        this.musicPlayer.close();
                        return;
                      }
                      this.gameData.musicOn = true;
                      try {
                        if (this.musicPlayer != null) {
                          this.musicPlayer = null;
                        }
                        if (this.musicPlayer == null) {
                          this.musicPlayer = Manager.createPlayer(getClass()
                              .getResourceAsStream("/gameing.mid"), "audio/midi");

                          this.musicPlayer.setLoopCount(30);
                        }
                        this.musicPlayer.start();

                        return;
                      } catch (IOException ex) {
                        return;
                      } catch (MediaException ex) {
                        return;
                      }
                    // Row 3 opens the in-game help on screen 11 from its first line and drops the
                    // bubbles.
                    case 3:
                      this.bubbles = null;
                      screenState = 11;
                      this.scrollOffset = 0;
                      return;
                    // Restart cancels the running loop and the clock before startLevel schedules a
                    // new build, so the old ones stop first.
                    case 4:
                      if (this.mainTask != null) {
                        this.mainTask.cancel();
                      }

                      if (this.clockTask != null) {
                        this.clockTask.cancel();
                      }

                      startLevel();
                      return;
                    case 5:
                      if (this.gameData.musicOn) {
                        this.musicPlayer.close();
                      }
                      if (this.mainTask != null) {
                        this.mainTask.cancel();
                      }
                      if (this.clockTask != null) {
                        this.clockTask.cancel();
                      }
                      this.bubbles = null;
                      screenState = 2;
                      // Quitting rounds stage down to the first stage of its world, so 27 becomes
                      // 20.
                      this.stage = (byte) (this.stage / 10 * 10);
                      repaint();
                      return;
                  }
                  return;
                case -21:
                  this.paused = false;
                  this.pauseRow = 0;
                  return;
                case -6:
                case 56:
                  if (this.pauseRow < 5) {
                    this.pauseRow = (byte) (this.pauseRow + 1);
                    return;
                  }
                  break;
                case -1:
                case 50:
                  if (this.pauseRow > 1) {
                    this.pauseRow = (byte) (this.pauseRow - 1);

                    return;
                  }
                  break;
              }
              return;
          }
        }
        break;
      // Main menu: the direction keys move over rows 0 to 4 and columns 0 to 2, and -20 or -22
      // acts on the row.
      case 2:
        switch (key) {
          case -22:
          case -20:
            switch (this.menuRow) {
              case 0:
                // Row 0 starts the chosen column only if gameData.level has unlocked it. When no
                // world has been reached yet, play begins at stage 0; otherwise the world slot
                // screen opens.
                if (this.menuCol <= this.gameData.level) {
                  if (this.gameData.counts[this.menuCol] == 0) {
                    this.stage = 0;
                    startLevel();
                  } else {
                    // startLevel replaces dotImage and blockImage with one-world crops, so the
                    // full strips are reloaded here for the slot previews, which need every frame.
                    screenState = 8;
                    try {
                      if (this.dotImage != null) {
                        this.dotImage = null;
                      }
                      if (this.dotImage == null) {
                        this.dotImage = Image.createImage("/dian.png");
                      }
                      if (this.blockImage != null) {
                        this.blockImage = null;
                      }
                      if (this.blockImage == null) {
                        this.blockImage = Image.createImage("/kuai.png");
                      }
                    } catch (IOException ex) {}
                    repaint();
                  }
                }
                break;
              case 1:
                // Rows 1 to 3 open text pages 3 to 5.
                screenState = (byte) (this.menuRow + 2);
                repaint();
                break;
              case 2:
                screenState = (byte) (this.menuRow + 2);
                repaint();
                break;
              case 3:
                screenState = (byte) (this.menuRow + 2);
                repaint();
                break;
              case 4:
                // Row 4 saves, stops the music and exits. With Channel "1", screen 19 shows the
                // logo first and startExitTimer ends the MIDlet.
                this.gameData.saveState();
                if (this.musicPlayer != null) {
                  this.musicPlayer.close();
                }

                if (this.midlet.getAppProperty("Channel").trim().equals("1")) {
                  screenState = 19;
                  startExitTimer();
                } else {
                  this.midlet.destroyApp(false);
                }

                repaint();
            }
            break;
          case -6:
          case 56:

            if (this.menuRow < 4) {
              this.menuRow = (byte) (this.menuRow + 1);
              repaint();
            }
            break;
          case -5:
          case 54:

            if (this.menuCol < 2) {
              this.menuCol = (byte) (this.menuCol + 1);
              repaint();
            }
            break;
          case -2:
          case 52:

            if (this.menuCol > 0) {
              this.menuCol = (byte) (this.menuCol - 1);
              repaint();
            }
            break;
          case -1:
          case 50:

            if (this.menuRow > 0) {
              this.menuRow = (byte) (this.menuRow - 1);
              repaint();
            }
            break;
        }
        break;
      // Text pages 3 to 5 scroll through textLines[screenState - 3] with five lines in view; -21
      // returns to the main menu and resets the offset.
      case 3:
      case 4:
      case 5:
        switch (key) {
          case -21:
            this.scrollOffset = 0;
            screenState = 2;
            repaint();
            break;
          case -6:
          case 56:
            // The last offset shows the final five lines, so a page of 8 lines stops at offset 3.
            if (this.scrollOffset < LookupTables.textLines[screenState - 3].length - 5) {

              this.scrollOffset = (byte) (this.scrollOffset + 1);
              repaint();
            }
            break;
          case -1:
          case 50:
            if (this.scrollOffset > 0) {
              this.scrollOffset = (byte) (this.scrollOffset - 1);
              repaint();
            }
            break;
        }
        break;
      case 6:
        // The first key press on the score panel jumps countedScore to score. Only a press after
        // they match moves on to the next stage.
        if (this.score == this.countedScore) {
          this.stage = (byte) (this.stage + 1);

          // counts[menuCol] records how many worlds of ten stages are reached; reaching stage 20
          // raises it to 2, and replaying an earlier world leaves it as it is.
          if (this.stage / 10 > this.gameData.counts[this.menuCol]) {
            this.gameData.counts[this.menuCol] = (byte) (this.stage / 10);
          }

          // Stage 3 while SaveRecord.lives is 0, and stage 10 while it is 1, stop on the
          // dialogType 0 prompt. Screen 16 raises SaveRecord.lives, which lets the same check pass
          // on later visits.
          if ( ( (this.stage == 3) && (SaveRecord.lives == 0)) ||
              ( (this.stage == 10) && (SaveRecord.lives == 1))) {
            screenState = 14;
            dialogType = 0;
            repaint();
            return;
          }
          // Stage 15 shows the dialogType 1 prompt every time it is reached.
          if (this.stage == 15) {
            screenState = 14;
            dialogType = 1;
            repaint();
            return;
          }
          // Reaching stage 60 ends the run on screen 12 with the win tune instead of building
          // another stage.
          if (this.stage == 60) {
            screenState = 12;
            if (this.gameData.musicOn) {
              try {
                this.musicPlayer.close();

                this.musicPlayer = Manager.createPlayer(getClass()
                    .getResourceAsStream("/win.mid"), "audio/midi");
                this.musicPlayer.start();
              } catch (IOException ex) {} catch (MediaException ex) {}
            }

            repaint();
            return;
          }
          // Moving on cancels the running game loop before startLevel builds the next stage.
          this.mainTask.cancel();
          startLevel();
        } else {
          this.countedScore = this.score;
        }

        break;
      // World slot screen, where the cursor is world stage / 10 on a 3 by 2 grid. A move is taken
      // only to a world not above counts[menuCol], and every key snaps stage to its world's first
      // stage. -20 or -22 starts that world.
      case 8:
        switch (key) {
          case -22:
          case -20:
            this.stage = (byte) (this.stage / 10 * 10);
            startLevel();
            break;
          case -6:
          case 56:
            // Below 30, a down move adds 30 when that world is reached; from 30 to 49 it subtracts
            // 20; world 5 stays where it is.
            if (this.stage < 50) {
              if (this.stage < 30) {
                if ( (this.stage + 30) / 10 <= this.gameData.counts[this.menuCol]) {
                  this.stage = (byte) (this.stage + 30);
                }
              } else {
                this.stage = (byte) (this.stage - 20);
              }
            }
            this.stage = (byte) (this.stage / 10 * 10);
            break;
          case -5:
          case 54:
            // Right adds one world when it is below 50 and already reached.
            if ( (this.stage < 50) &&
                ( (this.stage + 10) / 10 <= this.gameData.counts[this.menuCol])) {
              this.stage = (byte) (this.stage + 10);
            }
            this.stage = (byte) (this.stage / 10 * 10);
            break;
          case -2:
          case 52:
            // Left takes one world off when stage is 10 or more.
            if (this.stage >= 10) {
              this.stage = (byte) (this.stage - 10);
            }
            this.stage = (byte) (this.stage / 10 * 10);
            break;
          case -1:
          case 50:
            // From worlds 1 and 2 an up move adds 20 when that world is reached; from 30 up it
            // subtracts 30; world 0 stays where it is.
            if (this.stage >= 10) {
              if (this.stage < 30) {
                if ( (this.stage + 20) / 10 <= this.gameData.counts[this.menuCol]) {
                  this.stage = (byte) (this.stage + 20);
                }
              } else {
                this.stage = (byte) (this.stage - 30);
              }
            }
            this.stage = (byte) (this.stage / 10 * 10);
            break;
        }

        repaint();
        break;
      // In-game help uses the same scroll rules on textLines[1]. -21 returns to the board and
      // clears scrollOffset, which in play is the held-key mask.
      case 11:
        switch (key) {
          case -21:
            this.scrollOffset = 0;
            screenState = 1;
            break;
          case -6:
          case 56:

            if (this.scrollOffset < LookupTables.textLines[1].length - 5) {
              this.scrollOffset = (byte) (this.scrollOffset + 1);
              repaint();
            }
            break;
          case -1:
          case 50:
            if (this.scrollOffset > 0) {
              this.scrollOffset = (byte) (this.scrollOffset - 1);
              repaint();
            }
            break;
        }
        break;
      // Any key leaves the end art for the main menu.
      case 12:
        screenState = 2;
        repaint();
        break;
      // After running out of lives only key 42, the '*' character code, continues. Lives go back
      // to 3 and the world restarts from its first stage.
      case 13:
        if (key == 42) {
          this.lives = 3;

          this.stage = (byte) (this.stage / 10 * 10);
          startLevel();
        }
        break;
      // Prompt screen. For dialogType 0, -22 opens the exit menu with 14 as the screen to come
      // back to, and -21 moves to the SMS prompt. For dialogType 1, -22 starts the next stage and
      // -21 moves to the SMS prompt.
      case 14:
        if (dialogType == 0) {
          switch (key) {
            case -22:
              screenState = 18;
              this.returnScreen = 14;
              break;
            case -21:
              screenState = 15;
              break;
          }

        } else if (dialogType == 1) {
          switch (key) {
            case -22:
              startLevel();
              repaint();
              break;
            case -21:
              screenState = 15;
              break;
          }
        }

        repaint();
        break;
      // SMS prompt: -22 opens the exit menu, which comes back here. -21 sends the body from
      // buildSmsCode through SmsSender. After a send that does not throw, the sender is dropped so
      // the next press builds a fresh body; a throwing send only prints a line.
      case 15:
        switch (key) {
          case -22:
            screenState = 18;
            this.returnScreen = 15;
            break;
          case -21:
            if (this.smsSender == null) {
              this.smsSender = new SmsSender(this.smsCode, buildSmsCode());
            }
            try {
              this.smsSender.send();

              if (this.smsSender != null) {
                this.smsSender = null;
              }
            } catch (Exception ex) {
              System.out.println("smss error");
            }
        }

        repaint();
        break;
      // Any key on screen 16 applies the flag for the current dialogType, saves and starts the
      // next stage. Type 0 raises SaveRecord.lives by one; type 1 sets SaveRecord.soundOn.
      case 16:
        if (dialogType == 0) {
          SaveRecord.lives++;
          this.gameData.saveState();
          startLevel();
        } else if (dialogType == 1) {
          SaveRecord.soundOn = true;
          this.gameData.saveState();
          startLevel();
        }

        repaint();
        break;
      // Exit menu: -1 selects row 0 and -6 row 1. -20 or -22 goes back to returnScreen from row 0,
      // or to the main menu from row 1.
      case 18:
        if ( (key == -1) && (this.exitMenuIndex == 1)) {
          this.exitMenuIndex = 0;
        }

        if ( (key == -6) && (this.exitMenuIndex == 0)) {
          this.exitMenuIndex = 1;
        }

        if ( (key == -20) || (key == -22)) {
          if (this.exitMenuIndex == 0) {
            screenState = this.returnScreen;
          }
          if (this.exitMenuIndex == 1) {
            this.scrollOffset = 0;
            screenState = 2;
          }
        }

        repaint();
    }
  }

  /**
   * Releasing any direction key during play clears the whole held mask, not just that key's bit.
   */
  public final void keyReleased(int key) {
    switch (screenState) {
      case 1:
        switch (key) {
          case -6:
          case -5:
          case -2:
          case -1:
          case 50:
          case 52:
          case 54:
          case 56:
            this.scrollOffset = 0;
        }
    }
  }

  /**
   * Schedules a one-shot build of the current stage and stores it in mainTask. The task resets
   * level state, shows the loading bar, decodes the map, reloads and crops the art for the stage's
   * world, renders the floor, starts music and then replaces itself with the game loop.
   */
  private void startLevel() {
    this.mainTask = new TimerTask() {
      public final void run() {
        GameCanvas.this.scrollOffset = 0;
        GameCanvas.this.frozen = 0;
        GameCanvas.this.powerTimer = 0;
        GameCanvas.this.chainHead = null;
        GameCanvas.this.pieceCount = 0;
        GameCanvas.this.bubbles = null;

        if (GameCanvas.this.musicPlayer != null) {
          GameCanvas.this.musicPlayer.close();
        }
        // Screen 7 shows the loading bar while the build runs; progressX 0 makes its first paint
        // draw the whole bar.
        GameCanvas.screenState = 7;

        GameCanvas.this.progressX = 0;
        GameCanvas.this.repaint();

        // blinkTimer 30 and animFrame 0 start the level with the spawn animation and the grace
        // period.
        GameCanvas.this.blinkTimer = 30;
        GameCanvas.this.score = 0L;
        GameCanvas.this.enemies = new Piece[4];
        GameCanvas.this.animFrame = 0;
        // All five holes start unused at -5; only holes found in the map get real positions.
        for (byte b = 0; b < 10; b++) {
          GameCanvas.this.holePositions[b] = -5;
        }
        GameCanvas.this.trail = null;
        GameCanvas.this.pauseRow = 0;
        GameCanvas.this.paused = false;
        GameCanvas.this.items = null;

        GameCanvas.this.resetTimers();
        // levelStarted stays false until the first board paint, which starts the clock.
        GameCanvas.this.levelStarted = false;
        GameCanvas.this.lastMove = 2;
        GameCanvas.this.ball.x = -1;
        GameCanvas.this.ball.y = -1;
        GameCanvas.this.repaint();

        // Decodes each map code. 2 to 6 are pieces of kind code - 2, 7 to 11 holes with index code
        // - 7, 12 to 49 enemies of kind code - 12, 100 the player start, and 0 on a cell a random
        // decoration; anything else, such as 1, is copied.
        for (int i = 0; i < 17; i++) {
          for (int k = 0; k < 17; k++) {
            if (lookupTile(GameCanvas.this.stage, i, k) > 1 &&
                lookupTile(GameCanvas.this.stage, i, k) < 7) {

              // nextInt can be negative, so % 20 ranges from -19 to 19. Only remainders 1 and 2
              // turn the piece into special tile code + 51 or code + 56, each with odds of about 1
              // in 40, so code 3 gives 54 or 59. Every other remainder makes a movable piece.
              switch (GameCanvas.this.random.nextInt() % 20) {
                case 1:
                  GameCanvas.this.board[i][k] = lookupTile(GameCanvas.this.stage, i, k) + 51;
                  break;
                case 2:
                  GameCanvas.this.board[i][k] = lookupTile(GameCanvas.this.stage, i, k) + 56;
                  break;
                default:
                  GameCanvas.this.board[i][k] = 0;
                  // items grows by one copied slot per piece, keeping map order.
                  if (GameCanvas.this.items != null) {
                    Piece[] oldItems = GameCanvas.this.items;
                    GameCanvas.this.items = new Piece[oldItems.length + 1];
                    for (int n = 0; n < oldItems.length; n++) {
                      GameCanvas.this.items[n] = oldItems[n];
                    }

                  } else {
                    GameCanvas.this.items = new Piece[1];
                  }
                  GameCanvas.this.items[ (GameCanvas.this.items.length - 1)] = new Piece();
                  // Board index k maps to piece coordinate 2k - 2, and canMoveDir, canMoveInDir
                  // and moveBall invert it as x / 2 + 1. Cells sit on odd k, so a piece on a cell
                  // centre has x % 4 == 0. Example: k = 3 gives x = 4, which toPixels turns
                  // into 21 px.
                  GameCanvas.this.items[ (GameCanvas.this.items.length - 1)].x = (byte) (k * 2 - 2);
                  GameCanvas.this.items[ (GameCanvas.this.items.length - 1)].y = (byte) (i * 2 - 2);
                  GameCanvas.this.items[ (GameCanvas.this.items.length - 1)].kind = (byte) (
                      lookupTile(GameCanvas.this.stage, i, k) - 2);
                  GameCanvas.this.items[ (GameCanvas.this.items.length - 1)].timer = 0;
              }
            } else if (lookupTile(GameCanvas.this.stage, i, k) > 6 &&
                       lookupTile(GameCanvas.this.stage, i, k) < 12) {

              // Hole code - 7 fills the pair at index 2 (code - 7), so code 9 stores its position
              // in holePositions[4] and [5].
              GameCanvas.this.board[i][k] = 0;
              GameCanvas.this.holePositions[ (lookupTile(GameCanvas.this.stage, i, k) - 7) * 2] = (
                  byte) (k * 2 - 2);
              GameCanvas.this.holePositions[ (lookupTile(GameCanvas.this.stage, i, k) - 7) * 2 + 1] = (
                  byte) (i * 2 - 2);
            } else {
              if (lookupTile(GameCanvas.this.stage, i, k) > 11 &&
                  lookupTile(GameCanvas.this.stage, i, k) < 50) {

                GameCanvas.this.board[i][k] = 0;

                // Enemy tiles fill the first free of four slots; further enemy tiles find no slot
                // and are skipped. enemyStarts keeps each enemy's spawn (x, y) under the same
                // index.
                for (byte b = 0; b < 4; b++) {
                  if (GameCanvas.this.enemies[b] == null) {
                    GameCanvas.this.enemies[b] = new Piece();
                    GameCanvas.this.enemyStarts[b * 2] = GameCanvas.this.enemies[b].x = (byte) (
                        k * 2 - 2);
                    GameCanvas.this.enemyStarts[b * 2 + 1] = GameCanvas.this.enemies[b].y = (byte) (
                        i * 2 - 2);

                    GameCanvas.this.enemies[b].kind = (byte) (lookupTile(GameCanvas.this.stage, i,
                        k) - 12);
                    break;
                  }
                }
                continue;
              }
              // Tile 100 sets both the live position and the respawn point.
              if (lookupTile(GameCanvas.this.stage, i, k) == 100) {

                GameCanvas.this.board[i][k] = 0;
                GameCanvas.this.playerX = GameCanvas.this.startX = (byte) (k * 2 - 2);
                GameCanvas.this.playerY = GameCanvas.this.startY = (byte) (i * 2 - 2);
                continue;
              }
              // Empty cells get decoration 51 or 52 when nextInt() % 4 is 1 or 2, about 1 in 8
              // each, since negative remainders fall to the default.
              if (i % 2 == 1 && k % 2 == 1 &&
                  lookupTile(GameCanvas.this.stage, i, k) == 0) {
                switch (GameCanvas.this.random.nextInt() % 4) {
                  case 1:
                    GameCanvas.this.board[i][k] = 51;
                    break;
                  case 2:
                    GameCanvas.this.board[i][k] = 52;
                    break;
                  default:
                    GameCanvas.this.board[i][k] = 0;
                }

              } else {
                // Other codes, including 1 for posts, walls and blocks, go into board unchanged.
                GameCanvas.this.board[i][k] = lookupTile(GameCanvas.this.stage, i, k);
              }
            }
          }
        }
        GameCanvas.this.pendingMove = 0;
        GameCanvas.this.scrollOffset = 0;
        GameCanvas.this.repaint();

        // Drops the title, splash and intro art, then requests a collection before the play art is
        // loaded.
        if (GameCanvas.this.titleImage != null) {
          GameCanvas.this.titleImage = null;
        }
        if (GameCanvas.this.splashImage != null) {
          GameCanvas.this.splashImage = null;
        }
        if (GameCanvas.this.introImage != null) {
          GameCanvas.this.introImage = null;
        }
        System.gc();
        try {
          // floorImage is always reloaded because an earlier build replaced it with the rendered
          // 176 by 176 floor. The four wall strips below are reloaded for the same reason, since
          // the end of the build swaps them for one-world crops.
          if (GameCanvas.this.floorImage != null) {
            GameCanvas.this.floorImage = null;
          }
          if (GameCanvas.this.floorImage == null) {
            GameCanvas.this.floorImage = Image.createImage("/floor.png");
          }
          if (GameCanvas.this.menuImage == null) {
            GameCanvas.this.menuImage = Image.createImage("/caidan.png");
          }
          // Slot [4][3] is reloaded with the full piece sheet each time, because the loop below
          // overwrites it with its own crop.
          if (GameCanvas.this.tileImages[4][3] != null) {
            GameCanvas.this.tileImages[4][3] = null;
          }
          if (GameCanvas.this.tileImages[4][3] == null) {
            GameCanvas.this.tileImages[4][3] = Image.createImage("/ball.png");
          }
          if (GameCanvas.this.effectImage == null) {
            GameCanvas.this.effectImage = Image.createImage("/kun.png");
          }
          if (GameCanvas.this.starImage == null) {
            GameCanvas.this.starImage = Image.createImage("/star.png");
          }
          if (GameCanvas.this.fangImage == null) {
            GameCanvas.this.fangImage = Image.createImage("/fang.png");
          }
          if (GameCanvas.this.bombImage == null) {
            GameCanvas.this.bombImage = Image.createImage("/zd.png");
          }
          if (GameCanvas.this.selectorImage == null) {
            GameCanvas.this.selectorImage = Image.createImage("/z.png");
          }
          if (GameCanvas.this.arrowImage == null) {
            GameCanvas.this.arrowImage = Image.createImage("/jt.png");
          }

          if (GameCanvas.this.itemImage == null) {
            GameCanvas.this.itemImage = Image.createImage("/item.png");
          }
          if (GameCanvas.this.monsterImage == null) {
            GameCanvas.this.monsterImage = Image.createImage("/guai.png");
          }
          if (GameCanvas.this.bannerImage == null) {
            GameCanvas.this.bannerImage = Image.createImage("/b.png");
          }
          if (GameCanvas.this.counterImage == null) {
            GameCanvas.this.counterImage = Image.createImage("/jj.png");
          }
          if (GameCanvas.this.playerImage == null) {
            GameCanvas.this.playerImage = Image.createImage("/player.png");
          }
          if (GameCanvas.this.powerImage == null) {
            GameCanvas.this.powerImage = Image.createImage("/power.png");
          }

          if (GameCanvas.this.dotImage != null) {
            GameCanvas.this.dotImage = null;
          }
          if (GameCanvas.this.dotImage == null) {
            GameCanvas.this.dotImage = Image.createImage("/dian.png");
          }
          if (GameCanvas.this.horizontalImage != null) {
            GameCanvas.this.horizontalImage = null;
          }
          if (GameCanvas.this.horizontalImage == null) {
            GameCanvas.this.horizontalImage = Image.createImage("/heng.png");
          }
          if (GameCanvas.this.verticalImage != null) {
            GameCanvas.this.verticalImage = null;
          }
          if (GameCanvas.this.verticalImage == null) {
            GameCanvas.this.verticalImage = Image.createImage("/shu.png");
          }
          if (GameCanvas.this.blockImage != null) {
            GameCanvas.this.blockImage = null;
          }
          if (GameCanvas.this.blockImage == null) {
            GameCanvas.this.blockImage = Image.createImage("/kuai.png");
          }
          if (GameCanvas.this.fireImage == null) {
            GameCanvas.this.fireImage = Image.createImage("/ff.png");
          }
          if (GameCanvas.this.item2Image == null) {
            GameCanvas.this.item2Image = Image.createImage("/item2.png");
          }

          if (GameCanvas.this.panelImage == null) {
            GameCanvas.this.panelImage = Image.createImage("/js.png");
          }
          if (GameCanvas.this.numberImage == null) {
            GameCanvas.this.numberImage = Image.createImage("/s69.png");
          }
          System.gc();
        } catch (IOException ex) {}
        // Cuts the sheet into 10 px tiles, with column j for the kind and row k for the frame.
        // Slot [4][3] is the source and is written last, so every earlier crop still reads the
        // full sheet.
        for (byte j = 0; j < 5; j++) {
          for (byte k = 0; k < 4; k++) {
            GameCanvas.this.tileImages[j][k] = Image.createImage(
                GameCanvas.this.tileImages[4][3], 10 * j, 10 * k, 10, 10, Sprite.TRANS_NONE);
          }
        }
        // The floor tile for world w is the 21 px square at x = 21w, so stage 34 uses x 63.
        Image floorTile = Image.createImage(GameCanvas.this.floorImage,
                                            GameCanvas.this.stage / 10 * 21, 0, 21, 21,
                                            Sprite.TRANS_NONE);

        GameCanvas.this.repaint();
        // A mutable 176 by 176 image replaces floorImage and is tiled 9 by 9 with that square; the
        // holes are then drawn into it once.
        GameCanvas.this.floorImage = Image.createImage(176, 176);
        Graphics graphics = GameCanvas.this.floorImage.getGraphics();
        GameCanvas.this.repaint();

        for (byte b = 0; b < 9; b++) {
          for (byte i = 0; i < 9; i++) {
            graphics.drawImage(floorTile, b * 21, i * 21, 20);
          }
        }

        // Hole m is drawn as frame m of fangImage, 13 px per frame, inside its cell. Unused holes
        // at -5 get a clip at -13, fully off the image.
        for (byte m = 0; m < 5; m++) {
          graphics
              .setClip(8 + GameCanvas.this.holePositions[m * 2] / 4 * 21,
                       8 + GameCanvas.this.holePositions[m * 2 + 1] / 4 * 21, 13, 13);

          graphics.drawImage(GameCanvas.this.fangImage,
                             8 + GameCanvas.this.holePositions[m * 2] / 4 * 21 - m * 13,
                             8 + GameCanvas.this.holePositions[m * 2 + 1] / 4 * 21, 20);

        }

        // Each wall strip is reduced to this world's row. Dot and horizontal rows are 14 px apart,
        // vertical rows 15 and block rows 27, so world 2 reads from y -28, -28, -30 and -54.
        Image dotRow = Image.createImage(8, 12);
        dotRow.getGraphics().drawImage(GameCanvas.this.dotImage, 0,
            -GameCanvas.this.stage / 10 * 14, 20);

        GameCanvas.this.dotImage = dotRow;
        Image horizontalRow = Image.createImage(15, 12);
        horizontalRow.getGraphics().drawImage(GameCanvas.this.horizontalImage,
            0,
            -GameCanvas.this.stage / 10 * 14, 20);

        GameCanvas.this.horizontalImage = horizontalRow;
        Image verticalRow = Image.createImage(8, 15);
        verticalRow.getGraphics().drawImage(GameCanvas.this.verticalImage,
            0,
            -GameCanvas.this.stage / 10 * 15, 20);

        GameCanvas.this.verticalImage = verticalRow;
        Image blockRow = Image.createImage(21, 25);
        blockRow.getGraphics().drawImage(GameCanvas.this.blockImage, 0,
            -GameCanvas.this.stage / 10 * 27, 20);

        GameCanvas.this.blockImage = blockRow;
        GameCanvas.this.repaint();
        // screenState switches to play only after all the art is ready.
        GameCanvas.screenState = 1;
        if (GameCanvas.this.gameData.musicOn) {
          try {
            if (GameCanvas.this.musicPlayer != null) {
              GameCanvas.this.musicPlayer.close();

            }
            GameCanvas.this.musicPlayer = Manager.createPlayer(
                getClass().getResourceAsStream("/gameing.mid"), "audio/midi");

            GameCanvas.this.musicPlayer.setLoopCount(30);
            GameCanvas.this.musicPlayer.start();
          } catch (IOException ex) {} catch (MediaException ex) {}
        }
        // This one-shot task cancels itself and schedules GameTickTask in its place, so from here
        // on mainTask is the repeating loop.
        GameCanvas.this.mainTask.cancel();
        GameCanvas.this.startGameLoop();
      }
    };
    this.timer.schedule(this.mainTask, 0L);
  }

  /**
   * Repeats every 20 ms from now, about 50 ticks a second.
   */
  private void startGameLoop() {
    this.mainTask = new GameTickTask(this);
    this.timer.schedule(this.mainTask, 0L, 20L);
  }

  /**
   * Tests a one-cell player move from board cell (x / 2 + 1, y / 2 + 1). Neither the wall slot
   * next to it nor the cell beyond may hold 1, and the target must stay inside rows and columns 1
   * to 15. From cell row 3, moving up checks board[2] and board[1].
   */
  private boolean canMoveDir(byte dir) {
    byte cx = (byte) (this.playerX / 2 + 1);
    byte cy = (byte) (this.playerY / 2 + 1);
    switch (dir) {
      case 1:
        if (cy > 1 && this.board[cy - 1][cx] != 1 && this.board[cy - 2][cx] != 1) {
          return true;
        }
        return false;
      case 2:
        if (cy < 15 && this.board[cy + 1][cx] != 1 && this.board[cy + 2][cx] != 1) {
          return true;
        }
        return false;
      case 3:
        if (cx > 1 && this.board[cy][cx - 1] != 1 && this.board[cy][cx - 2] != 1) {
          return true;
        }
        return false;
      case 4:
        if (cx < 15 && this.board[cy][cx + 1] != 1 && this.board[cy][cx + 2] != 1) {
          return true;
        }
        return false;
    }
    return false;
  }

  /**
   * Prepends the player's (x, y, lastMove) as a new triple and shifts older ones back by 3, so
   * trail[0..2] is always the newest step.
   */
  private void pushTrail() {
    if (this.trail != null) {
      byte[] old = this.trail;
      this.trail = new byte[old.length + 3];

      for (int n = 0; n < old.length; n++) {
        this.trail[n + 3] = old[n];
      }
    } else {
      this.trail = new byte[3];
    }

    this.trail[0] = this.playerX;
    this.trail[1] = this.playerY;
    this.trail[2] = this.lastMove;
  }

  /**
   * Drops the oldest triple by keeping all but the last 3 bytes; a lone triple empties the trail
   * to null. It needs a non-null trail, and advanceTurn only calls it right after pushTrail.
   */
  private void popTrail() {
    if (this.trail.length == 3) {
      this.trail = null;

      return;
    }
    byte[] old = this.trail;
    this.trail = new byte[old.length - 3];

    for (int n = 0; n < this.trail.length; n++) {
      this.trail[n] = old[n];
    }
  }

  /**
   * Adds a picked-up piece to the chain and counts it. An empty chain makes the piece its head
   * with state 2 and timer 2; otherwise Piece.append receives it. Either way a bubble appears at
   * the player's position.
   */
  private void addPiece(Piece piece) {
    if (this.chainHead == null) {
      this.chainHead = piece;
      this.chainHead.state = 2;
      this.chainHead.timer = 2;
      this.chainHead.next = null;
      addBubble(this.playerX, this.playerY);
    } else {
      this.chainHead.append(piece);
      addBubble(this.playerX, this.playerY);
    }
    this.pieceCount++;
  }

  /**
   * Applies the effects of the player's current position. It picks up any resting or loose piece
   * there, delivers matching chain pieces if the spot is a hole, adds one to every chained piece's
   * timer and records the step in the trail.
   */
  private void advanceTurn() {
    if (this.items != null) {
      for (int n = 0; n < this.items.length; n++) {
        // state < 2 takes pieces at rest (0) or knocked loose (1) and skips carried and flying
        // ones.
        if (this.items[n].x == this.playerX && this.items[n].y == this.playerY &&
            this.items[n].state < 2) {
          addPiece(this.items[n]);
        }
      }
    }

    // The hole index is the piece kind it accepts, so standing on hole 2 delivers kind 2 pieces.
    for (byte b = 0; b < 5; b++) {
      if (this.holePositions[b * 2] == this.playerX &&
          this.holePositions[b * 2 + 1] == this.playerY) {
        collectPieces(b);
      }
    }

    Piece piece = this.chainHead;
    while (piece != null) {
      piece.timer++;
      piece = piece.next;
    }

    pushTrail();

    // The cap is 3 steps per carried piece. With 2 pieces the limit is 18 bytes, so a seventh push
    // makes 21 and is trimmed back to 18. With no pieces the push is undone at once and trail
    // stays null. Only one triple goes per call, so after pieceCount falls the trail keeps its
    // length.
    if (this.pieceCount * 9 < this.trail.length) {
      popTrail();
    }
  }

  /**
   * Prepends a bubble triple at (x, y) with age 0.
   */
  private void addBubble(byte x, byte y) {
    if (this.bubbles != null) {
      byte[] old = this.bubbles;
      this.bubbles = new byte[old.length + 3];

      for (int n = 0; n < old.length; n++) {
        this.bubbles[n + 3] = old[n];
      }
    } else {
      this.bubbles = new byte[3];
    }

    this.bubbles[0] = x;
    this.bubbles[1] = y;
    this.bubbles[2] = 0;
  }

  /**
   * Ages every bubble by one and removes those that reached 5. New bubbles are prepended and all
   * age together, so age never falls toward the tail. Cutting the last triple therefore removes a
   * bubble aged 5, and n-- checks the same index again until none remain.
   */
  private void ageBubbles() {
    if (this.bubbles == null) {
      return;
    }

    for (int n = 0; n < this.bubbles.length / 3; n++) {
      if (this.bubbles[n * 3 + 2] >= 5) {
        if (this.bubbles.length == 3) {
          this.bubbles = null;

          return;
        }
        byte[] old = this.bubbles;
        this.bubbles = new byte[old.length - 3];

        for (int m = 0; m < this.bubbles.length; m++) {
          this.bubbles[m] = old[m];
        }
        n--;
        continue;
      }
      this.bubbles[n * 3 + 2] = (byte) (this.bubbles[n * 3 + 2] + 1);
    }
  }

  /**
   * Removes every chained piece whose kind matches the hole index and marks it state 3 for the
   * fly-off animation. The reward rises by 100 per piece within one call: three matches add 100 +
   * 200 + 300 = 600 to score.
   */
  private void collectPieces(byte kind) {
    long reward = 100L;
    if (this.chainHead == null) {
      return;
    }

    while (this.chainHead != null && this.chainHead.kind == kind) {

      this.chainHead.state = 3;
      // nextInt() % 3 ranges from -2 to 2, so the flight timer starts between 0 and 4.
      this.chainHead.timer = (byte) (this.random.nextInt() % 3 + 2);
      this.chainHead = this.chainHead.next;
      this.score += reward;
      reward += 100L;
      this.pieceCount--;
    }

    // The first loop strips matches from the head. From here previous stays one link behind
    // piece, so a match is unlinked by pointing previous past it.
    Piece piece = null;
    if (this.chainHead != null) {
      piece = this.chainHead.next;
    }
    Piece previous = this.chainHead;

    while (piece != null) {
      if (piece.kind == kind) {
        piece.state = 3;
        piece.timer = (byte) (this.random.nextInt() % 3 + 2);
        previous.next = piece.next;
        this.score += reward;
        reward += 100L;
        this.pieceCount--;
      } else {
        previous = piece;
      }
      piece = piece.next;
    }
  }

  /**
   * Moves the ball two quarter steps per call in the direction of its state, checking after each
   * step. It vanishes when it leaves the 17 by 17 board, enters a slot holding 1, or handleHit
   * reports a struck piece.
   */
  private void moveBall() {
    if (this.ball.x == -1) {
      return;
    }

    switch (this.ball.state) {
      case 0:
        this.ball.y--;
        break;
      case 1:
        this.ball.y++;
        break;
      case 2:
        this.ball.x--;
        break;
      case 3:
        this.ball.x++;
        break;
    }

    byte cx = (byte) (this.ball.x / 2 + 1);
    byte cy = (byte) (this.ball.y / 2 + 1);

    // The index uses the same x / 2 + 1 mapping as canMoveInDir; a slot holding 1 is a post, wall
    // or block.
    if (cy < 0 || cy > 16 || cx < 0 || cx > 16 || this.board[cy][cx] == 1) {
      this.ball.y = -1;
      this.ball.x = -1;
      return;
    }
    if (handleHit(this.ball)) {
      this.ball.x = -1;
      this.ball.y = -1;
      return;
    }

    switch (this.ball.state) {
      case 0:
        this.ball.y--;
        break;
      case 1:
        this.ball.y++;
        break;
      case 2:
        this.ball.x--;
        break;
      case 3:
        this.ball.x++;
        break;
    }

    cx = (byte) (this.ball.x / 2 + 1);
    cy = (byte) (this.ball.y / 2 + 1);
    if (cy < 0 || cy > 16 || cx < 0 || cx > 16 || this.board[cy][cx] == 1) {
      this.ball.y = -1;
      this.ball.x = -1;
      return;
    }
    if (handleHit(this.ball)) {
      this.ball.x = -1;
      this.ball.y = -1;
    }
  }

  /**
   * Advances one enemy by one tick and returns true when it ends on the player's exact position.
   * odds sets how rarely an idle enemy picks a new direction. While frozen is non-zero nothing
   * changes and false comes back.
   */
  private boolean stepEnemy(Piece enemy, byte odds) {
    if (this.frozen != 0) {
      return false;
    }

    // Kind 5 counts its timer down. At 0 with no ball in flight, it throws with chance 1 in 10,
    // since nextInt() % 10 is 0 for every multiple of 10, negative ones included, and then waits
    // 20 ticks.
    if (enemy.kind == 5) {
      if (enemy.timer == 0) {
        if (this.ball.x == -1 && this.ball.y == -1 && this.random.nextInt() % 10 == 0) {

          this.ball.x = enemy.x;
          this.ball.y = enemy.y;

          // An idle thrower sends the ball on a random heading 0 to 3; a moving one throws its own
          // way, dir 1 to 4 mapping to ball states 0 to 3.
          this.ball
              .state = enemy.dir == 0 ? (byte) Math.abs(this.random.nextInt() % 4) :
              (byte) (enemy.dir - 1);

          enemy.timer = 20;
        }
      } else {
        enemy.timer--;
      }
    } else if (enemy.timer == 0) {
      enemy.timer = 20;
    } else {
      enemy.timer--;
    }
    // An idle enemy picks a direction 1 to 4 when nextInt() % odds is 0, about once in odds ticks;
    // otherwise it stays idle.
    if (enemy.dir == 0) {

      enemy.dir = random.nextInt() % odds == 0 ?
          (byte) (Math.abs(random.nextInt() % 4) + 1) : 0;
    } else {

      // Between cells the enemy finishes its step along the axis it is off. Off-grid in x means a
      // sideways move, so dir 3 keeps going left and any other dir goes right. Only on a cell can
      // it stop (1 in 5), move on or turn.
      if (enemy.x % 4 != 0) {
        if (enemy.dir == 3) {
          enemy.x--;
        } else {
          enemy.x++;
        }
      } else if (enemy.y % 4 != 0) {
        if (enemy.dir == 1) {
          enemy.y--;
        } else {
          enemy.y++;
        }
      } else if (random.nextInt() % 5 == 0) {
        enemy.dir = 0;
      } else if (canMoveInDir(enemy)) {
        // Each step is one quarter unit, so reaching the next cell, 4 units away, takes four
        // ticks.
        switch (enemy.dir) {
          case 1:
            enemy.y--;
            break;
          case 2:
            enemy.y++;
            break;
          case 3:
            enemy.x--;
            break;
          case 4:
            enemy.x++;
            break;
        }
      } else {

        // When blocked it takes the next direction number, 4 wrapping to 1, and tries again on a
        // later tick.
        if (enemy.dir < 4) {
          enemy.dir = (byte) (enemy.dir + 1);
        } else {
          enemy.dir = 1;
        }
      }
    }

    // Only an exact match of both coordinates counts as reaching the player.
    if (enemy.x == this.playerX && enemy.y == this.playerY) {
      return true;
    }

    return false;
  }

  /**
   * Resolves an enemy or the ball touching things at its position, and returns true when it struck
   * a carried or dropped item. Only pieces with timer 20 or less act. A hit on the player while
   * powerTimer is set pushes the attacker's timer to 50, so it does nothing here until the timer
   * falls back to 20.
   */
  private boolean handleHit(Piece piece) {
    boolean struck = false;
    if (piece.timer <= 20) {

      // The player is hit only outside the grace period and only on an exact position match.
      if (this.blinkTimer == 0 && piece.x == this.playerX && piece.y == this.playerY) {

        if (this.powerTimer == 0) {
          // Losing a life restarts the spawn animation and grace period at the start point. With
          // no lives left, the loop and clock stop, screen 13 shows and the losing tune plays.
          this.animFrame = 0;
          if (this.lives > 0) {

            this.lives = (byte) (this.lives - 1);
            this.playerX = this.startX;
            this.playerY = this.startY;
            this.blinkTimer = 30;
          } else {

            screenState = 13;
            this.mainTask.cancel();
            this.clockTask.cancel();

            if (this.gameData.musicOn) {
              try {
                this.musicPlayer.close();

                this.musicPlayer = Manager.createPlayer(getClass()
                    .getResourceAsStream("/lose.mid"), "audio/midi");

                this.musicPlayer.start();
              } catch (IOException ex) {} catch (MediaException ex) {}
            }

            repaint();
          }

          // The player drops every carried piece.
          for (Piece next = this.chainHead; this.chainHead != null; ) {
            next = this.chainHead.next;
            this.chainHead.state = 1;
            this.chainHead.next = null;
            this.chainHead = next;
          }
          this.pieceCount = 0;
        } else {
          piece.timer = 50;
        }
      }

      // Without power, the chain and loose pieces under the attacker react; with power, nothing
      // else happens here.
      if (this.powerTimer == 0) {
        for (Piece hit = this.chainHead; hit != null; hit = hit.next) {
          if (hit.x == piece.x && hit.y == piece.y) {

            // Pieces ahead of the struck one are dropped (state 1), and the struck one goes back
            // to state 0. The chain then continues from the piece behind it, and pieceCount
            // counts only the pieces still carried.
            Piece prev = this.chainHead;
            while (prev != hit) {
              Piece next = prev.next;
              prev.state = 1;
              prev.next = null;
              prev = next;
              this.pieceCount--;
            }

            Piece behind = hit.next;
            hit.next = null;
            hit.state = 0;
            this.pieceCount--;

            this.chainHead = behind;
            struck = true;
          }
        }

        // A loose piece (state 1) under the attacker goes back to rest (state 0) and counts as
        // struck.
        for (byte b = 0; b < this.items.length; b++) {
          if (this.items[b].state == 1) {
            if (this.items[b].x == piece.x && this.items[b].y == piece.y) {

              this.items[b].state = 0;
              struck = true;
            }
          }
        }
      }
    }

    return struck;
  }

  /**
   * Same test as canMoveDir, made from the piece's own position and dir. dir 0 or any value
   * outside 1 to 4 returns false.
   */
  private boolean canMoveInDir(Piece piece) {
    byte cx = (byte) (piece.x / 2 + 1);
    byte cy = (byte) (piece.y / 2 + 1);
    switch (piece.dir) {
      case 1:
        if (cy > 1 && this.board[cy - 1][cx] != 1 && this.board[cy - 2][cx] != 1) {
          return true;
        }
        return false;
      case 2:
        if (cy < 15 && this.board[cy + 1][cx] != 1 && this.board[cy + 2][cx] != 1) {
          return true;
        }
        return false;
      case 3:
        if (cx > 1 && this.board[cy][cx - 1] != 1 && this.board[cy][cx - 2] != 1) {
          return true;
        }
        return false;
      case 4:
        if (cx < 15 && this.board[cy][cx + 1] != 1 && this.board[cy][cx + 2] != 1) {
          return true;
        }
        return false;
    }
    return false;
  }

  /**
   * Converts a piece coordinate, four units per 21 px cell, to pixels. The fall-through cases add
   * 5, 11 and 16 px for quarter steps 1 to 3, so position 6 gives 21 + 11 = 32 and position 7
   * gives 37.
   */
  private static int toPixels(int position) {
    int x = position / 4 * 21;
    switch (position % 4) {
      case 3:
        x += 5;
      case 2:
        x += 6;
      case 1:
        x += 5;
    }
    return x;
  }

  /**
   * Ticks once a second while not paused. The clock's seconds roll over at 60 into minutes.
   * score loses 5 only while above 5: from 7 it drops to 2 and then stays.
   */
  private void startClockTask() {
    this.clockTask = new TimerTask() {
      public final void run() {
        if (!GameCanvas.this.paused) {
          GameCanvas.this.seconds++;
          if (GameCanvas.this.seconds == 60) {
            GameCanvas.this.seconds = 0;

            GameCanvas.this.minutes++;
          }

          if (GameCanvas.this.score > 5L) {
            GameCanvas.this.score -= 5L;
          }
        }
      }
    };
    this.timer.schedule(this.clockTask, 0L, 1000L);
  }

  /**
   * Zeroes the on-screen clock; each level build calls it.
   */
  private void resetTimers() {
    this.minutes = 0;

    this.seconds = 0;
  }

  // Stage layouts are split over four tables of 15 stages each.
  private static byte lookupTile(int stage, int row, int col) {
    if (stage < 15 && stage >= 0) {
      return LookupTables.mapsC[stage][row][col];
    }
    if (stage < 30 && stage >= 15) {
      return LookupTables.mapsD[stage - 15][row][col];
    }
    if (stage < 45 && stage >= 30) {
      return StageMaps.mapsA[stage - 30][row][col];
    }
    // Stages 45 and up read mapsB, so stage 47 uses mapsB[2].
    return StageMaps.mapsB[stage - 45][row][col];
  }

  /**
   * The platform calls this when the canvas leaves the screen. The music is closed, and a running
   * level is paused with the menu open at row 1 and no held keys.
   */
  public final void hideNotify() {
    if (this.musicPlayer != null) {
      this.musicPlayer.close();
    }
    if (screenState == 1 && this.levelStarted) {
      this.paused = true;
      this.pauseRow = 1;
      this.scrollOffset = 0;
    }
  }

  /**
   * For dialogType 0, text is drawn only at stage 3 or 10, and any other stage leaves a black
   * screen. Both prompts put their two choices at the lower left and lower right.
   */
  private void drawPurchasePrompt(Graphics g) {
    g.setClip(0, 0, 176, 220);
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
    g.setColor(16777215);

    if (dialogType == 0) {
      if (this.stage == 3) {
        g.drawString("计费提示：", 10, 10, 20);
        g.drawString("需收费才能开启", 10, 40, 20);
        g.drawString("第4关到第10关", 10, 70, 20);
        g.drawString("此次收费2元", 10, 130, 20);

        g.drawString("是", 5, 168, 20);
        g.drawString("否", 156, 168, 20);

        return;
      }

      if (this.stage == 10) {
        g.drawString("计费提示：", 10, 10, 20);
        g.drawString("需收费才能转换", 10, 40, 20);
        g.drawString("新的场景风格,进入", 10, 70, 20);
        // The next stage is named as stage + 1, so stage 10 shows 11.
        g.drawString("第" + (this.stage + 1) + "关", 10, 100, 20);
        g.drawString("此次收费2元", 10, 130, 20);

        g.drawString("是", 5, 168, 20);
        g.drawString("否", 156, 168, 20);

        return;
      }
    } else if (dialogType == 1) {
      g.drawString("计费提示：", 10, 10, 20);
      g.drawString("你想要拥有无限", 10, 40, 20);
      g.drawString("的生命吗？", 10, 70, 20);

      g.drawString("此次收费2元", 10, 100, 20);

      g.drawString("是", 5, 168, 20);
      g.drawString("否", 156, 168, 20);

    }
  }

  /**
   * Question and two choice labels on black for screen 15.
   */
  private static void drawSmsPrompt(Graphics g) {
    g.setClip(0, 0, 176, 220);
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);

    g.setColor(16777215);
    g.drawString("是否允许发送短信？", 10, 80, 20);

    g.drawString("是", 5, 168, 20);
    g.drawString("否", 156, 168, 20);
  }

  /**
   * Single line of text on black for screen 16, which takes any key.
   */
  private static void drawPressKeyPrompt(Graphics g) {
    g.setClip(0, 0, 176, 220);
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
    g.setColor(16777215);
    g.drawString("按任意键继续游戏", 10, 80, 20);
  }

  /**
   * Two rows and a confirm label on black; the grey bar at y 35 + 20 × exitMenuIndex marks the
   * chosen row.
   */
  private void drawExitMenu(Graphics g) {
    g.setClip(0, 0, 176, 220);
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);

    g.setColor(8289918);
    g.fillRect(0, 35 + this.exitMenuIndex * 20, 176, 25);

    g.setColor(16777215);
    g.drawString("继续游戏", 40, 40, 20);
    g.drawString("退出游戏", 40, 60, 20);
    g.drawString("确定", 136, 168, 20);
  }

  // Builds the SMS body from the product code, channel, console and stage tag.
  private String buildSmsCode() {
    String channelStr = null;

    String applicationStr = null;
    applicationStr = this.midlet.getAppProperty("Channel");
    if (applicationStr != null) {
      this.channel = applicationStr.trim();
    } else {
      System.out.println("channel error");
    }
    applicationStr = this.midlet.getAppProperty("Console");
    if (applicationStr != null) {
      this.console = applicationStr.trim();
    } else {
      System.out.println("console error");
    }

    // stageTag follows the stage that raised the prompt: 3, 10 and 15 give -1, -2 and -3. Any
    // other stage keeps the previous tag.
    if (this.stage == 3) {
      this.stageTag = "-1";
    } else if (this.stage == 10) {
      this.stageTag = "-2";
    } else if (this.stage == 15) {
      this.stageTag = "-3";
    }

    // The body is prefix + suffix + "-" + channel + versionTag + "-" + console + stageTag. With
    // channel 5, console C and stage 10 it ends in -5-22-C-2.
    channelStr = new StringBuffer(String.valueOf(this.prefix)).append(this.suffix).append("-")
        .append(this.channel).append(this.versionTag).append("-")
        .append(this.console).append(this.stageTag).toString();

    return channelStr;
  }

  /**
   * Raises lives to 3 when they are at or below 3; larger counts are kept.
   */
  private void resetLives() {
    if (this.lives <= 3) {
      this.lives = 3;
    }
  }

  // Static access for GameTickTask and ResourceLoadTask.

  public static byte getAnimFrame(GameCanvas game) {
    return game.animFrame;
  }

  public static void setAnimFrame(GameCanvas game, byte value) {
    game.animFrame = value;
  }

  public static byte getAnimStep(GameCanvas game) {
    return game.animStep;
  }

  public static void setAnimStep(GameCanvas game, byte value) {
    game.animStep = value;
  }

  public static Image getBackgroundImage(GameCanvas game) {
    return game.backgroundImage;
  }

  public static void setBackgroundImage(GameCanvas game, Image value) {
    game.backgroundImage = value;
  }

  public static byte getBlinkTimer(GameCanvas game) {
    return game.blinkTimer;
  }

  public static void setBlinkTimer(GameCanvas game, byte value) {
    game.blinkTimer = value;
  }

  /**
   * Returns the live array, so writes by the caller change the board that paint draws.
   */
  public static int[][] getBoard(GameCanvas game) {
    return game.board;
  }

  public static Image getBubbleImage(GameCanvas game) {
    return game.bubbleImage;
  }

  public static void setBubbleImage(GameCanvas game, Image value) {
    game.bubbleImage = value;
  }

  public static Piece getChainHead(GameCanvas game) {
    return game.chainHead;
  }

  public static void setChainHead(GameCanvas game, Piece value) {
    game.chainHead = value;
  }

  public static TimerTask getClockTask(GameCanvas game) {
    return game.clockTask;
  }

  public static void setClockTask(GameCanvas game, TimerTask value) {
    game.clockTask = value;
  }

  public static Image getDigitFont(GameCanvas game) {
    return game.digitFont;
  }

  public static void setDigitFont(GameCanvas game, Image value) {
    game.digitFont = value;
  }

  public static Image getEmptySlotImage(GameCanvas game) {
    return game.emptySlotImage;
  }

  public static void setEmptySlotImage(GameCanvas game, Image value) {
    game.emptySlotImage = value;
  }

  public static Piece[] getEnemies(GameCanvas game) {
    return game.enemies;
  }

  public static boolean getAlternateTick(GameCanvas game) {
    return game.alternateTick;
  }

  public static void setAlternateTick(GameCanvas game, boolean value) {
    game.alternateTick = value;
  }

  public static Image getFooterImage(GameCanvas game) {
    return game.footerImage;
  }

  public static void setFooterImage(GameCanvas game, Image value) {
    game.footerImage = value;
  }

  public static byte getFrozen(GameCanvas game) {
    return game.frozen;
  }

  public static void setFrozen(GameCanvas game, byte value) {
    game.frozen = value;
  }

  public static SaveRecord getGameData(GameCanvas game) {
    return game.gameData;
  }

  public static void setGameData(GameCanvas game, SaveRecord value) {
    game.gameData = value;
  }

  public static Image getHeaderImage(GameCanvas game) {
    return game.headerImage;
  }

  public static void setHeaderImage(GameCanvas game, Image value) {
    game.headerImage = value;
  }

  public static Image getHintImage(GameCanvas game) {
    return game.hintImage;
  }

  public static void setHintImage(GameCanvas game, Image value) {
    game.hintImage = value;
  }

  /**
   * Returns the current array. startLevel builds a new one for each level, so a reference held
   * across levels goes stale.
   */
  public static Piece[] getItems(GameCanvas game) {
    return game.items;
  }

  public static boolean getLevelStarted(GameCanvas game) {
    return game.levelStarted;
  }

  public static Image getListCursor(GameCanvas game) {
    return game.listCursor;
  }

  public static void setListCursor(GameCanvas game, Image value) {
    game.listCursor = value;
  }

  public static byte getLives(GameCanvas game) {
    return game.lives;
  }

  public static void setLives(GameCanvas game, byte value) {
    game.lives = value;
  }

  public static Image getLockImage(GameCanvas game) {
    return game.lockImage;
  }

  public static void setLockImage(GameCanvas game, Image value) {
    game.lockImage = value;
  }

  public static TimerTask getMainTask(GameCanvas game) {
    return game.mainTask;
  }

  public static void setMainTask(GameCanvas game, TimerTask value) {
    game.mainTask = value;
  }

  public static byte getMenuCol(GameCanvas game) {
    return game.menuCol;
  }

  public static Image getMenuCursor(GameCanvas game) {
    return game.menuCursor;
  }

  public static void setMenuCursor(GameCanvas game, Image value) {
    game.menuCursor = value;
  }

  public static Player getMusicPlayer(GameCanvas game) {
    return game.musicPlayer;
  }

  public static void setMusicPlayer(GameCanvas game, Player value) {
    game.musicPlayer = value;
  }

  public static Image getNameBarImage(GameCanvas game) {
    return game.nameBarImage;
  }

  public static void setNameBarImage(GameCanvas game, Image value) {
    game.nameBarImage = value;
  }

  public static boolean getPaused(GameCanvas game) {
    return game.paused;
  }

  public static byte getPendingMove(GameCanvas game) {
    return game.pendingMove;
  }

  public static void setPendingMove(GameCanvas game, byte value) {
    game.pendingMove = value;
  }

  public static void setPieceCount(GameCanvas game, int value) {
    game.pieceCount = value;
  }

  public static byte getPlayerX(GameCanvas game) {
    return game.playerX;
  }

  public static void setPlayerX(GameCanvas game, byte value) {
    game.playerX = value;
  }

  public static byte getPlayerY(GameCanvas game) {
    return game.playerY;
  }

  public static void setPlayerY(GameCanvas game, byte value) {
    game.playerY = value;
  }

  public static Image getProgressImage(GameCanvas game) {
    return game.progressImage;
  }

  public static void setProgressImage(GameCanvas game, Image value) {
    game.progressImage = value;
  }

  public static long getCountedScore(GameCanvas game) {
    return game.countedScore;
  }

  public static void setCountedScore(GameCanvas game, long value) {
    game.countedScore = value;
  }

  public static Image getScoreIcon(GameCanvas game) {
    return game.scoreIcon;
  }

  public static void setScoreIcon(GameCanvas game, Image value) {
    game.scoreIcon = value;
  }

  public static Image getScrollArrowImage(GameCanvas game) {
    return game.scrollArrowImage;
  }

  public static void setScrollArrowImage(GameCanvas game, Image value) {
    game.scrollArrowImage = value;
  }

  public static byte getScrollOffset(GameCanvas game) {
    return game.scrollOffset;
  }

  public static byte getPowerTimer(GameCanvas game) {
    return game.powerTimer;
  }

  public static void setPowerTimer(GameCanvas game, byte value) {
    game.powerTimer = value;
  }

  public static byte[] getEnemyStarts(GameCanvas game) {
    return game.enemyStarts;
  }

  public static void setSplashImage(GameCanvas game, Image value) {
    game.splashImage = value;
  }

  public static byte getStage(GameCanvas game) {
    return game.stage;
  }

  public static void setStage(GameCanvas game, byte value) {
    game.stage = value;
  }

  public static byte getStartX(GameCanvas game) {
    return game.startX;
  }

  public static byte getStartY(GameCanvas game) {
    return game.startY;
  }

  public static int getCountStep(GameCanvas game) {
    return game.countStep;
  }

  public static void setCountStep(GameCanvas game, int value) {
    game.countStep = value;
  }

  public static Image getTagImage(GameCanvas game) {
    return game.tagImage;
  }

  public static void setTagImage(GameCanvas game, Image value) {
    game.tagImage = value;
  }

  public static long getScore(GameCanvas game) {
    return game.score;
  }

  public static Timer getTimer(GameCanvas game) {
    return game.timer;
  }

  public static Image getTitleImage(GameCanvas game) {
    return game.titleImage;
  }

  public static void setTitleImage(GameCanvas game, Image value) {
    game.titleImage = value;
  }

  /**
   * pushTrail and popTrail build a new array on every change, so the returned array is a snapshot
   * of the trail at the time of the call.
   */
  public static byte[] getTrail(GameCanvas game) {
    return game.trail;
  }

  public static Image getWordImage(GameCanvas game) {
    return game.wordImage;
  }

  public static void setWordImage(GameCanvas game, Image value) {
    game.wordImage = value;
  }

  public static void addBubbleOf(GameCanvas game, byte x, byte y) {
    game.addBubble(x, y);
  }

  public static void addPieceOf(GameCanvas game, Piece piece) {
    game.addPiece(piece);
  }

  public static void advanceTurnOf(GameCanvas game) {
    game.advanceTurn();
  }

  public static void ageBubblesOf(GameCanvas game) {
    game.ageBubbles();
  }

  public static boolean canMoveDirOf(GameCanvas game, byte dir) {
    return game.canMoveDir(dir);
  }

  public static boolean handleHitOf(GameCanvas game, Piece piece) {
    return game.handleHit(piece);
  }

  public static void moveBallOf(GameCanvas game) {
    game.moveBall();
  }

  public static void resetLivesOf(GameCanvas game) {
    game.resetLives();
  }

  public static boolean stepEnemyOf(GameCanvas game, Piece enemy, byte odds) {
    return game.stepEnemy(enemy, odds);
  }
}
