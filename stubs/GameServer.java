/*
 * Stand-in for the game's server, not the real one: a small server for one client at a time that
 * makes two maps in code and speaks the protocol of the client's Net class. Run it with
 * `java stubs/GameServer.java [port]` (7000). Lines typed on its console change the role and reach
 * the client: flags N, hp N, level N, path MAP TILE [MAP TILE ...], title TEXT BAR, team NAME ...
 */
import java.io.*;
import java.net.*;
import java.util.*;

public class GameServer {
	static final int SIZE = 30, TILE = 16;
	/** id, kind, range, self effect and level, target effect and level, cooldown, mana, weapon, cast frames */
	static final int[][] SKILLS = { { 101, 0, 0, 3101, 2, 0, 0, 3000, 10, 1, 3 }, { 102, 1, 60, 3102, 0, 3202, 1, 2000, 15, 1, 4 },
			{ 103, 2, 100, 0, 0, 3203, 2, 5000, 30, 2, 8 } };
	/** The bytes each SKILLS column takes in the message. */
	static final int[] SKILL_SIZES = { 4, 1, 2, 2, 1, 2, 1, 4, 4, 1, 1 };

	record Exit(int tile, int level, int lock, int toMap) {}
	record Other(int id, String name, String title, int level, int x, int y, long flags, int[] hp) {}
	record Item(int id, int x, int y) {}

	static class Area {
		final int id, spawn;
		final byte[] tiles = new byte[SIZE * SIZE];
		final boolean noPk;
		final List<Exit> exits = new ArrayList<>();
		final List<int[]> portals = new ArrayList<>(); // x, y, status, to map
		final List<int[]> monsters = new ArrayList<>(); // x, y, hp
		final List<Other> players = new ArrayList<>();
		final List<Item> items = new ArrayList<>();

		Area(int id, int spawn, boolean noPk) {
			this.id = id;
			this.spawn = spawn;
			this.noPk = noPk;
			for (int i = 0; i < SIZE; i++) {
				tiles[i] = tiles[(SIZE - 1) * SIZE + i] = tiles[i * SIZE] = tiles[i * SIZE + SIZE - 1] = 1;
			}
			for (int c = 8; c <= 20; c++) {
				tiles[10 * SIZE + c] = 1; // a wall inside to walk round
			}
			for (int r = 20; r <= 22; r++) {
				for (int c = 20; c <= 24; c++) {
					tiles[r * SIZE + c] = 2; // a raised patch
				}
			}
		}
	}

	final Map<Integer, Area> areas = new HashMap<>();
	Area area;
	int level = 25, hp = 200, maxHp = 200, mana = 100, magic = 100, attack = 15, defense = 8;
	long flags;
	String title = "新手村勇士";
	int hitBar = 20;
	String[] team = { "Guard" };
	DataOutputStream out;

	GameServer() {
		Area one = new Area(1, 15 * SIZE + 14, false);
		one.exits.add(new Exit(1 * SIZE + 4, 0, 0, 2));
		one.exits.add(new Exit(1 * SIZE + 14, 30, 0, 2));
		one.exits.add(new Exit(1 * SIZE + 25, 50, 1, 2));
		one.portals.add(new int[] { 22 * TILE + 8, 15 * TILE + 8, 0, 2 });
		one.monsters.add(new int[] { 200, 300, 60 });
		one.monsters.add(new int[] { 290, 320, 80 });
		one.monsters.add(new int[] { 150, 380, 100 });
		one.players.add(new Other(101, "Bandit", "山贼", 30, 300, 200, 8 | 16, new int[] { 150 }));
		one.players.add(new Other(102, "Guard", "守卫", 25, 170, 220, 32, new int[] { 150 }));
		one.items.add(new Item(501, 260, 290));
		one.items.add(new Item(502, 180, 150));
		Area two = new Area(2, 15 * SIZE + 14, true);
		two.exits.add(new Exit(28 * SIZE + 14, 0, 0, 1));
		areas.put(1, one);
		areas.put(2, two);
		area = one;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer();
		ServerSocket socket = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 7000);
		System.out.println("stand-in game server on port " + socket.getLocalPort());
		Thread console = new Thread(() -> {
			BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line; (line = lines.readLine()) != null;) {
					synchronized (server) {
						if (server.out != null) {
							server.command(line.trim().split("\\s+"));
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				System.out.println("console: " + e);
			}
		});
		console.setDaemon(true);
		console.start();
		while (true) {
			try (Socket client = socket.accept()) {
				System.out.println("client connected");
				server.out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
				server.enter(server.area);
				server.serve(new DataInputStream(new BufferedInputStream(client.getInputStream())));
			} catch (IOException e) {
				System.out.println("client gone: " + e);
			}
		}
	}

	void serve(DataInputStream in) throws IOException {
		while (true) {
			int op = in.readByte();
			synchronized (this) {
				System.out.println("message " + op);
				switch (op) {
				case 20 -> attack(in.readByte(), in.readInt(), in.readInt());
				case 21 -> skill(in.readInt(), in.readByte(), in.readInt());
				case 22 -> portal(in.readByte());
				case 23 -> {
					Exit e = area.exits.get(in.readByte());
					in.readByte();
					if (e.lock() == 0) {
						enter(areas.get(e.toMap()));
					}
				}
				case 24 -> respawn();
				case 25 -> pickUp(in.readInt());
				default -> throw new IOException("unknown message " + op);
				}
			}
		}
	}

