package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import looksoft.Main;

/**
 * Full-screen canvas that draws whichever screen screenState selects, laid out for a 208 by 208
 * pixel area.
 */
public final class ChatCanvas extends FullCanvas {

	// lists of x/y point pairs
	private static final int[][] layoutTable = { { 0, 156, 159, 83, 359, 161 },
			{ 0, 0, 0, 0 }, { 0, 0, 0, 0 },
			{ 0, 116, 123, 64, 299, 153, 359, 112 },
			{ 0, 83, 129, 24, 190, 50, 250, 24, 359, 65 },
			{ 0, 128, 130, 66, 191, 90, 233, 72, 359, 125 } };

	/**
	 * 0xFEFEFE, a near-white RGB value; textColor below is black.
	 */
	private static int highlightColor = 16711422;
	private static int textColor = 0;

	public Hashtable imageCache = new Hashtable();

	/**
	 * Half of the 208-pixel screen width.
	 */
	private int centerX = 104;
	private int handY = 104;

	public static int idleLimit = 750;
	public static boolean cursorBlink = false;
	public static boolean debugMode = false;

	private BitmapFont font;
	private static BitmapFont font2;

	private CanvasState canvasState;

	private Session session = null;
	private static Avatar profile = null;

	private boolean dirty = false;

	private boolean initialized = false;
	private int scrollOffset2 = 0;

	private Main midlet;

	private int focusLevel = 1;

	/**
	 * Field initializers run in declaration order, so this and startTime both start at 1 only
	 * while focusLevel stays declared above them.
	 */
	private int currentScreen = focusLevel;
	private long startTime = focusLevel;

	private int frameDelay2 = 8;

	// selects the shop entry of the main menu instead of "Register"
	private static boolean busy = false;

	private int screenState = -1;

	private static int[] loadingText;
	private static int[] iconIds = null;

	private static int[] pixelBuffer = null;

	private static int logoBarWidth;
	private static int logoBarHeight;

	private String errorText = null;

	private static int[] bottomBarIcons;
	private static int[] buddyIcons;
	private static int[] buddyIds;
	private static int[] menuExit;
	private static int[] menuBuddies;
	private static int[] labelChars;
	private static int[] heights;
	private static int[] menuMyProfile;
	private static int[] colOffsets;
	private static int[] angles;

	private static String dataPath;

	private static int[][] mapData;
	private static int iconWidth;

	private int pageIndex = 0;

	private int currentIcon = 0;

	private Image backgroundImage = null;
	private Image menuImage = null;
	private Image iconImage = null;
	private Image arrowImage = null;
	private Image titleImage = null;
	private Image downloadImage = null;
	private Image photoImage = null;

	private static int[] spriteIds;
	private static int[] passwordText;
	private static int[] genderText;
	private static int[] ageText;
	private static int[] countryText;
	private static int[] descriptionText;
	private static int[] emailText;
	private static int[] frameTable;
	private static int[] frameWidths;
	private static int[] frameHeights;

	private static int[][] cellRows;
	private static int[][] animTable;

	private static int[][] avatarFrames;
	private static int[] alertArray;

	private int menuSelection = 0;
	private int countryIndex = 0;

	private boolean editing = false;

	private boolean alertVisible;
	private long messageTime;

	private TextInput inputField;

	private boolean confirmDelete2 = false;

	public static int helpTextWidth;
	private static int tickCounter = 0;

	private int[][] aboutText = (int[][]) null;
	public int contentHeight;
	public int selectedRow;

	private static int iconSize;
	private String headerText;
	private String subtitle;
	private int scrollOffset3 = 0;

	private int[] iconPixels = null;
	public int pointerIndex = 0;

	private boolean connecting2;
	private int environmentId;

	private boolean connected = false;

	private String lastSubmitted = null;

	private boolean animating = false;
	private int accentColor = 5218225;
	private boolean historyLoaded;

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
	private int cacheClears = 0;
	private int bottomBarIndex = 0;
	private boolean composing = false;
	private boolean hasPending = false;
	private boolean addBuddyPending = false;

