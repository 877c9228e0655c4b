/*
 * Edits one inventory record, either an article or a location, and either saves it to the local
 * database or hands the entered values back to the caller. onCreate picks the mode from the "_id"
 * extra, loads or creates curData, wires each field and fills it from curData. Each field's end
 * icon opens a pick-list with startActivityForResult, and onActivityResult copies the returned
 * extras into both the form and curData. Each selected*Value field keeps the text a picker last
 * wrote, so doSaveArticle can tell hand-typed edits apart and re-check only those. On OK,
 * doSaveArticle validates field by field, looks up names in the local tables, then either updates
 * the record (possibly via a characteristics screen) or returns the values as intent extras.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMBatimentInfo;
import com.jalreria.android.acquityam.data.AMEtatDS;
import com.jalreria.android.acquityam.data.AMEtatInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMLocalTypeDS;
import com.jalreria.android.acquityam.data.AMLocalTypeInfo;
import com.jalreria.android.acquityam.data.AMMarqueDS;
import com.jalreria.android.acquityam.data.AMMarqueInfo;
import com.jalreria.android.acquityam.data.AMModeleDS;
import com.jalreria.android.acquityam.data.AMModeleInfo;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMProduitInfo;
import com.jalreria.android.acquityam.data.AMServiceDS;
import com.jalreria.android.acquityam.data.AMServiceInfo;
import com.jalreria.android.acquityam.data.AMSocieteDS;
import com.jalreria.android.acquityam.data.AMSocieteInfo;
import com.jalreria.android.acquityam.data.AMUtilisateurDS;
import com.jalreria.android.acquityam.data.AMUtilisateurInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.ArticleViewHolder;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.IAndroidExecuteParam;
import com.jalreria.android.acquityam.utils.UniqueTokenGenerator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

/**
 * Fiche d'édition d'un inventaire (article ou local)
 */
public class ActivityAMInventaireFicheEdit extends BaseActivity {

    private static final String TAG = "ActivityAMInventaireFicheEdit";
    /**
     * Company text last written by onCreate or the company picker; doSaveArticle re-validates and
     * looks up the company only when the field text differs from this value.
     */
    private String selectedSocValue;
    /**
     * Building text last written by onCreate or the building picker; compared with the field text
     * in doSaveArticle.
     */
    private String selectedBatValue;
    /**
     * Location-type text last written by onCreate or its picker; compared with the field text in
     * doSaveArticle.
     */
    private String selectedLotValue;
    /**
     * Service text last written by onCreate or its picker; validateService compares the field text
     * with it.
     */
    private String selectedSerValue;
    /**
     * User text last written by onCreate or its picker; validateUser compares the field text with
     * it.
     */
    private String selectedUtiValue;
    /**
     * Product text last written by onCreate or its picker; validateProduit compares the field text
     * with it.
     */
    private String selectedFapValue;
    /**
     * State text last written by onCreate or its picker; validateEtat compares the field text with
     * it.
     */
    private String selectedAreValue;
    /**
     * Brand text last written by onCreate or its picker; validateMarque compares the field text
     * with it.
     */
    private String selectedMarValue;
    /**
     * Model text last written by onCreate, its picker, or cleared by a brand change;
     * validateModele compares the field text with it.
     */
    private String selectedModValue;
    /**
     * True when the screen was opened with id -1 or -2, so no stored record exists. In this mode
     * code fields are hidden, required checks are skipped and doSaveArticle returns the values in
     * the result intent instead of updating the database.
     */
    private boolean bGetValues;
    /**
     * Record being edited. The pickers and the validators write into it, and doSaveArticle either
     * persists it or copies its fields into result extras.
     */
    private AMInventaireInfo curData;
    /**
     * Ids of the string resources that name the fields to enter, read from a preference that
     * depends on the record type. These ids drive field visibility, the auto-code icon, the
     * characteristics step and the required-product check.
     */
    private List<Integer> selectedChamps;

    private IAndroidExecuteParam<AMInventaireInfo> callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AMUtils.logDebug("[ActivityAMInventaireFicheEdit] onCreate");

        super.onCreate(savedInstanceState);

        // The layout must be set before any of the findViewById calls below can find the fields.
        setContentView(R.layout.am_inventaire_fiche_edit);
        // The picker values start empty; once the fields are filled from curData they are
        // overwritten with the same text the fields receive.
        selectedSocValue = "";
        selectedBatValue = "";
        selectedLotValue = "";
        selectedSerValue = "";
        selectedUtiValue = "";
        selectedFapValue = "";
        selectedAreValue = "";
        selectedMarValue = "";
        selectedModValue = "";
        bGetValues = false;
        callback = null;


        // Recherche de l'id de la fiche à afficher
        int id = getIntent().getIntExtra("_id", -3);

        // Si pas d'Id pour une raison inconnue on sort
        if (id == -3) {
            // -3 is the default passed to getIntExtra, so this branch means the caller gave no
            // "_id". The return is needed because the rest of onCreate reads curData, which stays
            // unset here.
            finish();
            return;
        }
        // Un article sans recherche préalable
        else if (id == -1) {
            // A blank record with only its type set: article for id -1, location for id -2. The
            // fields below are then filled from its default getters.
            curData = new AMInventaireInfo();
            curData.setType(AMInventaireInfo.TYPE_ARTICLE);
            // Marks value-collecting mode; the same flag is set for the location case just below.
            bGetValues = true;
        }
        // Un local sans recherche préalable
        else if (id == -2) {
            curData = new AMInventaireInfo();
            curData.setType(AMInventaireInfo.TYPE_LOCAL);
            bGetValues = true;
        }
        // Une fiche venant d'une recherche
        else {
            // Récupération des informations
            AMInventaireDS ds = new AMInventaireDS(this);
            // The database is opened only for the lookup and closed in finally, so it is closed
            // whether or not getById throws.
            try {
                ds.openDB();
                curData = ds.getById(id);
            } catch (Exception excpt) {
                // If the record cannot be loaded, the error is shown and the screen closes; the
                // return stops onCreate before curData is read.
                showErrorMessage(excpt);
                finish();
                return;
            } finally {
                try {
                    // A failure while closing shows the error and asks the activity to finish.
                    ds.closeDB();
                } catch (CxfAndroidException excpt) {
                    showErrorMessage(excpt);
                    finish();
                }
            }
        }


        // Calcul de la liste des champs à saisir
        if (curData.getType() == AMInventaireInfo.TYPE_LOCAL)
            selectedChamps = AMUtils.getChampsASaisir(getPreference("invLocChampsASaisir"));
        else
            selectedChamps = AMUtils.getChampsASaisir(getPreference("invChampsASaisir"));

