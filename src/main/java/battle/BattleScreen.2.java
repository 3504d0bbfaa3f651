/*
 * Runs a timer-driven battle between a Vector of player Actors and a Vector of enemy Units.
 * arrangeUnits places both sides on fixed screen tables chosen by party size and sets each actor's
 * mode. tickBattle is called once per frame: it refills MP in hundredths, counts down buff timers,
 * then decrements the shared cooldowns array until some slot reaches 1 and takes the turn. The
 * menu handlers advancePhase and performAttack act on menuCursor and set the static state byte,
 * and finishAction reloads the acting player's cooldown afterwards. cooldowns holds player slots
 * first and then enemy slots, so its length must equal the two party sizes added together.
 */
package battle;

import app.Actor;
import app.battle2.BattleSkillScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.stage.Unit;
import java.util.Vector;
import game.story.StoryController;
import app.util.ResourceUtil;

public final class BattleScreen {
    /**
     * One turn counter per combatant: index i below playerUnits.size() is player i, and higher
     * indices map to enemy i - playerUnits.size(). A value of -2 makes tickBattle skip the slot,
     * and a value of 1 gives that slot the turn.
     */
    public static short[] cooldowns;
    /**
     * Always written alongside cooldowns in finishAction with the same reload value.
     */
    public static short[] baseDelays;
    /**
     * Reload value for the next finishAction; -1 selects the default of 72 ticks, and finishAction
     * sets it back to -1 each time it runs.
     */
    private short cooldown = -1;
    private short actionCount3 = 0;
    /**
     * Player index whose turn tickBattle has just started; -1 when no player is acting.
     */
    public short selectedIndex = -1;
    /**
     * Absolute cooldowns index of the acting enemy, so it counts from playerUnits.size() and not
     * from 0.
     */
    private short currentTurn = -1;
    /**
     * Command picked in the menu; advancePhase and performAttack both switch on it, and
     * finishAction puts it back to 1.
     */
    public short menuCursor = 1;
    /**
     * Ally most recently highlighted through selectAlly.
     */
    public short targetIndex2 = -1;
    /**
     * Enemy index that performAttack reads and uses to index damageValues and flags.
     */
    public short targetIndex = -1;
    public static boolean battleOver = false;
    public static boolean active = false;
    /**
     * Reset to 0 when an enemy turn begins and when a player attack starts.
     */
    private short actionCount2 = 0;
    public static Vector playerUnits = null;
    public static Vector enemies = null;
    private static short[][] levelTable;
    private short actionDelay = 0;
    private short lastIndex = -1;
    public short battleMode = 0;
    private short actionType = 0;
    private boolean hasBonus = false;
    /**
     * Static, so every instance shares one battle state; setBattleState and the handlers below all
     * overwrite it.
     */
    private static byte state = 0;
    private static byte displayState = 0;
    /**
     * Points at whichever table arrangeUnits last applied; it keeps its old value when a party
     * size has no matching case.
     */
    private static short[] currentPlayerLayout;
    private static short[] currentEnemyLayout;
    // x, y screen positions of the units, one table per party size
    private static short[] layoutOne = {50, 120};
    private static short[] anchorPos = {50, 90, 50, 150};
    private static short[] layoutThree = {35, 90, 60, 120, 35, 150};
    private static short[] fourPlayerSlots = {27, 80, 60, 90, 60, 145, 27, 155};
    /**
     * Enemy tables mirror the player ones on the right-hand side of the screen, as x, y pairs in
     * unit order.
     */
    private static short[] layoutOneAlt = {125, 120};
    private static short[] layoutTwoAlt = {125, 105, 135, 145};
    private static short[] layoutThreeAlt = {135, 90, 117, 120, 135, 150};
    private static short[] fourEnemySlots = {135, 80, 118, 101, 115, 136, 140, 157};
    /**
     * Special-mode tables cover only one or four players and one or three enemies; other sizes
     * fall through the switches below.
     */
    private static short[] bossPlayerSlots = {88, 140};
    private static short[] backSlots = {35, 155, 70, 140, 106, 140, 141, 155};
    private static short[] bossEnemySlots = {88, 75};
    private static short[] arrowPoints = {45, 65, 88, 75, 131, 65};
    int alpha = 0;
    public short damage = 0;
    /**
     * Result of the last player attack for each enemy slot: -100 marks a miss, any other value is
     * the damage dealt.
     */
    public short[] damageValues = new short[4];
    /**
     * Set for the target slot when a hit is critical.
     */
    private boolean[] flags = {false, false, false, false};
    /**
     * Hundredths accumulators for MP regeneration, one per character class 0 to 4, shared by all
     * units of that class.
     */
    private int[] counts = {0, 0, 0, 0, 0};
    /**
     * Cycles through 0..480; 480 is a multiple of 8, 16 and 24, so every regeneration interval
     * fits a whole number of times into one cycle.
     */
    private short tickCounter = 0;

