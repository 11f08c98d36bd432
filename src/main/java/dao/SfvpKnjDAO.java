/*
 * Maps table SFVPKNJ, which holds one row per security and day, to SfvpKnj objects. getAllByDate
 * loads the rows of one calendar day and reuses SfvpDAO.getHaircut for null-aware haircuts. save
 * inserts or updates a row, depending on whether its id is set. The connection comes from the
 * caller.
 */
package dao;

import entity.SfvpKnj;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes table SFVPKNJ.
 */
public class SfvpKnjDAO
{
	private Connection con;

	public SfvpKnjDAO(Connection con)
	{
		this.con = con;
	}

	/** The rows of the calendar day of the given date; its time of day is ignored. */
	public List<SfvpKnj> getAllByDate(Date date) throws SQLException
	{
		List<SfvpKnj> result = new ArrayList<SfvpKnj>();
		try (PreparedStatement ps = con.prepareStatement(
				"SELECT IDSFVPKNJ, SFVP, ISIN, DAN, ECBELIGIBLE, HAIRCUT FROM SFVPKNJ WHERE TRUNC(DAN) = ?"))
		{
			// Rebuilding the date from its LocalDate drops any time of day, so the parameter is
			// midnight, as TRUNC(DAN) is; a value holding 14:30 still finds that day's rows.
			ps.setDate(1, Date.valueOf(date.toLocalDate()));
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					SfvpKnj sfvpknj = new SfvpKnj();
					// The long is boxed into a non-null Long, so every row read here is later
					// updated by save, not inserted again.
					sfvpknj.setIdsfvpknj(rs.getLong("IDSFVPKNJ"));
					sfvpknj.setSfvp(rs.getString("SFVP"));
					sfvpknj.setIsin(rs.getString("ISIN"));
					sfvpknj.setDan(rs.getTimestamp("DAN"));
					sfvpknj.setEcbeligible(rs.getString("ECBELIGIBLE"));
					sfvpknj.setHaircut(SfvpDAO.getHaircut(rs));
					result.add(sfvpknj);
				}
			}
		}
		return result;
	}

	/** Inserts a row that has no id yet, and updates the one that has. */
	public void save(SfvpKnj sfvpknj) throws SQLException
	{
		// A null id chooses INSERT and leaves the id to the database; any other id updates that
		// row. Both statements share parameters 1 to 5 in the same order.
		String sql = sfvpknj.getIdsfvpknj() == null
				? "INSERT INTO SFVPKNJ (SFVP, ISIN, DAN, ECBELIGIBLE, HAIRCUT) VALUES (?, ?, ?, ?, ?)"
				: "UPDATE SFVPKNJ SET SFVP = ?, ISIN = ?, DAN = ?, ECBELIGIBLE = ?, HAIRCUT = ? WHERE IDSFVPKNJ = ?";
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, sfvpknj.getSfvp());
			ps.setString(2, sfvpknj.getIsin());
			// A null DAN fails here with a NullPointerException before any SQL runs. The full time
			// of day is stored, unlike the day-only match in getAllByDate.
			ps.setTimestamp(3, new Timestamp(sfvpknj.getDan().getTime()));
			ps.setString(4, sfvpknj.getEcbeligible());
			ps.setObject(5, sfvpknj.getHaircut(), Types.DOUBLE);
			if (sfvpknj.getIdsfvpknj() != null)
				ps.setLong(6, sfvpknj.getIdsfvpknj());
			// The generated id is not read back, so the object keeps a null id, and saving it
			// again inserts a second row.
			ps.executeUpdate();
		}
	}
}
