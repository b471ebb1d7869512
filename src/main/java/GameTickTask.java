/*
 * Advances the game by one timer tick, reading and writing all state through GameCanvas's static
 * accessors, so it must run against the same canvas the paint code draws. A paused tick only
 * redraws. Before the level starts, the tick grows item timers one at a time and raises animFrame
 * to 6. During play it counts down effect timers, moves the player one unit toward 4-unit grid
 * points, applies the tile under the player, drags the piece chain along the trail, and updates
 * items, up to four enemies and the ball. On level completion it swaps the music, records score
 * and rating, saves, and schedules a score count-up task on the shared timer.
 */
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

// Periodic game update task.
public final class GameTickTask extends TimerTask {

    /**
     * Set once at construction; every tick reads and writes this canvas's state.
     */
    public final GameCanvas game;

    public GameTickTask(GameCanvas game) {
        this.game = game;
    }

    /**
     * Every path, the paused one included, ends with repaint and serviceRepaints, so the frame is
     * drawn before run returns and the timer fires again.
     */
    public final void run() {
        // Exit immediately if the game is paused
        if (GameCanvas.getPaused(game)) {
            // No counter, position or timer changes while paused, so resuming picks up exactly
            // where the game stopped.
            game.repaint();
            game.serviceRepaints();
            return;
        }

        if (!GameCanvas.getLevelStarted(game)) {
            // Intro pass: items are visited in order. An item whose timer is under 4 is raised by
            // one and ends the pass. Items at 4..49 are raised and passed over, and those at 50 or
            // more fall back to 4, so items grow in one at a time. Example: timers {4, 2, 0}
            // become {5, 3, 0}, and the third item waits until the second reaches 4.
            int index = 0;
            for (; index < (GameCanvas.getItems(game).length + 1);) {
                // Reached only when every item is at 4 or more; animFrame then climbs by one per
                // tick and stops at 6. With an empty items array this happens on the first tick.
                if (index == GameCanvas.getItems(game).length) {
                    if (GameCanvas.getAnimFrame(game) < 6) {
                        GameCanvas.setAnimFrame(game,
                                (byte) (GameCanvas.getAnimFrame(game) + 1));
                    }
                    break;
                }
                if (GameCanvas.getItems(game)[index].timer < 4) {
                    GameCanvas.getItems(game)[index].timer++;
                    break;
                } else if (GameCanvas.getItems(game)[index].timer < 50) {
                    GameCanvas.getItems(game)[index].timer++;
                } else {
                    GameCanvas.getItems(game)[index].timer = 4;
                }
                index++;
            }
        } else {
            // alternateTick flips every tick; item state 1 and the enemies step only when it is
            // true, so they move at half the tick rate.
            GameCanvas.setAlternateTick(game, !GameCanvas.getAlternateTick(game));
            // animStep cycles through 0..60, so it repeats every 61 ticks.
            if (GameCanvas.getAnimStep(game) == 60) {
                GameCanvas.setAnimStep(game, (byte) 0);
            } else {
                GameCanvas.setAnimStep(game,
                        (byte) (GameCanvas.getAnimStep(game) + 1));
            }
            // The three effect timers count down to 0 and stay there; the tile pickups below
            // restart frozen at 80, powerTimer at 100 and blinkTimer at 30.
            if (GameCanvas.getFrozen(game) != 0) {
                GameCanvas.setFrozen(game,
                        (byte) (GameCanvas.getFrozen(game) - 1));
            }
            if (GameCanvas.getPowerTimer(game) != 0) {
                GameCanvas.setPowerTimer(game, (byte) (GameCanvas.getPowerTimer(game) - 1));
            }
            if (GameCanvas.getBlinkTimer(game) != 0) {
                GameCanvas.setBlinkTimer(game, (byte) (GameCanvas.getBlinkTimer(game) - 1));
            }
            GameCanvas.ageBubblesOf(game);
            // A new move is picked only when none is pending. scrollOffset bits map to directions:
            // bit 1 to 1 (decrease Y), bit 2 to 2 (increase Y), bit 4 to 3 (decrease X), bit 8 to
            // 4 (increase X). Bits are tried in that order, and the first one that canMoveDirOf
            // allows wins. Example: scrollOffset 6 with direction 2 blocked gives pendingMove 3.
            if ((GameCanvas.getPendingMove(game) == 0) && (GameCanvas.getScrollOffset(game) != 0)) {
                if (((GameCanvas.getScrollOffset(game) & 1) != 0) && GameCanvas.canMoveDirOf(game, (byte) 1)) {
                    GameCanvas.setPendingMove(game, (byte) 1);
                } else if (((GameCanvas.getScrollOffset(game) & 2) != 0) && GameCanvas.canMoveDirOf(game, (byte) 2)) {
                    GameCanvas.setPendingMove(game, (byte) 2);
                } else if (((GameCanvas.getScrollOffset(game) & 4) != 0) && GameCanvas.canMoveDirOf(game, (byte) 3)) {
                    GameCanvas.setPendingMove(game, (byte) 3);
                } else if (((GameCanvas.getScrollOffset(game) & 8) != 0) && GameCanvas.canMoveDirOf(game, (byte) 4)) {
                    GameCanvas.setPendingMove(game, (byte) 4);
                }
            }
            // A move takes one unit per tick and advances the turn each time. It stops at the next
            // multiple of 4 unless that direction's bit is still set, in which case the aligned
            // branch starts the next step on the following tick.
            if (GameCanvas.getPendingMove(game) != 0) {
                // Continue horizontal movement
                if (GameCanvas.getPlayerX(game) % 4 != 0) {
                    if (GameCanvas.getPendingMove(game) == 3) {
                        GameCanvas.setPlayerX(game,
                                (byte) (GameCanvas.getPlayerX(game) - 1));
                        GameCanvas.advanceTurnOf(game);
                        // Example: X 5 moving left reaches 4, and with bit 4 clear the move ends
                        // there.
                        if ((GameCanvas.getPlayerX(game) % 4 == 0) && ((GameCanvas.getScrollOffset(game) & 4) == 0)) {
                            GameCanvas.setPendingMove(game, (byte) 0);
                        }
                    } else {
                        GameCanvas.setPlayerX(game,
                                (byte) (GameCanvas.getPlayerX(game) + 1));
                        GameCanvas.advanceTurnOf(game);
                        if ((GameCanvas.getPlayerX(game) % 4 == 0) && ((GameCanvas.getScrollOffset(game) & 8) == 0)) {
                            GameCanvas.setPendingMove(game, (byte) 0);
                        }
                    }
                } // Else continue vertical movement
                else if (GameCanvas.getPlayerY(game) % 4 != 0) {
                    // Same rule on Y: pendingMove 1 decreases Y and ends at a multiple of 4 unless
                    // bit 1 is still set; any other value increases Y and checks bit 2.
                    if (GameCanvas.getPendingMove(game) == 1) {
                        GameCanvas.setPlayerY(game,
                                (byte) (GameCanvas.getPlayerY(game) - 1));
                        GameCanvas.advanceTurnOf(game);
                        if ((GameCanvas.getPlayerY(game) % 4 == 0) && ((GameCanvas.getScrollOffset(game) & 1) == 0)) {
                            GameCanvas.setPendingMove(game, (byte) 0);
                        }
                    } else {
                        GameCanvas.setPlayerY(game,
                                (byte) (GameCanvas.getPlayerY(game) + 1));
                        GameCanvas.advanceTurnOf(game);
                        if ((GameCanvas.getPlayerY(game) % 4 == 0) && ((GameCanvas.getScrollOffset(game) & 2) == 0)) {
                            GameCanvas.setPendingMove(game, (byte) 0);
                        }
                    }
                } // Else start a new step in the pending direction
                else if (GameCanvas.canMoveDirOf(game, GameCanvas.getPendingMove(game))) {
                    switch (GameCanvas.getPendingMove(game)) {
                        case 1: {
                            GameCanvas.setPlayerY(game,
                                    (byte) (GameCanvas.getPlayerY(game) - 1));
                            GameCanvas.advanceTurnOf(game);
                            break;
                        }
                        case 2: {
                            GameCanvas.setPlayerY(game,
                                    (byte) (GameCanvas.getPlayerY(game) + 1));
                            GameCanvas.advanceTurnOf(game);
                            break;
                        }
                        case 3: {
                            GameCanvas.setPlayerX(game,
                                    (byte) (GameCanvas.getPlayerX(game) - 1));
                            GameCanvas.advanceTurnOf(game);
                            break;
                        }
                        case 4: {
                            GameCanvas.setPlayerX(game,
                                    (byte) (GameCanvas.getPlayerX(game) + 1));
                            GameCanvas.advanceTurnOf(game);
                            break;
                        }
                    }
                } // Else reset the pending move
                else {
                    // A blocked direction drops the move, so the player stays on the grid point
                    // and a new direction can be picked next tick.
                    GameCanvas.setPendingMove(game, (byte) 0);
                }
            }

            // Check the tile under the player once aligned to the grid
            if (GameCanvas.getPlayerX(game) % 2 == 0 && GameCanvas.getPlayerY(game) % 2 == 0) {
                // Tiles are checked on even coordinates. The board index is half the coordinate
                // plus 1, so row and column 0 form a border. Example: X 6, Y 4 reads board[3][4].
                // Each matched tile is set to 0 so it takes effect once. Codes: 51 sets frozen to
                // 80, 52 sets powerTimer to 100, 53..57 add a life up to 9 plus a bubble, and 58
                // and above cost a life.
                if (GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] == 51) {
                    GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] = 0;
                    GameCanvas.setFrozen(game, (byte) 80);
                } else if (GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] == 52) {
                    GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] = 0;
                    GameCanvas.setPowerTimer(game, (byte) 100);
                } else if (GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] > 52 && GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] < 58) {
                    GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] = 0;
                    // Lives are capped at 9, but the tile is still consumed and the bubble still
                    // added at 9.
                    if (GameCanvas.getLives(game) < 9) {
                        GameCanvas.setLives(game,
                                (byte) (GameCanvas.getLives(game) + 1));
                    }
                    GameCanvas.addBubbleOf(game, GameCanvas.getPlayerX(game), GameCanvas.getPlayerY(game));
                } else if (GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] > 57) {
                    // The bubble is placed at the hit spot because addBubbleOf runs before the
                    // player is moved back to the start position with blinkTimer 30.
                    GameCanvas.getBoard(game)[(GameCanvas.getPlayerY(game) / 2) + 1][(GameCanvas.getPlayerX(game) / 2) + 1] = 0;
                    GameCanvas.setLives(game,
                            (byte) (GameCanvas.getLives(game) - 1));
                    GameCanvas.addBubbleOf(game, GameCanvas.getPlayerX(game), GameCanvas.getPlayerY(game));
                    GameCanvas.setPlayerX(game, GameCanvas.getStartX(game));
                    GameCanvas.setPlayerY(game, GameCanvas.getStartY(game));
                    GameCanvas.setBlinkTimer(game, (byte) 30);
                    Piece piece;
                    // Walks the chain from the head: each piece gets state 1 and loses its link,
                    // and the head moves to its saved successor. The loop ends with the head null,
                    // matching pieceCount 0.
                    while (GameCanvas.getChainHead(game) != null) {
                        piece = GameCanvas.getChainHead(game).next;
                        GameCanvas.getChainHead(game).state = 1;
                        GameCanvas.getChainHead(game).next = null;
                        GameCanvas.setChainHead(game, piece);
                    }
                    GameCanvas.setPieceCount(game, 0);
                }
            }

            // A piece's timer indexes (x, y, dir) triples in the trail. Timer 5 reads trail[15],
            // [16] and [17]. Each piece moves back at most two entries per tick. The tail stops at
            // timer 2, and each other piece stays at least 2 above the timer of the piece after
            // it.
            for (Piece piece = GameCanvas.getChainHead(game);
                    piece != null; piece = piece.next) {
                // The test runs twice so a piece can fall back two entries per tick. Pieces are
                // visited head first, so each compares against its successor's timer from before
                // that successor moves. Example: head 10, tail 5: the head goes to 9 then 8, and
                // the tail to 4 then 3. The length check skips the position update when the trail
                // is too short, but the timer still drops.
                if ((piece.next == null && piece.timer > 2)
                        || (piece.next
                        != null && piece.timer - 2 > piece.next.timer)) {
                    piece.timer--;
                    if (GameCanvas.getTrail(game).length > (piece.timer * 3) + 1) {
                        piece.x = GameCanvas.getTrail(game)[piece.timer * 3];
                        piece.y = GameCanvas.getTrail(game)[(piece.timer * 3) + 1];
                        piece.dir = GameCanvas.getTrail(game)[(piece.timer * 3) + 2];
                    }
                    if ((piece.next == null && piece.timer > 2)
                            || (piece.next != null
                            && piece.timer - 2 > piece.next.timer)) {
                        piece.timer--;
                        if (GameCanvas.getTrail(game).length > (piece.timer * 3) + 1) {
                            piece.x = GameCanvas.getTrail(game)[piece.timer * 3];
                            piece.y = GameCanvas.getTrail(game)[(piece.timer * 3) + 1];
                            piece.dir = GameCanvas.getTrail(game)[(piece.timer * 3) + 2];
                        }
                    }
                }
            }
            // State 0 cycles timer from 0 to 50 and wraps. State 1 steps on alternate ticks and
            // adds a piece when the step reports true. State 3 counts up to 20 and holds. Other states
            // are left alone.
            for (int i = 0; i < GameCanvas.getItems(game).length; i++) {
                switch (GameCanvas.getItems(game)[i].state) {
                    case 0:
                    {
                        if (GameCanvas.getItems(game)[i].timer < 50) {
                            GameCanvas.getItems(game)[i].timer++;
                        } else {
                            GameCanvas.getItems(game)[i].timer = 0;
                        }
                        break;
                    }
                    case 1:
                    {
                        if (GameCanvas.getAlternateTick(game)) {
                            if (GameCanvas.stepEnemyOf(game, GameCanvas.getItems(game)[i], (byte) 2)) {
                                GameCanvas.addPieceOf(game, GameCanvas.getItems(game)[i]);
                            }
                        }
                        break;
                    }
                    case 3:
                    {
                        if (GameCanvas.getItems(game)[i].timer < 20) {
                            GameCanvas.getItems(game)[i].timer++;
                        }
                        break;
                    }
                }
            }
            // Four enemy slots, where null means empty. A hit is checked before and after the
            // step, so contact at either position is seen. At timer 49 or more the enemy is placed
            // from enemyStarts pairs; slot 3 reads entries 6 and 7.
            for (byte index = 0; index < 4; index++) {
                if (GameCanvas.getEnemies(game)[index] != null) {
                    // An enemy at timer 49 or more is never hit-checked and is put back on its
                    // start pair after every step.
                    if (GameCanvas.getEnemies(game)[index].timer < 49) {
                        GameCanvas.handleHitOf(game, GameCanvas.getEnemies(game)[index]);
                    }
                    if (GameCanvas.getAlternateTick(game)) {
                        GameCanvas.stepEnemyOf(game, GameCanvas.getEnemies(game)[index], (byte) 20);
                    }
                    if (GameCanvas.getEnemies(game)[index].timer < 49) {
                        GameCanvas.handleHitOf(game, GameCanvas.getEnemies(game)[index]);
                    } else {
                        GameCanvas.getEnemies(game)[index].x = GameCanvas.getEnemyStarts(game)[(index * 2)];
                        GameCanvas.getEnemies(game)[index].y = GameCanvas.getEnemyStarts(game)[(index * 2) + 1];
                    }
                }
            }
            // During play animFrame runs 6..50, wrapping to 6, so it never falls back into the
            // 0..5 range the intro counts through.
            if (GameCanvas.getAnimFrame(game) < 50) {
                GameCanvas.setAnimFrame(game,
                        (byte) (GameCanvas.getAnimFrame(game) + 1));
            } else {
                GameCanvas.setAnimFrame(game, (byte) 6);
            }

            GameCanvas.moveBallOf(game);
            
            // Check if the level is complete
            boolean levelComplete = true;
            // Completion needs every item at state 3 with timer 20; state 3 timers hold at 20, so
            // this is reached once all have counted up. An empty items array counts as complete on
            // the first played tick.
            for (byte index = 0; index < GameCanvas.getItems(game).length; index++) {
                if (GameCanvas.getItems(game)[index].state != 3
                        || GameCanvas.getItems(game)[index].timer < 20) {
                    levelComplete = false;
                }
            }
            if (levelComplete) {

                // Play sound at level completion
                if (GameCanvas.getGameData(game).musicOn) {
                    // The old player is closed before the new one replaces it. IOException and
                    // MediaException are swallowed, so completion goes on without sound if the
                    // file or codec fails.
                    try {
                        GameCanvas.getMusicPlayer(game).close();
                        GameCanvas.setMusicPlayer(game,
                                Manager.createPlayer(
                                        getClass().getResourceAsStream("/next.mid"),
                                        "audio/midi"));
                        GameCanvas.getMusicPlayer(game).start();
                    } catch (IOException ioe) {
                    } catch (MediaException de) {
                    }
                }

                // Cancel current game task
                if (GameCanvas.getMainTask(game) != null) {
                    // Both tasks are stopped before mainTask is replaced below, so neither old
                    // task keeps running on the shared timer.
                    GameCanvas.getMainTask(game).cancel();
                }
                if (GameCanvas.getClockTask(game) != null) {
                    GameCanvas.getClockTask(game).cancel();
                }

                // screenState is static, so the change is seen by every GameCanvas.
                GameCanvas.screenState = 6;

                // countedScore is the displayed value; it starts at 0 and the task below raises it
                // to score.
                GameCanvas.setCountedScore(game, 0L);

                // The count-up takes about 33 ticks. Example: score 990 gives 30 per tick.
                GameCanvas.setCountStep(game, (int) (GameCanvas.getScore(game) / 33));

                // The score is added to the running total for the current menu column; totalScores
                // has three entries, so menuCol must be 0..2.
                GameCanvas.getGameData(game).totalScores[GameCanvas.getMenuCol(game)] += GameCanvas.getScore(game);
                // Column is 2 minus score divided by the stage's rating step, with the
                // quotient floored at 0. Quotient 0 counts in column 2, and quotient 2 counts in
                // column 0.
                GameCanvas.getGameData(game).ratings[GameCanvas.getMenuCol(game)][(int) (2 - (GameCanvas.getScore(game) / LookupTables.ratingSteps[GameCanvas.getStage(game)] < 0
                        ? 0 : (GameCanvas.getScore(game)
                        / LookupTables.ratingSteps[GameCanvas.getStage(game)])))]++;
                // saveState runs before the unlock check, so the level increment below is not
                // written by this call.
                GameCanvas.getGameData(game).saveState();

                // Unlock the next level when the requirements are met
                if (GameCanvas.getMenuCol(game) != 2
                        && GameCanvas.getMenuCol(game) == GameCanvas.getGameData(game).level
                        && (GameCanvas.getStage(game) == 59
                        || GameCanvas.getGameData(game).ratings[GameCanvas.getMenuCol(game)][0] * 3
                        + GameCanvas.getGameData(game).ratings[GameCanvas.getMenuCol(game)][1] * 2
                        + GameCanvas.getGameData(game).ratings[GameCanvas.getMenuCol(game)][2] * 1 > 100)) {
                    // An unlock needs menu column 0 or 1 equal to the saved level, and either
                    // stage 59 or a weighted rating sum over 100: index 0 weighs 3, index 1 weighs
                    // 2, index 2 weighs 1. Example: counts 30, 6, 0 give 90 + 12 = 102. playerX is
                    // set to 1 after an unlock and 0 otherwise, with playerY 1.
                    GameCanvas.getGameData(game).level++;
                    GameCanvas.setPlayerX(game, (byte) 1);
                } else {
                    GameCanvas.setPlayerX(game, (byte) 0);
                }
                GameCanvas.setPlayerY(game, (byte) 1);

                GameCanvas.setMainTask(game, new TimerTask() {
                    public final void run() {
                        // Adds countStep every 80 ms. When the next add would pass score,
                        // countedScore is set to exactly score and the task cancels itself.
                        if (GameCanvas.getScore(game)
                                < GameCanvas.getCountStep(game) + GameCanvas.getCountedScore(game)) {
                            // Example: score 100 gives countStep 3. After 33 adds countedScore is
                            // 99, and the next add would make 102, so it is set to 100 and the
                            // task cancels itself.
                            GameCanvas.setCountedScore(game, GameCanvas.getScore(game));
                            game.repaint();
                            GameCanvas.getMainTask(game).cancel();
                        } else {
                            GameCanvas.setCountedScore(game,
                                    GameCanvas.getCountedScore(game) + GameCanvas.getCountStep(game));
                            game.repaint();
                        }
                    }
                });

                // Start the score count-up
                GameCanvas.getTimer(game).schedule(GameCanvas.getMainTask(game), 0, 80);
            }
        }

        // Runs on every unpaused tick, the completion tick included; resetLivesOf is called only
        // while the static SaveRecord.soundOn is true.
        if (SaveRecord.soundOn) {
            GameCanvas.resetLivesOf(game);
        }
        game.repaint();
        game.serviceRepaints();
    }
}
