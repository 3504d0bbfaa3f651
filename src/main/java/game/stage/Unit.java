/*
 * A map or battle creature whose stats come from MonsterTable, either from the table's current row
 * at construction or from a chosen row through loadCharacter; its five patrol waypoints always
 * come from the current row. update drives everything through updateUnit, which switches on the
 * action kind. Kind 1 runs a small state machine (stand, roam between waypoints, chase the
 * app.battle2 screen position) and raises a battle action when that position is close and
 * reachable, while kinds 2, 4 and 10 call overridable hooks. drawVisible mirrors the same switch
 * for painting. startAction places the unit on its spawn waypoint and switches it into kind 1.
 */
package game.stage;

import game.battle.BattleScreen;
import game.battle.GameState;
import game.battle.ResourceLoader;
import app.actor.Actor;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.map.TileMap;
import game.story.StoryController;
import app.util.FixedMath;
import app.util.ResourceUtil;

public class Unit extends Actor {

    
    /**
     * Cap on consecutive chase updates, checked against stepCount; it is taken from the table's
     * spawnRate column.
     */
    private int maxSteps = 0;

    /**
     * Pixel distance within which the unit chases instead of roaming.
     */
    private int attackRange = 0;

    /**
     * Pixel distance within which the reach test for raising a battle action runs; it is taken
     * from spawnInterval.
     */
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

    /**
     * Updates left during which the unit is held standing; it counts down only while the battle
     * has no selected priorities.
     */
    public int waitTimer = 0;

    /**
     * Sub-state used while the action kind is 1: 0 stands, 1 roams to a waypoint, 2 chases.
     */
    public int state = 0;

    /**
     * Index of the waypoint being walked to; it keeps its previous value when the unit stands on
     * no waypoint.
     */
    private int moveDir = 0;

    /**
     * Counts stand-animation calls; reaching 20 clears justMoved, and roaming resets it to 0.
     */
    private int idleCounter = 0;

    /**
     * Set after a successful waypoint move so that the unit rests before it roams again.
     */
    private boolean justMoved = false;

    /**
     * Effect frame counter stepped by subclass onAnimate overrides such as PlayerUnit's.
     */
    public short animFrame = 0;

    /**
     * Chase updates since the last successful waypoint move, which resets it to 0.
     */
    private int stepCount;

    /**
     * Field and column names do not match (attack takes exp, defense takes gold, and so on), so
     * trace each stat by its right-hand column.
     */
    public Unit() {
        setRoleId(MonsterTable.getInstance().mapIndex);
        // The type id is the row's monster id, by which the battle and the scenes find the unit.
        setSkillId((short) MonsterTable.getInstance().monsterId);
        setAnimState(MonsterTable.getInstance().elementType);
        this.name = MonsterTable.getInstance().monsterName;
        this.maxSteps = MonsterTable.getInstance().spawnRate;
        this.attackRange = MonsterTable.getInstance().attackRange;
        this.detectRange = MonsterTable.getInstance().spawnInterval;
        this.maxHp2 = MonsterTable.getInstance().hp;
        this.maxMp2 = MonsterTable.getInstance().mp;
        this.attack = MonsterTable.getInstance().exp;
        this.defense = MonsterTable.getInstance().gold;
        this.speed = MonsterTable.getInstance().level;
        this.magic = MonsterTable.getInstance().accuracy;
        this.resistance = MonsterTable.getInstance().evasion;
        this.agility = MonsterTable.getInstance().critRate;
        this.luck = MonsterTable.getInstance().moveRange;
        MonsterTable.getInstance();
        this.accuracy = MonsterTable.getInstance().attackSpeed;
        this.evasion = MonsterTable.getInstance().fireResist;
        this.criticalRate = MonsterTable.getInstance().waterResist;
        this.skillPower = MonsterTable.getInstance().iceResist;
        this.expGain = MonsterTable.getInstance().lightResist;
        this.dropRate = MonsterTable.getInstance().darkResist;
        this.sightRange = MonsterTable.getInstance().respawnTime;
        this.respawnTime = MonsterTable.getInstance().skillId;
        // Each waypoint x is shifted left by TileMap.mapOffsetX, while y is copied unchanged;
        // waypoint 0 becomes the starting pixel position.
        this.waypoints[0][0] = MonsterTable.getInstance().spriteFrames[0][0] - TileMap.mapOffsetX;
        this.waypoints[0][1] = MonsterTable.getInstance().spriteFrames[0][1];
        this.waypoints[1][0] = MonsterTable.getInstance().spriteFrames[1][0] - TileMap.mapOffsetX;
        this.waypoints[1][1] = MonsterTable.getInstance().spriteFrames[1][1];
        this.waypoints[2][0] = MonsterTable.getInstance().spriteFrames[2][0] - TileMap.mapOffsetX;
        this.waypoints[2][1] = MonsterTable.getInstance().spriteFrames[2][1];
        this.waypoints[3][0] = MonsterTable.getInstance().spriteFrames[3][0] - TileMap.mapOffsetX;
        this.waypoints[3][1] = MonsterTable.getInstance().spriteFrames[3][1];
        this.waypoints[4][0] = MonsterTable.getInstance().spriteFrames[4][0] - TileMap.mapOffsetX;
        this.waypoints[4][1] = MonsterTable.getInstance().spriteFrames[4][1];
        pixelX = this.waypoints[0][0];
        pixelY = this.waypoints[0][1];
        setActive(true);
        hidden = true;
    }

