/*
 * Stateless helpers shared by the app. They cover log wrappers that tag each message with
 * AMConstants.LOG_CATEGORY, tolerant parsing of numbers and of the field-selection preference
 * string, and paths under the external files directory. Others delete saved photos recursively,
 * look up package info, format sizes and check a form recursively for text. The private
 * constructor prevents instances, and no method keeps state.
 */
package com.jalreria.android.acquityam.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: logging, storage directories and small parsing.
 */
public final class AMUtils {

    private AMUtils() {
    }

    public static void logDebug(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(AMConstants.LOG_CATEGORY, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(AMConstants.LOG_CATEGORY, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(AMConstants.LOG_CATEGORY, String.valueOf(msg));
    }

    public static boolean isValeurVide(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Blank or unparsable text gives the default. Accepts "," as decimal separator.
     */
    public static double parseStringToDouble(String s, double defaultValue) {
        if (isValeurVide(s))
            return defaultValue;
        try {
            // Example: " 3,5 " becomes "3.5" and gives 3.5. "1.234,5" becomes "1.234.5", which
            // fails to parse and gives the default.
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses "12=1,34=1" into [12, 34]. Null or empty gives an empty list; malformed entries are
     * ignored.
     */
    public static List<Integer> getChampsASaisir(String pref) {
        List<Integer> list = new ArrayList<>();
        if (isValeurVide(pref))
            return list;
        for (String entry : pref.split(",")) {
            String[] kv = entry.split("=");
            // Example: "12=1,34=0,x=1,56" gives [12]. 34 is not set to 1, x is not a number, and
            // 56 has no "=".
            if (kv.length == 2 && "1".equals(kv[1].trim())) {
                try {
                    list.add(Integer.valueOf(kv[0].trim()));
                } catch (NumberFormatException e) {
                    // ignored
                }
            }
        }
        return list;
    }

    public static File getAMStorageDir(Context c) {
        return new File(c.getExternalFilesDir(null), AMConstants.APP_WORKING_DIRECTORY);
    }

    public static File getStorageDirForReception(Context c) {
        return new File(getAMStorageDir(c), "reception");
    }

    public static File getStorageDirForTransfert(Context c) {
        return new File(getAMStorageDir(c), "transfert");
    }

    /**
     * Same place ActivityPhoto writes to: external files dir + "photos/" + catalogue uri.
     */
    public static File getStorageDirForPhotos(Context c, String catalogueUri) {
        return new File(c.getExternalFilesDir(null), "photos/" + catalogueUri);
    }

    /**
     * Deletes every file under the photos root (all catalogues); the root itself is kept.
     */
    public static void clearPhotoDir(Context c) {
        // listFiles returns null when the photos folder is missing or is not a directory, so
        // nothing is deleted.
        File[] children = new File(c.getExternalFilesDir(null), "photos").listFiles();
        if (children != null) {
            for (File f : children)
                deleteRecursive(f);
        }
    }

    private static void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children)
                deleteRecursive(child);
        }
        // Deleted after its children because a non-empty directory cannot be deleted; a failed
        // delete is ignored.
        f.delete();
    }

    public static PackageInfo getPackageInfo(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            logError("[AMUtils] getPackageInfo " + e.getMessage());
            // An empty PackageInfo lets callers continue, but its fields such as versionName are
            // left at their defaults, so versionName is null.
            return new PackageInfo();
        }
    }

    /**
     * For example 1258291 gives "1.2 MB".
     */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int i = -1;
        // Example: 1258291 / 1024 = 1228.8 (KB, still at least 1024), / 1024 ≈ 1.2, giving "1.2
        // MB". The index stops at TB, so larger sizes stay in TB.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[i]);
    }

    /**
     * True when no EditText of the tree (searched recursively) holds text.
     */
    public static boolean areAllEditTextsEmpty(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // EditTexts are tested directly and other ViewGroups are searched recursively; any
            // other view is ignored. The first non-empty field ends the search.
            if (child instanceof EditText) {
                if (((EditText) child).getText().length() > 0)
                    return false;
            } else if (child instanceof ViewGroup && !areAllEditTextsEmpty((ViewGroup) child)) {
                return false;
            }
        }
        return true;
    }
}
