/*
 * Entry screen for a room-inventory record. The user fills building, floor, number, geo code and
 * room type, either by typing or by picking from selection screens that return through
 * onActivityResult under request codes 2 to 6. The view holder is stored as the root view's tag in
 * onCreate, and every later method fetches it from there; the record being built lives in the
 * static curData. doValidLocal checks the fields, resolves typed building and type codes against
 * their tables, inserts or updates the inventory row keyed by geo code, refreshes the done/total
 * counter, then clears the per-room fields for the next room. When the geo code field loses focus
 * after a change, the matching room's stored values are shown beside the fields.
 */
package com.jalreria.android.acquityam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMBatimentInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMLocalDS;
import com.jalreria.android.acquityam.data.AMLocalInfo;
import com.jalreria.android.acquityam.data.AMLocalTypeDS;
import com.jalreria.android.acquityam.data.AMLocalTypeInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.ArticleViewHolder;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.LayoutUtils;
import com.jalreria.android.acquityam.utils.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

public class ActivityInventaireLocauxSaisieLocal extends BaseActivity {

	// Données en cours
	public static AMInventaireInfo curData;

	/**
	 * Last building code set by the building picker. doValidLocal compares the field text with it:
	 * an unchanged field is taken as already resolved, and a differing one must be checked and
	 * looked up.
	 */
	private String selectedBatValue; // valeur     en cours du code Bat (alphanumerique)
	/**
	 * Same role for the room-type code; reset to empty whenever the type field is cleared, after a
	 * building pick or when moving to the next room.
	 */
	private String selectedLotValue; // valeur     en cours du code Lot (alphanumerique)
	/**
	 * Ids of the fields chosen in the "invLocChampsASaisir" preference; showHideFieldNew uses them
	 * to show fields, and doValidLocal checks them for the characteristics label.
	 */
	private List<Integer> selectedChamps;     // Champs sélectionnés à la saisie

