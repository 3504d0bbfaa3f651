/*
 * Keeps the single player hero as a map and battle actor. The first construction loads a shared
 * sprite sheet, picked by story progress. Stats come either from level-2 defaults plus four
 * inventory rows, or from row 0 of the party save tables, and are written back at once. Each tick,
 * update() first handles scripted story walking, then door warps, then input, turning or stepping
 * the hero or triggering story tiles, reward objects and facing choices through handleSelection.
 * paint() and updateBattle() pick drawing and animation by action kind, and unload() clears the
 * shared data and the instance so the next getInstance() builds afresh.
 */
package app.battle2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.actor.Actor;
import app.actor.ActionRecord;
import app.actor.SpriteBank;
import app.actor.TaskRegistry;
import game.stage.Unit;
import app.gamedata.Inventory;
import app.map.Door;
import app.map.ThingLoader;
import app.map.TileMap;
import app.util.Queue;
import app.util.ResourceUtil;
import game.battle.GameState;
import game.battle.ResourceLoader;
import game.story.BattleState;
import game.story.StoryController;

/**
 * One hero object exists at a time; the sheet arrays are static so they outlive nothing but
 * unload().
 */
public final class BattleScreen extends Actor {

    /**
     * Created lazily by getInstance() and set back to null by unload().
     */
    private static BattleScreen instance = null;
    /**
     * Loaded once by the first constructor that finds it null. The sheet is chosen by progress at
     * that moment, so a later progress change does not swap sheets until unload() clears it.
     */
    private static Image sheetImage = null;
    private static short[] spriteData;
    /**
     * Frame tables read by the draw helpers together with sheetImage and spriteData.
     */
    private static short[][] frameData;
    /**
     * Indexed by an animation slot number; the length of each entry is that animation's frame
     * count, which the animation methods compare with getFrame() to detect the end.
     */
    private static short[][] motionData;

    /**
     * These stats are mirrored to columns of party row 0 by saveState(): level 0, maxHp 1,
     * currentHp 2, maxMp 3, currentMp 4, moveRange 5, attackRange 6, attack 7, attackPower 8,
     * defense 9, hit 10, magic 11, evade 12, luck 13, exp 14.
     */
    private short attack = 0;
    private short defense = 0;
    private short attackPower = 0;
    private short magic = 0;
    private short hit = 0;
    private short evade = 0;
    private short luck = 0;
    public short level = 0;
    private int moveRange = 0;
    private int attackRange = 0;
    private int exp = 0;

    /**
     * Upper bound applied by setExp(); reward experience added in update() goes through setExp()
     * and so is capped here.
     */
    public static int maxExp = 99999;
    /**
     * When true, paint() draws a 28x28 overlay over the hero after the body.
     */
    public boolean showOverlay = false;
    /**
     * Recomputed on every paint() from the hero position, so these values hold only the last drawn
     * spot.
     */
    private int overlayX = 0;
    private int overlayY = 0;
    /**
     * Set from whether pixelY (vertical keys) or pixelX (horizontal keys) changed since the
     * previous step. commitMove() only records a step in actionQueue when it is true.
     */
    private boolean moved = false;
    /**
     * Up to two menuItems indices next to the hero, found by handleSelection(); -1 marks an empty
     * slot. selectedDir holds the matching facing slot 0..3 for each.
     */
    private short[] selectedIdx = {-1, -1};
    private short[] selectedDir = {-1, -1};
    /**
     * Facing slot of the chosen candidate while handleSelection() applies it; -1 outside that
     * call.
     */
    private short confirmIdx = -1;
    /**
     * Which of the two candidates is highlighted while action kind 8 runs (0 or 1); -1 when no
     * choice is open.
     */
    private short stepIndex = -1;
    /**
     * Counts ticks spent on a locked door. With maxWait 61 the message shows on the first blocked
     * tick and then once every 60 ticks while the hero stays there.
     */
    private short waitCounter = 0;
    private short maxWait = 61;
    /**
     * Cleared at the start of each update(). It marks that the door just passed leads straight to
     * advanceStage() instead of the dialog path.
     */
    private boolean triggerFlag = false;

    /**
     * 0 normal; 1 after first passing a progress-0 door on maps 19 or 34; 2 once that door's
     * choice 56 is opened; 3 set at construction on map 10 at progress 1300, enabling
     * handleSelection() and choice 63.
     */
    public byte phase = 0;
    /**
     * Step index 0..4 into the frame tables of paint() kind 5; advanceStep() raises it and leaves
     * kind 5 once it passes 4.
     */
    public byte moveStep = 0;
    /**
     * Set true only after a non-trigger door on map 12, alongside dialogBox.flag; every other door
     * outcome clears it.
     */
    public boolean confirmPending = false;
    /**
     * Index 0..3 into SpriteBank.mapsByhit[0] for the effect drawn in action kind 10;
     * updateBattle() cycles it.
     */
    private short animFrame = 0;


