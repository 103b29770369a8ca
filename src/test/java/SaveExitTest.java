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
      GameCanvas.level2 = 6;
      GameCanvas.score2 = 4321;
    });
    press(SOFT_LEFT);
    assertEquals("Save and exit", Hud.textLines[2]);
    moveTo(1);
    canvas.keyPressed(FIRE);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    GameCanvas.drawBusy = false;
    GameCanvas.keyRepeat = 0;
    GameCanvas.loadRecords();
    assertTrue(GameCanvas.drawBusy);
    assertEquals(1, GameCanvas.lastKey);
    assertEquals(5, GameCanvas.keyHold);
    assertEquals(4321, GameCanvas.keyRepeat);
  }
}
