package game.battle;

import app.actor.Actor;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.gamedata.Inventory;
import app.map.ThingLoader;
import app.map.TileMap;
import app.util.ResourceUtil;
import game.stage.MonsterTable;
import game.story.StoryController;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas. It holds the game-wide state that every other class reads statically, maps the
 * phone's keys to the logical key indices the code tests, and runs the game thread.
 */
public class GameState extends Canvas implements Runnable {
    // screen and font
    public static int screenWidth;
    public static int screenHeight;
    public static Font font;

    // Logical keys as bits: pressedKeys holds presses since the last clearKeys, heldKeys the keys
    // that are down now.
    private static int pressedKeys;
    private static int heldKeys;

    // story progress (chapter * 100 + step), current map, fade state of TileMap.drawFade
    public static short progress;
    public static short mapId;
    public static int fadeState;
    public static int frameTick;
    public static boolean altAnimOn;

    /**
     * Party slot 0 is the hero (id 0), slots 1 to 4 the followers: column 0 the member id or -1,
     * column 1 whether the member has reached its spot.
     */
    public static short[][] party = {{0, 0}, {-1, 0}, {-1, 0}, {-1, 0}, {-1, 0}};

    // The last warp request: map, tileY, tileX, direction.
    public static short[] startPos = new short[4];
    public static int focusId = -1;
    public static int focusKind = -1;
    public static short[][] targetCells = new short[0][2];

    // scene, message window and camera
    public static boolean active;
    public static boolean busy;
    public static short selectedIndex = -1;
    public static int cameraSpeed;
    private static int targetX;
    private static int targetY;

    // dialog, prompts and story flags
    public static boolean dialogOpen;
    public static int promptType;
    public static boolean entryPaid;
    public static boolean pending;
    public static int stepCounter;
    public static ActiveUnit activeUnit = new ActiveUnit();
    public static int waitTimer;
    public static int sceneState;
    public static int sectMasterKnown;
    public static boolean introDone;
    public static boolean locked;
    public static boolean eventBusy;
    public static boolean eventTriggered;
    public static boolean hasPotion;

    // modes, menus and the world map
    private static byte mode;
    public static boolean exitRequested;
    public static boolean pendingBack;
    public static short currentPoint;
    public static World transitions = new World();
    public static boolean inMenu;
    public static int partyMode;
    public static int dir;
    public static int speed;
    public static boolean inBattle;
    public static int limit = 40;
    public static boolean tilesVisible;
    public static Vector menuItems = new Vector();

    // held objects
    public static SaveRecord saveData = new SaveRecord();
    public static SaveRecord expTable = saveData;
    public static BattleRequest battle = new BattleRequest();
    public static GameState ui;
    public static ResourceLoader settings;
    public static Animator animator = new Animator();
    public static Layout layout = new Layout();

    /** The UI helper instance: dialog, scenes, menus, shop and battle overlays. */
    public ResourceLoader overlay;
    private MIDlet midlet;
    private ThingLoader things;
    private Thread thread;
    private boolean paused;
    private int loadStep;

    public GameState(MIDlet midlet) {
        this.midlet = midlet;
        ui = this;
        setFullScreenMode(true);
        // TileMap copies the screen size when it is first built, so it is set here first.
        screenWidth = getWidth();
        screenHeight = getHeight();
        setFontSize(1);
        overlay = new ResourceLoader(screenWidth, screenHeight, font.charWidth('\u4e00'), font.getHeight());
        settings = overlay;
        battle.shop = overlay;
        TileMap.getInstance();
        things = new ThingLoader(this);
    }

    /** Called on every show: starts the game thread once and drops stale key presses. */
    public void prepare() {
        clearKeys();
        heldKeys = 0;
        paused = false;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Freezes the loop and the sound; the state stays for the next prepare(). */
    public void pause() {
        paused = true;
        ResourceUtil.stopAll();
    }

    // The thread ends when a newer GameState has replaced this one.
    public void run() {
        while (ui == this) {
            long start = System.currentTimeMillis();
            if (!paused && isShown()) {
                // The first frames load the shared data, one step a frame.
                if (loadStep <= 56) {
                    load(loadStep);
                    loadStep += 2;
                } else {
                    frameTick++;
                }
                repaint();
                serviceRepaints();
            }
            int used = (int) (System.currentTimeMillis() - start);
            if (used < 64) {
                try {
                    Thread.sleep(64 - used);
                } catch (Exception e) {
                }
            }
        }
    }

    // Steps 0 to 6 load the tables, steps 16 to 56 the UI images.
    private void load(int step) {
        switch (step) {
        case 0:
            TileMap.getInstance().loadIconTable();
            break;
        case 2:
            Inventory.getInstance().loadAll();
            break;
        case 4:
            MonsterTable.loadAttributes();
            MonsterTable.loadDiaoBao();
            break;
        case 6:
            BettingScreen.loadSprites();
            BettingScreen.loadSpriteRects();
            break;
        default:
            overlay.loadImagesForStage(step);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // keys

    protected void keyPressed(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            pressedKeys |= 1 << k;
            heldKeys |= 1 << k;
        }
    }

    protected void keyReleased(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            heldKeys &= ~(1 << k);
        }
    }

    // Digits 0 to 9, game actions LEFT/UP/RIGHT/DOWN/FIRE 10 to 14, '*' and '#' 16, soft keys
    // 17 and 18; -1 for any other key.
    private int keyIndex(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return 16;
        }
        if (keyCode == -6) {
            return 17;
        }
        if (keyCode == -7) {
            return 18;
        }
        switch (getGameAction(keyCode)) {
        case LEFT:
            return 10;
        case UP:
            return 11;
        case RIGHT:
            return 12;
        case DOWN:
            return 13;
        case FIRE:
            return 14;
        }
        return -1;
    }

