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
  public static int screen = 0;
  public static int nextScreen;
  public static int mode;
  public static int lastMode;

  /** The text table, line n = entry n */
  public static String[] levelNames;

  public static int keyCode;
  public static boolean keyPending = false;

  public static int score2, level2, lives, combo;
  public static int maxHits;
  /** Game type: false Classic, true Avalanche */
  public static boolean levelComplete;
  public static boolean finalLevel = false;

  /** Three tables of five, ascending within a table */
  public static int newRank;
  public static String[] highScoreNames = new String[15];
  public static int[] helpLineWidths = new int[15];

  /** Classic statistics: furthest level, games played, longest game and total time in ms */
  public static int fpsCount, fpsValue;
  public static long frameEnd, frameDelta;
  /** Avalanche statistics */
  public static int furthestCoopLevel, coopRuns;
  public static long longestCoopTime, tickDelta;

  /** Options: sound, vibration, chicken speed */
  public static byte[] messageCodes = new byte[3];
  /** Chicken step in 8.8 fixed point is scoreTable[speed] * bestTime / 4 */
  public static int[] scoreTable = { 12, 16, 24 };
  public static int bestTime = 256;
  public static int idleTime, levelTime;
  public static int gameSpeed;

  public static int continuesUsed;
  public static boolean[] keyStates = new boolean[6];

  /** The saved game: exists, type, level - 1, score */
  public static boolean drawBusy;
  public static int lastKey, keyHold, keyRepeat;

  public static boolean mirrored = false;
  public static int cheatIndex = 0;
  public static boolean mapDirty = false;
  public static boolean fireHeld2 = false;
  public static int lastInputKey = -1;
  public static boolean ready = false;

  public static Font smallFont, largeFont;
  public static Graphics drawGraphics;
  public static TextRenderer screenLoader;
  public static Hud2 hud;
  public static Hud hud2;
  public static Image acornsImage;
  public static Sprite chickenSprite;

  private static boolean running;
  private static AcornAvalanche midlet;
  private static Image buffer;
  private static Random random = new Random();

  /** Acorns on the board: pixel positions and tiles */
  static int[] acornX = new int[16], acornY = new int[16], acornTile = new int[16];
  static int acornCount;
  /** Chicken x in 8.8 fixed point, catches this level, start of the game */
  private static int chickenPos, catches;
  private static long gameStart;
  /** Name entry: letters and the one being changed */
  private static char[] name = new char[3];
  private static int namePos;

  /** Acorn fall in pixels a frame, by difficulty */
  private static final int[] fallSpeed = { 1, 2, 3, 4, 5 };

  public GameCanvas(AcornAvalanche app)
  {
    midlet = app;
    setFullScreenMode(true);
    smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    buffer = Image.createImage(Layout.screenWidth, Layout.screenHeight);
    drawGraphics = buffer.getGraphics();
    screenLoader = new TextRenderer("/font");
    levelNames = readLines("/text.txt");

    try
    {
      acornsImage = Image.createImage("/acorns.png");
    }
    catch (Exception ex)
    {
    }

    chickenSprite = new Sprite("chicken");
    hud = new Hud2();
    hud2 = new Hud();
    running = true;
    new Thread(this).start();
  }

  /**
   * Reads a UTF-8 resource, one entry a line.
   */
  private String[] readLines(String name)
  {
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();

    try
    {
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
        update();
        render();
        repaint();
        serviceRepaints();
        hud.playPending();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      long wait = 50 - (System.currentTimeMillis() - frameStart);
      try
      {
        Thread.sleep(wait > 5 ? wait : 5);
      }
      catch (InterruptedException ex)
      {
      }
    }

    saveRecords();
    AcornAvalanche.exitApp();
  }

  private void update() throws Exception
  {
    mode++;

    if (screen == 0)
    {
      // Sounds load in three chunks, then ids 5, 7 and 12 one a frame, then the records.
      if (mode <= 3)
      {
        hud.preload((mode - 1) * 8, mode == 3 ? 23 : mode * 8);
      }
      else if (mode <= 6)
      {
        lastInputKey = mode == 4 ? 5 : mode == 5 ? 7 : 12;
        hud.loadPending();
      }
      else
      {
        loadRecords();
        ready = true;
        screen = 1;
        hud2.setScreen(0);
      }
    }
    else if (screen == 1 || screen == 2)
    {
      if (screen == 1 && keyPending && keyCode == 35 && AcornAvalanche.jumpCheat && Hud.screenId == 0)
      {
        keyPending = false;
        cheatIndex++;
        level2 = cheatIndex + 1;
        Hud.touchTime = System.currentTimeMillis();
        hud.requestSound(12);
      }
      menuAction(hud2.update());
    }
    else if (screen == 14)
    {
      hud2.update();
    }
    else if (screen == 13)
    {
      enterName();
    }
    else if (keyPending && (keyCode == -6 || keyCode == -7))
    {
      keyPending = false;
      pause();
    }
    else if (screen == 10)
    {
      chickenPos = chickenSprite.x << 8;
      chickenSprite.y += 8;
      if (chickenSprite.y >= groundY())
      {
        chickenSprite.y = groundY();
        hud.requestSound(5);
        screen = 7;
        mode = 0;
      }
    }
    else if (screen == 7)
    {
      play();
    }
  }

  /**
   * Carries out what the menus report.
   */
  private void menuAction(int code)
  {
    if (code == 2)
    {
      levelComplete = lastKey == 1;
      level2 = keyHold + 1;
      score2 = keyRepeat;
      mirrored = false;
      drawBusy = false;
      saveRecords();
      startGame();
    }
    else if (code == 3)
    {
      hud2.setScreen(0);
    }
    else if (code == 999)
    {
      setRunning(false);
    }
    else if (screen == 1 && code >= 10 && code <= 13)
    {
      levelComplete = code == 11 || code == 13;
      mirrored = code == 13 && mirrored;
      level2 = (code < 12 ? 1 : 5) + cheatIndex;
      score2 = 0;
      startGame();
    }
    else if (screen == 2 && code >= 10)
    {
      if (code == 10 && Hud.screenId == 1)
      {
        screen = lastMode;
      }
      else if (code == 10)
      {
        hud2.setScreen(1);
      }
      else if (code == 12)
      {
        startLevel(16);
      }
      else if (code == 13)
      {
        hud2.setScreen(2);
      }
      else if (code == 14)
      {
        hud2.setScreen(10);
      }
      else if (code == 15)
      {
        updateStatistics();
        hud.stopMidi();
        hud2.setScreen(0);
        screen = 1;
      }
      else if (code == 16)
      {
        hud2.setScreen(21);
      }
    }
  }

  private static void startGame()
  {
    lives = 3;
    gameStart = System.currentTimeMillis();
    startLevel(16);
  }

  /**
   * Clears the board and shows a message before the chicken drops in.
   */
  private static void startLevel(int message)
  {
    acornCount = 0;
    catches = 0;
    combo = 0;
    maxHits = 5;
    showMessage(message, 10);
    hud.requestSound(18 + level2 % 3);
  }

  private static void showMessage(int message, int next)
  {
    screen = 14;
    nextScreen = next;
    hud2.setScreen(message);
    if (message == 18 || message == 19)
    {
      Hud.textLines[Hud.listCount] = "" + score2;
    }
  }

  private static int groundY()
  {
    return Layout.innerY + Layout.innerHeight - chickenSprite.clipHeights[0];
  }

  private static void pause()
  {
    lastMode = screen;
    screen = 2;
    hud2.setScreen(1);
  }

  /**
   * One frame of play: acorns appear, the chicken moves, acorns fall and are caught or missed.
   */
  private static void play()
  {
    if (mode % (levelComplete ? 15 : 30) == 1 && acornCount < acornX.length)
    {
      acornX[acornCount] = Layout.innerX + (random.nextInt() >>> 1) % (Layout.innerWidth - Layout.tileWidth);
      acornY[acornCount] = Layout.innerY;
      acornTile[acornCount] = (random.nextInt() >>> 1) % 8;
      acornCount++;
    }

    int dir = 0;
    if (keyPending && (keyCode == -3 || keyCode == 52))
    {
      dir = -1;
    }
    else if (keyPending && (keyCode == -4 || keyCode == 54))
    {
      dir = 1;
    }
    if (mirrored)
    {
      dir = -dir;
    }
    int step = (idleTime << 8) + levelTime;
    if (fireHeld2)
    {
      step <<= 1;
    }
    chickenPos += dir * step;
    int left = Layout.innerX << 8, right = (Layout.innerX + Layout.innerWidth - Layout.dialogPad) << 8;
    chickenPos = chickenPos < left ? left : chickenPos > right ? right : chickenPos;
    chickenSprite.x = chickenPos >> 8;

    for (int i = acornCount - 1; i >= 0; i--)
    {
      acornY[i] += fallSpeed[gameSpeed];
      int bottom = acornY[i] + Layout.tileHeight;
      if (bottom >= chickenSprite.y && acornX[i] + Layout.tileWidth > chickenSprite.x && acornX[i] < chickenSprite.x + Layout.dialogPad)
      {
        removeAcorn(i);
        catchAcorn();
      }
      else if (bottom >= Layout.innerY + Layout.innerHeight)
      {
        removeAcorn(i);
        missAcorn();
      }
      if (screen != 7)
      {
        return;
      }
    }
  }

  private static void removeAcorn(int i)
  {
    acornCount--;
    acornX[i] = acornX[acornCount];
    acornY[i] = acornY[acornCount];
    acornTile[i] = acornTile[acornCount];
  }

  private static void catchAcorn()
  {
    combo++;
    score2 += 10 * combo;
    hud.requestSound(combo % 5 == 0 ? 7 : 0);
    if (++catches >= 10 + 2 * level2)
    {
      continuesUsed++;
      level2++;
      startLevel(18);
      hud.requestSound(15);
    }
  }

  private static void missAcorn()
  {
    combo = 0;
    hud.requestSound(1);
    if (--maxHits > 0)
    {
      return;
    }

    lives--;
    acornCount = 0;
    maxHits = 5;
    if (messageCodes[1] == 0)
    {
      Display.getDisplay(midlet).vibrate(500);
    }
    if (lives > 0)
    {
      hud.requestSound(4);
      showMessage(17, 10);
    }
    else
    {
      finalLevel = true;
      updateStatistics();
      hud.requestSound(16);
      showMessage(19, 1);
    }
  }

  /**
   * Adds the game that ended to the statistics of its type.
   */
  private static void updateStatistics()
  {
    long time = System.currentTimeMillis() - gameStart;
    if (levelComplete)
    {
      furthestCoopLevel = Math.max(furthestCoopLevel, level2);
      coopRuns++;
      longestCoopTime = Math.max(longestCoopTime, time);
      tickDelta += time;
    }
    else
    {
      fpsCount = Math.max(fpsCount, level2);
      fpsValue++;
      frameEnd = Math.max(frameEnd, time);
      frameDelta += time;
    }
  }

  /**
   * Name entry: up/down change the letter, left/right move, fire or left soft confirm.
   */
  private static void enterName()
  {
    // Hud zeroes mode when it opens the name entry.
    if (mode == 1)
    {
      name[0] = name[1] = name[2] = 'A';
      namePos = 0;
    }
    if (!keyPending)
    {
      return;
    }
    keyPending = false;

    if (keyCode == -1 || keyCode == 50)
    {
      name[namePos] = name[namePos] == 'Z' ? 'A' : (char)(name[namePos] + 1);
    }
    else if (keyCode == -2 || keyCode == 56)
    {
      name[namePos] = name[namePos] == 'A' ? 'Z' : (char)(name[namePos] - 1);
    }
    else if ((keyCode == -3 || keyCode == 52) && namePos > 0)
    {
      namePos--;
    }
    else if ((keyCode == -4 || keyCode == 54) && namePos < 2)
    {
      namePos++;
    }
    else if (keyCode == -5 || keyCode == 53 || keyCode == -6)
    {
      // The entry goes in at newRank - 1; the lower ones of its table move down.
      for (int i = levelComplete ? 5 : 0; i < newRank - 1; i++)
      {
        highScoreNames[i] = highScoreNames[i + 1];
        helpLineWidths[i] = helpLineWidths[i + 1];
      }
      highScoreNames[newRank - 1] = new String(name);
      helpLineWidths[newRank - 1] = score2;
      saveRecords();
      hud.stopMidi();
      Hud.level = levelComplete ? 2 : 1;
      hud2.setScreen(22);
      hud2.previousScreen = 0;
      screen = 1;
    }
  }

  private void render()
  {
    Graphics g = drawGraphics;
    g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    g.setColor(0x000000);
    g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);

    if (screen == 0)
    {
      screenLoader.textX = Layout.centerX;
      screenLoader.textY = Layout.screenHeight >> 1;
      screenLoader.drawText(levelNames[32]);
    }
    else if (screen == 13)
    {
      screenLoader.textX = Layout.centerX;
      screenLoader.textY = Layout.dialogMidTop;
      screenLoader.drawText(levelNames[33]);
      for (int i = 0; i < 3; i++)
      {
        screenLoader.textX = Layout.centerX + (i - 1) * Layout.pad30;
        screenLoader.textY = Layout.dialogTop;
        screenLoader.drawLarge(String.valueOf(name[i]));
        if (i == namePos)
        {
          g.setColor(0xFFDF00);
          g.fillRect(screenLoader.textX - Layout.pad7, Layout.dialogBottom - Layout.ballSize, 2 * Layout.pad7, 2);
        }
      }
    }
    else if (screen == 1 || screen == 2)
    {
      hud2.paint(g);
    }
    else
    {
      renderBoard(g);
      if (screen == 14)
      {
        hud2.paint(g);
      }
    }
  }

  /**
   * The board with its acorns and chicken, and the side panel.
   */
  private static void renderBoard(Graphics g)
  {
    g.setColor(0x804000);
    g.fillRect(Layout.pieceX, Layout.pieceY, Layout.innerWidth + 2 * (Layout.innerX - Layout.pieceX), Layout.innerHeight + 2 * (Layout.innerY - Layout.pieceY));
    g.setColor(0x6090FF);
    g.fillRect(Layout.innerX, Layout.innerY, Layout.innerWidth, Layout.innerHeight);

    for (int i = 0; i < acornCount; i++)
    {
      g.setClip(acornX[i], acornY[i], Layout.tileWidth, Layout.tileHeight);
      g.drawImage(acornsImage, acornX[i] - acornTile[i] * Layout.tileWidth, acornY[i], Graphics.TOP | Graphics.LEFT);
    }
    if (screen != 14 || nextScreen != 10)
    {
      chickenSprite.draw();
    }

    int[] values = { score2, level2, lives, maxHits };
    for (int i = 0; i < 4; i++)
    {
      screenLoader.textX = Layout.scoreX;
      screenLoader.textY = Layout.scoreY + i * 2 * Layout.keyH;
      screenLoader.draw(levelNames[28 + i]);
      screenLoader.textY += Layout.keyH;
      screenLoader.draw("" + values[i]);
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
    if (screen == 7 && (code == -5 || code == 53))
    {
      fireHeld2 = true;
      hud.requestSound(9);
    }
  }

  protected void keyReleased(int code)
  {
    keyPending = false;
    if (fireHeld2 && (code == -5 || code == 53))
    {
      fireHeld2 = false;
      hud.stopWav();
    }
  }

  protected void showNotify()
  {
    if (mapDirty)
    {
      mapDirty = false;
      if (screen == 7 || screen == 10)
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
      helpLineWidths[i] = (i % 5 + 1) * 100 * (i / 5 + 1);
    }
    fpsCount = fpsValue = furthestCoopLevel = coopRuns = 0;
    frameEnd = frameDelta = longestCoopTime = tickDelta = 0;
    continuesUsed = 0;
    for (int i = 0; i < 6; i++)
    {
      keyStates[i] = i < 2;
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
      if (store.getNumRecords() == 0)
      {
        store.closeRecordStore();
        messageCodes[0] = (byte)(AcornAvalanche.soundOn ? 0 : 2);
        messageCodes[1] = 0;
        messageCodes[2] = 1;
        gameSpeed = 2;
        drawBusy = false;
        resetProgress();
      }
      else
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readFully(messageCodes);
        gameSpeed = in.readInt();
        continuesUsed = in.readInt();
        for (int i = 0; i < 6; i++)
        {
          keyStates[i] = in.readBoolean();
        }
        for (int i = 0; i < 15; i++)
        {
          highScoreNames[i] = in.readUTF();
          helpLineWidths[i] = in.readInt();
        }
        fpsCount = in.readInt();
        fpsValue = in.readInt();
        frameEnd = in.readLong();
        frameDelta = in.readLong();
        furthestCoopLevel = in.readInt();
        coopRuns = in.readInt();
        longestCoopTime = in.readLong();
        tickDelta = in.readLong();
        drawBusy = in.readBoolean();
        lastKey = in.readInt();
        keyHold = in.readInt();
        keyRepeat = in.readInt();
      }
    }
    catch (Exception ex)
    {
    }

    int step = scoreTable[messageCodes[2]] * bestTime / 4;
    idleTime = step >> 8;
    levelTime = step & 255;
  }

  static void saveRecords()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.write(messageCodes);
      out.writeInt(gameSpeed);
      out.writeInt(continuesUsed);
      for (int i = 0; i < 6; i++)
      {
        out.writeBoolean(keyStates[i]);
      }
      for (int i = 0; i < 15; i++)
      {
        out.writeUTF(highScoreNames[i]);
        out.writeInt(helpLineWidths[i]);
      }
      out.writeInt(fpsCount);
      out.writeInt(fpsValue);
      out.writeLong(frameEnd);
      out.writeLong(frameDelta);
      out.writeInt(furthestCoopLevel);
      out.writeInt(coopRuns);
      out.writeLong(longestCoopTime);
      out.writeLong(tickDelta);
      out.writeBoolean(drawBusy);
      out.writeInt(lastKey);
      out.writeInt(keyHold);
      out.writeInt(keyRepeat);
      byte[] data = bytes.toByteArray();

      RecordStore store = RecordStore.openRecordStore("AcornAvalanche", true);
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
