/*
 * Sets gameSpeed to 3, confirms exit, waits for the MIDlet to go, then reloads the records to find
 * the 3 saved on the way out.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletRun
{
  @Test
  public void exitYesWritesRecordsAndEndsTheProgram() throws Exception
  {
    start(null);
    final Object midlet = MIDletBridge.getCurrentMIDlet();
    GameCanvas.gameSpeed = 3;
    select(8);
    assertEquals(21, Hud.screenId);
    canvas.keyPressed(FIRE);
    waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    GameCanvas.gameSpeed = 0;
    GameCanvas.loadRecords();
    assertEquals(3, GameCanvas.gameSpeed);
  }
}
