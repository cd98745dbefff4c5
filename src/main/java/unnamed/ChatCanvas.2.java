package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import looksoft.Main;

public final class ChatCanvas extends FullCanvas {

    public static int idleLimit = 750;
    public static boolean cursorBlink = false;
    private int centerX = 104;
    private boolean moving = false;
    
    public static boolean debugMode = false;
    private static int[][] mapData;
    private boolean logoLoaded = false;
    // Ground line of each environment as x, y point pairs
    private static int[][] layoutTable =                    {
            {0,     156, 159,    83,             359, 161},
            {0,     0, 0,    0},
            {0,     0, 0,    0},
            {0,     116, 123,    64,             299, 153,    359, 112},
            {0,    83,  129,  24,           190, 50,  250, 24,  359, 65},
                    {0,    128,  130,  66,           191, 90,  233, 72,  359, 125},
    };

    private static int highlightColor = 0xfefefe;
    private static int textColor = 0x000000;
    private int focusLevel = 1;
    /**
     * Field initialisers run in declaration order, so this reads focusLevel as 1, as does
     * startTime below.
     */
    private int currentScreen = focusLevel;
    private BitmapFont font;
    private static BitmapFont font2;

    private int scrollX;
    private int scrollY;
    private int barTop;
    private int scrollOffset = 0;
    private int scrollOffset3 = 0;
    private static String dataPath;
    private Avatar newBuddy = null;
    private boolean dirty = false;
    private static int iconWidth;
    private boolean connected = false;
    public boolean connecting;
    private boolean connecting2;
    private String errorMessage = null;
    private String errorText = null;
    private int buddyCount = 0;
    private boolean hasPending = false;
    private boolean emptyList = false;
    private static int[] loadingText;
    private static int[] iconIds = null;
    private static int[] pixelBuffer = null;
    private static int logoBarWidth;
    private static int logoBarHeight;
    private long startTime = focusLevel;
    private static boolean busy = false;
    private boolean accountValid;
    private Image barImage = null;
    
    private Localizer canvasState;
    private int currentIcon = 0;
    private int menuIndex = 0;
    private int buddyIndex = 0;
    private boolean composing = false;
    private boolean editing = false;
    private static Avatar profile = null;
    private Session session = null;
    private Vector buddyList = new Vector();
    private Vector rooms = null;
    private Hashtable users = null;
    private int frameDelay2 = 8;
    private int animFrame = 0;
    private long animStart = 0L;
    private int countryIndex = 0;
    private static int[][] countryNames;
    
    private int screenState = -1;
    private boolean showBack = false;

    private int environmentId;

