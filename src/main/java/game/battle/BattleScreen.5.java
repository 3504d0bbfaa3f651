/*
 * Resolves an enemy's action against the player party, with one private method per action kind.
 * Turn indices put party members first and enemies after them, so the acting enemy is
 * enemies[currentTurn - playerUnits.size()]. Single-target methods hit the party slot in
 * activeIndex, while the party-wide methods set activeIndex to -1 and loop over every slot. Damage
 * methods share one pipeline: a rollMiss check, a bonus taken from the target's two buff slots, a
 * power scale from a levelTable row, getMagicRate, a chance of ×3/2, a floor at zero, then the
 * 6363 and 6071 buff effects, with results written to damageValues and flags. Status methods
 * instead queue an effect on the target through addSkillQueue and may add to the shared static
 * cooldowns and baseDelays arrays. Every method calls clearFlags first, and it expects
 * currentTurn, activeIndex, playerUnits, enemies and levelTable to be set already.
 */
package game.battle;

import app.actor.Actor;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.SkillScreen;
import game.stage.Unit;
import java.util.Vector;

public final class BattleScreen {
    /**
     * Sentinel for "no single party slot". The party-wide methods store it in activeIndex because
     * they address slots by loop index instead.
     */
    private static final short WAITING_CHARACTER = -1;

    /**
     * Indexed by party slot like playerUnits and shared by every instance because it is static.
     * raiseAttackStat and raiseDefenseStat add 60 to the target's entry, and raiseStatusEight adds
     * 36, always together with baseDelays.
     */
    public static short[] cooldowns;
    public static short[] baseDelays;

    /**
     * Position of the acting unit in one combined order: 0 to size-1 are playerUnits, followed by
     * enemies. For example, with 3 party members, currentTurn 4 selects enemies.elementAt(1).
     */
    private short currentTurn = WAITING_CHARACTER;
    /**
     * Party slot hit by the single-target actions. It must be a valid playerUnits index below 4,
     * because damageValues and flags have four entries.
     */
    public short activeIndex = WAITING_CHARACTER;

    public static boolean active = false;
    private short stepIndex = 0;
    /**
     * Party members, cast to Actor on every access and indexed in parallel with damageValues,
     * flags, cooldowns and baseDelays.
     */
    public static Vector playerUnits = null;
    /**
     * Opposing units, cast to Unit; the acting one is found by subtracting the party size from
     * currentTurn.
     */
    public static Vector enemies = null;

    /**
     * Each action picks its own row (2, 3 or 9 to 13). Column 4 is an attack scale in percent,
     * used as its absolute value, and column 3 is passed to getMagicRate.
     */
    private static short[][] levelTable;

    private short phase = 0;
    private short lastIndex = -1;
    /**
     * attackRow2 compares this with 7, and together with hasBonus it decides whether
     * damageValues[0] is replaced.
     */
    public short battleMode = 0;
    private boolean hasBonus = false;

    private static byte state = 0;
    private byte phase2 = 0;

    private short[] damageBuffer = new short[4];

    /**
     * Result per party slot: damage dealt, the -100 marker, or a redirected amount. With four
     * entries, a slot index of 4 or more throws, and the method then stops at its catch.
     */
    public short[] damageValues = new short[4];
    /**
     * Set to true for a slot whose damage took the 3/2 multiplier during the current action.
     * clearFlags runs at the start of every method, before any entry is set.
     */
    private boolean[] flags = { false, false, false, false };

