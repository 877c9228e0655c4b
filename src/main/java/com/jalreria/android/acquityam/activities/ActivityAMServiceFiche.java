/*
 * Edits one service record with two text fields, Societe and Service, and lets the user pick the
 * Societe from ActivityAMSocieteList through the field's end icon. doInitView builds the form,
 * stores its ViewHolder as the tag of the window's root view, and fills the fields from a
 * filterValue extra and, when editing an existing record, from objInfo. doValidData and
 * onActivityResult read that same tag back, so they depend on doInitView having run first. The
 * picker round trip uses request code 1 and reads the chosen name from the soc_nom extra.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.widget.Button;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMServiceDS;
import com.jalreria.android.acquityam.data.AMServiceInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.google.android.material.textfield.TextInputLayout;

public class ActivityAMServiceFiche extends BaseAMActivityFiche<AMServiceInfo> {


    @Override
    protected AMBaseDS<AMServiceInfo> getNewDataSourceInstance() {
        return new AMServiceDS(this);
    }

    @Override
    protected AMServiceInfo getNewInfoInstance() {
        return new AMServiceInfo();
    }

    /**
     * Holds the two input layouts so that later callbacks can reach them without looking them up
     * again.
     */
    static class ViewHolder {
        TextInputLayout textInputLayoutSociete;
        TextInputLayout textInputLayoutService;
    }

    @Override
    protected void doInitView() {
        AMUtils.logDebug("[ActivityAMServiceFiche] doInitView");
        setContentView(R.layout.am_service_fiche);

        ViewHolder viewHolder = new ViewHolder();

        setupActionBar(R.string.amser_label);

        viewHolder.textInputLayoutSociete = findViewById(R.id.textInputLayoutSoc);
        viewHolder.textInputLayoutSociete.setEndIconOnClickListener(v -> doSelSociete());
        viewHolder.textInputLayoutService = findViewById(R.id.textInputLayoutSer);

        // A caller such as ActivityAMServiceList passes its filter here to prefill the Societe
        // field. When editing, the block below runs after this one and overwrites it with the
        // stored value.
        String filterValue = getIntent().getStringExtra("filterValue");
        if (filterValue != null) viewHolder.textInputLayoutSociete.getEditText().setText(filterValue);

        if (objInfo.getId() != -1) { // On a reçu un id donc c'est une modif
            viewHolder.textInputLayoutSociete.getEditText().setText(objInfo.getSociete());
            viewHolder.textInputLayoutService.getEditText().setText(objInfo.getNom());
        }

        Button cancelBtn = findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(v -> finish());

        Button saveBtn = findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(v -> doSaveData());

        getWindow().getDecorView().getRootView().setTag(viewHolder);
    }

    @Override
    protected boolean doValidData() {
        // Only the Service field is required. The Societe text is copied as typed, even when
        // empty, and objInfo is changed only when validation succeeds.
        ViewHolder viewHolder = (ViewHolder) getWindow().getDecorView().getRootView().getTag();
        if (viewHolder.textInputLayoutService.getEditText().getText().toString().trim().length() == 0) {
            showErrorMessage(R.string.amser_serviceObligatoire);
            return false;
        }else {

            objInfo.setNom(viewHolder.textInputLayoutService.getEditText().getText().toString());
            objInfo.setSociete(viewHolder.textInputLayoutSociete.getEditText().getText().toString());

            return true;
        }
    }

    protected void doSelSociete() {
        AMUtils.logDebug("[ActivityAMServiceFiche] doSelSociete");

        Intent intent = new Intent(ActivityAMServiceFiche.this, ActivityAMSocieteList.class);

        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {//from doSelSociete
            AMUtils.logDebug("[ActivityAMServiceFiche] ok from doSelSociete");

            ViewHolder viewHolder = (ViewHolder) getWindow().getDecorView().getRootView().getTag();

            viewHolder.textInputLayoutSociete.getEditText().setText(data.getStringExtra("soc_nom"));
        }
    }

}
