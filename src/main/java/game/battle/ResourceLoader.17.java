/*
 * Draws the battle HUD for the party: a row of up to four unit slots with portraits, cooldown
 * overlays, two gauge bars and status icons, a detail area for the highlighted unit, looping
 * three-frame button animations and blinking bordered panels; it also builds the text shown for a
 * selected skill. Drawing reads live state from the BattleScreen singleton and its static
 * playerUnits, cooldowns and baseDelays, and places everything using the static fireData and
 * layout tables measured against screenHeight and screenWidth. drawUnitSlots draws four frames and
 * then calls drawUnitSlot once for each existing unit, while drawSelectedUnit keeps its chosen
 * unit in the static highlightIndex between frames. Skill text is rebuilt on demand: the static
 * paused flag makes refreshIfDirty reload and rewrap, and loadUnitDetails builds the cost, count
 * and speed labels from the selected skillTable row.
 */
package game.battle;

import actor.Actor;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import actor.unit.Soldier;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The images, tables, screen size and animation counters are static, so every instance and every
 * static draw helper shares one loaded set and one frame counter per animation.
 */
public final class ResourceLoader extends Canvas implements Runnable {
    /**
     * Sheet for the status icons, cut out using the layout regions 112 to 119.
     */
    public static Image uiSheet;
    public static Image headerImage;
    /**
     * Coordinate table: entries 58 and 59 offset the level number, and entries 112 to 119 hold the
     * two status-icon regions, each as four values.
     */
    private short[] layout;
    private static Image borderImage;
    private static int screenWidth;
    private static int screenHeight;

    private byte animState;
    private int selectedIndex;
    private static int charWidth;
    private static int lineHeight;
    private static String[] labels;
    private String[] description;
    private String[] bitmapNames;
    private int itemCount2;
    private short[] itemFlags;
    private byte hasDetail;
    private static Image spriteSheet;
    /**
     * Shared coordinate table for the slot row; the code reads entries 20 to 99, with 70 as the
     * row's left edge, 22 as the slot spacing and 23 as the frame height above the bottom of the
     * screen.
     */
    private static short[] fireData;
    private static Image buttonImage2;
    /**
     * Unit shown in the detail area. It is kept across frames, so when neither selection source is
     * set the previous unit stays shown.
     */
    public static short highlightIndex;
    /**
     * Frame counters for the two button animations. Each cycles through 0, 1 and 2 and moves
     * forward by one on every draw call.
     */
    private static short flameFrame;
    private static short arrowFrame;
    /**
     * Reload request flag, public so other code can set it; refreshIfDirty clears it only after
     * the reload finishes.
     */
    public static boolean paused;
    /**
     * Maps a position in the skill list (selectedIndex) to a row of the unit's skillTable and
     * skillText.
     */
    private short[] indices;
    private short visibleCount;
    private String[] lines;
    /**
     * Border blink counter for drawPanel, running 0 to 4 and advancing on every panel drawn.
     */
    private short blinkPhase;
    private String detailText;
    private short hintIndex;
    private String countText;
    private String creditText;

