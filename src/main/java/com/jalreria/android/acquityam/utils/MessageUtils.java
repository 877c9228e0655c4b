/*
 * Shows user messages either as long toasts or as alert dialogs titled with the app name, and each
 * dialog is built, shown and returned at once. Overloads that take a string resource id look it up
 * through the context's resources and then hand off to the string versions. The error and
 * plain-message variants all end in the four-argument showMessage, which adds an error suffix to
 * the title and an optional callback run on OK. Confirmation dialogs use yes and no labels from
 * string resources, each with its own optional callback.
 */
package com.jalreria.android.acquityam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jalreria.android.acquityam.R;

public class MessageUtils {

    public static Toast showToast(Context context, int msgId) {
        String msgStr = context.getResources().getString(msgId);
        return showToast(context, msgStr);
    }

    public static Toast showToast(Context context, String msgStr) {
        Toast toast = Toast.makeText(context, msgStr, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }

    /**
     * An exception that carries a message key is shown as that string resource. Any other
     * exception, or one without a key, shows its own message text, which may be null.
     */
    public static AlertDialog showErrorMessage(Context context, Exception e) {

        if (e instanceof CxfAndroidException) {
            CxfAndroidException e2 = (CxfAndroidException) e;
            if (e2.hasMsgKey()) {
                return showErrorMessage(context, e2.getMsgKey());
            }
        }
        return showMessage(context, e.getMessage(), true);

    }

    public static AlertDialog showErrorMessage(Context context, int errorMsgId) {
        String errorMsg = context.getResources().getString(errorMsgId);
        return showMessage(context, errorMsg, true);
    }

    public static AlertDialog showErrorMessage(Context context, String errorMsg) {
        return showMessage(context, errorMsg, true);
    }

    /**
     * After the user taps OK, the screen is closed only when the context is an Activity; with any
     * other context the dialog just closes.
     */
    public static AlertDialog showErrorAndFinish(Context context, int errorMsgId) {
        String errorMsg = context.getResources().getString(errorMsgId);
        return showMessage(context, errorMsg, true, new IAndroidExecuteVoid() {
            @Override
            public void execute() {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public static AlertDialog showMessage(Context context, String message) {
        return showMessage(context, message, false, null);
    }

    public static AlertDialog showMessage(Context context, String message, boolean isError) {
        return showMessage(context, message, isError, null);
    }

    public static AlertDialog showMessage(Context context, String message, boolean isError, final IAndroidExecuteVoid callback) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Error dialogs add " ERROR" after the app name, so isError true gives the title "JALRERIA
        // AM ERROR".
        dialog.setTitle("JALRERIA AM" + (isError ? " ERROR" : ""));
        dialog.setMessage(message);

        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A null callback is allowed, so plain messages just close when OK is tapped.
                if (callback != null)
                    callback.execute();
            }
        });

        dialog.setIcon(R.drawable.logo_carre_48x48);
        dialog.show();
        return dialog;
    }

    /**
     * Confirmation with no cancel action, so tapping No only closes the dialog.
     */
    public static AlertDialog confirmMessage(Context context, int messageId, IAndroidExecuteVoid okCallback) {
        String message = context.getResources().getString(messageId);
        return confirmMessage(context, message, okCallback, null);
    }

    public static AlertDialog confirmMessage(Context context, int messageId, IAndroidExecuteVoid okCallback, IAndroidExecuteVoid cancelCallback) {
        String message = context.getResources().getString(messageId);
        return confirmMessage(context, message, okCallback, cancelCallback);
    }

    public static AlertDialog confirmMessage(Context context, String message, final IAndroidExecuteVoid okCallback, final IAndroidExecuteVoid cancelCallback) {

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle("JALRERIA AM");
        dialog.setMessage(message);
        dialog.setIcon(R.drawable.logo_carre_48x48);
        // Button labels come from string resources, and either callback may be null, in which case
        // that button only closes the dialog.
        dialog.setButton(context.getResources().getString(R.string.txt_Oui), (dlg, which) -> {
            if (okCallback != null)
                okCallback.execute();
        });

        dialog.setButton2(context.getResources().getString(R.string.txt_Non), (dlg, which) -> {
            if (cancelCallback != null)
                cancelCallback.execute();
        });

        dialog.show();
        return dialog;
    }
}
