package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Full-screen canvas that draws the 208 x 208 chat screens, chosen by screenState, handles their
 * keys, and keeps the profile, buddy list, block list and avatar look in record stores.
 */
public final class ChatCanvas extends FullCanvas {
   private static final int[][] layoutTable = new int[][]{
      {0, 156, 159, 83, 359, 161},
      {0, 0, 0, 0},
      {0, 0, 0, 0},
      {0, 116, 123, 64, 299, 153, 359, 112},
      {0, 83, 129, 24, 190, 50, 250, 24, 359, 65},
      {0, 128, 130, 66, 191, 90, 233, 72, 359, 125}
   };
   private static int highlightColor = 16711422;
   private static int textColor = 0;
   public Hashtable imageCache = new Hashtable();
   
   /**
    * 104 is half of the 208 px canvas size used throughout the drawing code.
    */
   private int centerX = 104;
   private int handY = 104;
   public static boolean cursorBlink = false;
   private BitmapFont font;
   private static BitmapFont font2;
   private CanvasState canvasState;
   private Session session = null;
   private static Avatar profile = null;
   private boolean dirty = false;
   private int focusLevel = 1;
   private int currentScreen = focusLevel;
   private int frameDelay2 = 8;
   private static boolean busy = false;
   private int screenState = -1;
   private static int[] pixelBuffer = null;
   private static int iconWidth;
   private Image bottomBar = null;
   private Image statusIcon = null;
   private static int[] frameHeights;
   private static int[][] menuItemWidths;
   private int menuSelection = 0;
   private boolean editing = false;
   private long messageTime;
   private TextInput inputField;
   private boolean confirmDelete2 = false;
   private int[][] aboutText = null;
   public int contentHeight;
   public int selectedRow;
   private int scrollOffset3 = 0;
   private int[] iconPixels   = null;
   private boolean connecting2;
   private String lastSubmitted = null;
   private boolean animating = false;
   private int accentColor = 5218225;
   private boolean historyLoaded;
   private boolean hideBottomBar = false;
   private int previousState = -1;
   private Hashtable blockedUsers = new Hashtable();
   private boolean showBack = false;
   private int roomEditStep = 0;
   private String caption;
   private String country;
   private int scrollOffset = 0;
   private Vector buddyList = new Vector();
   private Vector rooms = null;
   public boolean connecting = false;
   private String errorMessage = null;
   private String dialogText2;
   private int detailScroll = 0;
   private boolean avatarLoaded2 = false;
   private boolean avatarDirty = false;
   private Image avatarImage = null;
   public byte[] avatarBytes = null;

   private void handleMenuKey(int i) {
      // The soft keys set screen 12 and selection 6 but do not return, so the game-action switch
      // below still runs for the same key code.
      if(i == -6 || i == 6) {
         screenState = 12;
         menuSelection = 6;
      }

      switch(this.getGameAction(i)) {
      case 1:
         if(!this.editing) {
            // Moving up from entry 0 wraps to the last entry, menuItemWidths.length - 1. Moving
            // down from the last entry wraps back to 0.
            menuSelection = menuSelection == 0?(screenState == 19?menuItemWidths.length - 1:menuItemWidths.length - 1):menuSelection - 1;
         }
         break;
      case 6:
         if(!this.editing) {
            menuSelection = menuSelection == (screenState == 19?menuItemWidths.length - 1:menuItemWidths.length - 1)?0:menuSelection + 1;
         }
         break;
      case 8:
         switch(menuSelection) {
         case 0:
            (new ChatTask(this, 52)).start();
            (new ChatTask(this, 48)).start();
            screenState = 20;
            this.repaint();
            return;
         case 1:
            // The previous avatar data is dropped and a collection requested before the camera
            // starts, so the old image is not held during capture.
            this.avatarBytes = null;
            this.avatarImage = null;
            this.avatarLoaded2 = false;
            this.avatarDirty = false;
            this.errorMessage = null;
            System.gc();
            screenState = 15;
            this.repaint();
            this.startCamera();
            this.repaint();
            return;
         default:
            this.repaint();
            return;
         }
      }

      this.repaint();
   }

