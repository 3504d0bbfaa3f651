/*
 * Loads a per-map table of shorts into the static mapData and builds one Door per table row into
 * the static things vector, which updateThings then updates. Both fields are static and shared.
 * The constructor makes a fresh vector, while reset empties and nulls it and drops the shared door
 * images and sprite-bank assets, so a new ThingLoader is needed before updateThings runs again.
 */
package app.map;

import app.actor.SpriteBank;
import app.util.ResourceUtil;
import game.battle.GameState;
import game.battle.ResourceLoader;
import java.io.DataInputStream;
import java.util.Vector;

public final class ThingLoader {
    private GameState engine;
    public static Vector things = null;
    private int thingCount = 0;
    private int columnCount = 0;
    public static short[][] mapData = null;

    public ThingLoader(GameState engineRef) {
        this.engine = engineRef;
        things = new Vector();
    }

    /**
     * The resource holds two shorts, row count then column count, followed by rows times columns
     * shorts stored row by row and read big-endian by DataInputStream. For example, a header of 2
     * and 3 is followed by six values.
     */
    public final void loadThings(int mapIndex) {
        DataInputStream in = null;
        int i, j;
        try {
            mapData = null;
            Class cls = new Object().getClass();
            in = new DataInputStream(ResourceLoader.getResourceStream(cls, new StringBuffer().append("/things_").append(mapIndex).append(".dat").toString()));
            this.thingCount = in.readShort();
            this.columnCount = in.readShort();
            mapData = new short[this.thingCount][this.columnCount];
            for (i = 0; i < this.thingCount; i++) {
                for (j = 0; j < this.columnCount; j++) {
                    mapData[i][j] = in.readShort();
                }
            }
            // If a read throws, this close is skipped and the catch below closes the stream.
            in.close();
        } catch (Exception e) {
            ResourceUtil.log(new StringBuffer().append("readThingsData===").append(e.toString()).toString());
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ce) {
                }
            }
        }
        // This runs even after a failed read, using thingCount as it stands. Rows read so far stay
        // in mapData, and if the header itself failed, the count keeps its earlier value.
        for (i = 0; i < this.thingCount; i++) {
            things.addElement(new Door(this.engine, i));
        }
    }

    public static void updateThings() {
        // The size is read once before the loop, and null entries are skipped.
        int tt = things.size();
        for (int jj = 0; jj < tt; jj++) {
            Door th;
            if ((th = (Door) things.elementAt(jj)) != null) {
                th.update();
            }
        }
    }

    public static void reset() {
        if (things != null) {
            if (!things.isEmpty()) {
                things.removeAllElements();
            }
            things = null;
        }
        if (Door.doorImage != null) {
            Door.doorImage = null;
            Door.door2Image = null;
            Door.door3Image = null;
            Door.boxImage = null;
        }
        SpriteBank.unloadFlower();
        SpriteBank.unloadMouse();
    }

    public static void clearMap() {
        // Only the table is dropped; the Door list is kept.
        mapData = null;
    }
}
