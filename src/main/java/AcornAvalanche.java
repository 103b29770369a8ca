import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AcornAvalanche extends MIDlet
{
  /** Game canvas */
  private GameCanvas canvas;

  /** The application */
  private static AcornAvalanche instance = null;

  /** Current version */
  public static String appVersion;

  /** Game started flag */
  public static boolean started = false;

  /** Sound status */
  public static boolean soundOn = true;

  /** Enable cheats */
  public static boolean jumpCheat = false;


  /**
   * Create game
   */
  public void startApp()
  {
    // startApp is called again on resume after pauseApp, so the null check limits setup to the
    // first call; any Jump-Cheat value but exactly "Y", including an absent one, leaves cheats
    // off.
    if (instance == null)
    {
      String jumpFlag = getAppProperty("Jump-Cheat");

      jumpCheat = "Y".equals(jumpFlag);
    }

    if (instance == null)
    {
      instance = this;
      appVersion = getAppProperty("MIDlet-Version");
      started = true;
      // Sound starts off unless Default-Sound is exactly "ON".
      soundOn = "ON".equals(getAppProperty("Default-Sound"));
      canvas = new GameCanvas(this);
      Display.getDisplay(this).setCurrent(canvas);
    }
    else
    {
      // On resume only the canvas is shown again; no state is rebuilt.
      if (Display.getDisplay(this).getCurrent() != canvas)
      {
        Display.getDisplay(this).setCurrent(canvas);
      }
    }
  }

  /**
   * Pause game
   */
  public void pauseApp()
  {
    GameCanvas.fireHeld = false;
    // Set before stopMidi, which returns early unless interrupted is set or options[0] is 1; it
    // also makes requestSound drop requests.
    GameCanvas.interrupted = true;
    GameCanvas.sound.stopMidi();
    GameCanvas.sound.stopWav();
  }

  /**
   * Terminate game
   * @param unconditional
   */
  public void destroyApp(boolean unconditional)
  {
    GameCanvas.setRunning(false);
  }

  /**
   * Start termination
   */
  public static void exitApp()
  {
    // Requires startApp to have run, since instance is null until then.
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }
}
