/*
 * Resolves one battle action at a time: an enemy's basic attack on an ally, and a set of numbered
 * skills cast through SkillBook, SkillScreen or Hero. Each action method calls resetBattleFlags
 * first and reads the skill's parameter row. Where the skill has an hp gate, it checks the
 * caster's hp against index 5 of that row. It then writes per-slot results into damageValues and
 * critical marks into statusEffects, consumes the skill, and sets cooldown from index 7. The unit
 * lists are static Vectors shared by every instance, and selectedIndex, activeIndex,
 * targetAllyIndex, targetEnemyIndex and actionState must be set before an action runs. Any
 * exception makes the method give up quietly, and results already written stay in place.
 */
package game.battle;
import app.Actor;
import game.stage.Unit;
import app.battle2.Hero;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.SkillBook;
import app.battle2.SkillScreen;
import java.util.Vector;

public final class BattleScreen {
	/**
	 * Each skill sets this to 72 * param[7] / 100. For example, a param[7] of 50 gives 36. The
	 * value -1 is both the starting value and what cleanseAll leaves.
	 */
	private short cooldown = -1;
	private short subState = 0;
	public short selectedIndex = -1;
	private short actionState = -1;
	public short activeIndex = -1;
	public short targetAllyIndex = -1;
	public short targetEnemyIndex = -1;
	public short cursorRow = 0;
	private short subMenuIndex = 0;
	/**
	 * Player units come first in the combined numbering used by actionState, so actionState minus
	 * this Vector's size gives an enemy index.
	 */
	public static Vector playerUnits = null;
	public static Vector enemies = null;
	public short battleMode = 0;
	private short lastTarget = -1;
	private boolean pendingAction = false;
	private static byte messageState = 0;
	private static short[] primaryTable;
	private static short[] secondaryTable;
	private static short[] positionTable = { 135, 90, 117, 120, 135, 150 };
	private static short[] anchorPoints = { 88, 140 };
	/**
	 * Per-slot result of the last action, indexed by ally slot or enemy slot depending on who the
	 * action hits. The value -100 marks a miss. An index of four or more throws, which the catch
	 * blocks turn into an early return.
	 */
	public short[] damageValues = new short[4];
	/**
	 * Critical mark per slot, set together with a 1.5x damage value whenever a roll lands.
	 */
	private boolean[] statusEffects = { false, false, false, false };
	/**
	 * Set to true only by chargeSkill and multiSkillAttack, both times after resetBattleFlags has
	 * run.
	 */
	private boolean skillFlag = false;
	private short tickCount = 0;

