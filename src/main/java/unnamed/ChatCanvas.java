package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

import looksoft.Main;

/**
 * Full-screen canvas that draws whichever screen screenState selects, laid out for a 208 by 208
 * pixel area.
 */
public final class ChatCanvas extends FullCanvas {

	// lists of x/y point pairs
	// Ground line of each environment as x, y point pairs
	/**
	 * Rows differ in length (6, 4, 4, 8, 10 and 10 entries), so any loop over a row must use that
	 * row's own length. Every row has an even count, and the second and third rows hold only zeros.
	 */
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
	 * Horizontal midpoint of the 208-pixel-wide area.
	 * 104 is half of the 208 px canvas size used throughout the drawing code.
	 * 104 is half of the 208-pixel screen and is the hand icon's starting point.
	 * Both offsets start at 104, and within this class only the static offset accessors below change
	 * them.
	 */
	private int centerX = 104;
	/**
	 * 104 is half of the 208-pixel width used throughout. handY is the row that getSelectedMessage
	 * treats as selected.
	 */
	private int handY = 104;

	public static int idleLimit = 750;
	public static boolean cursorBlink = false;
	public static boolean debugMode = false;

	private BitmapFont font;
	private static BitmapFont font2;

	private CanvasState canvasState;

	private Session session = null;
	/**
	 * This field is static, so every canvas shares one profile; getProfile returns it.
	 */
	private static Avatar profile = null;

	private boolean dirty = false;

	private boolean initialized = false;
	private int scrollOffset2 = 0;

	private Main midlet;

	private int focusLevel = 1;

	/**
	 * Field initializers run in declaration order, so this and startTime both start at 1 only
	 * while focusLevel stays declared above them.
	 * Field initialisers run in declaration order, so this reads focusLevel as 1, as does
	 * startTime below.
	 */
	private int currentScreen = focusLevel;
	/**
	 * Field initializers run in declaration order, so currentScreen and startTime both start at 1,
	 * copied from focusLevel above. Declaring either one before focusLevel would not compile, since
	 * that would be a forward reference.
	 */
	private long startTime = focusLevel;

	private int frameDelay2 = 8;

	// selects the shop entry of the main menu instead of "Register"
	/**
	 * This flag is static and shared by all canvases; isDebugMode returns it.
	 */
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
	/**
	 * Chodzi o szerokosc aktualnie wybranej ikonki na ekranie Editor Avatar.
	 */
	private static int iconWidth;

	private int pageIndex = 0;

	private int currentIcon = 0;
	private Image arrowImage = null;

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

	/**
	 * Hash mapa usersow.
	 */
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
	private Avatar activeMenu = null;
	private String selectedName;
	private String roomName;
	private boolean blockPending = false;

	/**
	 * getBlockedUsers hands out this same table, so entries callers add or remove show up here.
	 */
	private Hashtable blockedUsers = new Hashtable();
	private Hashtable blockedBy = new Hashtable();
	private boolean confirmLeave = false;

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
	private int menuY;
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

	private Image barImage = null;

	private Image bottomBar = null;

	private Image statusIcon = null;

	private Image arrowIcon = null;

	private Image selectorImage = null;

	private Image bustImage = null;

	private boolean deleteConfirm = false;

	private int savedShirtStyle;

	private int savedHairStyle;

	private int savedLegsStyle;

	private int savedBodyStyle;

	private int shirtStyle;

	private int hairStyle;

	private int legsStyle;

	private int bodyStyle;

	
	private boolean vibrate = false;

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
						((MessageEntry) buddies.elementAt(selectedIndex)).lines, 4, 0,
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
				inputField.update();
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

    
    
    private void drawLogo(Graphics g) {
        System.gc();
        if (logoLoaded && loadImage("gw-logo") != null) {
            g.setColor(0x4f9fb1);
            g.fillRect(0, 0, 208, 208);
            int y = 0;
            if (errorLine >= 100) {
                // After loading finishes, the prompt is drawn only while cursorBlink is set, so
                // toggling that flag makes it blink.
                if (cursorBlink) {
                    g.setColor(highlightColor);
                    // With no second line, one line is centred on the screen using the system font
                    // height. Otherwise two lines are stacked around the centre.
                    if (pixelBuffer == null || pixelBuffer.length == 0) {
                        drawOutlined(g, iconIds, 104, 104-(g.getFont().getHeight()/2)+1, 17, textColor);
                    } else {
                        drawOutlined(g, iconIds, 104, 104-(font2.lineHeight)+1, 17, textColor);
                        drawOutlined(g, pixelBuffer, 104, 104+1, 17, textColor);
                    }
                }
            } else {
                g.setColor(highlightColor);
                drawOutlined(g, loadingText, 104, 104, 33, textColor);
                g.setColor(textColor);
                g.drawRect((104 - logoBarWidth) - 1, y + 104 + logoBarHeight + 1, (logoBarWidth + 2 << 1) - 3, logoBarHeight + 1);
                g.setColor(highlightColor);
                g.drawRect((104 - logoBarWidth) - 2, y + 104 + logoBarHeight - 1 + 1, (logoBarWidth + 2 << 1) - 1, logoBarHeight + 3);
                // The fill is (2 * logoBarWidth) * loadProgress / 100, multiplied before dividing
                // to keep precision. For example, width 50 at 40% fills 40 pixels.
                g.fillRect(104 - logoBarWidth, y + 104 + logoBarHeight - 1 + 2 + 1, ((logoBarWidth << 1) * errorLine) / 100, logoBarHeight);
            }
        } else {
            g.setColor(0x4f9fb1);
            g.fillRect(0, 0, 208, 208);
            // Anchor 3 is HCENTER | VCENTER.
            g.drawImage(loadImage("gw-logo"), 104, 69, 3);
            final String src = "By Nimbus Software Ltd. www.nimbussoft.example";
            g.setColor(highlightColor);
            // The credit is wrapped at 187 pixels and centred vertically on y = 156.
            drawCenteredLines(g, BitmapFont.wrapLines(canvasState.encode(src), 187, font), 104, 104 + 52, font, true, 1);

        }
    }

    private static void drawClippedImage(Graphics g, Image img, int x, int y, int clipWidth, int clipHeight, int regionX, int regionY) {

        int ox = g.getClipX();
        int oy = g.getClipY();
        int ow = g.getClipWidth();
        int oh = g.getClipHeight();

        int targetX = Math.max(x, ox);
        int targetY = Math.max(y, oy);
        int width = Math.min(x + clipWidth, ox + ow);
        int height = Math.min(y + clipHeight, oy + oh);
        // The requested rectangle is intersected with the caller's clip, so drawing never spills
        // past it. The clip is restored afterwards.
        g.setClip(targetX, targetY, width - targetX, height - targetY);
        if (targetX >= 0 && targetY >= 0 && width - targetX > 0 && height - targetY > 0) {
            g.clipRect(targetX, targetY, width - targetX, height - targetY);
            // The image is offset by (regionX, regionY) so that this part of the image lands at
            // (x, y). Anchor 20 is TOP | LEFT.
            g.drawImage(img, x - regionX, y - regionY, 20);
        }
        g.setClip(ox, oy, ow, oh);
        g.clipRect(ox, oy, ow, oh);
    }

