/*
 * Connects a plain socket to the shared server and speaks its frame format directly. Calls write a
 * frame with Session.write, and a daemon reader thread splits incoming frames into two kinds: OK
 * or ERR replies go to the one waiting call, and frames the server sends on its own are queued for
 * expect. Each Peer adds itself to Phone.peers, so Phone.tidy closes it after the test, and the
 * closed socket ends the reader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * A second user speaking the protocol straight to the server, to see what the phone sends.
 */
final class Peer extends Thread {

	private final Socket socket;
	private final DataOutputStream out;
	private final DataInputStream in;
	private final Vector pushes = new Vector();
	private String[] reply;
	/**
	 * Bytes of the last OK or ERR frame, set by the reader under this Peer's lock.
	 */
	byte[] photo;
	private String replyType;

	Peer() throws IOException {
		socket = new Socket("127.0.0.1", Phone.server().port());
		out = new DataOutputStream(socket.getOutputStream());
		in = new DataInputStream(socket.getInputStream());
		setDaemon(true);
		// The reader starts before any call can wait; as a daemon it never keeps the JVM alive.
		start();
		Phone.peers.addElement(this);
	}

	/** A registered, logged in user. */
	static Peer user(String name) throws IOException {
		return user(name, "hi");
	}

	/** The same, with the description given. */
	static Peer user(String name, String description) throws IOException {
		Peer p = new Peer();
		p.call("REGISTER", new String[] { name, "pw", "false", "20", "Poland", description, "a@b.cd" });
		p.call("LOGIN", new String[] { name, "pw", "" });
		return p;
	}

	String[] call(String type, String[] fields) throws IOException {
		return call(type, fields, null);
	}

	/**
	 * The method is synchronized, so one reply is awaited at a time, and wait releases the lock so
	 * the reader can set reply. Each wait lasts up to 5 s, but the loop goes on until a reply
	 * arrives. An ERR reply throws an IOException whose message is the reply's first field.
	 */
	synchronized String[] call(String type, String[] fields, byte[] bytes) throws IOException {
		reply = null;
		Session.write(out, type, fields, bytes);
		try {
			while (reply == null)
				wait(5000);
		} catch (InterruptedException e) {
		}
		if (!"OK".equals(replyType))
			throw new IOException(reply[0]);
		return reply;
	}

	/** Waits for a frame of that type the server sent by itself, and takes it. */
	String[] expect(String type) throws Exception {
		// Polls up to 100 times, 50 ms apart, about 5 s in all. It scans in arrival order and
		// removes the oldest frame of the type, so a second expect gets the next one.
		for (int i = 0; i < 100; i++) {
			synchronized (pushes) {
				for (int k = 0; k < pushes.size(); k++) {
					String[] f = (String[]) pushes.elementAt(k);
					if (f[0].equals(type)) {
						pushes.removeElementAt(k);
						return f;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type + " came");
	}

	public void run() {
		try {
			while (true) {
				String type = in.readUTF();
				// Frame layout: a UTF type, a short field count, that many UTF fields, an int
				// length, then the bytes. Slot 0 keeps the type for the pushes queue, and the
				// reply copy drops it.
				String[] f = new String[in.readShort() + 1];
				f[0] = type;
				for (int i = 1; i < f.length; i++)
					f[i] = in.readUTF();
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				if (type.equals("OK") || type.equals("ERR"))
					synchronized (this) {
						photo = bytes;
						replyType = type;
						reply = new String[f.length - 1];
						System.arraycopy(f, 1, reply, 0, reply.length);
						notifyAll();
					}
				else
					synchronized (pushes) {
						pushes.addElement(f);
					}
			}
		} catch (IOException e) {
		}
	}

	void close() throws IOException {
		socket.close();
	}
}
