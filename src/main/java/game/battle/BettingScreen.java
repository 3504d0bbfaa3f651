/*
 * Runs a slot-style betting mini-game with an optional double-or-nothing round, as a frame-driven
 * state machine held in the static `state`. The caller loads the sprite sheet and frame
 * rectangles, builds an instance, and sets `state` to 1, since state 0 does nothing in `update()`.
 * Each frame, `update()` first advances the animation for the current state and then handles keys
 * for the state it has just reached. `paint()` draws the board from the same fields. Chips come
 * from and return to `BattleScreen`'s experience value, and the fade overlay shares `fadeStep`
 * with `TileMap`.
 */
package game.battle;

import app.battle2.BattleScreen;
import app.map.TileMap;
import app.util.ResourceUtil;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BettingScreen
{
  /**
   * Both hint strings scroll right to left through the hint panel; `update()` uses their lengths
   * to decide when the text has fully left the panel.
   */
  private String betHint="2，8键选择投注金额，4，6键选择投注对象，5键确定。";
  private String sizeHint="4，6键选择大小翻番，或直接5键确定。";
  // 滚动文本水平偏移
  private int scrollX;
  // 滚动速度
  private int scrollSpeed;
  // 当前显示的精灵帧索引
  private int spriteIndex;
  // 大小翻番的开奖显示（0大、1无、2小）
  private short betChoice=-1;
  // 各押注物品的数量
  private short[]betAmounts;
  // 当前选中的投注格
  private short cursor=-1;
  // 用户选择的投注类型
  private short choice=-1;
  // 闪烁状态
  private boolean blink;
  // 闪烁计时器
  private short blinkTick;
  // 已赢取的筹码数量
  private int chipsWon;
  // 用户筹码数量
  private int chips;
  // 静态随机生成器
  private static Random random;
  // 开奖序列
  private byte[]sequence;
  // 押注倍率
  private byte[]multipliers;
  // 开奖序列中的当前位置
  private int sequenceIndex;
  // 基础动画帧时长
  private int baseSteps;
  // 本次赌局所用总帧数
  private int stepTotal;
  // 赌局当前帧计数
  private int stepCounter;
  // 本局应得金额
  private int payoutUnits;
  // 大小翻番动画计数
  private int roundTick;
  // 大小翻番动画次数上限
  private int roundLimit;
  // 翻番后应得金额
  private int payoutLimit;
  // 大小翻番的开奖结果
  private short lastChoice;
  // 转换动画帧计时器
  private int phaseTick;
  /**
   * Screen width and height in pixels, used to clear the screen and as the start position for the
   * scrolling text.
   */
  private int width;
  private int height;
  /**
   * Approximate pixel width of one hint character; the scroll wraps once `scrollX` passes minus
   * this value times the text length.
   */
  private int scrollScale;
  /**
   * Height of the hint panel, taken from the constructor's `height` argument rather than from the
   * screen height.
   */
  private int panelHeight;
  // 动画资源
  private static Image sprites;
  // 动画帧矩形（4个短整型元素：x坐标、y坐标、宽度、高度）
  private static short[]spriteRects;
  // 场景状态
  private static byte state;

  /**
   * Only `scrollScale` and `height` are stored; `x` and `y` are not read. The instance starts with
   * all seven bets at zero, the cursor on slot 0, and the player's chips copied from
   * `BattleScreen`'s experience value. The static `state` is not touched here, so it keeps
   * whatever value it last had.
   */
  public BettingScreen(int x,int y,int scrollScale,int height)
  {
    this.scrollX=0;
    this.scrollSpeed=2;
    this.spriteIndex=13;
    // 100 spin outcomes, walked cyclically from a random start; indices 0 to 99 are why the spin
    // code wraps past 99. Each value from 1 to 7 is the sprite frame shown in the selector, the
    // index into `multipliers`, and one more than the index into `betAmounts`.
    this.sequence=new byte[]{
      1,2,3,4,1,5,2,6,
      1,3,4,2,1,7,2,3,
      1,2,4,3,1,3,2,6,
      1,5,4,2,1,3,1,3,
      1,2,4,3,1,5,2,7,
      1,3,4,2,1,2,4,3,
      1,2,1,4,1,7,2,5,
      1,4,3,2,1,6,4,3,
      1,2,5,3,1,4,2,3,
      1,6,4,2,1,5,3,2,
      1,2,4,6,1,3,2,5,
      1,4,3,2,1,6,2,5,
      1,3,4,2
    };
    // Payout factor per outcome value; index 0 is never read because every outcome is between 1
    // and 7, and entries 1 to 7 match the X2 to X30 labels drawn above the slots.
    this.multipliers=new byte[]{
      0,2,3,5,10,
      15,20,30
    };
    this.sequenceIndex=0;
    this.baseSteps=25;
    this.stepTotal=0;
    this.stepCounter=0;
    this.payoutUnits=0;
    this.roundTick=0;
    this.roundLimit=0;
    this.payoutLimit=0;
    this.lastChoice=-1;
    this.phaseTick=0;
    this.width=176;
    this.height=208;
    this.scrollScale=0;
    this.panelHeight=0;
    this.width=176;
    this.height=208;
    this.scrollScale=scrollScale;
    this.panelHeight=height;
    // Text begins just off the right edge of the 176-pixel screen, so it scrolls in.
    this.scrollX=176;
    this.betAmounts=new short[7];

    for(short i=0;i<7;i++)
    {
      this.betAmounts[i]=0;
    }

    this.cursor=0;
    // The stake is the experience value; it is written back only when a round ends or is cashed
    // out.
    this.chips=BattleScreen.getInstance().getExp();
  }

  /**
   * Loads the sheet once and keeps it in a static field that all instances share; later calls do
   * nothing.
   */
  public static void loadSprites()
  {
    if(sprites==null)
    {
      sprites=ResourceUtil.loadPackedImage("/dubo.pkg","dubo.png");
    }
  }

  /**
   * Reloads the frame table on every call. Each frame takes four consecutive entries (x, y, width,
   * height), so frame n starts at index n*4.
   */
  public static void loadSpriteRects()
  {
    spriteRects=ResourceUtil.loadPicFile("/dubo.pkg","dubo.pdat");
  }

  /**
   * Returns to the idle selector frame and state 0, where `update()` does nothing. Because
   * `betAmounts` becomes null, `drawBetSlots` and the betting states need a new instance before
   * this one is painted or updated again.
   */
  public final void reset()
  {
    this.spriteIndex=13;
    state=0;
    this.cursor=-1;
    this.betAmounts=null;
  }

  /**
   * 设置场景状态
   *
   * @param newState 要设置的状态
   */
  public static void setState(byte newState)
  {
    state=newState;
  }

  /**
   * `sprites` and `spriteRects` must be loaded before this is called. Layering depends on the
   * state: in the betting and spin states, the hint and selector are drawn above the fade wipe. In
   * the double-or-nothing states (7 to 12), the selector and slots sit under the wipe, and the
   * controls for that round are drawn above it.
   */
  public final void paint(Graphics graphics)
  {
    // Selects states 7 to 12; 12 appears twice in the test, which does not change the result.
    if(state!=7&&state!=9&&state!=10&&state!=12&&state!=11&&state!=8&&state!=12)
    {
      this.clearBackground(graphics);
      this.drawChipButtons(graphics);
      drawMultiplierLabels(graphics);
      this.drawBetSlots(graphics);
      this.drawSizeLabels(graphics);
      this.drawOpenButton(graphics);
      this.drawBalances(graphics);

      if(!GameState.inMenu&&(state==1||state==2))
      {
        GameState.ui.overlay.drawArrow(graphics,154,192,false);
      }

      // The wipe is drawn only while the screen fades in, spins, and fades out (3 to 5).
      switch(state)
      {
        case 3:
        case 4:
        case 5:
          drawWipe(graphics);
          break;
        default:
          break;
      }

      this.drawBetHint(graphics);
      this.drawSelector(graphics);
    }
    else
    {
      // The chip buttons are drawn twice here, the second time above the wipe so the result of the
      // size round stays bright. The arrow test below is never true in this branch, because the
      // state is never 1 or 2 here.
      this.clearBackground(graphics);
      this.drawChipButtons(graphics);
      drawMultiplierLabels(graphics);
      this.drawBetSlots(graphics);
      this.drawSelector(graphics);
      drawWipe(graphics);
      this.drawBetHint(graphics);
      this.drawChipButtons(graphics);
      this.drawOpenButton(graphics);
      this.drawBalances(graphics);
      this.drawSizeLabels(graphics);
      if(!GameState.inMenu&&(state==1||state==2))
      {
        GameState.ui.overlay.drawArrow(graphics,154,192,false);
      }
    }

    GameState.ui.overlay.drawBackground(graphics,false);
  }

  /**
   * Resets the clip to the full screen before filling, because `drawBetHint` leaves a narrower
   * clip behind.
   */
  private void clearBackground(Graphics graphics)
  {
    graphics.setClip(0,0,this.width,this.height);
    graphics.setColor(2037253);
    graphics.fillRect(0,0,this.width,this.height);
    GameState.ui.overlay.drawBackground(graphics,false);
  }

  private void drawBetHint(Graphics graphics)
  {
    GameState.ui.overlay.drawFrame(graphics,GameState.font.getHeight());
    graphics.setColor(2037253);
    // The panel's y position is `font height << 1 | 1`, which is twice the font height plus one;
    // for example, a 12-pixel font gives 25.
    graphics.fillRect(15,GameState.font.getHeight()<<1|1,146,this.panelHeight-2);
    String text="";
    // States 0, 8, 11, 13 and any others show empty text, so the panel looks blank in those
    // states.
    switch(state)
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        text=this.betHint;
        break;
      case 7:
      case 9:
      case 10:
      case 12:
        text=this.sizeHint;
        break;
      case 8:
      case 11:
      default:
        break;
    }

    // Clipping to the panel means text scrolled outside it is hidden, not drawn over the board.
    graphics.setClip(15,GameState.font.getHeight()<<1|1,146,this.panelHeight+1);
    graphics.setColor(10321225);
    graphics.drawString(text,this.scrollX,GameState.font.getHeight()<<1|1,0);
  }

  private void drawSelector(Graphics graphics)
  {
    // Draws the frame chosen by `spriteIndex` at a fixed spot: 13 is the idle picture, and 1 to 7
    // show the outcome during a spin.
    ResourceUtil.drawTransformed(graphics,sprites,spriteRects[this.spriteIndex<<2],spriteRects[(this.spriteIndex<<2)+1],spriteRects[(this.spriteIndex<<2)+2],spriteRects[(this.spriteIndex<<2)+3],76,26,0);
  }

  /**
   * Frames 8 and 9 are the left (big) button and frames 10 and 11 the right (small) one. The
   * second frame of each is shown when `betChoice` is 0 or 2. When `betChoice` is 1 or -1, neither
   * button is lit, which is what makes the result flash in state 11.
   */
  private void drawChipButtons(Graphics graphics)
  {
    if(this.betChoice==0)
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[36],spriteRects[37],spriteRects[38],spriteRects[39],51,35,0);
    }
    else
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[32],spriteRects[33],spriteRects[34],spriteRects[35],51,35,0);
    }

    if(this.betChoice==2)
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[44],spriteRects[45],spriteRects[46],spriteRects[47],104,36,0);
    }
    else
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[40],spriteRects[41],spriteRects[42],spriteRects[43],104,36,0);
    }
  }

  private static void drawMultiplierLabels(Graphics graphics)
  {
    // Frames 1 to 7 are the seven outcome pictures, placed 24 pixels apart from x=5, so picture i
    // lines up with bet slot i-1.
    for(short i=1;i<8;i++)
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[i<<2],spriteRects[(i<<2)+1],spriteRects[(i<<2)+2],spriteRects[(i<<2)+3],5+(i-1)*24,71,0);
    }

    // These labels are fixed text and must be kept in step with `multipliers` by hand.
    graphics.setColor(10321225);
    graphics.drawString("X2",7,109,0);
    graphics.drawString("X3",31,109,0);
    graphics.drawString("X5",55,109,0);
    graphics.drawString("X10",80,109,0);
    graphics.drawString("X15",104,109,0);
    graphics.drawString("X20",128,109,0);
    graphics.drawString("X30",152,109,0);
  }

  private void drawBetSlots(Graphics graphics)
  {
    // Frame 12 is the slot box; slot s sits at x = 5 + s*24, the same column as its outcome
    // picture.
    for(short slot=0;slot<7;slot++)
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[48],spriteRects[49],spriteRects[50],spriteRects[51],5+slot*24,128,0);
      graphics.setColor(16773578);
      // The count's x position is the box centre minus 2, which assumes a single digit; bets never
      // exceed 9.
      graphics.drawString(this.betAmounts[slot]+"",5+slot*24+spriteRects[50]/2-2,129,0);
      // The cursor outline is drawn one pixel in from each corner, so the rectangle has clipped
      // corners.
      if(slot==this.cursor)
      {
        graphics.setColor(16775681);
        graphics.drawLine(5+slot*24+1,128,5+slot*24+spriteRects[50]-2,128);
        graphics.drawLine(5+slot*24+1,128+spriteRects[51]-1,5+slot*24+spriteRects[50]-2,128+spriteRects[51]-1);
        graphics.drawLine(5+slot*24,129,5+slot*24,128+spriteRects[51]-2);
        graphics.drawLine(5+slot*24+spriteRects[50]-1,129,5+slot*24+spriteRects[50]-1,128+spriteRects[51]-2);
      }
    }

    // Frames 16 and 17 are arrows centred above and below the selected slot; none are drawn when
    // the cursor is -1.
    if(this.cursor!=-1)
    {
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[64],spriteRects[65],spriteRects[66],spriteRects[67],5+this.cursor*24+spriteRects[50]/2-spriteRects[66]/2,128-spriteRects[67]-1,0);
      ResourceUtil.drawTransformed(graphics,sprites,spriteRects[68],spriteRects[69],spriteRects[70],spriteRects[71],5+this.cursor*24+spriteRects[50]/2-spriteRects[70]/2,128+spriteRects[51]+1,0);
    }
  }

  private void drawSizeLabels(Graphics graphics)
  {
    // Nothing is drawn while resources are still loading.
    if(ResourceLoader.isLoading())
    {
      return;
    }
    else
    {
      // A label is lit only while it is selected and the blink flag is on, so it flashes every two
      // frames.
      if(this.choice==0)
      {
        if(this.blink)
        {
          graphics.setColor(16773578);
        }
        else
        {
          graphics.setColor(10321225);
        }
      }
      else
      {
        graphics.setColor(10321225);
      }

      graphics.drawString("大",43,156,0);
      if(this.choice==2)
      {
        if(this.blink)
        {
          graphics.setColor(16773578);
        }
        else
        {
          graphics.setColor(10321225);
        }
      }
      else
      {
        graphics.setColor(10321225);
      }

      graphics.drawString("小",122,156,0);
    }
  }

  private void drawOpenButton(Graphics graphics)
  {
    // Frame 0 is the button background; its label reads "start" (开局) before a spin and "settle"
    // (结算) after one.
    ResourceUtil.drawTransformed(graphics,sprites,spriteRects[0],spriteRects[1],spriteRects[2],spriteRects[3],65,149,0);
    switch(state)
    {
      case 1:
      case 3:
      case 4:
      case 5:
        graphics.setColor(10321225);
        graphics.drawString("开局",88,155,17);
        break;
      case 2:
        graphics.setColor(16773578);
        graphics.drawString("开局",88,155,17);
        graphics.setColor(16775681);
        // Switching between the outer rectangle and one inset by a pixel makes the outline pulse.
        if(this.blink)
        {
          graphics.drawLine(68,152,107,152);
          graphics.drawLine(68,170,107,170);
          graphics.drawLine(68,152,68,170);
          graphics.drawLine(107,152,107,170);
        }
        else
        {
          graphics.drawLine(69,153,106,153);
          graphics.drawLine(69,169,106,169);
          graphics.drawLine(69,153,69,169);
          graphics.drawLine(106,153,106,169);
        }
        break;
      case 6:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        // In the payout and size states, "settle" is lit only when `choice` is 1, which is the
        // middle option in the size round.
        if(this.choice==1)
        {
          graphics.setColor(16773578);
          graphics.drawString("结算",88,155,17);
          graphics.setColor(16775681);
          if(this.blink)
          {
            graphics.drawLine(68,152,107,152);
            graphics.drawLine(68,170,107,170);
            graphics.drawLine(68,152,68,170);
            graphics.drawLine(107,152,107,170);
          }
          else
          {
            graphics.drawLine(69,153,106,153);
            graphics.drawLine(69,169,106,169);
            graphics.drawLine(69,153,69,169);
            graphics.drawLine(106,153,106,169);
          }
        }
        else
        {
          graphics.setColor(10321225);
          graphics.drawString("结算",88,155,17);
        }
        break;
      default:
        break;
    }
  }

  private void drawBalances(Graphics graphics)
  {
    graphics.setColor(10321225);
    graphics.drawString("获得金钱",34,181,0);
    graphics.drawString("持有金钱",95,181,0);
    // The first argument -1 is passed through to the overlay's number drawer unchanged.
    GameState.ui.overlay.drawNumber(graphics,-1,this.chipsWon,67,196);
    GameState.ui.overlay.drawNumber(graphics,-1,this.chips,128,196);
  }

  /**
   * 每帧推进当前状态的动画，并处理按键输入
   */
  public final void update()
  {
    // The first switch advances animation and may change `state`; the second switch then reads
    // keys for the new state in the same frame.
    switch(state)
    {
      case 1:
        // Moves 2 pixels per frame. With `scrollScale` 12 and a 30-character hint, the text wraps
        // back to x=176 once `scrollX` reaches -360.
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }
        break;
      case 2:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        // The blink flag flips every second frame.
        ++this.blinkTick;
        if(this.blinkTick==2)
        {
          this.blink=!this.blink;
          this.blinkTick=0;
        }
        break;
      case 3:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        // Fade-in darkens the wipe one step per frame until it reaches seven steps from the end of
        // `fadeInSteps`. It is then held at the eighth from the end.
        ++TileMap.getInstance().fadeStep;
        if(TileMap.getInstance().fadeStep>=TileMap.getInstance().fadeInSteps.length-7)
        {
          TileMap.getInstance().fadeStep=TileMap.getInstance().fadeInSteps.length-8;
          state=4;
          // The spin starts at a random position in the sequence and lasts 25 to 39 frames at full
          // speed; `randomInt` returns 0 to n-1.
          this.sequenceIndex=randomInt(100);
          this.spriteIndex=this.sequence[this.sequenceIndex];
          this.stepTotal=this.baseSteps+randomInt(15);
          this.stepCounter=0;
        }
        break;
      case 4:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        ++this.stepCounter;
        // For example, with `stepTotal` 30, the outcome changes every frame through step 28. It
        // does not change at step 29, then changes at steps 30, 33 and 40, and state 5 starts at
        // step 50. That slows the spin, so the spin takes `stepTotal` + 20 frames in all.
        if(this.stepTotal-this.stepCounter<2)
        {
          if(this.stepTotal-this.stepCounter==0)
          {
            ++this.sequenceIndex;
            if(this.sequenceIndex>99)
            {
              this.sequenceIndex=0;
            }

            this.spriteIndex=this.sequence[this.sequenceIndex];
          }

          if(this.stepTotal-this.stepCounter==-3)
          {
            ++this.sequenceIndex;
            if(this.sequenceIndex>99)
            {
              this.sequenceIndex=0;
            }

            this.spriteIndex=this.sequence[this.sequenceIndex];
          }

          if(this.stepTotal-this.stepCounter==-10)
          {
            ++this.sequenceIndex;
            if(this.sequenceIndex>99)
            {
              this.sequenceIndex=0;
            }

            this.spriteIndex=this.sequence[this.sequenceIndex];
          }

          if(this.stepTotal-this.stepCounter==-20)
          {
            state=5;
          }
        }
        else
        {
          ++this.sequenceIndex;
          if(this.sequenceIndex>99)
          {
            this.sequenceIndex=0;
          }

          this.spriteIndex=this.sequence[this.sequenceIndex];
        }
        break;
      case 5:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        --TileMap.getInstance().fadeStep;
        if(TileMap.getInstance().fadeStep<0)
        {
          TileMap.getInstance().fadeStep=0;
          state=6;
        }
        break;
      case 6:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        // The winning value v pays `multipliers[v]` times the bet in slot v-1. For example, v=4
        // with 3 chips on slot 3 gives 10*3 = 30.
        this.payoutUnits=this.multipliers[this.sequence[this.sequenceIndex]]*this.betAmounts[this.sequence[this.sequenceIndex]-1];
        if(this.payoutUnits>0)
        {
          // Winnings count up one per frame until they equal the payout; the bets are then cleared
          // and the size round opens with "settle" selected.
          ++this.chipsWon;
          if(this.chipsWon==this.payoutUnits)
          {
            for(int i=0;i<this.betAmounts.length;i++)
            {
              this.betAmounts[i]=0;
            }

            state=7;
            this.spriteIndex=13;
            this.choice=1;
          }
        }
        else
        {
          // With no win, the staked chips are already gone from `chips`, so the remaining count is
          // written back and betting starts again.
          state=1;
          for(int i=0;i<this.betAmounts.length;i++)
          {
            this.betAmounts[i]=0;
          }

          BattleScreen.getInstance().setExp(this.chips);
          this.spriteIndex=13;
          this.cursor=0;
        }
        break;
      case 7:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.sizeHint.length()))
        {
          this.scrollX=this.width;
        }

        // Sets `fadeStep` to the threshold, so the test below always passes. The wipe therefore
        // jumps straight to its held step and state 9 starts on the next frame.
        TileMap.getInstance().fadeStep=TileMap.getInstance().fadeInSteps.length-7;
        if(TileMap.getInstance().fadeStep>=TileMap.getInstance().fadeInSteps.length-7)
        {
          TileMap.getInstance().fadeStep=TileMap.getInstance().fadeInSteps.length-8;
          state=9;
        }
        break;
      case 8:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        --TileMap.getInstance().fadeStep;
        if(TileMap.getInstance().fadeStep<0)
        {
          TileMap.getInstance().fadeStep=0;
          state=13;
        }
        break;
      case 9:
        ++this.blinkTick;
        if(this.blinkTick==2)
        {
          this.blink=!this.blink;
          this.blinkTick=0;
        }

        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.sizeHint.length()))
        {
          this.scrollX=this.width;
        }
        break;
      case 10:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        // Until `roundLimit` is passed, the highlight switches between big (0) and small (2) each
        // frame.
        if(++this.roundTick<=this.roundLimit)
        {
          if(this.betChoice==0)
          {
            this.betChoice=2;
          }
          else
          {
            this.betChoice=0;
          }
        }

        // The result is the player's pick when the roll is under 45. Otherwise it is wherever the
        // highlight stopped, which depends on how many times it switched. For example,
        // `roundLimit` 38 switches 38 times from 0 and stops on 0, so a player who picked big (0)
        // also wins then.
        if(this.roundTick>this.roundLimit)
        {
          int roll;
          if((roll=randomInt(100))<45)
          {
            this.betChoice=this.choice;
          }

          if(this.choice==this.betChoice)
          {
            // A win doubles the current winnings; after a loss `payoutLimit` stays 0, and state 12
            // reads that as a loss.
            this.payoutLimit=this.chipsWon<<1;
          }

          this.lastChoice=this.betChoice;
          state=11;
        }
        break;
      case 11:
        // For 41 frames the result button switches on and off every 5 frames, between `lastChoice`
        // and 1, which lights neither button.
        if(++this.phaseTick%5==0)
        {
          if(this.betChoice==1)
          {
            this.betChoice=this.lastChoice;
          }
          else
          {
            this.betChoice=1;
          }
        }

        if(this.phaseTick>40)
        {
          this.phaseTick=0;
          state=12;
        }
        break;
      case 12:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        // A win counts `chipsWon` up to the doubled amount and then returns to the choice screen
        // through state 7. A loss drops all winnings.
        if(this.payoutLimit>0)
        {
          ++this.chipsWon;
          if(this.chipsWon==this.payoutLimit)
          {
            state=7;
            this.spriteIndex=13;
            this.choice=1;
            this.betChoice=1;
            this.payoutLimit=0;
          }
        }
        else
        {
          state=1;
          for(int i=0;i<this.betAmounts.length;i++)
          {
            this.betAmounts[i]=0;
          }

          this.chipsWon=0;
          BattleScreen.getInstance().setExp(this.chips);
          this.spriteIndex=13;
          this.cursor=0;
          this.betChoice=-1;
          this.choice=-1;
          this.payoutLimit=0;
        }
        break;
      case 13:
        this.scrollX-=this.scrollSpeed;
        if(this.scrollX<=-(this.scrollScale*this.betHint.length()))
        {
          this.scrollX=this.width;
        }

        // Chips stop growing at 99999, but `chipsWon` still counts down, so winnings moved past
        // that cap are dropped.
        if(this.chips<99999)
        {
          ++this.chips;
        }

        // Moves one chip per frame from winnings to the stake, then writes the total back and
        // starts a new betting round.
        --this.chipsWon;
        if(this.chipsWon==0)
        {
          state=1;
          for(int i=0;i<this.betAmounts.length;i++)
          {
            this.betAmounts[i]=0;
          }

          this.chipsWon=0;
          BattleScreen.getInstance().setExp(this.chips);
          this.spriteIndex=13;
          this.cursor=0;
          this.betChoice=-1;
          this.choice=-1;
          this.payoutLimit=0;
        }
    }

    switch(state)
    {
      case 1:
        if(GameState.isKeyPressed(10)||GameState.isKeyPressed(4))
        {
          --this.cursor;
          // The cursor is kept between slots 0 and 6.
          if(this.cursor<=0)
          {
            this.cursor=0;
          }
        }

        if(GameState.isKeyPressed(12)||GameState.isKeyPressed(6))
        {
          ++this.cursor;
          if(this.cursor>6)
          {
            this.cursor=6;
          }
        }

        // Raising a bet takes one chip and needs at least one. Past 9 the slot wraps to 0 and gets
        // back all 10 chips: the extra chip just taken plus the nine staked before.
        if((GameState.isKeyPressed(11)||GameState.isKeyPressed(2))&&this.chips>0)
        {
          ++this.betAmounts[this.cursor];
          --this.chips;
          if(this.betAmounts[this.cursor]>9)
          {
            this.betAmounts[this.cursor]=0;
            ++this.chips;
            this.chips+=9;
          }
        }

        // Lowering a bet returns one chip. From 0 it wraps to the top: 9 if more than 9 chips are
        // held, otherwise every chip held. For example, 5 chips with an empty slot gives a bet of
        // 5 and 0 chips.
        if(GameState.isKeyPressed(13)||GameState.isKeyPressed(8))
        {
          --this.betAmounts[this.cursor];
          ++this.chips;
          if(this.betAmounts[this.cursor]<0)
          {
            if(this.chips>9)
            {
              this.betAmounts[this.cursor]=9;
              --this.chips;
              this.chips-=9;
            }
            else
            {
              this.betAmounts[this.cursor]= (short)(this.chips-1);
              this.chips=0;
            }
          }
        }

        // Confirm starts the round only if at least one slot holds a bet; the cursor is hidden
        // while waiting to start.
        if(GameState.isConfirmPressed()||GameState.isKeyPressed(17))
        {
          for(int i=0;i<this.betAmounts.length;++i)
          {
            if(this.betAmounts[i]>0)
            {
              state=2;
              this.cursor=-1;
              break;
            }
          }
        }

        // This key writes the `GameState` fields `pending`, `dir` and `speed` and leaves `state`
        // as it is.
        if(GameState.isKeyPressed(18))
        {
          GameState.pending=false;
          GameState.dir=0;
          GameState.speed=2;
        }
        break;
      case 2:
        if(GameState.isConfirmPressed()||GameState.isKeyPressed(17))
        {
          // Starts the fade-in from its first step.
          state=3;
          TileMap.getInstance().fadeStep=0;
        }

        // Going back returns to editing bets with the cursor on slot 0.
        if(GameState.isKeyPressed(18))
        {
          this.cursor=0;
          state=1;
        }
        break;
      case 6:
        if(GameState.isConfirmPressed()||GameState.isKeyPressed(17))
        {
          // Skips ahead by setting winnings to three short of the payout, so the count finishes
          // within three more frames.
          this.chipsWon=this.payoutUnits-3;
        }
        break;
      case 9:
        if(GameState.isKeyPressed(10)||GameState.isKeyPressed(4))
        {
          // The choices are 0 (big), 1 (settle) and 2 (small), kept in that range.
          --this.choice;
          if(this.choice<0)
          {
            this.choice=0;
          }
        }

        if(GameState.isKeyPressed(12)||GameState.isKeyPressed(6))
        {
          ++this.choice;
          if(this.choice>2)
          {
            this.choice=2;
          }
        }

        // Big and small both start a 35 to 44 frame shuffle that begins on big. Each case returns
        // early, after clearing keys, so the rest of the method is skipped.
        if(GameState.isConfirmPressed()||GameState.isKeyPressed(17))
        {
          switch(this.choice)
          {
            case 0:
              this.roundTick=0;
              this.betChoice=0;
              this.roundLimit=35;
              this.roundLimit+=randomInt(10);
              this.blink=true;
              state=10;
              GameState.clearKeys();
              return;
            case 1:
              // The assignment of 13 replaces 8 at once, so settling goes straight to paying out
              // the winnings.
              state=8;
              state=13;
              GameState.clearKeys();
              return;
            case 2:
              this.roundTick=0;
              this.betChoice=0;
              this.roundLimit=35;
              this.roundLimit+=randomInt(10);
              this.blink=true;
              state=10;
              GameState.clearKeys();
              return;
          }
        }
        break;
      case 12:
        if(GameState.isConfirmPressed()||GameState.isKeyPressed(17))
        {
          // As in state 6, this leaves three frames of counting before the doubled amount is
          // reached.
          this.chipsWon=this.payoutLimit-3;
        }
        break;
      case 13:
        if(GameState.isConfirmPressed()||GameState.isKeyPressed(17))
        {
          // Moves all but three of the winnings into the stake at once; the remaining three are
          // moved one per frame. This transfer is not limited to 99999.
          this.chips+=this.chipsWon-3;
          this.chipsWon=3;
        }
    }

    // Keys are cleared every frame, so a held key counts only once.
    GameState.clearKeys();
  }

  private static void drawWipe(Graphics graphics)
  {
    int[] xs={0,176,176,0};
    int[] ys={0,0,208,208};
    // Fills the whole screen with the colour at the current step of `fadeInSteps`, drawn through
    // Nokia's `DirectGraphics` so the colour can be partly transparent.
    DirectGraphics directGraphics=DirectUtils.getDirectGraphics(graphics);
    switch(state)
    {
      case 3:
      case 4:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
        directGraphics.fillPolygon(xs,0,ys,0,4,TileMap.getInstance().fadeInSteps[TileMap.getInstance().fadeStep]);
        break;
      case 5:
      case 8:
        directGraphics.fillPolygon(xs,0,ys,0,4,TileMap.getInstance().fadeInSteps[TileMap.getInstance().fadeStep]);
        // In states 5 and 8, painting also lowers `fadeStep`, in addition to `update()`, so the
        // fade-out steps down twice per frame. When it reaches bottom, `GameState.fadeState` is
        // set to 4.
        --TileMap.getInstance().fadeStep;
        if(TileMap.getInstance().fadeStep<0)
        {
          TileMap.getInstance().fadeStep=0;
          GameState.fadeState=4;
        }
        break;
      case 6:
      default:
        break;
    }
  }

  static
  {
    sprites=null;
    random=new Random();
  }

  /**
   * 生成范围[0, range)内的随机整数
   * @param range 范围上限（不包括该值）
   * @return 随机整数
   */
  private static int randomInt(int range)
  {
    // Taking the absolute value of the remainder gives 0 to range-1 for any positive range.
    return Math.abs(random.nextInt()%range);
  }
}
