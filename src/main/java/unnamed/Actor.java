/*
 * Gives every actor on the map its shared behaviour: a pixel position, state flag bits,
 * tile-checked stepping and facing, an action/frame animation triple and a list of self effects.
 * GameCanvas.tick moves actors through walkToward and step, which test GameCanvas.canReach against
 * the current map. GameCanvas.paint calls render, which draws the body and then, only while the
 * actor is on screen, its hp bar and effects. Effects advance one frame per draw and are dropped
 * when the actor leaves the screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * What the role, other players and monsters share: position, flags, movement, animation and
 * effects.
 */
public class Actor {
	/** Steps by direction: 0 up, 1 right, 2 down, 3 left. */
	public static final int[] dirX = { 0, 1, 0, -1 };
	public static final int[] dirY = { -1, 0, 1, 0 };

	public GameCanvas world;
	public byte kind;
	public int id;
	public String name = "";
	public short posX;
	public short posY;
	public int width = 20;
	public int height = 36;
	public int hp;
	public int maxHp;
	public int level;
	public byte stars;
	/** 0 idle, 1 move, 2 attack, 3 cast, 5 dead, 6 interact. */
	public byte state;
	/**
	 * Bits 0 to 31 are flags read by hasFlag; statuses start at bit 32, so hasStatus(n) reads bit
	 * 32 + n.
	 */
	public long stateFlags;
	/** 0 job, 1 sex, 2 weapon, 3 offhand, 4 body. */
	public byte[] looks = new byte[5];
	public byte country;
	public byte mount;
	public byte mountSkin;
	public byte badge;
	public byte facing;
	public byte flip;
	/** Action, frame, frame tick. */
	public int[] anim = new int[3];
	public Vector queue = new Vector();
	public byte[][] path;
	public boolean autoPathing;
	public boolean steering;
	public int reach = 20;
	/** By job. */
	public int[] attackRanges = { 30, 60, 90 };
	public int[] attackDelays = { 800 };
	/** Self effects that shake the screen. */
	public int[] shakeEffects = { 3101 };
	/** Effects playing: id, level, frame. */
	public Vector effects = new Vector();
	private boolean hitShown;

	public Actor(byte kind) {
		this.kind = kind;
		// Taken from the canvas singleton, so actors must be built after GameCanvas has set
		// instance.
		this.world = GameCanvas.instance;
	}

	public boolean hasFlag(int n) {
		return (this.stateFlags >> n & 1) != 0;
	}

	public boolean hasStatus(int n) {
		return hasFlag(32 + n);
	}

	public boolean isPkMode() {
		return hasFlag(3);
	}

	public boolean isEvil() {
		return hasFlag(4);
	}

	public boolean isProtected() {
		return hasFlag(5);
	}

	public boolean isDead() {
		return this.hp <= 0;
	}

	public int speed() {
		return 4;
	}

	public boolean canMove(int dir, int speed, boolean passAll) {
		return GameCanvas.canReach(this.posX + dirX[dir] * speed, this.posY + dirY[dir] * speed, passAll);
	}

	/** One step toward the point; when that axis is blocked, along the other one. */
	public void walkToward(int x, int y, int speed) {
		// Each axis of the offset is clamped to plus or minus speed. For example, at (100,100)
		// heading to (130,105) at speed 4 gives dx 4 and dy 4; since 30 ≥ 5 the actor first tries
		// 4 px right, then 4 px down if that is blocked.
		int dx = Math.max(-speed, Math.min(speed, x - this.posX));
		int dy = Math.max(-speed, Math.min(speed, y - this.posY));
		faceTo(x, y);
		// Action 0 when mounted, 3 on foot; setAction keeps the running frames if the actor is
		// already in that action.
		setAction(this.mount > 0 ? 0 : 3);
		// Bit 10 lets the actor walk over blocked tiles inside the map.
		boolean passAll = hasFlag(10);
		if (Math.abs(x - this.posX) >= Math.abs(y - this.posY)) {
			if (!step(dx, 0, passAll)) {
				// When already level on that axis, dy is 0 and the sideways try goes +speed, that
				// is down.
				step(0, dy != 0 ? dy : speed, passAll);
			}
		} else if (!step(0, dy, passAll)) {
			step(dx != 0 ? dx : speed, 0, passAll);
		}
	}

	protected boolean step(int dx, int dy, boolean passAll) {
		// Only the destination point is tested, and the position is left unchanged on failure so
		// callers can try the other axis.
		if (!GameCanvas.canReach(this.posX + dx, this.posY + dy, passAll)) {
			return false;
		}
		this.posX = (short) (this.posX + dx);
		this.posY = (short) (this.posY + dy);
		return true;
	}

	public void moveTo(short x, short y) {
		this.posX = x;
		this.posY = y;
	}

