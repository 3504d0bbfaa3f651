/*
 * Holds one unit's state: its tile and pixel position on a diamond-tiled map, its facing, its
 * animation state and frame, and its skill, buff, HP and MP data. setTilePosition places the unit
 * and registers it in TileMap's per-tile count. tryMoveTo and stepFrom then move it in pixel
 * space, probing TileMap.isInteractable to step, slide or detour around tiles that fail, and
 * syncTile moves the registration once the pixels enter another tile. The draw methods share one
 * frame counter that tick, advanceFrame and setAnimState drive. loadSkillTables must run before
 * initSkills, useSkill and getSkillData, which read skillTable and skillText.
 */
package app.actor;

import app.map.TileMap;
import app.util.FixedMath;
import app.util.Queue;
import app.util.ResourceUtil;
import game.battle.GameState;
import game.battle.ResourceLoader;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base unit type whose hooks (paint, update, onLoad, selectAnim and the like) are empty here and
 * whose stat getters return 0. Pixel positions are in map space, and most draw methods subtract
 * TileMap's view offset; drawFrameAt instead draws at drawX and drawY as given.
 */
public class Actor
{
	 public boolean active;

    /**
     * Tile coordinates. setTilePosition sets them directly, and syncTile recomputes them from the
     * pixel position, so they lag behind pixel movement until syncTile runs.
     */
    public int tileX = 0;
    public int tileY = 0;
    
    /**
     * Map-space pixel anchor. Tile (u,v) centres at (10*(u-v), 5*(u+v)+5), so a tile spans 20
     * pixels across and 10 down.
     */
    public int pixelX = 0;  
    public int pixelY = 0;
    
    public int prevPixelY = 0;
    public int prevPixelX = 0;
    
    
    /**
     * Frame index shared by every draw method. drawSprite and drawFrameAt use it to index
     * seqDefs[seq] and wrap it to 0 once it runs past the end, which is what makes a sequence
     * loop.
     */
    private int frame;
    
    
    // 动画状态
    private byte animState = 0;
    
    private byte actionKind = 0;
   
    /**
     * Animation ids passed to setAnimState. They are plain instance fields, so each unit can point
     * an id at another value. tick chooses among guardBack, guardFront and deathAnim by facing.
     */
    public byte idleAnim = 0;
    public byte walkAnim = 1;
    public byte attackAnim = 2;
    public byte guardFront = 3;
    public byte deathAnim = 4;
    public byte guardBack = 5;
    
    public byte stateHit = 6;
    public byte stateHitB = 7;
    public byte stateDie = 8;
    public byte walkBack = 9;
    public byte walkSide = 10;
    public byte walkFront = 11;
    
    
    public byte eventId = 12;
    public byte attackFront = 13;
    public byte attackSide = 14;
    public byte attackBack = 15;
    public byte stateGuard = 16;;
    
    public byte stateGuardB = 17;; 
    public byte deadBack = 18;;    
    public byte stateStart = 19;;     
    public byte stateBreak = 20;;  
    
    public byte stateEnd = 21;;
    	
    
    /**
     * Facing: 0 moves toward -y, 1 toward +x, 2 toward +y and 3 toward -x, as nextStepPosition
     * shows. The draw methods mirror the sprite only for 1. The default is 2.
     */
    public byte direction = 2;
    /**
     * Compared with GameState.focusId by drawSprite and drawFrames when they decide whether to
     * draw the left focus marker.
     */
    private int roleId;
    
    public boolean loaded = false;
    private byte stance = 0;
    public boolean selected = false;
    public Queue actionQueue = null;
    
    
    public Actor owner = null;
    /**
     * Besides getTypeId, the draw methods read this value: 2500 to 2599 draw the right marker,
     * 2200 to 2299 a status icon, and a match with GameState.focusKind is part of the focus-marker
     * test.
     */
    public short skillId; 
    
    public int destX;
    public int destY;
    
    public byte startDir;
    public byte battleIndex;
    
    public String name = null;
    
    public short partnerA = -1;
    
    public short partnerB = -1;
    
    public short partnerC = -1;
    
    
    
    // =========================================================
    // constants
    // =========================================================
    public static int[][] DIRECTION_OFFSETS = {
        {4, 3, 4, 2},
        {2, 2, 2, 1},
        {4, 3, 4, 2}
    };
    
    public Actor()
    {
    	loaded = false;
    }
    
    public final void setActive(boolean active) {
        this.active = active;
    }
    

    public final void setTilePosition(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;

        // Converts the tile to its centre pixel. For tile (3,1), pixelX = 20*2/2 = 20 and pixelY =
        // 10*4/2+5 = 25. Both products are even, so the division is exact.
        pixelX = (20 * (tileX - tileY)) / 2;   
        pixelY = (10 * (tileX + tileY)) / 2 + 5;   

        // Registers this actor in the map's per-tile occupancy count. The reverse mapping in
        // syncTile relies on this count to move the registration.
        TileMap.getInstance().incrementTileCount(tileX, tileY);
    }
    
    
    
    public final void syncTile()
    {
        // Keeps the old tile so the one occupancy count can be moved.
        int i1 = tileX;
        int j1 = tileY;

        // isoTileX and isoTileY take y before x. The count moves only when the tile really
        // changes, old tile decremented before the new one is incremented.
        tileX = TileMap.isoTileX(pixelY, pixelX);
        tileY = TileMap.isoTileY(pixelY, pixelX);

        if (i1 != tileX || j1 != tileY)
        {
            TileMap.getInstance().decrementTileCount(i1, j1);
            TileMap.getInstance().incrementTileCount(tileX, tileY);
        }
    }
    
    
    /**
     * Accepts any value and always returns true. A facing outside 0 to 3 makes nextStepPosition
     * return {0, 0} and leaves tick's animation state unchanged.
     */
    public final boolean setDirection(byte byte0)
    {

    	direction   =byte0;
        return true;
    }
    
    
    
    public void paint(Graphics g)
    {

    	
    }
    

    public void updateUnit()
    {
  
    }
    
    
    /**
     * Reports 0 while ResourceLoader.isLoading() holds, though pixelX itself keeps its value. getY
     * has no such check.
     */
    public final int getX()
    {
        if (ResourceLoader.isLoading())
        {
            return 0;
        } else
        {
            return pixelX;
        }
    }
    public final int getY()
    {
        return pixelY;
    }



  



    public final int getTileY()
    {
    	
        return tileY;
    }

    
    public final int getTileX()
    {
        return tileX;
    }

    
    public final void setRoleId(int r)
    {
    	roleId = r;
    	
    }
    
    
    
