/*
 * Lists sous-famille records and opens ActivityAMSousFamilleFiche with request code 10 to create
 * or edit one. createNew passes down the groupe extras it was given and turns its filterValue into
 * the fam_cb extra, so a new record starts under the famille this list is filtered on. On an OK
 * return the list is refreshed. When the list was opened with openForSelect, the id returned in
 * amRetValue is looked up and selected. doSetResultData hands back the record together with its
 * groupe and famille under fas_ keys.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMSousFamilleDS;
import com.jalreria.android.acquityam.data.AMSousFamilleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMSousFamilleList extends BaseAMActivityList<AMSousFamilleInfo> {
    @Override
    protected AMBaseDS<AMSousFamilleInfo> getNewDataSourceInstance() {
        return new AMSousFamilleDS(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMSousFamille] onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void doSetResultData(Intent intent, AMSousFamilleInfo resultData) {
        intent.putExtra("fas_groupeCB", resultData.getGroupeCB());
        intent.putExtra("fas_groupe", resultData.getGroupe());
        intent.putExtra("fas_groupeIsNew", resultData.getGroupeIsNew());

        intent.putExtra("fas_cb", resultData.getCodeBarre());
        intent.putExtra("fas_nom", resultData.getNom());
        intent.putExtra("fas_isNew", resultData.getIsNew());

        intent.putExtra("fas_familleCB", resultData.getFamilleCB());
        intent.putExtra("fas_famille", resultData.getFamille());
        intent.putExtra("fas_familleIsNew", resultData.getFamilleIsNew());
    }

    @Override
    protected void createNew() {
        AMUtils.logDebug("[ActivityAMSousFamille] createNew");

        Intent intent = new Intent(ActivityAMSousFamilleList.this, ActivityAMSousFamilleFiche.class);

        intent.putExtra("gro_cb", getIntent().getStringExtra("gro_cb"));
        intent.putExtra("gro_nom", getIntent().getStringExtra("gro_nom"));
        intent.putExtra("gro_isNew", getIntent().getIntExtra("gro_isNew", 0));

        // filterValue is the famille code this list was filtered by. If it is absent, the extra is
        // null and the form leaves the famille empty, because the form applies fam_cb only when it
        // is non-null.
        intent.putExtra("fam_cb", getIntent().getStringExtra("filterValue"));
        intent.putExtra("fam_nom", getIntent().getStringExtra("fam_nom"));
        intent.putExtra("fam_isNew", getIntent().getIntExtra("fam_isNew", 0));

        startActivityForResult(intent, 10);
    }

    @Override
    protected void editMe(AMSousFamilleInfo selectedObj) {
        AMUtils.logDebug("[ActivityAMSousFamille] editMe");

        Intent intent = new Intent(ActivityAMSousFamilleList.this, ActivityAMSousFamilleFiche.class);
        // Only the id is passed, unlike editMe in the service and utilisateur lists, so the form
        // shows only what objInfo holds.
        intent.putExtra("_id", selectedObj.getId());

        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The database is opened first so that refreshList and getById can read from it. Other
            // request codes are ignored, except READ_EXTERNAL_REQUEST_CODE, which goes to the base
            // class.
            datasource.openDB();

            if (requestCode == 10 && resultCode == RESULT_OK) { //edition
                refreshList();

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
    protected int getTitreList() {
        return R.string.amfas_listFas;
    }

    @Override
    protected int getTitreObject() {
        return R.string.amfas_label;
    }

    @Override
    protected boolean doUseDetailListViewAdapter() {
        return true;
    }

}
