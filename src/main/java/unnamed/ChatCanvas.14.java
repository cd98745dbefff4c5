package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import looksoft.Main;

public final class ChatCanvas extends FullCanvas {

  private static final int[][] layoutTable = {
      { 0, 156, 159, 83, 359, 161 },
      { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 116, 123, 64, 299, 153, 359, 112 },
      { 0, 83, 129, 24, 190, 50, 250, 24, 359, 65 }, { 0, 128, 130, 66, 191, 90, 233, 72, 359, 125 } };

  private static int highlightColor = 0xFEFEFE;
  private static int textColor = 0x000000;

  public Hashtable imageCache = new Hashtable();

  private int centerX = 104;

  private int handY = 104;
  public static boolean cursorBlink = false;
  public static boolean debugMode = false;

  private BitmapFont font;
  private static BitmapFont font2;
  private CanvasState canvasState;
  private static Avatar profile = null;

  private boolean dirty = false;
  private boolean initialized = false;
  private int scrollOffset2 = 0;

  private Main midlet;
  private int focusLevel = 1;
  private int currentScreen = focusLevel;
  private long startTime = focusLevel;
  private int frameDelay2 = 8;
  private static boolean busy = false;
  private int screenState = -1;
  private static int[] loadingText;
  private static int[] iconIds = null;
  private static int[] pixelBuffer = null;
  private static int logoBarWidth;
  private static int logoBarHeight;
  private String errorText = null;
  private static int[] buddyIcons;
  private static int[] colOffsets;
  private static int[][] mapData;
  private static int iconWidth;
  private int currentIcon = 0;
  private Image arrowIcon = null;
  private Image bottomBar = null;
  private Image statusIcon = null;
  private Image arrowImage = null;
  private static int[] spriteIds;
  private static int[] genderText;
  private static int[] ageText;
  private static int[] countryText;
  private static int[] descriptionText;
  private static int[] frameTable;
  private int menuSelection = 0;
  private boolean editing = false;
  private long messageTime;
  private TextInput inputField;
  public int pointerIndex = 0;
  private boolean animating = false;
  private boolean bottomBarEnabled = false;
  private boolean hideBottomBar = false;
  private boolean accepted = false;
  private String dialogText = null;
  private Vector buddies = null;
  private int selectedIndex = -1;
  private int bottomBarIndex = 0;
  private boolean composing = false;
  private boolean hasPending = false;
  private boolean addBuddyPending = false;
  private Vector messages = new Vector();
  private int scrollLimit;
  private Avatar activeMenu = null;
  private String selectedName;
  private Hashtable blockedUsers = new Hashtable();
  private Hashtable blockedBy = new Hashtable();
  private boolean inRoom = false;
  private boolean showBack = false;
  private int scrollOffset = 0;
  private boolean canReply = false;

  private boolean aboutMode = false;
  private String errorMessage = null;
  private int menuIndex2 = 0;
  private boolean moving = false;
  private String dialogText2;
  private int[] userProfileText;
  private int detailScroll = 0;
  private boolean atTop = false;
  private Player player = null;
  private VideoControl videoControl = null;
  private int displayWidth;
  private int displayHeight;
  private boolean avatarLoaded2 = false;
  private boolean avatarDirty = false;
  private boolean videoLooping = true;
  private Image avatarImage = null;
  private int[] captureImageText;
  private int[] uploadImageText;
  public byte[] avatarBytes = null;
  private boolean recording = false;
  private int errorLine = 0;

