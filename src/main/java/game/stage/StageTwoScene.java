package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Scene unit that draws from the shared Xiaoyao sprite set in SpriteBank, not from its own sheet.
 */
public final class StageTwoScene extends Unit {
    public StageTwoScene() {
        // The Xiaoyao sprites must be loaded before draw or onMove reads mapsXiaoyao.
        SpriteBank.getInstance().loadXiaoyao();
        loadCharacter((short) 2);
        animStand = 0; animStandB = 1; animStandC = 2; animStandD = 3; animStandE = 4; animStandF = 5;
        animDown = 6; animRight = 7; animUp = 8;
        animAttack = 9; animWalk = 10; animCast = 11; animNone = 12;
        animHurt = 13; animDie = 14; animSkill = 15;
        // Extra ids 1 to 3 are -1 and are not used here; only extras 4 to 6 map to rows 16 to 18.
        animExtra1 = -1; animExtra2 = -1; animExtra3 = -1; animExtra4 = 16; animExtra5 = 17; animExtra6 = 18;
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
        // The cycle ends at the end of the current Xiaoyao map row; the next state then depends on
        // whether a battle is loaded.
        if (getFrame() >= SpriteBank.getInstance().mapsXiaoyao[load1000()].length) {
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
            case 0: drawStand(g, SpriteBank.getInstance().imageXiaoyao, SpriteBank.getInstance().pdataXiaoyao, SpriteBank.getInstance().framesXiaoyao, SpriteBank.getInstance().mapsXiaoyao); break;
            case 2: drawWalk(g, SpriteBank.getInstance().imageXiaoyao, SpriteBank.getInstance().pdataXiaoyao, SpriteBank.getInstance().framesXiaoyao, SpriteBank.getInstance().mapsXiaoyao); break;
            // The hit overlay is indexed by animFrame, which onAnimate keeps between 0 and 3.
            case 10: drawSkill(g, load1000(), SpriteBank.getInstance().imageXiaoyao, SpriteBank.getInstance().pdataXiaoyao, SpriteBank.getInstance().framesXiaoyao, SpriteBank.getInstance().mapsXiaoyao); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, stance == 1); break;
        }
    }

    public final void onAnimate() {
        updateAnimation();
        // Four effect frames play before the unit returns to kind 0.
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
