package game.stage;

import battle.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import app.actor.Actor;
import game.player.Player;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.map.TileMap;
import game.story.StoryController;
import app.util.FixedMath;
import app.util.ResourceUtil;

/**
 * An actor whose stats, waypoints and sprite tables are copied from the shared GameData instance
 * when it is built; loadCharacter can later overwrite the stats from the stat table.
 */
public class Unit extends Actor {

    public String name = null;
    
    private int maxSteps = 0;

    private int attackRange = 0;

    private int detectRange = 0;

    public int level = 1;

    public int maxHp2 = 0;
    
    public int maxMp2 = 0;

    public int attack = 0;

    public int defense = 0;

    public int speed = 0;

    public int magic = 0;

    public int resistance = 0;

    public int agility = 0;

    public int luck = 0;

    public int accuracy = 0;

    public int evasion = 0;

    public int criticalRate = 0;

    public int skillPower = 0;

    public int expGain = 0;
    
    public int dropRate = 0;

    public int sightRange = 0;

    public int respawnTime = 0;

    public int hp = 0;

    private int mp = 0;

    public int waitTimer = 0;

    public int state = 0;

    private int moveDir = 0;

    private int idleCounter = 0;

    private boolean justMoved = false;

    public short animFrame = 0;

    private int stepCount;

    /**
     * Reads every field from the GameData singleton, so that instance must already hold this
     * unit's record before construction; the unit starts active but hidden.
     */
    public Unit() {
        setRoleId(GameData.getInstance().roleId);
        setAnimState(GameData.getInstance().animState);
        this.name = GameData.getInstance().name;
        this.maxSteps = GameData.getInstance().maxSteps;
        this.attackRange = GameData.getInstance().attackRange;
        this.detectRange = GameData.getInstance().detectRange;
        this.maxHp2 = GameData.getInstance().maxHp2;
        this.maxMp2 = GameData.getInstance().maxMp2;
        this.attack = GameData.getInstance().attack;
        this.defense = GameData.getInstance().defense;
        this.speed = GameData.getInstance().speed;
        this.magic = GameData.getInstance().magic;
        this.resistance = GameData.getInstance().resistance;
        this.agility = GameData.getInstance().agility;
        this.luck = GameData.getInstance().luck;
        GameData.getInstance();
        this.accuracy = GameData.getInstance().accuracy;
        this.evasion = GameData.getInstance().evasion;
        this.criticalRate = GameData.getInstance().criticalRate;
        this.skillPower = GameData.getInstance().skillPower;
        this.expGain = GameData.getInstance().expGain;
        this.dropRate = GameData.getInstance().dropRate;
        this.sightRange = GameData.getInstance().sightRange;
        this.respawnTime = GameData.getInstance().respawnTime;
        // Each waypoint x is shifted left by TileMap.mapPixelHeight, while y is copied unchanged;
        // waypoint 0 becomes the starting pixel position.
        this.waypoints[0][0] = GameData.getInstance().positions[0][0] - TileMap.mapPixelHeight;
        this.waypoints[0][1] = GameData.getInstance().positions[0][1];
        this.waypoints[1][0] = GameData.getInstance().positions[1][0] - TileMap.mapPixelHeight;
        this.waypoints[1][1] = GameData.getInstance().positions[1][1];
        this.waypoints[2][0] = GameData.getInstance().positions[2][0] - TileMap.mapPixelHeight;
        this.waypoints[2][1] = GameData.getInstance().positions[2][1];
        this.waypoints[3][0] = GameData.getInstance().positions[3][0] - TileMap.mapPixelHeight;
        this.waypoints[3][1] = GameData.getInstance().positions[3][1];
        this.waypoints[4][0] = GameData.getInstance().positions[4][0] - TileMap.mapPixelHeight;
        this.waypoints[4][1] = GameData.getInstance().positions[4][1];
        pixelX = this.waypoints[0][0];
        pixelY = this.waypoints[0][1];
        this.frameSet = GameData.getInstance().frames;
        this.mapTable = GameData.getInstance().mapTable;
        this.dataTable = GameData.getInstance().dataTable;
        setActive(true);
        visible = false;
    }

    public void onInit() {
    }

    /**
     * Does nothing while resources are loading; otherwise places the unit on the tile under its
     * pixel position, spawns it at GameData's spawn index and resets it to action kind 1, state 0,
     * with no wait.
     */
    public final void startAction() {
        if (ResourceLoader.isLoading())
            return;
        this.dirIndex = 1;
        // isoTileX and isoTileY take the y coordinate first, then x.
        setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        spawnAt(GameData.getInstance().spawnIndex);
        setActionKind(1);
        this.state = 0;
        this.waitTimer = 0;
    }

