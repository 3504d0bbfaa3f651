/*
 * Runs the story script of one loaded chapter. loadStory, loadDialogIds, loadDialogText and
 * loadTouchOffs fill the row table, the script arrays, the text lines and the trigger areas.
 * advance, called repeatedly, drives a small state machine kept in step over the row chosen by
 * index. With step at 0, advance either runs a map or progress special case or calls findStep to
 * match GameState.progress against column 0 and test that row's trigger; onTouch instead picks the
 * row for the actor on a tapped tile. Later states show dialog, line the party up and run the
 * row's action, and state 21 advances progress or sets a flag and grants rewards.
 */
package game.story;

import app.actor.Actor;
import app.actor.TaskRegistry;
import app.battle.BossUnit;
import app.battle2.BattleScreen;
import app.battle2.SkillScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import game.battle.GameState;
import game.battle.ResourceLoader;
import app.gamedata.Inventory;
import app.map.TileMap;
import app.util.FixedMath;
import app.util.Queue;
import app.util.ResourceUtil;

import java.io.DataInputStream;
import java.io.InputStream;

public final class StoryController {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static StoryController instance = null;
    /**
     * Current state of the machine in advance, where 0 means scanning for a trigger. advance
     * handles 0 to 10, 20 to 24 and 30, and leaves 5, 6, 7, 22, 23 and 31 as they are, so only
     * setState or reset moves the machine out of those.
     */
    private byte step = 0;
    /**
     * Row of steps being handled, or -1 when findStep or onTouch found no row; applyAudioMode
     * ignores values outside the table.
     */
    public short index = 0;
    /**
     * Indexed by column 14 of a row whose column 13 is 1 and set in state 21 once that row's
     * action ran; afterwards the row only plays its column 11 dialog. With 12 entries, column 14
     * must stay below 12.
     */
    public boolean[] triggered = new boolean[12];
    /**
     * Replaced together with triggered by resetFlags; nothing else in this class reads it.
     */
    public boolean[] visited = new boolean[12];
    /**
     * Six values per row, with column 0 equal to the row number (0 to 24). In state 21, the row
     * chosen by column 12 of the story row goes to BattleState: rows whose column 1 is 0 also get
     * addSlot with columns 0, 2 and 3, and every chosen row is enqueued with all six values.
     * Reward code 103 uses row 23 directly.
     */
    private short[][] stepTable = new short[][]{{0, 0, 0, 1, 0, 0},
            {1, 0, 2, 3, 0, 0},
            {2, 0, 4, 5, 0, 0},
            {3, 0, 6, 7, 0, 0},
            {4, 1, 8, 9, 0, 50},
            {5, 0, 10, 11, 0, 0},
            {6, 0, 12, 13, 0, 0},
            {7, 0, 14, 15, 0, 0},
            {8, 1, 16, 17, 4007, 6},
            {9, 0, 18, 19, 0, 0},
            {10, 0, 20, 21, 0, 0},
            {11, 1, 22, 23, 1005, 12},
            {12, 0, 24, 25, 0, 0},
            {13, 0, 26, 27, 0, 0},
            {14, 1, 28, 29, 4001, 1},
            {15, 0, 30, 31, 0, 0},
            {16, 0, 32, 33, 0, 0},
            {17, 0, 34, 35, 0, 0},
            {18, 2, 36, 37, 1002, 6},
            {19, 2, 38, 39, 4002, 0},
            {20, 2, 40, 41, 4003, 1},
            {21, 2, 42, 43, 4004, 5},
            {22, 2, 44, 45, 4006, 1},
            {23, 2, 46, 47, 4005, 1},
            {24, 0, 48, 49, 0, 0}};
    /**
     * 50 strings in pairs, a short title followed by a longer line; this class does not read them.
     */
    public String[] texts = new String[]{"失踪的卫兵",
            "在血池崖西部寻找巡逻小队，然后报告给凌虚子。",
            "通报军情",
            "到炼狱魔都东部向魔军师报告。",
            "前往影牙都市",
            "前往影牙都市询问云鬼。",
            "隐士",
            "前往妖魂沼泽寻找无心。",
            "盘缠",
            "收集50金钱。",
            "借宝",
            "前往影牙都市寻找逍遥借用两仪冰玉。",
            "返回无心豪宅",
            "返回位于要魂沼泽的无心豪宅。",
            "好事多磨",
            "到噬血堂找黑晶使者给冰玉恢复法力。",
            "修罗血",
            "进入噬血迷宫收集6份修罗血。",
            "占卜",
            "返回无心豪宅进行占卜。",
            "不周山麓",
            "去不周山麓寻找神兵的线索。",
            "船费",
            "消灭猩红海岛的所有入魔剑客。",
            "开启地狱门",
            "向狱门判官寻求帮助。",
            "真相？",
            "赶往不周山麓寻找琦乐。",
            "取药",
            "前往嗜血迷宫寻找风后灵，取得它的核。",
            "无心和异魔",
            "前往地狱，消灭无心。",
            "神兵",
            "通过噬血堂到达禁锢云海取得神兵。",
            "决战",
            "进入神农秘境消灭神农。",
            "复仇",
            "应妖屠的要求在万妖冢消灭山妖。",
            "绝情书",
            "把妖泽镇铁扇的信送给炼狱魔都的牛魔。",
            "遗物",
            "帮助噬血堂的乌牙子进入噬血迷宫寻找儿子。",
            "偷猎",
            "帮猩红海岛的风魔在猩红海岸收集巨虎兽皮。",
            "探宝",
            "为地狱二层的迷妖取回阎王的宝物。",
            "意外",
            "或许有人会知道这是什么匕首。",
            "向队长报到",
            "向血池崖队长凌虚子报到。",};
    /**
     * Item lists granted by the reward code in column 7 in state 21. Code 1000 uses row 0 and
     * skips -1 entries, code 100 and code 103 are handled apart, codes above 100 read row code
     * minus 99, and other codes index the row directly; for example code 105 reads row 6.
     */
    public short[][] effectIds = new short[][]{{-1, 3101, 3201, -1},
            {0},
            {2102},
            {1505},
            {4005},
            {1117, 1510, 2106},
            {1109},
            {0, 2115, -1, -1},
            {35, 3101, 3201, 3201},
            {130, 3204, 3104, 3304},
            {110, 2109, 3204, 3101},
            {0, 4006, -1, -1},
            {0, 1415, -1, -1},
            {0, 1318, -1, -1},
            {0, 1510, -1, -1},
            {0, 1511, -1, -1}};
    /**
     * Shop stock for service actors 2201 to 2204: typeId minus 2201 picks one of the four rows,
     * and its three id lists go to shop.open in order.
     */
    private short[][][] unitGroups = new short[][][]{{{1102, 1111, 1114, 1201, 1207, 1209, 1306, 1307, 1311, 1313, 1403, 1404, 1410, 1502, 1504}, {2108, 2109, 2110}, {3101, 3201}},
            {{1103, 1107, 1112, 1203, 1204, 1208, 1303, 1312, 1411, 1503}, {2108, 2109, 2110}, {3102, 3202, 3301, 3302, 3303}},
            {{1108, 1113, 1210, 1304, 1305, 1314, 1405, 1406, 1412, 1506}, {2108, 2109, 2110}, {3102, 3202, 3302, 3103}},
            {{1104, 1205, 1206, 1212, 1308, 1309, 1316, 1407, 1408, 1414, 1507}, {2111, 2112, 2113}, {3104, 3204, 3305, 3306}}};
    /**
     * Top row of the kind 0 trigger area in tiles; kind 3 rows set it to -1.
     */
    private int targetY;
    /**
     * Left column of the kind 0 trigger area in tiles; kind 3 rows set it to -1.
     */
    private int targetX;
    /**
     * Pixel distance a kind 1 row expects, accepted within plus or minus 5; kind 3 rows set 99999.
     */
    private int triggerRange;
    /**
     * Drops by one on each advance call and never goes below 0. It is set to 50 when a completion
     * check fails at progress 1105, and while it is above 0 the area trigger at that progress is
     * cancelled, so the failure does not repeat on every call.
     */
    private byte cooldown = 0;
    /**
     * Actor the current row centres on. It is set by onTouch, by the kind 1 search or by the
     * placement search. States 2 to 4 read its position and direction, so it must be non-null when
     * column 6 is 1.
     */
    private Actor currentSprite = null;
    /**
     * Number of rows, read first from the story file; findStep and onTouch scan only this many
     * rows.
     */
    public short stepCount = 0;
    /**
     * Row width from the story file; the code reads columns up to 15, so a file needs at least 16
     * columns.
     */
    private short columnCount = 0;
    /**
     * Story rows from loadStory; null means no chapter is loaded. Column meanings follow from use:
     * 0 progress value, 1 trigger kind, 2 touchOffs row, 3 completion id, 4 actor subtype, 5 actor
     * type, 6 whether the party walks into place, 7 reward code, 8 and 9 action kind and argument,
     * 10 and 11 dialogs for progress before and after the row, 12 stepTable row, 13 gating mode,
     * 14 flag index, 15 letterbox profile.
     */
    public short[][] steps = null;
    /**
     * Script arrays of varying length, one per dialog number. Rows go whole to showScript, and
     * action kind 5 uses element 1 as an index into dialogLines.
     */
    public short[][] dialogIds = null;
    /**
     * Text lines from loadDialogText, reached through element 1 of a dialogIds row.
     */
    public String[] dialogLines = null;
    /**
     * Trigger data per touchoff row. Kind 0 reads x, y, width and height in tiles. Kind 1 reads
     * element 2 as the range, and elements 0 and 1 as a tile when column 5 is -1.
     */
    private short[][] touchOffs = null;

