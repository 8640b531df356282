/*
 * Another player on the map, built once from a PLAYER message and then kept current by SYNC
 * messages. The constructor and sync must read fields in exactly the order the sender wrote them.
 * Dead players are drawn as a fixed animation; living ones are drawn as the Actor body with their
 * name above.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class OtherPlayer extends Actor implements Syncable {
	public boolean loaded;
	public String title = "";

	/** Reads a PLAYER message after its opcode. */
	public OtherPlayer(DataInputStream is) throws IOException {
		super((byte) 1);
		this.id = is.readInt();
		this.name = is.readUTF();
		this.title = is.readUTF();
		this.level = is.readShort();
		this.posX = is.readShort();
		this.posY = is.readShort();
		// The message carries one hp value, so a newly seen player starts at full health.
		this.hp = this.maxHp = is.readInt();
		this.stateFlags = is.readLong();
		// The body color comes from the id modulo 3; for example, id 202 gives looks[0] = 1.
		this.looks[0] = (byte) (this.id % 3);
		this.loaded = true;
	}

	/**
	 * Reads hp and then the flags. A stream error is only printed, so hp may already be updated
	 * while the flags keep their old value.
	 */
	public void sync(DataInputStream is) {
		try {
			this.hp = is.readInt();
			this.stateFlags = is.readLong();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void render() {
		if (isDead()) {
			SpriteRenderer.draw(GameCanvas.getAnimation(3504), this.posX - MapView.cameraX, this.posY - MapView.cameraY);
			return;
		}
		super.render();
		// The name sits height + 10 pixels above the feet, and its color comes from the local
		// player's rules.
		GameCanvas.drawText(this.name, this.posX - MapView.cameraX, this.posY - MapView.cameraY - this.height - 10,
				GameCanvas.player.getNameColor(this), 0xFFFFFF, 33, true);
	}
}
