/*
 * Builds and drives one actor on the map and in battle. The constructor loads a sprite sheet and
 * frame tables once into static fields. On the first visit it fills the stats from level-24
 * formulas plus five inventory rows; on later visits it reads them from row 4 of
 * GameState.partyState.unitStats. It then places the actor behind the current actor or at an
 * NpcData row, and writes its stats and skill slots back at once. update() moves the actor on the
 * map, updateBattle() steps its battle animation, and each picks an animation row that paint()
 * draws. Changes survive unload() only if saveState and saveSkillState copy them into partyState,
 * because a later constructor restores from those arrays.
 */
package app.battle2;

import app.actor.ActionRecord;
import app.actor.Actor;
import app.actor.SpriteBank;
import app.battle.NpcData;
import app.gamedata.Inventory;
import app.map.TileMap;
import app.util.Queue;
import app.util.ResourceUtil;
import game.battle.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import game.story.StoryController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every caller shares one instance through getInstance(). The constructor runs again only after
 * unload() clears that instance.
 */
public final class HeiChaoSkillScreen extends Actor {

    /**
     * Holds the shared instance. It is null until the first getInstance() call and again after
     * unload().
     */
    private static HeiChaoSkillScreen instance = null;
    /**
     * The sheet and its three tables are static, so they outlive a single instance. The
     * constructor reloads them only when skillImage is null.
     */
    private static Image skillImage = null;
    private static short[] frameData;
    private static short[][] frameTable;
    private static short[][] animData;
    /**
     * Set before getInstance() constructs the actor. The value 100 places it behind the current
     * actor; any other value is used as an NpcData row index.
     */
    public static int skillIndex;
    /**
     * Static flag set by the constructor. It tells update() whether to run the follow and cutscene
     * logic.
     */
    public static boolean inSkillMode;

    private short cost = 0;
    private short speed = 0;
    private short power = 0;
    private short mp = 0;
    private short range = 0;
    private short defense = 0;
    private short stock = 0;
    public short level = 0;
    private int exp = 0;
    private int curExp = 0;
    /**
     * Counts the hit-effect frames of action kind 10. updateBattle() advances it and paint() uses
     * it to pick the frame.
     */
    private short animStep = 0;

