package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMLocalTypeDS;
import com.jalreria.android.acquityam.data.AMLocalTypeInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

/**
 * Room type list. Its titles use the amlot_ string resources.
 */
public class ActivityAMLocalTypeList extends BaseAMActivityList<AMLocalTypeInfo> {

	@Override
	protected AMBaseDS<AMLocalTypeInfo> getNewDataSourceInstance() {
		return new AMLocalTypeDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.amlot_listLocalType;
	}

	@Override
	protected int getTitreObject() {
		return R.string.amlot_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMLocalType] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns barcode, name and new-flag under the "lot_" keys; callers must read these same
	 * names.
	 */
	@Override
	protected void doSetResultData(Intent mIntent, AMLocalTypeInfo entry) {
        mIntent.putExtra("lot_cb",entry.getCodeBarre());
        mIntent.putExtra("lot_nom",entry.getNom());
        mIntent.putExtra("lot_isNew",entry.getIsNew());
	}

}
