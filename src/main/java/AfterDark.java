import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AfterDark extends MIDlet {
	static final int SCREEN_INTRO = 0;
	static final int SCREEN_GAME = 1;
	private Rng game;
	private Display display = null;
	private int screenId = 1;
	Thread gameThread = null;

	public AfterDark() {
		screenId = SCREEN_GAME;
		display = Display.getDisplay(this);
		game = new Rng(this);
	}

	/**
	 * The Java Application Manager (JAM) calls this method after verification and when the application has been selected to run.
	 */
	public void startApp() {
		// pauseApp drops the thread, so the next startApp wraps the same game object in a new
		// Thread, since a Thread can be started only once.
		if (gameThread == null) {
			gameThread = new Thread(game);
		}
		gameThread.start();
		showScreen(game, SCREEN_GAME);
	}

	public void pauseApp() {
		gameThread = null;
	}

	/**
	 * The Java Application Manager (JAM) calls this method to destroy this MIDlet. The application may ignore this request.
	 */
	public void destroyApp(boolean unconditional) {
		game.stopTimers();
	}

	public void exit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}

	/**
	 * Switches the visible screen and records its id.
	 */
	public void showScreen(Displayable screen, int screenId) {
		display.setCurrent(screen);
		this.screenId = screenId;
	}
}
