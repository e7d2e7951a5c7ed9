/*
 * Runs the whole game screen: in play, key events set GameScene's static key flags, and in menus
 * they drive a numbered state machine held in state and selection. paint starts a 100 ms timer
 * task on first use. During play each paint advances the clock, updates and draws the scene, and
 * ends the mission when ticks runs out. Otherwise paint clears the screen, draws the sliding
 * title, and draws the page for the current state. Menu input and menu drawing both wait until
 * slideX passes the same threshold, and each transition lowers slideX again. The static rank sets
 * the cash targets and picks the high-score record that saveScore writes.
 */
package obtatra;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A FullCanvas covers the whole screen, so the soft key arrives as key code -6. That code pauses
 * play in handleKeys and acts as select in the menus.
 */
class GameCanvas extends FullCanvas {
   public GameScene game;
   public int width;
   public int height;
   /**
    * Menu page shown by drawFrame and read by keyPressed: 0 intro, 1 paused, 2 game over, 3 end of
    * third, 4 main menu, 5 mission intro, 6 car select, 8 help, 9 high scores, 11 mission end.
    */
   public int state;
   /**
    * 1-based cursor whose range depends on state: 1..2 when paused, 1..5 on the main menu,
    * 1..carCount+1 on car select.
    */
   public int selection = 1;
   byte closing;
   /**
    * Horizontal position of the title image. Menu content is drawn and menu keys are taken only
    * while this is greater than width / 2 - 5.
    */
   byte slideX;
   byte introActive;
   byte unusedFlag;
   /**
    * Static, so these settings are shared by every GameCanvas and read directly by other classes.
    */
   public static int difficulty = 1;
   public static int category = 1;
   /**
    * Cycles 1 to 3 from the main menu. It picks the score record and adds rank * 100 to every
    * mission's cash target.
    */
   public static int rank = 1;
   /**
    * drawFrame shows its hint lines only while this is above 20.
    */
   public static int hintTimer;
   /**
    * Mission clock. paint lowers it by one per gameplay frame while phase is 1, and the mission
    * ends at 0 or below. Each third starts at 1200; a new mission starts lower.
    */
   int ticks;
   String label;
   int labelWidth;
   /**
    * Counts calls to drawReadyMessage, so its text rises one pixel per call.
    */
   int animFrame = 0;
   /**
    * 0 means the first gameplay frame has not been drawn yet and nothing moves in it; 1 means the
    * scene is updating; drawReadyMessage shows "GOAL!" for 2.
    */
   int phase = 0;
   int unusedCounter = 0;
   /**
    * Colour for the selected menu line; dimColor is for the other lines.
    */
   int highlightColor = 16769248;
   int dimColor = 16736352;
   /**
    * Row spacing for every text layout. The constructor replaces 11 with the real font height plus
    * one.
    */
   private int lineHeight = 11;
   /**
    * Holds ww_Main.STATE_NONE during play; goScreen sets it to STATE_START to show a menu page.
    */
   public int screen;
   /**
    * One row per falling streak, with x, y and speed in the first three slots. y below 1 marks the
    * streak as inactive.
    */
   int[][] stars;
   public Font font;
   public ww_Main midlet;
   public ScoreStore scores;
   private Display display;
   public Timer timer;
   private TimerTask timerTask;
   private CommandListener commandListener;
   /**
    * Number of extra cars offered. Car select lets selection run from 1 to carCount + 1.
    */
   int carCount;
   int tick = 0;
   int counter = 0;
   int pausedFlag = 0;
   int spareCounter = 0;
   Random random = new Random();

   /**
    * Builds the scene and the score store, then takes the rank-1 stored score as carCount. Loads
    * the title images and font last.
    */
   public GameCanvas(ww_Main midlet) {
      this.midlet = midlet;
      this.game = new GameScene(this);
      this.scores = new ScoreStore();
      this.display = Display.getDisplay(midlet);
      // Gives the first third the full clock before any mission has been set up.
      this.ticks = 1200;
      // The record id is loaded before any findScoreRecord call, and the find comes before
      // getScore.
      this.scores.loadRecordId();
      this.scores.findScoreRecord(1);
      this.carCount = this.scores.getScore();
      this.stars = new int[40][4];

      // The four images are loaded together, so if any one fails, titleImage is cleared and the
      // constructor returns at once. The cash image, font and star reset below are then skipped.
      try {
         this.game.titleImage = Image.createImage("/titleheading.png");
         this.game.edgeLeft = Image.createImage("/arrowright.png");
         this.game.edgeRight = Image.createImage("/arrowleft.png");
         this.game.introImage = Image.createImage("/titlechar2.png");
      } catch (Exception ex) {
         this.game.titleImage = null;
         return;
      }

      this.game.loadCashImage();
      this.font = Font.getDefaultFont();
      // Font.getFont(0, 0, 8) asks for the small plain system font. The line height below follows
      // from it, so every text layout scales with the device font.
      this.font = Font.getFont(0, 0, 8);
      this.lineHeight = this.font.getHeight() + 1;

      // Sets every streak's y to 0, which drawStars reads as inactive, ready to be spawned.
      for(int i = 0; i < 40; ++i) {
         this.stars[i][1] = 0;
      }

   }

