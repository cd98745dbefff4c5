/*
 * Keeps one socket link to the chat server, sends framed requests and hands incoming frames to the
 * canvas. A request takes the turn lock, opens the link if needed, writes its frame and waits on
 * the Session monitor. The reader thread started by open stores each OK or ERR answer in reply and
 * wakes the waiting request. It dispatches every other frame to a ChatCanvas method, followed by a
 * repaint. When the link fails, the reader closes it and a waiting request ends with an
 * IOException; the next request opens a fresh link and starts a new reader.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The link to the chat server, at the SERVER_ADDRESS setting (a socket:// URL).
 *
 * Protocol. Every frame, both ways, is: writeUTF type, writeShort n, n writeUTF fields, writeInt
 * length and that many bytes of a photo (length 0 for none). The client sends one request at a
 * time and the server answers it with "OK" (fields of the answer) or "ERR" (the reason). Requests:
 * REGISTER name password male age country description email; PROFILE name password male age
 * country description; LOGIN name password blocked (names each ended by ';'); ROOMS text;
 * JOIN target male hair shirt legs body x y (target is "room;text[;password]", x and y on 0..1000,
 * answer: the others in the room as for receiveUsers); CREATE name password environment text and
 * the fields of JOIN after the target (creates the room and joins it);
 * LEAVE; SAY text; TELL name text; MOVE x y; ACT animation; USER name (answer: name male age
 * country description and the photo); STATUS names (each ended by ';'); SEARCH name age gender
 * country; WHERE name (answer: none, or the setRoomInfo text); INVITE name homeType; ANSWER
 * inviter accepted; BLOCK name; UNBLOCK name; UPLOAD (the photo); PHOTO (answer: the photo);
 * UNPHOTO; LOGOUT. male and the flags are "true" or "false". Frames the server sends by itself, and
 * the canvas method each calls: USERS map (receiveUsers), LEFT name (removeUser), SAID name text
 * (addChatMessage), PM name text (receivePrivateMessage), MOVED name xy (receiveMove), ACTED name
 * animation (receiveAnimation), INVITED data (receiveInvite), ANSWERED name accepted
 * (handleInviteResponse), BLOCKED name (markBlocked), UNBLOCKED name (removeBlock).
 */
public final class Session implements Runnable {

	/** Logged in on a live link. */
	public boolean connected;
	public Avatar profile;
	/** The photo of the last answer, or null. */
	public byte[] photo;

	private final ChatCanvas canvas;
	private StreamConnection link;
	private DataInputStream in;
	private DataOutputStream out;
	/**
	 * Written by the reader thread and read by the waiting caller, both under the Session monitor.
	 * A null reply means no answer has arrived yet.
	 */
	private String[] reply;
	private String replyType;
	/** Held from a request to its answer, so that requests go one at a time. */
	private final Object turn = new Object();

