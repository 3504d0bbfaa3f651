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
        animType0 = -1; animType1 = 0; animType2 = -1;
        animType3 = -1; animType4 = 1; animType5 = -1;
        animType6 = -1; animType7 = 0; animType8 = -1;
        animType9 = -1; animType10 = 3; animType11 = -1;
        animType12 = 2; animType13 = -1; animType14 = 4; animType15 = -1;
        animType16 = -1; animType17 = -1; animType18 = -1;
        animType19 = -1; animType20 = 5; animType21 = -1;
        setActionKind(0);
        load2302();
    }

    public final void onMove() {
        loadSpHuo();
        // Only stateAttack2 is defined, so actionState 1 and 3 animate an attack, while 0 and 2
        // request -1.
        switch (direction) {
            case 0:
                setAnimState(animType11);
                break;
            case 1:
            case 3:
                setAnimState(animType10);
                break;
            case 2:
                setAnimState(animType9);
                break;
        }
        // Animation length is taken from maps2300 at the current index. Running past it ends the
        // cycle and, outside battle, switches to kind 1 with state reset to 0.
        if (getFrame() >= SpriteBank.getInstance().maps2300[load1000()].length) {
            load2514();
            if (BattleScreen.loaded) {
                setActionKind(0);
                return;
            }
            setActionKind(1);
            state = 0;
            load2302();
        }
    }

    public final void paintOverlay(Graphics g) {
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
                drawSkill(g, load1000(), img3, p3, f3, m3);
                Image hitImg = SpriteBank.imageByhit;
                short[] hitP = SpriteBank.pdataByhit;
                short[][] hitF = SpriteBank.framesByhit;
                short[][] hitM = SpriteBank.mapsByhit;
                // Overlay frame index animFrame stays between 0 and 3 because onAnimate wraps it.
                ResourceUtil.drawSprites(hitImg, g, hitF[hitM[0][animFrame]], hitP, drawX, drawY, 0, direction == 1);
                break;
            }
        }
    }

    public final void onAnimate() {
        loadSpHuo();
        animFrame++;
        // Wraps after frame 3 and returns the unit to action kind 0.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        // stateGuard and stateIdle are -1 here; only actionState 1 and 3 reach a defined state,
        // run (5).
        switch (direction) {
            case 0:
                setAnimState(animType21);
                break;
            case 1:
            case 3:
                setAnimState(animType20);
                break;
            case 2:
                setAnimState(animType19);
                break;
        }
    }
}
