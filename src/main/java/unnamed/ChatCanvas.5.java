package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatCanvas extends FullCanvas {
    private static final int[][] layoutTable;
    private static int highlightColor;
    private static int textColor;
    public Hashtable imageCache = new Hashtable<>();
    private int centerX = 104;
    private int handY = 104;
    public static boolean cursorBlink = false;
    private BitmapFont font;
    private static BitmapFont font2;
    private CanvasState canvasState;
    private Session session = null;
    private static Avatar profile = null;
    private boolean dirty = false;
    private int scrollOffset = 0;
    private static boolean busy = false;
    private int screenState = -1;
    private static int[] pixelBuffer = null;
    private static int[] bottomBarIcons;
    private static int iconWidth;
    private Image arrowIcon = null;
    private Image bottomBar = null;
    private Image statusIcon = null;
    private Image arrowImage = null;
    private Image selectorImage = null;
    private Image bustImage = null;
    private static int[][] cellRows;
    private static int[] alertArray;
    private boolean alertVisible;
    private long messageTime;
    private TextInput textInput;
    private int scrollOffset3 = 0;
    private int environmentId;
    private boolean connected = false;
    private boolean animating = false;
    private boolean historyLoaded;
    private boolean actionMenuOpen = false;
    private boolean bottomBarEnabled = false;
    private boolean hideBottomBar = false;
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
    private int bottomBarIndex = 0;
    private boolean composing = false;
    private boolean hasPending = false;
    private boolean addBuddyPending = false;
    private int messageIndex = 0;
    private int bonus;
    private Vector messages = new Vector<>();
    private Avatar activeMenu = null;
    private String selectedName;
    private String roomName;
    private boolean blockPending = false;
    private Hashtable blockedUsers = new Hashtable<>();
    private boolean confirmLeave = false;
    private boolean bottomBarFocus = false;
    private int currentArea = 1;
    private boolean deletePending = false;
    private boolean deleteConfirm = false;
    private int chatIndex = 0;
    private static int buddyIconWidth;
    private int buddyIndex = 0;
    private boolean canReply = false;
    private boolean confirmDelete = false;
    private Vector buddyList = new Vector<>();
    private Vector rooms = null;
    private String errorMessage = null;
    private String dialogText2;
    private int errorLine = 0;

    /**
     * Returns from a room to the list screens. If the user record has no ";", substring throws,
     * and the catch skips every later step, including the repaint.
     */
    public final void resetChatState() {
        try {
            this.roomName = this.getUserRecord().substring(0, this.getUserRecord().indexOf(";"));
            this.connected = false;
            ChatCanvas.profile.setWalking(false);
            ChatCanvas.profile.walkFrame = 0;
            ChatCanvas.profile.walkStep = 0;
            if (this.buddies == null) {
                this.buddies = new Vector<>();
                this.selectedIndex = -1;
            }
            if (this.messages == null) {
                this.messages = new Vector<>();
            }
            // State 5 is checked first, so it wins when screenState and previousState differ
            // between 5 and 6. Any other state leaves the bottom-bar fields untouched.
            if (this.screenState != 5 && this.previousState != 5) {
                if (this.screenState == 6 || this.previousState == 6) {
                    this.bottomBarEnabled = false;
                    this.confirmLeave = false;
                    this.bottomBarFocus = false;
                    this.currentArea = 1;
                    this.bottomBarIndex = -1;
                    // Only the state-8 path resets messageIndex.
                    this.messageIndex = -1;
                    this.screenState = 8;
                }
            }
            else {
                this.bottomBarEnabled = false;
                this.confirmLeave = false;
                this.bottomBarFocus = false;
                this.currentArea = 1;
                this.bottomBarIndex = -1;
                this.screenState = 7;
            }
            this.animating = false;
            // 104 is half of the 208 px screen, so the hand returns to the centre.
            this.centerX = 104;
            this.handY = 104;
            this.repaint();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the room scene and sets dirty at the very end. Any exception before that leaves
     * dirty unchanged, because the outer catch only prints it.
     */
    public final void joinRoom() {
        try {
            this.composing = false;
            this.confirmLeave = false;
            this.bottomBarFocus = false;
            this.currentArea = 1;
            this.bottomBarIndex = -1;
            this.actionMenuOpen = false;
            this.bubbleMenuIndex = 3;
            // Counts how many top-bar-height rows fit between two top bars and the bottom bar. For
            // example, with top 20 and bottom 30: (208 - 40 - 30) / 20 = 6.
            this.bonus = (208 - 2 * this.loadImage("top_bar").getHeight() - this.loadImage("bottom_bar").getHeight()) / this.loadImage("top_bar").getHeight();
            // Each join starts with an empty message list, unlike resetChatState, which keeps an
            // existing one.
            this.messages = new Vector<>();
            if (this.buddies == null) {
                this.buddies = new Vector<>();
                this.selectedIndex = -1;
            }
            // The history load with task code 26 starts only until historyLoaded is set.
            if (!this.historyLoaded) {
                new BackgroundTask(this, 26).start();
            }
            ChatCanvas.profile.setWalking(false);
            ChatCanvas.profile.walkFrame = 0;
            ChatCanvas.profile.walkStep = 0;
            if (this.screenState == 10) {
                // An environment of -1 on the buddy keeps the previous environmentId. buddyIndex
                // must be a valid index into buddyList, or the outer catch ends the join early.
                if (((Avatar) this.buddyList.elementAt(this.buddyIndex)).environment != -1) {
                    this.environmentId = ((Avatar) this.buddyList.elementAt(this.buddyIndex)).environment;
                }
            }
            else if (this.screenState == 16) {
                // State 16 keeps the environment chosen earlier.
                this.environmentId = this.environmentId;
            }
            else if (this.screenState != 14) {
                // With rooms null, environmentId is left as it was. The room is found by the part
                // of the user record before the first ";".
                if (this.rooms != null && this.scrollOffset3 != 0) {
                    this.environmentId = ((RoomInfo) this.rooms.elementAt(this.findRoomIndex(this.getUserRecord().substring(0, this.getUserRecord().indexOf(";"))))).environment;
                }
                else if (this.rooms != null) {
                    this.environmentId = 1;
                }
            }
            else {
                // The first chat index maps to environment 2, so index 0 gives "beach", 1 gives
                // "park", and so on.
                this.environmentId = this.chatIndex + 2;
            }
            System.out.println(new StringBuffer().append("SET ENVIRONMENT: ").append(this.environmentId).toString());
            // background image name for the selected environment
            String locationName;
            switch (this.environmentId) {
                case 2:
                    try {
                        System.gc();
                        locationName = "beach";
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.showError(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                case 3:
                    try {
                        System.gc();
                        locationName = "park";
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.showError(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                case 4:
                    try {
                        System.gc();
                        locationName = "mall";
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.showError(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                case 5:
                    try {
                        System.gc();
                        locationName = "club";
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.showError(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                case 6:
                    try {
                        System.gc();
                        locationName = "disco";
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.showError(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                // Every id outside 2..6, including 1 and -1, falls back to "home".
                default:
                    try {
                        System.gc();
                        locationName = "home";
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.showError(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
                        return;
                    }
                    System.out.println(new StringBuffer().append("env: ").append(this.environmentId).toString());
                    break;
            }
            // If the background image is missing, barWidth and barHeight keep their previous
            // values, which paintScene then divides by.
            if (this.loadImage(locationName) != null) {
                this.barWidth = this.loadImage(locationName).getWidth();
                this.barHeight = this.loadImage(locationName).getHeight();
            }
            System.gc();
            // The avatar values are 40% of the background size. For example, a 500x400 background
            // gives 200 and 160.
            ChatCanvas.profile.width = 400 * this.barWidth / 1000;
            ChatCanvas.profile.height = 400 * this.barHeight / 1000;
            System.out.println("join to room avatar chat");
            this.centerX = 104;
            // Puts the hand at the vertical middle of the bottom bar. For example, a 30 px bar
            // gives 208 - 15 = 193.
            this.handY = 208 - (this.loadImage("bottom_bar").getHeight() >> 1);
            this.dirty = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Draws one frame of the room on the fixed 208x208 screen: background, avatars, top bar, then
     * one of the bottom-bar variants. `buddies`, `statusIcon`, `selectorImage`, `bottomBar` and
     * `arrowIcon` must be non-null before the first paint, because none is null-checked here.
     */
    private void paintScene(final Graphics gfx) {
        final BitmapFont font2 = ChatCanvas.font2;
        int width;
        // The slot count must match the number of icons drawn in each branch: 7 for the action
        // menu, 5 for the avatar menu and 4 for the default bar.
        if (this.actionMenuOpen) {
            width = this.loadImage("bottom_bar2").getWidth() / 7;
        }
        else if (this.bottomBarEnabled) {
            width = this.loadImage("bottom_bar2").getWidth() / 5;
        }
        else {
            width = this.loadImage("bottom_bar2").getWidth() / 4;
        }
        // Divides by (barWidth - 17). A background exactly 17 px wide throws ArithmeticException,
        // and nothing in this method catches it. For example, with profile.width 200 and barWidth
        // 500: 200 * 191 / 483 = 79, so scrollX becomes 121.
        this.scrollX = ChatCanvas.profile.width * 191 / (this.barWidth - 17);
        this.scrollX = ChatCanvas.profile.width - this.scrollX;
        // Same rule vertically: barHeight must not be 45, or the division throws.
        this.scrollY = ChatCanvas.profile.height * (163 - this.loadImage("bottom_bar").getHeight() - this.loadImage("top_bar").getHeight()) / (this.barHeight - 45);
        this.scrollY = ChatCanvas.profile.height - this.scrollY;
        final int height = this.loadImage("top_bar").getHeight();
        final int height2 = this.loadImage("bottom_bar").getHeight();
        final int width2 = this.loadImage("bottom_bar").getWidth();
        final int height3 = this.loadImage("bottom_bar2").getHeight();
        // In Java `>>` binds looser than `-` and `+`, so this is (width2 - bar2Width) / 2, the
        // left edge of bottom_bar2 centred on bottom_bar. The same precedence holds for every `a -
        // b >> 1` below.
        final int n = width2 - this.loadImage("bottom_bar2").getWidth() >> 1;
        // X of the selector centred in the first slot. For example, with left edge 20, slot width
        // 42 and a 30 px selector: 20 + 21 - 15 = 26. Slot k is then drawn at n2 + k * width.
        final int n2 = n + (width >> 1) - (this.selectorImage.getWidth() >> 1);
        this.drawClippedImage(gfx, this.loadImage(this.getLocationName()), 0, this.loadImage("top_bar").getHeight(), 208, 208, this.scrollX, this.scrollY);
        gfx.setColor(ChatCanvas.highlightColor);
        // All avatars are drawn before any stat bar, so no avatar can cover another's bar. The own
        // profile's bar is drawn last so it stays on top.
        this.drawPerson(gfx, ChatCanvas.profile);
        if (this.users != null) {
            if (!this.users.isEmpty()) {
                final Enumeration elements = this.users.elements();
                while (elements.hasMoreElements()) {
                    this.drawPerson(gfx, (Avatar) elements.nextElement());
                }
            }
            if (!this.users.isEmpty()) {
                final Enumeration elements2 = this.users.elements();
                while (elements2.hasMoreElements()) {
                    this.drawStatBar(gfx, (Avatar) elements2.nextElement());
                }
            }
        }
        this.drawStatBar(gfx, ChatCanvas.profile);
        // The top bar goes on after the scene so it hides anything drawn above the play area.
        gfx.drawImage(this.loadImage("top_bar"), 0, 0, 20);
        // An error text shows only for 3000 ms after messageTime. An empty string is never shown.
        if (this.errorMessage != null && !"".equals(this.errorMessage) && System.currentTimeMillis() - this.messageTime < 3000L) {
            this.paintMessage(gfx);
        }
        final int n3 = ChatCanvas.buddyIconWidth - 3;
        if (this.deletePending) {
            gfx.setColor(ChatCanvas.highlightColor);
            gfx.drawRect(208 - 2 * ChatCanvas.buddyIconWidth, height - ChatCanvas.buddyIconWidth >> 1, n3, n3);
            gfx.setColor(10871279);
            gfx.fillRect(208 - 2 * ChatCanvas.buddyIconWidth + 1, (height - ChatCanvas.buddyIconWidth >> 1) + 1, n3 - 1, n3 - 1);
        }
        else if (this.confirmLeave) {
            gfx.setColor(ChatCanvas.highlightColor);
            gfx.drawRect(5 * this.statusIcon.getWidth() / 2 - (ChatCanvas.buddyIconWidth - this.statusIcon.getWidth() >> 1), height - ChatCanvas.buddyIconWidth >> 1, n3, n3);
            gfx.setColor(10871279);
            gfx.fillRect(5 * this.statusIcon.getWidth() / 2 - (ChatCanvas.buddyIconWidth - this.statusIcon.getWidth() >> 1) + 1, (height - ChatCanvas.buddyIconWidth >> 1) + 1, n3 - 1, n3 - 1);
        }
        gfx.drawImage(this.statusIcon, 5 * this.statusIcon.getWidth() / 2, height - this.statusIcon.getHeight() >> 1, 20);
        this.drawClippedImage(gfx, this.loadImage("buddylist_icons"), 208 - 2 * ChatCanvas.buddyIconWidth, height - this.loadImage("buddylist_icons").getHeight() >> 1, ChatCanvas.buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), 4 * ChatCanvas.buddyIconWidth, 0);
        if (!this.buddies.isEmpty()) {
            gfx.setColor(ChatCanvas.highlightColor);
            // Clamps the selection when the buddy list has shrunk since the last frame. On an
            // empty list this branch is skipped, so selectedIndex keeps its old value.
            if (this.selectedIndex >= this.buddies.size()) {
                this.selectedIndex = this.buddies.size() - 1;
            }
            if (this.selectedIndex != -1) {
                // Keeps the buddy line inside the top bar, minus 2 px. The full-screen clip must
                // be restored afterwards or every later draw would be cut off.
                gfx.setClip(0, 0, 208, height - 2);
                this.drawAnimatedLines(gfx, ((Buddy) this.buddies.elementAt(this.selectedIndex)).frames, 4 * this.statusIcon.getWidth(), this.loadImage("top_bar").getHeight() >> 4, font2, 0);
                gfx.setClip(0, 0, 208, 208);
            }
        }
        if (this.composing) {
            // Anchor 36 is BOTTOM|LEFT, so y = 208 pins the bar to the bottom screen edge.
            // Elsewhere 20 is TOP|LEFT, 17 is TOP|HCENTER, 3 is VCENTER|HCENTER, 10 is
            // VCENTER|RIGHT and 33 is BOTTOM|HCENTER.
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
            gfx.setColor(ChatCanvas.textColor);
            this.textInput.update();
            // The "|" cursor is appended only on blink-on frames and while textInput.state is not
            // 2.
            if (this.textInput.state != 2 && ChatCanvas.cursorBlink) {
                this.drawWrappedText(gfx, new StringBuffer().append(this.textInput.text).append("|").toString(), font2, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - (height2 + font2.lineHeight >> 1), false);
            }
            else {
                this.drawWrappedText(gfx, this.textInput.text, font2, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - (height2 + font2.lineHeight >> 1), false);
            }
            gfx.drawImage(this.bottomBar, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (height2 >> 1), 3);
            // Composing owns the bottom bar, so no menu or dialog is drawn over it.
            return;
        }
        if (this.actionMenuOpen) {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
            // A negative bubbleMenuIndex draws no selector. The +1 shifts this menu's selector one
            // pixel right of the other menus.
            if (this.bubbleMenuIndex >= 0) {
                gfx.drawImage(this.selectorImage, n2 + this.bubbleMenuIndex * width + 1, 208 - (height2 + this.selectorImage.getHeight() >> 1), 20);
            }
            // Offset that centres a 15 px action icon inside the selector. The icons sit side by
            // side in actions_icons at x = 0, 15, ..., 90.
            final int n4 = this.selectorImage.getWidth() - 15 >> 1;
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("buddylist_icons").getHeight(), 0, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + width + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("menu_icons").getHeight(), 15, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + 2 * width + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("menu_icons").getHeight(), 30, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + 3 * width + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 45, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + 4 * width + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 60, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + 5 * width + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 75, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), n2 + 6 * width + n4, 208 - (height2 + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 90, 0);
            // Without a pending confirmation, the action menu ends with the two arrow images and
            // returns. Otherwise the bar is redrawn with a YES/NO prompt.
            if (!this.hideBottomBar) {
                gfx.drawImage(this.arrowIcon, 208 - (208 - this.loadImage("bottom_bar2").getWidth() >> 2) + (this.arrowIcon.getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 10);
                gfx.drawImage(this.bottomBar, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 3);
                return;
            }
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 207, 33);
            this.paintTextMessage(gfx, this.dialogText2);
            this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
        }
        else if (this.bottomBarEnabled) {
            if (this.canReply) {
                this.paintTextMessage(gfx, this.dialogText2);
            }
            if (this.alertVisible) {
                gfx.setColor(ChatCanvas.textColor);
                this.paintMessageData(gfx, ChatCanvas.alertArray);
                // The alert is cleared from inside paint, so it disappears on the first repaint
                // after 1000 ms, not exactly at 1000 ms.
                if (System.currentTimeMillis() - this.messageTime > 1000L) {
                    this.alertVisible = false;
                }
            }
            if (this.hasPending && this.activeMenu != null) {
                this.drawPersonDetails(gfx, this.activeMenu, font2);
            }
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
            if (this.addBuddyPending) {
                gfx.setColor(ChatCanvas.textColor);
                this.paintTextMessage(gfx, this.dialogText2);
                this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
                this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
            }
            else if (this.blockPending) {
                this.paintTextMessage(gfx, this.dialogText2);
                this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
                this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
            }
            else if (this.hideBottomBar) {
                gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
                gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
                this.paintTextMessage(gfx, this.dialogText2);
                this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
                this.drawTextRight(gfx, "YES", font, 208 - (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2), 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
            }
            else if (this.confirmDelete) {
                this.paintTextMessage(gfx, this.dialogText2);
                this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - this.loadImage("bottom_bar").getHeight() + (this.loadImage("bottom_bar").getHeight() - font.lineHeight >> 1), true);
                this.drawWrappedText(gfx, "YES", font, 208 - (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2), 208 - this.loadImage("bottom_bar").getHeight() + (this.loadImage("bottom_bar").getHeight() - font.lineHeight >> 1), true);
            }
            else {
                gfx.drawImage(this.bottomBar, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 3);
                gfx.drawImage(this.arrowIcon, 208 - (208 - this.loadImage("bottom_bar2").getWidth() >> 2) + (this.arrowIcon.getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 10);
            }
            if (this.avatarMenuIndex >= 0) {
                gfx.drawImage(this.selectorImage, n2 + this.avatarMenuIndex * width, 208 - (height2 + this.selectorImage.getHeight() >> 1), 20);
            }
            this.drawClippedImage(gfx, this.loadImage("buddylist_icons"), n2 + (this.selectorImage.getWidth() - ChatCanvas.buddyIconWidth >> 1), 208 - (height2 + this.loadImage("buddylist_icons").getHeight() >> 1), ChatCanvas.buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), 3 * ChatCanvas.buddyIconWidth, 0);
            this.drawClippedImage(gfx, this.loadImage("menu_icons"), n2 + width + (this.selectorImage.getWidth() - ChatCanvas.buddyIconWidth >> 1), 208 - (height2 + this.loadImage("menu_icons").getHeight() >> 1), ChatCanvas.iconWidth, this.loadImage("menu_icons").getHeight(), 4 * ChatCanvas.iconWidth, 0);
            gfx.drawImage(this.arrowImage, n2 + 2 * width + (this.selectorImage.getWidth() - this.arrowImage.getWidth() >> 1), 208 - (height2 + this.arrowImage.getHeight() >> 1), 20);
            // block_unblock holds two frames side by side. Hashtable.contains tests values, not
            // keys, so the right frame appears only when selectedName is stored as a value in
            // blockedUsers.
            this.drawClippedImage(gfx, this.loadImage("block_unblock"), n2 + 3 * width + (this.selectorImage.getWidth() - (this.loadImage("block_unblock").getWidth() >> 1) >> 1), 208 - (height2 + this.loadImage("block_unblock").getHeight() >> 1), this.loadImage("block_unblock").getWidth() >> 1, this.loadImage("block_unblock").getHeight(), (this.loadImage("block_unblock").getWidth() >> 1) * (this.blockedUsers.contains(this.selectedName) ? 1 : 0), 0);
            this.drawClippedImage(gfx, this.loadImage("buddylist_icons"), n2 + 4 * width + (this.selectorImage.getWidth() - ChatCanvas.buddyIconWidth >> 1), 208 - (height2 + this.loadImage("buddylist_icons").getHeight() >> 1), ChatCanvas.buddyIconWidth, this.loadImage("menu_icons").getHeight(), 2 * ChatCanvas.buddyIconWidth, 0);
        }
        else if (this.hideBottomBar) {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
            this.paintTextMessage(gfx, this.dialogText2);
            this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
        }
        else if (this.deleteConfirm) {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
            this.paintTextMessage(gfx, this.dialogText2);
            this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
        }
        else {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (height2 + height3 >> 1), 17);
            if (this.bottomBarIndex >= 0) {
                gfx.drawImage(this.selectorImage, n2 + this.bottomBarIndex * width, 208 - (height2 + this.selectorImage.getHeight() >> 1), 20);
            }
            gfx.drawImage(this.loadImage("public_chat_icon"), n2 + (this.selectorImage.getWidth() - this.loadImage("public_chat_icon").getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.loadImage("public_chat_icon").getHeight() >> 1), 20);
            this.drawClippedImage(gfx, this.loadImage("menu_icons"), n2 + width + (this.selectorImage.getWidth() - ChatCanvas.iconWidth >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.loadImage("menu_icons").getHeight() >> 1), ChatCanvas.iconWidth, this.loadImage("menu_icons").getHeight(), ChatCanvas.iconWidth, 0);
            gfx.drawImage(this.bustImage, n2 + 2 * width + (this.selectorImage.getWidth() - this.bustImage.getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.bustImage.getHeight() >> 1), 20);
            this.drawClippedImage(gfx, this.loadImage("menu_icons"), n2 + 3 * width + (this.selectorImage.getWidth() - ChatCanvas.iconWidth >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.loadImage("menu_icons").getHeight() >> 1), ChatCanvas.iconWidth, this.loadImage("menu_icons").getHeight(), 2 * ChatCanvas.iconWidth, 0);
            // The hand cursor is hidden while the leave confirmation or the bottom-bar focus is
            // active.
            if (!this.confirmLeave && !this.bottomBarFocus) {
                gfx.drawImage(this.loadImage("hand_icon"), this.centerX, this.handY, 20);
            }
            gfx.drawImage(this.bottomBar, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 3);
            gfx.drawImage(this.arrowIcon, 208 - (208 - this.loadImage("bottom_bar2").getWidth() >> 2) + (this.arrowIcon.getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 10);
        }
    }
    
    static {
        layoutTable = new int[][] { { 0, 156, 159, 83, 359, 161 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 116, 123, 64, 299, 153, 359, 112 }, { 0, 83, 129, 24, 190, 50, 250, 24, 359, 65 }, { 0, 128, 130, 66, 191, 90, 233, 72, 359, 125 } };
        ChatCanvas.highlightColor = 16711422;
        // Text is drawn in black (RGB 0).
        ChatCanvas.textColor = 0;
    }
}
