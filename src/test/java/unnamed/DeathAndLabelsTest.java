/*
 * Tests death and revival through SYNC messages, and how the role colors other players' names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DeathAndLabelsTest extends Play {
	@Test
	public void deathLaysTheRoleDownAndTheReviveStandsItUp() {
		// A SYNC for the role (kind 0, id 7) with 0 hp sets state 5 and opens a menu. FIRE sends
		// opcode 24, and hp 200 brings the role back to state 0.
		send((byte) 6, (byte) 0, 7, 0, 100, 0L);
		frames(1);
		assertEquals(5, role.state);
		assertTrue(GameCanvas.isMenuOpen());
		world.keyPressed(world.getKeyCode(Canvas.FIRE));
		assertTrue(sent((byte) 24));
		send((byte) 6, (byte) 0, 7, 200, 100, 0L);
		frames(1);
		assertEquals(0, role.state);
		assertFalse(GameCanvas.isMenuOpen());
	}

	@Test
	public void namesBlinkForTheTeamAreRedWhenAttackableAndBlackOtherwise() {
		OtherPlayer mate = CombatTest.player(201, "Mate", "", 0);
		OtherPlayer guard = CombatTest.player(202, "Guard", "", 32);
		world.teamNames = new String[] { "Mate" };
		world.teamSize = 1;
		role.stateFlags = 2;
		// A team mate's name is green at frame 0 and white at frame 3. Without flag 2 the name is
		// red, because the mate is attackable, and the protected guard's name is 0, black.
		GameCanvas.frameCount = 0;
		assertEquals(0x00FF00, role.getNameColor(mate));
		GameCanvas.frameCount = 3;
		assertEquals(0xFFFFFF, role.getNameColor(mate));
		role.stateFlags = 0;
		assertEquals(0xFF0000, role.getNameColor(mate));
		assertEquals(0, role.getNameColor(guard));
	}
}
