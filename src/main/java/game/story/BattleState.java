package game.story;

import app.battle2.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;

/**
 * Singleton holding two fixed tables. Every unused cell is -1, so -1 marks a free row and a key or
 * role of -1 matches empty rows.
 */
public final class BattleState {
    /**
     * Length of the leading block of queue, which holds rows added with once < 2. Rows from this
     * index on were added with once == 2.
     */
    public byte usedCount;
    private static BattleState instance = null;
    public short[][] slots;
    public short[][] queue;

    private BattleState(){
    	reset();
    }//ed method

    /**
     * Gives 19 slot rows of 3 fields and 25 queue rows of 7 fields. All are filled with -1 so
     * every search sees them as free.
     */
    public final void reset(){
    	usedCount = 0;
        slots = new short[19][3];
        queue = new short[25][7];
    	for (int i = 0; i < slots.length; i++) {
			slots[i][0] = -1;//id
			slots[i][1] = -1;//role
			slots[i][2] = -1;//value
		}//ed for

    	for (int i = 0; i < queue.length; i++) {
			queue[i][0] = -1;//role
			queue[i][1] = -1;//once
			queue[i][2] = -1;//id
			queue[i][3] = -1;//survive
			queue[i][4] = -1;//key
			queue[i][5] = -1;//goal
			queue[i][6] = -1;//have
		}//ed for
    }//ed method

    /**
     * Created lazily on first call. The instance is kept for the life of the program, and reset()
     * clears it in place.
     */
    public static BattleState getInstance() {
        if (instance == null) {
            instance = new BattleState();
        }//ed if
        return instance;
    }

    /**
     * Fills the first row whose id is -1. When all 19 rows are taken the call does nothing.
     */
    public final void addSlot(short id, short role, short value) {
    	for (int i = 0; i < slots.length; i++) {
    		if (slots[i][0] == -1) {
    			slots[i][0] = id;
    			slots[i][1] = role;
    			slots[i][2] = value;
    			return;
    		}//ed if
		}//ed for
    }//ed method

    // entries with once < 2 are inserted at the end of the leading block; once == 2 fills the first free slot after it
    public final void enqueue(short role, short once, short id, short survive, short key, short goal) {
    	// Shifts rows usedCount..23 down by one to open a row at usedCount. Whatever sat in the
    	// last row (24) is overwritten. With usedCount 2, the new row lands at index 2 and the old
    	// row 2 moves to 3.
    	if (once < 2){
    		if (usedCount >= queue.length) {
    			return;
    		}//ed if
    		for (int i = queue.length - 1; i > usedCount; i--) {
    			queue[i][0] = queue[i-1][0];
    			queue[i][1] = queue[i-1][1];
    			queue[i][2] = queue[i-1][2];
    			queue[i][3] = queue[i-1][3];
    			queue[i][4] = queue[i-1][4];
    			queue[i][5] = queue[i-1][5];
    			queue[i][6] = queue[i-1][6];
			}//ed for
    		queue[usedCount][0] = role;
    		queue[usedCount][1] = once;
    		queue[usedCount][2] = id;
    		queue[usedCount][3] = survive;
    		queue[usedCount][4] = key;
    		queue[usedCount][5] = goal;
    		// Progress always starts at 0, whatever the caller passes.
    		queue[usedCount][6] = 0;//have
    		usedCount++;
    	} else if (once == 2) {
    		for (int i = usedCount; i < queue.length; i++) {
				if (queue[i][0] == -1) {
					queue[i][0] = role;
					queue[i][1] = once;
					queue[i][2] = id;
					queue[i][3] = survive;
					queue[i][4] = key;
					queue[i][5] = goal;
		    		queue[i][6] = 0;//have
					return;
				}//ed if
			}//ed for
    	}//ed if --else
    }

