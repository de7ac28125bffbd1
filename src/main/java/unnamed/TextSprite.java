package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text; one too long for the screen scrolls from its x on each update.
 */
public class TextSprite extends Sprite
{

  private static final int STEP = 4;

  public String text;
  private int colour;
  private int shift = 0;
  private int textWidth = 0;
  /**
   * The widths are unknown until the first paint. MAX_VALUE keeps update from scrolling before
   * then.
   */
  private int screenWidth = Integer.MAX_VALUE;

  public TextSprite(String text, int x, int y, boolean visible, int colour)
  {
    super(x, y, visible);
    this.text = text;
    this.colour = colour;
  }

  public void setText(String s)
  {
    text = s;
    shift = 0;
  }

  public int getX()
  {
    return x - shift;
  }

  public void paint(Graphics graphics)
  {
    // The width of the text and of the area drawn on are kept for update.
    textWidth = graphics.getFont().stringWidth(text);
    screenWidth = graphics.getClipX() + graphics.getClipWidth();
    if (visible)
    {
      graphics.setColor(colour);
      graphics.drawString(text, x - shift, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Once the end of the text has come into view the text starts again from its x.
   */
  public void update()
  {
    // Example: with x at 10, a text width of 300 and a screen of 176, the text moves 4 pixels per
    // update until the shift reaches 136, and then starts over.
    if (x + textWidth <= screenWidth || x - shift + textWidth <= screenWidth)
    {
      shift = 0;
    }
    else
    {
      shift += STEP;
    }
  }
}
