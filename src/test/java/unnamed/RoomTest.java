/*
 * Drives the phone client through avatar rooms while a Peer, logged in as a second user, joins,
 * moves, speaks and acts on the server. Most tests have the peer join or create a room first. They
 * then open a phone with inRoom or AccountTest.openList, steer it with key presses, and check its
 * fields, painted pixels and the messages the peer receives. The helpers row and user read the
 * phone's rooms vector and users table, so they need a phone that has already loaded them. tidy
 * runs after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Avatar rooms with a second user on the server: enter, walk, talk, act, look at a profile,
 * leave, make rooms.
 */
public class RoomTest {

	@After
	public void tidy() throws Exception {
		Phone.tidy();
	}


	/**
	 * Fields 1 to 7 of a JOIN. In the order ChatServer.join reads them, these are the male flag,
	 * four look values of 1, and x and y of 900.
	 */
	static final String[] FAR = { "true", "1", "1", "1", "1", "900", "900" };

	/**
	 * Puts a "room;text" target ahead of FAR. For example, join("Beach;false") gives
	 * {"Beach;false", "true", "1", "1", "1", "1", "900", "900"}.
	 */
	static String[] join(String target) {
		String[] f = new String[8];
		f[0] = target;
		System.arraycopy(FAR, 0, f, 1, 7);
		return f;
	}

	/** The list row of a room: My Home and Make new room come first. */
	static int row(Phone phone, String room) throws Exception {
		Vector rooms = (Vector) phone.get("rooms");
		// The index found is shifted by 2 for the two fixed rows, so the first listed room is row
		// 2. A name not in the vector fails the test and lists the rooms in the message.
		for (int i = 0; i < rooms.size(); i++)
			if (((ChatCanvas.Room) rooms.elementAt(i)).name.equals(room))
				return i + 2;
		throw new AssertionError(room + " is not listed: " + AccountTest.rooms(phone));
	}

	/** A phone in an avatar room of the list, or at home. */
	static Phone inRoom(String name, String room) throws Exception {
		// Opens list 0, where TextChatTest opens list 1 for its text rooms. A null room moves the
		// selection by zero rows, which chooses My Home.
		Phone phone = AccountTest.openList(name, 0);
		phone.press(Phone.DOWN, room == null ? 0 : row(phone, room));
		phone.press(Phone.FIRE);
		phone.awaitState(7);
		phone.awaitTaskEnd(29);
		return phone;
	}

	static Avatar user(Phone phone, String name) throws Exception {
		Hashtable users = (Hashtable) phone.get("users");
		// Gives null when the phone has no users table yet or nobody of that name is in it.
		// Callers use the result unchecked, so a missing user ends the test with an exception.
		return users == null ? null : (Avatar) users.get(name);
	}

	@Test
	public void enteringARoomShowsItsBackgroundAndTheOthers() throws Exception {
		String other = Phone.unique("mia");
		Peer peer = Peer.user(other);
		// The peer joins before the phone enters, so the phone finds it already in Beach.
		// ChatServer numbers Beach as type 2: its index 0 in PUBLIC plus 2, hence environmentId 2.
		peer.call("JOIN", join("Beach;false"));
		String name = Phone.unique("ned");
		Phone phone = inRoom(name, "Beach");
		assertEquals(2, phone.intField("environmentId"));
		Avatar them = user(phone, other);
		assertTrue(them.male);
		// Places the other avatar 30 pixels right of the phone's own, on the same row, before
		// painting.
		them.posX = phone.canvas.getProfile().posX + 30;
		them.posY = phone.canvas.getProfile().posY;
		phone.paint();
		assertTrue(phone.count(0xF4E1A1, 0, 20, 208, 150) > 1000);
		// the look the other sent: hair, shirt and legs of style 2
		int x = them.posX - phone.intField("scrollX"), y = them.posY - phone.intField("scrollY") + 18;
		// x and y are world positions minus the scroll, with 18 added to y.
		// anotherUsersPanelOpensAndCloses aims the hand with the same offsets.
		assertEquals(0xD9B650, phone.pixel(x + 8, y + 2));
		assertEquals(0x2980B9, phone.pixel(x + 8, y + 20));
		assertEquals(0x7F8C8D, phone.pixel(x + 8, y + 40));
		String[] came = peer.expect("USERS");
		// In ChatServer.entry's layout, this prefix is the phone's name, gender 0 for male and
		// four look values of 0. The x and y that follow are not checked.
		assertTrue(came[1], came[1].startsWith(name + ",0,0,0,0,0,"));
	}

