/*
 * Drives the phone through text chat rooms while a Peer joins, speaks and creates rooms. Each test
 * enters a room with inTextRoom, or AccountTest.openList with list 1. It then checks the phone's
 * messages vector, users table, roomName and state. awaitLines polls until the messages vector
 * reaches a given size, since lines from the peer arrive through the server after the call that
 * sends them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Text chat rooms with a second user: join, talk, scroll, the sender's menu, leave, make a room.
 */
public class TextChatTest {

	@After
	public void tidy() throws Exception {
		Phone.tidy();
	}


	static String[] join(String target) {
		// Same layout as RoomTest.join: target, male flag, four look values of 0, then x and y of
		// 500.
		return new String[] { target, "true", "0", "0", "0", "0", "500", "500" };
	}

	static Phone inTextRoom(String name, String room) throws Exception {
		// The text list is list 1, where RoomTest.inRoom uses 0. Entering ends in state 8, not the
		// avatar rooms' 7.
		Phone phone = AccountTest.openList(name, 1);
		phone.press(Phone.DOWN, RoomTest.row(phone, room));
		phone.press(Phone.FIRE);
		phone.awaitState(8);
		phone.awaitTaskEnd(29);
		return phone;
	}

	static void awaitLines(final Phone phone, final int n) throws Exception {
		phone.await(n + " lines", new Phone.Check() {
			public boolean ok() throws Exception {
				// At least n, so lines arriving later do not make the wait fail.
				return ((Vector) phone.get("messages")).size() >= n;
			}
		});
	}

	@Test
	public void joiningShowsTheRoomAndItsUsersInTheTitle() throws Exception {
		Peer peer = Peer.user(Phone.unique("ann"));
		peer.call("JOIN", join("Beach;true"));
		Phone phone = inTextRoom(Phone.unique("ben"), "Beach");
		assertEquals("Beach", phone.get("roomName"));
		// The table holds only the peer, not the phone's own user.
		assertEquals(1, ((Hashtable) phone.get("users")).size());
		phone.paint();
		assertTrue(phone.count(0xFEFEFE, 0, 18, 208, 18) > 40);
		peer.expect("USERS");
	}

	@Test
	public void linesGoBothWaysWithTheSendersNameInItsGendersColour() throws Exception {
		String other = Phone.unique("cat");
		Peer peer = Peer.user(other);
		peer.call("JOIN", join("Club;true"));
		Phone phone = inTextRoom(Phone.unique("dan"), "Club");
		phone.press(Phone.SOFT2);
		phone.press(Phone.FIRE);
		phone.type("hey");
		phone.press(Phone.FIRE);
		assertEquals("hey", peer.expect("SAID")[2]);
		peer.call("SAY", new String[] { "welcome" });
		awaitLines(phone, 2);
		// With "hey" first and "welcome" second, entry 1 has the other user's name as its text and
		// is flagged.
		MessageEntry line = (MessageEntry) ((Vector) phone.get("messages")).elementAt(1);
		assertEquals(other, line.text);
		assertTrue(line.flagged);
		phone.paint();
		assertTrue(phone.count(0x0000FF, 0, 54, 100, 18) > 10);
	}

	@Test
	public void theHandOnTheArrowsScrollsTheHistoryAndOnALineOpensItsSendersMenu() throws Exception {
		String other = Phone.unique("eve");
		Peer peer = Peer.user(other);
		peer.call("JOIN", join("Disco;true"));
		Phone phone = inTextRoom(Phone.unique("fin"), "Disco");
		for (int i = 0; i < 12; i++)
			peer.call("SAY", new String[] { "line " + i });
		awaitLines(phone, 12);
		// With 12 lines, the index starts on the last one, 11.
		assertEquals(11, phone.intField("messageIndex"));
		phone.set("centerX", new Integer(198));
		phone.set("handY", new Integer(45));
		// Two presses at y 45 step back two lines, 11 to 9. One press at y 150 steps forward one,
		// to 10.
		phone.press(Phone.FIRE, 2);
		assertEquals(9, phone.intField("messageIndex"));
		phone.set("handY", new Integer(150));
		phone.press(Phone.FIRE);
		assertEquals(10, phone.intField("messageIndex"));
		// A press inside the history picks that line's sender and enables the bottom bar.
		phone.set("centerX", new Integer(60));
		phone.set("handY", new Integer(60));
		phone.press(Phone.FIRE);
		assertEquals(other, phone.get("selectedName"));
		assertEquals(Boolean.TRUE, phone.get("bottomBarEnabled"));
	}

	@Test
	public void theLeftSoftKeyLeavesForTheListAndTextChatListsTextRoomsAgain() throws Exception {
		Peer peer = Peer.user(Phone.unique("gil"));
		final String room = Phone.unique("Quiz");
		// In ChatServer's CREATE order: type 2, text true. The peer creates the room and stays in
		// it.
		peer.call("CREATE", new String[] { room, "", "2", "true", "true", "0", "0", "0", "0", "500", "500" });
		String name = Phone.unique("hal");
		final Phone phone = inTextRoom(name, room);
		phone.press(Phone.SOFT1);
		// Leaving goes to state 6, and the peer receives LEFT with the phone's name.
		phone.awaitState(6);
		assertEquals(name, peer.expect("LEFT")[1]);
		// the next room's title counts only its own users
		phone.await("no users", new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Hashtable) phone.get("users")).isEmpty();
			}
		});
		// SOFT1 then FIRE reopen the text room list, which must show the created room again.
		phone.press(Phone.SOFT1);
		phone.press(Phone.FIRE);
		phone.await("the text list", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.get("rooms") != null && AccountTest.rooms(phone).indexOf(room + "1t") >= 0;
			}
		});
	}

	@Test
	public void aMadeTextRoomIsJoinedByTheOther() throws Exception {
		final Phone phone = AccountTest.openList(Phone.unique("ivy"), 1);
		String room = Phone.unique("Chess");
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(14, phone.state());
		// saved with the name untouched: refused, and the link goes on working
		phone.press(Phone.SOFT2);
		// ChatServer refuses, by its goodName check, a room name that is empty or holds digits or
		// any of ",;:". The phone shows that reason as errorMessage.
		phone.awaitField("errorMessage", "Room names are letters only");
		// The first FIRE clears the error, and the second edits the name.
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		phone.type(room);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		phone.awaitState(8);
		assertEquals(room, phone.get("roomName"));
		String other = Phone.unique("joe");
		Peer peer = Peer.user(other);
		// "1," means one member: the phone that created the room is still in it.
		assertTrue(peer.call("ROOMS", new String[] { "true" })[0].indexOf(room + "1,") >= 0);
		peer.call("JOIN", join(room + ";true"));
		phone.await("the other", new Phone.Check() {
			public boolean ok() throws Exception {
				return ((Hashtable) phone.get("users")).size() == 1;
			}
		});
	}
}
