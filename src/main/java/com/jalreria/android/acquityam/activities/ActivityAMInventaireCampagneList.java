/*
 * List screen for inventory campaigns built on BaseAMActivityList: it supplies the data source and
 * the title strings, and when an entry is chosen it fills the result intent for the caller.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMInventaireCampagneDS;
import com.jalreria.android.acquityam.data.AMInventaireCampagneInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

/**
 * Inventory campaign list. On selection the campaign code is returned under "inc_cb", with the
 * caller's "typeInventaire" passed back.
 */
public class ActivityAMInventaireCampagneList extends BaseAMActivityList<AMInventaireCampagneInfo> {

	@Override
	protected AMBaseDS<AMInventaireCampagneInfo> getNewDataSourceInstance() {
		return new AMInventaireCampagneDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.aminc_listInvCampagne;
	}

	@Override
	protected int getTitreObject() {
		return R.string.aminc_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMInventaireCampagne] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doSetResultData(Intent mIntent, AMInventaireCampagneInfo entry) {
        mIntent.putExtra("inc_cb",entry.getCodeBarre());
        // Passes the caller's inventory type back unchanged, so the caller can tell which kind of
        // inventory to start; a missing extra gives 0.
        mIntent.putExtra("typeInventaire",getIntent().getIntExtra("typeInventaire",0));
	}

}
