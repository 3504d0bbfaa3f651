/*
 * Paints the battle overlay on each frame and runs the key handling for its two menus, all from
 * paintMenu. The pass goes in a fixed order: a status header for whichever target BattleScreen has
 * marked, then the bottom action bar with its blinking cursor, then the item list while
 * BattleScreen.battleOver is set, then the skill list while BattleScreen.active is set. Both lists
 * share the same selection, scroll and row-count fields, so opening one resets or reuses what the
 * other left. Confirming or cancelling in a list clears that list's flag and moves BattleScreen to
 * another battle state. Pressed keys are cleared at the end of each list pass so that a press acts
 * only once.
 */
package game.battle;

import app.actor.Actor;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import app.gamedata.Inventory;
import app.util.ResourceUtil;
import game.stage.Unit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle canvas: status header, action bar, item menu and skill menu.
public final class ResourceLoader extends Canvas implements Runnable {
    public static Image uiSheet;
    public static Image headerImage;
    private static Image borderImage;
    private static Image dancerImageRight;
    public static Image bufferImage;
    private static Image animFrames;
    public static Image background2;
    private static int screenWidth;
    private static int screenHeight;
    private static int charWidth;
    private static int lineHeight;
    private static short[] offsets;
    private static byte[][] actionTable;
    private static byte mode;
    private static String[] textLines;
    private int counter;
    public static int pendingState;
    /**
     * Screen coordinates and UI-sheet source rectangles. Entries 0–3, 124–127 and 140–147 are read
     * in groups of four as image regions, and entries 58 and 59 serve as the digit step and
     * vertical offset around drawNumber.
     */
    private short[] layout;
    public boolean dirty;
    private int targetY;
    private byte animState;
    public static byte actionCode;
    /**
     * Number of list rows that fit in the panel. It is recomputed on every paint of either list,
     * so the key handling always uses the current panel height.
     */
    private int visibleRows;
    /**
     * Index of the first list row drawn; the item list and the skill list share it.
     */
    private int scrollTop;
    /**
     * Selected row in whichever list is open. It indexes itemNames in the item list and indices in
     * the skill list.
     */
    private int selectedIndex;
    private short anchorF;
    private int animTick;
    private int animTick2;
    private static String[] statLabels;
    private static String[] labels;
    private String[] description;
    private short cellIndex;
    private short gaugeFrame;
    private String[] itemNames;
    private short[] itemCounts;
    /**
     * Entry count used as the upper bound for selection and scrolling in both lists. The skill
     * list sets it to visibleCount on each rebuild.
     */
    private int itemCount2;
    private int pageIndex;
    private short[] itemFlags;
    private byte hasDetail;
    private short price;
    private short[] bagCounts;
    private short quantity;
    private String[] commandNames;
    private static Image spriteSheet;
    /**
     * Sprite-sheet rectangles, read in consecutive groups of four (for example 76–79 or 88–91) as
     * the source region for drawTransformed. Single entries such as 19, 23 and 91 are also used as
     * heights.
     */
    private static short[] fireData;
    private static Image buttonImage2;
    /**
     * Index of the unit shown in the header. It is copied from targetIndex or targetIndex2 at the
     * start of each header paint.
     */
    private short currentSlot2;
    private String[] hintNames;
    private short blinkPhase2;
    /**
     * Counts 0 to 3 and then wraps. Counts 0 and 1 give blinkPhase2 = 1 and counts 2 and 3 give 0,
     * so the cursor frame shrinks by a pixel on each side for two frames out of every four.
     */
    private short blinkCounter;
    public static boolean paused;
    /**
     * Skill-table rows of the selected actor whose column 10 is 1, kept in table order. Only the
     * first visibleCount of its nine slots are valid.
     */
    private short[] indices;
    private short visibleCount;
    private String[] lines;
    /**
     * Rebuild request for the skill list: while it is true and the list is open, the next paint
     * re-scans the skills and resets the selection. It is cleared only once at least one usable
     * skill is found.
     */
    public static boolean musicOn;
    /**
     * First detail value: the tens part of skill column 9, a slash, then skill column 4.
     */
    private String detailText;
    /**
     * Ones digit of skill column 9, from 0 to 9, used as the progress-bar fill in tenths.
     */
    private short hintIndex;
    /**
     * Cost of the selected skill held as text. It is parsed back with Integer.parseInt and
     * compared with the actor's currentMp, which gates both the highlight and confirmation.
     */
    private String countText;
    /**
     * One of seven fixed labels, chosen from skill column 7.
     */
    private String creditText;

