package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Full-screen Nokia canvas for the chat room screens. Key handling keeps one open dialog or focus
 * area at a time through the boolean flags below.
 */
public final class ChatCanvas extends FullCanvas {

	private static final int[][] layoutTable = {
			{0, 156, 159, 83, 359, 161},
			{0, 0, 0, 0},
			{0, 0, 0, 0},
			{0, 116, 123, 64, 299, 153, 359, 112},
			{0, 83, 129, 24, 190, 50, 250, 24, 359, 65},
			{0, 128, 130, 66, 191, 90, 233, 72, 359, 125},
	};

	private static int textColor = 0;
	private int centerX = 104;
	private int handY = 104;
	public static int idleLimit = 750;
	public static boolean cursorBlink = false;
	private BitmapFont font;
	private static BitmapFont font2;
	private Localizer canvasState;
	private static Buddy profile = null;
	private int currentScreen = focusLevel;
	private int screenState = -1;
	private static int[] pixelBuffer = null;
	private static int[] buddyIcons;
	private static int[] buddyIds;
	private static int iconWidth;
	private int currentIcon = 0;

	private static int[][] avatarFrames;
	private static int[] alertArray;
	private int countryIndex = 0;
	private boolean editing = false;
	private boolean alertVisible;
	private long messageTime;
	private TextInput inputField;
	private int scrollOffset3 = 0;
	private boolean connecting2;
	private boolean actionMenuOpen = false;
	private boolean bottomBarEnabled = false;
	private boolean hideBottomBar = false;
	private boolean accepted = false;
	private String dialogText = null;
	private int avatarMenuIndex = -1;
	private int bubbleMenuIndex = -1;
	private Hashtable users = null;
	private Vector buddies = null;
	private int selectedIndex = -1;
	private int previousState = -1;
	private int barWidth;
	private int barHeight;
	private int scrollX;
	private int scrollY;
	private Hashtable imageCache2 = new Hashtable();
	private int gridX;
	private int gridY;
	private int gridWidth;
	private int gridHeight;
	private int bottomBarIndex = 0;
	private boolean composing = false;
	private boolean hasPending = false;
	private boolean addBuddyPending = false;
	private int messageIndex = 0;
	private Vector messages = new Vector();
	private String selectedName;
	private boolean blockPending = false;
	private Hashtable blockedUsers = new Hashtable();
	private Hashtable blockedBy = new Hashtable();
	private boolean confirmLeave = false;
	private boolean bottomBarFocus = false;
	private int currentArea = 1;
	private boolean deletePending = false;
	private boolean deleteConfirm = false;
	private boolean homeType = false;
	private int scrollOffset = 0;
	private int buddyCount = 0;
	private boolean emptyList = false;
	private boolean canReply = false;
	private boolean confirmDelete = false;
	private Vector buddyList = new Vector();
	private String errorMessage = null;
	private Buddy newBuddy = null;
	private String dialogText2;
	private int detailScroll = 0;
	private boolean atTop = false;
	private boolean avatarLoaded = false;
	private boolean avatarReady = false;

