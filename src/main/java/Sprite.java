import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
  public Image image;
  public short[] frameX;
  public byte[] drawOffsetX;
  public byte[] drawOffsetY;
  public short[] frameWidths;
  public short[] frameHeights;
  public int frameIndex;
  public int frameCount;
  public int x;
  public int y;
  public boolean visible = true;

  public static int drawCount = 0;
  public static boolean loaded = false;

  public Sprite()
  {
  }

  /**
   * Loads "/key.png" plus "key.bin"; any failure is caught and ignored, leaving fields as last
   * assigned.
   */
  public Sprite(String key)
  {
    try
    {
      image = Image.createImage("/" + key + ".png");

      InputStream in = getClass().getResourceAsStream(key.concat(".bin"));
      load(in);
      in.close();
      in = null;
      visible = true;
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Layout: a frame count byte, a 16-bit little-endian x offset per frame, then one byte each per
   * frame for x draw offsets, y draw offsets, frame widths and frame heights.
   */
  public void load(InputStream in) throws Exception
  {
    try
    {
      frameCount = in.read();

      frameX = new short[frameCount];
      frameWidths = new short[frameCount];
      frameHeights = new short[frameCount];
      drawOffsetX = new byte[frameCount];
      drawOffsetY = new byte[frameCount];

      for (int i = 0; i < frameCount; i++)
      {
        // Low byte first: bytes 0x10 and 0x01 give 0x0110 = 272.
        frameX[i] = (short)(in.read() + (in.read() << 8));
      }

      // Signed bytes, so per-frame draw offsets range from -128 to 127.
      in.read(drawOffsetX);
      in.read(drawOffsetY);

      for (int i = 0; i < frameCount; i++)
      {
        frameWidths[i] = (short)in.read();
      }

      for (int i = 0; i < frameCount; i++)
      {
        frameHeights[i] = (short)in.read();
      }
    }
    catch (Exception ex)
    {
    }
  }

  public void draw()
  {
    // A negative frameIndex hides the sprite.
    if (frameIndex < 0)
    {
      return;
    }

    if (visible)
    {
      if (x >= Layout.screenWidth || y >= Layout.screenHeight)
      {
        return;
      }

      int drawX = x + drawOffsetX[frameIndex];
      int drawY = y + drawOffsetY[frameIndex];

      int clipW = frameWidths[frameIndex];
      int clipH = frameHeights[frameIndex];

      // Skip frames whose clip box lies fully left of or above the screen.
      if (drawX < -clipW || drawY < -clipH)
      {
        return;
      }

      // The clip exposes one frame of the strip image; shifting the image left by frameX puts
      // that frame at drawX.
      GameCanvas.drawGraphics.setClip(drawX, drawY, clipW, clipH);
      GameCanvas.drawGraphics.drawImage(image, drawX - frameX[frameIndex], drawY, Graphics.TOP | Graphics.LEFT);
    }
  }
}