    /**
     * Positions every unit from the table that matches its party size, then sets modes: 1 for
     * players and 3 for enemies normally, 0 and 2 in special mode. Both Vectors must already be
     * filled, because a null Vector throws here uncaught. Units in a party size with no case keep
     * their previous draw positions but still get their mode set.
     */
    public static void arrangeUnits(boolean isSpecialMode) {
        if (!isSpecialMode) {
            switch (playerUnits.size()) {
                case 1:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(layoutOne[0], layoutOne[1]);
                    currentPlayerLayout = layoutOne;
                    break;
                case 2:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(anchorPos[0], anchorPos[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(anchorPos[2], anchorPos[3]);
                    currentPlayerLayout = anchorPos;
                    break;
                case 3:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(layoutThree[0], layoutThree[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(layoutThree[2], layoutThree[3]);
                    ((Actor) playerUnits.elementAt(2)).setDrawPosition(layoutThree[4], layoutThree[5]);
                    currentPlayerLayout = layoutThree;
                    break;
                case 4:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(fourPlayerSlots[0], fourPlayerSlots[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(fourPlayerSlots[2], fourPlayerSlots[3]);
                    ((Actor) playerUnits.elementAt(2)).setDrawPosition(fourPlayerSlots[4], fourPlayerSlots[5]);
                    ((Actor) playerUnits.elementAt(3)).setDrawPosition(fourPlayerSlots[6], fourPlayerSlots[7]);
                    currentPlayerLayout = fourPlayerSlots;
                    break;
            }
            // selectAnim runs after setMode so that the animation it picks matches the new mode.
            for (int i = 0; i < playerUnits.size(); i++) {
                ((Actor) playerUnits.elementAt(i)).setMode((byte) 1);
                ((Actor) playerUnits.elementAt(i)).selectAnim();
            }
            switch (enemies.size()) {
                case 1:
                    ((Actor) enemies.elementAt(0)).setDrawPosition(layoutOneAlt[0], layoutOneAlt[1]);
                    currentEnemyLayout = layoutOneAlt;
                    break;
                case 2:
                    ((Actor) enemies.elementAt(0)).setDrawPosition(layoutTwoAlt[0], layoutTwoAlt[1]);
                    ((Actor) enemies.elementAt(1)).setDrawPosition(layoutTwoAlt[2], layoutTwoAlt[3]);
                    currentEnemyLayout = layoutTwoAlt;
                    break;
                case 3:
                    ((Actor) enemies.elementAt(0)).setDrawPosition(layoutThreeAlt[0], layoutThreeAlt[1]);
                    ((Actor) enemies.elementAt(1)).setDrawPosition(layoutThreeAlt[2], layoutThreeAlt[3]);
                    ((Actor) enemies.elementAt(2)).setDrawPosition(layoutThreeAlt[4], layoutThreeAlt[5]);
                    currentEnemyLayout = layoutThreeAlt;
                    break;
                case 4:
                    ((Actor) enemies.elementAt(0)).setDrawPosition(fourEnemySlots[0], fourEnemySlots[1]);
                    ((Actor) enemies.elementAt(1)).setDrawPosition(fourEnemySlots[2], fourEnemySlots[3]);
                    ((Actor) enemies.elementAt(2)).setDrawPosition(fourEnemySlots[4], fourEnemySlots[5]);
                    ((Actor) enemies.elementAt(3)).setDrawPosition(fourEnemySlots[6], fourEnemySlots[7]);
                    currentEnemyLayout = fourEnemySlots;
                    break;
            }
            for (int i = 0; i < enemies.size(); i++) {
                ((Actor) enemies.elementAt(i)).setMode((byte) 3);
                ((Actor) enemies.elementAt(i)).selectAnim();
            }
        } else {
            switch (playerUnits.size()) {
                case 1:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(bossPlayerSlots[0], bossPlayerSlots[1]);
                    currentPlayerLayout = bossPlayerSlots;
                    break;
                case 4:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(backSlots[0], backSlots[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(backSlots[2], backSlots[3]);
                    ((Actor) playerUnits.elementAt(2)).setDrawPosition(backSlots[4], backSlots[5]);
                    ((Actor) playerUnits.elementAt(3)).setDrawPosition(backSlots[6], backSlots[7]);
                    currentPlayerLayout = backSlots;
                    break;
            }
            for (int i = 0; i < playerUnits.size(); i++) {
                ((Actor) playerUnits.elementAt(i)).setMode((byte) 0);
                ((Actor) playerUnits.elementAt(i)).selectAnim();
            }
            switch (enemies.size()) {
                case 1:
                    ((Actor) enemies.elementAt(0)).setDrawPosition(bossEnemySlots[0], bossEnemySlots[1]);
                    currentEnemyLayout = bossEnemySlots;
                    break;
                case 3:
                    ((Actor) enemies.elementAt(0)).setDrawPosition(arrowPoints[0], arrowPoints[1]);
                    ((Actor) enemies.elementAt(1)).setDrawPosition(arrowPoints[2], arrowPoints[3]);
                    ((Actor) enemies.elementAt(2)).setDrawPosition(arrowPoints[4], arrowPoints[5]);
                    currentEnemyLayout = arrowPoints;
                    break;
            }
            for (int i = 0; i < enemies.size(); i++) {
                ((Actor) enemies.elementAt(i)).setMode((byte) 2);
                ((Actor) enemies.elementAt(i)).selectAnim();
            }
        }
    }

    public final void setBattleState(byte s) {
        state = s;
    }

    public final void setDisplayState(byte dspState) {
        displayState = dspState;
    }

    /**
     * Advances the battle by one frame. The regeneration and buff stages each have their own try,
     * so a failure there does not stop the countdown stage. An exception in the cooldown loops
     * ends the tick silently through the outer catch.
     */
    private void tickBattle() {
        try {
            try {
                // outerRef is only this; every counter it touches lives on this instance.
                BattleScreen outerRef = BattleScreen.this;
                outerRef.tickCounter++;
                if (outerRef.tickCounter >= 481) {
                    outerRef.tickCounter = 0;
                }
                // per-class regeneration, accumulated in hundredths
                for (short i = 0; i < playerUnits.size(); i++) {
                    // Units with action kind 3 get no regeneration; chooseTargetSlot excludes the
                    // same kind.
                    if (((Actor) playerUnits.elementAt(i)).getActionKind() != 3) {
                        switch (((Actor) playerUnits.elementAt(i)).getCharacterClass()) {
                            case 0:
                                if (outerRef.tickCounter % 24 == 0) {
                                    outerRef.counts[0] += BattleSkillScreen.getInstance().maxMp;
                                    if (outerRef.counts[0] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[0] / 100);
                                        // Keeping only the remainder carries the fractional part
                                        // forward, so low rates still add up to whole points over
                                        // time.
                                        outerRef.counts[0] = outerRef.counts[0] % 100;
                                    }
                                }
                                break;
                            case 1:
                                if (outerRef.tickCounter % 8 == 0) {
                                    outerRef.counts[1] += SkillScreen.getInstance().maxHp4;
                                    if (outerRef.counts[1] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[1] / 100);
                                        outerRef.counts[1] = outerRef.counts[1] % 100;
                                    }
                                }
                                break;
                            case 2:
                                if (outerRef.tickCounter % 16 == 0) {
                                    outerRef.counts[2] += Hero.getInstance().maxHp5;
                                    if (outerRef.counts[2] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[2] / 100);
                                        outerRef.counts[2] = outerRef.counts[2] % 100;
                                    }
                                }
                                break;
                            case 3:
                                if (outerRef.tickCounter % 24 == 0) {
                                    outerRef.counts[3] += SkillMenu.getInstance().maxLife;
                                    if (outerRef.counts[3] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[3] / 100);
                                        outerRef.counts[3] = outerRef.counts[3] % 100;
                                    }
                                }
                                break;
                            case 4:
                                if (outerRef.tickCounter % 16 == 0) {
                                    outerRef.counts[4] += HeiChaoSkillScreen.getInstance().maxMp;
                                    if (outerRef.counts[4] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[4] / 100);
                                        outerRef.counts[4] = outerRef.counts[4] % 100;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } catch (Exception e) {}

            try {
                // Each actor has two buff slots, and only types 4, 5 and 8 count down here. When a
                // timer reaches 0, the slot is cleared to type 0 with timer -1, so a timer that
                // starts at 3 expires on the third tick.
                for (short i = 0; i < playerUnits.size(); i++) {
                    for (short j = 0; j < 2; j++) {
                        if (((Actor) playerUnits.elementAt(i)).buffTypes[j] == 4
                                || ((Actor) playerUnits.elementAt(i)).buffTypes[j] == 5
                                || ((Actor) playerUnits.elementAt(i)).buffTypes[j] == 8) {
                            ((Actor) playerUnits.elementAt(i)).buffTimers[j]--;
                            if (((Actor) playerUnits.elementAt(i)).buffTimers[j] == 0) {
                                ((Actor) playerUnits.elementAt(i)).buffTypes[j] = 0;
                                ((Actor) playerUnits.elementAt(i)).buffTimers[j] = -1;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Buff failures are logged with a fixed prefix instead of being swallowed like
                // regeneration failures.
                ResourceUtil.log(new StringBuffer().append("111:")
                        .append(e.toString()).toString());
            }
            // Player slots are scanned first, so a player at 1 wins the turn over an enemy at 1 in
            // the same tick. The turn tick returns before decrementing, which leaves the counter
            // at 1 until finishAction reloads it.
            for (short i = 0; i < playerUnits.size(); i++) {
                if (((Actor) playerUnits.elementAt(i)).getActionKind() != 3
                        && cooldowns[i] != -2) {
                    if (cooldowns[i] == 1) {
                        // An incoming state of 14 becomes 15 instead of the usual player-turn
                        // state 2.
                        if (state == 14) {
                            state = 15;
                        } else {
                            state = 2;
                        }
                        selectedIndex = i;
                        // actionType can override the turn: 6 sets animation code 40 on
                        // ActionNpc's animator. Types 1, 4 and 2 show a StoryController dialog,
                        // using index 0 for type 1 and the type itself for the others, raise
                        // actionReady and force state 15.
                        if (this.actionType == 6) {
                            ActionNpc.animator.animCode = 40;
                            return;
                        }
                        if (this.actionType == 1) {
                            ResourceLoader.showItem(StoryController
                                    .getInstance().dialogIds[0]);
                            ActionNpc.actionReady = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 4) {
                            ResourceLoader.showItem(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            ActionNpc.actionReady = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 2) {
                            ResourceLoader.showItem(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            ActionNpc.actionReady = true;
                            state = 15;
                            return;
                        }
                        return;
                    }
                    // A counter above 1 counts down toward 1, and one already at 0 goes to -1 and
                    // is clamped back to 0. A 0 slot therefore stays idle until it is reloaded.
                    // For example, a reload of 72 reaches 1 after 71 ticks.
                    cooldowns[i]--;
                    if (cooldowns[i] == -1) {
                        cooldowns[i] = 0;
                    }
                }
            }
            // Enemy slots start right after the player slots, so cooldowns.length must match
            // players plus enemies; otherwise elementAt throws and the outer catch ends the tick.
            for (int i = playerUnits.size(); i < cooldowns.length; i++) {
                if (cooldowns[i] != -2) {
                    // An enemy at 1 that is no longer active fails this test and falls through to
                    // the decrement, dropping to 0 and losing its turn for good.
                    if (cooldowns[i] == 1
                            && ((Unit) enemies.elementAt(i
                                    - playerUnits.size())).active) {
                        // currentTurn keeps the absolute slot index, and actionCount2 restarts for
                        // the enemy's action sequence.
                        state = 3;
                        currentTurn = (short) i;
                        actionCount2 = 0;
                        if (this.actionType == 6) {
                            ActionNpc.animator.animCode = 40;
                            return;
                        }
                        if (this.actionType == 1) {
                            ResourceLoader.showItem(StoryController
                                    .getInstance().dialogIds[0]);
                            ActionNpc.actionReady = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 4) {
                            ResourceLoader.showItem(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            ActionNpc.actionReady = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 2) {
                            ResourceLoader.showItem(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            ActionNpc.actionReady = true;
                            state = 15;
                            return;
                        }
                        return;
                    }
                    cooldowns[i]--;
                    if (cooldowns[i] == -1) {
                        cooldowns[i] = 0;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears every enemy selection and every player bar, then highlights enemy n. n of -1 only
     * clears and leaves targetIndex unchanged. An out-of-range n still stores targetIndex before
     * elementAt throws, and the exception is swallowed.
     */
    public final void selectEnemy(short n) {
        try {
            for (short i = 0; i < enemies.size(); i++) {
                ((Unit) enemies.elementAt(i)).setSelected(false);
            }
            for (short j = 0; j < playerUnits.size(); j++) {
                ((Actor) playerUnits.elementAt(j)).setShowBar(false);
            }
            if (n == -1) {
                return;
            }
            targetIndex = n;
            ((Unit) enemies.elementAt(n)).setSelected(true);
        } catch (Exception e) {}
    }

    /**
     * Mirror of selectEnemy for players; both clear all highlights on both sides, so at most one
     * unit is ever marked.
     */
    public final void selectAlly(short n) {
        try {
            for (short i = 0; i < playerUnits.size(); i++) {
                ((Actor) playerUnits.elementAt(i)).setShowBar(false);
            }
            for (short j = 0; j < enemies.size(); j++) {
                ((Unit) enemies.elementAt(j)).setSelected(false);
            }
            if (n == -1) {
                return;
            }
            targetIndex2 = n;
            ((Actor) playerUnits.elementAt(n)).setShowBar(true);
        } catch (Exception e) {}
    }

    /**
     * Does nothing while ResourceLoader reports blocked. Otherwise: cursor 2 ends and pauses the
     * battle with state 8; cursor 1 moves to target selection with state 4; cursor 3 restarts
     * animation 30 without changing state; cursor 0 turns on active and music and sets state 9.
     */
    private void advancePhase() {
        Object gb = null;
        if (ResourceLoader.isBlocked()) {
            return;
        }
        try {
            switch (this.menuCursor) {
                case 2: {
                    battleOver = true;
                    ResourceLoader.paused = true;
                    BattleScreen.state = 8;
                    break;
                }
                case 1: {
                    // preselect the first enemy that is still active
                    this.targetIndex = 0;
                    // Example: enemies [inactive, active, active] stop the loop at the first
                    // active one, index 1.
                    for (short i = 0; i < enemies.size(); i++) {
                        if (!((Unit) enemies.elementAt(i)).active) continue;
                        this.targetIndex = i;
                        break;
                    }
                    ((Unit) enemies.elementAt(this.targetIndex)).setSelected(true);
                    BattleScreen.state = 4;
                    break;
                }
                case 3: {
                    ActionNpc.animator.animCode = 30;
                    ActionNpc.animator.setFrame(0);
                    break;
                }
                case 0: {
                    active = true;
                    ResourceLoader.musicOn = true;
                    BattleScreen.this.setBattleState((byte) 9);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Picks which player an enemy targets. Mode 1 takes the highest HP, mode 2 the highest speed,
     * mode 3 a random player whose action kind is not 3, and mode 4 the stored actionCount3. Any
     * exception yields player 0.
     */
    private short chooseTargetSlot(short mode) {
        try {
            short result = 0;
            int n3;
            // on a coin flip a random living player is chosen instead
            if ((n3 = randomBelow(2)) == 1) {
                mode = 3;
            }
            switch (mode) {
                case 1: {
                    // The threshold starts at 1 and only a strictly larger value replaces it, so
                    // ties keep the earlier player. Example: HP [30, 80, 80] gives index 1. If no
                    // player beats 1, the result stays 0.
                    int n = 1;
                    for (short i = 0; i < playerUnits.size(); ++i) {
                        if (((Actor) playerUnits.elementAt(i)).getActionKind() == 3) continue;
                        if (n >= ((Actor) playerUnits.elementAt(i)).getHp()) continue;
                        if (((Actor) playerUnits.elementAt(i)).getHp() <= 0) continue;
                        n = ((Actor) playerUnits.elementAt(i)).getHp();
                        result = i;
                    }
                    break;
                }
                case 2: {
                    // Same scan as mode 1 but compares speed, while still skipping players whose
                    // HP is 0 or below.
                    short n2 = 1;
                    for (short i = 0; i < playerUnits.size(); ++i) {
                        if (((Actor) playerUnits.elementAt(i)).getActionKind() == 3) continue;
                        if (n2 >= ((Actor) playerUnits.elementAt(i)).getSpeed()) continue;
                        if (((Actor) playerUnits.elementAt(i)).getHp() <= 0) continue;
                        n2 = ((Actor) playerUnits.elementAt(i)).getSpeed();
                        result = i;
                    }
                    break;
                }
                case 3: {
                    // Redraws until the chosen player's action kind is not 3.
                    do {
                        n3 = randomBelow(playerUnits.size());
                    } while (((Actor) playerUnits.elementAt(n3)).getActionKind() == 3);
                    result = (short) n3;
                    break;
                }
                case 4: {
                    result = actionCount3;
                }
            }
            return result;
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Cursor 2 ends the battle exactly as in advancePhase. Cursor 1 starts the attacker's action,
     * sets state 6 and resolves hit, damage and critical for targetIndex into damageValues and
     * flags. Other cursor values do nothing.
     */
    private void performAttack() {
        try {
            switch (menuCursor) {
                case 2: {
                    battleOver = true;
                    ResourceLoader.paused = true;
                    state = 8;
                    break;
                }
                case 1: { // Attack
                    ((Actor) playerUnits.elementAt(selectedIndex)).setActionKind(2);
                    ((Actor) playerUnits.elementAt(selectedIndex)).setStance((byte) 0);
                    ((Actor) playerUnits.elementAt(selectedIndex)).selected = true;
                    ((Actor) playerUnits.elementAt(selectedIndex)).startAction();
                    actionCount2 = 0;
                    damage = 0;
                    state = 6;
                    try {
                        // Calculation failures are caught by the inner try, so the attack
                        // animation and state 6 remain in place even when no damage value is
                        // written.
                        clearFlags();
                        short attackerIdx = selectedIndex;
                        short targetIdx = targetIndex;
                        short hit = ((Actor) playerUnits.elementAt(attackerIdx)).getHit();
                        int enemyMagic = ((Unit) enemies.elementAt(targetIdx)).magic;
                        short playerLevel = ((Actor) playerUnits.elementAt(attackerIdx)).getLevel();
                        int enemyLevel = ((Unit) enemies.elementAt(targetIdx)).level;
                        // hit chance in percent, capped at 94
                        int hitChance = hit * 100 / enemyMagic * 100 / 3
                                + 5 * (playerLevel - enemyLevel) - 5;
                        if (hitChance > 94) hitChance = 94;
                        // A roll at or below hitChance counts as a hit.
                        boolean didHit = randomBelow(100) <= hitChance;
                        if (!didHit) {
                            damageValues[targetIndex] = (short) -100;
                        } else {
                            short critBonus = 0;
                            int sneakBonus = 0;
                            // Both skill slots are checked. Skill 6062 supplies a critical bonus
                            // from entry index 1, and 6361 adds attack power / 3 * effect / 100,
                            // so power 90 with effect 50 gives 30 * 50 / 100 = 15. Each skill's
                            // timer is removed, so the bonus applies to this one attack.
                            for (short i = 0; i < 2; i++) {
                                if (((Actor) playerUnits.elementAt(selectedIndex)).skillIds[i] == 6062) {
                                    short[] skillEffect = BattleSkillScreen.getInstance().findSkillEntry(6062);
                                    critBonus = skillEffect[1];
                                    BattleSkillScreen.getInstance().removeSkillTimer((short) 6062);
                                }
                                if (((Actor) playerUnits.elementAt(selectedIndex)).skillIds[i] == 6361) {
                                    short[] skillEffect = SkillMenu.getInstance().findSkillEntry(6361);
                                    sneakBonus = SkillMenu.getInstance().getAttackPower() / 3 * skillEffect[1] / 100;
                                    SkillMenu.getInstance().removeSkillTimer((short) 6361);
                                }
                            }
                            short luck = ((Actor) playerUnits.elementAt(selectedIndex)).getLuck();
                            int criticalDamage = 0;
                            // Defense reduction in percent: defense 1000 against attacker level 1
                            // gives 7000 / 10 = 700, / 10 = 70, / 10 = 7. Lower defense or higher
                            // level quickly rounds this to 0.
                            int enemyDef = ((Unit) enemies.elementAt(targetIndex)).defense
                                    * 7 / 10 / (((Actor) playerUnits.elementAt(selectedIndex)).getLevel() + 9) / 10;
                            int hpBonus = 0;
                            // Random percentage applied to the damage so that equal attacks vary
                            // slightly.
                            int randomVar = randomBelow(6) + 95;
                            // Example with attack power 60, attack 50, randomVar 98 and enemyDef
                            // 7: 3000 / 3 = 1000, times 98 = 98000, / 100 = 980, / 100 = 9, times
                            // 93 = 837, / 100 = 8, then the sneak bonus is added.
                            int atkStat = ((Actor) playerUnits.elementAt(selectedIndex)).getAttackPower()
                                    * ((Actor) playerUnits.elementAt(selectedIndex)).getAttack() / 3
                                    * randomVar / 100 / 100 * (100 - enemyDef) / 100 + sneakBonus;
                            // critical hit deals 1.5 times the damage
                            if (randomBelow(100) < luck + critBonus) {
                                flags[targetIndex] = true;
                                atkStat = atkStat * 3 / 2;
                            }
                            damageValues[targetIndex] = (short) atkStat;
                        }
                    } catch (Exception e) {}
                    break;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Ends the acting player's turn by reloading that player's cooldown and baseDelay, with 72
     * when no custom cooldown was set. It then clears selection and highlights, picks state 14 in
     * battleMode 4 or 13 otherwise, and resets the cursor. selectedIndex must still be valid on
     * entry; a -1 makes the array write throw, and the swallowed exception leaves everything
     * unchanged.
     */
    public final void finishAction() {
        try {
            if (this.cooldown == -1) {
                BattleScreen.cooldowns[this.selectedIndex] = 72;
                BattleScreen.baseDelays[this.selectedIndex] = 72;
            } else {
                BattleScreen.cooldowns[this.selectedIndex] = this.cooldown;
                BattleScreen.baseDelays[this.selectedIndex] = this.cooldown;
            }
            this.cooldown = -1;
            this.selectedIndex = -1;
            // selectedIndex is already -1 here, so this call only clears all bars and enemy
            // selections.
            this.selectAlly(this.selectedIndex);
            if (this.battleMode == 4) {
                state = 14;
            } else {
                state = 13;
            }
            this.menuCursor = 1;
        } catch (Exception ex) {
        }
    }
}
