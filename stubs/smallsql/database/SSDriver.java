/*------------------------------------------------------------------------------

   Stand-in for the SmallSQL JDBC driver, which no package registry serves.
   It takes the URLs jdbc:smallsql:NAME and jdbc:smallsql:NAME?create=true
   and hands them on to H2's embedded database, as the file database NAME in
   the working folder: the plain URL fails while that database does not
   exist, and ?create=true creates it.

*/
package smallsql.database;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SSDriver implements Driver
{
    private static final String PREFIX = "jdbc:smallsql:";

    private static final String CREATE = "?create=true";

    // Loading the class by name registers the driver, as KnowledgeBase expects.
    static
    {
        try
        {
            DriverManager.registerDriver(new SSDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;

        String name = url.substring(PREFIX.length());
        boolean create = name.endsWith(CREATE);

        if (create)
            name = name.substring(0, name.length() - CREATE.length());

        return DriverManager.getConnection("jdbc:h2:./" + name
            + (create ? "" : ";IFEXISTS=TRUE"), info);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 0;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
