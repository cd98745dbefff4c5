/*
 * Starts the program through Phone and checks each screen by state number, fields and sampled
 * pixel colours. The screens covered are the logo, loading, help, the wrapping main menu, About,
 * the shop, exit with its record stores, and the error screen for a missing text key. Phone.start
 * returns a phone at its first state, while Phone.started returns one past loading. Its flag is
 * false only where a saved profile must be kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The program as a user starts it: logo, loading, help or menu, About, shop, exit, error screen.
 */
public class StartTest {

	static final int BACKGROUND = 0x4F9FB1, WHITE = 0xFEFEFE, ICON = 0xF2C14E, LOGO = 0xE0F0F4;

	@Test
	public void startsWithLogoAndLoadingThenHelpOnFirstRun() throws Exception {
		final Phone phone = Phone.start(true);
		assertEquals(1, phone.state());
		phone.paint();
		assertEquals(LOGO, phone.pixel(104, 69));
		phone.await("loading", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.intField("errorLine") == 100;
			}
		});
		assertEquals(BACKGROUND, phone.pixel(104, 69));
		// Waits for cursorBlink to flip, which shows the periodic work runs once loading ends.
		final boolean blink = ChatCanvas.cursorBlink;
		phone.await("blink", new Phone.Check() {
			public boolean ok() {
				return ChatCanvas.cursorBlink != blink;
			}
		});
		phone.press(Phone.FIRE);
		phone.await("help", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.state() == 87;
			}
		});
		// SOFT1 leaves help on state 87; only SOFT2 goes on to the menu, state 3.
		phone.press(Phone.SOFT1);
		assertEquals(87, phone.state());
		phone.press(Phone.SOFT2);
		assertEquals(3, phone.state());
	}

	@Test
	public void aStoredProfileStartsOnTheMenu() throws Exception {
		Phone first = Phone.started(true);
		first.canvas.getProfile().name = "anna";
		ChatCanvas.saveProfile();
		// The second start, with false, finds the profile that saveProfile stored.
		Phone phone = Phone.started(false);
		assertEquals(3, phone.state());
		assertEquals("anna", phone.canvas.getProfile().name);
	}

	@Test
	public void theMenuWrapsAndShowsEveryLabelAndIcon() throws Exception {
		Phone phone = Phone.started(true);
		phone.press(Phone.SOFT2);
		// Nine rows, 19 pixels apart from y 36, so the last row starts at 36 + 8 * 19 = 188.
		for (int row = 0; row < 9; row++) {
			assertTrue("label " + row, phone.count(WHITE, 69, 36 + row * 19, 120, 14) > 10);
			assertTrue("icon " + row, phone.count(ICON, 41, 36 + row * 19, 20, 14) > 100);
		}
		// The menu wraps at both ends: UP from 0 gives 8, then two DOWNs give 0 and then 1.
		phone.press(Phone.UP);
		assertEquals(8, phone.intField("currentIcon"));
		phone.press(Phone.DOWN, 2);
		assertEquals(1, phone.intField("currentIcon"));
	}

	@Test
	public void aboutScrollsAndGoesBack() throws Exception {
		Phone phone = Phone.started(true);
		phone.press(Phone.SOFT2);
		// Two UPs from the first icon wrap to 7, which opens About, state 4.
		phone.press(Phone.UP, 2);
		phone.press(Phone.FIRE);
		assertEquals(4, phone.state());
		phone.press(Phone.DOWN, 3);
		assertTrue(phone.intField("detailScroll") > 0);
		// Five UPs after three DOWNs show the scroll stops at 0.
		phone.press(Phone.UP, 5);
		assertEquals(0, phone.intField("detailScroll"));
		phone.press(Phone.DOWN);
		// The scroll is reset on leaving, even after a DOWN.
		phone.press(Phone.SOFT1);
		assertEquals(3, phone.state());
		assertEquals(0, phone.intField("detailScroll"));
	}

	@Test
	public void exitSavesTheStoresAndEnds() throws Exception {
		Phone phone = Phone.started(true);
		phone.press(Phone.SOFT2);
		// One UP wraps to icon 8, which ends the program.
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertTrue(Phone.destroyed);
		List stores = Arrays.asList(RecordStore.listRecordStores());
		assertTrue(stores.toString(), stores.containsAll(Arrays.asList(new String[] { "Profile",
				"BuddyList", "AvatarLook", "BlockList" })));
	}

	@Test
	public void aRegisteredUserOpensTheShop() throws Exception {
		Phone phone = Phone.started(true);
		phone.press(Phone.SOFT2);
		// Icon 6 opens the shop confirmation, state 18, and nothing is requested before it is
		// confirmed.
		phone.press(Phone.DOWN, 6);
		phone.press(Phone.FIRE);
		assertEquals(18, phone.state());
		assertTrue(Phone.requests.isEmpty());
		phone.press(Phone.SOFT1);
		// A request is made only with setEnabled(true) in force, so it is switched back off
		// afterwards.
		ChatCanvas.setEnabled(true);
		phone.press(Phone.FIRE);
		assertEquals(3, phone.state());
		assertEquals("http://shop.chat.example", Phone.requests.lastElement());
		ChatCanvas.setEnabled(false);
	}

	@Test
	public void aMissingKeyShowsTheErrorScreenUntilAKey() throws Exception {
		Phone phone = Phone.started(true);
		((Hashtable) phone.canvas.imageCache).remove("TEXT_MENU_SHOP");
		// Reloading the texts without one key sends the phone to error state 99. A key press then
		// returns it to the menu without destroying it.
		phone.canvas.loadTexts();
		assertEquals(99, phone.state());
		phone.press(Phone.DOWN);
		assertEquals(3, phone.state());
		assertFalse(Phone.destroyed);
	}
}
