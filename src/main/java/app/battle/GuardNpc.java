/*
 * Builds one guard actor from a row of the NPC table, places it on the isometric map, and animates
 * and draws it with the shared 2300 sprite set. The constructor reads the row's columns, sets the
 * animation slots and picks a starting animation through moveStep. Each frame, update branches on
 * the action kind: kind 0 reselects a direction-based animation, kind 1 hands off to tick, and
 * kind 2 plays a stance animation once. paint draws every kind the same way, and unload releases
 * the sprite set the constructor loaded.
 */
package app.battle;

import javax.microedition.lcdui.Graphics;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import app.map.TileMap;

public final class GuardNpc
  extends Actor
{
  /**
   * The row indexes NpcData's table, which must already be loaded; otherwise getCell returns 0 for
   * every column used here.
   */
  public GuardNpc(int row)
  {
    SpriteBank.load2300();
    // A value of -1 marks a slot the guard has no animation for. In update, walkFront, walkBack,
    // attackFront and attackBack are checked for a negative value before maps2300 is indexed, but
    // walkSide and attackSide are used directly, so those two must stay valid indexes.
    idleAnim = -1;
    walkAnim = 0;
    attackAnim = -1;
    guardFront = -1;
    deathAnim = 1;
    guardBack = -1;
    stateHit = -1;
    stateHitB = 0;
    stateDie = -1;
    walkBack = -1;
    walkSide = 3;
    walkFront = -1;
    eventId = 2;
    attackFront = -1;
    attackSide = 4;
    attackBack = -1;
    stateGuard = -1;
    stateGuardB = -1;
    deadBack = -1;
    stateStart = -1;
    stateBreak = 5;
    stateEnd = -1;
    name = "守卫";
    setRoleId(NpcData.getCell(row, 0));
    setSkillId((short)NpcData.getCell(row, 1));
    
    // Column 2 is offset by the map's x offset before the tile position is derived from pixelY
    // and pixelX.
    pixelX = NpcData.getCell(row, 2) - TileMap.mapOffsetX;
    pixelY = NpcData.getCell(row, 3);
    setDirection((byte)NpcData.getCell(row, 6));
    // The tile helpers take pixelY before pixelX.
    setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
    setActionKind(0);
    setActive(true);
    
    // The guard's tile is marked with state 1 only while progress is between 1300 and 1804
    // inclusive; for example, 1500 marks it and 1805 does not.
    if ((GameState.progress >= 1300) && (GameState.progress <= 1804))
    {
      TileMap.getInstance();
      TileMap.setTileState(tileX, tileY, 1);
    }
    // Choosing the directional animation here gives the first paint a valid frame.
    moveStep();
  }
  


  /**
   * All three action kinds draw the same way, with the frame chosen by getAnimState.
   */
  public final void paint(Graphics graphics)
  {
    if (!active) {
      return;
    }
    if (SpriteBank.image2300 == null) {
      return;
    }
    // Outside battle, skip drawing when the guard lies outside the visible area.
    if ((!BattleScreen.loaded) && ((
      (pixelX < TileMap.getInstance().viewX - 20) || (pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) || (pixelY < TileMap.getInstance().viewY) || (pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70)))) {
      // With viewX 100 and viewWidth 240, a pixelX from 80 to 360 is drawn; vertically there is no
      // margin above viewY, but 70 pixels of margin below the bottom edge.
      return;
    }
    
    switch (getActionKind())
    {
    case 0: 
      drawSprite(graphics, getAnimState(), SpriteBank.image2300, SpriteBank.pdata2300, SpriteBank.frames2300, SpriteBank.maps2300);
      return;
    
    case 1: 
      drawSprite(graphics, getAnimState(), SpriteBank.image2300, SpriteBank.pdata2300, SpriteBank.frames2300, SpriteBank.maps2300);
      return;
    
    case 2: 
      drawSprite(graphics, getAnimState(), SpriteBank.image2300, SpriteBank.pdata2300, SpriteBank.frames2300, SpriteBank.maps2300);
    }
  }
  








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
      self.tick();
      return;
    
    case 2: 
      Actor actor;
      // In this branch the frame counter moves only while selected, so once deselected the guard
      // stays on its reset frame.
      if ((actor = self).selected) {
        self.advanceFrame();
      }
      // Play the stance animation for the current phase and deselect once it has run through.
      switch (actor.getStance())
      {
      case 0: 
        // Directions 1 and 3 share the side animation. A negative front or back slot counts as
        // finished at once, so it resets and deselects immediately.
        switch (actor.direction)
        {
        case 0: 
          if ((actor.walkFront < 0) || (actor.getFrame() >= SpriteBank.maps2300[actor.walkFront].length))
          {

            actor.resetFrame();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.walkFront);
          break;
        
        case 1: 
        case 3: 
          if (actor.getFrame() >= SpriteBank.maps2300[actor.walkSide].length)
          {

            actor.resetFrame();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.walkSide);
          return;
        
        case 2: 
          if ((actor.walkBack < 0) || (actor.getFrame() >= SpriteBank.maps2300[actor.walkBack].length))
          {

            actor.resetFrame();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.walkBack);
        }
        

        return;
      case 1: 
        // The attack stance pairs direction 0 with attackBack and direction 2 with attackFront,
        // the opposite order to the walk stance above.
        switch (actor.direction)
        {
        case 0: 
          if ((actor.attackBack < 0) || (actor.getFrame() >= SpriteBank.maps2300[actor.attackBack].length))
          {

            actor.resetFrame();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.attackBack);
          break;
        
        case 1: 
        case 3: 
          if (actor.getFrame() >= SpriteBank.maps2300[actor.attackSide].length)
          {

            actor.resetFrame();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.attackSide);
          return;
        
        case 2: 
          if ((actor.attackFront < 0) || (actor.getFrame() >= SpriteBank.maps2300[actor.attackFront].length))
          {

            actor.resetFrame();
            actor.selected = false;
          }
          
          actor.setAnimState(actor.attackFront);
        }
        
        return;
      }
      
      break;
    }
    
  }
  
  /**
   * With the constructor's values, direction 1 or 3 gives slot 0 whether or not altAnimOn is set,
   * while directions 0 and 2 give -1 in both modes. Any other direction value still advances the
   * frame but leaves the animation unchanged.
   */
  public final void moveStep()
  {
    advanceFrame();
    switch (direction)
    {
    case 0: 
      if (GameState.altAnimOn)
      {
        setAnimState(stateDie);
      }
      else {
        setAnimState(attackAnim);
      }
      return;
    
    case 1: 
    case 3: 
      if (GameState.altAnimOn)
      {
        setAnimState(stateHitB);
      }
      else {
        setAnimState(walkAnim);
      }
      
      return;
    
    case 2: 
      if (GameState.altAnimOn)
      {
        setAnimState(stateHit);
      }
      else {
        setAnimState(idleAnim);
      }
      
      return;
    }
    
  }
  
  public final void unload()
  {
    // This pairs with load2300 in the constructor.
    SpriteBank.unload2300();
  }

  /**
   * This reapplies moveStep's directional choice, which also advances the frame.
   */
  public void selectAnim() {
    moveStep();
  }
}
