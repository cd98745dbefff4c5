/*
 * Boots the MIDlet in MicroEmulator's headless mode and finds its canvas by reflection. Tests then
 * get key presses, painting into a 208x208 offscreen image, pixel reads and reflective access to
 * ChatCanvas fields. Static state spans tests: the lazily started server, the open peers, the last
 * phone and the name counter. The usual order is registered or started to make a phone, then
 * presses and awaits, then tidy. Polling waits paint between checks, so pixel checks see a current
 * frame.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import chatserver.ChatServer;

import looksoft.Main;

/**
 * The program started in MicroEmulator's headless mode, driven by keys and painted offscreen.
 * Record stores are files under the test user's home, so they outlive a restart.
 */
public final class Phone {

	/**
	 * Negative key codes, kept apart from the positive character codes that type sends through the
	 * same press.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/**
	 * requests holds every platformRequest argument and destroyed records notifyDestroyed; watch
	 * resets both on each start.
	 */
	static final Vector requests = new Vector();
	static final Vector peers = new Vector();
	private static Phone last;
	static boolean destroyed;
	private static ChatServer server;
	private static int names;

	final Main midlet;
	final ChatCanvas canvas;
	final Image screen = Image.createImage(208, 208);

	private Phone(Main midlet, ChatCanvas canvas) {
		this.midlet = midlet;
		this.canvas = canvas;
	}

