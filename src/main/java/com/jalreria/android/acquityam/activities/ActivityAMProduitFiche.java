/*
 * Edits one product (fap) record placed in a three-level hierarchy of groupe, famille and
 * sous-famille, each chosen from its own list activity. doInitView builds the form and keeps a
 * ViewHolder as the root view's tag, which doValidData and onActivityResult read back. Each picker
 * uses its own request code (21, 9 and 10), and onActivityResult routes an OK result to the
 * matching insert method, which fills the hierarchy levels in objInfo and on screen. The hierarchy
 * values reach objInfo only through those results; validation checks that all four fields are
 * non-blank and copies just the product name.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMProduitInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityAMProduitFiche extends BaseAMActivityFiche<AMProduitInfo>
{
    /**
     * Holds the four input layouts, in hierarchy order, for reuse across callbacks.
     */
    static class ViewHolder {
        TextInputLayout textInputLayoutFapGroupe;
        TextInputLayout textInputLayoutFapFamille;
        TextInputLayout textInputLayoutFapSousFamille;
        TextInputLayout textInputLayoutFapProduit;
    }

    @Override
    protected AMBaseDS<AMProduitInfo> getNewDataSourceInstance() { return new AMProduitDS(this); }

    @Override
    protected AMProduitInfo getNewInfoInstance() { return new AMProduitInfo(); }

    @Override
    protected void doInitView() {
        AMUtils.logDebug("[ActivityAMProduitFiche] doInitView");
        setContentView(R.layout.am_produit_fiche);
        setupActionBar(R.string.amfap_label);
        ViewHolder localViewHolder = new ViewHolder();
        localViewHolder.textInputLayoutFapGroupe = this.findViewById(R.id.textInputLayoutGroup);
        // Each of the three hierarchy fields opens its picker from its end icon.
        localViewHolder.textInputLayoutFapGroupe.setEndIconOnClickListener(v -> doSelGroupe());
        localViewHolder.textInputLayoutFapFamille = this.findViewById(R.id.textInputLayoutFamille);
        localViewHolder.textInputLayoutFapFamille.setEndIconOnClickListener(v -> doSelFamille());
        localViewHolder.textInputLayoutFapSousFamille = this.findViewById(R.id.textInputLayoutFas);
        localViewHolder.textInputLayoutFapSousFamille.setEndIconOnClickListener(v -> doSelSousFamille());
        localViewHolder.textInputLayoutFapProduit = this.findViewById(R.id.textInputLayoutProduit);
        // Only a stored record (id other than -1) is shown with its values; a new one starts with
        // all four fields empty.
        if (this.objInfo.getId() != -1)
        {
            localViewHolder.textInputLayoutFapGroupe.getEditText().setText(this.objInfo.getGroupe());
            localViewHolder.textInputLayoutFapFamille.getEditText().setText(this.objInfo.getFamille());
            localViewHolder.textInputLayoutFapSousFamille.getEditText().setText(this.objInfo.getSousFamille());
            localViewHolder.textInputLayoutFapProduit.getEditText().setText(this.objInfo.getNom());
        }
        this.findViewById(R.id.btnCancel).setOnClickListener(v -> ActivityAMProduitFiche.this.finish());
        this.findViewById(R.id.btnSave).setOnClickListener(v -> ActivityAMProduitFiche.this.doSaveData());
        getWindow().getDecorView().getRootView().setTag(localViewHolder);
    }

    @Override
    protected boolean doValidData() {
        ViewHolder localViewHolder = (ViewHolder)getWindow().getDecorView().getRootView().getTag();
        // Checks run from the top of the hierarchy down and stop at the first blank field, so with
        // an empty groupe only the groupe message appears even if the others are empty too.
        // Whitespace-only text counts as blank.
        if (localViewHolder.textInputLayoutFapGroupe.getEditText().getText().toString().trim().length() == 0)
        {
            showErrorMessage(R.string.amgro_nomObligatoire);
            return false;
        }
        if (localViewHolder.textInputLayoutFapFamille.getEditText().getText().toString().trim().length() == 0)
        {
            showErrorMessage(R.string.amfam_nomObligatoire);
            return false;
        }
        if (localViewHolder.textInputLayoutFapSousFamille.getEditText().getText().toString().trim().length() == 0)
        {
            showErrorMessage(R.string.amfas_nomObligatoire);
            return false;
        }
        if (localViewHolder.textInputLayoutFapProduit.getEditText().getText().toString().trim().length() == 0)
        {
            showErrorMessage(R.string.amfap_produitObligatoire);
            return false;
        }
        objInfo.setNom(localViewHolder.textInputLayoutFapProduit.getEditText().getText().toString());
        return true;
    }

    protected void doSelGroupe() {
        AMUtils.logDebug("[ActivityAMProduitFiche] doSelGroupe");
        Intent localIntent = new Intent(this, ActivityAMGroupeList.class);
        startActivityForResult(localIntent, 21);
    }

    protected void doSelFamille() {
        AMUtils.logDebug("[ActivityAMProduitFiche] doSelFamille");
        Intent localIntent = new Intent(this, ActivityAMFamilleList.class);
        // When a groupe code is already set, the famille list is filtered on fam_groupeCB equal to
        // that code and also receives the group name and isNew flag; otherwise the full famille
        // list opens.
        if ((objInfo.getGroupeCB() != null) && (objInfo.getGroupeCB().trim().length() > 0))
        {
            localIntent.putExtra("filterField", "fam_groupeCB");
            localIntent.putExtra("filterValue", objInfo.getGroupeCB());
            localIntent.putExtra("gro_nom", objInfo.getGroupe());
            localIntent.putExtra("gro_isNew", objInfo.getGroupeIsNew());
        }
        startActivityForResult(localIntent, 9);
    }

    protected void doSelSousFamille() {
        AMUtils.logDebug("[ActivityAMProduitFiche] doSelSousFamille");
        Intent localIntent = new Intent(this, ActivityAMSousFamilleList.class);
        // The groupe extras are sent whenever a groupe code is set, while filterField and
        // filterValue are set only when a famille code is present, filtering on fas_familleCB.
        if ((objInfo.getGroupeCB() != null) && (objInfo.getGroupeCB().trim().length() > 0))
        {
            localIntent.putExtra("gro_cb", objInfo.getGroupeCB());
            localIntent.putExtra("gro_nom", objInfo.getGroupe());
            localIntent.putExtra("gro_isNew", objInfo.getGroupeIsNew());
        }
        if ((objInfo.getFamilleCB() != null) && (objInfo.getFamilleCB().trim().length() > 0))
        {
            localIntent.putExtra("filterField", "fas_familleCB");
            localIntent.putExtra("filterValue", objInfo.getFamilleCB());
            localIntent.putExtra("fam_nom", objInfo.getFamille());
            localIntent.putExtra("fam_isNew", objInfo.getFamilleIsNew());
        }
        startActivityForResult(localIntent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks change nothing, and an OK result with any other request code is ignored
        // too.
        if (resultCode == RESULT_OK)
        {
            ViewHolder localViewHolder = (ViewHolder)getWindow().getDecorView().getRootView().getTag();
            if (requestCode == 21)
            {
                AMUtils.logDebug("[ActivityAMProduitFiche] ok from doSelGroupe");
                insertGroup(data, localViewHolder);
            } else if (requestCode == 9)
            {
                AMUtils.logDebug("[ActivityAMProduitFiche] ok from doSelFamille");
                insertFamille(data, localViewHolder);
            } else if (requestCode == 10)
            {
                AMUtils.logDebug("[ActivityAMProduitFiche] ok from doSelSousFamille");
                insertSousFamille(data, localViewHolder);
            }
        }
    }

    /**
     * A sous-famille result carries its whole chain, so all three levels, with their codes, names
     * and isNew flags, are taken from the fas_ extras in one step.
     */
    private void insertSousFamille(Intent data, ViewHolder localViewHolder) {
        localViewHolder.textInputLayoutFapGroupe.getEditText().setText(data.getStringExtra("fas_groupe"));
        localViewHolder.textInputLayoutFapFamille.getEditText().setText(data.getStringExtra("fas_famille"));
        localViewHolder.textInputLayoutFapSousFamille.getEditText().setText(data.getStringExtra("fas_nom"));
        objInfo.setGroupeCB(data.getStringExtra("fas_groupeCB"));
        objInfo.setGroupe(data.getStringExtra("fas_groupe"));
        objInfo.setGroupeIsNew(data.getIntExtra("fas_groupeIsNew", 0));
        objInfo.setFamilleCB(data.getStringExtra("fas_familleCB"));
        objInfo.setFamille(data.getStringExtra("fas_famille"));
        objInfo.setFamilleIsNew(data.getIntExtra("fas_familleIsNew", 0));
        objInfo.setSousFamilleCB(data.getStringExtra("fas_cb"));
        objInfo.setSousFamille(data.getStringExtra("fas_nom"));
        objInfo.setSousFamilleIsNew(data.getIntExtra("fas_isNew", 0));
    }

    /**
     * Picking a famille also sets its groupe from the result and clears the sous-famille, because
     * a sous-famille chosen earlier may not belong to the new famille.
     */
    private void insertFamille(Intent data, ViewHolder localViewHolder) {
        localViewHolder.textInputLayoutFapGroupe.getEditText().setText(data.getStringExtra("fam_groupe"));
        localViewHolder.textInputLayoutFapFamille.getEditText().setText(data.getStringExtra("fam_nom"));
        // Passing null empties the edit text.
        localViewHolder.textInputLayoutFapSousFamille.getEditText().setText(null);
        objInfo.setGroupeCB(data.getStringExtra("fam_groupeCB"));
        objInfo.setGroupe(data.getStringExtra("fam_groupe"));
        objInfo.setGroupeIsNew(data.getIntExtra("fam_groupeIsNew", 0));
        objInfo.setFamilleCB(data.getStringExtra("fam_cb"));
        objInfo.setFamille(data.getStringExtra("fam_nom"));
        objInfo.setFamilleIsNew(data.getIntExtra("fam_isNew", 0));
        objInfo.setSousFamilleCB(null);
        objInfo.setSousFamille(null);
        objInfo.setSousFamilleIsNew(0);
    }

    /**
     * Picking a groupe clears both lower levels on screen and in objInfo, setting codes and names
     * to null and isNew flags to 0. This keeps any famille or sous-famille from another groupe
     * from staying attached.
     */
    private void insertGroup(Intent data, ViewHolder localViewHolder) {
        localViewHolder.textInputLayoutFapGroupe.getEditText().setText(data.getStringExtra("gro_nom"));
        localViewHolder.textInputLayoutFapFamille.getEditText().setText(null);
        localViewHolder.textInputLayoutFapSousFamille.getEditText().setText(null);
        objInfo.setGroupeCB(data.getStringExtra("gro_cb"));
        objInfo.setGroupe(data.getStringExtra("gro_nom"));
        objInfo.setGroupeIsNew(data.getIntExtra("gro_isNew", 0));
        objInfo.setFamilleCB(null);
        objInfo.setFamille(null);
        objInfo.setFamilleIsNew(0);
        objInfo.setSousFamilleCB(null);
        objInfo.setSousFamille(null);
        objInfo.setSousFamilleIsNew(0);
    }
}
