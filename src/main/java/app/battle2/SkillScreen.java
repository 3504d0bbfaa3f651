/*
 * Builds, draws and animates one party member whose stats live in row 1 of
 * GameState.partyState.unitStats and whose skill slots live in row 1 of skillSlots. The single
 * instance is created lazily. Its constructor either derives fresh stats from the rank and four
 * inventory rows (when restoreFlag is set) or reloads the saved row. It then places itself from
 * the current actor or from an NpcData row chosen by levelId, and writes its stats and skills
 * straight back. Each frame, update (or updateBattle in battle) picks an animation from the action
 * kind and facing, and paint draws it with the Jile sprite bank. In specialMode it follows its
 * owner by replaying the owner's queued ActionRecords.
 */
package app.battle2;

import app.actor.ActionRecord;
import app.actor.Actor;
import app.actor.SpriteBank;
import app.battle.NpcData;
import game.battle.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import app.gamedata.Inventory;
import app.map.TileMap;
import game.story.StoryController;
import app.util.Queue;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Graphics;

/**
 * Singleton actor: callers go through getInstance, and unload drops the instance so the next
 * getInstance rebuilds it from the current levelId and party data.
 */
public final class SkillScreen extends Actor {

	   /**
	    * Lazily created by getInstance and cleared by unload.
	    */
	   private static SkillScreen instance;
	   /**
	    * Must be set before getInstance builds the instance: 100 selects follower placement, and
	    * any other value is used as an NpcData row index.
	    */
	   public static int levelId;
	   /**
	    * Set by the constructor to whether levelId was 100. When true, update drives this actor
	    * from its owner's action queue instead of from its own action kind alone.
	    */
	   public static boolean specialMode;
	   private short energy;
	   private short defense;
	   private short attack;
	   private short speed;
	   private short agility;
	   private short skillPoints;
	   public short rank;
	   private short luck;
	   private int skillCap;
	   private int experience;
	   /**
	    * Overlay frame counter for action kind 10. updateBattle steps it and paint uses it to pick
	    * a hit overlay frame.
	    */
	   private short comboIndex;

