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
        animType0 = 12; animType1 = 13; animType2 = 14; animType3 = 12; animType4 = 13; animType5 = 14;
        animType6 = 12; animType7 = 13; animType8 = 14;
        animType9 = 15; animType10 = 16;
        animType11 = 17; animType12 = -1; animType13 = 15; animType14 = 16; animType15 = 17; animType16 = 18; animType17 = 19; animType18 = 20; animType19 = 24; animType20 = 25; animType21 = 26;
        setActionKind(0);
        load2302();
    }

    
    public void onMove() {
        loadSpHuo();
        switch (direction) {
            case 0 -> setAnimState(animType11);
            case 1, 3 -> setAnimState(animType10);
            case 2 -> setAnimState(animType9);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The current action finishes once the frame counter passes its maps2400 row length.
        if (getFrame() >= sb.maps2400[load1000()].length) {
            load2514();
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

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        SpriteBank sb = SpriteBank.getInstance();
        switch (getActionKind()) {
            case 0 -> drawStand(g, sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
            case 2 -> drawWalk(g, sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
            case 10 -> {
                drawSkill(g, load1000(), sb.image2400, sb.pdata2400, sb.frames2400, sb.maps2400);
                // The body frame is drawn first and the hit overlay after it, indexed by animFrame
                // in 0..3.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    public void onAnimate() {
        loadSpHuo();
        animFrame++;
        // After four overlay frames the counter resets and the unit returns to kind 0.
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
