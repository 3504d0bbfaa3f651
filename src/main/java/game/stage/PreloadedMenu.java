package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Unit whose sprite set 1001 is held in static fields, so all instances share one copy. This class
 * never starts inactive.
 */
public final class PreloadedMenu extends Unit {
	// Sprite data shared by all instances, loaded on first use.
	private static Image sheetImage = null;
	private static short[] spriteTable;
	private static short[][] frameTable;
	private static short[][] motionTable;

	public PreloadedMenu(int i) {
		// Loads the sprite set only once. unload nulls the fields, so the next constructor reloads
		// them.
		if (PreloadedMenu.sheetImage == null) {
			PreloadedMenu.sheetImage = ResourceUtil.loadPackedImage("/1001.pkg", "1001.png");
			PreloadedMenu.spriteTable = ResourceUtil.loadPicFile("/1001.pkg", "1001.pdat");
			PreloadedMenu.frameTable = ResourceUtil.loadFdatFile("/1001.pkg", "1001.fdat");
			PreloadedMenu.motionTable = ResourceUtil.loadMdatFile("/1001.pkg", "1001.mdat");
		}
		this.startAction();
		this.initStateIndices();
		this.load2302();
	}

	/**
	 * Front and side share rows for hit, guard, idle and dead, so only back has its own row for
	 * those poses.
	 */
	private void initStateIndices() {
		this.animType0 = 0;
		this.animType1 = 0;
		this.animType2 = 1;
		this.animType3 = 2;
		this.animType4 = 2;
		this.animType5 = 3;
		this.animType6 = 0;
		this.animType7 = 0;
		this.animType8 = 1;
		this.animType9 = 4;
		this.animType10 = 5;
		this.animType11 = 6;
		this.animType12 = -1;
		this.animType13 = 4;
		this.animType14 = 5;
		this.animType15 = 6;
		this.animType16 = 10;
		this.animType17 = 10;
		this.animType18 = 11;
		this.animType19 = 7;
		this.animType20 = 8;
		this.animType21 = 9;
	}

	public final void paint(final Graphics graphics) {
		super.drawVisible(graphics, PreloadedMenu.sheetImage, PreloadedMenu.spriteTable, PreloadedMenu.frameTable, PreloadedMenu.motionTable);
	}

	public final void onMove() {
		this.loadSpHuo();
		switch (this.direction) {
		case 0: {
			this.setAnimState(this.animType11);
			break;
		}
		case 1:
		case 3: {
			this.setAnimState(this.animType10);
			break;
		}
		case 2: {
			this.setAnimState(this.animType9);
			break;
		}
		}
		// At the end of the motion row, a loaded battle sends the unit back to kind 0; otherwise
		// it goes to kind 1 and re-runs load2302.
		if (this.getFrame() >= PreloadedMenu.motionTable[this.load1000()].length) {
			this.load2514();
			if (BattleScreen.loaded) {
				this.setActionKind(0);
			} else {
				this.setActionKind(1);
				this.state = 0;
				this.load2302();
			}
		}
	}

	public final void onReset() {
		this.loadCharacter((short) 1001);
		this.initStateIndices();
		this.setActionKind(0);
	}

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
			preloadedMenu.drawSkill(graphics2, preloadedMenu.load1000(), PreloadedMenu.sheetImage, PreloadedMenu.spriteTable, PreloadedMenu.frameTable, PreloadedMenu.motionTable);
			ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics2, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][preloadedMenu.animFrame]], SpriteBank.pdataByhit, preloadedMenu.drawX, preloadedMenu.drawY, 0, preloadedMenu.direction == 1);
			return;
		}
		default: {
			break;
		}
		}
	}

	public final void onAnimate() {
		this.loadSpHuo();
		++this.animFrame;
		// animFrame wraps after 3 so it stays a valid index into hit row 0 used by paintOverlay.
		if (this.animFrame > 3) {
			this.animFrame = 0;
			this.setActionKind(0);
			this.setActionKind(0);
		}
		switch (this.direction) {
		case 0: {
			this.setAnimState(this.animType21);
			break;
		}
		case 1:
		case 3: {
			this.setAnimState(this.animType20);
			return;
		}
		case 2: {
			this.setAnimState(this.animType19);
			return;
		}
		}
	}

	/**
	 * Clears the shared tables for all instances, not just this one.
	 */
	public final void unload() {
		PreloadedMenu.sheetImage = null;
		PreloadedMenu.spriteTable = null;
		PreloadedMenu.frameTable = null;
		PreloadedMenu.motionTable = null;
	}
}
