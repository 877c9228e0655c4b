/*
 * Lists custom attributes through the shared list base, with creation hidden and each clicked row
 * opening the read-only detail view. When a caller picks an attribute, only its barcode is
 * returned, under "cua_cb". Of the activity results, only the external-read import is forwarded to
 * the base class.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMCustomAttributeList extends BaseAMActivityList<AMCustomAttributeInfo> {
    private int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMCustomAttribute] onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected AMBaseDS<AMCustomAttributeInfo> getNewDataSourceInstance() {
        return new AMCustomAttributeDS(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the base menu and its return value, then only hides the create item.
        boolean r = super.onCreateOptionsMenu(menu);

        // pas de création possible
        MenuItem item = menu.findItem(R.id.mnu_obj_create);
        item.setVisible(false);

        return r;
    }

    @Override
    protected void doOnItemClick(int position) {
        lastPosition = position;

        final AMCustomAttributeInfo entry = listViewSingleAdapter.getItem(lastPosition);

        Intent mIntent = new Intent(ActivityAMCustomAttributeList.this, ActivityAMCustomAttributeFicheView.class);
        // The detail view loads the record by this id and finishes when it is -1.
        mIntent.putExtra("_id", entry.getId());

        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The database is opened before any result is handled, including request codes ignored
            // here; a failure to open it is shown as an error message.
            datasource.openDB();

            if (requestCode == READ_EXTERNAL_REQUEST_CODE) { // import data
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            showErrorMessage(e);
        }
    }

    /* implements abstract  */
    @Override
    protected void doSetResultData(Intent mIntent, AMCustomAttributeInfo entry) {
        // Only the barcode is given back to a caller picking an attribute.
        mIntent.putExtra("cua_cb", entry.getCodeBarre());
    }

    @Override
    protected boolean doUseDetailListViewAdapter() {
        return true;
    }

    @Override
    protected int getTitreList() {
        return R.string.amcua_listCaracteristiques;
    }

    @Override
    protected int getTitreObject() {
        return R.string.amcua_label;
    }
}
