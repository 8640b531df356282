/*
 * A monster the server placed: its index in instances is its id, and message 6 updates its hp and
 * life state through sync. setAttacker turns it toward the hitter so knockBack can push it away.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Monster extends Actor implements Syncable {
	/** The monsters of the map; the index is the id. */
	public static Monster[] instances;
	/** 1 is dying. */
	public byte lifeState;
	private Actor attacker;

	public Monster(int index, short x, short y, int hp) {
		super((byte) 2);
		this.id = index;
		this.posX = x;
		this.posY = y;
		this.hp = this.maxHp = hp;
		// Job 4 in looks.
		this.looks[0] = 4;
	}

	public void setAttacker(Actor actor) {
		this.attacker = actor;
		faceTo(actor.posX, actor.posY);
	}

	/** A step away from the attacker. */
	public void knockBack() {
		if (this.attacker != null) {
			// Opposite of facing, which after setAttacker is directly away from the attacker. It
			// moves 8 px, and only onto a walkable point.
			int dir = (this.facing + 2) % 4;
			step(dirX[dir] * 8, dirY[dir] * 8, false);
		}
	}

	public void sync(DataInputStream is) {
		try {
			// The read order must match the server's sync message: int hp, then byte lifeState.
			this.hp = is.readInt();
			this.lifeState = is.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
