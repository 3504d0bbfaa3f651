/*
 * A unit of fixed identity 2404 that uses SpriteBank's 2404 sprite set and overrides Unit's onMove
 * and onAnimate hooks, which Unit.updateUnit calls for action kinds 2 and 10. The constructor
 * loads the sprites and the row-16 stats before it picks a stand animation, because every later
 * frame lookup indexes the 2404 frame maps. paintOverlay draws from the same maps for kinds 0, 2
 * and 10. For kind 10 it adds a four-frame hit effect whose frame is the animFrame counter that
 * onAnimate steps.
 */
package game.stage;

import game.battle.BattleScreen;
import app.actor.SpriteBank;
import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;

public final class PlayerUnit extends Unit
{

    public PlayerUnit()
    {
        SpriteBank.load2404();
        // Unit's constructor has already copied the current MonsterTable row; this call replaces
        // the name, level and stats with table row 16 and sets the type id to 2404.
        loadCharacter((short) 2404);
        // Only the side-facing entries get frame-map indices (0 to 3); every other
        // direction-specific index is -1.
        idleAnim = -1;
        walkAnim = 0;
        attackAnim = -1;
        guardFront = -1;
        deathAnim = -1;
        guardBack = -1;
        stateHit = -1;
        stateHitB = 0;
        stateDie = -1;
        walkBack = -1;
        walkSide = 1;
        walkFront = -1;
        eventId = -1;
        attackFront = -1;

        attackSide = 2;
        attackBack = -1;
        stateGuard = -1;
        stateGuardB = -1;
        deadBack = -1;
        stateStart = -1;
        stateBreak = 3;
        stateEnd = -1;

        setActionKind(0);
        selectStandAnim();
    }

    public final void onMove()
    {
        advanceFrame();
        switch(direction)
        {
        case 0:
            setAnimState(walkFront);
            break;

        case 1:
        case 3:
            setAnimState(walkSide);
            break;

        case 2:
            setAnimState(walkBack);
            break;

        default:
            break;
        }
        // Once the frame counter reaches the length of the current walk map, the walk ends. In
        // battle the unit returns to standing; elsewhere it returns to Unit's state machine at
        // kind 1, state 0.
        if(getFrame() >= SpriteBank.getInstance().maps2404[getAnimState()].length)
        {
            resetFrame();
            if(BattleScreen.loaded)
            {
                setActionKind(0);
            } else
            {
                setActionKind(1);
                state = 0;
                selectStandAnim();
            }
        }
    }

    public final void paintOverlay(Graphics g)
    {
        if(!active)
            return;
        switch(getActionKind())
        {
        case 0:
            drawStand(g, SpriteBank.getInstance().image2404, SpriteBank.getInstance().pdata2404, SpriteBank.getInstance().frames2404, SpriteBank.getInstance().maps2404);
            break;

        case 2:
            drawWalk(g, SpriteBank.getInstance().image2404, SpriteBank.getInstance().pdata2404, SpriteBank.getInstance().frames2404, SpriteBank.getInstance().maps2404);
            break;

        case 10:
            drawFrameAt(g, getAnimState(), SpriteBank.getInstance().image2404, SpriteBank.getInstance().pdata2404, SpriteBank.getInstance().frames2404, SpriteBank.getInstance().maps2404);
            // The effect frame comes from the first row of the hit map at animFrame, which
            // onAnimate keeps between 0 and 3, and it is mirrored when facing direction 1.
            ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            break;

        default:
            break;
        }
    }

    public final void onAnimate()
    {
        advanceFrame();
        animFrame++;
        // Across successive calls animFrame runs 1, 2, 3 and then wraps to 0 on the fourth, which
        // also hands the unit back to standing.
        if(animFrame > 3)
        {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch(direction)
        {
        case 0:
            setAnimState(stateEnd);
            break;

        case 1:
        case 3:
            setAnimState(stateBreak);
            break;

        case 2:
            setAnimState(stateStart);
            break;

        default:
            break;
        }
    }
}
