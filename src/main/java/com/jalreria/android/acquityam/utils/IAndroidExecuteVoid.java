package com.jalreria.android.acquityam.utils;

//Interface for callbacks with no parameters
public interface IAndroidExecuteVoid {
    /**
     * Called with no arguments; any data must come from the implementation itself.
     */
    void execute();
}
