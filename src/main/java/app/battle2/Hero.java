/*
 * Holds one party member as a lazily created singleton: it builds its stats, animation indices,
 * map position and skill table, mirrors them into row 2 of GameState.partyState.unitStats and
 * skillSlots, and draws and advances the sprite each frame. The constructor takes stats either
 * from fixed level-10 formulas plus five inventory rows (when partyState.fromSave is set) or from
 * the save row, then places the actor from stageId and GameState.progress. update and updateBattle
 * move the action kind forward, and paint picks a drawing path for the same action kind. stageId
 * must be set before the first getInstance call, and unload clears the instance so the next call
 * rebuilds it from the save row.
 */
package app.battle2;

import app.actor.ActionRecord;
import app.actor.Actor;
import app.actor.SpriteBank;
import app.battle.NpcData;
import game.battle.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import app.gamedata.Inventory;
import app.map.TileMap;
import game.story.StoryController;
import app.util.Queue;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton for one party member; its stats live in row 2 of GameState.partyState.stats and skill
 * slots in row 2 of skillSlots, so every read and write here uses index 2.
 */
public final class Hero extends Actor {
    /**
     * Created on the first getInstance call and cleared by unload; while it is non-null, later
     * changes to stageId or progress have no effect until the next rebuild.
     */
    private static Hero instance = null;
    /**
     * Written only by the constructor: true when stageId is 100. update reads it to choose between
     * scripted moves, following the leader and acting alone.
     */
    public static boolean isSpecialStage;
    /**
     * Read once, at construction. The value 100 selects the fixed role and skill path. Any other
     * value is used as a row index into NpcData.
     */
    public static int stageId;
    private short vitality = 0;
    private short defense = 0;
    private short attack = 0;
    private short speed = 0;
    private short intellect = 0;
    private short luck = 0;
    private short stamina = 0;
    public short level = 0;
    /**
     * Saved in unitStats column 5. getMaxMp returns this field.
     */
    private int moveRange = 0;
    /**
     * Saved in unitStats column 6. In the fromSave path it comes from
     * partyState.getExpForLevel(level).
     */
    private int maxSp = 0;

    /**
     * Used only by the door drawing in paint (action kind 6), where it forces overlay frame 2 at
     * offset 11. advanceAnimation clears it when phase 2 ends.
     */
    public boolean isAttacking = false;
    /**
     * Door sequence phase, 0 to 3. advanceAnimation moves it forward and paint draws according to
     * it; phase 3 draws nothing.
     */
    public byte animPhase = 0;

