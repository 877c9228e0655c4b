/*
 * Edit form for a family record, which belongs to a group. doInitView fills the group and name
 * fields from an existing record; for a new record, it uses the group extras passed by the list.
 * The group field's end icon opens the group list, and onActivityResult stores the chosen group on
 * objInfo. doValidData requires both fields before copying the name into objInfo; saving starts
 * through doSaveData.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.widget.Button;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMFamilleDS;
import com.jalreria.android.acquityam.data.AMFamilleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityAMFamilleFiche extends BaseAMActivityFiche<AMFamilleInfo> {

	@Override
	protected AMFamilleInfo getNewInfoInstance() {
		return new AMFamilleInfo();
	}

	@Override
	protected AMBaseDS<AMFamilleInfo> getNewDataSourceInstance() {
		return new AMFamilleDS(this);
	}

	/**
	 * Holds the two input layouts. It is stored as the root view's tag, so doValidData and
	 * onActivityResult can reach them without calling findViewById again.
	 */
	static class ViewHolder {
        TextInputLayout textInputLayoutGroupe;
		TextInputLayout textInputLayoutFam;
	}

	@Override
	protected void doInitView() {
		AMUtils.logDebug("[ActivityAMFamilleFiche] doInitView");

        setContentView(R.layout.am_famille_fiche);
        
		setupActionBar(R.string.amfam_label);
		
		ViewHolder viewHolder = new ActivityAMFamilleFiche.ViewHolder();
        viewHolder.textInputLayoutGroupe = findViewById(R.id.textInputLayoutGroupe);
        viewHolder.textInputLayoutGroupe.setEndIconOnClickListener(view -> doSelGroupe());

        viewHolder.textInputLayoutFam = findViewById(R.id.textInputLayoutFam);

        // An id of -1 means a new record; otherwise the fields show the stored group and name.
        if (objInfo.getId() != -1) {
            viewHolder.textInputLayoutGroupe.getEditText().setText(objInfo.getGroupe());
        	viewHolder.textInputLayoutFam.getEditText().setText(objInfo.getNom());
        } else { // creation
            // When the list was opened for a group, a new family starts in that group; gro_isNew
            // defaults to 0 when absent.
            if (getIntent().getStringExtra("gro_cb") != null) {
                objInfo.setGroupeCB(getIntent().getStringExtra("gro_cb"));
                objInfo.setGroupe(getIntent().getStringExtra("gro_nom"));
                objInfo.setGroupeIsNew(getIntent().getIntExtra("gro_isNew",0));
                viewHolder.textInputLayoutGroupe.getEditText().setText(objInfo.getGroupe());
            }
        }

        // Initialisation des Buttons
        Button buttonCancel = findViewById(R.id.btnCancel);
        buttonCancel.setOnClickListener(view -> finish());

        Button buttonSave = findViewById(R.id.btnSave);
        buttonSave.setOnClickListener(view -> doSaveData());

		// save the inner views
		getWindow().getDecorView().getRootView().setTag(viewHolder);
	}

	@Override
	protected boolean doValidData() {
		ViewHolder viewHolder = (ViewHolder) this.getWindow().getDecorView().getRootView().getTag();
		
	   	// nom du groupe obligatoire
		if (viewHolder.textInputLayoutGroupe.getEditText().getText().toString().trim().length() == 0 ) {
			showErrorMessage(R.string.amgro_nomObligatoire);
			return false;
		}

	   	// nom obligatoire
		if (viewHolder.textInputLayoutFam.getEditText().getText().toString().trim().length() == 0) {
			showErrorMessage(R.string.amfam_nomObligatoire);
			return false;
		}

		// Only the name is copied here, untrimmed; the group fields were already set on objInfo
		// when it was chosen.
		objInfo.setNom(viewHolder.textInputLayoutFam.getEditText().getText().toString());

		return true;
	}
	
	protected void doSelGroupe() {
		AMUtils.logDebug("[ActivityAMFamilleFiche] doSelGroupe");
		
		// choix d'un groupe
		Intent it = new Intent(this, ActivityAMGroupeList.class);
		// Request code 21 matches the check in onActivityResult.
		startActivityForResult(it, 21);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled picks are ignored, and the base onActivityResult is
		// not called.
		if (requestCode == 21 && resultCode == RESULT_OK) {
			AMUtils.logDebug("[ActivityAMFamilleFiche] ok from doSelGroupe");
			
			ViewHolder viewHolder = (ViewHolder) this.getWindow().getDecorView().getRootView().getTag();

			// Get info from activity
            viewHolder.textInputLayoutGroupe.getEditText().setText(data.getStringExtra("gro_nom"));
			objInfo.setGroupeCB(data.getStringExtra("gro_cb"));
			objInfo.setGroupe(data.getStringExtra("gro_nom"));
			objInfo.setGroupeIsNew(data.getIntExtra("gro_isNew",0));
		}
	}
}
