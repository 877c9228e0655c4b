/*
 * Adds nothing to BaseActivity; onCreate only defers to the inherited setup.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;

public class ActivityAbout extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