	private String errorText2 = null;
	private int messageIndex = 0;
	private int bonus;
	private Vector messages = new Vector();
	private int pendingCount;
	private Avatar activeMenu = null;
	private String selectedName;
	private String roomName;
	private boolean blockPending = false;

	private Hashtable blockedUsers = new Hashtable();
	private Hashtable blockedBy = new Hashtable();
	private boolean confirmLeave = false;
	private boolean waitingPlaceholder = false;

	private int currentArea = 1;
	private boolean bottomBarFocus = false;
	private boolean deletePending = false;
	private boolean inRoom = false;
	private boolean showBack = false;
	private long animStart = 0L;
	private int animFrame = 0;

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
	private boolean canReply = false;

	private boolean confirmBlock = false;
	private boolean aboutMode = false;
	private boolean confirmDelete = false;
	private static int rowHeight;
	private Vector buddyList = new Vector();

	public int messageCount = 0;

	private Vector rooms = null;

	public boolean connecting = false;
	private String errorMessage = null;

	private static int[] editMainText, editHairText,
			editBodyText, editBustText,
			editLegsText;

	private static int[] bottomBarData;

	private static int[][] editArrowData;

	private int menuIndex = 0;
	private int roomListX;
	private int roomListY;

	private int roomListWidth;
	private int roomListHeight;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	private int menuIndex2 = 0;
	private Avatar newBuddy = null;
	private boolean moving = false;

	private int genderIndex = 0;
	private Vector buddyEntries;
	private int[] emptyMessage;
	private String dialogText2;

	private int scrollRow;
	private int[] userProfileText;

	private int detailScroll = 0;
	private boolean atTop = false;
	private boolean avatarLoaded = false;
	private boolean avatarReady = false;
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

	private boolean logoLoaded = false;

	private static int frameDelay = 1500;

	public final Avatar getProfile() {
		return profile;
	}

	public ChatCanvas(Main midlet) {
		this.midlet = midlet;
		try {
			// font2 is static, so each new canvas replaces the font every instance shares.
			font2 = new BitmapFont("/ls_12.font");
			font = new BitmapFont("/ls_15_b.font");
			canvasState = new CanvasState("/charset.txt.JUTF", true);
			// Must be current before any encode call, including the one just below and all of
			// those in loadTexts.
			CanvasState.setCurrent(canvasState);
			int[] codes;
			// low byte: space, next byte: the line break marker
			BitmapFont.spaceCode = (codes = canvasState.encode(" \\*"))[0] & 255;
			BitmapFont.lineBreakCode = codes[0] >> 8 & 255;
		} catch (IOException ex) {
			setStatus("Can't load vector fonts!");
			System.out.println("Can't load vector fonts!");
			// Returning here leaves screenState at -1, which no case in paint draws, and leaves
			// session and profile unset.
			return;
		}
		// State 1 is the logo screen.
		screenState = 1;
		session = new Session(this);
		profile = new Avatar();
		// The session and the static profile refer to the same Avatar, so changes through either
		// are visible to getProfile.
		session.profile = profile;
	}

