package com.jalreria.android.acquityam.data;

/**
 * User record: the base fields plus the first name (prenom).
 */
public class AMUtilisateurInfo extends AMBaseInfo {

    private String prenom;

    public AMUtilisateurInfo() {
        super();
    }

    /**
     * "nom prenom", or the name alone when prenom is blank.
     */
    @Override
    public String asListLabel() {
        return isVide(prenom) ? getNom() : getNom() + " " + prenom;
    }

    public String toString() {
        return asListLabel() + " (" + asListID() + ")";
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }
}
