package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene unit with a static sheet shared by all instances and loaded once while sheetImage is null.
 */
public final class MenuScene extends Unit {
    private static Image sheetImage = null;
    private static short[] pixelData;
    private static short[][] frameTable;
    private static short[][] metaTable;

    public MenuScene(int aci) {
        // Loading happens only while the sheet is null, so calling releaseImages lets the next
        // instance reload it.
        if (sheetImage == null) {
            sheetImage = ResourceUtil.loadPackedImage("/1003.pkg", "1003.png");
            pixelData = ResourceUtil.loadPicFile("/1003.pkg", "1003.pdat");
            frameTable = ResourceUtil.loadFdatFile("/1003.pkg", "1003.fdat");
            metaTable = ResourceUtil.loadMdatFile("/1003.pkg", "1003.mdat");
        }
        startAction();
        initStateIds();
        load2302();
    }

    private void initStateIds() {
        animStand = 0; animStandB = 1; animStandC = 2; animStandD = 3; animStandE = 4; animStandF = 5;
        animDown = 0; animRight = 1; animUp = 2;
        animAttack = 6; animWalk = 7; animCast = 8; animNone = -1;
        animHurt = 6; animDie = 7; animSkill = 8;
        // Direction ids reuse the stand rows 0 to 2. Extras 4 to 6 take rows 9 to 11 and extras 1
        // to 3 take rows 12 to 14.
        animExtra1 = 12; animExtra2 = 13; animExtra3 = 14; animExtra4 = 9; animExtra5 = 10; animExtra6 = 11;
    }

    public final void drawFrame(Graphics g) {
        super.drawVisible(g, sheetImage, pixelData, frameTable, metaTable);
    }

    public final void onMove() {
        updateAnimation();
        switch (stance) {
            case 0: setAnimState(animCast); break;
            case 1: case 3: setAnimState(animWalk); break;
            case 2: setAnimState(animAttack); break;
        }
        // The cycle ends when the frame reaches the length of the current metaTable row. Inside a
        // loaded battle the unit goes to kind 0; otherwise it goes to kind 1 with state 0.
        if (getFrame() >= metaTable[load1000()].length) {
            finishCycle();
            if (BattleScreen.loaded) {
                setActionKind(0);
            } else {
                setActionKind(1);
                state = 0;
                load2302();
            }
        }
    }

    /**
     * Reloads character 1003 and its ids, then returns the unit to the standing action.
     */
    public final void onReset() {
        loadCharacter((short) 1003);
        initStateIds();
        setActionKind(0);
    }

    public final void draw(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, sheetImage, pixelData, frameTable, metaTable); break;
            case 2: drawWalk(g, sheetImage, pixelData, frameTable, metaTable); break;
            // The hit overlay is indexed by animFrame, which stays between 0 and 3.
            case 10: drawSkill(g, load1000(), sheetImage, pixelData, frameTable, metaTable); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, stance == 1); break;
        }
    }

    public final void onAnimate() {
        updateAnimation();
        // After four effect frames the unit returns to kind 0.
        if (++animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (stance) {
            case 0: setAnimState(animExtra6); break;
            case 1: case 3: setAnimState(animExtra5); break;
            case 2: setAnimState(animExtra4); break;
        }
    }

    /**
     * This clears static data that every instance shares, so all instances lose their sheet at
     * once.
     */
    public final void releaseImages() {
        sheetImage = null;
        pixelData = null;
        frameTable = null;
        metaTable = null;
    }
}
