/*
 * Every main menu entry and its subscreens are opened by real key presses, and the tests check
 * Hud's screen ids, cursor and lines along with the GameCanvas statics that menus change. Changes
 * made through the menus persist in the shared MIDlet, so some tests set or restore statics
 * themselves.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu jobs, driven through the running MIDlet; each test starts and ends on the main menu.
 */
public class MenuTest extends MidletRun
{
  /**
   * Started once for the class, since start launches the emulator in this JVM.
   */
  @BeforeClass
  public static void startMidlet() throws Exception
  {
    start(null);
  }

  /**
   * Backs out any screen a failed test left open.
   */
  @Before
  public void fromMainMenu() throws Exception
  {
    toMainMenu();
  }

  @Test
  public void startReadsJadLoadsAndHidesContinue()
  {
    // Sound on in the JAD gives option 0; the main menu has nine lines and no Continue.
    assertEquals("1.0.0", AcornAvalanche.appVersion);
    assertTrue(AcornAvalanche.soundOn);
    assertEquals(0, GameCanvas.options[0]);
    assertEquals(0, Hud.screenId);
    assertEquals(9, Hud.listCount);
    assertEquals("Help", Hud.textLines[2]);
    assertFalse(Arrays.asList(Hud.textLines).contains("Continue"));
  }

  @Test
  public void mainMenuMovesScrollsAndOpensEachEntry() throws Exception
  {
    // 56 and 50 are the codes of keys '8' and '2', which move like down and up.
    press(DOWN, DOWN, 56);
    assertEquals(3, Hud.selection);
    press(50);
    assertEquals(2, Hud.selection);
    // Nine downs stop on the last line, 8, and scroll the list up.
    for (int i = 0; i < 9; i++)
    {
      press(DOWN);
    }
    assertEquals(8, Hud.selection);
    assertTrue(Hud.scrollTarget < 0);
    // The screen each of the nine entries opens; the right soft key always returns to 0.
    int[] opens = { 14, 2, 15, 9, 10, 11, 12, 13, 21 };
    for (int entry = 0; entry < 9; entry++)
    {
      select(entry);
      assertEquals(opens[entry], Hud.screenId);
      press(SOFT_RIGHT);
      assertEquals(0, Hud.screenId);
    }
    moveTo(1);
    // Key '5' (53) selects like fire, and so does the left soft key.
    press(53);
    assertEquals(2, Hud.screenId);
    press(SOFT_RIGHT);
    moveTo(1);
    press(SOFT_LEFT);
    assertEquals(2, Hud.screenId);
    press(SOFT_RIGHT);
  }

  @Test
  public void helpPagesWrapScrollAndGoBackStepByStep() throws Exception
  {
    select(1);
    // Each path is a line on help screen 2, a line on submenu 3 or -1 when there is none, and the
    // page expected.
    int[][] paths = { { 0, 0, 4 }, { 0, 1, 5 }, { 0, 2, 6 }, { 1, -1, 8 }, { 2, -1, 7 } };
    for (int[] path : paths)
    {
      select(path[0]);
      if (path[1] >= 0)
      {
        assertEquals(3, Hud.screenId);
        select(path[1]);
      }
      assertEquals(path[2], Hud.screenId);
      assertEquals(2, Hud.screenKind);
      assertTrue(Hud.listCount > 3);
      // Every line of a page fits the help width.
      for (int i = 1; i <= Hud.listCount; i++)
      {
        assertTrue(Hud.textLines[i], Hud.textRenderer.measure(Hud.textLines[i].trim()) <= Layout.helpWidth);
      }
      for (int i = 0; i < Hud.listCount; i++)
      {
        press(DOWN);
      }
      // the last line has scrolled into view
      assertTrue(Layout.labelHeight + (Hud.listCount - 1) * Layout.keyW + Hud.scrollTarget < Layout.bottomBarY);
      // Only pages longer than eight lines scroll.
      assertEquals(Hud.listCount > 8, Hud.scrollTarget < 0);
      assertEquals(Hud.listCount - 1, Hud.selection);
      // Backing out returns one screen at a time.
      press(SOFT_RIGHT);
      if (path[1] >= 0)
      {
        assertEquals(3, Hud.screenId);
        press(SOFT_RIGHT);
      }
      assertEquals(2, Hud.screenId);
    }
    press(SOFT_RIGHT);
    assertEquals(0, Hud.screenId);
  }

  @Test
  public void highScoreTablesShowAndResetAsks() throws Exception
  {
    select(2);
    for (int table = 0; table < 3; table++)
    {
      select(table);
      assertEquals(22, Hud.screenId);
      assertEquals(GameCanvas.highScoreNames[table * 5 + 4], Hud.textLines[1]);
      assertEquals("" + GameCanvas.highScores[table * 5 + 4], Hud.textLines[2]);
      assertEquals("" + GameCanvas.highScores[table * 5], Hud.textLines[14]);
      press(SOFT_RIGHT);
      assertEquals(15, Hud.screenId);
    }
    GameCanvas.highScores[4] = 9999;
    GameCanvas.classicGames = 3;
    select(3);
    assertEquals(67, Hud.screenId);
    // Fire then the right soft key leaves the scores unchanged; the left soft key resets them, and
    // index 4 returns to 500.
    press(FIRE, SOFT_RIGHT);
    assertEquals(15, Hud.screenId);
    assertEquals(9999, GameCanvas.highScores[4]);
    select(3);
    press(SOFT_LEFT);
    assertEquals(15, Hud.screenId);
    assertEquals(500, GameCanvas.highScores[4]);
    assertEquals(0, GameCanvas.classicGames);
    press(SOFT_RIGHT);
  }