   /**
    * Cancels and drops the timer so the next paint builds a new Timer and task. Calling this when
    * no timer exists does nothing.
    */
   public void stopTimer() {
      if(this.timer != null) {
         this.timer.cancel();
         this.timer = null;
      }

   }

   /**
    * Acts on the canvas held in ww_Main.gameView rather than on this. It switches that canvas out
    * of play and onto the page given by newState.
    */
   void goScreen(int newState) {
      ww_Main.gameView.screen = ww_Main.STATE_START;
      ww_Main.gameView.state = newState;
   }

   /**
    * Key codes -1 to -4 are the FullCanvas arrow keys. Only the held flags are cleared here; the
    * Pressed flags set in handleKeys stay set until the next updatePlayerInput clears them.
    */
   protected void keyReleased(int keyCode) {
      // The game action is read before the switch so both the raw code and the mapped action can
      // clear flags. A device that maps digit keys to directions then releases both.
      int gameAction = this.getGameAction(keyCode);
      switch(keyCode) {
      case -4:
         GameScene.keyRight = false;
         break;
      case -3:
         GameScene.keyLeft = false;
         break;
      case -2:
         GameScene.keyDown = false;
         break;
      case -1:
         GameScene.keyUp = false;
         break;
      case KEY_POUND:
         GameScene.keyHash = false;
         break;
      case KEY_STAR:
         GameScene.keyStar = false;
         break;
      case KEY_NUM0:
         GameScene.key0 = false;
         break;
      case KEY_NUM1:
         GameScene.key1 = false;
         break;
      case KEY_NUM2:
         GameScene.key2 = false;
         break;
      case KEY_NUM3:
         GameScene.key3 = false;
         break;
      case KEY_NUM4:
         GameScene.key4 = false;
         break;
      case KEY_NUM5:
         GameScene.key5 = false;
         break;
      case KEY_NUM6:
         GameScene.key6 = false;
         break;
      case KEY_NUM7:
         GameScene.key7 = false;
         break;
      case KEY_NUM8:
         GameScene.key8 = false;
         break;
      case KEY_NUM9:
         GameScene.key9 = false;
      }

      // A key that matches both its code and its action is cleared twice, with the same result.
      switch(gameAction) {
      case UP:
         GameScene.keyUp = false;
         break;
      case LEFT:
         GameScene.keyLeft = false;
         break;
      case RIGHT:
         GameScene.keyRight = false;
         break;
      case DOWN:
         GameScene.keyDown = false;
         break;
      case FIRE:
         GameScene.keyFire = false;
      default:
      }
   }

   /**
    * Repeats go through keyPressed. In menus a held key keeps stepping the cursor, subject to the
    * slide gate. In play it sets the Pressed flags again on each repeat.
    */
   protected void keyRepeated(int keyCode) {
      this.keyPressed(keyCode);
   }

   /**
    * Sets both the held flag and the one-shot Pressed flag for the key, once by raw code and once
    * by game action. A digit key that the device maps to a direction sets both sets of flags.
    */
   protected void handleKeys(int keyCode, int gameAction) {
      switch(keyCode) {
      // The soft key pauses play: it leaves the play screen for the pause page and puts the cursor
      // on Resume.
      case -6:
         this.goScreen(1);
         this.selection = 1;
         break;
      case -4:
         GameScene.keyRight = true;
         GameScene.keyRightPressed = true;
         break;
      case -3:
         GameScene.keyLeft = true;
         GameScene.keyLeftPressed = true;
         break;
      case -2:
         GameScene.keyDown = true;
         GameScene.keyDownPressed = true;
         break;
      case -1:
         GameScene.keyUp = true;
         GameScene.keyUpPressed = true;
         break;
      case KEY_POUND:
         GameScene.keyHash = true;
         GameScene.keyHashPressed = true;
         break;
      case KEY_STAR:
         GameScene.keyStar = true;
         GameScene.keyStarPressed = true;
         break;
      case KEY_NUM0:
         GameScene.key0 = true;
         GameScene.key0Pressed = true;
         break;
      case KEY_NUM1:
         GameScene.key1 = true;
         GameScene.key1Pressed = true;
         break;
      case KEY_NUM2:
         GameScene.key2 = true;
         GameScene.key2Pressed = true;
         break;
      case KEY_NUM3:
         GameScene.key3 = true;
         GameScene.key3Pressed = true;
         break;
      case KEY_NUM4:
         GameScene.key4 = true;
         GameScene.key4Pressed = true;
         break;
      case KEY_NUM5:
         GameScene.key5 = true;
         GameScene.key5Pressed = true;
         break;
      case KEY_NUM6:
         GameScene.key6 = true;
         GameScene.key6Pressed = true;
         break;
      case KEY_NUM7:
         GameScene.key7 = true;
         GameScene.key7Pressed = true;
         break;
      case KEY_NUM8:
         GameScene.key8 = true;
         GameScene.key8Pressed = true;
         break;
      case KEY_NUM9:
         GameScene.key9 = true;
         GameScene.key9Pressed = true;
      }

      // FIRE has no raw-code case above, so it is set only through the device's game-action
      // mapping.
      switch(gameAction) {
      case UP:
         GameScene.keyUp = true;
         GameScene.keyUpPressed = true;
         break;
      case LEFT:
         GameScene.keyLeft = true;
         GameScene.keyLeftPressed = true;
         break;
      case RIGHT:
         GameScene.keyRight = true;
         GameScene.keyRightPressed = true;
         break;
      case DOWN:
         GameScene.keyDown = true;
         GameScene.keyDownPressed = true;
         break;
      case FIRE:
         GameScene.keyFire = true;
         GameScene.keyFirePressed = true;
      default:
      }
   }

