/*
 * Drives whole games of the running MIDlet through key presses and checks the public static fields
 * of GameCanvas, Hud and Sound after each step. Each test starts at the main menu, which
 * fromMainMenu reaches by backing out of whatever state the previous test left. newGame starts
 * play from an entry of the new-game screen. setUp pauses play, runs a board change while the game
 * is held still, then resumes with the first pause-menu entry.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game jobs, driven through the running MIDlet. Board set-ups are made while the pause menu
 * holds the game still.
 */
public class PlayTest extends MidletRun
{
  /**
   * Starts the MIDlet once for the whole class, so every test shares that one running instance and
   * its static fields.
   */
  @BeforeClass
  public static void startMidlet() throws Exception
  {
    start(null);
  }

  @Before
  public void fromMainMenu() throws Exception
  {
    // Backs out one step per pass, for at most five passes so a stuck state cannot hang the test.
    // The state-2 branch picks the second-to-last pause-menu entry, the one
    // pauseMenuResumesRestartsVisitsAndAbandons shows abandoning the game.
    for (int i = 0; GameCanvas.state != 1 && i < 5; i++)
    {
      if (GameCanvas.state == 7 || GameCanvas.state == 10)
      {
        press(SOFT_RIGHT);
      }
      else if (GameCanvas.state == 2)
      {
        toPauseMenu();
        select(Hud.listCount - 2);
      }
      else
      {
        press(FIRE);
      }
    }
    toMainMenu();
    // Restores the sound option and game speed so that settings changed by one test do not carry
    // into the next.
    GameCanvas.options[0] = 0;
    GameCanvas.gameSpeed = 2;
  }

  static void toPauseMenu() throws InterruptedException
  {
    // Presses SOFT_RIGHT until Hud shows screen 1 or five presses have been made.
    for (int i = 0; Hud.screenId != 1 && i < 5; i++)
    {
      press(SOFT_RIGHT);
    }
  }

  /** Starts a game from an entry of the new-game screen and waits until play begins. */
  static void newGame(int entry) throws InterruptedException
  {
    // Entry 0 of the main menu opens the new-game screen, whose entries pick the game type.
    select(0);
    select(entry);
    // State 14 with screen 16 is the screen shown before play. FIRE leaves it, and play follows at
    // state 7.
    assertEquals(14, GameCanvas.state);
    assertEquals(16, Hud.screenId);
    press(FIRE);
    waitForState(7);
  }

  /** Pauses, changes the board, and resumes play. */
  static void setUp(Runnable change) throws InterruptedException
  {
    // SOFT_LEFT pauses straight from play into state 2. The final check only confirms that entry 0
    // left state 2.
    press(SOFT_LEFT);
    assertEquals(2, GameCanvas.state);
    change.run();
    select(0);
    assertNotEquals(2, GameCanvas.state);
  }

  /** One acorn whose bottom is a pixel above the chicken's top. */
  static void acornAboveChicken(int i, int x)
  {
    GameCanvas.acornX[i] = x;
    // The top sits one tile height plus one pixel above the chicken, so the next frame of play
    // moves the acorn into it.
    GameCanvas.acornY[i] = GameCanvas.chickenSprite.y - Layout.tileHeight - 1;
    // Setting the count to i + 1 means acorns must be placed in order from index 0, and any acorns
    // beyond i are dropped.
    GameCanvas.acornCount = i + 1;
  }

  /** Ends the life with one miss. */
  static void missLastAcorn()
  {
    GameCanvas.missesLeft = 1;
    // Uses the left inner edge when the chicken is at least a tile away from it, and otherwise the
    // rightmost column, so the chicken never covers the acorn.
    GameCanvas.acornX[0] = GameCanvas.chickenSprite.x >= Layout.innerX + Layout.tileWidth ? Layout.innerX : Layout.innerX + Layout.innerWidth - Layout.tileWidth;
    // One pixel above the floor, so the acorn lands uncaught and the single remaining miss ends
    // the life.
    GameCanvas.acornY[0] = Layout.innerBottom - Layout.tileHeight - 1;
    GameCanvas.acornCount = 1;
  }

