/*
 * Starts the chat client once. The first startApp builds the ChatCanvas and fills its settings
 * map. It then loads the stored profile, buddies, blocks, avatar look and texts, and shows and
 * reloads the canvas. The only other screen is a native text box for the own profile's
 * description; its commands copy the text back (OK only) and return to the canvas.
 */
package looksoft;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatCanvas;

/**
 * The MIDlet: creates the chat canvas once, loads its strings and stores, and shows it.
 */
public class Main extends MIDlet implements CommandListener {

	/**
	 * Set in startApp before the canvas is built, so anything running from the ChatCanvas
	 * constructor onwards can reach this MIDlet.
	 */
	public static Main currentMidlet;

	private ChatCanvas canvas;
	private TextBox textBox;
	private final Command ok = new Command("OK", Command.OK, 1);
	private final Command back = new Command("Back", Command.BACK, 1);

	protected void startApp() {
		// startApp runs again after every pause, so this guard keeps the canvas and its loaded
		// state from being made twice.
		if (canvas != null)
			return;
		currentMidlet = this;
		canvas = new ChatCanvas(this);
		// The loaded strings go into imageCache, which Session.open later reads as a Hashtable for
		// SERVER_ADDRESS. This therefore has to happen before any connection is opened.
		canvas.imageCache = canvas.loadStrings();
		ChatCanvas.loadProfile();
		canvas.loadBuddyList();
		canvas.loadBlockList();
		ChatCanvas.loadAvatarLook();
		canvas.loadTexts();
		Display.getDisplay(this).setCurrent(canvas);
		canvas.reload();
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	/**
	 * 0 opens a native text box for the profile's description; any other value shows the canvas.
	 */
	public void changeDisplay(int screen) {
		if (screen == 0) {
			// The description is limited to 256 characters of free text.
			textBox = new TextBox("Description", canvas.getProfile().description, 256, TextField.ANY);
			textBox.addCommand(ok);
			textBox.addCommand(back);
			textBox.setCommandListener(this);
			Display.getDisplay(this).setCurrent(textBox);
		} else
			Display.getDisplay(this).setCurrent(canvas);
	}

	public void commandAction(Command command, Displayable displayable) {
		// OK and Back both arrive here. Only OK stores the typed text, and either way the canvas
		// is shown again.
		if (command == ok)
			canvas.getProfile().description = textBox.getString();
		changeDisplay(1);
	}
}
