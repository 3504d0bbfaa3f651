/*
 * Draws a dialogue box's speaker header and its two visible text rows, and wraps raw dialogue text
 * into rows that fit a given width. wrapText2 splits text into rows, keeping the inline markers
 * "@n^" (icons) and "&...^" (tags) whole. Each row is measured with a fixed wide-glyph width.
 * drawDialogLine then draws rows lineIndex and lineIndex + 1 from static state that must already
 * describe them: the per-character codes in actionTable, the reveal positions in cursorPos, the
 * row lengths in lineLengths and the speaker id in offsets. setChoice stores a pending choice
 * state and hands the choice over to GameState.
 */
package game.battle;

import app.Actor;
import app.battle2.Hero;
import app.battle2.BattleScreen;
import app.battle2.HeiChaoSkillScreen;
import app.battle2.SkillMenu;
import app.util.ResourceUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader extends Canvas implements Runnable {
   private static Image iconImage2;
   private static Image background;
   private static Image dancerImageRight;
   private static Image dancerImageCenter;
   private static Image guardImage;
   private static Image gamblerImage;
   private static Image frameImage;
   public static Image maskImage;
   public static Image logoImage;
   public static Image alchemistImage;
   private static Image selectorImage;
   public static Image guardianImageA;
   public static Image bufferImage;
   public static Image arrowImage;
   public static Image background2;
   private static int screenWidth;
   private static int charWidth;
   private static int lineHeight;
   /**
    * 0 means no choice arrow. drawDialogLine raises it to 1 when a prompt row appears, and the
    * values 1 and 2 pick which of two arrow positions is drawn.
    */
   public static byte pendingAction;
   public static byte currentSlot;
   /**
    * Read at currentSlot for the speaker id and at currentSlot + 2 for the portrait variant, so it
    * needs at least currentSlot + 3 entries.
    */
   private static short[] offsets;
   /**
    * Character counts of the two visible rows; a count of 0 leaves that row undrawn.
    */
   private static byte[] lineLengths;
   /**
    * For each row, the index of the last revealed character; drawing covers indices 0 through this
    * value.
    */
   private static byte[] cursorPos;
   /**
    * A draw code for each row and character: 0 to 3 are glyph stages, 10 to 14 are inline images
    * and 100 to 102 highlight the next glyph. Any other code draws nothing and takes no width.
    */
   private static byte[][] actionTable;
   /**
    * Header layout: 0 puts the portrait on the right with the name right-aligned beside it, 1 puts
    * a mirrored portrait on the left with the name after it, and 2 draws the name only, at the
    * text x.
    */
   private static byte mode;
   /**
    * Index of the first visible row in the row array; the second visible row is lineIndex + 1.
    */
   static int lineIndex;
   /**
    * Highlight color for exactly one upcoming glyph, or -1 for none. Each glyph drawn with the
    * highlight resets it to -1.
    */
   private int counter;
   /**
    * Set by setChoice; only non-negative values switch the choice on.
    */
   public static int pendingState;
   public static byte phase;
   private int frameDelay;
   private int animTick;
   private static String[] labels;
   private String[] hintNames;
   private short iconWidth;
   private String[] lines;
   private String creditText;

   /**
    * Draws the header, then row one, then row two once row one has fully appeared. x and y are the
    * header's top-left corner, text rows start one lineHeight lower, and color is the normal text
    * color. Any exception thrown while drawing is swallowed, so a failure leaves the rest of the
    * box undrawn for this frame.
    */
   private void drawDialogLine(Graphics g, String[] s, int x, int y, int color) {
      try {
         int x_ = x;
         int y_ = y + lineHeight;
         int y1 = y;
         Image img = null;
         String name = "";
         g.setColor(color);
         // Ids 0 to 4 take their name from story progress or from live actor instances. The next
         // switch handles the fixed ids, and the two ranges never overlap, so at most one switch
         // assigns.
         switch (offsets[currentSlot]) {
            case 0:
               if (GameState.storyProgress <= 14) {
                  name = "\u65b0\u5175";
                  break;
               }

               name = ((Actor) BattleScreen.getInstance()).name;
               img = iconImage2;
               break;
            case 1:
               if (GameState.storyProgress <= 3407) {
                  name = "\u7426\u4e50";
               } else {
                  name = "\u59ec\u4e50";
               }

               // The variant at offsets[currentSlot + 2] picks the portrait; a variant other than
               // -1, 1 or 2 leaves img null.
               switch (offsets[currentSlot + 2]) {
                  case -1:
                     img = background;
                     break;
                  case 1:
                     img = dancerImageRight;
                     break;
                  case 2:
                     img = dancerImageCenter;
               }
               break;
            case 2:
               name = ((Actor) Hero.getInstance()).name;
               img = guardImage;
               break;
            case 3:
               name = ((Actor) SkillMenu.getInstance()).name;
               img = gamblerImage;
               break;
            case 4:
               name = ((Actor) HeiChaoSkillScreen.getInstance()).name;
               img = frameImage;
         }

         // Ids from 2200 up and from 9000 up name fixed speakers. Most of these cases assign no
         // portrait, so img stays null unless the case sets one.
         switch (offsets[currentSlot]) {
            case 9000:
               // A null name skips drawing the name in every layout below.
               name = null;
               break;
            case 9001:
               name = "\u9cb2\u543e\u3001\u7426\u4e50";
               break;
            case 9002:
               name = "\u4f17\u4eba";
               break;
            case 9003:
               name = "\uff1f\uff1f\uff1f";
               img = maskImage;
               break;
            case 9004:
               name = "\uff1f\uff1f\uff1f";
               img = gamblerImage;
               break;
            case 2200:
               name = "\u65c5\u5e97\u8001\u677f";
               break;
            case 2205:
               name = "\u67f3";
               break;
            case 2210:
               name = "\u8d4c\u573a\u8001\u677f";
               break;
            case 2300:
               name = "\u65b0\u5175";
               break;
            case 2301:
               name = "\u961f\u957f";
               break;
            case 2302:
               name = "\u6d77\u738b";
               img = logoImage;
               break;
            case 2303:
               name = "\u51cc\u865a\u5b50";
               break;
            case 2304:
               name = "\u536b\u5175";
               break;
            case 2305:
               name = "\u9b54\u519b\u5e08";
               break;
            case 2306:
               name = "\u4e91\u9b3c";
               break;
            case 2307:
               name = "\u9ed1\u6676\u4f7f\u8005";
               break;
            case 2308:
               name = "\u5b88\u5c71\u5996";
               // Variant -1 or 0 picks one of two portraits; any other variant leaves img null.
               switch (offsets[currentSlot + 2]) {
                  case -1:
                     img = guardianImageA;
                     break;
                  case 0:
                     img = bufferImage;
               }
               break;
            case 2309:
               name = "\u9ec4\u6cc9\u6e21\u8005";
               break;
            case 2310:
               name = "\u72f1\u95e8\u5224\u5b98";
               break;
            case 2400:
               name = "\u98ce\u540e\u7075";
               break;
            case 2401:
               // Depends on a GameState flag: 0 shows the first name, any other value shows the
               // second.
               if (GameState.sectMasterKnown == 0) {
                  name = "\uff1f\uff1f\uff1f";
               } else {
                  name = "\u9b3c\u95e8\u6559\u4e3b";
               }
               break;
            case 2403:
               name = "\u9b54\u70bc\u795e\u519c";
               img = alchemistImage;
               break;
            case 2404:
               name = "\u5929\u96f7\u795e\u9f99";
               break;
            case 2405:
               // Up to storyProgress 3700 this speaker also gets the mask portrait; after that
               // only the name is set.
               if (GameState.storyProgress <= 3700) {
                  img = maskImage;
                  name = "\u65e0\u5fc3";
               } else {
                  name = "\u65e0\u5fc3";
               }
               break;
            case 2406:
               name = "\u5b88\u536b";
               break;
            case 2500:
               name = "\u788e\u89d2";
               break;
            case 2501:
               name = "\u7259\u9b3c";
               break;
            case 2502:
               name = "\u5578\u9b54";
               break;
            case 2503:
               name = "\u4e3d\u9b54";
               break;
            case 2504:
               name = "\u7f57\u5239";
               break;
            case 2505:
               name = "\u68a6\u5996";
               break;
            case 2506:
               name = "\u90aa\u7075\u5b50";
               break;
            case 2507:
               name = "\u957f\u7259\u5996";
               break;
            case 2508:
               name = "\u730e\u9b3c\u8005";
               break;
            case 2509:
               name = "\u67f3";
               break;
            case 2510:
               name = "\u6850";
               break;
            case 2511:
               name = "\u98de\u70df";
               break;
            case 2512:
               name = "\u70bc\u9b3c";
               break;
            case 2513:
               name = "\u82b1\u82b1";
               break;
            case 2514:
               name = "\u6d77\u516c\u516c";
               break;
            case 2515:
               name = "\u5996\u5c60";
               break;
            case 2516:
               name = "\u94c1\u6247";
               break;
            case 2517:
               name = "\u725b\u9b54";
               break;
            case 2518:
               name = "\u4e4c\u7259\u5b50";
               break;
            case 2519:
               name = "\u98ce\u9b54";
               break;
            case 2520:
               name = "\u8ff7\u5996";
               break;
            case 2521:
               name = "\u56db\u559c";
               break;
            case 2522:
               name = "\u7834\u98ce";
               break;
            case 2523:
               name = "\u536b\u5175";
         }

         // Worked example: with screenWidth 240 and a 36-pixel name, the portrait is drawn at x
         // 197 and the name at 240 - 46 - 36 = 158, so the name ends 3 pixels left of the
         // portrait.
         if (mode == 0) {
            g.drawImage(img, screenWidth - 43, y1, 0);
            g.setColor(16570179);
            if (name != null) {
               g.drawString(name, screenWidth - 46 - GameState.font.stringWidth(name), y1, 0);
            }
         } else if (mode == 1) {
            // Copies the 40x40 portrait flipped horizontally to x 3; the portrait then ends at 43,
            // which leaves a 3-pixel gap before the name at 46.
            ResourceUtil.drawTransformed(g, img, 0, 0, 40, 40, 3, y1, ResourceUtil.flipX);
            g.setColor(16570179);
            if (name != null) {
               g.drawString(name, 46, y1, 0);
            }
         } else if (mode == 2) {
            g.setColor(16570179);
            if (name != null) {
               g.drawString(name, x_, y1, 0);
            }
         }

         // b marks row one as a prompt row, so the choice arrow is drawn after its text.
         boolean b = false;
         int is_cmd = 0;
         int offsetX = 0;
         if (lineLengths[0] > 0) {
            // a line starting with a space is a choice prompt: show it at once
            if (s[lineIndex].charAt(0) == 32) {
               b = true;
               if (pendingAction == 0) {
                  pendingAction = 1;
               }

               // The cursor jumps to the last index, and every code of 3 or below becomes stage 3.
               // Image and highlight codes are left unchanged.
               cursorPos[0] = (byte) (lineLengths[0] - 1);

               for (int i = 0; i <= cursorPos[0]; ++i) {
                  if (actionTable[0][i] <= 3) {
                     actionTable[0][i] = 3;
                  }
               }
            }

            // codes 0-3 draw a glyph, 10-14 an inline icon, 100-102 set a highlight for the next glyph
            for (int i = 0; i <= cursorPos[0]; ++i) {
               char ch = s[lineIndex].charAt(i);
               switch (actionTable[0][i]) {
                  case 0:
                     // Stage 0 draws in grey. With a pending highlight, the highlight color is
                     // ORed into 8421504, the same grey as 128,128,128, so the glyph is tinted but
                     // still dimmed.
                     if (this.counter == -1) {
                        g.setColor(128, 128, 128);
                     } else {
                        g.setColor(8421504 | this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_, 0);
                     break;
                  case 1:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     // Stages 1 and 2 draw the glyph 2 and 1 pixels above the row, and stage 3
                     // draws it on the row. Moving a code from 1 to 3 therefore lowers the glyph
                     // one pixel per step.
                     g.drawChar(ch, x_ + offsetX, y_ - 2, 0);
                     break;
                  case 2:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ - 1, 0);
                     break;
                  case 3:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_, 0);
                     break;
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                     // Icons are centered on the assumption that they are 14 pixels high: with
                     // lineHeight 18, the icon sits 2 pixels below the row top.
                     drawIcon(g, actionTable[0][i] - 10, x_ + offsetX, y_ + (lineHeight - 14) / 2);
                     break;
                  case 14:
                     g.drawImage(background2, x_ + offsetX, y_ + (lineHeight - background2.getHeight()) / 2, 0);
                     break;
                  // Highlight codes only set counter and take no width, so the highlighted glyph
                  // follows directly.
                  case 100:
                     this.counter = 16750080;
                     break;
                  case 101:
                     this.counter = 16750080;
                     break;
                  case 102:
                     this.counter = 16750080;
               }

               // Glyphs advance by their font width, codes 10 to 13 by 15 and code 14 by 19. These
               // match the widths wrapText2 reserves for icon markers 0 to 3 and 4.
               if (actionTable[0][i] >= 0 && actionTable[0][i] <= 3) {
                  offsetX += GameState.font.charWidth(ch);
               } else if (actionTable[0][i] >= 10 && actionTable[0][i] <= 13) {
                  offsetX += 15;
               } else if (actionTable[0][i] == 14) {
                  offsetX += 19;
               }
            }

            // The arrow is a two-frame strip, each frame 19 by 11. frameCount / 2 % 2 picks source
            // y 0 or 11 and switches every two frames: frameCount 0 and 1 give 0, 2 and 3 give 11.
            // Its x is the width of a padding string minus 23, so state 2 places the arrow further
            // right by the width of the longer string's extra part.
            if (b) {
               if (pendingAction == 1) {
                  is_cmd = GameState.font.stringWidth("        ");
                  ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameCount / 2 % 2), 19, 11, x_ + is_cmd - 23, y_, 0);
               } else if (pendingAction == 2) {
                  is_cmd = GameState.font.stringWidth("        \u662f        ");
                  ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameCount / 2 % 2), 19, 11, x_ + is_cmd - 23, y_, 0);
               }
            }
         }

         // Resets the widths so row two is measured from x_ again.
         is_cmd = 0;
         offsetX = 0;
         // the second line starts only once the first one is fully shown
         if (lineLengths[1] > 0 && cursorPos[0] == lineLengths[0] - 1 && actionTable[0][lineLengths[0] - 1] >= 3) {
            // A prompt in row two is revealed in full like row one. Unlike row one, the arrow
            // below is drawn whenever pendingAction is 1 or 2, whether or not this row is a
            // prompt.
            if (s[lineIndex + 1].charAt(0) == 32) {
               if (pendingAction == 0) {
                  pendingAction = 1;
               }

               cursorPos[1] = (byte) (lineLengths[1] - 1);

               for (int i = 0; i <= cursorPos[1]; ++i) {
                  if (actionTable[1][i] <= 3) {
                     actionTable[1][i] = 3;
                  }
               }
            }

            for (int i = 0; i <= cursorPos[1]; ++i) {
               char ch = s[lineIndex + 1].charAt(i);
               switch (actionTable[1][i]) {
                  case 0:
                     if (this.counter == -1) {
                        g.setColor(128, 128, 128);
                     } else {
                        g.setColor(8421504 | this.counter);
                        this.counter = -1;
                     }

                     // Row two uses the same codes as row one, shifted down by one lineHeight.
                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight, 0);
                     break;
                  case 1:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight - 2, 0);
                     break;
                  case 2:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight - 1, 0);
                     break;
                  case 3:
                     if (this.counter == -1) {
                        g.setColor(color);
                     } else {
                        g.setColor(this.counter);
                        this.counter = -1;
                     }

                     g.drawChar(ch, x_ + offsetX, y_ + lineHeight, 0);
                     break;
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                     drawIcon(g, actionTable[1][i] - 10, x_ + offsetX, y_ + lineHeight + (lineHeight - 14) / 2);
                     break;
                  case 14:
                     g.drawImage(background2, x_ + offsetX, y_ + lineHeight + (lineHeight - background2.getHeight()) / 2, 0);
                     break;
                  case 100:
                     this.counter = 16750080;
                     break;
                  case 101:
                     this.counter = 16750080;
                     break;
                  case 102:
                     this.counter = 16750080;
               }

               if (actionTable[1][i] >= 0 && actionTable[1][i] <= 3) {
                  offsetX += GameState.font.charWidth(ch);
               } else if (actionTable[1][i] >= 10 && actionTable[1][i] <= 13) {
                  offsetX += 15;
               } else if (actionTable[1][i] == 14) {
                  offsetX += 19;
               }
            }

            if (pendingAction == 1) {
               is_cmd = GameState.font.stringWidth("        ");
               ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameCount / 2 % 2), 19, 11, x_ + is_cmd - 23, y_ + lineHeight, 0);
            } else if (pendingAction == 2) {
               is_cmd = GameState.font.stringWidth("        \u662f        ");
               ResourceUtil.drawTransformed(g, arrowImage, 0, 11 * (GameState.frameCount / 2 % 2), 19, 11, x_ + is_cmd - 23, y_ + lineHeight, 0);
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Splits text into rows no wider than maxWidth rounded down to whole wide glyphs; unused2 is
    * never read. For example, with maxWidth 170 and charWidth 12, oneline is 14 and len is 168. An
    * exception inside the loop is printed, and only the rows stored so far are returned.
    */
   private static String[] wrapText2(String text, int maxWidth, int unused2) {
      int oneW = charWidth;
      int oneline = maxWidth / oneW;
      int len = oneline * oneW;
      int lineCount = 0;
      String[] lines = null;

      try {
         lineCount = 0;
         // Capacity is one row per oneline characters plus 50 spare rows.
         lines = new String[text.length() / oneline + 50];
         String line = "";
         int lineW = 0;
         int extraW = 0;

         char c;
         int charW;
         String tag;
         String s;
         for (int i = 0; i < text.length(); ) {
            c = text.charAt(i);
            charW = GameState.font.charWidth(c);
            if (c == '\n') {
               // A newline ends the current row only if the row has content, so leading or
               // repeated newlines add no empty rows.
               if (lineW == 0) {
                  ++i;
               } else {
                  ++i;
                  lineW = 0;
                  lines[lineCount++] = line;
                  line = "";
               }
            } else {
               int endIdx;
               if (c == '@') {
                  // "@n^" embeds inline icon n
                  tag = "@";
                  s = "";
                  endIdx = i;

                  // The icon number is read from at most ten characters after '@' and stops at
                  // '^'; endIdx then points just past the '^'.
                  for (int j = i + 1; j < i + 1 + 10; ++j) {
                     char c_ = text.charAt(j);
                     if (c_ == '^') {
                        endIdx = j + 1;
                        break;
                     }

                     s = s + c_;
                  }

                  int iconW = 0;
                  // Icons 0 to 3 reserve 15 pixels, icon 4 reserves 19 and any other number
                  // reserves 0. A non-numeric body makes parseInt throw, which ends wrapping
                  // through the catch.
                  switch (Integer.parseInt(s)) {
                     case 0:
                     case 1:
                     case 2:
                     case 3:
                        iconW = 15;
                        break;
                     case 4:
                        iconW = 19;
                  }

                  tag = tag + s;
                  s = tag + '^';
                  // The rebuilt "@n^" is appended whole. If it doesn't fit, the row is flushed and
                  // i is not advanced, so the same '@' is tried again on a fresh row.
                  if (lineW + iconW <= len) {
                     line = line + s;
                     i = endIdx;
                     lineW += iconW;
                     continue;
                  }

                  lineW = 0;
                  lines[lineCount++] = line;
                  line = "";
                  continue;
               }

               if (c != '&') {
                  // Characters outside isAsciiTextChar are counted as charWidth rather than their
                  // font width, except for the three code points excluded here, so each wide glyph
                  // takes the same width.
                  if (!isAsciiTextChar(c) && c != 12288 && c != 8220 && c != 8221) {
                     charW = charWidth;
                  }

                  if (lineW + charW <= len) {
                     line = line + c + "";
                     lineW += charW;
                     ++i;
                  } else {
                     // The next row starts empty even when c is kept on this row. A character that
                     // is neither followed by '^' nor punctuation is not consumed, so it starts
                     // the next row; punctuation is appended past len.
                     lineW = 0;
                     // keep closing punctuation on the line it ends
                     if (i + 1 < text.length() && text.charAt(i + 1) == '^') {
                        line = line + c + "";
                        i += 2;
                     } else if (isCjkPunctuation(c)) {
                        line = line + c + "";
                        ++i;
                     }

                     lines[lineCount++] = line;
                     line = "";
                  }
               } else {
                  // "&...^" is a tag that stays attached to the following character
                  tag = "&";

                  // Copies the tag through its '^' and moves i past it. The tag is then glued to
                  // the following character, so both land on the same row.
                  for (int j = i + 1; j < i + 1 + 10; ++j) {
                     char c_ = text.charAt(j);
                     tag = tag + c_;
                     if (c_ == '^') {
                        i = j + 1;
                        break;
                     }
                  }

                  c = text.charAt(i);
                  charW = GameState.font.charWidth(c);
                  s = tag + c;
                  // Only the following character counts toward width; the tag adds none. On
                  // overflow, the current row is flushed and the new row starts with tag and
                  // character at width charW.
                  if (lineW + charW <= len) {
                     line = line + s;
                     lineW += charW;
                     ++i;
                  } else {
                     lines[lineCount++] = line;
                     lineW = charW;
                     line = s;
                     ++i;
                  }
               }
            }
         }

         // Keeps the unfinished last row, then copies the rows into an array of exactly lineCount.
         if (!line.equals("")) {
            lines[lineCount++] = line;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      String[] rLines = new String[lineCount];

      for (int i = 0; i < lineCount; ++i) {
         rLines[i] = lines[i];
      }

      return rLines;
   }

   /**
    * Matches a fixed set of punctuation code points, including the three that wrapText2 measures
    * by font width. A matching character that overflows is kept on the row it ends instead of
    * starting a new one.
    */
   private static boolean isCjkPunctuation(char c) {
      return c == 65292 || c == 65281 || c == 12290 || c == 8230 || c == 65374 || c == 65295 || c == 12298 || c == 12299 || c == 65311
              || c == 12289 || c == 65307 || c == 65306 || c == 65288 || c == 65289 || c == 65339 || c == 65341
              || c == 12288 || c == 8220 || c == 8221;
   }

   /**
    * Digits, ASCII letters, space and a listed set of symbols; wrapText2 measures these by font
    * width instead of charWidth. '@' is listed, but wrapText2 handles '@' before this test is
    * reached.
    */
   private static boolean isAsciiTextChar(char c) {
      return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
              || c == ',' || c == '!' || c == ':' || c == '.' || c == '/' || c == '?' || c == ';' || c == '~'
              || c == '(' || c == ')' || c == '[' || c == ']' || c == '<' || c == '>' || c == ' ' || c == '-'
              || c == '@' || c == '"' || c == '_';
   }

   /**
    * Stores c in pendingState. Only a c of 0 or more marks GameState's choice active and restarts
    * phase at 0; a negative c is stored without either change.
    */
   public static void setChoice(int c) {
      pendingState = c;
      if (c > -1) {
         GameState.choiceActive = true;
         phase = 0;
      }

   }
}
