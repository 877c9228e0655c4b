/*
 * Lists brands (marques) through the shared list activity, supplying its data source, titles and
 * result extras. doSetResultData packs a chosen brand's code, name and isNew flag under the
 * mar_cb, mar_nom and mar_isNew keys. ActivityAMModeleFiche reads those same keys back when its
 * brand picker returns.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMMarqueDS;
import com.jalreria.android.acquityam.data.AMMarqueInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMMarqueList extends BaseAMActivityList<AMMarqueInfo>
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AMUtils.logDebug("[ActivityAMMarque] onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AMBaseDS<AMMarqueInfo> getNewDataSourceInstance()
	{
		return new AMMarqueDS(this);
	}
	
	@Override
	protected void doSetResultData(Intent resultIntent, AMMarqueInfo objInfo)
	{
		resultIntent.putExtra("mar_cb", objInfo.getCodeBarre());
		resultIntent.putExtra("mar_nom", objInfo.getNom());
		resultIntent.putExtra("mar_isNew", objInfo.getIsNew());
	}

	@Override
	protected int getTitreList()
	{
		return R.string.ammar_listMar;
	}

	@Override
	protected int getTitreObject()
	{
		return R.string.ammar_label;
	}
}
