/*
 * Immutable record of one walk, queued on an Avatar with addMove. The avatar steers only by toX
 * and toY.
 */
package unnamed;

/**
 * One walk of an avatar from a point to a target, in map pixels.
 */
public final class MoveEvent {

	public final int fromX;
	public final int fromY;
	public final int toX;
	public final int toY;

	public MoveEvent(int fromX, int fromY, int toX, int toY) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
	}
}
