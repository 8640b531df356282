/*
 * Maps an index to one of twelve RGB colors by modulo, so color(13) gives red. A negative index
 * leaves a negative remainder and throws.
 */
package unnamed;

public class Palette {
	private static final int[] COLORS = { 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
			0xFF8000, 0x8000FF, 0x808080, 0x804000, 0xF0F0F0 };
	/** Text is drawn outlined while this is 1. */
	public static int outline = 1;

	public static int color(int index) {
		return COLORS[index % COLORS.length];
	}
}
