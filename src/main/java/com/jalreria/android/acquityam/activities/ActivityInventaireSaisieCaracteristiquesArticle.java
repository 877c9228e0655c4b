/*
 * Lets the user edit the custom attribute values of one inventoried article and stores them in the
 * local database. onCreate reads the article code and four more codes from the intent and loads
 * the editable values through AMCustomAttributeValueDS. If there are none, it leaves at once;
 * otherwise initForm builds one input per value. doSaveCaracteristiques copies every input back
 * into the same value objects held in editValues and saves the whole list. Each input is tied to
 * its value only by its view id, which is the value id plus 10000, and every exit goes through
 * doGoBack.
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

public class ActivityInventaireSaisieCaracteristiquesArticle extends BaseActivity {

    /**
     * Article code from the "inv_artCodeItem" extra, used to select which values are loaded.
     */
    private String artCodeItem;

    /**
     * Taken from the caller's "from" extra and handed back unchanged in the result intent.
     */
    private String from;

    /**
     * Loaded once in onCreate; initForm reads it and doSaveCaracteristiques changes the same
     * objects before saving them.
     */
    List<AMCustomAttributeValueInfo> editValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityInventaireSaisieCaracteristiquesArticle] onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inventaire_saisie_caract);

        from = getIntent().getStringExtra("from");
        artCodeItem = getIntent().getStringExtra("inv_artCodeItem");
        // These four codes are passed as they are to getForArticleForEdit together with the
        // article code; any of them is null if its extra is absent.
        String groCb = getIntent().getStringExtra("inv_groCB");
        String famCb = getIntent().getStringExtra("inv_famCB");
        String fasCb = getIntent().getStringExtra("inv_fasCB");
        String fapCb = getIntent().getStringExtra("inv_fapCB");

        // Setup actionBar
        this.setupActionBar(R.string.txt_InventaireTitle, R.string.subtitle_choiceCustomAttribute);

        AMCustomAttributeValueDS custAttValuesInvDS = new AMCustomAttributeValueDS(ActivityInventaireSaisieCaracteristiquesArticle.this);
        // The database stays open only for the read and is closed in finally, so it is not held
        // while the form is on screen.
        try {
            custAttValuesInvDS.openDB();

            this.editValues = custAttValuesInvDS.getForArticleForEdit(artCodeItem, groCb, famCb, fasCb, fapCb);
        } catch (Exception ex) {
            this.showErrorMessage(ex);
            // If loading fails, the error is shown and neither the form nor the buttons are set
            // up.
            return;
        } finally {
            try {
                custAttValuesInvDS.closeDB();
            } catch (CxfAndroidException ex) {
                this.showErrorMessage(ex);
                // A failed close also stops setup here, even when the load itself succeeded.
                return;
            }
        }

        // With nothing to edit, the screen closes straight away and still reports RESULT_OK.
        if(editValues == null || editValues.size() == 0){
            this.doGoBack();
            return;
        }

        initForm();

        findViewById(R.id.btnCaractOk).setOnClickListener(v -> doSaveCaracteristiques());
        findViewById(R.id.btnCaractCancel).setOnClickListener(v -> doGoBack());

    }

    /**
     * Adds one TextInputLayout per value, in list order, to the formCaracteristique container,
     * with the attribute name as its hint.
     */
    private void initForm(){

        LinearLayout mainLayout = findViewById(R.id.formCaracteristique);
        TextInputLayout textInputLayout;
        for (AMCustomAttributeValueInfo item : editValues) {

            // A validator holding a {list=...} section turns the field into a pick-only dropdown.
            // For example, "{list=New,Used,Broken}" gives the choices New, Used and Broken. The
            // text after the marker must contain a closing brace, or the second substring call
            // throws.
            if(item.getValidator() != null && item.getValidator().contains("{list=")){

                String validatorToParse = item.getValidator().substring(item.getValidator().indexOf("{list=")+"{list=".length());
                validatorToParse = validatorToParse.substring(0, validatorToParse.indexOf("}"));

                // split keeps any spaces around the commas, so "a, b" gives the choices "a" and "
                // b".
                List<String> items = new ArrayList<>(Arrays.asList(validatorToParse.split(",")));

                textInputLayout = new TextInputLayout(ActivityInventaireSaisieCaracteristiquesArticle.this, null, R.attr.customTextInputDropDownStyle);
                MaterialAutoCompleteTextView autoCompleteTextView = new MaterialAutoCompleteTextView(textInputLayout.getContext(), null, R.attr.customTextInputEditStyle);
                // No input type and no focus keep the soft keyboard away, so the value can only be
                // picked from the list.
                autoCompleteTextView.setInputType(InputType.TYPE_NULL);
                autoCompleteTextView.setFocusable(false);
                autoCompleteTextView.setFocusableInTouchMode(false);
                autoCompleteTextView.setDropDownBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.custom_dropdown_background));
                autoCompleteTextView.setSimpleItems(items.toArray(new String[0]));
                // The +10000 offset must match the lookup in doSaveCaracteristiques; it is the
                // only link from a view back to its value.
                autoCompleteTextView.setId(item.getId() + 10000);
                // Passing false sets the stored value without filtering or opening the suggestion
                // list.
                autoCompleteTextView.setText(item.getValue(), false);
                autoCompleteTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textInputLayout.addView(autoCompleteTextView);
            }
            else{
                textInputLayout = new TextInputLayout(ActivityInventaireSaisieCaracteristiquesArticle.this, null, R.attr.customTextInputStyle);
                TextInputEditText textInputEditText = new TextInputEditText(textInputLayout.getContext(), null, R.attr.customTextInputEditStyle);
                textInputEditText.setSelectAllOnFocus(true);
                textInputEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textInputEditText.setId(item.getId() + 10000);
                textInputEditText.setText(item.getValue());

                // Only the keyboard type depends on the attribute type. Other types keep the
                // default text keyboard, and nothing here checks the format of what is typed.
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
     * Back asks for confirmation first; a confirmed cancel leaves without saving anything.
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
     * Reads each input through its offset id into the matching value object, then saves the full
     * list in one call.
     */
    protected void doSaveCaracteristiques() {
        String value;

        for (AMCustomAttributeValueInfo item : editValues){
            // MaterialAutoCompleteTextView is an EditText, so dropdown fields are read here as
            // well. An empty field is stored as null, not as an empty string.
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

        AMCustomAttributeValueDS custAttValuesInvDS = new AMCustomAttributeValueDS(ActivityInventaireSaisieCaracteristiquesArticle.this);
        try {
            custAttValuesInvDS.openDB();

            // doGoBack runs only after saveEditList returns. If it throws, the screen stays open
            // with the edits still in the inputs.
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
     * Returns RESULT_OK together with the same "from" value the caller sent.
     */
    protected void doGoBack() {
        Intent intentResult = new Intent();
        intentResult.putExtra("from", from);
        setResult(Activity.RESULT_OK, intentResult);
        finish();
    }
}
