/*
 * Shows one inventory entry, read from AMInventaireDS by the "_id" extra, and lets the user edit
 * or delete it. onCreate loads the entry into _curData with initData, fills the views with
 * updateUI and wires the two buttons. updateUI and both button actions assume _curData is set.
 * Editing opens ActivityAMInventaireFicheEdit with request code 17; on its OK result the entry is
 * reloaded and drawn again. After confirmation, deletion removes the row and finishes with a
 * result for the caller.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.MessageUtils;

/**
 * Read-only detail screen for one inventory entry, looked up by the "_id" extra. It returns
 * RESULT_OK with "amRetValue" = "CHANGED" after an edit, or "DEL" after a deletion.
 */
public class ActivityAMInventaireFicheView extends BaseActivity {
    /**
     * Stays null until initData loads the entry, and remains null when loading fails.
     */
    private AMInventaireInfo _curData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMInventaireFicheView] onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_inventaire_fiche_view);

        // charge data
        initData();

        // nothing to show when loading failed
        if (_curData == null) {
            // initData has already called finish(), but onCreate keeps running, so this return is
            // what stops updateUI from reading a null entry.
            return;
        }

        // init UI
        updateUI();

        findViewById(R.id.btnAMInvFicheUpdate).setOnClickListener(v -> doEdit());
        findViewById(R.id.btnAMInvFicheDelete).setOnClickListener(v ->
                MessageUtils.confirmMessage(this, R.string.question_confirmDelete, this::doDelete));
    }

    /**
     * A missing "_id" (default -1) or a failed lookup finishes the screen and leaves _curData
     * null.
     */
    private void initData() {
        int id = getIntent().getIntExtra("_id", -1);

        if (id == -1) {
            finish();
            return;
        }

        // closeDB in the finally block runs even when openDB or the lookup failed; its own failure
        // also shows an error and finishes.
        AMInventaireDS dataSource = new AMInventaireDS(this);
        try {
            dataSource.openDB();
            _curData = dataSource.getById(id);
        } catch (Exception e) {
            showErrorMessage(e);
            finish();
        } finally {
            try {
                dataSource.closeDB();
            } catch (CxfAndroidException e) {
                showErrorMessage(e);
                finish();
            }
        }
    }

    /**
     * Needs a loaded _curData. The action bar title is the code géo for a room, the item code
     * otherwise.
     */
    private void updateUI() {
        // Title
        setupActionBar(_curData.getType() == 1 ? _curData.getLocCodeGeo() : _curData.getArtCodeItem());

        ((TextView) findViewById(R.id.textInvViewType)).setText(_curData.getType() == 1 ? R.string.amtypeInvLoc_label : R.string.amtypeInvArt_label);
        // Rows passed false stay visible even when their value is empty, so they show blank text.
        setField(R.id.textInvViewSoc, _curData.getSocForView(), false);
        setField(R.id.textInvViewBat, _curData.getBatForView(), false);
        setField(R.id.textInvViewLocEtage, _curData.getLocEtage(), false);
        setField(R.id.textInvViewLocNumero, _curData.getLocNumero(), false);
        setField(R.id.textInvViewLocCodeGeo, _curData.getLocCodeGeo(), false);
        setField(R.id.textInvViewLot, _curData.getLotForView(), false);
        setField(R.id.textInvViewCodeItem, _curData.getArtCodeItem(), false);
        setField(R.id.textInvViewFap, _curData.getFapForView(), false);
        setField(R.id.textInvViewAre, _curData.getAreForView(), false);
        setField(R.id.textInvViewMar, _curData.getMarForView(), false);
        setField(R.id.textInvViewMod, _curData.getModForView(), false);
        setField(R.id.textInvViewSer, _curData.getSerForView(), false);
        setField(R.id.textInvViewUti, _curData.getUtiForView(), false);
        setField(R.id.textInvViewCodeInterne, _curData.getArtCodeInterne(), true);
        setField(R.id.textInvViewNumSerie, _curData.getArtNumSerie(), true);
        setField(R.id.textInvViewNumRegroup, _curData.getArtNumRegroup(), true);
        // A dimension of 0 counts as absent: it is passed as null so setField can hide the row.
        // For example a width of 0 hides the row, while 120 shows "120".
        setField(R.id.textInvViewLargeur, _curData.getArtLargeur() == 0 ? null : String.valueOf(_curData.getArtLargeur()), true);
        setField(R.id.textInvViewLongueur, _curData.getArtLongueur() == 0 ? null : String.valueOf(_curData.getArtLongueur()), true);
        setField(R.id.textInvViewHauteur, _curData.getArtHauteur() == 0 ? null : String.valueOf(_curData.getArtHauteur()), true);
        setField(R.id.textInvViewMatiere, _curData.getArtMatiere(), true);
        setField(R.id.textInvViewCouleur, _curData.getArtCouleur(), true);
        setField(R.id.textInvViewLibelle, _curData.getArtLibelle(), true);
        setField(R.id.textInvViewCommentaire, _curData.getCommentaire(), true);
    }

    /**
     * The value's row (its parent) is hidden when hideIfVide is set and the value is empty.
     */
    private void setField(int resId, String value, boolean hideIfVide) {
        TextView txt = findViewById(resId);
        txt.setText(value);
        ((View) txt.getParent()).setVisibility(hideIfVide && isVide(value) ? View.GONE : View.VISIBLE);
    }

    private void doEdit() {
        AMUtils.logDebug("[ActivityAMInventaireFicheView] doEdit");
        Intent mIntent = new Intent(this, ActivityAMInventaireFicheEdit.class);
        mIntent.putExtra("_id", _curData.getId());
        // Request code 17 is matched in onActivityResult below.
        startActivityForResult(mIntent, 17);
    }

    private void doDelete() {
        AMUtils.logDebug("[ActivityAMInventaireFicheView] doDelete");
        AMInventaireDS dataSource = new AMInventaireDS(this);
        try {
            dataSource.openDB();
            // The result is set only after the delete succeeds; on an exception the screen stays
            // open with the error shown.
            dataSource.delete(_curData);

            Intent data = new Intent();
            data.putExtra("amRetValue", "DEL");
            setResult(RESULT_OK, data);
            // Returns "DEL" to the list, which refreshes on RESULT_OK.
            finish();
        } catch (Exception e) {
            showErrorMessage(e);
        } finally {
            try {
                dataSource.closeDB();
            } catch (CxfAndroidException e) {
                showErrorMessage(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a saved edit the entry is reloaded, and the caller is told it changed even if
        // this screen is then left with Back.
        if (requestCode == 17 && resultCode == RESULT_OK) {
            Intent retData = new Intent();
            retData.putExtra("amRetValue", "CHANGED");
            setResult(RESULT_OK, retData);

            // If the reload fails, initData finishes the screen and _curData stays null, so the
            // check below skips the redraw.
            initData();
            if (_curData != null) {
                updateUI();
            }
        }
    }
}
