/*
 * Combat tests that drive the client from Play's fake server. Each test queues messages with send,
 * advances frames, and checks either the client's outgoing bytes or the role's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest extends Play {
	@Test
	public void meleeHitsTheMonsterUntilItsHpIsGone() {
		// After 40 frames, the client must have written opcode 20 followed by 2, 0 and 1.
		GameCanvas.pendingAction = 131072;
		frames(40);
		assertTrue(sent((byte) 20, (byte) 2, 0, 1));
		// The reply is opcode 6 for kind 2, target 0, with 0 hp and a 1 byte. After the log is
		// cleared, 20 more frames must send no attack and leave the role in state 0.
		send((byte) 6, (byte) 2, 0, 0, (byte) 1);
		frames(3);
		sent.reset();
		frames(20);
		assertEquals(0, role.state);
		assertFalse(sent((byte) 20, (byte) 2, 0, 1));
	}

	/**
	 * Sends opcode 7 with fields in the order OtherPlayer's constructor reads them. One frame
	 * applies it, and the player is then looked up by its id as a string.
	 */
	static OtherPlayer player(int id, String name, String title, long flags) {
		send((byte) 7, id, name, title, (short) 30, (short) 136, (short) 110, 100, flags);
		frames(1);
		return (OtherPlayer) GameCanvas.players.get(id + "");
	}

	@Test
	public void canAttackFollowsProtectionPkTitlesAndTeams() {
		OtherPlayer plain = player(201, "Plain", "勇士", 0);
		OtherPlayer guard = player(202, "Guard", "", 32);
		OtherPlayer bandit = player(203, "Bandit", "", 8 | 16);
		assertTrue(role.canAttack(plain, false));
		// With role flag 32, attacking is refused and attackTips[0] is shown; a target with flag
		// 32 is refused too.
		role.stateFlags = 32;
		assertFalse(role.canAttack(plain, true));
		assertEquals(Texts.attackTips[0], world.message);
		role.stateFlags = 0;
		assertFalse(role.canAttack(guard, false));
		// With flag 8, the role can attack the bandit (8 | 16) but not the plain player (0).
		role.stateFlags = 8;
		assertTrue(role.canAttack(bandit, false));
		assertFalse(role.canAttack(plain, false));
		role.level = 20;
		assertFalse(role.canAttack(bandit, true));
		// At level 20, the message names level 21.
		assertEquals(Texts.attackTips[2] + "21" + Texts.attackTips[3], world.message);
		role.level = 25;
		role.stateFlags = 0;
		assertFalse(role.canAttack(bandit, false));
		role.stateFlags = 16;
		// Flag 16 alone also allows the attack, unless the map is noPk.
		assertTrue(role.canAttack(bandit, false));
		GameCanvas.map.noPk = true;
		assertFalse(role.canAttack(bandit, false));
		role.stateFlags = 0;
		// With setting 1 at 4 and the same title as the target, the attack is refused.
		Settings.values[1] = 4;
		role.setTitle("勇士");
		assertFalse(role.canAttack(plain, false));
		Settings.values[1] = 0;
		// The team entry "ain" is only part of "Plain", yet with flag 2 the attack is refused.
		world.teamNames = new String[] { "ain" };
		world.teamSize = 1;
		role.stateFlags = 2;
		assertFalse(role.canAttack(plain, false));

		// Attacking the protected player is refused and the target is forgotten.
		role.stateFlags = 0;
		// Stands 6 pixels below the guard at 136, 110. The interaction must show attackTips[1] and
		// start no cooldown.
		role.moveTo((short) 136, (short) 116);
		GameRole.targetType = 1;
		GameRole.targetId = 202;
		role.interact();
		frames(15);
		assertEquals(Texts.attackTips[1], world.message);
		assertTrue(role.cooldowns.isEmpty());
	}

	@Test
	public void anAttackablePlayerIsTargetedFromFarther() {
		// With no monsters, no items and no target, a newly seen attackable player becomes the
		// target: type 1, id 201.
		Monster.instances = new Monster[0];
		world.groundItems.removeAllElements();
		role.clearTarget();
		role.facing = 0;
		player(201, "Plain", "", 0);
		assertEquals(1, GameRole.targetType);
		assertEquals(201, GameRole.targetId);
	}
}
