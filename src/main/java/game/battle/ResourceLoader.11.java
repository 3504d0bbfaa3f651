/*
 * Builds an item and equipment menu on a Canvas. The loader methods read slot rows from the
 * Inventory singleton into parallel per-entry arrays: names, description keys, icon frames, color
 * codes, ranks and categories. paintDetails then renders those arrays together with the
 * character's six stat values. The static dialogIndex picks which equipment vector is read, while
 * the consumable loader always reads the consumable slots. Because selectedIndex indexes every
 * parallel array, a loader must run before painting whenever the list changes. loadStatPreview
 * fetches a stat delta array that paintDetails draws as arrows and new values, and open wires in
 * three id lists for rebuildNameList.
 */
package game.battle;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.ResourceUtil;
import app.gamedata.Inventory;
import game.story.BattleState;
import game.story.StoryController;

/**
 * Static images and text metrics are shared by every instance. The per-entry arrays, scroll values
 * and stat values belong to one menu instance and are replaced wholesale by the loader methods.
 */
public final class ResourceLoader extends Canvas implements Runnable {
// ===== 图标与静态资源 =====
    public static Image uiSheet;
    /**
     * Its height serves as the vertical padding unit throughout paintDetails, and a region of it
     * is drawn as the bottom bar.
     */
    public static Image headerImage;
    /**
     * Only its width is read here, as the horizontal margin for panels, the icon position and the
     * description wrap width.
     */
    private static Image borderImage;
    /**
     * Holds a row of square frames whose side equals the image height. Frame n starts at x = n *
     * height, so frame 3 of a 16-pixel strip starts at x 48.
     */
    private static Image selectorImage;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Text width is always computed as charWidth times the string length, which is how names are
     * centered and values offset.
     */
    private static int charWidth;
    /**
     * One text row; the stat rows, the gold line and the list spacing are all measured in
     * multiples of it.
     */
    private static int lineHeight;
    /**
     * Static, but written through this by the weapon and armor detail loaders with the wrapped
     * text for the selected entry.
     */
    private static String[] textLines;

    // ===== 布局参数 =====
    private short[] layout;
    /**
     * Values 4 to 8 select category11Slots through category15Slots in loadTabItems and
     * loadStatPreview. Any other value leaves an empty Vector, so both methods see zero entries.
     */
    private static byte dialogIndex;

    // ===== 物品分类与列表 =====
    private short selectedTab;
    private short itemCount;
    private String[] infoLines;

    // ===== 滚动与选中 =====
    private int category;
    /**
     * Recomputed on every paint from the list area height, so it reflects the last painted layout.
     * The loaders reset it to 0.
     */
    private int visibleRows;
    /**
     * First list row drawn. It must satisfy scrollTop + min(visibleRows, entries) <= entries,
     * because paintDetails indexes itemNames up to that bound.
     */
    private int scrollTop;
    /**
     * One index shared by every parallel item array, and by the BattleState rows in the detail
     * loaders.
     */
    private int selectedIndex;

    // ===== 角色属性 =====
    private short anchorX;
    /**
     * Drawn in stat row 1. Its preview delta sits in itemFlags slot 2, while row 0 (anchorX) uses
     * slot 7 and rows 2 to 5 use slots 8 to 11.
     */
    private short agility;
    private short anchorW;
    private short anchorH;
    private short anchorD;
    private short anchorE;

    /**
     * Drawn three character widths to the right of the gold label.
     */
    private int gold;

    private static String[] labels2;
    /**
     * Must hold at least six entries, because paintDetails reads statLabels[0] to [5] for the
     * value offsets. Its length sets how many label rows are drawn.
     */
    private static String[] statLabels;

    // ===== 文本标签 =====
    private static String[] labels;
    private String title;

    private String[] description;
    private String[] itemNames;

    // ===== 物品数据 =====
    private String[] bitmapNames;
    /**
     * Filled only by initItemLists, from column 1 of each consumable slot row.
     */
    private short[] itemCounts;
    /**
     * Frame number into selectorImage. It comes from item row column 7 for consumables and column
     * 13 for tab items.
     */
    private short[] frameIndices;
    /**
     * Codes 0 to 4 pick the name color in paintDetails. Any other code keeps the color that was
     * set last.
     */
    private short[] colorCodes;
    /**
     * Column 2 of the slot row, filled by loadTabItems.
     */
    private short[] itemRanks;
    /**
     * Column 4 of the item row. loadStatPreview tests it against selectedTab to decide whether a
     * preview applies.
     */
    private short[] itemCategories;
    // ===== 装备/消耗品 ID 列表 =====
    private int itemCount2;

