package com.jalreria.android.acquityam.data;

/**
 * Service record: the base fields plus the name of its société.
 */
public class AMServiceInfo extends AMBaseInfo {

    private String societe;

    public AMServiceInfo() {
        super();
    }

    @Override
    public String asListDetail() {
        // The list detail line shows the société name.
        return societe;
    }

    public String toString() {
        return societe + " , " + nom + " (" + asListID() + " )";
    }

    public String getSociete() {
        return societe;
    }

    public void setSociete(String societe) {
        this.societe = societe;
    }
}
