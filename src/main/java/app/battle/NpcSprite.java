/*
 * Builds a map NPC from a row of NpcData and picks one of several sprite banks by type id. The
 * constructor's load, paint(), renderSprite() and unload() all repeat that same type-to-bank
 * mapping. Patrolling NPCs move between two end points: think(), which runs while the action kind
 * is 0, counts ticks and on every 20th call picks a random target and switches to kind 1. update()
 * then steps toward that target and falls back to kind 0 on arrival. Kind 3 only replays the
 * eventId animation, and paint() skips drawing while resources load.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.GameState;
import game.battle.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.map.TileMap;
import app.util.ResourceUtil;

public final class NpcSprite extends Actor {
    // Patrol end points: [0] start, [1] end, each as {x, y}
    private int[][] limits;
    // 0 = patrols horizontally, 1 = patrols vertically, 2 = stands still
    private byte moveMode;
    /**
     * Target of the current horizontal walk, set only in moveMode 0. update() clamps pixelX to it,
     * and both targets stay 0 until think() first picks one.
     */
    private int patrolEndX;
    /**
     * Target of the current vertical walk, set only in moveMode 1.
     */
    private int patrolEndY;
    /**
     * Counts think() calls since the last target choice and wraps to 0 at 20. Calls from the
     * constructor and selectAnim() count as well.
     */
    private int tickCounter;

    /**
     * Inactive actors do nothing. In kind 1 the NPC moves one step along its facing, using row
     * dirIndex of Actor.DIRECTION_OFFSETS: facing 0 lowers y, 2 raises y, 1 raises x and 3 lowers
     * x. A step that passes the target is clamped to it, and the kind returns to 0 so think() runs
     * again. tick() runs after every move, and kind 2 is not handled.
     */
    public final void update() {
        if (this.active) {
            switch (this.getActionKind()) {
                case 0: {
                    this.think();
                    return;
                }
                case 1: {
                    switch (this.direction) {
                        case 0: {
                            this.pixelY -= Actor.DIRECTION_OFFSETS[this.dirIndex][1];
                            if (this.pixelY < this.patrolEndY) {
                                this.pixelY = this.patrolEndY;
                                this.setActionKind(0);
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // With pixelX 50, a step of 3 and patrolEndX 55, x goes to 53, then to
                            // 56, which is clamped to 55 and ends the walk.
                            this.pixelX += Actor.DIRECTION_OFFSETS[this.dirIndex][0];
                            if (this.pixelX > this.patrolEndX) {
                                this.pixelX = this.patrolEndX;
                                this.setActionKind(0);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            this.pixelY += Actor.DIRECTION_OFFSETS[this.dirIndex][1];
                            if (this.pixelY > this.patrolEndY) {
                                this.pixelY = this.patrolEndY;
                                this.setActionKind(0);
                                break;
                            }
                            break;
                        }
                        case 3: {
                            this.pixelX -= Actor.DIRECTION_OFFSETS[this.dirIndex][0];
                            if (this.pixelX < this.patrolEndX) {
                                this.pixelX = this.patrolEndX;
                                this.setActionKind(0);
                                break;
                            }
                            break;
                        }
                    }
                    this.tick();
                    return;
                }
                // Kind 3 is set only for type 2100, once GameState.progress is past 14.
                case 3: {
                    this.idle();
                    return;
                }
            }
        }
    }

    /**
     * A target is drawn only in moveMode 0 or 1, so NPCs whose two limits coincide never walk,
     * though their counter still wraps. Kind 1 runs tick() rather than think(), so the animation
     * chosen when a walk starts stays for the whole walk.
     */
    public final void think() {
        this.advanceFrame();
        ++this.tickCounter;
        // Every 20 ticks pick a new random patrol target between the limits
        if (this.tickCounter >= 20) {
            this.tickCounter = 0;
            if (this.moveMode == 0) {
                final int n;
                // n is never 0 here, because moveMode 0 remains only when the two x limits differ.
                // With start 40 and end 100, n is -60 and the target is 100 minus a remainder
                // below 60, giving 41 to 100. The clamps hold the target between the limits
                // whatever the remainder.
                if ((n = this.limits[0][0] - this.limits[1][0]) < 0) {
                    this.patrolEndX = this.limits[1][0] - ResourceUtil.randomNonNegative() % Math.abs(n);
                    if (this.patrolEndX < this.limits[0][0]) {
                        this.patrolEndX = this.limits[0][0];
                    }
                    else if (this.patrolEndX > this.limits[1][0]) {
                        this.patrolEndX = this.limits[1][0];
                    }
                }
                else {
                    // With start 100 and end 40, n is 60 and the target runs from 41 to 100,
                    // counted down from the start.
                    this.patrolEndX = this.limits[0][0] - ResourceUtil.randomNonNegative() % n;
                    if (this.patrolEndX < this.limits[1][0]) {
                        this.patrolEndX = this.limits[1][0];
                    }
                    else if (this.patrolEndX > this.limits[0][0]) {
                        this.patrolEndX = this.limits[0][0];
                    }
                }
                // If the position already equals the target, no walk starts and the NPC waits in
                // kind 0 for the next 20th tick.
                if (this.pixelX < this.patrolEndX) {
                    this.setDirection((byte)1);
                    this.setActionKind(1);
                }
                else if (this.pixelX > this.patrolEndX) {
                    this.setDirection((byte)3);
                    this.setActionKind(1);
                }
            }
            else if (this.moveMode == 1) {
                final int n2;
                // n2 is never 0, because moveMode 1 is set only when the x limits match and the y
                // limits differ. The y target follows the same arithmetic as x.
                if ((n2 = this.limits[0][1] - this.limits[1][1]) < 0) {
                    this.patrolEndY = this.limits[1][1] - ResourceUtil.randomNonNegative() % Math.abs(n2);
                    if (this.patrolEndY < this.limits[0][1]) {
                        this.patrolEndY = this.limits[0][1];
                    }
                    else if (this.patrolEndY > this.limits[1][1]) {
                        this.patrolEndY = this.limits[1][1];
                    }
                }
                else {
                    this.patrolEndY = this.limits[0][1] - ResourceUtil.randomNonNegative() % n2;
                    if (this.patrolEndY < this.limits[1][1]) {
                        this.patrolEndY = this.limits[1][1];
                    }
                    else if (this.patrolEndY > this.limits[0][1]) {
                        this.patrolEndY = this.limits[0][1];
                    }
                }
                // A larger y gives facing 2 and a smaller y gives facing 0, matching the direction
                // in which update() moves.
                if (this.pixelY < this.patrolEndY) {
                    this.setDirection((byte)2);
                    this.setActionKind(1);
                }
                else if (this.pixelY > this.patrolEndY) {
                    this.setDirection((byte)0);
                    this.setActionKind(1);
                }
            }
        }
        // Facing 0 uses attackAnim and facing 2 uses idleAnim. Facings 1 and 3 use walkAnim,
        // except that type 2105 uses walkSide.
        switch (this.direction) {
            case 0: {
                this.setAnimState(this.attackAnim);
                break;
            }
            case 1:
            case 3: {
                if (this.getTypeId() == 2105) {
                    this.setAnimState(this.walkSide);
                    return;
                }
                this.setAnimState(this.walkAnim);
                return;
            }
            case 2: {
                this.setAnimState(this.idleAnim);
                return;
            }
            default: {
            }
        }
    }

    /**
     * Shows the eventId slot, which is 2 for types 2100 to 2102 and 2105 and -1 for all other
     * types.
     */
    private void idle() {
        this.advanceFrame();
        this.setAnimState(this.eventId);
    }

    public final void paint(final Graphics graphics) {
        if (ResourceLoader.isLoading()) {
            return;
        }
        // This image only gates drawing, and renderSprite() picks the full bank data again from
        // the type. Ids not listed here leave it null.
        Image maps = null;
        switch (this.getTypeId()) {
            case 2100:
            case 2101:
            case 2102:
            case 2105: {
                maps = SpriteBank.getInstance().image2300;
                break;
            }
            case 2103: {
                maps = SpriteBank.getInstance().image2506;
                break;
            }
            case 2104: {
                maps = SpriteBank.getInstance().image2104;
                break;
            }
            case 2200:
            case 2201:
            case 2202:
            case 2203:
            case 2204: {
                maps = SpriteBank.getInstance().image2200;
                break;
            }
            case 2205: {
                maps = SpriteBank.getInstance().image2503;
                break;
            }
            case 2210: {
                maps = SpriteBank.getInstance().image2210;
                break;
            }
        }
        // The type test sits outside the parentheses, so type 2105 skips every check here,
        // including the active flag and a null image. Other types are culled to within 20 pixels
        // on either side of the view, and to y from the view top to 70 pixels below the view.
        if ((!this.active || maps == null || this.pixelX < TileMap.getInstance().viewX - 20 || this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 || this.pixelY < TileMap.getInstance().viewY || this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) && this.getTypeId() != 2105) {
            return;
        }
        // Kinds 0, 1 and 3 draw the same way; kind 2 draws nothing.
        switch (this.getActionKind()) {
            case 0: {
                this.renderSprite(graphics);
                return;
            }
            case 1: {
                this.renderSprite(graphics);
                return;
            }
            case 3: {
                this.renderSprite(graphics);
                break;
            }
            default: {
            }
        }
    }

    /**
     * Types 2100 to 2102 and 2105 share bank 2300, 2103 uses 2506, 2104 uses 2104, 2200 to 2204
     * share 2200, 2205 uses 2503 and 2210 uses 2210. The constructor, paint() and unload() repeat
     * this mapping, so a new type must be added to all four.
     */
    private void renderSprite(final Graphics graphics) {
        switch (this.getTypeId()) {
            case 2100:
            case 2101:
            case 2102:
            case 2105: {
                this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2300, SpriteBank.pdata2300, SpriteBank.frames2300, SpriteBank.maps2300);
                return;
            }
            case 2103: {
                this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2506, SpriteBank.pdata2506, SpriteBank.frames2506, SpriteBank.maps2506);
                return;
            }
            case 2104: {
                this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2104, SpriteBank.pdata2104, SpriteBank.frames2104, SpriteBank.maps2104);
                return;
            }
            case 2200:
            case 2201:
            case 2202:
            case 2203:
            case 2204: {
                this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2200, SpriteBank.pdata2200, SpriteBank.frames2200, SpriteBank.maps2200);
                return;
            }
            case 2205: {
                this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2503, SpriteBank.pdata2503, SpriteBank.frames2503, SpriteBank.maps2503);
                return;
            }
            case 2210: {
                this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2210, SpriteBank.pdata2210, SpriteBank.frames2210, SpriteBank.maps2210);
                break;
            }
            default: {
            }
        }
    }

    /**
     * The NPC starts at the start point, and moveMode follows from which coordinates of the start
     * and end points match.
     */
    public NpcSprite(final int n) {
        this.limits = new int[2][2];
        this.tickCounter = 0;
        // The bank is chosen from the raw column 1 value before any other setup; values not listed
        // here load nothing.
        switch (NpcData.getCell(n, 1)) {
            case 2100:
            case 2101:
            case 2102:
            case 2105: {
                SpriteBank.load2300();
                break;
            }
            case 2103: {
                SpriteBank.load2506();
                break;
            }
            case 2104: {
                SpriteBank.load2104();
                break;
            }
            case 2200:
            case 2201:
            case 2202:
            case 2203:
            case 2204: {
                SpriteBank.load2200();
                break;
            }
            case 2205: {
                SpriteBank.load2503();
                break;
            }
            case 2210: {
                SpriteBank.load2210();
                break;
            }
        }
        this.setRoleId(NpcData.getCell(n, 0));
        this.setSkillId((short)NpcData.getCell(n, 1));
        // Both x limits are shifted by TileMap.mapOffsetX so they share the coordinate space
        // of pixelX. The y limits are not shifted.
        this.pixelX = this.limits[0][0] = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
        this.pixelY = this.limits[0][1] = NpcData.getCell(n, 3);
        this.limits[1][0] = NpcData.getCell(n, 4) - TileMap.mapOffsetX;
        this.limits[1][1] = NpcData.getCell(n, 5);
        this.setDirection((byte)NpcData.getCell(n, 6));
        // If both coordinates differ, no branch runs and moveMode keeps its default 0, so the NPC
        // patrols along x only.
        if (this.limits[0][0] == this.limits[1][0] && this.limits[0][1] == this.limits[1][1]) {
            this.moveMode = 2;
        }
        else if (this.limits[0][0] == this.limits[1][0]) {
            this.moveMode = 1;
        }
        else if (this.limits[0][1] == this.limits[1][1]) {
            this.moveMode = 0;
        }
        // Fixes the DIRECTION_OFFSETS row that update() uses for each patrol step.
        this.dirIndex = 2;
        this.setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        this.setActionKind(0);
        this.setActive(true);
        // Every animation slot is reset to -1 before the type switch sets the slots that type
        // uses.
        final int n2 = -1;
        this.idleAnim = -1;
        this.walkAnim = n2;
        this.attackAnim = n2;
        this.guardFront = n2;
        this.deathAnim = n2;
        this.guardBack = n2;
        this.stateHit = n2;
        this.stateHitB = n2;
        this.stateDie = n2;
        this.walkBack = n2;
        this.walkSide = n2;
        this.walkFront = n2;
        this.eventId = n2;
        this.attackFront = n2;
        this.attackSide = n2;
        this.attackBack = n2;
        this.stateGuard = n2;
        this.stateGuardB = n2;
        this.deadBack = n2;
        this.stateStart = n2;
        this.stateBreak = n2;
        this.stateEnd = n2;
        switch (this.getTypeId()) {
            case 2100:
            case 2101:
            case 2102:
            case 2105: {
                if (this.getTypeId() == 2100) {
                    this.name = "\u9b54\u65cf\u65b0\u5175";
                    // Type 2100 stays inactive until GameState.progress passes 14. After that it
                    // stands in kind 3 with its tile marked state 1, while 2101 and 2102 leave
                    // their tile state alone.
                    if (GameState.progress <= 14) {
                        this.setActive(false);
                    }
                    else {
                        this.setActionKind(3);
                        TileMap.getInstance();
                        TileMap.setTileState(this.tileX, this.tileY, 1);
                    }
                }
                else if (this.getTypeId() == 2101) {
                    this.name = "\u6d77\u9b3c";
                }
                else if (this.getTypeId() == 2102) {
                    this.name = "\u9b54\u65cf\u7537\u5b50";
                }
                else if (this.getTypeId() == 2105) {
                    this.name = "\u9b54\u65cf\u65b0\u5175";
                    TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, 1);
                }
                this.walkAnim = 0;
                this.deathAnim = 1;
                this.stateHitB = 0;
                this.walkSide = 3;
                this.eventId = 2;
                this.attackSide = 4;
                this.stateBreak = 5;
                // A visible type 2100 calls idle() instead of think() to set its eventId
                // animation.
                if (this.getTypeId() == 2100 && GameState.progress > 14) {
                    this.idle();
                    break;
                }
                break;
            }
            case 2103: {
                this.name = "\u9b54\u65cf\u8001\u4eba";
                this.idleAnim = 0;
                this.attackAnim = 2;
                this.guardFront = 1;
                this.guardBack = 3;
                break;
            }
            case 2104: {
                this.name = "\u4eba\u65cf\u5973\u5b50";
                this.idleAnim = 0;
                this.attackAnim = 2;
                this.guardFront = 1;
                this.guardBack = 3;
                break;
            }
            case 2200: {
                this.name = "\u65c5\u5e97\u8001\u677f";
                this.idleAnim = 0;
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
                break;
            }
            case 2201:
            case 2202:
            case 2203:
            case 2204: {
                this.name = "\u5546\u4eba";
                this.idleAnim = 1;
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
                break;
            }
            case 2205: {
                this.name = "\u67f3";
                this.walkAnim = 0;
                this.deathAnim = 1;
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
                break;
            }
            case 2210: {
                this.name = "\u8d4c\u573a\u8001\u677f";
                this.idleAnim = 0;
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
                break;
            }
        }
        // Every other type picks its starting animation through think(), which also counts one
        // tick toward the first target choice.
        if (this.getTypeId() != 2100) {
            this.think();
        }
    }

    @Override
    public final void unload() {
        // Releases the same bank that the constructor loaded for this type.
        switch (this.getTypeId()) {
            case 2100:
            case 2101:
            case 2102:
            case 2105: {
                SpriteBank.getInstance().unload2300();
                return;
            }
            case 2103: {
                SpriteBank.getInstance().unload2506();
                return;
            }
            case 2104: {
                SpriteBank.getInstance().unload2104();
                return;
            }
            case 2200:
            case 2201:
            case 2202:
            case 2203:
            case 2204: {
                SpriteBank.getInstance().unload2200();
                return;
            }
            case 2205: {
                SpriteBank.getInstance().unload2503();
                return;
            }
            case 2210: {
                SpriteBank.getInstance().unload2210();
                break;
            }
        }
    }

    /**
     * Delegates to think(), so each call also advances the frame and the tick counter and may
     * start a walk.
     */
    public void selectAnim() {
        think();
    }
}
