/*
 * Distinct-value screen on the shared base that, like the inventory variant, uses AMInventaireDS;
 * only the data source and a debug log are set here.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;

import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMDistinctLocal extends BaseAMDistinctActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMDistinctLocal] onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AMBaseDS<?> getNewDataSourceInstance() {
		return new AMInventaireDS(this);
	}
}
