package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws every screen on a fixed 208 by 208 area.
 */
public final class ChatCanvas extends FullCanvas {
   private static final int[][] layoutTable = {{0, 156, 159, 83, 359, 161}, {0, 0, 0, 0}, {0, 0, 0, 0},
         {0, 116, 123, 64, 299, 153, 359, 112}, {0, 83, 129, 24, 190, 50, 250, 24, 359, 65},
         {0, 128, 130, 66, 191, 90, 233, 72, 359, 125}};
   private static int highlightColor = 16711422;
   private static int textColor = 0;
   public Hashtable imageCache = new Hashtable();
   public static boolean cursorBlink = false;
   private BitmapFont font;
   private static BitmapFont font2;
   private static Buddy profile = null;
   private int currentScreen = initialScreen;
   private int frameDelay2 = 8;
   private static boolean busy = false;
   private int screenState = -1;
   private static int[] pixelBuffer = null;
   private static int[] bottomBarIcons;
   private static int[] labelChars;
   private static int iconWidth;
   private Image bottomBar = null;
   private Image statusIcon = null;
   private Image arrowImage = null;
   private Image selectorImage = null;
   private static int[][] cellRows;
   private static int[][] avatarFrames;
   private static int[] alertArray;
   private int countryIndex = 0;
   private boolean editing = false;
   private boolean alertVisible;
   private long messageTime;
   private TextInput inputField;
   private boolean connected = false;
   private String lastSubmitted = null;
   private boolean animating = false;
   private boolean bottomBarEnabled = false;
   private boolean hideBottomBar = false;
   private Vector buddies = null;
   private int selectedIndex = -1;
   private int previousState = -1;
   private int scrollX;
   private int scrollY;
   private int gridX;
   private int gridY;
   private int gridWidth;
   private int gridHeight;
   private int bottomBarIndex = 0;
   private boolean composing = false;
   private boolean addBuddyPending = false;
   private int bonus;
   private Vector messages = new Vector();
   private int pendingPosition;
   private Buddy activeMenu = null;
   private String selectedName;
   private Hashtable blockedBy = new Hashtable();
   private boolean confirmLeave = false;
   private boolean showBack = false;
   private static int buddyIconWidth;
   private static int buddyListTopMargin;
   private int scrollOffset = 0;
   private boolean aboutMode = false;
   private static int rowHeight;
   private Vector buddyList = new Vector();
   private String errorMessage = null;
   private int menuIndex2 = 0;
   private Buddy newBuddy = null;
   private boolean moving = false;
   private int genderIndex = 0;
   private Vector buddyEntries;
   private int[] emptyMessage;
   private String dialogText2;
   private int scrollRow;

