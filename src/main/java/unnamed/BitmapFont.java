/*
 * Loads a one-bit glyph strip and draws text that CanvasState has encoded as glyph codes packed
 * four per int. The constructor records each glyph's advance and its x offset in the strip, then
 * unpacks the bits into a mask. Drawing copies each glyph's region from a copy of the strip in the
 * current colour, built once per colour and cached. wrapLines uses the same advances to split
 * encoded text into lines and returns them packed the same way.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font for the glyph codes of CanvasState. The .font resource holds the line height, the
 * number of glyphs, one advance width per glyph, then the glyphs side by side as a one-bit mask,
 * row by row. Text is drawn in the Graphics' current colour.
 */
public final class BitmapFont {

	/**
	 * Assigned from outside. Until then both are 0, which is also the padding code.
	 */
	public static int spaceCode;
	public static int lineBreakCode;

	public final int lineHeight;

	private final int[] advance;
	/**
	 * offset[i] is the sum of the advances of the glyphs before i. Advances 5, 3 and 6 give
	 * offsets 0, 5 and 8 and a strip 14 wide.
	 */
	private final int[] offset;
	private final int[] mask;
	private final int stripWidth;
	private final Hashtable strips = new Hashtable();

	public BitmapFont(String resource) throws IOException {
		InputStream stream = getClass().getResourceAsStream(resource);
		if (stream == null)
			throw new IOException(resource);
		DataInputStream in = new DataInputStream(stream);
		lineHeight = in.readUnsignedByte();
		int count = in.readUnsignedShort();
		advance = new int[count];
		offset = new int[count];
		int x = 0;
		for (int i = 0; i < count; i++) {
			advance[i] = in.readUnsignedByte();
			offset[i] = x;
			x += advance[i];
		}
		stripWidth = x;
		mask = new int[stripWidth * lineHeight];
		// Each mask row is padded to whole bytes, most significant bit first. A 14-pixel strip has
		// 2 bytes per row, and the bound on k skips the last two bits of the second byte.
		int rowBytes = (stripWidth + 7) / 8;
		for (int y = 0; y < lineHeight; y++)
			for (int b = 0; b < rowBytes; b++) {
				int bits = in.readUnsignedByte();
				for (int k = 0; k < 8 && b * 8 + k < stripWidth; k++)
					if ((bits & (128 >> k)) != 0)
						mask[y * stripWidth + b * 8 + k] = 1;
			}
		in.close();
	}

	private static int glyph(int[] codes, int i) {
		// Byte i of packed text. For example, i 5 is in int 1, at bits 8 to 15.
		return codes[i >> 2] >> ((i & 3) << 3) & 255;
	}

	private int width(int code) {
		return code == lineBreakCode || code >= advance.length ? 0 : advance[code];
	}

	public int textWidth(int[] codes) {
		int w = 0;
		for (int i = 0; i < codes.length * 4; i++)
			w += width(glyph(codes, i));
		return w;
	}

	public int stringWidth(String text) {
		return textWidth(CanvasState.current().encode(text));
	}

	public void drawText(Graphics g, int[] codes, int x, int y) {
		drawText(g, codes, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public void drawText(Graphics g, int[] codes, int x, int y, int anchor) {
		// Anchors are applied by hand because every glyph is drawn top-left with drawRegion.
		// BASELINE is handled the same way as BOTTOM.
		if ((anchor & Graphics.HCENTER) != 0)
			x -= textWidth(codes) / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= textWidth(codes);
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= lineHeight;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= lineHeight / 2;
		// The strip is looked up once per call by the current colour. Changing colour between
		// calls therefore needs, and builds, another strip.
		Image strip = strip(g.getColor());
		for (int i = 0; i < codes.length * 4; i++) {
			int code = glyph(codes, i);
			int w = width(code);
			// Spaces and zero-width codes move x on without drawing anything.
			if (w > 0 && code != spaceCode)
				g.drawRegion(strip, offset[code], 0, w, lineHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += w;
		}
	}

	// The glyph strip in one colour, made on first use of that colour.
	private Image strip(int color) {
		// The cache is keyed by the colour int and never cleared, so every distinct colour used
		// keeps its own strip for as long as the font lives.
		Integer key = new Integer(color);
		Image strip = (Image) strips.get(key);
		if (strip == null) {
			int[] argb = new int[mask.length];
			for (int i = 0; i < mask.length; i++)
				argb[i] = mask[i] == 0 ? 0 : 0xFF000000 | color;
			strip = Image.createRGBImage(argb, stripWidth, lineHeight, true);
			strips.put(key, strip);
		}
		return strip;
	}

	/**
	 * Breaks the text into lines no wider than maxWidth, at spaces, and always at lineBreakCode.
	 * A word wider than a line is cut. There is always at least one line.
	 */
	public static int[][] wrapLines(int[] codes, int maxWidth, BitmapFont f) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();
		int lineWidth = 0;
		int wordWidth = 0;
		int n = codes.length * 4;
		for (int i = 0; i <= n; i++) {
			// One position past the end counts as a line break, which flushes the last word and
			// line.
			int code = i < n ? glyph(codes, i) : lineBreakCode;
			// Padding bytes are skipped.
			if (code == 0)
				continue;
			if (code != spaceCode && code != lineBreakCode) {
				// A word that alone would exceed maxWidth is cut. The current line, if any, is
				// emitted first, then the part of the word so far goes out as a line of its own.
				// With maxWidth 10 and letters 4 wide, "abc" becomes "ab", and "c" continues the
				// word.
				if (wordWidth + f.width(code) > maxWidth && word.length() > 0) {
					if (line.length() > 0)
						lines.addElement(line.toString());
					line.setLength(0);
					lineWidth = 0;
					lines.addElement(word.toString());
					word.setLength(0);
					wordWidth = 0;
				}
				// Glyph codes are kept as chars in the buffers, one char per code.
				word.append((char) code);
				wordWidth += f.width(code);
				continue;
			}
			// At a space or a break the whole word is placed. It goes on this line if it fits;
			// otherwise the line so far is emitted and the word starts the next one. Trailing
			// spaces count in lineWidth here but are trimmed below.
			if (line.length() > 0 && lineWidth + wordWidth > maxWidth) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(word);
			lineWidth += wordWidth;
			word.setLength(0);
			wordWidth = 0;
			if (code == spaceCode) {
				line.append((char) code);
				lineWidth += f.width(code);
			} else if (i < n || line.length() > 0 || lines.isEmpty()) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
		}
		int[][] packed = new int[lines.size()][];
		for (int k = 0; k < packed.length; k++) {
			String s = (String) lines.elementAt(k);
			int end = s.length();
			// Trailing spaces are dropped before packing, so "hi " packs as two codes in one int.
			while (end > 0 && s.charAt(end - 1) == spaceCode)
				end--;
			packed[k] = new int[(end + 3) / 4];
			for (int i = 0; i < end; i++)
				packed[k][i >> 2] |= s.charAt(i) << ((i & 3) << 3);
		}
		return packed;
	}
}