   /**
    * During play every key goes to handleKeys. In menus the key acts on the current state, and
    * each transition sets closing and lowers slideX by 2 to 5, so a new transition needs both.
    */
   protected void keyPressed(int keyCode) {
      // Computed once here. In the menu states star, pound and -6 override it to FIRE, so those
      // keys work as select.
      int gameAction = this.getGameAction(keyCode);
      if(this.screen == ww_Main.STATE_NONE) {
         this.handleKeys(keyCode, gameAction);
      } else if(this.slideX > this.width / 2 - 5) {
         // menu input is only taken once the title has slid into place
         menu:
         switch(this.state) {
         // Any key leaves the intro for the main menu.
         case 0:
            this.state = 4;
            this.closing = 1;
            this.slideX -= 2;
            break;
         case 1:
            if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
               gameAction = FIRE;
            }

            // Every branch below ends in break menu or return, so control never falls into the
            // state 2 case.
            switch(gameAction) {
            // UP wraps from 1 to 2, then falls into the break below. Example: selection 1 becomes
            // 0 and then 2, which highlights Quit Game.
            case UP:
               --this.selection;
               if(this.selection < 1) {
                  this.selection = 2;
               }
            case LEFT:
            default:
               break menu;
            case DOWN:
               ++this.selection;
               if(this.selection > 2) {
                  this.selection = 1;
               }
               break menu;
            case FIRE:
               switch(this.selection) {
               case 1:
                  this.closing = 1;
                  this.slideX -= 2;
                  // Resuming returns straight away and leaves selection unchanged; the resume
                  // state handles the rest of the switch back.
                  this.state = ww_Main.STATE_RESUME;
                  return;
               // Quitting shows the main menu and puts its cursor back on Start Game.
               case 2:
                  this.state = 4;
                  this.closing = 1;
                  this.slideX -= 5;
                  this.selection = 1;
               default:
                  break menu;
               }
            }
         // Game over saves the score if it beats the record, then any key goes to the main menu.
         case 2:
            this.saveScore();
            this.closing = 1;
            this.slideX -= 2;
            this.state = 4;
            break;
         case 3:
            // Toggles speedLevel between 1 and -1; any value other than 1 becomes 1.
            if(this.game.speedLevel == 1) {
               this.game.speedLevel = -1;
            } else {
               this.game.speedLevel = 1;
            }

            // After the third third the mission-end page follows. Otherwise the next third starts
            // with a full 1200-tick clock and phase 0, so its first frame is drawn before anything
            // moves.
            if(this.game.teamIndex == 3) {
               this.closing = 1;
               this.slideX -= 4;
               this.state = 11;
            } else {
               this.closing = 1;
               this.slideX -= 5;
               this.ticks = 1200;
               this.state = ww_Main.STATE_RESUME;
               this.phase = 0;
               ++this.game.teamIndex;
               this.game.placePlayer();
            }
            break;
         case 4:
            if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
               gameAction = FIRE;
            }

            switch(gameAction) {
            case UP:
               --this.selection;
               if(this.selection < 1) {
                  this.selection = 5;
               }
            case LEFT:
            default:
               break menu;
            case DOWN:
               ++this.selection;
               if(this.selection > 5) {
                  this.selection = 1;
               }
               break menu;
            case FIRE:
               switch(this.selection) {
               case 1:
                  this.state = 6;
                  // The null check means introImage is dropped and the gameplay images loaded only
                  // on the first start; later starts skip this.
                  if(this.game.introImage != null) {
                     this.game.introImage = null;
                     this.game.loadGameImages();
                     System.gc();
                  }

                  // Car specs are reloaded on each new game, because drawCarSelect reads carSpecs
                  // for the chosen index.
                  this.game.loadCarSpecs();
                  this.closing = 1;
                  this.slideX -= 5;
                  // A new game starts at mission index 0. totalCash is not reset on this path.
                  GameScene.missionIndex = 0;
                  break menu;
               case 2:
                  this.state = 8;
                  this.closing = 1;
                  this.slideX -= 5;
                  break menu;
               case 6:
               case 7:
               default:
                  break menu;
               // Rank changes in place without a slide, and drawMainMenu shows the new name on the
               // next frame.
               case 3:
                  ++rank;
                  if(rank > 3) {
                     rank = 1;
                  }
                  break menu;
               case 4:
                  this.state = 9;
                  this.closing = 1;
                  this.slideX -= 5;
                  break menu;
               // Exiting hands control to the midlet and returns without touching the slide
               // fields.
               case 5:
                  this.midlet.destroyApp(false);
                  return;
               }
            }
         // Any key on the mission intro starts the mission. It sets the clock, spawns vehicles and
         // saves the score, then clears the four per-slot stat arrays before the map is built.
         case 5:
            this.closing = 1;
            this.slideX -= 5;
            // The clock loses 100 ticks per mission. For missionIndex 2 this gives 1000, which
            // equals ticks / 10 = 100, the "You have 100 seconds!" shown in the mission 3 intro.
            this.ticks = 1200 - GameScene.missionIndex * 100;
            this.game.spawnVehicles();
            this.saveScore();

            // Clears slots 0 to 3 of each stats array, which drawEndOfThird and paint read for the
            // new mission.
            for(int i = 0; i < 4; ++i) {
               this.game.counts0[i] = 0;
               this.game.cashEarned[i] = 0;
               this.game.ticketsA[i] = 0;
               this.game.bonusScores[i] = 0;
               this.game.fineCounts[i] = 0;
               this.game.wrecks[i] = 0;
               this.game.pointsLeft[i] = 0;
               this.game.crashCounts[i] = 0;
            }

            this.state = ww_Main.STATE_RESUME;
            // The map is generated before placePlayer so the player is placed on the new map.
            // phase 0 keeps the first frame still.
            this.game.generateMap();
            this.game.placePlayer();
            this.phase = 0;
            break;
         case 6:
            // carCount is set to 1 here whatever the stored score holds, so car select offers
            // selection 1 and 2.
            this.scores.findScoreRecord(1);
            this.carCount = 1;
            if(this.carCount < 1) {
               this.carCount = 1;
            }

            if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6) {
               gameAction = FIRE;
            }

