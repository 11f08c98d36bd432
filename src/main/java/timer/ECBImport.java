/*
 * Brings the database in line with the latest ECB haircut list. Each SFVP record gets its
 * eligibility flag and haircut updated, and each SFVP with a downloaded haircut gets an SFVPKNJ
 * entry for the download day created or corrected. downloadAndImport opens the database, builds
 * the downloader and both DAOs on the shared connection, runs importFromECB and logs the summary
 * it returns. Any exception is logged and ends the run.
 */
package timer;

import app.Log;

import dao.SfvpDAO;
import dao.SfvpKnjDAO;

import db.DB;

import entity.DownloadResult;
import entity.Sfvp;
import entity.SfvpKnj;

import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ECBImport
{
	private EcbDownload ecbDownload;
	private SfvpDAO		sfvpDAO;
	private SfvpKnjDAO	sfvpknjDAO;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

	private static ECBImport uniqueInstance;

	public static ECBImport getInstance()
	{
		if (uniqueInstance == null)
		{
			uniqueInstance = new ECBImport();
		}
		return uniqueInstance;
	}

	private ECBImport()
	{
		super();
	}

	public void downloadAndImport()
	{
		try
		{
			Log.print("ECB Import started");
			DB.getInstance().open();
			ecbDownload = new EcbDownload();
			sfvpDAO = new SfvpDAO(DB.getInstance().getCon());
			sfvpknjDAO = new SfvpKnjDAO(DB.getInstance().getCon());
			Log.print(this.importFromECB());
			DB.getInstance().close();
		} catch(Exception e)
		{
			Log.print(e);
		}
	}

	private String importFromECB() throws SQLException
	{
		int sfvpUpdateCount = 0;
		int sfvpknjUpdateCount = 0;
		int sfvpknjInsertCount = 0;
		
		// Get haircuts from ECB
		DownloadResult downloaded = ecbDownload.getLastHaircuts();

		Log.print("ECB Download Count: " + downloaded.getHaircuts().size());

		// Get SFVPs
		List<Sfvp> sfvps = sfvpDAO.getAll();
		
		Log.print("SFVP Count: " + sfvps.size());
		
		// Get SFVPKNJ entries for this day
		List<SfvpKnj>  sfvpknjs = sfvpknjDAO.getAllByDate(new Date(downloaded.getDay().getMillis()));

		Log.print("SFVPKNJ Count ("+dateFormat.format(downloaded.getDay().toDate())+"): " + sfvpknjs.size());

		// Each SFVP is matched to a downloaded haircut by ISIN. A missing ISIN gives null, which
		// marks the record not eligible ("N") and sets its haircut to null.
		for (Sfvp sfvp : sfvps)
		{
			// Find matching haircut
			Double haircut =  downloaded.getHaircuts().get(sfvp.getIsin());
			
			// Update SFVP
			if(hasChanged(sfvp, haircut)) {
				sfvp.setEcbeligible(haircut==null?"N":"D");
				sfvp.setHaircut(haircut);
				Log.debug("SFVP "+sfvp.getSfvp()+" changed. Saving...");
				sfvpDAO.save(sfvp);
				sfvpUpdateCount++;
			}
			
			// Update/Create SFVPKNJ
			if(haircut!=null) {
				boolean entryExists = false;
				// Entries for this SFVP whose haircut already matches only set entryExists. The
				// first entry with a different haircut is saved and ends the scan, so at most one
				// entry per SFVP is updated per run.
				for (SfvpKnj sfvpknj : sfvpknjs)
				{
					if(!sfvpknj.getSfvp().equals(sfvp.getSfvp()))
						continue;
						
					// Found!
					entryExists = true;
					
					// Update SFVPKNJ?
					if(sfvpknj.getHaircut().equals(haircut))
						continue;
					
					sfvpknj.setHaircut(haircut);
					Log.debug("Updating SFVPKNJ "+sfvpknj.getIdsfvpknj());
					sfvpknjDAO.save(sfvpknj);
					sfvpknjUpdateCount++;
					break;
				}
				// There is no entry for this SFVP on the download day yet, so a new eligible ("D")
				// entry is created with the day, ISIN, SFVP and haircut.
				if(!entryExists) {
					SfvpKnj sfvpknj= new SfvpKnj();
					sfvpknj.setDan(downloaded.getDay().toDate());
					sfvpknj.setEcbeligible("D");
					sfvpknj.setIsin(sfvp.getIsin());
					sfvpknj.setSfvp(sfvp.getSfvp());
					sfvpknj.setHaircut(haircut);
					Log.debug("Saving SFVPKNJ for "+ sfvpknj.getSfvp());
					sfvpknjDAO.save(sfvpknj);
					sfvpknjInsertCount++;
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("ECB Import: ");
		sb.append("day="+dateFormat.format(downloaded.getDay().toDate())+", ");
		sb.append("downloaded="+downloaded.getHaircuts().size()+", ");
		sb.append("SFVP updated="+sfvpUpdateCount+", ");
		sb.append("SFVPKNJ updated="+sfvpknjUpdateCount+", ");
		sb.append("SFVPKNJ inserted="+sfvpknjInsertCount);
		
		return sb.toString();
	}
	
	/**
	 * Reports whether the stored flag or haircut differs from what the download implies. Example:
	 * stored "D" with 0.05 and a downloaded 0.05 gives false; a downloaded null expects "N", which
	 * differs from "D", so the result is true.
	 */
	private boolean hasChanged(Sfvp sfvp, Double haircut) {
		if(sfvp.getEcbeligible()==null)
			return true;
		if(!sfvp.getEcbeligible().equals(haircut==null?"N":"D"))
			return true;
		if(haircut==null && sfvp.getHaircut() != null)
			return true;
		if(haircut!=null && sfvp.getHaircut() == null)
			return true;
		// Here a non-null download means the stored haircut is also non-null, because the check
		// above returned otherwise.
		if((haircut!=null && !sfvp.getHaircut().equals(haircut)))
			return true;
		
		return false;
	}
}