    /**
     * Steps run in a fixed order: sheet, stats, animation slots, position and facing, skills, then
     * both save calls. The save calls make party row 0 match the new object before any other code
     * reads it.
     */
    private BattleScreen() {
        // A sheet left over from an earlier instance is reused, so only the first construction
        // after unload() reads the package files.
        if (sheetImage == null) {
            if (GameState.progress <= 14) {
                // Early stages use the 2300 sprite set
                sheetImage = ResourceUtil.loadPackedImage("/2300.pkg", "2300.png");
                // All four tables come from the same package as the image, so slot numbers below
                // index matching data.
                spriteData = ResourceUtil.loadPicFile("/2300.pkg", "2300.pdat");
                frameData = ResourceUtil.loadFdatFile("/2300.pkg", "2300.fdat");
                motionData = ResourceUtil.loadMdatFile("/2300.pkg", "2300.mdat");
            } else {
                sheetImage = ResourceUtil.loadPackedImage("/kunwu.pkg", "kunwu.png");
                spriteData = ResourceUtil.loadPicFile("/kunwu.pkg", "kunwu.pdat");
                frameData = ResourceUtil.loadFdatFile("/kunwu.pkg", "kunwu.fdat");
                motionData = ResourceUtil.loadMdatFile("/kunwu.pkg", "kunwu.mdat");
            }
        }
        // Fresh-start test. The identical test at the skill step must see the same result, which
        // holds because isNew is only cleared there, after both tests.
        if (GameState.partyState.isNew || (GameState.mapId == 1 && GameState.progress == 100)) {
            // Worked numbers at level 2: attackPower 24, defense 6, hit 93, magic 31, maxHp 48,
            // maxMp 14, before equipment is added.
            level = 2;
            attack = 90;
            attackRange = GameState.partyState.getExpForLevel(level);
            moveRange = GameState.getExpNeeded(level);
            attackPower = (short)(12 + (level - 1) * 12);
            defense = (short)(3 + (level - 1) * 3);
            hit = (short)(90 + (level - 1) * 3);
            magic = (short)(30 + (level - 1) * 1);
            evade = 10;
            luck = 5;
            // maxHp is assigned before setHp() and maxMp before setMp(), because those setters
            // clamp to the current maximum; in the other order the value would be clamped against
            // the old maximum.
            maxHp = 24 + (level - 1) * 24;
            setHp(24 + (level - 1) * 24);
            maxMp = 8 + (level - 1) * 6;
            setMp(8 + (level - 1) * 6);
            // Each of the four rows adds the same columns: 7 to attackPower, 2 to defense, 9 to
            // hit, 8 to magic, 10 to evade and 11 to luck. The sums are cast to short, so they
            // wrap past 32767.
            short[] stats = Inventory.getInstance().findRow((short)1101);
            attackPower = (short)(attackPower + stats[7]);
            defense = (short)(defense + stats[2]);
            hit = (short)(hit + stats[9]);
            magic = (short)(magic + stats[8]);
            evade = (short)(evade + stats[10]);
            luck = (short)(luck + stats[11]);
            stats = Inventory.getInstance().findRow((short)1301);
            attackPower = (short)(attackPower + stats[7]);
            defense = (short)(defense + stats[2]);
            hit = (short)(hit + stats[9]);
            magic = (short)(magic + stats[8]);
            evade = (short)(evade + stats[10]);
            luck = (short)(luck + stats[11]);
            stats = Inventory.getInstance().findRow((short)1401);
            attackPower = (short)(attackPower + stats[7]);
            defense = (short)(defense + stats[2]);
            hit = (short)(hit + stats[9]);
            magic = (short)(magic + stats[8]);
            evade = (short)(evade + stats[10]);
            luck = (short)(luck + stats[11]);
            stats = Inventory.getInstance().findRow((short)1501);
            attackPower = (short)(attackPower + stats[7]);
            defense = (short)(defense + stats[2]);
            hit = (short)(hit + stats[9]);
            magic = (short)(magic + stats[8]);
            evade = (short)(evade + stats[10]);
            luck = (short)(luck + stats[11]);
            // A fresh hero starts with 10 experience, not zero.
            exp = 10;
        } else {
            // Restores every field from the columns saveState() wrote. currentHp and currentMp are
            // assigned directly, so they skip the clamp in setHp() and setMp().
            level = (short)GameState.partyState.unitStats[0][0];
            maxHp = GameState.partyState.unitStats[0][1];
            currentHp = GameState.partyState.unitStats[0][2];
            maxMp = GameState.partyState.unitStats[0][3];
            currentMp = GameState.partyState.unitStats[0][4];
            moveRange = GameState.partyState.unitStats[0][5];
            attackRange = GameState.partyState.unitStats[0][6];
            attack = (short)GameState.partyState.unitStats[0][7];
            attackPower = (short)GameState.partyState.unitStats[0][8];
            defense = (short)GameState.partyState.unitStats[0][9];
            hit = (short)GameState.partyState.unitStats[0][10];
            magic = (short)GameState.partyState.unitStats[0][11];
            evade = (short)GameState.partyState.unitStats[0][12];
            luck = (short)GameState.partyState.unitStats[0][13];
            exp = GameState.partyState.unitStats[0][14];
        }
        // Uses the same progress threshold as the sheet choice, so each slot number indexes
        // motionData of the sheet loaded for that progress range. A -1 marks an animation the 2300
        // set does not have.
        if (GameState.progress <= 14) {
            // Animation slots of the 2300 sprite set
            name = "\u9b54\u65cf\u65b0\u5175"; // 魔族新兵 = "Demonic Recruit"
            idleAnim = -1;
            walkAnim = 0;
            attackAnim = -1;
            guardFront = -1;
            deathAnim = 1;
            guardBack = -1;
            stateHit = -1;
            stateHitB = 0;
            stateDie = -1;
            walkBack = -1;
            walkSide = 3;
            walkFront = -1;
            eventId = 2;
            attackFront = -1;
            attackSide = 4;
            attackBack = -1;
            stateGuard = -1;
            stateGuardB = -1;
            deadBack = -1;
            stateStart = -1;
            stateBreak = 5;
            stateEnd = -1;
        } else {
            // Animation slots of the kunwu sprite set
            name = "\u9cb2\u543e"; // 鲲吾 = "Kun Wu"
            // The kunwu set fills slots 0 to 18, except the guard and deadBack slots, which stay
            // -1.
            idleAnim = 0;
            walkAnim = 1;
            attackAnim = 2;
            guardFront = 3;
            deathAnim = 4;
            guardBack = 5;
            stateHit = 6;
            stateHitB = 7;
            stateDie = 8;
            walkBack = 9;
            walkSide = 10;
            walkFront = 11;
            eventId = 12;
            attackFront = 13;
            attackSide = 14;
            attackBack = 15;
            stateGuard = -1;
            stateGuardB = -1;
            deadBack = -1;
            stateStart = 16;
            stateBreak = 17;
            stateEnd = 18;
        }
        // Transient interaction state is reset, so a rebuilt hero never starts inside an overlay,
        // a pending dialog or a door phase.
        setRoleId(0);
        setSkillId((short)0);
        animFrame = 0;
        showOverlay = false;
        confirmPending = false;
        phase = 0;
        // The only case that starts in phase 3, which turns on the confirm and key-16 handling in
        // update().
        if (GameState.mapId == 10 && GameState.progress == 1300) {
            phase = 3;
        }
        // Fixed spots win over the saved start position: progress 4300 and up places the hero at
        // tile (18,11) facing 0, and progress 2500..2516 at (6,13) facing 2. Otherwise startPos
        // supplies column 2 as x, column 1 as y and column 3 as the direction.
        if (GameState.progress >= 4300) {
            setTilePosition(18, 11);
            setDirection((byte)0);
        } else if (GameState.progress >= 2500 && GameState.progress <= 2516) {
            setTilePosition(6, 13);
            setDirection((byte)2);
        } else {
            setTilePosition((int)GameState.startPos[2], (int)GameState.startPos[1]);
            setDirection((byte)GameState.startPos[3]);
        }
        // Runs after placement, so it overrides the facing chosen above without moving the hero.
        if (GameState.progress == 100) {
            setDirection((byte)2);
        } else if (GameState.progress >= 3100 && GameState.progress <= 3103) {
            setDirection((byte)1);
        }
        // Must follow the facing changes so the standing animation matches the final direction.
        selectAnim();
        setActionKind(0);
        setActive(true);
        // Each construction starts with an empty step log.
        actionQueue = new Queue();
        loadSkillTables("Skill_KunWu.dat", "SkillInfo_KunWu.dat");
        // Must run after loadSkillTables(), which fills skillTable, and before initSkills(). A
        // fresh start keeps the file values; otherwise columns 9 and 10 of each row come from the
        // saved skill slots.
        if (GameState.partyState.isNew || (GameState.mapId == 1 && GameState.progress == 100)) {
            GameState.partyState.isNew = false;
        } else {
            for (int i = 0; i < skillTable.length; i++) {
                skillTable[i][9] = GameState.partyState.skillSlots[0][i][0];
                skillTable[i][10] = GameState.partyState.skillSlots[0][i][1];
            }
        }
        initSkills();
        saveState(false);
        saveSkillState();
    }

    /**
     * Builds the hero on the first call and again on the first call after unload().
     */
    public static BattleScreen getInstance() {
        if (instance == null) {
            instance = new BattleScreen();
        }
        return instance;
    }

