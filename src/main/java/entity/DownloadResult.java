package entity;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * The haircuts of one downloaded ECB file (ISIN to haircut) and the day of that file.
 */
public class DownloadResult
{
	private Map<String, Double> haircuts;
	private DateTime day;

	public Map<String, Double> getHaircuts() {
		return haircuts;
	}

	public void setHaircuts(Map<String, Double> haircuts) {
		this.haircuts = haircuts;
	}

	public DateTime getDay() {
		return day;
	}

	public void setDay(DateTime day) {
		this.day = day;
	}
}