            switch(gameAction) {
            case UP:
            case DOWN:
            default:
               break menu;
            case LEFT:
               --this.selection;
               if(this.selection < 1) {
                  this.selection = this.carCount + 1;
               }
               break menu;
            // LEFT and RIGHT wrap within 1..carCount+1. Example: with carCount 1, RIGHT from 2
            // gives 3, which wraps to 1.
            case RIGHT:
               ++this.selection;
               if(this.selection > this.carCount + 1) {
                  this.selection = 1;
               }
               break menu;
            case FIRE:
               this.closing = 1;
               this.slideX -= 5;
               this.state = 5;
               // The chosen car goes to the scene before the mission intro. Car 1 gets
               // clockSeconds 2 and the others get 1.
               this.game.carChoice = this.selection;
               if(this.selection == 1) {
                  this.game.clockSeconds = 2;
               } else {
                  this.game.clockSeconds = 1;
               }
               break menu;
            }
         // Help and high scores return to the main menu on any key.
         case 8:
            this.closing = 1;
            this.slideX -= 5;
            this.state = 4;
            break;
         case 9:
            this.closing = 1;
            this.slideX -= 5;
            this.state = 4;
            break;
         // The mission end goes on to the next mission intro, unless one of the checks below sends
         // play elsewhere.
         case 11:
            this.closing = 1;
            this.slideX -= 4;
            this.state = 5;
            // Missing the cash target sends the player to the main menu instead of the next intro.
            // This target must match the one in drawMissionEnd. With rank 1 and missionIndex
            // already advanced to 1 it is 1000, the figure drawMissionIntro showed for mission 1.
            if(this.game.vehicles[GameScene.playerIndex].cash * 100 < 800 + GameScene.missionIndex * 100 + rank * 100) {
               this.state = 4;
            }

            // Cash is added to the running total whether the target was met or not.
            GameScene.totalCash += this.game.vehicles[GameScene.playerIndex].cash * 100;
            // The next mission starts again from the first third.
            this.game.teamIndex = 1;
            // After more than seven missions (missionIndex 8 or higher) the score is saved and the
            // game-over screen follows. This overrides either state chosen above.
            if(GameScene.missionIndex > 7) {
               this.saveScore();
               this.state = 2;
            }

