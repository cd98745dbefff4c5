package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * FullCanvas from the Nokia UI API draws over the whole screen with no command area. Outside code
 * reaches this canvas's state only through the static accessors below, each taking the canvas as
 * its first argument. Every setter returns the value it stores, so a call can be used inside an
 * expression.
 */
public final class ChatCanvas extends FullCanvas {
/**
 * Rows differ in length (6, 4, 4, 8, 10 and 10 entries), so any loop over a row must use that
 * row's own length. Every row has an even count, and the second and third rows hold only zeros.
 */
private static final int[][] layoutTable = {
{0, 156, 159, 83, 359, 161},
{0, 0, 0, 0},
{0, 0, 0, 0},
{0, 116, 123, 64, 299, 153, 359, 112},
{0, 83, 129, 24, 190, 50, 250, 24, 359, 65},
{0, 128, 130, 66, 191, 90, 233, 72, 359, 125}
};

private static int highlightColor = 0xfefefe;
private static int textColor = 0x0;

/**
 * Both offsets start at 104, and within this class only the static offset accessors below change
 * them.
 */
private int centerX = 104;
private int handY = 104;

private Session session = null;
/**
 * This field is static, so every canvas shares one profile; getAudio returns it.
 */
private static Avatar profile = null;

private boolean dirty = false;
private boolean initialized = false;

private int scrollOffset2 = 0;
private int focusLevel = 1;
private int currentScreen = focusLevel;
/**
 * Field initializers run in declaration order, so currentScreen and startTime both start at 1,
 * copied from focusLevel above. Declaring either one before focusLevel would not compile, since
 * that would be a forward reference.
 */
private long startTime = focusLevel;
private int frameDelay2 = 8;

/**
 * This flag is static and shared by all canvases; isDebugMode returns it.
 */
private static boolean busy = false;
private int screenState = -1;
private static int[] iconIds = null;
private static int[] pixelBuffer = null;
private static int logoBarWidth;
private static int logoBarHeight;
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
private Image bottomBar = null;
private Image statusIcon = null;
private Image barImage = null;
private Image arrowImage = null;
private Image selectorImage = null;
private Image bustImage = null;
private static int[] spriteIds;
private static int[] passwordText;
private static int[] genderText;
private static int[] ageText;
private static int[] countryText;
private static int[][] cellRows;
private static int[][] animTable;
private static int[][] avatarFrames;

private boolean editing = false;
private boolean alertVisible;

private long messageTime;

private TextInput inputField;

public static int helpTextWidth;

private int[][] aboutText = null;

public int contentHeight;

private String headerText;

private String subtitle;

private boolean connecting2;

private boolean connected = false;

private String lastSubmitted = null;

private boolean animating = false;

private boolean historyLoaded;

private boolean actionMenuOpen = false;

private boolean bottomBarEnabled = false;

private boolean accepted = false;

private String dialogText = null;

private Vector buddies = null;

private int previousState = -1;

private int barWidth;

private int barHeight;

private int scrollX;

private int scrollY;

private int cacheClears = 0;

private int bottomBarIndex = 0;

private boolean composing = false;

private boolean hasPending = false;

private int bonus;

private Vector messages = new Vector();

private int energy;

private Avatar activeMenu = null;

private String selectedName;

private boolean blockPending = false;

/**
 * getCache hands out this same table, so entries callers add or remove show up here.
 */
private Hashtable blockedUsers = new Hashtable();

private boolean confirmLeave = false;

private boolean vibrate = false;

private boolean homeType = false;

private String caption;

private String country;

private int chatIndex = 0;

private boolean accountValid;

private int buddyIndex = 0;

private int scrollOffset = 0;

private boolean canReply = false;

private boolean aboutMode = false;

private Vector buddyList = new Vector();

private Avatar newBuddy = null;

private boolean moving = false;

private int genderIndex = 0;

private String dialogText2;

private boolean avatarLoaded = false;

private boolean avatarReady = false;

private Player player = null;

private VideoControl videoControl = null;

private boolean avatarLoaded2 = false;

private boolean avatarDirty = false;

private Image avatarImage = null;

public byte[] avatarBytes = null;

private int errorLine = 0;

private boolean logoLoaded = false;

private static int frameDelay = 1500;

public static Image setBgImage(ChatCanvas canvas, Image bgImage) {
    return canvas.selectorImage = bgImage;
}

public static Image setOverlayImage(ChatCanvas canvas, Image overlayImage) {
    return canvas.bustImage = overlayImage;
}

public static Avatar getAudio() {
    return profile;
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

public static int setSelected(ChatCanvas canvas, int selected) {
    return canvas.screenState = selected;
}

public static int getFrameDelay() {
    return frameDelay;
}

public static boolean setNeedsRedraw(ChatCanvas canvas, boolean needsRedraw) {
    return canvas.logoLoaded = needsRedraw;
}

/**
 * Passes every argument unchanged to preloadBodyImages.
 */
public static void updateArea(ChatCanvas canvas, int x, int y, int width, int height, int zero, boolean white) {
    canvas.preloadBodyImages(x, y, width, height, zero, white);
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

public static Session getScene(ChatCanvas canvas) {
    return canvas.session;
}

public static int getSelected(ChatCanvas canvas) {
    return canvas.screenState;
}

public static String getPlayerName(ChatCanvas canvas) {
    return canvas.selectedName;
}

public static boolean isLoadingDone(ChatCanvas canvas) {
    return canvas.homeType;
}

public static String getStatusText(ChatCanvas canvas) {
    return canvas.dialogText;
}

public static boolean isDirty(ChatCanvas canvas) {
    return canvas.accepted;
}

/**
 * Returns buddyList itself, so callers and this canvas see the same vector.
 */
public static Vector getEffects(ChatCanvas canvas) {
    return canvas.buddyList;
}

public static boolean isConnected(ChatCanvas canvas) {
    return canvas.aboutMode;
}

public static boolean isShowHelp(ChatCanvas canvas) {
    return canvas.animating;
}

public static int getTimer(ChatCanvas canvas) {
    return canvas.buddyIndex;
}

public static boolean setPaintPending(ChatCanvas canvas, boolean paintPending) {
    return canvas.composing = paintPending;
}

public static int setHits(ChatCanvas canvas, int hits) {
    return canvas.bottomBarIndex = hits;
}

/**
 * setSoundEnabled and isSoundEnabled both read and write confirmLeave.
 */
public static boolean setSoundEnabled(ChatCanvas canvas, boolean sound) {
    return canvas.confirmLeave = sound;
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

public static boolean setConnected(ChatCanvas canvas, boolean showMessage) {
    return canvas.aboutMode = showMessage;
}

public static String setCaption(ChatCanvas canvas, String caption) {
    return canvas.caption = caption;
}

public static boolean setVisible2(ChatCanvas canvas, boolean visible) {
    return canvas.accountValid = visible;
}

public static boolean isMuted(ChatCanvas canvas) {
    return canvas.historyLoaded;
}

public static int setCursor(ChatCanvas canvas, int cursor) {
    return canvas.previousState = cursor;
}

public static String getTitle(ChatCanvas canvas) {
    return canvas.headerText;
}

public static String getSubtitle(ChatCanvas canvas) {
    return canvas.subtitle;
}

public static String getMessage(ChatCanvas canvas) {
    return canvas.lastSubmitted;
}

/**
 * setPaused and isPaused both use dirty. Other pairs share a field in the same way:
 * setConnected/isConnected use aboutMode, setSoundOn/isSoundOn use actionMenuOpen, and
 * setShaking/isShaking use avatarLoaded.
 */
public static boolean setPaused(ChatCanvas canvas, boolean paused) {
    return canvas.dirty = paused;
}

public static long setLastTick(ChatCanvas canvas, long lastTick) {
    return canvas.messageTime = lastTick;
}

public static Image setCoverImage(ChatCanvas canvas, Image avatarImage) {
    return canvas.avatarImage = avatarImage;
}

public static boolean setFinished(ChatCanvas canvas, boolean finished) {
    return canvas.connecting2 = finished;
}

public static boolean hasFocus(ChatCanvas canvas) {
    return canvas.bottomBarEnabled;
}

public static boolean isSoundEnabled(ChatCanvas canvas) {
    return canvas.confirmLeave;
}

public static TextInput getLoader(ChatCanvas canvas) {
    return canvas.inputField;
}

public static String setStatusText(ChatCanvas canvas, String dialogText) {
    return canvas.dialogText = dialogText;
}

public static boolean setDirty(ChatCanvas canvas, boolean v) {
    return canvas.accepted = v;
}

public static boolean isLoaded(ChatCanvas canvas) {
    return canvas.editing;
}

public static boolean isPaintPending(ChatCanvas canvas) {
    return canvas.composing;
}

public static int getEnergy(ChatCanvas canvas) {
    return canvas.energy;
}

public static boolean setResetFlag(ChatCanvas canvas, boolean verified) {
    return canvas.hasPending = verified;
}

public static boolean setExitRequested(ChatCanvas canvas, boolean exitRequested) {
    return canvas.canReply = exitRequested;
}

public static String setUrl(ChatCanvas canvas, String u) {
    return canvas.dialogText2 = u;
}

public static Avatar setMusic(ChatCanvas canvas, Avatar music) {
    return canvas.activeMenu = music;
}

public static Avatar getMusic(ChatCanvas canvas) {
    return canvas.activeMenu;
}

public static boolean setShaking(ChatCanvas canvas, boolean v) {
    return canvas.avatarLoaded = v;
}

/**
 * There is no lower bound, so energy can drop below zero. Passing a negative amount raises it
 * instead. The new value is returned.
 */
public static int decreaseEnergy(ChatCanvas canvas, int energy) {
    return canvas.energy -= energy;
}

public static boolean isShaking(ChatCanvas canvas) {
    return canvas.avatarLoaded;
}

public static boolean setFading(ChatCanvas canvas, boolean v) {
    return canvas.avatarReady = v;
}

/**
 * Returns the updated energy. Int overflow wraps silently.
 */
public static int increaseEnergy(ChatCanvas canvas, int energy) {
    return canvas.energy += energy;
}

public static boolean isMoving(ChatCanvas canvas) {
    return canvas.moving;
}

public static int getSpawnDelay(ChatCanvas canvas) {
    return canvas.genderIndex;
}

public static Avatar getPlayer2(ChatCanvas canvas) {
    return canvas.newBuddy;
}

public static int getCursor(ChatCanvas canvas) {
    return canvas.previousState;
}

public static String getCaption(ChatCanvas canvas) {
    return canvas.caption;
}

public static String getSubcaption(ChatCanvas canvas) {
    return canvas.country;
}

public static int getCombo(ChatCanvas canvas) {
    return canvas.chatIndex;
}

public static int setOffsetX(ChatCanvas canvas, int panX) {
    return canvas.centerX = panX;
}

public static int setOffsetY(ChatCanvas canvas, int panY) {
    return canvas.handY = panY;
}

public static String setSubcaption(ChatCanvas canvas, String subcaption) {
    return canvas.country = subcaption;
}

public static Hashtable getCache(ChatCanvas canvas) {
    return canvas.blockedUsers;
}

public static boolean setInGame(ChatCanvas canvas, boolean blockPending) {
    return canvas.blockPending = blockPending;
}

public static int getOffsetX(ChatCanvas canvas) {
    return canvas.centerX;
}

public static int getOffsetY(ChatCanvas canvas) {
    return canvas.handY;
}

public static int getOriginX(ChatCanvas canvas) {
    return canvas.barWidth;
}

public static int getOriginY(ChatCanvas canvas) {
    return canvas.barHeight;
}

public static long getLastTick(ChatCanvas canvas) {
    return canvas.messageTime;
}

public static boolean setScrolling(ChatCanvas canvas, boolean hasFocus) {
    return canvas.avatarLoaded2 = hasFocus;
}

public static boolean isScrolling(ChatCanvas canvas) {
    return canvas.avatarLoaded2;
}

public static boolean setHovering(ChatCanvas canvas, boolean hasFocus) {
    return canvas.avatarDirty = hasFocus;
}

/**
 * This only stops the camera. Any MediaException from stopCamera passes straight to the caller.
 */
public static void initMedia(ChatCanvas canvas) throws MediaException {
    canvas.stopCamera();
}

public static Image getCoverImage(ChatCanvas canvas) {
    return canvas.avatarImage;
}

public static boolean setMuted(ChatCanvas canvas, boolean muted) {
    return canvas.historyLoaded = muted;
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
    return (int) (canvas.currentScreen += spawnCounter);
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
 * Offset changes are not clamped. Starting from 104, decreaseOffsetY by 110 leaves handY at -6.
 */
public static int decreaseOffsetY(ChatCanvas canvas, int panY) {
    return canvas.handY -= panY;
}

public static int decreaseOffsetX(ChatCanvas canvas, int panX) {
    return canvas.centerX -= panX;
}

public static int increaseOffsetX(ChatCanvas canvas, int panX) {
    return canvas.centerX += panX;
}

public static int increaseOffsetY(ChatCanvas canvas, int panY) {
    return canvas.handY += panY;
}

public static int getBoundsW(ChatCanvas canvas) {
    return canvas.scrollX;
}

public static int getBoundsH(ChatCanvas canvas) {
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
}
