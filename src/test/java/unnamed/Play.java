/*
 * Base for the game tests. Before each test it builds a fresh GameCanvas and feeds it the login
 * messages. The test writes server bytes with send, runs frames to deliver them, and inspects what
 * the client wrote with sent. Statics carry the world between helpers and are reset in login.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Runs the game on a headless device: the test plays the server, writing its messages, and each
 * frame is a tick and a paint as on the phone.
 */
public abstract class Play {
	static Image screen;
	static GameCanvas world;
	static GameRole role;
	/**
	 * Everything the client writes, across frames, until a test resets it; server holds what the
	 * next frame will deliver.
	 */
	static ByteArrayOutputStream sent = new ByteArrayOutputStream();
	static ByteArrayOutputStream server = new ByteArrayOutputStream();

	/** Encodes the fields as DataOutput does: Integer, Short, Byte, Long, Boolean, String, byte[]. */
	static byte[] message(Object... fields) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (Object f : fields) {
				if (f instanceof Integer) {
					out.writeInt((Integer) f);
				} else if (f instanceof Short) {
					out.writeShort((Short) f);
				} else if (f instanceof Byte) {
					out.writeByte((Byte) f);
				} else if (f instanceof Long) {
					out.writeLong((Long) f);
				} else if (f instanceof Boolean) {
					out.writeBoolean((Boolean) f);
				} else if (f instanceof String) {
					out.writeUTF((String) f);
				} else {
					out.write((byte[]) f);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	static void send(Object... fields) {
		byte[] m = message(fields);
		server.write(m, 0, m.length);
	}

	/** Whether the client sent this message. */
	static boolean sent(Object... fields) {
		// ISO-8859-1 maps each byte to one char, so the substring test is a byte-sequence match
		// anywhere in the log, even across two messages.
		return new String(sent.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1)
				.contains(new String(message(fields), java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each frame gets a new Net over the bytes queued so far, and the queue is then
			// cleared, so each message is read in exactly one frame.
			GameCanvas.net = new Net(new DataInputStream(new ByteArrayInputStream(server.toByteArray())), new DataOutputStream(sent));
			server.reset();
			world.tick();
			world.paint(screen.getGraphics());
		}
	}

	/**
	 * A 20 by 20 map walled round, with a wall on row 5 from column 3 to 12, exits on row 1 (open,
	 * level 30, locked), the role at column 8 row 10, a monster below it and an item to its left.
	 */
	@Before
	public void login() {
		// The headless device and the screen are made once per JVM; the world is rebuilt for each
		// test.
		if (screen == null) {
			Headless.main(new String[0]);
			screen = Image.createImage(240, 320);
		}
		world = new GameCanvas();
		role = GameCanvas.player;
		Settings.values = new int[21];
		GameRole.attackWindow = 0;
		sent.reset();
		byte[] tiles = new byte[400];
		for (int i = 0; i < 20; i++) {
			// Indexes i, 380 + i, i * 20 and i * 20 + 19 are the top row, bottom row, left column
			// and right column.
			tiles[i] = tiles[380 + i] = tiles[i * 20] = tiles[i * 20 + 19] = 1;
		}
		for (int c = 3; c <= 12; c++) {
			// Row 5 starts at index 100.
			tiles[100 + c] = 1;
		}
		// A 20 by 20 map with spawn tile 208 (row 10, column 8) and noPk false. Three exits at
		// tiles 22, 30 and 36 of row 1, with levels 0, 30 and 50 and locks 0, 0 and 1. One portal
		// at 264, 120 with status 0.
		send((byte) 1, (short) 20, (short) 20, tiles, (short) 208, false, (byte) 3, (short) 22, (short) 0, (byte) 0, (short) 30,
				(short) 30, (byte) 0, (short) 36, (short) 50, (byte) 1, (byte) 1, (short) 264, (short) 120, (byte) 0);
		// Role id 7 on map 1 at 136, 176, which is column 8 at 16 pixels per tile plus 8.
		send((byte) 2, 7, "Hero", (byte) 1, (byte) 0, (byte) 1, 1, (short) 136, (short) 176, (byte) 1, (byte) 2, (byte) 0,
				(byte) 0, (byte) 2, "#05hello#05");
		// Level 25, then six ints, then the 7 that LoginTest reads as stars.
		send((byte) 3, (short) 25, 200, 200, 100, 100, 15, 8, (byte) 7);
		// Two skills in Skill's field order: 101 (kind 0, cooldown 3000, mana 10, cast frames 3)
		// and 102 (kind 1, range 60, effects 3102 and 3202, mana 15, cast frames 4).
		send((byte) 4, (byte) 2, 101, (byte) 0, (short) 0, (short) 3101, (byte) 2, (short) 0, (byte) 0, 3000, 10, (byte) 1,
				(byte) 3, 102, (byte) 1, (short) 60, (short) 3102, (byte) 0, (short) 3202, (byte) 1, 2000, 15, (byte) 1, (byte) 4);
		// One monster with 30 hp at 136, 216, 40 pixels below the role.
		send((byte) 8, (byte) 1, (short) 136, (short) 216, 30);
		// Item 501 at 104, 176, 32 pixels to the role's left.
		send((byte) 9, (byte) 1, 501, (short) 104, (short) 176);
		frames(1);
	}
}
