/*
 * Lists families through the shared list base, opening ActivityAMFamilleFiche with request code 9
 * for both creating and editing. When the list was opened for selection, a newly saved family is
 * returned at once. The six "fam_" extras carry the family and its group back to the caller.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMFamilleDS;
import com.jalreria.android.acquityam.data.AMFamilleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityAMFamilleList extends BaseAMActivityList<AMFamilleInfo> {

	@Override
	protected AMBaseDS<AMFamilleInfo> getNewDataSourceInstance() {
		return new AMFamilleDS(this);
	}

	@Override
	protected int getTitreList() {
		return R.string.amfam_listFam;
	}

	@Override
	protected int getTitreObject() {
		return R.string.amfam_label;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AMUtils.logDebug("[ActivityAMFamille] onCreate");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doSetResultData(Intent mIntent, AMFamilleInfo entry) {
        mIntent.putExtra("fam_groupeCB",entry.getGroupeCB());
        mIntent.putExtra("fam_groupe",entry.getGroupe());
        mIntent.putExtra("fam_groupeIsNew",entry.getGroupeIsNew());
        mIntent.putExtra("fam_cb",entry.getCodeBarre());
        mIntent.putExtra("fam_nom",entry.getNom());
        mIntent.putExtra("fam_isNew",entry.getIsNew());
	}

	@Override
	protected void createNew() {
		AMUtils.logDebug("[ActivityAMFamille] createNew");
		
    	Intent mIntent = new Intent(ActivityAMFamilleList.this, ActivityAMFamilleFiche.class);
        // A new family inherits the group the list was opened with: the group barcode comes from
        // "filterValue", and the name and new-flag are passed through.
        mIntent.putExtra("gro_cb",getIntent().getStringExtra("filterValue"));
        mIntent.putExtra("gro_nom",getIntent().getStringExtra("gro_nom"));
        mIntent.putExtra("gro_isNew",getIntent().getIntExtra("gro_isNew",0));
    	startActivityForResult(mIntent, 9);		
	}

	@Override
	protected void editMe(final AMFamilleInfo entry) {
		AMUtils.logDebug("[ActivityAMFamille] editMe");
		
		Intent mIntent = new Intent(ActivityAMFamilleList.this, ActivityAMFamilleFiche.class);
		mIntent.putExtra("_id", entry.getId());
        
        startActivityForResult(mIntent, 9);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Opened before any result is handled, so refreshList and getById can use the
			// database; failures are shown as an error message.
			datasource.openDB();
	
			
			if (requestCode == 9 ) { // new editing
    			if (resultCode == RESULT_OK) {
					refreshList();
					if (getIntent().getBooleanExtra("openForSelect",false)) { // selection
						// amRetValue carries the saved record's id, and -1 means none was
						// returned, so nothing is selected.
						if ( data.getIntExtra("amRetValue", -1) != -1) { // item sel
							// Reloads the full record by id and hands it back to the caller
							// through doSelectAndFinish.
							doSelectAndFinish(datasource.getById(data.getIntExtra("amRetValue", -1)));
						}
					}
				}
			} else if (requestCode == READ_EXTERNAL_REQUEST_CODE ) { // import data
				super.onActivityResult(requestCode, resultCode, data);
			} 
		} catch (Exception e) {
			showErrorMessage(e);
		}
	}

	@Override
	protected boolean doUseDetailListViewAdapter() {
		return true;
	}
	
}