    /**
     * Clears the row, then pulls every later row up by one and blanks the last row. This keeps the
     * rows packed. The counter shrinks only when the removed row lay inside the leading block.
     */
    private void removeQueued(short index) {
        queue[index][0] = -1;
        queue[index][1] = -1;
        queue[index][2] = -1;
        queue[index][3] = -1;
        queue[index][4] = -1;
        queue[index][5] = -1;
        queue[index][6] = -1;
        for (int i = index; i < queue.length - 1; i++) {
        	 queue[i][0] = queue[i+1][0];
             queue[i][1] = queue[i+1][1];
             queue[i][2] = queue[i+1][2];
             queue[i][3] = queue[i+1][3];
             queue[i][4] = queue[i+1][4];
             queue[i][5] = queue[i+1][5];
             queue[i][6] = queue[i+1][6];
		}
        queue[queue.length - 1][0] = -1;
        queue[queue.length - 1][1] = -1;
        queue[queue.length - 1][2] = -1;
        queue[queue.length - 1][3] = -1;
        queue[queue.length - 1][4] = -1;
        queue[queue.length - 1][5] = -1;
        queue[queue.length - 1][6] = -1;
        if (index < usedCount) {
            usedCount--;
        }
    }//ed method

    /**
     * Only the first row with this key is updated. Progress is capped at the goal, so have never
     * exceeds goal here.
     */
    public final void advanceProgress(short key, short amount){
		for (int i = 0; i < queue.length; i++) {
			if (queue[i][4] == key) {
				queue[i][6] += amount;
				if (queue[i][6] >= queue[i][5]) {
					queue[i][6] = queue[i][5];
					// Reaching the goal of key 4007 while the stage is 1602 moves the stage to
					// 1700.
					if (GameState.progress == 1602 && key == 4007) {
						GameState.progress = 1700;
					}//ed if
				}//ed if
				return;
			}//ed if
		}//ed for
	}
    
    /**
     * Adds to the first row with role 4 and key 0, with no cap at the goal.
     */
    public final void accumulateProgress(short role, short once, short amount){
		for (int i = 0; i < queue.length; i++) {
			if (queue[i][0] == 4 && queue[i][4] == 0) {
				queue[i][6] += amount;
				return;
			}//ed if
		}//ed for
	}//ed method
    
    /**
     * Checks only the first row with this role. If that row is not done, the result is false even
     * when a later row with the same role is done. Role 4 completes on BattleScreen experience of
     * 50 or more rather than on its own progress. A completed row is removed.
     */
    public final boolean tryComplete(short role){
		for (int i = 0; i < queue.length; i++) {
			if (queue[i][0] == role) {
				if (role == 4) {
					if (BattleScreen.getInstance().getExp() >= 50){
						removeQueued((short)i);
						return true;
					}
				} else {
					if (queue[i][6] >= queue[i][5]){
						removeQueued((short)i);
						return true;
					}//ed if
				}//ed if --else
				return false;
			}//ed if
		}//ed for
		return false;
	}//ed method
    
    public final boolean containsSlot(short role){
		for (int i = 0; i < queue.length; i++) {
			if (queue[i][0] == role) {
				return true;
			}//ed if
		}//ed for
		return false;
	}//ed method
    
    /**
     * Returns false when no row has the key, the same as when the goal is met.
     */
    public final boolean isPending(short key){
		for (int i = 0; i < queue.length; i++) {
			if (queue[i][4] == key) {
				return queue[i][6] < queue[i][5];
			}//ed if
		}//ed for
		return false;
	}//ed method
	
    /**
     * Counts only rows after the leading block, which are those added with once == 2.
     */
    public final int countActive() {
        int count = 0;
        for (int i = usedCount; i < queue.length; i++) {
            if (queue[i][0] > -1) count++;
        }//ed for
        return count;
    }

    /**
     * The protection check as the enemy planning of the battle asks it: true when the stored hash
     * of table entry 18 no longer matches (ResourceLoader.verifyChecksum18).
     */
    public static boolean isLocked() {
        return ResourceLoader.verifyChecksum18();
    }
}
