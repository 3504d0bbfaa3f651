/*
 * Sets up and animates one map actor drawn from sprite set 1000 of the shared SpriteBank. The
 * constructor loads the set, assigns the animation state index for each action and facing, and
 * places the actor from one NpcData row. paint draws the current state from the set's tables, and
 * update moves that state on by action kind, stance and facing. chooseAnimation, used by the
 * constructor, update and selectAnim, advances the frame and picks a facing-based idle state.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

public final class FirstRole extends Actor {
  /**
   * Row n of NpcData gives role id, skill id, x, y and facing from columns 0, 1, 2, 3 and 6. Only
   * x is shifted by TileMap.mapOffsetX, and the iso conversions take y before x.
   */
  public FirstRole(int n) {
    SpriteBank.getInstance().load1000();
    idleAnim = 14;
    walkAnim = 15;
    attackAnim = 16;
    guardFront = 14;
    deathAnim = 15;
    guardBack = 16;
    stateHit = 14;
    stateHitB = 15;
    stateDie = 16;
    walkBack = 17;
    walkSide = 18;
    walkFront = 19;
    eventId = -1;
    attackFront = 17;
    attackSide = 18;
    attackBack = 19;
    stateGuard = 23;
    stateGuardB = 24;
    deadBack = 25;
    stateStart = 20;
    stateBreak = 21;
    stateEnd = 22;
    name = "\u9b3c\u95e8\u6559\u4e3b";
    setRoleId(NpcData.getCell(n, 0));
    setSkillId((short) NpcData.getCell(n, 1));
    pixelX = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
    pixelY = NpcData.getCell(n, 3);
    setDirection((byte) NpcData.getCell(n, 6));
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    setActive(true);
    // At progress 14 or below the actor stays inactive, so paint and update both return at once.
    if (GameState.progress <= 14) {
      setActive(false);
    }
    chooseAnimation();
  }

  public final void paint(Graphics graphics) {
    if (!active) {
      return;
    }
    if (SpriteBank.getInstance().image1000 == null) {
      return;
    }
    // skip drawing when outside the visible area
    if (!BattleScreen.loaded) {
      // Culling applies only while BattleScreen.loaded is false, with 20 pixels of margin left and
      // right, none above and 70 below. With viewX 100 and viewWidth 240 the actor draws for
      // pixelX 80 to 360.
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
    // Kinds 0, 1 and 2 draw identically; any other kind draws nothing.
    switch (getActionKind()) {
      case 0:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image1000, SpriteBank.getInstance().pdata1000,
                SpriteBank.getInstance().frames1000, SpriteBank.getInstance().maps1000);
        break;
      case 1:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image1000, SpriteBank.getInstance().pdata1000,
                SpriteBank.getInstance().frames1000, SpriteBank.getInstance().maps1000);
        break;
      case 2:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image1000, SpriteBank.getInstance().pdata1000,
                SpriteBank.getInstance().frames1000, SpriteBank.getInstance().maps1000);
        break;
      default:
        break;
    }
  }

  public final void update() {
    if (!active) {
      return;
    }
    switch (getActionKind()) {
      case 0:
        chooseAnimation();
        break;
      case 1:
        tick();
        break;
      case 2:
        // The frame moves only while selected, so a finished action holds the frame resetFrame
        // left until the actor is selected again.
        if (selected) {
          advanceFrame();
        }
        // Stance 0 picks walk states and stance 1 attack states, and facings 1 and 3 share the
        // side state. The end check uses the length of the state about to be set, and a stance or
        // facing outside these cases keeps the previous state.
        switch (getStance()) {
          case 0:
            switch (direction) {
              case 0:
                // Once the frame counter reaches the length of the current state's map list the
                // action is over: resetFrame() runs once and the selection is cleared, so the next
                // update does not repeat it.
                if (getFrame() >= SpriteBank.getInstance().maps1000[walkFront].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkFront);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps1000[walkSide].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkSide);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps1000[walkBack].length) {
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
                if (getFrame() >= SpriteBank.getInstance().maps1000[attackBack].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackBack);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps1000[attackSide].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackSide);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps1000[attackFront].length) {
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
   * With this constructor's values GameState.altAnimOn changes nothing: facing 0 gets 16, facings
   * 1 and 3 get 15, and facing 2 gets 14.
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
   * paint's null check on image1000 stops drawing whenever the bank holds no image for this set.
   */
  public final void unload() {
    SpriteBank.getInstance().unload1000();
  }

  /**
   * Each call also advances the frame.
   */
  public void selectAnim() {
    chooseAnimation();
  }
}
