/*
 * Draws the battle-result screens and the in-game HUD on a MIDP Canvas. These include experience
 * cards for up to four party members, level-up and loot dialogs, a learned-skill list, a fading
 * overlay, a portrait status bar with levels, corner softkey buttons and a text wrapper. Layout
 * comes from the static screen-size and font-metric fields, and sprites are cut from shared images
 * using the four-shorts-per-frame table in words. Party and result data are read from
 * GameData.party and GameData.battle. Several result methods also advance the sequence by writing
 * GameData.battle.state and timer, so they expect to be called once per frame with a rising
 * counter.
 */
package game.battle;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import app.util.ResourceUtil;
import app.gamedata.Inventory;
import app.battle2.Hero;
import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.story.BattleState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Canvas implements Runnable {

    public static Image uiSheet;
    private static Image buttonImage;
    private static Image backImage;
    private static int LCDWIDTH;
    private static int LCDHEIGHT;
    /**
     * charWidth is used as the width of one full-width character and lineHeight as the height of
     * one text row, in every dialog size and wrap calculation.
     */
    private static int charWidth;
    private static int lineHeight;
    private static Image iconImage;
    private static Image badgeImage;
    private static Image cornerImage;
    private static byte LABEL_FONT;
    private static String[] labels;
    private int mode;
    private static Image spriteSheet;
    /**
     * Frame table for spriteSheet: frame n occupies entries n*4 to n*4+3.
     */
    private static short[] words;
    private short currentIndex;
    private static short sharedIndex;
    private String[] textLines;

    /**
     * Draws a pair of 42x22 buttons cut from columns 0 and 43 of buttonImage, 5px above vertical
     * centre. State 2 pushes each button 25px past its screen edge and state 3 sets them 5px
     * inside the edges. States 4 and 6+ centre the pair with a 2px gap (86px total), and state 5
     * centres it with an 8px gap (92px). States below 2 draw nothing. Example: LCDWIDTH 176 and
     * state 4 give x 45 and 89.
     */
    public static void drawSideButtons(Graphics graphics, int state) {
        int srcX = 0;

        int y = (LCDHEIGHT - ResourceLoader.buttonImage.getHeight()) / 2 - 5;
        if(state == 2) {
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, -25, y, 0);
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, LCDWIDTH - 42 + 25, y, 0);
        }

        else if(state == 3) {
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, 5, y, 0);
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, LCDWIDTH - 42 - 5, y, 0);
        }

        else if(state == 4 || state >= 6) {
            int x = (LCDWIDTH - 86) / 2;
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, x, y, 0);
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, x + 42 + 2, y, 0);
        }

        else if(state == 5) {
            int x = (LCDWIDTH - 92) / 2;
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, srcX, 0, 42, 22, x, y, 0);
            ResourceUtil.drawRegion(graphics, ResourceLoader.buttonImage, 43, 0, 42, 22, x + 42 + 8, y, 0);
        }
    }

    /**
     * Reveals the experience cards one at a time as learnedCount rises: card 0 from 2, cards 1 to
     * 3 from 12, 22 and 32. When the next party row is empty, or once the count reaches 42, it
     * sets battle state 7 and restarts the timer, which ends this stage early or on time.
     */
    public final void drawSlots(Graphics graphics, int learnedCount) {
        graphics.setClip(0, 0, LCDWIDTH, LCDHEIGHT);
        this.drawWindow(graphics, 0, 0, LCDWIDTH, LCDHEIGHT - 4);
        // Four 33px cards take 132px, and the remaining height is split into five equal gaps.
        // Example: LCDHEIGHT 208 gives spacing 15 and card tops 15, 63, 111 and 159.
        int spacing = (LCDHEIGHT - 132) / 5;
        if(learnedCount >= 2) {
            // Card 0 always shows slot 0, passed directly rather than read from GameData.party.
            this.drawSlot(graphics, spacing, 0, GameData.battle.expResults[0][1]);
        }

        if(learnedCount >= 12) {
            if(GameData.party[1][0] > -1) {
                this.drawSlot(graphics, spacing + (spacing + 33), GameData.party[1][0], GameData.battle.expResults[1][1]);
            }

            else {
                GameData.battle.state = 7;
                GameData.battle.timer = 0;
            }
        }

        if(learnedCount >= 22) {
            if(GameData.party[2][0] > -1) {
                // Shift binds more loosely than plus, so this is spacing + (spacing + 33) * 2.
                this.drawSlot(graphics, spacing + (spacing + 33 << 1), GameData.party[2][0], GameData.battle.expResults[2][1]);
            }

            else {
                GameData.battle.state = 7;
                GameData.battle.timer = 0;
            }
        }

        if(learnedCount >= 32) {
            if(GameData.party[3][0] > -1) {
                this.drawSlot(graphics, spacing + (spacing + 33) * 3, GameData.party[3][0], GameData.battle.expResults[3][1]);
            }

            else {
                GameData.battle.state = 7;
                GameData.battle.timer = 0;
            }
        }

        if(learnedCount >= 42) {
            GameData.battle.state = 7;
            GameData.battle.timer = 0;
        }
    }

    /**
     * Sends slot indices 0 to 4 to a card with the matching name and portrait type; any other
     * index draws nothing. unsureExp is shown as the card's points.
     */
    private void drawSlot(Graphics graphics, int slotSpacing, int slotIndex, int unsureExp) {
        switch(slotIndex) {
        case 0: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(0), unsureExp, 0);
            return;
        }
        case 1: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(1), unsureExp, 1);
            return;
        }
        case 2: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(2), unsureExp, 2);
            return;
        }
        case 3: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(3), unsureExp, 3);
            return;
        }
        case 4: {
            this.drawSlotCard(graphics, slotSpacing, ResourceLoader.getSlotName(4), unsureExp, 4);
        }
        }
    }

    /**
     * Returns a fixed display name per slot index, or the empty string outside 0 to 4. Slot 1's
     * name changes once GameData.progress passes 3407, the same threshold drawSlotCard uses for
     * its portrait.
     */
    private static String getSlotName(int slotIndex) {
        String slotName = "";
        switch(slotIndex) {
        case 0: {
            slotName = "鲲吾";
            return slotName;
        }
        case 1: {
            if(GameData.progress <= 3407) {
                slotName = "琦乐";
                return slotName;
            }

            slotName = "姬乐";
            return slotName;
        }
        case 2: {
            slotName = "逍遥";
            return slotName;
        }
        case 3: {
            slotName = "孤影";
            return slotName;
        }
        case 4: {
            slotName = "黑潮";
        }
        }

        return slotName;
    }

    /**
     * Draws one card whose top is y: a portrait at x 14, a two-tone border, the name above the
     * experience label, and the points right-aligned at LCDWIDTH-12. Anchors 36 and 40 are
     * BOTTOM|LEFT and BOTTOM|RIGHT, so the label and points rows end at y+33, the card's lower
     * edge, and the name row ends one lineHeight above.
     */
    private static void drawSlotCard(Graphics graphics, int y, String name, int points, int slotType) {
        int frameIndex = 0;
        // Portraits use frames 6 to 11; slot 1 picks frame 7 or 8 by the same progress threshold
        // as its name.
        switch(slotType) {
        case 0: {
            frameIndex = 6;
            break;
        }
        case 1: {
            if(GameData.progress <= 3407) {
                frameIndex = 7;
            }

            else {
                frameIndex = 8;
            }

            break;
        }
        case 2: {
            frameIndex = 9;
            break;
        }
        case 3: {
            frameIndex = 10;
            break;
        }
        case 4: {
            frameIndex = 11;
        }
        }

        // each sprite frame takes four entries: x, y, width, height
        ResourceUtil.drawRegion(graphics, ResourceLoader.spriteSheet, ResourceLoader.words[frameIndex << 2], ResourceLoader.words[(frameIndex << 2) + 1], ResourceLoader.words[(frameIndex << 2) + 2], ResourceLoader.words[(frameIndex << 2) + 3], 14, y + 2, 0);

        graphics.setClip(0, 0, LCDWIDTH, LCDHEIGHT);
        graphics.setColor(8486783);
        graphics.drawRect(12, y, 20, 32);
        graphics.setColor(0);
        graphics.drawRect(13, y + 1, 18, 30);
        graphics.setColor(16642505);
        graphics.drawString(name, 38, y + 33 - ResourceLoader.lineHeight, 36);
        graphics.setColor(10320715);
        graphics.drawString("获得经验值", 38, y + 33, 36);
        graphics.setColor(16642505);
        graphics.drawString("" + points, ResourceLoader.LCDWIDTH - 12, y + 33, 40);
    }

    /**
     * Redraws every card in its final state, then shows a centred level-up window for each
     * levelled member in turn, driven by frame. Windows show during frames 4 to 14, 18 to 28, 32
     * to 42 and 46 to 56, with three blank frames between. When a window's entry holds no member,
     * or after frame 56, battle state becomes 8 and the timer restarts.
     */
    public final void drawUpgradeDialog(Graphics graphics, int frame) {
        graphics.setClip(0, 0, LCDWIDTH, LCDHEIGHT);
        this.drawWindow(graphics, 0, 0, LCDWIDTH, LCDHEIGHT - 4);
        // Holds the gap between cards, computed exactly as spacing in drawSlots.
        int learnedCount = (LCDHEIGHT - 132) / 5;
        this.drawSlot(graphics, learnedCount, 0, GameData.battle.expResults[0][1]);
        if(GameData.party[1][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33), GameData.party[1][0], GameData.battle.expResults[1][1]);
        }

        if(GameData.party[2][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33 << 1), GameData.party[2][0], GameData.battle.expResults[2][1]);
        }

        if(GameData.party[3][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33) * 3, GameData.party[3][0], GameData.battle.expResults[3][1]);
        }

        byte count = 0;
        // Holds up to four member ids packed to the front; -1 marks an unused entry.
        byte[] storyStateCount = new byte[4];
        for(int i = 0; i < storyStateCount.length; ++i) {
            storyStateCount[i] = -1;
        }

        // collect the members flagged as levelled up
        for(int i = 0; i < GameData.battle.expResults.length; ++i) {
            // A row counts when column 0 holds a member id and column 2 equals 1; column 1 is the
            // experience shown on the cards.
            if(GameData.battle.expResults[i][0] > -1 && GameData.battle.expResults[i][2] == 1) {
                storyStateCount[count] = (byte)GameData.battle.expResults[i][0];
                count++;
            }
        }

        // The window is ten character widths wide and one text row plus 16px tall, centred on
        // screen.
        int dialogWidth = 10 * ResourceLoader.charWidth;
        int dialogHeight = ResourceLoader.lineHeight + 20 - 4;
        int dialogX = (ResourceLoader.LCDWIDTH - dialogWidth) / 2;
        int dialogY = (ResourceLoader.LCDHEIGHT - dialogHeight) / 2;
        if(frame >= 4 && frame <= 14) {
            this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
            ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[0]));
            return;
        }

        if(frame >= 18 && frame <= 28) {
            if(storyStateCount[1] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[1]));
                return;
            }

            GameData.battle.state = 8;
            GameData.battle.timer = 0;
            return;
        }

        if(frame >= 32 && frame <= 42) {
            if(storyStateCount[2] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[2]));
                return;
            }

            GameData.battle.state = 8;
            GameData.battle.timer = 0;
            return;
        }

        if(frame >= 46 && frame <= 56) {
            if(storyStateCount[3] > -1) {
                this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
                ResourceLoader.drawUpgradeTitle(graphics, dialogY + 10, ResourceLoader.getSlotName(storyStateCount[3]));
                return;
            }

            GameData.battle.state = 8;
            GameData.battle.timer = 0;
            return;
        }

        if(frame > 56) {
            GameData.battle.state = 8;
            GameData.battle.timer = 0;
        }
    }

    /**
     * Appends the upgrade suffix to the name and centres it on the screen; anchor 17 is
     * TOP|HCENTER, so dialogY is the text's top edge.
     */
    private static void drawUpgradeTitle(Graphics graphics, int dialogY, String slotName) {
        graphics.setColor(16642505);
        graphics.drawString(String.valueOf(new StringBuffer().append(slotName).append("    升级")), ResourceLoader.LCDWIDTH / 2, dialogY, 17);
    }

    /**
     * Redraws the cards, then merges all members' drops into one list of money plus item counts
     * and shows it in a centred window. When there is neither money nor any item, nothing is drawn
     * over the cards.
     */
    public final void drawItemRewards(Graphics graphics) {
        graphics.setClip(0, 0, LCDWIDTH, LCDHEIGHT);
        this.drawWindow(graphics, 0, 0, LCDWIDTH, LCDHEIGHT - 4);
        int learnedCount = (LCDHEIGHT - 132) / 5;
        this.drawSlot(graphics, learnedCount, 0, GameData.battle.expResults[0][1]);
        if(GameData.party[1][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33), GameData.party[1][0], GameData.battle.expResults[1][1]);
        }

        if(GameData.party[2][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33 << 1), GameData.party[2][0], GameData.battle.expResults[2][1]);
        }

        if(GameData.party[3][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33) * 3, GameData.party[3][0], GameData.battle.expResults[3][1]);
        }

        int lineCount = 0;
        int i = 0;
        int entryCount = 13;
        // entry 0 holds the money total, the others an item id and how many were dropped
        int[][] entries = new int[entryCount][2];
        for(i = 0; i < entryCount; ++i) {
            entries[i][0] = -1;
            entries[i][1] = -1;
        }

        // Money is the sum of column 0 in the first four drop rows.
        entries[0][0] = GameData.battle.drops[0][0] + GameData.battle.drops[1][0] + GameData.battle.drops[2][0] + GameData.battle.drops[3][0];
        if(entries[0][0] > 0) {
            lineCount = 1;
        }

        // Columns 1 onward of each drop row hold item ids; ids of 0 or below are skipped.
        for(i = 0; i < GameData.battle.drops.length; ++i) {
            int j = 1;
            while(j < GameData.battle.drops[i].length) {
                int itemId = GameData.battle.drops[i][j];
                if(itemId > 0) {
                    int k = 1;
                    // Scans rows 1 to 12 in order: an empty row takes a new id with count 1, and a
                    // matching row has its count raised. Once all twelve rows hold other ids, a
                    // further new id is not listed.
                    while(k < entryCount) {
                        if(entries[k][0] == -1) {
                            ++lineCount;
                            entries[k][0] = itemId;
                            entries[k][1] = 1;
                            break;
                        }

                        if(entries[k][0] == itemId) {
                            ++entries[k][1];
                            break;
                        }

                        ++k;
                    }
                }

                ++j;
            }
        }

        if(lineCount > 0) {
            // Adds one row for the title. Example: money plus two distinct items gives lineCount
            // 3, then 4, and a height of 4*lineHeight+21.
            ++lineCount;
            int dialogWidth = 8 * ResourceLoader.charWidth;
            int dialogHeight = ResourceLoader.lineHeight * lineCount + 25 - 4;
            int dialogX = (ResourceLoader.LCDWIDTH - dialogWidth) / 2;
            int y = (ResourceLoader.LCDHEIGHT - dialogHeight) / 2;
            this.drawWindow(graphics, dialogX, y, dialogWidth, dialogHeight);
            graphics.setColor(10320715);
            graphics.drawString("获得物品", ResourceLoader.LCDWIDTH / 2, y + 10, 17);
            // The first entry row starts one line below the 10px title offset; shifting by 0
            // leaves lineHeight unchanged.
            y += 15 + (ResourceLoader.lineHeight << 0);
            if(entries[0][0] > 0) {
                graphics.setColor(16642505);
                graphics.drawString("金钱", dialogX + 10, y, 20);
                graphics.drawString("" + entries[0][0], dialogX + dialogWidth - 10, y, 24);
                y += ResourceLoader.lineHeight;
            }

            // Rows fill from 1 upward, so the first -1 ends the list. Item i sits (i-1) rows below
            // y, and y has already moved past the money row if one was drawn.
            i = 1;
            while(i < entries.length) {
                if(entries[i][0] == -1) {
                    break;
                }

                int itemId = entries[i][0];
                // info[0] is drawn as the item's name.
                String[] info = Inventory.getInstance().getItemInfo(((short)itemId));
                graphics.setColor(16642505);
                graphics.drawString(info[0], dialogX + 10, y + (i - 1) * ResourceLoader.lineHeight, 20);
                graphics.drawString("" + entries[i][1], dialogX + dialogWidth - 10, y + (i - 1) * ResourceLoader.lineHeight, 24);
                ++i;
            }
        }
    }

    /**
     * Redraws the cards, then lists newly learned skills in a centred window sized for their count
     * plus one title row. Entries of newSkills above -1 are copied, in order, to the front of
     * skillIds.
     */
    public final void drawSkillRewards(Graphics graphics) {
        graphics.setClip(0, 0, LCDWIDTH, LCDHEIGHT);
        this.drawWindow(graphics, 0, 0, LCDWIDTH, LCDHEIGHT - 4);
        int learnedCount = (LCDHEIGHT - 132) / 5;
        this.drawSlot(graphics, learnedCount, 0, GameData.battle.expResults[0][1]);
        if(GameData.party[1][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33), GameData.party[1][0], GameData.battle.expResults[1][1]);
        }

        if(GameData.party[2][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33 << 1), GameData.party[2][0], GameData.battle.expResults[2][1]);
        }

        if(GameData.party[3][0] > -1) {
            this.drawSlot(graphics, learnedCount + (learnedCount + 33) * 3, GameData.party[3][0], GameData.battle.expResults[3][1]);
        }

        int count = 0;
        int i = 0;
        int[] skillIds = new int[GameData.battle.newSkills.length];
        for(i = 0; i < skillIds.length; ++i) {
            skillIds[0] = -1;
        }

        for(i = 0; i < GameData.battle.newSkills.length; ++i) {
            if(GameData.battle.newSkills[i] > -1) {
                skillIds[count] = GameData.battle.newSkills[i];
                ++count;
            }
        }

        ++count;
        int dialogWidth = 8 * ResourceLoader.charWidth;
        int dialogHeight = ResourceLoader.lineHeight * count + 25 - 4;
        int dialogX = (ResourceLoader.LCDWIDTH - dialogWidth) / 2;
        int dialogY = (ResourceLoader.LCDHEIGHT - dialogHeight) / 2;
        this.drawWindow(graphics, dialogX, dialogY, dialogWidth, dialogHeight);
        graphics.setColor(10320715);
        graphics.drawString("获得技能", ResourceLoader.LCDWIDTH / 2, dialogY + 10, 17);
        graphics.setColor(16642505);
        i = 0;
        while(i < skillIds.length) {
            if(skillIds[i] > -1) {
                int skillId = skillIds[i];
                String skillName = "";
                // Known ids map to fixed names; any other id draws an empty string on its row.
                switch(skillId) {
                case 0x1772: {
                    skillName = "雷动九天";
                    break;
                }
                case 0x1808: {
                    skillName = "神魔轮回";
                    break;
                }
                case 0x181d: {
                    skillName = "黄帝内经";
                    break;
                }
                case 0x1843: {
                    skillName = "五雷轰顶";
                    break;
                }
                case 0x1846: {
                    skillName = "狂风之怒";
                    break;
                }
                case 0x18da: {
                    skillName = "凝神入定";
                }
                }

                // Row i sits (i+1) lines below dialogY+15, leaving the first row for the title.
                graphics.drawString(skillName, ResourceLoader.LCDWIDTH / 2, dialogY + 15 + ResourceLoader.lineHeight * (i + 1), 17);
            }

            ++i;
        }
    }

    /**
     * Draws a full-screen overlay whose strength is set by phase, in two-phase steps. It darkens
     * to opaque for phases 8 to 11, then lightens back to clear by phase 20, and nothing is filled
     * from phase 22 on. backImage is drawn from phase 10, while the overlay is still opaque, so it
     * is revealed as the overlay fades. From phase 25 the return prompt blinks below the image.
     */
    public static void drawFadeTransition(Graphics graphics, int phase) {
        int[] xs = new int[4];
        int x = (ResourceLoader.LCDWIDTH - ResourceLoader.backImage.getWidth()) / 2;
        int y = (ResourceLoader.LCDHEIGHT - ResourceLoader.backImage.getHeight()) / 2;
        xs[0] = 0;
        xs[1] = ResourceLoader.LCDWIDTH;
        xs[2] = ResourceLoader.LCDWIDTH;
        xs[3] = 0;
        int[] ys = new int[4];
        ys[0] = 0;
        ys[1] = 0;
        ys[2] = ResourceLoader.LCDHEIGHT;
        ys[3] = ResourceLoader.LCDHEIGHT;
        // The Nokia DirectGraphics fillPolygon accepts an ARGB colour, which plain Graphics lacks.
        // The four points are the screen corners.
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The image and prompt are drawn before the overlay so the overlay covers them.
        if(phase >= 10) {
            graphics.drawImage(ResourceLoader.backImage, x, y, 0);
        }

        // The prompt shows for phases ending in 0 to 4 and hides for 5 to 9, giving one blink per
        // ten phases, 40px below the image.
        if((phase >= 25) && (phase % 10 < 5)) {
            graphics.setColor(16642505);
            graphics.drawString("按5键返回主菜单", ResourceLoader.LCDWIDTH / 2, y + ResourceLoader.backImage.getHeight() + 40, 17);
        }

        // full-screen black overlay: alpha rises to opaque, then falls back to clear
        if(phase < 2) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 0);
            return;
        }

        if(phase < 4) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 1073741824);
            return;
        }

        if(phase < 6) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -2147483648);
            return;
        }

        if(phase < 8) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -1073741824);
            return;
        }

        if(phase < 10) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -16777216);
            return;
        }

        if(phase < 12) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -16777216);
            return;
        }

        if(phase < 14) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -872415232);
            return;
        }

        if(phase < 16) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, -1728053248);
            return;
        }

        if(phase < 18) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 1711276032);
            return;
        }

        if(phase < 20) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 855638016);
            return;
        }

        if(phase < 22) {
            directGraphics.fillPolygon(xs, 0, ys, 0, 4, 0);
        }
    }

    /**
     * Draws an 8x29 strip from column 59 of uiSheet, flush with the bottom-left corner.
     */
    public static void drawBottomIcon(Graphics graphics) {
        ResourceUtil.drawRegion(graphics, ResourceLoader.uiSheet, 59, 0, 8, 29, 0, ResourceLoader.LCDHEIGHT - 29, 0);
    }

    /**
     * Draws the portrait row: 20x20 icons at x 2, 27, 52 and 77, each cut from column index*20 of
     * iconImage, with a level tag from drawStatIcon. Slot 0 always uses portrait 0; the other
     * slots appear only when their party row holds an index.
     */
    public final void drawStatusBar(Graphics graphics) {
        ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, 0, 0, 20, 20, 2, 2, 0);
        this.drawStatIcon(graphics, 0, 2, 2);
        if(GameData.party[1][0] > -1) {
            int icon1 = GameData.party[1][0];
            ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, icon1 * 20, 0, 20, 20, 27, 2, 0);
            this.drawStatIcon(graphics, icon1, 27, 2);
        }

        if(GameData.party[2][0] > -1) {
            int icon2 = GameData.party[2][0];
            ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, icon2 * 20, 0, 20, 20, 52, 2, 0);
            this.drawStatIcon(graphics, icon2, 52, 2);
        }

        if(GameData.party[3][0] > -1) {
            int icon3 = GameData.party[3][0];
            ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, icon3 * 20, 0, 20, 20, 77, 2, 0);
            this.drawStatIcon(graphics, icon3, 77, 2);
        }

        // In chapter 17 at progress 2500, slots 1 to 3 are redrawn with fixed portraits 2, 1 and
        // 3, on top of whatever the party rows produced.
        if(GameData.chapter == 17 && GameData.progress == 2500) {
            int slot = 0;
            ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, 40, 0, 20, 20, 27, 2, 0);
            this.drawStatIcon(graphics, 2, 27, 2);
            ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, 20, 0, 20, 20, 52, 2, 0);
            this.drawStatIcon(graphics, 1, 52, 2);
            ResourceUtil.drawRegion(graphics, ResourceLoader.iconImage, 60, 0, 20, 20, 77, 2, 0);
            this.drawStatIcon(graphics, 3, 77, 2);
        }

        int count;
        // When BattleState reports a positive count, a badge is drawn at the top-right with the
        // count right-aligned inside it; anchor 24 is TOP|RIGHT.
        if((count = BattleState.getInstance().countActive()) > 0) {
            graphics.drawImage(ResourceLoader.badgeImage, ResourceLoader.LCDWIDTH - ResourceLoader.badgeImage.getWidth() - 2, 2, 0);
            graphics.setColor(255, 241, 202);
            graphics.drawString(String.valueOf(new StringBuffer().append("").append(count)), ResourceLoader.LCDWIDTH - 6, 6, 24);
        }
    }

    /**
     * Reads the level for portrait index 0 to 4 from that index's own singleton; any other index
     * keeps level 1. Draws a dark box at screen row 17 and the number at x+21, row 18.
     */
    private void drawStatIcon(Graphics graphics, int index, int x, int y) {
        int numberWidth = 0;
        short level = 1;
        switch(index) {
        case 0: {
            level = BattleScreen.getInstance().getLevel();
            break;
        }

        case 1: {
            level = SkillScreen.getInstance().getRank();
            break;
        }

        case 2: {
            level = Hero.getInstance().getLevel();
            break;
        }

        case 3: {
            level = SkillMenu.getInstance().getLevel();
            break;
        }

        case 4: {
            level = HeiChaoSkillScreen.getInstance().getLevel();
        }
        }

        // two-digit levels need a wider backing box
        if(level >= 10) {
            numberWidth = 1;
        }

        graphics.setColor(3021583);
        // Example: level 12 gives a 9px box from x+13, and level 5 a 5px box from x+17; the right
        // edge stays at x+22 either way.
        graphics.fillRect(x + 17 - (numberWidth << 2), 17, 5 + (numberWidth << 2), 7);
        this.drawNumber(graphics, -1, level, x + 21, 18);
    }

    /**
     * Indices 0, 1 and 2 draw sprite frames 1, 2 and 0, and index 3 draws a 14x13 region of
     * cornerImage. Any other index leaves iconIndex 0 and draws the same frame as index 2.
     */
    private static void drawIcon(Graphics graphics, int index, int x, int y) {
        int iconIndex = 0;
        switch(index) {
        case 0: {
            iconIndex = 1;
            break;
        }
        case 1: {
            iconIndex = 2;
            break;
        }

        case 2: {
            iconIndex = 0;
            break;
        }

        case 3: {
            iconIndex = 3;
        }
        }

        if(iconIndex == 3) {
            ResourceUtil.drawRegion(graphics, ResourceLoader.cornerImage, 36, 0, 14, 13, x, y, 0);
            return;
        }

        ResourceUtil.drawRegion(graphics, ResourceLoader.spriteSheet, ResourceLoader.words[iconIndex << 2], ResourceLoader.words[(iconIndex << 2) + 1], ResourceLoader.words[(iconIndex << 2) + 2], ResourceLoader.words[(iconIndex << 2) + 3], x, y, 0);
    }

    /**
     * Draws the 27x20 button base at x 10 on the bottom edge.
     */
    public static void drawLeftButton(Graphics graphics) {
        ResourceUtil.drawRegion(graphics, ResourceLoader.cornerImage, 0, 0, 27, 20, 10, ResourceLoader.LCDHEIGHT - 20, 0);
    }

    /**
     * Places the same base 54px from the right edge and lays the 9x9 glyph at (27,0) of
     * cornerImage 9px right and 6px down on it.
     */
    public static void drawNextButton(Graphics graphics) {
        ResourceUtil.drawRegion(graphics, ResourceLoader.cornerImage, 0, 0, 27, 20, ResourceLoader.LCDWIDTH - 54, ResourceLoader.LCDHEIGHT - 20, 0);
        ResourceUtil.drawRegion(graphics, ResourceLoader.cornerImage, 27, 0, 9, 9, ResourceLoader.LCDWIDTH - 54 + 9, ResourceLoader.LCDHEIGHT - 20 + 6, 0);
    }

    /**
     * Places the base flush with the bottom-right corner, with the glyph taken from (27,9).
     */
    public static void drawCloseButton(Graphics graphics) {
        ResourceUtil.drawRegion(graphics, ResourceLoader.cornerImage, 0, 0, 27, 20, ResourceLoader.LCDWIDTH - 27, ResourceLoader.LCDHEIGHT - 20, 0);
        ResourceUtil.drawRegion(graphics, ResourceLoader.cornerImage, 27, 9, 9, 9, ResourceLoader.LCDWIDTH - 27 + 9, ResourceLoader.LCDHEIGHT - 20 + 6, 0);
    }

    /**
     * Splits text into pixel-measured lines and returns an array exactly as long as the lines
     * produced. maxWidth is first rounded down to a whole number of charWidth units. Example:
     * maxWidth 100 and charWidth 12 give 8 characters per line and 96px.
     */
    public static String[] wrapText(String text, int maxWidth, int lineCount) {
        int charWidth = ResourceLoader.charWidth;
        int charsPerLine;
        maxWidth = (charsPerLine = maxWidth / charWidth) * charWidth;
        int count = 0;
        String[] lines = null;
        try {
            count = 0;
            // The buffer allows one line per full row of characters plus 50 spare for newlines and
            // early breaks. If maxWidth is narrower than charWidth, charsPerLine is 0, this
            // division throws, and the catch leads to an empty result; null text ends the same
            // way.
            lines = new String[(text.length() / charsPerLine) + 50];
            String line = "";
            int lineWidth = 0;
            int pos = 0;
            while(pos < text.length()) {
                char c = text.charAt(pos);
                int charPixelWidth = GameData.font.charWidth(c);
                if(c != '\n') {
                    // Characters accepted by isAsciiTextChar, the ideographic space and the curly
                    // quotes keep the font's measured width; every other character counts as one
                    // fixed charWidth.
                    if(ResourceLoader.isAsciiTextChar(c) || c == '　' || c == '“' || c == '”') {
                    }

                    else {
                        charPixelWidth = ResourceLoader.charWidth;
                    }

                    // On overflow the current character is normally left unread, so the next pass
                    // takes it as the first character of a new line. Example: charWidth 12 and
                    // maxWidth 36 fit three full-width characters, and a fourth ends the line and
                    // starts the next.
                    if(lineWidth + charPixelWidth > maxWidth) {
                        lineWidth = 0;
                        // a following '^' keeps this character on the current line and is skipped
                        if((pos + 1 < text.length() && text.charAt(pos + 1) == '^')) {
                            line = "" + line + c;

                            pos += 2;
                        }

                        else if(isCjkPunctuation(c)) {
                            // CJK punctuation is kept at the end of the full line instead of
                            // opening the next one, even though it passes the width.
                            line = "" + line + c;

                            ++pos;
                        }

                        lines[count] = line;
                        ++count;
                        line = "";
                        // Skipping the width update means the new line starts from width 0.
                        continue;
                    }

                    line = "" + line + c;
                    lineWidth += charPixelWidth;


                    ++pos;
                } else {
                    if(lineWidth == 0) {
                        ++pos;
                        continue;
                    }

                    ++pos;
                    lineWidth = 0;
                    lines[count] = line;
                    ++count;
                    line = "";
                }
            }

            // Stores the final partial line.
            if(!line.equals("")) {
                lines[count] = line;
                ++count;
            }
        } catch(Exception e) {
            // Lines stored before a failure are still returned, since count is raised only after
            // each store.
            e.printStackTrace();
        }

        String[] result = new String[count];
        int i;
        for(i = 0; i < count; ++i) {
            result[i] = lines[i];
        }

        return result;
    }

}
