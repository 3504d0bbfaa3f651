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
        // The 1000 bank set is loaded, but loadCharacter takes id 2401; both must stay consistent
        // with the maps1000 tables.
        SpriteBank.getInstance().load1000();
        loadCharacter((short) 2401);
        // The B variants repeat the plain ids (14, 15, 16), so both facings play the same motions.
        animType0 = 14; animType1 = 15; animType2 = 16; animType3 = 14; animType4 = 15; animType5 = 16;
        animType6 = 14; animType7 = 15; animType8 = 16;
        animType9 = 17; animType10 = 18;
        animType11 = 19; animType12 = -1; animType13 = 17; animType14 = 18; animType15 = 19; animType16 = 23; animType17 = 24; animType18 = 25; animType19 = 20; animType20 = 21; animType21 = 22;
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
        // End of action comes when the frame reaches the length of the current maps1000 row.
        if (getFrame() >= sb.maps1000[load1000()].length) {
            load2514();
            // Kind 0 while the battle screen is loaded; otherwise kind 1 with state 0 and a
            // reload.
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
            case 0 -> drawStand(g, sb.image1000, sb.pdata1000, sb.frames1000, sb.maps1000);
            case 2 -> drawWalk(g, sb.image1000, sb.pdata1000, sb.frames1000, sb.maps1000);
            case 10 -> {
                drawSkill(g, load1000(), sb.image1000, sb.pdata1000, sb.frames1000, sb.maps1000);
                // The overlay goes above the body frame; phase 1 sets the last drawSprites flag.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    public void onAnimate() {
        loadSpHuo();
        animFrame++;
        // Four overlay frames, 0..3, then a wrap to 0 and kind 0.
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
