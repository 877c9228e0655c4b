/*
 * Lists service records and opens ActivityAMServiceFiche to create or edit one, using request code
 * 7 for both. createNew forwards the list's own filterValue extra, which the form uses to prefill
 * its Societe field. When the form returns OK the list is refreshed. If this list was opened with
 * openForSelect, the record whose id came back in amRetValue is fetched and selected, which closes
 * the list. doSetResultData fills the ser_ keys that a caller reads from the selection.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMServiceDS;
import com.jalreria.android.acquityam.data.AMServiceInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMServiceList extends BaseAMActivityList<AMServiceInfo> {


    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMService] onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AMBaseDS<AMServiceInfo> getNewDataSourceInstance() {
        return new AMServiceDS(this);
    }

    @Override
    protected void createNew() {
        AMUtils.logDebug("[ActivityAMService] createNew");

        Intent intent = new Intent(ActivityAMServiceList.this, ActivityAMServiceFiche.class);
        intent.putExtra("filterValue", getIntent().getStringExtra("filterValue"));

        startActivityForResult(intent, 7);
    }

    @Override
    protected void editMe(AMServiceInfo selectedObj) {
        AMUtils.logDebug("[ActivityAMService] editMe");

        Intent intent = new Intent(ActivityAMServiceList.this, ActivityAMServiceFiche.class);
        intent.putExtra("_id", selectedObj.getId());

        intent.putExtra("ser_societe", selectedObj.getSociete());
        intent.putExtra("ser_nom", selectedObj.getNom());

        startActivityForResult(intent, 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The database is reopened before any branch because refreshList and getById read
            // through the datasource. Any exception is shown to the user rather than thrown.
            datasource.openDB();

            if (requestCode == 7 && resultCode == RESULT_OK) { //edition
                refreshList();

                // An amRetValue of -1, which is also the default when the extra is absent, means
                // no id came back, so nothing is selected.
                if (this.getIntent().getBooleanExtra("openForSelect", false)) {
                    if (data.getIntExtra("amRetValue", -1) != -1)
                        doSelectAndFinish(datasource.getById(data.getIntExtra("amRetValue", -1)));
                }
            } else {
                if (requestCode == READ_EXTERNAL_REQUEST_CODE)
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            showErrorMessage(e);
        }
    }

    @Override
    protected void doSetResultData(Intent intent, AMServiceInfo resultData) {
        intent.putExtra("ser_cb", resultData.getCodeBarre());
        intent.putExtra("ser_nom", resultData.getNom());
        intent.putExtra("ser_isNew", resultData.getIsNew());
    }

    @Override
    protected int getTitreList() {
        return R.string.amser_listService;
    }

    @Override
    protected int getTitreObject() {
        return R.string.amser_label;
    }

    @Override
    protected boolean doUseDetailListViewAdapter() {
        return true;
    }

}
