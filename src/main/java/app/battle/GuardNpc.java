package app.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import app.map.TileMap;

/**
 * Guard NPC built from one NpcData row, drawn from the shared 2300 sprite set.
 */
public final class GuardNpc
  extends Actor
{
  public GuardNpc(int row)
  {
    SpriteBank.getInstance();
    // Loads the shared sprite set that paint and update read from; releaseResources unloads it
    // again.
    SpriteBank.load2300();
    animType0 = -1;
    animType1 = 0;
    animType2 = -1;
    animType3 = -1;
    animType4 = 1;
    animType5 = -1;
    animType6 = -1;
    animType7 = 0;
    animType8 = -1;
    animType9 = -1;
    animType10 = 3;
    animType11 = -1;
    animType12 = 2;
    animType13 = -1;
    animType14 = 4;
    animType15 = -1;
    animType16 = -1;
    animType17 = -1;
    animType18 = -1;
    animType19 = -1;
    animType20 = 5;
    animType21 = -1;
    name = "守卫";
    // Row columns used: 0 role id, 1 type, 2 and 3 position, 6 direction.
    setRoleId(NpcData.getCell(row, 0));
    setSkillId((short)NpcData.getCell(row, 1));
    
    // Column 2 is offset by the map pixel height before the tile position is derived from pixelY
    // and pixelX.
    pixelX = NpcData.getCell(row, 2) - TileMap.mapPixelHeight;
    pixelY = NpcData.getCell(row, 3);
    setDirection((byte)NpcData.getCell(row, 6));
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    setActive(true);
    
    // In scenes 1300 to 1804 the guard's tile is set to state 1, which other map code may treat as
    // occupied.
    if ((GameState.progress >= 1300) && (GameState.progress <= 1804))
    {
      TileMap.getInstance();
      TileMap.setTileState(tileX, tileY, 1);
    }
    // Sets the first animation frame at once, so the guard has one before its first update.
    moveStep();
  }
  


  /**
   * All three action kinds draw the same way, with the frame chosen by load1000.
   */
  public final void paint(Graphics graphics)
  {
    // Painting stops while the shared image is not loaded.
    if (!active) {
      return;
    }
    SpriteBank.getInstance();
    if (SpriteBank.image2300 == null) {
      return;
    }
    // Outside battle, skip drawing when the guard lies outside the visible area.
    if ((!BattleScreen.loaded) && ((
      (pixelX < TileMap.getInstance().viewX - 20) || (pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) || (pixelY < TileMap.getInstance().viewY) || (pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70)))) {
      return;
    }
    
    switch (getActionKind())
    {
    case 0: 
      Graphics graphics0 = graphics;
      byte mode0 = load1000();
      SpriteBank.getInstance();
      Image image0 = SpriteBank.image2300;
      SpriteBank.getInstance();
      short[] pdata0 = SpriteBank.pdata2300;
      SpriteBank.getInstance();
      short[][] frames0 = SpriteBank.frames2300;
      SpriteBank.getInstance();
      drawSprite(graphics0, mode0, image0, pdata0, frames0, SpriteBank.maps2300);
      return;
    
    case 1: 
      Graphics graphics1 = graphics;
      byte mode1 = load1000();
      SpriteBank.getInstance();
      Image image1 = SpriteBank.image2300;
      SpriteBank.getInstance();
      short[] pdata1 = SpriteBank.pdata2300;
      SpriteBank.getInstance();
      short[][] frames1 = SpriteBank.frames2300;
      SpriteBank.getInstance();
      drawSprite(graphics1, mode1, image1, pdata1, frames1, SpriteBank.maps2300);
      return;
    
    case 2: 
      Graphics graphics2 = graphics;
      byte mode2 = load1000();
      SpriteBank.getInstance();
      Image image2 = SpriteBank.image2300;
      SpriteBank.getInstance();
      short[] pdata2 = SpriteBank.pdata2300;
      SpriteBank.getInstance();
      short[][] frames2 = SpriteBank.frames2300;
      SpriteBank.getInstance();
      drawSprite(graphics2, mode2, image2, pdata2, frames2, SpriteBank.maps2300);
    }
  }
  








  /**
   * Action kind 0 keeps the idle cycle, 1 runs load2400, and 2 plays the stance animation once.
   */
  public final void update()
  {
    if (!active) {
      return;
    }
    GuardNpc self;
    switch ((self = this).getActionKind())
    {
    case 0: 
      self.moveStep();
      return;
    
    case 1: 
      self.cancelSelect();
      return;
    
    case 2: 
      Actor actor;
      // The selected flag is cleared once the stance animation has passed its last frame.
      if ((actor = self).selected) {
        self.loadSpHuo();
      }
      // Play the stance animation for the current phase and deselect once it has run through.
      switch (actor.getStance())
      {
      case 0: 
        switch (actor.direction)
        {
        case 0: 
          // Stance indexes of -1 would index maps2300 out of range; the constructor sets only the
          // move stances, 3 and 4, to valid values.
          SpriteBank.getInstance(); if (actor.getFrame() >= SpriteBank.maps2300[actor.animType11].length)
          {

            actor.load2514();
            actor.selected = false;
          }
          
          // Phase 0 breaks out of the inner switch while phases 1 to 3 return; both end update.
          actor.setAnimState(actor.animType11);
          break;
        
        case 1: 
        case 3: 
          SpriteBank.getInstance(); if (actor.getFrame() >= SpriteBank.maps2300[actor.animType10].length)
          {

            actor.load2514();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.animType10);
          return;
        
        case 2: 
          SpriteBank.getInstance(); if (actor.getFrame() >= SpriteBank.maps2300[actor.animType9].length)
          {

            actor.load2514();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.animType9);
        }
        

        return;
      case 1: 
        switch (actor.direction)
        {
        case 0: 
          SpriteBank.getInstance(); if (actor.getFrame() >= SpriteBank.maps2300[actor.animType15].length)
          {

            actor.load2514();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.animType15);
          break;
        
        case 1: 
        case 3: 
          SpriteBank.getInstance(); if (actor.getFrame() >= SpriteBank.maps2300[actor.animType14].length)
          {

            actor.load2514();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.animType14);
          return;
        
        case 2: 
          SpriteBank.getInstance(); if (actor.getFrame() >= SpriteBank.maps2300[actor.animType13].length)
          {

            actor.load2514();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.animType13);
        }
        
        return;
      }
      
      break;
    }
    
  }
  
  /**
   * Phases 1 and 3 share the move animation; altAnimActive picks the loaded alternative of each.
   */
  public final void moveStep()
  {
    loadSpHuo();
    switch (direction)
    {
    case 0: 
      if (GameState.altAnimOn)
      {
        setAnimState(animType8);
      }
      else {
        setAnimState(animType2);
      }
      return;
    
    case 1: 
    case 3: 
      if (GameState.altAnimOn)
      {
        setAnimState(animType7);
      }
      else {
        setAnimState(animType1);
      }
      
      return;
    
    case 2: 
      if (GameState.altAnimOn)
      {
        setAnimState(animType6);
      }
      else {
        setAnimState(animType0);
      }
      
      return;
    }
    
  }
  
  public final void unload()
  {
    SpriteBank.getInstance();
    SpriteBank.unload2300();
  }

  public void selectAnim() {
    moveStep();
  }
}
