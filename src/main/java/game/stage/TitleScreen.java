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
        animType0 = 0; animType1 = -1; animType2 = -1; animType3 = -1; animType4 = -1; animType5 = -1;
        animType6 = 0; animType7 = -1; animType8 = -1;
        animType9 = 1; animType10 = -1;
        animType11 = -1; animType12 = -1; animType13 = 2; animType14 = -1; animType15 = -1; animType16 = 3; animType17 = -1; animType18 = -1; animType19 = 4; animType20 = -1; animType21 = -1;
        setActionKind(0);
        load2302();
    }

    
    public void onMove() {
        loadSpHuo();
        switch (direction) {
            // stateCast, stateSkillB, stateBreak and stateEnd are -1 here, so phases 0, 1 and 3
            // ask for an absent state.
            case 0 -> setAnimState(animType11);
            case 1, 3 -> setAnimState(animType10);
            case 2 -> setAnimState(animType9);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The action ends when the frame passes the length of the current row of maps2403.
        if (getFrame() >= sb.maps2403[load1000()].length) {
            load2514();
            if (BattleScreen.loaded) {
                setActionKind(0);
            } else {
                setActionKind(1);
                state = 0;
                load2302();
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
                drawSkill(g, load1000(), sb.image2403, sb.pdata2403, sb.frames2403, sb.maps2403);
                // The hit overlay is indexed by animFrame, which onAnimate keeps in 0..3.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    public void onAnimate() {
        loadSpHuo();
        animFrame++;
        // Wraps after frame 3 and falls back to action kind 0.
        if (animFrame > 3) {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch (direction) {
            case 0 -> setAnimState(animType21);
            case 1, 3 -> {
                setAnimState(animType20);
                return;
            }
            case 2 -> {
                setAnimState(animType19);
                return;
            }
        }
    }
}