	/**
	 * Needs canvasState from a successful constructor. Every label is encoded once here, so a
	 * later change to a text key shows only after this runs again.
	 */
	public final void loadTexts() {
		lookupInt("MENU_FIELD_HEIGHT");
		lookupInt("MENU_FIELD_BORDER_COLOR");
		lookupInt("MENU_TEXT_MARGIN");
		lookupInt("MENU_ICONS_POSITION");
		lookupInt("MENU_ICONS_ON_SCREEN");
		iconWidth = lookupInt("MENU_ICONS_WIDTH");
		lookupInt("MENU_ICONS_SMALL_WIDTH");
		lookupInt("MENU_ARROW_MOVEMENT_SIZE");
		lookupInt("MENU_ARROW_MOVEMENT_STEP");
		bottomBarIcons = canvasState
				.encode(this.lookupString("TEXT_MENU_AVATAR_CHAT"));
		buddyIcons = canvasState.encode(this.lookupString("TEXT_MENU_TEXT_CHAT"));
		menuBuddies = canvasState.encode(this.lookupString("TEXT_MENU_BUDDIES"));
		labelChars = canvasState.encode(this.lookupString("TEXT_MENU_SEARCH"));
		heights = canvasState.encode(this.lookupString("TEXT_MENU_EDIT_GOOSY"));
		buddyIds = canvasState.encode(this.lookupString("TEXT_MENU_ABOUT"));
		menuExit = canvasState.encode(this.lookupString("TEXT_MENU_EXIT"));
		menuMyProfile = canvasState.encode(this
				.lookupString("TEXT_MENU_MY_PROFILE"));
		colOffsets = canvasState.encode(this.lookupString("TEXT_MENU_SHOP"));
		angles = canvasState.encode("Register");
		buddyListText = canvasState.encode(this.lookupString("TEXT_BUDDY_LIST"));
		editMainText = canvasState.encode(this.lookupString("TEXT_EDIT_MAIN"));
		editBodyText = canvasState.encode(this.lookupString("TEXT_EDIT_BODY"));
		editBustText = canvasState.encode(this.lookupString("TEXT_EDIT_BUST"));
		editHairText = canvasState.encode(this.lookupString("TEXT_EDIT_HAIR"));
		editLegsText = canvasState.encode(this.lookupString("TEXT_EDIT_LEGS"));
		bottomBarData = canvasState.encode(this.lookupString("TEXT_EDIT_SAVE"));
		// Order here is hair, body, bust, legs, unlike the field declarations; the position is
		// what selects an entry.
		editArrowData = new int[][] { editHairText, editBodyText, editBustText,
				editLegsText };
		spriteIds = canvasState.encode(this.lookupString("TEXT_USERNAME"));
		passwordText = canvasState.encode(this.lookupString("TEXT_PASSWORD"));
		genderText = canvasState.encode(this.lookupString("TEXT_GENDER"));
		ageText = canvasState.encode(this.lookupString("TEXT_AGE"));
		countryText = canvasState.encode(this.lookupString("TEXT_COUNTRY"));
		descriptionText = canvasState.encode(this.lookupString("TEXT_DESCRIPTION"));
		emailText = canvasState.encode(this.lookupString("TEXT_EMAIL"));
		frameTable = canvasState.encode(this.lookupString("TEXT_UPLOAD_EDIT"));
		frameWidths = canvasState
				.encode(this.lookupString("TEXT_UPLOAD_NEW_IMAGE"));
		frameHeights = canvasState.encode(this.lookupString("TEXT_VIEW_IMAGE"));
		// Row order of the profile form; the upload entry is last.
		cellRows = new int[][] { spriteIds, passwordText, genderText, ageText,
				countryText, descriptionText, frameTable };
		animTable = new int[][] { frameHeights, frameWidths };

		makeRoomText = canvasState.encode(this.lookupString("TEXT_MAKE_ROOM"));
		roomNameGlyphs = canvasState
				.encode(this.lookupString("TEXT_NAME_OF_ROOM"));
		dialogGlyphs = canvasState.encode(this.lookupString("TEXT_ENVIRONMENT"));
		// Wrapped to 166 pixels with the small font.
		privatePublicText = BitmapFont.wrapLines(
				canvasState.encode(this.lookupString("TEXT_PRIVATE_PUBLIC")), 166,
				font2);
		captureImageText = canvasState
				.encode(this.lookupString("TEXT_CAPTURE_IMAGE"));
		uploadImageText = canvasState.encode(this.lookupString("TEXT_UPLOAD_IMAGE"));
		rowGap = lookupInt("TEXT_MARGIN");
		// Room types by position: beach, park, mall, club, disco.
		chatLines = new int[][] {
				canvasState.encode(this.lookupString("ROOM_TYPE_BEACH")),
				canvasState.encode(this.lookupString("ROOM_TYPE_PARK")),
				canvasState.encode(this.lookupString("ROOM_TYPE_MALL")),
				canvasState.encode(this.lookupString("ROOM_TYPE_CLUB")),
				canvasState.encode(this.lookupString("ROOM_TYPE_DISCO")) };
		// The position in this array is the country's index; 69 entries, with COUNTRY_EMPTY last
		// at index 68. Inserting a key shifts every later index.
		avatarFrames = new int[][] {
				canvasState.encode(this.lookupString("COUNTRY_ALBANIA")),
				canvasState.encode(this.lookupString("COUNTRY_ARGENTINA")),
				canvasState.encode(this.lookupString("COUNTRY_AUSTRALIA")),
				canvasState.encode(this.lookupString("COUNTRY_AUSTRIA")),
				canvasState.encode(this.lookupString("COUNTRY_BELGIUM")),
				canvasState.encode(this.lookupString("COUNTRY_BOLIVIA")),
				canvasState
						.encode(this.lookupString("COUNTRY_BOSNIA_HERZEGOVINA")),
				canvasState.encode(this.lookupString("COUNTRY_BRAZIL")),
				canvasState.encode(this.lookupString("COUNTRY_BULGARIA")),
				canvasState.encode(this.lookupString("COUNTRY_CANADA")),
				canvasState.encode(this.lookupString("COUNTRY_CHILE")),
				canvasState.encode(this.lookupString("COUNTRY_CHINA")),
				canvasState.encode(this.lookupString("COUNTRY_COLOMBIA")),
				canvasState.encode(this.lookupString("COUNTRY_CROATIA")),
				canvasState.encode(this.lookupString("COUNTRY_CYPRUS")),
				canvasState.encode(this.lookupString("COUNTRY_CZECH_REPUBLIC")),
				canvasState.encode(this.lookupString("COUNTRY_DENMARK")),
				canvasState.encode(this.lookupString("COUNTRY_ECUADOR")),
				canvasState.encode(this.lookupString("COUNTRY_ESTONIA")),
				canvasState.encode(this.lookupString("COUNTRY_FINLAND")),
				canvasState.encode(this.lookupString("COUNTRY_FRANCE")),
				canvasState.encode(this.lookupString("COUNTRY_GERMANY")),
				canvasState.encode(this.lookupString("COUNTRY_GREECE")),
				canvasState.encode(this.lookupString("COUNTRY_HONG_KONG")),
				canvasState.encode(this.lookupString("COUNTRY_HUNGARY")),
				canvasState.encode(this.lookupString("COUNTRY_ICELAND")),
				canvasState.encode(this.lookupString("COUNTRY_INDIA")),
				canvasState.encode(this.lookupString("COUNTRY_INDONESIA")),
				canvasState.encode(this.lookupString("COUNTRY_IRELAND")),
				canvasState.encode(this.lookupString("COUNTRY_ISRAEL")),
				canvasState.encode(this.lookupString("COUNTRY_ITALY")),
				canvasState.encode(this.lookupString("COUNTRY_JAPAN")),
				canvasState.encode(this.lookupString("COUNTRY_LATVIA")),
				canvasState.encode(this.lookupString("COUNTRY_LITHUANIA")),
				canvasState.encode(this.lookupString("COUNTRY_LUXEMBOURG")),
				canvasState.encode(this.lookupString("COUNTRY_MACEDONIA")),
				canvasState.encode(this.lookupString("COUNTRY_MALAYSIA")),
				canvasState.encode(this.lookupString("COUNTRY_MALTA")),
				canvasState.encode(this.lookupString("COUNTRY_MEXICO")),
				canvasState.encode(this.lookupString("COUNTRY_MONTENEGRO")),
				canvasState.encode(this.lookupString("COUNTRY_NETHERLANDS")),
				canvasState.encode(this.lookupString("COUNTRY_NORTH_KOREA")),
				canvasState.encode(this.lookupString("COUNTRY_NORWAY")),
				canvasState.encode(this.lookupString("COUNTRY_PAKISTAN")),
				canvasState.encode(this.lookupString("COUNTRY_PARAGUAY")),
				canvasState.encode(this.lookupString("COUNTRY_PERU")),
				canvasState.encode(this.lookupString("COUNTRY_PHILIPPINES")),
				canvasState.encode(this.lookupString("COUNTRY_POLAND")),
				canvasState.encode(this.lookupString("COUNTRY_PORTUGAL")),
				canvasState.encode(this.lookupString("COUNTRY_ROMANIA")),
				canvasState.encode(this.lookupString("COUNTRY_RUSSIA")),
				canvasState.encode(this.lookupString("COUNTRY_SERBIA")),
				canvasState.encode(this.lookupString("COUNTRY_SINGAPORE")),
				canvasState.encode(this.lookupString("COUNTRY_SLOVAKIA")),
				canvasState.encode(this.lookupString("COUNTRY_SLOVENIA")),
				canvasState.encode(this.lookupString("COUNTRY_SOUTH_KOREA")),
				canvasState.encode(this.lookupString("COUNTRY_SPAIN")),
				canvasState.encode(this.lookupString("COUNTRY_SWEDEN")),
				canvasState.encode(this.lookupString("COUNTRY_SWITZERLAND")),
				canvasState.encode(this.lookupString("COUNTRY_TAIWAN")),
				canvasState.encode(this.lookupString("COUNTRY_THAINLAND")),
				canvasState.encode(this.lookupString("COUNTRY_TURKEY")),
				canvasState.encode(this.lookupString("COUNTRY_UKRAINE")),
				canvasState
						.encode(this.lookupString("COUNTRY_UNITED_ARAB_EMIRATES")),
				canvasState.encode(this.lookupString("COUNTRY_UK")),
				canvasState.encode(this.lookupString("COUNTRY_USA")),
				canvasState.encode(this.lookupString("COUNTRY_URUGUAY")),
				canvasState.encode(this.lookupString("COUNTRY_VIETNAM")),
				canvasState.encode(this.lookupString("COUNTRY_EMPTY")) };
		iconPixels = canvasState
				.encode(this.lookupString("UPDATE_ROOM_LIST_TEXT"));
		String text = this.lookupString("TEXT_SAVED");
		this.canvasState.encode(text);
		alertArray = canvasState.encode(this.lookupString("TEXT_BUDDY_ADDED"));
		emptyMessage = canvasState.encode(this.lookupString("TEXT_EMPTY_RESULT"));
		userProfileText = canvasState.encode(this.lookupString("TEXT_USER_PROFILE"));
		dataPath = lookupString("SHOP_ADDRESS");
		// Main menu entries by position. Slot 6 is read from busy when this runs, so changing busy
		// later does not swap shop and Register until loadTexts runs again.
		mapData = new int[][] { bottomBarIcons, buddyIcons, menuBuddies,
				labelChars, heights, menuMyProfile,
				busy ? colOffsets : angles, buddyIds, menuExit };
		int[] order = { 4, 2, 3, 0 };
		iconSize = lookupInt("ROOMS_ICONS_WIDTH");
		buddyIconWidth = lookupInt("BUDDY_ICON_WIDTH");
		rowHeight = lookupInt("BUDDY_ICON_DISTANCE");
		buddyListTopMargin = lookupInt("BUDDY_LIST_TOP_MARGIN");
		helpTextWidth = lookupInt("HELP_TEXT_WIDTH");
		// HELP_TEXT_WIDTH is a percent of the 208-pixel width; multiplying before dividing keeps
		// precision. For example 90 gives 187, minus half a 20-pixel arrow image gives 177.
		aboutText = BitmapFont.wrapLines(canvasState.encode(this.lookupString("ABOUT_TEXT")),
				helpTextWidth * 208 / 100 - loadImage("edit_arrows").getWidth() / 2,
				font2);
		lookupInt("ABOUT_FIELD_HEIGHT");
		loadingText = canvasState.encode(this.lookupString("LOGO_TEXT_LOADING"));
		int[][] lines = BitmapFont.wrapLines(
				canvasState.encode(this.lookupString("LOGO_TEXT_PRESS")), 208,
				font2);
		// The first wrapped line is always kept. A second is stored only when wrapping produced
		// one, otherwise pixelBuffer keeps its earlier value; lines past the second are dropped.
		iconIds = lines[0];
		if (lines.length > 1)
			pixelBuffer = lines[1];
		else
			lookupHex("LOGO_BAR_COLOR");
		logoBarWidth = lookupInt("LOGO_BAR_WIDTH");
		logoBarHeight = lookupInt("LOGO_BAR_HEIGHT");
		lookupInt("LOGO_BAR_POS");
		lookupInt("LOGO_TEXT_POS");
	}