    /**
     * Frame counter within the current door phase, reset to 0 at each phase change.
     */
    public byte animFrame = 0;
    /**
     * Index into SpriteBank.mapsByhit[0] for the battle hit overlay. updateBattle keeps it in
     * 0..3.
     */
    private short animIndex = 0;
    /**
     * Constructor order matters: stats first, then animation indices, then position, then skill
     * tables, and only then saveState and saveEquipment, which copy the finished state back into
     * the save row.
     */
    private Hero() {
        // Sprites are loaded before anything else, so that selectAnim and updateWalk can read
        // SpriteBank.mapsXiaoyao lengths later in this constructor.
        SpriteBank.loadXiaoyao();
        // The static stageId is copied into a local once, so every placement branch below uses the
        // same value.
        int stage = stageId;
        // The fromSave path ignores the stored unitStats row. It builds level-10 stats from
        // formulas and then writes them out through saveState at the end.
        if (GameState.partyState.fromSave) {
            this.level = 10;
            this.vitality = (short) (20 + 10);
            // These two values are crossed over by name: maxSp gets getExpForLevel(level) and
            // moveRange gets getExpNeeded(level).
            this.maxSp = GameState.partyState.getExpForLevel(this.level);
            this.moveRange = GameState.getExpNeeded(this.level);
            // Worked for level 10: attack = 10 + 9*12 = 118, intellect = 93 + 9*2 = 111, speed =
            // 31 + 9 = 40, and vitality is 30.
            this.attack = (short) (10 + (this.level - 1) * 12);
            this.defense = 0;
            this.intellect = (short) (93 + (this.level - 1) * 2);
            this.speed = (short) (31 + (this.level - 1));
            this.luck = 15;
            this.stamina = 5;
            // maxHp must be set before setEnergy, because setEnergy clamps currentHp to maxHp. In
            // the same way, maxMp must be set before setHp, which clamps currentMp. At level 10
            // this gives 180 and 240.
            this.maxHp = 18 + (this.level - 1) * 18;
            this.setEnergy(18 + (this.level - 1) * 18);
            this.maxMp = 24 + (this.level - 1) * 24;
            this.setHp(24 + (this.level - 1) * 24);
            // Five inventory rows are added on top of the base values using the same columns each
            // time: 7 goes to attack, 2 to defense, 9 to intellect, 8 to speed, 10 to luck and 11
            // to stamina. vitality and the HP/MP values are not changed by them.
            short[] ss = Inventory.getInstance().findRow((short) 1111);
            this.attack += ss[7];
            this.defense += ss[2];
            this.intellect += ss[9];
            this.speed += ss[8];
            this.luck += ss[10];
            this.stamina += ss[11];
            ss = Inventory.getInstance().findRow((short) 1207);
            this.attack += ss[7];
            this.defense += ss[2];
            this.intellect += ss[9];
            this.speed += ss[8];
            this.luck += ss[10];
            this.stamina += ss[11];
            ss = Inventory.getInstance().findRow((short) 1311);
            this.attack += ss[7];
            this.defense += ss[2];
            this.intellect += ss[9];
            this.speed += ss[8];
            this.luck += ss[10];
            this.stamina += ss[11];
            ss = Inventory.getInstance().findRow((short) 1410);
            this.attack += ss[7];
            this.defense += ss[2];
            this.intellect += ss[9];
            this.speed += ss[8];
            this.luck += ss[10];
            this.stamina += ss[11];
            ss = Inventory.getInstance().findRow((short) 1501);
            this.attack += ss[7];
            this.defense += ss[2];
            this.intellect += ss[9];
            this.speed += ss[8];
            this.luck += ss[10];
            this.stamina += ss[11];
        } else {
            // Column order here must match saveState exactly (0 level through 13 stamina), or
            // stats shift between fields on reload.
            this.level = (short) GameState.partyState.unitStats[2][0];
            this.maxHp = GameState.partyState.unitStats[2][1];
            this.currentHp = GameState.partyState.unitStats[2][2];
            this.maxMp = GameState.partyState.unitStats[2][3];
            this.currentMp = GameState.partyState.unitStats[2][4];
            this.moveRange = GameState.partyState.unitStats[2][5];
            this.maxSp = GameState.partyState.unitStats[2][6];
            this.vitality = (short) GameState.partyState.unitStats[2][7];
            this.attack = (short) GameState.partyState.unitStats[2][8];
            this.defense = (short) GameState.partyState.unitStats[2][9];
            this.intellect = (short) GameState.partyState.unitStats[2][10];
            this.speed = (short) GameState.partyState.unitStats[2][11];
            this.luck = (short) GameState.partyState.unitStats[2][12];
            this.stamina = (short) GameState.partyState.unitStats[2][13];
        }

        // These are row indices into SpriteBank.mapsXiaoyao, and they are used by selectAnim,
        // updateWalk, startDeadAction and updateBattle. A value of -1 marks a slot that no row is
        // assigned to.
        this.idleAnim = 0;
        this.walkAnim = 1;
        this.attackAnim = 2;
        this.guardFront = 3;
        this.deathAnim = 4;
        this.guardBack = 5;
        this.stateHit = 6;
        this.stateHitB = 7;
        this.stateDie = 8;
        this.walkBack = 9;
        this.walkSide = 10;
        this.walkFront = 11;
        this.eventId = 12;
        this.attackFront = 13;
        this.attackSide = 14;
        this.attackBack = 15;
        this.stateGuard = -1;
        this.stateGuardB = -1;
        this.deadBack = -1;
        this.stateStart = 16;
        this.stateBreak = 17;
        this.stateEnd = 18;
        this.name = "\u900d\u9065";

        // Stage 100 uses a fixed role id and skill id of 2, and the party code in update looks for
        // that same id. Every other stage reads role, skill, position and direction from NpcData.
        if (stage == 100) {
            isSpecialStage = true;
            this.setRoleId(2);
            this.setSkillId((short) 2);
            if (GameState.progress >= 3400 && GameState.progress <= 3407) {
                // Fixed spawn points are given in map pixels and shifted by
                // TileMap.mapOffsetX, the same offset applied to NpcData positions below.
                this.pixelX = 190 - TileMap.mapOffsetX;
                this.pixelY = 154;
                this.setDirection((byte) 0);
            } else if (GameState.progress >= 4300) {
                this.pixelX = 460 - TileMap.mapOffsetX;
                this.pixelY = 120;
                this.setDirection((byte) 2);
            } else {
                // Outside the two progress windows, the position and facing are copied from the
                // current GameState actor, so the hero appears where that actor stands.
                this.pixelX = GameState.getCurrent().pixelX;
                this.pixelY = GameState.getCurrent().pixelY;
                this.setDirection(GameState.getCurrent().direction);
            }

            // The tile is derived from the pixel position, which must be settled first. The y
            // coordinate is passed before the x coordinate.
            this.setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
            this.setActionKind(0);
            this.setActive(true);
            // Only this path creates a fresh queue, because update fills it with ActionRecords
            // while following the leader on stage 100.
            this.actionQueue = new Queue();
        } else {
            isSpecialStage = false;
            // For an ordinary stage, NpcData columns 0 and 1 give the role and skill, and columns
            // 2, 3 and 6 give the map x, the y and the facing.
            this.setRoleId(NpcData.getCell(stage, 0));
            this.setSkillId((short) NpcData.getCell(stage, 1));
            // Progress 800, and progress 1406 on map 7, each override the table position with a
            // fixed spot.
            if (GameState.progress == 800) {
                this.pixelX = 500 - TileMap.mapOffsetX;
                this.pixelY = 95;
                this.setDirection((byte) 1);
            } else if (GameState.mapId == 7 && GameState.progress == 1406) {
                this.pixelX = 560 - TileMap.mapOffsetX;
                this.pixelY = 144;
                this.setDirection((byte) 2);
            } else {
                this.pixelX = NpcData.getCell(stage, 2) - TileMap.mapOffsetX;
                this.pixelY = NpcData.getCell(stage, 3);
                this.setDirection((byte) NpcData.getCell(stage, 6));
            }

            this.setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
            this.setActionKind(0);
            this.setActive(true);
            // Progress decides visibility. The actor is hidden below 800, from 900 to 1000, from
            // 1200 to 1804 (except at 1406 on map 7), from 2000 to 2499 and from 2600 to 3103. At
            // 800, 1100 to 1105 and 1900 to 1901, its tile is marked with state 1. Any other
            // progress value, such as 1050, leaves it visible without marking a tile.
            if (GameState.progress < 800) {
                this.setActive(false);
            } else if (GameState.progress == 800) {
                // setTileState is static and uses tileX/tileY, so it must run after
                // setTilePosition. The result of getInstance is discarded.
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
            } else if (GameState.progress >= 900 && GameState.progress <= 1000) {
                this.setActive(false);
            } else if (GameState.progress >= 1100 && GameState.progress <= 1105) {
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
            } else if (GameState.progress >= 1200 && GameState.progress <= 1804) {
                this.setActive(false);
                // Map 7 at progress 1406 is the one case in 1200..1804 that turns the actor back
                // on and marks its tile.
                if (GameState.mapId == 7 && GameState.progress == 1406) {
                    this.setActive(true);
                    TileMap.getInstance();
                    TileMap.setTileState(this.tileX, this.tileY, 1);
                }
            } else if (GameState.progress >= 1900 && GameState.progress <= 1901) {
                TileMap.getInstance();
                TileMap.setTileState(this.tileX, this.tileY, 1);
            } else if (GameState.progress >= 2000 && GameState.progress < 2500) {
                this.setActive(false);
            } else if (GameState.progress >= 2600 && GameState.progress <= 3103) {
                this.setActive(false);
            }
        }

        // selectAnim needs the final direction, so it runs after placement.
        this.selectAnim();
        // The skill table is loaded from files first, so that its columns 9 and 10 can be
        // overwritten from the save row below.
        this.loadSkillTables("Skill_XiaoYao.dat", "SkillInfo_XiaoYao.dat");
        // On the fromSave path the flag is cleared here, and the skill table keeps the values from
        // the files. Otherwise columns 9 and 10 of each skill row are restored from skillSlots[2].
        if (GameState.partyState.fromSave) {
            GameState.partyState.fromSave = false;
        } else {
            for (int i = 0; i < this.skillTable.length; ++i) {
                this.skillTable[i][9] = GameState.partyState.skillSlots[2][i][0];
                this.skillTable[i][10] = GameState.partyState.skillSlots[2][i][1];
            }
        }

        // saveState and saveSkillState run last, so the save row receives the finished stats and
        // the skill values, whether they were restored or loaded from the files.
        this.initSkills();
        this.saveState(false);
        this.saveSkillState();
    }

