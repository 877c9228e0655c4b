package com.jalreria.android.acquityam.data;

/**
 * Family record that adds its group's code, name and new flag to the base fields.
 */
public class AMFamilleInfo extends AMBaseInfo {

	private String groupeCB;
	private String groupe;
	private int groupeIsNew;

	public AMFamilleInfo() {
		super();
	}

	@Override
	public String asListDetail() {
		// The list detail line shows the group name.
		return groupe;
	}
	
	public String toString() {
		// Formats as group, then name, then the list ID, for example "G , N (…)".
		return groupe + " , " + nom + " (" + this.asListID() + " )";
	}

	/**
	 * @return the groupeCB
	 */
	public String getGroupeCB() {
		return groupeCB;
	}
	/**
	 * @param groupeCB the groupeCB to set
	 */
	public void setGroupeCB(String groupeCB) {
		this.groupeCB = groupeCB;
	}
	/**
	 * @return the groupe
	 */
	public String getGroupe() {
		return groupe;
	}
	/**
	 * @param groupe the groupe to set
	 */
	public void setGroupe(String groupe) {
		this.groupe = groupe;
	}

	public int getGroupeIsNew() {
		return groupeIsNew;
	}

	public void setGroupeIsNew(int groupeIsNew) {
		this.groupeIsNew = groupeIsNew;
	}

}
