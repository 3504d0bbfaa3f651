package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene unit with a static sheet shared by all instances and loaded once while sheetImage is null.
 */
public final class OptionsScene extends Unit {
    private static Image sheetImage = null;
    private static short[] pixelData;
    private static short[][] frameTable;
    private static short[][] metaTable;

    public OptionsScene(int aci) {
        // The files are reread only after releaseImages has set the sheet back to null.
        if (sheetImage == null) {
            sheetImage = ResourceUtil.loadPackedImage("/1011.pkg", "1011.png");
            pixelData = ResourceUtil.loadPicFile("/1011.pkg", "1011.pdat");
            frameTable = ResourceUtil.loadFdatFile("/1011.pkg", "1011.fdat");
            metaTable = ResourceUtil.loadMdatFile("/1011.pkg", "1011.mdat");
        }
        startAction();
        initStateIds();
        load2302();
    }

    private void initStateIds() {
        // This unit has only three stand rows, so stand ids D to F repeat 0 to 2. Attack, walk and
        // cast use rows 3 to 5 and extras use rows 6 to 11.
        animStand = 0; animStandB = 1; animStandC = 2; animStandD = 0; animStandE = 1; animStandF = 2;
        animDown = 0; animRight = 1; animUp = 2;
        animAttack = 3; animWalk = 4; animCast = 5; animNone = -1;
        animHurt = 3; animDie = 4; animSkill = 5;
        animExtra1 = 9; animExtra2 = 10; animExtra3 = 11; animExtra4 = 6; animExtra5 = 7; animExtra6 = 8;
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
        // The cycle ends when the frame reaches the length of the current metaTable row; whether a
        // battle is loaded decides if the unit returns to kind 0 or 1.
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
     * Reloads character 1011 and its ids, then sets the standing action.
     */
    public final void onReset() {
        loadCharacter((short) 1011);
        initStateIds();
        setActionKind(0);
    }

    public final void draw(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, sheetImage, pixelData, frameTable, metaTable); break;
            case 2: drawWalk(g, sheetImage, pixelData, frameTable, metaTable); break;
            // The hit overlay frame comes from animFrame, which stays between 0 and 3.
            case 10: drawSkill(g, load1000(), sheetImage, pixelData, frameTable, metaTable); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, stance == 1); break;
        }
    }

    public final void onAnimate() {
        updateAnimation();
        // Four effect frames play, then the action returns to kind 0.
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
     * Clears the shared static data for every instance, so none may draw until the data is
     * reloaded.
     */
    public final void releaseImages() {
        sheetImage = null;
        pixelData = null;
        frameTable = null;
        metaTable = null;
    }
}
