/*
 * Tests for picking up items, following server paths and entering portals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RouteTest extends Play {
	@Test
	public void theTargetedItemIsPickedUp() {
		// One frame with pending action 2048, then 131072. The client must send opcode 25 for item
		// 501 and drop the item locally without any reply.
		GameCanvas.pendingAction = 2048;
		frames(1);
		GameCanvas.pendingAction = 131072;
		frames(15);
		assertTrue(sent((byte) 25, 501));
		assertEquals(0, world.groundItems.size());
	}

	@Test
	public void aPathBringsTheRoleToItsGoalAndEndsThere() {
		// A path with one step: map 1, tile 68, which is row 3, column 8. The role must stop at
		// 136, 56 after routing round the row 5 wall.
		send((byte) 5, (byte) 1, 1, 68);
		frames(120);
		assertEquals(136, role.posX);
		assertEquals(56, role.posY);
		assertFalse(role.autoPathing);
		assertNull(role.path);
	}

	@Test
	public void arrivingNextToTheTargetPortalAtALowLevelEntersIt() {
		role.level = 18;
		// 32 pixels left of the portal at 264, 120. Tile 155 is row 7, column 15; reaching it must
		// send opcode 22 for portal 0.
		role.moveTo((short) 232, (short) 120);
		GameRole.targetType = 4;
		GameRole.targetId = 0;
		GameRole.bestDistance = 32;
		send((byte) 5, (byte) 1, 1, 155);
		frames(10);
		assertTrue(sent((byte) 22, (byte) 0));
	}
}