	@Test
	public void myHomeIsRoomZeroAndLeavingItListsEachRoomOnce() throws Exception {
		final Phone phone = inRoom(Phone.unique("ola"), null);
		// ChatServer gives every home room type 1, where public rooms start at 2.
		assertEquals(1, phone.intField("environmentId"));
		phone.paint();
		assertTrue(phone.count(0xC8A97E, 0, 20, 208, 150) > 1000);
		// a room made meanwhile, so that only a new list is whole
		Peer peer = Peer.user(Phone.unique("oto"));
		peer.call("CREATE", new String[] { Phone.unique("Loft"), "", "3", "false", "true", "0", "0", "0", "0", "500", "500" });
		// ROOMS entries run together with no separator, so counting ",20," counts rooms. For
		// example, "Beach0,20,2,0Park0,20,3,0" splits into 3 pieces, giving n = 2.
		final int n = peer.call("ROOMS", new String[] { "false" })[0].split(",20,").length - 1;
		phone.press(Phone.SOFT1);
		phone.await("each room once", new Phone.Check() {
			public boolean ok() throws Exception {
				// Reads a copy, so the size and the names come from one snapshot of the list.
				Vector rooms = (Vector) ((Vector) phone.get("rooms")).clone();
				Hashtable names = new Hashtable();
				for (int i = 0; i < rooms.size(); i++)
					names.put(((ChatCanvas.Room) rooms.elementAt(i)).name, "");
				// Both sizes equal n only when every avatar room the server lists is present and
				// none appears twice. The phone must also be back in state 5.
				return phone.state() == 5 && rooms.size() == n && names.size() == n;
			}
		});
	}

	@Test
	public void aLockedRoomAsksForThePasswordAndRefusesAWrongOne() throws Exception {
		Peer peer = Peer.user(Phone.unique("pia"));
		String room = Phone.unique("Secret");
		// In ChatServer's CREATE order: name, password "pw", type 4 and text false. The remaining
		// seven fields go on to its join, so the creator stays inside.
		String[] f = { room, "pw", "4", "false", "true", "0", "0", "0", "0", "500", "500" };
		peer.call("CREATE", f);
		final Phone phone = AccountTest.openList(Phone.unique("quin"), 0);
		phone.press(Phone.DOWN, row(phone, room));
		phone.press(Phone.FIRE);
		// The password prompt appears before any join is sent.
		assertEquals("Password required", phone.get("dialogText2"));
		phone.type("px");
		phone.press(Phone.FIRE);
		phone.awaitField("errorMessage", "Wrong password");
		// ChatServer's join refuses a password that differs from the third part of the target, and
		// the phone stays on state 5.
		assertEquals(5, phone.state());
		phone.press(Phone.DOWN, 0);
		phone.press(Phone.FIRE);
		phone.type("pw");
		phone.press(Phone.FIRE);
		phone.awaitState(7);
		// 4 is the type the peer gave in CREATE.
		assertEquals(4, phone.intField("environmentId"));
		peer.expect("USERS");
	}

