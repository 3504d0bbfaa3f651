package game.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.actor.Actor;
import app.actor.TaskRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.MidletMain;

/**
 * The game from MidletMain's hand-over, run in headless MicroEmulator. The tests begin behind the
 * protection check (README, "Start"): this code alone puts ResourceLoader's static state where a
 * passed check leaves it, then hands over as runStartupSteps does. The tests share the one game, in
 * name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameStartTest {

    /** The MIDlet the tests start: behind the check on its first start, MidletMain's own after. */
    public static class BehindTheCheck extends MidletMain {
        static MidletMain started;

        public void startApp() throws MIDletStateChangeException {
            started = this;
            if (startCount > 0) {
                super.startApp();
                return;
            }
            startCount++;
            try {
                passCheck();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            resetScreen();
            resumeScreen();
        }
    }

    // runLevel 1, and each of the 20 entries with an expected value that agrees with it.
    static void passCheck() throws Exception {
        Class<?> c = ResourceLoader.class;
        field(c, "runLevel").setInt(null, 1);
        String[] entries = (String[]) field(c, "encodedStrings").get(null);
        Method hash = c.getDeclaredMethod("hashString", String.class);
        hash.setAccessible(true);
        long elapsed = field(c, "elapsedTime").getLong(null);
        for (int i = 0; i < entries.length; i++) {
            entries[i] = "entry" + i;
            field(c, "checksum" + i).setInt(null, (int) ((Integer) hash.invoke(null, entries[i]) - elapsed));
        }
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @BeforeClass
    public static void startGame() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--device", "org/microemu/device/resizable/device.xml",
                "--resizableDevice", "176", "208", "--rms", "memory", "--appclassloader", "system",
                BehindTheCheck.class.getName()});
        waitFor(() -> GameState.frameTick > 5);
        startTile = new int[] {GameState.mapId, GameState.getCurrent().getTileX(), GameState.getCurrent().getTileY()};
    }

    // The map and the hero's tile when the game had started, before any test's key press.
    private static int[] startTile;

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }


    @Test
    public void aGameBehindTheCheckReachesMapZeroWithTheHeroPlacedAndPaintsIt() {
        assertEquals(0, startTile[0]);
        Actor hero = GameState.getCurrent();
        assertEquals(hero, TaskRegistry.current);
        assertTrue(TaskRegistry.tasks.contains(hero));
        assertEquals(2, startTile[1]);
        assertEquals(2, startTile[2]);
        Image frame = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        GameState.ui.paint(frame.getGraphics());
        int[] pixels = new int[GameState.screenWidth * GameState.screenHeight];
        frame.getRGB(pixels, 0, GameState.screenWidth, 0, 0, GameState.screenWidth, GameState.screenHeight);
        // The hero's block stands over the map: lit, and other than the ground beside it.
        int at = (hero.pixelY - app.map.TileMap.viewY - 8) * GameState.screenWidth + hero.pixelX - app.map.TileMap.viewX;
        assertTrue((pixels[at + 10] & 0xffffff) != 0);
        assertTrue(pixels[at] != pixels[at + 10] && (pixels[at] & 0xffffff) != 0);
    }

    @Test
    public void aKeyPressWalksTheHeroOneStep() throws Exception {
        go(0, 2, 2);
        Actor hero = GameState.getCurrent();
        int y = hero.getTileY();
        int down = GameState.ui.getKeyCode(Canvas.DOWN);
        GameState.ui.keyPressed(down);
        waitFor(() -> hero.getTileY() != y);
        GameState.ui.keyReleased(down);
        Thread.sleep(500);
        assertEquals(y + 1, hero.getTileY());
    }

    // A new game's hero (level 2, 48 HP), with no potion as after selling it.
    @Test
    public void aNewHeroGetsAPotionThenRunsTheDrillMastersTutorialOnce() throws Exception {
        assertEquals(48, hero().currentHp);
        app.gamedata.Inventory bag = app.gamedata.Inventory.getInstance();
        bag.materialSlots.removeAllElements();
        go(0, 4, 6);
        fire();
        confirmDialog();
        assertEquals(1, count(bag.materialSlots, 2115));
        fire();
        waitFor(() -> BattleScreen.loaded);
        waitForState(14);
        assertEquals(4, BattleScreen.getInstance().battleMode);
        // Each step's dialog, then the command it asks for: attack (1), item (2), skill (0).
        for (int i = 0; i < 300 && BattleScreen.loaded; i++) {
            int state = field(BattleScreen.class, "state").getByte(null);
            int step = field(BattleScreen.class, "actionType").getShort(BattleScreen.getInstance());
            int cursor = BattleScreen.getInstance().menuCursor;
            int command = step == 1 ? 1 : step == 2 ? 2 : 0;
            if (state == 15 && !GameState.dialogOpen && cursor != command) {
                press(GameState.ui.getKeyCode(cursor < command ? Canvas.RIGHT : Canvas.LEFT));
            } else {
                fire();
            }
        }
        assertEquals(0, mode());
        assertTrue(hero().currentHp > 0);
        // A later talk starts no second tutorial, and the hero walks.
        for (int i = 0; i < 4; i++) {
            fire();
        }
        assertTrue(!BattleScreen.loaded);
        int y = hero().getTileY();
        hold(GameState.ui.getKeyCode(Canvas.UP), () -> hero().getTileY() != y);
        assertEquals(y - 1, hero().getTileY());
    }

    @Test
    public void aWonBattleAddsTheExpAndRaisesTheLevel() throws Exception {
        go(0, 2, 2);
        int level = hero().getLevel();
        int next = GameState.partyState.getExpForLevel(level + 1);
        hero().setAttackRange(next - 1);
        warp(0, 6, 1);
        waitFor(() -> BattleScreen.loaded);
        for (int i = 0; i < 200 && (BattleScreen.loaded || GameState.battle.selectedPriorities != 0); i++) {
            fire();
        }
        assertEquals(0, mode());
        assertEquals(level + 1, hero().getLevel());
        assertTrue(hero().getAttackRange() > next - 1);
        // Level 3 teaches the skill of his third battle action, which the next map load keeps.
        assertEquals(6002, GameState.battle.newSkills[0]);
        go(0, 2, 2);
        assertEquals(1, hero().skillTable[2][10]);
    }

    // The way the scenes move the party: a warp that the fade carries out.
    private static void go(int map, int tileX, int tileY) throws Exception {
        warp(map, tileX, tileY);
        // The map load builds the hero anew.
        waitFor(() -> GameState.fadeState == 0 && GameState.mapId == map && hero().getTileX() == tileX
                && hero().getTileY() == tileY);
        Thread.sleep(200);
    }

    private static void warp(int map, int tileX, int tileY) {
        GameState.warp((short) map, (short) tileY, (short) tileX, (short) 1);
        GameState.fadeState = 4;
    }

    private static void press(int keyCode) throws InterruptedException {
        GameState.ui.keyPressed(keyCode);
        Thread.sleep(150);
        GameState.ui.keyReleased(keyCode);
        Thread.sleep(150);
    }

    private static void fire() throws InterruptedException {
        press(GameState.ui.getKeyCode(Canvas.FIRE));
    }

    // Confirms each page, and the choice row's first answer, yes.
    private static void confirmDialog() throws InterruptedException {
        for (int i = 0; i < 8 && GameState.dialogOpen; i++) {
            fire();
        }
    }

    private static int mode() throws Exception {
        return field(GameState.class, "mode").getByte(null);
    }

    private static app.battle2.BattleScreen hero() {
        return app.battle2.BattleScreen.getInstance();
    }

    @Test
    public void theDoorLeadsToTheSecondMapAndTheHeroKeepsHisMoney() throws Exception {
        go(0, 9, 8);
        hero().setExp(42);
        int down = GameState.ui.getKeyCode(Canvas.DOWN);
        GameState.ui.keyPressed(down);
        waitFor(() -> GameState.mapId == 3);
        GameState.ui.keyReleased(down);
        waitFor(() -> GameState.fadeState == 0);
        assertEquals(1, hero().getTileX());
        assertEquals(1, hero().getTileY());
        assertEquals(42, hero().getExp());
    }

    @Test
    public void thePartyMenusSkillsPageListsTheHeroesLearnedSkills() throws Exception {
        go(0, 2, 2);
        press(-6);
        // A second member, who has learned no skill yet.
        GameState.party[1][0] = 1;
        GameState.settings.rebuildLabels();
        GameState.settings.computeLayout();
        press(-2);
        press(-2);
        fire();
        assertEquals(22, field(ResourceLoader.class, "state").getByte(null));
        ResourceLoader menu = GameState.settings;
        assertEquals(hero().skillText[0][0], ((String[]) field(ResourceLoader.class, "itemNames").get(menu))[0]);
        assertEquals("6", field(ResourceLoader.class, "manaCost").get(menu));
        // The page paints what its loader wrote (the game's paint would swallow a throw).
        menu.drawScreen(Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics());
        // Down stops on the last of the two learned skills, the level-3 one.
        press(-2);
        press(-2);
        assertEquals(1, field(ResourceLoader.class, "selectedIndex").getInt(menu));
        assertEquals(hero().skillText[2][0], ((String[]) field(ResourceLoader.class, "itemNames").get(menu))[1]);
        // His tab lists nothing and shows none of the hero's details.
        press(GameState.ui.getKeyCode(Canvas.RIGHT));
        assertEquals(0, ((String[]) field(ResourceLoader.class, "itemNames").get(menu)).length);
        assertEquals("", field(ResourceLoader.class, "manaCost").get(menu));
        menu.drawScreen(Image.createImage(GameState.screenWidth, GameState.screenHeight).getGraphics());
        GameState.party[1][0] = -1;
        press(-7);
        press(-7);
        assertEquals(0, mode());
    }

    @Test
    public void thePushBoxMapsGroupIsPushedOntoItsTargetAndLights() throws Exception {
        go(19, 3, 5);
        app.battle2.SpriteGroup group = (app.battle2.SpriteGroup) GameState.menuItems.elementAt(0);
        assertTrue(!group.topLeft.isOnTarget());
        fire();
        waitFor(() -> group.topLeft.isOnTarget());
        assertEquals(6, group.topLeft.getTileX());
        assertTrue(group.topLeft.isOnTarget() && group.bottomLeft.isOnTarget());
    }

    @Test
    public void theRecruitTalksAndHisQuestionIsAnswered() throws Exception {
        go(0, 4, 2);
        fire();
        assertTrue(GameState.dialogOpen);
        confirmDialog();
        assertTrue(!GameState.dialogOpen);
    }

    // Waits for the battle's state, as 2: the command row.
    private static void waitForState(int value) throws Exception {
        Field state = field(BattleScreen.class, "state");
        waitFor(() -> {
            try {
                return state.getByte(null) == value;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theEscapeCommandEndsTheBattleAndTheHeroWalksAgain() throws Exception {
        warp(0, 6, 1);
        waitFor(() -> BattleScreen.loaded);
        waitForState(2);
        // Right of the attack: item, then escape.
        press(GameState.ui.getKeyCode(Canvas.RIGHT));
        press(GameState.ui.getKeyCode(Canvas.RIGHT));
        fire();
        waitFor(() -> !BattleScreen.loaded && GameState.fadeState == 0);
        assertEquals(0, mode());
        int x = hero().getTileX();
        hold(GameState.ui.getKeyCode(Canvas.LEFT), () -> hero().getTileX() != x);
        assertEquals(x - 1, hero().getTileX());
    }

    @Test
    public void theHeroesLearnedSkillHitsTheMonsterForItsMp() throws Exception {
        warp(0, 6, 1);
        waitFor(() -> BattleScreen.loaded);
        waitForState(2);
        game.stage.Unit enemy = (game.stage.Unit) BattleScreen.enemies.elementAt(0);
        // The command left of the attack opens the skill list; back closes it, and it opens again.
        // With the first skill unlisted, the list opens on the level-3 one, used twice.
        hero().skillTable[0][10] = 0;
        hero().skillTable[2][9] = 12;
        press(-3);
        fire();
        assertTrue(BattleScreen.active);
        waitFor(() -> !ResourceLoader.musicOn);
        assertEquals(2, field(ResourceLoader.class, "hintIndex").getShort(GameState.settings));
        press(-7);
        assertTrue(!BattleScreen.active);
        hero().skillTable[0][10] = 1;
        fire();
        assertTrue(BattleScreen.active);
        // Below the hero's level, so the skill cannot miss.
        enemy.level = 0;
        int hp = enemy.hp;
        int mp = hero().currentMp;
        // The level-3 skill below the first, then its target.
        press(-2);
        fire();
        fire();
        waitFor(() -> enemy.hp < hp);
        assertTrue(enemy.hp < hp);
        assertEquals(mp - 10, hero().currentMp);
        for (int i = 0; i < 200 && (BattleScreen.loaded || GameState.battle.selectedPriorities != 0); i++) {
            fire();
        }
    }

    @Test
    public void theInnkeepersNightCostsFiveAndRefillsTheHero() throws Exception {
        go(3, 3, 2);
        hero().setExp(10);
        hero().currentHp = 1;
        fire();
        assertEquals(1, GameState.promptType);
        confirmDialog();
        Thread.sleep(300);
        assertEquals(5, hero().getExp());
        assertEquals(hero().maxHp, hero().currentHp);
    }

    @Test
    public void theMerchantSellsASwordAndTheRightSoftKeyLeavesTheShop() throws Exception {
        go(0, 2, 4);
        hero().setExp(100);
        int swords = app.gamedata.Inventory.getInstance().category11Slots.size();
        fire();
        assertEquals(4, mode());
        // Buy, the first sword of the list, one of them.
        fire();
        fire();
        fire();
        assertEquals(80, hero().getExp());
        assertEquals(swords + 1, app.gamedata.Inventory.getInstance().category11Slots.size());
        press(-7);
        assertEquals(0, mode());
    }

    @Test
    public void theCasinoOwnersBoardTakesABetAndTheDoorOutOpensAfter() throws Exception {
        go(3, 2, 3);
        hero().setExp(10);
        fire();
        confirmDialog();
        waitFor(() -> GameState.sceneState == 0);
        Thread.sleep(300);
        assertEquals(3, mode());
        // A chip on each of the seven slots, so that the spin wins; the win is taken and paid in.
        for (int i = 0; i < 7; i++) {
            press(-1);
            press(-4);
        }
        for (int i = 0; i < 100 && hero().getExp() == 10; i++) {
            fire();
        }
        press(-7);
        assertEquals(0, mode());
        // The board's wipe ran on the map's fade; the door to map 0 still takes the hero there.
        hold(-4, () -> hero().getTileX() == 9);
        hold(-2, () -> GameState.mapId == 0);
        waitFor(() -> GameState.fadeState == 0);
        assertEquals(8, hero().getTileX());
        assertEquals(8, hero().getTileY());
    }

    private static void hold(int keyCode, java.util.function.BooleanSupplier until) throws Exception {
        GameState.ui.keyPressed(keyCode);
        waitFor(until);
        GameState.ui.keyReleased(keyCode);
        Thread.sleep(300);
    }

    @Test
    public void theBoxGivesItsItem() throws Exception {
        go(0, 2, 7);
        fire();
        java.util.Vector goods = app.gamedata.Inventory.getInstance().materialSlots;
        boolean found = false;
        for (int i = 0; i < goods.size(); i++) {
            found |= ((short[]) goods.elementAt(i))[0] == 2115;
        }
        assertTrue(found);
        for (int i = 0; i < 8 && GameState.busy; i++) {
            fire();
        }
    }

    @Test
    public void theMerchantSellsPotionsAndEssencesAtTheirPricesAndBuysPotionsBackAtHalf() throws Exception {
        go(0, 2, 4);
        app.gamedata.Inventory bag = app.gamedata.Inventory.getInstance();
        hero().setExp(100);
        int potions = count(bag.materialSlots, 2108);
        fire();
        // Buy: the items' tab, its first, one of them.
        fire();
        press(-4);
        fire();
        fire();
        assertEquals(90, hero().getExp());
        assertEquals(potions + 1, count(bag.materialSlots, 2108));
        // The essences' tab.
        press(-4);
        fire();
        fire();
        assertEquals(85, hero().getExp());
        assertEquals(1, count(bag.consumableSlots, 3101));
        press(-7);
        // Sell: the items' tab, its first row, one of it.
        fire();
        press(-4);
        fire();
        press(-4);
        short[] first = (short[]) bag.materialSlots.elementAt(0);
        int left = first[1];
        fire();
        fire();
        assertEquals(90, hero().getExp());
        assertEquals(left - 1, count(bag.materialSlots, first[0]));
        press(-7);
        press(-7);
        assertEquals(0, mode());
    }

    @Test
    public void theMonsterStartsABattleThatTheHeroWinsForItsDrops() throws Exception {
        hero().setExp(0);
        // The monster roams next to this tile; the battle takes over before the fade ends.
        warp(0, 6, 1);
        waitFor(() -> BattleScreen.loaded);
        for (int i = 0; i < 200 && BattleScreen.loaded; i++) {
            fire();
        }
        // No level is gained, so the EXP cards go on to the drops without a level-up window
        // (state 7's frames 4 to 14).
        int[] frame = {0};
        waitFor(() -> {
            if (GameState.battle.state == 7) {
                frame[0] = Math.max(frame[0], GameState.battle.timer);
            }
            return GameState.battle.state == 8;
        });
        assertTrue(frame[0] < 5);
        for (int i = 0; i < 200 && GameState.battle.selectedPriorities != 0; i++) {
            fire();
        }
        assertEquals(0, mode());
        assertTrue(hero().getExp() >= 5);
    }

    @Test
    public void theMonstersSkillHurtsTheHeroAndItsTurnEnds() throws Exception {
        warp(0, 6, 1);
        waitFor(() -> BattleScreen.loaded);
        waitForState(2);
        game.stage.Unit enemy = (game.stage.Unit) BattleScreen.enemies.elementAt(0);
        // Every roll is 9: the monster takes its third choice, the skill of its evasion row, and
        // its first choice's row, accuracy, holds none. Far above the hero, it cannot miss.
        enemy.accuracy = -1;
        enemy.evasion = 2;
        enemy.level = 99;
        enemy.hp = 30000;
        Field random = field(BattleScreen.class, "random");
        Object rolls = random.get(null);
        random.set(null, new java.util.Random() {
            public int nextInt() {
                return 9;
            }
        });
        Field state = field(BattleScreen.class, "state");
        int hp = hero().currentHp;
        boolean played = false;
        try {
            // The hero attacks on each of his turns until the monster's skill has played.
            for (int i = 0; i < 1500 && !(played && state.getByte(null) != 12); i++) {
                played |= state.getByte(null) == 12;
                if (state.getByte(null) == 2) {
                    fire();
                    fire();
                }
                Thread.sleep(20);
            }
        } finally {
            random.set(null, rolls);
        }
        assertTrue(played);
        assertTrue(state.getByte(null) != 12);
        assertTrue(hero().currentHp < hp);
        waitForState(2);
        press(GameState.ui.getKeyCode(Canvas.RIGHT));
        press(GameState.ui.getKeyCode(Canvas.RIGHT));
        fire();
        waitFor(() -> !BattleScreen.loaded && GameState.fadeState == 0);
    }

    @Test
    public void theLeftSoftKeyOpensThePartyMenuAndItsEquipmentPage() throws Exception {
        go(0, 2, 2);
        press(-6);
        assertEquals(4, mode());
        fire();
        assertEquals(1, field(ResourceLoader.class, "state").getByte(null));
        press(-7);
        press(-7);
        assertEquals(0, mode());
    }

    private static byte menuState() throws Exception {
        return field(ResourceLoader.class, "state").getByte(null);
    }

    // The count of an item in the bag's list, 0 when it has none.
    private static int count(java.util.Vector list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (((short[]) list.elementAt(i))[0] == id) {
                return ((short[]) list.elementAt(i))[1];
            }
        }
        return 0;
    }

    @Test
    public void theMenuListsItsSevenRowsAndTheSixthOpensTheEssences() throws Exception {
        go(0, 2, 2);
        press(-6);
        for (int i = 0; i < 6; i++) {
            press(-2);
        }
        // The hub draws the row the keys reached.
        Image frame = Image.createImage(GameState.screenWidth, GameState.screenHeight);
        GameState.ui.paint(frame.getGraphics());
        press(-1);
        fire();
        assertEquals(3, menuState());
        press(-7);
        press(-7);
        assertEquals(0, mode());
    }

    @Test
    public void theMenuUsesAPotionOnlyWhenYesIsChosen() throws Exception {
        go(0, 2, 2);
        app.gamedata.Inventory bag = app.gamedata.Inventory.getInstance();
        while (bag.materialSlots.size() > 0) {
            bag.materialSlots.removeElementAt(0);
        }
        bag.addItem((short) 2115);
        bag.addItem((short) 2115);
        hero().currentHp = 1;
        press(-6);
        press(-2);
        fire();
        assertEquals(2, menuState());
        // No, then yes.
        fire();
        fire();
        assertEquals(1, hero().currentHp);
        fire();
        press(-3);
        fire();
        assertEquals(2, menuState());
        assertEquals(31, hero().currentHp);
        assertEquals(1, count(bag.materialSlots, 2115));
        press(-7);
        press(-7);
        assertEquals(0, mode());
    }

    @Test
    public void theMenuWearsAHelmetAndTheDefenceRowRises() throws Exception {
        go(0, 2, 2);
        app.gamedata.Inventory bag = app.gamedata.Inventory.getInstance();
        bag.addItem((short) 1202);
        int defence = hero().getDefense();
        press(-6);
        fire();
        press(-2);
        fire();
        assertEquals(5, menuState());
        fire();
        press(-3);
        fire();
        assertEquals(0, menuState());
        assertEquals(defence + 2, hero().getDefense());
        assertEquals(0, bag.category12Slots.size());
        press(-7);
        assertEquals(0, mode());
    }

    @Test
    public void pauseHoldsTheFramesAndALaterStartResumesThem() throws Exception {
        BehindTheCheck.started.pauseApp();
        Thread.sleep(200);
        int tick = GameState.frameTick;
        Thread.sleep(500);
        assertEquals(tick, GameState.frameTick);
        BehindTheCheck.started.startApp();
        waitFor(() -> GameState.frameTick > tick + 3);
        assertTrue(GameState.frameTick > tick + 3);
    }

    @Test
    public void theStoryTileOfMapZeroPlaysItsSceneAndHandsTheMapBack() throws Exception {
        go(0, 5, 7);
        waitFor(() -> GameState.active && ResourceLoader.actionCode == 10);
        assertEquals(9, ResourceLoader.pendingState);
        waitFor(() -> !GameState.active && game.story.StoryController.getInstance().getState() == 0);
        assertEquals(1, GameState.progress);
        assertEquals(0, mode());
        assertEquals(hero().pixelX - GameState.screenWidth / 2, app.map.TileMap.viewX);
    }
}
