/*
 * Animates a stage character drawn from the SpriteBank 1005 tables, which the constructor loads
 * and unload releases through the same shared instance. The constructor and onReset both run
 * initMenu so the role-to-row ids are in place, and onReset also reloads character 1005. Each
 * tick, onMove or onAnimate advances the frame and picks a motion row from direction, and paint
 * and paintOverlay pass the 1005 tables to the inherited drawing helpers.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 菜单場景角色 Unit
 * 資源：SpriteBank.load1005
 */
public final class MenuScreen extends Unit {

    public MenuScreen(int id) {
        SpriteBank.getInstance().load1005();
        startAction();
        initMenu();
        selectStandAnim();
    }

    /**
     * Roles map to rows in maps1005 starting at 15. The three hit states reuse rows 15 to 17 of
     * idleAnim, walkAnim and attackAnim. attackFront, attackSide and attackBack reuse rows 21 to
     * 23 of walkBack, walkSide and walkFront.
     */
    private void initMenu() {
        idleAnim = 15;
        walkAnim = 16;
        attackAnim = 17;
        guardFront = 18;
        deathAnim = 19;
        guardBack = 20;
        stateHit = 15;
        stateHitB = 16;
        stateDie = 17;
        walkBack = 21;
        walkSide = 22;
        walkFront = 23;
        eventId = -1;
        attackFront = 21;
        attackSide = 22;
        attackBack = 23;
        stateGuard = 27;
        stateGuardB = 28;
        deadBack = 29;
        stateStart = 24;
        stateBreak = 25;
        stateEnd = 26;
    }

    public void paint(Graphics g) {
        SpriteBank sb = SpriteBank.getInstance();
        super.drawVisible(g, sb.image1005, sb.pdata1005, sb.frames1005, sb.maps1005);
    }

    
    public void onMove() {
        advanceFrame();
        switch (direction) {
            case 0 -> setAnimState(walkFront);
            case 1, 3 -> setAnimState(walkSide);
            case 2 -> setAnimState(walkBack);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // When the frame reaches the length of the current maps1005 row, for example 6 for a
        // six-entry row, the action ends.
        if (getFrame() >= sb.maps1005[getAnimState()].length) {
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

    
    public void onReset() {
        loadCharacter((short) 1005);
        initMenu();
        setActionKind(0);
    }

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        SpriteBank sb = SpriteBank.getInstance();
        switch (getActionKind()) {
            // Kind 0 draws the standing pose, kind 2 the walk, and kind 10 the state frame plus
            // the hit sprite; other kinds draw nothing here.
            case 0 -> drawStand(g, sb.image1005, sb.pdata1005, sb.frames1005, sb.maps1005);
            case 2 -> drawWalk(g, sb.image1005, sb.pdata1005, sb.frames1005, sb.maps1005);
            case 10 -> {
                drawFrameAt(g, getAnimState(), sb.image1005, sb.pdata1005, sb.frames1005, sb.maps1005);
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    
    public void onAnimate() {
        advanceFrame();
        animFrame++;
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (direction) {
            case 0 -> setAnimState(stateEnd);
            case 1, 3 -> {
                setAnimState(stateBreak);
                return;
            }
            case 2 -> {
                setAnimState(stateStart);
                return;
            }
        }
    }

    
    public void unload() {
        SpriteBank.getInstance().unload1005();
    }
}
