/*
 * Builds a separate enemy actor from row battleIndex of NpcData and draws it from one of several
 * sprite sets, each shared by a group of type ids. The same grouping of ids appears in five
 * switches: loading and naming in the constructor, image lookup and drawing in paint, and freeing
 * in unload. An id left out of one of them loads, names, draws or frees nothing at that step.
 * Every group except type 2305 sets its unit's tile to state 1 on the TileMap. Paint, update and
 * unload do nothing while ResourceLoader reports loading, and only action kind 0 is animated or
 * drawn.
 */
package app.battle;

import app.actor.Actor;
import app.actor.SpriteBank;
import app.map.TileMap;
import game.battle.GameState;
import game.battle.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EnemyUnit extends Actor {
    /**
     * Column 1 both picks the sprite set to load and becomes the skill id; columns 0, 2, 3 and 6
     * give the role, pixel position and direction.
     */
    public EnemyUnit(int battleIndex) {
        // Load the sprite set shared by this enemy type
        switch (NpcData.getCell(battleIndex, 1)) {
            case 2304:
            case 2500:
            case 2501:
            case 2502:
            case 2504:
            case 2517:
            case 2519:
            case 2522:
            case 2523:
                SpriteBank.getInstance().load2300();
                break;
            case 2302:
                SpriteBank.getInstance().load2302();
                break;
            case 2303:
            case 2306:
                SpriteBank.getInstance().load2303();
                break;
            case 2503:
            case 2505:
            case 2508:
            case 2509:
            case 2510:
            case 2511:
            case 2513:
            case 2516:
            case 2520:
                SpriteBank.getInstance().load2503();
                break;
            case 2305:
                SpriteBank.getInstance().load2305();
                break;
            case 2506:
            case 2309:
            case 2310:
            case 2518:
            case 2512:
                SpriteBank.getInstance().load2506();
                break;
            case 2507:
            case 2307:
            case 2308:
            case 2515:
                SpriteBank.getInstance().load2507();
                break;
            case 2514:
            case 2521:
                SpriteBank.getInstance().load2514();
                break;
        }
        // An id missing from every case above loads no set, so paint later finds a null image and
        // draws nothing.
        setRoleId(NpcData.getCell(battleIndex, 0));
        setSkillId((short) NpcData.getCell(battleIndex, 1));
        // Column 2 is stored offset by the map's x offset, so it is shifted back here before the
        // tile position is derived from it.
        this.pixelX = NpcData.getCell(battleIndex, 2) - TileMap.mapOffsetX;
        this.pixelY = NpcData.getCell(battleIndex, 3);
        // The direction read from column 6 decides in applyState which animation slot is shown.
        setDirection((byte) NpcData.getCell(battleIndex, 6));
        // tileX and tileY set here are used by setTileState in the switch below, so this call must
        // come first.
        setTilePosition(TileMap.isoTileX(this.pixelY, this.pixelX), TileMap.isoTileY(this.pixelY, this.pixelX));
        // Action kind 0 is the only kind that update animates and paint draws.
        setActionKind(0);
        setActive(true);
        // Every slot starts at -1, so a type gets only the slots its group sets below and the rest
        // stay at -1.
        this.idleAnim = -1;
        this.walkAnim = -1;
        this.attackAnim = -1;
        this.guardFront = -1;
        this.deathAnim = -1;
        this.guardBack = -1;
        this.stateHit = -1;
        this.stateHitB = -1;
        this.stateDie = -1;
        this.walkBack = -1;
        this.walkSide = -1;
        this.walkFront = -1;
        this.eventId = -1;
        this.attackFront = -1;
        this.attackSide = -1;
        this.attackBack = -1;
        this.stateGuard = -1;
        this.stateGuardB = -1;
        this.deadBack = -1;
        this.stateStart = -1;
        this.stateBreak = -1;
        this.stateEnd = -1;
        // Switches on getTypeId, and its groups mirror the loading switch above. An id listed in
        // only one of the two gets a sprite set without a name and slots, or the reverse.
        switch (getTypeId()) {
            case 2304:
            case 2500:
            case 2501:
            case 2502:
            case 2504:
            case 2517:
            case 2519:
            case 2522:
            case 2523:
                // Within the group, each id picks its own name; 2304 and 2523 get the same name.
                if (getTypeId() == 2500) {
                    this.name = "碎角";
                } else if (getTypeId() == 2501) {
                    this.name = "牙鬼";
                } else if (getTypeId() == 2502) {
                    this.name = "啸魔";
                } else if (getTypeId() == 2504) {
                    this.name = "罗刹";
                } else if (getTypeId() == 2304) {
                    this.name = "卫兵";
                } else if (getTypeId() == 2517) {
                    this.name = "牛魔";
                } else if (getTypeId() == 2519) {
                    this.name = "风魔";
                } else if (getTypeId() == 2522) {
                    this.name = "破风";
                } else if (getTypeId() == 2523) {
                    this.name = "卫兵";
                }
                // These slot values are the ones BossUnit uses for the same sprite set, so walking
                // shows slot 0 and the event slot is 2.
                this.walkAnim = 0;
                this.deathAnim = 1;
                this.stateHitB = 0;
                this.walkSide = 3;
                this.eventId = 2;
                this.attackSide = 4;
                this.stateBreak = 5;
                // Sets the tile at tileX, tileY to state 1 on the shared TileMap; nothing in this
                // class sets it back.
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2302:
                // 2302 gets only idleAnim, so only direction 2 selects a real slot (0), while
                // directions 0, 1 and 3 select -1.
                this.name = "海王";
                this.idleAnim = 0;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2303:
            case 2306:
                // The default name is replaced for 2306; both ids share the idle-only slot setup.
                this.name = "凌虚子";
                if (getTypeId() == 2306) {
                    this.name = "云鬼";
                }
                this.idleAnim = 0;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2305:
                // 2305 is the only group that leaves its tile state unchanged. On map 4 it is also
                // made inactive, which stops paint from drawing it, while update itself does not
                // test active.
                this.name = "魔军师";
                this.walkAnim = 0;
                this.deathAnim = 1;
                if (GameState.mapId == 4) {
                    setActive(false);
                    break;
                }
                break;
            case 2506:
            case 2309:
            case 2310:
            case 2512:
            case 2518:
                // The 2506 and 2507 groups share one slot layout: idle 0, guard front 1, attack 2,
                // guard back 3. So direction 0 shows slot 2, direction 2 shows slot 0, and
                // directions 1 and 3 show -1.
                this.name = "邪灵子";
                if (getTypeId() == 2518) {
                    this.name = "乌牙子";
                } else if (getTypeId() == 2309) {
                    this.name = "黄泉渡者";
                } else if (getTypeId() == 2310) {
                    this.name = "狱门判官";
                } else if (getTypeId() == 2512) {
                    this.name = "炼鬼";
                }
                this.idleAnim = 0;
                this.attackAnim = 2;
                this.guardFront = 1;
                this.guardBack = 3;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2307:
            case 2308:
            case 2507:
            case 2515:
                this.name = "长牙妖";
                if (getTypeId() == 2307) {
                    this.name = "黑晶使者";
                } else if (getTypeId() == 2308) {
                    this.name = "守山妖";
                } else if (getTypeId() == 2515) {
                    this.name = "妖屠";
                }
                this.idleAnim = 0;
                this.attackAnim = 2;
                this.guardFront = 1;
                this.guardBack = 3;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2503:
            case 2509:
            case 2510:
            case 2516:
                this.name = "丽魔";
                if (getTypeId() == 2509) {
                    this.name = "柳";
                } else if (getTypeId() == 2510) {
                    this.name = "桐";
                } else if (getTypeId() == 2516) {
                    this.name = "铁扇";
                }
                this.walkAnim = 0;
                this.deathAnim = 1;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2505:
            case 2508:
            case 2511:
            case 2513:
            case 2520:
                this.name = "梦妖";
                if (getTypeId() == 2508) {
                    this.name = "猎鬼者";
                } else if (getTypeId() == 2511) {
                    this.name = "飞烟";
                } else if (getTypeId() == 2513) {
                    this.name = "花花";
                } else if (getTypeId() == 2520) {
                    this.name = "迷妖";
                }
                // This group draws from the same image2503 set as the group above but uses walk
                // slot 2 and death slot 3 instead of 0 and 1.
                this.walkAnim = 2;
                this.deathAnim = 3;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
            case 2514:
            case 2521:
                this.name = "海公公";
                if (getTypeId() == 2521) {
                    this.name = "四喜";
                }
                this.walkAnim = 0;
                this.deathAnim = 1;
                TileMap.getInstance().setTileState(this.tileX, this.tileY, 1);
                break;
        }
        // Picks the first animation from the direction just read from column 6.
        applyState();
    }

    @Override
    public final void paint(Graphics g) {
        // The image is looked up from the type first, so an unloaded set or an unknown id ends
        // drawing before the bounds test.
        Image image = null;
        if (ResourceLoader.isLoading()) {
            return;
        }
        switch (getTypeId()) {
            case 2304:
            case 2500:
            case 2501:
            case 2502:
            case 2504:
            case 2517:
            case 2519:
            case 2522:
            case 2523:
                image = SpriteBank.getInstance().image2300;
                break;
            case 2302:
                image = SpriteBank.getInstance().image2302;
                break;
            case 2303:
            case 2306:
                image = SpriteBank.getInstance().image2303;
                break;
            case 2503:
            case 2505:
            case 2508:
            case 2509:
            case 2510:
            case 2511:
            case 2513:
            case 2516:
            case 2520:
                image = SpriteBank.getInstance().image2503;
                break;
            case 2305:
                image = SpriteBank.getInstance().image2305;
                break;
            case 2506:
            case 2309:
            case 2310:
            case 2512:
            case 2518:
                image = SpriteBank.getInstance().image2506;
                break;
            case 2507:
            case 2307:
            case 2308:
            case 2515:
                image = SpriteBank.getInstance().image2507;
                break;
            case 2514:
            case 2521:
                image = SpriteBank.getInstance().image2514;
                break;
        }
        // A null image means the group's set is not loaded or the id has no case, so nothing is
        // drawn.
        if (!this.active || image == null) {
            return;
        }
        // Only draw when the unit lies within the visible view area (with margins)
        if (this.pixelX >= TileMap.getInstance().viewX - 20 && this.pixelX <= TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 20 && this.pixelY >= TileMap.getInstance().viewY && this.pixelY <= TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 70) {
            // Only action kind 0 draws; other kinds return. As an example of the bounds above,
            // viewY 50 and viewHeight 200 accept any pixelY from 50 to 320.
            switch (getActionKind()) {
                case 0:
                    // Each case passes its own set's image, pdata, frames and maps rather than the
                    // image found above, so this switch must list the same ids as the lookup
                    // switch.
                    switch (getTypeId()) {
                        case 2304:
                        case 2500:
                        case 2501:
                        case 2502:
                        case 2504:
                        case 2517:
                        case 2519:
                        case 2522:
                        case 2523:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2300, SpriteBank.getInstance().pdata2300, SpriteBank.getInstance().frames2300, SpriteBank.getInstance().maps2300);
                            return;
                        case 2302:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2302, SpriteBank.getInstance().pdata2302, SpriteBank.getInstance().frames2302, SpriteBank.getInstance().maps2302);
                            return;
                        case 2303:
                        case 2306:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2303, SpriteBank.getInstance().pdata2303, SpriteBank.getInstance().frames2303, SpriteBank.getInstance().maps2303);
                            return;
                        case 2305:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2305, SpriteBank.getInstance().pdata2305, SpriteBank.getInstance().frames2305, SpriteBank.getInstance().maps2305);
                            return;
                        case 2503:
                        case 2505:
                        case 2508:
                        case 2509:
                        case 2510:
                        case 2511:
                        case 2513:
                        case 2516:
                        case 2520:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2503, SpriteBank.getInstance().pdata2503, SpriteBank.getInstance().frames2503, SpriteBank.getInstance().maps2503);
                            return;
                        case 2506:
                        case 2309:
                        case 2310:
                        case 2512:
                        case 2518:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2506, SpriteBank.getInstance().pdata2506, SpriteBank.getInstance().frames2506, SpriteBank.getInstance().maps2506);
                            return;
                        case 2507:
                        case 2307:
                        case 2308:
                        case 2515:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2507, SpriteBank.getInstance().pdata2507, SpriteBank.getInstance().frames2507, SpriteBank.getInstance().maps2507);
                            return;
                        case 2514:
                        case 2521:
                            drawSprite(g, getAnimState(), SpriteBank.getInstance().image2514, SpriteBank.getInstance().pdata2514, SpriteBank.getInstance().frames2514, SpriteBank.getInstance().maps2514);
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public final void update() {
        // While resources load, frames do not advance, in line with paint, which also skips then.
        if (ResourceLoader.isLoading()) {
            return;
        }
        // Only action kind 0 advances frames; this unit has no walking or queue following.
        switch (getActionKind()) {
            case 0:
                applyState();
                return;
            default:
                return;
        }
    }

    public final void applyState() {
        advanceFrame();
        // Direction 0 shows attackAnim, 1 and 3 show walkAnim, and 2 shows idleAnim; other
        // directions keep the current slot. For type 2500, direction 3 gives slot 0 and direction
        // 2 gives -1.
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
     * Frees the sprite set of this unit's type group.
     */
    public final void unload() {
        // A call made while loading frees nothing, and this method does not retry it.
        if (ResourceLoader.isLoading()) {
            return;
        }
        // Frees the whole set for the group, which other units with types in the same group also
        // draw from.
        switch (getTypeId()) {
            case 2304:
            case 2500:
            case 2501:
            case 2502:
            case 2504:
            case 2517:
            case 2519:
            case 2522:
            case 2523:
                SpriteBank.getInstance().unload2300();
                return;
            case 2302:
                SpriteBank.getInstance().unload2302();
                return;
            case 2303:
            case 2306:
                SpriteBank.getInstance().unload2303();
                return;
            case 2503:
            case 2505:
            case 2508:
            case 2509:
            case 2510:
            case 2511:
            case 2513:
            case 2516:
            case 2520:
                SpriteBank.getInstance().unload2503();
                return;
            case 2305:
                SpriteBank.getInstance().unload2305();
                return;
            case 2506:
            case 2309:
            case 2310:
            case 2512:
            case 2518:
                SpriteBank.getInstance().unload2506();
                return;
            case 2507:
            case 2307:
            case 2308:
            case 2515:
                SpriteBank.getInstance().unload2507();
                return;
            case 2514:
            case 2521:
                SpriteBank.getInstance().unload2514();
                return;
            // Ids with no case free nothing.
            default:
                return;
        }
    }

    /**
     * Delegates to applyState, which advances one frame and picks the slot from the direction.
     */
    public void selectAnim() {
        applyState();
    }
}
