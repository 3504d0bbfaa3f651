/*
 * Runs short scripted scenes as polled step machines. Each private routine reads the shared static
 * phase, does at most one step per call, and then writes the next phase or finishes the scene.
 * Actors are reached through the Hero, BattleScreen, SkillScreen and SkillMenu singletons, or
 * found by scanning TaskRegistry.tasks or ThingLoader.things for the first entry with matching
 * type codes. A wait is a condition checked again on every call, such as a canPlaceUnit result,
 * ScriptState.isWaitDone or ScriptState.actState, with phase left unchanged until it holds. Every
 * scene ends by setting phase and pendingState to -1 and clearing ScriptState.active.
 */
package game.battle;

import actor.Actor;
import app.actor.SpriteBank;
import app.actor.TaskRegistry;
import app.battle.EnemySprite;
import app.battle2.BattleScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.stage.IntroScene;
import app.map.Door;
import app.map.ThingLoader;
import app.map.TileMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Scripted sequence steps that move the hero and other actors, run proximity and zone checks,
// and advance phases.
public final class ResourceLoader extends Canvas implements Runnable {
    private static Image background;
    private static Image frameImage;
    public static Image background2;
    private static byte[] lineLengths;
    private static byte mode;
    /**
     * Set to -1 by every routine on the call that finishes its scene, together with phase and
     * ScriptState.active.
     */
    public static int pendingState;
    /**
     * Step counter shared by every routine. Case 0 starts a scene and -1 falls into each switch's
     * default, so no routine does anything until phase is set back to 0. Because it is static, two
     * scenes cannot be in progress at once.
     */
    public static byte phase;
    public byte direction;
    private byte animFrame;
    private static byte dialogIndex;
    private short anchorX;
    private short agility;
    private int cameraY;
    private short[] colorCodes;
    private boolean battleFlag;
    private int buffValue;
    private int pageIndex;
    private short cursorIndex;

