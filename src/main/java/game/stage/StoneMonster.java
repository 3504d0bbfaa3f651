/*
 * Runs one animated actor drawn from sprite set 2300 in SpriteBank, with its character loaded from
 * id 2406. The constructor assigns the inherited slot fields and picks a stand animation. onMove
 * and onAnimate choose maps2300 rows by direction, and paintOverlay draws stand, walk or hit
 * frames from the set's arrays.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoneMonster extends Unit {
    public StoneMonster() {
        // The 2300 set must be loaded before selectStandAnim and before any paint, because the draw calls
        // and onMove read its arrays directly.
        SpriteBank.getInstance().load2300();
        loadCharacter((short) 2406);
        // The side-facing slots get rows here: walkSide 3, attackSide 4 and stateBreak 5. These
        // are the rows onMove and onAnimate use for directions 1 and 3.
        idleAnim = -1; walkAnim = 0; attackAnim = -1;
        guardFront = -1; deathAnim = 1; guardBack = -1;
        stateHit = -1; stateHitB = 0; stateDie = -1;
        walkBack = -1; walkSide = 3; walkFront = -1;
        eventId = 2; attackFront = -1; attackSide = 4; attackBack = -1;
        stateGuard = -1; stateGuardB = -1; deadBack = -1;
        stateStart = -1; stateBreak = 5; stateEnd = -1;
        setActionKind(0);
        selectStandAnim();
    }

    public final void onMove() {
        advanceFrame();
        // Direction picks the walk slot: 0 uses front, 1 and 3 use side, and 2 uses back.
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
        // For a row of 8 entries the walk ends when getFrame returns 8. A loaded battle sends the
        // actor to kind 0; otherwise it goes to kind 1 with state 0 and a new stand animation.
        if (getFrame() >= SpriteBank.getInstance().maps2300[getAnimState()].length) {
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

    public final void paintOverlay(Graphics g) {
        if (!active) return;
        // Draws only for kinds 0 (stand), 2 (walk) and 10 (hit frame plus effect); inactive actors
        // are skipped.
        switch (getActionKind()) {
            case 0:
            {
                Image img = SpriteBank.getInstance().image2300;
                short[] p1 = SpriteBank.getInstance().pdata2300;
                short[][] f1 = SpriteBank.getInstance().frames2300;
                short[][] m1 = SpriteBank.getInstance().maps2300;
                drawStand(g, img, p1, f1, m1);
                break;
            }
            case 2:
            {
                Image img2 = SpriteBank.getInstance().image2300;
                short[] p2 = SpriteBank.getInstance().pdata2300;
                short[][] f2 = SpriteBank.getInstance().frames2300;
                short[][] m2 = SpriteBank.getInstance().maps2300;
                drawWalk(g, img2, p2, f2, m2);
                break;
            }
            case 10:
            {
                Image img3 = SpriteBank.getInstance().image2300;
                short[] p3 = SpriteBank.getInstance().pdata2300;
                short[][] f3 = SpriteBank.getInstance().frames2300;
                short[][] m3 = SpriteBank.getInstance().maps2300;
                drawFrameAt(g, getAnimState(), img3, p3, f3, m3);
                // The effect frame is looked up through mapsByhit row 0 at animFrame and mirrored
                // for direction 1.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
                break;
            }
        }
    }

    public final void onAnimate() {
        advanceFrame();
        animFrame++;
        // Trace: animFrame 3 becomes 4, exceeds 3 and resets to 0, so the actor returns to action
        // kind 0 after four calls.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        // The hit row follows direction: 0 uses stateEnd, 1 and 3 use stateBreak (row 5), and 2
        // uses stateStart.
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
}