	/** Starts the MIDlet; fresh wipes the phone's record stores first. */
	static Phone start(boolean fresh) throws Exception {
		if (fresh) {
			// Deleting the emulator folder under user.home wipes the file-backed record stores,
			// and the registered flag goes back to false with them.
			delete(new File(System.getProperty("user.home"), ".microemulator"));
			ChatCanvas.setEnabled(false);
		}
		// The old instance is remembered so the loop waits for a new MIDlet, not one left from an
		// earlier start.
		Main old = Main.currentMidlet;
		Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "looksoft.Main" });
		for (int i = 0; i < 100; i++) {
			Main m = Main.currentMidlet;
			Field own = Main.class.getDeclaredField("canvas");
			own.setAccessible(true);
			// Polls up to 100 times, 50 ms apart, until a new MIDlet exists and its own canvas is
			// the current display.
			if (m != old && m != null && own.get(m) != null && Display.getDisplay(m).getCurrent() == own.get(m)) {
				watch();
				Phone phone = last = new Phone(m, (ChatCanvas) own.get(m));
				((Hashtable) phone.canvas.imageCache).put("SERVER_ADDRESS", "socket://127.0.0.1:" + server().port());
				return phone;
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	/** Starts the program and presses a key at the prompt, as far as the help or menu screen. */
	static Phone started(boolean fresh) throws Exception {
		final Phone phone = start(fresh);
		// Waits for errorLine to read 100, presses FIRE at the prompt, then waits for the state to
		// leave 1.
		phone.await("loaded", new Check() {
			public boolean ok() throws Exception {
				return phone.intField("errorLine") == 100;
			}
		});
		phone.press(FIRE);
		phone.await("menu", new Check() {
			public boolean ok() throws Exception {
				return phone.state() != 1;
			}
		});
		return phone;
	}

	/** Ends what a test left: the other users' links and the last phone's. */
	static void tidy() throws Exception {
		// Each peer is closed before it is removed, so a failing close leaves it listed.
		while (!peers.isEmpty()) {
			((Peer) peers.elementAt(0)).close();
			peers.removeElementAt(0);
		}
		if (last != null)
			((Session) last.get("session")).disconnect();
	}

	/** The chat server stand-in, on a free loopback port, shared by all tests. */
	static synchronized ChatServer server() throws IOException {
		// Port 0 lets the system choose a free port; the method is synchronized so only one server
		// is ever made.
		if (server == null) {
			server = new ChatServer(0);
			server.start();
		}
		return server;
	}

	/** A user name no test has used yet (names are letters only). */
	static String unique(String base) {
		// Writes the counter in base 26 as letters, lowest digit first: counter 27 gives 'b' (27 %
		// 26 = 1), then 27 / 26 = 1 gives 'b', so "pam" becomes "pambb".
		int n = ++names;
		StringBuffer s = new StringBuffer(base);
		do {
			s.append((char) ('a' + n % 26));
			n /= 26;
		} while (n > 0);
		return s.toString();
	}

	/** A phone past the start screens whose profile the server knows, saved on the phone. */
	static Phone registered(String name) throws Exception {
		// The peer registers the name and password with the server and closes; the phone then
		// saves a profile with the same name and password, and SOFT2 leaves the screen that
		// started reached.
		Peer.user(name).close();
		Phone phone = started(true);
		phone.canvas.getProfile().name = name;
		phone.canvas.getProfile().password = "pw";
		ChatCanvas.saveProfile();
		phone.press(SOFT2);
		return phone;
	}

	// records what the MIDlet asks of the emulator
	private static void watch() {
		// The emulator is wrapped in a proxy. platformRequest is recorded and answered FALSE
		// without reaching the emulator, notifyDestroyed is flagged and passed on, and every other
		// call goes to the real emulator.
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		destroyed = false;
		requests.removeAllElements();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						if (m.getName().equals("platformRequest")) {
							requests.addElement(a[0]);
							return Boolean.FALSE;
						}
						if (m.getName().equals("notifyDestroyed"))
							destroyed = true;
						return m.invoke(real, a);
					}
				}));
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				delete(children[i]);
		f.delete();
	}

	interface Check {
		boolean ok() throws Exception;
	}

	void await(String what, Check check) throws Exception {
		// Up to 200 tries 50 ms apart, about 10 s. It paints between tries, so the next check sees
		// a fresh frame.
		for (int i = 0; i < 200; i++) {
			if (check.ok())
				return;
			Thread.sleep(50);
			paint();
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		paint();
	}

	/** A key as a user presses it: the test paints nothing, so only the program's own repaint takes the next. */
	void keyUnpainted(int key) throws Exception {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		// Waits up to 200 rounds of 50 ms for dirty to leave TRUE, then fails if it is still TRUE.
		for (int i = 0; i < 200 && Boolean.TRUE.equals(get("dirty")); i++)
			Thread.sleep(50);
		if (Boolean.TRUE.equals(get("dirty")))
			throw new AssertionError("the screen was not repainted after key " + key);
	}

	/** Types the letters as a full keyboard would. */
	void type(String text) {
		for (int i = 0; i < text.length(); i++)
			press(text.charAt(i));
	}

	void awaitState(final int state) throws Exception {
		await("state " + state, new Check() {
			public boolean ok() throws Exception {
				return state() == state;
			}
		});
	}

	/** Waits until no background task of the id runs, as a join that sets the room up. */
	void awaitTaskEnd(final int id) throws Exception {
		final Field task = ChatCanvas.ActionThread.class.getDeclaredField("id");
		task.setAccessible(true);
		await("task " + id + " to end", new Check() {
			public boolean ok() throws Exception {
				// The array is sized activeCount plus 16 because threads may start between the
				// count and the enumerate. A live ActionThread with the id keeps the check false.
				Thread[] all = new Thread[Thread.activeCount() + 16];
				for (int i = Thread.enumerate(all) - 1; i >= 0; i--)
					if (all[i] instanceof ChatCanvas.ActionThread && task.getInt(all[i]) == id)
						return false;
				return true;
			}
		});
	}

	/** Holds a key down for a while, as a thumb does. */
	void hold(int key, int ms) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(ms);
		canvas.keyReleased(key);
		paint();
	}

	/** Waits until the field holds the value. */
	void awaitField(final String name, final Object value) throws Exception {
		await(name + " = " + value, new Check() {
			public boolean ok() throws Exception {
				// value is the receiver, so it must not be null.
				return value.equals(get(name));
			}
		});
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++)
			press(key);
	}

	Image paint() {
		// pixel and count read only what this draws, so a check must follow a press or a paint.
		canvas.paint(screen.getGraphics());
		return screen;
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so results compare with plain 0xRRGGBB constants.
		return rgb[0] & 0xFFFFFF;
	}

	/** Counts the pixels of a colour in a rectangle of the last paint. */
	int count(int color, int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, x, y, w, h);
		int n = 0;
		for (int i = 0; i < rgb.length; i++)
			if ((rgb[i] & 0xFFFFFF) == color)
				n++;
		return n;
	}

	int state() throws Exception {
		return intField("screenState");
	}

	int intField(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	Object get(String name) throws Exception {
		// getDeclaredField finds only fields declared on ChatCanvas itself, not inherited ones.
		Field f = ChatCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	void set(String name, Object value) throws Exception {
		Field f = ChatCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(canvas, value);
	}
}
