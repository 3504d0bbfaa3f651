/*
 * Builds one interactive map object from a row of ThingLoader.mapData and runs it as a small
 * per-kind state machine: two styles of blinking door, a sprite door that warps the player,
 * animated flower decorations, a mouse that runs between two tiles, a treasure box and a pair of
 * flashing doors. The constructor turns the row into tile and pixel positions, loads shared images
 * or sprite sets on demand, marks tiles in TileMap and picks a starting phase from the locked
 * flag, GameState.mapId and GameState.progress. Each tick, update() advances phase, timer and
 * animation frames, and paint() draws the current state offset by TileMap.viewX/viewY. State is
 * shared through the static images, TileMap tile states and counts, and GameState fields such as
 * progress, fadeState and eventTriggered. A box in phase 1 changes its timer in paint() rather
 * than update(), so for that kind the paint rate sets the pace.
 */
package app.map;

import app.actor.SpriteBank;
import app.battle2.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.FixedMath;
import app.util.ResourceUtil;
import game.story.BattleState;
import game.story.StoryController;

public final class Door {

    /**
     * Game state handed to the constructor; the shown methods read GameState only through its
     * static fields.
     */
    private GameState owner;

    /**
     * Shared by every kind-0 object and loaded from /ui2.pkg the first time one is built; later
     * objects reuse the same image.
     */
    public static Image doorImage;

    /**
     * Shared strip image for kind-1 doors; paint() shows it through a 23-pixel clip, one 23-pixel
     * frame at a time.
     */
    public static Image door2Image;

    /**
     * Shared image for kind-10 objects, drawn once at each of the object's two tile positions.
     */
    public static Image door3Image;

    /**
     * Shared box image holding two 22x24 cells side by side: closed at x 0 and open at x 22.
     */
    public static Image boxImage;

    /**
     * Column 5 of the map row. For kinds 0, 1 and 2 a value of 0 makes the object start open or
     * hidden instead of closed.
     */
    private byte locked;

    /**
     * Column 0 of the map row. Boxes use objectId - 100 as their index into
     * StoryController.visited, and box 104 also depends on BattleState slot 22.
     */
    public short objectId;

    /**
     * Map pixel position before the view offset is subtracted. The mouse changes it as it walks,
     * and kind-10 paint overwrites it with whichever of its two doors it drew last.
     */
    public int pixelX;

    public int pixelY;

    /**
     * Tile column from column 2 of the map row; together with tileY it fixes the object's home
     * pixel position.
     */
    public short tileX;

    public short tileY;

    /**
     * Column 6 of the map row; what it means depends on kind. Boxes treat it as the lowest
     * progress at which they appear, or -1 for no range. Kinds 8 and 10 use (rangeMin, rangeMax)
     * as a second tile coordinate pair.
     */
    public short rangeMin;

    /**
     * Column 7 of the map row: the highest progress at which a ranged box appears, the
     * hide-if-visited switch when rangeMin is -1, or the second tile's y for kinds 8 and 10.
     */
    public short rangeMax;

    /**
     * Selects the behaviour, 0 to 10. A value outside that range gets no case in the constructor,
     * update() or paint(), so the object stays inert.
     */
    public byte kind;

    /**
     * Current state-machine step for this kind. -1 means hidden: paint() returns at once and a
     * sprite door stops advancing.
     */
    public byte phase;

    /**
     * Column 4 of the map row. For doors it selects the neighbouring tile (left when 0, above
     * otherwise) and the mirrored image; the mouse rewrites it to face its walking direction.
     */
    private byte facing;

    /**
     * Row of the sprite bank's animation table, picked per kind and phase; frameIndex walks along
     * that row.
     */
    private short animSet;

    private short frameIndex;

    /**
     * Animation row for the second flower layer, drawn only for kinds 6 and 7; update() sets it to
     * 2 on every tick.
     */
    private short altAnimSet;

    private short altFrameIndex;

    /**
     * Tick counter whose use differs by kind: open/close delay for doors, frame selector for the
     * kind-1 strip, message delay for boxes and blink phase for kind 10.
     */
    public short timer;

    /**
     * Message id passed to ResourceLoader.showMessage when an opened box's timer reaches 2; it
     * starts at 0 and nothing in this class changes it.
     */
    public short message = 0;