	/**
	 * Draws the screen for screenState, then at most one overlay from the chain below, then the
	 * input bar. An unmatched state draws no screen but overlays still run.
	 */
	public final void paint(Graphics graphics) {
		try {
			switch (screenState) {
			case 1:
				drawLogo(graphics);
				break;

			case 3:
				drawMainMenu(graphics);
				break;

			case 4:
				drawMainMenu2(graphics);
				break;

			case 5:
				drawChatScreen(graphics);
				break;

			case 6:
				paintBuddyScreen(graphics);
				break;

			case 7:
				paintScene(graphics);
				break;

			case 8:
				drawScreen(graphics);
				break;

			case 10:
				paintBuddyList(graphics);
				break;

			case 11:
				paintMainMenu(graphics);
				break;

			case 12:
			case 18:
				paintForm(graphics);
				break;

			case 13:
				paintMenu(graphics);
				break;

			case 14:
				paintRoomMenu(graphics);
				break;

			case 15:
				paintUpload(graphics);
				break;

			case 16:
				paintBuddyList2(graphics);
				break;

			case 17:
				paintMenu2(graphics);
				break;

			case 19:
				paintTitleScreen(graphics);
				break;

			case 20:
				drawAvatarMenu(graphics);
				break;

			case 87:
				drawAbout(graphics);
				break;

			case 99:
				drawStatusScreen(graphics);
				break;
			}
			// The branches are exclusive and checked in priority order: message icon, top bar,
			// yes/no prompt, rejection notice.
			if (inRoom && cursorBlink && !addBuddyPending && !aboutMode
					&& !hideBottomBar) {
				// Anchored bottom-right, 3 pixels in from the corner.
				graphics.drawImage(loadImage("im_icon"), 205, 205,
						Graphics.BOTTOM | Graphics.RIGHT);
			} else if (showBack) {
				// Anchor 20 is TOP | LEFT.
				graphics.drawImage(loadImage("top_bar"), 0, 0, 20);
				graphics.setColor(highlightColor);
				// The clip keeps the animated title inside the top bar, 2 pixels short of its
				// height, and is reset to the full screen right after.
				graphics.setClip(0, 0, 208, loadImage("top_bar").getHeight() - 2);
				// Needs buddies non-null and selectedIndex within it whenever showBack is set.
				drawAnimatedLines(graphics,
						((ListItem) buddies.elementAt(selectedIndex)).titleLines, 4, 0,
						font2, 0);
				graphics.setClip(0, 0, 208, 208);

			} else if (hideBottomBar && !addBuddyPending && !aboutMode) {
				paintTextMessage(graphics, dialogText2);
				// NO sits at a quarter of the width difference between the two bars and two thirds
				// of the bar height above the bottom; with 208 and 120 wide bars and a 30 high bar
				// that is x 22, y 188.
				drawWrappedText(graphics, "NO", font,
						(loadImage("bottom_bar").getWidth()
								- loadImage("bottom_bar2").getWidth()) >> 2,
						208 - (loadImage("bottom_bar").getHeight() << 1) / 3, true);
				// Right-aligned to the last pixel column.
				drawTextRight(graphics, "YES", font, 207, 208
						- (loadImage("bottom_bar").getHeight() << 1) / 3);
			} else if (inviteRejected) {
				paintTextMessage(graphics, dialogText2);
				// The notice lasts 1.5 s from messageTime, but it is cleared only when a paint
				// happens after that.
				if (System.currentTimeMillis() > messageTime + 1500L)
					inviteRejected = false;
			}
			// The input bar is drawn only while the top bar is also shown.
			if (composing && showBack) {
				BitmapFont smallFont = font2;
				int bottomHeight = loadImage("bottom_bar").getHeight();
				loadImage("bottom_bar").getWidth();
				int centerHeight = loadImage("bottom_bar2").getHeight();
				loadImage("bottom_bar2").getWidth();

				graphics.drawImage(loadImage("bottom_bar"), 0, 208, Graphics.BOTTOM
						| Graphics.LEFT);
				// Centres the inner bar on the outer bar's midline; heights 30 and 20 put its top
				// at 208 - 25 = 183.
				graphics.drawImage(loadImage("bottom_bar2"), 104, 208
						- ((bottomHeight + centerHeight) >> 1), Graphics.TOP
						| Graphics.HCENTER);
				graphics.setColor(textColor);
				// Ticked before drawing so the text shown includes the latest input step.
				inputField.tick();
				// the text cursor is shown only while blinking on and not in mode 2
				if (inputField.mode == 2 || !cursorBlink)
					drawWrappedText(graphics, inputField.text, smallFont,
							((208 - loadImage("bottom_bar2").getWidth()) >> 1) + 3, 208
									- ((bottomHeight + smallFont.lineHeight) >> 1),
							false);
				else
					drawWrappedText(graphics, inputField.text + "|", smallFont,
							((208 - loadImage("bottom_bar2").getWidth()) >> 1) + 3, 208
									- ((bottomHeight + smallFont.lineHeight) >> 1),
							false);
			}

			// Cleared only when painting finished without an exception.
			dirty = false;
		} catch (Exception ex) {
			// The exception text is shown on screen through paintMessage; other Throwables are
			// only printed.
			errorMessage = ex + " while paint";
			paintMessage(graphics);
			ex.printStackTrace();
		} catch (Throwable all) {
			all.printStackTrace();
		}
	}

