/*
 * Animates character 2 using the Xiaoyao sprite set held by SpriteBank instead of tables of its
 * own, so it has no paint or unload of its own. The constructor loads that set before choosing the
 * stand animation. onMove plays a walk row for the current direction until it ends, onAnimate runs
 * a four-tick hit sequence, and paintOverlay draws stand, walk or hit frames while active.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;

public final class StageTwoScene extends Unit {
    public StageTwoScene() {
        // The Xiaoyao tables must be loaded before the draw and frame-length checks read
        // mapsXiaoyao.
        SpriteBank.getInstance().loadXiaoyao();
        loadCharacter((short) 2);
        idleAnim = 0; walkAnim = 1; attackAnim = 2; guardFront = 3; deathAnim = 4; guardBack = 5;
        stateHit = 6; stateHitB = 7; stateDie = 8;
        walkBack = 9; walkSide = 10; walkFront = 11; eventId = 12;
        attackFront = 13; attackSide = 14; attackBack = 15;
        // The three guard and death ids are -1; stateStart to stateEnd use rows 16 to 18.
        stateGuard = -1; stateGuardB = -1; deadBack = -1; stateStart = 16; stateBreak = 17; stateEnd = 18;
        setActionKind(0);
        selectStandAnim();
    }

    /**
     * Direction 0 uses walkFront, 1 or 3 walkSide, 2 walkBack. The walk ends once the frame passes
     * that mapsXiaoyao row, going to kind 0 if BattleScreen.loaded, else to kind 1 with state 0
     * and a stand animation.
     */
    public final void onMove() {
        advanceFrame();
        switch (direction) {
            case 0: setAnimState(walkFront); break;
            case 1: case 3: setAnimState(walkSide); break;
            case 2: setAnimState(walkBack); break;
        }
        if (getFrame() >= SpriteBank.getInstance().mapsXiaoyao[getAnimState()].length) {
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

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0: drawStand(g, SpriteBank.getInstance().imageXiaoyao, SpriteBank.getInstance().pdataXiaoyao, SpriteBank.getInstance().framesXiaoyao, SpriteBank.getInstance().mapsXiaoyao); break;
            case 2: drawWalk(g, SpriteBank.getInstance().imageXiaoyao, SpriteBank.getInstance().pdataXiaoyao, SpriteBank.getInstance().framesXiaoyao, SpriteBank.getInstance().mapsXiaoyao); break;
            case 10: drawFrameAt(g, getAnimState(), SpriteBank.getInstance().imageXiaoyao, SpriteBank.getInstance().pdataXiaoyao, SpriteBank.getInstance().framesXiaoyao, SpriteBank.getInstance().mapsXiaoyao); ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1); break;
        }
    }

    /**
     * animFrame counts 1 to 3; the fourth tick wraps it to 0 and returns to action kind 0, keeping
     * the hit overlay index within 0 to 3.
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
}
