/*
 * Edits one modèle (model) record, whose brand is chosen through ActivityAMMarqueList rather than
 * typed freely. doInitView builds the form, seeds the brand of a new record from the launching
 * intent and stores a ViewHolder as the root view's tag. doValidData and onActivityResult fetch
 * that same holder from the tag, so both rely on doInitView having run first. The brand picker is
 * launched with request code 13, and its result updates both the shown brand text and objInfo.
 * Validation then copies only the model name into objInfo before the base save runs.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMModeleDS;
import com.jalreria.android.acquityam.data.AMModeleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityAMModeleFiche extends BaseAMActivityFiche<AMModeleInfo>
{
    /**
     * Holds the two input layouts so later callbacks need not look them up again.
     */
    static class ViewHolder
    {
        TextInputLayout textInputLayoutMarque;
        TextInputLayout textInputLayoutModele;
    }

    @Override
    protected AMBaseDS<AMModeleInfo> getNewDataSourceInstance() { return new AMModeleDS(this); }

    @Override
    protected AMModeleInfo getNewInfoInstance() { return new AMModeleInfo(); }

    @Override
    protected void doInitView() {
        AMUtils.logDebug("[ActivityAMModeleFiche] doInitView");
        setContentView(R.layout.am_modele_fiche);
        setupActionBar(R.string.ammod_label);
        ViewHolder localViewHolder = new ViewHolder();
        localViewHolder.textInputLayoutMarque = this.findViewById(R.id.textInputLayoutMar);
        // Tapping the brand field's end icon opens the brand picker instead of relying on typed
        // text.
        localViewHolder.textInputLayoutMarque.setEndIconOnClickListener(v -> doSelMarque());
        localViewHolder.textInputLayoutModele = this.findViewById(R.id.textInputLayoutMod);
        // A new modèle takes its brand from the launching intent; missing extras leave a null code
        // and name and an isNew of 0. A stored one keeps its own.
        if (objInfo.getId() == -1) {
            objInfo.setMarqueCB(getIntent().getStringExtra("mar_cb"));
            objInfo.setMarque(getIntent().getStringExtra("mar_nom"));
            objInfo.setMarqueIsNew(getIntent().getIntExtra("mar_isNew", 0));
        }
        localViewHolder.textInputLayoutMarque.getEditText().setText(objInfo.getMarque());
        // A stored record also shows its own model name; for a new one the model field starts
        // empty.
        if (this.objInfo.getId() != -1)
        {
            localViewHolder.textInputLayoutMarque.getEditText().setText(this.objInfo.getMarque());
            localViewHolder.textInputLayoutModele.getEditText().setText(this.objInfo.getNom());
        }
        this.findViewById(R.id.btnCancel).setOnClickListener(v -> ActivityAMModeleFiche.this.finish());
        this.findViewById(R.id.btnSave).setOnClickListener(v -> ActivityAMModeleFiche.this.doSaveData());
        getWindow().getDecorView().getRootView().setTag(localViewHolder);
    }

    @Override
    protected boolean doValidData() {
        ViewHolder localViewHolder = (ViewHolder)getWindow().getDecorView().getRootView().getTag();
        // Blank or whitespace-only text counts as missing, e.g. "  " trims to length 0. The brand
        // is checked before the model, so only the first missing field is reported.
        if (localViewHolder.textInputLayoutMarque.getEditText().getText().toString().trim().length() == 0)
        {
            showErrorMessage(R.string.ammar_nomObligatoire);
            return false;
        } else if (localViewHolder.textInputLayoutModele.getEditText().getText().toString().trim().length() == 0)
        {
            showErrorMessage(R.string.ammod_nomObligatoire);
            return false;
        } else objInfo.setNom(localViewHolder.textInputLayoutModele.getEditText().getText().toString());
        return true;
    }

    protected void doSelMarque() {
        AMUtils.logDebug("[ActivityAMModeleFiche] doSelMarque");
        Intent startIntent = new Intent(this, ActivityAMMarqueList.class);
        startActivityForResult(startIntent, 13);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 13) && (resultCode == RESULT_OK)) {
            AMUtils.logDebug("[ActivityAMModeleFiche] ok from doSelMarque");
            ViewHolder localViewHolder = (ViewHolder)getWindow().getDecorView().getRootView().getTag();
            // The returned brand replaces both the displayed name and the code, name and isNew
            // flag held in objInfo; a missing mar_isNew reads as 0.
            localViewHolder.textInputLayoutMarque.getEditText().setText(data.getStringExtra("mar_nom"));
            objInfo.setMarqueCB(data.getStringExtra("mar_cb"));
            objInfo.setMarque(data.getStringExtra("mar_nom"));
            objInfo.setMarqueIsNew(data.getIntExtra("mar_isNew", 0));
        }
    }
}
