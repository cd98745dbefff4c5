/*
 * Drives the look editor and the profile-photo screens with key presses on a Phone. It checks the
 * result in three ways: fields of the canvas read by reflection, pixels of the offscreen paint,
 * and what a second user receives through Peer. Each test builds a registered phone, and inEditor
 * or onImageMenu then walks the menus to the screen it needs. Background work is awaited by
 * polling. The @After tidy closes every Peer and the last phone's session, so the tests leave
 * nothing open on the one shared server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.After;
import org.junit.Test;

/**
 * The look editor and the profile photo: camera, upload, view, delete.
 */
public class LookTest {

	/**
	 * The colours hairPixel reads in the editor, before and after one RIGHT press on the first
	 * row.
	 */
	static final int HAIR = 0x3B2A1A, HAIR2 = 0xD9B650;

	@After
	public void tidy() throws Exception {
		// Runs after every test, failed ones included, so no socket or session lingers into the
		// next test.
		Phone.tidy();
	}

	/**
	 * From the screen that Phone.registered leaves, four DOWNs and a FIRE open the editor,
	 * asserted as screen state 13.
	 */
	static Phone inEditor(Phone phone) throws Exception {
		phone.press(Phone.DOWN, 4);
		phone.press(Phone.FIRE);
		assertEquals(13, phone.state());
		return phone;
	}

	/**
	 * Samples the last paint 8 pixels right of and 3 below the own avatar's position, so it must
	 * follow a press or a paint.
	 */
	static int hairPixel(Phone phone) {
		Avatar me = phone.canvas.getProfile();
		return phone.pixel(me.posX + 8, me.posY + 3);
	}

	@Test
	public void aSavedLookIsKeptAfterARestartAndShownToOthers() throws Exception {
		String name = Phone.unique("pam");
		Phone phone = inEditor(Phone.registered(name));
		assertEquals(HAIR, hairPixel(phone));
		// RIGHT steps the first row from style 0 to 1, which the sampled colour and the saved 1
		// both show.
		phone.press(Phone.RIGHT);
		assertEquals(HAIR2, hairPixel(phone));
		// Each round moves one row down and steps it left; the 2 expected below for body, shirt
		// and legs, from a start of 0, means LEFT wraps to the last style.
		for (int row = 1; row < 4; row++) {
			phone.press(Phone.DOWN);
			phone.press(Phone.LEFT);
		}
		phone.press(Phone.SOFT2);
		assertEquals("Changes saved", phone.get("errorMessage"));
		phone.press(Phone.SOFT1);
		// started(false) keeps the record stores, so the look read here is the one the save wrote,
		// not a fresh profile.
		final Phone again = Phone.started(false);
		Avatar me = again.canvas.getProfile();
		assertEquals("1/2/2/2", me.hairStyle + "/" + me.bodyStyle + "/" + me.shirtStyle + "/" + me.legsStyle);
		// The peer is in Mall before the phone enters, so it is there to receive the USERS frame
		// the server pushes.
		Peer peer = Peer.user(Phone.unique("quip"));
		peer.call("JOIN", RoomTest.join("Mall;false"));
		again.press(Phone.FIRE);
		again.await("rooms", new Phone.Check() {
			public boolean ok() throws Exception {
				return again.get("rooms") != null && Boolean.FALSE.equals(again.get("connected"));
			}
		});
		// RoomTest.row gives the number of DOWN presses that reach the Mall row in the list just
		// loaded.
		again.press(Phone.DOWN, RoomTest.row(again, "Mall"));
		again.press(Phone.FIRE);
		again.awaitState(7);
		// After the name come a 0 and then the saved 1,2,2,2, which shows the server got the look
		// from the phone.
		assertTrue(peer.expect("USERS")[1].startsWith(name + ",0,1,2,2,2,"));
	}

	@Test
	public void cancelRestoresTheLookItStartedFrom() throws Exception {
		Phone phone = inEditor(Phone.registered(Phone.unique("rob")));
		phone.press(Phone.RIGHT);
		// Two DOWNs reach the shirt row, and two RIGHTs take it from 0 to 2 before SOFT1 leaves
		// the editor.
		phone.press(Phone.DOWN, 2);
		phone.press(Phone.RIGHT, 2);
		assertEquals(2, phone.canvas.getProfile().shirtStyle);
		phone.press(Phone.SOFT1);
		assertEquals(3, phone.state());
		Avatar me = phone.canvas.getProfile();
		assertEquals("0/0", me.hairStyle + "/" + me.shirtStyle);
	}

	static Phone onImageMenu(boolean registered) throws Exception {
		Phone phone = Phone.registered(Phone.unique("sid"));
		// The flag is set and saved before navigating, so the image menu sees the chosen value;
		// five DOWNs with FIRE, then six DOWNs with FIRE, lead to the image entry.
		ChatCanvas.setEnabled(registered);
		ChatCanvas.saveProfile();
		phone.press(Phone.DOWN, 5);
		phone.press(Phone.FIRE);
		phone.press(Phone.DOWN, 6);
		phone.press(Phone.FIRE);
		return phone;
	}

