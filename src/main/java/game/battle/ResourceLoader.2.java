/*
 * Advances a two-line dialog box each frame and reacts to input on it. advanceText first reveals
 * the characters of the lines at lineIndex and lineIndex + 1. Each revealed character's level in
 * actionTable rises toward 3, and each line's cursor steps past inline tags. The second line
 * starts only once the first cursor sits on its last character. It then reads keys: direction keys
 * pick a pending choice, and confirm either completes a partly revealed page or acts on the
 * choice, turns the page, loads the next text block listed in offsets, or closes the dialog and
 * applies end-of-dialog story effects.
 */
package game.battle;

import game.story.StoryController;
import app.gamedata.Inventory;
import app.battle2.BattleScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Second of nineteen sections of the ResourceLoader class. It covers the
// per-frame text advance and cursor handling, plus the input-driven state changes that follow it.
// Used here, declared in other parts:
//   private static void clearTextBuffers()
//   private static void setTextStyleForId(short id)
//   private static void parseTextLines()
//   private static String[] wrapText2(String text, int width, int startIndex)
public final class ResourceLoader extends Canvas implements Runnable {

	private static int screenWidth;	         // Width của màn hình
	private static int charWidth;	         // Chiều rộng ký tự
	/**
	 * Index into textLines of the upper visible line; the lower one is lineIndex + 1, and a page
	 * turn adds 2.
	 */
	static int lineIndex;
	private static String[] textLines;  // Mảng lưu trữ các dòng văn bản.
	/**
	 * Read in triples from currentSlot: the entry at currentSlot is a text style id, and the one
	 * after it indexes StoryController dialogTexts.
	 */
	private static short[] offsets;
	/**
	 * Entry 0 belongs to the upper visible line, entry 1 to the lower.
	 */
	private static byte[] cursorPos;          // Vị trí con trỏ của văn bản hiện tại.
	/**
	 * Picks which margin formula sets bootMode when a new text block loads; values other than 0, 1
	 * and 2 leave bootMode unchanged.
	 */
	private static byte mode;
	private static String[] labels;
	/**
	 * Characters per wrapped line, computed from the screen width each time a block loads.
	 */
	private static byte bootMode;
	private short visibleCount;
	/**
	 * Character counts of the two visible lines; a count of 0 or less leaves that line untouched
	 * in both the reveal and the confirm steps.
	 */
	private static byte[] lineLengths;
	/**
	 * Row 0 and row 1 hold a level per character of the upper and lower line; reveal raises levels
	 * up to 3, and a line counts as fully shown only when every level is at least 3.
	 */
	private static byte[][] actionTable;     // Bảng lưu trữ các hành động của văn bản.
	/**
	 * Start of the current triple in offsets; it steps by 3 when a text block is used up and
	 * returns to 0 when the dialog ends.
	 */
	public static byte currentSlot;
	/**
	 * Choice made with direction keys while a prompt is open: 1 after key 4 or 10, 2 after key 6
	 * or 12, and 0 means plain text with no choice. If both key groups are down in one frame, 2
	 * wins because it is set last.
	 */
	public static byte pendingAction;
	/**
	 * Set when the dialog for too little exp replaces the current one, so the end-of-dialog
	 * effects below are skipped when that dialog is dismissed.
	 */
	private static boolean loadedFlag;
	private static Image guardImage;
	private static String[] classNames;
	private int goldCount;
	
