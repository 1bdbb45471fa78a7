package nim;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*------------------------------------------------------------------------------

   A database is used as permanent repository for the game arrangements met
   while playing.

   The table Arrangements ( Won, Lost, Row0 .. Row4, Item ) stores each
   arrangement as a 5-tuple of row sizes, the number of games won and lost
   through it, and the primary key Item.

   The view ArrangementsView adds Weight = 100*(Won-Lost)/(Won+Lost+1), which
   indicates how likely the arrangement leads to a win, and Together, the
   total number of elements.

   The implementation uses the smallsql database; smallsql.jar has to be in
   the classpath.

*/

public class KnowledgeBase
{

    /** The number of rows of an arrangement. */
    public static final int NIM_ROWS = 5;

    /** Identifies an absent item. */
    public static final int NO_ITEM = 0;

    /**
     * Loaded by name in openDBConnection, so the smallsql jar is needed only at run time.
     */
    private static final String JDBC_DRIVER = "smallsql.database.SSDriver";

    private static final String DB_PATH = "knowledge_base"; // on-disk

    private static final String JDBC_URL = "jdbc:smallsql:" + DB_PATH;

    /**
     * Used only after opening the plain URL fails, and it is followed by creating the table and
     * view.
     */
    private static final String JDBC_NEW = "jdbc:smallsql:" + DB_PATH
        + "?create=true";

    /*-----------------------------------------------------------------------------
      Table creation statements
    -----------------------------------------------------------------------------*/
    private static final String NEW_TABLE = newTableStm();

    private static final String NEW_VIEW = newViewStm();

    /*-----------------------------------------------------------------------------
      Table prepared statements
    -----------------------------------------------------------------------------*/
    private static final String INS_PATTERN = insPatternStm();

    /**
     * Matching no row is not an error, so updating an absent item silently does nothing.
     */
    private static final String WON_PATTERN = "UPDATE Arrangements SET Won  = Won+1  WHERE Item = ?";

    private static final String LOS_PATTERN = "UPDATE Arrangements SET Lost = Lost+1 WHERE Item = ?";

    /**
     * On an empty table MAX yields SQL NULL, which getInt reads as 0, equal to NO_ITEM.
     */
    private static final String KEY_QUERY = "SELECT MAX( Item ) AS Last FROM Arrangements";

    private static final String FND_PATTERN = findPatternStm();

    /**
     * Parameter 1 is the total; parameters 2 to 6 are Row0 to Row4.
     */
    private static final String DST_PATTERN = destPatternStm();

    /*-----------------------------------------------------------------------------
     Table prepared statements instances and variables
    -----------------------------------------------------------------------------*/
    private final PreparedStatement insStm, wonStm, losStm, fndQry, dstQry;

    /** wraps info and some of the DB operations */
    private Connection connection;

    /** the last Item number */
    private int itmKey = NO_ITEM;

    /** Constructor to create an instance of the knowledge base. */
    public KnowledgeBase() throws KBException
    {
        // The connection must exist before any statement is prepared.
        openDBConnection();
        try
        {
            insStm = connection.prepareStatement(INS_PATTERN);
            wonStm = connection.prepareStatement(WON_PATTERN);
            losStm = connection.prepareStatement(LOS_PATTERN);

            fndQry = connection.prepareStatement(FND_PATTERN);
            dstQry = connection.prepareStatement(DST_PATTERN);

            writeln("statements prepared");
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to prepare all statements");
            try
            {
                connection.close(); // the caller gets no instance to close it
            }
            catch (SQLException ce)
            {
                writeln("unable to close connection");
            }
            throw new KBException();
        }
    }

    /** close the statements and the connection */
    public void close()
    {
        try
        {
            // A failing close skips the remaining statement closes, but the connection is still
            // closed below.
            insStm.close();
            wonStm.close();
            losStm.close();

            fndQry.close();
            dstQry.close();

            writeln("statements resources released");
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to close all statements");
        }

        try
        {
            connection.close();
            writeln("connection closed");
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to close connection");
        }
    }

