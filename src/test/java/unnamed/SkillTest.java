/*
 * Tests skill casting: the wind-up delay before the cast is sent, and the checks for mana,
 * cooldown and unknown skills.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SkillTest extends Play {
	@Test
	public void aCastSendsAfterItsWindUpAndThenPlaysItsEffects() {
		// Skill 102 has 4 cast frames. Opcode 21 for target kind 2, id 0 goes out on frame 5, and
		// the effects start one frame later.
		assertTrue(role.castSkill(102));
		frames(4);
		assertFalse(sent((byte) 21, 102, (byte) 2, 0));
		frames(1);
		assertTrue(sent((byte) 21, 102, (byte) 2, 0));
		assertFalse(role.isPlaying(3102));
		frames(1);
		assertTrue(role.isPlaying(3102));
		assertTrue(Monster.instances[0].isPlaying(3202));
	}

	@Test
	public void aCastIsRefusedWithoutManaWhileCoolingDownAndForAnUnknownSkill() {
		// Refused for an unknown id, and for mana 5 against a cost of 10. After a cast, 10 frames
		// end the casting, but the cooldown still blocks until 35 frames have passed.
		assertFalse(role.castSkill(999));
		role.mana = 5;
		assertFalse(role.castSkill(101));
		role.mana = 100;
		assertTrue(role.castSkill(101));
		frames(10);
		assertFalse(role.isCasting());
		assertFalse(role.castSkill(101));
		frames(25);
		assertTrue(role.castSkill(101));
	}
}
