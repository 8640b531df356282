/*
 * Holds one map's tile grid, pixel size, spawn tile, exits and PK rule, as Net.readMap fills them.
 */
package unnamed;

public class GameMap {
	public int columns;
	public int rows;
	/** 0 free, 1 blocked, 2 raised. */
	public byte[] tiles;
	public int spawnTile;
	public int pixelWidth;
	public int pixelHeight;
	public byte exitCount;
	public int[] exitTiles;
	public boolean noPk;
	public boolean effectsEnabled = true;
}
