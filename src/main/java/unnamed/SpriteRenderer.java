/*
 * Draws actors as simple shapes on GameCanvas's shared Graphics. The animation frame lives in the
 * caller's anim array at index 1. drawRole advances that frame every call, and isDone reads it, so
 * the same array must be passed to both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the placeholder art: bodies are plain figures, other animations are rings.
 */
public class SpriteRenderer {
	/**
	 * True once the frame index reaches the last frame; with 4 frames, that happens at index 3.
	 */
	public static boolean isDone(Animation sprite, int[] anim) {
		return anim[1] >= sprite.frames - 1;
	}

	public static void draw(Animation animation, int x, int y) {
		Graphics g = GameCanvas.graphics;
		// For example, id 3504 gives 3504 % 7 = 4, so size 18: an ellipse 36 wide and 18 tall,
		// centered on x, y.
		int size = 10 + animation.id % 7 * 2;
		g.setColor(Palette.color(animation.id));
		g.drawArc(x - size, y - size / 2, size * 2, size, 0, 360);
	}

	/** Draws a body with its feet at x, y and moves its animation one frame on. */
	public static void drawRole(Animation sprite, int x, int y, int[] anim, boolean mirror, byte[] looks) {
		Graphics g = GameCanvas.graphics;
		g.setColor(Palette.color(looks[0] + 3));
		g.fillRect(x - 8, y - 36, 16, 36);
		g.setColor(Palette.color(looks[4] + 1));
		// The band drops one pixel on odd frames.
		g.fillRect(x - 8, y - 24 + anim[1] % 2, 16, 10);
		int side = mirror ? -1 : 1;
		if (looks[2] > 0) {
			g.setColor(0);
			// When anim[0] is 6 or more, the line reaches 18 pixels instead of 8. Its tip moves 3
			// pixels lower each frame.
			int reach = anim[0] >= 6 ? 18 : 8;
			g.drawLine(x + 8 * side, y - 20, x + (8 + reach) * side, y - 20 - reach + anim[1] * 3);
		}
		if (looks[3] > 0) {
			g.setColor(0x606060);
			// Drawn on the side opposite the facing.
			g.fillRect(x - 12 * side - 2, y - 26, 5, 10);
		}
		// Wraps the frame index; sprite.frames must be positive or the modulo throws.
		anim[1] = (anim[1] + 1) % sprite.frames;
	}

	/**
	 * A 24 by 24 square in the body color with a circle colored by looks[1].
	 */
	public static Picture buildAvatar(Animation sprite, byte[] looks) {
		Image image = Image.createImage(24, 24);
		Graphics g = image.getGraphics();
		g.setColor(Palette.color(looks[0] + 3));
		g.fillRect(0, 0, 24, 24);
		g.setColor(Palette.color(looks[1]));
		g.fillArc(6, 4, 12, 12, 0, 360);
		return new Picture(image);
	}
}
