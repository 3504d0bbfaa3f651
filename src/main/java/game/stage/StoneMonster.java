package game.stage;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses the 2300 sprite set, but registers as character 2406. Its states are built around walk
 * rather than stand.
 */
public final class StoneMonster extends Unit {
    public StoneMonster() {
        // The 2300 set must be loaded before load2302 and before any paint, because the draw calls
        // and onMove read its arrays directly.
        SpriteBank.getInstance().load2300();
        loadCharacter((short) 2406);
        // No stand or idle state exists: stateStand1 is -1, and walk 0 and 1 cover movement. Hurt
        // is 2, attack2 is 3, cast is 4 and run is 5.
        stateStand1 = -1; stateWalk1 = 0; stateVisible1 = -1;
        stateStand2 = -1; stateWalk2 = 1; stateVisible2 = -1;
        stateStand3 = -1; stateWalk3 = 0; stateVisible3 = -1;
        stateAttack1 = -1; stateAttack2 = 3; stateAttack3 = -1;
        stateHurt = 2; stateDead = -1; stateCast = 4; stateSpecial = -1;
        stateDeath2 = -1; stateDeath3 = -1; stateDeath4 = -1;
        stateIdle = -1; stateRun = 5; stateGuard = -1;
        setActionKind(0);
        load2302();
    }

    public final void onMove() {
        refreshDirection();
        // Only stateAttack2 is defined, so actionState 1 and 3 animate an attack, while 0 and 2
        // request -1.
        switch (actionState) {
            case 0:
                setAnimState(stateAttack3);
                break;
            case 1:
            case 3:
                setAnimState(stateAttack2);
                break;
            case 2:
                setAnimState(stateAttack1);
                break;
        }
        // Animation length is taken from maps2300 at the current index. Running past it ends the
        // cycle and, outside battle, switches to kind 1 with state reset to 0.
        if (getFrame() >= SpriteBank.getInstance().maps2300[load1000()].length) {
            endCycle();
            if (BattleScreen.loaded) {
                setActionKind(0);
                return;
            }
            setActionKind(1);
            state = 0;
            load2302();
        }
    }

    public final void paint(Graphics g) {
        if (!active) return;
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
                drawFrameAt(g, load1000(), img3, p3, f3, m3);
                Image hitImg = SpriteBank.imageByhit;
                short[] hitP = SpriteBank.pdataByhit;
                short[][] hitF = SpriteBank.framesByhit;
                short[][] hitM = SpriteBank.mapsByhit;
                // Overlay frame index animFrame stays between 0 and 3 because onAnimate wraps it.
                ResourceUtil.drawSprites(hitImg, g, hitF[hitM[0][animFrame]], hitP, drawX, drawY, 0, actionState == 1);
                break;
            }
        }
    }

    public final void onAnimate() {
        refreshDirection();
        animFrame++;
        // Wraps after frame 3 and returns the unit to action kind 0.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        // stateGuard and stateIdle are -1 here; only actionState 1 and 3 reach a defined state,
        // run (5).
        switch (actionState) {
            case 0:
                setAnimState(stateGuard);
                break;
            case 1:
            case 3:
                setAnimState(stateRun);
                break;
            case 2:
                setAnimState(stateIdle);
                break;
        }
    }
}