    public void onReset() {
    }

    /**
     * Ignored while ResourceLoader is loading, so a call during a load leaves the unit where it
     * was.
     */
    public final void startAction() {
        if (ResourceLoader.isLoading())
            return;
        this.dirIndex = 1;
        setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        // spawnLimit must be a valid waypoint index, 0 to 4 for the rows the constructor fills.
        spawnAt(MonsterTable.getInstance().spawnLimit);
        setActionKind(1);
        this.state = 0;
        this.waitTimer = 0;
    }

    public final void drawVisible(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        if (!this.active || img == null)
            return;
        // outside the battle, skip units that are off the visible part of the map
        if (!BattleScreen.loaded) {
            int drawX = this.pixelX;
            TileMap.getInstance();
            // The margins are 20 pixels left and right, none above and 70 below; e.g. with viewX
            // 100 and viewWidth 176, pixelX from 80 to 296 still draws.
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
        // Kind 1 draws the stand pose in state 0 and the sprite frame while roaming or chasing;
        // kind 3 draws the frame of the current anim state directly.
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
                drawSprite(g, getAnimState(), img, palette, frames, dataTable);
                break;

            default:
                break;
        }
    }

    /**
     * In battle the current anim state is drawn through drawFrameAt and elsewhere through
     * drawSprite; drawWalk makes the same choice.
     */
    public final void drawStand(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        if (BattleScreen.loaded)
            drawFrameAt(g, getAnimState(), img, palette, frames, dataTable);
        else
            drawSprite(g, getAnimState(), img, palette, frames, dataTable);
    }

    private void drawFrame(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        drawSprite(g, getAnimState(), img, palette, frames, dataTable);
    }
    
    public final void drawWalk(Graphics g, Image img, short[] palette, short[][] frames, short[][] dataTable) {
        if (BattleScreen.loaded)
            drawFrameAt(g, getAnimState(), img, palette, frames, dataTable);
        else {
            drawSprite(g, getAnimState(), img, palette, frames, dataTable);
        }
    }
    
