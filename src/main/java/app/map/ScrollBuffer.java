/*
 * Keeps a screen-sized off-screen image as a wrap-around cache of the tile map, so that scrolling
 * redraws only the newly exposed strips. scrollTo moves the wrap point (shiftX, shiftY) by the
 * scroll distance, clears the strips that scrolled out and asks the TileMap to draw the new world
 * area into them. Before each drawTiles call it sets phase, which paintSection reads to turn
 * coordinates into buffer positions. paint copies the buffer to the screen in four pieces that
 * undo the wrap. The shared instance comes from create, and getInstance returns null before that.
 */
package app.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBuffer {
    private Image buffer = null;
    private TileMap owner;
    private Graphics graphics;
    private int offsetX;          // Last drawn scroll position X
    private int offsetY;          // Last drawn scroll position Y
    private short shiftX = 0;        // Wrap-around offset inside the buffer
    private short shiftY = 0;        // Wrap-around offset inside the buffer
    private boolean firstFrame = true;
    private short width;
    private short height;
    private byte phase;           // Drawing phase for paintSection
    private boolean pendingRedraw = false;
    static boolean scrolling = false;
    private static ScrollBuffer instance = null;

    private ScrollBuffer() {
    }

    /**
     * Only the first call builds the instance. Later calls return it unchanged and ignore their
     * arguments, so the map and screen size are fixed by that first call.
     */
    static ScrollBuffer create(TileMap tileMap, short screenWidth, short screenHeight) {
        if (instance == null) {
            instance = new ScrollBuffer();
            instance.buffer = Image.createImage((int)screenWidth, (int)screenHeight);
            instance.owner = tileMap;
            instance.width = screenWidth;
            instance.height = screenHeight;
            instance.graphics = instance.buffer.getGraphics();
            instance.firstFrame = true;
        }
        return instance;
    }

    static ScrollBuffer getInstance() {
        return instance;
    }

    public final void scrollTo(int targetX, int targetY) {
        // The first frame after create or reset has nothing in the buffer to reuse, so it draws
        // everything.
        if (this.firstFrame) {
            this.redrawAt(targetX, targetY);
            this.firstFrame = false;
            return;
        }
        if (targetX == this.offsetX && targetY == this.offsetY) {
            return;
        }
        // Deltas are old position minus new, so scrolling the view right or down gives negative
        // deltas.
        int deltaX = this.offsetX - targetX;
        int deltaY = this.offsetY - targetY;
        // A jump larger than the buffer in either axis leaves no reusable pixels. A jump exactly
        // equal to the size still takes the incremental path.
        if (abs(deltaX) > (int)this.width || abs(deltaY) > (int)this.height) {
            this.redrawAt(targetX, targetY);
            return;
        }
        
        // Both axes are adjusted before pendingRedraw is checked, and either call may set it. A
        // full redraw then resets both shifts to zero.
        this.shiftX = clampShift(this.shiftX, deltaX, this.width);
        this.shiftY = clampShift(this.shiftY, deltaY, this.height);
        
        if (this.pendingRedraw) {
            this.redrawAt(targetX, targetY);
            this.pendingRedraw = false;
            return;
        }
        
        scrolling = true;
        
        // Redraw edges based on scroll direction
        if (deltaX < 0) {
            // When scrolling right, the columns just behind the new shiftX become the new right
            // screen edge. They are cleared and filled with world columns from targetX + width +
            // deltaX. The strip is drawn in two parts split at the wrap row: world rows up to
            // height - shiftY, then the last shiftY rows. Phases 11 and 12 tell paintSection which
            // part is in progress.
            this.graphics.setClip((int)this.shiftX + deltaX, 0, -deltaX, (int)this.height);
            this.graphics.fillRect((int)this.shiftX + deltaX, 0, -deltaX, (int)this.height);
            this.phase = 11;
            this.owner.drawTiles(this.graphics, targetX + (int)this.width + deltaX, targetY, -deltaX, (int)this.height - (int)this.shiftY);
            this.phase = 12;
            this.owner.drawTiles(this.graphics, targetX + (int)this.width + deltaX, targetY + (int)this.height - (int)this.shiftY, -deltaX, (int)this.shiftY);
        } else if (deltaX > 0) {
            // When scrolling left, the new shiftX column is the new left screen edge. So deltaX
            // columns from there are cleared and refilled with world columns targetX to targetX +
            // deltaX.
            this.graphics.setClip((int)this.shiftX, 0, deltaX, (int)this.height);
            this.graphics.fillRect((int)this.shiftX, 0, deltaX, (int)this.height);
            this.phase = 21;
            this.owner.drawTiles(this.graphics, targetX, targetY, deltaX, (int)this.height - (int)this.shiftY);
            this.phase = 22;
            this.owner.drawTiles(this.graphics, targetX, targetY + (int)this.height - (int)this.shiftY, deltaX, (int)this.shiftY);
        }
        
        if (deltaY < 0) {
            // The vertical pass mirrors the horizontal one, swapping rows for columns and
            // splitting at the wrap column shiftX. It uses phases 31/32 for down and 41/42 for up,
            // and runs after the horizontal pass with both shifts already updated.
            this.graphics.setClip(0, (int)this.shiftY + deltaY, (int)this.width, -deltaY);
            this.graphics.fillRect(0, (int)this.shiftY + deltaY, (int)this.width, -deltaY);
            this.phase = 31;
            this.owner.drawTiles(this.graphics, targetX, targetY + (int)this.height + deltaY, (int)this.width - (int)this.shiftX, -deltaY);
            this.phase = 32;
            this.owner.drawTiles(this.graphics, targetX + (int)this.width - (int)this.shiftX, targetY + (int)this.height + deltaY, (int)this.shiftX, -deltaY);
        } else if (deltaY > 0) {
            this.graphics.setClip(0, (int)this.shiftY, (int)this.width, deltaY);
            this.graphics.fillRect(0, (int)this.shiftY, (int)this.width, deltaY);
            this.phase = 41;
            this.owner.drawTiles(this.graphics, targetX, targetY, (int)this.width - (int)this.shiftX, deltaY);
            this.phase = 42;
            this.owner.drawTiles(this.graphics, targetX + (int)this.width - (int)this.shiftX, targetY, (int)this.shiftX, deltaY);
        }
        
        // These record the position the buffer now shows; the next call measures its delta from
        // here.
        scrolling = false;
        this.offsetX = targetX;
        this.offsetY = targetY;
    }

    private void redrawAt(int targetX, int targetY) {
        // Zero shifts make the buffer map one to one onto the screen.
        this.shiftY = 0;
        this.shiftX = 0;
        this.graphics.setClip(0, 0, (int)this.width, (int)this.height);
        this.graphics.fillRect(0, 0, (int)this.width, (int)this.height);
        this.owner.drawTiles(this.graphics, targetX, targetY, (int)this.width, (int)this.height);
        this.offsetX = targetX;
        this.offsetY = targetY;
    }

    // Moves the wrap-around offset; flags a full redraw when it cannot wrap cleanly
    private short clampShift(short shift, int delta, short limit) {
        // A wrap is taken only when the old shift sat exactly on the edge it crosses; otherwise
        // the out-of-range shift is returned with pendingRedraw set. With limit 240: shift 236 and
        // delta -4 give 240, which is kept; a further delta of -4 gives 244, and since the old
        // shift was 240 it becomes 4. Shift 0 and delta 4 give -4, which wraps to 236. Shift 2 and
        // delta 4 give -2 and force a full redraw.
        short newShift = (short)((int)shift - delta);
        if ((int)newShift > (int)limit) {
            if ((int)newShift + delta == (int)limit) {
                newShift = (short)((int)newShift - (int)limit);
            } else {
                this.pendingRedraw = true;
            }
        } else if ((int)newShift < 0) {
            if ((int)newShift + delta == 0) {
                newShift = (short)((int)newShift + (int)limit);
            } else {
                this.pendingRedraw = true;
            }
        }
        return newShift;
    }

    public final void reset() {
        // Makes the next scrollTo redraw the whole buffer, even if the position is unchanged.
        this.firstFrame = true;
    }

    private static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Buffer column shiftX and row shiftY land on the screen's top-left corner. With width 240 and
     * shiftX 40, buffer columns 40 to 239 go to screen columns 0 to 199, and columns 0 to 39 go to
     * screen 200 to 239; rows split the same way. With both shifts zero, three strips are empty
     * and the last one copies the whole buffer.
     */
    public final void paint(Graphics g) {
        int dstRight = (int)this.width - (int)this.shiftX;
        int dstBottom = (int)this.height - (int)this.shiftY;
        this.paintStrip(g, 0, 0, (int)this.shiftX, (int)this.shiftY, dstRight, dstBottom);
        this.paintStrip(g, (int)this.shiftX, 0, dstRight, (int)this.shiftY, 0, dstBottom);
        this.paintStrip(g, 0, (int)this.shiftY, (int)this.shiftX, dstBottom, dstRight, 0);
        this.paintStrip(g, (int)this.shiftX, (int)this.shiftY, dstRight, dstBottom, 0, 0);
    }

    private void paintStrip(Graphics g, int srcX, int srcY, int width, int height, int dstX, int dstY) {
        // The image is offset so that buffer point (srcX, srcY) lands on (dstX, dstY), and the
        // clip keeps only width by height pixels. Anchor 20 is Graphics.TOP | Graphics.LEFT. The
        // clip stays set on g afterwards.
        g.setClip(dstX, dstY, width, height);
        g.drawImage(this.buffer, dstX - srcX, dstY - srcY, 20);
    }

    // Maps a tile into buffer coordinates for the current phase and clips it to the strip being redrawn
    public final void paintSection(Graphics g, int tileIndex, int tileX, int tileY, int tileWidth, short clipRight, short clipBottom) {
        // The phase fixes one of two mappings for each axis. Adding the shift (x in phases 21, 22,
        // 31 and 41; y in 11, 21, 41 and 42) places the tile in the part of the buffer from the
        // shift onward and trims anything before the shift. Subtracting dstRight or dstBottom (the
        // other phases) places it before the shift and trims anything past it, so a tile never
        // spills across the seam. For example, with shiftX 40 in phase 21, a 16-wide tile at x =
        // -8 lands at 32, so the clip starts at 40 and is 8 wide. The tile itself is drawn at its
        // unclipped spot.
        int dstRight = (int)this.width - (int)this.shiftX;
        int dstBottom = (int)this.height - (int)this.shiftY;
        int actualX = tileX;
        int actualY = tileY;
        int actualWidth = (int)clipRight;
        int actualHeight = (int)clipBottom;
        switch (this.phase) {
            case 11:
                tileX -= dstRight;
                actualX = tileX;
                if (actualX + (int)clipRight > (int)this.shiftX) {
                    actualWidth = (int)this.shiftX - actualX;
                }
                tileY += (int)this.shiftY;
                actualY = tileY;
                if (actualY < (int)this.shiftY) {
                    actualY = (int)this.shiftY;
                    actualHeight -= (int)this.shiftY - tileY;
                }
                break;
            case 12:
                tileX -= dstRight;
                actualX = tileX;
                if (actualX + (int)clipRight > (int)this.shiftX) {
                    actualWidth = (int)this.shiftX - actualX;
                }
                tileY -= dstBottom;
                actualY = tileY;
                if (actualY + (int)clipBottom > (int)this.shiftY) {
                    actualHeight = (int)this.shiftY - actualY;
                }
                break;
            case 21:
                tileX += (int)this.shiftX;
                actualX = tileX;
                if (actualX < (int)this.shiftX) {
                    actualX = (int)this.shiftX;
                    actualWidth -= (int)this.shiftX - tileX;
                }
                tileY += (int)this.shiftY;
                actualY = tileY;
                if (actualY < (int)this.shiftY) {
                    actualY = (int)this.shiftY;
                    actualHeight -= (int)this.shiftY - tileY;
                }
                break;
            case 22:
                tileX += (int)this.shiftX;
                actualX = tileX;
                if (actualX < (int)this.shiftX) {
                    actualX = (int)this.shiftX;
                    actualWidth -= (int)this.shiftX - tileX;
                }
                tileY -= dstBottom;
                actualY = tileY;
                if (actualY + (int)clipBottom > (int)this.shiftY) {
                    actualHeight = (int)this.shiftY - actualY;
                }
                break;
            case 31:
                tileY -= dstBottom;
                actualY = tileY;
                if (actualY + (int)clipBottom > (int)this.shiftY) {
                    actualHeight = (int)this.shiftY - actualY;
                }
                tileX += (int)this.shiftX;
                actualX = tileX;
                if (actualX < (int)this.shiftX) {
                    actualX = (int)this.shiftX;
                    actualWidth -= (int)this.shiftX - tileX;
                }
                break;
            case 32:
                tileY -= dstBottom;
                actualY = tileY;
                if (actualY + (int)clipBottom > (int)this.shiftY) {
                    actualHeight = (int)this.shiftY - actualY;
                }
                tileX -= dstRight;
                actualX = tileX;
                if (actualX + (int)clipRight > (int)this.shiftX) {
                    actualWidth = (int)this.shiftX - actualX;
                }
                break;
            case 41:
                tileY += (int)this.shiftY;
                actualY = tileY;
                if (actualY < (int)this.shiftY) {
                    actualY = (int)this.shiftY;
                    actualHeight -= (int)this.shiftY - tileY;
                }
                tileX += (int)this.shiftX;
                actualX = tileX;
                if (actualX < (int)this.shiftX) {
                    actualX = (int)this.shiftX;
                    actualWidth -= (int)this.shiftX - tileX;
                }
                break;
            case 42:
                tileY += (int)this.shiftY;
                actualY = tileY;
                if (actualY < (int)this.shiftY) {
                    actualY = (int)this.shiftY;
                    actualHeight -= (int)this.shiftY - tileY;
                }
                tileX -= dstRight;
                actualX = tileX;
                if (actualX + (int)clipRight > (int)this.shiftX) {
                    actualWidth = (int)this.shiftX - actualX;
                }
                break;
        }
        g.setClip(actualX, actualY, actualWidth, actualHeight);
        this.owner.drawTileImage(g, tileIndex, tileX, tileY, tileWidth);
    }
}