   private void paintMainMenu(Graphics graphics) {
      BitmapFont smallFont = font2;
      graphics.setColor(5218225);
      graphics.fillRect(0, 0, 208, 208);
      graphics.setColor(highlightColor);
      graphics.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      int titleWidth = iconWidth + 5 + this.font.stringWidth(labelChars);
      // The shift binds looser than the minus, so this is (208 - titleWidth) / 2, which centres
      // icon plus title. With titleWidth 100 the icon starts at x = 54.
      this.drawClippedImage(graphics, this.loadImage("menu_icons"), 208 - titleWidth >> 1, 13, iconWidth, this.loadImage("menu_icons").getHeight(), 2 * iconWidth, 0);
      graphics.setColor(highlightColor);
      this.font.drawString(graphics, labelChars, (208 - titleWidth >> 1) + iconWidth + 5, 13, 20);
      // The highlight bar is centred on the selected row's text baseline. Rows 1 to 4 match
      // menuIndex2 0 to 3.
      graphics.drawImage(this.loadImage("bar"), 0, (this.loadImage("bar").getHeight() - smallFont.height >> 1) + buddyListTopMargin + (this.menuIndex2 + 1) * rowHeight, 36);
      // The labels are drawn in the order 0, 3, 2, 4 of cellRows. The value code measures the same
      // label for each row.
      smallFont.drawString(graphics, cellRows[0], 17, buddyListTopMargin + rowHeight, 36);
      smallFont.drawString(graphics, cellRows[3], 17, buddyListTopMargin + 2 * rowHeight, 36);
      smallFont.drawString(graphics, cellRows[2], 17, buddyListTopMargin + 3 * rowHeight, 36);
      smallFont.drawString(graphics, cellRows[4], 17, buddyListTopMargin + 4 * rowHeight, 36);

      for(int row = 0; row < 4; ++row) {
         switch(row) {
         case 0:
            if(this.editing && this.menuIndex2 == 0) {
               graphics.setColor(highlightColor);
               this.inputField.update();
               // The "|" cursor is appended only on blink frames and never in input mode 2.
               if(this.inputField.inputMode != 2 && cursorBlink) {
                  // The value column starts a quarter of the label's width past the label, plus 2
                  // pixels. A 40-pixel label gives x = 17 + 50 + 2 = 69.
                  this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, 17 + 5 * smallFont.stringWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
               } else {
                  this.drawWrappedText(graphics, this.inputField.text, smallFont, 17 + 5 * smallFont.stringWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
               }
            } else {
               graphics.setColor(highlightColor);
               // newBuddy must be non-null here. A null name leaves the row blank.
               if(this.newBuddy.name != null) {
                  this.drawWrappedText(graphics, this.newBuddy.name, smallFont, 17 + 5 * smallFont.stringWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
               }
            }

            graphics.setColor(highlightColor);
            break;
         case 1:
            if(this.editing && this.menuIndex2 == 1) {
               graphics.setColor(highlightColor);
               this.inputField.update();
               if(this.inputField.inputMode != 2 && cursorBlink) {
                  this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, 17 + 5 * smallFont.stringWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
               } else {
                  this.drawWrappedText(graphics, this.inputField.text, smallFont, 17 + 5 * smallFont.stringWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
               }
            } else {
               graphics.setColor(highlightColor);
               // An age of 0 means unset and is not drawn.
               if(this.newBuddy.age != 0) {
                  this.drawWrappedText(graphics, (new StringBuffer()).append("").append(this.newBuddy.age).toString(), smallFont, 40 + smallFont.stringWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, true);
               }
            }
            break;
         case 2:
            graphics.setColor(highlightColor);
            if(this.genderIndex == 0) {
               this.drawWrappedText(graphics, "Male", smallFont, 40 + smallFont.stringWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
            } else if(this.genderIndex == 1) {
               this.drawWrappedText(graphics, "Female", smallFont, 40 + smallFont.stringWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
            } else {
               this.drawWrappedText(graphics, "Male/Female", smallFont, 40 + smallFont.stringWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.height, false);
            }
            break;
         case 3:
            // A negative countryIndex draws no country.
            if(this.countryIndex >= 0) {
               smallFont.drawStringAt(graphics, avatarFrames[this.countryIndex], 40 + smallFont.stringWidth(cellRows[4]), buddyListTopMargin + (row + 1) * rowHeight - 1 - smallFont.height);
            }
         }
      }

      // The main menu shows an error for two seconds after messageTime. This screen does not clear
      // it afterwards.
      if(this.errorMessage != null && System.currentTimeMillis() - this.messageTime < 2000L) {
         this.paintMessage(graphics);
      }

      if(this.moving) {
         this.paintTextMessageAt(graphics, this.dialogText2, 104 - this.font.height);
         this.drawPerson(graphics, profile);
      } else if(!this.hideBottomBar) {
         this.font.drawString(graphics, labelChars, 207, 207, 40);
      }

      if(this.showBack) {
         // The back button is centred (anchor 3) at a quarter of the width difference between the
         // two bar images. With 208 and 104 that is x = 26.
         graphics.drawImage(this.loadImage("back_button"), this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 3);
      } else if(!this.hideBottomBar) {
         graphics.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
      }

      graphics.setColor(highlightColor);
   }

   private void handleMainMenuKey(int keyCode) {
      // left soft key
      if(keyCode == -6 || keyCode == 6) {
         // Returning to state 7 or 8 restores the position and scroll saved in gridX, gridY,
         // gridWidth and gridHeight. Any other previous state goes back to state 3.
         if(this.previousState != 7 && this.previousState != 8) {
            this.screenState = 3;
         } else {
            profile.x = this.gridX;
            profile.y = this.gridY;
            this.scrollX = this.gridWidth;
            this.scrollY = this.gridHeight;
            this.screenState = this.previousState;
         }

         // Leaving always drops the connection flag and any edit or search in progress.
         this.connected = false;
         this.moving = false;
         this.bottomBarEnabled = false;
         this.editing = false;
         this.repaint();
         return;
      }

      // right soft key starts the search with the current profile
      if(keyCode == -7 || keyCode == 7) {
         if(!this.editing) {
            // The search is refused only when name or password equals the empty string.
            if(!"".equals(profile.name) && !"".equals(profile.password)) {
               this.moving = true;
               this.dialogText2 = "Searching...";
               this.messageTime = System.currentTimeMillis();
               // The "-------" country is replaced by the literal text "null", not by a null
               // reference.
               if("-------".equals(this.newBuddy.country)) {
                  this.newBuddy.country = "null";
               }

               this.activeMenu = null;
               System.gc();
               this.scrollOffset = 0;
               this.scrollRow = 0;
               this.connected = true;
               // The profile is placed at 95,104 and scrolling is reset before the tasks start.
               profile.x = 95;
               profile.y = 104;
               this.scrollY = 0;
               this.scrollX = 0;
               (new ChatTask(this, 48)).start();
               (new ChatTask(this, 40)).start();
               this.screenState = 16;
            } else {
               this.errorMessage = "Please make a profile";
               this.messageTime = System.currentTimeMillis();
            }
         }

         this.repaint();
         return;
      }

      // While editing, '5' and '4' stop here so getGameAction cannot read them as fire or left.
      // That would leave the field or delete a character.
      if(keyCode == 53 && this.editing) {
         this.repaint();
         return;
      }

      if(keyCode == 52 && this.editing) {
         this.repaint();
         return;
      }

      int action = this.getGameAction(keyCode);
      switch(action) {
      // UP moves the selection with wrap from row 0 to row 3. While editing, it instead cycles the
      // country or gender value on those rows.
      case 1:
         if(!this.editing) {
            if(this.menuIndex2 == 0) {
               this.menuIndex2 = 3;
            } else {
               --this.menuIndex2;
            }
         } else if(this.menuIndex2 == 3) {
            --this.countryIndex;
            this.countryIndex = this.wrapIndex(this.countryIndex, avatarFrames.length);
         } else if(this.menuIndex2 == 2) {
            --this.genderIndex;
            this.genderIndex = this.wrapIndex(this.genderIndex, 3);
         }
         break;
      case 2:
         if(this.editing) {
            this.inputField.deleteChar();
         }
         break;
      // DOWN mirrors UP: the selection wraps from row 3 to row 0, and values cycle forward.
      case 6:
         if(!this.editing) {
            if(this.menuIndex2 == 3) {
               this.menuIndex2 = 0;
            } else {
               ++this.menuIndex2;
            }
         } else if(this.menuIndex2 == 3) {
            ++this.countryIndex;
            this.countryIndex = this.wrapIndex(this.countryIndex, avatarFrames.length);
         } else if(this.menuIndex2 == 2) {
            ++this.genderIndex;
            this.genderIndex = this.wrapIndex(this.genderIndex, 3);
         }
         break;
      case 8:
         switch(this.menuIndex2) {
         case 0:
            this.editing = !this.editing;
            // A field seeded with the current name is opened only when a name exists. Leaving the
            // row copies the field text back.
            if(this.newBuddy.name != null && this.editing) {
               this.inputField = new TextInput(this.newBuddy.name);
               (new ChatTask(this, 7)).start();
            }

            if(!this.editing && this.inputField != null) {
               this.newBuddy.name = this.inputField.text;
            }
            break;
         case 1:
            this.editing = !this.editing;
            if(this.editing) {
               // The age field starts empty in input mode 2. The paint code never draws a blinking
               // cursor in mode 2.
               this.inputField = new TextInput("", 2);
            } else {
               try {
                  // Empty or non-numeric age text becomes 0, which the paint code treats as unset
                  // and leaves blank.
                  this.newBuddy.age = Integer.parseInt(this.inputField.text);
               } catch (NumberFormatException e) {
                  this.newBuddy.age = 0;
               }
            }
            break;
         case 2:
            this.editing = !this.editing;
            break;
         case 3:
            this.editing = !this.editing;
            // A negative countryIndex, meaning no country is shown, is clamped to 0 when the row
            // is toggled.
            if(this.countryIndex < 0) {
               this.countryIndex = 0;
            }

            // Leaving the country row commits the name looked up for the current index.
            if(!this.editing) {
               System.out.println("zmieniam country");
               this.newBuddy.country = this.getCountryName();
               System.out.println((new StringBuffer()).append("nowe country; ").append(this.newBuddy.country).toString());
            }
         }
      }

      this.repaint();
   }

   private void paintBuddyList2(Graphics graphics) {
      BitmapFont smallFont = font2;
      graphics.setColor(5218225);
      graphics.fillRect(0, 0, 208, 208);
      graphics.setColor(highlightColor);
      graphics.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      int titleWidth = iconWidth + 5 + this.font.stringWidth(labelChars);
      this.drawClippedImage(graphics, this.loadImage("menu_icons"), 208 - titleWidth >> 1, 13, iconWidth, this.loadImage("menu_icons").getHeight(), 2 * iconWidth, 0);
      graphics.setColor(highlightColor);
      this.font.drawString(graphics, labelChars, (208 - titleWidth >> 1) + iconWidth + 5, 13, 20);
      // Each action slot is one and a half icon widths wide.
      int slotWidth = 3 * buddyIconWidth / 2;
      if(this.moving) {
         this.paintTextMessageAt(graphics, this.dialogText2, 104 - this.font.height);
         this.drawPerson(graphics, profile);
      } else if(this.buddyEntries != null && !this.animating) {
         if(!this.buddyEntries.isEmpty()) {
            int selectorOffset = -(this.selectorImage.getWidth() - buddyIconWidth >> 1);
            // At most seven rows (0 to 6) are visible. Past that, the highlight stays on row 6 and
            // the list scrolls under it.
            if(this.scrollRow < 7) {
               graphics.drawImage(this.loadImage("bar"), 0, buddyListTopMargin + this.scrollRow * rowHeight - 1, 20);
               // The selector moves over four action slots counted from the right edge, picked by
               // scrollOffset 0 to 3. With buddyIconWidth 16 (slotWidth 24) and a 20-pixel
               // selector, offset 0 gives x = 208 - 96 - 2 = 110 and offset 3 gives 182.
               graphics.drawImage(this.selectorImage, 208 - (-this.scrollOffset + 4) * slotWidth - (this.selectorImage.getWidth() - buddyIconWidth >> 1), buddyListTopMargin + this.scrollRow * rowHeight, 20);
            } else {
               graphics.drawImage(this.loadImage("bar"), 0, buddyListTopMargin + 6 * rowHeight - 1, 20);
               graphics.drawImage(this.selectorImage, 208 - (-this.scrollOffset + 4) * slotWidth - (this.selectorImage.getWidth() - buddyIconWidth >> 1), buddyListTopMargin + 6 * rowHeight, 20);
            }

            // entries come in pairs: name, online flag
            Enumeration entries = this.buddyEntries.elements();
            int row = 0;
            if(this.scrollRow > 6) {
               // Once the selection is past the seventh row, skip (scrollRow - 6) name/flag pairs
               // so the selected entry lands on the last visible row. With scrollRow 9, three
               // pairs are skipped and entries 3 to 9 fill rows 0 to 6.
               for(int skipped = 0; skipped < this.scrollRow - 7 + 1; ++skipped) {
                  entries.nextElement();
                  entries.nextElement();
               }
            }

            while(entries.hasMoreElements()) {
               String name = (String)entries.nextElement();
               String online = (String)entries.nextElement();
               // buddyEntries must hold an even number of items, since each row consumes a name
               // and a flag. An odd count makes the second nextElement throw
               // NoSuchElementException. A flag of "t" selects the second icon frame.
               this.drawClippedImage(graphics, this.loadImage("buddylist_icons"), buddyIconWidth >> 5, buddyListTopMargin + row * rowHeight + (this.loadImage("bar").getHeight() - this.loadImage("buddylist_icons").getHeight() >> 2), buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), "t".equals(online)?buddyIconWidth:0, 0);
               this.drawWrappedText(graphics, name, smallFont, buddyIconWidth, buddyListTopMargin + row * rowHeight + (this.loadImage("bar").getHeight() - smallFont.height >> 2), false);
               this.drawClippedImage(graphics, this.loadImage("buddylist_icons"), 208 - 12 * buddyIconWidth / 2, buddyListTopMargin + row * rowHeight, buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), 3 * buddyIconWidth, 0);
               this.drawClippedImage(graphics, this.loadImage("menu_icons"), 208 - 6 * buddyIconWidth / 2 + (this.selectorImage.getWidth() - iconWidth >> 2), buddyListTopMargin + row * rowHeight, iconWidth, this.loadImage("buddylist_icons").getHeight(), 4 * iconWidth, 0);
               graphics.drawImage(this.arrowImage, 208 - 9 * buddyIconWidth / 2 + (this.selectorImage.getWidth() - this.arrowImage.getWidth() >> 2), buddyListTopMargin + row * rowHeight + (this.selectorImage.getHeight() - this.arrowImage.getHeight() >> 1), 20);
               graphics.drawImage(this.loadImage("goto_same_room_icon"), selectorOffset + 208 - 3 * buddyIconWidth / 2 + (this.selectorImage.getWidth() - this.loadImage("goto_same_room_icon").getWidth() >> 1), buddyListTopMargin + row * rowHeight + (this.selectorImage.getHeight() - this.loadImage("goto_same_room_icon").getHeight() >> 1), 20);
               ++row;
               if(row > 6) {
                  break;
               }
            }

            // The down indicator (lower half of statusIcon) shows with more than seven buddies,
            // unless the last one is selected.
            if(this.buddyEntries.size() / 2 > 7 && this.scrollRow < this.buddyEntries.size() / 2 - 1) {
               this.drawClippedImage(graphics, this.statusIcon, this.statusIcon.getWidth() >> 1, 208 - 2 * this.bottomBar.getHeight(), this.statusIcon.getWidth(), this.statusIcon.getHeight() >> 1, 0, this.statusIcon.getHeight() >> 1);
            }

            // The up indicator (upper half) shows once the list has scrolled.
            if(this.buddyEntries.size() / 2 > 7 && this.scrollRow > 6) {
               this.drawClippedImage(graphics, this.statusIcon, this.statusIcon.getWidth() >> 1, buddyListTopMargin - (this.statusIcon.getHeight() >> 1), this.statusIcon.getWidth(), this.statusIcon.getHeight() >> 1, 0, 0);
            }
         } else {
            this.drawCenteredLine(graphics, this.emptyMessage, 104, 104, this.font, false, 0);
         }
      }

      if(this.alertVisible) {
         graphics.setColor(textColor);
         this.paintMessageData(graphics, alertArray);
         // The alert hides itself only on a repaint that comes more than a second after
         // messageTime. It stays up until something triggers a paint.
         if(System.currentTimeMillis() - this.messageTime > 1000L) {
            this.alertVisible = false;
         }
      }

      if(this.composing) {
         graphics.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
         graphics.drawImage(this.loadImage("bottom_bar2"), 104, 207, 33);
         graphics.setColor(textColor);
         this.inputField.update();
         if(this.inputField.inputMode != 2 && cursorBlink) {
            this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - this.loadImage("bottom_bar").getHeight() + (smallFont.height >> 1), false);
         } else {
            this.drawWrappedText(graphics, this.inputField.text, smallFont, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - this.loadImage("bottom_bar").getHeight() + (smallFont.height >> 1), false);
         }
      }

      if(this.addBuddyPending) {
         graphics.setColor(highlightColor);
         this.paintTextMessage(graphics, this.dialogText2);
         this.drawWrappedText(graphics, "NO", this.font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
         this.drawTextRight(graphics, "YES", this.font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
      } else if(this.aboutMode) {
         graphics.setColor(highlightColor);
         this.drawWrappedText(graphics, "NO", this.font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
         this.paintTextMessage(graphics, this.dialogText2);
         this.drawTextRight(graphics, "YES", this.font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
      } else if(this.animating) {
         if(this.errorMessage == null || "".equals(this.errorMessage)) {
            this.paintTextMessageAt(graphics, this.dialogText2, 69);
            graphics.fillRect(52, 104, 104, smallFont.height + 2);
            graphics.setColor(textColor);
            graphics.drawRect(52, 104, 104, smallFont.height + 2);
            this.inputField.update();
            if(this.inputField.inputMode != 2 && cursorBlink) {
               this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, 55, 105, false);
            } else {
               this.drawWrappedText(graphics, this.inputField.text, smallFont, 55, 105, false);
            }

            graphics.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
         }
      } else if(this.showBack && !this.composing) {
         graphics.drawImage(this.loadImage("back_button"), this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 3);
      } else if(!this.hideBottomBar) {
         graphics.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
      }

      // Once the three seconds have passed, or the message is empty, it is cleared for good rather
      // than only hidden.
      if(this.errorMessage != null && !"".equals(this.errorMessage) && System.currentTimeMillis() - this.messageTime < 3000L) {
         this.paintMessage(graphics);
      } else {
         this.errorMessage = null;
      }
   }

   private void handleBuddyListKey(int keyCode) {
      if(keyCode != -6 && keyCode != 6) {
         if(keyCode != -7 && keyCode != 7) {
            if(this.buddyEntries == null) {
               this.repaint();
               return;
            }

            if(this.buddyEntries.isEmpty()) {
               this.repaint();
               return;
            }

            // digit keys are left to the text input while typing
            if(!this.composing && !this.animating || keyCode != 50 && keyCode != 52 && keyCode != 54 && keyCode != 56 && keyCode != 53) {
               switch(this.getGameAction(keyCode)) {
               case 1:
                  if(!this.editing && !this.addBuddyPending && !this.aboutMode) {
                     // UP wraps from the first entry to the last, size / 2 - 1.
                     if(this.scrollRow == 0) {
                        this.scrollRow = this.buddyEntries.size() / 2 - 1;
                     } else {
                        --this.scrollRow;
                     }

                     if(this.alertVisible) {
                        this.alertVisible = false;
                     }
                  }
                  break;
               case 2:
                  if(!this.composing && !this.animating) {
                     if(!this.addBuddyPending && !this.aboutMode) {
                        // LEFT and RIGHT cycle the action slot through 0 to 3 with wrap. While
                        // typing, LEFT deletes a character instead.
                        if(this.scrollOffset == 0) {
                           this.scrollOffset = 3;
                        } else {
                           --this.scrollOffset;
                        }
                     }
                  } else {
                     this.inputField.deleteChar();
                  }
                  break;
               case 5:
                  if(!this.animating && !this.composing && !this.addBuddyPending && !this.aboutMode) {
                     if(this.scrollOffset == 3) {
                        this.scrollOffset = 0;
                     } else {
                        ++this.scrollOffset;
                     }
                  }
                  break;
               case 6:
                  if(!this.editing && !this.addBuddyPending && !this.aboutMode) {
                     if(this.scrollRow == this.buddyEntries.size() / 2 - 1) {
                        this.scrollRow = 0;
                     } else {
                        ++this.scrollRow;
                     }

                     if(this.alertVisible) {
                        this.alertVisible = false;
                     }
                  }
                  break;
               case 8:
                  if(!this.addBuddyPending && !this.aboutMode) {
                     switch(this.scrollOffset) {
                     case 0:
                        // Any flag other than "f" counts as online.
                        if(!"f".equals((String)this.buddyEntries.elementAt(2 * this.scrollRow + 1))) {
                           this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                           if(!this.blockedBy.containsKey(this.selectedName)) {
                              // FIRE on slot 0 toggles composing. Opening starts task 32 with an
                              // empty field. Closing sends through task 30 only if text was typed,
                              // so empty text is dropped.
                              this.composing = !this.composing;
                              if(this.composing) {
                                 this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                                 this.inputField = new TextInput("");
                                 this.bottomBarEnabled = true;
                                 (new ChatTask(this, 32)).start();
                              } else if(!"".equals(this.inputField.text)) {
                                 (new ChatTask(this, 30)).start();
                              }
                           } else {
                              this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                              this.errorMessage = (new StringBuffer()).append(this.selectedName).append(" has blocked you").toString();
                              this.messageTime = System.currentTimeMillis();
                           }
                        } else {
                           this.errorMessage = (new StringBuffer()).append((String)this.buddyEntries.elementAt(2 * this.scrollRow)).append(" isn't online").toString();
                           this.messageTime = System.currentTimeMillis();
                        }
                        break;
                     case 1:
                        this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                        // Adding is refused both for names already in buddyList and for the user's
                        // own name. Both cases show the "already added" message.
                        if(!this.containsBuddy(this.selectedName) && !profile.name.equals(this.selectedName)) {
                           this.addBuddyPending = true;
                           this.dialogText2 = (new StringBuffer()).append("Add ").append(this.selectedName).append(" to your buddies?").toString();
                           this.messageTime = System.currentTimeMillis();
                        } else {
                           this.errorMessage = (new StringBuffer()).append(this.selectedName).append(" already added").toString();
                           this.messageTime = System.currentTimeMillis();
                        }
                        break;
                     case 2:
                        this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                        this.pendingPosition = 208;
                        (new ChatTask(this, 33)).start();
                        this.connected = true;
                        profile.x = 95;
                        profile.y = 104;
                        (new ChatTask(this, 48)).start();
                        this.screenState = 17;
                        break;
                     case 3:
                        if(!this.animating) {
                           this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                           this.aboutMode = true;
                           this.dialogText2 = (new StringBuffer()).append("Go to ").append(this.selectedName).append("'s room?").toString();
                           this.messageTime = System.currentTimeMillis();
                        } else {
                           // While animating, slot 3 submits the typed text through task 29
                           // instead of opening the room dialog.
                           this.lastSubmitted = this.inputField.text;
                           (new ChatTask(this, 29)).start();
                        }
                     }
                  }
               }
            }

            this.repaint();
            return;
         }

         if(this.aboutMode) {
            this.bottomBarEnabled = false;
            this.composing = false;
            this.confirmLeave = false;
            this.bottomBarIndex = 0;
            // bonus counts how many lines of top_bar height fit between two top bars and the
            // bottom bar. With a 20-pixel top bar and a 24-pixel bottom bar, (208 - 40 - 24) / 20
            // = 7.
            this.bonus = (208 - 2 * this.loadImage("top_bar").getHeight() - this.loadImage("bottom_bar").getHeight()) / this.loadImage("top_bar").getHeight();
            this.messages = new Vector();
            if(this.buddies == null) {
               this.buddies = new Vector();
               this.selectedIndex = -1;
            }

            (new ChatTask(this, 49)).start();
            this.bottomBarIndex = 0;
         } else if(this.addBuddyPending) {
            this.addBuddyPending = false;
            // The name is added only once. The list is saved and a one-second alert is started.
            if(this.selectedName != null && !this.containsBuddy(this.selectedName)) {
               this.buddyList.addElement(new Buddy(this.selectedName));
               this.saveBuddyList();
               this.alertVisible = true;
               this.messageTime = System.currentTimeMillis();
            }
         }

         this.repaint();
      } else {
         // The left soft key closes the innermost layer first: room dialog, add dialog, input
         // overlay, compose field. Only with none of them open does it leave to state 11 and reset
         // the new-profile fields.
         if(this.aboutMode) {
            this.aboutMode = false;
         } else if(this.addBuddyPending) {
            this.addBuddyPending = false;
         } else if(this.animating) {
            this.animating = false;
         } else if(!this.composing) {
            this.screenState = 11;
            this.newBuddy.name = "";
            this.newBuddy.age = 0;
            // The country is reset to the last entry of avatarFrames.
            this.countryIndex = avatarFrames.length - 1;
            this.newBuddy.country = this.getCountryName();
            this.moving = false;
            this.editing = false;
            this.errorMessage = null;
            this.scrollOffset = 0;
         } else {
            this.composing = false;
         }

         this.repaint();
      }
   }
}
