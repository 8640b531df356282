/*
 * Twenty-one global integer settings read by index; tests write the array directly.
 */
package unnamed;

public class Settings {
	public static int[] values = new int[21];

	public static int get(int i) {
		return values[i];
	}
}
