/*
 * Draws the game's menu screens on an MIDP canvas: an equipment detail screen, a material list
 * screen, and the shared pieces they are built from (framed windows, panels, a yes/no confirm box
 * and sprite-sheet numbers). Almost every piece is cut from uiSheet using stats, where sprite id n
 * occupies stats[4n] to stats[4n+3] as source x, y, width and height. headerImage and borderImage
 * are cropped to length for the horizontal and vertical edges. The loader methods fill shared
 * fields (the item arrays, title, description and itemCount) from the Inventory singleton, and the
 * draw methods only read them, so the matching loader must run before a screen is painted.
 * drawItemList also stores visibleRows as a side effect of its layout.
 */
package game.battle;
import app.gamedata.Inventory;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mixes static shared images and metrics with per-instance layout and selection state; every draw
 * method dereferences the static images and the stats table, so these must be assigned before any
 * painting.
 */
public final class ResourceLoader extends Canvas implements Runnable {
  private boolean animating;
  /**
   * selectedTab is passed to Inventory.findEquipped as the tab to search; gaugeFrame and cellIndex
   * hold the icon frame and name colour of the item found by loadCurrentItem.
   */
  private short
      selectedTab,
      anchorF,
      gaugeFrame,
      cellIndex;
  /**
   * visibleRows is rewritten by every drawItemList call; scrollTop is the first list index drawn,
   * selectedIndex the highlighted one, and itemCount sets how many scrollbar strips are lit.
   */
  private int
      elapsed,
      selectedIndex,
      visibleRows,
      itemCount,
      scrollTop,
      equipmentIndex;
  /**
   * stats is the sprite table read by every draw call; sprite id n is stored as four shorts, x, y,
   * width and height, at index 4n.
   */
  private short[]
      stats,
      itemCounts,
      frameIndices,
      colorCodes;
  /**
   * title is the empty string when the selected equipment slot holds nothing, and drawDetailScreen
   * then skips the detail panel.
   */
  private String
      title;
  /**
   * itemNames and bitmapNames run parallel to itemCounts, frameIndices and colorCodes, with one
   * entry per material slot; description holds the wrapped lines currently shown.
   */
  private String[]
      description,
      itemNames,
      bitmapNames;
  /**
   * true makes the first drawConfirm choice bright, false the second.
   */
  private boolean battleFlag;
  /**
   * When dialogIndex is 12, drawItemList still colours the selected row but draws no selection bar
   * behind it.
   */
  private static byte dialogIndex;
  /**
   * labels are the rows of the equipment list, and their count becomes itemCount in
   * loadCurrentItem.
   */
  private static String[] labels;
  /**
   * charWidth is used as a fixed glyph width for centring and column offsets, and lineHeight as
   * the height of one text row.
   */
  private static int
      screenWidth,
      screenHeight,
      charWidth,
      lineHeight;
  /**
   * headerImage's height is the edge thickness used in every vertical layout sum.
   */
  public static Image
      uiSheet,
      headerImage,
      iconImage;
  /**
   * selectorImage is a horizontal strip of square frames whose side equals the image height,
   * selected by frame number.
   */
  private static Image
      borderImage,
      iconImage2,
      selectorImage;
  public static boolean
      paused;

