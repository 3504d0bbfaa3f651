/*
 * Loads three tables of shorts from resources and turns per-map monster records into registered
 * tasks. Each table file starts with a record count and a column count, both shorts, followed by
 * count times columns shorts in row order. The tables are stored in static arrays shared by all
 * callers. loadAttributes has to run before loadPositions, because loadPositions reads attribute
 * rows for every record and gets 0 for each stat while that table is unloaded. loadPositions
 * copies each record into the singleton's public fields and creates a task for ids 1000 to 1012.
 */
package game.stage;

import app.actor.TaskRegistry;
import app.util.ResourceUtil;
import game.battle.ResourceLoader;
import java.io.DataInputStream;
import java.io.InputStream;

public final class MonsterTable {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MonsterTable instance = null;

    // --- Instance fields (parsed from monster_XXXX.dat) ---
    public int mapIndex = 0;
    /**
     * Overwritten for every record in loadPositions; after the loop they describe only the last
     * record.
     */
    public short monsterId = 0;
    /**
     * Five pairs taken from record columns 2 to 11, where pair k holds columns 2+2k and 3+2k.
     */
    public int[][] spriteFrames = new int[5][2];
    public byte elementType = 0;
    public short spawnRate = -1;
    public short spawnInterval = -1;
    public short spawnLimit = -1;

    // --- Instance fields (name from monsterNames, the rest from monster_attribute.dat) ---
    public String monsterName = null;
    /**
     * Filled per record from attribute row monsterId % 1000.
     */
    public int attack = 0;
    public int defense = 0;
    public int speed = 0;
    public int hp = 0;
    public int mp = 0;
    public int exp = 0;
    public int gold = 0;
    public int level = 0;
    public int accuracy = 0;
    public int evasion = 0;
    public int critRate = 0;
    public int moveRange = 0;
    public int attackRange = 0;
    public int attackSpeed = 0;
    public int fireResist = 0;
    public int waterResist = 0;
    public int iceResist = 0;
    public int lightResist = 0;
    public int darkResist = 0;
    public int respawnTime = 0;
    public int skillId = 0;

    // --- Monster name array ---
    public String[] monsterNames = {
        "\u51a4\u9b42",     // 冤魂
        "\u7eff\u9b54\u65cf", // 绿魔族
        "\u5c71\u5996",     // 山妖
        "\u6cbc\u6cfd\u7cbe\u7075", // 沼泽精灵
        "\u4fee\u7f57\u6b66\u8005", // 修罗武者
        "\u5165\u9b54\u5251\u5ba2", // 入魔剑客
        "\u5e7d\u9b42\u58eb\u5175", // 幽魂士兵
        "\u5de8\u864e\u517d",     // 巨虎兽
        "\u65e0\u540d\u5996\u706b", // 无名妖火
        "\u9b3c\u95e8\u9b54\u4eba", // 鬼门魔人
        "\u91cd\u751f\u9b3c\u864e", // 重生鬼虎
        "\u91d1\u77b3\u5996\u8760", // 金瞳妖蝠
        "\u5f02\u9b54\u6218\u58eb"  // 异魔战士
    };

    // --- Static data for monster_XXXX.dat ---
    private static short posCount = 0;
    /**
     * Set from the file header. If the body read fails partway, posCount keeps the header value
     * and posData keeps the rows read so far, with zeros after them.
     */
    private static short posColumns = 0;
    private static short[][] posData = null;

    // --- Static data for monster_attribute.dat ---
    private static short attrCount = 0;
    /**
     * Same layout and failure behaviour as the position table; rows are indexed by monsterId %
     * 1000.
     */
    private static short attrColumns = 0;
    private static short[][] attrData = null;

    // --- Static data for monster_diaobao.dat ---
    private static short diaoBaoCount = 0;
    /**
     * Filled by loadDiaoBao and read through getDiaoBao by row and column.
     */
    private static short diaoBaoColumns = 0;
    private static short[][] diaoBaoData = null;

    private MonsterTable() {
    }

    public static MonsterTable getInstance() {
        if (instance == null) {
            instance = new MonsterTable();
        }
        return instance;
    }

    // =====================================================================
    // monster_XXXX.dat  --  position records
    // Fields: mapIndex(0) monsterId(1) spriteFrames(2-11) elementType(12)
    //         spawnRate(13) spawnInterval(14) spawnLimit(15)
    // =====================================================================

