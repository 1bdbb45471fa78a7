/*
 * Checks each NimStrategy's move choice and DelayManager's wait against fake boards. board
 * overrides only Nim's reading methods over an int array, so a strategy sees exactly the given
 * rows, and later changes to the array show through.
 */
package nim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules that the computer players and the game's pace rest on.
 **/
public class StrategyTest {

	/** A board with the given rows, read as the strategies read a Nim. **/
	static Nim board(int... rows) {
		return new Nim(0) {
			public int rows() { return rows.length; }
			public int available(int row) { return rows[row]; }
			public int available() { return Arrays.stream(rows).sum(); }
			public boolean over() { return available()==0; }
		};
	}

	static int[] move(NimStrategy strategy, int... rows) {
		Nim.Move move=strategy.suggest(board(rows));
		// Returned as {row, amount}.
		return new int[] { move.row, move.amount };
	}

	@Test
	public void cleverBalancesTheRows() {
		// 3^4^5 = 2, so taking 2 from row 0 leaves 1,4,5, whose XOR is 0; likewise, 5,1,1 is
		// balanced by emptying row 0.
		assertArrayEquals(new int[] { 0, 2 }, move(new CleverStrategy(false), 3, 4, 5));
		assertArrayEquals(new int[] { 0, 5 }, move(new CleverStrategy(false), 5, 1, 1));
		// 4^6^3 = 1, and 3 minus 1 leaves 4^6^2 = 0.
		assertArrayEquals(new int[] { 4, 1 }, move(new CleverStrategy(true), 0, 4, 6, 0, 3)); // reverse, many rows: balance
		int[] balanced=move(new CleverStrategy(false), 2, 2);
		// The rows are already balanced, so only the amount is checked: one match.
		assertEquals(1, balanced[1]);
		assertArrayEquals(new int[] { 1, 1 }, move(new CleverStrategy(false), 0, 1));
	}

	@Test
	public void cleverReverseEndgameLeavesAnOddNumberOfSingles() {
		// Leaves 1,1,1, three singles, so the opponent is left with the last match.
		assertArrayEquals(new int[] { 0, 4 }, move(new CleverStrategy(true), 5, 1, 1));
		assertArrayEquals(new int[] { 1, 5 }, move(new CleverStrategy(true), 1, 5));
		assertArrayEquals(new int[] { 2, 1 }, move(new CleverStrategy(true), 0, 0, 1));
	}

	@Test
	public void boringTakesTheLastRowByTheRules() {
		// The reverse game leaves one match for the opponent; the normal game takes all four.
		assertArrayEquals(new int[] { 1, 3 }, move(new BoringStrategy(true), 0, 4));
		assertArrayEquals(new int[] { 1, 4 }, move(new BoringStrategy(false), 0, 4));
		assertArrayEquals(new int[] { 0, 1 }, move(new BoringStrategy(true), 1, 0));
		int[] rows={ 0, 3, 2 };
		for (int i=0; i<50; i++) {
			int[] random=move(new BoringStrategy(false), rows);
			// A random move never picks the empty row 0 and always takes a legal amount.
			assertTrue(random[0] > 0 && random[1] >= 1 && random[1] <= rows[random[0]]);
		}
	}

	@Test
	public void levelSwitchesFromBoringToClever() {
		// At level 12, the answer to 3,4,5 is the balancing move every time.
		for (int i=0; i<50; i++)
			assertArrayEquals(new int[] { 0, 2 }, move(new ScalableStrategy(false, 12), 3, 4, 5));
		boolean weak=false;
		// At level 11, at least one of 50 tries must differ.
		for (int i=0; i<50 && !weak; i++)
			weak=!Arrays.equals(new int[] { 0, 2 }, move(new ScalableStrategy(false, 11), 3, 4, 5));
		assertTrue(weak);
	}

	@Test
	public void delayFollowsMimicOrTheMatchesLeft() {
		int[] rows={ 3 };
		DelayManager mimic=new DelayManager(60, board(rows), true);
		for (int i=0; i<3; i++) {
			// Three near-instant timings for the mimic manager to follow.
			mimic.startTimer();
			mimic.stopTimer();
		}
		long t0=System.currentTimeMillis();
		mimic.delay(); // under the measured times, not the 60 s
		assertTrue(System.currentTimeMillis()-t0 < 500);

		DelayManager left=new DelayManager(60, board(rows), false);
		// Set after construction; board reads the array live, so the manager sees no match left.
		rows[0]=0; // no match left: no delay
		t0=System.currentTimeMillis();
		left.delay();
		assertTrue(System.currentTimeMillis()-t0 < 500);
	}
}
