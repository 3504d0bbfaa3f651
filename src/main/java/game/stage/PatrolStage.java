/*
 * Defines a Unit drawn from SpriteBank's 1005 sprite set, which the constructor loads and unload
 * releases. The tick handlers advance the frame within the row chosen by direction, and switch the
 * action kind when the row or the four-step hit count runs out. paint draws through drawVisible,
 * and paintOverlay draws according to the action kind. The unit starts inactive on map 0.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;

public final class PatrolStage extends Unit {
	/**
	 * Loads the sprites before startAction and selectStandAnim. When the first two waypoints share
	 * x and y, the kind is set to 0.
	 */
	public PatrolStage(final int n) {
		SpriteBank.load1005();
		this.startAction();
		this.initStateIndices();
		if (this.waypoints[0][0] == this.waypoints[1][0] && this.waypoints[0][1] == this.waypoints[1][1]) {
			this.setActionKind(0);
		}
		if (GameState.mapId == 0) {
			this.setActive(false);
		}
		this.selectStandAnim();
	}

	/**
	 * Rows 0 to 2 serve both the first three roles and stateHit, stateHitB and stateDie. Walking
	 * and attacking share rows 6 to 8 by facing, and rows 9 to 14 hold the hit-phase and guard
	 * states.
	 */
	private void initStateIndices() {
		this.idleAnim = 0;
		this.walkAnim = 1;
		this.attackAnim = 2;
		this.guardFront = 3;
		this.deathAnim = 4;
		this.guardBack = 5;
		this.stateHit = 0;
		this.stateHitB = 1;
		this.stateDie = 2;
		this.walkBack = 6;
		this.walkSide = 7;
		this.walkFront = 8;
		this.eventId = -1;
		this.attackFront = 6;
		this.attackSide = 7;
		this.attackBack = 8;
		this.stateGuard = 12;
		this.stateGuardB = 13;
		this.deadBack = 14;
		this.stateStart = 9;
		this.stateBreak = 10;
		this.stateEnd = 11;
	}

	public final void paint(final Graphics graphics) {
		super.drawVisible(graphics, SpriteBank.image1005, SpriteBank.pdata1005, SpriteBank.frames1005, SpriteBank.maps1005);
	}

	/**
	 * Picks the walk row from direction (1 and 3 share walkSide). Once the frame count reaches
	 * that row's length in maps1005, the unit always returns to kind 0 with its stand animation,
	 * whatever BattleScreen.loaded is.
	 */
	public final void advanceLoop() {
		this.advanceFrame();
		switch (this.direction) {
		case 0: {
			this.setAnimState(this.walkFront);
			break;
		}
		case 1:
		case 3: {
			this.setAnimState(this.walkSide);
			break;
		}
		case 2: {
			this.setAnimState(this.walkBack);
			break;
		}
		}
		final int frame = this.getFrame();
		if (frame >= SpriteBank.maps1005[this.getAnimState()].length) {
			this.resetFrame();
			this.setActionKind(0);
			this.selectStandAnim();
		}
	}

	/**
	 * Steps like advanceLoop, but the end of the row depends on BattleScreen.loaded. Inside a
	 * loaded battle the unit goes to kind 0; outside it goes to kind 1, with state set to 0 and
	 * the stand animation re-selected.
	 */
	public final void onMove() {
		this.advanceFrame();
		switch (this.direction) {
		case 0: {
			this.setAnimState(this.walkFront);
			break;
		}
		case 1:
		case 3: {
			this.setAnimState(this.walkSide);
			break;
		}
		case 2: {
			this.setAnimState(this.walkBack);
			break;
		}
		}
		final int frame = this.getFrame();
		if (frame >= SpriteBank.maps1005[this.getAnimState()].length) {
			this.resetFrame();
			if (BattleScreen.loaded) {
				this.setActionKind(0);
			} else {
				this.setActionKind(1);
				this.state = 0;
				this.selectStandAnim();
			}
		}
	}

	/**
	 * Loads character 1009, then re-applies the row indices before switching to kind 0.
	 */
	public final void onReset() {
		this.loadCharacter((short) 1009);
		this.initStateIndices();
		this.setActionKind(0);
	}

	/**
	 * Inactive units draw nothing. Kind 10 draws the current row plus the Byhit sprite indexed by
	 * animFrame, mirrored when direction is 1.
	 */
	public final void paintOverlay(final Graphics graphics) {
		if (!this.active) {
			return;
		}
		switch (this.getActionKind()) {
		case 0: {
			this.drawStand(graphics, SpriteBank.image1005, SpriteBank.pdata1005, SpriteBank.frames1005, SpriteBank.maps1005);
			return;
		}
		case 2: {
			this.drawWalk(graphics, SpriteBank.image1005, SpriteBank.pdata1005, SpriteBank.frames1005, SpriteBank.maps1005);
			break;
		}
		case 10: {
			final Graphics graphics2 = graphics;
			final PatrolStage patrolStage = this;
			this.drawFrameAt(graphics2, patrolStage.getAnimState(), SpriteBank.image1005, SpriteBank.pdata1005, SpriteBank.frames1005, SpriteBank.maps1005);
			ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics2, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][patrolStage.animFrame]], SpriteBank.pdataByhit, patrolStage.drawX, patrolStage.drawY, 0, patrolStage.direction == 1);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * animFrame steps 1, 2, 3 and then wraps to 0 with kind 0. After the wrap, direction still
	 * picks stateEnd (row 11), stateBreak (10) or stateStart (9).
	 */
	public final void onAnimate() {
		this.advanceFrame();
		++this.animFrame;
		if (this.animFrame > 3) {
			this.animFrame = 0;
			this.setActionKind(0);
			this.setActionKind(0);
		}
		switch (this.direction) {
		case 0: {
			this.setAnimState(this.stateEnd);
			break;
		}
		case 1:
		case 3: {
			this.setAnimState(this.stateBreak);
			return;
		}
		case 2: {
			this.setAnimState(this.stateStart);
			return;
		}
		}
	}

	/**
	 * Releases the 1005 set held by SpriteBank.
	 */
	public final void unload() {
		SpriteBank.unload1005();
	}
}