    private HeiChaoSkillScreen() {
        int i;
        if (skillImage == null) {
            skillImage = ResourceUtil.loadPackedImage("/heichao.pkg",
                    "heichao.png");
            frameData = ResourceUtil.loadPicFile("/heichao.pkg", "heichao.pdat");
            frameTable = ResourceUtil.loadFdatFile("/heichao.pkg", "heichao.fdat");
            animData = ResourceUtil.loadMdatFile("/heichao.pkg", "heichao.mdat");
        }
        // The index is read once here, so changing skillIndex later does not move an actor that
        // already exists.
        i = skillIndex;
        if (GameState.partyState.firstVisit) {
            // Worked values at level 24, before equipment: power 12+23*12=288, speed 3+23*3=72,
            // range 90+23*3=159, mp 30+23=53, maxHp 20+23*21=503 and maxMp 22+23*22=528.
            level = (short) 24;
            cost = 30;
            curExp = GameState.partyState.getExpForLevel(level);
            exp = GameState.getExpNeeded(level);
            power = (short) (12 + (level - 1) * 12);
            speed = (short) (3 + (level - 1) * 3);
            range = (short) (90 + (level - 1) * 3);
            mp = (short) (30 + (level - 1) * 1);
            defense = 25;
            stock = 5;
            // maxHp and maxMp must be set before setCurHp and setCurMp, because those setters
            // clamp to the current maximum. If the order were reversed, the clamp would cut the
            // starting values.
            maxHp = 20 + (level - 1) * 21;
            setCurHp(20 + (level - 1) * 21);
            maxMp = 22 + (level - 1) * 22;
            setCurMp(22 + (level - 1) * 22);
            // Each call adds the matching columns of that inventory row to six stats. It does not
            // touch level, hp or mp maxima, or exp.
            loadEquipBonus((short) 1115);
            loadEquipBonus((short) 1211);
            loadEquipBonus((short) 1315);
            loadEquipBonus((short) 1413);
            loadEquipBonus((short) 1508);
        } else {
            // Fields are read in the same order and at the same indices that saveState() writes,
            // so both lists must change together.
            level = (short) GameState.partyState.unitStats[4][0];
            maxHp = GameState.partyState.unitStats[4][1];
            currentHp = GameState.partyState.unitStats[4][2];
            maxMp = GameState.partyState.unitStats[4][3];
            currentMp = GameState.partyState.unitStats[4][4];
            exp = GameState.partyState.unitStats[4][5];
            curExp = GameState.partyState.unitStats[4][6];
            cost = (short) GameState.partyState.unitStats[4][7];
            power = (short) GameState.partyState.unitStats[4][8];
            speed = (short) GameState.partyState.unitStats[4][9];
            range = (short) GameState.partyState.unitStats[4][10];
            mp = (short) GameState.partyState.unitStats[4][11];
            defense = (short) GameState.partyState.unitStats[4][12];
            stock = (short) GameState.partyState.unitStats[4][13];
        }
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
        name = "\u9ed1\u6f6e";
        int index = i;
        // Follower mode: the actor joins the action-queue chain and takes its role and skill id 4
        // directly. It does not read them from NpcData.
        if (index == 100) {
            inSkillMode = true;
            setRoleId(4);
            setSkillId((short) 4);
            if (GameState.progress >= 3100 && GameState.progress <= 3103) {
                // The horizontal position subtracts TileMap.mapOffsetX, the same offset
                // applied to NPC placement below. The tile position is then derived from the
                // adjusted pixels.
                pixelX = 330 - TileMap.mapOffsetX;
                pixelY = 128;
                setDirection((byte) 3);
            } else {
                // Outside that progress range the actor starts on top of the current actor, with
                // the same pixel position and facing.
                Actor playerActor = GameState.getCurrent();
                pixelX = playerActor.pixelX;
                pixelY = playerActor.pixelY;
                setDirection(playerActor.direction);
            }
            // Tile coordinates are always derived from the pixel position just set. Each isoTile
            // call takes pixelY first and pixelX second.
            setTilePosition(TileMap.isoTileX(pixelY, pixelX), TileMap.isoTileY(pixelY, pixelX));
            setActionKind(0);
            setActive(true);
            // A fresh queue is created for this instance. update() fills it with replayed records
            // for anything trailing this actor.
            actionQueue = new Queue();
        } else {
            int npcIndex = index;
            inSkillMode = false;
            setRoleId(NpcData.getCell(npcIndex, 0));
            setSkillId((short) NpcData.getCell(npcIndex, 1));
            pixelX = NpcData.getCell(npcIndex, 2) - TileMap.mapOffsetX;
            pixelY = NpcData.getCell(npcIndex, 3);
            setDirection((byte) NpcData.getCell(npcIndex, 6));
            setTilePosition(TileMap.isoTileX(pixelY, pixelX),
                    TileMap.isoTileY(pixelY, pixelX));
            setActionKind(0);
            setActive(true);
            // The progress ranges override the earlier setActive(true). In 3000–3004 the actor is
            // hidden; in 3400–3407 it stays active and its tile is left as is. Outside both ranges
            // its tile gets state 1.
            if (GameState.progress >= 3000 && GameState.progress <= 3004) {
                setActive(false);
            } else if (GameState.progress >= 3400 && GameState.progress <= 3407) {
                setActive(true);
            } else {
                TileMap.getInstance().setTileState(tileX, tileY, 1);
            }
        }
        selectAnim();
        // The skill tables must be loaded before the restore loop below, because the loop writes
        // columns 9 and 10 of skillTable.
        loadSkillTables("Skill_HeiChao.dat", "SkillInfo_HeiChao.dat");
        if (GameState.partyState.firstVisit) {
            // firstVisit is cleared only after both checks in this constructor have read it. Any
            // later construction therefore restores from partyState.
            GameState.partyState.firstVisit = false;
        } else {
            int idx = 0;
            while (idx < skillTable.length) {
                skillTable[idx][9] = GameState.partyState.skillSlots[4][idx][0];
                skillTable[idx][10] = GameState.partyState.skillSlots[4][idx][1];
                idx++;
            }
        }
        initSkills();
        // With false, saveState keeps current hp and mp and only mirrors the fields. A first visit
        // is then persisted at once.
        saveState(false);
        saveSkillState();
    }

