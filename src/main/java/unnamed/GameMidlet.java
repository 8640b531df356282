/*
 * Starts the game: startApp builds the canvas and its frame thread once, and run connects, then
 * drives tick and paint at one frame per 100 ms.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the canvas, connects to the server and runs one frame each 100 ms.
 */
public class GameMidlet extends MIDlet implements Runnable {
	private GameCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause, so the canvas and thread are made only the first
		// time.
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void run() {
		String address = getAppProperty("Server");
		try {
			// The Server application property gives the address; without it, a local default is
			// used.
			StreamConnection connection = (StreamConnection) Connector.open(address != null ? address : "socket://localhost:7000");
			GameCanvas.net = new Net(connection.openDataInputStream(), connection.openDataOutputStream());
		} catch (IOException e) {
			// On failure the thread ends after showing the reason.
			GameCanvas.status = "cannot connect: " + e.getMessage();
			this.canvas.repaint();
			return;
		}
		while (true) {
			long start = System.currentTimeMillis();
			this.canvas.tick();
			this.canvas.repaint();
			// serviceRepaints waits for paint to finish, so a frame's drawing is done before its
			// sleep.
			this.canvas.serviceRepaints();
			// Sleeps for what is left of 100 ms, for example 70 ms after a 30 ms frame, and always
			// at least 1 ms.
			long wait = 100 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
