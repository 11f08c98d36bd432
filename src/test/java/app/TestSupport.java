package app;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import stub.oracle.OracleStandInServer;

/** The Oracle stand-in, a configuration and download files in a folder, and the captured log. */
public class TestSupport
{
	static int port;
	static final PrintStream console = System.out;
	static ByteArrayOutputStream log;

	/** Starts the stand-in once, empties its tables, then adds the given SQL. */
	static void database(String sql) throws Exception
	{
		if (port == 0)
		{
			try (ServerSocket socket = new ServerSocket(0))
			{
				port = socket.getLocalPort();
			}
			OracleStandInServer.start(port, "ECB", "ecb", "secret", "src/main/resources/db/schema.sql");
		}
		try (Connection con = db())
		{
			OracleStandInServer.run(con, "DELETE FROM SFVPKNJ; DELETE FROM SFVP; " + sql);
		}
	}

	static Connection db() throws Exception
	{
		return DriverManager.getConnection("jdbc:h2:mem:ECB", "ecb", "secret");
	}

	/** Writes a configuration for the stand-in and downloads from dir, and makes it the one read next. */
	static String configure(Path dir, String... lines) throws Exception
	{
		StringBuilder config = new StringBuilder("oracle_host=localhost\noracle_port=" + port
				+ "\noracle_schema=ECB\noracle_username=ecb\noracle_password=secret\n"
				+ "ecb.download.url=" + dir.toUri() + "ea_all_%s.txt.gz\n");
		for (String line : lines)
			config.append(line).append('\n');
		Path file = dir.resolve("ecbimport.properties");
		Files.write(file, config.toString().getBytes("ISO-8859-1"));
		useConfiguration(file.toString());
		return file.toString();
	}

	/** Forgets the loaded configuration, so the next getInstance reads the named file. */
	static void useConfiguration(String file) throws Exception
	{
		Field instance = Configuration.class.getDeclaredField("uniqueInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Configuration.configFile = file;
		log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
	}

	static String log() throws Exception
	{
		return log.toString("UTF-8");
	}

	/** Writes the day's download as the ECB does: gzip'd UTF-16 with a byte order mark, tab-separated; the first line is the header. */
	static void download(Path dir, DateTime day, String... lines) throws Exception
	{
		Path file = dir.resolve("ea_all_" + DateTimeFormat.forPattern("yyMMdd").print(day) + ".txt.gz");
		try (Writer out = new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(file)), "UTF-16"))
		{
			for (String line : lines)
				out.write(line + "\n");
		}
	}

	/** The rows of the query, each as its columns joined by spaces. */
	static String rows(String query) throws Exception
	{
		List<String> rows = new ArrayList<String>();
		try (Connection con = db(); ResultSet rs = con.createStatement().executeQuery(query + " ORDER BY 1"))
		{
			while (rs.next())
			{
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? " " : "").append(rs.getObject(i) instanceof Number ? (Object) rs.getDouble(i) : rs.getObject(i));
				rows.add(row.toString());
			}
		}
		return rows.toString();
	}
}
