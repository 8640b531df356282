/*
 * Drives the locally controlled player character: update() runs once per frame and, by the state
 * byte, walks, plays melee combos, casts skills or walks to a portal or ground item. A single
 * current target is shared through static fields: considerTarget() picks it, updateTargetPos() and
 * drawTarget() track it, and the tick methods act on it. Target type 1 is a player looked up in
 * GameCanvas.players by its id string, 2 an index into Monster.instances, 4 an index into
 * GameCanvas.portals and 5 a ground item id. Input enters through handleAction(), startWalking()
 * and castSkill(), and server data through the read methods and sync(). Results leave through
 * GameCanvas.net.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class GameRole extends Actor implements Syncable {
	public static final short[] ROLE_IDS = { 10002 };
	/**
	 * Hit box size, returned unchanged by getHitWidth and getHitHeight.
	 */
	public short hitWidth = 70, hitHeight = 70;

	boolean visible = true;

	/**
	 * Base target pick range in map units for each target type, indexed by type; type 0 and types
	 * past the end are rejected in considerTarget before this is read.
	 */
	static int[] rangeByType = { 0, 50, 80, 50, 70, 70 };

	/**
	 * Marker position in map coordinates, kept by updateTargetPos and read by drawTarget.
	 */
	static int targetX;
	static int targetY;
	/**
	 * When set, the next updateTargetPos moves the marker only halfway toward the target and then
	 * clears the flag.
	 */
	private static boolean snapCamera = false;
	/**
	 * Current target kind as the switches below read it: 0 none, 1 player, 2 monster, 4 portal, 5
	 * ground item.
	 */
	static byte targetType;
	static int targetId;
	/**
	 * Distance of the chosen target when it was picked; 0 after clearTarget means nothing has been
	 * picked since.
	 */
	static int bestDistance;
	/**
	 * Frames left in the target-cycling window opened by startAttackWindow and counted down by
	 * tickCooldowns; while positive, considerTarget may swap to a closer target and markSkipped
	 * records targets.
	 */
	static public byte attackWindow;
	static public byte defaultWindow = 60;
	public String title;
	public String chatText = "";
	public byte hitBar;
	public int emote = 0;
	public String guildName = "";
	static public boolean moving;
	static boolean mirrored;
	public int attackPower;
	public int defensePower;
	public int mana;
	public int magic;
	/**
	 * Idle frames still to wait between two melee combo rounds.
	 */
	private byte waitFrames;
	/**
	 * Armed when state 2 is entered from another state and cleared by stop; tickAttack does
	 * nothing while it is false.
	 */
	private boolean skillActive;
	public Picture avatarImage;
	private byte appearanceKey;
	protected int[][] autoPath = null;
	/**
	 * Set of targets the role has engaged, keyed "type,id" with empty values; considerTarget
	 * doubles their base range, and the entry is removed when the target is reached or lost.
	 */
	public Hashtable cooldowns = new Hashtable();
	/**
	 * Counts up to castDuration during the wait before a skill takes effect; drawCast shows the
	 * bar only while it is below castDuration.
	 */
	private byte castProgress;
	/**
	 * Skill progress: 0 before the request is sent, 1 after sendSkill, 2 once the effects have
	 * played.
	 */
	private byte attackPhase;
	private Picture nameImage;
	private Picture titleImage;
	private Picture chatImage;
	private int nameColor;
	/**
	 * Index into skills of the skill being cast, or -1 for none.
	 */
	private byte skillIndex;
	/**
	 * Targets excluded from picking until the current attack window runs out, keyed "type,id".
	 */
	private Hashtable skippedTargets = new Hashtable();
	/**
	 * Frames to keep a sidestep direction before returning to the facing the player chose.
	 */
	private byte turnHold;
	/**
	 * Current move direction, 0 to 3, used as an index into dirX and dirY.
	 */
	private byte direction;
	/**
	 * Which way tickMove turns first when blocked; flipped when two turns were needed.
	 */
	private boolean clockwise;
	byte castDuration;
	public Skill[] skills;
	public boolean moved;
	public int idleTicks;

	GameRole() {
		super((byte) 0);
		this.world = GameCanvas.instance;
		this.width = 40;
		this.height = 45;
	}

	/**
	 * Checks that the current target can still be fought: a player must pass canAttack, showing
	 * any message, and a monster must exist and have hp above zero. Every other type, portals and
	 * items included, counts as invalid. On failure the role stops and drops the target from
	 * cooldowns, so callers need no cleanup of their own.
	 */
	private boolean isTargetValid() {
		boolean ok = false;
		switch (targetType) {
		case 1:
			ok = canAttack((OtherPlayer) GameCanvas.players.get(targetId + ""), true);
			break;
		case 2:
			if ((Monster.instances != null) && (targetId < Monster.instances.length) && (Monster.instances[targetId] != null)) {
				ok = Monster.instances[targetId].hp > 0;
			}
			break;
		}
		if (!ok) {
			stop();
			cooldowns.remove(targetType + "," + targetId);
		}
		return ok;
	}

	/**
	 * Skills of kind 0, 3, 4 or 5 need no target and also end auto-pathing. Any other kind, or a
	 * skillIndex out of range, falls back to isTargetValid.
	 */
	private boolean checkSkillTarget() {
		if ((this.skillIndex >= 0) && (this.skillIndex < this.skills.length)
				&& ((this.skills[this.skillIndex].kind == 0) || (this.skills[this.skillIndex].kind == 3)
						|| (this.skills[this.skillIndex].kind == 4) || (this.skills[this.skillIndex].kind == 5))) {
			if (this.autoPathing) {
				this.autoPathing = false;
			}
			return true;
		}
		return isTargetValid();
	}

	/**
	 * Runs one frame of state 3. The role first waits castDuration frames; after that the skill
	 * request is sent once, the effects play once, and targeted kinds walk into skill range and
	 * show hit effects on hit frames. When the animation ends, the next queued action starts or
	 * the cast ends.
	 */
	private void tickCast() {
		this.moving = false;

		// With castDuration 5, the first five calls raise castProgress from 0 to 5 and return, so
		// the sixth call is the first to go on.
		if (this.castProgress < this.castDuration) {
			this.castProgress = (byte) (this.castProgress + 1);
			return;
		}
		if ((this.skillIndex >= 0) && (this.skillIndex < this.skills.length)) {
			OtherPlayer player;
			if ((this.skills[this.skillIndex].kind == 0) || (this.skills[this.skillIndex].kind == 3)
					|| (this.skills[this.skillIndex].kind == 4) || (this.skills[this.skillIndex].kind == 5)) {
				// attackPhase becomes 1 only at the end of the first frame after the wait, so
				// effects play on the second such frame, and phase 2 keeps them from playing
				// again.
				if (this.attackPhase == 1) {
					this.attackPhase = 2;
					if (this.skills[this.skillIndex].selfEffect > 0) {
						playEffect(this.skills[this.skillIndex].selfEffect, this.skills[this.skillIndex].selfEffectLevel);

						// Self effects listed in shakeEffects also shake the screen for the effect
						// level plus 4 frames.
						for (int i = 0; i < this.shakeEffects.length; i++) {
							if (this.skills[this.skillIndex].selfEffect == this.shakeEffects[i]) {
								this.world.shakeFrames = (byte) (this.skills[this.skillIndex].selfEffectLevel + 4);
							}
						}
					}
				}

			} else {
				switch (this.targetType) {
				// A skill that needs a target, used with no target, ends at once.
				case 0:
					stop();
					break;
				case 1:
					player = (OtherPlayer) GameCanvas.players.get(targetId + "");

					if ((player != null) && (player.loaded)) {
						// A dead player is dropped from cooldowns, but this frame still runs to
						// the end.
						if (player.isDead()) {
							this.cooldowns.remove(targetType + "," + targetId);
						}
						if (!this.world.isNear(player.posX, player.posY, this.skills[this.skillIndex].range)) {
							// Out of range: the role walks toward the player if either its own
							// spot or the player's spot is reachable under flag 10, and otherwise
							// gives up.
							if ((GameCanvas.canReach(this.posX, this.posY, hasFlag(10))) || (GameCanvas.canReach(player.posX, player.posY, hasFlag(10)))) {
								walkToward(player.posX, player.posY, speed());
								return;
							}
							stop();
							return;
						}

						if (isHitFrame()) {
							player.showEffect(3038);
						}
						if (this.attackPhase == 1) {
							this.attackPhase = 2;
							if (this.skills[this.skillIndex].selfEffect > 0) {
								playEffect(this.skills[this.skillIndex].selfEffect, this.skills[this.skillIndex].selfEffectLevel);
							}
							if (this.skills[this.skillIndex].targetEffect > 0) {
								player.playEffect(this.skills[this.skillIndex].targetEffect, this.skills[this.skillIndex].targetEffectLevel);
							}
						}

						faceTo(player.posX, player.posY);
					}
					break;
				case 2:
					if ((Monster.instances != null) && (targetId < Monster.instances.length) && (Monster.instances[targetId] != null)) {
						Monster monster = Monster.instances[targetId];
						// For monsters there is no reachability check, so the role keeps walking
						// until it is in range.
						if (!this.world.isNear(monster.posX, monster.posY, this.skills[this.skillIndex].range)) {
							walkToward(monster.posX, monster.posY, speed());
							return;
						}

						if (isHitFrame()) {
							monster.showEffect(3038);
							monster.setAttacker(this);

							// When MathUtil.random(0, 9) returns 2 or 3 the monster is knocked
							// back; any other roll may instead flash the screen for 2 frames or
							// shake it for 4 frames on further random rolls.
							switch (MathUtil.random(0, 9)) {
							case 2:
							case 3:
								monster.knockBack();
								break;
							default:
								if (MathUtil.random(0, 19) == 1) {
									this.world.flashFrames = 2;
								}
								if (MathUtil.random(0, 9) == 1) {
									this.world.shakeFrames = 4;
								}
							}

						}
						if (this.attackPhase == 1) {
							this.attackPhase = 2;
							if (this.skills[this.skillIndex].selfEffect > 0) {
								playEffect(this.skills[this.skillIndex].selfEffect, this.skills[this.skillIndex].selfEffectLevel);
							}
							if (this.skills[this.skillIndex].targetEffect > 0) {
								monster.playEffect(this.skills[this.skillIndex].targetEffect, this.skills[this.skillIndex].targetEffectLevel);
							}
						}

						faceTo(monster.posX, monster.posY);
					}
					break;
				default:
					break;
				}
			}

			// The skill request goes to the server exactly once per cast, on the first frame after
			// the wait.
			if (this.attackPhase == 0) {
				this.attackPhase = 1;

				sendSkill(this.skills[this.skillIndex]);
			}

			GameCanvas.log("连击:  " + this.anim[0] + ", " + this.anim[1] + ", " + this.anim[2]);

			// An animation that has finished hands over to advanceQueue, which either chains the
			// next action or ends the cast.
			if (SpriteRenderer.isDone(getSprite(), this.anim)) {
				advanceQueue();
			}
		} else {
			stop();
		}
	}

	/**
	 * Removes and starts the action at the front of the queue. With an empty queue it stops and,
	 * if the target still qualifies, enters melee state 2, so a finished cast moves straight into
	 * auto attack.
	 */
	private void advanceQueue() {
		if (this.queue.size() > 0) {
			setAction(((Integer) this.queue.elementAt(0)).intValue());
			this.queue.removeElementAt(0);
		} else {
			stop();

			if (isTargetValid()) {
				setState((byte) 2);
			}
		}
	}

	/**
	 * Runs one frame of melee state 2: it walks into weapon range, reports each hit frame to the
	 * server with the combo step, and chains the queued combo actions. After the combo it waits
	 * attackDelays[0] converted to frames before the next round.
	 */
	private void tickAttack() {
		this.moving = false;

		if (this.skillActive) {
			// While waiting, the idle action 0 is shown, which puts anim[0] below 6 and lets the
			// next finished animation start a new combo.
			if (this.waitFrames > 0) {
				this.waitFrames = (byte) (this.waitFrames - 1);
				setAction(0);
			} else {
				OtherPlayer player;
				int i;
				switch (this.targetType) {
				case 0:
					stop();
					break;
				case 1:
					player = (OtherPlayer) GameCanvas.players.get(this.targetId + "");
					if ((player != null) && (player.loaded)) {
						// Melee reach comes from attackRanges, indexed by the job byte looks[0].
						if (!this.world.isNear(player.posX, player.posY, this.attackRanges[this.looks[0]])) {
							if ((GameCanvas.canReach(this.posX, this.posY, hasFlag(10))) || (GameCanvas.canReach(player.posX, player.posY, hasFlag(10)))) {
								walkToward(player.posX, player.posY, speed());
								return;
							}
							stop();
							return;
						}

						if (isHitFrame()) {
							// Combo actions start at 6, so action 6 is reported as step 1, action
							// 7 as step 2, and so on.
							GameCanvas.net.sendAttack(1, player.id, comboSkill(this.anim[0] - 6 + 1));
							player.showEffect(3038);
							// A queue size of 1 means only the finishing move is still pending, so
							// the extra effect marks the step just before it.
							if (this.queue.size() == 1) {
								player.showEffect(3030);
							}
						}
					}
					break;
				case 2:
					if ((Monster.instances != null) && (targetId < Monster.instances.length) && (Monster.instances[targetId] != null)) {
						Monster monster = Monster.instances[targetId];
						if (!this.world.isNear(monster.posX, monster.posY, this.attackRanges[this.looks[0]])) {
							walkToward(monster.posX, monster.posY, speed());
							return;
						}

						if (isHitFrame()) {
							monster.setAttacker(this);
							if (this.queue.size() == 1) {
								monster.showEffect(3030);
							}

							monster.showEffect(3038);
							switch (MathUtil.random(0, 9)) {
							case 2:
							case 3:
								monster.knockBack();
								break;
							default:
								if (MathUtil.random(0, 19) == 1) {
									this.world.flashFrames = 2;
								}
								if (MathUtil.random(0, 9) == 1) {
									this.world.shakeFrames = 4;
								}
							}

							GameCanvas.net.sendAttack(2, targetId, comboSkill(this.anim[0] - 6 + 1));
						}
					}
					break;
				default:
					break;
				}

				// When the animation ends, there are three cases: another queued action follows; a
				// non-combo action (below 6) starts a new combo if the target is still valid; or a
				// completed combo starts the pause between rounds.
				if (SpriteRenderer.isDone(getSprite(), this.anim)) {
					if (this.queue.size() > 0) {
						setAction(((Integer) this.queue.elementAt(0)).intValue());
						this.queue.removeElementAt(0);
					} else if (this.anim[0] < 6) {
						if (isTargetValid()) {
							setAction(6);

							// queue a random combo followed by the job's finishing move
							int attackCount = MathUtil.random(1, 4);
							for (i = 0; i < attackCount; i++) {
								this.queue.addElement(new Integer(i + 6 + 1));
								if (i == attackCount - 1) {
									this.queue.addElement(new Integer(this.looks[0] + 18));
								}

							}

						} else {
							stop();
						}
					} else {
						// The pause is set only after the final action finishes, because earlier
						// branches return while the queue is not empty.
						this.waitFrames = (byte) GameCanvas.toFrames(this.attackDelays[0]);
					}
				}
			}
		}
	}

	/**
	 * Advances state 1 by one step in the steered direction and returns whether the position
	 * changed. The idle pose is used while mounted and the walk pose otherwise.
	 */
	private boolean tickMove() {
		boolean moved = false;

		setAction(this.mount > 0 ? 0 : 3);

		if (this.steering) {
			int dirIndex = this.direction;
			int tries = 0;
			// try the other directions when the way ahead is blocked
			while (tries < 4) {
				if (!canMove(dirIndex, speed(), hasFlag(10))) {
					dirIndex = this.clockwise ? (dirIndex + 1 + tries) % 4 : (dirIndex + 3 - tries) % 4;
					tries++;
				} else {
					// A sidestep is held for 3 frames before the player's facing is restored.
					if (tries > 0)
						this.turnHold = 3;
					// Needing two turns means the preferred side was blocked, so the turn sense is
					// reversed for the next obstacle.
					if (tries == 2) {
						this.clockwise = (!this.clockwise);
					}
					this.direction = (byte) dirIndex;
					break;
				}
			}

			// Counts turnHold down and restores the player's chosen facing when it reaches zero,
			// so the original heading resumes once the obstacle is passed.
			if ((this.turnHold > 0) && (--this.turnHold == 0)) {
				this.direction = this.facing;
			}

			if (canMove(this.direction, speed(), hasFlag(10))) {
				// The step is dirX or dirY times speed(), and the result is cast back to short.
				this.posX = (short) (this.posX + this.dirX[this.direction] * speed());
				this.posY = (short) (this.posY + this.dirY[this.direction] * speed());

				this.moved = true;
				moved = true;
			}
		}
		return moved;
	}

	/**
	 * Runs state 6: walks until within reach of the target portal or ground item, then sends the
	 * portal request or picks the item up. After either, it stops and removes the target from
	 * cooldowns.
	 */
	private void tickInteract() {
		Portal portal;
		switch (targetType) {
		case 4:
			portal = GameCanvas.portals[targetId];
			if (MathUtil.roughDistance(this.posX, this.posY, portal.posX, portal.posY) > this.reach) {
				this.moving = true;
				walkToward(portal.posX, portal.posY, speed());
			} else {
				faceTo(portal.posX, portal.posY);
				GameCanvas.net.sendPortal(portal);
				stop();
				this.cooldowns.remove(targetType + "," + targetId);
			}
			break;
		case 5:
			// If no ground item matches, this frame does nothing; updateTargetPos then resets
			// targetType to 0, and the next frame stops in the default branch.
			for (int i = 0; i < this.world.groundItems.size(); i++) {
				GroundItem item = (GroundItem) this.world.groundItems.elementAt(i);
				if (item.itemId == targetId) {
					if (MathUtil.roughDistance(this.posX, this.posY, item.posX, item.posY) > this.reach) {
						this.moving = true;
						walkToward(item.posX, item.posY, speed());
					} else {
						faceTo(item.posX, item.posY);
						this.world.pickUp(item);
						stop();
						this.cooldowns.remove(targetType + "," + targetId);
					}
					break;
				}
			}
			break;
		default:
			stop();
		}
	}

	/**
	 * Asks the world for a tile path from the role's current tile to tileId; the run flag is not
	 * read. With no path, it stores 131072, the value handleAction treats as interact, in
	 * pendingAction, ends pathing and stops. Otherwise it moves to the centre of the first step.
	 * With a tile size of 24, step (3, 5) gives (84, 132).
	 */
	private void startPathTo(int tileId, boolean run) {
		this.path = this.world.findPath(this.posX / MapView.tileSize, this.posY / MapView.tileSize, tileId, hasFlag(10));

		if ((this.path == null) || (this.path.length < 1)) {
			GameCanvas.pendingAction = 131072;
			GameCanvas.pathing = false;
			stop();
			return;
		}

		this.moving = true;
		this.autoPathing = true;
		moveTo((short) (this.path[0][0] * MapView.tileSize + MapView.tileSize / 2),
				(short) (this.path[0][1] * MapView.tileSize + MapView.tileSize / 2));
		this.path[0][0] = 0;
		this.path[0][1] = 0;
	}

	public static boolean isTargeting(byte type, int id) {
		return (targetType == type) && (targetId == id);
	}

	/**
	 * Acts on the current target unless a cast is running. When isHostileTo reports true, a player
	 * opens a prompt for that player's id instead of a fight. Other players and existing monsters
	 * are entered in cooldowns and melee starts. Portals and items switch to state 6, which walks
	 * to them.
	 */
	public void interact() {
		if (isCasting()) {
			return;
		}
		OtherPlayer player;
		switch (targetType) {
		case 1:
			player = (OtherPlayer) GameCanvas.players.get(targetId + "");

			if ((player != null) && (player.loaded)) {
				faceTo(player.posX, player.posY);

				if (isHostileTo(player)) {
					this.world.openPrompt(Texts.promptText, player.id);
					GameCanvas.selectedName = player.name;
					GameCanvas.selectedIndex = 0;
				} else {
					this.cooldowns.put(targetType + "," + targetId, "");

					setState((byte) 2);
				}
			}

			break;
		case 2:
			if ((Monster.instances != null) && (targetId < Monster.instances.length) && (Monster.instances[targetId] != null)) {
				this.cooldowns.put(targetType + "," + targetId, "");

				setState((byte) 2);

				faceTo(Monster.instances[targetId].posX, Monster.instances[targetId].posY);
			}

			break;
		case 4:
		case 5:
			this.cooldowns.put(targetType + "," + targetId, "");

			setState((byte) 6);
		}
	}

	/**
	 * Puts the role on the map's spawn tile, which is stored as a row-major index. With 20 columns
	 * and spawnTile 45, the tile is column 5, row 2; at tile size 16 that gives x 88 (tile centre)
	 * and y 48 (tile bottom). The columns check avoids dividing by zero before a map is loaded.
	 */
	public void resetToSpawn() {
		if (GameCanvas.map.columns > 0) {
			this.posX = (short) (GameCanvas.map.spawnTile % GameCanvas.map.columns * MapView.tileSize + MapView.tileSize / 2);
			this.posY = (short) (GameCanvas.map.spawnTile / GameCanvas.map.columns * MapView.tileSize + MapView.tileSize);

			clampCamera();

			if (Settings.get(0) == 0) {
				GameCanvas.map.effectsEnabled = false;
			}

			GameCanvas.net.sendRespawn();
			this.world.closeDialogs();
			this.cooldowns.clear();
		}
	}

	/**
	 * Clears identity, labels and their cached images, engaged targets, skills and path so
	 * readInitData can fill the role anew; skillIndex -1 means no skill is selected.
	 */
	public void reset() {
		this.kind = 5;

		this.name = "";
		this.id = 0;
		this.posX = 0;
		this.posY = 0;
		this.title = "";
		this.chatText = "";
		this.emote = 0;
		this.guildName = "";
		this.badge = 0;
		this.nameImage = (this.titleImage = this.chatImage = null);
		this.cooldowns.clear();
		this.skills = null;
		this.skillIndex = -1;
		this.path = null;
	}

	public int getHitWidth() {
		return this.hitWidth;
	}

	public int getHitHeight() {
		return this.hitHeight;
	}

	/**
	 * In touch mode, a screen touch turns into a pathing request only when no action is pending,
	 * the role is alive, no menu is open, and the touch lies on screen outside the bottom 30
	 * pixels. The touch is cleared once a tile is picked, so the same touch is handled only once.
	 */
	public void tryAutoMove() {
		if ((GameCanvas.isTouchMode()) && (GameCanvas.pendingAction == 0) && (!isDead()) && (((GameCanvas.touchX != 0) || (GameCanvas.touchY != 0)) && (!GameCanvas.isMenuOpen()))
				&& (GameCanvas.touchX >= 0) && (GameCanvas.touchX <= GameCanvas.screenWidth) && (GameCanvas.touchY >= 0) && (GameCanvas.touchY <= GameCanvas.screenHeight - 30)) {
			int tile = this.world.hud.pickTile();
			if (tile >= 1) {
				startPathTo(tile, false);

				if (this.autoPath != null) {
					this.autoPath = null;
				}

				GameCanvas.touchX = (GameCanvas.touchY = 0);
			}
		}
	}

	/**
	 * Centres the camera on the role and clamps it to the map; when the map is smaller than the
	 * screen, the upper clamp runs last and can leave the camera negative. A position outside the
	 * map sends the role back to spawn instead.
	 */
	public void clampCamera() {
		MapView.cameraX = (this.posX - (GameCanvas.screenWidth >> 1));
		MapView.cameraY = (this.posY - GameCanvas.screenHeight / 2);

		if ((this.posX + this.width / 2 <= 0) || (this.posY <= 0) || (this.posX >= GameCanvas.map.pixelWidth)
				|| (this.posY >= GameCanvas.map.pixelHeight + 10)) {
			resetToSpawn();
			return;
		}

		if (MapView.cameraX < 0) {
			MapView.cameraX = 0;
		}
		if (MapView.cameraY < 0) {
			MapView.cameraY = 0;
		}
		if (MapView.cameraX > GameCanvas.map.pixelWidth - GameCanvas.screenWidth) {
			MapView.cameraX = (GameCanvas.map.pixelWidth - GameCanvas.screenWidth);
		}
		if (MapView.cameraY > GameCanvas.map.pixelHeight - GameCanvas.screenHeight) {
			MapView.cameraY = (GameCanvas.map.pixelHeight - GameCanvas.screenHeight);
		}

		// screen shake
		if (this.world.shakeFrames > 0) {
			this.world.shakeFrames = (byte) (this.world.shakeFrames - 1);
			// Case 0 falls through into case 1. An even remaining count therefore moves the camera
			// by +2 net and an odd one by -2. Starting from 4, the counts 3, 2, 1, 0 give -2, +2,
			// -2, +2.
			switch (this.world.shakeFrames % 2) {
			case 0:
				MapView.cameraX += 4;
				MapView.cameraY += 4;
			case 1:
				MapView.cameraX -= 2;
				MapView.cameraY -= 2;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called once per frame. It counts the attack window down, clearing the skipped set when the
	 * window closes, and lowers each skill cooldown toward zero.
	 */
	public void tickCooldowns() {
		if (attackWindow > 0) {
			attackWindow = (byte) (attackWindow - 1);
			if (attackWindow == 0) {
				this.skippedTargets.clear();
			}
		}

		if (this.skills != null)
			for (int i = 0; i < this.skills.length; i++) {
				if (this.skills[i].cooldownLeft > 0)
					this.skills[i].cooldownLeft--;
			}
	}

	/**
	 * Opens a target-cycling window of defaultWindow frames, or a third of it (60 gives 20) when
	 * setting 20 is 1. The target is then cleared so the next considerTarget calls pick afresh.
	 * Skipped targets are forgotten only when no target was held.
	 */
	public void startAttackWindow() {
		if (GameRole.targetType == 0) {
			this.skippedTargets.clear();
		}
		attackWindow = defaultWindow;

		if (Settings.values[20] == 1) {
			attackWindow = (byte) (attackWindow / 3);
		}

		clearTarget();
	}

	public void clearTarget() {
		bestDistance = 0;
		targetType = 0;
		targetId = 0;
		snapCamera = true;
	}

	/**
	 * Excludes the current target from later picks while the window is open, so repeated presses
	 * can step through nearby targets.
	 */
	public void markSkipped() {
		if (attackWindow > 0)
			this.skippedTargets.put(targetType + "," + targetId, "");
	}

	/**
	 * Moves the marker to the current target, or to the role itself when there is none. A target
	 * that has vanished or died resets targetType to 0. The on-screen test uses the previous
	 * marker position.
	 */
	public void updateTargetPos() {
		int tx = this.posX;
		int ty = this.posY;

		if (!GameCanvas.isOnScreen(targetX, targetY, 50, 50)) {
			clearTarget();
		}
		OtherPlayer player;
		switch (targetType) {
		case 1:
			player = (OtherPlayer) GameCanvas.players.get(targetId + "");
			if (player != null) {
				tx = player.posX;
				ty = player.posY;
			} else {
				targetType = 0;
			}
			break;
		case 2:
			if ((Monster.instances != null) && (Monster.instances[targetId] != null)
					&& (Monster.instances[targetId].hp > 0)
					&& (Monster.instances[targetId].lifeState != 1)) {
				tx = Monster.instances[targetId].posX;
				ty = Monster.instances[targetId].posY;
			} else {
				targetType = 0;
			}
			break;
		case 4:
			if ((GameCanvas.portals != null) && (targetId < GameCanvas.portals.length) && (GameCanvas.portals[targetId] != null)
					&& (GameCanvas.portals[targetId].status != 1)) {
				tx = GameCanvas.portals[targetId].posX;
				ty = GameCanvas.portals[targetId].posY;
			} else {
				targetType = 0;
			}
			break;
		case 5:
			// found stays true only when no item matches, and in that case the target is dropped.
			boolean found = true;
			for (int i = 0; i < this.world.groundItems.size(); i++) {
				GroundItem item = (GroundItem) this.world.groundItems.elementAt(i);
				if (item.itemId == targetId) {
					tx = item.posX;
					ty = item.posY;
					found = false;
					break;
				}
			}

			if (found)
				targetType = 0;
			break;
		}

		if (snapCamera) {
			// Averaging eases the marker toward a newly picked target: an old x of 100 and a
			// target x of 140 give 120 for one frame.
			targetX = ((tx + targetX) / 2);
			targetY = ((ty + targetY) / 2);
			snapCamera = false;
		} else {
			targetX = tx;
			targetY = ty;
		}
	}

	/**
	 * Draws the target marker animation 17 units below the marker position in screen space; a
	 * marker that has left the screen clears the target.
	 */
	public void drawTarget() {
		Animation marker = GameCanvas.getAnimation(6001);

		if (GameCanvas.isOnScreen(targetX, targetY, this.width, this.height)) {
			SpriteRenderer.draw(marker, targetX - MapView.cameraX, targetY - MapView.cameraY + 17);
		} else {
			clearTarget();
		}
	}

	/**
	 * Players whose names end with a team name blink while flag 1 is set, switching colour every 3
	 * frames (frames 0 to 2 one colour, 3 to 5 the other). Other players are coloured by whether
	 * they can be attacked.
	 */
	public int getNameColor(OtherPlayer player) {
		if (GameCanvas.player.hasFlag(1)) {
			for (int j = 0; j < GameCanvas.instance.teamSize; j++) {
				if (player.name.endsWith(GameCanvas.instance.teamNames[j])) {
					return GameCanvas.frameCount / 3 % 2 == 0 ? 65280 : 16777215;
				}
			}
		}

		return GameCanvas.player.canAttack(player, false) ? 16711680 : 0;
	}

	/**
	 * Offers one candidate and keeps it as the target if it is the best so far. Players are
	 * refused when setting 7 is 2 or while auto-pathing. With flag 11, only monsters are accepted.
	 */
	public void considerTarget(byte type, int id, int x, int y)
	{
		if ((type == 0) || (type >= rangeByType.length) || (type == 1) && ((Settings.values[7] == 2) || (this.autoPathing)) || (hasFlag(11) && (type != 2)))
		{
			return;
		}

		int range = rangeByType[type];

		// When setting 20 is 1, picking is allowed only while auto-pathing, under flag 11 or
		// inside the attack window, and the range is tripled.
		if (Settings.values[20] == 1) {
			if ((this.autoPathing) || (hasFlag(11)) || (attackWindow > 0)) {
				range *= 3;
			} else {
				return;
			}
		}

		int dist = MathUtil.distance(x, y, this.posX, this.posY);

		// known targets reach farther, targets behind the role are harder to pick
		if (this.cooldowns.containsKey(type + "," + id)) {
			range = rangeByType[type] * 2;
		} else if (((this.facing == 0) && (y > this.posY)) || ((this.facing == 2) && (y < this.posY)) || ((this.facing == 3) && (x > this.posX)) || ((this.facing == 1) && (x < this.posX))) {
			range /= 2;
		}

		// Attackable players get 40 more range.
		if ((type == 1) && (canAttack((OtherPlayer) GameCanvas.players.get(id + ""), false))) {
			range += 40;
		}

		// Caps the range so a target cannot sit off screen. A monster behind the role, with base
		// 80 halved to 40, on a 240 by 320 screen keeps 40 under caps of 110 and 150.
		range = Math.min(range, GameCanvas.screenWidth / 2 - 10);
		range = Math.min(range, GameCanvas.screenHeight / 2 - 10);

		if (dist > range) {
			if (isTargeting(type, id)) {
				clearTarget();
			}
			return;
		}

		// An existing target is kept unless the window is open and the new candidate is closer. A
		// distance exactly equal to the range is also rejected here.
		if (((bestDistance != 0) && (targetType != 0) && ((attackWindow <= 0) || (dist >= bestDistance)))
				|| (dist >= range)) {
			return;
		}

		if (this.skippedTargets.containsKey(type + "," + id)) {
			return;
		}
		bestDistance = dist;
		targetType = type;
		targetId = id;
		snapCamera = true;
	}

	public void sendSkill(Skill skill) {
		GameCanvas.net.sendSkill(skill.id, targetType, targetId);
	}

	/**
	 * Reads hp, mana and the state flags in that order. The role goes down to state 5 once when
	 * dead and stands up again from state 5 once alive. On a read error the fields read so far
	 * keep their new values.
	 */
	@Override
	public void sync(DataInputStream is) {
		try {
			hp = is.readInt();
			this.mana = is.readInt();
			stateFlags = is.readLong();

			if (isDead()) {
				if (this.state != 5) {
					GameCanvas.log("GameRole::sync[STATE_LIEDOWN]");
					setState((byte) 5);
					stop();
				}
			} else if (this.state == 5) {
				GameCanvas.log("GameRole::sync[STATE_STAND]");
				setState((byte) 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setNameImage(String text, int color) {
		// Comparison is by reference, so an equal but distinct string still rebuilds the image.
		if ((text != this.name) || (this.nameImage == null)
				|| (this.nameColor != color)) {
			this.nameImage = Painter.textImage(this.name, color, 1776411);
			this.nameColor = color;
		}

		this.name = text;
	}

	/**
	 * Checks in order: a loaded, living player; neither side protected; then the PK rules. A
	 * PK-mode role needs level 21 and an evil target. A PK-mode target needs a PK-allowed map, an
	 * evil role and target level 21. Otherwise the target is refused if it shares the role's title
	 * when setting 1 is 4, or matches a team name under flag 1. With notify set, the first two
	 * refusals and both level refusals show a message.
	 */
	public boolean canAttack(OtherPlayer player, boolean notify) {
		if ((player == null) || (!player.loaded)) {
			return false;
		}

		if (player.isDead()) {
			return false;
		}

		if (isProtected()) {
			if (notify) {
				GameCanvas.instance.showMessage(Texts.attackTips[0], false);
			}
			return false;
		}

		if (player.isProtected()) {
			if (notify) {
				GameCanvas.instance.showMessage(Texts.attackTips[1], false);
			}
			return false;
		}

		if (isPkMode()) {
			if (this.level < 21) {
				if (notify) {
					GameCanvas.instance.showMessage(Texts.attackTips[2]
							+ "21"
							+ Texts.attackTips[3], false);
				}
				return false;
			}
			if (!player.isEvil()) {
				return false;
			}
		} else if (player.isPkMode()) {
			if (GameCanvas.map.noPk) {
				return false;
			}
			if ((!isEvil()) || (player.level < 21)) {
				if (notify) {
					GameCanvas.instance.showMessage(Texts.attackTips[4], false);
				}
				return false;
			}
		} else {
			if (Settings.values[1] == 4) {
				if ((this.title != null) && (!this.title.equals(""))
						&& (this.title.equals(player.title))) {
					return false;
				}
			}

			if (hasFlag(1)) {
				for (int j = 0; j < GameCanvas.instance.teamSize; j++) {
					if (player.name.endsWith(GameCanvas.instance.teamNames[j])) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Resets the loader and the role, then reads the init message in a fixed field order: id,
	 * name, looks[1], looks[0], country, map id, position, both weapons, mount, mount skin,
	 * looks[4] and chat text. Any change in the server layout shifts every later field.
	 */
	public void readInitData(DataInputStream is) {
		try {
			Loader.reset();
			reset();

			this.id = is.readInt();
			this.name = is.readUTF();
			this.looks[1] = is.readByte();
			this.looks[0] = is.readByte();
			this.country = is.readByte();
			this.world.mapId = is.readInt();

			// Server coordinates are scaled by tileSize/16; with tile size 24, 32 becomes 48.
			moveTo((short) (is.readShort() * MapView.tileSize / 16),
					(short) (is.readShort() * MapView.tileSize / 16));

			byte leftWeapon = is.readByte();
			byte rightWeapon = is.readByte();
			this.mount = is.readByte();
			this.mountSkin = is.readByte();
			this.looks[4] = is.readByte();

			setWeapon(leftWeapon);
			setOffhand(rightWeapon);

			setChatText(is.readUTF());

			GameCanvas.log("马:  " + GameCanvas.player.mount + "武器: " + leftWeapon + ", "
					+ rightWeapon);

			this.facing = 2;
			setState((byte) 0);

			// Recording appearanceKey here keeps update() from rebuilding the avatar on the next
			// frame.
			this.avatarImage = SpriteRenderer.buildAvatar(getSprite(), this.looks);
			this.appearanceKey = this.looks[3];

			GameCanvas.log("玩家初始： " + this.state + "country=" + this.country + ",sex="
					+ this.looks[1] + ",job=" + this.looks[0] + "坐标:  "
					+ this.posX + ", " + this.posY);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setTitle(String text) {
		if ((text != this.title) || (this.titleImage == null)) {
			this.titleImage = Painter.textImage(text, 16101403, 1776411);
		}
		this.title = text;
	}

	/**
	 * When active, labels are drawn with clipping off, then status and effects with clipping on,
	 * before the base activation runs.
	 */
	@Override
	public void setActive(boolean active) {
		if (active) {
			GameCanvas.setClipping(false);

			drawLabels();

			GameCanvas.setClipping(true);

			drawStatus();
			drawEffects();
		}
		activate(active);
	}

	public boolean isHostileTo(OtherPlayer player) {
		return ((isPkMode()) && (!player.isEvil())) || ((player.isPkMode()) && (!isEvil()));
	}

	/**
	 * Entering state 2 from another state resets the round pause and arms skillActive; re-entering
	 * 2 leaves both alone. Every call with 5 clears engaged targets and notifies the world.
	 */
	public void setState(byte state) {
		switch (state) {
		case 2:
			if (this.state != state) {
				this.waitFrames = 0;
				this.skillActive = true;
			}
			break;
		case 5:
			this.cooldowns.clear();
			this.world.onPlayerDied();
			break;
		default:
			break;
		}
		this.state = state;
	}

	/**
	 * Reads level, hp, max hp, mana, magic, attack, defence and stars in this fixed order.
	 */
	public void readStats(DataInputStream is) {
		try {
			this.level = is.readShort();
			hp = is.readInt();
			this.maxHp = is.readInt();
			this.mana = is.readInt();
			this.magic = is.readInt();
			this.attackPower = is.readInt();
			this.defensePower = is.readInt();
			this.stars = is.readByte();

			GameCanvas.log("血蓝: " + hp + ", " + this.maxHp + ", "
					+ this.mana + ", " + this.magic + ", "
					+ this.attackPower + ", " + this.defensePower);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Texts longer than 6 characters carry a decimal palette index in characters 1 and 2, and the
	 * shown body runs from character 3 to three characters before the end. In a 10-character text,
	 * characters 3 to 6 are shown.
	 */
	public void setChatText(String text) {
		if ((text != null) && (text.length() > 6) && ((text != this.chatText) || (this.chatImage == null))) {
			try {
				int colorIndex = Integer.parseInt(text.substring(1, 3));
				this.chatImage = Painter.textImage(text.substring(3, text.length() - 3), Palette.color(colorIndex),
						1776411);
			} catch (Exception e) {
				e.printStackTrace();
				this.chatText = null;
			}

		}

		this.chatText = text;
	}

	/**
	 * Paths to the first autoPath entry for the current map whose tile is not 0, with
	 * GameCanvas.pathing set during the search. If no entry applies, onArrive ends the trip. An
	 * exception counts as found, so onArrive is skipped.
	 */
	public void followPath(boolean cancelBusy) {
		if (cancelBusy) {
			GameCanvas.instance.closeDialogs();
		}

		GameCanvas.pathing = true;

		boolean found = false;
		try {
			if (this.autoPath != null)
				for (int i = 0; i < this.autoPath.length; i++) {
					if ((GameCanvas.mapId == this.autoPath[i][0])
							&& (this.autoPath[i][1] != 0)) {
						startPathTo(this.autoPath[i][1], true);

						found = true;
						break;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			found = true;
		}

		if (!found)
			onArrive();

		GameCanvas.pathing = false;
	}

	/**
	 * Ends any cast wait at once by jumping castProgress to castDuration, sets steering in the
	 * given direction, and enters walking state 1.
	 */
	public void startWalking(byte direction) {
		this.direction = direction;

		if (this.castProgress < this.castDuration) {
			this.castProgress = this.castDuration;
		}
		this.steering = true;
		this.facing = direction;
		this.moved = true;

		if (hasFlag(11)) {
			GameCanvas.instance.autoFight.refresh();
		}
		setState((byte) 1);
	}

	/**
	 * Reads a byte count followed by (map id, tile id) int pairs, then starts following the path,
	 * closing dialogs. Auto fight is refreshed if a path was actually started under flag 11.
	 */
	public void readPath(DataInputStream is) throws IOException {
		byte count = is.readByte();

		this.autoPath = new int[count][2];
		for (int i = 0; i < count; i++) {
			this.autoPath[i][0] = is.readInt();
			this.autoPath[i][1] = is.readInt();

			GameCanvas.log("自动寻路" + count + ": " + i + " :  "
					+ this.autoPath[i][0] + ", "
					+ this.autoPath[i][1]);
		}

		followPath(true);

		if ((this.path != null) && (this.path.length > 0) && (GameCanvas.player
				.hasFlag(11)))
			GameCanvas.instance.autoFight.refresh();
	}

	/**
	 * Reads a byte count of skills, then loads each skill's target effect animation, or its self
	 * effect when it has no target effect, so the first cast does not stall.
	 */
	public void readSkills(DataInputStream is)
			throws IOException {
		int count = is.readByte();

		this.skills = new Skill[count];
		for (int i = 0; i < count; i++) {
			this.skills[i] = new Skill(is);
		}

		// preload the skill animations
		for (int i = 0; i < count; i++)
			if (this.skills[i].targetEffect > 0) {
				GameCanvas.getAnimation(this.skills[i].targetEffect);
			} else if (this.skills[i].selfEffect > 0) {
				GameCanvas.getAnimation(this.skills[i].selfEffect);
			}
	}

	public boolean isSpecialId(int id) {
		return (id == 1) || (id == 1001) || (id == 2001);
	}

	/**
	 * Looks the skill up by id, then refuses it if casting is already running, the id is unknown,
	 * the cooldown is still running, mana is short, or the target fails. On success it engages the
	 * target, equips the skill's weapon, starts the cast wait and cooldown, and enters state 3. On
	 * a refusal after the lookup, skillIndex keeps the found index.
	 */
	public boolean castSkill(int skill) {
		if (isCasting()) {
			return false;
		}
		if ((this.skills != null) && (this.skills.length >= 1)) {
			this.attackPhase = 0;
			this.skillIndex = -1;
			for (byte i = 0; i < this.skills.length; i = (byte) (i + 1)) {
				if (this.skills[i].id == skill) {
					this.skillIndex = i;
					break;
				}
			}

			if (this.skillIndex == -1) {
				GameCanvas.log("客户端找不到相应的技能....");
				return false;
			}

			if (this.skills[this.skillIndex].cooldownLeft > 0) {
				GameCanvas.log("该技能尚未冷却！");
				return false;
			}

			if (this.skills[this.skillIndex].manaCost > this.mana) {
				return false;
			}

			if (!checkSkillTarget()) {
				return false;
			}

			this.cooldowns.put(targetType + "," + targetId, "");

			setWeapon(this.skills[this.skillIndex].weapon);

			this.castProgress = 0;

			this.castDuration = this.skills[this.skillIndex].castFrames;

			this.skills[this.skillIndex].cooldownLeft = GameCanvas.toFrames(this.skills[this.skillIndex].cooldown);

			setState((byte) 3);

			return true;
		}
		return false;
	}

	/**
	 * Maps single-bit action codes to moves: 8192, 16384, 32768 and 65536 walk in directions 0, 2,
	 * 3 and 1, and 131072 interacts. Status 1 blocks all actions and stops the role. For 2048 the
	 * window is zeroed before startAttackWindow opens a new one.
	 */
	public void handleAction(int action) {
		if (hasStatus(1)) {
			stop();
			return;
		}

		if (action == 2048)
			attackWindow = 0;
		switch (action) {
		case 2048:
			startAttackWindow();
			break;
		case 8192:
			startWalking((byte) 0);
			break;
		case 16384:
			startWalking((byte) 2);
			break;
		case 32768:
			startWalking((byte) 3);
			break;
		case 65536:
			startWalking((byte) 1);
			break;
		case 131072:
			interact();
			break;
		}
	}

	/**
	 * The key argument is not read; the role stops only if it was being steered.
	 */
	public void stopSteering(int key)
	{
		if (this.steering)
			stop();
	}

	/**
	 * Ends melee mode, marks any cast wait as complete and drops queued combo actions before the
	 * base stop.
	 */
	@Override
	public void stop() {
		this.skillActive = false;
		this.castProgress = this.castDuration;
		this.queue.removeAllElements();

		super.stop();
	}

	/**
	 * Checks every map exit tile near the role, using a full tile radius while auto-pathing and
	 * half a tile otherwise. For auto-paths, the entry for this map must point within 60 units of
	 * the exit, else the whole check ends. A locked exit shows a message, and a used entry is
	 * marked -1.
	 */
	public void checkMapExits() {
		for (byte i = 0; i < GameCanvas.map.exitCount; i = (byte) (i + 1)) {
			int x = GameCanvas.map.exitTiles[i] % GameCanvas.map.columns * MapView.tileSize;
			int y = GameCanvas.map.exitTiles[i] / GameCanvas.map.columns * MapView.tileSize;

			if (GameCanvas.instance.isNear(x + MapView.tileSize / 2, y + MapView.tileSize,
					this.autoPathing ? MapView.tileSize : MapView.tileSize / 2)) {
				if ((this.autoPathing) && (this.autoPath != null)) {
					for (int j = 0; j < this.autoPath.length; j++)
						if (GameCanvas.mapId == this.autoPath[j][0]) {
							if ((MathUtil.distance(x, y,
									this.autoPath[j][1] % GameCanvas.map.columns * MapView.tileSize,
									this.autoPath[j][1] / GameCanvas.map.columns * MapView.tileSize) > 60)) {
								return;
							}

							if (GameCanvas.instance.exitLocks[i] != 0) {
								this.world.showMessage("你不满足通过条件", true);
								return;
							}

							this.autoPath[j][0] = -1;
							this.autoPath[j][1] = -1;

							if (this.autoPath.length == 1) {
								this.autoPathing = false;
								stop();
							}

						}

				}

				// Exits open when the level meets the exit's minimum or the role is auto-pathing;
				// the transition starts and the exit request is sent.
				if ((this.level >= GameCanvas.instance.exitLevels[i]) || (this.autoPathing)) {
					Transition.start(true, Transition.defaultEffect, true, true, null);
					Transition.setProgress(0);

					GameCanvas.net.sendExit(i, (byte) 3);

					if ((this.autoPathing) && (this.autoPath == null)) {
						this.autoPathing = false;
					}
					return;
				} else {
					// Under-level exits show the confirm prompt at most once per 60-unit
					// warnCooldown and never while loading. A locked exit shows a message instead.
					if (GameCanvas.loading) {
						continue;
					}
					if (this.world.warnCooldown > 0) {
						continue;
					}
					if (GameCanvas.instance.exitLocks[i] != 0) {
						this.world.showTypedMessage("你不满足通过条件", true, (byte) 2);
						return;
					}

					this.world.warnCooldown = 60;
					stop();

					this.world.showConfirm("你现在的级别去这个场景比较危险,真的要去吗？", (byte) 2);
				}
			}
		}
	}

	/**
	 * Ends auto-pathing and clears path marks. Without flag 11, a role of level 18 or less within
	 * one and a half tiles of a target portal enters it automatically.
	 */
	public void onArrive() {
		this.autoPathing = false;
		this.moving = false;
		this.path = null;

		this.world.clearPathMarks();

		if ((targetType == 4) && (!hasFlag(11))) {
			Portal portal = GameCanvas.portals[targetId];
			if ((this.world.isNear(portal.posX, portal.posY, MapView.tileSize * 3 / 2)) && (this.level <= 18)) {
				GameCanvas.net.sendPortal(portal);
			}
		}
		clearTarget();

		stop();
	}

	/**
	 * Starts fighting the targeted monster only when auto fight is not running and the role is
	 * standing.
	 */
	public void tryAutoAttack() {
		if (isDead()) {
			return;
		}

		if ((targetType == 2) && (!GameCanvas.instance.autoFight.isRunning()) && (this.state == 0)) {
			interact();
		}
	}

	/**
	 * Draws the role at its camera-relative position, 4 units lower. A dead role is drawn as a
	 * fixed animation only. Otherwise it draws the shadow, the mount behind, the body, the mount
	 * in front and the stars; the body is lifted 20 units on elevated spots.
	 */
	@Override
	public void render() {
		if (!GameCanvas.showRole) {
			return;
		}

		if (isDead()) {
			GameCanvas.autoAttack = false;
			setState((byte) 5);
		}

		int drawX = this.posX - MapView.cameraX;
		int drawY = this.posY - MapView.cameraY + 4;

		GameCanvas.markRole(drawX, drawY);

		if (isDead()) {
			SpriteRenderer.draw(GameCanvas.getAnimation(3504), drawX, drawY);
			return;
		}

		this.flip = ((this.facing == 1) && (!mirrored) ? (byte) 2 : 0);

		drawShadow(drawX, drawY);
		if (isElevated(drawX, drawY - 20))
			drawY -= 20;
		drawMount(drawX, drawY, false);

		SpriteRenderer.drawRole(getSprite(), drawX, drawY, this.anim,
				this.flip == 2, this.looks);

		drawMount(drawX, drawY, true);

		if (this.stars > 0) {
			// Each group of five stars moves to the next icon, capped at the third. For 7 stars,
			// tier is 1, so icon 55 is used and two stars are drawn, centred over the role.
			int tier = (this.stars - 1) / 5;
			if (tier > 2) {
				tier = 2;
			}
			Picture star = GameCanvas.getIcon(0, 53 + tier + 1);

			int size = star.getWidth();

			int count = (this.stars - 1) % 5 + 1;
			for (int i = 0; i < count; i++) {
				Painter.draw(GameCanvas.graphics, star, drawX - (size + 3) * count / 2
						+ (size + 3) * i + 2, drawY - 65,
						20);
			}
		}
	}

	/**
	 * Per-frame entry point: auto-pathing cancels steering, flag 11 tries auto attack, status 1
	 * stops the role, and a changed looks[3] rebuilds the avatar. The state tick then runs.
	 */
	public void update() {
		if (this.autoPathing) {
			this.steering = false;
		}
		if ((hasFlag(11)) && (!this.autoPathing)) {
			tryAutoAttack();
		}
		if (hasStatus(1)) {
			stop();
		}
		if (this.appearanceKey != this.looks[3]) {
			this.avatarImage = SpriteRenderer.buildAvatar(getSprite(), this.looks);

			this.appearanceKey = this.looks[3];
		}

		switch (this.state) {
		case 0:
			setAction(0);
			break;
		case 1:
			tickMove();
			break;
		case 2:
			tickAttack();
			break;
		case 3:
			tickCast();
			break;
		case 6:
			tickInteract();
		}
	}

	/**
	 * Stacks labels upward from above the head: mode hint, name with icons, title with gauge, and
	 * chat text. y moves up by about a font height after each label. Name colour follows PK and
	 * evil status, and level below 21 overrides both.
	 */
	public void drawLabels() {
		int labelOffset = this.height + 5;
		int y = this.posY - labelOffset - MapView.cameraY - 10;
		if (this.mount > 0) {
			y -= 20;
		}

		int x = this.posX - MapView.cameraX + (this.width >> 1) - 10;

		String tip = "";

		if (hasFlag(11)) {
			if (GameCanvas.isTouchMode()) {
				tip = Texts.modeTips[0];
			} else {
				tip = Texts.modeTips[1];
			}
		} else if ((this.autoPathing) && (this.autoPath != null)) {
			tip = Texts.modeTips[2];
		}

		if (!tip.equals("")) {
			GameCanvas.setClipping(true);
			GameCanvas.instance.hud.drawHint(x, this.posY - MapView.cameraY + 20, tip, 17);

			GameCanvas.setClipping(false);
		}
		if (this.name != null) {
			int color = isEvil() ? 16711680 : 16769565;

			if (isPkMode()) {
				color = 7864064;
			}

			if (this.level < 21) {
				color = 65279;
			}

			if (this.nameImage != null) {
				Painter.draw(GameCanvas.graphics, this.nameImage, this.posX - MapView.cameraX, y, 33);

				// A colour change rebuilds the cached name image for the next frame; this frame
				// still draws the old one.
				if (color != this.nameColor) {
					setNameImage(this.name, color);
				}
			} else {
				setNameImage(this.name, color);
				GameCanvas.drawText(this.name, this.posX - MapView.cameraX, y, color, 0, 33, !isEvil());
			}

			if (hasFlag(1)) {
				Picture art;
				if (hasFlag(2)) {
					art = GameCanvas.getIcon(0, 11);
				} else {
					art = GameCanvas.getIcon(0, 12);
				}

				Painter.drawRegion(GameCanvas.graphics, art, 0, 0, art.getWidth(), art.getHeight(), 0, this.posX
						- MapView.cameraX + TextMetrics.width(this.name) / 2 + 5,
						y - 14, 20);
			}

			if (this.badge > 0) {
				Picture art;
				int offset = 3;

				if (this.badge == 1) {
					art = GameCanvas.getIcon(0, 17);
					offset = 5;
				} else {
					art = GameCanvas.getIcon(0, 18);
				}

				Painter.draw(GameCanvas.graphics, art, this.posX - MapView.cameraX - (TextMetrics.width(this.name) >> 1)
						- art.getWidth() - 2, y - art.getHeight()
						- offset, 20);
			}

			y -= GameCanvas.fontHeight - 2;
		}

		if ((Settings.values[19] == 0) && (this.title != null)
				&& (this.title.length() > 0)) {
			if (this.titleImage != null) {
				Painter.draw(GameCanvas.graphics, this.titleImage, this.posX - MapView.cameraX, y, 33);
			} else {
				setTitle(this.title);
				GameCanvas.drawText(this.title, this.posX - MapView.cameraX, y, 16101403, 0, 33,
						true);
			}

			if (this.hitBar > 0) {
				GameCanvas.instance.hud.drawGauge(this.posX - MapView.cameraX - TextMetrics.width(this.title) / 2
						- 6, y - 3, 6, this.hitBar, 40);
			}

			y -= GameCanvas.fontHeight - 3;
		}

		// Chat text is hidden when it is empty, equal to the fixed placeholder, or turned off by
		// setting 10.
		if ((this.chatText == null) || (this.chatText.equals(""))
				|| (this.chatText.equals("无"))
				|| (Settings.values == null)
				|| (Settings.values[10] != 0)) {
			return;
		}

		if (this.chatImage != null) {
			Painter.draw(GameCanvas.graphics, this.chatImage, this.posX - MapView.cameraX, y, 33);
		} else {
			setChatText(this.chatText);

			Palette.outline = 0;
			GameCanvas.instance.hud.drawColoredText(this.chatText, this.posX - MapView.cameraX, y, 33,
					Palette.color(11));

			y -= GameCanvas.fontHeight;

			Palette.outline = 1;
		}
	}

	/**
	 * Shows the cast bar only during the wait before a skill takes effect.
	 */
	public void drawCast() {
		if ((this.castDuration > 0) && (this.castProgress < this.castDuration))
			GameCanvas.instance.hud.drawCastBar(this.castProgress, this.castDuration);
	}

	public boolean isCasting()
	{
		return this.state == 3;
	}
}
