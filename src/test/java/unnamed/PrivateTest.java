/*
 * Checks private messages, invitations and blocking between the phone and a Peer. Room helpers
 * from RoomTest, TextChatTest and AccountTest put the phone in place first. pick aims the hand at
 * an avatar by writing canvas fields, and menu entries are reached by counted RIGHT presses. What
 * reaches the other user is read with peer.expect on frames the server pushes, and refusals are
 * read from ERR replies with assertRefused. Blocking is also checked across a restart, which keeps
 * the record stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Private messages, invitations and blocks between the phone and a second user.
 */
public class PrivateTest {

	@After
	public void tidy() throws Exception {
		Phone.tidy();
	}


	/** Puts the hand on another avatar and opens its menu. */
	static void pick(Phone phone, String name) throws Exception {
		Avatar them = RoomTest.user(phone, name);
		// Converts the avatar's room position to screen coordinates: with posX 100 and scrollX 40,
		// centerX becomes 68. handY is the avatar's y minus scrollY plus 18 + 5 = 23.
		phone.set("centerX", new Integer(them.posX - phone.intField("scrollX") + 8));
		phone.set("handY", new Integer(them.posY - phone.intField("scrollY") + 18 + 5));
		phone.press(Phone.FIRE);
		assertEquals(name, phone.get("selectedName"));
	}

	static void awaitPrivate(final Phone phone, final int n) throws Exception {
		phone.await(n + " private messages", new Phone.Check() {
			public boolean ok() throws Exception {
				// buddies may still be null before the first message arrives, so null is checked
				// before the size.
				return phone.get("buddies") != null && ((Vector) phone.get("buddies")).size() == n;
			}
		});
	}

	@Test
	public void aMessageFromTheAvatarMenuReachesTheOther() throws Exception {
		String other = Phone.unique("kai");
		Peer peer = Peer.user(other);
		// The peer joins first so it is already in the room when the phone arrives.
		peer.call("JOIN", RoomTest.join("Beach;false"));
		Phone phone = RoomTest.inRoom(Phone.unique("lou"), "Beach");
		pick(phone, other);
		// FIRE on the menu's first entry opens text entry, and the second FIRE sends; field 2 of
		// the pushed PM is the text.
		phone.press(Phone.FIRE);
		phone.type("psst");
		phone.press(Phone.FIRE);
		assertEquals("psst", peer.expect("PM")[2]);
	}

	@Test
	public void aMessageFromATextRoomsSenderMenuReachesTheSender() throws Exception {
		String other = Phone.unique("max");
		Peer peer = Peer.user(other);
		peer.call("JOIN", TextChatTest.join("Park;true"));
		Phone phone = TextChatTest.inTextRoom(Phone.unique("nia"), "Park");
		peer.call("SAY", new String[] { "anyone?" });
		TextChatTest.awaitLines(phone, 1);
		// In the text room the hand is set to (60,40) over the first line, and FIRE picks that
		// line's sender.
		phone.set("centerX", new Integer(60));
		phone.set("handY", new Integer(40));
		phone.press(Phone.FIRE);
		assertEquals(other, phone.get("selectedName"));
		phone.press(Phone.FIRE);
		phone.type("me");
		phone.press(Phone.FIRE);
		assertEquals("me", peer.expect("PM")[2]);
	}

	@Test
	public void aMessageInARoomShowsInTheTopBarAndIsAnsweredFromThere() throws Exception {
		String other = Phone.unique("oz");
		Peer peer = Peer.user(other);
		peer.call("JOIN", RoomTest.join("Club;false"));
		Phone phone = RoomTest.inRoom(Phone.unique("pat"), "Club");
		peer.call("TELL", new String[] { phone.canvas.getProfile().name, "ping" });
		awaitPrivate(phone, 1);
		phone.paint();
		// More than 10 pixels of colour 0xFEFEFE in the top 16 rows, between x 40 and 200, show
		// the message in the top bar.
		assertTrue(phone.count(0xFEFEFE, 40, 0, 160, 16) > 10);
		phone.press(Phone.SOFT2);
		assertEquals(Boolean.TRUE, phone.get("confirmLeave"));
		// After SOFT2 sets confirmLeave, FIRE leads to the reply entry; field 1 of the PM that
		// arrives holds the phone's name and field 2 the text.
		phone.press(Phone.FIRE);
		phone.type("pong");
		phone.press(Phone.FIRE);
		String[] pm = peer.expect("PM");
		assertEquals(phone.canvas.getProfile().name + "/pong", pm[1] + "/" + pm[2]);
	}

