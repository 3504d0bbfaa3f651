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
        animStand = 0; animStandB = 1; animStandC = 2; animStandD = 3; animStandE = 4; animStandF = 5;
        animDown = 6; animRight = 7; animUp = 8;
        animAttack = 9; animWalk = 10; animCast = 11; animNone = 12;
        animHurt = 13; animDie = 14; animSkill = 15;
        // Extras 4 to 6 point to rows 32 to 34, unlike the other stage units, and extras 1 to 3
        // are unused at -1.
        animExtra1 = -1; animExtra2 = -1; animExtra3 = -1; animExtra4 = 32; animExtra5 = 33; animExtra6 = 34;
        setActionKind(0);
        load2302();
    }

    public final void onMove() {
        updateAnimation();
        switch (stance) {
            case 0: setAnimState(animCast); break;
            case 1: case 3: setAnimState(animWalk); break;
            case 2: setAnimState(animAttack); break;
        }
        // The cycle ends at the end of the current Jile map row; the unit goes to kind 0 in a
        // loaded battle and to kind 1 otherwise.
        if (getFrame() >= SpriteBank.getInstance().mapsJile[load1000()].length) {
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

    public final void draw(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, SpriteBank.getInstance().imageJile, SpriteBank.getInstance().pdataJile, SpriteBank.getInstance().framesJile, SpriteBank.getInstance().mapsJile); break;
            case 2: drawWalk(g, SpriteBank.getInstance().imageJile, SpriteBank.getInstance().pdataJile, SpriteBank.getInstance().framesJile, SpriteBank.getInstance().mapsJile); break;
            // The hit overlay frame comes from animFrame, which stays between 0 and 3.
            case 10: drawSkill(g, load1000(), SpriteBank.getInstance().imageJile, SpriteBank.getInstance().pdataJile, SpriteBank.getInstance().framesJile, SpriteBank.getInstance().mapsJile); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, stance == 1); break;
        }
    }

    public final void onAnimate() {
        updateAnimation();
        // After four effect frames animFrame resets and the action returns to kind 0.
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
}
