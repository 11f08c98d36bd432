package db;

import app.Configuration;
import app.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Singleton holding the Oracle connection. A second open or close does no harm.
 */
public class DB
{
	private static DB uniqueInstance;
	private Connection con;

	private DB()
	{
		super();
	}

	public static DB getInstance()
	{
		if (uniqueInstance == null)
			uniqueInstance = new DB();
		return uniqueInstance;
	}

	/**
	 * Connects with the configured oracle_* settings, unless already connected. Returns false
	 * and logs why when the connection fails.
	 */
	public boolean open()
	{
		try
		{
			if (con != null && !con.isClosed())
				return true;
			Configuration config = Configuration.getInstance();
			String url = "jdbc:oracle:thin:@" + config.getOracleHost() + ":" + config.getOraclePort() + ":" + config.getOracleSchema();
			con = DriverManager.getConnection(url, config.getOracleUsername(), config.getOraclePassword());
			return true;
		} catch (SQLException e)
		{
			Log.print("DB.open", e);
			con = null;
			return false;
		}
	}

	public Connection getCon()
	{
		return con;
	}

	public void close()
	{
		try
		{
			if (con != null)
				con.close();
		} catch (SQLException e)
		{
			Log.print("DB.close", e);
		}
		con = null;
	}
}