  @Test
  public void newGameStartsEachTypeAtItsLevel() throws Exception
  {
    // Sets entries 2 and 4 to true so the loop can choose them.
    GameCanvas.newGameEntries[2] = GameCanvas.newGameEntries[4] = true;
    // Each row holds a new-game entry, the expected avalanche flag (1 means avalanche) and the
    // starting level. Entry 4 passes through screen 20 before the new-game screen.
    int[][] games = { { 0, 0, 1 }, { 1, 1, 1 }, { 2, 0, 5 }, { 4, 1, 5 } };
    for (int[] game : games)
    {
      // mirrored is set before every game, so the check shows that only entry 4 keeps it and the
      // other entries clear it.
      GameCanvas.mirrored = true;
      select(0);
      select(game[0]);
      if (game[0] == 4)
      {
        assertEquals(20, Hud.screenId);
        select(1);
      }
      assertEquals(16, Hud.screenId);
      assertEquals(game[1] == 1, GameCanvas.avalanche);
      assertEquals(game[2], GameCanvas.level);
      assertEquals(game[0] == 4, GameCanvas.mirrored);
      assertEquals(3, GameCanvas.lives);
      assertEquals(0, GameCanvas.score);
      press(FIRE);
      assertEquals(10, GameCanvas.state);
      // Just after FIRE (state 10) the chicken is in the top half. By state 7 the bottom of its
      // first frame rests on innerBottom.
      assertTrue(GameCanvas.chickenSprite.y < Layout.innerY + Layout.innerHeight / 2);
      waitForState(7);
      assertEquals(Layout.innerBottom, GameCanvas.chickenSprite.y + GameCanvas.chickenSprite.frameHeights[0]);
      fromMainMenu();
    }
  }

  @Test
  public void acornsFallAtTheDifficultysSpeedAndAvalancheTwiceAsOften() throws Exception
  {
    for (int type = 0; type < 2; type++)
    {
      newGame(type);
      setUp(() -> {
        GameCanvas.acornCount = 0;
        GameCanvas.gameSpeed = 0;
      });
      // Aligns to a multiple of 30 frames, so the next 30 frames span exactly one spawn period:
      // one acorn in classic, two in avalanche.
      waitFor(() -> GameCanvas.stateFrames % 30 == 0);
      frames(0);
      int before = GameCanvas.acornCount;
      frames(30);
      assertEquals(1 + type, GameCanvas.acornCount - before);
      int y = GameCanvas.acornY[0];
      // At speed 3 + type an acorn falls 4 + type pixels per frame. For example, avalanche at
      // speed 4 falls 5.
      GameCanvas.gameSpeed = 3 + type;
      frames(1);
      assertEquals(4 + type, GameCanvas.acornY[0] - y);
      fromMainMenu();
    }
  }

  @Test
  public void chickenMovesByTheOptionsStepMirroredAndDashing() throws Exception
  {
    GameCanvas.options[2] = 1; // step 4
    newGame(0);
    // Each row is a key, a mirrored flag and a signed step, and each press is expected to move the
    // chicken twice the step. RIGHT unmirrored gives +8 and LEFT mirrored also gives +8.
    int[][] moves = { { RIGHT, 0, 4 }, { 52, 0, -4 }, { 54, 1, -4 }, { LEFT, 1, 4 } };
    for (int[] move : moves)
    {
      GameCanvas.mirrored = move[1] == 1;
      int x = GameCanvas.chickenSprite.x;
      press(move[0]);
      assertEquals(2 * move[2], GameCanvas.chickenSprite.x - x);
    }
    GameCanvas.mirrored = false;
    // keyPressed without a release keeps FIRE held across the next frame. One LEFT press while it
    // is held moves the chicken -16, twice a plain press.
    canvas.keyPressed(FIRE);
    frames(1);
    assertTrue(GameCanvas.fireHeld);
    int x = GameCanvas.chickenSprite.x;
    press(LEFT);
    assertEquals(-16, GameCanvas.chickenSprite.x - x);
    canvas.keyReleased(FIRE);
    assertFalse(GameCanvas.fireHeld);
    // Forty queued presses over forty frames would carry the chicken past the left edge, so the
    // check shows it stops at innerX.
    for (int i = 0; i < 40; i++)
    {
      canvas.keyPressed(LEFT);
    }
    frames(40);
    canvas.keyReleased(LEFT);
    assertEquals(Layout.innerX, GameCanvas.chickenSprite.x);
  }

