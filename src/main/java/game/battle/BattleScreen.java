/*
 * Holds the state of one battle: the static rosters of player units and enemies, per-slot cooldown
 * arrays, a table read from "/enemy_skill.dat", a snapshot of the map and fixed slot coordinates.
 * getInstance builds the single object and its two vectors. handleEvent runs setup steps chosen by
 * event code. startStage picks the stage mode and sets the static state byte, and addUnit appends
 * party members with a cooldown derived from one of their stats. Event 2 must run before event 5,
 * startStage or addUnit, because only it allocates the cooldowns and baseDelays arrays they write
 * into.
 */
package game.battle;

import app.actor.Actor;
import game.stage.Unit;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import game.story.StoryController;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.gamedata.Inventory;
import app.map.TileMap;
import app.util.ResourceUtil;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import app.actor.TaskRegistry;
import game.stage.MonsterTable;
import game.stage.HelpScreen;
import game.stage.MarshMonster;
import game.stage.OptionsScreen;
import game.stage.PlayerUnit;
import game.stage.StageOneScene;
import game.stage.StageThreeScene;
import game.stage.StageTwoScene;
import game.stage.StoneMonster;
import game.stage.TitleScreen;
import game.story.BattleState;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import app.actor.SpriteBank;
import javax.microedition.lcdui.Graphics;

public final class BattleScreen {
  /**
   * Sentinel for "no single party slot". The party-wide methods store it in activeIndex because
   * they address slots by loop index instead.
   */
  private static final short WAITING_CHARACTER = -1;
  private static BattleScreen instance = null;
  /**
   * Per-combatant wait values, indexed like currentTurn with players first and then enemies; enemy
   * attacks set an entry to 48 and player attacks set it from damageBuffer or to 72.
   *
   * Eight slots; -2 marks a slot as empty, written by event 5 and by mode 4 of startStage.
   *
   * One turn counter per combatant: index i below playerUnits.size() is player i, and higher
   * indices map to enemy i - playerUnits.size(). A value of -2 makes tickBattle skip the slot,
   * and a value of 1 gives that slot the turn.
   *
   * One entry per combatant: indices 0 to playerUnits.size()-1 belong to player units and are
   * reloaded from baseDelays when a unit drops to zero HP, while enemy entries follow at
   * playerUnits.size()+enemyIdx, so the array must hold both sides before applyFormation seeds
   * it.
   *
   * Indexed by party slot like playerUnits and shared by every instance because it is static.
   * raiseAttackStat and raiseDefenseStat add 60 to the target's entry, and raiseStatusEight adds
   * 36, always together with baseDelays.
   */
  public static short[] cooldowns;
  /**
   * Written together with cooldowns whenever a player's attack resolves, with the same value, so
   * both hold the delay that attack set.
   *
   * Four entries, each a copy of a player unit's starting cooldown from addUnit.
   *
   * Always written alongside cooldowns in finishAction with the same reload value.
   *
   * Per player slot, the value copied into cooldowns[i] whenever that slot's unit reaches zero
   * in applyTargets or cancelTargets.
   */
  public static short[] baseDelays;
  /**
   * Reload value for the next finishAction; -1 selects the default of 72 ticks, and finishAction
   * sets it back to -1 each time it runs.
   *
   * Each skill sets this to 72 * param[7] / 100. For example, a param[7] of 50 gives 36. The
   * value -1 is both the starting value and what cleanseAll leaves.
   *
   * Wait set by the last plan: 72 times column 7 of the skill data over 100, in integer math.
   * planReset sets it back to -1, the same value it starts with.
   */
  private short cooldown = -1;
  /**
   * Index into playerUnits of the unit whose fall makes checkBattleEnd write code 20 (or, in
   * mode 7, triggers the HP threshold test on enemy 0).
   */
  private short actionCount3 = 0;
  /**
   * Slot in playerUnits of the acting player, or -1 while no player action is under way; states 6,
   * 10, 11 and 17 index with it.
   *
   * Player index whose turn tickBattle has just started; -1 when no player is acting.
   *
   * Player slot whose type id selects the action table in runStateMachine; with -1 the elementAt
   * call throws, the catch swallows it and typeId stays 0, so the type 0 table is used.
   *
   * Slot indexes start at -1 and must hold a valid slot before a state that indexes with them is
   * painted; -1 would throw inside paint.
   *
   * Party index of the member carrying out a player action; its Actor supplies the crit rate and
   * attack power for every player plan.
   */
  public short selectedIndex = -1;
  /**
   * Combined turn index: values below playerUnits.size() are players, and larger values map to
   * enemies by subtracting that size, e.g. with 3 players currentTurn 4 is enemies.elementAt(1).
   *
   * Absolute cooldowns index of the acting enemy, so it counts from playerUnits.size() and not
   * from 0.
   *
   * Turn position in which party members come first: the enemy index is currentTurn minus
   * playerUnits.size(), so with three party members turn 4 is enemy 1.
   *
   * Position of the acting unit in one combined order: 0 to size-1 are playerUnits, followed by
   * enemies. For example, with 3 party members, currentTurn 4 selects enemies.elementAt(1).
   */
  private short currentTurn = -1;
  /**
   * Player slot an enemy action aims at, from chooseTargetSlot; -1 means the enemy skill has no
   * single target and state 12 walks every player with getCurrentHp() not 0.
   *
   * Party index of the member that an enemy plan hits; the enemy plans' results and crit marks
   * are written at this slot.
   *
   * Party slot hit by the single-target actions. It must be a valid playerUnits index below 4,
   * because damageValues and flags have four entries.
   */
  public short activeIndex = -1;
  /**
   * Command menu cursor for states 2 and 15, clamped to 0..3, or to 0..2 in state 2 when
   * battleMode is not 0.
   *
   * Command picked in the menu; advancePhase and performAttack both switch on it, and
   * finishAction puts it back to 1.
   */
  public short menuCursor = 1;
  /**
   * Ally slot chosen while picking a skill target in state 5; it moves one slot per key press and
   * is clamped to the player list.
   *
   * Ally most recently highlighted through selectAlly.
   *
   * Party index that the ally-targeted item plans write to or act on.
   */
  public short targetIndex2 = -1;
  /**
   * Enemy slot chosen in states 4, 5 and 16; moving it skips enemies whose alive flag is false.
   *
   * Enemy index that performAttack reads and uses to index damageValues and flags.
   *
   * Enemy index of a single-target player action; planItemMixedAttack also uses it to choose
   * which enemy takes the main rate.
   */
  public short targetIndex = -1;
  public static boolean battleOver = false;
  public short actionCount = 0;
  public static boolean active = false;
  /**
   * Two-step counter for states 6, 7, 17 and 19: 0 waits on the attacker's animation, 1 runs the
   * closing delay. Reset to 0 on the transitions into states 3, 17 and 18.
   *
   * Reset to 0 when an enemy turn begins and when a player attack starts.
   */
  private short actionCount2 = 0;
  /**
   * Both lists are static and null until assigned; almost every method here wraps its access in
   * a catch-all, so a null list makes the method fall back to its default result instead of
   * failing.
   *
   * Player units come first in the combined numbering used by currentTurn, so currentTurn minus
   * this Vector's size gives an enemy index.
   *
   * Shared by every instance and holds Actor objects; its positions are the slots that enemy
   * actions write in damageValues and flags.
   *
   * Party members, cast to Actor on every access and indexed in parallel with damageValues,
   * flags, cooldowns and baseDelays.
   */
  public static Vector playerUnits = null;
  /**
   * Holds Unit objects; the area plans pass over a Unit whose alive is false, so that slot gets
   * no new entry.
   *
   * Opposing units, cast to Unit; the acting one is found by subtracting the party size from
   * currentTurn.
   */
  public static Vector enemies = null;
  public static boolean loaded = false;
  /**
   * Rows indexed by enemy skill id: column 3 is passed to setPhase when the skill starts, and
   * column 5 is a percentage of 48 that becomes the enemy's cooldown afterwards.
   *
   * The enemy plans read row 0 or row 1, taking column 4 as the attack rate and column 3 as the
   * rate passed to getMagicRate.
   *
   * Each action picks its own row (2, 3 or 9 to 13). Column 4 is an attack scale in percent,
   * used as its absolute value, and column 3 is passed to getMagicRate.
   */
  private static short[][] levelTable;
  private short actionDelay = 0;
  private short phase = 0;
  /**
   * Skill row of the most recent enemy skill; state 12 reads levelTable[lastIndex][5] from it when
   * the skill ends.
   */
  private short lastIndex = -1;
  /**
   * Mode 7 enables the HP threshold check in state 1 and, once hasBonus is set, forces choice 2 in
   * state 3; any mode other than 0 also caps the state-2 menu at 2.
   *
   * Selects the end condition in checkBattleEnd; values without a case there (for example 4 or
   * 7) never end the battle through the switch.
   *
   * attackRow2 compares this with 7, and together with hasBonus it decides whether
   * damageValues[0] is replaced.
   */
  public short battleMode = 0;
  /**
   * Enemy index whose death or HP percentage is tested in modes 1, 2, 8 and 9 of checkBattleEnd.
   */
  private short activeIndex2 = -1;
  /**
   * Percentage of enemy 0's maxHp2 below which battleMode 7 switches to state 3 with hasBonus set.
   *
   * Read as a percentage threshold in modes 2, 7 and 9 of checkBattleEnd, not as an index.
   */
  private short lastTarget = -1;
  public static Image teachImage = null;
  /**
   * Step of the fixed sequence in states 14 to 19: 0 opens the dialog, and then 1, 2 and 4 each
   * accept exactly one menu choice in state 15 before moving on.
   */
  private short actionType = 0;
  /**
   * Set when the battleMode 7 threshold fires; from then on every enemy choice in state 3 is 2.
   */
  private boolean hasBonus = false;
  /**
   * Top-level phase code shared by every instance; both switches in update() read it, and the
   * logic switch may change it before the input switch runs in the same call.
   *
   * Returned by getStatus; set to 0 by event 47, and to 1 or 14 by startStage.
   *
   * Static, so every instance shares one battle state; setBattleState and the handlers below all
   * overwrite it.
   *
   * Static, so the paint state and the sub-state are shared by every instance; paint draws
   * nothing for codes it does not list.
   */
  private static byte state = 0;
  /**
   * Sub-phase inside states 10 and 12: 0 sets up and fades in, 1 steps frames through
   * advanceFrame(), 2 moves to the next phase or target, 3 fades out and resolves.
   */
  private static byte displayState = 0;
  /**
   * Points at whichever table arrangeUnits last applied; it keeps its old value when a party
   * size has no matching case.
   *
   * Flat x,y pairs, one pair per player slot, read as comboTable[2*i] and comboTable[2*i+1] to
   * place numbers over player actors.
   */
  private static short[] comboTable;
  /**
   * Flat x,y pairs for the enemy slots, used the same way as comboTable for numbers over
   * enemies.
   */
  private static short[] currentEnemyLayout;
  /**
   * Each slot array is a flat list of x,y pairs, so its length is twice its slot count;
   * layoutThree, for example, holds three points.
   */
  // x, y screen positions of the units, one table per party size
  private static short[] layoutOne = {50, 120};
  // 阵型坐标表（x, y 成对排列）
  private static short[] anchorPos = {50, 90, 50, 150};
  private static short[] layoutThree = {35, 90, 60, 120, 35, 150};
  /**
   * Each table is flat x,y pairs, so point k sits at [2k] and [2k+1]; fourPlayerSlots holds
   * four points, the third being (60,145).
   */
  private static short[] fourPlayerSlots = {27, 80, 60, 90, 60, 145, 27, 155};
  /**
   * Enemy tables mirror the player ones on the right-hand side of the screen, as x, y pairs in
   * unit order.
   */
  private static short[] layoutOneAlt = {125, 120};
  private static short[] layoutTwoAlt = {125, 105, 135, 145};
  private static short[] layoutThreeAlt = {135, 90, 117, 120, 135, 150};
  /**
   * Four x,y pairs, so there are positions for up to four enemies; the boss layout holds a
   * single pair.
   */
  private static short[] fourEnemySlots = {135, 80, 118, 101, 115, 136, 140, 157};
  /**
   * Special-mode tables cover only one or four players and one or three enemies; other sizes
   * fall through the switches below.
   */
  private static short[] bossPlayerSlots = {88, 140};
  private static short[] backSlots = {35, 155, 70, 140, 106, 140, 141, 155};
  private static short[] bossEnemySlots = {88, 75};
  private static short[] arrowPoints = {45, 65, 88, 75, 131, 65};
  /**
   * Anchor point where drawFrameSprite draws the effect animation.
   */
  private int baseX = 100;
  private int baseY = 100;
  /**
   * Overlay level raised by 50 per tick up to 150 and lowered by 50 down to 0, so each fade takes
   * four ticks (50, 100, 150, then 200 capped to 150).
   *
   * Opacity of the black overlay drawn by fillBackdrop; it is shifted into the top byte, so only
   * 0 to 255 keeps the colour black.
   */
  int alpha = 0;
  private static Image background;
  private short frame;
  /**
   * Selects one of five effect sprite sets (0 to 4) in both advanceFrame and drawAnimation.
   */
  private byte phase2 = 0;
  /**
   * Step inside the current displayState; its meaning depends on the sub-phase, e.g. in
   * displayState 3 the value 1 is the fade-out and 0 the closing delay.
   */
  public short actionStage = 0;
  /**
   * Counts ticks before a player skill starts in state 10; once it passes 3 the attacker is posed
   * and runStateMachine() runs.
   */
  public short spawnY = 0;
  /**
   * Per-player cooldown values copied into cooldowns and baseDelays when a state-6 attack
   * resolves.
   *
   * One entry per player unit, filled by startStage from the unit's equipped item.
   */
  private short[] damageBuffer = new short[4];
  /**
   * Used as a tick counter: each waiting tick adds 4 and the wait ends once it exceeds 20, which
   * from 0 takes six ticks (4, 8, 12, 16, 20, 24).
   *
   * Any value above zero shows the floating numbers and lifts them: each number is drawn at its
   * slot y minus 30 minus damage.
   */
  public short damage = 0;
  /**
   * Row of the acting player's skillTable that state 5 reads to decide whether the skill targets
   * enemies or allies.
   */
  public short actionIndex = 0;
  private static Random random = new Random();
  /**
   * Phase ids of the current player skill, played in order from index 0; a -1 entry ends the list
   * early and at most indices 0 to 5 are played.
   *
   * Eight slots filled by prepareTurn; -1 marks an empty slot.
   */
  private short[] cooldowns2 = new short[8];
  /**
   * Index into cooldowns2 of the phase now playing in state 10.
   */
  private short queueSize = 0;
  private boolean autoBattle = true;
  public boolean canMove = true;
  private boolean finished = false;
  private boolean dirty = false;
  /**
   * Per-player values read by state 11, where an entry of 0 or less ends the action at once; the
   * fixed sequence writes slot 0 directly.
   *
   * Result of the last player attack for each enemy slot: -100 marks a miss, any other value is
   * the damage dealt.
   *
   * Four staged per-slot values read by applyTargets and cancelTargets; -1 always means skip the
   * slot, and -100 is also skipped when damaging enemies or reverting. With more than four units
   * on a side, index 4 throws and the catch ends the pass.
   *
   * Per slot: -1 draws nothing, -100 draws a fixed text label, and any other value is drawn as a
   * number. With four entries, each side can have at most four actors.
   *
   * Per-slot result of the last action, indexed by ally slot or enemy slot depending on who the
   * action hits. The value -100 marks a miss. An index of four or more throws, which the catch
   * blocks turn into an early return.
   *
   * Result for each slot of the planned action: damage or an amount, or -100 when the hit roll
   * fails. It has four slots, so every enemy or party index used with it must be below 4; a
   * larger index throws, and the catch ends the plan.
   *
   * Result per party slot: damage dealt, the -100 marker, or a redirected amount. With four
   * entries, a slot index of 4 or more throws, and the method then stops at its catch.
   */
  public short[] damageValues = new short[4];
  /**
   * Set for the target slot when a hit is critical.
   *
   * A true flag draws that slot's number in 0xFFF000 with font size 3 instead of white at size
   * 1.
   *
   * Critical mark per slot, set together with a 1.5x damage value whenever a roll lands.
   *
   * Crit marks for each slot, set with damageValues when the crit roll succeeds.
   *
   * Set to true for a slot whose damage took the 3/2 multiplier during the current action.
   * clearFlags runs at the start of every method, before any entry is set.
   */
  private boolean[] flags = {false, false, false, false};
  /**
   * Decides whether applyTargets adds damageValues to player HP (true) or deals them as damage
   * to enemies (false).
   *
   * Set to true by chargeSkill and multiSkillAttack, both times after clearFlags has
   * run.
   *
   * planSelfItem sets it too.
   */
  private boolean defending = false;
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