   private void drawAvatarMenu(Graphics g0) {
      g0.setColor(5218225);
      g0.fillRect(0, 0, 208, 208);
      g0.setColor(highlightColor);
      g0.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      g0.setColor(highlightColor);
      BitmapFont font0 = this.font;
      font0.draw(g0, frameHeights, (208 - this.font.measureWidth(frameHeights)) >> 1, 20);
      if(this.avatarImage != null) {
         // (208 - size) >> 1 centres the image on the 208 x 208 canvas. Anchor 20 is TOP|LEFT.
         g0.drawImage(this.avatarImage, (208 - this.avatarImage.getWidth()) >> 1, (208 - this.avatarImage.getHeight()) >> 1, 20);
         if(!this.confirmDelete2) {
            BitmapFont font1 = this.font;
            // Anchor 40 is BOTTOM|RIGHT, so the label sits in the bottom-right corner at 207, 207.
            font1.draw(g0, this.canvasState.localize("Delete"), 207, 207, 40);
         }
      }

      if(this.confirmDelete2) {
         if(this.avatarImage != null) {
            this.paintTextMessage(g0, this.dialogText2);
            this.drawWrappedText(g0, "NO", this.font, (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth()) >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawWrappedText(g0, "YES", this.font, 208 - (this.font.measureWidth("YES") / 2) - 1, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
         }
      } else {
         g0.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
      }

      // An error stays on this screen for 3 seconds after messageTime.
      if(this.errorMessage != null && System.currentTimeMillis() - this.messageTime < 3000L) {
         this.paintMessage(g0);
      }

   }

   /**
    * Handles keys on the avatar screen, where the right soft key asks before deleting and the left
    * soft key cancels or leaves.
    */
   private void handleAvatarKey(int keyCode) {
      if(keyCode != -6 && keyCode != 6) {
         if(keyCode == -7 || keyCode == 7) {
            // The right soft key first only asks for confirmation. A second press starts task 53,
            // and only while an image is shown.
            if(!this.confirmDelete2) {
               this.dialogText2 = "Delete your avatar image?";
               this.confirmDelete2 = true;
            } else if(this.avatarImage != null && this.confirmDelete2) {
               (new ChatTask(this, 53)).start();
               this.confirmDelete2 = false;
            }
         }
      } else if(this.confirmDelete2) {
         // While the confirmation is open, the left soft key just cancels it. Otherwise it leaves
         // for screen 19 and drops the loaded image.
         this.confirmDelete2 = false;
      } else {
         this.dialogText2 = null;
         screenState = 19;
         menuSelection = 0;
         this.avatarImage = null;
         System.gc();
      }

      this.repaint();
   }

   /**
    * Fills the static profile from record 1 of "Profile", so profile must be assigned before this
    * runs. If reading fails partway, the fields already read keep their new values and the rest
    * keep their old ones.
    */
   public static void loadProfile() {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("Profile", false);
         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         // Fields are read in exactly the order saveProfile writes them: name, status, soundOn,
         // level, country, title, then busy. Changing one method without the other misreads every
         // later field.
         profile.name = in.readUTF();
         profile.status = in.readUTF();
         profile.soundOn = in.readBoolean();
         profile.level = in.readInt();
         profile.country = in.readUTF();
         profile.title = in.readUTF();
         busy = in.readBoolean();
         in.close();
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreNotOpenException closeError) {
               closeError.printStackTrace();
            } catch (RecordStoreException closeError) {
               closeError.printStackTrace();
            }
         }
      } catch (IOException e) {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreNotOpenException closeError) {
               closeError.printStackTrace();
            } catch (RecordStoreException closeError) {
               closeError.printStackTrace();
            }
         }
      } catch (Exception e) {
         if(store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreNotOpenException closeError) {
               closeError.printStackTrace();
            } catch (RecordStoreException closeError) {
               closeError.printStackTrace();
            }
         }
         e.printStackTrace();
      }
   }

   public static void saveProfile() {
      try {
         // The old store is deleted first so the single new record is record 1 of a fresh store,
         // which is the id loadProfile reads. When no store exists yet, the deletion throws, is
         // only logged, and saving still goes ahead.
         RecordStore.deleteRecordStore("Profile");
      } catch (RecordStoreException e) {
         System.out.println("wyjatek profile");
         e.printStackTrace();
      }

      try {
         RecordStore store = RecordStore.openRecordStore("Profile", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeUTF(profile.name);
         out.writeUTF(profile.status);
         out.writeBoolean(profile.soundOn);
         out.writeInt(profile.level);
         out.writeUTF(profile.country);
         out.writeUTF(profile.title);
         out.writeBoolean(busy);
         store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
         out.close();
         store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void loadBuddyList() {
      try {
         DataInputStream in = null;
         RecordStore store;
         if((store = RecordStore.openRecordStore("BuddyList", false)) == null) {
            return;
         }

         int count;
         if((count = store.getNumRecords()) == 0) {
            store.closeRecordStore();
            return;
         }

         // The current list is replaced only when the store has at least one record. A missing or
         // empty store leaves the list in memory as it was.
         this.buddyList = new Vector();

         // Record ids 1..count are read in order, so the list keeps the order it was saved in.
         for(int recordId = 1; recordId < count + 1; ++recordId) {
            byte[] record = store.getRecord(recordId);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            in = new DataInputStream(bytes);
            Avatar buddy = new Avatar();
            buddy.name = in.readUTF();
            this.buddyList.addElement(buddy);
         }

         in.close();
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         return;
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void loadBlockList() {
      try {
         DataInputStream in = null;
         RecordStore store;
         if((store = RecordStore.openRecordStore("BlockList", false)) == null) {
            return;
         }

         int count;
         if((count = store.getNumRecords()) == 0) {
            store.closeRecordStore();
            return;
         }

         this.blockedUsers = new Hashtable();

         for(int recordId = 1; recordId < count + 1; ++recordId) {
            byte[] record = store.getRecord(recordId);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            in = new DataInputStream(bytes);
            String userName = in.readUTF();
            // The name is both key and value, so the table works as a set and duplicate names
            // collapse into one entry.
            this.blockedUsers.put(userName, userName);
         }

         in.close();
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         return;
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void saveBuddyList() {
      try {
         // Deleting and recreating the store keeps record ids contiguous from 1, which the loaders
         // rely on when they read ids 1 to getNumRecords().
         RecordStore.deleteRecordStore("BuddyList");
      } catch (RecordStoreException e) {
         System.out.println("wyjatek buddy");
         e.printStackTrace();
      }

      try {
         RecordStore store = RecordStore.openRecordStore("BuddyList", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         int size = this.buddyList.size();

         // one record per buddy
         for(int index = 0; index < size; ++index) {
            Avatar buddy = (Avatar)this.buddyList.elementAt(index);
            out.writeUTF(buddy.name);
            store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            out.flush();
            // The buffer is reset after each addRecord so every record holds one name, not all the
            // names written so far.
            bytes.reset();
         }

         out.close();
         store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void saveBlockList() {
      try {
         RecordStore.deleteRecordStore("BlockList");
      } catch (RecordStoreException e) {
         System.out.println("wyjatek buddy");
         e.printStackTrace();
      }

      try {
         RecordStore store = RecordStore.openRecordStore("BlockList", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         Enumeration enumeration = this.blockedUsers.elements();

         // one record per blocked user
         while(enumeration.hasMoreElements()) {
            String userName = (String)enumeration.nextElement();
            out.writeUTF(userName);
            store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            out.flush();
            bytes.reset();
         }

         out.close();
         store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void loadAvatarLook() {
      try {
         RecordStore store;
         if((store = RecordStore.openRecordStore("AvatarLook", false)) == null) {
            return;
         }

         if(store.getNumRecords() == 0) {
            store.closeRecordStore();
            return;
         }

         byte[] record = store.getRecord(1);
         ByteArrayInputStream bytes = new ByteArrayInputStream(record);
         DataInputStream in = new DataInputStream(bytes);
         // The four styles are read in the order saveAvatarLook writes them: hair, shirt, legs,
         // body.
         profile.hairStyle = in.readInt();
         profile.shirtStyle = in.readInt();
         profile.legsStyle = in.readInt();
         profile.bodyStyle = in.readInt();
         in.close();
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         return;
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void saveAvatarLook() {
      try {
         RecordStore.deleteRecordStore("AvatarLook");
      } catch (RecordStoreException e) {
         System.out.println("wyjatek avatar");
         e.printStackTrace();
      }

      try {
         RecordStore store = RecordStore.openRecordStore("AvatarLook", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         int size = this.buddyList.size();
         System.out.println("zapisuje " + size + " rekordow");
         out.writeInt(profile.hairStyle);
         out.writeInt(profile.shirtStyle);
         out.writeInt(profile.legsStyle);
         out.writeInt(profile.bodyStyle);
         store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
         out.flush();
         bytes.reset();
         out.close();
         store.closeRecordStore();
      } catch (RecordStoreNotOpenException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void drawMainMenu2(Graphics g0) {
      g0.setColor(5218225);
      g0.fillRect(0, 0, 208, 208);
      g0.setColor(highlightColor);
      g0.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      g0.drawImage(this.loadImage("gw-logo"), (208 - this.loadImage("gw-logo").getWidth()) >> 1, 13, 20);
      if(this.showBack) {
         g0.drawImage(this.loadImage("back_button"), (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth()) >> 2, 208 - (this.loadImage("bottom_bar").getHeight() / 2), 3);
      } else {
         g0.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
      }

      // Each line takes the font height plus 1 px, the same spacing value passed as the last
      // drawLines argument.
      this.contentHeight = this.aboutText.length * (font2.lineHeight + 1);
      // The visible text area is 168 minus 4/3 of the bottom bar height. For example, a 30 px bar
      // gives 168 - 40 = 128 px, and the thumb is then 128 / 4 = 32 px tall.
      this.selectedRow = 168 - 4 * this.bottomBar.getHeight() / 3;
      // scroll bar thumb size and position
      int thumbHeight = this.selectedRow / 4;
      // Maps the scroll range onto the free track. With content 200 and viewport 128, the maximum
      // scroll is 72. At scroll 72 the offset is 72 * (128 - 32) / 72 = 96, so the thumb ends
      // exactly at the bottom of the track.
      int thumbOffset = this.detailScroll * (this.selectedRow - thumbHeight) / (this.contentHeight - this.selectedRow);
      // The clip keeps the scroll bar and the text inside the 40 px high band below the logo.
      g0.setClip(0, 40, 208, this.selectedRow);
      g0.fillRect(208 - this.statusIcon.getWidth() + 2, 38, this.statusIcon.getWidth() - 3, this.selectedRow + 2);
      g0.setColor(this.accentColor);
      g0.fillRect(208 - this.statusIcon.getWidth() + 3, 40 + thumbOffset, this.statusIcon.getWidth() - 5, thumbHeight);
      g0.setColor(highlightColor);
      // Text starts above the band by detailScroll pixels, so scrolling moves it up and the clip
      // hides what falls outside.
      this.drawLines(g0, this.aboutText, 6, 40 - this.detailScroll, font2, 1);
   }

   private void handleScrollKey(int i) {
      if(i != -6 && i != 6) {
         switch(getGameAction(i)) {
         case 1:
            detailScroll -= font2.lineHeight;
            // Scrolling up moves one line at a time and stops at the top.
            if(detailScroll < 0) {
               detailScroll = 0;
            }
            break;
         case 6:
            int maxScroll = contentHeight - selectedRow;
            int step = font2.lineHeight;
            if(contentHeight > contentHeight - maxScroll) {
               // Scrolling down is capped at contentHeight - selectedRow, so the last line stops
               // at the bottom of the viewport.
               detailScroll = Math.min(detailScroll + step, maxScroll);
            }
            break;
         }
         repaint();
         return;
      } else {
         // The scroll position is reset so the text opens at the top next time.
         screenState = 3;
         detailScroll = 0;
         repaint();
      }
   }

   private void drawChatScreen(Graphics g0) {
      BitmapFont font2 = ChatCanvas.font2;
      this.loadImage("bar").getHeight();
      g0.setColor(accentColor);
      g0.fillRect(0, 0, 208, 208);
      g0.setColor(highlightColor);
      g0.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      if(this.session.loggedIn && this.rooms != null) {
         if(!this.animating && !this.connecting2) {
            this.drawRoomList(g0);
         }

         // Here an error stays for 5 seconds, and while it shows it replaces the password prompt.
         if(this.errorMessage != null && System.currentTimeMillis() - this.messageTime < 5000L) {
            this.paintMessageAt(g0, 104 - this.font.lineHeight);
         } else if(this.animating) {
            this.paintTextMessageAt(g0, this.dialogText2, 69);
            // The input box spans x 52 to 156, centred on the 208 px width.
            g0.fillRect(52, 104, 104, font2.lineHeight + 2);
            g0.setColor(textColor);
            g0.drawRect(52, 104, 104, font2.lineHeight + 2);
            this.inputField.tick();
            // The "|" cursor is drawn only while cursorBlink is set and the input mode is not 2.
            if(this.inputField.mode != 2 && (cursorBlink)) {
               this.drawWrappedText(g0, this.inputField.text + "|", font2, 55, 105, false);
            } else {
               this.drawWrappedText(g0, this.inputField.text, font2, 55, 105, false);
            }
         }

         if(this.connecting2) {
            g0.setColor(highlightColor);
            this.paintMessageDataAt(g0, iconPixels, 104 - this.font.lineHeight);
            this.drawPerson(g0, profile);
         }
      } else {
         if(this.connecting) {
            g0.setColor(highlightColor);
            this.paintTextMessageAt(g0, "Connecting", 104 - this.font.lineHeight);
            this.drawPerson(g0, profile);
         }

         if(!this.connecting && this.errorMessage != null) {
            this.paintMessageAt(g0, 104 - this.font.lineHeight);
         }

         if(this.connecting2) {
            g0.setColor(highlightColor);
            this.paintMessageDataAt(g0, iconPixels, 104 - this.font.lineHeight);
            this.drawPerson(g0, profile);
         }
      }

      if(this.showBack) {
         g0.drawImage(this.loadImage("back_button"), (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth()) >> 2, 208 - (this.loadImage("bottom_bar").getHeight() / 2), 3);
      } else if(!this.hideBottomBar) {
         g0.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
      }

   }

   /**
    * Handles keys on the room list. Row 0 and row 1 are fixed entries and rooms follow from row 2.
    */
   private void handleRoomListKey(int i) {
      if(i != -6 && i != 6) {
         if(this.rooms == null) {
            return;
         } else if(i == 53 && this.editing) {
            this.repaint();
            return;
         } else if(i == 52 && this.editing) {
            this.repaint();
            return;
         } else {
            switch(this.getGameAction(i)) {
            case 1:
               if(this.rooms != null && !this.editing) {
                  if(this.scrollOffset3 == 0) {
                     // Moving up from the first row wraps to the last row, rooms.size() + 1, and
                     // moving down from the last row wraps back to row 0.
                     this.scrollOffset3 = this.rooms.size() + 1;
                  } else {
                     --this.scrollOffset3;
                  }
               }
               break;
            case 2:
               if(this.animating) {
                  this.inputField.clear();
               }
               break;
            case 6:
               if(this.rooms != null && !this.editing) {
                  if(this.scrollOffset3 == this.rooms.size() + 1) {
                     this.scrollOffset3 = 0;
                  } else {
                     ++this.scrollOffset3;
                  }
               }
               break;
            case 8:
               if(this.editing) {
                  this.editing = false;
                  this.animating = false;
                  // The typed password is kept in lastSubmitted before task 29 starts.
                  this.lastSubmitted = this.inputField.text;
                  (new ChatTask(this, 29)).start();
                  this.enterRoom();
                  // Task 26 is started only while historyLoaded is false.
                  if(!this.historyLoaded) {
                     (new ChatTask(this, 26)).start();
                  }

                  return;
               } else {
                  switch(this.scrollOffset3) {
                  case 0:
                     (new ChatTask(this, 29)).start();
                     this.enterRoom();
                     this.repaint();
                     return;
                  case 1:
                     this.country = null;
                     this.caption = null;
                     this.roomEditStep = 0;
                     this.previousState = 5;
                     screenState = 14;
                     this.inputField = new TextInput("");
                     this.repaint();
                     return;
                  default:
                     if(this.rooms != null && !this.rooms.isEmpty()) {
                        int index = 0;
                        Enumeration enumeration = this.rooms.elements();

                        // the first two rows are fixed entries, rooms start at row 2
                        while(true) {
                           if(enumeration.hasMoreElements()) {
                              Room room = (Room)enumeration.nextElement();
                              // The selected row maps to room index scrollOffset3 - 2. Only a
                              // private room at that index breaks out to ask for a password. Any
                              // other room lets the enumeration run to its end.
                              if(index != this.scrollOffset3 - 2 || !room.isPrivate) {
                                 ++index;
                                 continue;
                              }

                              System.out.println("PRIVATE ROOM");
                              this.inputField = new TextInput("");
                              this.editing = true;
                              (new ChatTask(this, 32)).start();
                              this.animating = true;
                              this.dialogText2 = "Password required";
                           }

                           // Reached when no password prompt was opened, so the room is entered
                           // straight away.
                           if(!this.animating) {
                              (new ChatTask(this, 29)).start();
                              this.enterRoom();
                              if(!this.historyLoaded) {
                                 (new ChatTask(this, 26)).start();
                              }
                           }

                           this.repaint();
                           return;
                        }
                     }

                     return;
                  }
               }
            }

            this.repaint();
         }
      } else {
         // The soft key first closes an open password prompt and stays on the list. Only with no
         // prompt open does it go back to screen 3.
         this.errorMessage = null;
         if(this.animating) {
            this.editing = false;
            this.animating = false;
         } else {
            screenState = 3;
         }

         this.repaint();
      }
   }

}