  @Test
  public void acornsAreCaughtAtTheChickensEdgesAndMissedBeside() throws Exception
  {
    newGame(0);
    setUp(() -> {
      // The acorns at x - tileWidth and at x + chickenWidth lie just beside the chicken, and the
      // two placed one pixel further in overlap its edges. Only the overlapping pair should be
      // caught.
      int x = GameCanvas.chickenSprite.x;
      acornAboveChicken(0, x - Layout.tileWidth);
      acornAboveChicken(1, x - Layout.tileWidth + 1);
      acornAboveChicken(2, x + Layout.chickenWidth - 1);
      acornAboveChicken(3, x + Layout.chickenWidth);
      GameCanvas.stateFrames = 2;
    });
    frames(1);
    // Two catches give score 30 and combo 2, and the two missed acorns stay on the board.
    assertEquals(30, GameCanvas.score);
    assertEquals(2, GameCanvas.combo);
    assertEquals(2, GameCanvas.acornCount);
    // Once the two misses land, missesLeft is 3 and the combo is reset, while play continues in
    // state 7.
    waitFor(() -> GameCanvas.missesLeft == 3);
    assertEquals(0, GameCanvas.combo);
    assertEquals(7, GameCanvas.state);
  }

  @Test
  public void levelCompletesAfterTenPlusTwiceTheLevelCatches() throws Exception
  {
    // Zeroed so the rise to 1 on completing the level can be checked.
    GameCanvas.continues = 0;
    newGame(0);
    // Eleven catches in one frame fall short of the 10 + 2 × 1 = 12 that level 1 needs, so play
    // stays in state 7 at score 660.
    setUp(() -> {
      for (int i = 0; i < 11; i++)
      {
        acornAboveChicken(i, GameCanvas.chickenSprite.x);
      }
      GameCanvas.stateFrames = 2;
    });
    frames(1);
    assertEquals(7, GameCanvas.state);
    assertEquals(660, GameCanvas.score);
    // The twelfth catch completes the level: score 780 shows on screen 18, the level becomes 2 and
    // continues becomes 1.
    setUp(() -> {
      acornAboveChicken(0, GameCanvas.chickenSprite.x);
      GameCanvas.stateFrames = 2;
    });
    frames(1);
    assertEquals(14, GameCanvas.state);
    assertEquals(18, Hud.screenId);
    assertEquals("780", Hud.textLines[Hud.listCount]);
    assertEquals(2, GameCanvas.level);
    assertEquals(1, GameCanvas.continues);
    // Two frames let the screen's sound start before it is checked.
    frames(2);
    assertEquals(15, Sound.lastSound);
    press(FIRE);
    waitForState(7);
    assertEquals(780, GameCanvas.score);
    assertEquals(2, GameCanvas.level);
  }

