/*
 * Holds the current isometric tile map as shared static state and draws it, loads its data and
 * tracks per-tile state. loadIconTable fills the per-tile-type table once, then loadMapLevel reads
 * a map file into tileIds and tileFlags and loads the icons that map needs. Each frame, drawMap
 * paints the scrolling overlay, then the tile range with doors and actors placed between tiles,
 * then the event labels, and drawFade lays a full-screen colour over the result. Other code
 * changes tile states and occupancy counts through the static helpers, and loadDoorInfo reads a
 * map's door table, rearranging it for map 12.
 */
package app.map;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import app.actor.Actor;
import app.actor.TaskRegistry;
import app.util.ResourceUtil;
import game.battle.GameState;
import game.battle.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton reached through getInstance, but most map data sits in static fields, so a single map
 * is live at any time and release clears it for every caller.
 */
public final class TileMap {
    /**
     * Created lazily by drawMap at screen size; release and both releaseOverlay methods only reset
     * it and never null it, so later maps reuse the same buffer.
     */
    private static ScrollBuffer tileOverlay;
    /**
     * Index into fadeInSteps or fadeOutSteps; drawFade moves it up or down one step per call,
     * depending on GameState.fadeState.
     */
    public int fadeStep;
    /**
     * Indexed by GameState.mapId; each row is a run of (x, y, text id) triples, drawn by drawMap
     * as labels. Rows 12 and 36 are empty, so those maps show no labels.
     */
    private short[][] eventPoints = {{560, 375, 1}, {102, 92, 0, 572, 168, 2}, {362, 0, 1, 450, 332, 3}, {257, 57, 2, 319, 321, 35, 849, 285, 4}, {100, 120, 3}, {629, 61, 35, 529, 294, 32}, {581, 38, 8, 209, 242, 7}, {272, 78, 32, 720, 61, 6, 750, 330, 14}, {97, 188, 6, 700, 96, 9}, {348, 362, 8, 862, 228, 33}, {188, 433, 9}, {167, 188, 33}, new short[0], {96, 180, 31}, {161, 40, 7, 792, 364, 15}, {381, 1, 14}, {922, 201, 17}, {151, 40, 16}, {350, 239, 3}, {520, 3, 11}, {408, 394, 21}, {590, 1, 20, 189, 280, 34, 613, 371, 22}, {440, 1, 21, 120, 246, 23}, {578, 1, 22, 626, 399, 24}, {171, 135, 23, 491, 436, 25}, {598, 2, 24}, {662, 232, 27}, {394, 0, 26, 422, 348, 28}, {407, 0, 29, 102, 136, 27}, {546, 0, 30, 1124, 266, 28}, {593, 233, 29}, {214, 0, 10, 877, 418, 13}, {122, 7, 5, 491, 213, 7}, {122, 7, 9, 491, 213, 11}, {611, 1, 21}, {581, 38, 3, 209, 242, 5}, new short[0], {683, 0, 2, 713, 546, 14}};
    /**
     * When false, drawMap skips the event labels and drawTileRange skips doors and actors, leaving
     * bare tiles.
     */
    public static boolean showObjects = true;
    public int[] fadeOutSteps;
    public int[] fadeInSteps;
    /**
     * Indexed [x][y]; bits 0 to 10 give the tile type (0 is empty) and bits 12 to 15 give the flip
     * mode, where 1 is a horizontal flip, 2 a vertical flip and 3 a 180 degree turn.
     */
    private static short[][] tileIds;
    /**
     * Indexed [x][y]; the high byte holds a state and the low byte a saturating count from 0 to
     * 255. States 1 and 2 are set by loadMap for wide tiles, and states 3 to 7 by setTileState.
     */
    private static short[][] tileFlags;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Maps tileId - 1 to an index into icons; sized to tileInfo.length when a map loads.
     */
    private short[] indexMappings;
    private static Image[] icons;
    /**
     * Top-left corner of the view in map pixels; drawing code subtracts viewX and viewY from map
     * positions to get screen positions.
     */
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Set by loadMap to 10 * mapHeight, the horizontal distance from the left edge of the map to
     * tile (0, 0), which sits at its top corner.
     */
    public static int mapOffsetX = 0;
    private static TileMap instance;
    public static String blockedPathText = "\u6b64\u5904\u6682\u65f6\u4e0d\u80fd\u901a\u8fc7\uff01";