	/**
	 * Bottom-bar text showing "done / total", set by refreshStat and again after each validation.
	 */
	TextView localInventoriedCount;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		AMUtils.logDebug("[ActivityInventaireLocauxSaisieLocal] onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventaire_saisie_local);
		// curData is replaced on every onCreate, so a record left from an earlier visit to this
		// screen is discarded.
		curData = new AMInventaireInfo();

		// récupère champs sélectionné c'est ce qu'il faudra saisir
		selectedChamps = AMUtils.getChampsASaisir(getPreference("invLocChampsASaisir"));

		// Title
		setupActionBar(getString(R.string.btn_MenuInvLocaux), "");

		// Pour l'affichage des articles
		// View / controls
		ArticleViewHolder headerVH = new ArticleViewHolder();

		localInventoriedCount = findViewById(R.id.customBarBottomRightText);

		findViewById(R.id.subTitleSection).setVisibility(View.VISIBLE);

		// The company field is built like the others but is then hidden whatever the preference
		// says.
		headerVH.textLayoutSocCode = showHideFieldNew(R.string.amsoc_label, R.id.textSocCode, selectedChamps);
		headerVH.textLayoutSocCode.setVisibility(View.GONE);

		headerVH.textLayoutBatCode = showHideFieldNew(R.string.ambat_label, R.id.textBatCode, selectedChamps);
		// Each end icon opens the matching picker; its result comes back in onActivityResult under
		// that picker's request code.
		headerVH.textLayoutBatCode.setEndIconOnClickListener(view -> doSelBatiment());
		LayoutUtils.setRequiredStyle(headerVH.textLayoutBatCode);

		headerVH.textLayoutLocEtage = showHideFieldNew(R.string.amloc_etage, R.id.textLocEtage, selectedChamps);
		headerVH.textLayoutLocEtage.setEndIconOnClickListener(view -> doSelLocalEtage());
		LayoutUtils.setRequiredStyle(headerVH.textLayoutLocEtage);

		headerVH.textLayoutLocNumero = showHideFieldNew(R.string.amloc_numero, R.id.textLocNumero, selectedChamps);
		headerVH.textLayoutLocNumero.setEndIconOnClickListener(view -> doSelLocalNumero());

		headerVH.textLayoutLocCodeGeo = showHideFieldNew(R.string.amloc_codeGeo, R.id.textLocCodeGeo, selectedChamps);
		LayoutUtils.setRequiredStyle(headerVH.textLayoutLocCodeGeo);
		headerVH.textLayoutLocCodeGeo.setEndIconOnClickListener(view -> doSelLocalCodeGeo());

		headerVH.textLayoutLocType = showHideFieldNew(R.string.amlot_label, R.id.textLocType, selectedChamps);
		headerVH.textLayoutLocType.setEndIconOnClickListener(view -> doSelLocalType());

		headerVH.textBatCodeOld = findViewById(R.id.textBatCodeOld);
		headerVH.textLocEtageOld = findViewById(R.id.textLocEtageOld);
		headerVH.textLocNumeroOld = findViewById(R.id.textLocNumeroOld);
		headerVH.textLocTypeOld = findViewById(R.id.textLocTypeOld);

		// Initialisation selon contexte
		selectedBatValue = "";
		selectedLotValue = "";

		// The listener remembers the text when the field gains focus and compares it when focus
		// leaves. Only a real change triggers the lookup: "A12" edited to "A13" runs
		// doOnChangedLocCodeGeo, while entering and leaving the field without editing does not.
		Objects.requireNonNull(headerVH.textLayoutLocCodeGeo.getEditText()).setOnFocusChangeListener(new View.OnFocusChangeListener() {

			String oldValue = "";

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					oldValue = ((EditText)v).getText().toString();
				} else {
					if (!oldValue.equals(((EditText)v).getText().toString())) {
						doOnChangedLocCodeGeo();
					}
				}
			}
		});

		// Whenever the number field loses focus, it is passed to ViewUtils.checkAndClearContent
		// together with the geo code field.
		Objects.requireNonNull(headerVH.textLayoutLocNumero.getEditText()).setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) ViewUtils.checkAndClearContent(headerVH.textLayoutLocNumero.getEditText(), Objects.requireNonNull(headerVH.textLayoutLocCodeGeo.getEditText()));
        });

		Objects.requireNonNull(headerVH.textLayoutLocType.getEditText()).setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) ViewUtils.checkAndClearContent(headerVH.textLayoutLocType.getEditText(), Objects.requireNonNull(headerVH.textLayoutLocCodeGeo.getEditText()));
        });

		// Initialisation selon contexte
		selectedBatValue = "";
		selectedLotValue = "";

	    // boutons
		Button btn = findViewById(R.id.btnLocNext);
		// Validation saves the current room and prepares the form for the next one.
		btn.setOnClickListener(view -> doValidLocal());

		btn = findViewById(R.id.btnLocPhoto);
		btn.setOnClickListener(view -> doPhoto());

		// Saisie en rafale masquée
		findViewById(R.id.btnLocRafale).setVisibility(View.GONE);

		// mémoire view/control dans la forme
		getWindow().getDecorView().getRootView().setTag(headerVH);

		// The counter is filled from the database before any entry, so it reflects rows saved in
		// earlier sessions.
		refreshStat();

	}

	/**
	 * Request code 2 is matched in onActivityResult, which fills the building field and resets the
	 * fields that depend on it.
	 */
	protected void doSelBatiment() {
		AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelBatiment");

		// Si ok Prepare intent avec ou sans filtre
		Intent intent = new Intent(this, ActivityAMBatimentList.class);

		// Appelle Activité sélection ou résultat sera traité dans onActivityResult
		startActivityForResult(intent, 2);
	}

	protected void doSelLocalEtage() {
		AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalEtage");
		// Si ok Prepare intent avec ou sans filtre
		Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
		// The distinct-values picker receives a title resource id and the column to list; request
		// code 3 routes its answer to the floor field.
		intent.putExtra("titre", R.string.amloc_etage);
		intent.putExtra("fieldName", "inv_locEtage");

		// Appelle Activité sélection ou résultat sera traité dans onActivityResult
		startActivityForResult(intent, 3);
	}

	protected void doSelLocalNumero() {
		AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalNumero");

		// Si ok Prepare intent avec ou sans filtre
		Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
		intent.putExtra("titre", R.string.amloc_numero);
		intent.putExtra("fieldName", "inv_locNumero");

		// Appelle Activité sélection ou résultat sera traité dans onActivityResult
		startActivityForResult(intent, 4);
	}

	protected void doSelLocalCodeGeo() {
		AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalCodeGeo");

		// Si ok Prepare intent avec ou sans filtre
		Intent intent = new Intent(this, ActivityAMDistinctLocal.class);
		// The view holder was stored as the root view's tag in onCreate.
		ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
		// si batiment renseigné filtre sur batiment
		if (!headerVH.textLayoutBatCode.getEditText().getText().toString().isEmpty()) {
			intent.putExtra("filterValue", headerVH.textLayoutBatCode.getEditText().getText().toString());
			intent.putExtra("filterField", "inv_batNom");
		}
		intent.putExtra("titre", R.string.amloc_codeGeo);
		intent.putExtra("fieldName", "inv_locCodeGeo");

		// Appelle Activité sélection ou résultat sera traité dans onActivityResult
		startActivityForResult(intent, 5);
	}


	protected void doSelLocalType() {
		AMUtils.logDebug("[ActivityInventaireSaisieLocal] doSelLocalType");
		// Si ok Prepare intent avec ou sans filtre
		Intent intent = new Intent(this, ActivityAMLocalTypeList.class);

		// Appelle Activité sélection ou résultat sera traité dans onActivityResult
		startActivityForResult(intent, 6);
	}

	/**
	 * Every launch from this activity, including the characteristics screen, goes through this
	 * override and carries openForSelect set to true.
	 */
	@Override
	public void startActivityForResult(Intent intent, int code) {
		intent.putExtra("openForSelect", true);
		super.startActivityForResult(intent, code);
	}

	/**
	 * The branch is chosen by request code, and only RESULT_OK is acted on; a cancelled picker
	 * leaves the fields and curData as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Batiment
		if (requestCode == 2) {

			if (resultCode == RESULT_OK) {
				AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelBatiment");
				ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
				// The returned amRetValue is shown in the field and also remembered, so
				// doValidLocal will not re-check an unchanged building field.
				selectedBatValue = data.getStringExtra("amRetValue");
				headerVH.textLayoutBatCode.getEditText().setText(selectedBatValue);
				curData.setBatCB(data.getStringExtra("bat_cb"));
				curData.setBatNom(data.getStringExtra("bat_nom"));
				curData.setBatIsNew(data.getIntExtra("bat_isNew",0));
				// A new building makes the floor, number, geo code and type stale, so each is
				// cleared both in its field and in curData.
				headerVH.textLayoutLocEtage.getEditText().setText(null);
				curData.setLocEtage(null);
				headerVH.textLayoutLocNumero.getEditText().setText(null);
				curData.setLocNumero(null);
				headerVH.textLayoutLocCodeGeo.getEditText().setText(null);
				curData.setLocCodeGeo(null);
				selectedLotValue = "";
				headerVH.textLayoutLocType.getEditText().setText(null);
				curData.setLotCB(null);
				curData.setLotNom(null);
				curData.setLotIsNew(0);
				// Focus then moves on from the field just filled.
				moveFocusOnNextField(headerVH.textLayoutBatCode.getEditText());
			}
		}

		// Etage
		else if (requestCode == 3) {

			if (resultCode == RESULT_OK) {
				AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalEtage");
				ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
				headerVH.textLayoutLocEtage.getEditText().setText(data.getStringExtra("amRetValue"));
				curData.setLocEtage(data.getStringExtra("amRetValue"));
				moveFocusOnNextField(headerVH.textLayoutLocEtage.getEditText());
			}
		}

		// Numero
		else if (requestCode == 4) {

			if (resultCode == RESULT_OK) {
				AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalNumero");
				ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
				headerVH.textLayoutLocNumero.getEditText().setText(data.getStringExtra("amRetValue"));
				curData.setLocNumero(data.getStringExtra("amRetValue"));
				moveFocusOnNextField(headerVH.textLayoutLocNumero.getEditText());
			}
		}

		// CodeGeo
		else if (requestCode == 5) {

			if (resultCode == RESULT_OK) {
				AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalCodeGeo");
				ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
				headerVH.textLayoutLocCodeGeo.getEditText().setText(data.getStringExtra("amRetValue"));
				curData.setLocCodeGeo(data.getStringExtra("amRetValue"));
				moveFocusOnNextField(headerVH.textLayoutLocCodeGeo.getEditText());
			}
		}

		// Lot
		else if (requestCode == 6) {

			if (resultCode == RESULT_OK) {
				AMUtils.logDebug("[ActivityInventaireSaisieLocal] ok from doSelLocalType");
				ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();
				// Same pattern as the building branch: the remembered value lets doValidLocal skip
				// re-checking an unchanged type field.
				selectedLotValue = data.getStringExtra("amRetValue");
				headerVH.textLayoutLocType.getEditText().setText(selectedLotValue);
				curData.setLotCB(data.getStringExtra("lot_cb"));
				curData.setLotNom(data.getStringExtra("lot_nom"));
				curData.setLotIsNew(data.getIntExtra("lot_isNew",0));
				moveFocusOnNextField(headerVH.textLayoutLocType.getEditText());
			}
		}
	}

	/**
	 * Steps run in order, and any failed check returns early with an error. First the geo code
	 * must be present. Then a changed building and a changed type are each resolved. Then the
	 * inventory row is created or updated and the counter refreshed. Finally the form is cleared,
	 * with the characteristics screen launched first when selected.
	 */
	private void doValidLocal() {

		// controle valeur à saisir
		ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();

		// The geo code is required because it is the key used below to find an existing inventory
		// row.
		if (headerVH.textLayoutLocCodeGeo.getEditText().getText().length() == 0) {
			showErrorMessage(R.string.amloc_codeGeoObligatoire);
			headerVH.textLayoutLocCodeGeo.requestFocus();
			return;
		}

		String newValue = headerVH.textLayoutBatCode.getEditText().getText().toString();
		// Only when the field differs from the last picked value, according to isEqual: a typed
		// code must start with "BAT", so "BAT0042" passes and "42" is rejected. Name and isNew are
		// reset, then filled from the building row with that bat_cb if one exists; an unknown code
		// is kept with a null name and isNew 0.
		if (!isEqual(selectedBatValue, newValue)) {
			// Controle si le code existe déjà en lecture dans les batiment
			if (!newValue.startsWith("BAT")) {
				showErrorMessage(R.string.ambat_invalidCode);
				headerVH.textLayoutBatCode.requestFocus();
				return;
			}

			curData.setBatCB(newValue);
			curData.setBatNom(null);
			curData.setBatIsNew(0);

			try {
				AMBatimentDS dsOldBat = new AMBatimentDS(this);
				dsOldBat.openDB();
				AMBatimentInfo oldBat = dsOldBat.getByField("bat_cb",
						newValue);
				dsOldBat.closeDB();
				if (oldBat != null) {
					curData.setBatNom(oldBat.getNom());
					curData.setBatIsNew(oldBat.getIsNew());
				}
			} catch (Exception e) {
				showErrorMessage(e);
				return;
			}
		}

		// Floor, geo code and number are always copied from the fields, overriding whatever a
		// picker stored in curData.
		curData.setLocEtage(headerVH.textLayoutLocEtage.getEditText().getText().toString());
		curData.setLocCodeGeo(headerVH.textLayoutLocCodeGeo.getEditText().getText().toString());
		curData.setLocNumero(headerVH.textLayoutLocNumero.getEditText().getText().toString());
		newValue = headerVH.textLayoutLocType.getEditText().getText().toString();
		// Same rule as for the building: a changed type code must start with "LOT", and its name
		// and isNew are taken from the matching lot_cb row when one exists.
		if (!isEqual(selectedLotValue, newValue)) {
			// Controle si le code existe déjà en lecture dans les types de local
			if (!newValue.startsWith("LOT")) {
				showErrorMessage(R.string.amlot_invalidCode);
				headerVH.textLayoutLocType.getEditText().requestFocus();
				return;
			}

			curData.setLotCB(newValue);
			curData.setLotNom(null);
			curData.setLotIsNew(0);

			try {
				AMLocalTypeDS dsOldLot = new AMLocalTypeDS(this);
				dsOldLot.openDB();
				AMLocalTypeInfo oldLot = dsOldLot.getByField("lot_cb",
						newValue);
				dsOldLot.closeDB();
				if (oldLot != null) {
					curData.setLotNom(oldLot.getNom());
					curData.setLotIsNew(oldLot.getIsNew());
				}
			} catch (Exception e) {
				showErrorMessage(e);
				return;
			}
		}
		

		// Cherche existence de l'occurence dans la base
		AMInventaireDS dsInventaire = new AMInventaireDS(this);
		try {
			curData.setType(AMInventaireInfo.TYPE_LOCAL);

			dsInventaire.openDB();
			// Cherche si l'occurence existe déjà dans la base
			// remplace ou crée l'occurence
			AMInventaireInfo dataOld = dsInventaire.getFirst("inv_type = 1 and inv_locCodeGeo = ?", new String[]{curData.getLocCodeGeo()});
			if (dataOld == null) {
				dsInventaire.create(curData);
			} else {
				curData.setId(dataOld.getId());
				dsInventaire.update(curData);
			}

			// The first count takes type-1 rows with statut 0, the second all type-1 rows; for
			// example 12 and 40 show "12 / 40".
			int total = dsInventaire.getCount("inv_type=1 and inv_statut=0", null);
			int totalNeeded = dsInventaire.getCount("inv_type=1", null);
			localInventoriedCount.setText(total + " / " + totalNeeded);

			// Caractéristiques
			if (!selectedChamps.contains(R.string.label_caracteristiques)) {
				clearViewAndGotoNextLocal();
				return;
			}

			Intent intent = new Intent(this, ActivityInventaireSaisieCaracteristiquesLocal.class);
			intent.putExtra("loc_code_geo", curData.getLocCodeGeo());
			intent.putExtra("lot_cb", curData.getLotCB());
			startActivityForResult(intent, 19);

			clearViewAndGotoNextLocal();
		} catch (Exception e) {
			showErrorMessage(e);
			return;
		} finally {
			// The finally block also runs on the early returns, so the database is closed on every
			// path; an error while closing is ignored.
			try {
				dsInventaire.closeDB();
			} catch (CxfAndroidException ignored) {
			}
		}
	}

	/**
	 * Uses the same two counts as doValidLocal. If a count fails, the error is shown and the
	 * counter displays whatever was obtained before the failure, 0 / 0 at worst.
	 */
	protected void refreshStat() {
		AMInventaireDS dsInventaire = new AMInventaireDS(this);
		int total = 0;
		int totalNeeded = 0;
		try {
			dsInventaire.openDB();
			total = dsInventaire.getCount("inv_type=1 and inv_statut=0", null);
			totalNeeded = dsInventaire.getCount("inv_type=1", null);
		} catch (Exception e) {
			showErrorMessage(e);
		} finally {
			try {
				dsInventaire.closeDB();
			} catch (CxfAndroidException ignored) {
			}
		}
		localInventoriedCount.setText(total + " / " + totalNeeded);
	}

	/**
	 * Only the number, geo code and type fields are emptied; the building and floor fields keep
	 * their text, so consecutive rooms on the same floor need no new picks.
	 */
	protected void clearViewAndGotoNextLocal() {

		// control
		ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();

		// prepare objet pour saisir nouveau local sur contexte batiment / étage courant
		curData.prepareForChangeLocal();

		// The type field is emptied, so the remembered type is reset too; otherwise a later typed
		// type equal to the old pick would skip its check.
		selectedLotValue = "";
		headerVH.textLayoutLocNumero.getEditText().setText("");
		headerVH.textLayoutLocCodeGeo.getEditText().setText("");
		headerVH.textLayoutLocType.getEditText().setText("");

		// The previous-value labels belong to the geo code that was just saved, so they are
		// hidden.
		clearOldValue(headerVH);

		// Met le focus sur Numéro pour nouvelle saisie
		headerVH.textLayoutLocNumero.requestFocus();
	}

	protected void doPhoto() {
		AMUtils.logDebug("[ActivityInventaireSaisieLocal] doPhoto");

		// control valeur à saisir
		ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();

		String codeGeo = headerVH.textLayoutLocCodeGeo.getEditText().getText().toString();
		// A photo needs the geo code because the file name is built from it.
		if (codeGeo.length() == 0) {
			showErrorMessage(R.string.amloc_codeGeoObligatoire);
			headerVH.textLayoutLocCodeGeo.requestFocus();
			return;
		}


		// Si ok Prepare intent avec ou sans filtre
		Intent intent = new Intent(this, ActivityPhoto.class);
		intent.putExtra("title", getString(R.string.amtypeInvLoc_label) + " " + codeGeo);
		intent.putExtra("directory", "inventaire");
		// The geo code names the file; for example "B1-204" gives "B1-204.jpeg" in directory
		// "inventaire", so a second photo for the same room uses the same name.
		intent.putExtra("fileName", codeGeo + ".jpeg");

		// Appelle Activité photo
		startActivity(intent);
	}

	/**
	 * Looks up the room by loc_code_geo. When one is found, its building name, floor, number and
	 * type name are shown beside the fields; an empty code or no match clears those labels.
	 */
	protected void doOnChangedLocCodeGeo() {

		// View / controls
		ArticleViewHolder headerVH = (ArticleViewHolder) getWindow().getDecorView().getRootView().getTag();

		String codeGeo = headerVH.textLayoutLocCodeGeo.getEditText().getText().toString();

		try {
			// EST-CE UNE LOCAL EXISTANT ???
			AMLocalInfo data = null;
			// When isVide reports the code as empty, the database is not opened and data stays
			// null, which leads to clearOldValue.
			if (!isVide(codeGeo)) {
				AMLocalDS dsLocal = new AMLocalDS(this);
				dsLocal.openDB();
				data = dsLocal.getByField("loc_code_geo", codeGeo);
				dsLocal.closeDB();
			}

			if (data != null) {
				setOldValue(headerVH.textLayoutBatCode, headerVH.textBatCodeOld, data.getBatNom());
				setOldValue(headerVH.textLayoutLocEtage, headerVH.textLocEtageOld, data.getEtage());
				setOldValue(headerVH.textLayoutLocNumero, headerVH.textLocNumeroOld, data.getNumero());
				setOldValue(headerVH.textLayoutLocType, headerVH.textLocTypeOld, data.getLotNom());
			} else {
				clearOldValue(headerVH);
			}
		} catch (Exception e) {
			showErrorMessage(e);
		}
	}

	private void clearOldValue(ArticleViewHolder headerVH) {
		setOldValue(headerVH.textLayoutBatCode, headerVH.textBatCodeOld,"");
		setOldValue(headerVH.textLayoutLocEtage, headerVH.textLocEtageOld,"");
		setOldValue(headerVH.textLayoutLocNumero, headerVH.textLocNumeroOld,"");
		setOldValue(headerVH.textLayoutLocType, headerVH.textLocTypeOld,"");
	}

	/**
	 * Nothing changes when the input layout is not shown, for example when the preference hides
	 * that field. A null or blank value such as "  " empties and hides the label; any other value
	 * is shown.
	 */
	protected void setOldValue(TextInputLayout textLayoutOld, TextView textOld, String value) {
		if (!textLayoutOld.isShown())
			return;
		if (value == null || value.trim().length() == 0) {
			textOld.setText("");
			textOld.setVisibility(View.GONE);
		} else {
			textOld.setText(value);
			textOld.setVisibility(View.VISIBLE);
		}
	}
}
