/*
 * Extends AMBaseInfo with three classification levels, groupe, famille and sousfamille. Each level
 * is kept as a code, a display name and an int isNew flag, and display strings are built from the
 * names. The setters store whatever they receive, including null, without checks.
 */
package com.jalreria.android.acquityam.data;

public class AMProduitInfo extends AMBaseInfo {
	private String groupeCB;
	private String groupe;
	private int groupeIsNew;
	private String familleCB;
	private String famille;
	private int familleIsNew;
	private String sousFamilleCB;
	private String sousFamille;
	private int sousFamilleIsNew;

	public AMProduitInfo()
	{
		super();
	}



	@Override
	public String toString()
	{
		// Example: groupe "G", famille "F", sousfamille "S" and nom "N" give "G,F,S,N (" then
		// asListID() and ")"; unset names print as "null".
		return "" + groupe + "," + famille + "," +  sousFamille + "," + nom + " (" + asListID() + ")";
	}

	@Override
	public String asListDetail() {
		// The same example gives "G / F / S"; the entry's own name is left out of the detail.
		return groupe + " / " + famille + " / " + sousFamille;
	}

	public String getGroupeCB() {
		return groupeCB;
	}

	public void setGroupeCB(String groupeCB) {
		this.groupeCB = groupeCB;
	}

	public String getGroupe() {
		return groupe;
	}

	public void setGroupe(String groupe) {
		this.groupe = groupe;
	}

	public int getGroupeIsNew() {
		return groupeIsNew;
	}

	public void setGroupeIsNew(int groupeIsNew) {
		this.groupeIsNew = groupeIsNew;
	}

	public String getFamille() {
		return famille;
	}

	public void setFamille(String famille) {
		this.famille = famille;
	}

	public String getFamilleCB() {
		return familleCB;
	}

	public void setFamilleCB(String familleCB) {
		this.familleCB = familleCB;
	}

	public String getSousFamille() {
		return sousFamille;
	}

	public void setSousFamille(String sousFamille) {
		this.sousFamille = sousFamille;
	}

	public String getSousFamilleCB() {
		return sousFamilleCB;
	}

	public void setSousFamilleCB(String sousFamilleCB) {
		this.sousFamilleCB = sousFamilleCB;
	}

	public int getFamilleIsNew() {

		return familleIsNew;
	}

	public void setFamilleIsNew(int familleIsNew) {

		this.familleIsNew = familleIsNew;
	}

	public int getSousFamilleIsNew() {

		return sousFamilleIsNew;
	}

	public void setSousFamilleIsNew(int sousFamilleIsNew) {

		this.sousFamilleIsNew = sousFamilleIsNew;
	}

}
