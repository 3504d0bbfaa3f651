/*
 * Models a grid-placed object of one of three kinds that is drawn from shared static images, can
 * slide diagonally one cell per move, and records whether it sits on one of the cells listed in
 * GameState.targetCells. The constructor loads the images for its kind, and settle then places it,
 * marks its tile with state 3 and sets the starting target flag. Each frame, update either
 * refreshes the animation (action kind 0) or, in action kind 1, moves the object until it has
 * travelled 20 pixels horizontally. When it stops, it marks the new tile and rechecks the target.
 * paint draws the base image, a lit overlay when on target and, for kind 1, a bobbing shake image.
 */
package app.battle2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.actor.Actor;
import app.map.TileMap;
import app.util.ResourceUtil;
import game.battle.GameState;

public final class Rickshaw extends Actor {
	/**
	 * Static, so every instance of a kind draws the same images; the constructor overwrites them
	 * for its own kind and unload clears them all.
	 */
	private static Image imageType0 = null;
	private static Image imageType1 = null;
	private static Image imageType2 = null;
	private static Image imageType0Lit = null;
	private static Image imageType1Lit = null;
	private static Image imageType2Lit = null;
	private static Image imageType1Shake = null;
	/**
	 * Grid coordinates as given to the constructor; settle passes them to setTilePosition in
	 * swapped order, y first.
	 */
	private int tileX2;
	private int tileY2;
	private short kind;
	/**
	 * Pixel X where the object last came to rest; update stops a move once pixelX is 20 or more
	 * pixels away from it.
	 */
	private int lastX;
	private boolean onTarget = false;
	private boolean shaking = false;
	/**
	 * Vertical lift of the kind 1 shake image; paint counts it down from 50 to 45 and then resets
	 * it.
	 */
	private int bounceOffset = 50;
	/**
	 * Per-step movement: 2 pixels horizontally and 1 vertically, so a 20-pixel move takes 10
	 * updates and shifts Y by 10.
	 */
	private short[] pixelOffset = new short[]{2, 1};

	/**
	 * Only the images for the given kind are loaded; any other type value loads nothing, and paint
	 * then draws nothing for it.
	 */
	public Rickshaw(final int x, final int y, final short type) {
		this.skillId = 3000;
		this.tileX2 = x;
		this.tileY2 = y;
		this.kind = type;
		switch (this.kind) {
			case 0 :
				imageType0 = ResourceUtil.loadPackedImage("/xiangzi.pkg", "0.png");
				imageType0Lit = ResourceUtil.loadPackedImage("/xiangzi.pkg", "00.png");
				break;
			case 1 :
				imageType1 = ResourceUtil.loadPackedImage("/xiangzi.pkg", "1.png");
				imageType1Lit = ResourceUtil.loadPackedImage("/xiangzi.pkg", "11.png");
				imageType1Shake = ResourceUtil.loadPackedImage("/xiangzi.pkg", "s.png");
				break;
			case 2 :
				imageType2 = ResourceUtil.loadPackedImage("/xiangzi.pkg", "2.png");
				imageType2Lit = ResourceUtil.loadPackedImage("/xiangzi.pkg", "22.png");
				break;
			default :
		}
	}

	/**
	 * Must run after construction and before moving, since it sets lastX from the pixel position
	 * that setTilePosition has just produced.
	 */
	public final void settle() {
		this.setTilePosition(this.tileY2, this.tileX2);
		this.setActionKind(0);
		this.setActive(true);
		TileMap.getInstance();
		TileMap.setTileState(this.tileY2, this.tileX2, 3);
		this.lastX = this.pixelX;
		// Each kind tests a different cell against targetCells: kind 0 its own cell, kind 1 the
		// cell one less in the second coordinate, kind 2 the cell one more in the first and one
		// less in the second.
		switch (this.kind) {
			case 0 :
				for (int i = 0; i < GameState.targetCells.length; ++i) {
					if (GameState.targetCells[i][0] == this.tileX2 && GameState.targetCells[i][1] == this.tileY2) {
						this.onTarget = true;
					}
				}
				break;
			case 1 :
				for (int i = 0; i < GameState.targetCells.length; ++i) {
					if (GameState.targetCells[i][0] == this.tileX2 && GameState.targetCells[i][1] == this.tileY2 - 1) {
						this.onTarget = true;
					}
				}
				break;
			case 2 :
				for (int i = 0; i < GameState.targetCells.length; ++i) {
					if (GameState.targetCells[i][0] == this.tileX2 + 1 && GameState.targetCells[i][1] == this.tileY2 - 1) {
						this.onTarget = true;
					}
				}
				break;
			default :
		}
	}

