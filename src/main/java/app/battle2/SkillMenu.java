/*
 * A singleton party actor that fills party slot 3 and uses the Guying sprite set. The constructor
 * either builds its stats from level formulas plus five inventory rows, or restores them from
 * `GameState.partyState`. It then places itself, either as a follower in tutorial mode (`mode`
 * 100) or at the `NpcData` row picked by `mode`. Each tick, `update` (on the map) or
 * `updateBattle` picks an animation slot from the action kind and facing, and `paint` draws that
 * slot or skips off-screen actors. `saveState` and `saveSkillState` copy the stats and skill
 * columns back into the party rows, which a later constructor reads. `unload` frees the sprites
 * and clears the instance, so the next `getInstance` rebuilds from those rows.
 */
package app.battle2;

import app.actor.Actor;
import app.actor.ActionRecord;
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

/**
 * Stats live in short and int fields whose names do not match the getters that read them; the
 * getter and setter pairs further down show which field backs each public stat.
 */
public final class SkillMenu extends Actor {
    /**
     * Set lazily by `getInstance` and reset to null by `unload`.
     */
    private static SkillMenu instance = null;
    private short defense = 0;
    private short magic = 0;
    private short speed = 0;
    private short luck = 0;
    /**
     * Chosen before construction: the value 100 selects tutorial follower placement, and any other
     * value is used as a row index into `NpcData`.
     */
    public static int mode = 0;
    private short attackBonus = 0;
    private short power = 0;
    private short defenseBonus = 0;
    public short level = 0;

    /**
     * Written by the constructor from `mode`; `update` reads it to choose between scripted
     * walking, replaying the owner's actions, or staying put.
     */
    public static boolean tutorialMode = false;

    /**
     * `maxMp3` and `maxHp3` are filled from the experience lookups on a new battle and are saved
     * to party columns 5 and 6.
     */
    private int maxMp3 = 0;
    private int maxHp3 = 0;
    /**
     * Tick counter for the `animate` sequence; `paint` also reads it to blink in state 1.
     */
    public byte frameIndex = 0;
    
    /**
     * Stage of the `animate` sequence, running from 0 to 3; `paint` only uses stages 0 and 1, and
     * only while the action kind is 6.
     */
    public byte animState4 = 0;

    /**
     * Cycles through 1, 2 and 3 while action kind 10 runs in `updateBattle`, and picks the hit
     * overlay frame in `paint`.
     */
    private short targetIndex = 0;

