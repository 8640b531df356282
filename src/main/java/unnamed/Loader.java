/*
 * Builds each animation or icon once on first request and returns the cached one afterwards, until
 * reset clears both caches.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The cache of animations and icons. Icons are placeholder squares in a colour of their index.
 */
public class Loader {
	private static Hashtable animations = new Hashtable();
	private static Hashtable icons = new Hashtable();

	public static Animation animation(int id) {
		Animation a = (Animation) animations.get(new Integer(id));
		if (a == null) {
			a = new Animation(id);
			animations.put(new Integer(id), a);
		}
		return a;
	}

	public static Picture icon(int sheet, int index) {
		// The sheet is only part of the key; the colour comes from the index alone.
		String key = sheet + "," + index;
		Picture p = (Picture) icons.get(key);
		if (p == null) {
			Image image = Image.createImage(10, 10);
			Graphics g = image.getGraphics();
			g.setColor(Palette.color(index));
			g.fillRect(1, 1, 8, 8);
			p = new Picture(image);
			icons.put(key, p);
		}
		return p;
	}

	public static void reset() {
		animations.clear();
		icons.clear();
	}
}
