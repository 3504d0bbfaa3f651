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

/**
 * Single boss actor that can trail another actor by replaying its recorded moves, and is driven by
 * story states during battle.
 */
public final class BossUnit extends Actor {
    private static BossUnit instance = null;
    public static int stageId = 0;
    public static boolean battleActive = false;

    /**
     * Created lazily; release() clears it so the next call builds a fresh boss reading the current
     * stageId.
     */
    public static BossUnit getInstance() {
        if (instance == null) {
            instance = new BossUnit();
        }
        return instance;
    }

    /**
     * stageId must be set before the first getInstance(), because it names the DataReader row read
     * here.
     */
    public BossUnit() {
        int i = stageId;
        this.animType0 = -1;
        this.animType1 = 0;
        this.animType2 = -1;
        this.animType3 = -1;
        this.animType4 = 1;
        this.animType5 = -1;
        this.animType6 = -1;
        this.animType7 = 0;
        this.animType8 = -1;
        this.animType9 = -1;
        this.animType10 = 3;
        this.animType11 = -1;
        this.animType12 = 2;
        this.animType13 = -1;
        this.animType14 = 4;
        this.animType15 = -1;
        this.animType16 = -1;
        this.animType17 = -1;
        this.animType18 = -1;
        this.animType19 = -1;
        this.animType20 = 5;
        this.animType21 = -1;
        SpriteBank.getInstance().load2300();
        this.name = "魔族队长";
        // Fields come from the same row layout as EnemyUnit: role, id, x offset by map height, y,
        // direction.
        setRoleId(NpcData.getCell(i, 0));
        setSkillId((short) NpcData.getCell(i, 1));
        this.pixelX = NpcData.getCell(i, 2) - TileMap.mapPixelHeight;
        this.pixelY = NpcData.getCell(i, 3);
        setDirection((byte) NpcData.getCell(i, 6));
        setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        setActionKind(0);
        setActive(true);
        // The boss starts outside battle behaviour until battleActive is set elsewhere.
        battleActive = false;
        applyState();
        System.out.println("aaaaa     getCurState()=====" + getActionKind());
    }

    @Override
    public final void paint(Graphics g) {
        if (!this.active || SpriteBank.getInstance().image2300 == null) {
            return;
        }
        if (this.pixelX < TileMap.getInstance().viewX - 20 || this.pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 || this.pixelY < TileMap.getInstance().viewY || this.pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
            return;
        }
        // Kinds 0, 1 and 3 draw the same frame; kind 2 and unknown kinds draw nothing.
        switch (getActionKind()) {
            case 0:
                drawSprite(g, load1000(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                return;
            case 1:
                drawSprite(g, load1000(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                return;
            case 2:
            default:
                return;
            case 3:
                drawSprite(g, load1000(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                return;
        }
    }

    @Override
    public final void update() {
        if (!this.active) {
            return;
        }
        if (battleActive) {
            // Story states 5 to 7 and 31 make the boss walk to a target and then resume following
            // its owner.
            if (StoryController.getInstance().getState() >= 5 && StoryController.getInstance().getState() <= 7 || StoryController.getInstance().getState() == 31) {
                // Flag column 0 not -1 enables the move; column 1 going from 0 to 1 makes it
                // happen only once per battle index.
                if (GameState.party[this.battleIndex][0] != -1 && GameState.party[this.battleIndex][1] == 0) {
                    boolean moved = tryMoveTo(this.destX, this.destY, false, false);
                    cancelSelect();
                    if (moved) {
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
            // Story state 22 walks the boss, then puts it under the battle screen with an empty
            // queue and moves the story on to 21.
            if (StoryController.getInstance().getState() == 22) {
                if (GameState.party[this.battleIndex][0] != -1 && GameState.party[this.battleIndex][1] == 0) {
                    boolean moved = tryMoveTo(this.destX, this.destY, false, false);
                    cancelSelect();
                    if (moved) {
                        this.actionQueue = new Queue();
                        this.owner = BattleScreen.getInstance();
                        setActionKind(1);
                        GameState.party[this.battleIndex][1] = 1;
                        StoryController.getInstance().setState((byte) 21);
                    }
                }
                return;
            }
        }
        switch (getActionKind()) {
            case 0:
                if (battleActive) {
                    recordState(this.owner, 20);
                }
                applyState();
                return;
            case 1:
                if (battleActive) {
                    recordState(this.owner, 20);
                }
                cancelSelect();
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
        // With an offset of 1 the threshold is 20 / 1 - 1 = 19, so replay starts once more than 19
        // records are queued.
        if (target.actionQueue.size() > 20 / DIRECTION_OFFSETS[0][0] - 1) {
            ActionRecord record = (ActionRecord) target.actionQueue.pop();
            setDirection(record.type);
            setActionKind(record.value);
            this.pixelX = record.duration;
            this.pixelY = record.param;
            this.selected = record.active;
            // Records this actor's own new state so anything following it can trail it in the same
            // way.
            this.actionQueue.addElement(new ActionRecord(this.direction, getActionKind(), this.pixelX, this.pixelY, this.selected));
            return;
        }
        setActionKind(0);
    }

    public final void applyState() {
        loadSpHuo();
        switch (this.direction) {
            case 0:
                setAnimState(this.animType2);
                return;
            case 1:
            case 3:
                setAnimState(this.animType1);
                return;
            case 2:
                setAnimState(this.animType0);
                return;
            default:
                return;
        }
    }

    /**
     * Used for action kind 3 and always shows the retreat animation.
     */
    public final void applyDefaultState() {
        loadSpHuo();
        setAnimState(this.animType12);
    }

    /**
     * Frees the shared 2300 sprite set, which regular enemies of that group also draw from.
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
