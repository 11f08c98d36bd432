/*
 * Runs the import either once as a standalone program or on a daily timer when started as a
 * service, and stop cancels that timer and closes the database. Both paths first need
 * Configuration.getInstance() to load successfully. A null result means the configuration failed,
 * and then nothing runs.
 */
package app;

import db.DB;

import java.util.Timer;
import java.util.TimerTask;

import timer.ECBImport;
import timer.ECBImportTask;

public class ApplicationRunner
{
	public final static String version = "1.0.2";
	private static boolean  isLinux = false;
	private static TimerTask ecbImportTask;
	private static Timer ecbTimer;

	public ApplicationRunner()
	{
		super();
	}

	public static void main(String[] args) throws InterruptedException
	{
		Log.print("Starting ECBImport v"+version+" as standalone aplication.");
		if (Configuration.getInstance() != null)
		{
			if(DB.getInstance().open())
			{
				ECBImport.getInstance().downloadAndImport();
				DB.getInstance().close();
			}
		}
		Log.print("Exiting application");
		Log.flush();
	}

	public static void daemon(String[] args)
	{
		Log.print("Starting ECBImport v"+version+" as Windows service");
		isLinux = false;
		if (args.length > 0)
		{
			// The path has to be set before the first Configuration.getInstance() call, because
			// the instance reads the file only once and then keeps it.
			Configuration.configFile = args[0];
			Log.print("Configuration file: "+Configuration.configFile);
		}
		if (Configuration.getInstance() != null)
		{
			Log.print("Starting timer");
			ecbImportTask = new ECBImportTask();
			ecbTimer = new Timer();
			// The first run comes after 100 ms, then one every 1000*60*60*24 = 86,400,000 ms,
			// which is one day.
			ecbTimer.schedule(ecbImportTask, 100, (1000 * 60 * 60 * 24));
		} else
			Log.print("No timers started due to errors");
	}

	public void stop()
	{
		Log.print("Stopping "+(isLinux?"Linux daemon":"Windows service"));
		if (Configuration.getInstance() != null)
			ecbTimer.cancel();
		if (DB.getInstance() != null)
			DB.getInstance().close();
		Log.flush();
	}
}
