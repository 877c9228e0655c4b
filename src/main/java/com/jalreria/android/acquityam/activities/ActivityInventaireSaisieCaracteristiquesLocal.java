/*
 * Lets the user edit the custom attribute values attached to one location and writes them back to
 * the local database. onCreate takes the location code and a second code from the intent, shows
 * the location code in the action bar and loads the editable values. It closes at once when there
 * is nothing to edit. initForm creates a dropdown or a text field for each value, and
 * doSaveCaracteristiques reads them back through the shared id offset of 10000 before saving the
 * list. Every exit returns RESULT_OK with an empty intent.
 */
package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMCustomAttributeInfo;
import com.jalreria.android.acquityam.data.AMCustomAttributeValueDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeValueInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.IAndroidExecuteVoid;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityInventaireSaisieCaracteristiquesLocal extends BaseActivity {

    /**
     * Filled in onCreate; the form is built from these objects and saving writes into them in
     * place.
     */
    List<AMCustomAttributeValueInfo> editValues;
    /**
     * Location code from the "loc_code_geo" extra, used both for loading and in the title.
     */
    private String locCodeGeo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityInventaireSaisieCaracteristiquesArticle] onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inventaire_saisie_caract);

        locCodeGeo = getIntent().getStringExtra("loc_code_geo");
        // Passed unchanged to getForLocalForEdit along with the location code; null if the extra
        // is missing.
        String lot_cb = getIntent().getStringExtra("lot_cb");

        // Setup actionBar
        this.setupActionBar(getString(R.string.txt_InventaireCaractTitle) + "\n" + getString(R.string.amtypeInvLoc_label) + " "+ locCodeGeo);

        AMCustomAttributeValueDS custAttValuesInvDS = new AMCustomAttributeValueDS(ActivityInventaireSaisieCaracteristiquesLocal.this);
        try {
            // The database is opened only for this read; the finally block closes it before the
            // form is built.
            custAttValuesInvDS.openDB();

            this.editValues = custAttValuesInvDS.getForLocalForEdit(locCodeGeo, lot_cb);
        } catch (Exception ex) {
            this.showErrorMessage(ex);
            // On a read error, the error is shown and the screen stays without form or button
            // handlers.
            return;
        } finally {
            try {
                custAttValuesInvDS.closeDB();
            } catch (CxfAndroidException ex) {
                this.showErrorMessage(ex);
                // A close error aborts setup as well, even after a successful read.
                return;
            }
        }

        // Nothing to edit: the screen finishes right away with RESULT_OK.
        if(editValues == null || editValues.size() == 0){
            this.doGoBack();
            return;
        }

        initForm();

        findViewById(R.id.btnCaractOk).setOnClickListener(v -> doSaveCaracteristiques());
        findViewById(R.id.btnCaractCancel).setOnClickListener(v -> doGoBack());

    }

    /**
     * Builds one TextInputLayout per value, in list order, inside formCaracteristique, each
     * labelled with the attribute name.
     */
    private void initForm(){

        LinearLayout mainLayout = findViewById(R.id.formCaracteristique);
        TextInputLayout textInputLayout;
        for (AMCustomAttributeValueInfo item : editValues) {

            // A "{list=...}" section in the validator makes a dropdown. For instance,
            // "{list=Open,Closed}" gives two choices. A closing brace must follow the marker, or
            // substring throws.
            if(item.getValidator() != null && item.getValidator().contains("{list=")){

                String validatorToParse = item.getValidator().substring(item.getValidator().indexOf("{list=")+"{list=".length());
                validatorToParse = validatorToParse.substring(0, validatorToParse.indexOf("}"));

                // Entries are split on commas only, so spaces next to commas stay part of each
                // choice.
                List<String> items = new ArrayList<>(Arrays.asList(validatorToParse.split(",")));

                textInputLayout = new TextInputLayout(ActivityInventaireSaisieCaracteristiquesLocal.this, null, R.attr.customTextInputDropDownStyle);
                MaterialAutoCompleteTextView autoCompleteTextView = new MaterialAutoCompleteTextView(textInputLayout.getContext(), null, R.attr.customTextInputEditStyle);
                // With no input type and no focus, the field opens no keyboard and only takes a
                // value chosen from the list.
                autoCompleteTextView.setInputType(InputType.TYPE_NULL);
                autoCompleteTextView.setFocusable(false);
                autoCompleteTextView.setFocusableInTouchMode(false);
                autoCompleteTextView.setDropDownBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_dropdown_background));
                autoCompleteTextView.setSimpleItems(items.toArray(new String[0]));
                // The value id plus 10000 must stay identical here and in doSaveCaracteristiques;
                // it is how a view is matched to its value.
                autoCompleteTextView.setId(item.getId() + 10000);
                // false stops the adapter from filtering and popping up the list when the stored
                // value is set.
                autoCompleteTextView.setText(item.getValue(), false);
                autoCompleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textInputLayout.addView(autoCompleteTextView);
            }
            else{
                textInputLayout = new TextInputLayout(ActivityInventaireSaisieCaracteristiquesLocal.this, null, R.attr.customTextInputStyle);
                TextInputEditText textInputEditText = new TextInputEditText(textInputLayout.getContext(), null, R.attr.customTextInputEditStyle);
                textInputEditText.setSelectAllOnFocus(true);
                textInputEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textInputEditText.setId(item.getId() + 10000);
                textInputEditText.setText(item.getValue());

                // The attribute type picks the keyboard only. Unlisted types keep plain text
                // input, and typed content is not validated.
                switch (item.getType()){
                    case AMCustomAttributeInfo.TYPE_INT: //number
                        textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case AMCustomAttributeInfo.TYPE_DOUBLE: //float
                        textInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case AMCustomAttributeInfo.TYPE_DATE:
                        textInputEditText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                        break;
                    case AMCustomAttributeInfo.TYPE_DATETIME:
                        textInputEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
                        break;
                }

                textInputLayout.addView(textInputEditText);
            }

            textInputLayout.setHint(item.getNom());
            mainLayout.addView(textInputLayout);
        }
    }

    /**
     * Leaving with Back needs confirmation, and confirming discards unsaved edits.
     */
    @Override
    public void onBackPressed() {
        confirmMessage(R.string.aminv_cancelSaisieCaract, new IAndroidExecuteVoid() {
            @Override
            public void execute() {
                doGoBack();
            }
        }, null);

    }

    /**
     * Copies every input into its value object by offset id, then writes the whole list with one
     * saveEditList call.
     */
    protected void doSaveCaracteristiques() {
        String value;

        for (AMCustomAttributeValueInfo item : editValues){
            // Dropdown fields are MaterialAutoCompleteTextView, an EditText subclass, so they are
            // read here too. A blank field becomes null.
            if( findViewById(item.getId()+10000) instanceof EditText){
                EditText editText = findViewById(item.getId()+10000);
                value = null;
                if (editText.getText().length() != 0)
                    value = editText.getText().toString();
                item.setValue(value);
            } else if (findViewById(item.getId()+10000) instanceof Spinner){
                Spinner spinner = findViewById(item.getId()+10000);
                if(spinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION){
                    item.setValue((String) spinner.getSelectedItem());
                } else
                    item.setValue(null);
            }

        }

        AMCustomAttributeValueDS custAttValuesInvDS = new AMCustomAttributeValueDS(ActivityInventaireSaisieCaracteristiquesLocal.this);
        try {
            custAttValuesInvDS.openDB();

            // The screen closes only once saving succeeds. On failure, the error is shown and the
            // typed values remain.
            custAttValuesInvDS.saveEditList(this.editValues);


            doGoBack();
        } catch (Exception ex) {
            this.showErrorMessage(ex);
        } finally {
            try {
                custAttValuesInvDS.closeDB();
            } catch (CxfAndroidException ex) {
                this.showErrorMessage(ex);
            }
        }
    }

    /**
     * Unlike the article screen, no extras are put in the result.
     */
    protected void doGoBack() {
        Intent intentResult = new Intent();
        setResult(Activity.RESULT_OK, intentResult);
        finish();
    }
}
