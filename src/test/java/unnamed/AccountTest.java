/*
 * Drives a started client through Phone key presses against a running server, with Peer acting as
 * a second user. It checks registration, saving the profile, logging in for the room lists, a lost
 * link, a wrong password, leaving a room and exiting. The helpers reach each form by fixed key
 * paths and read the canvas's private fields by name. They therefore fail if the row order or
 * those field names change. User names come from Phone.unique.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

/**
 * Registering, the own profile, logging in for the room lists, logging out, against the server.
 */
public class AccountTest {

	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void tidy() throws Exception {
		Phone.tidy();
	}


	// fills the registration form as a user does, row by row
	static void fill(Phone phone, String name) throws Exception {
		// Each text row is entered with FIRE, typed into, and left with FIRE; choice rows are set
		// with FIRE and arrow presses. The registration test expects this path to give male false,
		// age 24 and the country Austria.
		phone.press(Phone.FIRE);
		phone.type(name);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.type("secret");
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		// One press per digit key gives the age 24 that is asserted later.
		phone.press('2');
		phone.press('4');
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN, 3);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		describe(phone, "I like chess");
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.type("me@chat.example");
		phone.press(Phone.FIRE);
	}

	// the description row opens the phone's own text box
	static void describe(final Phone phone, String text) throws Exception {
		// FIRE on the description row switches the display to the MIDlet's TextBox. The helper
		// waits for it, sets the text and calls commandAction as pressing OK would.
		phone.press(Phone.FIRE);
		phone.await("text box", new Phone.Check() {
			public boolean ok() {
				return Display.getDisplay(phone.midlet).getCurrent() instanceof TextBox;
			}
		});
		TextBox box = (TextBox) Display.getDisplay(phone.midlet).getCurrent();
		box.setString(text);
		// commandAction compares by identity, so only Main's own private ok Command stores the
		// text; any other Command behaves like Back.
		phone.midlet.commandAction((Command) field(phone.midlet, "ok"), box);
		phone.await("canvas", new Phone.Check() {
			public boolean ok() {
				return Display.getDisplay(phone.midlet).getCurrent() == phone.canvas;
			}
		});
	}

	/**
	 * From a fresh phone, SOFT2, row DOWN presses and FIRE open a menu entry. The assertion fails
	 * at once if the entry leads to another state.
	 */
	static Phone onForm(int row, int state) throws Exception {
		Phone phone = Phone.started(true);
		phone.press(Phone.SOFT2);
		phone.press(Phone.DOWN, row);
		phone.press(Phone.FIRE);
		assertEquals(state, phone.state());
		return phone;
	}

	@Test
	public void registeringTurnsTheMenuEntryIntoTheShop() throws Exception {
		Phone phone = onForm(6, 18);
		String name = Phone.unique("anna");
		fill(phone, name);
		Avatar me = phone.canvas.getProfile();
		assertEquals(name + "/secret/false/24/Austria/I like chess/me@chat.example", me.name + "/" + me.password + "/"
				+ me.male + "/" + me.age + "/" + me.country + "/" + me.description + "/" + me.email);
		phone.press(Phone.SOFT2);
		phone.awaitField("errorMessage", "Registration completed");
		// A successful registration also leaves the client enabled.
		assertTrue(ChatCanvas.isEnabled());
		phone.press(Phone.SOFT1);
		assertEquals(3, phone.state());
		assertTrue(((int[][]) phone.get("mapData"))[6] == phone.get("colOffsets"));
		// A second user fetches the profile from the server, so this checks what was sent and not
		// just the phone's copy. Per the USER answer, fields 1 to 4 are male, age, country and
		// description.
		String[] user = Peer.user(Phone.unique("bob")).call("USER", new String[] { name });
		assertEquals("false/24/Austria/I like chess", user[1] + "/" + user[2] + "/" + user[3] + "/" + user[4]);
	}

	@Test
	public void aTakenNameIsRefusedWithTheServersReason() throws Exception {
		String name = Phone.unique("carl");
		// Registering the name through Peer first makes it taken.
		Peer.user(name).close();
		Phone phone = onForm(6, 18);
		fill(phone, name);
		phone.press(Phone.SOFT2);
		phone.awaitField("errorMessage", "The name " + name + " is taken");
		// A refused registration leaves the client disabled.
		assertFalse(ChatCanvas.isEnabled());
	}

	@Test
	public void theFormsStopEmptyFieldsBeforeAnyTraffic() throws Exception {
		Phone phone = onForm(6, 18);
		// SOFT2 on the empty form must be stopped locally. Then the entry that needs a profile and
		// a list entry are tried.
		phone.press(Phone.SOFT2);
		assertEquals("Please specify all fields", phone.get("errorMessage"));
		phone.press(Phone.SOFT1);
		phone.press(Phone.UP, 6);
		phone.press(Phone.FIRE);
		assertEquals("Please make a profile", phone.get("errorMessage"));
		phone.press(Phone.SOFT1);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(6, phone.state());
		assertNull(phone.get("rooms"));
		assertFalse(phone.canvas.connecting);
		// link is only ever set in Session.open, so null shows that no connection was attempted.
		assertNull(field(phone.get("session"), "link"));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void myProfileKeepsTheLoginOnThePhoneAndSendsTheDetails() throws Exception {
		String name = Phone.unique("dora");
		Peer.user(name).close();
		Phone phone = onForm(5, 12);
		phone.press(Phone.FIRE);
		phone.type(name);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.type("pw");
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.FIRE);
		phone.press('3');
		phone.press('1');
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN, 2);
		describe(phone, "Hello there");
		phone.press(Phone.SOFT2);
		phone.awaitField("errorMessage", "Profile saved");
		// the server took the name and password: registered, and so after a restart
		assertTrue(ChatCanvas.isEnabled());
		// Cleared here so the assertion after the restart passes only if starting the client
		// enables it again.
		ChatCanvas.setEnabled(false);
		String[] user = Peer.user(Phone.unique("bob")).call("USER", new String[] { name });
		// In the USER answer, fields 2 and 4 are age and description.
		assertEquals("31/Hello there", user[2] + "/" + user[4]);
		Phone again = Phone.started(false);
		assertEquals(name + "/pw", again.canvas.getProfile().name + "/" + again.canvas.getProfile().password);
		assertTrue(ChatCanvas.isEnabled());
	}

	static Phone openList(String name, int row) throws Exception {
		// A registered phone opens the menu row and then waits for the list to load.
		final Phone phone = Phone.registered(name);
		phone.press(Phone.DOWN, row);
		phone.press(Phone.FIRE);
		awaitList(phone);
		return phone;
	}

	static void awaitList(final Phone phone) throws Exception {
		phone.await("rooms", new Phone.Check() {
			public boolean ok() throws Exception {
				// Waits until rooms is filled and the canvas's connecting2 and connected fields
				// are both false. Boolean.FALSE.equals also rejects a field that reads null, so
				// the wait cannot pass early.
				return phone.get("rooms") != null && Boolean.FALSE.equals(phone.get("connecting2"))
						&& Boolean.FALSE.equals(phone.get("connected"));
			}
		});
	}

	// the names, counts and kinds of a copy of the list, which a load may be refilling
	static String rooms(Phone phone) throws Exception {
		Vector rooms = (Vector) ((Vector) phone.get("rooms")).clone();
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rooms.size(); i++) {
			ChatCanvas.Room r = (ChatCanvas.Room) rooms.elementAt(i);
			// Each room reads as name, user count, then "t " if joinable or "a " otherwise, for
			// example "Park2a ".
			s.append(r.name).append(r.userCount).append(r.joinable ? "t " : "a ");
		}
		return s.toString();
	}

	@Test
	public void avatarAndTextChatLogInAndListTheRoomsWithTheirUsers() throws Exception {
		Peer peer = Peer.user(Phone.unique("emil"));
		// The peer's JOIN puts a user in Park, so the list below must show Park's count as at
		// least 1.
		peer.call("JOIN", new String[] { "Park;false", "true", "0", "0", "0", "0", "500", "500" });
		Phone phone = openList(Phone.unique("fay"), 0);
		assertEquals(5, phone.state());
		assertTrue(((Session) phone.get("session")).connected);
		assertTrue(ChatCanvas.isEnabled());
		// On this list every room is marked a, in the order the regex gives; other rooms may sit
		// between them.
		assertTrue(rooms(phone), rooms(phone).matches("Beach\\d+a .*Club\\d+a .*Disco\\d+a .*Mall\\d+a .*Park[1-9]\\d*a .*"));
		phone.paint();
		assertTrue(phone.count(0xFEFEFE, 100, 13 + 6 * 22, 100, 20) > 10);
		// a lost link shows the error screen; the next visit logs in again
		((StreamConnection) field(phone.get("session"), "link")).close();
		// The reader's read fails on the closed link while connected is set, so it reports
		// "Connection lost". The test expects state 99 showing that text.
		phone.awaitState(99);
		assertEquals("Connection lost", phone.get("errorText"));
		// Two FIRE presses leave the error screen and visit the list again.
		phone.press(Phone.FIRE);
		phone.press(Phone.FIRE);
		awaitList(phone);
		assertNull(phone.get("errorMessage"));
		assertTrue(((Session) phone.get("session")).connected);
		// A second phone on menu row 1 gets state 6 with every room marked t.
		Phone text = openList(Phone.unique("gus"), 1);
		assertEquals(6, text.state());
		assertTrue(rooms(text), rooms(text).matches("Beach\\d+t .*Club\\d+t .*Disco\\d+t .*Mall\\d+t .*Park\\d+t .*"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndNoList() throws Exception {
		String name = Phone.unique("hugo");
		final Phone phone = Phone.registered(name);
		// Changed only on the phone, so the server still holds the registered password and refuses
		// the login.
		phone.canvas.getProfile().password = "nope";
		phone.press(Phone.FIRE);
		phone.awaitField("errorMessage", "Wrong password");
		assertNull(phone.get("rooms"));
		assertFalse(((Session) phone.get("session")).connected);
	}

	@Test
	public void leavingARoomRefreshesTheList() throws Exception {
		final Phone phone = openList(Phone.unique("ida"), 0);
		phone.press(Phone.DOWN, RoomTest.row(phone, "Club"));
		phone.press(Phone.FIRE);
		phone.await("room", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.state() == 7;
			}
		});
		Peer peer = Peer.user(Phone.unique("jan"));
		String before = peer.call("ROOMS", new String[] { "false" })[0];
		// Reads the single digit after "Club" in the ROOMS answer and subtracts the phone itself,
		// so this holds only for counts below 10. The peer joins and the phone then leaves. If
		// ROOMS said Club3, clubbers is 2 and the list must show Club3a afterwards.
		int clubbers = before.charAt(before.indexOf("Club") + 4) - '0' - 1;
		peer.call("JOIN", new String[] { "Club;false", "true", "0", "0", "0", "0", "500", "500" });
		// SOFT1 leaves the room, and the wait covers the reload of the list.
		phone.press(Phone.SOFT1);
		phone.await("list", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.state() == 5 && Boolean.FALSE.equals(phone.get("connecting2"));
			}
		});
		assertTrue(rooms(phone), rooms(phone).indexOf("Club" + (clubbers + 1) + "a") >= 0);
	}

	@Test
	public void exitWhileConnectedLogsOutAndEnds() throws Exception {
		String name = Phone.unique("kim");
		Phone phone = openList(name, 0);
		// The key path to the exit entry. The test then waits for Phone.destroyed.
		phone.press(Phone.SOFT1);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		phone.await("exit", new Phone.Check() {
			public boolean ok() {
				return Phone.destroyed;
			}
		});
		Peer peer = Peer.user(Phone.unique("lea"));
		// The server answering "false;" for the name shows that exiting logged the user out.
		assertEquals("false;", peer.call("STATUS", new String[] { name + ";" })[0]);
	}
}