	@Test
	public void handAndFireWalkTheAvatarAndOthersWalkToo() throws Exception {
		String other = Phone.unique("rex");
		Peer peer = Peer.user(other);
		peer.call("JOIN", join("Park;false"));
		final Phone phone = inRoom(Phone.unique("sue"), "Park");
		int hand = phone.intField("centerX");
		// Holding RIGHT for 400 ms must move the hand's centerX by more than 5 pixels.
		phone.hold(Phone.RIGHT, 400);
		assertTrue(phone.intField("centerX") > hand + 5);
		final Avatar me = phone.canvas.getProfile();
		final int from = me.posX;
		phone.press(Phone.FIRE);
		String[] moved = peer.expect("MOVED");
		phone.await("walk", new Phone.Check() {
			public boolean ok() {
				return !me.isAnimating();
			}
		});
		assertTrue(me.posX > from);
		// The sent x is posX scaled to thousandths of barWidth - 17, truncated. For example, with
		// a span of 191 and posX 95, the phone sends 95 * 1000 / 191 = 497.
		assertEquals(me.posX * 1000 / (phone.intField("barWidth") - 17), Integer.parseInt(moved[2].substring(0, moved[2].indexOf(','))));
		final Avatar them = user(phone, other);
		final int was = them.posY;
		// y 100 lies well above the 900 the peer joined with, so their posY must fall.
		peer.call("MOVE", new String[] { "900", "100" });
		phone.await("their walk", new Phone.Check() {
			public boolean ok() {
				return !them.isAnimating() && them.posY < was;
			}
		});
		// Converts back with rounding. For example, if barHeight - 45 were 155, then (15500 + 500)
		// / 1000 = 16 rather than the truncated 15.
		assertEquals((100 * (phone.intField("barHeight") - 45) + 500) / 1000, them.posY);
	}

	@Test
	public void aLineShowsAsABubbleOnBothSides() throws Exception {
		String other = Phone.unique("tom");
		Peer peer = Peer.user(other);
		peer.call("JOIN", join("Mall;false"));
		Phone phone = inRoom(Phone.unique("uma"), "Mall");
		phone.press(Phone.SOFT2);
		assertEquals(0, phone.intField("bottomBarIndex"));
		phone.press(Phone.FIRE);
		phone.type("hello");
		phone.press(Phone.FIRE);
		assertEquals("hello", phone.canvas.getProfile().message);
		String[] said = peer.expect("SAID");
		// ChatServer.others sends the sender's name first and the text second, which land at
		// indexes 1 and 2 here.
		assertEquals("hello", said[2]);
		peer.call("SAY", new String[] { "hi there" });
		final Avatar them = user(phone, other);
		phone.await("bubble", new Phone.Check() {
			public boolean ok() {
				return "hi there".equals(them.message);
			}
		});
	}

	@Test
	public void anActionPlaysOnTheOtherClient() throws Exception {
		String other = Phone.unique("vic");
		Peer peer = Peer.user(other);
		peer.call("JOIN", join("Disco;false"));
		Phone phone = inRoom(Phone.unique("wes"), "Disco");
		phone.press(Phone.SOFT2);
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		// After SOFT2 and two RIGHT presses, FIRE opens the action menu. One more RIGHT and FIRE
		// play action 7, which the peer receives as the ACTED field.
		assertTrue(((Boolean) phone.get("actionMenuOpen")).booleanValue());
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		assertEquals(7, phone.canvas.getProfile().animation);
		assertEquals("7", peer.expect("ACTED")[2]);
		peer.call("ACT", new String[] { "5" });
		final Avatar them = user(phone, other);
		phone.await("their action", new Phone.Check() {
			public boolean ok() {
				return them.animation == 5;
			}
		});
	}