    /**
     * Returns roleId, or 0 while ResourceLoader.isPaused() holds.
     */
    public final int getSubType()
    {
        if (ResourceLoader.isPaused())
        {
            return 0;
        } else
        {
            return roleId;
        }
    }

    
    
    
    public final void drawSprite(Graphics graphics,
                                 int seq,
                                 Image texture,
                                 short palette[],
                                 short frameData[][],
                                 short seqDefs[][])
    {
        if (ResourceLoader.isPaused())
        {
            return;
        }
        // A seq outside seqDefs draws nothing and leaves frame alone.
        if (seq >= 0 && seq < seqDefs.length)
        {
            // frame is wrapped here rather than in advanceFrame, so a counter that ran past the
            // end restarts. With 4 entries, frame 4 draws entry 0.
            if (frame >= seqDefs[seq].length)
            {
                frame = 0;
            }
            if (frame < 0)
            {
                frame = 0;
            }
            
            
            // The clip is reset to the full screen on each draw, so a clip left by earlier
            // painting cannot cut the sprite.
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            
            //目标标注
            if(GameState.focusId ==roleId)
            {
                
                // The left marker needs both roleId equal to focusId and skillId equal to
                // focusKind.
                if(GameState.focusKind ==skillId)
                {
                	ResourceLoader.drawMarkerLeft(graphics, pixelX, pixelY);
                }
            }
            
            // The ranges are inclusive and do not overlap. Markers and icons are drawn before the
            // sprite, so the sprite covers them where they meet.
            if (skillId >=2500 && skillId<=2599)
            {
            	ResourceLoader.drawMarkerRight(graphics, pixelX, pixelY);
            }
            
            if (skillId >=2200 && skillId<=2299)
            {
                
            	ResourceLoader.drawStatusIcon(graphics, pixelX, pixelY, skillId);
            	
            }
            
            
            
            
            // frame picks an entry of seqDefs[seq], and that entry picks the frameData row.
            // Subtracting the view offset from the map position gives the screen position, and
            // facing 1 draws mirrored.
            ResourceUtil.drawSprites(
                    texture, 
                    graphics, 
                    frameData[seqDefs[seq][frame]], 
                    palette,
                    pixelX - TileMap.getInstance().viewX,
                    pixelY - TileMap.getInstance().viewY,
                    0, 
                    direction == 1);
            
        }
    }
    
    
    
    public final void drawFrames(Graphics g,
    								int seqIndex,
    							    Image texture,
    							    short[] pixels,
    							    short[][] atlasFrames)
    
    {
    	
    	
    	
    		// Here seqIndex picks an atlasFrames row directly: there is no sequence table, and
    		// frame is not read.
    		if ((seqIndex == -1) || (atlasFrames == null))
    		{
    			return;
    		}
    		// This resets the frame counter and draws nothing for an out-of-range seqIndex.
    		if (seqIndex >= atlasFrames.length) 
    		{
    			frame = 0;
    			return;
    		}
	    	// The same clip reset and marker rules as drawSprite apply before the sprite.
	    	g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
	    	
	    	//目标标注
	        if(GameState.focusId ==roleId)
	        {
	            
	            if(GameState.focusKind ==skillId)
	            {
              	  ResourceLoader.drawMarkerLeft(g, pixelX, pixelY);
	            }
	        }
	        
	        if (skillId >=2500 && skillId<=2599)
	        {
	      	  ResourceLoader.drawMarkerRight(g, pixelX, pixelY);
	        }
	        
		      //技能效果
		        if (skillId >=2200 && skillId<=2299)
					{
						
						ResourceLoader.drawStatusIcon(g, pixelX, pixelY, skillId);
						
					}
	        
	        

						ResourceUtil.drawSprites(texture, 
								g,
								atlasFrames[seqIndex], 
								pixels, 
								pixelX - TileMap.getInstance().viewX, 
								pixelY - TileMap.getInstance().viewY, 
								0, 
								direction == 1);
						
						
	 
		
		
    }
    
    
    
    
    
    
    public final void drawFrameAtPoint(Graphics g, int x, int y, int seqIndex, Image texture, short[] pixels, short[][] atlasFrames)
    {
  
    		// Draws like drawFrames, but at a given map point instead of the unit's position and
    		// with no markers. An index past the end also resets frame.
    		if ((seqIndex == -1) || (atlasFrames == null))
    		{
    			return;
    		}
    		
    		if (seqIndex >= atlasFrames.length) 
    		{
    			frame = 0;
    			return;
    		}
    		
    		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
          
    		
			ResourceUtil.drawSprites(texture, 
					g,
					atlasFrames[seqIndex], 
					pixels, 
					x- TileMap.getInstance().viewX, 
					y- TileMap.getInstance().viewY, 
					0, 
					direction == 1);
		
    }
    
    
    
    public final void resetFrame()
    {
        frame = 0;
    }


    public final int getFrame()
    {
        return frame;
    }
    
    /**
     * There is no upper bound here. The draw methods wrap frame to 0 when it passes the sequence
     * length.
     */
    public final void advanceFrame()
    {
        frame++;
    }
    
    
    public final void setFrame(int f)
    {
        frame = f;
    }
    
    
    public final void setActionKind(int i)
    {
    	actionKind = (byte)i;
    }
    public final byte getActionKind( )
    {
        return actionKind;
    }
    
    
    public final void setAnimState(int newState)
    {
        // Restarting only on a real change lets callers set the same state every tick without
        // freezing the animation at frame 0.
        if (animState != newState)
        {
            frame = 0;
        }
        animState = (byte)newState;
    }



