package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;

/**
 * Scene unit that draws from the shared Guying sprite set in SpriteBank.
 */
public final class StageThreeScene extends Unit {
    public StageThreeScene() {
        // The Guying sprites must be loaded before mapsGuying is read.
        SpriteBank.getInstance().loadGuying();
        loadCharacter((short) 3);
        animStand = 0; animStandB = 1; animStandC = 2; animStandD = 3; animStandE = 4; animStandF = 5;
        animDown = 6; animRight = 7; animUp = 8;
        animAttack = 9; animWalk = 10; animCast = 11; animNone = 12;
        animHurt = 13; animDie = 14; animSkill = 15;
        // Extra ids 1 to 3 are -1 and unused; extras 4 to 6 map to rows 16 to 18.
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
        // The cycle ends at the end of the current Guying map row; whether a battle is loaded
        // decides the next action kind.
        if (getFrame() >= SpriteBank.getInstance().mapsGuying[load1000()].length) {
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
            case 0: drawStand(g, SpriteBank.getInstance().imageGuying, SpriteBank.getInstance().pdataGuying, SpriteBank.getInstance().framesGuying, SpriteBank.getInstance().mapsGuying); break;
            case 2: drawWalk(g, SpriteBank.getInstance().imageGuying, SpriteBank.getInstance().pdataGuying, SpriteBank.getInstance().framesGuying, SpriteBank.getInstance().mapsGuying); break;
            // The hit overlay is indexed by animFrame, which onAnimate keeps between 0 and 3.
            case 10: drawSkill(g, load1000(), SpriteBank.getInstance().imageGuying, SpriteBank.getInstance().pdataGuying, SpriteBank.getInstance().framesGuying, SpriteBank.getInstance().mapsGuying); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, stance == 1); break;
        }
    }

    public final void onAnimate() {
        updateAnimation();
        // Four effect frames play, then the unit goes back to kind 0.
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
