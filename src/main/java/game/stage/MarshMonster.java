/*
 * Runs one animated actor drawn from sprite set 2405B in SpriteBank. The constructor loads the
 * set, calls loadCharacter with 2405 and assigns the inherited slot fields before choosing a stand
 * animation. onMove and onAnimate then pick maps2405B rows by direction, and paintOverlay draws
 * from the set's four arrays according to the action kind.
 */
package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarshMonster extends Unit {
    public MarshMonster() {
        // The sprite set is loaded before loadCharacter and selectStandAnim, because the end-of-cycle
        // test in onMove reads maps2405B.
        SpriteBank.getInstance().load2405B();
        loadCharacter((short) 2405);
        // These values go to setAnimState and select maps2405B rows: 0 for idleAnim and stateHit,
        // 1 for walkBack, 2 for attackFront, 3 for stateGuard and 4 for stateStart.
        idleAnim = 0; walkAnim = -1; attackAnim = -1;
        guardFront = -1; deathAnim = -1; guardBack = -1;
        stateHit = 0; stateHitB = -1; stateDie = -1;
        walkBack = 1; walkSide = -1; walkFront = -1;
        eventId = -1; attackFront = 2; attackSide = -1; attackBack = -1;
        stateGuard = 3; stateGuardB = -1; deadBack = -1;
        stateStart = 4; stateBreak = -1; stateEnd = -1;
        setActionKind(0);
        selectStandAnim();
    }

    public final void onMove() {
        advanceFrame();
        // Directions 1 and 3 share the side slot. A direction outside 0 to 3 leaves the state as
        // it was.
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
        // When the frame index reaches the row length the walk ends. Inside a loaded battle the
        // actor goes to kind 0; otherwise it goes to kind 1 with state 0 and a new stand
        // animation.
        if (getFrame() >= SpriteBank.getInstance().maps2405B[getAnimState()].length) {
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
        // Kinds 0, 2 and 10 are the only ones drawn, and inactive actors draw nothing.
        switch (getActionKind()) {
            case 0:
            {
                Image img = SpriteBank.getInstance().image2405B;
                short[] p1 = SpriteBank.getInstance().pdata2405B;
                short[][] f1 = SpriteBank.getInstance().frames2405B;
                short[][] m1 = SpriteBank.getInstance().maps2405B;
                drawStand(g, img, p1, f1, m1);
                break;
            }
            case 2:
            {
                Image img2 = SpriteBank.getInstance().image2405B;
                short[] p2 = SpriteBank.getInstance().pdata2405B;
                short[][] f2 = SpriteBank.getInstance().frames2405B;
                short[][] m2 = SpriteBank.getInstance().maps2405B;
                drawWalk(g, img2, p2, f2, m2);
                break;
            }
            case 10:
            {
                Image img3 = SpriteBank.getInstance().image2405B;
                short[] p3 = SpriteBank.getInstance().pdata2405B;
                short[][] f3 = SpriteBank.getInstance().frames2405B;
                short[][] m3 = SpriteBank.getInstance().maps2405B;
                drawFrameAt(g, getAnimState(), img3, p3, f3, m3);
                // Overlays the shared hit effect, choosing its frame from mapsByhit row 0 at
                // animFrame and mirroring it when direction is 1.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
                break;
            }
        }
    }

    public final void onAnimate() {
        advanceFrame();
        animFrame++;
        // animFrame runs from 0 to 3. The call that raises it to 4 resets it and returns the actor
        // to action kind 0, so paintOverlay sees only values 0 to 3 from this method.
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
}