    // A damage value of -100 marks a target that failed the hit check.
    private boolean attackRow2() {
        // Single-target damage scaled by levelTable row 2. It writes damageValues[activeIndex], or
        // another slot through the 6071 redirect. It returns true in every case, including when an
        // exception stops it partway and leaves entries half-written.
        try {
            clearFlags();
            // Turn index minus party size gives the enemy's index. For example, with 2 party
            // members and currentTurn 3, this is enemies.elementAt(1).
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            // The enemy's agility serves as the percent chance of the 3/2 damage multiplier
            // further down; it plays no part in the hit check.
            int hitChance = enemy.agility;
            // A true result from rollMiss takes the damage path, and a false one falls through to
            // the -100 branch.
            if (rollMiss((short)(currentTurn - playerUnits.size()), (short) activeIndex)) {
                int skillBonus = 0;
                // Scans both buff slots of the target. Each matching buff sets the bonus by
                // assignment and is consumed through removeSkillTimer, so a match in slot 1
                // replaces one from slot 0 rather than adding to it.
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6471) {
                        // Half of HeiChaoSkillScreen's attack power; a power of 70 gives a bonus
                        // of 35, which is later subtracted from the damage.
                        skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6471);
                    }
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6172) {
                        // Half of SkillScreen's attack power, with no further scaling.
                        skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6172);
                    }
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6161) {
                        // Half the power, scaled by skillTable[5][1] as a percent. A power of 80
                        // with a table entry of 50 gives 40*50/100 = 20.
                        skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6161);
                    }
                }
                Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                // Worked example: attack 200 with levelTable[2][4] = -150 gives 200*150/100 = 300,
                // halved to 150. Math.abs means the sign of the table entry has no effect.
                int base = (attacker.attack*Math.abs(levelTable[2][4]) / 100) / 2;
                playerUnits.size();
                // Continuing the example: if getMagicRate returns 80, then 150*80/100 = 120, and a
                // bonus of 30 leaves 90. Integer division truncates at each step.
                int dmg =  (base * getMagicRate((short)activeIndex, levelTable[2][3]) / 100) - skillBonus;
                
                // The multiplier applies when randomBelow(100) returns less than the enemy's
                // agility. With agility 25, any result from 0 to 24 triggers it.
                if (randomBelow(100) < hitChance) {
                    flags[activeIndex] = true;
                    // 90*3/2 = 135. Odd values truncate, so 91 gives 273/2 = 136.
                    dmg = dmg * 3 / 2;
                }
                // The floor comes after the multiplier, so a bonus larger than the damage can
                // never yield negative damage. A value of -10 becomes -15 and then 0.
                if (dmg < 0) dmg = 0;
                int counter = 0;
                // Second scan of the buff slots, run after the floor. 6071 only marks the redirect
                // and is not consumed here, while 6363 forces the damage to 0 and is consumed.
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6071) {
                        counter = 1;
                    }
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6363) {
                        dmg = 0;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6363);
                    }
                }
                // Buff 6071 moves the damage onto the first party member whose status is 0
                if (counter != 0) {
                    int randomIndex;
                    // The scan starts at slot 0, so the target itself can be chosen. If no slot
                    // has status 0, nothing is written for this target and its 6071 timer stays in
                    // place.
                    for (short e = 0; e < playerUnits.size(); e++) {
                        if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                            randomIndex = e;
                            // The source entry is cleared before the chosen entry is assigned.
                            // When the chosen slot is the target itself, it still ends up holding
                            // the full damage.
                            damageValues[activeIndex] = 0;
                            damageValues[randomIndex] = (short) dmg;
                            ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6071);
                            break;
                        }
                    }
                } else {
                    // The cast to short truncates values beyond the short range.
                    damageValues[activeIndex] = (short) dmg;
                }
            } else {
                // Also reached when rollMiss returns false. In that case no buff is consumed and
                // no multiplier is rolled.
                damageValues[activeIndex] = -100;
            }
            // This runs whether or not the hit succeeded. In battleMode 7 with hasBonus set, slot
            // 0 is overwritten with loadHuifu() + 1, even when slot 0 was not the target.
            if (battleMode == 7 && hasBonus) {
                damageValues[0] = (short) (((Actor) playerUnits.elementAt(0)).loadHuifu() + 1);
            }
        } catch (Exception e) {}
        return true;
    }
    
    /**
     * Single-target pipeline like attackRow2, but scaled by levelTable row 3. It has no battleMode
     * 7 override and returns false when an exception is thrown.
     */
    private boolean attackRow3() {
        try {
            clearFlags();
            // Same enemy lookup as in the other methods. An out-of-range index makes
            // Vector.elementAt throw, which ends the method with false.
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            int hitChance = enemy.agility;
            if (rollMiss((short) (currentTurn - playerUnits.size()), (short) activeIndex)) {
                int skillBonus = 0;
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6471) {
                        skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6471);
                    }
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6172) {
                        skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6172);
                    }
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6161) {
                        skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6161);
                    }
                }
                Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                // With attack 120 and levelTable[3][4] = 50, base = 120*50/100/2 = 30. Column 3 of
                // the same row then goes to getMagicRate.
                int base = (attacker.attack*Math.abs(levelTable[3][4]) / 100) / 2;
                playerUnits.size();
                int dmg =  (base * getMagicRate((short)activeIndex, levelTable[3][3]) / 100) - skillBonus;
                
                // Same agility roll as attackRow2. A trigger both sets flags[activeIndex] and
                // multiplies the damage.
                if (randomBelow(100) < hitChance) {
                    flags[activeIndex] = true;
                    dmg = dmg * 3 / 2;
                }
                if (dmg < 0) dmg = 0;
                int counter = 0;
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6071) {
                        counter = 1;
                    }
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6363) {
                        dmg = 0;
                        ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6363);
                    }
                }
                // A redirect returns true at once. That matches finishing normally here, because
                // nothing follows the if-else inside the try.
                if (counter != 0) {
                    int randomIndex;
                    for (short e = 0; e < playerUnits.size(); e++) {
                        if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                            randomIndex = e;
                            damageValues[activeIndex] = 0;
                            damageValues[randomIndex] = (short) dmg;
                            ((Actor) playerUnits.elementAt(activeIndex)).removeSkillTimer((short) 6071);
                            return true;
                        }
                    }
                } else {
                    damageValues[activeIndex] = (short) dmg;
                }
            } else {
                // This method does not consume 6471, 6172, 6161 or 6363 on a failed hit check.
                damageValues[activeIndex] = -100;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Single-target status action. On a true rollMiss, and with no buff 6362 in either slot, it
     * queues effect 4 with value 60 on the target and adds 60 to its cooldowns and baseDelays
     * entries. A false rollMiss or a 6362 buff leaves the target unchanged, and 6362 is not
     * consumed.
     */
    private boolean raiseAttackStat() {
        try {
            clearFlags();
            if (rollMiss((short) (currentTurn - playerUnits.size()), (short) activeIndex)) {
                int skillBonus = 0;
                for (short e = 0; e < 2; e++) {
                    // Any slot holding 6362 blocks the effect. The flag is only read, never
                    // cleared.
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6362) {
                        skillBonus = 1;
                    }
                }
                if (skillBonus == 0) {
                    ((Actor) playerUnits.elementAt(activeIndex)).addSkillQueue((short) 4, (short) 60);
                    // Both arrays gain the same 60, so their difference for this slot is
                    // unchanged. Entries of 100 and 100 become 160 and 160.
                    cooldowns[activeIndex] += 60;
                    baseDelays[activeIndex] += 60;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Same as raiseAttackStat, but queues effect 5. The 6362 block and the +60 to both delay
     * arrays are the same.
     */
    private boolean raiseDefenseStat() {
        try {
            clearFlags();
            if (rollMiss((short) (currentTurn - playerUnits.size()), (short) activeIndex)) {
                int skillBonus = 0;
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6362) {
                        skillBonus = 1;
                    }
                }
                // Blocked by 6362 exactly as in raiseAttackStat.
                if (skillBonus == 0) {
                    ((Actor) playerUnits.elementAt(activeIndex)).addSkillQueue((short) 5, (short) 60);
                    cooldowns[activeIndex] += 60;
                    baseDelays[activeIndex] += 60;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * On a true rollMiss without 6362, queues effect 6 with value -1. Unlike effects 4 and 5, this
     * leaves cooldowns and baseDelays untouched.
     */
    private boolean clearStatusSix() {
        try {
            clearFlags();
            if (rollMiss((short) (currentTurn - playerUnits.size()), (short) activeIndex)) {
                int skillBonus = 0;
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6362) {
                        skillBonus = 1;
                    }
                }
                // The -1 passed here is the only queue value in this class that carries no
                // matching delay change.
                if (skillBonus == 0) {
                    ((Actor) playerUnits.elementAt(activeIndex)).addSkillQueue((short) 6, (short) -1);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Identical to clearStatusSix except that it queues effect 7.
     */
    private boolean clearStatusSeven() {
        try {
            clearFlags();
            if (rollMiss((short) (currentTurn - playerUnits.size()), (short) activeIndex)) {
                int skillBonus = 0;
                for (short e = 0; e < 2; e++) {
                    if (((Actor) playerUnits.elementAt(activeIndex)).buffs[e] == 6362) {
                        skillBonus = 1;
                    }
                }
                // 6362 blocks this effect just as it does the others.
                if (skillBonus == 0) {
                    ((Actor) playerUnits.elementAt(activeIndex)).addSkillQueue((short) 7, (short) -1);
                }
            }
        } catch (Exception e) { 
            return false;
        }
        return true;
    }
    
    /**
     * Party-wide form of the status pattern. activeIndex becomes -1, and each slot gets its own
     * rollMiss check and its own 6362 check. Every slot is processed regardless of currentHp.
     */
    private boolean raiseStatusEight() {
        try {
            activeIndex = WAITING_CHARACTER;
            clearFlags();
            for (short i = 0; i < playerUnits.size(); i++ ) {
                // rollMiss receives the enemy index and the loop slot, so each member passes or
                // fails on its own.
                if (rollMiss((short) (currentTurn - playerUnits.size()), (short) i)) {
                    int skillBonus = 0;
                    for (short e = 0; e < 2; e++) {
                        if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6362) {
                            skillBonus = 1;
                        }
                    }
                    if (skillBonus == 0) {
                        ((Actor) playerUnits.elementAt(i)).addSkillQueue((short) 8, (short) 36);
                        // Per member, effect 8 adds 36 to both arrays. A slot whose cooldown and
                        // base delay are 50 and 50 ends at 86 and 86.
                        cooldowns[i] += 36;
                        baseDelays[i] += 36;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Party-wide damage scaled by levelTable row 9. Each member with nonzero currentHp runs the
     * whole pipeline independently. Any exception stops the loop and returns false, and slots
     * already processed keep their new values.
     */
    private boolean attackRow9() {
        try {
            activeIndex = WAITING_CHARACTER;
            clearFlags();
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            int hitChance = enemy.agility;
            for (short i = 0; i < playerUnits.size(); i++ ) {  
                // Members at 0 hp are skipped entirely: no rollMiss, no roll and no write to their
                // damageValues entry.
                if (((Actor) playerUnits.elementAt(i)).currentHp != 0) {
                    if (rollMiss((short) (currentTurn - playerUnits.size()), (short) i)) {
                        int skillBonus = 0;
                        for (short e = 0; e < 2; e++) {
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6471) {
                                skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6471);
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6172) {
                                skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6172);
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6161) {
                                skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6161);
                            }
                        }
                        Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                        int base = (attacker.attack * Math.abs(levelTable[9][4]) / 100) / 2;
                        playerUnits.size();
                        // getMagicRate receives the loop slot i, because activeIndex is -1 in this
                        // method.
                        int dmg =  (base * getMagicRate(i, levelTable[9][3]) / 100) - skillBonus;
                        // Each member rolls separately, so one attack can take the multiplier for
                        // some targets and not for others.
                        if (randomBelow(100) < hitChance) {
                            flags[i] = true;
                            dmg = dmg * 3 / 2;
                        }
                        if (dmg < 0) dmg = 0;
                        int counter = 0;
                        for (short e = 0; e < 2; e++) {
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6071) {
                                counter = 1;
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6363) {
                                dmg = 0;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6363);
                            }
                        }
                 
                        // A redirect adds 1 + dmg to the chosen slot rather than assigning it.
                        // Redirected damage of 0 therefore lands as 1, and two redirects to the
                        // same slot add up.
                        if (counter != 0) {
                            int randomIndex;
                            for (short e = 0; e < playerUnits.size(); e++) {
                                if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                                    randomIndex = e;
                                    // The source is cleared first, so when the chosen slot is i
                                    // itself the result is exactly 1 + dmg. For dmg 40, that slot
                                    // holds 41.
                                    damageValues[i] = 0;
                                    // The compound assignment narrows the int sum back to short
                                    // without an explicit cast.
                                    damageValues[randomIndex] += 1 + dmg;
                                    ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6071);
                                    break;
                                }
                            }
                        } else {
                            damageValues[i] = (short) dmg;
                        }
                    } else {
                        // The -100 marker is only set for living members whose rollMiss check
                        // returned false.
                        damageValues[i] = -100;
                    }
                }
            }
        } catch (Exception e) { 
            return false;
        }
        return true;
    }
    
    /**
     * Same party-wide pipeline as attackRow9, with base and getMagicRate reading levelTable row
     * 10.
     */
    private boolean attackRow10() {
        try {
            activeIndex = WAITING_CHARACTER;
            clearFlags();
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            int hitChance = enemy.agility;
            for (short i = 0; i < playerUnits.size(); i++ ) {  
                if (((Actor) playerUnits.elementAt(i)).currentHp != 0) {
                    if (rollMiss((short) (currentTurn - playerUnits.size()), (short) i)) {
                        int skillBonus = 0;
                        for (short e = 0; e < 2; e++) {
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6471) {
                                skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6471);
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6172) {
                                skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6172);
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6161) {
                                skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6161);
                            }
                        }
                        Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                        // With attack 300 and levelTable[10][4] = 40: 300*40/100 = 120, halved to
                        // 60.
                        int base = (attacker.attack * Math.abs(levelTable[10][4]) / 100) / 2;
                        playerUnits.size();
                        int dmg =  (base * getMagicRate(i, levelTable[10][3]) / 100) - skillBonus;
                        if (randomBelow(100) < hitChance) {
                            flags[i] = true;
                            dmg = dmg * 3 / 2;
                        }
                        if (dmg < 0) dmg = 0;
                        int counter = 0;
                        for (short e = 0; e < 2; e++) {
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6071) {
                                counter = 1;
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6363) {
                                dmg = 0;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6363);
                            }
                        }
                 
                        if (counter != 0) {
                            int randomIndex;
                            for (short e = 0; e < playerUnits.size(); e++) {
                                if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                                    randomIndex = e;
                                    damageValues[i] = 0;
                                    // Accumulates in the same way as attackRow9, so redirected
                                    // damage of 0 still adds 1.
                                    damageValues[randomIndex] += 1 + dmg;
                                    ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6071);
                                    break;
                                }
                            }
                        } else {
                            damageValues[i] = (short) dmg;
                        }
                    } else {
                        damageValues[i] = -100;
                    }
                }
            }
        } catch (Exception e) { 
            return false;
        }
        return true;
    }
    
    /**
     * Same party-wide pipeline with levelTable row 11. The only other difference is that the
     * caught exception is printed to standard output before false is returned.
     */
    private boolean attackRow11() {
        try {
            activeIndex = WAITING_CHARACTER;
            clearFlags();
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            int hitChance = enemy.agility;
            for (short i = 0; i < playerUnits.size(); i++ ) {  
                if (((Actor) playerUnits.elementAt(i)).currentHp != 0) {
                     if (rollMiss((short) (currentTurn - playerUnits.size()), (short) i)) {
                         int skillBonus = 0;
                         for (short e = 0; e < 2; e++) {
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6471) {
                                 skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6471);
                             }
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6172) {
                                 skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6172);
                             }
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6161) {
                                 skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6161);
                             }
                         }
                         Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                         // Row 11 column 4 scales the attack as a percent, and column 3 on the
                         // next line feeds getMagicRate for slot i.
                         int base = (attacker.attack * Math.abs(levelTable[11][4]) / 100) / 2;
                         playerUnits.size();
                         int dmg =  (base * getMagicRate(i, levelTable[11][3]) / 100) - skillBonus;
                         if (randomBelow(100) < hitChance) {
                             flags[i] = true;
                             dmg = dmg * 3 / 2;
                         }
                         if (dmg < 0) dmg = 0;
                         int counter = 0;
                         for (short e = 0; e < 2; e++) {
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6071) {
                                 counter = 1;
                             }
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6363) {
                                 dmg = 0;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6363);
                             }
                         }
                
                         if (counter != 0) {
                             int randomIndex;
                             for (short e = 0; e < playerUnits.size(); e++) {
                                 if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                                     randomIndex = e;
                                     damageValues[i] = 0;
                                     // Redirected damage accumulates here as in the other
                                     // party-wide methods.
                                     damageValues[randomIndex] += 1 + dmg;
                                     ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6071);
                                     break;
                                 }
                             }
                         } else {
                             damageValues[i] = (short) dmg;
                         }
                     } else {
                         damageValues[i] = -100;
                     }
                  }
            }
        } catch (Exception e) { 
            // This is the only catch block in this class that writes the exception's toString to
            // standard output.
            System.out.println(new StringBuffer().append("fcuk TTTTTTT :").append(e.toString()).toString());
            return false;
        }
        return true;
    }
    
    /**
     * Party-wide pipeline reading levelTable row 12, in the same order of steps as attackRow9.
     */
    private boolean attackRow12() {
        try {
            activeIndex = WAITING_CHARACTER;
            clearFlags();
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            int hitChance = enemy.agility;
            for (short i = 0; i < playerUnits.size(); i++ ) {  
                if (((Actor) playerUnits.elementAt(i)).currentHp != 0) {
                    if (rollMiss((short) (currentTurn - playerUnits.size()), (short) i)) {
                        int skillBonus = 0;
                        for (short e = 0; e < 2; e++) {
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6471) {
                                skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6471);
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6172) {
                                skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6172);
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6161) {
                                skillBonus = (SkillScreen.getInstance().getAttackPower()/2);
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6161);
                            }
                        }
                        Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                        // With attack 150 and levelTable[12][4] = -60: 150*60/100 = 90, halved to
                        // 45.
                        int base = (attacker.attack * Math.abs(levelTable[12][4]) / 100) / 2;
                        playerUnits.size();
                        int dmg =  (base * getMagicRate(i, levelTable[12][3]) / 100) - skillBonus;
                        if (randomBelow(100) < hitChance) {
                            flags[i] = true;
                            dmg = dmg * 3 / 2;
                        }
                        if (dmg < 0) dmg = 0;
                        int counter = 0;
                        for (short e = 0; e < 2; e++) {
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6071) {
                                counter = 1;
                            }
                            if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6363) {
                                dmg = 0;
                                ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6363);
                            }
                        }
                 
                        if (counter != 0) {
                            int randomIndex;
                            for (short e = 0; e < playerUnits.size(); e++) {
                                if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                                    randomIndex = e;
                                    damageValues[i] = 0;
                                    // The redirect target receives 1 + dmg added to what it
                                    // already holds.
                                    damageValues[randomIndex] += 1 + dmg;
                                    ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6071);
                                    break;
                                }
                            }
                        } else {
                            damageValues[i] = (short) dmg;
                        }
                    } else {
                        damageValues[i] = -100;
                    }
                }
            }
        } catch (Exception e) { 
            return false;
        }
        return true;
    }
    
    /**
     * Party-wide pipeline reading levelTable row 13, otherwise following the same steps as
     * attackRow9.
     */
    private boolean attackRow13() {
        try {
            activeIndex = WAITING_CHARACTER;
            clearFlags();
            Unit enemy = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
            int hitChance = enemy.agility;
            for (short i = 0; i < playerUnits.size(); i++ ) {  
                if (((Actor) playerUnits.elementAt(i)).currentHp != 0) {
                     if (rollMiss((short) (currentTurn - playerUnits.size()), (short) i)) {
                         int skillBonus = 0;
                         for (short e = 0; e < 2; e++) {
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6471) {
                                 skillBonus = HeiChaoSkillScreen.getInstance().getAttackPower()/2;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6471);
                             }
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6172) {
                                 skillBonus = SkillScreen.getInstance().getAttackPower()/2;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6172);
                             }
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6161) {
                                 skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6161);
                             }
                         }
                         Unit attacker = (Unit) enemies.elementAt(currentTurn - playerUnits.size());
                         // With attack 250 and levelTable[13][4] = 80: 250*80/100 = 200, halved to
                         // 100. With a rate of 50 from getMagicRate, that becomes 50 before any
                         // bonus is subtracted.
                         int base = (attacker.attack * Math.abs(levelTable[13][4]) / 100) / 2;
                         playerUnits.size();
                         int dmg =  (base * getMagicRate(i, levelTable[13][3]) / 100) - skillBonus;
                         if (randomBelow(100) < hitChance) {
                             flags[i] = true;
                             dmg = dmg * 3 / 2;
                         }
                         if (dmg < 0) dmg = 0;
                         int counter = 0;
                         for (short e = 0; e < 2; e++) {
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6071) {
                                 counter = 1;
                             }
                             if (((Actor) playerUnits.elementAt(i)).buffs[e] == 6363) {
                                 dmg = 0;
                                 ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6363);
                             }
                         }
                
                         // The redirect picks the first slot whose getStatus() is 0 and consumes
                         // the member's 6071 timer.
                         if (counter != 0) {
                             int randomIndex;
                             for (short e = 0; e < playerUnits.size(); e++) {
                                 if (((Actor) playerUnits.elementAt(e)).getStatus() == 0) {
                                     randomIndex = e;
                                     damageValues[i] = 0;
                                     damageValues[randomIndex] += 1 + dmg;
                                     ((Actor) playerUnits.elementAt(i)).removeSkillTimer((short) 6071);
                                     break;
                                 }
                             }
                         } else {
                             damageValues[i] = (short) dmg;
                         }
                     } else {
                         // Only living members whose rollMiss check returned false are marked with
                         // -100.
                         damageValues[i] = -100;
                     }
                  }
            }
        } catch (Exception e) { 
            return false;
        }
        return true;
    }
}
