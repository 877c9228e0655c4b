package com.jalreria.android.acquityam.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalreria.android.acquityam.R;

/**
 * End-user licence agreement shown once. The acceptance is kept in SharedPreferences, because the
 * database may not exist yet when the splash screen asks.
 */
public final class Eula {

    private static final String PREFERENCES_EULA = "eula";
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

    public interface OnEulaAgreedTo {
        void onEulaAgreedTo();
    }

    private Eula() {
    }

    /**
     * Returns true when already accepted. Otherwise shows the dialog and returns false: accepting
     * calls the activity's onEulaAgreedTo, refusing finishes it.
     */
    public static boolean show(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
        if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
            return true;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, (dialog, which) -> {
                    preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();
                    ((OnEulaAgreedTo) activity).onEulaAgreedTo();
                })
                .setNegativeButton(R.string.eula_refuse, (dialog, which) -> activity.finish())
                .show();
        return false;
    }
}
