/*
 * Stand-in for the Oracle server, for running and testing ECB Import where no Oracle server runs.
 * It serves an in-memory H2 database in Oracle compatibility mode over TCP on this machine.
 * OracleStandInDriver connects DB's jdbc:oracle:thin URL to it.
 */
package stub.oracle;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.Server;

public class OracleStandInServer
{
	/** Usage: OracleStandInServer port schema username password [sql-file ...] */
	public static void main(String[] args) throws Exception
	{
		String[] sqlFiles = java.util.Arrays.copyOfRange(args, 4, args.length);
		start(Integer.parseInt(args[0]), args[1], args[2], args[3], sqlFiles);
		System.out.println("Oracle stand-in listening on port " + args[0] + ", schema " + args[1] + " (Ctrl-C stops it)");
	}

	/**
	 * Creates the database with its user, runs the SQL files into it (statements end with ';'),
	 * and serves it on the port. The database lives as long as this process.
	 */
	public static Server start(int port, String schema, String username, String password, String... sqlFiles)
			throws Exception
	{
		try (Connection con = DriverManager.getConnection(
				"jdbc:h2:mem:" + schema + ";MODE=Oracle;DB_CLOSE_DELAY=-1", username, password))
		{
			for (String file : sqlFiles)
				run(con, new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
		}
		return Server.createTcpServer("-tcpPort", String.valueOf(port)).start();
	}

	public static void run(Connection con, String sql) throws SQLException
	{
		try (Statement st = con.createStatement())
		{
			for (String statement : sql.replaceAll("(?m)^\\s*--.*$", "").split(";"))
				if (!statement.trim().isEmpty())
					st.execute(statement);
		}
	}
}
