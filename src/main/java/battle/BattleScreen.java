/*
 * Holds the state of one battle: the static rosters of player units and enemies, per-slot cooldown
 * arrays, a table read from "/enemy_skill.dat", a snapshot of the map and fixed slot coordinates.
 * getInstance builds the single object and its two vectors. handleEvent runs setup steps chosen by
 * event code. startStage picks the stage mode and sets the static state byte, and addUnit appends
 * party members with a cooldown derived from one of their stats. Event 2 must run before event 5,
 * startStage or addUnit, because only it allocates the cooldowns and baseDelays arrays they write
 * into.
 */
package battle;

import actor.Actor;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.stage.Unit;
import app.gamedata.Inventory;
import app.map.TileMap;
import app.util.ResourceUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
   private static BattleScreen instance = null;
   /**
    * Eight slots; -2 marks a slot as empty, written by event 5 and by mode 4 of startStage.
    */
   public static short[] cooldowns;
   /**
    * Four entries, each a copy of a player unit's starting cooldown from addUnit.
    */
   public static short[] baseDelays;
   private short cooldown = -1;
   private short actionCount3 = 0;
   public short selectedIndex = -1;
   private short currentTurn = -1;
   public short activeIndex = -1;
   public short menuCursor = 1;
   public short targetIndex2 = -1;
   public short targetIndex = -1;
   public static boolean battleOver = false;
   public short actionCount = 0;
   public static boolean active = false;
   private short actionCount2 = 0;
   public static Vector playerUnits = null;
   public static Vector enemies = null;
   public static boolean loaded = false;
   private static short[][] levelTable;
   private short actionDelay = 0;
   private short phase = 0;
   private short lastIndex = -1;
   public short battleMode = 0;
   private short activeIndex2 = -1;
   private short lastTarget = -1;
   public static Image teachImage = null;
   private short actionType = 0;
   private boolean finished = false;
   /**
    * Returned by getStatus; set to 0 by event 47, and to 1 or 14 by startStage.
    */
   private static byte state = 0;
   private static byte displayState = 0;
   private static short[] comboTable;
   private static short[] currentEnemyLayout;
   /**
    * Each slot array is a flat list of x,y pairs, so its length is twice its slot count;
    * layoutThree, for example, holds three points.
    */
   private static short[] layoutOne = {50, 120};
   private static short[] anchorPos = {50, 90, 50, 150};
   private static short[] layoutThree = {35, 90, 60, 120, 35, 150};
   private static short[] fourPlayerSlots = {27, 80, 60, 90, 60, 145, 27, 155};
   private static short[] layoutOneAlt = {125, 120};
   private static short[] layoutTwoAlt = {125, 105, 135, 145};
   private static short[] layoutThreeAlt = {135, 90, 117, 120, 135, 150};
   private static short[] fourEnemySlots = {135, 80, 118, 101, 115, 136, 140, 157};
   private static short[] bossPlayerSlots = {88, 140};
   private static short[] backSlots = {35, 155, 70, 140, 106, 140, 141, 155};
   private static short[] bossEnemySlots = {88, 75};
   private static short[] arrowPoints = {45, 65, 88, 75, 131, 65};
   private int baseX = 100;
   private int baseY = 100;
   int alpha = 0;
   private static Image background;
   private short frame;
   private byte phase2 = 0;
   public short actionStage = 0;
   public short spawnY = 0;
   /**
    * One entry per player unit, filled by startStage from the unit's equipped item.
    */
   private short[] damageBuffer = new short[4];
   public short damage = 0;
   public short actionIndex = 0;
   private static Random random = new Random();
   private short[] cooldowns2 = new short[8];
   private short queueSize = 0;
   private boolean canAct = true;
   public boolean ready = true;
   private boolean turnEnded = false;
   private boolean actionQueued = false;
   public short[] slotValues = new short[4];
   private boolean[] slotFlags = {false, false, false, false};
   private boolean resolved = false;
   private int[] counts = {0, 0, 0, 0, 0};
   private short tick = 0;

   private BattleScreen() {
      playerUnits = new Vector();
      enemies = new Vector();
   }

   /**
    * Each enemy ends up active exactly when it is not hidden. Ids 1000 to 1012 get action kind 1,
    * or kind 0 when ActionNpc.actionFlag is 0 and the level is below 4. All shared references are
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
            if (actor.getId() >= 1000 && actor.getId() <= 1012) {
               actor.setActionKind(1);
               if (ActionNpc.actionFlag == 0 && actor.getLevel() < 4) {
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
      DataInputStream dataStream;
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
			createImage(ActionNpc.width, ActionNpc.height);
            // Columns 7 and 8 of the positions row for the current ActionNpc.actionFlag give the
            // point the map is drawn from.
            ResourceLoader.moveCursorTo(ActionNpc.layout.positions[ActionNpc.actionFlag][7], ActionNpc.layout.positions[ActionNpc.actionFlag][8]);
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
         ActionNpc.inBattle = true;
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
               short itemId = ((short[])(Inventory.getInstance().findEquipped((short)((Actor)playerUnits.elementAt(i)).getId(), (short)11)))[0];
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
      unit.buffTimes[0] = 0;
      unit.buffTimes[1] = 0;
      unit.buffLevels[0] = 0;
      unit.buffLevels[1] = 0;
      unit.debuffTimes[0] = 0;
      unit.debuffTimes[1] = 0;
      unit.debuffLevels[0] = 0;
      unit.debuffLevels[1] = 0;
      playerUnits.addElement(unit);
      switch(unit.getId()) {
      case 0:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((actor.battle2.BattleScreen)playerUnits.elementAt
		 (playerUnits.size() - 1)).GetEvade() / 10) * 12);
         // Stored so that startStage can pass this slot on as ResourceLoader.highlightIndex.
         this.actionCount3 = (short)(playerUnits.size() - 1);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 1:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((SkillScreen)playerUnits.elementAt(playerUnits.size() - 1)).getSkillPoints() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 2:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((Hero)playerUnits.elementAt(playerUnits.size() - 1)).getLuck() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 3:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((SkillMenu)playerUnits.elementAt(playerUnits.size() - 1)).GetMagic() / 10) * 12);
         if (cooldowns[playerUnits.size() - 1] < 3) {
            cooldowns[playerUnits.size() - 1] = 3;
         }
         break;
      case 4:
         cooldowns[playerUnits.size() - 1] = (short)((6 - ((HeiChaoSkillScreen)playerUnits.elementAt(playerUnits.size() - 1)).GetDefend() / 10) * 12);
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
}