   private BattleScreen() {
      playerUnits = new Vector();
      enemies = new Vector();
   }

   /**
    * Each enemy ends up active exactly when it is not hidden. Ids 1000 to 1012 get action kind 1,
    * or kind 0 when GameState.mapId is 0 and the level is below 4. All shared references are
    * then dropped, so the static vectors stay null until getInstance builds a new object.
    */
   public final void destroy() {
      int size = enemies.size();

      for(int i = 0; i < size; ++i) {
         Actor actor;
         if ((actor = (Actor)enemies.elementAt(i)) != null) {
            actor.setActive(true);
            if (actor.hidden) {
               actor.setActive(false);
            }

            // The level check only runs inside this id range; other enemies keep their action
            // kind.
            if (actor.getTypeId() >= 1000 && actor.getTypeId() <= 1012) {
               actor.setActionKind(1);
               if (GameState.mapId == 0 && actor.getLevel() < 4) {
                  actor.setActionKind(0);
               }
            }
         }
      }

      cooldowns = null;
      playerUnits.removeAllElements();
      enemies.removeAllElements();
      playerUnits = null;
      enemies = null;
      levelTable = null;
      cooldowns = null;
      baseDelays = null;
      comboTable = null;
      currentEnemyLayout = null;
      teachImage = null;
      background = null;
      selectedIndex = -1;
      currentTurn = -1;
      menuCursor = 1;
      instance = null;
      System.gc();
   }

   public static BattleScreen getInstance() {
      if (instance == null) {
         instance = new BattleScreen();
      }

      return instance;
   }

   /**
    * Codes with no case, and the cases that return at once, leave all state unchanged.
    */
   public final void handleEvent(int event) {
      DataInputStream dataStream = null;
      switch(event) {
      case 2:
         cooldowns = new short[8];
         baseDelays = new short[4];
         this.clearFlags();
         return;
      case 5:
         // Empties both rosters and marks all eight cooldown slots as free; cooldowns must already
         // exist from event 2.
         playerUnits.removeAllElements();
         enemies.removeAllElements();

         for(short i = 0; i < 8; ++i) {
            cooldowns[i] = -2;
         }
         break;
      case 8:
         // enemy skill table: row count, column count, then the values row by row
         try {
            // actionDelay and phase are reused here as the table's row and column counts. If the
            // stream cannot be opened, levelTable stays null; a read that fails partway leaves a
            // partly filled table. Either way the exception is only logged.
            this.actionDelay = 0;
            this.phase = 0;
            levelTable = null;
            InputStream stream = ResourceLoader.getResourceStream(new Object().getClass(), "/enemy_skill.dat");
            dataStream = new DataInputStream(stream);
            this.actionDelay = dataStream.readShort();
            this.phase = dataStream.readShort();
            // A header of 3 and 5, for example, gives a 3 by 5 table followed by 15 shorts.
            levelTable = new short[this.actionDelay][this.phase];

            for(int row = 0; row < this.actionDelay; ++row) {
               for(int col = 0; col < this.phase; ++col) {
                  levelTable[row][col] = dataStream.readShort();
               }
            }

            dataStream.close();
         } catch (Exception e) {
            ResourceUtil.log(new StringBuffer().append("readThingsData===").append(e.toString()).toString());
            if (dataStream != null) {
               try {
                  dataStream.close();
               } catch (Exception ce) {
               }
            }
         }

         System.gc();
         return;
      case 11:
         TileMap.getInstance();
         // Object drawing is off only while the background is rendered. The empty catch still lets
         // it be switched back on below.
         TileMap.showObjects = false;

         try {
            background = javax.microedition.lcdui.Image.
			createImage(GameState.screenWidth, GameState.screenHeight);
            // Columns 7 and 8 of the positions row for the current GameState.mapId give the
            // point the map is drawn from.
            ResourceLoader.moveCursorTo(GameState.layout.positions[GameState.mapId][7], GameState.layout.positions[GameState.mapId][8]);
            TileMap.getInstance().drawMap(background.getGraphics());
         } catch (Exception e) {
         }

         TileMap.getInstance();
         TileMap.showObjects = true;
         System.gc();
         return;
      case 17:
         return;
      case 22:
         return;
      case 27:
         return;
      case 32:
         return;
      case 37:
         return;
      case 42:
         return;
      case 47:
         // Resets the turn and selection fields for a new battle and returns state to 0.
         loaded = true;
         this.actionCount3 = 0;
         this.selectedIndex = -1;
         this.currentTurn = -1;
         this.activeIndex = -1;
         this.menuCursor = 1;
         this.targetIndex2 = -1;
         this.targetIndex = -1;
         battleOver = false;
         this.actionCount = 0;
         state = 0;
      }

   }

   /**
    * Mode 4 keeps only cooldown slot 0, loads the teach image if missing and sets state 14. Every
    * other mode fills damageBuffer and sets state 1.
    */
   public final void startStage(short battleMode, short activeIndex2, short lastTarget) {
      this.battleMode = battleMode;
      this.activeIndex2 = activeIndex2;
      this.lastTarget = lastTarget;
      if (this.battleMode == 4) {
         // Slot 0 is left untouched.
         for(short i = 1; i < 8; ++i) {
            cooldowns[i] = -2;
         }

         if (teachImage == null) {
            teachImage = ResourceUtil.loadPackedImage("/fireui.pkg", "teach.png");
         }

         ((Unit)enemies.elementAt(0)).takeDamage(4);
         state = 14;
         this.actionType = 0;
      } else {
         try {
            for(short i = 0; i < playerUnits.size(); ++i) {
               // Slot 11 of the unit's equipment gives an item id; column 3 of that item's row,
               // divided by 1000 in integer math, times 12, is stored. A value of 2500 gives 2 *
               // 12 = 24. Any exception stops the loop, so later units keep their old entries.
               short itemId = ((short[])(Inventory.getInstance().findEquipped((short)((Actor)playerUnits.elementAt(i)).getSubType(), (short)11)))[0];
               this.damageBuffer[i] = (short)(((short[])Inventory.getInstance().findRow(itemId))[3] / 1000 * 12);
            }
         } catch (Exception e) {
            ResourceUtil.log(new StringBuffer().append("ex :").append(e.toString()).toString());
         }

         // The image is discarded in every non-4 mode and reloaded only for mode 5.
         teachImage = null;
         if (this.battleMode == 5 && teachImage == null) {
            teachImage = ResourceUtil.loadPackedImage("/fireui.pkg", "teach.png");
         }

         state = 1;
      }

      for(short i = 0; i < 5; ++i) {
         this.counts[i] = 0;
      }

      // actionCount3 is the slot of the last id-0 unit added through addUnit, or 0 after event 47.
      ResourceLoader.highlightIndex = this.actionCount3;
   }

