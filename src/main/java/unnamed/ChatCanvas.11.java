package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for the chat screens. Drawing and layout assume a 208 by 208 pixel display
 * throughout.
 */
public final class ChatCanvas extends FullCanvas {
	
	private static final int[][] curvePoints = { new int[] {	0,  156,  159,   83,  359,  161 }, new int[] {			0,  0,   0,    0 }, new int[] {			0,  0,   0,    0}, new int[] {	  0,  116,  123,   64,  299,  153,  359,  112 }, new int[] {   0,   83,  129,   24,  190,   50,  250,   24,  359,   65 }, new int[] {   0,  128,  130,   66,  191,   90,  233,   72,  359,  125 } };
	private static int foregroundColor = 16711422;
	private static int borderColor = 0;
	public Hashtable cache = new Hashtable();
	private int positionX = 104;
	private int positionY = 104;
	public static boolean blinkOn;
	private BitmapFont font;
	private static BitmapFont font2;
	private CanvasState canvasState;
	private Session session = null;
	private static Avatar profile = null;
	private int counter = 0;
	private int step = 1;
	private static boolean started;
	private int screenState = -1;
	private static int[] rgbBuffer = null;
	private static int rgbWidth;
	private static int rgbHeight;
	private Image bottomBar = null;
	private Image statusIcon = null;
	private boolean editing = false;
	private long messageTime;
	private TextInput inputField;
	private String headerText;
	private String subtitle;
	private int selectedRoom = 0;
	private int[] iconPixels = null;
	private boolean connecting2;
	private int roomEnvironment;
	private boolean connected = false;
	private String lastSubmitted = null;
	private boolean animating = false;
	private boolean historyLoaded;
	private boolean bottomBarEnabled = false;
	private boolean hideBottomBar = false;
	private Vector buddies = null;
	private int selectedIndex = -1;
	private int previousState = -1;
	private int bottomBarIndex = 0;
	private boolean composing = false;
	private boolean hasPending = false;
	private int messageIndex = 0;
	private int bonus;
	private Vector messages = new Vector();
	private int panelLimit;
	private String selectedName;
	private boolean blockPending = false;
	private Hashtable blockedUsers = new Hashtable();
	private Hashtable blockedBy = new Hashtable();
	private boolean confirmLeave = false;
	private boolean bottomBarFocus = false;
	private int currentArea = 1;
	private boolean showBack = false;
	private boolean type = false;
	private String caption;
	private String country;
	private int buddyIndex = 0;
	private int scrollOffset = 0;
	private int buddySubAction = 0;
	private int buddyCount = 0;
	private boolean emptyList = false;
	private boolean confirmBlock = false;
	private boolean aboutMode = false;
	private boolean confirmDelete = false;
	private Vector buddyList = new Vector();
	public int messageCount = 0;
	private Vector rooms = null;
	public boolean connecting = false;
	private String errorMessage = null;
	private boolean moving = false;
	private Vector buddyEntries;
	private String dialogText2;
	private int detailScroll = 0;
	private boolean atTop = false;
	
