/*
 * Plain data for one portal: its index, position and status.
 */
package unnamed;

public class Portal {
	public int index;
	public short posX;
	public short posY;
	/** 1 is closed. */
	public byte status;
}