    public final byte getAnimState()
    {
        return animState;
    }
    
    
    
    
    public final int getStance()
    {
	    return stance;
    }
    
    
    public final void setStance(byte st)
    {
	    stance = st;
    }
    
    
    
    
    public final int getTypeId()
    {
    	return skillId;
    	
    }
    
    
    public final void setSkillId(short s)
    {
    	skillId = s;
    	
    }
    
    
    public final int[] nextStepPosition()
    {
        int ai[] = new int[2];
        // Uses only row 0 of DIRECTION_OFFSETS: facing 0 tries dy -3, facing 1 dx +4, facing 2 dy
        // +3 and facing 3 dx -4, each passed through stepFrom. Any other facing returns the fresh
        // array {0, 0}.
        switch (direction)
        {
        case 0: // '\0'
            ai = stepFrom(pixelX, pixelY, 0, -DIRECTION_OFFSETS[0][1]);
            break;

        case 1: // '\001'
            ai = stepFrom(pixelX, pixelY, DIRECTION_OFFSETS[0][0], 0);
            break;

        case 2: // '\002'
            ai = stepFrom(pixelX, pixelY, 0, DIRECTION_OFFSETS[0][1]);
            break;

        case 3: // '\003'
            ai = stepFrom(pixelX, pixelY, -DIRECTION_OFFSETS[0][0], 0);
            break;
        }
        return ai;
    }
    
    
    private int[] stepFrom(int x, int y, int dx, int dy)
    {
        int ai[] = new int[2];
        ai[0] = x;
        ai[1] = y;
        // The full step would land on tile (u2,v2). The probes below decide whether the step is
        // taken whole, replaced by a diagonal slide, or refused.
        int xx = x + dx;
        int yy = y + dy;
        int u2 = TileMap.isoTileX(yy, xx);
        int v2 = TileMap.isoTileY(yy, xx);
        int u3 = 0;
        int v3 = 0;
        int u4 = 0;
        int v4 = 0;
        int u5 = 0;
        int v5 = 0;
        int u6 = 0;
        int v6 = 0;
        int u7 = 0;
        int v7 = 0;
        int u8 = 0;
        int v8 = 0;
        // i1 holds the slide chosen, with -1 meaning none. With no slide, ai keeps either the full
        // step or the start point.
        int i1 = -1;
        // Each facing probes a leading point just past the target, 5 pixels away vertically or 10
        // horizontally (half a tile's height or width). It then checks that point's tile (u7,v7)
        // and the two tiles bordering it on the side the unit comes from.
        switch (direction)
        {
        case 0: // '\0'
            u8 = xx;
            v8 = yy - 5;
            u7 = TileMap.isoTileX(v8, u8);
            v7 = TileMap.isoTileY(v8, u8);
            boolean flag2 = TileMap.isInteractable(u7, v7);
            u6 = u7;
            v6 = v7 + 1;
            boolean flag1 = TileMap.isInteractable(u6, v6);
            u5 = u7 + 1;
            v5 = v7;
            boolean flag = TileMap.isInteractable(u5, v5);
            // When both bordering tiles pass, the step is taken whole if the leading tile passes
            // too. Otherwise the slide follows whichever tile axis the target tile shares with the
            // leading tile. Only when neither axis matches does the code look two tiles out, then
            // at the map edges.
            if (flag1 && flag)
            {
                if (flag2)
                {
                    ai[0] = x + dx;
                    ai[1] = y + dy;
                } else
                if (Math.abs(u2 - u7) == 1 && v2 == v7)
                {
                    i1 = 0;
                } else
                if (u2 == u7 && Math.abs(v2 - v7) == 1)
                {
                    i1 = 2;
                } else
                {
                    u4 = u7;
                    v4 = v7 + 2;
                    boolean flag3 = TileMap.isInteractable(u4, v4);
                    u3 = u7 + 2;
                    v3 = v7;
                    boolean flag5 = TileMap.isInteractable(u3, v3);
                    if (flag3 && !flag5)
                    {
                        i1 = 0;
                    } else
                    if (!flag3 && flag5)
                    {
                        i1 = 2;
                    } else
                    if (v7 + 2 >= TileMap.mapHeight)
                    {
                        i1 = 0;
                    } else
                    if (u7 + 2 >= TileMap.mapWidth)
                    {
                        i1 = 2;
                    } else
                    if (xx > 10 * (u7 - v7))
                    {
                        i1 = 0;
                    } else
                    {
                        i1 = 2;
                    }
                }
            } else
            if (flag1)
            {
                i1 = 2;
            } else
            if (flag)
            {
                i1 = 0;
            }
            break;

        case 1: // '\001'
            u8 = xx + 10;
            v8 = yy;
            u7 = TileMap.isoTileX(v8, u8);
            v7 = TileMap.isoTileY(v8, u8);
            boolean flag3 = TileMap.isInteractable(u7, v7);
            u6 = u7 - 1;
            v6 = v7;
            boolean flag5 = TileMap.isInteractable(u6, v6);
            u5 = u7;
            v5 = v7 + 1;
            boolean flag4 = TileMap.isInteractable(u5, v5);
            if (flag5 && flag4)
            {
                if (flag3)
                {
                    ai[0] = x + dx;
                    ai[1] = y + dy;
                } else
                if (Math.abs(u2 - u7) == 1 && v2 == v7)
                {
                    i1 = 0;
                } else
                if (u2 == u7 && Math.abs(v2 - v7) == 1)
                {
                    i1 = 1;
                } else
                {
                    u4 = u7 - 2;
                    v4 = v7;
                    boolean flag6 = TileMap.isInteractable(u4, v4);
                    u3 = u7;
                    v3 = v7 + 2;
                    boolean flag8 = TileMap.isInteractable(u3, v3);
                    if (flag6 && !flag8)
                    {
                        i1 = 1;
                    } else
                    if (!flag6 && flag8)
                    {
                        i1 = 0;
                    } else
                    if (v7 + 2 >= TileMap.mapHeight)
                    {
                        i1 = 0;
                    } else
                    if (u7 - 2 < 0)
                    {
                        i1 = 1;
                    } else
                    if (yy > 5 * (u7 + v7) + 5)
                    {
                        i1 = 1;
                    } else
                    {
                        i1 = 0;
                    }
                }
            } else
            if (flag5)
            {
                i1 = 0;
            } else
            if (flag4)
            {
                i1 = 1;
            }
            break;

        case 2: // '\002'
            u8 = xx;
            v8 = yy + 5;
            u7 = TileMap.isoTileX(v8, u8);
            v7 = TileMap.isoTileY(v8, u8);
            boolean flag6 = TileMap.isInteractable(u7, v7);
            u6 = u7 - 1;
            v6 = v7;
            boolean flag8 = TileMap.isInteractable(u6, v6);
            u5 = u7;
            v5 = v7 - 1;
            boolean flag7 = TileMap.isInteractable(u5, v5);
            if (flag8 && flag7)
            {
                if (flag6)
                {
                    ai[0] = x + dx;
                    ai[1] = y + dy;
                } else
                if (Math.abs(u2 - u7) == 1 && v2 == v7)
                {
                    i1 = 3;
                } else
                if (u2 == u7 && Math.abs(v2 - v7) == 1)
                {
                    i1 = 1;
                } else
                {
                    u4 = u7 - 2;
                    v4 = v7;
                    boolean flag9 = TileMap.isInteractable(u4, v4);
                    u3 = u7;
                    v3 = v7 - 2;
                    boolean flag11 = TileMap.isInteractable(u3, v3);
                    if (flag9 && !flag11)
                    {
                        i1 = 1;
                    } else
                    if (!flag9 && flag11)
                    {
                        i1 = 3;
                    } else
                    if (v7 - 2 < 0)
                    {
                        i1 = 3;
                    } else
                    if (u7 - 2 < 0)
                    {
                        i1 = 1;
                    } else
                    if (xx > 10 * (u7 - v7))
                    {
                        i1 = 1;
                    } else
                    {
                        i1 = 3;
                    }
                }
            } else
            if (flag8)
            {
                i1 = 3;
            } else
            if (flag7)
            {
                i1 = 1;
            }
            break;

        case 3: // '\003'
            u8 = xx - 10;
            v8 = yy;
            u7 = TileMap.isoTileX(v8, u8);
            v7 = TileMap.isoTileY(v8, u8);
            boolean flag9 = TileMap.isInteractable(u7, v7);
            u6 = u7;
            v6 = v7 - 1;
            boolean flag11 = TileMap.isInteractable(u6, v6);
            u5 = u7 + 1;
            v5 = v7;
            boolean flag10 = TileMap.isInteractable(u5, v5);
            if (flag11 && flag10)
            {
                if (flag9)
                {
                    ai[0] = x + dx;
                    ai[1] = y + dy;
                } else
                if (Math.abs(u2 - u7) == 1 && v2 == v7)
                {
                    i1 = 3;
                } else
                if (u2 == u7 && Math.abs(v2 - v7) == 1)
                {
                    i1 = 2;
                } else
                {
                    u4 = u7;
                    v4 = v7 - 2;
                    boolean flag12 = TileMap.isInteractable(u4, v4);
                    u3 = u7 + 2;
                    v3 = v7;
                    boolean flag14 = TileMap.isInteractable(u3, v3);
                    if (flag12 && !flag14)
                    {
                        i1 = 3;
                    } else
                    if (!flag12 && flag14)
                    {
                        i1 = 2;
                    } else
                    if (v7 - 2 < 0)
                    {
                        i1 = 3;
                    } else
                    if (u7 + 2 >= TileMap.mapWidth)
                    {
                        i1 = 2;
                    } else
                    if (yy > 5 * (u7 + v7) + 5)
                    {
                        i1 = 3;
                    } else
                    {
                        i1 = 2;
                    }
                }
            } else
            if (flag11)
            {
                i1 = 2;
            } else
            if (flag10)
            {
                i1 = 3;
            }
            break;
        }
        // Slides move diagonally by columns 2 and 3 of DIRECTION_OFFSETS[dirIndex], with signs by
        // slide: 0 is (+,-), 1 is (+,+), 2 is (-,-) and 3 is (-,+). With dirIndex 0, slide 0 moves
        // from (x,y) to (x+4, y-2), a 2:1 step along the tile edges.
        switch (i1)
        {
        case 1: // '\001'
            ai[0] = x + DIRECTION_OFFSETS[dirIndex][2];
            ai[1] = y + DIRECTION_OFFSETS[dirIndex][3];
            break;

        case 3: // '\003'
            ai[0] = x - DIRECTION_OFFSETS[dirIndex][2];
            ai[1] = y + DIRECTION_OFFSETS[dirIndex][3];
            break;

        case 0: // '\0'
            ai[0] = x + DIRECTION_OFFSETS[dirIndex][2];
            ai[1] = y - DIRECTION_OFFSETS[dirIndex][3];
            break;

        case 2: // '\002'
            ai[0] = x - DIRECTION_OFFSETS[dirIndex][2];
            ai[1] = y - DIRECTION_OFFSETS[dirIndex][3];
            break;
        }
        
        // A refused step returns (x,y) unchanged, and tryMoveTo reads that as being stuck.
        return ai;
    }
    
    
    
    
    public final boolean tryMoveTo(int ptx, int pty, boolean flag, boolean flag1)
    {
        // If flag1 is set and the unit already stands on the target, it restarts from waypoints[0]
        // instead of reporting arrival.
        if (pixelX == ptx && pixelY == pty)
        {
            if (!flag1)
            {
                return true;
            }
            pixelX = waypoints[0][0];
            pixelY = waypoints[0][1];
        }
        // Heads one step toward the target in FixedMath fixed point: the difference is divided by
        // its length and multiplied by 2, so each call covers about 2 pixels. From (0,0) to
        // (30,40) the length is 50, the unit vector (0.6, 0.8) and the step (1.2, 1.6) before
        // FixedMath.toInt.
        int i1 = FixedMath.toFixed(ptx);
        int j1 = FixedMath.toFixed(pty);
        int k1 = FixedMath.toFixed(pixelX);
        int l1 = FixedMath.toFixed(pixelY);
        moveDx = FixedMath.sub(i1, k1);
        moveDy = FixedMath.sub(j1, l1);
        moveDist = FixedMath.sqrt(Math.abs((Math.abs(FixedMath.mul(moveDx, moveDx)) + Math.abs(FixedMath.mul(moveDy, moveDy)))));
        moveDx = FixedMath.div(moveDx, moveDist);
        moveDy = FixedMath.div(moveDy, moveDist);
        moveDx = FixedMath.mul(moveDx, FixedMath.div(FixedMath.toFixed(2), FixedMath.toFixed(1)));
        moveDy = FixedMath.mul(moveDy, FixedMath.div(FixedMath.toFixed(2), FixedMath.toFixed(1)));
        int i2 = 0;
        int j2 = 0;
        i2 = pixelX;
        j2 = pixelY;
        int k2 = FixedMath.toInt(moveDx);
        int l2 = FixedMath.toInt(moveDy);
        int dy = pty;
        int dx = ptx;
        int dyDelta = l2;
        int dxDelta = k2;
        int currentY = j2;
        int currentX = i2;
        
        int i3 = 0;
        int j3 = 0;
        int ai[] = new int[2];
        ai[0] = currentX;
        ai[1] = currentY;
        // A step that truncates to zero on both axes leaves the position as it is and clears
        // blocked, so only the arrival test below can end the move.
        if (dxDelta == 0 && dyDelta == 0)
        {
        	blocked = false;
        } else
        {
            i3 = currentX + dxDelta;
            j3 = currentY + dyDelta;
            // (k3,l3) is the candidate point's tile and (i4,j4) the target's tile. The detour
            // choice for diagonal steps compares them.
            int k3 = TileMap.isoTileX(j3, i3);
            int l3 = TileMap.isoTileY(j3, i3);
            
            int i4 = TileMap.isoTileX(dy, dx);
            int j4 = TileMap.isoTileY(dy, dx);
            
            // 临时中心点作为基点，上、右、下、左四个探测点
            int[][] scanDirs = {
            		{i3,     j3 - 5},
                    {i3 + 10, j3},
                    {i3,     j3 + 5},
                    {i3 - 10, j3}
            };
            
            // The four probes sit half a tile above, right of, below and left of the candidate.
            // The step is taken whole only when all four probe tiles pass isInteractable.
            int[] scanTiles = new int[8];
            scanTiles[0] = TileMap.isoTileX(scanDirs[0][1], scanDirs[0][0]);
            scanTiles[1] = TileMap.isoTileY(scanDirs[0][1], scanDirs[0][0]);
            scanTiles[2] = TileMap.isoTileX(scanDirs[1][1], scanDirs[1][0]);
            scanTiles[3] = TileMap.isoTileY(scanDirs[1][1], scanDirs[1][0]);
            scanTiles[4] = TileMap.isoTileX(scanDirs[2][1], scanDirs[2][0]);
            scanTiles[5] = TileMap.isoTileY(scanDirs[2][1], scanDirs[2][0]);
            scanTiles[6] = TileMap.isoTileX(scanDirs[3][1], scanDirs[3][0]);
            scanTiles[7] = TileMap.isoTileY(scanDirs[3][1], scanDirs[3][0]);
            boolean top    = TileMap.isInteractable(scanTiles[0], scanTiles[1]);
            boolean bottom = TileMap.isInteractable(scanTiles[4], scanTiles[5]);
            boolean left   = TileMap.isInteractable(scanTiles[6], scanTiles[7]);
            boolean right  = TileMap.isInteractable(scanTiles[2], scanTiles[3]);
            if(top && bottom && left && right )
            {
                ai[0] = i3;
                ai[1] = j3;
                blocked = false;
                // Facing follows the larger component of the step, and ties go to a horizontal
                // facing: step (1,-2) faces 0, and step (2,2) faces 1.
                if ((dxDelta == 0 && dyDelta != 0) || Math.abs(dxDelta) < Math.abs(dyDelta))
                {
                    if (dyDelta < 0)
                    {
                    	direction = 0;
                    } else
                    {
                    	direction = 2;
                    }
                } else
                if ((dxDelta != 0 && dyDelta == 0) || Math.abs(dxDelta) >= Math.abs(dyDelta))
                {
                    if (dxDelta < 0)
                    {
                    	direction = 3;
                    } else
                    {
                    	direction = 1;
                    }
                }
            } else
            {
                // A detour is chosen only when a blocked run starts. blocked stays true across
                // calls, so later calls reuse nextDir and the offsets until a free step or a zero
                // step clears it.
                if (!blocked)
                {
                    int l4 = 0;
                    blocked = true;
                    // l4 codes are 1 for facing 0, 2 for facing 2, 3 for facing 3 and 4 for facing
                    // 1. A step along one axis keeps that axis. A diagonal step picks one of its
                    // two axes by comparing the target tile with the candidate tile.
                    if (dxDelta == 0 && dyDelta != 0)
                    {
                        if (dyDelta < 0)
                        {
                            l4 = 1;
                        } else
                        {
                            l4 = 2;
                        }
                    } else
                    if (dxDelta != 0 && dyDelta == 0)
                    {
                        if (dxDelta < 0)
                        {
                            l4 = 3;
                        } else
                        {
                            l4 = 4;
                        }
                    } else
                    if (dxDelta > 0 && dyDelta < 0)
                    {
                        if (i4 < k3)
                        {
                            l4 = 1;
                        } else
                        {
                            l4 = 4;
                        }
                    } else
                    if (dxDelta > 0 && dyDelta > 0)
                    {
                        if (j4 < l3)
                        {
                            l4 = 4;
                        } else
                        {
                            l4 = 2;
                        }
                    } else
                    if (dxDelta < 0 && dyDelta < 0)
                    {
                        if (j4 < l3)
                        {
                            l4 = 1;
                        } else
                        {
                            l4 = 3;
                        }
                    } else
                    if (dxDelta < 0 && dyDelta > 0)
                    {
                        if (i4 < k3)
                        {
                            l4 = 3;
                        } else
                        {
                            l4 = 2;
                        }
                    }
                    // offsetY holds the x delta and offsetX the y delta, in the order stepFrom
                    // takes them. With dirIndex 0, l4 = 4 gives facing 1 and a delta of (4, 0).
                    switch (l4)
                    {
                    case 2: // '\002'
                    	nextDir = 2;
                    	offsetY = 0;
                    	offsetX = DIRECTION_OFFSETS[dirIndex][3];
                        break;

                    case 3: // '\003'
                    	nextDir = 3;
                    	offsetY = -DIRECTION_OFFSETS[dirIndex][2];
                    	offsetX = 0;
                        break;

                    case 1: // '\001'
                    	nextDir = 0;
                    	offsetY = 0;
                    	offsetX = -DIRECTION_OFFSETS[dirIndex][3];
                        break;

                    case 4: // '\004'
                    	nextDir = 1;
                    	offsetY = DIRECTION_OFFSETS[dirIndex][2];
                    	offsetX = 0;
                        break;
                    }
                }
                // The facing is set before stepFrom because stepFrom chooses its probes by the
                // current facing.
                direction = nextDir;
                ai = stepFrom(currentX, currentY, offsetY, offsetX);
            }
            // No movement at all: the unit is marked blocked, and a new detour is picked from the
            // four neighbours of its current tile for the next call to use. This call leaves the
            // position unchanged.
            if (ai[0] == currentX && ai[1] == currentY)
            {
            	blocked = true;
                int i5 = ai[0];
                int j5 = ai[1];
                int k5 = TileMap.isoTileX(j5, i5);
                int l5 = TileMap.isoTileY(j5, i5);
                // flag3 and flag4 are the neighbours at v-1 and v+1, and flag5 and flag6 are those
                // at u-1 and u+1.
                boolean flag3 = TileMap.isInteractable(k5, l5 - 1);
                boolean flag4 = TileMap.isInteractable(k5, l5 + 1);
                boolean flag5 = TileMap.isInteractable(k5 - 1, l5);
                boolean flag6 = TileMap.isInteractable(k5 + 1, l5);
                int k4 = 0;
                // Each rule spots a dead end or a corner and picks one of two open ways by the
                // parity of ResourceUtil.randomNonNegative(). If no rule matches, k4 stays 0, and
                // nextDir, the offsets and the facing keep their values.
                if ((!flag5 && !flag3) && !flag4)
                {
                    k4 = 2;
                    if ((ResourceUtil.randomNonNegative() % 2) == 0)
                    {
                        k4 = 4;
                    }
                } else
                if ((!flag6 && !flag3) && !flag4)
                {
                    k4 = 1;
                    if ((ResourceUtil.randomNonNegative() % 2) == 0)
                    {
                        k4 = 3;
                    }
                } else
                if ((!flag3 && !flag5) && !flag6)
                {
                    k4 = 2;
                    if ((ResourceUtil.randomNonNegative() % 2) == 0)
                    {
                        k4 = 3;
                    }
                } else
                if ((!flag4 && !flag5) && !flag6)
                {
                    k4 = 1;
                    if ((ResourceUtil.randomNonNegative() % 2) == 0)
                    {
                        k4 = 4;
                    }
                } else
                if (!flag3 && !flag5)
                {
                    if (flag4 && flag6)
                    {
                        k4 = 3;
                        if ((ResourceUtil.randomNonNegative() % 2) == 0)
                        {
                            k4 = 4;
                        }
                    }
                } else
                if (!flag3 && !flag6)
                {
                    if (flag4 && flag5)
                    {
                        k4 = 1;
                        if ((ResourceUtil.randomNonNegative() % 2) == 0)
                        {
                            k4 = 2;
                        }
                    }
                } else
                if (!flag4 && !flag5)
                {
                    if (flag3 && flag6)
                    {
                        k4 = 1;
                        if ((ResourceUtil.randomNonNegative() % 2) == 0)
                        {
                            k4 = 2;
                        }
                    }
                } else
                if ((!flag4 && !flag6) && flag3 && flag5)
                {
                    k4 = 3;
                    if ((ResourceUtil.randomNonNegative() % 2) == 0)
                    {
                        k4 = 4;
                    }
                }
                // k4 uses the same codes as l4: 1 is facing 0, 2 is facing 2, 3 is facing 3 and 4
                // is facing 1.
                switch (k4)
                {
                case 1: // '\001'
                	nextDir = 0;
                	offsetY = 0;
                	offsetX = -DIRECTION_OFFSETS[dirIndex][3];
                    direction = nextDir;
                    break;

                case 3: // '\003'
                    nextDir = 3;
                    offsetY = -DIRECTION_OFFSETS[dirIndex][2];
                    offsetX = 0;
                    direction = nextDir;
                    break;

                case 2: // '\002'
                    nextDir = 2;
                    offsetY = 0;
                    offsetX = DIRECTION_OFFSETS[dirIndex][3];
                    
                    direction = nextDir;
                    break;

                case 4: // '\004'
                    nextDir = 1;
                    offsetY = DIRECTION_OFFSETS[dirIndex][2];
                    offsetX = 0;
                    direction = nextDir;
                    break;
                }
            }
        }
        // The new position is committed before the arrival test. The tile registration is not
        // updated here; syncTile does that.
        pixelX = ai[0];
        pixelY = ai[1];
        
        // With flag set, the target point plays no part in arrival. The call returns true only
        // when tileX and tileY, as last set by syncTile or setTilePosition, are both within 1 of
        // 0.
        if (flag)
        {
            if (Math.abs(tileY) <= 1 && Math.abs(tileX) <= 1)
            {
                return true;
            } else
            {
                return false;
            }
        }
        // Otherwise arrival means being within 2 pixels on each axis. The position then snaps
        // exactly onto the target, so later calls see it equal and take the early exit at the top.
        if (Math.abs(pixelX - ptx) < 3 && Math.abs(pixelY - pty) < 3)
        {
            pixelX = ptx;
            pixelY = pty;
            return true;
        } else
        {
            return false;
        }
    }
    
    
    public final boolean load2404()
    {
    	// Takes one tryMoveTo step toward pixel (0, 0), with no waypoint restart, and reports
    	// whether it arrived.
    	boolean flag = false;
        int i5 = 0;
        int j5 = 0;
        flag = tryMoveTo(i5, j5, false, false);
        return flag;
    }
    
    
    
    
    public final void tick()
    {
        // The frame advances before the state is set, so when the facing changes, setAnimState
        // resets it and the new animation starts at frame 0. syncTile runs last so the tile
        // matches the current pixels.
        advanceFrame();
        switch(direction) {
            case 0:  setAnimState(guardBack); break; 
            case 2:  setAnimState(guardFront); break; 
            case 1: 
            case 3:  setAnimState(deathAnim); break; 
        }
        syncTile();
    }

    
    
    
    
