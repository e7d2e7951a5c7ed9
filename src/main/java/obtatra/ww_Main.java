/*
 * Starts the game as a MIDlet: the constructor builds the shared GameCanvas in state 0 on the
 * STATE_START screen, startApp shows it, and destroyApp clears the display and calls the canvas's
 * stopTimer before notifying the platform.
 */
package obtatra;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ww_Main extends MIDlet implements CommandListener {

	Display display;
	public static GameCanvas gameView;

	// Menu/state IDs
	public interface StateIds {
		int STATE_MENU 			= 0;
		int STATE_PLAYING 		= 1;
		int STATE_PAUSED 		= 2;
		int STATE_OVER 			= 3;
		int STATE_SCORES 		= 4;
		int STATE_HELP 			= 5;
		int STATE_OPTIONS 		= 6;
		int STATE_PICK 			= 8;
		int STATE_CREDITS 		= 9;
		int STATE_EXIT 			= 11;
	}
	
	/**
	 * STATE_NONE shares 0 with STATE_MENU; ScrollTask skips its animation while screen holds it.
	 */
	public static int STATE_NONE = 0;
	public static int STATE_START = 1;
	public static int STATE_RESUME = 99;
	
	public ww_Main() {
		display = Display.getDisplay(this);
		gameView = new GameCanvas(this);
		gameView.state = 0;
		gameView.screen = STATE_START;
	}

	public void startApp() {
		display.setCurrent(gameView); 
	}
	
	public void pauseApp() {
		
	}
	
	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		gameView.stopTimer();
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {
		
	}
}