    /**
     * Writes all fields into unitStats row 2 in the same column order the constructor reads them.
     * When refill is true, HP and MP are first set to their maximums. Column 14 is set to 0 on
     * every call.
     */
    public final void saveState(boolean refill) {
        if (refill) {
            this.currentHp = this.maxHp;
            this.currentMp = this.maxMp;
        }

        GameState.partyState.unitStats[2][0] = this.level;
        GameState.partyState.unitStats[2][1] = this.maxHp;
        GameState.partyState.unitStats[2][2] = this.currentHp;
        GameState.partyState.unitStats[2][3] = this.maxMp;
        GameState.partyState.unitStats[2][4] = this.currentMp;
        GameState.partyState.unitStats[2][5] = this.moveRange;
        GameState.partyState.unitStats[2][6] = this.maxSp;
        GameState.partyState.unitStats[2][7] = this.vitality;
        GameState.partyState.unitStats[2][8] = this.attack;
        GameState.partyState.unitStats[2][9] = this.defense;
        GameState.partyState.unitStats[2][10] = this.intellect;
        GameState.partyState.unitStats[2][11] = this.speed;
        GameState.partyState.unitStats[2][12] = this.luck;
        GameState.partyState.unitStats[2][13] = this.stamina;
        GameState.partyState.unitStats[2][14] = 0;
    }

