/*
 * Maps table SFVP to Sfvp objects. getAll reads every row, and save writes back only the
 * eligibility and haircut, keyed by the SFVP column. getHaircut is shared with SfvpKnjDAO so that
 * both turn a NULL haircut into a null Double. The connection comes from the caller and is never
 * opened or closed here.
 */
package dao;

import entity.Sfvp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes table SFVP.
 */
public class SfvpDAO
{
	/**
	 * Owned by the caller; each method closes only its own statement and result set.
	 */
	private Connection con;

	public SfvpDAO(Connection con)
	{
		this.con = con;
	}

	public List<Sfvp> getAll() throws SQLException
	{
		List<Sfvp> result = new ArrayList<Sfvp>();
		try (PreparedStatement ps = con.prepareStatement("SELECT SFVP, ISIN, ECBELIGIBLE, HAIRCUT FROM SFVP");
				ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				Sfvp sfvp = new Sfvp();
				sfvp.setSfvp(rs.getString("SFVP"));
				sfvp.setIsin(rs.getString("ISIN"));
				sfvp.setEcbeligible(rs.getString("ECBELIGIBLE"));
				sfvp.setHaircut(getHaircut(rs));
				result.add(sfvp);
			}
		}
		return result;
	}

	/** Writes the ECB eligibility and haircut of the row. */
	public void save(Sfvp sfvp) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("UPDATE SFVP SET ECBELIGIBLE = ?, HAIRCUT = ? WHERE SFVP = ?"))
		{
			ps.setString(1, sfvp.getEcbeligible());
			// setObject with Types.DOUBLE lets a null haircut be written as SQL NULL, which
			// setDouble cannot express.
			ps.setObject(2, sfvp.getHaircut(), Types.DOUBLE);
			ps.setString(3, sfvp.getSfvp());
			// When no row has this SFVP value, nothing is updated and no error is raised, because
			// the update count is ignored.
			ps.executeUpdate();
		}
	}

	/** The HAIRCUT column of the current row, null where it is null. */
	static Double getHaircut(ResultSet rs) throws SQLException
	{
		// getDouble returns 0 for NULL, so wasNull must be asked straight after it to tell a real
		// 0.0 from a missing haircut.
		double haircut = rs.getDouble("HAIRCUT");
		return rs.wasNull() ? null : haircut;
	}
}
