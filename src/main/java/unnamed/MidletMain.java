/*
 * The first startApp hands startup to a ResourceLoader thread; later starts and resumeScreen call
 * showScreen, which lazily builds a GameState, prepares it and displays it. Clearing the screen
 * makes the next show build a fresh one.
 */
package unnamed;

import game.battle.GameState;
import game.battle.ResourceLoader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MidletMain extends MIDlet {
	private GameState screen;
	/**
	 * Zero means the loader has not been started yet.
	 */
	public static int startCount = 0;
	
	public void startApp() throws MIDletStateChangeException {
		// The first start runs the loader; later starts show the game screen again
		if (startCount == 0) {
			ResourceLoader loader = new ResourceLoader(this, 0, 0, 0, 0);
			loader.startThread();
			startCount++;
		} else {
			showScreen();
		}
	}

	public void pauseApp() {
		// The screen stays null until showScreen first creates it.
		if (screen != null) {
			screen.pause();
		}
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
	
	public void clearScreen() {
		screen = null;
	}
	
	public void showScreen() throws MIDletStateChangeException {
		Display display = Display.getDisplay(this);
        if (screen == null) {
        	screen = new GameState(this);
        }
        screen.prepare();
        display.setCurrent(screen);
	}
	
    public void resetScreen() {
    	clearScreen();
    }
    
    public void resumeScreen() {
    	try {
    		showScreen();
    	} catch (MIDletStateChangeException e) {
    		// Only the message survives; the original exception is not kept as the cause.
    		throw new RuntimeException(e.getMessage());
    	}
    }
	
}
