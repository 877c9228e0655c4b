/*
 * Lists article records through the shared list base, opens the read-only detail view when a row
 * is clicked, and hides the create menu entry. A network import first asks the user to pick a
 * campaign, then passes that campaign's id to the base importer. Once that import finishes, a
 * second background step updates the catalogue with its own spinner dialog. isImporting tells
 * onProgressDone which of the two completions it is handling, so the catalogue step is chained
 * only once.
 */
package com.jalreria.android.acquityam.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuCompat;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMArticleInfo;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.utils.AMUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityAMArticleList extends BaseAMActivityList<AMArticleInfo> {
    /**
     * Position of the last clicked row, used only to fetch the entry from the adapter.
     */
    private int lastPosition;
    /**
     * True from the start of a campaign import until its completion or error; while it is set,
     * onProgressDone chains the catalogue update instead of only finishing.
     */
    private boolean isImporting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityAMArticle] onCreate");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected AMBaseDS<AMArticleInfo> getNewDataSourceInstance() {
        return new AMArticleDS(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu here instead of calling the base onCreateOptionsMenu, then hides the
        // create item.
        getMenuInflater().inflate(R.menu.menu_obj_list, menu);

        MenuCompat.setGroupDividerEnabled(menu, true);

        // pas de création possible
        MenuItem item = menu.findItem(R.id.mnu_obj_create);
        item.setVisible(false);

        adjustTitlePosition();

        return true;
    }

    @Override
    protected void doOnItemClick(int position) {
        lastPosition = position;

        final AMArticleInfo entry = listViewSingleAdapter.getItem(lastPosition);

        Intent mIntent = new Intent(ActivityAMArticleList.this, ActivityAMArticleFicheView.class);
        // ActivityAMArticleFicheView reads this extra and finishes at once when it is -1.
        mIntent.putExtra("_id", entry.getId());

        startActivity(mIntent);
    }

    /**
     * Left empty, so long-pressing a row builds no context menu items in place of whatever the
     * base class would add.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    protected void doImportNetwork() {
        // choix d'une campagne
        Intent it = new Intent(this, ActivityAMInventaireCampagneList.class);
        // Request code 20 links the campaign picker's result to the branch in onActivityResult.
        startActivityForResult(it, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                AMUtils.logDebug("[ActivityAMArticle] ok from sel Campagne");

                Map<String, String> params = new HashMap<>();
                // substring(3) drops the first three characters of the returned "inc_cb" code; for
                // example "ABC123" gives campagneId "123". A value shorter than three characters
                // would throw here.
                String s = data.getStringExtra("inc_cb").substring(3);
                params.put("campagneId", s);

                isImporting = true;

                super.doImportNetwork(params);
            }
        } else if (requestCode == READ_EXTERNAL_REQUEST_CODE) { // import data
            // Only the external-read request is forwarded to the base class; any other request
            // code is ignored.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onProgressError(String msg) {
        // Clears the flag on failure, so that a later completion is not taken for the end of an
        // import.
        isImporting = false;
        super.onProgressError(msg);
    }

    @Override
    public void onProgressDone() {
        if (isImporting) {
            // Cleared before the catalogue update starts, so that step's own completion takes the
            // else branch.
            isImporting = false;
            super.onProgressDone();

            // mise à jour de la table jalreriaItem
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Update catalogue...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // The thread which will execute long running task
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Do long running task here
                    ((AMArticleDS)datasource).updateCatalogue(progressHandler);
                }
            }).start();
        } else {
            super.onProgressDone();
        }
    }

    /* implements abstract  */
    @Override
    protected boolean doUseDetailListViewAdapter() {
        return true;
    }

    @Override
    protected int getTitreList() {
        return R.string.amart_listArticle;
    }

    @Override
    protected int getTitreObject() {
        return R.string.amart_label;
    }
}