	@Test
	public void aMessageOutsideARoomBlinksTheIconAndOpensTheList() throws Exception {
		final Phone phone = AccountTest.openList(Phone.unique("quo"), 0);
		// SOFT1 leaves the list for state 3, outside any room, before the message is sent.
		phone.press(Phone.SOFT1);
		assertEquals(3, phone.state());
		Peer peer = Peer.user(Phone.unique("ray"));
		peer.call("TELL", new String[] { phone.canvas.getProfile().name, "hello" });
		awaitPrivate(phone, 1);
		// Each check paints by itself, because it reads the frame. The icon's 16x16 box at
		// (189,189) must be fully in colour 0xD9534F (256 pixels) and later hold none of it, so
		// the icon blinks.
		phone.await("the icon", new Phone.Check() {
			public boolean ok() {
				phone.paint();
				return phone.count(0xD9534F, 189, 189, 16, 16) == 256;
			}
		});
		phone.await("no icon", new Phone.Check() {
			public boolean ok() {
				phone.paint();
				return phone.count(0xD9534F, 189, 189, 16, 16) == 0;
			}
		});
		phone.press(Phone.SOFT2);
		assertEquals(Boolean.TRUE, phone.get("showBack"));
		// More than 1000 of the 3328 pixels (208x16) in the top bar must have colour 0x176779.
		assertTrue(phone.count(0x176779, 0, 0, 208, 16) > 1000);
	}

	@Test
	public void aPrivateMessageIsDeletedFromTheTopBar() throws Exception {
		Peer peer = Peer.user(Phone.unique("sam"));
		peer.call("JOIN", RoomTest.join("Disco;false"));
		Phone phone = RoomTest.inRoom(Phone.unique("tia"), "Disco");
		peer.call("TELL", new String[] { phone.canvas.getProfile().name, "one" });
		peer.call("TELL", new String[] { phone.canvas.getProfile().name, "two" });
		awaitPrivate(phone, 2);
		// SOFT2, RIGHT and FIRE ask for the delete, SOFT2 confirms it, and one of the two messages
		// remains.
		phone.press(Phone.SOFT2);
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		assertEquals(Boolean.TRUE, phone.get("deleteConfirm"));
		phone.press(Phone.SOFT2);
		assertEquals(1, ((Vector) phone.get("buddies")).size());
	}

	@Test
	public void anInviteHomeIsAcceptedOrDeclined() throws Exception {
		String other = Phone.unique("uri");
		Peer peer = Peer.user(other);
		peer.call("JOIN", RoomTest.join("Mall;false"));
		final Phone phone = RoomTest.inRoom(Phone.unique("val"), "Mall");
		String me = phone.canvas.getProfile().name;
		pick(phone, other);
		// Four RIGHTs reach the fifth menu entry, FIRE selects it and SOFT2 confirms; the peer
		// sees the phone's name and ";false" in field 1 of INVITED.
		phone.press(Phone.RIGHT, 4);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		assertEquals(me + ";false", peer.expect("INVITED")[1]);
		peer.call("ANSWER", new String[] { me, "false" });
		phone.awaitField("dialogText2", other + " rejected your invitation");
		// The peer's invite makes hideBottomBar TRUE, and SOFT2 accepts it, which the peer sees as
		// "true" in field 2 of ANSWERED.
		peer.call("INVITE", new String[] { me, "false" });
		phone.awaitField("hideBottomBar", Boolean.TRUE);
		phone.press(Phone.SOFT2);
		assertEquals("true", peer.expect("ANSWERED")[2]);
		phone.await("the other's home", new Phone.Check() {
			public boolean ok() throws Exception {
				// State 7 with environmentId 1 and the inviter's name as roomName is the other
				// user's home.
				return phone.state() == 7 && phone.intField("environmentId") == 1;
			}
		});
		phone.awaitField("roomName", other);
		assertEquals(me, peer.expect("USERS")[1].substring(0, me.length()));
	}

