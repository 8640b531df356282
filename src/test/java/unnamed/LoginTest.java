/*
 * Checks that one frame applies every login message: the role's INIT and stats, two skills, the
 * avatar, one monster and one ground item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LoginTest extends Play {
	@Test
	public void theLoginMessagesPutTheRoleOnTheMap() {
		assertEquals(7, role.id);
		assertEquals("Hero", role.name);
		assertEquals(136, role.posX);
		assertEquals(176, role.posY);
		assertEquals(25, role.level);
		assertEquals(200, role.maxHp);
		assertEquals(100, role.mana);
		assertEquals(7, role.stars);
		assertEquals(2, role.skills.length);
		assertEquals(60, role.skills[1].range);
		assertEquals(4, role.skills[1].castFrames);
		assertNotNull(role.avatarImage);
		assertEquals(1, Monster.instances.length);
		assertEquals(1, world.groundItems.size());
	}
}