	   /**
	    * Order matters here: the sprite bank is loaded before anything draws, stats are set before
	    * saveState, and the skill tables are loaded before the slot columns are copied into them.
	    */
	   private SkillScreen() {
	      this.energy = 0;
	      this.defense = 0;
	      this.attack = 0;
	      this.speed = 0;
	      this.agility = 0;
	      this.skillPoints = 0;
	      this.rank = 0;
	      this.luck = 0;
	      this.skillCap = 0;
	      this.experience = 0;
	      this.comboIndex = 0;
	      SpriteBank.loadJile();
	      // A fresh start builds rank 1 stats from formulas. The branch below reloads the
	      // 15-column row that saveState writes.
	      if(GameState.partyState.restoreFlag) {
	         this.rank = 1;
	         this.energy = 30;
	         this.experience = GameState.partyState.getExpForLevel(this.rank);
	         this.skillCap = GameState.getExpNeeded(this.rank);
	         this.attack = (short)(30 + (this.rank - 1) * 12);
	         this.defense = 0;
	         // Shift binds looser than minus, so this is 93 + ((rank - 1) << 1). For example, rank
	         // 3 gives 93 + 4 = 97. Here rank is 1, so every (rank - 1) term is zero and the
	         // results are attack 30, agility 93 and speed 31.
	         this.agility = (short)(93 + (this.rank - 1 << 1));
	         this.speed = (short)(31 + (this.rank - 1));
	         this.skillPoints = 20;
	         this.luck = 5;
	         // maxHp is set before setMp and maxMp before setHp, because each setter clamps
	         // against that maximum. Reversing the order would clamp against a stale value such as
	         // 0.
	         this.maxHp = 20 + (this.rank - 1) * 20;
	         this.setMp(20 + (this.rank - 1) * 20);
	         this.maxMp = 36 + (this.rank - 1) * 21;
	         this.setHp(36 + (this.rank - 1) * 21);
	         // item stat bonuses
	         short[] stats1110 = Inventory.getInstance().findRow((short)1110);
	         // Each of the four inventory rows adds its column 7 to attack, 2 to defense, 9 to
	         // agility, 8 to speed, 10 to skillPoints and 11 to luck. These totals are what
	         // saveState then persists.
	         this.attack += stats1110[7];
	         this.defense += stats1110[2];
	         this.agility += stats1110[9];
	         this.speed += stats1110[8];
	         this.skillPoints += stats1110[10];
	         this.luck += stats1110[11];
	         short[] stats1310 = Inventory.getInstance().findRow((short)1310);
	         this.attack += stats1310[7];
	         this.defense += stats1310[2];
	         this.agility += stats1310[9];
	         this.speed += stats1310[8];
	         this.skillPoints += stats1310[10];
	         this.luck += stats1310[11];
	         short[] stats1409 = Inventory.getInstance().findRow((short)1409);
	         this.attack += stats1409[7];
	         this.defense += stats1409[2];
	         this.agility += stats1409[9];
	         this.speed += stats1409[8];
	         this.skillPoints += stats1409[10];
	         this.luck += stats1409[11];
	         short[] stats1501 = Inventory.getInstance().findRow((short)1501);
	         this.attack += stats1501[7];
	         this.defense += stats1501[2];
	         this.agility += stats1501[9];
	         this.speed += stats1501[8];
	         this.skillPoints += stats1501[10];
	         this.luck += stats1501[11];
	      } else {
	         // This column order must stay identical to saveState, which writes the same row. mp
	         // and hp are assigned directly here, so they are not clamped against the maxima.
	         this.rank = (short)GameState.partyState.unitStats[1][0];
	         this.maxHp = GameState.partyState.unitStats[1][1];
	         this.currentHp = GameState.partyState.unitStats[1][2];
	         this.maxMp = GameState.partyState.unitStats[1][3];
	         this.currentMp = GameState.partyState.unitStats[1][4];
	         this.skillCap = GameState.partyState.unitStats[1][5];
	         this.experience = GameState.partyState.unitStats[1][6];
	         this.energy = (short)GameState.partyState.unitStats[1][7];
	         this.attack = (short)GameState.partyState.unitStats[1][8];
	         this.defense = (short)GameState.partyState.unitStats[1][9];
	         this.agility = (short)GameState.partyState.unitStats[1][10];
	         this.speed = (short)GameState.partyState.unitStats[1][11];
	         this.skillPoints = (short)GameState.partyState.unitStats[1][12];
	         this.luck = (short)GameState.partyState.unitStats[1][13];
	      }

	      // animation indices depend on the story progress
	      if(GameState.progress < 2900) {
	         // Two animation index sets exist: progress below 2900 uses 16 to 31 and 35 to 37, and
	         // later progress uses 0 to 15 and 32 to 34. The three guard/dead slots are -1 in
	         // both.
	         this.idleAnim = 16;
	         this.walkAnim = 17;
	         this.attackAnim = 18;
	         this.guardFront = 19;
	         this.deathAnim = 20;
	         this.guardBack = 21;
	         this.stateHit = 22;
	         this.stateHitB = 23;
	         this.stateDie = 24;
	         this.walkBack = 25;
	         this.walkSide = 26;
	         this.walkFront = 27;
	         this.eventId = 28;
	         this.attackFront = 29;
	         this.attackSide = 30;
	         this.attackBack = 31;
	         this.stateGuard = -1;
	         this.stateGuardB = -1;
	         this.deadBack = -1;
	         this.stateStart = 35;
	         this.stateBreak = 36;
	         this.stateEnd = 37;
	      } else {
	         this.idleAnim = 0;
	         this.walkAnim = 1;
	         this.attackAnim = 2;
	         this.guardFront = 3;
	         this.deathAnim = 4;
	         this.guardBack = 5;
	         this.stateHit = 6;
	         this.stateHitB = 7;
	         this.stateDie = 8;
	         this.walkBack = 9;
	         this.walkSide = 10;
	         this.walkFront = 11;
	         this.eventId = 12;
	         this.attackFront = 13;
	         this.attackSide = 14;
	         this.attackBack = 15;
	         this.stateGuard = -1;
	         this.stateGuardB = -1;
	         this.deadBack = -1;
	         this.stateStart = 32;
	         this.stateBreak = 33;
	         this.stateEnd = 34;
	      }

	      // The display name switches once progress passes 3407.
	      if(GameState.progress <= 3407) {
	         this.name = "\u7426\u4e50";
	      } else {
	         this.name = "\u59ec\u4e50";
	      }

	      // Follower mode copies position and facing from GameState.getCurrent(), recomputes the
	      // isometric tile from those pixels, and gets a fresh empty action queue to record into.
	      if(levelId == 100) {
	    	 specialMode = true;
	         this.setRoleId(1);
	         this.setSkillId((short)1);
	         this.pixelX = GameState.getCurrent().pixelX;
	         this.pixelY = GameState.getCurrent().pixelY;
	         this.setDirection(GameState.getCurrent().direction);
	         this.setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
	         this.setActionKind(0);
	         this.setActive(true);
	         this.actionQueue = new Queue();
	         this.selectAnim();
	      } else {
	    	 specialMode = false;
	         this.setRoleId(NpcData.getCell(levelId, 0));
	         this.setSkillId((short)NpcData.getCell(levelId, 1));
	         // Column 2 is shifted by TileMap.mapOffsetX before use as pixelX. Columns 0, 1, 3
	         // and 6 give role, skill, pixelY and facing.
	         this.pixelX = NpcData.getCell(levelId, 2) - TileMap.mapOffsetX;
	         this.pixelY = NpcData.getCell(levelId, 3);
	         this.setDirection((byte)NpcData.getCell(levelId, 6));
	         this.setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
	         this.setActionKind(0);
	         this.setActive(true);
	         // Progress 2800 to 2803, or map 18, start the actor in action kind 3 showing the
	         // openSpecialScreen animation instead of the idle pose.
	         if(GameState.progress >= 2800 && GameState.progress <= 2803) {
	            this.setActionKind(3);
	            this.openSpecialScreen();
	         } else if(GameState.mapId == 18) {
	            this.setActionKind(3);
	            this.openSpecialScreen();
	         } else {
	            this.selectAnim();
	         }
	      }

	      // Skill tables must be loaded before the loop below indexes skillTable rows.
	      this.loadSkillTables("Skill_JiLe.dat", "SkillInfo_JiLe.dat");
	      // restoreFlag is consumed here, so only the first construction after it is set rebuilds
	      // from formulas. Otherwise, saved columns 9 and 10 of each skill row are copied back in.
	      if(GameState.partyState.restoreFlag) {
	         GameState.partyState.restoreFlag = false;
	      } else {
	         for(int i = 0; i < this.skillTable.length; ++i) {
	            this.skillTable[i][9] = GameState.partyState.skillSlots[1][i][0];
	            this.skillTable[i][10] = GameState.partyState.skillSlots[1][i][1];
	         }
	      }

	      // Writing state back right away makes the party rows hold the freshly derived values
	      // even when nothing changes later.
	      this.initSkills();
	      this.saveState(false);
	      this.saveSkillState();
	   }