	private void handleBuddyKey(int keyCode) {
		// -6/6 act as back and -7/7 as confirm. Any other key falls through to the game-action
		// handling.
		if (keyCode != -6 && keyCode != 6) {
			if (keyCode == -7 || keyCode == 7) {
				if (aboutMode && ((Avatar)buddyList.elementAt(buddyIndex)).online) {
					System.out.println(((Avatar)buddyList.elementAt(buddyIndex)).roomName);
					bottomBarEnabled = false;
					composing = false;
					confirmLeave = false;
					bottomBarIndex = 0;
					// This is the number of top-bar-high rows that fit between the bars on the 208
					// pixel screen. With a 16 pixel top bar and a 20 pixel bottom bar, (208 - 32 -
					// 20) / 16 = 9.
					this.bonus = (208 - 2 * loadImage("top_bar").getHeight() - loadImage("bottom_bar").getHeight()) / loadImage("top_bar").getHeight();
					messages = new Vector();
					if(buddies == null){
						buddies = new Vector();
						selectedIndex = -1;
					}
					new ChatCanvas.ActionThread(this, 49).start();
					bottomBarFocus = false;
					currentArea = 1;
					bottomBarIndex = -1;
				} else if(blockPending){
					System.out.println("Blocking user " + selectedName);
					if(blockedUsers.containsKey(selectedName)){
						new ChatCanvas.ActionThread(this, 42).start();
					} else {
						new ChatCanvas.ActionThread(this, 41).start();
					}
				} else if(confirmDelete){
					if(buddyList.size() > 0 && ((Avatar)buddyList.elementAt(buddyIndex)).online){						
						selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
						type = false;
						new ChatCanvas.ActionThread(this, 46).start();
					}	
					confirmDelete = false;
				} else if(confirmBlock){
					// The count drops before the check, so deleting the last entry moves the index
					// back one. With 3 buddies and index 2, the count becomes 2 and the index 1.
					// Index 0 never goes below 0.
					buddyCount--;
					buddyList.removeElementAt(buddyIndex);
					if(buddyIndex == buddyCount && buddyIndex > 0){
						buddyIndex--;
					}
					confirmBlock = false;
				} else if(buddyCount > 0 && !aboutMode && !hasPending){
					emptyList = !emptyList;
				}
				repaint();
				return;	
			} else if ((composing || animating) && (keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 53)) {
				repaint();
				return;
			} else {
				switch(getGameAction(keyCode)) {
					case 1:
						if(!emptyList){
							if(buddyIndex == 0){
								buddyIndex = (buddyCount-1);
							} else {
								buddyIndex--;
							}
						} else if(hasPending && panelLimit <= 69){
							if(!atTop && detailScroll != 0){
								detailScroll += 10;
							} else if(detailScroll < 0) {
								atTop = false;
								detailScroll += 10;
							}							
						}
						break;
					case 2:
						if(composing || animating){
							inputField.backspace();
						} else if(emptyList && !hasPending){
							// buddySubAction cycles through 0 to 3 and wraps at both ends.
							if(buddySubAction == 0){
								buddySubAction = 3;
							} else {
								buddySubAction--;
							}	
						} else if(!emptyList && !hasPending && !confirmBlock){
							// scrollOffset toggles between 0 and 1 and wraps in both directions.
							if(scrollOffset == 0){
								scrollOffset = 1;
							} else {
								scrollOffset--;
							}
						}
						break;
					case 5:
						if(!animating && !hasPending && !composing){
							if(emptyList){
								if(buddySubAction == 3){
									buddySubAction = 0;
								} else {
									buddySubAction++;
								}
							} else {
								if(scrollOffset == 1){
									scrollOffset = 0;
								} else {
									scrollOffset++;	
								}
							}
						}
						break;
					case 6:
						if(!emptyList){
							if(buddyIndex == buddyCount-1){
								buddyIndex = 0;
							} else {
								buddyIndex++;
							}
						} else if(hasPending && panelLimit <= 69){
							if(!atTop){
								detailScroll -= 10;
							} else if(detailScroll >= 0){
								atTop = false;
								detailScroll -= 10;
							}							
						}
						break;
					case 8:
						if(!emptyList){
							if(scrollOffset == 0){
								selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
								if(blockedUsers.contains(selectedName)){
									dialogText2 = "Unblock " + selectedName + "?";
								} else {
									dialogText2 = "Block " + selectedName + "?";
								}
								blockPending = true;
							} else if(scrollOffset == 1) {
								if(buddyCount > 0){
									confirmBlock = true;
									dialogText2 = "Want to delete " + ((Avatar)buddyList.elementAt(buddyIndex)).name + "?";
									messageTime = System.currentTimeMillis();
								}
								if(buddyCount == 0){
									emptyList = true;
									buddySubAction = 0;
									scrollOffset = -1;
								}
							}
						} else {
							if(buddyCount > 0){
								if(buddySubAction == 0){
									selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
									if(((Avatar)buddyList.elementAt(buddyIndex)).online && !blockedBy.containsKey(selectedName)){										
										composing = !composing;
										if (composing) {
											selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
											inputField = new TextInput("");
											bottomBarEnabled = true;
											ActionThread thread1 = new ChatCanvas.ActionThread(this, 32);
											thread1.start();
										} else if(!"".equals(inputField.text)){
											new ChatCanvas.ActionThread(this, 30).start();
										}
									} else if(blockedBy.containsKey(selectedName)){											
										errorMessage = selectedName + " has blocked you";
										messageTime = System.currentTimeMillis();
									} else {											
										errorMessage = "Your buddy isn't online";
										messageTime = System.currentTimeMillis();
									}
								} else if(buddySubAction == 1){
									selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
									ActionThread thread = new ChatCanvas.ActionThread(this, 33);
									thread.start();
									detailScroll = 0;
								} else if(buddySubAction == 2){
									if(buddyList.size() > 0 && ((Avatar)buddyList.elementAt(buddyIndex)).online && !animating){
										selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
										dialogText2 = "Go to " + ((Avatar)buddyList.elementAt(buddyIndex)).name + "'s room?";
										aboutMode = true;
									} else if(animating) {
										lastSubmitted = inputField.text;
										System.out.println("password: ***");
										new ChatCanvas.ActionThread(this, 29).start();
									} else {
										errorMessage = "Your buddy isnt't in any room or online";
										messageTime = System.currentTimeMillis();
									}
								} else if(buddySubAction == 3){
									if(buddyList.size() > 0 && ((Avatar)buddyList.elementAt(buddyIndex)).online){
										selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
										dialogText2 = "Invite " + selectedName + " to your home?";
										confirmDelete = true;
									} else {
										errorMessage = "Your buddy isnt't online";
										messageTime = System.currentTimeMillis();
									}
								}
							}
						}
						break;
				}
	
				repaint();
				return;
			}
		} else {
			// Back closes only the innermost open dialog or mode per key press. This order decides
			// which state a press leaves behind.
			if(aboutMode){
				aboutMode = false;								
			} else if (blockPending) {				
				blockPending = false;
			} else if (confirmBlock) {				
				confirmBlock = false;
			} else if(confirmDelete) {					
				confirmDelete = false;
			} else if (animating){
				animating = false;
			} else if (hasPending) {
				// Issues the same action 33 as fire on sub-action 1 and resets the detail scroll.
				selectedName = ((Avatar)buddyList.elementAt(buddyIndex)).name;
				ActionThread thread = new ChatCanvas.ActionThread(this, 33);
					thread.start();
					detailScroll = 0;
			} else if (emptyList && buddyList.size() > 0) {
				emptyList = false;
				scrollOffset = 0;
			} else {
				// Returns to the screen that opened the list when one was recorded, otherwise to
				// screen 3. The list selection is reset either way.
				if (previousState != -1) {
					screenState = previousState;
					bottomBarEnabled = false;
					previousState = -1;
				} else {
					screenState = 3;
				}
				emptyList = false;
				buddySubAction = 0;
				scrollOffset = 0;
				buddyIndex = 0;
				clearBuddyHighlights();
			}

			errorMessage = null;
			repaint();
			return;
		}
	}
	