    /*-----------------------------------------------------------------------------
      Operations of the knowledge base.
    -----------------------------------------------------------------------------*/
    /** Add the given configuration to the database if absent; return its item. */
    public int addItem(int arrangement[])
    {
        int item_Num;

        // Lookup comes first so the same arrangement is never stored twice. On a failed insert,
        // NO_ITEM is returned.
        item_Num = findDB(arrangement);

        if (item_Num == NO_ITEM)
        {
            item_Num = insertDB(arrangement);
            writeln("item " + item_Num + " found/inserted");
        }

        return item_Num;
    }

    /** Update a result in the database. */
    public void updateItem(int item, boolean winner)
    {
        PreparedStatement prepStm = winner ? wonStm : losStm;

        try
        {
            prepStm.clearParameters();
            prepStm.setInt(1, item);
            prepStm.executeUpdate();
            writeln("item " + item + " updated (if found)");
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to update item");
        }
    }

    /** Get the best item reachable from the given arrangement. */
    public int targetItem(int arrangement[], int target[])
    {
        int sum = 0;

        // The arrangement must have at least NIM_ROWS entries.
        for (int i = 0; i < NIM_ROWS; i++)
            sum += arrangement[i];

        int item_Num;

        try
        {
            dstQry.clearParameters();
            // Together < sum keeps only strictly smaller totals, so at least one element is
            // removed. Row i <= current row i is a coarse filter that compatible() refines.
            dstQry.setInt(1, sum);

            for (int i = 0; i < NIM_ROWS; i++)
                dstQry.setInt(i + 2, arrangement[i]);

            // When NO_ITEM is returned, target is left untouched.
            if ((item_Num = chooseBestCandidate(dstQry, arrangement, target)) == NO_ITEM)
            {
                writeln("no target item");
            }
            else
            {
                writeln("chosen target item: " + item_Num);
            }
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to process item");
            item_Num = NO_ITEM;
        }

        return item_Num;
    }

    /*-----------------------------------------------------------------------------
      Opening and creating the database
    -----------------------------------------------------------------------------*/
    private void openDBConnection() throws KBException
    {
        try
        {
            Class.forName(JDBC_DRIVER);
        }
        catch (ClassNotFoundException e)
        {
            writeln("caught exception: " + e);
            writeln("add smallsql to class paths, e.g.: "
                + "java -classpath \"smallsql.jar:.\" JDBCTrial");
            throw new KBException();
        }

        try
        {
            // try to connect without create argument
            connection = DriverManager.getConnection(JDBC_URL);
            // Restores the highest stored key so new inserts continue after the existing items.
            setMaxItemKey();

            writeln("connected to database at URL: " + JDBC_URL);
        }
        catch (SQLException e)
        {
            // Any failure to open is taken as a missing database and a new one is created.
            try
            {
                // the database does not exist
                // therefore a new database will be created
                connection = DriverManager.getConnection(JDBC_NEW);
                writeln("new database created");
                connection.setAutoCommit(true);
                // The table must exist before the view that selects from it. A new database keeps
                // itmKey at NO_ITEM, so the first item is 1.
                create(NEW_TABLE);
                create(NEW_VIEW);
                writeln("table and view created");
            }
            catch (SQLException e1)
            {
                writeln("caught exception: " + e1);
                writeln("unable to access/create database");
                throw new KBException();
            }
        }
    }

    /*-----------------------------------------------------------------------------
      KBException
    -----------------------------------------------------------------------------*/
    /** Generic light-weight exception. */
    public static class KBException extends Exception
    {
    }

    /*-----------------------------------------------------------------------------
      Execute a table or view creation statement
    -----------------------------------------------------------------------------*/
    private void create(String sql) throws SQLException
    {
        Statement stm = connection.createStatement();

        stm.executeUpdate(sql);

        stm.close();
    }

