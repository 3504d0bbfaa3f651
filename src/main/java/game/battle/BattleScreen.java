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
package game.battle;

import actor.Actor;
import game.stage.Unit;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import game.story.StoryController;

public final class BattleScreen {
  /**
   * Per-combatant wait values, indexed like currentTurn with players first and then enemies; enemy
   * attacks set an entry to 48 and player attacks set it from damageBuffer or to 72.
   */
  public static short[] cooldowns;
  /**
   * Written together with cooldowns whenever a player's attack resolves, with the same value, so
   * both hold the delay that attack set.
   */
  public static short[] baseDelays;
  private short frameCount = 0;
  /**
   * Slot in playerUnits of the acting player, or -1 while no player action is under way; states 6,
   * 10, 11 and 17 index with it.
   */
  public short selectedIndex = -1;
  /**
   * Combined turn index: values below playerUnits.size() are players, and larger values map to
   * enemies by subtracting that size, e.g. with 3 players currentTurn 4 is enemies.elementAt(1).
   */
  private short currentTurn = -1;
  /**
   * Player slot an enemy action aims at, from chooseTargetSlot; -1 means the enemy skill has no
   * single target and state 12 walks every player with loadHuifu() not 0.
   */
  public short activeIndex = -1;
  /**
   * Command menu cursor for states 2 and 15, clamped to 0..3, or to 0..2 in state 2 when
   * battleMode is not 0.
   */
  public short menuCursor = 1;
  /**
   * Ally slot chosen while picking a skill target in state 5; it moves one slot per key press and
   * is clamped to the player list.
   */
  public short targetIndex2 = -1;
  /**
   * Enemy slot chosen in states 4, 5 and 16; moving it skips enemies whose alive flag is false.
   */
  public short targetIndex = -1;
  public static boolean battleOver = false;
  public static boolean active = false;
  /**
   * Two-step counter for states 6, 7, 17 and 19: 0 waits on the attacker's animation, 1 runs the
   * closing delay. Reset to 0 on the transitions into states 3, 17 and 18.
   */
  private short actionCount2 = 0;
  public static Vector playerUnits = null;
  public static Vector enemies = null;
  /**
   * Rows indexed by enemy skill id: column 3 is passed to setPhase when the skill starts, and
   * column 5 is a percentage of 48 that becomes the enemy's cooldown afterwards.
   */
  private static short[][] levelTable;
  private short turnCounter = 0;
  /**
   * Skill row of the most recent enemy skill; state 12 reads levelTable[lastIndex][5] from it when
   * the skill ends.
   */
  private short lastIndex = -1;
  /**
   * Mode 7 enables the HP threshold check in state 1 and, once hasBonus is set, forces choice 2 in
   * state 3; any mode other than 0 also caps the state-2 menu at 2.
   */
  public short battleMode = 0;
  /**
   * Percentage of enemy 0's maxHp2 below which battleMode 7 switches to state 3 with hasBonus set.
   */
  private short lastTarget = -1;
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
   */
  private static byte state = 0;
  /**
   * Sub-phase inside states 10 and 12: 0 sets up and fades in, 1 steps frames through
   * advanceFrame(), 2 moves to the next phase or target, 3 fades out and resolves.
   */
  private static byte displayState = 0;
  private static short[] offsets = {50, 120};
  private int baseX = 100;
  private int baseY = 100;
  /**
   * Overlay level raised by 50 per tick up to 150 and lowered by 50 down to 0, so each fade takes
   * four ticks (50, 100, 150, then 200 capped to 150).
   */
  int alpha = 0;
  private static Image image;
  /**
   * Step inside the current displayState; its meaning depends on the sub-phase, e.g. in
   * displayState 3 the value 1 is the fade-out and 0 the closing delay.
   */
  public short actionStage = 0;
  /**
   * Counts ticks before a player skill starts in state 10; once it passes 3 the attacker is posed
   * and startSkill() runs.
   */
  public short spawnY = 0;
  /**
   * Per-player cooldown values copied into cooldowns and baseDelays when a state-6 attack
   * resolves.
   */
  private short[] damageBuffer = new short[4];
  /**
   * Used as a tick counter: each waiting tick adds 4 and the wait ends once it exceeds 20, which
   * from 0 takes six ticks (4, 8, 12, 16, 20, 24).
   */
  public short damage = 0;
  /**
   * Row of the acting player's skillTable that state 5 reads to decide whether the skill targets
   * enemies or allies.
   */
  public short actionIndex = 0;
  /**
   * Phase ids of the current player skill, played in order from index 0; a -1 entry ends the list
   * early and at most indices 0 to 5 are played.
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
   */
  public short[] damageValues = new short[4];
  private boolean[] flags = {false, false, false, false};
  private boolean locked = false;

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
                ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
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
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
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
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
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
                  // every player with loadHuifu() not 0.
                  activeIndex = -1;
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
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
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
                  state = (byte)7;
                  attack();
                  damage = 0;
                }
                else if ((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy < 8)
                {
                  activeIndex = chooseTargetSlot((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).criticalRate);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                  ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
                  setPhase(levelTable[(short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion][3]);
                  lastIndex = (short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy;
                  runPhase((short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion);
                  state = (byte)12;
                  displayState = (byte)0;
                  damage = 0;
                }
                else
                {
                  activeIndex = -1;
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setFocused(true);
                  ((Unit)enemies.elementAt(currentTurn - playerUnits.size())).setAction(2);
                  setPhase(levelTable[(short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).evasion][3]);
                  lastIndex = (short)((Unit)enemies.elementAt(currentTurn - playerUnits.size())).accuracy;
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
                ((Actor)playerUnits.elementAt(selectedIndex)).setAction(0);
                this.actionCount2 = 1;
                ((Unit)enemies.elementAt(targetIndex)).setAction(10);
              }
              break;
            case 1:
              // The six-tick delay starts only after the enemy has left action 10.
              if (((Unit)enemies.elementAt(targetIndex)).getAction() != 10)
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
              if (((Unit)enemies.elementAt(currentTurn - playerUnits.size())).getAction() != 3)
              {
                actionCount2 = 1;
                ((Actor)playerUnits.elementAt(activeIndex)).setAction(10);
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
                      ((Actor)playerUnits.elementAt(selectedIndex)).setAction(2);
                      ((Actor)playerUnits.elementAt(selectedIndex)).setStance((byte)1);
                      ((Actor)playerUnits.elementAt(selectedIndex)).selected = true;
                      this.queueSize = 0;
                      startSkill();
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
                  // unload1000() is false, or the first defending player. Any actor chosen other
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
                        if ((((Actor)enemies.elementAt(i)).defending) &&
                          (((Unit)enemies.elementAt(i)).alive == true))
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
                        if ((!((Actor)enemies.elementAt(i)).unload1000()) &&
                          (((Unit)enemies.elementAt(i)).alive == true))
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
                        if (((Actor)playerUnits.elementAt(i)).defending)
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
                      ((Unit)enemies.elementAt(i)).setAction(10);
                    }
                  }
                  displayState = (byte)3;
                  break;
                }
                if (this.cooldowns2[this.queueSize] == -1)
                {
                  this.actionStage = 1;
                  for (int i = 0; i < enemies.size(); i++) {
                    if ((((Unit)enemies.elementAt(i)).alive == true) &&
                      (((Unit)enemies.elementAt(i)).hidden == true)) {
                      ((Unit)enemies.elementAt(i)).setAction(10);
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
                      if ((((Actor)enemies.elementAt(i)).defending) &&
                        (((Unit)enemies.elementAt(i)).alive == true))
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
                        if (!((Actor)playerUnits.elementAt(i)).unload1000())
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
                      if ((!((Actor)enemies.elementAt(i)).unload1000()) &&
                        (((Unit)enemies.elementAt(i)).alive == true))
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
                // autoBattle off the first player, whose unload1000() is false.
                if ((this.queueSize > 1) && (this.autoBattle))
                {
                  int i;
                  for (i = 0; i < enemies.size(); i++) {
                    if ((!((Actor)enemies.elementAt(i)).unload1000()) &&
                      (((Unit)enemies.elementAt(i)).alive == true))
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
                    if (!((Actor)playerUnits.elementAt(i)).unload1000())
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
                    if ((!((Actor)enemies.elementAt(i)).unload1000()) &&
                      (((Unit)enemies.elementAt(i)).alive == true))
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
              // Closing: clearFlags(), then the fade-out (actionStage 1) runs before the six-tick
              // delay (actionStage 0) that resets the attacker, applies the targets and calls
              // finishAction().
              case 3:
                clearFlags();
                switch (this.actionStage)
                {
                  case 0:
                    this.damage += 4;
                    if (this.damage > 20)
                    {
                      ((Actor)playerUnits.elementAt(selectedIndex)).setAction(0);
                      applyTargets();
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
                  // whose loadHuifu() is not 0, and mark the focused player hidden.
                  case 2:
                    if (activeIndex == -1)
                    {
                      for (int i = 0; i < playerUnits.size(); i++) {
                        if (((Actor)playerUnits.elementAt(i)).loadHuifu() != 0)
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
              // A group skill moves to the next player with loadHuifu() not 0 that is not yet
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
                    if ((((Actor)playerUnits.elementAt(index)).loadHuifu() != 0) &&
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
                      ((Actor)playerUnits.elementAt(index)).setAction(10);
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
                clearFlags();
                switch (this.actionStage)
                {
                  case 0:
                    this.damage += 4;
                    if (this.damage > 20)
                    {
                      cancelTargets();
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
            GameState.current.waitTime = 40;
          }
          if (actionType == 0)
          {
            ResourceLoader.setTextStyleForId(StoryController.getInstance().dialogIds[17]);
            GameState.dialogActive = true;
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
                ((Actor)playerUnits.elementAt(selectedIndex)).setAction(0);
                actionCount2 = 1;
                ((Unit)enemies.elementAt(targetIndex)).setAction(10);
              }
              break;
            case 1:
              if (((Unit)enemies.elementAt(targetIndex)).getAction() != 10)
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
          ((Unit)enemies.elementAt(1)).setFocused(true);
          ((Actor)playerUnits.elementAt(activeIndex)).setShowBar(true);
          ((Unit)enemies.elementAt(1)).setAction(2);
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
              if (((Unit)enemies.elementAt(currentTurn - playerUnits.size())).getAction() == 0)
              {
                actionCount2 = 1;
                ((Actor)playerUnits.elementAt(activeIndex)).setAction(10);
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
            for (int i = targetIndex - 1; i >= -1; i--) {
              if (((Unit)enemies.elementAt(i)).alive)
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
              if (((Unit)enemies.elementAt(i)).alive)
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
              for (int i = targetIndex - 1; i >= -1; i--) {
                if (((Unit)enemies.elementAt(i)).alive)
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
                if (((Unit)enemies.elementAt(i)).alive)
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
                  if (((Unit)enemies.elementAt(s)).alive)
                  {
                    targetIndex = s;
                    break;
                  }
                }
                ((Unit)enemies.elementAt(targetIndex)).setFocused(true);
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
            for (int i = targetIndex - 1; i >= -1; i--) {
              if (((Unit)enemies.elementAt(i)).alive)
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
              if (((Unit)enemies.elementAt(i)).alive)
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
              ((Actor)playerUnits.elementAt(selectedIndex)).setAction(2);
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
}