  @Test
  public void lostLivesEndTheGameAndAHighScoreIsEntered() throws Exception
  {
    int games = GameCanvas.classicGames;
    newGame(0);
    // The first miss costs a life: lives go from 3 to 2, missesLeft is refilled to 5, and the
    // level is kept.
    setUp(PlayTest::missLastAcorn);
    waitForState(14);
    assertEquals(17, Hud.screenId);
    assertEquals(2, GameCanvas.lives);
    assertEquals(5, GameCanvas.missesLeft);
    frames(2);
    assertEquals(4, Sound.lastSound);
    press(FIRE);
    waitForState(7);
    assertEquals(1, GameCanvas.level);
    // With one life left, the same miss ends the game on screen 19 and increments the classic game
    // count.
    setUp(() -> {
      missLastAcorn();
      GameCanvas.lives = 1;
      GameCanvas.score = 100000;
    });
    waitForState(14);
    assertEquals(19, Hud.screenId);
    assertEquals("100000", Hud.textLines[Hud.listCount]);
    assertEquals(games + 1, GameCanvas.classicGames);
    assertTrue(GameCanvas.furthestClassicLevel >= 1);
    frames(2);
    assertEquals(16, Sound.lastSound);
    press(FIRE);
    // FIRE opens name entry (state 13) for rank 5, whose slot is index 4.
    assertEquals(13, GameCanvas.state);
    assertEquals(5, GameCanvas.newRank);
    // These keys are expected to spell CZB before FIRE confirms the name.
    press(UP, UP, RIGHT, DOWN, RIGHT, RIGHT, 50, LEFT, LEFT, 52, FIRE);
    assertEquals("CZB", GameCanvas.highScoreNames[4]);
    assertEquals(100000, GameCanvas.highScores[4]);
    assertEquals(1, GameCanvas.state);
    assertEquals(22, Hud.screenId);
    assertEquals(1, Hud.table);
    assertEquals("CZB", Hud.textLines[1]);
    press(SOFT_RIGHT);
    assertEquals(0, Hud.screenId);
  }

  @Test
  public void rankPutsTheScoreInItsTableOrNowhere() throws Exception
  {
    // score, game type, rank, then each slot of its table afterwards (both tables before: 100..500)
    int[][] cases = {
      { 600, 0, 5, 200, 300, 400, 500, 600 },
      { 250, 1, 7, 200, 250, 300, 400, 500 },
      { 150, 0, 1, 150, 200, 300, 400, 500 },
      { 50, 1, 5, 100, 200, 300, 400, 500 } };
    for (final int[] c : cases)
    {
      newGame(c[1]);
      setUp(() -> {
        for (int i = 0; i < 10; i++)
        {
          // Indices 0 to 4 hold the classic table and 5 to 9 the avalanche table, each holding 100
          // to 500 in ascending order.
          GameCanvas.highScores[i] = (i % 5 + 1) * 100;
          GameCanvas.highScoreNames[i] = "OLD";
        }
        missLastAcorn();
        GameCanvas.lives = 1;
        GameCanvas.score = c[0];
      });
      waitForState(14);
      press(FIRE);
      assertEquals(c[2], GameCanvas.newRank);
      int base = c[1] * 5;
      // A rank above base = type × 5 means the score entered its table and name entry opens. A
      // rank equal to base, as for 50 in avalanche, means it entered neither table.
      if (c[2] > base)
      {
        assertEquals(13, GameCanvas.state);
        press(FIRE);
        // Confirming at once keeps the default name.
        assertEquals("AAA", GameCanvas.highScoreNames[c[2] - 1]);
      }
      assertEquals(1, GameCanvas.state);
      for (int i = 0; i < 10; i++)
      {
        // Slots of the other type's table must still hold their old values.
        assertEquals(i / 5 == c[1] ? c[3 + i % 5] : (i % 5 + 1) * 100, GameCanvas.highScores[i]);
      }
      fromMainMenu();
    }
  }

