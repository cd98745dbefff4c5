/*
 * Stand-in for the JSR-135 interface javax.microedition.media.control.VideoControl, which
 * microemu-midp lacks. Only the members the chat canvas and its tasks call are declared.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * This extends Control directly, whereas JSR-135's VideoControl extends GUIControl, so
 * USE_GUI_PRIMITIVE is absent.
 */
public interface VideoControl extends Control {

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);

    int getSourceWidth();

    int getSourceHeight();

    byte[] getSnapshot(String imageType) throws MediaException;
}