    private boolean containsBuddy(String name) {
       // A null name never matches.
       if(name != null) {
          Enumeration e = this.buddyList.elements();

          while(e.hasMoreElements()) {
             if(name.equals(((Avatar)e.nextElement()).name)) {
                return true;
             }
          }
       }

       return false;
    }	
    
    private void resetBuddyStatus(){
    	// Marks every buddy offline, with an empty roomName and environment -1.
    	for (int i = 0; i < this.buddyList.size(); i++) {
    		Avatar av = (Avatar)this.buddyList.elementAt(i);
    		av.online = false;
    		av.roomName = "";
    		av.environment = -1;
    	}	
    }
     
	// Parses the ';'-separated online flags and room details of the buddy list entries.
	public final void updateOnlineStatus(String info) {
		// Counts only the "true" flags of this call, and this count alone picks the status text
		// set below.
		this.messageCount = 0;

		try {
			System.out.println("len: " + info.length());
			int pos = 0;
			int fieldCount = 0;
			int buddyPos = 0;
			int lineIndex = 0;

			// Fields end in ';' and are read in order. buddyPos moves on one buddy per field,
			// except when an online flag is followed by a room-details field; that field then
			// applies to the same buddy. A missing final ';' or more fields than buddies throws,
			// and the catch below still reports the count reached so far.
			while(pos < info.length()) {
				int end = info.indexOf(";", pos);
				boolean advance = true;
				if("false".equals(info.substring(pos, end))) {
					System.out.println("test3 " + pos);
					((Avatar)this.buddyList.elementAt(buddyPos)).online = false;
					System.out.println("test1 " + pos);
					System.out.println("false " + ((Avatar)this.buddyList.elementAt(buddyPos)).name);
					System.out.println("test2 " + end);
				} else if("true".equals(info.substring(pos, end))) {
					((Avatar)this.buddyList.elementAt(buddyPos)).online = true;
					++this.messageCount;
					System.out.println("true " + ((Avatar)this.buddyList.elementAt(buddyPos)).name);
					// a longer following field holds the room details of this buddy
					if(info.indexOf(";", end + 1) - end > 6) {
						advance = false;
						System.out.println("next buddy: " + buddyPos);
					}
				} else if(end - pos > 6) {
					// A details field looks like "room:flag:d". The flag lies between the first
					// ':' and the last two characters, and the last character is a one-digit
					// environment. For example, "Lobby:true:3" gives roomName "Lobby", privateRoom
					// true and environment 3.
					String entry = info.substring(pos, end);
					
					System.out.println("test " + buddyPos);
					((Avatar)this.buddyList.elementAt(buddyPos)).roomName = entry.substring(0, entry.indexOf(":"));
					if("false".equals(entry.substring(entry.indexOf(":") + 1, entry.length() - 2))) {
						((Avatar)this.buddyList.elementAt(buddyPos)).privateRoom = false;
					} else if("true".equals(entry.substring(entry.indexOf(":") + 1, entry.length() - 2))) {
						((Avatar)this.buddyList.elementAt(buddyPos)).privateRoom = true;
					}

					((Avatar)this.buddyList.elementAt(buddyPos)).environment = Integer.parseInt(entry.substring(entry.length() - 1, entry.length()));
					System.out.println("env: " + ((Avatar)this.buddyList.elementAt(buddyPos)).environment);
					System.out.println(entry);
				}
				if(advance) {
					++buddyPos;
				}
				++end;
				pos = end;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(this.messageCount == 0) {
			this.errorMessage = "No buddies online";
		} else if(this.messageCount == 1) {
			this.errorMessage = this.messageCount + " buddy online";
		} else {
			this.errorMessage = this.messageCount + " buddies online";
		}
		this.messageTime  = System.currentTimeMillis();
		System.out.println("set info: " + this.errorMessage);
		this.repaint();		
	}
	
	public final void setBuddyList(String info) {
		try {
			this.buddyEntries = new Vector();
			int pos = 0;
			int entryCount = 0;
			if(info != null) {
				// Splits on ';' and skips empty fields. Text after the last ';' has no terminator
				// and is dropped. A null info leaves an empty list.
				while(pos < info.length()) {
					int end = info.indexOf(";", pos);
					if(end < 0) {
						++pos;
					} else {
						if(pos < end) {
							this.buddyEntries.addElement(info
									.substring(pos, end));
							pos = end + 1;
							if(pos >= info.length()) {
								break;
							}
						} else {
							++pos;
						}
					}
				}
			} else {
				this.repaint();
			}
			this.moving = false;
			this.connected = false;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.repaint();
	}
	
	private void paintBuddyScreen(Graphics g) {
		BitmapFont font = font2;
		this.loadImage("bar").getHeight();
		g.setColor(5218225);
		g.fillRect(0, 0, 208, 208);
		g.setColor(foregroundColor);
		g.drawImage(loadImage("menu_background"), 0, 0, 20);
		
		if (this.session.connected && this.rooms != null) {
			if(!this.animating && !this.connecting2) {
				drawRoomList(g);
			}

			// A message stays on screen for 5000 ms after messageTime is set.
			if(this.errorMessage != null
					&& System.currentTimeMillis() - this.messageTime < 5000) {
				paintMessage(g);
			} else if (this.animating) {
				paintTextMessageAt(g, dialogText2, 69);
				g.fillRect(52, 104, 104, font.height + 2);
				g.setColor(borderColor);
				g.drawRect(52, 104, 104, font.height + 2);
				this.inputField.update();
				// draws a blinking cursor after the typed text
				if (this.inputField.inputMode != 2 && blinkOn) {
					drawWrappedText(g, this.inputField.text + "|", font, 55,
							105, false);
				} else {
					drawWrappedText(g, this.inputField.text, font, 55, 105,
							false);
				}
			}

			if(this.connecting2) {
				g.setColor(foregroundColor);

				if (blinkOn) {
					paintMessageData(g, this.iconPixels);
				}
			}
		} else {
			if (this.connecting) {
				g.setColor(foregroundColor);
				// messageTime is restarted on every frame while connecting, so the text never
				// times out.
				dialogText2 = "Connecting";
				messageTime = System.currentTimeMillis();
				paintTextMessageAt(g, dialogText2, 104 - this.font.height);
				drawPerson(g, profile);
			}

			if (!connecting && errorMessage != null) {
				paintMessage(g);
			}

			if(this.connecting2) {
				g.setColor(foregroundColor);

				if (blinkOn) {
					paintMessageData(g, this.iconPixels);
				}
			}
		}

		if(showBack && !composing) {
			// Anchor 3 is HCENTER | VCENTER. The anchor 20 used for the other images is TOP |
			// LEFT.
			g.drawImage(loadImage("back_button"), (loadImage("bottom_bar")
					.getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
					208 - (loadImage("bottom_bar").getHeight() >> 1), 3);
		} else if(!hideBottomBar) {
			
			g.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(),
					20);
		}

	   }
	
	private void handleRoomKey(int keyCode) {
		if (keyCode != -6 && keyCode != 6) {
			if(this.rooms == null) {
				return;
			}

			if (keyCode == 53 && this.editing) {
				this.repaint();
			} else if (keyCode == 52 && this.editing) {
				this.repaint();
			} else {
				switch(this.getGameAction(keyCode)) {
				case 1:
					if(this.rooms != null && !this.editing) {
						if(this.selectedRoom == 0) {
							// selectedRoom runs from 0 to rooms.size() + 1 and wraps at both ends.
							// That covers the two fixed entries plus one per room.
							this.selectedRoom = this.rooms.size() + 1;
						} else {
							--this.selectedRoom;
						}
					}
					break;
				case 6:
					if(this.rooms != null && !this.editing) {
						if(this.selectedRoom == this.rooms.size() + 1) {
							this.selectedRoom = 0;
						} else {
							++this.selectedRoom;
						}
					}
					break;
				case 8:
					// Fire while the password field is open keeps the typed text as lastSubmitted
					// and joins the room.
					if(this.editing) {
						this.editing = false;
						this.animating = false;
						this.lastSubmitted = this.inputField.text;
						ActionThread joinThread = new ChatCanvas.ActionThread(this, 29);
						joinThread.start();
						enterRoom();
						if(!this.historyLoaded) {
							ActionThread historyThread = new ChatCanvas.ActionThread(this, 26);
							historyThread.start();
						}
						return;
					} else {
						// entries 0 and 1 are fixed menu items, rooms follow from index 2
						switch( selectedRoom ){
							case 0:
								new ChatCanvas.ActionThread(this, 29).start();
								repaint();
								serviceRepaints();
								return;
							case 1:
								this.country = null;
					            this.caption = null;
					            this.previousState = 6;
					            this.screenState = 14;
					            this.inputField = new TextInput("");
					            this.repaint();
					            this.serviceRepaints();
								return;
							default:
								Enumeration roomEnum = rooms.elements();
								int roomPos = 0;
								while( roomEnum.hasMoreElements() ){
									Room room = (Room)roomEnum.nextElement();
									// The room shown at selectedRoom corresponds to list position
									// selectedRoom - 2. The break leaves only the while loop.
									// Setting animating makes the join block below skip, so the
									// password field shows instead.
									if(roomPos == selectedRoom - 2 && room.privateRoom) {
										System.out.println("PRIVATE ROOM");
										inputField     = new TextInput("");
										editing        = true;
										ActionThread thread1 = new ChatCanvas.ActionThread(this, 32);
										thread1.start();
										animating      = true;
										dialogText2 = "Password required";
										break;
									}
									++roomPos;
								}
								// Reached right away for a public room. A private room waits for
								// the password and joins from the editing branch above.
								if(!this.animating) {
									this.composing = false;
									this.confirmLeave = false;
									this.bottomBarIndex = 0;
									this.bonus = (208 - 2 * this.loadImage("top_bar").getHeight() - this.loadImage("bottom_bar").getHeight())
										/ this.loadImage("top_bar").getHeight();
									this.messages = new Vector();
									if(this.buddies == null) {
										this.buddies = new Vector();
										this.selectedIndex = -1;
									}
									this.messageIndex = -1;
									System.out.println("join to room text chat " + this.bonus);
									new ActionThread(this, 29).start();
									positionX = 104;
									positionY = 104;
									currentArea = 1;
									if(!this.historyLoaded) {
										new ChatCanvas.ActionThread(this, 26).start();
									}
								}
								this.repaint();
								this.serviceRepaints();
								return;
						}	
					}
				}

				this.repaint();
				this.serviceRepaints();
			}
		} else {
			if(this.animating) {
				this.editing = false;
				this.animating = false;
			} else {
				this.screenState = 3;
			}

			this.errorMessage = null;
			this.repaint();
		}

	}
	
	private void sortRooms() {
		// Bubble sort by String.compareTo, which orders by UTF-16 code, so capitals come before
		// lower case. The same Vector is refilled in place, so every holder of that reference sees
		// the new order.
		Room[] sorted = new Room[this.rooms.size()];
		this.rooms.copyInto(sorted);

		try {
			for(int i = 0; i < sorted.length; ++i) {
				for(int k = sorted.length - 1; k > i; --k) {
					Room current = sorted[k];
					Room previous = sorted[k - 1];
					if(compareRoomNames(current, previous) < 0) {
						sorted[k] = previous;
						sorted[k - 1] = current;
						System.out.println("zamiana i=" + i + " " + current.name + " --- " + previous.name);
					}
				}
			}

			this.rooms.removeAllElements();

			for(int i = 0; i < sorted.length; ++i) {
				this.rooms.insertElementAt(sorted[i], i);
				System.out.println("i=" + i + " name: " + sorted[i].name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private static int compareRoomNames(Room first, Room second) {
	      return first.name.compareTo(second.name);
	}
	
	/**
	 * Returns -1 when no room has this name.
	 */
	private int indexOfRoom(String name) {
	      for(int i = 0; i < this.rooms.size(); ++i) {
	         if(name.equals(((Room)this.rooms.elementAt(i)).name)) {
	            return i;
	         }
	      }

	      return -1;
	}
	
	public final void setRoomInfo(String info) {
		try {
			if(info != null) {
				// info has the form "header;subtitle;env", optionally followed by "p".
				// "Lobby;chat;2" joins at once with environment 2. "Lobby;chat;2p" parses 2 and
				// asks for a password first. A missing ';' throws and is caught below.
				// selectedRoom 2 is the first room entry.
				this.selectedRoom = 2;
				this.headerText = info.substring(0, info.indexOf(";"));
				this.subtitle = info.substring(info.indexOf(";") + 1,
						info.indexOf(";", info.indexOf(";") + 1));
				// a trailing "p" marks a password protected room
				if(!info.endsWith("p")) {
					try {
						this.roomEnvironment = Integer.parseInt(info.substring(
			                     info.indexOf(";", info.indexOf(";") + 1) + 1, info.length()));
			         } catch (NumberFormatException e) {
			            e.printStackTrace();
			            this.errorMessage = "Transmission error";
			            this.messageTime = System.currentTimeMillis();
			            this.repaint();
			            return;
			         }
					
			         System.out.println("roomname: " + this.headerText + " --- roomtype: " + this.subtitle + " --- env: " + this.roomEnvironment);

			         ActionThread joinThread = new ChatCanvas.ActionThread(this, 29);
			         joinThread.start();
				} else if(info.endsWith("p")) {					

					try{				
				         this.roomEnvironment = Integer.parseInt(info.substring(
				        		 		info.indexOf(";", info.indexOf(";") + 1) + 1, info.length() - 1));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						this.errorMessage = "Transmission error";
				        this.messageTime = System.currentTimeMillis();
				        this.repaint();
				        return;
				    }
					 
					inputField     = new TextInput("");
					ActionThread thread1 = new ChatCanvas.ActionThread(this, 32);
					thread1.start();
					animating      = true;
					dialogText2 = "Password required";
			         System.out.println("roomname: " + this.headerText + " --- roomtype: " + this.subtitle + " --- env: " + this.roomEnvironment);									
				} else {
					this.errorMessage = this.selectedName + " isn't in any room";
					this.messageTime = System.currentTimeMillis();
				}
			} else {
				this.errorMessage = this.selectedName + " isn't in any room";
				this.messageTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.repaint();
	}
}