	   /**
	    * With refill true, both current values are raised to their maxima before the row is
	    * written. Columns 0 to 13 match the order the constructor reads.
	    */
	   public final void saveState(boolean refill) {
	      if(refill) {
	         this.currentHp = this.maxHp;
	         this.currentMp = this.maxMp;
	      }

	      GameState.partyState.unitStats[1][0] = this.rank;
	      GameState.partyState.unitStats[1][1] = this.maxHp;
	      GameState.partyState.unitStats[1][2] = this.currentHp;
	      GameState.partyState.unitStats[1][3] = this.maxMp;
	      GameState.partyState.unitStats[1][4] = this.currentMp;
	      GameState.partyState.unitStats[1][5] = this.skillCap;
	      GameState.partyState.unitStats[1][6] = this.experience;
	      GameState.partyState.unitStats[1][7] = this.energy;
	      GameState.partyState.unitStats[1][8] = this.attack;
	      GameState.partyState.unitStats[1][9] = this.defense;
	      GameState.partyState.unitStats[1][10] = this.agility;
	      GameState.partyState.unitStats[1][11] = this.speed;
	      GameState.partyState.unitStats[1][12] = this.skillPoints;
	      GameState.partyState.unitStats[1][13] = this.luck;
	      // Column 14 is written as 0 on every save.
	      GameState.partyState.unitStats[1][14] = 0;
	   }