  /**
   * Draws value, a separator glyph and total as right-aligned sprite digits ending at rightX,
   * built leftwards; digit d uses sprite 14+d, and each glyph advances by its width plus one
   * pixel. For value 3 and total 12 it draws 2, then 1, then the separator, then 3, so the screen
   * shows 3, separator, 12. A total of 0 draws only the zero glyph, and a value of -1 draws only
   * the total.
   */
  public final void drawNumber(Graphics g, int value, int total, int rightX, int y) {
    int digitW, gap, n, digit;
    if (total==0) {
      ResourceUtil.drawTransformed(g, uiSheet, stats[56], stats[57], stats[58], stats[59], rightX-stats[58], y, 0);
    } else {
      // draw total, right to left
      n = total; digit = 0;
      digitW = 0;
      gap = 0;
      // digitW accumulates the width already used to the right, so each new digit lands left of
      // the one before; n%10 yields the lowest digit first.
      while (n>0) {
        digit = n%10;
        ResourceUtil.drawTransformed(g, uiSheet, stats[(digit+14)<<2], stats[((digit+14)<<2)+1], stats[((digit+14)<<2)+2], stats[((digit+14)<<2)+3], rightX-stats[((digit+14)<<2)+2]-digitW, y, 0);
        gap = stats[((digit+14)<<2)+2]+1;
        digitW += gap;
        n/=10;
      }
      if (value==-1) {
        return;
      }
      // draw separator
      ResourceUtil.drawTransformed(g, uiSheet, stats[96], stats[97], stats[98], stats[99], rightX-stats[98]-digitW, y, 0);
      digitW += (stats[98]+1);
      // draw value
      n = value;
      // A value of 0 skips this loop, so the zero glyph is added separately below.
      while (n>0) {
        digit = n%10;
        ResourceUtil.drawTransformed(g, uiSheet, stats[(digit+14)<<2], stats[((digit+14)<<2)+1], stats[((digit+14)<<2)+2], stats[((digit+14)<<2)+3], rightX-stats[((digit+14)<<2)+2]-digitW, y, 0);
        digitW+=stats[((digit+14)<<2)+2]+1;
        n/=10;
      }
      if (value==0) {
        // The zero is placed left of the separator using the width of digit, which still holds the
        // last digit taken from total because the value loop did not run.
        ResourceUtil.drawTransformed(g, uiSheet, stats[56], stats[57], stats[58], stats[59], rightX-stats[((digit+14)<<2)+2]-digitW-1, y, 0);
      }
    }
  }