    /**
     * Copies columns 9 and 10 of each skill row into skillSlots[2]. skillSlots[2] must have at
     * least as many entries as skillTable has rows.
     */
    public final void saveSkillState() {
        for (int i = 0; i < this.skillTable.length; ++i) {
            GameState.partyState.skillSlots[2][i][0] = this.skillTable[i][9];
            GameState.partyState.skillSlots[2][i][1] = this.skillTable[i][10];
        }

    }

    /**
     * The constructor reads stageId, GameState.progress and partyState.fromSave, so these must be
     * set before the first call.
     */
    public static Hero getInstance() {
        if (instance == null) {
            instance = new Hero();
        }

        return instance;
    }

    /**
     * Action kind 6 draws the door sequence without checking active, which keeps phase 2 visible
     * after advanceAnimation has set the actor inactive. Every other kind is drawn only when the
     * actor is active and its sprite image is loaded.
     */
    public final void paint(Graphics graphics) {
        switch(this.getActionKind()) {
            case 6:
                int offsetX = -2;
                int overlayFrame = 0;
                // Direction 2 keeps the defaults: overlay frame 0 at offset -2. Directions 0, 3
                // and 1 choose frames 4, 2 and 2, and only direction 1 moves the offset to +2.
                if (this.direction == 0) {
                    overlayFrame = 4;
                    offsetX = -2;
                } else if (this.direction == 3) {
                    overlayFrame = 2;
                    offsetX = -2;
                } else if (this.direction == 1) {
                    overlayFrame = 2;
                    offsetX = 2;
                }

                if (this.isAttacking) {
                    overlayFrame = 2;
                    offsetX = 11;
                }

                switch(this.animPhase) {
                    case 0:
                        // In phase 0, animFrame can index mapsSpDoor[0] directly, because
                        // advanceAnimation resets it once it reaches that row's length.
                        this.drawFrameAtPoint(graphics, this.pixelX + offsetX, this.pixelY - 4, SpriteBank.mapsSpDoor[0][this.animFrame], SpriteBank.imageSpDoor, SpriteBank.pdataSpDoor, SpriteBank.framesSpDoor);
                        this.drawFrames(graphics, overlayFrame, SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao);
                        return;
                    case 1:
                        // Phase 1 counts up to 10 in advanceAnimation whatever the length of
                        // mapsSpDoor[1], so the index is wrapped. For example, with a 4-frame row,
                        // frame 9 shows entry 1.
                        int frameIndex = this.animFrame % SpriteBank.mapsSpDoor[1].length;
                        this.drawFrameAtPoint(graphics, this.pixelX + offsetX, this.pixelY - 4, SpriteBank.mapsSpDoor[1][frameIndex], SpriteBank.imageSpDoor, SpriteBank.pdataSpDoor, SpriteBank.framesSpDoor);
                        // The hero overlay is drawn only on even frames, which gives 5 of the 10
                        // phase-1 frames.
                        if (this.animFrame % 2 == 0) {
                            this.drawFrames(graphics, overlayFrame, SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao);
                        }

                        return;
                    case 2:
                        this.drawFrameAtPoint(graphics, this.pixelX + offsetX, this.pixelY - 4, SpriteBank.mapsSpDoor[2][this.animFrame], SpriteBank.imageSpDoor, SpriteBank.pdataSpDoor, SpriteBank.framesSpDoor);
                        return;
                    default:
                        return;
                }
            default:
                if (this.active && SpriteBank.imageXiaoyao != null) {
                    // Culling applies only off the battle screen. It uses a 20-pixel margin on the
                    // left and right, no margin at the top and 70 pixels below the view. For
                    // example, with viewX 0 and viewWidth 176, x values from -20 to 196 are drawn.
                    if (!BattleScreen.loaded) {
                        byte margin = 20;
                        if (this.pixelX < TileMap.viewX - margin) {
                            return;
                        }

                        if (this.pixelX > TileMap.viewX + TileMap.viewWidth + margin) {
                            return;
                        }

                        if (this.pixelY < TileMap.viewY) {
                            return;
                        }

                        if (this.pixelY > TileMap.viewY + TileMap.viewHeight + 70) {
                            return;
                        }
                    }

                    switch(this.getActionKind()) {
                        case 0:
                            this.drawStanding(graphics);
                            return;
                        case 1:
                            // In battle the frame is drawn with drawFrameAt. On the map drawSprite
                            // is used. Action kinds 1, 2 and 3 differ only in getAnimState.
                            if (BattleScreen.loaded) {
                                this.drawFrameAt(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            } else {
                                this.drawSprite(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            }

                            return;
                        case 2:
                            if (BattleScreen.loaded) {
                                this.drawFrameAt(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            } else {
                                this.drawSprite(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            }

                            return;
                        case 3:
                            if (BattleScreen.loaded) {
                                this.drawFrameAt(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            } else {
                                this.drawSprite(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            }

                            return;
                        case 9:
                            this.drawStanding(graphics);
                            return;
                        case 10:
                            if (BattleScreen.loaded) {
                                this.drawFrameAt(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                                // The hit overlay frame is chosen by animIndex (0..3, kept in
                                // range by updateBattle). The overlay is drawn at the same
                                // drawX/drawY as the hero, and direction == 1 is passed as the
                                // last flag.
                                ResourceUtil.drawSprites(SpriteBank.imageMouse, graphics, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][this.animIndex]], SpriteBank.pdataByhit, this.drawX, this.drawY, 0, this.direction == 1);
                            } else {
                                this.drawSprite(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
                            }
                    }
                }
        }

    }

    public final void update() {
        // Nothing updates while ResourceLoader is locked.
        if (!ResourceLoader.isLocked()) {
            if (this.active) {
                // In stage 100, story states 5 to 7, 23 and 31 run a scripted walk to destX/destY.
                // The method always returns in these states, so the following logic below is
                // skipped.
                if (isSpecialStage && (StoryController.getInstance().getState() >= 5 && StoryController.getInstance().getState() <= 7 || StoryController.getInstance().getState() == 23 || StoryController.getInstance().getState() == 31)) {
                    // party column 0 must hold a member and column 1 must still be 0. Once
                    // tryMoveTo reports arrival, column 1 is set to 1, so the walk runs only once
                    // per slot.
                    if (GameState.party[this.battleIndex][0] != -1 && GameState.party[this.battleIndex][1] == 0) {
                        boolean moved = this.tryMoveTo(this.destX, this.destY, false, false);
                        this.tick();
                        if (moved) {
                            // Both queues are cleared when the actor arrives, so leftover leader
                            // steps are not replayed after the scripted move.
                            this.owner.actionQueue.removeAllElements();
                            this.actionQueue.removeAllElements();
                            this.setDirection(this.startDir);
                            GameState.party[this.battleIndex][1] = 1;
                            this.setActionKind(0);
                            this.selectAnim();
                        }
                    }
                    return;
                }

                if (isSpecialStage) {
                    Actor leader = this.owner;
                    if (this.getActionKind() != 3) {
                        // follow the leader once its queue holds enough steps
                        if (leader.actionQueue.size() > 20 / Actor.DIRECTION_OFFSETS[0][0] - 1) {
                            // The ActionRecord fields are used as they stand: type is the
                            // direction, value is the action kind, duration and param are the
                            // pixel position, and active is the hidden flag.
                            ActionRecord record = (ActionRecord) leader.actionQueue.pop();
                            this.setDirection(record.type);
                            this.setActionKind(record.value);
                            this.pixelX = record.duration;
                            this.pixelY = record.param;
                            this.hidden = record.active;
                            // The step is pushed again into this actor's own queue, for the member
                            // behind it to read as its owner queue.
                            this.actionQueue.addElement(new ActionRecord(this.direction, this.getActionKind(), this.pixelX, this.pixelY, this.hidden));

                            // The loop scans party slots from 1 for the entry whose column 0 is 2.
                            // If that entry is the last slot, or the next slot is empty (-1), this
                            // actor's queue is cleared, because no member behind reads it.
                            for (int i = 1; i < GameState.party.length; ++i) {
                                if (GameState.party[i][0] == 2) {
                                    if (i + 1 < GameState.party.length && GameState.party[i + 1][0] == -1 || i + 1 >= GameState.party.length) {
                                        this.actionQueue.removeAllElements();
                                    }
                                    break;
                                }
                            }
                        } else {
                            this.setActionKind(0);
                        }
                    }
                }

                // Action kinds not listed here (including 10) do nothing in this update. Kind 9
                // has no return, but it falls through to an empty default.
                switch(this.getActionKind()) {
                    case 0:
                        this.selectAnim();
                        return;
                    case 1:
                        this.tick();
                        return;
                    case 2:
                        this.updateWalk();
                        return;
                    case 3:
                        this.openSpecialScreen();
                        return;
                    case 9:
                        this.startDeadAction();
                    default:
                }
            }
        }
    }

    /**
     * Advances the frame and then chooses the standing row by direction. For example, direction 3
     * with altAnimOn false gives walkAnim, row 1, and with altAnimOn true gives stateHitB, row 7.
     */
    public final void selectAnim() {
        this.advanceFrame();
        switch(this.direction) {
            case 0:
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateDie);
                } else {
                    this.setAnimState(this.attackAnim);
                }

                return;
            case 1:
            case 3:
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateHitB);
                } else {
                    this.setAnimState(this.walkAnim);
                }

                return;
            case 2:
                if (GameState.altAnimOn) {
                    this.setAnimState(this.stateHit);
                } else {
                    this.setAnimState(this.idleAnim);
                }

                return;
            default:
        }
    }

    /**
     * Keeps playing the row stored in eventId (12). It does not wrap and does not change the
     * action kind.
     */
    public final void openSpecialScreen() {
        this.advanceFrame();
        this.setAnimState(this.eventId);
    }

    private void drawStanding(Graphics graphics) {
        if (BattleScreen.loaded) {
            this.drawFrameAt(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
        } else {
            this.drawSprite(graphics, this.getAnimState(), SpriteBank.imageXiaoyao, SpriteBank.pdataXiaoyao, SpriteBank.framesXiaoyao, SpriteBank.mapsXiaoyao);
        }
    }

    /**
     * Frames advance only while hidden is true. When the frame runs past the row's length, it
     * resets to 0 and hidden is cleared, so each time hidden is set the row plays through once.
     * getStance 0 uses the walk rows and stance 1 uses the attack rows. Any other stance changes
     * nothing.
     */
    private void updateWalk() {
        if (this.hidden) {
            this.advanceFrame();
        }

        switch(this.getStance()) {
            case 0:
                switch(this.direction) {
                    case 0:
                        // For stance 0, direction 0 uses walkFront and direction 2 uses walkBack.
                        // The stance 1 block below uses the opposite pairing: attackBack for
                        // direction 0 and attackFront for direction 2.
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.walkFront].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.walkFront);
                        return;
                    case 1:
                    case 3:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.walkSide].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.walkSide);
                        return;
                    case 2:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.walkBack].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.walkBack);
                        return;
                    default:
                        return;
                }
            case 1:
                switch(this.direction) {
                    case 0:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.attackBack].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.attackBack);
                        return;
                    case 1:
                    case 3:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.attackSide].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.attackSide);
                        return;
                    case 2:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.attackFront].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.attackFront);
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Releases the sprite data and drops the singleton. The next getInstance builds a new actor
     * from the unitStats row, or from formulas if fromSave is set again.
     */
    public void unload() {
        SpriteBank.unloadXiaoyao();
        instance = null;
    }

    /**
     * Drives the door sequence that paint draws. Phase 0 runs the length of mapsSpDoor[0]. Phase 1
     * runs exactly 10 frames and then sets the actor inactive. Phase 2 runs the length of
     * mapsSpDoor[2], then moves to phase 3 and clears isAttacking. Phase 3 stays put.
     */
    public final void advanceAnimation() {
        switch(this.animPhase) {
            case 0:
                ++this.animFrame;
                if (this.animFrame >= SpriteBank.mapsSpDoor[0].length) {
                    this.animFrame = 0;
                    this.animPhase = 1;
                    return;
                }

                return;
            case 1:
                ++this.animFrame;
                if (this.animFrame >= 10) {
                    this.animFrame = 0;
                    this.animPhase = 2;
                    this.setActive(false);
                    return;
                }

                return;
            case 2:
                ++this.animFrame;
                if (this.animFrame >= SpriteBank.mapsSpDoor[2].length) {
                    this.animFrame = 0;
                    this.animPhase = 3;
                    this.isAttacking = false;
                    return;
                }
            default:
        }
    }

    // === Stats Getters/Setters ===
    public final int getMaxMp() { return this.moveRange; }
    /**
     * The getters read fields under different names. getMaxHp returns maxMp, getMaxEnergy returns
     * maxHp, getHp returns currentMp, getEnergy returns currentHp, getAttack returns vitality,
     * getAttackPower returns attack, getHit returns intellect, getEvasion returns luck, getLuck
     * returns stamina and getMaxMp returns moveRange.
     */
    public final int getMaxHp() { return this.maxMp; }
    public final int getMaxEnergy() { return this.maxHp; }
    public final short getLevel() { return this.level; }
    public final short getHit() { return this.intellect; }
    public final int getMaxSp() { return this.maxSp; }
    public final short getEvasion() { return this.luck; }
    public final short getDefense() { return this.defense; }
    public final int getHp() { return this.currentMp; }
    public final int getEnergy() { return this.currentHp; }
    public final short getLuck() { return this.stamina; }
    public final short getSpeed() {
        // Returns 0 while ResourceLoader is locked, so callers see no speed during that time.
        return ResourceLoader.isLocked() ? 0 : this.speed;
    }
    public final short getAttack() { return this.vitality; }
    public final short getAttackPower() { return this.attack; }

    public final void setMaxMp(int val) { this.moveRange = val; }
    public final void setMaxHp(int val) {
        // The write is ignored while ResourceLoader.isUnlocked() is true.
        if (ResourceLoader.isUnlocked()) return;
        this.maxMp = val;
    }
    public final void setMaxEnergy(int val) { this.maxHp = val; }
    public final void setLevel(short val) { this.level = val; }
    public final void setIntellect(short val) { this.intellect = val; }
    public final void setMaxSp(int val) { this.maxSp = val; }
    public final void setLuck(short val) { this.luck = val; }
    public final void setDefense(short val) { this.defense = val; }
    /**
     * Writes currentMp and clamps it to maxMp from above only. maxMp must already be set, or the
     * value is cut down to the old maximum.
     */
    public final void setHp(int val) {
        this.currentMp = val;
        if (this.currentMp > this.maxMp) this.currentMp = this.maxMp;
    }
    /**
     * Writes currentHp and clamps it to maxHp from above only.
     */
    public final void setEnergy(int val) {
        this.currentHp = val;
        if (this.currentHp > this.maxHp) this.currentHp = this.maxHp;
    }
    public final void setStamina(short val) { this.stamina = val; }
    public final void setSpeed(short val) { this.speed = val; }
    public final void setVitality(short val) { this.vitality = val; }
    public final void setAttack(short val) { this.attack = val; }

    /**
     * Chooses the attack row for the current direction. Unlike updateWalk, it does not wrap the
     * frame or clear hidden.
     */
    public final void startDeadAction() {
        this.advanceFrame();
        switch(this.direction) {
            case 0:
                this.setAnimState(this.attackBack);
                return;
            case 1:
            case 3:
                this.setAnimState(this.attackSide);
                return;
            case 2:
                this.setAnimState(this.attackFront);
                return;
            default:
        }
    }

    /**
     * The battle version of update. Action kind 1 and 9 are not handled here, and kind 10 plays
     * the break rows while stepping the hit overlay.
     */
    public final void updateBattle() {
        switch(this.getActionKind()) {
            case 0:
                this.selectAnim();
                return;
            case 2:
                this.updateWalk();
                return;
            case 3:
                this.openSpecialScreen();
                return;
            case 10:
                this.advanceFrame();
                // animIndex goes 1, 2, 3 over three ticks. On the fourth tick it would reach 4, so
                // it wraps to 0 and the action kind returns to 0, which keeps mapsByhit[0] indexed
                // within 0..3.
                ++this.animIndex;
                if (this.animIndex > 3) {
                    this.animIndex = 0;
                    this.setActionKind(0);
                }

                switch(this.direction) {
                    case 0:
                        // Only the direction 0 branch clears hidden on wrap. Directions 1, 3 and 2
                        // just restart their row.
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.stateEnd].length) {
                            this.resetFrame();
                            this.hidden = false;
                        }

                        this.setAnimState(this.stateEnd);
                        return;
                    case 1:
                    case 3:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.stateBreak].length) {
                            this.resetFrame();
                        }

                        this.setAnimState(this.stateBreak);
                        return;
                    case 2:
                        if (this.getFrame() >= SpriteBank.mapsXiaoyao[this.stateStart].length) {
                            this.resetFrame();
                        }

                        this.setAnimState(this.stateStart);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Skipped while ResourceLoader is locked. Adds to currentHp and clamps only the upper bound at
     * maxHp, so a negative amount lowers it without any floor.
     */
    public final void addEnergy(int amount) {
        if (ResourceLoader.isLocked()) return;
        this.currentHp += amount;
        if (this.currentHp > this.maxHp) this.currentHp = this.maxHp;
    }
}
