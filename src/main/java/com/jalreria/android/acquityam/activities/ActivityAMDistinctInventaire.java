/*
 * Distinct-value screen built on the shared base and backed by the inventory data source; only the
 * data source choice and a debug log are defined here.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;

import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMDistinctInventaire extends BaseAMDistinctActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMDistinctInventaire] onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AMBaseDS<?> getNewDataSourceInstance() {
		return new AMInventaireDS(this);
	}
}
