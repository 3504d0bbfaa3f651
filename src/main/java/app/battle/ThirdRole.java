/*
 * Sets up and animates one map actor drawn from sprite set 2403 of the shared SpriteBank, using
 * only the state indices 0 to 4 with the rest set to -1. The constructor loads the set, places the
 * actor from one NpcData row and leaves it inactive. paint draws the current state for action
 * kinds 0, 1, 2 and 9, and update advances it by action kind, stance and facing. chooseAnimation
 * advances the frame and picks a facing-based idle state.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

public final class ThirdRole extends Actor {
  /**
   * Set 2403 is loaded first because the closing chooseAnimation call and later paints read its
   * tables. NpcData row n supplies role id, skill id, x, y and facing from columns 0, 1, 2, 3 and
   * 6.
   */
  public ThirdRole(int n) {
    SpriteBank.getInstance().load2403();
    idleAnim = 0;
    walkAnim = -1;
    attackAnim = -1;
    guardFront = -1;
    deathAnim = -1;
    guardBack = -1;
    stateHit = 0;
    stateHitB = -1;
    stateDie = -1;
    walkBack = 1;
    walkSide = -1;
    walkFront = -1;
    eventId = -1;
    attackFront = 2;
    attackSide = -1;
    attackBack = -1;
    stateGuard = 3;
    stateGuardB = -1;
    deadBack = -1;
    stateStart = 4;
    stateBreak = -1;
    stateEnd = -1;
    name = "\u9b54\u70bc\u795e\u519c";
    setRoleId(NpcData.getCell(n, 0));
    setSkillId((short) NpcData.getCell(n, 1));
    pixelX = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
    pixelY = NpcData.getCell(n, 3);
    setDirection((byte) NpcData.getCell(n, 6));
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    // The actor starts hidden without any condition, so paint draws nothing until setActive(true)
    // is called.
    setActive(false);
    chooseAnimation();
  }

  public final void paint(Graphics graphics) {
    if (!active) {
      return;
    }
    if (SpriteBank.getInstance().image2403 == null) {
      return;
    }
    // skip drawing when outside the visible area
    if (!BattleScreen.loaded) {
      if (pixelX < TileMap.getInstance().viewX - 20) {
        return;
      }
      if (pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) {
        return;
      }
      if (pixelY < TileMap.getInstance().viewY) {
        return;
      }
      if (pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
        return;
      }
    }
    // Kinds 0 and 9 draw through drawFrame, and kinds 1 and 2 make the same call inline. Kind 3,
    // or any other kind, draws nothing.
    switch (getActionKind()) {
      case 0:
        drawFrame(graphics);
        break;
      case 1:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image2403, SpriteBank.getInstance().pdata2403,
                SpriteBank.getInstance().frames2403, SpriteBank.getInstance().maps2403);
        break;
      case 2:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image2403, SpriteBank.getInstance().pdata2403,
                SpriteBank.getInstance().frames2403, SpriteBank.getInstance().maps2403);
        break;
      case 3:
        break;
      case 9:
        drawFrame(graphics);
        break;
      default:
        break;
    }
  }

  /**
   * update has no active check, so an inactive actor still advances its frame and state.
   */
  public final void update() {
    switch (getActionKind()) {
      case 0:
        chooseAnimation();
        break;
      case 1:
        tick();
        break;
      case 2:
        // The frame moves only while selected. In the stance switch, facings 1 and 3 share the
        // side state, and an unmatched stance or facing keeps the old state.
        if (selected) {
          advanceFrame();
        }
        switch (getStance()) {
          case 0:
            switch (direction) {
              case 0:
                // When the frame counter passes the end of the current map list, resetFrame() runs
                // once and selected is cleared.
                if (getFrame() >= SpriteBank.getInstance().maps2403[walkFront].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkFront);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2403[walkSide].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkSide);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2403[walkBack].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkBack);
                break;
            }
            break;
          case 1:
            switch (direction) {
              case 0:
                if (getFrame() >= SpriteBank.getInstance().maps2403[attackBack].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackBack);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2403[attackSide].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackSide);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2403[attackFront].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackFront);
                break;
            }
            break;
        }
        break;
    }
  }

  /**
   * Facing 2 resolves to state 0 whether or not GameState.altAnimOn is set, since idleAnim and
   * stateHit are both 0 here.
   */
  public final void chooseAnimation() {
    advanceFrame();
    switch (direction) {
      case 0:
        if (GameState.altAnimOn) {
          setAnimState(stateDie);
        } else {
          setAnimState(attackAnim);
        }
        break;
      case 1:
      case 3:
        if (GameState.altAnimOn) {
          setAnimState(stateHitB);
        } else {
          setAnimState(walkAnim);
        }
        break;
      case 2:
        if (GameState.altAnimOn) {
          setAnimState(stateHit);
        } else {
          setAnimState(idleAnim);
        }
        break;
    }
  }

  /**
   * Draws the current state from set 2403 and is shared by action kinds 0 and 9 in paint.
   */
  private void drawFrame(Graphics graphics) {
    drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image2403, SpriteBank.getInstance().pdata2403,
            SpriteBank.getInstance().frames2403, SpriteBank.getInstance().maps2403);
  }

  /**
   * Releases set 2403; paint skips drawing whenever image2403 is null.
   */
  public final void unload() {
    SpriteBank.getInstance().unload2403();
  }

  /**
   * Also advances the frame on each call.
   */
  public void selectAnim() {
    chooseAnimation();
  }
}
