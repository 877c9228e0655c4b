/*
 * Edits one sous-famille record tied to a groupe and a famille, each chosen through a picker
 * opened from its field's end icon. The groupe and famille codes, names and isNew flags live in
 * objInfo; they are set from intent extras at start-up and from picker results. Only the
 * sous-famille name is taken from its text field at save time. Request code 21 opens
 * ActivityAMGroupeList, and code 9 opens ActivityAMFamilleList, filtered by the current groupe
 * code when one is set. As in the other forms, the ViewHolder is kept as the root view's tag and
 * read back by doValidData and onActivityResult.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.widget.Button;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMSousFamilleDS;
import com.jalreria.android.acquityam.data.AMSousFamilleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityAMSousFamilleFiche extends BaseAMActivityFiche<AMSousFamilleInfo> {

    @Override
    protected AMBaseDS<AMSousFamilleInfo> getNewDataSourceInstance() {
        return new AMSousFamilleDS(this);
    }

    @Override
    protected AMSousFamilleInfo getNewInfoInstance() {
        return new AMSousFamilleInfo();
    }

    static class ViewHolder {
        TextInputLayout textInputLayoutGroupe;
        TextInputLayout textInputLayoutFamille;
        TextInputLayout textInputLayoutSousFamille;
    }

    @Override
    protected void doInitView() {
        AMUtils.logDebug("[ActivityAMSousFamilleFiche] doInitView");
        setContentView(R.layout.am_sousfamille_fiche);

        setupActionBar(R.string.amfas_label);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.textInputLayoutGroupe = findViewById(R.id.textInputLayoutGroupe);
        viewHolder.textInputLayoutGroupe.setEndIconOnClickListener(v -> doSelGroupe());
        viewHolder.textInputLayoutFamille = findViewById(R.id.textInputLayoutFamille);
        viewHolder.textInputLayoutFamille.setEndIconOnClickListener(v -> doSelFamille());
        viewHolder.textInputLayoutSousFamille = findViewById(R.id.textInputLayoutSousFamille);

        if (objInfo.getId() != -1) { // On a reçu un id donc c'est une modif
            viewHolder.textInputLayoutGroupe.getEditText().setText(objInfo.getGroupe());
            viewHolder.textInputLayoutFamille.getEditText().setText(objInfo.getFamille());
            viewHolder.textInputLayoutSousFamille.getEditText().setText(objInfo.getNom());
        }

        // These extras come from ActivityAMSousFamilleList.createNew. They run after the edit
        // block, so a groupe passed in replaces the one shown for an existing record. The code,
        // name and flag all go into objInfo because the text field is never read back into them.
        if (getIntent().getStringExtra("gro_cb") != null) {
            objInfo.setGroupeCB(getIntent().getStringExtra("gro_cb"));
            objInfo.setGroupe(getIntent().getStringExtra("gro_nom"));
            objInfo.setGroupeIsNew(getIntent().getIntExtra("gro_isNew", 0));
            viewHolder.textInputLayoutGroupe.getEditText().setText(objInfo.getGroupe());
        }

        if (getIntent().getStringExtra("fam_cb") != null) {
            objInfo.setFamilleCB(getIntent().getStringExtra("fam_cb"));
            objInfo.setFamille(getIntent().getStringExtra("fam_nom"));
            objInfo.setFamilleIsNew(getIntent().getIntExtra("fam_isNew", 0));
            viewHolder.textInputLayoutFamille.getEditText().setText(objInfo.getFamille());
        }

        Button cancelBtn = findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(v -> finish());

        Button saveBtn = findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(v -> doSaveData());

        getWindow().getDecorView().getRootView().setTag(viewHolder);
    }

    @Override
    protected boolean doValidData() {
        // Fields are checked in the order groupe, famille, sous-famille, and the first empty one
        // stops validation with its message. For example, a blank famille with a filled groupe
        // shows amfam_nomObligatoire. The groupe and famille text is only checked here, not saved,
        // since objInfo already holds those values from the pickers or extras.
        ViewHolder viewHolder = (ViewHolder) getWindow().getDecorView().getRootView().getTag();

        if (viewHolder.textInputLayoutGroupe.getEditText().getText().toString().trim().length() == 0) {
            showErrorMessage(R.string.amgro_nomObligatoire);
            return false;
        }

        if (viewHolder.textInputLayoutFamille.getEditText().getText().toString().trim().length() == 0) {
            showErrorMessage(R.string.amfam_nomObligatoire);
            return false;
        }

        if (viewHolder.textInputLayoutSousFamille.getEditText().getText().toString().trim().length() == 0) {
            showErrorMessage(R.string.amfas_nomObligatoire);
            return false;
        }

        objInfo.setNom(viewHolder.textInputLayoutSousFamille.getEditText().getText().toString());

        return true;
    }

    protected void doSelGroupe() {
        AMUtils.logDebug("[ActivityAMSousFamilleFiche] doSelGroupe");

        Intent intent = new Intent(ActivityAMSousFamilleFiche.this, ActivityAMGroupeList.class);

        startActivityForResult(intent, 21);
    }

    protected void doSelFamille() {
        AMUtils.logDebug("[ActivityAMSousFamilleFiche] doSelFamille");

        Intent intent = new Intent(ActivityAMSousFamilleFiche.this, ActivityAMFamilleList.class);

        // A null or blank groupe code adds no filter extras, so the famille list opens unfiltered.
        // Otherwise the list is limited by fam_groupeCB and also receives the groupe name and
        // flag.
        if (objInfo.getGroupeCB() != null && objInfo.getGroupeCB().trim().length() > 0) {
            intent.putExtra("filterField", "fam_groupeCB");
            intent.putExtra("filterValue", objInfo.getGroupeCB());
            intent.putExtra("gro_nom", objInfo.getGroupe());
            intent.putExtra("gro_isNew", objInfo.getGroupeIsNew());
        }

        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 21) {//from doSelGroupe
            if (resultCode == RESULT_OK) {
                AMUtils.logDebug("[ActivityAMSousFamilleFiche] ok from doSelGroupe");

                ViewHolder viewHolder = (ViewHolder) getWindow().getDecorView().getRootView().getTag();

                // Choosing a new groupe clears the famille both on screen and in objInfo, since
                // that famille was chosen under the previous groupe.
                viewHolder.textInputLayoutGroupe.getEditText().setText(data.getStringExtra("gro_nom"));
                viewHolder.textInputLayoutFamille.getEditText().setText(null);

                objInfo.setGroupeCB(data.getStringExtra("gro_cb"));
                objInfo.setGroupe(data.getStringExtra("gro_nom"));
                objInfo.setGroupeIsNew(data.getIntExtra("gro_isNew", 0));

                objInfo.setFamilleCB(null);
                objInfo.setFamille(null);
                objInfo.setFamilleIsNew(0);
            }
        } else if (requestCode == 9) //from doSelFamille
        {
            if (resultCode == RESULT_OK) {
                AMUtils.logDebug("[ActivityAMSousFamilleFiche] ok from doSelFamille");

                ViewHolder viewHolder = (ViewHolder) getWindow().getDecorView().getRootView().getTag();

                // A chosen famille also sets the groupe from its fam_groupe extras, so picking a
                // famille first fills both fields and keeps them consistent.
                viewHolder.textInputLayoutGroupe.getEditText().setText(data.getStringExtra("fam_groupe"));
                viewHolder.textInputLayoutFamille.getEditText().setText(data.getStringExtra("fam_nom"));

                objInfo.setGroupeCB(data.getStringExtra("fam_groupeCB"));
                objInfo.setGroupe(data.getStringExtra("fam_groupe"));
                objInfo.setGroupeIsNew(data.getIntExtra("fam_groupeIsNew", 0));

                objInfo.setFamilleCB(data.getStringExtra("fam_cb"));
                objInfo.setFamille(data.getStringExtra("fam_nom"));
                objInfo.setFamilleIsNew(data.getIntExtra("fam_isNew", 0));
            }
        }
    }

}