    /**
     * Draws the whole overlay with the given graphics and, in the list sections, also reads
     * KeyInput and changes battle state. The list panels are painted last so they sit over the
     * action bar.
     */
    public final void paintMenu(Graphics g) {
        // The header is shown only while one of the two target indices is set; -1 in both means
        // nothing is targeted.
        if (BattleScreen.getInstance().targetIndex != -1 || BattleScreen.getInstance().targetIndex2 != -1) {
            try {
                if (BattleScreen.getInstance().targetIndex != -1) {
                    // enemies holds Unit objects. An index out of range throws, and the catch
                    // below then drops the rest of the header.
                    this.currentSlot2 = BattleScreen.getInstance().targetIndex;

                    // Fills the header strip first so the previous target's values do not show
                    // under the new ones.
                    g.setColor(2037253);
                    g.fillRect(0, 0, screenWidth, this.layout[127]);

                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[76], fireData[77], fireData[78], fireData[79], this.layout[126] + 1, headerImage.getHeight() - 1, 0);

                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), 0, 0);//顶部
                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), this.layout[3] - headerImage.getHeight(), 0);//底部

                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[0], this.layout[1], this.layout[2], this.layout[3], 0, 0, 0);
                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[124], this.layout[125], this.layout[126], this.layout[127], screenWidth - this.layout[126], 0, 0);
                    // The level goes through drawNumber with -1 in the first value slot, where the
                    // HP rows below pass the current value.
                    this.drawNumber(g, -1, ((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).level, this.layout[2] + fireData[78] + this.layout[58] * 3, this.layout[127] - headerImage.getHeight() - this.layout[59]);

                    String unitName = ((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).name;
                    g.setColor(16774091);
                    g.drawString(unitName, this.layout[2] + fireData[78] + this.layout[58] * 3+5, headerImage.getHeight(), 0);

                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[80], fireData[81], fireData[82], fireData[83], screenWidth / 2, headerImage.getHeight() + 3, 0);
                    // the number is shifted left for shorter values
                    int digitOffset = 14;
                    // Example: maxMp2 = 5000 keeps 14, 250 passes only the first test and gets 11,
                    // and 40 passes both tests and ends at 8.
                    if(((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).maxMp2 < 1000)
                    {
                        digitOffset = 11;
                    }
                    if(((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).maxMp2 < 100)
                    {
                        digitOffset = 8;
                    }
                    // The enemy row draws hp against maxHp2, placed by the digit offset chosen
                    // above.
                    this.drawNumber(g, ((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).hp, ((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).maxHp2, screenWidth / 2 + fireData[82] + this.layout[58] * digitOffset, headerImage.getHeight() + 4);
                    // The right-hand label is hintNames indexed by the enemy's sightRange, so
                    // sightRange must be a valid index into that array.
                    g.drawString(this.hintNames[((Unit)BattleScreen.enemies.elementAt(this.currentSlot2)).sightRange], screenWidth - this.layout[2] - charWidth - 2, headerImage.getHeight(), 0);
                }

                // This branch runs after the enemy branch, so when both indices are set the player
                // header is painted over the enemy one.
                if(BattleScreen.getInstance().targetIndex2 != -1)
                {
                    this.currentSlot2 = BattleScreen.getInstance().targetIndex2;
                    g.setColor(2037253);
                    g.fillRect(0, 0, screenWidth, this.layout[127]);
                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[72], fireData[73], fireData[74], fireData[75], this.layout[126] + 1, headerImage.getHeight() - 1, 0);

                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), 0, 0);//顶部
                    ResourceUtil.drawTransformed(g, headerImage, 0, 0, screenWidth, headerImage.getHeight(), borderImage.getWidth(), this.layout[3] - headerImage.getHeight(), 0);//底部

                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[0], this.layout[1], this.layout[2], this.layout[3], 0, 0, 0);
                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[124], this.layout[125], this.layout[126], this.layout[127], screenWidth - this.layout[126], 0, 0);
                    // Player units are Actor objects, and their level comes from getLevel.
                    this.drawNumber(g, -1, ((Actor)BattleScreen.playerUnits.elementAt(this.currentSlot2)).getLevel(), this.layout[2] + fireData[78] + this.layout[58] * 3, this.layout[127] - headerImage.getHeight() - this.layout[59]);

                    String unitName = ((Actor)BattleScreen.playerUnits.elementAt(this.currentSlot2)).name;
                    g.setColor(16774091);
                    g.drawString(unitName, this.layout[2] + fireData[78] + this.layout[58] * 3+5, headerImage.getHeight(), 0);

                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[80], fireData[81], fireData[82], fireData[83], screenWidth / 2, headerImage.getHeight() + 1, 0);
                    // The second icon row sits fireData[83] + 2 pixels lower, matching the
                    // vertical offset of the MP number below.
                    ResourceUtil.drawTransformed(g, spriteSheet, fireData[84], fireData[85], fireData[86], fireData[87], screenWidth / 2, headerImage.getHeight() + fireData[83] + 2, 0);
                    // Player values always use the widest offset of 14 digit steps, whatever their
                    // size.
                    this.drawNumber(g, ((Actor)BattleScreen.playerUnits.elementAt(this.currentSlot2)).currentHp, ((Actor)BattleScreen.playerUnits.elementAt(this.currentSlot2)).maxHp, screenWidth / 2 + fireData[82] + this.layout[58] * 14, headerImage.getHeight() + 1);
                    this.drawNumber(g, ((Actor)BattleScreen.playerUnits.elementAt(this.currentSlot2)).currentMp, ((Actor)BattleScreen.playerUnits.elementAt(this.currentSlot2)).maxMp, screenWidth / 2 + fireData[82] + this.layout[58] * 14, headerImage.getHeight() + fireData[83] + 2);
                }
            } catch (Exception e) {
                // errors while drawing are ignored
            }
        }

        try {
            // The action bar is drawn on every frame, whatever the menu state. Its own try block
            // keeps a failure here from skipping the lists below.
            g.setColor(2037253);
            g.fillRect(0, screenHeight - fireData[19] + 2, screenWidth, fireData[19]);
            this.drawUnitSlots(g);
            g.setColor(2037253);
            g.fillRect(95, screenHeight - fireData[23] - 1, 81, fireData[23] - headerImage.getHeight() + 1);

            ResourceUtil.drawTransformed(g, headerImage, 0, 0, 80, headerImage.getHeight() / 2, 96, screenHeight - 3 - fireData[91], 0);
            this.drawPanel(g, 95, screenHeight - fireData[23] - 1, 81, fireData[23] - headerImage.getHeight() + 1, -1);
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[88], fireData[89], fireData[90], fireData[91], 100 + borderImage.getWidth() - 5, screenHeight - headerImage.getHeight() - fireData[91] + 2, 0);
            // Action icons step right by fireData[6] plus one pixel each, starting after the icon
            // at 88–91. The shifts by 1 and by 2 are multiplications by 2 and by 4.
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[0], fireData[1], fireData[2], fireData[3], 100 + borderImage.getWidth() + fireData[90] - 4, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[4], fireData[5], fireData[6], fireData[7], 100 + borderImage.getWidth() + fireData[6] + fireData[90] - 3, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[8], fireData[9], fireData[10], fireData[11], 100 + borderImage.getWidth() + (fireData[6] << 1) + fireData[90] - 2, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);

            // The fourth icon depends on battleMode: mode 0 uses rectangle 12–15 and any other
            // mode uses 100–103.
            if(BattleScreen.getInstance().battleMode == 0)
            {
                ResourceUtil.drawTransformed(g, spriteSheet, fireData[12], fireData[13], fireData[14], fireData[15], 100 + borderImage.getWidth() + fireData[6] * 3 + fireData[90] - 1, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            }
            else
            {
                ResourceUtil.drawTransformed(g, spriteSheet, fireData[100], fireData[101], fireData[102], fireData[103], 100 + borderImage.getWidth() + fireData[6] * 3 + fireData[90] - 1, screenHeight - headerImage.getHeight() - fireData[91] + 4, 0);
            }
            ResourceUtil.drawTransformed(g, spriteSheet, fireData[92], fireData[93], fireData[94], fireData[95], 100 + borderImage.getWidth() + (fireData[6] << 2) + fireData[90], screenHeight - headerImage.getHeight() - fireData[91] + 2, 0);

            // The cursor frame is shown only while a unit is selected and the battle status is 2
            // or 15.
            if(BattleScreen.getInstance().selectedIndex != -1 && (BattleScreen.getStatus() == 2 || BattleScreen.getStatus() == 15))
            {
                // blinking cursor frame around the selected action
                if(this.blinkCounter != 0 && this.blinkCounter != 1)
                {
                    this.blinkPhase2 = 0;
                }
                else
                {
                    this.blinkPhase2 = 1;
                }

                ++this.blinkCounter;
                if(this.blinkCounter > 3)
                {
                    this.blinkCounter = 0;
                }

                // The four lines form a square: top, left, bottom, right. Each slot advances
                // fireData[2] + 1 pixels along the bar, and the sides run from phase to 17 -
                // phase, so at phase 1 the frame is 15 pixels across instead of 17.
                g.setColor(65280);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - this.blinkPhase2);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - 1 * this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - 1 * this.blinkPhase2);
                g.drawLine(95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + this.blinkPhase2, 95 + borderImage.getWidth() + fireData[94] - 1 + BattleScreen.getInstance().menuCursor * fireData[2] + 17 - 1 * this.blinkPhase2 + BattleScreen.getInstance().menuCursor, screenHeight - headerImage.getHeight() - fireData[3] - 2 + 17 - this.blinkPhase2);
            }
            this.drawSelectedUnit(g);
        } catch (Exception e) {
            // errors while drawing are ignored
        }

        // The block is labelled so that confirming with an empty material list can leave the item
        // menu with break. That skips the item use and the key clearing at the end.
        itemMenu:
        {
            // battleOver is the item menu's open flag here; confirming or cancelling sets it back
            // to false.
            if(BattleScreen.battleOver) {
                try {
                    this.refreshIfDirty();

                    // If the list is empty but the selection is not at 0, the selection returns to
                    // 0 and the description is re-wrapped so it no longer describes a removed
                    // item.
                    if(this.selectedIndex != 0 && 0 >= this.itemCount2) {
                        this.selectedIndex = 0;
                        this.wrapDetailText();
                    }

                    g.setColor(2037253);
                    g.fillRect(110, 45, 62, 125);//物品背景
                    this.drawScrollBar(g, 110, 45, 62, 120, 100, 20);

                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[140], this.layout[141], this.layout[142], this.layout[143], 143 - this.layout[142] / 2, 45 + headerImage.getHeight() + 1, 0);
                    ResourceUtil.drawTransformed(g, uiSheet, this.layout[144], this.layout[145], this.layout[146], this.layout[147], 143 - this.layout[146] / 2, 45 - headerImage.getHeight() - 1 + 120, 0);

                    // Rows fit between the bottom of the top arrow image and the top of the bottom
                    // arrow image.
                    int listTop = 45 + headerImage.getHeight() + 1 + this.layout[143] + 1;
                    int listBottom = 45 - headerImage.getHeight() - 1 + 120 - this.layout[147] - 1;
                    // Example: with a 70-pixel span and lineHeight 12, visibleRows = 70 / 13 = 5,
                    // and rowGap = (70 - 60) / 4 = 2 spreads the spare pixels between rows.
                    this.visibleRows = (listBottom - listTop) / (lineHeight + 1);
                    // The span must hold at least two rows. With one row the divisor is zero,
                    // which throws and ends this menu's frame in the catch.
                    int rowGap = (listBottom - listTop - lineHeight * this.visibleRows) / (this.visibleRows - 1);
                    int rowCount = this.visibleRows;
                    // When there are fewer items than rows, only as many rows as itemNames holds
                    // are drawn.
                    if(this.visibleRows > this.itemNames.length) {
                        rowCount = this.itemNames.length;
                    }

                    for(int row = this.scrollTop; row < rowCount + this.scrollTop; ++row) {
                        if(row == this.selectedIndex) {
                            // The highlight is drawn before the text so the row's text appears on
                            // top of it.
                            this.drawHighlight(g, 111, listTop + (row - this.scrollTop) * (lineHeight + rowGap) - 1, 59, lineHeight);
                        }

                        g.setColor(7235412);

                        if(row == this.selectedIndex) {
                            g.setColor(16773578);
                        }

                        g.drawString(this.itemNames[row], 114, listTop + (row - this.scrollTop) * (lineHeight + rowGap), 0);
                        g.drawString(Integer.toString(this.itemCounts[row]), 172 - charWidth, listTop + (row - this.scrollTop) * (lineHeight + rowGap), 0);
                    }

                    g.setColor(2037253);
                    g.fillRect(2, 45, 108, 70);
                    this.drawPanel(g, 2, 45, 108, 70, -1);
                    g.setColor(16382113);

                    // The description panel is painted only when there are items, because it
                    // describes the selected one.
                    if(this.itemNames.length != 0)
                    {
                        this.paintLines(g, this.description, 6, 49, 106, 70, 90, 10321225);
                    }

                    // Keys 11 or 2 move the selection up one, clamped at 0. If it goes above the
                    // first visible row, the list scrolls so it becomes the top row.
                    if(KeyInput.isKeyPressed(11) || KeyInput.isKeyPressed(2)) {
                        --this.selectedIndex;

                        if(this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }

                        if(this.selectedIndex < this.scrollTop) {
                            this.scrollTop = this.selectedIndex;
                        }

                        this.wrapDetailText();
                    }

                    // Keys 13 or 8 move the selection down one, clamped to itemCount2 - 1.
                    if(KeyInput.isKeyPressed(13) || KeyInput.isKeyPressed(8)) {
                        ++this.selectedIndex;

                        if(this.selectedIndex > this.itemCount2 - 1) {
                            this.selectedIndex = this.itemCount2 - 1;
                        }

                        // Once the selection is past the first page, every down press scrolls one
                        // row, capped at itemCount2 - visibleRows. Example: with 8 items and 5
                        // rows, moving from 4 to 5 gives scrollTop 1, and the cap is 3.
                        if(this.selectedIndex >= this.visibleRows) {
                            ++this.scrollTop;

                            if(this.scrollTop > this.itemCount2 - this.visibleRows) {
                                this.scrollTop = this.itemCount2 - this.visibleRows;
                            }
                        }

                        this.wrapDetailText();
                    }

                    // Confirm keys 14, 5 or 17 use the selected material on the unit chosen in
                    // BattleScreen.
                    if(KeyInput.isKeyPressed(14) || KeyInput.isKeyPressed(5) || KeyInput.isKeyPressed(17)) {
                        if(Inventory.getInstance().materialSlots.size() == 0) {
                            break itemMenu;
                        }

                        // Each material slot is a short array with the item id at 0 and the count
                        // at 1. The item's inventory row supplies two amounts, at 1 and at 2.
                        short itemId = ((short[])Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[0];
                        short primaryAmount = Inventory.getInstance().findRow(itemId)[1];
                        short secondaryAmount = Inventory.getInstance().findRow(itemId)[2];
                        // The selected actor's role type decides which battle singleton receives
                        // the two amounts, and each role applies them in its own order. Role types
                        // outside 0 to 4 apply nothing, but the item is still used up.
                        switch(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).getRoleType()) {
                        case 0:
                            app.battle2.BattleScreen.getInstance().healHp(primaryAmount);
                            app.battle2.BattleScreen.getInstance().healMp(secondaryAmount);
                            break;
                        case 1:
                            SkillScreen.getInstance().addMp2(primaryAmount);
                            SkillScreen.getInstance().addHp2(secondaryAmount);
                            break;
                        case 2:
                            Hero.getInstance().addEnergy(primaryAmount);
                            Hero.getInstance().addHp3(secondaryAmount);
                            break;
                        case 3:
                            SkillMenu.getInstance().addSp(primaryAmount);
                            SkillMenu.getInstance().addLife(secondaryAmount);
                            break;
                        case 4:
                            HeiChaoSkillScreen.getInstance().restoreHp(primaryAmount);
                            HeiChaoSkillScreen.getInstance().restoreMp(secondaryAmount);
                            break;
                        default:
                            break;
                        }

                        // The slot count drops by one and the slot is removed at zero. loadItems
                        // then rebuilds the list so the drawn rows match the inventory.
                        --((short[])Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[1];
                        if(((short[])Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[1] == 0) {
                            Inventory.getInstance();
                            Inventory.removeAt(Inventory.getInstance().materialSlots, (short) this.selectedIndex);
                        }

                        this.loadItems();

                        // A positive first amount is stored for the selected unit, and battle
                        // state 11 is entered with damage reset to 0. Otherwise the turn ends
                        // through finishAction.
                        if(primaryAmount > 0) {
                            BattleScreen.getInstance().damageValues[BattleScreen.getInstance().selectedIndex] = primaryAmount;
                            BattleScreen.getInstance().setBattleState((byte)11);
                            BattleScreen.getInstance().damage = 0;
                        } else {
                            BattleScreen.getInstance().finishAction();
                        }
                        BattleScreen.battleOver = false;
                        this.clearCaches();
                    }

                    // Cancel key 18 closes the menu and returns to battle state 2, except in
                    // battleMode 4, where the menu stays open and the keys are not cleared.
                    if(KeyInput.isKeyPressed(18)) {
                        if(BattleScreen.getInstance().battleMode != 4) {
                            BattleScreen.battleOver = false;
                            this.loadItems();
                            BattleScreen.getInstance().setBattleState((byte)2);
                            this.clearCaches();
                            KeyInput.clearKeys();
                        }
                    } else {
                        // When key 18 is not pressed, all keys are cleared so each press acts on
                        // one frame only.
                        KeyInput.clearKeys();
                    }
                } catch (Exception e) {
                    // errors in the item menu are ignored
                }
            }
        }

        // active is the skill list's open flag. This part sits outside any try, so an exception
        // here leaves paintMenu.
        if(BattleScreen.active) {
            if(musicOn) {
                // rebuild the list of usable skills
                this.indices = null;
                // Nine slots hold the usable skills; a tenth flagged skill would run past the
                // array.
                this.indices = new short[9];
                this.visibleCount = 0;

                short count = ((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillCount;
                for(short skill = 0; skill < count; ++skill) {
                    if(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[skill][10] == 1) {
                        this.indices[this.visibleCount] = skill;
                        ++this.visibleCount;
                    }
                }

                // Selection and scroll restart at the top, and itemCount2 takes the usable count,
                // which bounds the navigation below.
                this.visibleRows = 0;
                this.scrollTop = 0;
                this.selectedIndex = 0;
                this.itemCount2 = this.visibleCount;

                if(this.visibleCount != 0) {
                    // Wraps column 1 of the first usable skill's text to a 100-pixel width for the
                    // description panel.
                    this.lines = wrapText2(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillText[this.indices[0]][1], 100, 0);
                    // Column 9 holds two values: its tens part goes into detailText and its ones
                    // digit into hintIndex. For example, 37 gives 3 and 7.
                    this.detailText = (new StringBuffer()).append(Integer.toString(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.selectedIndex][9] / 10)).append("/").append(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.selectedIndex][4]).toString();
                    this.hintIndex = (short)(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.selectedIndex][9] % 10);
                    // Cost is column 5 plus column 6 times the tens part of column 9. Example: 10
                    // + 4 × 3 = 22 for a column 9 value of 37.
                    this.countText = Integer.toString(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][5] + ((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][6] * (((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][9] / 10));

                    // Column 7 picks creditText. -1 and 0 each have their own label, and other
                    // values fall into bands: up to 30, 31–60, 61–100, 101–130, 131–190, and above
                    // 190.
                    if(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][7] == -1) {
                        this.creditText = "\u6b66\u5668";
                    } else {
                        short cooldown;
                        if((cooldown = ((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[this.indices[this.selectedIndex]][7]) == 0) {
                            this.creditText = "\u65e0";
                        } else if(cooldown <= 30) {
                            this.creditText = "\u6781\u5feb";
                        } else if(cooldown > 30 && cooldown <= 60) {
                            this.creditText = "\u5feb";
                        } else if(cooldown > 60 && cooldown <= 100) {
                            this.creditText = "\u4e00\u822c";
                        } else if(cooldown > 100 && cooldown <= 130) {
                            this.creditText = "\u8f83\u6162";
                        } else if(cooldown > 130 && cooldown <= 190) {
                            this.creditText = "\u6162";
                        } else if(cooldown > 190) {
                            this.creditText = "\u6781\u6162";
                        }
                    }

                    // The flag is cleared only here, so with no usable skills the list is rebuilt
                    // on every frame.
                    musicOn = false;
                }
            }

            g.setColor(2037253);//背景，技能列表
            g.fillRect(110, 45, 62, 125);
            this.drawScrollBar(g, 110, 45, 62, 120, 100, 20);

            ResourceUtil.drawTransformed(g, uiSheet, this.layout[140], this.layout[141], this.layout[142], this.layout[143], 143 - this.layout[142] / 2, 45 + headerImage.getHeight() + 1, 0);
            ResourceUtil.drawTransformed(g, uiSheet, this.layout[144], this.layout[145], this.layout[146], this.layout[147], 143 - this.layout[146] / 2, 45 - headerImage.getHeight() - 1 + 120, 0);
            int listTop = 45 + headerImage.getHeight() + 1 + this.layout[143] + 1;
            int listBottom = 45 - headerImage.getHeight() - 1 + 120 - this.layout[147] - 1;
            // Same row geometry as the item list, bounded by the same two arrow images.
            this.visibleRows = (listBottom - listTop) / (lineHeight + 1);
            int rowGap = (listBottom - listTop - lineHeight * this.visibleRows) / (this.visibleRows - 1);

            int rowCount = this.visibleRows;

            // Rows are capped at visibleCount rather than at a name array.
            if(this.visibleRows > this.visibleCount) {
                rowCount = this.visibleCount;
            }

            for(int row = this.scrollTop; row < rowCount + this.scrollTop; ++row) {
                if(row == this.selectedIndex) {
                    this.drawHighlight(g, 111, listTop + (row - this.scrollTop) * (lineHeight + rowGap) - 1, 59, lineHeight);
                }

                g.setColor(7235412);

                // the selected skill is highlighted only when there is enough MP
                if(row == this.selectedIndex && Integer.parseInt(this.countText) <= ((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).currentMp) {
                    g.setColor(16773578);
                }

                // indices maps the drawn row to its skill-table row. Names are centred on x = 143
                // using charWidth per character, the same centre used for the arrow images.
                String skillName = ((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillText[this.indices[row]][0];
                g.drawString(skillName, 143 - charWidth * skillName.length() / 2, listTop + (row - this.scrollTop) * (lineHeight + rowGap), 0);
            }

            g.setColor(2037253);//背景，技能介绍
            g.fillRect(2, 45, 108, 120);
            this.drawPanel(g, 2, 45, 108, 120, -1);
            // The wrapped description starts at y = 54, above the four detail rows that begin at
            // 102.
            this.paintLines(g, this.lines, 6, 54, 106, 70, 100, 10321225);
            g.setColor(10321225);

            // Four fixed captions, one per row at lineHeight + 1 spacing. Their values are drawn
            // with anchor 24, which is Graphics.TOP plus Graphics.RIGHT, so they end at x = 95.
            g.drawString("\u7b49\u7ea7", 9, 102, 0);
            g.drawString("\u719f\u7ec3\u5ea6", 9, 102 + lineHeight + 1, 0);
            g.drawString("\u6d88\u8017\u9b54\u6cd5\u503c", 9, 102 + (lineHeight + 1 << 1), 0);
            g.drawString("\u51b7\u5374\u65f6\u95f4", 9, 102 + (lineHeight + 1) * 3, 0);
            g.setColor(13619398);//字体颜色

            g.drawString(this.detailText, 95, 102, 24);
            g.setColor(6579038);
            // Three one-pixel lines form the empty track of the progress bar under the second row.
            g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 6, 94, 102 + lineHeight + 6);
            g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 7, 94, 102 + lineHeight + 7);
            g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 8, 94, 102 + lineHeight + 8);
            g.setColor(8554110);
            // The fill length is the track width times hintIndex tenths. Example with charWidth
            // 12: (95 - 46) × 7 / 10 = 34 pixels.
            int barLength = (95 - (8 + charWidth * 3 + 2)) * this.hintIndex / 10;
            // hintIndex is 0 to 9, so the fill is skipped only when it is 0.
            if(this.hintIndex % 10 != 0) {
                g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 6, 9 + charWidth * 3 + 2 + barLength, 102 + lineHeight + 6);
                g.setColor(16316658);
                g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 7, 9 + charWidth * 3 + 2 + barLength, 102 + lineHeight + 7);
                g.drawLine(9 + charWidth * 3 + 2, 102 + lineHeight + 8, 9 + charWidth * 3 + 2 + barLength, 102 + lineHeight + 8);
            }

            g.setColor(13619398);//字体颜色
            // A cost of -1 is shown as 0. The field itself is overwritten, so later MP checks
            // compare 0 against currentMp.
            if(this.countText.equals("-1")) {
                this.countText = "0";
            }
            g.drawString(this.countText, 95, 102 + (lineHeight + 1 << 1), 24);
            g.drawString(this.creditText, 95, 102 + (lineHeight + 1) * 3, 24);

            // Navigation works as in the item list, but each move refreshes the details through
            // loadUnitDetails.
            if(KeyInput.isKeyPressed(11) || KeyInput.isKeyPressed(2)) {
                --this.selectedIndex;
                if(this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }

                if(this.selectedIndex < this.scrollTop) {
                    this.scrollTop = this.selectedIndex;
                }

                this.loadUnitDetails();
            }

            if(KeyInput.isKeyPressed(13) || KeyInput.isKeyPressed(8)) {
                ++this.selectedIndex;
                if(this.selectedIndex > this.itemCount2 - 1) {
                    this.selectedIndex = this.itemCount2 - 1;
                }

                if(this.selectedIndex >= this.visibleRows) {
                    ++this.scrollTop;
                    if(this.scrollTop > this.itemCount2 - this.visibleRows) {
                        this.scrollTop = this.itemCount2 - this.visibleRows;
                    }
                }

                this.loadUnitDetails();
            }

            if(KeyInput.isKeyPressed(14) || KeyInput.isKeyPressed(5) || KeyInput.isKeyPressed(17)) {

                // Confirm acts only if the cost fits within the actor's currentMp; otherwise the
                // press is simply cleared at the end.
                if(Integer.parseInt(this.countText) <= ((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).currentMp) {
                    // Closes the list and records the chosen skill's table row as actionIndex
                    // before prepareTurn runs.
                    BattleScreen.active = false;
                    BattleScreen.getInstance().actionStage = 0;

                    BattleScreen.getInstance().actionIndex = this.indices[this.selectedIndex];

                    BattleScreen.getInstance().prepareTurn();
                    BattleScreen.getInstance().spawnY = 0;

                    // With canMove set, the tens digit of skill column 0 chooses the target side.
                    // Above 3 calls selectAlly with the caster's own index, and otherwise
                    // selectEnemy gets findActiveIndex; for example, 152 gives 5 (ally) and 123
                    // gives 2 (enemy). Either way, state 5 follows.
                    if(BattleScreen.getInstance().canMove) {
                        if(((Actor)BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().selectedIndex)).skillTable[BattleScreen.getInstance().actionIndex][0] % 100 / 10 > 3) {
                            BattleScreen.getInstance().selectAlly(BattleScreen.getInstance().selectedIndex);
                        } else {
                            BattleScreen.getInstance().selectEnemy(BattleScreen.findActiveIndex());
                        }

                        BattleScreen.getInstance().setBattleState((byte)5);

                        this.clearDetails();
                        this.clearCaches();
                    } else {
                        // Without canMove, the action goes straight to battle state 10, with
                        // alpha, actionStage and display state reset to 0.
                        BattleScreen.getInstance().alpha = 0;
                        BattleScreen.getInstance().actionStage = 0;
                        BattleScreen.getInstance().setDisplayState((byte)0);
                        BattleScreen.getInstance().setBattleState((byte)10);
                        this.clearDetails();
                        this.clearCaches();
                    }
                }
            }

            // In battleMode 4 the method returns at once, leaving the list open and the keys
            // uncleared. Otherwise the list closes, both target indices become -1 so the header
            // disappears, and state 2 resumes.
            if(KeyInput.isKeyPressed(18)) {
                if(BattleScreen.getInstance().battleMode == 4) {
                    return;
                }

                BattleScreen.active = false;

                BattleScreen.getInstance().targetIndex = -1;
                BattleScreen.getInstance().targetIndex2 = -1;
                BattleScreen.getInstance().setBattleState((byte)2);

                this.clearDetails();
                this.clearCaches();
            }

            // Clears the keys on every frame the list is open, so each press is used by a single
            // frame.
            KeyInput.clearKeys();
        }
    }
}