	/**
	 * Disconnects before the MIDlet is destroyed so the session is closed while the app still
	 * runs.
	 */
	public final void exitGame() {
		if (session.connected)
			session.disconnect();
		Main.currentMidlet.destroyApp(false);
	}

	/**
	 * MIDP throws IllegalArgumentException for key codes that are not valid keys; 0 is the value
	 * meaning no game action.
	 */
	public final int getGameAction(int keyCode) {
		try {
			return super.getGameAction(keyCode);
		} catch (IllegalArgumentException ex) {
			return 0;
		}
	}

	/**
	 * Fixed help text, wrapped to 187 pixels and centred on the screen, with OK in the
	 * bottom-right corner.
	 */
	private void drawAbout(Graphics g) {
		g.setColor(accentColor);
		g.fillRect(0, 0, 208, 208);
		g.setColor(highlightColor);
		drawCenteredLines(
				g,
				BitmapFont
						.wrapLines(canvasState
								.encode("If you already have a ChatPlace.example account please use \"My profile\" to login. If you are a new ChatPlace user please use \"Register\" to make a new profile..\\To connect to the chat server, you need Internet GPRS profile on your phone settings."),
								187, font), 104, 104, font,
				true, 1);
		font.drawText(g, canvasState.encode("OK"), 207, 207, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * -7 is FullCanvas.KEY_SOFTKEY2; it and 7 return to state 3, and every other key only
	 * repaints.
	 */
	private void handleSoftKey(int key) {
		if (key == -7 || key == 7) {
			screenState = 3;
			repaint();
		} else
			repaint();
	}

}