	@Test
	public void onlyARegisteredUserOpensTheImageMenu() throws Exception {
		Phone phone = onImageMenu(false);
		// An unregistered user stays on state 12 with the message, while a registered one reaches
		// state 19.
		assertEquals(12, phone.state());
		assertEquals("Please make a profile", phone.get("errorMessage"));
		Phone registered = onImageMenu(true);
		assertEquals(19, registered.state());
	}

	@Test
	public void aCapturedPhotoIsUploadedViewedShownToOthersAndDeleted() throws Exception {
		final Phone phone = onImageMenu(true);
		String name = phone.canvas.getProfile().name;
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		assertEquals(15, phone.state());
		// The capture key is pressed only after the camera's Player reports STARTED.
		phone.await("camera", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.get("player") != null && ((Player) phone.get("player")).getState() == Player.STARTED;
			}
		});
		phone.press(Phone.SOFT2);
		phone.await("snapshot", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.get("avatarImage") != null;
			}
		});
		// Once the snapshot is in avatarImage, the player field is cleared.
		assertNull(phone.get("player"));
		// before any room visit, the question shows and the next key is taken
		phone.keyUnpainted(Phone.SOFT2);
		assertEquals(Boolean.TRUE, phone.get("recording"));
		// keyUnpainted is needed here because the test paints nothing, so only the program's own
		// repaint lets it take this second key.
		phone.keyUnpainted(Phone.SOFT2);
		phone.awaitField("avatarLoaded2", Boolean.TRUE);
		phone.paint();
		// More than 20 pixels of colour 0xFEFEFE in the 187x28 band at (10,90) show that something
		// was drawn there after the upload.
		assertTrue(phone.count(0xFEFEFE, 10, 90, 187, 28) > 20);
		Peer peer = Peer.user(Phone.unique("tad"));
		// The reply to USER carries that user's photo bytes in peer.photo, and a non-empty array
		// means the upload reached the server.
		peer.call("USER", new String[] { name });
		assertTrue(peer.photo.length > 0);
		// SOFT1 returns to the image menu (19), and UP with FIRE opens the view screen (20), which
		// loads the own photo into avatarImage.
		phone.press(Phone.SOFT1);
		assertEquals(19, phone.state());
		phone.press(Phone.UP);
		phone.press(Phone.FIRE);
		assertEquals(20, phone.state());
		phone.await("own photo", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.get("avatarImage") != null;
			}
		});
		// The first SOFT2 asks the question and the second confirms; avatarImage going null marks
		// the deletion.
		phone.press(Phone.SOFT2);
		assertEquals("Delete your avatar image?", phone.get("dialogText2"));
		phone.press(Phone.SOFT2);
		phone.await("deleted", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.get("avatarImage") == null;
			}
		});
		peer.call("USER", new String[] { name });
		// No photo bytes come back from the server after the delete.
		assertEquals(0, peer.photo.length);
	}

	@Test
	public void anotherUsersPanelShowsTheirPhoto() throws Exception {
		String other = Phone.unique("uli");
		Peer peer = Peer.user(other);
		final Phone camera = onImageMenu(true);
		camera.press(Phone.DOWN);
		camera.press(Phone.FIRE);
		camera.await("camera", new Phone.Check() {
			public boolean ok() throws Exception {
				return camera.get("player") != null && ((Player) camera.get("player")).getState() == Player.STARTED;
			}
		});
		// The peer uploads a frame grabbed from this phone's VideoControl as its own photo, so it
		// has one without going through the phone's upload screens.
		peer.call("UPLOAD", new String[0], ((VideoControl) camera.get("videoControl")).getSnapshot(null));
		peer.call("JOIN", RoomTest.join("Beach;false"));
		final Phone phone = RoomTest.inRoom(Phone.unique("vin"), "Beach");
		PrivateTest.pick(phone, other);
		// RIGHT then FIRE in the avatar menu opens the user's panel, which has opened once menuY
		// reaches 69.
		phone.press(Phone.RIGHT);
		phone.press(Phone.FIRE);
		phone.await("panel", new Phone.Check() {
			public boolean ok() throws Exception {
				return phone.intField("menuY") == 69;
			}
		});
		assertNotNull(((Avatar) phone.get("activeMenu")).photo);
		phone.paint();
		// The counted box is 48x22 at x 8, y 69+8+1+42 = 120; more than 1000 of its 1056 pixels
		// must have the colour 0x3A7D44.
		assertTrue(phone.count(0x3A7D44, 8, 69 + 8 + 1 + 42, 48, 22) > 1000);
	}
}
