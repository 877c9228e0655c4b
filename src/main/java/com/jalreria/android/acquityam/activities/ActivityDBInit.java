package com.jalreria.android.acquityam.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.jalreria.android.acquityam.ActivityAppMainMenu;
import com.jalreria.android.acquityam.data.DatabaseAM;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;

public class ActivityDBInit extends BaseActivity {
    /**
     * Built with this activity, so its increment and done calls end in onProgressIncrement and
     * onProgressDone below.
     */
    private final AMProgressHandler progressHandler = new AMProgressHandler(this);

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityDBInit] onCreate");
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        // Cancelling only dismisses the dialog. The worker thread keeps running and still opens
        // the main menu.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Initialisation de la base de données...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar is indeterminate, so the single increment below shows no real fraction.
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Opening and upgrading the database run off the UI thread so the dialog can be drawn
        // meanwhile. The dialog itself is changed only through the progress callbacks.
        // The manifest keeps this screen through configuration changes, so it starts only one.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                progressHandler.increment();

                // Ouvre ou crée la base données et execute les mise à jour si nécessaire
                DatabaseAM db = DatabaseAM.getInstance(getBaseContext());
                db.executeUpdateIfNecessary();

                // lance l'activité principale
                Intent intent = new Intent(ActivityDBInit.this, ActivityAppMainMenu.class);
                // The main menu is started before finish(), so this screen does not stay behind it
                // in the back stack.
                startActivity(intent);

                AMUtils.logDebug("[ActivityDBInit] finish");

                progressHandler.done();
                finish();
            }

        });
        t.start();
    }

    @Override
    public void onProgressIncrement() {
        progressDialog.incrementProgressBy(1);
    }

    @Override
    public void onProgressDone() {
        progressDialog.dismiss();
    }


}
