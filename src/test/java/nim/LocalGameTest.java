/*
 * Plays local games in windows opened by NimStarter.main and driven through Gui. It covers a human
 * against the algorithmic player, two humans on one board, two algorithmic players, the reverse
 * rule, and a series read from schedule.txt. Board changes are awaited by reading the painted
 * view, since the computer's moves and the end pictures appear after the click returns.
 */
package nim;

import static nim.Gui.AL;
import static nim.Gui.HU;
import static nim.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JSlider;

import org.junit.After;
import org.junit.Test;

/**
 * The local games that the "game settings" tab offers, played in windows
 * that NimStarter opens.
 **/
public class LocalGameTest {

	@After
	public void close() {
		Gui.closeAll();
		Gui.delete("schedule.txt");
	}

	@Test
	public void startOpensWindowsWithBoardAndTabs() throws Exception {
		List<Gui> two=Gui.open("2");
		assertEquals(2, two.size());
		for (Gui window : two) {
			assertEquals("game settings", window.tabs().getTitleAt(0));
			assertEquals("client/server", window.tabs().getTitleAt(1));
			// Before any game, the foot shows the ladybug picture in this colour.
			waitFor("the ladybug", () -> window.picture()==0xe0c020);
		}
		// The argument "x" still gives one window.
		assertEquals(1, Gui.open("x").size());
	}

	@Test
	public void humanAgainstAlgorithmic() throws Exception {
		Gui w=Gui.open("1").get(0);
		w.settings(2, 2, 1, false, HU, AL);
		w.click("new game");
		waitFor("the board", () -> w.showsBoard(2, 1));
		waitFor("the user's turn", w::userTurn);
		assertTrue(w.userTurnShown());

		// Presses near the right edge of row 0's band, where the 2,1 board has no match.
		w.press(w.view.getWidth()-5, w.view.getHeight()/4); // no match there
		// Leaves time for any wrongly taken move to show before checking that nothing changed.
		Thread.sleep(500);
		assertTrue(w.userTurn());
		assertTrue(w.showsBoard(2, 1));

		w.take(2, 0, 1); // the second match of row 0 and those to its right
		waitFor("the move", () -> w.showsBoard(1, 1));
		w.click("new game"); // a game runs: nothing happens
		Thread.sleep(300);
		// The second click did not reset the board to 2,1.
		assertFalse(w.showsBoard(2, 1));
		waitFor("the computer's move", () -> w.showsBoard(1, 0) || w.showsBoard(0, 1));
		// Takes the single match from whichever row still holds one, which wins the normal game.
		w.take(2, w.board(2).indexOf(1), 0);
		waitFor("the happy picture", () -> w.picture()==Gui.HAPPY);
	}

	@Test
	public void reverseFlipsWhoWins() throws Exception {
		Gui w=Gui.open("1").get(0);
		for (boolean reverse : new boolean[] { false, true }) {
			w.settings(1, 2, 2, reverse, HU, AL);
			w.click("new game");
			w.take(1, 0, 1); // leaves one match, which the computer takes
			// Taking the last match wins the normal game and loses the reverse one, so the
			// computer's last take gives the angry picture in the normal game and the happy one in
			// reverse.
			int end=reverse ? Gui.HAPPY : Gui.ANGRY;
			waitFor("the end picture", () -> w.picture()==end);
		}
	}

	@Test
	public void algorithmicAgainstAlgorithmic() throws Exception {
		Gui w=Gui.open("1").get(0);
		List<JSlider> sliders=w.sliders();
		w.settings(2, 2, 1, false, HU, HU);
		// The level and delay sliders are off when there is no algorithmic player.
		assertFalse(sliders.get(3).isEnabled());
		assertFalse(sliders.get(4).isEnabled());
		w.settings(2, 2, 1, false, AL, AL);
		assertTrue(sliders.get(3).isEnabled());
		assertTrue(sliders.get(4).isEnabled());

		w.click("new game");
		waitFor("Game Over", () -> w.showsBoard(0, 0) && w.picture()==Gui.BOARD);
	}

	@Test
	public void humanAgainstHumanOnOneBoard() throws Exception {
		Gui w=Gui.open("1").get(0);
		w.settings(1, 3, 3, false, HU, HU);
		w.click("new game");
		w.take(1, 0, 2);
		waitFor("the first move", () -> w.showsBoard(2));
		w.take(1, 0, 0);
		waitFor("the end picture", () -> w.picture()==Gui.HAPPY);
	}

	@Test
	public void scheduleSetsEachGame() throws Exception {
		// The assertions below show the second line giving sliders 2, 2, 1, 50 and 0 with reverse
		// selected.
		Gui.write("schedule.txt", "0 1\n1 1 1 0 1 1 -1 0 0\n2 2 1 1 1 1 50 -1 -1\n4 3 3 0 1 1 50\n");
		Gui w=Gui.open("1").get(0);
		List<JSlider> sliders=w.sliders();
		w.click("new game");
		// New game stays disabled while the series runs and comes back when it ends.
		waitFor("the button disabled", () -> !w.button("new game").isEnabled());
		waitFor("the first game", () -> w.showsBoard(1));
		waitFor("the second game's settings", () -> sliders.get(0).getValue()==2);
		assertEquals(Arrays.asList(2, 2, 1, 50, 0), Arrays.asList(sliders.get(0).getValue(),
				sliders.get(1).getValue(), sliders.get(2).getValue(), sliders.get(3).getValue(), sliders.get(4).getValue()));
		assertTrue(w.button("reverse").isSelected());
		assertFalse(w.button("new game").isEnabled());
		waitFor("the end of the series", () -> w.button("new game").isEnabled());
		// The last game played leaves the two-row board empty.
		assertTrue(w.showsBoard(0, 0));
		assertEquals(2, sliders.get(0).getValue()); // the short line is not read
	}
}
