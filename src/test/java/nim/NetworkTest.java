/*
 * Tests the client/server tab with three windows shared by every test, run in name order so each
 * test builds on the state the last one left. The a_ tests try clients with no proper server, b_
 * and c_ play over loopback between the first two windows, and d_ starts a second server on the
 * port b_ already holds. e_ checks Transceiver alone on its own socket pair.
 */
package nim;

import static nim.Gui.AL;
import static nim.Gui.HU;
import static nim.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A server window and its client over loopback, in the order a user meets
 * them: no server yet, then one, then a second on the taken port.
 **/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTest {
	/**
	 * Static so that the state built in b_ is still there for c_ and d_.
	 */
	private static Gui server, client, other;

	@BeforeClass
	public static void open() throws Exception {
		List<Gui> windows=Gui.open("3");
		server=windows.get(0);
		client=windows.get(1);
		other=windows.get(2);
	}

	@AfterClass
	public static void close() {
		Gui.closeAll();
	}

	@Test
	public void a_clientOfAPeerThatClosesComesBack() throws Exception {
		// A bare socket on the game's port that accepts a connection and closes it at once, so the
		// client connects but fails to set up its streams.
		try (ServerSocket peer=new ServerSocket(NimServer.PORT)) {
			new Thread(() -> {
				try {
					peer.accept().close();
				} catch (IOException e) {
				}
			}).start();
			// The assertions below do not wait, so they rely on the failure being reported before
			// the click returns; the port is freed when the try block ends.
			client.click("start client");
		}
		assertTrue(client.messages().contains("failure opening socket streams"));
		assertTrue(client.messages().contains("client session not running"));
		assertTrue(client.button("start client").isEnabled());
	}

	@Test
	public void a_clientWithoutServerComesBack() throws Exception {
		client.click("start client");
		// The client address defaults to localhost.
		assertEquals("localhost", client.address().getText());
		assertTrue(client.messages().contains("client session not running"));
		assertTrue(client.button("start client").isEnabled());
		assertTrue(client.button("start server").isEnabled());
		assertTrue(client.address().isEditable());
		assertTrue(client.tabs().isEnabledAt(0));
	}

	@Test
	public void b_clientPlaysTheServersGame() throws Exception {
		server.settings(1, 2, 2, false, HU, AL);
		server.click("start server");
		assertEquals("localhost", server.address().getText());
		assertFalse(server.button("start server").isEnabled());
		assertFalse(server.button("start client").isEnabled());
		waitFor("the server waiting", () -> server.messages().contains("waiting for client connection"));

		server.click("new game"); // no client yet, so the game is played here
		// The human takes one of two matches, so the computer player takes the last and wins.
		server.take(1, 0, 1);
		waitFor("the end picture", () -> server.picture()==Gui.ANGRY);

		client.click("start client");
		// The game settings tab is disabled once the client starts.
		assertFalse(client.tabs().isEnabledAt(0));
		waitFor("the connection", () -> server.messages().contains("remote user connected"));

		for (int game=0; game<2; game++) {
			server.click("new game");
			waitFor("the client's board", () -> client.showsBoard(2));
			// The client plays the human side against the server's algorithmic player.
			client.take(1, 0, 1);
			waitFor("the move on both boards", () -> client.showsBoard(1) && server.showsBoard(1));
			waitFor("the end picture", () -> client.picture()==Gui.ANGRY);
			waitFor("Game Over", () -> server.showsBoard(0) && server.picture()==Gui.BOARD);
		}
	}

	@Test
	public void c_humanAgainstHumanSwapsWhoBegins() throws Exception {
		server.settings(1, 2, 2, false, HU, HU);
		for (Gui first : new Gui[] { server, client }) {
			// The server's side moves first in the first game and the client's side in the second,
			// since take waits for that window's turn.
			Gui second=first==server ? client : server;
			server.click("new game");
			first.take(1, 0, 1);
			second.take(1, 0, 0);
			waitFor("the end pictures", () -> second.picture()==Gui.HAPPY && first.picture()==Gui.ANGRY);
		}
	}

	@Test
	public void d_secondServerOnTheTakenPort() throws Exception {
		other.click("start server");
		// NimServer.PORT is still held by the first window's server.
		assertTrue(other.messages().contains("server not running"));
		assertTrue(other.button("start server").isEnabled());
		assertTrue(other.button("start client").isEnabled());
	}

	@Test
	public void e_onlyTheGamesOwnObjectsAreRead() throws Exception {
		try (ServerSocket listener=new ServerSocket(0);
				Socket peer=new Socket("localhost", listener.getLocalPort())) {
			ObjectOutputStream output=new ObjectOutputStream(peer.getOutputStream());
			// A Transceiver on the accepted end of a local socket pair; the test writes raw
			// objects into the other end.
			Transceiver transceiver=new Transceiver(listener.accept(), 5000);
			output.writeObject(new Nim.Move(0, 1));
			output.writeObject(Integer.valueOf(1));
			output.flush();
			assertTrue(transceiver.receive() instanceof Nim.Move);
			// The Integer is not one of the game's objects, so receive gives null instead of
			// returning it.
			assertNull(transceiver.receive());
		}
	}
}
