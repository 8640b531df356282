/*
 * One global bar fade. start sets GameCanvas.loading from block, draw advances the bars on every
 * paint while running, and end clears both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The fade while the role changes maps. It runs from start until the next MAP message ends it.
 */
public class Transition {
	public static int defaultEffect = 0;
	private static boolean running;
	private static int progress;
	private static int effect;

	public static void start(boolean fadeOut, int effect, boolean block, boolean hold, Object next) {
		Transition.effect = effect;
		running = true;
		GameCanvas.loading = block;
	}

	public static void setProgress(int p) {
		progress = p;
	}

	public static void end() {
		running = false;
		GameCanvas.loading = false;
	}

	/** Bars close over the screen as the progress rises to 100. */
	public static void draw(Graphics g) {
		if (running) {
			if (progress < 100) {
				// Ten steps per paint, so from 0 the bars close after ten paints.
				progress += 10;
			}
			// effect is used directly as the RGB fill color.
			g.setColor(effect);
			// Each bar is progress/200 of the screen; at 100, two bars of 160 pixels meet on a
			// 320-pixel screen.
			int h = GameCanvas.screenHeight * progress / 200;
			g.fillRect(0, 0, GameCanvas.screenWidth, h);
			g.fillRect(0, GameCanvas.screenHeight - h, GameCanvas.screenWidth, h);
		}
	}
}
