/*
 * Loads a table of NPC rows from a resource and turns chosen rows into registered tasks.
 * loadNpcData fills the shared table, and getCell reads it, returning 0 when nothing is loaded.
 * spawnNpc takes a row's type from column 1 and checks party membership, story steps, progress and
 * map before calling dispatchNpc. dispatchNpc either points a singleton screen's static field at
 * the row or builds a new actor from the row, then adds it to TaskRegistry. Because those
 * constructors read the row again, the table must stay loaded until dispatch is done.
 */
package app.battle;

import java.io.DataInputStream;
import java.io.InputStream;

import app.actor.TaskRegistry;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.battle.GameState;
import game.story.StoryController;
import app.util.ResourceUtil;

public final class NpcData
{
  /**
   * Set to 0 at the start of each load. If reading fails after the header, rowCount and a partly
   * filled table remain.
   */
  public static int rowCount = 0;
  private static int columnCount = 0;
  private static int[][] table = null;
  
  /**
   * Holds the type of the row last passed to spawnNpc. checkCondition reads this field instead of
   * a parameter, so it is only meaningful after spawnNpc has set it.
   */
  private static short npcType;
  
  // Types below 10 are only spawned when not already active; the ranged types may also need a matching story step.
  public static void spawnNpc(int row)
  {
    boolean absent = true;
    if ((npcType = (short)getCell(row, 1)) < 10) {
      // Type 4 is skipped entirely while progress is 900 or 901; at 902 it goes on to the party
      // check.
      if ((npcType != 4) || ((GameState.progress < 900) || (GameState.progress > 901)))
      {

        // Slot 0 of the party is not searched; column 0 of each other slot is compared with the
        // type.
        for (int slot = 1; slot < GameState.party.length; slot++)
        {
          if (GameState.party[slot][0] == npcType)
          {
            absent = false;
            break;
          }
        }
        
        if (!absent)
        {
          return;
        }
      }
      else {
        return;
      }
      
      // Even when the type is not in the party, types below 10 also need a matching story step.
      if (checkCondition(row))
      {
        dispatchNpc(row);
        return;
      }
      return;
    }
    
    // Types 2100 to 2299 spawn with no further check.
    if (((npcType >= 2100) && (npcType <= 2199)) || ((npcType >= 2200) && (npcType <= 2299)))
    {
      dispatchNpc(row);
      return;
    }
    if ((npcType >= 2300) && (npcType <= 2399))
    {
      if (checkCondition(row))
      {
        dispatchNpc(row);
        return;
      }
      return;
    }
    if ((npcType >= 2400) && (npcType <= 2499))
    {
      if (checkCondition(row))
      {
        dispatchNpc(row);
        return;
      }
      return;
    }
    // For example, type 2510 at progress 2500 spawns on map 3 but not on map 10. Types from 10 to
    // 2099 and from 2600 up spawn nothing.
    if ((npcType >= 2500) && (npcType <= 2599)) {
      if ((GameState.progress < 2000) || (GameState.mapId != 10))
      {
        dispatchNpc(row);
        return;
      }
    }
  }
  
  // True when a story step names this NPC's type and id and the current scene has not passed that step.
  private static boolean checkCondition(int row)
  {
    boolean found = false;
    // With no steps loaded, no condition can hold.
    if (StoryController.getInstance().steps == null) {
      return false;
    }
    
    short npcId = (short)getCell(row, 0);
    for (int step = 0; step < StoryController.getInstance().stepCount; step++)
    {
      // Column 5 of a step holds the type, column 4 the id, and column 0 the last progress value
      // allowed. A step limited to 1200 matches at progress 1200 but not at 1201.
      if ((npcType == StoryController.getInstance().steps[step][5]) && (npcId == StoryController.getInstance().steps[step][4]) && (GameState.progress <= StoryController.getInstance().steps[step][0]))
      {


        found = true;
        break;
      }
    }
    return found;
  }
  
