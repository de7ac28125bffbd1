/*
 * Runs the player as a MIDlet. The constructor publishes the singleton and shows a spinning start
 * form. startApp then loads saved state and stations, builds the main canvas, starts a status
 * thread and switches to the canvas. Other screens change what is shown through setDisplayable,
 * which hands the switch to a short-lived thread. Pausing, or a forced destroy, releases the
 * audio.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

import unnamed.AudioController;
import unnamed.LinkHolder;
import unnamed.PlaybackControl;
import unnamed.PlayerState;
import unnamed.StationCanvas;
import unnamed.StationStore;
import unnamed.StatusInfo;

public class ObveVia extends MIDlet implements CommandListener, Runnable {

	public static ObveVia instance;
	public static final String appVersion = "1.58";
	public static final String appFullName = "obveVia 1.58"; 

	/**
	 * ObveVia midlet.
	 */
	public ObveVia() {
		super();
		// Set before startApp so code reached from startApp can use ObveVia.instance.
		instance = this;
		startForm = new Form("Всем привет!");
		Gauge gauge = new Gauge("Перевод: Demo Team", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		gauge.setLayout(Gauge.LAYOUT_CENTER);
		startForm.append(gauge);
		startForm.append("Инициализация...");
		getDisplay().setCurrent(startForm);
	}

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	public void exitMIDlet() {
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}

	public void startApp() {
		// Load our state (current station etc.)
		try {
			// Loading state comes before StationCanvas.getInstance, whose updateControls reads the
			// current station from PlayerState; a failed load is swallowed and startup goes on.
			PlayerState.load();
		} catch (Exception e) {
			e.toString();
		}
		// Initialize stuff
		PlaybackControl.init();
		try {
			StationStore.loadStations();
		} catch (Exception e) {
			e.toString();
		}
		StationCanvas main = StationCanvas.getInstance();
		// Start the status info thread
		Thread thread = new Thread(new StatusInfo());
		thread.start();
		
		new LinkHolder();
		getDisplay().setCurrent(main);
	}

	public void pauseApp() {
		AudioController.release();
	}

	/**
	 * Audio is released only on an unconditional destroy, which is what exitMIDlet requests; a
	 * conditional destroy keeps it.
	 */
	public void destroyApp(boolean force) {
		if (force) {
			AudioController.release();
		}
	}

	public void exit() {
		exitMIDlet();
	}

	//gauge
	public Form startForm;
	
	//run
	public Displayable nextDisplayable;
	public Alert alert;
	
	/**
	 * Stores both screens in shared fields that run reads on a new thread, so the caller returns
	 * at once and the switch happens afterwards.
	 */
	public void setDisplayable(Alert alert, Displayable nextDisplayable){
		this.alert=alert;
		this.nextDisplayable=nextDisplayable;
		Thread thread=new Thread(this);
		thread.start();
	}
	public void run() {
		if (alert!=null){
			// The alert is shown first and nextDisplayable follows once it is dismissed.
			Display.getDisplay(this).setCurrent(alert, nextDisplayable);
		}else{
			Display.getDisplay(this).setCurrent( nextDisplayable);
		}
	}
	public void setDisplayable(Displayable nextDisplayable){
		this.alert=null;
		this.nextDisplayable=nextDisplayable;
		Thread thread=new Thread(this);
		thread.start();
	}
}
