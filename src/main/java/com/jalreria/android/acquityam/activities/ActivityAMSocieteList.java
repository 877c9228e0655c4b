/*
 * Lists Societe records using the inherited list behaviour and supplies only its datasource, its
 * titles and the result extras. doSetResultData writes soc_cb, soc_nom and soc_isNew, and
 * ActivityAMServiceFiche reads soc_nom from this result to fill its Societe field.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMSocieteDS;
import com.jalreria.android.acquityam.data.AMSocieteInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMSocieteList extends BaseAMActivityList<AMSocieteInfo> {

    @Override
    protected AMBaseDS<AMSocieteInfo> getNewDataSourceInstance() {
        return new AMSocieteDS(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMSociete] onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void doSetResultData(Intent intent, AMSocieteInfo resultData) {
        // Callers read these exact key names, so renaming one breaks the screens that pick a
        // Societe.
        intent.putExtra("soc_cb", resultData.getCodeBarre());
        intent.putExtra("soc_nom", resultData.getNom());
        intent.putExtra("soc_isNew", resultData.getIsNew());
    }

    @Override
    protected int getTitreList() {
        return R.string.amsoc_listSoc;
    }

    @Override
    protected int getTitreObject() {
        return R.string.amsoc_label;
    }

}
