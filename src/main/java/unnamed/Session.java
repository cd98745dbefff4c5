package unnamed;

/**
 * The link to the chat server.
 */
public final class Session {

	public boolean connected;
	public Avatar profile;

	private final ChatCanvas canvas;

	public Session(ChatCanvas canvas) {
		this.canvas = canvas;
	}

	public void disconnect() {
		connected = false;
	}
}