    private int avatarPointerX;
    private int avatarPointerY;
    private int avatarPointerWidth;
    private int avatarPointerHeight;
    private int savedBoundsX;
    private int savedBoundsY;
    private int savedBoundsWidth;
    private int savedBoundsHeight;
    private int loadProgress = 0;
    
    
    private void drawLogo(Graphics g) {
        System.gc();
        if (logoLoaded && loadImage("gw-logo") != null) {
            g.setColor(0x4f9fb1);
            g.fillRect(0, 0, 208, 208);
            int y = 0;
            if (loadProgress >= 100) {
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
                g.fillRect(104 - logoBarWidth, y + 104 + logoBarHeight - 1 + 2 + 1, ((logoBarWidth << 1) * loadProgress) / 100, logoBarHeight);
            }
        } else {
            g.setColor(0x4f9fb1);
            g.fillRect(0, 0, 208, 208);
            // Anchor 3 is HCENTER | VCENTER.
            g.drawImage(loadImage("gw-logo"), 104, 69, 3);
            final String src = "By Nimbus Software Ltd. www.nimbussoft.example";
            g.setColor(highlightColor);
            // The credit is wrapped at 187 pixels and centred vertically on y = 156.
            drawCenteredLines(g, BitmapFont.wrapText(canvasState.translate(src), 187, font), 104, 104 + 52, font, true, 1);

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

    private static void drawImageRegion(Graphics g, Image srcImg, int x, int y, int width, int height, int align) {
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
            font.drawLine(g, lines[j], x, cy + (j * (font.lineHeight + linesy)), 17);
        }
    }
    private static void drawLines(Graphics g, int[][] lines, int x, int y, BitmapFont font, int linesy) {
        int cy = y;
        for (int j = 0; j < lines.length; j++) {
            font.drawLine(g, lines[j], x, cy + (j * (font.lineHeight + linesy)), 20);
        }
    }

    private static void drawCenteredLine(Graphics g, int[] lines, int x, int y, BitmapFont font, boolean drawate, int linesy) {
        int cy = !drawate ? y : ((y - (((font.lineHeight + linesy) * lines.length) / 2)));
        font.drawLine(g, lines, x, cy, 17);
    }

    private void drawWrappedText(Graphics graphics, String line, BitmapFont font, int x, int y, boolean wrap) {
        if (!wrap) {
            font.drawLine(graphics, canvasState.translate(line), x, y, 20);
        } else {
            // Wrapped text is cut at 166 pixels and drawn downward from y without vertical
            // centring.
            drawCenteredLines(graphics, BitmapFont.wrapText(canvasState.translate(line), 166, font), x, y, font, false, 0);
        }
    }

    private void drawTextRight(Graphics g, String line, BitmapFont font, int x, int y) {
        // Anchor 24 is TOP | RIGHT, so x is the right edge of the text.
        font.drawLine(g, canvasState.translate(line), x, y, 24);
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
                f.drawLine(g, lines[j], x, y + (j * (f.lineHeight + linesy)) - animFrame, 20);
            } else {
                f.drawLine(g, lines[j], x, y + (j * (f.lineHeight + linesy)), 20);
            }
        }
    }

    // Remainder that stays non-negative for negative values
    private static int mod(int value, int divisor) {
        if (value >= 0) {
            return value % divisor;
        }
        // Adds whole multiples of divisor until the value is non-negative. For example, mod(-7, 3)
        // gives -7 + (7/3 + 1) * 3 = 2, and 2 % 3 = 2.
        return (value + (-value / divisor + 1) * divisor) % divisor;
    }

    // True when the point lies below the ground line of the current environment
    private boolean isBelowGroundLine(int x, int y) {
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
        font2.drawLine(g, text, x + 1, y + 1, anchor);
        font2.drawLine(g, text, x - 1, y, anchor);
        font2.drawLine(g, text, x + 1, y, anchor);
        font2.drawLine(g, text, x, y - 1, anchor);
        font2.drawLine(g, text, x, y + 1, anchor);
        font2.drawLine(g, text, x - 1, y - 1, anchor);
        font2.drawLine(g, text, x - 1, y + 1, anchor);
        font2.drawLine(g, text, x + 1, y - 1, anchor);
        font2.drawLine(g, text, x + 1, y + 1, anchor);
        g.setColor(color);
        font2.drawLine(g, text, x, y, anchor);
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
            font.drawLine(g, mapData[j], 69, 36 + (j * 19), 20);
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
                        profile.offsetX = 0;
                        profile.offsetY = 0;
                        profile.mirrored = false;
                        profile.hidden = false;
                        profile.setMirrored(false);
                        profile.posX = 104 - (profile.getWidth() >> 1);
                        // Centres the avatar horizontally and vertically inside the square's band,
                        // which ends at y = 182.
                        profile.posY = 182 - barImage.getHeight() + ((barImage.getHeight() - profile.getHeight()) / 2);
                        savedBoundsY = profile.boundsY;
                        savedBoundsX = profile.boundsX;
                        savedBoundsWidth = profile.boundsWidth;
                        savedBoundsHeight = profile.boundsHeight;
                        // The pointer starts on the avatar's saved bounds.
                        avatarPointerY = savedBoundsY;
                        avatarPointerX = savedBoundsX;
                        avatarPointerWidth = savedBoundsWidth;
                        avatarPointerHeight = savedBoundsHeight;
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
                            if ("".equals(profile.nickname) || "".equals(profile.password) || !isEnabled()) {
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
                            if ("".equals(profile.nickname) || "".equals(profile.password)) {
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
                        barTop = 208 - loadImage("menu_background").getHeight() - loadImage("bottom_bar").getHeight();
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
                            if ("".equals(profile.nickname) || "".equals(profile.password)) {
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
                        barTop = 208 - loadImage("menu_background").getHeight() - loadImage("bottom_bar").getHeight();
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
                        barTop = 208 - loadImage("menu_background").getHeight() - loadImage("bottom_bar").getHeight();
                        screenState = 10;
                        repaint();
                        break;
                    case 3:
                        scrollX = 0;
                        scrollY = 0;
                        profile.posX = 95;
                        profile.posY = 81;
                        editing = false;
                        countryIndex = countryNames.length - 1;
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
}
