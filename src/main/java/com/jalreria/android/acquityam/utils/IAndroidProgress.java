/*
 * Receives the four progress events that AMProgressHandler passes on from its messages.
 */
package com.jalreria.android.acquityam.utils;

public interface IAndroidProgress {
    void onProgressIncrement();
    void onProgressDone();
    void onProgressError(String error);
    void onProgressSetMessage(String message);
}