        // Association des layouts aux view
        ArticleViewHolder viewHolder = new ArticleViewHolder();
        // The type label is found directly, not through showHideFieldNew, so selectedChamps has no
        // say over it.
        viewHolder.textTypeInv = findViewById(R.id.textTypeInv);
        // showHideFieldNew receives the field's label string id, its view id and selectedChamps,
        // and returns the layout. The next line makes the layout's end icon open the company
        // picker; each following pair repeats this for one code field.
        viewHolder.textLayoutSocCode = showHideFieldNew(R.string.amsoc_label, R.id.textSocCode, selectedChamps);
        viewHolder.textLayoutSocCode.setEndIconOnClickListener(view -> doSelSociete());
        viewHolder.textLayoutBatCode = showHideFieldNew(R.string.ambat_label, R.id.textBatCode, selectedChamps);
        viewHolder.textLayoutBatCode.setEndIconOnClickListener(view -> doSelBatiment());
        // Floor, number and location code all open the same distinct-values screen; only the
        // extras and the request code set in each doSel method tell them apart.
        viewHolder.textLayoutLocEtage = showHideFieldNew(R.string.amloc_etage, R.id.textLocEtage, selectedChamps);
        viewHolder.textLayoutLocEtage.setEndIconOnClickListener(view -> doSelLocalEtage());
        viewHolder.textLayoutLocNumero = showHideFieldNew(R.string.amloc_numero, R.id.textLocNumero, selectedChamps);
        viewHolder.textLayoutLocNumero.setEndIconOnClickListener(view -> doSelLocalNumero());
        viewHolder.textLayoutLocCodeGeo = showHideFieldNew(R.string.amloc_codeGeo, R.id.textLocCodeGeo, selectedChamps);
        viewHolder.textLayoutLocCodeGeo.setEndIconOnClickListener(view -> doSelLocalCodeGeo());
        viewHolder.textLayoutLocType = showHideFieldNew(R.string.amlot_label, R.id.textLocType, selectedChamps);
        viewHolder.textLayoutLocType.setEndIconOnClickListener(view -> doSelLocalType());
        viewHolder.textLayoutSerCode = showHideFieldNew(R.string.amser_label, R.id.textSerCode, selectedChamps);
        viewHolder.textLayoutSerCode.setEndIconOnClickListener(view -> doSelService());
        viewHolder.textLayoutUtiCode = showHideFieldNew(R.string.amuti_label, R.id.textUtiCode, selectedChamps);
        viewHolder.textLayoutUtiCode.setEndIconOnClickListener(view -> doSelUtilisateur());
        // The code item layout is looked up directly instead of through showHideFieldNew, so its
        // visibility is decided later in onCreate. requireNonNull throws if the layout holds no
        // EditText.
        viewHolder.textLayoutArtCodeItem = findViewById(R.id.textArtCodeItem);
        Objects.requireNonNull(viewHolder.textLayoutArtCodeItem.getEditText()).addTextChangedListener(new AMInputTextWatcher(viewHolder.textLayoutArtCodeItem.getEditText()));

        // Assignation du Code Item automatique
        viewHolder.textLayoutArtCodeItem.setStartIconOnClickListener(view -> assignCodeItemAuto());
        // The start icon that generates an automatic code appears only when amart_codeAuto is in
        // selectedChamps.
        viewHolder.textLayoutArtCodeItem.setStartIconVisible(selectedChamps.contains(R.string.amart_codeAuto));

        // Code article masqué en saisie rafale
        String stSourceActivity = getIntent().getStringExtra("SOURCE_ACTIVITY");
        // The literal comes first in the comparison so a missing SOURCE_ACTIVITY extra (null)
        // simply fails the test. When the caller is the rapid-entry screen, the code item field is
        // hidden.
        if ("ActivityInventaireSaisieRafale".equals(stSourceActivity))
            viewHolder.textLayoutArtCodeItem.setVisibility(View.GONE);

        viewHolder.textLayoutFapCode = showHideFieldNew(R.string.amfap_label, R.id.textFapCode, selectedChamps);
        viewHolder.textLayoutFapCode.setEndIconOnClickListener(view -> doSelProduit());
        viewHolder.textLayoutAreCode = showHideFieldNew(R.string.amare_label, R.id.textAreCode, selectedChamps);
        viewHolder.textLayoutAreCode.setEndIconOnClickListener(view -> doSelEtat());
        viewHolder.textLayoutMarCode = showHideFieldNew(R.string.ammar_label, R.id.textMarCode, selectedChamps);
        viewHolder.textLayoutMarCode.setEndIconOnClickListener(view -> doSelMarque());
        viewHolder.textLayoutModCode = showHideFieldNew(R.string.ammod_label, R.id.textModCode, selectedChamps);
        viewHolder.textLayoutModCode.setEndIconOnClickListener(view -> doSelModele());
        viewHolder.textLayoutArtCodeInterne = showHideFieldNew(R.string.amart_codeIntern, R.id.textArtCodeInterne, selectedChamps);
        viewHolder.textLayoutArtNumSerie = showHideFieldNew(R.string.amart_numSerie, R.id.textArtNumSerie, selectedChamps);
        viewHolder.textLayoutArtNumRegroup = showHideFieldNew(R.string.amart_numRegroup, R.id.textArtNumRegroup, selectedChamps);
        viewHolder.textLayoutArtLargeur = showHideFieldNew(R.string.amart_largeur, R.id.textArtLargeur, selectedChamps);
        // The three dimension fields get a DecimalTextWatcher; doSaveArticle reads their text back
        // through AMUtils.parseStringToDouble.
        Objects.requireNonNull(viewHolder.textLayoutArtLargeur.getEditText()).addTextChangedListener(new DecimalTextWatcher());
        viewHolder.textLayoutArtLongueur = showHideFieldNew(R.string.amart_longueur, R.id.textArtLongueur, selectedChamps);
        Objects.requireNonNull(viewHolder.textLayoutArtLongueur.getEditText()).addTextChangedListener(new DecimalTextWatcher());
        viewHolder.textLayoutArtHauteur = showHideFieldNew(R.string.amart_hauteur, R.id.textArtHauteur, selectedChamps);
        Objects.requireNonNull(viewHolder.textLayoutArtHauteur.getEditText()).addTextChangedListener(new DecimalTextWatcher());
        viewHolder.textLayoutArtMatiere = showHideFieldNew(R.string.amart_matiere, R.id.textArtMatiere, selectedChamps);
        // setFilters replaces the EditText's filter array with AllCaps only, so material, colour
        // and label are typed in upper case.
        viewHolder.textLayoutArtMatiere.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        viewHolder.textLayoutArtCouleur = showHideFieldNew(R.string.amart_couleur, R.id.textArtCouleur, selectedChamps);
        viewHolder.textLayoutArtCouleur.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        viewHolder.textLayoutArtLibelle = showHideFieldNew(R.string.amart_libelle, R.id.textArtLibelle, selectedChamps);
        viewHolder.textLayoutArtLibelle.getEditText().setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // The comment field keeps its default filters; it is copied as typed in doSaveArticle.
        viewHolder.textLayoutArtCommentaire = showHideFieldNew(R.string.amart_commentaire, R.id.textArtCommentaire, selectedChamps);

        // Désactivation de l'icone de fin du code article
        viewHolder.textLayoutArtCodeItem.setEndIconActivated(false);
        // The code item gets no end icon, unlike the other code fields, which open a picker from
        // theirs.
        viewHolder.textLayoutArtCodeItem.setEndIconMode(TextInputLayout.END_ICON_NONE);

        // Masquage du bouton Identique
        findViewById(R.id.btnArtIdem).setVisibility(View.GONE);

        // Le code article est masqué pour un local ou pour l'inventaire libre
        if (curData.getType() == AMInventaireInfo.TYPE_LOCAL || bGetValues)
            viewHolder.textLayoutArtCodeItem.setVisibility(View.GONE);

