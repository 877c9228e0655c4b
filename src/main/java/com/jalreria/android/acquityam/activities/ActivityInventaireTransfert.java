/*
 * Sends the stored inventory records of one type either to a remote import service and a text
 * file, or to a text file only, and lists the outcome as messages. onCreate reads the mode and
 * type from the intent and, in network mode, refuses to continue without the import URL, user and
 * password preferences. The Transfer button calls doTransfert, which counts matching rows, shows a
 * progress dialog and runs the data source's transfer on a worker thread. An article run then
 * starts a second run for locations. The onProgress callbacks fill the list and drive the dialog.
 */
package com.jalreria.android.acquityam.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.MessageUtils;
import com.jalreria.android.acquityam.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityInventaireTransfert extends BaseActivity {

    /**
     * Shared by doTransfert, deleteTransfered and the lifecycle methods; onResume reopens, and
     * onPause and onDestroy close, whichever instance is held.
     */
    private AMInventaireDS datasource;
    /**
     * One line per message. It is cleared on each Transfer press, and onProgressDone treats an
     * empty list as success.
     */
    private ArrayAdapter<String> listViewAdapter;

    private ProgressDialog progressDialog;

    /**
     * Built around this activity and passed to every transfer call started from doTransfert.
     */
    private final AMProgressHandler progressHandler = new AMProgressHandler(this);

    /**
     * Path of the file written by the latest run. A location run that follows an article run
     * replaces it, and onProgressDone scans it in file mode.
     */
    private String newFileName;

    public final static String PARAM_USE_NETWORK = "useNetwork"; // boolean
    public final static String PARAM_TYPE_INVENTAIRE = "typeInventaire"; // int

    /**
     * Network mode is the default when the extra is missing.
     */
    private boolean useNetwork = true;

    /**
     * Campaign number sent with the parameters; it stays -1 in file mode.
     */
    private int campagneId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityInventaireTransfert] onCreate");
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.inventaire_transfert);

        useNetwork = this.getIntent().getBooleanExtra(ActivityInventaireTransfert.PARAM_USE_NETWORK, true);
        int typeInventaire = this.getIntent().getIntExtra(ActivityInventaireTransfert.PARAM_TYPE_INVENTAIRE, AMInventaireInfo.TYPE_ARTICLE);

        this.setupActionBar(typeInventaire == AMInventaireInfo.TYPE_LOCAL ?
                (useNetwork ? R.string.menu_TransfertLocNetwork : R.string.menu_TransfertLocFile) :
                (useNetwork ? R.string.menu_TransfertArtNetwork : R.string.menu_TransfertArtFile));

        final String importURL = this.getPreference("importURL");
        final String importUser = this.getPreference("importUser");
        final String importPWD = this.getPreference("importPWD");

        // The three preferences are required only for network transfers; file mode skips these
        // checks.
        if(useNetwork){
            if (importURL == null || importURL.trim().length() == 0) {
                this.showErrorAndFinish(R.string.err_noImportURL);
                return;
            }

            if (useNetwork && (importUser == null || importUser.trim().length() == 0)) {
                this.showErrorAndFinish(R.string.err_noUser);
                return;
            }

            if (useNetwork && (importPWD == null || importPWD.trim().length() == 0)) {
                this.showErrorAndFinish(R.string.err_noPWD);
                return;
            }
        }

        ListView listView = findViewById(R.id.listeConsultation);
        listViewAdapter = new ArrayAdapter<String>(this, R.layout.ligne_label, R.id.LigneLabel);
        listView.setAdapter(listViewAdapter);

        // The URL and credentials are read once in onCreate and captured here, so later preference
        // changes need the screen to be reopened.
        findViewById(R.id.btnTransfert).setOnClickListener(v -> {
            listViewAdapter.clear();
            doTransfert(importURL, importUser, importPWD, typeInventaire);
        });

        Button btnDeleteTransfered = this.findViewById(R.id.btnDeleteTransfered);
        btnDeleteTransfered.setOnClickListener(v -> deleteTransfered());
        // The delete button starts hidden.
        btnDeleteTransfered.setVisibility(View.GONE);
    }

    private void doTransfert(String importURL, String importUser, String importPWD, int typeInventaire) {
        try {
            File dir = AMUtils.getStorageDirForTransfert(this);
            if (!dir.exists())
                dir.mkdirs();

            if(useNetwork){
                if (NetworkUtils.isNetworkUnavailable(this)) {
                    MessageUtils.showErrorMessage(this, getResources().getString(R.string.err_noInternetConnection));
                    return;
                }

                String cbCampagne = this.getIntent().getStringExtra("inc_cb");
                // Drops the first three characters and parses the rest, so "ABC42" gives 42. A
                // missing extra or a non-numeric rest throws and lands in the catch below.
                campagneId = Integer.parseInt(cbCampagne.substring(3));
            }

            CheckBox chkDejaTransfere = this.findViewById(R.id.checkDejaTransfere);
            CheckBox chkTransfertPhotos = this.findViewById(R.id.checkTransfertPhotos);
            boolean transfertAll = chkDejaTransfere.isChecked();
            boolean transfertPhotos = chkTransfertPhotos.isChecked();

            ContentValues pars = new ContentValues();
            pars.put("typeInventaire", typeInventaire);
            pars.put("transfertAll", transfertAll);
            pars.put("transfertPhotos", transfertPhotos);
            pars.put("campagneId", campagneId);

            datasource = new AMInventaireDS(this);
            datasource.openDB();

            // For a type value of 1 with the box unchecked, this builds "inv_type=1 and
            // inv_statut=0", counting only rows with status 0. With the box checked, every row of
            // the type is counted.
            StringBuilder whereTrsfer = new StringBuilder();
            whereTrsfer.append("inv_type=").append(typeInventaire);
            if (!transfertAll)
                whereTrsfer.append(" and inv_statut=").append(0);
            int count = datasource.getCount(whereTrsfer.toString(), null);

            // With nothing to send, only the message is listed and finally closes the database.
            // After an empty article count, the location run is not started either.
            if (count <= 0) {
                if (typeInventaire == AMInventaireInfo.TYPE_LOCAL)
                    listViewAdapter.add(getString(R.string.txt_noRoomToTransfer));
                else
                    listViewAdapter.add(getString(R.string.txt_noItemToTransfer));
                return;
            }

            // The dialog's maximum is the row count, so the bar is full after that many
            // onProgressIncrement calls.
            final int maxProgress = count;
            this.runOnUiThread(() -> {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getResources().getString(R.string.txt_inventoryTransfert));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setMax(maxProgress);
                // This later call makes the dialog non-cancelable, overriding the
                // setCancelable(true) above.
                progressDialog.setCancelable(false);
                progressDialog.show();
            });

            // Format the new File
            File pathDir = AMUtils.getStorageDirForTransfert(this);
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.FRENCH).format(new Date());
            // Gives names such as "transArt_yyyyMMdd_HHmmss.txt" or "transLoc_...", built from the
            // current time inside the transfer storage directory.
            newFileName = pathDir + File.separator + "trans" + ((typeInventaire == AMInventaireInfo.TYPE_LOCAL) ? "Loc" : "Art") + "_" + timeStamp + ".txt";

            // Run the transfer into a new Thread
            new Thread(() -> {

                // Network mode sends the parameters to the service and then also writes the file;
                // file mode writes the file only.
                if(useNetwork){
                    datasource.transfertNetwork(this, importURL, importUser, importPWD, pars, progressHandler);
                    datasource.transfertFile(newFileName, pars, progressHandler);
                }else{
                    datasource.transfertFile(newFileName, pars, progressHandler);
                }

                // Back on the UI thread, an article run starts a location run with the same
                // credentials. The location run ends the chain because its type is not
                // TYPE_ARTICLE.
                this.runOnUiThread(() -> {
                    // After the items, transfer the locations
                    if (typeInventaire == AMInventaireInfo.TYPE_ARTICLE) {
                        doTransfert(importURL, importUser, importPWD, AMInventaireInfo.TYPE_LOCAL);
                    }
                });
            }).start();

        } catch (Exception ex) {
            AMUtils.logError("[ActivityInventaireTransfert] Error " + ex.getMessage());
            showErrorMessage(ex);
        } finally {
            // Runs whether the count, the setup or the thread start succeeded or failed.
            try {
                if (datasource != null)
                    datasource.closeDB();
            } catch (Exception ex) {
                showErrorMessage(ex);
            }
        }
    }

    /**
     * Closes and clears the data source on success, so the finally block does not close it a
     * second time; on failure, finally closes it.
     */
    private void deleteTransfered() {
        try {
            datasource = new AMInventaireDS(this);
            datasource.openDB();
            datasource.deleteTransferred();
            datasource.closeDB();
            datasource = null;
            showToast(R.string.txt_operationOK);
        } catch (Exception e) {
            showErrorMessage(e);
        } finally {
            try {
                if (datasource != null)
                    datasource.closeDB();
            } catch (Exception ex) {
                showErrorMessage(ex);
            }
        }
    }

    @Override
    protected void onResume() {

        // Reopens only a data source created by an earlier transfer or delete, and does so before
        // super.onResume.
        try {
            if (datasource != null)
                datasource.openDB();
        } catch (Exception e) {
            showErrorMessage(e);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            if (datasource != null)
                datasource.closeDB();
        } catch (Exception e) {
            showErrorMessage(e);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            if (datasource != null)
                datasource.closeDB();
        } catch (Exception e) {
            showErrorMessage(e);
        }

        super.onDestroy();
    }

    @Override
    public void onProgressSetMessage(final String message) {
        // Appends each reported message to the on-screen list.
        listViewAdapter.add(message);
    }

    @Override
    public void onProgressIncrement() {
        // Posted to the UI thread, because the dialog may only be changed there.
        this.runOnUiThread(() -> progressDialog.incrementProgressBy(1));
    }

    @Override
    public void onProgressDone() {
        // The success line is added only when no message was listed during the run. In file mode,
        // the new file is also passed to the media scanner so it appears in the media store.
        if (listViewAdapter.isEmpty()) {
            listViewAdapter.add(getString(R.string.aminv_transfertOK));

            if(!useNetwork){
                String[] files = new String[]{newFileName};
                MediaScannerConnection.scanFile(this, files, null, null);
            }
        }

        listViewAdapter.notifyDataSetChanged();
        this.runOnUiThread(() -> progressDialog.dismiss());
    }

    @Override
    public void onProgressError(final String errorMessage) {
        // Closes out the run on the UI thread first, then shows the error dialog.
        this.runOnUiThread(() -> {
            onProgressDone();
            showErrorMessage(errorMessage);
        });
    }
}
