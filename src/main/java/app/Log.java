/*
 * Writes timestamped lines marked INFO, DEBUG or ERROR to System.out, which Configuration may have
 * pointed at a buffered log file. After every line it flushes both redirected streams, so no
 * output is left waiting in a buffer.
 */
package app;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log
{
	private static SimpleDateFormat	dateFormat	= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
	public static PrintStream		out;
	public static PrintStream		err;

	public static void print(String message)
	{
		print("INFO :", message);
	}

	public static void debug(String message)
	{
		// The configuration is asked on every call whether debug_log is enabled.
		if (Configuration.getInstance().isDebugLog())
			print("DEBUG:", message);
	}

	public static void print(Exception e)
	{
		print("ERROR:", e.getClass().getName() + ": " + String.valueOf(e.getMessage()).trim());
	}

	public static void print(String message, Exception e)
	{
		print("ERROR: " + message + "; ", e.getClass().getName() + ": " + String.valueOf(e.getMessage()).trim());
	}

	private static void print(String type, String message)
	{
		System.out.println(dateFormat.format(new Date()) + ": " + type + " " + message);
		flush();
	}

	public static void flush()
	{
		if (out != null)
			out.flush();
		if (err != null)
			err.flush();
	}
}