    private void loadEquipBonus(short itemId) {
        // The row's columns map as 7 to power, 2 to speed, 9 to range, 8 to mp, 10 to defense and
        // 11 to stock.
        short[] stats = Inventory.getInstance().findRow(itemId);
        power += stats[7];
        speed += stats[2];
        range += stats[9];
        mp += stats[8];
        defense += stats[10];
        stock += stats[11];
    }

    /**
     * With fullRestore true, current hp and mp are refilled to their maxima before being stored.
     * For example, 120 of 503 hp becomes 503.
     */
    public final void saveState(boolean fullRestore) {
        if (fullRestore) {
            currentHp = maxHp;
            currentMp = maxMp;
        }
        GameState.partyState.unitStats[4][0] = level;
        GameState.partyState.unitStats[4][1] = maxHp;
        GameState.partyState.unitStats[4][2] = currentHp;
        GameState.partyState.unitStats[4][3] = maxMp;
        GameState.partyState.unitStats[4][4] = currentMp;
        GameState.partyState.unitStats[4][5] = exp;
        GameState.partyState.unitStats[4][6] = curExp;
        GameState.partyState.unitStats[4][7] = cost;
        GameState.partyState.unitStats[4][8] = power;
        GameState.partyState.unitStats[4][9] = speed;
        GameState.partyState.unitStats[4][10] = range;
        GameState.partyState.unitStats[4][11] = mp;
        GameState.partyState.unitStats[4][12] = defense;
        GameState.partyState.unitStats[4][13] = stock;
        // Column 14 is always written as 0. The constructor does not read it back.
        GameState.partyState.unitStats[4][14] = 0;
    }

    /**
     * Copies from the actor into GameState, the reverse direction of the constructor's restore
     * loop.
     */
    public final void saveSkillState() {
        for (int i = 0; i < skillTable.length; i++) {
            GameState.partyState.skillSlots[4][i][0] = skillTable[i][9];
            GameState.partyState.skillSlots[4][i][1] = skillTable[i][10];
        }
    }

    /**
     * Lazily creates the instance on first use. skillIndex must already hold the wanted value at
     * that moment.
     */
    public static HeiChaoSkillScreen getInstance() {
        if (instance == null) {
            instance = new HeiChaoSkillScreen();
        }
        return instance;
    }

