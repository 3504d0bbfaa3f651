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
        // The 2400 bank set must be loaded before loadCharacter and before any use of the maps2400
        // tables.
        SpriteBank.getInstance().load2400();
        loadCharacter((short) 2400);
        // The B variants share the plain ids 12..14; start, break and end jump to 24..26, leaving
        // 21..23 unused.
        stateStand = 12; stateWalk = 13; stateAttack = 14; stateStandB = 12; stateWalkB = 13; stateAttackB = 14;
        stateHit = 12; stateHitB = 13; stateDie = 14;
        stateSkill = 15; stateSkillB = 16;
        stateCast = 17; stateNone = -1; stateSkillAlt = 15; stateRun = 16; stateRunB = 17; stateGuard = 18; stateGuardB = 19; stateFinish = 20; stateStart = 24; stateBreak = 25; stateEnd = 26;
        setActionKind(0);
        load2302();
    }

    
    public void onMove() {
        tickTimers();
        switch (phase) {
            case 0 -> setAnimState(stateCast);
            case 1, 3 -> setAnimState(stateSkillB);
            case 2 -> setAnimState(stateSkill);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The current action finishes once the frame counter passes its maps2400 row length.
        if (getFrame() >= sb.maps2400[load1000()].length) {
            finishFrame();
            // Goes back to kind 0 while battle is loaded; otherwise restarts at kind 1, state 0.
            if (BattleScreen.loaded) {
                setActionKind(0);
            } else {
                setActionKind(1);
                state = 0;
                load2302();
            }
        }
    }

    
    public void paint(Graphics g) {
        if (!active) return;
        SpriteBank sb = SpriteBank.getInstance();
        switch (getActionKind()) {
            case 0 -> drawStand(g, sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
            case 2 -> drawWalk(g, sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
            case 10 -> {
                drawFrameAt(g, load1000(), sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
                // The body frame is drawn first and the hit overlay after it, indexed by animFrame
                // in 0..3.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, phase == 1);
            }
        }
    }

    public void onAnimate() {
        tickTimers();
        animFrame++;
        // After four overlay frames the counter resets and the unit returns to kind 0.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (phase) {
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