	/**
	 * Handles a key press. The soft key branches test the flags in a fixed order, so one press
	 * closes or confirms only the first open dialog in that chain. Reordering the chain changes
	 * which dialog a press affects.
	 */
	private void handleKey2(int keyCode) {
		// left soft key: cancel the open dialog or leave the room
		if (keyCode == -6 || keyCode == 6) {
			if (addBuddyPending) {
				addBuddyPending = false;
			} else if (actionMenuOpen) {
				actionMenuOpen = false;
				confirmLeave = false;
				bottomBarFocus = false;
				currentArea = 1;
				bottomBarIndex = -1;
			} else if (deleteConfirm) {
				deleteConfirm = false;
			} else if (blockPending) {
				blockPending = false;
			} else if (hideBottomBar) {
				accepted = false;
				new StateThread(this, 47).start();
				hideBottomBar = false;
			} else if (composing) {
				composing = false;
			} else if (confirmDelete) {
				confirmDelete = false;
			} else if (hasPending) {
				// While an avatar is loaded but not ready, this key does nothing.
				if (!avatarLoaded) {
					new StateThread(this, 33).start();
				} else if (avatarLoaded && avatarReady) {
					new StateThread(this, 33).start();
				}
				
			} else if (bottomBarEnabled) {
				if (composing) {
					composing = false;
				} else {
					bottomBarEnabled = false;
					selectedName = null;
				}
			} else {
				new StateThread(this, 31).start();
				profile.setMessage((String) null);
				if (users != null) {
					users.clear();
				}

				// Leaving the room returns to screen 6 if that was the previous state, otherwise
				// to screen 5. Thread 34 is started there only while scrollOffset3 is 0.
				if (previousState == 6) {
					screenState = 6;
					connecting2 = true;
					new StateThread(this, 48).start();
					new StateThread(this, 34).start();
				} else {
					connecting2 = true;
					new StateThread(this, 48).start();
					currentIcon = 0;
					if (scrollOffset3 == 0) {
						new StateThread(this, 34).start();
					}

					screenState = 5;
				}

				scrollX = 0;
				scrollY = 0;
				bottomBarEnabled = false;
				actionMenuOpen = false;
				hasPending = false;
				addBuddyPending = false;
				canReply = false;
				// The image cache is emptied before System.gc() so the cached images can be
				// reclaimed.
				this.imageCache2.clear();
				System.gc();
				// The player avatar is reset to its start position and facing for the next room.
				profile.posX = 95;
				profile.posY = 104;
				profile.facingRight = false;
				profile.facingUp = false;
				previousState = -1;
			}

			this.repaint();
		} else if (keyCode == -7 || keyCode == 7) {
			// right soft key: confirm the open dialog or switch the focused area
			if (addBuddyPending) {
				// A buddy is added only once. The list is saved and the alert is timed from
				// messageTime.
				if (selectedName != null && !containsBuddy(selectedName)) {
					buddyList.addElement(new Buddy(selectedName));
					saveBuddyList();
					alertVisible = true;
					messageTime = System.currentTimeMillis();
				}

				addBuddyPending = false;
			} else if (deleteConfirm) {
				if (buddies != null && !buddies.isEmpty()) {
					synchronized (buddies) {
						// Removes the selected entry. When the last entry was selected, the index
						// steps back so it stays in range. Example: size 3, index 2 gives size 2,
						// index 1.
						if (buddies.size() - 1 > selectedIndex) {
							buddies.removeElementAt(selectedIndex);
						} else if (buddies.size() > 0) {
							buddies.removeElementAt(selectedIndex);
							--selectedIndex;
						}
					}

					if (buddies.size() - 1 > selectedIndex) {
						++selectedIndex;
					}
				}

				// With nothing left to select in the top bar, focus moves to the bottom bar (area
				// 0).
				if (buddies != null && buddies.isEmpty()) {
					deletePending = false;
					confirmLeave = false;
					bottomBarFocus = true;
					bottomBarIndex = 0;
					currentArea = 0;
				}

				deleteConfirm = false;
			} else if (hideBottomBar) {
				accepted = true;
				new StateThread(this, 47).start();
				hideBottomBar = false;
				handleInviteResponse(dialogText, true);
			} else if (confirmDelete) {
				homeType = false;
				new StateThread(this, 46).start();
				confirmDelete = false;
			} else if (blockPending) {
				System.out.println(new StringBuffer().append("Blocking user ").append(selectedName).toString());
				// Whether selectedName is already a key in blockedUsers picks thread 42 or 41.
				if (blockedUsers.containsKey(selectedName)) {
					new StateThread(this, 42).start();
				} else {
					new StateThread(this, 41).start();
				}
			} else if (bottomBarEnabled) {
				if (composing) {
					composing = false;
				} else {
					bottomBarEnabled = false;
					selectedName = null;
				}
			} else if (actionMenuOpen) {
				actionMenuOpen = false;
				confirmLeave = false;
				bottomBarFocus = false;
				currentArea = 1;
				bottomBarIndex = -1;
			} else if (composing) {
				composing = false;
			} else {
				System.out.println(new StringBuffer().append("last current area: ").append(currentArea).toString());
				// Advances the focus area. The switch below handles areas 0 (bottom bar), 1
				// (messages) and 2 (top bar).
				if (!bottomBarEnabled) {
					++currentArea;
					currentArea = wrapIndex(currentArea, 3);
				}

				System.out.println(new StringBuffer().append("current area: ").append(currentArea).toString());
				switch (currentArea) {
					case 0:
						if (bottomBarEnabled) {
							bottomBarEnabled = false;
						}

						confirmLeave = false;
						deletePending = false;
						bottomBarFocus = true;
						bottomBarIndex = 0;
						System.out.println("bottom bar selected");
						break;
					case 1:
						confirmLeave = false;
						bottomBarFocus = false;
						bottomBarIndex = -1;
						bottomBarEnabled = false;
						System.out.println("messages area selected");
						break;
					case 2:
						// The top bar can take focus only when there are entries. Otherwise focus
						// falls through to the bottom bar.
						if (buddies != null && !buddies.isEmpty()) {
							confirmLeave = true;
							bottomBarFocus = false;
							bottomBarIndex = -1;
							System.out.println("top bar selected");
						} else {
							confirmLeave = false;
							bottomBarFocus = true;
							currentArea = 0;
							bottomBarIndex = 0;
							System.out.println("bottom bar selected from top bar");
						}
				}
			}

			this.repaint();
		} else if (composing && font2.stringWidth(this.inputField.text) >= this.loadImage("bottom_bar2").getWidth() && this.getGameAction(keyCode) != 2) {
			return;
		} else if (this.composing && (keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 53)) {
			this.repaint();
			return;
		} else {
			switch (this.getGameAction(keyCode)) {
				case 1:
					if (this.hasPending) {
						if (!this.atTop && this.detailScroll != 0) {
							this.detailScroll += 10;
							break;
						}

						if (this.detailScroll < 0) {
							this.atTop = false;
							this.detailScroll += 10;
						}
						break;
					}

					if (this.confirmLeave && !this.deletePending) {
						// UP wraps from the first entry, or from no selection, to the last one.
						if (this.selectedIndex <= 0) {
							this.selectedIndex = this.buddies.size() - 1;
						} else {
							--this.selectedIndex;
						}
					}
					break;
				case 2:
					if (this.composing) {
						this.inputField.deleteChar();
						break;
					}

					if (this.bottomBarEnabled && !this.hasPending) {
						--this.avatarMenuIndex;
						this.avatarMenuIndex = this.wrapIndex(this.avatarMenuIndex, 5);
						break;
					}

					if (this.actionMenuOpen) {
						--this.bubbleMenuIndex;
						this.bubbleMenuIndex = this.wrapIndex(this.bubbleMenuIndex, 7);
						break;
					}

					// In the top bar, LEFT clears and RIGHT sets deletePending. FIRE then either
					// opens the delete confirmation or opens a private reply.
					if (this.confirmLeave) {
						this.deletePending = false;
						break;
					}

					if (this.bottomBarFocus) {
						--this.bottomBarIndex;
						this.bottomBarIndex = this.wrapIndex(this.bottomBarIndex, 4);
					}
					break;
				case 3:
				case 4:
				default:
					break;
				case 5:
					if (this.composing) {
						this.repaint();
						return;
					}

					if (this.confirmLeave) {
						this.deletePending = true;
						break;
					}

					if (this.bottomBarEnabled && !this.hasPending) {
						++this.avatarMenuIndex;
						this.avatarMenuIndex = this.wrapIndex(this.avatarMenuIndex, 5);
						break;
					}

					if (this.actionMenuOpen) {
						++this.bubbleMenuIndex;
						this.bubbleMenuIndex = this.wrapIndex(this.bubbleMenuIndex, 7);
						break;
					}

					if (this.bottomBarFocus) {
						++this.bottomBarIndex;
						this.bottomBarIndex = this.wrapIndex(this.bottomBarIndex, 4);
					}
					break;
				case 6:
					if (this.hasPending) {
						if (!this.atTop) {
							this.detailScroll -= 10;
							break;
						}

						if (this.detailScroll >= 0) {
							this.atTop = false;
							this.detailScroll -= 10;
						}
						break;
					}

					if (this.confirmLeave && !this.deletePending) {
						// DOWN wraps from the last entry back to 0.
						if (this.buddies.size() - 1 > this.selectedIndex) {
							++this.selectedIndex;
						} else {
							this.selectedIndex = 0;
						}
					}
					break;
				case 8:
					if (this.actionMenuOpen || this.bottomBarEnabled || this.confirmLeave) {
						if (this.deletePending) {
							this.selectedName = this.getSelectedPrivateMessage2();
							this.dialogText2 = new StringBuffer().append("Delete message from ").append(this.selectedName).append("?").toString();
							this.deleteConfirm = true;
						} else if (this.confirmLeave && !this.composing && !this.isPointInRect(208 - iconWidth, 0, iconWidth, this.loadImage("menu_icons").getHeight())) {
							this.selectedName = this.getSelectedPrivateMessage2();
							this.selectedName = this.getSelectedPrivateMessage2();
							
							// Replying is refused with a timed error when the selected user has
							// blocked us.
							if (!this.blockedBy.containsKey(this.selectedName)) {
								this.composing = true;
								this.avatarMenuIndex = 0;
								this.inputField = new TextInput("");
								
								new StateThread(this, 32).start();
							} else {
								this.errorMessage = new StringBuffer().append(this.selectedName).append(" has blocked you").toString();
								this.messageTime = System.currentTimeMillis();
							}
						} else if (this.bottomBarEnabled && !this.confirmLeave) {
							switch (this.avatarMenuIndex) {
								case 0:
									if (!this.blockedBy.containsKey(this.selectedName)) {
										int[] glyphs;
										int[][] lines;
										this.composing = !this.composing;
										// Turning composing off with non-empty text sends it. The
										// line is prefixed "Me: ", wrapped to 188 pixels, appended
										// under the messages lock, and counted in messageIndex. In
										// every other case a fresh empty input is started instead.
										if (!this.composing && !this.inputField.text.equals("")) {
											glyphs = this.canvasState.encode(new StringBuffer().append("Me: ").append(this.inputField.text).toString());
											lines = BitmapFont.wrap(glyphs, 188, font2);
											
											synchronized (this.messages) {
												this.messages.addElement(new MessageEntry(profile.name, lines));
												++this.messageIndex;
											}
											
											new StateThread(this, 30).start();
											break;
										}

										this.inputField = new TextInput("");
										new StateThread(this, 32).start();
										break;
									}
									this.errorMessage = new StringBuffer().append(this.selectedName).append(" has blocked you").toString();
									this.messageTime = System.currentTimeMillis();
									break;
								case 1:
									
									if (!avatarLoaded) {
										
										new StateThread(this, 33).start();
									} else if (avatarLoaded && avatarReady) {
										new StateThread(this, 33).start();
									}
									

									break;
								case 2:
									if (this.selectedName != null && !"".equals(this.selectedName)) {
										this.addBuddyPending = true;
										this.dialogText2 = new StringBuffer().append("Add ").append(this.selectedName).append(" to your buddies?").toString();
									}
									break;
								case 3:
									this.blockPending = true;
									if (this.blockedUsers.contains(this.selectedName)) {
										this.dialogText2 = new StringBuffer().append("Unblock ").append(this.selectedName).append("?").toString();
									} else {
										this.dialogText2 = new StringBuffer().append("Block ").append(this.selectedName).append("?").toString();
									}
									break;
								case 4:
									this.dialogText2 = new StringBuffer().append("Invite ").append(this.selectedName).append(" to your home?").toString();
									this.confirmDelete = true;
							}
						} else if (this.confirmLeave && this.composing) {
							int[] glyphs;
							int[][] lines;
							this.composing = !this.composing;
							if (!this.composing && !this.inputField.text.equals("")) {
								System.out.println(new StringBuffer().append("Wysylam ").append(this.inputField.text).append(" --- ").append(bottomBarEnabled).toString());
								glyphs = this.canvasState.encode(new StringBuffer().append("Me: ").append(this.inputField.text).toString());
								lines = BitmapFont.wrap(glyphs, 188, font2);
								
								synchronized (this.messages) {
									this.messages.addElement(new MessageEntry(profile.name, lines));
									++this.messageIndex;
								}
								
								new StateThread(this, 30).start();
							}

							this.confirmLeave = true;
							this.bottomBarFocus = false;
							this.currentArea = 2;
						} else if (this.actionMenuOpen && !profile.isAnimating()) {
							// The action menu entry index is offset by 3, so its animations never
							// collide with the walk animations 1 and 2. A new action starts only
							// when the avatar is not already animating.
							this.preloadBodyImages(this.bubbleMenuIndex + 3, profile.hairPart, profile.headPart, profile.torsoPart, profile.legsPart, profile.feetPart);
							profile.animation = this.bubbleMenuIndex + 3;
							profile.setAnimating(true);
							new StateThread(this, 44).start();
						}
					} else {
						switch (this.bottomBarIndex) {
							case 0:
								this.composing = !this.composing;
								if (!this.composing && !this.inputField.text.equals("")) {
									int[] glyphs;
									int[][] lines;
									glyphs = this.canvasState.encode(new StringBuffer().append("Me: ").append(this.inputField.text).toString());
									lines = BitmapFont.wrap(glyphs, 188, font2);
									
									synchronized (this.messages) {
										this.messages.addElement(new MessageEntry(profile.name, lines));
										++this.messageIndex;
										// Only a message sent from the bottom bar is also set on
										// the player's profile.
										profile.setMessage(this.inputField.text);
									}
									
									new StateThread(this, 30).start();
									break;
								}

								this.inputField = new TextInput("");
								new StateThread(this, 32).start();
								break;
							case 1:
								// previousState keeps the room screen so leaving screen 10 can
								// return to it. An empty list shows the empty notice instead of
								// starting thread 39.
								this.buddyCount = this.buddyList.size();
								if (this.buddyCount == 0) {
									this.emptyList = true;
								} else {
									new StateThread(this, 39).start();
									this.scrollOffset = 0;
									this.emptyList = false;
									this.hasPending = false;
								}

								this.previousState = this.screenState;
								this.screenState = 10;
								break;
							case 2:
								this.actionMenuOpen = true;
								break;
							case 3:
								this.editing = false;
								
								// Position and scroll are saved into the grid fields before
								// switching to screen 11, and countryIndex starts at the last
								// avatar frame.
								this.countryIndex = this.avatarFrames.length - 1;
								this.newBuddy = new Buddy();
								this.newBuddy.country = this.getCountryName();
								this.gridX = profile.posX;
								this.gridY = profile.posY;
								this.gridWidth = this.scrollX;
								this.gridHeight = this.scrollY;
								this.previousState = 7;
								this.screenState = 11;
								break;
							default:
								// The walk target in map coordinates is clamped so the 17x45
								// avatar box stays inside the bar area, and it is kept at least 1
								// on each axis. Example: barWidth 360, centerX 104, scrollX 300
								// gives min(343, 404) = 343.
								int calcX = Math.min(this.barWidth - 17, this.centerX + this.scrollX);
								int calcY = Math.min(this.barHeight - 45, this.handY - this.loadImage("top_bar").getHeight() + this.scrollY);
								
								if (calcX <= 0) {
									calcX = 1;
								}

								if (calcY <= 0) {
									calcY = 1;
								}

								// A buddy is looked for only above the bottom bar. Otherwise any
								// earlier selectedName is kept.
								if (this.handY < 208 - this.loadImage("bottom_bar").getHeight()) {
									this.selectedName = this.findTouchedBuddy();
								}

								if (this.selectedName != null && !"".equals(this.selectedName)) {
									System.out.println(new StringBuffer().append("selected avatar: ").append(this.selectedName).toString());
									this.avatarMenuIndex = 0;
									this.bottomBarEnabled = true;
								} else {
									this.bottomBarEnabled = false;
								}

								// Walking starts only when the pointer lies between the top and
								// bottom bars, no compose or avatar menu is open, and the target
								// passes isBelowBoundary. Clicking the player's own 17x45 box on
								// screen does not start a walk.
								if (this.handY > this.loadImage("top_bar").getHeight() && this.handY < 208 - this.loadImage("bottom_bar").getHeight() && !this.composing && !this.bottomBarEnabled && this.isBelowBoundary(calcX, calcY) && !this.isPointInRect(profile.posX - scrollX, profile.posY - scrollY + loadImage("top_bar").getHeight(), 17, 45)) {
									this.actionMenuOpen = false;
									this.bottomBarEnabled = false;
									// Animation 1 (facing up) is used when the avatar's top is at
									// or below the pointer, otherwise animation 2. The avatar
									// faces right when it is left of centerX.
									if (profile.posY - scrollY + loadImage("top_bar").getHeight() >= handY) {
										preloadBodyImages(1, profile.hairPart, profile.headPart, profile.torsoPart, profile.legsPart, profile.feetPart);
										profile.animation = 1;
										profile.facingUp = true;
									} else {
										preloadBodyImages(2, profile.hairPart, profile.headPart, profile.torsoPart, profile.legsPart, profile.feetPart);
										profile.animation = 2;
										profile.facingUp = false;
									}
									
									if (profile.posX - scrollX < this.centerX) {
										profile.facingRight = true;
									} else {
										profile.facingRight = false;
									}

									profile.startMove(new MoveEvent(profile.posX, profile.posY, calcX, calcY));
									new StateThread(this, 43).start();
									profile.setAnimating(true);
								}
						}
					}

					// the delete icon in the top right corner removes the selected private message
					if (this.isPointInRect(208 - iconWidth, 0, iconWidth, this.loadImage("menu_icons").getHeight())) {
						// This check runs after every FIRE, whichever branch above handled it. It
						// removes entries with the same index rule as the soft key delete, under
						// the same buddies lock.
						synchronized (this.buddies) {
							if (this.buddies.size() - 1 > this.selectedIndex) {
								this.buddies.removeElementAt(this.selectedIndex);
							} else if (this.buddies.size() > 0) {
								this.buddies.removeElementAt(this.selectedIndex);
								--this.selectedIndex;
							}
						}
					}
			}

			this.repaint();
		}
	}
	
}
