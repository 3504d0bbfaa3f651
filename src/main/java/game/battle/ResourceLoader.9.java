/*
 * Draws the battle map overlays and the party status panel on an MIDP canvas, and keeps the state
 * those drawings read. The map helpers turn tile or world coordinates into screen positions by
 * subtracting TileMap's viewX and viewY, and they animate from ActionNpc.frameTick. The panel
 * works in order: rebuildLabels lists the party slots that are present, computeLayout decides how
 * many names fit across, and loadStats copies one member's numbers into instance fields. The draw
 * methods then read only those fields and the shared static images and metrics. A letterbox bar
 * pair grows or shrinks through updateTransition, one step per call, and drawLetterbox paints it.
 */
package game.battle;

import actor.Actor;
import app.actor.SpriteBank;
import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.map.TileMap;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every draw method reads the static images, screenWidth, screenHeight, charWidth, lineHeight and
 * the layout table, so these must be set before any of them is called.
 */
public final class ResourceLoader extends Canvas implements Runnable {
	public static Image uiSheet;
	public static Image headerImage;
	private static Image borderImage;
	private static Image iconImage2;
	private static Image background;
	private static Image guardImage;
	private static Image gamblerImage;
	private static Image frameImage;
	public static Image logoImage;
	private static Image cursorImage3;
	private static Image arrowImageOn;
	private static Image arrowImageOff;
	private static Image iconStrip;
	private static int screenWidth;
	private static int screenHeight;
	private static int charWidth;
	private static int lineHeight;
	private static Image badgeImage;
	private int counter;
	/**
	 * Packed source rectangles in uiSheet, four entries each (x, y, width, height); for example,
	 * entries 24 to 27 are the top-left corner piece that drawBackground uses.
	 */
	private short[] layout;
	public static Image cursorImage2;
	private int targetX;
	private int targetY;
	private boolean animating;
	private byte animState;
	private byte animFrame;
	/**
	 * Letterbox transition state: 1 grows the bars, 2 shrinks them, and 3 and 0 are the resting
	 * states that updateTransition sets at full and at zero height.
	 */
	public static byte menuIndex;
	/**
	 * Bar thickness in steps of 3 pixels, held between 0 and 10 by updateTransition.
	 */
	public static byte actionCode;
	/**
	 * Presence marker for each of the five party slots, set to 1 by rebuildLabels; the array must
	 * have at least five entries.
	 */
	private short[] flags;
	private short selectedTab;
	private short itemCount;
	private String[] itemLabels;
	private int attackValue;
	private int scrollOffset;
	private int category;
	private int scrollTop;
	private int selectedIndex;
	private short anchorX;
	private short agility;
	private short anchorW;
	private short anchorH;
	private short anchorD;
	private short anchorE;
	private short anchorF;
	private int animTick;
	private int cameraX;
	private int fadeLevel;
	private int cameraY;
	private int animTick2;
	private int goldCount;
	private int gold;
	private static String[] labels2;
	private static String[] equipNames;
	private static String[] classNames;
	private int itemCount2;
	private int pageIndex;
	/**
	 * The 28x28 clip and the shift of 28*(frameTick%2) show one of two 28-pixel frames side by
	 * side in cursorImage2, so the cursor alternates every tick. World positions become screen
	 * positions by subtracting the map view origin.
	 */
	public final void drawCursor(final Graphics g) {
		if (animating) {
			switch (animState) {
			case 0:
				// State 0 blinks the cursor: it is drawn only on even animFrame values.
				if (animFrame % 2 == 0) {
					g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
					g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (ActionNpc.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
					g.setClip(0, 0, screenWidth, screenHeight);
				}
				break;
			case 1:
				// The modulo makes the door animation loop over row 1 of mapsSpDoor for any
				// animFrame.
				final int mapsSp = animFrame % SpriteBank.getInstance().mapsSpDoor[1].length;
				ResourceUtil.drawSprites(SpriteBank.getInstance().imageSpDoor, g, SpriteBank.getInstance().framesSpDoor[SpriteBank.getInstance().mapsSpDoor[1][mapsSp]], SpriteBank.getInstance().pdataSpDoor, targetX - TileMap.getInstance().viewX + 12, targetY - TileMap.getInstance().viewY + 50, 0, false);
				if (animFrame % 2 == 0) {
					g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
					g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (ActionNpc.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
					g.setClip(0, 0, screenWidth, screenHeight);
					break;
				}
				break;
			case 2:
				// Row 2 is indexed by animFrame directly, with no modulo, so animFrame must stay
				// inside that row's length. When animating, a state outside 0 to 3 draws nothing.
				ResourceUtil.drawSprites(SpriteBank.getInstance().imageSpDoor, g, SpriteBank.getInstance().framesSpDoor[SpriteBank.getInstance().mapsSpDoor[2][animFrame]], SpriteBank.getInstance().pdataSpDoor, targetX - TileMap.getInstance().viewX + 12, targetY - TileMap.getInstance().viewY + 50, 0, false);
				g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
				g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (ActionNpc.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			case 3:
				g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
				g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (ActionNpc.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
				break;
			}
		} else {
			g.setClip(targetX - TileMap.getInstance().viewX, targetY - TileMap.getInstance().viewY, 28, 28);
			g.drawImage(cursorImage2, targetX - TileMap.getInstance().viewX - 28 * (ActionNpc.frameTick % 2), targetY - TileMap.getInstance().viewY, 0);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}
	/**
	 * Draws two black bars, each actionCode*3 pixels tall (30 at most), at the top and bottom. A
	 * 1-pixel line in a second colour runs along each inner edge.
	 */
	public static void drawLetterbox(final Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, actionCode * 3);
		g.fillRect(0, screenHeight - actionCode * 3, screenWidth, actionCode * 3);
		g.setColor(11289856);
		g.fillRect(0, actionCode * 3, screenWidth, 1);
		g.fillRect(0, screenHeight - actionCode * 3 - 1, screenWidth, 1);
	}
	/**
	 * Each call moves actionCode one step. From 0 in state 1, the tenth call reaches 10 and the
	 * eleventh pushes it to 11, which is clamped back to 10 before the state becomes 3. Shrinking
	 * from 10 in state 2 ends the same way at 0 and state 0. ActionNpc.refresh runs once at each
	 * end.
	 */
	public static void updateTransition() {
		if (menuIndex == 1) {
			if (++actionCode > 10) {
				actionCode = 10;
				menuIndex = 3;
				ActionNpc.refresh();
			}
		} else if (menuIndex == 2 && --actionCode < 0) {
			actionCode = 0;
			menuIndex = 0;
			ActionNpc.refresh();
		}
	}
	public static void placeUnit(final Actor actor, final int col, final int row, final byte dir) {
		// The count on the actor's current tile is lowered before setTilePosition moves the actor,
		// so it is the old tile that loses the unit.
		TileMap.getInstance().decrementTileCount(actor.loadByhit(), actor.getTileY());
		actor.setStanceCode(dir);
		actor.setTilePosition(col, row);
	}
	private static boolean canPlaceUnit(final Actor actor, final int col, final int row) {
		// Tests the pixel centre of the tile, 5 pixels lower than tileToPixelY gives, and returns
		// what tryMoveTo decides with both flags false.
		return actor.tryMoveTo(TileMap.getInstance().tileToPixelX(col, row), TileMap.getInstance().tileToPixelY(col, row) + 5, false, false);
	}
	public static void moveCursorTo(final int col, final int row) {
		// Uses the same +5 offset as canPlaceUnit, so the view centres on the point a placed unit
		// would stand on.
		TileMap.getInstance().setViewCenter(TileMap.getInstance().tileToPixelX(col, row), TileMap.getInstance().tileToPixelY(col, row) + 5);
	}
	/**
	 * With type 0, a and b are tile coordinates and are turned into the same +5 pixel point as
	 * above. Any other type passes a and b on as pixel coordinates.
	 */
	private static void refreshTile(int a, int b, final int type) {
		int col = 0;
		int row = 0;
		if (type == 0) {
			col = TileMap.getInstance().tileToPixelX(a, b);
			row = TileMap.getInstance().tileToPixelY(a, b) + 5;
		} else {
			col = a;
			row = b;
		}
		ActionNpc.moveTo(col, row);
	}
	public static void drawMarkerLeft(final Graphics g, final int x, final int y) {
		// A 5x14 window over cursorImage3 that jumps 5 pixels every 5 ticks: ticks 0 to 4 show the
		// first frame and ticks 5 to 9 the second.
		g.setClip(x - TileMap.getInstance().viewX - 2, y - TileMap.getInstance().viewY - 50, 5, 14);
		g.drawImage(cursorImage3, x - TileMap.getInstance().viewX - 2 - ActionNpc.frameTick / 5 % 2 * 5, y - TileMap.getInstance().viewY - 50, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	public static void drawMarkerRight(final Graphics g, final int x, final int y) {
		final int x2 = x - TileMap.getInstance().viewX - 5;
		int y2 = y - TileMap.getInstance().viewY - 40;
		// The offset is 0 for ticks 0 to 2 and -1 for ticks 3 to 5, so the marker bobs up one
		// pixel every three ticks. The clip moves with it, and the -10, -4 image offset shows the
		// 11x10 region that starts at (10, 4) in cursorImage3.
		final int n = -(ActionNpc.frameTick / 3) % 2;
		g.setClip(x2, y2 + n, 11, 10);
		y2 += n;
		g.drawImage(cursorImage3, x2 - 10, y2 - 4, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}
	public static void drawStatusIcon(final Graphics g, final int x, final int y, final int type) {
		// Type 2210 cycles through slices of iconStrip that are 15, 11, 5 and 11 pixels wide. The
		// x offsets 0, 2 and 5 keep each slice centred at 7.5 pixels.
		if (type == 2210) {
			final int x2 = x - TileMap.getInstance().viewX - 7;
			final int y2 = y - TileMap.getInstance().viewY - 48;
			switch (ActionNpc.frameTick % 4) {
			case 0:
				ResourceUtil.drawClipStrip(0, 0, 15, 15, x2, y2, g, iconStrip, 0, 0);
				break;
			case 1:
			case 3:
				ResourceUtil.drawClipStrip(15, 0, 11, 15, x2 + 2, y2, g, iconStrip, 0, 0);
				break;
			case 2:
				ResourceUtil.drawClipStrip(26, 0, 5, 15, x2 + 5, y2, g, iconStrip, 0, 0);
				break;
			}
		} else {
			final int x3 = x - TileMap.getInstance().viewX - 8;
			int y3 = y - TileMap.getInstance().viewY - 52;
			// Types 2201 to 2204 sit 5 pixels lower than the rest. Of all types other than 2210,
			// only 2200 and 2205 use arrowImageOn.
			if (type > 2200 && type < 2205) {
				y3 = y - TileMap.getInstance().viewY - 47;
			}
			final int n2 = -(ActionNpc.frameTick / 3) % 2;
			g.setClip(0, 0, screenWidth, screenHeight);
			if (type == 2200 || type == 2205) {
				g.drawImage(arrowImageOn, x3, y3 + n2, 0);
			} else {
				g.drawImage(arrowImageOff, x3, y3 + n2, 0);
			}
		}
	}
	/**
	 * Builds the name list in slot order 0 to 4, whatever order partyRows holds. Each row whose
	 * first entry is not -1 must name a slot from 0 to 4. itemCount counts rows, so two rows
	 * naming the same slot leave a null at the end of itemLabels. The selected tab goes back to 0.
	 */
	public final void rebuildLabels() {
		itemCount = 0;
		selectedTab = 0;
		for (int i = 0; i < 5; ++i) {
			flags[i] = 0;
		}
		for (int i = ActionNpc.partyRows.length - 1; i >= 0; --i) {
			if (ActionNpc.partyRows[i][0] != -1) {
				flags[ActionNpc.partyRows[i][0]] = 1;
				++itemCount;
			}
		}
		itemLabels = new String[itemCount];
		int n = 0;
		for (int j = 0; j < 5; ++j) {
			if (flags[j] == 1) {
				switch (j) {
				case 0:
					itemLabels[n] = ((Actor) BattleScreen.getInstance()).name;
					break;
				case 1:
					// Slot 1 uses one of two fixed labels, chosen by whether ActionNpc.stage has
					// passed 3407.
					if (ActionNpc.stage <= 3407) {
						itemLabels[n] = "\u7426\u4e50";
					} else {
						itemLabels[n] = "\u59ec\u4e50";
					}
					break;
				case 2:
					itemLabels[n] = ((Actor) Hero.getInstance()).name;
					break;
				case 3:
					itemLabels[n] = ((Actor) SkillMenu.getInstance()).name;
					break;
				case 4:
					itemLabels[n] = ((Actor) HeiChaoSkillScreen.getInstance()).name;
					break;
				}
				++n;
			}
		}
	}
	/**
	 * gold always comes from BattleScreen, whatever tab is chosen. The other thirteen fields are
	 * copied from the singleton picked by selectedTab, and which getter fills which field differs
	 * from tab to tab; for example, animTick gets getMp on tab 0 but getMaxMp on tab 1. A tab
	 * outside 0 to 4 leaves the old values in place.
	 */
	public final void loadStats() {
		gold = BattleScreen.getInstance().getExp();
		switch (selectedTab) {
		case 0:
			anchorX = BattleScreen.getInstance().getAttackPower();
			agility = BattleScreen.getInstance().getDefense();
			anchorW = BattleScreen.getInstance().getSpeed();
			anchorH = BattleScreen.getInstance().getIntellect();
			anchorD = BattleScreen.getInstance().getAttackBonus();
			anchorE = BattleScreen.getInstance().getLuck();
			anchorF = BattleScreen.getInstance().getLevel();
			animTick = BattleScreen.getInstance().getMp();
			cameraX = BattleScreen.getInstance().getHp();
			fadeLevel = BattleScreen.getInstance().getMaxHp();
			cameraY = BattleScreen.getInstance().getMagic();
			animTick2 = BattleScreen.getInstance().getMaxMp();
			goldCount = BattleScreen.getInstance().getAttackRange();
			break;
		case 1:
			anchorX = SkillScreen.getInstance().getAttackPower();
			agility = SkillScreen.getInstance().getDefense();
			anchorW = SkillScreen.getInstance().getSpeed();
			anchorH = SkillScreen.getInstance().getIntellect();
			anchorD = SkillScreen.getInstance().getSkillPoints();
			anchorE = SkillScreen.getInstance().getLuck();
			anchorF = SkillScreen.getInstance().getLevel();
			animTick = SkillScreen.getInstance().getMaxMp();
			cameraX = SkillScreen.getInstance().getHp();
			fadeLevel = SkillScreen.getInstance().getMaxHp();
			cameraY = SkillScreen.getInstance().getMp();
			animTick2 = SkillScreen.getInstance().getSkillCap();
			goldCount = SkillScreen.getInstance().getExperience();
			break;
		case 2:
			anchorX = Hero.getInstance().getAttackPower();
			agility = Hero.getInstance().getDefense();
			anchorW = Hero.getInstance().getSpeed();
			anchorH = Hero.getInstance().getIntellect();
			anchorD = Hero.getInstance().getStamina();
			anchorE = Hero.getInstance().getLuck();
			anchorF = Hero.getInstance().getLevel();
			animTick = Hero.getInstance().getMaxEnergy();
			cameraX = Hero.getInstance().getHp();
			fadeLevel = Hero.getInstance().getMaxHp();
			cameraY = Hero.getInstance().getMp();
			animTick2 = Hero.getInstance().getMaxMp();
			goldCount = Hero.getInstance().getMaxSp();
			break;
		case 3:
			anchorX = SkillMenu.getInstance().getAttackPower();
			agility = SkillMenu.getInstance().getDefense();
			anchorW = SkillMenu.getInstance().getSpeed();
			anchorH = SkillMenu.getInstance().getIntellect();
			anchorD = SkillMenu.getInstance().getMagic();
			anchorE = SkillMenu.getInstance().getLuck();
			anchorF = SkillMenu.getInstance().getLevel();
			animTick = SkillMenu.getInstance().getMaxHealth();
			cameraX = SkillMenu.getInstance().getHp();
			fadeLevel = SkillMenu.getInstance().getMaxLife();
			cameraY = SkillMenu.getInstance().getCurLife();
			animTick2 = SkillMenu.getInstance().getMaxMp();
			goldCount = SkillMenu.getInstance().getMaxHp();
			break;
		case 4:
			anchorX = HeiChaoSkillScreen.getInstance().getAttackPower();
			agility = HeiChaoSkillScreen.getInstance().getDefense();
			anchorW = HeiChaoSkillScreen.getInstance().getSpeed();
			anchorH = HeiChaoSkillScreen.getInstance().getIntellect();
			anchorD = HeiChaoSkillScreen.getInstance().getStock();
			anchorE = HeiChaoSkillScreen.getInstance().getLuck();
			anchorF = HeiChaoSkillScreen.getInstance().getLevel();
			animTick = HeiChaoSkillScreen.getInstance().getMaxHp();
			cameraX = HeiChaoSkillScreen.getInstance().getHp();
			fadeLevel = HeiChaoSkillScreen.getInstance().getMaxMp();
			cameraY = HeiChaoSkillScreen.getInstance().getCurMp();
			animTick2 = HeiChaoSkillScreen.getInstance().getExp();
			goldCount = HeiChaoSkillScreen.getInstance().getCurExp();
			break;
		}
		itemCount2 = equipNames.length;
	}
	public final void computeLayout() {
		// Space across the panel after both borders, two side caps and six layout[134] widths.
		// Divided by charWidth it falls into a band: below 5 gives 1 column, 5 to 6 gives 2, 7 to
		// 9 gives 3, and 10 or more gives 4. For example, 168 pixels at charWidth 12 is 14, so 4
		// columns, which are then capped at itemCount.
		final int n = screenWidth - (borderImage.getWidth() << 1) - (layout[2] << 1) - layout[134] * 6;
		if ((attackValue = n / charWidth) < 5) {
			attackValue = 1;
		}
		if (5 <= attackValue && attackValue < 7) {
			attackValue = 2;
		}
		if (7 <= attackValue && attackValue < 10) {
			attackValue = 3;
		}
		if (attackValue >= 10) {
			attackValue = 4;
		}
		if (itemCount < attackValue) {
			attackValue = itemCount;
		}
		// Scrolling and selection start over because the column count may have changed.
		scrollOffset = 0;
		category = 0;
		scrollTop = 0;
		selectedIndex = 0;
	}
	/**
	 * Header strips are drawn along the top (y=1) and bottom edges and border strips down both
	 * sides. The four corner pieces come from layout groups 24, 28, 16 and 20.
	 */
	public final void drawBackground(final Graphics graphics, final boolean b) {
		ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, screenWidth - 1, headerImage.getHeight(), 0, 1, 0);
		ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, screenWidth - 1, headerImage.getHeight(), 0, screenHeight - headerImage.getHeight(), 0);
		ResourceUtil.drawTransformed(graphics, borderImage, 0, 0, borderImage.getWidth(), screenHeight, 0, 1, 0);
		ResourceUtil.drawTransformed(graphics, borderImage, 0, 0, borderImage.getWidth(), screenHeight, screenWidth - borderImage.getWidth(), 1, 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[24], layout[25], layout[26], layout[27], 1, 2, 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[28], layout[29], layout[30], layout[31], screenWidth - 1 - layout[30], 2, 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[16], layout[17], layout[18], layout[19], 0, screenHeight - layout[19], 0);
		ResourceUtil.drawTransformed(graphics, uiSheet, layout[20], layout[21], layout[22], layout[23], screenWidth - layout[22], screenHeight - layout[23], 0);
	}
	/**
	 * Draws a band whose top is at y=i and whose height is layout[3]. The two layout groups at 132
	 * and 136 are centred vertically inside the band, next to the left and right caps.
	 */
	public final void drawFrame(final Graphics g, final int i) {
		ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth - (borderImage.getWidth() << 1) - 2, headerImage.getHeight(), borderImage.getWidth(), i, 0);
		ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth - (borderImage.getWidth() << 1) - 2, headerImage.getHeight(), borderImage.getWidth(), layout[3] - headerImage.getHeight() + i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[0], layout[1], layout[2], layout[3], borderImage.getWidth(), i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[124], layout[125], layout[126], layout[127], screenWidth - borderImage.getWidth() - layout[126], i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[132], layout[133], layout[134], layout[135], borderImage.getWidth() + layout[2] + layout[134], (layout[3] - layout[135]) / 2 + i, 0);
		ResourceUtil.drawTransformed(g, uiSheet, layout[136], layout[137], layout[138], layout[139], screenWidth - (borderImage.getWidth() + layout[126] + (layout[138] << 1)), (layout[127] - layout[139]) / 2 + i, 0);
	}
	private void drawOptionList(final Graphics graphics, final int n) {
		// Each label takes two character widths, with half a character between labels, and the
		// whole row is centred. For example, with screenWidth 240, charWidth 12 and three labels,
		// the row is 84 wide, it starts at 78, and the labels sit at 78, 108 and 138. scrollOffset
		// plus attackValue must not exceed itemLabels.length.
		final int n2 = (screenWidth - (charWidth << 1) * attackValue - charWidth * (attackValue - 1) / 2) / 2;
		for (int i = scrollOffset; i < attackValue + scrollOffset; ++i) {
			// The label at index category is drawn in the highlight colour and the others in the
			// dim colour.
			if (i == category) {
				graphics.setColor(16773578);
			} else {
				graphics.setColor(7235412);
			}
			graphics.drawString(itemLabels[i], n2 + ((i - scrollOffset) * charWidth << 1) + (i - scrollOffset) * charWidth / 2, n, 0);
		}
	}
	private void drawTabIcon(final Graphics graphics, final int n, final int n2) {
		Image image = null;
		// A selectedTab outside 0 to 4 leaves image null, so the getWidth call throws. Every tab's
		// image is cut to iconImage2's height.
		switch (selectedTab) {
		case 0:
			image = iconImage2;
			break;
		case 1:
			image = background;
			break;
		case 2:
			image = guardImage;
			break;
		case 3:
			image = gamblerImage;
			break;
		case 4:
			image = frameImage;
			break;
		}
		ResourceUtil.drawTransformed(graphics, image, 0, 0, image.getWidth(), iconImage2.getHeight(), n, n2, ResourceUtil.flipX);
	}
	/**
	 * Draws three label rows spaced lineHeight+n2 apart. Two bars start just after the first label
	 * and leave room on the right for the numbers.
	 */
	private void drawStatBars(final Graphics g, final int x, final int y, final int n2) {
		g.setColor(10321225);
		for (int i = 0; i < 3; ++i) {
			g.drawString(labels2[i], x, y + i * n2 + i * lineHeight, 0);
		}
		final int n3 = x + labels2[0].length() * charWidth + 2;
		final int n4 = y + lineHeight / 2 - 2;
		final int n5 = screenWidth - (x + labels2[0].length() * charWidth + 2) - 2 - layout[66] * 7 - borderImage.getWidth() - 4 - 6;
		g.setColor(9572623);
		g.fillRect(n3, n4, n5, 3);
		g.setColor(2514810);
		g.fillRect(n3, n4 + lineHeight + n2, n5, 3);
		g.setColor(16416803);
		// The fill length is n5*cameraX/animTick, and the second bar uses n5*cameraY/fadeLevel.
		// animTick and fadeLevel must be nonzero, or the integer division throws
		// ArithmeticException.
		g.drawLine(n3, n4, n3 + n5 * cameraX / animTick, n4);
		g.setColor(15402498);
		g.drawLine(n3, n4 + 1, n3 + n5 * cameraX / animTick, n4 + 1);
		g.drawLine(n3, n4 + 2, n3 + n5 * cameraX / animTick, n4 + 2);
		g.setColor(44799);
		g.drawLine(n3, n4 + lineHeight + n2, n3 + n5 * cameraY / fadeLevel, n4 + lineHeight + n2);
		g.setColor(26367);
		g.drawLine(n3, n4 + lineHeight + n2 + 1, n3 + n5 * cameraY / fadeLevel, n4 + lineHeight + n2 + 1);
		g.drawLine(n3, n4 + lineHeight + n2 + 2, n3 + n5 * cameraY / fadeLevel, n4 + lineHeight + n2 + 2);
		drawNumber(g, cameraX, animTick, screenWidth - borderImage.getWidth() - 3, n4);
		drawNumber(g, cameraY, fadeLevel, screenWidth - borderImage.getWidth() - 3, n4 + lineHeight + n2);
		// The third row shows animTick2 - goldCount plus expTable's value for the level held in
		// anchorF. When anchorF equals 40 it shows 0 instead. Unlike the two bar rows, which pass
		// a current and a maximum value, this row passes -1 as drawNumber's first value.
		if (anchorF != 40) {
			drawNumber(g, -1, animTick2 - goldCount + ActionNpc.expTable.lookup(anchorF), screenWidth - borderImage.getWidth() - 3, n4 + (lineHeight << 1) + (n2 << 1));
		} else {
			drawNumber(g, -1, 0, screenWidth - borderImage.getWidth() - 3, n4 + (lineHeight << 1) + (n2 << 1));
		}
	}
	private void drawHeader(final Graphics g, final int x, final int y, final int heightOfThis) {
		g.setColor(10321225);
		// The class name comes from classNames at the selected tab, followed by a fixed label four
		// character widths to the right.
		g.drawString(classNames[selectedTab], x, y, 0);
		g.drawString("\u7b49\u7ea7", x + (charWidth << 2), y, 0);
		final int n2 = x + charWidth * 6 + (layout[58] << 1) + 3;
		final int n3 = n2 + 10 + (charWidth << 1) + 2 + 4 + layout[58] * 6 + 10;
		// Centres number glyphs of height layout[59] within the text line, so the level and gold
		// numbers line up with the strings beside them.
		final int n4 = (lineHeight - layout[59]) / 2;
		drawNumber(g, -1, anchorF, n2, y + n4);
		g.drawString("\u91d1\u94b1", x + n2 + 10, y, 0);
		drawNumber(g, -1, gold, n3, y + n4);
	}
}
