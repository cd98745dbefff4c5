/*
 * Holds one chat user's account details, room, looks and on-map state, and animates walks and
 * actions by elapsed time instead of by a timer. Each isAnimating call catches up on whole 50 ms
 * ticks, and each tick runs step. A step moves the avatar up to 3 pixels per axis towards the
 * first queued MoveEvent, or counts down an action. Painting takes a part's source x from
 * walkFrame times the part width, and the fixed offsets stack hair, shirt and legs down the box.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * A chat user: the own profile, another user in a room, a buddy or a search result. Positions are
 * map pixels of the top-left corner of the 17 x 45 avatar box. Each body part is drawn from a
 * horizontal strip of FRAMES frames; while the avatar walks or plays an action, it moves and its
 * frames advance every TICK ms.
 */
public final class Avatar {

	static final int FRAMES = 4;
	// walk speed in map pixels per tick, and the length of an action in ticks
	private static final int STEP = 3;
	/**
	 * An action lasts 12 ticks, or 600 ms. Since the frame changes every second tick, that is one
	 * and a half passes through the four frames.
	 */
	private static final int ACTION_TICKS = 3 * FRAMES;
	private static final long TICK = 50L;

	public String name = "";
	public String password = "";
	public boolean male = true;
	public int age;
	public String country = "";
	public String description = "";
	public String email = "";
	public Image photo;

	public boolean online;
	public String roomName = "";
	public boolean privateRoom;
	public int environment = -1;

	public int hairStyle;
	public int shirtStyle;
	public int legsStyle;
	public int bodyStyle;

	public int posX;
	public int posY;
	public int animation;
	public boolean facingRight;
	public boolean facingUp;
	public int walkFrame;
	public int walkStep;

	public String message;

	/**
	 * animating and last form the only clock. last is the time of the latest tick processed, and
	 * it advances in whole TICKs so no remainder is lost between calls.
	 */
	private boolean animating;
	private long last;
	private final Vector moves = new Vector();

	public Avatar() {
	}

	public Avatar(String name) {
		this.name = name;
	}

	public int getWidth() {
		return 17;
	}

	public int getHeight() {
		return 45;
	}

	/**
	 * Also advances the walk or action to the present, so every paint shows where it has got to.
	 */
	public boolean isAnimating() {
		long now = System.currentTimeMillis();
		// Catches up in whole ticks. 130 ms after last gives two steps and leaves last 30 ms
		// behind now, and that remainder counts toward the next call. After a long gap every
		// missed tick runs at once, so a walk may end within one call.
		while (animating && now - last >= TICK) {
			last += TICK;
			step();
		}
		return animating;
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
		// Resetting last makes the first tick due TICK ms from now, instead of catching up on the
		// idle time.
		last = System.currentTimeMillis();
		// Stopping drops every queued walk, while starting keeps them.
		if (!animating)
			moves.removeAllElements();
	}

	/**
	 * Queues a walk; it starts from where the previous one ends.
	 */
	public void addMove(MoveEvent move) {
		// step steers only by toX and toY, starting from the current posX and posY. This method
		// does not start the animation.
		moves.addElement(move);
	}

	// One step of the walk towards the first queued target, or one tick of an action.
	private void step() {
		// The counter runs for walks and actions alike, and the frame changes every second tick.
		// For example, walkStep 5 gives frame 2 and walkStep 8 gives frame 0.
		walkStep++;
		walkFrame = walkStep / 2 % FRAMES;
		if (moves.isEmpty()) {
			// With no walk queued, animations below 3 stop on the first tick, while 3 and above
			// keep isAnimating true for ACTION_TICKS steps.
			if (animation < 3 || walkStep >= ACTION_TICKS)
				stop();
			return;
		}
		MoveEvent move = (MoveEvent) moves.elementAt(0);
		// Each axis moves at most STEP pixels per tick, clamped to the remaining distance. Going
		// from x 10 to 17 takes steps of 3, 3 and 1.
		posX += Math.max(-STEP, Math.min(STEP, move.toX - posX));
		posY += Math.max(-STEP, Math.min(STEP, move.toY - posY));
		// The clamp makes the target be hit exactly, so the next queued walk starts from this
		// point.
		if (posX == move.toX && posY == move.toY) {
			moves.removeElementAt(0);
			if (moves.isEmpty())
				stop();
		}
	}

	private void stop() {
		animating = false;
		// Resetting the frame makes a stopped avatar paint in its first frame.
		walkFrame = 0;
		walkStep = 0;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean hasMessage() {
		return message != null;
	}

	// Part geometry inside the 17 x 45 box: hair on top, then shirt, then legs, over the body.
	public int bodyOffsetX() {
		return 0;
	}

	public int bodyOffsetY() {
		return 0;
	}

	public int hairOffsetX() {
		return 0;
	}

	public int hairOffsetY() {
		return 0;
	}

	public int shirtOffsetX() {
		return 0;
	}

	public int shirtOffsetY() {
		return 12;
	}

	public int legsOffsetX() {
		return 0;
	}

	public int legsOffsetY() {
		return 27;
	}

	public int bodyWidth() {
		return 17;
	}

	public int hairWidth() {
		return 17;
	}

	public int shirtWidth() {
		return 17;
	}

	public int legsWidth() {
		return 17;
	}

	public int hairHeight() {
		return 12;
	}

	public int shirtHeight() {
		return 15;
	}

	public int legsHeight() {
		return 18;
	}

	/**
	 * Source x of the current frame in a part's strip. Frame 2 of a 17-wide strip starts at 34.
	 */
	public int bodyFrameX() {
		return walkFrame * bodyWidth();
	}

	public int hairFrameX() {
		return walkFrame * hairWidth();
	}

	public int shirtFrameX() {
		return walkFrame * shirtWidth();
	}

	public int legsFrameX() {
		return walkFrame * legsWidth();
	}

	public static int shirtFrameY() {
		return 0;
	}

	public int hairFrameY() {
		return 0;
	}

	public int legsFrameY() {
		return 0;
	}
}
