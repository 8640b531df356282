/*
 * One skill read from a SKILLS message. The constructor takes 23 bytes in fixed widths, so the
 * reader and the sender must match field for field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Skill {
	public int id;
	/** Kinds 0, 3, 4 and 5 need no target. */
	public byte kind;
	public int range;
	public int selfEffect;
	public byte selfEffectLevel;
	public int targetEffect;
	public byte targetEffectLevel;
	/** In milliseconds. */
	public int cooldown;
	/** In frames. */
	public int cooldownLeft;
	public int manaCost;
	public byte weapon;
	public byte castFrames;

	/**
	 * The widths are int, byte, short, short, byte, short, byte, int, int, byte, byte. For
	 * example, skill 102 in Play reads range 60 and castFrames 4.
	 */
	public Skill(DataInputStream is) throws IOException {
		this.id = is.readInt();
		this.kind = is.readByte();
		this.range = is.readShort();
		this.selfEffect = is.readShort();
		this.selfEffectLevel = is.readByte();
		this.targetEffect = is.readShort();
		this.targetEffectLevel = is.readByte();
		this.cooldown = is.readInt();
		this.manaCost = is.readInt();
		this.weapon = is.readByte();
		this.castFrames = is.readByte();
	}
}