    /**
     * idx must name a valid row of ThingLoader.mapData with at least eight columns; otherwise the
     * array reads throw before the try block is reached.
     */
    public Door(GameState state, int idx) {
        this.owner = state;

        this.objectId = (short) ThingLoader.mapData[idx][0];
        this.kind = (byte) ThingLoader.mapData[idx][1];
        this.tileX = (short) ThingLoader.mapData[idx][2];
        this.tileY = (short) ThingLoader.mapData[idx][3];
        this.facing = (byte) ThingLoader.mapData[idx][4];
        this.locked = (byte) ThingLoader.mapData[idx][5];
        this.rangeMin = (short) ThingLoader.mapData[idx][6];
        this.rangeMax = (short) ThingLoader.mapData[idx][7];
        TileMap tm = TileMap.getInstance();
        // TileMap derives each pixel axis from both tile coordinates, so tileX and tileY are
        // passed together for x and again for y.
        this.pixelX = TileMap.tileToPixelX(this.tileX, this.tileY);
        tm = TileMap.getInstance();
        this.pixelY = TileMap.tileToPixelY(this.tileX, this.tileY);
        this.animSet = 0;
        this.frameIndex = 0;
        this.altAnimSet = 0;
        this.altFrameIndex = 0;
        this.timer = 0;
        this.phase = 0;


        // Any exception in asset loading or tile marking is swallowed. The object keeps the phase
        // and tiles set before the failure; for example, a box with objectId below 100 fails on
        // the visited lookup and stays at phase 0 with no blocked tile.
        try
        {
        	switch(this.kind)
            {
                case 0:
                    // Loaded only while the static is still null, so the first kind-0 door pays
                    // the load and the rest share it.
                    if(Door.doorImage == null) { 
                    	Door.doorImage = ResourceUtil.loadPackedImage("/ui2.pkg", "door.png");}
                    // An unlocked door starts open (phase 1). A locked one is also open on map 13
                    // once progress exceeds 1905. Otherwise it starts closed in phase 3 and blocks
                    // its tiles: progress 1906 gives open, progress 1905 gives closed.
                    if(this.locked == 0)
                        this.phase = 1;
                    else
                    if(GameState.mapId == 13 && GameState.progress > 1905)
                    {
                        this.phase = 1;
                    } else
                    {
                        // playSequence marks the door tile and its neighbour so the closed door
                        // blocks movement. update() clears those counts only when the door goes
                        // from phase 0 to 1.
                        this.phase = 3;
                        playSequence();
                    }
                    break;

                case 1: // '\001'
                    if(Door.door2Image == null) {
                    	Door.door2Image = ResourceUtil.loadPackedImage("/ui2.pkg", "door2.png");}
                    // Same rule as kind 0, but the override applies on map 10 once progress
                    // exceeds 1300; at exactly 1300 a locked door still starts closed.
                    if(this.locked == 0)
                        this.phase = 1;
                    else
                    if(GameState.mapId == 10 && GameState.progress > 1300)
                    {
                        this.phase = 1;
                    } else
                    {
                        this.phase = 3;
                        playSequence();
                    }
                    break;

                case 2: // '\002'
                    SpriteBank owner1 = SpriteBank.getInstance();
                    // Loads the sprite-door frames into SpriteBank's static tables, which paint()
                    // and updateTrigger() read.
                    SpriteBank.loadSpDoor();
                    // Unlocked sets phase -1 (hidden), but the map check below runs regardless and
                    // can overwrite it. A locked door left at phase 0 begins its opening animation
                    // on its first updateTrigger().
                    if(this.locked == 0)
                        this.phase = -1;
                    // On map 11 with progress above 1601, the door starts already open in phase 2,
                    // ready for the warp check, whether locked or not.
                    if(GameState.mapId == 11 && GameState.progress > 1601)
                    {
                        TileMap tmx = TileMap.getInstance();
                        // Marks the tile one step up and left with state 2, the same tile
                        // updateTrigger's phase 0 marks and its phase 4 releases.
                        TileMap.setTileState(this.tileX - 1, this.tileY - 1, (byte)2);
                        this.phase = 2;
                    }
                    break;

                case 3: // '\003'
                    // Flower kinds differ only in animation row and tile state: kinds 3, 4 and 6
                    // mark their tile with state 2, and kinds 5 and 7 with state 4. Kinds 6 and 7
                    // also get a second layer on row 2.
                    this.animSet = 2;
                    owner1 = SpriteBank.getInstance();
                    SpriteBank.loadFlower();
                    tm = TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, (byte)2);
                    break;

                case 4: // '\004'
                    this.animSet = 0;
                    owner1 = SpriteBank.getInstance();
                    SpriteBank.loadFlower();
                    tm = TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, (byte)2);
                    break;

                case 5: // '\005'
                    this.animSet = 1;
                    owner1 = SpriteBank.getInstance();
                    SpriteBank.loadFlower();
                    tm = TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, (byte)4);
                    break;

