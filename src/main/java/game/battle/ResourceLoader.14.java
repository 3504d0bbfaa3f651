/*
 * Runs a multi-screen party menu as a byte state machine. update2 is polled, reads key presses
 * through ActionNpc, moves tab and row cursors with scroll clamping, and on confirm or back
 * changes screen through setState. setState records previousState, so the confirmation and notice
 * screens can return to whichever list opened them. The member tabs skip members whose flags entry
 * is not 1, and tabIndex picks which of the five member singletons receives stat writes. The item
 * screens read and mutate Inventory vectors whose elements are short[] rows, then call the class's
 * load and rebuild helpers so the lists match the changed inventory.
 */
package game.battle;

import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.gamedata.Inventory;
import game.story.BattleState;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Canvas implements Runnable {

	public static Image logoImage;

	private static Image selectorImage;
	public static Image bufferImage;
	private static Image cursorImage3;

	public static Image background2;

	private static int screenHeight;
	private static int lineSpacing;

	private static Image cornerImage;

	public static byte currentSlot;
	private static byte[][] actionTable;
	private static byte hasSave;
	public static int stageMode;

	public static byte displayMode;

	public byte subState;

	private short[] layout;
	public boolean needsRedraw;

	private boolean active;
	/**
	 * Current menu screen. update2 switches on it, and only setState writes it here.
	 */
	private static byte state;

	/**
	 * Screen that was active before the last setState call. States 10, 11 and 21 return to it, and
	 * states 10 and 21 also branch on it.
	 */
	private static byte previousState;

	/**
	 * Per-member availability flags for indexes 0 to 4. The tab handlers only move tabIndex onto
	 * an index whose entry is 1, so the array needs at least five entries.
	 */
	private short[] flags;

	/**
	 * Member slot 0 to 4 that the stat and item actions apply to. It moves separately from
	 * tabCursor, which counts visible tab positions.
	 */
	private short tabIndex;

	private short memberCount;
	private String[] texts;
	private int visibleTabs;

	private int tabScroll;
	private int tabCursor;
	private int visibleRows;

	private int rowScroll;
	private int selectedRow;
	/**
	 * Base values that item bonuses are added to when states 10 and 13 write member stats. Attack
	 * is the exception: state 10 adds its bonus to the member's present attack.
	 */
	private short baseDefense;
	private short baseMagicAttack;

	private short baseMagicDefense;

	private short baseSpeed;
	private short baseHitRate;

	private short baseDodgeRate;

	private short baseCritRate;
	/**
	 * Values that state 9 adds an item's first and second row values to before passing the sums to
	 * the member setters.
	 */
	private int currentHp;

	private int currentMp;
	private int money;

	private static String[] labels2;
	private static String[] mainMenuLabels;
	private static String[] statLabels;
	private static String[] equipMenuLabels;
	private static String[] classNames;
	private String message;

	private short counter;

	private short[] values;

	/**
	 * Row count used to clamp the row cursor in states 2, 3, 4 to 8 and the shop. Leaving a
	 * sub-list for state 0 resets it to the main menu length.
	 */
	private int listSize;
	/**
	 * Choice on a yes/no screen. Each path into states 9, 10 and 13 sets it to false first, so the
	 * dialog opens on No.
	 */
	private boolean confirmYes;
	/**
	 * Parallel arrays built in state 3. entryTypes holds 0 for an equipped item or 1 to 4 for
	 * category 11 to 14; entryIndices holds the element index inside that vector; entryNames holds
	 * the display names.
	 */
	private short[] entryTypes;
	private short[] entryIndices;
	private String[] entryNames;
	private int entryCursor;
	private int entryScroll;
	private int visibleEntries;
	/**
	 * Row of the highlighted item in states 4 to 8. Index 0 equal to 9999 blocks confirmation, and
	 * state 10 reads its bonuses at 1, 2 and 7 to 11.
	 */
	private short[] itemData;
	/**
	 * Length of the slot list shown in states 15 and 16, and how many of its rows fit on screen.
	 * Both are zero when the list is empty, which turns off row movement.
	 */
	private byte slotCount;

	private byte visibleSlots;

	/**
	 * Index into ActionNpc.transitions.nodes for the map screen. Columns 3 to 6 hold the neighbour
	 * for each direction, or -1 for none.
	 */
	private short mapNode;
	private short shopOption;
	private String[] shopItems;
	/**
	 * Price per unit. State 21 divides money by it, so it must be nonzero before that screen
	 * handles the quantity keys.
	 */
	private short unitPrice;
	private short maxSellCount;
	private String[] shopTabs;
	/**
	 * Amount for the pending trade. State 21 cycles it between 0 and a maximum.
	 */
	private short quantity;
	private String[] textLines;
	private String[] infoTexts;
	private short frameCount;
	private short tick;
	private static short arrowTick;

	private static short arrowFrame;
	public static boolean refreshFlag;

	/**
	 * Rows listed in state 22. highlightCount bounds the cursor and highlightRow.length bounds the
	 * scroll.
	 */
	private short[] highlightRow;
	private short highlightCount;
	private String[] highlightTexts;

	// Switches the menu state and remembers the state that was left.
	public static void setState(byte newState) {
		// previousState is overwritten on every call. Two setState calls in one update therefore
		// leave previousState holding the intermediate state rather than the screen the update
		// began on.
		previousState = ResourceLoader.state;
		ResourceLoader.state = newState;
	}

	/**
	 * Handles one round of input for the current screen. Key checks inside a case are mostly
	 * independent, so several keys pressed together all apply, and checks later in the same case
	 * still run after an earlier one has changed state. The map screen is the exception: its
	 * else-if chain follows only the first direction found.
	 */
	public final void update2() {
		switch (state) {
		// ===== State 0: main menu =====
		case 0:
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				// Left moves the visible tab cursor (clamped at 0) and, separately, moves tabIndex
				// to the nearest lower member whose flag is 1. With flags {1,0,1,1,0} and tabIndex
				// 2, left lands on 0. If no lower member qualifies, tabIndex stays put.
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				// Scrolling starts once the cursor reaches visibleTabs and is clamped to
				// memberCount - visibleTabs. With 4 members and 3 visible, cursor 3 gives
				// tabScroll 1, and further presses keep it at 1. The member scan stops at index 4.
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				// The row cursor is clamped to the last label, and the window scrolls by one per
				// press once the cursor is past the first page. With 7 labels and 5 visible rows,
				// rows 5 and 6 give rowScroll 1 and 2.
				selectedRow++;
				if (selectedRow > mainMenuLabels.length - 1)
					selectedRow = mainMenuLabels.length - 1;
				if (selectedRow >= visibleRows) {
					rowScroll++;
					if (rowScroll > mainMenuLabels.length - visibleRows)
						rowScroll = mainMenuLabels.length - visibleRows;
				}
			}
			if (ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17)) {
				// Each main-menu row prepares its data before switching screen, so the target
				// state draws from freshly loaded lists.
				switch (selectedRow) {
				case 0:
					loadCurrentItem();
					setState((byte) 1);
					break;
				case 1:
					loadItems();
					setState((byte) 2);
					break;
				case 2:
					resetAndLoad();
					setState((byte) 22);
					break;
				case 3:
					resetScroll();
					visibleSlots = 0;
					slotCount = 0;
					// The slot table is counted up to its first row whose column 0 is -1, so -1
					// ends the list.
					for (int i = 0; i < BattleState.getInstance().slots.length
							&& BattleState.getInstance().slots[i][0] != -1; i++) {
						slotCount++;
					}
					if (slotCount != 0) {
						// Rows that fit are the screen height minus fixed margins, two line
						// heights and the layout[143] and layout[147] sizes, divided by the line
						// spacing. With height 320, spacing 20 and both layout values 10, that is
						// 199 / 20 = 9 rows. With 12 slots the list then opens with rowScroll 3
						// and the cursor on the last entry.
						visibleSlots = (byte) ((screenHeight - 20 - (lineSpacing * 2 + 8) - 3 - 16
								- 8 - layout[143] - layout[147] - 6) / lineSpacing);
						rowScroll = slotCount - visibleSlots;
						if (rowScroll < 0) {
							rowScroll = 0;
						}
						selectedRow = slotCount - 1;
					}
					loadWeaponDetail();
					setState((byte) 15);
					break;
				case 4:
					mapNode = ActionNpc.startIndex;
					setState((byte) 17);
					break;
				case 5:
					initItemLists();
					setState((byte) 3);
					break;
				case 6:
					resetScroll();
					visibleSlots = 0;
					slotCount = 0;
					for (int i = 0; i < BattleState.getInstance().queue.length
							&& BattleState.getInstance().queue[i][0] != -1; i++) {
						slotCount++;
					}
					if (slotCount != 0) {
						// Same fit calculation but with three line heights reserved. Unlike the
						// slot list, this one opens at the top.
						visibleSlots = (byte) ((screenHeight - 20 - (lineSpacing * 3 + 8) - 3 - 16
								- 8 - layout[143] - layout[147] - 6) / lineSpacing);
						rowScroll = 0;
						selectedRow = 0;
					}
					loadArmorDetail();
					setState((byte) 16);
					break;
				default:
					break;
				}
			}
			// Back from the main menu leaves the menu entirely: the key state is reset, the exit
			// request cleared and the caches released.
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				ActionNpc.setKeyState((byte) 0);
				ActionNpc.exitRequested = false;
				clearCaches();
				return;
			}
			break;
		// ===== State 1: equipment category menu =====
		case 1:
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				// loadCurrentItem runs after loadStats on every tab and row move, so the equipment
				// summary follows the newly chosen member and row.
				loadCurrentItem();
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				loadCurrentItem();
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
				loadCurrentItem();
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				selectedRow++;
				if (selectedRow > equipMenuLabels.length - 1)
					selectedRow = equipMenuLabels.length - 1;
				if (selectedRow >= visibleRows) {
					rowScroll++;
					if (rowScroll > equipMenuLabels.length - visibleRows)
						rowScroll = equipMenuLabels.length - visibleRows;
				}
				loadCurrentItem();
			}
			if (ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17)) {
				// Rows 0 to 4 map to categories 11 to 15 and states 4 to 8. An empty category
				// returns at once to notice state 11, skipping the list setup below. The inner
				// break only leaves this switch, so a non-empty category falls through to
				// resetScroll, loadTabItems and loadStatPreview.
				switch (selectedRow) {
				case 0:
					if (Inventory.getInstance().category11Slots.size() > 0) {
						setState((byte) 4);
						break;
					}
					setState((byte) 11);
					return;
				case 1:
					if (Inventory.getInstance().category12Slots.size() > 0) {
						setState((byte) 5);
						break;
					}
					setState((byte) 11);
					return;
				case 2:
					if (Inventory.getInstance().category13Slots.size() > 0) {
						setState((byte) 6);
						break;
					}
					setState((byte) 11);
					return;
				case 3:
					if (Inventory.getInstance().category14Slots.size() > 0) {
						setState((byte) 7);
						break;
					}
					setState((byte) 11);
					return;
				case 4:
					if (Inventory.getInstance().category15Slots.size() > 0) {
						setState((byte) 8);
						break;
					}
					setState((byte) 11);
					return;
				default:
					break;
				}
				resetScroll();
				loadTabItems();
				loadStatPreview();
			}
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				setState((byte) 0);
				// Restores the main menu row count because listSize was last set for a sub-list.
				listSize = mainMenuLabels.length;
				return;
			}
			break;
		// ===== State 2: usable items =====
		case 2:
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				// After a member change, listSize is refreshed from the material list so the row
				// clamp matches it.
				listSize = Inventory.getInstance().materialSlots.size();
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				listSize = Inventory.getInstance().materialSlots.size();
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
				updateDescription();
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				selectedRow++;
				if (selectedRow > listSize - 1)
					selectedRow = listSize - 1;
				if (selectedRow >= visibleRows) {
					rowScroll++;
					if (rowScroll > listSize - visibleRows)
						rowScroll = listSize - visibleRows;
				}
				updateDescription();
			}
			if (ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17)) {
				// Using an item needs at least one material row; otherwise confirm does nothing.
				if (Inventory.getInstance().materialSlots.size() == 0)
					return;
				confirmYes = false;
				setState((byte) 9);
			}
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				listSize = mainMenuLabels.length;
				setState((byte) 0);
				return;
			}
			break;
		// ===== State 3: items that can be fitted =====
		case 3: {
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				listSize = Inventory.getInstance().consumableSlots.size();
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				listSize = Inventory.getInstance().consumableSlots.size();
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
				updateDescription();
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				selectedRow++;
				if (selectedRow > listSize - 1)
					selectedRow = listSize - 1;
				if (selectedRow >= visibleRows) {
					rowScroll++;
					if (rowScroll > listSize - visibleRows)
						rowScroll = listSize - visibleRows;
				}
				updateDescription();
			}
			// Back does not return, so if confirm is also pressed in the same call, the target
			// list below is still built and state 12 replaces state 0.
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
			}
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17)) {
				break;
			}
			if (Inventory.getInstance().consumableSlots.size() == 0)
				return;
			entryCursor = 0;
			entryScroll = 0;
			visibleEntries = 0;
			confirmYes = false;
			// Scratch arrays hold up to 100 candidates; more matches than that would overflow
			// them. The names are then copied into an exact-size entryNames array.
			entryIndices = new short[100];
			String[] names = new String[100];
			entryTypes = new short[100];
			// Collect every item that could take the selected item: first the equipped ones
			// of the current member, then the items of each equipment category.
			int eqSize = Inventory.getInstance().equippedItems.size();
			int count = 0;
			// Only rows with a positive value at index 4 qualify. Equipped rows must also have
			// index 1 equal to tabIndex, so only the current member's equipped items are listed.
			// Category 15 is not scanned.
			for (int k = 0; k < eqSize; k++) {
				if (((short[]) Inventory.getInstance().equippedItems.elementAt(k))[4] > 0
						&& ((short[]) Inventory.getInstance().equippedItems.elementAt(k))[1] == tabIndex) {
					entryTypes[count] = 0;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().equippedItems.elementAt(k))[0])[0];
					count++;
				}
			}
			int size1 = Inventory.getInstance().category11Slots.size();
			for (int k = 0; k < size1; k++) {
				if (((short[]) Inventory.getInstance().category11Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 1;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category11Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			int size2 = Inventory.getInstance().category12Slots.size();
			for (int k = 0; k < size2; k++) {
				if (((short[]) Inventory.getInstance().category12Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 2;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category12Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			int size3 = Inventory.getInstance().category13Slots.size();
			for (int k = 0; k < size3; k++) {
				if (((short[]) Inventory.getInstance().category13Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 3;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category13Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			int size4 = Inventory.getInstance().category14Slots.size();
			for (int k = 0; k < size4; k++) {
				if (((short[]) Inventory.getInstance().category14Slots.elementAt(k))[4] > 0) {
					entryTypes[count] = 4;
					entryIndices[count] = (short) k;
					names[count] = Inventory.getInstance().getItemInfo(
							((short[]) Inventory.getInstance().category14Slots.elementAt(k))[0])[0];
					count++;
				}
			}
			entryNames = new String[count];
			for (int k = 0; k < count; k++) {
				entryNames[k] = names[k];
			}
			setState((byte) 12);
			return;
		}
		// ===== States 4-8: items of one equipment category =====
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// left and right keys are polled but change nothing here
			if (!ActionNpc.isKeyPressed(10)) {
				ActionNpc.isKeyPressed(4);
			}
			if (!ActionNpc.isKeyPressed(12)) {
				ActionNpc.isKeyPressed(6);
			}
			// Back switches to state 1 without returning, so the row keys below can still run this
			// call.
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				loadCurrentItem();
				setState((byte) 1);
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
				// loadTabItems and loadStatPreview refresh itemData and the preview for the new
				// row, which also changes the 9999 check below.
				loadTabItems();
				loadStatPreview();
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				selectedRow++;
				if (selectedRow > listSize - 1)
					selectedRow = listSize - 1;
				if (selectedRow >= visibleRows) {
					rowScroll++;
					if (rowScroll > listSize - visibleRows)
						rowScroll = listSize - visibleRows;
				}
				loadTabItems();
				loadStatPreview();
			}
			// Confirm is ignored while itemData[0] is 9999. Otherwise the equip dialog opens with
			// previousState set to this category state, which state 10 relies on to find the
			// source vector.
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17) || itemData[0] == 9999) {
				break;
			}
			confirmYes = false;
			setState((byte) 10);
			return;
		// ===== State 9: confirm using an item =====
		case 9: {
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4))
				confirmYes = true;
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6))
				confirmYes = false;
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17)) {
				break;
			}
			if (confirmYes) {
				// The item's findRow result supplies the amounts at indexes 1 and 2. These are
				// added to currentHp and currentMp and passed to the setters of the member object
				// picked by tabIndex.
				short itemId = ((short[]) Inventory.getInstance().materialSlots.elementAt(selectedRow))[0];
				short hpGain = Inventory.getInstance().findRow(itemId)[1];
				short mpGain = Inventory.getInstance().findRow(itemId)[2];
				switch (tabIndex) {
				case 0:
					BattleScreen.getInstance().setHp(currentHp + hpGain);
					BattleScreen.getInstance().setMp(currentMp + mpGain);
					break;
				case 1:
					SkillScreen.getInstance().setMp(currentHp + hpGain);
					SkillScreen.getInstance().setHp(currentMp + mpGain);
					break;
				case 2:
					Hero.getInstance().setEnergy(currentHp + hpGain);
					Hero.getInstance().setHp(currentMp + mpGain);
					break;
				case 3:
					SkillMenu.getInstance().setCurSp(currentHp + hpGain);
					SkillMenu.getInstance().setCurLife(currentMp + mpGain);
					break;
				case 4:
					HeiChaoSkillScreen.getInstance().setCurHp(currentHp + hpGain);
					HeiChaoSkillScreen.getInstance().setCurMp(currentMp + mpGain);
					break;
				default:
					break;
				}
				((short[]) Inventory.getInstance().materialSlots.elementAt(selectedRow))[1]--;
				if (((short[]) Inventory.getInstance().materialSlots.elementAt(selectedRow))[1] == 0) {
					Inventory.getInstance();
					Inventory.removeAt(Inventory.getInstance().materialSlots, (short) selectedRow);
				}
			}
			// Yes and No both end here, reloading stats and items and going back to the item list.
			loadStats();
			loadItems();
			setState((byte) 2);
			return;
		}
		// ===== State 10: confirm equipping an item =====
		case 10: {
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4))
				confirmYes = true;
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6))
				confirmYes = false;
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17)) {
				break;
			}
			if (confirmYes) {
				switch (tabIndex) {
				case 0:
					// Attack is the member's present attack plus itemData[1]. Every other stat is
					// rebuilt from its base field plus the item bonus, so repeated equips stack
					// only on attack.
					BattleScreen.getInstance().setAttack((short) (BattleScreen.getInstance().getAttack() + itemData[1]));
					BattleScreen.getInstance().setDefense((short) (baseDefense + itemData[7]));
					BattleScreen.getInstance().setMagicAttack((short) (baseMagicAttack + itemData[2]));
					BattleScreen.getInstance().setMagicDefense((short) (baseMagicDefense + itemData[8]));
					BattleScreen.getInstance().setSpeed((short) (baseSpeed + itemData[9]));
					BattleScreen.getInstance().setHitRate((short) (baseHitRate + itemData[10]));
					BattleScreen.getInstance().setDodgeRate((short) (baseDodgeRate + itemData[11]));
					break;
				case 1:
					SkillScreen.getInstance().setAttack((short) (SkillScreen.getInstance().getAttack() + itemData[1]));
					SkillScreen.getInstance().setDefense((short) (baseDefense + itemData[7]));
					SkillScreen.getInstance().setMagicAttack((short) (baseMagicAttack + itemData[2]));
					SkillScreen.getInstance().setMagicDefense((short) (baseMagicDefense + itemData[8]));
					SkillScreen.getInstance().setSpeed((short) (baseSpeed + itemData[9]));
					SkillScreen.getInstance().setHitRate((short) (baseHitRate + itemData[10]));
					SkillScreen.getInstance().setDodgeRate((short) (baseDodgeRate + itemData[11]));
					break;
				case 2:
					Hero.getInstance().setAttack((short) (Hero.getInstance().getAttack() + itemData[1]));
					Hero.getInstance().setDefense((short) (baseDefense + itemData[7]));
					Hero.getInstance().setMagicAttack((short) (baseMagicAttack + itemData[2]));
					Hero.getInstance().setMagicDefense((short) (baseMagicDefense + itemData[8]));
					Hero.getInstance().setSpeed((short) (baseSpeed + itemData[9]));
					Hero.getInstance().setHitRate((short) (baseHitRate + itemData[10]));
					Hero.getInstance().setDodgeRate((short) (baseDodgeRate + itemData[11]));
					break;
				case 3:
					SkillMenu.getInstance().setAttack((short) (SkillMenu.getInstance().getAttack() + itemData[1]));
					SkillMenu.getInstance().setDefense((short) (baseDefense + itemData[7]));
					SkillMenu.getInstance().setMagicAttack((short) (baseMagicAttack + itemData[2]));
					SkillMenu.getInstance().setMagicDefense((short) (baseMagicDefense + itemData[8]));
					SkillMenu.getInstance().setSpeed((short) (baseSpeed + itemData[9]));
					SkillMenu.getInstance().setHitRate((short) (baseHitRate + itemData[10]));
					SkillMenu.getInstance().setDodgeRate((short) (baseDodgeRate + itemData[11]));
					break;
				case 4:
					HeiChaoSkillScreen.getInstance().setAttack((short) (HeiChaoSkillScreen.getInstance().getAttack() + itemData[1]));
					HeiChaoSkillScreen.getInstance().setDefense((short) (baseDefense + itemData[7]));
					HeiChaoSkillScreen.getInstance().setMagicAttack((short) (baseMagicAttack + itemData[2]));
					HeiChaoSkillScreen.getInstance().setMagicDefense((short) (baseMagicDefense + itemData[8]));
					HeiChaoSkillScreen.getInstance().setSpeed((short) (baseSpeed + itemData[9]));
					HeiChaoSkillScreen.getInstance().setHitRate((short) (baseHitRate + itemData[10]));
					HeiChaoSkillScreen.getInstance().setDodgeRate((short) (baseDodgeRate + itemData[11]));
					break;
				default:
					break;
				}
				Vector slots = new Vector();
				// previousState is one of 4 to 8 because state 10 is entered only from those
				// screens. It names the category vector that selectedRow indexes into.
				switch (previousState) {
				case 4:
					slots = Inventory.getInstance().category11Slots;
					break;
				case 5:
					slots = Inventory.getInstance().category12Slots;
					break;
				case 6:
					slots = Inventory.getInstance().category13Slots;
					break;
				case 7:
					slots = Inventory.getInstance().category14Slots;
					break;
				case 8:
					slots = Inventory.getInstance().category15Slots;
					break;
				default:
					break;
				}
				// Moves the chosen row into the equipped list under this member, then returns to
				// the main menu.
				Inventory.getInstance().moveToEquipped(slots, (short) selectedRow, tabIndex);
				loadStats();
				resetScroll();
				setState((byte) 0);
				break;
			}
			// On No, control returns to the category list that opened the dialog, with its cursor
			// unchanged.
			setState(previousState);
			return;
		}
		// ===== State 11: empty category notice =====
		case 11:
			// Back and confirm both return to the screen that found the category empty.
			if (ActionNpc.isKeyPressed(18)) {
				setState(previousState);
			}
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17)) {
				break;
			}
			setState(previousState);
			return;
		// ===== State 12: choose the target item =====
		case 12:
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				entryCursor--;
				if (entryCursor < 0)
					entryCursor = 0;
				if (entryCursor < entryScroll)
					entryScroll = entryCursor;
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				entryCursor++;
				if (entryCursor > entryNames.length - 1)
					entryCursor = entryNames.length - 1;
				if (entryCursor >= visibleEntries) {
					entryScroll++;
					if (entryScroll > entryNames.length - visibleEntries)
						entryScroll = entryNames.length - visibleEntries;
				}
			}
			// Confirm moves to the fitting dialog without resetting confirmYes, which state 3
			// already set to false.
			if (ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17))
				setState((byte) 13);
			if (ActionNpc.isKeyPressed(18)) {
				setState((byte) 3);
				return;
			}
			break;
		// ===== State 13: confirm fitting the item =====
		case 13: {
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4))
				confirmYes = true;
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6))
				confirmYes = false;
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17)) {
				break;
			}
			if (confirmYes) {
				Vector slots = new Vector();
				// entryTypes picks the target vector. Type 0, an equipped item, also rewrites five
				// of the member's stats from the selected item's findRow values at indexes 1 to 5,
				// each added to its base field.
				switch (entryTypes[entryCursor]) {
				case 0: {
					slots = Inventory.getInstance().equippedItems;
					short itemId = ((short[]) Inventory.getInstance().consumableSlots.elementAt(selectedRow))[0];
					short[] atts = Inventory.getInstance().findRow(itemId);
					switch (tabIndex) {
					case 0:
						BattleScreen.getInstance().setDefense((short) (baseDefense + atts[3]));
						BattleScreen.getInstance().setMagicDefense((short) (baseMagicDefense + atts[2]));
						BattleScreen.getInstance().setSpeed((short) (baseSpeed + atts[1]));
						BattleScreen.getInstance().setHitRate((short) (baseHitRate + atts[4]));
						BattleScreen.getInstance().setDodgeRate((short) (baseDodgeRate + atts[5]));
						break;
					case 1:
						SkillScreen.getInstance().setDefense((short) (baseDefense + atts[3]));
						SkillScreen.getInstance().setMagicDefense((short) (baseMagicDefense + atts[2]));
						SkillScreen.getInstance().setSpeed((short) (baseSpeed + atts[1]));
						SkillScreen.getInstance().setHitRate((short) (baseHitRate + atts[4]));
						SkillScreen.getInstance().setDodgeRate((short) (baseDodgeRate + atts[5]));
						break;
					case 2:
						Hero.getInstance().setDefense((short) (baseDefense + atts[3]));
						Hero.getInstance().setMagicDefense((short) (baseMagicDefense + atts[2]));
						Hero.getInstance().setSpeed((short) (baseSpeed + atts[1]));
						Hero.getInstance().setHitRate((short) (baseHitRate + atts[4]));
						Hero.getInstance().setDodgeRate((short) (baseDodgeRate + atts[5]));
						break;
					case 3:
						SkillMenu.getInstance().setDefense((short) (baseDefense + atts[3]));
						SkillMenu.getInstance().setMagicDefense((short) (baseMagicDefense + atts[2]));
						SkillMenu.getInstance().setSpeed((short) (baseSpeed + atts[1]));
						SkillMenu.getInstance().setHitRate((short) (baseHitRate + atts[4]));
						SkillMenu.getInstance().setDodgeRate((short) (baseDodgeRate + atts[5]));
						break;
					case 4:
						HeiChaoSkillScreen.getInstance().setDefense((short) (baseDefense + atts[3]));
						HeiChaoSkillScreen.getInstance().setMagicDefense((short) (baseMagicDefense + atts[2]));
						HeiChaoSkillScreen.getInstance().setSpeed((short) (baseSpeed + atts[1]));
						HeiChaoSkillScreen.getInstance().setHitRate((short) (baseHitRate + atts[4]));
						HeiChaoSkillScreen.getInstance().setDodgeRate((short) (baseDodgeRate + atts[5]));
						break;
					default:
						break;
					}
					break;
				}
				case 1:
					slots = Inventory.getInstance().category11Slots;
					break;
				case 2:
					slots = Inventory.getInstance().category12Slots;
					break;
				case 3:
					slots = Inventory.getInstance().category13Slots;
					break;
				case 4:
					slots = Inventory.getInstance().category14Slots;
					break;
				default:
					break;
				}
				Inventory.getInstance();
				// Passes the selected consumable row and the chosen target element to
				// Inventory.equipGem.
				Inventory.equipGem(Inventory.getInstance().consumableSlots, (short) selectedRow, slots,
						entryIndices[entryCursor]);
			}
			// Whatever the answer, the lists are rebuilt and control returns to state 3, because
			// the consumable list may have shrunk.
			loadStats();
			initItemLists();
			setState((byte) 3);
			return;
		}
		case 14:
			if (!ActionNpc.isConfirmPressed() && !ActionNpc.isKeyPressed(17)) {
				break;
			}
			setState((byte) 3);
			return;
		case 15:
			// Row movement is skipped when the list is empty, but back always works. Reaching past
			// either end snaps the window: down past the last row sets rowScroll to slotCount -
			// visibleSlots. With 12 slots and 9 visible, that is 3.
			if (slotCount > 0) {
				if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
					selectedRow--;
					if (selectedRow < 0) {
						selectedRow = 0;
						rowScroll = 0;
					} else if (selectedRow < rowScroll) {
						rowScroll = selectedRow;
					}
					loadWeaponDetail();
				}
				if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
					selectedRow++;
					if (selectedRow >= slotCount) {
						selectedRow = slotCount - 1;
						rowScroll = slotCount - visibleSlots;
						if (rowScroll < 0)
							rowScroll = 0;
					} else if (selectedRow >= rowScroll + visibleSlots) {
						rowScroll++;
					}
					loadWeaponDetail();
				}
			}
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
				return;
			}
			break;
		case 16:
			if (slotCount > 0) {
				if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
					selectedRow--;
					if (selectedRow < 0) {
						selectedRow = 0;
						rowScroll = 0;
					} else if (selectedRow < rowScroll) {
						rowScroll = selectedRow;
					}
					loadArmorDetail();
				}
				if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
					selectedRow++;
					if (selectedRow >= slotCount) {
						selectedRow = slotCount - 1;
						rowScroll = slotCount - visibleSlots;
						if (rowScroll < 0)
							rowScroll = 0;
					} else if (selectedRow >= rowScroll + visibleSlots) {
						rowScroll++;
					}
					loadArmorDetail();
				}
			}
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
				return;
			}
			break;
		// ===== State 17: map; only the first pressed direction is followed =====
		case 17:
			if (ActionNpc.isKeyPressed(18)) {
				// With pendingBack set, back closes the whole menu; otherwise it returns to the
				// main menu. Neither path returns, so the direction keys below are still read this
				// call.
				if (ActionNpc.pendingBack) {
					ActionNpc.exitRequested = false;
					ActionNpc.pendingBack = false;
					ActionNpc.setKeyState((byte) 0);
					clearCaches();
				} else {
					resetScroll();
					loadStats();
					setState((byte) 0);
				}
			}
			// Movement is only allowed when column 0 of the node is not negative. Columns 3 to 6
			// are the neighbours for the four key pairs, in chain order. If the first pressed pair
			// has no neighbour (-1), no other direction is tried. For example, a node whose column
			// 3 is 7 moves to node 7 on key 11 or 2.
			if (ActionNpc.transitions.nodes[mapNode][0] > -1) {
				if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
					if (ActionNpc.transitions.nodes[mapNode][3] > -1) {
						mapNode = ActionNpc.transitions.nodes[mapNode][3];
						return;
					}
				} else if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
					if (ActionNpc.transitions.nodes[mapNode][4] > -1) {
						mapNode = ActionNpc.transitions.nodes[mapNode][4];
						return;
					}
				} else if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
					if (ActionNpc.transitions.nodes[mapNode][5] > -1) {
						mapNode = ActionNpc.transitions.nodes[mapNode][5];
						return;
					}
				} else if ((ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6))
						&& ActionNpc.transitions.nodes[mapNode][6] > -1) {
					mapNode = ActionNpc.transitions.nodes[mapNode][6];
					return;
				}
			}
			break;
		// ===== State 18: choose between the two shop lists =====
		case 18:
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				// shopOption is clamped to 0 or 1, the two shop lists.
				shopOption--;
				if (shopOption < 0)
					shopOption = 0;
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				shopOption++;
				if (shopOption > 1)
					shopOption = 1;
			}
			if (ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17)) {
				switch (shopOption) {
				case 0:
					rebuildNameList();
					updateItemInfo();
					setState((byte) 19);
					break;
				case 1:
					// The second list rebuilds the item lists before the name list, so the names
					// come from the fresh items.
					rebuildItemLists();
					rebuildNameList();
					setState((byte) 20);
					updateItemInfo();
					break;
				default:
					break;
				}
			}
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				ActionNpc.setKeyState((byte) 0);
				ActionNpc.exitRequested = false;
				clearCaches();
				return;
			}
			break;
		case 19:
		case 20:
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				rebuildNameList();
				updateItemInfo();
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > shopTabs.length - 1)
					tabCursor = shopTabs.length - 1;
				if (tabCursor >= shopTabs.length) {
					tabScroll++;
					if (tabScroll > shopTabs.length - visibleTabs)
						tabScroll = shopTabs.length - visibleTabs;
				}
				rebuildNameList();
				updateItemInfo();
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
				updateItemInfo();
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				selectedRow++;
				if (selectedRow > shopItems.length - 1)
					selectedRow = shopItems.length - 1;
				if (selectedRow >= visibleRows) {
					rowScroll++;
					if (rowScroll > shopItems.length - visibleRows)
						rowScroll = shopItems.length - visibleRows;
				}
				updateItemInfo();
			}
			// A trade starts only when the current list has entries, with the quantity set to 1.
			// Entering state 21 from here leaves previousState at 19 or 20, and state 21 uses that
			// to tell buying from selling.
			if ((ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17)) && listSize != 0) {
				quantity = 1;
				setState((byte) 21);
			}
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				ActionNpc.setKeyState((byte) 0);
				ActionNpc.exitRequested = false;
				clearCaches();
				return;
			}
			break;
		// ===== State 21: choose the quantity =====
		case 21:
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				// Going below 0 wraps to the maximum. That maximum is money / unitPrice, limited
				// to 1 on tab 0, and replaced by maxSellCount when state 21 was entered from state
				// 20. With money 250 and price 60, 0 wraps to 4.
				quantity--;
				if (quantity < 0) {
					quantity = (short) (money / unitPrice);
					if (tabCursor == 0 && quantity > 1)
						quantity = 1;
					if (previousState == 20)
						quantity = maxSellCount;
				}
			}
			if (ActionNpc.isKeyPressed(13) || ActionNpc.isKeyPressed(8)) {
				// Going above the money-based limit wraps to 0: with money 250 and price 60, 4
				// then 5 becomes 0. When selling, the money limit is still applied first, so
				// maxSellCount only lowers the top further.
				quantity++;
				if (quantity > (short) (money / unitPrice))
					quantity = 0;
				if (tabCursor == 0 && quantity > 1)
					quantity = 1;
				if (previousState == 20 && quantity > maxSellCount)
					quantity = 0;
			}
			if (ActionNpc.isConfirmPressed() || ActionNpc.isKeyPressed(17))
				trade();
			if (ActionNpc.isKeyPressed(18)) {
				// Back returns to the shop list first, then resets the cursor and rebuilds the
				// list and info so they match any trade already made.
				setState(previousState);
				resetScroll();
				loadStats();
				rebuildNameList();
				updateItemInfo();
				return;
			}
			break;
		case 22:
			// Back does not return, so the tab and row keys below still run this call after the
			// state has become 0.
			if (ActionNpc.isKeyPressed(18)) {
				resetScroll();
				loadStats();
				setState((byte) 0);
			}
			if (ActionNpc.isKeyPressed(10) || ActionNpc.isKeyPressed(4)) {
				tabCursor--;
				if (tabCursor < 0)
					tabCursor = 0;
				if (tabCursor < tabScroll)
					tabScroll = tabCursor;
				for (int i = tabIndex - 1; i >= 0; i--) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				resetAndLoad();
			}
			if (ActionNpc.isKeyPressed(12) || ActionNpc.isKeyPressed(6)) {
				tabCursor++;
				if (tabCursor > memberCount - 1)
					tabCursor = memberCount - 1;
				if (tabCursor >= visibleTabs) {
					tabScroll++;
					if (tabScroll > memberCount - visibleTabs)
						tabScroll = memberCount - visibleTabs;
				}
				for (int i = tabIndex + 1; i < 5; i++) {
					if (flags[i] == 1) {
						tabIndex = (short) i;
						break;
					}
				}
				loadStats();
				resetAndLoad();
			}
			if (ActionNpc.isKeyPressed(11) || ActionNpc.isKeyPressed(2)) {
				selectedRow--;
				if (selectedRow < 0)
					selectedRow = 0;
				if (selectedRow < rowScroll)
					rowScroll = selectedRow;
				showSelected();
			}
			if (!ActionNpc.isKeyPressed(13) && !ActionNpc.isKeyPressed(8)) {
				break;
			}
			selectedRow++;
			// The row cursor is clamped to highlightCount, while the scroll limit uses the full
			// highlightRow length.
			if (selectedRow >= highlightCount)
				selectedRow = highlightCount - 1;
			if (selectedRow >= visibleRows) {
				rowScroll++;
				if (rowScroll > highlightRow.length - visibleRows)
					rowScroll = highlightRow.length - visibleRows;
			}
			showSelected();
			break;
		default:
			break;
		}
	}
}
