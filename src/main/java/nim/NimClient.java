package nim;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A wrapper class to represent the functionality of a real client, who
 * registers a Nim interface on the host and makes himself available to
 * the host as a user to play with.  To start a session, the server's host
 * address is needed.
 **/
public class NimClient
{
	private static final int TIMEOUT=900000;
	private static final boolean FOREVER=true;

	private class ClientSession extends Transceiver implements Runnable {
		public ClientSession(Socket connection, NetworkMonitor monitor) throws IOException {
			super(connection, TIMEOUT, monitor);
			new Thread(this).start();
		}

		public ClientSession(Socket connection) throws IOException {
			this(connection, null);
		}

		public void run() {
			for (;;) {
				Object request=receive(); // wait for a request from the server

				if (request instanceof RemoteSetModel) {
					proxy.encapsulate(((RemoteSetModel)request).nim);
					view.setModel(proxy, ((RemoteSetModel)request).reverseGame);
					send(new RemoteAck());
				}
				else if (request instanceof RemoteUpdate) {
					Nim nim=(Nim)((RemoteUpdate)request).obs;
					if (((RemoteUpdate)request).obj==null) // null object means the last move has been performed
						proxy.encapsulate(nim);
					view.update(proxy, ((RemoteUpdate)request).obj);
				}
				else if (request instanceof RemoteSuggest) {
					send(strategy.suggest(proxy));
				}
				else if (request==null)
		    		System.exit(0);
			}
		}
	}

	private static class NimProxy extends Nim // for local client strategy suggestions
	{
		private Nim nim=null;

		public NimProxy() {
			super(0);
		}

		public void encapsulate(Nim nim) {
			this.nim=nim;
		}

		public int rows() {
			return nim.rows();
		}

		public int available(int row) {
			return nim.available(row);
		}

		public int available() {
			return nim.available();
		}

		public boolean over() {
			return nim.over();
		}

		public void take(int row, int amount) {} // no-op for client proxy
	}

	private final NimProxy proxy=new NimProxy();
	private final NimInterface view;
	private final NimStrategy strategy;
	private final NetworkMonitor monitor;

	/**
	 * Constructs a Nim client.
	 *
	 * @param display The display for this client.
	 * @param monitor The network monitor for this client, where it will
	 * send all messages for display.  If null, nothing will be displayed.
	 **/
	public NimClient(NimInterface display, NetworkMonitor monitor) {
		view=display;
		strategy=view.userStrategy();
		this.monitor=monitor;
	}

	/**
	 * Constructs a Nim client.
	 *
	 * @param display The display for this client.
	 **/
	public NimClient(NimInterface display) {
		this(display, null);
	}

	/**
	 * Starts a client session, if allowable.
	 *
	 * @param host The host IP as a String.
	 * @return true if a session was started.
	 **/
	public boolean startSession(String host) {
		trace("starting client session");

		try {
			Socket connection=new Socket(InetAddress.getByName(host), NimServer.PORT);
			trace("session started");
			new ClientSession(connection, monitor);
			return true;
		}
		catch (IOException exception) {
			trace("exception caught: "+exception);
			trace("client session not running");
			return false;
		}
	}

	private void trace(String message) {
		if (monitor != null)
			monitor.display(message);
	}
}
