/*
 * Draws text in one of two ways, chosen by AcornAvalanche.started. When it is true, the system
 * fonts from GameCanvas draw each string twice, the second copy in another color shifted one pixel
 * right and down. Otherwise a bitmap font is used: a .png strip plus a .bin holding 36 glyph
 * widths. Callers set textX and textY first. loadGlyph turns curChar into a glyph index and width,
 * which drawChars and charsWidth both use. measure fills the shared chars buffer that drawCentered
 * then draws from.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextRenderer
{
  /**
   * Glyphs 0–25 are letters, with upper and lower case folded together, and 26–35 are digits.
   */
  public byte[] widths = new byte[36];
  /**
   * Running sum of widths, giving each glyph's left edge in the strip; widths 5, 6, 4 give offsets
   * 0, 5, 11.
   */
  public short[] xOffsets = new short[36];
  public int fontHeight;
  public int spaceWidth;
  private Image image;
  /**
   * Shared static buffer for draw, measure and drawCentered, so strings must be at most 100
   * characters.
   */
  private static char[] chars = new char[100];
  public int textX;
  public int textY;
  private char curChar;
  private int charIdx;
  private int charW;

  public TextRenderer(String name)
  {
    if (AcornAvalanche.started)
    {
      GameCanvas.drawGraphics.setFont(GameCanvas.smallFont);
      fontHeight = GameCanvas.smallFont.getHeight();
      return;
    }

    InputStream in = getClass().getResourceAsStream(name.concat(".bin"));
    int maxW = 0;

    try
    {
      image = Image.createImage(name.concat(".png"));
      fontHeight = image.getHeight();
      int offset = 0;

      for (int i = 0; i < 36; i++)
      {
        int w = in.read();
        if (w > maxW)
        {
          maxW = w;
        }

        widths[i] = (byte)w;
        xOffsets[i] = (short)offset;
        offset += w;
      }

      in.close();
      in = null;
    }
    catch (Exception ex)
    {
    }

    // A space is one third of the widest glyph; a maximum width of 9 gives 3. If loading failed,
    // maxW stays 0 and spaces have no width.
    spaceWidth = maxW / 3;
  }

  public void drawChars(char[] text, int start, int len)
  {
    if (AcornAvalanche.started)
    {
      GameCanvas.drawGraphics.setFont(GameCanvas.smallFont);

      GameCanvas.drawGraphics.setColor(0xFFDF00);
      GameCanvas.drawGraphics.drawString(new String(text, start, len), textX, textY, Graphics.TOP | Graphics.LEFT);

      GameCanvas.drawGraphics.setColor(0xFF1000);
      GameCanvas.drawGraphics.drawString(new String(text, start, len), textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
      return;
    }

    // A local pen position advances, so textX itself is left unchanged.
    int startX = textX;
    for (int i = 0; i < len; i++)
    {
      curChar = text[i + start];
      loadGlyph();

      // Characters outside letters, digits and space get width 0, so they draw nothing and take no
      // room; a space advances without drawing.
      if (charIdx >= 0)
      {
        Graphics g = GameCanvas.drawGraphics;
        // The clip shows one glyph; shifting the strip left by its offset places that glyph at
        // startX.
        g.setClip(startX, textY, charW, fontHeight);
        g.drawImage(image, startX - xOffsets[charIdx], textY, Graphics.TOP | Graphics.LEFT);
      }

      startX += charW;
    }
  }

  public void draw(String str)
  {
    if (AcornAvalanche.started)
    {
      GameCanvas.drawGraphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
      GameCanvas.drawGraphics.setFont(GameCanvas.smallFont);

      GameCanvas.drawGraphics.setColor(0xFFDF00);
      GameCanvas.drawGraphics.drawString(str, textX, textY, Graphics.TOP | Graphics.LEFT);

      GameCanvas.drawGraphics.setColor(0xFF1000);
      GameCanvas.drawGraphics.drawString(str, textX + 1, textY + 1, Graphics.TOP | Graphics.LEFT);
      return;
    }

    int len = str.length();
    str.getChars(0, len, chars, 0);
    drawChars(chars, 0, len);
  }

  public void drawCentered(String str)
  {
    if (AcornAvalanche.started)
    {
      GameCanvas.drawGraphics.setFont(GameCanvas.smallFont);

      GameCanvas.drawGraphics.setColor(0xFFDF00);
      GameCanvas.drawGraphics.drawString(str, textX, textY, Graphics.TOP | Graphics.HCENTER);

      GameCanvas.drawGraphics.setColor(0xFF1000);
      GameCanvas.drawGraphics.drawString(str, textX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);
      return;
    }

    // measure also copies the text into the shared char buffer
    int textWidth = measure(str);
    // Subtraction binds tighter than the shift, so this is (screenWidth - textWidth) / 2; a
    // 60-pixel string gives (176 - 60) >> 1 = 58. textX is overwritten.
    textX = Layout.screenWidth - textWidth >> 1;
    drawChars(chars, 0, str.length());
  }

  /**
   * Draws only when started is true; in bitmap mode nothing is drawn.
   */
  public void drawLarge(String str)
  {
    if (AcornAvalanche.started)
    {
      GameCanvas.drawGraphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
      GameCanvas.drawGraphics.setFont(GameCanvas.largeFont);

      GameCanvas.drawGraphics.setColor(0xFFDF00);
      GameCanvas.drawGraphics.drawString(str, textX, textY, Graphics.TOP | Graphics.HCENTER);

      GameCanvas.drawGraphics.setColor(0xFF1000);
      GameCanvas.drawGraphics.drawString(str, textX + 1, textY + 1, Graphics.TOP | Graphics.HCENTER);
      return;
    }
  }

  /**
   * Adds glyph widths from the last character back to the first, with the same width rules that
   * drawChars uses to advance.
   */
  public int charsWidth(char[] text, int start, int len)
  {
    if (AcornAvalanche.started)
    {
      int i = len;
      int w = 0;

      while (--i >= 0)
      {
        w += GameCanvas.smallFont.charWidth(text[start + i]);
      }
      return w;
    }

    int i = len;
    int w = 0;

    while (--i >= 0)
    {
      curChar = text[start + i];
      loadGlyph();
      w += charW;
    }

    return w;
  }

  public int measure(String str)
  {
    if (AcornAvalanche.started)
    {
      return GameCanvas.smallFont.stringWidth(str);
    }

    int len = str.length();
    str.getChars(0, len, chars, 0);
    return charsWidth(chars, 0, len);
  }

  /**
   * Sets charIdx and charW from curChar; 'c' and 'C' give 2, '7' gives 33, and a space gives index
   * -1 with width spaceWidth.
   */
  public void loadGlyph()
  {
    charIdx = -1;
    charW = 0;

    if (curChar == ' ')
    {
      charW = spaceWidth;
      return;
    }

    if (curChar >= 'a' && curChar <= 'z')
    {
      charIdx = curChar - 'a';
    }
    else if (curChar >= 'A' && curChar <= 'Z')
    {
      charIdx = curChar - 'A';
    }
    else if (curChar >= '0' && curChar <= '9')
    {
      charIdx = curChar - '0' + 26;
    }

    if (charIdx >= 0)
    {
      charW = widths[charIdx];
    }
  }
}
