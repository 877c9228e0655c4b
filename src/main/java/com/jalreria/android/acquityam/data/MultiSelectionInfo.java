package com.jalreria.android.acquityam.data;

/**
 * Wraps any value with an id and a selected flag for the multi-selection lists. Equality stays
 * identity, so adapters find the exact element.
 */
public class MultiSelectionInfo<T> {

    private int id;
    private T info;
    private boolean selected;

    public MultiSelectionInfo() {
        super();
    }

    public MultiSelectionInfo(T info) {
        this.info = info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
