/*
 * Lists état records through the shared list base, supplying their data source, the amare_ titles,
 * and the extras returned when one is picked.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMEtatDS;
import com.jalreria.android.acquityam.data.AMEtatInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMEtatList extends BaseAMActivityList<AMEtatInfo> {

	@Override
	protected AMBaseDS<AMEtatInfo> getNewDataSourceInstance() {
		return new AMEtatDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.amare_listEtat;
	}

	@Override
	protected int getTitreObject() {
		return R.string.amare_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMEtat] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doSetResultData(Intent mIntent, AMEtatInfo entry) {
        // A caller picking an entry reads these three "are_" extras: barcode, name and the
        // new-record flag.
        mIntent.putExtra("are_cb",entry.getCodeBarre());
        mIntent.putExtra("are_nom",entry.getNom());
        mIntent.putExtra("are_isNew",entry.getIsNew());
	}

}
