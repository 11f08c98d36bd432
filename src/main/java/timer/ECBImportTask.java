package timer;

import java.util.TimerTask;

/**
 * The timer task of the Windows service: each run is one import.
 */
public class ECBImportTask extends TimerTask
{
	@Override
	public void run()
	{
		ECBImport.getInstance().downloadAndImport();
	}
}