    /**
     * The constructor is private, so `getInstance` is the only way to build the actor; it reads
     * and writes `GameState.partyState`, which therefore must be ready first.
     */
    private SkillMenu() {

        // Sprites are loaded first because `selectAnim`, near the end of the constructor, indexes
        // `SpriteBank.mapsGuying`.
        SpriteBank.loadGuying();
        SkillMenu skillMenu = this;
        // On a new battle, stats come from the level formulas; otherwise every stat is restored
        // from `unitStats[3]`, which `saveState` fills.
        if (GameState.partyState.newBattle) {
            skillMenu.level = 15;
            skillMenu.defense = 90;

            // Both experience values use the level set just above, so `level` must be assigned
            // before these calls.
            skillMenu.maxHp3 = GameState.partyState.getExpForLevel(skillMenu.level);
            skillMenu.maxMp3 = GameState.getExpNeeded(skillMenu.level);

            // At level 15 these formulas give `defenseBonus` 10+14·12=178, `power` 111+14·3=153,
            // `attackBonus` 37+14=51, `maxHp` 19+14·19=285 and `maxMp` 8+14·6=92, before the
            // equipment is added.
            skillMenu.defenseBonus = (short) (10 + (skillMenu.level - 1) * 12);
            skillMenu.speed = 0;
            skillMenu.power = (short) (111 + (skillMenu.level - 1) * 3);
            skillMenu.attackBonus = (short) (37 + (skillMenu.level - 1));
            skillMenu.magic = 30;
            skillMenu.luck = 7;
            // Each maximum is set before its matching current value, because `setCurSp` and
            // `setCurLife` clamp against `maxHp` and `maxMp`; the other order would cap both at 0.
            skillMenu.maxHp = (19 + (skillMenu.level - 1) * 19);
            skillMenu.setCurSp(19 + (skillMenu.level - 1) * 19);
            skillMenu.maxMp = (8 + (skillMenu.level - 1) * 6);
            skillMenu.setCurLife(8 + (skillMenu.level - 1) * 6);
            // add the bonuses of the starting equipment
            short[] v2 = Inventory.getInstance().findRow((short) 1106);
            // Each of the five rows adds the same columns: 7 to `defenseBonus`, 2 to `speed`, 9 to
            // `power`, 8 to `attackBonus`, 10 to `magic` and 11 to `luck`.
            skillMenu.defenseBonus = (short) (skillMenu.defenseBonus + v2[7]);
            skillMenu.speed = (short) (skillMenu.speed + v2[2]);
            skillMenu.power = (short) (skillMenu.power + v2[9]);
            skillMenu.attackBonus = (short) (skillMenu.attackBonus + v2[8]);
            skillMenu.magic = (short) (skillMenu.magic + v2[10]);
            skillMenu.luck = (short) (skillMenu.luck + v2[11]);
            v2 = Inventory.getInstance().findRow((short) 1202);
            skillMenu.defenseBonus = (short) (skillMenu.defenseBonus + v2[7]);
            skillMenu.speed = (short) (skillMenu.speed + v2[2]);
            skillMenu.power = (short) (skillMenu.power + v2[9]);
            skillMenu.attackBonus = (short) (skillMenu.attackBonus + v2[8]);
            skillMenu.magic = (short) (skillMenu.magic + v2[10]);
            skillMenu.luck = (short) (skillMenu.luck + v2[11]);
            v2 = Inventory.getInstance().findRow((short) 1302);
            skillMenu.defenseBonus = (short) (skillMenu.defenseBonus + v2[7]);
            skillMenu.speed = (short) (skillMenu.speed + v2[2]);
            skillMenu.power = (short) (skillMenu.power + v2[9]);
            skillMenu.attackBonus = (short) (skillMenu.attackBonus + v2[8]);
            skillMenu.magic = (short) (skillMenu.magic + v2[10]);
            skillMenu.luck = (short) (skillMenu.luck + v2[11]);
            v2 = Inventory.getInstance().findRow((short) 1402);
            skillMenu.defenseBonus = (short) (skillMenu.defenseBonus + v2[7]);
            skillMenu.speed = (short) (skillMenu.speed + v2[2]);
            skillMenu.power = (short) (skillMenu.power + v2[9]);
            skillMenu.attackBonus = (short) (skillMenu.attackBonus + v2[8]);
            skillMenu.magic = (short) (skillMenu.magic + v2[10]);
            skillMenu.luck = (short) (skillMenu.luck + v2[11]);
            v2 = Inventory.getInstance().findRow((short) 1501);
            skillMenu.defenseBonus = (short) (skillMenu.defenseBonus + v2[7]);
            skillMenu.speed = (short) (skillMenu.speed + v2[2]);
            skillMenu.power = (short) (skillMenu.power + v2[9]);
            skillMenu.attackBonus = (short) (skillMenu.attackBonus + v2[8]);
            skillMenu.magic = (short) (skillMenu.magic + v2[10]);
            skillMenu.luck = (short) (skillMenu.luck + v2[11]);
        } else {
            // The column order here mirrors `saveState` exactly; changing one without the other
            // would shift stats on the next restore.
            skillMenu.level = (short) GameState.partyState.unitStats[3][0];
            skillMenu.maxHp = GameState.partyState.unitStats[3][1];
            skillMenu.currentHp = GameState.partyState.unitStats[3][2];
            skillMenu.maxMp = GameState.partyState.unitStats[3][3];
            skillMenu.currentMp = GameState.partyState.unitStats[3][4];
            skillMenu.maxMp3 = GameState.partyState.unitStats[3][5];
            skillMenu.maxHp3 = GameState.partyState.unitStats[3][6];
            skillMenu.defense = (short) GameState.partyState.unitStats[3][7];
            skillMenu.defenseBonus = (short) GameState.partyState.unitStats[3][8];
            skillMenu.speed = (short) GameState.partyState.unitStats[3][9];
            skillMenu.power = (short) GameState.partyState.unitStats[3][10];
            skillMenu.attackBonus = (short) GameState.partyState.unitStats[3][11];
            skillMenu.magic = (short) GameState.partyState.unitStats[3][12];
            skillMenu.luck = (short) GameState.partyState.unitStats[3][13];
        }
        // Slot numbers index `SpriteBank.mapsGuying`, and `setAnimState` takes these fields rather
        // than literal numbers.
        skillMenu.idleAnim = 0;
        skillMenu.walkAnim = 1;
        skillMenu.attackAnim = 2;
        skillMenu.guardFront = 3;
        skillMenu.deathAnim = 4;
        skillMenu.guardBack = 5;
        skillMenu.stateHit = 6;
        skillMenu.stateHitB = 7;
        skillMenu.stateDie = 8;
        skillMenu.walkBack = 9;
        skillMenu.walkSide = 10;
        skillMenu.walkFront = 11;
        skillMenu.eventId = 12;
        skillMenu.attackFront = 13;
        skillMenu.attackSide = 14;
        skillMenu.attackBack = 15;
        // Slots set to -1 are not used by any method of this actor.
        skillMenu.stateGuard = -1;
        skillMenu.stateGuardB = -1;
        skillMenu.deadBack = -1;
        skillMenu.stateStart = 16;
        skillMenu.stateBreak = 17;
        skillMenu.stateEnd = 18;
        skillMenu.name = "\u5b64\u5f71";
        // The tutorial branch also creates the actor's own action queue, which `update` fills so
        // that a later party member can replay it.
        if (SkillMenu.mode == 100) {
            SkillMenu.tutorialMode = true;
            skillMenu.setRoleId(3);
            skillMenu.setSkillId((short) 3);
            // From progress 4300 on, the follower starts at a fixed spot facing 3; before that it
            // copies the current actor's position and facing.
            if (GameState.progress >= 4300) {
                skillMenu.pixelX = 500 - TileMap.mapOffsetX;
                skillMenu.pixelY = 120;
                skillMenu.setDirection((byte) 3);
            } else {
                skillMenu.pixelX = GameState.getCurrent().pixelX;
                skillMenu.pixelY = GameState.getCurrent().pixelY;
                skillMenu.setDirection(GameState.getCurrent().direction);
            }
            // The tile is derived from the pixel position just chosen, so it must follow the
            // `pixelX` and `pixelY` assignments.
            skillMenu.setTilePosition(TileMap.isoTileX(skillMenu.pixelY, skillMenu.pixelX), TileMap.isoTileY(skillMenu.pixelY, skillMenu.pixelX));
            skillMenu.setActionKind(0);
            skillMenu.setActive(true);
            skillMenu.actionQueue = new Queue();
        } else {
            SkillMenu.tutorialMode = false;
            // `NpcData` columns used: 0 is the role, 1 the skill, 2 and 3 the pixel position, and
            // 6 the facing.
            skillMenu.setRoleId(NpcData.getCell(SkillMenu.mode, 0));
            skillMenu.setSkillId((short) NpcData.getCell(SkillMenu.mode, 1));
            // The x coordinate is shifted by TileMap.mapOffsetX, the same offset used for the
            // follower's fixed starting point.
            skillMenu.pixelX = (NpcData.getCell(SkillMenu.mode, 2) - TileMap.mapOffsetX);
            skillMenu.pixelY = NpcData.getCell(SkillMenu.mode, 3);
            skillMenu.setDirection((byte) NpcData.getCell(SkillMenu.mode, 6));
            skillMenu.setTilePosition(TileMap.isoTileX(skillMenu.pixelY, skillMenu.pixelX), TileMap.isoTileY(skillMenu.pixelY, skillMenu.pixelX));
            skillMenu.setActionKind(0);
            skillMenu.setActive(true);
            // Below progress 2000 the actor is deactivated and its tile count is decremented. At
            // progress 2100 or 2101 its tile state is set to 1. Other progress values leave the
            // tile untouched.
            if (GameState.progress >= 2000) {
                if (GameState.progress >= 2100 && GameState.progress <= 2101) {
                    TileMap.getInstance();
                    TileMap.setTileState(skillMenu.tileX, skillMenu.tileY, 1);
                }
            } else {
                skillMenu.setActive(false);
                TileMap.getInstance();
                TileMap.decrementTileCount(skillMenu.tileX, skillMenu.tileY);
            }
        }
        // Picks the idle slot for the facing set above.
        skillMenu.selectAnim();
        // The skill tables must be loaded before the loop below indexes `skillTable`.
        skillMenu.loadSkillTables("Skill_GuYing.dat", "SkillInfo_GuYing.dat");
        // The new-battle flag is cleared only after both its checks, so any later construction
        // takes the restore path.
        if (GameState.partyState.newBattle) {
            GameState.partyState.newBattle = false;
        } else {
            // Restores columns 9 and 10 of each skill row from the party; `saveSkillState` writes
            // the same pair.
            for (int s = 0; s < skillMenu.skillTable.length; ++s) {
                skillMenu.skillTable[s][9] = GameState.partyState.skillSlots[3][s][0];
                skillMenu.skillTable[s][10] = GameState.partyState.skillSlots[3][s][1];
            }
        }
        // saveState(false) and saveSkillState run last so that the party rows always reflect what
        // was just built or restored, including the fresh formula values.
        skillMenu.initSkills();
        saveState(false);
        saveSkillState();
    }

