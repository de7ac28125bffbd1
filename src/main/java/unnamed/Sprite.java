package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn on the main canvas at a position laid out for the 240x320 background.
 */
public abstract class Sprite
{

  protected int x;
  protected int y;
  protected boolean visible;

  protected Sprite(int x, int y, boolean visible)
  {
    this.x = x;
    this.y = y;
    this.visible = visible;
  }

  /**
   * The scales are the background's size over the screen's, so positions are divided by them.
   */
  public void scale(double scaleY, double scaleX)
  {
    // Each call divides again, so each sprite must be scaled only once.
    x = (int) (x / scaleX);
    y = (int) (y / scaleY);
  }

  public void setText(String s)
  {
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public abstract void paint(Graphics graphics);

  public void update()
  {
  }
}
