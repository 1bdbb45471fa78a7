/*
 * Runs NimStarter as an applet inside AppletViewer next to a window opened through main. It first
 * plays a local game in the applet, then joins that window's server as a client.
 */
package nim;

import static nim.Gui.AL;
import static nim.Gui.HU;
import static nim.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import appletviewer.AppletViewer;

/**
 * The applet start, NimStarter.init(), in the applet host's stand-in.
 **/
public class AppletTest {

	@After
	public void close() {
		Gui.closeAll();
	}

	@Test
	public void appletPlaysLocallyAndAsClient() throws Exception {
		Gui server=Gui.open("1").get(0);
		AtomicReference<AppletViewer> host=new AtomicReference<>();
		// The host is built on the event thread, and its constructor already calls the applet's
		// init and start.
		SwingUtilities.invokeAndWait(() -> host.set(new AppletViewer()));
		Gui applet=new Gui(host.get());

		assertEquals(2, applet.players().get(0).getItemCount()); // no M-Learning
		assertFalse(applet.button("start server").isEnabled());
		applet.settings(1, 1, 1, false, HU, AL);
		applet.click("new game");
		// Taking the only match wins the normal game, hence the happy picture.
		applet.take(1, 0, 0);
		waitFor("the happy picture", () -> applet.picture()==Gui.HAPPY);

		server.settings(1, 2, 2, false, HU, AL);
		server.click("start server");
		applet.click("start client");
		waitFor("the connection", () -> server.messages().contains("remote user connected"));
		server.click("new game");
		// Taking match 1 of two leaves one match for the server's computer player, which takes it
		// and wins.
		applet.take(1, 0, 1);
		waitFor("the angry picture", () -> applet.picture()==Gui.ANGRY);
	}
}
