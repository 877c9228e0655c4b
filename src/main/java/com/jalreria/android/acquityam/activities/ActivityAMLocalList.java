/*
 * Room list screen built on BaseAMActivityList, using AMLocalDS and the detail list adapter;
 * choosing a room returns its code géo to the caller.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMLocalDS;
import com.jalreria.android.acquityam.data.AMLocalInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

/**
 * Room list. On selection the code géo is returned under "loc_code_geo".
 */
public class ActivityAMLocalList extends BaseAMActivityList<AMLocalInfo> {

	@Override
	protected AMBaseDS<AMLocalInfo> getNewDataSourceInstance() {
		return new AMLocalDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.amloc_listLocal;
	}

	@Override
	protected int getTitreObject() {
		return R.string.amloc_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMLocal] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doSetResultData(Intent mIntent, AMLocalInfo entry) {
        // Only the code géo is returned, with no barcode or name.
        mIntent.putExtra("loc_code_geo",entry.getCodeGeo());
	}

	@Override
	protected boolean doUseDetailListViewAdapter() {
		// True makes the base class use its detail list adapter, as the inventory list does.
		return true;
	}
}
