/*
 * Shows device information for testing: the MIDP profile, the CLDC configuration, the MMAPI
 * version, the protocols usable for audio/mpeg, and the outcome of building a Station from a fixed
 * stream URL. getInstance creates the form once, stops any playback and blanks the items.
 * startUpdate then fills the items on a new thread through run, which shows the form when it is
 * done.
 */
package unnamed;

import com.obvevia.player.ObveVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;

/**
 *	Форма системной информации - для удобства тестирования 
 */
public final class SysInfoForm extends Form 
	implements CommandListener, StatusListener, Runnable {

	private static SysInfoForm instance = null;
	
	public Command backCommand;
	
	public StringItem midpItem, cldcItem, httpItem, streamItem; 
	public StringItem mmapiItem, securityItem, mp3Item;
	
	public static SysInfoForm getInstance() {
		if (instance == null) {
			instance = new SysInfoForm("Тест Телефона");
			instance.initItems();
			instance.initCommands();
		}
		instance.resetFields();
		return instance;
	}
	
	private void resetFields() {	
		if (PlaybackControl.getState().playing)
			PlaybackControl.stop();
		
		midpItem.setText("");
		cldcItem.setText("");
		httpItem.setText("");
		streamItem.setText("");
		mmapiItem.setText("");
		securityItem.setText("");
		mp3Item.setText("");
	}
	
	/**
	 * Uses the instance field, so getInstance must have run before this call.
	 */
	public static void startUpdate() {
		Thread t = new Thread(instance);
		t.start();
	}
	
	private SysInfoForm(String title) {
		super(title);
	}
	
	private void initCommands() {
		backCommand = new Command("Назад", Command.EXIT, 0);
		instance.addCommand(backCommand);
		instance.setCommandListener(this);
	}
	
	private void initItems() {
		midpItem = new StringItem("MIDP :", "");
		cldcItem = new StringItem("CLDC :", "");
		httpItem = new StringItem(" доступ мидлета к http:", "");
		streamItem = new StringItem("Потоковый доступ:", "");
		mmapiItem = new StringItem("MMAPI :", "");
		securityItem = new StringItem("security :", "");
		mp3Item = new StringItem("поддержка mp3:", "");
		
		append(midpItem);
		append(cldcItem);
		append(mmapiItem);
		append(mp3Item);
		append(httpItem);	
	}
	
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd.equals(backCommand)) {
			ObveVia.instance.setDisplayable(StationCanvas.getInstance());
		}
	}

	/**
	 * The StatusListener callbacks are ignored by this form.
	 */
	public void setActive(boolean act) {
		// do nothing		
	}

	public void setStatus(String s) {
		// do nothing	
	}


	public void run() {
		String s = System.getProperty("microedition.profiles");
		if (s == null) s = "N/A";
		midpItem.setText(s);
		
		s = System.getProperty("microedition.configuration");
		if (s == null) s = "N/A";
		cldcItem.setText(s);
		
		s = System.getProperty("microedition.media.version");
		if (s == null) s = "N/A";
		mmapiItem.setText(s);
		
		// The list starts with a space and each protocol adds a trailing comma, which substring
		// drops. For example, {"http","file"} gives " http,file". An empty array leaves " ", which
		// becomes an empty string.
		s = " ";
		String[] protocols = Manager.getSupportedProtocols("audio/mpeg");
		if (protocols == null)
			s = "N/A";
		else {
			for (int i = 0; i < protocols.length; ++i)
				s += protocols[i] + ",";
			s = s.substring(0 , s.length() - 1);
		}
		mp3Item.setText(s);
		
		Station st = null;
		try {
			// If building the Station throws, the item shows the exception message; otherwise it
			// shows the station's name.
			st = new Station("http://bfm.hostingradio.ru:8004/fm32");
		} catch (Exception e) {
			s = "Ошибка: " + e.getMessage();
		}
		if (st != null) {
			s = st.name;
		}
		httpItem.setText(s);
		
		// The form is shown from this background thread, and only after every item has been
		// filled.
		ObveVia.instance.setDisplayable(instance);
	}
}
