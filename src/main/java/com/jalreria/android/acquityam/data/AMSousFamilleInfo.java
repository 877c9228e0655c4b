/*
 * Sub-family entity that extends the base fields with the barcode, name and new flag of its parent
 * group and family, as stored by AMSousFamilleDS.
 */
package com.jalreria.android.acquityam.data;

public class AMSousFamilleInfo extends AMBaseInfo {
    private String groupeCB;
    private String groupe;
    private int groupeIsNew;

    private String familleCB;
    private String famille;
    private int familleIsNew;

    @Override
    public String asListDetail(){
        // The list detail shows the parents, for example "Office / Chairs"; a parent that was
        // never set prints as null.
        return groupe + " / " + famille;
    }

    @Override
    public String toString() {
        // Joins group, family and name with commas, then the list ID in parentheses:
        // "Office,Chairs , Folding (" followed by asListID() and " )".
        return groupe + "," + famille  + " , " + nom  + " (" + asListID() + " )";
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

    public String getFamilleCB() {
        return familleCB;
    }

    public void setFamilleCB(String familleCB) {
        this.familleCB = familleCB;
    }

    public String getFamille() {
        return famille;
    }

    public void setFamille(String famille) {
        this.famille = famille;
    }

    public int getFamilleIsNew() {
        return familleIsNew;
    }

    public void setFamilleIsNew(int familleIsNew) {
        this.familleIsNew = familleIsNew;
    }

}
