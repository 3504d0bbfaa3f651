/*
 * Runs scripted map scenes as per-tick state machines. advanceScene is called once per tick; it
 * reads the static pendingState to pick a scene and the static phase to pick the step within it.
 * It moves actors through the shared singletons BattleScreen, SkillScreen, SecondRole, BossUnit
 * and Hero, and through actors found in TaskRegistry by type id and subtype. Most steps place or
 * launch actors, repeat their per-tick update until a completion test passes, then change phase.
 * Camera and fade work goes through TileMap and ActionNpc fields. Each scene ends by setting
 * pendingState and phase to -1 and clearing ActionNpc.scriptActive.
 */
package game.battle;

import game.stage.PatrolStage;
import app.battle.SecondRole;
import app.battle2.Hero;

import app.actor.Actor;
import app.actor.TaskRegistry;
import app.actor.SpriteBank;
import game.stage.BlinkingTile;
import game.stage.ScrollingEnemy;
import app.battle.BossUnit;
import app.battle.FirstRole;
import app.battle.EnemyUnit;
import app.battle2.BattleScreen;
import app.battle2.SkillScreen;
import app.battle2.HeiChaoSkillScreen;
import app.map.TileMap;
import app.util.FixedMath;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Scene progress lives in the static pendingState and phase, so a scene can be selected without a
 * reference to this instance. The values one scene carries between ticks (the orbit angle, the
 * target point and its dirty flag) are instance fields, so they belong to whichever instance has
 * advanceScene called on it.
 */
public final class ResourceLoader extends Canvas implements Runnable {

    private static Image background;
    private static Image frameImage;
    public static Image logoImage;
    public static Image bufferImage;
    private static Image animFrames;
    private static Image backImage;
    private static Image cursorImage3;
    public static Image background2;
    private static int screenWidth;
    private static int screenHeight;
    private static Image cornerImage;
    private static short[] offsets;
    private static byte[] lineLengths;
    private static byte[][] actionTable;
    private static byte mode;
    private static byte bootMode;
    private static String[] textLines;
    private int counter;
    /**
     * Scene number read by advanceScene, where -1 means no scene is running. Values 0 to 67 have a
     * branch. Any other value lands in the default branch, which does nothing, so the scene never
     * reaches an end step and ActionNpc.scriptActive is left as it was.
     */
    public static int pendingState;
    /**
     * Step within the current scene. Every scene's first step is phase 0, so selecting a scene
     * needs phase reset to 0 as well. Left at -1, most scenes match no step and never move on.
     * Scenes 11 and 12 use arithmetic tests instead, and would still count up from -1. As a byte
     * it holds up to 127. Scene 12 counts up to 51, the largest step used here.
     */
    public static byte phase;
    /**
     * Orbit angle for scene 12. It starts at -110 and drops by 10 each tick of the orbit, and it
     * is put back to 0 when the orbit ends at -810 or below.
     */
    private short angle;
    public byte direction;
    /**
     * Raised by scene 12 at its first step while targetX and targetY are being moved. It is
     * lowered when the orbit step finishes, so it is true from scene 12's phase 0 through the last
     * tick of phase 34.
     */
    public boolean dirty;
    /**
     * Point moved by scene 12. It starts at 510 minus TileMap.mapPixelHeight, is jittered by up to
     * 2 either way, and is shifted by the view's movement while the camera pans back. Finally it
     * is set on a circle around a point offset from BattleScreen.
     */
    private int targetX;
    /**
     * Vertical partner of targetX. It starts at 55, then follows the same jitter, pan shift and
     * orbit steps.
     */
    private int targetY;
    private byte animFrame;
    public static byte actionCode;
    private int scrollOffset;
    private int category;
    private int scrollBase;
    private int scrollTop;
    private short anchorX;
    private short agility;
    private short anchorW;
    private short anchorH;
    private int buffValue;
    private int cameraX;
    private int cameraY;
    private static String[] labels2;
    private static String[] labels;
    private static String[] menuLabels;
    private String[] itemNames;
    private String[] itemDescriptions;
    private short[] frameIndices;
    private short[] itemCategories;
    private short[] deltas;
    private boolean battleFlag;
    private short[] indices;
    private int animTick2;
    private int pageIndex;
    private short cursorIndex;
    private short accel;
    private short[] itemValues;
    private short[] itemCounts;
    private String[] equipSlotNames;
    private short quantity;
    private static Image buttonImage2;
    private short blinkCounter;
    private short blinkPhase2;
    private static short flameFrame;
    private static short arrowFrame;
    private static short sparkFrame;
    private short[] slotIds;
    private short blinkPhase;

