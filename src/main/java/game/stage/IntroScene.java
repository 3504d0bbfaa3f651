/*
 * Animates a unit whose sprite sheet, pixel data, frame table and meta table come from one
 * package, loaded once and shared as statics by every instance until unload clears them. With
 * action kind 6, paint draws a door animation behind the unit, and advancePhase moves it through
 * door rows 0, 1 and 2. The unit turns active after row 0 and, after row 2, goes back to action
 * kind 0 facing direction 2. With action kind 5, paint draws an extra frame picked from delays by
 * delayIndex, and advanceDelay steps through that table. onMove, onAnimate and paintOverlay run
 * the walk, hit and stand animations.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene extends Unit {
    /**
     * A null sheetImage means the assets are not loaded; unload sets it back to null, so the next
     * constructor reloads all four tables.
     */
    private static Image sheetImage = null;
    private static short[] pixelData;
    private static short[][] frameTable;
    private static short[][] metaTable;
    /**
     * Door phases 0, 1 and 2 each animate; advancePhase has no case for 3, so phase 3 ends the
     * sequence and leaves it unchanged.
     */
    public byte phase = 0;
    /**
     * Shared by all door phases and reset to 0 at each phase change, so it counts ticks within the
     * current phase only.
     */
    public byte frameIndex = 0;
    // overlay frame shown for each step of the delay sequence
    private byte[] delays = {0, 0, 0, 0, 0, 0, 0, 25, 25, 0, 24, 0, 24, 0, 24};
    /**
     * Counts from 0 through delays.length; paint checks the bound, so once it reaches 15 no
     * overlay frame is drawn.
     */
    public byte delayIndex = 0;

    public IntroScene(int aci) {
        if (sheetImage == null) {
            sheetImage = ResourceUtil.loadPackedImage("/1012.pkg", "1012.png");
            pixelData = ResourceUtil.loadPicFile("/1012.pkg", "1012.pdat");
            frameTable = ResourceUtil.loadFdatFile("/1012.pkg", "1012.fdat");
            metaTable = ResourceUtil.loadMdatFile("/1012.pkg", "1012.mdat");
        }
        // startAction runs before the waypoint check, which reads waypoints.
        startAction();
        initStateIds();
        // When the first two waypoints have the same x and y there is nowhere to travel, so the
        // unit goes straight to action kind 0.
        if (waypoints[0][0] == waypoints[1][0] && waypoints[0][1] == waypoints[1][1]) {
            setActionKind(0);
        }
        // On map 17 the unit starts hidden.
        if (GameState.mapId == 17) {
            setActive(false);
        }
        selectStandAnim();
    }

    /**
     * Each role maps to a row of metaTable; onReset calls this again after loadCharacter, so the
     * indices are restored.
     */
    private void initStateIds() {
        idleAnim = 0; walkAnim = 1; attackAnim = 2; guardFront = 3; deathAnim = 4; guardBack = 5;
        stateHit = 0; stateHitB = 1; stateDie = 2;
        walkBack = 6; walkSide = 7; walkFront = 8; eventId = -1;
        attackFront = 6; attackSide = 7; attackBack = 8;
        stateGuard = 9; stateGuardB = 10; deadBack = 11; stateStart = 12; stateBreak = 13; stateEnd = 14;
    }

    public final void paint(Graphics g) {
        switch (getActionKind()) {
            case 6:
                // door animation drawn behind the unit, by phase
                switch (phase) {
                    case 0:
                        drawFrameAtPoint(g, pixelX - 2, pixelY - 4, SpriteBank.getInstance().mapsSpDoor[0][frameIndex], SpriteBank.getInstance().imageSpDoor, SpriteBank.getInstance().pdataSpDoor, SpriteBank.getInstance().framesSpDoor);
                        break;
                    case 1:
                        // Phase 1 lasts ten ticks whatever the row length, so the modulo wraps the
                        // index; with a row of 4 frames, frameIndex 9 gives frame 1.
                        int frame = frameIndex % SpriteBank.getInstance().mapsSpDoor[1].length;
                        drawFrameAtPoint(g, pixelX - 2, pixelY - 4, SpriteBank.getInstance().mapsSpDoor[1][frame], SpriteBank.getInstance().imageSpDoor, SpriteBank.getInstance().pdataSpDoor, SpriteBank.getInstance().framesSpDoor);
                        // Sheet frame 0 is drawn only on even ticks, so it blinks during phase 1;
                        // phase 2 draws it on every tick.
                        if (frameIndex % 2 == 0) {
                            drawFrames(g, 0, sheetImage, pixelData, frameTable);
                        }
                        break;
                    case 2:
                        drawFrameAtPoint(g, pixelX - 2, pixelY - 4, SpriteBank.getInstance().mapsSpDoor[2][frameIndex], SpriteBank.getInstance().imageSpDoor, SpriteBank.getInstance().pdataSpDoor, SpriteBank.getInstance().framesSpDoor);
                        drawFrames(g, 0, sheetImage, pixelData, frameTable);
                        break;
                }
                break;
        }
        // The unit is painted after the door layer and before the action kind 5 overlay, which
        // sets their stacking order.
        super.drawVisible(g, sheetImage, pixelData, frameTable, metaTable);
        switch (getActionKind()) {
            case 5:
                if (delayIndex < delays.length) {
                    drawFrames(g, delays[delayIndex], sheetImage, pixelData, frameTable);
                }
                break;
        }
    }

    public final void advancePhase() {
        switch (phase) {
            case 0:
                frameIndex++;
                // Phase 0 runs once through door row 0 before the unit is shown.
                if (frameIndex >= SpriteBank.getInstance().mapsSpDoor[0].length) {
                    frameIndex = 0;
                    phase = 1;
                    setActive(true);
                }
                break;
            case 1:
                frameIndex++;
                if (frameIndex >= 10) {
                    frameIndex = 0;
                    phase = 2;
                }
                break;
            case 2:
                frameIndex++;
                if (frameIndex >= SpriteBank.getInstance().mapsSpDoor[2].length) {
                    frameIndex = 0;
                    phase = 3;
                    // The door action is left and sub-state 2 is set before selectStandAnim runs for the
                    // new state.
                    setActionKind(0);
                    setDirection((byte) 2);
                    selectStandAnim();
                }
                break;
        }
    }

    /**
     * After the fifteenth call the index reaches delays.length and the unit is hidden.
     */
    public final void advanceDelay() {
        delayIndex++;
        if (delayIndex >= delays.length) {
            setActive(false);
        }
    }

    /**
     * direction selects the walk row: 0 front, 1 or 3 side, 2 back. When the frame passes the end
     * of that metaTable row the walk ends. The next action kind depends on BattleScreen.loaded.
     */
    public final void onMove() {
        advanceFrame();
        switch (direction) {
            case 0: setAnimState(walkFront); break;
            case 1: case 3: setAnimState(walkSide); break;
            case 2: setAnimState(walkBack); break;
        }
        // With a 6-frame row, frame 6 is the first that is out of range and ends the walk.
        if (getFrame() >= metaTable[getAnimState()].length) {
            resetFrame();
            if (BattleScreen.loaded) {
                setActionKind(0);
            } else {
                setActionKind(1);
                state = 0;
                selectStandAnim();
            }
        }
    }

    public final void onReset() {
        // Reloads character 1012 and resets the state ids before returning to action kind 0.
        loadCharacter((short) 1012);
        initStateIds();
        setActionKind(0);
    }

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, sheetImage, pixelData, frameTable, metaTable); break;
            case 2: drawWalk(g, sheetImage, pixelData, frameTable, metaTable); break;
            // The hit effect takes its frame from mapsByhit row 0 at animFrame, drawn at drawX and
            // drawY and mirrored when direction is 1.
            case 10: drawFrameAt(g, getAnimState(), sheetImage, pixelData, frameTable, metaTable); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1); break;
        }
    }

    /**
     * animFrame goes 1, 2, 3, then 4 wraps it to 0 and returns to action kind 0. That keeps it
     * inside the four entries the hit overlay reads. direction then picks the stateEnd, stateBreak
     * or stateStart row.
     */
    public final void onAnimate() {
        advanceFrame();
        if (++animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (direction) {
            case 0: setAnimState(stateEnd); break;
            case 1: case 3: setAnimState(stateBreak); break;
            case 2: setAnimState(stateStart); break;
        }
    }

    /**
     * Clears the shared tables for all instances; the next constructor reloads them.
     */
    public final void unload() {
        sheetImage = null;
        pixelData = null;
        frameTable = null;
        metaTable = null;
    }
}