    public void onLoad(){
    	
    }
    
    
    public void paintOverlay(Graphics graphics) {

    }
    
    
    public void update(){
    	
    }

    /**
     * Picks the idle animation for the facing; each subclass supplies its own.
     */
    public void selectAnim() {
    }

    /**
     * The fixed pose of action kind 3; each subclass supplies its own.
     */
    public void openSpecialScreen() {
    }

    /**
     * Restarts the current animation.
     */
    public void reset() {
        resetFrame();
    }

    /**
     * Starts the attack animation from its first frame.
     */
    public void attack() {
        resetFrame();
    }

    public short getLevel() {
        return 0;
    }
    
    
    
    
    /**
     * Row of DIRECTION_OFFSETS used for slides and detours; values outside 0 to 2 make that
     * indexing throw. Columns 0 and 1 are straight x and y steps, read only from row 0 by
     * nextStepPosition. Columns 2 and 3 are the diagonal x and y steps: (4,2) in rows 0 and 2, and
     * (2,1) in row 1, the 2:1 ratio of the 20 by 10 tile.
     */
    public byte dirIndex;
    /**
     * Fixed-point scratch for tryMoveTo's step vector, recomputed on every call.
     */
    private int moveDx;
    private int moveDy;
    private int moveDist;
    
    /**
     * Only row 0 is read, by tryMoveTo when flag1 is set and the unit already stands on its
     * target.
     */
    public int waypoints[][] = new int[5][2];
    /**
     * Set by tryMoveTo while the unit is going around an obstacle. It decides whether a new detour
     * is chosen or the stored one reused.
     */
    private boolean blocked = false;
    /**
     * Detour facing and deltas kept across tryMoveTo calls while blocked. offsetY is the x delta
     * and offsetX the y delta.
     */
    private byte nextDir = 0;
    
