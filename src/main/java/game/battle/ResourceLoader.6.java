/*
 * Runs a set of scripted scenes step by step: each private method switches on the shared static
 * phase, and a case that is still waiting leaves phase unchanged so it runs again on the next
 * call. Waiting is done by walking units with canPlaceUnit until it reports true, by polling
 * IntroScreen's own phase and frame, or by polling GameState values that other code changes. The
 * units are the singletons Hero, SkillMenu, SkillScreen, BattleScreen and HeiChaoSkillScreen, plus
 * actors found by type id in TaskRegistry.tasks. Every scene ends the same way: phase and
 * pendingState become -1 and GameState.busy is cleared, so a scene has to be started with phase 0.
 * targetX, targetY, dirty and animating describe the marker that updateIntro, updateCameraReset
 * and updateCamera drive.
 */
package game.battle;

import actor.Actor;
import app.actor.SpriteBank;
import app.actor.TaskRegistry;
import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.Hero;
import app.battle2.SkillMenu;
import app.battle2.SkillScreen;
import game.stage.IntroScene;
import app.map.TileMap;
import app.util.Queue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game canvas. The update methods below each advance one scripted scene by a single
// step per frame, using the static phase counter; phase -1 marks the scene as finished.
public final class ResourceLoader extends Canvas implements Runnable {
    private static Image bufferImage;
    private static short[] scriptCodes;
    private static byte[] scriptArgs;
    private static byte loadStep;
    private int waitTicks;
    /**
     * Each scene's last step sets this to -1, together with phase and GameState.busy.
     */
    public static int pendingState;
    /**
     * Static and shared by every scene method, so only one scene can be in progress at a time.
     * Writing 0 here restarts whichever scene method is called next.
     */
    public static byte phase;
    public byte screenMode;
    /**
     * Set true together with a target position when a scene begins. updateCamera toggles it each
     * frame to blink the marker, and updateCameraReset and updateCamera clear it when they are
     * done with the marker.
     */
    public boolean dirty;
    /**
     * A pixel position, not a tile. It is set from actor or map sizes and then moved toward
     * BattleScreen in updateCamera.
     */
    private int targetX;
    private int targetY;
    private boolean animating;
    /**
     * Sub-state used only by phase 1 of updateIntro. The value 3 means "look for the intro actor".
     */
    private byte animState;
    /**
     * Frame counter for the current animState. It is reset to 0 on every sub-state change.
     */
    private byte animFrame;
    public static byte sceneId;
    private int tick;
    private short messageX;
    private short messageY;
    private int messageTimer;
    private String[] messageLines;
    private short[] messageStyles;
    private int lineIndex;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private static Image sceneImage;
    private short boxHeight;
    private short boxColor;

