/*
 * Animates a unit whose sprite sheet, pixel data, frame table and meta table come from one
 * package, loaded once and shared as statics until unload clears them. paint draws the visible
 * unit. onMove runs the walk row for the current direction until it ends, onAnimate runs a
 * four-tick hit sequence, and paintOverlay draws the stand, walk or hit frames while active.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene extends Unit {
    /**
     * A null sheetImage means not loaded; unload sets it back to null, so the next constructor
     * reloads everything.
     */
    private static Image sheetImage = null;
    private static short[] pixelData;
    private static short[][] frameTable;
    private static short[][] metaTable;

    public MenuScene(int aci) {
        if (sheetImage == null) {
            sheetImage = ResourceUtil.loadPackedImage("/1003.pkg", "1003.png");
            pixelData = ResourceUtil.loadPicFile("/1003.pkg", "1003.pdat");
            frameTable = ResourceUtil.loadFdatFile("/1003.pkg", "1003.fdat");
            metaTable = ResourceUtil.loadMdatFile("/1003.pkg", "1003.mdat");
        }
        startAction();
        initStateIds();
        selectStandAnim();
    }

    /**
     * Maps roles to metaTable rows: walks use rows 6 to 8, stateStart to stateEnd use 9 to 11, and
     * stateGuard to deadBack use 12 to 14.
     */
    private void initStateIds() {
        idleAnim = 0; walkAnim = 1; attackAnim = 2; guardFront = 3; deathAnim = 4; guardBack = 5;
        stateHit = 0; stateHitB = 1; stateDie = 2;
        walkBack = 6; walkSide = 7; walkFront = 8; eventId = -1;
        attackFront = 6; attackSide = 7; attackBack = 8;
        stateGuard = 12; stateGuardB = 13; deadBack = 14; stateStart = 9; stateBreak = 10; stateEnd = 11;
    }

    public final void paint(Graphics g) {
        super.drawVisible(g, sheetImage, pixelData, frameTable, metaTable);
    }

    /**
     * Direction 0 uses walkFront, 1 or 3 walkSide, 2 walkBack. Once the frame passes the row
     * length the walk ends, going to action kind 0 if BattleScreen.loaded, otherwise to kind 1
     * with state 0 and a stand animation.
     */
    public final void onMove() {
        advanceFrame();
        switch (direction) {
            case 0: setAnimState(walkFront); break;
            case 1: case 3: setAnimState(walkSide); break;
            case 2: setAnimState(walkBack); break;
        }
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
        loadCharacter((short) 1003);
        initStateIds();
        setActionKind(0);
    }

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, sheetImage, pixelData, frameTable, metaTable); break;
            case 2: drawWalk(g, sheetImage, pixelData, frameTable, metaTable); break;
            // Draws the body frame, then the hit effect from mapsByhit row 0 at animFrame,
            // mirrored when direction is 1.
            case 10: drawFrameAt(g, getAnimState(), sheetImage, pixelData, frameTable, metaTable); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1); break;
        }
    }

    /**
     * animFrame counts 1 to 3; the fourth tick wraps it to 0 and returns to action kind 0, so the
     * overlay index stays within 0 to 3.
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

    public final void unload() {
        sheetImage = null;
        pixelData = null;
        frameTable = null;
        metaTable = null;
    }
}