	public void faceTo(int x, int y) {
		int dx = x - this.posX;
		int dy = y - this.posY;
		if ((dx != 0) || (dy != 0)) {
			// Ties go to the horizontal facing; a zero offset leaves facing unchanged.
			this.facing = (byte) (Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? 1 : 3) : (dy > 0 ? 2 : 0));
		}
	}

	public void stop() {
		this.state = 0;
		this.steering = false;
	}

	/** Frames restart only when the action changes. */
	public void setAction(int action) {
		if (this.anim[0] != action) {
			this.anim[0] = action;
			this.anim[1] = 0;
			this.anim[2] = 0;
			// Re-arms isHitFrame for the new action.
			this.hitShown = false;
		}
	}

	public Animation getSprite() {
		return GameCanvas.getAnimation(10000 + this.kind);
	}

	/** An attack action on its middle frame, once per action. */
	public boolean isHitFrame() {
		// Actor sprites have 6 frames, so the hit lands on frame 3; hitShown keeps it to one
		// report while the frame stays there.
		if ((this.anim[0] >= 6) && (this.anim[1] == getSprite().frames / 2) && (!this.hitShown)) {
			this.hitShown = true;
			return true;
		}
		return false;
	}

	public int comboSkill(int step) {
		// Job times 1000 plus the combo step; for example, job 2 at step 1 gives skill 2001.
		return this.looks[0] * 1000 + step;
	}

	public void playEffect(int id, int level) {
		this.effects.addElement(new int[] { id, level, 0 });
	}

	public boolean isPlaying(int id) {
		for (int i = 0; i < this.effects.size(); i++) {
			if (((int[]) this.effects.elementAt(i))[0] == id) {
				return true;
			}
		}
		return false;
	}

	/** Adds the effect unless it is already playing. */
	public void showEffect(int id) {
		if (!isPlaying(id)) {
			playEffect(id, 0);
		}
	}

	public void drawEffects() {
		// Walks backwards so that removing an ended effect does not skip the next one.
		for (int i = this.effects.size() - 1; i >= 0; i--) {
			int[] e = (int[]) this.effects.elementAt(i);
			Animation a = GameCanvas.getAnimation(e[0]);
			// Drawn at half the actor's height, rising 2 px for each frame it has shown.
			SpriteRenderer.draw(a, this.posX - MapView.cameraX, this.posY - MapView.cameraY - this.height / 2 - e[2] * 2);
			// The frame advances only when drawn, and an effect lasts its animation's frames plus
			// its level. For example, a 5-frame effect at level 0 is removed on its fifth draw.
			if (++e[2] >= a.frames + e[1]) {
				this.effects.removeElementAt(i);
			}
		}
	}

	public void render() {
		int x = this.posX - MapView.cameraX;
		int y = this.posY - MapView.cameraY;
		drawShadow(x, y);
		// flip 2 draws the sprite mirrored.
		SpriteRenderer.drawRole(getSprite(), x, y, this.anim, this.flip == 2, this.looks);
		// The on-screen test comes after the body is drawn. It decides whether the hp bar and
		// effects are drawn or the effects are cleared.
		setActive(GameCanvas.isOnScreen(this.posX, this.posY, this.width, this.height));
	}

	public void setActive(boolean active) {
		if (active) {
			drawStatus();
			drawEffects();
		}
		activate(active);
	}

	/** An actor off screen drops its effects. */
	public void activate(boolean active) {
		if (!active) {
			this.effects.removeAllElements();
		}
	}

	/** The hp bar over the head. */
	public void drawStatus() {
		if (this.maxHp > 0) {
			Graphics g = GameCanvas.graphics;
			int x = this.posX - MapView.cameraX - 12;
			int y = this.posY - MapView.cameraY - this.height - 8;
			g.setColor(0);
			g.fillRect(x, y, 24, 3);
			g.setColor(0xFF0000);
			// Multiplying before dividing keeps precision: hp 50 of 200 fills 6 of 24 px. A
			// negative hp draws an empty bar, and the maxHp guard avoids dividing by zero.
			g.fillRect(x, y, 24 * Math.max(0, this.hp) / this.maxHp, 3);
		}
	}

	public void drawShadow(int x, int y) {
		GameCanvas.graphics.setColor(0x303030);
		GameCanvas.graphics.fillArc(x - 10, y - 3, 20, 6, 0, 360);
	}

	/** The back of the mount, or its front when front is set. */
	public void drawMount(int x, int y, boolean front) {
		if (this.mount > 0) {
			GameCanvas.graphics.setColor(Palette.color(this.mountSkin + 7));
			if (front) {
				GameCanvas.graphics.fillRect(x - 14, y - 12, 6, 10);
			} else {
				GameCanvas.graphics.fillRect(x - 14, y - 8, 28, 10);
			}
		}
	}

	/** A screen point on a raised tile. */
	public boolean isElevated(int x, int y) {
		// The point is in screen coordinates; tileAt adds the camera to find the tile and gives -1
		// outside the map.
		int tile = MapView.tileAt(x, y);
		return (tile >= 0) && (GameCanvas.map.tiles[tile] == 2);
	}

	/** The body is drawn again from its first frame with the new weapon. */
	public void setWeapon(byte weapon) {
		this.looks[2] = weapon;
		// Only the frame is reset; the action and its tick stay.
		this.anim[1] = 0;
	}

	public void setOffhand(byte offhand) {
		this.looks[3] = offhand;
	}
}
