/*
 * Runs the burst-scan screen for one room of an inventory. Each code typed or scanned into the
 * barcode field is looked up in the on-screen list, then in the inventory table, then, when
 * ActivityInventaireSaisieLocal.invAvecArticles is set, in the article table; failing all three it
 * becomes a new record. Each record is saved with the current room's data from
 * ActivityInventaireSaisieLocal.curData and added to a multi-selection list keyed by article code.
 * Selected lines go to ActivityAMInventaireFicheEdit (request 17), and the returned values are
 * written back by doOnModifLOTExecute. A long press opens ActivityAMInventaireFicheView (request
 * 16). Leaving through the change-room button or Back first offers to delete the lines that still
 * have no fapCB.
 */
package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreria.android.acquityam.ActivityAppMainMenu;
import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMArticleInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.MultiSelection2LabelsAdapter;
import com.jalreria.android.acquityam.data.MultiSelectionInfo;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityInventaireSaisieRafale extends BaseActivity {

    /**
     * Position of the line opened for viewing, read when request 16 returns. It is reset to -1
     * after every result, but it starts at the int default 0 before any result arrives.
     */
    protected int lastPosition;

    /**
     * Created empty in onCreate. Rows are added, found and removed by article code, so a code
     * appears at most once.
     */
    protected MultiSelection2LabelsAdapter<AMInventaireInfo> listViewAdapter;
    TextView listFooterLabel;
    ListView listViewObj;
    /**
     * Enabled and relabelled only by updateListFooter, which sets it from the current selection
     * count.
     */
    Button btnRafaleModifLOT;

    /**
     * Holds the barcode field. It is stored as the tag of the window's root view, so
     * doOnBarcodeEntered and the delayed focus task can reach the same EditText without a field of
     * their own.
     */
    static class ViewHolder {
        EditText textCB;
    }

    /**
     * Sets the room caption and counters first. If the database read fails, the activity finishes
     * before any listener is wired, so no half-built screen stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityInventaireSaisieRafale] onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventaire_saisie_rafale);
        setupActionBar( R.string.txt_saisieRafale);

        if (getSupportActionBar() != null) {
            // Bottom-left caption shows the current room as floor / number / geo code, all taken
            // from the static curData of the room screen.
            TextView txtBottomLeft = getSupportActionBar().getCustomView().findViewById(R.id.customBarBottomLeftText);
            txtBottomLeft.setText(ActivityInventaireSaisieLocal.curData.getLocEtage() + " / " + ActivityInventaireSaisieLocal.curData.getLocNumero() + " / " + ActivityInventaireSaisieLocal.curData.getLocCodeGeo());
        }
            // afficher le nombre items de l'inventaire en cours
        try {
            // Two counts come from one open connection: every inventory record, then only the
            // records whose inv_locCodeGeo matches the current room.
            AMInventaireDS amDS = new AMInventaireDS(this);
            amDS.openDB();
            int nbInventaire = amDS.getCount();
            // Nombre d'items saisi pour le local en cours
            int nbInventaireLocal = amDS.getCount("inv_locCodeGeo=?",
                    new String[]{ActivityInventaireSaisieLocal.curData.getLocCodeGeo()});
            amDS.closeDB();
            TextView txtBottomRight = findViewById(R.id.customBarBottomRightText);
            // Shown as "room / total". For example, 3 records in this room out of 120 overall
            // gives "3 / 120".
            txtBottomRight.setText(nbInventaireLocal + " / " + nbInventaire);

        } catch (final Exception e) {
            showErrorMessage(e);
            // Returning here matters: the rest of onCreate assumes the screen is usable, and
            // finish() alone would not stop it from running.
            finish();
            return;
        }

        ViewHolder holder = new ViewHolder();
        holder.textCB = findViewById(R.id.textCB);
        holder.textCB.requestFocus();
        // Handles both the soft keyboard's Next action and a hardware Enter key. Returning true
        // consumes the event, so focus stays on the barcode field for the next scan.
        holder.textCB.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                doOnBarcodeEntered();
                return true;
            }
            return false;
        });
        View root = getWindow().getDecorView().getRootView();
        // Stores the holder where doOnBarcodeEntered and focusOnCB look it up with getTag.
        root.setTag(holder);

        TextView headerLabel1 =  findViewById(R.id.HeaderLabel1ID);
        headerLabel1.setText(getString(R.string.amart_codeItem));
        TextView headerLabel2 =  findViewById(R.id.HeaderLabel2ID);
        headerLabel2.setText(getString(R.string.amfap_label));
         // Cocher/décocher => tous ou aucun
        CheckBox headerCheckBox = findViewById(R.id.HeaderCheckBoxID);
        // Header checkbox selects or clears every line at once. The footer is then refreshed so
        // the count and the edit button follow the new selection.
        headerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isChecked()) {
                   listViewAdapter.selectAll();
                } else {
                    listViewAdapter.deselectAll();
                }
                updateListFooter();
            });

            // Label listeFooter
            listFooterLabel =  findViewById(R.id.FooterLabel);
            // Initial footer for the empty list. updateListFooter later rewrites it as "selected /
            // total".
            listFooterLabel.setText(	"0 / 0 " +getString(R.string.txt_LignesSelected));
            //
            // adapter pour liste des lignes choisies
            //
            listViewObj = findViewById(R.id.amObjListView);
            // Adapter subclass that supplies the two row labels, refreshes the footer after a
            // checkbox tick and handles deletion of a single row.
            listViewAdapter = new MultiSelection2LabelsAdapter<AMInventaireInfo>(this, new ArrayList<>()) {         // vide au départ
                @Override
                public String getLabel1(MultiSelectionInfo<AMInventaireInfo> item) {
                    return item.getInfo().getArtCodeItem();
                }
                @Override
                public String getLabel2(MultiSelectionInfo<AMInventaireInfo> item) {
                    // A null view label is shown as an empty string, so rows without that value
                    // display a blank second column.
                    String label2 = item.getInfo().getFapForView();
                    if (label2 == null) {
                        label2 = "";
                    }
                    return label2;
                }
                @Override
                public void doAfterCheckBoxTick(MultiSelectionInfo<AMInventaireInfo> item) {
                    // Refreshes the footer and redraws the rows after each tick, so the button
                    // state always matches the checkboxes.
                    ActivityInventaireSaisieRafale.this.updateListFooter();
                    notifyDataSetChanged();

                }

                // A line whose fapCB is set needs the user's confirmation before it is deleted. A
                // line without one is deleted at once. With the null cancel action, a declined
                // dialog leaves both the row and the record in place.
                @Override
                public void deleteListItem(MultiSelectionInfo<AMInventaireInfo> item) {
                    final AMInventaireInfo info = item.getInfo();
                    String fapCB = info.getFapCB();

                    if (fapCB != null  && !fapCB.isEmpty()) {
                        Runnable runnable = () -> deleteItem(info);
                        String message = ActivityInventaireSaisieRafale.this.getString(R.string.txt_confirmSaisieRafaleDelete);
                        MessageUtils.confirmMessage(ActivityInventaireSaisieRafale.this, message, runnable::run,null);
                    } else {
                        deleteItem(info);
                    }
                }
                // Removes the row from the list before touching the database. If the database
                // delete then fails, the row is already gone from the screen and only an error is
                // shown. The footer is refreshed in every case, but the bottom-right counters are
                // not.
                private void deleteItem(final AMInventaireInfo data) {
                    removeObjWithCode(data.getArtCodeItem());
                    AMInventaireDS amDS = null;
                    try {
                        amDS = new AMInventaireDS(ActivityInventaireSaisieRafale.this);
                        amDS.openDB();
                        amDS.delete(data);
                    } catch (final CxfAndroidException sre) {
                        ActivityInventaireSaisieRafale.this.showErrorMessage(sre);
                    } finally {
                        if (amDS != null) {
                            try {
                                amDS.closeDB();
                            } catch (final CxfAndroidException sre) {
                                Log.e("ActivityInventaireSaisieRafale", "Failed to close DB", sre);
                            }
                        }
                    }
                    ActivityInventaireSaisieRafale.this.updateListFooter();              // actualisation des SELECTED
                }
            };

            listViewObj.setAdapter(listViewAdapter);
            listViewObj.setItemsCanFocus(false);
            //
            // listener to detect change in single check box !
            //
            listViewObj.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                    listViewAdapter.selectUnselectPosition(view, position);
                    updateListFooter();
            });
            // Returning true consumes the long press, so no item click follows on release.
            listViewObj.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                    doOnItemClick(position);
                    return true;
            });
            Button btnRafaleChangeLocal = findViewById(R.id.btn_RafaleChangeLocal);
        btnRafaleChangeLocal.setOnClickListener((View v) -> doOnChangeLocal());
        btnRafaleModifLOT = findViewById(R.id.btn_RafaleModifLOT);
        btnRafaleModifLOT.setOnClickListener((View v) -> doOnModifLOT());

    }

    /**
     * Collects the lines whose fapCB is null or empty, then removes each from the list and deletes
     * it from the database. Collecting first keeps the index loop valid, since removing rows while
     * walking by position would shift the remaining ones.
     */
    private void deleteUninventoriedArticles() {
        final List<AMInventaireInfo> inventoried = new ArrayList<>();
        for (int i = 0; i < listViewAdapter.getCount(); i++) {
            final MultiSelectionInfo<AMInventaireInfo> item = listViewAdapter.getItem(i);
            if (item == null) {
                continue;
            }
            final AMInventaireInfo info = item.getInfo();

            String fapCB = info.getFapCB();
            if (fapCB == null || fapCB.isEmpty()) {
                inventoried.add(info);
            }
        }
        final AMInventaireDS amDS = new AMInventaireDS(ActivityInventaireSaisieRafale.this);
        try {
            amDS.openDB();
            for (final AMInventaireInfo info : inventoried) {
                listViewAdapter.removeObjWithCode(info.getArtCodeItem());
                try {
                    // Each delete has its own try, so one failing record is reported and the loop
                    // goes on with the rest.
                    amDS.delete(info);
                } catch (final CxfAndroidException sre) {
                    showErrorMessage(sre);
                }

            }
        } catch (final CxfAndroidException sre) {
            showErrorMessage(sre);
        } finally {
            try {
                amDS.closeDB();
            } catch (final CxfAndroidException sre) {
                Log.e("ActivityInventaireSaisieRafale", "Failed to close DB", sre);
            }
        }
    }
    /**
     * Counts the lines whose fapCB is null or empty and skips null items or items without info.
     * For example, 5 lines of which 2 have a fapCB returns 3. doOnChangeLocal uses this count in
     * its confirmation text.
     */
    private int validateRafaleSaisie() {
        int result = 0;
        for (int i = 0; i < listViewAdapter.getCount(); i++) {
            final MultiSelectionInfo<AMInventaireInfo> item = listViewAdapter.getItem(i);
            if (item == null || item.getInfo() == null) {
                continue;
            }
            final AMInventaireInfo info = item.getInfo();

            String fapCB = info.getFapCB();
            if (fapCB == null || fapCB.isEmpty()) {
                result++;
            }
        }
        return result;
    }
    private void doOnChangeLocal() {
        // Final step of leaving the room. It prepares curData for a room change, returns RESULT_OK
        // with amRetValue 5 to the caller and closes this screen.
        final Runnable runnable = () -> {
                ActivityInventaireSaisieLocal.curData.prepareForChangeLocal();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("amRetValue", 5);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            };
            int nbArticleNotScanned = validateRafaleSaisie();
            // If any line still lacks a fapCB, the user must confirm, and on confirmation those
            // lines are deleted before leaving. Declining keeps the user on this screen with the
            // list untouched.
            if (nbArticleNotScanned > 0) {
                String message = getString(R.string.txt_confirmSaisieRafaleChangeLocal,nbArticleNotScanned);
                MessageUtils.confirmMessage(this, message, ()-> {
                        deleteUninventoriedArticles();
                        runnable.run();
                    }, null);
            } else {
                runnable.run();
            
            }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same check as the change-room button, and super is not
        // called, so Back never just drops the list.
        doOnChangeLocal();
    }

    /**
     * With no selection nothing happens. With one selected line, that record is opened for editing
     * by its id, with the source activity named. With several, id -1 is sent. Both cases use
     * request code 17, handled in doOnModifLOTExecute.
     */
    private void doOnModifLOT() {
        int nbSelected = listViewAdapter.getCountSelected();
        if (nbSelected < 1) {
            return;
        }
        if (nbSelected == 1) {          // Modification d'une seule ligne
            // The single selected position is mapped back to its row to obtain the database id to
            // edit.
            int pos = listViewAdapter.getSelectedIndexes().get(0);
            AMInventaireInfo sourceData = listViewAdapter.getItem(pos).getInfo();
            Intent curIntent = new Intent(this, ActivityAMInventaireFicheEdit.class);
            curIntent.putExtra("_id", sourceData.getId());
            curIntent.putExtra("SOURCE_ACTIVITY", this.getClass().getSimpleName());
            startActivityForResult(curIntent, 17);

        } else {                        // modification LOT
            Intent curIntent = new Intent(this, ActivityAMInventaireFicheEdit.class);
            curIntent.putExtra("_id", -1);    // signale Modif LOT
            startActivityForResult(curIntent, 17);

        }
    }

    public  void doOnItemClick( int pos) {
        // Remembered so the result of the view screen can be applied to the same row.
        lastPosition = pos;
        MultiSelectionInfo<AMInventaireInfo> msInfo = listViewAdapter.getItem(pos);
        Intent curIntent = new Intent(this, ActivityAMInventaireFicheView.class);
        curIntent.putExtra("_id", msInfo.getInfo().getId());
        startActivityForResult(curIntent, 16);
    }
    /**
     * Looks up the scanned code in four steps: the list, the inventory table, the article table
     * (only when invAvecArticles is set), then a new empty record. Each return still passes
     * through finally, so focus always goes back to the barcode field, even after an empty input
     * or an error.
     */
    private void doOnBarcodeEntered() {
        View root = getWindow().getDecorView().getRootView();
        ViewHolder holder = (ViewHolder) root.getTag();
        String amCodeItem = holder.textCB.getText().toString();
        AMUtils.logDebug("[ActivityInventaireSaisieRafale] New CB start : " + amCodeItem);

        try {
            if (amCodeItem.length() == 0) {
                return;
            }
            // A code already in the list is not looked up or saved again. The list just scrolls to
            // its row, which keeps each code to a single line.
            if (listViewAdapter.containsObjWithCode(amCodeItem)) {
                int pos = listViewAdapter.getCodePosition(amCodeItem);
                listViewObj.smoothScrollToPosition(pos);
                return;
            }
                // Ligne pas encore dans la liste saisie, est-ce qu'elle existe ds l'inventaire en DB ?
            AMInventaireDS amDS = new AMInventaireDS(this);
            amDS.openDB();
            // An existing inventory record for this code is reused with its id, so
            // addBarCodeToList updates it instead of creating a duplicate.
            AMInventaireInfo inventoriedInfo = amDS.getByField("inv_artCodeItem", amCodeItem);
            amDS.closeDB();

            if (inventoriedInfo != null) {               // Ajouter à la liste
                addBarCodeToList(inventoriedInfo);
                return;
            }
            if (ActivityInventaireSaisieLocal.invAvecArticles) {
                AMArticleDS amArticleDS = new AMArticleDS(this);
                amArticleDS.openDB();
                // Only reached when the code is not yet inventoried. A matching article seeds a
                // new record through initGFSPFromArticle. Its id stays 0, so it is created on
                // save.
                AMArticleInfo artInfo = amArticleDS.getByField("art_codeItem", amCodeItem);
                amArticleDS.closeDB();
                if (artInfo != null) {
                    AMInventaireInfo artInventaireInfo = new AMInventaireInfo();
                    artInventaireInfo.setArtCodeItem(amCodeItem);
                    artInventaireInfo.initGFSPFromArticle(artInfo);
                    addBarCodeToList(artInventaireInfo);
                    return;
                }
            }
                // pas encore ds l'inventaire
            AMInventaireInfo info = new AMInventaireInfo();
            info.setArtCodeItem(amCodeItem);
            addBarCodeToList(info);

        } catch (final Exception e) {
            showErrorMessage(e);
        } finally {
            focusOnCB();
            // Publishes this field as the current barcode editor so code in ActivityAppMainMenu
            // can reach it.
            ActivityAppMainMenu.currentCodeBarreEditor = holder.textCB;
            AMUtils.logDebug("[ActivityInventaireSaisieRafale] New CB end : " + amCodeItem);
        }
    }
    /**
     * Stamps the record with curData, then saves it. An id of 0 means the record is not stored
     * yet: it is created and reloaded by code to get its generated id, and the counters are
     * refreshed. Any other id is updated in place. The row is then added, scrolled to and counted
     * in the footer.
     */
    private void addBarCodeToList(AMInventaireInfo inventoriedInfo) {
        inventoriedInfo.initLocalFrom(ActivityInventaireSaisieLocal.curData);
        try {
            AMInventaireDS amDS = new AMInventaireDS(this);
            amDS.openDB();
            if (inventoriedInfo.getId() == 0) {
                amDS.create(inventoriedInfo);
                // Reloaded so the row holds the stored record with its id. Later edits and deletes
                // find it by that id.
                inventoriedInfo = amDS.getByNom(inventoriedInfo.getArtCodeItem());
                // afficher le nombre items de l'inventaire en cours
                int nbInventaire = amDS.getCount();
                // Nombre d'items saisi pour le local en cours
                int nbInventaireLocal = amDS.getCount("inv_locCodeGeo=?",
                        new String[]{ActivityInventaireSaisieLocal.curData.getLocCodeGeo()});

                TextView txtBottomRight = findViewById( R.id.customBarBottomRightText);
                txtBottomRight.setText(nbInventaireLocal + " / " + nbInventaire);
            } else {
                amDS.update(inventoriedInfo);
            }
            amDS.closeDB();
            // Added only after the database step succeeds. On an exception the catch skips this,
            // so the list never shows a record that failed to save.
            listViewAdapter.addObjWithCode(inventoriedInfo.getArtCodeItem(), inventoriedInfo);
            int pos = listViewAdapter.getCodePosition(inventoriedInfo.getArtCodeItem());
            listViewObj.smoothScrollToPosition(pos);
            updateListFooter();
        } catch (final Exception e) {
            showErrorMessage(e);
        }
    }
    /**
     * Refocuses the barcode field 100 ms later on the main thread, after the current event has
     * been handled. Selecting all its text lets the next scan replace the previous code instead of
     * appending to it.
     */
    private void focusOnCB() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View root = getWindow().getDecorView().getRootView();
                ViewHolder holder = (ViewHolder) root.getTag();
                holder.textCB.requestFocus();
                holder.textCB.selectAll();
                ActivityAppMainMenu.currentCodeBarreEditor = holder.textCB;
            }
        }, 100);
    }

    /**
     * Sets the edit button from the selection count: more than one selected gives the batch label,
     * exactly one gives the single-edit label, none disables it and keeps its last text. The
     * footer reads "selected / total", for example "2 / 7".
     */
    private void updateListFooter() {
        int nbSelected = listViewAdapter.getCountSelected();         // actualiser le décodage des SELECTED
        if (nbSelected > 1) {
            btnRafaleModifLOT.setEnabled(true);
            btnRafaleModifLOT.setText(R.string.btn_RafaleModifLOT);

        } else if (nbSelected == 1) {
            btnRafaleModifLOT.setEnabled(true);
            btnRafaleModifLOT.setText(R.string.menu_ObjUpdate);

        } else {
            btnRafaleModifLOT.setEnabled(false);
        }
        listFooterLabel.setText(nbSelected + " / " + listViewAdapter.getCount() + " " + getString(R.string.txt_LignesSelected));
    }
    //
    // onActivity
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result of the view screen opened by a long press. amRetValue tells whether the record
        // was deleted or changed there.
        if ((requestCode == 16) && (resultCode == Activity.RESULT_OK)) {
            AMUtils.logDebug("[ActivityInventaireSaisieRafale] ok from saisie");

            String action = intent.getStringExtra("amRetValue");
            // DEL: the record was deleted from the database by the view screen, so only the row is
            // removed here and both counters are recounted.
            if ("DEL".equalsIgnoreCase(action) && lastPosition!= -1) {
                MultiSelectionInfo<AMInventaireInfo> msInfo = listViewAdapter.getItem(lastPosition);
                // Supprimer de la liste, actualiser le nombre inventaire DB
                listViewAdapter.removeObjWithCode(msInfo.getInfo().getArtCodeItem());
                listViewAdapter.notifyDataSetChanged();
                try {
                    AMInventaireDS amDS = new AMInventaireDS(this);
                    amDS.openDB();
                    // Ajuster nombre de saisies TOTAL / nombre de saisies local
                    int nbInventaire = amDS.getCount();
                    int nbInventaireLocal = amDS.getCount("inv_locCodeGeo=?",
                            new String[]{ActivityInventaireSaisieLocal.curData.getLocCodeGeo()});
                    TextView txtBottomRight = findViewById(R.id.customBarBottomRightText);
                    txtBottomRight.setText(nbInventaireLocal + " / " + nbInventaire);
                    amDS.closeDB();
                } catch (final Exception e) {
                    showErrorMessage(e);
                }
                updateListFooter();
            } else if ("CHANGED".equalsIgnoreCase(action)) {
                // CHANGED: the row's record is reloaded by id so the labels show the edited
                // values. On a failure the method returns early, skipping the lastPosition reset
                // and the refocus below.
                if (lastPosition != -1) {
                    // l'item a été modifié => le recharger
                    MultiSelectionInfo<AMInventaireInfo> msInfo = listViewAdapter.getItem(lastPosition);

                    AMInventaireDS amDS = new AMInventaireDS(this);
                    AMInventaireInfo sourceData;
                    try {
                        amDS.openDB();
                        sourceData = amDS.getById(msInfo.getInfo().getId());
                    } catch (final Exception e) {
                        showErrorMessage(e);
                        return;
                    } finally {
                        try {
                            amDS.closeDB();
                        } catch (final CxfAndroidException sce) {
                            showErrorMessage(sce);
                            return;
                        }
                    }
                    msInfo.setInfo(sourceData);
                    listViewAdapter.notifyDataSetChanged();
                }
            }
        }
        // Checked separately from request 16, so the edit result is applied whatever the branch
        // above did.
        if ((requestCode == 17) && (resultCode == Activity.RESULT_OK)) {
            doOnModifLOTExecute(intent);
        }

        // Cleared after every result so a later DEL or CHANGED cannot act on a stale row.
        lastPosition = -1;
        focusOnCB();
    }

    /**
     * Applies the result of the edit screen to the selected lines. With one selection, the edited
     * record is reloaded and its row removed. With several, each record is reloaded and every
     * field the intent carries is compared and copied, then saved only if something differs. In
     * both cases every processed line leaves the list.
     */
    protected void doOnModifLOTExecute(Intent intent) {
        AMUtils.logDebug("[ActivityInventaireSaisieRafale] ok from modif LOT");
        ArrayList<MultiSelectionInfo<AMInventaireInfo>> selectedArray = listViewAdapter.getSelection();
        // A batch with no returned intent has no values to apply, so nothing is written and the
        // selection stays as it is.
        if (selectedArray.size() > 1 && intent == null) {                 // pas de données pour la modification LOT
            return;
        }
        AMInventaireDS amDS = new AMInventaireDS(this);
        try {
            amDS.openDB();

            if (selectedArray.size() == 1) {
                MultiSelectionInfo<AMInventaireInfo> msInfo = selectedArray.get(0);

                // In the single case the edit screen saved the record itself, so it is only
                // reloaded before its row is removed.
                AMInventaireInfo sourceData = amDS.getById(msInfo.getInfo().getId());
                msInfo.setInfo(sourceData);
                listViewAdapter.removeObjWithCode(sourceData.getArtCodeItem());

            } else {
                for (MultiSelectionInfo<AMInventaireInfo> msInfo : selectedArray) {
                    AMInventaireInfo data = amDS.getById(msInfo.getInfo().getId());
                    if (data != null) {
                        boolean  changed = false;
                        String dataSocCB = intent.getStringExtra("inv_socCB");
                        // A value is applied only when it is present and differs from the stored
                        // one. A new soc value also clears the ser fields, since the old ser value
                        // belongs to the previous soc.
                        if ((dataSocCB != null) && (!dataSocCB.equals(data.getSocCB()))) { // changed
                            data.setSocCB(dataSocCB);
                            data.setSocNom(intent.getStringExtra("inv_socNom"));
                            data.setSocIsNew(intent.getIntExtra("inv_socIsNew", 0));
                            data.setSerCB(null);
                            data.setSerNom(null);
                            data.setSerIsNew(0);
                            changed = true;
                        }
                        String dataSerCB = intent.getStringExtra("inv_serCB");
                        if ((dataSerCB != null) && (!dataSerCB.equals(data.getSerCB()))) { // changed
                            data.setSerCB(dataSerCB);
                            data.setSerNom(intent.getStringExtra("inv_serNom"));
                            data.setSerIsNew(intent.getIntExtra("inv_serIsNew", 0));
                            changed = true;
                        }
                        String dataUtiCB = intent.getStringExtra("inv_utiCB");
                        if ((dataUtiCB != null) && (!dataUtiCB.equals(data.getUtiCB()))) { // changed
                            data.setUtiCB(dataUtiCB);
                            data.setUtiNom(intent.getStringExtra("inv_utiNom"));
                            data.setUtiPrenom(intent.getStringExtra("inv_utiPrenom"));
                            data.setUtiIsNew(intent.getIntExtra("inv_utiIsNew", 0));
                            changed = true;
                        }
                        String dataGroCB = intent.getStringExtra("inv_groCB");
                        // A new gro value clears fam, fas and fap. A new fam clears fas and fap,
                        // and a new fas clears fap. Because they run in this order, a batch that
                        // sends gro and fam together keeps the new fam: gro clears it first, then
                        // fam sets it again.
                        if ((dataGroCB != null) && (!dataGroCB.equals(data.getGroCB()))) { // changed
                            data.setGroCB(dataGroCB);
                            data.setGroNom(intent.getStringExtra("inv_groNom"));
                            data.setGroIsNew(intent.getIntExtra("inv_groIsNew", 0));
                            data.setFamCB(null);
                            data.setFamNom(null);
                            data.setFamIsNew(0);
                            data.setFasCB(null);
                            data.setFasNom(null);
                            data.setFasIsNew(0);
                            data.setFapCB(null);
                            data.setFapNom(null);
                            data.setFapIsNew(0);
                            changed = true;
                        }
                        String dataFamCB = intent.getStringExtra("inv_famCB");
                        if ((dataFamCB != null) && (!dataFamCB.equals(data.getFamCB()))) { // changed
                            data.setFamCB(dataFamCB);
                            data.setFamNom(intent.getStringExtra("inv_famNom"));
                            data.setFamIsNew(intent.getIntExtra("inv_famIsNew", 0));
                            data.setFasCB(null);
                            data.setFasNom(null);
                            data.setFasIsNew(0);
                            data.setFapCB(null);
                            data.setFapNom(null);
                            data.setFapIsNew(0);
                            changed = true;
                        }
                        String dataFasCB = intent.getStringExtra("inv_fasCB");
                        if ((dataFasCB != null) && (!dataFasCB.equals(data.getFasCB()))) { // changed
                            data.setFasCB(dataFasCB);
                            data.setFasNom(intent.getStringExtra("inv_fasNom"));
                            data.setFasIsNew(intent.getIntExtra("inv_fasIsNew", 0));
                            data.setFapCB(null);
                            data.setFapNom(null);
                            data.setFapIsNew(0);
                            changed = true;
                        }
                        String dataFapCB = intent.getStringExtra("inv_fapCB");
                        if ((dataFapCB != null) && (!dataFapCB.equals(data.getFapCB()))) { // changed
                            data.setFapCB(dataFapCB);
                            data.setFapNom(intent.getStringExtra("inv_fapNom"));
                            data.setFapIsNew(intent.getIntExtra("inv_fapIsNew", 0));
                            changed = true;
                        }
                        String dataAreCB = intent.getStringExtra("inv_areCB");
                        if ((dataAreCB != null) && (!dataAreCB.equals(data.getAreCB()))) { // changed
                            data.setAreCB(dataAreCB);
                            data.setAreNom(intent.getStringExtra("inv_areNom"));
                            data.setAreIsNew(intent.getIntExtra("inv_areIsNew", 0));
                            changed = true;
                        }
                        String dataMarCB = intent.getStringExtra("inv_marCB");
                        if ((dataMarCB != null) && (!dataMarCB.equals(data.getMarCB()))) { // changed
                            data.setMarCB(dataMarCB);
                            data.setMarNom(intent.getStringExtra("inv_marNom"));
                            data.setMarIsNew(intent.getIntExtra("inv_marIsNew", 0));
                            changed = true;
                        }
                        String dataModCB = intent.getStringExtra("inv_modCB");
                        if ((dataModCB != null) && (!dataModCB.equals(data.getModCB()))) { // changed
                            data.setModCB(dataModCB);
                            data.setModNom(intent.getStringExtra("inv_modNom"));
                            data.setModIsNew(intent.getIntExtra("inv_modIsNew", 0));
                            changed = true;
                        }
                        String dataArtCodeInterne = intent.getStringExtra("inv_artCodeInterne");
                        if ((dataArtCodeInterne != null) && (!dataArtCodeInterne.equals(data.getArtCodeInterne()))) { // changed
                            data.setArtCodeInterne(dataArtCodeInterne);
                            changed = true;
                        }
                        String dataArtNumRegroup = intent.getStringExtra("inv_artNumRegroup");
                        if ((dataArtNumRegroup != null) && (!dataArtNumRegroup.equals(data.getArtNumRegroup()))) { // changed
                            data.setArtNumRegroup(dataArtNumRegroup);
                            changed = true;
                        }
                        // A dimension missing from the intent reads as 0. So when the stored value
                        // is not 0, it is overwritten with 0 and the record counts as changed.
                        double dataD = intent.getDoubleExtra("inv_artLargeur", 0);
                        if (dataD != data.getArtLargeur()) {
                            data.setArtLargeur(dataD);
                            changed = true;
                        }
                        dataD = intent.getDoubleExtra("inv_artLongueur", 0);
                        if (dataD != data.getArtLongueur()) {
                            data.setArtLongueur(dataD);
                            changed = true;
                        }
                        dataD = intent.getDoubleExtra("inv_artHauteur", 0);
                        if (dataD != data.getArtHauteur()) {
                            data.setArtHauteur(dataD);
                            changed = true;
                        }
                        String dataArtMatiere = intent.getStringExtra("inv_artMatiere");
                        if ((dataArtMatiere != null) && (!dataArtMatiere.equals(data.getArtMatiere()))) { // changed
                            data.setArtMatiere(dataArtMatiere);
                            changed = true;
                        }
                        String dataArtCouleur = intent.getStringExtra("inv_artCouleur");
                        if ((dataArtCouleur != null) && (!dataArtCouleur.equals(data.getArtCouleur()))) { // changed
                            data.setArtCouleur(dataArtCouleur);
                            changed = true;
                        }
                        String dataCommentaire = intent.getStringExtra("inv_commentaire");
                        if ((dataCommentaire != null) && (!dataCommentaire.equals(data.getCommentaire()))) { // changed
                            data.setCommentaire(dataCommentaire);
                            changed = true;
                        }
                        // Unchanged records are not written, but their rows are still removed
                        // below, so every processed line leaves the list.
                        if (changed) {
                            amDS.update(data);
                            msInfo.setInfo(data);
                        }
                        listViewAdapter.removeObjWithCode(data.getArtCodeItem());
                    }
                }
            }
            updateListFooter();
            listViewAdapter.notifyDataSetChanged();
            // The toast reports how many lines were processed and the fapNom of the first selected
            // line, taken from that line's current record.
            showToast(getString(R.string.txt_rafaleInventoryDone, selectedArray.size(), selectedArray.get(0).getInfo().getFapNom()));

        } catch (Exception e) {
            showErrorMessage(e);
        } finally {
            try {
                amDS.closeDB();
            } catch (CxfAndroidException e) {
                showErrorMessage(e);
            }

        }
    }
}
