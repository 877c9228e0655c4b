/*
 * Extends AMBaseInfo with the marque an entry belongs to (its code, name and isNew flag), and
 * shows the marque name as the list detail.
 */
package com.jalreria.android.acquityam.data;

public class AMModeleInfo extends AMBaseInfo {
	private String marqueCB;
	private String marque;
	private int marqueIsNew;

	public AMModeleInfo()
	{
		super();
	}

	@Override
	public String asListDetail() {
			return marque ;
	}
	
	@Override
	public String toString()
	{
		// Example: marque "M" and nom "N" give "M , N (" followed by asListID() and " )".
		return "" + this.marque + " , " + this.nom + " ("  + asListID() + " )";
	}

	public String getMarqueCB() {
		return marqueCB;
	}

	public void setMarqueCB(String marqueCB) {
		this.marqueCB = marqueCB;
	}

	public String getMarque() {
		return marque;
	}

	public void setMarque(String marque) {
		this.marque = marque;
	}

	public int getMarqueIsNew() {
		return marqueIsNew;
	}

	public void setMarqueIsNew(int marqueIsNew) {
		this.marqueIsNew = marqueIsNew;
	}

}
