/*
 * A dropped item: the id sent on pick-up and its world position.
 */
package unnamed;

public class GroundItem {
	public int itemId;
	public short posX;
	public short posY;
}