        // Si Inventaire Libre
        if (curData.getType() == AMInventaireInfo.TYPE_ARTICLE && bGetValues) {
            // Free article inventory hides the company, building, location and serial-number
            // fields. They are still filled below and still read by doSaveArticle.
            viewHolder.textLayoutSocCode.setVisibility(View.GONE);
            viewHolder.textLayoutBatCode.setVisibility(View.GONE);
            viewHolder.textLayoutLocEtage.setVisibility(View.GONE);
            viewHolder.textLayoutLocNumero.setVisibility(View.GONE);
            viewHolder.textLayoutLocCodeGeo.setVisibility(View.GONE);
            viewHolder.textLayoutLocType.setVisibility(View.GONE);
            viewHolder.textLayoutArtNumSerie.setVisibility(View.GONE);
        }

        // The view holder is kept as the root view's tag. Every other method gets it back from
        // there with a cast, so this must be set before any listener or result can run.
        getWindow().getDecorView().getRootView().setTag(viewHolder);


        // Valorisation des champs de saisie
        // Type Inventaire
        viewHolder.textTypeInv.setText(curData.getType() == AMInventaireInfo.TYPE_LOCAL ? getString(R.string.amtypeInvLoc_label) : getString(R.string.amtypeInvArt_label));

        // SOC_CB
        Objects.requireNonNull(viewHolder.textLayoutSocCode.getEditText()).setText(curData.getSocForView());
        // The picker value is set from the same getter as the field text, so right after opening
        // the two are equal and saving without edits skips the company lookup. The same pairing
        // follows for building, location type, service, user, product, state, brand and model.
        selectedSocValue = curData.getSocForView();

        // BAT_CB
        Objects.requireNonNull(viewHolder.textLayoutBatCode.getEditText()).setText(curData.getBatForView());
        selectedBatValue = curData.getBatForView();

        // LOC_ETAGE
        Objects.requireNonNull(viewHolder.textLayoutLocEtage.getEditText()).setText(curData.getLocEtage());

        // LOC_NUMERO
        Objects.requireNonNull(viewHolder.textLayoutLocNumero.getEditText()).setText(curData.getLocNumero());

        // LOC_CODE_GEO
        Objects.requireNonNull(viewHolder.textLayoutLocCodeGeo.getEditText()).setText(curData.getLocCodeGeo());

        // LOT_CB
        Objects.requireNonNull(viewHolder.textLayoutLocType.getEditText()).setText(curData.getLotForView());
        // Location type is shown through getLotForView and tracked in selectedLotValue for the
        // same change test as company and building.
        selectedLotValue = curData.getLotForView();

        // SER_CB
        Objects.requireNonNull(viewHolder.textLayoutSerCode.getEditText()).setText(curData.getSerForView());
        selectedSerValue = curData.getSerForView();

        // UTI_CB
        Objects.requireNonNull(viewHolder.textLayoutUtiCode.getEditText()).setText(curData.getUtiForView());
        selectedUtiValue = curData.getUtiForView();

        // ART_CODE_ITEM
        Objects.requireNonNull(viewHolder.textLayoutArtCodeItem.getEditText()).setText(curData.getArtCodeItem());

        // FAP
        Objects.requireNonNull(viewHolder.textLayoutFapCode.getEditText()).setText(curData.getFapForView());
        selectedFapValue = curData.getFapForView();

        // ARE
        Objects.requireNonNull(viewHolder.textLayoutAreCode.getEditText()).setText(curData.getAreForView());
        selectedAreValue = curData.getAreForView();

        // MAR
        Objects.requireNonNull(viewHolder.textLayoutMarCode.getEditText()).setText(curData.getMarForView());
        selectedMarValue = curData.getMarForView();

        // MOD
        Objects.requireNonNull(viewHolder.textLayoutModCode.getEditText()).setText(curData.getModForView());
        selectedModValue = curData.getModForView();


        // ART_CODE_INTERNE
        Objects.requireNonNull(viewHolder.textLayoutArtCodeInterne.getEditText()).setText(curData.getArtCodeInterne());

        // ART_NUM_SERIE
        Objects.requireNonNull(viewHolder.textLayoutArtNumSerie.getEditText()).setText(curData.getArtNumSerie());

        // ART_NUM_REGROUP
        Objects.requireNonNull(viewHolder.textLayoutArtNumRegroup.getEditText()).setText(curData.getArtNumRegroup());

        // ART_LARGEUR
        Objects.requireNonNull(viewHolder.textLayoutArtLargeur.getEditText()).setText(String.valueOf(curData.getArtLargeur()));

        // ART_LONGUEUR
        Objects.requireNonNull(viewHolder.textLayoutArtLongueur.getEditText()).setText(String.valueOf(curData.getArtLongueur()));

        // ART_HAUTEUR
        Objects.requireNonNull(viewHolder.textLayoutArtHauteur.getEditText()).setText(String.valueOf(curData.getArtHauteur()));

        // ART_MATIERE
        Objects.requireNonNull(viewHolder.textLayoutArtMatiere.getEditText()).setText(curData.getArtMatiere());

        // ART_COULEUR
        Objects.requireNonNull(viewHolder.textLayoutArtCouleur.getEditText()).setText(curData.getArtCouleur());

        // ART_LIBELLE
        Objects.requireNonNull(viewHolder.textLayoutArtLibelle.getEditText()).setText(curData.getArtLibelle());

        // COMMENTAIRE
        Objects.requireNonNull(viewHolder.textLayoutArtCommentaire.getEditText()).setText(curData.getCommentaire());

        // Title de la page
        String title = bGetValues ? getString(R.string.aminv_titreModifLOT) + " " + (curData.getType() == AMInventaireInfo.TYPE_LOCAL ?
                getString(R.string.amtypeInvLoc_label) : getString(R.string.amtypeInvArt_label)) :
                getString(R.string.aminv_titreEdit) + " " + (curData.getType() == AMInventaireInfo.TYPE_LOCAL ? getString(R.string.amtypeInvLoc_label) :
                        getString(R.string.amtypeInvArt_label)) + " " + (curData.getType() == AMInventaireInfo.TYPE_LOCAL ? curData.getLocCodeGeo() :
                        curData.getArtCodeItem());
        setupActionBar(title);


