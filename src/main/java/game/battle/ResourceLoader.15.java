/*
 * Builds a detail view of one actor's skills on a tabbed canvas. openTab picks one of five actors
 * by selectedTab and resets scrolling and selection. loadItems then filters that actor's skill
 * table into parallel name and index arrays, and showItem turns the selected skill into wrapped
 * text, a count, a hint, a cost and a speed label. refreshItem only re-runs showItem, so it relies
 * on arrays built by an earlier openTab.
 */
package game.battle;

import app.Actor;
import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;

import javax.microedition.lcdui.Canvas;

public final class ResourceLoader extends Canvas implements Runnable {
	private static int charWidth;						// 英文字符宽度.

	private short selectedTab;							// 当前显示的标签索引.
	private int visibleRows;
	private int scrollTop;
	private int selectedIndex;							// 选中索引.

	private static String[] labels;

	private int itemCount2;								// 条目数目.
	private int pageIndex;
	private String [] itemNames;						// 当前进入显示的列表.
	private short [] actionIndexes;						// 显示项对应的技能索引.
	private short itemCount;							// 当前显示的条目数.

	private String [] lines;							// 说明文字的分行.
	private String detailText;
	private short hintIndex;
	private String manaCost;
	private String speedLevel;							// 速度等级.

	/** 按当前标签载入列表并显示选中项. */
	private void openTab() {
		// Selection returns to the first entry because the new tab's list may be shorter than the
		// old one.
		visibleRows = 0;
		scrollTop = 0;
		selectedIndex = 0;
		switch (selectedTab) {
			case 0:
				loadItems(Hero.getActor());
				showItem(Hero.getActor());
				return;
			case 1:
				loadItems(SkillScreen.getActor());
				showItem(SkillScreen.getActor());
				return;
			case 2:
				loadItems(SkillMenu.getActor());
				showItem(SkillMenu.getActor());
				return;
			case 3:
				loadItems(BattleScreen.getActor());
				showItem(BattleScreen.getActor());
				return;
			case 4:
				loadItems(HeiChaoSkillScreen.getActor());
				showItem(HeiChaoSkillScreen.getActor());
				break;
			default:
				break;
		}
	}

	/** 按当前标签重新显示选中项. */
	private void refreshItem() {
		switch (selectedTab) {
			case 0:
				showItem(Hero.getActor());
				return;
			case 1:
				showItem(SkillScreen.getActor());
				return;
			case 2:
				showItem(SkillMenu.getActor());
				return;
			case 3:
				showItem(BattleScreen.getActor());
				return;
			case 4:
				showItem(HeiChaoSkillScreen.getActor());
				break;
			default:
				break;
		}
	}

	/**
	 * 装载显示标识为1的技能.
	 */
	private void loadItems(final Actor baseItem) {
		itemCount = 0;
		final short itemCount2 = baseItem.skillCount;
		this.itemCount2 = itemCount2;

		// 先遍历表统计可显示的项.
		for (short j = 0; j < itemCount2; j++) {
			// Only rows whose column 10 equals 1 are listed; counting them first lets both arrays
			// be sized exactly.
			if (baseItem.skillTable[j][10] != 1) {
				continue;
			}
			itemCount++;
		}

		if (itemCount == 0) {
			return;
		}

		itemNames = new String[itemCount];
		actionIndexes = new short[itemCount];
		itemCount = 0;

		// 载入.
		for (short j = 0; j < itemCount2; j++) {
			if (baseItem.skillTable[j][10] != 1) {
				continue;
			}

			// actionIndexes maps a list position back to its row in skillTable, so showItem can
			// read that row's full data.
			itemNames[itemCount] = baseItem.skillText[j][0];
			actionIndexes[itemCount] = j;
			itemCount++;
		}
	}

	private void showItem(final Actor aBase) {
		// selectedIndex must be below itemCount; the description is wrapped to a width of eight
		// English characters (charWidth shifted left by 3).
		final short skillIndex = actionIndexes[selectedIndex]; // 技能索引::

		// 详情页.
		lines = wrapText2(aBase.skillText[skillIndex][1],
				charWidth << 3, 0);

		// Column 9 holds two values in its tens and units digits: 23 with column 4 equal to 5
		// gives detailText "2/5" and hintIndex 3.
		detailText = new StringBuffer().append(Integer
				.toString(aBase.skillTable[skillIndex][9] / 10))
				.append("/").append(aBase.skillTable[skillIndex][4]).toString();

		hintIndex = (short) (aBase.skillTable[skillIndex][9] % 10);

		// Cost grows with the tens digit of column 9: column 5 of 10, column 6 of 4 and column 9
		// of 23 give 10 + 4 × 2 = 18.
		manaCost = Integer.toString(aBase.skillTable[skillIndex][5]
				+ aBase.skillTable[skillIndex][6] * (aBase.skillTable[skillIndex][9] / 10));

		final short testSpeedNum = aBase.skillTable[skillIndex][7];
		// Column 7 is bucketed into a label: 45 falls in 31–60 and gives "快", and negative values
		// also take the ≤30 branch.
		if (testSpeedNum == 0) {
			speedLevel = "无";
		} else if (testSpeedNum <= 30) {
			speedLevel = "极快";
		} else if (testSpeedNum > 30 && testSpeedNum <= 60) {
			speedLevel = "快";
		} else if (testSpeedNum > 60 && testSpeedNum <= 100) {
			speedLevel = "一般";
		} else if (testSpeedNum > 100 && testSpeedNum <= 130) {
			speedLevel = "较慢";
		} else if (testSpeedNum > 130 && testSpeedNum <= 190) {
			speedLevel = "慢";
		} else if (testSpeedNum > 190) {
			speedLevel = "极慢";
		}
	}

}
