/*
 * Animates a stage character from the SpriteBank 1002 tables, which the constructor loads and
 * unload releases. Its state ids, set in initResult, start at row 0. onReset reloads character
 * 1004 and reapplies the ids. onMove and onAnimate advance frames and choose a row from direction,
 * and both paint methods draw from the 1002 tables.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 结算场景角色 Unit
 * 資源：SpriteBank.load1002
 */
public final class ResultScreen extends Unit {
    public ResultScreen(int id) {
        SpriteBank.getInstance().load1002();
        startAction();
        // State ids are set before selectStandAnim(), which reads them.
        initResult();
        selectStandAnim();
    }

    /**
     * Rows 0 to 5 cover idle, walk, attack and the guards, and the hit states reuse rows 0 to 2.
     * The attack rows reuse walk rows 6 to 8, and rows 9 to 14 cover start, break, end, the two
     * guard states and back death.
     */
    private void initResult() {
        idleAnim = 0;
        walkAnim = 1;
        attackAnim = 2;
        guardFront = 3;
        deathAnim = 4;
        guardBack = 5;
        stateHit = 0;
        stateHitB = 1;
        stateDie = 2;
        walkBack = 6;
        walkSide = 7;
        walkFront = 8;
        eventId = -1;
        attackFront = 6;
        attackSide = 7;
        attackBack = 8;
        stateGuard = 12;
        stateGuardB = 13;
        deadBack = 14;
        stateStart = 9;
        stateBreak = 10;
        stateEnd = 11;
    }

    public void paint(Graphics g) {
        SpriteBank sb = SpriteBank.getInstance();
        super.drawVisible(g, sb.image1002, sb.pdata1002, sb.frames1002, sb.maps1002);
    }

    
    public void onMove() {
        advanceFrame();
        switch (direction) {
            case 0 -> setAnimState(walkFront);
            case 1, 3 -> setAnimState(walkSide);
            case 2 -> setAnimState(walkBack);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The frame limit is the length of the current maps1002 row; past it the action ends.
        if (getFrame() >= sb.maps1002[getAnimState()].length) {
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
        loadCharacter((short) 1004);
        initResult();
        setActionKind(0);
    }

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        SpriteBank sb = SpriteBank.getInstance();
        switch (getActionKind()) {
            case 0 -> drawStand(g, sb.image1002, sb.pdata1002, sb.frames1002, sb.maps1002);
            case 2 -> drawWalk(g, sb.image1002, sb.pdata1002, sb.frames1002, sb.maps1002);
            case 10 -> {
                drawFrameAt(g, getAnimState(), sb.image1002, sb.pdata1002, sb.frames1002, sb.maps1002);
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    
    public void onAnimate() {
        advanceFrame();
        animFrame++;
        // On the fourth call animFrame reaches 4, is reset to 0, and the action returns to kind 0.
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

    
    /**
     * Releases the 1002 tables through SpriteBank, which paint reads them from on each call.
     */
    public void unload() {
        SpriteBank.getInstance().unload1002();
    }
}