  /**
   * Types that pass spawnNpc but have no case here, such as 2106 or 2402, register nothing.
   */
  private static void dispatchNpc(int row)
  {
    switch (getCell(row, 1))
    {
    case 1: 
      SkillScreen.levelId = row;
      TaskRegistry.getInstance();
      TaskRegistry.addTask(SkillScreen.getInstance());
      return;
    
    case 2: 
      Hero.stageId = row;
      TaskRegistry.getInstance();
      TaskRegistry.addTask(Hero.getInstance());
      return;
    
    case 3: 
      SkillMenu.mode = row;
      TaskRegistry.getInstance();
      TaskRegistry.addTask(SkillMenu.getInstance());
      return;
    
    case 4: 
      HeiChaoSkillScreen.skillIndex = row;
      TaskRegistry.getInstance();
      TaskRegistry.addTask(HeiChaoSkillScreen.getInstance());
      return;
    
    case 2100: 
    case 2101: 
    case 2102: 
    case 2103: 
    case 2104: 
    case 2105: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new NpcSprite(row));
      return;
    
    case 2200: 
    case 2201: 
    case 2202: 
    case 2203: 
    case 2204: 
    case 2205: 
    case 2210: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new NpcSprite(row));
      return;
    
    case 2300: 
      TaskRegistry.getInstance();
      // The full name separates this class from the imported app.battle2.Hero.
      TaskRegistry.addTask(new app.battle.Hero(row));
      return;
    
    case 2301: 
      BossUnit.stageId = row;
      TaskRegistry.getInstance();
      TaskRegistry.addTask(BossUnit.getInstance());
      return;
    
    case 2302: 
    case 2303: 
    case 2304: 
    case 2305: 
    case 2306: 
    case 2307: 
    case 2308: 
    case 2309: 
    case 2310: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new EnemyUnit(row));
      return;
    
    case 2400: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new SecondRole(row));
      return;
    
    case 2403: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new ThirdRole(row));
      return;
    
    case 2404: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new DragonSprite(row));
      return;
    
    case 2405: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new EnemySprite(row));
      return;
    
    case 2401: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new FirstRole(row));
      return;
    
    case 2406: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new GuardNpc(row));
      return;
    
    case 2500: 
    case 2501: 
    case 2502: 
    case 2503: 
    case 2504: 
    case 2505: 
    case 2506: 
    case 2507: 
    case 2508: 
    case 2509: 
    case 2510: 
    case 2511: 
    case 2512: 
    case 2513: 
    case 2514: 
    case 2515: 
    case 2516: 
    case 2517: 
    case 2518: 
    case 2519: 
    case 2520: 
    case 2521: 
    case 2522: 
    case 2523: 
      TaskRegistry.getInstance();
      TaskRegistry.addTask(new EnemyUnit(row)); 
    }
  }
  
  // Reads /npc_<id>.dat: a row count and a column count, then the table of shorts row by row.
  public static void loadNpcData(int id) {
    try {
      rowCount = 0;
      columnCount = 0;
      table = null;
      // The name is built from the id; for example, id 12 reads /npc_12.dat.
      InputStream in = NpcData.class.getResourceAsStream(new StringBuffer().append("/npc_").append(id).append(".dat").toString());
      
      DataInputStream stream = new DataInputStream(in);
      
      try {
      // Each readShort reads a signed 16-bit value that is widened to int, so table cells can be
      // negative.
      rowCount = stream.readShort();
      columnCount = stream.readShort();
      table = new int[rowCount][columnCount];
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        for (int column = 0; column < columnCount; column++) {
          table[rowIndex][column] = stream.readShort();
        }
      }
      } finally {
        // The stream is closed on both the normal and the failing path. Any exception is logged
        // and swallowed, so callers get no signal beyond the reset counts.
        stream.close();
      }
    } catch (Exception e) { ResourceUtil.log(new StringBuffer().append("readAllDatQQQQ===").append(e.toString()).toString());
    }
  }
  
  /**
   * Indexes the table directly, so a row or column out of range throws
   * ArrayIndexOutOfBoundsException when a table is loaded.
   */
  public static int getCell(int row, int column) {
    if (table != null)
      return table[row][column];
    return 0;
  }
  
  /**
   * Only the table is dropped and rowCount keeps its value, so getCell then returns 0 for any row.
   */
  public static void clearData() {
    table = null;
  }
}
