/*
 * Edits one utilisateur record with a nom field and a prenom field. doInitView builds the form,
 * fills it from objInfo when the id is not -1, and stores the ViewHolder as the root view's tag
 * for doValidData to read back. Saving goes through the inherited doSaveData, and doValidData
 * copies both fields into objInfo only when the nom is present.
 */
package com.jalreria.android.acquityam.activities;

import android.widget.Button;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMUtilisateurDS;
import com.jalreria.android.acquityam.data.AMUtilisateurInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityAMUtilisateurFiche extends BaseAMActivityFiche<AMUtilisateurInfo> {

    @Override
    protected AMBaseDS<AMUtilisateurInfo> getNewDataSourceInstance() {
        return new AMUtilisateurDS(this);
    }

    @Override
    protected AMUtilisateurInfo getNewInfoInstance() {
        return new AMUtilisateurInfo();
    }

    /**
     * Keeps both input layouts so that doValidData can reach them through the root view's tag.
     */
    static class ViewHolder {
        TextInputLayout textInputLayoutUtiNom;
        TextInputLayout textInputLayoutUtiPrenom;
    }

    @Override
    protected void doInitView() {
        AMUtils.logDebug("[ActivityAMUtilisateurFiche] doInitView");
        setContentView(R.layout.am_utilisateur_fiche);

        setupActionBar(R.string.amuti_label);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.textInputLayoutUtiNom = findViewById(R.id.textInputLayoutNom);
        viewHolder.textInputLayoutUtiPrenom = findViewById(R.id.textInputLayoutPrenom);

        if (objInfo.getId() != -1) { // On a reçu un id donc c'est une modif
            viewHolder.textInputLayoutUtiNom.getEditText().setText(objInfo.getNom());
            viewHolder.textInputLayoutUtiPrenom.getEditText().setText(objInfo.getPrenom());
        }

        Button cancelBtn = findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(v -> finish());

        Button saveBtn = findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(v -> doSaveData());

        getWindow().getDecorView().getRootView().setTag(viewHolder);
    }

    @Override
    protected boolean doValidData() {
        ViewHolder viewHolder = (ViewHolder) getWindow().getDecorView().getRootView().getTag();
        // Only nom is required: a value of two spaces trims to empty and is rejected, while prenom
        // may stay empty. The text is stored untrimmed, so ' X ' keeps its spaces.
        if (viewHolder.textInputLayoutUtiNom.getEditText().getText().toString().trim().length() == 0) {
            showErrorMessage(R.string.amuti_nomObligatoire);
            return false;
        } else {
            objInfo.setNom(viewHolder.textInputLayoutUtiNom.getEditText().getText().toString());
            objInfo.setPrenom(viewHolder.textInputLayoutUtiPrenom.getEditText().getText().toString());

            return true;
        }
    }

}