    /**
     * With `full` set, current values are refilled to their maximums before the row is written, so
     * the party stores healed values.
     */
    public final void saveState(final boolean full) {
        if (full) {
            this.currentHp = this.maxHp;
            this.currentMp = this.maxMp;
        }
        // Writes the layout the constructor's restore branch reads; column 14 is always written as
        // 0.
        GameState.partyState.unitStats[3][0] = this.level;
        GameState.partyState.unitStats[3][1] = this.maxHp;
        GameState.partyState.unitStats[3][2] = this.currentHp;
        GameState.partyState.unitStats[3][3] = this.maxMp;
        GameState.partyState.unitStats[3][4] = this.currentMp;
        GameState.partyState.unitStats[3][5] = this.maxMp3;
        GameState.partyState.unitStats[3][6] = this.maxHp3;
        GameState.partyState.unitStats[3][7] = this.defense;
        GameState.partyState.unitStats[3][8] = this.defenseBonus;
        GameState.partyState.unitStats[3][9] = this.speed;
        GameState.partyState.unitStats[3][10] = this.power;
        GameState.partyState.unitStats[3][11] = this.attackBonus;
        GameState.partyState.unitStats[3][12] = this.magic;
        GameState.partyState.unitStats[3][13] = this.luck;
        GameState.partyState.unitStats[3][14] = 0;
    }

