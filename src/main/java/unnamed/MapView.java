/*
 * Converts between screen and map through cameraX and cameraY, and paints the visible tiles,
 * blinking exits and remaining path marks each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the map's tiles, its exits and the path marks, seen from the camera.
 */
public class MapView {
	public static int tileSize = 16;
	public static int cameraX;
	public static int cameraY;
	private static final int[] TILE_COLORS = { 0x3C8C3C, 0x6B4A2B, 0x9CB86A };

	/** The tile under a screen point, or -1 outside the map. */
	public static int tileAt(int x, int y) {
		GameMap map = GameCanvas.map;
		// Adds the camera to turn a screen point into world pixels before dividing.
		int col = (x + cameraX) / tileSize;
		int row = (y + cameraY) / tileSize;
		if ((col < 0) || (row < 0) || (col >= map.columns) || (row >= map.rows)) {
			return -1;
		}
		return row * map.columns + col;
	}

	public static void draw(Graphics g, GameMap map, byte[][] marks) {
		g.setColor(0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Starts at the tile under the camera's corner and stops past the screen's right and
		// bottom edges, so only visible tiles are drawn.
		int firstCol = Math.max(0, cameraX / tileSize);
		int firstRow = Math.max(0, cameraY / tileSize);
		for (int row = firstRow; (row < map.rows) && (row * tileSize < cameraY + GameCanvas.screenHeight); row++) {
			for (int col = firstCol; (col < map.columns) && (col * tileSize < cameraX + GameCanvas.screenWidth); col++) {
				g.setColor(TILE_COLORS[map.tiles[row * map.columns + col]]);
				g.fillRect(col * tileSize - cameraX, row * tileSize - cameraY, tileSize, tileSize);
			}
		}
		for (int i = 0; i < map.exitCount; i++) {
			// With effects on, exits alternate between light and dark every two frames.
			g.setColor(map.effectsEnabled && (GameCanvas.frameCount % 4 < 2) ? 0x80C0FF : 0x4060FF);
			g.fillRect(map.exitTiles[i] % map.columns * tileSize - cameraX + 2, map.exitTiles[i] / map.columns * tileSize - cameraY + 2,
					tileSize - 4, tileSize - 4);
		}
		if (marks != null) {
			g.setColor(0xFFFFFF);
			for (int i = 0; i < marks.length; i++) {
				// Steps zeroed by walkPath are skipped, so the trail shortens as the role walks.
				if ((marks[i][0] != 0) || (marks[i][1] != 0)) {
					g.fillRect(marks[i][0] * tileSize + tileSize / 2 - 2 - cameraX, marks[i][1] * tileSize + tileSize / 2 - 2 - cameraY, 4, 4);
				}
			}
		}
	}
}
