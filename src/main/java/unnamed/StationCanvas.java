/*
 * Draws the player's main screen from numbered sprites and turns commands and keys into playback,
 * volume and screen changes. getInstance builds the single canvas once. On every call it syncs the
 * play/stop command and the station name with PlayerState and makes sure the background loop runs.
 * That loop wakes every 200 ms, carries out any command deferred into pendingCommand, updates each
 * sprite and repaints. PlaybackControl.play receives the canvas as its listener, and the
 * StatusListener methods setActive and setStatus switch the play mode and the status sprite.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

final public class StationCanvas 
  extends Canvas 
  implements Runnable, CommandListener, StatusListener
{

  /**
   * Ratios of the background image size to the canvas size, passed to each sprite's scale.
   */
  private double scaleY;
  private double scaleX;

  public Hashtable sprites;
  public int width;
  public int height;
  public boolean playing = false;
  public boolean running;
  public Station currentStation;

  public Command playCommand;
  public Command stopCommand;
  public Command favoritesCommand;
  public Command helpCommand;
  public Command stationListCommand;
  public Command addStationCommand;
  public Command aboutCommand;
  public Command exitCommand;
  public Command testPhoneCommand;
  public Command settingsCommand;
  public Command showCommand;
  public Command linkCommand;

  /**
   * Command handed from commandAction to the run loop, which performs it and sets it back to null;
   * only one can wait at a time, and a newer one replaces it.
   */
  public Command pendingCommand;

  private static StationCanvas instance;

  /**
   * Sprites and commands must exist before updateControls sets their visibility and swaps play and
   * stop; synchronized so two first calls cannot build two canvases.
   */
  public synchronized static StationCanvas getInstance()
  {
    if (StationCanvas.instance == null)
    {
      StationCanvas.instance = new StationCanvas();
      instance.initSprites();
      instance.initCommands();
    }
    instance.updateControls();
    instance.startThread();
    return StationCanvas.instance;
  }

  private StationCanvas()
  {
  }

  /**
   * Lower priority values mean higher importance in MIDP, so play and stop at 0 outrank the
   * others; both are added here and updateControls then removes the one that does not fit.
   */
  private void initCommands()
  {
    playCommand = new Command("Слушать", Command.SCREEN, 0);
    stopCommand = new Command("Стоп", Command.SCREEN, 0);
    favoritesCommand = new Command("\u2665Любимые\u2665", Command.SCREEN, 200);
    helpCommand = new Command("------", Command.SCREEN, 100);
    stationListCommand = new Command("------", Command.SCREEN, 250);
    addStationCommand = new Command("Добавить станцию", Command.SCREEN, 600);
    testPhoneCommand = new Command("Тест телефона", Command.SCREEN, 400);
    aboutCommand = new Command("О программе", Command.SCREEN, 700);
    exitCommand = new Command("Выход", Command.EXIT, 900);
    settingsCommand = new Command("Настройки", Command.EXIT, 800);
    showCommand = new Command("На экран", Command.SCREEN, 650);
    linkCommand = new Command("------", Command.SCREEN, 100);

    instance.addCommand(playCommand);
    instance.addCommand(stopCommand);
    instance.addCommand(favoritesCommand);
    instance.addCommand(helpCommand);
    instance.addCommand(stationListCommand);

    instance.addCommand(addStationCommand);
    instance.addCommand(testPhoneCommand);
    instance.addCommand(aboutCommand);
    instance.addCommand(exitCommand);
    instance.addCommand(settingsCommand);
    instance.addCommand(showCommand);
    instance.addCommand(linkCommand);
    instance.setCommandListener(this);
    playing = false;
  }

  private void initSprites()
  {
    width = this.getWidth();
    height = this.getHeight();
    // running starts false so the first startThread call starts the loop.
    running = false;

    sprites = new Hashtable();

    sprites.put("0", new ImageSprite("/background.png", 0, 0, true));
    int hSize = ((ImageSprite) sprites.get("0")).height;
    int wSize = ((ImageSprite) sprites.get("0")).width;

    //get scale params
    scaleY = (double) hSize / height;
    // For a background 320 pixels high on a canvas 160 high, scaleY is 2.0.
    scaleX = (double) wSize / width;

    sprites.put("1", new ImageSprite("/rblogo.png", 10, 25, true));
    sprites.put("2", new ImageSprite("/rblogo.png", 10, 25, false));
    sprites.put("3", new ImageSprite("/stop.png", 20, 184, false));
    sprites.put("4", new ImageSprite("/play.png", 20, 184, true));
    sprites.put("5", new TextSprite("  Станция", 90, 182, true, 0xFFFFFF));
    sprites.put("6", new TextSprite("  Станция", 100, 210, true, 0xFFFFFF));
    sprites.put("7", new TextSprite("Предыдущая", 100, 195, false, 0));
    sprites.put("8", new TextSprite("Следующая", 100, 225, false, 0));
    sprites.put("9", new TextSprite("Жанр", 200, 184, false, 0));
    sprites.put("10", new TextSprite(" ", 10, 152, true, 0xFF0000));
    //SPRITE 11, centred around x = 150
    String captionText = " ";
    // With the single-space caption this is 150 minus 11/2 in int arithmetic, 150 - 5 = 145; a
    // caption long enough to pass the left edge is held at 0.
    int captionX = 150 - (captionText.length() * 11 / 2);
    if (captionX < 0)captionX = 0;

    sprites.put("11", new TextSprite(captionText, captionX, 0, true, 0xFFFFFF));


    // Scale our sprites
    Enumeration en = sprites.elements();
    Sprite sprite;
    while (en.hasMoreElements())
    {
      sprite = (Sprite) en.nextElement();
      sprite.scale(scaleY, scaleX);
    }
  }

  /**
   * Both commands are removed first so that exactly one of play or stop stays, matching playing;
   * sprite 3 shows while playing and sprite 4 while stopped.
   */
  private void updateControls()
  {
    instance.removeCommand(playCommand);
    instance.removeCommand(stopCommand);

    if (playing)
    {
      instance.addCommand(stopCommand);
      setSpriteVisible("4", false);
      setSpriteVisible("3", true);
    }
    else
    {
      instance.addCommand(playCommand);
      setSpriteVisible("4", true);
      setSpriteVisible("3", false);
    }

    // Let the canvas show the updated commands
    if (this.isShown())
    {
      repaint();
      serviceRepaints();
    }

    // The station is read again on each call, so the name and the play target follow PlayerState
    // after getInstance or a mode change.
    currentStation = PlayerState.getCurrentStation();

    if (currentStation != null)
    {
      setSpriteText("6", currentStation.name);
    }
    else
    {
      setSpriteText("6", "Станция недоступна");
    }
  }

  /**
   * The running flag keeps repeated getInstance calls from starting a second loop.
   */
  private void startThread()
  {
    if (running)return;
    running = true;
    Thread thread = new Thread(instance);
    thread.start();
  }

  public final void setSpriteText(String spriteName, String s)
  {
    Sprite sprite = (Sprite) sprites.get(spriteName);

    if (sprite != null)
    {
      sprite.setText(s);
    }
  }

  /**
   * Returns -1 when no sprite has that key, as getSpriteY does.
   */
  public final int getSpriteX(String spriteName)
  {
    Sprite sprite = (Sprite) sprites.get(spriteName);

    int value = -1;

    if (sprite != null)
    {
      value = sprite.getX();
    }

    return value;
  }

  public final int getSpriteY(String spriteName)
  {
    Sprite sprite = (Sprite) sprites.get(spriteName);

    int value = -1;

    if (sprite != null)
    {
      value = sprite.getY();
    }

    return value;
  }

  public final void setSpriteVisible(String spriteName, boolean visible)
  {
    Sprite sprite = (Sprite) sprites.get(spriteName);

    if (sprite != null)
    {
      sprite.setVisible(visible);
    }
  }

  /**
   * Sprites are drawn in key order "0", "1" up to size-1 over a white fill, so the background
   * comes first; a key outside 0 to size-1 is never drawn.
   */
  public final void paint(Graphics graphics)
  {
    graphics.setColor(0xFFFFFF);
    graphics.fillRect(0, 0, width, height);
    graphics.setColor(0x0);

    Sprite sprite;
    for (int i = 0; i < sprites.size(); i++)
    {
      sprite = (Sprite) sprites.get(String.valueOf(i));

      if (sprite != null)
      {
        sprite.paint(graphics);
      }
    }
  }


  //run
  public final void run()
  {
    while (running)
    {
      // Slow work is done here instead of in commandAction, so the event thread can first show the
      // wait form.
      if (pendingCommand != null)
      {
        if (pendingCommand.equals(testPhoneCommand))
        {
          SysInfoForm.getInstance();
          SysInfoForm.startUpdate();
        }
        else if (pendingCommand.equals(helpCommand))
        {
          ObveVia.instance.setDisplayable(HelpScreen.getInstance());
        }
        else if (pendingCommand.equals(linkCommand))
        {
          // Only a non-empty link is opened; the result or error text goes to sprite 10.
          if (LinkHolder.url.length() > 0)
          {
            try
            {
              ObveVia.instance.platformRequest(LinkHolder.url);
              setSpriteText("10", "\u00a0\u00a0\u00a0\u00a0\u00a0браузер должен быть открыт");
            }
            catch (Exception e)
            {
              setSpriteText("10", "     " + e.toString() + "   ");
            }
          }
        }
        else if (pendingCommand.equals(stationListCommand))
        {
          ObveVia.instance.setDisplayable(StationListScreen.getInstance());
        }
        // Cleared after handling, so each deferred command runs once.
        pendingCommand = null;
      }

      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }

      // Update all sprites
      Sprite sprite;
      // Each pass updates every sprite before repainting, so changes appear within one 200 ms
      // cycle.
      Enumeration en = sprites.elements();
      while (en.hasMoreElements())
      {
        sprite = (Sprite) en.nextElement();
        sprite.update();
      }

      repaint();
    }
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command.equals(aboutCommand))
    {
      ObveVia.instance.setDisplayable(AboutScreen.getInstance());
      return;
    }
    else if (command.equals(playCommand))
    {
      // Play is ignored while already playing or with no station; garbage is collected and the
      // mode switched before playback is requested.
      if (!playing && currentStation != null)
      {
        System.gc();
        playMode();
        PlaybackControl.play(currentStation.url, this);
      }
    }
    else if (command.equals(stopCommand))
    {
      stopMode();
      PlaybackControl.stop();
    }
    else if (command.equals(settingsCommand))
    {
      ObveVia.instance.setDisplayable(SettingsForm.getInstance());
    }
    else if (command.equals(showCommand))
    {
      try
      {
        setSpriteText("10", "     " + StatusInfo.getStatus() + "   ");
      }
      catch (RecordStoreException e)
      {
        e.printStackTrace();
      }
    }
    else if (command.equals(addStationCommand))
    {
      ObveVia.instance.setDisplayable(AddStationScreen.getInstance());
    }
    else if (command.equals(favoritesCommand))
    {
      ObveVia.instance.setDisplayable(FavoritesScreen.getInstance());
    }
    else if (command.equals(testPhoneCommand))
    {
      // These three commands show a wait form right away and leave building the real screen to the
      // run loop, which replaces the form once it is built.
      Form startForm = new Form(" Подождите...");
      Gauge gauge = new Gauge(" Подождите...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
      gauge.setLayout(Gauge.LAYOUT_CENTER);
      startForm.append(gauge);
      ObveVia.instance.setDisplayable(startForm);
      pendingCommand = testPhoneCommand;
      return;
    }
    else if (command.equals(helpCommand))
    {
      Form startForm = new Form(" Подождите...");
      Gauge gauge = new Gauge(" Подождите...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
      gauge.setLayout(Gauge.LAYOUT_CENTER);
      startForm.append(gauge);
      ObveVia.instance.setDisplayable(startForm);
      pendingCommand = helpCommand;
      return;
    }
    else if (command.equals(stationListCommand))
    {
      Form startForm = new Form(" Подождите...");
      Gauge gauge = new Gauge(" Подождите...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
      gauge.setLayout(Gauge.LAYOUT_CENTER);
      startForm.append(gauge);
      ObveVia.instance.setDisplayable(startForm);
      pendingCommand = stationListCommand;
      return;
    }
    else if (command.equals(linkCommand))
    {
      // Deferred like the others but without a wait form, so the canvas stays shown.
      pendingCommand = linkCommand;
      return;
    }
    else if (command.equals(exitCommand))
    {
      ObveVia.instance.exit();
    }
  }

  private void playMode()
  {
    playing = true;
    updateControls();
  }

  private void stopMode()
  {
    playing = false;
    updateControls();
  }

  /**
   * StatusListener entry that moves the canvas into or out of play mode, refreshing commands and
   * sprites.
   */
  public final void setActive(boolean b)
  {
    if (b)
    {
      playMode();
    }
    else
    {
      stopMode();
    }
  }

  public final void setStatus(String s)
  {
    setSpriteText("5", s);
  }

  /**
   * Keys go through commandAction with the matching command, so FIRE, GAME_A and GAME_B obey the
   * same checks as the menu; LEFT and RIGHT change the volume directly.
   */
  public final void keyPressed(int keyCode)
  {
    int gameAction = getGameAction(keyCode);
    switch (gameAction)
    {
      case LEFT:
        AudioController.volumeDown();
        break;
      case RIGHT:
        AudioController.volumeUp();
        break;
      case FIRE:
        commandAction(linkCommand, instance);
        break;
      case GAME_A:
        commandAction(playCommand, instance);
        break;
      case GAME_B:
        commandAction(stopCommand, instance);
        break;
      default:
        break;
    }
  }

}
