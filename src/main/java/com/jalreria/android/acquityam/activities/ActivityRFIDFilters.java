/*
 * Edits two RFID read filters, a maximum length and a required prefix. They are stored as the
 * preferences "rfidFilterML" and "rfidFilterSW" and mirrored into static fields of
 * ActivityAppMainMenu. onCreate fills the two fields from the preferences and tags a ViewHolder on
 * the root view; doExecuteOK reads the fields back through that tag, validates, saves and closes.
 * Cancel closes without saving.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalreria.android.acquityam.ActivityAppMainMenu;
import com.jalreria.android.acquityam.R;

public class ActivityRFIDFilters extends BaseActivity {

    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.param_rfid_filters);

        // Cancel button
        final Button butCancel = findViewById(R.id.btnParamCancel);
        butCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityRFIDFilters.this.finish();
            }
        });

        // OK Button
        final Button butOk = findViewById(R.id.btnParamOk);
        butOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               ActivityRFIDFilters.this.doExecuteOK();
            }
        });

        // Read preferences
        String filterMaxLength = getPreference("rfidFilterML");
        final EditText textMaxLength = findViewById(R.id.textFilterMaxLength);
        // A preference that was never set shows as an empty field.
        textMaxLength.setText(filterMaxLength == null ? "" : filterMaxLength);
        textMaxLength.setHorizontallyScrolling(false);

        String filterStartsWith = getPreference("rfidFilterSW");
        final EditText textStartsWith  = findViewById(R.id.textFilterStartsWith);
        textStartsWith.setText(filterStartsWith == null ? "" : filterStartsWith);
        textStartsWith.setHorizontallyScrolling(false);

        ViewHolder hld = new ViewHolder();
        hld.textMaxLength = textMaxLength;
        hld.textStartsWith = textStartsWith;

        // The holder rides on the root view's tag so doExecuteOK can reach the fields. It relies
        // on onCreate having run first.
        getWindow().getDecorView().getRootView().setTag(hld);
    }

    protected void doExecuteOK() {
        ViewHolder hld = (ViewHolder) getWindow().getDecorView().getRootView().getTag();

        // save preferences and updates global vars in ActivityAppMainMenu
        String maxLength = hld.textMaxLength.getText().toString().trim();
        // Surrounding spaces are dropped. Text that is not a whole number is refused with a
        // message, before anything is saved, and the screen stays open.
        try {
            // Integer.parseInt also accepts a sign, as in "-5" or "+5", and rejects values beyond
            // int range such as "3000000000".
            if (maxLength.length() > 0) Integer.parseInt(maxLength);
        } catch (NumberFormatException e) {
            showErrorMessage(getString(R.string.txt_filterMaxLength) + " : " + maxLength);
            return;
        }
        // An empty length removes the stored preference, and the main-menu value becomes 0.
        if (maxLength.length() == 0) {
            removePreference("rfidFilterML");
        }
        else {
            setPreference("rfidFilterML", maxLength);
        }
        if (maxLength.trim().length() == 0) {
            ActivityAppMainMenu.rfidFilterMaxLength = 0;
        }
        else {
            ActivityAppMainMenu.rfidFilterMaxLength = Integer.parseInt(maxLength);
        }

        // The prefix is not trimmed and is saved exactly as typed. Text made only of spaces, such
        // as "  ", is stored in preferences, yet the main-menu filter is set to null.
        String startsWith = hld.textStartsWith.getText().toString();
        if (startsWith.length() == 0) {
            removePreference("rfidFilterSW");
        }
        else {
            setPreference("rfidFilterSW", startsWith);
        }
        if (startsWith.trim().length() == 0) {
            ActivityAppMainMenu.rfidFilterStartsWith = null;
        }
        else {
            ActivityAppMainMenu.rfidFilterStartsWith = startsWith;
        }

        // Close
        finish();
   }

    /**
     * Holds the two input fields between onCreate and doExecuteOK.
     */
    static class ViewHolder {
        EditText textMaxLength;
        EditText textStartsWith;
    }

}