	public Session(ChatCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Opens the link if it is not open yet.
	 */
	public synchronized void open() throws IOException {
		if (link != null)
			return;
		// The address comes from the settings map that the MIDlet stored in imageCache.
		link = (StreamConnection) Connector.open((String) ((Hashtable) canvas.imageCache)
				.get("SERVER_ADDRESS"));
		in = link.openDataInputStream();
		out = link.openDataOutputStream();
		// A new reader is started for each opened link.
		new Thread(this).start();
	}

	public String[] request(String type, String[] fields) throws IOException {
		return request(type, fields, null);
	}

	/**
	 * Sends one request and waits for its answer; a refusal throws with the server's reason.
	 */
	public String[] request(String type, String[] fields, byte[] bytes) throws IOException {
		// turn serialises whole exchanges, so an answer cannot be taken by the wrong caller. The
		// Session monitor alone would not do this, because wait gives it up.
		synchronized (turn) {
			return exchange(type, fields, bytes);
		}
	}

	private synchronized String[] exchange(String type, String[] fields, byte[] bytes) throws IOException {
		open();
		// Cleared before sending, so an answer left over from an earlier exchange is not mistaken
		// for this one.
		reply = null;
		write(out, type, fields, bytes);
		try {
			// wait releases the monitor so the reader can store the answer. close also wakes this
			// loop and sets link to null, which ends it.
			while (reply == null && link != null)
				wait();
		} catch (InterruptedException e) {
			throw new IOException("Interrupted");
		}
		// No answer and no link means the reader closed the connection.
		if (reply == null)
			throw new IOException("Connection lost");
		// For ERR the first field is the reason. Fields {"Wrong password"} throw
		// IOException("Wrong password").
		if ("ERR".equals(replyType))
			throw new IOException(reply.length > 0 ? reply[0] : "Error");
		return reply;
	}

	public void disconnect() {
		// connected is cleared first, so a reader that then fails on the closed stream does not
		// report a lost connection.
		connected = false;
		close();
	}

	private synchronized void close() {
		if (link == null)
			return;
		try {
			link.close();
		} catch (IOException e) {
		}
		link = null;
		// Wakes a request waiting in exchange, which then finds link null.
		notifyAll();
	}

	static void write(DataOutputStream out, String type, String[] fields, byte[] bytes) throws IOException {
		out.writeUTF(type);
		// writeUTF throws for a field whose encoded form exceeds 65535 bytes.
		out.writeShort(fields.length);
		for (int i = 0; i < fields.length; i++)
			out.writeUTF(fields[i]);
		// Length 0 means no photo, so an empty array and null are sent the same way.
		out.writeInt(bytes == null ? 0 : bytes.length);
		if (bytes != null)
			out.write(bytes);
		out.flush();
	}

	/** Reads the frames the server sends. */
	public void run() {
		// The reader keeps the stream it started with. After a reconnect, in points to a newer
		// stream, and the comparison below tells an old reader from the current one.
		DataInputStream input = in;
		try {
			while (true) {
				String type = input.readUTF();
				String[] f = new String[input.readShort()];
				for (int i = 0; i < f.length; i++)
					f[i] = input.readUTF();
				byte[] bytes = new byte[input.readInt()];
				input.readFully(bytes);
				if (type.equals("OK") || type.equals("ERR")) {
					synchronized (this) {
						// photo is replaced on every answer, so it holds only the last answer's
						// bytes. It is set before reply, so a woken caller sees both.
						photo = bytes.length > 0 ? bytes : null;
						replyType = type;
						reply = f;
						notifyAll();
					}
				} else
					dispatch(type, f);
			}
		} catch (IOException e) {
			// Only the reader of the current link closes it, and only a loss while logged in is
			// reported. A reader left from a replaced link simply ends.
			boolean lost = connected && in == input;
			if (in == input)
				disconnect();
			if (lost)
				canvas.setStatus("Connection lost");
		}
	}

	/**
	 * The canvas methods are called here on the reader thread, not on the UI thread.
	 */
	private void dispatch(String type, String[] f) {
		if (type.equals("USERS"))
			canvas.receiveUsers(f[0]);
		else if (type.equals("LEFT"))
			canvas.removeUser(f[0]);
		else if (type.equals("SAID"))
			canvas.addChatMessage(f[0], f[1]);
		else if (type.equals("PM"))
			canvas.receivePrivateMessage(f[0], f[1]);
		else if (type.equals("MOVED"))
			canvas.receiveMove(f[0], f[1]);
		else if (type.equals("ACTED"))
			canvas.receiveAnimation(f[0], f[1]);
		else if (type.equals("INVITED"))
			canvas.receiveInvite(f[0]);
		else if (type.equals("ANSWERED")) {
			canvas.handleInviteResponse(f[0], "true".equals(f[1]));
			// an accepted invite takes the inviter home too
			if ("true".equals(f[1]))
				new ChatCanvas.ActionThread(canvas, 29).start();
		}
		else if (type.equals("BLOCKED"))
			canvas.markBlocked(f[0]);
		else if (type.equals("UNBLOCKED"))
			canvas.removeBlock(f[0]);
		// Every pushed frame, known type or not, ends with a repaint.
		canvas.repaint();
	}
}
