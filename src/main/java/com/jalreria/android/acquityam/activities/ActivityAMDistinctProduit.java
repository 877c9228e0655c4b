/*
 * Distinct-value screen on the shared base, backed by the product data source AMProduitDS; only
 * the data source and a debug log are defined here.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;

import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMDistinctProduit extends BaseAMDistinctActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMDistinctProduit] onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AMBaseDS<?> getNewDataSourceInstance() {
		return new AMProduitDS(this);
	}
}
