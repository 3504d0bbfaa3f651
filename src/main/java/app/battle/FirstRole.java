package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

/**
 * Battle actor whose sprite data lives in the 1000 slot of SpriteBank; the constructor loads that
 * slot and reset() unloads it, so each instance must be paired with one reset().
 */
public final class FirstRole extends Actor {
  public FirstRole(int n) {
    // Load the sprite set before anything else, because chooseAnimation() at the end of the
    // constructor picks states that index into it.
    SpriteBank.getInstance().load1000();
    animType0 = 14;
    animType1 = 15;
    animType2 = 16;
    animType3 = 14;
    animType4 = 15;
    animType5 = 16;
    animType6 = 14;
    animType7 = 15;
    animType8 = 16;
    animType9 = 17;
    animType10 = 18;
    animType11 = 19;
    animType12 = -1;
    animType13 = 17;
    animType14 = 18;
    animType15 = 19;
    animType16 = 23;
    animType17 = 24;
    animType18 = 25;
    animType19 = 20;
    animType20 = 21;
    animType21 = 22;
    name = "\u9b3c\u95e8\u6559\u4e3b";
    // Column 0 of the NpcData row is the role id, 1 the skill id, 2 and 3 the pixel position, 6
    // the facing direction.
    setRoleId(NpcData.getCell(n, 0));
    setSkillId((short) NpcData.getCell(n, 1));
    // The stored x is in whole-map pixels; subtracting mapOffsetX puts it in the same frame as the
    // view bounds used by render().
    pixelX = NpcData.getCell(n, 2) - TileMap.mapPixelHeight;
    pixelY = NpcData.getCell(n, 3);
    setDirection((byte) NpcData.getCell(n, 6));
    // Tile coordinates are derived from the pixel position, so they must be set after pixelX and
    // pixelY.
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    setActive(true);
    // The actor exists from the start but stays hidden and idle until progressLevel passes 14;
    // both render() and update() return early while inactive.
    if (GameState.progress <= 14) {
      setActive(false);
    }
    chooseAnimation();
  }

  public final void paint(Graphics graphics) {
    if (!active) {
      return;
    }
    // Nothing is drawn until the 1000 image is present, for example after reset() has unloaded it.
    if (SpriteBank.getInstance().image1000 == null) {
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
    // Every action kind uses the same sprite set; kinds other than 0 to 2 draw nothing.
    switch (getActionKind()) {
      case 0:
        drawSprite(graphics, load1000(), SpriteBank.getInstance().image1000, SpriteBank.getInstance().pdata1000,
                SpriteBank.getInstance().frames1000, SpriteBank.getInstance().maps1000);
        break;
      case 1:
        drawSprite(graphics, load1000(), SpriteBank.getInstance().image1000, SpriteBank.getInstance().pdata1000,
                SpriteBank.getInstance().frames1000, SpriteBank.getInstance().maps1000);
        break;
      case 2:
        drawSprite(graphics, load1000(), SpriteBank.getInstance().image1000, SpriteBank.getInstance().pdata1000,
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
        cancelSelect();
        break;
      case 2:
        // A selected actor refreshes its effect state before the action animation is chosen.
        if (selected) {
          loadSpHuo();
        }
        // Stance and actionPhase together pick the action animation; phases 1 and 3 share one set.
        // Unlisted stance or phase values leave the animation unchanged.
        switch (getStance()) {
          case 0:
            switch (direction) {
              case 0:
                // Once the frame counter reaches the length of the current state's map list the
                // action is over: load2514() runs once and the selection is cleared, so the next
                // update does not repeat it.
                if (getFrame() >= SpriteBank.getInstance().maps1000[animType11].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(animType11);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps1000[animType10].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(animType10);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps1000[animType9].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(animType9);
                break;
            }
            break;
          case 1:
            switch (direction) {
              case 0:
                if (getFrame() >= SpriteBank.getInstance().maps1000[animType15].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(animType15);
                break;
              case 1:
              case 3:
                if (getFrame() >= SpriteBank.getInstance().maps1000[animType14].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(animType14);
                break;
              case 2:
                if (getFrame() >= SpriteBank.getInstance().maps1000[animType13].length) {
                  load2514();
                  selected = false;
                }
                setAnimState(animType13);
                break;
            }
            break;
        }
        break;
    }
  }

  /**
   * Idle animation for the current phase, switching to the Alt states while GameState.altAnimOn is
   * set.
   */
  public final void chooseAnimation() {
    loadSpHuo();
    switch (direction) {
      case 0:
        if (GameState.altAnimOn) {
          setAnimState(animType8);
        } else {
          setAnimState(animType2);
        }
        break;
      case 1:
      case 3:
        if (GameState.altAnimOn) {
          setAnimState(animType7);
        } else {
          setAnimState(animType1);
        }
        break;
      case 2:
        if (GameState.altAnimOn) {
          setAnimState(animType6);
        } else {
          setAnimState(animType0);
        }
        break;
    }
  }

  public final void unload() {
    SpriteBank.getInstance().unload1000();
  }

  public void selectAnim() {
    chooseAnimation();
  }
}
