/*
 * Runs a maze game on a full-screen canvas. The static byte state picks which draw method paint
 * calls and which branch of keyPressed handles a key, moving between splash, menus, text pages,
 * loading, play, level clear, payment prompts and exit. Work off the UI thread goes through one
 * Timer. startNewLevel's task rebuilds the 17 by 17 grid, items, targets and enemies from the
 * level tables, loads and pre-renders images, then sets state 1 and schedules GameTickTask every
 * 20 ms, while startClockTask counts time once a second. In play the player walks onto items to
 * chain them behind pathHead and cashes every chained item of a kind by reaching that kind's
 * target, which adds to money; enemies and the single ball can break the chain or take a life.
 * Fields such as grid, items, effects and money are read by paint and written by the timer tasks
 * and the key callbacks alike.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
	public GeLinDao_QD midlet;
	/**
	 * One Timer runs every scheduled task here, so the loader, level builder, 20 ms tick,
	 * one-second clock and exit countdown run one at a time on its single thread, while paint and
	 * the key callbacks run on the UI thread and read the same fields.
	 */
	private Timer timer = new Timer();
	private TimerTask mainTask;
	private TimerTask clockTask;
	private int frameCount;
	private int pathLength;
	/**
	 * Odd indices are floor cells and even indices the wall lines between them; 1 is a wall, 51
	 * and 52 are floor decorations, 53–57 and 58–62 are static trap cells. A half-unit position p
	 * maps to index p / 2 + 1, so a position of 6 sits on index 4 and cell centres fall on
	 * multiples of 4.
	 */
	private int[][] grid = new int[17][17];
	private Node pathHead;
	/**
	 * Item Nodes spawned from map codes 2–6, null until the first one. State 0 lies idle, 1 and 2
	 * are drawn as moving frames (addPathNode gives the chain head 2, a broken chain leaves its
	 * nodes at 1), and 3 has been cashed in; kind matches the target index that cashes it.
	 */
	private Node items[];
	/**
	 * Up to four enemies; empty slots stay null and are skipped when drawn, and startNewLevel
	 * allocates a fresh array so slots from the previous level do not carry over.
	 */
	private Node enemies[] = new Node[4];
	/**
	 * The one projectile; posX and posY of -1 mean none is in flight, and state is its direction
	 * as moveBall reads it: 0 up, 1 down, 2 left, 3 right.
	 */
	private Node ball = new Node();
	/**
	 * Indexed by item kind, then frame; drawBoard picks the frame with Math.abs(dir - 1), so dir 1
	 * to 4 gives frames 0 to 3.
	 */
	private Image[][] itemFrames = new Image[5][4];
	private Image boardBg;
	private Image wallDot;
	private Image wallHorizontal;
	private Image wallVertical;
	private Image pillar;
	private Image playerImg;
	private Image hudBg;
	private Image trapImg;
	private Image fireImg;
	private Image goalImg;
	private Image bombImg;
	private Image mainBg;
	private Image cursorImg;
	private Image bulletIcon;
	private Image floorTile;
	private Image splashImg;
	private Image titleBg;
	private Image gameplayHeart;
	private Image starImg;
	private Image signImg;
	private Image itemImg;
	private Image enemyImg;
	private Image pageBg;
	private Image pauseBg;
	private Image clearPanel;
	private Image coinImg;
	private Image ballImg;
	private Image arrowImg;
	private Image extraImg;
	private Image digitImg;
	private Image progressImg;
	private Image flameImg;
	private Image caption;
	private Image markImg;
	private Image headerImg;
	private Image labelImg;
	private Image pinImg;
	private Image flagImg;
	private Image frameImg;
	private Image counterImg;
	private Image arrowBtn;
	/**
	 * Five (x, y) pairs, one per target kind 0–4, in half-unit positions; -5 marks a kind absent
	 * from the map, which no position built as index * 2 - 2 (at least -2) can match.
	 */
	private byte targetPos[] = new byte[10];
	/**
	 * Triples of x, y and age for short-lived explosion sprites, newest first.
	 */
	private byte effects[];
	/**
	 * Player trail, newest first, as x, y and lastDir triples; updatePath trims it to nine bytes,
	 * three steps, per chained node.
	 */
	private byte pathData[];
	/**
	 * Start positions of the four enemy slots.
	 */
	private byte enemyStarts[] = new byte[8];
	/**
	 * Index 0–59 into mapValueAt; level / 10 is the stage 0–5 that picks the floor tile, the wall
	 * crops and the level-select tile.
	 */
	private byte level;
	private byte menuRow;
	private byte menuCol;
	private byte playerX;
	private byte playerY;
	/**
	 * Outside play it is the first visible line of a text page; in play it becomes a mask of held
	 * arrows, 1 up, 2 down, 4 left, 8 right, cleared by keyReleased.
	 */
	private byte scrollOffset;
	/**
	 * Requested direction, 1 up, 2 down, 3 left, 4 right, 0 none; drawBoard copies a non-zero
	 * value into lastDir, which picks the player frame.
	 */
	private byte pendingDir;
	private byte lastDir;
	/**
	 * Values 0 to 5 are the appearance frames drawn from bombImg at level start and block play
	 * keys; above 5 the player is active, and 25 selects the half-step walking frame.
	 */
	private byte actionPhase;
	/**
	 * 0 while the in-game menu is closed, otherwise its highlighted row, 1 to 5.
	 */
	private byte menuIndex;
	private byte enemyPaused;
	private byte fxPhase;
	private byte timeMin;
	private byte timeSec;
	private byte lives = 3;
	/**
	 * While non-zero, handleHit ignores contact with the player and drawBoard skips the player on
	 * odd values, so the sprite blinks; a new level and each lost life set it to 30.
	 */
	private byte invincibleTimer;
	/**
	 * Next column of the loading bar; 0 makes drawProgressBar draw the empty bar first.
	 */
	private byte sweepX;
	private byte startX;
	private byte startY;
	/**
	 * Animation counter read by drawBoard: 0–3 step the decoration frames and 11–17 swap trap
	 * cells to flagImg.
	 */
	private byte waveCounter;
	/**
	 * Selects the screen for paint and keyPressed; being static, it can be read and set from
	 * outside this instance.
	 */
	public static byte state;
	/**
	 * Level score: removeFromPath adds to it, the clock takes 5 a second while it is above 5, and
	 * startNewLevel zeroes it.
	 */
	private long money;
	/**
	 * Score shown on the clear screen; a key press there copies money into it when the two differ,
	 * and only a press with them equal moves on.
	 */
	private long moneyTarget;
	private boolean gameStarted;
	private boolean gamePaused;
	private boolean paidFlag;
	private GameData gameData;
	private Random rng = new Random();
	private Sound bgm;
	private byte[] introTune;
	private byte[] overTune;
	private byte[] levelTune;
	private byte[] winTune;
	private Image logoImg;
	private TimerTask logoTask;
	private byte exitCounter;
	private byte pauseSel;
	/**
	 * Screen that the confirm menu (state 18) returns to when its first row is chosen.
	 */
	private byte returnState;
	private SmsSender smsSender;
	private String smsCodeBase;
	/**
	 * Variant for states 14 and 16: 0 after level 3 or 10, 1 after level 15, as set by keyPressed
	 * on the clear screen.
	 */
	public static byte subState = 0;
	public String gameCode;
	public String channelSuffix;
	public String channelId;
	public String versionCode;
	public String consoleId;
	public String levelSuffix;

	public GameScreen(GeLinDao_QD owner) {
		// Tone sequences that are later handed to Sound with FORMAT_TONE.
		introTune = (new byte[] { 2, 74, 58, 64, 4, 0, 29, 36, -126, 45, 33,
				2, 48, 35, 2, 48, 37, 18, 16, 37, 18, 16, 37, 18, 16, 34, 64, 0 });
		overTune = (new byte[] { 2, 74, 58, 64, 4, 0, 35, 28, 90, 4, 32, 66,
				-123, 98, 70, 36, 32, -125, 113, 53, 18, 16, 49, 19, 81, 33, 3,
				113, 73, 18, -128, 0 });
		levelTune = (new byte[] { 2, 74, 58, 64, 4, 0, 65, 26, -125, 85, 57,
				3, 80, 33, 3, 80, 33, 3, 16, 33, 2, -16, 32, -62, 16, 47, 2, 16,
				49, 2, 16, 53, 2, 16, 49, 2, 12, 33, 2, -16, 32, -62, 16, 43, 2,
				12, 33, 3, -112, 32, -62, 16, 52, 80, 0 });
		winTune = (new byte[] { 2, 74, 58, 64, 4, 0, 57, 32, 69, 8, 50, -126,
				-119, 32, -60, -110, -95, 10, 16, -95, 42, 16, -95, 10, 18, -95,
				10, 16, -94, 13, -48, -123, 8, 80, -35, 8, 80, -123, 18, 74,
				-124, 40, 66, -124, 72, 0 });
		logoImg = null;
		exitCounter = 0;
		pauseSel = 0;
		// These fixed parts are concatenated by buildOrderCode into the text passed to SmsSender.
		smsCodeBase = "5550100";
		gameCode = "PRODUCT_CODE";
		channelSuffix = "-004";
		versionCode = "-22";
		levelSuffix = null;
		midlet = owner;
		try {
			// The Channel application property chooses the splash image; an IOException leaves
			// splashImg null.
			if (owner.getAppProperty("Channel").trim().equals("5")) {
				splashImg = Image.createImage("/splash.png");
			} else {
				splashImg = Image.createImage("/hanfish.png");
			}
		} catch (IOException ioexception) {
		}
		// State 9 paints nothing while the LoadTask scheduled by startSplash waits 1.5 seconds.
		state = 9;

		startSplash();
	}

	private void startSplash() {
		mainTask = new LoadTask(this);
		timer.schedule(mainTask, 1500L);
	}

	/**
	 * States 4 and 11 share one page renderer because both show pages[1]; state 9 and any unlisted
	 * value draw nothing.
	 */
	public final void paint(Graphics g) {

		switch (state) {

		default:
			break;

		case 0:
			drawTitle(g);
			break;

		case 1:
			drawBoard(g);
			break;

		case 2:
			drawMainMenu(g);
			break;

		case 3:
			drawHelpPage(g);
			break;

		case 4:
		case 11:
			drawTextPage(g);
			break;

		case 5:
			drawInfoPage(g);
			break;

		case 6:
			drawLevelClear(g);
			break;

		case 7:
			drawProgressBar(g);
			break;

		case 8:
			drawLevelSelect(g);
			break;

		case 9:
			break;

		case 10:
			drawIntro(g);
			break;

		case 12:
			drawGameOver(g);
			break;

		case 13:
			drawLevelNumber(g);
			break;

		case 15:
			drawSmsPrompt(g);
			break;

		case 19:
			drawLogo(g);
			break;

		case 14:
			drawPayPrompt(g);
			break;

		case 16:
			drawAnyKeyPrompt(g);
			break;

		case 18:
			drawPauseMenu(g);
			break;
		}

	}

	/**
	 * Reloads the logo resource on each paint, fills 176 by 220 with white and centres the logo
	 * using 208 as the height.
	 */
	private void drawLogo(Graphics g) {
		try {
			logoImg = Image.createImage("/logo_Motogames.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.setClip(0, 0, 176, 220);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(logoImg, (176 - logoImg.getWidth()) / 2,
				(208 - logoImg.getHeight()) / 2, 20);

	}

	/**
	 * Ticks every 500 ms starting now; only ticks while state is 19 count, so the fourth such
	 * tick, about 1.5 seconds after the first, calls destroyApp.
	 */
	private void startExitTimer() {
		logoTask = new TimerTask() {
			public final void run() {
				if (state == 19) {
					exitCounter++;
					if (exitCounter == 4) {
						midlet.destroyApp(false);
					}
				}
			}
		};
		timer.schedule(logoTask, 0L, 500L);
	}

	/**
	 * Shows the level through 6-px slots of counterImg. Below level 10 one slot at x 83 shows the
	 * strip's first glyph; otherwise the right slot at 88 shows that glyph and the left slot at 78
	 * shifts 6 px per ten above the first, so level 25 shows the second glyph.
	 */
	private void drawLevelNumber(Graphics g) {
		g.drawImage(frameImg, 47, 50, 0x14);
		if (level / 10 == 0) {
			g.setClip(83, 79, 6, 9);
			g.drawImage(counterImg, 83, 79, 0x14);
		} else {
			g.setClip(88, 79, 6, 9);
			g.drawImage(counterImg, 88, 79, 0x14);
			g.setClip(78, 79, 6, 9);
			g.drawImage(counterImg, 78 - (6 * (level / 10 - 1)), 79, 0x14);
		}
	}

	/**
	 * Loads over.png on every paint; a failed load draws nothing.
	 */
	private static void drawGameOver(Graphics g) {
		try {
			g.drawImage(Image.createImage("/over.png"), 0, 0, 20);
		} catch (IOException e) {

		}
	}

	/**
	 * Centres splashImg on a white 176 by 208 area.
	 */
	private void drawIntro(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 208);
		g.drawImage(splashImg, (176 - splashImg.getWidth()) / 2,
				(208 - splashImg.getHeight()) / 2, 20);
	}

	/**
	 * Draws six stage tiles, three per row, 49 px apart across and 52 down; tile i is locked
	 * (markImg) when i exceeds gameData.bonus[menuCol]. An open tile is built from the full wall
	 * strips by moving the image up by i times the part height (14 or 27) or, for the caption,
	 * left by i times 37, inside a translated origin that is undone afterwards.
	 */
	private void drawLevelSelect(Graphics g) {
		g.drawImage(headerImg, 14, 28, 20);
		for (int i = 0; i < 6; i++) {
			g.setClip(0, 0, 176, 208);
			g.drawImage(floorTile, 25 + 49 * (i % 3), 55 + 52 * (i / 3), 20);
			if (i > gameData.bonus[menuCol]) {
				g.drawImage(markImg, 24 + 49 * (i % 3), 52 + 52 * (i / 3), 20);
			} else {
				g.translate(49 * (i % 3), 52 * (i / 3));

				g.setClip(23, 49, 10, 14);
				g.drawImage(wallDot, 23, 49 - i * 14, 0x14);
				g.setClip(44, 49, 10, 14);
				g.drawImage(wallDot, 44, 49 - i * 14, 0x14);
				g.setClip(27, 53, 23, 27);
				g.drawImage(pillar, 27, 53 - i * 27, 0x14);
				g.setClip(23, 70, 10, 14);
				g.drawImage(wallDot, 23, 70 - i * 14, 0x14);
				g.setClip(44, 70, 10, 14);
				g.drawImage(wallDot, 44, 70 - i * 14, 0x14);
				g.setClip(22, 88, 37, 11);
				g.drawImage(caption, 22 - i * 37, 88, 0x14);
				g.translate(-49 * (i % 3), -52 * (i / 3));
			}
		}

		// The outline marks tile level / 10; level 40 gives column 1, row 1.
		g.setClip(0, 0, 176, 208);
		g.setColor(0);
		g.drawRect(19 + 49 * (level / 10 % 3), 47 + 52 * (level / 10 / 3), 39,
				38);

	}

	/**
	 * Each paint adds one to sweepX, so the bar grows with the number of paints during loading.
	 * The first paint, with sweepX at 0, draws the 4-px end cap and 99 one-px-stepped slices as
	 * the empty bar; later paints fill a 3 by 4 slice at column sweepX.
	 */
	private void drawProgressBar(Graphics g) {
		g.translate(40, 50);
		if (sweepX == 0) {
			g.setClip(0, 0, 4, 8);
			g.drawImage(progressImg, 0, 0, 20);
			for (byte i = 1; i < 100; i++) {
				g.setClip(i + 1, 0, 3, 8);
				g.drawImage(progressImg, i, 0, 0x14);
			}
		} else {
			g.setClip(sweepX, 2, 3, 4);
			g.drawImage(progressImg, sweepX - 4, 0, 20);
		}
		sweepX++;
	}

	private void drawLevelClear(Graphics g) {
		// playerY works as a one-shot flag here: at 1 the floor tiles, and when playerX is also 1
		// the pin and the menuCol heart, are painted and the flag is cleared, so later paints
		// redraw only the panel.
		if (playerY == 1) {
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 7; j++) {
					g.drawImage(floorTile, i * 30, j * 30, 20);
				}
			}
			if (playerX == 1) {
				g.drawImage(pinImg, 35, 20, 20);
				g.setClip(112, 25, 22, 21);
				g.drawImage(gameplayHeart, 112 - menuCol * 22, 25, 20);
				g.setClip(0, 0, 176, 208);
			}
			playerY = 0;
		}

		g.drawImage(clearPanel, 35, 50, 20);

		// Shows money, then moneyTarget plus the stored time for the column, both as seven digits.
		drawNumber(g, money, 85, 93, (byte) 7);

		drawNumber(g, moneyTarget + gameData.times[menuCol], 85, 129, (byte) 7);

		// The coin frame depends on how many times moneyTarget holds level_money[level]: a ratio
		// of 0 puts image column 42 in the 21-px clip, 1 puts column 21 and 2 puts column 0.
		g.setClip(100, 105, 21, 25);
		g.drawImage(coinImg,
				(int) (58L + 21L * (moneyTarget / LevelData.level_money[level])), 105, 20);

	}

	private void drawTitle(Graphics g) {
		g.drawImage(titleBg, 0, 0, 20);
	}

	/**
	 * The cursor sits 20 px lower per menuRow. A column is locked while menuCol is above
	 * gameData.stage; it then shows the lines of pages[menuCol + 2] and the sign image instead of
	 * the stored time and three hit counts.
	 */
	private void drawMainMenu(Graphics g) {
		g.drawImage(mainBg, 0, 0, 20);

		g.drawImage(cursorImg, 5, 97 + (menuRow * 20), 20);

		g.setColor(0xFFDC02);

		// Stage 0 shows two stars, stage 1 a heart in the first slot and a star in the second,
		// higher stages two hearts.
		if (gameData.stage <= 1) {
			if (gameData.stage > 0) {
				g.drawImage(starImg, 126, 38, 20);

				g.setClip(78, 28, 22, 21);
				g.drawImage(gameplayHeart, 78, 28, 20);
			} else {
				g.drawImage(starImg, 82, 28, 20);
				g.drawImage(starImg, 126, 38, 20);
			}
		} else {
			g.setClip(78, 28, 22, 21);
			g.drawImage(gameplayHeart, 78, 28, 20);

			g.setClip(122, 38, 22, 21);
			g.drawImage(gameplayHeart, 100, 38, 20);
		}

		g.setClip(0, 0, 176, 208);
		// The outline around the selected column moves 44 px right per column, with the middle one
		// 10 px higher.
		g.drawRect(44 * (menuCol + 1) - 14, menuCol == 1 ? 25 : 35, 28, 28);

		if (menuCol > gameData.stage) {
			g.setColor(0x13161);
			g.fillRect(79, 86, 89, 107);
			g.setColor(0xFFFFFF);
			for (byte j = 0; j < LevelData.pages[menuCol + 2].length; j++) {
				g.drawString(LevelData.pages[menuCol + 2][j], 85, 90 + j * 15, 20);
			}
		} else {
			g.setClip(88, 109, 39, 7);

			g.drawImage(labelImg, 88 - menuCol * 39, 109, 20);

			drawNumber(g, gameData.times[menuCol], 124, 145, (byte) 7);
			drawNumber(g, gameData.hits[menuCol][0], 109, 183, (byte) 2);
			drawNumber(g, gameData.hits[menuCol][1], 139, 183, (byte) 2);
			drawNumber(g, gameData.hits[menuCol][2], 166, 183, (byte) 2);
		}

		if (menuCol > gameData.stage) {
			g.setClip(0, 0, 176, 208);
			g.drawImage(signImg, 44 * (menuCol + 1) - 28, menuCol == 1 ? 5 : 15,
					20);
		}

	}

	/**
	 * Shows six lines of pages[0] starting at scrollOffset, so that page needs at least six lines;
	 * one arrow frame shows while scrolled down, the other while lines remain below.
	 */
	private void drawHelpPage(Graphics g) {
		g.drawImage(pageBg, 0, 0, 20);

		g.setColor(0);

		for (byte i = 0; i < 6; i++) {
			g.drawString(LevelData.pages[0][i + scrollOffset], 26, 40 + i * 15, 20);
		}
		if (scrollOffset > 0) {
			g.setClip(101, 145, 12, 7);
			g.drawImage(arrowBtn, 89, 145, 20);
		}
		if (scrollOffset < LevelData.pages[0].length - 6) {
			g.setClip(75, 145, 12, 7);
			g.drawImage(arrowBtn, 75, 145, 20);
		}
	}

	/**
	 * Same layout as drawHelpPage for pages[1]; it serves both the menu text page and the in-game
	 * one.
	 */
	private void drawTextPage(Graphics g) {
		g.drawImage(pageBg, 0, 0, 20);

		g.setColor(0x000000);
		for (byte j = 0; j < 6; j++) {
			g.drawString(LevelData.pages[1][j + scrollOffset], 26,
					40 + j * 15, 20);
		}
		if (scrollOffset > 0) {
			g.setClip(101, 145, 12, 7);
			g.drawImage(arrowBtn, 89, 145, 20);
		}
		if (scrollOffset < LevelData.pages[1].length - 6) {
			g.setClip(75, 145, 12, 7);
			g.drawImage(arrowBtn, 75, 145, 20);
		}
	}

	/**
	 * Same layout for pages[2].
	 */
	private void drawInfoPage(Graphics g) {
		g.drawImage(pageBg, 0, 0, 20);

		g.setColor(0x000000);
		for (byte j = 0; j < 6; j++) {
			g.drawString(LevelData.pages[2][j + scrollOffset], 26,
					40 + j * 15, 20);
		}
		if (scrollOffset > 0) {
			g.setClip(101, 145, 12, 7);
			g.drawImage(arrowBtn, 89, 145, 20);
		}
		if (scrollOffset < LevelData.pages[2].length - 6) {
			g.setClip(75, 145, 12, 7);
			g.drawImage(arrowBtn, 75, 145, 20);
		}
	}

	/**
	 * Paints the pre-rendered board and the HUD (score, time, level number counted from 1, lives
	 * and the column's marker), then the grid row by row.
	 */
	private void drawBoard(Graphics g) {
		g.drawImage(boardBg, 0, 0, 20);

		g.drawImage(hudBg, 0, 176, 20);

		drawNumber(g, money, 119, 188, (byte) 7);

		drawNumber(g, timeSec, 163, 196, (byte) 2);

		drawNumber(g, timeMin, 148, 196, (byte) 1);

		drawNumber(g, level + 1, 158, 182, (byte) 2);

		drawNumber(g, lives, 72, 188, (byte) 1);
		g.setClip(45, 186, 13, 11);
		g.drawImage(arrowImg, 45 - menuCol * 13, 186, 20);
		g.setClip(0, 0, 176, 208);

		// Each sprite is painted during the row that holds its cell, so things lower on the board
		// are drawn later and cover walls and sprites above them.
		for (byte row = 0; row < 17; row++) {
			g.setClip(0, 0, 176, 208);
			// Even rows hold wall dots at even columns and horizontal segments at odd ones, 21 px
			// per pair of indices and 4 px up; odd rows hold vertical segments and pillars.
			if (row % 2 == 0) {
				for (byte col = 0; col < 17; col++) {
					if (grid[row][col] == 1) {
						if (col % 2 == 0) {
							g.drawImage(wallDot, col / 2 * 21, row / 2 * 21 - 4, 20);
						} else {
							g.drawImage(wallHorizontal, col / 2 * 21 + 8, row / 2 * 21 - 4, 20);
						}
					}
				}
			} else {
				for (byte col = 0; col < 17; col++) {
					if (grid[row][col] == 1) {
						if (col % 2 == 0) {
							g.drawImage(wallVertical, col / 2 * 21, 4 + 4
									+ (row / 2 * 21) - 4, 20);
						} else {
							g.drawImage(pillar, col / 2 * 21 + 4, 4 + (row / 2 * 21) - 4, 20);
						}
					}
				}
			}

			for (byte col = 0; col < 17; col++) {
				// Decorations animate across four 13-px frames while waveCounter is 0–3 and rest
				// on the first afterwards; code 51 shows the strip's second row, 52 its first.
				if (grid[row][col] == 51) {

					g.setClip(col / 2 * 21 + 8, row / 2 * 21 + 8, 13, 13);
					if (waveCounter > 3) {
						g.drawImage(itemImg, col / 2 * 21 + 8, row / 2 * 21 - 5, 20);
					} else {
						g.drawImage(itemImg, col / 2 * 21 + 8 - 13 * waveCounter,
								row / 2 * 21 - 5, 20);
					}

				} else {
					if (grid[row][col] == 52) {

						g.setClip(col / 2 * 21 + 8, row / 2 * 21 + 8, 13, 13);
						if (waveCounter > 3) {
							g.drawImage(itemImg, col / 2 * 21 + 8, row / 2 * 21 + 8, 20);
						} else {
							g.drawImage(itemImg, col / 2 * 21 + 8 - 13 * waveCounter,
									row / 2 * 21 + 8, 20);
						}
					}
				}
				if (gameStarted) {
					// Static trap cells appear only after the start animation; their code picks a
					// 26-px column, and while waveCounter is 11–17 they show flagImg instead,
					// codes above 57 using its second frame.
					if (grid[row][col] > 52 && grid[row][col] < 58) {
						if (waveCounter > 10 && waveCounter < 18) {

							g.setClip(col / 2 * 21 + 8, row / 2 * 21 + 8, 13, 13);
							g.drawImage(flagImg, col / 2 * 21 + 8, row / 2 * 21 + 8, 20);
						} else {
							g.setClip(col / 2 * 21 + 8, row / 2 * 21 + 8, 13, 13);
							g.drawImage(trapImg, col / 2 * 21 + 8 - 26 * (grid[row][col] - 53),
									row / 2 * 21 + 8, 20);
						}

					}
					if (grid[row][col] > 57) {
						if (waveCounter > 10 && waveCounter < 18) {

							g.setClip(col / 2 * 21 + 8, row / 2 * 21 + 8, 13, 13);
							g.drawImage(flagImg, col / 2 * 21 - 5, row / 2 * 21 + 8, 20);
						} else {
							g.setClip(col / 2 * 21 + 8, row / 2 * 21 + 8, 13, 13);
							g.drawImage(trapImg, col / 2 * 21 + 8 - 26 * (grid[row][col] - 58),
									row / 2 * 21 + 8, 20);
						}

					}
				}
				g.setClip(0, 0, 176, 208);
			}
			if (gameStarted) {
				if (items != null) {
					// Idle items use the trap strip, where len 25 shifts to the neighbouring
					// frame; loose or chained items use itemFrames; collected items rise with two
					// scattered fire sprites while len is below 20.
					for (int o = 0; o < items.length; o++) {
						// An item is painted with the grid row that holds its cell (posY / 2 +
						// 1).
						if ((items[o].posY / 2) + 1 == row) {
							int px = toPixel(items[o].posX);
							int py = toPixel(items[o].posY);
							switch (items[o].state) {
							case 0:

								g.setClip(8 + px, 8 + py, 13, 13);
								g.drawImage(trapImg, 8 + px - 26 * items[o].kind
										- (items[o].len == 25 ? 13 : 0),
										8 + py, 20);
								break;

							case 1:
							case 2:

								g.setClip(10 + px, 10 + py, 10, 10);
								g.drawImage(itemFrames[items[o].kind][Math
										.abs(items[o].dir - 1)], 10 + px, 10 + py, 20);
								break;

							case 3:

								if (items[o].len < 20) {

									g.setClip(10 + px, 10 + py - items[o].len * 10, 10, 10);
									g.drawImage(itemFrames[items[o].kind][1], 10 + px, 10 + py
											- items[o].len * 10, 20);
									// The fire x is scattered within 13 px by (posX * 7 + posY *
									// 3) % 13, and the clip height grows from 10 to 20 to 40 px as
									// len goes 0, 1, 2.
									g
											.setClip(px + (items[o].posX * 7 + items[o].posY * 3)
													% 13, 30 + py - items[o].len * 17, 10,
													(items[o].len == 0) ? 10 : (items[o].len == 1) ? 20
															: 40);
									g.drawImage(fireImg, px + (items[o].posX * 7 + items[o].posY
											* 3)
											% 13, 30 + py - items[o].len * 17, 20);

									g
											.setClip(px + (items[o].posX * 3 + items[o].posY * 7)
													% 13, 30 + py - items[o].len * 17, 10,
													(items[o].len == 0) ? 10 : (items[o].len == 1) ? 20
															: 40);
									g.drawImage(fireImg, px + (items[o].posX * 3 + items[o].posY
											* 7)
											% 13, 30 + py - items[o].len * 17, 20);
								}
								break;
							}
						}
					}
				}
				for (byte p = 0; p < 4; p++) {
					// An enemy with len of 20 or more is drawn only on even values, so it blinks.
					if (enemies[p] == null || (enemies[p].posY + 3) / 2 != row
							|| enemies[p].len >= 20 && enemies[p].len % 2 != 0) {
						continue;
					}
					int px = toPixel(enemies[p].posX);
					int py = toPixel(enemies[p].posY);
					g.setClip(2 + px, 5 + py, 27, 20);
					// Frame column: dir 0 uses the column at 54 px, showing its 27-px alternate
					// when len is a multiple of 2 (kinds 0 and 3), 12 (kind 1) or 15 (kinds 2 and
					// 4), or above 0 for kind 5; a moving enemy uses column 54 * (dir - 1); the
					// row is 20 px per kind.
					switch (enemies[p].kind) {
					case 0:
					case 3:
						g
								.drawImage(
										enemyImg,
										2 + px
												- (enemies[p].dir == 0 ? 54
														: 54 * (enemies[p].dir - 1))
												- ((enemies[p].dir == 0 && enemies[p].len % 2 == 0) ? 27
														: 0), 5 + py - 20 * enemies[p].kind,
										20);
						break;
					case 1:
						g
								.drawImage(
										enemyImg,
										2 + px
												- (enemies[p].dir == 0 ? 54
														: 54 * (enemies[p].dir - 1))
												- ((enemies[p].dir == 0 && enemies[p].len % 12 == 0) ? 27
														: 0), 5 + py - 20 * enemies[p].kind,
										20);
						break;
					case 2:
					case 4:
						g
								.drawImage(
										enemyImg,
										2 + px
												- (enemies[p].dir == 0 ? 54
														: 54 * (enemies[p].dir - 1))
												- ((enemies[p].dir == 0 && enemies[p].len % 15 == 0) ? 27
														: 0), 5 + py - 20 * enemies[p].kind,
										20);
						break;
					case 5: {
						g
								.drawImage(
										enemyImg,
										2 + px
												- (enemies[p].dir == 0 ? 54
														: 54 * (enemies[p].dir - 1))
												- ((enemies[p].dir == 0 && enemies[p].len > 0) ? 27
														: 0), 5 + py - 20 * enemies[p].kind,
										20);
					}
						break;
					}
				}

				// The ball is drawn during the row of its cell, without a clip.
				if (ball.posX != -1 && row == ball.posY / 2 + 1) {
					int px = toPixel(ball.posX);
					int py = toPixel(ball.posY);
					g.setClip(0, 0, 176, 208);
					g.drawImage(ballImg, 10 + px, 10 + py, 20);
				}
				// The sprite row is 21 px per menuCol, so each menu column has its own player art.
				if (row == playerY / 2 + 1) {
					int px = toPixel(playerX);
					int py = toPixel(playerY);
					g.setClip(6 + px, 2 + py, 17, 21);
					if (pendingDir != 0) {
						lastDir = pendingDir;
					}
					if (actionPhase > 5) {
						// blink while invincible
						if (invincibleTimer % 2 == 0) {
							// lastDir 1 uses the frame at 102 px; 2 to 4 step 34 px per direction,
							// and actionPhase 25 shifts to the 17-px half frame.
							if (lastDir == 1) {
								g.drawImage(playerImg, 6 + px - 102, 2 + py
										- (((menuCol) * 21)), 0x14);
							} else {
								g.drawImage(playerImg, 6 + px - (34 * (lastDir - 2))
										- (actionPhase == 25 ? 17 : 0), 2 + py
										- (((menuCol) * 21)), 0x14);
							}

						}
						// extraImg bobs 0–2 px with invincibleTimer % 3; flameImg cycles three
						// 15-px frames with fxPhase % 3.
						if (invincibleTimer != 0) {
							g.setClip(0, 0, 176, 208);
							g.drawImage(extraImg, 10 + px, py - 10
									+ (invincibleTimer % 3), 0x14);
						}

						if (fxPhase != 0) {
							g.setClip(px + 7, py - 10, 15, 14);

							g.drawImage(flameImg, px + 7
									- (15) * (fxPhase % 3), py - 10, 20);
						}
					} else {
						g.setClip(px, py, 29, 29);
						g.drawImage(bombImg, px - 28 + (actionPhase / 2 - 1) * 29, py,
								20);
					}
				}
			} else {

				// Before play starts, items with len 1–3 show appearance frames, len 0 hides them
				// and a larger len shows the idle trap frame.
				for (byte t = 0; t < items.length; t++) {
					int px = toPixel(items[t].posX);
					int py = toPixel(items[t].posY);
					switch (items[t].len) {
					case 0:
						break;

					case 1:
					case 2:
					case 3:
						g.setClip(px, py, 29, 29);
						g.drawImage(bombImg, px - 28 + (items[t].len - 1) * 29, py,
								20);
						break;

					default:
						if (items[t].posY / 2 + 1 == row) {
							g.setClip(8 + px, 8 + py, 13, 13);
							g.drawImage(trapImg, 8 + px - 26 * items[t].kind
									- (items[t].len == 25 ? 13 : 0), 8 + py, 20);
						}
						break;
					}
				}

				int px = toPixel(playerX);
				int py = toPixel(playerY);
				// The first paint that finds actionPhase above 5 sets gameStarted and starts the
				// clock; later paints take the gameStarted branch, so the clock starts once per
				// level from here.
				switch (actionPhase) {
				case 0:
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					g.setClip(px, py, 29, 29);
					g.drawImage(bombImg, px - 28 + (actionPhase / 2 - 1) * 29, py, 20);
					break;
				default:
					gameStarted = true;
					startClockTask();
					break;
				}
			}
		}

		// age / 2 picks a 29-px bombImg frame, so an effect of age 4 shows frame 2.
		if (effects != null) {
			for (int u = 0; u < effects.length / 3; u++) {
				int px = effects[u * 3] / 4 * 21;
				int py = effects[u * 3 + 1] / 4 * 21;
				// scatter each explosion a little inside its cell
				switch (effects[u * 3] % 4) {
				case 3:
					px += 5;
				case 2:
					px += 6;
				case 1:
					px += (effects[u * 3] * 3 + effects[u * 3 + 1] * 7) % 6;
					break;
				default:
					break;
				}
				switch (effects[u * 3 + 1] % 4) {
				case 3:
					py += 5;
				case 2:
					py += 6;
				case 1:
					py += (effects[u * 3] * 7 + effects[u * 3 + 1] * 3) % 6;
					break;
				default:
					break;
				}

				g.setClip(px, py, 29, 29);
				g.drawImage(bombImg, px - effects[u * 3 + 2] / 2 * 29, py, 20);
			}
		}

		// A non-zero menuIndex draws the in-game menu over the board, its bullet 20 px lower per
		// row.
		if (menuIndex > 0) {
			g.setClip(0, 0, 176, 208);

			g.drawImage(pauseBg, 0, 77, 20);
			g.drawImage(bulletIcon, 5, 61 + menuIndex * 20, 20);
		}

	}

	/**
	 * Draws val right-aligned in exactly digits places, leading zeros included, recursing one
	 * place at a time 5 px to the left; val 123 with 7 digits shows 0000123, and a longer val
	 * loses its upper digits.
	 */
	private void drawNumber(Graphics g, long val, int xPos, int yPos, byte digits) {
		g.setClip(xPos - 4, yPos, 4, 7);
		g.drawImage(digitImg, xPos - 4 - (int) ((val % 10L) * 4L), yPos, 20);
		if (digits != 1) {
			drawNumber(g, val / 10L, xPos - 5, yPos, (byte) (digits - 1));
		}
	}

	/**
	 * Negative codes pair with number keys as arrows: -1 with 2 for up, -2 with 8 for down, -3
	 * with 4 for left, -4 with 6 for right; -5 and -6 mostly confirm and -7 mostly cancels or goes
	 * back.
	 */
	public final void keyPressed(int k) {
		switch (state) {
		default:
			break;
		case 0:
			state = 2;
			repaint();
			break;
		case 1:
			// Play keys wait until gameStarted is set and the appearance animation is past.
			if (!gameStarted || actionPhase <= 5)
				break;
			switch (menuIndex) {
			// With the menu open, -7 closes it, -5 or -6 runs the highlighted row, and up or down
			// move between rows 1 and 5.
			default:
				switch (k) {
				case -7:
					menuIndex = 0;
					gamePaused = false;
					break;
				case -6:
				case -5:
					switch (menuIndex) {
					case 1:
						menuIndex = 0;
						gamePaused = false;
						break;
					// Quitting to the main menu cancels the tick and clock and rounds level down
					// to its stage start, 27 becoming 20.
					case 5:
						if (gameData.completed) {
							bgm.stop();
						}
						if (mainTask != null) {
							mainTask.cancel();
						}
						if (clockTask != null) {
							clockTask.cancel();
						}
						effects = null;
						state = 2;
						level = (byte) ((level / 10) * 10);
						repaint();
						break;
					// gameData.completed acts as the music switch here: turning it on starts
					// levelTune, turning it off stops the music.
					case 2:
						if (gameData.completed) {
							gameData.completed = false;
							bgm.stop();

						} else {
							gameData.completed = true;
							bgm = new Sound(levelTune, Sound.FORMAT_TONE);
							bgm.play(0);

						}
						break;
					case 3:
						effects = null;
						state = 0xb;
						scrollOffset = 0;
						break;
					case 4:
						if (mainTask != null) {
							mainTask.cancel();
						}
						if (clockTask != null) {
							clockTask.cancel();
						}
						// Restarts the current level after cancelling both tasks.
						startNewLevel();

						break;
					}
					break;
				case -1:
				case KEY_NUM2:
					if (menuIndex > 1) {
						menuIndex--;
					}
					break;
				case -2:
				case KEY_NUM8:
					if (menuIndex < 5) {
						menuIndex++;
					}
					break;
				}
				break;
			case 0:
				switch (k) {
				case -4:
				case KEY_NUM6:
					// Each arrow sets its held bit; a horizontal turn is taken only when playerY
					// is on a row centre (a multiple of 4), and a vertical one only when playerX
					// is on a column centre.
					scrollOffset |= 8;
					if (playerY % 4 == 0) {
						pendingDir = 4;
					}

					break;
				case -3:
				case KEY_NUM4:
					scrollOffset |= 4;
					if (playerY % 4 == 0) {
						pendingDir = 3;
					}
					break;
				case -2:
				case KEY_NUM8:
					scrollOffset |= 2;
					if (playerX % 4 == 0) {
						pendingDir = 2;
					}
					break;
				case -1:
				case KEY_NUM2:
					scrollOffset |= 1;
					if (playerX % 4 == 0) {
						pendingDir = 1;
					}
					break;
				// -6 opens the in-game menu at row 1, which also pauses the clock.
				case -6:
					gamePaused = true;
					menuIndex = 1;
					scrollOffset = 0;

					break;
				// -7 toggles the pause without opening the menu, stopping the music and restarting
				// it on resume.
				case -7:
					if (bgm != null) {
						bgm.stop();
					}
					if (!gamePaused) {
						gamePaused = true;
						scrollOffset = 0;
						if (bgm != null) {
							bgm.stop();
						}
					} else if (gamePaused) {
						gamePaused = false;
						if (bgm != null) {
							bgm.play(0);
						}
					}
					break;
				}
				break;
			}
			break;

		case 2:
			switch (k) {

			case -2:
			case KEY_NUM8:
				if (menuRow < 4) {
					menuRow++;
					repaint();
				}
				break;
			case -1:
			case KEY_NUM2:
				if (menuRow > 0) {
					menuRow--;
					repaint();
				}
				break;
			case -4:
			case KEY_NUM6:
				if (menuCol < 2) {
					menuCol++;
					repaint();
				}
				break;

			case -3:
			case KEY_NUM4:
				if (menuCol > 0) {
					menuCol--;
					repaint();
				}
				break;

			// Row 0 starts play in menuCol's column when it is unlocked: level 0 at once if bonus
			// is 0 for that column, otherwise the level-select screen.
			case -6:
			case -5:
				switch (menuRow) {
				case 0:
					if (menuCol <= gameData.stage) {
						if (gameData.bonus[menuCol] == 0) {
							level = 0;
							startNewLevel();
						} else {

							// startNewLevel replaces wallDot and pillar with single-stage crops, but
							// this screen draws every stage from the full strips, so they are
							// reloaded here.
							state = 8;
							try {
								wallDot = Image.createImage("/dian.png");
								pillar = Image.createImage("/kuai.png");
							} catch (IOException ioexception) {
							}
							repaint();
						}
					}
					break;

				case 4:
					// Saves before leaving; Channel 1 shows the logo screen (state 19) and exits
					// after the countdown, any other channel exits at once.
					gameData.save();
					if (bgm != null) {
						bgm.stop();
					}
					if (midlet.getAppProperty("Channel").trim().equals("1")) {
						state = 19;
						startExitTimer();
					} else {
						midlet.destroyApp(false);
					}

					repaint();
					break;
				default:
					// Rows 1 to 3 open states 3 to 5.
					state = (byte) (2 + menuRow);
					repaint();
					break;
				}
				break;
			}
			break;

		case 3:
		case 4:
		case 5:
			switch (k) {
			case -2:
			case KEY_NUM8:
				// pages[state - 3] matches the draw methods: state 3 scrolls pages[0], 4 pages[1],
				// 5 pages[2].
				if (scrollOffset < LevelData.pages[state - 3].length - 6) {
					scrollOffset++;
					repaint();
				}
				break;

			case -1:
			case KEY_NUM2:
				if (scrollOffset > 0) {
					scrollOffset--;
					repaint();
				}
				break;

			case -7:
				scrollOffset = 0;
				state = 2;
				repaint();
				break;
			}
			break;

		case 6:
			// The first press while the two scores differ snaps moneyTarget to money; a press with
			// them equal advances to the next level.
			if (money == moneyTarget) {
				level++;
				// bonus holds the highest unlocked stage (level / 10) for this column; replaying a
				// lower stage leaves it as it is.
				if (level / 10 > gameData.bonus[menuCol])
					gameData.bonus[menuCol] = (byte) (level / 10);
				mainTask.cancel();

				// Levels 3 (while GameData.speed is 0), 10 (while it is 1) and 15 stop at the
				// payment prompt; reaching level 60, past the last map, shows the final screen
				// with winTune when music is on.
				if ((level == 3 && GameData.speed == 0)
						|| (level == 10 && GameData.speed == 1)) {
					state = 0xe;
					subState = 0;
					repaint();
				}

				else if (level == 15) {
					state = 0xe;
					subState = 1;
					repaint();
				} else {
					if (level == 60) {
						state = 0xc;
						if (gameData.completed) {
							bgm.stop();
							bgm = new Sound(winTune, Sound.FORMAT_TONE);
							bgm.play(0);
						}
						repaint();
					} else {
						startNewLevel();
					}
				}
			} else {
				moneyTarget = money;
			}
			break;

		// Left and right move one tile (10 levels) and up and down a row of three; a move to a
		// higher stage is taken only when the new level / 10 is not above bonus[menuCol]. Fire or
		// -6 starts the selected stage's first level.
		case 8:
			switch (k) {
			case -2:
			case KEY_NUM8:
				if (level < 50) {
					if (level < 30) {
						if ((level + 30) / 10 <= gameData.bonus[menuCol]) {
							level = (byte) (level + 30);
						}
					} else {
						level = (byte) (level - 20);
					}
				}
				break;

			case -1:
			case KEY_NUM2:
				if (level >= 10) {
					if (level < 30) {
						if ((level + 20) / 10 <= gameData.bonus[menuCol]) {
							level = (byte) (level + 20);
						}
					} else {
						level = (byte) (level - 30);
					}
				}
				break;
			case -4:
			case KEY_NUM6:
				if (level < 50 && (level + 10) / 10 <= gameData.bonus[menuCol]) {
					level = (byte) (level + 10);

				}
				break;

			case -3:
			case KEY_NUM4:
				if (level >= 10) {
					level = (byte) (level - 10);
				}
				break;

			case -5:
			case -6:
				level = (byte) ((level / 10) * 10);
				startNewLevel();
				break;
			}
			repaint();
			break;

		case 11:
			// The in-game text page scrolls pages[1], and -7 returns to play.
			switch (k) {
			case -2:
			case KEY_NUM8:
				if (scrollOffset < LevelData.pages[1].length - 6) {
					scrollOffset++;
					repaint();
				}
				break;
			case -1:
			case KEY_NUM2:
				if (scrollOffset > 0) {
					scrollOffset--;
					repaint();
				}
				break;
			case -7:
				scrollOffset = 0;
				state = 1;
				break;
			}
			break;

		case 12:
			state = 2;
			repaint();
			break;

		case 13:
			// '*' restarts the current stage with full lives
			if (k == KEY_STAR) {
				lives = 3;
				level = (byte) (level - level % 10);
				startNewLevel();
			}
			break;

		case 15:
			// -6 builds the SmsSender on first use and sends; after a send that throws nothing the
			// sender is dropped so the next press builds a fresh order code, while a failed send
			// keeps it for a retry. -7 asks for confirmation through state 18.
			switch (k) {
			case -7:
				state = 18;
				returnState = 15;
				break;
			case -6:
				if (smsSender == null) {
					smsSender = new SmsSender(smsCodeBase, buildOrderCode());
				}
				try {
					smsSender.send();
					if (smsSender != null) {
						smsSender = null;
					}
				} catch (Exception e) {
					System.out.println("smss error");
				}

				break;
			}
			repaint();
			break;

		case 14:
			// subState 0: -6 goes to the SMS prompt and -7 to the confirm menu that returns here.
			// subState 1: -6 goes to the SMS prompt and -7 declines and starts the next level.
			if (subState == 0) {
				switch (k) {
				case -6:
					state = 0xf;
					break;
				case -7:

					state = 18;
					returnState = 14;
					break;
				}
			} else if (subState == 1) {
				switch (k) {

				case -6:

					state = 0xf;
					break;
				case -7:

					startNewLevel();
					repaint();
					break;
				}
			}
			repaint();
			break;

		case 16:
			// Any key continues: subState 0 raises GameData.speed, which moves the prompt check
			// from level 3 to level 10 when going from 0 to 1, and subState 1 sets GameData.muted;
			// both save and start the level.
			if (subState == 0) {

				GameData.speed++;
				gameData.save();
				startNewLevel();
			} else if (subState == 1) {
				GameData.muted = true;
				gameData.save();
				startNewLevel();
			}

			repaint();
			break;

		case 18:
			// Up and down choose between the two rows; -6 or -5 returns to returnState on row 0,
			// or on row 1 quits to the main menu as the in-game menu does.
			if (k == -1 && pauseSel == 1) {
				pauseSel = 0;
			}

			if (k == -2 && pauseSel == 0) {
				pauseSel = 1;
			}

			if (k == -6 || k == -5) {
				switch (pauseSel) {
				case 0:
					state = returnState;
					break;
				case 1:

					if (gameData.completed) {
						bgm.stop();
					}
					if (mainTask != null) {
						mainTask.cancel();
					}
					if (clockTask != null) {
						clockTask.cancel();
					}
					effects = null;
					state = 2;
					level = (byte) ((level / 10) * 10);
					break;
				}
			}
			repaint();
			break;
		}
	}

	public final void keyReleased(int k) {
		// Releasing any arrow during play clears the whole held-key mask, not just that key's bit.
		switch (state) {
		case 1:
			switch (k) {
			default:
				break;

			case -4:
			case -3:
			case -2:
			case -1:
			case KEY_NUM2:
			case KEY_NUM4:
			case KEY_NUM6:
			case KEY_NUM8:
				scrollOffset = 0;
				break;
			}
			break;
		}
	}

	private void startNewLevel() {
		// Runs on the Timer thread, not in a key or paint callback. It shows the progress bar,
		// rebuilds grid, items, enemies and targets for level, loads images and then enters play
		// (state 1).
		mainTask = new TimerTask() {

			public final void run() {
				scrollOffset = 0;
				enemyPaused = 0;
				fxPhase = 0;
				pathHead = null;
				pathLength = 0;
				effects = null;
				if (bgm != null) {
					bgm.stop();
				}
				state = 7;
				sweepX = 0;
				repaint();
				// A new level starts with 30 invincible ticks, zero money and a fresh enemy array.
				invincibleTimer = 30;
				money = 0L;
				enemies = new Node[4];
				actionPhase = 0;
				// Targets go back to -5 so kinds missing from this map match no position.
				for (byte i = 0; i < 10; i++) {
					targetPos[i] = -5;
				}
				pathData = null;
				menuIndex = 0;
				gamePaused = false;
				items = null;
				resetCounters();
				gameStarted = false;
				lastDir = 2;
				ball.posX = -1;
				ball.posY = -1;
				repaint();

				// build the grid and the sprites from the level map
				for (int i = 0; i < 17; i++) {
					for (int j = 0; j < 17; j++) {
						int cell = mapValueAt(level, i, j);
						// Map codes 2–6 spawn an item of kind code-2, 7–11 place the five
						// targets, 12–49 fill up to four enemy slots (later ones are dropped) and
						// 100 is the start. Cell (i, j) becomes position (j*2-2, i*2-2), so floor
						// cells at odd indices land on multiples of 4.
						if (cell > 1 && cell < 7) {
							// rng.nextInt() % 20 keeps the sign, so it ranges from -19 to 19.
							// Cases 1 and 2 each hit about 1 time in 39, and those cells become
							// static codes 53–57 or 58–62 instead of an item.
							switch (rng.nextInt() % 20) {
							case 1:
								grid[i][j] = cell + 51;
								break;
							case 2:
								grid[i][j] = cell + 56;
								break;
							default:
								grid[i][j] = 0;
								// items grows by one element per spawned item by copying into a
								// longer array.
								if (items != null) {
									Node[] old = items;
									items = new Node[old.length + 1];
									for (int n = 0; n < old.length; n++) {
										items[n] = old[n];
									}
								} else {
									items = new Node[1];
								}
								items[items.length - 1] = new Node();
								items[items.length - 1].posX = (byte) (j * 2 - 2);
								items[items.length - 1].posY = (byte) (i * 2 - 2);
								items[items.length - 1].kind = (byte) (cell - 2);
								items[items.length - 1].len = 0;
								break;
							}
						} else if (cell > 6 && cell < 12) {
							grid[i][j] = 0;
							targetPos[(cell - 7) * 2] = (byte) (j * 2 - 2);
							targetPos[(cell - 7) * 2 + 1] = (byte) (i * 2 - 2);
						} else if (cell > 11 && cell < 50) {
							grid[i][j] = 0;
							for (byte n = 0; n < 4; n++) {
								if (enemies[n] == null) {
									enemies[n] = new Node();
									enemyStarts[n * 2] = enemies[n].posX = (byte) (j * 2 - 2);
									enemyStarts[n * 2 + 1] = enemies[n].posY = (byte) (i * 2 - 2);
									enemies[n].kind = (byte) (cell - 12);
									break;
								}
							}
						} else if (cell == 100) {
							grid[i][j] = 0;
							byte px = (byte) (j * 2 - 2);
							startX = px;
							playerX = px;
							byte py = (byte) (i * 2 - 2);
							startY = py;
							playerY = py;
						} else if (i % 2 == 1 && j % 2 == 1 && cell == 0) {
							// rng.nextInt() % 4 runs from -3 to 3, so 1 and 2 each come up about 1
							// time in 7 and turn empty floor cells into decorations.
							switch (rng.nextInt() % 4) {
							case 1:
								grid[i][j] = 51;
								break;
							case 2:
								grid[i][j] = 52;
								break;
							default:
								grid[i][j] = 0;
								break;
							}
						} else {
							grid[i][j] = cell;
						}
					}
				}
				pendingDir = 0;
				scrollOffset = 0;
				repaint();
				// The title and splash images are released and a collection requested before the
				// level images load.
				titleBg = null;
				splashImg = null;
				System.gc();
				// Four repaints follow each load so paint keeps advancing the loading bar; an
				// IOException stops the remaining loads and leaves those images as they were.
				try {
					boardBg = Image.createImage("/floor.png");
					repaint();
					repaint();
					repaint();
					repaint();
					hudBg = Image.createImage("/caidan.png");
					repaint();
					repaint();
					repaint();
					repaint();
					trapImg = Image.createImage("/kun.png");
					repaint();
					repaint();
					repaint();
					repaint();
					fireImg = Image.createImage("/star.png");
					repaint();
					repaint();
					repaint();
					repaint();
					goalImg = Image.createImage("/fang.png");
					repaint();
					repaint();
					repaint();
					repaint();
					ballImg = Image.createImage("/zd.png");
					repaint();
					repaint();
					repaint();
					repaint();
					arrowImg = Image.createImage("/z.png");
					repaint();
					repaint();
					repaint();
					repaint();
					extraImg = Image.createImage("/jt.png");
					repaint();
					repaint();
					repaint();
					repaint();
					itemImg = Image.createImage("/item.png");
					repaint();
					repaint();
					repaint();
					repaint();
					enemyImg = Image.createImage("/guai.png");
					repaint();
					repaint();
					repaint();
					repaint();
					pauseBg = Image.createImage("/b.png");
					repaint();
					repaint();
					repaint();
					repaint();
					coinImg = Image.createImage("/jj.png");
					repaint();
					repaint();
					repaint();
					repaint();
					playerImg = Image.createImage("/player.png");
					repaint();
					repaint();
					repaint();
					repaint();
					flameImg = Image.createImage("/power.png");
					repaint();
					repaint();
					repaint();
					repaint();
					wallDot = Image.createImage("/dian.png");
					repaint();
					repaint();
					repaint();
					repaint();
					wallHorizontal = Image.createImage("/heng.png");
					repaint();
					repaint();
					repaint();
					repaint();
					wallVertical = Image.createImage("/shu.png");
					repaint();
					repaint();
					repaint();
					repaint();
					pillar = Image.createImage("/kuai.png");
					repaint();
					repaint();
					repaint();
					repaint();
					clearPanel = Image.createImage("/tg.png");
					repaint();
					repaint();
					repaint();
					repaint();
					pinImg = Image.createImage("/ff.png");
					repaint();
					repaint();
					repaint();
					repaint();
					flagImg = Image.createImage("/item2.png");
					repaint();
					repaint();
					repaint();
					repaint();
					frameImg = Image.createImage("/js.png");
					repaint();
					repaint();
					repaint();
					repaint();
					counterImg = Image.createImage("/s69.png");
					repaint();
					repaint();
					repaint();
					repaint();
					// itemFrames[k] takes frames 1 to 4 of the file prefix for kind k.
					for (byte i = 0; i < 4; i++) {
						itemFrames[0][i] = Image.createImage("/aa" + (i + 1) + ".png");
					}
					for (byte i = 0; i < 4; i++) {
						itemFrames[1][i] = Image.createImage("/bb" + (i + 1) + ".png");
					}
					for (byte i = 0; i < 4; i++) {
						itemFrames[2][i] = Image.createImage("/cc" + (i + 1) + ".png");
					}
					for (byte i = 0; i < 4; i++) {
						itemFrames[3][i] = Image.createImage("/dd" + (i + 1) + ".png");
					}
					for (byte i = 0; i < 4; i++) {
						itemFrames[4][i] = Image.createImage("/ee" + (i + 1) + ".png");
					}
				} catch (IOException e) {
				}

				// pre-render the floor and walls of this stage into one background
				Image floor = Image.createImage(21, 21);
				// boardBg holds one 21-px floor tile per stage side by side, and level / 10 picks
				// the column. The 9 by 9 tiles cover the 176 by 176 board.
				floor.getGraphics().drawImage(boardBg, -level / 10 * 21, 0, 20);
				repaint();
				boardBg = Image.createImage(176, 176);
				Graphics bg = boardBg.getGraphics();
				repaint();
				for (int i = 0; i < 9; i++) {
					for (int j = 0; j < 9; j++) {
						bg.drawImage(floor, i * 21, j * 21, 20);
					}
				}
				// Walls are drawn into the background from the full strips, moved up by level / 10
				// times the part height (14, 15 or 27) to reach this stage's art.
				for (int i = 0; i < 17; i++) {
					for (int j = 0; j < 17; j++) {
						if (grid[i][j] == 1) {
							if (i % 2 == 0) {
								if (j % 2 == 0) {
									bg.setClip(j / 2 * 21, i / 2 * 21 - 4, 10, 14);
									bg.drawImage(wallDot, j / 2 * 21 - 10, i / 2 * 21 - 4 - level / 10 * 14, 20);
								} else {
									bg.setClip(j / 2 * 21 + 8, i / 2 * 21 - 4, 15, 14);
									bg.drawImage(wallHorizontal, j / 2 * 21 + 8 - 15, i / 2 * 21 - 4 - level / 10 * 14, 20);
								}
							} else if (j % 2 == 0) {
								bg.setClip(j / 2 * 21, i / 2 * 21 + 4, 10, 15);
								bg.drawImage(wallVertical, j / 2 * 21 - 10, i / 2 * 21 + 4 - level / 10 * 15, 20);
							} else {
								bg.setClip(j / 2 * 21 + 4, i / 2 * 21, 23, 27);
								bg.drawImage(pillar, j / 2 * 21 + 4 - 23, i / 2 * 21 - level / 10 * 27, 20);
							}
						}
					}
				}
				// Target i is drawn at its cell from the i-th 13-px frame of goalImg.
				for (int i = 0; i < 5; i++) {
					bg.setClip(8 + targetPos[i * 2] / 4 * 21, 8 + targetPos[i * 2 + 1] / 4 * 21, 13, 13);
					bg.drawImage(goalImg, 8 + targetPos[i * 2] / 4 * 21 - i * 13,
							8 + targetPos[i * 2 + 1] / 4 * 21, 20);
				}
				// From here on wallDot, wallHorizontal, wallVertical and pillar hold only this
				// stage's crop, which drawBoard draws at offset 0.
				Image dot = Image.createImage(8, 12);
				dot.getGraphics().drawImage(wallDot, 0, -level / 10 * 14, 20);
				wallDot = dot;
				Image horizontal = Image.createImage(15, 12);
				horizontal.getGraphics().drawImage(wallHorizontal, 0, -level / 10 * 14, 20);
				wallHorizontal = horizontal;
				Image vertical = Image.createImage(8, 15);
				vertical.getGraphics().drawImage(wallVertical, 0, -level / 10 * 15, 20);
				wallVertical = vertical;
				Image block = Image.createImage(21, 25);
				block.getGraphics().drawImage(pillar, 0, -level / 10 * 27, 20);
				pillar = block;
				repaint();
				// Play begins only after the crops exist, since drawBoard draws the cropped images
				// at offset 0.
				state = 1;
				if (gameData.completed) {
					if (bgm != null) {
						bgm.stop();
					}
					bgm = new Sound(levelTune, Sound.FORMAT_TONE);
					bgm.play(0);
				}
				// This cancel hits the finished one-shot builder; startGameTick then points
				// mainTask at the tick task that later cancels stop.
				mainTask.cancel();
				startGameTick();
			}
		};
		timer.schedule(mainTask, 0L);
	}

	/**
	 * Schedules GameTickTask every 20 ms with no delay and keeps it in mainTask so quitting,
	 * restarting or losing can cancel it.
	 */
	private void startGameTick() {
		mainTask = new GameTickTask(this);
		timer.schedule(mainTask, 0L, 20L);
	}

	/**
	 * Tests a player step for dir 1 up, 2 down, 3 left, 4 right: the wall line next to the
	 * player's index and the index beyond it must not be 1, and index 1 or 15 refuses at the
	 * border. A player at (6, 6) sits on index (4, 4); moving right needs grid[4][5] and
	 * grid[4][6] not to be 1.
	 */
	private boolean canMoveDirection(byte dir) {
		byte xIndex = (byte) (playerX / 2 + 1);
		byte yIndex = (byte) (playerY / 2 + 1);
		switch (dir) {
		default:
			break;

		case 1:
			if (yIndex > 1 && grid[yIndex - 1][xIndex] != 1
					&& grid[yIndex - 2][xIndex] != 1) {
				return true;
			}
			break;

		case 3:
			if (xIndex > 1 && grid[yIndex][xIndex - 1] != 1
					&& grid[yIndex][xIndex - 2] != 1) {
				return true;
			}
			break;

		case 4:
			if (xIndex < 15 && grid[yIndex][xIndex + 1] != 1
					&& grid[yIndex][xIndex + 2] != 1) {
				return true;
			}
			break;

		case 2:
			if (yIndex < 15 && grid[yIndex + 1][xIndex] != 1
					&& grid[yIndex + 2][xIndex] != 1) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Prepends (playerX, playerY, lastDir) by copying into an array 3 bytes longer.
	 */
	private void savePathStep() {
		if (pathData != null) {
			byte[] oldPath = pathData;
			pathData = new byte[oldPath.length + 3];
			for (int i = 0; i < oldPath.length; i++) {
				pathData[i + 3] = oldPath[i];
			}
		} else {
			pathData = new byte[3];
		}
		pathData[0] = playerX;
		pathData[1] = playerY;
		pathData[2] = lastDir;
	}

	/**
	 * Drops the last, oldest triple; pathData must not be null, and removing the only triple sets
	 * it to null.
	 */
	private void popPathStep() {
		if (pathData.length == 3) {
			pathData = null;
		} else {
			byte[] oldPath = pathData;
			pathData = new byte[pathData.length - 3];
			for (int i = 0; i < pathData.length; i++) {
				pathData[i] = oldPath[i];
			}
		}
	}

	/**
	 * The first node becomes the head with state 2 and len 2; later ones go to Node.append on the
	 * head. Either way an effect appears at the player's position and pathLength grows by one.
	 */
	private void addPathNode(Node sp) {
		if (pathHead == null) {
			pathHead = sp;
			sp.state = 2;
			sp.len = 2;
			sp.next = null;
			addEffect(playerX, playerY);
		} else {
			pathHead.append(sp);
			addEffect(playerX, playerY);
		}
		pathLength++;
	}

	/**
	 * Prepends an (x, y, age 0) triple. effects is null when empty, never zero-length.
	 */
	private void addEffect(byte x, byte y) {
		if (effects != null) {
			byte[] old = effects;
			effects = new byte[old.length + 3];
			for (int i = 0; i < old.length; i++) {
				effects[i + 3] = old[i];
			}
		} else {
			effects = new byte[3];
		}
		effects[0] = x;
		effects[1] = y;
		effects[2] = 0;
	}

	/**
	 * Ages each triple by one and removes those that reached 5 by cutting from the end. That
	 * relies on ages rising toward the end, which holds because addEffect prepends at age 0 and
	 * all triples age together: ages 0, 3, 5 become 1, 4. An effect is drawn at ages 0 to 5 before
	 * it goes.
	 */
	private void ageEffects() {
		if (effects != null) {
			for (int a = 0; a < effects.length / 3; a++) {
				if (effects[a * 3 + 2] >= 5) {
					if (effects.length == 3) {
						effects = null;
						return;
					}
					byte[] old = effects;
					effects = new byte[effects.length - 3];
					for (int b = 0; b < effects.length; b++) {
						effects[b] = old[b];
					}
					a--;
				} else {
					effects[a * 3 + 2]++;
				}
			}
		}
	}

	/**
	 * One player step: picks up unchained items on the player's cell, cashes in any target the
	 * player stands on, ages every chain node's len, then records the step. The trail keeps at
	 * most nine bytes per chained node, so with two nodes it holds six steps and with none it ends
	 * up null.
	 */
	private void updatePath() {

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i].posX == playerX && items[i].posY == playerY
						&& items[i].state < 2) {
					addPathNode(items[i]);
				}
			}
		}

		for (byte k = 0; k < 5; k++) {
			if (targetPos[k * 2] == playerX
					&& targetPos[k * 2 + 1] == playerY) {
				removeFromPath(k);
			}
		}

		for (Node t = pathHead; t != null; t = t.next) {
			t.len++;
		}

		savePathStep();
		if (pathLength * 9 < (pathData.length)) {
			popPathStep();
		}
	}

	/**
	 * Unlinks every chain node whose kind equals kind, first from the head, then from the middle,
	 * marking each collected (state 3) with len 0 to 4. Payouts grow by 100 per node within one
	 * call: three matches pay 100 + 200 + 300 = 600.
	 */
	private void removeFromPath(byte kind) {
		if (pathHead == null) {
			return;
		}
		long points = 100L;
		while (pathHead != null && pathHead.kind == kind) {

			pathHead.state = 3;
			pathHead.len = (byte) (rng.nextInt() % 3 + 2);
			pathHead = pathHead.next;
			money += points;
			points += 100L;
			pathLength--;
		}

		Node curr = null;
		if (pathHead != null) {
			curr = pathHead.next;
		}
		Node prev = pathHead;

		for (; curr != null; curr = curr.next) {
			if (curr.kind == kind) {

				curr.state = 3;
				curr.len = (byte) (rng.nextInt() % 3 + 2);
				prev.next = curr.next;
				money += points;
				points += 100L;
				pathLength--;
			} else {
				prev = curr;
			}
		}
	}

	/**
	 * Moves an active ball one half-step in its state direction and calls handleHit; leaving the
	 * 17-index range, reaching a wall index or a hit clears it to -1, otherwise it steps once more
	 * and calls handleHit again.
	 */
	private void moveBall() {
		if (ball.posX != -1) {
			switch (ball.state) {
			case 0:
				ball.posY--;
				break;
			case 1:
				ball.posY++;
				break;
			case 2:
				ball.posX--;
				break;
			case 3:
				ball.posX++;
				break;
			}
			byte x = (byte) (ball.posX / 2 + 1);
			byte y = (byte) (ball.posY / 2 + 1);
			if (y < 0 || y > 16 || x < 0 || x > 16 || grid[y][x] == 1) {
				ball.posY = -1;
				ball.posX = -1;
			} else {
				if (handleHit(ball)) {
					ball.posX = -1;
					ball.posY = -1;
				} else {
					switch (ball.state) {
					case 0:
						ball.posY--;
						break;
					case 1:
						ball.posY++;
						break;
					case 2:
						ball.posX--;
						break;
					case 3:
						ball.posX++;
						break;
					}
					if (y < 0 || y > 16 || x < 0 || x > 16 || grid[y][x] == 1) {
						ball.posY = -1;
						ball.posX = -1;
					} else {
						if (handleHit(ball)) {
							ball.posX = -1;
							ball.posY = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * Advances one enemy and returns true when it ends on the player's position; nothing happens
	 * while enemyPaused is non-zero. len counts down from 20 as a timer. Kind 5 fires the ball
	 * when len is 0, no ball is active and rng.nextInt() % 10 is 0 (about 1 time in 19), along its
	 * own direction or a random one when idle.
	 */
	private boolean updateSprite(Node s, byte moveOdds) {
		if (enemyPaused == 0) {
			if (s.kind == 5) {
				if (s.len == 0) {
					if (ball.posX == -1 && ball.posY == -1
							&& rng.nextInt() % 10 == 0) {
						ball.posX = s.posX;
						ball.posY = s.posY;
						ball.state = (byte) (s.dir == 0 ? Math.abs(rng.nextInt() % 4)
								: s.dir - 1);
						s.len = 20;
					}
				} else {
					s.len--;
				}
			} else if (s.len == 0) {
				s.len = 20;
			} else {
				s.len--;
			}
			if (s.dir == 0) {
				// An idle node picks a direction from 1 to 4 only when the signed remainder is 0,
				// which is about 1 time in 2*moveOdds-1. moveOdds must not be 0.
				s.dir = (rng.nextInt() % moveOdds == 0) ? (byte) (Math
						.abs(rng.nextInt() % 4) + 1) : 0;

			} else {
				// Off a cell centre it keeps moving: horizontally while posX is off a multiple of
				// 4 (left for dir 3, else right), otherwise vertically. At a centre it stops about
				// 1 time in 9, steps when canStep allows, or turns to the next direction in the
				// cycle 1, 2, 3, 4, 1.
				if (s.posX % 4 != 0) {
					if (s.dir == 3) {
						s.posX--;
					} else {
						s.posX++;
					}
				} else {
					if (s.posY % 4 != 0) {
						if (s.dir == 1) {
							s.posY--;
						} else {
							s.posY++;
						}
					} else {
						if (rng.nextInt() % 5 == 0) {
							s.dir = 0;
						} else {
							if (canStep(s)) {
								switch (s.dir) {
								case 1:
									s.posY--;
									break;
								case 2:
									s.posY++;
									break;
								case 3:
									s.posX--;
									break;
								case 4:
									s.posX++;
									break;
								default:
									break;
								}
							} else {
								if (s.dir < 4) {
									s.dir = (byte) (s.dir + 1);
								} else {
									s.dir = 1;
								}

							}
						}

					}
				}
			}

			if (s.posX == playerX && s.posY == playerY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when b lands on a loose item or a chain node. Only a b with len of 20 or less
	 * counts. Setting len to 50 takes it out after it meets the player while fxPhase is non-zero.
	 */
	private boolean handleHit(Node b) {
		boolean hit = false;
		if (b.len <= 20) {
			// Contact with a player who is not invincible: with fxPhase 0 the player loses a life
			// and the chain; otherwise b gets len 50.
			if (invincibleTimer == 0 && b.posX == playerX && b.posY == playerY) {
				if (fxPhase == 0) {
					actionPhase = 0;
					// lives counts spares, so from 3 the fourth hit ends the game in state 13 and
					// cancels both tasks.
					if (lives > 0) {
						lives--;
						playerX = startX;
						playerY = startY;
						invincibleTimer = 30;
					} else {
						state = 0xd;
						mainTask.cancel();
						clockTask.cancel();
						if (gameData.completed) {
							bgm.stop();
							bgm = new Sound(overTune, Sound.FORMAT_TONE);
							bgm.play(0);
						}

						repaint();
					}
					// Every chained node is cut loose (state 1) and unlinked.
					Node node = pathHead;
					while (node != null) {
						Node following = node.next;
						node.state = 1;
						node.next = null;
						node = following;
					}
					pathHead = null;
				} else {
					b.len = 50;
				}
			}
			// If b sits on a chain node, nodes ahead of it fall loose, that node returns to idle
			// and the nodes behind it become the new chain; the loop then ends because that node's
			// next was cleared.
			if (fxPhase == 0) {
				Node s = pathHead;
				while (s != null) {
					if (s.posX == b.posX && s.posY == b.posY) {
						Node node = pathHead;
						while (node != s) {
							Node following = node.next;
							node.state = 1;
							node.next = null;
							node = following;
						}
						Node rest = s.next;
						s.next = null;
						s.state = 0;
						pathHead = rest;
						hit = true;
					}
					s = s.next;

				}
				for (byte i = 0; i < items.length; i++) {
					// Loose (state 1) items on b's cell go back to idle.
					if (items[i].state == 1) {

						if (items[i].posX == b.posX
								&& items[i].posY == b.posY) {
							items[i].state = 0;
							hit = true;
						}
					}
				}
			}
		}
		return hit;
	}

	/**
	 * Same wall test as canMoveDirection, using the node's position and dir.
	 */
	private boolean canStep(Node s) {
		byte xIndex = (byte) (s.posX / 2 + 1);
		byte yIndex = (byte) (s.posY / 2 + 1);
		switch (s.dir) {
		default:
			break;

		case 1:
			if (yIndex > 1 && grid[yIndex - 1][xIndex] != 1
					&& grid[yIndex - 2][xIndex] != 1) {
				return true;
			}
			break;

		case 3:
			if (xIndex > 1 && grid[yIndex][xIndex - 1] != 1
					&& grid[yIndex][xIndex - 2] != 1) {
				return true;
			}
			break;

		case 4:
			if (xIndex < 15 && grid[yIndex][xIndex + 1] != 1
					&& grid[yIndex][xIndex + 2] != 1) {
				return true;
			}
			break;

		case 2:
			if (yIndex < 15 && grid[yIndex + 1][xIndex] != 1
					&& grid[yIndex + 2][xIndex] != 1) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Half-unit position to pixels: 21 px per 4 units plus 0, 5, 11 or 16 for the remainder, so 6
	 * gives 21 + 11 = 32.
	 */
	private static int toPixel(int v) {
		int res = 21 * (v / 4);
		switch (v % 4) {
		default:
			break;
		case 3:
			res += 5;

		case 2:
			res += 6;

		case 1:
			res += 5;
			break;
		}
		return res;
	}

	/**
	 * Runs once a second while gamePaused is false. timeSec rolls over at 60 into timeMin. money
	 * drops by 5 only while above 5, so 7 becomes 2 and then stays at 2.
	 */
	private void startClockTask() {
		clockTask = new TimerTask() {

			public final void run() {
				if (!gamePaused) {
					timeSec = (byte) (timeSec + 1);
					if (timeSec == 60) {
						timeSec = 0;
						timeMin = (byte) (timeMin + 1);
					}
					if (money > 5L) {
						money -= 5L;
					}
				}
			}
		};
		timer.schedule(clockTask, 0L, 1000L);
	}

	private void resetCounters() {
		timeMin = 0;
		timeSec = 0;
	}

	/**
	 * Levels 0–14 and 15–29 come from LevelData, 30–44 and 45–59 from PatternTables; idx must be 0
	 * to 59.
	 */
	private static byte mapValueAt(int idx, int r, int c) {
		if (idx < 15) {
			return LevelData.firstMaps[idx][r][c];
		}
		if (idx < 30) {
			return LevelData.secondMaps[idx - 15][r][c];
		}
		if (idx < 45) {
			return PatternTables.primaryTables[idx - 30][r][c];
		}
		return PatternTables.secondaryTables[idx - 45][r][c];
	}

	/**
	 * Hiding the canvas stops the music, and during play opens the in-game menu and sets
	 * gamePaused, which also stops the clock. Showing it again resumes the music if it is on.
	 */
	public final void hideNotify() {

		if (bgm != null)
			bgm.stop();
		if (state == 1 && gameStarted) {
			gamePaused = true;
			menuIndex = 1;
			scrollOffset = 0;
		}
	}

	public final void showNotify() {
		// Music resumes only while the gameData.completed switch is on.
		if (bgm != null && gameData.completed)
			bgm.resume();
	}

	/**
	 * Black screen with two rows; pauseSel moves the grey bar 20 px.
	 */
	private void drawPauseMenu(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0x7E7E7E);

		g.fillRect(0, 35 + pauseSel * 20, 176, 25);
		g.setColor(0xFFFFFF);
		g.drawString("\u7ee7\u7eed\u6e38\u620f", 40, 40, 20);
		g.drawString("\u9000\u51fa\u6e38\u620f", 40, 60, 20);
		g.drawString("\u786e\u5b9a", 0, 178, 20);
	}

	/**
	 * Under subState 0 only level 3 and level 10 have text, so other levels show a blank screen;
	 * subState 1 has its own text.
	 */
	private void drawPayPrompt(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xFFFFFF);
		if (subState == 0) {
			if (level == 3) {
				g.drawString("\u8ba1\u8d39\u63d0\u793a\uff1a", 10, 10, 20);
				g.drawString("\u9700\u6536\u8d39\u624d\u80fd\u5f00\u542f", 10, 40, 20);
				g.drawString("\u7b2c4\u5173\u5230\u7b2c10\u5173", 10, 70, 20);
				g.drawString("\u6b64\u6b21\u6536\u8d392\u5143", 10, 130, 20);
				g.drawString("\u662f", 5, 168, 20);
				g.drawString("\u5426", 156, 168, 20);
			}

			if (level == 10) {
				g.drawString("\u8ba1\u8d39\u63d0\u793a\uff1a", 10, 10, 20);
				g.drawString("\u9700\u6536\u8d39\u624d\u80fd\u8f6c\u6362", 10, 40, 20);
				g.drawString("\u65b0\u7684\u573a\u666f\u98ce\u683c,\u8fdb\u5165", 10, 70, 20);
				g.drawString("\u7b2c" + (level + 1) + "\u5173", 10, 100, 20);
				g.drawString("\u6b64\u6b21\u6536\u8d392\u5143", 10, 130, 20);
				g.drawString("\u662f", 5, 168, 20);
				g.drawString("\u5426", 156, 168, 20);
			}
		} else if (subState == 1) {
			g.drawString("\u8ba1\u8d39\u63d0\u793a\uff1a", 10, 10, 20);
			g.drawString("\u4f60\u60f3\u8981\u62e5\u6709\u65e0\u9650", 10, 40, 20);
			g.drawString("\u7684\u751f\u547d\u5417\uff1f", 10, 70, 20);
			g.drawString("\u6b64\u6b21\u6536\u8d392\u5143", 10, 100, 20);
			g.drawString("\u662f", 5, 168, 20);
			g.drawString("\u5426", 156, 168, 20);
		}
	}

	private static void drawSmsPrompt(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xFFFFFF);
		g.drawString("\u662f\u5426\u5141\u8bb8\u53d1\u9001\u77ed\u4fe1\uff1f", 10, 80, 20);
		g.drawString("\u662f", 5, 168, 20);
		g.drawString("\u5426", 156, 168, 20);
	}

	/**
	 * Shown in state 16, where any key continues.
	 */
	private static void drawAnyKeyPrompt(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xFFFFFF);
		g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed\u6e38\u620f", 10, 80, 20);
	}

	/**
	 * Joins gameCode, channelSuffix, a dash, channelId, versionCode, a dash, consoleId and
	 * levelSuffix. A missing property keeps the previous value (null at first), and levels other
	 * than 3, 10 and 15 keep the previous suffix. With Channel 5 and Console 7 at level 3 the
	 * result is PRODUCT_CODE-004-5-22-7-1.
	 */
	private String buildOrderCode() {
		String channel = midlet.getAppProperty("Channel");
		if (channel != null) {
			channelId = channel.trim();
		} else {
			System.out.println("channel error");
		}
		String console = midlet.getAppProperty("Console");
		if (console != null) {
			consoleId = console.trim();
		} else {
			System.out.println("console error");

		}
		if (level == 3) {
			levelSuffix = "-1";
		} else if (level == 10) {
			levelSuffix = "-2";
		} else if (level == 15) {
			levelSuffix = "-3";
		}

		return gameCode + channelSuffix + "-" + channelId + versionCode + "-"
				+ consoleId + levelSuffix;

	}

	/**
	 * Raises lives to 3 when it is at or below 3; larger values stay.
	 */
	private void resetLives() {
		if (lives <= 3) {
			lives = 3;
		}
	}
}
