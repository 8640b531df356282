/*
 * Exchanges a binary protocol of one opcode byte followed by fixed fields. poll, called at the
 * start of each tick, dispatches every message whose first byte has arrived and updates the role,
 * map, players, monsters, items and team directly. Each send method writes one message and
 * flushes. Any read failure or unknown opcode reaches GameCanvas.tick as an IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The connection to the game's server: reads its messages and sends the role's.
 */
public class Net {
	private DataInputStream in;
	private DataOutputStream out;

	public Net(DataInputStream in, DataOutputStream out) {
		this.in = in;
		this.out = out;
	}

	/** Handles every message already available. */
	public void poll() throws IOException {
		// available counts bytes already buffered; the reads that follow block until the rest of
		// the message arrives.
		while (this.in.available() > 0) {
			dispatch(this.in.readByte());
		}
	}

	private void dispatch(byte op) throws IOException {
		GameCanvas world = GameCanvas.instance;
		GameRole player = GameCanvas.player;
		switch (op) {
		case 1:
			readMap(world);
			break;
		case 2:
			player.readInitData(this.in);
			// A route already being followed is picked up again with the new data.
			if (player.autoPathing) {
				player.followPath(false);
			}
			break;
		case 3:
			player.readStats(this.in);
			break;
		case 4:
			player.readSkills(this.in);
			break;
		case 5:
			player.readPath(this.in);
			break;
		case 6:
			byte type = this.in.readByte();
			int id = this.in.readInt();
			// Type 1 is another player by id, 2 a monster by index, and anything else the role
			// itself.
			Syncable target = player;
			if (type == 1) {
				target = (Syncable) GameCanvas.players.get(id + "");
			} else if (type == 2) {
				target = Monster.instances[id];
			}
			target.sync(this.in);
			break;
		case 7:
			OtherPlayer other = new OtherPlayer(this.in);
			GameCanvas.players.put(other.id + "", other);
			break;
		case 8:
			// A count byte, then for each monster a short x, short y and int hp, in that order.
			Monster.instances = new Monster[this.in.readByte()];
			for (int i = 0; i < Monster.instances.length; i++) {
				Monster.instances[i] = new Monster(i, this.in.readShort(), this.in.readShort(), this.in.readInt());
			}
			break;
		case 9:
			world.groundItems.removeAllElements();
			// The list is replaced, not merged.
			for (int i = this.in.readByte(); i > 0; i--) {
				GroundItem item = new GroundItem();
				item.itemId = this.in.readInt();
				item.posX = this.in.readShort();
				item.posY = this.in.readShort();
				world.groundItems.addElement(item);
			}
			break;
		case 10:
			player.setTitle(this.in.readUTF());
			player.hitBar = this.in.readByte();
			player.badge = this.in.readByte();
			break;
		case 11:
			// A count byte, then that many names.
			world.teamSize = this.in.readByte();
			world.teamNames = new String[world.teamSize];
			for (int i = 0; i < world.teamSize; i++) {
				world.teamNames[i] = this.in.readUTF();
			}
			break;
		default:
			// Ends polling; tick treats it as a lost connection.
			throw new IOException("unknown message " + op);
		}
	}

	/** A new map clears players, monsters and items and ends the transition. */
	private void readMap(GameCanvas world) throws IOException {
		GameMap map = new GameMap();
		map.columns = this.in.readShort();
		map.rows = this.in.readShort();
		// Tiles come row by row, one byte each, columns × rows in all.
		map.tiles = new byte[map.columns * map.rows];
		this.in.readFully(map.tiles);
		map.spawnTile = this.in.readShort();
		map.noPk = this.in.readBoolean();
		map.exitCount = this.in.readByte();
		// Exit tile, level and lock share one index across the three arrays.
		map.exitTiles = new int[map.exitCount];
		world.exitLevels = new int[map.exitCount];
		world.exitLocks = new byte[map.exitCount];
		for (int i = 0; i < map.exitCount; i++) {
			map.exitTiles[i] = this.in.readShort();
			world.exitLevels[i] = this.in.readShort();
			world.exitLocks[i] = this.in.readByte();
		}
		map.pixelWidth = map.columns * MapView.tileSize;
		map.pixelHeight = map.rows * MapView.tileSize;
		GameCanvas.portals = new Portal[this.in.readByte()];
		for (int i = 0; i < GameCanvas.portals.length; i++) {
			Portal portal = new Portal();
			portal.index = i;
			portal.posX = this.in.readShort();
			portal.posY = this.in.readShort();
			portal.status = this.in.readByte();
			GameCanvas.portals[i] = portal;
		}
		// Published only after it is fully read; then the old map's players, monsters, items,
		// marks and target are cleared.
		GameCanvas.map = map;
		GameCanvas.players.clear();
		Monster.instances = new Monster[0];
		world.groundItems.removeAllElements();
		world.clearPathMarks();
		GameCanvas.player.clearTarget();
		Transition.end();
	}

	public void sendAttack(int type, int id, int skill) {
		// For example, sendAttack(1, 42, 2001) writes byte 20, byte 1, int 42 and int 2001: 10
		// bytes in all.
		send(20, "bii", type, id, skill);
	}

	public void sendSkill(int skill, byte type, int id) {
		send(21, "ibi", skill, type, id);
	}

	public void sendPortal(Portal portal) {
		send(22, "b", portal.index, 0, 0);
	}

	public void sendExit(byte index, byte how) {
		send(23, "bb", index, how, 0);
	}

	public void sendRespawn() {
		send(24, "", 0, 0, 0);
	}

	public void sendPickUp(int itemId) {
		send(25, "i", itemId, 0, 0);
	}

	/** An opcode and the values that the layout names: b a byte, i an int. */
	private void send(int op, String layout, int first, int second, int third) {
		// Values are taken by position; an empty layout writes only the opcode, and values beyond
		// the layout are never written.
		int[] values = { first, second, third };
		try {
			this.out.writeByte(op);
			for (int i = 0; i < layout.length(); i++) {
				if (layout.charAt(i) == 'b') {
					this.out.writeByte(values[i]);
				} else {
					this.out.writeInt(values[i]);
				}
			}
			this.out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
