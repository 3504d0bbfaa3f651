/*
 * Defines a Unit whose sprite sheet and tables come from the 1001 package and are kept in static
 * fields shared by every instance. The first constructor call loads them, and unload clears all
 * four, so the next construction loads them again. onMove steps frames through motionTable and
 * changes the action kind at the end of a row. paint and paintOverlay draw from the same static
 * data, and the hit overlay comes from SpriteBank.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PreloadedMenu extends Unit {
	// Sprite data shared by all instances, loaded on first use.
	private static Image sheetImage = null;
	/**
	 * Picture data from 1001.pdat, passed alongside the sheet to every draw call.
	 */
	private static short[] spriteTable;
	/**
	 * Frame definitions from 1001.fdat.
	 */
	private static short[][] frameTable;
	/**
	 * Motion rows from 1001.mdat. getAnimState selects a row, and getFrame counts positions within
	 * that row.
	 */
	private static short[][] motionTable;

	public PreloadedMenu(int i) {
		// Only sheetImage is tested, so all four loads happen together on the first construction.
		// unload nulls all four at once, which keeps this single check valid.
		if (PreloadedMenu.sheetImage == null) {
			PreloadedMenu.sheetImage = ResourceUtil.loadPackedImage("/1001.pkg", "1001.png");
			PreloadedMenu.spriteTable = ResourceUtil.loadPicFile("/1001.pkg", "1001.pdat");
			PreloadedMenu.frameTable = ResourceUtil.loadFdatFile("/1001.pkg", "1001.fdat");
			PreloadedMenu.motionTable = ResourceUtil.loadMdatFile("/1001.pkg", "1001.mdat");
		}
		this.startAction();
		this.initStateIndices();
		this.selectStandAnim();
	}

	/**
	 * Assigns each role a row of motionTable. idleAnim and walkAnim share row 0, guardFront and
	 * deathAnim share row 2, and the walk and attack roles share rows 4 to 6 by facing.
	 */
	private void initStateIndices() {
		this.idleAnim = 0;
		this.walkAnim = 0;
		this.attackAnim = 1;
		this.guardFront = 2;
		this.deathAnim = 2;
		this.guardBack = 3;
		this.stateHit = 0;
		this.stateHitB = 0;
		this.stateDie = 1;
		this.walkBack = 4;
		this.walkSide = 5;
		this.walkFront = 6;
		this.eventId = -1;
		this.attackFront = 4;
		this.attackSide = 5;
		this.attackBack = 6;
		this.stateGuard = 10;
		this.stateGuardB = 10;
		this.deadBack = 11;
		this.stateStart = 7;
		this.stateBreak = 8;
		this.stateEnd = 9;
	}

	public final void paint(final Graphics graphics) {
		super.drawVisible(graphics, PreloadedMenu.sheetImage, PreloadedMenu.spriteTable, PreloadedMenu.frameTable, PreloadedMenu.motionTable);
	}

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
		// At the end of the motion row, a loaded battle sends the unit back to kind 0; otherwise
		// it goes to kind 1 and re-runs selectStandAnim.
		if (this.getFrame() >= PreloadedMenu.motionTable[this.getAnimState()].length) {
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
	 * Loads character 1001 and re-applies the rows before switching to kind 0.
	 */
	public final void onReset() {
		this.loadCharacter((short) 1001);
		this.initStateIndices();
		this.setActionKind(0);
	}

	/**
	 * Inactive units skip all drawing. Kind 0 draws the stand pose, kind 2 the walk, and kind 10
	 * the current row plus the Byhit sprite at animFrame, mirrored when direction is 1.
	 */
	public final void paintOverlay(final Graphics graphics) {
		if (!this.active) {
			return;
		}
		switch (this.getActionKind()) {
		case 0: {
			this.drawStand(graphics, PreloadedMenu.sheetImage, PreloadedMenu.spriteTable, PreloadedMenu.frameTable, PreloadedMenu.motionTable);
			return;
		}
		case 2: {
			this.drawWalk(graphics, PreloadedMenu.sheetImage, PreloadedMenu.spriteTable, PreloadedMenu.frameTable, PreloadedMenu.motionTable);
			break;
		}
		case 10: {
			final Graphics graphics2 = graphics;
			final PreloadedMenu preloadedMenu = this;
			preloadedMenu.drawFrameAt(graphics2, preloadedMenu.getAnimState(), PreloadedMenu.sheetImage, PreloadedMenu.spriteTable, PreloadedMenu.frameTable, PreloadedMenu.motionTable);
			ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics2, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][preloadedMenu.animFrame]], SpriteBank.pdataByhit, preloadedMenu.drawX, preloadedMenu.drawY, 0, preloadedMenu.direction == 1);
			return;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * When animFrame passes 3 it wraps to 0 and the unit returns to kind 0, so kind 10 lasts four
	 * calls. Direction then sets stateEnd, stateBreak or stateStart (rows 9, 8 and 7).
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
	 * Clears the data shared by all instances, not only this one. The next constructor call
	 * reloads it because sheetImage is null again.
	 */
	public final void unload() {
		PreloadedMenu.sheetImage = null;
		PreloadedMenu.spriteTable = null;
		PreloadedMenu.frameTable = null;
		PreloadedMenu.motionTable = null;
	}
}