	/**
	 * Called once per frame; the reveal step and the input step sit in separate try blocks, so an
	 * exception while revealing is printed and input is still handled.
	 */
	public final void advanceText() {
		try {
            if (lineLengths[0] > 0)
            {
                // Every character up to the cursor gains one level per call, going 0, 1, 2, 3 and
                // then holding at 3; levels of 4 or more are left as they are.
                for (int index = 0; index <= cursorPos[0]; index++)
                {
                    // Kiểm tra nếu hành động hiện tại nhỏ hơn 4
                    if (actionTable[0][index] < 4)
                    {
                    	actionTable[0][index]++;

                        // Không để giá trị hành động vượt quá 3
                        if (actionTable[0][index] > 3)
                        {
                        	actionTable[0][index] = 3;
                        }
                    }
                }

                // An '@' or '&' under the cursor starts a tag; the cursor jumps to the closing '^'
                // found within the next ten characters, so the increment below steps past the
                // whole tag. If no '^' is found there, the cursor stays on the tag start.
                if (cursorPos[0] >= 0 && cursorPos[0] < lineLengths[0])
                {
                    char current = textLines[lineIndex].charAt(cursorPos[0]);
                    if (current == '@')
                    {
                        // Nhảy tới ký tự ^ kết thúc thẻ @
                        for (int pos = cursorPos[0] + 1; pos < cursorPos[0] + 1 + 10; pos++)
                        {
                            if (textLines[lineIndex].charAt(pos) == '^')
                            {
                                cursorPos[0] = (byte)pos;
                                break;
                            }
                        }
                    }
                    else if (current == '&')
                    {
                        // Nhảy tới ký tự ^ kết thúc thẻ &
                        for (int pos = cursorPos[0] + 1; pos < cursorPos[0] + 1 + 10; pos++)
                        {
                            if (textLines[lineIndex].charAt(pos) == '^')
                            {
                                cursorPos[0] = (byte)pos;
                                break;
                            }
                        }
                    }
                }

                	// Example on "ab&12^c" with the cursor on 'b' (1): the increment gives 2,
                	// which is '&', so the search finds '^' at 5 and the second increment lands on
                	// 'c' at 6 within the same call. An '@' reached this way is only skipped on
                	// the next call.
                	cursorPos[0]++;
                    
                    // The clamp keeps the cursor on the last character; the lower line and the
                    // confirm check both treat lineLengths[0] - 1 as the finished position.
                    if (cursorPos[0] >= lineLengths[0]) {
                		cursorPos[0] = (byte)(lineLengths[0] - 1);
                	} else {
                		// Kiểm tra nếu ký tự hiện tại là &
                        if (textLines[lineIndex].charAt(cursorPos[0]) == '&')
                        {
                            // Duyệt chuỗi để tìm ký tự ^ kết thúc thẻ &
                            for (int position = cursorPos[0] + 1; position < cursorPos[0] + 1 + 10; position++)
                            {
                                // Kiểm tra nếu ký tự hiện tại là ^
                                if (textLines[lineIndex].charAt(position) != '^')
                                {
                                    continue;
                                }

                                cursorPos[0] = (byte)position;
                                break;
                            }

                            cursorPos[0]++;
                            if (cursorPos[0] >= lineLengths[0]) {
                            	cursorPos[0] = (byte)(lineLengths[0] - 1);
                            }
                        }
                	}
            }

			// The lower line starts revealing only after the upper cursor is on its last
			// character, then follows the same level, tag and clamp steps using row 1.
			if (lineLengths[1] > 0 && cursorPos[0] == (lineLengths[0] - 1)) {
				for (int index = 0; index <= cursorPos[1]; index++) {
					// Kiểm tra nếu hành động hiện tại nhỏ hơn 4
					if (actionTable[1][index] < 4) {
						actionTable[1][index]++;

						// Không để giá trị hành động vượt quá 3
						if (actionTable[1][index] > 3) {
                        	actionTable[1][index] = 3;
						}
					}
				}

				if (cursorPos[1] >= 0 && cursorPos[1] < lineLengths[1]) {
					char current = textLines[lineIndex + 1].charAt(cursorPos[1]);
	// Kiểm tra nếu ký tự tại vị trí con trỏ là ký tự '@'.

					if (current == '@') {
	// Kiểm tra các ký tự chỉ mục sau con trỏ.

						for (int j = cursorPos[1] + 1; j < cursorPos[1] + 1 + 10; j++) {
	// Kiểm tra nếu ký tự ở vị trí $j$ là ký tự '^'.

							if (textLines[lineIndex + 1].charAt(j) == '^') {
	// Nếu tìm thấy ký tự '^', chuyển con trỏ tới vị trí của nó.

								cursorPos[1] = (byte)j;
								break;
							}
						}
					} else if (current == '&') {
	// Kiểm tra các ký tự chỉ mục sau con trỏ.

						for (int j = cursorPos[1] + 1; j < cursorPos[1] + 1 + 10; j++) {
	// Kiểm tra nếu ký tự ở vị trí $j$ là ký tự '^'.

							if (textLines[lineIndex + 1].charAt(j) == '^') {
	// Nếu tìm thấy ký tự '^', chuyển con trỏ tới vị trí của nó.

								cursorPos[1] = (byte)j;
								break;
							}
						}
					}
				}

	// Tăng vị trí con trỏ thêm 1.
				cursorPos[1]++;
				
				if (cursorPos[1] >= lineLengths[1]) {
        			cursorPos[1] = (byte)(lineLengths[1] - 1);
        		} else {
        			// Kiểm tra nếu ký tự hiện tại là &
                    if (textLines[lineIndex + 1].charAt(cursorPos[1]) == '&')
                    {
                        // Duyệt chuỗi để tìm ký tự ^ kết thúc thẻ &
                        for (int position = cursorPos[1] + 1; position < cursorPos[1] + 1 + 10; position++)
                        {
                            // Kiểm tra nếu ký tự hiện tại là ^
                            if (textLines[lineIndex + 1].charAt(position) != '^')
                            {
                                continue;
                            }

                            cursorPos[1] = (byte)position;
                            break;
                        }
                        
                        cursorPos[1]++;
                        if (cursorPos[1] >= lineLengths[1]) {
                			cursorPos[1] = (byte)(lineLengths[1] - 1);
                		}
                    }
        		}
			}

		} catch (Exception e) {
    		e.printStackTrace();
        }

        try {
            // Choice keys are read before the confirm check, so the choice is updated on every
            // frame a prompt is open.
            if (pendingAction != 0) {
            	if (GameState.isKeyPressed(4) || GameState.isKeyPressed(10)) {
            		pendingAction = 1;
            	}
	            if (GameState.isKeyPressed(6) || GameState.isKeyPressed(12)) {
	            	pendingAction = 2;
	            }
            }

	        if (!GameState.isConfirmPressed()) {
	        	return;
	        }
		
			// isCritical becomes true when any character of either visible line has a level below
			// 3, meaning the page was still being revealed.
			boolean isCritical = false;
			
			if (lineLengths[0] > 0) {
				// When the last character is below 3, the page is unfinished without scanning;
				// otherwise every character is checked from the end.
				if (actionTable[0][lineLengths[0]-1] >= 3) {
					for (int i=lineLengths[0]-1; i>=0; i--) {
						if (actionTable[0][i] < 3) {
							isCritical = true;
							break;
						}
					}
				} else {
					isCritical = true;
				}
				
				// Confirm always finishes the reveal: the cursor goes to the end and levels up to
				// 3 are set to 3, so the next confirm sees a complete page.
				cursorPos[0] = (byte)(lineLengths[0] - 1);
				
				for (int index = 0; index <= cursorPos[0]; index++) {
					if (actionTable[0][index] <= 3) {
						actionTable[0][index] = 3;
					}
				}
			}

			if (lineLengths[1] > 0) {
				if (actionTable[1][lineLengths[1]-1] >= 3) {
					for (int i=lineLengths[1]-1; i>=0; i--) {
						if (actionTable[1][i] < 3) {
							isCritical = true;
							break;
						}
					}
				} else {
					isCritical = true;
				}
				
				cursorPos[1] = (byte)(lineLengths[1] - 1);
				
				for (int index = 0; index <= cursorPos[1]; index++) {
					if (actionTable[1][index] <= 3) {
						actionTable[1][index] = 3;
					}
				}
			}

			// A confirm that only completed the reveal stops here; the choice or page turn waits
			// for the next confirm.
			if (isCritical) {
				return;
			}

			switch (pendingAction) {
				// Accept: the prompt's cost is checked against the BattleScreen exp.
				case 1:	
					lineIndex = 0;
					currentSlot = 0;
					GameState.dialogShown = false;
					
					// Prompt type 1 costs 5 exp. With exp 7 it leaves 2 and the paid path runs;
					// with exp 4 the check 4 - 5 >= 0 fails and a map-specific dialog style is
					// loaded instead.
					if (GameState.promptType == 1) {
						int exp = BattleScreen.getInstance().getExp();
						
						if (exp - 5 >= 0) {
							BattleScreen.getInstance().setExp(exp-5);
							GameState.entryPaid = true;
							GameState.activeUnit.counter = 0;
							GameState.stepCounter = 0;
							GameState.activeUnit.setAction(0);
							
							loadedFlag = false;
							
							clearTextBuffers();
						} else {
							// Maps not listed here load no new style but still reopen the dialog
							// below.
							if (GameState.mapId == 1) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[6]);
							} else if (GameState.mapId == 3) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[10]);
							} else if (GameState.mapId == 7) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[13]);
							} else if (GameState.mapId == 8) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[10]);
							} else if (GameState.mapId == 11) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[11]);
							} else if (GameState.mapId == 16) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[6]);
							} else if (GameState.mapId == 27) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[9]);
							} else if (GameState.mapId == 10) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[20]);
							} else if (GameState.mapId == 21) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[5]);
							} else if (GameState.mapId == 24) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[4]);
							}

							// Reopening the dialog with loadedFlag set shows the too-little-exp
							// dialog, and closing it skips the end-of-dialog effects.
							GameState.dialogShown = true;
							
							loadedFlag = true;
						}
					} else if (GameState.promptType == 2) {
						// Prompt type 2 needs exp above 0 and deducts nothing; it starts scene
						// state 1 with a wait timer of 30.
						int exp = BattleScreen.getInstance().getExp();
						
						if (exp > 0) {
							GameState.entryPaid = false;
			      			GameState.activeUnit.counter = 0;
			      			GameState.stepCounter = 0;
			      			GameState.waitTimer = 30;
			      			GameState.sceneState = 1;
		      				
		      				loadedFlag = false;
		      				
		      				clearTextBuffers();
						} else {
							if (GameState.mapId == 3) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[12]);
							} else if (GameState.mapId == 7) {
								setTextStyleForId(StoryController.getInstance().dialogStyles[15]);
							}
							
							GameState.dialogShown = true;
							
							loadedFlag = true;
						}
					}
					
					// The prompt type is cleared on every accept path, paid or not.
					GameState.promptType = 0;
		      		return;
					
				// Decline: closes the dialog, clears entryPaid and the counters, and spends no
				// exp.
				case 2:
					lineIndex = 0;
					currentSlot = 0;
					GameState.dialogShown = false;

					GameState.entryPaid = false;
	      			GameState.activeUnit.counter = 0;
	      			GameState.stepCounter = 0;
					loadedFlag = false;

					GameState.promptType = 0;

					clearTextBuffers();
					return;
	      		default:
	      			// With no choice pending, turn to the next pair of lines.
	      			lineIndex += 2;

					if (lineIndex >= textLines.length) {

						lineIndex = 0;
						// The current text block is used up, so move to the next triple in offsets
						// if one remains.
						currentSlot += 3;

						if (currentSlot < offsets.length) {
	      					setTextStyleForId(offsets[currentSlot]);

	      					if (mode == 0) {
	      						// Example with screenWidth 240 and charWidth 12: mode 0 gives (240
	      						// - 24 - 46) / 12 = 14 characters, mode 1 gives (240 - 12 - 46) /
	      						// 12 = 15, and mode 2 gives (240 - 24) / 12 = 18. Integer division
	      						// drops the remainder.
	      						bootMode = (byte)((screenWidth - (charWidth << 1) - 46) / charWidth);
							} else if (mode == 1) {
								bootMode = (byte)((screenWidth - charWidth - 46) / charWidth);
							} else if (mode == 2) {
								bootMode = (byte)((screenWidth - (charWidth << 1)) / charWidth);
							}
	      											
							// The wrap width is bootMode whole characters, 168 pixels in the mode
							// 0 example.
							textLines = wrapText2(StoryController.getInstance().dialogTexts[offsets[currentSlot + 1]], charWidth * bootMode, 0);

							lineIndex = 0;

							// parseTextLines prepares the first pair of lines of the new block, so
							// it must follow the textLines and lineIndex updates.
							parseTextLines();
							return;
						}

						// No triples remain, so the dialog closes and the slot resets for the next
						// dialog.
						lineIndex = 0;
						currentSlot = 0;
						GameState.dialogShown = false;

						// After the too-little-exp dialog, break leaves the switch, and the text
						// buffers are not cleared here.
						if (loadedFlag) {
							break;
						}
						
						// The checks below write story slot values or give an item only when the
						// map and the event or story index match and the story state is 21.
						if (GameState.mapId == 4) {
							if (GameState.eventId == 606 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6071);
								GameState.setSlotValue(1, 6101);
							}
						}
						
						if (GameState.mapId == 3) {
							if (StoryController.getInstance().index == 6 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6062);
							}
						}
						
						if (GameState.mapId == 5) {
							if (StoryController.getInstance().index == 8 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(1, 6142);
							}
						}
						
						if (GameState.mapId == 11) {
							if (GameState.eventId == 1702 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6011);
								GameState.setSlotValue(1, 6161);
								GameState.setSlotValue(2, 6212);
							}
						}
						
						if (GameState.mapId == 15) {
							if (GameState.eventId == 2301 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(1, 6172); 
								GameState.setSlotValue(2, 6202);
							}
						}
						
						if (GameState.mapId == 16) {
							if (GameState.eventId == 2401 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(0, 6063);
								GameState.setSlotValue(1, 6143);
								GameState.setSlotValue(2, 6213);
								GameState.setSlotValue(3, 6302);
							}
						}
						
						if (GameState.mapId == 11) {
							if (StoryController.getInstance().index == 8 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(1, 6151);
							}
						}
						
						if (GameState.mapId == 15) {
							if (StoryController.getInstance().index == 5 && StoryController.getInstance().getState() == 21) {
								GameState.setSlotValue(2, 6261);
							}
						}
						
						if (GameState.mapId == 26) {
							if (StoryController.getInstance().index == 5 && StoryController.getInstance().getState() == 21) {
								Inventory.getInstance().addItem((short)1105);
							}
						}

						// Story state 0 switches the audio mode off when the dialog closes.
						if (StoryController.getInstance().getState() == 0) {
							StoryController.getInstance().applyAudioMode(false);
						}
								        
						clearTextBuffers();
						return;
					}

	      			// Within a block, the next pair of lines is parsed at the new lineIndex.
	      			parseTextLines();
	      	}
		} catch (Exception e) {}
	}
}