    /**
     * Draws nothing when inactive or when the image is null.
     */
    public final void drawVisible(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        if (!this.active || img == null)
            return;
        // outside the battle, skip units that are off the visible part of the map
        if (!BattleScreen.loaded) {
            int drawX = this.pixelX;
            TileMap.getInstance();
            // The horizontal margin is 20 pixels on each side; vertically there is none above the
            // view but 70 below it.
            if (drawX < TileMap.viewX - 20) {
                return;
            }
            drawX = this.pixelX;
            TileMap.getInstance();
            int edge = TileMap.viewX;
            TileMap.getInstance();
            if (drawX > edge + TileMap.viewWidth + 20) {
                return;
            }

            drawX = this.pixelY;
            TileMap.getInstance();
            if (drawX < TileMap.viewY) {
                return;
            }
            drawX = this.pixelY;
            TileMap.getInstance();
            edge = TileMap.viewY;
            TileMap.getInstance();
            if (drawX > edge + TileMap.viewHeight + 70) {
                return;
            }
        }
        // Action kind 1 uses state to pick the drawing: 0 draws the standing pose, 1 and 2 draw
        // the current animation frame.
        switch (getActionKind()) {
            case 0:
                drawStand(g, img, palette, frames, dataTable);
                break;

            case 1:
                switch (state) {
                    case 0:
                        drawStand(g, img, palette, frames, dataTable);
                        break;
                    case 1:
                        drawFrame(g, img, palette, frames, dataTable);
                        break;
                    case 2:
                        drawFrame(g, img, palette, frames, dataTable);
                        break;
                }
                break;

            case 2:
                drawWalk(g, img, palette, frames, dataTable);
                break;

            case 3:
                drawSprite(g, load1000(), img, palette, frames, dataTable);
                break;

            default:
                break;
        }
    }

    /**
     * Inside the battle screen the alternate frame drawing is used, outside it the normal one.
     */
    public final void drawStand(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        if (BattleScreen.loaded)
            drawSkill(g, load1000(), img, palette, frames, dataTable);
        else
            drawSprite(g, load1000(), img, palette, frames, dataTable);
    }

    private void drawFrame(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        drawSprite(g, load1000(), img, palette, frames, dataTable);
    }
    
    public final void drawWalk(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        if (BattleScreen.loaded)
            drawSkill(g, load1000(), img, palette, frames, dataTable);
        else {
            drawSprite(g, load1000(), img, palette, frames, dataTable);
        }
    }
    