    private int offsetY = 0;
    private int offsetX = 0;
    
    /**
     * Screen position used by drawFrameAt, with no view offset subtracted. setDrawPosition sets
     * it.
     */
    public int drawX = 0;
    public int drawY = 0;
    
    
    
    
    
    
    
    
    public final void setDrawPosition(int i, int j)
    {
        drawX = i;
        drawY = j;
    }
    
    
   
    
    
    
    
    
    public final void drawFrameAt( Graphics graphics, int seq, Image texture,  short pixels[], short frameData[][], short seqDefs[][])
    {
        if (ResourceLoader.isPaused())
        {
            return;
        }
        // Uses the same sequence lookup and frame wrap as drawSprite, but with no focus or skill
        // markers.
        if (seq >= 0 && seq < seqDefs.length)
        {
            if (frame >= seqDefs[seq].length)
            {
                frame = 0;
            }
            if (frame < 0)
            {
                frame = 0;
            }
            
            
            
            graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            
            
            
            // Overlays are drawn first so the sprite covers them. The bar flame sits at (drawX-13,
            // drawY-8) and the effect arrow at (drawX-12, drawY-7).
            if(showBar)
            {
                ResourceLoader.drawFlameAnimation(graphics, drawX - 13, drawY - 20 + 12);
            }
            
            
            if(showEffect)
            {
                ResourceLoader.drawArrowAnimation(graphics, drawX - 1 - 11, drawY - 20 + 13);
            }
            
            
  

            ResourceUtil.drawSprites(
                    texture, 
                    graphics, 
                    frameData[seqDefs[seq][frame]], 
                    pixels,
                    drawX,
                    drawY,
                    0, 
                    direction == 1);
            
        }
    }
    
  
    
