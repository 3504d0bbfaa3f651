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
        // Bank data must be loaded before loadCharacter and drawing use the 2403 tables.
        SpriteBank.getInstance().load2403();
        loadCharacter((short) 2403);
        // -1 marks states this unit has none of; only stand, hit, skill, skillAlt, guard and start
        // hold real ids.
        stateStand = 0; stateWalk = -1; stateAttack = -1; stateStandB = -1; stateWalkB = -1; stateAttackB = -1;
        stateHit = 0; stateHitB = -1; stateDie = -1;
        stateSkill = 1; stateSkillB = -1;
        stateCast = -1; stateNone = -1; stateSkillAlt = 2; stateRun = -1; stateRunB = -1; stateGuard = 3; stateGuardB = -1; stateFinish = -1; stateStart = 4; stateBreak = -1; stateEnd = -1;
        setActionKind(0);
        load2302();
    }

    
    public void onMove() {
        tickTimers();
        switch (phase) {
            // stateCast, stateSkillB, stateBreak and stateEnd are -1 here, so phases 0, 1 and 3
            // ask for an absent state.
            case 0 -> setAnimState(stateCast);
            case 1, 3 -> setAnimState(stateSkillB);
            case 2 -> setAnimState(stateSkill);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The action ends when the frame passes the length of the current row of maps2403.
        if (getFrame() >= sb.maps2403[load1000()].length) {
            finishFrame();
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
            case 0 -> drawStand(g, sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
            case 2 -> drawWalk(g, sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
            case 10 -> {
                drawFrameAt(g, load1000(), sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
                // The hit overlay is indexed by animFrame, which onAnimate keeps in 0..3.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, phase == 1);
            }
        }
    }

    public void onAnimate() {
        tickTimers();
        animFrame++;
        // Wraps after frame 3 and falls back to action kind 0.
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
