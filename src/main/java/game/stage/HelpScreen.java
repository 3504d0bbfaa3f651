/*
 * Animates a stage character whose sheet and tables are loaded into the shared SpriteBank instance
 * by load2400 and then set up as character 2400 with fixed state ids. onMove steps the walk
 * animation by direction and ends the action once the frame passes the motion row length.
 * onAnimate plays a four-tick hit overlay, and paintOverlay draws from the SpriteBank 2400 tables
 * according to action kind.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 帮助/说明/购买对话场景角色 Unit
 * 資源：SpriteBank.load2400
 */
public final class HelpScreen extends Unit {

    public HelpScreen() {
        SpriteBank.getInstance().load2400();
        loadCharacter((short) 2400);
        // Role ids are rows in maps2400, and several roles share a row: idleAnim, guardFront and
        // stateHit all use row 12.
        idleAnim = 12; walkAnim = 13; attackAnim = 14; guardFront = 12; deathAnim = 13; guardBack = 14;
        stateHit = 12; stateHitB = 13; stateDie = 14;
        walkBack = 15; walkSide = 16;
        walkFront = 17; eventId = -1; attackFront = 15; attackSide = 16; attackBack = 17; stateGuard = 18; stateGuardB = 19; deadBack = 20; stateStart = 24; stateBreak = 25; stateEnd = 26;
        setActionKind(0);
        selectStandAnim();
    }

    
    public void onMove() {
        advanceFrame();
        switch (direction) {
            case 0 -> setAnimState(walkFront);
            case 1, 3 -> setAnimState(walkSide);
            case 2 -> setAnimState(walkBack);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The length of the current state's maps2400 row bounds the frame; reaching it ends the
        // walk.
        if (getFrame() >= sb.maps2400[getAnimState()].length) {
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

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        SpriteBank sb = SpriteBank.getInstance();
        switch (getActionKind()) {
            case 0 -> drawStand(g, sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
            case 2 -> drawWalk(g, sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
            case 10 -> {
                drawFrameAt(g, getAnimState(), sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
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
        // Direction 0 ends on stateEnd (row 26), 1 or 3 on stateBreak (row 25), and 2 on
        // stateStart (row 24).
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
}
