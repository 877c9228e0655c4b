/*
 * Lists models through the shared list activity and opens ActivityAMModeleFiche to create or edit
 * one, both with request code 18. createNew forwards the brand extras this list was launched with,
 * so a new model starts under that brand, while editMe passes only the record id. When the form
 * returns OK the list reloads. If the list was opened for selection and the form returned an id in
 * amRetValue, that saved model is selected and the list finishes.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMModeleDS;
import com.jalreria.android.acquityam.data.AMModeleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMModeleList extends BaseAMActivityList<AMModeleInfo>
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AMUtils.logDebug("[ActivityAMModele] onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AMBaseDS<AMModeleInfo> getNewDataSourceInstance()
	{
		return new AMModeleDS(this);
	}
	
	@Override
	protected boolean doUseDetailListViewAdapter() { return true; }
	
	@Override
	protected void createNew()
	{
		AMUtils.logDebug("[ActivityAMModele] createNew");
		Intent localIntent = new Intent(this, ActivityAMModeleFiche.class);
		localIntent.putExtra("mar_cb", getIntent().getStringExtra("mar_cb"));
		localIntent.putExtra("mar_nom", getIntent().getStringExtra("mar_nom"));
		localIntent.putExtra("mar_isNew", getIntent().getIntExtra("mar_isNew", 0));
		startActivityForResult(localIntent, 18);
	}
	
	@Override
	protected void editMe(AMModeleInfo modInfo)
	{
		AMUtils.logDebug("[ActivityAMModele] editMe");
		Intent localIntent = new Intent(this, ActivityAMModeleFiche.class);
		localIntent.putExtra("_id", modInfo.getId());
		startActivityForResult(localIntent, 18);
	}
	
	@Override
	protected void doSetResultData(Intent resultIntent, AMModeleInfo objInfo)
	{
		// The model is returned together with its brand's code, name and isNew flag under mod_
		// keys, so a caller gets the whole pair in one result.
		resultIntent.putExtra("mod_marqueCB", objInfo.getMarqueCB());
		resultIntent.putExtra("mod_marque", objInfo.getMarque());
		resultIntent.putExtra("mod_marqueIsNew", objInfo.getMarqueIsNew());
		resultIntent.putExtra("mod_cb", objInfo.getCodeBarre());
		resultIntent.putExtra("mod_nom", objInfo.getNom());
		resultIntent.putExtra("mod_isNew", objInfo.getIsNew());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// The database is opened before any branch reads from it; any exception from the
			// reload or lookup is shown as an error message rather than thrown.
			datasource.openDB();
			
			if ((requestCode == 18) && (resultCode == RESULT_OK))
			{
				refreshList();
				if ((getIntent().getBooleanExtra("openForSelect", false)) && (data.getIntExtra("amRetValue", -1) != -1))
				{
					doSelectAndFinish(datasource.getById(data.getIntExtra("amRetValue", -1)));
				}
			} else if (requestCode == READ_EXTERNAL_REQUEST_CODE) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ex) {
			showErrorMessage(ex);
		}
	}
	
	@Override
	protected int getTitreList()
	{
		return R.string.ammod_listMod;
	}

	@Override
	protected int getTitreObject()
	{
		return R.string.ammod_label;
	}
}
