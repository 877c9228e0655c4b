/*
 * Shared record for coded, named items: a code, a name, an isNew flag and a selection flag, plus
 * the strings used to show an item in lists.
 */
package com.jalreria.android.acquityam.data;

public abstract class AMBaseInfo extends AMGenericInfo {

    protected String codeBarre;

    protected String nom;

    protected int isNew = 0;

    protected boolean selected;

    public AMBaseInfo() {
        super();
    }

    public String getNom() {
        return (nom==null)?"":nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getCodeBarre() {
        return codeBarre;
    }

    public void setCodeBarre(String codeBarre) {
        this.codeBarre = codeBarre;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * An isNew of 1 adds a marker, so code BAT12 gives "BAT12 N"; any other value returns the code
     * alone.
     */
    public String asListID() {
        return isNew==1?codeBarre + " N": codeBarre;
    }

    public String asListLabel() {
        return nom==null?"":nom;
    }

    public String asListDetail() {
        return nom==null?"":nom;
    }

    /**
     * Name "Hall" with new code BAT12 gives "Hall (BAT12 N)"; a null name gives an empty string
     * instead.
     */
    public String toSelectedValue() {
        return nom==null?"":(nom + " (" + asListID() + ")");
    }

    public String toString() {
        return toSelectedValue();
    }
}
