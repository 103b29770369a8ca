/*
 * Starts the MIDlet with the jump cheat in its JAD, presses '#' (key code 35) twice and expects
 * level 3 with a timed message, a new game at that level, and cheatLevels back to 0 after quitting
 * from the pause menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CheatTest extends MidletRun
{
  @Test
  public void hashRaisesTheStartLevelAndShowsItForASecond() throws Exception
  {
    start("Jump-Cheat: Y");
    assertTrue(AcornAvalanche.jumpCheat);
    press(35, 35);
    assertEquals(2, GameCanvas.cheatLevels);
    assertEquals(3, GameCanvas.level);
    assertTrue(Hud.levelMessageTime > 0);
    waitFor(() -> Hud.levelMessageTime == 0);
    select(0);
    select(0);
    assertEquals(14, GameCanvas.state);
    assertEquals(3, GameCanvas.level);
    press(FIRE);
    waitForState(7);
    press(SOFT_LEFT);
    select(5);
    assertEquals(0, Hud.screenId);
    assertEquals(0, GameCanvas.cheatLevels);
  }
}