        // Actions des boutons Ok/Cancel
        findViewById(R.id.btnAMInvFicheOk).setOnClickListener(v -> doSaveArticle());
        findViewById(R.id.btnAMInvFicheCancel).setOnClickListener(v -> finish());
    }


    /**
     * On passe à la sélection de société
     */
    protected void doSelSociete() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelSociete: doSelSociete");
        Intent intent = new Intent(this, ActivityAMSocieteList.class);
        // Request code 1; onActivityResult copies the chosen company's code, name and isNew into
        // curData.
        startActivityForResult(intent, 1);
    }


    /**
     * On passe à la sélection de bâtiments
     */
    protected void doSelBatiment() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelBatiment: doSelBatiment");
        Intent intent = new Intent(this, ActivityAMBatimentList.class);
        // Request code 2; a building chosen here also clears the floor, number, location code and
        // location type.
        startActivityForResult(intent, 2);
    }

    /**
     * On passe à la saisie des étages (pour contrôle)
     */
    protected void doSelLocalEtage() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelLocalEtage: doSelLocalEtage");
        Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
        // The title is passed as a string resource id and fieldName names the column whose values
        // are listed; the floor result comes back under request code 3.
        intent.putExtra("titre", R.string.amloc_etage);
        intent.putExtra("fieldName", "inv_locEtage");
        startActivityForResult(intent, 3);
    }


    /**
     * On passe à la saisie des numeros (pour contrôle)
     */
    protected void doSelLocalNumero() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelLocalNumero: doSelLocalNumero");
        Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
        intent.putExtra("titre", R.string.amloc_numero);
        // Same distinct-values screen as the floor, asked for the number column; the result comes
        // back under request code 4.
        intent.putExtra("fieldName", "inv_locNumero");
        startActivityForResult(intent, 4);
    }


    /**
     * On passe à la saisie des Code local (pour contrôle)
     */
    protected void doSelLocalCodeGeo() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelLocalCodeGeo: doSelLocalCodeGeo");
        Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
        intent.putExtra("titre", R.string.amloc_codeGeo);
        // Same distinct-values screen, asked for the location-code column; the result comes back
        // under request code 5.
        intent.putExtra("fieldName", "inv_locCodeGeo");
        startActivityForResult(intent, 5);
    }

    /**
     * On passe à la sélection de types d'emplacements
     */
    protected void doSelLocalType() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelLocalType: doSelLocalType");
        Intent intent = new Intent(this, ActivityAMLocalTypeList.class);
        // Request code 6; the chosen type's code, name and isNew go into curData.
        startActivityForResult(intent, 6);
    }

    /**
     * On passe à la sélection de services
     */
    protected void doSelService() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelService: doSelService");
        Intent intent = new Intent(this, ActivityAMServiceList.class);

        // The list is filtered on ser_societe only when curData holds a non-blank company name.
        // That name changes through the company picker or the lookup in doSaveArticle, not through
        // text typed into the field.
        if (curData.getSocNom() != null && curData.getSocNom().trim().length() > 0) {
            intent.putExtra("filterField", "ser_societe");
            intent.putExtra("filterValue", curData.getSocNom());
        }
        // Request code 7; the chosen service's code, name and isNew go into curData.
        startActivityForResult(intent, 7);
    }


    /**
     * On passe à la sélection des utilisateurs
     */
    protected void doSelUtilisateur() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelUtilisateur: doSelUtilisateur");
        Intent intent = new Intent(this, ActivityAMUtilisateurList.class);
        // Request code 8; the chosen user's code, last name, first name and isNew go into curData.
        startActivityForResult(intent, 8);
    }


    /**
     * On passe à la sélection de produits
     */
    protected void doSelProduit() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelProduit: doSelProduit");
        Intent intent = new Intent(this, ActivityAMProduitList.class);
        // Request code 11; the result carries the product and its group, family and sub-family.
        startActivityForResult(intent, 11);
    }


    /**
     * On passe à la sélection d'états
     */
    protected void doSelEtat() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelEtat: doSelEtat");
        Intent intent = new Intent(this, ActivityAMEtatList.class);
        // Request code 12; the chosen state's code, name and isNew go into curData.
        startActivityForResult(intent, 12);
    }


    /**
     * On passe à la sélection de marques
     */
    protected void doSelMarque() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelMarque: doSelMarque");
        Intent intent = new Intent(this, ActivityAMMarqueList.class);
        // Request code 13; onActivityResult clears the model when the chosen brand differs from
        // the current field text.
        startActivityForResult(intent, 13);
    }


    /**
     * On passe à la sélection de modeles
     */
    protected void doSelModele() {
        Log.d("ActivityAMInventaireFicheEdit", "doSelModele: doSelModele");

        // A model can only be picked once curData holds a brand code. A null or blank code shows
        // an error and opens nothing. That code comes from the brand picker or from validateMarque
        // during a save, not from typing.
        if (curData.getMarCB() == null || curData.getMarCB().trim().length() == 0) {
            showErrorMessage(R.string.ammar_sansModele);
            return;
        }

        Intent intent = new Intent(this, ActivityAMModeleList.class);
        // The model list is filtered on mod_marqueCB with the current brand code; the result comes
        // back under request code 18.
        intent.putExtra("filterField", "mod_marqueCB");
        intent.putExtra("filterValue", curData.getMarCB());
        startActivityForResult(intent, 18);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Valeur de retour de la société
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelSociete");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                // The display text goes into the picker value and the field together, so a later
                // save sees no change and trusts the codes stored here.
                selectedSocValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutSocCode.getEditText()).setText(selectedSocValue);
                curData.setSocCB(data.getStringExtra("soc_cb"));
                curData.setSocNom(data.getStringExtra("soc_nom"));
                // When the extra is absent, getIntExtra yields the default 0.
                curData.setSocIsNew(data.getIntExtra("soc_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutSocCode.getEditText());
            }
        }
        // Valeur de retour du bâtiment
        else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelBatiment");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedBatValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutBatCode.getEditText()).setText(selectedBatValue);
                curData.setBatCB(data.getStringExtra("bat_cb"));
                curData.setBatNom(data.getStringExtra("bat_nom"));
                curData.setBatIsNew(data.getIntExtra("bat_isNew", 0));

                // Suppression des valeurs correspondant aux dernieres sélection
                Objects.requireNonNull(viewHolder.textLayoutLocEtage.getEditText()).setText(null);
                curData.setLocEtage(null);
                Objects.requireNonNull(viewHolder.textLayoutLocNumero.getEditText()).setText(null);
                curData.setLocNumero(null);
                Objects.requireNonNull(viewHolder.textLayoutLocCodeGeo.getEditText()).setText(null);
                curData.setLocCodeGeo(null);
                Objects.requireNonNull(viewHolder.textLayoutLocType.getEditText()).setText(null);
                curData.setLotCB(null);
                curData.setLotNom(null);
                curData.setLotIsNew(0);

                moveFocusOnNextField(viewHolder.textLayoutBatCode.getEditText());
            }
        }
        // Valeur de retour du local etage
        else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelLocalEtage");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                // Location values return only "amRetValue", which serves as both the shown text
                // and the value stored in curData.
                Objects.requireNonNull(viewHolder.textLayoutLocEtage.getEditText()).setText(data.getStringExtra("amRetValue"));
                curData.setLocEtage(data.getStringExtra("amRetValue"));
                moveFocusOnNextField(viewHolder.textLayoutLocEtage.getEditText());
            }
        }
        // Valeur de retour du local numero
        else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelLocalNumero");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                Objects.requireNonNull(viewHolder.textLayoutLocNumero.getEditText()).setText(data.getStringExtra("amRetValue"));
                curData.setLocNumero(data.getStringExtra("amRetValue"));
                moveFocusOnNextField(viewHolder.textLayoutLocNumero.getEditText());
            }
        }
        // Valeur de retour du local code geo
        else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelLocalCodeGeo");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                Objects.requireNonNull(viewHolder.textLayoutLocCodeGeo.getEditText()).setText(data.getStringExtra("amRetValue"));
                curData.setLocCodeGeo(data.getStringExtra("amRetValue"));
                moveFocusOnNextField(viewHolder.textLayoutLocCodeGeo.getEditText());
            }
        }
        // Valeur de retour du type d'emplacement
        else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelLocalType");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedLotValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutLocType.getEditText()).setText(selectedLotValue);
                curData.setLotCB(data.getStringExtra("lot_cb"));
                curData.setLotNom(data.getStringExtra("lot_nom"));
                curData.setLotIsNew(data.getIntExtra("lot_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutLocType.getEditText());
            }
        }
        // Valeur de retour du service
        else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelService");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedSerValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutSerCode.getEditText()).setText(selectedSerValue);
                curData.setSerCB(data.getStringExtra("ser_cb"));
                curData.setSerNom(data.getStringExtra("ser_nom"));
                curData.setSerIsNew(data.getIntExtra("ser_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutSerCode.getEditText());
            }
        }
        // Valeur de retour de l'utilisateur
        else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelUtilisateur");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedUtiValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutUtiCode.getEditText()).setText(selectedUtiValue);
                curData.setUtiCB(data.getStringExtra("uti_cb"));
                curData.setUtiNom(data.getStringExtra("uti_nom"));
                curData.setUtiPrenom(data.getStringExtra("uti_prenom"));
                curData.setUtiIsNew(data.getIntExtra("uti_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutUtiCode.getEditText());
            }
        }
        // Valeur de retour du produit
        else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelProduit");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedFapValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutFapCode.getEditText()).setText(selectedFapValue);
                // A product result carries its whole hierarchy: group, family, sub-family and
                // product, each with code, name and isNew.
                curData.setGroCB(data.getStringExtra("fap_groupeCB"));
                curData.setGroNom(data.getStringExtra("fap_groupe"));
                curData.setGroIsNew(data.getIntExtra("fap_groupeIsNew", 0));
                curData.setFamCB(data.getStringExtra("fap_familleCB"));
                curData.setFamNom(data.getStringExtra("fap_famille"));
                curData.setFamIsNew(data.getIntExtra("fap_familleIsNew", 0));
                curData.setFasCB(data.getStringExtra("fap_sousfamilleCB"));
                curData.setFasNom(data.getStringExtra("fap_sousfamille"));
                curData.setFasIsNew(data.getIntExtra("fap_sousfamilleIsNew", 0));
                curData.setFapCB(data.getStringExtra("fap_cb"));
                curData.setFapNom(data.getStringExtra("fap_nom"));
                curData.setFapIsNew(data.getIntExtra("fap_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutFapCode.getEditText());
            }
        }
        // Valeur de retour de l'état
        else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelUtilisateur");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedAreValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutAreCode.getEditText()).setText(selectedAreValue);
                curData.setAreCB(data.getStringExtra("are_cb"));
                curData.setAreNom(data.getStringExtra("are_nom"));
                curData.setAreIsNew(data.getIntExtra("are_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutAreCode.getEditText());
            }
        }
        // Valeur de retour de la marque
        else if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelMarque");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                // The previous brand is read from the field text. Choosing the same brand again
                // changes nothing except focus, so the model and the stored brand data are kept.
                String previousStoredMarque = Objects.requireNonNull(viewHolder.textLayoutMarCode.getEditText()).getText().toString();
                String newMarqueSelected = data.getStringExtra("amRetValue");

                // Si la marque change, le modèle est réinitialisé
                if (!newMarqueSelected.equals(previousStoredMarque)) {
                    selectedMarValue = data.getStringExtra("amRetValue");
                    Objects.requireNonNull(viewHolder.textLayoutMarCode.getEditText()).setText(selectedMarValue);
                    curData.setMarCB(data.getStringExtra("mar_cb"));
                    curData.setMarNom(data.getStringExtra("mar_nom"));
                    curData.setMarIsNew(data.getIntExtra("mar_isNew", 0));
                    // A new brand empties the model in its picker value, in curData and in the
                    // form, since the old model may not belong to the new brand.
                    selectedModValue = "";
                    curData.setModCB(null);
                    curData.setModNom(null);
                    curData.setModIsNew(0);
                    Objects.requireNonNull(viewHolder.textLayoutModCode.getEditText()).setText("");
                }

                moveFocusOnNextField(viewHolder.textLayoutMarCode.getEditText());
            }
        }
        // Valeur de retour du modèle
        else if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from doSelModele");
                ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
                selectedModValue = data.getStringExtra("amRetValue");
                Objects.requireNonNull(viewHolder.textLayoutModCode.getEditText()).setText(selectedModValue);
                curData.setModCB(data.getStringExtra("mod_cb"));
                curData.setModNom(data.getStringExtra("mod_nom"));
                curData.setModIsNew(data.getIntExtra("mod_isNew", 0));
                moveFocusOnNextField(viewHolder.textLayoutModCode.getEditText());
            }
        }
        // Retour de la saisie des caractéristiques
        else if (requestCode == 19) {
            // Request code 19 is launched by doSaveArticle after the record has been updated. On
            // OK the success is passed on and this screen closes; on cancel the screen stays open
            // with the update already saved.
            if (resultCode == RESULT_OK) {
                Log.d("ActivityAMInventaireFicheEdit", "onActivityResult: ok from saisie caracteristiques");
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    /**
     * On enregistre le résultat
     */
    private boolean doSaveArticle() {

        // Récupération des vues
        ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();

        // Vérification du local saisi
        if (!bGetValues) {
            // A location code is required unless values are only being collected. This check runs
            // before anything is written to curData. Later failures return false with the fields
            // handled so far already changed in curData.
            if (Objects.requireNonNull(viewHolder.textLayoutLocCodeGeo.getEditText()).getText().length() == 0) {
                showErrorMessage(R.string.amloc_codeGeoObligatoire);
                viewHolder.textLayoutLocCodeGeo.getEditText().requestFocus();
                return false;
            }
        }

        // Recherche de la valeur de la société
        String InputValue = viewHolder.textLayoutSocCode.getEditText().getText().toString();

        // Traitement de la société
        if (!isEqual(selectedSocValue, InputValue)) {
            // Reached only when the field text differs from the last picked value. Empty text
            // clears the code and resets the picker value. Any other text must start with "SOC",
            // or the save stops with focus on the field.
            if (isVide(InputValue)) {
                InputValue = null;
                selectedSocValue = "";
            } else if (!InputValue.startsWith("SOC")) {
                showErrorMessage(R.string.amsoc_invalidCode);
                viewHolder.textLayoutSocCode.getEditText().requestFocus();
                return false;
            }

            // The typed code replaces the stored one, and the name and isNew are reset before the
            // lookup. For example, typing SOC42 sets the code to SOC42 and the name to null; if
            // soc_cb SOC42 exists, its name and isNew are copied, and if not, the name stays null.
            curData.setSocCB(InputValue);
            curData.setSocNom(null);
            curData.setSocIsNew(0);

            if (!isVide(InputValue))
                try {
                    AMSocieteDS ds = new AMSocieteDS(this);
                    ds.openDB();
                    AMSocieteInfo soc = ds.getByField("soc_cb", InputValue);
                    ds.closeDB();
                    if (soc != null) {
                        curData.setSocNom(soc.getNom());
                        curData.setSocIsNew(soc.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
        }

        // Recherche de la valeur du batiment
        InputValue = viewHolder.textLayoutBatCode.getEditText().getText().toString();

        // Traitement du bâtiment
        if (!isEqual(selectedBatValue, InputValue)) {
            // Same rules as the company, with the "BAT" prefix and a lookup on bat_cb.
            if (isVide(InputValue)) {
                InputValue = null;
                selectedBatValue = "";
            } else if (!InputValue.startsWith("BAT")) {
                showErrorMessage(R.string.ambat_invalidCode);
                viewHolder.textLayoutBatCode.getEditText().requestFocus();
                return false;
            }

            // The code is written even when the lookup below finds nothing; only the name and
            // isNew depend on the lookup.
            curData.setBatCB(InputValue);
            curData.setBatNom(null);
            curData.setBatIsNew(0);

            if (!isVide(InputValue))
                try {
                    AMBatimentDS ds = new AMBatimentDS(this);
                    ds.openDB();
                    AMBatimentInfo bat = ds.getByField("bat_cb", InputValue);
                    ds.closeDB();
                    if (bat != null) {
                        curData.setBatNom(bat.getNom());
                        curData.setBatIsNew(bat.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
        }


        // Recupération des valeurs de descriptive d'emplacement
        curData.setLocEtage(Objects.requireNonNull(viewHolder.textLayoutLocEtage.getEditText()).getText().toString());
        curData.setLocCodeGeo(Objects.requireNonNull(viewHolder.textLayoutLocCodeGeo.getEditText()).getText().toString());
        curData.setLocNumero(Objects.requireNonNull(viewHolder.textLayoutLocNumero.getEditText()).getText().toString());

        // Recherche de la valeur du type de local
        InputValue = Objects.requireNonNull(viewHolder.textLayoutLocType.getEditText()).getText().toString();

        // Traitement du type de local
        if (!isEqual(selectedLotValue, InputValue)) {
            // Same rules as the company, with the "LOT" prefix and a lookup on lot_cb in the
            // location-type table.
            if (isVide(InputValue)) {
                InputValue = null;
                selectedLotValue = "";
            } else if (!InputValue.startsWith("LOT")) {
                showErrorMessage(R.string.amlot_invalidCode);
                viewHolder.textLayoutLocType.getEditText().requestFocus();
                return false;
            }

            curData.setLotCB(InputValue);
            curData.setLotNom(null);
            curData.setLotIsNew(0);

            if (!isVide(InputValue))
                try {
                    AMLocalTypeDS ds = new AMLocalTypeDS(this);
                    ds.openDB();
                    AMLocalTypeInfo lot = ds.getByField("lot_cb", InputValue);
                    ds.closeDB();
                    if (lot != null) {
                        curData.setLotNom(lot.getNom());
                        curData.setLotIsNew(lot.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
        }

        // Verification du code article
        // On accepte l'absence du code article pour l'inventaire libre
        if (!bGetValues && curData.getType() != AMInventaireInfo.TYPE_LOCAL) {
            // The code item is required only for a stored article record. A location, or
            // value-collecting mode, may leave it empty.
            if (Objects.requireNonNull(viewHolder.textLayoutArtCodeItem.getEditText()).getText().length() == 0) {
                showErrorMessage(R.string.amart_codeItemObligatoire);
                viewHolder.textLayoutArtCodeItem.getEditText().requestFocus();
                return false;
            }
        }

        // Validation service
        if (!validateService(viewHolder))
            return false;

        // Validation utilisateur
        if (!validateUser(viewHolder))
            return false;

        // Code article
        curData.setArtCodeItem(viewHolder.textLayoutArtCodeItem.getEditText().getText().toString());


        // Validation produit
        if (!validateProduit(viewHolder))
            return false;

        // Validation Etat
        if (!validateEtat(viewHolder))
            return false;

        // Validation Marque
        if (!validateMarque(viewHolder))
            return false;

        // Validation Modele
        if (!validateModele(viewHolder))
            return false;


        // Recupération des valeurs de descriptive d'article
        curData.setArtCodeInterne(viewHolder.textLayoutArtCodeInterne.getEditText().getText().toString());
        // The article's descriptive fields are copied as typed. Each dimension is parsed with 0.0
        // passed as the fallback value.
        curData.setArtNumSerie(viewHolder.textLayoutArtNumSerie.getEditText().getText().toString());
        curData.setArtNumRegroup(viewHolder.textLayoutArtNumRegroup.getEditText().getText().toString());
        curData.setArtLargeur(AMUtils.parseStringToDouble(Objects.requireNonNull(viewHolder.textLayoutArtLargeur.getEditText()).getText().toString(), 0.0));
        curData.setArtLongueur(AMUtils.parseStringToDouble(Objects.requireNonNull(viewHolder.textLayoutArtLongueur.getEditText()).getText().toString(), 0.0));
        curData.setArtHauteur(AMUtils.parseStringToDouble(viewHolder.textLayoutArtHauteur.getEditText().getText().toString(), 0.0));
        curData.setArtMatiere(viewHolder.textLayoutArtMatiere.getEditText().getText().toString());
        curData.setArtCouleur(viewHolder.textLayoutArtCouleur.getEditText().getText().toString());
        curData.setArtLibelle(viewHolder.textLayoutArtLibelle.getEditText().getText().toString());
        curData.setCommentaire(viewHolder.textLayoutArtCommentaire.getEditText().getText().toString());
        // Every save that gets this far sets the transfer status to STATUT_NON_TRANSFERE, whatever
        // it was before.
        curData.setStatutTransfert(AMInventaireInfo.STATUT_NON_TRANSFERE);


        // Validation en base
        if (!bGetValues) {
            // A database update happens only for a record loaded by id. In the -1 and -2 modes
            // nothing is written here.
            AMInventaireDS ds = new AMInventaireDS(this);
            try {
                ds.openDB();
                ds.update(curData);
            } catch (Exception e) {
                // An update failure shows the error and keeps the screen open. The finally block
                // still closes the database, and a close failure is only shown.
                showErrorMessage(e);
                return false;
            } finally {
                try {
                    ds.closeDB();
                } catch (CxfAndroidException e) {
                    showErrorMessage(e);
                }
            }

            // Saisie des caractéristiques si besoin
            if (selectedChamps.contains(R.string.label_caracteristiques)) {
                // When characteristics are among the fields to enter, the matching screen opens
                // with request code 19 and this method returns false without finishing. The screen
                // closes later, when onActivityResult gets OK for code 19.
                if (curData.getType() == AMInventaireInfo.TYPE_LOCAL) {
                    Intent intent = new Intent(this, ActivityInventaireSaisieCaracteristiquesLocal.class);
                    intent.putExtra("loc_code_geo", curData.getLocCodeGeo());
                    intent.putExtra("lot_cb", curData.getLotCB());
                    startActivityForResult(intent, 19);
                    return false;
                } else {
                    Intent intent = new Intent(this, ActivityInventaireSaisieCaracteristiquesArticle.class);
                    // The article characteristics screen receives the code item and the whole
                    // product hierarchy taken from curData after validation, plus "from" set to
                    // "edit".
                    intent.putExtra("inv_artCodeItem", curData.getArtCodeItem());
                    intent.putExtra("inv_groCB", curData.getGroCB());
                    intent.putExtra("inv_famCB", curData.getFamCB());
                    intent.putExtra("inv_fasCB", curData.getFasCB());
                    intent.putExtra("inv_fapCB", curData.getFapCB());
                    intent.putExtra("from", "edit");
                    startActivityForResult(intent, 19);
                    return false;
                }
            } else {
                // The success result has no data; the caller only learns that the stored record
                // changed.
                setResult(RESULT_OK);
            }

        } else {
            // In value-collecting mode nothing is stored. Each reference whose code is non-null is
            // returned as inv_* extras with its code, name and isNew, so the caller can tell unset
            // references from set ones.
            Intent intent = new Intent();

            if (curData.getSocCB() != null) {
                intent.putExtra("inv_socCB", curData.getSocCB());
                intent.putExtra("inv_socNom", curData.getSocNom());
                intent.putExtra("inv_socIsNew", curData.getSocIsNew());
            }

            if (curData.getSerCB() != null) {
                intent.putExtra("inv_serCB", curData.getSerCB());
                intent.putExtra("inv_serNom", curData.getSerNom());
                intent.putExtra("inv_serIsNew", curData.getSerIsNew());
            }

            if (curData.getUtiCB() != null) {
                intent.putExtra("inv_utiCB", curData.getUtiCB());
                intent.putExtra("inv_utiNom", curData.getUtiNom());
                intent.putExtra("inv_utiPrenom", curData.getUtiPrenom());
                intent.putExtra("inv_utiIsNew", curData.getUtiIsNew());
            }

            if (curData.getGroCB() != null) {
                intent.putExtra("inv_groCB", curData.getGroCB());
                intent.putExtra("inv_groNom", curData.getGroNom());
                intent.putExtra("inv_groIsNew", curData.getGroIsNew());
            }

            if (curData.getFamCB() != null) {
                intent.putExtra("inv_famCB", curData.getFamCB());
                intent.putExtra("inv_famNom", curData.getFamNom());
                intent.putExtra("inv_famIsNew", curData.getFamIsNew());
            }

            if (curData.getFasCB() != null) {
                intent.putExtra("inv_fasCB", curData.getFasCB());
                intent.putExtra("inv_fasNom", curData.getFasNom());
                intent.putExtra("inv_fasIsNew", curData.getFasIsNew());
            }

            if (curData.getFapCB() != null) {
                intent.putExtra("inv_fapCB", curData.getFapCB());
                intent.putExtra("inv_fapNom", curData.getFapNom());
                intent.putExtra("inv_fapIsNew", curData.getFapIsNew());
            }

            if (curData.getAreCB() != null) {
                intent.putExtra("inv_areCB", curData.getAreCB());
                intent.putExtra("inv_areNom", curData.getAreNom());
                intent.putExtra("inv_areIsNew", curData.getAreIsNew());
            }

            if (curData.getMarCB() != null) {
                intent.putExtra("inv_marCB", curData.getMarCB());
                intent.putExtra("inv_marNom", curData.getMarNom());
                intent.putExtra("inv_marIsNew", curData.getMarIsNew());
            }

            if (curData.getModCB() != null) {
                intent.putExtra("inv_modCB", curData.getModCB());
                intent.putExtra("inv_modNom", curData.getModNom());
                intent.putExtra("inv_modIsNew", curData.getModIsNew());
            }

            if (curData.getArtCodeInterne() != null) {
                intent.putExtra("inv_artCodeInterne", curData.getArtCodeInterne());
            }

            if (curData.getArtNumRegroup() != null) {
                intent.putExtra("inv_artNumRegroup", curData.getArtNumRegroup());
            }

            // The dimensions are always returned, since they are numbers and hold at least the 0.0
            // fallback.
            intent.putExtra("inv_artHauteur", curData.getArtHauteur());
            intent.putExtra("inv_artLargeur", curData.getArtLargeur());
            intent.putExtra("inv_artLongueur", curData.getArtLongueur());

            if (curData.getArtMatiere() != null) {
                intent.putExtra("inv_artMatiere", curData.getArtMatiere());
            }

            if (curData.getArtCouleur() != null) {
                intent.putExtra("inv_artCouleur", curData.getArtCouleur());
            }

            if (curData.getArtLibelle() != null) {
                intent.putExtra("inv_artLibelle", curData.getArtLibelle());
            }

            if (curData.getCommentaire() != null) {
                intent.putExtra("inv_commentaire", curData.getCommentaire());
            }

            setResult(RESULT_OK, intent);
        }


        // Reached after a plain update or after building the value intent; the characteristics
        // branch returned before this.
        finish();
        return true;
    }

    // Assignation d'un numero de code item automatique
    protected void assignCodeItemAuto() {

        // The code is written into both the form and curData. doSaveArticle later copies the field
        // text over curData's code item, so any hand edit made after generation wins.
        ArticleViewHolder viewHolder = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();

        // Génération d'un identifiant unique pour le code article
        String uniqueID = UniqueTokenGenerator.generateUniqueToken(this);

        // Unlike most lines in onCreate, this guards a missing EditText instead of throwing.
        if (viewHolder.textLayoutArtCodeItem.getEditText() != null) {
            viewHolder.textLayoutArtCodeItem.getEditText().setText(uniqueID);
            curData.setArtCodeItem(uniqueID);
            moveFocusOnNextField(viewHolder.textLayoutArtCodeItem.getEditText());
        }
    }


    /**
     * Validation du modèle
     *
     * @param viewHolder layout
     * @return le modele est correct ou non
     */
    private boolean validateModele(ArticleViewHolder viewHolder) {
        // MODELE
        String InputValue = viewHolder.textLayoutModCode.getEditText().getText().toString();
        // Unlike most validators, this one also accepts text equal to curData's model name and
        // then returns without touching curData. For example, if the field shows a model name that
        // matches getModNom(), no code check or lookup happens.
        if (isEqual(selectedModValue, InputValue) || isEqual(curData.getModNom(), InputValue))
            return true;

        if (isVide(InputValue)) {
            InputValue = null;
            selectedModValue = "";
        } else if (!InputValue.equals("-") && !InputValue.startsWith("MOD")) {
            showErrorMessage(R.string.ammod_invalidCode);
            viewHolder.textLayoutModCode.requestFocus();
            return false;
        }

        curData.setModCB(InputValue);
        curData.setModNom(null);
        curData.setModIsNew(0);

        // "-" is stored as the code with a null name and is never looked up; only a real code is
        // looked up on mod_cb.
        if (!"-".equals(InputValue) && !isVide(InputValue)) {
            try {
                AMModeleDS ds = new AMModeleDS(this);
                ds.openDB();
                AMModeleInfo mod = ds.getByField("mod_cb", InputValue);
                ds.closeDB();
                if (mod != null) {
                    curData.setModNom(mod.getNom());
                    curData.setModIsNew(mod.getIsNew());
                }
            } catch (Exception e) {
                showErrorMessage(e);
                return false;
            }
        }
        return true;
    }


    /**
     * Validation de la marque
     *
     * @param viewHolder layout
     * @return la marque est correcte ou non
     */
    private boolean validateMarque(ArticleViewHolder viewHolder) {
        // MARQUE
        String InputValue = viewHolder.textLayoutMarCode.getEditText().getText().toString();

        // Same rules as the model, with the "MAR" prefix and a lookup on mar_cb, but with no
        // shortcut on the name. The model is emptied only by the brand picker, not by a brand
        // typed here.
        if (!isEqual(selectedMarValue, InputValue)) {
            if (isVide(InputValue)) {
                InputValue = null;
                selectedMarValue = "";
            } else if (!InputValue.equals("-") && !InputValue.startsWith("MAR")) {
                showErrorMessage(R.string.ammar_invalidCode);
                viewHolder.textLayoutMarCode.requestFocus();
                return false;
            }

            curData.setMarCB(InputValue);
            curData.setMarNom(null);
            curData.setMarIsNew(0);

            // Neither "-" nor an empty value is looked up; a code that is not found keeps a null
            // name and isNew 0.
            if (!"-".equals(InputValue) && !isVide(InputValue)) {
                try {
                    AMMarqueDS ds = new AMMarqueDS(this);
                    ds.openDB();
                    AMMarqueInfo mar = ds.getByField("mar_cb", InputValue);
                    ds.closeDB();
                    if (mar != null) {
                        curData.setMarNom(mar.getNom());
                        curData.setMarIsNew(mar.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Validation de l'état
     *
     * @param viewHolder layout
     * @return l'état est correct ou non
     */
    private boolean validateEtat(ArticleViewHolder viewHolder) {
        // ETAT
        String InputValue = viewHolder.textLayoutAreCode.getEditText().getText().toString();

        // Same rules as the brand, with the "ARE" prefix, "-" allowed, and a lookup on are_cb.
        if (!isEqual(selectedAreValue, InputValue)) {
            if (isVide(InputValue)) {
                InputValue = null;
                selectedAreValue = "";
            } else if (!InputValue.equals("-") && !InputValue.startsWith("ARE")) {
                showErrorMessage(R.string.amare_invalidCode);
                viewHolder.textLayoutAreCode.requestFocus();
                return false;
            }

            curData.setAreCB(InputValue);
            curData.setAreNom(null);
            curData.setAreIsNew(0);

            if (!"-".equals(InputValue) && !isVide(InputValue)) {
                try {
                    AMEtatDS ds = new AMEtatDS(this);
                    ds.openDB();
                    AMEtatInfo are = ds.getByField("are_cb", InputValue);
                    ds.closeDB();
                    if (are != null) {
                        curData.setAreNom(are.getNom());
                        curData.setAreIsNew(are.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Validation du produit
     *
     * @param viewHolder layout
     * @return le produit est correct ou non
     */
    private boolean validateProduit(ArticleViewHolder viewHolder) {
        // PRODUIT
        String InputValue = viewHolder.textLayoutFapCode.getEditText().getText().toString();

        // A product has no "-" option. A changed product first clears group, family and
        // sub-family, so a code that is not found leaves the whole hierarchy empty apart from the
        // typed code.
        if (!isEqual(selectedFapValue, InputValue)) {
            if (isVide(InputValue)) {
                InputValue = null;
                selectedFapValue = "";
            } else if (!InputValue.startsWith("FAP")) {
                showErrorMessage(R.string.amfap_invalidCode);
                viewHolder.textLayoutFapCode.requestFocus();
                return false;
            }

            curData.setGroCB(null);
            curData.setGroNom(null);
            curData.setGroIsNew(0);
            curData.setFamCB(null);
            curData.setFamNom(null);
            curData.setFamIsNew(0);
            curData.setFasCB(null);
            curData.setFasNom(null);
            curData.setFasIsNew(0);
            curData.setFapCB(InputValue);
            curData.setFapNom(null);
            curData.setFapIsNew(0);

            if (!isVide(InputValue)) {
                try {
                    AMProduitDS ds = new AMProduitDS(this);
                    ds.openDB();
                    AMProduitInfo fap = ds.getByField("fap_cb", InputValue);
                    ds.closeDB();
                    // A found product refills the hierarchy from its own record, the same set of
                    // values the product picker returns.
                    if (fap != null) {
                        curData.setGroCB(fap.getGroupeCB());
                        curData.setGroNom(fap.getGroupe());
                        curData.setGroIsNew(fap.getGroupeIsNew());
                        curData.setFamCB(fap.getFamilleCB());
                        curData.setFamNom(fap.getFamille());
                        curData.setFamIsNew(fap.getFamilleIsNew());
                        curData.setFasCB(fap.getSousFamilleCB());
                        curData.setFasNom(fap.getSousFamille());
                        curData.setFasIsNew(fap.getSousFamilleIsNew());
                        curData.setFapNom(fap.getNom());
                        curData.setFapIsNew(fap.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
            }
        }

        // Produit obligatoire s'il fait partie des champs à saisir
        if (selectedChamps.contains(R.string.amfap_label) && isVide(curData.getFapCB())) {
            showErrorMessage(R.string.amfap_produitObligatoire);
            viewHolder.textLayoutFapCode.requestFocus();
            return false;
        }

        return true;
    }


    /**
     * Validation de l'utilisateur
     *
     * @param viewHolder layout
     * @return l'utilisateur est correct ou non
     */
    private boolean validateUser(ArticleViewHolder viewHolder) {
        // UTILISATEUR
        String InputValue = viewHolder.textLayoutUtiCode.getEditText().getText().toString();

        // Same rules as the brand, with the "UTI" prefix and "-" allowed. The first name is reset
        // and refilled together with the last name.
        if (!isEqual(selectedUtiValue, InputValue)) {
            if (isVide(InputValue)) {
                InputValue = null;
                selectedUtiValue = "";
            } else if (!InputValue.equals("-") && !InputValue.startsWith("UTI")) {
                showErrorMessage(R.string.amuti_invalidCode);
                viewHolder.textLayoutUtiCode.requestFocus();
                return false;
            }

            curData.setUtiCB(InputValue);
            curData.setUtiNom(null);
            curData.setUtiPrenom(null);
            curData.setUtiIsNew(0);

            // The user lookup on uti_cb copies the last name, first name and isNew; "-" and empty
            // values skip it.
            if (!"-".equals(InputValue) && !isVide(InputValue)) {
                try {
                    AMUtilisateurDS ds = new AMUtilisateurDS(this);
                    ds.openDB();
                    AMUtilisateurInfo uti = ds.getByField("uti_cb", InputValue);
                    ds.closeDB();
                    if (uti != null) {
                        curData.setUtiNom(uti.getNom());
                        curData.setUtiPrenom(uti.getPrenom());
                        curData.setUtiIsNew(uti.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validation du service
     *
     * @param viewHolder layout
     * @return le service est correct ou non
     */
    private boolean validateService(ArticleViewHolder viewHolder) {

        // SERVICE
        String InputValue = viewHolder.textLayoutSerCode.getEditText().getText().toString(); // Code

        // Like the model, this accepts text equal to the stored service name without any change.
        // There is no "-" option, so non-empty text must start with "SER".
        if (isEqual(selectedSerValue, InputValue) || isEqual(curData.getSerNom(), InputValue))
            return true;

        if (isVide(InputValue)) {
            InputValue = null;
            selectedSerValue = "";
        } else if (!InputValue.startsWith("SER")) {
            showErrorMessage(R.string.amser_invalidCode);
            viewHolder.textLayoutSerCode.requestFocus();
            return false;
        }

        curData.setSerCB(InputValue);
        curData.setSerNom(null);
        curData.setSerIsNew(0);

        // Lookup on ser_cb; a code that is not found stays stored with a null name.
        if (!isVide(InputValue)) {
            try {
                AMServiceDS ds = new AMServiceDS(this);
                ds.openDB();
                AMServiceInfo ser = ds.getByField("ser_cb", InputValue);
                ds.closeDB();
                if (ser != null) {
                    curData.setSerNom(ser.getNom());
                    curData.setSerIsNew(ser.getIsNew());
                }
            } catch (Exception e) {
                showErrorMessage(e);
                return false;
            }
        }

        // Also reached for an empty field, which has just cleared the service code in curData.
        return true;
    }

}
