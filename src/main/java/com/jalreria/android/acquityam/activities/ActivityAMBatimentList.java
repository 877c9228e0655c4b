/*
 * Lists building records through the shared list base, supplying the building data source, the
 * titles, and the extras returned when a building is picked.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMBatimentInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMBatimentList extends BaseAMActivityList<AMBatimentInfo> {

	@Override
	protected AMBaseDS<AMBatimentInfo> getNewDataSourceInstance() {
		return new AMBatimentDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.ambat_listBat;
	}

	@Override
	protected int getTitreObject() {
		return R.string.ambat_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMBatiment] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	
	
	@Override
	protected void doSetResultData(Intent mIntent, AMBatimentInfo entry) {
        // A caller picking a building reads these three "bat_" extras: barcode, name and the
        // new-record flag.
        mIntent.putExtra("bat_cb",entry.getCodeBarre());
        mIntent.putExtra("bat_nom",entry.getNom());
        mIntent.putExtra("bat_isNew",entry.getIsNew());
	}
}
