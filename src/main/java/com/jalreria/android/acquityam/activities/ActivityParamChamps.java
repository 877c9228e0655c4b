/*
 * Lets the user choose which fields are entered for one of three entry kinds (main inventory,
 * control, or premises inventory). It shows the candidate fields as a checkable list and
 * pre-checks those found in a stored preference. OK writes the checked fields back to that
 * preference and closes, and Cancel closes without saving. The title, the candidate array and the
 * preference key all derive from the one typeInventaire value computed at the start of onCreate.
 */
package com.jalreria.android.acquityam.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.MultiSelection1LabelAdapter;
import com.jalreria.android.acquityam.data.MultiSelectionInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité Paramétrage d'un groupe de champs saisis (depuis le menu paramétrage DANS Préférences Android
 *
 */
public class ActivityParamChamps extends BaseActivity {

    /**
     * Intent extra key; its value should be one of the three title constants below, which select
     * the entry kind.
     */
    public static final String PARAM_TITLE_KEY = "keyTitle";
    public static final String PARAM_TITLE_INV = "INVENTAIRE";
    public static final String PARAM_TITLE_INVLOC = "INVLOC";
    public static final String PARAM_TITLE_CTRL = "CONTROLE";


    // Liste des champs Inventaire saisissables
    static public final int[] invChamps = {
            R.string.amsoc_label,
            R.string.ambat_label,
            R.string.amloc_etage,
            R.string.amloc_numero,
            R.string.amloc_codeGeo,
            R.string.amlot_label,
            R.string.amser_label,
            R.string.amuti_label,
            R.string.amart_codeItem,
            R.string.amart_codeAuto,
            R.string.amfap_label,
            R.string.amare_label,
            R.string.ammar_label,
            R.string.ammod_label,
            R.string.amart_codeIntern,
            R.string.amart_numSerie,
            R.string.amart_numRegroup,
            R.string.amart_largeur,
            R.string.amart_longueur,
            R.string.amart_hauteur,
            R.string.amart_matiere,
            R.string.amart_couleur,
            R.string.amart_libelle,
            R.string.amart_commentaire,
            R.string.label_caracteristiques,
    };
    // Liste des champs Controle saisissables
    static public final int[] ctrlChamps = {
            R.string.amfap_label,
            R.string.amare_label,
            R.string.amser_label,
            R.string.amuti_label,
            R.string.ammar_label,
            R.string.ammod_label,
            R.string.amart_codeIntern,
            R.string.amart_numSerie,
            R.string.amart_numRegroup,
            R.string.amart_commentaire,
            R.string.label_caracteristiques,
    };

    // Liste des champs InvLocaux saisissables
    static public final int[] invLocChamps = {
            R.string.ambat_label,
            R.string.amloc_etage,
            R.string.amloc_numero,
            R.string.amloc_codeGeo,
            R.string.amlot_label,
            R.string.label_caracteristiques,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_champs);

        //recupère le menu (trois comportements : Invent. principal, Contrôle ou Invent. de Locaux)
        final int typeInventaire = PARAM_TITLE_INV.equals(getIntent().getStringExtra(PARAM_TITLE_KEY)) ? 0 : (PARAM_TITLE_CTRL.equals(getIntent().getStringExtra(PARAM_TITLE_KEY))) ? 1 : 2;
        // typeInventaire is 0 for INVENTAIRE, 1 for CONTROLE and 2 for any other value, including
        // INVLOC or a missing extra; for example INVLOC gives 2 and the premises-inventory title.
        int resMenuTitle = typeInventaire == 0 ? R.string.btn_MenuInventaire : typeInventaire==1?R.string.btn_MenuControle: R.string.btn_MenuInvLocaux;
        setupActionBar( getString(R.string.menu_ParamFields)+"\n"+ getString(resMenuTitle));

        //récupère les champs de la saisie actuelle puis les coche dans la liste
        String liste = getPreference(typeInventaire == 0 ? "invChampsASaisir" : typeInventaire == 1 ? "ctrlChampsASaisir":"invLocChampsASaisir");
        // The OK button below writes this preference as comma-separated "resourceId=1" pairs; the
        // parsed ids are matched against the candidate array's resource ids.
        List<Integer>listeResChamps=AMUtils.getChampsASaisir(liste);

        //prépare les champs possibles à saisir dans une liste multi-sélection
        final List<MultiSelectionInfo<String>> list = new ArrayList<>();
        // Each string resource id serves as both the field's stored identifier and the source of
        // its displayed label.
        for (int resChamp:  typeInventaire == 0 ? invChamps : typeInventaire == 1 ? ctrlChamps : invLocChamps) {
            MultiSelectionInfo mSelInfo = new MultiSelectionInfo<>();
            mSelInfo.setId(resChamp);
            mSelInfo.setInfo(getString(resChamp));
            // A field is pre-checked only if its id is in the saved list; saved ids missing from
            // this array are dropped at the next save, because only list entries are written.
            mSelInfo.setSelected(listeResChamps.contains(resChamp));
            list.add(mSelInfo);
        }

        ListView uneListeViewMulti = findViewById(R.id.listeChamps);

        // Anonymous subclass; the row label is the resolved string stored in each item's info.
        final MultiSelection1LabelAdapter<String> theAdapter = new MultiSelection1LabelAdapter<String>(this, list) {
            @Override
            public String getLabel(MultiSelectionInfo<String> info) {
                return info.getInfo();
            }
        };
        uneListeViewMulti.setAdapter(theAdapter);

        CheckBox checkboxSelAll=findViewById(R.id.checkboxSelectAll);
        //l'action Select All coche ou décoche tous les éléments de la liste
        checkboxSelAll.setOnCheckedChangeListener((buttonView, isChecked)-> {
            // Overwrites every item's flag, including those the user changed one by one.
            for (MultiSelectionInfo info : list) {
                info.setSelected(isChecked);
            }
            // Redraws the rows so the checkboxes show the flags just changed.
            theAdapter.notifyDataSetChanged();
        });
        //bouton Annuler
        final Button btnCancel = findViewById(R.id.btnParamCancel);
        btnCancel.setOnClickListener(v-> {
            // Leaves the stored preference untouched.
            ActivityParamChamps.this.finish();
        });
        //bouton Valider
        final Button btnOk = findViewById(R.id.btnParamOk);
        btnOk.setOnClickListener(v-> {
            StringBuilder sb = new StringBuilder();
            for (MultiSelectionInfo<String> selInfo : list) {
                if (selInfo.isSelected()) {
                    // A comma is added only before the second and later entries, so checking ids
                    // 10 and 12 gives "10=1,12=1"; unchecked fields are omitted rather than
                    // written as "=0", and with none checked an empty string is stored.
                    sb.append(sb.length() > 0 ? "," : "").append(selInfo.getId()).append("=1");
                }
            }
            // Uses the same key that was read at start-up, so reopening the screen shows this
            // selection.
            setPreference(typeInventaire == 0 ? "invChampsASaisir" : typeInventaire==1 ? "ctrlChampsASaisir":"invLocChampsASaisir", sb.toString());
            ActivityParamChamps.this.finish();
        });
    }
}
