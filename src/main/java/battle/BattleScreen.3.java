/*
 * Drives a turn-based battle. runStateMachine and runPhase route an action index to a per-action
 * routine. applyTargets and cancelTargets commit the per-slot values staged in damageValues, and
 * checkBattleEnd tests the end condition chosen by battleMode, writing a result code into
 * ActionNpc.battle.selectedPriorities. Setup goes through applyFormation, which finds actors in
 * TaskRegistry and appends them to the shared static enemies Vector via spawnEntity, then seeds
 * slotIds and the enemy cooldown entries; rollEntityBonuses fills per-enemy skillIds from
 * GameData, and distributeRewards computes experience per party member into statRows after the
 * fight.
 */
package battle;

import app.actor.Actor;
import app.actor.TaskRegistry;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import actor.hero.MainHero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import actor.stage.GameData;
import game.stage.HelpScreen;
import game.stage.MarshMonster;
import game.stage.OptionsScreen;
import game.stage.PlayerUnit;
import game.stage.StageOneScene;
import game.stage.StageThreeScene;
import game.stage.StageTwoScene;
import game.stage.StoneMonster;
import game.stage.TitleScreen;
import game.stage.Unit;
import game.story.BattleState;
import app.util.ResourceUtil;
import java.util.Vector;

// 战斗控制：回合动作分派、伤害应用、单位生成与奖励计算。
public final class BattleScreen {
    /**
     * One entry per combatant: indices 0 to playerUnits.size()-1 belong to player units and are
     * reloaded from baseDelays when a unit drops to zero HP, while enemy entries follow at
     * playerUnits.size()+enemyIdx, so the array must hold both sides before applyFormation seeds
     * it.
     */
    public static short[] cooldowns;
    /**
     * Per player slot, the value copied into cooldowns[i] whenever that slot's unit reaches zero
     * in applyTargets or cancelTargets.
     */
    public static short[] baseDelays;
    /**
     * Index into playerUnits of the unit whose fall makes checkBattleEnd write code 20 (or, in
     * mode 7, triggers the HP threshold test on enemy 0).
     */
    private short actionCount3 = 0;
    /**
     * Player slot whose type id selects the action table in runStateMachine; with -1 the elementAt
     * call throws, the catch swallows it and typeId stays 0, so the type 0 table is used.
     */
    public short selectedIndex = -1;
    private short savedIndex = -1;
    public short roundNumber = 1;
    public short targetIndex = -1;
    public short skillIndex = -1;
    public static boolean paused = false;
    public short menuIndex = 0;
    public static boolean autoBattle = false;
    /**
     * Both lists are static and null until assigned; almost every method here wraps its access in
     * a catch-all, so a null list makes the method fall back to its default result instead of
     * failing.
     */
    public static Vector playerUnits = null;
    public static Vector enemies = null;
    private static short[][] slotTable;
    private short frameCounter = 0;
    private short focusIndex = -1;
    /**
     * Selects the end condition in checkBattleEnd; values without a case there (for example 4 or
     * 7) never end the battle through the switch.
     */
    public short battleMode = 0;
    /**
     * Enemy index whose death or HP percentage is tested in modes 1, 2, 8 and 9 of checkBattleEnd.
     */
    private short activeIndex2 = -1;
    /**
     * Read as a percentage threshold in modes 2, 7 and 9 of checkBattleEnd, not as an index.
     */
    private short lastTarget = -1;
    private boolean actionDone = false;
    private static byte animationStep = 0;
    private static byte animationFrame = 0;
    private static short[] primaryPositions;
    private static short[] secondaryPositions;
    // 阵型坐标表（x, y 成对排列）
    private static short[] leftPairPositions = {50, 90, 50, 150};
    /**
     * Each table is flat x,y pairs, so point k sits at [2k] and [2k+1]; leftQuadPositions holds
     * four points, the third being (60,145).
     */
    private static short[] leftQuadPositions = {27, 80, 60, 90, 60, 145, 27, 155};
    private static short[] rightTriplePositions = {135, 90, 117, 120, 135, 150};
    private static short[] rightQuadPositions = {135, 80, 118, 101, 115, 136, 140, 157};
    private static short[] bottomSinglePosition = {88, 140};
    private static short[] bottomQuadPositions = {35, 155, 70, 140, 106, 140, 141, 155};
    private static short[] topSinglePosition = {88, 75};
    private static short[] topTriplePositions = {45, 65, 88, 75, 131, 65};
    private int ratePercent = 100;
    int tick = 0;
    private byte effectStep = 0;
    private short[] effectValues = new short[4];
    public short actionIndex = 0;
    private short[] effectCoords = new short[8];
    private boolean firstFrame = true;
    private boolean animating = false;
    /**
     * Four staged per-slot values read by applyTargets and cancelTargets; -1 always means skip the
     * slot, and -100 is also skipped when damaging enemies or reverting. With more than four units
     * on a side, index 4 throws and the catch ends the pass.
     */
    public short[] damageValues = new short[4];
    /**
     * Decides whether applyTargets adds damageValues to player HP (true) or deals them as damage
     * to enemies (false).
     */
    private boolean defending = false;
    private short delayCounter = 0;