	/**
	 * 적의 일반 공격이 아군(activeIndex)에게 주는 피해를 계산한다.
	 */
	private void attack() {
		try {
			this.resetBattleFlags();
			// The enemy index is actionState minus the number of allies; with 3 allies, an
			// actionState of 4 gives enemy 1. A failed hit check stores -100 and returns before
			// any status slot is read, so no reflect, nullify or redirect status is used up on a
			// miss.
			if (enemyHitCheck(
					(short) (actionState - playerUnits.size()),
					activeIndex) == false) {
				this.damageValues[activeIndex] = -100;
				return;
			}
			// The enemy's agility serves as its critical chance and is compared against
			// randomBelow(100) further down.
			short enemyCritRate = (short) ((Unit) enemies
					.elementAt((short) (actionState - playerUnits.size()))).agility;
			int hitResult2 = 0;
			// Integer division runs left to right. For example, defense 300 against an enemy of
			// level 11 gives 2100/10 = 210, then 210/20 = 10, then 10/10 = 1. That 1 becomes the
			// percent cut below.
			int defenseReduction = ((Actor) playerUnits.elementAt(activeIndex)).getDefense() * 7
					/ 10
					/ (((Unit) enemies.elementAt((short) (actionState - playerUnits
							.size()))).level + 9) / 10;
			int reflectDamage = 0;
			short bi;
			// Only the ally's two status slots are scanned. A later match overwrites reflectDamage
			// rather than adding to it, and every match removes its own timer, so each effect is
			// spent on this hit.
			for (bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(activeIndex)).statusIds[bi] == 6471) {
					reflectDamage = HeiChaoSkillScreen.getInstance()
							.getAttackPower() / 2;
					((Actor) playerUnits.elementAt(activeIndex))
							.removeSkillTimer((short) 6471);
				}
				if (((Actor) playerUnits.elementAt(activeIndex)).statusIds[bi] == 6172) {
					reflectDamage = SkillScreen.getInstance()
							.getAttackPower() / 2;
					((Actor) playerUnits.elementAt(activeIndex))
							.removeSkillTimer((short) 6172);
				}
				if (((Actor) playerUnits.elementAt(activeIndex)).statusIds[bi] == 6161) {
					// This is the same half attack power as 6172, further scaled by
					// SkillScreen.skillTable[5][1] percent.
					reflectDamage = SkillScreen.getInstance()
							.getAttackPower() / 2
							* SkillScreen.getInstance().skillTable[5][1] / 100;
					((Actor) playerUnits.elementAt(activeIndex))
							.removeSkillTimer((short) 6161);
				}
			}
			// Damage is enemy attack / 3, scaled by 95 + randomBelow(6) percent, reduced by
			// defenseReduction percent, minus reflectDamage, and clamped at 0. For example, attack
			// 90 with a roll of 0 and a reduction of 1 gives 30 → 28 → 27, before reflect is
			// subtracted.
			if ((hitResult2 = ((((Unit) enemies.elementAt((short) (actionState - playerUnits
					.size()))).attack / 3)
					* (randomBelow(6) + 95) / 100)
					* (100 - defenseReduction) / 100 - reflectDamage) < 0)
				hitResult2 = 0;
			// The critical roll comes after the clamp, so a clamped 0 stays 0. A 27 becomes 27*3/2
			// = 40.
			if (randomBelow(100) < enemyCritRate) {
				this.statusEffects[activeIndex] = true; // 크리티컬 플래그 설정
				hitResult2 = hitResult2 * 3 / 2; // 크리티컬 데미지 = 기본 공격의 1.5배
			}
			boolean isTaunted = false;
			// The second slot scan runs after the critical roll, so 6363 zeroes the damage even
			// when the hit was critical.
			for (bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(activeIndex)).statusIds[bi] == 6071)
					isTaunted = true; // 6071 상태: 피해를 다른 아군이 대신 받는다
				if (((Actor) playerUnits.elementAt(activeIndex)).statusIds[bi] == 6363) {
					hitResult2 = 0; // 6363 상태: 데미지 무효화
					((Actor) playerUnits.elementAt(activeIndex))
							.removeSkillTimer((short) 6363);
				}
			}
			// With 6071, the first ally whose getKind() is 0 takes the full damage, the active
			// ally takes 0, and the 6071 timer is removed. If no ally has kind 0, nothing is
			// written and 6071 stays. If that first ally is the active one, the second write wins
			// and it takes the full damage.
			if (isTaunted) {
				for (short tauntTarget = 0; tauntTarget < playerUnits.size(); tauntTarget++)
					if (((Actor) playerUnits.elementAt(tauntTarget)).getKind() == 0) {
						this.damageValues[activeIndex] = 0;
						this.damageValues[tauntTarget] = (short) hitResult2;
						((Actor) playerUnits.elementAt(activeIndex))
								.removeSkillTimer((short) 6071);
						return;
					}
				return;
			}
			this.damageValues[activeIndex] = (short) hitResult2;
			return;
		} catch (Exception ioe) {
			return;
		}
	}

	/**
	 * 기술 6001: 적 하나에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean singleTargetSkill() {
		try {
			this.resetBattleFlags();
			// Row entries used here: index 1 is the damage percent, index 7 feeds the cooldown,
			// and index 12 is passed to getArmorRate. This skill has no hp gate.
			short[] zeroFlags3 = SkillBook.getInstance().getSkillParams(6001);
			if (roughHitCheck(selectedIndex, targetEnemyIndex) == false) {
				this.damageValues[targetEnemyIndex] = -100;
			} else {
				short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
						.getLuck();
				int hitResult6 = 0;
				// Example: param[1] of 150 with attack power 80 gives 12000/100 = 120. An armor
				// rate of 90 then gives 108, and a critical raises it to 162.
				hitResult6 = zeroFlags3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetEnemyIndex, zeroFlags3[12]) / 100;
				if (randomBelow(100) < critRate4) {
					this.statusEffects[targetEnemyIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetEnemyIndex] = (short) hitResult6;
			}
			// In battleMode 4 the target's damage is forced to 24 even after a miss, and
			// consumeSkill is skipped. The cooldown is still set.
			if (this.battleMode == 4) {
				this.damageValues[targetEnemyIndex] = 24;
			} else
				SkillBook.getInstance().consumeSkill((short) 6001);
			this.cooldown = (short) (72 * zeroFlags3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6011: 활성 상태인 모든 적에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean multiTargetSkill() {
		Object enemyInstance = null;
		// When verifyChecksum15 returns true, the method returns false before resetBattleFlags, so
		// no field changes.
		if (ResourceLoader.verifyChecksum15())
			return false;
		try {
			this.resetBattleFlags();
			short[] zeroFlags3 = SkillBook.getInstance().getSkillParams(6011);
			// If the hp gate fails, the method returns after resetBattleFlags but before any
			// damage is written or the skill is consumed.
			if (SkillBook.getInstance().hp < zeroFlags3[5]) {
			    return false;
			}
			
			// The caster's luck is read once, but the critical roll is made separately for each
			// enemy.
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex)).getLuck();
			for (short ei = 0; ei < enemies.size(); ei++) {
				// Inactive enemies are skipped, so their slots keep whatever resetBattleFlags left
				// in them.
				if (!((Unit) enemies.elementAt(ei)).active) continue;
				if (roughHitCheck(selectedIndex, ei)) {
					int hitResult6 = 0;
					hitResult6 = zeroFlags3[1]
							* ((Actor) playerUnits.elementAt(selectedIndex))
									.getAttackPower()
							/ 100
							* this.getArmorRate(ei, zeroFlags3[12]) / 100;
					if (randomBelow(100) < critRate4) {
						this.statusEffects[ei] = true;
						hitResult6 = hitResult6 * 3 / 2;
					}
					this.damageValues[ei] = (short) hitResult6;
				} else {
					this.damageValues[ei] = -100; // Miss
				}
			}
			SkillBook.getInstance().consumeSkill((short) 6011);
			this.cooldown = (short) (72 * zeroFlags3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6002: 적 하나에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean singleTargetSpell() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillBook.getInstance().getSkillParams(6002);
			// The hp gate comes before the hit check, so a failed gate leaves the target's slot
			// unwritten.
			if (SkillBook.getInstance().hp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (roughHitCheck(selectedIndex, targetEnemyIndex) == false) {
				this.damageValues[targetEnemyIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = critRate3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetEnemyIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4) {
					this.statusEffects[targetEnemyIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetEnemyIndex] = (short) hitResult6;
			}
			SkillBook.getInstance().consumeSkill((short) 6002);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6071: 아군 하나(targetAllyIndex)에게 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean buffTarget() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillBook.getInstance().getSkillParams(6071);
			((Actor) playerUnits.elementAt(targetAllyIndex)).addSkillTimer(
					critRate3[0], (short) Math.abs(critRate3[2]));
			SkillBook.getInstance().consumeSkill((short) 6071);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6062: 시전자 쪽에 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean healParty() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillBook.getInstance().getSkillParams(6062);
			if (SkillBook.getInstance().hp < critRate3[5])
				return false; // HP 부족
			// The timer goes on the SkillBook instance itself rather than on an Actor in
			// playerUnits.
			SkillBook.getInstance().addSkillTimer(critRate3[0],
					(short) Math.abs(critRate3[2]));
			SkillBook.getInstance().consumeSkill((short) 6062);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6063: 시전자 쪽에 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean restoreAll() {
		Object mgr = null;
		// When verifyChecksum9 returns true, the method returns false before any state changes.
		if (ResourceLoader.verifyChecksum9())
			return false;
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillBook.getInstance().getSkillParams(6063);
			if (SkillBook.getInstance().hp < critRate3[5])
				return false; // HP 부족
			SkillBook.getInstance().addSkillTimer(critRate3[0],
					(short) Math.abs(critRate3[2]));
			SkillBook.getInstance().consumeSkill((short) 6063);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6141: 아군 하나(targetAllyIndex)에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean chargeSkill() {
		Object mgr = null;
		if (ResourceLoader.verifyChecksum9())
			return false;
		try {
			this.resetBattleFlags();
			this.skillFlag = true;
			// Parameters and the hp gate come from SkillScreen. The damage is written to the ally
			// slot targetAllyIndex without a hit check or an armor rate, and only the critical
			// roll uses the caster's luck.
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6141);
			if (SkillScreen.getInstance().hp < critRate3[5])
				return false; // HP 부족
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			int hitResult6 = 0;

			hitResult6 = critRate3[1]
					* ((Actor) playerUnits.elementAt(selectedIndex))
							.getAttackPower() / 100;
			if (randomBelow(100) < critRate4) {
				this.statusEffects[targetAllyIndex] = true;
				hitResult6 = hitResult6 * 3 / 2;
			}
			this.damageValues[targetAllyIndex] = (short) hitResult6;

			SkillScreen.getInstance().consumeSkill((short) 6141);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6142: 아군 하나(targetAllyIndex)의 기술 대기열을 비운다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean cleanseTarget() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6142);
			if (SkillScreen.getInstance().hp < critRate3[5])
				return false;
			((Actor) playerUnits.elementAt(targetAllyIndex)).clearSkillQueue();
			SkillScreen.getInstance().consumeSkill((short) 6142);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6143: HP가 0인 아군(targetAllyIndex)의 HP/MP를 비율만큼 회복.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean reviveUnit() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6143);
			// Only an ally at exactly 0 hp is restored, by param[1] percent of maxHp and param[2]
			// percent of maxMp. For example, 30 percent of a maxHp of 250 adds 75. An ally above 0
			// hp still costs the skill and the cooldown.
			if (((Actor) playerUnits.elementAt(targetAllyIndex)).currentHp == 0) {
				((Actor) playerUnits.elementAt(targetAllyIndex))
						.addHp(critRate3[1]
								* ((Actor) playerUnits.elementAt(targetAllyIndex)).maxHp
								/ 100);
				((Actor) playerUnits.elementAt(targetAllyIndex))
						.addMp(critRate3[2]
								* ((Actor) playerUnits.elementAt(targetAllyIndex)).maxMp
								/ 100);
			}
			SkillScreen.getInstance().consumeSkill((short) 6143);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6151: HP가 남은 모든 아군에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean multiSkillAttack() {
		try {
			this.resetBattleFlags();
			this.skillFlag = true;
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6151);
			if (SkillScreen.getInstance().hp < critRate3[5]) {
			    return false;
			}
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex)).getLuck();
			short at = 0;
			// Allies at 0 hp or below are skipped. Every other ally gets the same base amount from
			// the caster's attack power, with its own critical roll.
			for (at = 0; at < playerUnits.size(); at++) {
				if (((Actor) playerUnits.elementAt(at)).currentHp <= 0) {
				    continue;
				}
				int hitResult6 = critRate3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100;
				if (randomBelow(100) < critRate4) {
					this.statusEffects[at] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[at] = (short) hitResult6;
			}
			SkillScreen.getInstance().consumeSkill((short) 6151);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6101: 적 하나에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean attackTarget() {
		try {
			this.resetBattleFlags();
			// This skill has no hp gate, unlike the SkillScreen skills around it, so it only fails
			// through an exception.
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6101);
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (roughHitCheck(selectedIndex, targetEnemyIndex) == false) {
				this.damageValues[targetEnemyIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = critRate3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetEnemyIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4) {
					this.statusEffects[targetEnemyIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetEnemyIndex] = (short) hitResult6;
			}
			SkillScreen.getInstance().consumeSkill((short) 6101);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6161: 시전자 쪽에 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean restorePlayer() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6161);
			if (SkillScreen.getInstance().hp < critRate3[5]) {
				return false;
			}
			// The timer is placed on the SkillScreen instance, using the same id and magnitude
			// rules as the ally-targeted timers.
			SkillScreen.getInstance().addSkillTimer(critRate3[0], (short)Math.abs(critRate3[2]));
			SkillScreen.getInstance().consumeSkill((short) 6161);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6172: 아군 하나(targetAllyIndex)에게 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean healAlly() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6172);
			// Same timer rule as buffTarget, but gated on SkillScreen hp and consumed through
			// SkillScreen.
			if (SkillScreen.getInstance().hp < critRate3[5])
				return false;
			((Actor) playerUnits.elementAt(targetAllyIndex)).addSkillTimer(
					critRate3[0], (short) Math.abs(critRate3[2]));
			SkillScreen.getInstance().consumeSkill((short) 6172);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6173: 아군 하나(targetAllyIndex)에게 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean shieldAlly() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6173);
			// Identical in flow to healAlly apart from the parameter row 6173.
			if (SkillScreen.getInstance().hp < critRate3[5])
				return false;
			((Actor) playerUnits.elementAt(targetAllyIndex)).addSkillTimer(
					critRate3[0], (short) Math.abs(critRate3[2]));
			SkillScreen.getInstance().consumeSkill((short) 6173);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6152: HP가 남은 모든 아군의 HP/MP를 최대만큼 회복하고 기술 대기열을 비운다.
	 * 사용 후 시전자의 자원은 0이 된다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean cleanseAll() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillParams(6152);
			if (SkillScreen.getInstance().hp < critRate3[5]) {
			    return false;
			}
			// Allies at 0 hp or below are skipped. Each remaining ally gets addHp and addMp calls
			// with its full maxHp and maxMp, and then its skill queue is cleared.
			for (short ci = 0; ci < playerUnits.size(); ci++) {
				if (((Actor) playerUnits.elementAt(ci)).currentHp <= 0) {
				    continue;
				}
				((Actor) playerUnits.elementAt(ci)).addHp(((Actor) playerUnits
						.elementAt(ci)).maxHp);
				((Actor) playerUnits.elementAt(ci)).addMp(((Actor) playerUnits
						.elementAt(ci)).maxMp);
				((Actor) playerUnits.elementAt(ci)).clearSkillQueue();
			}
			SkillScreen.getInstance().consumeSkill((short) 6152);
			// SkillScreen hp and mp are zeroed after consumeSkill. The cooldown uses -1 instead of
			// the param[7] formula.
			SkillScreen.getInstance().hp = 0;
			SkillScreen.getInstance().mp = 0;
			this.cooldown = -1;
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * Hero 기술 6201: 적 하나에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean strikeSingle() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = Hero.getInstance().getSkillParams(6201);
			if (Hero.getInstance().hp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (roughHitCheck(selectedIndex, targetEnemyIndex) == false) {
				this.damageValues[targetEnemyIndex] = -100;
			} else {
				int hitResult6 = 0;
				// Hero skills take the absolute value of param[1] for damage and add param[2] to
				// the caster's luck for the critical chance. For example, luck 10 plus param[2] of
				// 15 means a roll below 25 crits.
				hitResult6 = Math.abs(critRate3[1])
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetEnemyIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4
						+ (int) critRate3[2]) {
					this.statusEffects[targetEnemyIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetEnemyIndex] = (short) hitResult6;
			}
			Hero.getInstance().consumeSkill((short) 6201);
			int skillReloadRatio1 = 0;
			short bi;
			// The 6261 check reads the caster's Actor status slots, takes its percent from
			// SkillBook's 6261 row, and removes the timer from Hero. A param[1] of 20 gives a
			// ratio of 80.
			for (bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).statusIds[bi] == 6261) {
					short[] reloadArr1 = SkillBook.getInstance().getSkillParams(6261);
					skillReloadRatio1 = 100 - reloadArr1[1];
					Hero.getInstance().removeSkillTimer((short) 6261);
				}
			}
			// With param[7] of 50 and a ratio of 80, the cooldown is 36 → 36*80/100 = 28. A ratio
			// of exactly 0, from param[1] of 100, is treated as no status, so the full cooldown
			// stands.
			this.cooldown = (short) (72
					* critRate3[7] / 100);
			// 6261 상태면 대기 시간을 비율만큼 줄인다
			if (skillReloadRatio1 != 0)
				this.cooldown = (short) (72
						* critRate3[7] / 100 * skillReloadRatio1 / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * Hero 기술 6202: 적 하나에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean strikeSingleAlt() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = Hero.getInstance().getSkillParams(6202);
			if (Hero.getInstance().hp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (roughHitCheck(selectedIndex, targetEnemyIndex) == false) {
				this.damageValues[targetEnemyIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = Math.abs(critRate3[1])
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetEnemyIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4
						+ (int) critRate3[2]) {
					this.statusEffects[targetEnemyIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetEnemyIndex] = (short) hitResult6;
			}
			// Consumption happens after damage is written, so a failed hp gate above costs
			// nothing.
			Hero.getInstance().consumeSkill((short) 6202);
			int skillReloadRatio2 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).statusIds[bi] == 6261) {
					short[] reloadArr2 = SkillBook.getInstance().getSkillParams(6261);
					skillReloadRatio2 = 100 - reloadArr2[1];
					Hero.getInstance().removeSkillTimer((short) 6261);
				}
			}
			this.cooldown = (short) (72
					* critRate3[7] / 100);
			if (skillReloadRatio2 != 0)
				this.cooldown = (short) (72
						* critRate3[7] / 100 * skillReloadRatio2 / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * Hero 기술 6211: 활성 상태인 모든 적에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean strikeAll() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = Hero.getInstance().getSkillParams(6211);
			if (Hero.getInstance().hp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			// Inactive enemies are skipped. Active ones get either damage or -100, each with its
			// own hit check and critical roll.
			for (short ai = 0; ai < enemies.size(); ai++) {
				if (!((Unit) enemies.elementAt(ai)).active) continue;
				if (roughHitCheck(selectedIndex, ai)) {
					int hitResult6 = 0;
					hitResult6 = Math.abs(critRate3[1])
							* ((Actor) playerUnits.elementAt(selectedIndex))
									.getAttackPower()
							/ 100
							* this.getArmorRate(ai, critRate3[12]) / 100;
					if (randomBelow(100) < critRate4
							+ (int) critRate3[2]) {
						this.statusEffects[ai] = true;
						hitResult6 = hitResult6 * 3 / 2;
					}
					this.damageValues[ai] = (short) hitResult6;
				} else {
					this.damageValues[ai] = -100;
				}
			}
			Hero.getInstance().consumeSkill((short) 6211);
			int skillReloadRatio3 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).statusIds[bi] == 6261) {
					short[] reloadArr3 = SkillBook.getInstance().getSkillParams(6261);
					skillReloadRatio3 = 100 - reloadArr3[1];
					Hero.getInstance().removeSkillTimer((short) 6261);
				}
			}
			this.cooldown = (short) (72
					* critRate3[7] / 100);
			if (skillReloadRatio3 != 0)
				this.cooldown = (short) (72
						* critRate3[7] / 100 * skillReloadRatio3 / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * Hero 기술 6203: 적 하나에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean strikeSingleFocus() {
		try {
			this.resetBattleFlags();
			// Same flow as strikeSingle with the 6203 row. The 6261 reduction is removed from Hero
			// whichever Hero skill uses it.
			short[] critRate3 = Hero.getInstance().getSkillParams(6203);
			if (Hero.getInstance().hp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (roughHitCheck(selectedIndex, targetEnemyIndex) == false) {
				this.damageValues[targetEnemyIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = Math.abs(critRate3[1])
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetEnemyIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4
						+ (int) critRate3[2]) {
					this.statusEffects[targetEnemyIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetEnemyIndex] = (short) hitResult6;
			}
			Hero.getInstance().consumeSkill((short) 6203);
			int skillReloadRatio4 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).statusIds[bi] == 6261) {
					short[] reloadArr4 = SkillBook.getInstance().getSkillParams(6261);
					skillReloadRatio4 = 100 - reloadArr4[1];
					Hero.getInstance().removeSkillTimer((short) 6261);
				}
			}
			this.cooldown = (short) (72
					* critRate3[7] / 100);
			if (skillReloadRatio4 != 0)
				this.cooldown = (short) (72
						* critRate3[7] / 100 * skillReloadRatio4 / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * Hero 기술 6212: 활성 상태인 모든 적에게 피해. 기술 소모가 먼저 일어난다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean multiTargetFocus() {
	    try {
	        this.resetBattleFlags();
	        // The hp gate reads Hero hp after consumeSkill has already run, and returning false
	        // there does not undo the consumption.
	        Hero.getInstance().consumeSkill((short)6212);
	        short[] critRate3 = Hero.getInstance().getSkillParams(6212);
	        if (Hero.getInstance().hp < critRate3[5]) {
	            return false;
	        }
	        short damageCalcFlag = ((Actor)playerUnits.elementAt(selectedIndex)).getLuck();
	        for (short ei = 0; ei < enemies.size(); ei++) {
	            if (!((Unit)enemies.elementAt(ei)).active) continue;
	            if (roughHitCheck(selectedIndex, ei)) {
	                int hitResult6 = 0;
	                hitResult6 = Math.abs(critRate3[1]) * ((Actor)playerUnits.elementAt(selectedIndex)).getAttackPower() / 100 * this.getArmorRate(ei, critRate3[12]) / 100;
	                if (randomBelow(100) < damageCalcFlag + (int)critRate3[2]) {
	                    this.statusEffects[ei] = true;
	                    hitResult6 = hitResult6 * 3 / 2;
	                }
	                this.damageValues[ei] = (short)hitResult6;
	            } else {
	                this.damageValues[ei] = -100;
	            }
	        }
	        int skillReloadRatio3 = 0;
	        for (short bi = 0; bi < 2; bi++) {
				// The same two-slot 6261 scan as the other Hero skills. A match in both slots
				// removes the timer twice and keeps the second ratio.
				if (((Actor)playerUnits.elementAt(selectedIndex)).statusIds[bi] == 6261) {
					short[] reloadArr3 = SkillBook.getInstance().getSkillParams(6261);
					skillReloadRatio3 = 100 - reloadArr3[1];
					Hero.getInstance().removeSkillTimer((short)6261);
				}
			}
			this.cooldown = (short)(72 * critRate3[7] / 100);
			if (skillReloadRatio3 != 0) {
				this.cooldown = (short)(72 * critRate3[7] / 100 * skillReloadRatio3 / 100);
			}
			return true;
	    }
		catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * Hero 기술 6213: 선택한 적에게는 전체 피해, 나머지 활성 적에게는 보조 계수의 절반 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean strikeMixed() {
		try {
			this.resetBattleFlags();
			short[] critRate3 = Hero.getInstance().getSkillParams(6213);
			if (Hero.getInstance().hp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			for (short ai = 0; ai < enemies.size(); ai++) {
				if (!((Unit) enemies.elementAt(ai)).active) continue;
				if (roughHitCheck(selectedIndex, ai)) {
					// Only the chosen enemy gets the full param[1] damage. Every other active
					// enemy is computed from param[2] instead.
					if (ai == targetEnemyIndex) {
						int hitResult6 = 0;
						hitResult6 = Math.abs(critRate3[1])
								* ((Actor) playerUnits.elementAt(selectedIndex))
										.getAttackPower()
								/ 100
								* this.getArmorRate(ai, critRate3[12]) / 100;
						if (randomBelow(100) < critRate4
								+ (int) critRate3[2]) {
							this.statusEffects[ai] = true;
							hitResult6 = hitResult6 * 3 / 2;
						}
						this.damageValues[ai] = (short) hitResult6;
					} else {
						int hitResult2 = 0;
						// Example: param[2] of 40 and attack power 100 give 40*100/100 = 40,
						// halved to 20, then scaled by the armor rate. param[2] also feeds the
						// critical chance on the next roll.
						hitResult2 = Math.abs(critRate3[2])
								* ((Actor) playerUnits.elementAt(selectedIndex))
										.getAttackPower()
								/ 100 / 2
								* this.getArmorRate(ai, critRate3[12]) / 100;
						if (randomBelow(100) < critRate4
								+ (int) critRate3[2]) {
							this.statusEffects[ai] = true;
							hitResult2 = hitResult2 * 3 / 2;
						}
						this.damageValues[ai] = (short) hitResult2;
					}
				} else {
					this.damageValues[ai] = -100;
				}
			}
			// The skill is consumed only after every enemy slot has been written.
			Hero.getInstance().consumeSkill((short) 6213);
			int skillReloadRatio5 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).statusIds[bi] == 6261) {
					short[] reloadArr5 = SkillBook.getInstance().getSkillParams(6261);
					skillReloadRatio5 = 100 - reloadArr5[1];
					Hero.getInstance().removeSkillTimer((short) 6261);
				}
			}
			this.cooldown = (short) (72
					* critRate3[7] / 100);
			if (skillReloadRatio5 != 0)
				this.cooldown = (short) (72
						* critRate3[7] / 100 * skillReloadRatio5 / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}
}
