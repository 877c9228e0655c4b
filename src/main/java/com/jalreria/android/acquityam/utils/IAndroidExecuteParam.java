package com.jalreria.android.acquityam.utils;

//Interface for callbacks having parameters
public interface IAndroidExecuteParam<T> {
    /**
     * Called with the one value the caller supplies; T fixes its type.
     */
    void execute(T param);
}