	   /**
	    * Copies skillTable columns 9/10 out into slotTable row 1, the reverse of the
	    * constructor's loop.
	    */
	   public final void saveSkillState() {
	      for(int i = 0; i < this.skillTable.length; ++i) {
	         GameState.partyState.skillSlots[1][i][0] = this.skillTable[i][9];
	         GameState.partyState.skillSlots[1][i][1] = this.skillTable[i][10];
	      }

	   }

	   /**
	    * The first call runs the full constructor, which also rewrites the party rows through
	    * saveState and saveSkillState.
	    */
	   public static SkillScreen getInstance() {
	      if(instance == null) {
	         instance = new SkillScreen();
	      }

	      return instance;
	   }

	   /**
	    * Draws nothing until the Jile image is loaded. Outside battle it also skips actors outside
	    * the view rectangle, widened by 20 pixels left and right and 70 pixels below, with no
	    * margin above.
	    */
	   public final void paint(Graphics g) {
	      if(this.active) {
	         if(null == SpriteBank.imageJile) {
	            return;
	         }

	         if(!BattleScreen.loaded) {
	            if(this.pixelX < TileMap.getInstance().viewX - 20 || this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 || this.pixelY < TileMap.getInstance().viewY || this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
	               return;
	            }
	         }

	         // Kinds 0 and 9 go through drawPage, and kinds 1 to 3 draw the same way inline.
	         // Battle uses drawFrameAt and the map uses drawSprite. Any other kind draws nothing.
	         switch(this.getActionKind()) {
	         case 0:
	            this.drawPage(g);
	            return;
	         case 1:
	            if(BattleScreen.loaded) {
	               this.drawFrameAt(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            } else {
	               this.drawSprite(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            }
	         case 2:
	            if(BattleScreen.loaded) {
	               this.drawFrameAt(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            } else {
	               this.drawSprite(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            }
	         case 3:
	            if(BattleScreen.loaded) {
	               this.drawFrameAt(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            } else {
	               this.drawSprite(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            }
	         case 9:
	            this.drawPage(g);
	            return;
	         case 10:
	            if(BattleScreen.loaded) {
	               this.drawFrameAt(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               // Kind 10 in battle adds a hit overlay at the same draw position. Its frame is
	               // picked by comboIndex (0 to 3) and it is flipped when facing direction 1.
	               ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][this.comboIndex]], SpriteBank.pdataByhit, this.drawX, this.drawY, 0, this.direction == 1);
	               return;
	            } else {
	               this.drawSprite(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	               return;
	            }
	         }
	      }

	   }

	   /**
	    * In specialMode, the scripted-walk story states and queue following run first. The switch
	    * below then plays the animation for whatever action kind results. Kind 10 has no case here
	    * and is handled only by updateBattle.
	    */
	   public final void update() {
	      if(this.active) {
	         if(specialMode) {
	            // In story states 5 to 7, 23 and 31, the actor walks toward destX/destY instead of
	            // following the owner.
	            if(StoryController.getInstance().getState() >= 5 && StoryController.getInstance().getState() <= 7 || StoryController.getInstance().getState() == 23 || StoryController.getInstance().getState() == 31) {
	               // Nothing moves while this party slot is empty (-1) or has already been marked
	               // arrived (column 1 non-zero).
	               if(GameState.party[this.battleIndex][0] == -1 || GameState.party[this.battleIndex][1] != 0) {
	                  return;
	               }

	               boolean arrived = this.tryMoveTo(this.destX, this.destY, false, false);
	               this.tick();
	               if(arrived) {
	                  this.owner.actionQueue.removeAllElements();
	                  this.actionQueue.removeAllElements();
	                  this.setDirection(this.startDir);
	                  // Marking the slot arrived makes the guard above return on every later frame
	                  // in these states. Both queues are emptied so stale follow records are not
	                  // replayed afterward.
	                  GameState.party[this.battleIndex][1] = 1;
	                  this.setActionKind(0);
	                  this.selectAnim();
	                  return;
	               }
	               return;
	            }

	            // follow the owner by replaying its recorded actions
	            Actor leader = this.owner;
	            if(this.getActionKind() != 3) {
	               // The follower stays idle until the leader's queue holds more than the
	               // threshold, so it trails the leader by that many records. For example, if
	               // DIRECTION_OFFSETS[0][0] were 4, the threshold would be 4 and a record would
	               // be popped once the queue held 5.
	               if(leader.actionQueue.size() > 20 / Actor.DIRECTION_OFFSETS[0][0] - 1) {
	                  ActionRecord record = (ActionRecord)leader.actionQueue.pop();
	                  this.setDirection(record.type);
	                  this.setActionKind(record.value);
	                  this.pixelX = record.duration;
	                  this.pixelY = record.param;
	                  this.selected = record.active;
	                  // The replayed step is re-recorded into this actor's own queue.
	                  this.actionQueue.addElement(new ActionRecord(this.direction, this.getActionKind(), this.pixelX, this.pixelY, this.selected));

	                  // Finds the first party slot from index 1 whose column 0 is 1. If that slot
	                  // is the last one, or the next slot is empty (-1), this actor's recorded
	                  // queue is cleared, so records it just added do not accumulate when no later
	                  // party slot is filled.
	                  for(int i = 1; i < GameState.party.length; ++i) {
	                     if(GameState.party[i][0] == 1) {
	                        if(i + 1 < GameState.party.length && GameState.party[i + 1][0] == -1 || i + 1 >= GameState.party.length) {
	                           this.actionQueue.removeAllElements();
	                        }
	                        break;
	                     }
	                  }
	               } else {
	                  this.setActionKind(0);
	               }
	            }
	         }

	         switch(this.getActionKind()) {
	         case 0:
	            this.selectAnim();
	            return;
	         case 1:
	            this.tick();
	            return;
	         case 2:
	            this.scrollList();
	            return;
	         case 3:
	            this.openSpecialScreen();
	            return;
	         case 9:
	            this.confirmSelection();
	            return;
	         default:
	         }
	      }
	   }

	   /**
	    * Advances one frame, then picks the pose from facing: 0 uses attackAnim, 1 and 3 share
	    * walkAnim, and 2 uses idleAnim. When GameState.altAnimOn is set, each is swapped for
	    * stateDie, stateHitB or stateHit respectively. Other directions leave the animation
	    * unchanged.
	    */
	   public final void selectAnim() {
	      this.advanceFrame();
	      switch(this.direction) {
	      case 0:
	         if(GameState.altAnimOn) {
	            this.setAnimState(this.stateDie);
	            return;
	         }

	         this.setAnimState(this.attackAnim);
	         return;
	      case 1:
	      case 3:
	         if(GameState.altAnimOn) {
	            this.setAnimState(this.stateHitB);
	            return;
	         }

	         this.setAnimState(this.walkAnim);
	         return;
	      case 2:
	         if(GameState.altAnimOn) {
	            this.setAnimState(this.stateHit);
	            return;
	         }

	         this.setAnimState(this.idleAnim);
	         return;
	      default:
	      }
	   }

	   /**
	    * Map 18 forces animation 38, which is not among the constructor's two index sets.
	    * Otherwise eventId is used (28 or 12, depending on progress).
	    */
	   public final void openSpecialScreen() {
	      this.advanceFrame();
	      if(GameState.mapId == 18) {
	         this.setAnimState(38);
	         return;
	      } else {
	         this.setAnimState(this.eventId);
	      }
	   }

	   private void drawPage(Graphics g) {
	      if(BattleScreen.loaded) {
	         this.drawFrameAt(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	      } else {
	         this.drawSprite(g, this.getAnimState(), SpriteBank.imageJile, SpriteBank.pdataJile, SpriteBank.framesJile, SpriteBank.mapsJile);
	      }
	   }

	   /**
	    * Returns without any change while ResourceLoader.isLocked1() holds. Stance 0 plays the
	    * walk clips and stance 1 the attack clips, per facing. Any other stance changes nothing.
	    */
	   private void scrollList() {
	      if(ResourceLoader.isLocked1()) {
	         return;
	      } else {
	         // Frames only advance while selected is true.
	         if(this.selected) {
	            this.advanceFrame();
	         }

	         switch(this.getStance()) {
	         case 0:
	            switch(this.direction) {
	            case 0:
	               int frame = this.getFrame();
	               // Once the frame index reaches the clip's frame count, the frame resets and
	               // selected is cleared. Because selected gates the advance above, the clip plays
	               // once and then holds.
	               if(frame >= SpriteBank.mapsJile[this.walkFront].length) {
	                  this.resetFrame();
	                  this.selected = false;
	               }

	               this.setAnimState(this.walkFront);
	               return;
	            case 1:
	            case 3:
	               frame = this.getFrame();
	               if(frame >= SpriteBank.mapsJile[this.walkSide].length) {
	                  this.resetFrame();
	                  this.selected = false;
	               }

	               this.setAnimState(this.walkSide);
	               return;
	            case 2:
	               frame = this.getFrame();
	               if(frame >= SpriteBank.mapsJile[this.walkBack].length) {
	                  this.resetFrame();
	                  this.selected = false;
	               }

	               this.setAnimState(this.walkBack);
	               return;
	            default:
	               return;
	            }
	         case 1:
	            switch(this.direction) {
	            case 0:
	               int frame = this.getFrame();
	               if(frame >= SpriteBank.mapsJile[this.attackBack].length) {
	                  this.resetFrame();
	                  this.selected = false;
	               }

	               this.setAnimState(this.attackBack);
	               return;
	            case 1:
	            case 3:
	               frame = this.getFrame();
	               if(frame >= SpriteBank.mapsJile[this.attackSide].length) {
	                  this.resetFrame();
	                  this.selected = false;
	               }

	               this.setAnimState(this.attackSide);
	               return;
	            case 2:
	               frame = this.getFrame();
	               if(frame >= SpriteBank.mapsJile[this.attackFront].length) {
	                  this.resetFrame();
	                  this.selected = false;
	               }

	               this.setAnimState(this.attackFront);
	               return;
	            default:
	               return;
	            }
	         default:
	         }
	      }
	   }

	   /**
	    * Frees the Jile sprites and drops the singleton. A later getInstance therefore reloads
	    * sprites and rebuilds from the saved party rows, unless restoreFlag is set.
	    */
	   public void unload() {
	      SpriteBank.unloadJile();
	      instance = null;
	   }

	   public final int getSkillCap() {
	      return this.skillCap;
	   }

	   public final int getMaxHp() {
	      return this.maxMp;
	   }

	   public final int getMaxMp() {
	      return this.maxHp;
	   }

	   public final short getLevel() {
	      return this.rank;
	   }

	   public final short getHit() {
	      return this.agility;
	   }

	   public final int getExperience() {
	      return this.experience;
	   }

	   /**
	    * Reads as 0 while ResourceLoader.isLocked1() holds, without changing the stored
	    * skillPoints. setSkillPoints is ignored under the same condition.
	    */
	   public final short getEvasion() {
	      return ResourceLoader.isLocked1()?0:this.skillPoints;
	   }

	   public final short getDefense() {
	      return this.defense;
	   }

	   public final int getHp() {
	      return this.currentMp;
	   }

	   public final int getMp() {
	      return this.currentHp;
	   }

	   public final short getLuck() {
	      return this.luck;
	   }

	   public final short getSpeed() {
	      return this.speed;
	   }

	   public final short getAttack() {
	      return this.energy;
	   }

	   /**
	    * Reads as 0 while ResourceLoader.isLocked0() holds, leaving attack unchanged. setMaxHp is
	    * also ignored under isLocked0.
	    */
	   public final short getAttackPower() {
	      return ResourceLoader.isLocked0()?0:this.attack;
	   }

	   public final void setSkillCap(int skillCap) {
	      this.skillCap = skillCap;
	   }

	   public final void setMaxHp(int maxHp) {
	      if(ResourceLoader.isLocked0()) {
	         return;
	      } else {
	         this.maxMp = maxHp;
	      }
	   }

	   public final void setMaxMp(int maxMp) {
	      this.maxHp = maxMp;
	   }

	   public final void setAgility(short agility) {
	      this.agility = agility;
	   }

	   public final void setExperience(int experience) {
	      this.experience = experience;
	   }

	   public final void setSkillPoints(short skillPoints) {
	      if(ResourceLoader.isLocked1()) {
	         return;
	      } else {
	         this.skillPoints = skillPoints;
	      }
	   }

	   public final void setDefense(short defense) {
	      this.defense = defense;
	   }

	   /**
	    * Clamps only from above against maxMp, the same pairing the constructor relies on.
	    * Negative values are stored as given.
	    */
	   public final void setHp(int currentMp) {
	      this.currentMp = currentMp;
	      if(this.currentMp > this.maxMp) {
	         this.currentMp = this.maxMp;
	      }

	   }

	   public final void setMp(int currentHp) {
	      this.currentHp = currentHp;
	      if(this.currentHp > this.maxHp) {
	         this.currentHp = this.maxHp;
	      }

	   }

	   public final void setLuck(short luck) {
	      this.luck = luck;
	   }

	   public final void setSpeed(short speed) {
	      this.speed = speed;
	   }

	   public final void setEnergy(short energy) {
	      this.energy = energy;
	   }

	   public final void setAttack(short attack) {
	      this.attack = attack;
	   }

	   public final void setRank(short rank) {
	      this.rank = rank;
	   }

	   /**
	    * Advances one frame and holds the attack clip for the facing: 0 uses attackBack, 1 and 3
	    * use attackSide, and 2 uses attackFront. Unlike scrollList, it never resets the frame
	    * here.
	    */
	   public final void confirmSelection() {
	      this.advanceFrame();
	      switch(this.direction) {
	      case 0:
	         this.setAnimState(this.attackBack);
	         return;
	      case 1:
	      case 3:
	         this.setAnimState(this.attackSide);
	         return;
	      case 2:
	         this.setAnimState(this.attackFront);
	         return;
	      default:
	      }
	   }

	   /**
	    * Battle counterpart of update: no follower logic, no kind 1 or 9 handling, and kind 10
	    * drives the hit combo.
	    */
	   public final void updateBattle() {
	      switch(this.getActionKind()) {
	      case 0:
	         this.selectAnim();
	         return;
	      case 2:
	         this.scrollList();
	         return;
	      case 3:
	         this.openSpecialScreen();
	         return;
	      case 10:
	         this.advanceFrame();
	         // comboIndex is incremented before the check, so from 0 the updates yield 1, 2, 3,
	         // and then 4 wraps to 0 and returns the actor to kind 0. That is four updates per
	         // combo, and paint only ever sees 0 to 3.
	         ++this.comboIndex;
	         if(this.comboIndex > 3) {
	            this.comboIndex = 0;
	            this.setActionKind(0);
	         }

	         switch(this.direction) {
	         case 0:
	            int frame = this.getFrame();
	            if(frame >= SpriteBank.mapsJile[this.stateEnd].length) {
	               this.resetFrame();
	               this.selected = false;
	            }

	            this.setAnimState(this.stateEnd);
	            return;
	         case 1:
	         case 3:
	            frame = this.getFrame();
	            if(frame >= SpriteBank.mapsJile[this.stateBreak].length) {
	               this.resetFrame();
	            }

	            this.setAnimState(this.stateBreak);
	            return;
	         case 2:
	            frame = this.getFrame();
	            if(frame >= SpriteBank.mapsJile[this.stateStart].length) {
	               this.resetFrame();
	            }

	            this.setAnimState(this.stateStart);
	            return;
	         default:
	            return;
	         }
	      default:
	      }
	   }

	   /**
	    * Adds to currentMp and clamps at maxMp. addMp2 does the same for currentHp against maxHp.
	    * Neither clamps at zero, so a large negative amount leaves a negative value.
	    */
	   public final void addHp2(int amount) {
	      this.currentMp += amount;
	      if(this.currentMp > this.maxMp) {
	         this.currentMp = this.maxMp;
	      }

	   }

	   public final void addMp2(int amount) {
	      this.currentHp += amount;
	      if(this.currentHp > this.maxHp) {
	         this.currentHp = this.maxHp;
	      }

	   }
}
