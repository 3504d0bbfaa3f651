/*
 * Defines a Unit drawn from SpriteBank's 1000 sprite set, which the constructor loads and unload
 * releases. The constructor sets action kind 4 when the first two waypoints coincide, and
 * deactivates the unit on low progress or on certain maps. The tick handlers (onIdle, advanceIdle,
 * onMove, onAnimate) step frame counters and switch the action kind when a sequence runs out.
 * paint and paintOverlay choose what to draw from the current action kind, reading the same
 * counters.
 */
package game.stage;

import app.actor.SpriteBank;
import app.map.TileMap;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;

public final class BlinkingTile extends Unit {
	/**
	 * Frame numbers for action kind 4. paint draws hopFrames[hopIndex], and onIdle steps hopIndex,
	 * so the array's 6 entries set the cycle length.
	 */
	private byte[] hopFrames;
	public byte hopIndex;
	/**
	 * Second-layer frame indices for kind 5, read with the same animIndex as animSequence.
	 */
	private byte[] directions;
	/**
	 * Frame numbers drawn in kind 5, one per animIndex value. animIndex is public and this class
	 * never advances it, so whoever steps it must keep it below the 14 entries.
	 */
	public byte[] animSequence;
	public byte animIndex;

	/**
	 * Loads the sprites before startAction, and settles the action kind and active flag before
	 * selectStandAnim runs. The deactivation checks are tried in order: progress at or below 14,
	 * then map 0 with subtype 3 or less, then map 4. For example, progress 20 on map 0 stays
	 * inactive for subtype 2 but stays active for subtype 5.
	 */
	public BlinkingTile(int i) {
		this.hopFrames = new byte[]{37, 76, 37, 76, 37, 76};
		this.hopIndex = 0;
		this.directions = new byte[]{1, 0, 1, 2, 3};
		this.animSequence = new byte[]{48, 48, 58, 58, 48, 48, 58, 58, 37, 76, 37, 76, 37, 76};
		this.animIndex = 0;
		SpriteBank.load1000();
		this.startAction();
		this.initStateIndices();
		// When the first two waypoints share both x and y, the unit starts in kind 4, whose frames
		// come from hopFrames.
		if (this.waypoints[0][0] == this.waypoints[1][0] && this.waypoints[0][1] == this.waypoints[1][1]) {
			this.setActionKind(4);
		}
		if (GameState.progress <= 14) {
			this.setActive(false);
		} else if (GameState.mapId == 0 && this.getSubType() <= 3) {
			this.setActive(false);
		} else if (GameState.mapId == 4) {
			this.setActive(false);
		}
		this.selectStandAnim();
	}

	/**
	 * Assigns each animation role a row of the 1000 motion tables. Most roles share rows 9 to 13,
	 * so several states show the same motion. onReset calls this again, which also resets eventId
	 * to -1.
	 */
	private void initStateIndices() {
		this.idleAnim = 9;
		this.walkAnim = 9;
		this.attackAnim = 9;
		this.guardFront = 10;
		this.deathAnim = 10;
		this.guardBack = 10;
		this.stateHit = 9;
		this.stateHitB = 9;
		this.stateDie = 9;
		this.walkBack = 11;
		this.walkSide = 11;
		this.walkFront = 11;
		this.eventId = -1;
		this.attackFront = 11;
		this.attackSide = 11;
		this.attackBack = 11;
		this.stateGuard = 13;
		this.stateGuardB = 13;
		this.deadBack = 13;
		this.stateStart = 12;
		this.stateBreak = 12;
		this.stateEnd = 12;
	}

