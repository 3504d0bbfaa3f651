/*
 * Runs scripted scene events as small state machines that advance one step per call. Each step
 * method reads the shared static phase, does one action or polls one condition, and then moves
 * phase forward. Every script ends the same way: phase and eventId are set to -1 and
 * ActionNpc.running is cleared, which marks the event as over. Scripts coordinate with other code
 * through shared fields. menuIndex and actionCode form a request-and-wait handshake, direction is
 * written and then polled for later values, and dirty with targetX and targetY drive the marker
 * flash. A walk started with walkActorTo gates the phase change on the boolean it returns.
 */
package game.battle;

import app.Actor;
import app.ActorList;
import app.AnimTable;
import app.battle.ThirdRole;
import app.battle2.CombatScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.map.Door;
import app.map.ThingLoader;
import app.map.TileMap;
import app.util.Queue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Canvas implements Runnable {

	public static Image logoImage;
	public static Image bufferImage;
	private static Image backImage;
	private static int screenHeight;
	private static int screenWidth;
	private static byte[] cursorPos;
	/**
	 * Cleared to -1 together with phase whenever a script finishes.
	 */
	public static int eventId;
	/**
	 * Current step of whichever script is running, shared by every step method. Each script starts
	 * at case 0 and writes -1 when it finishes.
	 */
	public static byte phase;
	/**
	 * Serves as a handshake value as well as a facing: stepEndPartyAction writes 1, 11 and 0, and
	 * waits for 10 and then 20.
	 */
	public byte direction;
	/**
	 * stepFocusFlash toggles this on alternate ticks to flash the marker at targetX and targetY.
	 */
	public boolean dirty;
	private int targetX;
	private int targetY;
	private boolean animating;
	/**
	 * Handshake with code outside these scripts. A script writes 1 and waits for 3, or writes 2
	 * and waits for 0.
	 */
	public static byte menuIndex;
	/**
	 * Always written alongside menuIndex: 0 goes with request 1 and 10 goes with request 2.
	 */
	public static byte actionCode;
	private short blinkCounter;
	private int cameraX;
	private short lastSlot;
	private int scrollOffset;
	private static String[] labels;
	private int pageIndex;
	private short cursorRow;
	private short cursorColumn;
	private static short flameFrame;

	/**
	 * Walks the player and three companions to their spots, clears the
	 * companions' queues, moves the scene and then blinks the marked actor.
	 */
	private void stepGatherParty() {
		switch (phase) {
		case 0: {
			// All four walks run in the same tick and none is short-circuited. An actor that
			// reports arrival is posed with action 0 and facing 0, while one still walking gets
			// clearPath. Phase advances only when all four flags are true in the same tick.
			boolean playerArrived = walkActorTo(CombatScreen.getInstance(), 25, 26);
			if (playerArrived) {
				CombatScreen.getInstance().setActionKind(0);
				CombatScreen.getInstance().setFacing((byte) 0);
				CombatScreen.getInstance().selectAnim();
			} else {
				CombatScreen.getInstance().clearPath();
			}
			TileMap.getInstance();
			// Recentres the view on the player's pixel position every tick so the camera follows
			// the walk.
			TileMap.setViewCenter(CombatScreen.getInstance().pixelX, CombatScreen.getInstance().pixelY);

			boolean skillArrived = walkActorTo(SkillScreen.getInstance(), 23, 28);
			if (skillArrived) {
				SkillScreen.getInstance().setActionKind(0);
				SkillScreen.getInstance().setFacing((byte) 0);
				SkillScreen.getInstance().selectAnim();
			} else {
				SkillScreen.getInstance().clearPath();
			}

			boolean heroArrived = walkActorTo(Hero.getInstance(), 29, 22);
			if (heroArrived) {
				Hero.getInstance().setActionKind(0);
				Hero.getInstance().setFacing((byte) 0);
				Hero.getInstance().selectAnim();
			} else {
				Hero.getInstance().clearPath();
			}

			boolean menuArrived = walkActorTo(SkillMenu.getInstance(), 27, 24);
			if (menuArrived) {
				SkillMenu.getInstance().setActionKind(0);
				SkillMenu.getInstance().setFacing((byte) 0);
				SkillMenu.getInstance().selectAnim();
			} else {
				SkillMenu.getInstance().clearPath();
			}

			if (playerArrived && skillArrived && heroArrived && menuArrived) {
				phase = 1;
			}
			break;
		}
		case 1: {
			// For each companion, both its own pending queue and its owner's pending queue are
			// emptied.
			Queue q = SkillScreen.getInstance().owner.pendingQueue;
			q.removeAllElements();

			q = SkillScreen.getInstance().pendingQueue;
			q.removeAllElements();

			q = Hero.getInstance().owner.pendingQueue;
			q.removeAllElements();

			q = Hero.getInstance().pendingQueue;
			q.removeAllElements();

			q = SkillMenu.getInstance().owner.pendingQueue;
			q.removeAllElements();

			q = SkillMenu.getInstance().pendingQueue;
			q.removeAllElements();

			phase = 2;
			break;
		}
		case 2:
			// actionState 3 is set before beginMove starts the move to 20,19. Case 3 then polls
			// ActionNpc.isDone(true) until it reports done.
			ActionNpc.actionState = 3;
			beginMove(20, 19, 0);
			phase = 3;
			break;
		case 3:
			if (ActionNpc.isDone(true)) {
				phase = 4;
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10: {
			// blink the first actor of type 2403 in group 0
			ActorList.getInstance();
			int count = ActorList.actors.size();
			for (int n = 0; n < count; n++) {
				ActorList.getInstance();
				Actor actor = (Actor) ActorList.actors.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getGroup() != 0)
					continue;
				// Phases 4 to 10 take seven ticks. Even phases call alternation(true) and odd ones
				// call false, so the trace 4 true, 5 false through 10 true leaves the actor with
				// true. If no actor matches, phase still advances.
				if (phase % 2 == 0) {
					actor.alternation(true);
				} else {
					actor.alternation(false);
				}
				break;
			}
			phase++;
			break;
		}
		case 11:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Blinks the marked actor, then plays the skill menu's attack and the
	 * player's answer until both animations are done.
	 */
	private static void stepBlinkThenRetreat() {
		switch (phase) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: {
			ActorList.getInstance();
			int count = ActorList.actors.size();
			for (int n = 0; n < count; n++) {
				ActorList.getInstance();
				Actor actor = (Actor) ActorList.actors.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getGroup() != 0)
					continue;
				// Uses the opposite parity to stepGatherParty: phase 0 gives false, 1 gives true,
				// and so on, so the last call at phase 6 leaves alternation(false).
				if (phase % 2 == 1) {
					actor.alternation(true);
				} else {
					actor.alternation(false);
				}
				break;
			}
			phase++;
			break;
		}
		case 7:
			SkillMenu.getInstance().setActionKind(0);
			// The skill menu is turned to facing 3 one tick before action 9 starts.
			SkillMenu.getInstance().setFacing((byte) 3);
			SkillMenu.getInstance().selectAnim();
			phase = 8;
			break;
		case 8:
			SkillMenu.getInstance().setActionKind(9);
			// Case 8 makes the first stepSkillAnim call. Case 9 keeps stepping until
			// getPendingFrames is 0, then starts the player's action 5 from frame 0.
			SkillMenu.getInstance().stepSkillAnim();
			phase = 9;
			break;
		case 9:
			SkillMenu.getInstance().stepSkillAnim();
			if (SkillMenu.getInstance().getPendingFrames() == 0) {
				CombatScreen.getInstance().setActionKind(5);
				CombatScreen.getInstance().animFrame = 0;
				phase = 10;
			}
			break;
		case 10:
			CombatScreen.getInstance().stepPlayerAnim();
			if (CombatScreen.getInstance().getPendingFrames() == 0) {
				phase = 11;
			}
			break;
		case 11:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Flashes a marker over the player, runs the map's flash frames and
	 * shows the marked actor.
	 */
	private void stepFocusFlash() {
		switch (phase) {
		case 0:
			dirty = true;
			animating = false;
			// The marker sits at the player's pixel position offset by -14 and -28. For a player
			// at 100,200 the marker is at 86,172.
			targetX = CombatScreen.getInstance().pixelX - 14;
			targetY = CombatScreen.getInstance().pixelY - 28;
			phase = 1;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			animating = false;
			// Odd phases hide the marker and even phases show it. At phase 8 the marker is shown,
			// ++phase reaches 9, and dirty stays true for that tick.
			if (phase % 2 == 1) {
				dirty = false;
			} else {
				dirty = true;
			}
			if (++phase > 8) {
				dirty = true;
				phase = 9;
			}
			break;
		case 9:
			dirty = false;
			animating = false;
			// This method only writes flashStage values 8, 3 and 0. The 4 that case 12 waits for
			// therefore comes from outside this method.
			ActionNpc.flashStage = 8;
			// Jumps to the map's final frame; with 5 frames, frameIndex becomes 4.
			TileMap.getInstance().frameIndex = TileMap.getInstance().frames.length - 1;
			phase = 10;
			break;
		case 10: {
			// The player stays frozen for the rest of this script while the marked actor is shown.
			CombatScreen.getInstance().frozen = true;
			ActorList.getInstance();
			int count = ActorList.actors.size();
			for (int n = 0; n < count; n++) {
				ActorList.getInstance();
				Actor actor = (Actor) ActorList.actors.elementAt(n);
				if (actor != null && actor.getTypeId() == 2403 && actor.getGroup() == 0) {
					actor.alternation(true);
					break;
				}
			}
			phase = 11;
			break;
		}
		case 11:
			ActionNpc.flashStage = 3;
			phase = 12;
			break;
		case 12:
			if (ActionNpc.flashStage == 4) {
				ActionNpc.flashStage = 0;
				// Once flashStage 4 is seen, the flash is reset and the map returns to its first
				// frame.
				TileMap.getInstance().frameIndex = 0;
				phase = 13;
			}
			break;
		case 13:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Plays the marked actor's action, then the player's answer.
	 */
	private static void stepPlayActorAnim() {
		switch (phase) {
		case 0: {
			ActorList.getInstance();
			int count = ActorList.actors.size();
			for (int n = 0; n < count; n++) {
				ActorList.getInstance();
				Actor actor = (Actor) ActorList.actors.elementAt(n);
				if (actor != null && actor.getTypeId() == 2403 && actor.getGroup() == 0) {
					// Only the first matching actor gets action 9. Case 1 advances only from
					// inside its loop, so it needs that actor to be present.
					actor.setActionKind(9);
					break;
				}
			}
			phase = 1;
			break;
		}
		case 1: {
			ActorList.getInstance();
			int count = ActorList.actors.size();
			for (int n = 0; n < count; n++) {
				ActorList.getInstance();
				Actor actor = (Actor) ActorList.actors.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getGroup() != 0)
					continue;
				// The cast requires the matching actor to be a ThirdRole; any other type throws
				// ClassCastException.
				ThirdRole role = (ThirdRole) actor;
				role.prepareFrame();
				// mode picks the clip: 0 plays stand, 1 and 3 play walk, and 2 plays attack. Any
				// other mode plays nothing this tick.
				switch (role.mode) {
				case 0:
					role.playAnim((int) role.standAnim);
					break;
				case 1:
				case 3:
					role.playAnim((int) role.walkAnim);
					break;
				case 2:
					role.playAnim((int) role.attackAnim);
					break;
				}
				// The frame is compared with the length of the AnimTable row for the current anim
				// id. For example, a 6-frame clip returns to standing once the frame reaches 6.
				int frame = role.getFrameIndex();
				AnimTable.getInstance();
				// back to standing once the animation has run past its last frame
				if (frame >= AnimTable.frames[role.getAnimId()].length) {
					role.setActionKind(0);
					role.selectAnim();
				}
				// return skips the outer break. Phase moves to 2 only on a tick when the actor has
				// no frames pending.
				if (actor.getPendingFrames() == 0) {
					CombatScreen.getInstance().setActionKind(5);
					CombatScreen.getInstance().animFrame = 0;
					phase = 2;
					return;
				}
				break;
			}
			break;
		}
		case 2:
			CombatScreen.getInstance().stepPlayerAnim();
			if (CombatScreen.getInstance().getPendingFrames() == 0) {
				phase = 3;
			}
			break;
		case 3:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Plays the player's effect until the effect player reaches stage 16.
	 */
	private static void stepHeroEffect() {
		switch (phase) {
		case 0:
			CombatScreen.getInstance().setActionKind(9);
			CombatScreen.getInstance().setFacing((byte) 0);
			CombatScreen.getInstance().setWalkFrame(0);
			// The effect restarts at frame 0 and stage 11. Case 1 calls update every tick and
			// finishes when stage reads 16.
			EffectPlayer.getInstance().frame = 0;
			EffectPlayer.getInstance().stage = 11;
			phase = 1;
			break;
		case 1:
			EffectPlayer.getInstance().update();
			if (EffectPlayer.getInstance().stage == 16) {
				CombatScreen.getInstance().setActionKind(0);
				CombatScreen.getInstance().selectAnim();
				phase = 2;
			}
			break;
		case 2:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Blinks the marked actor a few times.
	 */
	private static void stepBlinkActor() {
		switch (phase) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: {
			ActorList.getInstance();
			int count = ActorList.actors.size();
			for (int n = 0; n < count; n++) {
				ActorList.getInstance();
				Actor actor = (Actor) ActorList.actors.elementAt(n);
				if (actor == null || actor.getTypeId() != 2403 || actor.getGroup() != 0)
					continue;
				// Phases 0 to 6 alternate starting with false and ending with false at phase 6.
				// Phase 7 then ends the script.
				if (phase % 2 == 1) {
					actor.alternation(true);
				} else {
					actor.alternation(false);
				}
				break;
			}
			phase++;
			break;
		}
		case 7:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Plays the skill screen's effect until the effect player reaches stage 16.
	 */
	private static void stepCompanionEffect() {
		switch (phase) {
		case 0:
			SkillScreen.getInstance().setActionKind(9);
			SkillScreen.getInstance().setFacing((byte) 1);
			SkillScreen.getInstance().startEffect();
			// Stage 17 is written after startEffect, so 17 is what update starts from on the next
			// tick. Like stepHeroEffect, this script waits for stage 16.
			EffectPlayer.getInstance().stage = 17;
			phase = 1;
			break;
		case 1:
			EffectPlayer.getInstance().update();
			if (EffectPlayer.getInstance().stage == 16) {
				SkillScreen.getInstance().setActionKind(3);
				// The companion ends this script in action 3, not 0.
				SkillScreen.getInstance().endEffect();
				phase = 2;
			}
			break;
		case 2:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Walks the player toward tile 24,25, calling clearPath after every step. Once arrived, it
	 * calls alternation(false) on the player and ends the script in that same tick.
	 */
	private void stepPlayerMove() {
		switch (phase) {
		case 0: {
			boolean ready = walkActorTo(CombatScreen.getInstance(), 24, 25);
			CombatScreen.getInstance().clearPath();
			if (ready) {
				phase = 1;
			}
			break;
		}
		case 1:
			CombatScreen.getInstance().alternation(false);
			phase = 2;
			// falls through to finish in the same step
		case 2:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Sends the companions away, walks the player to the door and closes it.
	 */
	private void stepEndPartyCard() {
		// arrived stays false unless actionId is 0x13 or 0x22, so with any other actionId, phase 3
		// never advances.
		boolean arrived = false;

		switch (phase) {
		case 0:
			// Sends request 1 with actionCode 0. Case 1 waits until the answering code sets
			// menuIndex to 3.
			menuIndex = 1;
			actionCode = 0;
			phase = 1;
			break;
		case 1:
			if (menuIndex == 3) {
				phase = 2;
			}
			break;
		case 2:
			CombatScreen.getInstance().setActionKind(0);
			CombatScreen.getInstance().selectAnim();

			// Row 0 of stepTable is skipped. Rows from 1 are read until the table ends or a row
			// starts with -1. Column 0 picks the companion: 1 SkillScreen, 2 Hero, 3 SkillMenu, 4
			// HeiChaoSkillScreen. With rows {x},{1},{3},{-1}, only SkillScreen and SkillMenu are
			// reset.
			for (int i = 1; i < ActionNpc.stepTable.length && ActionNpc.stepTable[i][0] != -1; i++) {
				Queue q;
				switch (ActionNpc.stepTable[i][0]) {
				case 1:
					SkillScreen.getInstance().setActionKind(0);
					SkillScreen.getInstance().selectAnim();

					q = SkillScreen.getInstance().owner.pendingQueue;
					q.removeAllElements();

					q = SkillScreen.getInstance().pendingQueue;
					q.removeAllElements();

					// Each companion's mode flag is cleared here; the matching loop in
					// stepEndPartyAction sets it back to true.
					SkillScreen.specialMode = false;
					break;
				case 2:
					Hero.getInstance().setActionKind(0);
					Hero.getInstance().selectAnim();

					q = Hero.getInstance().owner.pendingQueue;
					q.removeAllElements();

					q = Hero.getInstance().pendingQueue;
					q.removeAllElements();

					Hero.isSpecialStage = false;
					break;
				case 3:
					SkillMenu.getInstance().setActionKind(0);
					SkillMenu.getInstance().selectAnim();

					q = SkillMenu.getInstance().owner.pendingQueue;
					q.removeAllElements();

					q = SkillMenu.getInstance().pendingQueue;
					q.removeAllElements();

					SkillMenu.tutorialMode = false;
					break;
				case 4:
					HeiChaoSkillScreen.getInstance().setActionKind(0);
					HeiChaoSkillScreen.getInstance().selectAnim();

					q = HeiChaoSkillScreen.getInstance().owner.pendingQueue;
					q.removeAllElements();

					q = HeiChaoSkillScreen.getInstance().pendingQueue;
					q.removeAllElements();

					HeiChaoSkillScreen.inSkillMode = false;
					break;
				}
			}
			phase = 3;
			break;
		case 3:
			// wait until the player has reached the door
			if (ActionNpc.actionId == 0x13)
				arrived = walkActorTo(CombatScreen.getInstance(), 19, 28);
			else if (ActionNpc.actionId == 0x22)
				arrived = walkActorTo(CombatScreen.getInstance(), 41, 39);
			CombatScreen.getInstance().clearPath();
			TileMap.getInstance();
			TileMap.setViewCenter(CombatScreen.getInstance().pixelX, CombatScreen.getInstance().pixelY);
			if (arrived) {
				phase = 4;
			}
			break;
		case 4:
			CombatScreen.getInstance().setActionKind(0);
			CombatScreen.getInstance().selectAnim();
			phase = 5;
			break;
		case 5: {
			// doorstate: close
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				// Every entry of ThingLoader.things is cast to Door, so the list may hold only
				// Door objects or nulls.
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				// Only the first door with objectId 0 is started closing, with timer 0 and phase
				// 2. Case 6 updates that same door each tick until its phase is 3.
				if (door.objectId == 0) {
					door.playSequence();
					door.timer = 0;
					door.phase = (byte) 2;
					break;
				}
			}
			phase = 6;
			break;
		}
		case 6: {
			// doorstate: wait for complete close
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.objectId == 0) {
					door.update();
					if (door.phase == 3) {
						phase = 7;
					}
					break;
				}
			}
			break;
		}
		case 7:
			// Sends request 2 with actionCode 10. Case 8 waits until menuIndex returns to 0.
			menuIndex = 2;
			actionCode = 10;
			phase = 8;
			break;
		case 8:
			if (menuIndex == 0) {
				phase = 9;
			}
			break;
		case 9:
			// This ending leaves exitMode 3 on the player, whereas stepEndPartyAction leaves 5.
			CombatScreen.getInstance().exitMode = 3;
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Walks the player back out, opens the doors and brings the companions
	 * back to the player's tile.
	 */
	private void stepEndPartyAction() {
		switch (phase) {
		case 0:
			menuIndex = 1;
			actionCode = 0;
			phase = 1;
			break;
		case 1:
			if (menuIndex == 3) {
				phase = 2;
			}
			break;
		case 2:
			CombatScreen.getInstance().setActionKind(0);
			CombatScreen.getInstance().selectAnim();

			// actionState 5 is set before the move. The move's target depends on actionId: 36,25
			// for 0x13 and 42,26 for 0x22. For other ids no move begins, but case 3 still polls
			// isDone.
			ActionNpc.actionState = 5;
			if (ActionNpc.actionId == 0x13) {
				beginMove(36, 25, 0);
			} else if (ActionNpc.actionId == 0x22) {
				beginMove(42, 26, 0);
			}
			phase = 3;
			break;
		case 3:
			if (ActionNpc.isDone(true)) {
				phase = 4;
			}
			break;
		case 4: {
			// doorstate: open
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				// Every door of kind 0 or 1 is reset to phase 0 with timer 0, whereas
				// stepResetRoles touches kind 0 only.
				if (door.kind <= 1) {
					door.timer = 0;
					door.phase = (byte) 0;
				}
			}
			phase = 5;
			break;
		}
		case 5: {
			// doorstate: wait until all are open
			boolean finish = true;
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.kind <= 1) {
					door.update();
					if (door.phase != 1) {
						finish = false;
					}
				}
			}
			if (finish) {
				phase = 6;
			}
			break;
		}
		case 6:
			menuIndex = 2;
			actionCode = 10;
			phase = 7;
			break;
		case 7:
			if (menuIndex == 0) {
				phase = 8;
			}
			break;
		case 8:
			direction = 1;
			phase = 9;
			break;
		case 9:
			// Waits for direction to reach 10, then answers with 11. Case 10 waits for 20 and
			// resets direction to 0.
			if (direction == 10) {
				TileMap.getInstance();
				TileMap.setViewCenter(CombatScreen.getInstance().pixelX, CombatScreen.getInstance().pixelY);
				// Each companion listed in stepTable is placed on the player's current tile and
				// stance, read after the view has been recentred.
				int tileX = CombatScreen.getInstance().getTileX();
				int tileY = CombatScreen.getInstance().getTileY();
				byte stance = CombatScreen.getInstance().stance;

				for (int i = 1; i < ActionNpc.stepTable.length && ActionNpc.stepTable[i][0] != -1; i++) {
					Queue q;
					switch (ActionNpc.stepTable[i][0]) {
					case 1:
						placeUnit(SkillScreen.getInstance(), tileX, tileY, stance);
						SkillScreen.getInstance().setActionKind(0);
						SkillScreen.getInstance().selectAnim();

						q = SkillScreen.getInstance().owner.pendingQueue;
						q.removeAllElements();

						q = SkillScreen.getInstance().pendingQueue;
						q.removeAllElements();

						// The mode flags go back to true here, undoing what stepEndPartyCard
						// cleared.
						SkillScreen.specialMode = true;
						break;
					case 2:
						placeUnit(Hero.getInstance(), tileX, tileY, stance);
						Hero.getInstance().setActionKind(0);
						Hero.getInstance().selectAnim();

						q = Hero.getInstance().owner.pendingQueue;
						q.removeAllElements();

						q = Hero.getInstance().pendingQueue;
						q.removeAllElements();

						Hero.isSpecialStage = true;
						break;
					case 3:
						placeUnit(SkillMenu.getInstance(), tileX, tileY, stance);
						SkillMenu.getInstance().setActionKind(0);
						SkillMenu.getInstance().selectAnim();

						q = SkillMenu.getInstance().owner.pendingQueue;
						q.removeAllElements();

						q = SkillMenu.getInstance().pendingQueue;
						q.removeAllElements();

						SkillMenu.tutorialMode = true;
						break;
					case 4:
						placeUnit(HeiChaoSkillScreen.getInstance(), tileX, tileY, stance);
						HeiChaoSkillScreen.getInstance().setActionKind(0);
						HeiChaoSkillScreen.getInstance().selectAnim();

						q = HeiChaoSkillScreen.getInstance().owner.pendingQueue;
						q.removeAllElements();

						q = HeiChaoSkillScreen.getInstance().pendingQueue;
						q.removeAllElements();

						HeiChaoSkillScreen.inSkillMode = true;
						break;
					}
				}
				direction = 11;
				phase = 10;
			}
			break;
		case 10:
			if (direction == 20) {
				direction = 0;
				phase = 11;
			}
			break;
		case 11:
			CombatScreen.getInstance().exitMode = 5;
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}

	/**
	 * Opens the doors of kind 0 and waits until they are open.
	 */
	private static void stepResetRoles() {
		switch (phase) {
		case 0: {
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.kind == 0) {
					door.timer = 0;
					door.phase = (byte) 0;
				}
			}
			phase = 1;
			break;
		}
		case 1: {
			// Uses the same wait as stepEndPartyAction but for kind 0 doors only. With no kind 0
			// doors, it finishes in one tick.
			boolean finish = true;
			int count = ThingLoader.things.size();
			for (int t = 0; t < count; t++) {
				Door door = (Door) ThingLoader.things.elementAt(t);
				if (door == null)
					continue;
				if (door.kind == 0) {
					door.update();
					if (door.phase != 1) {
						finish = false;
					}
				}
			}
			if (finish) {
				phase = 2;
			}
			break;
		}
		case 2:
			phase = -1;
			eventId = -1;
			ActionNpc.running = false;
			break;
		}
	}
}
