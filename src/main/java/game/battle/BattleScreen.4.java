/*
 * Works out the result of one battle action before it is shown. Each private plan method checks
 * the caster's MP against the skill's cost in column 5 and rolls evasion and critical hits. It
 * writes a result for each slot into damageValues and crit marks into flags, then charges the
 * skill and sets cooldown from column 7. Player actions read the acting party member from
 * playerUnits at selectedIndex, and aim at enemies through targetIndex or at allies through
 * allyIndex. Enemy actions take the attacker at currentTurn minus the party size and hit the party
 * member at activeIndex. Buffs sit in each actor's two activeBuffs slots, and some of them are
 * used up while damage is worked out.
 */
package game.battle;

import app.Actor;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillBook;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.stage.Unit;
import java.util.Vector;
import app.util.ResourceUtil;

public final class BattleScreen {
    /**
     * Wait set by the last plan: 72 times column 7 of the skill data over 100, in integer math.
     * planReset sets it back to -1, the same value it starts with.
     */
    private short cooldown        = -1;
    /**
     * Party index of the member carrying out a player action; its Actor supplies the crit rate and
     * attack power for every player plan.
     */
    public short selectedIndex    = -1;
    /**
     * Turn position in which party members come first: the enemy index is currentTurn minus
     * playerUnits.size(), so with three party members turn 4 is enemy 1.
     */
    private short currentTurn     = -1;
    /**
     * Party index of the member that an enemy plan hits; the enemy plans' results and crit marks
     * are written at this slot.
     */
    public short activeIndex      = -1;
    public short menuCursor       = 1;
    /**
     * Party index that the ally-targeted item plans write to or act on.
     */
    public short allyIndex        = -1;
    /**
     * Enemy index of a single-target player action; planItemMixedAttack also uses it to choose
     * which enemy takes the main rate.
     */
    public short targetIndex      = -1;
    private short actionCount2    = 0;
    /**
     * Shared by every instance and holds Actor objects; its positions are the slots that enemy
     * actions write in damageValues and flags.
     */
    public static Vector playerUnits = null;
    /**
     * Holds Unit objects; the area plans pass over a Unit whose alive is false, so that slot gets
     * no new entry.
     */
    public static Vector enemies     = null;
    /**
     * The enemy plans read row 0 or row 1, taking column 4 as the attack rate and column 3 as the
     * rate passed to getMagicRate.
     */
    private static short[][] levelTable;
    private boolean hasBonus      = false;
    private static short[] anchorPos = new short[]{50,  90,  50, 150};
    private static short[] fourPlayerSlots = new short[]{27, 80, 60, 90, 60, 145, 27, 155};
    private static short[] fourEnemySlots = new short[]{135, 80, 118, 101, 115, 136, 140, 157};
    private static short[] backSlots = new short[]{35, 155, 70, 140, 106, 140, 141, 155};
    private static short[] bossEnemySlots = new short[]{88,   75};
    private static short[] arrowPoints = new short[]{45, 65, 88, 75, 131, 65};
    private int baseX                = 100;
    public short actionIndex      = 0;
    private short[] cooldowns2       = new short[8];
    /**
     * Result for each slot of the planned action: damage or an amount, or -100 when the hit roll
     * fails. It has four slots, so every enemy or party index used with it must be below 4; a
     * larger index throws, and the catch ends the plan.
     */
    public short[] damageValues     = new short[4];
    /**
     * Crit marks for each slot, set with damageValues when the crit roll succeeds.
     */
    private boolean[] flags              = new boolean[]{false, false, false, false};
    /**
     * Only planSelfItem sets this, and nothing in this class reads it.
     */
    private boolean defending         = false;

