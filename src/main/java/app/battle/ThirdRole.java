package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

/**
 * Battle actor backed by the 2403 slot; only the phase 2 and one stance set states are defined,
 * and the rest hold -1.
 */
public final class ThirdRole extends Actor {
  public ThirdRole(int n) {
    SpriteBank.getInstance().load2403();
    phase2 = 0;
    // States set to -1 may only be selected for phase 2; any other actionPhase would pass -1 to
    // setAnimState or index maps2403 with it in update().
    phase13 = -1;
    phase0 = -1;
    animSetA0 = -1;
    animSetA1 = -1;
    animSetA2 = -1;
    phase2Alt = 0;
    phase13Alt = -1;
    phase0Alt = -1;
    stance0Phase2 = 1;
    stance0Phase1 = -1;
    stance0Phase0 = -1;
    noAnim = -1;
    stance1Phase2 = 2;
    stance1Phase1 = -1;
    stance1Phase0 = -1;
    animSetB0 = 3;
    animSetB1 = -1;
    animSetB2 = -1;
    animSetC0 = 4;
    animSetC1 = -1;
    animSetC2 = -1;
    name = "\u9b54\u70bc\u795e\u519c";
    setRoleId(NpcData.getCell(n, 0));
    setSkillId((short) NpcData.getCell(n, 1));
    pixelX = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
    pixelY = NpcData.getCell(n, 3);
    setDirection((byte) NpcData.getCell(n, 6));
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    // Created inactive, so it is neither drawn nor shown until something calls setActive(true).
    setActive(false);
    chooseAnimation();
  }

  public final void render(Graphics graphics) {
    if (!active) {
      return;
    }
    // Skip drawing when the 2403 image is not loaded.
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
    // Kinds 0 and 9 go through drawFrame, 1 and 2 draw directly from the same set, and 3 draws
    // nothing.
    switch (getActionKind()) {
      case 0:
        drawFrame(graphics);
        break;
      case 1:
        drawSprite(graphics, getDirection(), SpriteBank.getInstance().image2403, SpriteBank.getInstance().pdata2403,
                SpriteBank.getInstance().frames2403, SpriteBank.getInstance().maps2403);
        break;
      case 2:
        drawSprite(graphics, getDirection(), SpriteBank.getInstance().image2403, SpriteBank.getInstance().pdata2403,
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
   * No active check, so state advances even while the actor is hidden.
   */
  public final void update() {
    switch (getActionKind()) {
      case 0:
        chooseAnimation();
        break;
      case 1:
        updateMove();
        break;
      case 2:
        if (selected) {
          loadSpHuo();
        }
        switch (getStance()) {
          case 0:
            switch (actionPhase) {
              case 0:
                // When the frame counter passes the end of the current map list, load2514() runs
                // once and selected is cleared.
                if (getFrame() >= SpriteBank.getInstance().maps2403[stance0Phase0].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance0Phase0);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2403[stance0Phase1].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance0Phase1);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2403[stance0Phase2].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance0Phase2);
                break;
            }
            break;
          case 1:
            switch (actionPhase) {
              case 0:
                if (getFrame() >= SpriteBank.getInstance().maps2403[stance1Phase0].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance1Phase0);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2403[stance1Phase1].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance1Phase1);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2403[stance1Phase2].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance1Phase2);
                break;
            }
            break;
        }
        break;
    }
  }

  /**
   * Chooses the idle state; only phase 2 has a defined state for this actor.
   */
  public final void chooseAnimation() {
    loadSpHuo();
    switch (actionPhase) {
      case 0:
        if (GameState.altAnimOn) {
          setAnimState(phase0Alt);
        } else {
          setAnimState(phase0);
        }
        break;
      case 1:
      case 3:
        if (GameState.altAnimOn) {
          setAnimState(phase13Alt);
        } else {
          setAnimState(phase13);
        }
        break;
      case 2:
        if (GameState.altAnimOn) {
          setAnimState(phase2Alt);
        } else {
          setAnimState(phase2);
        }
        break;
    }
  }

  private void drawFrame(Graphics graphics) {
    drawSprite(graphics, getDirection(), SpriteBank.getInstance().image2403, SpriteBank.getInstance().pdata2403,
            SpriteBank.getInstance().frames2403, SpriteBank.getInstance().maps2403);
  }

  public final void reset() {
    SpriteBank.getInstance().unload2403();
  }
}