    /*-----------------------------------------------------------------------------
      A method setting the max item key in the table (useful for next insertions)
    -----------------------------------------------------------------------------*/
    private void setMaxItemKey()
    {
        Statement stm;
        ResultSet res;

        try
        {
            stm = connection.createStatement();

            res = stm.executeQuery(KEY_QUERY);

            if (res.next())
            {
                // A NULL maximum from an empty table reads as 0.
                this.itmKey = res.getInt("Last");

                writeln("max item: " + itmKey);
            }

            res.close();

            stm.close();
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to restore max item key");
        }
    }

    /*-----------------------------------------------------------------------------
      Find in the database and return the item number, or zero if not found
    -----------------------------------------------------------------------------*/
    private int findDB(int arrangement[])
    {
        ResultSet res;

        int item_Num = NO_ITEM;

        try
        {
            fndQry.clearParameters();

            for (int i = 0; i < NIM_ROWS; i++)
                fndQry.setInt(i + 1, arrangement[i]);

            res = fndQry.executeQuery();

            // Only the first match is used; addItem keeps arrangements unique.
            if (res.next())
            {
                item_Num = res.getInt("Item");

                writeln("item found: " + item_Num);
            }

            res.close();
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to process item");
        }

        return item_Num;
    }

    /*-----------------------------------------------------------------------------
      Insert into the database and return the item number, e.g.:

        INSERT INTO Arrangements
          VALUES ( 0, 0, k0, ..., k4, itm )
    -----------------------------------------------------------------------------*/
    private int insertDB(int arrangement[])
    {
        int item_Num;

        try
        {
            insStm.clearParameters();

            for (int i = 0; i < NIM_ROWS; i++)
                insStm.setInt(i + 1, arrangement[i]);

            // Keys continue after the highest stored item, which the other player's knowledge base
            // may have raised since this one was opened.
            setMaxItemKey();
            item_Num = ++itmKey;

            // Item is the last column, so its parameter index is NIM_ROWS + 1, that is 6.
            insStm.setInt(NIM_ROWS + 1, item_Num);

            insStm.executeUpdate();

            writeln("insert done");
        }
        catch (SQLException e)
        {
            writeln("caught exception: " + e);
            writeln("unable to insert item");
            item_Num = NO_ITEM;
        }

        return item_Num;
    }

    /*-----------------------------------------------------------------------------
      Pick the compatible candidate with the highest positive weight from the
      query result, copying its rows into candidate
    -----------------------------------------------------------------------------*/
    private static int chooseBestCandidate(PreparedStatement stm,
        int arrangement[], int candidate[]) throws SQLException
    {
        ResultSet res = stm.executeQuery();

        int bestItem = NO_ITEM;
        // Starting at 0 admits only positive weights; among equal weights the first row met is
        // kept.
        int bestWgt = 0;

        int item, wgt;

        int buffer[] = new int[NIM_ROWS];

        String display;

        writeln("result set:");

        while (res.next())
        {
            item = res.getInt("Item");
            wgt = res.getInt("Weight");

            for (int i = 0; i < NIM_ROWS; i++)
                buffer[i] = res.getInt("Row" + i);

            // candidate is overwritten only on improvement, so it ends up holding the rows of
            // bestItem.
            if ((wgt > bestWgt) && compatible(arrangement, buffer))
            {
                bestItem = item;
                bestWgt = wgt;

                for (int i = 0; i < NIM_ROWS; i++)
                    candidate[i] = buffer[i];
            }

            display = "item <" + res.getInt("Row0");

            for (int i = 1; i < NIM_ROWS; i++)
                display += (", " + res.getInt("Row" + i));

            display += ">";

            writeln("Won=" + res.getInt("Won") + ", Lost=" + res.getInt("Lost")
                + ", Weight=" + wgt + ", Rows=" + display + " : Together="
                + res.getInt("Together") + ", Item=" + item);
        }

        res.close();

        return bestItem;
    }

