/*
 * Builds one fixed map character from a row of NpcData and draws every frame from sprite bank
 * 2404, which the constructor loads and unload() releases. The constructor fills the animation
 * slots, places the actor in pixel and isometric tile coordinates, marks its tile with state 1 and
 * calls think() once, so an animation is chosen before the first paint. Each frame, update()
 * dispatches on the action kind: kind 0 re-runs think(), kind 1 defers to tick(), and kind 2 plays
 * a stance animation once. paint() then draws getAnimState() from the same bank.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import app.map.TileMap;

public final class DragonSprite extends Actor
{
    /**
     * Row n of NpcData supplies the role id in column 0, the skill id in column 1, pixel x and y
     * in columns 2 and 3, and the facing in column 6. The x value is shifted by
     * TileMap.mapOffsetX. Bank 2404 is loaded before any other setup.
     */
    public DragonSprite(final int n) {
        SpriteBank.getInstance().load2404();
        
        // Only four slots hold animation numbers: walkAnim and stateHitB are 0, walkSide is 1,
        // attackSide is 2 and stateBreak is 3. Every other slot is -1, so think() selects
        // animation 0 for facings 1 and 3 and a -1 slot for facings 0 and 2.
        this.idleAnim = -1;
        this.walkAnim = 0;
        this.attackAnim = -1;
        this.guardFront = -1;
        this.deathAnim = -1;
        this.guardBack = -1;
        this.stateHit = -1;
        this.stateHitB = 0;
        this.stateDie = -1;
        this.walkBack = -1;
        this.walkSide = 1;
        this.walkFront = -1;
        this.eventId = -1;
        this.attackFront = -1;
        this.attackSide = 2;
        this.attackBack = -1;
        this.stateGuard = -1;
        this.stateGuardB = -1;
        this.deadBack = -1;
        this.stateStart = -1;
        this.stateBreak = 3;
        this.stateEnd = -1;
        
        this.name = "\u5929\u96f7\u795e\u9f99";
        this.setRoleId(NpcData.getCell(n, 0));
        this.setSkillId((short)NpcData.getCell(n, 1));
        this.pixelX = NpcData.getCell(n, 2) - TileMap.mapOffsetX;
        this.pixelY = NpcData.getCell(n, 3);
        this.setDirection((byte)NpcData.getCell(n, 6));
        // The tile comes from both pixel coordinates, passed y first and then x to isoTileX and
        // isoTileY.
        this.setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        this.setActionKind(0);
        this.setActive(true);
        
        TileMap.getInstance();
        // This runs after setTilePosition, so tileX and tileY already hold the dragon's tile.
        TileMap.setTileState(this.tileX, this.tileY, 1);
        // Chooses the starting animation and advances one frame.
        this.think();
    }
    
    @Override
    public final void unload() {
        SpriteBank.getInstance().unload2404();
    }
    
    public final void paint(final Graphics graphics) {
        if (this.active) {
            if (SpriteBank.getInstance().image2404 == null) {
                return;
            }
            // Off-screen culling is skipped during an encounter
            if (!BattleScreen.loaded) {
                // With viewX 100 and viewWidth 176, the dragon is drawn only for x from 80 to 296.
                // Its y may run 70 pixels past the bottom of the view but may not go above the
                // view's top.
                if (this.pixelX < TileMap.getInstance().viewX - 20 || this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 || this.pixelY < TileMap.getInstance().viewY || this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
                    return;
                }
            }
            // All three kinds draw the same way from bank 2404, using whatever state update() or
            // think() last set. Any other kind draws nothing.
            switch (this.getActionKind()) {
                case 0: {
                    this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2404, SpriteBank.pdata2404, SpriteBank.frames2404, SpriteBank.maps2404);
                    return;
                }
                case 1: {
                    this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2404, SpriteBank.pdata2404, SpriteBank.frames2404, SpriteBank.maps2404);
                    return;
                }
                case 2: {
                    this.drawSprite(graphics, this.getAnimState(), SpriteBank.image2404, SpriteBank.pdata2404, SpriteBank.frames2404, SpriteBank.maps2404);
                    return;
                }
                default: {}
            }
        }
    }
    
    /**
     * Kind 2 plays an animation once. When the frame index reaches the length of the animation in
     * maps2404, resetFrame() runs and selected is cleared. The selected flag only controls whether
     * advanceFrame() advances the state.
     */
    public final void update() {
        switch (this.getActionKind()) {
            case 0: {
                this.think();
                return;
            }
            case 1: {
                this.tick();
                return;
            }
            case 2: {
                // advanceFrame() runs before the end check, so the check sees the frame just
                // reached. Once selected is cleared, the frame stops advancing.
                if (this.selected) {
                    this.advanceFrame();
                }
                // Stance 0 picks from the walk slots and stance 1 from the attack slots. Facing 0
                // uses walkFront in stance 0 but attackBack in stance 1, and facing 2 does the
                // reverse; facings 1 and 3 share the side slot.
                switch (this.getStance()) {
                    case 0: {
                        switch (this.direction) {
                            case 0: {
                                // If maps2404[walkFront] holds 6 entries, frames 0 to 5 play, and
                                // reaching 6 resets the frame and ends the one-shot play. The slot
                                // is set again afterwards, so the state stays on this animation.
                                if (this.getFrame() >= SpriteBank.getInstance().maps2404[this.walkFront].length) {
                                    this.resetFrame();
                                    this.selected = false;
                                }
                                this.setAnimState(this.walkFront);
                                return;
                            }
                            case 1:
                            case 3: {
                                if (this.getFrame() >= SpriteBank.getInstance().maps2404[this.walkSide].length) {
                                    this.resetFrame();
                                    this.selected = false;
                                }
                                this.setAnimState(this.walkSide);
                                return;
                            }
                            case 2: {
                                if (this.getFrame() >= SpriteBank.getInstance().maps2404[this.walkBack].length) {
                                    this.resetFrame();
                                    this.selected = false;
                                }
                                this.setAnimState(this.walkBack);
                                return;
                            }
                            default: {}
                        }
                        return;
                    }
                    case 1: {
                        switch (this.direction) {
                            case 0: {
                                if (this.getFrame() >= SpriteBank.getInstance().maps2404[this.attackBack].length) {
                                    this.resetFrame();
                                    this.selected = false;
                                }
                                this.setAnimState(this.attackBack);
                                return;
                            }
                            case 1:
                            case 3: {
                                if (this.getFrame() >= SpriteBank.getInstance().maps2404[this.attackSide].length) {
                                    this.resetFrame();
                                    this.selected = false;
                                }
                                this.setAnimState(this.attackSide);
                                return;
                            }
                            case 2: {
                                if (this.getFrame() >= SpriteBank.getInstance().maps2404[this.attackFront].length) {
                                    this.resetFrame();
                                    this.selected = false;
                                }
                                this.setAnimState(this.attackFront);
                                return;
                            }
                            default: {}
                        }
                        return;
                    }
                    default: {}
                }
                return;
            }
            default: {}
        }
    }
    
    /**
     * While GameState.altAnimOn is set, the alternate slots animAlert, animTalk and animGreet are
     * used instead of the normal facing animations.
     */
    public final void think() {
        this.advanceFrame();
        // With altAnimOn set, facing 0 shows stateDie, facings 1 and 3 show stateHitB and facing 2
        // shows stateHit. Otherwise they show attackAnim, walkAnim and idleAnim, and any other
        // facing leaves the state unchanged.
        switch (this.direction) {
            case 0: {
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateDie);
                    return;
                }
                this.setAnimState(this.attackAnim);
                break;
            }
            case 1:
            case 3: {
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateHitB);
                    return;
                }
                this.setAnimState(this.walkAnim);
                return;
            }
            case 2: {
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateHit);
                    return;
                }
                this.setAnimState(this.idleAnim);
                return;
            }
            default: {}
        }
    }

    /**
     * Delegates to think(), so each call also advances one frame.
     */
    public void selectAnim() {
        think();
    }
}