	@Test
	public void anotherUsersPanelOpensAndCloses() throws Exception {
		String other = Phone.unique("xena");
		// Fifteen words make a description long enough to need three lines in the panel.
		Peer peer = Peer.user(other,
				"one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen");
		peer.call("JOIN", join("Club;false"));
		final Phone phone = inRoom(Phone.unique("yan"), "Club");
		Avatar them = user(phone, other);
		// Aims the hand at the avatar with the same +8 and +18 offsets used for drawing it, and 5
		// pixels lower.
		phone.set("centerX", new Integer(them.posX - phone.intField("scrollX") + 8));
		phone.set("handY", new Integer(them.posY - phone.intField("scrollY") + 18 + 5));
		phone.press(Phone.FIRE);
		assertEquals(other, phone.get("selectedName"));
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		phone.await("panel", new Phone.Check() {
			public boolean ok() throws Exception {
				return Boolean.TRUE.equals(phone.get("avatarReady"));
			}
		});
		// The boxes below are measured from this menuY of 69. 69 + 13 + 3 * 15 + 1 gives y 128, 69
		// + 64 + 13 gives 146, and 208 - 30 - 8 gives 170.
		assertEquals(69, phone.intField("menuY"));
		// gender and name beside the photo, under the panel's header
		phone.paint();
		assertTrue(phone.count(0xFEFEFE, 104, 69 + 8, 100, 28) > 50);
		// the age row, then the description below the photo box, not over the age
		assertTrue(phone.count(0xFEFEFE, 104, 69 + 13 + 3 * 15 + 1, 100, 12) > 20);
		assertEquals(0, phone.count(0xFEFEFE, 8, 69 + 13 + 3 * 15 + 1, 96, 18));
		assertTrue(phone.count(0xFEFEFE, 8, 69 + 64 + 13, 96, 12) > 5);
		// the third line of the description reaches down to the bottom bar
		assertTrue(phone.count(0xFEFEFE, 8, 208 - 30 - 8, 190, 8) > 5);
		assertEquals(other, ((Avatar) phone.get("activeMenu")).name);
		// The test never sets the country; it arrives with the peer's profile.
		assertEquals("Poland", ((Avatar) phone.get("activeMenu")).country);
		phone.press(Phone.SOFT1);
		phone.await("closed", new Phone.Check() {
			public boolean ok() throws Exception {
				return Boolean.FALSE.equals(phone.get("hasPending"));
			}
		});
	}

	@Test
	public void leavingShowsTheListAndTheOthersSeeTheAvatarGo() throws Exception {
		Peer peer = Peer.user(Phone.unique("zoe"));
		peer.call("JOIN", join("Beach;false"));
		String name = Phone.unique("abe");
		Phone phone = inRoom(name, "Beach");
		phone.press(Phone.SOFT1);
		phone.awaitState(5);
		// ChatServer.leave sends LEFT with the leaver's name as its one field.
		assertEquals(name, peer.expect("LEFT")[1]);
	}

	@Test
	public void madeRoomsAreListedForOthersWithTheirLock() throws Exception {
		Peer peer = Peer.user(Phone.unique("bea"));
		String open = Phone.unique("Open");
		String locked = Phone.unique("Locked");
		for (int i = 0; i < 2; i++) {
			final Phone phone = AccountTest.openList(Phone.unique("cid"), 0);
			// One DOWN reaches row 1, Make new room, which opens state 14.
			phone.press(Phone.DOWN);
			phone.press(Phone.FIRE);
			assertEquals(14, phone.state());
			phone.press(Phone.FIRE);
			phone.type(i == 0 ? open : locked);
			phone.press(Phone.FIRE);
			// Only the second room gets the password "key", so only it has lock flag 1 in the
			// list.
			if (i == 1) {
				phone.press(Phone.DOWN);
				phone.press(Phone.FIRE);
				phone.type("key");
				phone.press(Phone.FIRE);
			}
			phone.press(Phone.SOFT2);
			phone.awaitState(7);
		}
		// Each entry reads: name, member count, 20, type, lock flag. The creator is still inside,
		// so the count is 1, and 2 is the type the phone sent.
		String list = peer.call("ROOMS", new String[] { "false" })[0];
		assertTrue(list, list.indexOf(open + "1,20,2,0") >= 0);
		assertTrue(list, list.indexOf(locked + "1,20,2,1") >= 0);
	}
}
