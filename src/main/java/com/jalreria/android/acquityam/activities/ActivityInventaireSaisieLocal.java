/*
 * Collects the location of an inventory (company, building, floor, number, geographic code and
 * location type) before the user moves on to the article or burst entry screens. Each field's end
 * icon opens a picker activity under its own request code, and onActivityResult copies the picked
 * values into the fields and into the static curData, which is shared with the later screens.
 * Leaving the geographic code field looks up a known local and shows its stored values under the
 * fields. doGoToArticleInventaire checks and resolves the typed codes, creates the local if it is
 * unknown, records an optional photo, and then opens the next screen with request code 15. Every
 * method reads the field views from an ArticleViewHolder stored as the tag of the window's root
 * view.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMBatimentInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMLocalDS;
import com.jalreria.android.acquityam.data.AMLocalInfo;
import com.jalreria.android.acquityam.data.AMLocalTypeDS;
import com.jalreria.android.acquityam.data.AMLocalTypeInfo;
import com.jalreria.android.acquityam.data.AMSocieteDS;
import com.jalreria.android.acquityam.data.AMSocieteInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.ArticleViewHolder;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.LayoutUtils;
import com.jalreria.android.acquityam.utils.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class ActivityInventaireSaisieLocal extends BaseActivity {

  /*************************************************************************************
   * variables diverses
   *************************************************************************************/
  private boolean             fromCTRL;             // true si on vient du controle barre
  /**
   * Set on return from the photo screen when the photo file exists, and reset to false on every
   * return from request 15, so a photo is recorded only for the next submission.
   */
  private boolean             hasPhoto = false;    // true si une photo a été faite
  /**
   * Used only once: doGoToArticleInventaire forwards it to the article screen and then sets it to
   * null, so later submissions do not reuse it.
   */
  private String              fromCTRLGoToArtCodeItem;  // le code item de l'article si on vient du menu controle barre
  /**
   * These three hold the last value returned by a picker. doGoToArticleInventaire compares each
   * with the current field text, and a mismatch means the code was typed or scanned, which
   * triggers a prefix check and a database lookup.
   */
  private String              selectedSocValue;      // valeur retournée par la sélection de la société
  private String              selectedBatValue;      // valeur retournée par la sélection du bâtiment
  private String              selectedLotValue;      // valeur retournée par la sélection du type de local
  /**
   * Recomputed from the stored article count just before each launch of the article or burst
   * screen. If that count fails, it keeps its previous value.
   */
  public  static boolean      invAvecArticles;      // true si des articles sont déjà stockés

  /**
   * Clés des extras reçus depuis le contrôle barre
   */
  public static final String CTRL_LOC_CODEGEO = "loc_codeGeo";
  /**
   * Extras read in onCreate when the screen is opened from the barcode control menu. The article
   * code is forwarded under the same key to the article screen.
   */
  public static final String CTRL_ART_CODEITEM = "art_codeItem";


  /**
   * Request code of the photo screen, kept apart from the picker codes 1 to 6 and the article code
   * 15 so that onActivityResult can route its result.
   */
  private static final int    PHOTO_RESULT     = 425;

  /*************************************************************************************
   * Les data qui sont passées aux autres écrans d'inventaires
   *************************************************************************************/
  public static AMInventaireInfo curData;

  /**
   * Builds the field holder, wires pickers, focus listeners and buttons, and attaches the holder
   * to the root view before anything reads it back. If the geographic code extra is present, it
   * goes straight to article entry.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.inventaire_saisie_local);

    setupActionBar(R.string.btn_MenuInventaire, R.string.subtitle_choiceLocal);

    // A fresh curData is created on each onCreate, so values from an earlier inventory held in the
    // static field are dropped.
    curData = new AMInventaireInfo();
    invAvecArticles = false;
    fromCTRLGoToArtCodeItem = null;

    // The enabled-field list comes from the "invChampsASaisir" preference and is passed to every
    // showHideFieldNew call with the field label and view id. setOldValue later does nothing for
    // any layout that is not shown.
    List<Integer> champsASaisir = AMUtils.getChampsASaisir(getPreference("invChampsASaisir"));
    final ArticleViewHolder holder = new ArticleViewHolder();

    holder.textLayoutSocCode = showHideFieldNew(R.string.amsoc_label, R.id.textSocCode, champsASaisir);
    // Tapping the end icon of each field opens its picker. The result comes back through
    // onActivityResult under the matching request code.
    holder.textLayoutSocCode.setEndIconOnClickListener(v -> doSelSociete());

    holder.textLayoutBatCode = showHideFieldNew(R.string.ambat_label, R.id.textBatCode, champsASaisir);
    // Building, floor and geographic code start with the required style. doOnChangedLocCodeGeo
    // removes it from building and floor when the local already exists, and clearOldValue puts it
    // back on floor.
    LayoutUtils.setRequiredStyle(holder.textLayoutBatCode);
    holder.textLayoutBatCode.setEndIconOnClickListener(v -> doSelBatiment());

    holder.textLayoutLocEtage = showHideFieldNew(R.string.amloc_etage, R.id.textLocEtage, champsASaisir);
    LayoutUtils.setRequiredStyle(holder.textLayoutLocEtage);
    holder.textLayoutLocEtage.setEndIconOnClickListener(v -> doSelLocalEtage());

    holder.textLayoutLocNumero = showHideFieldNew(R.string.amloc_numero, R.id.textLocNumero, champsASaisir);
    holder.textLayoutLocNumero.setEndIconOnClickListener(v -> doSelLocalNumero());

    holder.textLayoutLocCodeGeo = showHideFieldNew(R.string.amloc_codeGeo, R.id.textLocCodeGeo, champsASaisir);
    LayoutUtils.setRequiredStyle(holder.textLayoutLocCodeGeo);
    holder.textLayoutLocCodeGeo.setEndIconOnClickListener(v -> doSelLocalCodeGeo());

    holder.textLayoutLocType = showHideFieldNew(R.string.amlot_label, R.id.textLocType, champsASaisir);
    holder.textLayoutLocType.setEndIconOnClickListener(v -> doSelLocalType());

    // Plain text views that show the stored values of an existing local beneath the editable
    // fields. setOldValue hides them when the value is blank.
    holder.textBatCodeOld = findViewById(R.id.textBatCodeOld);
    holder.textLocEtageOld = findViewById(R.id.textLocEtageOld);
    holder.textLocNumeroOld = findViewById(R.id.textLocNumeroOld);
    holder.textLocTypeOld = findViewById(R.id.textLocTypeOld);

    // Picker selections start empty for each new screen, so any text entered without a picker is
    // compared against an empty selection.
    selectedSocValue = "";
    selectedBatValue = "";
    selectedLotValue = "";

    fromCTRL = false;

    // The anonymous listener keeps its own oldValue, captured when focus is gained. The database
    // lookup runs only on focus loss with changed text: entering with "A12" and leaving with "A12"
    // does nothing, while leaving with "A13" calls doOnChangedLocCodeGeo.
    Objects.requireNonNull(holder.textLayoutLocCodeGeo.getEditText()).setOnFocusChangeListener(new View.OnFocusChangeListener() {
      private String oldValue = "";
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          // Sauve la valeur initiale lors du focus
          oldValue = ((EditText) v).getText().toString();
        } else {
          // Vérifie si la valeur a changé lors de la perte de focus
          String newValue = ((EditText) v).getText().toString();
          if (!oldValue.equals(newValue)) {
            doOnChangedLocCodeGeo();
          }
        }
      }
    });
    // On focus loss, the number field and then the type field are passed to
    // ViewUtils.checkAndClearContent together with the geographic code field.
    Objects.requireNonNull(holder.textLayoutLocNumero.getEditText()).setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        // Vérifie si la valeur a changé lors de la perte de focus
        ViewUtils.checkAndClearContent(holder.textLayoutLocNumero.getEditText(), holder.textLayoutLocCodeGeo.getEditText());
      }
    });
    Objects.requireNonNull(holder.textLayoutLocType.getEditText()).setOnFocusChangeListener((v, hasFocus) -> {
      if (!hasFocus) {
        // Vérifie si la valeur a changé lors de la perte de focus
        ViewUtils.checkAndClearContent(holder.textLayoutLocType.getEditText(), holder.textLayoutLocCodeGeo.getEditText());
      }
    });

    // Initial focus goes to the geographic code, the only field that is always mandatory.
    holder.textLayoutLocCodeGeo.requestFocus();

    final Button btnSaisieOk = findViewById(R.id.btnLocNext);
    // Both the next button and the burst button share doGoToArticleInventaire, and the flag picks
    // the screen that gets opened.
    btnSaisieOk.setOnClickListener(v -> doGoToArticleInventaire(false));

    final Button btnPhoto = findViewById(R.id.btnLocPhoto);
    btnPhoto.setOnClickListener(v -> doPhoto());

    final Button btnRafale = findViewById(R.id.btnLocRafale);
    btnRafale.setOnClickListener(v -> doGoToArticleInventaire(true));

    // Stores the holder as the root view tag. All listeners and the control-menu path below read
    // it back from there, so this must happen before any of them can run.
    this.getWindow().getDecorView().getRootView().setTag(holder);

    // on est appelé depuis le menu contrôle barre : on a le code géo du local
    if (getIntent().getStringExtra(CTRL_LOC_CODEGEO) != null) {
      // The geographic code from the extra fills the field and submission starts right away. The
      // usual checks still apply, and if one fails the error is shown and the user stays on this
      // screen.
      holder.textLayoutLocCodeGeo.getEditText().setText(getIntent().getStringExtra(CTRL_LOC_CODEGEO));
      fromCTRL = true;
      fromCTRLGoToArtCodeItem = getIntent().getStringExtra(CTRL_ART_CODEITEM);
      doGoToArticleInventaire(false);
    }
  }

  /*************************************************************************************
   * Pour gérer le changement de loc->bat + lot
   *************************************************************************************/
  protected void doOnChangedLocCodeGeo() {
    // Looks up the local whose loc_code_geo equals the field text and shows its building name,
    // floor, number and type name under the matching fields. With no match, it blanks them.
    // Database errors are reported through showErrorMessage.
    ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

    final String codeGeo = holder.textLayoutLocCodeGeo.getEditText().getText().toString();

    try {
      AMLocalInfo locExist = null;
      // An empty code skips the database, so locExist stays null and the else branch clears every
      // old value.
      if (!isVide(codeGeo)) {
        AMLocalDS ds = new AMLocalDS(ActivityInventaireSaisieLocal.this);
        ds.openDB();

        locExist = ds.getByField("loc_code_geo", codeGeo);
        ds.closeDB();
      }

      if (locExist != null) {
        // For a known local, building and floor lose their required style, matching
        // doGoToArticleInventaire, which asks for them only when the local has to be created.
        setOldValue(holder.textLayoutBatCode, holder.textBatCodeOld, locExist.getBatNom());
        LayoutUtils.removeRequiredStyle(holder.textLayoutBatCode);
        setOldValue(holder.textLayoutLocEtage, holder.textLocEtageOld, locExist.getEtage());
        LayoutUtils.removeRequiredStyle(holder.textLayoutLocEtage);
        setOldValue(holder.textLayoutLocNumero, holder.textLocNumeroOld, locExist.getNumero());
        setOldValue(holder.textLayoutLocType, holder.textLocTypeOld, locExist.getLotNom());
      } else {
        setOldValue(holder.textLayoutBatCode, holder.textBatCodeOld, "");
        setOldValue(holder.textLayoutLocEtage, holder.textLocEtageOld, "");
        setOldValue(holder.textLayoutLocNumero, holder.textLocNumeroOld, "");
        setOldValue(holder.textLayoutLocType, holder.textLocTypeOld, "");
      }
    } catch (Exception e) {
      showErrorMessage(e);
    }
  }

  /**
   * Used when continuous entry resumes. It blanks the floor, number and type old values and makes
   * floor required again, but leaves the building old value as it is.
   */
  protected void clearOldValue() {
    ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

    holder.textLocEtageOld.setText("");
    LayoutUtils.setRequiredStyle(holder.textLayoutLocEtage);
    holder.textLocNumeroOld.setText("");
    holder.textLocTypeOld.setText("");
  }


  /**
   * Shows a stored value in a separate text view. isShown is false when the layout or any ancestor
   * is not visible, and then nothing changes. A null or blank value empties the view and sets it
   * to GONE so it takes no space.
   */
  protected void setOldValue(TextInputLayout layout, TextView oldValue, String value) {
    if (!layout.isShown()) {
      return;
    }

    if (value == null || value.trim().length() == 0) {
      oldValue.setText("");
      oldValue.setVisibility(View.GONE);
    } else {
      oldValue.setText(value);
      oldValue.setVisibility(View.VISIBLE);
    }
  }
  /**
   * Variant that writes the value into the layout's helper text instead of a separate view, with
   * an empty helper text for a null or blank value.
   */
  protected void setOldValue(TextInputLayout layout, String value) {
    if (!layout.isShown()) {
      return;
    }

    if (value == null || value.trim().length() == 0) {
      layout.setHelperText("");
    } else {
      layout.setHelperText(value);
    }
  }


  /*************************************************************************************
   * Pour ouvrir les activités de sélection des valeurs possibles
   *************************************************************************************/
  protected void doSelSociete() {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelSociete");
    // Request codes 1 to 6 (company, building, floor, number, geographic code, type) match the
    // branches of onActivityResult.
    startActivityForResult(new Intent(this, ActivityAMSocieteList.class), 1);
  }
  protected void doSelBatiment() {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelBatiment");
    startActivityForResult(new Intent(this, ActivityAMBatimentList.class), 2);
  }
  protected void doSelLocalEtage() {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalEtage");
    Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
    // The floor and number pickers share one activity, which receives the title as a string
    // resource id and the name of the field.
    intent.putExtra("titre", R.string.amloc_etage);
    intent.putExtra("fieldName", "inv_locEtage");

    startActivityForResult(intent, 3);
  }

  protected void doSelLocalNumero() {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalNumero");
    Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
    intent.putExtra("titre", R.string.amloc_numero);
    intent.putExtra("fieldName", "inv_locNumero");
    startActivityForResult(intent, 4);
  }

  protected void doSelLocalCodeGeo() {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalCodeGeo");

    Intent intent = new Intent(this, ActivityAMLocalList.class);

    ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();
    // When a building is entered, the local picker gets that text as a filter value on loc_batNom.
    if (!holder.textLayoutBatCode.getEditText().getText().toString().isEmpty()) {
      intent.putExtra("filterValue", holder.textLayoutBatCode.getEditText().getText().toString());
      intent.putExtra("filterField", "loc_batNom");
    }
    startActivityForResult(intent, 5);
  }

  protected void doSelLocalType() {
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalType");
    startActivityForResult(new Intent(this, ActivityAMLocalTypeList.class), 6);
  }
  /**
   * Every startActivityForResult call in this class goes through this override, including the
   * photo, article and burst screens, so each one receives openForSelect set to true.
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    intent.putExtra("openForSelect", Boolean.TRUE);
    super.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each branch acts only on RESULT_OK, except request 15, which also resets hasPhoto on any
    // result. Cancelling a picker leaves fields and curData untouched.
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelSociete");
        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

        // The returned value goes into both the field and selectedSocValue, so an unchanged field
        // is not checked or looked up again on submission. Name, barcode and isNew (default 0) go
        // into curData.
        selectedSocValue = data.getStringExtra("amRetValue");
        holder.textLayoutSocCode.getEditText().setText(selectedSocValue);
        curData.setSocCB(data.getStringExtra("soc_cb"));
        curData.setSocNom(data.getStringExtra("soc_nom"));
        curData.setSocIsNew(data.getIntExtra("soc_isNew", 0));

        moveFocusOnNextField(holder.textLayoutSocCode.getEditText());
      }
    } else if (requestCode == 2) {
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelBatiment");
        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

        selectedBatValue = data.getStringExtra("amRetValue");
        holder.textLayoutBatCode.getEditText().setText(selectedBatValue);
        curData.setBatCB(data.getStringExtra("bat_cb"));
        curData.setBatNom(data.getStringExtra("bat_nom"));
        curData.setBatIsNew(data.getIntExtra("bat_isNew", 0));

        // il faut aussi effacer les éventuels Etage/Num/CodeGeo/Lot existant, puisqu'on a changé de bâtiment
        holder.textLayoutLocEtage.getEditText().setText(null);
        curData.setLocEtage(null);
        holder.textLayoutLocNumero.getEditText().setText(null);
        curData.setLocNumero(null);
        holder.textLayoutLocCodeGeo.getEditText().setText(null);
        curData.setLocCodeGeo(null);
        // The type selection is reset together with its field so that they stay in step after the
        // building changes.
        selectedLotValue = "";
        holder.textLayoutLocType.getEditText().setText(null);
        curData.setLotCB(null);
        curData.setLotNom(null);
        curData.setLotIsNew(0);

        moveFocusOnNextField(holder.textLayoutBatCode.getEditText());
        // mise à jour différée des anciennes valeurs
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // Posted 100 ms later on a Handler created here, after the dependent fields were
            // cleared and focus moved. With the geographic code now empty, this blanks all old
            // values.
            doOnChangedLocCodeGeo();
          }
        }, 100);
      }
    } else if (requestCode == 3) {
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalEtage");
        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

        // Floor and number picks are free text values stored directly in curData, with no
        // selection tracking or lookup on submission.
        holder.textLayoutLocEtage.getEditText().setText(data.getStringExtra("amRetValue"));
        curData.setLocEtage(data.getStringExtra("amRetValue"));

        moveFocusOnNextField(holder.textLayoutLocEtage.getEditText());
      }
    } else if (requestCode == 4) {
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalNumero");
        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

        holder.textLayoutLocNumero.getEditText().setText(data.getStringExtra("amRetValue"));
        curData.setLocNumero(data.getStringExtra("amRetValue"));

        moveFocusOnNextField(holder.textLayoutLocNumero.getEditText());
      }
    } else if (requestCode == 5) {
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalCodeGeo");
        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

        // The local picker returns the code under "loc_code_geo" rather than "amRetValue". The
        // delayed refresh below then shows that local's stored values.
        holder.textLayoutLocCodeGeo.getEditText().setText(data.getStringExtra("loc_code_geo"));
        curData.setLocCodeGeo(data.getStringExtra("loc_code_geo"));

        moveFocusOnNextField(holder.textLayoutLocCodeGeo.getEditText());
        // mise à jour différée des anciennes valeurs
        new Handler().postDelayed(() -> doOnChangedLocCodeGeo(), 100);
      }
    } else if (requestCode == 6) {
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalType");
        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

        selectedLotValue = data.getStringExtra("amRetValue");
        holder.textLayoutLocType.getEditText().setText(selectedLotValue);
        curData.setLotCB(data.getStringExtra("lot_cb"));
        curData.setLotNom(data.getStringExtra("lot_nom"));
        curData.setLotIsNew(data.getIntExtra("lot_isNew", 0));

        moveFocusOnNextField(holder.textLayoutLocType.getEditText());
      }
    } else if (requestCode == 15) {
      // hasPhoto is cleared whatever the result code, because the photo was already recorded
      // during the submission that opened this screen.
      hasPhoto = false;
      if (resultCode == RESULT_OK) {
        AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from inventaire saisie article");

        ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();
        // The returned integer chooses the follow-up. The default -1, or any value not tested
        // below, leaves the screen as it is.
        int finalScreen = data.getIntExtra("amRetValue", -1);

        // Value 5 resumes continuous entry: number, geographic code and type are refilled from
        // curData, and the old values are cleared.
        if (finalScreen == 5) {
          // ici on continue l'inventaire en saisie de local
          holder.textLayoutLocNumero.getEditText().setText(curData.getLocNumero());
          holder.textLayoutLocCodeGeo.getEditText().setText(curData.getLocCodeGeo());
          holder.textLayoutLocType.getEditText().setText(curData.getLotForView());
          // The refilled type text is now compared against an empty selection, so the next
          // submission runs it through the LOT prefix check and lookup again.
          selectedLotValue = "";
          // on efface les anciennes valeurs du local (il s'agit d'une saisie en continu)
          clearOldValue();
          holder.textLayoutLocCodeGeo.requestFocus();
        } else if (finalScreen == 1) {
          // Value 1 returns focus to the company field. Value 0 after the control menu returns it
          // to the geographic code.
          holder.textLayoutSocCode.requestFocus();
        } else if (finalScreen == 0  &&  fromCTRL) {
          holder.textLayoutLocCodeGeo.requestFocus();
          return;
        }
      }
    } else if (requestCode == PHOTO_RESULT) {
      // The photo screen returns the saved file's path, and hasPhoto is true only if that file
      // exists.
      if (resultCode == RESULT_OK  &&  data != null) {
        String photoPath = data.getStringExtra("photoPath");
        File fPhoto = new File(photoPath);
        hasPhoto = fPhoto.exists();
      }
    }

  }

  /*************************************************************************************
   * pour ouvrir l'activité de saisie des articles
   *************************************************************************************/
  private void doGoToArticleInventaire(boolean pRafale) {
    // Validates the fields in order and stops at the first failure with an error and focus on the
    // faulty field. It then fills curData, makes sure the local exists, records the photo and
    // opens the next screen. Nothing is saved unless every check passes.
    ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();
    /**
     * Le code géo est obligatoire.
     * Si le codeGeo est inconnu, le bâtiment et l'étage deviennent obligatoires.
     */

    if (holder.textLayoutLocCodeGeo.getEditText().getText().length() == 0) {
      showErrorMessage(R.string.amloc_codeGeoObligatoire);
      holder.textLayoutLocCodeGeo.requestFocus();
      return;
    }

    // When the company text differs from the last picked value, it must start with "SOC". For
    // example, keeping a picked "SOC001" skips this block, while typing "BAT9" here shows the
    // invalid-code error.
    String currentValue = holder.textLayoutSocCode.getEditText().getText().toString();
    if (!isEqual(selectedSocValue, currentValue)) {
      // le code a été soit saisi soit scanné : on vérifie qu'il n'est pas aberrant et on va chercher sa dénomination
      if (!currentValue.startsWith("SOC")) {
        showErrorMessage(R.string.amsoc_invalidCode);
        holder.textLayoutSocCode.requestFocus();
        return;
      }
      // The typed code is accepted even if unknown. Name and isNew are reset first and then taken
      // from the stored company only when one matches soc_cb.
      curData.setSocCB(currentValue);
      curData.setSocNom(null);
      curData.setSocIsNew(0);
      try {
        AMSocieteDS ds = new AMSocieteDS(ActivityInventaireSaisieLocal.this);
        ds.openDB();
        AMSocieteInfo socExist = ds.getByField("soc_cb", currentValue);
        ds.closeDB();

        if (socExist != null) {
          curData.setSocNom(socExist.getNom());
          curData.setSocIsNew(socExist.getIsNew());
        }
      } catch (Exception e) {
        showErrorMessage(e);
        return;
      }
    }
    // The building follows the same rule with the "BAT" prefix and a lookup on bat_cb.
    currentValue = holder.textLayoutBatCode.getEditText().getText().toString();
    if (!isEqual(selectedBatValue, currentValue)) {
      // le code a été soit saisi soit scanné : on vérifie qu'il n'est pas aberrant et on va chercher sa dénomination
      if (!currentValue.startsWith("BAT")) {
        showErrorMessage(R.string.ambat_invalidCode);
        holder.textLayoutBatCode.requestFocus();
        return;
      }
      curData.setBatCB(currentValue);
      curData.setBatNom(null);
      curData.setBatIsNew(0);
      try {
        AMBatimentDS ds = new AMBatimentDS(ActivityInventaireSaisieLocal.this);
        ds.openDB();
        AMBatimentInfo batExist = ds.getByField("bat_cb", currentValue);
        ds.closeDB();

        if (batExist != null) {
          curData.setBatNom(batExist.getNom());
          curData.setBatIsNew(batExist.getIsNew());
        }
      } catch (Exception e) {
        showErrorMessage(e);
        return;
      }
    }

    // Floor, geographic code and number are copied as typed. Only the geographic code has been
    // checked, for being non-empty.
    curData.setLocEtage(holder.textLayoutLocEtage.getEditText().getText().toString());
    curData.setLocCodeGeo(holder.textLayoutLocCodeGeo.getEditText().getText().toString());
    curData.setLocNumero(holder.textLayoutLocNumero.getEditText().getText().toString());

    // The type follows the same rule with the "LOT" prefix and a lookup on lot_cb.
    currentValue = holder.textLayoutLocType.getEditText().getText().toString();
    if (!isEqual(selectedLotValue, currentValue)) {
      // le code a été soit saisi soit scanné : on vérifie qu'il n'est pas aberrant et on va chercher sa dénomination
      if (!currentValue.startsWith("LOT")) {
        showErrorMessage(R.string.amlot_invalidCode);
        holder.textLayoutLocType.getEditText().requestFocus();
        return;
      }
      curData.setLotCB(currentValue);
      curData.setLotNom(null);
      curData.setLotIsNew(0);
      try {
        AMLocalTypeDS ds = new AMLocalTypeDS(ActivityInventaireSaisieLocal.this);
        ds.openDB();
        AMLocalTypeInfo lotExist = ds.getByField("lot_cb", currentValue);
        ds.closeDB();

        if (lotExist != null) {
          curData.setLotNom(lotExist.getNom());
          curData.setLotIsNew(lotExist.getIsNew());
        }
      } catch (Exception e) {
        showErrorMessage(e);
        return;
      }
    }

    /**
     * on vérifie si le local existe, et s'il n'existe pas, on le crée
     */
    try {
      AMLocalDS ds = new AMLocalDS(ActivityInventaireSaisieLocal.this);
      ds.openDB();
      // An unknown geographic code creates a new local from curData, which needs a building
      // barcode and a floor. Each early return closes the database first.
      AMLocalInfo dataExist = ds.getByField("loc_code_geo", curData.getLocCodeGeo());
      if (dataExist == null) {
        // il faut au moins le bâtiment et l'étage
        if (isVide(curData.getBatCB())) {
          showErrorMessage(R.string.ambat_obligatoire);
          holder.textLayoutBatCode.requestFocus();
          ds.closeDB();
          return;
        }
        if (isVide(curData.getLocEtage())) {
          showErrorMessage(R.string.amloc_etageObligatoire);
          holder.textLayoutLocEtage.requestFocus();
          ds.closeDB();
          return;
        }
        dataExist = new AMLocalInfo();
        dataExist.setCodeGeo(curData.getLocCodeGeo());
        dataExist.setNumero(curData.getLocNumero());
        dataExist.setEtage(curData.getLocEtage());
        dataExist.setLotCB(curData.getLotCB());
        dataExist.setLotNom(curData.getLotNom());
        dataExist.setBatCB(curData.getBatCB());
        dataExist.setBatNom(curData.getBatNom());
        ds.createNew(dataExist);
      }
      ds.closeDB();
    } catch (Exception e) {
      showErrorMessage(e);
      return;
    }

    /**
     * On sauve la photo pour ce lieu
     */
    if (hasPhoto) {
      // The photo is linked to the location by an inventory record of TYPE_LOCAL. If a row already
      // matches the query for this geographic code, its id is reused and the row is updated rather
      // than duplicated.
      AMInventaireInfo data = new AMInventaireInfo();
      data.setType(AMInventaireInfo.TYPE_LOCAL);
      data.setLocCodeGeo(curData.getLocCodeGeo());
      data.setLocNumero(curData.getLocNumero());
      data.setLocEtage(curData.getLocEtage());
      data.setLotCB(curData.getLotCB());
      data.setLotNom(curData.getLotNom());
      data.setBatCB(curData.getBatCB());
      data.setBatNom(curData.getBatNom());

      AMInventaireDS invDS = new AMInventaireDS(this);
      try {
        invDS.openDB();
        AMInventaireInfo dataUpdate = invDS.getFirst("inv_type = 1 and inv_locCodeGeo = ?", new String[] {data.getLocCodeGeo()});
        if (dataUpdate == null) {
          invDS.create(data);
        } else {
          data.setId(dataUpdate.getId());
          invDS.update(data);
        }
      } catch (Exception e) {
        showErrorMessage(e);
        return;
      } finally {
        // Errors while closing are ignored so that they cannot hide the result of the save.
        try {
          invDS.closeDB();
        } catch (CxfAndroidException e) {
        }
      }

    }

    /**
     * on contrôle si il y a déjà des articles stockés
     */
    AMArticleDS artDS = new AMArticleDS(this);
    try {
      artDS.openDB();
      // A failure here is shown, but the next screen is still opened.
      invAvecArticles = (artDS.getCount() > 0);
    } catch (Exception e) {
      showErrorMessage(e);
    } finally {
      try {
        artDS.closeDB();
      } catch (CxfAndroidException e) {
      }
    }
    // Both screens return under request code 15, so their result is handled by the same branch.
    if (pRafale) {
      startActivityForResult(new Intent(this, ActivityInventaireSaisieRafale.class), 15);
    } else {
      Intent intent = new Intent(this, ActivityInventaireSaisieArticle.class);
      // The article code from the control menu is forwarded only when it is non-empty, and then
      // cleared.
      if (fromCTRLGoToArtCodeItem != null && fromCTRLGoToArtCodeItem.length() > 0) {
        intent.putExtra(CTRL_ART_CODEITEM, fromCTRLGoToArtCodeItem);
        fromCTRLGoToArtCodeItem = null;
      }
      startActivityForResult(intent, 15);
    }
  }

  /**
   * Pour lancer l'appareil photo
   */
  protected void doPhoto() {
    // Opens the photo screen for the current geographic code, which is required. For code "A12",
    // the file is "A12.jpeg" in the "inventaire" directory, titled with the location label
    // followed by "A12".
    AMUtils.logDebug("[ActivityInventaireSaisieLocal] doPhoto");

    ArticleViewHolder holder = (ArticleViewHolder) this.getWindow().getDecorView().getRootView().getTag();

    String codeGeo = holder.textLayoutLocCodeGeo.getEditText().getText().toString();
    if (codeGeo.length() == 0) {
      // alerte : le codeGeo est obligatoire
      showErrorMessage(R.string.amloc_codeGeoObligatoire);
      holder.textLayoutLocCodeGeo.requestFocus();
      return;
    }

    Intent intent = new Intent(this, ActivityPhoto.class);
    intent.putExtra("title", getString(R.string.amtypeInvLoc_label) + " " + codeGeo);
    intent.putExtra("directory", "inventaire");
    intent.putExtra("fileName", codeGeo + ".jpeg");
    startActivityForResult(intent, PHOTO_RESULT);
  }

  /**
   * méthode onBackPressed() pour confirmer la sortie sans enregistrement du inventaire qui a déjà commencé
   */
  @Override
  public void onBackPressed() {
    // Closes at once when every text field under rootView is empty. Otherwise it asks for
    // confirmation first, because the entry would be lost.
    if (AMUtils.areAllEditTextsEmpty(findViewById(R.id.rootView))) {
      finish();
    } else {
      confirmMessage(R.string.question_quitterSaisie, () -> finish());
    }
  }

}