            // The player is placed again on the current map, before the next intro's key rebuilds
            // the map.
            this.game.placePlayer();
         }
      }

   }

   protected void paint(Graphics graphics) {
      // The timer is created on the first paint after construction or after stopTimer. It repeats
      // every 100 ms after a 100 ms delay.
      if(this.timer == null) {
         this.timer = new Timer();
         this.timerTask = new ScrollTask(this);
         this.timer.schedule(this.timerTask, 100L, 100L);
      }

      // Screen size is copied into GameScene on every paint, so the scene's drawing always uses
      // the current canvas size.
      GameScene.viewWidth = this.getWidth();
      GameScene.viewHeight = this.getHeight();
      this.height = this.getHeight();
      this.width = this.getWidth();
      graphics.setFont(this.font);
      // In play the frame counter always advances. Scene updates and the clock run only in phase
      // 1.
      if(this.screen == ww_Main.STATE_NONE) {
         ++this.game.frameCount;
         if(this.phase == 1) {
            --this.ticks;
            this.game.updateVehicles(graphics);
            this.game.updateEffects(graphics);
         }

         // Drawing order sets the layers: map, trails, vehicles, effects, pointers, then the HUD
         // on top.
         this.game.drawMap(graphics);
         this.game.drawTrails(graphics);
         this.game.drawVehicles(graphics);
         this.game.drawEffects(graphics);
         this.game.drawPointers(graphics);
         this.game.drawHud(graphics);
         // The first gameplay frame after a transition only draws; this switch makes the next
         // frame update.
         if(this.phase != 1) {
            this.phase = 1;
         }

         // In the third third the clock is held while slot 0's counts0 and fineCounts differ by at
         // most 1. Example: ticks 209 drops to 208 in the update, then goes back to 209 here, so
         // it never reaches 0.
         if(this.game.teamIndex == 3) {
            if(this.game.counts0[0] < this.game.fineCounts[0] + 2 && this.game.fineCounts[0] < this.game.counts0[0] + 2) {
               if(this.ticks < 210) {
                  ++this.ticks;
               }
            } else if(this.ticks <= 0) {
               this.goScreen(11);
            }
         } else if(this.ticks <= 0) {
            // Only this path advances missionIndex. The mission end reached after the third third
            // leaves missionIndex unchanged.
            ++GameScene.missionIndex;
            this.goScreen(11);
         }
      } else {
         this.drawFrame(graphics);
      }

   }

   /**
    * Raises a centred message by one pixel per call. After 31 calls it sets phase to 1 and resets
    * the counter.
    */
   void drawReadyMessage(Graphics graphics) {
      ++this.animFrame;
      graphics.setColor(0);
      int messageWidth = 0;
      String message;
      if(this.phase == 2) {
         message = "GOAL!";
      } else {
         message = "GET READY!";
      }

      messageWidth = this.font.stringWidth(message);
      // Anchor 24 is TOP | RIGHT, so placing the right edge at width / 2 + messageWidth / 2
      // centres the text. Example: width 176 and text width 60 give x 118, so the text spans 58 to
      // 118.
      graphics.drawString(message, this.width / 2 + messageWidth / 2, this.height / 2 - this.animFrame, 24);
      if(this.animFrame > 30) {
         this.phase = 1;
         this.animFrame = 0;
      }

   }

   /**
    * Writes only when totalCash beats the stored score for the current rank; a tie keeps the old
    * record.
    */
   protected void saveScore() {
      this.scores.findScoreRecord(rank);
      if(this.scores.getScore() < GameScene.totalCash) {
         this.scores.saveScore(rank);
         this.scores.saveScoreRecord(GameScene.totalCash, 0);
      }

   }

   /**
    * Draws a streak whose size grows with speed: 1x5 up to 16, 2x10 from 17 to 22, and 3x30 above
    * 22.
    */
   void drawSpark(Graphics graphics, int x, int y, int color, int speed) {
      if(speed > 16) {
         graphics.setColor(color);
         if(speed > 22) {
            graphics.fillRect(x, y, 3, 30);
         } else {
            graphics.fillRect(x, y, 2, 10);
         }
      } else {
         graphics.setColor(color);
         graphics.fillRect(x, y, 1, 5);
      }

   }

   /**
    * Each inactive streak has about a one-in-ten chance per call to start at a random x at y 1.
    * Active streaks fall by their speed and go inactive once past height - 8.
    */
   void drawStars(Graphics graphics) {
      for(int i = 0; i < 40; ++i) {
         if(Math.abs(this.random.nextInt() % 10) == 2 && this.stars[i][1] < 1) {
            this.stars[i][0] = Math.abs(this.random.nextInt() % this.width);
            this.stars[i][1] = 1;
            // abs of nextInt() % 24 lies in 0..23, so speed is 8..31, and drawSpark's size bands
            // all occur.
            this.stars[i][2] = 8 + Math.abs(this.random.nextInt() % 24);
         }

         if(this.stars[i][1] > 0) {
            if(this.stars[i][1] > this.height - 8) {
               this.stars[i][1] = 0;
            } else {
               this.drawSpark(graphics, this.stars[i][0], this.stars[i][1], 2236962, this.stars[i][2]);
            }

            // y moves even on the call that resets it, so an expired streak restarts from its
            // speed rather than from 0.
            this.stars[i][1] += this.stars[i][2];
         }
      }

   }

   /**
    * Shows the stats for the finished third. The left column is at width / 2 - 40 and the right at
    * width / 2 + 40, in rows one to three lines below the centre.
    */
   void drawEndOfThird(Graphics graphics) {
      graphics.setColor(this.highlightColor);
      // teamIndex 1 and 2 get ordinal suffixes; any other value reads as the final third.
      if(this.game.teamIndex == 1) {
         this.label = "End of " + this.game.teamIndex + "st Third!";
      } else if(this.game.teamIndex == 2) {
         this.label = "End of " + this.game.teamIndex + "nd Third!";
      } else {
         this.label = "End of Final Third!";
      }

      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 3, 24);
      this.label = "Goals";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight, 24);
      // Each stats array is indexed by teamIndex, so this page shows slot 1, 2 or 3 for the third
      // just played.
      this.label = "" + this.game.counts0[this.game.teamIndex];
      graphics.drawString(this.label, this.width / 2 - 40, this.height / 2 + this.lineHeight, 20);
      this.label = "" + this.game.fineCounts[this.game.teamIndex];
      graphics.drawString(this.label, this.width / 2 + 40, this.height / 2 + this.lineHeight, 20);
      this.label = "Shots";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 2, 24);
      this.label = "" + this.game.cashEarned[this.game.teamIndex];
      graphics.drawString(this.label, this.width / 2 - 40, this.height / 2 + this.lineHeight * 2, 20);
      this.label = "" + this.game.wrecks[this.game.teamIndex];
      graphics.drawString(this.label, this.width / 2 + 40, this.height / 2 + this.lineHeight * 2, 20);
      this.label = "Ko's";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 3, 24);
      this.label = "" + this.game.bonusScores[this.game.teamIndex];
      graphics.drawString(this.label, this.width / 2 - 40, this.height / 2 + this.lineHeight * 3, 20);
      this.label = "" + this.game.crashCounts[this.game.teamIndex];
      graphics.drawString(this.label, this.width / 2 + 40, this.height / 2 + this.lineHeight * 3, 20);
   }

   /**
    * Draws the picked car's name, three coloured bars for its specs, arrows either side, and the
    * car image.
    */
   void drawCarSelect(Graphics graphics) {
      graphics.setColor(this.dimColor);
      // A single space is measured and drawn centred as a blank heading line.
      this.label = " ";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 4 - 5, 24);
      graphics.setColor(this.highlightColor);
      this.label = this.game.carName(this.selection);
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight - 1, 24);
      graphics.setColor(this.dimColor);
      this.label = "Top Speed";
      graphics.drawString(this.label, 15, this.height / 2 + this.lineHeight * 2, 20);
      // The checks run in order and later ones override, so a value above 5 gets the last colour,
      // 4 or 5 the middle, and 3 or less the first.
      if(this.game.carSpecs[this.selection][0] <= 3) {
         graphics.setColor(16711680);
      }

      if(this.game.carSpecs[this.selection][0] > 3) {
         graphics.setColor(16776960);
      }

      if(this.game.carSpecs[this.selection][0] > 5) {
         graphics.setColor(65280);
      }

      // Top speed and braking bars are 3 pixels per point. The acceleration bar below is 15 pixels
      // per point.
      graphics.fillRect(this.width / 2 + 20, this.height / 2 + this.lineHeight * 2, this.game.carSpecs[this.selection][0] * 3, 5);
      graphics.setColor(this.dimColor);
      this.label = "Acceleration";
      graphics.drawString(this.label, 15, this.height / 2 + this.lineHeight * 3, 20);
      if(this.game.carSpecs[this.selection][1] <= 3) {
         graphics.setColor(16776960);
      }

      if(this.game.carSpecs[this.selection][1] > 3) {
         graphics.setColor(16776960);
      }

      if(this.game.carSpecs[this.selection][1] > 5) {
         graphics.setColor(65280);
      }

      graphics.fillRect(this.width / 2 + 20, this.height / 2 + this.lineHeight * 3, this.game.carSpecs[this.selection][1] * 15, 5);
      graphics.setColor(this.dimColor);
      this.label = "Braking";
      graphics.drawString(this.label, 15, this.height / 2 + this.lineHeight * 4, 20);
      if(this.game.carSpecs[this.selection][2] <= 3) {
         graphics.setColor(16711680);
      }

      if(this.game.carSpecs[this.selection][2] > 3) {
         graphics.setColor(16776960);
      }

      if(this.game.carSpecs[this.selection][2] > 5) {
         graphics.setColor(65280);
      }

      graphics.fillRect(this.width / 2 + 20, this.height / 2 + this.lineHeight * 4, this.game.carSpecs[this.selection][2] * 3, 5);
      graphics.setColor(this.highlightColor);
      // The image loaded from arrowleft.png is drawn left of centre and the one from
      // arrowright.png to the right. Anchor 3 centres each image on its point.
      graphics.drawImage(this.game.edgeRight, this.width / 2 - 48, this.height / 2 - this.lineHeight - 5, 3);
      graphics.drawImage(this.game.edgeLeft, this.width / 2 + 48, this.height / 2 - this.lineHeight - 5, 3);
      // Even selections show vehicle image [1][9] and odd ones [1][8], so with two cars each has
      // its own picture.
      if(this.selection % 2 == 0) {
         graphics.drawImage(this.game.vehicleImages[1][9], this.width / 2, this.height / 2 - this.lineHeight - 5, 3);
      } else {
         graphics.drawImage(this.game.vehicleImages[1][8], this.width / 2, this.height / 2 - this.lineHeight - 5, 3);
      }

   }

   /**
    * Draws eight centred lines from three lines above the middle to four below, each one
    * lineHeight apart.
    */
   void drawHelp(Graphics graphics) {
      graphics.setColor(this.highlightColor);
      this.label = "How to play :";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 3, 24);
      this.label = "Control your vehicle";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 2, 24);
      this.label = "with numbers or Dpad.";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight, 24);
      this.label = "Pick up the";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2, 24);
      this.label = "cash and avoid";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight, 24);
      this.label = "the police who";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 2, 24);
      this.label = "will detain you!";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 3, 24);
      this.label = "Do mission in time!";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 4, 24);
   }

   /**
    * Draws the five items left-aligned at width / 2 - 30, from two lines above the middle to two
    * below, and highlights the one at selection.
    */
   void drawMainMenu(Graphics graphics) {
      if(this.selection == 1) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "Start Game";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 30, this.height / 2 - this.lineHeight * 2, 20);
      if(this.selection == 2) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "How to play";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 30, this.height / 2 - this.lineHeight, 20);
      String rankName;
      // Rank 1 and 2 have their own names; any other value shows as Pro.
      if(rank == 1) {
         rankName = "Beginner";
      } else if(rank == 2) {
         rankName = "Amatuer";
      } else {
         rankName = "Pro";
      }

      if(this.selection == 3) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "Rank " + rankName;
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 30, this.height / 2, 20);
      if(this.selection == 4) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "High Scores";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 30, this.height / 2 + this.lineHeight * 1, 20);
      if(this.selection == 5) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "Exit Game";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 30, this.height / 2 + this.lineHeight * 2, 20);
      // The pointer's centre is four pixels below the top of the selected row. Example: selection
      // 1 gives height / 2 - 2 * lineHeight + 4, which is inside the Start Game row.
      graphics.drawImage(this.game.edgeLeft, this.width / 2 - 38, this.height / 2 - this.lineHeight * 3 + this.selection * this.lineHeight + 4, 3);
   }

   /**
    * Shows the mission number and its cash and time targets, using the same formula as the
    * end-of-mission check.
    */
   void drawMissionIntro(Graphics graphics) {
      graphics.setColor(this.dimColor);
      int mission = 1 + GameScene.missionIndex;
      this.label = "MISSION " + mission + ".";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 2, 24);
      graphics.setColor(this.highlightColor);
      // Example: mission 1 at rank 2 gives 800 + 100 + 200 = 1100.
      this.label = "Collect " + (800 + mission * 100 + rank * 100) + " cash!";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2, 24);
      graphics.setColor(this.dimColor);
      // Example: mission 1 gives 120 seconds, which matches the 1200 ticks set when the mission
      // starts.
      this.label = "You have " + (130 - mission * 10) + " seconds!";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 2, 24);
   }

   /**
    * Reads the three rank records on every paint of this page, with a find before each getScore,
    * the same pairing saveScore uses.
    */
   void drawHighScores(Graphics graphics) {
      graphics.setColor(this.highlightColor);
      this.label = "High Scores :";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 2, 24);
      this.scores.findScoreRecord(1);
      int score = this.scores.getScore();
      this.label = "Rank 1. Score " + score;
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2, 24);
      this.scores.findScoreRecord(2);
      score = this.scores.getScore();
      this.label = "Rank 2. Score " + score;
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 1, 24);
      this.scores.findScoreRecord(3);
      score = this.scores.getScore();
      this.label = "Rank 3. Score " + score;
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 2, 24);
   }

   /**
    * Draws the pause title and two options; the pointer follows selection one row at a time.
    */
   void drawPaused(Graphics graphics) {
      graphics.setColor(this.highlightColor);
      this.label = "Game Paused";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 2, 24);
      if(this.selection == 1) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "Resume";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 20, this.height / 2, 20);
      if(this.selection == 2) {
         graphics.setColor(this.highlightColor);
      } else {
         graphics.setColor(this.dimColor);
      }

      this.label = "Quit Game";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 - 20, this.height / 2 + this.lineHeight, 20);
      // Example: selection 1 puts the pointer's centre at height / 2 - 6 + lineHeight, within the
      // Resume row that starts at height / 2.
      graphics.drawImage(this.game.edgeLeft, this.width / 2 - 28, this.height / 2 - 6 + this.selection * this.lineHeight, 3);
   }

   void drawGameOver(Graphics graphics) {
      graphics.setColor(this.highlightColor);
      this.label = "Game Over";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight, 24);
      // totalCash is the running total over all missions.
      this.label = "Your score was " + GameScene.totalCash + ".";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight, 24);
   }

   /**
    * Shows the player's cash as cash * 100. It passes or fails with the target for the current
    * missionIndex, which paint has already advanced when the mission ended by time.
    */
   void drawMissionEnd(Graphics graphics) {
      graphics.setColor(this.highlightColor);
      this.label = "End of Mission! ";
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 - this.lineHeight * 3, 24);
      this.label = "Cash " + this.game.vehicles[GameScene.playerIndex].cash * 100;
      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2, 24);
      if(this.game.vehicles[GameScene.playerIndex].cash * 100 >= 800 + GameScene.missionIndex * 100 + rank * 100) {
         // 1 + missionIndex is the number the next intro will show. Example: after the first
         // mission missionIndex is 1, so this reads 2.
         this.label = "Next Mission : " + (1 + GameScene.missionIndex);
      } else {
         this.label = "Mission Failed";
      }

      this.labelWidth = this.font.stringWidth(this.label);
      graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height / 2 + this.lineHeight * 3, 24);
   }

   /**
    * Centres the intro image on the screen.
    */
   void drawCar(Graphics graphics) {
      graphics.drawImage(this.game.introImage, this.width / 2, this.height / 2, 3);
   }

   /**
    * Draws every non-play screen: a black background, then the intro image or the title at slideX,
    * then the page for the current state once the title is in place.
    */
   void drawFrame(Graphics graphics) {
      graphics.setColor(0);
      // Fills 16 rows beyond the height, so nothing from an earlier frame stays at the bottom
      // edge.
      graphics.fillRect(0, 0, this.width, this.height + 16);
      // The intro image replaces the title while introActive is above zero.
      if(this.introActive > 0) {
         this.drawCar(graphics);
      } else {
         graphics.drawImage(this.game.titleImage, this.slideX, 16, 3);
      }

      if(this.state == 0) {
         graphics.setColor(15658734);
      }

      // Same threshold as keyPressed, so no page is drawn while its keys would still be ignored.
      if(this.slideX > this.width / 2 - 5) {
         switch(this.state) {
         case 0:
         case 7:
         case 10:
         default:
            break;
         case 1:
            this.drawPaused(graphics);
            break;
         case 2:
            this.drawGameOver(graphics);
            break;
         case 3:
            this.drawEndOfThird(graphics);
            break;
         case 4:
            this.drawMainMenu(graphics);
            break;
         case 5:
            this.drawMissionIntro(graphics);
            break;
         case 6:
            this.drawCarSelect(graphics);
            break;
         case 8:
            this.drawHelp(graphics);
            break;
         case 9:
            this.drawHighScores(graphics);
            break;
         case 11:
            this.drawMissionEnd(graphics);
         }

         // The intro page gets no hint line. The main menu and pause page show the control hint
         // two lines up, and the other pages show the credit line at the bottom.
         if(this.state != 0) {
            if(this.state != 4 && this.state != 1) {
               if(hintTimer > 20) {
                  graphics.setColor(this.highlightColor);
                  this.label = "(acme mobile 2003)";
                  this.labelWidth = this.font.stringWidth(this.label);
                  graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height - this.lineHeight, 24);
               }

            } else {
               if(hintTimer > 20) {
                  graphics.setColor(this.highlightColor);
                  this.label = "(use up,down,# select)";
                  this.labelWidth = this.font.stringWidth(this.label);
                  graphics.drawString(this.label, this.width / 2 + this.labelWidth / 2, this.height - this.lineHeight * 2, 24);
               }

            }
         }
      }
   }
}
