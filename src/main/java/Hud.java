/*
 * Runs the menu screens. setScreen parses a screen's definition text from GameCanvas.texts into
 * shared static fields: the title and lines in textLines, plus listCount, screenKind, styleMode
 * and the option labels. update takes one pending key per tick and moves the cursor, scrolls,
 * switches screens or returns a numeric code to the caller. paint draws scroll arrows, softkey
 * labels and titles, then paintText draws the rows, the statistics page and the timed level
 * message. setScreen spins while the volatile rendering flag is set, so lines are never rebuilt in
 * the middle of a paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Hud {
	public static int table = 0; // table shown: 1 Classic, 2 Avalanche, 3 Legends (statistics: 1 or 2)
	/**
	 * Row selection is drawn from textLines[selection + 1], because slot 0 holds the title; once
	 * setScreen finishes, listCount counts rows without the title.
	 */
	public static int selection, listCount; // menu cursor and loaded item count
	/**
	 * update changes scrollTarget by whole rows, and paint moves scrollPos toward it a few pixels
	 * per frame; both are added to each row's y, so scrolling down makes them negative.
	 */
	public static int screenKind, scrollPos, scrollTarget; // screen layout: 2 = plain list, 4 = wrapped text, 5 = list with option values
	public static String[] textLines = new String[100]; // index 0 is the title, 1..N the lines of the current screen
	/**
	 * Entry i of a kind 5 definition stores its labels at i - 1, so the index matches selection
	 * and the row index used by paintText.
	 */
	public static String[][] optionValues = new String[10][]; // value labels of each option line
	public static int screenId = 10; // current screen
	/**
	 * setScreen sets it to the outgoing screen, and the back handling in update returns there.
	 */
	public int previousScreen; // screen id to return to
	public static boolean debugFlag = true;
	public int inputDelay; // frames to wait before the next cursor move is honored
	public static boolean skipped = false; // true when an entry of the current screen was left out

	/**
	 * paint sets it while drawing and returns at once if it is already set; setScreen spins on it.
	 */
	public volatile boolean rendering = false; // reentrancy guard for paint()
	public byte[] scratchByte = new byte[1]; // staging buffer for scanning screen definitions
	public byte[] scratchBytes = new byte[2];

	/**
	 * Each '/'-terminated entry of a definition is copied here, so an entry must fit in 1500
	 * characters.
	 */
	public char[] charBuffer = new char[1500]; // characters of the current token

	/**
	 * Read once when the class initializes, so it keeps the renderer GameCanvas.textRenderer held
	 * at that moment.
	 */
	public static TextRenderer textRenderer = GameCanvas.textRenderer; // text drawing helper
	public int confirmDelay; // frames to wait before the next confirm/back key is honored

	public static int highScoreOffset = 0;
	/**
	 * paint toggles it between 1 and 2 each frame and draws the side arrows only on phase 1, which
	 * makes them blink.
	 */
	public int blinkPhase = 1;

	public static long levelMessageTime = 0; // time the level message was shown; cleared after a second
	/**
	 * Set to GameCanvas.texts[64] when the pause menu saves the game.
	 */
	public String message;

	public static int styleMode; // text style of the current screen

	/**
	 * Both tables are indexed by styleMode, so styleMode must be 0..3.
	 */
	public static int[] rowPadding; // offset of the first row, per style
	public static int[] rowHeight; // distance between rows, per style

	public Hud() { // the row metrics are shared and created once
		if (rowPadding == null) {
			rowPadding = new int[]{ Layout.keyGap, Layout.keyInset, Layout.keyGap, Layout.keyWide };
		}
		if (rowHeight == null) {
			rowHeight = new int[]{ Layout.keyW, Layout.keyH, Layout.keyW, Layout.keyPad };
		}
	}

	/**
	 * Switches to a screen and rebuilds its lines from the definition string. A repeated call for
	 * the same screen keeps the cursor and scroll position.
	 */
	public void setScreen(int screen) {
		// On the continue screen, two or more continues reveal the buy entries 3 and 5 unless
		// entries 2 and 4 are already unlocked. Fewer than two hides both.
		if (screen == 14) {
			if (GameCanvas.continues >= 2) {
				if (!GameCanvas.newGameEntries[2]) {
					GameCanvas.newGameEntries[3] = true;
				}
				if (!GameCanvas.newGameEntries[4]) {
					GameCanvas.newGameEntries[5] = true;
				}
			} else {
				GameCanvas.newGameEntries[3] = false;
				GameCanvas.newGameEntries[5] = false;
			}
		}

		// Entering the main menu clears cheatLevels, lives and combo.
		if (screen == 0) {
			GameCanvas.cheatLevels = 0;
			GameCanvas.lives = 0;
			GameCanvas.combo = 0;
		}

		skipped = false;
		while (this.rendering) {
			;
		}
		// Screen 1 is reset even when it is already shown. All 100 slots are cleared because
		// paintText stops at the first null line, so rows from a longer screen cannot linger.
		if (screen != screenId || screen == 1) {
			previousScreen = screenId;
			screenId = screen;
			scrollTarget = 0;
			scrollPos = scrollTarget;
			selection = 0;

			for (int i = 0; i < textLines.length; i++) {
				textLines[i] = null;
			}
		}

		// Read cursor into the definition string, advanced by each charAt(pos++).
		int pos = 0;

		// update keeps this screen's cursor in rows 2..6, so the cursor starts on row 2.
		if (screen == 11) { // options
			selection = 2;
		}

		if (screen == 22) { // high scores of one table
			screenKind = 2;
			styleMode = 0;
			textLines[0] = "HighScore";
			// Five ranks of three lines each (name, score, blank), read from the highest slot
			// down. Table 1 uses slots 4..0 and table 2 slots 9..5. table must be 1 or more.
			int last = table * 5 - 1;
			// Each pass writes three lines: x is stepped twice in the body and once more by the
			// loop. For table 2, the second rank has x=4 reading name slot 9 - 3/3 = 8, x=5
			// reading score slot 9 - 3/3 = 8, and x=6 left blank.
			for (int x = 1; x <= 15; x++) {
				textLines[x] = GameCanvas.highScoreNames[last - (x - 1) / 3];
				x++;
				textLines[x] = "" + GameCanvas.highScores[last - (x - 2) / 3];
				x++;
				textLines[x] = " ";
			}
			listCount = 15;
			highScoreOffset = 0;
		}

		// These values hold only if the definition parse below returns before overwriting them or
		// throws; a complete parse replaces kind, count, style and title.
		if (screen == 21 || screen == 1000 || screen == 67) {
			screenKind = 2;
			styleMode = 0;
			textLines[0] = "HighScore";
			listCount = 0;
			highScoreOffset = 0;
		}
		if (screen != 22) {
			try {
				// screen definition: kind/count/style/ then one '/'-terminated entry per line
				screenKind = GameCanvas.texts[screenId].charAt(pos++) - '0';

				// A malformed header returns before confirmDelay and inputDelay are reset at the
				// end.
				if (GameCanvas.texts[screenId].charAt(pos++) != '/') {
					return;
				}

				// The count may have two digits. For "5/12/1/", '1' is read, then '2' is not '/',
				// so listCount becomes 12 and pos skips the '/' that follows; styleMode then reads
				// '1'.
				listCount = GameCanvas.texts[screenId].charAt(pos++) - '0';
				scratchByte[0] = (byte) GameCanvas.texts[screenId].charAt(pos++);
				if (scratchByte[0] != '/') {
					listCount *= 10;
					listCount += scratchByte[0] - '0';
					pos++;
				}
				styleMode = GameCanvas.texts[screenId].charAt(pos++) - '0';
				scratchByte[0] = (byte) GameCanvas.texts[screenId].charAt(pos++);
				if (scratchByte[0] != '/') {
					return;
				}
				// Entry 0 is the title. listCount includes it until the decrement after the loop.
				for (int i = 0; i < listCount; i++) {
					char b = GameCanvas.texts[screenId].charAt(pos++);
					int x = 0;
					// x ends as the entry's length in charBuffer.
					while (b != '/') {
						charBuffer[x] = b;
						x++;
						b = GameCanvas.texts[screenId].charAt(pos++);
					}

					// Entry 1 of a wrapped-text screen is one long text that is split here into as
					// many lines as the width allows.
					if (screenKind == 4 && i == 1) {
						// Screens 16 and up use innerWidth even in style 1, because that check
						// comes last.
						int maxWidth = Layout.helpWidth;
						if (styleMode == 1) {
							maxWidth = Layout.screenWidth;
						}
						if (screen >= 16) {
							maxWidth = Layout.innerWidth;
						}
						// start is where the current line begins in charBuffer, off is the
						// candidate's length including its delimiter, spaceMarker is the longest
						// length that fit, and line is the next textLines slot.
						int more = 1, off = 1, start = 0, spaceMarker = 0, line = 1;
						int wrap = 0; // 1 = break the line, 2 = break and add a blank line
						while (more != 0) { // consume words until a space, | or ^ marker
							char ch = '\uffff';
							while (ch != ' ' && ch != '|' && ch != '^') {
								ch = charBuffer[start + off];
								// A '/' would end the entry in the definition, so it is written as
								// '&' and restored here before measuring.
								if (ch == '&') {
									charBuffer[start + off] = '/';
								}
								off++;
							}
							String n = new String(charBuffer, start, off);
							int w;
							if (styleMode != 0 && styleMode != 3) {
								w = GameCanvas.smallFont.stringWidth(n);
							} else {
								w = textRenderer.measure(n);
							}
							// If "Catch the " fits but "Catch the acorns " does not, the line
							// becomes "Catch the" and the next one starts at "acorns".
							if (w > maxWidth) {
								wrap = 1;
							}
							if (wrap == 0) {
								spaceMarker = off;
								off++;
								// A '|' or '^' is kept with the word before it; the forced break
								// happens on the next pass, before any further word is added.
								if (ch == '|') {
									wrap = 1;
								} else if (ch == '^') {
									wrap = 2;
								}
							} else {
								// Drops the trailing delimiter, then moves start past it so the
								// next line begins with the following word.
								int len = spaceMarker;
								if (wrap > 0) {
									len--;
								}
								textLines[line] = new String(charBuffer, start, len);
								off = 1;
								start += spaceMarker;
								spaceMarker = 0;
								line++;
								if (wrap == 2) {
									textLines[line++] = "";
								}
								wrap = 0;
							}
							// At the end of the text, the rest becomes the last line. listCount
							// takes the line count, so it equals the number of text lines after
							// the final decrement. i is pushed past the end to leave the loop. The
							// screen becomes a plain list, which update scrolls without a cursor.
							if (start + off >= x) {
								textLines[line] = new String(charBuffer, start, off - 1);
								line++;
								more = 0;
								listCount = line;
								i = listCount + 2;
								screenKind = 2;
							}
						}
					} else if (!skipped && (i == 2 && !GameCanvas.savedGame && screen == 0
							|| screenId == 1 && GameCanvas.pausedState != 7 && i == 2)) {
						skipped = true;
						i--;
						listCount--;
					} else {
						textLines[i] = new String(charBuffer, 0, x);
					}
					// After each entry, a kind 5 definition gives a label count, a '/', then that
					// many '/'-terminated labels; for "3/Off/Low/High/" optionCounts gets 3.
					if (screenKind == 5 && i > 0) {
						int count = GameCanvas.texts[screenId].charAt(pos++) - '0';
						optionCounts[i - 1] = (byte) count;
						optionValues[i - 1] = new String[count];
						if (GameCanvas.texts[screenId].charAt(pos++) != '/') {
							return;
						}
						for (int o = 0; o < count; o++) {
							b = GameCanvas.texts[screenId].charAt(pos++);
							int len = 0;
							while (b != '/') {
								charBuffer[len++] = b;
								b = GameCanvas.texts[screenId].charAt(pos++);
							}

							optionValues[i - 1][o] = new String(charBuffer, 0, len);
						}
					}
				}
				// Removes the title from the count.
				listCount--;

			} catch (Exception e) {
			}
		}
		if (screenId == 12) {
			textLines[3] = textLines[3].concat(" ").concat(AcornAvalanche.appVersion);
		}

		// These two screens count one more row than the definition holds.
		if (screenId == 19 || screenId == 18) {
			listCount++;
		}
		// Both counters restart on every screen change, so the key that opened the screen is not
		// acted on again right away.
		confirmDelay = 5;
		inputDelay = 3;
	}

	/**
	 * Returns 0 for nothing further to do and 1 when the screen went back. Other values such as 2,
	 * 3, 10..13, 100 and 999 tell the caller which action was chosen.
	 */
	public int update() { // one tick of menu input; returns a state code to the caller

		// listTop is used only when scrolling a plain list downward.
		int listTop = Layout.labelHeight, listBottom = Layout.bottomBarY; // scroll bounds

		if (GameCanvas.state == 14) { // continue screen has its own bounds
			listTop = Layout.innerY;
			listBottom = Layout.innerBottom;
		} else {
			if (screenId == 15 || screenId == 9 || screenId == 20) {
				listTop = Layout.bottomBarTextY;
			}
		}

		if (inputDelay > 0) {
			inputDelay--;
		}
		if (confirmDelay > 0) {
			confirmDelay--;
		}

		// Clears the level message one second after it was shown; paintText draws it while the
		// time is nonzero.
		if (levelMessageTime > 0 && (System.currentTimeMillis() - levelMessageTime > 1000)) {
			levelMessageTime = 0;
		}

		// Cursor moves do not clear keyPending, so while it stays set they repeat every few ticks,
		// paced by inputDelay.
		if (GameCanvas.keyPending) {
			// The confirmation screen takes only -6 and -7: -6 resets progress first, and both
			// then go back. Any other key is consumed and ignored.
			if (screenId == 67) {
				GameCanvas.keyPending = false;
				if (GameCanvas.keyCode != -6 && GameCanvas.keyCode != -7) {
					return 0;
				}
				if (GameCanvas.keyCode == -6) {
					GameCanvas.resetProgress();
				}
				setScreen(previousScreen);
				previousScreen = 0;
				return 1;
			}
			// The back key is -7, and confirmDelay must have run out.
			if (GameCanvas.keyCode == -7 && screenId != 0 && (screenId < 16 || screenId == 21 || screenId == 22 || screenId == 1000 || screenId == 20)
					&& confirmDelay == 0) {
				GameCanvas.keyPending = false;
				confirmDelay = 5;
				if (screenId != 1) {
					// previousScreen is set to 2 afterward, so the next back from the returned-to
					// screen lands on screen 2.
					if (screenId == 4 || screenId == 5 || screenId == 6) {
						setScreen(previousScreen);
						previousScreen = 2;
						return 1;
					} else if (screenId != 20 && screenId != 1000 && screenId != 22 && screenId != 3 && screenId != 7 && screenId != 8) {
						// In game (GameCanvas.state 2), back is reported to the caller as 10
						// instead of changing screen, except on screen 21.
						if (GameCanvas.state == 2 && screenId != 21) {
							return 10;
						}
						setScreen(previousScreen);
						return 1;
					} else {
						setScreen(previousScreen);
						previousScreen = 0;
						return 1;
					}
				} else if (GameCanvas.state != 2) {
					if (screenId == 10) {
						GameCanvas.setRunning(false);
					}
					return 100;
				}
			}

			// Confirm is KEY_NUM5, -5 or -6.
			if ((GameCanvas.keyCode == Canvas.KEY_NUM5 || GameCanvas.keyCode == -5 || GameCanvas.keyCode == -6) && confirmDelay == 0) {
				if (screenId == 1000) {
					return 0;
				}
				if (screenId == 21) {
					return 999;
				}
				// Plain lists have no cursor, so confirm only matters on screens 16 and up (except
				// 22), where it moves the game to nextState.
				if (screenKind == 2) {
					if (screenId >= 16 && screenId != 22) {
						GameCanvas.state = GameCanvas.nextState;
						if (GameCanvas.gameOver) {
							int rank;
							if (!GameCanvas.avalanche) {
								// Counts the leading slots below score. With slots 10,20,30,40,50
								// and score 35 the rank is 3 and the entry screen 13 follows. A
								// rank of 0 returns to the menu.
								for (rank = 0; rank < 5 && GameCanvas.highScores[rank] < GameCanvas.score; rank++);
								GameCanvas.newRank = rank;

								if (rank > 0) {
									GameCanvas.state = 13;
								} else {
									GameCanvas.sound.stopMidi();
									GameCanvas.menu.setScreen(0);
									GameCanvas.state = 1;
								}
							} else {
								// Avalanche scores use slots 5..9. With those at 10,20,30,40,50
								// and score 25, rank is 7; a rank of 5 means no entry.
								for (rank = 5; rank < 10 && GameCanvas.highScores[rank] < GameCanvas.score; rank++);
								GameCanvas.newRank = rank;

								if (rank > 5) {
									GameCanvas.state = 13;
								} else {
									GameCanvas.sound.stopMidi();
									GameCanvas.menu.setScreen(0);
									GameCanvas.state = 1;
								}
							}
							GameCanvas.gameOver = false;
						}
						// Before state 10 starts, the chicken is centered horizontally at y -7.
						if (GameCanvas.nextState == 10) {
							GameCanvas.chickenSprite.x = (Layout.screenWidth >> 1) - (Layout.chickenWidth >> 1);
							GameCanvas.chickenSprite.y = -7;
						}
						GameCanvas.keyPending = false;
						GameCanvas.stateFrames = 0;
					}
					return 0;
				}

				GameCanvas.keyPending = false;
				confirmDelay = 5;
				if (screenId == 1) {
					GameCanvas.sound.playPending();
				}
				// Each press moves the option to its next value and wraps; with three values,
				// value 2 becomes 3 % 3 = 0.
				if (screenId == 10) {
					GameCanvas.sound.stopMidi();
					int code = GameCanvas.options[selection];
					code++;
					GameCanvas.options[selection] = (byte) (code % optionCounts[selection]);
					if (selection == 2) {
						// The product is split into a high part and the low 8 bits. A result of
						// 1000 gives stepPixels 3 and stepFraction 232.
						int step = GameCanvas.chickenSpeeds[GameCanvas.options[2]] * GameCanvas.speedScale / 4;
						GameCanvas.stepPixels = step >> 8;
						GameCanvas.stepFraction = step & 255;
					}
				}

				if (screenId == 20) {
					if (selection == 0) {
						GameCanvas.mirrored = false;
					}
					if (selection == 1) {
						GameCanvas.mirrored = true;
					}
					// Rows 0 and 1 set or clear mirroring; every confirm on this screen returns
					// 13.
					return 13;
				}

				if (screenId == 15) {
					// Rows 0..2 open high-score tables 1..3, and row 3 (table 4) opens the reset
					// confirmation, screen 67.
					table = selection + 1;
					if (table == 4) {
						setScreen(67);
					} else {
						setScreen(22);
					}
					return 0;
				}

				// Rows 0 and 2 open the statistics for tables 1 and 2. Cursor moves skip row 1 on
				// this screen.
				if (screenId == 9) {
					if (selection == 0) {
						table = 1;
						setScreen(1000);
						return 0;
					}
					if (selection == 2) {
						table = 2;
						setScreen(1000);
						return 0;
					}
				}
				// Screen 2 opens screens 3, 8 and 7 from rows 0..2, and screen 3 opens screens 4,
				// 5 and 6.
				if (screenId == 2) {
					if (selection == 0) {
						setScreen(3);
						return 0;
					}
					if (selection == 1) {
						setScreen(8);
						return 0;
					}
					if (selection == 2) {
						setScreen(7);
						return 0;
					}
				} else if (screenId == 3) {
					if (selection == 0) {
						setScreen(4);
						return 0;
					}
					if (selection == 1) {
						setScreen(5);
						return 0;
					}
					if (selection == 2) {
						setScreen(6);
						return 0;
					}
				} else if (screenId == 11) {
					// Rows 2..6 set gameSpeed 0..4; the screen returns 3 whichever row is
					// confirmed.
					switch (selection - 2) {
						case 0: {
							GameCanvas.gameSpeed = 0;
						}
						break;
						case 1: {
							GameCanvas.gameSpeed = 1;
						}
						break;
						case 2: {
							GameCanvas.gameSpeed = 2;
						}
						break;
						case 3: {
							GameCanvas.gameSpeed = 3;
						}
						break;
						case 4: {
							GameCanvas.gameSpeed = 4;
						}
						break;
					}
					return 3;
				} else if (screenId == 0) {
					// Once entry 2 has been left out, every row after the first maps one entry
					// further on, which restores the definition's numbering.
					int index = selection;
					if (skipped && index > 0) {
						index++; // account for the entry left out
					}
					if (index == 0) {
						setScreen(14);
						return 0;
					}
					if (index == 1) {
						return 2;
					}
					if (index == 2) {
						setScreen(2);
						return 0;
					}
					if (index == 3) {
						setScreen(15);
						return 0;
					}
					if (index == 9) {
						setScreen(21);
						return 0;
					}
					// Index 4 opens screen 9 and index 5 opens screen 10; index 9 is handled above
					// and opens screen 21 instead.
					if (index > 3) {
						setScreen(index + 9 - 4);
					}
				} else if (screenId == 14) {
					// Rows 0..2 return 10..12 and row 4 opens screen 20.
					if (selection == 4) {
						setScreen(20);
					} else if (selection < 3) {
						return selection + 10;
					} else {
						// Row 3 spends two continues to unlock entry 2 and hide its offer. If
						// fewer than two remain, offer 5 is hidden too, and the cursor returns to
						// row 0. Row 5 does the same for entries 4 and 3.
						if (selection == 3) {
							GameCanvas.newGameEntries[2] = true;
							GameCanvas.newGameEntries[3] = false;
							GameCanvas.continues -= 2;
							if (GameCanvas.continues < 2) {
								GameCanvas.newGameEntries[5] = false;
							}
							selection = 0;
						}

						if (selection == 4) {
							return 13;
						}
						if (selection == 5) {
							GameCanvas.newGameEntries[4] = true;
							GameCanvas.newGameEntries[5] = false;
							GameCanvas.continues -= 2;
							if (GameCanvas.continues < 2) {
								GameCanvas.newGameEntries[3] = false;
							}
							selection = 0;
						}
					}
				} else if (screenId == 1) {
					// On the pause screen with pausedState 7, row 1 saves the type, level - 1 and
					// score, stops the game and shows the saved message, and row 2 sets missesLeft
					// to 5. The row is then shifted past any skipped entry and returned as 10 plus
					// its index.
					int t = selection;
					if (t == 1 && GameCanvas.pausedState == 7) {
						GameCanvas.savedType = GameCanvas.avalanche ? 1 : 0;
						GameCanvas.savedLevel = GameCanvas.level - 1;
						GameCanvas.savedScore = GameCanvas.score;
						GameCanvas.savedGame = true;
						GameCanvas.setRunning(false);
						levelMessageTime = System.currentTimeMillis();
						message = GameCanvas.texts[64];
					}
					if (t == 2 && GameCanvas.pausedState == 7) {
						GameCanvas.missesLeft = 5;
					}
					if (skipped && t > 0) {
						t++;
					}
					return t + 10;
				}
			}

			// Down is -2 or KEY_NUM8. Screens 21 and 1000 ignore it.
			if ((GameCanvas.keyCode == -2 || GameCanvas.keyCode == Canvas.KEY_NUM8) && inputDelay == 0 && (screenId != 21 && screenId != 1000)) {
				inputDelay = 3;
				if (screenKind != 2) {
					boolean locate = false;
					// Menus with a cursor step one row at a time, and the loop repeats until the
					// row is selectable.
					do {
						selection++;
						if (screenId == 9 && selection == 1) {
							selection++;
						}
						if (screenId == 0) {
							// The main menu clamps at its last row instead of wrapping, and
							// scrolls one row when the next row would pass listBottom.
							if (selection >= listCount) {
								selection = listCount - 1;
							}
							if (Layout.labelHeight + rowPadding[styleMode] + (selection + 1) * rowHeight[styleMode]
									+ scrollTarget + (rowHeight[styleMode] >> 1) > listBottom) {
								scrollTarget -= rowHeight[styleMode];
							}
						} else {
							// Other menus wrap: with listCount 4, row 3 goes to 4 % 4 = 0.
							selection %= listCount;
						}
						locate = true;

						// On the continue screen, disabled entries are stepped over.
						if (screenId == 14 && !GameCanvas.newGameEntries[selection]) {
							locate = false;
						}
					} while (!locate);
				} else {
					// In a plain list, one press keeps advancing while rows still fit. It stops on
					// the first row that needs a scroll, scrolls one row, and does nothing at the
					// last row.
					boolean moved = true;
					do {
						if (selection >= listCount - 1) {
							moved = false;
						} else {
							selection++;
							if (listTop + rowPadding[styleMode] + (selection - 1) * rowHeight[styleMode]
									+ scrollTarget + (rowHeight[styleMode] >> 1) > listBottom) {
								scrollTarget -= rowHeight[styleMode];
								moved = false;
							}
						}
					} while (moved);
				}
			}
			// Up is -1 or KEY_NUM2, mirroring the down handling.
			if ((GameCanvas.keyCode == -1 || GameCanvas.keyCode == Canvas.KEY_NUM2) && inputDelay == 0) {
				inputDelay = 3;
				if (screenKind != 2) {
					boolean locate = false;
					do {
						selection--;
						if (screenId == 9 && selection == 1) {
							selection--;
						}
						if (screenId == 0) {
							// The main menu clamps at row 0 and scrolls back one row when the row
							// above would sit above labelHeight; other menus wrap to the last row.
							if (selection < 0) {
								selection = 0;
							}
							if (Layout.labelHeight + rowPadding[styleMode] + (selection - 1) * rowHeight[styleMode]
									+ scrollTarget + (rowHeight[styleMode] >> 1) < Layout.labelHeight) {
								scrollTarget += rowHeight[styleMode];
							}
						} else if (selection < 0) {
							selection = listCount - 1;
						}
						locate = true;

						if (screenId == 14 && !GameCanvas.newGameEntries[selection]) {
							locate = false;
						}
					} while (!locate);
				} else {
					boolean moved = true;
					do {
						if (selection <= 0) {
							moved = false;
						} else {
							selection--;
							if (Layout.labelHeight + rowPadding[styleMode] + (selection - 1) * rowHeight[styleMode] + scrollTarget
									+ (rowHeight[styleMode] >> 1) < Layout.labelHeight) {
								scrollTarget += rowHeight[styleMode];
								moved = false;
							}
						}
					} while (moved);
				}
			}
		}

		// Rows 0 and 1 of this screen are never left selected: landing on 0 jumps to 2 and landing
		// on 1 jumps to 6, so stepping up from row 2 wraps to row 6.
		if (screenId == 11) {
			if (selection == 0) {
				selection = 2;
			} else if (selection == 1) {
				selection = 6;
			}
		}
		return 0;
	}
	/**
	 * Number of values for each option row, filled by setScreen for kind 5 screens and used by
	 * update as the wrap modulus.
	 */
	public byte[] optionCounts = new byte[10];

	/**
	 * Draws the menu's fixed elements, then the rows. A reentrant call returns without drawing.
	 */
	public void paint(Graphics graphics) {
		if (this.rendering) {
			return;
		}
		this.rendering = true;

		// scrollPos moves toward scrollTarget by bottomBarPad per frame without overshooting. With
		// pad 8, 0 heads to -30 as -8, -16, -24, -30.
		if (scrollTarget > scrollPos) {
			scrollPos += Layout.bottomBarPad;
			if (scrollTarget < scrollPos) {
				scrollPos = scrollTarget;
			}
		} else if (scrollTarget < scrollPos) {
			scrollPos -= Layout.bottomBarPad;
			if (scrollTarget > scrollPos) {
				scrollPos = scrollTarget;
			}
		}
		int arrowTop = Layout.labelHeight - 9, arrowBottom = Layout.screenHeight, midScreenX = Layout.screenWidth >> 1;
		// Arrows show whether rows exist above or below the cursor, using selection and listCount.
		if (screenId == 0 || screenId == 22 || screenId == 13 || screenId >= 4 && screenId < 9) {
			if (blinkPhase == 1) {
				if (selection > 0) {
					graphics.setColor(0xFFFF00);
					graphics.drawLine(midScreenX, arrowTop + 4, midScreenX + 8, arrowTop + 4);
					graphics.drawLine(midScreenX, arrowTop + 4, midScreenX + 4, arrowTop);
					graphics.drawLine(midScreenX + 4, arrowTop, midScreenX + 8, arrowTop + 4);
					graphics.setColor(0xFF0000);
					graphics.drawLine(midScreenX + 2, arrowTop + 3, midScreenX + 6, arrowTop + 3);
					graphics.drawLine(midScreenX + 2, arrowTop + 3, midScreenX + 4, arrowTop + 1);
					graphics.drawLine(midScreenX + 4, arrowTop + 1, midScreenX + 6, arrowTop + 3);
				}
				if (selection < listCount - 1) {
					graphics.setColor(0xFFFF00);
					graphics.drawLine(midScreenX, arrowBottom - 5, midScreenX + 8, arrowBottom - 5);
					graphics.drawLine(midScreenX, arrowBottom - 5, midScreenX + 4, arrowBottom - 1);
					graphics.drawLine(midScreenX + 4, arrowBottom - 1, midScreenX + 8, arrowBottom - 5);
					graphics.setColor(0xFF0000);
					graphics.drawLine(midScreenX + 2, arrowBottom - 4, midScreenX + 6, arrowBottom - 4);
					graphics.drawLine(midScreenX + 2, arrowBottom - 4, midScreenX + 4, arrowBottom - 2);
					graphics.drawLine(midScreenX + 4, arrowBottom - 2, midScreenX + 6, arrowBottom - 4);
				}
			}
		}

		if (++blinkPhase > 2) {
			blinkPhase = 1;
		}

		// The left softkey label texts[24] is drawn on screens with a cursor.
		if (screenKind != 2) {
			textRenderer.textX = 5;
			textRenderer.textY = Layout.screenHeight - Layout.keyH - 5;
			textRenderer.textY += 4;
			textRenderer.draw(GameCanvas.texts[24]);
		}

		if (screenId > 1 && screenId < 16 || screenId == 22 || screenId == 1000 || screenId == 20) {
			// On screen 11, "Options" replaces the right label once GameCanvas.ready is set.
			String labelRight = GameCanvas.ready && screenId == 11 ? "Options" : GameCanvas.texts[25];
			textRenderer.textX = Layout.screenWidth - textRenderer.measure(labelRight) - 5;
			textRenderer.textY = Layout.screenHeight - Layout.keyH - 5;
			textRenderer.textY += 4;
			textRenderer.draw(labelRight);
		}
		if (screenId == 21 || screenId == 67) {
			textRenderer.textX = 5;
			textRenderer.textY = Layout.screenHeight - Layout.keyH - 5;
			textRenderer.textY += 4;
			textRenderer.draw(GameCanvas.texts[26]);
			textRenderer.textX = Layout.screenWidth - textRenderer.measure(GameCanvas.texts[27]) - 5;
			textRenderer.textY = Layout.screenHeight - Layout.keyH - 5;
			textRenderer.textY += 4;
			textRenderer.draw(GameCanvas.texts[27]);
		}

		// Restores the full-screen clip before the titles and rows are drawn.
		graphics.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
		graphics.setFont(GameCanvas.smallFont);
		if (screenId == 2 || screenId == 3) {
			graphics.setColor(0xFFDF00);
			// The yellow copy drawn one pixel up-left under the red one makes a shadow.
			graphics.drawString(GameCanvas.texts[65], Layout.centerX, Layout.labelHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xFF1000);
			graphics.drawString(GameCanvas.texts[65], Layout.centerX + 1, Layout.labelHeight + 1, Graphics.TOP | Graphics.HCENTER);
		}
		if (screenId == 20) {
			graphics.setColor(0xFFDF00);
			graphics.drawString(GameCanvas.texts[66], Layout.centerX, Layout.labelHeight, Graphics.TOP | Graphics.HCENTER);
			graphics.setColor(0xFF1000);
			graphics.drawString(GameCanvas.texts[66], Layout.centerX + 1, Layout.labelHeight + 1, Graphics.TOP | Graphics.HCENTER);
		}

		paintText(graphics);
		this.rendering = false;
	}

	/**
	 * Draws the current screen's rows from the static state left by setScreen and update, then the
	 * statistics page and the level message when they apply.
	 */
	public static void paintText(Graphics g) {
		int top = Layout.labelHeight, bottom = Layout.bottomBarY, left = 0, width = Layout.screenWidth, height = Layout.bottomBarHeight;
		if (screenId == 2 || screenId == 3) {
			top = Layout.labelWidth; // more space for the title
		}

		// In state 14, rows are drawn inside the inner box rather than the full list area.
		if (GameCanvas.state == 14) {
			top = Layout.innerY;
			bottom = Layout.innerBottom;
			left = Layout.innerX;
			width = Layout.innerWidth;
			height = Layout.innerHeight;
		} else {
			if (screenId == 15 || screenId == 9 || screenId == 20) {
				top = Layout.bottomBarTextY;
			}
		}

		// Side arrows at statX appear only when the rows are taller than the box.
		if (GameCanvas.state == 14 && !GameCanvas.gameOver && listCount * rowHeight[styleMode] > height) {
			// up arrow
			if (selection > 0) {
				g.setColor(0xFFFF00);
				g.drawLine(Layout.statX, top + 4, Layout.statX + 8, top + 4);
				g.drawLine(Layout.statX, top + 4, Layout.statX + 4, top);
				g.drawLine(Layout.statX + 4, top, Layout.statX + 8, top + 4);
				// fill
				g.setColor(0xFF0000);
				g.drawLine(Layout.statX + 2, top + 3, Layout.statX + 6, top + 3);
				g.drawLine(Layout.statX + 2, top + 3, Layout.statX + 4, top + 1);
				g.drawLine(Layout.statX + 4, top + 1, Layout.statX + 6, top + 3);
			}
			// down arrow
			if (selection < listCount - 1) {
				g.setColor(0xFFFF00);
				g.drawLine(Layout.statX, bottom - 5, Layout.statX + 8, bottom - 5);
				g.drawLine(Layout.statX, bottom - 5, Layout.statX + 4, bottom - 1);
				g.drawLine(Layout.statX + 4, bottom - 1, Layout.statX + 8, bottom - 5);
				// fill
				g.setColor(0xFF0000);
				g.drawLine(Layout.statX + 2, bottom - 4, Layout.statX + 6, bottom - 4);
				g.drawLine(Layout.statX + 2, bottom - 4, Layout.statX + 4, bottom - 2);
				g.drawLine(Layout.statX + 4, bottom - 2, Layout.statX + 6, bottom - 4);
			}
		}
		// Only the small-font styles 1 and 2 are clipped to the list box.
		if (styleMode > 0 && styleMode < 3)
			g.setClip(left, top, width, height);
		int rowY = top + Hud.scrollPos;
		// Rows scrolled above top minus the padding are skipped but still advance rowY, so the
		// rows below keep their places.
		int minRowY = top - rowPadding[styleMode];
		int continuesShown = 0; // the continues line is drawn once
		// Stops below the bottom edge or at the first null line.
		for (int i = 0; i < listCount && rowY <= bottom; i++) {
			String line = Hud.textLines[i + 1];
			if (line == null) {
				break;
			}
			if (rowY > minRowY) {
				if (selection == i && screenKind != 2) { // selection marker
					int markerX = Layout.helpX;
					int markerY = rowY;
					if (screenId == 10) {
						markerX += Layout.helpPad;
						markerY += Layout.keyInsetY;
					}
					// The clip shows one tile of acornsImage. The image is shifted left by eight
					// tile widths so the ninth tile lands there; with 16-pixel tiles it is drawn
					// at markerX - 128.
					g.setClip(markerX, markerY, Layout.tileWidth, Layout.tileHeight);
					g.drawImage(GameCanvas.acornsImage, markerX - (Layout.tileWidth << 3), markerY, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
				}
				if (styleMode > 0 && styleMode < 3) {
					int lineX = Layout.centerX;
					if (screenId >= 16 && screenId != 21 && screenId != 67) {
						lineX = Layout.innerCenterX;
					}
					int lineY = rowY, anchor = Graphics.TOP | Graphics.HCENTER, shadowColor = 0xFF1000;
					g.setFont(GameCanvas.smallFont);
					// Style 2 is left-aligned at bottomBarX and 3 pixels lower.
					if (styleMode == 2) {
						lineX = Layout.bottomBarX;
						lineY += 3;
						if (screenId == 14) {
							// The continues line is drawn once per paint; texts[75] is used when
							// exactly one continue remains and texts[76] otherwise.
							if (continuesShown == 0) {
								continuesShown = 1;
								g.setColor(0xFFDF00);
								String label = GameCanvas.texts[74];
								String unit;
								if (GameCanvas.continues == 1) {
									unit = GameCanvas.texts[75];
								} else {
									unit = GameCanvas.texts[76];
								}
								String status = label + " " + GameCanvas.continues + " " + unit;
								g.drawString(status, Layout.centerX, Layout.screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
								g.setColor(shadowColor);
								g.drawString(status, Layout.centerX + 1, Layout.screenHeight - 49, Graphics.TOP | Graphics.HCENTER);
							}
							if (!GameCanvas.newGameEntries[i]) {
								// 255 is blue in RGB, so an unavailable entry gets a blue shadow
								// instead of red.
								shadowColor = 255; // unavailable entry
							}
						}
						anchor = Graphics.TOP | Graphics.LEFT;
					}
					g.setColor(0xFFDF00);
					g.drawString(line, lineX, lineY, anchor);
					g.setColor(shadowColor);
					g.drawString(line, lineX + 1, lineY + 1, anchor);
				} else {
					Hud.textRenderer.textX = Layout.bottomBarX;
					if (screenId == 10) {
						Hud.textRenderer.textX += Layout.helpPad;
					} else if (screenKind == 2 || screenKind == 4) {
						// centered
						Hud.textRenderer.textX = Layout.screenWidth - Hud.textRenderer.measure(line) >> 1;
					}
					Hud.textRenderer.textY = rowY;
					Hud.textRenderer.draw(line);
					// Rows 3, 6, 9 and 12 are the names of ranks 2..5, so a two-line rule is drawn
					// 10 pixels above each rank after the first.
					if (screenId == 22 && (i % 3) == 0 && i > 0 && i < listCount) { // separator between levels
						g.setClip(0, Hud.textRenderer.textY - 10, Layout.screenWidth, 2);
						g.setColor(0xFF0000);
						g.drawLine(10, Hud.textRenderer.textY - 10, Layout.screenWidth - 10, Hud.textRenderer.textY - 10);
						g.setColor(0xFFFF00);
						g.drawLine(10, Hud.textRenderer.textY - 10 + 1, Layout.screenWidth - 10, Hud.textRenderer.textY - 10 + 1);
					}

					// The option's current value is drawn under its label.
					if (screenId == 10) {
						String option = optionValues[i][GameCanvas.options[i]];
						Hud.textRenderer.textY += Layout.keyInsetY;
						Hud.textRenderer.draw(option);
					}
				}
			}
			int step = Hud.rowHeight[styleMode];
			// Rows on screen 20 are spaced twice as far apart.
			if (Hud.screenId == 20) {
				step <<= 1;
			}
			rowY += step;
		}
		// The statistics page is drawn at fixed positions, outside the row loop.
		if (screenId == 1000) { // statistics
			g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
			String title;
			int indent = 15;
			int y = 10;
			long first = GameCanvas.furthestClassicLevel;
			long second = GameCanvas.classicGames;
			// Times are in milliseconds: 3,725,000 becomes 3725 seconds, shown as 1h 2m 5s.
			long time1 = GameCanvas.longestClassicTime / 1000;
			int hours1 = (int) time1 / 3600;
			int minutes1 = (int) (time1 % 3600) / 60;
			int seconds1 = (int) (time1 % 60);
			long time2 = GameCanvas.totalClassicTime / 1000;
			int hours2 = (int) time2 / 3600;
			int minutes2 = (int) (time2 % 3600) / 60;
			int seconds2 = (int) (time2 % 60);
			// Any table other than 1 shows the Avalanche figures.
			if (table != 1) {
				first = GameCanvas.furthestAvalancheLevel;
				second = GameCanvas.avalancheGames;
				time1 = GameCanvas.longestAvalancheTime / 1000;
				hours1 = (int) time1 / 3600;
				minutes1 = (int) (time1 % 3600) / 60;
				seconds1 = (int) (time1 % 60);
				time2 = GameCanvas.totalAvalancheTime / 1000;
				hours2 = (int) time2 / 3600;
				minutes2 = (int) (time2 % 3600) / 60;
				seconds2 = (int) (time2 % 60);
			}
			title = GameCanvas.texts[70];
			g.setColor(0xFFDF00);
			g.drawString(title, indent, y, 0);
			g.setColor(0xFF1000);
			g.drawString(title, indent + 1, y + 1, 0);
			g.setColor(0xFFDF00);
			g.drawString("" + first, 150, y, 0);
			g.setColor(0xFF1000);
			g.drawString("" + first, 151, y + 1, 0);
			y += 25;
			g.setColor(0xFFDF00);
			title = GameCanvas.texts[71];
			g.drawString(title, indent, y, 0);
			g.setColor(0xFF1000);
			g.drawString(title, indent + 1, y + 1, 0);
			y += 25;
			g.setColor(0xFFDF00);
			g.drawString("" + second, 80, y, 0);
			g.setColor(0xFF1000);
			g.drawString("" + second, 80 + 1, y + 1, 0);
			y += 25;
			g.setColor(0xFFDF00);
			title = GameCanvas.texts[72];
			g.drawString(title, indent, y, 0);
			g.setColor(0xFF1000);
			g.drawString(title, indent + 1, y + 1, 0);
			y += 20;
			g.setColor(0xFFDF00);
			g.drawString("" + hours1 + "h " + minutes1 + "m " + seconds1 + "s", 80, y, 0);
			g.setColor(0xFF1000);
			g.drawString("" + hours1 + "h " + minutes1 + "m " + seconds1 + "s", 80 + 1, y + 1, 0);
			y += 25;
			g.setColor(0xFFDF00);
			title = GameCanvas.texts[73];
			g.drawString(title, indent, y, 0);
			g.setColor(0xFF1000);
			g.drawString(title, indent + 1, y + 1, 0);
			y += 20;
			g.setColor(0xFFDF00);
			g.drawString("" + hours2 + "h " + minutes2 + "m " + seconds2 + "s", 80, y, 0);
			g.setColor(0xFF1000);
			g.drawString("" + hours2 + "h " + minutes2 + "m " + seconds2 + "s", 80 + 1, y + 1, 0);
		}

		// The level number is zero-padded to two digits, so level 7 shows as " 07".
		if (levelMessageTime > 0l) {
			Hud.textRenderer.textX = Layout.centerX;
			Hud.textRenderer.textY = Layout.screenHeight - 70;
			Hud.textRenderer.drawCentered(GameCanvas.texts[64] + (GameCanvas.level < 10 ? " 0" : " ") + GameCanvas.level);
		}

	}
}
