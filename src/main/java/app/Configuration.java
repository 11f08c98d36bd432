/*
 * Holds the settings read from a properties file and hands them to the database and download code
 * through getters. getInstance builds the single instance lazily and runs loadConfiguration. If
 * loading fails, it drops the instance and returns null, so callers treat null as a configuration
 * error and a later call tries again. Loading may first redirect standard output and error to log
 * files opened in append mode. Database keys stay null when they are absent, while the ECB keys
 * fall back to built-in defaults.
 */
package app;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

public class Configuration
{
	/**
	 * Read only while an instance is being loaded, so changing it after a successful getInstance
	 * has no effect.
	 */
	public static String configFile     = "ecbimport.properties";
	private static Configuration uniqueInstance;
    private Properties      config      = null;
    
    private String oracleHost;
    private String oraclePort;
    private String oracleSchema;
    private String oracleUsername;
    private String oraclePassword;

    private String ecbDownloadUrl;
    private String ecbDatePattern;
    private String ecbIsinHeader;
    private String ecbHaircutHeader;
    
    private boolean debugLog;
    /**
     * These defaults are never opened as files. A log file is opened only when output_log or
     * error_log is set, and the field is then overwritten with that value.
     */
    private String  outputLog          = "ecbimport.log";
    private String  errorLog           = "ecbimport_error.log";
	

	/**
	 * @return the debugLog
	 */
	public boolean isDebugLog() {
		return debugLog;
	}

	/**
	 * @param debugLog the debugLog to set
	 */
	public void setDebugLog(boolean debugLog) {
		this.debugLog = debugLog;
	}

	/**
	 * @return the oracleHost
	 */
	public String getOracleHost() {
		return oracleHost;
	}

	/**
	 * @param oracleHost the oracleHost to set
	 */
	public void setOracleHost(String oracleHost) {
		this.oracleHost = oracleHost;
	}

	/**
	 * @return the oraclePort
	 */
	public String getOraclePort() {
		return oraclePort;
	}

	/**
	 * @param oraclePort the oraclePort to set
	 */
	public void setOraclePort(String oraclePort) {
		this.oraclePort = oraclePort;
	}

	/**
	 * @return the oracleSchema
	 */
	public String getOracleSchema() {
		return oracleSchema;
	}

	/**
	 * @param oracleSchema the oracleSchema to set
	 */
	public void setOracleSchema(String oracleSchema) {
		this.oracleSchema = oracleSchema;
	}

	/**
	 * @return the oracleUsername
	 */
	public String getOracleUsername() {
		return oracleUsername;
	}

	/**
	 * @param oracleUsername the oracleUsername to set
	 */
	public void setOracleUsername(String oracleUsername) {
		this.oracleUsername = oracleUsername;
	}

	/**
	 * @return the oraclePassword
	 */
	public String getOraclePassword() {
		return oraclePassword;
	}

	/**
	 * @param oraclePassword the oraclePassword to set
	 */
	public void setOraclePassword(String oraclePassword) {
		this.oraclePassword = oraclePassword;
	}

	/**
	 * @return the ecbDownloadUrl
	 */
	public String getEcbDownloadUrl() {
		return ecbDownloadUrl;
	}

	/**
	 * @param ecbDownloadUrl the ecbDownloadUrl to set
	 */
	public void setEcbDownloadUrl(String ecbDownloadUrl) {
		this.ecbDownloadUrl = ecbDownloadUrl;
	}

	/**
	 * @return the ecbDatePattern
	 */
	public String getEcbDatePattern() {
		return ecbDatePattern;
	}

	/**
	 * @param ecbDatePattern the ecbDatePattern to set
	 */
	public void setEcbDatePattern(String ecbDatePattern) {
		this.ecbDatePattern = ecbDatePattern;
	}

	/**
	 * @return the ecbIsinHeader
	 */
	public String getEcbIsinHeader() {
		return ecbIsinHeader;
	}

	/**
	 * @param ecbIsinHeader the ecbIsinHeader to set
	 */
	public void setEcbIsinHeader(String ecbIsinHeader) {
		this.ecbIsinHeader = ecbIsinHeader;
	}

	/**
	 * @return the ecbHaircutHeader
	 */
	public String getEcbHaircutHeader() {
		return ecbHaircutHeader;
	}

	/**
	 * @param ecbHaircutHeader the ecbHaircutHeader to set
	 */
	public void setEcbHaircutHeader(String ecbHaircutHeader) {
		this.ecbHaircutHeader = ecbHaircutHeader;
	}

	private Configuration()
	{
		super();
	}
	
