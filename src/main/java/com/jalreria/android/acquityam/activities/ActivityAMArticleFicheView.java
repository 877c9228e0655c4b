/*
 * Shows a read-only detail view of one article record. onCreate inflates the layout and calls
 * initData, which reads the "_id" extra and loads the record through AMArticleDS. updateUI then
 * copies the record's fields into the layout's TextViews. When the id is missing or the database
 * fails, the activity finishes and _curData stays null, so onCreate skips updateUI.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMArticleInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public class ActivityAMArticleFicheView extends BaseActivity {
    /**
     * Record loaded by initData; it stays null when initData returned early or the lookup threw,
     * which onCreate checks before touching the UI.
     */
    private AMArticleInfo _curData;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMArticleFicheView] onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_article_fiche_view);
        
        // charge data
        initData();

        // nothing to show when loading failed
        if (_curData == null) {
            return;
        }
        
        // init UI
        updateUI();
    }
    
    private void initData() {
        // -1 is the default when the caller put no "_id" extra; the article list passes the
        // clicked entry's id here.
        int id = getIntent().getIntExtra("_id", -1);
        
        if (id == -1) {
            // finish only schedules the close, so the return is what stops the lookup; _curData
            // stays null and onCreate returns before updateUI.
            finish();
            return;
        }

        AMArticleDS dataSource = new AMArticleDS(this);
        try {
            dataSource.openDB();
            _curData = dataSource.getById(id);
        } catch (Exception e) {
            showErrorMessage(e);
            finish();
        } finally {
            // closeDB runs in finally, so the database is closed whether getById succeeded or
            // threw; a failure while closing also ends the activity, even when the record did
            // load.
            try {
                dataSource.closeDB();
            } catch (CxfAndroidException e) {
                showErrorMessage(e);
                finish();
            }
        }
    }
    
    /**
     * Requires _curData to be non-null. Width, length and height are objects turned into text with
     * toString, so each must be non-null; the other getters are passed to setText as returned.
     */
    private void updateUI() {
        // Title
        setupActionBar(_curData.getCodeItem());
        
        ((TextView)findViewById(R.id.textArtSerNom)).setText(_curData.getSerNom());
        ((TextView)findViewById(R.id.textArtSerNom)).setText(_curData.getSerNom());
        ((TextView)findViewById(R.id.textArtUtiNom)).setText(_curData.getUtiNom());
        ((TextView)findViewById(R.id.textArtUtiPrenom)).setText(_curData.getUtiPrenom());
        ((TextView)findViewById(R.id.textArtGroNom)).setText(_curData.getGroNom());
        ((TextView)findViewById(R.id.textArtFamNom)).setText(_curData.getFamNom());
        ((TextView)findViewById(R.id.textArtFasNom)).setText(_curData.getFasNom());
        ((TextView)findViewById(R.id.textArtFapNom)).setText(_curData.getFapNom());
        ((TextView)findViewById(R.id.textArtAreNom)).setText(_curData.getAreNom());
        ((TextView)findViewById(R.id.textArtMarNom)).setText(_curData.getMarNom());
        ((TextView)findViewById(R.id.textArtModNom)).setText(_curData.getModNom());
        ((TextView)findViewById(R.id.textArtCodeInterne)).setText(_curData.getCodeInterne());
        ((TextView)findViewById(R.id.textArtNumSerie)).setText(_curData.getNumSerie());
        ((TextView)findViewById(R.id.textArtNumRegroup)).setText(_curData.getNumRegroup());
        ((TextView)findViewById(R.id.textArtLargeur)).setText(_curData.getLargeur().toString());
        ((TextView)findViewById(R.id.textArtLongueur)).setText(_curData.getLongueur().toString());
        ((TextView)findViewById(R.id.textArtHauteur)).setText(_curData.getHauteur().toString());
        ((TextView)findViewById(R.id.textArtMatiere)).setText(_curData.getMatiere());
        ((TextView)findViewById(R.id.textArtCouleur)).setText(_curData.getCouleur());
        ((TextView)findViewById(R.id.textArtLibelle)).setText(_curData.getLibelle());
    }

}
