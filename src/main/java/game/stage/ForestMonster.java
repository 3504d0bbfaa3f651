/*
 * Runs one animated actor whose drawing reads sprite set 1000 from SpriteBank. The constructor
 * loads that set and assigns the inherited animation-slot fields. onMove and onAnimate advance
 * frames and choose a row by direction, while paint and paintOverlay draw from the same four
 * arrays. The walk cycle ends when the frame counter reaches that row's length in maps1000.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ForestMonster extends Unit {
    public ForestMonster(int id) {
        // The 1000 sprite set is loaded before the state ids and selectStandAnim run, because paint and
        // onMove read that set's arrays.
        SpriteBank.load1000();
        startAction();
        initStateIds();
        selectStandAnim();
    }

    /**
     * Each slot holds a row index into maps1000. onMove selects rows 5, 4 and 3 and onAnimate
     * selects rows 8, 7 and 6, so editing these values changes which rows those methods read.
     */
    private void initStateIds() {
        idleAnim = 0;
        walkAnim = 1;
        attackAnim = 2;
        guardFront = 0;
        deathAnim = 1;
        guardBack = 2;
        stateHit = 0;
        stateHitB = 1;
        stateDie = 2;

        walkBack = 3;
        walkSide = 4;
        walkFront = 5;
        eventId = -1;
        attackFront = 3;
        attackSide = 4;
        attackBack = 5;

        stateGuard = 26;
        stateGuardB = 27;
        deadBack = 28;

        stateStart = 6;
        stateBreak = 7;
        stateEnd = 8;
    }

    public final void paint(Graphics g) {
        Image img = SpriteBank.getInstance().image1000;
        short[] pData = SpriteBank.getInstance().pdata1000;
        short[][] fData = SpriteBank.getInstance().frames1000;
        short[][] mData = SpriteBank.getInstance().maps1000;
        super.drawVisible(g, img, pData, fData, mData);
    }

    public final void onMove() {
        advanceFrame();
        // Direction 0 picks row 5, directions 1 and 3 share row 4, and direction 2 picks row 3.
        // Any other value leaves the animation state unchanged.
        switch (direction) {
            case 0:
                setAnimState(walkFront);
                break;
            case 1:
            case 3:
                setAnimState(walkSide);
                break;
            case 2:
                setAnimState(walkBack);
                break;
        }
        // For a row of 6 entries the cycle ends when getFrame returns 6. During a loaded battle
        // the actor drops to action kind 0; otherwise it takes kind 1, state 0 and a new stand
        // animation.
        if (getFrame() >= SpriteBank.getInstance().maps1000[getAnimState()].length) {
            resetFrame();
            if (BattleScreen.loaded) {
                setActionKind(0);
                return;
            }
            setActionKind(1);
            state = 0;
            selectStandAnim();
        }
    }

    public final void onReset() {
        loadCharacter((short) 1006);
        // Placed after loadCharacter so that these slot values are the ones kept.
        initStateIds();
        setActionKind(0);
    }

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        // Only kinds 0, 2 and 10 draw here; kind 10 adds the hit effect over the current frame.
        switch (getActionKind()) {
            case 0:
            {
                Image img = SpriteBank.getInstance().image1000;
                short[] p1 = SpriteBank.getInstance().pdata1000;
                short[][] f1 = SpriteBank.getInstance().frames1000;
                short[][] m1 = SpriteBank.getInstance().maps1000;
                drawStand(g, img, p1, f1, m1);
                break;
            }
            case 2:
            {
                Image img2 = SpriteBank.getInstance().image1000;
                short[] p2 = SpriteBank.getInstance().pdata1000;
                short[][] f2 = SpriteBank.getInstance().frames1000;
                short[][] m2 = SpriteBank.getInstance().maps1000;
                drawWalk(g, img2, p2, f2, m2);
                break;
            }
            case 10:
            {
                Image img3 = SpriteBank.getInstance().image1000;
                short[] p3 = SpriteBank.getInstance().pdata1000;
                short[][] f3 = SpriteBank.getInstance().frames1000;
                short[][] m3 = SpriteBank.getInstance().maps1000;
                drawFrameAt(g, getAnimState(), img3, p3, f3, m3);
                // The effect frame is taken from row 0 of mapsByhit at animFrame, which onAnimate
                // keeps within 0 to 3, and it is mirrored when direction is 1.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
                break;
            }
        }
    }

    public final void onAnimate() {
        advanceFrame();
        animFrame++;
        // On the fourth call animFrame goes from 3 to 4, wraps to 0, and the actor returns to
        // action kind 0.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (direction) {
            case 0:
                setAnimState(stateEnd);
                break;
            case 1:
            case 3:
                setAnimState(stateBreak);
                break;
            case 2:
                setAnimState(stateStart);
                break;
        }
    }

    public final void unload() {
        SpriteBank.getInstance().unload1000();
    }
}
