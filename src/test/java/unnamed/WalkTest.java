/*
 * Tests walking with pending action 8192: detouring round the wall, and the exit rules.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest extends Play {
	@Test
	public void walkingIntoTheWallDetoursPastIt() {
		GameCanvas.pendingAction = 8192;
		frames(120);
		// Row 5 starts at y = 80.
		assertTrue("past the wall on row 5", role.posY < 80);
		assertTrue("not inside a blocked tile", GameCanvas.canReach(role.posX, role.posY, false));
	}

	@Test
	public void theOpenExitIsTakenAndTheDangerousOneAsksFirst() {
		// 168, 44 lies under exit tile 30, which needs level 30. At level 25 a menu opens and no
		// opcode 23 is sent.
		role.moveTo((short) 168, (short) 44);
		GameCanvas.pendingAction = 8192;
		frames(3);
		assertTrue(GameCanvas.isMenuOpen());
		assertFalse(sent((byte) 23, (byte) 1, (byte) 3));

		world.closeDialogs();
		// 40, 44 lies under open exit tile 22, so exit 0 is taken and loading starts.
		role.moveTo((short) 40, (short) 44);
		GameCanvas.pendingAction = 8192;
		frames(3);
		assertTrue(sent((byte) 23, (byte) 0, (byte) 3));
		assertTrue(GameCanvas.loading);
	}
}