    public final void loadPositions(int monsterIndex) {
        // The position table is reset first, so a failure before the header is read leaves count
        // 0, and the record loop below then does nothing.
        InputStream posIs = null;
        try {
            posCount = 0;
            posColumns = 0;
            posData = null;

            // The file name comes from the argument, so monsterIndex 3 opens /monster_3.dat.
            posIs = ResourceLoader.getResourceStream(
                new Object().getClass(), "/monster_" + monsterIndex + ".dat");

            DataInputStream dis = new DataInputStream(posIs);

            // Header: record count (short) + fields-per-record (short)
            posCount = dis.readShort();
            posColumns = dis.readShort();

            // Body: count * columns shorts
            posData = new short[posCount][posColumns];
            // With a header of 2 and 16, the body is 32 shorts, read row by row.
            for (int i = 0; i < posCount; i++) {
                for (int j = 0; j < posColumns; j++) {
                    posData[i][j] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception e) {
            // Errors are logged and the stream is closed; the method still runs the record loop on
            // whatever was read.
            ResourceUtil.log("readAllPosDat===" + e.toString());
            if (posIs != null) {
                try {
                    posIs.close();
                } catch (Exception ce) {
                }
            }
        }

        // This loop sits outside the try, so an index error here reaches the caller. Each record
        // needs at least 16 columns, and monsterId % 1000 must fall within the 13 names.
        short count = posCount;
        for (int i = 0; i < count; i++) {
            mapIndex = getPosition(i, 0);
            monsterId = getPosition(i, 1);
            spriteFrames[0][0] = getPosition(i, 2);
            spriteFrames[0][1] = getPosition(i, 3);
            spriteFrames[1][0] = getPosition(i, 4);
            spriteFrames[1][1] = getPosition(i, 5);
            spriteFrames[2][0] = getPosition(i, 6);
            spriteFrames[2][1] = getPosition(i, 7);
            spriteFrames[3][0] = getPosition(i, 8);
            spriteFrames[3][1] = getPosition(i, 9);
            spriteFrames[4][0] = getPosition(i, 10);
            spriteFrames[4][1] = getPosition(i, 11);
            // The cast keeps only the low byte of column 12.
            elementType = (byte) getPosition(i, 12);
            spawnRate = getPosition(i, 13);
            spawnInterval = getPosition(i, 14);
            spawnLimit = getPosition(i, 15);

            // Look up monster name and stats from attribute table
            int nameIndex = monsterId % 1000;
            // Example: monsterId 1006 gives nameIndex 6, so the name is monsterNames[6], the stats
            // come from attribute row 6, and the switch below builds a ForestMonster.
            monsterName = monsterNames[nameIndex];
            attack = getAttribute(nameIndex, 1);
            defense = getAttribute(nameIndex, 2);
            speed = getAttribute(nameIndex, 3);
            // Column 4 of the attribute row is skipped between speed and hp, and column 0 is not
            // read here.
            hp = getAttribute(nameIndex, 5);
            mp = getAttribute(nameIndex, 6);
            exp = getAttribute(nameIndex, 7);
            gold = getAttribute(nameIndex, 8);
            level = getAttribute(nameIndex, 9);
            accuracy = getAttribute(nameIndex, 10);
            evasion = getAttribute(nameIndex, 11);
            critRate = getAttribute(nameIndex, 12);
            moveRange = getAttribute(nameIndex, 13);
            attackRange = getAttribute(nameIndex, 14);
            attackSpeed = getAttribute(nameIndex, 15);
            fireResist = getAttribute(nameIndex, 16);
            waterResist = getAttribute(nameIndex, 17);
            iceResist = getAttribute(nameIndex, 18);
            lightResist = getAttribute(nameIndex, 19);
            darkResist = getAttribute(nameIndex, 20);
            respawnTime = getAttribute(nameIndex, 21);
            skillId = getAttribute(nameIndex, 22);

            // Register the object matching monsterId
            switch (monsterId) {
                // Only monsterId is passed to each new task; the fields copied above stay on this
                // singleton.
                case 1000:
                    TaskRegistry.getInstance().addTask(
                        new BlinkingTile(monsterId));
                    break;
                case 1001:
                    TaskRegistry.getInstance().addTask(
                        new PreloadedMenu(monsterId));
                    break;
                case 1002:
                    TaskRegistry.getInstance().addTask(
                        new ScrollingEnemy(monsterId));
                    break;
                case 1003:
                    TaskRegistry.getInstance().addTask(
                        new MenuScene(monsterId));
                    break;
                case 1004:
                    TaskRegistry.getInstance().addTask(
                        new ResultScreen(monsterId));
                    break;
                case 1005:
                    TaskRegistry.getInstance().addTask(
                        new MenuScreen(monsterId));
                    break;
                case 1006:
                    TaskRegistry.getInstance().addTask(
                        new ForestMonster(monsterId));
                    break;
                case 1007:
                    TaskRegistry.getInstance().addTask(
                        new ArenaScreen(monsterId));
                    break;
                case 1008:
                    TaskRegistry.getInstance().addTask(
                        new PreloadedStage(monsterId));
                    break;
                case 1009:
                    TaskRegistry.getInstance().addTask(
                        new PatrolStage(monsterId));
                    break;
                case 1010:
                    TaskRegistry.getInstance().addTask(
                        new ShopScreen(monsterId));
                    break;
                case 1011:
                    TaskRegistry.getInstance().addTask(
                        new OptionsScene(monsterId));
                    break;
                case 1012:
                    TaskRegistry.getInstance().addTask(
                        new IntroScene(monsterId));
                    break;
                // Other ids register nothing, though their fields were still copied.
                default:
                    break;
            }
        }
    }

    /**
     * Returns 0 while posData is null, for example after clearPositions; out-of-range indexes
     * still throw.
     */
    private static short getPosition(int row, int col) {
        if (posData != null) {
            return posData[row][col];
        }
        return 0;
    }

    // =====================================================================
    // monster_attribute.dat  --  attribute records, one row per monster kind
    // =====================================================================

    public static void loadAttributes() {
        // Class.getResourceAsStream returns null for a missing file, so readShort then throws. The
        // catch logs it, and the table stays empty with count 0.
        InputStream attrIs = null;
        try {
            attrCount = 0;
            attrColumns = 0;
            attrData = null;

            attrIs = MonsterTable.class
                .getResourceAsStream("/monster_attribute.dat");
            DataInputStream dis = new DataInputStream(attrIs);

            attrCount = dis.readShort();
            attrColumns = dis.readShort();

            // A negative count in the header makes this allocation throw, which the catch handles
            // like any other read error.
            attrData = new short[attrCount][attrColumns];
            for (int i = 0; i < attrCount; i++) {
                for (int j = 0; j < attrColumns; j++) {
                    attrData[i][j] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception e) {
            ResourceUtil.log("readAllAttDat===" + e.toString());
            if (attrIs != null) {
                try {
                    attrIs.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * Rows are monster kinds as indexed by monsterId % 1000. Returns 0 when the table is not
     * loaded.
     */
    public static short getAttribute(int row, int col) {
        if (attrData != null) {
            return attrData[row][col];
        }
        return 0;
    }

    // =====================================================================
    // monster_diaobao.dat  --  loot / drop table
    // =====================================================================

    public static void loadDiaoBao() {
        // Same read and failure pattern as loadAttributes, applied to monster_diaobao.dat.
        InputStream diaoBaoIs = null;
        try {
            diaoBaoCount = 0;
            diaoBaoColumns = 0;
            diaoBaoData = null;

            diaoBaoIs = MonsterTable.class
                .getResourceAsStream("/monster_diaobao.dat");
            DataInputStream dis = new DataInputStream(diaoBaoIs);

            diaoBaoCount = dis.readShort();
            diaoBaoColumns = dis.readShort();

            diaoBaoData = new short[diaoBaoCount][diaoBaoColumns];
            for (int i = 0; i < diaoBaoCount; i++) {
                for (int j = 0; j < diaoBaoColumns; j++) {
                    diaoBaoData[i][j] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception e) {
            ResourceUtil.log("readDiaoBaoDat===" + e.toString());
            if (diaoBaoIs != null) {
                try {
                    diaoBaoIs.close();
                } catch (Exception ce) {
                }
            }
        }
    }

    /**
     * Returns 0 while the table is unloaded; the meaning of rows and columns comes from the file.
     */
    public static short getDiaoBao(int row, int col) {
        if (diaoBaoData != null) {
            return diaoBaoData[row][col];
        }
        return 0;
    }

    // =====================================================================
    // Cleanup methods
    // =====================================================================

    public static void clearPositions() {
        // Drops only the row data: posCount and posColumns keep their values, and getPosition
        // returns 0 until loadPositions runs again.
        posData = null;
    }
}