    /**
     * Copies skill columns 9 and 10 for every row of `skillTable` into `skillSlots[3]`, which must
     * have at least as many rows.
     */
    public final void saveSkillState() {
        for (int i = 0; i < this.skillTable.length; ++i) {
            GameState.partyState.skillSlots[3][i][0] = this.skillTable[i][9];
            GameState.partyState.skillSlots[3][i][1] = this.skillTable[i][10];
        }
    }

    /**
     * The first call builds the actor and may rewrite the party rows through the constructor's
     * saves; later calls return the same object until `unload`.
     */
    public static SkillMenu getInstance() {
        if (instance == null) {
            instance = new SkillMenu();
        }
        return instance;
    }

    /**
     * Action kind 6 draws before the active and on-screen checks, so it still shows after
     * `animate` deactivates the actor in stage 1.
     */
    public final void paint(final Graphics g) {
        switch (this.getActionKind()) {
            case 6 -> {
                final SkillMenu actor = this;
                // Stage 0 draws every tick; stage 1 draws on even ticks 0, 2, 4, 6 and 8, so five
                // of its ten ticks are blank.
                switch (animState4) {
                    case 0 -> {
                        actor.drawFrames(g, 14, SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying);
                    }
                    case 1 -> {
                        // blink: draw only on even frames
                        if (actor.frameIndex % 2 == 0) {
                            actor.drawFrames(g, 14, SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying);
                        }
                    }
                }
            }
        }
        // Nothing after this point is drawn when inactive or when the sprite image has not loaded.
        if (this.active) {
            if (SpriteBank.imageGuying != null) {
                // outside a battle, skip actors that are off screen
                if (!BattleScreen.loaded) {
                    // The view is padded by 20 pixels left and right, none above, and 70 below, so
                    // sprites that reach upward from their foot point stay visible near the bottom
                    // edge.
                    if (this.pixelX < TileMap.getInstance().viewX - 20) {
                        return;
                    }
                    if (this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20) {
                        return;
                    }
                    if (this.pixelY < TileMap.getInstance().viewY) {
                        return;
                    }
                    if (this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
                        return;
                    }
                }
                // In battle, each drawn kind uses `drawFrameAt`; on the map it uses `drawSprite`.
                // Kinds not listed draw nothing here.
                switch (this.getActionKind()) {
                    case 0, 9 -> {
                        this.paintSkill(g);
                        return;
                    }
                    // Kinds 1, 2 and 3 run the same draw; they differ only in which slot their
                    // update step picked.
                    case 1 -> {
                        final Graphics graphics = g;
                        final Actor actor2 = this;
                        if (BattleScreen.loaded) {
                            actor2.drawFrameAt(graphics, actor2.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                            return;
                        }
                        actor2.drawSprite(graphics, actor2.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                    }
                    case 2 -> {
                        final Graphics graphics2 = g;
                        final Actor actor3 = this;
                        if (BattleScreen.loaded) {
                            actor3.drawFrameAt(graphics2, actor3.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                            return;
                        }
                        actor3.drawSprite(graphics2, actor3.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                    }
                    case 3 -> {
                        final Graphics graphics3 = g;
                        final Actor actor4 = this;
                        if (BattleScreen.loaded) {
                            actor4.drawFrameAt(graphics3, actor4.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                            return;
                        }
                        actor4.drawSprite(graphics3, actor4.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                    }
                    case 10 -> {
                        final Graphics graphics4 = g;
                        final SkillMenu actor5 = this;
                        if (BattleScreen.loaded) {
                            actor5.drawFrameAt(graphics4, actor5.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                            // The hit overlay picks its frame via mapsByhit[0][targetIndex].
                            // updateBattle keeps targetIndex in 0..3, so that row needs at least 4
                            // entries.
                            ResourceUtil.drawSprites(SpriteBank.imageByhit, graphics4, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][actor5.targetIndex]], SpriteBank.pdataByhit, actor5.drawX, actor5.drawY, 0, actor5.direction == 1);
                            return;
                        }
                        actor5.drawSprite(graphics4, actor5.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
                    }
                }
            }
        }
    }

    /**
     * Runs once per map tick; in tutorial mode it either walks to a scripted spot or follows the
     * owner, then the action kind chooses the animation step.
     */
    public final void update() {
        final SkillMenu actor = this;
        // During story states 5 to 7, 23 and 31, the follower handles only the scripted walk and
        // returns before the replay and animation steps.
        if (SkillMenu.tutorialMode && (StoryController.getInstance().getState() >= 5 && StoryController.getInstance().getState() <= 7 || StoryController.getInstance().getState() == 23 || StoryController.getInstance().getState() == 31)) {
            // Walks only while its party slot is occupied and its second column is still 0;
            // setting that column to 1 stops further walking.
            if (GameState.party[actor.battleIndex][0] != -1 && GameState.party[actor.battleIndex][1] == 0) {
                final boolean tryMoveTo = actor.tryMoveTo(actor.destX, actor.destY, false, false);
                actor.tick();
                // When `tryMoveTo` reports true, both queues are cleared so the replay does not
                // resume from stale records, and the actor faces `startDir` and goes idle.
                if (tryMoveTo) {
                    actor.owner.actionQueue.removeAllElements();
                    actor.actionQueue.removeAllElements();
                    actor.setDirection(actor.startDir);
                    GameState.party[actor.battleIndex][1] = 1;
                    actor.setActionKind(0);
                    actor.selectAnim();
                }
            }
            return;
        }
        if (SkillMenu.tutorialMode) {
            // follow the owner by replaying its recorded actions
            final Actor actor2 = actor.owner;
            final int n = 20;
            final Actor actor1 = actor2;
            final Actor actor3 = actor;
            if (actor3.getActionKind() != 3) {
                // The follower pops a record only when the owner's queue is longer than the
                // threshold, so it lags that many records behind the owner. Otherwise it stands
                // idle.
                if (actor1.actionQueue.size() > n / Actor.DIRECTION_OFFSETS[0][0] - 1) {
                    final ActionRecord actionRecord = (ActionRecord) actor1.actionQueue.pop();
                    actor3.setDirection(actionRecord.type);
                    actor3.setActionKind(actionRecord.value);
                    actor3.pixelX = actionRecord.duration;
                    actor3.pixelY = actionRecord.param;
                    actor3.selected = actionRecord.active;
                    // Each replayed record is pushed onto this actor's own queue so that the next
                    // party member can follow it in turn.
                    actor3.actionQueue.addElement(new ActionRecord(actor3.direction, actor3.getActionKind(), actor3.pixelX, actor3.pixelY, actor3.selected));
                    int i = 1;
                    // The actor keeps its queue only when the slot after the one holding id 3
                    // exists and is not -1. If that slot is empty or missing, the queue is cleared
                    // so records do not pile up.
                    while (i < GameState.party.length) {
                        if (GameState.party[i][0] == 3) {
                            if (i + 1 >= GameState.party.length || GameState.party[i + 1][0] != -1) {
                                if (i + 1 >= GameState.party.length) {
                                    actor3.actionQueue.removeAllElements();
                                }
                                break;
                            }
                            actor3.actionQueue.removeAllElements();
                            break;
                        } else {
                            ++i;
                        }
                    }
                } else {
                    // An empty or short owner queue means the owner has stopped, so the follower
                    // drops to idle.
                    actor3.setActionKind(0);
                }
            }
        }
        // Kind 0 idles, 1 ticks movement, 2 plays the one-shot pose, and 3 holds the event pose.
        switch (actor.getActionKind()) {
            case 0 -> {
                actor.selectAnim();
            }
            case 1 -> {
                actor.tick();
            }
            case 2 -> {
                actor.updateFrame();
            }
            case 3 -> {
                actor.openSpecialScreen();
            }
        }
    }

    /**
     * The frame counter advances before the slot is chosen, whatever the facing.
     */
    public final void selectAnim() {
        this.advanceFrame();
        // Facing 0 uses `attackAnim`, facings 1 and 3 use `walkAnim`, and 2 uses `idleAnim`. With
        // `altAnimOn` set, they use `stateDie`, `stateHitB` and `stateHit` instead. Any other
        // facing keeps the old slot.
        switch (this.direction) {
            case 0 -> {
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateDie);
                    return;
                }
                this.setAnimState(this.attackAnim);
            }
            case 1, 3 -> {
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateHitB);
                    return;
                }
                this.setAnimState(this.walkAnim);
            }
            case 2 -> {
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateHit);
                    return;
                }
                this.setAnimState(this.idleAnim);
            }
        }
    }

