/*
 * Paints one of many menu and popup screens onto the canvas, chosen by the static dialogIndex.
 * Each screen is laid out from shared static images and font metrics (screenWidth, screenHeight,
 * lineHeight, charWidth) plus fixed slots of the layout short array, which hold margins and sprite
 * rectangles on uiSheet. Cursor, scroll and selection fields are set outside drawScreen and only
 * read here, except for a few that painting itself rewrites (questFlags, pageIndex, quantity,
 * countText, and a switch to state 14). Quest screens read rows from the ActionQuest and
 * StoryController singletons, and the point screen reads ActionNpc.instance.
 */
package game.battle;

import app.util.ResourceUtil;
import game.story.ActionQuest;
import game.story.StoryController;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas whose drawScreen picks the screen from static state, so every instance draws the same
 * screen for the current dialogIndex.
 */
public final class ResourceLoader extends Canvas implements Runnable {
    public static Image uiSheet;
    public static Image headerImage;
    private static Image borderImage;
    private static Image iconImage2;
    private static Image selectorImage;
    private static Image dituImage;
    private static Image cursorImage;
    private static Image animFrames;
    public static Image background2;
    private static int screenWidth;
    private static int screenHeight;
    private static int charWidth;
    private static int lineHeight;
    private static String[] textLines;
    private int counter;
    /**
     * Fixed slots are used as offsets (2, 3, 18, 54, 55) and as two sprite rectangles on uiSheet
     * (140–143 and 144–147). In those rectangles the third value is used as a width for centring
     * and the fourth as a height for spacing.
     */
    private short[] layout;
    public boolean dirty;
    private int targetY;
    /**
     * Selects the screen in drawScreen. Values 0 to 22 draw something, and any other value draws
     * nothing.
     */
    private static byte dialogIndex;
    /**
     * Compared with 19 and 20 in the quantity popup to decide which quantity rule applies.
     */
    private static byte actionCode2;
    private int category;
    /**
     * Index of the first list row shown on the quest screens (15 and 16).
     */
    private int scrollTop;
    /**
     * Row drawn highlighted on the quest screens. In state 21 it also indexes buttonLabels, and in
     * state 16 it indexes the queue row whose progress is shown.
     */
    private int selectedIndex;
    private short anchorX;
    private short agility;
    private short anchorW;
    private short anchorH;
    private short anchorD;
    private short anchorE;
    private short anchorF;
    private int animTick;
    private int gold;
    private static String[] equipNames;
    private static String[] statLabels;
    private static String[] labels;
    private short cellIndex;
    private short[] cellData;
    /**
     * Entries of the state-12 popup list. An empty array sends drawScreen to state 14.
     */
    private String[] buffNames;
    /**
     * Index of the highlighted entry in buffNames.
     */
    private int buffTurns;
    /**
     * Index of the first buffNames entry shown in the state-12 popup.
     */
    private int buffValue;
    /**
     * Rewritten on every state-12 paint with the number of rows that fit in the popup.
     */
    private int pageIndex;
    /**
     * Entry count for the quest screens. Zero hides the list and detail text, and a count above
     * questFlags adds the scroll sprites.
     */
    private byte hasDetail;
    /**
     * Rewritten on every state-15 or state-16 paint with the number of rows that fit in the list
     * box.
     */
    private byte questFlags;
    /**
     * Row of ActionNpc.instance.mapPoints drawn on the state-17 screen.
     */
    private short cursorIndex;
    /**
     * Highlighted choice in the state-18 popup: 0 is the left option and 1 is the right option.
     */
    private short accel;
    private String[] buttonLabels;
    private short price;
    private short quantity;
    private String[] commandNames;
    public static boolean paused;
    private short visibleCount;
    private String[] lines;
    private String detailText;
    /**
     * Drives the state-22 bar: the fill length is hintIndex tenths of the bar width, and multiples
     * of 10 draw no fill.
     */
    private short hintIndex;
    /**
     * A value of "-1" is rewritten to "0" the first time it is painted.
     */
    private String countText;
    private String creditText;

