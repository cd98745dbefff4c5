package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas drawn for a fixed 208 by 208 screen; every layout constant here assumes that size.
 */
public final class ChatCanvas extends FullCanvas {
  private static final int[][] contourPoints = {
    { 0, 156, 159, 83, 359, 161 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
    { 0, 116, 123, 64, 299, 153, 359, 112 }, { 0, 83, 129, 24, 190, 50, 250, 24, 359, 65 },
    { 0, 128, 130, 66, 191, 90, 233, 72, 359, 125 }
  };
  private static int color = 0xFEFEFE;
  private static int inputColor = 0;
  public Hashtable imageCache = new Hashtable();
  private int x = 104;
  private int y = 104;
  public static boolean cursorBlink = false;
  private BitmapFont smallFont;
  private static BitmapFont mediumFont;
  private static Buddy chatBuddy = null;
  private boolean cacheImages = false;
  private int frameDelay2 = 8;
  private static boolean busy = false;
  private int screenState = -1;
  private static int iconWidth;
  private int pageIndex = 0;
  private Image arrowIcon = null;
  private Image bottomBar = null;
  private Image statusIcon = null;
  private Image selectorImage = null;
  private static int[] passwordText;
  private boolean editing = false;
  private long messageTime;
  private Draft inputField;
  private static int iconSize;
  private int environmentId;
  private boolean animating = false;
  private boolean historyLoaded;
  private boolean actionMenuOpen = false;
  private boolean bottomBarEnabled = false;
  private boolean hideBottomBar = false;
  private boolean accepted = false;
  private String dialogText = null;
  private int bubbleMenuIndex = -1;
  private Vector buddies = null;
  private int selectedIndex = -1;
  private int previousState = -1;
  private int barWidth;
  private int barHeight;
  private int bottomBarIndex = 0;
  private boolean composing = false;
  private boolean hasPending = false;
  private int messageIndex = 0;
  private int bonus;
  private Vector messages = new Vector();
  private Buddy activeMenu = null;
  private String roomName;
  private boolean blockPending = false;
  private Hashtable blockedUsers = new Hashtable();
  private boolean confirmLeave = false;
  private boolean bottomBarFocus = false;
  private int currentArea = 1;
  private boolean showBack = false;
  private boolean inviteRejected = false;
  private boolean homeType = false;
  private int[] makeRoomText;
  private int[] roomNameGlyphs;
  private int[] dialogGlyphs;
  private int[][] privatePublicText;
  private int[][] chatLines;
  private int rowGap;
  private int roomEditStep = 0;
  private String caption;
  private String country;
  private int chatIndex = 0;
  private boolean accountValid;
  private static int[] buddyListText;
  private static int buddyIconWidth;
  private static int buddyListTopMargin;
  private int buddyIndex = 0;
  private int scrollOffset = 0;
  private int buddySubAction = 0;
  private int buddyCount = 0;
  private boolean emptyList = false;
  private boolean noticeVisible = false;
  private boolean confirmBlock = false;
  private boolean aboutMode = false;
  private boolean confirmDelete = false;
  private static int rowHeight;
  private Vector buddyList = new Vector();
  private String errorMessage = null;
  private static int[] bottomBarData;
  private String dialogText2;
  private int errorLine = 0;

  /**
   * Handles the reply to an invite. messageIndex becomes -1 either way. An acceptance resets bar
   * and menu state and opens screen 7, or screen 8 when homeType is set. A rejection only records
   * a notice.
   */
  public final void handleInviteResponse(String from, boolean accepted) {
    try {
      System.out.println("Received response for invite from " + from + " ---- " + accepted);
      this.accepted = accepted;
      messageIndex = -1;
      if (accepted) {
        if (homeType) {
          previousState = 8;
          roomName = dialogText;
        }
        composing = false;
        confirmLeave = false;
        bottomBarFocus = false;
        actionMenuOpen = false;
        bubbleMenuIndex = 3;
        composing = false;
        bottomBarIndex = -1;
        bottomBarFocus = false;
        confirmLeave = false;
        currentArea = 1;
        bottomBarEnabled = false;
        // How many top_bar heights fit on the 208-pixel screen after two top bars and the bottom
        // bar, rounded down. With a 20-pixel top bar and a 28-pixel bottom bar: (208 - 40 - 28) /
        // 20 = 7.
        bonus = (208 - 2 * loadImage("top_bar").getHeight() - loadImage("bottom_bar").getHeight())
            / loadImage("top_bar").getHeight();
        messages = new Vector();
        // The buddy vector survives later accepted invites. selectedIndex is reset only when the
        // vector is first created.
        if (buddies == null) {
          buddies = new Vector();
          selectedIndex = -1;
        }
        environmentId = 1;
        if (!homeType) {
          // If home fails to load, this returns before the final repaint and leaves screenState as
          // it was. The failure goes to setStatus only.
          try {
            System.gc();
            loadImage("home");
          } catch (Exception e) {
            e.printStackTrace();
            setStatus(e + " error loading resources at " +
                errorLine + ".#" + e.getMessage());
            return;
          }
          barWidth = loadImage(getLocationName()).getWidth();
          barHeight = loadImage(getLocationName()).getHeight();

          System.out.println("join to room avatar chat");

          x = 104;
          y = 104;
          cacheImages = true;
          if (!historyLoaded) {
            new ChatCanvasWorker(this, 26).start();
          }
          // chatBuddy is static and must already be set; a null here lands in the outer catch. 500
          // / 1000 halves the size in integer math, so a 175-pixel-wide image gives 87.
          chatBuddy.width = 500 * barWidth / 1000;
          chatBuddy.height = 500 * barHeight / 1000;
          screenState = 7;
        } else {
          confirmLeave = false;
          bottomBarFocus = false;
          bottomBarIndex = -1;
          bottomBarFocus = false;
          confirmLeave = false;
          currentArea = 1;
          bottomBarEnabled = false;
          cacheImages = true;
          if (!historyLoaded) {
            new ChatCanvasWorker(this, 26).start();
          }
          screenState = 8;
        }
      } else {
        // messageTime stamps when the rejection notice was raised.
        dialogText2 = from + " rejected your invitation";
        inviteRejected = true;
        messageTime = System.currentTimeMillis();
      }
    } catch (Exception e) {
      setStatus(e + " error while responseforInvite " + e.getMessage());
      errorMessage = e
          + " error while responseforInvite " + e.getMessage();
    }
    repaint();

  }

  /**
   * Tests the fields x and y, not a parameter pair, against the rectangle. Both edges are
   * inclusive, so a width of w covers w + 1 pixels.
   */
  private boolean isPointInRect(int x1, int y1, int w, int h) {
    if (x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h) {
      return true;
    }
    return false;
  }

  private void paintRoomMenu(Graphics g) {
    BitmapFont font = mediumFont;

    g.setColor(0x4F9FB1);
    g.fillRect(0, 0, 208, 208);
    g.setColor(color);

    g.drawImage(loadImage("menu_background"), 0, 0, g.TOP
        | g.LEFT);
    drawClippedImage(g,
        loadImage("rooms_icons"),
        41, 13
                + (smallFont.lineHeight - loadImage("rooms_icons")
                    .getHeight()) / 2, iconSize, loadImage(
                "rooms_icons").getHeight(), iconSize, 0);
    smallFont
        .drawGlyphsAt(g, makeRoomText, 41 + iconSize + 5, 13,
            g.LEFT | g.TOP);
    // Input boxes are filled in color. Outlines are drawn over them below.
    g.setColor(color);

    font.drawGlyphs(g, roomNameGlyphs, 20 + 4, buddyListTopMargin);
    font.drawGlyphs(g, passwordText, 20 + 4, buddyListTopMargin
        + rowGap);

    if (previousState == 5) {
      font.drawGlyphs(g, dialogGlyphs, 20 + 4,
          buddyListTopMargin + rowGap + 5
              * font.lineHeight / 2
              + privatePublicText.length * 9 * font.lineHeight / 5);
      // The third-row y values share the 8/5 factor with the outline drawn for row 2 and with the
      // chat line text. Change them together or the box and its text drift apart.
      g.fillRect(20 + 4, buddyListTopMargin - font.lineHeight + rowGap + 5
          * font.lineHeight / 2 + privatePublicText.length * 8 * font.lineHeight
          / 5, 104, font.lineHeight + 2);
    }

    drawCenteredLines(g, privatePublicText,
        104,
        buddyListTopMargin + rowGap + 5 * font.lineHeight / 2,
        font, false, 0);

    smallFont.drawGlyphsAt(g, bottomBarData,
        207,
        207, g.RIGHT | g.BOTTOM);

    g.fillRect(20 + 4, buddyListTopMargin + font.lineHeight, 104, font.lineHeight
        + 2);
    g.fillRect(20 + 4, buddyListTopMargin + font.lineHeight + rowGap,
        104, font.lineHeight + 2);

    // Two rows, or three when previousState is 5; row 2 is the chat-line chooser below the privacy
    // text. The selected row is red and gets a second outline one pixel outside it, hence 106
    // wide.
    for (int i = 0; i < (previousState == 5 ? 3 : 2); ++i) {
      if (i == roomEditStep) {
        g.setColor(0xFF0000);
      } else {
        g.setColor(inputColor);
      }
      if (i != 2) {
        g.drawRect(20 + 4, buddyListTopMargin + font.lineHeight + i
            * rowGap, 104, font.lineHeight + 2);
        if (i == roomEditStep) {
          g.drawRect(20 + 4 - 1, buddyListTopMargin + font.lineHeight
              + i * rowGap - 1, 106, font.lineHeight + 2 + 2);
        }
      } else {
        g.drawRect(20 + 4, buddyListTopMargin - font.lineHeight + rowGap + 5
            * font.lineHeight / 2 + privatePublicText.length * 8 * font.lineHeight
            / 5, 104, font.lineHeight + 2);
        if (i == roomEditStep) {
          g.drawRect(20 + 4 - 1, buddyListTopMargin - font.lineHeight
              + rowGap
              + 5 * font.lineHeight / 2
              + privatePublicText.length * 8 * font.lineHeight / 5 - 1,
              106, font.lineHeight + 2 + 2);
        }
      }
    }

    g.drawImage(bottomBar, 0, 208 - bottomBar.getHeight(),
        g.TOP | g.LEFT);
    if (roomEditStep >= 0) {
      g.setColor(inputColor);
      // A row being edited shows the live draft, with a "|" cursor when cursorBlink is on and the
      // draft's state is not 2. Otherwise the row shows its last committed value.
      if (editing
          && roomEditStep == 0) {
        inputField.update();
        if (inputField.state != 2
            && cursorBlink) {
          drawWrappedText(g, inputField.text + "|", font,
              27, buddyListTopMargin + (font.lineHeight + 1),
              false);
        } else {
          drawWrappedText(g, inputField.text, font, 27, buddyListTopMargin
              + (font.lineHeight + 1), false);
        }
      } else {
        if (caption != null) {
          drawWrappedText(g, caption, font, 27, buddyListTopMargin
              + (font.lineHeight + 1), false);
        }
      }
      if (editing
          && roomEditStep == 1) {
        inputField.update();
        if (inputField.state != 2
            && cursorBlink) {
          drawWrappedText(g, inputField.text + "|", font,
              27, buddyListTopMargin + rowGap + (font.lineHeight + 1),
              false);
        } else {
          drawWrappedText(g, inputField.text, font, 27, buddyListTopMargin
              + rowGap + (font.lineHeight + 1), false);
        }
      } else {
        if (country != null) {
          drawWrappedText(g, country, font, 27, buddyListTopMargin
              + rowGap + (font.lineHeight + 1), false);
        }
      }

      if (previousState == 5) {
        font.drawGlyphs(g, chatLines[chatIndex], 27,
            buddyListTopMargin + rowGap + 5 * font.lineHeight / 2
                + privatePublicText.length * 8 * font.lineHeight / 5 + 1
                - font.lineHeight);
      }
    }
  }

  private void handleKeyInput(int keyCode) {
    // Keys 6 and -6 return to previousState and discard any draft not yet committed with FIRE.
    if (keyCode == 6 || keyCode == -6) {
      editing = false;
      screenState = previousState;
      repaint();
      return;
    }

    // Keys 7 and -7 submit the form only when no field is being edited. While editing they fall
    // through to game actions.
    if(keyCode == -7||keyCode == 7) {
      if(!editing) {
        accountValid = true;
        new ChatCanvasWorker(this, 36).start();
        repaint();
        return;
      }
    }
    // Digits 5 and 4 only repaint while editing. On devices where getGameAction maps them to FIRE
    // or LEFT, typing them then neither ends editing nor clears the field.
    if (keyCode == KEY_NUM5 && editing) {
      repaint();
      return;
    }
    if(keyCode == KEY_NUM4 && editing) {
      repaint();
      return;
    }
    switch (getGameAction(keyCode)) {
      case UP: {
        if (!editing) {
          // Up and down wrap over rows 0 to 1, or 0 to 2 when previousState is 5. While editing
          // row 2 they cycle chatIndex instead, and wrapIndex keeps it in range.
          if (roomEditStep == 0) {
            roomEditStep = previousState == 5 ? 2
                : 1;
          } else {
            --roomEditStep;
          }
        } else {
          if(roomEditStep == 2) {
            --chatIndex;
            chatIndex = wrapIndex(chatIndex, chatLines.length);
          }
        }
        break;
      }
      case LEFT: {
        if (editing) {
          inputField.clear();
        }
        break;
      }
      case RIGHT: {
        // pageIndex cycles 0, 1, 2 whether or not a field is being edited.
        if (pageIndex == 2) {
          pageIndex = 0;
        } else {
          ++pageIndex;
        }
        break;
      }
      case DOWN: {
        if (!editing) {
          if (roomEditStep == (previousState == 5 ? 2
              : 1)) {
            roomEditStep = 0;
          } else {
            ++roomEditStep;
          }
        } else {
          if(roomEditStep == 2) {
            ++chatIndex;
            chatIndex = wrapIndex(chatIndex, chatLines.length);
          }
        }
        break;
      }
      case FIRE: {
        switch (roomEditStep) {
          case 0: {
            // FIRE toggles editing. Entering seeds a new Draft from caption, or from "" when
            // caption is null, and starts worker task 32. Leaving copies the draft text back into
            // caption. The country row below works the same way.
            editing = !editing;
            if (caption != null
                && editing) {
              inputField = new Draft(caption);
              new ChatCanvasWorker(this,
                  32).start();
            } else if (editing) {
              inputField = new Draft("");
              new ChatCanvasWorker(this,
                  32).start();
            }
            if(!editing && inputField!=null)
              caption = inputField.text;
            repaint();
            return;
          }
          case 1: {
            editing = !editing;
            if (country != null
                && editing) {
              inputField = new Draft(country);
              new ChatCanvasWorker(this,
                  32).start();
            } else if (editing) {
              inputField = new Draft("");
              new ChatCanvasWorker(this,
                  32).start();
            }
            if(!editing && inputField!=null)
              country = inputField.text;
            repaint();
            return;
          }
          case 2: {
            // Row 2 has no draft. Editing it only switches up and down to choosing a chat line.
            editing = !editing;
            repaint();
            return;
          }
          default: {
            repaint();
            return;
          }
        }
      }
      default:
        break;
    }
    repaint();
  }

  private void paintBuddyList(Graphics g) {
    BitmapFont font = mediumFont;
    // Width of one of the four bottom-bar slots; a 160-pixel bottom_bar2 gives 40.
    int maxScrollItems = loadImage("bottom_bar2").getWidth() / 4;
    int shift = 3 * buddyIconWidth / 2;
    g.setColor(0x4F9FB1);
    g.fillRect(0, 0, 208, 208);
    g.setColor(color);

    g.drawImage(loadImage("menu_background"), 0, 0, g.TOP
        | g.LEFT);
    drawClippedImage(g, loadImage("menu_icons"), 65 + 4, 13,
        iconWidth, loadImage("menu_icons").getHeight(),
        1 * iconWidth, 0);
    smallFont.drawGlyphsAt(g, buddyListText, 65 + 4 + iconWidth + 5,
        13, g.LEFT | g.TOP);
    int bottomHeight = loadImage("bottom_bar").getHeight();
    loadImage("bottom_bar").getWidth();
    int menu2Height = loadImage("bottom_bar2").getHeight();
    int menu2Width = loadImage("bottom_bar2").getWidth();

    if (buddyCount > 0 && !animating) {
      int x = 208 - ((selectorImage.getWidth() - buddyIconWidth) >> 1);
      int noOfEntriesAvail;

      // The list shows at most seven rows. Past index 6 the bar stays on the last row and the
      // window scrolls: buddyIndex 9 gives startY 3, rows 3 to 9, with the bar on row 6. buddyList
      // must hold at least startY + noOfEntriesAvail entries or elementAt throws.
      if (buddyIndex > 6) {
        g.drawImage(loadImage("bar"), 0, buddyListTopMargin
            + 6 * rowHeight - 1, g.TOP | g.LEFT);
        if (!emptyList) {
          // The selector sits (2 - scrollOffset) steps of shift from the right edge, centered on
          // an icon. With 16-pixel icons shift is 24, so scrollOffset 0 puts it 48 pixels in.
          g.drawImage(selectorImage, 208
              - (-scrollOffset + 2) * shift
              - ((selectorImage.getWidth() - buddyIconWidth) >> 1),
              buddyListTopMargin + 6 * rowHeight,
              g.TOP | g.LEFT);
        }
        noOfEntriesAvail = 7;
      } else {
        g.drawImage(loadImage("bar"), 0, buddyListTopMargin
            + buddyIndex * rowHeight - 1, g.TOP | g.LEFT);
        if (!emptyList) {
          g.drawImage(selectorImage, 208
              - (-scrollOffset + 2) * shift
              - ((selectorImage.getWidth() - buddyIconWidth) >> 1),
              buddyListTopMargin + buddyIndex * rowHeight,
              g.TOP | g.LEFT);
        }
        if (buddyCount > 7) {
          noOfEntriesAvail = 7;
        } else {
          noOfEntriesAvail = buddyCount;
        }
      }
      int startY = 0;
      if (buddyIndex > 6) {
        startY = buddyIndex - 7 + 1;
      }
      for (int i = 0; i < noOfEntriesAvail; ++i) {

        g.setColor(color);
        drawWrappedText(g, ((Buddy) buddyList.elementAt(startY + i)).name, font, 2 * buddyIconWidth,
            buddyListTopMargin + i * rowHeight + ((loadImage("bar").getHeight() - font.lineHeight) >> 2), false);
        // buddylist_icons frames are buddyIconWidth wide. Frame 1 marks a buddy online and frame 0
        // offline.
        if (((Buddy) buddyList.elementAt(startY + i)).online) {
          drawClippedImage(g, loadImage("buddylist_icons"), buddyIconWidth >> 1, buddyListTopMargin + i * rowHeight, buddyIconWidth,
              loadImage("buddylist_icons").getHeight(), buddyIconWidth, 0);
        } else {
          drawClippedImage(g, loadImage("buddylist_icons"), buddyIconWidth >> 1, buddyListTopMargin + i * rowHeight, buddyIconWidth,
              loadImage("buddylist_icons").getHeight(), 0, 0);
        }
        // Hashtable.contains matches values, not keys, so a buddy gets frame 0 of block_unblock
        // only when its name is stored as a value in blockedUsers. The image holds two frames side
        // by side, each half its width.
        drawClippedImage(g, loadImage("block_unblock"), x - 2 * shift
            + ((selectorImage.getWidth() - (loadImage("block_unblock")
                .getWidth() >> 1)) >> 1), buddyListTopMargin
            + i
            * rowHeight
            + ((selectorImage.getHeight() - loadImage("block_unblock")
                .getHeight()) >> 1),
            loadImage("block_unblock").getWidth() >> 1,
            loadImage("block_unblock").getHeight(),
            (loadImage("block_unblock").getWidth() >> 1)
                * (blockedUsers.contains(((Buddy) buddyList
                    .elementAt(startY + i)).name) ? 0 : 1),
            0);
        drawClippedImage(g,
            loadImage("buddylist_icons"),
            208 - 3 * buddyIconWidth / 2, buddyListTopMargin + i
                * rowHeight + ((selectorImage.getHeight() - loadImage("buddylist_icons").getHeight()) >> 1), buddyIconWidth,
            loadImage("buddylist_icons").getHeight(), 4 * buddyIconWidth, 0);
      }
    }
    if (noticeVisible) {
      paintTextMessage(g, dialogText2);
    }
    if (hasPending && activeMenu != null) {
      drawPersonDetails(g, activeMenu, font);
    }
    if (!animating) {
      g.drawImage(loadImage("bottom_bar"), 0, 208, g.LEFT | g.BOTTOM);
      g.drawImage(loadImage("bottom_bar2"), 104,
          208 - (bottomHeight + menu2Height >> 1),
          g.TOP | g.HCENTER);
    }
    // aboutMode takes priority over the other confirmations. It reads buddyList at buddyIndex, so
    // that index must be valid, and YES and NO appear only when that buddy is online.
    if (aboutMode) {

      if (((Buddy) buddyList.elementAt(buddyIndex)).online) {
        paintTextMessage(g, dialogText2);
        // (bottom_bar width - bottom_bar2 width) >> 2 is the middle of the left gap beside the
        // centered bottom_bar2; YES mirrors it from the right edge. With widths 208 and 160 each
        // gap is 24, so NO centers at 12 and YES at 196.
        drawWrappedText(g,
            "NO",
            smallFont, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
            208 - 2 * loadImage("bottom_bar").getHeight() / 3, true);

        drawWrappedText(g,
            "YES", smallFont, 208 - ((loadImage("bottom_bar")
                .getWidth() - loadImage("bottom_bar2").getWidth()) >> 2),
            208 - 2 * loadImage("bottom_bar").getHeight() / 3, true);
      }

    } else if (confirmBlock) {
      paintTextMessage(g, dialogText2);
      drawWrappedText(g,
          "NO",
          smallFont, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
          208 - loadImage("bottom_bar").getHeight()
              + ((loadImage("bottom_bar").getHeight() - smallFont.lineHeight) >> 1),
          true);
      drawWrappedText(g,
          "YES", smallFont,
          208 - ((loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2),
          208 - loadImage("bottom_bar").getHeight()
              + ((loadImage("bottom_bar").getHeight() - smallFont.lineHeight) >> 1),
          true);
    } else if (blockPending) {
      paintTextMessage(g, dialogText2);
      drawWrappedText(g,
          "NO",
          smallFont, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
          208 - loadImage("bottom_bar").getHeight()
              + ((loadImage("bottom_bar").getHeight() - smallFont.lineHeight) >> 1),
          true);
      drawWrappedText(g,
          "YES", smallFont, 208 - ((loadImage("bottom_bar")
              .getWidth() - loadImage("bottom_bar2").getWidth()) >> 2), 208
              - loadImage("bottom_bar").getHeight() + ((loadImage("bottom_bar")
          .getHeight() - smallFont.lineHeight) >> 1), true);
    } else if (confirmDelete) {
      paintTextMessage(g, dialogText2);
      drawWrappedText(g,
          "NO", smallFont,
          (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
          208 - loadImage("bottom_bar").getHeight()
              + ((loadImage("bottom_bar").getHeight() - smallFont.lineHeight) >> 1),
          true);
      drawWrappedText(g,
          "YES",
          smallFont,
          208 - ((loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2")
              .getWidth()) >> 2),
          208 - loadImage("bottom_bar").getHeight()
              + ((loadImage("bottom_bar").getHeight() - smallFont.lineHeight) >> 1),
          true);
    } else if (composing && !animating) {
      g.drawImage(loadImage("bottom_bar"), 0,
          208, g.LEFT | g.BOTTOM);
      g.drawImage(loadImage("bottom_bar2"), 104,
          208 - (bottomHeight + menu2Height >> 1),
          g.TOP | g.HCENTER);
      g.setColor(inputColor);
      inputField.update();
      if (inputField.state != 2
          && cursorBlink) {
        drawWrappedText(g, inputField.text + "|",
            font,
            ((208 - loadImage("bottom_bar2").getWidth()) >> 1)
                + 3, 208 - loadImage("bottom_bar")
                .getHeight()
                + (font.lineHeight >> 1),
            false);
      } else {
        drawWrappedText(g, inputField.text, font,
            ((208 - loadImage("bottom_bar2").getWidth()) >> 1)
                + 3, 208 - loadImage("bottom_bar")
                .getHeight()
                + (font.lineHeight >> 1),
            false);
      }

      g.drawImage(bottomBar,
          (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
          208 - (loadImage("bottom_bar").getHeight() >> 1), g.HCENTER | g.VCENTER);

      g.drawImage(arrowIcon,
          208 - ((208 - loadImage("bottom_bar2").getWidth()) >> 2) + (arrowIcon.getWidth() >> 1),
          208 - (loadImage("bottom_bar").getHeight() >> 1), g.RIGHT | g.VCENTER);

    } else if (animating) {
      if (errorMessage == null || "".equals(errorMessage)) {
        paintTextMessageAt(g, dialogText2, 65 + 4);
        g.fillRect(32 + 20, 104, 104, font.lineHeight + 2);
        g.setColor(inputColor);
        g.drawRect(32 + 20, 104, 104, font.lineHeight + 2);
        inputField.update();
        if (inputField.state != 2
            && cursorBlink) {
          drawWrappedText(g, inputField.text + "|", font,
              32 + 20 + 3, 104 + 1, false);
        } else {
          drawWrappedText(g, inputField.text, font, 32 + 20 + 3,
              104 + 1, false);
        }

        g.drawImage(bottomBar, 0, 208
            - bottomBar.getHeight(), g.TOP | g.LEFT);

      }

    } else if (showBack) {
      g.drawImage(loadImage("back_button"),
          (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
          208 - (loadImage("bottom_bar").getHeight() >> 1), g.HCENTER | g.VCENTER);

    } else if (!hideBottomBar) {
      g.drawImage(bottomBar,
          (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2")
              .getWidth()) >> 2, 208
          - (loadImage("bottom_bar").getHeight() >> 1), g.HCENTER | g.VCENTER);

      g.drawImage(loadImage("back_button"),
          208 - ((208 - loadImage("bottom_bar2").getWidth()) >> 2) + (arrowIcon.getWidth() >> 1),
          208 - (loadImage("bottom_bar").getHeight() >> 1), g.RIGHT | g.VCENTER);
    }
    g.setColor(color);
    // Left edge of the selector in the first of four bottom slots: the left edge of the centered
    // bottom_bar2, plus half a slot, minus half the selector. With widths 208 and 160 and a
    // 30-pixel selector: 24 + 20 - 15 = 29. Each further slot adds maxScrollItems.
    int scr = ((loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2")
        .getWidth()) >> 1) + ((menu2Width / 4) >> 1) - (selectorImage.getWidth() >> 1);

    // emptyList moves the selector between the list rows and the bottom slots. Rows get it only
    // when emptyList is false; slot buddySubAction gets it only when it is true.
    if (emptyList && !composing && !animating) {
      g.drawImage(
          selectorImage,
          scr + buddySubAction * maxScrollItems,
          208 - (bottomHeight + selectorImage.getHeight() >> 1),
          g.TOP | g.LEFT);
    }

    if (!composing && !animating) {
      drawClippedImage(g, loadImage("buddylist_icons"), scr
          + ((selectorImage.getWidth() - buddyIconWidth) >> 1),
          208 - (bottomHeight + loadImage("buddylist_icons").getHeight() >> 1),
          buddyIconWidth, loadImage("buddylist_icons").getHeight(),
          3 * buddyIconWidth, 0);
      drawClippedImage(g, loadImage("menu_icons"), scr
          + maxScrollItems
          + ((selectorImage.getWidth() - iconWidth) >> 1),
          208 - (bottomHeight + loadImage("menu_icons").getHeight() >> 1),
          iconWidth, loadImage("menu_icons").getHeight(),
          4 * iconWidth, 0);

      g.drawImage(loadImage("goto_same_room_icon"), scr
          + 2
          * maxScrollItems
          + ((selectorImage.getWidth() - loadImage(
              "goto_same_room_icon").getWidth()) >> 1),
          208
              - (bottomHeight + loadImage("goto_same_room_icon").getHeight() >> 1), g.TOP
              | g.LEFT);
      drawClippedImage(g, loadImage("buddylist_icons"), scr
          + 3
          * maxScrollItems
          + ((selectorImage.getWidth() - buddyIconWidth) >> 1),
          208 - (bottomHeight + loadImage("buddylist_icons").getHeight() >> 1),
          buddyIconWidth, loadImage("menu_icons").getHeight(),
          2 * buddyIconWidth, 0);

    }

    // errorMessage stays on screen for 2000 ms after messageTime. The first paint after that
    // clears it.
    if (errorMessage != null && !"".equals(errorMessage)
        && System.currentTimeMillis() - messageTime < 2000L) {
      paintMessage(g);
      return;
    }
    errorMessage = null;
  }

  /**
   * Marks every buddy in buddyList offline, which switches its list icon to frame 0. Does nothing
   * on a null or empty list.
   */
  private void clearBuddyHighlights() {
    if (buddyList != null && !buddyList.isEmpty()) {
      Enumeration enu = buddyList.elements();
      while (enu.hasMoreElements()) {
        ((Buddy) enu.nextElement()).online = false;
      }
    }
  }

}
