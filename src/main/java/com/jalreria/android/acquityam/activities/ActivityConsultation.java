/*
 * Shows a fixed menu of list screens and opens the one the user taps. The static map pairs each
 * label string resource id with the activity class it opens. onCreate hands the map's keys to a
 * StaticListViewFragment, with this activity as its click listener. The fragment calls back
 * onListItemClick with the tapped label id, and that id is looked up in the same map to pick the
 * activity to start.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.StaticListViewFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ActivityConsultation extends BaseActivity implements StaticListViewFragment.OnListItemClickListener {

    private static final String TAG = "ActivityConsultation";

    /**
     * A LinkedHashMap keeps insertion order, so the menu shows its entries in the order of the put
     * calls below; reordering those calls reorders the menu.
     */
    private static final LinkedHashMap<Integer, Class<?>> consultationListMap;
    static {
        consultationListMap = new LinkedHashMap<>();
        consultationListMap.put(R.string.aminv_listInventaire, ActivityAMInventaireList.class);
        consultationListMap.put(R.string.amart_listArticle, ActivityAMArticleList.class);
        consultationListMap.put(R.string.amsoc_listSoc, ActivityAMSocieteList.class);
        consultationListMap.put(R.string.ambat_listBat, ActivityAMBatimentList.class);
        consultationListMap.put(R.string.amloc_listLocal, ActivityAMLocalList.class);
        consultationListMap.put(R.string.amlot_listLocalType, ActivityAMLocalTypeList.class);
        consultationListMap.put(R.string.amser_listService, ActivityAMServiceList.class);
        consultationListMap.put(R.string.amuti_listUti, ActivityAMUtilisateurList.class);
        consultationListMap.put(R.string.amgro_listGro, ActivityAMGroupeList.class);
        consultationListMap.put(R.string.amfam_listFam, ActivityAMFamilleList.class);
        consultationListMap.put(R.string.amfas_listFas, ActivityAMSousFamilleList.class);
        consultationListMap.put(R.string.amfap_listProduit, ActivityAMProduitList.class);
        consultationListMap.put(R.string.amare_listEtat, ActivityAMEtatList.class);
        consultationListMap.put(R.string.ammar_listMar, ActivityAMMarqueList.class);
        consultationListMap.put(R.string.ammod_listMod, ActivityAMModeleList.class);
        consultationListMap.put(R.string.amcua_listCaracteristiques, ActivityAMCustomAttributeList.class);
        consultationListMap.put(R.string.aminc_listInvCampagne, ActivityAMInventaireCampagneList.class);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultation_list);
        setupActionBar(R.string.btn_Consultation);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // After recreation the FragmentManager has already restored the list fragment into the
        // content container, so a new one is created and added only when none is found; without
        // this check a second fragment would be stacked on top.
        if (fragment == null) {
            // The keys are copied into a new ArrayList in map order; the fragment gets label ids
            // only and reports them back unchanged.
            fragment = StaticListViewFragment.newInstance(new ArrayList<>(consultationListMap.keySet()), this);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(android.R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onListItemClick(int labelResId) {
        Log.d(TAG, "onListItemClick: " + getString(labelResId));
        // The id comes from the fragment, which was given only this map's keys, so the lookup
        // resolves to the class registered for that label.
        Intent intent = new Intent(this, consultationListMap.get(labelResId));
        startActivity(intent);
    }
}