  /**
   * Draws the profile detail view. Content scrolls by detailScroll, which is 0 at rest and
   * negative as the user scrolls down.
   */
  private void paintMenu2(Graphics graphics) {
    BitmapFont font2 = this.font2;
    BitmapFont font = this.font;
    // Rows are a third taller than the font, for example 16 pixels for a 12-pixel font.
    int lineGap = 4 * font.height / 3;
    graphics.setColor(5218225);
    graphics.fillRect(0, 0, 208, 208);
    graphics.setColor(highlightColor);
    graphics.drawImage(loadImage("menu_background"), 0, 0, Graphics.LEFT | Graphics.TOP);
    int menuWidth = iconWidth + 5 + this.font.charsWidth(userProfileText);
    drawClippedImage(graphics, loadImage("menu_icons"), (208 - menuWidth) >> 1, 13, iconWidth, loadImage("menu_icons").getHeight(), 4 * iconWidth, 0);
    this.font.drawChars(graphics, userProfileText, ((208 - menuWidth) >> 1) + iconWidth + 5, 13, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(highlightColor);
    int contentTop = 13 + (3 * this.font.height) / 2;
    int labelX = 17 + font2.stringWidth("-");
    if (canReply) {
      paintTextMessageAt(graphics, dialogText2, 104 - this.font.height);
      drawPerson(graphics, profile);
    }
    if (hasPending) {
      graphics.setColor(highlightColor);
      // Restricts drawing to the band between the header and the bottom bar, so scrolled content
      // cannot paint over either of them.
      graphics.setClip(0, contentTop, 208, 208 - bottomBar.getHeight() - contentTop);
      graphics.clipRect(0, contentTop, 208, 208 - bottomBar.getHeight() - contentTop);
      if (activeMenu != null) {
        font2.drawCharsAt(graphics, spriteIds, 17, contentTop + detailScroll);
        drawWrappedText(graphics, activeMenu.name, font2, labelX + font2.charsWidth(descriptionText), contentTop + detailScroll, false);
        if (blockedUsers != null) {
          // block_unblock holds two frames side by side, each half the image width. The source x
          // picks frame 0 or 1 from blockedUsers.
          drawClippedImage(graphics, loadImage("block_unblock"), 17 + (10 * font.charsWidth(spriteIds)) / 9 + 2 + (loadImage("block_unblock").getWidth() >> 3) + font.stringWidth(activeMenu.name), contentTop + detailScroll
              + ((font.height - loadImage("block_unblock").getHeight()) >> 1), loadImage("block_unblock").getWidth() >> 1, loadImage("block_unblock").getHeight(), (loadImage("block_unblock").getWidth() >> 1)
              * (blockedUsers.contains(activeMenu.name) ? 0 : 1), 0);
        }
        font2.drawCharsAt(graphics, genderText, 17, contentTop + lineGap + detailScroll);
        if (activeMenu.male)
          drawWrappedText(graphics, "Male", font2, labelX + font2.charsWidth(descriptionText), contentTop + lineGap + detailScroll, false);
        else
          drawWrappedText(graphics, "Female", font2, labelX + font2.charsWidth(descriptionText), contentTop + lineGap + detailScroll, false);
        font2.drawCharsAt(graphics, countryText, 17, contentTop + 2 * lineGap + detailScroll);
        drawWrappedText(graphics, activeMenu.country, font2, labelX + font2.charsWidth(descriptionText), contentTop + 2 * lineGap + detailScroll, false);
        font2.drawCharsAt(graphics, ageText, 17, contentTop + 3 * lineGap + detailScroll);
        drawWrappedText(graphics, new StringBuffer().append("").append(activeMenu.age).toString(), font2, labelX + font2.charsWidth(descriptionText), contentTop + 3 * lineGap + detailScroll, false);
        font2.drawCharsAt(graphics, descriptionText, 17, contentTop + 4 * lineGap + detailScroll);
        int[][] lines = BitmapFont.wrapLines(canvasState.toChars(activeMenu.description), 208 - 10, font2);
        drawCenteredLines(graphics, lines, 104, contentTop + 5 * lineGap + detailScroll, font2, false, 0);
        if (activeMenu.image != null) {
          graphics.drawImage(activeMenu.image, 104, contentTop + 5 * lineGap + lines.length * font2.height + (lineGap >> 2) + detailScroll, 17);
          // atTop becomes false only when the content still extends below the bottom bar and the
          // view has already been scrolled.
          if (contentTop + 5 * lineGap + (lineGap >> 2) + lines.length * font2.height + detailScroll + activeMenu.image.getHeight() > 208 - bottomBar.getHeight() && detailScroll != 0)
            atTop = false;
          else
            atTop = true;
        } else {
          graphics.drawImage(loadImage("empty_image"), 104, contentTop + 5 * lineGap + lines.length * font2.height + detailScroll, 17);
          if (contentTop + 5 * lineGap + (lineGap >> 2) + lines.length * font2.height + detailScroll + loadImage("empty_image").getHeight() > 208 - bottomBar.getHeight() && detailScroll != 0)
            atTop = false;
          else
            atTop = true;
        }
      }
      // Restores the full-screen clip for the overlays drawn below.
      graphics.setClip(0, 0, 208, 208);
      graphics.clipRect(0, 0, 208, 208);
    }
    if (!atTop || detailScroll == 0)
      drawClippedImage(graphics, statusIcon, 208 - (4 * statusIcon.getWidth()) / 3, 208 - 2 * bottomBar.getHeight(), statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0, statusIcon.getHeight() >> 1);

    if (!hideBottomBar)
      graphics.drawImage(bottomBar, 1, 208 - bottomBar.getHeight() - 1, 20);
    else {
      if (showBack && !composing) {
        graphics.drawImage(loadImage("back_button"), (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2, 208 - (loadImage("bottom_bar").getHeight() >> 1), 3);
      }

    }
    graphics.setColor(highlightColor);
  }
  /**
   * Handles keys on the profile detail view. Each UP or DOWN press scrolls the content by 10
   * pixels.
   */
  private void handleMenuKey2(int keyCode) {
    if (keyCode != -6 && keyCode != 6) {
      switch (getGameAction(keyCode)) {
        case UP:
        if (!atTop && detailScroll != 0)
          detailScroll += 10;
        else if (detailScroll < 0) {
          atTop = false;
          detailScroll += 10;
        }
        break;
        case LEFT:
        // LEFT and RIGHT cycle scrollOffset through 0, 1 and 2, wrapping at each end.
        if (scrollOffset == 0)
          scrollOffset = 2;
        else
          scrollOffset--;
        break;
        case RIGHT:
        if (scrollOffset == 2)
          scrollOffset = 0;
        else
          scrollOffset++;
        break;
        case DOWN:
        if (!atTop)
          detailScroll -= 10;
        else if (detailScroll >= 0) {
          atTop = false;
          detailScroll -= 10;
        }
        break;
      }
      repaint();
    } else {
      // The left soft key returns to screen 16 and resets the detail view's scroll and selection
      // state.
      screenState = 16;
      hasPending = false;
      moving = false;
      scrollOffset = 0;
      activeMenu = null;
      scrollLimit = 208;
      detailScroll = 0;
      repaint();
    }
  }
  /**
   * Opens the camera on a worker thread so the UI thread is never blocked while the player
   * realizes. Does nothing if a player already exists, so repeated calls never open a second one.
   */
  private void startCamera() {
    Thread worker;
    (worker = new Thread() {
      private final ChatCanvas canvas;

      {
        canvas = ChatCanvas.this;
      }

      public final void run() {

        if (ChatCanvas.getPlayer(this.canvas) == null) {
          try {
            // Tries three capture locators in turn, because devices differ in which one they
            // accept. Only a failure of the last one reaches the outer catch.
            try {
              ChatCanvas.setPlayer(canvas, Manager.createPlayer("capture://image"));
            } catch (Throwable ex) {
              try {
                ChatCanvas.setPlayer(canvas, Manager.createPlayer("capture://devcam0"));
              } catch (Throwable ex2) {
                ChatCanvas.setPlayer(canvas, Manager.createPlayer("capture://video"));
              }
            }
            ChatCanvas.getPlayer(canvas).realize();
            ChatCanvas.setVideoControl(canvas, (VideoControl) ChatCanvas.getPlayer(canvas).getControl("VideoControl"));
            int sourceWidth = ChatCanvas.getVideoControl(canvas).getSourceWidth();
            int sourceHeight = ChatCanvas.getVideoControl(canvas).getSourceHeight();
            int maxHeight = 208 - ChatCanvas.loadImage(canvas, "bottom_bar").getHeight();
            // Fits the preview to the 208-pixel width while keeping the source aspect ratio. For a
            // 640x480 source the height is 208*480/640 = 156.
            ChatCanvas.setDisplayWidth(canvas, 208);
            // A zero source width throws ArithmeticException here, and the outer catch turns it
            // into the unsupported-feature message.
            ChatCanvas.setDisplayHeight(canvas, (208 * sourceHeight) / sourceWidth);
            // If the aspect-fit height would run under the bottom bar, the height is clamped and
            // the width is derived from it instead. With a 480x640 source and a 30-pixel bar,
            // maxHeight is 178, so the height becomes 178 and the width 178*480/640 = 133.
            if ((getDisplayHeight(canvas)) > maxHeight) {
              ChatCanvas.setDisplayHeight(canvas, maxHeight);
              ChatCanvas.setDisplayWidth(canvas, (maxHeight * sourceWidth) / sourceHeight);
            }
            // Mode 1 is VideoControl.USE_DIRECT_VIDEO, which paints the preview directly onto this
            // canvas.
            ChatCanvas.getVideoControl(canvas).initDisplayMode(1, canvas);
            try {
              ChatCanvas.getVideoControl(canvas).setDisplaySize(getDisplayWidth(canvas), getDisplayHeight(canvas));
              // Centres the preview horizontally and within the area above the bottom bar, giving
              // x = (208 - 133) / 2 = 37 for the example above.
              ChatCanvas.getVideoControl(canvas).setDisplayLocation((208 - getDisplayWidth(canvas)) / 2, (maxHeight - getDisplayHeight(canvas)) / 2);
            } catch (MediaException ex) {
              try {
                ChatCanvas.getVideoControl(canvas).setDisplayFullScreen(true);
              } catch (MediaException ex2) {
              }
            }
            ChatCanvas.getVideoControl(canvas).setVisible(true);

            Thread.yield();
            ChatCanvas.getPlayer(canvas).start();
            canvas.repaint();
            Thread.yield();
          } catch (Throwable ex) {
            ChatCanvas.setErrorText(canvas, "Sorry! Your phone doesn’t support this feature.");
            ChatCanvas.setPlayer(canvas, (Player) null);
          }
          canvas.repaint();
        }
      }
    }).start();
  }
  /**
   * Stops the player before hiding and closing it, then drops both references so startCamera will
   * build a fresh player.
   */
  private void stopCamera() throws MediaException {
    if (player != null) {
      player.stop();

      videoControl.setVisible(false);
      player.close();
      player = null;
      videoControl = null;
    }
    System.gc();
    repaint();

  }
  private void paintUpload(Graphics graphics) {
    graphics.setColor(5218225);
    graphics.fillRect(0, 0, 208, 208);
    graphics.setColor(highlightColor);
    graphics.drawImage(loadImage("menu_background"), 0, 0, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(loadImage("bottom_bar"), 0, 208, Graphics.LEFT | Graphics.BOTTOM);
    if (errorMessage != null)
      paintMessage(graphics);
    else if (avatarImage != null && !avatarLoaded2)
      graphics.drawImage(avatarImage, (208 - avatarImage.getWidth()) >> 1, (208 - avatarImage.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
    graphics.drawImage(loadImage("bottom_bar"), 0, 208, Graphics.LEFT | Graphics.BOTTOM);

    if (!recording)
      graphics.drawImage(bottomBar, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2, 208 - (loadImage("bottom_bar").getHeight() >> 1), 3);
    if (avatarImage != null && !avatarLoaded2 && !avatarDirty && !recording) {
      graphics.setColor(highlightColor);
      font.drawChars(graphics, uploadImageText, 206, 208 - (font.height >> 1), Graphics.BOTTOM | Graphics.RIGHT);
    } else if (recording) {
      if (avatarImage != null) {
        drawWrappedText(graphics, "NO", font, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2, 208 - 2 * loadImage("bottom_bar").getHeight() / 3, true);
        paintTextMessage(graphics, "Replace your avatar image with this image?");
        drawWrappedText(graphics, "YES", font, 208 - (font.stringWidth("YES") >> 1) - 1, 208 - 2 * loadImage("bottom_bar").getHeight() / 3, true);
      }
    } else if (!avatarLoaded2 && !avatarDirty && errorMessage == null) {
      graphics.setColor(highlightColor);
      font.drawChars(graphics, captureImageText, 207, 208 - (font.height >> 1), Graphics.BOTTOM | Graphics.RIGHT);
    }
    if (avatarLoaded2) {
      graphics.setColor(highlightColor);
      paintTextMessage(graphics, "Upload completed");
    } else if (!avatarLoaded2 && avatarImage != null && avatarDirty) {
      // Appends 0 to 3 dots, one more on each repaint, so "Uploading" appears to animate.
      StringBuffer uploadingText = new StringBuffer("Uploading");
      for (int i = 0; i < pointerIndex; i++)
        uploadingText.append(".");
      int[] uploadingOutput = canvasState.toChars(uploadingText.toString());
      pointerIndex++;
      // Runs a garbage collection once per full dot cycle.
      if (pointerIndex == 4)
        System.gc();
      pointerIndex = wrapIndex(pointerIndex, 4);
      graphics.setColor(highlightColor);
      paintMessageData(graphics, uploadingOutput);
    }
    if (!videoLooping)
      paintTextMessage(graphics, "Downloading...");
  }

  /**
   * The right soft key asks for confirmation first when a captured image exists. Otherwise it
   * starts task 35 if there are no image bytes yet, or task 37 after confirmation, which also
   * marks the upload as in progress.
   */
  private void handleSoftKey2(int keyCode) {
    if (keyCode != -6 && keyCode != 6) {
      if (keyCode == -7 || keyCode == 7) {
        if (avatarImage != null && !recording) {
          recording = true;
        } else if (errorMessage == null) {
          System.out.println("klawisz prawy");
          if (avatarBytes == null)
            new ChatCanvasTask(this, 35).start();
          else if (!avatarLoaded2 && !avatarDirty && recording) {
            new ChatCanvasTask(this, 37).start();
            avatarDirty = true;
            recording = false;
          }
        }
        return;
      }

      repaint();
    } else {
      // The left soft key cancels a pending confirmation. Otherwise it closes the camera, frees
      // the image and returns to screen 19.
      if (recording) {
        recording = false;
      } else {
        try {
          stopCamera();
          avatarImage = null;
          avatarBytes = null;
          System.gc();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        screenState = 19;
        avatarLoaded2 = false;
        avatarDirty = false;
        errorMessage = null;
      }
      repaint();
    }
  }

  public final void reload() {
    new ChatCanvasTask(this, 1).start();
    repaint();
  }


  public final Hashtable loadStrings() {
    Object serializable = null;
    Hashtable stringMap = new Hashtable();
    String[] fileList = { "/lang.txt.JUTF", "/conf.txt.JUTF" };
    int i = 0;
    for (i = 0; i < fileList.length; i++) {
      try {
        DataInputStream inputStream = new DataInputStream(
            getClass().getResourceAsStream(fileList[i]));
        // readUTF never returns null. The loop ends when EOFException, an IOException, is thrown
        // at the end of the file and caught below.
        for (String line; (line = inputStream.readUTF()) != null; ) {
          // Skips empty lines and lines with no '='. The key is the text before the first '=' and
          // the value is everything after it, so a value may itself contain '='.
          if (line.length() <= 0 || line.indexOf( '=', 0) < 0)
            continue;
          // Both files feed one table, so a key in conf.txt.JUTF overrides the same key from
          // lang.txt.JUTF.
          stringMap.put(
              line.substring(0,
                             line.indexOf( '=', 0)),
              line.substring(1 +
                             line.indexOf( '=', 0)));
        }
        inputStream.close();
      } catch (IOException iOException) {
      }
    }
    return stringMap;
  }
  /**
   * Returns 0 for a missing key or a non-numeric value, after reporting the key through setStatus.
   */
  private int lookupInt(Object key) {
    try {
      return Integer.parseInt((String) imageCache.get(key));
    } catch (Exception exception) {
      setStatus(new StringBuffer().append("Can't read ").append(key).toString());
    }
    return 0;
  }
  /**
   * Same as lookupInt, but parses the value as base 16.
   */
  private int lookupHex(Object key) {
    try {
      return Integer.parseInt((String) imageCache.get(key), 16);
    } catch (Exception exception) {
      setStatus(new StringBuffer().append("Can't read ").append(key).toString());
    }

    return 0;
  }
  /**
   * Returns null for a missing key, so callers must handle null.
   */
  private String lookupString(Object key) {
    String string;
    if ((string = (String) imageCache.get(key)) == null) {
      setStatus(new StringBuffer().append("Can't read '").append(key).toString());
      return null;
    }
    return string;
  }
  /**
   * While dirty is set, further presses are ignored. keyReleased does not clear it.
   */
  public final void keyPressed(int keyCode) {
    if (dirty)
      return;
    initialized = true;
    dirty = true;
    scrollOffset2 = keyCode;
    // In a room, the right soft key switches to the private-message view. -6/6 are handled as the
    // left soft key and -7/7 as the right one throughout.
    if (inRoom && (keyCode == -7 || keyCode == 7) && !addBuddyPending && !aboutMode && !hideBottomBar) {
      inRoom = false;
      showBack = true;
      debugMode = true;
      repaint();
      return;
    }
    // While the invite prompt is up, the right soft key accepts and the left soft key declines.
    // Every other key is swallowed.
    if (hideBottomBar) {
      if (keyCode == -7 || keyCode == 7) {
        accepted = true;
        new ChatCanvasTask(this, 47).start();
        hideBottomBar = false;
        handleInviteResponse(dialogText, true);
      } else if (keyCode == -6 || keyCode == 6) {
        accepted = false;
        new ChatCanvasTask(this, 47).start();
        hideBottomBar = false;
      }
      return;
    }
    if (showBack) {
      System.out.println("shownewPM");
      if (composing && showBack && inputField != null) {
        // Typing stops once the text reaches 19/20 of the bottom_bar2 width, for example 190
        // pixels for a 200-pixel bar.
        if (font2.stringWidth(inputField.text) < (19 * loadImage("bottom_bar2").getWidth()) / 20)
          inputField.handleKey(keyCode);
        // The navigation digits 2, 4, 6, 8 and 5 skip the edit handling below and only trigger a
        // repaint.
        if (keyCode != KEY_NUM2 && keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM8 && keyCode != KEY_NUM5) {
          // Game action 8 is FIRE. FIRE on empty text leaves compose mode without sending
          // anything.
          if ("".equals(inputField.text) && getGameAction(keyCode) == 8) {
            composing = false;
            System.out.println("end edit text");
            return;
          } else {
            if (getGameAction(keyCode) == FIRE) {
              bottomBarEnabled = true;
              selectedName = getSelectedPrivateMessage2();
              composing = !composing;
              // A message is sent only when FIRE ends composing and the text is not empty.
              if (!composing && !"".equals(inputField.text)) {
                System.out.println("Wysylam " + inputField.text);
                int[] output;
                BitmapFont.wrapLines(output = canvasState.toChars(new StringBuffer().append("Me: ").append(inputField.text).toString()), 188, font2);
                synchronized (messages) {
                }
                new ChatCanvasTask(this, 30).start();
              }
              repaint();
              return;
            }
            if (getGameAction(keyCode) == LEFT) {
              inputField.deleteChar();
            }
            return;
          }
        } else {
          System.out.println("nie idzie " + bottomBarIndex);

          repaint();
          return;
        }
      }
      if (keyCode != -6 && keyCode != 6) {
        switch (getGameAction(keyCode)) {
          case UP:
          if (!composing) {
            // The selection wraps: UP from the first buddy goes to the last one, and DOWN from the
            // last goes to the first.
            if (selectedIndex > 0) {
              selectedIndex--;
            } else {
              selectedIndex = buddies.size() - 1;
            }
          }
          break;
          case DOWN:
          if (!composing) {
            if (buddies.size() - 1 > selectedIndex) {
              selectedIndex++;
            } else {
              selectedIndex = 0;
            }
          }
          break;
          case LEFT:
          if (composing)
            inputField.deleteChar();
          break;
          case RIGHT:
          if (composing) {
            repaint();
            return;
          }
          break;
          case FIRE:
          if (!composing) {
            System.out.println("edit message");
            selectedName = getSelectedPrivateMessage2();
            try {
              // A buddy listed in blockedBy cannot be messaged. The notice is timestamped in
              // messageTime.
              if (!this.blockedBy.containsKey(selectedName)) {
                composing = true;
                inputField = new TextInput("");
                new ChatCanvasTask(this, 32).start();
              } else {
                errorMessage = new StringBuffer().append(selectedName).append(" has blocked you").toString();
                messageTime = System.currentTimeMillis();
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
          break;
        }
        repaint();
      } else {
        showBack = false;
        composing = false;
        repaint();
      }

      return;
    }
    switch (screenState) {
      default:
      break;
      case 3:
      handleKeyPress(keyCode);
      return;
      case 4:
      handleScrollKey(keyCode);
      return;
      case 5:
      if (!inRoom)
        debugMode = true;
      if (editing && inputField != null) {
        inputField.handleKey(keyCode);
      }
      handleRoomListKey(keyCode);
      return;
      case 6:
      if (!inRoom)
        debugMode = true;
      if (editing && inputField != null) {
        inputField.handleKey(keyCode);
      }
      handleRoomKey(keyCode);
      return;
      case 7:
      if (composing && inputField != null && font2.stringWidth(inputField.text) < (19 * loadImage("bottom_bar2").getWidth()) / 20)
        inputField.handleKey(keyCode);
      handleKey2(keyCode);
      return;
      case 8:
      if (composing && inputField != null && font2.stringWidth(inputField.text) < (19 * loadImage("bottom_bar2").getWidth()) / 20)
        inputField.handleKey(keyCode);
      handleKey3(keyCode);
      return;
      case 10:
      if ((composing || animating) && inputField != null && font2.stringWidth(inputField.text) < (19 * loadImage("bottom_bar2").getWidth()) / 20) {
        inputField.handleKey(keyCode);
      }
      handleBuddyKey(keyCode);
      return;
      case 11:
      // On this screen the text width is capped at 189 - 96 = 93 pixels, and no typing reaches the
      // field while menuIndex2 is 3.
      if (editing && menuIndex2 != 3 && inputField != null && font2.stringWidth(inputField.text) < (189 - 96))
        inputField.handleKey(keyCode);
      handleMainMenuKey(keyCode);
      return;
      case 12:
      case 18:
      if (editing && inputField != null) {
        inputField.handleKey(keyCode);
      }
      handleKey(keyCode);
      return;
      case 13:
      handleKey4(keyCode);
      return;
      case 14:
      if (editing && menuSelection != 2 && inputField != null) {
        inputField.handleKey(keyCode);
      }
      handleKeyInput(keyCode);
      return;
      case 15:
      handleSoftKey2(keyCode);
      return;
      case 16:
      if ((animating || composing) && inputField != null) {
        inputField.handleKey(keyCode);
      }
      handleBuddyListKey(keyCode);
      return;
      case 17:
      handleMenuKey2(keyCode);
      return;
      // Unlike the other cases these break instead of returning. Nothing follows the switch, so
      // the effect is the same.
      case 19:
      handleMenuKey(keyCode);
      break;
      case 20:
      handleAvatarKey(keyCode);
      break;
      case 87:
      handleSoftKey(keyCode);
      return;
      case 99:
      saveAndExit();
      return;
    }
  }
  /**
   * Clears the key-hold state set in keyPressed.
   */
  public final void keyReleased(int n) {
    initialized = false;
    scrollOffset2 = 0;
    currentScreen = 1;
    startTime = 0L;
  }

  public final void setAvatarImage(Image image) {
    this.avatarImage = image;
  }
  public static boolean isEnabled() {
    return busy;
  }
  /**
   * Turning busy on also stores colOffsets in mapData[6].
   */
  public static void setEnabled(boolean m) {
    ChatCanvas.busy = m;
    if (busy)
      mapData[6] = colOffsets;
  }
  /**
   * These static accessors let the camera worker thread read and write this canvas's fields.
   */
  public static Player getPlayer(ChatCanvas canvas) {
    return canvas.player;
  }
  public static Player setPlayer(ChatCanvas canvas, Player player) {
    canvas.player = player;
    return player;
  }
  public static VideoControl setVideoControl(ChatCanvas canvas, VideoControl videoControl) {
    canvas.videoControl = videoControl;
    return videoControl;
  }
  public static VideoControl getVideoControl(ChatCanvas canvas) {
    return canvas.videoControl;
  }
  public static Image loadImage(ChatCanvas canvas, String filename) {
    return canvas.loadImage(filename);
  }
  public static int setDisplayWidth(ChatCanvas canvas, int width) {
    canvas.displayWidth = width;
    return width;
  }
  public static int setDisplayHeight(ChatCanvas canvas, int height) {
    canvas.displayHeight = height;
    return height;
  }
  public static int getDisplayHeight(ChatCanvas canvas) {
    return canvas.displayHeight;
  }
  public static int getDisplayWidth(ChatCanvas canvas) {
    return canvas.displayWidth;
  }
  public static String setErrorText(ChatCanvas canvas, String errorText) {
    canvas.errorMessage = errorText;
    return errorText;
  }
  public static int setPhase(ChatCanvas canvas, int phase) {
    canvas.errorLine = phase;
    return phase;
  }
  public static Image setMenuImage(ChatCanvas canvas, Image i) {
    return canvas.arrowIcon = i;
  }

  public static Image setBackButtonImage(ChatCanvas canvas, Image image) {
    return canvas.bottomBar = image;
  }
  public static Image setInfoImage(ChatCanvas canvas, Image image) {
    return canvas.arrowImage = image;
  }

}
