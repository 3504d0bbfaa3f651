package game.stage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.ResourceUtil;
import app.actor.SpriteBank;
import game.battle.BattleScreen;

/**
 * 商店場景角色 Unit
 * 資源：/1010.pkg
 */
public final class ShopScreen extends Unit {
    // 静态共享资源
    private static Image shopImage = null;
    /**
     * Loaded together with shopImage; only shopImage is null-checked, so all four must be set or
     * cleared as a group.
     */
    private static short[] shopFrames;
    private static short[][] shopBoxes;
    private static short[][] shopMotion;

    public ShopScreen(int id) {
        // Loaded once for all shop instances; after release() the next constructor reloads them.
        if (shopImage == null) {
            // 加载图集 /1010
            shopImage = ResourceUtil.loadPackedImage("/1010.pkg", "1010.png");
            shopFrames = ResourceUtil.loadPicFile("/1010.pkg", "1010.pdat");
            shopBoxes = ResourceUtil.loadFdatFile("/1010.pkg", "1010.fdat");
            shopMotion = ResourceUtil.loadMdatFile("/1010.pkg", "1010.mdat");
        }
        startAction();
        // State ids are assigned before load2302(), which depends on them.
        initShop();
        load2302();
    }

    private void initShop() {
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

    /**
     * Uses the static shop atlas; invalid after release() until a new instance is built.
     */
    public void paint(Graphics g) {
        super.drawVisible(g, shopImage, shopFrames, shopBoxes, shopMotion);
    }

    
    public void onMove() {
        loadSpHuo();
        switch (direction) {
            case 0 -> setAnimState(animType11);
            case 1, 3 -> setAnimState(animType10);
            case 2 -> setAnimState(animType9);
        }
        // The current motion finishes when the frame counter reaches the length of its shopMotion
        // row.
        if (getFrame() >= shopMotion[load1000()].length) {
            load2514();
            // The battle screen being loaded keeps the unit at kind 0; otherwise it restarts at
            // kind 1, state 0.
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
        loadCharacter((short) 1010);
        initShop();
        setActionKind(0);
    }

    
    public void paintOverlay(Graphics g) {
        if (!active) return;
        switch (getActionKind()) {
            case 0 -> drawStand(g, shopImage, shopFrames, shopBoxes, shopMotion);
            case 2 -> drawWalk(g, shopImage, shopFrames, shopBoxes, shopMotion);
            case 10 -> {
                // Body frame first, then hit overlay on top; animFrame must stay within 0..3.
                drawSkill(g, load1000(), shopImage, shopFrames, shopBoxes, shopMotion);
                // 覆盖层精灵
                ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            }
        }
    }

    
    public void onAnimate() {
        loadSpHuo();
        animFrame++;
        // Four-step overlay cycle: after 3 it wraps to 0 and returns to kind 0.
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
     * Nulls the shared statics, which affects every shop instance.
     */
    public void unload() {
        shopImage = null;
        shopFrames = null;
        shopBoxes = null;
        shopMotion = null;
    }
}
