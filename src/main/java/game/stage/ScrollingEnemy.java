/*
 * Defines a Unit drawn from SpriteBank's 1002 sprite set, which the constructor loads and unload
 * releases. In action kind 6, paint also layers a frame from the SpDoor set and, in some cases, a
 * 1002 frame on top. animState2 and frameIndex select these layers; the constructor zeroes them
 * and nothing else in this class changes them. onMove and onAnimate advance frames and return the
 * unit to kind 0 or 1 when a sequence ends. The unit starts inactive on map 4.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;

public final class ScrollingEnemy extends Unit {
	/**
	 * Chooses which SpDoor row paint uses in kind 6: 0, 1 or 2. Any other value draws no extra
	 * layer.
	 */
	public byte animState2;
	/**
	 * Position within the chosen SpDoor row. Rows 0 and 2 use it directly; row 1 wraps it by that
	 * row's length.
	 */
	public byte frameIndex;

	public ScrollingEnemy(int i) {
		this.animState2 = 0;
		this.frameIndex = 0;
		// The sprite set must be loaded before startAction and selectStandAnim run, since later drawing
		// reads SpriteBank's 1002 tables.
		SpriteBank.load1002();
		startAction();
		this.initStateIndices();
		if (GameState.mapId == 4) {
			this.setActive(false);
		}
		this.selectStandAnim();
	}

	/**
	 * Assigns each role a row of maps1002, from 15 to 29. The hit states reuse rows 15 to 17, and
	 * walking and attacking share rows 21 to 23 by facing.
	 */
	private void initStateIndices() {
		this.idleAnim = 15;
		this.walkAnim = 16;
		this.attackAnim = 17;
		this.guardFront = 18;
		this.deathAnim = 19;
		this.guardBack = 20;
		this.stateHit = 15;
		this.stateHitB = 16;
		this.stateDie = 17;
		this.walkBack = 21;
		this.walkSide = 22;
		this.walkFront = 23;
		this.eventId = -1;
		this.attackFront = 21;
		this.attackSide = 22;
		this.attackBack = 23;
		this.stateGuard = 27;
		this.stateGuardB = 28;
		this.deadBack = 29;
		this.stateStart = 24;
		this.stateBreak = 25;
		this.stateEnd = 26;
	}

	public final void paint(final Graphics graphics) {
		super.drawVisible(graphics, SpriteBank.image1002, SpriteBank.pdata1002, SpriteBank.frames1002, SpriteBank.maps1002);
		// Only kind 6 draws anything beyond drawVisible.
		switch (this.getActionKind()) {
		case 6: {
			final Graphics graphics2 = graphics;
			final ScrollingEnemy enemy = this;
			// n is the horizontal offset and n3 the 1002 frame drawn on top. Both keep their
			// defaults of -2 and 35 for direction 2. Direction 0 gives 39, direction 3 gives 37,
			// and direction 1 gives an offset of +2 with frame 37.
			int n = -2;
			int n3 = 35;
			if (enemy.direction == 0) {
				final int n4 = 39;
				n = -2;
				n3 = n4;
			} else if (enemy.direction == 3) {
				final int n5 = 37;
				n = -2;
				n3 = n5;
			} else if (this.direction == 1) {
				final int n6 = 37;
				n = 2;
				n3 = n6;
			}
			switch (this.animState2) {
			case 0: {
				// Row 0 draws only the SpDoor frame, at (pixelX + n, pixelY - 2).
				final int n7 = enemy.pixelX + n;
				final int n8 = enemy.pixelY - 2;
				final short short1 = SpriteBank.mapsSpDoor[0][this.frameIndex];
				enemy.drawFrameAtPoint(graphics2, n7, n8, short1, SpriteBank.imageSpDoor, SpriteBank.pdataSpDoor, SpriteBank.framesSpDoor);
				return;
			}
			case 1: {
				final byte currentFrame = this.frameIndex;
				// The modulo keeps any frameIndex inside row 1; for example, index 7 in a 3-entry
				// row uses entry 1.
				final int b = currentFrame % SpriteBank.mapsSpDoor[1].length;
				final int n9 = enemy.pixelX + n;
				final int n10 = enemy.pixelY - 2;
				final short short2 = SpriteBank.mapsSpDoor[1][b];
				enemy.drawFrameAtPoint(graphics2, n9, n10, short2, SpriteBank.imageSpDoor, SpriteBank.pdataSpDoor, SpriteBank.framesSpDoor);
				// The sprite overlay only shows on every other frame.
				if (this.frameIndex % 2 == 0) {
					enemy.drawFrames(graphics2, n3, SpriteBank.image1002, SpriteBank.pdata1002, SpriteBank.frames1002);
					return;
				}
				return;
			}
			case 2: {
				// Row 2 always draws both the SpDoor frame and the 1002 frame n3.
				final int n11 = enemy.pixelX + n;
				final int n12 = enemy.pixelY - 2;
				final short short3 = SpriteBank.mapsSpDoor[2][this.frameIndex];
				enemy.drawFrameAtPoint(graphics2, n11, n12, short3, SpriteBank.imageSpDoor, SpriteBank.pdataSpDoor, SpriteBank.framesSpDoor);
				enemy.drawFrames(graphics2, n3, SpriteBank.image1002, SpriteBank.pdata1002, SpriteBank.frames1002);
				return;
			}
			default: {
				return;
			}
			}
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Picks the walk row from direction. At the end of the row the unit goes to kind 0 inside a
	 * loaded battle; otherwise it goes to kind 1, with state cleared and the stand animation
	 * re-selected.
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
		if (frame >= SpriteBank.maps1002[this.getAnimState()].length) {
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
	 * Loads character 1002 and re-applies the row indices before switching to kind 0.
	 */
	public final void onReset() {
		this.loadCharacter((short) 1002);
		this.initStateIndices();
		this.setActionKind(0);
	}

	/**
	 * Unlike paint, this draws nothing for inactive units. Kind 10 adds the Byhit sprite at
	 * animFrame, mirrored when direction is 1.
	 */
	public final void paintOverlay(final Graphics graphics) {
		if (!this.active) {
			return;
		}
		switch (this.getActionKind()) {
		case 0: {
			this.drawStand(graphics, SpriteBank.image1002, SpriteBank.pdata1002, SpriteBank.frames1002, SpriteBank.maps1002);
			break;
		}
		case 2: {
			this.drawWalk(graphics, SpriteBank.image1002, SpriteBank.pdata1002, SpriteBank.frames1002, SpriteBank.maps1002);
			break;
		}
		case 10: {
			final Graphics graphics2 = graphics;
			final ScrollingEnemy enemy = this;
			this.drawFrameAt(graphics2, enemy.getAnimState(), SpriteBank.image1002, SpriteBank.pdata1002, SpriteBank.frames1002, SpriteBank.maps1002);
			ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics2, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][enemy.animFrame]], SpriteBank.pdataByhit, enemy.drawX, enemy.drawY, 0, enemy.direction == 1);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * The row update sits in the else branch, so the call that wraps animFrame leaves the anim
	 * state unchanged. For example, at animFrame 3 the next call sets animFrame to 0 and the kind
	 * to 0 without choosing a row.
	 */
	public final void onAnimate() {
		this.advanceFrame();
		++this.animFrame;
		if (this.animFrame > 3) {
			this.animFrame = 0;
			this.setActionKind(0);
		} else {
			switch (this.direction) {
			case 0: {
				this.setAnimState(this.stateEnd);
				break;
			}
			case 1:
			case 3: {
				this.setAnimState(this.stateBreak);
				break;
			}
			case 2: {
				this.setAnimState(this.stateStart);
				break;
			}
			}
		}
	}

	/**
	 * Releases the 1002 set held by SpriteBank.
	 */
	public final void unload() {
		SpriteBank.unload1002();
	}
}