    /**
     * The action kind picks the branch. Kind 1 first decides a state from the screen position and
     * then acts on that state within the same call.
     */
    public final void updateUnit()
    {
        if(!active)
            return;
        // A pending wait holds the unit standing; e.g. waitTimer 3 stands for two updates and
        // decides again on the third, because the count reaches 0 before the check below.
        if(GameState.battle.selectedPriorities == 0 && waitTimer > 0)
        {
            waitTimer--;
            setActionKind(1);
            state = 0;
        }
        switch(getActionKind())
        {
        case 0:
            selectStandAnim();
            break;

        case 1:
            if(GameState.battle.selectedPriorities <= 0 && waitTimer <= 0)
            {
                int cursorX = app.battle2.BattleScreen.getInstance().getX();
                int cursorY = app.battle2.BattleScreen.getInstance().getY();
                boolean inReach = false;
                // distanceTo compares its first argument with pixelX and its second with pixelY,
                // so the cursor x goes first.
                if(distanceTo(cursorX, cursorY) <= detectRange)
                {
                    int startX = TileMap.isoTileX(cursorY, cursorX);
                    int startY = TileMap.isoTileY(cursorY, cursorX);
                    int endX = TileMap.isoTileX(pixelY, pixelX);
                    int endY = TileMap.isoTileY(pixelY, pixelX);
                    // The same tile or one orthogonal step apart counts as reachable without
                    // scanning; diagonal or farther positions need the scan.
                    if(Math.abs(startX - endX) == 0 && Math.abs(startY - endY) <= 1)
                    {
                        inReach = true;
                    } else
                    if(Math.abs(startX - endX) <= 1 && Math.abs(startY - endY) == 0)
                    {
                        inReach = true;
                    } else
                    {
                        // Sorting the corners lets both loops count upward; e.g. tiles (4,5) and
                        // (2,3) scan columns 2 to 4 of rows 3 to 5, nine tiles in all.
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
                    // A positive story state blocks the action. At state 0 with steps loaded, the
                    // current step blocks it when its column 1 holds 2 or 4.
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
                    // The action carries this unit's sub type and type id; the remaining arguments
                    // are fixed.
                    if(canAct)
                        GameState.battle.setAction(0, (short)getSubType(), (short)getTypeId(), (short)-1, (short)-1, (short)-1, (short)-1, 0, -1, -1);
                } else
                {
                    setActionKind(1);
                }
                // The chase-or-roam choice is made only if the unit is still in kind 1 after any
                // action raised above.
                switch(getActionKind())
                {
                case 1:
                    cursorX = app.battle2.BattleScreen.getInstance().getX();
                    cursorY = app.battle2.BattleScreen.getInstance().getY();
                    // stepCount is bumped only when the target is in range. With maxSteps 3 the
                    // unit chases while the count before the bump is 0 to 3, i.e. for four
                    // updates, and then stops chasing until a waypoint move resets the count.
                    if(distanceTo(cursorX, cursorY) <= attackRange && stepCount++ <= maxSteps)
                    {
                        state = 2;
                        justMoved = false;
                        break;
                    }
                    // Out of attack range: roams (state 1) unless it has just moved, in which case
                    // it idles (state 0) until selectStandAnim clears justMoved.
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
            // When the decision above is skipped because battle priorities are selected, the
            // previously chosen state keeps acting.
            switch(state)
            {
            case 0:
                selectStandAnim();
                break;

            case 1:
                idleCounter = 0;
                // standing on a waypoint: head for one of its two neighbours at random
                for(int i = 0, count = waypoints.length; i < count; i++)
                    if(pixelX == waypoints[i][0] && pixelY == waypoints[i][1])
                        switch(i)
                        {
                        // The choices form a ring 0-1-2-3-4-0: each waypoint leads to one of the
                        // two indices beside it in that ring.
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

                // On success the unit is marked as just moved, and both the idle and the chase
                // counters restart.
                if(tryMoveTo(waypoints[moveDir][0], waypoints[moveDir][1], false, true))
                {
                    justMoved = true;
                    idleCounter = 0;
                    stepCount = 0;
                }
               
                tick();
                break;

            case 2:
                // State 2 heads straight for the app.battle2 screen's pixel position; its last
                // flag is false, unlike the roaming move.
                tryMoveTo(app.battle2.BattleScreen.getInstance().pixelX, app.battle2.BattleScreen.getInstance().pixelY, false, false);
                tick();
                break;

            default:
                break;
            }
            break;

        case 2:
            onMove();
            break;

        case 3:
            // Kind 3 only advances the frame and picks a per-direction pose from deadBack,
            // stateGuardB or stateGuard; directions 1 and 3 share one pose.
            advanceFrame();
            switch(direction)
            {
            case 0:
                setAnimState(deadBack);
                break;

            case 1:
            case 3:
                setAnimState(stateGuardB);
                break;

            case 2:
                setAnimState(stateGuard);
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

    /**
     * Hook for action kind 4; it is empty here.
     */
    public void onIdle()
    {
    }

    /**
     * Puts the unit on waypoint index and re-derives its tile.
     */
    private void spawnAt(int index) {
        pixelX = this.waypoints[index][0];
        pixelY = this.waypoints[index][1];
        syncTile();
    }

    /**
     * The idle chooser of a unit is selectStandAnim.
     */
    public void selectAnim() {
        selectStandAnim();
    }

    /**
     * Hook for action kind 2; PlayerUnit plays its walk animation here.
     */
    public void onMove()
    {
    }
    
    /**
     * Skipped while loading. Picks the stand pose for the facing (1 and 3 share one) and uses the
     * alternate set while GameState.altAnimOn is set. It counts calls so that 20 calls without a
     * reset clear justMoved and roaming can resume.
     */
    public final void selectStandAnim() {
        if (ResourceLoader.isLoading())
            return;
        advanceFrame();
        switch (this.direction) {
            case 0:
                if (GameState.altAnimOn) {
                    setAnimState(stateDie);
                    break;
                }
                setAnimState(attackAnim);
                break;

            case 1:
            case 3:
                if (GameState.altAnimOn) {
                    setAnimState(stateHitB);
                    break;
                }
                setAnimState(this.walkAnim);
                break;

            case 2:
                if (GameState.altAnimOn) {
                    setAnimState(stateHit);
                    break;
                }
                setAnimState(idleAnim);
                break;

            default:
                break;
        }
        this.idleCounter++;
        if (this.idleCounter >= 20) {
            this.justMoved = false;
            this.idleCounter = 0;
        }
    }
    
    /**
     * Works in fixed point: both offsets are squared, summed and square-rooted, then turned back
     * into whole pixels; offsets of 3 and 4 give 5, up to fixed-point rounding.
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

    /**
     * Hook for action kind 10; PlayerUnit steps its hit effect here.
     */
    public void onAnimate()
    {
    }
    
    /**
     * Picks a MonsterTable attribute row from the id and fills the name, level and stats from it;
     * the id itself becomes the type id at the end.
     */
    public final void loadCharacter(short id) {
        int i = 0;
        // Ids 1000 to 1999 use row id % 1000 and that row's name; e.g. 1005 uses row 5.
        if (id >= 1000 && id < 2000) {
            int k = id % 1000;
            i += k;
            this.name = MonsterTable.getInstance().monsterNames[i];
        } else {
            // Other ids map to fixed rows. Id 2 depends on the map (row 19 on map 6, row 20 on map
            // 30, otherwise row 0), and unknown ids fall to row 0 with the name left as it was.
            switch (id) {
                case 1:
                    i += 21;
                    this.name = "姬乐";
                    break;

                case 2:
                    this.name = "逍遥";
                    if (GameState.mapId == 6) {
                        i += 19;
                        break;
                    }
                    if (GameState.mapId == 30) {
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
            this.level = MonsterTable.getAttribute(i, 4);
            // Table-range ids get 0, 1 or 2 extra levels at random.
            this.level += ResourceUtil.randomNonNegative() % 3;
        } else {
            this.level = MonsterTable.getAttribute(i, 4);
        }
        this.maxHp2 = MonsterTable.getAttribute(i, 5);
        this.maxMp2 = MonsterTable.getAttribute(i, 6);
        this.attack = MonsterTable.getAttribute(i, 7);
        this.defense = MonsterTable.getAttribute(i, 8);
        this.speed = MonsterTable.getAttribute(i, 9);
        this.magic = MonsterTable.getAttribute(i, 10);
        this.resistance = MonsterTable.getAttribute(i, 11);
        this.agility = MonsterTable.getAttribute(i, 12);
        this.luck = MonsterTable.getAttribute(i, 13);
        // Column 14 is skipped; columns 15 to 22 follow.
        this.accuracy = MonsterTable.getAttribute(i, 15);
        this.evasion = MonsterTable.getAttribute(i, 16);
        this.criticalRate = MonsterTable.getAttribute(i, 17);
        this.skillPower = MonsterTable.getAttribute(i, 18);
        this.expGain = MonsterTable.getAttribute(i, 19);
        this.dropRate = MonsterTable.getAttribute(i, 20);
        this.sightRange = MonsterTable.getAttribute(i, 21);
        this.respawnTime = MonsterTable.getAttribute(i, 22);
        // HP and MP start full, floored at 0 so that a negative table value cannot start them
        // below zero.
        this.hp = this.maxHp2;
        if (this.hp < 0)
            this.hp = 0;
        this.mp = this.maxMp2;
        if (this.mp < 0)
            this.mp = 0;
        setSkillId(id);
    }

    /**
     * HP floors at 0; a negative dmg raises hp with no cap at maxHp2.
     */
    public final void takeDamage(int dmg) {
        this.hp -= dmg;
        if (this.hp < 0)
            this.hp = 0;
    }

    /**
     * The per-update entry point; all behaviour goes through updateUnit.
     */
    public void update() {
        updateUnit();
    }

    /**
     * The level read by the battle engine's level check on units of ids 1000 to 1012.
     */
    public short getLevel() {
        return (short) this.level;
    }
}