    /**
     * Paints one screen per call and keeps no state of its own beyond the fields it rewrites. In
     * MIDP, anchor 17 is HCENTER|TOP, anchor 24 is RIGHT|TOP, and anchor 0 places text from its
     * top-left.
     */
    public final void drawScreen(Graphics graphics) {
        switch (dialogIndex) {
            case 0: {
                // The clip is reset to the whole screen before the fill, so an earlier clip cannot
                // leave parts of the screen unpainted.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(2037253);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics, false);
                drawFrame(graphics, headerImage.getHeight());
                drawOptionList(graphics,
                        headerImage.getHeight() + (this.layout[3] - lineHeight) / 2);
                // n is the left edge of the tab icon, just past the border plus the layout[2]
                // margin. n3 places the stat bars 3 pixels to the right of that icon.
                int n = borderImage.getWidth() + this.layout[2];
                int n3 = borderImage.getWidth() + this.layout[2]
                        + iconImage2.getWidth() + 3;
                int n4 = headerImage.getHeight() + this.layout[3] + 3;
                int n6 = 1;
                int n7;
                int n8;
                // If the icon is taller than three text lines plus 2, the icon sits at the top and
                // the stats are padded down by n6. Otherwise the icon is centred in the text
                // block. Example: lineHeight 12 and an icon 30 tall gives 38 > 30, so the else
                // branch moves the icon down (38-30)/2 = 4 pixels.
                if (iconImage2.getHeight() > lineHeight * 3 + 2) {
                    n7 = headerImage.getHeight() + this.layout[3] + 3;
                    n6 = (iconImage2.getHeight() - lineHeight * 3) / 2;
                    // n8 is the y of the row below the icon-or-stats block, whichever is taller,
                    // plus 2.
                    n8 = n7 + iconImage2.getHeight() + 2;
                } else {
                    n7 = headerImage.getHeight() + this.layout[3] + 3
                            + (lineHeight * 3 + 2 - iconImage2.getHeight()) / 2;
                    n8 = headerImage.getHeight() + this.layout[3] + lineHeight * 3 + 2 + 2;
                }
                final int n9 = borderImage.getWidth() + 2;
                final int n10 = n8 + lineHeight + 3;
                // Additive operators bind before the shift, so this is (border+2)*2, which leaves
                // a 2-pixel gap inside the border on each side. Example: border 6 and screenWidth
                // 176 give a list width of 160.
                final int n11 = screenWidth - (borderImage.getWidth() + 2 << 1);
                // The list height runs down to the footer, leaving room for the header image, the
                // layout[55] margin and 4 pixels.
                final int n12 = screenHeight - n10 - headerImage.getHeight() - this.layout[55] - 4;
                final int n13 = borderImage.getWidth() + this.layout[18];
                final int n14 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                final int n15 = screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54];
                drawTabIcon(graphics, n, n7);
                drawStatBars(graphics, n3, n4, n6);
                drawHeader(graphics, n, n8, 10);
                // The 30 passed to both calls matches the n11 * 30 / 100 split used for n18, so
                // the stat column starts just right of the item names.
                drawScrollBar(graphics, n9, n10, n11, n12, 30, 7);
                drawItemList(graphics, n9, n10, n11, n12, 30, equipNames);
                final int n16 = n10 + headerImage.getHeight() + 1;
                // Shares the height left after two header heights and all label lines (less 2)
                // into 5 gaps. Example: n12 150, header 16, lineHeight 12 and 6 labels give
                // (150-32-72-2)/5 = 8 pixels between rows.
                final int n17 = (n12 - (headerImage.getHeight() << 1) - lineHeight * statLabels.length - 2)
                        / 5;
                final int n18 = n9 + 5 + n11 * 30 / 100 + 3;
                graphics.setColor(10321225);
                for (int i = 0; i < statLabels.length; ++i) {
                    graphics.drawString(statLabels[i], n18, n16 + i * (lineHeight + n17), 0);
                }
                graphics.setColor(15132098);
                // Each value is placed after its label at label length times charWidth plus 4,
                // which assumes a fixed-width font. Only six values are drawn, so statLabels needs
                // at least indices 0 to 5.
                graphics.drawString(Integer.toString(this.anchorX),
                        n18 + statLabels[0].length() * charWidth + 4,
                        n16 + 0 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.agility),
                        n18 + statLabels[1].length() * charWidth + 4,
                        n16 + 1 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorW),
                        n18 + statLabels[2].length() * charWidth + 4,
                        n16 + 2 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorH),
                        n18 + statLabels[3].length() * charWidth + 4,
                        n16 + 3 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorD),
                        n18 + statLabels[4].length() * charWidth + 4,
                        n16 + 4 * (lineHeight + n17), 0);
                graphics.drawString(Integer.toString(this.anchorE),
                        n18 + statLabels[5].length() * charWidth + 4,
                        n16 + 5 * (lineHeight + n17), 0);
                // The two arrows sit at the footer corners, mirrored by layout[18] and layout[54].
                drawArrow(graphics, n13, n14, true);
                drawArrow(graphics, n15, n14, false);
                break;
            }
            case 1: {
                this.drawDetailScreen(graphics);
                break;
            }
            case 2: {
                this.drawListScreen(graphics);
                break;
            }
            case 3: {
                this.drawListScreen(graphics);
                break;
            }
            case 4: {
                this.paintDetails(graphics);
                break;
            }
            case 5: {
                this.paintDetails(graphics);
                break;
            }
            case 6: {
                this.paintDetails(graphics);
                break;
            }
            case 7: {
                this.paintDetails(graphics);
                break;
            }
            case 8:
                final Graphics graphics2 = graphics;
                this.paintDetails(graphics2);
                break;
            case 9: {
                this.drawListScreen(graphics);
                this.drawConfirm(graphics, "使用");
                break;
            }
            case 10: {
                this.paintDetails(graphics);
                this.drawConfirm(graphics, "装备");
                break;
            }
            case 11: {
                this.drawDetailScreen(graphics);
                final Graphics graphics3 = graphics;
                // A popup two thirds of the screen wide and 50 tall, centred over the detail
                // screen, with its message centred on the screen's midline.
                final int n25 = screenWidth * 2 / 3;
                final int n26 = (screenWidth - n25) / 2;
                final int n19 = (screenHeight - 50) / 2;
                final int width = n25;
                final int height = 50;
                this.drawWindow(graphics3, n26, n19, width, height);
                graphics.setColor(10452552);
                graphics.drawString("无可替换装备", screenWidth >> 1,
                        (screenHeight >> 1) - lineHeight / 2, 17);
                break;
            }
            case 12: {
                this.drawListScreen(graphics);
                // With no entries, the code switches to state 14 and returns before the popup is
                // drawn, so the next paint shows the empty-list message instead.
                if (this.buffNames.length == 0) {
                    setState((byte) 14);
                    return;
                }
                final int n20 = (screenWidth - 60) / 2;
                final int n21 = (screenHeight - 120) / 2;
                this.drawWindow(graphics, n20, n21, 60, 120);
                String[] buffNames = this.buffNames;
                // n22 is the popup's horizontal centre. The two sprites from layout 140–143 and
                // 144–147 are centred on it just inside the top and bottom edges.
                final int n22 = n20 + 30;
                ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141], this.layout[142],
                        this.layout[143], n22 - this.layout[142] / 2, n21 + headerImage.getHeight() + 1, 0);
                ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145], this.layout[146],
                        this.layout[147], n22 - this.layout[146] / 2,
                        n21 - headerImage.getHeight() - 1 + 120, 0);
                // n27 is the first row's y below the top sprite, and n28 is the last usable y
                // above the bottom sprite.
                final int n27 = n21 + headerImage.getHeight() + 1 + this.layout[143] + 1;
                final int n28 = n21 - headerImage.getHeight() - 1 + 120 - this.layout[147]
                        - 1;
                // Rows that fit at lineHeight+1 each. The next line spreads the leftover pixels
                // evenly between rows. Example: header 16, both sprite heights 5 and lineHeight 12
                // give a span of 74, so 74/13 = 5 rows with a gap of (74-60)/4 = 3.
                this.pageIndex = (n28 - n27) / (lineHeight + 1);
                final int n29 = (n28 - n27 - lineHeight * this.pageIndex) / (this.pageIndex - 1);
                int n30 = this.pageIndex;
                // Never draws more rows than there are entries. buffValue plus that count must
                // stay within buffNames.length, or buffNames[j] would index past the end.
                if (this.pageIndex > buffNames.length) {
                    n30 = buffNames.length;
                }
                for (int j = this.buffValue; j < n30 + this.buffValue; ++j) {
                    if (j == this.buffTurns) {
                        // The highlight panel is 57 wide inside the 60-wide popup and is drawn
                        // before the text so the text stays on top.
                        this.drawPanel(graphics, n20 + 1,
                                n27 + (j - this.buffValue) * (lineHeight + n29) - 1, 57, lineHeight);
                    }
                    graphics.setColor(7235412);
                    if (j == this.buffTurns) {
                        graphics.setColor(16773578);
                    }
                    // Centres each entry by half its character count times charWidth.
                    graphics.drawString(buffNames[j], n22 - charWidth * buffNames[j].length() / 2,
                            n27 + (j - this.buffValue) * (lineHeight + n29), 0);
                }
                break;
            }
            case 13: {
                this.drawListScreen(graphics);
                this.drawConfirm(graphics, "镶嵌");
                break;
            }
            case 14: {
                this.drawListScreen(graphics);
                final String s = "无可镶嵌物品";
                final Graphics graphics4 = graphics;
                final int n31 = 100;
                final int n32 = 40;
                // A 100 by 40 popup centred on screen, with the message centred 8 pixels below its
                // top.
                final int n33 = (screenWidth - n31) / 2;
                final int n23 = (screenHeight - n32) / 2;
                this.drawWindow(graphics4, n33, n23, n31, n32);
                graphics.setColor(10386761);
                graphics.drawString(s, screenWidth / 2, n23 + 8, 17);
                break;
            }
            case 15: {
                this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - headerImage.getHeight());
                final int n34 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                drawArrow(graphics,
                        screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54], n34,
                        false);
                // n35 is the list box height, which leaves the footer, a two-line text box plus 8,
                // a 3-pixel gap and the 16-pixel top margin. Example: screenHeight 208 and
                // lineHeight 12 give 208-20-32-3-16 = 137, so the text box starts at y 156.
                final int n35 = screenHeight - 20 - (lineHeight * 2 + 8) - 3 - 16;
                drawBlackBox(graphics, 5, 16, 166, n35);
                final int n36 = n35 + 16 + 3;
                drawBlackBox(graphics, 5, n36, 166, lineHeight * 2 + 8);
                if (this.hasDetail != 0) {
                    // Usable list height after the box padding and both scroll sprite heights.
                    // Integer division gives the row count, and the remainder is split above the
                    // rows to centre them.
                    final int n37 = n35 - 8
                            - this.layout[143] - this.layout[147] - 6;
                    this.questFlags = (byte) (n37 / lineHeight);
                    final int n38 = 4 + this.layout[143]
                            + 3 + (n37 - this.questFlags * lineHeight) / 2;
                    for (int k = 0; k < this.questFlags; ++k) {
                        // Stops at the end of slots or at the first slot whose element 0 is -1, so
                        // a slot holding -1 ends the list even when later slots are filled.
                        if (k + this.scrollTop >= ActionQuest.getInstance().slots.length
                                || ActionQuest.getInstance().slots[k + this.scrollTop][0] == -1) {
                            break;
                        }
                        graphics.setColor(7235412);
                        if (k + this.scrollTop == this.selectedIndex) {
                            graphics.setColor(16773578);
                        }
                        // Element 1 of a slot indexes StoryController's text table for the row
                        // label.
                        final short n39 = ActionQuest.getInstance().slots[k + this.scrollTop][1];
                        graphics.drawString(StoryController.getInstance().texts[n39], screenWidth / 2,
                                n38 + 16 + lineHeight * k, 17);
                    }
                    // The scroll sprites appear only when there are more entries than rows,
                    // centred across the 166-wide box at its top and bottom.
                    if (this.hasDetail > this.questFlags) {
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141],
                                this.layout[142], this.layout[143], 5 + (166 - this.layout[142]) / 2, 20, 0);
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145],
                                this.layout[146], this.layout[147], 5 + (166 - this.layout[146]) / 2,
                                n35 + 16 - 4 - this.layout[147], 0);
                    }
                }
                if (this.hasDetail != 0) {
                    // Starts the text block so that a 12-character-wide column is centred in the
                    // 166-wide box. Longer lines run past that column.
                    final int n40 = (166 - charWidth * 12) / 2;
                    graphics.setColor(10321225);
                    for (int l = 0; l < textLines.length; ++l) {
                        graphics.drawString(textLines[l], n40 + 5, n36 + 4 + lineHeight * l, 0);
                    }
                    break;
                }
                break;
            }
            case 16: {
                this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - headerImage.getHeight());
                final int n41 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                drawArrow(graphics,
                        screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54], n41,
                        false);
                // Same layout as state 15, but the lower box holds three lines: one progress line
                // above the detail text.
                final int n42 = screenHeight - 20 - (lineHeight * 3 + 8) - 3 - 16;
                drawBlackBox(graphics, 5, 16, 166, n42);
                final int n43 = n42 + 16 + 3;
                drawBlackBox(graphics, 5, n43, 166, lineHeight * 3 + 8);
                if (this.hasDetail != 0) {
                    final int n44 = n42 - 8
                            - this.layout[143] - this.layout[147] - 6;
                    this.questFlags = (byte) (n44 / lineHeight);
                    final int n45 = 4 + this.layout[143]
                            + 3 + (n44 - this.questFlags * lineHeight) / 2;
                    for (int n46 = 0; n46 < this.questFlags; ++n46) {
                        if (n46 + this.scrollTop >= ActionQuest.getInstance().queue.length
                                || ActionQuest.getInstance().queue[n46 + this.scrollTop][0] == -1) {
                            break;
                        }
                        // Queue rows below usedCount get their own pair of normal and highlighted
                        // colours, so the two groups stay apart even under the cursor.
                        if (n46 + this.scrollTop < ActionQuest.getInstance().usedCount) {
                            graphics.setColor(10028293);
                        } else {
                            graphics.setColor(7235412);
                        }
                        if (n46 + this.scrollTop == this.selectedIndex) {
                            if (n46 + this.scrollTop < ActionQuest.getInstance().usedCount) {
                                graphics.setColor(16385285);
                            } else {
                                graphics.setColor(16773578);
                            }
                        }
                        // Element 2 of a queue row indexes StoryController's text table. Elements
                        // 5 and 6 of the selected row are read below as the target and the current
                        // count.
                        final short n47 = ActionQuest.getInstance().queue[n46 + this.scrollTop][2];
                        graphics.drawString(StoryController.getInstance().texts[n47], screenWidth / 2,
                                n45 + 16 + lineHeight * n46, 17);
                    }
                    if (this.hasDetail > this.questFlags) {
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141],
                                this.layout[142], this.layout[143], 5 + (166 - this.layout[142]) / 2, 20, 0);
                        ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145],
                                this.layout[146], this.layout[147], 5 + (166 - this.layout[146]) / 2,
                                n42 + 16 - 4 - this.layout[147], 0);
                    }
                }
                if (this.hasDetail != 0) {
                    final int n48 = (166 - charWidth * 12) / 2;
                    final short n49 = ActionQuest.getInstance().queue[this.selectedIndex][5];
                    final short n50 = ActionQuest.getInstance().queue[this.selectedIndex][6];
                    graphics.setColor(10321225);
                    // A target of 0 prints the fixed incomplete text. Otherwise it prints
                    // current/target, for example "3/5".
                    if (n49 == 0) {
                        graphics.drawString("完成度： 未完成", n48 + 5, n43 + 4, 0);
                    } else {
                        graphics.drawString("完成度： " + n50 + "/" + n49, n48 + 5, n43 + 4, 0);
                    }
                    for (int n51 = 0; n51 < textLines.length; ++n51) {
                        // Detail lines start one row down, below the progress line.
                        graphics.drawString(textLines[n51], n48 + 5, n43 + 4 + lineHeight * (n51 + 1),
                                0);
                    }
                    break;
                }
                break;
            }
            case 17: {
                this.drawWindow(graphics, 0, 0, screenWidth, screenHeight - headerImage.getHeight());
                final int n52 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                drawArrow(graphics,
                        screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54], n52,
                        false);
                drawBlackBox(graphics, 5, 9, 165, 180);
                // Element 0 of a mapPoints row is a text index, and a negative value means the row
                // has nothing to show. In that case entry 39 of the text table is drawn instead.
                if (ActionNpc.instance.mapPoints[this.cursorIndex][0] > -1) {
                    // Elements 1 and 2 of each point are offsets from the image origin at (8, 13).
                    // The cursor is drawn 4 left and 17 above the chosen point.
                    graphics.drawImage(dituImage, 8, 13, 0);
                    graphics.setColor(16777215);
                    graphics.drawString("修罗界", screenWidth / 2, 190, 17);
                    graphics.drawString(ActionNpc.instance.texts[ActionNpc.instance.mapPoints[this.cursorIndex][0]],
                            screenWidth / 2, 165 + (17 - lineHeight) / 2, 17);
                    final int n53 = 8 + ActionNpc.instance.mapPoints[this.cursorIndex][1]
                            - 4;
                    final int n54 = 13 + ActionNpc.instance.mapPoints[this.cursorIndex][2]
                            - 17;
                    // The marker for ActionNpc.currentPoint is offset by 7 in both directions to
                    // centre a 15 by 15 frame on the point.
                    final int n55 = 8 + ActionNpc.instance.mapPoints[ActionNpc.currentPoint][1] - 7;
                    final int n56 = 13 + ActionNpc.instance.mapPoints[ActionNpc.currentPoint][2] - 7;
                    // Chooses one of four 15-pixel frames laid side by side in animFrames,
                    // advancing with ActionNpc.frameCount.
                    ResourceUtil.drawTransformed(graphics, animFrames, 15 * (ActionNpc.frameCount % 4), 0, 15, 15,
                            n55, n56, 0);
                    // the cursor bobs up for half of the animation cycle
                    if (ActionNpc.frameCount % 4 < 2) {
                        graphics.drawImage(cursorImage, n53, n54 - 2, 0);
                        break;
                    }
                    graphics.drawImage(cursorImage, n53, n54, 0);
                    break;
                } else {
                    graphics.setColor(16777215);
                    graphics.drawString(ActionNpc.instance.texts[39], 8, 13, 0);
                    break;
                }
            }
            case 18: {
                final Graphics graphics5 = graphics;
                final int n24 = screenWidth * 2 / 3;
                final int n57 = screenWidth;
                final int n58 = n24;
                // A popup two thirds of the screen wide, with room for a title and one row of two
                // options.
                final int n59 = lineHeight * 2 + 20;
                final int n60 = (screenWidth - n58) / 2;
                final int n28 = (screenHeight - n59) / 2;
                this.drawWindow(graphics5, n60, n28, n58, n59);
                graphics.setColor(10386762);
                graphics.drawString("请选择操作", screenWidth / 2, n28 + 6, 17);
                if (this.accel == 0) {
                    graphics.setColor(16708042);
                } else {
                    graphics.setColor(10386762);
                }
                // The two options sit two character widths left and right of centre, and the
                // option matching accel gets the highlight colour.
                graphics.drawString("买入", n57 / 2 - (charWidth << 1), n28 + 10 + lineHeight,
                        17);
                if (this.accel == 1) {
                    graphics.setColor(16708042);
                } else {
                    graphics.setColor(10386762);
                }
                graphics.drawString("卖出", n57 / 2 + (charWidth << 1), n28 + 10 + lineHeight,
                        17);
                break;
            }
            case 19:
            case 20: {
                this.paintShop(graphics);
                break;
            }
            case 21: {
                this.paintShop(graphics);
                final Graphics graphics6 = graphics;
                // Any exception while building the popup, such as selectedIndex falling outside
                // buttonLabels, ends the paint with the shop drawn underneath and no popup.
                try {
                    final int n61 = screenWidth * 2 / 3;
                    final int n62 = (screenWidth - n61) / 2;
                    final int n63 = (screenHeight - 50) / 2;
                    final int width2 = n61;
                    final int height2 = 50;
                    this.drawWindow(graphics6, n62, n63, width2, height2);
                    graphics.setColor(10452552);
                    graphics.drawString(this.buttonLabels[this.selectedIndex], n62 + 16, n63 + 3,
                            0);
                    ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[140], this.layout[141],
                            this.layout[142], this.layout[143], n62 + 16, n63 + 3 + lineHeight + 1, 0);
                    ResourceUtil.drawTransformed(graphics, uiSheet, this.layout[144], this.layout[145],
                            this.layout[146], this.layout[147], n62 + 16, n63 + 3 + (lineHeight << 1) + 3
                            + this.layout[147], 0);
                    // Painting rewrites quantity: in state 19 it is set to 0 when gold is below
                    // the unit price, and in state 20 with category 0 it is fixed at 1.
                    if (this.gold < this.price && ResourceLoader.actionCode2 == 19) {
                        this.quantity = 0;
                    }
                    if (ResourceLoader.actionCode2 == 20 && this.category == 0) {
                        this.quantity = 1;
                    }
                    graphics.drawString("个", n62 + 16 + (charWidth << 1), n63 + 3
                            + this.layout[147] + lineHeight + 1, 0);
                    graphics.drawString("价钱", n62 + 16 + (charWidth << 2) + 2, n63 + 3
                            + this.layout[147] + lineHeight + 1, 0);
                    graphics.setColor(16773579);
                    // The count starts 1 pixel in. The unit label sits after two characters, the
                    // price label after four characters plus 2, and the total (quantity times
                    // price) after six characters plus 2.
                    graphics.drawString(Integer.toString(this.quantity), n62 + 16 + 1, n63 + 3
                            + this.layout[147] + lineHeight + 1, 0);
                    graphics.drawString(Integer.toString(this.quantity * this.price), n62 + 16
                            + charWidth * 6 + 2, n63 + 3 + this.layout[147] + lineHeight
                            + 1, 0);
                    break;
                } catch (Exception ex) {
                    return;
                }
            }
            case 22: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(2037253);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                drawBackground(graphics, false);
                drawFrame(graphics, headerImage.getHeight());
                drawOptionList(graphics,
                        headerImage.getHeight() + (this.layout[3] - lineHeight) / 2);
                // Repeats the state-0 frame and icon layout, but splits the list at 35 percent and
                // uses visibleCount and commandNames.
                int n65 = borderImage.getWidth() + this.layout[2];
                int n66 = borderImage.getWidth() + this.layout[2]
                        + iconImage2.getWidth() + 3;
                int n67 = headerImage.getHeight() + this.layout[3] + 3;
                int n69 = 1;
                int n70;
                int n71;
                if (iconImage2.getHeight() > lineHeight * 3 + 2) {
                    n70 = headerImage.getHeight() + this.layout[3] + 3;
                    n69 = (iconImage2.getHeight() - lineHeight * 3) / 2;
                    n71 = n70 + iconImage2.getHeight() + 2;
                } else {
                    n70 = headerImage.getHeight() + this.layout[3] + 3
                            + (lineHeight * 3 + 2 - iconImage2.getHeight()) / 2;
                    n71 = headerImage.getHeight() + this.layout[3] + lineHeight * 3 + 2 + 2;
                }
                final int n72 = borderImage.getWidth() + 2;
                final int n73 = n71 + lineHeight + 3;
                final int n74 = screenWidth - (borderImage.getWidth() + 2 << 1);
                final int n75 = screenHeight - n73 - headerImage.getHeight() - this.layout[55] - 4;
                borderImage.getWidth();
                final int n76 = screenHeight - headerImage.getHeight() - this.layout[55] - 1;
                final int n77 = screenWidth - borderImage.getWidth() - this.layout[18] - this.layout[54];
                drawTabIcon(graphics, n65, n70);
                drawStatBars(graphics, n66, n67, n69);
                drawHeader(graphics, n65, n71, 10);
                drawScrollBar(graphics, n72, n73, n74, n75, 35, this.visibleCount);
                drawItemList(graphics, n72, n73, n74, n75, 35, this.commandNames);
                // n78 is the left edge of the right-hand panel past the 35 percent name column and
                // a border, and n80 is that panel's width.
                final int n78 = n72 + n74 * 35 / 100 + borderImage.getWidth() + 2;
                final int n79 = n73 + headerImage.getHeight();
                final int n80 = n74 - (n78 - n72) - borderImage.getWidth();
                headerImage.getHeight();
                // The four labels start directly below the wrapped lines, assuming lines.length
                // rows of lineHeight. paintLines is given a width of eight characters.
                final int n81 = this.lines.length * lineHeight;
                final int n82 = n78 + 2;
                final int n83 = n79 + n81;
                final int n84 = n78 + n80 - 2;
                paintLines(graphics, this.lines, n78, n79, n80, n81, charWidth << 3, 10321225);
                graphics.setColor(10321225);
                graphics.drawString("等级", n82, n83, 0);
                graphics.drawString("熟练度", n82, n83 + lineHeight, 0);
                graphics.drawString("消耗魔法值", n82, n83 + (lineHeight << 1), 0);
                graphics.drawString("冷却时间", n82, n83 + lineHeight * 3, 0);
                graphics.setColor(13619398);
                // Values are right-aligned to n84, 2 pixels inside the panel's right edge.
                graphics.drawString(this.detailText, n84, n83, 24);
                // proficiency bar background
                graphics.setColor(6579038);
                // The bar is three 1-pixel lines just above the third label row. It starts three
                // characters plus 2 right of the label column and ends at n84.
                graphics.drawLine(n82 + charWidth * 3 + 2,
                        n83 + (lineHeight << 1) - 7, n84, n83 + (lineHeight << 1) - 7);
                graphics.drawLine(n82 + charWidth * 3 + 2,
                        n83 + (lineHeight << 1) - 6, n84, n83 + (lineHeight << 1) - 6);
                graphics.drawLine(n82 + charWidth * 3 + 2,
                        n83 + (lineHeight << 1) - 5, n84, n83 + (lineHeight << 1) - 5);
                graphics.setColor(8554110);
                // Fill length is the bar width plus 1, times hintIndex, divided by 10, clamped to
                // the bar end. Example: a bar from x 50 to 149 with hintIndex 4 gives 100*4/10 =
                // 40 pixels. A hintIndex of 13 would give 130, clamped to 99.
                int max = (n84 - (n82 + charWidth * 3 + 2) + 1) * this.hintIndex / 10;
                if (n82 + charWidth * 3 + 2 + max > n84) {
                    max = n84 - (n82 + charWidth * 3 + 2);
                }
                // The top fill line uses one colour and the two lower lines another, and nothing
                // is filled when hintIndex is a multiple of 10.
                if (this.hintIndex % 10 != 0) {
                    graphics.drawLine(n82 + charWidth * 3 + 2,
                            n83 + (lineHeight << 1) - 7,
                            n82 + charWidth * 3 + 2 + max,
                            n83 + (lineHeight << 1) - 7);
                    graphics.setColor(16316658);
                    graphics.drawLine(n82 + charWidth * 3 + 2,
                            n83 + (lineHeight << 1) - 6,
                            n82 + charWidth * 3 + 2 + max,
                            n83 + (lineHeight << 1) - 6);
                    graphics.drawLine(n82 + charWidth * 3 + 2,
                            n83 + (lineHeight << 1) - 5,
                            n82 + charWidth * 3 + 2 + max,
                            n83 + (lineHeight << 1) - 5);
                }
                graphics.setColor(13619398);
                if (this.countText.equals("-1")) {
                    this.countText = "0";
                }
                graphics.drawString(this.countText, n84, n83 + (lineHeight << 1), 24);
                graphics.drawString(this.creditText, n84, n83 + lineHeight * 3,
                        24);
                drawArrow(graphics, n77, n76, false);
                break;
            }
            default:
                break;
        }
    }

}
