package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Scene unit that draws from the shared Jile sprite set in SpriteBank.
 */
public final class StageOneScene extends Unit {
    public StageOneScene() {
        // Jile sprites must be loaded before any map lookup in onMove or draw.
        SpriteBank.getInstance().loadJile();
        loadCharacter((short) 1);
        animType0 = 0; animType1 = 1; animType2 = 2; animType3 = 3; animType4 = 4; animType5 = 5;
        animType6 = 6; animType7 = 7; animType8 = 8;
        animType9 = 9; animType10 = 10; animType11 = 11; animType12 = 12;
        animType13 = 13; animType14 = 14; animType15 = 15;
        // Extras 4 to 6 point to rows 32 to 34, unlike the other stage units, and extras 1 to 3
        // are unused at -1.
        animType16 = -1; animType17 = -1; animType18 = -1; animType19 = 32; animType20 = 33; animType21 = 34;
        setActionKind(0);
        load2302();
    }

    public final void onMove() {
        loadSpHuo();
        switch (direction) {
            case 0: setAnimState(animType11); break;
            case 1: case 3: setAnimState(animType10); break;
            case 2: setAnimState(animType9); break;
        }
        // The cycle ends at the end of the current Jile map row; the unit goes to kind 0 in a
        // loaded battle and to kind 1 otherwise.
        if (getFrame() >= SpriteBank.getInstance().mapsJile[load1000()].length) {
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

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, SpriteBank.getInstance().imageJile, SpriteBank.getInstance().pdataJile, SpriteBank.getInstance().framesJile, SpriteBank.getInstance().mapsJile); break;
            case 2: drawWalk(g, SpriteBank.getInstance().imageJile, SpriteBank.getInstance().pdataJile, SpriteBank.getInstance().framesJile, SpriteBank.getInstance().mapsJile); break;
            // The hit overlay frame comes from animFrame, which stays between 0 and 3.
            case 10: drawSkill(g, load1000(), SpriteBank.getInstance().imageJile, SpriteBank.getInstance().pdataJile, SpriteBank.getInstance().framesJile, SpriteBank.getInstance().mapsJile); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1); break;
        }
    }

    public final void onAnimate() {
        loadSpHuo();
        // After four effect frames animFrame resets and the action returns to kind 0.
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
}