    private boolean pending = false;
    
    
    
    public boolean showBar = false;
    public boolean showEffect = false;
 
    

    public final void setShowEffect(boolean flag1)
    {
        showEffect = flag1;
    }

   

    public final void setShowBar(boolean flag1)
    {
        showBar = flag1;
    }
    
    public final void setHidden(boolean flag1)
    {
        // A change requested while ResourceLoader.isPaused() holds is dropped, not deferred.
        if (ResourceLoader.isPaused())
        {
            return;
        } else
        {
            hidden = flag1;
            return;
        }
    }

    

    public final boolean isHidden( )
    {
        return hidden;
    }
    
    
    
    public final void loadSkillTables(String filename,  String textFile)
    {
    	DataInputStream dataInputStream = null;
    	try
        {

        	

      
        	// The skill file holds big-endian shorts: a row count, a column count, then the rows
        	// one after another. A count of 2 with 10 columns means 20 more shorts.
        	dataInputStream = new DataInputStream(ResourceLoader.getResourceStream(new Object().getClass(), "/" + filename));
        	
        	skillCount = dataInputStream.readShort();

        	skillFields     = dataInputStream.readShort();
            skillTable = new short[skillCount][skillFields];
           
       
            for (int i = 0; i < skillCount; i++)
			{
				for (int j = 0; j < skillFields; j++)
				{

					skillTable[i][j] = dataInputStream.readShort();
				}
			}

            dataInputStream.close();
        } catch (IOException e)
        {
        	// A read failure is only logged. If it happens before the count is read, skillCount
        	// stays 0 and the loops below do nothing. A file cut short mid-table leaves its unread
        	// cells at 0.
        	ResourceUtil.log("initRoleSkillInfo11111===" + e.toString());

        } finally
        {
            if (dataInputStream != null)
            {
                try
                {
                    dataInputStream.close();
                } catch (Exception e)
                {
                }
            }
        }

        
		// Adds the level bonus to positive values in columns 1 and 2: column 3 times the level,
		// where the level is column 9 divided by 10. A value of 30 with column 3 = 5 and column 9
		// = 25 becomes 30 + 5*2 = 40. Zero and negative values are left alone.
		for (int i = 0; i < skillCount; i++) {
			// +技能加成
			if (skillTable[i][1] > 0) {
				skillTable[i][1] += skillTable[i][3] * (skillTable[i][9] / 10);
			}

			if (skillTable[i][2] > 0) {
				skillTable[i][2] += skillTable[i][3] * (skillTable[i][9] / 10);
			}
		}

        
      //2. 技能名
        try
        {

        	

      
        	// The text file starts with a short count. Rows are allotted for count/2 entries, and
        	// skillCount rows of two readUTF strings are read, so row i matches skillTable row i.
        	// Column 1 holds the text that initSkills and useSkill rewrite.
        	dataInputStream = new DataInputStream(ResourceLoader.getResourceStream(new Object().getClass(), "/" + textFile)); 
        	
        	
        	
        	textCount  = dataInputStream.readShort();

            skillText = new String[textCount/2][2];
       
            for (int i = 0; i < skillCount; i++)
			{
				for (int j = 0; j < 2; j++)
				{

					skillText[i][j] = dataInputStream.readUTF();
				}
			}

            dataInputStream.close();
        } catch (IOException e)
        {
        	ResourceUtil.log("initRoleSkillInfo22222===" + e.toString());

        } finally
        {
            if (dataInputStream != null)
            {
                try
                {
                    dataInputStream.close();
                } catch (Exception e)
                {
                }
            }
        }
	
   	
        
    }
    
    
    
    
    
