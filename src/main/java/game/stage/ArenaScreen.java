/*
 * Animates one stage character from the /1007.pkg sheet. Its image and three frame tables sit in
 * static fields, so all instances share one copy: the first constructor loads it and unload drops
 * it. The constructor, and later onReset, set the state ids that map each role to a motion row.
 * onMove and onAnimate advance frames and pick a row from direction, and the paint methods hand
 * the shared tables to inherited drawing helpers.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 擂台/竞技场場景角色 Unit
 * 資源：/1007.pkg
 */
public final class ArenaScreen extends Unit {
    // 静态共享资源
    private static Image sheetImage = null;
    private static short[] frameIndex;
    private static short[][] frameBoxes;
    private static short[][] motionData;

    public ArenaScreen(int id) {
        // Only the image is tested, but all four loads run together, so after unload the next
        // constructor refills the whole set.
        if (sheetImage == null) {
            // 加载图集 /1007
            sheetImage = ResourceUtil.loadPackedImage("/1007.pkg", "1007.png");
            frameIndex = ResourceUtil.loadPicFile("/1007.pkg", "1007.pdat");
            frameBoxes = ResourceUtil.loadFdatFile("/1007.pkg", "1007.fdat");
            motionData = ResourceUtil.loadMdatFile("/1007.pkg", "1007.mdat");
        }
        startAction();
        // State ids must be set before selectStandAnim() runs, since later animation calls read them.
        initArena();
        selectStandAnim();
    }

    private void initArena() {
        idleAnim = 0;
        walkAnim = 1;
        attackAnim = 2;
        guardFront = 3;
        deathAnim = 4;
        guardBack = 5;
        stateHit = 0;
        stateHitB = 1;
        stateDie = 2;
        walkBack = 6;
        walkSide = 7;
        walkFront = 8;
        eventId = 15;
        attackFront = 6;
        attackSide = 7;
        attackBack = 8;
        stateGuard = 12;
        stateGuardB = 13;
        deadBack = 14;
        stateStart = 9;
        stateBreak = 10;
        stateEnd = 11;
    }

    public void paint(Graphics g) {
        super.drawVisible(g, sheetImage, frameIndex, frameBoxes, motionData);
    }

    
    public void onMove() {
        advanceFrame();
        // Direction 0 picks the front walk row, 1 and 3 share the side row, and 2 picks the back
        // row; any other value keeps the previous state.
        switch (direction) {
            case 0 -> setAnimState(walkFront);
            case 1, 3 -> setAnimState(walkSide);
            case 2 -> setAnimState(walkBack);
        }
        // Once the frame counter passes the current motion's length the action is over; the index
        // from getAnimState() must be a valid row of motionData.
        if (getFrame() >= motionData[getAnimState()].length) {
            resetFrame();
            // With BattleScreen.loaded set, the unit returns to action kind 0; otherwise it goes
            // to kind 1, clears state and picks a standing pose.
            if (BattleScreen.loaded) {
                setActionKind(0);
            } else {
                setActionKind(1);
                state = 0;
                selectStandAnim();
            }
        }
    }

    
    public void onReset() {
        loadCharacter((short) 1007);
        initArena();
        setActionKind(0);
    }

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0 -> drawStand(g, sheetImage, frameIndex, frameBoxes, motionData);
            case 2 -> drawWalk(g, sheetImage, frameIndex, frameBoxes, motionData);
            case 10 -> {
                drawFrameAt(g, getAnimState(), sheetImage, frameIndex, frameBoxes, motionData);
                // 覆盖层精灵
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    
    public void onAnimate() {
        advanceFrame();
        // animFrame runs 0 to 3; the fourth call lifts it to 4, which resets it to 0 and ends the
        // action with kind 0.
        animFrame++;
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (direction) {
            case 0 -> setAnimState(stateEnd);
            case 1, 3 -> {
                setAnimState(stateBreak);
                return;
            }
            case 2 -> {
                setAnimState(stateStart);
                return;
            }
        }
    }

    
    public void unload() {
        sheetImage = null;
        frameIndex = null;
        frameBoxes = null;
        motionData = null;
    }
}
