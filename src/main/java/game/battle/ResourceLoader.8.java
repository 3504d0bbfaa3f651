/*
 * Runs scripted battle and map sequences as small state machines, and draws a centred message or
 * reward window. Each step method switches on the shared static phase and runs one case per call.
 * It finishes by setting phase and pendingState to -1 and clearing GameState.active, so it must be
 * called repeatedly until phase is -1. Some steps wait on other code through shared fields:
 * direction goes 1, 10, 11, 20 as a handshake; menuIndex and actionCode form a menu handshake;
 * GameState.waitFor gates tile refreshes. showMessage fills the text state, paintItemList draws it
 * and sets the scroll limit, and updateScroll pages through it, then closes it.
 */
package game.battle;

import app.actor.Actor;
import app.actor.TaskRegistry;
import app.battle.EnemySprite;
import app.battle.EnemyUnit;
import app.battle.Leader;
import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.gamedata.Inventory;
import app.map.Door;
import app.map.ThingLoader;
import app.map.TileMap;
import game.stage.BlinkingTile;
import game.story.StoryController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Canvas
		implements Runnable
{

	/**
	 * Phase 0 primes the first registered actor of type 2405: its frame goes to 0, its flag to 0
	 * and its action kind to 9. Phase 1 ticks it with tickFrame(0) and ends the sequence once its
	 * action kind is no longer 9.
	 */
	private static void stepSelectTarget()
	{
				Actor actor;
				switch (phase)
				{
				case 0:
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.frameIndex = 0;
							enemy.flag = 0;
							enemy.setActionKind(9);
							break;
						}
					}
					// Phase advances even when no type-2405 actor was found.
					phase = (byte) (phase + 1);
					break;
				// With no type-2405 actor present, nothing here ends the sequence, so phase stays
				// at 1 on every call.
				case 1:
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.tickFrame(0);
							if (enemy.getActionKind() != 9)
							{
								phase = -1;
								pendingState = -1;
								GameState.active = false;
							}
							break;
						}
					}
					break;
				default:
					break;
				}
	}

	/**
	 * Same priming as stepSelectTarget but with flag 1 and tickFrame(1). The sequence ends one
	 * call after the actor leaves action kind 9, and a missing actor counts as finished.
	 */
	private static void stepWaitTarget()
	{
				Actor actor;
				switch (phase)
				{
				case 0:
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.frameIndex = 0;
							enemy.flag = 1;
							enemy.setActionKind(9);
							break;
						}
					}
					phase = (byte) (phase + 1);
					break;
				case 1:
					// Starts true, so an absent actor lets phase move on to the closing case
					// instead of stalling.
					boolean finished = true;
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 2405)
						{
							EnemySprite enemy = (EnemySprite) actor;
							enemy.tickFrame(1);
							if (enemy.getActionKind() == 9)
								finished = false;
							break;
						}
					}
					if (finished)
					{
						phase = (byte) (phase + 1);
						break;
					}
					break;
				case 2:
					phase = -1;
					pendingState = -1;
					GameState.active = false;
					break;
				}
	}

	/**
	 * Phase 0 sets direction to 1. Phase 1 waits for direction to reach 10, then does its work and
	 * sets 11. Phase 2 waits for 20, then resets direction and ends the sequence.
	 */
	private void stepFadeIn()
	{
		switch (phase)
		{
		case 0:
			direction = 1;
			phase = (byte) (phase + 1);
			return;
		case 1:
			// Breaking keeps phase unchanged, so this case repeats until direction reaches 10.
			if (direction != 10)
				break;
			actionCode = 0;
			menuIndex = 0;
			Actor actor;
			TaskRegistry.getInstance();
			// Only the first type-2305 actor of variant 1 is deactivated.
			for (int i = 0; i < TaskRegistry.tasks.size(); i++)
			{
				TaskRegistry.getInstance();
				if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
						&& actor.getTypeId() == 2305 && actor.getVariant() == 1)
				{
					((EnemyUnit) actor).setActive(false);
					break;
				}
			}
			// Centres the tile map view on the current BattleScreen position before handing
			// direction back with 11.
			TileMap.getInstance();
			TileMap.setViewCenter(BattleScreen.getInstance().getX(), BattleScreen.getInstance()
					.getY());
			direction = 11;
			phase = (byte) (phase + 1);
			return;
		case 2:
			if (direction == 20)
			{
				direction = 0;
				phase = -1;
				pendingState = -1;
				GameState.active = false;
			}
			break;
		}
	}

	/**
	 * Puts the hero in state 6 with its animation reset. It then advances the animation once per
	 * call until animStage reaches 3, when the hero's stage goes to -1 and BattleScreen returns to
	 * state 0.
	 */
	private static void stepPlayerMove()
	{
		switch (phase)
		{
		case 0:
			Hero.getInstance().setState(6);
			Hero.getInstance().animStage = 0;
			Hero.getInstance().animFrame = 0;
			phase = (byte) (phase + 1);
			return;
		case 1:
			Hero.getInstance().advanceAnimation();
			if (Hero.getInstance().animStage == 3)
			{
				Hero.getInstance().animStage = -1;
				BattleScreen.getInstance().setState(0);
				BattleScreen.getInstance().selectAnim();
				phase = -1;
				pendingState = -1;
				GameState.active = false;
			}
			break;
		}
	}

	/**
	 * Uses the same direction handshake as stepFadeIn. At the midpoint it locks the current map's
	 * doorInfo with value 1, and it ends one call after direction is reset to 0.
	 */
	private void stepPrompt()
	{
		switch (phase)
		{
		case 0:
			direction = 1;
			phase = (byte) (phase + 1);
			return;
		case 1:
			if (direction != 10)
				break;
			GameState.doorLocks.setLocked(TileMap.getInstance().doorInfo, 1);
			direction = 11;
			phase = (byte) (phase + 1);
			return;
		case 2:
			if (direction == 20)
			{
				direction = 0;
				phase = (byte) (phase + 1);
				return;
			}
			break;
		case 3:
			phase = -1;
			pendingState = -1;
			GameState.active = false;
			break;
		}
	}

	/**
	 * Ten phases. A menu handshake (menuIndex 1, wait for 3) comes first, then all party members
	 * are reset. Tile (39,18) on stage 5 is refreshed, every kind-10 door is armed and updated
	 * until it leaves phase 1, and the tile under BattleScreen is refreshed. A second menu
	 * handshake (menuIndex 2 with actionCode 10, wait for 0) closes the sequence.
	 */
	private void stepBuildItems()
	{
				Door door;
				switch (phase)
				{
				case 0:
					menuIndex = 1;
					actionCode = 0;
					phase = (byte) (phase + 1);
					return;
				case 1:
					if (menuIndex != 3)
						break;
					phase = (byte) (phase + 1);
					return;
				case 2:
					BattleScreen.getInstance().setState(0);
					BattleScreen.getInstance().selectAnim();
					// Row 0 is skipped; the loop stops at the end of partyRoles or at the first
					// row whose role is -1. Roles 1 to 4 each reset a different screen to state 0,
					// and other values are ignored.
					for (int i = 1; i < GameState.partyRoles.length
							&& GameState.partyRoles[i][0] != -1; i++)
					{
						switch (GameState.partyRoles[i][0])
						{
						case 1:
							SkillScreen.getInstance().setState(0);
							SkillScreen.getInstance().openNextScreen();
							break;
						case 2:
							Hero.getInstance().setState(0);
							Hero.getInstance().updateIdleAction();
							break;
						case 3:
							SkillMenu.getInstance().setState(0);
							SkillMenu.getInstance().handleSelect();
							break;
						case 4:
							HeiChaoSkillScreen.getInstance().setState(0);
							HeiChaoSkillScreen.getInstance().selectStandAnim();
							break;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 3:
					GameState.stageId = 5;
					refreshTile(39, 18, 0);
					phase = (byte) (phase + 1);
					return;
				case 4:
					// Breaking without advancing repeats this wait until waitFor(true) returns
					// true after the refresh above.
					if (!GameState.waitFor(true))
						break;
					phase = (byte) (phase + 1);
					return;
				case 5:
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						// Both coordinate pairs of each kind-10 door are set to tile state 4;
						// rangeMin and rangeMax are passed as a tile x and y.
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 10)
						{
							door.timer = 0;
							TileMap.getInstance();
							TileMap.setTileState(door.tileX, door.tileY, 4);
							TileMap.getInstance();
							TileMap.setTileState(door.rangeMin, door.rangeMax, 4);
							door.phase = (byte) 1;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 6:
					// Starts true, so with no kind-10 doors the sequence moves straight on.
					boolean allOpened = true;
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 10)
						{
							door.update();
							// Kind-10 doors here count as done once they leave phase 1, the phase
							// set when they were armed.
							if (door.phase == 1)
								allOpened = false;
						}
					}
					if (allOpened)
					{
						GameState.stageId = 5;
						// The second refresh targets BattleScreen's pixel position with flag 1,
						// after the fixed tile refresh that used flag 0.
						refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
						phase = (byte) (phase + 1);
						return;
					}
					break;
				case 7:
					if (GameState.waitFor(true))
						phase = (byte) (phase + 1);
					break;
				case 8:
					// The second menu handshake; phase 9 waits for menuIndex to return to 0.
					menuIndex = 2;
					actionCode = 10;
					phase = (byte) (phase + 1);
					return;
				case 9:
					if (menuIndex == 0)
					{
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	/**
	 * Same ten-phase sequence as stepBuildItems, but it refreshes tile (22,68). Kind-1 doors are
	 * reset to phase 0 and updated until every one reaches phase 1.
	 */
	private void stepCollectItems()
	{
				Door door;
				switch (phase)
				{
				case 0:
					menuIndex = 1;
					actionCode = 0;
					phase = (byte) (phase + 1);
					return;
				case 1:
					if (menuIndex != 3)
						break;
					phase = (byte) (phase + 1);
					return;
				case 2:
					BattleScreen.getInstance().setState(0);
					BattleScreen.getInstance().selectAnim();
					for (int i = 1; i < GameState.partyRoles.length
							&& GameState.partyRoles[i][0] != -1; i++)
					{
						switch (GameState.partyRoles[i][0])
						{
						case 1:
							SkillScreen.getInstance().setState(0);
							SkillScreen.getInstance().openNextScreen();
							break;
						case 2:
							Hero.getInstance().setState(0);
							Hero.getInstance().updateIdleAction();
							break;
						case 3:
							SkillMenu.getInstance().setState(0);
							SkillMenu.getInstance().handleSelect();
							break;
						case 4:
							HeiChaoSkillScreen.getInstance().setState(0);
							HeiChaoSkillScreen.getInstance().selectStandAnim();
							break;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 3:
					GameState.stageId = 5;
					refreshTile(22, 68, 0);
					phase = (byte) (phase + 1);
					return;
				case 4:
					if (!GameState.waitFor(true))
						break;
					phase = (byte) (phase + 1);
					return;
				case 5:
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							door.timer = 0;
							door.phase = (byte) 0;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 6:
					boolean allOpened = true;
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							door.update();
							// Unlike stepBuildItems, a door counts as done only once it reaches
							// phase 1.
							if (door.phase != 1)
								allOpened = false;
						}
					}
					if (allOpened)
					{
						GameState.stageId = 5;
						refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
						phase = (byte) (phase + 1);
						return;
					}
					break;
				case 7:
					if (GameState.waitFor(true))
						phase = (byte) (phase + 1);
					break;
				case 8:
					menuIndex = 2;
					actionCode = 10;
					phase = (byte) (phase + 1);
					return;
				case 9:
					if (menuIndex == 0)
					{
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	/**
	 * Same ten-phase sequence on stage 10. GameState.progress picks both the tile to refresh and
	 * which kind-1 door, by objectId, is opened.
	 */
	private void stepPickReward()
	{
				Door door;
				switch (phase)
				{
				case 0:
					menuIndex = 1;
					actionCode = 0;
					phase = (byte) (phase + 1);
					return;
				case 1:
					if (menuIndex != 3)
						break;
					phase = (byte) (phase + 1);
					return;
				case 2:
					BattleScreen.getInstance().setState(0);
					BattleScreen.getInstance().selectAnim();
					for (int i = 1; i < GameState.partyRoles.length
							&& GameState.partyRoles[i][0] != -1; i++)
					{
						switch (GameState.partyRoles[i][0])
						{
						case 1:
							SkillScreen.getInstance().setState(0);
							SkillScreen.getInstance().openNextScreen();
							break;
						case 2:
							Hero.getInstance().setState(0);
							Hero.getInstance().updateIdleAction();
							break;
						case 3:
							SkillMenu.getInstance().setState(0);
							SkillMenu.getInstance().handleSelect();
							break;
						case 4:
							HeiChaoSkillScreen.getInstance().setState(0);
							HeiChaoSkillScreen.getInstance().selectStandAnim();
							break;
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 3:
					GameState.stageId = 10;
					// For example, progress 3500 refreshes tile (59,36) and opens the kind-1 door
					// with objectId 1. Progress 3900 or more refreshes (12,0) and opens objectId
					// 0.
					if (GameState.progress < 3200)
						refreshTile(59, 54, 0);
					else if (GameState.progress >= 3200 && GameState.progress < 3900)
						refreshTile(59, 36, 0);
					else if (GameState.progress >= 3900)
						refreshTile(12, 0, 0);
					phase = (byte) (phase + 1);
					return;
				case 4:
					if (!GameState.waitFor(true))
						break;
					phase = (byte) (phase + 1);
					return;
				case 5:
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							if (GameState.progress < 3200
									&& door.objectId == 2)
							{
								door.timer = 0;
								door.phase = (byte) 0;
							}
							else if (GameState.progress >= 3200 && GameState.progress < 3900
									&& door.objectId == 1)
							{
								door.timer = 0;
								door.phase = (byte) 0;
							}
							else if (GameState.progress >= 3900
									&& door.objectId == 0)
							{
								door.timer = 0;
								door.phase = (byte) 0;
							}
						}
					}
					phase = (byte) (phase + 1);
					return;
				case 6:
					// Only the door matching the progress band is updated and checked; if none
					// matches, allOpened stays true.
					boolean allOpened = true;
					for (int i = 0; i < ThingLoader.things.size(); i++)
					{
						if ((door = (Door) ThingLoader.things.elementAt(i)) != null
								&& door.kind == 1)
						{
							if (GameState.progress < 3200
									&& door.objectId == 2)
							{
								door.update();
								if (door.phase != 1)
									allOpened = false;
							}
							if (GameState.progress >= 3200 && GameState.progress < 3900
									&& door.objectId == 1)
							{
								door.update();
								if (door.phase != 1)
									allOpened = false;
							}
							if (GameState.progress >= 3900
									&& door.objectId == 0)
							{
								door.update();
								if (door.phase != 1)
									allOpened = false;
							}
						}
					}
					if (allOpened)
					{
						GameState.stageId = 10;
						refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
						phase = (byte) (phase + 1);
						return;
					}
					break;
				case 7:
					if (GameState.waitFor(true))
						phase = (byte) (phase + 1);
					break;
				case 8:
					menuIndex = 2;
					actionCode = 10;
					phase = (byte) (phase + 1);
					return;
				case 9:
					if (menuIndex == 0)
					{
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	/**
	 * Phase 0 sets every type-1000 actor of variant 0 to state 2 and advances it once. Phase 1
	 * keeps advancing those until each reports action kind 0, then stands the leader in state 3
	 * and ends the sequence.
	 */
	private static void stepCloseWindows()
	{
				Actor actor;
				switch (phase)
				{
				case 0:
					TaskRegistry.getInstance();
					// Unlike the other steps, this loop has no break, so all matching actors are
					// changed.
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 1000 && actor.getVariant() == 0)
						{
							BlinkingTile tile = (BlinkingTile) actor;
							tile.setState(2);
							tile.advanceIdle();
						}
					}
					phase = (byte) (phase + 1);
					break;
				case 1:
					boolean allClosed = true;
					TaskRegistry.getInstance();
					for (int i = 0; i < TaskRegistry.tasks.size(); i++)
					{
						TaskRegistry.getInstance();
						if ((actor = (Actor) TaskRegistry.tasks.elementAt(i)) != null
								&& actor.getTypeId() == 1000)
						{
							BlinkingTile tile = (BlinkingTile) actor;
							// Type-1000 actors of any other variant are reset on every call while
							// the wait lasts.
							if (actor.getVariant() == 0)
							{
								if (tile.getActionKind() != 0)
								{
									tile.advanceIdle();
									allClosed = false;
								}
							}
							else
								tile.reset();
						}
					}
					if (allClosed)
					{
						Leader.instance.setState(3);
						Leader.instance.stand();
						phase = -1;
						pendingState = -1;
						GameState.active = false;
					}
					break;
				}
	}

	// Turns the actor toward the other one by the larger axis distance.
	private static void faceDirection(Actor actor, Actor towardActor)
	{
		// The later test wins on ties. From (0,0), target (5,5) ends at 2 and target (-5,-5) ends
		// at 0; an equal position also ends at 0.
		int ax = actor.getX();
		int ay = actor.getY();
		int tx = towardActor.getX();
		int ty = towardActor.getY();
		if (tx >= ax && ty >= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 1);
		if (tx >= ax && ty >= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 2);
		if (tx <= ax && ty >= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 3);
		if (tx <= ax && ty >= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 2);
		if (tx >= ax && ty <= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 1);
		if (tx >= ax && ty <= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 0);
		if (tx <= ax && ty <= ay && Math.abs(tx - ax) >= Math.abs(ty - ay))
			actor.setDirection((byte) 3);
		if (tx <= ax && ty <= ay && Math.abs(tx - ax) <= Math.abs(ty - ay))
			actor.setDirection((byte) 0);
	}

	// A tag of -1 shows plain text; any other tag shows that reward list.
	public static void showMessage(String text, short tag)
	{
		GameState.selectedIndex = tag;
		if (tag == -1)
		{
			// Wraps to six character widths, the same block width paintItemList centres in its
			// eight-character window.
			textLines = wrapText(text, charWidth * 6, 0);
			lineIndex = 0;
		}
		GameState.busy = true;
	}

	/**
	 * Plain text appears in a window eight characters wide and six lines tall. The text area
	 * starts one line down and is two lines shorter, giving four visible lines. Otherwise a reward
	 * window is built from StoryController's effectIds row for the selected tag.
	 */
	public final void paintItemList(Graphics g)
	{
		if (GameState.selectedIndex == -1)
		{
			int tx = charWidth << 3;
			int ty = lineHeight * 6;
			int x = (screenWidth - tx) / 2;
			int y = (screenHeight - ty) / 2;
			g.setClip(x, y, tx, ty);
			drawWindow(g, x, y, tx, ty);
			paintLines(g, textLines, x, y + lineHeight, tx, ty
					- (lineHeight << 1), charWidth * 6, 16642505);
		}
		else
		{
			g.setClip(0, 0, screenWidth, screenHeight);
			int dropCount = 0;
			int[] dropEntries = new int[StoryController.getInstance().effectIds[GameState.selectedIndex].length];
			for (int i = 0; i < dropEntries.length; i++)
				dropEntries[i] = -1;
			for (int i = 0; i < dropEntries.length; i++)
			{
				// Entry 0 is an amount drawn on a labelled row; later entries are item ids passed
				// to Inventory.getItemInfo.
				dropEntries[i] = StoryController.getInstance().effectIds[GameState.selectedIndex][i];
				if (dropEntries[i] > 0)
					dropCount++;
			}
			if (dropCount > 0)
			{
				// The extra row is for the title. For example, a row {50, 7, 9, -1} counts three
				// entries, becomes 4, and gives a height of 4 lines plus 21.
				dropCount++;
				int tx = 8 * charWidth;
				int ty = lineHeight * dropCount + 25 - 4;
				int x = (screenWidth - tx) / 2;
				int y = (screenHeight - ty) / 2;
				drawWindow(g, x, y, tx, ty);
				g.setColor(10320715);
				// Anchor 17 is HCENTER|TOP, so the title is centred on the screen.
				g.drawString("\u83b7\u5f97\u7269\u54c1", screenWidth / 2, y
						+ +10, 17);
				y = y + 15 + lineHeight;
				// When entry 0 is not positive its row is left out and y stays put, so items move
				// up one line.
				if (dropEntries[0] > 0)
				{
					g.setColor(16642505);
					g.drawString("\u91d1\u94b1", x + 10, y, 20);
					g.drawString(new StringBuffer().append("").append(dropEntries[0])
							.toString(), x + tx - 10, y, 24);
					y += lineHeight;
				}
				// Item rows stop at the first -1 entry. Each sits (i-1) lines below the current y,
				// with its name left-aligned (anchor 20) and a count of "1" right-aligned (anchor
				// 24).
				for (int i = 1; i < dropEntries.length
						&& dropEntries[i] != -1; i++)
				{
					String[] item = Inventory.getInstance()
							.getItemInfo((short) dropEntries[i]);
					g.setColor(16642505);
					g.drawString(item[0], x + 10, y + (i - 1) * lineHeight, 20);
					g.drawString("1", x + tx - 10, y + (i - 1) * lineHeight,
							24);
				}
			}
		}
	}

	/**
	 * For plain text, each ready call shows one more line until lineIndex reaches maxScroll; the
	 * next call closes the window. A reward list closes on the first ready call.
	 */
	public final void updateScroll()
	{
		if (GameState.selectedIndex == -1)
		{
			if (GameState.isReady())
				if (lineIndex < maxScroll)
					lineIndex++;
				else
				{
					lineIndex = 0;
					GameState.busy = false;
					clearTextBuffers();
				}
		}
		else if (GameState.isReady())
		{
			lineIndex = 0;
			GameState.busy = false;
			clearTextBuffers();
		}
	}

	/**
	 * Centres a block of blockWidth horizontally and centres the whole rows that fit vertically.
	 * It also stores maxScroll, which updateScroll needs, so the window must be painted before
	 * scrolling reaches its limit.
	 */
	private void paintLines(Graphics g, String[] lines, int x, int y,
			int width, int height, int blockWidth, int textColor)
	{
		int startX = x + (width - blockWidth) / 2;
		int rowHeight = lineHeight;
		int visibleCount = height / rowHeight;
		int startY = y + (height - visibleCount * rowHeight) / 2;
		// For example, 10 lines with 4 visible gives maxScroll 6, so lineIndex can reach 6 and the
		// last drawn index stays below 10.
		maxScroll = lines.length - visibleCount;
		if (maxScroll < 0)
			maxScroll = 0;
		g.setColor(textColor);
		for (int i = 0; i < visibleCount && i < lines.length; i++)
			g.drawString(lines[i + lineIndex], startX, startY + i * rowHeight, 0);
	}

	private static Image guardImage;

	public static Image maskImage;

	public static Image bufferImage;

	private static int screenWidth;
	private static int screenHeight;
	private static int charWidth;
	private static int lineHeight;
	private static byte mode;
	private static byte bootMode;
	/**
	 * First wrapped line drawn in the text window; kept at or below maxScroll by updateScroll.
	 */
	static int lineIndex;
	private static String[] textLines;
	/**
	 * Set to -1 together with phase whenever a step sequence ends.
	 */
	public static int pendingState;
	/**
	 * Current case of whichever step method is running; -1 means no sequence is in progress.
	 */
	public static byte phase;
	/**
	 * Handshake value: steps set 1 and wait for 10, then set 11 and wait for 20 before resetting
	 * it to 0.
	 */
	public byte direction;
	/**
	 * Highest lineIndex for the current text, written by paintLines and never negative.
	 */
	private int maxScroll;
	private int targetY;
	/**
	 * Menu handshake value: steps set 1 and wait for 3, then later set 2 and wait for 0.
	 */
	public static byte menuIndex;
	/**
	 * Set to 0 with the first menu handshake and to 10 with the second.
	 */
	public static byte actionCode;
	private short anchorW;
	private short anchorH;
	private short[] frameIndices;
	private short[] deltas;
	private int pageIndex;
	private short[] consumableIds;
	private static short lastCode;
	public static boolean paused;
	private short[] indices;
}