    /**
     * Per-tick update for an active unit. A positive waitTimer counts down only while no
     * priorities are selected, and holds the unit at action kind 1, state 0.
     */
    public final void unload2507()
    {
        if(!active)
            return;
        if(GameState.battleScreen.selectedPriorities == 0 && waitTimer > 0)
        {
            waitTimer--;
            setActionKind(1);
            state = 0;
        }
        switch(getActionKind())
        {
        case 0:
            load2302();
            break;

        case 1:
            // Looks for a target only when no priorities are selected and the wait has run out.
            if(GameState.battleScreen.selectedPriorities <= 0 && waitTimer <= 0)
            {
                int cursorX = Player.getInstance().getCursorX();
                int cursorY = Player.getInstance().getCursorY();
                boolean inReach = false;
                // The cursor is within reach when it is inside detectRange pixels and either
                // shares a tile or is one tile straight away along one axis, or every tile in the
                // box between the two tiles passes isInteractable.
                if(distanceTo(cursorX, cursorY) <= detectRange)
                {
                    int startX = TileMap.isoTileX(cursorY, cursorX);
                    int startY = TileMap.isoTileY(cursorY, cursorX);
                    int endX = TileMap.isoTileX(pixelY, pixelX);
                    int endY = TileMap.isoTileY(pixelY, pixelX);
                    if(Math.abs(startX - endX) == 0 && Math.abs(startY - endY) <= 1)
                    {
                        inReach = true;
                    } else
                    if(Math.abs(startX - endX) <= 1 && Math.abs(startY - endY) == 0)
                    {
                        inReach = true;
                    } else
                    {
                        // Sorting both ranges lets the scan run from low to high tile indices
                        // whatever the relative position.
                        if(startX > endX)
                        {
                            int swap = startX;
                            startX = endX;
                            endX = swap;
                        }
                        if(startY > endY)
                        {
                            int swap = startY;
                            startY = endY;
                            endY = swap;
                        }
                        // every tile in the rectangle between both positions has to be passable
                        inReach = true;
                        scan:
                        for(int tileY = startY; tileY <= endY; tileY++)
                        {
                            for(int tileX = startX; tileX <= endX; tileX++)
                                if(!TileMap.isInteractable(tileX, tileY))
                                {
                                    inReach = false;
                                    break scan;
                                }
                        }
                    }
                }
                if(inReach)
                {
                    boolean canAct;
                    // No action is queued while the story is in a positive state, or while its
                    // current step has type 2 or 4.
                    if(StoryController.getInstance().getState() > 0)
                    {
                        canAct = false;
                    } else
                    if(StoryController.getInstance().steps != null && StoryController.getInstance().getState() == 0)
                    {
                        StoryController.getInstance().findStep();
                        short index;
                        if((index = StoryController.getInstance().index) != -1 && (StoryController.getInstance().steps[index][1] == 2 || StoryController.getInstance().steps[index][1] == 4))
                            canAct = false;
                        else
                            canAct = true;
                    } else
                    {
                        canAct = true;
                    }
                    if(canAct)
                        GameState.battleScreen.queueAction(0, (short)getTypeId(), (short)load2506(), (short)-1, (short)-1, (short)-1, (short)-1, 0, -1, -1);
                } else
                {
                    setActionKind(1);
                }
                switch(getActionKind())
                {
                case 1:
                    cursorX = Player.getInstance().getCursorX();
                    cursorY = Player.getInstance().getCursorY();
                    // stepCount is increased on every check, so chasing stops once it passes
                    // maxSteps; a successful waypoint move resets it to 0.
                    if(distanceTo(cursorX, cursorY) <= attackRange && stepCount++ <= maxSteps)
                    {
                        state = 2;
                        justMoved = false;
                        break;
                    }
                    // Out of attack range: roams (state 1) unless it has just moved, in which case
                    // it idles (state 0) until load2302 clears justMoved.
                    if(!justMoved)
                    {
                        state = 1;
                        break;
                    }
                    state = 0;
                    break;

                default:
                    break;
                }
            }
            switch(state)
            {
            case 0:
                load2302();
                break;

            case 1:
                idleCounter = 0;
                // standing on a waypoint: head for one of its two neighbours at random
                for(int i = 0, count = waypoints.length; i < count; i++)
                    if(pixelX == waypoints[i][0] && pixelY == waypoints[i][1])
                        switch(i)
                        {
                        case 0:
                            moveDir = (ResourceUtil.randomBelow(2) != 0 ? 4 : 1);
                            break;

                        case 1:
                            moveDir = (ResourceUtil.randomBelow(2) != 0 ? 2 : 0);
                            break;

                        case 2:
                            moveDir = (ResourceUtil.randomBelow(2) != 0 ? 3 : 1);
                            break;

                        case 3:
                            moveDir = (ResourceUtil.randomBelow(2) != 0 ? 4 : 2);
                            break;

                        case 4:
                            moveDir = (ResourceUtil.randomBelow(2) != 0 ? 3 : 0);
                            break;

                        default:
                            break;
                        }

                if(tryMoveTo(waypoints[moveDir][0], waypoints[moveDir][1], false, true))
                {
                    justMoved = true;
                    idleCounter = 0;
                    stepCount = 0;
                }
               
                load2400();
                break;

            case 2:
                // State 2 moves straight toward the player's cursor.
                tryMoveTo(Player.getInstance().cursorX, Player.getInstance().cursorY, false, false);
                load2400();
                break;

            default:
                break;
            }
            break;

        case 2:
            onMove();
            break;

        case 3:
            loadSpHuo();
            switch(stance)
            {
            case 0:
                setAnimState(animType18);
                break;

            case 1:
            case 3:
                setAnimState(animType17);
                break;

            case 2:
                setAnimState(animType16);
                break;

            default:
                break;
            }
            break;

        case 4:
            onIdle();
            break;

        case 10:
            onAnimate();
            break;

        default:
            break;
        }
    }

    public void onIdle()
    {
    }

    public void onMove()
    {
    }
    
    /**
     * Picks the idle animation for the current stance, with altLayout choosing between two sets.
     * Does nothing while resources are loading.
     */
    public final void load2302() {
        if (ResourceLoader.isLoading())
            return;
        loadSpHuo();
        switch (this.stance) {
            case 0:
                if (GameState.altLayout) {
                    setAnimState(animType8);
                    break;
                }
                setAnimState(animType2);
                break;

            case 1:
            case 3:
                if (GameState.altLayout) {
                    setAnimState(animType7);
                    break;
                }
                setAnimState(this.animType1);
                break;

            case 2:
                if (GameState.altLayout) {
                    setAnimState(animType6);
                    break;
                }
                setAnimState(animType0);
                break;

            default:
                break;
        }
        // After 20 idle ticks justMoved clears, which lets the unit roam again.
        this.idleCounter++;
        if (this.idleCounter >= 20) {
            this.justMoved = false;
            this.idleCounter = 0;
        }
    }
    