  @Test
  public void pauseMenuResumesRestartsVisitsAndAbandons() throws Exception
  {
    newGame(1);
    press(SOFT_RIGHT);
    assertEquals(2, GameCanvas.state);
    assertEquals(7, GameCanvas.pausedState);
    // Paused from play the menu has 7 entries. Paused from state 10 it has 6.
    assertEquals(7, Hud.listCount);
    select(0);
    assertEquals(7, GameCanvas.state);
    setUp(() -> GameCanvas.score = 40);
    press(SOFT_LEFT);
    // Lowered while paused to show that entry 2 restarts the level with missesLeft back at 5 and
    // the score kept.
    GameCanvas.missesLeft = 2;
    select(2);
    assertEquals(14, GameCanvas.state);
    assertEquals(16, Hud.screenId);
    assertEquals(5, GameCanvas.missesLeft);
    assertEquals(40, GameCanvas.score);
    press(FIRE);
    assertEquals(10, GameCanvas.state);
    press(SOFT_LEFT);
    assertEquals(10, GameCanvas.pausedState);
    assertEquals(6, Hud.listCount);
    // Each pair is a pause-menu entry and the screen it opens. SOFT_RIGHT returns to the pause
    // menu, screen 1, still in state 2.
    int[][] visits = { { 2, 2 }, { 3, 10 }, { 5, 21 } };
    for (int[] visit : visits)
    {
      select(visit[0]);
      assertEquals(visit[1], Hud.screenId);
      press(SOFT_RIGHT);
      assertEquals(1, Hud.screenId);
      assertEquals(2, GameCanvas.state);
    }
    int games = GameCanvas.avalancheGames;
    // Entry 4 abandons the game, going to the main menu and incrementing the avalanche game count.
    select(4);
    assertEquals(1, GameCanvas.state);
    assertEquals(0, Hud.screenId);
    assertEquals(games + 1, GameCanvas.avalancheGames);
  }

  @Test
  public void continueResumesTheSavedGameOnce() throws Exception
  {
    // Fakes a saved avalanche game at level 3, which the Continue entry resumes at level 4 with
    // its score.
    GameCanvas.savedGame = true;
    GameCanvas.savedType = 1;
    GameCanvas.savedLevel = 3;
    GameCanvas.savedScore = 1234;
    select(0);
    press(SOFT_RIGHT);
    assertEquals("Continue", Hud.textLines[2]);
    select(1);
    assertEquals(14, GameCanvas.state);
    assertTrue(GameCanvas.avalanche);
    assertEquals(4, GameCanvas.level);
    assertEquals(1234, GameCanvas.score);
    assertFalse(GameCanvas.savedGame);
    // savedGame stays false after reloading, so the saved game is consumed in storage too and
    // cannot be continued twice.
    GameCanvas.loadRecords();
    assertFalse(GameCanvas.savedGame);
  }

  @Test
  public void interruptionPausesTheGameAndSoundsComeBack() throws Exception
  {
    newGame(0);
    // While interrupted, sound requests are ignored, which leaves currentPriority at -1.
    MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
    assertTrue(GameCanvas.interrupted);
    Sound.currentPriority = -1;
    GameCanvas.sound.requestSound(0);
    assertEquals(-1, Sound.currentPriority);
    // showNotify ends the interruption in the pause menu, and sound requests take effect again.
    canvas.showNotify();
    assertFalse(GameCanvas.interrupted);
    assertEquals(2, GameCanvas.state);
    assertEquals(1, Hud.screenId);
    GameCanvas.sound.requestSound(0);
    assertEquals(2, Sound.currentPriority);
  }

  @Test
  public void soundOptionChoosesEffectsOrMusic() throws Exception
  {
    // With option 1, starting a game plays sound 19 and a catch plays none. With option 0 the
    // start plays sound 5.
    GameCanvas.options[0] = 1;
    Sound.lastSound = 0;
    newGame(0);
    assertEquals(19, Sound.lastSound);
    setUp(() -> {
      acornAboveChicken(0, GameCanvas.chickenSprite.x);
      Sound.lastSound = 0;
    });
    frames(3);
    assertEquals(1, GameCanvas.combo);
    assertEquals(0, Sound.lastSound);
    fromMainMenu();
    GameCanvas.options[0] = 0;
    newGame(0);
    assertEquals(5, Sound.lastSound);
  }
}
