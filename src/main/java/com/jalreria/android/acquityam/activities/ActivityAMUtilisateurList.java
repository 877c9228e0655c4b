/*
 * Lists utilisateur records and opens ActivityAMUtilisateurFiche with request code 8 to create or
 * edit one, passing the id, nom and prenom when editing. Unlike the other lists, it makes the
 * photo item of the context menu visible. When the form returns OK the list is refreshed. If this
 * list was opened with openForSelect, the record with the id returned in amRetValue is fetched and
 * selected. doSetResultData returns the choice under uti_ keys.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMUtilisateurDS;
import com.jalreria.android.acquityam.data.AMUtilisateurInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMUtilisateurList extends BaseAMActivityList<AMUtilisateurInfo> {
    @Override
    protected AMBaseDS<AMUtilisateurInfo> getNewDataSourceInstance() {
        return new AMUtilisateurDS(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMUtilisateur] onCreate");
        super.onCreate(savedInstanceState);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The base menu is built first so that findItem can locate mnu_obj_photo before it is
        // shown.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuItem mnuTakePhoto = menu.findItem(R.id.mnu_obj_photo);
        mnuTakePhoto.setVisible(true);
    }

    @Override
    protected void createNew() {
        AMUtils.logDebug("[ActivityAMUtilisateur] createNew");

        Intent intent = new Intent(ActivityAMUtilisateurList.this, ActivityAMUtilisateurFiche.class);
        startActivityForResult(intent, 8);
    }

    @Override
    protected void editMe(AMUtilisateurInfo selectedObj) {
        AMUtils.logDebug("[ActivityAMUtilisateur] editMe");

        Intent intent = new Intent(ActivityAMUtilisateurList.this, ActivityAMUtilisateurFiche.class);
        intent.putExtra("_id", selectedObj.getId());

        intent.putExtra("uti_nom", selectedObj.getNom());
        intent.putExtra("uti_prenom", selectedObj.getPrenom());

        startActivityForResult(intent, 8);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The database is reopened before refreshList or getById use it. Results for a request
            // code other than 8 or READ_EXTERNAL_REQUEST_CODE, or a code 8 result that is not OK,
            // are dropped, and errors are shown instead of thrown.
            datasource.openDB();

            if (requestCode == 8 && resultCode == RESULT_OK) { //edition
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
    protected void doSetResultData(Intent intent, AMUtilisateurInfo resultData) {
        // Callers picking a utilisateur read these four keys, prenom included, from the returned
        // intent.
        intent.putExtra("uti_cb", resultData.getCodeBarre());
        intent.putExtra("uti_nom", resultData.getNom());
        intent.putExtra("uti_prenom", resultData.getPrenom());
        intent.putExtra("uti_isNew", resultData.getIsNew());
    }

    @Override
    protected int getTitreList() {
        return R.string.amuti_listUti;
    }

    @Override
    protected int getTitreObject() {
        return R.string.amuti_label;
    }

}
