package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout constants assume a 208x208 screen.
 */
public final class ChatCanvas extends FullCanvas {
    private static final int[][] layoutTable = {{0, 156, 159, 83, 359, 161}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 116, 123, 64, 299, 153, 359, 112}, {0, 83, 129, 24, 190, 50, 250, 24, 359, 65}, {0, 128, 130, 66, 191, 90, 233, 72, 359, 125}};
    private static int highlightColor = 0xFEFEFE;
    private static int textColor = 0x00;
    public Hashtable imageCache = new Hashtable();

    private int centerX = 104;
    public static boolean cursorBlink = false;
    private BitmapFont font;
    private static BitmapFont font2;
    private CanvasState canvasState;
    private boolean dirty = false;
    private int focusLevel = 1;
    private static int[] pixelBuffer = null;
    private Image bottomBar = null;
    private Image statusIcon = null;
    private static int[] ageText;
    private static int iconSize;
    private int scrollOffset3 = 0;
    private int environmentId;
    private int scrollX;
    private int scrollY;
    private Hashtable imageCache2 = new Hashtable();
    private int cacheClears = 0;
    private int menuY;
    private Avatar activeMenu = null;
    private Hashtable blockedUsers = new Hashtable();
    private Vector rooms = null;
    private int detailScroll = 0;
    private boolean atTop = false;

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
        drawCenteredLine(graphics, canvasState.toGlyphs("My Home"), 112, 13 + labelY, ChatCanvas.font2, false, 0);
        drawCenteredLine(graphics, canvasState.toGlyphs("Make new room"), 112, 35 + labelY, ChatCanvas.font2, false, 0);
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
                drawClippedImage(graphics, loadImage("rooms_icons"), 24, 13 + row * 22 + iconY, iconSize, loadImage("rooms_icons").getHeight(), room.iconIndex * iconSize, 0);
                drawCenteredLine(graphics, canvasState.toGlyphs(room.name), 112, 13 + row * 22 + labelY, labelFont, false, 0);
                drawCenteredLine(graphics, canvasState.toGlyphs("" + room.userCount), 173, 13 + row * 22 + labelY, labelFont, false, 0);
                drawCenteredLine(graphics, canvasState.toGlyphs("" + room.maxUsers), 190, 13 + row * 22 + labelY, labelFont, false, 0);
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
            graphics.setClip(0, menuY, 208, 208 - menuY - loadImage("bottom_bar").getHeight() - loadImage("menu_background").getHeight());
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
            drawWrappedText(graphics, activeMenu.location, textFont, 104, menuY + 13 + 2 * font.lineHeight + 1 + detailScroll, false);
            textFont.drawGlyphs(graphics, ageText, 104, menuY + 13 + 3 * font.lineHeight + 1 + detailScroll);
            // The value starts at 10/9 of the label width. For example, a 45 px label puts it 50
            // px after x = 104.
            drawWrappedText(graphics, new StringBuffer().append(" ").append(activeMenu.age).toString(), textFont, 104 + 10 * textFont.glyphsWidth(ageText) / 9, menuY + 13 + 3 * font.lineHeight + 1 + detailScroll, false);
            // The description wraps at 199 px and starts below the photo or placeholder height.
            int[][] lines = BitmapFont.wrapLines(canvasState.toGlyphs(activeMenu.description), 199, textFont);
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
        boolean active = avatar.isActive();
        int style = avatar.style;
        boolean male = avatar.male;
        // World coordinates are shifted by the scroll position and pushed below the top bar to
        // give screen positions.
        int height = loadImage("top_bar").getHeight();
        if (active) {
            // Layers are painted body, shirt, hair, legs, so each later layer covers the earlier
            // ones. Only a missing body is logged.
            if (!avatar.mirrored) {
                Image image;
                if ((image = getBodyImage(style, avatar.bodyType, male)) != null) {
                    drawClippedImage(graphics, image, avatar.posX + avatar.bodyOffsetX() - scrollX, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX(), 0);
                } else {
                    System.err.println("body NULL");
                }
                Image image1;
                if ((image1 = getShirtImage(style, avatar.shirtType, male)) != null) {
                    drawClippedImage(graphics, image1, avatar.posX + avatar.shirtOffsetX() - scrollX, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), image1.getHeight(), avatar.shirtFrameX(), 0);
                }
                Image image2;
                if ((image2 = getHairImage(style, avatar.hairType, male)) != null) {
                    drawClippedImage(graphics, image2, avatar.posX + avatar.hairOffsetX() - scrollX, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), image2.getHeight(), avatar.hairFrameX(), 0);
                }
                Image image3;
                if ((image3 = getLegsImage(style, avatar.legsType, male)) != null) {
                    drawClippedImage(graphics, image3, avatar.posX + avatar.legsOffsetX() - scrollX, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), image3.getHeight(), avatar.legsFrameX(), 0);
                }
                return;
            }
            // The mirrored path subtracts each part offset, adds 17, and uses the seven-argument
            // drawClippedImage overload.
            Image image;
            if ((image = getBodyImage(style, avatar.bodyType, male)) != null) {
                drawClippedImage(graphics, image, avatar.posX - avatar.bodyOffsetX() - scrollX + 17, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX());
            }
            Image image1;
            if ((image1 = getShirtImage(style, avatar.shirtType, male)) != null) {
                drawClippedImage(graphics, image1, avatar.posX - avatar.shirtOffsetX() - scrollX + 17, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), image1.getHeight(), avatar.shirtFrameX());
            }
            Image image2;
            if ((image2 = getHairImage(style, avatar.hairType, male)) != null) {
                drawClippedImage(graphics, image2, avatar.posX - avatar.hairOffsetX() - scrollX + 17, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), image2.getHeight(), avatar.hairFrameX());
            }
            Image image3;
            if ((image3 = getLegsImage(style, avatar.legsType, male)) != null) {
                drawClippedImage(graphics, image3, avatar.posX - avatar.legsOffsetX() - scrollX + 17, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), image3.getHeight(), avatar.legsFrameX());
            }
            return;
        }
        // Inactive, unmirrored avatars are always drawn from set 0, and shirt, hair and legs take
        // their height from the avatar rather than from the image.
        if (!avatar.mirrored) {
            Image image;
            if ((image = getBodyImage(0, avatar.bodyType, male)) != null) {
                drawClippedImage(graphics, image, avatar.posX + avatar.bodyOffsetX() - scrollX, avatar.posY - scrollY + height + avatar.bodyOffsetY(), avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX(), 0);
            }
            Image image1;
            if ((image1 = getShirtImage(0, avatar.shirtType, male)) != null) {
                drawClippedImage(graphics, image1, avatar.posX + avatar.shirtOffsetX() - scrollX, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), avatar.shirtHeight(), avatar.shirtFrameX(), 0);
            }
            Image image2;
            if ((image2 = getHairImage(0, avatar.hairType, male)) != null) {
                drawClippedImage(graphics, image2, avatar.posX + avatar.hairOffsetX() - scrollX, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), avatar.hairHeight(), avatar.hairFrameX(), 0);
            }
            Image image3;
            if ((image3 = getLegsImage(0, avatar.legsType, male)) != null) {
                drawClippedImage(graphics, image3, avatar.posX + avatar.legsOffsetX() - scrollX, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), avatar.legsHeight(), avatar.legsFrameX(), 0);
            }
            return;
        }
        Image image;
        if ((image = getBodyImage(style, avatar.bodyType, male)) != null) {
            drawClippedImage(graphics, image, avatar.posX - avatar.bodyOffsetX() - scrollX + 17, avatar.posY - scrollY + height, avatar.bodyWidth(), image.getHeight(), avatar.bodyFrameX());
        }
        Image image1;
        if ((image1 = getShirtImage(style, avatar.shirtType, male)) != null) {
            drawClippedImage(graphics, image1, avatar.posX - avatar.shirtOffsetX() - scrollX + 17, avatar.posY + avatar.shirtOffsetY() - scrollY + height, avatar.shirtWidth(), image1.getHeight(), avatar.shirtFrameX());
        }
        Image image2;
        if ((image2 = getHairImage(style, avatar.hairType, male)) != null) {
            drawClippedImage(graphics, image2, avatar.posX - avatar.hairOffsetX() - scrollX + 17, avatar.posY + avatar.hairOffsetY() - scrollY + height, avatar.hairWidth(), image2.getHeight(), avatar.hairFrameX());
        }
        Image image3;
        if ((image3 = getLegsImage(style, avatar.legsType, male)) != null) {
            drawClippedImage(graphics, image3, avatar.posX - avatar.legsOffsetX() - scrollX + 17, avatar.posY + avatar.legsOffsetY() - scrollY + height, avatar.legsWidth(), image3.getHeight(), avatar.legsFrameX());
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
            Exception ex = e;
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
                    IOException ex = e;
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
}