    public static Configuration getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new Configuration();
            boolean loaded = uniqueInstance.loadConfiguration();
            // A failed load is not cached: the next call builds a new instance and reads the file
            // again.
            if (!loaded)
                uniqueInstance = null;
        }
        return uniqueInstance;
    }


    /**
     * Loads the configuration file and redirects the log streams if configured.
     */
    private boolean loadConfiguration()
	{
        boolean result = false;
        String debuglog = null;
        config = new Properties();

        try
		{
            // try-with-resources closes the stream even when load throws; the stream is needed
            // only for the load.
            try (FileInputStream in = new FileInputStream(configFile))
            {
                config.load(in);
            }

            if(config.getProperty("output_log")!=null)
            {
                outputLog = config.getProperty("output_log");
				// Writes go through a buffer, so text reaches the file only on flush, which
				// Log.flush does after every message. Replacing System.out makes Log.print, which
				// writes to System.out, go to this file.
				Log.out = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputLog,true)));
                System.setOut(Log.out);
                Log.print("Output Log File: "+outputLog);
            }
            if(config.getProperty("error_log")!=null)
            {
                errorLog = config.getProperty("error_log");
                Log.err = new PrintStream(new BufferedOutputStream(new FileOutputStream(errorLog,true)));
				// Log.print itself writes only to System.out, so this file receives just what is
				// written directly to standard error.
				System.setErr(Log.err);
                Log.print("Error Log File: "+errorLog);
            }

			// These lines come after the redirection, so they already land in the configured
			// output file.
			Log.print("Starting ECB Import v"+ApplicationRunner.version);
            Log.print("Reading configuration file "+configFile);
            if (config.getProperty("oracle_host") != null) {
            	this.setOracleHost(config.getProperty("oracle_host"));
            }
            if (config.getProperty("oracle_port") != null) {
            	this.setOraclePort(config.getProperty("oracle_port"));
            }
            if (config.getProperty("oracle_schema") != null) {
            	this.setOracleSchema(config.getProperty("oracle_schema"));
            }
            if (config.getProperty("oracle_username") != null) {
            	this.setOracleUsername(config.getProperty("oracle_username"));
            }
            if (config.getProperty("oracle_password") != null) {
            	this.setOraclePassword(config.getProperty("oracle_password"));
            }
            
            if (config.getProperty("ecb.download.url") != null) {
            	this.setEcbDownloadUrl(config.getProperty("ecb.download.url"));
            } else {
            	// The %s is replaced by the date printed with the date pattern in
            	// EcbDownload.getFileNameForDay.
            	this.setEcbDownloadUrl("https://www.ecb.europa.eu/paym/coll/assets/html/dla/EA/ea_all_%s.txt.gz");
            }
            if (config.getProperty("ecb.download.datePattern") != null) {
            	this.setEcbDatePattern(config.getProperty("ecb.download.datePattern"));
            } else {
            	// Two-digit year, month and day joined into six digits.
            	this.setEcbDatePattern("yyMMdd");
            }
            
            if (config.getProperty("ecb.download.isinHeader") != null) {
            	this.setEcbIsinHeader(config.getProperty("ecb.download.isinHeader"));
            } else {
            	// Both header names are matched exactly, including case, against the first line of
            	// the downloaded file.
            	this.setEcbIsinHeader("ISIN_CODE");
            }
            if (config.getProperty("ecb.download.haircutHeader") != null) {
            	this.setEcbHaircutHeader(config.getProperty("ecb.download.haircutHeader"));
            } else {
            	this.setEcbHaircutHeader("VALUATION_HAIRCUT");
            }

            if (config.getProperty("debug_log") != null){
                // Upper-casing makes the check ignore case: "yes" becomes "YES" and "ja" becomes
                // "JA", and both enable debug output, while "no" or an empty value leaves it off.
                debuglog = config.getProperty("debug_log").toUpperCase();
                this.setDebugLog(debuglog.startsWith("Y") || debuglog.startsWith("J"));
                if(debugLog)
                	Log.print("DebugLog enabled");
            }
            result = true;
		}
        catch(NumberFormatException nfe)
		{
            Log.print(nfe);
            Log.print("The configuration file is invalid.");
		}
        catch(FileNotFoundException fnf)
		{
            // A missing file makes loading return false, so getInstance returns null and neither
            // the standalone run nor the timer starts.
            Log.print(fnf);
            Log.print("No configuration file found. ");
		}
        catch(Exception e)
		{
            // Any other failure, such as a log file that cannot be opened, is logged with this
            // method name and also returns false.
            Log.print("Configuration.loadConfiguration", e);
		}
		return result;
	}

}
