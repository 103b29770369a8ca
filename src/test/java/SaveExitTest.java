/*
 * Saves a running avalanche game through the pause menu's save-and-exit entry, waits for the
 * MIDlet to be replaced, then reloads the records to check what was stored.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveExitTest extends MidletRun
{
  @Test
  public void saveAndExitEndsTheProgramWithTheGameSaved() throws Exception
  {
    start(null);
    final Object midlet = MIDletBridge.getCurrentMIDlet();
    PlayTest.newGame(1);
    PlayTest.setUp(() -> {
      GameCanvas.level = 6;
      GameCanvas.score = 4321;
    });
    press(SOFT_LEFT);
    assertEquals("Save and exit", Hud.textLines[2]);
    moveTo(1);
    canvas.keyPressed(FIRE);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    GameCanvas.savedGame = false;
    GameCanvas.savedScore = 0;
    GameCanvas.loadRecords();
    assertTrue(GameCanvas.savedGame);
    assertEquals(1, GameCanvas.savedType);
    // Level 6 is stored as 5, and continuing adds one back, as PlayTest's continue test shows.
    assertEquals(5, GameCanvas.savedLevel);
    assertEquals(4321, GameCanvas.savedScore);
  }
}