    /**
     * Per-frame entry point, and the call order matters: overlay first, then tiles and objects,
     * then labels, then the fade, so each later layer covers the ones before it.
     */
    public final void drawMap(Graphics g) {

        // Inverts the isometric projection at the view corners to bound the tile rows and columns
        // in view. For a view at (0, 0) of 176 by 208, startX = 0, endX = (208 + 88) / 10 + 1 =
        // 30, startY = -88 / 10 = -8 and endY = 208 / 10 + 1 = 21.
        int startX = (viewY + viewX * 10 / 20) / 10;
        int endX = (viewY + viewHeight + (viewX + viewWidth) * 10 / 20) / 10 + 1;
        int startY = (viewY - (viewX + viewWidth) * 10 / 20) / 10;
        int endY = (viewY + viewHeight - viewX * 10 / 20) / 10 + 1;
        // Clamps the range to the map, so startY = -8 above becomes 0.
        if (startX < 0) {
            startX = 0;
        }

        if (startY < 0) {
            startY = 0;
        }

        if (endX > mapWidth) {
            endX = mapWidth;
        }

        if (endY > mapHeight) {
            endY = mapHeight;
        }

        // Built on the first frame, since the screen size is known only once GameState is set up.
        if (tileOverlay == null) {
            tileOverlay = ScrollBuffer.create(this, (short)GameState.screenWidth, (short)GameState.screenHeight);
        }

        tileOverlay.scrollTo(TileMap.viewX, TileMap.viewY);
        tileOverlay.paint(g);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Widens the range by 12 columns and 16 rows so tall or wide tile images anchored outside
        // the view can still reach into it; drawTileRange clamps the widened range to the map
        // again.
        this.drawTileRange(g, startX - 12, startY - 16, endX + 12, endY + 16);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (showObjects) {
            g.setColor(16642505);

            // Steps three at a time through the triples of the current map's row.
            for (int i = 0; i < this.eventPoints[GameState.mapId].length; i += 3) {
                // Event x positions are stored relative to the map's left corner, so
                // mapOffsetX is subtracted before applying the view offset.
                int drawX = this.eventPoints[GameState.mapId][i] - mapOffsetX - viewX;
                int drawY = this.eventPoints[GameState.mapId][i + 1] - viewY;
                short nameId = this.eventPoints[GameState.mapId][i + 2];
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so each label sits centred
                // above its point.
                g.drawString(GameState.transitions.texts[nameId],  drawX, drawY, 33);
            }
        }

        this.drawFade(g);
    }

