/*
 * Base class for detail screens that edit one record of type GenericInfo. onCreate reads "_id"
 * from the intent: -1, or no extra, means a new record from getNewInfoInstance; any other value
 * loads the record through a data source opened and closed around getById. doInitView then builds
 * the screen. doSaveData validates, creates or updates the record, and returns RESULT_OK.
 */
package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMBaseInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public abstract class BaseAMActivityFiche<GenericInfo extends AMBaseInfo> extends BaseActivity {

    protected GenericInfo objInfo;

    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	AMUtils.logDebug("[BaseAMActivityFiche] onCreate");
        super.onCreate(savedInstanceState); 
        
        // Get intent parameter (can be -1 for new doc) and instanciate Info
        int id = getIntent().getIntExtra("_id", -1);
        if (id != -1) {
        	AMBaseDS<GenericInfo> db = getNewDataSourceInstance();
        	try {
				db.openDB();
		        // The load runs between openDB and closeDB. A failure when loading or closing
		        // shows the error and closes the screen before doInitView.
		        objInfo = db.getById(id);
				
			} catch (Exception e) {
                showErrorMessage(e);
            	finish();
            	return;
			}
			finally {
				try {
					db.closeDB();
				} catch (CxfAndroidException e) {
					showErrorMessage(e);
	            	finish();
	            	return;
				}
			}
        }
        else {
	        objInfo = getNewInfoInstance();
	        // An id of -1 marks the record as unsaved, which makes doSaveData call createNew
	        // instead of update.
	        objInfo.setId(id);
        }
        
        doInitView();
    }
    
    protected abstract void doInitView();
    
    protected abstract AMBaseDS<GenericInfo> getNewDataSourceInstance();
    
    protected abstract GenericInfo getNewInfoInstance();
    
    protected void doSaveData() {
    	Intent intent = new Intent();
    	AMBaseDS<GenericInfo> db = null;
    	
    	if(!doValidData()) {
    		return;
    	}
    	
    	db = getNewDataSourceInstance();
    	
		// Save data in db
		try {
			db.openDB();
			if(objInfo.getId() == -1) {
				objInfo = db.createNew(objInfo);
				// Only a newly created record returns its new id as "amRetValue"; an update
				// returns an intent with no extras.
				intent.putExtra("amRetValue", objInfo.getId());
			}
			else {
				db.update(objInfo);
			}
		} catch (Exception e) {
			showErrorMessage(e);
			// On a save failure the screen stays open with the data as entered, and no result is
			// set.
			return;
		}
		finally {
			try {
				db.closeDB();
			} catch (CxfAndroidException e) {
				showErrorMessage(e);
			}
		}
    	
    	// If all correct, returns to previous activity
		setResult(Activity.RESULT_OK, intent);
    	finish();
    }
    
    /**
     * The default accepts everything. Subclasses override it to return false, which stops the save
     * before the database is opened.
     */
    protected boolean doValidData() {
    	return true;
    }
    
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Deal with AMBaseActivityFiche when called for select
		if (this.getIntent().getBooleanExtra("openForSelect", false)) {
			// Passes the "openForSelect" flag on to each activity started for a result, so select
			// mode carries through nested screens.
			intent.putExtra("openForSelect", true);
		}
		super.startActivityForResult(intent, requestCode);
	}
   
}