    /**
     * With fullRestore true, HP and MP are refilled to their maxima before the copy, so the saved
     * row shows a full heal. With false, the current values are saved as they are.
     */
    public final void saveState(boolean fullRestore) {
        if (fullRestore) {
            currentHp = maxHp;
            currentMp = maxMp;
        }
        GameState.partyState.unitStats[0][0] = level;
        GameState.partyState.unitStats[0][1] = maxHp;
        GameState.partyState.unitStats[0][2] = currentHp;
        GameState.partyState.unitStats[0][3] = maxMp;
        GameState.partyState.unitStats[0][4] = currentMp;
        GameState.partyState.unitStats[0][5] = moveRange;
        GameState.partyState.unitStats[0][6] = attackRange;
        GameState.partyState.unitStats[0][7] = attack;
        GameState.partyState.unitStats[0][8] = attackPower;
        GameState.partyState.unitStats[0][9] = defense;
        GameState.partyState.unitStats[0][10] = hit;
        GameState.partyState.unitStats[0][11] = magic;
        GameState.partyState.unitStats[0][12] = evade;
        GameState.partyState.unitStats[0][13] = luck;
        GameState.partyState.unitStats[0][14] = exp;
    }

    /**
     * Inverse of the constructor's restore: columns 9 and 10 of every skillTable row go to
     * skillSlots[0][i]. Nothing is written while ResourceLoader.isLocked() reports true.
     */
    public final void saveSkillState() {
        Object o = null;
        if (ResourceLoader.isLocked()) {
            return;
        }
        for (int i = 0; i < skillTable.length; i++) {
            GameState.partyState.skillSlots[0][i][0] = skillTable[i][9];
            GameState.partyState.skillSlots[0][i][1] = skillTable[i][10];
        }
    }

