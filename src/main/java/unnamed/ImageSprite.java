/*
 * Loads an image resource once, at construction, and records its width and height. While visible,
 * it draws the image with the top-left corner at the sprite's position.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image from the suite's resources.
 */
public class ImageSprite extends Sprite
{

  public Image image;
  public int width;
  public int height;

  public ImageSprite(String resource, int x, int y, boolean visible)
  {
    super(x, y, visible);
    try
    {
      image = Image.createImage(resource);
    }
    catch (IOException e)
    {
      // A missing or unreadable resource becomes an unchecked error that names the resource, so
      // construction fails rather than leaving image null.
      throw new RuntimeException(resource + ": " + e.getMessage());
    }
    width = image.getWidth();
    height = image.getHeight();
  }

  public void paint(Graphics graphics)
  {
    if (visible)
    {
      graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
