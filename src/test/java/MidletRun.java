import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in this JVM (system class loader, so the test sees its statics)
 * and presses keys on its canvas as MicroEmulator sends them.
 */
public class MidletRun
{
  /**
   * Key codes as the canvas receives them from the emulated device; game keys are negative, so
   * they never collide with the number keys 50, 52 and 54 used in the tests.
   */
  public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  static GameCanvas canvas;

  /**
   * A non-null line is appended to a temporary copy of the JAD, so the file under
   * src/main/resources is never changed.
   */
  static void start(String extraJadLine) throws Exception
  {
    String jad = "src/main/resources/AcornAvalanche.jad";
    if (extraJadLine != null)
    {
      File copy = File.createTempFile("cheat", ".jad");
      FileWriter out = new FileWriter(copy);
      out.write(new String(java.nio.file.Files.readAllBytes(new File(jad).toPath()), "UTF-8") + extraJadLine + "\n");
      out.close();
      jad = copy.getPath();
    }
    // The system class loader puts the MIDlet classes in the test's own loader, so the tests can
    // read and set the game's static fields.
    Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "176", "208", "AcornAvalanche", "--propertiesjad", jad });
    // State 1 is the main menu; "ready" alone would let a test press keys before the menu exists.
    waitFor(() -> GameCanvas.ready && GameCanvas.state == 1);
    canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    frames(2);
  }

  interface Condition
  {
    boolean holds();
  }

  static void waitFor(Condition c) throws InterruptedException
  {
    // Polls every 5 ms and fails the test after 10 seconds, so a game that stops advancing cannot
    // hang the run.
    long end = System.currentTimeMillis() + 10000;
    while (!c.holds())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("timed out");
      }
      Thread.sleep(5);
    }
  }

  /** Waits for a state, and for the frame that entered it to finish. */
  static void waitForState(int state) throws InterruptedException
  {
    waitFor(() -> GameCanvas.state == state);
    frames(1);
  }

  /** Waits until the game loop has run n more frames and is between frames. */
  static void frames(int n) throws InterruptedException
  {
    for (int i = 0; i < n; i++)
    {
      // Any change counts, including a reset when the state changes. frames(0) only waits out the
      // 20 ms sleep.
      final int frame = GameCanvas.stateFrames;
      waitFor(() -> GameCanvas.stateFrames != frame);
    }
    // the frame's work is done well before its sleep ends
    Thread.sleep(20);
  }

  /** Presses and releases a key, once the menus take keys again. */
  static void press(int... keys) throws InterruptedException
  {
    for (int key : keys)
    {
      // States 1, 2 and 14 show menus that ignore keys until both delays reach zero.
      if (GameCanvas.state == 1 || GameCanvas.state == 2 || GameCanvas.state == 14)
      {
        waitFor(() -> GameCanvas.menu.confirmDelay == 0 && GameCanvas.menu.inputDelay == 0);
      }
      // The key is held for two frames, then released and given one more frame to take effect.
      canvas.keyPressed(key);
      frames(2);
      canvas.keyReleased(key);
      frames(1);
    }
  }

  /** Moves the cursor of the current list to a line and selects it. */
  static void select(int line) throws InterruptedException
  {
    moveTo(line);
    press(FIRE);
  }

  static void moveTo(int line) throws InterruptedException
  {
    // Steps toward the line one key at a time and fails after 12 presses rather than looping on a
    // line that is not there.
    for (int i = 0; Hud.selection != line; i++)
    {
      assertTrue("line " + line + " of screen " + Hud.screenId, i < 12);
      press(Hud.selection < line ? DOWN : UP);
    }
  }

  /** Backs out to the main menu. */
  static void toMainMenu() throws InterruptedException
  {
    // At most five backs, so a screen with no way back cannot loop forever.
    for (int i = 0; Hud.screenId != 0 && i < 5; i++)
    {
      press(SOFT_RIGHT);
    }
  }
}