    /*-----------------------------------------------------------------------------
      Tell whether the sorted candidate can be reached from the sorted
      arrangement by reducing a single row
    -----------------------------------------------------------------------------*/
    private static boolean compatible(int arrangement[], int candidate[])
    {
        int i;

        // Both tuples are sorted in decreasing order. This loop skips the equal prefix. The next
        // one checks that the rest of candidate is arrangement shifted left by one, where the
        // reduced row has moved down. The last one checks the equal tail. For example, 5,4,3,0,0
        // against 4,3,2,0,0 passes. An identical tuple ends with i == NIM_ROWS + 1 and is
        // rejected.
        for (i = 0; (i < NIM_ROWS) && (candidate[i] == arrangement[i]); i++)
            ;

        for (i = i + 1; (i < NIM_ROWS) && (candidate[i - 1] == arrangement[i]); i++)
            ;

        for (; (i < NIM_ROWS) && (candidate[i] == arrangement[i]); i++)
            ;

        return (i == NIM_ROWS);
    }

    /*-----------------------------------------------------------------------------
      Table creation statement
    -----------------------------------------------------------------------------*/
    private static String newTableStm()
    {
        // The column order Won, Lost, Row0..Row4, Item must match the positional VALUES of
        // INS_PATTERN.
        String prepStm = "CREATE TABLE Arrangements ( Won INT DEFAULT 0, Lost INT DEFAULT 0, ";

        for (int i = 0; i < NIM_ROWS; i++)
            prepStm += ("Row" + i + " INT DEFAULT 0, ");

        prepStm += "Item INT NOT NULL, PRIMARY KEY (Item) )";

        writeln(prepStm);

        return prepStm;
    }

    /*-----------------------------------------------------------------------------
      View creation statement
    -----------------------------------------------------------------------------*/
    private static String newViewStm()
    {
        // The +1 avoids division by zero for unplayed items. Integer division applies, so Won 3
        // and Lost 1 give 100*2/5 = 40.
        String prepStm = "CREATE VIEW ArrangementsView "
            + "AS SELECT Won, Lost, "
            + "( 100 * (Won - Lost) / (Won + Lost + 1) ) AS Weight, ";

        for (int i = 0; i < NIM_ROWS; i++)
            prepStm += ("Row" + i + ", ");

        prepStm += ("( Row0 ");

        for (int i = 1; i < NIM_ROWS; i++)
            prepStm += ("+ Row" + i + " ");

        prepStm += ") AS Together, Item FROM Arrangements";

        writeln(prepStm);

        return prepStm;
    }

    /*-----------------------------------------------------------------------------
      Insert pattern from where the prepared statement is created
    -----------------------------------------------------------------------------*/
    private static String insPatternStm()
    {
        // Won and Lost start at 0; the parameters are Row0..Row4 (1 to 5) and Item (6).
        String prepStm = "INSERT INTO Arrangements VALUES ( 0, 0, ";

        for (int i = 0; i < NIM_ROWS; i++)
            prepStm += "?, ";

        prepStm += "? )";

        writeln(prepStm);

        return prepStm;
    }

    /*-----------------------------------------------------------------------------
      Find pattern from where the prepared statement is created
    -----------------------------------------------------------------------------*/
    private static String findPatternStm()
    {
        String prepStm = "SELECT * FROM Arrangements WHERE ( Row0 = ? ) ";

        for (int i = 1; i < NIM_ROWS; i++)
            prepStm += (" AND ( Row" + i + " = ? )");

        writeln(prepStm);

        return prepStm;
    }

    /*-----------------------------------------------------------------------------
      Target pattern from where the prepared statement is created
    -----------------------------------------------------------------------------*/
    private static String destPatternStm()
    {
        // The Together parameter comes first, then Row0..Row4, matching the indexes set in
        // targetItem.
        String prepStm = "SELECT * FROM ArrangementsView WHERE ( Together < ? )";

        for (int i = 0; i < NIM_ROWS; i++)
            prepStm += (" AND ( Row" + i + " <= ? )");

        writeln(prepStm);

        return prepStm;
    }

    /*-----------------------------------------------------------------------------
      Debug output hook; currently silent
    -----------------------------------------------------------------------------*/
    private static void writeln(String str)
    {
    }
}