	@Override
	public final void paint(final Graphics g) {
		switch (this.kind) {
			case 0 : {
				final int imgW = imageType0.getWidth();
				final int imgH = imageType0.getHeight();
				// 记得更新卷的坐标，使用像素坐标
				ResourceUtil.drawTransformed(g, imageType0, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX - 4), (this.pixelY - TileMap.getInstance().viewY - 8 - 3), 0) ;
				// The lit overlay uses the base image's width and height and the same screen
				// position, so it covers the base exactly.
				if (this.onTarget) {
					ResourceUtil.drawTransformed(g, imageType0Lit, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX - 4), (this.pixelY - TileMap.getInstance().viewY - 8 - 3), 0) ;
				}
				break;
			}
			case 1 : {
				final int imgW = imageType1.getWidth();

				final int imgH = imageType1.getHeight();
				ResourceUtil.drawTransformed(g, imageType1, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX - 10), (this.pixelY - TileMap.getInstance().viewY - 33 - 4), 0);
				if (this.onTarget) {
					// Unlike the base image, the kind 1 overlay is drawn 4 pixels higher.
					ResourceUtil.drawTransformed(g, imageType1Lit, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX - 10), (this.pixelY - TileMap.getInstance().viewY - 33 - 4 - 4), 0);
				}
				// Each paint lowers bounceOffset before drawing. Starting from 50, it draws at
				// lifts 49, 48, 47, 46 and 45, then resets to 50, giving a 5-frame bob.
				if (this.shaking) {
					this.bounceOffset--;
					ResourceUtil.drawTransformed(g, imageType1Shake, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX - 10 + 3), (this.pixelY - TileMap.getInstance().viewY - this.bounceOffset), 0);
					if (this.bounceOffset == 45) {
						this.bounceOffset = 50;
					}
				}
				// 记得更新卷的坐标，使用像素坐标

				break;
			}
			case 2 : {
				final int imgW = imageType2.getWidth();
				final int imgH = imageType2.getHeight();
				ResourceUtil.drawTransformed(g, imageType2, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX), (this.pixelY - TileMap.getInstance().viewY - 4 - 4), 0);
				if (this.onTarget) {

					ResourceUtil.drawTransformed(g, imageType2Lit, 0, 0, imgW, imgH, (this.pixelX - TileMap.getInstance().viewX), (this.pixelY - TileMap.getInstance().viewY - 4 - 4), 0);
				}
				break;
			}
			default : break;
		}
	}

	@Override
	public final void update() {
		switch (this.getActionKind()) {
			case 0 :
				this.selectAnim();
				break;
			case 1 : {
				// next pixel position one step along the current direction
				final int[] next = new int[2];
				// Direction 0 is right-up, 1 right-down, 2 left-down and 3 left-up, with steps
				// taken from pixelOffset.
				switch (this.direction) {
					case 0 :
						next[0] = this.pixelX + this.pixelOffset[0];
						next[1] = this.pixelY - this.pixelOffset[1];
						break;
					case 1 :
						next[0] = this.pixelX + this.pixelOffset[0];
						next[1] = this.pixelY + this.pixelOffset[1];
						break;
					case 2 :
						next[0] = this.pixelX - this.pixelOffset[0];
						next[1] = this.pixelY + this.pixelOffset[1];
						break;
					case 3 :
						next[0] = this.pixelX - this.pixelOffset[0];
						next[1] = this.pixelY - this.pixelOffset[1];
						break;
					default :
				}
				// Directions 0 and 2 save the old Y into prevPixelY, and directions 1 and 3 save
				// the old X into prevPixelX.
				switch (this.direction) {
					case 0 :
						this.prevPixelY = this.pixelY;
						this.pixelX = next[0];
						this.pixelY = next[1];
						break;
					case 1 :
						this.prevPixelX = this.pixelX;
						this.pixelX = next[0];
						this.pixelY = next[1];
						break;
					case 2 :
						this.prevPixelY = this.pixelY;
						this.pixelX = next[0];
						this.pixelY = next[1];
						break;
					case 3 :
						this.prevPixelX = this.pixelX;
						this.pixelX = next[0];
						this.pixelY = next[1];
						break;
					default :
				}
				this.syncTile();

				// Moving continues while the horizontal distance is under 20. For example, with
				// lastX 100 moving right, the tenth step reaches pixelX 120, the difference of -20
				// fails the test, and the object stops.
				if (this.lastX - this.pixelX < 20 && this.lastX - this.pixelX > -20) {

				} else {
					this.setActionKind(0);
					TileMap.getInstance();
					// Marks the new tile with state 3, the same value settle uses, and rebases
					// lastX so the next move is measured from here.
					TileMap.setTileState(TileMap.tileXAt(this.pixelX, this.pixelY), TileMap.tileYAt(this.pixelX, this.pixelY), 3);
					this.lastX = this.pixelX;
					// This only ever sets onTarget to true; a cleared flag has to come from
					// setOnTarget.
					switch (this.kind) {
						case 0 :
							for (int i = 0; i < GameState.targetCells.length; ++i) {
								if (GameState.targetCells[i][0] == this.getTileY() && GameState.targetCells[i][1] == this.getTileX()) {
									this.onTarget = true;
								}
							}
							break;
						case 1 :
							for (int i = 0; i < GameState.targetCells.length; ++i) {
								if (GameState.targetCells[i][0] == this.getTileY() && GameState.targetCells[i][1] == this.getTileX() - 1) {
									this.onTarget = true;
								}
							}
							break;
						case 2 :
							for (int i = 0; i < GameState.targetCells.length; ++i) {
								if (GameState.targetCells[i][0] == this.getTileY() + 1 && GameState.targetCells[i][1] == this.getTileX() - 1) {
									this.onTarget = true;
								}
							}
							break;
						default :
					}

				}
				break;
			}
			default :
		}
	}

	/**
	 * Directions 1 and 3 share one animation pair, while 0 and 2 each have their own.
	 */
	public final void selectAnim() {
		// advanceFrame runs first so the animation fields are current before one is chosen.
		// GameState.altAnimation picks between the A and B set.
		this.advanceFrame();
		switch (this.direction) {
			case 0 : {
				if (GameState.altAnimOn) {
					this.setAnimState((int) this.stateDie);
				} else {
					this.setAnimState((int) this.attackAnim);
				}
				break;
			}
			case 1 :
			case 3 : {
				if (GameState.altAnimOn) {
					this.setAnimState((int) this.stateHitB);
				} else {
					this.setAnimState((int) this.walkAnim);
				}
				break;
			}
			case 2 : {
				if (GameState.altAnimOn) {
					this.setAnimState((int) this.stateHit);
				} else {
					this.setAnimState((int) this.idleAnim);
				}
				break;
			}

			default :
		}
	}

	/**
	 * Clears the tile count at the tile under the current pixel position.
	 */
	public final void gotoCell() {
		TileMap.getInstance();
		TileMap.clearTileCount(TileMap.tileXAt(this.pixelX, this.pixelY), TileMap.tileYAt(this.pixelX, this.pixelY));
	}

	/**
	 * Clears and then decrements the count of the same tile, in that order.
	 */
	public final void landOnCell() {
		TileMap.getInstance();
		TileMap.clearTileCount(TileMap.tileXAt(this.pixelX, this.pixelY), TileMap.tileYAt(this.pixelX, this.pixelY));
		TileMap.getInstance();
		TileMap.decrementTileCount(TileMap.tileXAt(this.pixelX, this.pixelY), TileMap.tileYAt(this.pixelX, this.pixelY));
	}

	/**
	 * Probes 20 pixels horizontally and 10 vertically in the facing direction, which is exactly
	 * where one full move ends. An unknown direction returns true.
	 */
	public final boolean checkFrontFree() {
		boolean flag = true;
		switch (this.direction) {
			case 0 : {
				flag = TileMap.isInteractable(TileMap.tileXAt(this.pixelX + 20, this.pixelY - 10), TileMap.tileYAt(this.pixelX + 20,
						this.pixelY - 10));
				break;
			}
			case 1 : {
				flag = TileMap.isInteractable(TileMap.tileXAt(this.pixelX + 20, this.pixelY + 10), TileMap.tileYAt(this.pixelX + 20,
						this.pixelY + 10));
				break;
			}
			case 2 : {
				flag = TileMap.isInteractable(TileMap.tileXAt(this.pixelX - 20, this.pixelY + 10), TileMap.tileYAt(this.pixelX - 20,
						this.pixelY + 10));
				break;
			}
			case 3 : {
				flag = TileMap.isInteractable(TileMap.tileXAt(this.pixelX - 20, this.pixelY - 10), TileMap.tileYAt(this.pixelX - 20,
						this.pixelY - 10));
				break;
			}
			default :
		}
		return flag;
	}

	public final void setOnTarget(final boolean flag) {
		this.onTarget = flag;
	}

	public final void setShaking(final boolean flag) {
		this.shaking = flag;
	}

	public final boolean isOnTarget() {
		return this.onTarget;
	}

	/**
	 * The base image of each kind is tested before every shared image is dropped.
	 */
	public void unload() {
		// Because the fields are static, this affects every instance, and a later constructor
		// reloads only the images for its own kind.
		if (imageType0 != null || imageType1 != null || imageType2 != null) {
			imageType0 = null;
			imageType1 = null;
			imageType2 = null;
			imageType0Lit = null;
			imageType1Lit = null;
			imageType2Lit = null;
			imageType1Shake = null;
		}
	}
}
