package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Screen drawing for the chat canvas: the top bar, the message list, the composer and the
// bottom bar with its icons and dialogs. Most helpers used here are declared in other
// sections of the class.
public final class ChatCanvas extends FullCanvas {

	private static final int[][] curveProfiles = {{0, 156, 159, 83, 359, 161}, {0, 0, 0, 0}, {0, 0, 0, 0},
			{0, 116, 123, 64, 299, 153, 359, 112}, {0, 83, 129, 24, 190, 50, 250, 24, 359, 65},
			{0, 128, 130, 66, 191, 90, 233, 72, 359, 125}};

	private static int highlightColor = 0xfefefe;
	private static int textColor = 0;

	public Hashtable cache = new Hashtable();

	/**
	 * 104 is half of the 208-pixel screen and is the hand icon's starting point.
	 */
	private int centerX = 104;
	private int handY = 104;

	public static int delay = 750;
	public static boolean cursorBlink = false;

	private BitmapFont font;
	private static BitmapFont font2;

	private int currentScreen = focusLevel;

	private static boolean busy = false;

	private static int[] values = null;

	private static int iconWidth;

	private Image arrowIcon = null;
	private Image bottomBar = null;
	private Image statusIcon = null;
	private Image arrowImage = null;
	private Image selectorImage = null;

	private static int[] alertArray;
	private boolean alertVisible;

	private long messageTime;

	private TextInput inputField;

	private boolean bottomBarEnabled = false;
	private boolean hideBottomBar = false;

	private int userMenuIndex = -1;

	private Hashtable users = null;
	private Vector buddies = null;
	private int selectedIndex = -1;

	private int bottomBarIndex = 0;

	private boolean composing = false;
	private boolean hasPending = false;
	private boolean addBuddyPending = false;

	private int messageIndex = 0;
	private int bonus;

	private Vector	messages = new Vector();
	private Avatar activeMenu = null;
	private String selectedName;
	private String roomName;

	private boolean blockPending = false;
	private Hashtable blockedUsers = new Hashtable();

	private boolean confirmLeave = false;
	private boolean bottomBarFocus = false;
	private boolean deletePending = false;
	private boolean deleteConfirm = false;

	private static int buddyIconWidth;

	private boolean canReply = false;
	private boolean confirmDelete = false;
	private Vector rooms = null;
	private String errorMessage = null;
	private String dialogText2;