    /**
     * 按所选我方单位的类型与 {@link #actionIndex} 执行对应的动作流程。
     */
    private void runStateMachine() {
        // Starts at 0 so any failed lookup (null list or bad selectedIndex) routes into the type 0
        // table rather than doing nothing.
        short typeId = 0;

        try {
            typeId = (short) ((Actor) playerUnits.elementAt(selectedIndex)).getTypeId();
        } catch (Exception ignored) {
        }

        // Each type id 0 to 4 has its own table indexed by actionIndex; other type ids, or an
        // actionIndex past a table's last case, fall through and do nothing.
        if (typeId == 0) {
            switch (actionIndex) {
                case 0: singleTargetSkill(); break;
                case 1: multiTargetSkill();  break;
                case 2: singleTargetSpell();  break;
                case 3: buffTarget();         break;
                case 4: healParty();          break;
                case 5: restoreAll();         break;
                default: break;
            }
        } else if (typeId == 1) {
            switch (actionIndex) {
                case 0: chargeSkill();           break;
                case 1: cleanseTarget();         break;
                case 2: reviveUnit();            break;
                case 3: multiSkillAttack();      break;
                case 4: attackTarget();          break;
                case 5: restorePlayer();         break;
                case 6: healAlly();              break;
                case 7: shieldAlly();            break;
                case 8: cleanseAll();            break;
                default: break;
            }
        } else if (typeId == 2) {
            switch (actionIndex) {
                case 0: strikeSingle();      break;
                case 1: strikeSingleAlt();   break;
                case 2: strikeAll();         break;
                case 3: strikeSingleFocus(); break;
                case 4: strikeBack();        break;
                case 5: strikeMixed();       break;
                case 6: planSingleAttack();  break;
                case 7: planSelfBuff();      break;
                case 8: planAreaAttack();    break;
                default: break;
            }
        } else if (typeId == 3) {
            switch (actionIndex) {
                case 0: planTeamHeal();    break;
                case 1: planSupport();     break;
                case 2: planSingleSkill(); break;
                case 3: planAreaSkill();   break;
                case 4: planGuard();       break;
                case 5: planTargetedSkill(); break;
                default: break;
            }
        } else if (typeId == 4) {
            switch (actionIndex) {
                case 0: planItemAttack();      break;
                case 1: planItemAreaAttack();   break;
                case 2: planItemMixedAttack();  break;
                case 3: planSelfItem();         break;
                case 4: planRefresh();          break;
                case 5: planBoostStats();       break;
                case 6: planOwnRecovery();      break;
                case 7: planOwnTreatment();     break;
                case 8: planReset();            break;
                default: break;
            }
        }
    }

    /**
     * 根据预设索引（0–13）执行对应的流程。
     */
    private void runPhase(short index) {
        // Unlike runStateMachine this table ignores the selected unit's type; indices outside 0 to
        // 13 reach default and do nothing.
        switch (index) {
            case  0: planEnemyAction();    break;
            case  1: planEnemyAltAction(); break;
            case  2: attackRow2();         break;
            case  3: attackRow3();         break;
            case  4: raiseAttackStat();     break;
            case  5: raiseDefenseStat();    break;
            case  6: clearStatusSix();      break;
            case  7: clearStatusSeven();    break;
            case  8: raiseStatusEight();    break;
            case  9: attackRow9();         break;
            case 10: attackRow10();        break;
            case 11: attackRow11();        break;
            case 12: attackRow12();        break;
            case 13: attackRow13();        break;
            default: break;
        }
    }

