/*
 * Places a battle actor from an NPC table row, picks one of two sprite sets by story progress, and
 * draws and advances it each frame. Sprite data lives in static fields shared by every instance:
 * the constructor loads it on first use, and unload clears it for all of them. The motion kind set
 * through setActionKind chooses the branch in both update and paint. The door sequence of motion 6
 * is stepped by advanceAnim through states 0 to 3, while paint reads the same animState3 and
 * frameIndex. Progress thresholds decide the image set, the animation-slot table, the start
 * position and whether the actor starts visible.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import app.map.TileMap;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import game.story.StoryController;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle actor drawn from the 2405 sprite packages, with a door animation in motion 6.
 */
public final class EnemySprite extends Actor {

    /**
     * Main sprite set: image, part positions, frames and per-animation frame lists. The frame
     * lists are indexed by animation slot, and their lengths bound the motion-2 animations in
     * update.
     */
    private static Image mainImage;
    private static short[] mainPositions;
    private static short[][] mainFrames;
    private static short[][] mainFrameIndex;

    /**
     * Second set, loaded only when progress is 3700 or more at construction and nulled otherwise;
     * paint uses it in motions 0 and 9.
     */
    private static Image altImage;
    private static short[] altPositions;
    private static short[][] altFrames;
    private static short[][] altFrameIndex;

    /**
     * Door sequence step, read by paint in motion 6 and moved by advanceAnim: 0 opening, 1 open, 2
     * closing, 3 finished with nothing drawn.
     */
    public byte animState3;
    /**
     * Frame counter shared by the door sequence, tickFrame and the motion-9 blinking, so each of
     * these restarts it at 0 when it ends a phase.
     */
    public byte frameIndex;
    /**
     * When 1, motion 9 draws only the main set; any other value switches from the second set to
     * the main one at frame 10.
     */
    public byte flag;

