package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

/**
 * Battle actor backed by the 2400 slot of SpriteBank; the constructor loads that slot and reset()
 * unloads it.
 */
public final class SecondRole extends Actor {
  public SecondRole(int n) {
    // The slot must be loaded before chooseAnimation() runs at the end of the constructor.
    SpriteBank.getInstance().load2400();
    phase2 = 12;
    phase13 = 13;
    phase0 = 14;
    animSetA0 = 12;
    animSetA1 = 13;
    animSetA2 = 14;
    phase2Alt = 12;
    phase13Alt = 13;
    phase0Alt = 14;
    stance0Phase2 = 15;
    stance0Phase1 = 16;
    stance0Phase0 = 17;
    noAnim = -1;
    stance1Phase2 = 15;
    stance1Phase1 = 16;
    stance1Phase0 = 17;
    animSetB0 = 18;
    animSetB1 = 19;
    animSetB2 = 20;
    animSetC0 = 24;
    animSetC1 = 25;
    animSetC2 = 26;
    name = "\u98ce\u540e\u7075";
    // The NpcData row supplies role id, skill id, map pixel position and direction in columns 0,
    // 1, 2, 3 and 6.
    setRoleId(NpcData.getCell(n, 0));
    setSkillId((short) NpcData.getCell(n, 1));
    // Converted into view space by subtracting mapOffsetX, matching the bounds checked in
    // render().
    pixelX = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
    pixelY = NpcData.getCell(n, 3);
    setDirection((byte) NpcData.getCell(n, 6));
    // Tile position depends on the pixel values just assigned, so this call must follow them.
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    // Active from the start with no progress check.
    setActive(true);
    chooseAnimation();
  }

  public final void render(Graphics graphics) {
    if (!active) {
      return;
    }
    // Skip drawing when the 2400 image has not been loaded or has been released.
    if (SpriteBank.getInstance().image2400 == null) {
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
    switch (getActionKind()) {
      case 0:
        drawSprite(graphics, getDirection(), SpriteBank.getInstance().image2400, SpriteBank.getInstance().pdata2400,
                SpriteBank.getInstance().frames2400, SpriteBank.getInstance().maps2400);
        break;
      case 1:
        drawSprite(graphics, getDirection(), SpriteBank.getInstance().image2400, SpriteBank.getInstance().pdata2400,
                SpriteBank.getInstance().frames2400, SpriteBank.getInstance().maps2400);
        break;
      case 2:
        drawSprite(graphics, getDirection(), SpriteBank.getInstance().image2400, SpriteBank.getInstance().pdata2400,
                SpriteBank.getInstance().frames2400, SpriteBank.getInstance().maps2400);
        break;
      default:
        break;
    }
  }

  /**
   * There is no active check here, so this actor keeps animating while inactive.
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
                // Reaching the end of the map list for the current action ends the action:
                // load2514() fires once and selected is cleared so it does not fire again.
                if (getFrame() >= SpriteBank.getInstance().maps2400[stance0Phase0].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance0Phase0);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2400[stance0Phase1].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance0Phase1);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2400[stance0Phase2].length) {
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
                if (getFrame() >= SpriteBank.getInstance().maps2400[stance1Phase0].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance1Phase0);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps2400[stance1Phase1].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(stance1Phase1);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps2400[stance1Phase2].length) {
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
   * Picks the idle state for actionPhase, using the Alt states when altAnimOn is set.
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

  public final void reset() {
    SpriteBank.getInstance().unload2400();
  }
}
