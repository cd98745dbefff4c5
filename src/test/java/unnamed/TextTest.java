/*
 * Loads the charset and the small bitmap font once, then checks the text layer the screens draw
 * with. encode packs glyph codes four to an int. BitmapFont measures and wraps those packed lines,
 * using the space and line break codes that load reads from the charset. TextInput turns keypad
 * presses into text by multi-tap. decode turns a packed line back into '#' for glyphs and ' ' for
 * spaces, so wraps can be compared by shape alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text rules the screens rest on: glyph encoding, widths and wrapping with the shipped fonts,
 * and keypad entry.
 */
public class TextTest {

	static CanvasState charset;
	static BitmapFont small;

	@BeforeClass
	public static void load() throws Exception {
		charset = new CanvasState("/charset.txt.JUTF", true);
		CanvasState.setCurrent(charset);
		small = new BitmapFont("/ls_12.font");
		// The space and the backslash are encoded together. The first byte gives spaceCode and the
		// second gives the backslash's code, which serves as lineBreakCode.
		int[] codes = charset.encode(" \\*");
		BitmapFont.spaceCode = codes[0] & 255;
		BitmapFont.lineBreakCode = codes[0] >> 8 & 255;
	}

	static String decode(int[] line) {
		StringBuffer s = new StringBuffer();
		// Each int holds four bytes, lowest first. For example, i = 5 reads int 1 shifted right by
		// 8. Zero bytes are padding and are skipped.
		for (int i = 0; i < line.length * 4; i++) {
			int code = line[i >> 2] >> ((i & 3) << 3) & 255;
			if (code == BitmapFont.spaceCode)
				s.append(' ');
			else if (code != 0)
				s.append('#');
		}
		return s.toString();
	}

	@Test
	public void encodePacksFourGlyphsPerIntLowByteFirst() {
		int[] ab = charset.encode("ab");
		int a = charset.encode("a")[0];
		int b = charset.encode("b")[0];
		assertEquals(1, ab.length);
		assertEquals(a | b << 8, ab[0]);
		assertEquals(2, charset.encode("abcde").length);
		assertEquals(0, charset.encode(null).length);
		// A glyph the charset lacks encodes as '?'.
		assertEquals(charset.encode("?")[0], charset.encode("\u4e2d")[0]);
		assertTrue(BitmapFont.spaceCode != BitmapFont.lineBreakCode);
		// At least one of the two non-ASCII characters has a code of its own rather than '?'.
		assertTrue(charset.encode("\u0105\u2019")[0] != charset.encode("??")[0]);
	}

	@Test
	public void widthsAddUpAndSkipTheLineBreak() {
		int w = small.stringWidth("Hello");
		assertTrue(w > 0 && small.lineHeight == 12);
		assertEquals(w + small.stringWidth(" world"), small.stringWidth("Hello world"));
		// The backslash is a line break and adds no width.
		assertEquals(small.stringWidth("ab"), small.stringWidth("a\\b"));
		assertEquals(0, small.textWidth(new int[0]));
		assertTrue(small.stringWidth("W") > small.stringWidth("i"));
	}

	@Test
	public void wrapBreaksAtSpacesWithinTheWidth() {
		String text = "one two three four five six seven";
		int max = small.stringWidth("one two three");
		int[][] lines = BitmapFont.wrapLines(charset.encode(text), max, small);
		assertTrue(lines.length > 2);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(small.textWidth(lines[i]) <= max);
			joined.append(i > 0 ? " " : "").append(decode(lines[i]));
		}
		// Joining the lines with single spaces restores the text, so each break consumes exactly
		// one space.
		assertEquals(decode(charset.encode(text)), joined.toString());
		assertEquals("### ### #####", decode(lines[0]));
	}

	@Test
	public void wrapForcesBreaksCutsLongWordsAndKeepsOneLine() {
		int[][] lines = BitmapFont.wrapLines(charset.encode("ab\\cd"), 200, small);
		assertEquals(2, lines.length);
		assertEquals("##", decode(lines[1]));
		// Two breaks in a row give three lines, the middle one empty.
		assertEquals(3, BitmapFont.wrapLines(charset.encode("a\\\\b"), 200, small).length);
		int[][] cut = BitmapFont.wrapLines(charset.encode("abcdefghijklmnop"), small.stringWidth("abcd"), small);
		// Sixteen letters cut at the width of four give at least four pieces.
		assertTrue(cut.length >= 4);
		for (int i = 0; i < cut.length; i++)
			assertTrue(small.textWidth(cut[i]) <= small.stringWidth("abcd"));
		// Empty and null text still give one line.
		assertEquals(1, BitmapFont.wrapLines(charset.encode(""), 100, small).length);
		assertEquals(1, BitmapFont.wrapLines(charset.encode(null), 100, small).length);
	}

	@Test
	public void repeatedPressesCycleAndAnotherKeyCommits() {
		TextInput in = new TextInput("x");
		// Each press of 2 cycles a, b, c. The fifth press is back at a, so the cycle has four
		// entries.
		in.handleKey(Canvas.KEY_NUM2);
		assertEquals("xa", in.text);
		in.handleKey(Canvas.KEY_NUM2);
		in.handleKey(Canvas.KEY_NUM2);
		assertEquals("xc", in.text);
		in.handleKey(Canvas.KEY_NUM2);
		in.handleKey(Canvas.KEY_NUM2);
		assertEquals("xa", in.text);
		// A different key commits the pending letter and starts its own cycle.
		in.handleKey(Canvas.KEY_NUM3);
		assertEquals("xad", in.text);
		// Key code -5 commits without typing, so the next 3 starts a new d rather than cycling to
		// e.
		in.handleKey(-5);
		in.handleKey(Canvas.KEY_NUM3);
		assertEquals("xadd", in.text);
		in.handleKey(Canvas.KEY_NUM0);
		assertEquals("xadd ", in.text);
		// Each deleteChar removes one character: first the space, then the d.
		in.deleteChar();
		in.deleteChar();
		assertEquals("xad", in.text);
		// Key codes -1 and -6 leave the text unchanged.
		in.handleKey(-1);
		in.handleKey(-6);
		assertEquals("xad", in.text);
	}

	@Test
	public void aPauseCommitsTheLetter() throws Exception {
		TextInput in = new TextInput(null);
		in.handleKey(Canvas.KEY_NUM5);
		// 1100 ms is past the commit pause, so the second 5 starts a new j.
		Thread.sleep(1100);
		in.update();
		in.handleKey(Canvas.KEY_NUM5);
		assertEquals("jj", in.text);
	}

	@Test
	public void numericModeTypesDigitsOnly() {
		TextInput in = new TextInput("", TextField.NUMERIC);
		in.handleKey(Canvas.KEY_NUM2);
		in.handleKey(Canvas.KEY_NUM2);
		// In numeric mode each 2 types a digit without cycling, and a letter key code is ignored.
		in.handleKey('a');
		in.handleKey(Canvas.KEY_NUM7);
		assertEquals("227", in.text);
	}
}