    /**
     * Used for action kind 3 on both the map and battle paths.
     */
    public final void openSpecialScreen() {
        this.advanceFrame();
        this.setAnimState(this.eventId);
    }

    /**
     * Used by `paint` for action kinds 0 and 9.
     */
    private void paintSkill(final Graphics g) {
        if (BattleScreen.loaded) {
            this.drawFrameAt(g, this.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
            return;
        }
        this.drawSprite(g, this.getAnimState(), SpriteBank.imageGuying, SpriteBank.pdataGuying, SpriteBank.framesGuying, SpriteBank.mapsGuying);
    }

    /**
     * While paused, the frame neither advances nor changes slot.
     */
    private void updateFrame() {
        if (ResourceLoader.isPaused()) {
            return;
        }
        // The frame advances only while `selected` is set. Clearing it at the end of the slot's
        // list freezes the pose at frame 0 until something sets it again, which makes this a
        // one-shot animation.
        if (this.selected) {
            this.advanceFrame();
        }
        // Stance 0 plays the walk slots and stance 1 the attack slots, each chosen by facing;
        // other stances change nothing.
        switch (this.getStance()) {
            case 0 -> {
                switch (this.direction) {
                    case 0 -> {
                        // The end check uses the slot being set, so a 6-frame slot resets when the
                        // counter reaches 6.
                        if (this.getFrame() >= SpriteBank.mapsGuying[this.walkFront].length) {
                            this.resetFrame();
                            this.selected = false;
                        }
                        this.setAnimState(this.walkFront);
                    }
                    case 1, 3 -> {
                        if (this.getFrame() >= SpriteBank.mapsGuying[this.walkSide].length) {
                            this.resetFrame();
                            this.selected = false;
                        }
                        this.setAnimState(this.walkSide);
                    }
                    case 2 -> {
                        if (this.getFrame() >= SpriteBank.mapsGuying[this.walkBack].length) {
                            this.resetFrame();
                            this.selected = false;
                        }
                        this.setAnimState(this.walkBack);
                    }
                }
            }
            case 1 -> {
                switch (this.direction) {
                    case 0 -> {
                        if (this.getFrame() >= SpriteBank.mapsGuying[this.attackBack].length) {
                            this.resetFrame();
                            this.selected = false;
                        }
                        this.setAnimState(this.attackBack);
                    }
                    case 1, 3 -> {
                        if (this.getFrame() >= SpriteBank.mapsGuying[this.attackSide].length) {
                            this.resetFrame();
                            this.selected = false;
                        }
                        this.setAnimState(this.attackSide);
                    }
                    case 2 -> {
                        if (this.getFrame() >= SpriteBank.mapsGuying[this.attackFront].length) {
                            this.resetFrame();
                            this.selected = false;
                        }
                        this.setAnimState(this.attackFront);
                    }
                }
            }
        }
    }

    /**
     * The getters map to fields as follows: `getMaxMp` reads `maxMp3`, `getMaxLife` reads `maxMp`,
     * `getMaxSp` reads `maxHp`, `getMaxHp` reads `maxHp3`, `getCurLife` reads `currentMp` and
     * `getCurSp` reads `currentHp`. The matching setters write the same fields.
     */
    public final int getMaxMp() {
        return this.maxMp3;
    }

    public final int getMaxLife() {
        return this.maxMp;
    }

    public final int getMaxSp() {
        return this.maxHp;
    }

    /**
     * Reports 0 while the loader is paused, rather than the stored level.
     */
    public final short getLevel() {
        if (ResourceLoader.isPaused()) {
            return 0;
        }
        return this.level;
    }

    public final short getHit() {
        return this.power;
    }

    public final int getMaxHp() {
        return this.maxHp3;
    }

    /**
     * `getEvasion` returns `magic`, `getDefense` returns `speed`, `getSpeed` returns
     * `attackBonus`, `getAttack` returns `defense` and `getAttackPower` returns `defenseBonus`.
     */
    public final short getEvasion() {
        return this.magic;
    }

    public final short getDefense() {
        return this.speed;
    }

    public final int getCurLife() {
        return this.currentMp;
    }

    public final int getCurSp() {
        return this.currentHp;
    }

    public final short getLuck() {
        return this.luck;
    }

    public final short getSpeed() {
        return this.attackBonus;
    }

    public final short getAttack() {
        return this.defense;
    }

    public final short getAttackPower() {
        return this.defenseBonus;
    }

    public final void setMaxMp(final int maxMp3) {
        this.maxMp3 = maxMp3;
    }

    public final void setMaxLife(final int maxMp) {
        this.maxMp = maxMp;
    }

    public final void setMaxSp(final int maxHp) {
        this.maxHp = maxHp;
    }

    public final void setLevel(final short level) {
        this.level = level;
    }

    public final void setPower(final short power) {
        this.power = power;
    }

    public final void setMaxHp(final int maxHp3) {
        this.maxHp3 = maxHp3;
    }

    /**
     * Ignored while paused, so the old value is kept.
     */
    public final void setMagic(final short magic) {
        if (ResourceLoader.isPaused()) {
            return;
        }
        this.magic = magic;
    }

    public final void setSpeed(final short speed) {
        this.speed = speed;
    }

    /**
     * Only the upper bound is clamped; negative values pass through unchanged.
     */
    public final void setCurLife(final int currentMp) {
        this.currentMp = currentMp;
        if (this.currentMp > this.maxMp) {
            this.currentMp = this.maxMp;
        }
    }

    /**
     * As with `setCurLife`, only the upper bound is clamped, here against `maxHp`.
     */
    public final void setCurSp(final int currentHp) {
        this.currentHp = currentHp;
        if (this.currentHp > this.maxHp) {
            this.currentHp = this.maxHp;
        }
    }

    public final void setLuck(final short luck) {
        this.luck = luck;
    }

    public final void setAttackBonus(final short attackBonus) {
        this.attackBonus = attackBonus;
    }

    public final void setDefense(final short defense) {
        this.defense = defense;
    }

    public final void setDefenseBonus(final short defenseBonus) {
        this.defenseBonus = defenseBonus;
    }

    /**
     * Picks the attack slot by facing, with no end-of-list check, so the caller decides when the
     * pose ends.
     */
    public final void selectPrevious() {
        this.advanceFrame();
        switch (this.direction) {
            case 0 -> {
                this.setAnimState(this.attackBack);
            }
            case 1, 3 -> {
                this.setAnimState(this.attackSide);
            }
            case 2 -> {
                this.setAnimState(this.attackFront);
            }
        }
    }

    /**
     * Plays the walk slot for the facing and returns to kind 0 and idle once the counter passes
     * the slot's last frame.
     */
    public final void selectNext() {
        this.advanceFrame();
        switch (this.direction) {
            case 0 -> {
                this.setAnimState(this.walkFront);
            }
            case 1, 3 -> {
                this.setAnimState(this.walkSide);
            }
            case 2 -> {
                this.setAnimState(this.walkBack);
            }
        }
        // The check runs after `setAnimState`, so it measures the list of the slot just chosen.
        if (this.getFrame() >= SpriteBank.mapsGuying[this.getAnimState()].length) {
            this.setActionKind(0);
            this.selectAnim();
        }
    }

    /**
     * Runs a three-stage sequence. Stage 0 lasts as many ticks as `mapsSpDoor[0]` has entries.
     * Stage 1 lasts 10 ticks and ends by deactivating the actor. Stage 2 lasts as many ticks as
     * `mapsSpDoor[2]` has entries. Stage 3 is terminal.
     */
    public final void animate() {
        switch (this.animState4) {
            case 0 -> {
                ++this.frameIndex;
                final byte frameIndex = this.frameIndex;
                // The counter is incremented before the check, so a 4-entry list ends stage 0 on
                // the fourth call.
                if (frameIndex >= SpriteBank.mapsSpDoor[0].length) {
                    this.frameIndex = 0;
                    this.animState4 = 1;
                    return;
                }
            }
            case 1 -> {
                ++this.frameIndex;
                // At the tenth tick the actor is deactivated, which stops the normal draw while
                // kind 6 keeps drawing.
                if (this.frameIndex >= 10) {
                    this.frameIndex = 0;
                    this.animState4 = 2;
                    this.setActive(false);
                    return;
                }
            }
            case 2 -> {
                ++this.frameIndex;
                final byte frameIndex2 = this.frameIndex;
                // No return is needed here because no later case follows in the arrow switch.
                if (frameIndex2 >= SpriteBank.mapsSpDoor[2].length) {
                    this.frameIndex = 0;
                    this.animState4 = 3;
                }
            }
        }
    }

    /**
     * The battle counterpart of `update`, with no following or scripted walk. Kind 10 is handled
     * here instead of the movement tick.
     */
    public final void updateBattle() {
        switch (this.getActionKind()) {
            case 0 -> {
                this.selectAnim();
            }
            case 10 -> {
                final SkillMenu actor = this;
                actor.advanceFrame();
                final SkillMenu skillMenu = actor;
                // `targetIndex` goes 1, 2 and 3. The fourth call wraps it to 0 and ends kind 10,
                // but the pose switch below still runs on that call.
                ++skillMenu.targetIndex;
                if (skillMenu.targetIndex > 3) {
                    skillMenu.targetIndex = 0;
                    skillMenu.setActionKind(0);
                }
                // Facing 0 loops `stateEnd`, facings 1 and 3 loop `stateBreak`, and 2 loops
                // `stateStart`. Each resets when the counter passes the list end.
                switch (skillMenu.direction) {
                    case 0 -> {
                        if (skillMenu.getFrame() >= SpriteBank.mapsGuying[skillMenu.stateEnd].length) {
                            skillMenu.resetFrame();
                            skillMenu.selected = false;
                        }
                        skillMenu.setAnimState(skillMenu.stateEnd);
                    }
                    case 1, 3 -> {
                        if (skillMenu.getFrame() >= SpriteBank.mapsGuying[skillMenu.stateBreak].length) {
                            skillMenu.resetFrame();
                        }
                        skillMenu.setAnimState(skillMenu.stateBreak);
                    }
                    case 2 -> {
                        if (skillMenu.getFrame() >= SpriteBank.mapsGuying[skillMenu.stateStart].length) {
                            skillMenu.resetFrame();
                        }
                        skillMenu.setAnimState(skillMenu.stateStart);
                    }
                }
            }
            case 2 -> {
                this.updateFrame();
            }
            case 3 -> {
                this.openSpecialScreen();
            }
        }
    }

    /**
     * Ignored while paused; otherwise it adds to `currentMp` and clamps at `maxMp`.
     */
    public final void addLife(final int n) {
        if (ResourceLoader.isPaused()) {
            return;
        }
        this.currentMp += n;
        if (this.currentMp > this.maxMp) {
            this.currentMp = this.maxMp;
        }
    }

    /**
     * Unlike `addLife`, this applies even while paused, and clamps `currentHp` at `maxHp`.
     */
    public final void addSp(final int n) {
        this.currentHp += n;
        if (this.currentHp > this.maxHp) {
            this.currentHp = this.maxHp;
        }
    }

    /**
     * Clearing the instance makes the next `getInstance` rebuild, which restores from the party
     * rows once `newBattle` has been cleared.
     */
    public void unload() {
        SpriteBank.unloadGuying();
        SkillMenu.instance = null;
    }

    /**
     * One step of the action kind 9 pose, chosen by facing like the cast pose of updateFrame. When
     * the frame counter runs past the end of the slot's frame list the actor goes back to action
     * 0 and its idle pose, which is what the scene scripts wait for.
     */
    public final void stepSkillAnim() {
        this.advanceFrame();
        switch (this.direction) {
            case 0:
                this.setAnimState(this.attackBack);
                break;
            case 1:
            case 3:
                this.setAnimState(this.attackSide);
                break;
            case 2:
                this.setAnimState(this.attackFront);
                break;
        }
        // The length is read after `setAnimState`, so it belongs to the slot chosen for the
        // current facing.
        if (this.getFrame() >= SpriteBank.mapsGuying[this.getAnimState()].length) {
            this.setActionKind(0);
            this.selectAnim();
        }
    }
}
