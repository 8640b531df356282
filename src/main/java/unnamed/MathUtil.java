/*
 * Small integer helpers for random ranges and distances.
 */
package unnamed;

import java.util.Random;

public class MathUtil {
	private static Random random = new Random();

	/** A whole number from min to max, both included. */
	public static int random(int min, int max) {
		// For example, in random(1, 6) the remainder of nextInt by 6 is -5 to 5 and its absolute
		// value 0 to 5, giving 1 to 6.
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		// Squares are taken in double so large offsets do not overflow int.
		return (int) Math.sqrt((double) (x1 - x2) * (x1 - x2) + (double) (y1 - y2) * (y1 - y2));
	}

	/** The longer side plus half the shorter one, without a square root. */
	public static int roughDistance(int x1, int y1, int x2, int y2) {
		int dx = Math.abs(x1 - x2);
		int dy = Math.abs(y1 - y2);
		// dx 30 and dy 40 give 55, against a true distance of 50.
		return Math.max(dx, dy) + Math.min(dx, dy) / 2;
	}
}
