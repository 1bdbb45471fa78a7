/*
 * Two client windows join one server window, using the address prefilled from server_ipaddr.txt.
 * They play a one-match human game twice, each client moving first once.
 */
package nim;

import static nim.Gui.HU;
import static nim.Gui.waitFor;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Two clients of one server window play each other, swapping sides.
 **/
public class TwoClientsTest {

	@After
	public void close() {
		Gui.closeAll();
		Gui.delete("server_ipaddr.txt");
	}

	@Test
	public void twoClientsPlayEachOther() throws Exception {
		Gui.write("server_ipaddr.txt", "localhost\n");
		List<Gui> windows=Gui.open("3");
		Gui server=windows.get(0), one=windows.get(1), two=windows.get(2);
		assertEquals("localhost", one.address().getText());

		server.settings(1, 1, 1, false, HU, HU);
		server.click("start server");
		one.click("start client");
		waitFor("the first client", () -> server.messages().contains("remote user connected"));
		two.click("start client");
		// split yields more than two parts only once the message has appeared twice.
		waitFor("the second client", () -> server.messages().split("remote user connected").length > 2);

		for (Gui first : new Gui[] { one, two }) {
			Gui second=first==one ? two : one;
			server.click("new game");
			first.take(1, 0, 0);
			// Taking the only match wins for the first mover; the other client's foot shows plain
			// board colour.
			waitFor("the end pictures", () -> first.picture()==Gui.HAPPY && second.picture()==Gui.BOARD);
			waitFor("Game Over", () -> server.picture()==Gui.BOARD);
		}
	}
}
