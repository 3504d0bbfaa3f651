/*
 * Defines a Unit whose sprite sheet and tables come from the 1008 package and are kept in static
 * fields shared by all instances. The first constructor call loads them, and unload nulls them so
 * the next construction reloads. onMove advances the frame within the row chosen by direction and
 * switches the action kind at the end of the row. paintOverlay draws by action kind, taking its
 * hit sprite from SpriteBank. The unit starts inactive on map 26.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PreloadedStage extends Unit {
	// Sprite data shared by all instances, loaded on first use.
	private static Image sheetImage = null;
	/**
	 * Picture data from 1008.pdat, passed with the sheet on every draw.
	 */
	private static short[] spriteTable;
	/**
	 * Frame definitions from 1008.fdat.
	 */
	private static short[][] frameTable;
	/**
	 * Motion rows from 1008.mdat, indexed by getAnimState.
	 */
	private static short[][] motionTable;

	public PreloadedStage(int i) {
		// The null check on sheetImage alone guards all four loads, so they must always be set and
		// cleared together.
		if (PreloadedStage.sheetImage == null) {
			PreloadedStage.sheetImage = ResourceUtil.loadPackedImage("/1008.pkg", "1008.png");
			PreloadedStage.spriteTable = ResourceUtil.loadPicFile("/1008.pkg", "1008.pdat");
			PreloadedStage.frameTable = ResourceUtil.loadFdatFile("/1008.pkg", "1008.fdat");
			PreloadedStage.motionTable = ResourceUtil.loadMdatFile("/1008.pkg", "1008.mdat");
		}
		this.startAction();
		this.initStateIndices();
		if (GameState.mapId == 26) {
			this.setActive(false);
		}
		this.selectStandAnim();
	}

	/**
	 * Rows 0 to 2 serve both the idle, walk and attack roles and the guard, death and hit roles.
	 * Walking and attacking share rows 3 to 5 by facing, and rows 6 to 11 hold the hit-phase and
	 * guard states.
	 */
	private void initStateIndices() {
		this.idleAnim = 0;
		this.walkAnim = 1;
		this.attackAnim = 2;
		this.guardFront = 0;
		this.deathAnim = 1;
		this.guardBack = 2;
		this.stateHit = 0;
		this.stateHitB = 1;
		this.stateDie = 2;
		this.walkBack = 3;
		this.walkSide = 4;
		this.walkFront = 5;
		this.eventId = -1;
		this.attackFront = 3;
		this.attackSide = 4;
		this.attackBack = 5;
		this.stateGuard = 9;
		this.stateGuardB = 10;
		this.deadBack = 11;
		this.stateStart = 6;
		this.stateBreak = 7;
		this.stateEnd = 8;
	}

	public final void paint(final Graphics graphics) {
		super.drawVisible(graphics, PreloadedStage.sheetImage, PreloadedStage.spriteTable, PreloadedStage.frameTable, PreloadedStage.motionTable);
	}

	/**
	 * Picks the walk row from direction; 1 and 3 share walkSide, and other values keep the current
	 * row.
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
		// Frames are counted against the current motion row, so the row index from getAnimState must
		// exist in motionTable.
		if (this.getFrame() >= PreloadedStage.motionTable[this.getAnimState()].length) {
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
	 * Loads character 1008, then restores the row indices before switching to kind 0.
	 */
	public final void onReset() {
		this.loadCharacter((short) 1008);
		this.initStateIndices();
		this.setActionKind(0);
	}

	/**
	 * Draws nothing for inactive units. Kind 10 adds the Byhit sprite at animFrame over the
	 * current row, flipped when direction is 1.
	 */
	public final void paintOverlay(final Graphics graphics) {
		if (!this.active) {
			return;
		}
		switch (this.getActionKind()) {
		case 0: {
			this.drawStand(graphics, PreloadedStage.sheetImage, PreloadedStage.spriteTable, PreloadedStage.frameTable, PreloadedStage.motionTable);
			return;
		}
		case 2: {
			this.drawWalk(graphics, PreloadedStage.sheetImage, PreloadedStage.spriteTable, PreloadedStage.frameTable, PreloadedStage.motionTable);
			break;
		}
		case 10: {
			final Graphics graphics2 = graphics;
			final PreloadedStage preloadedStage = this;
			preloadedStage.drawFrameAt(graphics2, preloadedStage.getAnimState(), PreloadedStage.sheetImage, PreloadedStage.spriteTable, PreloadedStage.frameTable, PreloadedStage.motionTable);
			ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics2, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][preloadedStage.animFrame]], SpriteBank.pdataByhit, preloadedStage.drawX, preloadedStage.drawY, 0, preloadedStage.direction == 1);
			return;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * animFrame counts 1, 2, 3 and then wraps to 0 with kind 0. Direction then picks stateEnd (8),
	 * stateBreak (7) or stateStart (6).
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
	 * Nulls the shared sheet and tables for every instance, so the next constructor call loads
	 * them again.
	 */
	public final void unload() {
		PreloadedStage.sheetImage = null;
		PreloadedStage.spriteTable = null;
		PreloadedStage.frameTable = null;
		PreloadedStage.motionTable = null;
	}
}
