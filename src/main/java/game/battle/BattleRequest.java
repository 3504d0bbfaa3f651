package game.battle;

/**
 * A battle asked for on the map, and the result the battle leaves for the map and the result
 * screens.
 */
public final class BattleRequest {
    // the setAction arguments: applyFormation's seven, then startStage's three
    public int formation;
    public short[] units = new short[6];
    public int battleMode;
    public int keyEnemy;
    public int threshold;
    public boolean requested;

    /** 0 while no battle runs; the end code (5, 20, 30 or 40) once it is over. */
    public int selectedPriorities;
    public int target;

    // rows {member id or -1, exp gained, 1 if the member can level up}
    public int[][] expResults = {{-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}, {-1, 0, 0}};
    // per enemy: gold, then three item ids
    public short[][] skillIds = new short[4][4];
    public short[] slotIds = new short[4];
    public int[] newSkills = {-1, -1, -1, -1, -1};

    // result screen step and its frame counter
    public int state;
    public int timer;
    public int count;
    public ResourceLoader shop;

    public void setAction(int formation, short id, short type, short idA, short typeA, short idB, short typeB,
            int battleMode, int keyEnemy, int threshold) {
        this.formation = formation;
        units[0] = id;
        units[1] = type;
        units[2] = idA;
        units[3] = typeA;
        units[4] = idB;
        units[5] = typeB;
        this.battleMode = battleMode;
        this.keyEnemy = keyEnemy;
        this.threshold = threshold;
        requested = true;
    }

    public void setTarget(int t) {
        target = t;
    }

    public int getMaxStat(int level) {
        return GameState.partyState.getExpForLevel(level);
    }

    /** Drops the member rows, so the next battle fills them from the party again. */
    public void clearSlots() {
        for (int i = 0; i < expResults.length; i++) {
            expResults[i][0] = -1;
        }
    }
}