    private static void drawClippedImage(Graphics g, Image srcImg, int x, int y, int width, int height, int align) {
        try {
            // The align argument is used as the source x. Transform 2 mirrors the region, and
            // anchor 24 (TOP | RIGHT) makes x the right edge. A region outside the image throws
            // here and is only logged.
            g.drawRegion(srcImg, align, 0, width, height, 2, x, y, 24);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static void drawCenteredLines(Graphics g, int[][] lines, int x, int y, BitmapFont font, boolean drawate, int linesy) {
        // When centring, the block's top is moved up by half its total height. Three lines of
        // height 10 with spacing 1 start 16 pixels above y. Anchor 17 is TOP | HCENTER.
        int cy = !drawate ? y : ((y - (((font.lineHeight + linesy) * lines.length) / 2)));
        for (int j = 0; j < lines.length; j++) {
            font.drawText(g, lines[j], x, cy + (j * (font.lineHeight + linesy)), 17);
        }
    }
    private static void drawLines(Graphics g, int[][] lines, int x, int y, BitmapFont font, int linesy) {
        int cy = y;
        for (int j = 0; j < lines.length; j++) {
            font.drawText(g, lines[j], x, cy + (j * (font.lineHeight + linesy)), 20);
        }
    }

    private static void drawCenteredLine(Graphics g, int[] lines, int x, int y, BitmapFont font, boolean drawate, int linesy) {
        int cy = !drawate ? y : ((y - (((font.lineHeight + linesy) * lines.length) / 2)));
        font.drawText(g, lines, x, cy, 17);
    }

    private void drawWrappedText(Graphics graphics, String line, BitmapFont font, int x, int y, boolean wrap) {
        if (!wrap) {
            font.drawText(graphics, canvasState.encode(line), x, y, 20);
        } else {
            // Wrapped text is cut at 166 pixels and drawn downward from y without vertical
            // centring.
            drawCenteredLines(graphics, BitmapFont.wrapLines(canvasState.encode(line), 166, font), x, y, font, false, 0);
        }
    }

    private void drawTextRight(Graphics g, String line, BitmapFont font, int x, int y) {
        // Anchor 24 is TOP | RIGHT, so x is the right edge of the text.
        font.drawText(g, canvasState.encode(line), x, y, 24);
    }

    private void drawAnimatedLines(Graphics g, int[][] lines, int x, int y, BitmapFont f, int linesy) {
        for (int j = 0; j < lines.length; j++) {
            if (lines.length > 1) {
                int elapsedTime = (int) (System.currentTimeMillis() - animStart);
                // Once a full cycle has passed, the animation restarts. animStart is shared, so
                // every block drawn in the same frame stays in step.
                if (elapsedTime > 2000 + (lines.length * 250)) {
                    animStart = System.currentTimeMillis();
                    elapsedTime = (int) (System.currentTimeMillis() - animStart);
                }
                if (elapsedTime < 1000) {
                    animFrame = 0;
                } else if (elapsedTime < 1000 + (lines.length * 250)) {
                    // The block scrolls up by one font2 line over lines.length * 250 ms. With two
                    // lines the cycle is 2500 ms: still until 1000 ms, moving until 1500 ms, then
                    // held. The shift uses font2's line height even when f is another font.
                    animFrame = (font2.lineHeight * (elapsedTime - 1000)) / (lines.length * 250);
                } else {
                    animFrame = font2.lineHeight;
                }
                f.drawText(g, lines[j], x, y + (j * (f.lineHeight + linesy)) - animFrame, 20);
            } else {
                f.drawText(g, lines[j], x, y + (j * (f.lineHeight + linesy)), 20);
            }
        }
    }

    // Remainder that stays non-negative for negative values
    private static int wrapIndex(int value, int divisor) {
        if (value >= 0) {
            return value % divisor;
        }
        // Adds whole multiples of divisor until the value is non-negative. For example, mod(-7, 3)
        // gives -7 + (7/3 + 1) * 3 = 2, and 2 % 3 = 2.
        return (value + (-value / divisor + 1) * divisor) % divisor;
    }

    // True when the point lies below the ground line of the current environment
    private boolean isBelowBoundary(int x, int y) {
        int segment = 0;
        // environmentId is 1-based. A row whose third entry is 0 has no ground line, so every
        // point counts as below it.
        int row = environmentId - 1;
        if (layoutTable[row][2] == 0) {
            return true;
        }
        // When x sits on a shared end point of two segments, the later segment wins because
        // segment is overwritten. If x matches no segment, segment stays 0 and the lookup below
        // reads index -1.
        for (int k = 2; k < layoutTable[row].length; k += 2) {
            if (x >= layoutTable[row][k - 2] && x <= layoutTable[row][k]) {
                segment = k;
            }
        }
        // Linear interpolation along the matched segment, using integer division that truncates
        // toward zero. For row 0 at x = 79 the line is (83 - 156) * 79 / 159 + 156 = -36 + 156 =
        // 120, so the point counts as below only when y > 120.
        if (y > (layoutTable[row][segment + 1] - layoutTable[row][segment - 1]) * (x - layoutTable[row][segment - 2])
                / (layoutTable[row][segment] - layoutTable[row][segment - 2]) + layoutTable[row][segment - 1]) {
            return true;
        }
        return false;
    }

    // Draws the text with a one-pixel outline in outlineColor
    private static void drawOutlined(Graphics g, int[] text, int x, int y, int anchor, int outlineColor) {
        // The eight neighbours are drawn first in the outline colour, and then the text in the
        // caller's colour on top. Reversing the order would hide the text. The caller's colour is
        // left unchanged afterwards.
        int color = g.getColor();
        g.setColor(outlineColor);
        font2.drawText(g, text, x + 1, y + 1, anchor);
        font2.drawText(g, text, x - 1, y, anchor);
        font2.drawText(g, text, x + 1, y, anchor);
        font2.drawText(g, text, x, y - 1, anchor);
        font2.drawText(g, text, x, y + 1, anchor);
        font2.drawText(g, text, x - 1, y - 1, anchor);
        font2.drawText(g, text, x - 1, y + 1, anchor);
        font2.drawText(g, text, x + 1, y - 1, anchor);
        font2.drawText(g, text, x + 1, y + 1, anchor);
        g.setColor(color);
        font2.drawText(g, text, x, y, anchor);
    }

    /**
     * Stores the text that drawStatusScreen paints and moves to state 99.
     */
    public final void setStatus(String text) {
        screenState = 99;
        errorText = text;
        repaint();
    }

    private void drawStatusScreen(Graphics g) {
        g.setColor(0x4f9fb1);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0xffffff);
        paintTextMessage(g, errorText);
    }

    private void saveAndExit() {
        // The session is disconnected only if it is connected. The screen then moves to state 3.
        if (session.connected) {
            session.disconnect();
        }
        accountValid = false;
        moving = false;
        screenState = 3;
        repaint();
    }

    private void drawMainMenu(Graphics g) {
        g.setColor(0x4f9fb1);
        g.fillRect(0, 0, 208, 208);
        g.setColor(highlightColor);
        g.drawImage(loadImage("menu_background"), 0, 0, 20);
        // Parsed as (208 - logoWidth) >> 1, which is the left edge that centres the logo on the
        // 208-pixel screen.
        g.drawImage(loadImage("gw-logo"), 208 - loadImage("gw-logo").getWidth() >> 1, 13, 20);
        // Shift binds looser than minus, so this is (barHeight - lineHeight) / 4. The bar is
        // lifted that far so the text row sits inside it.
        g.drawImage(loadImage("bar"), 0, 36 + (currentIcon * 19) - (loadImage("bar").getHeight() - font.lineHeight >> 2), 20);
        g.setColor(highlightColor);
        // Nine rows, 19 pixels apart, starting at y = 36. The icon frame for row 0 is frame 0, for
        // row 1 frame 8, and for any later row j frame j - 1. The strip therefore needs at least
        // nine frames of iconWidth.
        for (int j = 0; j < 9; j++) {
            if (j == 0) {
                drawClippedImage(g, loadImage("menu_icons"), 41, 36 + (j * 19) - (loadImage("bar").getHeight() - font.lineHeight >> 2), iconWidth, loadImage("menu_icons").getHeight(), 0, 0);
            } else if (j == 1) {
                drawClippedImage(g, loadImage("menu_icons"), 41, 36 + (j * 19) - (loadImage("bar").getHeight() - font.lineHeight >> 2), iconWidth, loadImage("menu_icons").getHeight(), iconWidth << 3, 0);
            } else {
                drawClippedImage(g, loadImage("menu_icons"), 41, 36 + (j * 19) - (loadImage("bar").getHeight() - font.lineHeight >> 2), iconWidth, loadImage("menu_icons").getHeight(), iconWidth * (j - 1), 0);
            }
            font.drawText(g, mapData[j], 69, 36 + (j * 19), 20);
        }
        if (showBack) {
            g.drawImage(loadImage("back_button"), ((loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2), 208 - (loadImage("bottom_bar").getHeight() >> 1), 3);
        }
    }

    private void handleKeyPress(int key) {
        switch (getGameAction(key)) {
            case UP:
                if (currentIcon == 0) {
                    // Selection wraps around the nine rows, 0 to 8, in both directions.
                    currentIcon = 8;//goto last line
                } else {
                    currentIcon--;
                }
                break;
            case DOWN:
                if (currentIcon == 8) {
                    currentIcon = 0;//jump to first line
                } else {
                    currentIcon++;
                }
                break;
            case FIRE:
                switch (currentIcon) {
                    case 8:
                        // When connected, the midlet is not destroyed here. Only the disconnected
                        // branch calls destroyApp.
                        if (session.connected) {
                            new ActionThread(this, 28).start();
                            debugMode = true;
                            saveBuddyList();
                            saveAvatarLook();
                            saveProfile();
                            saveBlockList();
                        } else {
                            debugMode = true;
                            saveBuddyList();
                            saveAvatarLook();
                            saveProfile();
                            saveBlockList();
                            Main.currentMidlet.destroyApp(false);
                        }
                        break;
                    case 4:
                        try {
                            System.gc();
                            // The image is loaded before any state changes, so a failure leaves
                            // the menu as it was and shows the status message instead.
                            barImage = Image.createImage("/square.png");
                        } catch (Exception ea) {
                            ea.printStackTrace();
                            this.setStatus("error loading resources " + "square.png " + ea.getMessage());
                            return;
                        }
                        connected = false;
                        profile.walkFrame = 0;
                        profile.walkStep = 0;
                        profile.facingRight = false;
                        profile.facingUp = false;
                        profile.setAnimating(false);
                        profile.posX = 104 - (profile.getWidth() >> 1);
                        // Centres the avatar horizontally and vertically inside the square's band,
                        // which ends at y = 182.
                        profile.posY = 182 - barImage.getHeight() + ((barImage.getHeight() - profile.getHeight()) / 2);
                        hairStyle = profile.hairStyle;
                        shirtStyle = profile.shirtStyle;
                        legsStyle = profile.legsStyle;
                        bodyStyle = profile.bodyStyle;
                        // The pointer starts on the avatar's saved bounds.
                        savedHairStyle = hairStyle;
                        savedShirtStyle = shirtStyle;
                        savedLegsStyle = legsStyle;
                        savedBodyStyle = bodyStyle;
                        menuIndex = 0;
                        screenState = 13;
                        break;
                    case 6:
                        System.out.println("register shop");
                        // When busy is set, dataPath is opened. Otherwise the registration screen
                        // opens only when a field is empty or isEnabled() is false.
                        if (busy) {
                            openUrl(dataPath);
                        } else {
                            if ("".equals(profile.name) || "".equals(profile.password) || !isEnabled()) {
                                editing = false;
                                countryIndex = -1;
                                screenState = 18;
                                repaint();

                            }
                        }
                        break;
                    case 7:
                        screenState = 4;
                        break;
                    case 0:
                        System.out.println("con1");
                        // An existing room list is dropped and action 34 runs before reconnecting.
                        // Without a room list, a nickname and password are required first.
                        if (rooms != null) {
                            rooms = null;
                            accountValid = false;
                            connecting2 = true;
                            profile.posX = 95;
                            profile.posY = 104;
                            new ActionThread(this, 34).start();
                            new ActionThread(this, 48).start();
                        } else {
                            if ("".equals(profile.name) || "".equals(profile.password)) {
                                connecting = false;
                                errorMessage = "Please make a profile";
                            } else {
                                connected = true;
                                connecting = true;
                                accountValid = false;
                                System.out.println("con");
                                profile.posX = 95;
                                profile.posY = 104;

                                System.out.println("user");
                                new ActionThread(this, 48).start();
                                System.out.println("load");
                                new ActionThread(this, 27).start();
                                System.out.println("connect");

                            }

                        }
                        // barTop is the space left above the bottom bar once the menu background
                        // height is also taken off the 208-pixel screen.
                        menuY = 208 - loadImage("menu_background").getHeight() - loadImage("bottom_bar").getHeight();
                        scrollOffset3 = 0;
                        screenState = 5;
                        repaint();
                        break;
                    case 1:
                        if (rooms != null) {
                            rooms = null;
                            System.gc();
                            new ActionThread(this, 34).start();
                            new ActionThread(this, 7).start();
                        } else {
                            if ("".equals(profile.name) || "".equals(profile.password)) {
                                connecting = false;
                                errorMessage = "Please make a profile";
                            } else {
                                connected = true;
                                profile.posX = 95;
                                profile.posY = 104;

                                new ActionThread(this, 48).start();
                                new ActionThread(this, 27).start();
                                new ActionThread(this, 7).start();

                            }
                        }
                        accountValid = false;
                        menuY = 208 - loadImage("menu_background").getHeight() - loadImage("bottom_bar").getHeight();
                        scrollOffset3 = 0;
                        users = new Hashtable();
                        screenState = 6;
                        repaint();
                        break;
                    case 2:
                        buddyCount = buddyList.size();
                        // An empty buddy list only sets emptyList. The status reset and action 39
                        // run only when there are buddies.
                        if (buddyCount == 0) {
                            emptyList = true;
                        } else {
                            resetBuddyStatus();
                            scrollOffset = 0;
                            emptyList = false;
                            buddyIndex = 0;
                            new ActionThread(this, 39).start();

                        }
                        composing = false;
                        hasPending = false;
                        menuY = 208 - loadImage("menu_background").getHeight() - loadImage("bottom_bar").getHeight();
                        screenState = 10;
                        repaint();
                        break;
                    case 3:
                        scrollX = 0;
                        scrollY = 0;
                        profile.posX = 95;
                        profile.posY = 81;
                        editing = false;
                        countryIndex = avatarFrames.length - 1;
                        newBuddy = new Avatar();
                        newBuddy.country = getCountryName();
                        screenState = 11;
                        break;
                    case 5:
                        loadProfile();
                        editing = false;
                        countryIndex = -1;
                        screenState = 12;
                        repaint();
                        break;
                }
                break;
        }
        // This covers cases that change screenState without repainting themselves.
        repaint();
    }

	/*
	 * Full-screen canvas that lays out the profile form, message boxes and title menu in a fixed
	 * 208×208 area; every coordinate below assumes that size.
	 */
	
	/**
	 * Paints the profile or registration form. screenState 12 uses the profile title and bottom
	 * label, and 18 adds the email row. Rows are 19 px apart starting at y=52, and the highlight
	 * bar moves by the same step.
	 */
	private void paintForm(Graphics g)
	{
		BitmapFont f = font2;
		g.setColor(0x4F9FB1);
		g.fillRect(0, 0, 208, 208);

		g.setColor(highlightColor);
		g.drawImage(loadImage("menu_background"), 0, 0, 20);

		// Header width is title width plus one icon plus a 5 px gap. For example, an 80 px title
		// and a 20 px icon give 105, so the header starts at (208-105)>>1 = 51.
		int width = font.textWidth(screenState == 12 ? menuMyProfile : canvasState.encode("Register"))+ iconWidth +5;

		// Picks one frame from the horizontal icon strip. currentIcon 1 selects the frame at
		// offset 0.
		drawClippedImage(g, loadImage("menu_icons"), (208-width)>>1, 13, iconWidth, loadImage("menu_icons").getHeight(),(currentIcon - 1) * iconWidth, 0);
		font.drawText(g, screenState == 12 ? menuMyProfile : canvasState.encode("Register"),  ((208-width)>>1)+ iconWidth + 5, 13, 20);
		
		// Anchor 6 is LEFT|VCENTER, so the bar is centred on the row's y minus half a line height.
		g.drawImage(loadImage("bar"), 0, 52+menuSelection*19-(f.lineHeight>>1), 6);		

		int startY = 52;
		int startX = 17;
		
		
		// Values start after the label column. The expression 2*w/2 used in some rows equals w
		// exactly in int arithmetic, so all value columns line up at x + width of cellRows[5].
		int x = startX + f.stringWidth("-");
		for(int i = 0; i < cellRows.length; i++)
		{
			// On the registration screen the last row's label comes from emailText instead of
			// cellRows.
			if(screenState == 18 && i==cellRows.length-1)
				f.drawText(g, emailText, startX, startY + i * 19, 36);
			else
				f.drawText(g, cellRows[i], startX, startY + i * 19, 36);
			
			
			switch(i)
			{
		
			case 0: // nick
				if(editing && menuSelection==0)
				{
					inputField.update();
					// Shows the caret "|" only on blink-on frames and only when inputField.mode is
					// not 2.
					if(inputField.mode== 2 || !cursorBlink)
						drawWrappedText(g, inputField.text, f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					else					
						drawWrappedText(g, inputField.text +"|", f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					
				}
				else
					if(profile.name!=null)
					{
						drawWrappedText(g, profile.name, f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					}
				break;
			case 1: // password

				if(editing && menuSelection==1)
				{
					inputField.update();
					if(inputField.mode== 2 || !cursorBlink)
						drawWrappedText(g, inputField.text, f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					else
						drawWrappedText(g, inputField.text +"|", f, x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					
				}
				else
				if(profile.password!=null)
				{
					// Masks the password with one '*' per character, so only its length is shown.
					StringBuffer strPassword = new StringBuffer();
					for(int j =0;j<profile.password.length();j++)
						 strPassword.append("*");
					drawWrappedText(g, strPassword.toString(), f, x+2*f.textWidth(cellRows[5])/2 , startY + i * 19-f.lineHeight, false);
				}
				break;
				case 2: // gender
					if(profile.male)
						drawWrappedText(g, "Male", f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					else
						drawWrappedText(g, "Female", f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					break;
				case 3: // age
					if(editing && menuSelection==3)
					{
						drawWrappedText(g, inputField.text, f,  x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, true);
		
					}
  					else
						drawWrappedText(g, ""+profile.age, f,  x+2*f.textWidth(cellRows[5])/2, startY + i * 19-f.lineHeight, false);
					break;
				case 4: // country

					if(editing && menuSelection==4)
					{
						// While editing, the country is shown from avatarFrames[countryIndex].
						// getCountryName must keep the same index order as these entries.
						f.drawText(g, avatarFrames[countryIndex], x+f.textWidth(cellRows[5]), startY + i * 19 , 36);
					}
					else
						drawWrappedText(g, profile.country, f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					break;
				case 5:
					if(editing && menuSelection==5)
					{	
						inputField.update();
						if(inputField.mode== 2 || !cursorBlink)
							drawWrappedText(g, inputField.text, f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
	 					else
							drawWrappedText(g, inputField.text+"|", f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					}
					else
						if(profile.description!=null)
					{
						// Space left between the value column and the right screen edge.
						int diff = 208 - (x+f.textWidth(cellRows[5]));
						
						// too long for the row: clip it and append an ellipsis
						if(!(f.stringWidth(profile.description)<diff))
						{
							// Narrows the clip by the width of " ..." so the ellipsis drawn at the
							// right edge never overlaps the text.
							int newClipWidth = diff - f.stringWidth(" ...");
							int newClipHeight = f.lineHeight;

							g.setClip(x + f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, newClipWidth, newClipHeight);
							drawWrappedText(g, ""+profile.description, f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
							// Resets the clip to the full screen, or the ellipsis and everything
							// painted after it would be cut off.
							g.setClip(0, 0, 208, 208);
							drawWrappedText(g, "...", f, 208 -f.stringWidth(" ..."), startY + i * 19-f.lineHeight, false);
						}
						else
							drawWrappedText(g, ""+profile.description, f, x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);

					}

					break;
				case 6: // email
					// The email row exists only on the registration screen.
					if(screenState != 18)
						break;
					
					
					if(editing && menuSelection==6)
					{
						inputField.update();
						if(inputField.mode== 2 || !cursorBlink)
							drawWrappedText(g, inputField.text, f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
	 					else
							drawWrappedText(g, inputField.text+"|", f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					}
					else
						if(profile.email!=null)
					drawWrappedText(g, ""+profile.email, f,  x+f.textWidth(cellRows[5]), startY + i * 19-f.lineHeight, false);
					break;
					
			}
		}

      
		// A message raised by showMessage hides itself once 2000 ms have passed. Other messages
		// show for 3000 ms after messageTime, so setting messageTime to 0 hides them at the next
		// paint.
		if(alertVisible)
		{
			
			if(errorMessage!=null)
				paintMessage(g);
			if((System.currentTimeMillis() - messageTime)> 2000)
				alertVisible = false;

		}
		else
			if(errorMessage!=null && (System.currentTimeMillis() - messageTime)<3000)
				paintMessage(g);

		// The back button is drawn centred (anchor 3) a quarter of the width difference of the two
		// bottom-bar images in from the left, halfway up the bottom bar.
		if(showBack)

			g.drawImage(loadImage("back_button"), (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth())>>2, 208-(loadImage("bottom_bar").getHeight()>>1), 3);
		else
			g.drawImage(bottomBar, 0, 208-bottomBar.getHeight(), 20);

		g.setColor(highlightColor);
		if(screenState == 12)
			font.drawText(g, bottomBarData, 207, 207, 40);
		else
			font.drawText(g, canvasState.encode("Register"), 207, 207, 40);
	}
	
    /**
     * Shows a self-hiding message and starts worker task 45. Any exception is only printed.
     */
    public final void showMessage(final String message) {
    	try
        {
    		errorMessage = message;
    		alertVisible = true;
            messageTime = System.currentTimeMillis();
    		new ActionThread(this, 45).start();

        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

	/**
	 * Key handler. Soft keys, and the 4 and 5 digit keys while editing, are handled before game
	 * actions; each branch repaints.
	 */
	private void handleKey(int key)
	{
		// Left soft key (FullCanvas.KEY_SOFTKEY1). While editing it only leaves edit mode, so the
		// text typed is not stored in the profile. Otherwise it returns to screen 3 and clears the
		// form state and any message.
		if(key == -6 || key == 6)
		{
			if(editing)
			{
				editing = false;
				
			}
			else
			{
				screenState = 3;
				editing = false;
				menuSelection = 0;
				alertVisible = false;
				errorMessage = null;
				messageTime = 0;
			}
			repaint();
			return;
		}
		// Right soft key (FullCanvas.KEY_SOFTKEY2) saves, but only when no field is being edited.
		if((key == -7 || key == 7) && !editing)
		{
			saveProfile();
			
			session.profile = profile;

			if(screenState == 18 && !isEnabled())
			{
				System.out.println("register");
				// Only empty strings are rejected here; a null field passes this check. The age
				// must be above 0.
				if("".equals(profile.name) 
						|| "".equals(profile.password) 
						|| "".equals(profile.description) 
						|| "".equals(profile.email) 
						|| "".equals(profile.country) 
						|| profile.age<=0
						)
				{
					errorMessage = "Please specify all fields";
					messageTime = System.currentTimeMillis();
				}
				else
					new ActionThread(this, 51).start();
					
			}
			else  if("".equals(profile.description) && "".equals(profile.country) )
			{				
				errorMessage = "Profile saved";
				alertVisible = true;
	            messageTime = System.currentTimeMillis();
	    		new ActionThread(this, 45).start();
			}
			else
				new ActionThread(this, 50).start();
			repaint();
			return;
		}
			
		
		// Digit keys 5 and 4 are swallowed while editing so getGameAction cannot turn them into
		// FIRE or LEFT.
		if(key == 53 && editing)
		{   
			repaint();
			return;
		} 
		if(key == 52 && editing)
		{   
			repaint();
			return;
		} 
		
		
		// Any further key hides a pending error message.
		messageTime = 0;
		

		switch(getGameAction(key))
		{

		// UP key
		case Canvas.UP:
			
			// When not editing, UP and DOWN move the highlight and wrap between row 0 and the last
			// row. While editing they step the country index instead.
			if(!editing)
			if(menuSelection == 0)
				menuSelection = (screenState == 12 ? cellRows.length - 1 : cellRows.length - 1);
			else
				menuSelection--;
			else
			{
				if(menuSelection==4)
				{
					System.out.println("parameter: "+menuSelection);
					countryIndex--;
					countryIndex = wrapIndex(countryIndex, avatarFrames.length-1);
					
				}
			}
			break;

		case Canvas.DOWN:
			
			if(!editing)
			if(menuSelection == (screenState == 12 ? cellRows.length - 1 : cellRows.length - 1))
				menuSelection = 0;
			else
				menuSelection++;
			else
			if(menuSelection==4)
			{
				countryIndex++;
				countryIndex = wrapIndex(countryIndex, avatarFrames.length-1);
				
				
			}
			break;

		case Canvas.LEFT:
			if(editing && inputField != null)
				inputField.deleteChar();
			break;

		case Canvas.RIGHT:
			// Cycles pageIndex through 0, 1, 2.
			if(pageIndex == 2)
				pageIndex = 0;
			else pageIndex++;
			break;

		case Canvas.FIRE:
			// FIRE toggles editing for the selected row. The first press seeds a TextInput with
			// the current value, and the second press stores the result.
			switch(menuSelection)
			{

				case 6:
						if(screenState == 18)
						{
							editing = !editing;
							if(editing)
							{
								inputField = new TextInput(profile.email);
			
								new ActionThread(this, 32).start();
							}
							
							if(!editing && inputField != null)
							{
								String tmp = inputField.text;
								if(tmp.indexOf("@")>0 && tmp.indexOf("@",tmp.indexOf("@")+1)<0 && tmp.indexOf(".")>0 && tmp.length()>5)
								{
									System.out.println("dobry email");
									profile.email = tmp;
								}
								else
								{
									System.out.println("zly email");
									errorMessage = "Invalid email address";
									messageTime = System.currentTimeMillis();
								}
							}
						}				
						else
						{
							// On the profile screen, row 6 opens screen 19 only when busy is set.
							if(busy)
							{
								screenState = 19;
								menuSelection=0;
							}
							else
							{
								errorMessage =  "Please make a profile";
								messageTime = System.currentTimeMillis();
							}
						}
					
					break;

								
			case 5:

				midlet.changeDisplay(0);
				repaint();

				
				break;				

			case 0: // nick
			
				// The nick can be changed only while isEnabled() is false.
				if(!isEnabled())
				{
					
					editing = !editing;
	
					if(profile.name != null && editing)
					{
						inputField = new TextInput(profile.name);				
						new ActionThread(this, 32).start();
					}
					
					if(!editing && inputField != null)
					{					
						profile.name = inputField.text;
					}
				}

				break;
			case 1: // password
			
					editing = !editing;
	
					if(profile.password != null && editing)
					{
						inputField = new TextInput(profile.password);				
						new ActionThread(this, 32).start();
					}
					
					if(!editing && inputField != null)
					{
						profile.password = inputField.text;
					}

				break;
			case 2: // gender
				profile.male = !profile.male;
				break;
				
			case 3: // age
				editing = !editing;
				if(editing)
				{
					
					// Age editing always starts from an empty numeric field, not the current age.
					inputField = new TextInput("", TextField.NUMERIC);
				}
				if(!editing && inputField != null)
				{
					
					try {
						// The age is kept only if it parses to a positive int. Otherwise the old
						// age stays and an error is shown.
						int age = Integer.parseInt(inputField.text);
						if(age > 0)
							profile.age = age;
						else
						{
									
							errorMessage =  "Wiek musi by\u0107 liczb\u0105 wi\u0119ksz\u0105 od 0";
							messageTime = System.currentTimeMillis();
						}
					} catch (NumberFormatException e) {
						errorMessage =  "Wiek musi by\u0107 liczb\u0105";		
						messageTime = System.currentTimeMillis();
						
					}
				}
				break;
			case 4: // country
				
				// Each FIRE on the country row stores the current selection, whether entering or
				// leaving edit mode.
				if(countryIndex<0)
					countryIndex = 0;
				editing = !editing;
				profile.country = getCountryName();
				
				break;
			}
			break;
		}
		repaint();
	}

    /**
     * Maps countryIndex to a name. Outside screenState 11 the last index of avatarFrames is reset
     * to 0 (and so is countryIndex itself). Index 68 yields a dash placeholder, and any index
     * outside 0..68 returns null.
     */
    private String getCountryName()
	{   		
		if(screenState!=11)
    		if (countryIndex == avatarFrames.length-1)
    		{
    			System.out.println("empty country");
    			countryIndex = 0;
    		}
    		
    	String strCountry = null;
    	switch (countryIndex)
    	{
    		case 0:
    			strCountry = "Albania";
    			break;
    		case 1:
    			strCountry = "Argentina";
    			break;
    		case 2:
    			strCountry = "Australia";
    			break;
    		case 3:
    			strCountry = "Austria";
    			break;
    		case 4:
    			strCountry = "Belgium";
    			break;
    		case 5:
    			strCountry = "Bolivia";
    			break;
    		case 6:
    			strCountry = "Bosnia Herzegovina";
    			break;
    		case 7:
    			strCountry = "Brazil";
    			break;
    		case 8:
    			strCountry = "Bulgaria";
    			break;
    		case 9:
    			strCountry = "Canada";
    			break;
    		case 10:
    			strCountry = "Chile";
    			break;
    		case 11:
    			strCountry = "China";
    			break;
    		case 12:
    			strCountry = "Colombia";
    			break;
    		case 13:
    			strCountry = "Croatia";
    			break;
    		case 14:
    			strCountry = "Cyprus";
    			break;
    		case 15:
    			strCountry = "Czech Republic";
    			break;
    		case 16:
    			strCountry = "Denmark";
    			break;
    		case 17:
    			strCountry = "Ecuador";
    			break;
    		case 18:
    			strCountry = "Estonia";
    			break;
    		case 19:
    			strCountry = "Finland";
    			break;
    		case 20:
    			strCountry = "France";
    			break;
    		case 21:
    			strCountry = "Germany";
    			break;
    		case 22:
    			strCountry = "Greece";
    			break;
    		case 23:
    			strCountry = "Hong Kong";
    			break;
    		case 24:
    			strCountry = "Hungary";
    			break;
    		case 25:
    			strCountry = "Iceland";
    			break;
    		case 26:
    			strCountry = "India";
    			break;
    		case 27:
    			strCountry = "Indonesia";
    			break;
    		case 28:
    			strCountry = "Ireland";
    			break;
    		case 29:
    			strCountry = "Israel";
    			break;
    		case 30:
    			strCountry = "Italy";
    			break;
    		case 31:
    			strCountry = "Japan";
    			break;
    		case 32:
    			strCountry = "Latvia";
    			break;
    		case 33:
    			strCountry = "Lithuania";
    			break;
    		case 34:
    			strCountry = "Luxembourg";
    			break;
    		case 35:
    			strCountry = "Macedonia";
    			break;
    		case 36:
    			strCountry = "Malaysia";
    			break;
    		case 37:
    			strCountry = "Malta";
    			break;
    		case 38:
    			strCountry = "Mexico";
    			break;
    		case 39:
    			strCountry = "Montenegro";
    			break;
    		case 40:
    			strCountry = "Netherlands";
    			break;
    		case 41:
    			strCountry = "North Korea";
    			break;
    		case 42:
    			strCountry = "Norway";
    			break;
    		case 43:
    			strCountry = "Pakistan";
    			break;
    		case 44:
    			strCountry = "Paraguay";
    			break;
    		case 45:
    			strCountry = "Peru";
    			break;
    		case 46:
    			strCountry = "Philippines";
    			break;
    		case 47:
    			strCountry = "Poland";
    			break;
    		case 48:
    			strCountry = "Portugal";
    			break;
    		case 49:
    			strCountry = "Romania";
    			break;
    		case 50:
    			strCountry = "Russia";
    			break;
    		case 51:
    			strCountry = "Serbia";
    			break;
    		case 52:
    			strCountry = "Singapore";
    			break;
    		case 53:
    			strCountry = "Slovakia";
    			break;
    		case 54:
    			strCountry = "Slovenia";
    			break;
    		case 55:
    			strCountry = "South Korea";
    			break;
    		case 56:
    			strCountry = "Spain";
    			break;
    		case 57:
    			strCountry = "Sweden";
    			break;
    		case 58:
    			strCountry = "Switzerland";
    			break;
    		case 59:
    			strCountry = "Taiwan";
    			break;
    		case 60:
    			strCountry = "Thailand";
    			break;
    		case 61:
    			strCountry = "Turkey";
    			break;
    		case 62:
    			strCountry = "Ukraine";
    			break;
    		case 63:
    			strCountry = "United Arab Emirates";
    			break;
    		case 64:
    			strCountry = "United Kingdom";
    			break;
    		case 65:
    			strCountry = "United States";
    			break;
    		case 66:
    			strCountry = "Uruguay";
    			break;
    		case 67:
    			strCountry = "Vietnam";
    			break;
    		case 68:
    			System.out.println("country null");
    			strCountry = "-------";
    			break;
    	}
        System.out.println("country: "+strCountry);
    	return strCountry;
    }

	/**
	 * Wraps the current error message to 166 px and draws it in a rounded box 187 px wide at x=10,
	 * centred on y=104. For example, 3 lines of 12 px give a 36 px box starting at y=86.
	 */
	private void paintMessage(Graphics g) {

		if(errorMessage != null)
		{
			int[] message = canvasState.encode(errorMessage);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, 104 - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, 104, font, true, 0);
		}
	}
	/**
	 * Same as paintMessage, but centred vertically on moveValues.
	 */
	private void paintMessageAt(Graphics g, int moveValues) {

		if(errorMessage != null)
		{
			int[] message = canvasState.encode(errorMessage);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, moveValues - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, moveValues, font, true, 0);
		}
	}
	/**
	 * Draws a given string in the same box. Nothing is drawn for null.
	 */
	private void paintTextMessage(Graphics g, String messageText) {
		int[] message;
		if(messageText != null)
		{
			message = canvasState.encode(messageText);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, 104 - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, 104, font, true, 0);
		}
	}
	private void paintTextMessageAt(Graphics g, String messageText,int moveValues) {
		int[] message;
		if(messageText != null)
		{
			message = canvasState.encode(messageText);
			int[][] layout = BitmapFont.wrapLines(message, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, moveValues - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
            g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, moveValues, font, true, 0);
		}
	}
	/**
	 * Same box for text that is already converted to glyphs.
	 */
	private void paintMessageData(Graphics g, int[] messageData) {

		if(messageData != null)
		{

			int[][] layout = BitmapFont.wrapLines(messageData, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, 104 - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
			g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, 104, font, true, 0);
		}
	}
	private void paintMessageDataAt(Graphics g, int[] messageData, int moveValues) {

		if(messageData != null)
		{

			int[][] layout = BitmapFont.wrapLines(messageData, 166, font);

			int boxWidth = 104 + 83; // Constant width for the message box
			int boxHeight = font.lineHeight * layout.length;

			g.setColor(0x176779);
			g.fillRoundRect(10, moveValues - ((layout.length * font.lineHeight) >> 1), boxWidth, boxHeight, 4, 4);
			g.setColor(highlightColor);
			drawCenteredLines(g, layout, 104, moveValues, font, true, 0);
		}
	}

	/**
	 * Title menu: 19 px row pitch starting at y=36, with the title centred horizontally at y=13.
	 */
	private void paintTitleScreen(Graphics g) 
{
	
	g.setColor(0x4F9FB1);
	g.fillRect(0, 0, 208, 208);

	g.setColor(highlightColor);
	g.drawImage(loadImage("menu_background"), 0, 0, 20);
	// The bar is shifted up by a quarter of the difference between bar height and line height. For
	// example, a 22 px bar and a 14 px line shift it by 2 px.
	g.drawImage(loadImage("bar"), 0, 36+menuSelection*19-((loadImage("bar").getHeight() - font.lineHeight)>>2), 20);	
	
	g.setColor(highlightColor);
	font.drawText(g, frameTable, (208-font.textWidth(frameTable))>>1, 13, 20);
	for(int i = 0; i < animTable.length; i++)
	{
		font.drawText(g, animTable[i], 17, 36 + i * 19, 20);
	}
	
	if(showBack)

		g.drawImage(loadImage("back_button"), (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth())>>2, 208-(loadImage("bottom_bar").getHeight()>>1), 3);
	else
		g.drawImage(bottomBar, 0, 208-bottomBar.getHeight(), 20);
	
            }

	/*
	 * Full-screen canvas that draws the 208 x 208 chat screens, chosen by screenState, handles their
	 * keys, and keeps the profile, buddy list, block list and avatar look in record stores.
	 */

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
            menuSelection = menuSelection == 0?(screenState == 19?animTable.length - 1:animTable.length - 1):menuSelection - 1;
         }
         break;
      case 6:
         if(!this.editing) {
            menuSelection = menuSelection == (screenState == 19?animTable.length - 1:animTable.length - 1)?0:menuSelection + 1;
         }
         break;
      case 8:
         switch(menuSelection) {
         case 0:
            (new ActionThread(this, 52)).start();
            (new ActionThread(this, 48)).start();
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

   private void drawAvatarMenu(Graphics g) {
      g.setColor(5218225);
      g.fillRect(0, 0, 208, 208);
      g.setColor(highlightColor);
      g.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      g.setColor(highlightColor);
      this.font.drawText(g, frameHeights, (208 - this.font.textWidth(frameHeights)) >> 1, 20);
      if(this.avatarImage != null) {
         // (208 - size) >> 1 centres the image on the 208 x 208 canvas. Anchor 20 is TOP|LEFT.
         g.drawImage(this.avatarImage, (208 - this.avatarImage.getWidth()) >> 1, (208 - this.avatarImage.getHeight()) >> 1, 20);
         if(!this.confirmDelete2) {
            // Anchor 40 is BOTTOM|RIGHT, so the label sits in the bottom-right corner at 207, 207.
            this.font.drawText(g, this.canvasState.encode("Delete"), 207, 207, 40);
         }
      }

      if(this.confirmDelete2) {
         if(this.avatarImage != null) {
            this.paintTextMessage(g, this.dialogText2);
            this.drawWrappedText(g, "NO", this.font, (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth()) >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawWrappedText(g, "YES", this.font, 208 - (this.font.stringWidth("YES") / 2) - 1, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
         }
      } else {
         g.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
      }

      // An error stays on this screen for 3 seconds after messageTime.
      if(this.errorMessage != null && System.currentTimeMillis() - this.messageTime < 3000L) {
         this.paintMessage(g);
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
               (new ActionThread(this, 53)).start();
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
         profile.password = in.readUTF();
         profile.male = in.readBoolean();
         profile.age = in.readInt();
         profile.country = in.readUTF();
         profile.description = in.readUTF();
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

      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("Profile", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeUTF(profile.name);
         out.writeUTF(profile.password);
         out.writeBoolean(profile.male);
         out.writeInt(profile.age);
         out.writeUTF(profile.country);
         out.writeUTF(profile.description);
         out.writeBoolean(busy);
         store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
         out.close();
         store.closeRecordStore();
         store = null;
      } catch (RecordStoreNotOpenException e) {
         e.printStackTrace();
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // A write that failed leaves the store open; closing it lets the next save delete it.
         if (store != null) {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
         }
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

   private void drawMainMenu2(Graphics g) {
      g.setColor(5218225);
      g.fillRect(0, 0, 208, 208);
      g.setColor(highlightColor);
      g.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      g.drawImage(this.loadImage("gw-logo"), (208 - this.loadImage("gw-logo").getWidth()) >> 1, 13, 20);
      if(this.showBack) {
         g.drawImage(this.loadImage("back_button"), (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth()) >> 2, 208 - (this.loadImage("bottom_bar").getHeight() / 2), 3);
      } else {
         g.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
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
      g.setClip(0, 40, 208, this.selectedRow);
      g.fillRect(208 - this.statusIcon.getWidth() + 2, 38, this.statusIcon.getWidth() - 3, this.selectedRow + 2);
      g.setColor(this.accentColor);
      g.fillRect(208 - this.statusIcon.getWidth() + 3, 40 + thumbOffset, this.statusIcon.getWidth() - 5, thumbHeight);
      g.setColor(highlightColor);
      // Text starts above the band by detailScroll pixels, so scrolling moves it up and the clip
      // hides what falls outside.
      this.drawLines(g, this.aboutText, 6, 40 - this.detailScroll, font2, 1);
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

   private void drawChatScreen(Graphics g) {
      this.loadImage("bar").getHeight();
      g.setColor(accentColor);
      g.fillRect(0, 0, 208, 208);
      g.setColor(highlightColor);
      g.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      if(this.session.connected && this.rooms != null) {
         if(!this.animating && !this.connecting2) {
            this.drawRoomList(g);
         }

         // Here an error stays for 5 seconds, and while it shows it replaces the password prompt.
         if(this.errorMessage != null && System.currentTimeMillis() - this.messageTime < 5000L) {
            this.paintMessageAt(g, 104 - this.font.lineHeight);
         } else if(this.animating) {
            this.paintTextMessageAt(g, this.dialogText2, 69);
            // The input box spans x 52 to 156, centred on the 208 px width.
            g.fillRect(52, 104, 104, font2.lineHeight + 2);
            g.setColor(textColor);
            g.drawRect(52, 104, 104, font2.lineHeight + 2);
            this.inputField.update();
            // The "|" cursor is drawn only while cursorBlink is set and the input mode is not 2.
            if(this.inputField.mode != 2 && (cursorBlink)) {
               this.drawWrappedText(g, this.inputField.text + "|", font2, 55, 105, false);
            } else {
               this.drawWrappedText(g, this.inputField.text, font2, 55, 105, false);
            }
         }

         if(this.connecting2) {
            g.setColor(highlightColor);
            this.paintMessageDataAt(g, iconPixels, 104 - this.font.lineHeight);
            this.drawPerson(g, profile);
         }
      } else {
         if(this.connecting) {
            g.setColor(highlightColor);
            this.paintTextMessageAt(g, "Connecting", 104 - this.font.lineHeight);
            this.drawPerson(g, profile);
         }

         if(!this.connecting && this.errorMessage != null) {
            this.paintMessageAt(g, 104 - this.font.lineHeight);
         }

         if(this.connecting2) {
            g.setColor(highlightColor);
            this.paintMessageDataAt(g, iconPixels, 104 - this.font.lineHeight);
            this.drawPerson(g, profile);
         }
      }

      if(this.showBack) {
         g.drawImage(this.loadImage("back_button"), (this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth()) >> 2, 208 - (this.loadImage("bottom_bar").getHeight() / 2), 3);
      } else if(!this.hideBottomBar) {
         g.drawImage(this.bottomBar, 0, 208 - this.bottomBar.getHeight(), 20);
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
                  this.inputField.deleteChar();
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
                  (new ActionThread(this, 29)).start();
                  this.enterRoom();
                  // Task 26 is started only while historyLoaded is false.
                  if(!this.historyLoaded) {
                     (new ActionThread(this, 26)).start();
                  }

                  return;
               } else {
                  switch(this.scrollOffset3) {
                  case 0:
                     (new ActionThread(this, 29)).start();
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
                              if(index != this.scrollOffset3 - 2 || !room.locked) {
                                 ++index;
                                 continue;
                              }

                              System.out.println("PRIVATE ROOM");
                              this.inputField = new TextInput("");
                              this.editing = true;
                              (new ActionThread(this, 32)).start();
                              this.animating = true;
                              this.dialogText2 = "Password required";
                           }

                           // Reached when no password prompt was opened, so the room is entered
                           // straight away.
                           if(!this.animating) {
                              (new ActionThread(this, 29)).start();
                              this.enterRoom();
                              if(!this.historyLoaded) {
                                 (new ActionThread(this, 26)).start();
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

    /**
     * Returns from a room to the list screens. If the user record has no ";", substring throws,
     * and the catch skips every later step, including the repaint.
     */
    public final void resetChatState() {
        try {
            this.roomName = this.getStatusString().substring(0, this.getStatusString().indexOf(";"));
            this.connected = false;
            ChatCanvas.profile.setAnimating(false);
            ChatCanvas.profile.walkFrame = 0;
            ChatCanvas.profile.walkStep = 0;
            if (this.buddies == null) {
                this.buddies = new Vector();
                this.selectedIndex = -1;
            }
            if (this.messages == null) {
                this.messages = new Vector();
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
    public final void enterRoom() {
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
            this.messages = new Vector();
            if (this.buddies == null) {
                this.buddies = new Vector();
                this.selectedIndex = -1;
            }
            // The history load with task code 26 starts only until historyLoaded is set.
            if (!this.historyLoaded) {
                new ActionThread(this, 26).start();
            }
            ChatCanvas.profile.setAnimating(false);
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
                    this.environmentId = ((Room) this.rooms.elementAt(this.indexOfRoom(this.getStatusString().substring(0, this.getStatusString().indexOf(";"))))).type;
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
                        this.setStatus(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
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
                        this.setStatus(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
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
                        this.setStatus(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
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
                        this.setStatus(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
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
                        this.setStatus(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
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
                        this.setStatus(new StringBuffer().append(e).append(" error loading resources at ").append(this.errorLine).append(".#").append(e.getMessage()).toString());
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
            ChatCanvas.profile.posX = 400 * this.barWidth / 1000;
            ChatCanvas.profile.posY = 400 * this.barHeight / 1000;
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
        this.scrollX = ChatCanvas.profile.posX * 191 / (this.barWidth - 17);
        this.scrollX = ChatCanvas.profile.posX - this.scrollX;
        // Same rule vertically: barHeight must not be 45, or the division throws.
        this.scrollY = ChatCanvas.profile.posY * (163 - this.loadImage("bottom_bar").getHeight() - this.loadImage("top_bar").getHeight()) / (this.barHeight - 45);
        this.scrollY = ChatCanvas.profile.posY - this.scrollY;
        final int height = this.loadImage("top_bar").getHeight();
        final int bottomBarHeight = this.loadImage("bottom_bar").getHeight();
        final int bottomBarWidth = this.loadImage("bottom_bar").getWidth();
        final int bottomBar2Height = this.loadImage("bottom_bar2").getHeight();
        // In Java `>>` binds looser than `-` and `+`, so this is (bottomBarWidth - bar2Width) / 2, the
        // left edge of bottom_bar2 centred on bottom_bar. The same precedence holds for every `a -
        // b >> 1` below.
        final int barLeft = bottomBarWidth - this.loadImage("bottom_bar2").getWidth() >> 1;
        // X of the selector centred in the first slot. For example, with left edge 20, slot width
        // 42 and a 30 px selector: 20 + 21 - 15 = 26. Slot k is then drawn at selectorX + k * width.
        final int selectorX = barLeft + (width >> 1) - (this.selectorImage.getWidth() >> 1);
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
                final Enumeration avatars = this.users.elements();
                while (avatars.hasMoreElements()) {
                    this.drawStatBar(gfx, (Avatar) avatars.nextElement());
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
        final int boxSize = ChatCanvas.buddyIconWidth - 3;
        if (this.deletePending) {
            gfx.setColor(ChatCanvas.highlightColor);
            gfx.drawRect(208 - 2 * ChatCanvas.buddyIconWidth, height - ChatCanvas.buddyIconWidth >> 1, boxSize, boxSize);
            gfx.setColor(10871279);
            gfx.fillRect(208 - 2 * ChatCanvas.buddyIconWidth + 1, (height - ChatCanvas.buddyIconWidth >> 1) + 1, boxSize - 1, boxSize - 1);
        }
        else if (this.confirmLeave) {
            gfx.setColor(ChatCanvas.highlightColor);
            gfx.drawRect(5 * this.statusIcon.getWidth() / 2 - (ChatCanvas.buddyIconWidth - this.statusIcon.getWidth() >> 1), height - ChatCanvas.buddyIconWidth >> 1, boxSize, boxSize);
            gfx.setColor(10871279);
            gfx.fillRect(5 * this.statusIcon.getWidth() / 2 - (ChatCanvas.buddyIconWidth - this.statusIcon.getWidth() >> 1) + 1, (height - ChatCanvas.buddyIconWidth >> 1) + 1, boxSize - 1, boxSize - 1);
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
                this.drawAnimatedLines(gfx, ((MessageEntry) this.buddies.elementAt(this.selectedIndex)).lines, 4 * this.statusIcon.getWidth(), this.loadImage("top_bar").getHeight() >> 4, font2, 0);
                gfx.setClip(0, 0, 208, 208);
            }
        }
        if (this.composing) {
            // Anchor 36 is BOTTOM|LEFT, so y = 208 pins the bar to the bottom screen edge.
            // Elsewhere 20 is TOP|LEFT, 17 is TOP|HCENTER, 3 is VCENTER|HCENTER, 10 is
            // VCENTER|RIGHT and 33 is BOTTOM|HCENTER.
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
            gfx.setColor(ChatCanvas.textColor);
            this.inputField.update();
            // The "|" cursor is appended only on blink-on frames and while textInput.state is not
            // 2.
            if (this.inputField.mode != 2 && ChatCanvas.cursorBlink) {
                this.drawWrappedText(gfx, new StringBuffer().append(this.inputField.text).append("|").toString(), font2, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - (bottomBarHeight + font2.lineHeight >> 1), false);
            }
            else {
                this.drawWrappedText(gfx, this.inputField.text, font2, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - (bottomBarHeight + font2.lineHeight >> 1), false);
            }
            gfx.drawImage(this.bottomBar, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (bottomBarHeight >> 1), 3);
            // Composing owns the bottom bar, so no menu or dialog is drawn over it.
            return;
        }
        if (this.actionMenuOpen) {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
            // A negative bubbleMenuIndex draws no selector. The +1 shifts this menu's selector one
            // pixel right of the other menus.
            if (this.bubbleMenuIndex >= 0) {
                gfx.drawImage(this.selectorImage, selectorX + this.bubbleMenuIndex * width + 1, 208 - (bottomBarHeight + this.selectorImage.getHeight() >> 1), 20);
            }
            // Offset that centres a 15 px action icon inside the selector. The icons sit side by
            // side in actions_icons at x = 0, 15, ..., 90.
            final int iconInset = this.selectorImage.getWidth() - 15 >> 1;
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 0, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + width + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 15, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + 2 * width + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 30, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + 3 * width + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 45, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + 4 * width + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 60, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + 5 * width + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 75, 0);
            this.drawClippedImage(gfx, this.loadImage("actions_icons"), selectorX + 6 * width + iconInset, 208 - (bottomBarHeight + this.loadImage("actions_icons").getHeight() >> 1), 15, this.loadImage("actions_icons").getHeight(), 90, 0);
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
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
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
                gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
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
                gfx.drawImage(this.selectorImage, selectorX + this.avatarMenuIndex * width, 208 - (bottomBarHeight + this.selectorImage.getHeight() >> 1), 20);
            }
            this.drawClippedImage(gfx, this.loadImage("buddylist_icons"), selectorX + (this.selectorImage.getWidth() - ChatCanvas.buddyIconWidth >> 1), 208 - (bottomBarHeight + this.loadImage("buddylist_icons").getHeight() >> 1), ChatCanvas.buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), 3 * ChatCanvas.buddyIconWidth, 0);
            this.drawClippedImage(gfx, this.loadImage("menu_icons"), selectorX + width + (this.selectorImage.getWidth() - ChatCanvas.buddyIconWidth >> 1), 208 - (bottomBarHeight + this.loadImage("menu_icons").getHeight() >> 1), ChatCanvas.iconWidth, this.loadImage("menu_icons").getHeight(), 4 * ChatCanvas.iconWidth, 0);
            gfx.drawImage(this.arrowImage, selectorX + 2 * width + (this.selectorImage.getWidth() - this.arrowImage.getWidth() >> 1), 208 - (bottomBarHeight + this.arrowImage.getHeight() >> 1), 20);
            // block_unblock holds two frames side by side. Hashtable.contains tests values, not
            // keys, so the right frame appears only when selectedName is stored as a value in
            // blockedUsers.
            this.drawClippedImage(gfx, this.loadImage("block_unblock"), selectorX + 3 * width + (this.selectorImage.getWidth() - (this.loadImage("block_unblock").getWidth() >> 1) >> 1), 208 - (bottomBarHeight + this.loadImage("block_unblock").getHeight() >> 1), this.loadImage("block_unblock").getWidth() >> 1, this.loadImage("block_unblock").getHeight(), (this.loadImage("block_unblock").getWidth() >> 1) * (this.blockedUsers.contains(this.selectedName) ? 1 : 0), 0);
            this.drawClippedImage(gfx, this.loadImage("buddylist_icons"), selectorX + 4 * width + (this.selectorImage.getWidth() - ChatCanvas.buddyIconWidth >> 1), 208 - (bottomBarHeight + this.loadImage("buddylist_icons").getHeight() >> 1), ChatCanvas.buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), 2 * ChatCanvas.buddyIconWidth, 0);
        }
        else if (this.hideBottomBar) {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
            this.paintTextMessage(gfx, this.dialogText2);
            this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
        }
        else if (this.deleteConfirm) {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
            this.paintTextMessage(gfx, this.dialogText2);
            this.drawWrappedText(gfx, "NO", font, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3, true);
            this.drawTextRight(gfx, "YES", font, 207, 208 - 2 * this.loadImage("bottom_bar").getHeight() / 3);
        }
        else {
            gfx.drawImage(this.loadImage("bottom_bar"), 0, 208, 36);
            gfx.drawImage(this.loadImage("bottom_bar2"), 104, 208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
            if (this.bottomBarIndex >= 0) {
                gfx.drawImage(this.selectorImage, selectorX + this.bottomBarIndex * width, 208 - (bottomBarHeight + this.selectorImage.getHeight() >> 1), 20);
            }
            gfx.drawImage(this.loadImage("public_chat_icon"), selectorX + (this.selectorImage.getWidth() - this.loadImage("public_chat_icon").getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.loadImage("public_chat_icon").getHeight() >> 1), 20);
            this.drawClippedImage(gfx, this.loadImage("menu_icons"), selectorX + width + (this.selectorImage.getWidth() - ChatCanvas.iconWidth >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.loadImage("menu_icons").getHeight() >> 1), ChatCanvas.iconWidth, this.loadImage("menu_icons").getHeight(), ChatCanvas.iconWidth, 0);
            gfx.drawImage(this.bustImage, selectorX + 2 * width + (this.selectorImage.getWidth() - this.bustImage.getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.bustImage.getHeight() >> 1), 20);
            this.drawClippedImage(gfx, this.loadImage("menu_icons"), selectorX + 3 * width + (this.selectorImage.getWidth() - ChatCanvas.iconWidth >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1) - (this.loadImage("menu_icons").getHeight() >> 1), ChatCanvas.iconWidth, this.loadImage("menu_icons").getHeight(), 2 * ChatCanvas.iconWidth, 0);
            // The hand cursor is hidden while the leave confirmation or the bottom-bar focus is
            // active.
            if (!this.confirmLeave && !this.bottomBarFocus) {
                gfx.drawImage(this.loadImage("hand_icon"), this.centerX, this.handY, 20);
            }
            gfx.drawImage(this.bottomBar, this.loadImage("bottom_bar").getWidth() - this.loadImage("bottom_bar2").getWidth() >> 2, 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 3);
            gfx.drawImage(this.arrowIcon, 208 - (208 - this.loadImage("bottom_bar2").getWidth() >> 2) + (this.arrowIcon.getWidth() >> 1), 208 - (this.loadImage("bottom_bar").getHeight() >> 1), 10);
        }
    }

	/*
	 * Layout constants assume a 208x208 screen.
	 */

    /**
     * Draws the selection bar, the two fixed entries, then visible rooms with name, user count and
     * max users. Scroll marks appear when there are more than 8 rooms.
     */
    private void drawRoomList(Graphics graphics) {
        BitmapFont labelFont = ChatCanvas.font2;
        // Subtraction binds tighter than >>, so this centres the font in the bar. For example, a
        // bar height of 22 and a lineHeight of 10 give 6.
        int labelY = loadImage("bar").getHeight() - labelFont.lineHeight >> 1;
        int iconY = (loadImage("bar").getHeight() - loadImage("rooms_icons").getHeight()) / 2;
        if (scrollOffset3 < 8) {
            // Rows are 22 px high from y = 13. The bar follows scrollOffset3 until row 7 and then
            // stays pinned at 167 = 13 + 7 * 22 while the list scrolls underneath.
            graphics.drawImage(loadImage("bar"), 0, 13 + scrollOffset3 * 22, 20);
        } else {
            graphics.drawImage(loadImage("bar"), 0, 167, 20);
        }
        // Rows 0 and 1 are fixed entries using frames 0 and 1 of the horizontal rooms_icons strip,
        // each iconSize wide.
        for (int i = 0; i < 2; i++) {
            drawClippedImage(graphics, loadImage("rooms_icons"), 24, 13 + i * 22 + iconY, iconSize, loadImage("rooms_icons").getHeight(), i * iconSize, 0);
        }
        graphics.setColor(highlightColor);
        drawCenteredLine(graphics, canvasState.encode("My Home"), 112, 13 + labelY, ChatCanvas.font2, false, 0);
        drawCenteredLine(graphics, canvasState.encode("Make new room"), 112, 35 + labelY, ChatCanvas.font2, false, 0);
        if (rooms != null) {
            graphics.setColor(highlightColor);
            Enumeration enumeration = rooms.elements();
            // skip the rooms scrolled off the top of the list
            if (scrollOffset3 > 7) {
                // When scrolled past row 7, skip scrollOffset3 - 7 rooms so that row 7 shows room
                // scrollOffset3 - 2. For example, offset 9 skips 2 rooms and rows 2..7 show rooms
                // 2..7. nextElement throws NoSuchElementException if scrollOffset3 exceeds
                // rooms.size() + 7.
                for (int skip = 0; skip < scrollOffset3 - 8 + 1; skip++) {
                    enumeration.nextElement();
                }
            }
            int row = 2;
            while (enumeration.hasMoreElements()) {
                Room room = (Room) enumeration.nextElement();
                drawClippedImage(graphics, loadImage("rooms_icons"), 24, 13 + row * 22 + iconY, iconSize, loadImage("rooms_icons").getHeight(), room.type * iconSize, 0);
                drawCenteredLine(graphics, canvasState.encode(room.name), 112, 13 + row * 22 + labelY, labelFont, false, 0);
                drawCenteredLine(graphics, canvasState.encode("" + room.userCount), 173, 13 + row * 22 + labelY, labelFont, false, 0);
                drawCenteredLine(graphics, canvasState.encode("" + room.maxUsers), 190, 13 + row * 22 + labelY, labelFont, false, 0);
                // At most six rooms are drawn, in rows 2..7.
                if (++row > 7) {
                    break;
                }
            }
            // statusIcon holds two frames stacked vertically. Its lower half is drawn above the
            // bottom bar.
            if (rooms.size() > 8 && scrollOffset3 <= rooms.size()) {
                drawClippedImage(graphics, statusIcon, statusIcon.getWidth() >> 1, 208 - 2 * bottomBar.getHeight(), statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0, statusIcon.getHeight() >> 1);
            }
            // The upper half of statusIcon is drawn near the top of the list, only once it has
            // scrolled (offset above 7).
            if (rooms.size() > 8 && scrollOffset3 > 7) {
                drawClippedImage(graphics, statusIcon, statusIcon.getWidth() >> 1, 13 + bottomBar.getHeight() / 2, statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0, 0);
            }
            return;
        }
    }

    /**
     * Fills the panel between the menu header and the bottom bar, then draws photo, gender, name,
     * location, age and wrapped description. Everything is shifted by detailScroll.
     */
    private void drawPersonDetails(Graphics graphics, Avatar avatar, BitmapFont textFont) {
        graphics.setColor(5218225);
        graphics.fillRect(0, menuY + loadImage("menu_background").getHeight(), 208, 208 - menuY - loadImage("bottom_bar").getHeight() - loadImage("menu_background").getHeight());
        graphics.drawImage(loadImage("menu_background"), 0, menuY, 20);
        graphics.setColor(highlightColor);
        if (avatar != null) {
            graphics.setClip(0, menuY, 208, 208 - menuY - loadImage("bottom_bar").getHeight());
            // The clip is the intersection of both rectangles, so scrolled photo and text cannot
            // draw over the header or the bottom bar.
            graphics.clipRect(0, menuY + loadImage("menu_background").getHeight(), 208, 208 - menuY - loadImage("bottom_bar").getHeight() - loadImage("menu_background").getHeight());
            int height;
            if (activeMenu.photo != null) {
                height = activeMenu.photo.getHeight();
                // A 1 px frame is drawn around the photo, so the image itself is offset by 1.
                graphics.drawRect(7, menuY + 8 + detailScroll, activeMenu.photo.getWidth() + 1, height + 1);
                graphics.drawImage(activeMenu.photo, 8, menuY + 8 + detailScroll + 1, 20);
            } else {
                graphics.drawImage(loadImage("empty_image"), 8, menuY + 8 + detailScroll, 20);
                height = loadImage("empty_image").getHeight();
            }
            if (activeMenu.male) {
                drawWrappedText(graphics, "Male", textFont, 104, menuY + 13 + detailScroll, false);
            } else {
                drawWrappedText(graphics, "Female", textFont, 104, menuY + 13 + detailScroll, false);
            }
            // Info lines step by font.lineHeight even though text is drawn with textFont.
            drawWrappedText(graphics, activeMenu.name, textFont, 104, menuY + 13 + font.lineHeight + 1 + detailScroll, false);
            if (blockedUsers != null) {
                // Hashtable.contains matches values, not keys, so frame 0 is chosen only when the
                // name is stored as a value in blockedUsers. The icon is a two-frame horizontal
                // strip, each frame half the image width.
                drawClippedImage(graphics, loadImage("block_unblock"), 104 + 10 * textFont.stringWidth(activeMenu.name) / 9 + 2 + (loadImage("block_unblock").getWidth() >> 3), menuY + 13 + font.lineHeight + 1 + detailScroll + (textFont.lineHeight - loadImage("block_unblock").getHeight() >> 1), loadImage("block_unblock").getWidth() >> 1, loadImage("block_unblock").getHeight(), (loadImage("block_unblock").getWidth() >> 1) * (blockedUsers.contains(activeMenu.name) ? 0 : 1), 0);
            }
            drawWrappedText(graphics, activeMenu.country, textFont, 104, menuY + 13 + 2 * font.lineHeight + 1 + detailScroll, false);
            textFont.drawText(graphics, ageText, 104, menuY + 13 + 3 * font.lineHeight + 1 + detailScroll);
            // The value starts at 10/9 of the label width. For example, a 45 px label puts it 50
            // px after x = 104.
            drawWrappedText(graphics, new StringBuffer().append(" ").append(activeMenu.age).toString(), textFont, 104 + 10 * textFont.textWidth(ageText) / 9, menuY + 13 + 3 * font.lineHeight + 1 + detailScroll, false);
            // The description wraps at 199 px and starts below the photo or placeholder height.
            int[][] lines = BitmapFont.wrapLines(canvasState.encode(activeMenu.description), 199, textFont);
            drawLines(graphics, lines, 8, menuY + height + 13 + detailScroll, textFont, 0);
            // atTop becomes false only when the content bottom reaches the bottom bar's top edge
            // and the panel has been scrolled. Otherwise it is true.
            if (menuY + height + 13 + detailScroll + lines.length * textFont.lineHeight >= 208 - loadImage("bottom_bar").getHeight() && detailScroll != 0) {
                atTop = false;
            } else {
                atTop = true;
            }
            // Reset to the full 208x208 screen so later drawing in the frame is not clipped to the
            // panel.
            graphics.setClip(0, 0, 208, 208);
            graphics.clipRect(0, 0, 208, 208);
        }
    }

    // Draws the avatar's body, shirt, hair and legs; mirrored avatars use the offsets reversed.
    private void drawPerson(Graphics graphics, Avatar avatar) {
        Object room = null;
        boolean active = avatar.isAnimating();
        int style = avatar.animation;
        boolean male = avatar.male;
        // World coordinates are shifted by the scroll position and pushed below the top bar to
        // give screen positions.
        int height = loadImage("top_bar").getHeight();
        if (active) {
            // Layers are painted body, shirt, hair, legs, so each later layer covers the earlier
            // ones. Only a missing body is logged.
            if (!avatar.facingRight) {
                Image image;
                if ((image = getBodyImage(style, avatar.bodyStyle, male)) != null) {
                    drawClippedImage(graphics, image, avatar.posX + avatar.bodyOffsetX() - scrollX, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX(), 0);
                } else {
                    System.err.println("body NULL");
                }
                Image shirtImage;
                if ((shirtImage = getShirtImage(style, avatar.shirtStyle, male)) != null) {
                    drawClippedImage(graphics, shirtImage, avatar.posX + avatar.shirtOffsetX() - scrollX, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), shirtImage.getHeight(), avatar.shirtFrameX(), 0);
                }
                Image hairImage;
                if ((hairImage = getHairImage(style, avatar.hairStyle, male)) != null) {
                    drawClippedImage(graphics, hairImage, avatar.posX + avatar.hairOffsetX() - scrollX, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), hairImage.getHeight(), avatar.hairFrameX(), 0);
                }
                Image legsImage;
                if ((legsImage = getLegsImage(style, avatar.legsStyle, male)) != null) {
                    drawClippedImage(graphics, legsImage, avatar.posX + avatar.legsOffsetX() - scrollX, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), legsImage.getHeight(), avatar.legsFrameX(), 0);
                }
                return;
            }
            // The mirrored path subtracts each part offset, adds 17, and uses the seven-argument
            // drawClippedImage overload.
            Image image;
            if ((image = getBodyImage(style, avatar.bodyStyle, male)) != null) {
                drawClippedImage(graphics, image, avatar.posX - avatar.bodyOffsetX() - scrollX + 17, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX());
            }
            Image shirtImage;
            if ((shirtImage = getShirtImage(style, avatar.shirtStyle, male)) != null) {
                drawClippedImage(graphics, shirtImage, avatar.posX - avatar.shirtOffsetX() - scrollX + 17, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), shirtImage.getHeight(), avatar.shirtFrameX());
            }
            Image hairImage;
            if ((hairImage = getHairImage(style, avatar.hairStyle, male)) != null) {
                drawClippedImage(graphics, hairImage, avatar.posX - avatar.hairOffsetX() - scrollX + 17, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), hairImage.getHeight(), avatar.hairFrameX());
            }
            Image legsImage;
            if ((legsImage = getLegsImage(style, avatar.legsStyle, male)) != null) {
                drawClippedImage(graphics, legsImage, avatar.posX - avatar.legsOffsetX() - scrollX + 17, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), legsImage.getHeight(), avatar.legsFrameX());
            }
            return;
        }
        // Inactive, unmirrored avatars are always drawn from set 0, and shirt, hair and legs take
        // their height from the avatar rather than from the image.
        if (!avatar.facingRight) {
            Image image;
            if ((image = getBodyImage(0, avatar.bodyStyle, male)) != null) {
                drawClippedImage(graphics, image, avatar.posX + avatar.bodyOffsetX() - scrollX, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX(), 0);
            }
            Image shirtImage;
            if ((shirtImage = getShirtImage(0, avatar.shirtStyle, male)) != null) {
                drawClippedImage(graphics, shirtImage, avatar.posX + avatar.shirtOffsetX() - scrollX, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), avatar.shirtHeight(), avatar.shirtFrameX(), 0);
            }
            Image hairImage;
            if ((hairImage = getHairImage(0, avatar.hairStyle, male)) != null) {
                drawClippedImage(graphics, hairImage, avatar.posX + avatar.hairOffsetX() - scrollX, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), avatar.hairHeight(), avatar.hairFrameX(), 0);
            }
            Image legsImage;
            if ((legsImage = getLegsImage(0, avatar.legsStyle, male)) != null) {
                drawClippedImage(graphics, legsImage, avatar.posX + avatar.legsOffsetX() - scrollX, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), avatar.legsHeight(), avatar.legsFrameX(), 0);
            }
            return;
        }
        Image image;
        if ((image = getBodyImage(style, avatar.bodyStyle, male)) != null) {
            drawClippedImage(graphics, image, avatar.posX - avatar.bodyOffsetX() - scrollX + 17, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX());
        }
        Image shirtImage;
        if ((shirtImage = getShirtImage(style, avatar.shirtStyle, male)) != null) {
            drawClippedImage(graphics, shirtImage, avatar.posX - avatar.shirtOffsetX() - scrollX + 17, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), shirtImage.getHeight(), avatar.shirtFrameX());
        }
        Image hairImage;
        if ((hairImage = getHairImage(style, avatar.hairStyle, male)) != null) {
            drawClippedImage(graphics, hairImage, avatar.posX - avatar.hairOffsetX() - scrollX + 17, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), hairImage.getHeight(), avatar.hairFrameX());
        }
        Image legsImage;
        if ((legsImage = getLegsImage(style, avatar.legsStyle, male)) != null) {
            drawClippedImage(graphics, legsImage, avatar.posX - avatar.legsOffsetX() - scrollX + 17, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), legsImage.getHeight(), avatar.legsFrameX());
        }
    }

    /**
     * Draws a message bubble above the avatar only when it has a message.
     */
    private void drawStatBar(Graphics graphics, Avatar avatar) {
        if (avatar.hasMessage()) {
            int height = loadImage("top_bar").getHeight();
            int barWidth;
            // 8 * w / 8 equals w in integer arithmetic, so barWidth is the plain text width.
            if ((barWidth = 8 * font2.stringWidth(avatar.message) / 8) < 23) {
                graphics.setColor(highlightColor);
                // The bubble is centred on posX and its top sits 5/4 lineHeight above posY. For
                // example, lineHeight 8 gives 10 px. The fill is inset 1 px inside the outline,
                // and both use arc size 8.
                graphics.fillRoundRect(avatar.posX - scrollX - barWidth / 2 - 2, avatar.posY - scrollY + height + 1 - 5 * font2.lineHeight / 4, barWidth + 4, font2.lineHeight + 2, 8, 8);
                graphics.setColor(textColor);
                graphics.drawRoundRect(avatar.posX - scrollX - barWidth / 2 - 3, avatar.posY - scrollY + height - 5 * font2.lineHeight / 4, barWidth + 5, font2.lineHeight + 3, 8, 8);
                drawWrappedText(graphics, avatar.message, font2, avatar.posX - scrollX - barWidth / 2, avatar.posY - scrollY + height - 5 * font2.lineHeight / 4, false);
                return;
            }
            graphics.setColor(highlightColor);
            graphics.fillRoundRect(avatar.posX - scrollX - barWidth / 2 - 2, avatar.posY - scrollY + height + 1 - 5 * font2.lineHeight / 4, barWidth + 4, font2.lineHeight + 2, 8, 8);
            graphics.setColor(textColor);
            graphics.drawRoundRect(avatar.posX - scrollX - barWidth / 2 - 3, avatar.posY - scrollY + height - 5 * font2.lineHeight / 4, barWidth + 5, font2.lineHeight + 3, 8, 8);
            // barWidth equals the text width, so the centring term is 0. This branch differs from
            // the short one only by drawing the text 1 px lower.
            drawWrappedText(graphics, avatar.message, font2, avatar.posX - scrollX - barWidth / 2 + (barWidth - font2.stringWidth(avatar.message)) / 2, avatar.posY - scrollY + height + 1 - 5 * font2.lineHeight / 4, false);
        }
    }

    /**
     * Builds exactly the names the get*Image methods use, so the cache is warm before drawing.
     * Index arguments are zero-based and file numbers are one-based. Errors are caught as
     * Exception only, so OutOfMemoryError still propagates.
     */
    private void preloadBodyImages(int skin, int bodyIndex, int hairIndex, int shirtIndex, int legsIndex, boolean male) {
        System.gc();
        try {
            if (male) {
                loadImage(new StringBuffer().append("male_body_").append(bodyIndex + 1).append("_").append(skin).toString());
                loadImage(new StringBuffer().append("boy_hair_").append(hairIndex + 1).append("_").append(skin).toString());
                loadImage(new StringBuffer().append("boy_t-shirt_").append(shirtIndex + 1).append("_").append(skin).toString());
                loadImage(new StringBuffer().append("boy_legs_").append(legsIndex + 1).append("_").append(skin).toString());
                System.gc();
                return;
            }
            loadImage(new StringBuffer().append("body_girl_").append(bodyIndex + 1).append("_").append(skin).toString());
            loadImage(new StringBuffer().append("girl_hair_").append(hairIndex + 1).append("_").append(skin).toString());
            loadImage(new StringBuffer().append("girl_t-shirt_").append(shirtIndex + 1).append("_").append(skin).toString());
            loadImage(new StringBuffer().append("girl_legs_").append(legsIndex + 1).append("_").append(skin).toString());
            System.gc();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Resource name example: a male avatar with shirtIndex 0 and skin 2 loads
     * "/boy_t-shirt_1_2.png".
     */
    private Image getShirtImage(int skin, int shirtIndex, boolean male) {
        if (male) {
            return loadImage(new StringBuffer().append("boy_t-shirt_").append(shirtIndex + 1).append("_").append(skin).toString());
        }
        return loadImage(new StringBuffer().append("girl_t-shirt_").append(shirtIndex + 1).append("_").append(skin).toString());
    }

    private Image getHairImage(int skin, int hairIndex, boolean male) {
        if (male) {
            return loadImage(new StringBuffer().append("boy_hair_").append(hairIndex + 1).append("_").append(skin).toString());
        }
        return loadImage(new StringBuffer().append("girl_hair_").append(hairIndex + 1).append("_").append(skin).toString());
    }

    // Loads "/<name>.png" through the cache; the cache is emptied when free memory runs low.
    private Image loadImage(String name) {
        if (name != null && !"".equals(name)) {
            if (!imageCache2.containsKey(name)) {
                Runtime runtime;
                // Below 10240 bytes free, the whole cache is dropped before loading. Images
                // already handed out stay usable, but they are reloaded on their next lookup.
                if ((runtime = Runtime.getRuntime()).freeMemory() < 10240L) {
                    System.out.println(new StringBuffer().append("free memory: ").append(runtime.freeMemory()).toString());
                    cacheClears++;
                    imageCache2.remove("park");
                    imageCache2.remove("mall");
                    imageCache2.remove("disco");
                    imageCache2.remove("beach");
                    imageCache2.remove("club");
                    imageCache2.clear();
                    System.gc();
                }
                try {
                    imageCache2.put(name, Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString()));
                } catch (IOException e) {
                    e.printStackTrace();
                    imageCache2.clear();
                    System.gc();
                    try {
                        imageCache2.put(name, Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString()));
                    } catch (Throwable t) {
                        Throwable t2 = t;
                        t.printStackTrace();
                    }
                }
            }
            // Returns null when loading failed, so callers must check the result.
            return (Image) imageCache2.get(name);
        }
        // A null or empty name gets a fresh uncached 1x1 image rather than null.
        return Image.createImage(1, 1);
    }

    private String getLocationName() {
        switch (environmentId) {
            // Ids 0 and 1 both map to the same "home" resources.
            case 0:
            case 1:
                return "home";
            case 2:
                return "beach";
            case 3:
                return "park";
            case 4:
                return "mall";
            case 5:
                return "club";
            case 6:
                return "disco";
            default:
                // Unknown ids give "", which loadImage turns into a 1x1 image.
                return "";
        }
    }

    private Image getLegsImage(int skin, int legsIndex, boolean male) {
        if (male) {
            return loadImage(new StringBuffer().append("boy_legs_").append(legsIndex + 1).append("_").append(skin).toString());
        }
        return loadImage(new StringBuffer().append("girl_legs_").append(legsIndex + 1).append("_").append(skin).toString());
    }

    /**
     * Male and female body names use different word orders ("male_body_" versus "body_girl_"), and
     * these must match the resource files.
     */
    private Image getBodyImage(int skin, int bodyIndex, boolean male) {
        if (male) {
            return loadImage(new StringBuffer().append("male_body_").append(bodyIndex + 1).append("_").append(skin).toString());
        }
        return loadImage(new StringBuffer().append("body_girl_").append(bodyIndex + 1).append("_").append(skin).toString());
    }

	/*
	 * Full-screen Nokia canvas for the chat room screens. Key handling keeps one open dialog or focus
	 * area at a time through the boolean flags below.
	 */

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
				new ActionThread(this, 47).start();
				hideBottomBar = false;
			} else if (composing) {
				composing = false;
			} else if (confirmDelete) {
				confirmDelete = false;
			} else if (hasPending) {
				// While an avatar is loaded but not ready, this key does nothing.
				if (!avatarLoaded) {
					new ActionThread(this, 33).start();
				} else if (avatarLoaded && avatarReady) {
					new ActionThread(this, 33).start();
				}
				
			} else if (bottomBarEnabled) {
				if (composing) {
					composing = false;
				} else {
					bottomBarEnabled = false;
					selectedName = null;
				}
			} else {
				new ActionThread(this, 31).start();
				profile.setMessage(null);
				if (users != null) {
					users.clear();
				}

				// Leaving the room returns to screen 6 if that was the previous state, otherwise
				// to screen 5. Thread 34 is started there only while scrollOffset3 is 0.
				if (previousState == 6) {
					screenState = 6;
					connecting2 = true;
					new ActionThread(this, 48).start();
					new ActionThread(this, 34).start();
				} else {
					connecting2 = true;
					new ActionThread(this, 48).start();
					currentIcon = 0;
					if (scrollOffset3 == 0) {
						new ActionThread(this, 34).start();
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
					buddyList.addElement(new Avatar(selectedName));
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
				new ActionThread(this, 47).start();
				hideBottomBar = false;
				handleInviteResponse(dialogText, true);
			} else if (confirmDelete) {
				homeType = false;
				new ActionThread(this, 46).start();
				confirmDelete = false;
			} else if (blockPending) {
				System.out.println(new StringBuffer().append("Blocking user ").append(selectedName).toString());
				// Whether selectedName is already a key in blockedUsers picks thread 42 or 41.
				if (blockedUsers.containsKey(selectedName)) {
					new ActionThread(this, 42).start();
				} else {
					new ActionThread(this, 41).start();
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
								
								new ActionThread(this, 32).start();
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
											lines = BitmapFont.wrapLines(glyphs, 188, font2);
											
											synchronized (this.messages) {
												this.messages.addElement(new MessageEntry(profile.name, lines));
												++this.messageIndex;
											}
											
											new ActionThread(this, 30).start();
											break;
										}

										this.inputField = new TextInput("");
										new ActionThread(this, 32).start();
										break;
									}
									this.errorMessage = new StringBuffer().append(this.selectedName).append(" has blocked you").toString();
									this.messageTime = System.currentTimeMillis();
									break;
								case 1:
									
									if (!avatarLoaded) {
										
										new ActionThread(this, 33).start();
									} else if (avatarLoaded && avatarReady) {
										new ActionThread(this, 33).start();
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
								lines = BitmapFont.wrapLines(glyphs, 188, font2);
								
								synchronized (this.messages) {
									this.messages.addElement(new MessageEntry(profile.name, lines));
									++this.messageIndex;
								}
								
								new ActionThread(this, 30).start();
							}

							this.confirmLeave = true;
							this.bottomBarFocus = false;
							this.currentArea = 2;
						} else if (this.actionMenuOpen && !profile.isAnimating()) {
							// The action menu entry index is offset by 3, so its animations never
							// collide with the walk animations 1 and 2. A new action starts only
							// when the avatar is not already animating.
							this.preloadBodyImages(this.bubbleMenuIndex + 3, profile.bodyStyle, profile.hairStyle, profile.shirtStyle, profile.legsStyle, profile.male);
							profile.animation = this.bubbleMenuIndex + 3;
							profile.setAnimating(true);
							new ActionThread(this, 44).start();
						}
					} else {
						switch (this.bottomBarIndex) {
							case 0:
								this.composing = !this.composing;
								if (!this.composing && !this.inputField.text.equals("")) {
									int[] glyphs;
									int[][] lines;
									glyphs = this.canvasState.encode(new StringBuffer().append("Me: ").append(this.inputField.text).toString());
									lines = BitmapFont.wrapLines(glyphs, 188, font2);
									
									synchronized (this.messages) {
										this.messages.addElement(new MessageEntry(profile.name, lines));
										++this.messageIndex;
										// Only a message sent from the bottom bar is also set on
										// the player's profile.
										profile.setMessage(this.inputField.text);
									}
									
									new ActionThread(this, 30).start();
									break;
								}

								this.inputField = new TextInput("");
								new ActionThread(this, 32).start();
								break;
							case 1:
								// previousState keeps the room screen so leaving screen 10 can
								// return to it. An empty list shows the empty notice instead of
								// starting thread 39.
								this.buddyCount = this.buddyList.size();
								if (this.buddyCount == 0) {
									this.emptyList = true;
								} else {
									new ActionThread(this, 39).start();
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
								this.newBuddy = new Avatar();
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
										preloadBodyImages(1, profile.bodyStyle, profile.hairStyle, profile.shirtStyle, profile.legsStyle, profile.male);
										profile.animation = 1;
										profile.facingUp = true;
									} else {
										preloadBodyImages(2, profile.bodyStyle, profile.hairStyle, profile.shirtStyle, profile.legsStyle, profile.male);
										profile.animation = 2;
										profile.facingUp = false;
									}
									
									if (profile.posX - scrollX < this.centerX) {
										profile.facingRight = true;
									} else {
										profile.facingRight = false;
									}

									profile.addMove(new MoveEvent(profile.posX, profile.posY, calcX, calcY));
									new ActionThread(this, 43).start();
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

	// Screen drawing for the chat canvas: the top bar, the message list, the composer and the
	// bottom bar with its icons and dialogs. Most helpers used here are declared in other
	// sections of the class.

	private void drawScreen(Graphics graphics) {
		
		loadImage("bottom_bar2").getWidth();
			// This is the slot width for the icon row. bottom_bar2 is split into five slots when
			// bottomBarEnabled, matching the five icons drawn there, and into four otherwise, so a
			// 200-pixel bar gives 40 or 50.
			int slotWidth;
			if (bottomBarEnabled)
				slotWidth = loadImage("bottom_bar2").getWidth() / 5;
			else
				slotWidth = loadImage("bottom_bar2").getWidth() / 4;
			
		graphics.setColor(highlightColor);
		// The screen is treated as a fixed 208 by 208 square throughout.
		graphics.fillRect(0, 0, 208, 208);
		graphics.drawImage(loadImage("top_bar"), 0, 0, 20);
		int topBarHeight = loadImage("top_bar").getHeight();
		int bottomBarHeight = loadImage("bottom_bar").getHeight();
		int bottomBarWidth = loadImage("bottom_bar").getWidth();
		int bottomBar2Height = loadImage("bottom_bar2").getHeight();
		// This is the left margin of bottom_bar2 when centered in bottom_bar, e.g. (208 - 176) / 2
		// = 16.
		int barLeft = (bottomBarWidth - loadImage("bottom_bar2").getWidth()) >> 1;
	
		// This is the x of the selector when centered on slot 0, and slot k is at selectorX + slotWidth * k.
		// With a 16-pixel margin, 40-pixel slots and a 30-pixel selector this gives 16 + 20 - 15 =
		// 21.
		int selectorX = (barLeft + (slotWidth >> 1)) - (selectorImage.getWidth() >> 1);
		int boxSize = buddyIconWidth - 3;
		// The highlight box is painted before the icon it frames, outline first and fill inset by
		// one pixel, so the icon stays on top.
		if (deletePending) {
			graphics.setColor(highlightColor);
			graphics.drawRect(208 - (buddyIconWidth * 2),
					(topBarHeight - buddyIconWidth) >> 1, boxSize, boxSize);
			graphics.setColor(0xa5e1ef);
			graphics.fillRect(208 - (buddyIconWidth * 2) + 1,
					((topBarHeight - buddyIconWidth) >> 1) + 1, boxSize - 1,
					boxSize - 1);
		} else if (confirmLeave) {
			graphics.setColor(highlightColor);
			graphics.drawRect(
					(statusIcon.getWidth() * 5) / 2
							- ((buddyIconWidth - statusIcon.getWidth()) >> 1),
					(topBarHeight - buddyIconWidth) >> 1, boxSize, boxSize);
			graphics.setColor(0xa5e1ef);
			graphics.fillRect(
					(statusIcon.getWidth() * 5) / 2
							- ((buddyIconWidth - statusIcon.getWidth()) >> 1)
							+ 1, ((topBarHeight - buddyIconWidth) >> 1) + 1,
					boxSize - 1, boxSize - 1);
		}
		graphics.drawImage(statusIcon, (statusIcon.getWidth() * 5) / 2,
				(topBarHeight - statusIcon.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);

		// The offset buddyIconWidth * 4 picks the fifth icon-wide cell of the buddylist_icons
		// strip.
		drawClippedImage(graphics, loadImage("buddylist_icons"),
				208 - (buddyIconWidth * 2),
				(topBarHeight - loadImage("buddylist_icons").getHeight()) >> 1,
				buddyIconWidth, loadImage("buddylist_icons").getHeight(),
				buddyIconWidth * 4, 0);
		// This is the room title band directly under the top bar, with the same height topBarHeight.
		graphics.setColor(1533817);
		graphics.fillRect(0, topBarHeight, 208, topBarHeight);
		graphics.setColor(highlightColor);
				
		if (rooms != null && roomName != null && users != null) {
			String suffix;
			if (users.size() > 0)
				suffix = " users";
			else
				suffix = " user";
			// The count shown is users.size() + 1, so an empty table reads "1 user" and two
			// entries read "3 users". Shift binds looser than subtraction, so x is (208 - width) /
			// 2.
			drawWrappedText(graphics, roomName + " " + (users.size() + 1) + suffix,
					font, 208 - font.stringWidth(new StringBuffer().append(roomName).append(" ")
									.append(users.size() + 1).append(suffix)
									.toString()) >> 1, topBarHeight + ((topBarHeight - font.lineHeight) >> 1),
							false);
		}
		graphics.setColor(textColor);
		
		// Error text is painted only for 3000 ms after messageTime; null or empty text is skipped.
		if (errorMessage != null && !"".equals(errorMessage)
				&& System.currentTimeMillis() - messageTime < 3000L)
			paintMessage(graphics);
		graphics.setColor(highlightColor);
		if (!messages.isEmpty()) {
			int i = 0;
			int row = 1;
			if (messages.size() > bonus) {
				// topBarHeight << 1 | 1 equals 2 * topBarHeight + 1, since the shift leaves the low bit clear. The
				// upper and lower halves of statusIcon are drawn at the top and bottom of the list
				// when it holds more than bonus entries.
				drawClippedImage(graphics, statusIcon, 208 - statusIcon.getWidth() - 1,
						topBarHeight << 1 | 1, statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0, 0);
				drawClippedImage(graphics, statusIcon, 208 - statusIcon.getWidth() - 1,
									208 - loadImage("bottom_bar").getHeight() - 1 - (statusIcon.getHeight() >> 1),
									statusIcon.getWidth(), statusIcon.getHeight() >> 1, 0,
									statusIcon.getHeight() >> 1);
			}
			graphics.setColor(textColor);
			// The window ends at messageIndex. With bonus 5 and messageIndex 7, drawing starts at
			// entry 3; any messageIndex below bonus starts at entry 0.
			for (i = messageIndex < bonus ? 0 : (messageIndex - bonus) + 1; i < messages.size(); i++) {
				if (!((MessageEntry)messages.elementAt(i)).flagged)
					graphics.setColor(0xff0000);
				else if (((MessageEntry)messages.elementAt(i)).flagged)
					graphics.setColor(0xff);
				// row starts at 1, so the first row sits at 2 * topBarHeight, below the top bar and the room
				// title band.
				drawWrappedText(graphics, ((MessageEntry)messages.elementAt(i)).text, font, 4, topBarHeight
										* row + topBarHeight, false);
				if ("".equals(((MessageEntry)messages.elementAt(i)).text))
					graphics.setColor(textColor);
				else
					graphics.setColor(1792);
				drawAnimatedLines(graphics, ((MessageEntry)messages.elementAt(i)).lines, 4 + font
										.stringWidth(((MessageEntry)messages.elementAt(i)).text), topBarHeight
										* row + topBarHeight, font2, 0);
				// Advancing by the rows this entry occupies makes a wrapped entry push later ones
				// down.
				row += ((MessageEntry)messages.elementAt(i)).rows;
				graphics.setColor(textColor);
					// The loop stops once the next row would reach bottom_bar.
					if ((topBarHeight * row) + (topBarHeight << 1) >= 208 - bottomBarHeight)
						break;
			}

		}
// Anchor 36 is BOTTOM | LEFT, so the bar's lower edge sits on the 208-pixel screen bottom.
graphics.drawImage(loadImage("bottom_bar"), 0, 208, 36);
		// Addition binds tighter than the shift, so y is 208 minus the mean of both bar heights,
		// e.g. 24 and 20 give 186. Anchor 17 is TOP | HCENTER around x 104.
		graphics.drawImage(loadImage("bottom_bar2"), 104,
				208 - (bottomBarHeight + bottomBar2Height >> 1), 17);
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
			if (inputField.mode != 2 && cursorBlink)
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
			if (avatarMenuIndex >= 0) {
				graphics.drawImage(selectorImage, selectorX + (slotWidth * avatarMenuIndex),
						208 - (bottomBarHeight + selectorImage.getHeight() >> 1),
						Graphics.LEFT | Graphics.TOP);
			}
			loadImage("bottom_bar2").getWidth();
			selectorImage.getWidth();
			drawClippedImage(
					graphics,
					loadImage("buddylist_icons"),
					(selectorX + (slotWidth * 0))
							+ ((selectorImage.getWidth() - buddyIconWidth) >> 1),
					208 - (bottomBarHeight + loadImage("buddylist_icons").getHeight() >> 1),
					buddyIconWidth, loadImage("buddylist_icons").getHeight(),
					buddyIconWidth * 3, 0);
			drawClippedImage(graphics, loadImage("menu_icons"), selectorX + (slotWidth * 1)
					+ ((selectorImage.getWidth() - iconWidth) >> 1), 208
					- (bottomBarHeight + loadImage("menu_icons").getHeight() >> 1), iconWidth,
					loadImage("menu_icons").getHeight(), iconWidth * 4, 0);
		
			graphics.drawImage(arrowImage, selectorX + (slotWidth * 2)
					+ ((selectorImage.getWidth() - arrowImage.getWidth()) >> 1),
					208 - (bottomBarHeight + arrowImage.getHeight() >> 1), Graphics.LEFT
							| Graphics.TOP);
			// Hashtable.contains tests values, not keys. So the second half of the two-frame
			// block_unblock strip is shown only when selectedName is stored as a value in
			// blockedUsers.
			drawClippedImage(
					graphics,
					loadImage("block_unblock"),
					(selectorX + (slotWidth * 3))
							+ ((selectorImage.getWidth() - (loadImage(
									"block_unblock").getWidth() >> 1)) >> 1),
					208 - (bottomBarHeight + loadImage("block_unblock").getHeight() >> 1),
					loadImage("block_unblock").getWidth() >> 1,
					loadImage("block_unblock").getHeight(),
					(loadImage("block_unblock").getWidth() >> 1)
							* ((blockedUsers.contains(selectedName)) ? 1 : 0),
					0);
			drawClippedImage(
					graphics,
					loadImage("buddylist_icons"),
					(selectorX + (slotWidth * 4))
							+ ((selectorImage.getWidth() - buddyIconWidth) >> 1),
					208 - (bottomBarHeight + loadImage("buddylist_icons").getHeight() >> 1),
					buddyIconWidth, loadImage("menu_icons").getHeight(),
					buddyIconWidth << 1, 0);
			// Returning here skips the four-slot icon row and the hand icon.
			return;
		}

		if (bottomBarIndex >= 0) {
			graphics.drawImage(selectorImage, selectorX + (slotWidth * bottomBarIndex),
					208 - (bottomBarHeight + selectorImage.getHeight() >> 1), Graphics.LEFT
							| Graphics.TOP);
		}
		loadImage("bottom_bar2").getWidth();
		graphics.drawImage(
				loadImage("public_chat_icon"),
				selectorX
						+ (slotWidth * 0)
						+ ((selectorImage.getWidth() - loadImage(
								"public_chat_icon").getWidth()) >> 1),
				208 - (bottomBarHeight + loadImage("public_chat_icon").getHeight() >> 1),
				Graphics.LEFT | Graphics.TOP);
		drawClippedImage(graphics, loadImage("menu_icons"), selectorX + (slotWidth * 1)
				+ ((selectorImage.getWidth() - iconWidth) >> 1), 208
				- (bottomBarHeight + loadImage("menu_icons").getHeight() >> 1), iconWidth,
				loadImage("menu_icons").getHeight(), iconWidth, 0);
		drawClippedImage(graphics, loadImage("menu_icons"), selectorX + (slotWidth * 2)
				+ ((selectorImage.getWidth() - iconWidth) >> 1), 208
				- (bottomBarHeight + loadImage("menu_icons").getHeight() >> 1), iconWidth,
				loadImage("menu_icons").getHeight(), iconWidth << 1, 0);
		// The hand is drawn last so it stays above everything, and it is hidden while confirmLeave
		// or bottomBarFocus is set.
		if (!confirmLeave && !bottomBarFocus)
			graphics.drawImage(loadImage("hand_icon"), centerX, handY,
					Graphics.LEFT | Graphics.TOP);

	}

	/*
	 * This full-screen canvas drives the chat room, the private-message list and the yes/no dialogs. A
	 * dialog is open while its flag is set. The left soft key cancels it and the right soft key
	 * confirms it.
	 */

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
            (new ActionThread(this, 47)).start();
            this.hideBottomBar = false;
         } else if(this.confirmDelete) {
            this.confirmDelete = false;
         } else if(this.composing) {
            this.composing = false;
         } else if(this.hasPending) {
            // Task 33 is skipped only while avatarLoaded is true and avatarReady is false.
            if(!this.avatarLoaded) {
               (new ActionThread(this, 33)).start();
            } else if(this.avatarLoaded && this.avatarReady) {
               (new ActionThread(this, 33)).start();
            }
         } else {
            (new ActionThread(this, 31)).start();
            this.menuY = 208;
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
                  this.buddyList.addElement(new Avatar(this.selectedName));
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
               (new ActionThread(this, 46)).start();
               this.confirmDelete = false;
            } else if(this.blockPending) {
               System.out.println(new StringBuffer().append("Blocking user ").append(this.selectedName).toString());
               // Confirming toggles the block: a name already in blockedUsers starts task 42, any
               // other starts task 41.
               if(this.blockedUsers.contains(this.selectedName)) {
                  (new ActionThread(this, 42)).start();
               } else {
                  (new ActionThread(this, 41)).start();
               }
            } else if(this.hideBottomBar) {
               this.accepted = true;
               (new ActionThread(this, 47)).start();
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
                  this.inputField.deleteChar();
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
                           int[][] lines = BitmapFont.wrapLines(this.canvasState.encode(new StringBuffer().append(" : ").append(this.inputField.text).toString()), 188, font2);
                           synchronized(this.messages) {
                              this.messages.addElement(new MessageEntry(profile.name, profile.male, lines));
                              ++this.messageIndex;
                           }
                           (new ActionThread(this, 30)).start();
                        } else {
                           // This branch runs both when composing is switched on and when it is
                           // switched off with empty text. Either way the input restarts empty.
                           this.inputField = new TextInput("");
                           (new ActionThread(this, 32)).start();
                        }
                     }
                     break;
                  case 1:
                     this.buddyCount = this.buddyList.size();
                     if(this.buddyCount == 0) {
                        this.emptyList = true;
                     } else {
                        (new ActionThread(this, 39)).start();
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
                     this.newBuddy = new Avatar();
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
                     (new ActionThread(this, 32)).start();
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
                           int[][] lines = BitmapFont.wrapLines(this.canvasState.encode(new StringBuffer().append(" : ").append(this.inputField.text).toString()), 188, font2);
                           synchronized(this.messages) {
                              this.messages.addElement(new MessageEntry(profile.name, profile.male, lines));
                              ++this.messageIndex;
                           }
                           (new ActionThread(this, 30)).start();
                        } else {
                           this.inputField = new TextInput("");
                           (new ActionThread(this, 32)).start();
                        }
                     } else {
                        this.errorMessage = new StringBuffer().append(this.selectedName).append(" has blocked you").toString();
                        this.messageTime = System.currentTimeMillis();
                     }
                     break;
                  case 1:
                     if(!this.avatarLoaded) {
                        (new ActionThread(this, 33)).start();
                     } else if(this.avatarLoaded && this.avatarReady) {
                        (new ActionThread(this, 33)).start();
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
                     int[][] lines = BitmapFont.wrapLines(this.canvasState.encode(new StringBuffer().append(" : ").append(this.inputField.text).toString()), 188, font2);
                     synchronized(this.messages) {
                        this.messages.addElement(new MessageEntry(profile.name, profile.male, lines));
                        ++this.messageIndex;
                     }
                     (new ActionThread(this, 30)).start();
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
               lineSum += ((MessageEntry)this.messages.elementAt(index)).rows;
               if(lineSum > visibleLines) {
                  String text;
                  // An empty sender or the user's own name still returns the name, but the avatar
                  // menu is opened only for another user's message.
                  if((text = ((MessageEntry)this.messages.elementAt(index)).text) != null && !"".equals(text) && !profile.name.equals(text)) {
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
         return ((MessageEntry)this.buddies.elementAt(this.selectedIndex)).text;
      } else {
         this.bottomBarEnabled = false;
         return null;
      }
   }

   private String findTouchedBuddy() {
      if(this.users != null && !this.users.isEmpty()) {
         Enumeration e = this.users.elements();
         while(e.hasMoreElements()) {
            Avatar b = (Avatar)e.nextElement();
            // Each buddy's hit box is 17 by 45 pixels at its position, shifted by the scroll
            // offset and pushed below the top bar.
            if(this.isPointInRect(b.posX - this.scrollX, b.posY - this.scrollY + this.loadImage("top_bar").getHeight(), 17, 45)) {
               return b.name;
            }
         }

      }
      return null;
   }

   private void openUrl(String url) {
      String fullUrl;
      if(!url.startsWith("http://")) {
         fullUrl = new StringBuffer().append("http://").append(url).toString();
      } else {
         fullUrl = url;
      }

      try {
         this.midlet.platformRequest(fullUrl);
      } catch (ConnectionNotFoundException err) {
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
      } catch (Exception err) {
         err.printStackTrace();
      }

   }

   public final void removeBlock(String name) {
      try {
         if(this.blockedBy.containsKey(name)) {
            this.blockedBy.remove(name);
         }
      } catch (Exception err) {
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
            int[][] lines = BitmapFont.wrapLines(this.canvasState.encode(this.errorText2), 190 - this.font.stringWidth(user), font2);
            synchronized(this.messages) {
               if(!"".equals(user)) {
                  // A sender missing from users throws inside the try. The message is then
                  // dropped, and only the stack trace is printed.
                  this.messages.addElement(new MessageEntry(user, ((Avatar)this.users.get(user)).male, lines));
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

            ((Avatar)this.users.get(user)).setMessage(message);
         }
      } catch (Exception err) {
         err.printStackTrace();
      }

   }

   public final void receivePrivateMessage(String user, String text) {
      try {
         System.out.println("RECEIVE PRIVATE MESSAGES");
         this.errorText2 = new StringBuffer().append(user).append(": ").append(text).toString();
         int[][] lines = BitmapFont.wrapLines(this.canvasState.encode(this.errorText2), 208 - 4 * buddyIconWidth, font2);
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
      } catch (Exception err) {
         err.printStackTrace();
      }

      // Outside states 7 and 8, task 7 starts if showBack is clear, and task 26 also starts if the
      // history has not been loaded yet. Otherwise the screen is just repainted.
      if(this.screenState != 7 && this.screenState != 8) {
         if(!this.showBack) {
            this.inRoom = true;
            this.showBack = false;
            debugMode = false;
            (new ActionThread(this, 7)).start();
            if(!this.historyLoaded) {
               (new ActionThread(this, 26)).start();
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
            (new ActionThread(this, 41)).start();
         } else {
            this.homeType = "true".equals(data.substring(data.indexOf(";") + 1, data.length()));
            System.out.println(new StringBuffer().append("from: ").append(data).toString());
            System.out.println(new StringBuffer().append("hometype: ").append(this.homeType).toString());
            this.dialogText2 = new StringBuffer().append("You are invited to ").append(this.dialogText).append("'s home. Go?").toString();
            this.hideBottomBar = true;
            this.repaint();
         }
      } catch (Exception err) {
         err.printStackTrace();
      }

   }

	/*
	 * Canvas drawn for a fixed 208 by 208 screen; every layout constant here assumes that size.
	 */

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

          centerX = 104;
          handY = 104;
          dirty = true;
          if (!historyLoaded) {
            new ActionThread(this, 26).start();
          }
          // chatBuddy is static and must already be set; a null here lands in the outer catch. 500
          // / 1000 halves the size in integer math, so a 175-pixel-wide image gives 87.
          profile.posX = 500 * barWidth / 1000;
          profile.posY = 500 * barHeight / 1000;
          screenState = 7;
        } else {
          confirmLeave = false;
          bottomBarFocus = false;
          bottomBarIndex = -1;
          bottomBarFocus = false;
          confirmLeave = false;
          currentArea = 1;
          bottomBarEnabled = false;
          dirty = true;
          if (!historyLoaded) {
            new ActionThread(this, 26).start();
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
      messageTime = System.currentTimeMillis();
    }
    repaint();

  }

  /**
   * Tests the fields x and y, not a parameter pair, against the rectangle. Both edges are
   * inclusive, so a width of w covers w + 1 pixels.
   */
  private boolean isPointInRect(int x1, int y1, int w, int h) {
    if (centerX >= x1 && centerX <= x1 + w && handY >= y1 && handY <= y1 + h) {
      return true;
    }
    return false;
  }

  private void paintRoomMenu(Graphics g) {
    BitmapFont font = font2;
    BitmapFont smallFont = this.font;

    g.setColor(0x4F9FB1);
    g.fillRect(0, 0, 208, 208);
    g.setColor(highlightColor);

    g.drawImage(loadImage("menu_background"), 0, 0, g.TOP
        | g.LEFT);
    drawClippedImage(g,
        loadImage("rooms_icons"),
        41, 13
                + (smallFont.lineHeight - loadImage("rooms_icons")
                    .getHeight()) / 2, iconSize, loadImage(
                "rooms_icons").getHeight(), iconSize, 0);
    smallFont
        .drawText(g, makeRoomText, 41 + iconSize + 5, 13,
            g.LEFT | g.TOP);
    // Input boxes are filled in color. Outlines are drawn over them below.
    g.setColor(highlightColor);

    font.drawText(g, roomNameGlyphs, 20 + 4, buddyListTopMargin);
    font.drawText(g, passwordText, 20 + 4, buddyListTopMargin
        + rowGap);

    if (previousState == 5) {
      font.drawText(g, dialogGlyphs, 20 + 4,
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

    smallFont.drawText(g, bottomBarData,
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
        g.setColor(textColor);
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
      g.setColor(textColor);
      // A row being edited shows the live draft, with a "|" cursor when cursorBlink is on and the
      // draft's state is not 2. Otherwise the row shows its last committed value.
      if (editing
          && roomEditStep == 0) {
        inputField.update();
        if (inputField.mode != 2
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
        if (inputField.mode != 2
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
        font.drawText(g, chatLines[chatIndex], 27,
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
        new ActionThread(this, 36).start();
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
          inputField.deleteChar();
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
              inputField = new TextInput(caption);
              new ActionThread(this,
                  32).start();
            } else if (editing) {
              inputField = new TextInput("");
              new ActionThread(this,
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
              inputField = new TextInput(country);
              new ActionThread(this,
                  32).start();
            } else if (editing) {
              inputField = new TextInput("");
              new ActionThread(this,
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
    BitmapFont font = font2;
    BitmapFont smallFont = this.font;
    // Width of one of the four bottom-bar slots; a 160-pixel bottom_bar2 gives 40.
    int maxScrollItems = loadImage("bottom_bar2").getWidth() / 4;
    int shift = 3 * buddyIconWidth / 2;
    g.setColor(0x4F9FB1);
    g.fillRect(0, 0, 208, 208);
    g.setColor(highlightColor);

    g.drawImage(loadImage("menu_background"), 0, 0, g.TOP
        | g.LEFT);
    drawClippedImage(g, loadImage("menu_icons"), 65 + 4, 13,
        iconWidth, loadImage("menu_icons").getHeight(),
        1 * iconWidth, 0);
    smallFont.drawText(g, buddyListText, 65 + 4 + iconWidth + 5,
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

        g.setColor(highlightColor);
        drawWrappedText(g, ((Avatar) buddyList.elementAt(startY + i)).name, font, 2 * buddyIconWidth,
            buddyListTopMargin + i * rowHeight + ((loadImage("bar").getHeight() - font.lineHeight) >> 2), false);
        // buddylist_icons frames are buddyIconWidth wide. Frame 1 marks a buddy online and frame 0
        // offline.
        if (((Avatar) buddyList.elementAt(startY + i)).online) {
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
                * (blockedUsers.contains(((Avatar) buddyList
                    .elementAt(startY + i)).name) ? 0 : 1),
            0);
        drawClippedImage(g,
            loadImage("buddylist_icons"),
            208 - 3 * buddyIconWidth / 2, buddyListTopMargin + i
                * rowHeight + ((selectorImage.getHeight() - loadImage("buddylist_icons").getHeight()) >> 1), buddyIconWidth,
            loadImage("buddylist_icons").getHeight(), 4 * buddyIconWidth, 0);
      }
    }
    if (canReply) {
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

      if (((Avatar) buddyList.elementAt(buddyIndex)).online) {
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
      g.setColor(textColor);
      inputField.update();
      if (inputField.mode != 2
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
        g.setColor(textColor);
        g.drawRect(32 + 20, 104, 104, font.lineHeight + 2);
        inputField.update();
        if (inputField.mode != 2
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

      g.drawImage(arrowIcon,
          208 - ((208 - loadImage("bottom_bar2").getWidth()) >> 2) + (arrowIcon.getWidth() >> 1),
          208 - (loadImage("bottom_bar").getHeight() >> 1), g.RIGHT | g.VCENTER);
    }
    g.setColor(highlightColor);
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
          buddyIconWidth, loadImage("buddylist_icons").getHeight(),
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
        ((Avatar) enu.nextElement()).online = false;
      }
    }
  }

	/*
	 * Full-screen canvas for the chat screens. Drawing and layout assume a 208 by 208 pixel display
	 * throughout.
	 */
	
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
						homeType = false;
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
						} else if(hasPending && menuY <= 69){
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
							inputField.deleteChar();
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
						} else if(hasPending && menuY <= 69){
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
							if(scrollOffset == 0 && buddyCount > 0){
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
		g.setColor(highlightColor);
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
				g.fillRect(52, 104, 104, font.lineHeight + 2);
				g.setColor(textColor);
				g.drawRect(52, 104, 104, font.lineHeight + 2);
				this.inputField.update();
				// draws a blinking cursor after the typed text
				if (this.inputField.mode != 2 && cursorBlink) {
					drawWrappedText(g, this.inputField.text + "|", font, 55,
							105, false);
				} else {
					drawWrappedText(g, this.inputField.text, font, 55, 105,
							false);
				}
			}

			if(this.connecting2) {
				g.setColor(highlightColor);

				if (cursorBlink) {
					paintMessageData(g, this.iconPixels);
				}
			}
		} else {
			if (this.connecting) {
				g.setColor(highlightColor);
				// messageTime is restarted on every frame while connecting, so the text never
				// times out.
				dialogText2 = "Connecting";
				messageTime = System.currentTimeMillis();
				paintTextMessageAt(g, dialogText2, 104 - this.font.lineHeight);
				drawPerson(g, profile);
			}

			if (!connecting && errorMessage != null) {
				paintMessage(g);
			}

			if(this.connecting2) {
				g.setColor(highlightColor);

				if (cursorBlink) {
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
						if(this.scrollOffset3 == 0) {
							// selectedRoom runs from 0 to rooms.size() + 1 and wraps at both ends.
							// That covers the two fixed entries plus one per room.
							this.scrollOffset3 = this.rooms.size() + 1;
						} else {
							--this.scrollOffset3;
						}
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
						switch( scrollOffset3 ){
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
									if(roomPos == scrollOffset3 - 2 && room.locked) {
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
									centerX = 104;
									handY = 104;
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
				this.scrollOffset3 = 2;
				this.headerText = info.substring(0, info.indexOf(";"));
				this.subtitle = info.substring(info.indexOf(";") + 1,
						info.indexOf(";", info.indexOf(";") + 1));
				// a trailing "p" marks a password protected room
				if(!info.endsWith("p")) {
					try {
						this.environmentId = Integer.parseInt(info.substring(
			                     info.indexOf(";", info.indexOf(";") + 1) + 1, info.length()));
			         } catch (NumberFormatException e) {
			            e.printStackTrace();
			            this.errorMessage = "Transmission error";
			            this.messageTime = System.currentTimeMillis();
			            this.repaint();
			            return;
			         }
					
			         System.out.println("roomname: " + this.headerText + " --- roomtype: " + this.subtitle + " --- env: " + this.environmentId);

			         ActionThread joinThread = new ChatCanvas.ActionThread(this, 29);
			         joinThread.start();
				} else if(info.endsWith("p")) {					

					try{				
				         this.environmentId = Integer.parseInt(info.substring(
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
			         System.out.println("roomname: " + this.headerText + " --- roomtype: " + this.subtitle + " --- env: " + this.environmentId);									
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

	/**
	 * Parses the room list into rooms. A letter after a comma closes the current entry, so the
	 * last entry is only added after the loop. Digits in a name are read as the user count, not as
	 * part of the name. On empty or malformed input the Throwable is caught with rooms partly
	 * filled and roomsReceived unchanged, but loading is still cleared and the screen repainted.
	 */
	public final void parseEntries( String map )
	{
		try
		{
			rooms = new Vector();
			StringBuffer roomNames = new StringBuffer();
			StringBuffer roomNums = new StringBuffer();
			StringBuffer roomOwners = new StringBuffer();
			int i = 0;
			int afterComma = 0;
			int fieldIndex = 0;
			System.gc();
			Room room = new Room();

			for ( ; i < map.length(); i++ )
			{
				if ( !Character.isDigit( map.charAt( i ) ) )
				{
					if ( new Character( map.charAt( i ) ).toString().equals( "," ) )
					{
						afterComma = 1;
						if ( fieldIndex == 0 )
						{
							// The first field's digits are the user count; the buffer is cleared
							// so later digits start fresh.
							room.userCount = Integer.parseInt( roomNums.toString() );
							roomNums.delete( 0, roomNums.length() );
						}
						room.name = roomNames.toString();
						fieldIndex++;
					}
					else if ( afterComma != 0 )
					{
						// a letter after the fields starts the next entry
						room.maxUsers = Integer.parseInt( roomNums.toString() );
						afterComma = 0;
						roomNames.delete( 0, roomNames.length() );
						// Whether a room is joinable is fixed here, at parse time, from
						// screenState.
						if ( screenState == 5 )
						{
							room.joinable = false;
						}
						else
						{
							room.joinable = true;
						}
						rooms.addElement( room );
						roomNums.delete( 0, roomNums.length() );
						roomOwners.delete( 0, roomOwners.length() );
						room = new Room();
						roomNames.append( map.charAt( i ) );
						fieldIndex = 0;
					}
					else
					{
						roomNames.append( map.charAt( i ) );
					}
				}
				else
				{
					if ( ( fieldIndex != 2 ) && ( fieldIndex != 3 ) )
					{
						roomNums.append( map.charAt( i ) );
						if ( ( Integer.parseInt( roomNums.toString() ) == 0 ) && ( roomNums.length() == 1 ) )
						{
							room.userCount = Integer.parseInt( roomNums.toString() );
						}
					}
					// the third and fourth fields are single digits
					if ( fieldIndex == 2 )
					{
						roomOwners.append( map.charAt( i ) );
						// Each digit replaces the previous value, so a longer number keeps only
						// its last digit.
						room.type = Integer.parseInt( roomOwners.toString() );
						roomOwners.delete( 0, roomOwners.length() );
					}
					else if ( fieldIndex == 3 )
					{
						roomOwners.append( map.charAt( i ) );
						// Only the digit 1 marks a room as locked.
						room.locked = ( Integer.parseInt( roomOwners.toString() ) == 1 );
						roomOwners.delete( 0, roomOwners.length() );
					}
				}
			}
			// maxUsers takes every digit gathered since the first comma outside fields 2 and 3,
			// the same rule as inside the loop. Empty input throws here on an empty buffer.
			room.maxUsers = Integer.parseInt( roomNums.toString() );
			room.joinable = screenState != 5;
			rooms.addElement( room );

			sortRooms();
			System.gc();
			connecting2 = false;
			connected = false;
			debugMode = true;
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
		repaint();
		connected = false;
		serviceRepaints();
	}

	/**
	 * Adds avatars keyed by name, so a repeated name replaces the earlier avatar and users not
	 * listed are kept. Digits before the first comma stay in the name. Field 1 sets flipped when
	 * it is 0, fields 2 to 5 are hair, shirt, legs and body, field 6 is x and field 7 is y. On
	 * malformed input the exception is caught and entries added so far remain.
	 */
	public final void receiveUsers( String map )
	{
		try
		{
			if ( users == null )
			{
				users = new Hashtable();
			}

			System.out.println( "Receive users: " + map );

			Avatar avatar;
			( avatar = new Avatar() ).hairStyle = -1;
			StringBuffer nameBuffer = new StringBuffer();
			StringBuffer valueBuffer = new StringBuffer();
			StringBuffer extraBuffer = new StringBuffer();
			int afterComma = 0;
			int fieldIndex = 0;

			for ( int i2 = 0; i2 < map.length(); i2++ )
			{
				if ( Character.isDigit( map.charAt( i2 ) ) )
				{
					System.out.println( nameBuffer.toString() );
					switch ( fieldIndex )
					{
						case 0:
							nameBuffer.append( map.charAt( i2 ) );
							break;
						default:
							valueBuffer.append( map.charAt( i2 ) );
							break;
					}
					switch ( fieldIndex )
					{
						case 1:
							avatar.male = Integer.parseInt( valueBuffer.toString() ) == 0;
							valueBuffer.delete( 0, valueBuffer.length() );
							break;
						case 2:
							avatar.hairStyle = Integer.parseInt( valueBuffer.toString() );
							// Removing one character empties the buffer, so each of these fields
							// is one digit and a longer value keeps only its last digit.
							valueBuffer.delete( 0, 1 );
							break;
						case 3:
							avatar.shirtStyle = Integer.parseInt( valueBuffer.toString() );
							valueBuffer.delete( 0, 1 );
							break;
						case 4:
							avatar.legsStyle = Integer.parseInt( valueBuffer.toString() );
							valueBuffer.delete( 0, 1 );
							break;
						case 5:
							avatar.bodyStyle = Integer.parseInt( valueBuffer.toString() );
							valueBuffer.delete( 0, 1 );
							break;
						default:
							break;
					}
				}
				else if ( new Character( map.charAt( i2 ) ).toString().equals( "," ) )
				{
					afterComma = 1;
					if ( fieldIndex == 0 )
					{
						valueBuffer.delete( 0, valueBuffer.length() );
					}
					if ( fieldIndex == 6 )
					{
						System.out.println( "Ustawiam pos_x na" + Integer.parseInt( valueBuffer.toString() ) );
						// A width under 240 is treated as unset and replaced by 360 before
						// scaling.
						if ( barWidth < 240 )
						{
							barWidth = 360;
						}
						// Maps 0..1000 onto 0..mapWidth-17, truncating; 500 with width 360 gives
						// 500*343/1000 = 171.
						avatar.posX = ( Integer.parseInt( valueBuffer.toString() ) * ( barWidth - 17 ) ) / 1000;
						valueBuffer.delete( 0, valueBuffer.length() );
					}
					avatar.name = nameBuffer.toString();
					fieldIndex += 1;
				}
				else if ( afterComma != 0 )
				{
					afterComma = 0;
					nameBuffer.delete( 0, nameBuffer.length() );
					if ( fieldIndex == 7 )
					{
						if ( barHeight < 160 )
						{
							barHeight = 252;
						}

						System.out.println( "Ustawiam pos_y na" + Integer.parseInt( valueBuffer.toString() ) );
						// Same scaling over mapHeight-45; 500 with height 252 gives 500*207/1000 =
						// 103.
						avatar.posY = ( Integer.parseInt( valueBuffer.toString() ) * ( barHeight - 45 ) ) / 1000;
						valueBuffer.delete( 0, valueBuffer.length() );
					}
					users.put( avatar.name, avatar );
					valueBuffer.delete( 0, valueBuffer.length() );
					extraBuffer.delete( 0, extraBuffer.length() );
					avatar = new Avatar();
					nameBuffer.append( map.charAt( i2 ) );
					fieldIndex = 0;
				}
				else
				{
					nameBuffer.append( map.charAt( i2 ) );
				}
			}
			// The last entry has no following letter, so its y is set and it is stored here.
			if ( barHeight < 160 )
			{
				barHeight = 252;
			}
			System.out.println( "Ustawiam pos_y1 na " + Integer.parseInt( valueBuffer.toString() ) + " --- map_height: " + barHeight );
			avatar.posY = ( Integer.parseInt( valueBuffer.toString() ) * ( barHeight - 45 ) ) / 1000;
			valueBuffer.delete( 0, valueBuffer.length() );
			users.put( avatar.name, avatar );
			System.out.println( "user: " + avatar.name + " x:y =  " + avatar.posX + ":" + avatar.posY );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * position is "x,y" on the same 0..1000 scale. An unknown name, a missing comma or a non-numeric
	 * part throws and is caught before the avatar changes.
	 */
	public final void receiveMove( String name, String position )
	{
		int moveUserX;
		int moveUserY;
		Avatar avatar;
		try
		{
			avatar = ( Avatar ) users.get( name );

			moveUserX = Integer.parseInt( position.substring( 0, position.indexOf( "," ) ) );
			moveUserY = Integer.parseInt( position.substring( position.indexOf( "," ) + 1, position.length() ) );

			System.out.println( "---------RECEIVED MOVE EVENT----------------" );
			System.out.println( ">>> % " + moveUserX + " " + moveUserY );

			// Adding 500 rounds to nearest, while receiveUsers truncates: 500 with width 360 gives
			// 172 here but 171 there.
			moveUserX = ( moveUserX * ( barWidth - 17 ) + 500 ) / 1000;
			moveUserY = ( moveUserY * ( barHeight - 45 ) + 500 ) / 1000;

			System.out.println( ">>> " + avatar.posX + " " + avatar.posY + " ---> " + moveUserX + " " + moveUserY );

			// Equal x counts as facing left.
			if ( avatar.posX < moveUserX )
			{
				avatar.facingRight = true;
			}
			else
			{
				avatar.facingRight = false;
			}

			// Moving down uses animation 2; moving up or staying level uses animation 1. Images
			// for that animation are loaded before the move is queued.
			if ( avatar.posY < moveUserY )
			{
				avatar.facingUp = false;
				avatar.animation = 2;
				preloadBodyImages( 2, avatar.bodyStyle, avatar.hairStyle, avatar.shirtStyle, avatar.legsStyle, avatar.male );
			}
			else
			{
				avatar.facingUp = true;
				avatar.animation = 1;
				preloadBodyImages( 1, avatar.bodyStyle, avatar.hairStyle, avatar.shirtStyle, avatar.legsStyle, avatar.male );
			}

			// The move starts from the avatar's current x and y.
			MoveEvent moveEvent = new MoveEvent( avatar.posX, avatar.posY, moveUserX, moveUserY );
			avatar.addMove( moveEvent );
			avatar.setAnimating( true );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}

	}

	public final void removeUser( String name )
	{
		try
		{
			// Before any user list arrives users is null and the lock throws; the exception is
			// caught and nothing changes.
			synchronized ( users )
			{
				// Removing the selected user drops the selection and returns focus to area 1.
				if ( bottomBarEnabled && name.equals( selectedName ) )
				{
					bottomBarEnabled = false;
					bottomBarFocus = false;
					currentArea = 1;
				}
				users.remove( name );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final void receiveAnimation( String name, String action )
	{
		Avatar avatar;
		int animation;

		try
		{
			avatar = ( Avatar ) users.get( name );
			// An unknown name or a non-numeric action throws before the animation is set, leaving
			// the avatar unchanged.
			animation = Integer.parseInt( action );
			System.out.println( "---------RECEIVED ANIMATION EVENT----------------" );
			avatar.animation = animation;
			avatar.setAnimating( true );
		}
		catch ( Throwable e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the "name;flag" reply for the current selection.
	 */
	public final String getStatusString()
	{
		// Checks run in priority order: owner, then dialogText, then accepted, then the room list.
		// screenState 8 sends true and 7 sends false.
		if ( accountValid )
		{
			System.out.println( "jestem owner" );
			if ( screenState == 8 )
			{
				return caption + ";" + "true";
			}
			if ( screenState == 7 )
			{
				return caption + ";" + "false";
			}
			if ( "true".equals( subtitle ) )
			{
				return caption + ";" + subtitle;
			}

			return caption + ";" + "false";
		}

		if ( dialogText != null )
		{
			if ( screenState == 7 )
			{
				return dialogText + ";false";
			}
			return dialogText + ";true";
		}

		if ( accepted )
		{
			if ( screenState == 7 )
			{
				return profile.name + ";false";
			}
			return profile.name + ";true";
		}
		if ( rooms != null )
		{
			rooms.size();
			int i = 0;
			Enumeration roomEnum = rooms.elements();

			// selectedItem 0 is the player's own entry; rooms start at selectedItem 2, so
			// selectedItem 1 matches no room.
			if ( scrollOffset3 == 0 )
			{
				return profile.name + ";" + ( screenState == 6 );
			}

			while ( roomEnum.hasMoreElements() )
			{
				Room room = ( Room ) roomEnum.nextElement();
				if ( ( i == ( scrollOffset3 - 2 ) ) && ( !room.locked ) )
				{
					return room.name + ";" + room.joinable;
				}

				// Locked rooms carry lastSubmitted as a third field.
				if ( ( i == ( scrollOffset3 - 2 ) ) && ( room.locked ) )
				{
					return room.name + ";" + room.joinable + ";" + lastSubmitted;
				}
				i++;
			}
		}
		// When nothing matches, the room list is discarded before caption is returned.
		rooms = null;
		return caption;
	}

	public final void setMessage( String message )
	{
		try
		{
			connecting = false;
			this.errorMessage = message;
			// This starts the timer that paintMenu checks before clearing the notice.
			messageTime = System.currentTimeMillis();
			moving = false;
			repaint();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Draws the avatar editor on a 208x208 screen.
	 */
	private void paintMenu( Graphics g )
	{
		BitmapFont menuFont = font2;
		g.setColor( 5218225 );
		g.fillRect( 0, 0, 208, 208 );

		g.setColor( highlightColor );

		g.drawImage( loadImage( "menu_background" ), 0, 0, Graphics.TOP | Graphics.LEFT );
		// currentIcon counts from 1; with iconWidth 20 and currentIcon 3 the strip is read from x
		// 40.
		drawClippedImage( g, loadImage( "menu_icons" ), 52, 13, iconWidth, loadImage( "menu_icons" ).getHeight(), ( currentIcon - 1 ) * iconWidth, 0 );
		font.drawText( g, editMainText, 52 + iconWidth + 5, 13, Graphics.TOP | Graphics.LEFT );

		// Rows sit 19 pixels apart from y 52 (52, 71, 90, 109); the bar is centred half a line
		// above the selected row's baseline.
		g.drawImage( loadImage( "bar" ), 104, ( 52 + ( menuIndex * 19 ) ) - ( font2.lineHeight >> 1 ), Graphics.HCENTER | Graphics.VCENTER );

		for ( int i = 0; i < 4; i++ )
		{
			// The left half of edit_arrows is drawn left of each label and the right half right of
			// it.
			drawClippedImage( g, loadImage( "edit_arrows" ), 52, ( 52 + ( i * 19 ) ) - ( menuFont.lineHeight >> 1 ) - ( loadImage( "edit_arrows" ).getHeight() >> 1 ), loadImage( "edit_arrows" ).getWidth() >> 1, loadImage( "edit_arrows" ).getHeight(), 0, 0 );
			menuFont.drawText( g, editArrowData[i], 104, ( 52 + ( i * 19 ) ), Graphics.BOTTOM | Graphics.HCENTER );
			drawClippedImage( g, loadImage( "edit_arrows" ), 156, ( 52 + ( i * 19 ) ) - ( menuFont.lineHeight >> 1 ) - ( loadImage( "edit_arrows" ).getHeight() >> 1 ), loadImage( "edit_arrows" ).getWidth() >> 1, loadImage( "edit_arrows" ).getHeight(), loadImage( "edit_arrows" ).getWidth() >> 1, 0 );
		}
		g.drawImage( barImage, 104, 182, Graphics.BOTTOM | Graphics.HCENTER );

		boolean isFlipped = profile.male;
		Image img;
		// Layers are drawn body, shirt, hair, legs, so later layers cover earlier ones. Only the
		// body follows profile.animation; the others always use frame set 0.
		if ( ( img = getBodyImage( profile.animation, bodyStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.posX + profile.bodyOffsetX() ), ( profile.posY + profile.bodyOffsetY() ), profile.bodyWidth(), img.getHeight(), profile.bodyFrameX(), 0 );
		}
		img = null;
		if ( ( img = getShirtImage( 0, shirtStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.posX + profile.shirtOffsetX() ), ( profile.posY + profile.shirtOffsetY() ), profile.shirtWidth(), profile.shirtHeight(), profile.shirtFrameX(), Avatar.shirtFrameY() );
		}
		img = null;
		if ( ( img = getHairImage( 0, hairStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.posX + profile.hairOffsetX() ), ( profile.posY + profile.hairOffsetY() ), profile.hairWidth(), profile.hairHeight(), profile.hairFrameX(), profile.hairFrameY() );
		}
		img = null;
		if ( ( img = getLegsImage( 0, legsStyle, isFlipped ) ) != null )
		{
			drawClippedImage( g, img, ( profile.posX + profile.legsOffsetX() ), ( profile.posY + profile.legsOffsetY() ), profile.legsWidth(), profile.legsHeight(), profile.legsFrameX(), profile.legsFrameY() );
		}

		if ( alertVisible )
		{
			paintMessage( g );
			// The notice is cleared on the first repaint more than 1000 ms after messageTime, so
			// it stays until something repaints.
			if ( ( System.currentTimeMillis() - messageTime ) > 1000L )
			{
				alertVisible = false;
				errorMessage = null;
			}

		}

		// With showBack the method returns before the bottom bar, so the soft key labels are not
		// drawn.
		if ( showBack )
		{

			g.drawImage( loadImage( "back_button" ), ( ( loadImage( "bottom_bar" ).getWidth() - loadImage( "bottom_bar2" ).getWidth() ) >> 2 ), ( 208 - ( loadImage( "bottom_bar" ).getHeight() >> 1 ) ), Graphics.HCENTER | Graphics.VCENTER );
			return;
		}
		if ( !hideBottomBar )
		{
			g.drawImage( bottomBar, 0, 208 - bottomBar.getHeight(), Graphics.TOP | Graphics.LEFT );
			font.drawText( g, bottomBarData, 207, 207, Graphics.BOTTOM | Graphics.RIGHT );
		}

	}

	/**
	 * Rows are 0 hair, 1 body, 2 shirt, 3 legs; UP and DOWN wrap between 0 and 3. Each change is
	 * written to both the editing field and profile so the preview follows it.
	 */
	private void handleKey4( int keyCode )
	{

		switch ( keyCode )
		{
			// -6 and -7 are the FullCanvas soft key codes; 6 and 7 are handled the same way.
			case -6:
			case 6:
				// leave the editor and restore the last saved look
				screenState = -1;

				// Cancel restores the last saved look and the preview position 50,40, and zeroes
				// the notice timer.
				profile.hairStyle = savedHairStyle;
				profile.shirtStyle = savedShirtStyle;
				profile.legsStyle = savedLegsStyle;
				profile.bodyStyle = savedBodyStyle;

				profile.posX = 50;
				profile.posY = 40;

				messageTime = 0L;

				System.gc();
				screenState = 3;
				repaint();
				return;
			case -7:
			case 7:
				saveAvatarLook();

				// The saved copies change only after saveAvatarLook, and they are what cancel
				// restores.
				savedHairStyle = hairStyle;
				savedShirtStyle = shirtStyle;
				savedLegsStyle = legsStyle;
				savedBodyStyle = bodyStyle;

				alertVisible = true;
				messageTime = System.currentTimeMillis();
				errorMessage = "Changes saved";
				new ActionThread( this, 45 ).start();

				repaint();
				return;
			default:
				switch ( getGameAction( keyCode ) )
				{
					case UP:
						if ( menuIndex == 0 )
						{
							menuIndex = 3;
						}
						else
						{
							menuIndex--;
						}
						break;
					case LEFT:
						if ( menuIndex == 3 )
						{
							legsStyle--;
							legsStyle = wrapIndex( legsStyle, 3 );
							profile.legsStyle = legsStyle;
						}
						else if ( menuIndex == 0 )
						{
							hairStyle--;
							hairStyle = wrapIndex( hairStyle, 3 );
							profile.hairStyle = hairStyle;
						}
						else if ( menuIndex == 2 )
						{
							shirtStyle--;
							shirtStyle = wrapIndex( shirtStyle, 3 );
							profile.shirtStyle = shirtStyle;
						}
						else if ( menuIndex == 1 )
						{
							bodyStyle--;
							bodyStyle = wrapIndex( bodyStyle, 3 );
							profile.bodyStyle = bodyStyle;
						}
						break;
					case RIGHT:
						if ( menuIndex == 3 )
						{
							legsStyle++;
							legsStyle = wrapIndex( legsStyle, 3 );
							profile.legsStyle = legsStyle;
						}
						else if ( menuIndex == 0 )
						{
							hairStyle++;
							hairStyle = wrapIndex( hairStyle, 3 );
							profile.hairStyle = hairStyle;
						}
						else if ( menuIndex == 2 )
						{
							shirtStyle++;
							shirtStyle = wrapIndex( shirtStyle, 3 );
							profile.shirtStyle = shirtStyle;
						}
						else if ( menuIndex == 1 )
						{
							bodyStyle++;
							bodyStyle = wrapIndex( bodyStyle, 3 );
							profile.bodyStyle = bodyStyle;
						}
						break;
					case DOWN:
						if ( menuIndex == 3 )
						{
							menuIndex = 0;
						}
						else
						{
							menuIndex++;
						}
						break;
					default:
						break;
				}
				repaint();
				break;
		}
	}

	/**
	 * One parsed room entry; locked stays false unless the fourth field is 1.
	 */
	static final class Room
	{
		public String name;
		public int maxUsers;
		public int userCount;
		public boolean joinable;
		public boolean locked = false;
		public int type;
	}

	/*
	 * Full-screen canvas that draws every screen on a fixed 208 by 208 area.
	 */

   private void paintMainMenu(Graphics graphics) {
      BitmapFont smallFont = font2;
      graphics.setColor(5218225);
      graphics.fillRect(0, 0, 208, 208);
      graphics.setColor(highlightColor);
      graphics.drawImage(this.loadImage("menu_background"), 0, 0, 20);
      int titleWidth = iconWidth + 5 + this.font.textWidth(labelChars);
      // The shift binds looser than the minus, so this is (208 - titleWidth) / 2, which centres
      // icon plus title. With titleWidth 100 the icon starts at x = 54.
      this.drawClippedImage(graphics, this.loadImage("menu_icons"), 208 - titleWidth >> 1, 13, iconWidth, this.loadImage("menu_icons").getHeight(), 2 * iconWidth, 0);
      graphics.setColor(highlightColor);
      this.font.drawText(graphics, labelChars, (208 - titleWidth >> 1) + iconWidth + 5, 13, 20);
      // The highlight bar is centred on the selected row's text baseline. Rows 1 to 4 match
      // menuIndex2 0 to 3.
      graphics.drawImage(this.loadImage("bar"), 0, (this.loadImage("bar").getHeight() - smallFont.lineHeight >> 1) + buddyListTopMargin + (this.menuIndex2 + 1) * rowHeight, 36);
      // The labels are drawn in the order 0, 3, 2, 4 of cellRows. The value code measures the same
      // label for each row.
      smallFont.drawText(graphics, cellRows[0], 17, buddyListTopMargin + rowHeight, 36);
      smallFont.drawText(graphics, cellRows[3], 17, buddyListTopMargin + 2 * rowHeight, 36);
      smallFont.drawText(graphics, cellRows[2], 17, buddyListTopMargin + 3 * rowHeight, 36);
      smallFont.drawText(graphics, cellRows[4], 17, buddyListTopMargin + 4 * rowHeight, 36);

      for(int row = 0; row < 4; ++row) {
         switch(row) {
         case 0:
            if(this.editing && this.menuIndex2 == 0) {
               graphics.setColor(highlightColor);
               this.inputField.update();
               // The "|" cursor is appended only on blink frames and never in input mode 2.
               if(this.inputField.mode != 2 && cursorBlink) {
                  // The value column starts a quarter of the label's width past the label, plus 2
                  // pixels. A 40-pixel label gives x = 17 + 50 + 2 = 69.
                  this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, 17 + 5 * smallFont.textWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
               } else {
                  this.drawWrappedText(graphics, this.inputField.text, smallFont, 17 + 5 * smallFont.textWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
               }
            } else {
               graphics.setColor(highlightColor);
               // newBuddy must be non-null here. A null name leaves the row blank.
               if(this.newBuddy.name != null) {
                  this.drawWrappedText(graphics, this.newBuddy.name, smallFont, 17 + 5 * smallFont.textWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
               }
            }

            graphics.setColor(highlightColor);
            break;
         case 1:
            if(this.editing && this.menuIndex2 == 1) {
               graphics.setColor(highlightColor);
               this.inputField.update();
               if(this.inputField.mode != 2 && cursorBlink) {
                  this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, 17 + 5 * smallFont.textWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
               } else {
                  this.drawWrappedText(graphics, this.inputField.text, smallFont, 17 + 5 * smallFont.textWidth(cellRows[0]) / 4 + 2, buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
               }
            } else {
               graphics.setColor(highlightColor);
               // An age of 0 means unset and is not drawn.
               if(this.newBuddy.age != 0) {
                  this.drawWrappedText(graphics, (new StringBuffer()).append("").append(this.newBuddy.age).toString(), smallFont, 40 + smallFont.textWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, true);
               }
            }
            break;
         case 2:
            graphics.setColor(highlightColor);
            if(this.genderIndex == 0) {
               this.drawWrappedText(graphics, "Male", smallFont, 40 + smallFont.textWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
            } else if(this.genderIndex == 1) {
               this.drawWrappedText(graphics, "Female", smallFont, 40 + smallFont.textWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
            } else {
               this.drawWrappedText(graphics, "Male/Female", smallFont, 40 + smallFont.textWidth(cellRows[row]), buddyListTopMargin + (row + 1) * rowHeight - smallFont.lineHeight, false);
            }
            break;
         case 3:
            // A negative countryIndex draws no country.
            if(this.countryIndex >= 0) {
               smallFont.drawText(graphics, avatarFrames[this.countryIndex], 40 + smallFont.textWidth(cellRows[4]), buddyListTopMargin + (row + 1) * rowHeight - 1 - smallFont.lineHeight);
            }
         }
      }

      // The main menu shows an error for two seconds after messageTime. This screen does not clear
      // it afterwards.
      if(this.errorMessage != null && System.currentTimeMillis() - this.messageTime < 2000L) {
         this.paintMessage(graphics);
      }

      if(this.moving) {
         this.paintTextMessageAt(graphics, this.dialogText2, 104 - this.font.lineHeight);
         this.drawPerson(graphics, profile);
      } else if(!this.hideBottomBar) {
         this.font.drawText(graphics, labelChars, 207, 207, 40);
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
            profile.posX = this.gridX;
            profile.posY = this.gridY;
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
               profile.posX = 95;
               profile.posY = 104;
               this.scrollY = 0;
               this.scrollX = 0;
               (new ActionThread(this, 48)).start();
               (new ActionThread(this, 40)).start();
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
         if(this.editing && this.inputField != null) {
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
               (new ActionThread(this, 32)).start();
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
      int titleWidth = iconWidth + 5 + this.font.textWidth(labelChars);
      this.drawClippedImage(graphics, this.loadImage("menu_icons"), 208 - titleWidth >> 1, 13, iconWidth, this.loadImage("menu_icons").getHeight(), 2 * iconWidth, 0);
      graphics.setColor(highlightColor);
      this.font.drawText(graphics, labelChars, (208 - titleWidth >> 1) + iconWidth + 5, 13, 20);
      // Each action slot is one and a half icon widths wide.
      int slotWidth = 3 * buddyIconWidth / 2;
      if(this.moving) {
         this.paintTextMessageAt(graphics, this.dialogText2, 104 - this.font.lineHeight);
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
               this.drawWrappedText(graphics, name, smallFont, buddyIconWidth, buddyListTopMargin + row * rowHeight + (this.loadImage("bar").getHeight() - smallFont.lineHeight >> 2), false);
               this.drawClippedImage(graphics, this.loadImage("buddylist_icons"), 208 - 12 * buddyIconWidth / 2, buddyListTopMargin + row * rowHeight, buddyIconWidth, this.loadImage("buddylist_icons").getHeight(), 3 * buddyIconWidth, 0);
               this.drawClippedImage(graphics, this.loadImage("menu_icons"), 208 - 6 * buddyIconWidth / 2 + (this.selectorImage.getWidth() - iconWidth >> 2), buddyListTopMargin + row * rowHeight, iconWidth, this.loadImage("menu_icons").getHeight(), 4 * iconWidth, 0);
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
         if(this.inputField.mode != 2 && cursorBlink) {
            this.drawWrappedText(graphics, (new StringBuffer()).append(this.inputField.text).append("|").toString(), smallFont, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - this.loadImage("bottom_bar").getHeight() + (smallFont.lineHeight >> 1), false);
         } else {
            this.drawWrappedText(graphics, this.inputField.text, smallFont, (208 - this.loadImage("bottom_bar2").getWidth() >> 1) + 3, 208 - this.loadImage("bottom_bar").getHeight() + (smallFont.lineHeight >> 1), false);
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
            graphics.fillRect(52, 104, 104, smallFont.lineHeight + 2);
            graphics.setColor(textColor);
            graphics.drawRect(52, 104, 104, smallFont.lineHeight + 2);
            this.inputField.update();
            if(this.inputField.mode != 2 && cursorBlink) {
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
                        if(!"f".equals(this.buddyEntries.elementAt(2 * this.scrollRow + 1))) {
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
                                 (new ActionThread(this, 32)).start();
                              } else if(!"".equals(this.inputField.text)) {
                                 (new ActionThread(this, 30)).start();
                              }
                           } else {
                              this.selectedName = (String)this.buddyEntries.elementAt(2 * this.scrollRow);
                              this.errorMessage = (new StringBuffer()).append(this.selectedName).append(" has blocked you").toString();
                              this.messageTime = System.currentTimeMillis();
                           }
                        } else {
                           this.errorMessage = (new StringBuffer()).append(this.buddyEntries.elementAt(2 * this.scrollRow)).append(" isn't online").toString();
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
                        this.menuY = 208;
                        (new ActionThread(this, 33)).start();
                        this.connected = true;
                        profile.posX = 95;
                        profile.posY = 104;
                        (new ActionThread(this, 48)).start();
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
                           (new ActionThread(this, 29)).start();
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

            (new ActionThread(this, 49)).start();
            this.bottomBarIndex = 0;
         } else if(this.addBuddyPending) {
            this.addBuddyPending = false;
            // The name is added only once. The list is saved and a one-second alert is started.
            if(this.selectedName != null && !this.containsBuddy(this.selectedName)) {
               this.buddyList.addElement(new Avatar(this.selectedName));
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

  /**
   * Draws the profile detail view. Content scrolls by detailScroll, which is 0 at rest and
   * negative as the user scrolls down.
   */
  private void paintMenu2(Graphics graphics) {
    // Rows are a third taller than the font, for example 16 pixels for a 12-pixel font.
    int lineGap = 4 * font.lineHeight / 3;
    graphics.setColor(5218225);
    graphics.fillRect(0, 0, 208, 208);
    graphics.setColor(highlightColor);
    graphics.drawImage(loadImage("menu_background"), 0, 0, Graphics.LEFT | Graphics.TOP);
    int menuWidth = iconWidth + 5 + this.font.textWidth(userProfileText);
    drawClippedImage(graphics, loadImage("menu_icons"), (208 - menuWidth) >> 1, 13, iconWidth, loadImage("menu_icons").getHeight(), 4 * iconWidth, 0);
    this.font.drawText(graphics, userProfileText, ((208 - menuWidth) >> 1) + iconWidth + 5, 13, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(highlightColor);
    int contentTop = 13 + (3 * this.font.lineHeight) / 2;
    int labelX = 17 + font2.stringWidth("-");
    if (canReply) {
      paintTextMessageAt(graphics, dialogText2, 104 - this.font.lineHeight);
      drawPerson(graphics, profile);
    }
    if (hasPending) {
      graphics.setColor(highlightColor);
      // Restricts drawing to the band between the header and the bottom bar, so scrolled content
      // cannot paint over either of them.
      graphics.setClip(0, contentTop, 208, 208 - bottomBar.getHeight() - contentTop);
      graphics.clipRect(0, contentTop, 208, 208 - bottomBar.getHeight() - contentTop);
      if (activeMenu != null) {
        font2.drawText(graphics, spriteIds, 17, contentTop + detailScroll);
        drawWrappedText(graphics, activeMenu.name, font2, labelX + font2.textWidth(descriptionText), contentTop + detailScroll, false);
        if (blockedUsers != null) {
          // block_unblock holds two frames side by side, each half the image width. The source x
          // picks frame 0 or 1 from blockedUsers.
          drawClippedImage(graphics, loadImage("block_unblock"), 17 + (10 * font.textWidth(spriteIds)) / 9 + 2 + (loadImage("block_unblock").getWidth() >> 3) + font.stringWidth(activeMenu.name), contentTop + detailScroll
              + ((font.lineHeight - loadImage("block_unblock").getHeight()) >> 1), loadImage("block_unblock").getWidth() >> 1, loadImage("block_unblock").getHeight(), (loadImage("block_unblock").getWidth() >> 1)
              * (blockedUsers.contains(activeMenu.name) ? 0 : 1), 0);
        }
        font2.drawText(graphics, genderText, 17, contentTop + lineGap + detailScroll);
        if (activeMenu.male)
          drawWrappedText(graphics, "Male", font2, labelX + font2.textWidth(descriptionText), contentTop + lineGap + detailScroll, false);
        else
          drawWrappedText(graphics, "Female", font2, labelX + font2.textWidth(descriptionText), contentTop + lineGap + detailScroll, false);
        font2.drawText(graphics, countryText, 17, contentTop + 2 * lineGap + detailScroll);
        drawWrappedText(graphics, activeMenu.country, font2, labelX + font2.textWidth(descriptionText), contentTop + 2 * lineGap + detailScroll, false);
        font2.drawText(graphics, ageText, 17, contentTop + 3 * lineGap + detailScroll);
        drawWrappedText(graphics, new StringBuffer().append("").append(activeMenu.age).toString(), font2, labelX + font2.textWidth(descriptionText), contentTop + 3 * lineGap + detailScroll, false);
        font2.drawText(graphics, descriptionText, 17, contentTop + 4 * lineGap + detailScroll);
        int[][] lines = BitmapFont.wrapLines(canvasState.encode(activeMenu.description), 208 - 10, font2);
        drawCenteredLines(graphics, lines, 104, contentTop + 5 * lineGap + detailScroll, font2, false, 0);
        if (activeMenu.photo != null) {
          graphics.drawImage(activeMenu.photo, 104, contentTop + 5 * lineGap + lines.length * font2.lineHeight + (lineGap >> 2) + detailScroll, 17);
          // atTop becomes false only when the content still extends below the bottom bar and the
          // view has already been scrolled.
          if (contentTop + 5 * lineGap + (lineGap >> 2) + lines.length * font2.lineHeight + detailScroll + activeMenu.photo.getHeight() > 208 - bottomBar.getHeight() && detailScroll != 0)
            atTop = false;
          else
            atTop = true;
        } else {
          graphics.drawImage(loadImage("empty_image"), 104, contentTop + 5 * lineGap + lines.length * font2.lineHeight + detailScroll, 17);
          if (contentTop + 5 * lineGap + (lineGap >> 2) + lines.length * font2.lineHeight + detailScroll + loadImage("empty_image").getHeight() > 208 - bottomBar.getHeight() && detailScroll != 0)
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
      menuY = 208;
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
            if (ChatCanvas.getPlayer(canvas) != null) {
              ChatCanvas.getPlayer(canvas).close();
            }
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
      font.drawText(graphics, uploadImageText, 206, 208 - (font.lineHeight >> 1), Graphics.BOTTOM | Graphics.RIGHT);
    } else if (recording) {
      if (avatarImage != null) {
        drawWrappedText(graphics, "NO", font, (loadImage("bottom_bar").getWidth() - loadImage("bottom_bar2").getWidth()) >> 2, 208 - 2 * loadImage("bottom_bar").getHeight() / 3, true);
        paintTextMessage(graphics, "Replace your avatar image with this image?");
        drawWrappedText(graphics, "YES", font, 208 - (font.stringWidth("YES") >> 1) - 1, 208 - 2 * loadImage("bottom_bar").getHeight() / 3, true);
      }
    } else if (!avatarLoaded2 && !avatarDirty && errorMessage == null) {
      graphics.setColor(highlightColor);
      font.drawText(graphics, captureImageText, 207, 208 - (font.lineHeight >> 1), Graphics.BOTTOM | Graphics.RIGHT);
    }
    if (avatarLoaded2) {
      graphics.setColor(highlightColor);
      paintTextMessage(graphics, "Upload completed");
    } else if (!avatarLoaded2 && avatarImage != null && avatarDirty) {
      // Appends 0 to 3 dots, one more on each repaint, so "Uploading" appears to animate.
      StringBuffer uploadingText = new StringBuffer("Uploading");
      for (int i = 0; i < pointerIndex; i++)
        uploadingText.append(".");
      int[] uploadingOutput = canvasState.encode(uploadingText.toString());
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
            new ActionThread(this, 35).start();
          else if (!avatarLoaded2 && !avatarDirty && recording) {
            new ActionThread(this, 37).start();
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
    new ActionThread(this, 1).start();
    repaint();
  }

  public final Hashtable loadStrings() {
    Object serializable = null;
    Hashtable stringMap = new Hashtable();
    String[] fileList = { "/lang.txt.JUTF", "/conf.txt.JUTF" };
    int i = 0;
    for (i = 0; i < fileList.length; i++) {
      DataInputStream inputStream = null;
      try {
        inputStream = new DataInputStream(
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
        try {
          inputStream.close();
        } catch (IOException e) {
        }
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
        new ActionThread(this, 47).start();
        hideBottomBar = false;
        handleInviteResponse(dialogText, true);
      } else if (keyCode == -6 || keyCode == 6) {
        accepted = false;
        new ActionThread(this, 47).start();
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
                BitmapFont.wrapLines(output = canvasState.encode(new StringBuffer().append("Me: ").append(inputField.text).toString()), 188, font2);
                synchronized (messages) {
                }
                new ActionThread(this, 30).start();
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
                new ActionThread(this, 32).start();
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
      if (editing && roomEditStep != 2 && inputField != null) {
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
  public static Image setArrowIcon(ChatCanvas canvas, Image i) {
    return canvas.arrowIcon = i;
  }

  public static Image setBackButtonImage(ChatCanvas canvas, Image image) {
    return canvas.bottomBar = image;
  }
  public static Image setInfoImage(ChatCanvas canvas, Image image) {
    return canvas.arrowImage = image;
  }

	/*
	 * FullCanvas from the Nokia UI API draws over the whole screen with no command area. Outside code
	 * reaches this canvas's state only through the static accessors below, each taking the canvas as
	 * its first argument. Every setter returns the value it stores, so a call can be used inside an
	 * expression.
	 */

public static Image setSelectorImage(ChatCanvas canvas, Image selectorImage) {
    return canvas.selectorImage = selectorImage;
}

public static Image setOverlayImage(ChatCanvas canvas, Image overlayImage) {
    return canvas.bustImage = overlayImage;
}

public static Image setBackImage(ChatCanvas canvas, Image backImage) {
    return canvas.statusIcon = backImage;
}

public static int getFrameIndex(ChatCanvas canvas) {
    return canvas.errorLine;
}

public static boolean isDebugMode() {
    return busy;
}

public static int setScreenState(ChatCanvas canvas, int screenState) {
    return canvas.screenState = screenState;
}

public static int getFrameDelay() {
    return frameDelay;
}

public static boolean setLogoLoaded(ChatCanvas canvas, boolean logoLoaded) {
    return canvas.logoLoaded = logoLoaded;
}

/**
 * Passes every argument unchanged to preloadBodyImages.
 */
public static void preloadBodyImages(ChatCanvas canvas, int skin, int bodyIndex, int hairIndex, int shirtIndex, int legsIndex, boolean male) {
    canvas.preloadBodyImages(skin, bodyIndex, hairIndex, shirtIndex, legsIndex, male);
}

public static boolean setWaiting(ChatCanvas canvas, boolean waiting) {
    return canvas.connected = waiting;
}

public static boolean isWaiting(ChatCanvas canvas) {
    return canvas.connected;
}

public static boolean isReady(ChatCanvas canvas) {
    return canvas.alertVisible;
}

public static Session getSession(ChatCanvas canvas) {
    return canvas.session;
}

public static int getScreenState(ChatCanvas canvas) {
    return canvas.screenState;
}

public static String getSelectedName(ChatCanvas canvas) {
    return canvas.selectedName;
}

public static boolean isHomeType(ChatCanvas canvas) {
    return canvas.homeType;
}

public static String getDialogText(ChatCanvas canvas) {
    return canvas.dialogText;
}

public static boolean isAccepted(ChatCanvas canvas) {
    return canvas.accepted;
}

/**
 * Returns buddyList itself, so callers and this canvas see the same vector.
 */
public static Vector getBuddyList(ChatCanvas canvas) {
    return canvas.buddyList;
}

public static boolean isAboutMode(ChatCanvas canvas) {
    return canvas.aboutMode;
}

public static boolean isAnimating(ChatCanvas canvas) {
    return canvas.animating;
}

public static int getTimer(ChatCanvas canvas) {
    return canvas.buddyIndex;
}

public static boolean setComposing(ChatCanvas canvas, boolean composing) {
    return canvas.composing = composing;
}

public static int setHits(ChatCanvas canvas, int hits) {
    return canvas.bottomBarIndex = hits;
}

/**
 * setConfirmLeave and isConfirmLeave both read and write confirmLeave.
 */
public static boolean setConfirmLeave(ChatCanvas canvas, boolean confirmLeave) {
    return canvas.confirmLeave = confirmLeave;
}

public static boolean setVibrate(ChatCanvas canvas, boolean vibrate) {
    return canvas.vibrate = vibrate;
}

public static int setBonus(ChatCanvas canvas, int bonus) {
    return canvas.bonus = bonus;
}

/**
 * Swaps in the caller's vector instead of copying its contents. Passing null leaves messages null,
 * a state the initial empty Vector otherwise rules out.
 */
public static Vector setItems(ChatCanvas canvas, Vector items) {
    return canvas.messages = items;
}

public static boolean setAboutMode(ChatCanvas canvas, boolean aboutMode) {
    return canvas.aboutMode = aboutMode;
}

public static String setCaption(ChatCanvas canvas, String caption) {
    return canvas.caption = caption;
}

public static boolean setAccountValid(ChatCanvas canvas, boolean accountValid) {
    return canvas.accountValid = accountValid;
}

public static boolean isHistoryLoaded(ChatCanvas canvas) {
    return canvas.historyLoaded;
}

public static int setPreviousState(ChatCanvas canvas, int previousState) {
    return canvas.previousState = previousState;
}

public static String getHeaderText(ChatCanvas canvas) {
    return canvas.headerText;
}

public static String getSubtitle(ChatCanvas canvas) {
    return canvas.subtitle;
}

public static String getLastSubmitted(ChatCanvas canvas) {
    return canvas.lastSubmitted;
}

/**
 * setPaused and isPaused both use dirty. Other pairs share a field in the same way:
 * setAboutMode/isAboutMode use aboutMode, setSoundOn/isSoundOn use actionMenuOpen, and
 * setAvatarLoaded/isAvatarLoaded use avatarLoaded.
 */
public static boolean setPaused(ChatCanvas canvas, boolean paused) {
    return canvas.dirty = paused;
}

public static long setMessageTime(ChatCanvas canvas, long messageTime) {
    return canvas.messageTime = messageTime;
}

public static boolean setFinished(ChatCanvas canvas, boolean finished) {
    return canvas.connecting2 = finished;
}

public static boolean isBottomBarEnabled(ChatCanvas canvas) {
    return canvas.bottomBarEnabled;
}

public static boolean isConfirmLeave(ChatCanvas canvas) {
    return canvas.confirmLeave;
}

public static TextInput getInputField(ChatCanvas canvas) {
    return canvas.inputField;
}

public static String setDialogText(ChatCanvas canvas, String dialogText) {
    return canvas.dialogText = dialogText;
}

public static boolean setAccepted(ChatCanvas canvas, boolean v) {
    return canvas.accepted = v;
}

public static boolean isEditing(ChatCanvas canvas) {
    return canvas.editing;
}

public static boolean isComposing(ChatCanvas canvas) {
    return canvas.composing;
}

public static int getMenuY(ChatCanvas canvas) {
    return canvas.menuY;
}

public static boolean setHasPending(ChatCanvas canvas, boolean hasPending) {
    return canvas.hasPending = hasPending;
}

public static boolean setCanReply(ChatCanvas canvas, boolean canReply) {
    return canvas.canReply = canReply;
}

public static String setDialogText2(ChatCanvas canvas, String u) {
    return canvas.dialogText2 = u;
}

public static Avatar setActiveMenu(ChatCanvas canvas, Avatar activeMenu) {
    return canvas.activeMenu = activeMenu;
}

public static Avatar getActiveMenu(ChatCanvas canvas) {
    return canvas.activeMenu;
}

public static boolean setAvatarLoaded(ChatCanvas canvas, boolean v) {
    return canvas.avatarLoaded = v;
}

/**
 * There is no lower bound, so menuY can drop below zero. Passing a negative amount raises it
 * instead. The new value is returned.
 */
public static int decreaseMenuY(ChatCanvas canvas, int amount) {
    return canvas.menuY -= amount;
}

public static boolean isAvatarLoaded(ChatCanvas canvas) {
    return canvas.avatarLoaded;
}

public static boolean setAvatarReady(ChatCanvas canvas, boolean v) {
    return canvas.avatarReady = v;
}

/**
 * Returns the updated menuY. Int overflow wraps silently.
 */
public static int increaseMenuY(ChatCanvas canvas, int amount) {
    return canvas.menuY += amount;
}

public static boolean isMoving(ChatCanvas canvas) {
    return canvas.moving;
}

public static int getGenderIndex(ChatCanvas canvas) {
    return canvas.genderIndex;
}

public static Avatar getNewBuddy(ChatCanvas canvas) {
    return canvas.newBuddy;
}

public static int getPreviousState(ChatCanvas canvas) {
    return canvas.previousState;
}

public static String getCaption(ChatCanvas canvas) {
    return canvas.caption;
}

public static String getCountry(ChatCanvas canvas) {
    return canvas.country;
}

public static int getChatIndex(ChatCanvas canvas) {
    return canvas.chatIndex;
}

public static int setCenterX(ChatCanvas canvas, int panX) {
    return canvas.centerX = panX;
}

public static int setHandY(ChatCanvas canvas, int panY) {
    return canvas.handY = panY;
}

public static String setCountry(ChatCanvas canvas, String country) {
    return canvas.country = country;
}

public static Hashtable getBlockedUsers(ChatCanvas canvas) {
    return canvas.blockedUsers;
}

public static boolean setBlockPending(ChatCanvas canvas, boolean blockPending) {
    return canvas.blockPending = blockPending;
}

public static int getCenterX(ChatCanvas canvas) {
    return canvas.centerX;
}

public static int getHandY(ChatCanvas canvas) {
    return canvas.handY;
}

public static int getBarWidth(ChatCanvas canvas) {
    return canvas.barWidth;
}

public static int getBarHeight(ChatCanvas canvas) {
    return canvas.barHeight;
}

public static long getMessageTime(ChatCanvas canvas) {
    return canvas.messageTime;
}

public static boolean setAvatarLoaded2(ChatCanvas canvas, boolean avatarLoaded2) {
    return canvas.avatarLoaded2 = avatarLoaded2;
}

public static boolean isAvatarLoaded2(ChatCanvas canvas) {
    return canvas.avatarLoaded2;
}

public static boolean setAvatarDirty(ChatCanvas canvas, boolean avatarDirty) {
    return canvas.avatarDirty = avatarDirty;
}

/**
 * This only stops the camera. Any MediaException from stopCamera passes straight to the caller.
 */
public static void stopCamera(ChatCanvas canvas) throws MediaException {
    canvas.stopCamera();
}

public static Image getAvatarImage(ChatCanvas canvas) {
    return canvas.avatarImage;
}

public static boolean setHistoryLoaded(ChatCanvas canvas, boolean historyLoaded) {
    return canvas.historyLoaded = historyLoaded;
}

public static boolean isRunning(ChatCanvas canvas) {
    return canvas.initialized;
}

public static boolean isPaused(ChatCanvas canvas) {
    return canvas.dirty;
}

public static boolean isVibrate(ChatCanvas canvas) {
    return canvas.vibrate;
}

public static int getSpawnCounter(ChatCanvas canvas) {
    return canvas.currentScreen;
}

public static int getMaxItems(ChatCanvas canvas) {
    return canvas.frameDelay2;
}

/**
 * The compound assignment narrows the long sum back to int without any error, so the value wraps:
 * adding 4294967298 to a counter of 1 stores 3, because only the low 32 bits of 4294967299
 * survive.
 */
public static int advanceSpawnCounter(ChatCanvas canvas, long spawnCounter) {
    return canvas.currentScreen += spawnCounter;
}

/**
 * This returns the value before the increment. The first call on a new canvas yields 1 and leaves
 * startTime at 2.
 */
public static long nextTickId(ChatCanvas canvas) {
    return canvas.startTime++;
}

public static int setSpawnCounter(ChatCanvas canvas, int spawnCounter) {
    return canvas.currentScreen = spawnCounter;
}

public static int getLevel(ChatCanvas canvas) {
    return canvas.scrollOffset2;
}

/**
 * Changes are not clamped. Starting from 104, decreaseHandY by 110 leaves handY at -6.
 */
public static int decreaseHandY(ChatCanvas canvas, int panY) {
    return canvas.handY -= panY;
}

public static int decreaseCenterX(ChatCanvas canvas, int panX) {
    return canvas.centerX -= panX;
}

public static int increaseCenterX(ChatCanvas canvas, int panX) {
    return canvas.centerX += panX;
}

public static int increaseHandY(ChatCanvas canvas, int panY) {
    return canvas.handY += panY;
}

public static int getScrollX(ChatCanvas canvas) {
    return canvas.scrollX;
}

public static int getScrollY(ChatCanvas canvas) {
    return canvas.scrollY;
}

/**
 * Delegates to isPointInRect with the same four values.
 */
public static boolean hitTest(ChatCanvas canvas, int x, int y, int width, int height) {
    return canvas.isPointInRect(x, y, width, height);
}

public static boolean isSoundOn(ChatCanvas canvas) {
    return canvas.actionMenuOpen;
}

public static boolean setSoundOn(ChatCanvas canvas, boolean value) {
    return canvas.actionMenuOpen = value;
}

/**
 * Post-increment: the first call returns 0 and leaves cacheClears at 1.
 */
public static int incrementShots(ChatCanvas canvas) {
    return canvas.cacheClears++;
}
	/**
	 * The canvas's background tasks, one thread each; id picks the task. The network tasks go
	 * through the Session and report a refusal or a lost link in a message.
	 */
	static final class ActionThread extends Thread {

		// the six images the start-up task hands to the canvas, by role
		private static final String[] IMAGES = { "selector", "actions_icon", "scroll_arrows",
				"arrow_icon", "back_icon", "add_buddy_icon" };
		// held by a room list load, so that two loads never fill one list
		private static final Object LIST_LOAD = new Object();

		private final ChatCanvas canvas;
		private final int id;

		ActionThread(ChatCanvas canvas, int id) {
			this.canvas = canvas;
			this.id = id;
		}

		public void run() {
			Session session = getSession(canvas);
			Avatar me = canvas.getProfile();
			try {
				switch (id) {
				case 1:
					startUp();
					new ActionThread(canvas, 26).start();
					break;
				case 7:
					// blinks the message icon and the room-list notice until debugMode is set
					do {
						cursorBlink = !cursorBlink;
						canvas.repaint();
						sleep(idleLimit);
					} while (!debugMode);
					break;
				case 26:
					roomLoop();
					break;
				case 27:
					logIn(session);
					canvas.connecting = false;
					rooms(session);
					break;
				case 28:
					try {
						session.request("LOGOUT", new String[0]);
					} catch (IOException e) {
					}
					canvas.exitGame();
					break;
				case 29:
					join(session);
					break;
				case 30:
					// private when the avatar menu or the top bar picked a user, else to the room
					String text = getInputField(canvas).text;
					if (isBottomBarEnabled(canvas) || isConfirmLeave(canvas))
						session.request("TELL", new String[] { getSelectedName(canvas), text });
					else
						session.request("SAY", new String[] { text });
					break;
				case 31:
					session.request("LEAVE", new String[0]);
					// the next room's title counts only its own users
					if (canvas.users != null)
						canvas.users.clear();
					setDialogText(canvas, null);
					setAccepted(canvas, false);
					// back on a room list, the list is brought up to date
					if (getScreenState(canvas) == 5 || getScreenState(canvas) == 6)
						rooms(session);
					break;
				case 32:
					// blinks the caret while the field that was opened is still edited
					TextInput field = getInputField(canvas);
					while (getInputField(canvas) == field
							&& (isEditing(canvas) || isComposing(canvas) || isAnimating(canvas))) {
						cursorBlink = !cursorBlink;
						canvas.repaint();
						sleep(idleLimit / 2);
					}
					break;
				case 33:
					profilePanel(session);
					break;
				case 34:
					logIn(session);
					rooms(session);
					break;
				case 35:
					canvas.avatarBytes = getVideoControl(canvas).getSnapshot(null);
					canvas.setAvatarImage(Image.createImage(canvas.avatarBytes, 0, canvas.avatarBytes.length));
					stopCamera(canvas);
					break;
				case 36:
					create(session);
					break;
				case 37:
					logIn(session);
					session.request("UPLOAD", new String[0], canvas.avatarBytes);
					setAvatarLoaded2(canvas, true);
					setAvatarDirty(canvas, false);
					break;
				case 39:
					StringBuffer names = new StringBuffer();
					for (int i = 0; i < getBuddyList(canvas).size(); i++)
						names.append(((Avatar) getBuddyList(canvas).elementAt(i)).name).append(';');
					logIn(session);
					canvas.updateOnlineStatus(session.request("STATUS", new String[] { names.toString() })[0]);
					break;
				case 40:
					Avatar wanted = getNewBuddy(canvas);
					logIn(session);
					String[] found = session.request("SEARCH", new String[] {
							wanted.name == null ? "" : wanted.name, String.valueOf(wanted.age),
							String.valueOf(getGenderIndex(canvas)), wanted.country });
					setWaiting(canvas, false);
					canvas.setBuddyList(found[0]);
					break;
				case 41:
				case 42:
					String name = getSelectedName(canvas);
					if (id == 41)
						getBlockedUsers(canvas).put(name, name);
					else
						getBlockedUsers(canvas).remove(name);
					canvas.saveBlockList();
					setBlockPending(canvas, false);
					canvas.repaint();
					logIn(session);
					session.request(id == 41 ? "BLOCK" : "UNBLOCK", new String[] { name });
					break;
				case 43:
					// the walk target, found as the key handler found it, on the 0..1000 scale
					int x = Math.max(1, Math.min(getBarWidth(canvas) - 17, getCenterX(canvas) + getScrollX(canvas)));
					int y = Math.max(1, Math.min(getBarHeight(canvas) - 45, getHandY(canvas)
							- loadImage(canvas, "top_bar").getHeight() + getScrollY(canvas)));
					session.request("MOVE", new String[] { String.valueOf(x * 1000 / (getBarWidth(canvas) - 17)),
							String.valueOf(y * 1000 / (getBarHeight(canvas) - 45)) });
					break;
				case 44:
					session.request("ACT", new String[] { String.valueOf(me.animation) });
					break;
				case 45:
					// the notice hides itself at the first paint after its time
					sleep(2100);
					canvas.repaint();
					break;
				case 46:
					logIn(session);
					session.request("INVITE", new String[] { getSelectedName(canvas),
							String.valueOf(isHomeType(canvas)) });
					break;
				case 47:
					boolean accepted = isAccepted(canvas);
					session.request("ANSWER", new String[] { getDialogText(canvas), String.valueOf(accepted) });
					if (accepted) {
						// the invite prompt switches to the home; the join waits for that
						for (int i = 0; i < 40 && getScreenState(canvas) != 7 && getScreenState(canvas) != 8; i++)
							sleep(50);
						join(session);
					} else
						setDialogText(canvas, null);
					break;
				case 48:
					// the own avatar walks on the spot while a request runs
					preloadBodyImages(canvas, 2, me.bodyStyle, me.hairStyle, me.shirtStyle, me.legsStyle, me.male);
					me.animation = 2;
					while (isWaiting(canvas) || isMoving(canvas)) {
						me.setAnimating(true);
						me.walkFrame = (me.walkFrame + 1) % Avatar.FRAMES;
						canvas.repaint();
						sleep(200);
					}
					me.setAnimating(false);
					canvas.repaint();
					break;
				case 49:
					logIn(session);
					String[] where = session.request("WHERE", new String[] { getSelectedName(canvas) });
					setAboutMode(canvas, false);
					canvas.setRoomInfo(where.length > 0 ? where[0] : null);
					break;
				case 50:
					try {
						session.request("PROFILE", new String[] { me.name, me.password, String.valueOf(me.male),
								String.valueOf(me.age), me.country, me.description });
						registered();
						canvas.showMessage("Profile saved");
					} finally {
						if (!session.connected)
							session.disconnect();
					}
					break;
				case 51:
					try {
						session.request("REGISTER", new String[] { me.name, me.password, String.valueOf(me.male),
								String.valueOf(me.age), me.country, me.description, me.email });
						registered();
						canvas.showMessage("Registration completed");
					} finally {
						if (!session.connected)
							session.disconnect();
					}
					break;
				case 52:
					logIn(session);
					session.request("PHOTO", new String[0]);
					canvas.setAvatarImage(Image.createImage(session.photo, 0, session.photo.length));
					setWaiting(canvas, false);
					break;
				case 53:
					logIn(session);
					session.request("UNPHOTO", new String[0]);
					canvas.setAvatarImage(null);
					break;
				default:
					break;
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				failed(e.getMessage());
			}
			canvas.repaint();
		}

		// A refusal or failure, shown where the current screen shows messages.
		private void failed(String reason) {
			setWaiting(canvas, false);
			setFinished(canvas, false);
			setAvatarDirty(canvas, false);
			setCanReply(canvas, false);
			setAvatarLoaded(canvas, false);
			if (id == 27 || id == 29 || id == 34 || id == 36 || id == 40)
				canvas.setMessage(reason);
			else if (id == 50 || id == 51)
				canvas.showMessage(reason);
			else {
				setErrorText(canvas, reason);
				setMessageTime(canvas, System.currentTimeMillis());
			}
			if (id == 27)
				getSession(canvas).disconnect();
			else if (id == 36)
				setScreenState(canvas, getPreviousState(canvas));
		}

		private void logIn(Session session) throws IOException {
			if (session.connected)
				return;
			StringBuffer blocked = new StringBuffer();
			for (Enumeration e = getBlockedUsers(canvas).keys(); e.hasMoreElements();)
				blocked.append(e.nextElement()).append(';');
			session.request("LOGIN", new String[] { canvas.getProfile().name, canvas.getProfile().password, blocked.toString() });
			session.connected = true;
			registered();
		}

		// The server took the phone's name and password: the phone counts as registered from now.
		private static void registered() {
			if (!isEnabled()) {
				setEnabled(true);
				saveProfile();
			}
		}

		// One load at a time, of the list that the screen shows: the menu starts the load before it
		// switches to the list screen.
		private void rooms(Session session) throws IOException, InterruptedException {
			synchronized (LIST_LOAD) {
				while (getScreenState(canvas) == 3)
					sleep(10);
				boolean text = getScreenState(canvas) == 6 || getScreenState(canvas) == 8;
				canvas.parseEntries(session.request("ROOMS", new String[] { String.valueOf(text) })[0]);
			}
		}

		// The own look, gender and a start position as the others need them.
		private String[] look(String target, int at) {
			Avatar me = canvas.getProfile();
			return new String[] { target, String.valueOf(me.male), String.valueOf(me.hairStyle),
					String.valueOf(me.shirtStyle), String.valueOf(me.legsStyle), String.valueOf(me.bodyStyle),
					String.valueOf(at), String.valueOf(at) };
		}

		// The room as getStatusString names it: a list room, a home, the room of a buddy.
		private void join(Session session) throws IOException {
			int from = getScreenState(canvas);
			boolean buddy = from == 10 || from == 16;
			if (buddy) {
				setCaption(canvas, getHeaderText(canvas));
				setAccountValid(canvas, true);
			}
			String target = canvas.getStatusString();
			if (buddy && isAnimating(canvas))
				target += ";" + getLastSubmitted(canvas);
			boolean text = target.indexOf(";true") > 0;
			int at = getDialogText(canvas) != null || isAccepted(canvas) ? 500 : 400;
			try {
				entered(session.request("JOIN", look(target, at))[0], buddy, text);
			} finally {
				setAccountValid(canvas, false);
				setDialogText(canvas, null);
				setAccepted(canvas, false);
			}
		}

		private void create(Session session) throws IOException {
			boolean text = getPreviousState(canvas) == 6;
			String password = getCountry(canvas) == null ? "" : getCountry(canvas);
			String[] look = look(null, 400);
			String[] fields = new String[look.length + 3];
			fields[0] = getCaption(canvas) == null ? "" : getCaption(canvas);
			fields[1] = password;
			fields[2] = String.valueOf(getChatIndex(canvas) + 2);
			fields[3] = String.valueOf(text);
			System.arraycopy(look, 1, fields, 4, look.length - 1);
			String others = session.request("CREATE", fields)[0];
			setCountry(canvas, null);
			entered(others, true, text);
			setAccountValid(canvas, false);
			setCenterX(canvas, 104);
			setHandY(canvas, 104);
		}

		// Sets the scene up after a join: the others, then the room screen.
		private void entered(String others, boolean prepare, boolean text) {
			if (prepare) {
				setPreviousState(canvas, text ? 6 : 5);
				if (!text)
					canvas.enterRoom();
			}
			if (text) {
				int bar = loadImage(canvas, "top_bar").getHeight();
				setBonus(canvas, (208 - 2 * bar - loadImage(canvas, "bottom_bar").getHeight()) / bar);
			}
			// the room's users are those the server sent for it, as after a leave
			if (canvas.users != null)
				canvas.users.clear();
			if (others.length() > 0)
				canvas.receiveUsers(others);
			canvas.resetChatState();
		}

		// Opens the profile panel of the selected user, sliding it up, or closes it.
		private void profilePanel(Session session) throws Exception {
			if (getActiveMenu(canvas) != null) {
				while (getMenuY(canvas) < 208) {
					increaseMenuY(canvas, 16);
					canvas.repaint();
					sleep(30);
				}
				setHasPending(canvas, false);
				setActiveMenu(canvas, null);
				setAvatarLoaded(canvas, false);
				setAvatarReady(canvas, false);
				return;
			}
			setAvatarLoaded(canvas, true);
			setDialogText2(canvas, "Downloading...");
			setCanReply(canvas, true);
			canvas.repaint();
			logIn(session);
			String[] f = session.request("USER", new String[] { getSelectedName(canvas) });
			Avatar user = new Avatar(f[0]);
			user.male = "true".equals(f[1]);
			user.age = Integer.parseInt(f[2]);
			user.country = f[3];
			user.description = f[4];
			if (session.photo != null)
				user.photo = Image.createImage(session.photo, 0, session.photo.length);
			setActiveMenu(canvas, user);
			setHasPending(canvas, true);
			setCanReply(canvas, false);
			setWaiting(canvas, false);
			while (getMenuY(canvas) > 69) {
				decreaseMenuY(canvas, Math.min(16, getMenuY(canvas) - 69));
				canvas.repaint();
				sleep(30);
			}
			increaseMenuY(canvas, 69 - getMenuY(canvas));
			setAvatarReady(canvas, true);
		}

		// Repaints the screen and, in a room, moves the hand while a direction key is held; runs
		// from the end of the start-up on, once.
		private void roomLoop() throws InterruptedException {
			synchronized (ActionThread.class) {
				if (isHistoryLoaded(canvas))
					return;
				setHistoryLoaded(canvas, true);
			}
			while (true) {
				int screen = getScreenState(canvas);
				if (isRunning(canvas) && (screen == 7 || screen == 8)) {
					int step = getSpawnCounter(canvas);
					switch (canvas.getGameAction(getLevel(canvas))) {
					case UP:
						decreaseHandY(canvas, step);
						break;
					case DOWN:
						increaseHandY(canvas, step);
						break;
					case LEFT:
						decreaseCenterX(canvas, step);
						break;
					case RIGHT:
						increaseCenterX(canvas, step);
						break;
					}
					setCenterX(canvas, Math.max(0, Math.min(207, getCenterX(canvas))));
					setHandY(canvas, Math.max(0, Math.min(207, getHandY(canvas))));
					if (step < getMaxItems(canvas))
						advanceSpawnCounter(canvas, 1);
				}
				canvas.repaint();
				sleep(50);
			}
		}

		// Logo, then the loading bar while the images load, then the blinking prompt until a key.
		private void startUp() throws InterruptedException {
			canvas.repaint();
			sleep(getFrameDelay());
			setLogoLoaded(canvas, true);
			Image[] images = new Image[IMAGES.length];
			for (int i = 0; i < IMAGES.length; i++) {
				setPhase(canvas, 100 * i / IMAGES.length);
				canvas.repaint();
				if ((images[i] = loadImage(canvas, IMAGES[i])) == null) {
					canvas.setStatus("error loading resources at " + getFrameIndex(canvas) + ".#"
							+ IMAGES[i]);
					return;
				}
			}
			setSelectorImage(canvas, images[0]);
			setOverlayImage(canvas, images[1]);
			setBackImage(canvas, images[2]);
			setArrowIcon(canvas, images[3]);
			setBackButtonImage(canvas, images[4]);
			setInfoImage(canvas, images[5]);
			// a key release sets startTime to 0, so each tick below also notices a short press;
			// one pressed while loading is dropped before the bar is full
			nextTickId(canvas);
			setPhase(canvas, 100);
			while (!isRunning(canvas) && nextTickId(canvas) != 0) {
				cursorBlink = !cursorBlink;
				canvas.repaint();
				sleep(idleLimit / 2);
			}
			if (getScreenState(canvas) == 1)
				setScreenState(canvas, "".equals(canvas.getProfile().name) ? 87 : 3);
			canvas.repaint();
		}
	}
}
