/*
 * Extends the shared main menu activity so that, after the parent builds a card's context menu,
 * the RFID reader and filter entries are hidden on the settings card and the entry-control item is
 * hidden on the entry card. It also holds three public static fields: an RFID filter prefix, an
 * RFID filter maximum length and a barcode text editor.
 */
package com.jalreria.android.acquityam;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jalreria.android.acquityam.activities.ActivityMainMenu;

public class ActivityAppMainMenu extends ActivityMainMenu {

    public static String rfidFilterStartsWith;
    public static int rfidFilterMaxLength;
    public static EditText currentCodeBarreEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Hides the RFID menus and the entry control menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The parent fills the menu first, so items can only be looked up and hidden after this
        // call.
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == R.id.cardSettings) {
            MenuItem mnuParamRFIDReaders = menu.findItem(R.id.mnu_param_rfid_readers);
            // findItem returns null when the parent's menu for this card lacks the item, so each
            // hide is guarded.
            if (mnuParamRFIDReaders != null) {
                mnuParamRFIDReaders.setVisible(false);
            }

            MenuItem mnuParamRFIDFilters = menu.findItem(R.id.mnu_param_rfid_filters);
            if (mnuParamRFIDFilters != null) {
                mnuParamRFIDFilters.setVisible(false);
            }
        } else if (v.getId() == R.id.cardEntry) {
            MenuItem mnuEntryCtrl = menu.findItem(R.id.mnu_saisie_ctrl);
            if (mnuEntryCtrl != null) {
                mnuEntryCtrl.setVisible(false);
            }
        }
    }
}