	private void drawScreen(Graphics graphics) {
		
		loadImage("bottom_bar2").getWidth();
		int i1 = 0;
			// This is the slot width for the icon row. bottom_bar2 is split into five slots when
			// bottomBarEnabled, matching the five icons drawn there, and into four otherwise, so a
			// 200-pixel bar gives 40 or 50.
			int l1;
			if (bottomBarEnabled)
				l1 = loadImage("bottom_bar2").getWidth() / 5;
			else
				l1 = loadImage("bottom_bar2").getWidth() / 4;
			
		graphics.setColor(highlightColor);
		// The screen is treated as a fixed 208 by 208 square throughout.
		graphics.fillRect(0, 0, 208, 208);
		// This local copy shadows the static field for the rest of the method.
		BitmapFont font2 = ChatCanvas.font2;
		graphics.drawImage(loadImage("top_bar"), 0, 0, 20);
		int j2 = loadImage("top_bar").getHeight();
		int top_bar_height = loadImage("bottom_bar").getHeight();
		int i3 = loadImage("bottom_bar").getWidth();
		int btn_bar_height = loadImage("bottom_bar2").getHeight();
		// This is the left margin of bottom_bar2 when centered in bottom_bar, e.g. (208 - 176) / 2
		// = 16.
		int btn_bar_width = (i3 - loadImage("bottom_bar2").getWidth()) >> 1;
	
		// This is the x of the selector when centered on slot 0, and slot k is at i5 + l1 * k.
		// With a 16-pixel margin, 40-pixel slots and a 30-pixel selector this gives 16 + 20 - 15 =
		// 21.
		int i5 = (btn_bar_width + (l1 >> 1)) - (selectorImage.getWidth() >> 1);
		int icon_width = buddyIconWidth - 3;
		// The highlight box is painted before the icon it frames, outline first and fill inset by
		// one pixel, so the icon stays on top.
		if (deletePending) {
			graphics.setColor(highlightColor);
			graphics.drawRect(208 - (buddyIconWidth * 2),
					(j2 - buddyIconWidth) >> 1, icon_width, icon_width);
			graphics.setColor(0xa5e1ef);
			graphics.fillRect(208 - (buddyIconWidth * 2) + 1,
					((j2 - buddyIconWidth) >> 1) + 1, icon_width - 1,
					icon_width - 1);
		} else if (confirmLeave) {
			graphics.setColor(highlightColor);
			graphics.drawRect(
					(statusIcon.getWidth() * 5) / 2
							- ((buddyIconWidth - statusIcon.getWidth()) >> 1),
					(j2 - buddyIconWidth) >> 1, icon_width, icon_width);
			graphics.setColor(0xa5e1ef);
			graphics.fillRect(
					(statusIcon.getWidth() * 5) / 2
							- ((buddyIconWidth - statusIcon.getWidth()) >> 1)
							+ 1, ((j2 - buddyIconWidth) >> 1) + 1,
					icon_width - 1, icon_width - 1);
		}
		graphics.drawImage(statusIcon, (statusIcon.getWidth() * 5) / 2,
				(j2 - statusIcon.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);

		// The offset buddyIconWidth * 4 picks the fifth icon-wide cell of the buddylist_icons
		// strip.
		drawClippedImage(graphics, loadImage("buddylist_icons"),
				208 - (buddyIconWidth * 2),
				(j2 - loadImage("buddylist_icons").getHeight()) >> 1,
				buddyIconWidth, loadImage("buddylist_icons").getHeight(),
				buddyIconWidth * 4, 0);
		// This is the room title band directly under the top bar, with the same height j2.
		graphics.setColor(1533817);
		graphics.fillRect(0, j2, 208, j2);
		graphics.setColor(highlightColor);
				
		if (rooms != null && roomName != null && users != null) {
			String s7;
			if (users.size() > 0)
				s7 = " users";
			else
				s7 = " user";
			// The count shown is users.size() + 1, so an empty table reads "1 user" and two
			// entries read "3 users". Shift binds looser than subtraction, so x is (208 - width) /
			// 2.
			drawWrappedText(graphics, roomName + " " + (users.size() + 1) + s7,
					font, 208 - font.stringWidth(new StringBuffer().append(roomName).append(" ")
									.append(users.size()).append(users.size() > 1 ? " users" : " user")
									.toString()) >> 1, j2 + ((j2 - font.lineHeight) >> 1),
							false);
		}
		graphics.setColor(textColor);
		
		// Error text is painted only for 3000 ms after messageTime; null or empty text is skipped.
		if (errorMessage != null && !"".equals(errorMessage)
				&& System.currentTimeMillis() - messageTime < 3000L)
			paintMessage(graphics);
		graphics.setColor(highlightColor);
		if (!messages.isEmpty()) {
			int i6 = 0;
			int l6 = 1;
			if (messages.size() > bonus) {
				// j2 << 1 | 1 equals 2 * j2 + 1, since the shift leaves the low bit clear. The
				// upper and lower halves of statusIcon are drawn at the top and bottom of the list
				// when it holds more than bonus entries.
				drawClippedImage(graphics, statusIcon, 208 - statusIcon.getWidth() - 1,
						j2 << 1 | 1, statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0, 0);
				drawClippedImage(graphics, statusIcon, 208 - statusIcon.getWidth() - 1,
									208 - loadImage("bottom_bar").getHeight() - 1 - (statusIcon.getHeight() >> 1),
									statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0,
									statusIcon.getHeight() >> 1);
			}
			graphics.setColor(textColor);
			// The window ends at messageIndex. With bonus 5 and messageIndex 7, drawing starts at
			// entry 3; any messageIndex below bonus starts at entry 0.
			for (i6 = messageIndex < bonus ? 0 : (messageIndex - bonus) + 1; i6 < messages.size(); i6++) {
				if (!((MessageEntry)messages.elementAt(i6)).flagged)
					graphics.setColor(0xff0000);
				else if (((MessageEntry)messages.elementAt(i6)).flagged)
					graphics.setColor(0xff);
				// l6 starts at 1, so the first row sits at 2 * j2, below the top bar and the room
				// title band.
				drawWrappedText(graphics, ((MessageEntry)messages.elementAt(i6)).text, font, 4, j2
										* l6 + j2, false);
				if ("".equals(((MessageEntry)messages.elementAt(i6)).text))
					graphics.setColor(textColor);
				else
					graphics.setColor(1792);
				drawAnimatedLines(graphics, ((MessageEntry)messages.elementAt(i6)).lines, 4 + font
										.stringWidth(((MessageEntry)messages.elementAt(i6)).text), j2
										* l6 + j2, font2, 0);
				// Advancing by the rows this entry occupies makes a wrapped entry push later ones
				// down.
				l6 += ((MessageEntry)messages.elementAt(i6)).rows;
				graphics.setColor(textColor);
					// Despite its name, top_bar_height holds the height of bottom_bar. The loop
					// stops once the next row would reach that bar.
					if ((j2 * l6) + (j2 << 1) >= 208 - top_bar_height)
						break;
			}

		}
// Anchor 36 is BOTTOM | LEFT, so the bar's lower edge sits on the 208-pixel screen bottom.
graphics.drawImage(loadImage("bottom_bar"), 0, 208, 36);
		// Addition binds tighter than the shift, so y is 208 minus the mean of both bar heights,
		// e.g. 24 and 20 give 186. Anchor 17 is TOP | HCENTER around x 104.
		graphics.drawImage(loadImage("bottom_bar2"), 104,
				208 - (top_bar_height + btn_bar_height >> 1), 17);
		if (canReply) {
		
			graphics.setColor(textColor);
			paintTextMessage(graphics, dialogText2);
		}
		if (hasPending && activeMenu != null)
			drawPersonDetails(graphics, activeMenu, font2);
		if (addBuddyPending) {
		
			paintTextMessage(graphics, dialogText2);
			drawWrappedText(graphics, "NO", font,
					(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3), true);
			drawTextRight(graphics, "YES", font, 207,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3));
		} else if (deleteConfirm) {
			
			paintTextMessage(graphics, dialogText2);
			drawWrappedText(graphics, "NO", font,
					(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3), true);
			drawTextRight(graphics, "YES", font, 207,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3));
		} else if (blockPending) {
	
			paintTextMessage(graphics, dialogText2);
			drawWrappedText(graphics, "NO", font,
					(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3), true);
			drawTextRight(graphics, "YES", font, 207,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3));
		} else if (hideBottomBar) {
			graphics.drawImage(loadImage("bottom_bar"), 0, 208, 36);
			graphics.drawImage(loadImage("bottom_bar2"), 104, 207, 33);
			paintTextMessage(graphics, dialogText2);
			drawWrappedText(graphics, "NO", font,
					(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3), true);
			drawTextRight(graphics, "YES", font, 207,
					208 - ((loadImage("bottom_bar").getHeight() << 1) / 3));
		} else {
			graphics.drawImage(bottomBar,
					(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
					208 - (loadImage("bottom_bar").getHeight() >> 1),
					Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(arrowIcon,
					208
							- ((208 - loadImage("bottom_bar2").getWidth()) >> 2)
							+ (arrowIcon.getWidth() >> 1),
					208 - (loadImage("bottom_bar").getHeight() >> 1),
					Graphics.RIGHT | Graphics.VCENTER);
		}
		// buddies must be non-null here, and selectedIndex must be a valid index whenever it holds
		// entries; its initial -1 would throw.
		if (!buddies.isEmpty()) {
			graphics.setColor(highlightColor);
			drawAnimatedLines(graphics,
					((MessageEntry)buddies.elementAt(selectedIndex)).lines,
					4 * statusIcon.getWidth(), loadImage("top_bar").getHeight() >> 4,
					font2, 0);
		}
		
		if (composing) {
			graphics.setColor(textColor);
			inputField.update();
			// The cursor bar is appended only while cursorBlink is set and the input state is not
			// 2.
			if (inputField.state != 2 && cursorBlink)
				drawWrappedText(graphics, inputField.text + "|", font2,
						((208 - loadImage("bottom_bar2").getWidth()) >> 1) + 3,
						208
								- ((loadImage("bottom_bar").getHeight() + font2.lineHeight) >> 1),
						false);
			else
				drawWrappedText(graphics, inputField.text, font2,
						((208 - loadImage("bottom_bar2").getWidth()) >> 1) + 3,
						208
								- ((loadImage("bottom_bar").getHeight() + font2.lineHeight) >> 1),
						false);
			// Returning here leaves out the icon row and the hand icon while composing.
			return;
		}
		
		if (bottomBarEnabled) {
			if (canReply) {
				paintTextMessage(graphics, dialogText2);
			}

			if (alertVisible) {
				paintMessageData(graphics, alertArray);
				// Expiry is checked only while painting, so the alert goes away on the first
				// repaint after 1000 ms.
				if (System.currentTimeMillis() - messageTime > 1000L)
					alertVisible = false;
			}

			if (hasPending && activeMenu != null)
				drawPersonDetails(graphics, activeMenu, font2);
			graphics.drawImage(loadImage("bottom_bar"), 0, 208, 36);
			graphics.drawImage(loadImage("bottom_bar2"), 104, 207, 33);
			if (addBuddyPending) {
				paintTextMessage(graphics, dialogText2);
				drawWrappedText(graphics, "NO", font,
						(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
						208 - ((loadImage("bottom_bar").getHeight() << 1) / 3), true);
				drawTextRight(graphics, "YES", font, 207,
						208 - ((loadImage("bottom_bar").getHeight() << 1) / 3));
			} else if (blockPending) {
				
				paintTextMessage(graphics, dialogText2);
				drawWrappedText(graphics, "NO", font, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
						208 - ((loadImage("bottom_bar").getHeight() << 1) / 3), true);
				drawTextRight(graphics, "YES", font, 207, 208 - ((loadImage("bottom_bar").getHeight() << 1) / 3));
			} else if (confirmDelete) {
				paintTextMessage(graphics, dialogText2);
				graphics.setColor(highlightColor);
				drawWrappedText(graphics, "NO", font, 
						(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2, 
						208 - loadImage("bottom_bar").getHeight() + (loadImage("bottom_bar").getHeight() - font.lineHeight >> 1), true);
				drawWrappedText(graphics, "YES", font, 
						208 - ((loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2), 
						208 - loadImage("bottom_bar").getHeight() + (loadImage("bottom_bar").getHeight() - font.lineHeight >> 1), true);
			
			} else {
				graphics.drawImage(bottomBar,
						(loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2,
						208 - (loadImage("bottom_bar").getHeight() >> 1),
						Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(arrowIcon,
						208
								- ((208 - loadImage("bottom_bar2").getWidth()) >> 2)
								+ (arrowIcon.getWidth() >> 1),
						208 - (loadImage("bottom_bar").getHeight() >> 1),
						Graphics.RIGHT | Graphics.VCENTER);
			}
			
			// A negative userMenuIndex hides the selector. It is drawn before the icons so they
			// show on top of it.
			if (userMenuIndex >= 0) {
				graphics.drawImage(selectorImage, i5 + (l1 * userMenuIndex),
						208 - (top_bar_height + selectorImage.getHeight() >> 1),
						Graphics.LEFT | Graphics.TOP);
			}
			loadImage("bottom_bar2").getWidth();
			selectorImage.getWidth();
			drawClippedImage(
					graphics,
					loadImage("buddylist_icons"),
					(i5 + (l1 * 0))
							+ ((selectorImage.getWidth() - buddyIconWidth) >> 1),
					208 - (top_bar_height + loadImage("buddylist_icons").getHeight() >> 1),
					buddyIconWidth, loadImage("buddylist_icons").getHeight(),
					buddyIconWidth * 3, 0);
			drawClippedImage(graphics, loadImage("menu_icons"), i5 + (l1 * 1)
					+ ((selectorImage.getWidth() - iconWidth) >> 1), 208
					- (top_bar_height + loadImage("menu_icons").getHeight() >> 1), iconWidth,
					loadImage("menu_icons").getHeight(), iconWidth * 4, 0);
		
			graphics.drawImage(arrowImage, i5 + (l1 * 2)
					+ ((selectorImage.getWidth() - arrowImage.getWidth()) >> 1),
					208 - (top_bar_height + arrowImage.getHeight() >> 1), Graphics.LEFT
							| Graphics.TOP);
			// Hashtable.contains tests values, not keys. So the second half of the two-frame
			// block_unblock strip is shown only when selectedName is stored as a value in
			// blockedUsers.
			drawClippedImage(
					graphics,
					loadImage("block_unblock"),
					(i5 + (l1 * 3))
							+ ((selectorImage.getWidth() - (loadImage(
									"block_unblock").getWidth() >> 1)) >> 1),
					208 - (top_bar_height + loadImage("block_unblock").getHeight() >> 1),
					loadImage("block_unblock").getWidth() >> 1,
					loadImage("block_unblock").getHeight(),
					(loadImage("block_unblock").getWidth() >> 1)
							* ((blockedUsers.contains(selectedName)) ? 1 : 0),
					0);
			drawClippedImage(
					graphics,
					loadImage("buddylist_icons"),
					(i5 + (l1 * 4))
							+ ((selectorImage.getWidth() - buddyIconWidth) >> 1),
					208 - (top_bar_height + loadImage("buddylist_icons").getHeight() >> 1),
					buddyIconWidth, loadImage("menu_icons").getHeight(),
					buddyIconWidth << 1, 0);
			// Returning here skips the four-slot icon row and the hand icon.
			return;
		}

		if (bottomBarIndex >= 0) {
			graphics.drawImage(selectorImage, i5 + (l1 * bottomBarIndex),
					208 - (top_bar_height + selectorImage.getHeight() >> 1), Graphics.LEFT
							| Graphics.TOP);
		}
		loadImage("bottom_bar2").getWidth();
		graphics.drawImage(
				loadImage("public_chat_icon"),
				i5
						+ (l1 * 0)
						+ ((selectorImage.getWidth() - loadImage(
								"public_chat_icon").getWidth()) >> 1),
				208 - (top_bar_height + loadImage("public_chat_icon").getHeight() >> 1),
				Graphics.LEFT | Graphics.TOP);
		drawClippedImage(graphics, loadImage("menu_icons"), i5 + (l1 * 1)
				+ ((selectorImage.getWidth() - iconWidth) >> 1), 208
				- (top_bar_height + loadImage("menu_icons").getHeight() >> 1), iconWidth,
				loadImage("menu_icons").getHeight(), iconWidth, 0);
		drawClippedImage(graphics, loadImage("menu_icons"), i5 + (l1 * 2)
				+ ((selectorImage.getWidth() - iconWidth) >> 1), 208
				- (top_bar_height + loadImage("menu_icons").getHeight() >> 1), iconWidth,
				loadImage("menu_icons").getHeight(), iconWidth << 1, 0);
		// The hand is drawn last so it stays above everything, and it is hidden while confirmLeave
		// or bottomBarFocus is set.
		if (!confirmLeave && !bottomBarFocus)
			graphics.drawImage(loadImage("hand_icon"), centerX, handY,
					Graphics.LEFT | Graphics.TOP);

	}

}
