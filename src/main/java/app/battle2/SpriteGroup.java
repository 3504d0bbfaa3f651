/*
 * Builds a block of four Rickshaw pieces on neighbouring cells, settles each one and registers
 * each with TaskRegistry, then drives them as one unit. setAll gives all four the same direction,
 * and refresh moves them only when every piece reports a free front. setMirror and refresh share
 * the shaking flag of the topRight piece alone.
 */
package app.battle2;

import app.actor.TaskRegistry;

public final class SpriteGroup {
    private short[] originCoords = new short[2];
    private short[] sizeCoords = new short[2];
    private short[] leftCoords = new short[2];
    private short[] rightCoords = new short[2];
    public Rickshaw topLeft;
    public Rickshaw topRight;
    public Rickshaw bottomLeft;
    private Rickshaw bottomRight;

    /**
     * Pieces sit at (x,y), (x,y+1), (x-1,y+1) and (x-1,y), built with indices 0 to 3 in that
     * order; for x=5, y=3 that gives (5,3), (5,4), (4,4) and (4,3). The short casts wrap for
     * coordinates at the ends of the short range.
     */
    public SpriteGroup(short x, short y) {
        originCoords[0] = x;
        originCoords[1] = y;
        sizeCoords[0] = x;
        sizeCoords[1] = (short)(y + 1);
        leftCoords[0] = (short)(x - 1);
        leftCoords[1] = (short)(y + 1);
        rightCoords[0] = (short)(x - 1);
        rightCoords[1] = y;

        this.topLeft = new Rickshaw(this.originCoords[0], this.originCoords[1], (short)0);
        this.topRight = new Rickshaw(this.sizeCoords[0], this.sizeCoords[1], (short)1);
        this.bottomLeft = new Rickshaw(this.leftCoords[0], this.leftCoords[1], (short)2);
        this.bottomRight = new Rickshaw(this.rightCoords[0], this.rightCoords[1], (short)3);
        
        this.topLeft.settle();
        this.topRight.settle();
        this.bottomLeft.settle();
        this.bottomRight.settle();
        
        TaskRegistry.getInstance();
        TaskRegistry.addTask(this.topLeft);
        TaskRegistry.getInstance();
        TaskRegistry.addTask(this.topRight);
        TaskRegistry.getInstance();
        TaskRegistry.addTask(this.bottomLeft);
        TaskRegistry.getInstance();
        TaskRegistry.addTask(this.bottomRight);
    }

    public final void setAll(byte direction) {
        this.topLeft.setDirection(direction);
        this.topRight.setDirection(direction);
        this.bottomLeft.setDirection(direction);
        this.bottomRight.setDirection(direction);
    }

    /**
     * Shaking on topRight is cleared first, whether or not a move follows. The && chain stops at
     * the first piece whose front is blocked, so later pieces are not asked. Only when all four
     * pass does each step run for all four pieces before the next step starts: clear on-target,
     * then gotoCell, then action kind 1.
     */
    public final void refresh() {
        this.topRight.setShaking(false);
        boolean allClear = this.topLeft.checkFrontFree() && this.topRight.checkFrontFree() && 
                           this.bottomLeft.checkFrontFree() && this.bottomRight.checkFrontFree();
        
        if (allClear) {
            this.topLeft.setOnTarget(false);
            this.topRight.setOnTarget(false);
            this.bottomLeft.setOnTarget(false);
            this.bottomRight.setOnTarget(false);
            
            this.topLeft.gotoCell();
            this.topRight.gotoCell();
            this.bottomLeft.gotoCell();
            this.bottomRight.gotoCell();
            
            this.topLeft.setActionKind(1);
            this.topRight.setActionKind(1);
            this.bottomLeft.setActionKind(1);
            this.bottomRight.setActionKind(1);
        }
    }

    /**
     * Only topRight carries this flag, and the next refresh clears it again.
     */
    public final void setMirror(boolean mirror) {
        this.topRight.setShaking(mirror);
    }
}
