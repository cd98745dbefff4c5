/*
 * Immutable chat line holding its text, the sender flag and its already wrapped glyph lines. rows
 * is fixed as lines.length at construction, and the two-argument form sets flagged to false.
 */
package unnamed;

/**
 * A line of a chat room or a private message: its sender, drawn as a name prefix, and the wrapped
 * glyph lines of its text. flagged is the sender's gender (male) and picks the name's colour.
 */
public final class MessageEntry {

	public final String text;
	public final boolean flagged;
	public final int[][] lines;
	public final int rows;

	public MessageEntry(String text, int[][] lines) {
		this(text, false, lines);
	}

	public MessageEntry(String text, boolean flagged, int[][] lines) {
		this.text = text;
		this.flagged = flagged;
		this.lines = lines;
		this.rows = lines.length;
	}
}
