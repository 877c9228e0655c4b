/*
 * Static handlers for RFID menu clicks, each taking the activity whose menu was clicked.
 */
package com.jalreria.android.acquityam;

import android.content.Intent;

import com.jalreria.android.acquityam.activities.ActivityRFIDFilters;
import com.jalreria.android.acquityam.activities.BaseActivity;

/**
 * RFID menus management
 */
public class RFIDMenus {

    // Display the RFID filters screen
    public static void clickMenuRFIDFilters(BaseActivity activity) {
        // The clicked activity is both the Context of the Intent and the one that starts it.
        activity.startActivity(new Intent(activity, ActivityRFIDFilters.class));
    }

    public static void clickMenuRFIDReaders(BaseActivity activity) {
    }

}
