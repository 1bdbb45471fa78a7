package nim;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A ServerSocket wrapper class to represent the functionality of a real server, who
 * lends his socket to a remote user's (client) interface and lets him make a full
 * use of his proxy strategy.
 **/
public class NimServer extends ServerSocket
{
	static final int PORT=5321; // port number
	private static final int TIMEOUT=1800000; // timeout after 30 minutes

	private final NetworkMonitor monitor;

	/**
	 * Constructs a Nim server.
	 *
	 * @param display The display for this server.
	 * @param monitor The network monitor for this server, where it will
	 * send all messages for display.  If null, nothing will be displayed.
	 * @throws IOException if the server socket couldn't be created for any reason.
	 **/
	public NimServer(SettingsPanel display, NetworkMonitor monitor)
																	 throws IOException {
		super(PORT);
		this.monitor=monitor;

		setSoTimeout(TIMEOUT);
		trace("starting server at "+InetAddress.getLocalHost());
		if (display != null)
			display.serverUp(this);
	}

	/**
	 * Constructs a Nim server.
	 *
	 * @throws IOException if the server socket couldn't be created for any reason.
	 **/
	public NimServer() throws IOException {
		this(null, null);
	}

	/**
	 * Caters for a remote user to display and play with the Nim model
	 * that issues this server.
	 *
	 * @return The new RemoteNimUser object (display), if any.
	 **/
	public RemoteNimUser getNimUser() {
		trace("waiting for client connection...");

		try {
			Socket connection=accept();
			trace("connection accepted");

			RemoteNimUser user=new RemoteNimUser(connection, monitor);
			// this object can then attach itself to a Nim model
			// in order to act as a Nim view.
			trace("remote user connected");
			return user;
		}
		catch (SocketTimeoutException expired) {
			trace("server connection timeout");
			trace("no client connected");
		}
		catch (IOException exception) {
			trace("exception caught: "+exception);
			trace("server down");
		}

		return null;
	}

	private void trace(String message) {
		if (monitor != null)
			monitor.display(message);
	}
}