   /**
    * Clears both buff and both debuff entries, appends the unit, and then sets its slot's cooldown
    * by id: (6 - stat / 10) * 12, with a minimum of 3. A stat of 35 gives (6 - 3) * 12 = 36. A
    * stat of 60 or more gives 0 or less, which is raised to 3. Ids outside 0 to 4 leave the slot's
    * cooldown as it was, such as -2 after event 5.
    */
   public final void addUnit(Actor unit) {
      unit.setActionKind(0);
      unit.reset();
      unit.queueArgs[0] = 0;
      unit.queueArgs[1] = 0;
      unit.queueSkillIds[0] = 0;
      unit.queueSkillIds[1] = 0;
      unit.timerRemaining[0] = 0;
      unit.timerRemaining[1] = 0;
      unit.buffs[0] = 0;
      unit.buffs[1] = 0;
      playerUnits.addElement(unit);
      switch(unit.getSubType()) {
      case 0:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((app.battle2.BattleScreen)playerUnits.elementAt
		 (playerUnits.size() - 1)).getEvasion() / 10) * 12);
         // Stored so that startStage can pass this slot on as ResourceLoader.highlightIndex.
         this.actionCount3 = (short)(playerUnits.size() - 1);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 1:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((SkillScreen)playerUnits.elementAt(playerUnits.size() - 1)).getEvasion() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 2:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((Hero)playerUnits.elementAt(playerUnits.size() - 1)).getEvasion() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 3:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((SkillMenu)playerUnits.elementAt(playerUnits.size() - 1)).getEvasion() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 4:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((HeiChaoSkillScreen)playerUnits.elementAt(playerUnits.size() - 1)).getEvasion() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
      }

      // Keeps the starting cooldown so the slot's original delay stays available.
      baseDelays[playerUnits.size() - 1] = cooldowns[playerUnits.size() - 1];
   }

   public static byte getStatus() {
      return state;
   }

  /*
   * Drives one tick of a turn-based battle: update() first advances the animation and turn logic for
   * the current value of the static state code, then reads keys for whatever state that step left
   * behind. Players and enemies share one turn index, currentTurn, with players first, so an enemy's
   * slot is currentTurn minus playerUnits.size(), and cooldowns is indexed the same way. Timed waits
   * reuse damage as a tick counter and alpha as a fade level, while displayState and actionStage
   * nest sub-steps inside the skill states 10 and 12. States 1 and 13 sit between actions, 3, 7 and
   * 12 carry out enemy actions, 4, 5, 6, 10 and 11 handle player choices and their results, and 14
   * to 19 form a fixed sequence stepped by actionType.
   */
  /**
   * Runs one tick. Every exception, including an index out of range from a Vector, is caught and
   * ignored, so a failing step ends only the current call and keeps whatever fields it had already
   * changed. A return inside the first switch skips key handling for that call.
   */
  public final void update() {
    try
    {
      // advance the battle logic of the current state
      switch (state)
      {
        // Between actions: clear every target, then in battleMode 7 move to the enemy-action state
        // once enemy 0 falls below lastTarget percent of maxHp2. With maxHp2 500 and lastTarget 30
        // the limit is 500*30/100 = 150, so hp 149 triggers it.
        case 1:
          targetIndex = -1;
          targetIndex2 = -1;
          activeIndex = -1;
          if ((battleMode == 7) && ((Unit)enemies.elementAt(0)).hp < ((Unit)enemies.elementAt(0)).maxHp2 * lastTarget / 100)
          {
            state = (byte)3;
            this.hasBonus = true;
            currentTurn = 1;
            actionCount2 = 0;
          }
          tickBattle();
          break;
        // Enemy turn: the enemy at currentTurn - playerUnits.size() picks one of three choices and
        // then either attacks directly (state 7) or starts a skill (state 12).
        case 3:
          try
          {
            activeIndex = -1;
            int i;
            // Values 0 to 6 give choice 0, 7 and 8 choice 1, and 9 choice 2; the tests run in
            // order, and once i is set to 0 the later tests cannot match.
            if ((i = randomBelow(10)) < 7)
            {
              i = 0;
            }
            if ((i > 6) && (i < 9))
            {
              i = 1;
            }
            if (i == 9)
            {
              i = 2;
            }
            // After the battleMode 7 threshold has fired, the enemy always takes choice 2.
            if ((battleMode == 7) && (hasBonus))
            {
              i = 2;
            }
            switch (i)
            {
              // Plain attack: pick a player through chooseTargetSlot from the enemy's
              // criticalRate, mark both sides, and hand over to state 7, which waits for the
              // attack animation.
              case 0:
                activeIndex = chooseTargetSlot((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).criticalRate);
                ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                state = (byte)7;
                attack();
                damage = 0;
                break;
              case 1:
                // Choice 1 reads the enemy's accuracy as a skill id, and -1 falls back to the
                // plain attack.
                if ((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy == -1)
                {
                  activeIndex = chooseTargetSlot((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).criticalRate);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                  state = (byte)7;
                  attack();
                  damage = 0;
                }
                else if ((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy < 8)
                {
                  // Ids below 8 aim at one player chosen as for a plain attack; levelTable[id][3]
                  // sets the phase and runPhase starts the skill, which state 12 then plays from
                  // displayState 0.
                  activeIndex = chooseTargetSlot((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).criticalRate);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                  setPhase(levelTable[(short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy][3]);
                  // Kept so state 12 can look up this skill's cooldown percentage once it ends.
                  lastIndex = (short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy;
                  runPhase((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy);
                  state = (byte)12;
                  displayState = (byte)0;
                  damage = 0;
                }
                else
                {
                  // Ids of 8 and above have no single target: activeIndex -1 makes state 12 visit
                  // every player with getCurrentHp() not 0.
                  activeIndex = -1;
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                  setPhase(levelTable[(short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy][3]);
                  lastIndex = (short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy;
                  runPhase((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy);
                  state = (byte)12;
                  displayState = (byte)0;
                  damage = 0;
                }
                break;
              case 2:
                // Choice 2 takes its skill id from evasion, and -1 again falls back to the plain
                // attack.
                if ((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion == -1)
                {
                  activeIndex = chooseTargetSlot((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).criticalRate);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                  state = (byte)7;
                  attack();
                  damage = 0;
                }
                else if ((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion < 8)
                {
                  activeIndex = chooseTargetSlot((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).criticalRate);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                  setPhase(levelTable[(short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion][3]);
                  lastIndex = (short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion;
                  runPhase((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion);
                  state = (byte)12;
                  displayState = (byte)0;
                  damage = 0;
                }
                else
                {
                  activeIndex = -1;
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setActionKind(2);
                  setPhase(levelTable[(short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion][3]);
                  lastIndex = (short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion;
                  runPhase((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion);
                  state = (byte)12;
                  displayState = (byte)0;
                  damage = 0;
                }
                break;
            }
          }
          catch (Exception localException3)
          {
            // If the exception comes before state changes, state stays 3 and the enemy chooses
            // again on the next call.
            break;
          }
          break;
        // Closing a player attack: wait until the attacker's selected flag clears, then reset its
        // action and put the target enemy into action 10.
        case 6:
          switch (this.actionCount2)
          {
            case 0:
              if (!((Actor)playerUnits.elementAt(selectedIndex)).selected)
              {
                ((Actor)playerUnits.elementAt(selectedIndex)).setActionKind(0);
                this.actionCount2 = 1;
                ((Unit)enemies.elementAt(targetIndex)).setActionKind(10);
              }
              break;
            case 1:
              // The six-tick delay starts only after the enemy has left action 10.
              if (((Unit)enemies.elementAt(targetIndex)).getActionKind() != 10)
              {
                this.damage += 4;
                if (this.damage > 20)
                {
                  applyTargets();
                  state = (byte)13;
                  // This must run before selectedIndex is set to -1 below, since all three arrays
                  // are indexed by it.
                  cooldowns[selectedIndex] = damageBuffer[selectedIndex];
                  baseDelays[selectedIndex] = damageBuffer[selectedIndex];
                  selectedIndex = -1;
                  targetIndex = -1;
                  // targetIndex is -1 here, the same value passed when target selection is
                  // cancelled.
                  selectEnemy(targetIndex);
                }
              }
              break;
          }
          break;
        // Closing an enemy plain attack: wait for the enemy to leave action 3, then put the
        // targeted player into action 10.
        case 7:
          switch (actionCount2)
          {
            case 0:
              if (((Unit)enemies.elementAt(currentTurn - playerUnits.size())).getActionKind() != 3)
              {
                actionCount2 = 1;
                ((Actor)playerUnits.elementAt(activeIndex)).setActionKind(10);
              }
              break;
            case 1:
              // No wait on the player's animation here; the six-tick delay starts at once.
              this.damage += 4;
              if (this.damage > 20)
              {
                cancelTargets();
                selectedIndex = -1;
                targetIndex = -1;
                selectEnemy(targetIndex);
                // currentTurn still names the enemy, so its entry, after all player entries, gets
                // 48.
                cooldowns[currentTurn] = 48;
                state = (byte)13;
              }
              break;
          }
          break;
        // Player skill playback, entered from state 5 with alpha, actionStage and displayState all
        // at 0.
        case 10:
          try
          {
            switch (displayState)
            {
              case 0:
                this.damage = 0;
                switch (this.actionStage)
                {
                  // Pre-roll: spawnY must pass 3 before the attacker is posed and its phase list
                  // starts at index 0.
                  case 0:
                    this.spawnY += 1;
                    if (this.spawnY > 3)
                    {
                      ((Actor)playerUnits.elementAt(selectedIndex)).setActionKind(2);
                      ((Actor)playerUnits.elementAt(selectedIndex)).setStance((byte)1);
                      ((Actor)playerUnits.elementAt(selectedIndex)).selected = true;
                      this.queueSize = 0;
                      runStateMachine();
                      this.actionStage = 1;
                    }
                    break;
                  case 1:
                    alpha += 50;
                    if (alpha > 150)
                    {
                      alpha = 150;
                      actionStage = 2;
                    }
                    break;
                  // Load the first phase and pick the point (baseX, baseY) it plays on. The flags
                  // finished, autoBattle, canMove and dirty choose the source: the attacker
                  // itself, the first defending living enemy, the first living enemy whose
                  // isHidden() is false, or the first defending player. Any actor chosen other
                  // than the attacker is marked hidden, and displayState 2 later sets action 10 on
                  // hidden enemies.
                  case 2:
                    setPhase(this.cooldowns2[this.queueSize]);
                    displayState = (byte)1;
                    if (this.finished)
                    {
                      baseX = ((Actor)playerUnits.elementAt(this.selectedIndex)).drawX;
                      baseY = ((Actor)playerUnits.elementAt(this.selectedIndex)).drawY;
                    }
                    if ((!this.finished) && (this.autoBattle) && (this.canMove)) {
                      for (int i = 0; i < enemies.size(); i++) {
                        if ((((Actor)enemies.elementAt(i)).showBar) &&
                          (((Unit)enemies.elementAt(i)).active == true))
                        {
                          baseX = ((Actor)enemies.elementAt(i)).drawX;
                          baseY = ((Actor)enemies.elementAt(i)).drawY;
                          ((Actor)enemies.elementAt(i)).setHidden(true);
                          break;
                        }
                      }
                    }
                    if ((!this.finished) && (this.autoBattle) && (!this.canMove)) {
                      for (int i = 0; i < enemies.size(); i++) {
                        if ((!((Actor)enemies.elementAt(i)).isHidden()) &&
                          (((Unit)enemies.elementAt(i)).active == true))
                        {
                          baseX = ((Actor)enemies.elementAt(i)).drawX;
                          baseY = ((Actor)enemies.elementAt(i)).drawY;
                          ((Actor)enemies.elementAt(i)).setHidden(true);
                          break;
                        }
                      }
                    }
                    if ((!this.finished) && (!this.autoBattle) && (this.dirty)) {
                      baseX = ((Actor)playerUnits.elementAt(selectedIndex)).drawX;
                      baseY = ((Actor)playerUnits.elementAt(selectedIndex)).drawY;
                    }
                    if ((!this.finished) && (!this.autoBattle) && (!this.dirty)) {
                      for (int i = 0; i < playerUnits.size(); i++) {
                        if (((Actor)playerUnits.elementAt(i)).showBar)
                        {
                          baseX = ((Actor)playerUnits.elementAt(i)).drawX;
                          baseY = ((Actor)playerUnits.elementAt(i)).drawY;
                          ((Actor)playerUnits.elementAt(i)).setHidden(true);
                          break;
                        }
                      }
                    }
                    this.actionStage = 1;
                    break;
                }
                break;
              case 1:
                // advanceFrame() steps the current phase; its result is not used here.
                if (advanceFrame()) {}
                break;
              // Move to the next phase in cooldowns2. Past index 5, or at a -1 entry, hidden
              // enemies are put into action 10 and the fade-out begins with actionStage 1.
              // Example: {12, 7, -1, ...} plays 12 and 7 and stops when queueSize reaches 2.
              case 2:
                this.actionStage = 3;
                this.queueSize = ((short)(this.queueSize + 1));
                if (this.queueSize > 5)
                {
                  this.actionStage = 1;
                  for (int i = 0; i < enemies.size(); i++) {
                    if (((Unit)enemies.elementAt(i)).hidden == true) {
                      ((Unit)enemies.elementAt(i)).setActionKind(10);
                    }
                  }
                  displayState = (byte)3;
                  break;
                }
                if (this.cooldowns2[this.queueSize] == -1)
                {
                  this.actionStage = 1;
                  for (int i = 0; i < enemies.size(); i++) {
                    if ((((Unit)enemies.elementAt(i)).active == true) &&
                      (((Unit)enemies.elementAt(i)).hidden == true)) {
                      ((Unit)enemies.elementAt(i)).setActionKind(10);
                    }
                  }
                  displayState = (byte)3;
                  break;
                }
                setPhase(this.cooldowns2[this.queueSize]);
                // For the second phase (queueSize 1) of a finished skill, the same flag
                // combinations pick a new point and mark its actor hidden.
                if (this.finished)
                {
                  if ((this.canMove) && (this.autoBattle) && (this.queueSize == 1))
                  {
                    int i;
                    for (i = 0; i < enemies.size(); i++) {
                      if ((((Actor)enemies.elementAt(i)).showBar) &&
                        (((Unit)enemies.elementAt(i)).active == true))
                      {
                        baseX = ((Actor)enemies.elementAt(i)).drawX;
                        baseY = ((Actor)enemies.elementAt(i)).drawY;
                        ((Actor)enemies.elementAt(i)).setHidden(true);
                        break;
                      }
                    }
                  }
                  if ((this.canMove) && (!this.autoBattle) && (this.queueSize == 1))
                  {
                    int i;
                    for (i = 0; i < playerUnits.size(); i++) {
                      if (((Actor)playerUnits.elementAt(i)).showBar)
                      {
                        baseX = ((Actor)playerUnits.elementAt(i)).drawX;
                        baseY = ((Actor)playerUnits.elementAt(i)).drawY;
                        ((Actor)playerUnits.elementAt(i)).setHidden(true);
                        break;
                      }
                    }
                  }
                  if ((!this.canMove) && (!this.autoBattle) && (this.queueSize == 1))
                  {
                    int i;
                    if (!this.dirty)
                    {
                      for (i = 0; i < playerUnits.size(); i++) {
                        if (!((Actor)playerUnits.elementAt(i)).isHidden())
                        {
                          baseX = ((Actor)playerUnits.elementAt(i)).drawX;
                          baseY = ((Actor)playerUnits.elementAt(i)).drawY;
                          ((Actor)playerUnits.elementAt(i)).setHidden(true);
                          break;
                        }
                      }
                    }
                    else
                    {
                      baseX = ((Actor)playerUnits.elementAt(selectedIndex)).drawX;
                      baseY = ((Actor)playerUnits.elementAt(selectedIndex)).drawY;
                    }
                  }
                  if ((!this.canMove) && (this.autoBattle) && (this.queueSize == 1))
                  {
                    int i;
                    for (i = 0; i < enemies.size(); i++) {
                      if ((!((Actor)enemies.elementAt(i)).isHidden()) &&
                        (((Unit)enemies.elementAt(i)).active == true))
                      {
                        baseX = ((Actor)enemies.elementAt(i)).drawX;
                        baseY = ((Actor)enemies.elementAt(i)).drawY;
                        ((Actor)enemies.elementAt(i)).setHidden(true);
                        break;
                      }
                    }
                  }
                }
                // From the third phase on, the point moves to the first living enemy, or with
                // autoBattle off the first player, whose isHidden() is false.
                if ((this.queueSize > 1) && (this.autoBattle))
                {
                  int i;
                  for (i = 0; i < enemies.size(); i++) {
                    if ((!((Actor)enemies.elementAt(i)).isHidden()) &&
                      (((Unit)enemies.elementAt(i)).active == true))
                    {
                      baseX = ((Actor)enemies.elementAt(i)).drawX;
                      baseY = ((Actor)enemies.elementAt(i)).drawY;
                      ((Actor)enemies.elementAt(i)).setHidden(true);
                      break;
                    }
                  }
                }
                if ((this.queueSize > 1) && (!this.autoBattle))
                {
                  int i;
                  for (i = 0; i < playerUnits.size(); i++) {
                    if (!((Actor)playerUnits.elementAt(i)).isHidden())
                    {
                      baseX = ((Actor)playerUnits.elementAt(i)).drawX;
                      baseY = ((Actor)playerUnits.elementAt(i)).drawY;
                      ((Actor)playerUnits.elementAt(i)).setHidden(true);
                      break;
                    }
                  }
                }
                if ((!this.finished) && (this.autoBattle) && (!this.canMove) && (this.queueSize == 1)) {
                  int i;
                  for (i = 0; i < enemies.size(); i++) {
                    if ((!((Actor)enemies.elementAt(i)).isHidden()) &&
                      (((Unit)enemies.elementAt(i)).active == true))
                    {
                      baseX = ((Actor)enemies.elementAt(i)).drawX;
                      baseY = ((Actor)enemies.elementAt(i)).drawY;
                      ((Actor)enemies.elementAt(i)).setHidden(true);
                      break;
                    }
                  }
                }
                // After loading the next phase, frame stepping always resumes.
                displayState = (byte)1;
                break;
              // Closing: the fade-out (actionStage 1) runs before the six-tick delay (actionStage
              // 0) that resets the attacker, applies the targets, clears them with clearFlags()
              // and calls finishAction().
              case 3:
                switch (this.actionStage)
                {
                  case 0:
                    this.damage += 4;
                    if (this.damage > 20)
                    {
                      ((Actor)playerUnits.elementAt(selectedIndex)).setActionKind(0);
                      applyTargets();
                      clearFlags();
                      finishAction();
                      this.actionStage = 1;
                    }
                    break;
                  case 1:
                    alpha -= 50;
                    if (alpha < 0)
                    {
                      alpha = 0;
                      actionStage = 0;
                      this.damage = 0;
                    }
                    break;
                  case 2:
                    this.actionStage = 0;
                    break;
                }
                break;
            }
          }
          catch (Exception localException6)
          {
            break;
          }
          break;
        // Delay before finishAction(): skipped when the acting player's damageValues entry is 0 or
        // less, otherwise six ticks, after which the entry is zeroed.
        case 11:
          if (this.damageValues[selectedIndex] <= 0)
          {
            finishAction();
            break;
          }
          this.damage += 4;
          if (this.damage > 20)
          {
            finishAction();
            this.damageValues[selectedIndex] = 0;
          }
          break;
        // Enemy skill playback, entered from state 3 with displayState 0 and the skill already
        // started by runPhase.
        case 12:
          try
          {
            switch (displayState)
            {
              case 0:
                switch (this.actionStage)
                {
                  // Reset the counters; unlike player skills, the fade-in follows at once with no
                  // pre-roll check.
                  case 0:
                    this.damage = 0;
                    this.spawnY += 1;
                    this.queueSize = 0;
                    this.actionStage = 1;
                    break;
                  case 1:
                    alpha += 50;
                    if (alpha > 150)
                    {
                      alpha = 150;
                      actionStage = 2;
                    }
                    break;
                  // Focus on the targeted player or, with activeIndex -1, on the first player
                  // whose getCurrentHp() is not 0, and mark the focused player hidden.
                  case 2:
                    if (activeIndex == -1)
                    {
                      for (int i = 0; i < playerUnits.size(); i++) {
                        if (((Actor)playerUnits.elementAt(i)).getCurrentHp() != 0)
                        {
                          baseX = ((Actor)playerUnits.elementAt(i)).drawX;
                          baseY = ((Actor)playerUnits.elementAt(i)).drawY;
                          ((Actor)playerUnits.elementAt(i)).setHidden(true);
                          break;
                        }
                      }
                    }
                    else
                    {
                      baseX = ((Actor)playerUnits.elementAt(activeIndex)).drawX;
                      baseY = ((Actor)playerUnits.elementAt(activeIndex)).drawY;
                      ((Actor)playerUnits.elementAt(activeIndex)).setHidden(true);
                    }
                    displayState = (byte)1;
                    this.actionStage = 1;
                    break;
                }
                break;
              case 1:
                if (advanceFrame()) {}
                break;
              // A group skill moves to the next player with getCurrentHp() not 0 that is not yet
              // hidden and hides it; once none is left, or at once for a single-target skill, the
              // fade-out begins. Example: three such players are visited 0, 1, 2, and the fourth
              // pass finds none.
              case 2:
              {
                int i = 0;
                if (activeIndex == -1)
                {
                  i = 0;
                  for (int index = 0; index < playerUnits.size(); index++) {
                    if ((((Actor)playerUnits.elementAt(index)).getCurrentHp() != 0) &&
                      (((Actor)playerUnits.elementAt(index)).hidden == false))
                    {
                      baseX = ((Actor)playerUnits.elementAt(index)).drawX;
                      baseY = ((Actor)playerUnits.elementAt(index)).drawY;
                      ((Actor)playerUnits.elementAt(index)).setHidden(true);
                      i = 1;
                      break;
                    }
                  }
                }
                else
                {
                  for (int index = 0; index < playerUnits.size(); index++) {
                    if (((Actor)playerUnits.elementAt(index)).hidden == true) {
                      ((Actor)playerUnits.elementAt(index)).setActionKind(10);
                    }
                  }
                  displayState = (byte)3;
                }
                if (i != 0)
                {
                  displayState = (byte)1;
                  break;
                }
                displayState = (byte)3;
                break;
              }
              case 3:
                switch (this.actionStage)
                {
                  case 0:
                    this.damage += 4;
                    if (this.damage > 20)
                    {
                      cancelTargets();
                      clearFlags();
                      // The enemy cooldown is a truncated percentage of 48 from levelTable column
                      // 5: 75 gives 75*48/100 = 36, and 33 gives 1584/100 = 15.
                      cooldowns[currentTurn] = ((short)(levelTable[lastIndex][5] * 48 / 100));
                      // Both highlights are cleared with -1 before the end check in state 13.
                      selectEnemy((short)-1);
                      selectAlly((short)-1);
                      state = (byte)13;
                      this.actionStage = 1;
                    }
                    break;
                  case 1:
                    alpha -= 50;
                    if (alpha < 0)
                    {
                      alpha = 0;
                      actionStage = 0;
                      this.damage = 0;
                    }
                    break;
                  case 2:
                    this.actionStage = 0;
                    break;
                }
                break;
            }
          }
          catch (Exception localException4)
          {
            break;
          }
          break;
        // After every action state 1 resumes, unless checkBattleEnd() returns true, in which case
        // state stays 13 here.
        case 13:
          if (!checkBattleEnd()) {
            state = (byte)1;
          }
          break;
        // Fixed sequence: with actionType 0 it opens dialog 17 from StoryController and returns
        // before the input switch, so this call clears no keys.
        case 14:
          if (actionType == 6)
          {
            GameState.animator.animCode = 40;
          }
          if (actionType == 0)
          {
            ResourceLoader.showScript(StoryController.getInstance().dialogIds[17]);
            GameState.dialogOpen = true;
            actionType = 1;
            return;
          }
          // Once actionType is 4 and player 0's cooldown equals exactly 40, enemy 1 acts through
          // states 18 and 19 with currentTurn 1.
          if ((actionType == 4) && (cooldowns[0] == 40))
          {
            state = (byte)18;
            currentTurn = 1;
            actionCount2 = 0;
          }
          tickBattle();
          break;
        // Player attack of the fixed sequence, like state 6 but with a fixed cooldown of 72 for
        // the attacker, after which the enemy answers through state 18.
        case 17:
          switch (actionCount2)
          {
            case 0:
              if (!((Actor)playerUnits.elementAt(selectedIndex)).selected)
              {
                ((Actor)playerUnits.elementAt(selectedIndex)).setActionKind(0);
                actionCount2 = 1;
                ((Unit)enemies.elementAt(targetIndex)).setActionKind(10);
              }
              break;
            case 1:
              if (((Unit)enemies.elementAt(targetIndex)).getActionKind() != 10)
              {
                this.damage += 4;
                if (this.damage > 20)
                {
                  applyTargets();
                  cooldowns[selectedIndex] = 72;
                  baseDelays[selectedIndex] = 72;
                  selectedIndex = -1;
                  targetIndex = -1;
                  selectEnemy(targetIndex);
                  state = (byte)18;
                  currentTurn = 1;
                  actionCount2 = 0;
                }
              }
              break;
          }
          break;
        // Fixed enemy attack: enemy 1 strikes player 0, with damageValues[0] set to -100 once
        // actionType is 4 and to 40 otherwise.
        case 18:
          activeIndex = 0;
          ((Unit)enemies.elementAt(1)).setShowBar(true);
          ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
          ((Unit)enemies.elementAt(1)).setActionKind(2);
          state = (byte)19;
          if (actionType == 4) {
            this.damageValues[0] = -100;
          } else {
            this.damageValues[0] = 40;
          }
          this.damage = 0;
          break;
        // Unlike state 7, this waits until the enemy's action returns to 0 before the player
        // reacts; afterwards control goes back to state 14.
        case 19:
          switch (actionCount2)
          {
            case 0:
              if (((Unit)enemies.elementAt(currentTurn - playerUnits.size())).getActionKind() == 0)
              {
                actionCount2 = 1;
                ((Actor)playerUnits.elementAt(activeIndex)).setActionKind(10);
              }
              break;
            case 1:
              this.damage += 4;
              if (this.damage > 20)
              {
                cancelTargets();
                selectedIndex = -1;
                targetIndex = -1;
                selectEnemy(targetIndex);
                cooldowns[currentTurn] = 48;
                state = (byte)14;
              }
              break;
          }
          break;
        default:
          break;
      }
      // handle key input for the state reached above
      inputSwitch:
      switch (state)
      {
        // States whose logic runs without the player drop any pending keys and return.
        case 1:
        case 14:
          GameState.clearKeys();
          return;
        // Command menu: either key of each pair moves the cursor, and confirm calls advancePhase()
        // with the cursor as it stands.
        case 2:
          if ((GameState.isKeyPressed(10)) || (GameState.isKeyPressed(4)))
          {
            menuCursor = ((short)(menuCursor - 1));
            if (menuCursor < 0) {
              menuCursor = 0;
            }
          }
          if ((GameState.isKeyPressed(12)) || (GameState.isKeyPressed(6)))
          {
            menuCursor = ((short)(menuCursor + 1));
            if (battleMode != 0)
            {
              if (menuCursor > 2) {
                menuCursor = 2;
              }
            }
            else if (menuCursor > 3) {
              menuCursor = 3;
            }
          }
          if ((GameState.isKeyPressed(14)) || (GameState.isKeyPressed(5)) || (GameState.isKeyPressed(17)))
          {
            System.gc();
            if ((menuCursor == 3) && (battleMode != 0))
            {
              GameState.clearKeys();
              break;
            }
            advancePhase();
          }
          GameState.clearKeys();
          return;
        case 3:
        case 18:
          GameState.clearKeys();
          return;
        // Enemy target selection. Example with alive flags {true, false, true}: from target 2 a
        // backward press lands on 0, and from 0 a forward press skips 1 and lands on 2; with no
        // living enemy ahead, targetIndex stays where it was.
        case 4:
          if ((GameState.isKeyPressed(10)) || (GameState.isKeyPressed(4)) || (GameState.isKeyPressed(11)) || (GameState.isKeyPressed(2)))
          {
            for (int i = targetIndex - 1; i >= 0; i--) {
              if (((Unit)enemies.elementAt(i)).active)
              {
                targetIndex = ((short)i);
                break;
              }
            }
            if (targetIndex < 0) {
              targetIndex = 0;
            }
            selectEnemy(targetIndex);
          }
          if ((GameState.isKeyPressed(12)) || (GameState.isKeyPressed(6)) || (GameState.isKeyPressed(13)) || (GameState.isKeyPressed(8)))
          {
            for (int i = targetIndex + 1; i < enemies.size(); i++) {
              if (((Unit)enemies.elementAt(i)).active)
              {
                targetIndex = ((short)i);
                break;
              }
            }
            if (targetIndex >= enemies.size()) {
              targetIndex = ((short)(enemies.size() - 1));
            }
            selectEnemy(targetIndex);
          }
          if ((GameState.isKeyPressed(14)) || (GameState.isKeyPressed(5)) || (GameState.isKeyPressed(17)))
          {
            System.gc();
            performAttack();
          }
          // The cancel key sets both target indexes back to -1 and returns to the command menu in
          // state 2.
          if (GameState.isKeyPressed(18))
          {
            System.gc();
            selectEnemy((short)-1);
            targetIndex = -1;
            targetIndex2 = -1;
            state = (byte)2;
          }
          GameState.clearKeys();
          return;
        // Skill target selection. The tens digit of skillTable[actionIndex][0] picks the side: 4
        // to 7 move among allies and anything else among enemies. Example: 153 % 100 / 10 = 5, an
        // ally skill; 128 gives 2, an enemy skill.
        case 5:
          if ((GameState.isKeyPressed(10)) || (GameState.isKeyPressed(4)) || (GameState.isKeyPressed(11)) || (GameState.isKeyPressed(2)))
          {
            if ((((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 4) && (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 5) && (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 6) && (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 7))
            {
              for (int i = targetIndex - 1; i >= 0; i--) {
                if (((Unit)enemies.elementAt(i)).active)
                {
                  targetIndex = ((short)i);
                  break;
                }
              }
              if (targetIndex < 0) {
                targetIndex = 0;
              }
              selectEnemy(targetIndex);
            }
            else
            {
              targetIndex2 = ((short)(targetIndex2 - 1));
              if (targetIndex2 < 0) {
                targetIndex2 = 0;
              }
              selectAlly(targetIndex2);
            }
          }
          if ((GameState.isKeyPressed(12)) || (GameState.isKeyPressed(6)) || (GameState.isKeyPressed(13)) || (GameState.isKeyPressed(8)))
          {
            if ((((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 4) && (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 5) && (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 6) && (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[this.actionIndex][0] % 100 / 10 != 7))
            {
              for (int i = targetIndex + 1; i < enemies.size(); i++) {
                if (((Unit)enemies.elementAt(i)).active)
                {
                  targetIndex = ((short)i);
                  break;
                }
              }
              if (targetIndex >= enemies.size()) {
                targetIndex = ((short)(enemies.size() - 1));
              }
              selectEnemy(targetIndex);
            }
            else
            {
              targetIndex2 = ((short)(targetIndex2 + 1));
              if (targetIndex2 >= playerUnits.size()) {
                targetIndex2 = ((short)(playerUnits.size() - 1));
              }
              selectAlly(targetIndex2);
            }
          }
          // Confirm starts playback: state 10 begins at displayState 0 with alpha and actionStage
          // at 0, and spawnY counts the pre-roll from its current value.
          if ((GameState.isKeyPressed(14)) || (GameState.isKeyPressed(5)) || (GameState.isKeyPressed(17)))
          {
            System.gc();
            alpha = 0;
            actionStage = 0;
            displayState = (byte)0;
            state = (byte)10;
          }
          // The cancel key leaves for state 9 with active and ResourceLoader.musicOn set and both
          // highlights cleared.
          if (GameState.isKeyPressed(18))
          {
            active = true;
            ResourceLoader.musicOn = true;
            selectEnemy((short)-1);
            selectAlly((short)-1);
            targetIndex = -1;
            targetIndex2 = -1;
            state = (byte)9;
            System.gc();
          }
          GameState.clearKeys();
          return;
        // States 8 and 9 read no keys and, unlike the others, do not clear them.
        case 8:
        case 9:
          return;
        // During player skill playback, confirm only triggers System.gc(), and the break also
        // skips clearKeys().
        case 10:
          if ((GameState.isKeyPressed(14)) || (GameState.isKeyPressed(5)) || (GameState.isKeyPressed(17)))
          {
            System.gc();
          }
          break;
        // Menu of the fixed sequence: each actionType step accepts one cursor value (1, then 2,
        // then 0); any other choice just clears keys and leaves state and actionType unchanged.
        case 15:
          if ((GameState.isKeyPressed(10)) || (GameState.isKeyPressed(4)))
          {
            menuCursor = ((short)(menuCursor - 1));
            if (menuCursor < 0) {
              menuCursor = 0;
            }
          }
          if ((GameState.isKeyPressed(12)) || (GameState.isKeyPressed(6)))
          {
            menuCursor = ((short)(menuCursor + 1));
            if (menuCursor > 3) {
              menuCursor = 3;
            }
          }
          if ((GameState.isKeyPressed(14)) || (GameState.isKeyPressed(5)) || (GameState.isKeyPressed(17)))
          {
            System.gc();
            switch (actionType)
            {
              case 1:
                if (menuCursor != 1)
                {
                  GameState.clearKeys();
                  break inputSwitch;
                }
                // The first living enemy becomes the focused target, and with none alive
                // targetIndex stays 0.
                targetIndex = 0;
                for (short s = 0; s < enemies.size(); s = (short)(s + 1)) {
                  if (((Unit)enemies.elementAt(s)).active)
                  {
                    targetIndex = s;
                    break;
                  }
                }
                ((Unit)enemies.elementAt(targetIndex)).setShowBar(true);
                state = (byte)16;
                actionType = 2;
                break;
              case 2:
                if (menuCursor != 2)
                {
                  GameState.clearKeys();
                  break inputSwitch;
                }
                battleOver = true;
                ResourceLoader.paused = true;
                state = (byte)8;
                actionType = 4;
                break;
              case 4:
                if (menuCursor != 0)
                {
                  GameState.clearKeys();
                  break inputSwitch;
                }
                active = true;
                ResourceLoader.musicOn = true;
                state = (byte)9;
                actionType = 6;
                break;
            }
          }
          GameState.clearKeys();
          return;
        // Target selection of the fixed sequence: confirm acts only when enemy 0 is the target,
        // posing the acting player and starting state 17 with damageValues[0] set to 11; otherwise
        // the case ends without clearKeys().
        case 16:
          if ((GameState.isKeyPressed(10)) || (GameState.isKeyPressed(4)) || (GameState.isKeyPressed(11)) || (GameState.isKeyPressed(2)))
          {
            for (int i = targetIndex - 1; i >= 0; i--) {
              if (((Unit)enemies.elementAt(i)).active)
              {
                targetIndex = ((short)i);
                break;
              }
            }
            if (targetIndex < 0) {
              targetIndex = 0;
            }
            selectEnemy(targetIndex);
          }
          if ((GameState.isKeyPressed(12)) || (GameState.isKeyPressed(6)) || (GameState.isKeyPressed(13)) || (GameState.isKeyPressed(8)))
          {
            for (int i = targetIndex + 1; i < enemies.size(); i++) {
              if (((Unit)enemies.elementAt(i)).active)
              {
                targetIndex = ((short)i);
                break;
              }
            }
            if (targetIndex >= enemies.size()) {
              targetIndex = ((short)(enemies.size() - 1));
            }
            selectEnemy(targetIndex);
          }
          if ((GameState.isKeyPressed(14)) || (GameState.isKeyPressed(5)) || (GameState.isKeyPressed(17)))
          {
            System.gc();
            if (targetIndex == 0)
            {
              ((Actor)playerUnits.elementAt(selectedIndex)).setActionKind(2);
              ((Actor)playerUnits.elementAt(selectedIndex)).setStance((byte)0);
              ((Actor)playerUnits.elementAt(selectedIndex)).selected = true;
              ((Actor)playerUnits.elementAt(selectedIndex)).attack();
              actionCount2 = 0;
              this.damage = 0;
              this.damageValues[0] = 11;
              state = (byte)17;
              return;
            }
          }
          break;
        default:
          break;
      }
    }
    catch (Exception localException7)
    {
    }
  }

    /*
     * Runs a timer-driven battle between a Vector of player Actors and a Vector of enemy Units.
     * arrangeUnits places both sides on fixed screen tables chosen by party size and sets each actor's
     * mode. tickBattle is called once per frame: it refills MP in hundredths, counts down buff timers,
     * then decrements the shared cooldowns array until some slot reaches 1 and takes the turn. The
     * menu handlers advancePhase and performAttack act on menuCursor and set the static state byte,
     * and finishAction reloads the acting player's cooldown afterwards. cooldowns holds player slots
     * first and then enemy slots, so its length must equal the two party sizes added together.
     */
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
                    comboTable = layoutOne;
                    break;
                case 2:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(anchorPos[0], anchorPos[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(anchorPos[2], anchorPos[3]);
                    comboTable = anchorPos;
                    break;
                case 3:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(layoutThree[0], layoutThree[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(layoutThree[2], layoutThree[3]);
                    ((Actor) playerUnits.elementAt(2)).setDrawPosition(layoutThree[4], layoutThree[5]);
                    comboTable = layoutThree;
                    break;
                case 4:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(fourPlayerSlots[0], fourPlayerSlots[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(fourPlayerSlots[2], fourPlayerSlots[3]);
                    ((Actor) playerUnits.elementAt(2)).setDrawPosition(fourPlayerSlots[4], fourPlayerSlots[5]);
                    ((Actor) playerUnits.elementAt(3)).setDrawPosition(fourPlayerSlots[6], fourPlayerSlots[7]);
                    comboTable = fourPlayerSlots;
                    break;
            }
            // selectAnim runs after setMode so that the animation it picks matches the new mode.
            for (int i = 0; i < playerUnits.size(); i++) {
                ((Actor) playerUnits.elementAt(i)).setDirection((byte) 1);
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
                ((Actor) enemies.elementAt(i)).setDirection((byte) 3);
                ((Actor) enemies.elementAt(i)).selectAnim();
            }
        } else {
            switch (playerUnits.size()) {
                case 1:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(bossPlayerSlots[0], bossPlayerSlots[1]);
                    comboTable = bossPlayerSlots;
                    break;
                case 4:
                    ((Actor) playerUnits.elementAt(0)).setDrawPosition(backSlots[0], backSlots[1]);
                    ((Actor) playerUnits.elementAt(1)).setDrawPosition(backSlots[2], backSlots[3]);
                    ((Actor) playerUnits.elementAt(2)).setDrawPosition(backSlots[4], backSlots[5]);
                    ((Actor) playerUnits.elementAt(3)).setDrawPosition(backSlots[6], backSlots[7]);
                    comboTable = backSlots;
                    break;
            }
            for (int i = 0; i < playerUnits.size(); i++) {
                ((Actor) playerUnits.elementAt(i)).setDirection((byte) 0);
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
                ((Actor) enemies.elementAt(i)).setDirection((byte) 2);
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
                        switch (((Actor) playerUnits.elementAt(i)).getSubType()) {
                            case 0:
                                if (outerRef.tickCounter % 24 == 0) {
                                    outerRef.counts[0] += app.battle2.BattleScreen.getInstance().maxMp;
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
                                    outerRef.counts[1] += SkillScreen.getInstance().maxMp;
                                    if (outerRef.counts[1] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[1] / 100);
                                        outerRef.counts[1] = outerRef.counts[1] % 100;
                                    }
                                }
                                break;
                            case 2:
                                if (outerRef.tickCounter % 16 == 0) {
                                    outerRef.counts[2] += Hero.getInstance().maxMp;
                                    if (outerRef.counts[2] / 100 > 0) {
                                        ((Actor) playerUnits.elementAt(i)).addMp(outerRef.counts[2] / 100);
                                        outerRef.counts[2] = outerRef.counts[2] % 100;
                                    }
                                }
                                break;
                            case 3:
                                if (outerRef.tickCounter % 24 == 0) {
                                    outerRef.counts[3] += SkillMenu.getInstance().maxMp;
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
                        if (((Actor) playerUnits.elementAt(i)).queueSkillIds[j] == 4
                                || ((Actor) playerUnits.elementAt(i)).queueSkillIds[j] == 5
                                || ((Actor) playerUnits.elementAt(i)).queueSkillIds[j] == 8) {
                            ((Actor) playerUnits.elementAt(i)).queueArgs[j]--;
                            if (((Actor) playerUnits.elementAt(i)).queueArgs[j] == 0) {
                                ((Actor) playerUnits.elementAt(i)).queueSkillIds[j] = 0;
                                ((Actor) playerUnits.elementAt(i)).queueArgs[j] = -1;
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
                        // GameState's animator. Types 1, 4 and 2 show a StoryController dialog,
                        // using index 0 for type 1 and the type itself for the others, raise
                        // dialogOpen and force state 15.
                        if (this.actionType == 6) {
                            GameState.animator.animCode = 40;
                            return;
                        }
                        if (this.actionType == 1) {
                            ResourceLoader.showScript(StoryController
                                    .getInstance().dialogIds[0]);
                            GameState.dialogOpen = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 4) {
                            ResourceLoader.showScript(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            GameState.dialogOpen = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 2) {
                            ResourceLoader.showScript(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            GameState.dialogOpen = true;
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
                            GameState.animator.animCode = 40;
                            return;
                        }
                        if (this.actionType == 1) {
                            ResourceLoader.showScript(StoryController
                                    .getInstance().dialogIds[0]);
                            GameState.dialogOpen = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 4) {
                            ResourceLoader.showScript(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            GameState.dialogOpen = true;
                            state = 15;
                            return;
                        }
                        if (this.actionType == 2) {
                            ResourceLoader.showScript(StoryController
                                    .getInstance().dialogIds[this.actionType]);
                            GameState.dialogOpen = true;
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
                ((Unit) enemies.elementAt(i)).setShowBar(false);
            }
            for (short j = 0; j < playerUnits.size(); j++) {
                ((Actor) playerUnits.elementAt(j)).setShowBar(false);
            }
            if (n == -1) {
                return;
            }
            targetIndex = n;
            ((Unit) enemies.elementAt(n)).setShowBar(true);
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
                ((Unit) enemies.elementAt(j)).setShowBar(false);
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
                    ((Unit) enemies.elementAt(this.targetIndex)).setShowBar(true);
                    BattleScreen.state = 4;
                    break;
                }
                case 3: {
                    GameState.animator.animCode = 30;
                    GameState.animator.setFrame(0);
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
                        if (n >= ((Actor) playerUnits.elementAt(i)).getCurrentHp()) continue;
                        if (((Actor) playerUnits.elementAt(i)).getCurrentHp() <= 0) continue;
                        n = ((Actor) playerUnits.elementAt(i)).getCurrentHp();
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
                        if (((Actor) playerUnits.elementAt(i)).getCurrentHp() <= 0) continue;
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
                    ((Actor) playerUnits.elementAt(selectedIndex)).attack();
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
                                if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[i] == 6062) {
                                    short[] skillEffect = app.battle2.BattleScreen.getInstance().getSkillData(6062);
                                    critBonus = skillEffect[1];
                                    app.battle2.BattleScreen.getInstance().removeSkillTimer((short) 6062);
                                }
                                if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[i] == 6361) {
                                    short[] skillEffect = SkillMenu.getInstance().getSkillData(6361);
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

    /*
     * Drives a turn-based battle. runStateMachine and runPhase route an action index to a per-action
     * routine. applyTargets and cancelTargets commit the per-slot values staged in damageValues, and
     * checkBattleEnd tests the end condition chosen by battleMode, writing a result code into
     * GameState.battle.selectedPriorities. Setup goes through applyFormation, which finds actors in
     * TaskRegistry and appends them to the shared static enemies Vector via spawnEntity, then seeds
     * slotIds and the enemy cooldown entries; rollEntityBonuses fills per-enemy skillIds from
     * MonsterTable, and distributeRewards computes experience per party member into expResults after the
     * fight.
     */
    // 战斗控制：回合动作分派、伤害应用、单位生成与奖励计算。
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
                case 4: multiTargetFocus();        break;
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
                    // Fallen players (getCurrentHp() already 0) are skipped, so this branch restores
                    // living units only and cannot raise a fallen one.
                    if (damageValues[i] != -1
                            && ((Actor) playerUnits.elementAt(i)).getCurrentHp() != 0) {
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
                // getCurrentHp(): zero gives kind 3 with MP cleared and cooldown reloaded, anything
                // else gives kind 0, which also resets any other kind a living unit held.
                if (((Actor) playerUnits.elementAt(i)).getCurrentHp() == 0) {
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
                        && ((Actor) playerUnits.elementAt(i)).getCurrentHp() != 0
                        && damageValues[i] != -100) {
                    ((Actor) playerUnits.elementAt(i)).addHp(-damageValues[i]);
                    // HP 归零则设为倒下状态
                    if (((Actor) playerUnits.elementAt(i)).getCurrentHp() == 0) {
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
                if (((Unit) enemies.elementAt(i)).active) {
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
                GameState.battle.selectedPriorities = 20;
                return true;
            }

            // 模式 7：关键单位倒下时比较首个敌人的 HP 与阈值
            if (battleMode == 7 && ((Actor) playerUnits.elementAt(actionCount3)).getActionKind() == 3) {
                // Threshold is lastTarget percent of enemy 0's maxHp2, e.g. maxHp2 500 with
                // lastTarget 20 gives 100; hp 100 or less writes 30 and continues to the switch,
                // where mode 7 reaches default and returns false.
                int threshold = ((Unit) enemies.elementAt(0)).maxHp2 * lastTarget / 100;
                if (((Unit) enemies.elementAt(0)).hp <= threshold) {
                    GameState.battle.selectedPriorities = 30;
                    GameState.battle.setTarget(0);
                } else {
                    GameState.battle.selectedPriorities = 20;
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
                        if (((Unit) enemies.elementAt(i)).active) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        GameState.battle.selectedPriorities = 5;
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
                        GameState.battle.selectedPriorities = 30;
                        GameState.battle.setTarget(0);
                        return true;
                    }
                    ended = true;
                    for (short i = 0; i < enemies.size(); i++) {
                        if (((Unit) enemies.elementAt(i)).active) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        GameState.battle.selectedPriorities = 30;
                        GameState.battle.setTarget(0);
                        return true;
                    }
                    return false;

                // Tests only the enemy at activeIndex2; the others may still be alive when this
                // returns true.
                case 1:
                    // 指定敌人倒下
                    if (!((Unit) enemies.elementAt(activeIndex2)).active) {
                        GameState.battle.selectedPriorities = 5;
                        return true;
                    }
                    return false;

                // Same scan as modes 0 and 6 but writes 40 instead of 5.
                case 5:
                    // 敌方全部倒下
                    ended = true;
                    for (short i = 0; i < enemies.size(); i++) {
                        if (((Unit) enemies.elementAt(i)).active) {
                            ended = false;
                        }
                    }
                    if (ended) {
                        GameState.battle.selectedPriorities = 40;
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
                        GameState.battle.selectedPriorities = 5;
                        return true;
                    }
                    return false;

                // Same percentage test as mode 9, but writes 30 and also calls setTarget(0).
                case 2:
                    // 指定敌人 HP 百分比 ≤ 阈值
                    hpPercent = ((Unit) enemies.elementAt(activeIndex2)).hp
                            * 100 / ((Unit) enemies.elementAt(activeIndex2)).maxHp2;
                    if (hpPercent <= lastTarget) {
                        GameState.battle.selectedPriorities = 30;
                        GameState.battle.setTarget(0);
                        return true;
                    }
                    return false;

                // Same death test as mode 1, differing only in the code written (30) and the
                // setTarget(0) call.
                case 8:
                    // 指定敌人倒下
                    if (!((Unit) enemies.elementAt(activeIndex2)).active) {
                        GameState.battle.selectedPriorities = 30;
                        GameState.battle.setTarget(0);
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
                    && a.getSubType() == leaderId && a.getTypeId() == leaderSkillId) {
                leader = a;
            }
            // The three tests are independent, so one actor can fill more than one role when the
            // id/type pairs coincide.
            if (a != null && a.getSubType() == supportAId && a.getTypeId() == supportASkill) {
                leaderPartnerA = a;
            }
            if (a != null && a.getSubType() == supportBId && a.getTypeId() == supportBSkill) {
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
                                && a.getSubType() != leaderId
                                && a.getTypeId() == leader.partnerA) {
                            // Remembered so the later slots skip this actor and the same object is
                            // not spawned twice.
                            lastSupportAId = a.getSubType();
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
                                && a.getSubType() != leaderId
                                && a.getSubType() != lastSupportAId
                                && a.getTypeId() == leader.partnerB) {
                            lastSupportBId = a.getSubType();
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
                                && a.getSubType() != leaderId
                                && a.getSubType() != lastSupportAId
                                && a.getSubType() != lastSupportBId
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
                                && a.getSubType() != leaderId
                                && a.getTypeId() == leader.partnerA) {
                            lastSupportAId = a.getSubType();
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
                                && a.getSubType() != leaderId
                                && a.getSubType() != lastSupportAId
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
            GameState.battle.slotIds[enemyIdx] = (short) ((Unit) enemies.elementAt(enemyIdx)).getTypeId();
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
     * 以各敌方单位的 {@link Unit#luck} 为索引，从 {@link MonsterTable#getDiaoBao}
     * 读取一个取值区间和三组（ID, 概率），随机填写四个槽位。
     */
    public static void rollEntityBonuses() {
        // Slot i of skillIds follows enemy i of enemies, so rows line up with spawn order.
        for (int i = 0; i < enemies.size(); i++) {
            // 仅处理 luck ≥ 0 的敌人
            int sign;
            // luck is used as the MonsterTable row; a negative value leaves that enemy's skillIds
            // untouched.
            if ((sign = ((Unit) enemies.elementAt(i)).luck) >= 0) {
                // 读取区间与三组 ID／概率
                short actionA = MonsterTable.getDiaoBao(sign, 1);
                short actionB = MonsterTable.getDiaoBao(sign, 2);
                short debuff1 = MonsterTable.getDiaoBao(sign, 3);
                short prob1   = MonsterTable.getDiaoBao(sign, 4);
                short debuff2 = MonsterTable.getDiaoBao(sign, 5);
                short prob2   = MonsterTable.getDiaoBao(sign, 6);
                short buff1   = MonsterTable.getDiaoBao(sign, 7);
                short prob3   = MonsterTable.getDiaoBao(sign, 8);

                // 随机 actionA（在 actionA～actionB 范围内）
                if (actionA != -1 && actionB != -1) {
                    if (actionA == actionB) {
                        GameState.battle.skillIds[i][0] = actionA;
                    } else {
                        // 在 [actionA, actionB] 区间内随机
                        GameState.battle.skillIds[i][0] = (short) (actionA + (ResourceUtil.randomNonNegative() % (actionB - actionA + 1)));
                    }
                } else {
                    // Either bound being -1 clears slot 0.
                    GameState.battle.skillIds[i][0] = 0;
                }

                // debuff1：按概率填充
                if (debuff1 == -1 || prob1 == -1) {
                    // 未配置，清空槽位
                    GameState.battle.skillIds[i][1] = 0;
                } else if (ResourceUtil.randomNonNegative() % 100 < prob1) {
                    GameState.battle.skillIds[i][1] = debuff1;
                    // ID 大于 4000 且未满足 isPending 时清空
                    if (debuff1 > 4000 && !BattleState.getInstance().isPending(debuff1)) {
                        GameState.battle.skillIds[i][1] = 0;
                    }
                }

                // debuff2
                if (debuff2 == -1 || prob2 == -1) {
                    // Same rule as slot 1, using the second (id, chance) pair.
                    GameState.battle.skillIds[i][2] = 0;
                } else if (ResourceUtil.randomNonNegative() % 100 < prob2) {
                    GameState.battle.skillIds[i][2] = debuff2;
                    if (debuff2 > 4000 && !BattleState.getInstance().isPending(debuff2)) {
                        GameState.battle.skillIds[i][2] = 0;
                    }
                }

                // buff1
                if (buff1 == -1 || prob3 == -1) {
                    // Same rule again for slot 3, using the third pair.
                    GameState.battle.skillIds[i][3] = 0;
                } else if (ResourceUtil.randomNonNegative() % 100 < prob3) {
                    GameState.battle.skillIds[i][3] = buff1;
                    if (buff1 > 4000 && !BattleState.getInstance().isPending(buff1)) {
                        GameState.battle.skillIds[i][3] = 0;
                    }
                }
            }
        }
    }

    /**
     * 战斗结束后计算各队伍成员获得的经验。
     *
     * 敌人的经验按成员与敌人的等级差分配给各成员，再加入随机浮动。
     * 等级达到 {@link GameState#limit} 的成员不获得经验；
     * 获得经验后可升级的成员被标记。
     */
    public final void distributeRewards() {
        // Counts leading party slots up to the first -1; each enemy's reward is split evenly by
        // this count.
        byte partnerCount = 0;

        // 填写奖励行的成员 ID 并统计人数
        for (int i = 0; i < GameState.party.length && GameState.party[i][0] != -1; i++) {
            // Row i of expResults is tied to party slot i by copying the member id into column 0.
            GameState.battle.expResults[i][0] = GameState.party[i][0];
            partnerCount++;
        }

        // 遍历每个敌方单位，根据等级差累加经验到各成员
        for (int enemyIdx = 0; enemyIdx < enemies.size(); enemyIdx++) {
            int enemyLevel  = ((Unit) enemies.elementAt(enemyIdx)).level;
            // respawnTime is read as the enemy's base experience.
            int baseReward  = ((Unit) enemies.elementAt(enemyIdx)).respawnTime; // 基础经验

            // When no party slot is filled this loop never runs, so the division by partnerCount
            // is never reached.
            for (int partyIdx = 0; partyIdx < GameState.party.length && GameState.party[partyIdx][0] != -1; partyIdx++) {
                // 成员当前等级
                int memberLevel = getStatValue(GameState.party[partyIdx][0], 0);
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

                // Adds to whatever expResults already holds, accumulating across all enemies.
                GameState.battle.expResults[partyIdx][1] += expShare;
            }
        }

        // 给经验加一点随机浮动，结果不低于 0
        for (int i = 0; i < GameState.battle.expResults.length && GameState.battle.expResults[i][0] != -1; i++) {
            // Java's % keeps the dividend's sign, so the jitter is -9 to 9 when nextRandom() can
            // be negative; the clamp below keeps the total at 0 or above.
            GameState.battle.expResults[i][1] += ResourceUtil.nextRandom() % 10;
            if (GameState.battle.expResults[i][1] < 0) GameState.battle.expResults[i][1] = 0;
        }

        // 已达等级上限的成员不获得经验，其余检查是否可升级
        for (int i = 0; i < GameState.party.length && GameState.party[i][0] != -1; i++) {
            int level = getStatValue(GameState.party[i][0], 0);
            // Capped members have their reward cleared after the jitter, so they always end at 0.
            if (level >= GameState.limit) {
                GameState.battle.expResults[i][1] = 0;  // 满级不获得经验
            } else {
                // 检查当前经验 + 奖励经验是否超过阈值（可升级）
                int curExp = getStatValue(GameState.party[i][0], 1);
                int baseExp = GameState.battle.getMaxStat(level);
                int nextLevelExp = GameState.getExpNeeded(level);
                // Flags a level-up when experience past the level base reaches the next threshold,
                // e.g. curExp 1200, reward 150, baseExp 1000, threshold 300 gives 350 and sets
                // column 2 to 1; a cleared flag is never written here.
                if (curExp + GameState.battle.expResults[i][1] - baseExp >= nextLevelExp) {
                    GameState.battle.expResults[i][2] = 1;  // 标记为可升级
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
        // (getLevel for id 1) and mode 1 the getter used as current experience, and unknown ids or
        // modes return 0.
        int result = 0;
        if (mode == 0) {
            switch (id) {
                case 0: result = app.battle2.BattleScreen.getInstance().getLevel();      break;
                case 1: result = SkillScreen.getInstance().getLevel();       break;
                case 2: result = Hero.getInstance().getLevel();            break;
                case 3: result = SkillMenu.getInstance().getLevel();   break;
                case 4: result = HeiChaoSkillScreen.getInstance().getLevel(); break;
            }
        } else if (mode == 1) {
            switch (id) {
                case 0: result = app.battle2.BattleScreen.getInstance().getAttackRange();      break;
                case 1: result = SkillScreen.getInstance().getExperience();       break;
                case 2: result = Hero.getInstance().getMaxSp();            break;
                case 3: result = SkillMenu.getInstance().getMaxHp();   break;
                case 4: result = HeiChaoSkillScreen.getInstance().getCurExp(); break;
            }
        }
        return result;
    }

    /*
     * Draws and drives one battle scene: the static state and displayState codes pick what paint
     * renders, always starting with the background, then the player actors from playerUnits, then the
     * enemy actors from enemies, then optionally a darkening overlay, a skill effect animation and
     * floating numbers. The damage field doubles as the upward offset of those numbers, which are read
     * per slot from damageValues and flags, so clearFlags must run before new values are written.
     * prepareTurn reads the chosen skill row of the selected player actor to fill the cooldowns2 queue
     * and set the movement and auto flags. An effect plays by calling setPhase, then advanceFrame each
     * tick; when the effect ends, advanceFrame sets displayState to 2. The roll and rate helpers turn
     * levels and stats into random outcomes and percentages.
     */
    /**
     * Every branch repaints the full scene from the background up, so no earlier frame is relied
     * upon. Colours are RGB ints: 16777215 is 0xFFFFFF white, 16773120 is 0xFFF000, and 65280 is
     * 0x00FF00 green.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 6:
            case 17: {
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).paint(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paintOverlay(g);
                }
                // One number floats over the targeted enemy. With enemy slot (135, 80) and damage
                // 10, the text starts at (132, 40).
                if (damage > 0) {
                    if (flags[targetIndex]) {
                        g.setColor(16773120);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    if (damageValues[targetIndex] == -100) {
                        g.drawString("闪避", currentEnemyLayout[2 * targetIndex] - 3, currentEnemyLayout[2 * targetIndex + 1] - 30 - damage, 0);
                        break;
                    }
                    if (flags[targetIndex]) {
                        // The font is enlarged only for this string and set back to size 1
                        // afterwards, so later text keeps the normal size.
                        GameState.setFontSize(3);
                        g.setFont(GameState.font);
                    }
                    g.drawString("-" + damageValues[targetIndex], currentEnemyLayout[2 * targetIndex] - 3, currentEnemyLayout[2 * targetIndex + 1] - 30 - damage, 0);
                    if (flags[targetIndex]) {
                        GameState.setFontSize(1);
                        g.setFont(GameState.font);
                        break;
                    }
                    break;
                }
                break;
            }
            case 7:
            case 19: {
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).paint(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paintOverlay(g);
                }
                // Numbers float over player slots, placed through comboTable.
                if (damage > 0) {
                    if (flags[activeIndex]) {
                        g.setColor(16773120);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    // Paint itself changes state here: an unset -1 at the active slot becomes 0,
                    // so a 0 can then be drawn for it.
                    if (damageValues[activeIndex] == -1) {
                        damageValues[activeIndex] = 0;
                    }
                    if (damageValues[activeIndex] == -100) {
                        g.drawString("闪避", comboTable[2 * activeIndex] - 3, comboTable[2 * activeIndex + 1] - 30 - damage, 0);
                    }
                    else {
                        // Unless the active slot shows the label, every player slot with a value
                        // other than -1 gets its own number.
                        for (short i = 0; i < playerUnits.size(); ++i) {
                            if (flags[i]) {
                                g.setColor(16773120);
                            }
                            else {
                                g.setColor(16777215);
                            }
                            if (damageValues[i] != -1) {
                                if (damageValues[i] == -100) {
                                    g.drawString("闪避", comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                }
                                else {
                                    if (flags[i]) {
                                        GameState.setFontSize(3);
                                        g.setFont(GameState.font);
                                    }
                                    g.drawString("-" + damageValues[i], comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                    if (flags[i]) {
                                        GameState.setFontSize(1);
                                        g.setFont(GameState.font);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).paint(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paintOverlay(g);
                }
                break;
            case 11: {
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).paint(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paintOverlay(g);
                }
                // A green "+" number over the selected player slot; flags and the -100 label play
                // no part here.
                if (damage > 0) {
                    g.setColor(65280);
                    g.drawString("+" + damageValues[selectedIndex], comboTable[2 * selectedIndex] - 3, comboTable[2 * selectedIndex + 1] - 30 - damage, 0);
                    break;
                }
                break;
            }
            case 10:
                // Sub-states: 0 and 2 draw the plain scene, 1 adds the overlay and effect
                // animation, and 3 also draws the numbers.
                switch (displayState) {
                    case 0: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 1: {
                        // Unlike drawBackground, this draws the image without resetting the clip
                        // or font first.
                        g.drawImage(background, 0, 0, 0);
                        fillBackdrop(g);
                        for (int i = 0; i < playerUnits.size(); i++) {
                            ((Actor)playerUnits.elementAt(i)).paint(g);
                        }
                        for (int i = 0; i < enemies.size(); i++) {
                            ((Actor)enemies.elementAt(i)).paintOverlay(g);
                        }
                        drawAnimation(g);
                        break;
                    }
                    case 2: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 3: {
                        drawPhaseScene(g);
                        if (damage > 0) {
                            // In defending mode the numbers are green "+" values over player
                            // slots; otherwise they are enemy numbers over currentEnemyLayout,
                            // coloured by flags.
                            if (defending) {
                                for (short i = 0; i < playerUnits.size(); ++i) {
                                    if (damageValues[i] != -1) {
                                        g.setColor(65280);
                                        g.drawString("+" + damageValues[i], comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                    }
                                }
                                break;
                            }
                            for (short i = 0; i < enemies.size(); ++i) {
                                if (flags[i]) {
                                    g.setColor(16773120);
                                }
                                else {
                                    g.setColor(16777215);
                                }
                                if (damageValues[i] != -1) {
                                    if (damageValues[i] == -100) {
                                        g.drawString("闪避", currentEnemyLayout[i * 2] - 3, currentEnemyLayout[i * 2 + 1] - 30 - damage, 0);
                                    }
                                    else {
                                        if (flags[i]) {
                                            GameState.setFontSize(3);
                                            g.setFont(GameState.font);
                                        }
                                        g.drawString("-" + damageValues[i], currentEnemyLayout[i * 2] - 3, currentEnemyLayout[i * 2 + 1] - 30 - damage, 0);
                                        if (flags[i]) {
                                            GameState.setFontSize(1);
                                            g.setFont(GameState.font);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            case 12: {
                // Same sub-states as state 10, except that sub-state 3 always shows player-side
                // numbers, placed through comboTable.
                switch (displayState) {
                    case 0: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 1: {
                        g.drawImage(background, 0, 0, 0);
                        fillBackdrop(g);
                        for (int i = 0; i < playerUnits.size(); i++) {
                            ((Actor)playerUnits.elementAt(i)).paint(g);
                        }
                        for (int i = 0; i < enemies.size(); i++) {
                            ((Actor)enemies.elementAt(i)).paintOverlay(g);
                        }
                        drawAnimation(g);
                        break;
                    }
                    case 2: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 3: {
                        drawPhaseScene(g);
                        if (damage > 0) {
                            for (short i = 0; i < playerUnits.size(); ++i) {
                                if (flags[i]) {
                                    g.setColor(16773120);
                                }
                                else {
                                    g.setColor(16777215);
                                }
                                if (damageValues[i] != -1) {
                                    if (damageValues[i] == -100) {
                                        g.drawString("闪避", comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                    }
                                    else {
                                        if (flags[i]) {
                                            GameState.setFontSize(3);
                                            g.setFont(GameState.font);
                                        }
                                        g.drawString("-" + damageValues[i], comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                        if (flags[i]) {
                                            GameState.setFontSize(1);
                                            g.setFont(GameState.font);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Any exception is swallowed, for example when the background image is unset, so the actors
     * are still drawn on that frame.
     */
    private static void drawBackground(Graphics g) {
        try {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            g.setFont(GameState.font);
            g.drawImage(background, 0, 0, 0);
        }
        catch (Exception ex) {}
    }

    // Advances the effect animation; once it has run through, switches the display state to 2.
    private boolean advanceFrame() {
        // The frame count to reach is the length of row 0 of the chosen map set, which is the same
        // row drawFrameSprite indexes. A phase2 outside 0 to 4 never ends, and the method keeps
        // returning false.
        ++this.frame;
        switch (phase2) {
            case 0: {
                if (this.frame >= SpriteBank.getInstance().mapsSpFadong[0].length) {
                    this.frame = 0;
                    // displayState is static, so this change is seen by every later paint call.
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 1: {
                if (this.frame >= SpriteBank.getInstance().mapsHuifu[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 2: {
                if (this.frame >= SpriteBank.getInstance().mapsSpFeng[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 3: {
                if (this.frame >= SpriteBank.getInstance().mapsSpHuo[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 4: {
                if (this.frame >= SpriteBank.getInstance().mapsSpLeiNormal[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void drawAnimation(Graphics g) {
        // Each phase2 value passes the matching image, maps, frames and point data; other values
        // draw no effect.
        switch (phase2) {
            case 0: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpFadong, SpriteBank.getInstance().mapsSpFadong, SpriteBank.getInstance().framesSpFadong, SpriteBank.getInstance().pdataSpFadong);
                break;
            }
            case 1: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageHuifu, SpriteBank.getInstance().mapsHuifu, SpriteBank.getInstance().framesHuifu, SpriteBank.getInstance().pdataHuifu);
                break;
            }
            case 2: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpFeng, SpriteBank.getInstance().mapsSpFeng, SpriteBank.getInstance().framesSpFeng, SpriteBank.getInstance().pdataSpFeng);
                break;
            }
            case 3: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpHuo, SpriteBank.getInstance().mapsSpHuo, SpriteBank.getInstance().framesSpHuo, SpriteBank.getInstance().pdataSpHuo);
                break;
            }
            case 4: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpLeiNormal, SpriteBank.getInstance().mapsSpLeiNormal, SpriteBank.getInstance().framesSpLeiNormal, SpriteBank.getInstance().pdataSpLeiNormal);
                break;
            }
        }
    }

    private void drawFrameSprite(Graphics g, Image img, short[][] frameData, short[][] sprData, short[] pdata) {
        try {
            // The frame is wrapped by the row length. With 6 entries, frame 8 gives idx 2, and the
            // entry at idx picks which sprite list to draw.
            int idx = this.frame % frameData[0].length;
            ResourceUtil.drawSprites(img, g, sprData[frameData[0][idx]], pdata, this.baseX, this.baseY, 0, false);
        }
        catch (Exception ex) {
            // A failed draw is only printed, so one bad frame does not stop the paint.
            ex.printStackTrace();
        }
    }

    /**
     * nextInt() % bound lies strictly between -bound and bound, so abs gives 0 to bound-1. bound
     * must be nonzero, or the modulo throws.
     */
    private static int randomBelow(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    private void drawPhaseScene(Graphics g) {
        try {
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            DirectUtils.getDirectGraphics(g);
            // Stage 0 draws the normal scene; stages 1 to 3 draw the same darkened scene, with the
            // overlay between the background and the actors. Other stage values leave only the
            // clip set.
            switch (this.actionStage) {
                case 0: {
                    drawBackground(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).paint(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paintOverlay(g);
                    }
                    break;
                }
                case 1: {
                    g.drawImage(background, 0, 0, 0);
                    fillBackdrop(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).paint(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paintOverlay(g);
                    }
                    break;
                }
                case 2: {
                    g.drawImage(background, 0, 0, 0);
                    fillBackdrop(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).paint(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paintOverlay(g);
                    }
                    break;
                }
                case 3: {
                    g.drawImage(background, 0, 0, 0);
                    fillBackdrop(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).paint(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paintOverlay(g);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Darkens the screen with a black quad whose opacity comes from alpha.
    private void fillBackdrop(Graphics g) {
        // The quad is fixed at 176 by 208 pixels from the origin, whatever the clip size in
        // GameState.
        int[] xs = { 0, 176, 176, 0 };
        int[] ys = { 0, 0, 208, 208 };
        DirectGraphics dg;
        (dg = DirectUtils.getDirectGraphics(g)).fillPolygon(xs, 0, ys, 0, 4, this.alpha << 24);
    }

    /**
     * Resetting frame makes advanceFrame and drawFrameSprite start the new effect from its first
     * frame.
     */
    private void setPhase(short p) {
        phase2 = (byte)p;
        frame = 0;
    }

    /**
     * Every step sits inside one try block whose exceptions are swallowed silently, so a bad
     * selectedIndex or actionIndex leaves the fields partly updated.
     */
    public final void prepareTurn() {
        try {
            resetUnits();
            queueSize = 0;
            for (int i = 0; i < 8; ++i) {
                cooldowns2[i] = -1;
            }
            finished = false;
            // A skill row whose column 7 is not -1 puts a 0 in the first queue slot ahead of the
            // rest and sets finished.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][7] != -1) {
                cooldowns2[queueSize] = 0;
                finished = true;
                ++queueSize;
            }
            // The rule uses the tens digit of the skill code in column 0. For code 6412, 6412 %
            // 100 = 12 and 12 / 10 = 1, which is odd and not 7, so the multi-entry branch runs.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 % 2 != 0 && ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 != 7) {
                // Tens digit 5 queues one entry, the column 11 value, for each player actor whose
                // getActionKind() is not 3.
                if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 == 5) {
                    for (int i = 0; i < playerUnits.size(); i++) {
                        if (((Actor)playerUnits.elementAt(i)).getActionKind() != 3) {
                            cooldowns2[queueSize] = ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][11];
                            ++queueSize;
                        }
                    }
                }
                else {
                    // Any other odd digit except 7 queues one column 11 entry per enemy whose
                    // alive flag is set.
                    for (int i = 0; i < enemies.size(); i++) {
                        if (((Unit)enemies.elementAt(i)).active) {
                            cooldowns2[queueSize] = ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][11];
                            ++queueSize;
                        }
                    }
                }
            }
            else {
                // An even tens digit, or 7, queues exactly one entry.
                cooldowns2[queueSize] = ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][11];
                ++queueSize;
            }
            this.canMove = true;
            // An odd tens digit clears canMove, except for codes 6412 and 6213. Code 6213 gives 13
            // and a tens digit of 1, yet it keeps canMove true.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 % 2 != 0 && ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] != 6412 && ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] != 6213) {
                this.canMove = false;
            }
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 == 7) {
                this.canMove = true;
                this.autoBattle = false;
            }
            this.dirty = false;
            // Only tens digit 6 sets dirty, and it also clears canMove.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 == 6) {
                this.canMove = false;
                this.dirty = true;
            }
            // autoBattle is decided here on its own: it ends true only for a tens digit of 0 to 3.
            this.autoBattle = true;
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 > 3) {
                this.autoBattle = false;
            }
            // The counter is zeroed after filling, so the queued entries are the leading slots of
            // cooldowns2 that are not -1.
            queueSize = 0;
        }
        catch (Exception ex) {}
    }

    /**
     * Un-hides every actor on both sides, so no actor hidden in an earlier action stays hidden.
     */
    private static void resetUnits() {
        for (int i = 0; i < playerUnits.size(); ++i) {
            ((Actor)playerUnits.elementAt(i)).setHidden(false);
        }
        for (int i = 0; i < enemies.size(); ++i) {
            ((Actor)enemies.elementAt(i)).setHidden(false);
        }
    }

    /**
     * The enemy speed is scaled against the player's max HP, and a 5-point step per level of
     * difference is added. A zero max HP or a bad index throws, and the roll then counts as false.
     */
    private static boolean rollHit(short enemyIndex, short playerIndex) {
        try {
            int score = ((Unit)enemies.elementAt(enemyIndex)).speed;
            short hp1 = ((Actor)playerUnits.elementAt(playerIndex)).getEvasion();
            short lv1 = ((Actor)playerUnits.elementAt(playerIndex)).getLevel();
            int lv2 = ((Unit)enemies.elementAt(enemyIndex)).level;
            // With speed 3, max HP 300 and the enemy two levels higher: 3*100/300 = 1, *100 = 100,
            // /3 = 33, +10 -5 = 38, so rolls 0 to 38 (39 of 100) return true.
            int rate = score * 100 / hp1 * 100 / 3 + 5 * (lv2 - lv1) - 5;
            // The cap of 94 means that, at most, 95 of the 100 possible rolls succeed.
            if (rate > 94) {
                rate = 94;
            }
            if (randomBelow(100) <= rate) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * There is no try block here, so a bad index propagates to the caller.
     */
    private static boolean rollEvade(short playerIndex, short enemyIndex) {
        short lv1 = ((Actor)playerUnits.elementAt(playerIndex)).getLevel();
        int lv2 = ((Unit)enemies.elementAt(enemyIndex)).level;
        // This works out to 6 times the level gap plus 4. An enemy two levels higher gives 16, so
        // false comes up for 16 of 100 rolls; a gap of -1 or lower makes the rate 0 or less, and
        // the result is always true.
        int rate = lv2 - lv1 + 4 + (lv2 - lv1) * 5;
        if (randomBelow(100) < rate) {
            return false;
        }
        return true;
    }

    /**
     * Types 1 to 3 read the enemy's skillPower, expGain or dropRate, and any other type reads 0.
     * The result is 100 minus that value, so skillPower 20 gives 80; a failure returns 0.
     */
    private static short getArmorRate(short enemyIndex, short type) {
        try {
            int armor = 0;
            switch (type) {
                case 1: {
                    armor = ((Unit)enemies.elementAt(enemyIndex)).skillPower;
                    break;
                }
                case 2: {
                    armor = ((Unit)enemies.elementAt(enemyIndex)).expGain;
                    break;
                }
                case 3: {
                    armor = ((Unit)enemies.elementAt(enemyIndex)).dropRate;
                    break;
                }
            }
            return (short)(100 - armor);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * attackerIndex indexes enemies and defenderIndex indexes playerUnits, the reverse of the
     * rollEvade argument order.
     */
    private static boolean rollMiss(short attackerIndex, short defenderIndex) {
        try {
            short myLv = ((Actor)playerUnits.elementAt(defenderIndex)).getLevel();
            int enemyLv = ((Unit)enemies.elementAt(attackerIndex)).level;
            // This is 6 times the gap between the player's level and the enemy's level, plus 4. A
            // player two levels higher gives 16, so true comes up for 84 of 100 rolls.
            int threshold = myLv - enemyLv + 4 + (myLv - enemyLv) * 5;
            if (randomBelow(100) >= threshold) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            ResourceUtil.log(e.toString());
            // A failure is logged and counted as true.
            return true;
        }
    }

    /**
     * Types 1 to 3 read the player's magicPower, armorRating or evadeRating. Unlike getArmorRate,
     * a failure is logged and result stays 0, so the method returns 100 rather than 0.
     */
    private static short getMagicRate(short playerIndex, short type) {
        int result = 0;
        try {
            switch (type) {
                case 1: {
                    result = ((Actor)playerUnits.elementAt(playerIndex)).magicPower;
                    break;
                }
                case 2: {
                    result = ((Actor)playerUnits.elementAt(playerIndex)).armorRating;
                    break;
                }
                case 3: {
                    result = ((Actor)playerUnits.elementAt(playerIndex)).evadeRating;
                    break;
                }
            }
        }
        catch (Exception e) {
            ResourceUtil.log(e.toString());
        }
        return (short)(100 - result);
    }

    /**
     * Returns every slot to the no-number state (-1), which paint skips, and turns off the
     * highlight and the defending mode. It covers exactly four slots, matching the array sizes.
     */
    private void clearFlags() {
        try {
            this.defending = false;
            for (int i = 0; i < 4; ++i) {
                this.flags[i] = false;
            }
            for (short i = 0; i < 4; ++i) {
                this.damageValues[i] = -1;
            }
        }
        catch (Exception ex) {}
    }

	/*
	 * Resolves one battle action at a time: an enemy's basic attack on an ally, and a set of numbered
	 * skills cast through app.battle2.BattleScreen, SkillScreen or Hero. Each action method calls clearFlags
	 * first and reads the skill's parameter row. Where the skill has an hp gate, it checks the
	 * caster's hp against index 5 of that row. It then writes per-slot results into damageValues and
	 * critical marks into flags, consumes the skill, and sets cooldown from index 7. The unit
	 * lists are static Vectors shared by every instance, and selectedIndex, activeIndex,
	 * targetIndex2, targetIndex and currentTurn must be set before an action runs. Any
	 * exception makes the method give up quietly, and results already written stay in place.
	 */
	/**
	 * 적의 일반 공격이 아군(activeIndex)에게 주는 피해를 계산한다.
	 */
	private void attack() {
		try {
			this.clearFlags();
			// The enemy index is currentTurn minus the number of allies; with 3 allies, an
			// currentTurn of 4 gives enemy 1. A failed hit check stores -100 and returns before
			// any status slot is read, so no reflect, nullify or redirect status is used up on a
			// miss.
			if (rollHit(
					(short) (currentTurn - playerUnits.size()),
					activeIndex) == false) {
				this.damageValues[activeIndex] = -100;
				return;
			}
			// The enemy's agility serves as its critical chance and is compared against
			// randomBelow(100) further down.
			short enemyCritRate = (short) ((Unit) enemies
					.elementAt((short) (currentTurn - playerUnits.size()))).agility;
			int hitResult2 = 0;
			// Integer division runs left to right. For example, defense 300 against an enemy of
			// level 11 gives 2100/10 = 210, then 210/20 = 10, then 10/10 = 1. That 1 becomes the
			// percent cut below.
			int defenseReduction = ((Actor) playerUnits.elementAt(activeIndex)).getDefense() * 7
					/ 10
					/ (((Unit) enemies.elementAt((short) (currentTurn - playerUnits
							.size()))).level + 9) / 10;
			int reflectDamage = 0;
			short bi;
			// Only the ally's two status slots are scanned. A later match overwrites reflectDamage
			// rather than adding to it, and every match removes its own timer, so each effect is
			// spent on this hit.
			for (bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(activeIndex)).buffs[bi] == 6471) {
					reflectDamage = HeiChaoSkillScreen.getInstance()
							.getAttackPower() / 2;
					((Actor) playerUnits.elementAt(activeIndex))
							.removeSkillTimer((short) 6471);
				}
				if (((Actor) playerUnits.elementAt(activeIndex)).buffs[bi] == 6172) {
					reflectDamage = SkillScreen.getInstance()
							.getAttackPower() / 2;
					((Actor) playerUnits.elementAt(activeIndex))
							.removeSkillTimer((short) 6172);
				}
				if (((Actor) playerUnits.elementAt(activeIndex)).buffs[bi] == 6161) {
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
			if ((hitResult2 = ((((Unit) enemies.elementAt((short) (currentTurn - playerUnits
					.size()))).attack / 3)
					* (randomBelow(6) + 95) / 100)
					* (100 - defenseReduction) / 100 - reflectDamage) < 0)
				hitResult2 = 0;
			// The critical roll comes after the clamp, so a clamped 0 stays 0. A 27 becomes 27*3/2
			// = 40.
			if (randomBelow(100) < enemyCritRate) {
				this.flags[activeIndex] = true; // 크리티컬 플래그 설정
				hitResult2 = hitResult2 * 3 / 2; // 크리티컬 데미지 = 기본 공격의 1.5배
			}
			boolean isTaunted = false;
			// The second slot scan runs after the critical roll, so 6363 zeroes the damage even
			// when the hit was critical.
			for (bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(activeIndex)).buffs[bi] == 6071)
					isTaunted = true; // 6071 상태: 피해를 다른 아군이 대신 받는다
				if (((Actor) playerUnits.elementAt(activeIndex)).buffs[bi] == 6363) {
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
					if (((Actor) playerUnits.elementAt(tauntTarget)).getSubType() == 0) {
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
			this.clearFlags();
			// Row entries used here: index 1 is the damage percent, index 7 feeds the cooldown,
			// and index 12 is passed to getArmorRate. This skill has no hp gate.
			short[] zeroFlags3 = app.battle2.BattleScreen.getInstance().getSkillData(6001);
			if (rollEvade(selectedIndex, targetIndex) == false) {
				this.damageValues[targetIndex] = -100;
			} else {
				short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
						.getLuck();
				int hitResult6 = 0;
				// Example: param[1] of 150 with attack power 80 gives 12000/100 = 120. An armor
				// rate of 90 then gives 108, and a critical raises it to 162.
				hitResult6 = zeroFlags3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetIndex, zeroFlags3[12]) / 100;
				if (randomBelow(100) < critRate4) {
					this.flags[targetIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetIndex] = (short) hitResult6;
			}
			// In battleMode 4 the target's damage is forced to 24 even after a miss, and
			// consumeSkill is skipped. The cooldown is still set.
			if (this.battleMode == 4) {
				this.damageValues[targetIndex] = 24;
			} else
				app.battle2.BattleScreen.getInstance().useSkill((short) 6001);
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
		// When verifyChecksum15 returns true, the method returns false before clearFlags, so
		// no field changes.
		if (ResourceLoader.verifyChecksum15())
			return false;
		try {
			this.clearFlags();
			short[] zeroFlags3 = app.battle2.BattleScreen.getInstance().getSkillData(6011);
			// If the hp gate fails, the method returns after clearFlags but before any
			// damage is written or the skill is consumed.
			if (app.battle2.BattleScreen.getInstance().currentMp < zeroFlags3[5]) {
			    return false;
			}
			
			// The caster's luck is read once, but the critical roll is made separately for each
			// enemy.
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex)).getLuck();
			for (short ei = 0; ei < enemies.size(); ei++) {
				// Inactive enemies are skipped, so their slots keep whatever clearFlags left
				// in them.
				if (!((Unit) enemies.elementAt(ei)).active) continue;
				if (rollEvade(selectedIndex, ei)) {
					int hitResult6 = 0;
					hitResult6 = zeroFlags3[1]
							* ((Actor) playerUnits.elementAt(selectedIndex))
									.getAttackPower()
							/ 100
							* this.getArmorRate(ei, zeroFlags3[12]) / 100;
					if (randomBelow(100) < critRate4) {
						this.flags[ei] = true;
						hitResult6 = hitResult6 * 3 / 2;
					}
					this.damageValues[ei] = (short) hitResult6;
				} else {
					this.damageValues[ei] = -100; // Miss
				}
			}
			app.battle2.BattleScreen.getInstance().useSkill((short) 6011);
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
			this.clearFlags();
			short[] critRate3 = app.battle2.BattleScreen.getInstance().getSkillData(6002);
			// The hp gate comes before the hit check, so a failed gate leaves the target's slot
			// unwritten.
			if (app.battle2.BattleScreen.getInstance().currentMp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (rollEvade(selectedIndex, targetIndex) == false) {
				this.damageValues[targetIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = critRate3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4) {
					this.flags[targetIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetIndex] = (short) hitResult6;
			}
			app.battle2.BattleScreen.getInstance().useSkill((short) 6002);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6071: 아군 하나(targetIndex2)에게 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean buffTarget() {
		try {
			this.clearFlags();
			short[] critRate3 = app.battle2.BattleScreen.getInstance().getSkillData(6071);
			((Actor) playerUnits.elementAt(targetIndex2)).addSkillTimer(
					critRate3[0], (short) Math.abs(critRate3[2]));
			app.battle2.BattleScreen.getInstance().useSkill((short) 6071);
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
			this.clearFlags();
			short[] critRate3 = app.battle2.BattleScreen.getInstance().getSkillData(6062);
			if (app.battle2.BattleScreen.getInstance().currentMp < critRate3[5])
				return false; // HP 부족
			// The timer goes on the app.battle2.BattleScreen instance itself rather than on an Actor in
			// playerUnits.
			app.battle2.BattleScreen.getInstance().addSkillTimer(critRate3[0],
					(short) Math.abs(critRate3[2]));
			app.battle2.BattleScreen.getInstance().useSkill((short) 6062);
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
			this.clearFlags();
			short[] critRate3 = app.battle2.BattleScreen.getInstance().getSkillData(6063);
			if (app.battle2.BattleScreen.getInstance().currentMp < critRate3[5])
				return false; // HP 부족
			app.battle2.BattleScreen.getInstance().addSkillTimer(critRate3[0],
					(short) Math.abs(critRate3[2]));
			app.battle2.BattleScreen.getInstance().useSkill((short) 6063);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6141: 아군 하나(targetIndex2)에게 피해.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean chargeSkill() {
		Object mgr = null;
		if (ResourceLoader.verifyChecksum9())
			return false;
		try {
			this.clearFlags();
			this.defending = true;
			// Parameters and the hp gate come from SkillScreen. The damage is written to the ally
			// slot targetIndex2 without a hit check or an armor rate, and only the critical
			// roll uses the caster's luck.
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6141);
			if (SkillScreen.getInstance().currentMp < critRate3[5])
				return false; // HP 부족
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			int hitResult6 = 0;

			hitResult6 = critRate3[1]
					* ((Actor) playerUnits.elementAt(selectedIndex))
							.getAttackPower() / 100;
			if (randomBelow(100) < critRate4) {
				this.flags[targetIndex2] = true;
				hitResult6 = hitResult6 * 3 / 2;
			}
			this.damageValues[targetIndex2] = (short) hitResult6;

			SkillScreen.getInstance().useSkill((short) 6141);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6142: 아군 하나(targetIndex2)의 기술 대기열을 비운다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean cleanseTarget() {
		try {
			this.clearFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6142);
			if (SkillScreen.getInstance().currentMp < critRate3[5])
				return false;
			((Actor) playerUnits.elementAt(targetIndex2)).clearStatus();
			SkillScreen.getInstance().useSkill((short) 6142);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6143: HP가 0인 아군(targetIndex2)의 HP/MP를 비율만큼 회복.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean reviveUnit() {
		try {
			this.clearFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6143);
			// Only an ally at exactly 0 hp is restored, by param[1] percent of maxHp and param[2]
			// percent of maxMp. For example, 30 percent of a maxHp of 250 adds 75. An ally above 0
			// hp still costs the skill and the cooldown.
			if (((Actor) playerUnits.elementAt(targetIndex2)).currentHp == 0) {
				((Actor) playerUnits.elementAt(targetIndex2))
						.addHp(critRate3[1]
								* ((Actor) playerUnits.elementAt(targetIndex2)).maxHp
								/ 100);
				((Actor) playerUnits.elementAt(targetIndex2))
						.addMp(critRate3[2]
								* ((Actor) playerUnits.elementAt(targetIndex2)).maxMp
								/ 100);
			}
			SkillScreen.getInstance().useSkill((short) 6143);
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
			this.clearFlags();
			this.defending = true;
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6151);
			if (SkillScreen.getInstance().currentMp < critRate3[5]) {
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
					this.flags[at] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[at] = (short) hitResult6;
			}
			SkillScreen.getInstance().useSkill((short) 6151);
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
			this.clearFlags();
			// This skill has no hp gate, unlike the SkillScreen skills around it, so it only fails
			// through an exception.
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6101);
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (rollEvade(selectedIndex, targetIndex) == false) {
				this.damageValues[targetIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = critRate3[1]
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4) {
					this.flags[targetIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetIndex] = (short) hitResult6;
			}
			SkillScreen.getInstance().useSkill((short) 6101);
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
			this.clearFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6161);
			if (SkillScreen.getInstance().currentMp < critRate3[5]) {
				return false;
			}
			// The timer is placed on the SkillScreen instance, using the same id and magnitude
			// rules as the ally-targeted timers.
			SkillScreen.getInstance().addSkillTimer(critRate3[0], (short)Math.abs(critRate3[2]));
			SkillScreen.getInstance().useSkill((short) 6161);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6172: 아군 하나(targetIndex2)에게 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean healAlly() {
		try {
			this.clearFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6172);
			// Same timer rule as buffTarget, but gated on SkillScreen hp and consumed through
			// SkillScreen.
			if (SkillScreen.getInstance().currentMp < critRate3[5])
				return false;
			((Actor) playerUnits.elementAt(targetIndex2)).addSkillTimer(
					critRate3[0], (short) Math.abs(critRate3[2]));
			SkillScreen.getInstance().useSkill((short) 6172);
			this.cooldown = (short) (72 * critRate3[7] / 100);
			return true;
		} catch (Exception ioe) {
			return false;
		}
	}

	/**
	 * 기술 6173: 아군 하나(targetIndex2)에게 지속 효과를 건다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean shieldAlly() {
		try {
			this.clearFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6173);
			// Identical in flow to healAlly apart from the parameter row 6173.
			if (SkillScreen.getInstance().currentMp < critRate3[5])
				return false;
			((Actor) playerUnits.elementAt(targetIndex2)).addSkillTimer(
					critRate3[0], (short) Math.abs(critRate3[2]));
			SkillScreen.getInstance().useSkill((short) 6173);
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
			this.clearFlags();
			short[] critRate3 = SkillScreen.getInstance().getSkillData(6152);
			if (SkillScreen.getInstance().currentMp < critRate3[5]) {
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
				((Actor) playerUnits.elementAt(ci)).clearStatus();
			}
			SkillScreen.getInstance().useSkill((short) 6152);
			// SkillScreen hp and mp are zeroed after consumeSkill. The cooldown uses -1 instead of
			// the param[7] formula.
			SkillScreen.getInstance().currentMp = 0;
			SkillScreen.getInstance().currentHp = 0;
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
			this.clearFlags();
			short[] critRate3 = Hero.getInstance().getSkillData(6201);
			if (Hero.getInstance().currentMp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (rollEvade(selectedIndex, targetIndex) == false) {
				this.damageValues[targetIndex] = -100;
			} else {
				int hitResult6 = 0;
				// Hero skills take the absolute value of param[1] for damage and add param[2] to
				// the caster's luck for the critical chance. For example, luck 10 plus param[2] of
				// 15 means a roll below 25 crits.
				hitResult6 = Math.abs(critRate3[1])
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4
						+ (int) critRate3[2]) {
					this.flags[targetIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetIndex] = (short) hitResult6;
			}
			Hero.getInstance().useSkill((short) 6201);
			int skillReloadRatio1 = 0;
			short bi;
			// The 6261 check reads the caster's Actor status slots, takes its percent from
			// app.battle2.BattleScreen's 6261 row, and removes the timer from Hero. A param[1] of 20 gives a
			// ratio of 80.
			for (bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[bi] == 6261) {
					short[] reloadArr1 = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
			this.clearFlags();
			short[] critRate3 = Hero.getInstance().getSkillData(6202);
			if (Hero.getInstance().currentMp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (rollEvade(selectedIndex, targetIndex) == false) {
				this.damageValues[targetIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = Math.abs(critRate3[1])
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4
						+ (int) critRate3[2]) {
					this.flags[targetIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetIndex] = (short) hitResult6;
			}
			// Consumption happens after damage is written, so a failed hp gate above costs
			// nothing.
			Hero.getInstance().useSkill((short) 6202);
			int skillReloadRatio2 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[bi] == 6261) {
					short[] reloadArr2 = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
			this.clearFlags();
			short[] critRate3 = Hero.getInstance().getSkillData(6211);
			if (Hero.getInstance().currentMp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			// Inactive enemies are skipped. Active ones get either damage or -100, each with its
			// own hit check and critical roll.
			for (short ai = 0; ai < enemies.size(); ai++) {
				if (!((Unit) enemies.elementAt(ai)).active) continue;
				if (rollEvade(selectedIndex, ai)) {
					int hitResult6 = 0;
					hitResult6 = Math.abs(critRate3[1])
							* ((Actor) playerUnits.elementAt(selectedIndex))
									.getAttackPower()
							/ 100
							* this.getArmorRate(ai, critRate3[12]) / 100;
					if (randomBelow(100) < critRate4
							+ (int) critRate3[2]) {
						this.flags[ai] = true;
						hitResult6 = hitResult6 * 3 / 2;
					}
					this.damageValues[ai] = (short) hitResult6;
				} else {
					this.damageValues[ai] = -100;
				}
			}
			Hero.getInstance().useSkill((short) 6211);
			int skillReloadRatio3 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[bi] == 6261) {
					short[] reloadArr3 = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
			this.clearFlags();
			// Same flow as strikeSingle with the 6203 row. The 6261 reduction is removed from Hero
			// whichever Hero skill uses it.
			short[] critRate3 = Hero.getInstance().getSkillData(6203);
			if (Hero.getInstance().currentMp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			if (rollEvade(selectedIndex, targetIndex) == false) {
				this.damageValues[targetIndex] = -100;
			} else {
				int hitResult6 = 0;
				hitResult6 = Math.abs(critRate3[1])
						* ((Actor) playerUnits.elementAt(selectedIndex))
								.getAttackPower() / 100
						* this.getArmorRate(targetIndex, critRate3[12]) / 100;
				if (randomBelow(100) < critRate4
						+ (int) critRate3[2]) {
					this.flags[targetIndex] = true;
					hitResult6 = hitResult6 * 3 / 2;
				}
				this.damageValues[targetIndex] = (short) hitResult6;
			}
			Hero.getInstance().useSkill((short) 6203);
			int skillReloadRatio4 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[bi] == 6261) {
					short[] reloadArr4 = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
	 * Hero 기술 6212: 활성 상태인 모든 적에게 피해. 기술 소모는 비용 확인 뒤에 일어난다.
	 * 
	 * @return 기술 사용 성공 여부
	 */
	private boolean multiTargetFocus() {
	    try {
	        this.clearFlags();
	        // The hp gate reads Hero hp before the skill is consumed, so returning false there
	        // costs nothing.
	        short[] critRate3 = Hero.getInstance().getSkillData(6212);
	        if (Hero.getInstance().currentMp < critRate3[5]) {
	            return false;
	        }
	        Hero.getInstance().useSkill((short)6212);
	        short damageCalcFlag = ((Actor)playerUnits.elementAt(selectedIndex)).getLuck();
	        for (short ei = 0; ei < enemies.size(); ei++) {
	            if (!((Unit)enemies.elementAt(ei)).active) continue;
	            if (rollEvade(selectedIndex, ei)) {
	                int hitResult6 = 0;
	                hitResult6 = Math.abs(critRate3[1]) * ((Actor)playerUnits.elementAt(selectedIndex)).getAttackPower() / 100 * this.getArmorRate(ei, critRate3[12]) / 100;
	                if (randomBelow(100) < damageCalcFlag + (int)critRate3[2]) {
	                    this.flags[ei] = true;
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
				if (((Actor)playerUnits.elementAt(selectedIndex)).buffs[bi] == 6261) {
					short[] reloadArr3 = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
			this.clearFlags();
			short[] critRate3 = Hero.getInstance().getSkillData(6213);
			if (Hero.getInstance().currentMp < critRate3[5])
				return false;
			short critRate4 = ((Actor) playerUnits.elementAt(selectedIndex))
					.getLuck();
			for (short ai = 0; ai < enemies.size(); ai++) {
				if (!((Unit) enemies.elementAt(ai)).active) continue;
				if (rollEvade(selectedIndex, ai)) {
					// Only the chosen enemy gets the full param[1] damage. Every other active
					// enemy is computed from param[2] instead.
					if (ai == targetIndex) {
						int hitResult6 = 0;
						hitResult6 = Math.abs(critRate3[1])
								* ((Actor) playerUnits.elementAt(selectedIndex))
										.getAttackPower()
								/ 100
								* this.getArmorRate(ai, critRate3[12]) / 100;
						if (randomBelow(100) < critRate4
								+ (int) critRate3[2]) {
							this.flags[ai] = true;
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
							this.flags[ai] = true;
							hitResult2 = hitResult2 * 3 / 2;
						}
						this.damageValues[ai] = (short) hitResult2;
					}
				} else {
					this.damageValues[ai] = -100;
				}
			}
			// The skill is consumed only after every enemy slot has been written.
			Hero.getInstance().useSkill((short) 6213);
			int skillReloadRatio5 = 0;
			for (short bi = 0; bi < 2; bi++) {
				if (((Actor) playerUnits.elementAt(selectedIndex)).buffs[bi] == 6261) {
					short[] reloadArr5 = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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

    /*
     * Works out the result of one battle action before it is shown. Each private plan method checks
     * the caster's MP against the skill's cost in column 5 and rolls evasion and critical hits. It
     * writes a result for each slot into damageValues and crit marks into flags, then charges the
     * skill and sets cooldown from column 7. Player actions read the acting party member from
     * playerUnits at selectedIndex, and aim at enemies through targetIndex or at allies through
     * targetIndex2. Enemy actions take the attacker at currentTurn minus the party size and hit the party
     * member at activeIndex. Buffs sit in each actor's two activeBuffs slots, and some of them are
     * used up while damage is worked out.
     */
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();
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
                    if(((Actor)playerUnits.elementAt(this.selectedIndex)).buffs[slot] == 6261) {
                        short[] buffSkill = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();

                // The loop runs to enemies.size(), so with more than four enemies damageValues
                // throws, and the method returns false before the skill is charged.
                for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                    if(((Unit)enemies.elementAt(enemy)).active) {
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
                    if(((Actor)playerUnits.elementAt(this.selectedIndex)).buffs[slot] == 6261) {
                        short[] buffSkill = app.battle2.BattleScreen.getInstance().getSkillData(6261);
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();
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
            short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();

            for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                if(((Unit)enemies.elementAt(enemy)).active) {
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();

                for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                    if(((Unit)enemies.elementAt(enemy)).active) {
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();

                // the chosen target takes the main rate, the other enemies the splash rate
                for(short enemy = 0; enemy < enemies.size(); ++enemy) {
                    if(((Unit)enemies.elementAt(enemy)).active) {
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
     * Works out an amount for the ally at targetIndex2 as attack power times column 1 over 100, with
     * no evade roll and no armor rate, and stores it in damageValues at targetIndex2. Column 1 keeps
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
                short critRate = ((Actor)playerUnits.elementAt(this.selectedIndex)).getLuck();
                int bonus = 0;
                int attackPower = ((Actor)playerUnits.elementAt(this.selectedIndex)).getAttackPower();
                int amount = attackPower * skill[1] / 100;
                // The crit roll uses crit rate alone and marks flags at targetIndex2; an amount of 80
                // becomes 120.
                if(randomBelow(100) < critRate) {
                    this.flags[this.targetIndex2] = true;
                    amount = amount * 3 / 2;
                }

                this.damageValues[this.targetIndex2] = (short)amount;
                HeiChaoSkillScreen.getInstance().useSkill((short)6441);
                this.cooldown = (short)(72 * skill[7] / 100);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Calls clearStatus on the ally at targetIndex2 and charges 6442; no amount is stored and no crit
     * is rolled.
     */
    private boolean planRefresh() {
        try {
            this.clearFlags();
            short[] skill = HeiChaoSkillScreen.getInstance().getSkillData(6442);
            if(HeiChaoSkillScreen.getInstance().currentMp < skill[5]) {
                return false;
            } else {
                ((Actor)playerUnits.elementAt(this.targetIndex2)).clearStatus();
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
                if(((Actor)playerUnits.elementAt(this.targetIndex2)).currentHp == 0) {
                    ((Actor)playerUnits.elementAt(this.targetIndex2)).addHp(((Actor)playerUnits.elementAt(this.targetIndex2)).maxHp * skill[1] / 100);
                    ((Actor)playerUnits.elementAt(this.targetIndex2)).addMp(((Actor)playerUnits.elementAt(this.targetIndex2)).maxMp * skill[2] / 100);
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
     * Adds a timer for skill[0] with count 1 on the ally at targetIndex2. The enemy plans find 6471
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
                ((Actor)playerUnits.elementAt(this.targetIndex2)).addSkillTimer(skill[0], (short)1);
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
                ((Actor)playerUnits.elementAt(this.targetIndex2)).addSkillTimer(skill[0], (short)Math.abs(skill[2]));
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
                    if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6471) {
                        reduction = HeiChaoSkillScreen.getInstance().getAttackPower() / 2;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6471);
                    }

                    if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6172) {
                        reduction = SkillScreen.getInstance().getAttackPower() / 2;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6172);
                    }

                    if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6161) {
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
                    if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6071) {
                        covered = true;
                    }

                    if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6363) {
                        damage = 0;
                        ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6363);
                    }
                }

                // a covered target passes the hit on to the first member with id 0
                if(covered) {
                    // When no member has character id 0, the loop ends without writing anything,
                    // so the target's slot is not written and the 6071 timer stays.
                    for(short member = 0; member < playerUnits.size(); ++member) {
                        if(((Actor)playerUnits.elementAt(member)).getSubType() == 0) {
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
                        if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6471) {
                            reduction = HeiChaoSkillScreen.getInstance().getAttackPower() / 2;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6471);
                        }

                        if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6172) {
                            reduction = SkillScreen.getInstance().getAttackPower() / 2;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6172);
                        }

                        if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6161) {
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
                        if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6071) {
                            covered = true;
                        }

                        if(((Actor)playerUnits.elementAt(this.activeIndex)).buffs[slot] == 6363) {
                            damage = 0;
                            ((Actor)playerUnits.elementAt(this.activeIndex)).removeSkillTimer((short)6363);
                        }
                    }

                    // a covered target passes the hit on to the first member with id 0
                    if(covered) {
                        for(short member = 0; member < playerUnits.size(); ++member) {
                            if(((Actor)playerUnits.elementAt(member)).getSubType() == 0) {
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
                        if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
            // 0 is overwritten with getCurrentHp() + 1, even when slot 0 was not the target.
            if (battleMode == 7 && hasBonus) {
                damageValues[0] = (short) (((Actor) playerUnits.elementAt(0)).getCurrentHp() + 1);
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
                        if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
                                if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
                                if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
                                 if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
                                skillBonus = (SkillScreen.getInstance().getAttackPower()/2) * SkillScreen.getInstance().skillTable[5][1] / 100;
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
                                if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
                                 if (((Actor) playerUnits.elementAt(e)).getSubType() == 0) {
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