    /**
     * Draws nothing while the actor is inactive or after unload() has cleared the sheet.
     */
    public final void paint(Graphics g) {
        if (!active || skillImage == null) {
            return;
        }
        if (!BattleScreen.loaded) {
            // skip drawing when outside the visible area
            if (pixelX < TileMap.getInstance().viewX - 20) {
                return;
            }
            if (pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) {
                return;
            }
            if (pixelY < TileMap.getInstance().viewY) {
                return;
            }
            if (pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
                return;
            }
        }
        // Action kinds 0 to 3 and 10 draw the body. Any other kind draws nothing.
        switch (getActionKind()) {
            case 0:
            case 1:
            case 2:
            case 3:
                // In battle the frame is drawn with drawFrameAt; on the map drawSprite is used
                // instead.
                if (BattleScreen.loaded) {
                    drawFrameAt(g, getAnimState(), skillImage,
                            frameData, frameTable, animData);
                } else {
                    drawSprite(g, getAnimState(), skillImage,
                            frameData, frameTable, animData);
                }
                break;
            case 10:
                if (BattleScreen.loaded) {
                    drawFrameAt(g, getAnimState(), skillImage,
                            frameData, frameTable, animData);
                    // The effect frame is chosen by animStep. updateBattle() keeps animStep within 0 to
                    // 3, so it stays inside effectSequences[0] as long as that sequence has at
                    // least four entries.
                    ResourceUtil.drawSprites(SpriteBank.imageByhit, g,
                            SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animStep]],
                            SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
                } else {
                    drawSprite(g, getAnimState(), skillImage,
                            frameData, frameTable, animData);
                }
                break;
            default:
                break;
        }
    }

    public final void update() {
        // While the story controller is in state 5 to 7, 23 or 31, this branch replaces normal
        // follow behaviour and always returns.
        if (inSkillMode
                && ((StoryController.getInstance().getState() >= 5
                && StoryController.getInstance().getState() <= 7)
                || StoryController.getInstance().getState() == 23
                || StoryController.getInstance().getState() == 31)) {
            // The actor waits while its party slot is empty (-1) or already marked done
            // (non-zero).
            if (GameState.party[battleIndex][0] == -1
                    || GameState.party[battleIndex][1] != 0) {
                return;
            } else {
                boolean result = tryMoveTo(destX, destY, false, false);
                tick();
                // On arrival both queues are emptied, the start facing is restored and the slot is
                // marked 1. Later calls in these story states then return early.
                if (result) {
                    owner.actionQueue.removeAllElements();
                    actionQueue.removeAllElements();
                    setDirection(startDir);
                    GameState.party[battleIndex][1] = 1;
                    setActionKind(0);
                    selectAnim();
                }
            }
            return;
        }
        if (inSkillMode && getActionKind() != 3) {
            // The actor replays the owner's oldest record only once the owner's queue is longer
            // than the lag threshold. This keeps it a fixed number of steps behind; until then it
            // stands idle as kind 0.
            if (owner.actionQueue.size() > 20
                    / DIRECTION_OFFSETS[0][0] - 1) {
                // Record fields map as type to direction, value to action kind, duration and param
                // to pixel position, and active to selected. The constructor call below stores
                // them back in the same order.
                ActionRecord record = (ActionRecord) owner.actionQueue
                        .pop();
                setDirection(
                        record.type);
                setActionKind(
                        record.value);
                pixelX = record.duration;
                pixelY = record.param;
                selected = record.active;
                actionQueue.addElement(new ActionRecord(
                        direction, getActionKind(),
                        pixelX, pixelY, selected));
                // Searches party slots from 1 for role 4. If the slot after it is empty or it is
                // the last slot, its own queue is cleared so no history builds up behind it.
                for (int j = 1; j < GameState.party.length; j++) {
                    if (GameState.party[j][0] == 4) {
                        if ((j + 1 < GameState.party.length
                                && GameState.party[j + 1][0] == -1)
                                || j + 1 >= GameState.party.length) {
                            actionQueue.removeAllElements();
                        }
                        break;
                    }
                }
            } else {
                setActionKind(0);
            }
        }
        // Kind 1 only ticks the movement without choosing an animation row. Kinds 2 and 3 play
        // their one-shot rows.
        switch (getActionKind()) {
            case 0:
                selectAnim();
                break;
            case 1:
                tick();
                break;
            case 2:
                playWalkAnim();
                break;
            case 3:
                playAttackAnim();
                break;
            default:
                break;
        }
    }

    @Override
    public final void selectAnim() {
        // The frame advances before the row is picked. Each direction has a normal row and a row
        // used when GameState.altAnimOn is set. A direction outside 0 to 3 keeps the previous row.
        advanceFrame();
        switch (direction) {
            case 0:
                if (GameState.altAnimOn) {
                    setAnimState(stateDie);
                } else {
                    setAnimState(attackAnim);
                }
                break;
            case 2:
                if (GameState.altAnimOn) {
                    setAnimState(stateHit);
                } else {
                    setAnimState(idleAnim);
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
        }
    }

    /**
     * Always shows the eventId row, advancing one frame per call.
     */
    private void playAttackAnim() {
        advanceFrame();
        setAnimState(eventId);
    }

    private void playWalkAnim() {
        // The frame advances only while selected is true. Once a row reaches its length, it resets
        // to frame 0 and clears selected, so the row plays once and then holds.
        if (selected) {
            advanceFrame();
        }
        // Stance 0 uses the walk rows and stance 1 uses the attack rows. Any other stance leaves
        // the animation state unchanged.
        switch (getStance()) {
            default:
                break;
            case 0:
                switch (direction) {
                    default:
                        break;
                    case 0:
                        if (getFrame() >= animData[walkFront].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(walkFront);
                        break;
                    case 2:
                        if (getFrame() >= animData[walkBack].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(walkBack);
                        break;
                    case 1:
                    case 3:
                        if (getFrame() >= animData[walkSide].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(walkSide);
                        break;
                }
                break;
            case 1:
                switch (direction) {
                    default:
                        break;
                    case 0:
                        if (getFrame() >= animData[attackBack].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(attackBack);
                        break;
                    case 2:
                        if (getFrame() >= animData[attackFront].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(attackFront);
                        break;
                    case 1:
                    case 3:
                        if (getFrame() >= animData[attackSide].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(attackSide);
                        break;
                }
                break;
        }
    }

    /**
     * Dropping the statics and the instance means the next getInstance() reloads the package and
     * rebuilds stats from partyState. Stats not saved beforehand are lost.
     */
    public void unload() {
        if (skillImage != null) {
            skillImage = null;
            frameData = null;
            frameTable = null;
            animData = null;
        }
        instance = null;
    }

    public final int getExp() {
        return exp;
    }

    public final int getMaxMp() {
        return maxMp;
    }

    public final int getMaxHp() {
        return maxHp;
    }

    public final short getLevel() {
        return level;
    }

    /**
     * Returns the field the constructor calls range.
     */
    public final short getHit() {
        return range;
    }

    public final int getCurExp() {
        return curExp;
    }

    public final short getEvasion() {
        return defense;
    }

    public final short getDefense() {
        return speed;
    }

    public final int getCurMp() {
        return currentMp;
    }

    public final int getHp() {
        return currentHp;
    }

    public final short getStock() {
        return stock;
    }

    public final short getSpeed() {
        return mp;
    }

    public final short getAttack() {
        return cost;
    }

    public final short getAttackPower() {
        return power;
    }

    public final void setExp(int value) {
        exp = value;
    }

    public final void setMaxMp(int value) {
        maxMp = value;
    }

    public final void setMaxHp(int value) {
        maxHp = value;
    }

    public final void setLevel(short value) {
        level = value;
    }

    public final void setRange(short value) {
        range = value;
    }

    public final void setCurExp(int value) {
        curExp = value;
    }

    public final void setDefense(short value) {
        // The assignment is skipped entirely while ResourceLoader.isReady() is true.
        if (ResourceLoader.isReady()) {
            return;
        }
        defense = value;
    }

    public final void setSpeed(short value) {
        speed = value;
    }

    /**
     * Clamps only upward. For example, with maxMp 528, setCurMp(600) stores 528.
     */
    public final void setCurMp(int value) {
        currentMp = value;
        if (currentMp > maxMp) {
            currentMp = maxMp;
        }
    }

    public final void setCurHp(int value) {
        currentHp = value;
        if (currentHp > maxHp) {
            currentHp = maxHp;
        }
    }

    public final void setStock(short value) {
        stock = value;
    }

    public final void setMp(short value) {
        mp = value;
    }

    public final void setCost(short value) {
        cost = value;
    }

    public final void setPower(short value) {
        power = value;
    }

    /**
     * Unlike update(), this has no follow logic and no case for kind 1.
     */
    public final void updateBattle() {
        switch (getActionKind()) {
            case 0:
                selectAnim();
                break;
            case 2:
                playWalkAnim();
                break;
            case 3:
                playAttackAnim();
                break;
            case 10:
                advanceFrame();
                // Successive calls give animStep 1, 2, 3, then 4, which wraps to 0 and returns the
                // actor to kind 0. paint() therefore sees steps 1, 2, 3 and 0 during one effect.
                animStep++;
                if (animStep > 3) {
                    animStep = 0;
                    setActionKind(0);
                }
                switch (direction) {
                    default:
                        break;
                    case 0:
                        // Only the direction 0 row clears selected when it wraps. The rows for the
                        // other directions reset their frame but leave selected as it was.
                        if (getFrame() >= animData[stateEnd].length) {
                            resetFrame();
                            selected = false;
                        }
                        setAnimState(stateEnd);
                        break;
                    case 2:
                        if (getFrame() >= animData[stateStart].length) {
                            resetFrame();
                        }
                        setAnimState(stateStart);
                        break;
                    case 1:
                    case 3:
                        if (getFrame() >= animData[stateBreak].length) {
                            resetFrame();
                        }
                        setAnimState(stateBreak);
                        break;
                }
                break;
        }
    }

    /**
     * Adds the amount and caps the result at maxMp. For example, 500 + 50 with maxMp 528 gives
     * 528.
     */
    public final void restoreMp(int value) {
        currentMp += value;
        if (currentMp > maxMp) {
            currentMp = maxMp;
        }
    }

    /**
     * Same cap as restoreMp, applied to currentHp against maxHp.
     */
    public final void restoreHp(int value) {
        currentHp += value;
        if (currentHp > maxHp) {
            currentHp = maxHp;
        }
    }
}