    /**
     * Delta array returned by Inventory.computeStatDelta. Slot 0 holds 9999 when there is no
     * preview, and slots 7, 2, 8, 9, 10 and 11 hold the deltas for stat rows 0 to 5.
     * loadStatPreview writes slot 0 first, so this array must already exist when it runs.
     */
    private short[] itemFlags;
    /**
     * Zero makes both detail loaders return without touching textLines.
     */
    private byte hasDetail;

    /**
     * A snapshot of ActionNpc.cursorIndex, taken by bindSourceId.
     */
    private short cursorIndex;
    /**
     * The id list used by rebuildNameList when category is 0.
     */
    private short[] itemIds;
    /**
     * Used when category is 1.
     */
    private short[] armorIds;
    /**
     * Used when category is 2.
     */
    private short[] consumableIds;
    /**
     * Names built by rebuildNameList. itemCount2 is set to its length there.
     */
    private String[] buttonLabels;
    public static boolean paused;
    public byte direction;
    private short visibleCount;

    /**
     * Fills the consumable arrays from Inventory.consumableSlots. Each element is a short[] whose
     * column 0 holds the item id and column 1 the count. The name and description key come from
     * getItemInfo(id)[0] and [1], and the frame and color come from columns 7 and 8 of
     * findRow(id). Scroll and selection reset to 0 first, so entry 0 is the one whose description
     * gets wrapped. With no slots the arrays stay empty and description keeps its previous value.
     */
    private void initItemLists() {
        this.visibleRows = 0;
        this.scrollTop = 0;
        this.selectedIndex = 0;
        // The entry count fixes the length of every array allocated below, so they stay parallel.
        this.itemCount2 = Inventory.getInstance().consumableSlots.size();
        this.itemNames = new String[this.itemCount2];
        this.bitmapNames = new String[this.itemCount2];
        this.itemCounts = new short[this.itemCount2];
        this.frameIndices = new short[this.itemCount2];
        this.colorCodes = new short[this.itemCount2];

        // ---- 如果存在消耗品，预加载第0条信息 ----
        if (this.itemCount2 <= 0) {
            return;
        }
        int index = 0;

        // ---- 预加载所有消耗品条目(名称、数量、图标、颜色) ----
        for (int i = 0; i < this.itemCount2; i++) {
            // Column 0 of the slot row is the item id that every lookup below uses.
            short slotId = ((short[]) (short[]) Inventory.getInstance().consumableSlots
                    .elementAt(i))[index];
            this.itemNames[i] = Inventory.getInstance().getItemInfo(slotId)[0];
            this.bitmapNames[i] = Inventory.getInstance().getItemInfo(slotId)[1];
            this.itemCounts[i] = ((short[]) (short[]) Inventory.getInstance().consumableSlots
                    .elementAt(i))[1];
            this.frameIndices[i] = ((short[]) Inventory.getInstance().findRow(slotId))[7];
            this.colorCodes[i] = ((short[]) Inventory.getInstance().findRow(slotId))[8];
        }

        // ---- 预加载首个条目的描述文本 ----
        this.description = wrapText2(this.bitmapNames[0],
                ((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100 - 4 - 8,
                0);
    }

    /**
     * Returns the list to the top with the first entry selected. visibleRows is set again on the
     * next paint.
     */
    private void resetScroll() {
        this.visibleRows = 0;
        this.scrollTop = 0;
        this.selectedIndex = 0;
    }

    /**
     * Follows the same pattern as initItemLists, for the equipment vector chosen by dialogIndex.
     * Frame and color come from item row columns 13 and 14, category from column 4, and rank from
     * column 2 of the slot row. Unlike initItemLists it keeps selectedIndex, so the caller must
     * keep that index below the new entry count. itemCounts is not rebuilt here.
     */
    private void loadTabItems() {
        // This empty Vector is what remains when dialogIndex falls outside 4 to 8, which gives
        // zero entries.
        Vector vector = new Vector();
        switch (dialogIndex) {
        case 4:
            vector = Inventory.getInstance().category11Slots;
            break;
        case 5:
            vector = Inventory.getInstance().category12Slots;
            break;
        case 6:
            vector = Inventory.getInstance().category13Slots;
            break;
        case 7:
            vector = Inventory.getInstance().category14Slots;
            break;
        case 8:
            vector = Inventory.getInstance().category15Slots;
            break;
        }
        this.itemCount2 = vector.size();
        this.itemNames = new String[this.itemCount2];
        this.bitmapNames = new String[this.itemCount2];
        this.frameIndices = new short[this.itemCount2];
        this.colorCodes = new short[this.itemCount2];
        this.itemRanks = new short[this.itemCount2];
        this.itemCategories = new short[this.itemCount2];
        if (this.itemCount2 <= 0) {
            return;
        }
        int index = 0;
        for (int i = 0; i < this.itemCount2; i++) {
            short slotId = ((short[]) (short[]) vector.elementAt(i))[index];
            this.itemNames[i] = Inventory.getInstance().getItemInfo(slotId)[0];
            this.bitmapNames[i] = Inventory.getInstance().getItemInfo(slotId)[1];
            this.frameIndices[i] = ((short[]) Inventory.getInstance().findRow(slotId))[13];
            this.colorCodes[i] = ((short[]) Inventory.getInstance().findRow(slotId))[14];
            this.itemRanks[i] = ((short[]) (short[]) vector.elementAt(i))[2];
            this.itemCategories[i] = ((short[]) Inventory.getInstance().findRow(slotId))[4];
        }
        // The description width is eleven character widths, the same width paintDetails passes to
        // paintLines.
        this.description =
                wrapText2(this.bitmapNames[this.selectedIndex], charWidth * 11,
                        0);
    }

    /**
     * Marks the preview as absent first, then asks the Inventory for a delta only when the
     * selected entry's category fits the current tab. Tab 0 rejects categories 2 and 12, tabs 1
     * and 4 need 8 or more, tab 2 needs 4 or more, and tab 3 accepts only 2, 3 and 15. Other tab
     * values accept any category. For example, on tab 2 an entry of category 3 returns early and
     * paintDetails draws no arrows.
     */
    private void loadStatPreview() {
        this.itemFlags[0] = 9999;
        // With no entries the preview stays cleared, so selectedIndex is never used on an empty
        // array.
        if (this.itemCategories.length == 0) {
            return;
        }

        // 类别与当前栏位不符时不显示属性预览
        switch (this.selectedTab) {
        case 0:

            if ((this.itemCategories[this.selectedIndex] == 2 || this.itemCategories[this.selectedIndex] == 12)) {
                return;
            }
            break;
        case 1:
            if (this.itemCategories[this.selectedIndex] < 8) {
                return;
            }
            break;
        case 2:
            if (this.itemCategories[this.selectedIndex] < 4) {
                return;
            }
            break;
        case 3:
            if (this.itemCategories[this.selectedIndex] != 2
                    && this.itemCategories[this.selectedIndex] != 15
                    && this.itemCategories[this.selectedIndex] != 3) {
                return;
            }
            break;
        case 4:
            if (this.itemCategories[this.selectedIndex] < 8) {
                return;
            }
            break;
        }

        // Uses the same dialogIndex mapping as loadTabItems, so the vector handed over matches the
        // arrays that selectedIndex indexes.
        Vector vector = new Vector();
        switch (dialogIndex) {
        case 4:
            vector = Inventory.getInstance().category11Slots;
            break;
        case 5:
            vector = Inventory.getInstance().category12Slots;
            break;
        case 6:
            vector = Inventory.getInstance().category13Slots;
            break;
        case 7:
            vector = Inventory.getInstance().category14Slots;
            break;
        case 8:
            vector = Inventory.getInstance().category15Slots;
            break;
        }

        if (vector.size() == 0) {
            return;
        }
        // The returned array replaces itemFlags. paintDetails reads slots 0, 2 and 7 to 11 from
        // it.
        this.itemFlags = Inventory.getInstance()
                .computeStatDelta(vector, (short) this.selectedIndex,
                        this.selectedTab);
    }

    /**
     * Paints the whole menu in a fixed order. First the frame, then the header panel with the
     * icon, colored name and description, then the scrolling name list with its end sprites. After
     * that come the six stat rows with the optional preview, and finally the gold line, bottom bar
     * and arrows. visibleRows is recomputed on every call, so scroll handling elsewhere sees the
     * row count of the last paint. The header reads index selectedIndex, which must be valid
     * whenever itemCount2 > 0.
     */
    private void paintDetails(Graphics graphics) {
        drawWindow(graphics, 0, 0, screenWidth, screenHeight
                - headerImage.getHeight());
        int leftX = borderImage.getWidth() + this.layout[18];
        // The arrow line sits above the header-height strip at the bottom. Its inset and the arrow
        // size come from layout[18], [54] and [55].
        int bottomY = (((screenHeight - headerImage.getHeight()) - this.layout[55]) - 1);
        int rightX = (screenWidth - borderImage.getWidth() - this.layout[18])
                - this.layout[54];
        int iconX = borderImage.getWidth() + 1;
        // The rows stack upward from the arrow line: the bottom bar sits one header height above
        // bottomY, and the gold text one line above the bar.
        int iconY = (bottomY - headerImage.getHeight());
        int goldX = iconX + 4;
        int goldY = (iconY - lineHeight);
        int width = borderImage.getWidth();
        short topY = this.layout[11];
        int panelW = (int) (screenWidth - (borderImage.getWidth() << 1));
        // Three text lines plus 2 pixels, with a header height of padding above and below. With
        // lineHeight 14 and a header height of 8 this is 42 + 2 + 16 = 60.
        int panelH = lineHeight * 3 + 2 + (headerImage.getHeight() << 1);
        int width1 = borderImage.getWidth();
        int scrollY = topY + panelH;

        scrollY += 3;
        int scrollW = panelW;
        // topY cancels out across this line and the next, leaving scrollH = goldY - panelH - 12 -
        // 2 * header height. With goldY 250, panelH 60 and header 8 that is 250 - 60 - 12 - 16 =
        // 162.
        int scrollH = (topY - panelH);
        scrollH += goldY - 12 - (headerImage.getHeight() << 1) - this.layout[11];

        drawPanel(graphics, width, topY, panelW, panelH, -1);

        // The header contents need an entry to index. With an empty list only the bare panel is
        // drawn.
        if (this.itemCount2 > 0) {
            int nameX = (width + borderImage.getWidth() + 1);
            int nameY = topY + headerImage.getHeight();

            int panelX = nameX;
            int panelY = (topY + lineHeight + 3);
            // The icon panel is one frame wide plus a border on each side.
            int panelWidth = selectorImage.getHeight() + (borderImage.getWidth() << 1);

            drawPanel(graphics, panelX, panelY, panelWidth,
                    (selectorImage.getHeight() + headerImage.getHeight()), -1);

            // The source x is frame index times frame size, so the strip is read left to right.
            ResourceUtil.drawTransformed(graphics, selectorImage, selectorImage
                    .getHeight() * this.frameIndices[this.selectedIndex], 0,
                    selectorImage.getHeight(), selectorImage.getHeight(), panelX
                            + borderImage.getWidth(), panelY
                            + headerImage.getHeight(), 0);

            // A code outside 0 to 4 keeps whatever color the Graphics had last, which here comes
            // from the panel drawing.
            switch (this.colorCodes[this.selectedIndex]) {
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

            graphics.drawString(this.itemNames[this.selectedIndex], nameX,
                    nameY, 0);

            graphics.setColor(10452045);
            // The description goes to the right of the icon panel, two pixels clear, wrapped to
            // the eleven-character width used in loadTabItems.
            paintLines(graphics, this.description,
                    (panelX + panelWidth + 2), (nameY + lineHeight - 3),
                    (int) (charWidth * 11),
                    ((int) (lineHeight << 2) + 5 + (headerImage.getHeight() << 1)),
                    (int) (charWidth * 11), 10452045);
        }
        drawScrollBar(graphics, width1, scrollY, scrollW, scrollH,
                35, 20);

        // Local aliases for the list pass. The value 35 is the percentage of the list area given
        // to the name column.
        String[] itemNames = this.itemNames;
        int percent = 35;
        int barH = scrollH;
        int barW = scrollW;
        int barY = scrollY;
        int barX = width1;
        Graphics graphics2 = graphics;

        // Centre of the name column. With barX 6 and barW 228: 228 * 35 / 100 = 79, 79 / 2 = 39,
        // so the centre is 45.
        int textCenterX = barX + (int) barW * percent / 100 / 2;
        // layout stores source rectangles as x, y, width, height groups: 140 to 143 for the sprite
        // above the names, 144 to 147 for the one below. Each is centered on textCenterX by half
        // its width.
        ResourceUtil.drawTransformed(graphics2, uiSheet,
                this.layout[140], this.layout[141], this.layout[142], this.layout[143],
                (textCenterX - (int) this.layout[142] / 2),
                (barY + headerImage.getHeight() + 1), 0);
        ResourceUtil.drawTransformed(graphics2, uiSheet,
                this.layout[144], this.layout[145], this.layout[146], this.layout[147],
                (textCenterX - (int) this.layout[146] / 2),
                (barY - headerImage.getHeight() - 1 + barH), 0);
        // Names run between the bottom of the top sprite and the top of the bottom sprite, one
        // pixel clear of each.
        int topTextY = (barY + headerImage.getHeight() + 1 + (int) this.layout[143] + 1);
        int bottomTextY = (barY - headerImage.getHeight() - 1 + barH
                - (int) this.layout[147] - 1);
        int lineSpacing = 0;
        // Rows are counted at lineHeight + 1 each, and the leftover height is spread between them.
        // With a span of 100 and lineHeight 14: 100 / 15 = 6 rows, and a spacing of (100 - 84) / 5
        // = 3.
        this.visibleRows = (((int) bottomTextY - (int) topTextY) / (int) (lineHeight + 1));
        // With one row or none there is no gap to share, which also keeps the divisor above zero.
        if (this.visibleRows > 1) {
            lineSpacing = (int) (bottomTextY - topTextY - lineHeight
                    * this.visibleRows)
                    / (this.visibleRows - 1);
        }
        int shown = this.visibleRows;
        // When there are fewer entries than rows, only the existing entries are drawn.
        if (this.visibleRows > itemNames.length) {
            shown = itemNames.length;
        }
        // Row r is drawn at topTextY + (r - scrollTop) * (lineHeight + lineSpacing). The loop
        // relies on scrollTop + shown not passing itemNames.length.
        for (int row = this.scrollTop; row < shown + this.scrollTop; row++) {
            if (row == this.selectedIndex) {
                // The highlight spans the 35 percent name column of the screen less two
                // border-plus-2 margins, minus one border width and layout[102].
                drawHighlight(graphics2, barX + 1, (int) topTextY
                        + (int) (row - this.scrollTop)
                        * (int) (lineHeight + lineSpacing) - 1,
                        (barX + (screenWidth - ((borderImage.getWidth() + 2) << 1))
                                * (int) 35 / 100 - borderImage.getWidth())
                                - this.layout[102], lineHeight);
            }
            graphics2.setColor(7235412);
            if (row == this.selectedIndex) {
                graphics2.setColor(16773578);
            }
            // Centred by subtracting half the fixed-width text length from textCenterX.
            graphics2.drawString(itemNames[row], (int) (textCenterX - charWidth
                    * itemNames[row].length() / 2),
                    (topTextY + (int) (row - this.scrollTop)
                            * (int) (lineHeight + lineSpacing)), 0);
        }
        int percent2 = 35;
        int statBarW = scrollW;
        int statBarY = scrollY;
        int statBarX = width1;
        Graphics graphics3 = graphics;

        // The stat column starts 8 pixels past the right edge of the name column.
        int statX = statBarX + statBarW * percent2 / 100 + 8;
        int statY = statBarY + headerImage.getHeight() + 1;

        graphics3.setColor(10321225);
        for (int j = 0; j < statLabels.length; j++) {
            graphics3.drawString(statLabels[j], (int) statX, (int) (statY + j
                    * lineHeight), 0);
        }

        graphics3.setColor(15132098);
        // Each value starts 4 pixels after its own label's width, so rows with shorter labels
        // place their values further left.
        graphics3.drawString(Integer.toString(this.anchorX), (int) (statX
                + (int)statLabels[0].length() * charWidth + 4), (int) (statY + 0
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.agility), (int) (statX
                + (int)statLabels[1].length() * charWidth + 4), (int) (statY + 1
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorW), (int) (statX
                + (int)statLabels[2].length() * charWidth + 4), (int) (statY + 2
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorH), (int) (statX
                + (int)statLabels[3].length() * charWidth + 4), (int) (statY + 3
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorD), (int) (statX
                + (int)statLabels[4].length() * charWidth + 4), (int) (statY + 4
                * lineHeight), 0);
        graphics3.drawString(Integer.toString(this.anchorE), (int) (statX
                + (int)statLabels[5].length() * charWidth + 4), (int) (statY + 5
                * lineHeight), 0);

        // 9999 in slot 0 is the no-preview marker set by loadStatPreview. The other slots are read
        // only when a real delta array is present.
        if (this.itemFlags[0] != 9999) {
            // 属性预览：按变化方向绘制箭头图标与新数值
            if (this.itemFlags[7] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 0 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorX
                        + this.itemFlags[7]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 0 * lineHeight), 0);
            }
            if (this.itemFlags[7] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 0 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorX
                        + this.itemFlags[7]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 0 * lineHeight), 0);
            }
            if (this.itemFlags[7] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 0 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorX
                        + this.itemFlags[7]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 0 * lineHeight), 0);
            }
            // Row 1 pairs agility with delta slot 2.
            if (this.itemFlags[2] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 1 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.agility
                        + this.itemFlags[2]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 1 * lineHeight), 0);
            }
            if (this.itemFlags[2] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 1 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.agility
                        + this.itemFlags[2]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 1 * lineHeight), 0);
            }
            if (this.itemFlags[2] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 1 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.agility
                        + this.itemFlags[2]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 1 * lineHeight), 0);
            }
            // Row 2 pairs anchorW with delta slot 8.
            if (this.itemFlags[8] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 2 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorW
                        + this.itemFlags[8]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 2 * lineHeight), 0);
            }
            if (this.itemFlags[8] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 2 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorW
                        + this.itemFlags[8]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 2 * lineHeight), 0);
            }
            if (this.itemFlags[8] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 2 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorW
                        + this.itemFlags[8]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 2 * lineHeight), 0);
            }
            // Row 3 pairs anchorH with delta slot 9.
            if (this.itemFlags[9] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 3 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorH
                        + this.itemFlags[9]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 3 * lineHeight), 0);
            }
            if (this.itemFlags[9] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 3 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorH
                        + this.itemFlags[9]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 3 * lineHeight), 0);
            }
            if (this.itemFlags[9] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 3 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorH
                        + this.itemFlags[9]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 3 * lineHeight), 0);
            }
            // Row 4 pairs anchorD with delta slot 10.
            if (this.itemFlags[10] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 4 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorD
                        + this.itemFlags[10]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 4 * lineHeight), 0);
            }
            if (this.itemFlags[10] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 4 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorD
                        + this.itemFlags[10]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 4 * lineHeight), 0);
            }
            if (this.itemFlags[10] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 4 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorD
                        + this.itemFlags[10]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 4 * lineHeight), 0);
            }
            // Row 5 pairs anchorE with delta slot 11.
            if (this.itemFlags[11] > 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[112],
                        this.layout[113],
                        this.layout[114],
                        this.layout[115],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 5 * lineHeight + 1, 0);
                graphics3.setColor(196353);
                graphics3.drawString(Integer.toString(this.anchorE
                        + this.itemFlags[11]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 5 * lineHeight), 0);
            }
            if (this.itemFlags[11] == 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[120],
                        this.layout[121],
                        this.layout[122],
                        this.layout[123],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 5 * lineHeight + 1 + 3, 0);
                graphics3.setColor(15132355);
                graphics3.drawString(Integer.toString(this.anchorE
                        + this.itemFlags[11]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 5 * lineHeight), 0);
            }
            if (this.itemFlags[11] < 0) {
                ResourceUtil.drawTransformed(graphics3, uiSheet,
                        this.layout[116],
                        this.layout[117],
                        this.layout[118],
                        this.layout[119],
                        statX + (int)statLabels[0].length() * charWidth
                                + charWidth * 3,
                        statY + 5 * lineHeight + 1, 0);
                graphics3.setColor(16580608);
                graphics3.drawString(Integer.toString(this.anchorE
                        + this.itemFlags[11]), (int) (statX +
                        (int)statLabels[0].length()
                        * charWidth + 5 + charWidth * 3 + (int)this.layout[114] + 2),
                        (int) (statY + 5 * lineHeight), 0);
            }
        }


        graphics.setColor(10386506);
        graphics.drawString("金钱", (int) goldX, (int) goldY, 0);
        // The amount starts three character widths after the two-character label, leaving a
        // one-character gap.
        graphics.drawString(Integer.toString(this.gold), (int) (goldX + charWidth
                * 3), (int) goldY, 0);
        // 底部提示栏背景
        ResourceUtil.drawTransformed(graphics, headerImage, 0, 0, screenWidth
                - (borderImage.getWidth() << 1) - 2, headerImage
                .getHeight(), iconX, iconY, 0);

        // 绘制左、右方向键UI按钮箭头
        drawArrow(graphics, (int) leftX, (int) bottomY, true);
        drawArrow(graphics, (int) rightX, (int) bottomY, false);

    }

    /**
     * Wraps the text whose index is column 2 of BattleState.slots[selectedIndex] into textLines,
     * at twelve character widths. Here selectedIndex must be a valid row of slots. With hasDetail
     * 0 textLines is left as it was.
     */
    private void loadWeaponDetail() {
        if (this.hasDetail == 0) {
            return;
        }
        int slot = BattleState.getInstance().slots[this.selectedIndex][2];
        String text = StoryController.getInstance().texts[slot];
        this.textLines = wrapText2(text, charWidth * 12, 0);
    }

    /**
     * Same as loadWeaponDetail, but the text index comes from column 3 of
     * BattleState.queue[selectedIndex].
     */
    private void loadArmorDetail() {
        if (this.hasDetail == 0) {
            return;
        }
        int slot = BattleState.getInstance().queue[this.selectedIndex][3];
        String text = StoryController.getInstance().texts[slot];
        this.textLines = wrapText2(text, charWidth * 12, 0);
    }

    /**
     * Takes a snapshot of ActionNpc.cursorIndex. Later changes there are not seen until this is
     * called again.
     */
    public final void bindSourceId() {

        this.cursorIndex = ActionNpc.cursorIndex;
    }

    /**
     * Note the parameter order: consumables come second and armor third, while the fields are
     * assigned in a different order. The arrays are kept by reference, so later changes by the
     * caller show up in rebuildNameList. The setup calls run before ActionNpc switches to mode 4
     * and this menu to state 18, and ready is set only after all of them.
     */
    public final void open(short[] itemIds,short[] consumableIds,short[] armorIds) {
        this.itemIds = itemIds;
        this.armorIds = armorIds;
        this.consumableIds = consumableIds;
        rebuildLabels();

        loadStats();
        computeLayout();
        ActionNpc.setMode((byte) 4);
        setState((byte) 18);
        ActionNpc.ready = true;
    }

    /**
     * Resets the scroll, then builds buttonLabels from the id list chosen by category: 0 for
     * items, 1 for armor, 2 for consumables. Each label is the name column of getItemInfo. For any
     * other category buttonLabels keeps its previous array.
     */
    private void rebuildNameList() {
        this.resetScroll();
        switch (this.category) {
            case 0:
                buttonLabels = new String[itemIds.length];
                for(int i=0;i<itemIds.length;i++){
                    buttonLabels[i] =
                            Inventory.getInstance().getItemInfo(itemIds[i])[0];
                }
                break;
            case 1:
                buttonLabels = new String[armorIds.length];
                for(int i=0;i<armorIds.length;i++){
                    buttonLabels[i] =
                            Inventory.getInstance().getItemInfo(armorIds[i])[0];
                }
                break;
            case 2:
                buttonLabels = new String[consumableIds.length];
                for(int i=0;i<consumableIds.length;i++){
                    buttonLabels[i] =
                            Inventory.getInstance().getItemInfo(consumableIds[i])[0];
                }
                break;
        }
        // The count follows the labels just built, so list painting and scrolling use the new
        // length.
        itemCount2 = buttonLabels.length;
    }


}
