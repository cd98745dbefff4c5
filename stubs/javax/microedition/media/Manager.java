/*
 * Stand-in for the phone camera behind JSR-135's javax.microedition.media.Manager: MicroEmulator's
 * Manager gives no player for the capture:// locators, so this one answers them with a camera
 * Player whose VideoControl takes a snapshot, a PNG made on the spot from a generated picture.
 * It comes before microemu-midp on the class path. Other locators are refused.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

public final class Manager {

    private Manager() {
    }

    /**
     * A null locator throws NullPointerException here, where JSR-135's Manager throws
     * IllegalArgumentException.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://"))
            throw new MediaException("No player for " + locator);
        return new Camera(locator);
    }

    static final class Camera implements Player, VideoControl {

        static final int WIDTH = 48, HEIGHT = 64;

        private final String locator;
        private int state = UNREALIZED;
        private int shots;

        Camera(String locator) {
            this.locator = locator;
        }

        public void realize() {
            state = REALIZED;
        }

        public void prefetch() {
            state = PREFETCHED;
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        /**
         * Later calls still change the state after close(), whereas a closed JSR-135 Player throws
         * IllegalStateException from most methods.
         */
        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "image/png";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped, so no STARTED or STOPPED events reach them, unlike with a JSR-135
         * Player.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public Control getControl(String type) {
            return type.endsWith("VideoControl") ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) {
        }

        public void setDisplayFullScreen(boolean full) {
        }

        public void setVisible(boolean visible) {
        }

        public int getSourceWidth() {
            return WIDTH * 4;
        }

        public int getSourceHeight() {
            return HEIGHT * 4;
        }

        /** A picture of what the camera sees: a sky, a ground and a sun that moves with each shot. */
        public byte[] getSnapshot(String type) throws MediaException {
            // The type argument is ignored, so even a format that JSR-135 would reject still
            // yields PNG bytes.
            if (state != STARTED)
                throw new MediaException("The camera " + locator + " is not running");
            BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(new Color(0x87CEEB));
            g.fillRect(0, 0, WIDTH, HEIGHT);
            g.setColor(new Color(0x3A7D44));
            g.fillRect(0, HEIGHT * 2 / 3, WIDTH, HEIGHT / 3);
            g.setColor(Color.YELLOW);
            g.fillOval(4 + shots++ * 7 % (WIDTH - 12), 4, 8, 8);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", png);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return png.toByteArray();
        }
    }
}
