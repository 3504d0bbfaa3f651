/*
 * Places one map actor from row stageId of NpcData, draws it from the sprite set that SpriteBank
 * loads with load2300, and keeps one shared instance until unload clears it. While battleActive is
 * set and the story state is 5 to 7, 31 or 22, update walks the unit toward destX and destY until
 * tryMoveTo returns true, then sets column 1 of its GameState.party row to 1. In state 22, arrival
 * also makes BattleScreen its owner and moves the story to 21. Otherwise update copies position
 * and action kind from the owner's action queue and picks an animation from the direction.
 */
package app.battle;

import app.actor.Actor;
import app.actor.ActionRecord;
import app.actor.SpriteBank;
import app.battle2.BattleScreen;
import app.map.TileMap;
import app.util.Queue;
import game.battle.GameState;
import game.story.StoryController;
import javax.microedition.lcdui.Graphics;

public final class BossUnit extends Actor {
    private static BossUnit instance = null;
    /**
     * Row of NpcData read by the constructor. It must be set before getInstance builds a new
     * instance; later changes do not affect an existing one.
     */
    public static int stageId = 0;
    public static boolean battleActive = false;

    public static BossUnit getInstance() {
        if (instance == null) {
            instance = new BossUnit();
        }
        return instance;
    }

    /**
     * Reads stageId once into a local, so all placement comes from one row: column 0 for the role,
     * 1 for the skill, 2 and 3 for the pixel position, and 6 for the direction.
     */
    public BossUnit() {
        int i = stageId;
        this.idleAnim = -1;
        this.walkAnim = 0;
        this.attackAnim = -1;
        this.guardFront = -1;
        this.deathAnim = 1;
        this.guardBack = -1;
        this.stateHit = -1;
        this.stateHitB = 0;
        this.stateDie = -1;
        this.walkBack = -1;
        this.walkSide = 3;
        this.walkFront = -1;
        this.eventId = 2;
        this.attackFront = -1;
        this.attackSide = 4;
        this.attackBack = -1;
        this.stateGuard = -1;
        this.stateGuardB = -1;
        this.deadBack = -1;
        this.stateStart = -1;
        this.stateBreak = 5;
        this.stateEnd = -1;
        // Loads the shared set that paint draws from; paint draws nothing while image2300 is still
        // null.
        SpriteBank.getInstance().load2300();
        this.name = "魔族队长";
        setRoleId(NpcData.getCell(i, 0));
        setSkillId((short) NpcData.getCell(i, 1));
        this.pixelX = NpcData.getCell(i, 2) - TileMap.mapOffsetX;
        this.pixelY = NpcData.getCell(i, 3);
        setDirection((byte) NpcData.getCell(i, 6));
        // The tile comes from the pixel position after column 2 has been shifted back by
        // mapOffsetX, with pixelY passed first to both conversions.
        setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        setActionKind(0);
        setActive(true);
        // This flag is shared by all instances, so building a new instance turns battle following
        // off until something sets the flag again.
        battleActive = false;
        applyState();
        System.out.println("aaaaa     getCurState()=====" + getActionKind());
    }

