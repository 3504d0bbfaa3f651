/*
 * Builds a battle actor from an NPC table row, drawn with the shared 2300 sprite set in
 * SpriteBank, which the constructor loads and unload releases. The most recently constructed actor
 * is kept in the static instance field. In update, the motion kind chooses between resetting the
 * stand animation, tick, and the fixed slot in eventId. In paint, the 2300 set is drawn for
 * motions 0, 1 and 3 when the actor is active and near the view.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import app.map.TileMap;
import javax.microedition.lcdui.Graphics;

/**
 * Battle actor drawn with the shared sprite set from SpriteBank.
 */
public final class Hero extends Actor {

    /**
     * Set to the most recently constructed Hero; earlier ones are not tracked.
     */
    public static Hero instance = null;

    public Hero(int rowIdx) {
        // Hero-specific sprite table
        this.idleAnim = -1;
        // Only walkAnim, deathAnim, stateHitB, walkSide, eventId, attackSide and stateBreak hold
        // slots; -1 marks the unused ones.
        this.walkAnim = 0;
        this.attackAnim = -1;
        this.guardFront = -1;
        this.deathAnim = 1;
        this.guardBack = -1;
        this.stateHit = -1;
        this.stateHitB = 0;
        this.stateDie = -1;

        this.walkBack = -1;
        this.walkSide = 3;
        this.walkFront = -1;

        this.eventId = 2;

        this.attackFront = -1;
        this.attackSide = 4;
        this.attackBack = -1;

        this.stateGuard = -1;
        this.stateGuardB = -1;
        this.deadBack = -1;
        this.stateStart = -1;
        this.stateBreak = 5;
        this.stateEnd = -1;

        // Loads the shared 2300 set that paint needs; paint skips drawing while image2300 is null.
        SpriteBank.load2300();
        name = "魔族新兵";

        // Read from DAT table
        setRoleId(NpcData.getCell(rowIdx, 0));
        setSkillId((short) NpcData.getCell(rowIdx, 1));
        // The stored X is shifted by the map's x offset, so a DAT X of 500 with an offset of 300
        // gives pixelX 200.
        pixelX = NpcData.getCell(rowIdx, 2) - TileMap.mapOffsetX;
        pixelY = NpcData.getCell(rowIdx, 3);
        setDirection((byte) NpcData.getCell(rowIdx, 6));
        setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
        setActionKind(0);
        setActive(true);

        // Sets the stand animation for the starting facing; only facings 1 and 3 map to a
        // non-negative slot.
        initState();
        instance = this;
    }

    public final void paint(Graphics g) {
        // There is no BattleScreen.loaded bypass here, so the actor is culled to the view widened
        // by 20 px at the sides and 70 px below. Motion 2 and any other unlisted motion draw
        // nothing.
        if (active) {
            if (SpriteBank.getInstance().image2300 != null &&
                pixelX >= TileMap.getInstance().viewX - 20 &&
                pixelX <= TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 &&
                pixelY >= TileMap.getInstance().viewY &&
                pixelY <= TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
                switch (getActionKind()) {
                    case 0:
                        drawSprite(g, getAnimState(),
                                SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300,
                                SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                        break;
                    case 1:
                        drawSprite(g, getAnimState(),
                                SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300,
                                SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                        break;
                    case 3:
                        drawSprite(g, getAnimState(),
                                SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300,
                                SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                        break;
                }
            }
        }
    }

    /**
     * Motion 0 reselects the stand animation each frame, motion 1 defers to tick, and motion 3
     * holds the eventId slot.
     */
    public final void update() {
        if (!active) return;
        switch (getActionKind()) {
            case 0:
                initState();
                break;
            case 1:
                tick();
                break;
            case 3:
                stand();
                break;
        }
    }

    public final void initState() {
        advanceFrame();
        switch (direction) {
            case 0:
                setAnimState(attackAnim);
                break;
            case 1:
            case 3:
                setAnimState(walkAnim);
                break;
            case 2:
                setAnimState(idleAnim);
                break;
        }
    }

    /**
     * Plays slot 2 from eventId whatever the facing.
     */
    public final void stand() {
        advanceFrame();
        setAnimState(eventId);
    }

    /**
     * Releases the bank's shared 2300 set, so every Hero stops drawing until load2300 runs again.
     */
    public final void unload() {
        SpriteBank.getInstance().unload2300();
    }

    /**
     * Delegates to the facing-based stand choice; openSpecialScreen likewise delegates to the
     * fixed eventId slot.
     */
    public void selectAnim() {
        initState();
    }

    public void openSpecialScreen() {
        stand();
    }
}
