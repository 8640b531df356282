/*
 * Drawing helpers that unwrap a Picture's image for MIDP Graphics. textImage renders outlined text
 * into a new image whose background ends up transparent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {
	public static void draw(Graphics g, Picture picture, int x, int y, int anchor) {
		g.drawImage(picture.image, x, y, anchor);
	}

	public static void drawRegion(Graphics g, Picture picture, int sx, int sy, int w, int h, int transform, int x,
			int y, int anchor) {
		g.drawRegion(picture.image, sx, sy, w, h, transform, x, y, anchor);
	}

	/** The text outlined on a transparent image. */
	public static Picture textImage(String text, int color, int outlineColor) {
		// A one-pixel margin on each side leaves room for the outline copies, which are shifted by
		// one pixel.
		int w = TextMetrics.width(text) + 2;
		int h = GameCanvas.fontHeight + 2;
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		// Every pixel left in this key color is made transparent below, including any text drawn
		// in that exact color.
		int key = 0xFF00FE;
		g.setColor(key);
		g.fillRect(0, 0, w, h);
		g.setColor(outlineColor);
		for (int i = 0; i < 4; i++) {
			// i = 0 to 3 gives offsets (-1,-1), (1,-1), (-1,1) and (1,1) around the text's origin
			// at 1,1. Anchor 20 is TOP | LEFT.
			g.drawString(text, 1 + (i % 2 * 2 - 1), 1 + (i / 2 * 2 - 1), 20);
		}
		g.setColor(color);
		g.drawString(text, 1, 1, 20);
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// The alpha bits are masked off because getRGB returns them along with the color.
			if ((rgb[i] & 0xFFFFFF) == key) {
				rgb[i] = 0;
			}
		}
		// With processAlpha set, the pixels cleared to 0 are fully transparent.
		return new Picture(Image.createRGBImage(rgb, w, h, true));
	}
}
