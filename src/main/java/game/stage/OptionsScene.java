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
        animType0 = 0; animType1 = 1; animType2 = 2; animType3 = 0; animType4 = 1; animType5 = 2;
        animType6 = 0; animType7 = 1; animType8 = 2;
        animType9 = 3; animType10 = 4; animType11 = 5; animType12 = -1;
        animType13 = 3; animType14 = 4; animType15 = 5;
        animType16 = 9; animType17 = 10; animType18 = 11; animType19 = 6; animType20 = 7; animType21 = 8;
    }

    public final void paint(Graphics g) {
        super.drawVisible(g, sheetImage, pixelData, frameTable, metaTable);
    }

    public final void onMove() {
        loadSpHuo();
        switch (direction) {
            case 0: setAnimState(animType11); break;
            case 1: case 3: setAnimState(animType10); break;
            case 2: setAnimState(animType9); break;
        }
        // The cycle ends when the frame reaches the length of the current metaTable row; whether a
        // battle is loaded decides if the unit returns to kind 0 or 1.
        if (getFrame() >= metaTable[load1000()].length) {
            load2514();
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

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, sheetImage, pixelData, frameTable, metaTable); break;
            case 2: drawWalk(g, sheetImage, pixelData, frameTable, metaTable); break;
            // The hit overlay frame comes from animFrame, which stays between 0 and 3.
            case 10: drawSkill(g, load1000(), sheetImage, pixelData, frameTable, metaTable); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1); break;
        }
    }

    public final void onAnimate() {
        loadSpHuo();
        // Four effect frames play, then the action returns to kind 0.
        if (++animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (direction) {
            case 0: setAnimState(animType21); break;
            case 1: case 3: setAnimState(animType20); break;
            case 2: setAnimState(animType19); break;
        }
    }

    /**
     * Clears the shared static data for every instance, so none may draw until the data is
     * reloaded.
     */
    public final void unload() {
        sheetImage = null;
        pixelData = null;
        frameTable = null;
        metaTable = null;
    }
}