    /**
     * Acts only in phase 0 and polls the hero on every call. The scene ends when
     * canPlaceUnit(hero, 25, 12) reports true or when the hero leaves the widened view rectangle
     * tested below. Either way the hero is deactivated.
     */
    private void checkZoneExit() {
        boolean m_zone = false;
        switch (phase) {
            case 0:
                // The result is held in m_zone and acted on only after the bounds test, so both
                // exits run the same shutdown.
                m_zone = canPlaceUnit(Hero.getInstance(), 25, 12);
                Hero.getInstance().cancelSelect();
                // Leaving the visible area also ends the step
                if (Hero.getInstance().pixelX < TileMap.getInstance().viewX - 30
                        || Hero.getInstance().pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 30
                        || Hero.getInstance().pixelY < TileMap.getInstance().viewY - 10 + 30
                        || Hero.getInstance().pixelY > TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 80 - 30) {
                    // The margins work out to x outside [viewX - 30, viewX + viewWidth + 30] or y
                    // outside [viewY + 20, viewY + viewHeight + 50]. For example, with viewY 0 and
                    // viewHeight 320 the scene ends when the hero is above y 20 or below y 370.
                    Hero.getInstance().setActive(false);
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                }
                // If the bounds test and the arrival test both hold on the same call, the shutdown
                // runs twice with identical values, which has no further effect.
                if (m_zone) {
                    Hero.getInstance().setActive(false);
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In phase 0 the first actor with type 2405 and subtype 4 is placed at (13, 33) and activated,
     * and both screens are reset to action kind 0. Phase 1 then polls that actor until
     * canPlaceUnit(..., 21, 41) reports true, turns it toward BattleScreen and ends the scene.
     */
    private void updateCollectibles() {
        boolean s_wall = false;
        switch (phase) {
            case 0: {
                // The scan stops at the first match. If nothing matches, the screens are still
                // reset and the scene still moves on to phase 1.
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (superSprite_roleEnemy != null
                            && superSprite_roleEnemy.getTypeId() == 2405
                            && superSprite_roleEnemy.getSubType() == 4) {
                        placeUnit((EnemySprite) superSprite_roleEnemy, 13, 33, (byte) 2);
                        ((EnemySprite) superSprite_roleEnemy).setActive(true);
                        ((EnemySprite) superSprite_roleEnemy).selectAnim();
                        break;
                    }
                }
                BattleScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                phase = 1;
                break;
            }
            case 1: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i2 = 0; i2 < size; i2++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 != null
                            && superSprite_roleEnemy2.getTypeId() == 2405
                            && superSprite_roleEnemy2.getSubType() == 4) {
                        // With no matching actor, phase 1 finds nothing and the scene stays in
                        // phase 1 on every later call.
                        s_wall = canPlaceUnit((EnemySprite) superSprite_roleEnemy2, 21, 41);
                        ((EnemySprite) superSprite_roleEnemy2).cancelSelect();
                        if (s_wall) {
                            ((EnemySprite) superSprite_roleEnemy2).setActionKind(0);
                            faceDirection((EnemySprite) superSprite_roleEnemy2, BattleScreen.getInstance());
                            ((EnemySprite) superSprite_roleEnemy2).selectAnim();
                            phase = -1;
                            pendingState = -1;
                            ScriptState.active = false;
                        }
                        // Only the first matching actor is checked, whether or not it has arrived;
                        // later matches are never examined.
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Phase 0 sets ScriptState.actState to 5 and resets TileMap.fadeStep. Phase 1 waits for
     * actState 6 and then repositions the cursor and units. Phase 2 waits for actState 4, then
     * clears actState and fadeStep and ends the scene. This routine never writes 6 or 4 itself; it
     * only waits for them.
     */
    private void runIntro() {
        switch (phase) {
            case 0:
                ScriptState.actState = 5;
                TileMap.getInstance().fadeStep = 0;
                phase = 1;
                return;
            case 1:
                if (ScriptState.actState == 6) {
                    moveCursorTo(24, 21);
                    SkillScreen.getInstance().specialMode = false;
                    SkillScreen.getInstance().owner.pending.removeAllElements();
                    SkillScreen.getInstance().pending.removeAllElements();
                    // This SkillScreen reset (specialMode off, both pending lists emptied,
                    // flags[1] set to -1 and 0) is the same one advanceStage performs when it
                    // reaches phase 4.
                    ScriptState.flags[1][0] = -1;
                    ScriptState.flags[1][1] = 0;
                    int size = TaskRegistry.getInstance().tasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskRegistry.getInstance();
                        Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                        if (superSprite_roleEnemy != null
                                && superSprite_roleEnemy.getTypeId() == 2405
                                && superSprite_roleEnemy.getSubType() == 4) {
                            placeUnit((EnemySprite) superSprite_roleEnemy, 21, 18, (byte) 2);
                            ((EnemySprite) superSprite_roleEnemy).selectAnim();
                            break;
                        }
                    }
                    // Placement runs only on the first call that sees actState 6, because phase
                    // moves to 2 in that same call.
                    placeUnit(BattleScreen.getInstance(), 23, 22, (byte) 0);
                    placeUnit(SkillScreen.getInstance(), 25, 20, (byte) 0);
                    BattleScreen.getInstance().selectAnim();
                    SkillScreen.getInstance().selectAnim();
                    phase = 2;
                    return;
                }
                return;
            case 2:
                if (ScriptState.actState == 4) {
                    ScriptState.actState = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Two-stage poll of the first actor with type 2405 and subtype 4. Phase 0 waits for
     * canPlaceUnit at (13, 10). Phase 1 waits for it at (21, 18); on arrival it sets the tile
     * state at the actor's tile to 1 and ends the scene.
     */
    private void checkProximity() {
        boolean s_wall = false;
        boolean m_zone = false;
        switch (phase) {
            case 0: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (superSprite_roleEnemy != null
                            && superSprite_roleEnemy.getTypeId() == 2405
                            && superSprite_roleEnemy.getSubType() == 4) {
                        m_zone = canPlaceUnit((EnemySprite) superSprite_roleEnemy, 13, 10);
                        ((EnemySprite) superSprite_roleEnemy).cancelSelect();
                        // Both branches return, so only the first matching actor is ever checked.
                        // With no match the scene stays in this phase.
                        if (m_zone) {
                            phase = 1;
                            return;
                        } else {
                            return;
                        }
                    }
                }
                return;
            }
            case 1: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i2 = 0; i2 < size; i2++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 != null
                            && superSprite_roleEnemy2.getTypeId() == 2405
                            && superSprite_roleEnemy2.getSubType() == 4) {
                        s_wall = canPlaceUnit((EnemySprite) superSprite_roleEnemy2, 21, 18);
                        ((EnemySprite) superSprite_roleEnemy2).cancelSelect();
                        if (s_wall) {
                            // The tile coordinates are read on the call where arrival is reported,
                            // so state 1 is written at the tile the actor occupies then.
                            TileMap.getInstance().setTileState(((EnemySprite) superSprite_roleEnemy2).getTileX(), ((EnemySprite) superSprite_roleEnemy2).getTileY(), 1);
                            phase = -1;
                            pendingState = -1;
                            ScriptState.active = false;
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Sets cameraSpeed to 3 and calls refreshTile with BattleScreen's pixel position, then waits
     * for isWaitDone(true) before ending. Throughout this class, pixel positions are passed with a
     * third argument of 1 and paired with isWaitDone(true).
     */
    private void scrollToTarget() {
        switch (phase) {
            case 0:
                ScriptState.cameraSpeed = 3;
                refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                phase = 1;
                return;
            case 1:
                if (ScriptState.isWaitDone(true)) {
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Places the hero, moves the camera, walks the hero to a target, then turns the camera back to
     * BattleScreen. All positions come from the waypoints row chosen by ScriptState.npcId.
     */
    private void runWalkAnimation() {
        // Row columns 0 and 1 feed refreshTile, columns 2 and 3 feed the hero's placeUnit, and
        // columns 4 and 5 are the arrival target for canPlaceUnit.
        byte[][] waypoints = {new byte[]{12, 9, 5, 6, 5, 13}, new byte[]{14, 37, 23, 44, 23, 36}, new byte[]{30, 25, 32, 17, 23, 17}};
        // npcId 1402 selects row 1, npcId 1404 selects row 2, and any other id selects row 0. For
        // npcId 1404 the hero is placed at (32, 17), refreshTile gets (30, 25, 0), and the walk
        // ends at (23, 17). The row is chosen again on every call, so npcId must not change
        // mid-scene.
        int som2 = 0;
        if (ScriptState.npcId == 1402) {
            som2 = 1;
        } else if (ScriptState.npcId == 1404) {
            som2 = 2;
        }
        boolean m_zone = false;
        switch (phase) {
            case 0:
                placeUnit(Hero.getInstance(), waypoints[som2][2], waypoints[som2][3], (byte) 3);
                Hero.getInstance().setActive(true);
                Hero.getInstance().selectAnim();
                BattleScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                ScriptState.cameraSpeed = 5;
                // Waypoint values are passed with third argument 0, and the matching wait in phase
                // 1 uses isWaitDone(false), unlike the pixel-based calls.
                refreshTile(waypoints[som2][0], waypoints[som2][1], 0);
                phase = 1;
                return;
            case 1:
                if (ScriptState.isWaitDone(false)) {
                    phase = 2;
                    return;
                }
                return;
            case 2:
                // The hero is polled each call; on arrival it is deactivated before the camera
                // returns.
                m_zone = canPlaceUnit(Hero.getInstance(), waypoints[som2][4], waypoints[som2][5]);
                Hero.getInstance().cancelSelect();
                if (m_zone) {
                    Hero.getInstance().setActive(false);
                    phase = 3;
                    return;
                }
                return;
            case 3:
                // This return pan uses cameraSpeed 10, faster than the opening pan at 5.
                ScriptState.cameraSpeed = 10;
                refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                phase = 4;
                return;
            case 4:
                if (ScriptState.isWaitDone(true)) {
                    phase = 5;
                    return;
                }
                return;
            case 5:
                // Both screens turn toward the hero before the optional re-placement below.
                faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                // This holds only for row 2, that is npcId 1404. The hero is reactivated at (17,
                // 11), its tile state is set to 1, and its action kind is reset to 0.
                if (som2 >= 2) {
                    Hero.getInstance().setActive(true);
                    placeUnit(Hero.getInstance(), 17, 11, (byte) 2);
                    TileMap.getInstance().setTileState(Hero.getInstance().getTileX(), Hero.getInstance().getTileY(), 1);
                    Hero.getInstance().setActionKind(0);
                    Hero.getInstance().selectAnim();
                }
                phase = -1;
                pendingState = -1;
                ScriptState.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Drives the first Door in ThingLoader.things with objectId 0 and kind 2. Phase 0 pans the
     * camera toward it, phase 1 restarts it once the pan finishes, phase 2 updates it until its
     * own phase reaches 2, and phase 3 pans back to BattleScreen.
     */
    private void updateEntities() {
        switch (phase) {
            case 0: {
                // If no such door exists, phase stays 0 and the scan repeats on every call.
                int size = ThingLoader.things.size();
                int i = 0;
                while (true) {
                    if (i >= size) {
                        return;
                    }
                    Door spriteThing_s = (Door) ThingLoader.things.elementAt(i);
                    if (spriteThing_s == null || spriteThing_s.objectId != 0 || spriteThing_s.kind != 2) {
                        i++;
                    } else {
                        ScriptState.cameraSpeed = 3;
                        // The x argument is computed from TileMap.mapPixelHeight, so it changes
                        // with the map's height; y is fixed at 135.
                        refreshTile(310 - TileMap.mapPixelHeight, 135, 1);
                        phase = 1;
                        return;
                    }
                }
            }
            case 1:
                if (ScriptState.isWaitDone(true)) {
                    int size = ThingLoader.things.size();
                    int i2 = 0;
                    while (true) {
                        if (i2 >= size) {
                            return;
                        }
                        Door spriteThing_s2 = (Door) ThingLoader.things.elementAt(i2);
                        if (spriteThing_s2 == null || spriteThing_s2.objectId != 0 || spriteThing_s2.kind != 2) {
                            i2++;
                        } else {
                            // Setting the door's own phase to 0 restarts it. Phase 2 then calls
                            // updateTrigger on every call until that phase becomes 2.
                            spriteThing_s2.phase = 0;
                            phase = 2;
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 2: {
                int size = ThingLoader.things.size();
                int i3 = 0;
                while (true) {
                    if (i3 >= size) {
                        return;
                    }
                    Door spriteThing_s3 = (Door) ThingLoader.things.elementAt(i3);
                    if (spriteThing_s3 == null || spriteThing_s3.objectId != 0 || spriteThing_s3.kind != 2) {
                        i3++;
                    } else {
                        // The scan does not stop at a matching door whose phase is not yet 2.
                        // Every matching door is updated, and the first one found at phase 2
                        // starts the return pan.
                        spriteThing_s3.updateTrigger();
                        if (spriteThing_s3.phase == 2) {
                            ScriptState.cameraSpeed = 3;
                            refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                            phase = 3;
                            return;
                        }
                        i3++;
                    }
                }
            }
            // Keeps updating only the first matching door while the camera settles.
            // isWaitDone(true) is checked even when no door matches, so the scene can still end.
            case 3: {
                int size = ThingLoader.things.size();
                int i4 = 0;
                while (true) {
                    if (i4 >= size) {
                        break;
                    }
                    Door spriteThing_s4 = (Door) ThingLoader.things.elementAt(i4);
                    if (spriteThing_s4 == null || spriteThing_s4.objectId != 0 || spriteThing_s4.kind != 2) {
                        i4++;
                    } else {
                        spriteThing_s4.updateTrigger();
                        break;
                    }
                }
                if (ScriptState.isWaitDone(true)) {
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Uses the same actState handshake as runIntro (write 5, wait for 6, then wait for 4) but with
     * different placements.
     */
    private void runOpeningSequence() {
        switch (phase) {
            case 0:
                ScriptState.actState = 5;
                TileMap.getInstance().fadeStep = 0;
                phase = 1;
                return;
            case 1:
                if (ScriptState.actState == 6) {
                    moveCursorTo(20, 30);
                    placeUnit(BattleScreen.getInstance(), 14, 30, (byte) 1);
                    placeUnit(SkillScreen.getInstance(), 20, 36, (byte) 0);
                    placeUnit(Hero.getInstance(), 26, 30, (byte) 0);
                    BattleScreen.getInstance().selectAnim();
                    SkillScreen.getInstance().selectAnim();
                    Hero.getInstance().selectAnim();
                    int i = 0;
                    int size = TaskRegistry.getInstance().tasks.size();
                    while (true) {
                        if (i >= size) {
                            break;
                        }
                        TaskRegistry.getInstance();
                        Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                        if (superSprite_roleEnemy == null
                                || superSprite_roleEnemy.getTypeId() != 2405
                                || superSprite_roleEnemy.getSubType() != 4) {
                            i++;
                        } else {
                            // focusTile receives the actor's tile before placeUnit moves it to
                            // (19, 24), so the focus is its old position.
                            TileMap.getInstance().focusTile(((EnemySprite) superSprite_roleEnemy).getTileX(), ((EnemySprite) superSprite_roleEnemy).getTileY());
                            placeUnit((EnemySprite) superSprite_roleEnemy, 19, 24, (byte) 3);
                            ((EnemySprite) superSprite_roleEnemy).selectAnim();
                            break;
                        }
                    }
                    phase = 2;
                    return;
                }
                return;
            case 2:
                if (ScriptState.actState == 4) {
                    ScriptState.actState = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Each call first increments phase and acts only when the new value is 1, 4 or 7, ending the
     * scene at 10. Starting from 0, calls 1, 4 and 7 start the hero's, SkillScreen's and
     * BattleScreen's actions, and call 10 finishes. Nothing stops it at -1: a call after the end
     * moves phase to 0, and the next call runs the hero step again.
     */
    private static void advanceStage() {
        phase = (byte) (phase + 1);
        if (phase == 1) {
            // The hero's reset mirrors SkillScreen's at phase 4 but clears Hero.isSpecialStage and
            // flags[2] instead.
            Hero.getInstance().setActionKind(3);
            Hero.getInstance().startHitAction();
            Hero.isSpecialStage = false;
            Hero.getInstance().owner.pending.removeAllElements();
            Hero.getInstance().pending.removeAllElements();
            ScriptState.flags[2][0] = -1;
            ScriptState.flags[2][1] = 0;
            return;
        }
        // The two calls in between leave phase at 2 and 3 with no action, which spaces the three
        // attacks apart.
        if (phase == 4) {
            SkillScreen.getInstance().setActionKind(3);
            SkillScreen.getInstance().openSpecialScreen();
            SkillScreen.getInstance().specialMode = false;
            SkillScreen.getInstance().owner.pending.removeAllElements();
            SkillScreen.getInstance().pending.removeAllElements();
            ScriptState.flags[1][0] = -1;
            ScriptState.flags[1][1] = 0;
            return;
        }
        if (phase == 7) {
            BattleScreen.getInstance().setActionKind(3);
            BattleScreen.getInstance().animateAttack();
        } else if (phase == 10) {
            phase = -1;
            pendingState = -1;
            ScriptState.active = false;
        }
    }

    /**
     * Phase 0 moves BattleScreen toward (18, 11) while keeping the view centred on it, and also
     * polls the hero toward (16, 12). Only BattleScreen's arrival advances the scene. Phase 1
     * needs BattleScreen at (16, 9) and the hero at (16, 12) on the same call. Phase 2 turns both
     * to facing 0 and ends the scene.
     */
    private void updateCharacterPositions() {
        boolean s_wall = false;
        boolean m_zone = false;
        switch (phase) {
            case 0:
                if (canPlaceUnit(BattleScreen.getInstance(), 18, 11)) {
                    s_wall = true;
                    BattleScreen.getInstance().selectAnim();
                } else {
                    s_wall = false;
                    BattleScreen.getInstance().cancelSelect();
                }
                // The view is re-centred on every call, so it follows BattleScreen as it moves.
                TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                // The hero's result is computed but ignored in phase 0. It only matters in phase
                // 1, where both units must report arrival together.
                if (canPlaceUnit(Hero.getInstance(), 16, 12)) {
                    m_zone = true;
                    Hero.getInstance().selectAnim();
                } else {
                    m_zone = false;
                    Hero.getInstance().cancelSelect();
                }
                if (s_wall) {
                    phase = 1;
                    return;
                }
                return;
            case 1:
                if (canPlaceUnit(BattleScreen.getInstance(), 16, 9)) {
                    s_wall = true;
                    BattleScreen.getInstance().selectAnim();
                } else {
                    s_wall = false;
                    BattleScreen.getInstance().cancelSelect();
                }
                TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                if (canPlaceUnit(Hero.getInstance(), 16, 12)) {
                    m_zone = true;
                    Hero.getInstance().selectAnim();
                } else {
                    m_zone = false;
                    Hero.getInstance().cancelSelect();
                }
                if (s_wall && m_zone) {
                    // The hero's pending lists are emptied only once both units are in place.
                    Hero.getInstance().owner.pending.removeAllElements();
                    Hero.getInstance().pending.removeAllElements();
                    phase = 2;
                    return;
                }
                return;
            case 2:
                BattleScreen.getInstance().setFacing((byte) 0);
                BattleScreen.getInstance().selectAnim();
                Hero.getInstance().setFacing((byte) 0);
                Hero.getInstance().selectAnim();
                phase = -1;
                pendingState = -1;
                ScriptState.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Plays action kind 6 on the first actor with type 2405 and subtype 4, advancing its animation
     * until animState3 reaches 3. It then turns SkillMenu toward the hero and SkillScreen toward
     * BattleScreen, and ends one call later.
     */
    private void runFollowSequence() {
        switch (phase) {
            case 0: {
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (superSprite_roleEnemy != null
                            && superSprite_roleEnemy.getTypeId() == 2405
                            && superSprite_roleEnemy.getSubType() == 4) {
                        ((EnemySprite) superSprite_roleEnemy).setActionKind(6);
                        ((EnemySprite) superSprite_roleEnemy).animState3 = 0;
                        ((EnemySprite) superSprite_roleEnemy).frameIndex = 0;
                        break;
                    }
                }
                // Phase advances even when no actor matched. Phase 1 then finds nothing and the
                // scene stays there.
                phase = 1;
                return;
            }
            case 1: {
                int size = TaskRegistry.getInstance().tasks.size();
                int i2 = 0;
                while (true) {
                    if (i2 >= size) {
                        return;
                    }
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 == null
                            || superSprite_roleEnemy2.getTypeId() != 2405
                            || superSprite_roleEnemy2.getSubType() != 4) {
                        i2++;
                    } else {
                        ((EnemySprite) superSprite_roleEnemy2).advanceAnim();
                        // animState3 is set to -1 and frameIndex to 0 once it reaches 3, so the
                        // animation is not treated as running anymore.
                        if (((EnemySprite) superSprite_roleEnemy2).animState3 == 3) {
                            ((EnemySprite) superSprite_roleEnemy2).animState3 = -1;
                            ((EnemySprite) superSprite_roleEnemy2).frameIndex = 0;
                            phase = 2;
                            return;
                        }
                        return;
                    }
                }
            }
            case 2:
                faceDirection(SkillMenu.getInstance(), Hero.getInstance());
                faceDirection(SkillScreen.getInstance(), BattleScreen.getInstance());
                SkillMenu.getInstance().selectAnim();
                SkillScreen.getInstance().selectAnim();
                phase = 3;
                return;
            // This step exists only so the scene ends on the call after the facing changes.
            case 3:
                phase = -1;
                pendingState = -1;
                ScriptState.active = false;
                return;
            default:
                return;
        }
    }

    /**
     * Polls SkillMenu through three checkpoints in order, (15, 13), (16, 13) and (26, 23). At the
     * last one it deactivates SkillMenu, decrements the tile count at its tile, turns the hero to
     * facing 2 and ends the scene.
     */
    private void runChainSequence() {
        boolean s_wall = false;
        boolean m_zone = false;
        switch (phase) {
            case 0:
                m_zone = canPlaceUnit(SkillMenu.getInstance(), 15, 13);
                SkillMenu.getInstance().cancelSelect();
                if (m_zone) {
                    phase = 1;
                    return;
                }
                return;
            case 1:
                m_zone = canPlaceUnit(SkillMenu.getInstance(), 16, 13);
                SkillMenu.getInstance().cancelSelect();
                if (m_zone) {
                    phase = 2;
                    return;
                }
                return;
            case 2:
                s_wall = canPlaceUnit(SkillMenu.getInstance(), 26, 23);
                SkillMenu.getInstance().cancelSelect();
                if (s_wall) {
                    SkillMenu.getInstance().setActive(false);
                    // The tile is read after setActive(false) but before anything moves the unit,
                    // so the count drops at the tile where it arrived.
                    TileMap.getInstance().decrementTileCount(SkillMenu.getInstance().getTileX(), SkillMenu.getInstance().getTileY());
                    Hero.getInstance().setFacing((byte) 2);
                    Hero.getInstance().selectAnim();
                    phase = -1;
                    pendingState = -1;
                    ScriptState.active = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Phase 0 puts all four units into action kind 9 with their own facings and start calls, and
     * starts IntroScreen at phase 1 with fadeLevel 0. Phase 1 updates IntroScreen until its fade
     * ends, then starts the first actor with type 1012 and subtype 0. Phase 2 advances that actor
     * until its phase reaches 3. Phase 3 returns every unit to action kind 0, and phase 4 ends the
     * scene.
     */
    private static void runSetupSequence() {
        switch (phase) {
            case 0:
                BattleScreen.getInstance().setActionKind(9);
                BattleScreen.getInstance().setFacing((byte) 2);
                BattleScreen.getInstance().playAnim(0);
                SkillScreen.getInstance().setActionKind(9);
                SkillScreen.getInstance().setFacing((byte) 2);
                SkillScreen.getInstance().confirmSelection();
                Hero.getInstance().setActionKind(9);
                Hero.getInstance().setFacing((byte) 0);
                Hero.getInstance().startDeadAction();
                SkillMenu.getInstance().setActionKind(9);
                SkillMenu.getInstance().setFacing((byte) 0);
                SkillMenu.getInstance().selectPrevious();
                IntroScreen.getInstance().fadeLevel = 0;
                IntroScreen.getInstance().phase = 1;
                phase = 1;
                return;
            case 1:
                IntroScreen.getInstance().update();
                // Requires IntroScreen phase 3 and a frame at or past the last index of
                // mapsSpFadong[0]. For example, with 8 frames the wait ends once frame is at least
                // 7.
                if (IntroScreen.getInstance().phase == 3 && IntroScreen.getInstance().frame >= SpriteBank.getInstance().mapsSpFadong[0].length - 1) {
                    int size = TaskRegistry.getInstance().tasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskRegistry.getInstance();
                        Actor superSprite_roleEnemy = (Actor) TaskRegistry.tasks.elementAt(i);
                        if (superSprite_roleEnemy != null
                                && superSprite_roleEnemy.getTypeId() == 1012
                                && superSprite_roleEnemy.getSubType() == 0) {
                            ((IntroScene) superSprite_roleEnemy).setActionKind(6);
                            ((IntroScene) superSprite_roleEnemy).phase = 0;
                            ((IntroScene) superSprite_roleEnemy).frameIndex = 0;
                            phase = 2;
                            return;
                        }
                    }
                    // With no matching actor, phase stays 1 and IntroScreen keeps updating on
                    // every call.
                    return;
                }
                return;
            case 2: {
                // IntroScreen keeps updating during phase 2, alongside the actor's own
                // advancePhase.
                IntroScreen.getInstance().update();
                int size = TaskRegistry.getInstance().tasks.size();
                int i2 = 0;
                while (true) {
                    if (i2 >= size) {
                        return;
                    }
                    TaskRegistry.getInstance();
                    Actor superSprite_roleEnemy2 = (Actor) TaskRegistry.tasks.elementAt(i2);
                    if (superSprite_roleEnemy2 == null
                            || superSprite_roleEnemy2.getTypeId() != 1012
                            || superSprite_roleEnemy2.getSubType() != 0) {
                        i2++;
                    } else {
                        ((IntroScene) superSprite_roleEnemy2).advancePhase();
                        if (((IntroScene) superSprite_roleEnemy2).phase == 3) {
                            ((IntroScene) superSprite_roleEnemy2).phase = -1;
                            ((IntroScene) superSprite_roleEnemy2).frameIndex = 0;
                            // IntroScreen moves to phase 4 with frame 0 at the same moment the
                            // actor's phase is reset to -1.
                            IntroScreen.getInstance().phase = 4;
                            IntroScreen.getInstance().frame = 0;
                            phase = 3;
                            return;
                        }
                        return;
                    }
                }
            }
            // The units get their normal action kind only after IntroScreen has moved on, so the
            // kind 9 poses stay in place for the whole fade.
            case 3:
                BattleScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().selectAnim();
                SkillScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().selectAnim();
                Hero.getInstance().setActionKind(0);
                Hero.getInstance().selectAnim();
                SkillMenu.getInstance().setActionKind(0);
                SkillMenu.getInstance().selectAnim();
                phase = 4;
                return;
            case 4:
                phase = -1;
                pendingState = -1;
                ScriptState.active = false;
                return;
            default:
                return;
        }
    }
}