    private StoryController() {
    }

    /**
     * Lazily creates the one shared instance.
     */
    public static StoryController getInstance() {
        if (instance == null) {
            instance = new StoryController();
        }
        return instance;
    }

    /**
     * Each call makes at most one state change and then returns. The order is: cooldown tick,
     * map-specific events, progress special cases, then the step switch.
     */
    public final void advance() {
        if (this.cooldown > 0) {
            this.cooldown = (byte) (this.cooldown - 1);
        }
        // Maps 19 and 34 use the battle screen phase instead of the map events. Phase 3 becomes 4
        // and opens choice 57, so this fires only once per phase 3.
        if (GameState.mapId != 19 && GameState.mapId != 34) {
            if (GameState.mapId == 2) {
                // eventBusy is set before the choice opens, so the map event fires once and then
                // waits until other code clears eventBusy.
                if (!GameState.eventBusy && GameState.isIdle()) {
                    GameState.eventBusy = true;
                    ResourceLoader.setChoice(64);
                    this.step = 0;
                    return;
                }
            } else if (GameState.mapId == 10) {
                // Map 10 has its event only at progress 1300, and it also puts the battle screen
                // phase back to 0.
                if (GameState.progress == 1300 && !GameState.eventBusy && GameState.isIdle()) {
                    GameState.eventBusy = true;
                    ResourceLoader.setChoice(65);
                    this.step = 0;
                    BattleScreen.getInstance().phase = 0;
                    return;
                }
            } else if (GameState.mapId == 36) {
                if (!GameState.eventBusy && GameState.isIdle()) {
                    GameState.eventBusy = true;
                    ResourceLoader.setChoice(66);
                    this.step = 0;
                    return;
                }
            }
        } else if (BattleScreen.getInstance().phase == 3 && GameState.isIdle()) {
            BattleScreen.getInstance().phase = 4;
            ResourceLoader.setChoice(57);
            this.step = 0;
            return;
        }
        // With no chapter loaded, the map events above still run but the story states do not.
        if (this.steps == null) {
            return;
        }
        // Only state 0 scans for triggers; every other state goes straight to the switch below.
        if (this.step == 0) {
            // Progress values that move the story to a new chapter and warp the player
            if (GameState.progress == 15) {
                // Progress 15 jumps straight to 16 and starts fade state 7, with the map fade started
                // over from 0.
                GameState.progress = 16;
                this.step = 0;
                GameState.fadeState = 7;
                TileMap.getInstance().fadeStep = 0;
                return;
            }
            // The blocks below share one pattern: a progress value that closes a chapter moves
            // progress to the next hundred, starts fade state 3 unless 3 or 4 runs, and warps the
            // player. They return at once, so findStep never sees the old value.
            if (GameState.progress == 1805) {
                GameState.progress = 1900;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 13, (short) 11, (short) 8, (short) 1);
                return;
            }

            if (GameState.progress == 2302) {
                GameState.progress = 2400;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 16, (short) 52, (short) 18, (short) 0);
                return;
            }
            if (GameState.progress == 2601) {
                GameState.progress = 2700;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 15, (short) 29, (short) 36, (short) 0);
                return;
            }
            if (GameState.progress == 2804) {
                GameState.progress = 2900;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 18, (short) 19, (short) 10, (short) 0);
                return;
            }
            if (GameState.progress == 3302) {
                GameState.progress = 3400;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 18, (short) 19, (short) 10, (short) 0);
                return;
            }
            if (GameState.progress == 3501) {
                GameState.progress = 3600;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 20, (short) 2, (short) 15, (short) 2);
                return;
            }

            if (GameState.progress == 3803) {
                GameState.progress = 3900;
                this.step = 0;
                if (GameState.fadeState != 3 && GameState.fadeState != 4) {
                    GameState.fadeState = 3;
                }
                GameState.warp((short) 11, (short) 27, (short) 15, (short) 0);
                return;
            }
            // Progress is left unchanged at 4220 and 4301, so these run again on each call while
            // progress stays there. They set partyMode and reset the battle count, and 4301 also
            // loads music 1.
            if (GameState.progress == 4220) {
                GameState.partyMode = 1;
                GameState.battle.count = 0;
                this.step = 0;
                return;
            }
            if (GameState.progress == 4301) {
                ResourceUtil.loadMusic(1);
                GameState.partyMode = 2;
                GameState.battle.count = 0;
                this.step = 0;
                return;
            }
            // 2502 becomes 2503 without returning, so findStep below matches the row for 2503 in
            // the same call.
            if (GameState.progress == 2502) {
                GameState.progress = 2503;
                this.step = 0;
            }
            // Sets index to the first row whose column 0 equals progress, or to -1.
            findStep();
            if (this.index == -1) {
                return;
            }
            short k;
            // Column 1 picks the trigger: 0 area, 1 distance, 2 at once, 3 forced jump, 4
            // automatic progress.
            if (this.steps[this.index][1] == 0) {
                // Player has to stand inside the trigger rectangle
                k = this.steps[this.index][2];
                // Example: a touchOffs row of 10, 5, 3, 2 covers tiles x 10 to 12 and y 5 to 6;
                // both loops stop at the first match.
                this.targetX = this.touchOffs[k][0];
                this.targetY = this.touchOffs[k][1];
                int sizeX = this.touchOffs[k][2];
                int sizeY = this.touchOffs[k][3];
                int x = BattleScreen.getInstance().tileX;
                int y = BattleScreen.getInstance().tileY;
                boolean bFindOK2 = false;
                int j = 0;
                while (j < sizeY) {
                    for (int i = 0; i < sizeX; i++) {
                        if (y == this.targetY + j && x == this.targetX + i) {
                            this.step = 1;
                            bFindOK2 = true;
                            break;
                        }
                    }
                    if (bFindOK2) {
                        break;
                    }
                    j++;
                }
                // While the cooldown from a failed check at progress 1105 runs, standing in the
                // area does not trigger again.
                if (this.cooldown > 0 && GameState.progress == 1105) {
                    this.step = 0;
                }
            } else if (this.steps[this.index][1] == 1) {
                // Player has to be at the trigger distance (within 5) from a sprite or a tile
                k = this.steps[this.index][2];
                this.triggerRange = this.touchOffs[k][2];
                int spriteX4 = 0;
                int y3 = 0;
                // When column 5 holds a type, the distance is measured to the first registered
                // actor with that type and the column 4 subtype; if none matches, the point stays
                // at 0,0. With -1, the tile in elements 0 and 1 is turned into pixels.
                if (this.steps[this.index][5] != -1) {
                    TaskRegistry.getInstance();
                    int count = TaskRegistry.tasks.size();
                    Actor sprite = null;
                    for (int i2 = 0; i2 < count; i2++) {
                        TaskRegistry.getInstance();
                        if ((sprite = (Actor) TaskRegistry.tasks.elementAt(i2)) != null && sprite.getTypeId() == this.steps[this.index][5] && sprite.getSubType() == this.steps[this.index][4]) {
                            spriteX4 = sprite.pixelX;
                            y3 = sprite.pixelY;
                            this.currentSprite = sprite;
                            break;
                        }
                    }
                } else {
                    TileMap.getInstance();
                    spriteX4 = TileMap.tileToPixelX(this.touchOffs[k][0], this.touchOffs[k][1]);
                    TileMap.getInstance();
                    y3 = TileMap.tileToPixelY(this.touchOffs[k][0], this.touchOffs[k][1]);
                }
                int heroX2 = BattleScreen.getInstance().pixelX;
                int heroY = BattleScreen.getInstance().pixelY;
                // Example: range 40, with the target 24 pixels right of and 32 below the hero,
                // gives sqrt(576 + 1024) = 40, inside 35 to 45, so the row triggers.
                int distance = (int) FixedMath.sqrtLong((spriteX4 - heroX2) * (spriteX4 - heroX2) + (y3 - heroY) * (y3 - heroY));
                if (distance >= this.triggerRange - 5 && distance <= this.triggerRange + 5) {
                    this.step = 1;
                }
            } else if (this.steps[this.index][1] == 2) {
                this.step = 1;
            } else {
                // Kind 4 raises progress by one on each call while this row is current, with no
                // dialog.
                if (this.steps[this.index][1] != 3) {
                    if (this.steps[this.index][1] == 4) {
                        GameState.progress++;
                        this.step = 0;
                    }
                } else {
                    // Kind 3 clears the area and the range. The rows for progress 5 and 11 set
                    // progress to 8 with row 8, or to 11 with row 11, and start at once; other
                    // kind 3 rows do not trigger here.
                    this.targetX = -1;
                    this.targetY = -1;
                    this.triggerRange = 99999;
                    if (this.steps[this.index][0] == 5) {
                        GameState.progress = 8;
                        this.index = 8;
                        this.step = 1;
                    } else if (this.steps[this.index][0] == 11) {
                        GameState.progress = 11;
                        this.index = 11;
                        this.step = 1;
                    }
                }
            }

            // Nothing triggered, so the scan repeats on the next call.
            if (this.step == 0) {
                return;
            }
            // For rows that walk the party up, currentSprite is found here: actor types below 5
            // match on type alone, others also need the column 4 subtype. With no match,
            // currentSprite keeps its previous value.
            if (this.steps[this.index][1] <= 2
                    && this.steps[this.index][6] == 1) {
                k = this.steps[this.index][4];
                int j2 = this.steps[this.index][5];
                TaskRegistry.getInstance();
                int count2 = TaskRegistry.tasks.size();
                Actor npc;
                for (int i = 0; i < count2; i++) {
                    TaskRegistry.getInstance();
                    if ((npc = (Actor) TaskRegistry.tasks.elementAt(i)) != null) {
                        if (j2 == npc.getTypeId()) {
                            if (j2 < 5) {
                                this.currentSprite = npc;
                                break;
                            }
                            if (k == npc.getSubType()) {
                                this.currentSprite = npc;
                                break;
                            }
                        }
                    }
                }
            }
        }
        Actor sprite;
        byte nPartySize;
        int playerX;
        int playerY;
        switch (this.step) {
            case 1:
                // Gating mode 0 compares progress with column 0: below it plays the column 10
                // dialog, above it the column 11 dialog, and equal runs the row. With column 6 at
                // 0 the dialog shows directly and the state returns to 0; with 1 the state first
                // goes to 2 or 3 so the party walks up.
                if (this.steps[this.index][13] == 0) {
                    if (GameState.progress < this.steps[this.index][0]) {
                        if (this.steps[this.index][10] != -1) {
                            if (this.steps[this.index][6] == 0) {
                                applyAudioMode(true);
                                short l = this.steps[this.index][10];
                                ResourceLoader.showScript(this.dialogIds[l]);
                                GameState.dialogOpen = true;
                                this.step = 0;
                                return;
                            }
                            applyAudioMode(true);
                            this.step = 2;
                            return;
                        }
                        this.step = 0;
                        return;
                    }
                    if (GameState.progress > this.steps[this.index][0]) {
                        if (this.steps[this.index][11] != -1) {
                            if (this.steps[this.index][6] == 0) {
                                applyAudioMode(true);
                                short l = this.steps[this.index][11];
                                ResourceLoader.showScript(this.dialogIds[l]);
                                GameState.dialogOpen = true;
                                this.step = 0;
                                return;
                            }
                            applyAudioMode(true);
                            this.step = 3;
                            return;
                        }
                        this.step = 0;
                        return;
                    }
                    // Column 3 names a completion check. If tryComplete fails, the column 10
                    // dialog plays instead. If it succeeds at progress 1105 with column 6 at 0,
                    // progress only goes up by one and the state returns to 0 with no action.
                    if (this.steps[this.index][3] != -1) {
                        if (BattleState.getInstance().tryComplete(this.steps[this.index][3])) {
                            if (this.steps[this.index][6] == 0) {
                                if (GameState.progress == 1105) {
                                    GameState.progress++;
                                } else {
                                    applyAudioMode(true);
                                    this.step = 20;
                                    return;
                                }
                            } else {
                                applyAudioMode(true);
                                this.step = 4;
                                return;
                            }
                        }  else {
                            // The 50-call cooldown starts only when the previous one has run out.
                            if (this.cooldown == 0 && GameState.progress == 1105) {
                                this.cooldown = 50;
                            }
                            if (this.steps[this.index][10] != -1) {
                                if (this.steps[this.index][6] == 0) {
                                    applyAudioMode(true);
                                    short l = this.steps[this.index][10];
                                    ResourceLoader.showScript(this.dialogIds[l]);
                                    GameState.dialogOpen = true;
                                } else {
                                    applyAudioMode(true);
                                    this.step = 2;
                                    return;
                                }
                            }
                        }
                        this.step = 0;
                        return;
                    }
                    // No check is needed, so the action runs directly (20) or after the party
                    // walks up (4).
                    if (this.steps[this.index][6] == 0) {
                        applyAudioMode(true);
                        this.step = 20;
                        return;
                    }
                    applyAudioMode(true);
                    this.step = 4;
                    return;
                } else {
                    // Mode 1 gates on triggered[column 14]: once the flag is set, the row only
                    // replays its column 11 dialog.
                    if (this.steps[this.index][13] == 1) {
                        if (this.triggered[this.steps[this.index][14]]) {
                            if (this.steps[this.index][11] != -1) {
                                if (this.steps[this.index][6] == 0) {
                                    applyAudioMode(true);
                                    short l = this.steps[this.index][11];
                                    ResourceLoader.showScript(this.dialogIds[l]);
                                    GameState.dialogOpen = true;
                                    this.step = 0;
                                    return;
                                }
                                applyAudioMode(true);
                                this.step = 3;
                                return;
                            }
                            this.step = 0;
                            return;
                        }
                        if (this.steps[this.index][3] != -1) {
                            if (BattleState.getInstance().tryComplete(this.steps[this.index][3])) {
                                if (this.steps[this.index][6] == 0) {
                                    applyAudioMode(true);
                                    this.step = 20;
                                    return;
                                }
                                applyAudioMode(true);
                                this.step = 4;
                                return;
                            }
                            if (this.steps[this.index][10] != -1) {
                                if (this.steps[this.index][6] == 0) {
                                    applyAudioMode(true);
                                    short l = this.steps[this.index][10];
                                    ResourceLoader.showScript(this.dialogIds[l]);
                                    GameState.dialogOpen = true;
                                } else {
                                    applyAudioMode(true);
                                    this.step = 2;
                                    return;
                                }
                            }
                            this.step = 0;
                            return;
                        }
                        if (this.steps[this.index][6] == 0) {
                            applyAudioMode(true);
                            this.step = 20;
                            return;
                        }
                        applyAudioMode(true);
                        this.step = 4;
                        return;
                    }

                    // Mode 2 runs the action every time; any other mode value returns with step
                    // still at 1.
                    if (this.steps[this.index][13] == 2) {
                        if (this.steps[this.index][6] == 0) {
                            applyAudioMode(true);
                            this.step = 20;
                            return;
                        }
                        applyAudioMode(true);
                        this.step = 4;
                        return;
                    }

                    return;
                }
            // States 2, 3 and 4 place the hero beside currentSprite and the followers around him,
            // then move to 5, 6 or 7 so the path taken is kept.
            case 2:
            case 3:
            case 4: {
                // Place the player in front of the sprite and line the party up behind
                int height;
                int j;
                // Counts the leader plus the followers up to the first -1 slot, so members must be
                // packed from slot 1.
                for (nPartySize = 1, j = 1;
                     j < GameState.party.length && GameState.party[j][0] != -1; j++) {
                    nPartySize++;
                }

                // Direction 0 puts the hero 30 pixels above the actor facing 2, direction 2 puts
                // him below facing 0, 3 puts him to the left facing 1, and 1 puts him to the right
                // facing 3. With 2 or 4 members the spot shifts 10 pixels sideways so the line,
                // spaced 20 apart, stays centred on the actor.
                if (this.currentSprite.direction == 0) {
                    BattleScreen.getInstance().startDir = 2;
                    BattleScreen.getInstance().destX = this.currentSprite.pixelX;
                    BattleScreen.getInstance().destY = this.currentSprite.pixelY - 30;
                    if (nPartySize == 2 || nPartySize == 4) {
                        BattleScreen.getInstance().destX +=
                                10;
                    }
                } else if (this.currentSprite.direction == 2) {
                    BattleScreen.getInstance().startDir = 0;
                    BattleScreen.getInstance().destX = this.currentSprite.pixelX;
                    BattleScreen.getInstance().destY = this.currentSprite.pixelY + 30;
                    if (nPartySize == 2 || nPartySize == 4) {
                        BattleScreen.getInstance().destX += 10;
                    }
                } else if (this.currentSprite.direction == 3) {
                    BattleScreen.getInstance().startDir = 1;
                    BattleScreen.getInstance().destX = this.currentSprite.pixelX - 30;
                    BattleScreen.getInstance().destY = this.currentSprite.pixelY;
                    if (nPartySize == 2 || nPartySize == 4) {
                        BattleScreen.getInstance().destY += 10;
                    }
                } else if (this.currentSprite.direction == 1) {
                    BattleScreen.getInstance().startDir = 3;
                    BattleScreen.getInstance().destX = this.currentSprite.pixelX + 30;
                    BattleScreen.getInstance().destY = this.currentSprite.pixelY;
                    if (nPartySize == 2 || nPartySize == 4) {
                        BattleScreen.getInstance().destY += 10;
                    }
                }


                int x2 = BattleScreen.getInstance().destX;
                height = BattleScreen.getInstance().destY;
                int slot = BattleScreen.getInstance().startDir;
                // Each member's second field is reset to 0 before new targets are given.
                GameState.party[0][1] = 0;
                j = 1;
                while (j < GameState.party.length && GameState.party[j][0] != -1) {
                    GameState.party[j][1] = 0;
                    int i3 = 0;
                    TaskRegistry.getInstance();
                    int taskCount2 = TaskRegistry.tasks.size();
                    while (i3 < taskCount2) {
                        TaskRegistry.getInstance();
                        if ((sprite = (Actor) TaskRegistry.tasks.elementAt(i3)) != null &&
                                GameState.party[j][0] == sprite.getTypeId()) {
                            sprite.battleIndex = (byte) j;
                            sprite.startDir = (byte) slot;
                            // For facing 0 or 2 the followers stand on the hero's row, and for 1
                            // or 3 in his column, at -20, +20, -40 and +40 for slots 1 to 4.
                            // Example: a hero target x of 110 puts followers at 90, 130, 70 and
                            // 150.
                            switch (slot) {
                                case 0:
                                case 2:
                                    sprite.destY = height;
                                    if (j == 1) {
                                        sprite.destX = x2 - 20;
                                    } else if (j == 2) {
                                        sprite.destX = x2 + 20;
                                    } else if (j == 3) {
                                        sprite.destX = x2 - 40;
                                    } else if (j == 4) {
                                        sprite.destX = x2 + 40;
                                    }
                                    break;
                                case 1:
                                case 3:
                                    sprite.destX = x2;
                                    if (j == 1) {
                                        sprite.destY = height - 20;
                                    } else if (j == 2) {
                                        sprite.destY = height + 20;
                                    } else if (j == 3) {
                                        sprite.destY = height - 40;
                                    } else if (j == 4) {
                                        sprite.destY = height + 40;
                                    }
                                    break;
                            }
                            break;
                        }
                        i3++;
                    }
                    j++;
                }
                switch (this.step) {
                    case 2:
                        this.step = 5;
                        return;
                    case 3:
                        this.step = 6;
                        return;
                    case 4:
                        this.step = 7;
                        return;
                }

                return;
            }
            // Waiting states: advance does not change them.
            case 5:
            case 6:
            case 7:
                return;
            // States 8 and 9 play the row's column 10 or column 11 dialog, then go to 30 to
            // regroup.
            case 8:
                short l0 = this.steps[this.index][10];
                ResourceLoader.showScript(this.dialogIds[l0]);
                GameState.dialogOpen = true;
                this.step = 30;
                return;
            case 9: {
                short l1 = this.steps[this.index][11];
                ResourceLoader.showScript(this.dialogIds[l1]);
                GameState.dialogOpen = true;
                this.step = 30;
                return;
            }
            case 10:
                this.step = 20;
                return;
            // State 20 runs the action whose kind is in column 8 and whose argument is in column
            // 9. Kinds 0, 1, 4 and 5 move on to 21. Kind 3 moves to 22 or 23, or to 0 when nothing
            // changes. Any other kind, or a kind 3 argument above 6, leaves step at 20.
            case 20:
                short l1;
                short[] script;
                switch (this.steps[this.index][8]) {
                    // Kind 0 plays script number column 9, except for three map and row pairs
                    // where the party decides the script.
                    case 0:
                        l1 = this.steps[this.index][9];
                        // On maps 5 and 11 with row 8, the script depends on whether type 1 is
                        // among the followers. Without it a shorter fixed script plays; with it
                        // the longer fixed script plays up to progress 3407 and the loaded script
                        // after that.
                        if (GameState.mapId == 5 && this.index == 8) {
                            int i2 = 0;
                            for (int m = 1; m < GameState.party.length; m++) {
                                if (GameState.party[m][0] == 1) {
                                    i2 = 1;
                                    break;
                                }
                            }
                            if (i2 != 0) {
                                if (GameState.progress <= 3407) {
                                    script = new short[]{2515, 23, -1, 9000, 24, -1, 9000, 28, -1};
                                    ResourceLoader.showScript(script);
                                } else {
                                    ResourceLoader.showScript(this.dialogIds[l1]);
                                }
                            } else {
                                script = new short[]{2515, 23, -1, 9000, 24, -1};
                                ResourceLoader.showScript(script);
                            }
                        } else if (GameState.mapId == 11 && this.index == 8) {
                            int i2 = 0;
                            for (int m = 1; m < GameState.party.length; m++) {
                                if (GameState.party[m][0] == 1) {
                                    i2 = 1;
                                    break;
                                }
                            }
                            if (i2 != 0) {
                                if (GameState.progress <= 3407) {
                                    script = new short[]{2518, 19, -1, 9000, 20, -1, 9000, 31, -1};
                                    ResourceLoader.showScript(script);
                                } else {
                                    ResourceLoader.showScript(this.dialogIds[l1]);
                                }
                            } else {
                                script = new short[]{2518, 19, -1, 9000, 20, -1};
                                ResourceLoader.showScript(script);
                            }
                        } else if (GameState.mapId == 15 && this.index == 5) {
                            int i3 = 0;
                            int k2 = GameState.party.length;
                            for (int i4 = 1; i4 < k2; i4++) {
                                if (GameState.party[i4][0] == 2) {
                                    i3 = 1;
                                    break;
                                }
                            }
                            if (i3 != 0) {
                                ResourceLoader.showScript(this.dialogIds[l1]);
                            } else {
                                script = new short[]{2519, 11, -1, 9000, 12, -1};
                                ResourceLoader.showScript(script);
                            }
                        } else {
                            ResourceLoader.showScript(this.dialogIds[l1]);
                        }
                        GameState.dialogOpen = true;
                        this.step = 21;
                        return;
                    // Kind 1 opens choice number column 9 and sets GameState.active.
                    case 1:
                        l1 = this.steps[this.index][9];
                        ResourceLoader.setChoice(l1);
                        GameState.active = true;
                        this.step = 21;
                        return;
                    // Kind 3 changes the party: 0 adds the boss unit, 1 adds the column 5 type, 2
                    // to 5 remove types 1 to 4, and 6 removes type 2405.
                    case 3:
                        l1 = this.steps[this.index][9];
                        switch (l1) {
                            // The boss unit takes slot 1 at the hero's position and facing, and
                            // the state waits at 22.
                            case 0:
                                BossUnit.getInstance();
                                BossUnit.battleActive = true;
                                BossUnit.getInstance().destX = BattleScreen.getInstance().pixelX;
                                BossUnit.getInstance().destY = BattleScreen.getInstance().pixelY;
                                BossUnit.getInstance().startDir = BattleScreen.getInstance().direction;
                                BossUnit.getInstance().battleIndex = 1;
                                GameState.party[1][0] =
                                        (short) BossUnit.getInstance().getTypeId();
                                GameState.party[1][1] = 0;
                                this.step = 22;
                                return;
                            case 1:
                                // The new type goes into the first -1 slot from 1 on; if no slot
                                // is free the state returns to 0 with nothing changed.
                                int i6 = this.steps[this.index][5];
                                int k2 = -1;
                                for (int i4 = 1; i4 < GameState.party.length; i4++) {
                                    if (GameState.party[i4][0] == -1) {
                                        k2 = i4;
                                        break;
                                    }
                                }
                                if (k2 == -1) {
                                    this.step = 0;
                                    return;
                                }
                                GameState.party[k2][0] = (short) i6;
                                GameState.party[k2][1] = 0;
                                // The actor for the new slot gets the actor for the slot before it
                                // as owner and a fresh action queue, and clearTileCount runs at
                                // its tile.
                                Actor sprite2 = GameState.getActor(k2 - 1);
                                sprite = GameState.getActor(k2);
                                sprite.owner = sprite2;
                                sprite.actionQueue = new Queue();
                                TileMap.getInstance();
                                TileMap.clearTileCount(sprite.getTileX(), sprite.getTileY());
                                int x3 = BattleScreen.getInstance().pixelX;
                                int y4 = BattleScreen.getInstance().pixelY;
                                // Every follower is sent to the hero's pixel position and facing,
                                // then the state waits at 23.
                                for (int i4 = 1; i4 < GameState.party.length && GameState.party[i4][0] != -1; i4++) {
                                    GameState.party[i4][1] = 0;
                                    int i5 = 0;
                                    TaskRegistry.getInstance();
                                    int i5_count = TaskRegistry.tasks.size();
                                    while (i5 < i5_count) {
                                        TaskRegistry.getInstance();
                                        if ((sprite = (Actor) TaskRegistry.tasks.elementAt(i5)) != null &&
                                                GameState.party[i4][0] == sprite.getTypeId()) {
                                            sprite.battleIndex = ((byte) i4);
                                            sprite.destX = x3;
                                            sprite.destY = y4;
                                            sprite.startDir = BattleScreen.getInstance().direction;
                                            break;
                                        }
                                        i5++;
                                    }
                                }
                                this.step = 23;
                                return;
                            case 2:
                                removeMember(1);
                                return;
                            case 3:
                                removeMember(2);
                                return;
                            case 4:
                                removeMember(3);
                                return;
                            case 5:
                                removeMember(4);
                                return;
                            case 6:
                                break;
                            default:
                                return;
                        }
                        removeMember(2405);
                        return;
                    // Kind 4 passes one of the fixed argument sets, chosen by column 9 from 0 to
                    // 13, to battle.setAction; other values just move on to 21.
                    case 4:
                        l1 = this.steps[this.index][9];
                        if (l1 == 0) {
                            GameState.battle.setAction(0, (short) 2, (short) 1000, (short) 3, (short) 1000, (short) -1, (short) -1, 4, -1, -1);
                        }

                        if (l1 == 1) {
                            GameState.battle.setAction(0, (short) 0, (short) 1000, (short) 1, (short) 1000, (short) -1, (short) -1, 5, -1, -1);
                        }

                        if (l1 == 2) {
                            GameState.battle.setAction(0, (short) 0, (short) 1000, (short) 1, (short) 1000, (short) 2, (short) 1000, 6, -1, -1);
                        }

                        if (l1 == 3) {
                            GameState.battle.setAction(0, (short) 0, (short) 1002, (short) -1, (short) -1, (short) -1, (short) -1, 6, -1, -1);
                        }

                        if (l1 == 4) {
                            GameState.battle.setAction(3, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, 7, -1, 50);
                        }

                        if (l1 == 5) {
                            GameState.battle.setAction(1, (short) 3, (short) 2406, (short) -1, (short) -1, (short) -1, (short) -1, 2, 0, 50);
                        }

                        if (l1 == 6) {
                            GameState.battle.setAction(0, (short) 0, (short) 1012, (short) -1, (short) -1, (short) -1, (short) -1, 6, -1, -1);
                        }

                        // Arguments 7 and 8 first set the partner fields of one actor (type 2400
                        // with subtype 0, or 2405 with subtype 2) before starting the action.
                        if (l1 == 7) {

                            TaskRegistry.getInstance();
                            int state = TaskRegistry.tasks.size();
                            Actor sprite2;
                            for (int i = 0; i < state; i++) {
                                TaskRegistry.getInstance();
                                if ((sprite2 = (Actor) TaskRegistry.tasks.elementAt(i)) != null &&
                                        sprite2.getTypeId() == 2400 && sprite2.getSubType() == 0) {
                                    sprite2.partnerA = 1008;
                                    sprite2.partnerB = 1008;
                                    sprite2.partnerC = -1;
                                    break;
                                }
                            }
                            GameState.battle.setAction(2, (short) 0, (short) 2400, (short) -1, (short) -1, (short) -1, (short) -1, 1, 1, -1);
                        }
                        if (l1 == 8) {

                            TaskRegistry.getInstance();
                            int state = TaskRegistry.tasks.size();
                            Actor sprite2;
                            for (int i = 0; i < state; i++) {
                                TaskRegistry.getInstance();
                                if ((sprite2 = (Actor) TaskRegistry.tasks.elementAt(i)) != null &&
                                        sprite2.getTypeId() == 2405 && sprite2.getSubType() == 2) {
                                    sprite2.partnerA = 1010;
                                    sprite2.partnerB = 1010;
                                    sprite2.partnerC = -1;
                                    break;
                                }
                            }
                            GameState.battle.setAction(6, (short) 2, (short) 2405, (short) -1, (short) -1, (short) -1, (short) -1, 1, 1, -1);
                        }
                        if (l1 == 9) {
                            GameState.battle.setAction(1, (short) 2, (short) 2401, (short) -1, (short) -1, (short) -1, (short) -1, 1, 0, -1);
                        }
                        if (l1 == 10) {
                            GameState.battle.setAction(1, (short) 0, (short) 2404, (short) -1, (short) -1, (short) -1, (short) -1, 9, 0, 50);
                        }
                        if (l1 == 11) {
                            GameState.battle.setAction(5, (short) 0, (short) 2403, (short) -1, (short) -1, (short) -1, (short) -1, 2, 0, 50);
                        }

                        if (l1 == 12) {
                            GameState.battle.setAction(4, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1, 3, -1, -1);
                        }

                        if (l1 == 13) {
                            GameState.battle.setAction(5, (short) 0, (short) 2403, (short) -1, (short) -1, (short) -1, (short) -1, 8, 0, -1);
                        }
                        this.step = 21;
                        return;
                    // Kind 5 shows one text line: element 1 of script column 9 indexes
                    // dialogLines.
                    case 5:
                        l1 = this.steps[this.index][9];
                        ResourceLoader.showMessage(this.dialogLines[this.dialogIds[l1][1]], (short) -1);
                        this.step = 21;
                        return;
                }
                return;
            // State 21 applies the results of the action and then goes to 30.
            case 21:
                // For these progress values, column 6 of the current row is overwritten in the
                // loaded table before state 30 reads it, which decides whether the party regroups;
                // the change lasts until loadStory reloads the rows. Progress 1102 instead resets
                // experience to 0.
                switch (GameState.progress) {
                    case 1209:
                    case 1702:
                    case 3705:
                    case 3802:
                    case 4005:
                        this.steps[this.index][6] = 1;
                        break;
                    case 1300:
                    case 1406:
                    case 1500:
                    case 1700:
                    case 1800:
                    case 2100:
                    case 3600:
                    case 3700:
                    case 3800:
                        this.steps[this.index][6] = 0;
                        break;
                    case 1102:
                        BattleScreen.getInstance().setExp(0);
                        break;
                }

                // Mode 0 rows raise progress by one, so findStep matches the next row. Mode 1 rows
                // set their flag, so later touches only give the column 11 dialog. Mode 2 changes
                // neither.
                if (this.steps[this.index][13] == 0) {
                    GameState.progress++;
                } else if (this.steps[this.index][13] == 1) {
                    this.triggered[this.steps[this.index][14]] = true;
                }

                // Column 12 picks the stepTable row handed to BattleState.
                if (this.steps[this.index][12] != -1) {
                    short i = this.steps[this.index][12];
                    if (this.stepTable[i][1] == 0) {
                        BattleState.getInstance().addSlot(this.stepTable[i][0], this.stepTable[i][2], this.stepTable[i][3]);
                    }
                    BattleState.getInstance().enqueue(this.stepTable[i][0], this.stepTable[i][1], this.stepTable[i][2], this.stepTable[i][3], this.stepTable[i][4], this.stepTable[i][5]);
                }

                if (this.steps[this.index][7] != -1) {
                    short effectIndex = this.steps[this.index][7];
                    // Code 1000 grants row 0 of effectIds, skipping -1 entries, and shows message
                    // 0 (1000 minus 1000).
                    if (effectIndex == 1000) {
                        short dialogIndex = (short) (effectIndex - 1000);
                        for (int k = 0; k < this.effectIds[dialogIndex].length; k++) {
                            if (this.effectIds[dialogIndex][k] != -1) {
                                Inventory.getInstance().addItem(this.effectIds[dialogIndex][k]);
                            }
                        }
                        ResourceLoader.showMessage("", dialogIndex);
                    } else if (effectIndex == 100) {
                        BattleScreen.getInstance().setExp(BattleScreen.getInstance().getExp() + 100);
                    } else if (effectIndex == 103) {
                        BattleState.getInstance().enqueue(this.stepTable[23][0], this.stepTable[23][1], this.stepTable[23][2], this.stepTable[23][3], this.stepTable[23][4], this.stepTable[23][5]);
                        BattleState.getInstance().advanceProgress(this.stepTable[23][4], this.stepTable[23][5]);
                    } else {
                        // Other codes above 100 lose 99, so code 105 reads row 6; every entry of
                        // the chosen row is added.
                        if (effectIndex > 100) {
                            effectIndex = (short) (effectIndex - 99);
                        }
                        for (int k = 0; k < this.effectIds[effectIndex].length; k++) {
                            Inventory.getInstance().addItem(this.effectIds[effectIndex][k]);
                        }
                    }
                }
                this.step = 30;
                return;
            case 22:
            case 23:
                return;
            // State 24 ends a row by raising progress and closing the letterbox.
            case 24:
                GameState.progress++;
                this.step = 0;
                applyAudioMode(false);
                return;
            // State 30 ends the row. With column 6 at 0, or with no follower in slot 1, the state
            // returns to 0. Otherwise the followers head to the hero and the state becomes 31,
            // which advance does not handle.
            case 30:
                if (this.steps[this.index][6] == 0) {
                    applyAudioMode(false);
                    this.step = 0;
                    return;
                }
                if (GameState.party[1][0] == -1) {
                    applyAudioMode(false);
                    this.step = 0;
                    return;
                }
                playerX = BattleScreen.getInstance().pixelX;
                playerY = BattleScreen.getInstance().pixelY;
                for (int j = 1; j < GameState.party.length && GameState.party[j][0] != -1; j++) {
                    GameState.party[j][1] = 0;
                    int i5 = 0;
                    TaskRegistry.getInstance();
                    int taskCount3 = TaskRegistry.tasks.size();
                    while (i5 < taskCount3) {
                        TaskRegistry.getInstance();
                        if ((sprite = (Actor) TaskRegistry.tasks.elementAt(i5)) != null &&
                                GameState.party[j][0] == sprite.getTypeId()) {
                            sprite.battleIndex = ((byte) j);
                            sprite.destX = playerX;
                            sprite.destY = playerY;
                            sprite.startDir = BattleScreen.getInstance().direction;
                            break;
                        }
                        i5++;
                    }
                }
                this.step = 31;
        }

    }

    /**
     * Linear search, so with duplicate progress values the first row wins.
     */
    public final void findStep() {
        this.index = -1;
        for (short i = 0; i < this.stepCount; i++) {
            if (GameState.progress == this.steps[i][0]) {
                this.index = i;
                break;
            }
        }
        // The focus target is cleared on every call and set again from columns 4 and 5 only on
        // maps above 0, for a kind 3 row gated by progress.
        GameState.focusId = -1;
        GameState.focusKind = -1;
        if (GameState.mapId > 0 && this.index != -1
                && this.steps[this.index][1] == 3 && this.steps[this.index][13] == 0) {
            GameState.focusId = this.steps[this.index][4];
            GameState.focusKind = this.steps[this.index][5];
        }
    }

    /**
     * Finds the actor on the given tile and the row it starts, and does nothing while
     * ResourceLoader is busy. With no actor on the tile, step becomes 0.
     */
    public final void onTouch(int tileX, int tileY) {
        Actor sprite = null;
        if (ResourceLoader.isBusy()) {
            return;
        }
        GameState.promptType = 0;
        this.currentSprite = null;
        TaskRegistry.getInstance();
        int count = TaskRegistry.tasks.size();
        // The first registered actor on the tile wins.
        for (int i = 0; i < count; i++) {
            TaskRegistry.getInstance();
            if ((sprite = (Actor) TaskRegistry.tasks.elementAt(i)) != null &&
                    tileX == sprite.getTileX() && tileY == sprite.getTileY()) {
                this.currentSprite = sprite;
                break;
            }
        }
        if (this.currentSprite == null) {
            this.step = 0;
            return;
        }
        this.step = 1;
        // Types 2200 to 2299 are service NPCs handled here; they never reach the story rows. The
        // dialog chosen depends on mapId, and promptType tells the caller what was opened.
        if (this.currentSprite.getTypeId() >= 2200 && this.currentSprite.getTypeId() <= 2299) {
            // Ids in the range with no case here, such as 2206, only reset step; 2200 on an
            // unlisted map still sets dialogOpen and promptType.
            switch (this.currentSprite.getTypeId()) {
                case 2200:
                    if (GameState.mapId == 1) {
                        ResourceLoader.showScript(this.dialogIds[5]);
                    } else if (GameState.mapId == 3) {
                        ResourceLoader.showScript(this.dialogIds[9]);
                    } else if (GameState.mapId == 7) {
                        ResourceLoader.showScript(this.dialogIds[12]);
                    } else if (GameState.mapId == 8) {
                        ResourceLoader.showScript(this.dialogIds[9]);
                    } else if (GameState.mapId == 11) {
                        ResourceLoader.showScript(this.dialogIds[10]);
                    } else if (GameState.mapId == 16) {
                        ResourceLoader.showScript(this.dialogIds[5]);
                    } else if (GameState.mapId == 21) {
                        ResourceLoader.showScript(this.dialogIds[4]);
                    } else if (GameState.mapId == 24) {
                        ResourceLoader.showScript(this.dialogIds[3]);
                    } else if (GameState.mapId == 27) {
                        ResourceLoader.showScript(this.dialogIds[8]);
                    }
                    GameState.dialogOpen = true;
                    GameState.promptType = 1;
                    break;
                case 2201:
                case 2202:
                case 2203:
                case 2204: {
                    // Example: type 2203 gives group 2, the third row of unitGroups.
                    int group = this.currentSprite.getTypeId() - 2201;
                    GameState.battle.shop.open(this.unitGroups[group][0], this.unitGroups[group][1], this.unitGroups[group][2]);
                    break;
                }
                case 2205:
                    if (GameState.mapId == 10) {
                        ResourceLoader.showScript(this.dialogIds[19]);
                    }
                    GameState.dialogOpen = true;
                    GameState.promptType = 1;
                    break;
                case 2210:
                    if (GameState.mapId == 3) {
                        ResourceLoader.showScript(this.dialogIds[11]);
                    } else if (GameState.mapId == 7) {
                        ResourceLoader.showScript(this.dialogIds[14]);
                    }
                    GameState.dialogOpen = true;
                    GameState.promptType = 2;
            }
            this.step = 0;
            return;
        }

        // Scans rows naming this actor's type and subtype in table order. Mode 0 rows settle on
        // the last row whose progress value is at most the current progress, or on the first row
        // if progress is below all of them. Example: rows for 100, 200 and 300 with progress 250
        // end on the 200 row, and state 1 then plays its column 11 dialog because 250 is past 200.
        if (this.step == 1) {
            this.index = -1;
            for (short i = 0; i < this.stepCount; i++) {
                if (this.currentSprite.getTypeId() != this.steps[i][5] || this.currentSprite.getSubType() != this.steps[i][4]) {
                    continue;
                }
                if (this.steps[i][13] == 0) {
                    if (this.index == -1) {
                        this.index = i;
                        if (GameState.progress <= this.steps[i][0]) {
                            return;
                        }
                        continue;
                    }
                    if (GameState.progress < this.steps[i][0]) {
                        break;
                    }
                    if (GameState.progress == this.steps[i][0]) {
                        this.index = i;
                        break;
                    }
                    this.index = i;
                    continue;
                }
                // A mode 1 row ends the search while its flag is clear; once the flag is set the
                // search moves on, so a chain of flagged rows ends on the first unset one or on
                // the last one.
                if (this.steps[i][13] == 1) {
                    if (!this.triggered[this.steps[i][14]]) {
                        this.index = i;
                        return;
                    }
                    this.index = i;
                    continue;
                }
                // A mode 2 row is taken at once.
                if (this.steps[i][13] == 2) {
                    this.index = i;
                    return;
                }
            }
        }
        // With no matching row the state returns to 0, so advance never runs state 1 with index
        // -1.
        if (this.index == -1) {
            this.step = 0;
        }
    }

    /**
     * advance leaves states 5, 6, 7, 22, 23 and 31 alone, so these two accessors are how the
     * machine gets out of them.
     */
    public final byte getState() {
        return this.step;
    }

    public final void setState(byte state) {
        this.step = state;
    }

    /**
     * Removes the follower of the given type, searching from slot 1; if it is absent, step becomes
     * 0. Otherwise it clears that type's mode flag, sets the tile at that actor's position to
     * state 1, and moves later members up one slot.
     */
    private void removeMember(int memberId) {
        int targetId = memberId;
        int slotIndex = -1;
        int m = 1;
        while (m < GameState.party.length && GameState.party[m][0] != -1) {
            if (GameState.party[m][0] == targetId) {
                slotIndex = m;
                break;
            }
            m++;
        }
        if (slotIndex == -1) {
            this.step = 0;
            return;
        }

        int tileX = 0;
        int tileY = 0;
        // Types 1 to 4 each have their own actor singleton; any other type, such as 2405, leaves
        // the tile at 0,0.
        switch (GameState.party[slotIndex][0]) {
            case 1:
                SkillScreen.specialMode = false;
                tileX = SkillScreen.getInstance().getTileX();
                tileY = SkillScreen.getInstance().getTileY();
                break;
            case 2:
                Hero.isSpecialStage = false;
                tileX = Hero.getInstance().getTileX();
                tileY = Hero.getInstance().getTileY();
                break;
            case 3:
                SkillMenu.tutorialMode = false;
                tileX = SkillMenu.getInstance().getTileX();
                tileY = SkillMenu.getInstance().getTileY();
                break;
            case 4:
                HeiChaoSkillScreen.inSkillMode = false;
                tileX = HeiChaoSkillScreen.getInstance().getTileX();
                tileY = HeiChaoSkillScreen.getInstance().getTileY();
                break;
        }

        TileMap.getInstance();
        TileMap.setTileState(tileX, tileY, 1);
        GameState.party[slotIndex][0] = -1;
        GameState.party[slotIndex][1] = 0;
        // Shift the remaining members up one slot
        for (int i3 = slotIndex + 1; i3 < GameState.party.length; i3++) {
            GameState.party[i3 - 1][0] = GameState.party[i3][0];
            GameState.party[i3 - 1][1] = 0;
            GameState.party[i3][0] = -1;
            GameState.party[i3][1] = 0;
        }
        // Battle slots are cleared, the remaining followers are sent to the hero's pixel spot, and
        // the state then waits at 23.
        GameState.battle.clearSlots();
        int playerX = BattleScreen.getInstance().pixelX;
        int playerY = BattleScreen.getInstance().pixelY;
        for (int i4 = 1; i4 < GameState.party.length && GameState.party[i4][0] != -1; i4++) {
            GameState.party[i4][1] = 0;
            int j4 = 0;
            TaskRegistry.getInstance();
            int taskCount = TaskRegistry.tasks.size();
            while (j4 < taskCount) {
                TaskRegistry.getInstance();
                Actor member;
                if ((member = (Actor) TaskRegistry.tasks.elementAt(j4)) != null &&
                        GameState.party[i4][0] == member.getTypeId()) {
                    member.battleIndex = ((byte) i4);
                    member.destX = playerX;
                    member.destY = playerY;
                    member.startDir = BattleScreen.getInstance().direction;
                    break;
                }
                j4++;
            }
        }

        this.step = 23;
    }

    /**
     * Column 15 holds the letterbox profile for the row. The start and end of a step request the
     * bars to grow (menuIndex 1) or shrink (2), or set them at once; profiles 4 to 7 act at one end only.
     */
    public final void applyAudioMode(boolean enable) {
        // Both guards cover calls made while no chapter is loaded or while index is -1 from
        // findStep or onTouch; nothing changes then.
        if (this.steps == null) {
            return;
        }
        if (this.index < 0 || this.index >= this.steps.length) {
            return;
        }
        // Profiles above 7 leave both fields unchanged. Example: profile 2 sets menuIndex 1 at the
        // start and 0 at the end.
        int i = this.steps[this.index][15];
        switch (i) {
            case 0:
                if (enable) {
                    ResourceLoader.menuIndex = 1;
                    ResourceLoader.actionCode = 0;
                } else {
                    ResourceLoader.menuIndex = 2;
                    ResourceLoader.actionCode = 10;
                }
                break;
            case 1:
                if (enable) {
                    ResourceLoader.menuIndex = 3;
                    ResourceLoader.actionCode = 10;
                } else {
                    ResourceLoader.menuIndex = 2;
                    ResourceLoader.actionCode = 10;
                }
                break;
            case 2:
                if (enable) {
                    ResourceLoader.menuIndex = 1;
                    ResourceLoader.actionCode = 0;
                } else {
                    ResourceLoader.menuIndex = 0;
                    ResourceLoader.actionCode = 0;
                }
                break;
            case 3:
                if (enable) {
                    ResourceLoader.menuIndex = 3;
                    ResourceLoader.actionCode = 10;
                } else {
                    ResourceLoader.menuIndex = 0;
                    ResourceLoader.actionCode = 0;
                }
                break;
            case 4:
                if (enable) {
                    ResourceLoader.menuIndex = 1;
                    ResourceLoader.actionCode = 0;
                }
                break;
            case 5:
                if (enable) {
                    ResourceLoader.menuIndex = 3;
                    ResourceLoader.actionCode = 10;
                }
                break;
            case 6:
                if (!enable) {
                    ResourceLoader.menuIndex = 2;
                    ResourceLoader.actionCode = 10;
                }
                break;
            case 7:
                if (!enable) {
                    ResourceLoader.menuIndex = 0;
                    ResourceLoader.actionCode = 0;
                }
                break;
        }
    }

    /**
     * The file holds two big-endian shorts for the row and column counts, then rows times columns
     * shorts, row by row. steps is set to null first, so a failed open leaves no chapter and
     * advance stops early. A failure during reading keeps the counts and any part of the table
     * already read.
     */
    public final void loadStory(int storyIndex) {
        InputStream input = null;
        try {
            this.stepCount = 0;
            this.columnCount = 0;
            this.steps = null;
            // Used only to resolve the resource path.
            Class clazz = new Object().getClass();
            String fileName = "/story_" + storyIndex + ".dat";
            input = ResourceLoader.getResourceStream(clazz, fileName);
            DataInputStream reader = new DataInputStream(input);
            this.stepCount = reader.readShort();
            this.columnCount = reader.readShort();
            this.steps = new short[this.stepCount][this.columnCount];
            for (int i = 0; i < this.stepCount; i++) {
                for (int j = 0; j < this.columnCount; j++) {
                    this.steps[i][j] = reader.readShort();
                }
            }
            reader.close();
        } catch (Exception exception) {
            ResourceUtil.log("readAllData11111===" + exception.toString());
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * The file holds a count, then for each script its length and that many shorts. On failure
     * dialogIds stays null or partly filled.
     */
    public final void loadDialogIds(int storyIndex) {
        InputStream input = null;
        try {
            int dialogCount = 0;
            int rowLength = 0;
            this.dialogIds = null;
            Class clazz = new Object().getClass();
            String fileName = "/storyDialogID_" + storyIndex + ".dat";
            input = ResourceLoader.getResourceStream(clazz, fileName);
            DataInputStream reader = new DataInputStream(input);
            dialogCount = reader.readShort();
            this.dialogIds = new short[dialogCount][];
            for (int i = 0; i < dialogCount; i++) {
                rowLength = reader.readShort();
                this.dialogIds[i] = new short[rowLength];
                for (int j = 0; j < rowLength; j++) {
                    this.dialogIds[i][j] = reader.readShort();
                }
            }
            reader.close();
        } catch (Exception exception) {
            ResourceUtil.log("readDialogIDData===" + exception.toString());
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * The file holds a count, then that many strings in the modified UTF-8 form readUTF expects.
     * On failure dialogLines stays null or partly filled.
     */
    public final void loadDialogText(int storyIndex) {
        InputStream stream = null;
        try {
            int i = 0;
            this.dialogLines = null;
            Class clazz = new Object().getClass();
            String fileName = "/storyDialog_" + storyIndex + ".dat";
            Class resolver = clazz;
            String resourceName = fileName;
            stream = ResourceLoader.getResourceStream(resolver, resourceName);
            DataInputStream reader = new DataInputStream(stream);
            i = reader.readShort();
            this.dialogLines = new String[i];
            int j = 0;
            while (j < i) {
                this.dialogLines[j] = reader.readUTF();
                j++;
            }
            reader.close();
        } catch (Exception exception) {
            ResourceUtil.log("readDialogDataKKKK===" + exception.toString());
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * Returns early while ResourceLoader is busy, keeping the previous areas. The file layout
     * matches the dialog ids: a count, then length-prefixed rows of shorts.
     */
    public final void loadTouchOffs(int storyIndex) {
        short rowLength = 0;
        if (ResourceLoader.isBusy()) {
            return;
        }
        // Only these indices have trigger area files
        if (storyIndex != 0 && storyIndex != 2 && storyIndex != 4 && storyIndex != 5 &&
                storyIndex != 6 && storyIndex != 7 && storyIndex != 8 && storyIndex != 10 &&
                storyIndex != 13 && storyIndex != 19 && storyIndex != 24 && storyIndex != 25 &&
                storyIndex != 26) {
            return;
        }
        InputStream stream = null;
        try {
            int i = 0;
            // touchOffs is cleared only after the index check, so other story indices keep the
            // previous chapter's areas.
            this.touchOffs = null;
            Class clazz = new Object().getClass();
            String fileName = "/touchoffID_" + storyIndex + ".dat";
            Class resolver = clazz;
            String resourceName = fileName;
            stream = ResourceLoader.getResourceStream(resolver, resourceName);
            DataInputStream reader = new DataInputStream(stream);
            i = reader.readShort();
            this.touchOffs = new short[i][];
            int j = 0;
            while (j < i) {
                rowLength = reader.readShort();
                this.touchOffs[j] = new short[rowLength];
                int k = 0;
                while (k < rowLength) {
                    this.touchOffs[j][k] = reader.readShort();
                    k++;
                }
                j++;
            }
            reader.close();
        } catch (Exception exception) {
            ResourceUtil.log("readTouchoffID===" + exception.toString());
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * Drops every loaded table and returns to state 0 with row 0; stepCount, triggered and visited
     * are kept.
     */
    public final void reset() {
        this.currentSprite = null;
        this.steps = null;
        this.dialogIds = null;
        this.dialogLines = null;
        this.touchOffs = null;
        this.step = 0;
        this.index = 0;
    }

    /**
     * Fresh 12-entry arrays, so every flag starts false.
     */
    public final void resetFlags() {
        this.triggered = null;
        this.visited = null;
        this.triggered = new boolean[12];
        this.visited = new boolean[12];
    }
}
