/*
 * Lets code on any thread report progress by posting messages to this Handler, which then calls an
 * IAndroidProgress callback on the handler's own thread. Each public method wraps one event as a
 * Message, handleMessage switches on its what code, and the matching do method looks up the
 * callback and calls it. The callback is held weakly unless a strong reference is requested; with
 * a weak reference, events arriving after the callback has been collected are dropped.
 */
package com.jalreria.android.acquityam.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AMProgressHandler extends Handler {

    public static final int NEXT_MESSAGE  = 0;
    public static final int DONE_MESSAGE  = 1;
    public static final int SET_TITLE_MESSAGE = 2;
    public static final int ERR_MESSAGE  = -1;

    /**
     * Only one of weakReference and strongReference is set, chosen by isStrongReference, and every
     * do method reads that same one.
     */
    private WeakReference<IAndroidProgress> weakReference;
    private IAndroidProgress strongReference;
    private final boolean isStrongReference;

    public AMProgressHandler(IAndroidProgress callback) {
        // Defaults to a weak reference, so the handler does not keep the callback alive by itself.
        this(callback, false);
    }

    public AMProgressHandler(IAndroidProgress callback, boolean keepStrongRef) {
        isStrongReference = keepStrongRef;
        if (isStrongReference) {
            strongReference = callback;
        }
        else {
            weakReference = new WeakReference<>(callback);
        }
    }

    public void showErrorMessage(String error) {
        // obtainMessage(what, obj) stores the error text in msg.obj, which handleMessage casts
        // back to String.
        this.sendMessage(obtainMessage(ERR_MESSAGE, error));
    }

    public void setMessage(String msg) {
        this.sendMessage(obtainMessage(SET_TITLE_MESSAGE, msg));
    }

    public void increment() {
        this.sendMessage(obtainMessage(NEXT_MESSAGE));
    }

    public void done() {
        this.sendMessage(obtainMessage(DONE_MESSAGE));
    }

    @Override
    public void handleMessage(Message msg) {
        // A what code other than these four matches no case, and the message is ignored.
        switch (msg.what) {
            case SET_TITLE_MESSAGE: {
                String message = (String) msg.obj;
                this.doSetMessage(message);
                break;
            }
            case NEXT_MESSAGE: {
                this.doNextMessage();
                break;
            }
            case DONE_MESSAGE: {
                this.doDoneMessage();
                break;
            }
            case ERR_MESSAGE: {
                String error = (String) msg.obj;
                this.doErrorMessage(error);
                break;
            }
        }

    }

    /**
     * Protected so a subclass can change how an event is handled; example: increment() on a worker
     * thread posts what 0, and this method then calls onProgressIncrement on the handler's thread,
     * or does nothing if the weak reference has been cleared.
     */
    protected void doNextMessage() {

        IAndroidProgress ref = null;
        if (isStrongReference) {
            ref = strongReference;
        }
        else {
            ref = weakReference.get();
        }

        if(ref != null) {
            ref.onProgressIncrement();
        }
    }

    protected void doDoneMessage() {

        IAndroidProgress ref = null;
        if (isStrongReference) {
            ref = strongReference;
        }
        else {
            ref = weakReference.get();
        }

        if(ref != null) {
            ref.onProgressDone();
        }
    }

    protected void doErrorMessage(String error) {

        IAndroidProgress ref = null;
        if (isStrongReference) {
            ref = strongReference;
        }
        else {
            ref = weakReference.get();
        }

        if(ref != null) {
            ref.onProgressError(error);
        }
    }

    protected void doSetMessage(String message) {

        IAndroidProgress ref = null;
        if (isStrongReference) {
            ref = strongReference;
        }
        else {
            ref = weakReference.get();
        }

        if(ref != null) {
            ref.onProgressSetMessage(message);
        }
    }
}