    public static boolean isKeyPressed(int key) {
        return (pressedKeys & 1 << key) != 0;
    }

    public static boolean isPressed(int key) {
        return (heldKeys & 1 << key) != 0;
    }

    public static boolean isConfirmPressed() {
        return isKeyPressed(14) || isKeyPressed(5);
    }

    public static void clearKeys() {
        pressedKeys = 0;
    }

    /** 3 is the large font, 1 the normal one; 0 and below give the small one. */
    public static void setFontSize(int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                size >= 3 ? Font.SIZE_LARGE : size > 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
    }

    // story, warp and mode

    /** Stores a map change; it is carried out when the fade reaches state 4. */
    public static void warp(short map, short tileY, short tileX, short direction) {
        startPos[0] = map;
        startPos[1] = tileY;
        startPos[2] = tileX;
        startPos[3] = direction;
    }

    /** Normal map play: no dialog, message, scene, menu or fade in progress. */
    public static boolean isIdle() {
        return !dialogOpen && !busy && !active && mode == 0 && fadeState == 0;
    }

    public static void nextStep() {
        StoryController.getInstance().advance();
    }

    public static void setKeyState(byte newMode) {
        mode = newMode;
    }

    /** Marks skill skillId learned (skill table column 10) for the member in party slot slot. */
    public static void setSlotValue(int slot, int skillId) {
        getActor(slot).getSkillData(skillId)[10] = 1;
    }

    public static int getExpNeeded(int level) {
        return level * 100;
    }

    // camera

    /** Sets the point, in map pixels, that the view centre pans to. */
    public static void moveTo(int px, int py) {
        targetX = px;
        targetY = py;
    }

    /**
     * Moves the view centre one step of cameraSpeed pixels toward the moveTo target and answers
     * whether it has arrived.
     */
    public static boolean updateCameraPan(boolean last) {
        int x = TileMap.viewX + screenWidth / 2;
        int y = TileMap.viewY + screenHeight / 2;
        x += Math.max(-cameraSpeed, Math.min(cameraSpeed, targetX - x));
        y += Math.max(-cameraSpeed, Math.min(cameraSpeed, targetY - y));
        TileMap.setViewCenter(x, y);
        return x == targetX && y == targetY;
    }

    public static void refresh() {
        ui.repaint();
    }

    // actors

    public static Actor getCurrent() {
        return app.battle2.BattleScreen.getInstance();
    }

    /** The actor of party slot slot: the hero, or member 1 to 4. */
    public static Actor getActor(int slot) {
        switch (party[slot][0]) {
        case 1:
            return SkillScreen.getInstance();
        case 2:
            return Hero.getInstance();
        case 3:
            return SkillMenu.getInstance();
        case 4:
            return HeiChaoSkillScreen.getInstance();
        }
        return getCurrent();
    }

    /** World-map data: the node graph, the place names, and the door table of the current map. */
    public static final class World {
        // rows {name index (-1 none), x, y, up, down, left, right}
        public short[][] nodes = new short[40][7];
        public String[] texts = new String[40];
        public short[][] doors;
        public int doorState;

        World() {
            for (int i = 0; i < 40; i++) {
                nodes[i][0] = -1;
                texts[i] = "";
            }
        }

        public void setLocked(short[][] doorInfo, int state) {
            doors = doorInfo;
            doorState = state;
        }
    }

    /** The unit that the paid prompt resets. */
    public static final class ActiveUnit {
        public int counter;
        public int action;

        public void setAction(int a) {
            action = a;
        }
    }

    /** The tutorial battle's animation. */
    public static final class Animator {
        public int animCode;
        public int frame;

        public void setFrame(int f) {
            frame = f;
        }
    }

    /** Per-map battle layout rows. */
    public static final class Layout {
        public short[][] positions;
    }
}