                case 6: // '\006'
                    this.animSet = 0;
                    this.altAnimSet = 2;
                    owner1 = SpriteBank.getInstance();
                    SpriteBank.loadFlower();
                    tm = TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, (byte)2);
                    break;

                case 7: // '\007'
                    this.animSet = 1;
                    this.altAnimSet = 2;
                    owner1 = SpriteBank.getInstance();
                    SpriteBank.loadFlower();
                    tm = TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, (byte)4);
                    break;

                case 8: // '\b'
                    owner1 = SpriteBank.getInstance();
                    // The mouse starts in phase 0 and adds one to the occupancy count of its start
                    // tile; update() then moves that count along as it walks.
                    SpriteBank.loadMouse();
                    tm = TileMap.getInstance();
                    TileMap.incrementTileCount(this.tileX, this.tileY);
                    break;

                case 9: // '\t'
                    if(Door.boxImage == null) { 
                    	Door.boxImage = ResourceUtil.loadPackedImage("/ui2.pkg", "box.png");}
                    // Box 104 stays hidden unless BattleState holds slot 22; no tile is blocked in
                    // that case.
                    if(this.objectId == 104 && !BattleState.getInstance().containsSlot((short) 22))
                    {
                        this.phase = -1;
                        break;
                    }
                    // rangeMin == -1: no scene range; rangeMax == 0 then hides an already opened box
                    if(this.rangeMin == -1)
                    {
                        // visited is indexed by objectId - 100, so box ids must start at 100;
                        // a smaller id throws, and the catch leaves the box with phase 0 but no
                        // blocking tile.
                        if(this.rangeMax == 0 && StoryController.getInstance().visited[this.objectId - 100])
                        {
                            // rangeMin -1 with rangeMax 0 hides a box already marked visited; any
                            // other rangeMax shows it closed even when visited.
                            this.phase = -1;
                        } else
                        {
                            this.phase = 0;
                            tm = TileMap.getInstance();
                            // A shown box marks its own tile with state 4; a hidden box leaves the
                            // tile untouched.
                            TileMap.setTileState(this.tileX, this.tileY, (byte)4);
                        }
                    } else
                    if(GameState.progress >= this.rangeMin && GameState.progress <= this.rangeMax && !StoryController.getInstance().visited[this.objectId - 100])
                    {
                        // With a range, the box shows only while rangeMin <= progress <= rangeMax
                        // and it is unvisited. Range 500..600 shows at progress 600 and hides at
                        // 601 or once visited.
                        this.phase = 0;
                        tm = TileMap.getInstance();
                        TileMap.setTileState(this.tileX, this.tileY, (byte)4);
                    } else
                    {
                        this.phase = -1;
                    }
                    break;

                case 10: // '\n'
                    if(Door.door3Image == null) { 
                    	Door.door3Image = ResourceUtil.loadPackedImage("/ui2.pkg", "door3.png");}
                    // Starts idle in phase 0 and draws nothing. Nothing in this class moves it to
                    // phase 1; once phase is set to 1 from outside, update() runs the blink and
                    // raises the event.
                    this.phase = 0;
                    break;
            }
        }
        catch(Exception e) { }
    }

    public final void paint(Graphics g) {
        // A hidden object of any kind draws nothing, so the per-kind cases below can assume they
        // are visible.
        if(this.phase == -1)
            return;
        switch(this.kind)
        {
            case 0:
                TileMap tm;
            	switch(this.phase)
                {
                    case 0: // '\0'
                    case 2: // '\002'
                        // In the opening (0) and closing (2) phases the timer counts up each tick,
                        // so skipping odd values makes the door flicker. Timer 3 skips drawing and
                        // timer 4 draws.
                        if(this.timer % 2 != 1)
                            if(this.facing == 0) {
                            	
                            	tm = TileMap.getInstance();
                            	tm = TileMap.getInstance();
                                // Facing 0 draws unflipped 11 pixels left of the anchor. Other
                                // facings draw mirrored 2 pixels left. Both sit 32 pixels above
                                // the tile point.
                                ResourceUtil.drawImageRegion(g, Door.doorImage, this.pixelX - TileMap.viewX - 5 - 6, (this.pixelY + 0) - TileMap.viewY - 28 - 4, 0, 0);
                            } else {
                            	tm = TileMap.getInstance();
                            	tm = TileMap.getInstance();
                                ResourceUtil.drawImageRegion(g, Door.doorImage, this.pixelX - TileMap.viewX - 3 + 1, (this.pixelY + 0) - TileMap.viewY - 28 - 4, 0, ResourceUtil.flipX);
                            }
                        break;

                    // Open door: nothing is drawn.
                    case 1: // '\001'
                        break;

                    case 3: // '\003'
                        if(this.facing == 0) {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            ResourceUtil.drawImageRegion(g, Door.doorImage, this.pixelX - TileMap.viewX - 5 - 6, (this.pixelY + 0) - TileMap.viewY - 28 - 4, 0, 0);
                        } else {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            ResourceUtil.drawImageRegion(g, Door.doorImage, this.pixelX - TileMap.viewX - 3 + 1, (this.pixelY + 0) - TileMap.viewY - 28 - 4, 0, ResourceUtil.flipX);
                        }
                        break;
                }
                break;

            case 1: // '\001'
            	switch(this.phase)
                {
                    case 0: // '\0'
                    case 2: // '\002'
                        if(this.timer % 2 != 1)
                        {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            // The clip is a 23x40 window, shifted 10 pixels right per facing unit.
                            // Shifting the strip left by (timer % 3) * 23 exposes one of three
                            // frames; timer 5 gives 5 % 3 = 2, a 46-pixel shift and the third
                            // frame.
                            g.setClip(this.pixelX - TileMap.viewX - 16 + 10 * this.facing, this.pixelY - TileMap.viewY - 35, 23, 40);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            g.drawImage(Door.door2Image, (this.pixelX - TileMap.viewX - 16 + 10 * this.facing) - this.timer % 3 * 23, this.pixelY - TileMap.viewY - 35, 0);
                            // Restores the full-screen clip so drawing that follows is not cut to
                            // the door window.
                            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        }
                        break;

                    case 1: // '\001'
                        break;

                    // Closed door: drawn every tick, while update() advances timer every third
                    // frameTick, so the three-frame strip animates slowly.
                    case 3: // '\003'
                    	tm = TileMap.getInstance();
                    	tm = TileMap.getInstance();
                        g.setClip(this.pixelX - TileMap.viewX - 16 + 10 * this.facing, this.pixelY - TileMap.viewY - 35, 23, 40);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        g.drawImage(Door.door2Image, (this.pixelX - TileMap.viewX - 16 + 10 * this.facing) - this.timer % 3 * 23, this.pixelY - TileMap.viewY - 35, 0);
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        break;
                }
                break;

            case 2: // '\002'
                if(this.phase != -1)
                {
                    SpriteBank owner  = SpriteBank.getInstance();
                    // The maps table turns the animation step into a frame number, and the frames
                    // table gives the part list that drawSprites places with the shared pdata
                    // offsets.
                    short idx = (short) SpriteBank.mapsSpDoor[this.animSet][this.frameIndex];
                    SpriteBank spriteBank = SpriteBank.getInstance();
                    owner = SpriteBank.getInstance();
                    Image imgOwner = SpriteBank.imageSpDoor;
                    spriteBank = SpriteBank.getInstance();
                    short data[] = SpriteBank.framesSpDoor[idx];
                    spriteBank = SpriteBank.getInstance();
                    short off[] = SpriteBank.pdataSpDoor;
                    tm = TileMap.getInstance();
                    tm = TileMap.getInstance();
                    ResourceUtil.drawSprites(imgOwner, g, data, off, this.pixelX - TileMap.viewX, this.pixelY - TileMap.viewY - 0, 0, false);
                }
                break;

            case 8: // '\b'
                SpriteBank owner1 = SpriteBank.getInstance();
                short idx1 = (short) SpriteBank.mapsMouse[this.animSet][this.frameIndex];
                boolean mirror = false;
                // The mouse faces right when facing is 1 and is drawn mirrored. It sits 10 pixels
                // below pixelY, the same offset update() uses for its distance test.
                if(this.facing == 1)
                    mirror = true;
                owner1 = SpriteBank.getInstance();
                Image imgOwner1 = SpriteBank.imageMouse;
                owner1 = SpriteBank.getInstance();
                short data1[] = SpriteBank.framesMouse[idx1];
                owner1 = SpriteBank.getInstance();
                short off1[] = SpriteBank.pdataMouse;
                tm = TileMap.getInstance();
                tm = TileMap.getInstance();
                ResourceUtil.drawSprites(imgOwner1, g, data1, off1, this.pixelX - TileMap.viewX, (this.pixelY + 10) - TileMap.viewY, 0, mirror);
                break;

            case 9: // '\t'
                switch(this.phase)
                {
                    // Closed box: the left 22x24 cell, drawn 12 pixels left and 14 above the
                    // anchor, mirrored for a non-zero facing.
                    case 0: // '\0'
                        if(this.facing == 0) {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            ResourceUtil.drawTransformed(g, Door.boxImage, 0, 0, 22, 24, this.pixelX - TileMap.viewX - 12, this.pixelY - TileMap.viewY - 15 + 1, 0);
                        } else {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            ResourceUtil.drawTransformed(g, Door.boxImage, 0, 0, 22, 24, this.pixelX - TileMap.viewX - 12, this.pixelY - TileMap.viewY - 15 + 1, ResourceUtil.flipX);
                        }
                        break;

                    // Opened box: the right cell at x 22 with the same placement.
                    case 1: // '\001'
                        if(this.facing == 0) {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            ResourceUtil.drawTransformed(g, Door.boxImage, 22, 0, 22, 24, this.pixelX - TileMap.viewX - 12, this.pixelY - TileMap.viewY - 15 + 1, 0);
                        } else {
                        	tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            ResourceUtil.drawTransformed(g, Door.boxImage, 22, 0, 22, 24, this.pixelX - TileMap.viewX - 12, this.pixelY - TileMap.viewY - 15 + 1, ResourceUtil.flipX);
                        }
                        // Counting from 0, the message fires on the third paint in phase 1, when
                        // timer is 2. At 100 the timer drops back to 10, so it never passes 2
                        // again and the message shows once per opening.
                        if(this.timer == 2)
                        {
                            ResourceLoader.showMessage("", this.message);
                        }
                        this.timer++;
                        if(this.timer == 100)
                            this.timer = 10;
                        break;
                }
                break;

            // Both doors of the pair are drawn from the one static image; pixelX/pixelY are
            // recomputed for each and end at the second tile (rangeMin, rangeMax).
            case 10: // '\n'
            	switch(this.phase)
                {
                    case 0: // '\0'
                    	break;
                    case 1: // '\001'
                        // Blinks in a four-tick cycle, two ticks on and two off: timer 2 and 3
                        // draw, timer 4 and 5 do not.
                        if(this.timer % 4 >= 2)
                        {
                            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            this.pixelX = TileMap.tileToPixelX(this.tileX, this.tileY);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            this.pixelY = TileMap.tileToPixelY(this.tileX, this.tileY);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            g.drawImage(Door.door3Image, this.pixelX - TileMap.viewX - 10, (this.pixelY + 0) - TileMap.viewY - 26, 0);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            this.pixelX = TileMap.tileToPixelX(this.rangeMin, this.rangeMax);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            this.pixelY = TileMap.tileToPixelY(this.rangeMin, this.rangeMax);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            g.drawImage(Door.door3Image, this.pixelX - TileMap.viewX - 10, (this.pixelY + 0) - TileMap.viewY - 26, 0);
                        }
                        break;

                    // After the blink ends, both doors are drawn on every frame.
                    case 2: // '\002'
                        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        this.pixelX = TileMap.tileToPixelX(this.tileX, this.tileY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        this.pixelY = TileMap.tileToPixelY(this.tileX, this.tileY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        g.drawImage(Door.door3Image, this.pixelX - TileMap.viewX - 10, (this.pixelY + 0) - TileMap.viewY - 26, 0);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        this.pixelX = TileMap.tileToPixelX(this.rangeMin, this.rangeMax);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        this.pixelY = TileMap.tileToPixelY(this.rangeMin, this.rangeMax);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        g.drawImage(Door.door3Image, this.pixelX - TileMap.viewX - 10, (this.pixelY + 0) - TileMap.viewY - 26, 0);
                        break;
                }
                break;

            // Single-layer flowers; the animation row was chosen in the constructor and refreshed
            // by update().
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                drawSprite(g, 0);
                break;

            // Kinds 6 and 7 add a second layer, drawn from altAnimSet/altFrameIndex.
            case 6: // '\006'
            case 7: // '\007'
                drawSprite(g, 1);
                break;
        }
    }

    /**
     * Draws the flower frame at animSet/frameIndex 10 pixels below pixelY. When second is 1 it
     * draws the layer at altAnimSet/altFrameIndex at the same point on top, so the second layer
     * covers the first.
     */
    private void drawSprite(Graphics g, int second) {
        SpriteBank owner2  = SpriteBank.getInstance();
        short idx = (short) SpriteBank.mapsFlower[this.animSet][this.frameIndex];
        SpriteBank spriteBank = SpriteBank.getInstance();
        owner2 = SpriteBank.getInstance();
        Image imgOwner1 = SpriteBank.imageFlower;
        spriteBank = SpriteBank.getInstance();
        short data1[] = SpriteBank.framesFlower[idx];
        spriteBank = SpriteBank.getInstance();
        short off1[] = SpriteBank.pdataFlower;
        TileMap tm = TileMap.getInstance();
        tm = TileMap.getInstance();
        ResourceUtil.drawSprites(imgOwner1, g, data1, off1, this.pixelX - TileMap.viewX, (this.pixelY + 10) - TileMap.viewY, 0, false);
        if(second == 1)
        {
            owner2 = SpriteBank.getInstance();
            idx = (short) SpriteBank.mapsFlower[this.altAnimSet][this.altFrameIndex];
            spriteBank = SpriteBank.getInstance();
            owner2 = SpriteBank.getInstance();
            imgOwner1 = SpriteBank.imageFlower;
            spriteBank = SpriteBank.getInstance();
            data1 = SpriteBank.framesFlower[idx];
            spriteBank = SpriteBank.getInstance();
            off1 = SpriteBank.pdataFlower;
            tm = TileMap.getInstance();
            tm = TileMap.getInstance();
            ResourceUtil.drawSprites(imgOwner1, g, data1, off1, this.pixelX - TileMap.viewX, (this.pixelY + 10) - TileMap.viewY, 0, false);
        }
    }

    public final void update() {
    	switch(this.kind)
        {
            case 0:
            	switch(this.phase)
                {
                    // Opening: timer rises 1..11 and on the eleventh tick, when it exceeds 10, the
                    // door opens. The door tile and its neighbour (left for facing 0, above
                    // otherwise), the two tiles playSequence blocks, each get their count cleared
                    // and then decremented.
                    case 0: // '\0'
                        this.timer++;
                        if(this.timer > 10)
                        {
                            this.phase = 1;
                            TileMap tm = TileMap.getInstance();
                        	tm = TileMap.getInstance();
                            TileMap.clearTileCount(this.tileX, this.tileY);
                            tm = TileMap.getInstance();
                            TileMap.decrementTileCount(this.tileX, this.tileY);
                            if(this.facing == 0) {
                            	tm = TileMap.getInstance();
                            	tm = TileMap.getInstance();
                                TileMap.clearTileCount(this.tileX - 1, this.tileY);
                                tm = TileMap.getInstance();
                                TileMap.decrementTileCount(this.tileX - 1, this.tileY);
                            } else {
                            	tm = TileMap.getInstance();
                            	tm = TileMap.getInstance();
                                TileMap.clearTileCount(this.tileX, this.tileY - 1);
                                tm = TileMap.getInstance();
                                TileMap.decrementTileCount(this.tileX, this.tileY - 1);
                            }
                        }
                        break;

                    // Holding the timer at 0 while open lets a later close (phase 2) count its
                    // eleven ticks from zero.
                    case 1: // '\001'
                        this.timer = 0;
                        break;

                    case 2: // '\002'
                        // Closing: after eleven ticks the door enters phase 3. Tile counts are not
                        // changed here.
                        this.timer++;
                        if(this.timer > 10)
                            this.phase = 3;
                        break;

                    case 3: // '\003'
                        this.timer = 0;
                        break;
                }
                break;

            case 1: // '\001'
            	switch(this.phase)
                {
                    case 0: // '\0'
                        this.timer++;
                        if(this.timer > 10)
                        {
                            this.phase = 1;
                            TileMap tm  = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            TileMap.clearTileCount(this.tileX, this.tileY);
                            tm = TileMap.getInstance();
                            TileMap.decrementTileCount(this.tileX, this.tileY);
                            if(this.facing == 0) {
                            	tm = TileMap.getInstance();
                            	tm = TileMap.getInstance();
                                TileMap.clearTileCount(this.tileX - 1, this.tileY);
                                tm = TileMap.getInstance();
                                TileMap.decrementTileCount(this.tileX - 1, this.tileY);
                            } else {
                            	tm = TileMap.getInstance();
                            	tm = TileMap.getInstance();
                                TileMap.clearTileCount(this.tileX, this.tileY - 1);
                                tm = TileMap.getInstance();
                                TileMap.decrementTileCount(this.tileX, this.tileY - 1);
                            }
                        }
                        break;

                    case 1: // '\001'
                        this.timer = 0;
                        break;

                    case 2: // '\002'
                        this.timer++;
                        if(this.timer > 10)
                            this.phase = 3;
                        break;

                    case 3: // '\003'
                        // Closed kind-1 door: timer advances every third frameTick to drive the
                        // strip frame in paint(). It wraps to 0 at 1000, well inside the short
                        // range.
                        if(GameState.frameTick % 3 == 0)
                            this.timer++;
                        if(this.timer >= 1000)
                            this.timer = 0;
                        break;
                }
                break;

            case 2: // '\002'
                // The sprite door's whole state machine lives in updateTrigger().
                updateTrigger();
                break;

            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                // Each tick resets animSet to the constructor's choice for the kind. It forces
                // altAnimSet to 2, then steps both frame counters, wrapping each at the length of
                // its row in mapsFlower.
                switch(kind)
                {
                default:
                    break;

                case 3: // '\003'
                    this.animSet = 2;
                    break;

                case 4: // '\004'
                case 6: // '\006'
                    this.animSet = 0;
                    break;

                case 5: // '\005'
                case 7: // '\007'
                    this.animSet = 1;
                    break;
                }
                this.frameIndex++;
                SpriteBank owner  = SpriteBank.getInstance();
                if(this.frameIndex >= SpriteBank.mapsFlower[this.animSet].length)
                    this.frameIndex = 0;
                this.altAnimSet = 2;
                this.altFrameIndex++;
                owner = SpriteBank.getInstance();
                if(this.altFrameIndex >= SpriteBank.mapsFlower[this.altAnimSet].length)
                    this.altFrameIndex = 0;
                break;

            case 8: // '\b'
            	switch(this.phase)
                {
                    // Idle mouse: it flees when the player comes within 22 pixels, measured to the
                    // point 10 below pixelY. For dx 12 and dy 16 the distance is 20, so it flees;
                    // at dx 15 and dy 16 it is 21.9, truncated to 21, and it still flees.
                    case 0: // '\0'
                        this.animSet = 0;
                        BattleScreen battleScreen = BattleScreen.getInstance();
                        int playerX = battleScreen.pixelX;
                        battleScreen = BattleScreen.getInstance();
                        int playerY = battleScreen.pixelY;
                        int distance;
                        if((distance = (int) FixedMath.sqrtLong((this.pixelX - playerX) * (this.pixelX - playerX) + (this.pixelY + 10 - playerY) * (this.pixelY + 10 - playerY))) < 22)
                        {
                            TileMap tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            int rangeX;
                            // At its home x (from tileX, tileY) it runs to the other end (phase
                            // 2); anywhere else it runs home (phase 1). frameIndex -1 becomes 0
                            // after the shared increment below.
                            if((rangeX = TileMap.tileToPixelX(this.tileX, this.tileY)) == this.pixelX)
                                this.phase = 2;
                            else
                                this.phase = 1;
                            this.animSet = 1;
                            this.frameIndex = -1;
                        }
                        break;

                    // Runs home 4 pixels per tick along x only. The direction comes from comparing
                    // home x with the other end's x, computed from (rangeMin, rangeMax).
                    case 1: // '\001'
                        TileMap tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int oldTileX = TileMap.tileXAt(this.pixelX, this.pixelY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int oldTileY = TileMap.tileYAt(this.pixelX, this.pixelY);
                        this.animSet = 1;
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int rangeX = TileMap.tileToPixelX(this.tileX, this.tileY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int rangeY = TileMap.tileToPixelX(this.rangeMin, this.rangeMax);
                        // Home lies right of the other end, so it moves right and faces right.
                        // With home at 200 and the mouse at 192, it goes to 196, then 200, where
                        // it is clamped and returns to idle.
                        if(rangeX > rangeY)
                        {
                            this.facing = 1;
                            this.pixelX += 4;
                            if(this.pixelX >= rangeX)
                            {
                                this.pixelX = rangeX;
                                this.phase = 0;
                                this.animSet = 0;
                                this.frameIndex = -1;
                            }
                        } else
                        {
                            this.facing = 0;
                            this.pixelX -= 4;
                            if(this.pixelX <= rangeX)
                            {
                                this.pixelX = rangeX;
                                this.phase = 0;
                                this.animSet = 0;
                                this.frameIndex = -1;
                            }
                        }
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int tileX = TileMap.tileXAt(this.pixelX, this.pixelY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int tileY = TileMap.tileYAt(this.pixelX, this.pixelY);
                        // When the move crosses a tile boundary, one unit of occupancy moves from
                        // the old tile to the new one, so TileMap always counts the mouse on
                        // exactly one tile.
                        if(oldTileX != tileX || oldTileY != tileY)
                        {
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            TileMap.decrementTileCount(oldTileX, oldTileY);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            TileMap.incrementTileCount(tileX, tileY);
                        }
                        break;

                    // Mirror of phase 1: runs toward the other end's x, clamps there and returns
                    // to idle in phase 0.
                    case 2: // '\002'
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int oldTileX2 = TileMap.tileXAt(this.pixelX, this.pixelY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int oldTileY2 = TileMap.tileYAt(this.pixelX, this.pixelY);
                        this.animSet = 1;
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int rangeX2 = TileMap.tileToPixelX(this.tileX, this.tileY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int rangeY2 = TileMap.tileToPixelX(this.rangeMin, this.rangeMax);
                        if(rangeX2 > rangeY2)
                        {
                            this.facing = 0;
                            this.pixelX -= 4;
                            if(this.pixelX <= rangeY2)
                            {
                                this.pixelX = rangeY2;
                                this.phase = 0;
                                this.animSet = 0;
                                this.frameIndex = -1;
                            }
                        } else
                        {
                            this.facing = 1;
                            this.pixelX += 4;
                            if(this.pixelX >= rangeY2)
                            {
                                this.pixelX = rangeY2;
                                this.phase = 0;
                                this.animSet = 0;
                                this.frameIndex = -1;
                            }
                        }
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int tileX2 = TileMap.tileXAt(this.pixelX, this.pixelY);
                        tm = TileMap.getInstance();
                        tm = TileMap.getInstance();
                        int tileY2 = TileMap.tileYAt(this.pixelX, this.pixelY);
                        if(oldTileX2 != tileX2 || oldTileY2 != tileY2)
                        {
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            TileMap.decrementTileCount(oldTileX2, oldTileY2);
                            tm = TileMap.getInstance();
                            tm = TileMap.getInstance();
                            TileMap.incrementTileCount(tileX2, tileY2);
                        }
                        break;
                }
                // Shared frame step for all mouse phases; the -1 set on a phase change becomes 0
                // here, so each new animation starts at its first frame.
                this.frameIndex++;
                owner = SpriteBank.getInstance();
                if(this.frameIndex >= SpriteBank.mapsMouse[this.animSet].length)
                    this.frameIndex = 0;
                break;

            // Boxes need no per-tick work; their opened animation and message run in paint().
            case 9: // '\t'
                break;

            case 10: // '\n'
            	switch(this.phase)
                {
                    case 0: // '\0'
                        break;

                    // Blink phase: after 21 ticks (timer 1..21) it raises GameState.eventTriggered
                    // once and settles into the steady phase 2.
                    case 1: // '\001'
                        this.timer++;
                        if(this.timer > 20)
                        {
                            GameState.eventTriggered = true;
                            this.timer = 0;
                            this.phase = 2;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Blocks a closed door: state 4 on the door tile and state 5 on the neighbour, tileX - 1 for
     * facing 0 and tileY - 1 otherwise. These are the two tiles whose counts update() clears when
     * the door opens.
     */
    public final void playSequence() {
    	TileMap tm = TileMap.getInstance();
        TileMap.setTileState(this.tileX, this.tileY, (byte)4);
        if(this.facing == 0) {
        	tm = TileMap.getInstance();
            TileMap.setTileState(this.tileX - 1, this.tileY, (byte)5);
        } else {
        	tm = TileMap.getInstance();
            TileMap.setTileState(this.tileX, this.tileY - 1, (byte)5);
        }
    }

    /**
     * Returns with no change while ResourceLoader.isBlocked() is true, so the door's animation and
     * warp check freeze until it clears.
     */
    public final void updateTrigger() {
        if(ResourceLoader.isBlocked())
            return;
        TileMap tm = null;
        switch(this.phase)
        {
            // Starts the opening: animation row 0 from its first frame, with the up-left tile
            // marked state 2 as the constructor does for pre-opened doors.
            case 0: // '\0'
                this.frameIndex = 0;
                this.animSet = 0;
                this.phase = 1;
                tm = TileMap.getInstance();
                TileMap.setTileState(this.tileX - 1, this.tileY - 1, (byte)2);
                break;

            // Plays row 0 once; when frameIndex passes the row's length it switches to looping row
            // 1 in phase 2.
            case 1: // '\001'
                this.frameIndex++;
                SpriteBank owner = SpriteBank.getInstance();
                if(this.frameIndex >= SpriteBank.mapsSpDoor[this.animSet].length)
                {
                    this.frameIndex = 0;
                    this.animSet = 1;
                    this.phase = 2;
                }
                break;

            // Open: loops row 1 and on every tick checks whether the player stands in the doorway
            // zone.
            case 2: // '\002'
                this.animSet = 1;
                this.frameIndex++;
                owner = SpriteBank.getInstance();
                if(this.frameIndex >= SpriteBank.mapsSpDoor[this.animSet].length)
                    this.frameIndex = 0;
                boolean playerAtDoor = false;
                BattleScreen battleScreen = BattleScreen.getInstance();
                int playerX = battleScreen.pixelX;
                battleScreen = BattleScreen.getInstance();
                int playerY = battleScreen.pixelY;
                // the player has walked into the opened doorway
                int doorX = 310 - TileMap.mapOffsetX - 11;
                // The entry zone is a fixed screen window: 27 pixels wide starting at 310 -
                // mapOffsetX - 11, and y from 131 to 142 inclusive.
                if(playerX >= doorX && playerX <= doorX + 26 && playerY >= 131 && playerY <= 142)
                    playerAtDoor = true;
                // While the player is in the zone this runs on every tick. On map 11 progress 3200
                // becomes 3201 on the first tick and no longer matches on the next, so the bump
                // happens once, and the warp call is made each tick.
                if(playerAtDoor)
                {
                    if((GameState.progress == 3200 || GameState.progress == 3900) && GameState.mapId == 11)
                        GameState.progress++;
                    // A fade already at 3 or 4 is left alone, so repeated ticks do not restart it.
                    if(GameState.fadeState != 3 && GameState.fadeState != 4)
                        GameState.fadeState = 3;
                    GameState.warp((short) 36, (short) 52, (short) 4, (short) 1);
                }
                break;

            // Closing starts only when phase is set to 3 from outside; it plays row 2 from its
            // first frame.
            case 3: // '\003'
                this.frameIndex = 0;
                this.animSet = 2;
                this.phase = 4;
                break;

            // Plays row 2 once, then hides the door (-1) and clears and decrements the count on
            // the up-left tile that phase 0 or the constructor marked.
            case 4: // '\004'
                this.frameIndex++;
                owner = SpriteBank.getInstance();
                if(this.frameIndex >= SpriteBank.mapsSpDoor[this.animSet].length)
                {
                    this.frameIndex = 0;
                    this.animSet = 0;
                    this.phase = -1;
                    tm = TileMap.getInstance();
                    TileMap.clearTileCount(this.tileX - 1, this.tileY - 1);
                    tm = TileMap.getInstance();
                    TileMap.decrementTileCount(this.tileX - 1, this.tileY - 1);
                }
                break;

            default:
                break;
        }
    }
}
