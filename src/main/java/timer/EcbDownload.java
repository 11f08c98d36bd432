/*
 * Fetches the ECB haircut list as a map from ISIN to haircut, trying today's file and then earlier
 * days. getLastHaircuts reads the header names from Configuration and calls getHaircuts for each
 * day until one returns a map. getHaircuts downloads, unzips and parses one day's file and returns
 * null on any failure, which is what makes the loop step back a day.
 */
package timer;

import app.Configuration;

import entity.DownloadResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EcbDownload {
	
	private String isinHeader;
	private String haircutHeader;

	public DownloadResult getLastHaircuts() {
		
		DownloadResult result = new DownloadResult();
		Map<String, Double> haircuts = null;
		
		
		DateTime today = new DateTime();
		DateTime current = new DateTime();

		isinHeader = Configuration.getInstance().getEcbIsinHeader();
		haircutHeader = Configuration.getInstance().getEcbHaircutHeader();
		
		// Try last 5 days
		while (Days.daysBetween(current, today).getDays()<5) {
			haircuts = getHaircuts(current);
			if(haircuts!=null)
				break;
			
			current = current.minusDays(1);
		}
		
		result.setHaircuts(haircuts);
		// With no file read, the day is the last one tried.
		result.setDay(haircuts==null ? current.plusDays(1) : current);
		
		return result;
	}
	
	public Map<String, Double> getHaircuts(DateTime date) {
		Map<String, Double> haircuts = new HashMap<String, Double>();
		URLConnection connection;
		BufferedReader in = null;
		
		try {
			connection = new URL(getFileNameForDay(date)).openConnection();
			in = new BufferedReader(
					new InputStreamReader(
							new GZIPInputStream(
									connection.getInputStream()), "UTF-16"));
	
			String inputLine;
			
			boolean header = true;
			int isinIndex = -1;
			int haircutIndex = -1;
			
			while ((inputLine = in.readLine()) != null) {
				String[] tokens = inputLine.split("\\t");
				// The first line is the header. It only locates the ISIN and haircut columns and
				// adds no entry.
				if(header) {
					isinIndex = find(tokens, isinHeader);
					haircutIndex = find(tokens, haircutHeader);
					header = false;
				} else {
					// If either header is missing, every data row is skipped, so the map ends up
					// empty rather than null.
					if(isinIndex<0 || haircutIndex<0)
						continue;
					// A later row with the same ISIN replaces the earlier haircut. A non-numeric
					// haircut or a row that is too short throws, which turns the whole result into
					// null.
					haircuts.put(tokens[isinIndex], new Double(tokens[haircutIndex]));
				}
			}
			in.close();
		} catch (Exception e) {
			haircuts = null;
		} finally {
			try {
				if(in!=null)
					in.close();
			} catch (Exception e) {
			}
		}
		
		return haircuts;
	}
	
	private int find(String[] array, String value) {
		int index = 0;
		
		for (String s : array) {
			if(s.equals(value))
				return index;
			
			index++;
		}
		
		return -1;
	}
	
	private String getFileNameForDay(DateTime date) {
		
		DateTimeFormatter fmt = DateTimeFormat.forPattern(Configuration.getInstance().getEcbDatePattern());

		return String.format(Configuration.getInstance().getEcbDownloadUrl(), fmt.print(date));
	}

}
