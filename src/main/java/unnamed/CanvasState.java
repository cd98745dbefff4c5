/*
 * Maps text to glyph codes through a character table read once from a resource. One instance is
 * shared through the static setCurrent and current, so BitmapFont.stringWidth can encode without
 * being handed the table. setCurrent must run before any font measures a String.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The character table shared by both bitmap fonts. The charset resource lists the characters in
 * glyph order, and the n-th character (counting from 1) has glyph code n; code 0 is padding.
 * Encoded text packs four glyph codes into each int, the first character in the low byte.
 */
public final class CanvasState {

	private static CanvasState current;

	private final String charset;

	/**
	 * With utf set the resource holds writeUTF records, otherwise one byte per character.
	 */
	public CanvasState(String resource, boolean utf) throws IOException {
		InputStream stream = getClass().getResourceAsStream(resource);
		if (stream == null)
			throw new IOException(resource);
		DataInputStream in = new DataInputStream(stream);
		StringBuffer chars = new StringBuffer();
		// Reading ends only at end of stream, which the EOFException marks. Any other IOException
		// propagates out of the constructor.
		try {
			while (true)
				chars.append(utf ? in.readUTF() : String.valueOf((char) in.readUnsignedByte()));
		} catch (EOFException end) {
		}
		in.close();
		charset = chars.toString();
	}

	public static void setCurrent(CanvasState state) {
		current = state;
	}

	static CanvasState current() {
		return current;
	}

	/**
	 * A character missing from the charset becomes '?'; null encodes as empty text.
	 */
	public int[] encode(String text) {
		if (text == null)
			return new int[0];
		int[] codes = new int[(text.length() + 3) / 4];
		for (int i = 0; i < text.length(); i++) {
			// indexOf finds the first occurrence, so a character listed twice always gets its
			// first code. A missing character gives 0 at this point.
			int code = charset.indexOf(text.charAt(i)) + 1;
			// If '?' is missing as well, the code stays 0 and the character encodes as padding.
			if (code == 0)
				code = charset.indexOf('?') + 1;
			// Each code takes one byte, first character lowest. "ab" with codes 1 and 2 packs as
			// 0x0201 in one int.
			codes[i >> 2] |= (code & 255) << ((i & 3) << 3);
		}
		return codes;
	}
}
