package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMGroupeDS;
import com.jalreria.android.acquityam.data.AMGroupeInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

/**
 * Group list. Its titles use the amgro_ string resources.
 */
public class ActivityAMGroupeList extends BaseAMActivityList<AMGroupeInfo> {

	@Override
	protected AMBaseDS<AMGroupeInfo> getNewDataSourceInstance() {
		return new AMGroupeDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.amgro_listGro;
	}

	@Override
	protected int getTitreObject() {
		return R.string.amgro_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMGroupe] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns barcode, name and new-flag under the "gro_" keys; callers must read these same
	 * names.
	 */
	@Override
	protected void doSetResultData(Intent mIntent, AMGroupeInfo entry) {
        mIntent.putExtra("gro_cb",entry.getCodeBarre());
        mIntent.putExtra("gro_nom",entry.getNom());
        mIntent.putExtra("gro_isNew",entry.getIsNew());
	}

}