  /**
   * Frames a rectangle without filling it, using the stretched edges plus inner corner sprites 6
   * to 9 inset by one pixel; the bottom edge sits at y+h, so the frame reaches one edge thickness
   * below h.
   */
  private void drawPanel(Graphics g, int x, int y, int w, int h, int dialog) {
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w, headerImage.getHeight(), x, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-2, headerImage.getHeight(), x+1, y+h, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x, y+1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x+w-borderImage.getWidth(), y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[24], stats[25], stats[26], stats[27], x+1, y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[28], stats[29], stats[30], stats[31], x+w-stats[30]-1, y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[32], stats[33], stats[34], stats[35], x+1, y+h+2-stats[35], 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[36], stats[37], stats[38], stats[39], x+w-stats[38]-1, y+h+2-stats[39], 0);
  }

  /**
   * Uses the same edges as drawPanel but fills the area dark brown first and uses outer corner
   * sprites 2 to 5, which start one pixel above y and overlap the edges.
   */
  public final void drawWindow(Graphics g, int x, int y, int w, int h) {
    g.setColor(0x1F1605);
    g.fillRect(x, y, w, h);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w, headerImage.getHeight(), x, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-2, headerImage.getHeight(), x+1, y+h, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x, y+1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x+w-borderImage.getWidth(), y+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[8], stats[9], stats[10], stats[11], x, y-1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[12], stats[13], stats[14], stats[15], x+w-stats[14], y-1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[16], stats[17], stats[18], stats[19], x, y+h+4-stats[19], 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[20], stats[21], stats[22], stats[23], x+w-stats[22], y+h+4-stats[23], 0);
  }

  /**
   * Black fill with edges only: the horizontal edges are inset two pixels on each side and the
   * vertical edges are shortened by two, so the corners stay plain.
   */
  public static void drawBlackBox(Graphics g, int x, int y, int w, int h) {
    g.setColor(0x0);
    g.fillRect(x, y, w, h);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, x, y+1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, x+w-borderImage.getWidth(), y+1, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-4, headerImage.getHeight(), x+2, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-4, headerImage.getHeight(), x+2, y+h-headerImage.getHeight(), 0);
  }

  // drawn at a fixed origin (8, 35); x and y are not used
  public static void drawFooterFrame(Graphics g, int x, int y, int w, int h) {
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, 8, 35, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h-2, w+8-borderImage.getWidth(), 35, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w-4, headerImage.getHeight(), 10, h+34-headerImage.getHeight(), 0);
    g.setColor(0x0);
    g.fillRect(8, h+34-1, w, 1);
  }

  /**
   * Draws sprite id unscaled; id n reads stats[4n] to stats[4n+3].
   */
  public final void drawSprite(Graphics g, int x, int y, int id) {
    ResourceUtil.drawTransformed(g, uiSheet, stats[(id<<2)], stats[(id<<2)+1], stats[(id<<2)+2], stats[(id<<2)+3], x, y, 0);
  }

  /**
   * Left uses sprite 12 and right uses sprite 13; the screens use sprite 13's width and height,
   * stats[54] and stats[55], to place both arrows.
   */
  public final void drawArrow(Graphics g, int x, int y, boolean left) {
    if (left) {
      ResourceUtil.drawTransformed(g, uiSheet, stats[48], stats[49], stats[50], stats[51], x, y, 0);
    } else {
      ResourceUtil.drawTransformed(g, uiSheet, stats[52], stats[53], stats[54], stats[55], x, y, 0);
    }
  }

  /**
   * Lays out and draws the rows of list centred in the left column, which is splitPercent of w
   * wide, and stores visibleRows for the caller's scrolling.
   */
  private void drawItemList(Graphics g, int x, int y, int w, int h, int splitPercent, String[] list) {
    int listX, listY, listH, stripH;
    // listX is the centre of the left column; for example x 6, w 228 and split 35 give 228*35/100
    // = 79, and 6 + 79/2 = 45.
    listX =x + ((w*splitPercent)/100)/2;
    // Top and bottom cap sprites 35 and 36 are centred on the column just inside the horizontal
    // edges.
    ResourceUtil.drawTransformed(g, uiSheet, stats[140], stats[141], stats[142], stats[143], listX-stats[142]/2, y+headerImage.getHeight()+1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[144], stats[145], stats[146], stats[147], listX-stats[146]/2, y-headerImage.getHeight()-1+h, 0);

    // The rows start below the top cap, and listH ends above the bottom cap.
    listY = y+headerImage.getHeight()+1+stats[143]+1;
    listH = y-headerImage.getHeight()-1+h-stats[147]-1-listY;
    // Each row needs lineHeight+1, and the leftover pixels become equal gaps between rows. For
    // listH 100 and lineHeight 12 this gives 100/13 = 7 rows and a gap of (100-84)/6 = 2, so row k
    // sits at listY+14k. This needs at least two rows, because the gap divides by visibleRows-1.
    visibleRows=listH/(lineHeight+1);
    stripH = (listH-lineHeight*visibleRows)/(visibleRows-1);

    // draw list with scrolling/clipping
    int last = visibleRows;
    // Shorter lists draw every entry, but the loop still starts at scrollTop, so scrollTop plus
    // the drawn row count must stay within list.
    if (visibleRows > list.length) last = list.length;
    for (int i = scrollTop; i < last + scrollTop; i++) {
      if (i == selectedIndex&&dialogIndex!=12) {
        // The third argument is derived from screenWidth and splitPercent, not from w.
        drawSelection(g, x + 1,
            listY
                + ((i - scrollTop) * (lineHeight + stripH)) - 1,
            x +
                ((screenWidth - ((borderImage.getWidth() + 2) << 1)) * splitPercent) / 100 - borderImage.getWidth() - stats[102] - 3,
            lineHeight);
      }
      g.setColor(0x6E6754);
      if (i == selectedIndex) {
        g.setColor(0xFFF1CA);
      }
      // Centring multiplies charWidth by the string length, so it is exact only for fixed-width
      // glyphs.
      g.drawString(list[i],
          listX - ((charWidth * (list[i].length())) / 2),
          listY + (i - scrollTop) * (lineHeight + stripH),
          Graphics.TOP | Graphics.LEFT
      );
    }

  }

  /**
   * Finds the item equipped in selectedTab for the selected row, mapping rows 0 to 4 to slot codes
   * 11 to 15, and caches its name, wrapped description, frame and colour for drawDetailScreen.
   */
  private void loadCurrentItem() {
    // A selection outside 0 to 4 keeps this zeroed array and is treated as an empty slot.
    short[] slotData = new short[8];
    switch(selectedIndex) {
      case 0:
        slotData = Inventory.getInstance().findEquipped(selectedTab, (short) 11);
        break;
      case 1:
        slotData = Inventory.getInstance().findEquipped(selectedTab, (short) 12);
        break;
      case 2:
        slotData = Inventory.getInstance().findEquipped(selectedTab, (short) 13);
        break;
      case 3:
        slotData = Inventory.getInstance().findEquipped(selectedTab, (short) 14);
        break;
      case 4:
        slotData = Inventory.getInstance().findEquipped(selectedTab, (short) 15);
        break;
    }
    // An empty title marks the slot as empty; description, gaugeFrame and cellIndex then keep
    // their previous values.
    if (slotData[0] == 0) {
      title = "";
      return;
    }
    String[] dbRowItem = Inventory.getInstance().getItemInfo(slotData[0]);
    title = dbRowItem[0];
    // The wrap width is 70 percent of the screen minus four border-plus-gap widths, less 4; a
    // 240-wide screen with a 4-pixel border gives (240-24)*70/100-4 = 147.
    description = wrapText2(dbRowItem[1], ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100) - 4), 0);
    // Row column 13 picks the selectorImage frame and column 14 the name colour.
    gaugeFrame = Inventory.getInstance().findRow(slotData[0])[13];
    cellIndex = Inventory.getInstance().findRow(slotData[0])[14];
    // Lights one scrollbar strip per label.
    itemCount = labels.length;
  }

  /**
   * Paints the whole equipment screen: background, top frame, option list, tab icon with stat
   * bars, then a list of labels split at 30 percent with five scrollbar strips. When title is
   * non-empty it adds the item's icon, coloured name and description, and it finishes with the
   * paging arrows.
   */
  private void drawDetailScreen(Graphics g) {
    int i;
    int listDetailY, listX, listY, listW, listH, iconY, iconX, left, right, top, listRowH, infoX, infoY, panelH, panelW, panelX, panelY;
    // Resets any clip left by earlier drawing so the fill covers the whole screen.
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x1F1605);
    g.fillRect(0, 0, screenWidth, screenHeight);
    drawBackground(g, false);
    // top black box
    drawFrame(g, headerImage.getHeight());

    // draw option list
    drawOptionList(g, headerImage.getHeight() + (stats[3]-lineHeight)/2);

    // info column
    if (iconImage2.getHeight() > 3*lineHeight+2) {
      // When the icon is taller than three text rows plus 2, the icon sets the block height and
      // the spare height becomes listRowH spacing; an icon of 44 with lineHeight 12 gives
      // (44-36)/2 = 4.
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = (iconImage2.getHeight()-3*lineHeight)/2;
      listDetailY = iconY
              + iconImage2.getHeight()
              + 2;
    } else {
      // Otherwise the icon is centred in the three-row block; an icon of 30 with lineHeight 12 is
      // offset by (38-30)/2 = 4, and the rows use a spacing of 1.
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3+(3*lineHeight+2-iconImage2.getHeight())/2;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = 1;
      listDetailY =
          headerImage.getHeight()
              + stats[3]
              + 3*lineHeight+2
              + 2;
    }

    // draw list panel
    listX = borderImage.getWidth()+2;
    // The list panel starts one text row plus 3 below listDetailY, the y passed to drawHeader.
    listY = listDetailY + lineHeight + 3;
    listW = screenWidth - ((borderImage.getWidth()+2) << 1);
    // Its height stops above the bottom edge and the arrow row, whose height is stats[55].
    listH = screenHeight - listY - headerImage.getHeight() - stats[55] - 4;
    drawTabIcon(g, iconX, iconY);
    drawStatBars(g, infoX, infoY, listRowH);
    drawHeader(g, iconX, listDetailY, 10);
    // The five strips match the five slot rows that loadCurrentItem maps.
    drawScrollBar(g, listX, listY, listW, listH, 30, 5);
    drawItemList(g, listX, listY, listW, listH, 30, labels);

    // draw detail
    if (!title.equals("")) {
      // detail panel
      panelX = listX + ((listW * 30) / 100) + borderImage.getWidth()+2;
      panelY = listY + headerImage.getHeight()+1;
      panelW = selectorImage.getHeight() + (borderImage.getWidth()<<1);
      panelH = selectorImage.getHeight() + headerImage.getHeight();
      drawPanel(g, panelX, panelY, panelW, panelH, -1);
      // The source x is gaugeFrame times the frame side, which picks one square frame from the
      // strip.
      ResourceUtil.drawTransformed(g, selectorImage, selectorImage.getHeight()*gaugeFrame, 0, selectorImage.getHeight(), selectorImage.getHeight(), panelX+borderImage.getWidth(), panelY+headerImage.getHeight(), 0);
      // equipment name
      i = panelY+(panelH-lineHeight)/2;
      // cellIndex 0 to 4 picks the name colour; any other value keeps the colour last set by
      // drawItemList.
      switch(cellIndex) {
        case 0:
          g.setColor(0xFFFFFF);
          break;
        case 1:
          g.setColor(0xE533);
          break;
        case 2:
          g.setColor(0x1A71FF);
          break;
        case 3:
          g.setColor(0xD54DFF);
          break;
        case 4:
          g.setColor(0xFF964D);
          break;
      }
      g.drawString(title,
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3,
          i, Graphics.TOP | Graphics.LEFT);

      // equipment description...
      g.setColor(0xF9F8A1);
      // The description fills the 70 percent right of the split below the panel; the wrap width is
      // passed along with the box size.
      paintLines(g, description, panelX, panelY + panelH+2, ((listW * 70) / 100) - 4, listH-panelH-3, ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100) - 4), 0x9D7D49);
    }

    // draw arrows
    left = borderImage.getWidth() + stats[18];
    top = screenHeight - headerImage.getHeight() - stats[55] - 1;
    right = screenWidth - borderImage.getWidth() - stats[18] - stats[54];
    drawArrow(g, left, top, true);
    drawArrow(g, right, top, false);
  }

  /**
   * Draws a framed list panel. When splitPercent is not -1 it adds two capped vertical dividers,
   * the second stats[102]+3 pixels right of the first, and at the split it draws strip bars
   * coloured by itemCount and selectedIndex. A strip count of 0 draws the frame only.
   */
  private void drawScrollBar(
      Graphics g, int x, int y, int w, int h,
      int splitPercent, int strip) {
    int stripH, barH;

    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w, headerImage.getHeight(), x, y, 0);
    ResourceUtil.drawTransformed(g, headerImage, 0, 0, w - 2, headerImage.getHeight(), x + 1,
        y + h, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x,
        y + 1, 0);
    ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h, x + w -
        borderImage.getWidth(), y + 1, 0);
    if (splitPercent != -1) {
      ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h,
          x + (w * splitPercent) / 100 - borderImage.getWidth(),
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[40], stats[41], stats[42],
          stats[43],
          x + ((w * splitPercent) / 100) - (stats[42]/2) - 2,
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[44], stats[45], stats[46],
          stats[47], x + ((w * splitPercent) / 100) - (stats[46]/2) - 2,
          y + 2 + h - stats[47], 0);

      // second divider, to the right of the first
      ResourceUtil.drawTransformed(g, borderImage, 0, 0, borderImage.getWidth(), h,
          x + (w * splitPercent) / 100 - borderImage.getWidth() + stats[102]+3,
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[40], stats[41], stats[42],
          stats[43],
          x + ((w * splitPercent) / 100) - (stats[42]/2) - 2 + stats[102]+3,
          y + 1, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[44], stats[45], stats[46],
          stats[47], x + ((w * splitPercent) / 100) - (stats[46]/2) - 2 + stats[102]+3,
          y + 2 + h - stats[47], 0);
    }

    ResourceUtil.drawTransformed(g, uiSheet, stats[24], stats[25], stats[26], stats[27],
        x + 1,
        y + 1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[28], stats[29], stats[30],
        stats[31],
        x + w - stats[30] - 1, y + 1, 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[32], stats[33], stats[34],
        stats[35],
        x + 1, y + h + 2 - stats[35], 0);
    ResourceUtil.drawTransformed(g, uiSheet, stats[36], stats[37], stats[38],
        stats[39],
        x + w - stats[38] - 1, y + h + 2 - stats[39], 0);

    if(strip==0) {
      return;
    }

    // stripH is what is left after fitting strip bars with one-pixel gaps, and barH is the bar
    // height. For h 103, header 4 and 5 strips, 93%5 leaves 3 and the bars are (103-3-4-6)/5 = 18;
    // the leftover is split above and below the bars.
    stripH =
        ((h - headerImage.getHeight() - (strip + 1))
            % strip);
    barH = (h - stripH - headerImage.getHeight() - (strip + 1)) / strip;
    // draw scroll bar strips
    for (int i = 0; i < strip; i++) {
      g.setColor(0x575858);
      // Strips are grey when unused, amber below itemCount, and bright for the selected one unless
      // the list is empty.
      if (i<itemCount) {
        g.setColor(0xDD9C0F);
      }
      if (i == selectedIndex&&itemCount!=0) {
        g.setColor(0xFFE95C);
      }
      g.fillRect(x + (w * splitPercent) / 100,
          y + headerImage.getHeight() + 1
              + stripH / 2 + (barH + 1) * i, 2, barH);
    }
    // Only a leftover larger than 4 pixels gets end caps: the top slice of sprite 37 at the top
    // and its bottom slice at the bottom, each stripH/2 tall.
    if(stripH>4) {
      ResourceUtil.drawTransformed(g, uiSheet, stats[148], stats[149], stats[150], stripH/2,
          x + (w * splitPercent) / 100-2, y + 3, 0);
      ResourceUtil.drawTransformed(g, uiSheet, stats[148], stats[149]+stats[151]-stripH/2, stats[150], stripH/2,
          x + (w * splitPercent) / 100-2, y + h - stripH/2, 0);
    }
  }

  /**
   * Rebuilds the material list from Inventory.materialSlots, whose elements are short arrays
   * holding an item id and a count, and resets scroll and selection to the top. It fills five
   * parallel arrays in slot order, then wraps the first entry's text.
   */
  private void loadItems() {
    visibleRows = 0;
    scrollTop = 0;
    selectedIndex = 0;
    itemCount = (Inventory.getInstance().materialSlots).size();
    // The arrays are allocated even when empty; in that case description is left unchanged and
    // drawListScreen skips the detail panel.
    itemNames = new String[itemCount];
    bitmapNames = new String[itemCount];
    itemCounts = new short[itemCount];
    frameIndices = new short[itemCount];
    colorCodes = new short[itemCount];
    if (itemCount > 0) {
      int i = 0;
      for (i = 0; i < itemCount; i++) {
        short itemID = ((short[]) (short[]) Inventory.getInstance().
            materialSlots.elementAt(i))[0];
        itemNames[i] =
            Inventory.getInstance().getItemInfo(itemID)[0];
        // The second info string is the text that updateDescription wraps as the description.
        bitmapNames[i] =
            Inventory.getInstance().getItemInfo(itemID)[1];
        itemCounts[i] =
            ((short[]) (short[]) Inventory.getInstance().
                materialSlots.
                    elementAt(i))[1];
        // Row column 4 is the selectorImage frame and column 6 the name colour code.
        frameIndices[i] =
            ((short[]) Inventory.getInstance().findRow(itemID))[4];
        colorCodes[i] =
            ((short[]) Inventory.getInstance().findRow(itemID))[6];
      }
      // Material text wraps 8 pixels narrower than equipment text, 139 instead of 147 for a
      // 240-wide screen with a 4-pixel border.
      description = wrapText2(bitmapNames[0],
          ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100 - 4) - 8),
          0);
    }
  }

  /**
   * Rewraps the description for selectedIndex after the selection moves; the guard keeps an empty
   * list from indexing its zero-length arrays.
   */
  private void updateDescription() {
    if (itemCount==0) {
      return;
    }
    description = wrapText2(bitmapNames[selectedIndex],
        ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100 - 4) - 8),
        0);
  }

  /**
   * Draws a 90 by 40 window centred on screen, with label on the top line and two choices below,
   * and battleFlag deciding which one is bright; on a 240 by 320 screen the window starts at (75,
   * 140).
   */
  private void drawConfirm(Graphics g, String label) {
    int i
        = (screenWidth - 90) / 2;
    int j
        = (screenHeight - 40) / 2;
    drawWindow(g, i, j, 90, 40);
    g.setColor(0x9E7D49);
    g.drawString(label,
        screenWidth / 2, j + 4,
        Graphics.HCENTER | Graphics.TOP);
    if (battleFlag) {
      g.setColor(0xFEF2C9);
    } else {
      g.setColor(0x6E6753);
    }
    // The first choice starts two character widths left of centre and the second one width right
    // of it, which leaves room for one glyph each.
    g.drawString("是",
        screenWidth / 2 - (charWidth << 1),
        j + 5 + lineHeight + 3,
        Graphics.TOP | Graphics.LEFT
    );

    if (!battleFlag) {
      g.setColor(0xFEF2C9);
    } else {
      g.setColor(0x6E6753);
    }
    g.drawString("否",
        screenWidth / 2 + charWidth,
        j + 5 + lineHeight + 3, Graphics.TOP | Graphics.LEFT
    );
  }

  /**
   * Paints the material screen with the same header layout as drawDetailScreen, but with a 35
   * percent split, twenty scrollbar strips and the itemNames list. When items exist it adds the
   * selected item's icon frame, coloured name, wrapped description and count, all read from the
   * arrays filled by loadItems.
   */
  private void drawListScreen(Graphics g) {
    int i;
    int listDetailY, listX, listY, listW, listH, iconY, iconX, left, right, top, listRowH, infoX, infoY, panelH, panelW, panelX, panelY;
    g.setClip(0, 0, screenWidth, screenHeight);
    // draw general background
    g.setColor(0x1F1605);
    g.fillRect(0, 0, screenWidth, screenHeight);
    drawBackground(g, false);

    // draw top black box
    drawFrame(g, headerImage.getHeight());

    // draw option list
    drawOptionList(g, headerImage.getHeight() + (stats[3]-lineHeight)/2);

    // info column
    if (iconImage2.getHeight() > 3*lineHeight+2) {
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = (iconImage2.getHeight()-3*lineHeight)/2;
      listDetailY = iconY
              + iconImage2.getHeight()
              + 2;
    } else {
      iconY =
        headerImage.getHeight()
            + stats[3]
            + 3+(3*lineHeight+2-iconImage2.getHeight())/2;
      // equipment icon
      iconX =
          borderImage.getWidth()
              + stats[2];
      // equipment texts
      infoX =
          borderImage.getWidth()
              + stats[2]
              + iconImage2.getWidth()
              + 3;
      infoY =
          headerImage.getHeight()
              + stats[3]
              + 3;
      // equipment stats
      listRowH = 1;
      listDetailY =
          headerImage.getHeight()
              + stats[3]
              + 3*lineHeight+2
              + 2;
    }

    // draw list panel
    listX = borderImage.getWidth()+2;
    listY = listDetailY + lineHeight + 3;
    listW = screenWidth - ((borderImage.getWidth()+2) << 1);
    listH = screenHeight - listY - headerImage.getHeight() - stats[55] - 4;
    drawTabIcon(g, iconX, iconY);
    drawStatBars(g, infoX, infoY, listRowH);
    drawHeader(g, iconX, listDetailY, 10);
    // Twenty strips are drawn, and only those below itemCount are lit.
    drawScrollBar(g, listX, listY, listW, listH, 35, 20);
    drawItemList(g, listX, listY, listW, listH, 35, itemNames);


    // draw detail
    if (itemCount>0) {
      // detail panel
      panelX = listX + ((listW * 35) / 100) + borderImage.getWidth()+2;
      panelY = listY + headerImage.getHeight()+1;
      panelW = selectorImage.getHeight() + (borderImage.getWidth()<<1);
      panelH = selectorImage.getHeight() + headerImage.getHeight();
      drawPanel(g, panelX, panelY, panelW, panelH, -1);
      // The frame number for the selected material picks one square from the selectorImage strip.
      ResourceUtil.drawTransformed(g, selectorImage, selectorImage.getHeight()*frameIndices[selectedIndex], 0, selectorImage.getHeight(), selectorImage.getHeight(), panelX+borderImage.getWidth(), panelY+headerImage.getHeight(), 0);
      // item name
      i = panelY+(panelH-lineHeight)/2;
      // Colour codes outside 0 to 4 keep the colour last set.
      switch(colorCodes[selectedIndex]) {
        case 0:
          g.setColor(0xFFFFFF);
          break;
        case 1:
          g.setColor(0xE533);
          break;
        case 2:
          g.setColor(0x1A71FF);
          break;
        case 3:
          g.setColor(0xD54DFF);
          break;
        case 4:
          g.setColor(0xFF964D);
          break;
      }
      g.drawString(itemNames[selectedIndex],
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3,
          i, Graphics.TOP | Graphics.LEFT);

      // item description...
      g.setColor(0xF9F8A1);
      paintLines(g, description, panelX, panelY + panelH+2, ((listW * 70) / 100) - 4, listH-panelH-3, ((((screenWidth - ((borderImage.getWidth() + 2) << 2)) * 70) / 100) - 4), 0x9D7D49);

      // item count
      g.setColor(0xFAF7A0);
      // The X and the count sit at fixed offsets of four and five character widths past the name
      // start, whatever the name's length.
      g.drawString("X",
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3+(charWidth<<2)+2,
          i, Graphics.TOP | Graphics.LEFT);
      g.drawString(Integer.toString(itemCounts[selectedIndex]),
          panelX+selectorImage.getHeight() + (borderImage.getWidth()<<1)+3+(charWidth*5)+2,
          i, Graphics.TOP | Graphics.LEFT);
    }

    // draw arrows
    left = borderImage.getWidth() + stats[18];
    top = screenHeight - headerImage.getHeight() - stats[55] - 1;
    right = screenWidth - borderImage.getWidth() - stats[18] - stats[54];
    drawArrow(g, left, top, true);
    drawArrow(g, right, top, false);
  }

}
