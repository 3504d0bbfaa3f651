package game.battle;

/**
 * The party's saved state: one row per member (0 hero, 1 JiLe, 2 XiaoYao, 3 GuYing, 4 HeiChao).
 */
public final class SaveRecord {
    // per member: the 15 stat columns, and the saved skill columns 9 and 10 per skill row
    public int[][] unitStats = new int[5][15];
    public short[][][] skillSlots = new short[5][16][2];

    // While set, the member builds its stats from the level formulas instead of its row.
    public boolean isNew = true;
    public boolean restoreFlag = true;
    public boolean fromSave = true;
    public boolean newBattle = true;
    public boolean firstVisit = true;

    public int battleStep;
    public Box dialogBox = new Box();

    /** Experience at which a level starts: the sum of GameState.getExpNeeded below it. */
    public int getExpForLevel(int level) {
        return 50 * level * (level - 1);
    }

    public int lookup(int level) {
        return getExpForLevel(level);
    }

    public static final class Box {
        public int flag;
    }
}