	@Test
	public void acceptingMyInviteBringsBothToMyHome() throws Exception {
		String other = Phone.unique("wil");
		Peer peer = Peer.user(other);
		peer.call("JOIN", RoomTest.join("Park;false"));
		final Phone phone = RoomTest.inRoom(Phone.unique("xia"), "Park");
		String me = phone.canvas.getProfile().name;
		pick(phone, other);
		phone.press(Phone.RIGHT, 4);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		peer.expect("INVITED");
		peer.call("ANSWER", new String[] { me, "true" });
		phone.await("my home", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.state() == 7 && phone.intField("environmentId") == 1 && phone.get("roomName").equals(phone.canvas.getProfile().name);
			}
		});
		Thread.sleep(300);
		// The peer's JOIN reply begins with the phone's name, so the phone is already in its own
		// home room.
		assertTrue(peer.call("JOIN", RoomTest.join(me + ";false"))[0].startsWith(me + ","));
	}

	@Test
	public void blockingStopsMessagesAndInvitesUntilUnblockedAndOutlivesARestart() throws Exception {
		String other = Phone.unique("yul");
		Peer peer = Peer.user(other);
		peer.call("JOIN", RoomTest.join("Beach;false"));
		final Phone phone = RoomTest.inRoom(Phone.unique("zed"), "Beach");
		String me = phone.canvas.getProfile().name;
		pick(phone, other);
		// Three RIGHTs reach the fourth entry, which asks the Block question before SOFT2 confirms
		// it.
		phone.press(Phone.RIGHT, 3);
		phone.press(Phone.FIRE);
		assertEquals("Block " + other + "?", phone.get("dialogText2"));
		phone.press(Phone.SOFT2);
		assertEquals(me, peer.expect("BLOCKED")[1]);
		assertTrue(((Hashtable) phone.get("blockedUsers")).containsKey(other));
		// The server refuses both frames with the reason as the ERR message.
		assertRefused(peer, "TELL", new String[] { me, "hi" }, me + " has blocked you");
		assertRefused(peer, "INVITE", new String[] { me, "false" }, me + " has blocked you");
		Phone again = Phone.started(false);
		// The restart keeps the record stores, so the blocked list is read back from them.
		assertTrue(((Hashtable) again.get("blockedUsers")).containsKey(other));
	}

	static void assertRefused(Peer peer, String type, String[] f, String reason) {
		// A refusal throws an IOException whose message is compared with the reason; a normal
		// return reaches assertFalse with true, which always fails with "not refused".
		try {
			peer.call(type, f);
			assertFalse("not refused", true);
		} catch (IOException e) {
			assertEquals(reason, e.getMessage());
		}
	}

	@Test
	public void unblockingLetsThemBackAndTheyAreToldWhenBlocked() throws Exception {
		String other = Phone.unique("abby");
		Peer peer = Peer.user(other);
		peer.call("JOIN", RoomTest.join("Club;false"));
		final Phone phone = RoomTest.inRoom(Phone.unique("bo"), "Club");
		String me = phone.canvas.getProfile().name;
		pick(phone, other);
		phone.press(Phone.RIGHT, 3);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		peer.expect("BLOCKED");
		// The next FIRE brings the Unblock question for the same user.
		phone.press(Phone.FIRE);
		assertEquals("Unblock " + other + "?", phone.get("dialogText2"));
		phone.press(Phone.SOFT2);
		assertEquals(me, peer.expect("UNBLOCKED")[1]);
		assertFalse(((Hashtable) phone.get("blockedUsers")).containsKey(other));
		// After the unblock the TELL goes through without an exception.
		peer.call("TELL", new String[] { me, "thanks" });
		// The peer's BLOCK reaches the phone as an error message and an entry in blockedBy.
		peer.call("BLOCK", new String[] { me });
		phone.awaitField("errorMessage", other + " has blocked you");
		assertTrue(((Hashtable) phone.get("blockedBy")).containsKey(other));
	}
}