    /**
     * Advances the running scripted scene by one tick. {@link #pendingState} selects the scene and
     * {@link #phase} its current step; both go back to -1 when the scene ends.
     */
    public final void advanceScene() {
        // With no scene selected, the script flag is cleared again on every call. So after any
        // call made while pendingState is -1, ActionNpc.scriptActive is false.
        if (pendingState == -1) {
            ActionNpc.scriptActive = false;
            return;
        }
        // Each outer case is one scene. Inside a scene the switch on phase runs one step per call.
        // A step only moves on by assigning phase, so a step that waits on movement, animation,
        // the camera or a fade repeats on later ticks until its test passes.
        switch (pendingState) {
            case 0: {
                switch (phase) {
                    case 0: {
                        // Scene 0 opens by putting BossUnit and SecondRole on fixed cells, each
                        // with byte argument 3. BattleScreen is not placed, so it starts from
                        // wherever it already stands.
                        this.placeUnit(BossUnit.getInstance(), 20, 6, ((byte) 3));
                        this.placeUnit(SecondRole.instance, 18, 4, ((byte) 3));
                        phase = 1;
                        break;
                    }

                    case 1: {
                        // The scene treats canPlaceUnit returning true as arrival at the given
                        // cell, and calls it before advanceAnimation for each unit. Only
                        // BattleScreen's result ends this step. The results for SecondRole and
                        // BossUnit are dropped, so those two are stopped with applyAction on the
                        // same tick whatever their own results were.
                        boolean z = this.canPlaceUnit(BattleScreen.getInstance(), 11, 13);
                        BattleScreen.getInstance().advanceAnimation();
                        this.canPlaceUnit(SecondRole.instance, 11, 11);
                        SecondRole.instance.advanceAnimation();
                        this.canPlaceUnit(BossUnit.getInstance(), 13, 13);
                        BossUnit.getInstance().advanceAnimation();
                        if (z) {
                            BattleScreen.getInstance().applyAction();
                            SecondRole.instance.applyAction();
                            BossUnit.getInstance().applyAction();
                            // The task count is read once before the loop, so actors added to
                            // TaskRegistry while the loop runs are not visited this tick. Every
                            // registry loop in this method follows the same rule.
                            int size = TaskRegistry.getInstance().tasks.size();
                            for (int i = 0; i < size; i++) {
                                Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                                // Launch pattern used throughout: reset pathIndex to 0, set action
                                // kind 4 and activate. Later steps treat getActionKind() returning
                                // 0 as that actor being finished. Here only type id 1000 with
                                // subtype 0 or 1 is launched, each from its own start cell: (7,15)
                                // and (9,17).
                                if (actor != null && actor.getTypeId() == 1000 && (actor.getSubType() == 0 || actor.getSubType() == 1)) {
                                    ((BlinkingTile) actor).pathIndex = 0;
                                    ((BlinkingTile) actor).setActionKind(4);
                                    ((BlinkingTile) actor).setActive(true);
                                    if (actor.getSubType() == 0) {
                                        this.placeUnit(((BlinkingTile) actor), 7, 15, ((byte) 1));
                                    } else {
                                        this.placeUnit(((BlinkingTile) actor), 9, 17, ((byte) 1));
                                    }
                                }
                            }
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        // z stays true only if no matching tile still has a non-zero action kind.
                        // Each tile that is still busy gets one onIdle call this tick and blocks
                        // the step. If no such tile is registered at all, the step finishes on its
                        // first tick.
                        boolean z = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null && actor2.getTypeId() == 1000 && (actor2.getSubType() == 0 || actor2.getSubType() == 1) && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z = false;
                            }
                        }
                        if (z) {
                            // The three units switch to mode 1 only after every launched tile has
                            // finished, and they walk in the next step with that mode.
                            BattleScreen.getInstance().setMode(((byte) 1));
                            BossUnit.getInstance().setMode(((byte) 1));
                            SecondRole.instance.setMode(((byte) 1));
                            phase = 3;
                        }
                        break;
                    }

                    case 3: {
                        // Each tick of this walk re-centres the view on BattleScreen's pixel
                        // position, so the camera follows it until it arrives at (14,10).
                        boolean z2 = this.canPlaceUnit(BattleScreen.getInstance(), 14, 10);
                        BattleScreen.getInstance().advanceAnimation();
                        TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                        this.canPlaceUnit(SecondRole.instance, 14, 8);
                        SecondRole.instance.advanceAnimation();
                        this.canPlaceUnit(BossUnit.getInstance(), 16, 10);
                        BossUnit.getInstance().advanceAnimation();
                        // Tiles 0 and 1 are driven toward (12,10) and (14,12) in this step and in
                        // the next one. Their canPlaceUnit results are never tested, so they only
                        // keep being stepped while the scene runs.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor3 != null && actor3.getTypeId() == 1000) {
                                if (actor3.getSubType() == 0) {
                                    this.canPlaceUnit(((BlinkingTile) actor3), 12, 10);
                                    ((BlinkingTile) actor3).advanceAnimation();
                                } else if (actor3.getSubType() == 1) {
                                    this.canPlaceUnit(((BlinkingTile) actor3), 14, 12);
                                    ((BlinkingTile) actor3).advanceAnimation();
                                }
                            }
                        }
                        // BattleScreen's arrival stops all three units and launches tiles 2 and 3
                        // from (16,6) and (18,8), using the same launch pattern as tiles 0 and 1.
                        if (z2) {
                            BattleScreen.getInstance().applyAction();
                            SecondRole.instance.applyAction();
                            BossUnit.getInstance().applyAction();
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i3 = 0; i3 < size1; i3++) {
                                Actor actor4 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                                if (actor4 != null && actor4.getTypeId() == 1000 && (actor4.getSubType() == 2 || actor4.getSubType() == 3)) {
                                    ((BlinkingTile) actor4).pathIndex = 0;
                                    ((BlinkingTile) actor4).setActionKind(4);
                                    ((BlinkingTile) actor4).setActive(true);
                                    if (actor4.getSubType() == 2) {
                                        this.placeUnit(((BlinkingTile) actor4), 16, 6, ((byte) 1));
                                    } else {
                                        this.placeUnit(((BlinkingTile) actor4), 18, 8, ((byte) 1));
                                    }
                                }
                            }
                            phase = 4;
                        }
                        break;
                    }