    public EnemySprite(int rowIdx) {
        animState3 = 0;
        frameIndex = 0;
        flag = 0;

        // Load main sprite resources
        if (mainImage == null) {
            if (GameState.progress >= 3700) {
                mainImage = ResourceUtil.loadPackedImage("/2405_2.pkg", "2405_2.png");
                mainPositions = ResourceUtil.loadPicFile("/2405_2.pkg", "2405_2.pdat");
                mainFrames = ResourceUtil.loadFdatFile("/2405_2.pkg", "2405_2.fdat");
                mainFrameIndex = ResourceUtil.loadMdatFile("/2405_2.pkg", "2405_2.mdat");
            } else {
                mainImage = ResourceUtil.loadPackedImage("/2405_1.pkg", "2405_1.png");
                mainPositions = ResourceUtil.loadPicFile("/2405_1.pkg", "2405_1.pdat");
                mainFrames = ResourceUtil.loadFdatFile("/2405_1.pkg", "2405_1.fdat");
                mainFrameIndex = ResourceUtil.loadMdatFile("/2405_1.pkg", "2405_1.mdat");
            }
        }

        // Alt sprite: only loaded for 3700+ stages from file 2405_1
        if (GameState.progress >= 3700) {
            if (altImage == null) {
                altImage = ResourceUtil.loadPackedImage("/2405_1.pkg", "2405_1.png");
                altPositions = ResourceUtil.loadPicFile("/2405_1.pkg", "2405_1.pdat");
                altFrames = ResourceUtil.loadFdatFile("/2405_1.pkg", "2405_1.fdat");
                altFrameIndex = ResourceUtil.loadMdatFile("/2405_1.pkg", "2405_1.mdat");
            }
        } else {
            altImage = null;
            altPositions = null;
            altFrames = null;
            altFrameIndex = null;
        }

        // Below 3700, slots 0 to 5 go to the stand, walk, attack, guard and death fields read by
        // selectAnim; the rest are -1, meaning no animation.
        if (GameState.progress < 3700) {
            // Animation table for stages below 3700
            name = "无心";
            this.idleAnim = 0;
            this.walkAnim = 1;
            this.attackAnim = 2;
            this.guardFront = 3;
            this.deathAnim = 4;
            this.guardBack = 5;
            this.stateHit = -1;
            this.stateHitB = -1;
            this.stateDie = -1;
            this.walkBack = -1;
            this.walkSide = -1;
            this.walkFront = -1;
            this.eventId = -1;
            this.attackFront = -1;
            this.attackSide = -1;
            this.attackBack = -1;
            this.stateGuard = -1;
            this.stateGuardB = -1;
            this.deadBack = -1;
            this.stateStart = -1;
            this.stateBreak = -1;
            this.stateEnd = -1;
        } else {
            // Animation table for stages 3700 and above
            name = "无心";
            // At 3700 and above only idleAnim keeps a stand slot, so selectAnim yields -1 for
            // facings 0, 1 and 3; slots 1 to 4 move to the walk-back, attack-front, guard and
            // start fields.
            this.idleAnim = 0;
            this.walkAnim = -1;
            this.attackAnim = -1;
            this.guardFront = -1;
            this.deathAnim = -1;
            this.guardBack = -1;
            this.stateHit = 0;
            this.stateHitB = -1;
            this.stateDie = -1;
            this.walkBack = 1;
            this.walkSide = -1;
            this.walkFront = -1;
            this.eventId = -1;
            this.attackFront = 2;
            this.attackSide = -1;
            this.attackBack = -1;
            this.stateGuard = 3;
            this.stateGuardB = -1;
            this.deadBack = -1;
            this.stateStart = 4;
            this.stateBreak = -1;
            this.stateEnd = -1;
        }

        // Table-based init
        setRoleId(NpcData.getCell(rowIdx, 0));
        setSkillId((short) NpcData.getCell(rowIdx, 1));
        if (GameState.progress >= 2000 && GameState.progress <= 2009) {
            // The fixed X is map-relative like the table X, so with mapOffsetX 300 the actor sits
            // at pixelX 560.
            pixelX = 860 - TileMap.mapOffsetX;
            pixelY = 94;
            setDirection((byte) 2);
        } else {
            pixelX = NpcData.getCell(rowIdx, 2) - TileMap.mapOffsetX;
            pixelY = NpcData.getCell(rowIdx, 3);
            setDirection((byte) NpcData.getCell(rowIdx, 6));
        }
        // Tile coordinates are derived from the pixel position, with Y passed first.
        setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
        setActionKind(0);
        setActive(true);

        // Stage-specific visibility and tile state
        if (GameState.progress >= 1300 && GameState.progress <= 1309) {
            setActive(false);
        } else if (GameState.progress >= 1400 && GameState.progress < 2000) {
            TileMap.getInstance().setTileState(tileX, tileY, 1);
        }

        // Picks the stand animation for the starting facing before the first update.
        selectAnim();
    }

