/*
 * Runs the game on one loop thread that, about every 50 ms, advances a numeric state machine,
 * draws the whole screen into an off-screen image and then copies that image to the display. Key
 * callbacks on the UI thread only set static fields (keyCode, keyPending, fireHeld), which the
 * next update reads. State 0 loads sounds and records over seven frames, and the menu states pass
 * control to the shared Hud. In play, acorns fall until catches finish a level or misses cost a
 * life. Settings, high scores, statistics and the saved game live in statics that saveRecords and
 * loadRecords turn into one record, writing and reading the fields in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable
{
  /** State: 0 loading, 1 menus, 2 pause menu, 7 playing, 10 chicken drops in, 13 name entry, 14 message */
  public static int state = 0;
  /**
   * The state a message screen (14) leads to, set by showMessage: 10 to drop the chicken in, or 1
   * after game over; renderBoard hides the chicken while it is 10.
   */
  public static int nextState;
  /**
   * Counted up at the start of each update; play times acorn spawns from it, so it is zeroed when
   * the chicken lands.
   */
  public static int stateFrames;
  /**
   * The state pause() interrupted, restored when the pause menu resumes.
   */
  public static int pausedState;

  /** The text table, line n = entry n */
  public static String[] texts;

  /**
   * Written by the UI thread and read by the loop thread; keyPending stays true until a handler
   * consumes it or the key is released, so a held key acts every frame in play.
   */
  public static int keyCode;
  public static boolean keyPending = false;

  /**
   * combo counts catches since the last miss; each catch scores 10 times it.
   */
  public static int score, level, lives, combo;
  /**
   * Misses allowed before a life is lost, refilled to 5 per level and per life.
   */
  public static int missesLeft;
  /** Game type: false Classic, true Avalanche */
  public static boolean avalanche;
  public static boolean gameOver = false;

  /** Three tables of five, ascending within a table */
  public static int newRank;
  /**
   * Index table * 5 + k, with k = 4 holding the best score of each table.
   */
  public static String[] highScoreNames = new String[15];
  public static int[] highScores = new int[15];

  /** Classic statistics: furthest level, games played, longest game and total time in ms */
  public static int furthestClassicLevel, classicGames;
  /**
   * Times are in milliseconds from gameStart, so paused time counts too.
   */
  public static long longestClassicTime, totalClassicTime;
  /** Avalanche statistics */
  public static int furthestAvalancheLevel, avalancheGames;
  public static long longestAvalancheTime, totalAvalancheTime;

  /** Options: sound, vibration, chicken speed */
  public static byte[] options = new byte[3];
  /** Chicken step in 8.8 fixed point is chickenSpeeds[speed] * speedScale / 4 */
  public static int[] chickenSpeeds = { 12, 16, 24 };
  /**
   * With 256 the step for speed 0, 1, 2 is 768, 1024 or 1536, that is 3, 4 or 6 whole pixels a
   * frame.
   */
  public static int speedScale = 256;
  /**
   * Whole and fractional parts of the chicken step, set at the end of loadRecords.
   */
  public static int stepPixels, stepFraction;
  /**
   * Index into fallSpeed, 0 to 4.
   */
  public static int gameSpeed;

  /**
   * Raised by one for each finished level; stored with the records.
   */
  public static int continues;
  /**
   * Six flags kept in the records; resetProgress sets only the first two.
   */
  public static boolean[] newGameEntries = new boolean[6];

  /** The saved game: exists, type, level - 1, score */
  public static boolean savedGame;
  /**
   * savedType is 1 for Avalanche; menuAction adds one to savedLevel when resuming.
   */
  public static int savedType, savedLevel, savedScore;

  /**
   * Swaps the meaning of left and right in play.
   */
  public static boolean mirrored = false;
  /**
   * Added to every new game's start level.
   */
  public static int cheatLevels = 0;
  /**
   * When set, the next showNotify pauses a running game.
   */
  public static boolean interrupted = false;
  /**
   * Doubles the chicken step while the fire key is held in play.
   */
  public static boolean fireHeld = false;
  /**
   * Set to a sound id just before sound.loadPending during loading.
   */
  public static int soundToLoad = -1;
  /**
   * True once the records are loaded.
   */
  public static boolean ready = false;

  public static Font smallFont, largeFont;
  public static Graphics drawGraphics;
  public static TextRenderer textRenderer;
  public static Sound sound;
  public static Hud menu;
  public static Image acornsImage;
  public static Sprite chickenSprite;

  /**
   * The loop in run stops when this goes false, then saves and exits.
   */
  private static boolean running;
  private static AcornAvalanche midlet;
  private static Image buffer;
  private static Random random = new Random();

  /** Acorns on the board: pixel positions and tiles */
  static int[] acornX = new int[16], acornY = new int[16], acornTile = new int[16];
  /**
   * Only entries 0 to acornCount - 1 are live, and spawning stops at 16.
   */
  static int acornCount;
  /** Chicken x in 8.8 fixed point, catches this level, start of the game */
  private static int chickenPos, catches;
  /**
   * Start of the current game, used for its playing time.
   */
  private static long gameStart;
  /** Name entry: letters and the one being changed */
  private static char[] name = new char[3];
  /**
   * Which of the three letters is being changed, 0 to 2.
   */
  private static int namePos;

  /** Acorn fall in pixels a frame, by difficulty */
  private static final int[] fallSpeed = { 1, 2, 3, 4, 5 };

  /**
   * The loop thread is started last, so its first frame sees every field set here.
   */
  public GameCanvas(AcornAvalanche app)
  {
    midlet = app;
    setFullScreenMode(true);
    smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    buffer = Image.createImage(Layout.screenWidth, Layout.screenHeight);
    drawGraphics = buffer.getGraphics();
    textRenderer = new TextRenderer("/font");
    texts = readLines("/text.txt");

    try
    {
      // If the image fails to load, acornsImage stays null.
      acornsImage = Image.createImage("/acorns.png");
    }
    catch (Exception ex)
    {
    }

    chickenSprite = new Sprite("chicken");
    sound = new Sound();
    menu = new Hud();
    running = true;
    new Thread(this).start();
  }

  /**
   * Reads a UTF-8 resource, one entry a line.
   */
  private String[] readLines(String name)
  {
    // Only text followed by '\n' becomes an entry, so a last line without one is dropped; '\r' is
    // skipped so CRLF files read the same.
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();

    try
    {
      // On any failure, such as a missing resource, the lines read so far are returned and the
      // rest of the table is absent.
      InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(name), "UTF-8");
      int c;
      while ((c = in.read()) >= 0)
      {
        if (c == '\n')
        {
          lines.addElement(line.toString());
          line.setLength(0);
        }
        else if (c != '\r')
        {
          line.append((char)c);
        }
      }
      in.close();
    }
    catch (Exception ex)
    {
    }

    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static void setRunning(boolean run)
  {
    running = run;
  }

  public void run()
  {
    while (running)
    {
      long frameStart = System.currentTimeMillis();

      try
      {
        // The frame draws into the buffer first; repaint plus serviceRepaints then waits until
        // paint has copied it, and only then are queued sounds played.
        update();
        render();
        repaint();
        serviceRepaints();
        sound.playPending();
      }
      catch (Exception ex)
      {
        // A failing frame is printed and the loop goes on with the next one.
        ex.printStackTrace();
      }

      // Aims at 50 ms a frame and always sleeps at least 5 ms: a 20 ms frame sleeps 30, a 48 ms
      // frame sleeps 5.
      long wait = 50 - (System.currentTimeMillis() - frameStart);
      try
      {
        Thread.sleep(wait > 5 ? wait : 5);
      }
      catch (InterruptedException ex)
      {
      }
    }

    // Ending the loop is the only place this path writes the records before exit.
    saveRecords();
    AcornAvalanche.exitApp();
  }

  private void update() throws Exception
  {
    // States 1, 2, 14 and 13 are tested before the soft keys, so in menus and name entry those
    // keys go to the Hud; only in the remaining states do they pause.
    stateFrames++;

    if (state == 0)
    {
      // Sounds load in three chunks, then ids 5, 7 and 12 one a frame, then the records.
      if (stateFrames <= 3)
      {
        // Frames 1, 2 and 3 preload the ranges 0 to 8, 8 to 16 and 16 to 23.
        sound.preload((stateFrames - 1) * 8, stateFrames == 3 ? 23 : stateFrames * 8);
      }
      else if (stateFrames <= 6)
      {
        // Frames 4, 5 and 6 load ids 5, 7 and 12; frame 7 reads the records and opens the main
        // menu.
        soundToLoad = stateFrames == 4 ? 5 : stateFrames == 5 ? 7 : 12;
        sound.loadPending();
      }
      else
      {
        loadRecords();
        ready = true;
        state = 1;
        menu.setScreen(0);
      }
    }
    else if (state == 1 || state == 2)
    {
      // Works only on the main menu screen and consumes the key; two presses give cheatLevels 2
      // and show level 3.
      if (state == 1 && keyPending && keyCode == KEY_POUND && AcornAvalanche.jumpCheat && Hud.screenId == 0)
      {
        keyPending = false;
        cheatLevels++;
        level = cheatLevels + 1;
        Hud.levelMessageTime = System.currentTimeMillis();
        sound.requestSound(12);
      }
      menuAction(menu.update());
    }
    else if (state == 14)
    {
      menu.update();
    }
    else if (state == 13)
    {
      enterName();
    }
    else if (keyPending && (keyCode == -6 || keyCode == -7))
    {
      keyPending = false;
      pause();
    }
    else if (state == 10)
    {
      // chickenPos follows the sprite so play moves on from where the chicken landed.
      chickenPos = chickenSprite.x << 8;
      chickenSprite.y += 8;
      if (chickenSprite.y >= groundY())
      {
        chickenSprite.y = groundY();
        sound.requestSound(5);
        // Zeroing stateFrames makes the next frame count 1, and 1 % 15 and 1 % 30 are both 1, so
        // the first acorn spawns at once.
        state = 7;
        stateFrames = 0;
      }
    }
    else if (state == 7)
    {
      play();
    }
  }

  /**
   * Carries out what the menus report.
   */
  private void menuAction(int code)
  {
    // Resuming the saved game clears it and stores that at once, so the record no longer offers
    // it.
    if (code == 2)
    {
      avalanche = savedType == 1;
      level = savedLevel + 1;
      score = savedScore;
      mirrored = false;
      savedGame = false;
      saveRecords();
      startGame();
    }
    else if (code == 3)
    {
      menu.setScreen(0);
    }
    else if (code == 999)
    {
      setRunning(false);
    }
    else if (state == 1 && code >= 10 && code <= 13)
    {
      // Codes 10 and 12 are Classic, 11 and 13 Avalanche; 12 and 13 start at level 5, and mirrored
      // survives only for code 13. Code 12 with cheatLevels 2 starts at level 7.
      avalanche = code == 11 || code == 13;
      mirrored = code == 13 && mirrored;
      level = (code < 12 ? 1 : 5) + cheatLevels;
      score = 0;
      startGame();
    }
    else if (state == 2 && code >= 10)
    {
      // Code 10 resumes on pause screen 1, while from other pause screens it returns to screen 1.
      if (code == 10 && Hud.screenId == 1)
      {
        state = pausedState;
      }
      else if (code == 10)
      {
        menu.setScreen(1);
      }
      else if (code == 12)
      {
        // Restarts the current level; score and lives stay.
        startLevel(16);
      }
      else if (code == 13)
      {
        menu.setScreen(2);
      }
      else if (code == 14)
      {
        menu.setScreen(10);
      }
      else if (code == 15)
      {
        // Quitting counts the game in the statistics before returning to the main menu.
        updateStatistics();
        sound.stopMidi();
        menu.setScreen(0);
        state = 1;
      }
      else if (code == 16)
      {
        menu.setScreen(21);
      }
    }
  }

  private static void startGame()
  {
    // Lives and clock are set only here, so later levels carry both on.
    lives = 3;
    gameStart = System.currentTimeMillis();
    startLevel(16);
  }

  /**
   * Clears the board and shows a message before the chicken drops in.
   */
  private static void startLevel(int message)
  {
    // Per-level counters are cleared; showMessage then leads into state 10 to drop the chicken in.
    acornCount = 0;
    catches = 0;
    combo = 0;
    missesLeft = 5;
    showMessage(message, 10);
    // Cycles through ids 18, 19 and 20: level 1 plays 19.
    sound.requestSound(18 + level % 3);
  }

  private static void showMessage(int message, int next)
  {
    state = 14;
    nextState = next;
    menu.setScreen(message);
    if (message == 18 || message == 19)
    {
      // Must follow setScreen, which fills the lines; the score goes in right after the screen's
      // last line.
      Hud.textLines[Hud.listCount] = "" + score;
    }
  }

  private static int groundY()
  {
    // The y where the chicken's first frame stands on the board's bottom.
    return Layout.innerBottom - chickenSprite.frameHeights[0];
  }

  private static void pause()
  {
    pausedState = state;
    state = 2;
    menu.setScreen(1);
  }

  /**
   * One frame of play: acorns appear, the chicken moves, acorns fall and are caught or missed.
   */
  private static void play()
  {
    // Spawns every 30 frames in Classic and 15 in Avalanche; (nextInt() >>> 1) makes the value
    // non-negative before %, so x stays in the board minus one tile width.
    if (stateFrames % (avalanche ? 15 : 30) == 1 && acornCount < acornX.length)
    {
      acornX[acornCount] = Layout.innerX + (random.nextInt() >>> 1) % (Layout.innerWidth - Layout.tileWidth);
      acornY[acornCount] = Layout.innerY;
      acornTile[acornCount] = (random.nextInt() >>> 1) % 8;
      acornCount++;
    }

    int dir = 0;
    if (keyPending && (keyCode == -3 || keyCode == KEY_NUM4))
    {
      dir = -1;
    }
    else if (keyPending && (keyCode == -4 || keyCode == KEY_NUM6))
    {
      dir = 1;
    }
    if (mirrored)
    {
      dir = -dir;
    }
    // The step is 8.8 fixed point: speed 1 gives 1024 (4 pixels), and holding fire doubles it to
    // 2048.
    int step = (stepPixels << 8) + stepFraction;
    if (fireHeld)
    {
      step <<= 1;
    }
    chickenPos += dir * step;
    int left = Layout.innerX << 8, right = (Layout.innerX + Layout.innerWidth - Layout.chickenWidth) << 8;
    // Clamped so the whole chicken stays inside the board.
    chickenPos = chickenPos < left ? left : chickenPos > right ? right : chickenPos;
    chickenSprite.x = chickenPos >> 8;

    // Runs backwards because removeAcorn moves the last entry into slot i, and that entry has
    // already been handled this frame.
    for (int i = acornCount - 1; i >= 0; i--)
    {
      acornY[i] += fallSpeed[gameSpeed];
      int bottom = acornY[i] + Layout.tileHeight;
      // Caught once the acorn's bottom reaches the chicken's top and their x ranges overlap.
      if (bottom >= chickenSprite.y && acornX[i] + Layout.tileWidth > chickenSprite.x && acornX[i] < chickenSprite.x + Layout.chickenWidth)
      {
        removeAcorn(i);
        catchAcorn();
      }
      else if (bottom >= Layout.innerBottom)
      {
        removeAcorn(i);
        missAcorn();
      }
      // A finished level or lost life has just emptied the board and left play, so the rest of the
      // loop stops.
      if (state != 7)
      {
        return;
      }
    }
  }

  private static void removeAcorn(int i)
  {
    // Swap removal: order is not kept.
    acornCount--;
    acornX[i] = acornX[acornCount];
    acornY[i] = acornY[acornCount];
    acornTile[i] = acornTile[acornCount];
  }

  private static void catchAcorn()
  {
    combo++;
    // The third catch in a row scores 30, and every fifth in a row plays sound 7.
    score += 10 * combo;
    sound.requestSound(combo % 5 == 0 ? 7 : 0);
    // A level ends after 10 + 2 * level catches: 12 on level 1, 20 on level 5.
    if (++catches >= 10 + 2 * level)
    {
      continues++;
      level++;
      startLevel(18);
      sound.requestSound(15);
    }
  }

  private static void missAcorn()
  {
    combo = 0;
    sound.requestSound(1);
    // Only the fifth miss of a life goes on to cost the life.
    if (--missesLeft > 0)
    {
      return;
    }

    lives--;
    acornCount = 0;
    missesLeft = 5;
    // Option value 0 means vibration on.
    if (options[1] == 0)
    {
      Display.getDisplay(midlet).vibrate(500);
    }
    // With lives left the chicken drops in again after message 17; otherwise the game-over message
    // leads to the menus.
    if (lives > 0)
    {
      sound.requestSound(4);
      showMessage(17, 10);
    }
    else
    {
      gameOver = true;
      updateStatistics();
      sound.requestSound(16);
      showMessage(19, 1);
    }
  }

  /**
   * Adds the game that ended to the statistics of its type.
   */
  private static void updateStatistics()
  {
    // Called on game over and on quitting from the pause menu.
    long time = System.currentTimeMillis() - gameStart;
    if (avalanche)
    {
      furthestAvalancheLevel = Math.max(furthestAvalancheLevel, level);
      avalancheGames++;
      longestAvalancheTime = Math.max(longestAvalancheTime, time);
      totalAvalancheTime += time;
    }
    else
    {
      furthestClassicLevel = Math.max(furthestClassicLevel, level);
      classicGames++;
      longestClassicTime = Math.max(longestClassicTime, time);
      totalClassicTime += time;
    }
  }

  /**
   * Name entry: up/down change the letter, left/right move, fire or left soft confirm.
   */
  private static void enterName()
  {
    // Hud zeroes stateFrames when it opens the name entry.
    if (stateFrames == 1)
    {
      // Each entry starts from "AAA" on its first frame.
      name[0] = name[1] = name[2] = 'A';
      namePos = 0;
    }
    if (!keyPending)
    {
      return;
    }
    keyPending = false;

    if (keyCode == -1 || keyCode == KEY_NUM2)
    {
      // Letters wrap from Z to A and from A to Z.
      name[namePos] = name[namePos] == 'Z' ? 'A' : (char)(name[namePos] + 1);
    }
    else if (keyCode == -2 || keyCode == KEY_NUM8)
    {
      name[namePos] = name[namePos] == 'A' ? 'Z' : (char)(name[namePos] - 1);
    }
    else if ((keyCode == -3 || keyCode == KEY_NUM4) && namePos > 0)
    {
      namePos--;
    }
    else if ((keyCode == -4 || keyCode == KEY_NUM6) && namePos < 2)
    {
      namePos++;
    }
    else if (keyCode == -5 || keyCode == KEY_NUM5 || keyCode == -6)
    {
      // The entry goes in at newRank - 1; the lower ones of its table move down.
      for (int i = avalanche ? 5 : 0; i < newRank - 1; i++)
      {
        // Classic with newRank 3 moves entries 1 and 2 to 0 and 1, drops the old index 0, the
        // lowest, and puts the new entry at 2.
        highScoreNames[i] = highScoreNames[i + 1];
        highScores[i] = highScores[i + 1];
      }
      highScoreNames[newRank - 1] = new String(name);
      highScores[newRank - 1] = score;
      saveRecords();
      sound.stopMidi();
      // Opens the table the entry went into, with screen 0 set as the screen to go back to.
      Hud.table = avalanche ? 2 : 1;
      menu.setScreen(22);
      menu.previousScreen = 0;
      state = 1;
    }
  }

  private void render()
  {
    Graphics g = drawGraphics;
    // The clip is reset because renderBoard leaves it on the last acorn tile.
    g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);

    if (state == 0)
    {
      textRenderer.textX = Layout.centerX;
      textRenderer.textY = Layout.screenHeight >> 1;
      textRenderer.drawCentered(texts[32]);
    }
    else if (state == 13)
    {
      textRenderer.textX = Layout.centerX;
      textRenderer.textY = Layout.dialogMidTop;
      textRenderer.drawCentered(texts[33]);
      for (int i = 0; i < 3; i++)
      {
        // The three letters sit at -1, 0 and +1 times pad30 from the centre.
        textRenderer.textX = Layout.centerX + (i - 1) * Layout.pad30;
        textRenderer.textY = Layout.dialogTop;
        textRenderer.drawLarge(String.valueOf(name[i]));
        if (i == namePos)
        {
          g.setColor(0xFFDF00);
          // A 2 pixel bar marks the letter being changed.
          g.fillRect(textRenderer.textX - Layout.pad7, Layout.dialogBottom - Layout.ballSize, 2 * Layout.pad7, 2);
        }
      }
    }
    else if (state == 1 || state == 2)
    {
      menu.paint(g);
    }
    else
    {
      // Play, drop-in and messages draw the board, with the message drawn over it.
      renderBoard(g);
      if (state == 14)
      {
        menu.paint(g);
      }
    }
  }

  /**
   * The board with its acorns and chicken, and the side panel.
   */
  private static void renderBoard(Graphics g)
  {
    g.setColor(0x804000);
    // The frame has the same margin on each side of the inner area.
    g.fillRect(Layout.pieceX, Layout.pieceY, Layout.innerWidth + 2 * (Layout.innerX - Layout.pieceX), Layout.innerHeight + 2 * (Layout.innerY - Layout.pieceY));
    g.setColor(0x6090FF);
    g.fillRect(Layout.innerX, Layout.innerY, Layout.innerWidth, Layout.innerHeight);

    for (int i = 0; i < acornCount; i++)
    {
      g.setClip(acornX[i], acornY[i], Layout.tileWidth, Layout.tileHeight);
      // The image is shifted left by tile * tileWidth under a one-tile clip, so tile 3 shows the
      // fourth tile-width of the image.
      g.drawImage(acornsImage, acornX[i] - acornTile[i] * Layout.tileWidth, acornY[i], Graphics.TOP | Graphics.LEFT);
    }
    if (state != 14 || nextState != 10)
    {
      chickenSprite.draw();
    }

    // Labels texts[28] to texts[31], each with its value one keyH below, pairs 2 * keyH apart.
    int[] values = { score, level, lives, missesLeft };
    for (int i = 0; i < 4; i++)
    {
      textRenderer.textX = Layout.scoreX;
      textRenderer.textY = Layout.scoreY + i * 2 * Layout.keyH;
      textRenderer.draw(texts[28 + i]);
      textRenderer.textY += Layout.keyH;
      textRenderer.draw("" + values[i]);
    }
  }

  protected void paint(Graphics g)
  {
    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  protected void keyPressed(int code)
  {
    keyCode = code;
    keyPending = true;
    // Fire counts as held only when pressed during play.
    if (state == 7 && (code == -5 || code == KEY_NUM5))
    {
      fireHeld = true;
      sound.requestSound(9);
    }
  }

  protected void keyReleased(int code)
  {
    // Any release ends the pending key, so play stops moving the chicken.
    keyPending = false;
    if (fireHeld && (code == -5 || code == KEY_NUM5))
    {
      fireHeld = false;
      sound.stopWav();
    }
  }

  protected void showNotify()
  {
    // Only a game in play or dropping in is paused; menus resume as they were.
    if (interrupted)
    {
      interrupted = false;
      if (state == 7 || state == 10)
      {
        pause();
      }
    }
  }

  /**
   * High scores, statistics, continues and unlocked entries back to first-run values; saved.
   */
  public static void resetProgress()
  {
    for (int i = 0; i < 15; i++)
    {
      highScoreNames[i] = "AAA";
      // Table t, entry k gets (k + 1) * 100 * (t + 1): index 4 is 500, index 14 is 1500.
      highScores[i] = (i % 5 + 1) * 100 * (i / 5 + 1);
    }
    furthestClassicLevel = classicGames = furthestAvalancheLevel = avalancheGames = 0;
    longestClassicTime = totalClassicTime = longestAvalancheTime = totalAvalancheTime = 0;
    continues = 0;
    for (int i = 0; i < 6; i++)
    {
      // Only the first two new-game entries start unlocked.
      newGameEntries[i] = i < 2;
    }
    saveRecords();
  }

  /**
   * Reads the one record; on the first run everything gets its first-run value.
   */
  static void loadRecords()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("AcornAvalanche", true);
      // The first run sets the defaults; resetProgress then saves them, which creates the record.
      if (store.getNumRecords() == 0)
      {
        store.closeRecordStore();
        // Sound option 0 when sound is on, else 2; chicken speed 1 and fall speed 2.
        options[0] = (byte)(AcornAvalanche.soundOn ? 0 : 2);
        options[1] = 0;
        options[2] = 1;
        gameSpeed = 2;
        savedGame = false;
        resetProgress();
      }
      else
      {
        // Record 1 is the only one; fields must be read in the order saveRecords writes them, and
        // on a failure the later ones keep their values.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readFully(options);
        gameSpeed = in.readInt();
        continues = in.readInt();
        for (int i = 0; i < 6; i++)
        {
          newGameEntries[i] = in.readBoolean();
        }
        for (int i = 0; i < 15; i++)
        {
          highScoreNames[i] = in.readUTF();
          highScores[i] = in.readInt();
        }
        furthestClassicLevel = in.readInt();
        classicGames = in.readInt();
        longestClassicTime = in.readLong();
        totalClassicTime = in.readLong();
        furthestAvalancheLevel = in.readInt();
        avalancheGames = in.readInt();
        longestAvalancheTime = in.readLong();
        totalAvalancheTime = in.readLong();
        savedGame = in.readBoolean();
        savedType = in.readInt();
        savedLevel = in.readInt();
        savedScore = in.readInt();
      }
    }
    catch (Exception ex)
    {
    }

    // Runs on both paths: speed 2 gives 24 * 256 / 4 = 1536, so 6 pixels and fraction 0.
    int step = chickenSpeeds[options[2]] * speedScale / 4;
    stepPixels = step >> 8;
    stepFraction = step & 255;
  }

  static void saveRecords()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(options);
      out.writeInt(gameSpeed);
      out.writeInt(continues);
      for (int i = 0; i < 6; i++)
      {
        out.writeBoolean(newGameEntries[i]);
      }
      for (int i = 0; i < 15; i++)
      {
        out.writeUTF(highScoreNames[i]);
        out.writeInt(highScores[i]);
      }
      out.writeInt(furthestClassicLevel);
      out.writeInt(classicGames);
      out.writeLong(longestClassicTime);
      out.writeLong(totalClassicTime);
      out.writeInt(furthestAvalancheLevel);
      out.writeInt(avalancheGames);
      out.writeLong(longestAvalancheTime);
      out.writeLong(totalAvalancheTime);
      out.writeBoolean(savedGame);
      out.writeInt(savedType);
      out.writeInt(savedLevel);
      out.writeInt(savedScore);
      byte[] data = bytes.toByteArray();

      RecordStore store = RecordStore.openRecordStore("AcornAvalanche", true);
      // An empty store gets its first record, id 1; afterwards record 1 is overwritten. A failed
      // save is ignored.
      if (store.getNumRecords() == 0)
      {
        store.addRecord(data, 0, data.length);
      }
      else
      {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception ex)
    {
    }
  }
}