    @Override
    public final void paint(Graphics g) {
        if (!this.active || SpriteBank.getInstance().image2300 == null) {
            return;
        }
        // The visible range is 20 pixels past each side of the view, none above it and 70 below
        // it; for viewX 100 and viewWidth 240, any pixelX from 80 to 360 is drawn.
        if (this.pixelX < TileMap.getInstance().viewX - 20 || this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 || this.pixelY < TileMap.getInstance().viewY || this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
            return;
        }
        switch (getActionKind()) {
            case 0:
                drawSprite(g, getAnimState(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                return;
            case 1:
                drawSprite(g, getAnimState(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                return;
            // Action kind 2 and any other unlisted kind draw nothing.
            case 2:
            default:
                return;
            case 3:
                drawSprite(g, getAnimState(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                return;
        }
    }

    @Override
    public final void update() {
        if (!this.active) {
            return;
        }
        // These scripted walks take priority over the action-kind switch below and return before
        // reaching it while their story state holds.
        if (battleActive) {
            if (StoryController.getInstance().getState() >= 5 && StoryController.getInstance().getState() <= 7 || StoryController.getInstance().getState() == 31) {
                // A column 0 value of -1 skips the walk, and column 1 changing from 0 to 1 on
                // arrival keeps the walk from running again.
                if (GameState.party[this.battleIndex][0] != -1 && GameState.party[this.battleIndex][1] == 0) {
                    boolean moved = tryMoveTo(this.destX, this.destY, false, false);
                    // tick runs on every frame of the walk, including the frame where tryMoveTo
                    // reports arrival.
                    tick();
                    if (moved) {
                        // Both queues are emptied, so recordState has no records from before
                        // arrival to replay.
                        this.owner.actionQueue.removeAllElements();
                        this.actionQueue.removeAllElements();
                        setDirection(this.startDir);
                        GameState.party[this.battleIndex][1] = 1;
                        setActionKind(0);
                        applyState();
                    }
                }
                return;
            }
            if (StoryController.getInstance().getState() == 22) {
                if (GameState.party[this.battleIndex][0] != -1 && GameState.party[this.battleIndex][1] == 0) {
                    boolean moved = tryMoveTo(this.destX, this.destY, false, false);
                    tick();
                    if (moved) {
                        // A fresh queue with BattleScreen as owner means recordState follows
                        // BattleScreen's queue from here on.
                        this.actionQueue = new Queue();
                        this.owner = BattleScreen.getInstance();
                        setActionKind(1);
                        GameState.party[this.battleIndex][1] = 1;
                        // Story state 21 is outside every state tested above, so this branch does
                        // not run again.
                        StoryController.getInstance().setState((byte) 21);
                    }
                }
                return;
            }
        }
        switch (getActionKind()) {
            case 0:
                // The unit follows its owner only during battle; outside battle, action kind 0
                // only animates and kind 1 only ticks.
                if (battleActive) {
                    recordState(this.owner, 20);
                }
                applyState();
                return;
            case 1:
                if (battleActive) {
                    recordState(this.owner, 20);
                }
                tick();
                return;
            case 2:
            default:
                return;
            case 3:
                applyDefaultState();
                return;
        }
    }

    // Replays the oldest recorded action of the target once its queue is long enough
    private void recordState(Actor target, int variance) {
        if (target == null) {
            return;
        }
        // The threshold is 20 divided by DIRECTION_OFFSETS[0][0] using integer division, minus
        // one. For example, an entry of 5 gives 3, so a record is taken once the owner's queue
        // holds four.
        if (target.actionQueue.size() > 20 / DIRECTION_OFFSETS[0][0] - 1) {
            ActionRecord record = (ActionRecord) target.actionQueue.pop();
            setDirection(record.type);
            setActionKind(record.value);
            this.pixelX = record.duration;
            this.pixelY = record.param;
            this.selected = record.active;
            // The copied state is pushed onto this unit's own queue, so that queue carries the
            // same trail the owner's queue had.
            this.actionQueue.addElement(new ActionRecord(this.direction, getActionKind(), this.pixelX, this.pixelY, this.selected));
            return;
        }
        // With too few records the unit falls back to action kind 0 and keeps its position.
        setActionKind(0);
    }

    public final void applyState() {
        advanceFrame();
        // Direction 0 selects attackAnim, 1 and 3 select walkAnim, and 2 selects idleAnim; any
        // other direction keeps the current slot. With the constructor's values, only directions 1
        // and 3 give a non-negative slot (0).
        switch (this.direction) {
            case 0:
                setAnimState(this.attackAnim);
                return;
            case 1:
            case 3:
                setAnimState(this.walkAnim);
                return;
            case 2:
                setAnimState(this.idleAnim);
                return;
            default:
                return;
        }
    }

    /**
     * Uses eventId, which the constructor sets to 2, whatever the direction is.
     */
    public final void applyDefaultState() {
        advanceFrame();
        setAnimState(this.eventId);
    }

    /**
     * Clearing instance makes the next getInstance build a new unit that rereads stageId and loads
     * the sprite set again.
     */
    public final void unload() {
        SpriteBank.getInstance().unload2300();
        instance = null;
    }

    public void selectAnim() {
        applyState();
    }

    public void openSpecialScreen() {
        applyDefaultState();
    }
}
