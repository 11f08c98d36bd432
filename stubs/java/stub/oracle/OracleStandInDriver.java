/*
 * Stand-in for the Oracle JDBC driver: it accepts DB's jdbc:oracle:thin:@host:port:schema URL and
 * connects to the H2 database that OracleStandInServer serves at that host and port. It must come
 * before the real Oracle driver on the classpath, as both claim the URL.
 */
package stub.oracle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStandInDriver implements Driver
{
	private static final String PREFIX = "jdbc:oracle:thin:@";

	static
	{
		try
		{
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String[] hostPortSchema = url.substring(PREFIX.length()).split(":");
		if (hostPortSchema.length != 3)
			throw new SQLException("Expected " + PREFIX + "host:port:schema, got " + url);
		return new org.h2.Driver().connect(
				"jdbc:h2:tcp://" + hostPortSchema[0] + ":" + hostPortSchema[1] + "/mem:" + hostPortSchema[2], info);
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
