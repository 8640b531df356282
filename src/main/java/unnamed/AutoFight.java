/*
 * A frame countdown: refresh sets 30 frames, tick lowers it, and isRunning reports whether it is
 * above zero.
 */
package unnamed;

public class AutoFight {
	private int hold;

	/** Holds auto-attack off for a while after the player steers or gets a route. */
	public void refresh() {
		this.hold = GameCanvas.toFrames(3000);
	}

	public boolean isRunning() {
		return this.hold > 0;
	}

	public void tick() {
		if (this.hold > 0) {
			this.hold--;
		}
	}
}