    /**
     * Returns the rounded straight-line pixel distance, computed in fixed point. The parameter
     * names are swapped against their use: callers pass x first, and it is compared with pixelX.
     */
    private int distanceTo(int targetPixelY, int targetPixelX) {
        int dx = FixedMath.toFixed(targetPixelY);
        int dy = FixedMath.toFixed(targetPixelX);
        int dPixelX = FixedMath.toFixed(this.pixelX);
        int dPixelY = FixedMath.toFixed(this.pixelY);
        dx = FixedMath.sub(dx, dPixelX);
        dy = FixedMath.sub(dy, dPixelY);
        dx = FixedMath.toInt(FixedMath.sqrt(Math.abs(Math.abs(FixedMath.mul(dx, dx)) + Math.abs(FixedMath.mul(dy, dy)))));
        return dx;
    }

    public void onAnimate()
    {
    }
    
    /**
     * Ids from 1000 to 1999 use GameData names[id % 1000] and row id % 1000, with a level bonus of
     * 0 to 2; listed special ids map to fixed rows; any other id keeps row 0. Example: id 1005
     * uses row 5 and gets a level of 5, 6 or 7.
     */
    public final void loadCharacter(short id) {
        int i = 0;
        if (id >= 1000 && id < 2000) {
            int k = id % 1000;
            i += k;
            this.name = GameData.getInstance().names[i];
        } else {
            switch (id) {
                case 1:
                    i += 21;
                    this.name = "姬乐";
                    break;

                case 2:
                    this.name = "逍遥";
                    // For id 2, the row depends on the stage code: row 19 for stage 6, row 20 for
                    // stage 30, otherwise row 0.
                    if (GameState.stageCode == 6) {
                        i += 19;
                        break;
                    }
                    if (GameState.stageCode == 30) {
                        i += 20;
                    }
                    break;

                case 3:
                    i += 22;
                    this.name = "孤影";
                    break;

                case 2400:
                    i += 13;
                    this.name = "风后灵";
                    break;
                case 2401:
                    i += 14;
                    this.name = "鬼门教主";
                    break;
                case 2403:
                    i += 15;
                    this.name = "魔炼神农";
                    break;
                case 2404:
                    i += 16;
                    this.name = "天雷神龙";
                    break;
                case 2405:
                    i += 17;
                    this.name = "异魔无心";
                    break;
                case 2406:
                    i += 18;
                    this.name = "卫兵";
                    break;
                default:
                    break;
            }
        }
        if (id >= 1000 && id < 2000) {
            this.level = GameData.getStat(i, 4);
            this.level += ResourceUtil.randomNonNegative() % 3;
        } else {
            this.level = GameData.getStat(i, 4);
        }
        this.maxHp2 = GameData.getStat(i, 5);
        this.maxMp2 = GameData.getStat(i, 6);
        this.attack = GameData.getStat(i, 7);
        this.defense = GameData.getStat(i, 8);
        this.speed = GameData.getStat(i, 9);
        this.magic = GameData.getStat(i, 10);
        this.resistance = GameData.getStat(i, 11);
        this.agility = GameData.getStat(i, 12);
        this.luck = GameData.getStat(i, 13);
        // Column 14 is skipped; columns 4 to 22 fill the stats in declaration order.
        this.accuracy = GameData.getStat(i, 15);
        this.evasion = GameData.getStat(i, 16);
        this.criticalRate = GameData.getStat(i, 17);
        this.skillPower = GameData.getStat(i, 18);
        this.expGain = GameData.getStat(i, 19);
        this.dropRate = GameData.getStat(i, 20);
        this.sightRange = GameData.getStat(i, 21);
        this.respawnTime = GameData.getStat(i, 22);
        // HP and MP start full, clamped so they are never negative.
        this.hp = this.maxHp2;
        if (this.hp < 0)
            this.hp = 0;
        this.mp = this.maxMp2;
        if (this.mp < 0)
            this.mp = 0;
        setSkillId(id);
    }

    /**
     * HP never drops below zero. A negative dmg raises hp with no upper cap.
     */
    public final void takeDamage(int dmg) {
        this.hp -= dmg;
        if (this.hp < 0)
            this.hp = 0;
    }

}
