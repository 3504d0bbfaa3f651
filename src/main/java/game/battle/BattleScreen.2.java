/*
 * Draws and drives one battle scene: the static state and displayState codes pick what paint
 * renders, always starting with the background, then the player actors from playerUnits, then the
 * enemy actors from enemies, then optionally a darkening overlay, a skill effect animation and
 * floating numbers. The damage field doubles as the upward offset of those numbers, which are read
 * per slot from damageValues and flags, so clearFlags must run before new values are written.
 * prepareTurn reads the chosen skill row of the selected player actor to fill the cooldowns2 queue
 * and set the movement and auto flags. An effect plays by calling setPhase, then advanceFrame each
 * tick; when the effect ends, advanceFrame sets displayState to 2. The roll and rate helpers turn
 * levels and stats into random outcomes and percentages.
 */
package game.battle;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import app.actor.Actor;
import app.actor.SpriteBank;
import game.stage.Unit;
import app.util.ResourceUtil;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    /**
     * Slot indexes start at -1 and must hold a valid slot before a state that indexes with them is
     * painted; -1 would throw inside paint.
     */
    public short selectedIndex = -1;
    public short activeIndex   = -1;
    public short menuCursor    = 1;
    public short targetIndex   = -1;
    private short    actionCount2 = 0;
    public static Vector playerUnits = null;
    public static Vector enemies      = null;
    private boolean  hasBonus     = false;
    /**
     * Static, so the paint state and the sub-state are shared by every instance; paint draws
     * nothing for codes it does not list.
     */
    private static byte state  = 0;
    private static byte displayState = 0;
    /**
     * Flat x,y pairs, one pair per player slot, read as comboTable[2*i] and comboTable[2*i+1] to
     * place numbers over player actors.
     */
    private static short[]   comboTable;
    /**
     * Flat x,y pairs for the enemy slots, used the same way as comboTable for numbers over
     * enemies.
     */
    private static short[]   currentEnemyLayout;
    /**
     * Four x,y pairs, so there are positions for up to four enemies; the boss layout holds a
     * single pair.
     */
    private static short[]   fourEnemySlots = { 135, 80, 118,101, 115,136, 140,157 };
    private static short[]   bossEnemySlots = { 88, 75 };
    /**
     * Anchor point where drawFrameSprite draws the effect animation.
     */
    private        int  baseX    = 100;
    private        int  baseY    = 100;
    /**
     * Opacity of the black overlay drawn by fillBackdrop; it is shifted into the top byte, so only
     * 0 to 255 keeps the colour black.
     */
    int alpha = 0;
    private static Image background;
    private short frame;
    /**
     * Selects one of five effect sprite sets (0 to 4) in both advanceFrame and drawAnimation.
     */
    private byte phase2 = 0;
    public short actionStage = 0;
    /**
     * Any value above zero shows the floating numbers and lifts them: each number is drawn at its
     * slot y minus 30 minus damage.
     */
    public short damage      = 0;
    public short actionIndex = 0;
    private static Random      random  = new Random();
    /**
     * Eight slots filled by prepareTurn; -1 marks an empty slot.
     */
    private        short[] cooldowns2 = new short[8];
    private        short queueSize = 0;
    private boolean autoBattle = true;
    public boolean canMove   = true;
    private boolean finished = false;
    private boolean dirty    = false;
    /**
     * Per slot: -1 draws nothing, -100 draws a fixed text label, and any other value is drawn as a
     * number. With four entries, each side can have at most four actors.
     */
    public short[] damageValues = new short[4];
    /**
     * A true flag draws that slot's number in 0xFFF000 with font size 3 instead of white at size
     * 1.
     */
    private boolean[] flags = { false, false, false, false };
    private boolean defending = false;

    /**
     * Every branch repaints the full scene from the background up, so no earlier frame is relied
     * upon. Colours are RGB ints: 16777215 is 0xFFFFFF white, 16773120 is 0xFFF000, and 65280 is
     * 0x00FF00 green.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 6:
            case 17: {
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paint(g);
                }
                // One number floats over the targeted enemy. With enemy slot (135, 80) and damage
                // 10, the text starts at (132, 40).
                if (damage > 0) {
                    if (flags[targetIndex]) {
                        g.setColor(16773120);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    if (damageValues[targetIndex] == -100) {
                        g.drawString("闪避", currentEnemyLayout[2 * targetIndex] - 3, currentEnemyLayout[2 * targetIndex + 1] - 30 - damage, 0);
                        break;
                    }
                    if (flags[targetIndex]) {
                        // The font is enlarged only for this string and set back to size 1
                        // afterwards, so later text keeps the normal size.
                        GameState.setFontSize(3);
                        g.setFont(GameState.font);
                    }
                    g.drawString("-" + damageValues[targetIndex], currentEnemyLayout[2 * targetIndex] - 3, currentEnemyLayout[2 * targetIndex + 1] - 30 - damage, 0);
                    if (flags[targetIndex]) {
                        GameState.setFontSize(1);
                        g.setFont(GameState.font);
                        break;
                    }
                    break;
                }
                break;
            }
            case 7:
            case 19: {
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paint(g);
                }
                // Numbers float over player slots, placed through comboTable.
                if (damage > 0) {
                    if (flags[activeIndex]) {
                        g.setColor(16773120);
                    }
                    else {
                        g.setColor(16777215);
                    }
                    // Paint itself changes state here: an unset -1 at the active slot becomes 0,
                    // so a 0 can then be drawn for it.
                    if (damageValues[activeIndex] == -1) {
                        damageValues[activeIndex] = 0;
                    }
                    if (damageValues[activeIndex] == -100) {
                        g.drawString("闪避", comboTable[2 * activeIndex] - 3, comboTable[2 * activeIndex + 1] - 30 - damage, 0);
                    }
                    else {
                        // Unless the active slot shows the label, every player slot with a value
                        // other than -1 gets its own number.
                        for (short i = 0; i < playerUnits.size(); ++i) {
                            if (flags[i]) {
                                g.setColor(16773120);
                            }
                            else {
                                g.setColor(16777215);
                            }
                            if (damageValues[i] != -1) {
                                if (damageValues[i] == -100) {
                                    g.drawString("闪避", comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                }
                                else {
                                    if (flags[i]) {
                                        GameState.setFontSize(3);
                                        g.setFont(GameState.font);
                                    }
                                    g.drawString("-" + damageValues[i], comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                    if (flags[i]) {
                                        GameState.setFontSize(1);
                                        g.setFont(GameState.font);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paint(g);
                }
                break;
            case 11: {
                drawBackground(g);
                for (int i = 0; i < playerUnits.size(); i++) {
                    ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                }
                for (int i = 0; i < enemies.size(); i++) {
                    ((Actor)enemies.elementAt(i)).paint(g);
                }
                // A green "+" number over the selected player slot; flags and the -100 label play
                // no part here.
                if (damage > 0) {
                    g.setColor(65280);
                    g.drawString("+" + damageValues[selectedIndex], comboTable[2 * selectedIndex] - 3, comboTable[2 * selectedIndex + 1] - 30 - damage, 0);
                    break;
                }
                break;
            }
            case 10:
                // Sub-states: 0 and 2 draw the plain scene, 1 adds the overlay and effect
                // animation, and 3 also draws the numbers.
                switch (displayState) {
                    case 0: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 1: {
                        // Unlike drawBackground, this draws the image without resetting the clip
                        // or font first.
                        g.drawImage(background, 0, 0, 0);
                        fillBackdrop(g);
                        for (int i = 0; i < playerUnits.size(); i++) {
                            ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                        }
                        for (int i = 0; i < enemies.size(); i++) {
                            ((Actor)enemies.elementAt(i)).paint(g);
                        }
                        drawAnimation(g);
                        break;
                    }
                    case 2: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 3: {
                        drawPhaseScene(g);
                        if (damage > 0) {
                            // In defending mode the numbers are green "+" values over player
                            // slots; otherwise they are enemy numbers over currentEnemyLayout,
                            // coloured by flags.
                            if (defending) {
                                for (short i = 0; i < playerUnits.size(); ++i) {
                                    if (damageValues[i] != -1) {
                                        g.setColor(65280);
                                        g.drawString("+" + damageValues[i], comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                    }
                                }
                                break;
                            }
                            for (short i = 0; i < enemies.size(); ++i) {
                                if (flags[i]) {
                                    g.setColor(16773120);
                                }
                                else {
                                    g.setColor(16777215);
                                }
                                if (damageValues[i] != -1) {
                                    if (damageValues[i] == -100) {
                                        g.drawString("闪避", currentEnemyLayout[i * 2] - 3, currentEnemyLayout[i * 2 + 1] - 30 - damage, 0);
                                    }
                                    else {
                                        if (flags[i]) {
                                            GameState.setFontSize(3);
                                            g.setFont(GameState.font);
                                        }
                                        g.drawString("-" + damageValues[i], currentEnemyLayout[i * 2] - 3, currentEnemyLayout[i * 2 + 1] - 30 - damage, 0);
                                        if (flags[i]) {
                                            GameState.setFontSize(1);
                                            g.setFont(GameState.font);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            case 12: {
                // Same sub-states as state 10, except that sub-state 3 always shows player-side
                // numbers, placed through comboTable.
                switch (displayState) {
                    case 0: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 1: {
                        g.drawImage(background, 0, 0, 0);
                        fillBackdrop(g);
                        for (int i = 0; i < playerUnits.size(); i++) {
                            ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                        }
                        for (int i = 0; i < enemies.size(); i++) {
                            ((Actor)enemies.elementAt(i)).paint(g);
                        }
                        drawAnimation(g);
                        break;
                    }
                    case 2: {
                        drawPhaseScene(g);
                        break;
                    }
                    case 3: {
                        drawPhaseScene(g);
                        if (damage > 0) {
                            for (short i = 0; i < playerUnits.size(); ++i) {
                                if (flags[i]) {
                                    g.setColor(16773120);
                                }
                                else {
                                    g.setColor(16777215);
                                }
                                if (damageValues[i] != -1) {
                                    if (damageValues[i] == -100) {
                                        g.drawString("闪避", comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                    }
                                    else {
                                        if (flags[i]) {
                                            GameState.setFontSize(3);
                                            g.setFont(GameState.font);
                                        }
                                        g.drawString("-" + damageValues[i], comboTable[i * 2] - 3, comboTable[i * 2 + 1] - 30 - damage, 0);
                                        if (flags[i]) {
                                            GameState.setFontSize(1);
                                            g.setFont(GameState.font);
                                        }
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Any exception is swallowed, for example when the background image is unset, so the actors
     * are still drawn on that frame.
     */
    private static void drawBackground(Graphics g) {
        try {
            g.setClip(0, 0, GameState.clipWidth, GameState.clipHeight);
            g.setFont(GameState.font);
            g.drawImage(background, 0, 0, 0);
        }
        catch (Exception ex) {}
    }

    // Advances the effect animation; once it has run through, switches the display state to 2.
    private boolean advanceFrame() {
        // The frame count to reach is the length of row 0 of the chosen map set, which is the same
        // row drawFrameSprite indexes. A phase2 outside 0 to 4 never ends, and the method keeps
        // returning false.
        ++this.frame;
        switch (phase2) {
            case 0: {
                if (this.frame >= SpriteBank.getInstance().mapsSpFadong[0].length) {
                    this.frame = 0;
                    // displayState is static, so this change is seen by every later paint call.
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 1: {
                if (this.frame >= SpriteBank.getInstance().mapsHuifu[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 2: {
                if (this.frame >= SpriteBank.getInstance().mapsSpFeng[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 3: {
                if (this.frame >= SpriteBank.getInstance().mapsSpHuo[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
            case 4: {
                if (this.frame >= SpriteBank.getInstance().mapsSpLeiNormal[0].length) {
                    this.frame = 0;
                    displayState = (byte) 2;
                    System.gc();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void drawAnimation(Graphics g) {
        // Each phase2 value passes the matching image, maps, frames and point data; other values
        // draw no effect.
        switch (phase2) {
            case 0: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpFadong, SpriteBank.getInstance().mapsSpFadong, SpriteBank.getInstance().framesSpFadong, SpriteBank.getInstance().pdataSpFadong);
                break;
            }
            case 1: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageHuifu, SpriteBank.getInstance().mapsHuifu, SpriteBank.getInstance().framesHuifu, SpriteBank.getInstance().pdataHuifu);
                break;
            }
            case 2: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpFeng, SpriteBank.getInstance().mapsSpFeng, SpriteBank.getInstance().framesSpFeng, SpriteBank.getInstance().pdataSpFeng);
                break;
            }
            case 3: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpHuo, SpriteBank.getInstance().mapsSpHuo, SpriteBank.getInstance().framesSpHuo, SpriteBank.getInstance().pdataSpHuo);
                break;
            }
            case 4: {
                this.drawFrameSprite(g, SpriteBank.getInstance().imageSpLeiNormal, SpriteBank.getInstance().mapsSpLeiNormal, SpriteBank.getInstance().framesSpLeiNormal, SpriteBank.getInstance().pdataSpLeiNormal);
                break;
            }
        }
    }

    private void drawFrameSprite(Graphics g, Image img, short[][] frameData, short[][] sprData, short[] pdata) {
        try {
            // The frame is wrapped by the row length. With 6 entries, frame 8 gives idx 2, and the
            // entry at idx picks which sprite list to draw.
            int idx = this.frame % frameData[0].length;
            ResourceUtil.drawSprites(img, g, sprData[frameData[0][idx]], pdata, this.baseX, this.baseY, 0, false);
        }
        catch (Exception ex) {
            // A failed draw is only printed, so one bad frame does not stop the paint.
            ex.printStackTrace();
        }
    }

    /**
     * nextInt() % bound lies strictly between -bound and bound, so abs gives 0 to bound-1. bound
     * must be nonzero, or the modulo throws.
     */
    private static int randomBelow(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    private void drawPhaseScene(Graphics g) {
        try {
            g.setClip(0, 0, GameState.clipWidth, GameState.clipHeight);
            DirectUtils.getDirectGraphics(g);
            // Stage 0 draws the normal scene; stages 1 to 3 draw the same darkened scene, with the
            // overlay between the background and the actors. Other stage values leave only the
            // clip set.
            switch (this.actionStage) {
                case 0: {
                    drawBackground(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paint(g);
                    }
                    break;
                }
                case 1: {
                    g.drawImage(background, 0, 0, 0);
                    fillBackdrop(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paint(g);
                    }
                    break;
                }
                case 2: {
                    g.drawImage(background, 0, 0, 0);
                    fillBackdrop(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paint(g);
                    }
                    break;
                }
                case 3: {
                    g.drawImage(background, 0, 0, 0);
                    fillBackdrop(g);
                    for (int i = 0; i < playerUnits.size(); i++) {
                        ((Actor)playerUnits.elementAt(i)).drawSprite(g);
                    }
                    for (int i = 0; i < enemies.size(); i++) {
                        ((Actor)enemies.elementAt(i)).paint(g);
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Darkens the screen with a black quad whose opacity comes from alpha.
    private void fillBackdrop(Graphics g) {
        // The quad is fixed at 176 by 208 pixels from the origin, whatever the clip size in
        // GameState.
        int[] xs = { 0, 176, 176, 0 };
        int[] ys = { 0, 0, 208, 208 };
        DirectGraphics dg;
        (dg = DirectUtils.getDirectGraphics(g)).fillPolygon(xs, 0, ys, 0, 4, this.alpha << 24);
    }

    /**
     * Resetting frame makes advanceFrame and drawFrameSprite start the new effect from its first
     * frame.
     */
    private void setPhase(short p) {
        phase2 = (byte)p;
        frame = 0;
    }

    /**
     * Every step sits inside one try block whose exceptions are swallowed silently, so a bad
     * selectedIndex or actionIndex leaves the fields partly updated.
     */
    public final void prepareTurn() {
        try {
            resetUnits();
            queueSize = 0;
            for (int i = 0; i < 8; ++i) {
                cooldowns2[i] = -1;
            }
            finished = false;
            // A skill row whose column 7 is not -1 puts a 0 in the first queue slot ahead of the
            // rest and sets finished.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][7] != -1) {
                cooldowns2[queueSize] = 0;
                finished = true;
                ++queueSize;
            }
            // The rule uses the tens digit of the skill code in column 0. For code 6412, 6412 %
            // 100 = 12 and 12 / 10 = 1, which is odd and not 7, so the multi-entry branch runs.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 % 2 != 0 && ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 != 7) {
                // Tens digit 5 queues one entry, the column 11 value, for each player actor whose
                // getActionKind() is not 3.
                if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 == 5) {
                    for (int i = 0; i < playerUnits.size(); i++) {
                        if (((Actor)playerUnits.elementAt(i)).getActionKind() != 3) {
                            cooldowns2[queueSize] = ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][11];
                            ++queueSize;
                        }
                    }
                }
                else {
                    // Any other odd digit except 7 queues one column 11 entry per enemy whose
                    // alive flag is set.
                    for (int i = 0; i < enemies.size(); i++) {
                        if (((Unit)enemies.elementAt(i)).alive) {
                            cooldowns2[queueSize] = ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][11];
                            ++queueSize;
                        }
                    }
                }
            }
            else {
                // An even tens digit, or 7, queues exactly one entry.
                cooldowns2[queueSize] = ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][11];
                ++queueSize;
            }
            this.canMove = true;
            // An odd tens digit clears canMove, except for codes 6412 and 6213. Code 6213 gives 13
            // and a tens digit of 1, yet it keeps canMove true.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 % 2 != 0 && ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] != 6412 && ((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] != 6213) {
                this.canMove = false;
            }
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 == 7) {
                this.canMove = true;
                this.autoBattle = false;
            }
            this.dirty = false;
            // Only tens digit 6 sets dirty, and it also clears canMove.
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 == 6) {
                this.canMove = false;
                this.dirty = true;
            }
            // autoBattle is decided here on its own: it ends true only for a tens digit of 0 to 3.
            this.autoBattle = true;
            if (((Actor)playerUnits.elementAt(selectedIndex)).skillTable[actionIndex][0] % 100 / 10 > 3) {
                this.autoBattle = false;
            }
            // The counter is zeroed after filling, so the queued entries are the leading slots of
            // cooldowns2 that are not -1.
            queueSize = 0;
        }
        catch (Exception ex) {}
    }

    /**
     * Un-hides every actor on both sides, so no actor hidden in an earlier action stays hidden.
     */
    private static void resetUnits() {
        for (int i = 0; i < playerUnits.size(); ++i) {
            ((Actor)playerUnits.elementAt(i)).setHidden(false);
        }
        for (int i = 0; i < enemies.size(); ++i) {
            ((Actor)enemies.elementAt(i)).setHidden(false);
        }
    }

    /**
     * The enemy speed is scaled against the player's max HP, and a 5-point step per level of
     * difference is added. A zero max HP or a bad index throws, and the roll then counts as false.
     */
    private static boolean rollHit(short enemyIndex, short playerIndex) {
        try {
            int score = ((Unit)enemies.elementAt(enemyIndex)).speed;
            short hp1 = ((Actor)playerUnits.elementAt(playerIndex)).getMaxHp();
            short lv1 = ((Actor)playerUnits.elementAt(playerIndex)).getLevel();
            int lv2 = ((Unit)enemies.elementAt(enemyIndex)).level;
            // With speed 3, max HP 300 and the enemy two levels higher: 3*100/300 = 1, *100 = 100,
            // /3 = 33, +10 -5 = 38, so rolls 0 to 38 (39 of 100) return true.
            int rate = score * 100 / hp1 * 100 / 3 + 5 * (lv2 - lv1) - 5;
            // The cap of 94 means that, at most, 95 of the 100 possible rolls succeed.
            if (rate > 94) {
                rate = 94;
            }
            if (randomBelow(100) <= rate) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * There is no try block here, so a bad index propagates to the caller.
     */
    private static boolean rollEvade(short playerIndex, short enemyIndex) {
        short lv1 = ((Actor)playerUnits.elementAt(playerIndex)).getLevel();
        int lv2 = ((Unit)enemies.elementAt(enemyIndex)).level;
        // This works out to 6 times the level gap plus 4. An enemy two levels higher gives 16, so
        // false comes up for 16 of 100 rolls; a gap of -1 or lower makes the rate 0 or less, and
        // the result is always true.
        int rate = lv2 - lv1 + 4 + (lv2 - lv1) * 5;
        if (randomBelow(100) < rate) {
            return false;
        }
        return true;
    }

    /**
     * Types 1 to 3 read the enemy's skillPower, expGain or dropRate, and any other type reads 0.
     * The result is 100 minus that value, so skillPower 20 gives 80; a failure returns 0.
     */
    private static short getArmorRate(short enemyIndex, short type) {
        try {
            int armor = 0;
            switch (type) {
                case 1: {
                    armor = ((Unit)enemies.elementAt(enemyIndex)).skillPower;
                    break;
                }
                case 2: {
                    armor = ((Unit)enemies.elementAt(enemyIndex)).expGain;
                    break;
                }
                case 3: {
                    armor = ((Unit)enemies.elementAt(enemyIndex)).dropRate;
                    break;
                }
            }
            return (short)(100 - armor);
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * attackerIndex indexes enemies and defenderIndex indexes playerUnits, the reverse of the
     * rollEvade argument order.
     */
    private static boolean rollMiss(short attackerIndex, short defenderIndex) {
        try {
            short myLv = ((Actor)playerUnits.elementAt(defenderIndex)).getLevel();
            int enemyLv = ((Unit)enemies.elementAt(attackerIndex)).level;
            // This is 6 times the gap between the player's level and the enemy's level, plus 4. A
            // player two levels higher gives 16, so true comes up for 84 of 100 rolls.
            int threshold = myLv - enemyLv + 4 + (myLv - enemyLv) * 5;
            if (randomBelow(100) >= threshold) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            ResourceUtil.log(e.toString());
            // A failure is logged and counted as true.
            return true;
        }
    }

    /**
     * Types 1 to 3 read the player's magicPower, armorRating or evadeRating. Unlike getArmorRate,
     * a failure is logged and result stays 0, so the method returns 100 rather than 0.
     */
    private static short getMagicRate(short playerIndex, short type) {
        int result = 0;
        try {
            switch (type) {
                case 1: {
                    result = ((Actor)playerUnits.elementAt(playerIndex)).magicPower;
                    break;
                }
                case 2: {
                    result = ((Actor)playerUnits.elementAt(playerIndex)).armorRating;
                    break;
                }
                case 3: {
                    result = ((Actor)playerUnits.elementAt(playerIndex)).evadeRating;
                    break;
                }
            }
        }
        catch (Exception e) {
            ResourceUtil.log(e.toString());
        }
        return (short)(100 - result);
    }

    /**
     * Returns every slot to the no-number state (-1), which paint skips, and turns off the
     * highlight and the defending mode. It covers exactly four slots, matching the array sizes.
     */
    private void clearFlags() {
        try {
            this.defending = false;
            for (int i = 0; i < 4; ++i) {
                this.flags[i] = false;
            }
            for (short i = 0; i < 4; ++i) {
                this.damageValues[i] = -1;
            }
        }
        catch (Exception ex) {}
    }
}