                    case 4: {
                        // z3 depends only on tiles 2 and 3 reaching action kind 0. Tiles 0 and 1
                        // keep being stepped toward their cells meanwhile. When the last busy tile
                        // finishes, scene 0 ends.
                        boolean z3 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            Actor actor5 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i4);
                            if (actor5 != null && actor5.getTypeId() == 1000) {
                                if (actor5.getSubType() == 0) {
                                    this.canPlaceUnit(((BlinkingTile) actor5), 12, 10);
                                    ((BlinkingTile) actor5).advanceAnimation();
                                } else if (actor5.getSubType() == 1) {
                                    this.canPlaceUnit(((BlinkingTile) actor5), 14, 12);
                                    ((BlinkingTile) actor5).advanceAnimation();
                                } else if ((actor5.getSubType() == 2 || actor5.getSubType() == 3) && ((BlinkingTile) actor5).getActionKind() != 0) {
                                    ((BlinkingTile) actor5).onIdle();
                                    z3 = false;
                                }
                            }
                        }
                        if (z3) {
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                        }
                        break;
                    }
                }
                break;
            }

            case 1: {
                switch (phase) {
                    case 0: {
                        // Scene 1 runs in a single tick. BossUnit gets action kind 3 and its
                        // default state, tiles 0 and 1 get applyAction, and the scene ends at
                        // once.
                        BossUnit.getInstance().setActionKind(3);
                        BossUnit.getInstance().applyDefaultState();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1000 && (actor.getSubType() == 0 || actor.getSubType() == 1)) {
                                ((BlinkingTile) actor).applyAction();
                            }
                        }
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 2: {
                // z is declared before the phase switch, so it is false again on every call. Only
                // phase 4 can set it, from the PatrolStage actor's canPlaceUnit result.
                boolean z = false;
                switch (phase) {
                    case 0: {
                        // BattleScreen is switched to mode 1 and held with applyAction. Then tile
                        // 0 alone is placed at (13,7) and launched. Tiles 1 and 2 follow one at a
                        // time in later steps.
                        BattleScreen.getInstance().setMode(((byte) 1));
                        BattleScreen.getInstance().applyAction();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() == 0) {
                                this.placeUnit(((BlinkingTile) actor), 13, 7, ((byte) 1));
                                ((BlinkingTile) actor).pathIndex = 0;
                                ((BlinkingTile) actor).setActionKind(4);
                                ((BlinkingTile) actor).setActive(true);
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z2 = true;
                        // Waits for tile 0 only. Once it is done, tile 1 is placed at (17,11) and
                        // launched, so the tiles never overlap in their launched state.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null && actor2.getTypeId() == 1000 && actor2.getSubType() == 0 && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z2 = false;
                            }
                        }
                        if (z2) {
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i3 = 0; i3 < size1; i3++) {
                                Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                                if (actor3 != null && actor3.getTypeId() == 1000 && actor3.getSubType() == 1) {
                                    this.placeUnit(((BlinkingTile) actor3), 17, 11, ((byte) 1));
                                    ((BlinkingTile) actor3).pathIndex = 0;
                                    ((BlinkingTile) actor3).setActionKind(4);
                                    ((BlinkingTile) actor3).setActive(true);
                                }
                            }
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        boolean z3 = true;
                        // Tile 0, already finished, gets applyAction each tick while tile 1 is
                        // still busy. When tile 1's action kind reaches 0, tile 2 is launched from
                        // (16,8).
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            Actor actor4 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i4);
                            if (actor4 != null && actor4.getTypeId() == 1000) {
                                if (actor4.getSubType() == 0) {
                                    ((BlinkingTile) actor4).applyAction();
                                } else if (actor4.getSubType() == 1 && ((BlinkingTile) actor4).getActionKind() != 0) {
                                    ((BlinkingTile) actor4).onIdle();
                                    z3 = false;
                                }
                            }
                        }
                        if (z3) {
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i5 = 0; i5 < size1; i5++) {
                                Actor actor5 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i5);
                                if (actor5 != null && actor5.getTypeId() == 1000 && actor5.getSubType() == 2) {
                                    this.placeUnit(((BlinkingTile) actor5), 16, 8, ((byte) 1));
                                    ((BlinkingTile) actor5).pathIndex = 0;
                                    ((BlinkingTile) actor5).setActionKind(4);
                                    ((BlinkingTile) actor5).setActive(true);
                                }
                            }
                            phase = 3;
                        }
                        break;
                    }

                    case 3: {
                        boolean z4 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i6 = 0; i6 < size; i6++) {
                            Actor actor6 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i6);
                            if (actor6 != null && actor6.getTypeId() == 1000) {
                                if (actor6.getSubType() == 0 || actor6.getSubType() == 1) {
                                    ((BlinkingTile) actor6).applyAction();
                                } else if (actor6.getSubType() == 2 && ((BlinkingTile) actor6).getActionKind() != 0) {
                                    ((BlinkingTile) actor6).onIdle();
                                    z4 = false;
                                }
                            }
                        }
                        // After the third tile finishes, the PatrolStage actor (type 1009, subtype
                        // 4) and the FirstRole actor (type 2401, subtype 2) are activated together
                        // and placed at (8,16) and (7,14).
                        if (z4) {
                            int size1 = TaskRegistry.getInstance().tasks.size();
                            for (int i7 = 0; i7 < size1; i7++) {
                                Actor actor7 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i7);
                                if (actor7 != null) {
                                    if (actor7.getTypeId() == 1009 && actor7.getSubType() == 4) {
                                        ((PatrolStage) actor7).setActive(true);
                                        this.placeUnit(((PatrolStage) actor7), 8, 16, ((byte) 1));
                                    } else if (actor7.getTypeId() == 2401 && actor7.getSubType() == 2) {
                                        ((FirstRole) actor7).setActive(true);
                                        this.placeUnit(((FirstRole) actor7), 7, 14, ((byte) 1));
                                    }
                                }
                            }
                            phase = 4;
                        }
                        break;
                    }

                    case 4: {
                        // Finished tiles 0 to 2 keep getting applyAction every tick. The
                        // PatrolStage actor heads to (11,13) and FirstRole to (10,11). If several
                        // actors match type 1009 subtype 4, the last one visited decides z.
                        // FirstRole's result is ignored.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i8 = 0; i8 < size; i8++) {
                            Actor actor8 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i8);
                            if (actor8 != null) {
                                if (actor8.getTypeId() == 1000 && (actor8.getSubType() == 0 || actor8.getSubType() == 1 || actor8.getSubType() == 2)) {
                                    ((BlinkingTile) actor8).applyAction();
                                }
                                if (actor8.getTypeId() == 1009 && actor8.getSubType() == 4) {
                                    z = this.canPlaceUnit(((PatrolStage) actor8), 11, 13);
                                    ((PatrolStage) actor8).advanceAnimation();
                                } else if (actor8.getTypeId() == 2401 && actor8.getSubType() == 2) {
                                    this.canPlaceUnit(((FirstRole) actor8), 10, 11);
                                    ((FirstRole) actor8).advanceAnimation();
                                }
                            }
                        }
                        if (z) {
                            phase = 5;
                        }
                        break;
                    }

                    case 5: {
                        // Scene 2 closes in one tick. BattleScreen goes to mode 3 and every actor
                        // the scene touched gets applyAction before the end-of-scene reset.
                        BattleScreen.getInstance().setMode(((byte) 3));
                        BattleScreen.getInstance().applyAction();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i9 = 0; i9 < size; i9++) {
                            Actor actor9 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i9);
                            if (actor9 != null) {
                                if (actor9.getTypeId() == 1000 && (actor9.getSubType() == 0 || actor9.getSubType() == 1 || actor9.getSubType() == 2)) {
                                    ((BlinkingTile) actor9).applyAction();
                                }
                                if (actor9.getTypeId() == 1009 && actor9.getSubType() == 4) {
                                    ((PatrolStage) actor9).applyAction();
                                } else if (actor9.getTypeId() == 2401 && actor9.getSubType() == 2) {
                                    ((FirstRole) actor9).applyAction();
                                }
                            }
                        }
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 3: {
                // z5 is recomputed on every call. In phase 0 only the PatrolStage actor's arrival
                // at (13,11) can set it.
                boolean z5 = false;
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null) {
                                if (actor.getTypeId() == 1000 && (actor.getSubType() == 0 || actor.getSubType() == 1 || actor.getSubType() == 2)) {
                                    ((BlinkingTile) actor).applyAction();
                                }
                                if (actor.getTypeId() == 1009 && actor.getSubType() == 4) {
                                    z5 = this.canPlaceUnit(((PatrolStage) actor), 13, 11);
                                    ((PatrolStage) actor).advanceAnimation();
                                    // On arrival the PatrolStage actor switches to action kind 2
                                    // and makes its first advanceLoop call in the same tick. The
                                    // next step keeps calling advanceLoop until the kind drops
                                    // back to 0.
                                    if (z5) {
                                        ((PatrolStage) actor).setActionKind(2);
                                        ((PatrolStage) actor).advanceLoop();
                                    }
                                } else if (actor.getTypeId() == 2401 && actor.getSubType() == 2) {
                                    ((FirstRole) actor).applyAction();
                                }
                            }
                        }
                        if (z5) {
                            phase = 1;
                        }
                        break;
                    }

                    case 1: {
                        boolean z2 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null) {
                                if (actor2.getTypeId() == 1000 && (actor2.getSubType() == 0 || actor2.getSubType() == 1 || actor2.getSubType() == 2)) {
                                    ((BlinkingTile) actor2).applyAction();
                                }
                                if (actor2.getTypeId() == 1009 && actor2.getSubType() == 4) {
                                    // While its action kind is non-zero the PatrolStage actor gets
                                    // advanceLoop and blocks the step. Once it is 0, it is held
                                    // with applyAction. Tiles and FirstRole are held with
                                    // applyAction throughout.
                                    if (((PatrolStage) actor2).getActionKind() != 0) {
                                        ((PatrolStage) actor2).advanceLoop();
                                        z2 = false;
                                    } else {
                                        ((PatrolStage) actor2).applyAction();
                                    }
                                } else if (actor2.getTypeId() == 2401 && actor2.getSubType() == 2) {
                                    ((FirstRole) actor2).applyAction();
                                }
                            }
                        }
                        if (z2) {
                            // BattleScreen gets action kind 3 here, and animateAttack is called
                            // exactly once on the next tick.
                            BattleScreen.getInstance().setActionKind(3);
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        BattleScreen.getInstance().animateAttack();
                        phase = 3;
                        break;
                    }
                }
                // The break inside the phase switch leaves only that switch, so a tick that
                // reaches phase 3 falls through to the hold-and-count block. Worked example:
                // animateAttack sets phase 3 and the block raises it to 4 in that same tick. Later
                // ticks match no step and only run the block, raising phase each time. The scene
                // ends on the tick phase reaches 20, so the hold loop runs 17 times, for phases 3
                // through 19.
                if (phase < 3) {
                    break;
                }
                int size = TaskRegistry.getInstance().tasks.size();
                for (int i3 = 0; i3 < size; i3++) {
                    Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                    if (actor3 != null) {
                        if (actor3.getTypeId() == 1000 && (actor3.getSubType() == 0 || actor3.getSubType() == 1 || actor3.getSubType() == 2)) {
                            ((BlinkingTile) actor3).applyAction();
                        }
                        if (actor3.getTypeId() == 1009 && actor3.getSubType() == 4) {
                            ((PatrolStage) actor3).applyAction();
                        } else if (actor3.getTypeId() == 2401 && actor3.getSubType() == 2) {
                            ((FirstRole) actor3).applyAction();
                        }
                    }
                }
                if (++phase < 20) {
                    break;
                }
                pendingState = -1;
                phase = -1;
                ActionNpc.scriptActive = false;
                break;
            }

            case 4: {
                switch (phase) {
                    case 0: {
                        // Every actor with type id 2105 gets applyAction on each of scene 4's
                        // three steps.
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2105) {
                                actor.applyAction();
                            }
                        }
                        BattleScreen.getInstance().setActionKind(2);
                        BattleScreen.getInstance().playIdle();
                        // SkillScreen enters at (19,19) with byte argument 3. BattleScreen has
                        // action kind 2 and keeps calling playIdle while SkillScreen is driven
                        // toward (14,24) in the next step.
                        this.placeUnit(SkillScreen.getInstance(), 19, 19, ((byte) 3));
                        phase = 1;
                        break;
                    }

                    case 1: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2105) {
                                actor.applyAction();
                            }
                        }
                        boolean z = this.canPlaceUnit(SkillScreen.getInstance(), 14, 24);
                        SkillScreen.getInstance().advanceAnimation();
                        BattleScreen.getInstance().playIdle();
                        // Only SkillScreen's arrival moves scene 4 on. BattleScreen's playIdle is
                        // called on each waiting tick as well.
                        if (z) {
                            phase = 2;
                        }
                        break;
                    }

                    case 2: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2105) {
                                actor.applyAction();
                            }
                        }
                        // Both units are set back to action kind 0 and held. BattleScreen also
                        // goes to mode 1, and the scene ends in this single tick.
                        SkillScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().applyAction();
                        BattleScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().setMode(((byte) 1));
                        BattleScreen.getInstance().applyAction();
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 5: {
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            // A subtype below 3 selects tiles 0, 1 and 2. Each is placed at its
                            // own start cell, (9,13), (10,16) or (13,17), and all three are
                            // launched in the same tick, so they run at the same time.
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() < 3) {
                                if (actor.getSubType() == 0) {
                                    this.placeUnit(((BlinkingTile) actor), 9, 13, ((byte) 1));
                                }
                                if (actor.getSubType() == 1) {
                                    this.placeUnit(((BlinkingTile) actor), 10, 16, ((byte) 1));
                                }
                                if (actor.getSubType() == 2) {
                                    this.placeUnit(((BlinkingTile) actor), 13, 17, ((byte) 1));
                                }
                                ((BlinkingTile) actor).pathIndex = 0;
                                ((BlinkingTile) actor).setActionKind(4);
                                ((BlinkingTile) actor).setActive(true);
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        // Busy tiles get onIdle until every tile with subtype below 3 reports
                        // action kind 0. Then the scene ends. If none are registered, it ends on
                        // its first waiting tick.
                        boolean z2 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor2 != null && actor2.getTypeId() == 1000 && actor2.getSubType() < 3 && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z2 = false;
                            }
                        }
                        if (z2) {
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 6: {
                switch (phase) {
                    case 0: {
                        // Before launching, BattleScreen and SkillScreen are set to action kind 0
                        // and held. The same three tiles then launch together from (36,17),
                        // (36,14) and (34,12).
                        BattleScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() < 3) {
                                if (actor.getSubType() == 0) {
                                    this.placeUnit(((BlinkingTile) actor), 36, 17, ((byte) 1));
                                }
                                if (actor.getSubType() == 1) {
                                    this.placeUnit(((BlinkingTile) actor), 36, 14, ((byte) 1));
                                }
                                if (actor.getSubType() == 2) {
                                    this.placeUnit(((BlinkingTile) actor), 34, 12, ((byte) 1));
                                }
                                ((BlinkingTile) actor).pathIndex = 0;
                                ((BlinkingTile) actor).setActionKind(4);
                                ((BlinkingTile) actor).setActive(true);
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            // Same wait as scene 5. The scene ends on the first tick where no tile
                            // with subtype below 3 has a non-zero action kind.
                            if (actor2 != null && actor2.getTypeId() == 1000 && actor2.getSubType() < 3 && ((BlinkingTile) actor2).getActionKind() != 0) {
                                ((BlinkingTile) actor2).onIdle();
                                z = false;
                            }
                        }
                        if (z) {
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 7: {
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            // Each tile with subtype below 3 gets action kind 5 and its animIndex
                            // restarts at 0. The next step counts animIndex up by hand rather than
                            // through advanceAnimation.
                            if (actor != null && actor.getTypeId() == 1000 && actor.getSubType() < 3) {
                                ((BlinkingTile) actor).setActionKind(5);
                                ((BlinkingTile) actor).animIndex = 0;
                            }
                        }
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z3 = true;
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                            if (actor3 != null && actor3.getTypeId() == 1000 && actor3.getSubType() < 3) {
                                ((BlinkingTile) actor3).animIndex++;
                                if (((BlinkingTile) actor3).animIndex >= ((BlinkingTile) actor3).animSequence.length) {
                                    ((BlinkingTile) actor3).setActive(false);
                                }
                                if (((BlinkingTile) actor3).active) {
                                    z3 = false;
                                }
                            }
                        }
                        if (z3) {
                            // After all tiles are gone, Hero is placed at (48,27) with byte
                            // argument 0, set to action kind 0 and activated. The next step drives
                            // it toward (35,14).
                            this.placeUnit(Hero.getInstance(), 48, 27, ((byte) 0));
                            Hero.getInstance().setActionKind(0);
                            Hero.getInstance().setActive(true);
                            phase = 2;
                            break;
                        }
                        break;
                    }

                    case 2: {
                        boolean z4 = this.canPlaceUnit(Hero.getInstance(), 35, 14);
                        Hero.getInstance().advanceAnimation();
                        if (z4) {
                            // On arrival Hero is turned toward BattleScreen with faceDirection.
                            // One tick later, BattleScreen and SkillScreen are turned toward Hero,
                            // so the two sides face each other before the scene ends.
                            this.faceDirection(Hero.getInstance(), BattleScreen.getInstance());
                            Hero.getInstance().applyAction();
                            phase = 3;
                        }
                        break;
                    }

                    case 3: {
                        this.faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                        this.faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        phase = -1;
                        pendingState = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 8: {
                switch (phase) {
                    case 0: {
                        // Scene 8 takes two ticks. The first sets BattleScreen's action kind 9 and
                        // calls playAnim(1), and the second calls playAnim(1) once more and ends.
                        BattleScreen.getInstance().setActionKind(9);
                        BattleScreen.getInstance().playAnim(1);
                        phase = 1;
                        break;
                    }

                    case 1: {
                        BattleScreen.getInstance().playAnim(1);
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 9: {
                switch (phase) {
                    case 0: {
                        // Scene 9 is a chain of camera legs. Each leg sets ActionNpc.cameraSpeed
                        // and a target through refreshTile, and the next leg starts only once
                        // ActionNpc.updateCameraPan reports true. The first three legs pass
                        // grid-sized numbers with flag 0. The last uses BattleScreen's pixel
                        // position with flag 1 and is polled with updateCameraPan(true).
                        ActionNpc.cameraSpeed = 8;
                        this.refreshTile(17, 40, 0);
                        phase = 1;
                        break;
                    }

                    case 1: {
                        if (ActionNpc.updateCameraPan(false)) {
                            ActionNpc.cameraSpeed = 9;
                            this.refreshTile(34, 23, 0);
                            phase = 2;
                            break;
                        }
                        break;
                    }

                    case 2: {
                        if (ActionNpc.updateCameraPan(false)) {
                            ActionNpc.cameraSpeed = 8;
                            this.refreshTile(19, 8, 0);
                            phase = 3;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (ActionNpc.updateCameraPan(false)) {
                            ActionNpc.cameraSpeed = 9;
                            // The final leg goes back to BattleScreen at speed 9. Only this leg
                            // passes pixel coordinates, so the flag changes to 1 here and the
                            // polling call changes with it.
                            this.refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                            phase = 4;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (ActionNpc.updateCameraPan(true)) {
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 10: {
                switch (phase) {
                    case 0: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            // The door actor (type 1002, subtype 0) is placed at (3,21), turned
                            // toward BattleScreen and activated with action kind 6. animState2 and
                            // frameIndex both start at 0 for the hand-driven sequence in the next
                            // step. BattleScreen and SkillScreen are stopped in the same tick.
                            if (actor != null && actor.getTypeId() == 1002 && actor.getSubType() == 0) {
                                this.placeUnit(((ScrollingEnemy) actor), 3, 21, ((byte) 3));
                                this.faceDirection(((ScrollingEnemy) actor), BattleScreen.getInstance());
                                ((ScrollingEnemy) actor).setActive(true);
                                ((ScrollingEnemy) actor).setActionKind(6);
                                ((ScrollingEnemy) actor).animState2 = 0;
                                ((ScrollingEnemy) actor).frameIndex = 0;
                            }
                        }
                        BattleScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        phase = 1;
                        break;
                    }
                    case 1: {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 1002 && actor.getSubType() == 0) {
                                ScrollingEnemy scrollingEnemy = (ScrollingEnemy) actor;
                                // Door opens, stays open for ten ticks, then closes.
                                switch (scrollingEnemy.animState2) {
                                    case 0: {
                                        scrollingEnemy.frameIndex++;
                                        // Worked example: if mapsSpDoor[0] had 4 entries,
                                        // frameIndex would reach 4 on the fourth tick, drop back
                                        // to 0 and start the ten-tick hold. The closing stage
                                        // counts against mapsSpDoor[2] the same way.
                                        if (scrollingEnemy.frameIndex >= SpriteBank.getInstance().mapsSpDoor[0].length) {
                                            scrollingEnemy.frameIndex = 0;
                                            scrollingEnemy.animState2 = 1;
                                        }
                                        break;
                                    }

                                    case 1: {
                                        scrollingEnemy.frameIndex++;
                                        if (scrollingEnemy.frameIndex >= 10) {
                                            scrollingEnemy.frameIndex = 0;
                                            scrollingEnemy.animState2 = 2;
                                        }
                                        break;
                                    }

                                    case 2: {
                                        scrollingEnemy.frameIndex++;
                                        if (scrollingEnemy.frameIndex >= SpriteBank.getInstance().mapsSpDoor[2].length) {
                                            scrollingEnemy.frameIndex = 0;
                                            scrollingEnemy.animState2 = 3;
                                        }
                                        break;
                                    }
                                }
                                // Setting animState2 to -1 makes the inner switch match nothing on
                                // any later tick, so the door sequence cannot restart. The door is
                                // then held with action kind 0, and both units turn toward it.
                                if (scrollingEnemy.animState2 == 3) {
                                    scrollingEnemy.animState2 = -1;
                                    scrollingEnemy.setActionKind(0);
                                    scrollingEnemy.applyAction();
                                    this.faceDirection(BattleScreen.getInstance(), scrollingEnemy);
                                    this.faceDirection(SkillScreen.getInstance(), scrollingEnemy);
                                    phase = 2;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 11: {
                // Screen shake for scene 11: for phase values 0 to 19 the view is centred on
                // BattleScreen plus a random offset. Java's % keeps the sign of nextRandom(), so
                // each offset lies between -4 and 4. That gives 20 shaken ticks. Then one tick
                // re-centres the view exactly, and the tick after switches both units to mode 1
                // and ends.
                if (phase < 20) {
                    phase++;
                    int shakeX = BattleScreen.getInstance().pixelX + ResourceUtil.nextRandom() % 5;
                    int shakeY = BattleScreen.getInstance().pixelY + ResourceUtil.nextRandom() % 5;
                    TileMap.getInstance().setViewCenter(shakeX, shakeY);
                } else if (phase == 20) {
                    TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                    phase = 21;
                } else {
                    if (phase == 21) {
                        BattleScreen.getInstance().setMode(((byte) 1));
                        SkillScreen.getInstance().setMode(((byte) 1));
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        return;
                    }
                    return;
                }
                return;
            }

            case 12: {
                if (phase == 0) {
                    // Scene 12 first marks the target point as in use and puts it at a fixed spot.
                    // The camera then pans at speed 5 to that spot plus (14,60) with flag 1.
                    // Worked example: if TileMap.mapPixelHeight were 320, targetX would be 190 and
                    // the pan would aim at (204,115).
                    this.dirty = true;
                    this.targetX = 510 - TileMap.mapPixelHeight;
                    this.targetY = 55;
                    ActionNpc.cameraSpeed = 5;
                    this.refreshTile(this.targetX + 14, this.targetY + 60, 1);
                    phase = 1;
                } else if (phase == 1) {
                    if (ActionNpc.updateCameraPan(true)) {
                        phase = 2;
                    }
                } else if (phase < 30) {
                    this.targetX = 510 - TileMap.mapPixelHeight + (ResourceUtil.nextRandom() % 3);
                    this.targetY = 55 + (ResourceUtil.nextRandom() % 3);
                    phase++;
                    // Partway through the jitter, the first actor with type 2305 and subtype 1 is
                    // placed at (20,5), activated and held. The break stops the search after that
                    // first match.
                    if (phase == 28) {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i = 0; i < size; i++) {
                            Actor actor = (Actor) TaskRegistry.getInstance().tasks.elementAt(i);
                            if (actor != null && actor.getTypeId() == 2305 && actor.getSubType() == 1) {
                                this.placeUnit(((EnemyUnit) actor), 20, 5, ((byte) 3));
                                ((EnemyUnit) actor).setActive(true);
                                ((EnemyUnit) actor).setActionKind(0);
                                ((EnemyUnit) actor).applyAction();
                                break;
                            }
                        }
                    }
                    // Reaching 30 jumps straight to 32, so phase 31 is never used. The camera then
                    // starts panning back to BattleScreen's pixel position at speed 5.
                    if (phase == 30) {
                        phase = 32;
                        ActionNpc.cameraSpeed = 5;
                        this.refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                    }
                } else {
                    if (phase == 32) {
                        // The view position is sampled before the pan call so its change this tick
                        // can be added to the target point below.
                        int viewX = TileMap.getViewX();
                        int viewY = TileMap.getViewY();
                        if (ActionNpc.updateCameraPan(true)) {
                            // When the pan back arrives, the orbit is set to start at -110.
                            // ActionNpc.fadeMode becomes 1 with the fade restarted from step 0.
                            this.angle = -110;
                            ActionNpc.fadeMode = 1;
                            TileMap.getInstance().fadeStep = 0;
                            phase = 34;
                        }
                        // Keep the target fixed on screen while the camera moves.
                        this.targetX += TileMap.getViewX() - viewX;
                        this.targetY += TileMap.getViewY() - viewY;
                        return;
                    } else if (phase == 34) {
                        // The point is placed on a circle around (pixelX - 15, pixelY - 50) of
                        // BattleScreen. The offsets are cos and sin of the angle, converted with
                        // the factor 25736/360, multiplied by 12 and divided by 4096.
                        this.targetX = (BattleScreen.getInstance().pixelX - 15) + ((FixedMath.cos(((this.angle * 25736) / 360)) * 12) / 4096);
                        this.targetY = (BattleScreen.getInstance().pixelY - 50) + ((FixedMath.sin(((this.angle * 25736) / 360)) * 12) / 4096);
                        this.angle = (short) (this.angle - 10);
                        // Worked example: the angle starts at -110 and drops 10 per tick, reaching
                        // -810 after 70 ticks. The orbit then stops, the dirty flag drops and
                        // fadeMode becomes 8.
                        if (this.angle <= -810) {
                            this.angle = 0;
                            this.dirty = false;
                            ActionNpc.fadeMode = 8;
                            phase = 35;
                        }
                    } else if (phase >= 35 && phase <= 49) {
                        phase++;
                        if (phase == 50) {
                            ActionNpc.fadeMode = 3;
                            TileMap.getInstance().fadeStep = TileMap.getInstance().fadeOutSteps.length - 1;
                            TileMap.getInstance().setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                        }
                    } else if (phase == 50) {
                        // This step waits until ActionNpc.fadeMode reads 4; nothing in this step
                        // sets that value. Then the fade is cleared and the type-2305 actor is
                        // moved to (13,14).
                        if (ActionNpc.fadeMode == 4) {
                            ActionNpc.fadeMode = 0;
                            TileMap.getInstance().fadeStep = 0;
                            int size = TaskRegistry.getInstance().tasks.size();
                            for (int i2 = 0; i2 < size; i2++) {
                                Actor actor2 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i2);
                                if (actor2 != null && actor2.getTypeId() == 2305 && actor2.getSubType() == 1) {
                                    this.placeUnit(((EnemyUnit) actor2), 13, 14, ((byte) 3));
                                    break;
                                }
                            }
                            phase = 51;
                            return;
                        }
                        return;
                    } else if (phase == 51) {
                        int size = TaskRegistry.getInstance().tasks.size();
                        for (int i3 = 0; i3 < size; i3++) {
                            Actor actor3 = (Actor) TaskRegistry.getInstance().tasks.elementAt(i3);
                            if (actor3 != null && actor3.getTypeId() == 2305 && actor3.getSubType() == 1) {
                                // The actor's target is two cells right of and two cells above
                                // BattleScreen's current cell. For example, BattleScreen at cell
                                // (10,10) gives target (12,8). The target is recomputed each tick,
                                // so it follows BattleScreen if that unit moves. If no matching
                                // actor is registered, this step repeats forever.
                                int tileX = BattleScreen.getInstance().getTileX() + 2;
                                int tileY = BattleScreen.getInstance().getTileY() - 2;
                                boolean canPlaceUnit = canPlaceUnit(((EnemyUnit) actor3), tileX, tileY);
                                if (canPlaceUnit) {
                                    ((EnemyUnit) actor3).applyAction();
                                    pendingState = -1;
                                    phase = -1;
                                    ActionNpc.scriptActive = false;
                                } else {
                                    ((EnemyUnit) actor3).advanceAnimation();
                                }
                                return;
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }

            case 13: {
                switch (phase) {
                    case 0: {
                        // Scene 13 drives BattleScreen toward (0,28) and SkillScreen toward
                        // (2,29). Each result can also be forced true by the off-screen test
                        // below, and both must be true on the same tick to move on.
                        boolean canPlaceUnit2 = canPlaceUnit(BattleScreen.getInstance(), 0, 28);
                        BattleScreen.getInstance().advanceAnimation();
                        boolean canPlaceUnit3 = canPlaceUnit(SkillScreen.getInstance(), 2, 29);
                        SkillScreen.getInstance().advanceAnimation();
                        // A unit that has left the visible area counts as arrived.
                        if (BattleScreen.getInstance().pixelX < TileMap.getInstance().viewX - 30 || BattleScreen.getInstance().pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 30 || BattleScreen.getInstance().pixelY < (TileMap.getInstance().viewY - 10) + 30 || BattleScreen.getInstance().pixelY > (TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 80) - 30) {
                            canPlaceUnit2 = true;
                        }
                        if (SkillScreen.getInstance().pixelX < TileMap.getInstance().viewX - 30 || SkillScreen.getInstance().pixelX > TileMap.getInstance().viewX + TileMap.getInstance().viewWidth + 30 || SkillScreen.getInstance().pixelY < (TileMap.getInstance().viewY - 10) + 30 || SkillScreen.getInstance().pixelY > (TileMap.getInstance().viewY + TileMap.getInstance().viewHeight + 80) - 30) {
                            canPlaceUnit3 = true;
                        }
                        if (canPlaceUnit2 && canPlaceUnit3) {
                            phase = 1;
                            break;
                        }
                        break;
                    }

                    case 1: {
                        // Both units are put on the same cell (2,31), switched to action kind 0
                        // and mode 3, and held. The effects lists of SkillScreen and of its owner
                        // are cleared before the scene ends.
                        this.placeUnit(BattleScreen.getInstance(), 2, 31, ((byte) 3));
                        this.placeUnit(SkillScreen.getInstance(), 2, 31, ((byte) 3));
                        BattleScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().setMode(((byte) 3));
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setMode(((byte) 3));
                        SkillScreen.getInstance().applyAction();
                        SkillScreen.getInstance().owner.effects.clear();
                        SkillScreen.getInstance().effects.clear();
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 14: {
                switch (phase) {
                    case 0: {
                        // Hero is placed at (28,16) and activated, while BattleScreen and
                        // SkillScreen are stopped at action kind 0. The next step drives Hero
                        // toward (34,22).
                        this.placeUnit(Hero.getInstance(), 28, 16, ((byte) 3));
                        Hero.getInstance().setActive(true);
                        BattleScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().applyAction();
                        phase = 1;
                        break;
                    }
                    case 1: {
                        boolean z = this.canPlaceUnit(Hero.getInstance(), 34, 22);
                        Hero.getInstance().advanceAnimation();
                        if (z) {
                            Hero.getInstance().setActionKind(0);
                            this.faceDirection(Hero.getInstance(), BattleScreen.getInstance());
                            Hero.getInstance().applyAction();
                            phase = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // After Hero arrives, TileMap records state 1 for Hero's current cell.
                        // Then the two units turn toward Hero and the scene ends.
                        TileMap.getInstance().setTileState(Hero.getInstance().getTileX(), Hero.getInstance().getTileY(), 1);
                        this.faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                        this.faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 15: {
                switch (phase) {
                    case 0: {
                        // Scene 15 does not place Hero, so Hero moves toward (25,31) from wherever
                        // it already is. It is deactivated on arrival, which ends the scene.
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        phase = 1;
                        break;
                    }

                    case 1: {
                        boolean z = this.canPlaceUnit(Hero.getInstance(), 25, 31);
                        Hero.getInstance().advanceAnimation();
                        if (z) {
                            Hero.getInstance().setActive(false);
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 16: {
                switch (phase) {
                    case 0: {
                        // Hero is placed and held at (26,11), and the camera pans at speed 5 to
                        // that same cell with flag 0. Grid numbers go with flag 0 here, as in
                        // scene 9.
                        this.placeUnit(Hero.getInstance(), 26, 11, ((byte) 3));
                        Hero.getInstance().setActive(true);
                        Hero.getInstance().applyAction();
                        BattleScreen.getInstance().setActionKind(0);
                        SkillScreen.getInstance().setActionKind(0);
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        ActionNpc.cameraSpeed = 5;
                        this.refreshTile(26, 11, 0);
                        phase = 1;
                        break;
                    }
                    case 1: {
                        if (ActionNpc.updateCameraPan(false)) {
                            phase = 2;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        boolean canPlaceUnit4 = this.canPlaceUnit(Hero.getInstance(), 20, 17);
                        Hero.getInstance().advanceAnimation();
                        // During this walk the view follows Hero through getFixedX and getFixedY,
                        // not pixelX and pixelY.
                        TileMap.getInstance().setViewCenter(Hero.getInstance().getFixedX(), Hero.getInstance().getFixedY());
                        if (canPlaceUnit4) {
                            Hero.getInstance().setActionKind(0);
                            Hero.getInstance().setMode(((byte) 2));
                            Hero.getInstance().applyAction();
                            ActionNpc.cameraSpeed = 3;
                            // On arrival Hero is held in mode 2. The camera pans back to
                            // BattleScreen's pixel position at the slower speed 3.
                            this.refreshTile(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY, 1);
                            phase = 3;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (ActionNpc.updateCameraPan(true)) {
                            phase = 4;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        boolean z = false;
                        // Each unit is held with action kind 0 and mode 0 on a tick its
                        // canPlaceUnit returns true, and stepped otherwise. Both flags are
                        // recomputed every tick, so the scene ends only on a tick where both calls
                        // return true. The view follows BattleScreen throughout.
                        if (canPlaceUnit(BattleScreen.getInstance(), 22, 20)) {
                            z = true;
                            BattleScreen.getInstance().setActionKind(0);
                            BattleScreen.getInstance().setMode(((byte) 0));
                            BattleScreen.getInstance().applyAction();
                        } else {
                            BattleScreen.getInstance().advanceAnimation();
                        }
                        TileMap.getInstance().setViewCenter(BattleScreen.getInstance().getFixedX(), BattleScreen.getInstance().getFixedY());
                        boolean z5 = false;
                        if (canPlaceUnit(SkillScreen.getInstance(), 23, 19)) {
                            z5 = true;
                            SkillScreen.getInstance().setActionKind(0);
                            SkillScreen.getInstance().setMode(((byte) 0));
                            SkillScreen.getInstance().applyAction();
                        } else {
                            SkillScreen.getInstance().advanceAnimation();
                        }
                        if (z && z5) {
                            SkillScreen.getInstance().owner.effects.clear();
                            SkillScreen.getInstance().effects.clear();
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 17: {
                switch (phase) {
                    case 0: {
                        // Scene 17 moves Hero toward (18,19) from its current position and
                        // deactivates it on arrival.
                        boolean canPlaceUnit5 = this.canPlaceUnit(Hero.getInstance(), 18, 19);
                        Hero.getInstance().advanceAnimation();
                        if (canPlaceUnit5) {
                            Hero.getInstance().setActive(false);
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 18: {
                switch (phase) {
                    case 0: {
                        // Fade mode 7 starts at step 0. This scene only waits: fadeStep has to be
                        // advanced outside this method, and the scene ends once it reaches the
                        // length of fadeInSteps.
                        ActionNpc.fadeMode = 7;
                        TileMap.getInstance().fadeStep = 0;
                        phase = 1;
                        break;
                    }
                    case 1: {
                        if (TileMap.getInstance().fadeStep >= TileMap.getInstance().fadeInSteps.length) {
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 19: {
                switch (phase) {
                    case 0: {
                        Hero.getInstance().setActive(true);
                        // Hero is activated at (18,19) with byte argument 2, facing BattleScreen.
                        // On the next tick BattleScreen and SkillScreen face Hero.
                        this.placeUnit(Hero.getInstance(), 18, 19, ((byte) 2));
                        this.faceDirection(Hero.getInstance(), BattleScreen.getInstance());
                        Hero.getInstance().setActionKind(0);
                        Hero.getInstance().applyAction();
                        phase = 1;
                        break;
                    }
                    case 1: {
                        this.faceDirection(BattleScreen.getInstance(), Hero.getInstance());
                        this.faceDirection(SkillScreen.getInstance(), Hero.getInstance());
                        BattleScreen.getInstance().applyAction();
                        SkillScreen.getInstance().applyAction();
                        phase = 2;
                        break;
                    }
                    case 2: {
                        // Fade mode 6 starts from the last index of fadeInSteps. The scene then
                        // waits until ActionNpc.fadeMode reads 4, resets the fade and ends.
                        ActionNpc.fadeMode = 6;
                        TileMap.getInstance().fadeStep = TileMap.getInstance().fadeInSteps.length - 1;
                        phase = 3;
                        break;
                    }
                    case 3: {
                        if (ActionNpc.fadeMode == 4) {
                            ActionNpc.fadeMode = 0;
                            TileMap.getInstance().fadeStep = 0;
                            pendingState = -1;
                            phase = -1;
                            ActionNpc.scriptActive = false;
                            break;
                        }
                        break;
                    }
                }
                break;
            }

            case 20: {
                // From here, each scene number except 42 is handed to a step method of this class,
                // called once per tick. No branch here resets pendingState, phase or the script
                // flag for these scenes, so ending them is left to the called method.
                this.checkZoneExit();
                break;
            }

            case 21: {
                this.updateCollectibles();
                break;
            }

            case 22: {
                this.runIntro();
                break;
            }

            case 23: {
                this.checkProximity();
                break;
            }

            case 24: {
                this.scrollToTarget();
                break;
            }

            case 25: {
                this.runWalkAnimation();
                break;
            }

            case 26: {
                this.updateEntities();
                break;
            }

            case 27: {
                this.runOpeningSequence();
                break;
            }

            case 28: {
                this.advanceStage();
                break;
            }

            case 29: {
                this.updateCharacterPositions();
                break;
            }

            case 30: {
                this.runFollowSequence();
                break;
            }

            case 31: {
                this.runChainSequence();
                break;
            }

            case 32: {
                this.runSetupSequence();
                break;
            }

            case 33: {
                this.updateIntro();
                break;
            }

            case 34: {
                this.runBootSequence();
                break;
            }

            case 35: {
                this.updateSwap();
                break;
            }

            case 36: {
                this.updateReset();
                break;
            }

            case 37: {
                this.updateStageStart();
                break;
            }

            case 38: {
                this.updateCameraReset();
                break;
            }

            case 39: {
                this.updateRoute();
                break;
            }

            case 40: {
                this.updateFollowCamera();
                break;
            }

            case 41: {
                this.stepResult();
                break;
            }

            case 42: {
                switch (phase) {
                    case 0: {
                        // Scene 42 takes one tick: BattleScreen turns toward HeiChaoSkillScreen,
                        // is held and the scene ends.
                        this.faceDirection(BattleScreen.getInstance(), HeiChaoSkillScreen.getInstance());
                        BattleScreen.getInstance().applyAction();
                        pendingState = -1;
                        phase = -1;
                        ActionNpc.scriptActive = false;
                        break;
                    }
                }
                break;
            }

            case 43: {
                this.updatePlayerMove();
                break;
            }

            case 44: {
                this.updateEnd();
                break;
            }

            case 45: {
                this.updateSpawn();
                break;
            }

            case 46: {
                this.updateClearLists();
                break;
            }

            case 47: {
                this.updateCamera();
                break;
            }

            case 48: {
                this.stepMainPhase();
                break;
            }

            case 49: {
                this.stepUnload();
                break;
            }

            case 50: {
                this.stepPan();
                break;
            }

            case 51: {
                this.stepActivateItem();
                break;
            }

            case 52: {
                this.stepTransition();
                break;
            }

            case 53: {
                this.stepFlash();
                break;
            }

            case 54: {
                this.stepCharacterWalk();
                break;
            }

            case 55: {
                this.stepPlayerMove();
                break;
            }

            case 56: {
                this.stepCommit();
                break;
            }

            case 57: {
                this.stepEndSequence();
                break;
            }

            case 58: {
                this.stepResetRoles();
                break;
            }

            case 59: {
                this.stepSelectTarget();
                break;
            }

            case 60: {
                this.stepWaitTarget();
                break;
            }

            case 61: {
                this.stepFadeIn();
                break;
            }

            case 62: {
                this.stepResetDialog();
                break;
            }

            case 63: {
                this.stepPrompt();
                break;
            }

            case 64: {
                this.stepBuildItems();
                break;
            }

            case 65: {
                this.stepCollectItems();
                break;
            }

            case 66: {
                this.stepPickReward();
                break;
            }

            case 67: {
                this.stepCloseWindows();
                // Returning here has the same effect as breaking, because nothing follows the
                // switch.
                return;
            }

            // An unlisted scene number does nothing on every call, and pendingState keeps its
            // value.
            default:
                break;
        }
    }
}
