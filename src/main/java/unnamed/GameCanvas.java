/*
 * Holds the world as static state shared by the network reader, the actors and the drawing code.
 * The game runs through three synchronized entry points: tick for logic, paint for drawing, and
 * the key callbacks. Key presses are not acted on at once; they become pendingAction, which the
 * next tick hands to the role, so input and logic keep one order. Net fills the map, portals,
 * players, monsters and items, tick lets the role consider each of them as a target, and paint
 * draws them back to front under the camera.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's world and screen: it runs one frame of logic in tick, draws it in paint and turns
 * keys and taps into the role's actions.
 */
public class GameCanvas extends Canvas {
	public static GameCanvas instance;
	public static GameRole player;
	/** Other players, keyed by id + "". */
	public static Hashtable players = new Hashtable();
	public static Net net;
	public static GameMap map;
	public static Portal[] portals;
	public static int mapId;
	public static Graphics graphics;
	public static int screenWidth;
	public static int screenHeight;
	public static byte fontHeight;
	public static int frameCount;
	public static int touchX;
	public static int touchY;
	/**
	 * Holds one action code waiting for tick; a newer press before tick overwrites it.
	 */
	public static int pendingAction;
	public static boolean pathing;
	public static String selectedName;
	public static int selectedIndex;
	public static boolean showRole = true;
	public static boolean autoAttack;
	/**
	 * While set, tick skips all logic after polling the network.
	 */
	public static boolean loading;
	/** The role's screen point, where the cast bar is drawn. */
	static int roleX;
	static int roleY;
	/** Shown instead of the game before the first map. */
	static String status = "connecting...";

	public Hud hud = new Hud();
	public AutoFight autoFight = new AutoFight();
	public Vector groundItems = new Vector();
	public byte shakeFrames;
	/** The screen is white while above 0. */
	public int flashFrames;
	public int warnCooldown;
	public int[] exitLevels;
	public byte[] exitLocks;
	public int teamSize;
	public String[] teamNames = new String[0];
	private byte[][] pathMarks;
	private String dialogText;
	/** -1 none, 0 the attack prompt, 1 revive, 2 a dangerous exit. */
	private byte dialogType = -1;
	String message;
	private int messageColor;
	private int messageFrames;
	private int releasedKey;

	public GameCanvas() {
		// Set before the role is built, because Actor's constructor reads instance.
		instance = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		fontHeight = (byte) Font.getDefaultFont().getHeight();
		player = new GameRole();
	}

