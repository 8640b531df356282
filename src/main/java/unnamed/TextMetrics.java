/*
 * Measures text in pixels with the device's default font; Painter sizes text images by it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class TextMetrics {
	public static int width(String text) {
		return Font.getDefaultFont().stringWidth(text);
	}
}