  @Test
  public void statisticsShowEachGameType() throws Exception
  {
    select(3);
    assertEquals(9, Hud.screenId);
    press(DOWN);
    assertEquals(2, Hud.selection);
    press(UP);
    assertEquals(0, Hud.selection);
    int[] levels = { 1, 0, 2 };
    for (int line = 0; line < 3; line += 2)
    {
      select(line);
      assertEquals(1000, Hud.screenId);
      assertEquals(levels[line], Hud.table);
      press(SOFT_RIGHT);
      assertEquals(9, Hud.screenId);
    }
    press(SOFT_RIGHT);
  }

  @Test
  public void optionsCycleTakeEffectAndAreKept() throws Exception
  {
    select(4);
    assertEquals(10, Hud.screenId);
    assertEquals("Music", Hud.optionValues[0][1]);
    // Sound, vibration and speed have 3, 2 and 3 values, and each select steps to the next with
    // wrap-around.
    int[] counts = { 3, 2, 3 };
    for (int line = 0; line < 3; line++)
    {
      int first = GameCanvas.options[line];
      for (int i = 1; i <= counts[line]; i++)
      {
        select(line);
        assertEquals((first + i) % counts[line], GameCanvas.options[line]);
      }
    }
    select(2);
    assertEquals(2, GameCanvas.options[2]);
    // Speed 2 gives a 6 pixel step with no fraction.
    assertEquals(6, GameCanvas.stepPixels);
    assertEquals(0, GameCanvas.stepFraction);
    select(0);
    select(0);
    assertEquals(2, GameCanvas.options[0]);
    // With sound option 2, a request leaves the priority unchanged.
    int priority = Sound.currentPriority = 0;
    GameCanvas.sound.requestSound(0);
    assertEquals(priority, Sound.currentPriority);
    press(SOFT_RIGHT);
    select(5);
    select(6);
    assertEquals(4, GameCanvas.gameSpeed);
    assertEquals(0, Hud.screenId);

    // Save, overwrite, then load, to show the values come from the record; stepPixels is
    // recomputed by the load.
    GameCanvas.saveRecords();
    GameCanvas.options[0] = 0;
    GameCanvas.options[2] = 0;
    GameCanvas.gameSpeed = 0;
    GameCanvas.stepPixels = 0;
    GameCanvas.loadRecords();
    assertEquals(2, GameCanvas.options[0]);
    assertEquals(2, GameCanvas.options[2]);
    assertEquals(4, GameCanvas.gameSpeed);
    assertEquals(6, GameCanvas.stepPixels);
    GameCanvas.options[0] = 0;
  }

  @Test
  public void difficultyCursorStaysOnTheFiveSpeeds() throws Exception
  {
    select(5);
    assertEquals(11, Hud.screenId);
    assertEquals(2, Hud.selection);
    press(UP);
    assertEquals(6, Hud.selection);
    press(DOWN);
    assertEquals(2, Hud.selection);
    press(FIRE);
    assertEquals(0, GameCanvas.gameSpeed);
    assertEquals(0, Hud.screenId);
  }

  @Test
  public void aboutShowsVersionAndCreditsText() throws Exception
  {
    select(6);
    assertEquals(12, Hud.screenId);
    // The version line comes from the JAD.
    assertEquals("Version 1.0.0", Hud.textLines[3]);
    press(SOFT_RIGHT);
    select(7);
    assertEquals(13, Hud.screenId);
    assertEquals(5, Hud.listCount);
    press(SOFT_RIGHT);
  }

  @Test
  public void newGameScreenLocksAndSellsEntries() throws Exception
  {
    GameCanvas.continues = 1;
    select(0);
    assertEquals(14, Hud.screenId);
    press(DOWN, DOWN);
    assertEquals(0, Hud.selection);
    press(SOFT_RIGHT);
    GameCanvas.continues = 5;
    select(0);
    press(DOWN, DOWN);
    assertEquals(3, Hud.selection);
    press(FIRE);
    assertTrue(GameCanvas.newGameEntries[2]);
    assertFalse(GameCanvas.newGameEntries[3]);
    assertTrue(GameCanvas.newGameEntries[5]);
    assertEquals(3, GameCanvas.continues);
    select(5);
    assertTrue(GameCanvas.newGameEntries[4]);
    assertEquals(1, GameCanvas.continues);
    assertFalse(GameCanvas.newGameEntries[3] || GameCanvas.newGameEntries[5]);
    select(4);
    assertEquals(20, Hud.screenId);
    press(SOFT_RIGHT);
    assertEquals(14, Hud.screenId);
    press(SOFT_RIGHT);
  }

  @Test
  public void exitNoGoesBackAndHashDoesNothingWithoutCheat() throws Exception
  {
    select(8);
    assertEquals(21, Hud.screenId);
    press(SOFT_RIGHT);
    assertEquals(0, Hud.screenId);
    // Without the cheat, '#' changes neither the cheat levels nor the message time.
    press(35);
    assertEquals(0, GameCanvas.cheatLevels);
    assertEquals(0, Hud.levelMessageTime);
  }
}
