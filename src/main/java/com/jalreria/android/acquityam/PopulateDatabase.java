/*
 * Fills the inventory data source with 1000 generated test records per call, opening the database
 * before the inserts and closing it after them; data source errors are shown to the user as a
 * message.
 */
package com.jalreria.android.acquityam;

import android.content.Context;
import android.util.Log;

import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.MessageUtils;

public class PopulateDatabase {
    private static final String TAG = "PopulateDatabase";

    /**
     * Shared across calls, so a second call continues numbering from 1000 instead of restarting at
     * 0.
     */
    static  Integer counter = 0;

    public static void insertInventaire(Context context){

        AMInventaireDS inventaireDS= new AMInventaireDS(context);
        try {
            inventaireDS.openDB();

            // 100*10 gives 1000 records; with a fresh counter they get codes "0" through "999".
            for (int i = 0; i < 100*10; i++) {
                AMInventaireInfo inventaire = new AMInventaireInfo();
                inventaire.setCodeBarre(counter.toString());
                inventaire.setArtCodeItem(counter.toString());
                inventaire.setNom("Test " + counter.toString());
                inventaireDS.create(inventaire);

                counter +=1;
                Log.d(TAG, "insertInventaire: " + i);
            }

            inventaireDS.close();
        } catch (CxfAndroidException e) {
            MessageUtils.showErrorMessage(context, e.getMessage());
        }
    }

}
