/*
 * Records inventory articles one after another for the current location and saves each one through
 * AMInventaireDS. The shared object curData is filled in three ways: from typed text, from
 * selection lists started with startActivityForResult and read back in onActivityResult, or from
 * an earlier inventory row. doSaveAndNextArticle checks each coded field, writes the row,
 * refreshes the counters and clears the form for the next scan. The view holder built in onCreate
 * is stored as the root view's tag, and every handler reads it back from there. The selected*Value
 * fields remember what a list or a loaded row put into each field, so the validators can tell
 * those values apart from codes typed by hand.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.jalreria.android.acquityam.ActivityAppMainMenu;
import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMArticleInfo;
import com.jalreria.android.acquityam.data.AMCustomAttributeValueDS;
import com.jalreria.android.acquityam.data.AMEtatDS;
import com.jalreria.android.acquityam.data.AMEtatInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMMarqueDS;
import com.jalreria.android.acquityam.data.AMMarqueInfo;
import com.jalreria.android.acquityam.data.AMModeleDS;
import com.jalreria.android.acquityam.data.AMModeleInfo;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMProduitInfo;
import com.jalreria.android.acquityam.data.AMServiceDS;
import com.jalreria.android.acquityam.data.AMServiceInfo;
import com.jalreria.android.acquityam.data.AMUtilisateurDS;
import com.jalreria.android.acquityam.data.AMUtilisateurInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.ArticleViewHolder;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.LayoutUtils;
import com.jalreria.android.acquityam.utils.UniqueTokenGenerator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

public class ActivityInventaireSaisieArticle extends BaseActivity {
    private static final String TAG = "ActivityInventaireSaisieArticle";
    // article pour le local en cours
    private AMInventaireInfo curData;
    /**
     * String resource ids of the fields chosen in the invChampsASaisir preference. Membership
     * tests on this list decide which fields, icons, buttons and mandatory checks are active on
     * the screen.
     */
    private List<Integer> mSelectedChamps;
	/**
	 * Intent extra key. When the starting intent carries this key, initViewHolder copies its value
	 * into the item code field before any focus listener is attached.
	 */
	public static final String CTRL_ART_CODEITEM = "art_codeItem";

    /**
     * Value written by the service selection list (amRetValue). Each of these six fields starts as
     * an empty string, never null, because the validators compare them with isEqual and test them
     * with isVide.
     */
    private String selectedSerValue;
    private String selectedUtiValue;
    private String selectedFapValue;
    private String selectedAreValue;
    private String selectedMarValue;
    private String selectedModValue;

    /**
     * Article read from AMArticleDS whose previous values are shown under the fields, or null when
     * none are shown. doSaveAndNextArticle compares its code with the field to notice a code that
     * was retyped after the load.
     */
    private AMArticleInfo oldData;
    /**
     * Set by clearViewAndGotoNextItem after each article and read by doIdem. It stays null until
     * the first article has gone through, so Idem does nothing before that.
     */
    private String lastArtCodeItem;          // pour gérer le cas particulier du bouton IDEM

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Logs entry before anything else, so a failure during setup still leaves a trace.
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] onCreate");

		// The base class must be set up before the layout and action bar helpers below are used.
		super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call in the init methods.
        setContentView(R.layout.inventaire_saisie_article);

        // The action bar must exist before setupActionBarBottomText reads its custom view.
        setupActionBar(R.string.btn_MenuInventaire, R.string.subtitle_choiceItem);

        // 1. récupérer les données en cours, transmises depuis ActivityInventaireSaisieLocal
        curData = ActivityInventaireSaisieLocal.curData;

        // 2. on initialise la barre du bas
        //   = local (ici readonly c'est juste pour info)
        mSelectedChamps = loadSelectedChamps();

        // curData was just taken by reference from ActivityInventaireSaisieLocal, so the location
        // shown here and every setter called later in this class act on the caller's live object.
        setupActionBarBottomText();

        //    = compteur article pour le local en cours / pour tout l'inventaire (ici readonly c'est juste pour info)

        this.displayArticleCounts();

        // 3. initialisation
        ArticleViewHolder vhArticle = initViewHolder();

        // Must run after initViewHolder and before initFocusListeners, which uses
        // textLayoutFapCode assigned here.
        initTextFields(vhArticle);

        //initialisation des champs "ancienne valeur" : les membres (TextView) de l'objet vhArticle
        this.initOldValueFields(vhArticle);

        // Attached only after initViewHolder has already focused the item code field, so the
        // watcher's oldValue is still empty. An item code supplied through CTRL_ART_CODEITEM
        // therefore counts as changed the first time the field loses focus, and that triggers the
        // lookup.
        this.initFocusListeners(vhArticle);

        // The Idem button starts hidden here, and clearViewAndGotoNextItem shows it once an
        // article has been processed.
        this.initButtons(vhArticle);

        // Ensures each selection value is an empty string before the first validation.
        this.resetSelectionValues();

        // Every handler reads the view holder back from this tag, so nothing that uses it may run
        // before this line.
        getWindow().getDecorView().getRootView().setTag(vhArticle);
    }

    /**
     * Converts the stored preference text into resource ids through AMUtils.getChampsASaisir. The
     * result drives visibility throughout the screen.
     */
    private List<Integer> loadSelectedChamps() {
        String champsEdit = getPreference("invChampsASaisir");
        return AMUtils.getChampsASaisir(champsEdit);
    }

    /**
     * Shows floor, number and geographic code of the current location, joined by " / ", in the
     * left slot of the custom action bar. Without a support action bar it does nothing.
     */
    private void setupActionBarBottomText() {
        //    = local (ici readonly c'est juste pour info)
        if (getSupportActionBar() == null) {
            return;
        }
        View customBar = getSupportActionBar().getCustomView();
        TextView customBarLeftText = customBar.findViewById(R.id.customBarBottomLeftText);
        String localInfo = curData.getLocEtage() + " / " + curData.getLocNumero() + " / " + curData.getLocCodeGeo();
        customBarLeftText.setText(localInfo);
    }

    /**
     * Counts rows with inv_type=0 in the whole inventory and for the current location code, then
     * shows them as "local / total". For example, 3 rows for this location out of 40 gives "3 /
     * 40". Any failure shows the error and closes the screen.
     */
    private void displayArticleCounts() {
        // try-with-resources closes the data source when the block ends, including on an
        // exception. doSaveAndNextArticle repeats the same counts with an explicit closeDB
        // instead.
        try (AMInventaireDS amInventaireDS = new AMInventaireDS(ActivityInventaireSaisieArticle.this)) {
            amInventaireDS.openDB();

            String filter = "inv_type=0";
            int nbArticlesInv = amInventaireDS.getCount(filter, null);
            String[] filterArgs = { curData.getLocCodeGeo() };
            // The location code is bound to the ? placeholder through filterArgs rather than
            // concatenated into the where clause.
            String whereClause = "inv_locCodeGeo=? AND " + filter;
            int nbArticlesLocal = amInventaireDS.getCount(whereClause, filterArgs);

            TextView customBarLeftText = findViewById(R.id.customBarBottomRightText);
            String countInfo = nbArticlesLocal +" / "+ nbArticlesInv;
            customBarLeftText.setText(countInfo);
        } catch (Exception e) {
            showErrorMessage(e);
            // finish only schedules the close, so onCreate still runs the remaining setup steps
            // after an error here.
            finish();
        }
    }

    /**
     * Builds the holder with the service, user and item code layouts. The item code layout is
     * always shown and marked required, and it gets icons for automatic code generation and for
     * taking a photo.
     */
    private ArticleViewHolder initViewHolder() {
        ArticleViewHolder vhArticle = new ArticleViewHolder();

        // SerCode
        vhArticle.textLayoutSerCode = showHideFieldNew(R.string.amser_label, R.id.textSerCode, mSelectedChamps);
        // The end icon opens the service list, which comes back in onActivityResult under request
        // 7.
        vhArticle.textLayoutSerCode.setEndIconOnClickListener(view -> doSelService());

        // UtiCode
        vhArticle.textLayoutUtiCode = showHideFieldNew(R.string.amuti_label, R.id.textUtiCode, mSelectedChamps);
        // The end icon opens the user list, which comes back under request 8.
        vhArticle.textLayoutUtiCode.setEndIconOnClickListener(view -> doSelUtilisateur());

        // ArtCodeItem
        vhArticle.textLayoutArtCodeItem = findViewById(R.id.textArtCodeItem);
        // requireNonNull throws at once if the layout has no EditText, rather than failing later
        // in a listener.
        Objects.requireNonNull(vhArticle.textLayoutArtCodeItem.getEditText())
                .addTextChangedListener(new AMInputTextWatcher(vhArticle.textLayoutArtCodeItem.getEditText()));

        // The start icon writes a generated code into the field through assignCodeItemAuto.
        vhArticle.textLayoutArtCodeItem.setStartIconOnClickListener(view -> assignCodeItemAuto());

        // The generate icon appears only when the automatic code entry is among the chosen fields.
        // The photo icon and the required style apply in every case.
        boolean visible = mSelectedChamps.contains(R.string.amart_codeAuto);
        vhArticle.textLayoutArtCodeItem.setStartIconVisible(visible);

        vhArticle.textLayoutArtCodeItem.setEndIconOnClickListener(view -> doPhoto());

        LayoutUtils.setRequiredStyle(vhArticle.textLayoutArtCodeItem);

        // A code passed by the caller is shown immediately, and the focus watcher will later treat
        // it as a change.
        String codeItem = getIntent().getStringExtra(CTRL_ART_CODEITEM);
        if (codeItem != null) {
            vhArticle.textLayoutArtCodeItem.getEditText().setText(codeItem);
        }
        // Focus starts on the item code so a scan goes straight into it.
        vhArticle.textLayoutArtCodeItem.requestFocus();

        return vhArticle;
    }

    /**
     * Creates the remaining input layouts through showHideFieldNew with the chosen fields. Coded
     * fields get a list picker on their end icon, dimensions get a decimal watcher, and some text
     * fields are forced to upper case.
     */
    private void initTextFields(ArticleViewHolder vhArticle) {
        // FapCode
        vhArticle.textLayoutFapCode = showHideFieldNew(R.string.amfap_label, R.id.textFapCode, mSelectedChamps);
        // Opens the product list, which comes back under request 11.
        vhArticle.textLayoutFapCode.setEndIconOnClickListener(view -> doSelProduit());

        // champ obligatoire

        LayoutUtils.setRequiredStyle(vhArticle.textLayoutFapCode);

        // AreCode
        vhArticle.textLayoutAreCode = showHideFieldNew(R.string.amare_label, R.id.textAreCode, mSelectedChamps);
        // Opens the state list, which comes back under request 12.
        vhArticle.textLayoutAreCode.setEndIconOnClickListener(view -> doSelEtat());

        // MarCode
        vhArticle.textLayoutMarCode = showHideFieldNew(R.string.ammar_label, R.id.textMarCode, mSelectedChamps);
        // Opens the brand list, which comes back under request 13.
        vhArticle.textLayoutMarCode.setEndIconOnClickListener(view -> doSelMarque());

        // ModCode
        vhArticle.textLayoutModCode = showHideFieldNew(R.string.ammod_label, R.id.textModCode, mSelectedChamps);
        // Opens the model list through doSelModele, which first requires a brand in curData and
        // otherwise comes back under request 18.
        vhArticle.textLayoutModCode.setEndIconOnClickListener(view -> doSelModele());

        // ArtCodeInterne
        vhArticle.textLayoutArtCodeInterne = showHideFieldNew(R.string.amart_codeIntern, R.id.textArtCodeInterne, mSelectedChamps);

        // ArtNumSerie
        vhArticle.textLayoutArtNumSerie = showHideFieldNew(R.string.amart_numSerie, R.id.textArtNumSerie, mSelectedChamps);

        // ArtNumRegroup
        vhArticle.textLayoutArtNumRegroup = showHideFieldNew(R.string.amart_numRegroup, R.id.textArtNumRegroup, mSelectedChamps);

        // ArtLargeur
        vhArticle.textLayoutArtLargeur = showHideFieldNew(R.string.amart_largeur, R.id.textArtLargeur, mSelectedChamps);
        // Width, length and height each get a DecimalTextWatcher, and doSaveAndNextArticle later
        // parses them with AMUtils.parseStringToDouble.
        vhArticle.textLayoutArtLargeur.getEditText().addTextChangedListener(new BaseActivity.DecimalTextWatcher());

        // ArtLongueur
        vhArticle.textLayoutArtLongueur = showHideFieldNew(R.string.amart_longueur, R.id.textArtLongueur, mSelectedChamps);
        vhArticle.textLayoutArtLongueur.getEditText().addTextChangedListener(new BaseActivity.DecimalTextWatcher());

        // ArtHauteur
        vhArticle.textLayoutArtHauteur = showHideFieldNew(R.string.amart_hauteur, R.id.textArtHauteur, mSelectedChamps);
        vhArticle.textLayoutArtHauteur.getEditText().addTextChangedListener(new BaseActivity.DecimalTextWatcher());

        // ArtMatiere
        vhArticle.textLayoutArtMatiere = showHideFieldNew(R.string.amart_matiere, R.id.textArtMatiere, mSelectedChamps);
        // setFilters replaces the filter array of the field, so AllCaps becomes its only input
        // filter.
        vhArticle.textLayoutArtMatiere.getEditText().setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // ArtCouleur
        vhArticle.textLayoutArtCouleur = showHideFieldNew(R.string.amart_couleur, R.id.textArtCouleur, mSelectedChamps);
        vhArticle.textLayoutArtCouleur.getEditText().setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // ArtLibelle
        vhArticle.textLayoutArtLibelle = showHideFieldNew(R.string.amart_libelle, R.id.textArtLibelle, mSelectedChamps);
        vhArticle.textLayoutArtLibelle.getEditText().setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // ArtCommentaire
        vhArticle.textLayoutArtCommentaire = showHideFieldNew(R.string.amart_commentaire, R.id.textArtCommentaire, mSelectedChamps);
    }

    /**
     * Binds the TextViews that show each field's previous value. The comment field has no such
     * view, so loadOldValuesOnUI and clearOldValue never touch it.
     */
    private void initOldValueFields(ArticleViewHolder vhArticle) {
        // SerCode
        vhArticle.textSerCodeOld = findViewById(R.id.textSerCodeOld);

        // UtiCode
        vhArticle.textUtiCodeOld = findViewById(R.id.textUtiCodeOld);

        // FapCode
        vhArticle.textFapCodeOld = findViewById(R.id.textFapCodeOld);

        // AreCode
        vhArticle.textAreCodeOld = findViewById(R.id.textAreCodeOld);

        // MarCode
        vhArticle.textMarCodeOld = findViewById(R.id.textMarCodeOld);

        // ModCode
        vhArticle.textModCodeOld = findViewById(R.id.textModCodeOld);

        // ArtCodeInterne
        vhArticle.textArtCodeInterneOld = findViewById(R.id.textArtCodeInterneOld);

        // ArtNumSerie
        vhArticle.textArtNumSerieOld = findViewById(R.id.textArtNumSerieOld);

        // ArtNumRegroup
        vhArticle.textArtNumRegroupOld = findViewById(R.id.textArtNumRegroupOld);

        // ArtLargeur
        vhArticle.textArtLargeurOld = findViewById(R.id.textArtLargeurOld);

        // ArtLongueur
        vhArticle.textArtLongueurOld = findViewById(R.id.textArtLongueurOld);

        // ArtHauteur
        vhArticle.textArtHauteurOld = findViewById(R.id.textArtHauteurOld);

        // ArtMatiere
        vhArticle.textArtMatiereOld = findViewById(R.id.textArtMatiereOld);

        // ArtCouleur
        vhArticle.textArtCouleurOld = findViewById(R.id.textArtCouleurOld);

        // ArtLibelle
        vhArticle.textArtLibelleOld = findViewById(R.id.textArtLibelleOld);

    }

    /**
     * Only the item code and the product field react to a change when they lose focus. Every other
     * field is read only when the article is saved.
     */
    private void initFocusListeners(ArticleViewHolder vhArticle) {
        // ArtCodeItem
        vhArticle.textLayoutArtCodeItem.getEditText().setOnFocusChangeListener(createFocusWatcher(this::doOnChangedArtCodeItem));

        // FapCode
        vhArticle.textLayoutFapCode.getEditText().setOnFocusChangeListener(createFocusWatcher(this::doOnChangedFapCode));
    }

    /**
     * Returns a listener that stores the text when the field gains focus and runs the action when
     * it loses focus with different text. For example, focus on "A1", type "A2", then leave: the
     * action runs; leaving with "A1" unchanged does nothing. Each call creates a listener with its
     * own oldValue.
     */
    private View.OnFocusChangeListener createFocusWatcher(Runnable onChangeAction)
    {
        return new View.OnFocusChangeListener() {
            // Starts empty, so the first loss of focus compares against "" if the listener was
            // attached while the field already held text.
            private String oldValue = "";

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The cast means the listener may only be set on EditText views.
                EditText editText = (EditText)view;
                if (hasFocus) {
                    oldValue = editText.getText().toString();
                }
                else if (!oldValue.equals(editText.getText().toString()))
                    onChangeAction.run();
            }
        };
    }

    /**
     * Wires the Next, change location, change company and Idem buttons. The change company button
     * is shown only when the company is among the chosen fields.
     */
    private void initButtons(ArticleViewHolder vhArticle) {
        Button btnNext = findViewById(R.id.btnInvNextItem);
        // "next" travels to the characteristics screen and comes back in onActivityResult under
        // request 19, where it means nothing more needs doing.
        btnNext.setOnClickListener(view -> doSaveAndNextArticle("next"));

        Button btnChangeLocal = findViewById(R.id.btnInvChangeLocal);
        btnChangeLocal.setOnClickListener(view -> doChangeLocalInventaire());

        // le bouton n'est visible que si la société fait partie des champs à saisir
        Button btnChangeSociete = findViewById(R.id.btnInvChangeSociete);
        if (mSelectedChamps.contains(R.string.amsoc_label))
            btnChangeSociete.setOnClickListener(view -> doChangeSocieteInventaire());
        else
            btnChangeSociete.setVisibility(View.GONE);

        // Idem copies the last saved article into the form through doIdem.
        Button btnIdem = findViewById(R.id.btnArtIdem);
        btnIdem.setOnClickListener(view -> doIdem());
        btnIdem.setVisibility(View.GONE);       // il n'apparaitra qu'à partir du deuxième article
    }

    /**
     * Called only from onCreate. clearViewAndGotoNextItem later resets the product, state, brand
     * and model values but leaves service and user untouched, so those two carry over from one
     * article to the next.
     */
    private void resetSelectionValues() {
        // réinitialiser les valeurs sélectionnées
        lastArtCodeItem = null;
        selectedSerValue = "";
        selectedUtiValue = "";
        selectedFapValue = "";
        selectedAreValue = "";
        selectedMarValue = "";
        selectedModValue = "";
    }

    /**
     * Every startActivityForResult from this activity passes through here, including the
     * characteristics screen under request 19. doPhoto uses startActivity, so it does not get the
     * openForSelect flag.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // on met le flag "openForSelect" lors des sélections affichées depuis cette page : FAP, MOD, MAR, ARE, SER, UTI
        intent.putExtra("openForSelect", Boolean.TRUE);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the service list. When curData has a non-blank company name, the list is filtered on
     * ser_societe with that name; otherwise it is unfiltered.
     */
    protected void doSelService() {
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] doSelService");

        Intent intent = new Intent(this, ActivityAMServiceList.class);

        // On déclenche le filtre sur la société seulement quand un nom de société est alimenté.
        if ( (curData.getSocNom() != null) && (curData.getSocNom().trim().length() > 0) ) {
            intent.putExtra("filterField", "ser_societe");
            intent.putExtra("filterValue", curData.getSocNom());
        }
        // The request code 7 is what onActivityResult matches to route the answer to
        // insertService.
        startActivityForResult(intent, 7);
    }

    /**
     * Opens the user list with no filter. Its answer comes back under request 8 and goes to
     * insertUser.
     */
    protected void doSelUtilisateur() {
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] doSelUtilisateur");

		Intent intent = new Intent(this, ActivityAMUtilisateurList.class);
        startActivityForResult(intent, 8);
    }

    /**
     * Opens the product list. Its answer comes back under request 11 and goes to insertProduit.
     */
    protected void doSelProduit() {
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] doSelProduit");

        Intent intent = new Intent(this, ActivityAMProduitList.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Opens the state list. Its answer comes back under request 12 and goes to insertEtat.
     */
    protected void doSelEtat() {
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] doSelEtat");

        Intent intent = new Intent(this, ActivityAMEtatList.class);
        startActivityForResult(intent, 12);
    }

    /**
     * Opens the brand list. Its answer comes back under request 13 and goes to insertMarque.
     */
    protected void doSelMarque() {
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] doSelMarque");

        Intent intent = new Intent(this, ActivityAMMarqueList.class);
        startActivityForResult(intent, 13);
    }

    /**
     * Opens the model list restricted to the current brand and passes that brand's code, name and
     * new flag along. The answer comes back under request 18 and goes to insertModele.
     */
    protected void doSelModele() {
		AMUtils.logDebug("[ActivityInventaireSaisieArticle] doSelModele");

        // The brand is read from curData, not from the brand field. A brand typed by hand is only
        // copied into curData by validateMarque at save time, so until then it does not enable
        // this list.
        if ( (curData.getMarCB() == null) || (curData.getMarCB().trim().length() == 0) ) {
            showErrorMessage(R.string.ammar_sansModele);
            return;
        }

        Intent intent = new Intent(this, ActivityAMModeleList.class);
        intent.putExtra("filterField", "mod_marqueCB");
        intent.putExtra("filterValue", curData.getMarCB());

        intent.putExtra("mar_cb", curData.getMarCB());
        intent.putExtra("mar_nom", curData.getMarNom());
        intent.putExtra("mar_isNew", curData.getMarIsNew());
        startActivityForResult(intent, 18);
    }

    /**
     * Opens the photo screen for the current item code, with the file named from the code in the
     * "inventaire" directory. For example, code 12345 gives "12345.jpeg". An empty code shows an
     * error and refocuses the field instead.
     */
    protected void doPhoto() {
        AMUtils.logDebug("[ActivityInventaireSaisieArticle] doPhoto");

        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        String codeItem = vhArticle.textLayoutArtCodeItem.getEditText().getText().toString();
        if (codeItem.length() == 0) {
            showErrorMessage(R.string.amart_codeItemObligatoire);
            vhArticle.textLayoutArtCodeItem.requestFocus();
            return;
        }

        Intent intent = new Intent(this, ActivityPhoto.class);
        intent.putExtra("title", getString(R.string.amtypeInvArt_label) + " " + codeItem);
        intent.putExtra("directory", "inventaire");
        intent.putExtra("fileName", codeItem + ".jpeg");
        // startActivity is used, so no result comes back to onActivityResult.
        startActivity(intent);
    }

    /**
     * Routes each list's answer by its request code to the matching insert method, then moves
     * focus past that field. Request 19 comes from the characteristics screen. Any result other
     * than RESULT_OK is ignored, so cancelling a list leaves the form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        if (requestCode == 7) {
            insertService(data, vhArticle);
            moveFocusOnNextField(vhArticle.textLayoutSerCode.getEditText());
        }
        else if (requestCode == 8) {
            insertUser(data, vhArticle);
            moveFocusOnNextField(vhArticle.textLayoutUtiCode.getEditText());
        }
        else if (requestCode == 11) {
            // Unlike the other cases, focus moves before the text is set. If the product field
            // held focus, it loses focus while its text is still unchanged, so the focus watcher
            // does not run doOnChangedFapCode for the picked value.
            moveFocusOnNextField(vhArticle.textLayoutFapCode.getEditText());
            insertProduit(data, vhArticle);
        }
        else if (requestCode == 12) {
            insertEtat(data, vhArticle);
            moveFocusOnNextField(vhArticle.textLayoutAreCode.getEditText());
        }
        else if (requestCode == 13) {
            insertMarque(data, vhArticle);
            moveFocusOnNextField(vhArticle.textLayoutMarCode.getEditText());
        }
        else if (requestCode == 18) {
            insertModele(data, vhArticle);
            moveFocusOnNextField(vhArticle.textLayoutModCode.getEditText());
        }
        else if (requestCode == 19) {
            // By this point the article was already saved before the characteristics screen
            // opened, and the form has been cleared.
            Log.d(TAG, "onActivityResult: ok from saisie caractéristiques");

            String from = data.getStringExtra("from");
            if ("next".equalsIgnoreCase(from)) {
                // rien à faire : l'article a déjà été sauvé avant d'entrer
                // dans l'écran de saisie des caractéristiques
            } else {
                // doSaveAndNextArticle returned false when it opened the characteristics screen,
                // so the exit the user had asked for was cut short. It is replayed here. With the
                // form already cleared, doChangeLocalInventaire and doChangeSocieteInventaire skip
                // saving and leave directly.
                if ("back".equalsIgnoreCase(from))
                    doBack();
                else if ("changeLocal".equalsIgnoreCase(from))
                    doChangeLocalInventaire();
                else if ("changeSociete".equalsIgnoreCase(from))
                    doChangeSocieteInventaire();
            }
        }
    }

    /**
     * Shows the model name in the field while selectedModValue holds the returned value.
     * validateModele also accepts text equal to curData's model name, so either form passes
     * unchanged.
     */
    private void insertModele(Intent data, ArticleViewHolder vhArticle) {
        selectedModValue = data.getStringExtra("amRetValue");
        Log.d(TAG, "onActivityResult: ok from doSelModele : "+selectedModValue);
        vhArticle.textLayoutModCode.getEditText().setText(data.getStringExtra("mod_nom"));
        curData.setModCB(data.getStringExtra("mod_cb"));
        curData.setModNom(data.getStringExtra("mod_nom"));
        curData.setModIsNew(data.getIntExtra("mod_isNew", 0));
    }

    /**
     * A returned brand equal to the text already in the field changes nothing, so the current
     * model is kept. A different brand replaces the brand in curData and also clears the model,
     * both in curData and in the field.
     */
    private void insertMarque(Intent data, ArticleViewHolder vhArticle) {
        String txtMarque = vhArticle.textLayoutMarCode.getEditText().getText().toString();
        if (data.getStringExtra("amRetValue").equals(txtMarque))
            return;

        selectedMarValue = data.getStringExtra("amRetValue");
        Log.d(TAG, "onActivityResult: ok from doSelMarque : "+selectedMarValue);
        vhArticle.textLayoutMarCode.getEditText().setText(selectedMarValue);
        curData.setMarCB(data.getStringExtra("mar_cb"));
        curData.setMarNom(data.getStringExtra("mar_nom"));
        curData.setMarIsNew(data.getIntExtra("mar_isNew", 0));

        // si on change de marque, il faut supprimer le modèle actif
        selectedModValue = "";
        curData.setModCB(null);
        curData.setModNom(null);
        curData.setModIsNew(0);

        // Emptying the field matches the empty selectedModValue, so validateModele sees the model
        // as unchanged and empty.
        vhArticle.textLayoutModCode.getEditText().setText("");
    }

    /**
     * Stores the returned state value in both the field and selectedAreValue, so validateEtat sees
     * it as unchanged. Code, name and new flag are copied into curData, with the flag defaulting
     * to 0 when absent.
     */
    private void insertEtat(Intent data, @NonNull ArticleViewHolder vhArticle) {
        selectedAreValue = data.getStringExtra("amRetValue");
        Log.d(TAG, "onActivityResult: ok from doSelEtat : "+selectedAreValue);
        vhArticle.textLayoutAreCode.getEditText().setText(selectedAreValue);
        curData.setAreCB(data.getStringExtra("are_cb"));
        curData.setAreNom(data.getStringExtra("are_nom"));
        curData.setAreIsNew(data.getIntExtra("are_isNew", 0));
    }

    /**
     * Copies group, family, subfamily and product codes, names and new flags into curData, with
     * each flag defaulting to 0. The field and selectedFapValue get the same text, so
     * validateProduit keeps these values instead of looking them up again.
     */
    private void insertProduit(Intent data, @NonNull ArticleViewHolder vhArticle) {
        selectedFapValue = data.getStringExtra("amRetValue");
        Log.d(TAG, "onActivityResult: ok from doSelProduit : "+selectedFapValue);
        vhArticle.textLayoutFapCode.getEditText().setText(selectedFapValue);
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
    }

    /**
     * Shows the returned value and records it as selectedUtiValue, so validateUser accepts it
     * without a lookup.
     */
    private void insertUser(Intent data, @NonNull ArticleViewHolder vhArticle) {
        selectedUtiValue = data.getStringExtra("amRetValue");
        Log.d(TAG, "onActivityResult: ok from doSelUtilisateur : "+selectedUtiValue);
        vhArticle.textLayoutUtiCode.getEditText().setText(selectedUtiValue);

        // sauvegarder le nom et le code
        curData.setUtiCB(data.getStringExtra("uti_cb"));
        curData.setUtiNom(data.getStringExtra("uti_nom"));
        curData.setUtiPrenom(data.getStringExtra("uti_prenom"));
        curData.setUtiIsNew(data.getIntExtra("uti_isNew", 0));
    }

    /**
     * The field shows the service name while selectedSerValue holds the returned value.
     * validateService accepts text equal to curData's service name, so the displayed name passes
     * unchanged.
     */
    private void insertService(Intent data, ArticleViewHolder vhArticle) {
        selectedSerValue = data.getStringExtra("amRetValue");
        Log.d(TAG, "onActivityResult: ok from doSelService : "+selectedSerValue);
        vhArticle.textLayoutSerCode.getEditText().setText(data.getStringExtra("ser_nom"));

        // sauvegarder le nom et le code
        curData.setSerCB(data.getStringExtra("ser_cb"));
        curData.setSerNom(data.getStringExtra("ser_nom"));
        curData.setSerIsNew(data.getIntExtra("ser_isNew", 0));
    }

    /**
     * Runs when the item code field loses focus with changed text. An existing inventory row with
     * that code leads to a confirmation with two actions: the first loads the row and refocuses
     * the code, the second clears the form. An unknown code clears the product and, in an
     * inventory with articles, shows the article's previous values.
     */
    protected void doOnChangedArtCodeItem() {
        // effectuer une recherche
        // si trouvé on affiche les données existantes
        // sinon, on reste sur la page courante et on cherche les anciennes valeurs JalreriaAM à titre informatif

        View rootView = getWindow().getDecorView().getRootView();
        final ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        final String ArtCodeItem = vhArticle.textLayoutArtCodeItem.getEditText().getText().toString();
        // An emptied field needs no lookup and keeps the current form.
        if (ArtCodeItem.length() == 0)
            return;

		AMInventaireDS amInventaireDS;
        try {
            amInventaireDS = new AMInventaireDS(ActivityInventaireSaisieArticle.this);
            amInventaireDS.openDB();
            // Looks up the inventory row with exactly this inv_artCodeItem.
            final AMInventaireInfo inv = amInventaireDS.getByField("inv_artCodeItem", ArtCodeItem);
            amInventaireDS.closeDB();

            // récupérer les anciennes valeurs
            if (inv != null)
            {
                confirmMessage(R.string.amart_codeItemBeeped, () -> {
                    initFromInventaire(inv);

                    // il faut récupérer les anciennes valeurs en AM uniquement dans le cas où on inventaire AVEC article
                    if (ActivityInventaireSaisieLocal.invAvecArticles)
                        loadOldValuesOnUI(inv.getArtCodeItem());

                    // The refocus is delayed by focusOnCB so it happens after the current work has
                    // finished.
                    focusOnCB();
                }, this::clearViewAndGotoNextItem);
            }
            else {  // code barre inconnu
                reloadOldValues(vhArticle, ArtCodeItem);
            }
        } catch (Exception e) {
            showErrorMessage(e);
        }
    }

    /**
     * Drops the group, family, subfamily and product held in curData along with the product field
     * and its selection, so a product from the previous code is not carried over. Previous values
     * are then reloaded only in an inventory with articles; otherwise the old-value views keep
     * what they show.
     */
    private void reloadOldValues(ArticleViewHolder vhArticle, String ArtCodeItem) {
        curData.clearGFSP();
        selectedFapValue = "";
        vhArticle.textLayoutFapCode.getEditText().setText("");

        if (ActivityInventaireSaisieLocal.invAvecArticles)
            loadOldValuesOnUI(ArtCodeItem);
    }

    /**
     * Runs when the product field loses focus with changed text. It acts only on text starting
     * with "FAP" in any case and at most 12 characters long. For example, "fap123" is looked up as
     * "FAP123". If found, it fills curData and replaces the text with the product's selected
     * value.
     */
    protected void doOnChangedFapCode() {
        View rootView = getWindow().getDecorView().getRootView();
        final ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        String fapCb = vhArticle.textLayoutFapCode.getEditText().getText().toString();
        if (fapCb.length() == 0) {
            return;
        }

        // vérifier que l'utilisateur a saisi un nouveau fap12cb
        if (! fapCb.toUpperCase().startsWith("FAP"))
            return;
        // Text of 13 characters or more is left for validateProduit to handle at save time.
        if (fapCb.length() > 12)
            return;

        // vérifier que le fap12cb saisi existe dans AM, et si oui alimenter les données de la page
        try {
            AMProduitDS amProduitDS = new AMProduitDS(this);
            amProduitDS.openDB();
            // Codes are stored in upper case, so the lookup upper-cases the typed text.
            AMProduitInfo produit = amProduitDS.getByField("fap_cb", fapCb.toUpperCase());
            amProduitDS.closeDB();
            if (produit != null) {
                curData.initGFSPFromProduit(produit);
                // Recording the same text as selectedFapValue makes validateProduit keep the
                // values just filled instead of clearing and reloading them.
                selectedFapValue = produit.toSelectedValue();
                vhArticle.textLayoutFapCode.getEditText().setText(selectedFapValue);
                // todo : passage sur le champ suivant si on est directement passé au scann au lieu d'un passage par la saisie ?
            }
        } catch (Exception e) {
            // A lookup failure leaves the field and curData as they were, without any message.
            return;
        }
    }

    /**
     * Looks up the article with the scanned code and shows each of its previous values under the
     * matching field through setOldValue, keeping the article in oldData. An unknown code clears
     * every old value through clearOldValue. A lookup error shows a message.
     */
    protected void loadOldValuesOnUI(String ArtCodeItemScanne) {
        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        AMArticleDS amArticleDS;
        try {
            amArticleDS = new AMArticleDS(ActivityInventaireSaisieArticle.this);
            amArticleDS.openDB();
            final AMArticleInfo art = amArticleDS.getByField("art_codeItem", ArtCodeItemScanne);
            amArticleDS.closeDB();

            // récupérer les anciennes valeurs
            if (art != null)
            {
                oldData = art;
                setOldValue(vhArticle.textLayoutUtiCode, vhArticle.textUtiCodeOld, art.getUtiForView());
                setOldValue(vhArticle.textLayoutSerCode, vhArticle.textSerCodeOld, art.getSerForView());
                setOldValue(vhArticle.textLayoutAreCode, vhArticle.textAreCodeOld, art.getAreForView());
                setOldValue(vhArticle.textLayoutFapCode, vhArticle.textFapCodeOld, art.getFapForView());
                // With a previous product available, validateProduit can accept an empty product,
                // so the required mark is removed. clearOldValue puts it back.
                LayoutUtils.removeRequiredStyle(vhArticle.textLayoutFapCode);
                setOldValue(vhArticle.textLayoutModCode, vhArticle.textModCodeOld, art.getModForView());
                setOldValue(vhArticle.textLayoutMarCode, vhArticle.textMarCodeOld, art.getMarForView());
                setOldValue(vhArticle.textLayoutArtCodeInterne, vhArticle.textArtCodeInterneOld, art.getCodeInterne());
                setOldValue(vhArticle.textLayoutArtNumSerie, vhArticle.textArtNumSerieOld, art.getNumSerie());
                setOldValue(vhArticle.textLayoutArtNumRegroup, vhArticle.textArtNumRegroupOld, art.getNumRegroup());
                // Missing dimensions become an empty string, which setOldValue treats as no value
                // and hides.
                setOldValue(vhArticle.textLayoutArtHauteur, vhArticle.textArtHauteurOld, art.getHauteur()!=null? String.valueOf(art.getHauteur()) : "");
                setOldValue(vhArticle.textLayoutArtLongueur, vhArticle.textArtLongueurOld, art.getLongueur()!=null? String.valueOf(art.getLongueur()) : "");
                setOldValue(vhArticle.textLayoutArtLargeur, vhArticle.textArtLargeurOld, art.getLargeur()!=null? String.valueOf(art.getLargeur()) : "");
                setOldValue(vhArticle.textLayoutArtCouleur, vhArticle.textArtCouleurOld, art.getCouleur());
                setOldValue(vhArticle.textLayoutArtMatiere, vhArticle.textArtMatiereOld, art.getMatiere());
                setOldValue(vhArticle.textLayoutArtLibelle, vhArticle.textArtLibelleOld, art.getLibelle());
            }
            else {  // code barre inconnu
                clearOldValue(vhArticle);
            }
        } catch (Exception e) {
            showErrorMessage(e);
        }
    }

    /**
     * Copies an existing inventory row into curData and then into the fields. Each selected*Value
     * is set to the text shown, so the validators treat these values as already chosen and keep
     * the codes and names loaded from the row. The service field is not filled here.
     */
    protected void initFromInventaire(AMInventaireInfo inv) {
        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        curData.initFromInventaire(inv);
        vhArticle.textLayoutUtiCode.getEditText().setText(curData.getUtiNom());
        // selectedUtiValue equals the user name shown, so validateUser returns early unless the
        // text is edited.
        selectedUtiValue = curData.getUtiNom();

        vhArticle.textLayoutFapCode.getEditText().setText(curData.getFapForView());
        selectedFapValue = curData.getFapForView();
        vhArticle.textLayoutAreCode.getEditText().setText(curData.getAreForView());
        selectedAreValue = curData.getAreForView();
        vhArticle.textLayoutMarCode.getEditText().setText(curData.getMarForView());
        selectedMarValue = curData.getMarForView();
        vhArticle.textLayoutModCode.getEditText().setText(curData.getModForView());
        selectedModValue = curData.getModForView();

        vhArticle.textLayoutArtCodeInterne.getEditText().setText(curData.getArtCodeInterne());
        vhArticle.textLayoutArtNumSerie.getEditText().setText(curData.getArtNumSerie());
        vhArticle.textLayoutArtNumRegroup.getEditText().setText(curData.getArtNumRegroup());
        vhArticle.textLayoutArtCommentaire.getEditText().setText(curData.getCommentaire());

        vhArticle.textLayoutArtLargeur.getEditText().setText(String.valueOf(curData.getArtLargeur()));
        vhArticle.textLayoutArtLongueur.getEditText().setText(String.valueOf(curData.getArtLongueur()));
        vhArticle.textLayoutArtHauteur.getEditText().setText(String.valueOf(curData.getArtHauteur()));
        vhArticle.textLayoutArtMatiere.getEditText().setText(curData.getArtMatiere());
        vhArticle.textLayoutArtCouleur.getEditText().setText(curData.getArtCouleur());
        vhArticle.textLayoutArtLibelle.getEditText().setText(curData.getArtLibelle());
    }

    /**
     * Validates the form, saves it as a new or updated inventory row, refreshes the counters and
     * clears the form. It returns true only when the form was cleared without opening the
     * characteristics screen. It returns false on a validation error, a failure, or after opening
     * the characteristics screen, where the row is already saved; callers that leave the screen
     * stop on false.
     */
    protected boolean doSaveAndNextArticle(String from) {
        // valider les données
        // déclencher l'enregistrement
        // mettre à jour les compteurs du local et de l'inventaire
        // passer à l'article suivant

        View rootView = getWindow().getDecorView().getRootView();
		ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        // si le code item a changé depuis le chargement des anciennes valeurs,
        // il faut recharger les anciennes valeurs pour le CB saisi
        if (oldData != null) {
            if (!Objects.equals(oldData.getCodeItem(), vhArticle.textLayoutArtCodeItem.getEditText().getText().toString())) {
                if (!isVide(vhArticle.textFapCodeOld.getText().toString()))
                    reloadOldValues(vhArticle, vhArticle.textLayoutArtCodeItem.getEditText().getText().toString());
            }
        }

        // The same check applies against the code stored in curData. For example, a row loaded for
        // "A1" and then retyped as "A2" without leaving the field drops the A1 product before
        // saving.
        if (curData.getArtCodeItem() != null) {
            if (!Objects.equals(Objects.requireNonNull(vhArticle.textLayoutArtCodeItem.getEditText().getText()).toString(), curData.getArtCodeItem())) {
                    reloadOldValues(vhArticle, vhArticle.textLayoutArtCodeItem.getEditText().getText().toString());
            }
        }

        // The code goes into curData before the emptiness check, so an empty field leaves curData
        // with an empty code.
        curData.setArtCodeItem( vhArticle.textLayoutArtCodeItem.getEditText().getText().toString() );
        // la saisie du code item est obligatoire
        if (vhArticle.textLayoutArtCodeItem.getEditText().getText().length() == 0)
        {
            showErrorMessage(R.string.amart_codeItemObligatoire);
            vhArticle.textLayoutArtCodeItem.requestFocus();
            return false;
        }

        // SerCode
        if (!validateService(vhArticle))
            return false;

        // UtiCode
        if (!validateUser(vhArticle))
            return false;

        // FapCode
        if (!validateProduit(vhArticle))
            return false;

        // AreCode
        if (!validateEtat(vhArticle))
            return false;

        // MarCode
        if (!validateMarque(vhArticle))
            return false;

        // ModCode
        if (!validateModele(vhArticle))
            return false;

        // The validators run in a fixed order (service, user, product, state, brand, model), and
        // the first failure stops the save with its field focused. Free-text fields are copied as
        // they stand.
        curData.setArtCodeInterne(vhArticle.textLayoutArtCodeInterne.getEditText().getText().toString());
        curData.setArtNumSerie(vhArticle.textLayoutArtNumSerie.getEditText().getText().toString());
        curData.setArtNumRegroup(vhArticle.textLayoutArtNumRegroup.getEditText().getText().toString());
        curData.setCommentaire(vhArticle.textLayoutArtCommentaire.getEditText().getText().toString());

        // dimensions : à défaut de saisie, on reprend l'ancienne valeur
        double oldLargeur = AMUtils.parseStringToDouble(vhArticle.textArtLargeurOld.getText().toString(), 0.0);
        // The old value shown under each dimension is the default passed when parsing the typed
        // text, and 0.0 is the default given for parsing the old value itself.
        curData.setArtLargeur(AMUtils.parseStringToDouble(vhArticle.textLayoutArtLargeur.getEditText().getText().toString(), oldLargeur));
        double oldLongueur = AMUtils.parseStringToDouble(vhArticle.textArtLongueurOld.getText().toString(), 0.0);
        curData.setArtLongueur(AMUtils.parseStringToDouble(vhArticle.textLayoutArtLongueur.getEditText().getText().toString(), oldLongueur));
        double oldHauteur = AMUtils.parseStringToDouble(vhArticle.textArtHauteurOld.getText().toString(), 0.0);
        curData.setArtHauteur(AMUtils.parseStringToDouble(vhArticle.textLayoutArtHauteur.getEditText().getText().toString(), oldHauteur));

        curData.setArtMatiere(vhArticle.textLayoutArtMatiere.getEditText().getText().toString());
        curData.setArtCouleur(vhArticle.textLayoutArtCouleur.getEditText().getText().toString());
        curData.setArtLibelle(vhArticle.textLayoutArtLibelle.getEditText().getText().toString());

        // Every save, including an update of an existing row, marks the row as not transferred.
        curData.setStatutTransfert(AMInventaireInfo.STATUT_NON_TRANSFERE);

        // Checked after the validators, so the test uses the codes they placed in curData. A model
        // code with an empty brand blocks the save.
        if ( ((curData.getModCB() != null) && (curData.getModCB().trim().length() > 0))
                && ((curData.getMarCB() == null) || (curData.getMarCB().trim().length() == 0)) ) {
            showErrorMessage(R.string.ammar_sansModele);
            vhArticle.textLayoutMarCode.requestFocus();
            return false;
        }

        // enregistrement des données
        AMInventaireDS amInventaireDS = new AMInventaireDS(this);
        try {
            amInventaireDS.openDB();
            AMInventaireInfo amInv = null;

            // numérotation automatique :
            // remplacer la valeur 'auto' par un timestamp
            if ("auto".equalsIgnoreCase(curData.getArtCodeItem())) {
                curData.setArtCodeItem( String.valueOf(System.currentTimeMillis()) );
            } else {
                // An existing row with the same code is updated rather than duplicated.
                amInv = amInventaireDS.getByField("inv_artCodeItem", curData.getArtCodeItem());
            }

            // insert ou update
            if (amInv == null) {
                amInventaireDS.create(curData);
            } else {
                // article déjà inventorié : mise à jour
                curData.setId(amInv.getId());
                amInventaireDS.update(curData);
            }

            // mise à jour des compteurs
            String filter = "inv_type=0";
            // Same counting as displayArticleCounts, so the bar reflects the row just written.
            int nbArticlesInv = amInventaireDS.getCount(filter, null);
            filter = "inv_locCodeGeo=? and inv_type=0";
            String[] args = { curData.getLocCodeGeo() };
            int nbArticlesLocal = amInventaireDS.getCount(filter, args);

            TextView customBarLeftText = findViewById(R.id.customBarBottomRightText);
            String countInfo = nbArticlesLocal +" / "+ nbArticlesInv;
            customBarLeftText.setText(countInfo);

            // si la saisie caracteristiques a été choisie dans prefs PUIS si curData.getFapCB()!=null
            // on passe à la saisie des caractéristiques
            if (mSelectedChamps.contains(R.string.label_caracteristiques) && curData.getFapCB() != null)
            {
                // si la FAS n'est pas renseignée, on reconstruit les données G&F&S à partir du produit
                if (curData.getFasCB() == null) {
                    try {
                        AMProduitDS amProduitDS = new AMProduitDS(this);
                        amProduitDS.openDB();
                        AMProduitInfo produitInfo = amProduitDS.getByField("fap_cb", curData.getFapCB());
                        amProduitDS.closeDB();
                        if (produitInfo != null) {
                            curData.setGroCB(produitInfo.getGroupeCB());
                            curData.setGroNom(produitInfo.getGroupe());
                            curData.setGroIsNew(produitInfo.getGroupeIsNew());
                            curData.setFamCB(produitInfo.getFamilleCB());
                            curData.setFamNom(produitInfo.getFamille());
                            curData.setFamIsNew(produitInfo.getFamilleIsNew());
                            curData.setFasCB(produitInfo.getSousFamilleCB());
                            curData.setFasNom(produitInfo.getSousFamille());
                            curData.setFasIsNew(produitInfo.getSousFamilleIsNew());
                            curData.setFapNom(produitInfo.getNom());
                            curData.setFapIsNew(produitInfo.getIsNew());
                        }
                    } catch (Exception e) {
                        showErrorMessage(e);
                        return false;
                    }
                }

                Intent intent = new Intent(this, ActivityInventaireSaisieCaracteristiquesArticle.class);
                // passer l'id de l'article en cours
                intent.putExtra("inv_artCodeItem", curData.getArtCodeItem());
                // pour que la saisie des caractéristiques fonctionne, on a besoin du F&S&P (venant de l'article et du produit en cours)
                intent.putExtra("inv_groCB", curData.getGroCB());
                intent.putExtra("inv_famCB", curData.getFamCB());
                intent.putExtra("inv_fasCB", curData.getFasCB());
                intent.putExtra("inv_fapCB", curData.getFapCB());
                intent.putExtra("from", from);
                // Request 19 brings "from" back to onActivityResult, which completes a pending
                // back, change of location or change of company.
                startActivityForResult(intent, 19);

                // préparer la saisie de l'article suivant
                clearViewAndGotoNextItem();
                return false;
            }
            clearViewAndGotoNextItem();
        } catch (Exception e) {
            showErrorMessage(e);
            return false;
        } finally {
			try {
				// Runs on every path out of the try block. A close failure is only logged and does
				// not change the return value.
				amInventaireDS.closeDB();
			} catch (CxfAndroidException e) {
				AMUtils.logDebug("[doCreateArticleInventaire] closing AM error="+e.getMessage());
			}
		}

        return true;
    }

    /**
     * Text equal to selectedModValue or to curData's model name is accepted unchanged. Otherwise
     * empty text clears the model, "-" is stored as it stands, and any other text must start with
     * "MOD". The name is then looked up using selectedModValue, not the typed text, and the lookup
     * is skipped when that value is empty. For example, "MOD12" typed with no selection is stored
     * with a null name.
     */
    private boolean validateModele(@NonNull ArticleViewHolder vhArticle) {
        // validation du code modèle
        String modCB = vhArticle.textLayoutModCode.getEditText().getText().toString();
        if (isEqual(selectedModValue, modCB) || isEqual(curData.getModNom(), modCB))
            return true;
        
        if (isVide(modCB)) {
            selectedModValue = "";
            modCB = null;
        }
        // la valeur spécifique '-' peut passer
        else if (!modCB.equals("-") && !modCB.startsWith("MOD")) {
            showErrorMessage(R.string.ammod_invalidCode);
            vhArticle.textLayoutModCode.requestFocus();
            return false;
        }

        // From here on the model is treated as changed: the code is set and the name and flag are
        // reset before any lookup.
        curData.setModCB(modCB);
        curData.setModNom(null);
        curData.setModIsNew(0);

        // "-" never goes to the table lookup.
        if ("-".equals(modCB))
            return true;

        if (isVide(selectedModValue))
            return true;

        try {
            AMModeleDS amModeleDS = new AMModeleDS(this);
            amModeleDS.openDB();
            AMModeleInfo modeleInfo = amModeleDS.getByField("mod_cb", selectedModValue);
            amModeleDS.closeDB();

            if (modeleInfo != null)
            {
                curData.setModNom(modeleInfo.getNom());
                curData.setModIsNew(modeleInfo.getIsNew());
            }
        } catch (Exception e) {
            showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * Same rules as validateModele with the "MAR" prefix, except that only selectedMarValue counts
     * as unchanged text. The name lookup uses selectedMarValue and is skipped when it is empty.
     */
    private boolean validateMarque(@NonNull ArticleViewHolder vhArticle) {
        // validation du code marque
        String marCB = vhArticle.textLayoutMarCode.getEditText().getText().toString();
        if (isEqual(selectedMarValue, marCB))
            return true;

        if (isVide(marCB)) {
            selectedMarValue = "";
            marCB = null;
        }
        // la valeur spécifique '-' peut passer
        else if (!marCB.equals("-") && !marCB.startsWith("MAR")) {
            showErrorMessage(R.string.ammar_invalidCode);
            vhArticle.textLayoutMarCode.requestFocus();
            return false;
        }

        curData.setMarCB(marCB);
        curData.setMarNom(null);
        curData.setMarIsNew(0);

        if ("-".equals(marCB))
            return true;

        if (isVide(selectedMarValue))
            return true;

        try {
            AMMarqueDS amMarqueDS = new AMMarqueDS(this);
            amMarqueDS.openDB();
            AMMarqueInfo marqueInfo = amMarqueDS.getByField("mar_cb", selectedMarValue);
            amMarqueDS.closeDB();

            if (marqueInfo != null)
            {
                curData.setMarNom(marqueInfo.getNom());
                curData.setMarIsNew(marqueInfo.getIsNew());
            }
        } catch (Exception e) {
            showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * Same rules with the "ARE" prefix. Text equal to selectedAreValue is accepted as it is;
     * otherwise the code is stored and the name is looked up with selectedAreValue when that value
     * is set.
     */
    private boolean validateEtat(@NonNull ArticleViewHolder vhArticle) {
        // validation du code état
        String areCB = vhArticle.textLayoutAreCode.getEditText().getText().toString();
        if (isEqual(selectedAreValue, areCB))
            return true;

        if (isVide(areCB)) {
            selectedAreValue = "";
            areCB = null;
        }
        // la valeur spécifique '-' peut passer
        else if (!areCB.equals("-") && !areCB.startsWith("ARE")) {
            showErrorMessage(R.string.amare_invalidCode);
            vhArticle.textLayoutAreCode.requestFocus();
            return false;
        }

        curData.setAreCB(areCB);
        curData.setAreNom(null);
        curData.setAreIsNew(0);

        if ("-".equals(areCB))
            return true;

        if (isVide(selectedAreValue))
            return true;

        try {
            AMEtatDS amEtatDS = new AMEtatDS(this);
            amEtatDS.openDB();
            AMEtatInfo etatInfo = amEtatDS.getByField("are_cb", selectedAreValue);
            amEtatDS.closeDB();

            if (etatInfo != null)
            {
                curData.setAreNom(etatInfo.getNom());
                curData.setAreIsNew(etatInfo.getIsNew());
            }
        } catch (Exception e) {
            showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * When the text differs from selectedFapValue, group, family, subfamily and product are
     * cleared and then refilled from the product table when the code is found. Two checks follow:
     * a product chosen as a field must be present unless an inventory with articles shows an old
     * product, and no product together with no old product always blocks.
     */
    private boolean validateProduit(@NonNull ArticleViewHolder vhArticle) {
        // gestion côté Android de l'obligation FAP pour la saisie article
        // donc si le fap en cours est vide et que l'obligatoire est coché il faudra bloquer
        // validation du code produit
        String fapCB = vhArticle.textLayoutFapCode.getEditText().getText().toString();

        // Done before the comparison, so an empty field clears the product code even when
        // selectedFapValue is also empty and the next block is skipped.
        if (isVide(fapCB))
            curData.setFapCB(null);

        if (!isEqual(selectedFapValue, fapCB)) {

            if (isVide(fapCB)) {
                selectedFapValue = "";
                fapCB = null;
            }
            // le code produit doit commencer par FAP
            else if (!fapCB.startsWith("FAP")) {
                showErrorMessage(R.string.amfap_invalidCode);
                vhArticle.textLayoutFapCode.requestFocus();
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
            curData.setFapCB(fapCB);
            curData.setFapNom(null);
            curData.setFapIsNew(0);

            // A code that is not found keeps only its code, with the name and hierarchy left null.
            if (!isVide(fapCB)) {
                try {
                    AMProduitDS amProduitDS = new AMProduitDS(this);
                    amProduitDS.openDB();
                    AMProduitInfo produitInfo = amProduitDS.getByField("fap_cb", fapCB);
                    amProduitDS.closeDB();

                    if (produitInfo != null) {
                        curData.setGroCB(produitInfo.getGroupeCB());
                        curData.setGroNom(produitInfo.getGroupe());
                        curData.setGroIsNew(produitInfo.getGroupeIsNew());
                        curData.setFamCB(produitInfo.getFamilleCB());
                        curData.setFamNom(produitInfo.getFamille());
                        curData.setFamIsNew(produitInfo.getFamilleIsNew());
                        curData.setFasCB(produitInfo.getSousFamilleCB());
                        curData.setFasNom(produitInfo.getSousFamille());
                        curData.setFasIsNew(produitInfo.getSousFamilleIsNew());
                        curData.setFapNom(produitInfo.getNom());
                        curData.setFapIsNew(produitInfo.getIsNew());
                    }
                } catch (Exception e) {
                    showErrorMessage(e);
                    return false;
                }
            }
        }

        // controle de la saisie obligatoire en fonction de l'inventaire
        // si l'inventaire en mode articles requiert le F&S&P, et que celui-ci n'a pas été trouvé dans l'amont alors on interdit de poursuivre la saisie de l'article
        if (mSelectedChamps.contains(R.string.amfap_label) && isVide( curData.getFapCB() )
                && (!ActivityInventaireSaisieLocal.invAvecArticles || isVide(vhArticle.textFapCodeOld.getText().toString()))) {
            showErrorMessage(R.string.amfap_produitObligatoire);
            vhArticle.textLayoutFapCode.requestFocus();
            return false;
        }

        // dans tous les cas, sans produit saisi ni ancienne valeur, on ne peut pas poursuivre
        if (isVide( curData.getFapCB() ) && isVide(vhArticle.textFapCodeOld.getText().toString())) {
            showErrorMessage(R.string.amfap_produitObligatoire);
            vhArticle.textLayoutFapCode.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Same rules as the brand with the "UTI" prefix. A changed user also clears the first name,
     * and the lookup by selectedUtiValue fills name, first name and new flag.
     */
    private boolean validateUser(@NonNull ArticleViewHolder vhArticle) {
        // validation du code utilisateur
        String utiCode = vhArticle.textLayoutUtiCode.getEditText().getText().toString();
        if (isEqual(selectedUtiValue, utiCode))
            return true;

        if (isVide(utiCode)) {
            selectedUtiValue = "";
            utiCode = null;
        }
        // la valeur spécifique '-' peut passer
        else if (!utiCode.equals("-") && !utiCode.startsWith("UTI")) {
            showErrorMessage(R.string.amuti_invalidCode);
            vhArticle.textLayoutUtiCode.requestFocus();
            return false;
        }

        curData.setUtiCB(utiCode);
        curData.setUtiNom(null);
        curData.setUtiPrenom(null);
        curData.setUtiIsNew(0);

        if ("-".equals(utiCode))
            return true;

        if (isVide(selectedUtiValue))
            return true;

        try {
            AMUtilisateurDS amUtilisateurDS = new AMUtilisateurDS(this);
            amUtilisateurDS.openDB();
            AMUtilisateurInfo utilisateurInfo = amUtilisateurDS.getByField("uti_cb", selectedUtiValue);
            amUtilisateurDS.closeDB();

            if (utilisateurInfo != null)
            {
                curData.setUtiNom(utilisateurInfo.getNom());
                curData.setUtiPrenom(utilisateurInfo.getPrenom());
                curData.setUtiIsNew(utilisateurInfo.getIsNew());
            }
        } catch (Exception e) {
            showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * Text equal to selectedSerValue or to curData's service name is accepted unchanged. Otherwise
     * the text must be empty or start with "SER", with no "-" exception, and the lookup uses the
     * typed code itself rather than the selection.
     */
    private boolean validateService(@NonNull ArticleViewHolder vhArticle) {
        // validation du code service
        String serCB = vhArticle.textLayoutSerCode.getEditText().getText().toString();
        if (isEqual(selectedSerValue, serCB) || isEqual(curData.getSerNom(), serCB))
            return true;
        
        if (isVide(serCB)) {
            selectedSerValue = "";
            serCB = null;
        }
        // le code service doit commencer par SER
        else if ( !serCB.startsWith("SER")) {
            showErrorMessage(R.string.amser_invalidCode);
            vhArticle.textLayoutSerCode.requestFocus();
            return false;
        }

        curData.setSerCB(serCB);
        curData.setSerNom(null);
        curData.setSerIsNew(0);

        // An empty service is stored as null with no lookup.
        if (isVide(serCB))
            return true;

        try {
            AMServiceDS amServiceDS = new AMServiceDS(this);
            amServiceDS.openDB();
            AMServiceInfo serviceInfo = amServiceDS.getByField("ser_cb", serCB);
            amServiceDS.closeDB();

            if (serviceInfo != null)
            {
                curData.setSerNom(serviceInfo.getNom());
                curData.setSerIsNew(serviceInfo.getIsNew());
            }
        } catch (Exception e) {
            showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * Prepares the screen for the next article. It remembers the current code for Idem, shows the
     * Idem button and resets curData through prepareForNextArticle. It then empties the product,
     * state, brand, model, detail and comment fields and the old values, and returns focus to an
     * empty item code. Service and user fields and selections are kept.
     */
    protected void clearViewAndGotoNextItem() {
        // effacer le contenu de la vue
        // se remettre sur le champ CB

        View rootView = getWindow().getDecorView().getRootView();
        final ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();
        // mémoriser le dernier article pour la fonction IDEM
        lastArtCodeItem = curData.getArtCodeItem();

        Button btnArtIdem = findViewById(R.id.btnArtIdem);
        btnArtIdem.setVisibility(View.VISIBLE);

        curData.prepareForNextArticle();

        // Cleared together with the field texts so the next validation compares "" with "".
        selectedFapValue = "";
        selectedAreValue = "";
        selectedMarValue = "";
        selectedModValue = "";

        // remettre les valeurs à vide :
        vhArticle.textLayoutFapCode.getEditText().setText("");
        vhArticle.textLayoutAreCode.getEditText().setText("");
        vhArticle.textLayoutMarCode.getEditText().setText("");
        vhArticle.textLayoutModCode.getEditText().setText("");

        vhArticle.textLayoutArtCodeInterne.getEditText().setText("");
        vhArticle.textLayoutArtNumSerie.getEditText().setText("");
        vhArticle.textLayoutArtNumRegroup.getEditText().setText("");
        vhArticle.textLayoutArtLargeur.getEditText().setText("");
        vhArticle.textLayoutArtLongueur.getEditText().setText("");
        vhArticle.textLayoutArtHauteur.getEditText().setText("");
        vhArticle.textLayoutArtMatiere.getEditText().setText("");
        vhArticle.textLayoutArtCouleur.getEditText().setText("");
        vhArticle.textLayoutArtLibelle.getEditText().setText("");

        // effacer les anciennes valeurs
        clearOldValue(vhArticle);

        vhArticle.textLayoutArtCommentaire.getEditText().setText("");

        // définir le focus sur le code barre
        vhArticle.textLayoutArtCodeItem.getEditText().setText("");
        vhArticle.textLayoutArtCodeItem.requestFocus();
    }

    /**
     * Forgets oldData, empties every old-value view and hides each one with GONE. GONE is set
     * after each setOldValue call because setOldValue returns early for hidden fields and may
     * choose INVISIBLE. The product's required mark is restored.
     */
    private void clearOldValue(ArticleViewHolder vhArticle){
        oldData = null;
        setOldValue(vhArticle.textLayoutUtiCode, vhArticle.textUtiCodeOld, "");
        vhArticle.textUtiCodeOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutSerCode, vhArticle.textSerCodeOld, "");
        vhArticle.textSerCodeOld.setVisibility(View.GONE);

        setOldValue(vhArticle.textLayoutFapCode, vhArticle.textFapCodeOld, "");
        vhArticle.textFapCodeOld.setVisibility(View.GONE);
        // Undoes the removal made in loadOldValuesOnUI.
        LayoutUtils.setRequiredStyle(vhArticle.textLayoutFapCode);

        setOldValue(vhArticle.textLayoutAreCode, vhArticle.textAreCodeOld, "");
        vhArticle.textAreCodeOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutMarCode, vhArticle.textMarCodeOld, "");
        vhArticle.textMarCodeOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutModCode, vhArticle.textModCodeOld, "");
        vhArticle.textModCodeOld.setVisibility(View.GONE);

        setOldValue(vhArticle.textLayoutArtCodeInterne, vhArticle.textArtCodeInterneOld, "");
        vhArticle.textArtCodeInterneOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtNumSerie, vhArticle.textArtNumSerieOld, "");
        vhArticle.textArtNumSerieOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtNumRegroup, vhArticle.textArtNumRegroupOld, "");
        vhArticle.textArtNumRegroupOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtLargeur, vhArticle.textArtLargeurOld, "");
        vhArticle.textArtLargeurOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtLongueur, vhArticle.textArtLongueurOld, "");
        vhArticle.textArtLongueurOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtHauteur, vhArticle.textArtHauteurOld, "");
        vhArticle.textArtHauteurOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtMatiere, vhArticle.textArtMatiereOld, "");
        vhArticle.textArtMatiereOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtCouleur, vhArticle.textArtCouleurOld, "");
        vhArticle.textArtCouleurOld.setVisibility(View.GONE);
        setOldValue(vhArticle.textLayoutArtLibelle, vhArticle.textArtLibelleOld, "");
        vhArticle.textArtLibelleOld.setVisibility(View.GONE);
    }

    // utilisé dans setOldValue uniquement
    private boolean hasDisplayableElement(ViewGroup layout) {
        for (int i=0; i<layout.getChildCount(); ++i) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                TextView childTV = (TextView)child;
                if (childTV.getText() != null)
                    if (childTV.getText().length() > 0)
                        return true;
            }
        }
        return false;
    }

    /**
     * Puts a previous value under its field. A non-blank value is shown. A null or blank one is
     * emptied and hidden: INVISIBLE when another child of its LinearLayout parent still shows
     * text, so the space stays reserved, and GONE otherwise. Fields that are not on screen are
     * skipped.
     */
    protected void setOldValue(TextInputLayout textLayoutField, TextView textOldField, String oldValue) {
        // si le champ d'origine (pour la saisie des données) n'est pas visible
        // il n'y a pas besoin d'afficher l'ancienne valeur
        if (!textLayoutField.isShown())
            return;

        if ( (oldValue == null) || (oldValue.trim().length() == 0) )
        {
            // Emptied before the parent check, so this view's own text does not count as
            // displayable.
            textOldField.setText("");
            ViewParent parent = textOldField.getParent();
            if (parent instanceof LinearLayout && hasDisplayableElement((LinearLayout)parent))
                textOldField.setVisibility(View.INVISIBLE);
            else
                textOldField.setVisibility(View.GONE);
        }
        else
        {
            textOldField.setText(oldValue);
            textOldField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves a pending article when the code field has text, then resets curData for another
     * location and returns to the caller with amRetValue 5. A false from the save stops here. When
     * that false came from opening the characteristics screen, onActivityResult calls this method
     * again on return.
     */
    protected void doChangeLocalInventaire() {
        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        // enregistrer le document en cours si le code barre est renseigné
        if (vhArticle.textLayoutArtCodeItem.getEditText().getText().length() > 0) {
            if (!doSaveAndNextArticle("changeLocal"))
                return;
        }

        curData.prepareForChangeLocal();

        // retourner à l'écran précédent
        Intent Intention = new Intent();
        Intention.putExtra("amRetValue", 5);
        setResult(RESULT_OK, Intention);
        finish();
    }

    /**
     * Same flow as doChangeLocalInventaire, except that curData is reset with
     * prepareForChangeSociete and amRetValue 1 is returned.
     */
    protected void doChangeSocieteInventaire() {
        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        // enregistrer le document en cours si le code barre est renseigné
        if (vhArticle.textLayoutArtCodeItem.getEditText().getText().length() > 0) {
            if (!doSaveAndNextArticle("changeSociete"))
                return;
        }

        curData.prepareForChangeSociete();

        // retourner à l'écran précédent
        Intent Intention = new Intent();
        Intention.putExtra("amRetValue", 1);
        setResult(RESULT_OK, Intention);
        finish();
    }

    /**
     * For a chosen field, attaches the input watcher and records the focused field in
     * ActivityAppMainMenu.currentCodeBarreEditor, clearing it on loss of focus. For any other
     * field, it hides the TableRow holding the field and, when labelFieldId is above zero, the row
     * holding the label.
     */
    protected EditText showHideField(int label, @IdRes int editFieldId, @IdRes int buttonId, @IdRes int labelFieldId) {
        EditText editField = findViewById(editFieldId);
        if (mSelectedChamps.contains(label)) {
            if (buttonId > 0) {
                Button button = findViewById(buttonId);
            }

			// The focus listener set just below replaces any earlier one on this field.
			editField.addTextChangedListener(new BaseActivity.AMInputTextWatcher(editField));
			// mise à jour de l'éditeur de code barre courant
			editField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
            ViewParent parent = editField.getParent();
            // le parent d'un EditTextField doit être une TableRow
            if (parent instanceof TableRow) {
                ((TableRow)parent).setVisibility(View.GONE);
            }
            //mais le label doit être masqué aussi
            if (labelFieldId > 0) {
                // Only TableRow parents are hidden; any other parent stays visible.
                parent = findViewById(labelFieldId).getParent();
                if (parent instanceof TableRow)
                    ((TableRow) parent).setVisibility(View.GONE);
            }
        }
        return editField;
    }

    /**
     * Asks for focus on the item code 100 ms later, through a Handler on the current thread's
     * queue, so the request runs after the confirmation and the form loading have finished.
     */
    private void focusOnCB() {
		Handler handler = new Handler();
		handler.postDelayed(() -> {
			View rootView = getWindow().getDecorView().getRootView();
			ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();
			// remettre le focus sur le code barre
			vhArticle.textLayoutArtCodeItem.requestFocus();
		}, 100);
    }

    /**
     * Copies the last saved inventory row into the form and curData: product hierarchy, state,
     * brand, model, details, comment and dimensions. It sets each selected*Value to the shown text
     * so the validators keep the copied values. It does nothing before the first save or when that
     * row no longer exists.
     */
    protected void doIdem() {
        // reprendre les informations du dernier article saisi pour l'article en cours

        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

        // il faut connaître le code barre du dernier article saisi
        if (isVide(lastArtCodeItem))
            return;

        AMInventaireDS amInventaireDS;
        try {
            amInventaireDS = new AMInventaireDS(ActivityInventaireSaisieArticle.this);
            amInventaireDS.openDB();
            // The row is read again from the store, so it reflects what was saved, including any
            // change made on the characteristics screen.
            final AMInventaireInfo inv = amInventaireDS.getByField("inv_artCodeItem", lastArtCodeItem);
            amInventaireDS.closeDB();

            // récupérer les dernières données saisies
            if (inv != null)
            {
                selectedFapValue = inv.getFapForView();
                vhArticle.textLayoutFapCode.getEditText().setText(selectedFapValue);
                curData.setGroCB(inv.getGroCB());
                curData.setGroNom(inv.getGroNom());
                curData.setGroIsNew(inv.getGroIsNew());
                curData.setFamCB(inv.getFamCB());
                curData.setFamNom(inv.getFamNom());
                curData.setFamIsNew(inv.getFamIsNew());
                curData.setFasCB(inv.getFasCB());
                curData.setFasNom(inv.getFasNom());
                curData.setFasIsNew(inv.getFasIsNew());
                curData.setFapCB(inv.getFapCB());
                curData.setFapNom(inv.getFapNom());
                curData.setFapIsNew(inv.getFapIsNew());

                selectedAreValue = inv.getAreForView();
                vhArticle.textLayoutAreCode.getEditText().setText(selectedAreValue);
                curData.setAreCB(inv.getAreCB());
                curData.setAreNom(inv.getAreNom());
                curData.setAreIsNew(inv.getAreIsNew());

                selectedMarValue = inv.getMarForView();
                vhArticle.textLayoutMarCode.getEditText().setText(selectedMarValue);
                curData.setMarCB(inv.getMarCB());
                curData.setMarNom(inv.getMarNom());
                curData.setMarIsNew(inv.getMarIsNew());

                selectedModValue = inv.getModForView();
                vhArticle.textLayoutModCode.getEditText().setText(selectedModValue);
                curData.setModCB(inv.getModCB());
                curData.setModNom(inv.getModNom());
                curData.setModIsNew(inv.getModIsNew());

                vhArticle.textLayoutArtCodeInterne.getEditText().setText(inv.getArtCodeInterne());
                curData.setArtCodeInterne(inv.getArtCodeInterne());
                vhArticle.textLayoutArtNumSerie.getEditText().setText(inv.getArtNumSerie());
                curData.setArtNumSerie(inv.getArtNumSerie());
                vhArticle.textLayoutArtNumRegroup.getEditText().setText(inv.getArtNumRegroup());
                curData.setArtNumRegroup(inv.getArtNumRegroup());
                vhArticle.textLayoutArtCommentaire.getEditText().setText(inv.getCommentaire());
                curData.setCommentaire(inv.getCommentaire());

                vhArticle.textLayoutArtLargeur.getEditText().setText(String.valueOf(inv.getArtLargeur()));
                curData.setArtLargeur(inv.getArtLargeur());
                vhArticle.textLayoutArtLongueur.getEditText().setText(String.valueOf(inv.getArtLongueur()));
                curData.setArtLongueur(inv.getArtLongueur());
                vhArticle.textLayoutArtHauteur.getEditText().setText(String.valueOf(inv.getArtHauteur()));
                curData.setArtHauteur(inv.getArtHauteur());
                vhArticle.textLayoutArtMatiere.getEditText().setText(inv.getArtMatiere());
                curData.setArtMatiere(inv.getArtMatiere());
                vhArticle.textLayoutArtCouleur.getEditText().setText(inv.getArtCouleur());
                curData.setArtCouleur(inv.getArtCouleur());
                vhArticle.textLayoutArtLibelle.getEditText().setText(inv.getArtLibelle());
                curData.setArtLibelle(inv.getArtLibelle());

                // récupérer les caractéristiques avec valeurs sauvegardées
                if (mSelectedChamps.contains(R.string.label_caracteristiques)) {
                    // Custom attribute values are copied from the last code to whatever the code
                    // field holds at this moment, so the new code has to be entered before Idem is
                    // pressed.
                    AMCustomAttributeValueDS amCavDS = new AMCustomAttributeValueDS(this);
                    amCavDS.openDB();
                    amCavDS.copyValuesTo(
                            AMInventaireInfo.TYPE_ARTICLE,
                            lastArtCodeItem,
                            vhArticle.textLayoutArtCodeItem.getEditText().getText().toString()
                    );
                    amCavDS.closeDB();
                }

                // déplacer le focus sur le bouton suivant
                Button nextBtn = findViewById(R.id.btnInvNextItem);
                // Focus goes to Next, since the copied values are ready to be saved as they are.
                nextBtn.requestFocus();
            }
        } catch (Exception e) {
            showErrorMessage(e);
        }
    }

    /**
     * With a code entered, it asks whether to keep the pending article. The first action saves and
     * leaves only on success, and the second leaves without saving. With an empty code it leaves
     * directly.
     */
    @Override
    public void onBackPressed() {
        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();
        // enregistrer le document en cours si le code barre est renseigné
        if (vhArticle.textLayoutArtCodeItem.getEditText().getText().length() > 0) {
            // demander si on veut sauver le document en cours
            confirmMessage(R.string.aminv_saisieEnCours, () -> {
                // A false return covers both a failed validation, where the user stays to correct
                // the form, and an opened characteristics screen, whose "back" result later calls
                // doBack.
                if (!doSaveAndNextArticle("back"))
                    return;

                doBack();
            }, this::doBack);
        } else {
            doBack();
        }
    }

    /**
     * Resets curData the same way as a change of company, then returns amRetValue 0 to the caller
     * and closes.
     */
    protected void doBack() {
        curData.prepareForChangeSociete();

        // retourner à l'écran précédent
        Intent Intention = new Intent();
        Intention.putExtra("amRetValue", 0);
        setResult(RESULT_OK, Intention);
        finish();
    }

    /**
     * Fills the code field and curData with a token from UniqueTokenGenerator and moves on to the
     * next field. This is distinct from typing "auto", which is only replaced by a time value at
     * save time.
     */
    protected void assignCodeItemAuto() {
        View rootView = getWindow().getDecorView().getRootView();
        ArticleViewHolder vhArticle = (ArticleViewHolder)rootView.getTag();

		String codeItem = UniqueTokenGenerator.generateUniqueToken(this);

		// The assignment and the focus move happen only when the layout has an EditText.
		if (vhArticle.textLayoutArtCodeItem.getEditText() != null) {
			vhArticle.textLayoutArtCodeItem.getEditText().setText(codeItem);
			curData.setArtCodeItem(codeItem);

			moveFocusOnNextField(vhArticle.textLayoutArtCodeItem.getEditText());
		}
    }

    // mise en place d'un déplacement spécifique pour cet écran
    // depuis EditText on cherche l'élément suivant : si c'est un bouton du bas on veut le bouton suivant
    @Override
    protected void moveFocusOnNextField(View currentView) {
        // focusSearch returns null when nothing focusable lies below, and then focus is requested
        // again on the current view.
        View nextView = currentView.focusSearch(View.FOCUS_DOWN);
        if (nextView != null) {
            // Landing on the change location or change company button is redirected to Next, so
            // moving past the last field never lands on a button that leaves the screen.
            if (nextView.getId() == R.id.btnInvChangeLocal || nextView.getId() == R.id.btnInvChangeSociete)
                nextView = findViewById(R.id.btnInvNextItem);
            nextView.requestFocus();
        } else  {  // pas d'élément suivant, on reste sur sa position
            currentView.requestFocus();
        }
    }
}
