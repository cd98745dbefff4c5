package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

import looksoft.Main;

/**
 * This full-screen canvas drives the chat room, the private-message list and the yes/no dialogs. A
 * dialog is open while its flag is set. The left soft key cancels it and the right soft key
 * confirms it.
 */
public final class ChatCanvas extends FullCanvas {

   private static final int[][] layoutTable = new int[][]{{0, '\u009c', '\u009f', 83, 359, '\u00a1'}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 116, 123, 64, 299, 153, 359, 112}, {0, 83, 129, 24, 190, 50, 250, 24, 359, 65}, {0, 128, 130, 66, 191, 90, 233, 72, 359, 125}};
   public Hashtable imageCache = new Hashtable();
   private int centerX = 104;
   /**
    * 104 is half of the 208-pixel width used throughout. handY is the row that getSelectedMessage
    * treats as selected.
    */
   private int handY = 104;
   public static boolean cursorBlink = false;
   public static boolean debugMode = false;
   private BitmapFont font;
   private static BitmapFont font2;
   private Localizer canvasState;
   private static Buddy profile = null;
   private boolean dirty = false;
   private Main midlet;
   private int currentScreen = this.startScreen;
   private int screenState = -1;
   private static int[] pixelBuffer = null;
   private static int[] bottomBarIcons;
   private static int[] buddyIcons;
   private static int[] buddyIds;
   private static int iconWidth;
   private Image statusIcon = null;
   private static int[][] avatarFrames;
   private int countryIndex = 0;
   private boolean editing = false;
   private boolean alertVisible;
   private long messageTime;
   private TextInput inputField;
   private boolean historyLoaded;
   private boolean bottomBarEnabled = false;
   private boolean hideBottomBar = false;
   private boolean accepted = false;
   private String dialogText = null;
   private int avatarMenuIndex = -1;
   private Hashtable users = null;
   private Vector buddies = null;
   private int selectedIndex = -1;


   private int previousState = -1;
   private int scrollX;
   private int scrollY;
   private int bottomBarIndex = 0;
   private boolean composing = false;
   private boolean hasPending = false;
   private boolean addBuddyPending = false;
   private String errorText2 = null;
   private int messageIndex = 0;
   private int bonus;
   private Vector messages = new Vector();
   private int listHeight;
   private String selectedName;
   private boolean blockPending = false;
   private Hashtable blockedUsers = new Hashtable();
   private Hashtable blockedBy = new Hashtable();


   private boolean confirmLeave = false;
   private boolean bottomBarFocus = false;
   private int currentArea = 1;
   private boolean deletePending = false;
   private boolean deleteConfirm = false;
   private boolean inRoom = false;
   private boolean showBack = false;
   private long animStart = 0L;
   private boolean homeType = false;
   private static int buddyIconWidth;
   private int scrollOffset = 0;
   private int buddyCount = 0;
   private boolean emptyList = false;
   private boolean confirmDelete = false;
   private Vector buddyList = new Vector();
   private String errorMessage = null;
   private Buddy newBuddy = null;
   private String dialogText2;
   private int detailScroll = 0;
   private boolean atTop = false;
   private boolean avatarLoaded = false;
   private boolean avatarReady = false;


   private void handleKey3(int keyCode) {
      // Nokia FullCanvas reports the left soft key as -6. The value 6 is accepted too. The dialog
      // flags are checked in a fixed order, and only the first one set is handled.
      if(keyCode == -6 || keyCode == 6) {
         if(this.addBuddyPending) {
            this.addBuddyPending = false;
         } else if(this.deleteConfirm) {
            this.deleteConfirm = false;
         } else if(this.blockPending) {
            this.blockPending = false;
         } else if(this.hideBottomBar) {
            // Both answers set accepted before starting task 47. Only the right soft key sets it
            // true.
            this.accepted = false;
            (new ChatTask(this, 47)).start();
            this.hideBottomBar = false;
         } else if(this.confirmDelete) {
            this.confirmDelete = false;
         } else if(this.composing) {
            this.composing = false;
         } else if(this.hasPending) {
            // Task 33 is skipped only while avatarLoaded is true and avatarReady is false.
            if(!this.avatarLoaded) {
               (new ChatTask(this, 33)).start();
            } else if(this.avatarLoaded && this.avatarReady) {
               (new ChatTask(this, 33)).start();
            }
         } else {
            (new ChatTask(this, 31)).start();
            this.listHeight = 208;
            this.screenState = 6;
            this.bottomBarEnabled = false;
            this.confirmLeave = false;
            this.deletePending = false;
            this.messages.removeAllElements();
            this.messageIndex = -1;
            this.previousState = -1;
         }

         this.repaint();
      } else {
         if(keyCode == -7 || keyCode == 7) {
            if(this.addBuddyPending) {
               // A null name or one already in buddyList adds nothing. Otherwise the list is saved
               // and messageTime stamps the confirmation alert.
               if(this.selectedName != null && !this.containsBuddy(this.selectedName)) {
                  this.buddyList.addElement(new Buddy(this.selectedName));
                  this.saveBuddyList();
                  this.alertVisible = true;
                  this.messageTime = System.currentTimeMillis();
               }

               this.addBuddyPending = false;
            } else if(this.deleteConfirm) {
               if(this.buddies != null && !this.buddies.isEmpty()) {
                  synchronized(this.buddies) {
                     // If the selection is not the last entry, removing it slides the next entry
                     // into its place. Otherwise the last entry goes and the selection steps back.
                     // Removing the only entry leaves selectedIndex at -1.
                     if(this.buddies.size() - 1 > this.selectedIndex) {
                        this.buddies.removeElementAt(this.selectedIndex);
                     } else if(this.buddies.size() > 0) {
                        this.buddies.removeElementAt(this.selectedIndex);
                        --this.selectedIndex;
                     }
                  }

                  // After the removal, the selection moves forward again whenever a later entry
                  // exists.
                  if(this.buddies.size() - 1 > this.selectedIndex) {
                     ++this.selectedIndex;
                  }
               }

               this.deleteConfirm = false;
               // Once no private messages are left, focus falls back to the bottom bar, because
               // area 2 requires a non-empty list.
               if(this.buddies != null && this.buddies.isEmpty()) {
                  this.deletePending = false;
                  this.confirmLeave = false;
                  this.bottomBarFocus = true;
                  this.bottomBarIndex = 0;
                  this.currentArea = 0;
               }
            } else if(this.confirmDelete) {
               this.homeType = true;
               // profile is static and must already be set, because its name becomes the dialog
               // text for task 46.
               this.dialogText = profile.name;
               (new ChatTask(this, 46)).start();
               this.confirmDelete = false;
            } else if(this.blockPending) {
               System.out.println(new StringBuffer().append("Blocking user ").append(this.selectedName).toString());
               // Confirming toggles the block: a name already in blockedUsers starts task 42, any
               // other starts task 41.
               if(this.blockedUsers.contains(this.selectedName)) {
                  (new ChatTask(this, 42)).start();
               } else {
                  (new ChatTask(this, 41)).start();
               }
            } else if(this.hideBottomBar) {
               this.accepted = true;
               (new ChatTask(this, 47)).start();
               this.hideBottomBar = false;
               // Accepting an invite resets the chat view, recomputes bonus and creates a private
               // list only if none exists.
               this.handleInviteResponse(this.dialogText, true);
               this.previousState = 8;
               this.composing = false;
               this.confirmLeave = false;
               this.bottomBarEnabled = false;
               this.bottomBarIndex = 0;
               // This is how many message rows fit between the bars. With a 16-pixel top_bar and a
               // 24-pixel bottom_bar it is (208 - 32 - 24) / 16 = 9. The scroll limits and
               // getSelectedMessage both depend on it.
               this.bonus = (208 - 2 * this.loadImage("top_bar").getHeight() - this.loadImage("bottom_bar").getHeight()) / this.loadImage("top_bar").getHeight();
               this.messages = new Vector();
               if(this.buddies == null) {
                  this.buddies = new Vector();
                  this.selectedIndex = -1;
               }
            } else if(this.composing) {
               this.composing = false;
            } else {
               System.out.println(new StringBuffer().append("last current area: ").append(this.currentArea).toString());
               // While the avatar menu is open the area is not advanced. The switch then
               // re-applies the current area, which for area 0 closes the menu.
               if(!this.bottomBarEnabled) {
                  ++this.currentArea;
                  this.currentArea = this.wrapIndex(this.currentArea, 3);
               }

               System.out.println(new StringBuffer().append("current area: ").append(this.currentArea).toString());
               // The logs name the areas: 0 is the bottom bar, 1 the messages and 2 the top bar.
               switch(this.currentArea) {
               case 0:
                  if(this.bottomBarEnabled) {
                     this.bottomBarEnabled = false;
                  }

                  this.confirmLeave = false;
                  this.bottomBarFocus = true;
                  this.bottomBarIndex = 0;
                  this.deletePending = false;
                  System.out.println("bottom bar selected");
                  break;
               case 1:
                  this.confirmLeave = false;
                  this.bottomBarFocus = false;
                  this.bottomBarIndex = -1;
                  this.bottomBarEnabled = false;
                  System.out.println("messages area selected");
                  break;
               case 2:
                  // The top bar can take focus only when private messages exist. Every later use
                  // of buddies under confirmLeave relies on this.
                  if(this.buddies != null && !this.buddies.isEmpty()) {
                     this.confirmLeave = true;
                     this.bottomBarFocus = false;
                     this.bottomBarIndex = -1;
                     this.deletePending = false;
                     System.out.println("top bar selected");
                  } else {
                     this.confirmLeave = false;
                     this.bottomBarFocus = true;
                     this.currentArea = 0;
                     this.bottomBarIndex = 0;
                     System.out.println("bottom bar selected from top bar");
                  }
               }

               System.out.println(new StringBuffer().append("new current area: ").append(this.currentArea).toString());
            }

            this.repaint();
         } else {
            // while typing, digit keys 2, 4, 5, 6 and 8 only refresh the screen
            if(this.composing && (keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 53)) {
               this.repaint();
               return;
            }

            // These are the MIDP game actions: 1 is UP, 2 LEFT, 5 RIGHT, 6 DOWN and 8 FIRE.
            switch(this.getGameAction(keyCode)) {
            case 1:
               if(this.hasPending) {
                  // detailScroll changes in steps of 10. UP adds and DOWN subtracts, and atTop is
                  // cleared when either one moves it.
                  if(!this.atTop && this.detailScroll != 0) {
                     this.detailScroll += 10;
                  } else if(this.detailScroll < 0) {
                     this.atTop = false;
                     this.detailScroll += 10;
                  }
               } else if(this.confirmLeave && !this.deletePending) {
                  // Selection in the private list wraps around from the first entry to the last.
                  if(this.selectedIndex > 0) {
                     --this.selectedIndex;
                  } else {
                     this.selectedIndex = this.buddies.size() - 1;
                  }
               }
               break;
            case 2:
               if(this.composing) {
                  this.inputField.cursorLeft();
               } else if(this.bottomBarEnabled && !this.hasPending) {
                  --this.avatarMenuIndex;
                  this.avatarMenuIndex = this.wrapIndex(this.avatarMenuIndex, 5);
               } else if(this.confirmLeave) {
                  this.deletePending = false;
               } else if(this.bottomBarFocus) {
                  --this.bottomBarIndex;
                  this.bottomBarIndex = this.wrapIndex(this.bottomBarIndex, 3);
               }
               break;
            case 5:
               if(this.composing) {
                  this.repaint();
                  return;
               }

               if(this.confirmLeave) {
                  this.deletePending = true;
               } else if(this.bottomBarEnabled && !this.hasPending) {
                  ++this.avatarMenuIndex;
                  this.avatarMenuIndex = this.wrapIndex(this.avatarMenuIndex, 5);
               } else if(this.bottomBarFocus) {
                  ++this.bottomBarIndex;
                  this.bottomBarIndex = this.wrapIndex(this.bottomBarIndex, 3);
               }
               break;
            case 6:
               if(this.hasPending) {
                  if(!this.atTop) {
                     this.detailScroll -= 10;
                  } else if(this.detailScroll >= 0) {
                     this.atTop = false;
                     this.detailScroll -= 10;
                  }
               } else if(this.confirmLeave && !this.deletePending) {
                  // Moving down from the last entry wraps to the first.
                  if(this.buddies.size() - 1 > this.selectedIndex) {
                     ++this.selectedIndex;
                  } else {
                     this.selectedIndex = 0;
                  }
               }
               break;
            case 8:
               if(!this.bottomBarEnabled && !this.confirmLeave) {
                  switch(this.bottomBarIndex) {
                  case 0:
                     if(this.bottomBarFocus) {
                        this.composing = !this.composing;
                        if(!this.composing && !this.inputField.text.equals("")) {
                           System.out.println(new StringBuffer().append("Wysylam ").append(this.inputField.text).append(" --- ").append(this.bottomBarEnabled).toString());
                           // The width of 188 leaves room for the sender's name, which is drawn
                           // apart from the " : " text.
                           int[][] lines = BitmapFont.wrap(this.canvasState.encode(new StringBuffer().append(" : ").append(this.inputField.text).toString()), 188, font2);
                           synchronized(this.messages) {
                              this.messages.addElement(new MessageEntry(profile.name, profile.avatar, lines));
                              ++this.messageIndex;
                           }
                           (new ChatTask(this, 30)).start();
                        } else {
                           // This branch runs both when composing is switched on and when it is
                           // switched off with empty text. Either way the input restarts empty.
                           this.inputField = new TextInput("");
                           (new ChatTask(this, 32)).start();
                        }
                     }
                     break;
                  case 1:
                     this.buddyCount = this.buddyList.size();
                     if(this.buddyCount == 0) {
                        this.emptyList = true;
                     } else {
                        (new ChatTask(this, 39)).start();
                        this.scrollOffset = 0;
                        this.emptyList = false;
                        this.hasPending = false;
                     }

                     this.previousState = this.screenState;
                     this.screenState = 10;
                     break;
                  case 2:
                     this.editing = false;
                     // Adding a buddy starts at the last avatarFrames index before the country
                     // name is read.
                     this.countryIndex = avatarFrames.length - 1;
                     this.newBuddy = new Buddy();
                     this.newBuddy.country = this.getCountryName();
                     this.previousState = 8;
                     this.screenState = 11;
                     break;
                  default:
                     // bottomBarIndex is -1 whenever focus has left the bottom bar. Fire then hits
                     // the scroll-up arrow, the scroll-down arrow or a message line.
                     if(this.isPointInRect(208 - 2 * this.statusIcon.getWidth() - 1, 2 * this.loadImage("top_bar").getHeight() + 1, 2 * this.statusIcon.getWidth() + 1, 2 * this.statusIcon.getHeight() + 1)) {
                        // messageIndex is the last visible message. Scrolling back stops at bonus
                        // - 1, so a full page stays shown, and it only moves when there are more
                        // messages than fit.
                        if(this.messages.size() > this.bonus && this.messageIndex > this.bonus - 1) {
                           --this.messageIndex;
                           System.out.println(new StringBuffer().append("meassges: ").append(this.messageIndex).toString());
                        }
                     } else if(this.isPointInRect(208 - 2 * this.statusIcon.getWidth() - 1, 208 - this.loadImage("bottom_bar").getHeight() - 2 * this.statusIcon.getHeight() - 1, 2 * this.statusIcon.getWidth() + 1, 2 * this.statusIcon.getHeight() + 1)) {
                        if(this.messages.size() > this.bonus && this.messageIndex < this.messages.size() - 1) {
                           ++this.messageIndex;
                        }
                     } else if(this.isPointInRect(0, this.loadImage("top_bar").getHeight(), 208, 208 - this.loadImage("top_bar").getHeight() - this.loadImage("bottom_bar").getHeight())) {
                        this.selectedName = this.getSelectedMessage();
                        System.out.println(this.selectedName);
                     }
                  }
               } else if(this.deletePending) {
                  // In delete mode, fire asks for confirmation before the entry under the
                  // selection is removed.
                  this.selectedName = this.getSelectedPrivateMessage2();
                  this.dialogText2 = new StringBuffer().append("Delete message from ").append(this.selectedName).append("?").toString();
                  this.deleteConfirm = true;
               } else if(this.confirmLeave && !this.composing && !this.isPointInRect(208 - iconWidth, 0, iconWidth, this.loadImage("menu_icons").getHeight())) {
                  this.selectedName = this.getSelectedPrivateMessage2();
                  // Replying is refused when the sender has blocked this user. The notice stays
                  // for as long as messageTime allows.
                  if(!this.blockedBy.containsKey(this.selectedName)) {
                     System.out.println(new StringBuffer().append("select private message from: ").append(this.selectedName).toString());
                     this.composing = true;
                     this.avatarMenuIndex = 0;
                     this.inputField = new TextInput("");
                     (new ChatTask(this, 32)).start();
                  } else {
                     this.errorMessage = new StringBuffer().append(this.selectedName).append(" has blocked you").toString();
                     this.messageTime = System.currentTimeMillis();
                  }
               } else if(this.bottomBarEnabled && !this.confirmLeave) {
                  System.out.println(new StringBuffer().append("avatar option: ").append(this.avatarMenuIndex).toString());
                  switch(this.avatarMenuIndex) {
                  case 0:
                     if(!this.blockedBy.containsKey(this.selectedName)) {
                        this.composing = !this.composing;
                        if(!this.composing && !this.inputField.text.equals("")) {
                           int[][] lines = BitmapFont.wrap(this.canvasState.encode(new StringBuffer().append(" : ").append(this.inputField.text).toString()), 188, font2);
                           synchronized(this.messages) {
                              this.messages.addElement(new MessageEntry(profile.name, profile.avatar, lines));
                              ++this.messageIndex;
                           }
                           (new ChatTask(this, 30)).start();
                        } else {
                           this.inputField = new TextInput("");
                           (new ChatTask(this, 32)).start();
                        }
                     } else {
                        this.errorMessage = new StringBuffer().append(this.selectedName).append(" has blocked you").toString();
                        this.messageTime = System.currentTimeMillis();
                     }
                     break;
                  case 1:
                     if(!this.avatarLoaded) {
                        (new ChatTask(this, 33)).start();
                     } else if(this.avatarLoaded && this.avatarReady) {
                        (new ChatTask(this, 33)).start();
                     }
                     break;
                  case 2:
                     if(this.selectedName != null && !"".equals(this.selectedName)) {
                        this.dialogText2 = new StringBuffer().append("Add ").append(this.selectedName).append(" to your buddies?").toString();
                        this.addBuddyPending = true;
                     }
                     break;
                  case 3:
                     if(this.blockedUsers.contains(this.selectedName)) {
                        this.dialogText2 = new StringBuffer().append("Unblock ").append(this.selectedName).append("?").toString();
                     } else {
                        this.dialogText2 = new StringBuffer().append("Block ").append(this.selectedName).append("?").toString();
                     }

                     this.blockPending = true;
                     break;
                  case 4:
                     this.dialogText2 = new StringBuffer().append("Invite ").append(this.selectedName).append(" to your home?").toString();
                     this.confirmDelete = true;
                  }
               } else if(this.confirmLeave && this.composing) {
                  this.composing = !this.composing;
                  if(!this.composing && !this.inputField.text.equals("")) {
                     System.out.println(new StringBuffer().append("Wysylam ").append(this.inputField.text).append(" --- ").append(this.bottomBarEnabled).toString());
                     int[][] lines = BitmapFont.wrap(this.canvasState.encode(new StringBuffer().append(" : ").append(this.inputField.text).toString()), 188, font2);
                     synchronized(this.messages) {
                        this.messages.addElement(new MessageEntry(profile.name, profile.avatar, lines));
                        ++this.messageIndex;
                     }
                     (new ChatTask(this, 30)).start();
                  }

                  this.confirmLeave = true;
                  this.bottomBarFocus = false;
                  this.currentArea = 2;
               }

               // A press on the top-right icon deletes the selected private message without
               // confirmation, using the same index rules as the confirmed delete.
               if(this.isPointInRect(208 - iconWidth, 0, iconWidth, this.loadImage("menu_icons").getHeight())) {
                  synchronized(this.buddies) {
                     if(this.buddies.size() - 1 > this.selectedIndex) {
                        this.buddies.removeElementAt(this.selectedIndex);
                     } else if(this.buddies.size() > 0) {
                        this.buddies.removeElementAt(this.selectedIndex);
                        --this.selectedIndex;
                     }
                  }

                  if(this.buddies.size() - 1 > this.selectedIndex) {
                     ++this.selectedIndex;
                  }
               }
            }

            this.repaint();
         }
      }
   }

   private String getSelectedMessage() {
      System.out.println("getselected message");
      if(!this.messages.isEmpty()) {
         int index = 0;
         int lineSum = 0;
         // Only the last bonus messages are on screen, so the walk starts at messageIndex - bonus
         // + 1. With messageIndex 12 and bonus 9 it starts at message 4, and it picks the first
         // message whose running line total passes visibleLines.
         if(this.messageIndex + 1 > this.bonus) {
            index = this.messageIndex - this.bonus + 1;
         }

         // This is the number of text rows between the two top-bar heights and handY. With a
         // 16-pixel top_bar, (104 - 32) / 16 = 4, so the message crossing the fifth row is the one
         // selected.
         int visibleLines = (this.handY - 2 * this.loadImage("top_bar").getHeight()) / this.loadImage("top_bar").getHeight();
         if(this.messages.size() == 0) {
            return null;
         } else {
            for(; index < this.messages.size(); ++index) {
               lineSum += ((MessageEntry)this.messages.elementAt(index)).lineCount;
               if(lineSum > visibleLines) {
                  String text;
                  // An empty sender or the user's own name still returns the name, but the avatar
                  // menu is opened only for another user's message.
                  if((text = ((MessageEntry)this.messages.elementAt(index)).sender) != null && !"".equals(text) && !profile.name.equals(text)) {
                     this.bottomBarEnabled = true;
                     this.confirmLeave = false;
                     this.bottomBarFocus = true;
                     this.currentArea = 0;
                     this.avatarMenuIndex = 0;
                     System.out.println(new StringBuffer().append("set bottomBarEnabled ").append(this.bottomBarFocus).toString());
                  }

                  this.repaint();
                  return text;
               }
            }

            this.bottomBarEnabled = false;
            return null;
         }
      } else {
         this.bottomBarEnabled = false;
         return null;
      }
   }

   private String getSelectedPrivateMessage2() {
      System.out.println("getSelectedPrivateMessage()");
      if(!this.buddies.isEmpty()) {
         if(!this.deletePending) {
            this.bottomBarFocus = true;
            this.currentArea = 0;
         }

         // Callers must ensure selectedIndex points into buddies. Outside delete mode, focus moves
         // to the bottom bar for the reply.
         return ((MessageEntry)this.buddies.elementAt(this.selectedIndex)).sender;
      } else {
         this.bottomBarEnabled = false;
         return null;
      }
   }

   private String findTouchedBuddy() {
      if(this.users != null && !this.users.isEmpty()) {
         Enumeration e = this.users.elements();
         while(e.hasMoreElements()) {
            Buddy b = (Buddy)e.nextElement();
            // Each buddy's hit box is 17 by 45 pixels at its position, shifted by the scroll
            // offset and pushed below the top bar.
            if(this.isPointInRect(b.x - this.scrollX, b.y - this.scrollY + this.loadImage("top_bar").getHeight(), 17, 45)) {
               return b.name;
            }
         }

      }
      return null;
   }


   private void openUrl(String url) {
      Object httpUrl = null;
      String fullUrl;
      if(!url.startsWith("http://")) {
         fullUrl = new StringBuffer().append("http://").append(url).toString();
      } else {
         fullUrl = url;
      }

      try {
         this.midlet.platformRequest(fullUrl);
      } catch (ConnectionNotFoundException var5) {
         ConnectionNotFoundException err = var5;
         err.printStackTrace();
      }

   }

   public final void markBlocked(String name) {
      try {
         System.out.println(new StringBuffer().append("Zablokowal mnie: ").append(name).toString());
         // The name is stored as both key and value, so containsKey and contains both find it.
         this.blockedBy.put(name, name);
         this.errorMessage = new StringBuffer().append(name).append(" has blocked you").toString();
         this.messageTime = System.currentTimeMillis();
      } catch (Exception var3) {
         Exception err = var3;
         err.printStackTrace();
      }

   }

   public final void removeBlock(String name) {
      try {
         if(this.blockedBy.containsKey(name)) {
            this.blockedBy.remove(name);
         }
      } catch (Exception var3) {
         Exception err = var3;
         err.printStackTrace();
      }

   }

   public final void addChatMessage(String user, String message) {
      try {
         ++this.messageIndex;
         // In state 7 the text goes to the sender's Buddy through showMessage instead of the list,
         // and messages with no sender are ignored there.
         if(this.screenState != 7) {
            if(!"".equals(user)) {
               this.errorText2 = new StringBuffer().append(" : ").append(message).toString();
            } else {
               this.errorText2 = message;
            }

            // The wrap width is 190 less the sender's name width. An empty user marks a system
            // line, which gets no " : " prefix and no avatar.
            int[][] lines = BitmapFont.wrap(this.canvasState.encode(this.errorText2), 190 - this.font.stringWidth(user), font2);
            synchronized(this.messages) {
               if(!"".equals(user)) {
                  // A sender missing from users throws inside the try. The message is then
                  // dropped, and only the stack trace is printed.
                  this.messages.addElement(new MessageEntry(user, ((Buddy)this.users.get(user)).avatar, lines));
               } else {
                  this.messages.addElement(new MessageEntry(user, lines));
               }
            }

            // The view jumps to the newest message, replacing the increment made above.
            this.messageIndex = this.messages.size() - 1;
         } else {
            if(user == null || "".equals(user)) {
               return;
            }

            ((Buddy)this.users.get(user)).showMessage(message);
         }
      } catch (Exception var7) {
         Exception err = var7;
         err.printStackTrace();
      }

   }

   public final void receivePrivateMessage(String user, String text) {
      try {
         System.out.println("RECEIVE PRIVATE MESSAGES");
         this.errorText2 = new StringBuffer().append(user).append(": ").append(text).toString();
         int[][] lines = BitmapFont.wrap(this.canvasState.encode(this.errorText2), 208 - 4 * buddyIconWidth, font2);
         if(this.buddies != null) {
            synchronized(this.buddies) {
               this.buddies.addElement(new MessageEntry(user, lines));
               ++this.selectedIndex;
               // The selection always jumps to the newest private message.
               this.selectedIndex = this.buddies.size() - 1;
            }
         } else {
            System.out.println("privatemessages null");
            this.buddies = new Vector();
            synchronized(this.buddies) {
               this.buddies.addElement(new MessageEntry(user, lines));
               ++this.selectedIndex;
               this.selectedIndex = this.buddies.size() - 1;
            }
         }

         this.animStart = System.currentTimeMillis();
      } catch (Exception var8) {
         Exception err = var8;
         err.printStackTrace();
      }

      // Outside states 7 and 8, task 7 starts if showBack is clear, and task 26 also starts if the
      // history has not been loaded yet. Otherwise the screen is just repainted.
      if(this.screenState != 7 && this.screenState != 8) {
         if(!this.showBack) {
            this.inRoom = true;
            this.showBack = false;
            debugMode = false;
            (new ChatTask(this, 7)).start();
            if(!this.historyLoaded) {
               (new ChatTask(this, 26)).start();
            }
         } else {
            this.repaint();
         }
      }

   }

   public final void receiveInvite(String data) {
      try {
         System.out.println(new StringBuffer().append("Received invite from ").append(data).toString());
         // The invite is "name;flag". The name is taken before the first ';'. homeType is true
         // only when the rest is exactly "true". With no ';', substring throws, and the invite is
         // dropped after the stack trace.
         this.dialogText = data.substring(0, data.indexOf(";"));
         // An invite from a blocked user gets no dialog; it only starts task 41 for that name.
         if(this.blockedUsers.containsKey(this.dialogText)) {
            this.selectedName = this.dialogText;
            (new ChatTask(this, 41)).start();
         } else {
            this.homeType = "true".equals(data.substring(data.indexOf(";") + 1, data.length()));
            System.out.println(new StringBuffer().append("from: ").append(data).toString());
            System.out.println(new StringBuffer().append("hometype: ").append(this.homeType).toString());
            this.dialogText2 = new StringBuffer().append("You are invited to ").append(this.dialogText).append("'s home. Go?").toString();
            this.hideBottomBar = true;
            this.repaint();
         }
      } catch (Exception var4) {
         Exception err = var4;
         err.printStackTrace();
      }

   }
}
