/*
 * Holds one SFVP row. SfvpDAO.getAll fills it, and SfvpDAO.save stores back only ecbeligible and
 * haircut.
 */
package entity;

/**
 * One row of table SFVP, a security.
 */
public class Sfvp
{
	private String sfvp;
	private String isin;
	private String ecbeligible;
	/**
	 * Null stands for a NULL HAIRCUT column, as read by SfvpDAO.getHaircut.
	 */
	private Double haircut;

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
