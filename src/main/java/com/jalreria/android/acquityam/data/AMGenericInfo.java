package com.jalreria.android.acquityam.data;

/**
 * Root of every record: the row id (_id). 0 means not stored yet; negative ids mark unsaved
 * placeholders.
 */
public abstract class AMGenericInfo {

    protected int id;

    public AMGenericInfo() {
        super();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    protected static boolean isVide(String s) {
        return (s == null) || (s.trim().length() == 0);
    }
}