    // Draws the slot frames for up to four party units; the selected slot is raised by 5 pixels.
    private void drawUnitSlots(Graphics graphics) {
        try {
            // BattleScreen's paused value holds the selected slot index. The frame at that index
            // is drawn 5 pixels higher and the other three stay on the baseline. Frame k starts at
            // fireData[70] + k*fireData[22] - (k+1), so frames 0 and 1 start at fireData[70]-1 and
            // fireData[70]+fireData[22]-2. Each step is therefore one pixel less than a frame
            // width, and neighbouring frames share one column.
            if (BattleScreen.getInstance().paused == 0) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] - 1, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] - 1, screenHeight - fireData[23], 0);
            }
            if (BattleScreen.getInstance().paused == 1) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] - 2, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] - 2, screenHeight - fireData[23], 0);
            }
            if (BattleScreen.getInstance().paused == 2) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + (fireData[22] << 1) - 3, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + (fireData[22] << 1) - 3, screenHeight - fireData[23], 0);
            }
            if (BattleScreen.getInstance().paused == 3) {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] * 3 - 4, screenHeight - fireData[23] - 5, 0);
            } else {
                ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[20], fireData[21], fireData[22],
                        fireData[23], fireData[70] + fireData[22] * 3 - 4, screenHeight - fireData[23], 0);
            }
            // All four frames are always drawn, but slot contents are drawn only for existing
            // units. The early returns below stop after the last unit, so a party of two fills
            // slots 0 and 1 and leaves slots 2 and 3 as empty frames.
            short count = (short) BattleScreen.playerUnits.size();
            if (BattleScreen.getInstance().paused == 0) {
                drawUnitSlot(graphics, (short) 0, true);
            } else {
                drawUnitSlot(graphics, (short) 0, false);
            }
            if (count < 2) {
                return;
            }
            if (BattleScreen.getInstance().paused == 1) {
                drawUnitSlot(graphics, (short) 1, true);
            } else {
                drawUnitSlot(graphics, (short) 1, false);
            }
            if (count < 3) {
                return;
            }
            if (BattleScreen.getInstance().paused == 2) {
                drawUnitSlot(graphics, (short) 2, true);
            } else {
                drawUnitSlot(graphics, (short) 2, false);
            }
            if (count < 4) {
                return;
            }
            if (BattleScreen.getInstance().paused == 3) {
                drawUnitSlot(graphics, (short) 3, true);
                return;
            } else {
                drawUnitSlot(graphics, (short) 3, false);
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    // Draws one unit slot: portrait, cooldown overlay, the two gauge bars and status icons.
    private void drawUnitSlot(Graphics graphics, short slot, boolean selected) {
        // The selected slot's contents move up by the same 5 pixels as its frame in drawUnitSlots,
        // so both stay lined up.
        int yShift = 0;
        if (selected) {
            yShift = 5;
        }
        try {
            graphics.setColor(2037253);
            // Every piece of the slot is placed from the same origin: 3 pixels right of the
            // frame's x (frame x fireData[70]+k*fireData[22]-(k+1), plus 3) and 2 pixels below the
            // frame top. The background box is a fixed 18 by 34 pixels.
            graphics.fillRect(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                    screenHeight - fireData[23] + 2 - yShift, 18, 34);
            graphics.setColor(9377314);
            // Both gauges get a full-width background line first, running fireData[26]-1 pixels,
            // at 1 and 3 pixels below the portrait height fireData[27]. The coloured fill lines
            // drawn later cover these from the left.
            graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                    fireData[70] + fireData[22] * slot + 3 + fireData[26] - 1 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
            graphics.setColor(1533328);
            graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                    fireData[70] + fireData[22] * slot + 3 + fireData[26] - 1 - (slot + 1),
                    screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
            // The unit type decides which subclass the unit is cast to and which fields fill the
            // two gauges. A type outside 0 to 4 gets only the frame box, background gauge lines
            // and status icons.
            switch ((((Actor) BattleScreen.playerUnits.elementAt(slot)).getUnitType())) {
                case 0:
                    // In battle modes 4 and 5 a type-0 unit takes its portrait and cooldown
                    // overlay from BattleScreen.teachImage instead of the shared sheet.
                    if ((BattleScreen.getInstance().battleMode) != 4
                            && (BattleScreen.getInstance().battleMode) != 5) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[24],
                                fireData[25], fireData[26], fireData[27],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                        // The cooldown overlay appears only on unselected slots. Its height is the
                        // full overlay height scaled by cooldowns/baseDelays: with height 24,
                        // cooldown 6 and base delay 12 it covers 24*6/12 = 12 rows. A zero base
                        // delay throws ArithmeticException, which the catch turns into skipping
                        // the rest of this slot.
                        if (!selected) {
                            ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[48],
                                    fireData[49], fireData[50],
                                    fireData[51] * BattleScreen.cooldowns[slot]
                                            / BattleScreen.baseDelays[slot],
                                    fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                    screenHeight - fireData[23] + 2 - yShift, 0);
                        }
                    } else {
                        BattleScreen.getInstance();
                        // Both teachImage regions share width fireData[26] and height
                        // fireData[27]. The portrait is cut from x = fireData[26] and the overlay
                        // from x = 0.
                        ResourceUtil.drawTransformed(graphics, BattleScreen.teachImage, fireData[26], 0,
                                fireData[26], fireData[27], fireData[70] + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                        if (!selected) {
                            BattleScreen.getInstance();
                            ResourceUtil.drawTransformed(graphics, BattleScreen.teachImage, 0, 0, fireData[26],
                                    fireData[27] * BattleScreen.cooldowns[slot] / BattleScreen.baseDelays[slot],
                                    fireData[70] + 3 - (slot + 1), screenHeight - fireData[23] + 2 - yShift, 0);
                        }
                    }
                    graphics.setColor(16582914);
                    // Fill length is (fireData[26]-1)*current/maximum with integer division, so it
                    // rounds down. With a gauge width of 20 and 30 of 60 it draws 19*30/60 = 9
                    // pixels, and a full value reaches the background line's end. The upper gauge
                    // uses hp for this type and the lower one uses mp.
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((Soldier) BattleScreen.playerUnits
                                                    .elementAt(slot)).hp
                                    / ((Soldier) BattleScreen.playerUnits.elementAt(slot)).maxHp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((Soldier) BattleScreen.playerUnits
                                                    .elementAt(slot)).mp
                                    / ((Soldier) BattleScreen.playerUnits.elementAt(slot)).maxMp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 1:
                    // GameState.progress at or below 3407 picks the first portrait region
                    // (fireData 28 to 31), and any higher value picks the second (32 to 35).
                    if (GameState.progress <= 3407) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[28], fireData[29],
                                fireData[30], fireData[31], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    } else {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[32], fireData[33],
                                fireData[34], fireData[35], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    if (!selected) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[52], fireData[53],
                                fireData[54], fireData[55] * BattleScreen.cooldowns[slot] / BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    // For this type the upper gauge is filled from mp/maxMp4 and the lower from
                    // hp/maxHp4. drawSelectedUnit lists the same pairs in the same order for its
                    // two numbers.
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift, fireData[70]
                                    + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillScreen) BattleScreen.playerUnits
                                                    .elementAt(slot)).mp
                                    / ((SkillScreen) BattleScreen.playerUnits
                                            .elementAt(slot)).maxMp4
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift, fireData[70]
                                    + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillScreen) BattleScreen.playerUnits
                                                    .elementAt(slot)).hp
                                    / ((SkillScreen) BattleScreen.playerUnits
                                            .elementAt(slot)).maxHp4
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 2:
                    ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[36], fireData[37],
                            fireData[38], fireData[39], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 - yShift, 0);
                    if (!selected) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[56], fireData[57],
                                fireData[58],
                                fireData[59] * BattleScreen.cooldowns[slot] / BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    // Type 2 fills the upper gauge from energy/maxEnergy and the lower from
                    // hp/maxHp5.
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift, fireData[70]
                                    + fireData[22] * slot + 3
                                    + (fireData[26] - 1) * ((Hero) BattleScreen.playerUnits.elementAt(slot)).energy
                                            / ((Hero) BattleScreen.playerUnits.elementAt(slot)).maxEnergy
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1) * ((Hero) BattleScreen.playerUnits.elementAt(slot)).hp
                                            / ((Hero) BattleScreen.playerUnits.elementAt(slot)).maxHp5
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 3:
                    ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[40], fireData[41],
                            fireData[42], fireData[43], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 - yShift, 0);
                    if (!selected) {
                        // Type 3 takes its cooldown overlay from fireData 96 to 99, not the 60s
                        // block used by type 4. Its gauges use curSp/maxSp above and
                        // curLife/maxLife below.
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[96], fireData[97],
                                fireData[98], fireData[99] * BattleScreen.cooldowns[slot] / BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillMenu) BattleScreen.playerUnits.elementAt(slot)).curSp
                                    / ((SkillMenu) BattleScreen.playerUnits.elementAt(slot)).maxSp
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((SkillMenu) BattleScreen.playerUnits.elementAt(slot)).curLife
                                    / ((SkillMenu) BattleScreen.playerUnits.elementAt(slot)).maxLife
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                case 4:
                    ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[44], fireData[45],
                            fireData[46], fireData[47], fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 - yShift, 0);
                    if (!selected) {
                        ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[60], fireData[61],
                                fireData[62],
                                fireData[63] * BattleScreen.cooldowns[slot] / BattleScreen.baseDelays[slot],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
                    }
                    // Type 4 fills the upper gauge from curResource/maxResource and the lower from
                    // curSecond/maxSecond.
                    graphics.setColor(16582914);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(slot)).curResource
                                    / ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(slot)).maxResource
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 1 - yShift);
                    graphics.setColor(45055);
                    graphics.drawLine(fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift,
                            fireData[70] + fireData[22] * slot + 3
                                    + (fireData[26] - 1)
                                            * ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(slot)).curSecond
                                    / ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(slot)).maxSecond
                                    - (slot + 1),
                            screenHeight - fireData[23] + 2 + fireData[27] + 3 - yShift);
                    break;
                default:
                    break;
            }
            // A non-zero value in either of the first two buffFlags entries shows the buff icon at
            // the slot's top-left corner. The icon drawn is the same whichever flag is set.
            if (((Actor) BattleScreen.playerUnits.elementAt(slot)).buffFlags[0] != 0
                    || ((Actor) BattleScreen.playerUnits.elementAt(slot)).buffFlags[1] != 0) {
                ResourceUtil.drawTransformed(graphics, uiSheet,
                                layout[112], layout[113], layout[114], layout[115],
                                fireData[70] + fireData[22] * slot + 3 - (slot + 1),
                                screenHeight - fireData[23] + 2 - yShift, 0);
            }
            if (((Actor) BattleScreen.playerUnits.elementAt(slot)).debuffFlags[0] != 0
                    || ((Actor) BattleScreen.playerUnits.elementAt(slot)).debuffFlags[1] != 0) {
                // The debuff icon is right-aligned: its x is the slot origin plus the portrait
                // width fireData[26] minus the icon width layout[118], so its right edge meets the
                // portrait's right edge.
                ResourceUtil.drawTransformed(graphics, uiSheet, layout[116], layout[117], layout[118], layout[119],
                        fireData[70] + fireData[22] * slot + 3 - (slot + 1) + fireData[26] - layout[118],
                        screenHeight - fireData[23] + 2 - yShift, 0);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void drawSelectedUnit(Graphics graphics) {
        try {
            // activeIndex is applied first and paused second. When both are set, paused wins. When
            // both are -1, highlightIndex keeps the unit from an earlier frame.
            if (BattleScreen.getInstance().paused != -1 || BattleScreen.getInstance().activeIndex != -1) {
                if (BattleScreen.getInstance().activeIndex != -1) {
                    highlightIndex = BattleScreen.getInstance().activeIndex;
                }
                if (BattleScreen.getInstance().paused != -1) {
                    highlightIndex = BattleScreen.getInstance().paused;
                }
            }
            graphics.setColor(16774091);
            // In battle modes 4 and 5 a fixed label replaces the unit's own name, matching the
            // teachImage portrait used in drawUnitSlot for those modes.
            if (((BattleScreen.getInstance().battleMode)) != 4
                    && (BattleScreen.getInstance().battleMode != 5)) {
                graphics.drawString(
                        ((Actor) BattleScreen.playerUnits.elementAt(highlightIndex)).name,
                        99, screenHeight - fireData[23] + 4, 0);
            } else {
                graphics.drawString("新兵", 99, screenHeight - fireData[23] + 4, 0);
            }
            short level = 0;
            int maxHp = 0;
            int curHp = 0;
            int maxMp = 0;
            int curMp = 0;
            // The locals are named hp and mp but hold whichever pair fills that type's upper and
            // lower gauges in drawUnitSlot. The two numbers therefore always match the bars, for
            // example energy and hp for type 2.
            switch (((Actor) BattleScreen.playerUnits.elementAt(highlightIndex)).getUnitType()) {
                case 0:
                    level = ((Soldier) BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((Soldier) BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp;
                    curHp = ((Soldier) BattleScreen.playerUnits.elementAt(highlightIndex)).hp;
                    maxMp = ((Soldier) BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp;
                    curMp = ((Soldier) BattleScreen.playerUnits.elementAt(highlightIndex)).mp;
                    break;
                case 1:
                    level = ((SkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).rank;
                    maxHp = ((SkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).maxMp4;
                    curHp = ((SkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).mp;
                    maxMp = ((SkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp4;
                    curMp = ((SkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).hp;
                    break;
                case 2:
                    level = ((Hero) BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((Hero) BattleScreen.playerUnits.elementAt(highlightIndex)).maxEnergy;
                    curHp = ((Hero) BattleScreen.playerUnits.elementAt(highlightIndex)).energy;
                    maxMp = ((Hero) BattleScreen.playerUnits.elementAt(highlightIndex)).maxHp5;
                    curMp = ((Hero) BattleScreen.playerUnits.elementAt(highlightIndex)).hp;
                    break;
                case 3:
                    level = ((SkillMenu) BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((SkillMenu) BattleScreen.playerUnits.elementAt(highlightIndex)).maxSp;
                    curHp = ((SkillMenu) BattleScreen.playerUnits.elementAt(highlightIndex)).curSp;
                    maxMp = ((SkillMenu) BattleScreen.playerUnits.elementAt(highlightIndex)).maxLife;
                    curMp = ((SkillMenu) BattleScreen.playerUnits.elementAt(highlightIndex)).curLife;
                    break;
                case 4:
                    level = ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).level;
                    maxHp = ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).maxResource;
                    curHp = ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).curResource;
                    maxMp = ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).maxSecond;
                    curMp = ((HeiChaoSkillScreen) BattleScreen.playerUnits.elementAt(highlightIndex)).curSecond;
                    break;
                // For an unknown type all values stay 0, so level 0 and two zero pairs are drawn.
                default:
                    break;
            }
            // The level number's x is 99 plus two character widths plus three times layout[58],
            // minus 3. Its y is one text line below the top of the area, raised by layout[59] and
            // then lowered by 1.
            drawNumber(graphics, -1, level, 99 + (charWidth << 1) + layout[58] * 3 - 3,
                    screenHeight - fireData[23] + lineHeight - layout[59] + 1);

            // Two label images sit stacked at x 133 just under the header. The second is lowered
            // by the first one's height, fireData[83], so the two rows line up with the two
            // numbers drawn below.
            ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[80], fireData[81],
                    fireData[82], fireData[83], 133, screenHeight - fireData[23] + headerImage.getHeight() - 1, 0);
            ResourceUtil.drawTransformed(graphics, spriteSheet, fireData[84], fireData[85],
                    fireData[86], fireData[87], 133, screenHeight - fireData[23] + headerImage.getHeight() + fireData[83],
                    0);

            // Both value pairs are drawn at the same x, one border-image width in from the right
            // edge. The second is lowered by fireData[83]+1, one pixel more than its label.
            drawNumber(graphics, curHp, maxHp, screenWidth - borderImage.getWidth(),
                    screenHeight - fireData[23] + headerImage.getHeight());
            drawNumber(graphics, curMp, maxMp, screenWidth - borderImage.getWidth(),
                    screenHeight - fireData[23] + headerImage.getHeight() + fireData[83] + 1);
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void drawFlameAnimation(Graphics graphics, int x, int y) {
        try {
            // The clip is reset to the whole screen first, so a narrower clip left by earlier
            // drawing cannot cut off the button.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // The three frames are 25 by 15 cells side by side in the top row of buttonImage2, at
            // x 0, 25 and 50. Any other counter value draws nothing and then wraps back to 0.
            switch (flameFrame) {
                case 0:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 0, 0, 25, 15, x, y, 0);
                    break;
                case 1:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 25, 0, 25, 15, x, y, 0);
                    break;
                case 2:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 50, 0, 25, 15, x, y, 0);
                    break;
                default:
                    break;
            }
            // The frame moves forward on every call, so drawing the button twice in one screen
            // refresh runs the animation twice as fast. Values above 2 reset to 0, giving the loop
            // 0, 1, 2, 0.
            if (++flameFrame > 2) {
                flameFrame = 0;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void drawArrowAnimation(Graphics graphics, int x, int y) {
        try {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            switch (arrowFrame) {
                case 0:
                    // The arrow uses the second row of buttonImage2 (y 15), with the same 25 by 15
                    // cells and the same wrap rule as the flame.
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 0, 15, 25, 15, x, y, 0);
                    break;
                case 1:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 25, 15, 25, 15, x, y, 0);
                    break;
                case 2:
                    ResourceUtil.drawTransformed(graphics, buttonImage2, 50, 15, 25, 15, x, y, 0);
                    break;
                default:
                    break;
            }
            if (++arrowFrame > 2) {
                arrowFrame = 0;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void refreshIfDirty() {
        try {
            // wrapDetailText reads itemCount2, bitmapNames and selectedIndex, so it runs after
            // loadItems. The flag is cleared last: if either call throws, paused stays true and
            // the reload is tried again on the next call.
            if (paused) {
                loadItems();
                wrapDetailText();
                paused = false;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void wrapDetailText() {
        // With no items there is nothing to index, and description keeps its previous lines.
        if (itemCount2 == 0) {
            return;
        }
        // The wrapped lines of the selected item's entry replace description as a whole.
        description = wrapText2(bitmapNames[selectedIndex], 90, 0);
    }

    private void clearDetails() {
        // Only the skill-detail fields are cleared. description and hintIndex keep their values
        // until they are rebuilt.
        indices = null;
        lines = null;
        countText = null;
        detailText = null;
        creditText = null;
    }

    private void loadUnitDetails() {
        if (visibleCount == 0) {
            return;
        }
        // The unit is the one at BattleScreen's selected slot, and the row is
        // skillTable[indices[selectedIndex]]. Column 9 packs two numbers: tens and units. Column 9
        // = 37 with column 4 = 5 gives detailText "3/5", and hintIndex below gets 7.
        detailText = (Integer
                .toString(
                        ((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][9]
                                / 10)
                + "/"
                + ((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][4]);
        hintIndex = (short) (((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][9]
                % 10);
        // Count is column 5 plus column 6 times the tens part of column 9. With 10, 4 and 37 it is
        // 10 + 4*3 = 22.
        countText = Integer.toString(
                (((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][5]
                        + ((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][6]
                                * (((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][9]
                                        / 10)));
        // Column 7 picks the speed label: -1 and 0 each have their own label. Other values fall
        // into bands: up to 30, 31 to 60, 61 to 100, 101 to 130, 131 to 190, and above 190. Any
        // negative value other than -1 lands in the first band.
        if ((((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][7]) == -1) {
            creditText = ("武器");
        } else if ((((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][7]) == 0) {
            creditText = ("瞬发");
        } else {
            short speed;
            if ((speed = (((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillTable[indices[selectedIndex]][7])) == 0) {
                creditText = ("无");
            } else if (speed <= 30) {
                creditText = ("极快");
            } else if (speed > 30 && speed <= 60) {
                creditText = ("快");
            } else if (speed > 60 && speed <= 100) {
                creditText = ("一般");
            } else if (speed > 100 && speed <= 130) {
                creditText = ("较慢");
            } else if (speed > 130 && speed <= 190) {
                creditText = ("慢");
            } else if (speed > 190) {
                creditText = ("极慢");
            }
        }
        // Nothing here catches exceptions. A null indices array or a bad slot index ends the
        // method early and leaves some fields from the previous skill. When itemCount2 is 0 the
        // labels are still updated, but lines keeps its old wrap.
        if (itemCount2 == 0) {
            return;
        }
        // Column 1 of the skill's text row is wrapped into lines, with the same argument pattern
        // wrapDetailText uses (here 100 and 0).
        lines = wrapText2(
                ((Actor) BattleScreen.playerUnits.elementAt(BattleScreen.getInstance().paused)).skillText[indices[selectedIndex]][1],
                100, 0);
    }

    // Fills a panel and draws its border, whose colour blinks over a five-frame cycle.
    private void drawPanel(Graphics graphics, int x, int y, int width, int height) {
        // Shrinking height by one keeps the bottom border inside the requested box. For height 40
        // the fill covers 39 rows (y to y+38) and the bottom line lands on y+39. The right border
        // at x+width sits one column past the fill.
        height--;
        graphics.setColor(5244933);
        graphics.fillRect(x, y, width, height);
        // Phases 0 and 1 use the first border colour and phases 2 to 4 the second, so the bright
        // border shows for 2 of every 5 calls.
        if (blinkPhase < 2) {
            graphics.setColor(16312944);
        } else {
            graphics.setColor(11699503);
        }
        // The phase moves on every panel drawn, so several panels in one screen refresh make the
        // blink run faster and give each panel a different phase.
        blinkPhase++;
        if (blinkPhase > 4) {
            blinkPhase = 0;
        }
        // The four lines are the top, left, bottom and right edges, drawn over the fill.
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y, x, y + height);
        graphics.drawLine(x, y + height, x + width, y + height);
        graphics.drawLine(x + width, y, x + width, y + height);
    }
}
