/*
 * Animates a stage character whose tables come from SpriteBank after load1000, while loadCharacter
 * registers it as character 2401. Fixed state ids set in the constructor map roles to rows in
 * maps1000. onMove advances the walk and ends the action at the end of a row, onAnimate runs a
 * four-tick hit overlay, and paintOverlay draws by action kind.
 */
package game.stage;

import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 设置/关于对话场景角色 Unit
 * 資源：SpriteBank.load1000
 */
public final class OptionsScreen extends Unit {

    public OptionsScreen() {
        SpriteBank.getInstance().load1000();
        loadCharacter((short) 2401);
        // Idle, walk and attack use rows 14 to 16, which the front and back guards and the three
        // hit states share; the attack rows reuse walk rows 17 to 19.
        idleAnim = 14; walkAnim = 15; attackAnim = 16; guardFront = 14; deathAnim = 15; guardBack = 16;
        stateHit = 14; stateHitB = 15; stateDie = 16;
        walkBack = 17; walkSide = 18;
        walkFront = 19; eventId = -1; attackFront = 17; attackSide = 18; attackBack = 19; stateGuard = 23; stateGuardB = 24; deadBack = 25; stateStart = 20; stateBreak = 21; stateEnd = 22;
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
        if (getFrame() >= sb.maps1000[getAnimState()].length) {
            resetFrame();
            // BattleScreen.loaded decides whether the unit returns to kind 0 or goes to kind 1
            // with state cleared.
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
            case 0 -> drawStand(g, sb.image1000, sb.pdata1000, sb.frames1000, sb.maps1000);
            case 2 -> drawWalk(g, sb.image1000, sb.pdata1000, sb.frames1000, sb.maps1000);
            case 10 -> {
                drawFrameAt(g, getAnimState(), sb.image1000, sb.pdata1000, sb.frames1000, sb.maps1000);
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
        // Direction 0 ends on row 22, 1 or 3 on row 21, and 2 on row 20.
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
