package game.battle;

import app.actor.Actor;
import app.actor.TaskRegistry;
import app.battle.NpcData;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.battle2.SpriteGroup;
import app.gamedata.Inventory;
import app.map.ThingLoader;
import app.map.TileMap;
import app.util.ResourceUtil;
import game.stage.MonsterTable;
import game.story.StoryController;

import java.io.DataInputStream;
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

    // Logical keys as bits: newKeys gathers the presses as they come, pressedKeys holds those that
    // the frame reads (until clearKeys), heldKeys the keys that are down now.
    private static int newKeys;
    private static int pressedKeys;
    private static int heldKeys;
    private static final Object keyLock = new Object();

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

    /**
     * The game mode, set through setKeyState: 0 map play, 1 turn battle, 2 battle result screens,
     * 3 betting board, 4 party menu or shop, 5 intro (the map picture of IntroScreen).
     */
    private static byte mode;
    public static boolean exitRequested;
    public static boolean pendingBack;
    public static short currentPoint;
    public static World transitions = new World();
    public static boolean inMenu;
    public static int partyMode;
    public static int dir;
    public static int speed;
    public static int limit = 40;
    // TileMap draws the standing tiles (walls, trees) while this is set.
    public static boolean tilesVisible = true;
    public static Vector menuItems = new Vector();

    // held objects
    public static SaveRecord partyState = new SaveRecord();
    public static SaveRecord expTable = partyState;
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

    // Set by a warp until the map load carries it out, even a warp to the spot last loaded.
    private static boolean warpPending;
    // Set while the fade back after a map load runs, so that its state 4 is taken back to 0 here.
    private static boolean fadingIn;
    // While set, the view follows the hero; moveTo hands the view to a scene's pan.
    private static boolean following = true;
    private BettingScreen betting;
    // The map's fade as the board found it: the board's wipe runs on the same TileMap.fadeStep.
    private int mapFadeState;
    private int mapFadeStep;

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

    /**
     * Called on every show: starts the game thread once, drops stale key presses and plays the
     * mode's track again.
     */
    public void prepare() {
        clearKeys();
        newKeys = 0;
        heldKeys = 0;
        paused = false;
        playMusic();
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
                // A press that comes in while a frame runs is read by the next frame.
                synchronized (keyLock) {
                    pressedKeys = newKeys;
                    newKeys = 0;
                }
                // The first frames load the shared data, one step a frame; step 58 starts the game.
                if (loadStep <= 58) {
                    try {
                        load(loadStep);
                    } catch (Exception e) {
                    }
                    loadStep += 2;
                } else {
                    frameTick++;
                    update();
                }
                repaint();
                serviceRepaints();
                // paintMenu reads the battle keys while painting, so presses are dropped only now.
                clearKeys();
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

    // Steps 0 to 8 load the tables and the music, steps 16 to 56 the UI images, step 58 starts
    // the game.
    private void load(int step) {
        switch (step) {
        case 0:
            TileMap.getInstance().loadIconTable();
            break;
        case 2:
            Inventory.getInstance().loadAll();
            break;
        case 4:
            ResourceUtil.loadMusic(-1);
            break;
        case 6:
            BettingScreen.loadSprites();
            BettingScreen.loadSpriteRects();
            break;
        case 8:
            transitions.load();
            break;
        case 58:
            startGame();
            playMusic();
            break;
        default:
            overlay.loadImagesForStage(step);
        }
    }

    /**
     * A new game (partyState.isNew) starts at progress 0 on map 0, tile (2, 2), facing 1 (the
     * hero's early sprite set has its standing pose only for the side facings); the hero
     * is then built as the level-2 hero, wearing his starting gear. Otherwise the map of startPos is
     * loaded as it stands.
     */
    private void startGame() {
        if (partyState.isNew) {
            progress = 0;
            mapId = 0;
            startPos[0] = 0;
            startPos[1] = 2;
            startPos[2] = 2;
            startPos[3] = 1;
            for (int i = 1; i < party.length; i++) {
                party[i][0] = -1;
                party[i][1] = 0;
            }
            StoryController.getInstance().resetFlags();
            // The hero (member 0) wears his starting gear, whose stats his constructor adds.
            Inventory inv = Inventory.getInstance();
            Vector[] kinds = {inv.category11Slots, inv.category13Slots, inv.category14Slots, inv.category15Slots};
            short[] gear = {1101, 1301, 1401, 1501};
            for (int i = 0; i < 4; i++) {
                if (inv.findEquipped((short) 0, (short) (gear[i] / 100))[0] == 0) {
                    inv.addItem(gear[i]);
                    inv.moveToEquipped(kinds[i], (short) (kinds[i].size() - 1), (short) 0);
                }
            }
        }
        loadMap();
    }

    /**
     * Loads the map of startPos: the old actors, things, NPCs, monsters and story are dropped, then
     * the tiles and doors, the story tables, the hero (made current) and his followers, the NPCs,
     * the monsters and the things of the new map are loaded, in that order, and the view is put
     * on the hero.
     */
    private void loadMap() {
        try {
            // The members are rebuilt from their partyState rows, so the rows take what changed.
            if (TaskRegistry.current != null) {
                saveParty(false);
            }
            TaskRegistry.getInstance();
            TaskRegistry.flushAll();
            ThingLoader.reset();
            ThingLoader.clearMap();
            NpcData.clearData();
            MonsterTable.clearPositions();
            StoryController.getInstance().reset();
            TileMap.getInstance().release();
            TileMap.releaseOverlay();
        } catch (Exception e) {
        }

        mapId = startPos[0];
        currentPoint = mapId;
        try {
            TileMap.getInstance().loadMapLevel(mapId);
            TileMap.getInstance().loadDoorInfo(mapId, progress);
        } catch (Exception e) {
        }
        try {
            StoryController story = StoryController.getInstance();
            story.loadStory(mapId);
            story.loadDialogIds(mapId);
            story.loadDialogText(mapId);
            story.loadTouchOffs(mapId);
        } catch (Exception e) {
        }
        // The hero reads startPos, progress and mapId when he is built.
        try {
            Actor hero = getCurrent();
            TaskRegistry.addTask(hero);
            TaskRegistry.setCurrent(hero);
            // NpcData spawns no member that the party already holds, so the followers are added
            // here.
            for (int i = 1; i < party.length; i++) {
                if (party[i][0] > -1) {
                    TaskRegistry.addTask(getActor(i));
                }
            }
        } catch (Exception e) {
        }
        try {
            NpcData.loadNpcData(mapId);
            for (int i = 0; i < NpcData.rowCount; i++) {
                NpcData.spawnNpc(i);
            }
        } catch (Exception e) {
        }
        try {
            MonsterTable.getInstance().loadPositions(mapId);
        } catch (Exception e) {
        }
        try {
            things = new ThingLoader(this);
            things.loadThings(mapId);
        } catch (Exception e) {
        }
        try {
            loadBoxes();
        } catch (Exception e) {
        }

        following = true;
        try {
            TileMap.setViewCenter(getCurrent().pixelX, getCurrent().pixelY);
        } catch (Exception e) {
        }
        eventBusy = false;
        eventTriggered = false;
        warpPending = false;
    }

    /**
     * The push-box groups and their target cells of the map (app.battle2.BattleScreen.handleSelection
     * and Rickshaw): /xiangzi_<map>.dat holds rows {kind, tileY, tileX}, kind 0 a group whose
     * top-left piece stands there, kind 1 a target cell for a group's top-left piece.
     */
    private static void loadBoxes() throws Exception {
        menuItems.removeAllElements();
        targetCells = new short[0][2];
        DataInputStream in = new DataInputStream(ResourceLoader.getResourceStream(GameState.class, "/xiangzi_" + mapId + ".dat"));
        short[][] rows;
        Vector targets = new Vector();
        try {
            rows = new short[in.readShort()][in.readShort()];
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readShort();
                }
                if (rows[i][0] == 1) {
                    targets.addElement(new short[] {rows[i][1], rows[i][2]});
                }
            }
        } finally {
            in.close();
        }
        // The groups test the targets when they are built.
        targetCells = new short[targets.size()][];
        targets.copyInto(targetCells);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == 0) {
                menuItems.addElement(new SpriteGroup(rows[i][1], rows[i][2]));
            }
        }
    }

    // One frame of the current mode. Each part has its own catch, so a part that throws leaves
    // the others and the paint of the frame running.
    private void update() {
        switch (mode) {
        case 0:
            updateMap();
            break;
        case 1:
            updateBattle();
            break;
        case 2:
            updateResults();
            break;
        case 3:
            try {
                betting.update();
            } catch (Exception e) {
            }
            // The board's back key clears pending: the board closes and the map goes on.
            if (!pending) {
                try {
                    betting.reset();
                } catch (Exception e) {
                }
                betting = null;
                fadeState = mapFadeState;
                TileMap.getInstance().fadeStep = mapFadeStep;
                setKeyState((byte) 0);
            }
            break;
        case 4:
            try {
                overlay.update2();
            } catch (Exception e) {
            }
            break;
        case 5:
            updateMap();
            break;
        }
    }

    private void updateMap() {
        // Scenes 32 and 33 step IntroScreen: it shows the map as a picture while they run. The
        // picture is taken before the scene's first step, which sets IntroScreen's phase.
        boolean intro = ResourceLoader.pendingState == 32 || ResourceLoader.pendingState == 33;
        if (intro && mode == 0) {
            try {
                IntroScreen.getInstance().createBackground(screenWidth, screenHeight);
            } catch (Exception e) {
            }
            setKeyState((byte) 5);
        } else if (!intro && mode == 5) {
            IntroScreen.getInstance().releaseBackground();
            setKeyState((byte) 0);
        }

        // The dialog and the message window hold the story and the actors while they are open.
        if (dialogOpen) {
            try {
                overlay.advanceText();
            } catch (Exception e) {
            }
        } else if (busy) {
            try {
                overlay.updateScroll();
            } catch (Exception e) {
            }
        } else {
            try {
                overlay.advanceScene();
            } catch (Exception e) {
            }
            // While a story step runs, the hero's update advances it (nextStep); here only a
            // resting story looks for its next trigger.
            try {
                if (!active && StoryController.getInstance().getState() == 0) {
                    StoryController.getInstance().advance();
                }
            } catch (Exception e) {
            }
            // A scene steps the actors and things it moves itself; the others wait until it ends.
            try {
                if (!active) {
                    TaskRegistry.updateAll();
                    ThingLoader.updateThings();
                }
            } catch (Exception e) {
            }
            try {
                updatePartyWalk();
            } catch (Exception e) {
            }
        }
        try {
            ResourceLoader.updateTransition();
        } catch (Exception e) {
        }
        try {
            updateFade();
        } catch (Exception e) {
        }
        // Out of scenes the view follows the hero; a scene sets the view itself (moveCursorTo,
        // shakes) or pans it (moveTo, updateCameraPan).
        try {
            if (following && !active) {
                Actor hero = getCurrent();
                TileMap.setViewCenter(hero.pixelX, hero.pixelY);
            }
        } catch (Exception e) {
        }

        // A battle asked for by the story or by a monster (battle.setAction).
        if (battle.requested) {
            battle.requested = false;
            try {
                startBattle();
            } catch (Exception e) {
            }
            return;
        }
        // The innkeeper's prompt, paid, gives the party a night's rest: HP and MP refilled.
        if (entryPaid && !dialogOpen) {
            entryPaid = false;
            saveParty(true);
        }
        // The casino owner's prompt, accepted, sets sceneState 1 and a wait of 30 frames; the
        // betting board opens when the wait has run out.
        if (sceneState == 1 && !dialogOpen) {
            if (waitTimer > 0) {
                waitTimer--;
            } else {
                sceneState = 0;
                mapFadeState = fadeState;
                mapFadeStep = TileMap.getInstance().fadeStep;
                try {
                    betting = new BettingScreen(0, 0, font.charWidth('\u4e00'), font.getHeight());
                    BettingScreen.setState((byte) 1);
                    pending = true;
                    setKeyState((byte) 3);
                } catch (Exception e) {
                }
            }
            return;
        }
        // The left soft key opens the party menu (menu state 0) from normal map play.
        if (isIdle() && isKeyPressed(17)) {
            try {
                overlay.rebuildLabels();
                overlay.loadStats();
                overlay.computeLayout();
            } catch (Exception e) {
            }
            ResourceLoader.setState((byte) 0);
            setKeyState((byte) 4);
            exitRequested = true;
        }
    }

    /**
     * Story steps 5 to 7 (the hero and the members), 23 and 31 (the members) wait while the party
     * walks to its places; each walker marks party column 1 on arrival. When all have arrived the
     * story goes on: 5 to 7 with 8 to 10, 23 with 24, 31 with 0.
     */
    private static void updatePartyWalk() {
        StoryController story = StoryController.getInstance();
        byte step = story.getState();
        if (!(step >= 5 && step <= 7 || step == 23 || step == 31)) {
            return;
        }
        for (int i = step <= 7 ? 0 : 1; i < party.length && party[i][0] != -1; i++) {
            if (party[i][1] == 0) {
                return;
            }
        }
        story.setState((byte) (step == 23 ? 24 : step == 31 ? 0 : step + 3));
    }

    /**
     * Serves the fade requests of the map: a warp is loaded when the fade reaches 4, and the
     * fade back (state 3 from white) is taken back to 0 when it ends. The scene handshake of
     * ResourceLoader.direction (1 asks for black, answered with 10; 11 asks for the way back,
     * answered with 20) runs over states 5 and 6.
     */
    private void updateFade() {
        // A script that took the fade over ends the fade back.
        if (fadingIn && fadeState != 3 && fadeState != 4) {
            fadingIn = false;
        }
        if (fadeState == 4) {
            if (warpPending) {
                loadMap();
                TileMap.getInstance().fadeStep = TileMap.getInstance().fadeOutSteps.length - 1;
                fadeState = 3;
                fadingIn = true;
                return;
            } else if (fadingIn) {
                fadingIn = false;
                fadeState = 0;
            }
        }
        if (overlay.direction == 1) {
            if (fadeState == 0) {
                TileMap.getInstance().fadeStep = 0;
                fadeState = 5;
            } else if (fadeState == 6) {
                overlay.direction = 10;
            }
        } else if (overlay.direction == 11 && fadeState == 4) {
            fadeState = 0;
            overlay.direction = 20;
        }
    }

    /**
     * Sets up the battle engine from battle.setAction: the events 2 (first), 5, 8, 11 and 47, the
     * party members, the enemies of the formation, then the stage, the places and the drops.
     */
    private static void startBattle() {
        BattleScreen b = BattleScreen.getInstance();
        // The backdrop (event 11) is the map around the hero, where the battle began.
        layout.positions[mapId][7] = (short) getCurrent().getTileX();
        layout.positions[mapId][8] = (short) getCurrent().getTileY();
        b.handleEvent(2);
        b.handleEvent(5);
        b.handleEvent(8);
        b.handleEvent(11);
        b.handleEvent(47);
        // The members come first: the enemies' cooldown slots follow theirs, and startStage
        // reads their gear and the hero's slot.
        for (int i = 0; i < party.length; i++) {
            if (party[i][0] > -1) {
                b.addUnit(getActor(i));
            }
        }
        b.applyFormation(battle.formation, battle.units[0], battle.units[1], battle.units[2],
                battle.units[3], battle.units[4], battle.units[5]);
        b.startStage((short) battle.battleMode, (short) battle.keyEnemy, (short) battle.threshold);
        // Formations 3 and 4 are the ones without a leader on the map; they use the boss places.
        BattleScreen.arrangeUnits(battle.formation == 3 || battle.formation == 4);
        BattleScreen.rollEntityBonuses();
        battle.selectedPriorities = 0;
        animator.animCode = 0;
        setKeyState((byte) 1);
    }

    /**
     * One battle frame. The end code in battle.selectedPriorities leads to the result screens: 5
     * (won) to the rewards, 20 (the key member fell) to the game-over screen; the other codes, an
     * escape (animator code 30) and the end of the tutorial (code 40) go straight back to the map.
     */
    private void updateBattle() {
        if (dialogOpen) {
            try {
                overlay.advanceText();
            } catch (Exception e) {
            }
        } else {
            try {
                BattleScreen.getInstance().update();
                // The fighters play their attack, hit and cast frames, the party by its battle
                // frame; an enemy that stands (kind 0) would roam, so it waits.
                Vector[] sides = {BattleScreen.playerUnits, BattleScreen.enemies};
                for (int s = 0; s < 2; s++) {
                    for (int i = 0; i < sides[s].size(); i++) {
                        Actor a = (Actor) sides[s].elementAt(i);
                        if (s == 0) {
                            a.updateBattle();
                        } else if (a.getActionKind() != 0) {
                            a.update();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        if (battle.selectedPriorities == 5) {
            for (int i = 0; i < battle.expResults.length; i++) {
                battle.expResults[i][1] = 0;
                battle.expResults[i][2] = 0;
            }
            try {
                BattleScreen.getInstance().distributeRewards();
                applyExp();
            } catch (Exception e) {
            }
            // The drops that the result screen lists: each row's money, then its item ids.
            app.battle2.BattleScreen hero = app.battle2.BattleScreen.getInstance();
            for (int i = 0; i < battle.skillIds.length; i++) {
                hero.setExp(hero.getExp() + battle.skillIds[i][0]);
                for (int j = 1; j < battle.skillIds[i].length; j++) {
                    if (battle.skillIds[i][j] > 0) {
                        Inventory.getInstance().addItem(battle.skillIds[i][j]);
                    }
                }
            }
            showResults(6);
        } else if (battle.selectedPriorities == 20) {
            showResults(20);
        } else if (battle.selectedPriorities != 0 || animator.animCode == 30 || animator.animCode == 40) {
            endBattle();
        }
    }

    /**
     * Adds each member's expResults row to its experience and raises its level while the
     * experience reaches the next level's base, by the steps of the level formulas in the
     * member's constructor; the skills a new level teaches are learned and listed in newSkills.
     */
    private static void applyExp() {
        int n = 0;
        for (int i = 0; i < battle.newSkills.length; i++) {
            battle.newSkills[i] = -1;
        }
        for (int i = 0; i < party.length && party[i][0] > -1; i++) {
            int gain = battle.expResults[i][1];
            switch (party[i][0]) {
            case 0:
                app.battle2.BattleScreen k = app.battle2.BattleScreen.getInstance();
                k.setAttackRange(k.getAttackRange() + gain);
                while (levelReached(k.getAttackRange(), k.getLevel())) {
                    k.setLevel((short) (k.getLevel() + 1));
                    k.setMoveRange(getExpNeeded(k.getLevel()));
                    k.setAttackPower((short) (k.getAttackPower() + 12));
                    k.setDefense((short) (k.getDefense() + 3));
                    k.setHit((short) (k.getHit() + 3));
                    k.setMagic((short) (k.getMagic() + 1));
                    k.setMaxHp(k.getMaxHp() + 24);
                    k.setMaxMp(k.getMaxMp() + 6);
                    n = learnSkills(k, k.getLevel(), n);
                }
                break;
            case 1:
                SkillScreen j = SkillScreen.getInstance();
                j.setExperience(j.getExperience() + gain);
                while (levelReached(j.getExperience(), j.getLevel())) {
                    j.setRank((short) (j.getLevel() + 1));
                    j.setSkillCap(getExpNeeded(j.getLevel()));
                    j.setAttack((short) (j.getAttackPower() + 12));
                    j.setAgility((short) (j.getHit() + 2));
                    j.setSpeed((short) (j.getSpeed() + 1));
                    j.setMaxMp(j.getMaxMp() + 20);
                    j.setMaxHp(j.getMaxHp() + 21);
                    n = learnSkills(j, j.getLevel(), n);
                }
                break;
            case 2:
                Hero x = Hero.getInstance();
                x.setMaxSp(x.getMaxSp() + gain);
                while (levelReached(x.getMaxSp(), x.getLevel())) {
                    x.setLevel((short) (x.getLevel() + 1));
                    x.setMaxMp(getExpNeeded(x.getLevel()));
                    x.setAttack((short) (x.getAttackPower() + 12));
                    x.setIntellect((short) (x.getHit() + 2));
                    x.setSpeed((short) (x.getSpeed() + 1));
                    x.setMaxEnergy(x.getMaxEnergy() + 18);
                    x.setMaxHp(x.getMaxHp() + 24);
                    n = learnSkills(x, x.getLevel(), n);
                }
                break;
            case 3:
                SkillMenu g = SkillMenu.getInstance();
                g.setMaxHp(g.getMaxHp() + gain);
                while (levelReached(g.getMaxHp(), g.getLevel())) {
                    g.setLevel((short) (g.getLevel() + 1));
                    g.setMaxMp(getExpNeeded(g.getLevel()));
                    g.setDefenseBonus((short) (g.getAttackPower() + 12));
                    g.setPower((short) (g.getHit() + 3));
                    g.setAttackBonus((short) (g.getSpeed() + 1));
                    g.setMaxSp(g.getMaxSp() + 19);
                    g.setMaxLife(g.getMaxLife() + 6);
                    n = learnSkills(g, g.getLevel(), n);
                }
                break;
            case 4:
                HeiChaoSkillScreen h = HeiChaoSkillScreen.getInstance();
                h.setCurExp(h.getCurExp() + gain);
                while (levelReached(h.getCurExp(), h.getLevel())) {
                    h.setLevel((short) (h.getLevel() + 1));
                    h.setExp(getExpNeeded(h.getLevel()));
                    h.setPower((short) (h.getAttackPower() + 12));
                    h.setSpeed((short) (h.getDefense() + 3));
                    h.setRange((short) (h.getHit() + 3));
                    h.setMp((short) (h.getSpeed() + 1));
                    h.setMaxHp(h.getMaxHp() + 21);
                    h.setMaxMp(h.getMaxMp() + 22);
                    n = learnSkills(h, h.getLevel(), n);
                }
                break;
            }
        }
    }

    // A level is reached when the experience comes to the next level's base, up to the cap.
    private static boolean levelReached(int exp, int level) {
        return level < limit && exp >= partyState.getExpForLevel(level + 1);
    }

    // Learns the skills whose column 8 is the level reached and lists them in newSkills from n.
    private static int learnSkills(Actor a, int level, int n) {
        for (int i = 0; i < a.skillTable.length; i++) {
            if (a.skillTable[i][8] == level && a.skillTable[i][10] == 0 && n < battle.newSkills.length) {
                a.skillTable[i][10] = 1;
                battle.newSkills[n++] = a.skillTable[i][0];
            }
        }
        return n;
    }

    // Result steps: 6 the exp cards, 7 the level-up windows and 8 the drops (both set by the
    // painters), 9 the learned skills, 20 game over.
    private static void showResults(int step) {
        try {
            BattleScreen.getInstance().destroy();
        } catch (Exception e) {
        }
        BattleScreen.loaded = false;
        battle.state = step;
        battle.timer = 0;
        setKeyState((byte) 2);
    }

    private void updateResults() {
        battle.timer++;
        boolean next = isConfirmPressed() || isKeyPressed(17);
        if (battle.state == 8 && next) {
            battle.state = 9;
            battle.timer = 0;
            for (int i = 0; i < battle.newSkills.length; i++) {
                if (battle.newSkills[i] > -1) {
                    return;
                }
            }
            endResults();
        } else if (battle.state == 9 && next) {
            endResults();
        } else if (battle.state == 20 && battle.timer >= 25 && next) {
            // "Press 5 to return to the main menu": there is no title menu, so a new game starts.
            partyState.isNew = true;
            endResults();
            startGame();
        }
    }

    private static void endResults() {
        battle.selectedPriorities = 0;
        battle.clearSlots();
        battle.state = 0;
        setKeyState((byte) 0);
    }

    // Back to the map: the engine is dropped and map monsters chase again.
    private static void endBattle() {
        try {
            BattleScreen.getInstance().destroy();
        } catch (Exception e) {
        }
        BattleScreen.loaded = false;
        battle.selectedPriorities = 0;
        animator.animCode = 0;
        setKeyState((byte) 0);
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (loadStep <= 58) {
            return;
        }
        switch (mode) {
        case 0:
            paintMap(g);
            break;
        case 1:
            try {
                BattleScreen.getInstance().paint(g);
            } catch (Exception e) {
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            try {
                overlay.paintMenu(g);
            } catch (Exception e) {
            }
            if (dialogOpen) {
                g.setClip(0, 0, screenWidth, screenHeight);
                try {
                    overlay.paintStatusBar(g);
                } catch (Exception e) {
                }
            }
            break;
        case 2:
            paintResults(g);
            break;
        case 3:
            try {
                betting.paint(g);
            } catch (Exception e) {
            }
            break;
        case 4:
            try {
                overlay.drawScreen(g);
            } catch (Exception e) {
            }
            break;
        case 5:
            try {
                IntroScreen.getInstance().paint(g);
            } catch (Exception e) {
            }
            paintOverlays(g);
            break;
        }
    }

    // The map with its things, actors, names and fade, then the party portraits and the overlays.
    private void paintMap(Graphics g) {
        try {
            TileMap.getInstance().drawMap(g);
        } catch (Exception e) {
        }
        if (!active) {
            g.setClip(0, 0, screenWidth, screenHeight);
            try {
                overlay.drawStatusBar(g);
            } catch (Exception e) {
            }
        }
        paintOverlays(g);
    }

    // The scene marker, the letterbox, the dialog box and the message window.
    private void paintOverlays(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        try {
            overlay.drawCursor(g);
        } catch (Exception e) {
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        try {
            ResourceLoader.drawLetterbox(g);
        } catch (Exception e) {
        }
        if (dialogOpen) {
            g.setClip(0, 0, screenWidth, screenHeight);
            try {
                overlay.paintStatusBar(g);
            } catch (Exception e) {
            }
        }
        if (busy) {
            g.setClip(0, 0, screenWidth, screenHeight);
            try {
                overlay.paintItemList(g);
            } catch (Exception e) {
            }
        }
    }

    // The result painters also move battle.state on (to 7 and 8), so they run once a frame.
    private void paintResults(Graphics g) {
        try {
            switch (battle.state) {
            case 6:
                overlay.drawSlots(g, battle.timer);
                break;
            case 7:
                overlay.drawUpgradeDialog(g, battle.timer);
                break;
            case 8:
                overlay.drawItemRewards(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                ResourceLoader.drawNextButton(g);
                break;
            case 9:
                overlay.drawSkillRewards(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                ResourceLoader.drawCloseButton(g);
                break;
            case 20:
                ResourceLoader.drawFadeTransition(g, battle.timer);
                break;
            }
        } catch (Exception e) {
        }
    }

    // keys

    protected void keyPressed(int keyCode) {
        int k = keyIndex(keyCode);
        if (k >= 0) {
            synchronized (keyLock) {
                newKeys |= 1 << k;
            }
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
        warpPending = true;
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
        playMusic();
    }

    // The mode's track, looped: menu.mid in the party menu and the shop, world.mid elsewhere.
    private static void playMusic() {
        ResourceUtil.playLooped(mode == 4 ? 1 : 0, -1);
    }

    /** Marks skill skillId learned (skill table column 10) for the member in party slot slot. */
    public static void setSlotValue(int slot, int skillId) {
        getActor(slot).getSkillData(skillId)[10] = 1;
    }

    public static int getExpNeeded(int level) {
        return level * 100;
    }

    // camera

    /** Sets the point, in map pixels, that the view centre pans to; the view leaves the hero. */
    public static void moveTo(int px, int py) {
        targetX = px;
        targetY = py;
        following = false;
    }

    /**
     * Moves the view centre one step of cameraSpeed pixels toward the moveTo target and answers
     * whether it has arrived. The last leg (last true) ends on the hero, who the view then
     * follows again.
     */
    public static boolean updateCameraPan(boolean last) {
        int x = TileMap.viewX + screenWidth / 2;
        int y = TileMap.viewY + screenHeight / 2;
        x += Math.max(-cameraSpeed, Math.min(cameraSpeed, targetX - x));
        y += Math.max(-cameraSpeed, Math.min(cameraSpeed, targetY - y));
        TileMap.setViewCenter(x, y);
        if (x == targetX && y == targetY) {
            if (last) {
                following = true;
            }
            return true;
        }
        return false;
    }

    public static void refresh() {
        ui.repaint();
    }

    // actors

    public static Actor getCurrent() {
        return app.battle2.BattleScreen.getInstance();
    }

    private static void saveParty(boolean refill) {
        for (int i = 0; i < party.length; i++) {
            if (party[i][0] > -1) {
                getActor(i).saveState(refill);
                getActor(i).saveSkillState();
            }
        }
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

        /**
         * Reads /world.dat: short n and n place names, then short rows, short cols and the node
         * rows. Node i is the place of map i.
         */
        void load() {
            DataInputStream in = null;
            try {
                in = new DataInputStream(ResourceLoader.getResourceStream(GameState.class, "/world.dat"));
                for (int i = 0, n = in.readShort(); i < n; i++) {
                    texts[i] = in.readUTF();
                }
                for (int i = 0, n = in.readShort(), cols = in.readShort(); i < n * cols; i++) {
                    nodes[i / cols][i % cols] = in.readShort();
                }
                in.close();
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ce) {
                    }
                }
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

    /** Per-map battle layout rows: columns 7 and 8 the tile the backdrop is centred on. */
    public static final class Layout {
        public short[][] positions = new short[38][9];
    }
}
