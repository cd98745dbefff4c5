/*
 * Checks buddies and the user search through Phone key presses, with Peer users on a running
 * server. It covers adding buddies from a room or from search results and keeping them across a
 * restart, the online count and deleting, and going to a buddy's or a found user's room. It also
 * covers searching by name, gender and country, and viewing a found user's profile. The helpers
 * reach each screen by fixed key paths, read canvas fields by name and assert the state number
 * reached, so a changed menu fails at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The buddy list and the user search against the server's live state.
 */
public class BuddyTest {

	@After
	public void tidy() throws Exception {
		Phone.tidy();
	}

	static String buddies(Phone phone) throws Exception {
		// Renders buddyList as each name followed by "+ " if online or "- " if offline, for
		// example "hank+ iris- ".
		Vector list = (Vector) phone.get("buddyList");
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Avatar a = (Avatar) list.elementAt(i);
			s.append(a.name).append(a.online ? "+ " : "- ");
		}
		return s.toString();
	}

	/** A phone whose stored buddies are these, on the buddy list. */
	static Phone onBuddyList(String[] names) throws Exception {
		// Buddies are put straight into the private Vector before the list screen is opened.
		Phone phone = Phone.registered(Phone.unique("cy"));
		for (int i = 0; i < names.length; i++)
			((Vector) phone.get("buddyList")).addElement(new Avatar(names[i]));
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.FIRE);
		assertEquals(10, phone.state());
		return phone;
	}

	static Phone searching(String name) throws Exception {
		Phone phone = Phone.registered(Phone.unique("dee"));
		phone.press(Phone.DOWN, 3);
		phone.press(Phone.FIRE);
		assertEquals(11, phone.state());
		// With a name, the name row is opened, typed into and closed. With null, the form is left
		// untouched.
		if (name != null) {
			phone.press(Phone.FIRE);
			phone.type(name);
			phone.press(Phone.FIRE);
		}
		return phone;
	}

	/** From the name row: any gender, any country. */
	static void anyone(Phone phone) {
		// For the gender row and then the country row, FIRE opens the choice, UP moves one entry
		// and FIRE confirms. The helper expects that entry to be the "any" choice.
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.FIRE);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
	}

	static void search(final Phone phone) throws Exception {
		// SOFT2 starts the search and must reach state 16 at once. The results are then awaited by
		// watching the canvas's moving field turn false.
		phone.press(Phone.SOFT2);
		assertEquals(16, phone.state());
		phone.await("results", new Phone.Check() {
			public boolean ok() throws Exception {
				return Boolean.FALSE.equals(phone.get("moving"));
			}
		});
	}

	@Test
	public void buddiesAddedInARoomOrFromResultsOutliveARestart() throws Exception {
		String other = Phone.unique("eli");
		Peer peer = Peer.user(other);
		peer.call("JOIN", RoomTest.join("Park;false"));
		Phone phone = RoomTest.inRoom(Phone.unique("flo"), "Park");
		PrivateTest.pick(phone, other);
		// Two RIGHT presses reach the action whose dialog text is asserted next. SOFT2 confirms
		// it, and an alert must show.
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		assertEquals("Add " + other + " to your buddies?", phone.get("dialogText2"));
		phone.press(Phone.SOFT2);
		assertEquals(Boolean.TRUE, phone.get("alertVisible"));
		String found = Phone.unique("gia");
		Peer.user(found);
		Phone search = searching(found);
		anyone(search);
		search(search);
		// On the found user's row, RIGHT, FIRE and SOFT2 add that user as a buddy of the second
		// phone.
		search.press(Phone.RIGHT);
		search.press(Phone.FIRE);
		search.press(Phone.SOFT2);
		assertEquals(Boolean.TRUE, search.get("alertVisible"));
		// A fresh start reads the stored list that the search phone saved last, holding the found
		// user, not marked online.
		Phone again = Phone.started(false);
		assertEquals(found + "- ", buddies(again));
		// The first phone's own list still begins with the user added in the room.
		assertTrue(buddies(phone).startsWith(other));
	}

	@Test
	public void theListCountsAndMarksWhoIsOnlineAndDeletes() throws Exception {
		String on = Phone.unique("hank"), off = Phone.unique("iris");
		// on stays connected through its Peer, while off registers and closes, so the server
		// counts one of the two as online.
		Peer.user(on);
		Peer.user(off).close();
		Phone phone = onBuddyList(new String[] { on, off });
		phone.awaitField("errorMessage", "1 buddy online");
		assertEquals(on + "+ " + off + "- ", buddies(phone));
		// DOWN to off's row and RIGHT to the delete action. The dialog asks, and SOFT2 confirms.
		phone.press(Phone.DOWN);
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		assertEquals("Want to delete " + off + "?", phone.get("dialogText2"));
		phone.press(Phone.SOFT2);
		assertEquals(on + "+ ", buddies(phone));
		// The same action on the remaining entry deletes it too, emptying the list.
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		assertEquals("", buddies(phone));
		// the block slot on the emptied list
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		// With no buddy to act on, blockPending must stay false.
		assertEquals(Boolean.FALSE, phone.get("blockPending"));
	}

	@Test
	public void goingToABuddysRoomJoinsItAsksForALockOrSaysNone() throws Exception {
		String free = Phone.unique("jo"), locked = Phone.unique("kay"), idle = Phone.unique("lia");
		Peer.user(free).call("JOIN", RoomTest.join("Mall;false"));
		String room = Phone.unique("Den");
		// CREATE fields: the room, password pw, environment 5 and text false, then JOIN's male,
		// looks and position. The room is therefore locked.
		Peer.user(locked).call("CREATE", new String[] { room, "pw", "5", "false", "true", "0", "0", "0", "0", "500", "500" });
		// idle is online but in no room.
		Peer.user(idle);
		final Phone phone = onBuddyList(new String[] { idle, locked, free });
		phone.awaitField("errorMessage", "3 buddies online");
		// SOFT2 and two RIGHT presses reach the go-to-room action for the first row.
		phone.press(Phone.SOFT2);
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		assertEquals("Go to " + idle + "'s room?", phone.get("dialogText2"));
		phone.press(Phone.SOFT2);
		phone.awaitField("errorMessage", idle + " isn't in any room");
		// SOFT1 dismisses the message and DOWN moves to locked's row. The same action then asks
		// for the password, which is typed into the dialog.
		phone.press(Phone.SOFT1);
		phone.press(Phone.DOWN);
		phone.press(Phone.SOFT2);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		phone.awaitField("dialogText2", "Password required");
		phone.type("pw");
		phone.press(Phone.FIRE);
		phone.awaitState(7);
		phone.awaitField("roomName", room);
		// The room entered is the created one, with the environment 5 sent in CREATE.
		assertEquals(5, phone.intField("environmentId"));
	}

	@Test
	public void goingToAFoundUsersRoomFromAnotherRoom() throws Exception {
		String found = Phone.unique("moe"), left = Phone.unique("ada");
		Peer.user(found).call("JOIN", TextChatTest.join("Beach;true"));
		Peer.user(left).call("JOIN", TextChatTest.join("Mall;true"));
		Phone phone = TextChatTest.inTextRoom(Phone.unique("dee"), "Mall");
		// the room bar's search slot
		phone.press(Phone.SOFT2);
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		assertEquals(11, phone.state());
		phone.press(Phone.FIRE);
		phone.type(found);
		phone.press(Phone.FIRE);
		anyone(phone);
		search(phone);
		// Three RIGHT presses on the result reach its go-to-room action, and SOFT2 confirms it.
		phone.press(Phone.RIGHT, 3);
		phone.press(Phone.FIRE);
		phone.press(Phone.SOFT2);
		phone.awaitState(8);
		phone.awaitField("roomName", "Beach");
		// Waits for task 29 to end before reading users, so the check does not race it.
		phone.awaitTaskEnd(29);
		// only the new room's users, not those of the room left
		assertEquals("[" + found + "]", ((Hashtable) phone.get("users")).keySet().toString());
	}

	@Test
	public void searchByNameGenderAndCountryWithOnlineMarksOrTheEmptyText() throws Exception {
		String name = Phone.unique("nora");
		Peer.user(name);
		// With null, the form stays on its first row with no text field opened.
		Phone phone = searching(null);
		// LEFT on the gender row before any text field was opened
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.FIRE);
		phone.press(Phone.LEFT);
		phone.press(Phone.FIRE);
		phone.press(Phone.UP, 2);
		phone.press(Phone.FIRE);
		phone.type(name);
		phone.press(Phone.FIRE);
		anyone(phone);
		search(phone);
		// buddyEntries holds the matching name and a "t" mark.
		assertEquals("[" + name + ", t]", phone.get("buddyEntries").toString());
		// SOFT1 returns to the form, where the gender row is changed and the same name is searched
		// again; the test expects no match.
		phone.press(Phone.SOFT1);
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.UP, 2);
		phone.press(Phone.FIRE);
		phone.type(name);
		phone.press(Phone.FIRE);
		search(phone);
		assertEquals(0, ((Vector) phone.get("buddyEntries")).size());
		phone.paint();
		// With no results, the test expects the empty text to be painted in this region.
		assertTrue(phone.count(0xFEFEFE, 20, 95, 170, 18) > 20);
		// The country row is opened and moved up 21 entries, which the test expects to land on
		// Poland.
		phone.press(Phone.SOFT1);
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		for (int i = 0; i < 21; i++)
			phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals("Poland", ((Avatar) phone.get("newBuddy")).country);
		// A search with the country set must find the name among more than two entries.
		search(phone);
		Vector found = (Vector) phone.get("buddyEntries");
		assertTrue(found.contains(name));
		assertTrue(found.size() > 2);
	}

	@Test
	public void aFoundUsersProfileScrollsAndBackLeadsToTheMenu() throws Exception {
		String found = Phone.unique("otto");
		Peer.user(found);
		final Phone phone = searching(found);
		anyone(phone);
		search(phone);
		// Two RIGHT presses and FIRE open the found user's profile, state 17.
		phone.press(Phone.RIGHT, 2);
		phone.press(Phone.FIRE);
		assertEquals(17, phone.state());
		// The profile arrives asynchronously, so the test waits for activeMenu and hasPending.
		phone.await("profile", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.get("activeMenu") != null && Boolean.TRUE.equals(phone.get("hasPending"));
			}
		});
		// "hi" is the description the test expects Peer.user to have given the user.
		assertEquals("hi", ((Avatar) phone.get("activeMenu")).description);
		// Four DOWN presses leave detailScroll at -30, and four UP presses bring it back to 0.
		phone.press(Phone.DOWN, 4);
		assertEquals(-30, phone.intField("detailScroll"));
		phone.press(Phone.UP, 4);
		assertEquals(0, phone.intField("detailScroll"));
		// Each SOFT1 goes back one screen: from the profile to the results, then the search form,
		// then the menu.
		phone.press(Phone.SOFT1);
		assertEquals(16, phone.state());
		phone.press(Phone.SOFT1);
		assertEquals(11, phone.state());
		phone.press(Phone.SOFT1);
		assertEquals(3, phone.state());
	}
}