    /**
     * Draws nothing when inactive or when no sheet is loaded. Outside the battle screen it culls
     * by view position, then draws the body by action kind, then the optional overlay.
     */
    public final void paint(Graphics g) {
        if (!active || BattleScreen.sheetImage == null) return;
        // Outside this mode, skip drawing when off screen
        if (!game.battle.BattleScreen.loaded) {
            // Margins are 20 px left and right, none above, and 70 px below. Example: viewX 100
            // and viewWidth 240 draw the hero only while pixelX is between 80 and 360.
            if (pixelX < TileMap.getInstance().viewX - 20) return;
            if (pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) return;
            if (pixelY < TileMap.getInstance().viewY) return;
            if (pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) return;
        }
        // Kinds 0, 8 and 9 use paintSprite(). Kinds 1, 2, 3 and 10 repeat its battle-or-map
        // choice, and kind 7 always uses the map drawer. Kinds not listed draw no body, though the
        // overlay below still runs.
        switch (getActionKind()) {
            case 0:  paintSprite(g); break;
            case 1:  
				if (game.battle.BattleScreen.loaded) {
                    drawFrameAt(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                } else {
                    drawSprite(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                }
				break;
            case 2:  
				if (game.battle.BattleScreen.loaded) {
                    drawFrameAt(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                } else {
                    drawSprite(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                }
				break;
            case 3:  
				 if (game.battle.BattleScreen.loaded) {
                    drawFrameAt(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                } else {
                    drawSprite(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                }
				break;
            case 5:
                // The step tables have five entries each, so moveStep above 4 draws nothing
                // instead of indexing past the end.
                if (moveStep > 4) break;
                byte[] downStep = new byte[]{17, 37, 37, 37, 37};
                byte[] sideStep = new byte[]{19, 38, 38, 38, 38};
                byte[] upStep = new byte[]{21, 39, 39, 39, 39};
                // Facing 0 uses the up table, 2 the down table, and 1 or 3 the side table.
                // Example: moveStep 0 facing 2 gives frame 17, and steps 1 to 4 give 37.
                byte frame = 0;
                switch (direction) {
                    case 0: frame = upStep[moveStep]; break;
                    case 2: frame = downStep[moveStep]; break;
                    case 1:
                    case 3: frame = sideStep[moveStep]; break;
                }
                drawFrames(g, frame, sheetImage, spriteData, frameData);
                // The extra frame from SpriteBank is drawn at the hero's pixel position only for
                // steps 0 to 3.
                if (moveStep <= 3) {
                    short shadowFrame = SpriteBank.getInstance().mapsByhit[0][moveStep];
                    drawFrameAtPoint(g, pixelX, pixelY, shadowFrame, SpriteBank.getInstance().imageByhit, SpriteBank.getInstance().pdataByhit, SpriteBank.getInstance().framesByhit);
                }
                break;
            case 7:
                drawSprite(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                break;
            case 8:  paintSprite(g); break;
            case 9:  paintSprite(g); break;
            case 10: 
                if (game.battle.BattleScreen.loaded) {
                    drawFrameAt(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                    // In battle, kind 10 also draws effect frame mapsByhit[0][animFrame] at the
                    // draw position, mirrored when facing 1. updateBattle() keeps animFrame within
                    // 0..3.
                    ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
                } else {
                    drawSprite(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
                }
				break;
        }
        if (showOverlay) {
            // The overlay is a 28x28 window on ResourceLoader.overlayImage, placed 14 px left of and 28
            // px above the hero. Shifting the image by 28 px on odd ticks switches between two
            // side-by-side frames. Example: on tick 5 the image is drawn 28 px left, so the second
            // frame shows.
            overlayX = BattleScreen.getInstance().pixelX - 14;
            // The hero's pixel position is read through getInstance(), which is this object while
            // it is the live instance.
            overlayY = BattleScreen.getInstance().pixelY - 28;
            // On map 30 with battleStep 3 to 31, the overlay is pinned to screen point (56,112)
            // rather than following the hero.
            if (GameState.mapId == 30 && GameState.partyState.battleStep > 2 && GameState.partyState.battleStep < 32) {
                g.setClip(56, 112, 28, 28);
                g.drawImage(ResourceLoader.overlayImage, 56 - 28 * (GameState.frameTick % 2), 112, 0);
            } else {
                g.setClip(overlayX - TileMap.getInstance().viewX, overlayY - TileMap.getInstance().viewY, 28, 28);
                g.drawImage(ResourceLoader.overlayImage, overlayX - TileMap.getInstance().viewX - 28 * (GameState.frameTick % 2), overlayY - TileMap.getInstance().viewY, 0);
            }
            // Restores the full-screen clip so later drawing is not cut to the 28x28 window.
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
    }

    /**
     * Acts only while this hero is the current task. Scripted story states come first and return
     * early, so door checks and input run only in story state 0.
     */
    public final void update() {
        if (TaskRegistry.getInstance().current != this) return;
        // Story states 5 to 7 walk the hero to destX,destY while party[0][1] is 0. On arrival the
        // hero faces startDir and party[0][1] becomes 1, so later ticks in these states do
        // nothing.
        if (StoryController.getInstance().getState() >= 5 && StoryController.getInstance().getState() <= 7) {
            if (GameState.party[0][1] == 0) {
                boolean reached = tryMoveTo(destX, destY, false, false);
                tick();
                if (reached) {
                    setDirection(startDir);
                    GameState.party[0][1] = 1;
                    setActionKind(0);
                    selectAnim();
                }
            }
            return;
        }
        // Any other non-zero story state just advances the story step, with no movement or input.
        if (StoryController.getInstance().getState() != 0) {
            GameState.nextStep();
            return;
        }
        // Captured before input so the standing case can tell a repeat press, which steps, from a
        // new direction, which only turns.
        byte prevDir = direction;
        int actionDir = -1;
        triggerFlag = false;
        // 0 = no door, 1 = passed a door, 2 = door still blocked
        int doorResult = 0;
        // Map 12 tests a pixel box around each of its first four doors. The box starts 11 px left
        // of and 4 px above the door tile's pixel position and is 26 by 11 px. Example: a door at
        // pixel (100,50) catches the hero from x 89 to 115 and y 46 to 57.
        if (GameState.mapId == 12) {
            int heroX = BattleScreen.getInstance().pixelX;
            int heroY = BattleScreen.getInstance().pixelY;
            for (int i = 0; i < 4; i++) {
                int doorPixelX = TileMap.getInstance().tileToPixelX(TileMap.getInstance().doorInfo[i][1], TileMap.getInstance().doorInfo[i][0]) - 11;
                int doorPixelY = TileMap.getInstance().tileToPixelY(TileMap.getInstance().doorInfo[i][1], TileMap.getInstance().doorInfo[i][0]) - 4;
                if (heroX >= doorPixelX && heroX <= doorPixelX + 26 && heroY >= doorPixelY && heroY <= doorPixelY + 11) {
                    GameState.warp(TileMap.getInstance().doorInfo[i][4], TileMap.getInstance().doorInfo[i][5], TileMap.getInstance().doorInfo[i][6], TileMap.getInstance().doorInfo[i][7]);
                    // Only the two special slots set triggerFlag; any other door on map 12 leads
                    // to the confirm dialog in the result switch.
                    if (TileMap.getInstance().randomDoorSlot == i || TileMap.getInstance().secondDoorSlot == i) {
                        triggerFlag = true;
                    }
                    doorResult = 1;
                    break;
                }
            }
        } else {
            // Other maps compare the hero's iso tile with either of two tiles per door, columns
            // 0/1 or 2/3. Column 8 gates the door: it opens only while that value is below
            // GameState.progress; otherwise the door counts as blocked.
            short count = (short)TileMap.getInstance().doorInfo.length;
            int heroTileY = TileMap.isoTileY(pixelY, pixelX);
            int heroTileX = TileMap.isoTileX(pixelY, pixelX);
            for (int i = 0; i < count; i++) {
                if ((TileMap.getInstance().doorInfo[i][0] == heroTileY && TileMap.getInstance().doorInfo[i][1] == heroTileX) || (TileMap.getInstance().doorInfo[i][2] == heroTileY && TileMap.getInstance().doorInfo[i][3] == heroTileX)) {
                    if (TileMap.getInstance().doorInfo[i][8] < GameState.progress) {
                        GameState.warp(TileMap.getInstance().doorInfo[i][4], TileMap.getInstance().doorInfo[i][5], TileMap.getInstance().doorInfo[i][6], TileMap.getInstance().doorInfo[i][7]);
                        // mapId is read here after warp() has run, not before it.
                        if (TileMap.getInstance().randomDoorSlot != i || GameState.mapId != 12) {
                            // On maps 19 and 34 a door whose column 8 is 0 passes only once,
                            // moving phase 0 to 1. Later passes give result 0, so no stage change
                            // happens.
                            if (TileMap.getInstance().doorInfo[i][8] == 0 && (GameState.mapId == 19 || GameState.mapId == 34)) {
                                if (phase == 0) {
                                    phase = 1;
                                    doorResult = 1;
                                } else {
                                    doorResult = 0;
                                }
                                break;
                            }
                            // On map 2 a door whose column 8 is 0 gives result 0 until hasPotion
                            // is set.
                            if (TileMap.getInstance().doorInfo[i][8] == 0 && (GameState.mapId == 2 && !GameState.hasPotion)) {
                                doorResult = 0;
                                break;
                            }
                            doorResult = 1;
                            break;
                        }
                        // Reached only when the door is randomDoorSlot and mapId after the warp is
                        // 12.
                        triggerFlag = true;
                        doorResult = 1;
                        break;
                    }
                    // The first blocked tick sets 61, so the increment in the result switch
                    // reaches maxWait at once and shows the message immediately.
                    if (waitCounter == 0) {
                        waitCounter = 61;
                    }
                    doorResult = 2;
                    break;
                }
            }
        }
        // 0 means no door, 1 means passed, 2 means blocked; only result 2 keeps waitCounter
        // counting.
        switch (doorResult) {
            // Clearing the counter makes the next locked door show its message on its first tick
            // again.
            case 0: confirmPending = false; waitCounter = 0; break;
            case 1:
                confirmPending = false;
                waitCounter = 0;
                if (GameState.mapId == 12) {
                    if (triggerFlag) {
                        triggerFlag = false;
                        confirmPending = false;
                        // advanceStage() runs first, then a fade is requested unless fadeState is
                        // already 3 or 4, so a running fade is not restarted.
                        advanceStage();
                        if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                            GameState.fadeState = 3;
                        }
                    } else {
                        confirmPending = true;
                        GameState.partyState.dialogBox.flag = 1;
                    }
                } else if ((GameState.mapId == 19 || GameState.mapId == 34) && phase == 1) {
                    phase = 2;
                    ResourceLoader.setChoice(56);
                } else {
                    advanceStage();
                    if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                        GameState.fadeState = 3;
                    }
                }
                break;
            // Trace: a counter of 61 becomes 62 and shows the message, then resets to 1. It then
            // climbs 2 to 61, which shows the message again 60 ticks later.
            case 2: confirmPending = false; waitCounter++; if (waitCounter >= maxWait) { waitCounter = 1; ResourceLoader.showMessage(TileMap.blockedPathText, (short)-1); } break;
        }
        switch (getActionKind()) {
            // Standing: key pairs 11/2 face 0, 13/8 face 2, 10/4 face 3 and 12/6 face 1. The first
            // pair held wins, and confirm or key 16 are read only when no direction is held.
            case 0:
                if (StoryController.getInstance().steps != null) {
                    StoryController.getInstance().findStep();
                    short idx = StoryController.getInstance().index;
                    // A found story step whose column 1 is 2 advances as soon as the hero stands
                    // still, with no key needed.
                    if (idx != -1 && StoryController.getInstance().steps[idx][1] == 2) {
                        GameState.nextStep();
                    }
                }
                if (GameState.isPressed(11) || GameState.isPressed(2)) {
                    actionDir = 0;
                    if (prevPixelY != pixelY) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                } else if (GameState.isPressed(13) || GameState.isPressed(8)) {
                    actionDir = 2;
                    if (prevPixelY != pixelY) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                } else if (GameState.isPressed(10) || GameState.isPressed(4)) {
                    actionDir = 3;
                    if (prevPixelX != pixelX) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                } else if (GameState.isPressed(12) || GameState.isPressed(6)) {
                    actionDir = 1;
                    if (prevPixelX != pixelX) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                } else if (GameState.isConfirmPressed()) {
                    // Facing choices are offered only on maps 2, 19, 34 and 36, or on map 10 at
                    // progress 1300 in phase 3.
                    if (GameState.mapId == 2 || (GameState.mapId == 10 && GameState.progress == 1300 && phase == 3) || GameState.mapId == 36 || GameState.mapId == 19 || GameState.mapId == 34) {
                        handleSelection();
                    }
                    // Check the eight neighbouring tiles and the own tile for a story trigger
                    boolean interacted = false;
                    int targetTileX = 0;
                    int targetTileY = 0;
                    // Tiles are tried row above first, left to right, then the own row, then the
                    // row below. The first opened tile wins, so one press calls onTouch() at most
                    // once.
                    if (StoryController.getInstance().steps != null) {
                        if (TileMap.getInstance().isTileOpened(tileX - 1, tileY - 1)) {
                            interacted = true;
                            targetTileX = tileX - 1;
                            targetTileY = tileY - 1;
                        } else if (TileMap.getInstance().isTileOpened(tileX, tileY - 1)) {
                            interacted = true;
                            targetTileX = tileX;
                            targetTileY = tileY - 1;
                        } else if (TileMap.getInstance().isTileOpened(tileX + 1, tileY - 1)) {
                            interacted = true;
                            targetTileX = tileX + 1;
                            targetTileY = tileY - 1;
                        } else if (TileMap.getInstance().isTileOpened(tileX - 1, tileY)) {
                            interacted = true;
                            targetTileX = tileX - 1;
                            targetTileY = tileY;
                        } else if (TileMap.getInstance().isTileOpened(tileX, tileY)) {
                            interacted = true;
                            targetTileX = tileX;
                            targetTileY = tileY;
                        } else if (TileMap.getInstance().isTileOpened(tileX + 1, tileY)) {
                            interacted = true;
                            targetTileX = tileX + 1;
                            targetTileY = tileY;
                        } else if (TileMap.getInstance().isTileOpened(tileX - 1, tileY + 1)) {
                            interacted = true;
                            targetTileX = tileX - 1;
                            targetTileY = tileY + 1;
                        } else if (TileMap.getInstance().isTileOpened(tileX, tileY + 1)) {
                            interacted = true;
                            targetTileX = tileX;
                            targetTileY = tileY + 1;
                        } else if (TileMap.getInstance().isTileOpened(tileX + 1, tileY + 1)) {
                            interacted = true;
                            targetTileX = tileX + 1;
                            targetTileY = tileY + 1;
                        }
                        if (interacted) {
                            StoryController.getInstance().onTouch(targetTileX, targetTileY);
                        }
                    }
                    // Open nearby objects of kind 9 and hand out their rewards
                    if (ThingLoader.things != null) {
                        int i = ThingLoader.things.size();
                        for (int j = 0; j < i; j++) {
                            Door obj = (Door) ThingLoader.things.elementAt(j);
                            // Only phase 0 objects react. Opening one moves it to phase 1, so a
                            // second press on the same object gives no second reward.
                            if (obj != null && obj.kind == 9 && obj.phase > -1) {
                                switch (obj.phase) {
                                    case 0: {
                                        int x = BattleScreen.getInstance().getTileX();
                                        int y = BattleScreen.getInstance().getTileY();
                                        // The object must be within one tile on both axes.
                                        // Example: a hero at (5,5) reaches an object at (6,4) but
                                        // not one at (7,5).
                                        if (Math.abs(x - obj.tileX) <= 1 && Math.abs(y - obj.tileY) <= 1) {
                                            obj.phase = 1;
                                            obj.timer = 0;
                                            // visited is indexed by objectId - 100 and the effect
                                            // list by objectId - 93. Example: objectId 105 marks
                                            // visited[5] and reads effectIds[12].
                                            StoryController.getInstance().visited[obj.objectId - 100] = true;
                                            obj.message = (short)(obj.objectId - 93);
                                            // Entry 0 of the effect list is an experience reward,
                                            // and only positive values count. The value 4006
                                            // advances BattleState progress. Any other value of 0
                                            // or more is passed to addItem.
                                            for (int k = 0; k < StoryController.getInstance().effectIds[obj.message].length; k++) {
                                                short effectVal = StoryController.getInstance().effectIds[obj.message][k];
                                                if (k == 0) {
                                                    // Experience reward
                                                    if (effectVal > 0) {
                                                        // setExp() caps the sum at maxExp.
                                                        BattleScreen.getInstance().setExp(BattleScreen.getInstance().exp + effectVal);
                                                    }
                                                } else if (effectVal == 4006) {
                                                    BattleState.getInstance().advanceProgress(effectVal, (short)1);
                                                } else if (effectVal > -1) {
                                                    Inventory.getInstance().addItem(effectVal);
                                                }
                                            }
                                        }
                                    }
                                    default: break;
                                }
                            }
                        }
                    }
                } else if (GameState.isKeyPressed(16) && phase == 3) {
                    ResourceLoader.setChoice(63);
                }
                // Example: facing 2 and pressing 11 turns the hero to 0 and stays in kind 0. If 11
                // is still held on the next tick, prevDir equals the new direction and the hero
                // steps in kind 1.
                if (actionDir >= 0) {
                    setDirection((byte)actionDir);
                    if (prevDir == actionDir) {
                        setActionKind(1);
                        commitMove(prevDir, (byte)actionDir);
                    } else {
                        setActionKind(0);
                        selectAnim();
                    }
                } else {
                    // With no direction key, the standing animation is refreshed each tick.
                    selectAnim();
                }
                break;

            // Walking: a held key keeps calling commitMove() with the previous direction, and
            // releasing every key drops back to kind 0. A different key makes commitMove() turn
            // instead of step.
            case 1:
                if (GameState.isPressed(11) || GameState.isPressed(2)) {
                    if (prevPixelY != pixelY) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                    commitMove(prevDir, (byte)0);
                } else if (GameState.isPressed(13) || GameState.isPressed(8)) {
                    if (prevPixelY != pixelY) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                    commitMove(prevDir, (byte)2);
                } else if (GameState.isPressed(10) || GameState.isPressed(4)) {
                    if (prevPixelX != pixelX) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                    commitMove(prevDir, (byte)3);
                } else if (GameState.isPressed(12) || GameState.isPressed(6)) {
                    if (prevPixelX != pixelX) {
                        moved = true;
                    } else {
                        moved = false;
                    }
                    commitMove(prevDir, (byte)1);
                } else {
                    setActionKind(0);
                    selectAnim();
                }
                break;

            case 2:
                animateMove();
                break;

            case 3:
                animateAttack();
                break;

            // Kind 7 follows a facing choice. It plays the walk slot for the current direction
            // once, then returns to kind 0 when the frame reaches that animation's length.
            case 7: {
                Actor self = this;
                advanceFrame();
                switch (self.direction) {
                    case 0: self.setAnimState(self.walkFront); break;
                    case 1:
                    case 3: self.setAnimState(self.walkSide); break;
                    case 2: self.setAnimState(self.walkBack); break;
                }
                // The bound uses motionData of this class's sheet, so the slot read from the Actor
                // reference must index that sheet.
                if (self.getFrame() >= BattleScreen.motionData[self.getAnimState()].length) {
                    self.setActionKind(0);
                }
                break;
            }

            // Choosing between two candidates: every direction key toggles stepIndex and moves the
            // mirror highlight. Confirm hands the highlighted one to handleSelection(), which
            // keeps it and drops the other.
            case 8:
                if (GameState.isConfirmPressed()) {
                    handleSelection();
                }
                if (GameState.isKeyPressed(10) || GameState.isKeyPressed(4)) {
                    if (stepIndex == 0) {
                        stepIndex = 1;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(false);
                    } else {
                        stepIndex = 0;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(false);
                    }
                }
                if (GameState.isKeyPressed(12) || GameState.isKeyPressed(6)) {
                    if (stepIndex == 0) {
                        stepIndex = 1;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(false);
                    } else {
                        stepIndex = 0;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(false);
                    }
                }
                if (GameState.isKeyPressed(11) || GameState.isKeyPressed(2)) {
                    if (stepIndex == 0) {
                        stepIndex = 1;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(false);
                    } else {
                        stepIndex = 0;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(false);
                    }
                }
                if (GameState.isKeyPressed(13) || GameState.isKeyPressed(8)) {
                    if (stepIndex == 0) {
                        stepIndex = 1;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(false);
                    } else {
                        stepIndex = 0;
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setMirror(true);
                        ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[1])).setMirror(false);
                    }
                }
                break;
        }
    }

    /**
     * When the direction differs it only turns and shows the standing animation. Otherwise it
     * moves one step to nextStepPosition(), logs the step if moved is set, updates the tile and
     * trims the log when there are no followers.
     */
    private final void commitMove(byte prevDir, byte newDir) {
        if (prevDir != newDir) {
            setDirection(newDir);
            setActionKind(0);
            selectAnim();
            return;
        }
        BattleScreen self = this;
        // Only the current task may step, even though the turn above is done for any caller.
        if (TaskRegistry.getInstance().current != self) return;
        self.advanceFrame();
        int[] nextPos = self.nextStepPosition();
        // Vertical directions save prevPixelY and horizontal ones save prevPixelX before the move.
        // update() compares these on the next tick to set moved.
        switch (self.direction) {
            // The logged record holds the position after the step, so followers reading
            // actionQueue replay the hero's path in order.
            case 0: self.setAnimState(self.guardBack); self.prevPixelY = self.pixelY; self.pixelX = nextPos[0]; self.pixelY = nextPos[1]; if (self.moved) { self.actionQueue.addElement(new ActionRecord(self.direction, self.getActionKind(), self.pixelX, self.pixelY, self.selected)); } break;
            case 1: self.setAnimState(self.deathAnim); self.prevPixelX = self.pixelX; self.pixelX = nextPos[0]; self.pixelY = nextPos[1]; if (self.moved) { self.actionQueue.addElement(new ActionRecord(self.direction, self.getActionKind(), self.pixelX, self.pixelY, self.selected)); } break;
            case 2: self.setAnimState(self.guardFront); self.prevPixelY = self.pixelY; self.pixelX = nextPos[0]; self.pixelY = nextPos[1]; if (self.moved) { self.actionQueue.addElement(new ActionRecord(self.direction, self.getActionKind(), self.pixelX, self.pixelY, self.selected)); } break;
            case 3: self.setAnimState(self.deathAnim); self.prevPixelX = self.pixelX; self.pixelX = nextPos[0]; self.pixelY = nextPos[1]; if (self.moved) { self.actionQueue.addElement(new ActionRecord(self.direction, self.getActionKind(), self.pixelX, self.pixelY, self.selected)); } break;
        }
        // Must follow the pixel change so tile-based checks such as doors and story tiles see the
        // new tile.
        self.syncTile();
        // With no companion in party slot 1 nothing reads the log, so it is emptied every step
        // instead of growing.
        if (GameState.party[1][0] == -1) {
            self.actionQueue.removeAllElements();
        }
    }

    /**
     * After this the next getInstance() rebuilds the hero and reloads the sheet chosen by the
     * progress at that time.
     */
    public void unload() {
        if (BattleScreen.sheetImage != null) {
            BattleScreen.sheetImage = null;
            BattleScreen.spriteData = null;
            BattleScreen.frameData = null;
            BattleScreen.motionData = null;
        }
        instance = null;
    }

    /**
     * Picks the standing animation for the facing. With altAnimOn it uses the alternate slots
     * stateDie, stateHitB or stateHit, and at progress 100 facing 2 also uses stateHit. Example:
     * facing 3 with altAnimOn off gives walkAnim.
     */
    public final void selectAnim() {
        advanceFrame();
        switch (direction) {
            case 0:
                if (GameState.altAnimOn) {
                    setAnimState(stateDie);
                } else {
                    setAnimState(attackAnim);
                }
                break;
            case 1:
            case 3:
                if (GameState.altAnimOn) {
                    setAnimState(stateHitB);
                } else {
                    setAnimState(walkAnim);
                }
                break;
            case 2:
                if (GameState.altAnimOn || GameState.progress == 100) {
                    setAnimState(stateHit);
                } else {
                    setAnimState(idleAnim);
                }
                break;
        }
    }

    /**
     * In battle, frames are drawn through drawFrameAt(); elsewhere through drawSprite().
     */
    private void paintSprite(Graphics g) {
        if (game.battle.BattleScreen.loaded) {
            drawFrameAt(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
        } else {
            drawSprite(g, getAnimState(), sheetImage, spriteData, frameData, motionData);
        }
    }

    /**
     * The frame advances only while selected is true. Stance 0 uses the walk slots and stance 1
     * the attack slots. At the end of the animation the frame resets and selected clears, so each
     * selection plays the animation once and then holds frame 0.
     */
    private void animateMove() {
        if (TaskRegistry.getInstance().current != this) {
            return;
        }
        if (selected) advanceFrame();
        switch (getStance()) {
            case 0:
                switch (direction) {
                    case 0:
                        if (getFrame() >= BattleScreen.motionData[walkFront].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(walkFront);
                        break;
                    case 1:
                    case 3:
                        if (getFrame() >= BattleScreen.motionData[walkSide].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(walkSide);
                        break;
                    case 2:
                        if (getFrame() >= BattleScreen.motionData[walkBack].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(walkBack);
                        break;
                }
                break;
            case 1:
                switch (direction) {
                    case 0:
                        if (getFrame() >= BattleScreen.motionData[attackBack].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(attackBack);
                        break;
                    case 1:
                    case 3:
                        if (getFrame() >= BattleScreen.motionData[attackSide].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(attackSide);
                        break;
                    case 2:
                        if (getFrame() >= BattleScreen.motionData[attackFront].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(attackFront);
                        break;
                }
                break;
        }
    }

    /**
     * The frame is held at the animation's frame count once it reaches the end, so repeated calls
     * keep the final position instead of looping.
     */
    public final void animateAttack() {
        if (TaskRegistry.getInstance().current != this) {
            return;
        }
        advanceFrame();
        int frameCount = BattleScreen.motionData[eventId].length;
        if (getFrame() >= frameCount) {
            setFrame(frameCount);
        }
        setAnimState(eventId);
    }

    /**
     * Shows the walk slot for the facing, the same slots kind 7 uses.
     */
    public final void playIdle() {
        advanceFrame();
        switch (direction) {
            case 0:
                setAnimState(walkFront);
                break;
            case 1:
            case 3:
                setAnimState(walkSide);
                break;
            case 2:
                setAnimState(walkBack);
                break;
        }
    }

    /**
     * Returns 0 while ResourceLoader.isPaused() reports true; getLuck() and getMagic() follow the
     * same rule.
     */
    public final int getMoveRange() {
        Object o = null;
        if (ResourceLoader.isPaused()) {
            return 0;
        } else {
            return this.moveRange;
        }
    }

    public final int getMaxMp() {
        return this.maxMp;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    public final short getLevel() {
        return this.level;
    }

    public final short getHit() {
        return this.hit;
    }

    public final int getAttackRange() {
        return this.attackRange;
    }

    public final short getEvasion() {
        return this.evade;
    }

    public final short getDefense() {
        return this.defense;
    }

    public final int getMp() {
        return this.currentMp;
    }

    public final int getHp() {
        return this.currentHp;
    }

    public final short getLuck() {
        Object o = null;
        if (ResourceLoader.isPaused()) {
            return 0;
        } else {
            return this.luck;
        }
    }

    public final short getMagic() {
        Object o = null;
        if (ResourceLoader.isPaused()) {
            return 0;
        } else {
            return this.magic;
        }
    }

    public final short getAttack() {
        return this.attack;
    }

    public final short getAttackPower() {
        return this.attackPower;
    }

    public final int getExp() {
        return this.exp;
    }

    /**
     * In kind 0 it scans menuItems for ones whose top-left tile sits at one of eight offsets from
     * the hero. In kind 8 it keeps the highlighted candidate. With two candidates it opens kind 8;
     * with one it turns both to face each other and clears the selection.
     */
    private void handleSelection() {
        switch (getActionKind()) {
            case 0:
				int actTileY;
				int actTileX;
                int cursorTileX;
				int cursorTileY;
                int menuCount = GameState.menuItems.size();
                for (int i = 0; i < menuCount; i++) {
                    SpriteGroup npc = (SpriteGroup)GameState.menuItems.elementAt(i);
                    // The hero's own tile is re-read for every item; cursorTile holds the hero and
                    // actTile then holds the item.
                    actTileY = getTileY();
                    actTileX = getTileX();
                    cursorTileY = actTileY;
                    cursorTileX = actTileX;

                    actTileY = npc.topLeft.getTileY();
                    actTileX = npc.topLeft.getTileX();

                    // Offsets pair up per facing slot. Example: hero (5,5) and item top-left (5,4)
                    // give dy -1 and dx 0, which is slot 0, and the hero then faces 0.
                    int priority = -1;

                    // Map the neighbour's tile offset to the facing slot 0..3
                    if (actTileY - cursorTileY == -1 && actTileX - cursorTileX == 0) 				  { priority = 0; }
                    else if (actTileY - cursorTileY == -1 && actTileX - cursorTileX == -1) 			  { priority = 0; }
                    else if (actTileY - cursorTileY == 2 && actTileX - cursorTileX == 0) 			  { priority = 1; }
                    else if (actTileY - cursorTileY == 2 && actTileX - cursorTileX == -1) 			  { priority = 1; }
                    else if (actTileY - cursorTileY == 0 && actTileX - cursorTileX == -2) 			  { priority = 2; }
                    else if (actTileY - cursorTileY == 1 && actTileX - cursorTileX == -2) 			  { priority = 2; }
                    else if (actTileY - cursorTileY == 0 && actTileX - cursorTileX == 1)  			  { priority = 3; }
                    else if (actTileY - cursorTileY == 1 && actTileX - cursorTileX == 1)  			  { priority = 3; }

                    // The first match fills slot 0 and every later match overwrites slot 1. With
                    // three or more neighbours, only the first and the last are offered.
                    if (priority != -1) {
                        if (selectedIdx[0] == -1) {
                            selectedIdx[0] = (short)i;
                            selectedDir[0] = (short)priority;
                        } else {
                            selectedIdx[1] = (short)i;
                            selectedDir[1] = (short)priority;
                            stepIndex = 0;
                        }
                    }
                }
                break;
            // Dropping slot 1 leaves exactly one candidate, so the single-candidate branch below
            // runs in the same call.
            case 8:
                // Keep the currently highlighted one of the two candidates
                if (stepIndex == 0) {
                    selectedIdx[1] = -1;
                } else {
                    selectedIdx[0] = selectedIdx[1];
                    selectedDir[0] = selectedDir[1];
                    selectedIdx[1] = -1;
                }
                break;
        }
        // The first candidate is highlighted when the choice opens.
        if (selectedIdx[0] != -1 && selectedIdx[1] != -1) {
            // Two candidates: let the player choose between them
            setActionKind(8);
            stepIndex = 0;
            ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[stepIndex])).setMirror(true);
        }
        // Slot-to-direction mapping: 0 faces 0, 1 faces 2, 2 faces 3 and 3 faces 1. The item is
        // set to the same direction value, then kind 7 plays the turn animation.
        if (selectedIdx[0] != -1 && selectedIdx[1] == -1) {
            confirmIdx = selectedDir[0];
            if (confirmIdx == -1) return;
            // Face the chosen one and make it face back
            switch (confirmIdx) {
                case 0:
                    setDirection((byte)0);
                    setActionKind(7);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setAll((byte)0);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).refresh();
                    break;
                case 1:
                    setDirection((byte)2);
                    setActionKind(7);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setAll((byte)2);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).refresh();
                    break;
                case 2:
                    setDirection((byte)3);
                    setActionKind(7);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setAll((byte)3);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).refresh();
                    break;
                case 3:
                    setDirection((byte)1);
                    setActionKind(7);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).setAll((byte)1);
                    ((SpriteGroup)GameState.menuItems.elementAt(selectedIdx[0])).refresh();
                    break;
            }
            // Reset selection state
            selectedIdx[0] = -1;
            selectedIdx[1] = -1;
            selectedDir[0] = -1;
            selectedDir[1] = -1;
            confirmIdx = -1;
            stepIndex = -1;
        }
    }

    public final void setMoveRange(int value) {
        this.moveRange = value;
    }

    public final void setMaxMp(int value) {
        this.maxMp = value;
    }

    public final void setMaxHp(int value) {
        this.maxHp = value;
    }

    public final void setLevel(short value) {
        this.level = value;
    }

    public final void setHit(short value) {
        this.hit = value;
    }

    public final void setAttackRange(int value) {
        this.attackRange = value;
    }

    public final void setEvade(short value) {
        this.evade = value;
    }

    public final void setDefense(short value) {
        Object o = null;
        if (ResourceLoader.isPaused()) {
            return;
        } else {
            this.defense = value;
        }
    }

    /**
     * Clamps only from above; a negative value is stored as given. setHp() works the same way.
     */
    public final void setMp(int value) {
        this.currentMp = value;
        if (this.currentMp > this.maxMp) {
            this.currentMp = this.maxMp;
        }
    }

    public final void setHp(int value) {
        this.currentHp = value;
        if (this.currentHp > this.maxHp) {
            this.currentHp = this.maxHp;
        }
    }

    public final void setLuck(short value) {
        this.luck = value;
    }

    public final void setMagic(short value) {
        this.magic = value;
    }

    public final void setAttack(short value) {
        this.attack = value;
    }

    public final void setAttackPower(short value) {
        this.attackPower = value;
    }

    /**
     * Example: exp 99990 plus 20 gives 100010, which is stored as 99999.
     */
    public final void setExp(int value) {
        this.exp = value;
        if (this.exp > maxExp) {
            this.exp = maxExp;
        }
    }

    /**
     * Type 1 shows the alternate standing slots, the same ones selectAnim() uses with altAnimOn.
     * Any other type shows the attack slots for the facing.
     */
    public final void playAnim(int animType) {
        advanceFrame();
        if (animType == 1) {
            switch (direction) {
                case 0:
                    setAnimState(stateDie);
                    break;
                case 1:
                case 3:
                    setAnimState(stateHitB);
                    break;
                case 2:
                    setAnimState(stateHit);
                    break;
            }
        } else {
            switch (direction) {
                case 0:
                    setAnimState(attackBack);
                    break;
                case 1:
                case 3:
                    setAnimState(attackSide);
                    break;
                case 2:
                    setAnimState(attackFront);
                    break;
            }
        }
    }

    /**
     * paint() stops drawing once moveStep passes 4, and this call returns the hero to kind 0 at
     * that point. moveStep itself is not reset here.
     */
    public final void advanceStep() {
        moveStep++;
        if (moveStep > 4) {
            setActionKind(0);
            selectAnim();
        }
    }

    /**
     * Frees the tile count at the old tile, moves the hero to tile (24,24), keeps the facing and
     * centres the view there. Followers are then placed on the hero's tile, and every task with a
     * type id from 1000 to 1999 is sent back to its first waypoint facing 0 in kind 1.
     */
    public final void beginTurn() {
        TileMap.getInstance().decrementTileCount(tileX, tileY);
        setDirection(direction);
        setTilePosition(24, 24);
        setActionKind(0);
        selectAnim();
        TileMap.getInstance().setViewCenter(getX(), getY());
        // Bring the party members listed in the event flags along
        for (int i = 1; i < GameState.party.length && GameState.party[i][0] != -1; i++) {
            switch (GameState.party[i][0]) {
                case 1:
                    resetUnit(SkillScreen.getInstance());
                    SkillScreen.getInstance().selectAnim();
                    break;
                case 2:
                    resetUnit(Hero.getInstance());
                    Hero.getInstance().selectAnim();
                    break;
                case 3:
                    resetUnit(SkillMenu.getInstance());
                    SkillMenu.getInstance().selectAnim();
                    break;
                case 4:
                    resetUnit(HeiChaoSkillScreen.getInstance());
                    HeiChaoSkillScreen.getInstance().selectAnim();
                    break;
            }
        }
        int taskCount = TaskRegistry.getInstance().tasks.size();
        for (int i = 0; i < taskCount; i++) {
            Actor task = (Actor)TaskRegistry.getInstance().tasks.elementAt(i);
            if (task == null) continue;
            // Only tasks with type ids from 1000 to 1999 are reset; everything else is skipped.
            if (task.getTypeId() < 1000 || task.getTypeId() >= 2000) continue;
            Unit obj = (Unit)task;
            TileMap.getInstance().decrementTileCount(obj.getTileX(), obj.getTileY());
            obj.pixelX = obj.waypoints[0][0];
            obj.pixelY = obj.waypoints[0][1];
            // The isoTile helpers take y before x, the same order update() uses.
            obj.setTilePosition(TileMap.isoTileX(obj.pixelY, obj.pixelX), TileMap.isoTileY(obj.pixelY, obj.pixelX));
            obj.setDirection((byte)0);
            obj.setActionKind(1);
            obj.state = 0;
            obj.setActive(true);
        }
    }

    /**
     * Frees the follower's old tile count, puts it on the hero's tile facing the hero's direction,
     * and empties both its own and its owner's step logs so no old path is replayed.
     */
    private void resetUnit(Actor slot) {
        TileMap.getInstance().decrementTileCount(slot.getTileX(), slot.getTileY());
        slot.setDirection(this.direction);
        slot.setTilePosition(tileX, tileY);
        slot.setActionKind(0);
        // Reset move logs
        slot.owner.actionQueue.removeAllElements();
        slot.actionQueue.removeAllElements();
    }

    /**
     * Does nothing on maps 9, 21, 22, 23, 31, 32, 33, 34 and 37. On map 36 only progress 3201 and
     * 3901 move on; elsewhere the listed values round up to the next hundred. Example: 212 becomes
     * (2 + 1) * 100 = 300, and 4006 becomes 4100.
     */
    private static void advanceStage() {
        if (GameState.mapId != 9
                && GameState.mapId != 21
                && GameState.mapId != 22
                && GameState.mapId != 23
                && GameState.mapId != 31
                && GameState.mapId != 32
                && GameState.mapId != 33
                && GameState.mapId != 34
                && GameState.mapId != 37) {
            if (GameState.mapId == 36) {
                switch (GameState.progress) {
                    case 3201:
                    case 3901:
                        GameState.progress = (short)((GameState.progress / 100 + 1) * 100);
                    default:
                        break;
                }
            } else {
                switch (GameState.progress) {
                    case 104:
                    case 212:
                    case 301:
                    case 402:
                    case 502:
                    case 610:
                    case 701:
                    case 801:
                    case 902:
                    case 1001:
                    case 1106:
                    case 1210:
                    case 1310:
                    case 1408:
                    case 1503:
                    case 1703:
                    case 1906:
                    case 2010:
                    case 2102:
                    case 2201:
                    case 2403:
                    case 2517:
                    case 2701:
                    case 2902:
                    case 3005:
                    case 3104:
                    case 3408:
                    case 3602:
                    case 3706:
                    case 4006:
                    case 4101:
                        GameState.progress = (short)((GameState.progress / 100 + 1) * 100);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The battle-mode counterpart of update(): it only drives animation by action kind and reads
     * no input.
     */
    public final void updateBattle() {
        // Advance animation frame based on current action
        switch (getActionKind()) {
            case 0:
                selectAnim();
                break;
            case 2:
                animateMove();
                break;
            case 3:
                animateAttack();
                break;
            // Kind 10 runs for four ticks. When animFrame would reach 4 it resets to 0 and kind 0
            // is set, but the animation slot is still applied on that tick. Only facing 0 also
            // clears selected when its animation wraps.
            case 10:
                // Cycle the overlay through 4 frames
				BattleScreen actor = this;
				if (TaskRegistry.getInstance().current == actor) {
					actor.advanceFrame();
					actor.animFrame++;
					if (actor.animFrame > 3) {
						actor.animFrame = 0;
						actor.setActionKind(0);
					}
					switch (actor.direction) {
						case 0:
							if (actor.getFrame() >= BattleScreen.motionData[actor.stateEnd].length) {
								actor.resetFrame();
								actor.selected = false;
							}
							actor.setAnimState(actor.stateEnd);
							break;
						case 1:
						case 3:
							if (actor.getFrame() >= BattleScreen.motionData[actor.stateBreak].length) {
								actor.resetFrame();
							}
							actor.setAnimState(actor.stateBreak);
							break;
						case 2:
							if (actor.getFrame() >= BattleScreen.motionData[actor.stateStart].length) {
								actor.resetFrame();
							}
							actor.setAnimState(actor.stateStart);
							break;
					}
				}
				break;
			default:
                break;
        }
    }

    /**
     * How the last party scene ended: 3 after the companions were sent away, 5 after they were
     * brought back to the hero's tile.
     */
    public byte exitMode = 0;
}
