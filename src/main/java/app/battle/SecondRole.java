/*
 * Sets up and animates one map actor drawn from sprite set 2400 of the shared SpriteBank, and
 * publishes the last one built in the static instance field. The constructor loads the set,
 * assigns state indices, places the actor from one NpcData row and always leaves it active. paint
 * draws the current state from the set's tables, and update advances it by action kind, stance and
 * facing. chooseAnimation, shared with the constructor and selectAnim, advances the frame and
 * picks a facing-based idle state.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

public final class SecondRole extends Actor {
  /**
   * The set must be loaded first because chooseAnimation at the end and every later paint read its
   * tables. Here stateStart, stateBreak and stateEnd sit above the guard and dead indices, at 24
   * to 26.
   */
  public SecondRole(int n) {
    SpriteBank.getInstance().load2400();
    idleAnim = 12;
    walkAnim = 13;
    attackAnim = 14;
    guardFront = 12;
    deathAnim = 13;
    guardBack = 14;
    stateHit = 12;
    stateHitB = 13;
    stateDie = 14;
    walkBack = 15;
    walkSide = 16;
    walkFront = 17;
    eventId = -1;
    attackFront = 15;
    attackSide = 16;
    attackBack = 17;
    stateGuard = 18;
    stateGuardB = 19;
    deadBack = 20;
    stateStart = 24;
    stateBreak = 25;
    stateEnd = 26;
    name = "\u98ce\u540e\u7075";
    setRoleId(NpcData.getCell(n, 0));
    setSkillId((short) NpcData.getCell(n, 1));
    // x is made relative to TileMap.mapOffsetX while y is used as stored; the tile conversions
    // take y as their first argument.
    pixelX = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
    pixelY = NpcData.getCell(n, 3);
    setDirection((byte) NpcData.getCell(n, 6));
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    setActive(true);
    // Published for the scene scripts, which move this actor through SecondRole.instance.
    instance = this;
    chooseAnimation();
  }

  public final void paint(Graphics graphics) {
    if (!active) {
      return;
    }
    if (SpriteBank.getInstance().image2400 == null) {
      return;
    }
    // skip drawing when outside the visible area
    if (!BattleScreen.loaded) {
      // The cull is skipped while BattleScreen.loaded is true. Otherwise the view is widened by 20
      // pixels on each side and 70 below, so with viewY 50 and viewHeight 200 the actor draws for
      // pixelY 50 to 320.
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
    // Kinds 0, 1 and 2 draw the same way; other kinds draw nothing.
    switch (getActionKind()) {
      case 0:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image2400, SpriteBank.getInstance().pdata2400,
                SpriteBank.getInstance().frames2400, SpriteBank.getInstance().maps2400);
        break;
      case 1:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image2400, SpriteBank.getInstance().pdata2400,
                SpriteBank.getInstance().frames2400, SpriteBank.getInstance().maps2400);
        break;
      case 2:
        drawSprite(graphics, getAnimState(), SpriteBank.getInstance().image2400, SpriteBank.getInstance().pdata2400,
                SpriteBank.getInstance().frames2400, SpriteBank.getInstance().maps2400);
        break;
      default:
        break;
    }
  }

  /**
   * There is no active check here, so the frame and state keep moving while the actor is hidden;
   * kind 1 defers to the inherited tick().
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
        // Only a selected actor advances, so a finished action holds its reset frame until it is
        // selected again.
        if (selected) {
          advanceFrame();
        }
        // Stance 0 picks walk states and stance 1 attack states, and facings 1 and 3 share the
        // side state. Any unmatched stance or facing keeps the old state.
        switch (getStance()) {
          case 0:
            switch (direction) {
              case 0:
                // Reaching the end of the map list for the current action ends the action:
                // resetFrame() fires once and selected is cleared so it does not fire again.
                if (getFrame() >= SpriteBank.getInstance().maps2400[walkFront].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkFront);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2400[walkSide].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(walkSide);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2400[walkBack].length) {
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
                if (getFrame() >= SpriteBank.getInstance().maps2400[attackBack].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackBack);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2400[attackSide].length) {
                  resetFrame();
                  selected = false;
                }
                setAnimState(attackSide);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2400[attackFront].length) {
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
   * With this constructor's values both branches agree: facing 0 gets 14, facings 1 and 3 get 13,
   * and facing 2 gets 12.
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
   * paint returns early whenever image2400 is null.
   */
  public final void unload() {
    SpriteBank.getInstance().unload2400();
  }

  /**
   * Also advances the frame on each call.
   */
  public void selectAnim() {
    chooseAnimation();
  }

  /**
   * The SecondRole built last from its NpcData row; the scene scripts place and walk it through
   * this field.
   */
  public static SecondRole instance = null;
}
