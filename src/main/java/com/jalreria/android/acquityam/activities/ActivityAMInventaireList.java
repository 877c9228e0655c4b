/*
 * Inventory list screen built on BaseAMActivityList, using AMInventaireDS and the detail list
 * adapter. The create menu entry is hidden. A click opens ActivityAMInventaireFicheView with
 * request code 16, and the list is refreshed when that screen returns OK. Imports handled by the
 * base class keep existing rows, because getDeleteAllOnImport returns false.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;


import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

/**
 * Inventory list: entries cannot be created here, and a click opens the detail screen. A file
 * import adds to the existing entries instead of replacing them.
 */
public class ActivityAMInventaireList extends BaseAMActivityList<AMInventaireInfo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMInventaire] onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected AMBaseDS<AMInventaireInfo> getNewDataSourceInstance() {
        return new AMInventaireDS(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base class builds the menu first, so the create item exists before it is hidden
        // below.
        boolean r = super.onCreateOptionsMenu(menu);

        // pas de création possible
        MenuItem item = menu.findItem(R.id.mnu_obj_create);
        item.setVisible(false);

        return r;
    }

    @Override
    protected void doOnItemClick(int position) {
        final AMInventaireInfo entry = listViewSingleAdapter.getItem(position);

        Intent mIntent = new Intent(ActivityAMInventaireList.this, ActivityAMInventaireFicheView.class);
        mIntent.putExtra("_id", entry.getId());

        // The detail screen returns RESULT_OK after a change or a deletion.
        startActivityForResult(mIntent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The shared datasource is reopened before refreshList or the import handler uses it.
            // Any failure, including one from these, is shown as an error. Other request codes are
            // ignored and never reach super.
            datasource.openDB();

            if (requestCode == 16) {
                if (resultCode == RESULT_OK) {
                    refreshList();
                }
            } else if (requestCode == READ_EXTERNAL_REQUEST_CODE) { // import data
                // Only the file-import request is passed to the base class handler.
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            showErrorMessage(e);
        }
    }

    @Override
    protected boolean getDeleteAllOnImport() {
        return false;
    }

    /* implements abstract  */
    @Override
    protected boolean doUseDetailListViewAdapter() {
        return true;
    }

    @Override
    protected int getTitreList() {
        return R.string.aminv_listInventaire;
    }

    @Override
    protected int getTitreObject() {
        return R.string.aminv_label;
    }
}
