/*
 * Common base for the app's screens, built on AppCompatActivity. It sets up a custom action bar
 * with a title, subtitle and version text. It reads and writes preferences through AMPreferenceDS,
 * opening and closing the store on each call. It shows alert and yes/no dialogs and runs optional
 * callbacks when they are answered. For scanner-style entry, its text watcher treats a trailing
 * line break or tab as "entry done". Field-setup helpers hide fields that are not in an enabled
 * list, and record the focused editor in the static ActivityAppMainMenu.currentCodeBarreEditor,
 * which onCreate clears for every new screen.
 */
package com.jalreria.android.acquityam.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalreria.android.acquityam.ActivityAppMainMenu;
import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMPreferenceDS;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.IAndroidExecuteVoid;
import com.jalreria.android.acquityam.utils.IAndroidProgress;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements IAndroidProgress {
    /**
     * Used as a translationX value, which is in pixels, not density-independent units.
     */
    private static final int MARGE_GAUCHE_DEFAUT = 48;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the static editor reference on every new screen, so input is never routed to a
        // field of a screen opened earlier.
        ActivityAppMainMenu.currentCodeBarreEditor = null;
    }
    protected void setupVersionText() {
        TextView tvVer = this.findViewById(R.id.appVersion);
        if (tvVer != null){
            PackageInfo pInfo = AMUtils.getPackageInfo(this);
            tvVer.setText("V" + pInfo.versionName);
        }
    }

    protected void setupActionBar(int resTitre) {
        this.setupActionBar(this.getString(resTitre), "");
    }

    protected void setupActionBar(String title) {
        this.setupActionBar(title, "");
    }

    protected void setupActionBar(int resTitre, int resSubTitre) {

        this.setupActionBar(this.getString(resTitre), this.getString(resSubTitre));
    }

    /**
     * Does nothing when the activity has no support action bar. The standard title is replaced by
     * the custom layout. An empty or null subtitle leaves the subtitle view as the layout defines
     * it.
     */
    protected void setupActionBar(String title, String subtitle) {
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_action_bar);
            View abView = getSupportActionBar().getCustomView();
            TextView tvTitre = abView.findViewById(R.id.customTitle);
            tvTitre.setText(title);
            if (subtitle != null && !subtitle.isEmpty()) {
                TextView tvSubTitre = abView.findViewById(R.id.customSubTitle);
                tvSubTitre.setText(subtitle);
            }
            this.setupVersionText();
        }
    }

    /**
     * Returns null when the read fails; the error is shown to the user. Failures while closing are
     * ignored so they cannot hide the result.
     */
    protected String getPreference(String prefName) {
        AMPreferenceDS ds = new AMPreferenceDS(this);
        String retour = null;
        try {
            ds.openDB();
            retour = ds.getPreference(prefName);
        } catch (Exception e) {
            this.showErrorMessage(e.getMessage());
        } finally {
            try {
                ds.closeDB();
            } catch (CxfAndroidException e) {
            }
        }
        return retour;
    }

    /**
     * Uses the same open, act, always-close pattern as getPreference. Errors are shown, not
     * thrown.
     */
    protected void setPreference(String prefName, String prefValue) {
        AMPreferenceDS ds = new AMPreferenceDS(this);
        try {
            ds.openDB();
            ds.setPreference(prefName, prefValue);
        } catch (Exception e) {
            this.showErrorMessage(e.getMessage());
        } finally {
            try {
                ds.closeDB();
            } catch (CxfAndroidException e) {
            }
        }
    }

    /**
     * Same pattern as setPreference, but deletes the entry.
     */
    protected void removePreference(String prefName) {
        AMPreferenceDS ds = new AMPreferenceDS(this);
        try {
            ds.openDB();
            ds.removePreference(prefName);
        } catch (Exception e) {
            this.showErrorMessage(e.getMessage());
        } finally {
            try {
                ds.closeDB();
            } catch (CxfAndroidException e) {
            }
        }
    }
    protected void showToast(int resMessage) {
        String msg = this.getString(resMessage);
        this.showToast(msg);
    }
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A CxfAndroidException that carries a message key shows that resource string instead of its
     * raw message text.
     */
    protected void showErrorMessage(Exception e) {
        if (e instanceof CxfAndroidException) {
            CxfAndroidException aEx = (CxfAndroidException) e;
            if (aEx.hasMsgKey()) {
                this.showErrorMessage(aEx.getMsgKey());
                return;
            }
        }
        this.showMessage(e.getMessage(), true);
    }
    protected void showErrorMessage(int resMessage) {
        String msg = this.getString(resMessage);
        this.showErrorMessage(msg);
    }
    protected void showErrorMessage(String message) {
        this.showMessage(message, true);
    }
    /**
     * The activity finishes only when OK is pressed. Dismissing the dialog with Back skips the
     * callback.
     */
    protected void showErrorAndFinish(int resMessage) {
        String msg = this.getString(resMessage);
        this.showMessage(msg, true, new IAndroidExecuteVoid() {
            @Override
            public void execute() {
                BaseActivity.this.finish();
            }
        });
    }

    protected void showMessage(String message) {
        this.showMessage(message, false, null);
    }

    protected void showMessage(String message, boolean bErreur) {
        this.showMessage(message, bErreur, null);
    }

    /**
     * Posted with runOnUiThread, so it can be called from background threads such as progress
     * callbacks. The callback runs only on OK, not when the dialog is cancelled.
     */
    protected void showMessage(String message, boolean bErreur, IAndroidExecuteVoid callback) {
        runOnUiThread(() -> {
            AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
            alertDialog.setTitle("JALRERIA AM" + (bErreur ? " ERROR" : ""));
            alertDialog.setMessage(message);

            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.execute();
                }
            });

            alertDialog.setIcon(R.drawable.logo_carre_48x48);
            alertDialog.show();
        });
    }
    protected void confirmMessage(int resMessage, IAndroidExecuteVoid callbackOK) {
        confirmMessage(getString(resMessage), callbackOK, null);
    }
    protected void confirmMessage(int resMessage, IAndroidExecuteVoid callbackOK, IAndroidExecuteVoid callbackCancel) {
        confirmMessage(getString(resMessage), callbackOK, callbackCancel);
    }
    /**
     * Unlike showMessage, this builds the dialog directly, so callers must already be on the UI
     * thread.
     */
    protected void confirmMessage(String message, IAndroidExecuteVoid callbackOK, IAndroidExecuteVoid callbackCancel) {
        AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
        alertDialog.setTitle("JalreriaAM");
        alertDialog.setMessage(message);
        alertDialog.setIcon(R.drawable.logo_carre_48x48);

        // setButton and setButton2 are the positive (yes) and negative (no) buttons. A null
        // callback makes that button just close the dialog.
        alertDialog.setButton(getString(R.string.txt_Oui), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callbackOK != null) callbackOK.execute();
            }
        });
        alertDialog.setButton2(getString(R.string.txt_Non), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (callbackCancel != null) callbackCancel.execute();
            }
        });
        alertDialog.show();
    }

    /**
     * Puts the header first inside the content root's top LinearLayout. If the root is empty or is
     * not a LinearLayout, it returns without adding anything.
     */
    protected void viewAddTitleToLinearLayoutWindow(int resTitre) {
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.list_header_view,null);
        ViewGroup vgRoot = this.findViewById(android.R.id.content);
        if (vgRoot.getChildCount() == 0) return;
        if (!(vgRoot.getChildAt(0) instanceof LinearLayout)) return;
        LinearLayout llContainer = (LinearLayout)vgRoot.getChildAt(0);
        llContainer.addView(headerView, 0);
        // Looked up from the whole activity, so it finds the first listHeaderTitle in the view
        // tree, which is the inserted header unless the layout already has one earlier.
        TextView txt = findViewById(R.id.listHeaderTitle);
        txt.setText(resTitre);
    }

    /**
     * Unlike the method above, this reads the title view from the inflated header itself, so it
     * always sets the header it just added.
     */
    protected void viewAddTitleToList( ListView listView, int titre) {
        LayoutInflater inflater = getLayoutInflater();
        View headerView = inflater.inflate(R.layout.list_header_view,null);
        listView.addHeaderView(headerView);
        TextView txt = headerView.findViewById(R.id.listHeaderTitle);
        txt.setText(titre);
    }
    //-------------------------------------------------
    //  IAndroidProgress methode
    //-------------------------------------------------
    @Override
    public void onProgressIncrement() {
    }
    @Override
    public void onProgressSetMessage(String message) {
    }
    /**
     * Shows the error, then calls onProgressDone, which subclasses can override for cleanup; the
     * base versions of the progress hooks do nothing.
     */
    @Override
    public void onProgressError(String error) {
        this.showErrorMessage(error);
        this.onProgressDone();
    }
    @Override
    public void onProgressDone() {
    }

    /**
     * An existing CxfAndroidException is returned as is, keeping its message key; any other
     * exception becomes one with only its message.
     */
    protected CxfAndroidException convertToCxfException(Exception e) {
        if (e instanceof CxfAndroidException) {
            return (CxfAndroidException) e;
        }
        return new CxfAndroidException(e.getMessage());
    }

    /**
     * Null, "" and whitespace-only strings such as "  " all count as empty.
     */
    protected boolean isVide(String str) {
        if ((str == null) || (str.trim().length() == 0)) {
            return true;
        }
        return false;
    }
    /**
     * Null is treated as "" and "\n" characters are removed before comparing, so "AB\n" equals
     * "AB" and null equals "". A "\r" is kept, so "AB\r" does not equal "AB".
     */
    protected boolean isEqual(String str1, String str2) {
        if (str1 == null) str1 = "";
        if (str2 == null) str2 = "";
        str1 = str1.replaceAll("\n", "");
        str2 = str2.replaceAll("\n", "");
        return str1.equals(str2);
    }

    /**
     * Moves focus to the next view below. When there is none, it hides the soft keyboard and
     * clears focus, ending input on the last field.
     */
    protected void moveFocusOnNextField(View currentView) {
        View nextView = currentView.focusSearch(View.FOCUS_DOWN);
        if (nextView != null) {
            nextView.requestFocus();
        } else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
            currentView.clearFocus();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * An inner, non-static class so it can call the outer activity's moveFocusOnNextField.
     */
    public class AMInputTextWatcher implements TextWatcher {
        private final EditText view;
        IAndroidExecuteVoid callback;

        public AMInputTextWatcher(final EditText view) {
            this.view = view;
            this.callback = null;
        }

        public AMInputTextWatcher(final EditText view, IAndroidExecuteVoid callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            String strVal = null;
            // Skips empty text and change positions outside the text, such as those reported after
            // a deletion shortens it.
            if (s.length() < 1 || start >= s.length() || start < 0) return;
            int pos = s.length() - 1;
            String lastCharText = s.subSequence(pos, pos + 1).toString();
            char lastChar = lastCharText.charAt(0);
            // Only the last character of the whole text is checked, whatever the change position
            // was. Codes 10, 13 and 9 are LF, CR and tab, which scanners commonly send after a
            // code.
            if (lastChar == 10 || lastChar == 13 || lastChar == 9) {
                String part1 = "";
                String part2 = "";
                if (pos > 0) part1 = s.subSequence(0, pos).toString();
                // pos is the last index, so part2 is always empty and strVal is the text minus its
                // last character.
                if (pos < s.length()) part2 = s.subSequence(pos + 1, s.length()).toString();
                strVal = part1 + part2;
                // The trim also drops a leftover CR, so "X\r\n" becomes "X". The new text then
                // ends in no break character, and the setText below, which fires this watcher
                // again, stops at the check above.
                strVal = strVal.trim();
                view.setText(strVal);
                view.setSelection(strVal.length());
                // With no callback, focus moves to the next field. A callback replaces that step,
                // for example to validate the scanned value.
                if (callback == null) {
                    moveFocusOnNextField(view);
                } else {
                    callback.execute();
                }
            }

        }
    }

    /**
     * Static, so it needs no activity and can be shared across fields.
     */
    protected static class DecimalTextWatcher implements TextWatcher {

        public DecimalTextWatcher() {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // si commence par "." on ajoute un 0
            if (s.length() > 0 && s.charAt(0) == '.') {
                // ".5" becomes "0.5". The insert fires afterTextChanged again, but the first
                // character is then '0', so it runs only once.
                s.insert(0, "0");
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }
    }

    /**
     * The element must exist and be a TextInputLayout. If resFieldKey is in inputFields, the inner
     * EditText gets the line-break watcher and focus tracking; otherwise the whole layout is
     * hidden. The layout is returned in both cases.
     */
    protected TextInputLayout showHideFieldNew(int resFieldKey, int resElement, List<Integer> inputFields) {
        TextInputLayout retour = findViewById(resElement);
        final EditText view = retour.getEditText();
        if (inputFields.contains(resFieldKey)) {
            if (view != null) view.addTextChangedListener(new AMInputTextWatcher(view));
            // While this field has focus, it is published as the global barcode target. Losing
            // focus clears the global, even if another field then takes focus.
            if (view != null)  view.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    ActivityAppMainMenu.currentCodeBarreEditor = (EditText) v;
                } else {
                    ActivityAppMainMenu.currentCodeBarreEditor = null;
                }
            });
        } else {
            retour.setVisibility(View.GONE);
        }
        return retour;
    }

    /**
     * Like showHideFieldNew, but for plain EditTexts in TableRows. The optional button (id > 0)
     * gets its click listener only when the field is enabled. The EditText is returned even when
     * its row is hidden.
     */
    protected EditText showHideField(int resFieldKey, int resElement, int resButton, int resLabel, List<Integer> inputFields, View.OnClickListener onClickButton) {
        EditText retour = findViewById(resElement);
        if (inputFields.contains(resFieldKey)) {

            if (resButton > 0) {
                View btn = findViewById(resButton);
                btn.setOnClickListener(onClickButton);
            }

            retour.addTextChangedListener(new AMInputTextWatcher(retour));

            retour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ActivityAppMainMenu.currentCodeBarreEditor = (EditText) view;
                    } else {
                        ActivityAppMainMenu.currentCodeBarreEditor = null;
                    }
                }
            });
        } else {

            // hide parent TableRow
            ViewParent parentP = retour.getParent();
            // Only a TableRow parent is hidden; a field inside any other container stays visible.
            if (parentP instanceof TableRow) {
                ((TableRow) parentP).setVisibility(View.GONE);
            }

            // hide parent TableRow
            if (resLabel > 0) {
                // The label can sit in its own row, so that row is hidden too when a label id
                // above 0 is given.
                TextView txtL = findViewById(resLabel);
                ViewParent parentL = txtL.getParent();
                if (parentL instanceof TableRow) {
                    ((TableRow) parentL).setVisibility(View.GONE);
                }
            }

        }
        return retour;
    }

    protected void adjustTitlePosition() {
        RelativeLayout titleSection = this.findViewById(R.id.titleSection);
        // Shifts the title section right by the fixed pixel margin. The layout must contain
        // titleSection.
        titleSection.setTranslationX(MARGE_GAUCHE_DEFAUT);
    }

    /**
     * Hides the field's whole table row. Fields not inside a TableRow are left unchanged.
     */
    protected void hideRowField(View fieldView) {
        ViewParent parent = fieldView.getParent();
        if (parent instanceof TableRow) {
            ((TableRow) parent).setVisibility(View.GONE);
        }
    }
}
