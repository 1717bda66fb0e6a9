import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Sets up MicroEmulator's headless device once, then starts games through AfterDark as the phone does. */
class Host {
	private static boolean started = false;

	static synchronized AfterDark midlet() {
		if (!started) {
			// The headless device starts only once per JVM.
			Headless.main(new String[]{"AfterDark"});
			started = true;
		}
		// A new MIDlet for each call, all on the one device.
		return new AfterDark();
	}

	/** The game that the MIDlet shows; the host shows it a moment after startApp. */
	static Rng shown(AfterDark midlet) throws InterruptedException {
		Display display = Display.getDisplay(midlet);
		// Waits up to 5 s (500 x 10 ms); returns null if nothing is shown by then.
		for (int i = 0; i < 500 && display.getCurrent() == null; i++)
			Thread.sleep(10);
		return (Rng) display.getCurrent();
	}

	/** A game that AfterDark has started, its loop stopped so that the test steps its frames. */
	static Rng game() throws InterruptedException {
		AfterDark midlet = midlet();
		midlet.startApp();
		Rng game = shown(midlet);
		// Stops and joins the loop, so no thread steps frames while the test does.
		game.stopTimers();
		midlet.gameThread.join();
		return game;
	}

	/** The pixels of what g drew onto a white image. */
	static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		// A scan length equal to the width packs the rows without gaps.
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}
