/*
 * Builds a String from key presses. Repeating the same digit key replaces the last character with
 * the next letter of that key, cycling round. Any other key, or a pause longer than PAUSE, fixes
 * the letter. The pause is only checked inside handleKey and update, so a letter is committed only
 * when one of them runs after it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * Phone-keypad text entry. Pressing a digit key repeatedly within PAUSE ms cycles through its
 * letters; a pause or another key commits the letter. In mode TextField.NUMERIC (2) the digit keys
 * type digits. Other printable key codes (a full keyboard) are typed as they are.
 */
public final class TextInput {

	/**
	 * Indexed by the key's digit, and each entry ends with the digit itself. Presses of 2 give a,
	 * b, c, then 2, and the fifth press wraps back to a.
	 */
	private static final String[] KEYS = { " 0", ".,?!'-@:;/1", "abc2", "def3", "ghi4", "jkl5",
			"mno6", "pqrs7", "tuv8", "wxyz9" };

	private static final long PAUSE = 1000L;

	public String text;
	public int mode;

	private int pendingKey = -1;
	private int pendingIndex;
	private long pressed;

	public TextInput(String text) {
		this(text, TextField.ANY);
	}

	public TextInput(String text, int mode) {
		this.text = text == null ? "" : text;
		this.mode = mode;
	}

	public void handleKey(int keyCode) {
		update();
		// KEY_NUM0 to KEY_NUM9 are the codes of '0' to '9', so the digit's index is the code minus
		// KEY_NUM0.
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && mode != TextField.NUMERIC) {
			String letters = KEYS[keyCode - Canvas.KEY_NUM0];
			if (keyCode == pendingKey) {
				pendingIndex = (pendingIndex + 1) % letters.length();
				// The previous press added exactly one character, and this replaces it.
				text = text.substring(0, text.length() - 1) + letters.charAt(pendingIndex);
			} else {
				pendingKey = keyCode;
				pendingIndex = 0;
				text += letters.charAt(0);
			}
			pressed = System.currentTimeMillis();
		} else if (keyCode >= 32 && (mode != TextField.NUMERIC || keyCode >= Canvas.KEY_NUM0
				&& keyCode <= Canvas.KEY_NUM9)) {
			pendingKey = -1;
			text += (char) keyCode;
		} else {
			// Control codes and refused keys only end the pending letter.
			pendingKey = -1;
		}
	}

	/**
	 * Commits the pending letter once the pause has passed.
	 */
	public void update() {
		if (pendingKey != -1 && System.currentTimeMillis() - pressed > PAUSE)
			pendingKey = -1;
	}

	public void deleteChar() {
		// Clearing the pending key makes the next press of the same digit start a new letter
		// instead of changing a letter before the deleted one.
		pendingKey = -1;
		if (text.length() > 0)
			text = text.substring(0, text.length() - 1);
	}
}
