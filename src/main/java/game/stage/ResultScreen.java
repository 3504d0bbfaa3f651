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
        // Draws from SpriteBank set 1002 while onReset loads character 1004; the two ids differ on
        // purpose.
        SpriteBank.getInstance().load1002();
        startAction();
        // State ids are set before load2302(), which reads them.
        initResult();
        load2302();
    }

    private void initResult() {
        animType0 = 0;
        animType1 = 1;
        animType2 = 2;
        animType3 = 3;
        animType4 = 4;
        animType5 = 5;
        animType6 = 0;
        animType7 = 1;
        animType8 = 2;
        animType9 = 6;
        animType10 = 7;
        animType11 = 8;
        animType12 = -1;
        animType13 = 6;
        animType14 = 7;
        animType15 = 8;
        animType16 = 12;
        animType17 = 13;
        animType18 = 14;
        animType19 = 9;
        animType20 = 10;
        animType21 = 11;
    }

    public void paint(Graphics g) {
        SpriteBank sb = SpriteBank.getInstance();
        super.drawVisible(g, sb.image1002, sb.pdata1002, sb.frames1002, sb.maps1002);
    }

    
    public void onMove() {
        loadSpHuo();
        switch (direction) {
            case 0 -> setAnimState(animType11);
            case 1, 3 -> setAnimState(animType10);
            case 2 -> setAnimState(animType9);
        }
        SpriteBank sb = SpriteBank.getInstance();
        // The action ends once the frame reaches the length of the current maps1002 row.
        if (getFrame() >= sb.maps1002[load1000()].length) {
            load2514();
            // Kind 0 while the battle screen is loaded; otherwise kind 1 with state reset to 0.
            if (BattleScreen.loaded) {
                setActionKind(0);
            } else {
                setActionKind(1);
                state = 0;
                load2302();
            }
        }
    }

    
    public void onReset() {
        // Reloads character 1004 and restores the state ids, which may have changed since the unit
        // was built.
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
                drawSkill(g, load1000(), sb.image1002, sb.pdata1002, sb.frames1002, sb.maps1002);
                // The overlay goes on top of the body frame; animFrame must stay within 0..3.
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    
    public void onAnimate() {
        loadSpHuo();
        animFrame++;
        // Wraps after frame 3 and returns to action kind 0.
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

    
    /**
     * Unloads the shared 1002 set, which affects every unit drawing from it.
     */
    public void unload() {
        SpriteBank.getInstance().unload1002();
    }
}