    public final void initSkills()
    {
		// Meant to run after loadSkillTables. It adds column 3 times (level - 1) to positive
		// values in columns 1 and 2 and stores them back as short, so sums above 32767 wrap. 40
		// with column 3 = 5 and column 9 = 25 becomes 40 + 5*(2-1) = 45. Below level 1 the term is
		// -1, and the value drops by column 3.
		for (short i = 0; i < skillCount; i++) {
			// +技能加成
			if (skillTable[i][1] > 0) {
				int effectValue = skillTable[i][1];
				
				effectValue += skillTable[i][3] * (skillTable[i][9] / 10 - 1);
				skillTable[i][1] = (short) effectValue;

				// The text of column 1 goes through ResourceUtil.replaceAll with "a" and the
				// column 1 number. Columns that are negative use their magnitude in the text while
				// keeping their sign in the table.
				skillText[i][1] = ResourceUtil.replaceAll(skillText[i][1], "a",
						Integer.toString(skillTable[i][1]));

				skillText[i][1] = ResourceUtil.replaceAll(skillText[i][1], "a",
						Integer.toString(effectValue));
			}

			if (skillTable[i][1] < 0) {
				int effectValue = Math.abs(skillTable[i][1]);

				skillText[i][1] = ResourceUtil.replaceAll(skillText[i][1], "a",
						Integer.toString(effectValue));

			}

			if (skillTable[i][2] > 0) {
				int effectValue = skillTable[i][2];

				effectValue += skillTable[i][3] * (skillTable[i][9] / 10 - 1);

				skillTable[i][2] = (short) effectValue;

				// Column 2 fills "b" in the same text, in the same way.
				skillText[i][1] = ResourceUtil.replaceAll(skillText[i][1], "b",
						Integer.toString(skillTable[i][2]));

			}
			if (skillTable[i][2] < 0) {
				int effectValue = Math.abs(skillTable[i][2]);

				skillText[i][1] = ResourceUtil.replaceAll(skillText[i][1], "b",
						Integer.toString(effectValue));

			}
		}
	}
    
    
 
    /**
     * These stat getters return 0 here. getCurrentHp is the only one that reads a field.
     */
    public short getDefense()
    {
        return 0;
    }
    
    public int getCurrentHp()
    {
        return currentHp;
    }
    
    
    
    public short getSpeed()
    {
        return 0;
    }
    
    
    
    public short getLuck()
    {
        return 0;
    }
    
    
    public short getEvasion()
    {
        return 0;
    }
    
    
    public short getMagicDefense()
    {
        return 0;
    }
    

    public short getAttackPower()
    {
        return 0;
    }
    
    
    public short getHit()
    {
        return 0;
    }
    
    
    public boolean hidden = false;
    
    /**
     * One row per skill, used as follows: column 0 is the id matched by getSkillData and useSkill;
     * 1 and 2 are the two effect values; 3 is their gain per level; 4 is the level cap; 5 and 6
     * are the base and per-level MP cost; 9 is the counter whose tens digit is the level.
     */
    public short[][] skillTable;
    public short skillCount = 0;
    /**
     * Column count from the file header. getSkillData sizes its empty row with it.
     */
    private short skillFields  = 0;
    
    
    public String skillText[][];
    private short textCount  = 0;

    
    
    
    
   // =========================================================
   // skill helpers
   // =========================================================
   public final short[] getSkillData(int skillId) {
	   // Searches the rows in order and returns the first whose column 0 equals skillId. The row
	   // itself is returned, so writes through it change skillTable. An unknown id gets a fresh
	   // all-zero row of skillFields length.
	   short emptyRow[] = new short[skillFields];
       for (short i = 0; i < skillCount; i++) {
           if (skillTable[i][0] == skillId) {
               return skillTable[i];
           }
       }
       return emptyRow;
   }

   public final void addSkillTimer(short skillId, short turns) {
       // Two slots, with id 0 meaning empty. A known id only has its turns refreshed. A new id
       // fills slot 0, then slot 1; when both are full, slot 1 moves to slot 0 and the older entry
       // is dropped. Slots {7, 9} plus 4 become {9, 4}.
       for (short i = 0; i < buffs.length; i++) {
           if (buffs[i] == skillId) {
        	   timerRemaining[i] = turns;
               return;
           }
       }
       if (buffs[0] == 0) {
           buffs[0] = skillId;
           timerRemaining[0] = turns;
       } else if (buffs[0] != 0 && buffs[1] == 0) {
           buffs[1] = skillId;
           timerRemaining[1] = turns;
       } else if (buffs[0] != 0 && buffs[1] != 0) {
           buffs[0] = buffs[1];
           timerRemaining[0] = timerRemaining[1];
           buffs[1] = skillId;
           timerRemaining[1] = turns;
       }
   }

