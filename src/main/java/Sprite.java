import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
  public Image image;
  public short[] xOffsets;
  public byte[] widths;
  public byte[] heights;
  public short[] clipWidths;
  public short[] clipHeights;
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
    String resourceId = key;
    StringBuffer pathBuf = new StringBuffer();

    try
    {
      pathBuf.append("/");
      pathBuf.append(resourceId);
      pathBuf.append(".png");
      String path = pathBuf.toString();
      image = Image.createImage(path);

      String binPath = key.concat(".bin");
      InputStream in = getClass().getResourceAsStream(binPath);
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
   * frame for widths, heights, clip widths and clip heights.
   */
  public void load(InputStream in) throws Exception
  {
    try
    {
      frameCount = in.read();

      xOffsets = new short[frameCount];
      clipWidths = new short[frameCount];
      clipHeights = new short[frameCount];
      widths = new byte[frameCount];
      heights = new byte[frameCount];

      for (int i = 0; i < frameCount; i++)
      {
        // Low byte first: bytes 0x10 and 0x01 give 0x0110 = 272.
        xOffsets[i] = (short)(in.read() + (in.read() << 8));
      }

      // Signed bytes, so per-frame draw offsets range from -128 to 127.
      in.read(widths);
      in.read(heights);

      for (int i = 0; i < frameCount; i++)
      {
        clipWidths[i] = (short)in.read();
      }

      for (int i = 0; i < frameCount; i++)
      {
        clipHeights[i] = (short)in.read();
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

    if (visible == true)
    {
      int spriteX = x;
      int spriteY = y;

      int screenW = Layout.screenWidth;
      int screenH = Layout.screenHeight;

      if (spriteX >= screenW || spriteY >= screenH)
      {
        return;
      }

      int drawX = spriteX + widths[frameIndex];
      int drawY = spriteY + heights[frameIndex];

      int clipW = clipWidths[frameIndex];
      int clipH = clipHeights[frameIndex];

      // Skip frames whose clip box lies fully left of or above the screen.
      if (drawX < -clipW || drawY < -clipH)
      {
        return;
      }

      // The clip exposes one frame of the strip image; shifting the image left by xOffsets puts
      // that frame at drawX.
      GameCanvas.drawGraphics.setClip(drawX, drawY, clipW, clipH);

      Graphics g = GameCanvas.drawGraphics;
      Image img = image;
      int imgX = xOffsets[frameIndex];

      g.drawImage(img, drawX - imgX, drawY, Graphics.TOP | Graphics.LEFT);
    }
  }
}
