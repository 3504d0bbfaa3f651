/*
 * Animates one stage character from the /1010.pkg sheet. Its image and three tables are static, so
 * every instance shares one copy, loaded by the first constructor and cleared by unload. initShop,
 * run by the constructor and by onReset, sets the role ids. onMove and onAnimate advance frames
 * and pick a row from direction, and paint and paintOverlay hand the shared tables to inherited
 * drawing helpers.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 商店場景角色 Unit
 * 資源：/1010.pkg
 */
public final class ShopScreen extends Unit {
    // 静态共享资源
    private static Image shopImage = null;
    private static short[] shopFrames;
    private static short[][] shopBoxes;
    private static short[][] shopMotion;

    public ShopScreen(int id) {
        // Only shopImage is tested, but all four loads share this block, so after unload the next
        // constructor reloads every table.
        if (shopImage == null) {
            // 加载图集 /1010
            shopImage = ResourceUtil.loadPackedImage("/1010.pkg", "1010.png");
            shopFrames = ResourceUtil.loadPicFile("/1010.pkg", "1010.pdat");
            shopBoxes = ResourceUtil.loadFdatFile("/1010.pkg", "1010.fdat");
            shopMotion = ResourceUtil.loadMdatFile("/1010.pkg", "1010.mdat");
        }
        startAction();
        // State ids are assigned before selectStandAnim(), which depends on them.
        initShop();
        selectStandAnim();
    }

    /**
     * Rows 0 to 5 cover idle, walk, attack and the guards, the hit states reuse rows 0 to 2, the
     * attack rows reuse walk rows 6 to 8, and rows 9 to 14 hold the rest.
     */
    private void initShop() {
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
        eventId = -1;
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
        super.drawVisible(g, shopImage, shopFrames, shopBoxes, shopMotion);
    }

    
    public void onMove() {
        advanceFrame();
        switch (direction) {
            case 0 -> setAnimState(walkFront);
            case 1, 3 -> setAnimState(walkSide);
            case 2 -> setAnimState(walkBack);
        }
        // shopMotion is indexed by the current state, so that state must name a row of the loaded
        // table.
        if (getFrame() >= shopMotion[getAnimState()].length) {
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

    
    /**
     * Runs initShop after loadCharacter so the ids match this sheet, then returns to kind 0.
     */
    public void onReset() {
        loadCharacter((short) 1010);
        initShop();
        setActionKind(0);
    }

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0 -> drawStand(g, shopImage, shopFrames, shopBoxes, shopMotion);
            case 2 -> drawWalk(g, shopImage, shopFrames, shopBoxes, shopMotion);
            case 10 -> {
                drawFrameAt(g, getAnimState(), shopImage, shopFrames, shopBoxes, shopMotion);
                // 覆盖层精灵
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    
    public void onAnimate() {
        advanceFrame();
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

    
    /**
     * Clears the statics for all instances; a later constructor finds shopImage null and reloads
     * them.
     */
    public void unload() {
        shopImage = null;
        shopFrames = null;
        shopBoxes = null;
        shopMotion = null;
    }
}
