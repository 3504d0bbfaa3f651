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
import org.junit.Test;

import unnamed.MidletMain;

/**
 * The game from MidletMain's hand-over, run in headless MicroEmulator. The tests begin behind the
 * protection check (README, "Start"): this code alone puts ResourceLoader's static state where a
 * passed check leaves it, then hands over as runStartupSteps does.
 */
public class GameStartTest {

    /** The MIDlet the tests start: behind the check on its first start, MidletMain's own after. */
    public static class BehindTheCheck extends MidletMain {
        public void startApp() throws MIDletStateChangeException {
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
        startTile = new int[] {GameState.getCurrent().getTileX(), GameState.getCurrent().getTileY()};
    }

    // The hero's tile when the game had started, before any test's key press.
    private static int[] startTile;

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void newGameReachesMapZeroWithTheHeroPlacedAndPaintsIt() {
        assertEquals(0, GameState.mapId);
        Actor hero = GameState.getCurrent();
        assertEquals(hero, TaskRegistry.current);
        assertTrue(TaskRegistry.tasks.contains(hero));
        assertEquals(2, startTile[0]);
        assertEquals(2, startTile[1]);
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
        Actor hero = GameState.getCurrent();
        int y = hero.getTileY();
        int down = GameState.ui.getKeyCode(Canvas.DOWN);
        GameState.ui.keyPressed(down);
        waitFor(() -> hero.getTileY() != y);
        GameState.ui.keyReleased(down);
        Thread.sleep(500);
        assertEquals(y + 1, hero.getTileY());
    }
}