    /**
     * Fills the whole screen with a colour taken from the fade tables, using GameState.fadeState
     * as a state machine that this method also moves on. Other states, such as 4, draw nothing.
     */
    public final void drawFade(Graphics g)
    {
        // Corners of a fixed 176 by 208 rectangle drawn as a polygon, because
        // DirectGraphics.fillPolygon takes an ARGB colour and so can blend with what is already on
        // screen.
        int[] xs = {0, 176, 176, 0}; // X坐标数组
        int[] ys = {0, 0, 208, 208}; // Y坐标数组

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        switch (GameState.fadeState)
        {
            // Steps forward through fadeInSteps; after the last entry it holds there and moves to
            // state 2. Actors are painted after the fill, so they stay visible above it.
            case 1:
                dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeInSteps[this.fadeStep]);
                this.fadeStep++;
                if (this.fadeStep >= this.fadeInSteps.length) {
                    this.fadeStep = this.fadeInSteps.length - 1;
                    GameState.fadeState = 2;
                }
                Actor ob = null;
                TaskRegistry.getInstance();
                int size = TaskRegistry.tasks.size();

                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    ob = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (ob != null){
                        ob.paint(g);
                    }
                }
                break;
            // Holds the final fadeInSteps colour and keeps painting the actors above it, with no
            // change of state.
            case 2:
                dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeInSteps[this.fadeInSteps.length - 1]);
                ob = null;
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();

                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    ob = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (ob != null){
                        ob.paint(g);
                    }
                }
                break;
            // Steps backward through fadeOutSteps and moves to state 4 once fadeStep drops below
            // 0.
            case 3:
                dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeOutSteps[this.fadeStep]);
                this.fadeStep--;
                if (this.fadeStep < 0) {
                    this.fadeStep = 0;
                    GameState.fadeState = 4;
                }
                break;
            // Same forward walk as state 1 but without painting actors, and it ends in state 6.
            case 5:
                dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeInSteps[this.fadeStep]);
                this.fadeStep++;
                if (this.fadeStep >= this.fadeInSteps.length) {
                    this.fadeStep = this.fadeInSteps.length - 1;
                    GameState.fadeState = 6;
                }
                break;
            // Walks fadeInSteps back down to index 0, then moves to state 4.
            case 6:
                dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeInSteps[this.fadeStep]);
                this.fadeStep--;
                if (this.fadeStep < 0) {
                    this.fadeStep = 0;
                    GameState.fadeState = 4;
                }
                break;
            // Keeps increasing fadeStep without ever changing state; once past the end of the
            // table it keeps drawing the last entry, so the index can grow but is never used out
            // of range.
            case 7:
                if (this.fadeStep < this.fadeInSteps.length) {
                    dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeInSteps[this.fadeStep]);
                } else {
                    dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeInSteps[this.fadeInSteps.length - 1]);
                }
                this.fadeStep++;
                break;
            // Draws the last fadeOutSteps colour every frame while this state lasts.
            case 8:
                dg.fillPolygon(xs, 0, ys, 0, xs.length, this.fadeOutSteps[this.fadeOutSteps.length - 1]);
                break;

        }
    }

    /**
     * Draws only the tile types whose tileInfo column 4 is 1, which drawTileRange skips, by
     * walking the view one 10 pixel screen row at a time. The viewWidth and viewHeight parameters
     * hide the static fields of the same names.
     */
    public final void drawTiles(Graphics g, int ox, int oy, int viewWidth, int viewHeight) {
        int baseX = (oy + ox * 10 / 20) / 10;
        int baseY = (oy - ox * 10 / 20) / 10;
        int rows = viewHeight / 10 + 2;

        // Starts one row and one column before the view so that tiles cut by its edges are still
        // drawn.
        for (int row = -1; row < rows; ++row) {
            int cols = viewWidth / 20 + 2;

            for (int col = -1; col < cols; ++col) {
                // Layer 1 picks the tile at tileY - 1, which fills the staggered diamond between
                // two columns of the same row. Moving one column changes tileX by +1 and tileY by
                // -1, which is 20 pixels to the right and the same height.
                for (int layer = 1; layer >= 0; --layer) {
                    int tileX = baseX + col;
                    int tileY = baseY - col - layer;
                    if (tileX >= 0 && tileX < mapWidth && tileY >= 0 && tileY < mapHeight) {
                        // Splits the packed entry into the tile type from the low 11 bits and the
                        // flip mode from bits 12 to 15.
                        int tileId = tileIds[tileX][tileY] & 2047;
                        int flip = tileIds[tileX][tileY] >> 12 & 15;
                        int drawX = 20 * (tileX + 1 - (tileY + 1)) / 2 - viewX - tileInfo[tileId][2];
                        int drawY = 10 * (tileX + 1 + (tileY + 1)) / 2 - viewY - tileInfo[tileId][3];
                        // Empty tiles (type 0) and types whose column 4 is not 1 are left to
                        // drawTileRange.
                        if (tileId != 0 && tileInfo[tileId][4] == 1) {
                            // While ScrollBuffer.scrolling is set, the tile goes through
                            // ScrollBuffer.paintSection with its icon size instead of being drawn
                            // straight to g.
                            if (ScrollBuffer.scrolling) {
                                int width = icons[this.indexMappings[tileId - 1]].getWidth();
                                int height = icons[this.indexMappings[tileId - 1]].getHeight();
                                ScrollBuffer.getInstance().paintSection(g, tileId, drawX, drawY, flip, (short)width, (short)height);
                            } else {
                                this.drawTileImage(g, tileId, drawX, drawY, flip);
                            }

                            // Constants 8192, 16384 and 180 are the DirectGraphics
                            // FLIP_HORIZONTAL, FLIP_VERTICAL and ROTATE_180 transforms, and anchor
                            // 20 is TOP | LEFT.
                            if (flip == 0) {
                                g.drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20);
                            } else {
                                DirectGraphics dg;
                                if (flip == 1) {
                                    (dg = DirectUtils.getDirectGraphics(g)).drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20, 8192);
                                } else if (flip == 2) {
                                    (dg = DirectUtils.getDirectGraphics(g)).drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20, 16384);
                                } else if (flip == 3) {
                                    (dg = DirectUtils.getDirectGraphics(g)).drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20, 180);
                                }
                            }
                        }
                    }
                }
            }

            // Moving down one screen row adds 1 to both tileX and tileY, which moves the
            // projection 10 pixels down with no sideways shift.
            ++baseX;
            ++baseY;
        }

    }



    /**
     * Draws the icon for tileId at (x, y) with the same flip encoding as tileIds; any flip value
     * other than 0 to 3 draws nothing. tileId must be non-zero, since the lookup uses tileId - 1.
     */
    public final void drawTileImage(Graphics g, int tileId, int x, int y, int flip) {
        DirectGraphics dg;
        if (flip == 0) {
            g.drawImage(icons[this.indexMappings[tileId - 1]], x, y, 20);
        } else if (flip == 1) {
            (dg = DirectUtils.getDirectGraphics(g)).drawImage(icons[this.indexMappings[tileId - 1]], x, y, 20, 8192);
        } else if (flip == 2) {
            (dg = DirectUtils.getDirectGraphics(g)).drawImage(icons[this.indexMappings[tileId - 1]], x, y, 20, 16384);
        } else if (flip == 3) {
            (dg = DirectUtils.getDirectGraphics(g)).drawImage(icons[this.indexMappings[tileId - 1]], x, y, 20, 180);
        }

    }

    private TileMap() {
        // Each entry is an ARGB colour for fillPolygon. fadeOutSteps has 16 entries and
        // fadeInSteps has 33, and drawFade indexes both with fadeStep.
        this.fadeOutSteps = new int[]{16777215, 301989887, 587202559, 872415231, 1157627903, 1442840575, 1728053247, 2013265919, -1996488705, -1711276033, -1426063361, -1140850689, -855638017, -570425345, -285212673, -1};
        this.fadeInSteps = new int[]{0, 134217728, 268435456, 402653184, 536870912, 671088640, 805306368, 939524096, 1073741824, 1207959552, 1342177280, 1476395008, 1610612736, 1744830464, 1879048192, 2013265920, Integer.MIN_VALUE, -2013265920, -1879048192, -1744830464, -1610612736, -1476395008, -1342177280, -1207959552, -1073741824, -939524096, -805306368, -671088640, -536870912, -402653184, -268435456, -134217728, -16777216};
        // The static view size is taken from the screen when the singleton is first built.
        viewWidth = GameState.screenWidth;
        viewHeight = GameState.screenHeight;
    }

    /**
     * Overwrites the whole flags entry, so the count is reset too and any wide-tile state set by
     * loadMap is lost. Each state value is (state << 8) + count: 769 is state 3 with count 1, and
     * 1792 is state 7 with count 0. Out-of-range coordinates and unknown states are ignored.
     */
    public static void setTileState(int tileX, int tileY, int state) {
        if (tileX < mapWidth && tileY < mapHeight && tileX >= 0 && tileY >= 0) {
            if (state == 1) {
                tileFlags[tileX][tileY] = 769;
            } else if (state == 2) {
                tileFlags[tileX][tileY] = 1025;
            } else if (state == 3) {
                tileFlags[tileX][tileY] = 1281;
            } else if (state == 4) {
                tileFlags[tileX][tileY] = 1537;
            } else if (state == 5) {
                tileFlags[tileX][tileY] = 1792;
            }

        }
    }

    /**
     * Out-of-range coordinates are ignored, as in every tile helper here.
     */
    public static void clearTileCount(int tileX, int tileY) {
        if (tileX < mapWidth && tileY < mapHeight && tileX >= 0 && tileY >= 0) {
            // keeps the counter in the low byte, clears the state in the high byte
            int count = tileFlags[tileX][tileY] & 255;
            tileFlags[tileX][tileY] = (short) count;
        }

    }

    /**
     * Out-of-map tiles report false rather than throwing.
     */
    public static boolean isTileOpened(int tileX, int tileY) {
        if (tileX < mapWidth && tileY < mapHeight && tileX >= 0 && tileY >= 0) {
            int state = tileFlags[tileX][tileY] >> 8 & 255;
            return state == 3;
        } else {
            return false;
        }
    }

    /**
     * The count saturates at 255: with flags 0x02FF the count becomes 256, bit 8 is set and the
     * count is held at 255, so it never carries into the state byte. The state is kept unchanged.
     */
    public static void incrementTileCount(int tileX, int tileY) {
        if (tileX < mapWidth && tileY < mapHeight && tileX >= 0 && tileY >= 0) {
            int state = tileFlags[tileX][tileY] >> 8 & 255;
            int count = tileFlags[tileX][tileY] & 255;
            ++count;
            int overflow = count >> 8 & 255;
            if (overflow != 0) {
                count = 255;
            }

            tileFlags[tileX][tileY] = (short)((state << 8) + count);
        }

    }

    /**
     * The count floors at 0, so an extra decrement leaves the entry unchanged and cannot borrow
     * from the state byte.
     */
    public static void decrementTileCount(int tileX, int tileY) {
        if (tileX < mapWidth && tileY < mapHeight && tileX >= 0 && tileY >= 0) {
            int state = tileFlags[tileX][tileY] >> 8 & 255;
            int count = tileFlags[tileX][tileY] & 255;
            --count;
            if (count < 0) {
                count = 0;
            }

            tileFlags[tileX][tileY] = (short)((state << 8) + count);
        }

    }

    /**
     * True only for a non-empty tile whose type has column 4 set to 1 and whose state is not 3, 5,
     * 6 or 7. Out-of-map coordinates give false.
     */
    public static boolean isInteractable(int tileX, int tileY) {
        if (tileX < mapWidth && tileY < mapHeight && tileX >= 0 && tileY >= 0) {
            boolean result = false;
            int tileId;
            if ((tileId = tileIds[tileX][tileY] & 2047) != 0 && tileInfo[tileId][4] == 1 && ((tileFlags[tileX][tileY] >> 8 & 255) != 3 && (tileFlags[tileX][tileY] >> 8 & 255) != 5 && (tileFlags[tileX][tileY] >> 8 & 255) != 6 && (tileFlags[tileX][tileY] >> 8 & 255) != 7)) {
                result = true;
            }

            return result;
        } else {
            return false;
        }
    }

    /**
     * Passes its arguments in the reverse order, because isoTileX takes the y coordinate first.
     */
    public static final int tileXAt(int screenX, int screenY) {
        return isoTileX(screenY, screenX);
    }

    public static final int tileYAt(int screenX, int screenY) {
        return isoTileY(screenY, screenX);
    }

    /**
     * Draws tiles column by column (x outer, y inner), painting doors and actors just before the
     * tile at their position so that later tiles can cover them. The break on state 1 and the
     * recursive call on state 2 reorder drawing around wide tiles.
     */
    private void drawTileRange(Graphics g, int startX, int startY, int endX, int endY) {
        if (startX < 0) {
            startX = 0;
        }

        if (startY < 0) {
            startY = 0;
        }

        if (endX > mapWidth) {
            endX = mapWidth;
        }

        if (endY > mapHeight) {
            endY = mapHeight;
        }

        for (int x = startX; x < endX; ++x) {
            for (int y = startY; y < endY; ++y) {
                int tileId = tileIds[x][y] & 2047;
                int xReversal = tileIds[x][y] >> 12 & 15;
                DirectGraphics directGraphics;
                int drawX;
                int drawY;
                short flag;
                // Doors and actors are looked for only on tiles whose count in the low byte is
                // above zero, so a tile's count has to be raised for anything standing on it to be
                // drawn.
                if (showObjects && (tileFlags[x][y] & 255) > 0) {
                    if (ThingLoader.things != null) {
                        int size0 = ThingLoader.things.size();

                        for (int i = 0; i < size0; ++i) {
                            Door door;
                            if ((door = (Door) ThingLoader.things.elementAt(i)) != null) {
                                if (x == door.tileX && y == door.tileY) {
                                    door.paint(g);
                                } else if (door.kind == 2) {
                                    if (x == door.tileX - 1 && y == door.tileY - 1) {
                                        door.paint(g);
                                    }
                                } else if (door.kind == 8) {
                                    drawX = door.pixelX;
                                    drawY = door.pixelY;
                                    int doorTileX = isoTileX(drawY, drawX);
                                    drawX = door.pixelX;
                                    drawY = door.pixelY;
                                    int doorTileY = isoTileY(drawY, drawX);
                                    if (x == doorTileX && y == doorTileY) {
                                        door.paint(g);
                                    }
                                }
                            }
                        }
                    }

                    // Scans every registered actor for each occupied tile, so the cost grows with
                    // actors times occupied tiles.
                    TaskRegistry.getInstance();
                    int actorCount = TaskRegistry.tasks.size();

                    for (int i = 0; i < actorCount; ++i) {
                        Actor actor;
                        TaskRegistry.getInstance();
                        if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null && x == actor.getTileX() && y == actor.getTileY()) {
                            actor.paint(g);
                        }
                    }
                }

                if (GameState.tilesVisible) {
                    // These tile types are drawn by drawTiles or the overlay and are skipped here,
                    // but a state 1 tile still ends the column so the wide-tile ordering below
                    // holds.
                    if (tileInfo[tileId][4] == 1 || tileId == 0) {
                        if ((tileFlags[x][y] >> 8 & 255) == 1) {
                            break;
                        }
                        continue;
                    }

                    // Projects the tile's bottom corner to screen space and subtracts the type's
                    // anchor offsets from columns 2 and 3.
                    drawX = (20 * (x + 1 - (y + 1)) >> 1) - tileInfo[tileId][2] - viewX;
                    drawY = (10 * (x + 1 + (y + 1)) >> 1) - tileInfo[tileId][3] - viewY;
                    flag = tileInfo[tileId][0];
                    // With a horizontal flip the x anchor is measured from the right edge of the
                    // image and the span comes from column 1 instead of column 0.
                    if (xReversal == 1) {
                        drawX = (20 * (x + 1 - (y + 1)) >> 1) - (icons[this.indexMappings[tileId - 1]].getWidth() - tileInfo[tileId][2]) - viewX;
                        flag = tileInfo[tileId][1];
                    }

                    try {
                        // Images that fall wholly off screen are not drawn; a failure while
                        // drawing is printed and the loop carries on.
                        if (ResourceUtil.intersects(drawX, drawY, icons[this.indexMappings[tileId - 1]].getWidth(), icons[this.indexMappings[tileId - 1]].getHeight(), 0, 0, GameState.screenWidth, GameState.screenHeight)) {
                            if (xReversal == 0) {
                                g.drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20);
                            } else if (xReversal == 1) {
                                directGraphics = DirectUtils.getDirectGraphics(g);
                                directGraphics.drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20, 8192);
                            } else if (xReversal == 2) {
                                directGraphics = DirectUtils.getDirectGraphics(g);
                                directGraphics.drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20, 16384);
                            } else if (xReversal == 3) {
                                directGraphics = DirectUtils.getDirectGraphics(g);
                                directGraphics.drawImage(icons[this.indexMappings[tileId - 1]], drawX, drawY, 20, 180);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // State 1 marks a tile covered by a wide tile further along x; the rest of
                    // this column is left out here and drawn later by the wide tile's recursive
                    // call.
                    if ((tileFlags[x][y] >> 8 & 255) == 1) {
                        break;
                    }

                    // a wide tile redraws the rows in front of it that it covers
                    if ((tileFlags[x][y] >> 8 & 255) == 2 && flag > 1) {
                        // For a wide tile at (5, 3) with span 3, columns 3 and 4 stopped at row 3,
                        // so this call draws columns 3 and 4 from row 4 to endY over the wide
                        // tile. The recursive call applies the same break and recursion rules.
                        this.drawTileRange(g, x - flag + 1, y + 1, x, endY);
                    }
                }

            }
        }
    }

    /**
     * Replaces the static map data from the named resource and returns false if anything fails.
     * tileInfo must already be loaded by loadIconTable, because spans, sizes and indexMappings all
     * depend on it.
     */
    private boolean loadMap(String resourceName) {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;

        try {
            // The whole stream is read into memory once, using the size reported by available(),
            // and then parsed from the byte array.
            InputStream is = ResourceLoader.getResourceStream(this.getClass(), resourceName);
            dis = new DataInputStream(is);
            byte[] data = new byte[dis.available()];
            dis.read(data);
            dis.close();
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Header fields that are read but not used: a UTF string, a byte, and later two ints
            // after the map size.
            dis.readUTF();
            dis.readByte();
            mapWidth = dis.readInt();
            mapHeight = dis.readInt();
            // For example, a map 40 tiles high gives mapOffsetX = 20 * 40 / 2 = 400.
            mapOffsetX = 20 * mapHeight / 2;
            dis.readInt();
            dis.readInt();
            tileIds = new short[mapWidth][mapHeight];
            tileFlags = new short[mapWidth][mapHeight];

            int y;
            int x;
            // Tile entries are stored column by column: all y values for x = 0, then x = 1, and so
            // on.
            for (x = 0; x < mapWidth; ++x) {
                for (y = 0; y < mapHeight; ++y) {
                    tileIds[x][y] = dis.readShort();
                }
            }

            // mark the tiles covered by wide tiles
            for (y = 0; y < mapHeight; ++y) {
                for (x = 0; x < mapWidth; ++x) {
                    // Second pass, which needs every id in place so each wide tile can mark the
                    // tiles to its left in its row.
                    int tileId = tileIds[x][y] & 2047;
                    int reversal = tileIds[x][y] >> 12 & 15;
                    if (tileId != 0) {
                        short span = 0;
                        // The three cases amount to taking column 1 for a horizontal flip and
                        // column 0 otherwise, and using it only when it is above 1. For example,
                        // column 0 = 3 and column 1 = 1 gives span 3 when not flipped and 0 when
                        // flipped.
                        if (tileInfo[tileId][0] > 1 && tileInfo[tileId][1] > 1) {
                            if (reversal == 1) {
                                span = tileInfo[tileId][1];
                            } else {
                                span = tileInfo[tileId][0];
                            }
                        }

                        if (tileInfo[tileId][0] > 1 && tileInfo[tileId][1] <= 1) {
                            if (reversal == 1) {
                                span = 0;
                            } else {
                                span = tileInfo[tileId][0];
                            }
                        }

                        if (tileInfo[tileId][0] <= 1 && tileInfo[tileId][1] > 1) {
                            if (reversal == 1) {
                                span = tileInfo[tileId][1];
                            } else {
                                span = 0;
                            }
                        }

                        // Only spans of 2 or more mark anything; smaller values leave the row's
                        // flags at zero.
                        if (span > 1) {
                            int left = x - 1;

                            // Marks up to span - 1 tiles to the left as state 1 (256), stopping at
                            // x = 0. A tile that is itself a wide tile keeps its state 2 so that
                            // its own recursion still happens.
                            while (left >= x - span + 1 && left >= 0) {
                                if ((tileFlags[left][y] >> 8 & 255) != 2) {
                                    tileFlags[left][y] = 256;
                                }

                                --left;
                            }

                            // The wide tile itself gets state 2 with a zero count, which
                            // drawTileRange uses to start the redraw of the covered columns.
                            tileFlags[x][y] = 512;
                        }
                    }
                }
            }

            // After the tile grid comes a list of icon ids ended by -1; ids of 0 are skipped.
            Vector iconIds = new Vector();

            while (true) {
                short iconId;
                // The inner loop runs its body only when -1 is read, builds the icons and returns;
                // other values fall through to the outer loop, which records them. A file with no
                // -1 ends in an exception and false.
                while ((iconId = dis.readShort()) == -1) {
                    byte[][] entries = null;
                    String[] names = new String[iconIds.size()];
                    int nameCount = names.length;

                    for (int i = 0; i < nameCount; ++i) {
                        // Icon i is named "f-" + id + ".png", so an id of 12 gives "f-12.png", and
                        // the names are read together from /map.pkg.
                        names[i] = new StringBuffer("f-").append(((Integer) iconIds.elementAt(i)).intValue()).append(".png").toString();
                    }

                    entries = ResourceUtil.readPkgEntries("/map.pkg", names);
                    // Sized to the tile-type table, so any icon id must be between 1 and
                    // tileInfo.length.
                    this.indexMappings = new short[tileInfo.length];
                    icons = new Image[names.length];
                    int entryCount = entries.length;

                    for (int i = 0; i < entryCount; ++i) {
                        int id = ((Integer) iconIds.elementAt(i)).intValue();
                        icons[i] = ResourceUtil.createImageFromBytes(entries[i]);
                        // Records where each tile type's image sits in icons; if an id repeats,
                        // the later position wins.
                        this.indexMappings[id - 1] = (short) i;
                    }

                    dis.close();
                    return true;
                }

                if (iconId != 0) {
                    iconIds.addElement(new Integer(iconId));
                }
            }
        } catch (Exception e) {
            // On failure the method logs the error and returns false; the static fields may then
            // hold a mix of old and new map data.
            ResourceUtil.log(new StringBuffer("loadMap===").append(e.toString()).toString());
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ce) {
                }
            }
            return false;
        }
    }

    /**
     * Floor division of (2 * pixelY - pixelX) / 20, the inverse of tileToPixelY and tileToPixelX.
     * For pixel (30, 25) the sum is 200, giving tile y 1.
     */
    public static int isoTileY(int pixelY, int pixelX) {
        int sum = pixelY * 20 - pixelX * 10;
        int tileY = sum / 200;
        // Java division rounds toward zero, so negative sums with a remainder are moved down one:
        // a sum of -50 gives -1 instead of 0.
        if (sum % 200 != 0 && sum < 0) {
            --tileY;
        }

        return tileY;
    }

    /**
     * Floor of (2 * pixelY + pixelX) / 20; pixel (30, 25) gives 800 / 200 = tile x 4, and
     * tileToPixelX(4, 1) = 30 brings it back.
     */
    public static int isoTileX(int pixelY, int pixelX) {
        int sum = pixelY * 20 + pixelX * 10;
        int tileX = sum / 200;
        if (sum % 200 != 0 && sum < 0) {
            --tileX;
        }

        return tileX;
    }

    /**
     * With a 176 pixel wide screen, centring on x = 300 gives viewX = 212.
     */
    public static void setViewCenter(int x, int y) {
        viewX = x - GameState.screenWidth / 2;
        viewY = y - GameState.screenHeight / 2;
    }

    /**
     * Tile (4, 1) maps to x = 20 * 3 / 2 = 30; tiles are 20 pixels wide and the y axis runs down
     * to the left.
     */
    public static int tileToPixelX(int tileX, int tileY) {
        return 20 * (tileX - tileY) / 2;
    }

    /**
     * Tile (4, 1) maps to y = 10 * 5 / 2 = 25, so every step along either axis moves 5 pixels
     * down.
     */
    public static int tileToPixelY(int tileX, int tileY) {
        return 10 * (tileX + tileY) / 2;
    }

    public static int getViewX() {
        return viewX;
    }

    public static int getViewY() {
        return viewY;
    }

    /**
     * Creating the instance copies the screen size into viewWidth and viewHeight, so this first
     * call must come after GameState knows the screen size.
     */
    public static TileMap getInstance() {
        if (instance == null) {
            instance = new TileMap();
        }

        return instance;
    }

    /**
     * One row per tile type (326 rows); column 0 is the span, column 1 the span when flipped,
     * columns 2 and 3 the image anchor, and column 4 selects which of the two draw passes handles
     * the type.
     */
    private static short[][] tileInfo = null;

    /**
     * Reads the table once and keeps it for the life of the class; release does not clear it. On
     * error the failure is logged and tileInfo may be left partly filled.
     */
    public final void loadIconTable() {
        if (tileInfo == null) {
            String path = "/refe.dat";

            InputStream is = null;
            try {
                int columns;
                is = ResourceLoader.getResourceStream(this.getClass(), path);
                DataInputStream dis = null;
                dis = new DataInputStream(is);
                dis.readInt();
                columns = dis.readInt();
                // The row count is fixed at 326 while the column count comes from the file; each
                // value is read as an int and cut down to a short.
                tileInfo = new short[326][columns];

                for (int i = 0; i < 326; ++i) {
                    for (int j = 0; j < columns; ++j) {
                        tileInfo[i][j] = (short) dis.readInt();
                    }
                }

                dis.close();
            } catch (Exception e) {
                ResourceUtil.log(new StringBuffer("loadIconRefe===").append(e.toString()).toString());
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ce) {
                    }
                }
            }

        }
    }

    /**
     * Level numbers 33 to 37 are redirected to other map files; for example, level 35 loads
     * /map_6.dat. The result of loadMap is ignored.
     */
    public final void loadMapLevel(int levelIndex) {
        if (levelIndex == 33) {
            levelIndex = 32;
        } else if (levelIndex == 34) {
            levelIndex = 33;
        } else if (levelIndex == 35) {
            levelIndex = 6;
        } else if (levelIndex == 36) {
            levelIndex = 34;
        } else if (levelIndex == 37) {
            levelIndex = 35;
        }

        this.loadMap("/map_" + levelIndex + ".dat");
    }

    /**
     * Door table for the current map, one row per door with a field count given by the file;
     * filled by loadDoorInfo.
     */
    public short[][] doorInfo;

    /**
     * Drops the current map's tiles, icons and doors; tileInfo and the singleton remain, and the
     * overlay is reset rather than discarded.
     */
    public final void release() {
        this.doorInfo = null;
        this.indexMappings = null;
        icons = null;
        tileIds = null;
        tileFlags = null;
        if (tileOverlay != null) {
            tileOverlay.reset();
        }

    }

    /**
     * Resets the overlay without touching the map data, for example so it is rebuilt on the next
     * scroll.
     */
    public static void releaseOverlay() {
        if (tileOverlay != null) {
            tileOverlay.reset();
        }

    }

    public static void releaseOverlayCache() {
        if (tileOverlay != null) {
            tileOverlay.reset();
        }

    }

    /**
     * Row of doorInfo given the chosen destination on map 12; secondDoorSlot is the row given row
     * 1's original target, or -1 when there is none.
     */
    public int randomDoorSlot = 0;
    public int secondDoorSlot = -1;

    /**
     * Reads /mapDoor_<mapId>.dat as a count, a field count and a short matrix. If reading fails,
     * the error is logged and doorInfo keeps whatever it held before.
     */
    public final void loadDoorInfo(short mapId, short param) {
        // Returns early when ResourceLoader.isRestricted() is true, leaving doorInfo and the slot
        // fields as they were.
        if (ResourceLoader.isRestricted()) {
            return;
        }

        String dopath = "mapDoor_" + mapId;
        short doorCount = 0;
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(ResourceLoader.getResourceStream(new Object().getClass(), "/" + dopath + ".dat"));
            doorCount = dis.readShort();
            int fieldCount = dis.readShort();
            this.doorInfo = new short[doorCount][fieldCount];

            for (int i = 0; i < doorCount; ++i) {
                for (int j = 0; j < fieldCount; ++j) {
                    this.doorInfo[i][j] = dis.readShort();
                }
            }

            dis.close();
        } catch (Exception e) {
            ResourceUtil.log(new StringBuffer("initMapDoorInfo===").append(e.toString()).toString());
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ce) {
                }
            }
        }

        int chosen;
        // Map 12 needs at least four door rows with at least nine fields each, because rows 0 to 3
        // and fields 4 to 8 are rewritten.
        if (mapId == 12) {
            // map 12 shuffles its door targets into random slots
            short[] specialDoor = new short[]{doorInfo[1][4], doorInfo[1][5], doorInfo[1][6], doorInfo[1][7], doorInfo[1][8]};
            // Rows 0 and 1 are copied before the loop below overwrites them, so the original
            // targets survive the shuffle.
            short[] plainDoor = new short[]{doorInfo[0][4], doorInfo[0][5], doorInfo[0][6], doorInfo[0][7]};
            chosen = 0;

            // Picks the last row whose field 8 is below param, falling back to row 0 when none is.
            for (int i = doorCount - 1; i > -1; --i) {
                if (doorInfo[i][8] < param) {
                    chosen = i;
                    break;
                }
            }

            short[] chosenDoor = new short[]{doorInfo[chosen][4], doorInfo[chosen][5], doorInfo[chosen][6], doorInfo[chosen][7], doorInfo[chosen][8]};
            // One of the four slots gets the chosen target; the others get row 0's target with
            // field 8 set to -1.
            this.randomDoorSlot = ResourceUtil.randomBelow(4);

            for (int slot = 0; slot < 4; ++slot) {
                if (slot == this.randomDoorSlot) {
                    doorInfo[slot][4] = chosenDoor[0];
                    doorInfo[slot][5] = chosenDoor[1];
                    doorInfo[slot][6] = chosenDoor[2];
                    doorInfo[slot][7] = chosenDoor[3];
                    doorInfo[slot][8] = chosenDoor[4];
                } else {
                    doorInfo[slot][4] = plainDoor[0];
                    doorInfo[slot][5] = plainDoor[1];
                    doorInfo[slot][6] = plainDoor[2];
                    doorInfo[slot][7] = plainDoor[3];
                    doorInfo[slot][8] = -1;
                }
            }

            this.secondDoorSlot = -1;
            // Only when param is between 3200 and 3899 does a second slot get row 1's original
            // target.
            if (param >= 3200 && param < 3900) {
                this.secondDoorSlot = ResourceUtil.randomBelow(4);
                // Avoids taking the chosen slot: a draw of 3 when randomDoorSlot is 3 becomes (3 +
                // 1) % 4 = 0.
                if (this.secondDoorSlot == this.randomDoorSlot) {
                    this.secondDoorSlot = (this.randomDoorSlot + 1) % 4;
                }

                doorInfo[this.secondDoorSlot][4] = specialDoor[0];
                doorInfo[this.secondDoorSlot][5] = specialDoor[1];
                doorInfo[this.secondDoorSlot][6] = specialDoor[2];
                doorInfo[this.secondDoorSlot][7] = specialDoor[3];
                doorInfo[this.secondDoorSlot][8] = specialDoor[4];
            }

        } else if (GameState.mapId == 2 || GameState.mapId == 10 || GameState.mapId == 36 || GameState.mapId == 19 || GameState.mapId == 34) {
            // This branch tests GameState.mapId rather than the mapId argument, and on those maps
            // the door table is handed to transitions.setLocked with 0.
            GameState.transitions.setLocked(this.doorInfo, 0);

        }

    }
}
