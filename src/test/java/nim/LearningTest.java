/*
 * Exercises the M-Learning player, LearningStrategy and KnowledgeBase against the database file in
 * the working folder, which the smallsql driver hands to H2. Each test starts and ends with no
 * windows and no database files. Moves are played either in a window against the algorithmic
 * player or by one suggest call on a fake board from StrategyTest, and the Arrangements table is
 * read back through stored().
 */
package nim;

import static nim.Gui.AL;
import static nim.Gui.ML;
import static nim.Gui.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The M-Learning player and its knowledge base, in the test's working folder.
 **/
public class LearningTest {
	private static final String DB="knowledge_base.mv.db";

	@Before
	@After
	public void clean() throws Exception {
		Gui.closeAll();
		// Loading the class registers the driver. The URL has no ?create=true, so when no database
		// exists the connection fails and the exception is ignored.
		Class.forName("smallsql.database.SSDriver");
		try (Connection c=DriverManager.getConnection("jdbc:smallsql:knowledge_base")) {
			c.createStatement().execute("SHUTDOWN"); // H2's: closes what a player left open
		}
		catch (SQLException absent) {}
		// Runs even when the connection failed; File.delete just returns false for a file that is
		// not there.
		Gui.delete(DB, "knowledge_base.trace.db");
	}

	/** Each stored arrangement in item order, as "rows Won Lost". **/
	static List<String> stored() throws Exception {
		List<String> items=new ArrayList<>();
		try (Connection c=DriverManager.getConnection("jdbc:smallsql:knowledge_base");
				ResultSet r=c.createStatement().executeQuery("SELECT * FROM Arrangements ORDER BY Item")) {
			while (r.next()) {
				// Items must be numbered 1, 2, 3 and so on, with no gaps.
				assertEquals(items.size()+1, r.getInt("Item"));
				String rows="";
				for (int i=0; i<5; i++)
					rows+=r.getInt("Row"+i);
				// For example, rows 2 and 1 with one win give 21000 W1 L0.
				items.add(rows+" W"+r.getInt("Won")+" L"+r.getInt("Lost"));
			}
		}
		return items;
	}

	@Test
	public void learningPlayerStoresEveryGame() throws Exception {
		Gui w=Gui.open("1").get(0);
		w.settings(2, 2, 1, false, ML, AL);
		List<String> first=null;
		for (int game=0; game<2; game++) {
			w.click("new game");
			waitFor("the board", () -> w.showsBoard(2, 1));
			// Both rows are empty and the foot shows plain board colour, not a happy or angry
			// picture.
			waitFor("Game Over", () -> w.showsBoard(0, 0) && w.picture()==Gui.BOARD);
			List<String> items=stored();
			// Every stored arrangement must have had at least one result counted.
			for (String item : items)
				assertFalse(item, item.endsWith("W0 L0"));
			// The second game must change the table without dropping any items.
			if (first==null)
				first=items;
			else
				assertTrue(items.size() >= first.size() && !items.equals(first));
		}
	}

	@Test
	public void withoutDatabaseOrOverFiveRowsPlaysAsAlgorithmic() throws Exception {
		Gui w=Gui.open("1").get(0);
		// Six rows exceed the five Row columns, so no database file may appear.
		w.settings(6, 1, 1, false, ML, AL);
		w.click("new game");
		waitFor("the board", () -> w.showsBoard(1, 1, 1, 1, 1, 1));
		waitFor("Game Over", () -> w.showsBoard(0, 0, 0, 0, 0, 0));
		assertFalse(new File(DB).exists());

		// A folder under the database's file name keeps H2 from creating the file; the game must
		// still finish.
		assertTrue(new File(DB).mkdir()); // where no database can be had
		w.settings(2, 2, 1, false, ML, AL);
		w.click("new game");
		waitFor("the board", () -> w.showsBoard(2, 1));
		waitFor("Game Over", () -> w.showsBoard(0, 0) && w.picture()==Gui.BOARD);
	}

	@Test
	public void movesToTheBestCompatibleArrangement() throws Exception {
		KnowledgeBase kb=new KnowledgeBase();
		int[][] known={ { 2, 1, 0, 0, 0 }, { 1, 1, 0, 0, 0 }, { 2, 0, 0, 0, 0 } }; // the last: two rows change
		int[] wins={ 1, 3, 9 };
		for (int i=0; i<known.length; i++) {
			int item=kb.addItem(known[i]);
			for (int j=0; j<wins[i]; j++)
				kb.updateItem(item, true);
		}
		kb.close();
		// From 3,1 the reachable arrangements are 2,1 (one win) and 1,1 (three wins); 2,0 has nine
		// wins but needs both rows changed, so taking 2 from row 0 is expected.
		assertArrayEquals(new int[] { 0, 2 }, StrategyTest.move(new LearningStrategy(false), 3, 1));
	}

	@Test
	public void twoPlayersKnowledgeBasesGoOnAfterEachOthersItems() throws Exception {
		// Both bases are open at once and share one numbering, so items come out as 1, 2, 3 in the
		// order they were added.
		KnowledgeBase first=new KnowledgeBase(), second=new KnowledgeBase(); // M-Learning against M-Learning
		assertEquals(1, first.addItem(new int[] { 2, 1, 0, 0, 0 }));
		assertEquals(2, second.addItem(new int[] { 1, 1, 0, 0, 0 }));
		assertEquals(3, first.addItem(new int[] { 1, 0, 0, 0, 0 }));
		first.close();
		second.close();
		assertEquals(Arrays.asList("21000 W0 L0", "11000 W0 L0", "10000 W0 L0"), stored());
	}

	@Test
	public void storesTheSortedTupleAfterAMove() throws Exception {
		int[] rows={ 3, 5, 4 };
		// Row order is lost when stored: 3,5,4 is kept as 54300, and the reached position is
		// sorted the same way, largest first.
		int[] move=StrategyTest.move(new LearningStrategy(false), rows);
		rows[move[0]]-=move[1];
		Integer[] sorted={ rows[0], rows[1], rows[2] };
		Arrays.sort(sorted, (a, b) -> b-a);
		assertEquals(Arrays.asList("54300 W0 L0", ""+sorted[0]+sorted[1]+sorted[2]+"00 W0 L0"), stored());
	}

	@Test
	public void wonAndLostTracksInBothGames() throws Exception {
		// In each case the reached arrangement and the one moved from get opposite results; from 3
		// in the normal game the row is emptied, so 00000 wins and 30000 loses.
		track(false, new int[] { 3 }, "30000 W0 L1", "00000 W1 L0");
		track(false, new int[] { 1, 1 }, "11000 W1 L0", "10000 W0 L1");
		track(true, new int[] { 3 }, "30000 W0 L1", "10000 W1 L0");
		track(true, new int[] { 1 }, "10000 W1 L0", "00000 W0 L1");
	}

	private void track(boolean reverse, int[] rows, String... expected) throws Exception {
		// Each case starts from an empty database.
		clean();
		StrategyTest.move(new LearningStrategy(reverse), rows);
		assertEquals(Arrays.asList(expected), stored());
	}
}
