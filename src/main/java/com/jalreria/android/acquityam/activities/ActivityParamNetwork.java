/*
 * Edits the server URL, user name and password used for network import, filling each from
 * preferences or from a built-in value when unset. onCreate stores the three fields in a
 * ViewHolder set as the tag of the window's root view, and doSave and doTestConnection read them
 * from that tag, so both rely on onCreate having run. Test logs on in a background task and, on
 * success, offers to save. Save stores non-empty values, removes empty ones and closes the screen.
 */
package com.jalreria.android.acquityam.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMGenericDS;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.NetworkUtils;

public class ActivityParamNetwork extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_network);
        setupActionBar(R.string.menu_ParamIdentNetwork);

        //boutons annuler, Valider, Tester
        final Button btnCancel = findViewById(R.id.btnParamCancel);
        btnCancel.setOnClickListener(v-> ActivityParamNetwork.this.finish());
        final Button btnOk = findViewById(R.id.btnParamOk);
        btnOk.setOnClickListener(v-> doSave());
        final Button btnTest = findViewById(R.id.btnParamTest);
        btnTest.setOnClickListener(v-> doTestConnection());

        //champ password
        final String importPWD = getPreference("importPWD");
        final EditText textPWD = findViewById(R.id.textPWD);
        // A null preference (never saved, or removed by doSave after an empty entry) falls back to
        // a built-in value.
        textPWD.setText(importPWD != null ? importPWD : "dev");
        // Lets long values wrap onto several lines instead of scrolling sideways.
        textPWD.setHorizontallyScrolling(false);

        //champ Utilisateur
        final String importUser = getPreference("importUser");
        final EditText textUser = findViewById(R.id.textUser);
        textUser.setText(importUser != null ? importUser : "dev");
        textUser.setHorizontallyScrolling(false);

        //champ URL
        final String importURL = getPreference("importURL");
        final EditText textImportURL = findViewById(R.id.textImportURL);
        textImportURL.setText(importURL != null ? importURL : "https://{client}.software.example/{client}");
        textImportURL.setHorizontallyScrolling(false);
        textImportURL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                String originalString = editable.toString();
                String updatedString = originalString.replaceAll("[\\s\\n]+", "");

                // setText fires afterTextChanged again; this check ends that second pass, which
                // finds nothing left to strip.
                if (!originalString.equals(updatedString)) {
                    textImportURL.setText(updatedString);
                    // setText resets the caret, so it is moved back to the end.
                    textImportURL.setSelection(updatedString.length());
                }
            }
        });

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.textImportURL = textImportURL;
        viewHolder.textUser = textUser;
        viewHolder.textPWD = textPWD;

        // The holder is kept as a tag on the root view so the button handlers can reach the fields
        // without keeping them in member fields.
        View theView = getWindow().getDecorView().getRootView();
        theView.setTag(viewHolder);
    }

    protected void doTestConnection() {
        // Fails before showing any dialog when no network is available.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            showErrorMessage(R.string.err_noInternetConnection);
            return;
        }

        View theView = getWindow().getDecorView().getRootView();
        ViewHolder viewHolder = (ViewHolder) theView.getTag();
        // Tests the values currently typed, saved or not, so a user can check them before saving.
        final String appURL = viewHolder.textImportURL.getText().toString();
        final String appUser = viewHolder.textUser.getText().toString();
        final String appPWD = viewHolder.textPWD.getText().toString();

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progress_testNetworkIdentity));
        // The dialog cannot be dismissed by the user, which blocks input until onPostExecute
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        new AsyncTask<Void, Void, String>() {

            // Carries a logon failure from the background thread to onPostExecute; success is
            // judged only by this being null, and the returned session id is not checked.
            private CxfAndroidException ex;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return AMGenericDS.logon(appURL, appUser, appPWD);
                } catch (CxfAndroidException e) {
                    ex = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String pSid) {
                progressDialog.dismiss();

                if (ex != null) {
                    showMessage(ex.getMessage());
                } else {
                    // Accepting saves, and doSave also closes the screen; declining keeps the
                    // screen open with the fields as typed.
                    confirmMessage(R.string.txt_networkSuccessSaveParam, () -> doSave(), () -> {/*nothing*/});
                }
            }
        }.execute();
    }

    protected void doSave() {
        View theView = getWindow().getDecorView().getRootView();
        ViewHolder viewHolder = (ViewHolder) theView.getTag();

        final String importURL = viewHolder.textImportURL.getText().toString();
        // An empty field removes the key, so the next opening shows the built-in value again
        // rather than an empty field.
        if (importURL.length() == 0) {
            removePreference("importURL");
        } else {
            setPreference("importURL", importURL);
        }

        final String importUser = viewHolder.textUser.getText().toString();
        if (importUser.length() == 0) {
            removePreference("importUser");
        } else {
            setPreference("importUser", importUser);
        }

        // Only the URL is stripped of whitespace; user name and password are stored as typed.
        final String importPWD = viewHolder.textPWD.getText().toString();
        if (importPWD.length() == 0) {
            removePreference("importPWD");
        } else {
            setPreference("importPWD", importPWD);
        }

        finish();
    }

    static class ViewHolder {
        EditText textImportURL, textUser, textPWD;
    }
}
