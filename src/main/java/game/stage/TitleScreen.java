/*
 * Animates a stage character from the SpriteBank 2403 tables, which the constructor loads before
 * setting it up as character 2403. Most role ids are -1; only idle, stateHit, walkBack,
 * attackFront, stateGuard and stateStart name rows, 0 to 4. onMove, onAnimate and paintOverlay
 * follow the same frame, direction and action-kind steps as the other stage units.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 标题/启动事件角色 Unit
 * 資源：SpriteBank.load2403
 */
public final class TitleScreen extends Unit {

    public TitleScreen() {
        SpriteBank.getInstance().load2403();
        loadCharacter((short) 2403);
        idleAnim = 0; walkAnim = -1; attackAnim = -1; guardFront = -1; deathAnim = -1; guardBack = -1;
        stateHit = 0; stateHitB = -1; stateDie = -1;
        walkBack = 1; walkSide = -1;
        walkFront = -1; eventId = -1; attackFront = 2; attackSide = -1; attackBack = -1; stateGuard = 3; stateGuardB = -1; deadBack = -1; stateStart = 4; stateBreak = -1; stateEnd = -1;
        setActionKind(0);
        selectStandAnim();
    }

    
    public void onMove() {
        advanceFrame();
        switch (direction) {
            case 0 -> setAnimState(walkFront);
            case 1, 3 -> setAnimState(walkSide);
            // Direction 2 selects walkBack, which is row 1 of maps2403.
            case 2 -> setAnimState(walkBack);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The current maps2403 row length bounds the frame; reaching it ends the walk, and
        // BattleScreen.loaded picks either kind 0 or kind 1 with state cleared.
        if (getFrame() >= sb.maps2403[getAnimState()].length) {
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
            case 0 -> drawStand(g, sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
            case 2 -> drawWalk(g, sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
            case 10 -> {
                drawFrameAt(g, getAnimState(), sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    public void onAnimate() {
        advanceFrame();
        animFrame++;
        // animFrame resets after four calls, which keeps the overlay index into mapsByhit[0]
        // within 0..3.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        // Direction 2 ends on stateStart, which is row 4.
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