    /**
     * Plans Hero skill 6204 on the enemy at targetIndex. Damage is attack power times the absolute
     * value of column 1 over 100, then times the armor rate over 100. With attack 120, column 1 at
     * 150 and armor rate 80, that gives 180 and then 144. A crit roll against crit rate plus
     * column 2 raises it by half, from 144 to 216. Integer division truncates after each step, so
     * the order of the factors changes the result.
     */
    private boolean planSingleAttack() {
        try {
            this.clearFlags();
            short[] skill = Hero.getInstance().getSkillData(6204);
            // Column 5 is the MP cost. Short MP returns false before any roll, charge or cooldown
            // change.
            if(Hero.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();
                // When rollEvade returns false, -100 goes in place of damage, yet the skill is
                // still charged and the cooldown still set below.
                if(!rollEvade(this.selectedIndex, this.targetIndex)) {
                    this.damageValues[this.targetIndex] = -100;
                } else {
                    int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                    int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(this.targetIndex, skill[12]) / 100;
                    if(randomBelow(100) < critRate + skill[2]) {
                        this.flags[this.targetIndex] = true;
                        damage = damage * 3 / 2;
                    }

                    // The cast to short keeps only the low 16 bits, so a result above 32767 wraps
                    // around.
                    this.damageValues[this.targetIndex] = (short)damage;
                }

                // useSkill is called only after the result is stored, so a throw during the rolls
                // returns false without it being called.
                Hero.getInstance().useSkill((short)6204);
                int cooldownRate = 0;

                // an active 6261 buff shortens the cooldown and is used up
                for(short slot = 0; slot < 2; ++slot) {
                    // Both buff slots are checked. The buff's column 1 sets the cut, so with
                    // column 1 at 25 cooldownRate becomes 75.
                    if(((Actor)playerUnits.elementAt(this.selectedIndex)).activeBuffs[slot] == 6261) {
                        short[] buffSkill = SkillBook.getInstance().getSkillData(6261);
                        cooldownRate = 100 - buffSkill[1];
                        Hero.getInstance().removeSkillTimer((short)6261);
                    }
                }

                // The base cooldown comes first and is scaled again only when a 6261 buff was
                // found. With column 7 at 50 the base is 36, and a rate of 75 gives 27. A buff
                // whose column 1 is 100 gives rate 0, which the check treats as no buff, so the
                // full 36 stays.
                this.cooldown = (short)(72 * skill[7] / 100);
                if(cooldownRate != 0) {
                    this.cooldown = (short)(72 * skill[7] / 100 * cooldownRate / 100);
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a timer for skill[0] with count 1 on Hero and charges 6261, with no damage worked out.
     * planSingleAttack and planAreaAttack look for 6261 in activeBuffs and remove the timer
     * through Hero.
     */
    private boolean planSelfBuff() {
        try {
            this.clearFlags();
            short[] skill = Hero.getInstance().getSkillData(6261);
            if(Hero.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                Hero.getInstance().addSkillTimer(skill[0], (short)1);
                Hero.getInstance().useSkill((short)6261);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Applies the planSingleAttack formula to every living enemy, each with its own evade and crit
     * roll, and uses the same 6261 cooldown cut. Crit rate is read once before the loop, while
     * attack power is read again for each enemy.
     */
    private boolean planAreaAttack() {
        try {
            this.clearFlags();
            short[] skill = Hero.getInstance().getSkillData(6214);
            if(Hero.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();

                // The loop runs to enemies.size(), so with more than four enemies damageValues
                // throws, and the method returns false before the skill is charged.
                for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                    if(((Unit)enemies.elementAt(enemy)).alive) {
                        if(!rollEvade(this.selectedIndex, enemy)) {
                            this.damageValues[enemy] = -100;
                        } else {
                            int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                            int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(enemy, skill[12]) / 100;
                            if(randomBelow(100) < critRate + skill[2]) {
                                this.flags[enemy] = true;
                                damage = damage * 3 / 2;
                            }

                            this.damageValues[enemy] = (short)damage;
                        }
                    }
                }

                Hero.getInstance().useSkill((short)6214);
                int cooldownRate = 0;

                // an active 6261 buff shortens the cooldown and is used up
                for(short slot = 0; slot < 2; ++slot) {
                    if(((Actor)playerUnits.elementAt(this.selectedIndex)).activeBuffs[slot] == 6261) {
                        short[] buffSkill = SkillBook.getInstance().getSkillData(6261);
                        cooldownRate = 100 - buffSkill[1];
                        Hero.getInstance().removeSkillTimer((short)6261);
                    }
                }

                // Same cooldown steps as planSingleAttack: 36 base for column 7 at 50, or 27 with
                // a 6261 rate of 75.
                this.cooldown = (short)(72 * skill[7] / 100);
                if(cooldownRate != 0) {
                    this.cooldown = (short)(72 * skill[7] / 100 * cooldownRate / 100);
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a SkillMenu timer for skill[0] with the absolute value of column 2 as its second
     * argument, then charges 6361. Nothing goes into damageValues.
     */
    private boolean planTeamHeal() {
        try {
            this.clearFlags();
            short[] skill = SkillMenu.getInstance().getSkillData(6361);
            if(SkillMenu.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                SkillMenu.getInstance().addSkillTimer(skill[0], (short)Math.abs(skill[2]));
                SkillMenu.getInstance().useSkill((short)6361);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Works like planTeamHeal for skill 6362, but calls clearStatus on SkillMenu before the new
     * timer is added.
     */
    private boolean planSupport() {
        try {
            this.clearFlags();
            short[] skill = SkillMenu.getInstance().getSkillData(6362);
            if(SkillMenu.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                SkillMenu.getInstance().clearStatus();
                SkillMenu.getInstance().addSkillTimer(skill[0], (short)Math.abs(skill[2]));
                SkillMenu.getInstance().useSkill((short)6362);
                this.cooldown = (short)(72 * skill[7] / 100);
                // A cooldown that rounds down to 0 becomes 2. For example, column 7 at 1 gives 72
                // / 100 = 0, so the wait is 2.
                if(this.cooldown == 0) {
                    this.cooldown = 2;
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Single-target SkillMenu skill 6301 with the same damage steps as planSingleAttack. The crit
     * roll uses crit rate alone, without column 2, and there is no buff check on the cooldown.
     */
    private boolean planSingleSkill() {
        try {
            this.clearFlags();
            short[] skill = SkillMenu.getInstance().getSkillData(6301);
            if(SkillMenu.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();
                if(!rollEvade(this.selectedIndex, this.targetIndex)) {
                    this.damageValues[this.targetIndex] = -100;
                } else {
                    int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                    int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(this.targetIndex, skill[12]) / 100;
                    if(randomBelow(100) < critRate) {
                        this.flags[this.targetIndex] = true;
                        damage = damage * 3 / 2;
                    }

                    this.damageValues[this.targetIndex] = (short)damage;
                }

                SkillMenu.getInstance().useSkill((short)6301);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Area form for SkillMenu skill 6311, with crit rate plus column 2. It charges the skill
     * through useSkill before it reads the data or rolls, then fills damageValues for each living
     * enemy.
     */
    private boolean planAreaSkill() {
        try {
            this.clearFlags();
            SkillMenu.getInstance().useSkill((short)6311);
            short[] skill = SkillMenu.getInstance().getSkillData(6311);
            short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();

            for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                if(((Unit)enemies.elementAt(enemy)).alive) {
                    if(!rollEvade(this.selectedIndex, enemy)) {
                        this.damageValues[enemy] = -100;
                    } else {
                        int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                        int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(enemy, skill[12]) / 100;
                        if(randomBelow(100) < critRate + skill[2]) {
                            this.flags[enemy] = true;
                            damage = damage * 3 / 2;
                        }

                        this.damageValues[enemy] = (short)damage;
                    }
                }
            }

            // Plain cooldown with no 6261 cut and no floor, so column 7 below 2 gives 0.
            this.cooldown = (short)(72 * skill[7] / 100);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a SkillMenu timer for skill 6363. When an enemy plan finds 6363 in the target's
     * activeBuffs, it sets that hit to 0 and removes the timer. The cooldown has the same floor of
     * 2 as planSupport.
     */
    private boolean planGuard() {
        try {
            this.clearFlags();
            short[] skill = SkillMenu.getInstance().getSkillData(6363);
            if(SkillMenu.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                SkillMenu.getInstance().addSkillTimer(skill[0], (short)Math.abs(skill[2]));
                SkillMenu.getInstance().useSkill((short)6363);
                this.cooldown = (short)(72 * skill[7] / 100);
                if(this.cooldown == 0) {
                    this.cooldown = 2;
                }

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same steps as planSingleSkill, for skill 6302, with crit rate alone in the crit roll.
     */
    private boolean planTargetedSkill() {
        try {
            this.clearFlags();
            short[] skill = SkillMenu.getInstance().getSkillData(6302);
            if(SkillMenu.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();
                if(!rollEvade(this.selectedIndex, this.targetIndex)) {
                    this.damageValues[this.targetIndex] = -100;
                } else {
                    int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                    int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(this.targetIndex, skill[12]) / 100;
                    if(randomBelow(100) < critRate) {
                        this.flags[this.targetIndex] = true;
                        damage = damage * 3 / 2;
                    }

                    this.damageValues[this.targetIndex] = (short)damage;
                }

                SkillMenu.getInstance().useSkill((short)6302);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * HeiChaoSkillScreen skill 6401 on the enemy at targetIndex, using the planSingleAttack
     * formula and crit rate plus column 2, with no buff-based cooldown cut.
     */
    private boolean planItemAttack() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6401);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();
                if(!rollEvade(this.selectedIndex, this.targetIndex)) {
                    this.damageValues[this.targetIndex] = -100;
                } else {
                    int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                    int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(this.targetIndex, skill[12]) / 100;
                    if(randomBelow(100) < critRate + skill[2]) {
                        this.flags[this.targetIndex] = true;
                        damage = damage * 3 / 2;
                    }

                    this.damageValues[this.targetIndex] = (short)damage;
                }

                HeiChaoSkillScreen.getInstance().useSkill((short)6401);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Area version for HeiChaoSkillScreen skill 6411; every living enemy gets its own evade and
     * crit roll.
     */
    private boolean planItemAreaAttack() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6411);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();

                for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                    if(((Unit)enemies.elementAt(enemy)).alive) {
                        if(!rollEvade(this.selectedIndex, enemy)) {
                            this.damageValues[enemy] = -100;
                        } else {
                            int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                            int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(enemy, skill[12]) / 100;
                            if(randomBelow(100) < critRate + skill[2]) {
                                this.flags[enemy] = true;
                                damage = damage * 3 / 2;
                            }

                            this.damageValues[enemy] = (short)damage;
                        }
                    }
                }

                HeiChaoSkillScreen.getInstance().useSkill((short)6411);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Column 1 sets the rate for the enemy at targetIndex and column 2 sets it for every other
     * living enemy; both use crit rate alone. With attack 100, column 1 at 200, column 2 at 50 and
     * armor rate 100, the target takes 200 and each other enemy takes 50.
     */
    private boolean planItemMixedAttack() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6412);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();

                // the chosen target takes the main rate, the other enemies the splash rate
                for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                    if(((Unit)enemies.elementAt(enemy)).alive) {
                        // A targetIndex that points at a dead enemy means no enemy takes the main
                        // rate, and every living enemy gets the splash rate.
                        if(enemy == this.targetIndex) {
                            if(!rollEvade(this.selectedIndex, enemy)) {
                                this.damageValues[enemy] = -100;
                            } else {
                                int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                                int damage = attackPower * Math.abs(skill[1]) / 100 * getArmorRate(enemy, skill[12]) / 100;
                                if(randomBelow(100) < critRate) {
                                    this.flags[enemy] = true;
                                    damage = damage * 3 / 2;
                                }

                                this.damageValues[enemy] = (short)damage;
                            }
                        } else if(!rollEvade(this.selectedIndex, enemy)) {
                            this.damageValues[enemy] = -100;
                        } else {
                            int splashPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                            int splashDamage = splashPower * Math.abs(skill[2]) / 100 * getArmorRate(enemy, skill[12]) / 100;
                            if(randomBelow(100) < critRate) {
                                this.flags[enemy] = true;
                                splashDamage = splashDamage * 3 / 2;
                            }

                            this.damageValues[enemy] = (short)splashDamage;
                        }
                    }
                }

                HeiChaoSkillScreen.getInstance().useSkill((short)6412);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Works out an amount for the ally at allyIndex as attack power times column 1 over 100, with
     * no evade roll and no armor rate, and stores it in damageValues at allyIndex. Column 1 keeps
     * its sign here, unlike the attack plans that take its absolute value, so a negative column
     * gives a negative amount.
     */
    private boolean planSelfItem() {
        try {
            this.clearFlags();
            this.defending = true;
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6441);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getCritRate();
                int bonus = 0;
                int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                int amount = attackPower * skill[1] / 100;
                // The crit roll uses crit rate alone and marks flags at allyIndex; an amount of 80
                // becomes 120.
                if(randomBelow(100) < critRate) {
                    this.flags[this.allyIndex] = true;
                    amount = amount * 3 / 2;
                }

                this.damageValues[this.allyIndex] = (short)amount;
                HeiChaoSkillScreen.getInstance().useSkill((short)6441);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls clearStatus on the ally at allyIndex and charges 6442; no amount is stored and no crit
     * is rolled.
     */
    private boolean planRefresh() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6442);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                ((Actor)playerUnits.elementAt(this.allyIndex)).clearStatus();
                HeiChaoSkillScreen.getInstance().useSkill((short)6442);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A member at 0 HP gets column 1 percent of maxHp and column 2 percent of maxMp; maxHp 400
     * with column 1 at 25 gives 100. A living ally gets nothing, yet the skill is still charged
     * and the cooldown set.
     */
    private boolean planBoostStats() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6443);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                // only a fallen ally is brought back, with part of its HP and MP
                if(((Actor)playerUnits.elementAt(this.allyIndex)).currentHp == 0) {
                    ((Actor)playerUnits.elementAt(this.allyIndex)).addHp(((Actor)playerUnits.elementAt(this.allyIndex)).maxHp * skill[1] / 100);
                    ((Actor)playerUnits.elementAt(this.allyIndex)).addMp(((Actor)playerUnits.elementAt(this.allyIndex)).maxMp * skill[2] / 100);
                }

                HeiChaoSkillScreen.getInstance().useSkill((short)6443);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds a timer for skill[0] with count 1 on the ally at allyIndex. The enemy plans find 6471
     * in that ally's activeBuffs, subtract half of HeiChaoSkillScreen's attack power from the hit,
     * and remove the timer.
     */
    private boolean planOwnRecovery() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6471);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                ((Actor)playerUnits.elementAt(this.allyIndex)).addSkillTimer(skill[0], (short)1);
                HeiChaoSkillScreen.getInstance().useSkill((short)6471);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same as planOwnRecovery for 6472, with the absolute value of column 2 as the timer's second
     * argument. The enemy plans shown here do not look for 6472.
     */
    private boolean planOwnTreatment() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6472);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                ((Actor)playerUnits.elementAt(this.allyIndex)).addSkillTimer(skill[0], (short)Math.abs(skill[2]));
                HeiChaoSkillScreen.getInstance().useSkill((short)6472);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refills every living party member with addHp(maxHp) and addMp(maxMp) and calls clearStatus
     * on each. The caster's HP and MP are set to 0 after useSkill, so they end at 0 whatever
     * useSkill changed.
     */
    private boolean planReset() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6152);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                for(short member = 0; member < playerUnits.size(); ++member) {
                    // Only members with HP above 0 are touched, so this never brings back a fallen
                    // member; planBoostStats does that.
                    if(((Actor)playerUnits.elementAt(member)).currentHp > 0) {
                        ((Actor)playerUnits.elementAt(member)).addHp(((Actor)playerUnits.elementAt(member)).maxHp);
                        ((Actor)playerUnits.elementAt(member)).addMp(((Actor)playerUnits.elementAt(member)).maxMp);
                        ((Actor)playerUnits.elementAt(member)).clearStatus();
                    }
                }

                // the caster gives up its own HP and MP
                HeiChaoSkillScreen.getInstance().useSkill((short)6152);
                HeiChaoSkillScreen.getInstance().currentMp = 0;
                HeiChaoSkillScreen.getInstance().currentHp = 0;
                // Cooldown -1, the field's starting value, instead of a wait worked out from
                // column 7.
                this.cooldown = -1;
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Plans an attack by the enemy whose turn it is on the party member at activeIndex, using row
     * 0 of levelTable. The order is: hit roll, buff reduction, base damage, magic rate, subtract
     * reduction, crit, floor at 0, then guard and cover buffs. It always returns true; a throw is
     * logged and damageValues keeps whatever was written before it.
     */
    private boolean planEnemyAction() {
        try {
            this.clearFlags();
            // The enemy's agility serves as its crit chance here.
            int critChance = ((Unit)enemies.elementAt(this.currentTurn - playerUnits.size())).agility;
            // When rollMiss returns false, -100 is stored and every buff step is skipped, so no
            // buff is used up on a miss.
            if(!rollMiss((short)(this.currentTurn - playerUnits.size()), this.activeIndex)) {
                this.damageValues[this.activeIndex] = -100;
            } else {
                int reduction = 0;

                // Each reducing buff found is removed. Each match replaces the previous reduction,
                // so with several present the last one in slot order decides it.
                for(short slot = 0; slot < 2; ++slot) {
                    if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6471) {
                        reduction = HeiChaoSkillScreen.getInstance().getAttackPower() / 2;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6471);
                    }

                    if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6172) {
                        reduction = SkillScreen.getInstance().getAttackPower() / 2;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6172);
                    }

                    if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6161) {
                        reduction = SkillScreen.getInstance().getAttackPower() / 2 * SkillScreen.getInstance().skillTable[5][1] / 100;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6161);
                    }
                }

                // The base is attack times the absolute value of levelTable[0][4] over 100,
                // halved; attack 90 with 120 gives 108 and then 54. A magic rate of 50 makes it
                // 27, a reduction of 10 leaves 17, and a crit gives 25.
                int damage = ((Unit)enemies.elementAt(this.currentTurn - playerUnits.size())).attack * Math.abs(levelTable[0][4]) / 100 / 2;
                playerUnits.size();
                damage = damage * getMagicRate(this.activeIndex, levelTable[0][3]) / 100;
                damage -= reduction;
                if(randomBelow(100) < critChance) {
                    this.flags[this.activeIndex] = true;
                    damage = damage * 3 / 2;
                }

                // The floor comes after the crit, so a reduction larger than the hit leaves 0
                // whether or not the crit applied.
                if(damage < 0) {
                    damage = 0;
                }

                boolean covered = false;

                // 6071 marks the target as covered, while 6363 sets this hit to 0 and is removed;
                // 6363 is checked in each slot.
                for(short slot = 0; slot < 2; ++slot) {
                    if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6071) {
                        covered = true;
                    }

                    if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6363) {
                        damage = 0;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6363);
                    }
                }

                // a covered target passes the hit on to the first member with id 0
                if(covered) {
                    // When no member has character id 0, the loop ends without writing anything,
                    // so the target's slot is not written and the 6071 timer stays.
                    for(short member = 0; member < playerUnits.size(); ++member) {
                        if(((Actor)playerUnits.elementAt(member)).getCharacterId() == 0) {
                            // The target's slot is zeroed before the cover's slot is written. When
                            // both are the same member, the damage is what ends up in that slot.
                            this.damageValues[this.activeIndex] = 0;
                            this.damageValues[member] = (short)damage;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6071);
                            break;
                        }
                    }
                } else {
                    this.damageValues[this.activeIndex] = (short)damage;
                }
            }
        } catch (Exception e) {
            // The exception is logged and not passed on, and the method still returns true.
            ResourceUtil.log(e.toString());
        }

        return true;
    }

    /**
     * Same steps as planEnemyAction with row 1 of levelTable. It returns false only when
     * BattleState.isLocked() is true, before any state changes. Exceptions are swallowed without
     * logging, and true is returned.
     */
    private boolean planEnemyAltAction() {
        Object marker = null;
        if(BattleState.isLocked()) {
            return false;
        } else {
            try {
                this.clearFlags();
                int critChance = ((Unit)enemies.elementAt(this.currentTurn - playerUnits.size())).agility;
                if(!rollMiss((short)(this.currentTurn - playerUnits.size()), this.activeIndex)) {
                    this.damageValues[this.activeIndex] = -100;
                } else {
                    int reduction = 0;

                    for(short slot = 0; slot < 2; ++slot) {
                        if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6471) {
                            reduction = HeiChaoSkillScreen.getInstance().getAttackPower() / 2;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6471);
                        }

                        if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6172) {
                            reduction = SkillScreen.getInstance().getAttackPower() / 2;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6172);
                        }

                        if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6161) {
                            reduction = SkillScreen.getInstance().getAttackPower() / 2 * SkillScreen.getInstance().skillTable[5][1] / 100;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6161);
                        }
                    }

                    Unit attacker = (Unit)enemies.elementAt(this.currentTurn - playerUnits.size());
                    // Row 1 here instead of row 0: attack 90 with column 4 at 80 gives 72, and
                    // then 36 before the magic rate.
                    int damage = attacker.attack * Math.abs(levelTable[1][4]) / 100 / 2;
                    playerUnits.size();
                    damage = damage * getMagicRate(this.activeIndex, levelTable[1][3]) / 100;
                    damage -= reduction;
                    if(randomBelow(100) < critChance) {
                        this.flags[this.activeIndex] = true;
                        damage = damage * 3 / 2;
                    }

                    if(damage < 0) {
                        damage = 0;
                    }

                    boolean covered = false;

                    for(short slot = 0; slot < 2; ++slot) {
                        if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6071) {
                            covered = true;
                        }

                        if(((Actor)playerUnits.elementAt(this.activeIndex)).activeBuffs[slot] == 6363) {
                            damage = 0;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6363);
                        }
                    }

                    // a covered target passes the hit on to the first member with id 0
                    if(covered) {
                        for(short member = 0; member < playerUnits.size(); ++member) {
                            if(((Actor)playerUnits.elementAt(member)).getCharacterId() == 0) {
                                this.damageValues[this.activeIndex] = 0;
                                this.damageValues[member] = (short)damage;
                                ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6071);
                                break;
                            }
                        }
                    } else {
                        this.damageValues[this.activeIndex] = (short)damage;
                    }
                }
            } catch (Exception e) {
                ;
            }

            return true;
        }
    }

}
