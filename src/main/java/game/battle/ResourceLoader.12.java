/*
 * Runs a shop screen for buying and selling items. rebuildItemLists flattens the inventory vectors
 * into three tab arrays of item ids. updateItemInfo reads the selected id's row, price, owned
 * count and wrapped description into fields. paintShop draws the tabs, the list and the details
 * from those fields. trade applies a buy or sell and then refreshes. All four share category (0, 1
 * or 2 picks the tab), selectedIndex, gold, price, quantity and bagCounts. The id arrays must be
 * rebuilt before updateItemInfo indexes them with selectedIndex, and trade relies on
 * categoryCounts matching the order in which tab 0 was concatenated.
 */
package game.battle;

import app.battle2.BattleScreen;
import app.gamedata.Inventory;
import app.util.ResourceUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Canvas implements Runnable {
    public static Image uiSheet;
    public static Image headerImage;
    private static Image borderImage;
    private static Image iconImage2;
    private static int screenWidth;
    private static int screenHeight;
    private static int charWidth;
    private static int lineHeight;
    /**
     * Read in groups of four starting at 140 and 144 as arguments to ResourceUtil.drawTransformed;
     * entries 142 and 146 also centre those markers, 143 and 147 offset the list rows, and 3, 18,
     * 54, 55 and 102 size the tab band, arrows and panel.
     */
    private short[] layout;
    private int targetY;
    /**
     * The value 20 halves every price loaded by updateItemInfo, and the value 12 suppresses the
     * highlight panel behind the selected row.
     */
    private static byte dialogIndex;
    /**
     * Chooses the branch in trade: 19 buys quantity units and 20 sells.
     */
    private static byte actionCode2;
    /**
     * Entries equal to 1 mark the equip slots whose equipped items count toward the owned total in
     * tab 0.
     */
    private short[] equipmentSlots;
    private int scrollOffset;
    /**
     * The current tab: 0 uses itemIds, 1 uses armorIds and 2 uses consumableIds.
     */
    private int category;
    private int visibleRows;
    private int scrollTop;
    private int selectedIndex;
    private int gold;
    private static String[] labels;
    private String infoText;
    /**
     * When zero, paintShop skips both the list and the details column.
     */
    private int itemCount2;
    private short[] itemIds;
    private short[] armorIds;
    private short[] consumableIds;
    private String[] buttonLabels;
    /**
     * Unit price for the selected item, already halved when dialogIndex is 20.
     */
    private short price;
    /**
     * Owned count shown next to the owned label; in tab 0 it sums equipped copies and bag entries,
     * and in tabs 1 and 2 it is a stack count.
     */
    private short lastSlot;
    private String[] bagNames;
    /**
     * The row returned by Inventory.findRow for the selected id; which column means what depends
     * on the tab.
     */
    private short[] bagCounts;
    private String[] commandNames;
    /**
     * Sizes of the five tab-0 vectors in concatenation order, used by trade to turn a flat index
     * back into a vector and a local index.
     */
    private int[] categoryCounts;
    /**
     * Units moved by one trade; tab-0 sales ignore it and move one unit.
     */
    private short quantity;
    private String[] textLines;

    // Loads the selected item's stats, price, owned count and wrapped description.
    private void updateItemInfo() {
        // Both are reset first so an empty tab returns with no owned count and no row; price and
        // bagNames keep their previous values on that early return.
        this.lastSlot = (short) 0;
        String str = "";
        this.bagCounts = null;
        switch (this.category) {
            case 0:
                if (this.itemIds.length == 0) {
                    return;
                }
                // The price column differs by tab: 12 here, 3 for tab 1 and 6 for tab 2.
                this.bagCounts = Inventory.getInstance().findRow(this.itemIds[this.selectedIndex]);
                this.price = Inventory.getInstance().findRow(this.itemIds[this.selectedIndex])[12];
                str = Inventory.getInstance().getItemInfo(this.itemIds[this.selectedIndex])[1];
                // Each equipped entry is a short[] holding the id in [0] and the slot in [1]. The
                // inner loop only matches when the slot is a valid index whose equipmentSlots flag
                // is 1, so each entry adds at most one. Example: entry {id, 2} with
                // equipmentSlots[2] == 1 adds 1.
                int size = Inventory.getInstance().equippedItems.size();
                for (int i = 0; i < size; i++) {
                    short s = ((short[]) Inventory.getInstance().equippedItems.elementAt(i))[1];
                    for (short s2 = (short) 0; s2 < this.equipmentSlots.length; s2 = (short) (s2 + 1)) {
                        if (s == s2 && this.equipmentSlots[s2] == (short) 1 && ((short[]) Inventory.getInstance().equippedItems.elementAt(i))[0] == this.itemIds[this.selectedIndex]) {
                            this.lastSlot = (short) (this.lastSlot + 1);
                        }
                    }
                }
                // The hundreds part of the id picks the bag vector, so an id of 1105 gives 11 and
                // category11Slots. Every bag entry with the same id adds one to the equipped
                // count.
                switch (this.itemIds[this.selectedIndex] / 100) {
                    case 11:
                        int size2 = Inventory.getInstance().category11Slots.size();
                        for (int i2 = 0; i2 < size2; i2++) {
                            if (((short[]) Inventory.getInstance().category11Slots.elementAt(i2))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 12:
                        int size3 = Inventory.getInstance().category12Slots.size();
                        for (int i3 = 0; i3 < size3; i3++) {
                            if (((short[]) Inventory.getInstance().category12Slots.elementAt(i3))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 13:
                        int size4 = Inventory.getInstance().category13Slots.size();
                        for (int i4 = 0; i4 < size4; i4++) {
                            if (((short[]) Inventory.getInstance().category13Slots.elementAt(i4))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 14:
                        int size5 = Inventory.getInstance().category14Slots.size();
                        for (int i5 = 0; i5 < size5; i5++) {
                            if (((short[]) Inventory.getInstance().category14Slots.elementAt(i5))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                    case 15:
                        int size6 = Inventory.getInstance().category15Slots.size();
                        for (int i6 = 0; i6 < size6; i6++) {
                            if (((short[]) Inventory.getInstance().category15Slots.elementAt(i6))[0] == this.itemIds[this.selectedIndex]) {
                                this.lastSlot = (short) (this.lastSlot + 1);
                            }
                        }
                        break;
                }
                break;
            case 1:
                if (this.armorIds.length == 0) {
                    return;
                }
                // In tabs 1 and 2 the owned count is the stack size in [1] of the first entry
                // whose id matches; the loop stops at that match.
                this.bagCounts = Inventory.getInstance().findRow(this.armorIds[this.selectedIndex]);
                this.price = Inventory.getInstance().findRow(this.armorIds[this.selectedIndex])[3];
                str = Inventory.getInstance().getItemInfo(this.armorIds[this.selectedIndex])[1];
                int size7 = Inventory.getInstance().materialSlots.size();
                int i7 = 0;
                while (true) {
                    if (i7 >= size7) {
                        break;
                    } else if (((short[]) Inventory.getInstance().materialSlots.elementAt(i7))[0] == this.armorIds[this.selectedIndex]) {
                        this.lastSlot = ((short[]) Inventory.getInstance().materialSlots.elementAt(i7))[1];
                        break;
                    } else {
                        i7++;
                    }
                }
                break;
            case 2:
                if (this.consumableIds.length == 0) {
                    return;
                }
                this.bagCounts = Inventory.getInstance().findRow(this.consumableIds[this.selectedIndex]);
                this.price = Inventory.getInstance().findRow(this.consumableIds[this.selectedIndex])[6];
                str = Inventory.getInstance().getItemInfo(this.consumableIds[this.selectedIndex])[1];
                int size8 = Inventory.getInstance().consumableSlots.size();
                int i8 = 0;
                while (true) {
                    if (i8 >= size8) {
                        break;
                    } else if (((short[]) Inventory.getInstance().consumableSlots.elementAt(i8))[0] == this.consumableIds[this.selectedIndex]) {
                        this.lastSlot = ((short[]) Inventory.getInstance().consumableSlots.elementAt(i8))[1];
                        break;
                    } else {
                        i8++;
                    }
                }
                break;
        }
        // Integer division truncates, so a price of 75 becomes 37.
        if (dialogIndex == 20) {
            this.price = (short) (this.price / 2);
        }
        // The description is wrapped to seven characters' width for the details column.
        this.bagNames = wrapText2(str, charWidth * 7, 0);
    }

    // Rebuilds the id lists of the three shop tabs from the inventory.
    private void rebuildItemLists() {
        // Tab 0 concatenates vectors 11 through 15 in order, so a flat index equals that vector's
        // offset plus its local index.
        this.itemIds = new short[Inventory.getInstance().category11Slots.size() + Inventory.getInstance().category12Slots.size() + Inventory.getInstance().category13Slots.size() + Inventory.getInstance().category14Slots.size() + Inventory.getInstance().category15Slots.size()];
        int i = 0;
        // Each count is stored before its vector is copied; the order must match the
        // concatenation, because trade subtracts these counts in the same sequence.
        categoryCounts[0] = Inventory.getInstance().category11Slots.size();
        for (int i2 = 0; i2 < Inventory.getInstance().category11Slots.size(); i2++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category11Slots.elementAt(i2))[0];
            i++;
        }
        categoryCounts[1] = Inventory.getInstance().category12Slots.size();
        for (int i3 = 0; i3 < Inventory.getInstance().category12Slots.size(); i3++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category12Slots.elementAt(i3))[0];
            i++;
        }
        categoryCounts[2] = Inventory.getInstance().category13Slots.size();
        for (int i4 = 0; i4 < Inventory.getInstance().category13Slots.size(); i4++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category13Slots.elementAt(i4))[0];
            i++;
        }
        categoryCounts[3] = Inventory.getInstance().category14Slots.size();
        for (int i5 = 0; i5 < Inventory.getInstance().category14Slots.size(); i5++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category14Slots.elementAt(i5))[0];
            i++;
        }
        categoryCounts[4] = Inventory.getInstance().category15Slots.size();
        for (int i6 = 0; i6 < Inventory.getInstance().category15Slots.size(); i6++) {
            this.itemIds[i] = ((short[]) Inventory.getInstance().category15Slots.elementAt(i6))[0];
            i++;
        }
        // Armor and consumable ids map one to one onto vector positions, which lets trade index
        // materialSlots and consumableSlots directly with selectedIndex.
        this.armorIds = new short[Inventory.getInstance().materialSlots.size()];
        for (int i7 = 0; i7 < Inventory.getInstance().materialSlots.size(); i7++) {
            this.armorIds[i7] = ((short[]) Inventory.getInstance().materialSlots.elementAt(i7))[0];
        }
        this.consumableIds = new short[Inventory.getInstance().consumableSlots.size()];
        for (int i8 = 0; i8 < Inventory.getInstance().consumableSlots.size(); i8++) {
            this.consumableIds[i8] = ((short[]) Inventory.getInstance().consumableSlots.elementAt(i8))[0];
        }
    }

    // Draws the shop screen: tabs, item list and the selected item's details.
    private void paintShop(Graphics graphics) {
        // Any exception thrown while drawing is caught and discarded, so the frame simply ends
        // wherever drawing stopped.
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(2037253);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawBackground(graphics, false);
            int height = headerImage.getHeight();
            drawFrame(graphics, height);
            // Vertically centres the tab text inside the layout[3]-high band under the header.
            int height2 = height + ((this.layout[3] - lineHeight) / 2);
            Graphics graphics2 = graphics;
            ResourceLoader resourceLoader2 = this;
            // Centres the tabs, treating each as two characters wide with half-character gaps.
            // Example with screenWidth 240, charWidth 12 and three tabs: (240 - 72 - 12) / 2 = 78,
            // then x steps by 24 + 6 per tab, giving 78, 108 and 138.
            int length = (screenWidth - (charWidth << 1) * resourceLoader2.commandNames.length - charWidth * (resourceLoader2.commandNames.length - 1) / 2) / 2;
            for (int i = resourceLoader2.scrollOffset; i < resourceLoader2.commandNames.length + resourceLoader2.scrollOffset; i++) {
                // The tab whose index equals category is drawn in the highlight colour.
                if (i == resourceLoader2.category) {
                    graphics2.setColor(16773578);
                } else {
                    graphics2.setColor(7235412);
                }
                graphics2.drawString(resourceLoader2.commandNames[i], (length + (((i - resourceLoader2.scrollOffset) * charWidth) << 1)) + (((i - resourceLoader2.scrollOffset) * charWidth) / 2), height2, 0);
            }
            borderImage.getWidth();
            borderImage.getWidth();
            iconImage2.getWidth();
            headerImage.getHeight();
            int i2 = lineHeight * 3;
            if (iconImage2.getHeight() > i2 + 2) {
                headerImage.getHeight();
                iconImage2.getHeight();
                iconImage2.getHeight();
            } else {
                headerImage.getHeight();
                iconImage2.getHeight();
                headerImage.getHeight();
            }
            // Sets the list box's position and size, then the y of the bottom arrows from the
            // bottom edge less the header height and layout[55].
            int width = borderImage.getWidth() + 2;
            int height3 = headerImage.getHeight() + this.layout[3] + 2;
            int width2 = screenWidth - ((borderImage.getWidth() + 2) << 1);
            int height4 = screenHeight - height3 - headerImage.getHeight() - this.layout[55] - 4;
            int width4 = borderImage.getWidth() + this.layout[18];
            int height5 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
            String[] strArr = this.buttonLabels;
            int i3 = 35;
            // The list column takes 35 percent of the box width. i4 is that width in pixels and i5
            // its centre; for example, a box 200 wide gives 70 and 35.
            drawScrollBar(graphics, width, height3, width2, height4, 35, this.itemCount2);
            Graphics graphics3 = graphics;
            ResourceLoader resourceLoader3 = this;
            int i4 = (i3 * width2) / 100;
            int i5 = i4 / 2;
            // Markers are centred over the list column, one just below its top edge and one just
            // above its bottom edge.
            ResourceUtil.drawTransformed(graphics3, uiSheet, resourceLoader3.layout[140], resourceLoader3.layout[141], resourceLoader3.layout[142], resourceLoader3.layout[143], (width + i5) - (resourceLoader3.layout[142] / 2), (height3 + headerImage.getHeight()) + 1, 0);
            ResourceUtil.drawTransformed(graphics3, uiSheet, resourceLoader3.layout[144], resourceLoader3.layout[145], resourceLoader3.layout[146], resourceLoader3.layout[147], (width + i5) - (resourceLoader3.layout[146] / 2), ((height3 - headerImage.getHeight()) - 1) + height4, 0);
            if (this.itemCount2 != 0) {
                int height6 = (height3 + headerImage.getHeight()) + 1 + this.layout[143] + 1;
                int height7 = ((height3 - headerImage.getHeight()) - 1) + height4;
                int i6 = this.layout[147] + 1;
                int i7 = height7 - i6;
                // As many rows as fit at lineHeight + 1 are shown, and the leftover pixels are
                // spread as extra gaps between rows. Example: 100 free pixels at lineHeight 14
                // gives 6 rows and 16 spare pixels, so 16 / 5 = 3 extra per row and a step of 17.
                this.visibleRows = (i7 - height6) / (lineHeight + 1);
                int i8 = (i7 - height6) - (this.visibleRows * lineHeight);
                int i9 = this.visibleRows;
                int i10 = i9 - 1;
                int i11 = i8 / i10;
                int i12 = this.visibleRows;
                // Never draws more rows than there are labels.
                if (i9 > strArr.length) {
                    i12 = strArr.length;
                }
                int i13 = this.scrollTop;
                while (i13 < i12 + this.scrollTop) {
                    // The highlight panel sits one pixel above the selected row and stops short of
                    // the list's right edge.
                    if (i13 == this.selectedIndex && dialogIndex != 12) {
                        drawPanel(graphics, width + 1, (height6 + ((i13 - this.scrollTop) * (lineHeight + i11))) - 1, (width + (((((screenWidth - ((borderImage.getWidth() + 2) << 1)) * i3) / 100) - borderImage.getWidth()) - this.layout[102])) - 3, lineHeight);
                    }
                    graphics.setColor(7235412);
                    short s = 0;
                    // Only the selected row is recoloured, by a value read from bagCounts column
                    // 14, 6 or 8 depending on the tab; values outside 0 to 4 keep the default
                    // colour.
                    if (i13 == this.selectedIndex) {
                        switch (this.category) {
                            case 0:
                                s = this.bagCounts[14];
                                break;
                            case 1:
                                s = this.bagCounts[6];
                                break;
                            case 2:
                                s = this.bagCounts[8];
                                break;
                        }
                        switch (s) {
                            case 0:
                                graphics.setColor(16777215);
                                break;
                            case 1:
                                graphics.setColor(58675);
                                break;
                            case 2:
                                graphics.setColor(1733119);
                                break;
                            case 3:
                                graphics.setColor(13979135);
                                break;
                            case 4:
                                graphics.setColor(16750157);
                                break;
                        }
                    }
                    // Centres each label in the list column, assuming every character is charWidth
                    // wide.
                    graphics.drawString(strArr[i13], width + (i4 / 2) - charWidth * strArr[i13].length() / 2, height6 + ((i13 - this.scrollTop) * (lineHeight + i11)), 0);
                    i13++;
                }
            }
            if (this.itemCount2 != 0) {
                // The details column starts 6 pixels right of the list column; it shows money
                // owned, then price and owned count on the next line.
                int width5 = width + ((i3 * width2) / 100) + 6;
                int height8 = height3 + headerImage.getHeight();
                graphics.setColor(10452552);
                graphics.drawString("拥有金钱", width5 + 0, height8, 0);
                graphics.setColor(16773579);
                graphics.drawString(Integer.toString(this.gold), width5 + (charWidth << 2) + 4, height8, 0);
                graphics.setColor(10452552);
                graphics.drawString("价钱", width5 + 0, height8 + lineHeight + 1, 0);
                graphics.setColor(16773579);
                graphics.drawString(Integer.toString(this.price), width5 + (charWidth << 1) + 4, height8 + lineHeight + 1, 0);
                graphics.setColor(10452552);
                graphics.drawString("拥有", (width5 + (charWidth * 5)) - 2, height8 + lineHeight + 1, 0);
                graphics.setColor(16773579);
                graphics.drawString(Integer.toString(this.lastSlot), width5 + (charWidth * 7) + (-1), height8 + lineHeight + 1, 0);
                // Draws a strip of headerImage as a divider, sized to about 65 percent of the box
                // width minus the border.
                ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, (((width2 * 65) / 100) - 4) - borderImage.getWidth(), headerImage.getHeight(), width5 - 1, height8 + (lineHeight << 1) + 2, 0);
                // The wrapped description fills a four-line area beneath the divider.
                paintLines(graphics, this.bagNames, width5, height8 + (lineHeight << 1) + 3 + headerImage.getHeight(), charWidth * 7, (lineHeight << 2) + 1, charWidth * 7, 10452552);
                // The stats block begins six lines below the top of the details column.
                int i14 = height8 + (lineHeight * 6) + 6;
                switch (this.category) {
                    // Tab 0 shows attack, defense, evasion, hit, agility and crit from bagCounts
                    // columns 7, 2, 8, 9, 10 and 11.
                    case 0:
                        graphics.setColor(10452552);
                        graphics.drawString("攻击", width5 + 0, i14, 0);
                        graphics.drawString("防御", width5 + (charWidth << 2), i14, 0);
                        graphics.drawString("回避", width5 + 0, i14 + lineHeight + 1, 0);
                        graphics.drawString("命中", width5 + (charWidth << 2), i14 + lineHeight + 1, 0);
                        graphics.drawString("敏捷", width5 + 0, i14 + (lineHeight << 1) + 2, 0);
                        graphics.drawString("爆击", width5 + (charWidth << 2), i14 + (lineHeight << 1) + 2, 0);
                        graphics.setColor(16773579);
                        graphics.drawString(Integer.toString(this.bagCounts[7]), width5 + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[2]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[8]), width5 + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[9]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[10]), width5 + (charWidth << 1) + 1, i14 + (lineHeight << 1) + 2, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[11]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14 + (lineHeight << 1) + 2, 0);
                        break;
                    // Tab 1 shows life and magic from columns 1 and 2.
                    case 1:
                        graphics.setColor(10452552);
                        graphics.drawString("生命", width5 + 0, i14, 0);
                        graphics.drawString("魔法", width5 + 0, i14 + lineHeight + 1, 0);
                        graphics.setColor(16773579);
                        graphics.drawString(Integer.toString(this.bagCounts[1]), width5 + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[2]), width5 + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        break;
                    // Tab 2 shows attack, evasion, hit, agility and crit from columns 3, 2, 1, 4
                    // and 5.
                    case 2:
                        graphics.setColor(10452552);
                        graphics.drawString("攻击", width5 + 0, i14, 0);
                        graphics.drawString("回避", width5 + (charWidth << 2), i14, 0);
                        graphics.drawString("命中", width5 + 0, i14 + lineHeight + 1, 0);
                        graphics.drawString("敏捷", width5 + (charWidth << 2), i14 + lineHeight + 1, 0);
                        graphics.drawString("爆击", width5 + 0, i14 + (lineHeight << 1) + 2, 0);
                        graphics.setColor(16773579);
                        graphics.drawString(Integer.toString(this.bagCounts[3]), width5 + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[2]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[1]), width5 + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[4]), width5 + (charWidth << 2) + (charWidth << 1) + 1, i14 + lineHeight + 1, 0);
                        graphics.drawString(Integer.toString(this.bagCounts[5]), width5 + (charWidth << 1) + 1, i14 + (lineHeight << 1) + 2, 0);
                        break;
                }
            }
            // Draws one arrow at the bottom left and one at the bottom right, inset by the border,
            // layout[18] and layout[54].
            drawArrow(graphics, width4, height5, true);
            drawArrow(graphics, ((screenWidth - borderImage.getWidth()) - this.layout[18]) - this.layout[54], height5, false);
        } catch (Exception e) {
        }
    }

    // Carries out the pending buy (19) or sell (20) of the selected item.
    private void trade() {
        try {
            // category is saved here and written back at the end, so the tab after the trade is
            // the same as before, whatever the called methods do.
            short s = (short) this.category;
            short s2 = 0;
            switch (this.category) {
                case 0:
                    s2 = this.itemIds[this.selectedIndex];
                    break;
                case 1:
                    s2 = this.armorIds[this.selectedIndex];
                    break;
                case 2:
                    s2 = this.consumableIds[this.selectedIndex];
                    break;
            }
            // Exceptions are caught and dropped below, so a failure part-way leaves gold and the
            // inventory only partly updated.
            switch (actionCode2) {
                case 19:
                    // A buy adds one copy per unit and charges quantity times price; 3 units at 40
                    // cost 120. The new gold is then passed to BattleScreen.setExp.
                    for (int i = 0; i < this.quantity; i++) {
                        Inventory.getInstance().addItem(s2);
                    }
                    this.gold -= this.quantity * this.price;
                    BattleScreen.getInstance().setExp(this.gold);
                    rebuildNameList();
                    // The info is reloaded so the owned count and price reflect the purchase.
                    updateItemInfo();
                    setState((byte) 19);
                    break;
                case 20:
                    switch (this.category) {
                        case 0:
                            // Maps the flat index back to a vector using cumulative counts, and
                            // only one range can match. Example: counts [2,3,1,0,4] and index 5
                            // gives 5 >= 2+3 and 5 < 6, so category13Slots at local index 0.
                            if (this.selectedIndex < categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category11Slots, (short) this.selectedIndex);
                            }
                            if (this.selectedIndex <= (categoryCounts[1] + categoryCounts[0]) - 1 && this.selectedIndex >= categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category12Slots, (short) (this.selectedIndex - categoryCounts[0]));
                            }
                            if (this.selectedIndex < categoryCounts[2] + categoryCounts[1] + categoryCounts[0] && this.selectedIndex >= categoryCounts[1] + categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category13Slots, (short) ((this.selectedIndex - categoryCounts[0]) - categoryCounts[1]));
                            }
                            if (this.selectedIndex < categoryCounts[3] + categoryCounts[2] + categoryCounts[1] + categoryCounts[0] && this.selectedIndex >= categoryCounts[2] + categoryCounts[1] + categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category14Slots, (short) (((this.selectedIndex - categoryCounts[0]) - categoryCounts[1]) - categoryCounts[2]));
                            }
                            if (this.selectedIndex < categoryCounts[4] + categoryCounts[3] + categoryCounts[2] + categoryCounts[1] + categoryCounts[0] && this.selectedIndex >= categoryCounts[3] + categoryCounts[2] + categoryCounts[1] + categoryCounts[0]) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().category15Slots, (short) ((((this.selectedIndex - categoryCounts[0]) - categoryCounts[1]) - categoryCounts[2]) - categoryCounts[3]));
                            }
                            // A tab-0 sale removes one entry and pays one price, whatever quantity
                            // is.
                            this.gold += this.price;
                            BattleScreen.getInstance().setExp(this.gold);
                            // The clamp to BattleScreen.maxExp is applied after setExp has already
                            // received the new gold.
                            if (this.gold > BattleScreen.maxExp) {
                                this.gold = BattleScreen.maxExp;
                            }
                            break;
                        case 1:
                            // The stack count is reduced in the array stored in the vector, and
                            // the entry is removed only when the count reaches exactly zero.
                            short[] sArr = (short[]) Inventory.getInstance().materialSlots.elementAt(this.selectedIndex);
                            sArr[1] = (short) (sArr[1] - this.quantity);
                            if (((short[]) Inventory.getInstance().materialSlots.elementAt(this.selectedIndex))[1] == 0) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().materialSlots, (short) this.selectedIndex);
                            }
                            this.gold += this.quantity * this.price;
                            BattleScreen.getInstance().setExp(this.gold);
                            if (this.gold > BattleScreen.maxExp) {
                                this.gold = BattleScreen.maxExp;
                                break;
                            }
                            break;
                        case 2:
                            short[] sArr2 = (short[]) Inventory.getInstance().consumableSlots.elementAt(this.selectedIndex);
                            sArr2[1] = (short) (sArr2[1] - this.quantity);
                            if (((short[]) Inventory.getInstance().consumableSlots.elementAt(this.selectedIndex))[1] == 0) {
                                Inventory.getInstance().removeAt(Inventory.getInstance().consumableSlots, (short) this.selectedIndex);
                            }
                            this.gold += this.quantity * this.price;
                            BattleScreen.getInstance().setExp(this.gold);
                            if (this.gold > BattleScreen.maxExp) {
                                this.gold = BattleScreen.maxExp;
                                break;
                            }
                            break;
                    }
                    // The lists are rebuilt before updateItemInfo runs, because removing entries
                    // shifts the indices it reads.
                    rebuildItemLists();
                    rebuildNameList();
                    setState((byte) 20);
                    updateItemInfo();
                    break;
            }
            this.category = s;
        } catch (Exception e) {
        }
    }
}