	/** Sends the whole map and the role standing at its spawn. */
	synchronized void enter(Area a) throws IOException {
		area = a;
		out.writeByte(1);
		out.writeShort(SIZE);
		out.writeShort(SIZE);
		out.write(a.tiles);
		out.writeShort(a.spawn);
		out.writeBoolean(a.noPk);
		out.writeByte(a.exits.size());
		for (Exit e : a.exits) {
			out.writeShort(e.tile());
			out.writeShort(e.level());
			out.writeByte(e.lock());
		}
		out.writeByte(a.portals.size());
		for (int[] p : a.portals) {
			out.writeShort(p[0]);
			out.writeShort(p[1]);
			out.writeByte(p[2]);
		}
		out.writeByte(2); // INIT
		out.writeInt(7);
		out.writeUTF("Hero");
		out.write(new byte[] { 1, 0, 1 }); // sex, job, country
		out.writeInt(a.id);
		out.writeShort(a.spawn % SIZE * TILE + TILE / 2);
		out.writeShort(a.spawn / SIZE * TILE + TILE);
		out.write(new byte[] { 1, 2, 0, 0, 2 }); // weapon, offhand, mount, mount skin, body
		out.writeUTF("#05大家好,我是新来的#05");
		stats();
		out.writeByte(4); // SKILLS
		out.writeByte(SKILLS.length);
		for (int[] s : SKILLS) {
			for (int i = 0; i < s.length; i++) {
				switch (SKILL_SIZES[i]) {
				case 1 -> out.writeByte(s[i]);
				case 2 -> out.writeShort(s[i]);
				default -> out.writeInt(s[i]);
				}
			}
		}
		titleAndTeam();
		for (Other p : a.players) {
			out.writeByte(7);
			out.writeInt(p.id());
			out.writeUTF(p.name());
			out.writeUTF(p.title());
			out.writeShort(p.level());
			out.writeShort(p.x());
			out.writeShort(p.y());
			out.writeInt(p.hp()[0]);
			out.writeLong(p.flags());
		}
		out.writeByte(8);
		out.writeByte(a.monsters.size());
		for (int[] m : a.monsters) {
			out.writeShort(m[0]);
			out.writeShort(m[1]);
			out.writeInt(m[2]);
		}
		items();
	}

	/** A line typed on the console. */
	void command(String[] words) throws IOException {
		switch (words[0]) {
		case "flags" -> {
			flags = Long.parseLong(words[1]);
			syncRole();
		}
		case "hp" -> {
			hp = Integer.parseInt(words[1]);
			syncRole();
		}
		case "level" -> {
			level = Integer.parseInt(words[1]);
			stats();
		}
		case "title" -> {
			title = words[1];
			hitBar = Integer.parseInt(words[2]);
			titleAndTeam();
		}
		case "team" -> {
			team = Arrays.copyOfRange(words, 1, words.length);
			titleAndTeam();
		}
		case "path" -> { // map and tile pairs
			out.writeByte(5);
			out.writeByte(words.length / 2);
			for (int i = 1; i + 1 < words.length; i += 2) {
				out.writeInt(Integer.parseInt(words[i]));
				out.writeInt(Integer.parseInt(words[i + 1]));
			}
			out.flush();
		}
		default -> System.out.println("unknown command " + words[0]);
		}
	}

	void syncRole() throws IOException {
		out.writeByte(6);
		out.writeByte(0);
		out.writeInt(7);
		out.writeInt(hp);
		out.writeInt(mana);
		out.writeLong(flags);
		out.flush();
	}

	/** Damage from the role's attack power, then the target's SYNC. */
	void attack(int type, int id, int skill) throws IOException {
		if (type == 2 && id < area.monsters.size()) {
			int[] m = area.monsters.get(id);
			m[2] = Math.max(0, m[2] - attack);
			out.writeByte(6);
			out.writeByte(2);
			out.writeInt(id);
			out.writeInt(m[2]);
			out.writeByte(m[2] == 0 ? 1 : 0); // dying
		} else if (type == 1) {
			for (Other p : area.players) {
				if (p.id() == id) {
					p.hp()[0] = Math.max(0, p.hp()[0] - attack);
					out.writeByte(6);
					out.writeByte(1);
					out.writeInt(id);
					out.writeInt(p.hp()[0]);
					out.writeLong(p.flags());
				}
			}
		}
		out.flush();
	}

	/** Spends the skill's mana and damages a monster target with twice the attack power. */
	void skill(int id, int type, int target) throws IOException {
		int cost = 30;
		for (int[] s : SKILLS) {
			cost = s[0] == id ? s[8] : cost;
		}
		if (cost <= mana) {
			mana -= cost;
			syncRole();
			if (type == 2) {
				attack(type, target, id);
				attack(type, target, id);
			}
		}
	}

	void portal(int index) throws IOException {
		enter(areas.get(area.portals.get(index)[3]));
	}

	void respawn() throws IOException {
		hp = maxHp;
		mana = magic;
		syncRole();
	}

	void pickUp(int id) throws IOException {
		area.items.removeIf(i -> i.id() == id);
		items();
	}

	void stats() throws IOException {
		out.writeByte(3);
		out.writeShort(level);
		for (int v : new int[] { hp, maxHp, mana, magic, attack, defense }) {
			out.writeInt(v);
		}
		out.writeByte(7); // stars
		out.flush();
	}

	void titleAndTeam() throws IOException {
		out.writeByte(10);
		out.writeUTF(title);
		out.writeByte(hitBar);
		out.writeByte(1); // badge
		out.writeByte(11);
		out.writeByte(team.length);
		for (String name : team) {
			out.writeUTF(name);
		}
		out.flush();
	}

	void items() throws IOException {
		out.writeByte(9);
		out.writeByte(area.items.size());
		for (Item i : area.items) {
			out.writeInt(i.id());
			out.writeShort(i.x());
			out.writeShort(i.y());
		}
		out.flush();
	}
}
