/*
 * Runs ApplicationRunner and EcbDownload end to end, against a local database plus a configuration
 * file and gzip'd ECB-style downloads written to a temporary folder. Each test checks the captured
 * log and the table contents. TestSupport builds each scenario: database empties and refills the
 * tables, configure writes the properties and resets the Configuration singleton, and download
 * writes one day's file. configure and useConfiguration also point System.out at a fresh log
 * buffer, so they must run before the code whose log a test inspects; restoreConsole puts the
 * console back after each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import entity.DownloadResult;
import timer.EcbDownload;

public class ApplicationRunnerTest
{
	/**
	 * Tab-separated header whose column names equal the default ISIN and haircut headers asserted
	 * in absentKeysTakeDefaultsAndDebugLogFollowsItsFlag.
	 */
	private static final String HEADER = "TYPE\tISIN_CODE\tVALUATION_HAIRCUT";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void restoreConsole()
	{
		System.setOut(TestSupport.console);
	}

	@Test
	public void mainImportsTodaysFileIntoSfvpAndSfvpknj() throws Exception
	{
		Path dir = folder.getRoot().toPath();
		// BOND3 has no line in the download, and ES0004 in the download has no SFVP row, so one
		// run covers both unmatched sides.
		TestSupport.database("INSERT INTO SFVP (SFVP, ISIN) VALUES ('BOND1', 'DE0001');"
				+ "INSERT INTO SFVP (SFVP, ISIN) VALUES ('BOND2', 'FR0002');"
				+ "INSERT INTO SFVP VALUES ('BOND3', 'IT0003', 'D', 4.5)");
		TestSupport.configure(dir);
		TestSupport.download(dir, new DateTime(), HEADER, "A\tDE0001\t2.5", "B\tFR0002\t10", "C\tES0004\t1");

		ApplicationRunner.main(new String[0]);

		// downloaded=3 counts every data line. SFVP updated=3 includes BOND3, which is expected to
		// become N with a null haircut. Only the two matched securities get SFVPKNJ rows.
		assertTrue(TestSupport.log(), TestSupport.log().contains(
				", downloaded=3, SFVP updated=3, SFVPKNJ updated=0, SFVPKNJ inserted=2"));
		assertEquals("[BOND1 D 2.5, BOND2 D 10.0, BOND3 N null]", TestSupport.rows("SELECT SFVP, ECBELIGIBLE, HAIRCUT FROM SFVP"));
		assertEquals("[BOND1 DE0001 D 2.5, BOND2 FR0002 D 10.0]", TestSupport.rows(
				"SELECT SFVP, ISIN, ECBELIGIBLE, HAIRCUT FROM SFVPKNJ WHERE TRUNC(DAN) = TRUNC(SYSDATE)"));

		// The second run on the same day repeats DE0001 unchanged and raises FR0002 from 10 to 12.
		// Only that change is counted, as one SFVP update and one SFVPKNJ update, with no insert.
		TestSupport.download(dir, new DateTime(), HEADER, "A\tDE0001\t2.5", "B\tFR0002\t12");
		ApplicationRunner.main(new String[0]);

		assertTrue(TestSupport.log().contains(", SFVP updated=1, SFVPKNJ updated=1, SFVPKNJ inserted=0"));
		// Still one SFVPKNJ row per security, because the day's row is updated in place.
		assertEquals("[BOND1 2.5, BOND2 12.0]", TestSupport.rows("SELECT SFVP, HAIRCUT FROM SFVPKNJ"));
	}

	@Test
	public void earlierDayIsTakenWhenTodaysFileIsMissingOrHasNoNumber() throws Exception
	{
		Path dir = folder.getRoot().toPath();
		TestSupport.configure(dir);
		// Today's haircut is not a number and yesterday has no file, so the file from two days ago
		// is expected.
		TestSupport.download(dir, new DateTime(), HEADER, "A\tDE0001\tnone");
		TestSupport.download(dir, new DateTime().minusDays(2), HEADER, "A\tDE0001\t3");

		DownloadResult result = new EcbDownload().getLastHaircuts();

		assertEquals(new DateTime().minusDays(2).toLocalDate(), result.getDay().toLocalDate());
		assertEquals(Double.valueOf(3), result.getHaircuts().get("DE0001"));
	}

	@Test
	public void fileWithoutHaircutColumnGivesNoHaircutsForThatDay() throws Exception
	{
		Path dir = folder.getRoot().toPath();
		TestSupport.configure(dir);
		// Today's header lacks VALUATION_HAIRCUT. The assertions expect today's day with no
		// haircuts, not a fallback to yesterday's valid file.
		TestSupport.download(dir, new DateTime(), "TYPE\tISIN_CODE\tHAIRCUT", "A\tDE0001\t2.5");
		TestSupport.download(dir, new DateTime().minusDays(1), HEADER, "A\tDE0001\t3");

		DownloadResult result = new EcbDownload().getLastHaircuts();

		assertEquals(new DateTime().toLocalDate(), result.getDay().toLocalDate());
		assertTrue(result.getHaircuts().isEmpty());
	}

	@Test
	public void absentKeysTakeDefaultsAndDebugLogFollowsItsFlag() throws Exception
	{
		Path dir = folder.getRoot().toPath();
		// The path is named before the file is written, which works because the file is read only
		// at getInstance. It is empty, so every key takes its default.
		TestSupport.useConfiguration(dir.resolve("empty.properties").toString());
		Files.write(dir.resolve("empty.properties"), new byte[0]);
		Configuration config = Configuration.getInstance();
		assertEquals("https://www.ecb.europa.eu/paym/coll/assets/html/dla/EA/ea_all_%s.txt.gz", config.getEcbDownloadUrl());
		assertEquals("yyMMdd", config.getEcbDatePattern());
		assertEquals("ISIN_CODE", config.getEcbIsinHeader());
		assertEquals("VALUATION_HAIRCUT", config.getEcbHaircutHeader());
		Log.debug("hidden");
		// With debug_log absent, debug output is expected to be hidden.
		assertFalse(TestSupport.log().contains("hidden"));

		for (String value : new String[] { "yes", "Ja", "no" })
		{
			TestSupport.configure(dir, "debug_log=" + value);
			Log.debug("shown");
			// Values starting with y or j in any case are expected to enable debug output, so yes
			// and Ja print and no does not. Each configure starts a fresh log, so earlier passes
			// cannot leak into the check.
			assertEquals(value, value.matches("(?i)[yj].*"), TestSupport.log().contains("DEBUG: shown"));
		}
	}

	@Test
	public void missingConfigurationFileImportsNothing() throws Exception
	{
		TestSupport.useConfiguration(folder.getRoot().toPath().resolve("absent.properties").toString());

		ApplicationRunner.main(new String[0]);

		assertTrue(TestSupport.log().contains("No configuration file found."));
		assertFalse(TestSupport.log().contains("ECB Import started"));
	}

	@Test
	public void refusedLoginImportsNothing() throws Exception
	{
		Path dir = folder.getRoot().toPath();
		TestSupport.database("INSERT INTO SFVP (SFVP, ISIN) VALUES ('BOND1', 'DE0001')");
		// Extra lines follow the generated ones, so this later oracle_password overrides the
		// correct one when the properties load.
		TestSupport.configure(dir, "oracle_password=wrong");
		TestSupport.download(dir, new DateTime(), HEADER, "A\tDE0001\t2.5");

		ApplicationRunner.main(new String[0]);

		assertTrue(TestSupport.log().contains("ERROR: DB.open"));
		assertFalse(TestSupport.log().contains("ECB Import started"));
		// ECBELIGIBLE still null shows that no row was touched.
		assertEquals("[BOND1 null]", TestSupport.rows("SELECT SFVP, ECBELIGIBLE FROM SFVP"));
	}

	@Test
	public void daemonImportsThroughItsTimerUntilStopped() throws Exception
	{
		Path dir = folder.getRoot().toPath();
		TestSupport.database("INSERT INTO SFVP (SFVP, ISIN) VALUES ('BOND1', 'DE0001')");
		// The daemon gets the path as its argument while the default file names nothing that
		// exists, so the import succeeds only if the argument is used.
		String config = TestSupport.configure(dir);
		TestSupport.useConfiguration("absent.properties");
		TestSupport.download(dir, new DateTime(), HEADER, "A\tDE0001\t2.5");

		ApplicationRunner.daemon(new String[] { config });
		// Polls up to 100 times at 100 ms each, about ten seconds, for the import summary before
		// stopping.
		for (int i = 0; i < 100 && !TestSupport.log().contains("ECB Import:"); i++)
			Thread.sleep(100);
		new ApplicationRunner().stop();

		assertTrue(TestSupport.log(), TestSupport.log().contains("Starting timer"));
		assertTrue(TestSupport.log().contains("Stopping Windows service"));
		assertEquals("[BOND1 D 2.5]", TestSupport.rows("SELECT SFVP, ECBELIGIBLE, HAIRCUT FROM SFVP"));
		// Each java.util.Timer thread must end within five seconds of stop, so a timer left
		// running fails the test.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
			{
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
	}
}
