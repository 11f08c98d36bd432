/*
 * Holds one SFVPKNJ row. SfvpKnjDAO.getAllByDate fills it, and SfvpKnjDAO.save stores it.
 */
package entity;

import java.util.Date;

/**
 * One row of table SFVPKNJ, the ECB eligibility and haircut of a security on one day.
 */
public class SfvpKnj
{
	/**
	 * Null means not yet stored, so save inserts. Rows read from the table always get a non-null
	 * value.
	 */
	private Long idsfvpknj;
	private String sfvp;
	private String isin;
	/**
	 * Must be set before save, which keeps its time of day.
	 */
	private Date dan;
	private String ecbeligible;
	/**
	 * Null is written as SQL NULL.
	 */
	private Double haircut;

	public Long getIdsfvpknj() {
		return idsfvpknj;
	}

	public void setIdsfvpknj(Long idsfvpknj) {
		this.idsfvpknj = idsfvpknj;
	}

	public String getSfvp() {
		return sfvp;
	}

	public void setSfvp(String sfvp) {
		this.sfvp = sfvp;
	}

	public String getIsin() {
		return isin;
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

	public Date getDan() {
		return dan;
	}

	public void setDan(Date dan) {
		this.dan = dan;
	}

	public String getEcbeligible() {
		return ecbeligible;
	}

	public void setEcbeligible(String ecbeligible) {
		this.ecbeligible = ecbeligible;
	}

	public Double getHaircut() {
		return haircut;
	}

	public void setHaircut(Double haircut) {
		this.haircut = haircut;
	}
}