    /**
     * 将 {@link #damageValues} 中暂存的伤害/恢复值应用到目标。
     */
    private void applyTargets() {
        // The whole pass shares one try, so an exception part way leaves earlier slots already
        // applied and skips the status refresh below.
        try {
            if (defending) {
                // 防守模式：应用恢复值
                for (short i = 0; i < playerUnits.size(); i++) {
                    // Fallen players (loadHuifu() already 0) are skipped, so this branch restores
                    // living units only and cannot raise a fallen one.
                    if (damageValues[i] != -1
                            && ((Actor) playerUnits.elementAt(i)).loadHuifu() != 0) {
                        ((Actor) playerUnits.elementAt(i)).addHp(damageValues[i]);
                    }
                }
            } else {
                // 攻击模式：对敌方应用伤害，HP 归零则标记死亡
                for (short i = 0; i < enemies.size(); i++) {
                    // For damageValues {30, -1, -100, 5}, only enemies 0 and 3 take damage.
                    if (damageValues[i] == -1 || damageValues[i] == -100) continue;
                    ((Unit) enemies.elementAt(i)).takeDamage(damageValues[i]);
                    // Only hp equal to exactly 0 after takeDamage deactivates the enemy; a
                    // negative hp would leave it active.
                    if (((Unit) enemies.elementAt(i)).hp == 0) {
                        ((Unit) enemies.elementAt(i)).setActive(false);
                    }
                }
            }

            // 更新所有我方单位的状态，死亡者进入冷却
            for (short i = 0; i < playerUnits.size(); i++) {
                // Runs after either branch so every player slot's action kind is rebuilt from
                // loadHuifu(): zero gives kind 3 with MP cleared and cooldown reloaded, anything
                // else gives kind 0, which also resets any other kind a living unit held.
                if (((Actor) playerUnits.elementAt(i)).loadHuifu() == 0) {
                    ((Actor) playerUnits.elementAt(i)).setActionKind(3);
                    ((Actor) playerUnits.elementAt(i)).currentMp = 0;
                    // A fallen unit's cooldown restarts from its own base delay; e.g.
                    // baseDelays[2] of 36 puts 36 into cooldowns[2].
                    short baseDelay = baseDelays[i];
                    cooldowns[i] = baseDelay;
                } else {
                    ((Actor) playerUnits.elementAt(i)).setActionKind(0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 以相反数再次应用暂存值到我方单位，HP 归零者设为倒下状态。
     */
    private void cancelTargets() {
        // Adds the negated staged value to each living player, e.g. a stored 30 for slot 1 calls
        // addHp(-30); unlike applyTargets, living units keep their current action kind.
        try {
            // 跳过 -1 与 -100 的条目，按相反数回退
            for (short i = 0; i < playerUnits.size(); i++) {
                // Slots holding -1 or -100 and units already at zero are left alone, so a fallen
                // unit is never reverted again.
                if (damageValues[i] != -1
                        && ((Actor) playerUnits.elementAt(i)).loadHuifu() != 0
                        && damageValues[i] != -100) {
                    ((Actor) playerUnits.elementAt(i)).addHp(-damageValues[i]);
                    // HP 归零则设为倒下状态
                    if (((Actor) playerUnits.elementAt(i)).loadHuifu() == 0) {
                        ((Actor) playerUnits.elementAt(i)).setActionKind(3);
                        ((Actor) playerUnits.elementAt(i)).currentMp = 0;
                        short baseDelay = baseDelays[i];
                        cooldowns[i] = baseDelay;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 获取第一个存活敌人的索引，未找到时返回 0。
     */
    public static short findActiveIndex() {
        // Returns 0 both when enemy 0 is the first alive one and when none is alive or the list is
        // null, so callers cannot tell these cases apart by the result.
        try {
            for (short i = 0; i < enemies.size(); i++) {
                if (((Unit) enemies.elementAt(i)).alive) {
                    return i;
                }
            }
            return 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * 检查当前战斗是否满足结束条件，满足时写入结果码并返回 true。
     *
     * 非模式 3/7 时关键单位倒下 → 20。
     * 根据 {@link #battleMode} 执行不同的判定：
     *   模式 0/6 — 敌方全部倒下 → 5
     *   模式 1   — 指定敌人倒下 → 5
     *   模式 2   — 指定敌人 HP 百分比 ≤ 阈值 → 30
     *   模式 3   — 我方全部倒下或敌方全部倒下 → 30
     *   模式 5   — 敌方全部倒下 → 40
     *   模式 7   — 关键单位倒下时，首个敌人 HP 高于阈值 → 20，否则记为 30 并返回 false
     *   模式 8   — 指定敌人倒下 → 30
     *   模式 9   — 指定敌人 HP 百分比 ≤ 阈值 → 5
     */
    private boolean checkBattleEnd() {
        // Checks run in a fixed order: the key-unit fall, then the mode 7 test, then the per-mode
        // switch; any exception (null list, out-of-range actionCount3 or activeIndex2, or maxHp2
        // of 0 in the percentage modes) returns false.
        try {
            // 全局检查：第 actionCount3 号位是否已倒下（非模式 3/7 时）
            if (battleMode != 3 && battleMode != 7
                    && ((Actor) playerUnits.elementAt(actionCount3)).getActionKind() == 3) {
                ActionNpc.battle.selectedPriorities = 20;
                return true;
            }

            // 模式 7：关键单位倒下时比较首个敌人的 HP 与阈值
            if (battleMode == 7 && ((Actor) playerUnits.elementAt(actionCount3)).getActionKind() == 3) {
                // Threshold is lastTarget percent of enemy 0's maxHp2, e.g. maxHp2 500 with
                // lastTarget 20 gives 100; hp 100 or less writes 30 and continues to the switch,
                // where mode 7 reaches default and returns false.
                int threshold = ((Unit) enemies.elementAt(0)).maxHp2 * lastTarget / 100;
                if (((Unit) enemies.elementAt(0)).hp <= threshold) {
                    ActionNpc.battle.selectedPriorities = 30;
                    ActionNpc.battle.setTarget(0);
                } else {
                    ActionNpc.battle.selectedPriorities = 20;
                    return true;
                }
            }

            // 按模式分支判定终止条件
            boolean ended = true;

            switch (battleMode) {
                case 0:
                case 6:
                    // 敌方全部倒下
                    ended = true;
                    for (short i = 0; i < enemies.size(); i++) {
                        if (((Unit) enemies.elementAt(i)).alive) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        ActionNpc.battle.selectedPriorities = 5;
                        return true;
                    }
                    return false;

                // Player side is scanned first; both outcomes write 30 and call setTarget(0), so
                // either side being wiped out gives the same result.
                case 3:
                    // 我方全部倒下 或 敌方全部倒下
                    ended = true;
                    for (short i = 0; i < playerUnits.size(); i++) {
                        if (((Actor) playerUnits.elementAt(i)).getActionKind() != 3) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        ActionNpc.battle.selectedPriorities = 30;
                        ActionNpc.battle.setTarget(0);
                        return true;
                    }
                    ended = true;
                    for (short i = 0; i < enemies.size(); i++) {
                        if (((Unit) enemies.elementAt(i)).alive) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        ActionNpc.battle.selectedPriorities = 30;
                        ActionNpc.battle.setTarget(0);
                        return true;
                    }
                    return false;

                // Tests only the enemy at activeIndex2; the others may still be alive when this
                // returns true.
                case 1:
                    // 指定敌人倒下
                    if (!((Unit) enemies.elementAt(activeIndex2)).alive) {
                        ActionNpc.battle.selectedPriorities = 5;
                        return true;
                    }
                    return false;

                // Same scan as modes 0 and 6 but writes 40 instead of 5.
                case 5:
                    // 敌方全部倒下
                    ended = true;
                    for (short i = 0; i < enemies.size(); i++) {
                        if (((Unit) enemies.elementAt(i)).alive) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        ActionNpc.battle.selectedPriorities = 40;
                        return true;
                    }
                    return false;

                // Integer division truncates: hp 59 of maxHp2 200 gives 29, so a lastTarget of 29
                // already ends the battle.
                case 9:
                    // 指定敌人 HP 百分比 ≤ 阈值
                    int hpPercent = ((Unit) enemies.elementAt(activeIndex2)).hp
                            * 100 / ((Unit) enemies.elementAt(activeIndex2)).maxHp2;
                    if (hpPercent <= lastTarget) {
                        ActionNpc.battle.selectedPriorities = 5;
                        return true;
                    }
                    return false;

                // Same percentage test as mode 9, but writes 30 and also calls setTarget(0).
                case 2:
                    // 指定敌人 HP 百分比 ≤ 阈值
                    hpPercent = ((Unit) enemies.elementAt(activeIndex2)).hp
                            * 100 / ((Unit) enemies.elementAt(activeIndex2)).maxHp2;
                    if (hpPercent <= lastTarget) {
                        ActionNpc.battle.selectedPriorities = 30;
                        ActionNpc.battle.setTarget(0);
                        return true;
                    }
                    return false;

                // Same death test as mode 1, differing only in the code written (30) and the
                // setTarget(0) call.
                case 8:
                    // 指定敌人倒下
                    if (!((Unit) enemies.elementAt(activeIndex2)).alive) {
                        ActionNpc.battle.selectedPriorities = 30;
                        ActionNpc.battle.setTarget(0);
                        return true;
                    }
                    return false;

                default:
                    return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 应用编队预设：在注册表中查找指定的单位，根据编队模式（0–6）
     * 将其生成到战场，并按主单位的伙伴槽位生成伙伴。
     *
     * <p>模式含义：
     *   0 — 主单位 + 三个伙伴槽位 + 两个指定的支援单位
     *   1 — 仅主单位
     *   2 — 主单位 + 前两个伙伴槽位
     *   3 — 仅类型 2
     *   4 — 类型 1、3、2
     *   5 — 仅主单位（与模式 1 相同）
     *   6 — 与模式 2 相同
     * </p>
     *
     * @param formationType 编队模式
     * @param leaderId      主单位 ID
     * @param leaderSkillId 主单位类型 ID
     * @param supportAId    支援单位 A 的 ID
     * @param supportASkill 支援单位 A 的类型 ID
     * @param supportBId    支援单位 B 的 ID
     * @param supportBSkill 支援单位 B 的类型 ID
     */
    public final void applyFormation(int formationType, short leaderId, short leaderSkillId, short supportAId, short supportASkill,
                                     short supportBId, short supportBSkill) {
        // Leader and the two named supports are resolved first; the switch then uses the leader's
        // partner slots to find further actors.
        Actor leader = null;
        Actor leaderPartnerA = null;
        Actor leaderPartnerB = null;

        // 从注册表中查找匹配 ID 和类型的 Actor 对象
        TaskRegistry.getInstance();
        // Each match overwrites the previous one, so when several registry entries share an id and
        // type the last one in TaskRegistry.tasks wins.
        int taskCount = TaskRegistry.tasks.size();
        for (int idx = 0; idx < taskCount; idx++) {
            Actor a;
            TaskRegistry.getInstance();
            if ((a = (Actor) TaskRegistry.tasks.elementAt(idx)) != null
                    && a.getId() == leaderId && a.getTypeId() == leaderSkillId) {
                leader = a;
            }
            // The three tests are independent, so one actor can fill more than one role when the
            // id/type pairs coincide.
            if (a != null && a.getId() == supportAId && a.getTypeId() == supportASkill) {
                leaderPartnerA = a;
            }
            if (a != null && a.getId() == supportBId && a.getTypeId() == supportBSkill) {
                leaderPartnerB = a;
            }
        }

        int lastSupportAId = -1;
        int lastSupportBId = -1;

        switch (formationType) {
            case 0: {
                lastSupportAId = -1;
                // 第一伙伴槽位
                if (leader.partnerA != -1) {
                    TaskRegistry.getInstance();
                    taskCount = TaskRegistry.tasks.size();
                    for (int idx = 0; idx < taskCount; idx++) {
                        Actor a;
                        TaskRegistry.getInstance();
                        if ((a = (Actor) TaskRegistry.tasks.elementAt(idx)) != null
                                && a.getId() != leaderId
                                && a.getTypeId() == leader.partnerA) {
                            // Remembered so the later slots skip this actor and the same object is
                            // not spawned twice.
                            lastSupportAId = a.getId();
                            ((Unit) a).onReset();
                            a.setActive(true);
                            // Spawn order sets enemies indices: partner A is appended before the
                            // leader, so the leader lands at index 0 only when partnerA is -1 or
                            // unmatched.
                            spawnEntity(a, a.getTypeId());
                            break;
                        }
                    }
                }
                // 生成主单位
                ((Unit) leader).onReset();
                leader.setActive(true);
                spawnEntity(leader, leader.getTypeId());
                // 第二伙伴槽位
                lastSupportBId = -1;
                // Excludes the leader and the slot A actor by id, so a second actor of the same
                // type can fill this slot.
                if (leader.partnerB != -1) {
                    TaskRegistry.getInstance();
                    taskCount = TaskRegistry.tasks.size();
                    for (int idx = 0; idx < taskCount; idx++) {
                        Actor a;
                        TaskRegistry.getInstance();
                        if ((a = (Actor) TaskRegistry.tasks.elementAt(idx)) != null
                                && a.getId() != leaderId
                                && a.getId() != lastSupportAId
                                && a.getTypeId() == leader.partnerB) {
                            lastSupportBId = a.getId();
                            ((Unit) a).onReset();
                            a.setActive(true);
                            spawnEntity(a, a.getTypeId());
                            break;
                        }
                    }
                }
                // 第三伙伴槽位
                if (leader.partnerC != -1) {
                    // Excludes all three earlier picks; when no other actor of that type exists
                    // the slot stays empty.
                    TaskRegistry.getInstance();
                    taskCount = TaskRegistry.tasks.size();
                    for (int idx = 0; idx < taskCount; idx++) {
                        Actor a;
                        TaskRegistry.getInstance();
                        if ((a = (Actor) TaskRegistry.tasks.elementAt(idx)) != null
                                && a.getId() != leaderId
                                && a.getId() != lastSupportAId
                                && a.getId() != lastSupportBId
                                && a.getTypeId() == leader.partnerC) {
                            ((Unit) a).onReset();
                            a.setActive(true);
                            spawnEntity(a, a.getTypeId());
                            break;
                        }
                    }
                }
                // 追加两个指定的支援单位
                if (leaderPartnerA != null) {
                    ((Unit) leaderPartnerA).onReset();
                    // The named supports are appended after the partners with no id check, so a
                    // support that was also picked as a partner is added a second time.
                    leaderPartnerA.setActive(true);
                    spawnEntity(leaderPartnerA, leaderPartnerA.getTypeId());
                }
                if (leaderPartnerB != null) {
                    ((Unit) leaderPartnerB).onReset();
                    leaderPartnerB.setActive(true);
                    spawnEntity(leaderPartnerB, leaderPartnerB.getTypeId());
                }
                break;
            }
            case 1:
            case 5:
                // 仅主单位（模式 1 和 5 效果相同）
                spawnEntity(leader, leader.getTypeId());
                break;
            case 2:
            case 6:
                // 主单位 + 前两个伙伴槽位
                lastSupportAId = -1;
                // Same slot A and slot B selection as mode 0, but no third slot and no named
                // supports.
                if (leader.partnerA != -1) {
                    TaskRegistry.getInstance();
                    taskCount = TaskRegistry.tasks.size();
                    for (int idx = 0; idx < taskCount; idx++) {
                        Actor a;
                        TaskRegistry.getInstance();
                        if ((a = (Actor) TaskRegistry.tasks.elementAt(idx)) != null
                                && a.getId() != leaderId
                                && a.getTypeId() == leader.partnerA) {
                            lastSupportAId = a.getId();
                            ((Unit) a).onReset();
                            a.setActive(true);
                            spawnEntity(a, a.getTypeId());
                            break;
                        }
                    }
                }
                // 生成主单位
                spawnEntity(leader, leader.getTypeId());
                // 第二伙伴槽位
                if (leader.partnerB != -1) {
                    TaskRegistry.getInstance();
                    taskCount = TaskRegistry.tasks.size();
                    for (int idx = 0; idx < taskCount; idx++) {
                        Actor a;
                        TaskRegistry.getInstance();
                        if ((a = (Actor) TaskRegistry.tasks.elementAt(idx)) != null
                                && a.getId() != leaderId
                                && a.getId() != lastSupportAId
                                && a.getTypeId() == leader.partnerB) {
                            ((Unit) a).onReset();
                            a.setActive(true);
                            spawnEntity(a, a.getTypeId());
                            break;
                        }
                    }
                }
                break;
            case 3:
                // 仅生成类型 2
                spawnEntity(null, 2);
                break;
            case 4:
                // 依次生成类型 1、3、2
                spawnEntity(null, 1);
                spawnEntity(null, 3);
                spawnEntity(null, 2);
                break;
        }

        // 为所有敌方单位初始化槽位 ID 和冷却
        for (short enemyIdx = 0; enemyIdx < enemies.size(); enemyIdx++) {
            // slotIds mirrors each enemy's type id by index. Cooldown is (6 - resistance/10) * 12
            // with integer division: resistance 25 gives 48, 60 gives 0, and 70 or more gives a
            // negative value. With 3 players, enemy 1 uses cooldowns[4].
            ActionNpc.battle.slotIds[enemyIdx] = (short) ((Unit) enemies.elementAt(enemyIdx)).getTypeId();
            // 冷却 = (6 - resistance/10) * 12，resistance 越高冷却越短
            cooldowns[playerUnits.size() + enemyIdx] =
                    (short) ((6 - ((Unit) enemies.elementAt(enemyIdx)).resistance / 10) * 12);
        }
    }

    /**
     * 按类型 ID 创建单位并加入 {@link #enemies}；ID 在 1000–1012 之间时加入传入的单位。
     *
     * @param enemy   已有的单位对象（仅 ID 范围 1000–1012 时使用）
     * @param enemyId 单位类型 ID，-1 时不做任何事
     */
    private static void spawnEntity(Actor enemy, int enemyId) {
        // -1 is the empty-slot marker, so callers can pass a missing partner type without a check.
        if (enemyId == -1) return;
        // Listed ids create a new object and ignore the passed actor; ids with no case and outside
        // 1000 to 1012 add nothing.
        switch (enemyId) {
            case 1: enemies.addElement(new StageOneScene()); break;
            case 2: enemies.addElement(new StageTwoScene()); break;
            case 3: enemies.addElement(new StageThreeScene()); break;
            case 2400: enemies.addElement(new HelpScreen()); break;
            case 2401: enemies.addElement(new OptionsScreen()); break;
            case 2403: enemies.addElement(new TitleScreen()); break;
            case 2404: enemies.addElement(new PlayerUnit()); break;
            case 2405: enemies.addElement(new MarshMonster()); break;
            case 2406: enemies.addElement(new StoneMonster()); break;
        }
        // Appends the passed actor itself, so the object in the registry and the one in enemies
        // are the same instance; a null actor here would add a null entry.
        if (enemyId >= 1000 && enemyId <= 1012) {
            enemies.addElement(enemy);
        }
    }

    /**
     * 以各敌方单位的 {@link Unit#luck} 为索引，从 {@link GameData#getField}
     * 读取一个取值区间和三组（ID, 概率），随机填写四个槽位。
     */
    public static void rollEntityBonuses() {
        // Slot i of skillIds follows enemy i of enemies, so rows line up with spawn order.
        for (int i = 0; i < enemies.size(); i++) {
            // 仅处理 luck ≥ 0 的敌人
            int sign;
            // luck is used as the GameData row; a negative value leaves that enemy's skillIds
            // untouched.
            if ((sign = ((Unit) enemies.elementAt(i)).luck) >= 0) {
                // 读取区间与三组 ID／概率
                short actionA = GameData.getField(sign, 1);
                short actionB = GameData.getField(sign, 2);
                short debuff1 = GameData.getField(sign, 3);
                short prob1   = GameData.getField(sign, 4);
                short debuff2 = GameData.getField(sign, 5);
                short prob2   = GameData.getField(sign, 6);
                short buff1   = GameData.getField(sign, 7);
                short prob3   = GameData.getField(sign, 8);

                // 随机 actionA（在 actionA～actionB 范围内）
                if (actionA != -1 && actionB != -1) {
                    if (actionA == actionB) {
                        ActionNpc.battle.skillIds[i][0] = actionA;
                    } else {
                        // 在 [actionA, actionB] 区间内随机
                        ActionNpc.battle.skillIds[i][0] = (short) (actionA + (ResourceUtil.randomNonNegative() % (actionB - actionA + 1)));
                    }
                } else {
                    // Either bound being -1 clears slot 0.
                    ActionNpc.battle.skillIds[i][0] = 0;
                }

                // debuff1：按概率填充
                if (debuff1 == -1 || prob1 == -1) {
                    // 未配置，清空槽位
                    ActionNpc.battle.skillIds[i][1] = 0;
                } else if (ResourceUtil.randomNonNegative() % 100 < prob1) {
                    ActionNpc.battle.skillIds[i][1] = debuff1;
                    // ID 大于 4000 且未满足 isPending 时清空
                    if (debuff1 > 4000 && !BattleState.getInstance().isPending(debuff1)) {
                        ActionNpc.battle.skillIds[i][1] = 0;
                    }
                }

                // debuff2
                if (debuff2 == -1 || prob2 == -1) {
                    // Same rule as slot 1, using the second (id, chance) pair.
                    ActionNpc.battle.skillIds[i][2] = 0;
                } else if (ResourceUtil.randomNonNegative() % 100 < prob2) {
                    ActionNpc.battle.skillIds[i][2] = debuff2;
                    if (debuff2 > 4000 && !BattleState.getInstance().isPending(debuff2)) {
                        ActionNpc.battle.skillIds[i][2] = 0;
                    }
                }

                // buff1
                if (buff1 == -1 || prob3 == -1) {
                    // Same rule again for slot 3, using the third pair.
                    ActionNpc.battle.skillIds[i][3] = 0;
                } else if (ResourceUtil.randomNonNegative() % 100 < prob3) {
                    ActionNpc.battle.skillIds[i][3] = buff1;
                    if (buff1 > 4000 && !BattleState.getInstance().isPending(buff1)) {
                        ActionNpc.battle.skillIds[i][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * 战斗结束后计算各队伍成员获得的经验。
     *
     * 敌人的经验按成员与敌人的等级差分配给各成员，再加入随机浮动。
     * 等级达到 {@link ActionNpc#limit} 的成员不获得经验；
     * 获得经验后可升级的成员被标记。
     */
    public final void distributeRewards() {
        // Counts leading party slots up to the first -1; each enemy's reward is split evenly by
        // this count.
        byte partnerCount = 0;

        // 填写奖励行的成员 ID 并统计人数
        for (int i = 0; i < ActionNpc.partySlots.length && ActionNpc.partySlots[i][0] != -1; i++) {
            // Row i of statRows is tied to party slot i by copying the member id into column 0.
            ActionNpc.battle.statRows[i][0] = ActionNpc.partySlots[i][0];
            partnerCount++;
        }

        // 遍历每个敌方单位，根据等级差累加经验到各成员
        for (int enemyIdx = 0; enemyIdx < enemies.size(); enemyIdx++) {
            int enemyLevel  = ((Unit) enemies.elementAt(enemyIdx)).level;
            // respawnTime is read as the enemy's base experience.
            int baseReward  = ((Unit) enemies.elementAt(enemyIdx)).respawnTime; // 基础经验

            // When no party slot is filled this loop never runs, so the division by partnerCount
            // is never reached.
            for (int partyIdx = 0; partyIdx < ActionNpc.partySlots.length && ActionNpc.partySlots[partyIdx][0] != -1; partyIdx++) {
                // 成员当前等级
                int memberLevel = getStatValue(ActionNpc.partySlots[partyIdx][0], 0);
                int levelDiff = memberLevel - enemyLevel;

                // 限制等级差在 -5 到 5 之间
                if (levelDiff > 5)   levelDiff = 5;
                if (levelDiff < -5)  levelDiff = -5;

                int expShare = 0;
                if (levelDiff > 0) {
                    // 等级高于敌人：经验按等级差折减（每级 -5%）
                    expShare = (baseReward / partnerCount) * (100 - levelDiff * 5) / 100;
                }
                if (levelDiff <= 0) {
                    // 等级低于或等于敌人：经验按等级差加成（每级 +15%）
                    expShare = (baseReward / partnerCount) * (100 - levelDiff * 15) / 100;
                }

                // Adds to whatever statRows already holds, accumulating across all enemies.
                ActionNpc.battle.statRows[partyIdx][1] += expShare;
            }
        }

        // 给经验加一点随机浮动，结果不低于 0
        for (int i = 0; i < ActionNpc.battle.statRows.length && ActionNpc.battle.statRows[i][0] != -1; i++) {
            // Java's % keeps the dividend's sign, so the jitter is -9 to 9 when nextRandom() can
            // be negative; the clamp below keeps the total at 0 or above.
            ActionNpc.battle.statRows[i][1] += ResourceUtil.nextRandom() % 10;
            if (ActionNpc.battle.statRows[i][1] < 0) ActionNpc.battle.statRows[i][1] = 0;
        }

        // 已达等级上限的成员不获得经验，其余检查是否可升级
        for (int i = 0; i < ActionNpc.partySlots.length && ActionNpc.partySlots[i][0] != -1; i++) {
            int level = getStatValue(ActionNpc.partySlots[i][0], 0);
            // Capped members have their reward cleared after the jitter, so they always end at 0.
            if (level >= ActionNpc.limit) {
                ActionNpc.battle.statRows[i][1] = 0;  // 满级不获得经验
            } else {
                // 检查当前经验 + 奖励经验是否超过阈值（可升级）
                int curExp = getStatValue(ActionNpc.partySlots[i][0], 1);
                int baseExp = ActionNpc.battle.getMaxStat(level);
                int nextLevelExp = ActionNpc.getThreshold(level);
                // Flags a level-up when experience past the level base reaches the next threshold,
                // e.g. curExp 1200, reward 150, baseExp 1000, threshold 300 gives 350 and sets
                // column 2 to 1; a cleared flag is never written here.
                if (curExp + ActionNpc.battle.statRows[i][1] - baseExp >= nextLevelExp) {
                    ActionNpc.battle.statRows[i][2] = 1;  // 标记为可升级
                }
            }
        }
    }

    /**
     * 获取指定 ID 的状态值：mode 0 = 等级, mode 1 = 当前经验。
     * 未识别 ID 返回 0。
     */
    private static int getStatValue(int id, int mode) {
        // Ids 0 to 4 each read a different singleton; mode 0 returns that class's level getter
        // (getRank for id 1) and mode 1 the getter used as current experience, and unknown ids or
        // modes return 0.
        int result = 0;
        if (mode == 0) {
            switch (id) {
                case 0: result = MainHero.getInstance().getLevel();      break;
                case 1: result = SkillScreen.getInstance().getRank();       break;
                case 2: result = Hero.getInstance().getLevel();            break;
                case 3: result = SkillMenu.getInstance().getLevel();   break;
                case 4: result = HeiChaoSkillScreen.getInstance().getLevel(); break;
            }
        } else if (mode == 1) {
            switch (id) {
                case 0: result = MainHero.getInstance().getAttackRange();      break;
                case 1: result = SkillScreen.getInstance().getExperience();       break;
                case 2: result = Hero.getInstance().getMaxSp();            break;
                case 3: result = SkillMenu.getInstance().getMaxHp();   break;
                case 4: result = HeiChaoSkillScreen.getInstance().getCurExp(); break;
            }
        }
        return result;
    }
}
