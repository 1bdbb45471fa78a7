package nim;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * This Transceiver class represents the transceiver for reliable message
 * transfer over sockets. It supports I/O for Java objects.
 */
public class Transceiver {
	private final Socket socket;
	private final NetworkMonitor monitor;
	private ObjectInputStream input = null;
	private ObjectOutputStream output = null;

	// constructor
	protected Transceiver(Socket socket, int timeout, NetworkMonitor monitor) throws IOException {
		this.socket = socket;
		this.monitor = monitor;

		// create streams over socket
		try {
			socket.setSoTimeout(timeout);
			output = new ObjectOutputStream(socket.getOutputStream());
			input = new ObjectInputStream(socket.getInputStream());
			// only the game's own messages are read
			input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("nim.*;!*"));
			trace("socket streams opened");
		} catch (IOException e) {
			processException(e, "failure opening socket streams");
			throw e;
		}
	}

	// constructor without monitor
	protected Transceiver(Socket socket, int timeout) throws IOException {
		this(socket, timeout, null);
	}

	protected void send(Object buffer) {
		// send an object to the remote party
		try {
			output.writeObject(buffer);
			output.flush();
			output.reset();
			trace(buffer, "sent");
		} catch (IOException e) {
			processException(e, "send failure");
		}
	}

	protected Object receive() {
		Object buffer;

		// receive an object from the remote party
		try {
			buffer = input.readObject();
			trace(buffer, "received");
			return buffer;
		} catch (IOException e) {
			processException(e, "receive failure");
		} catch (ClassNotFoundException e) {
			processException(e, "received unknown object");
		}
		return null;
	}

	protected void close() {
		// close the socket and with it its streams
		try {
			socket.close();
			trace("socket closed");
		} catch (IOException e) {
		}
	}

	private void trace(String text) {
		if (monitor != null) // display the string
			monitor.display(socket.getInetAddress() + ": " + text);
	}

	private void trace(Object o, String text) {
		if (monitor != null) // display the string
			monitor.display(text + ": " + o);
	}

	private void processException(Exception e, String message) {
		// complain about the fact
		if (monitor != null) {
			monitor.display("exception caught: " + e);
			monitor.display(socket.getInetAddress() + ": " + message);
		}

		// shutdown communication
		close();
	}
}
