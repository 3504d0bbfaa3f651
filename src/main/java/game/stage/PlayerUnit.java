package game.stage;

import game.battle.BattleScreen;
import app.actor.SpriteBank;
import javax.microedition.lcdui.Graphics;
import app.util.ResourceUtil;

/**
 * The unit loaded from sprite bank 2404, drawn with that bank's image and tables.
 */
public final class PlayerUnit extends Unit
{

    public PlayerUnit()
    {
        SpriteBank.getInstance();
        SpriteBank.load2404();
        // The sprite data has to be loaded before loadCharacter and the drawing that follows use
        // it.
        loadCharacter((short) 2404);
        // An animation slot of -1 leaves that stance or action without its own animation; only
        // castAnim, attackAnim and itemAnim are set.
        animType0 = -1;
        animType1 = 0;
        animType2 = -1;
        animType3 = -1;
        animType4 = -1;
        animType5 = -1;
        animType6 = -1;
        animType7 = 0;
        animType8 = -1;
        animType9 = -1;
        animType10 = 1;
        animType11 = -1;
        animType12 = -1;
        animType13 = -1;

        animType14 = 2;
        animType15 = -1;
        animType16 = -1;
        animType17 = -1;
        animType18 = -1;
        animType19 = -1;
        animType20 = 3;
        animType21 = -1;

        setActionKind(0);
        load2302();
    }

    public final void onMove()
    {
        loadSpHuo();
        switch(direction)
        {
        case 0:
            setAnimState(animType11);
            break;

        case 1:
        case 3:
            setAnimState(animType10);
            break;

        case 2:
            setAnimState(animType9);
            break;

        default:
            break;
        }
        // When the move animation passes its last frame, the unit returns to standing: action kind
        // 0 inside the battle, or kind 1 with state 0 outside it.
        if(getFrame() >= SpriteBank.getInstance().maps2404[load1000()].length)
        {
            load2514();
            if(BattleScreen.loaded)
            {
                setActionKind(0);
            } else
            {
                setActionKind(1);
                state = 0;
                load2302();
            }
        }
    }

    /**
     * Only action kinds 0, 2 and 10 draw anything. Kind 10 also overlays hit frame animFrame,
     * mirrored when stance is 1.
     */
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
            drawSkill(g, load1000(), SpriteBank.getInstance().image2404, SpriteBank.getInstance().pdata2404, SpriteBank.getInstance().frames2404, SpriteBank.getInstance().maps2404);
            ResourceUtil.drawSprites(SpriteBank.imageByhit, g, SpriteBank.framesByhit[SpriteBank.mapsByhit[0][animFrame]], SpriteBank.pdataByhit, drawX, drawY, 0, direction == 1);
            break;

        default:
            break;
        }
    }

    /**
     * Advances the hit overlay through frames 0 to 3. After frame 3 it wraps to 0 and the unit
     * returns to action kind 0.
     */
    public final void onAnimate()
    {
        loadSpHuo();
        animFrame++;
        if(animFrame > 3)
        {
            animFrame = 0;
            setActionKind(0);
            setActionKind(0);
        }
        switch(direction)
        {
        case 0:
            setAnimState(animType21);
            break;

        case 1:
        case 3:
            setAnimState(animType20);
            break;

        case 2:
            setAnimState(animType19);
            break;

        default:
            break;
        }
    }
}
