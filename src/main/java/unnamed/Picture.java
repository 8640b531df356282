/*
 * Wraps an MIDP Image; the size getters read straight from it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Picture {
	public Image image;

	public Picture(Image image) {
		this.image = image;
	}

	public int getWidth() {
		return this.image.getWidth();
	}

	public int getHeight() {
		return this.image.getHeight();
	}
}