	protected void sizeChanged(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	public static void log(String text) {
		System.out.println(text);
	}

	/** A pixel point on a walkable tile, or on any tile inside the map when passAll. */
	public static boolean canReach(int x, int y, boolean passAll) {
		if ((x < 0) || (y < 0) || (x >= map.pixelWidth) || (y >= map.pixelHeight)) {
			return false;
		}
		// Tile 1 is blocked; raised tiles (2) stay walkable. With 16 px tiles, point (40, 20)
		// lands on column 2, row 1. The bounds test must come first so the index stays inside
		// tiles.
		return passAll || (map.tiles[y / MapView.tileSize * map.columns + x / MapView.tileSize] != 1);
	}

	/** One frame is 100 ms. */
	public static int toFrames(int ms) {
		// 3000 ms gives 30 frames; any remainder is dropped.
		return ms / 100;
	}

	public static Animation getAnimation(int id) {
		return Loader.animation(id);
	}

	public static Picture getIcon(int sheet, int index) {
		return Loader.icon(sheet, index);
	}

	/** The world rectangle of width w and height h standing on x, y meets the camera's view. */
	public static boolean isOnScreen(int x, int y, int w, int h) {
		// x is the centre and y the feet of the rectangle. The bottom 30 px of the screen belong
		// to the status strip and do not count.
		return (x + w / 2 >= MapView.cameraX) && (x - w / 2 <= MapView.cameraX + screenWidth) && (y >= MapView.cameraY)
				&& (y - h <= MapView.cameraY + screenHeight - 30);
	}

	/** On: the map view above the status strip. Off: the whole screen. */
	public static void setClipping(boolean on) {
		graphics.setClip(0, 0, screenWidth, on ? screenHeight - 30 : screenHeight);
	}

	public static boolean isTouchMode() {
		return instance.hasPointerEvents();
	}

	public static boolean isMenuOpen() {
		return instance.dialogType >= 0;
	}

	public static void markRole(int x, int y) {
		roleX = x;
		roleY = y;
	}

	public static void drawText(String text, int x, int y, int color, int outlineColor, int anchor, boolean outlined) {
		if (outlined) {
			graphics.setColor(outlineColor);
			graphics.drawString(text, x - 1, y, anchor);
			graphics.drawString(text, x + 1, y, anchor);
			graphics.drawString(text, x, y - 1, anchor);
			graphics.drawString(text, x, y + 1, anchor);
		}
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	/** The role within r of the point. */
	public boolean isNear(int x, int y, int r) {
		return MathUtil.distance(player.posX, player.posY, x, y) <= r;
	}

	public void pickUp(GroundItem item) {
		net.sendPickUp(item.itemId);
		this.groundItems.removeElement(item);
	}

	/**
	 * Breadth-first over walkable tiles, four ways. The steps, col and row, lead from the start
	 * tile to the goal and are kept as the path marks; null when the goal is unreachable.
	 */
	public byte[][] findPath(int col, int row, int tile, boolean passAll) {
		int columns = map.columns;
		int count = columns * map.rows;
		int start = row * columns + col;
		// The goal is a tile index, while the start is given as a column and row.
		if ((tile < 0) || (tile >= count) || (col < 0) || (col >= columns) || (start < 0) || (start >= count)) {
			return null;
		}
		// from holds each reached tile's predecessor, or -1 while unreached. The start points to
		// itself so the walk back can stop there.
		int[] from = new int[count];
		for (int i = 0; i < count; i++) {
			from[i] = -1;
		}
		// Each tile is queued at most once, so count slots are enough for the queue.
		int[] open = new int[count];
		int head = 0;
		int tail = 1;
		open[0] = start;
		from[start] = start;
		// Stops as soon as the goal has a predecessor, which in breadth-first order gives a
		// shortest route.
		while ((head < tail) && (from[tile] < 0)) {
			int t = open[head++];
			for (int d = 0; d < 4; d++) {
				int c = t % columns + Actor.dirX[d];
				int r = t / columns + Actor.dirY[d];
				int next = r * columns + c;
				// canReach is tested first, so a neighbour off the map, such as column -1, is
				// rejected before from is indexed. A tile counts as walkable by its top-left
				// pixel.
				if (canReach(c * MapView.tileSize, r * MapView.tileSize, passAll) && (from[next] < 0)) {
					from[next] = t;
					open[tail++] = next;
				}
			}
		}
		if (from[tile] < 0) {
			return null;
		}
		// Counts tiles including the start; for example, a goal next to the start gives 2.
		int length = 1;
		for (int t = tile; t != start; t = from[t]) {
			length++;
		}
		byte[][] steps = new byte[length][2];
		// Fills from the end backwards so steps[0] is the start tile.
		for (int t = tile; length-- > 0; t = from[t]) {
			steps[length][0] = (byte) (t % columns);
			steps[length][1] = (byte) (t / columns);
		}
		this.pathMarks = steps;
		return steps;
	}

	public void clearPathMarks() {
		this.pathMarks = null;
	}

	public void openPrompt(String text, int id) {
		this.dialogText = text;
		// Type 0 is drawn with selectedName after the text.
		this.dialogType = 0;
	}

	public void showConfirm(String text, byte type) {
		this.dialogText = text;
		this.dialogType = type;
	}

	public void closeDialogs() {
		this.dialogType = -1;
	}

	public void showMessage(String text, boolean important) {
		showTypedMessage(text, important, (byte) 0);
	}

	/** Important messages stay longer; the type picks the colour. */
	public void showTypedMessage(String text, boolean important, byte type) {
		this.message = text;
		this.messageColor = Palette.color(type);
		// At 100 ms per frame, important messages last 5 s and others 2.5 s.
		this.messageFrames = important ? 50 : 25;
	}

	public void onPlayerDied() {
		// An open dialog is not replaced by the revive question.
		if (!isMenuOpen()) {
			showConfirm("你已经死亡,是否复活？", (byte) 1);
		}
	}

	/** One frame of logic. */
	public synchronized void tick() {
		try {
			// Network messages are handled first so the frame works on the latest state. A lost
			// connection drops the map, which stops tick and makes paint show the status.
			net.poll();
		} catch (IOException e) {
			status = "connection lost: " + e.getMessage();
			map = null;
		}
		if ((map == null) || (player.id == 0) || loading) {
			return;
		}
		// A revive question closes by itself once the role is alive again.
		if ((this.dialogType == 1) && !player.isDead()) {
			closeDialogs();
		}
		if (pendingAction != 0) {
			int action = pendingAction;
			// Cleared before it is handled, so each press is acted on once.
			pendingAction = 0;
			player.handleAction(action);
		}
		player.tryAutoMove();
		player.update();
		// A release that came before this tick took its press is applied only now, after the
		// role's step.
		if (this.releasedKey != 0) {
			player.stopSteering(this.releasedKey);
			this.releasedKey = 0;
		}
		if (player.autoPathing && (player.path != null)) {
			walkPath(player.path);
		}
		// Exits are checked after the role has moved this frame or while it follows a route.
		if (player.moved || player.autoPathing) {
			player.moved = false;
			player.checkMapExits();
		}
		player.tickCooldowns();
		this.autoFight.tick();
		if (this.warnCooldown > 0) {
			this.warnCooldown--;
		}
		// The message is cleared on the frame its count reaches 0.
		if (this.messageFrames > 0 && --this.messageFrames == 0) {
			this.message = null;
		}
		for (int i = 0; (Monster.instances != null) && (i < Monster.instances.length); i++) {
			Monster m = Monster.instances[i];
			// Dying (lifeState 1) and dead monsters are not considered. The target kinds passed
			// are 2 for monsters, 1 for players, 4 for portals and 5 for items.
			if ((m != null) && (m.hp > 0) && (m.lifeState != 1)) {
				player.considerTarget((byte) 2, i, m.posX, m.posY);
			}
		}
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			OtherPlayer p = (OtherPlayer) e.nextElement();
			if (p.loaded) {
				player.considerTarget((byte) 1, p.id, p.posX, p.posY);
			}
		}
		for (int i = 0; i < portals.length; i++) {
			player.considerTarget((byte) 4, i, portals[i].posX, portals[i].posY);
		}
		for (int i = 0; i < this.groundItems.size(); i++) {
			GroundItem item = (GroundItem) this.groundItems.elementAt(i);
			player.considerTarget((byte) 5, item.itemId, item.posX, item.posY);
		}
		// Camera clamping runs last so the camera follows the role's final position this frame.
		player.updateTargetPos();
		player.clampCamera();
		frameCount++;
	}

	/** Walks to the centre of the next step not yet zeroed, zeroes it there, and ends the route after the last. */
	private void walkPath(byte[][] steps) {
		int i = 0;
		// Zeroed steps are ones already reached.
		while ((i < steps.length) && (steps[i][0] == 0) && (steps[i][1] == 0)) {
			i++;
		}
		if (i < steps.length) {
			int x = steps[i][0] * MapView.tileSize + MapView.tileSize / 2;
			int y = steps[i][1] * MapView.tileSize + MapView.tileSize / 2;
			// The role walks to the tile's centre; for example, column 3 with 16 px tiles gives x
			// 56.
			if ((player.posX != x) || (player.posY != y)) {
				player.walkToward(x, y, player.speed());
				return;
			}
			// Zeroing marks the step as reached, and MapView stops drawing it.
			steps[i][0] = steps[i][1] = 0;
		}
		// Arrival comes once the last step is reached. For example, with 3 steps it comes after
		// index 2 is zeroed, or when every step was already zeroed.
		if (i >= steps.length - 1) {
			player.onArrive();
		}
	}

	public synchronized void paint(Graphics g) {
		graphics = g;
		// Clipping is turned off first so the waiting screen's black fill covers the status strip
		// too.
		setClipping(false);
		if ((map == null) || (player.id == 0)) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Anchor 17 is HCENTER | TOP.
			drawText(status, screenWidth / 2, screenHeight / 2, 0xFFFFFF, 0, 17, false);
			return;
		}
		// The world is clipped above the 30 px status strip. The drawing order is map, portals,
		// items, monsters, other players, then the role on top.
		setClipping(true);
		MapView.draw(g, map, this.pathMarks);
		for (int i = 0; i < portals.length; i++) {
			// Portals with status 1 are grey.
			g.setColor(portals[i].status == 1 ? 0x808080 : 0xC040FF);
			g.fillArc(portals[i].posX - MapView.cameraX - 12, portals[i].posY - MapView.cameraY - 8, 24, 12, 0, 360);
		}
		for (int i = 0; i < this.groundItems.size(); i++) {
			GroundItem item = (GroundItem) this.groundItems.elementAt(i);
			g.setColor(0xFFD700);
			g.fillRect(item.posX - MapView.cameraX - 4, item.posY - MapView.cameraY - 8, 8, 8);
		}
		for (int i = 0; (Monster.instances != null) && (i < Monster.instances.length); i++) {
			if ((Monster.instances[i] != null) && (!Monster.instances[i].isDead())) {
				Monster.instances[i].render();
			}
		}
		for (Enumeration e = players.elements(); e.hasMoreElements();) {
			((OtherPlayer) e.nextElement()).render();
		}
		player.render();
		// The role's hp bar and effects are always drawn, whether or not render found it on
		// screen.
		player.setActive(true);
		player.drawTarget();
		player.drawCast();
		setClipping(false);
		this.hud.draw(g, player, this.message, this.messageColor);
		if (this.dialogType >= 0) {
			drawDialog(g, this.dialogType == 0 ? this.dialogText + selectedName : this.dialogText);
		}
		// Counted down in paint, so the flash lasts a number of painted frames.
		if (this.flashFrames > 0) {
			this.flashFrames--;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		Transition.draw(g);
	}

	/** A box in the middle with the text wrapped to its width. */
	private void drawDialog(Graphics g, String text) {
		int w = screenWidth - 20;
		Vector lines = new Vector();
		int start = 0;
		for (int end = 1; end <= text.length(); end++) {
			// Greedy wrap: the line is cut before the character that would push it past w - 10.
			// The end == length test short-circuits, so substring never reads past the text's end.
			if ((end == text.length()) || (TextMetrics.width(text.substring(start, end + 1)) > w - 10)) {
				lines.addElement(text.substring(start, end));
				start = end;
			}
		}
		// One extra line for the button row, plus 10 px of padding.
		int h = (lines.size() + 1) * fontHeight + 10;
		int top = (screenHeight - h) / 2;
		g.setColor(0x102040);
		g.fillRect(10, top, w, h);
		g.setColor(0xFFFFFF);
		g.drawRect(10, top, w, h);
		for (int i = 0; i < lines.size(); i++) {
			// Anchor 20 is TOP | LEFT.
			g.drawString((String) lines.elementAt(i), 15, top + 5 + i * fontHeight, 20);
		}
		drawText("确定(OK)   取消(other)", screenWidth / 2, top + 5 + lines.size() * fontHeight, 0xFFFF00, 0, 17, false);
	}

	protected synchronized void keyPressed(int keyCode) {
		// Any key closes a dialog; only FIRE confirms it.
		if (this.dialogType >= 0) {
			byte type = this.dialogType;
			closeDialogs();
			if (actionOf(keyCode) == 131072) {
				answerYes(type);
			}
			return;
		}
		switch (keyCode) {
		case KEY_STAR:
			player.markSkipped();
			pendingAction = 2048;
			return;
		case KEY_NUM1:
		case KEY_NUM3:
		case KEY_NUM7:
		case KEY_NUM9:
			// MIDP's KEY_NUM codes are the digit characters, so KEY_NUM7 gives index 2, the third
			// skill slot.
			int n = "1379".indexOf((char) keyCode);
			if ((player.skills != null) && (n < player.skills.length)) {
				player.castSkill(player.skills[n].id);
			}
			return;
		}
		if (actionOf(keyCode) != 0) {
			pendingAction = actionOf(keyCode);
			// A new press cancels a release still waiting for tick.
			this.releasedKey = 0;
		}
	}

	private int actionOf(int keyCode) {
		// Each direction and FIRE map to their own bit, from 8192 to 131072; other keys give 0.
		switch (getGameAction(keyCode)) {
		case UP:
			return 8192;
		case DOWN:
			return 16384;
		case LEFT:
			return 32768;
		case RIGHT:
			return 65536;
		case FIRE:
			return 131072;
		}
		return 0;
	}

	private void answerYes(byte type) {
		switch (type) {
		case 0:
			// State 2 is an attack on the selected target.
			player.setState((byte) 2);
			break;
		case 1:
			player.resetToSpawn();
			break;
		case 2:
			player.autoPathing = true;
			// Confirms the dangerous exit and rechecks exits with route following on.
			player.checkMapExits();
			break;
		}
	}

	/** A key released before tick took its press stops the role after that tick's step. */
	protected synchronized void keyReleased(int keyCode) {
		int action = actionOf(keyCode);
		// Only the four direction actions count; FIRE lies above this range.
		if ((action >= 8192) && (action <= 65536)) {
			if (action == pendingAction) {
				this.releasedKey = keyCode;
			} else {
				player.stopSteering(keyCode);
			}
		}
	}

	protected synchronized void pointerPressed(int x, int y) {
		// Only recorded here; Hud.pickTile reads the point later.
		touchX = x;
		touchY = y;
	}
}