    /**
     * Plays the intro. It shows the marker, waits a fixed number of frames, then runs three rounds
     * of action kind 5 on the first live actor with type id 1012, with an action kind 6 play
     * between rounds. Every case after phase 1 searches TaskRegistry.tasks again on each call and
     * acts only on the first actor with type id 1012 and state 0. If no such actor exists, phase
     * stays where it is and the scene waits.
     */
    private void updateIntro() {
        int size;
        switch (phase) {
            case 0:
                animating = true;
                dirty = true;
                // Example: with TileMap.mapPixelHeight equal to 100, the marker starts at x = 280
                // - 100 - 14 = 166, y = 90.
                targetX = 280 - TileMap.mapPixelHeight - 14;
                targetY = 90;
                animState = 0;
                animFrame = 0;
                phase = 1;
                break;
            case 1:
                // Sub-states 0, 1 and 2 only count frames. Sub-state 3 falls through to the actor
                // search below within the same call.
                switch (animState) {
                    case 0:
                        animFrame++;
                        // animFrame is checked after the increment, so sub-state 0 lasts 21 calls
                        // (1 to 21) before moving to 3.
                        if (animFrame > 20) {
                            animFrame = 0;
                            animState = 3;
                        }
                        break;
                    case 1:
                        animFrame++;
                        if (animFrame >= 10) {
                            animFrame = 0;
                            animState = 2;
                        }
                        break;
                    case 2:
                        animFrame++;
                        SpriteBank.getInstance();
                        // Sub-state 2 lasts as many calls as SpriteBank.mapsSpDoor[2] has entries.
                        // getInstance() is called only for its effect; the array is read
                        // statically.
                        if (animFrame >= SpriteBank.mapsSpDoor[2].length) {
                            animFrame = 0;
                            animState = 3;
                        }
                        break;
                }
                // This check is reached on the same call that sets animState to 3. If no matching
                // actor is found, the scene stays in phase 1 with animState 3 and searches again
                // on the next call.
                if (animState == 3) {
                    // The returned instance is discarded; tasks is a static field. This pattern
                    // repeats in every search loop in the file.
                    TaskRegistry.getInstance();
                    size = TaskRegistry.tasks.size();
                    for (int i = 0; i < size; i++) {
                        TaskRegistry.getInstance();
                        Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                        // The cast requires every actor with type id 1012 to be an IntroScene; any
                        // other class throws ClassCastException.
                        if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                            ((IntroScene) actor).advancePhase();
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            // Jumps straight to phase 3. Setting IntroScreen's phase to 5 first
                            // means its update() in phase 3 starts from that phase.
                            phase = 3;
                            return;
                        }
                    }
                    break;
                }
                break;
            // Advances the actor once per call until its phase reaches 3. It then hides it with
            // phase -1 and hands over to phase 3, the same way sub-state 3 of phase 1 does.
            case 2:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).advancePhase();
                        if (((IntroScene) actor).phase == 3) {
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            phase = 3;
                            return;
                        }
                        // Returns after the first matching actor even when it has not reached 3,
                        // so at most one actor is touched per call.
                        return;
                    }
                }
                break;
            // First round starts: IntroScreen is stepped and the actor is switched to action kind
            // 5 with its delay counter reset. Phases 7 and 11 repeat this exactly.
            case 3:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).setActionKind(5);
                        ((IntroScene) actor).delayIndex = 0;
                        phase = 4;
                        return;
                    }
                }
                break;
            // IntroScreen keeps updating while the actor runs advanceDelay. The scene moves on
            // only on a call where the actor reports active as false.
            case 4:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        // When active is false, advanceDelay is not called on that frame; phase
                        // changes and the method returns.
                        if (((IntroScene) actor).active) {
                            ((IntroScene) actor).advanceDelay();
                        } else {
                            phase = 5;
                        }
                        return;
                    }
                }
                break;
            // Starts action kind 6 on the actor, restarting its phase and frame at 0. Phase 9
            // repeats this.
            case 5:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).setActionKind(6);
                        ((IntroScene) actor).phase = 0;
                        ((IntroScene) actor).frameIndex = 0;
                        phase = 6;
                        return;
                    }
                }
                break;
            // The same wait as phase 2: step the actor until its phase is 3, hide it, and put
            // IntroScreen back to phase 5 before the next round.
            case 6:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).advancePhase();
                        if (((IntroScene) actor).phase == 3) {
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            phase = 7;
                            return;
                        }
                        return;
                    }
                }
                break;
            // Second round of action kind 5, identical to phases 3 and 4 apart from the phase
            // numbers.
            case 7:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).setActionKind(5);
                        ((IntroScene) actor).delayIndex = 0;
                        phase = 8;
                        return;
                    }
                }
                break;
            case 8:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        if (((IntroScene) actor).active) {
                            ((IntroScene) actor).advanceDelay();
                        } else {
                            phase = 9;
                        }
                        return;
                    }
                }
                break;
            // Second action kind 6 play, identical to phases 5 and 6.
            case 9:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).setActionKind(6);
                        ((IntroScene) actor).phase = 0;
                        ((IntroScene) actor).frameIndex = 0;
                        phase = 10;
                        return;
                    }
                }
                break;
            case 10:
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).advancePhase();
                        if (((IntroScene) actor).phase == 3) {
                            ((IntroScene) actor).phase = -1;
                            ((IntroScene) actor).frameIndex = 0;
                            IntroScreen.getInstance().phase = 5;
                            phase = 11;
                            return;
                        }
                        return;
                    }
                }
                break;
            // Third and last round of action kind 5. When the actor goes inactive, the scene moves
            // to 13 and ends.
            case 11:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        ((IntroScene) actor).setActionKind(5);
                        ((IntroScene) actor).delayIndex = 0;
                        phase = 12;
                        return;
                    }
                }
                break;
            case 12:
                IntroScreen.getInstance().update();
                TaskRegistry.getInstance();
                size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    if (actor != null && actor.getTypeId() == 1012 && actor.getState() == 0) {
                        if (((IntroScene) actor).active) {
                            ((IntroScene) actor).advanceDelay();
                        } else {
                            phase = 13;
                        }
                        return;
                    }
                }
                break;
            // Only the scene state is released; the marker flags and target stay as they were.
            case 13:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Replays IntroScreen from phase 7 nine times. It counts each time IntroScreen reaches phase 4
     * with frame at least 2, using this class's phase as the counter. It is static, so it touches
     * only static state.
     */
    private static void runBootSequence() {
        if (phase == 0) {
            IntroScreen.getInstance().phase = 7;
            phase = 1;
            return;
        }
        IntroScreen.getInstance().update();
        // On a completed play, IntroScreen is rewound to 7 and the counter goes up by one. An
        // IntroScreen that never reaches phase 4 leaves the sequence waiting forever.
        if (IntroScreen.getInstance().phase == 4 && IntroScreen.getInstance().frame >= 2) {
            IntroScreen.getInstance().phase = 7;
            phase = (byte) (phase + 1);
        }
        // Checked on the same call as the increment. Counting from 1, the ninth completed play
        // brings phase to 10, and IntroScreen is left at phase 4 instead of being restarted.
        if (phase >= 10) {
            IntroScreen.getInstance().phase = 4;
            phase = -1;
            pendingState = -1;
            GameState.busy = false;
        }
    }

    /**
     * Walks Hero to tile (20, 19), then turns Hero and SkillMenu to face each other and ends on
     * the same call.
     */
    private void runSwapSequence() {
        switch (phase) {
            case 0:
                // The result is taken before tick(), so Hero still ticks on the call that reports
                // arrival. The phase changes one call later than the movement.
                boolean arrived = canPlaceUnit(Hero.getInstance(), 20, 19);
                Hero.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                // Each facing is set before that unit's idle action is refreshed, so the idle pose
                // uses the new direction.
                faceDirection(Hero.getInstance(), SkillMenu.getInstance());
                Hero.getInstance().updateIdleAction();
                faceDirection(SkillMenu.getInstance(), Hero.getInstance());
                SkillMenu.getInstance().updateIdleAction();
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Plays action kind 6 on Hero and SkillMenu together and waits until both of their warpState
     * values read 3.
     */
    private static void runTeleport() {
        switch (phase) {
            case 0:
                Hero.getInstance().setActionKind(6);
                Hero.getInstance().warpState = 0;
                Hero.getInstance().animFrame = 0;
                // Only Hero gets isAttacking set. SkillMenu resets frameIndex where Hero resets
                // animFrame.
                Hero.getInstance().isAttacking = true;
                SkillMenu.getInstance().setActionKind(6);
                SkillMenu.getInstance().warpState = 0;
                SkillMenu.getInstance().frameIndex = 0;
                phase = 1;
                break;
            case 1:
                Hero.getInstance().advanceAnimation();
                SkillMenu.getInstance().animate();
                // Both are tested on the same call. If only one has reached 3, the phase holds and
                // both keep animating.
                if (Hero.getInstance().warpState == 3 && SkillMenu.getInstance().warpState == 3) {
                    // -1 parks both warp animations, so later calls to advanceAnimation or animate
                    // do not restart them from this state.
                    Hero.getInstance().warpState = -1;
                    SkillMenu.getInstance().warpState = -1;
                    phase = 2;
                    break;
                }
                break;
            case 2:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Runs two IntroScreen plays in turn, first phase 8 and then phase 9. SkillScreen acts during
     * the first play and BattleScreen starts an attack after the second.
     */
    private static void runStageEffect() {
        switch (phase) {
            case 0:
                SkillScreen.getInstance().setActionKind(9);
                SkillScreen.getInstance().setStance((byte) 3);
                SkillScreen.getInstance().animateSkill();
                // IntroScreen is not updated on this call; the first update happens in phase 1.
                IntroScreen.getInstance().phase = 8;
                phase = 1;
                break;
            case 1:
                IntroScreen.getInstance().update();
                // Waits for IntroScreen to settle in phase 4 with at least one frame shown, then
                // returns SkillScreen to idle.
                if (IntroScreen.getInstance().phase == 4 && IntroScreen.getInstance().frame >= 1) {
                    SkillScreen.getInstance().setActionKind(0);
                    SkillScreen.getInstance().updateIdleAction();
                    phase = 2;
                    break;
                }
                break;
            // update() runs once before the switch to phase 9, so IntroScreen gets one more step
            // in the finished phase-4 state.
            case 2:
                IntroScreen.getInstance().update();
                IntroScreen.getInstance().phase = 9;
                phase = 3;
                break;
            case 3:
                IntroScreen.getInstance().update();
                if (IntroScreen.getInstance().phase == 4 && IntroScreen.getInstance().frame >= 1) {
                    // The scene ends on the next call without waiting for animateAttack to finish.
                    BattleScreen.getInstance().setActionKind(3);
                    BattleScreen.getInstance().setStance((byte) 1);
                    BattleScreen.getInstance().animateAttack();
                    phase = 4;
                    break;
                }
                break;
            // Ending releases only the scene state; BattleScreen is left in its attack action.
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Walks SkillScreen to tile (13, 12), stands it idle in stance 3, and then takes the marker
     * down.
     */
    private void updateCameraReset() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(SkillScreen.getInstance(), 13, 12);
                SkillScreen.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                SkillScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().setStance((byte) 3);
                SkillScreen.getInstance().updateIdleAction();
                // Clearing both flags and zeroing the target undoes the marker set up by
                // updateIntro or updateCamera.
                animating = false;
                dirty = false;
                targetX = 0;
                targetY = 0;
                phase = 2;
                break;
            case 2:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Walks SkillScreen through tile (13, 8) to tile (2, 8) and removes it. It then starts a
     * GameState transition and waits for GameState.state to change to 4.
     */
    private void updateRoute() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(SkillScreen.getInstance(), 13, 8);
                SkillScreen.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                // Checked only once the first leg is done, so the two tiles are visited in order.
                boolean arrivedAtExit = canPlaceUnit(SkillScreen.getInstance(), 2, 8);
                SkillScreen.getInstance().tick();
                if (arrivedAtExit) {
                    // Deactivated on arrival, before the state change in phase 2.
                    SkillScreen.getInstance().setActive(false);
                    phase = 2;
                    break;
                }
                break;
            case 2:
                // State 5 with fadeStep 0 starts the transition. Phase 3 relies on other code
                // moving state on to 6 and then 4.
                GameState.state = 5;
                TileMap.getInstance().fadeStep = 0;
                phase = 3;
                break;
            case 3:
                // This branch does not change phase. It repeats on every call while state is still
                // 6, and only state 4 moves the scene on.
                if (GameState.state == 6) {
                    GameState.locked = false;
                    IntroScreen.getInstance().releaseBackground();
                    // The instance is released after its background, so IntroScreen.getInstance()
                    // is not used again on this path.
                    IntroScreen.instance = null;
                    BattleScreen.getInstance().setActionKind(0);
                    BattleScreen.getInstance().setStance((byte) 1);
                    BattleScreen.getInstance().updateIdleAction();
                    TileMap.getInstance();
                    TileMap.setViewCenter(BattleScreen.getInstance().getPixelX(), BattleScreen.getInstance().getPixelY());
                    break;
                } else if (GameState.state == 4) {
                    GameState.state = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = 4;
                    break;
                }
                break;
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Walks BattleScreen to tile (60, 16) while centring the view on its pixel position every
     * call, so the camera tracks the walk. It then turns BattleScreen toward SkillScreen.
     */
    private void updateFollowCamera() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(BattleScreen.getInstance(), 60, 16);
                BattleScreen.getInstance().tick();
                TileMap.getInstance();
                // Centred after tick(), so the view uses the position from this call's step.
                TileMap.setViewCenter(BattleScreen.getInstance().getPixelX(), BattleScreen.getInstance().getPixelY());
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                BattleScreen.getInstance().setActionKind(0);
                // setActionKind(0) comes before the facing change and the idle refresh, so the
                // idle action picks up the new direction.
                faceDirection(BattleScreen.getInstance(), SkillScreen.getInstance());
                BattleScreen.getInstance().updateIdleAction();
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Places and activates HeiChaoSkillScreen, walks it from tile (28, 16) to tile (34, 22), and
     * turns it toward BattleScreen.
     */
    private void updateApproach() {
        switch (phase) {
            case 0:
                // Placement happens before setActive(true), so the unit first appears at this tile
                // with direction byte 3.
                placeUnit(HeiChaoSkillScreen.getInstance(), 28, 16, (byte) 3);
                HeiChaoSkillScreen.getInstance().setActive(true);
                BattleScreen.getInstance().setActionKind(0);
                BattleScreen.getInstance().updateIdleAction();
                phase = 1;
                break;
            case 1:
                // On the arrival call, the idle action and the facing are set right after tick(),
                // in the same call.
                boolean arrived = canPlaceUnit(HeiChaoSkillScreen.getInstance(), 34, 22);
                HeiChaoSkillScreen.getInstance().tick();
                if (arrived) {
                    HeiChaoSkillScreen.getInstance().setActionKind(0);
                    faceDirection(HeiChaoSkillScreen.getInstance(), BattleScreen.getInstance());
                    HeiChaoSkillScreen.getInstance().updateIdleAction();
                    phase = 2;
                    break;
                }
                break;
            case 2:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Places and activates Hero at tile (14, 32), walks it to tile (5, 24), and then sets stance 2
     * on BattleScreen and HeiChaoSkillScreen.
     */
    private void updatePlayerMove() {
        switch (phase) {
            case 0:
                placeUnit(Hero.getInstance(), 14, 32, (byte) 0);
                Hero.getInstance().setActive(true);
                phase = 1;
                break;
            case 1:
                boolean arrived = canPlaceUnit(Hero.getInstance(), 5, 24);
                Hero.getInstance().tick();
                if (arrived) {
                    Hero.getInstance().setActionKind(0);
                    Hero.getInstance().setStance((byte) 0);
                    Hero.getInstance().updateIdleAction();
                    phase = 2;
                    break;
                }
                break;
            case 2:
                // Both units get stance 2 on the same call that ends the scene, with no wait.
                BattleScreen.getInstance().setStance((byte) 2);
                BattleScreen.getInstance().updateIdleAction();
                HeiChaoSkillScreen.getInstance().setStance((byte) 2);
                HeiChaoSkillScreen.getInstance().updateIdleAction();
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Places SkillScreen at tile (11, 16) and makes it idle, then ends on the following call.
     */
    private void updateEnd() {
        switch (phase) {
            case 0:
                placeUnit(SkillScreen.getInstance(), 11, 16, (byte) 3);
                SkillScreen.getInstance().setActionKind(0);
                SkillScreen.getInstance().updateIdleAction();
                phase = 1;
                break;
            case 1:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Walks HeiChaoSkillScreen to tile (9, 18), then makes it idle in stance 2 and passes its tile
     * position to TileMap.similar with 1.
     */
    private void updateSpawn() {
        switch (phase) {
            case 0:
                boolean arrived = canPlaceUnit(HeiChaoSkillScreen.getInstance(), 9, 18);
                HeiChaoSkillScreen.getInstance().tick();
                if (arrived) {
                    phase = 1;
                    break;
                }
                break;
            case 1:
                HeiChaoSkillScreen.getInstance().setActionKind(0);
                HeiChaoSkillScreen.getInstance().setStance((byte) 2);
                HeiChaoSkillScreen.getInstance().updateIdleAction();
                TileMap.getInstance();
                // Uses the tile position read after the arrival call's tick, which is the unit's
                // final tile.
                TileMap.similar(HeiChaoSkillScreen.getInstance().getTileX(), HeiChaoSkillScreen.getInstance().getTileY(), 1);
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Moves four units at once, BattleScreen, SkillScreen, Hero and SkillMenu, each to its own
     * tile. It then empties their queues, switches GameState.stage to 3 and waits for
     * GameState.isStageReady(true).
     */
    private void updateClearLists() {
        Queue el;
        switch (phase) {
            case 0:
                boolean battleArrived = canPlaceUnit(BattleScreen.getInstance(), 21, 23);
                // canPlaceUnit is called again for every unit on every call, even after arrival. A
                // unit that reports true is re-set to idle stance 1 instead of being ticked.
                if (battleArrived) {
                    BattleScreen.getInstance().setActionKind(0);
                    BattleScreen.getInstance().setStance((byte) 1);
                    BattleScreen.getInstance().updateIdleAction();
                } else {
                    BattleScreen.getInstance().tick();
                }
                TileMap.getInstance();
                // Reads the pixelX and pixelY fields directly rather than through getPixelX and
                // getPixelY as the other scenes do.
                TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                boolean skillArrived = canPlaceUnit(SkillScreen.getInstance(), 19, 21);
                if (skillArrived) {
                    SkillScreen.getInstance().setActionKind(0);
                    SkillScreen.getInstance().setStance((byte) 1);
                    SkillScreen.getInstance().updateIdleAction();
                } else {
                    SkillScreen.getInstance().tick();
                }
                boolean heroArrived = canPlaceUnit(Hero.getInstance(), 17, 19);
                if (heroArrived) {
                    Hero.getInstance().setActionKind(0);
                    Hero.getInstance().setStance((byte) 1);
                    Hero.getInstance().updateIdleAction();
                } else {
                    Hero.getInstance().tick();
                }
                boolean menuArrived = canPlaceUnit(SkillMenu.getInstance(), 15, 17);
                if (menuArrived) {
                    SkillMenu.getInstance().setActionKind(0);
                    SkillMenu.getInstance().setStance((byte) 1);
                    SkillMenu.getInstance().updateIdleAction();
                } else {
                    SkillMenu.getInstance().tick();
                }
                // All four must report arrival on the same call. Units that arrive early keep
                // being re-idled until the slowest one gets there.
                if (battleArrived && skillArrived && heroArrived && menuArrived) {
                    phase = 1;
                    break;
                }
                break;
            // Empties the queue of each of SkillScreen, Hero and SkillMenu and of each one's
            // owner. BattleScreen's queues are not touched.
            case 1:
                (el = SkillScreen.getInstance().owner.queue).removeAllElements();
                el = SkillScreen.getInstance().queue;
                el.removeAllElements();
                el = Hero.getInstance().owner.queue;
                el.removeAllElements();
                el = Hero.getInstance().queue;
                el.removeAllElements();
                el = SkillMenu.getInstance().owner.queue;
                el.removeAllElements();
                el = SkillMenu.getInstance().queue;
                el.removeAllElements();
                phase = 2;
                break;
            case 2:
                // The stage number is set before refreshTile(20, 18, 0). Phase 3 then polls until
                // GameState reports the stage ready.
                GameState.stage = 3;
                refreshTile(20, 18, 0);
                phase = 3;
                break;
            case 3:
                // isStageReady is asked again on every call until it returns true.
                if (GameState.isStageReady(true)) {
                    phase = 4;
                    break;
                }
                break;
            case 4:
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                break;
        }
    }

    /**
     * Points the marker at the first live actor with type id 2404, then blinks it for eight calls.
     * It then slides it three pixels per call onto BattleScreen, runs a GameState transition that
     * starts at the last fade-out step, and waits for state 4.
     */
    private void updateCamera() {
        switch (phase) {
            case 0:
                dirty = true;
                animating = false;
                TaskRegistry.getInstance();
                int size = TaskRegistry.tasks.size();
                for (int i = 0; i < size; i++) {
                    TaskRegistry.getInstance();
                    Actor actor = (Actor) TaskRegistry.tasks.elementAt(i);
                    // Only the first actor with type id 2404 and state 0 is used. If none exists,
                    // targetX and targetY keep their previous values and the scene still goes on
                    // to phase 1.
                    if (actor != null && actor.getTypeId() == 2404 && actor.getState() == 0) {
                        // Example: an actor at pixel (100, 200) gives the marker target (82, 160).
                        targetX = actor.pixelX - 18;
                        targetY = actor.pixelY - 40;
                        break;
                    }
                }
                phase = 1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // blink: visible on even phases, hidden on odd ones
                animating = false;
                // Trace: phase 1 hidden, 2 shown, 3 hidden, up to phase 8 shown. The increment
                // after phase 8 gives 9, which forces the marker visible and starts the slide.
                if (phase % 2 == 1) {
                    dirty = false;
                } else {
                    dirty = true;
                }
                phase = (byte) (phase + 1);
                // The clamp to 9 and dirty = true happen on the same call as the increment from 8.
                if (phase > 8) {
                    dirty = true;
                    phase = 9;
                    return;
                }
                return;
            case 9:
                // move the marker 3 pixels per frame towards the battle actor
                int destX = BattleScreen.getInstance().pixelX - 13;
                int destY = BattleScreen.getInstance().pixelY - 26;
                if (targetX < destX) {
                    targetX += 3;
                    if (targetX >= destX) {
                        targetX = destX;
                    }
                } else if (targetX > destX) {
                    targetX -= 3;
                    if (targetX <= destX) {
                        targetX = destX;
                    }
                }
                if (targetY < destY) {
                    targetY += 3;
                    if (targetY >= destY) {
                        targetY = destY;
                    }
                } else if (targetY > destY) {
                    targetY -= 3;
                    if (targetY <= destY) {
                        targetY = destY;
                    }
                }
                // Phase 10 begins only on a call where both axes already equal the destination.
                // Since BattleScreen's position is read again on each call, a moving BattleScreen
                // delays this.
                if (targetX == destX && targetY == destY) {
                    targetY = destY;
                    phase = 10;
                    return;
                }
                return;
            case 10:
                GameState.state = 8;
                // Starting fadeStep at the last index of fadeOutSteps, not 0 as the other
                // transitions do, makes state 8 begin from the final fade-out step.
                TileMap.getInstance().fadeStep = TileMap.getInstance().fadeOutSteps.length - 1;
                phase = 11;
                break;
            case 11:
                dirty = false;
                animating = false;
                TileMap.getInstance();
                // The marker is hidden and the view is centred on BattleScreen on the call after
                // the fade setup, before state 3 is set.
                TileMap.setViewCenter(BattleScreen.getInstance().pixelX, BattleScreen.getInstance().pixelY);
                phase = 12;
                break;
            case 12:
                // Returns without waiting; phase 13 then polls for other code to move state on to
                // 4.
                GameState.state = 3;
                phase = 13;
                return;
            case 13:
                // While state is anything other than 4, the scene stays here. On 4 it resets state
                // and fadeStep to 0 so the transition ends once.
                if (GameState.state == 4) {
                    GameState.state = 0;
                    TileMap.getInstance().fadeStep = 0;
                    phase = 14;
                    return;
                }
                return;
            case 14:
                // Marker flags were already cleared in phase 11, so only the scene state remains
                // to release.
                phase = -1;
                pendingState = -1;
                GameState.busy = false;
                return;
        }
    }

}