   public final void addSkillQueue(short skillId, short param) {
       // Ignored while ResourceLoader.isLoading() holds. Otherwise it follows the same two-slot
       // rule as addSkillTimer, with queueArgs in place of the turns.
       if (ResourceLoader.isLoading()) {
           return;
       }
       for (short i = 0; i < queueSkillIds.length; i++) {
           if (queueSkillIds[i] == skillId) {
        	   queueArgs[i] = param;
               return;
           }
       }
       if (queueSkillIds[0] == 0) {
           queueSkillIds[0] = skillId;
           queueArgs[0] = param;
       } else if (queueSkillIds[0] != 0 && queueSkillIds[1] == 0) {
           queueSkillIds[1] = skillId;
           queueArgs[1] = param;
       } else if (queueSkillIds[0] != 0 && queueSkillIds[1] != 0) {
           queueSkillIds[0] = queueSkillIds[1];
           queueArgs[0] = queueArgs[1];
           queueSkillIds[1] = skillId;
           queueArgs[1] = param;
       }
   }

   public final void removeSkillTimer(short skillId) {
       // Takes one turn off the slot holding skillId. A slot clears only when its count reaches
       // exactly 0; slot 1 then moves down to slot 0, and slot 1 returns to id 0 with count -1. A
       // slot set with 0 turns goes to -1 here and is not cleared.
       if (buffs[0] == skillId) {
           timerRemaining[0]--;
           if (timerRemaining[0] == 0) {
               buffs[0] = buffs[1];
               timerRemaining[0] = timerRemaining[1];
               buffs[1] = 0;
               timerRemaining[1] = -1;
           }
       }
       if (buffs[1] == skillId) {
           timerRemaining[1]--;
           if (timerRemaining[1] == 0) {
               buffs[1] = 0;
               timerRemaining[1] = -1;
           }
       }
   }

   public final void clearStatus() {
       // Empties only the queue slots. Buffs and their timers are untouched.
       queueSkillIds[0] = 0;
       queueSkillIds[1] = 0;
       queueArgs[0] = 0;
       queueArgs[1] = 0;
   }

   public final void addHp(int amount) {
       // Clamps to the range 0 to maxHp after adding: with currentHp 90 and maxHp 100, amount 25
       // gives 100 and amount -120 gives 0.
       currentHp += amount;
       if (currentHp > maxHp) {
           currentHp = maxHp;
       }
       if (currentHp < 0) {
           currentHp = 0;
       }
   }

   public final void addMp(int amount) {
       // Clamps MP to the range 0 to maxMp in the same way.
       currentMp += amount;
       if (currentMp > maxMp) {
           currentMp = maxMp;
       }
       if (currentMp < 0) {
           currentMp = 0;
       }
   }

   public final void useSkill(short skillId) {
       // Only the first row with the id is used. An unknown id changes nothing.
       for (short i = 0; i < skillTable.length; i++) {
           if (skillTable[i][0] != skillId) {
               continue;
           }
           // The MP cost is column 5 plus the level times column 6, so 3 + 2*2 = 7 is taken. A
           // total of exactly 1 drains all current MP instead. addMp keeps MP at 0 or more.
           int mpCost = -(skillTable[i][5] + (skillTable[i][9] / 10) * skillTable[i][6]);
           if (mpCost == -1) {
               mpCost = -currentMp;
           }
           addMp(mpCost);
           // At the cap, a use still costs MP but the counter stops. With column 4 = 3, a counter
           // of 25 (level 2) can still grow, while 30 (level 3) returns here.
           if (skillTable[i][9] / 10 + 1 > skillTable[i][4]) {
               return;
           }
           int oldLv = skillTable[i][9] / 10;
           skillTable[i][9]++;
           // The level rises only when the counter crosses a multiple of 10, such as 29 to 30.
           // Positive column 1 and 2 values then gain column 3, and their old numbers in the text
           // are swapped for the new ones through ResourceUtil.replaceAll.
           if (oldLv < skillTable[i][9] / 10) {
               short oldA = skillTable[i][1];
               short oldB = skillTable[i][2];
               if (skillTable[i][1] > 0) {
                   skillTable[i][1] += skillTable[i][3];
               }
               if (skillTable[i][2] > 0) {
                   skillTable[i][2] += skillTable[i][3];
               }
               short newA = skillTable[i][1];
               short newB = skillTable[i][2];
               if (skillTable[i][1] > 0) {
                   skillText[i][1] = ResourceUtil.replaceAll(
                		   skillText[i][1], Integer.toString(oldA), Integer.toString(newA));
               }
               if (skillTable[i][2] > 0) {
                   skillText[i][1] = ResourceUtil.replaceAll(
                		   skillText[i][1], Integer.toString(oldB), Integer.toString(newB));
               }
           }
           return;
       }
   }
   
   
   private short hpRegen = 0;
   private short mpRegen = 0;
   private short attackBonus = 0;
   private short defenseBonus = 0;
   private short speedBonus = 0;
   private short magicBonus = 0;
   private short luckBonus = 0;
   
   /**
    * addHp keeps this between 0 and maxHp. Direct writes to the field skip that clamp.
    */
   public  int currentHp = 0;
   public  int maxHp = 0;
   
   public  int maxMp = 0; 
   public  int currentMp = 0;
   
   
   public  int hpBarWidth = 10;
   public  int mpBarWidth = 10;
   public  int expBarWidth = 10;
   

   
   /**
    * Two buff slots paired by index with timerRemaining. Id 0 marks an empty slot, and count -1 an
    * empty timer.
    */
   public short buffs[] = {0, 0};
   public short timerRemaining[] = {-1, -1}; 
   /**
    * Two queued skill ids paired by index with queueArgs. addSkillQueue fills them and clearStatus
    * empties them.
    */
   public short queueSkillIds[] = {0, 0};
   public short queueArgs[] = {-1, -1};
   
    
    public void unload() {
    
    }

    /** A party member writes his stats to his partyState row; refill first fills HP and MP. */
    public void saveState(boolean refill) {
    }

    /** A party member writes his skills' proficiency and learned flags to his partyState rows. */
    public void saveSkillState() {
    }

    /** A party member's battle frame: plays his attack, fall and hit poses; a hit ends in kind 0. */
    public void updateBattle() {
    }
    
    




    // members used by the battle engine

    /**
     * The attack stat that the basic attack multiplies with getAttackPower(); each party member
     * supplies its own.
     */
    public short getAttack() {
        return 0;
    }

    /**
     * Resistances in percent to the element types 1, 2 and 3 of an enemy skill; the battle engine
     * takes 100 minus the value as the share of the damage that lands.
     */
    public short magicPower = 0;
    public short armorRating = 0;
    public short evadeRating = 0;

}