    /**
     * Draws nothing while ResourceLoader reports busy. The door layer for motion 6 is drawn before
     * the active check, so the closing door stays on screen after advanceAnim deactivates the
     * actor.
     */
    public final void paint(Graphics g) {
        if (!ResourceLoader.isBusy()) {
            switch (getActionKind()) {
                case 6: { // door animation
                    // Draw the door frame offset from the actor position
                    int doorX = pixelX - 2;
                    int doorY = pixelY - 4;
                    switch (animState3) {
                        case 0: // door opening
                            drawFrameAtPoint(g, doorX, doorY, SpriteBank.getInstance().mapsSpDoor[0][frameIndex], SpriteBank.getInstance().imageSpDoor, SpriteBank.getInstance().pdataSpDoor, SpriteBank.getInstance().framesSpDoor);
                            // While the door opens, the main set is drawn with index 0 on every
                            // frame.
                            drawFrames(g, 0, mainImage, mainPositions, mainFrames);
                            break;
                        case 1: // door open (loop)
                            // The open loop wraps frameIndex over the loop length, so 7 with a
                            // 4-frame loop shows entry 3. The actor itself is drawn only on even
                            // frames, which makes it blink.
                            int loopIdx = frameIndex % SpriteBank.getInstance().mapsSpDoor[1].length;
                            drawFrameAtPoint(g, doorX, doorY, SpriteBank.getInstance().mapsSpDoor[1][loopIdx], SpriteBank.getInstance().imageSpDoor, SpriteBank.getInstance().pdataSpDoor, SpriteBank.getInstance().framesSpDoor);
                            if (frameIndex % 2 == 0) {
                                drawFrames(g, 0, mainImage, mainPositions, mainFrames);
                            }
                            break;
                        case 2: // door closing
                            // Closing draws the door alone; state 3 matches no case and draws
                            // nothing.
                            drawFrameAtPoint(g, doorX, doorY, SpriteBank.getInstance().mapsSpDoor[2][frameIndex], SpriteBank.getInstance().imageSpDoor, SpriteBank.getInstance().pdataSpDoor, SpriteBank.getInstance().framesSpDoor);
                            break;
                    }
                    break;
                }
            }

            // The actor is shown when BattleScreen.loaded is set, or when its position lies within
            // the view widened by 20 px at each side and 70 px below. With viewX 100 and viewWidth
            // 240, pixelX 80 to 360 passes.
            if (active && mainImage != null) {
                boolean show = BattleScreen.loaded;
                if (!show) {
                    if (pixelX >= TileMap.getInstance().viewX - 20 &&
                        pixelX <= TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 &&
                        pixelY >= TileMap.getInstance().viewY &&
                        pixelY <= TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
                        show = true;
                    }
                }
                if (!show) {
                    return;
                }
                switch (getActionKind()) {
                    case 0:
                        // Motion 0 draws the second set at progress 3700. At 3701 it also uses the
                        // second set, unless the story state is above 30 or is 21 before the intro
                        // is done. Any other progress uses the main set.
                        if (GameState.progress == 3700) {
                            drawSprite(g, getAnimState(), altImage, altPositions, altFrames, altFrameIndex);
                        } else if (GameState.progress == 3701 && StoryController.getInstance().getState() == 21 && !GameState.introDone
                                || GameState.progress != 3701
                                || StoryController.getInstance().getState() > 30) {
                            drawSprite(g, getAnimState(), mainImage, mainPositions, mainFrames, mainFrameIndex);
                        } else {
                            drawSprite(g, getAnimState(), altImage, altPositions, altFrames, altFrameIndex);
                        }
                        break;
                    case 1:
                        drawSprite(g, getAnimState(), mainImage, mainPositions, mainFrames, mainFrameIndex);
                        break;
                    case 2:
                        drawSprite(g, getAnimState(), mainImage, mainPositions, mainFrames, mainFrameIndex);
                        break;
                    // Motion 3 draws nothing.
                    case 3:
                        break;
                    case 9: // mixed alt/main
                        // Drawn only on even frames. Without the flag, frames 0 to 9 show the
                        // second set and frames from 10 on show the main one, so frame 4 shows the
                        // second set, frame 5 nothing and frame 12 the main set.
                        if (flag == 1) {
                            if (frameIndex % 2 == 0) {
                                drawFrames(g, 0, mainImage, mainPositions, mainFrames);
                            }
                        } else if (frameIndex < 10) {
                            if (frameIndex % 2 == 0) {
                                drawFrames(g, 0, altImage, altPositions, altFrames);
                            }
                        } else if (frameIndex % 2 == 0) {
                            drawFrames(g, 0, mainImage, mainPositions, mainFrames);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Inactive actors are not advanced. Motion 0 reselects the stand animation each frame, motion
     * 1 defers to tick, and motion 2 plays a one-shot walk or attack animation chosen by stance
     * and facing.
     */
    public final void update() {
        if (!active) return;
        switch (getActionKind()) {
            case 0:
                selectAnim();
                break;
            case 1:
                tick();
                break;
            case 2:
                // When the motion-2 animation has run past its last frame, resetFrame runs and
                // selected is cleared so it fires once.
                if (selected) {
                    advanceFrame();
                }
                // Stance 0 uses the walk slots and stance 1 the attack slots. The frame limit is
                // the length of that slot's entry in mainFrameIndex, so a 6-entry list resets when
                // getFrame reaches 6.
                switch (getStance()) {
                    case 0:
                        switch (direction) {
                            case 0:
                                // A -1 animation slot has no frames, so the motion ends at once.
                                if (walkFront < 0 || getFrame() >= mainFrameIndex[walkFront].length) {
                                    resetFrame();
                                    selected = false;
                                }
                                // The slot is written after the reset check, so a -1 slot still
                                // becomes the anim state.
                                setAnimState(walkFront);
                                break;
                            case 1:
                            case 3:
                                if (walkSide < 0 || getFrame() >= mainFrameIndex[walkSide].length) {
                                    resetFrame();
                                    selected = false;
                                }
                                setAnimState(walkSide);
                                break;
                            case 2:
                                if (walkBack < 0 || getFrame() >= mainFrameIndex[walkBack].length) {
                                    resetFrame();
                                    selected = false;
                                }
                                setAnimState(walkBack);
                                break;
                        }
                        break;
                    case 1:
                        switch (direction) {
                            case 0:
                                // For attacks, facing 0 reads attackBack and facing 2 reads
                                // attackFront.
                                if (attackBack < 0 || getFrame() >= mainFrameIndex[attackBack].length) {
                                    resetFrame();
                                    selected = false;
                                }
                                setAnimState(attackBack);
                                break;
                            case 1:
                            case 3:
                                if (attackSide < 0 || getFrame() >= mainFrameIndex[attackSide].length) {
                                    resetFrame();
                                    selected = false;
                                }
                                setAnimState(attackSide);
                                break;
                            case 2:
                                if (attackFront < 0 || getFrame() >= mainFrameIndex[attackFront].length) {
                                    resetFrame();
                                    selected = false;
                                }
                                setAnimState(attackFront);
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Steps the door sequence one frame; update does not call it. Opening lasts as many calls as
     * the opening list has frames, and the open loop lasts 10 calls. After the loop the actor is
     * deactivated, though paint still draws the closing door. Closing ends in state 3, where later
     * calls do nothing.
     */
    public final void advanceAnim() {
        switch (animState3) {
            case 0: // door opening, then open
                frameIndex++;
                if (frameIndex >= SpriteBank.getInstance().mapsSpDoor[0].length) {
                    frameIndex = 0;
                    animState3 = 1;
                }
                break;
            case 1: // door open, closing after 10 frames
                frameIndex++;
                if (frameIndex >= 10) {
                    frameIndex = 0;
                    animState3 = 2;
                    setActive(false);
                }
                break;
            case 2: // door closing, then done
                frameIndex++;
                if (frameIndex >= SpriteBank.getInstance().mapsSpDoor[2].length) {
                    frameIndex = 0;
                    animState3 = 3;
                }
                break;
        }
    }

    /**
     * Advances the frame counter and resets the motion once it runs out.
     */
    public final void tickFrame(int mode) {
        // Mode 1 runs frameIndex from 0 through 14, and on the 15th call returns to motion 0
        // hidden. Any other mode lasts 21 calls, then returns to motion 0 with a fresh stand
        // animation and leaves the actor active.
        if (mode == 1) {
            frameIndex++;
            if (frameIndex > 14) {
                frameIndex = 0;
                setActionKind(0);
                setActive(false);
            }
        } else {
            frameIndex++;
            if (frameIndex > 20) {
                frameIndex = 0;
                setActionKind(0);
                selectAnim();
            }
        }
    }

    /**
     * Clears the static sets shared by every instance, so any EnemySprite then skips the main
     * drawing branch in paint until a constructor reloads them.
     */
    public final void unload() {
        mainImage = null;
        mainPositions = null;
        mainFrames = null;
        mainFrameIndex = null;
        altImage = null;
        altPositions = null;
        altFrames = null;
        altFrameIndex = null;
    }

    /**
     * Picks the stand animation for the facing, as battle.Hero does.
     */
    public void selectAnim() {
        // Advances the frame, then chooses the slot by facing: 0 takes attackAnim, 1 and 3 take
        // walkAnim, 2 takes idleAnim. Any other facing keeps the current anim state.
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
}