	public final void paint(final Graphics graphics) {
		// drawVisible runs on every call, even for inactive units. The extra layers below need the
		// unit active and image1000 non-null.
		super.drawVisible(graphics, SpriteBank.image1000, SpriteBank.pdata1000, SpriteBank.frames1000, SpriteBank.maps1000);
		if (this.active) {
			if (SpriteBank.image1000 != null) {
				// Outside battle, skip drawing when the tile is off the visible map area.
				if (!BattleScreen.loaded) {
					// The culling margins are uneven: 20 pixels on each side horizontally, none
					// above and 70 below. With viewY 100 and viewHeight 200, pixelY 370 is drawn
					// and 371 is skipped.
					if (this.pixelX < TileMap.getInstance().viewX - 20) {
						return;
					}
					if (this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) {
						return;
					}
					if (this.pixelY < TileMap.getInstance().viewY) {
						return;
					}
					if (this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
						return;
					}
				}
				// Only kinds 4 and 5 add drawing here; any other kind draws only what drawVisible
				// did.
				switch (this.getActionKind()) {
				case 4: {
					final BlinkingTile blinkingTile = this;
					final byte b = blinkingTile.hopFrames[blinkingTile.hopIndex];
					blinkingTile.drawFrames(graphics, b, SpriteBank.image1000, SpriteBank.pdata1000, SpriteBank.frames1000);
					return;
				}
				case 5: {
					final Graphics graphics3 = graphics;
					final BlinkingTile blinkingTile2 = this;
					final byte b2 = blinkingTile2.animSequence[blinkingTile2.animIndex];
					blinkingTile2.drawFrames(graphics3, b2, SpriteBank.image1000, SpriteBank.pdata1000, SpriteBank.frames1000);
					final byte animIndex = this.animIndex;
					// The second layer is drawn only while animIndex is below the length of row 0
					// of mapsSpLeiNormal, so it can stop before animSequence does.
					if (animIndex < SpriteBank.mapsSpLeiNormal[0].length) {
						final int n3 = blinkingTile2.pixelX;
						final int n4 = blinkingTile2.pixelY;
						final byte b3 = blinkingTile2.directions[blinkingTile2.animIndex];
						blinkingTile2.drawFrameAtPoint(graphics3, n3, n4, b3, SpriteBank.imageSpLeiNormal, SpriteBank.pdataSpLeiNormal, SpriteBank.framesSpLeiNormal);
					}
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	}

	/**
	 * Advances one hop frame per call. When hopIndex goes from 5 to 6 it equals the array length,
	 * so it wraps to 0 and the unit leaves kind 4 for kind 0 with its stand animation re-selected.
	 */
	public final void onIdle() {
		++this.hopIndex;
		if (this.hopIndex >= this.hopFrames.length) {
			this.hopIndex = 0;
			this.setActionKind(0);
			this.selectStandAnim();
		}
	}

	/**
	 * Sets the walk row from direction: 0 uses walkFront, 1 and 3 use walkSide, 2 uses walkBack,
	 * and any other value keeps the current row. When getFrame reaches the row's length in
	 * maps1000, the unit ends the motion.
	 */
	public final void advanceIdle() {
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
		// Unlike onMove, this always returns to kind 0 and calls selectStandAnim, whether or not a battle
		// is loaded.
		if (frame >= SpriteBank.maps1000[this.getAnimState()].length) {
			this.resetFrame();
			this.setActionKind(0);
			this.selectStandAnim();
		}
	}

	/**
	 * Uses the same row choice as advanceIdle. At the end of the row the unit goes to kind 0
	 * inside a loaded battle; otherwise it goes to kind 1, with state cleared and the stand
	 * animation re-selected.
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
		if (frame >= SpriteBank.maps1000[this.getAnimState()].length) {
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
	 * Re-applies this class's row indices after loadCharacter, so they are in place before the
	 * unit returns to kind 0.
	 */
	public final void onReset() {
		this.loadCharacter((short) 1000);
		this.initStateIndices();
		this.setActionKind(0);
	}

	/**
	 * Draws only for active units: kind 0 draws the stand pose, kind 2 the walk, and kind 10 the
	 * current row plus a hit sprite.
	 */
	public final void paintOverlay(final Graphics graphics) {
		if (!this.active) {
			return;
		}
		switch (this.getActionKind()) {
		case 0: {
			this.drawStand(graphics, SpriteBank.image1000, SpriteBank.pdata1000, SpriteBank.frames1000, SpriteBank.maps1000);
			return;
		}
		case 2: {
			this.drawWalk(graphics, SpriteBank.image1000, SpriteBank.pdata1000, SpriteBank.frames1000, SpriteBank.maps1000);
			break;
		}
		case 10: {
			final Graphics graphics2 = graphics;
			final BlinkingTile blinkingTile = this;
			this.drawFrameAt(graphics2, blinkingTile.getAnimState(), SpriteBank.image1000, SpriteBank.pdata1000, SpriteBank.frames1000, SpriteBank.maps1000);
			// The hit sprite comes from row 0 of mapsByhit at animFrame and is mirrored when
			// direction is 1. onAnimate keeps animFrame within 0 to 3.
			ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics2, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][blinkingTile.animFrame]], SpriteBank.pdataByhit, blinkingTile.drawX, blinkingTile.drawY, 0, blinkingTile.direction == 1);
			return;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Counts animFrame up once per call; when 3 becomes 4 it wraps to 0 and the unit returns to
	 * kind 0, giving four hit frames. The row is still set from direction afterwards, and
	 * stateEnd, stateBreak and stateStart are all row 12 here.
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
	 * Releases the 1000 set through SpriteBank. paint's layered branch checks image1000 for null
	 * before using it.
	 */
	public final void unload() {
		SpriteBank.unload1000();
	}
}
