package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.RFIDMenus;
import com.jalreria.android.acquityam.VersionUpdater;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.IAndroidExecuteVoid;
import com.jalreria.android.acquityam.utils.MessageUtils;

/**
 * Main menu. Each card opens its own context menu of actions. Context menu and options menu
 * selections both go through executeMenuSelected.
 */
public class ActivityMainMenu extends BaseActivity {
    private static final String TAG = "ActivityMain";
    private static final int PICK_CONTACT = 2;
    // code de retour de la sélection de la campagne pour le transfert
    private static final int REQ_CODE_SELECT_CAMPAGNE_FOR_TRANSFERT = 20;
    protected static boolean isRFID=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AMUtils.logDebug("[ActivityMain] onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalreria_am);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }

        setupVersionText();

        CardView cardEntry = findViewById(R.id.cardEntry);
        // A plain tap is turned into a long click so the card's context menu opens on a single
        // touch. This only works because the card is also registered for context menus.
        cardEntry.setOnClickListener(v -> v.performLongClick());
        registerForContextMenu(cardEntry);
        CardView cardConsultation = findViewById(R.id.cardConsultation);
        // Consultation has no sub-menu, so a tap opens its screen directly.
        cardConsultation.setOnClickListener(v -> startActivity(new Intent(this, ActivityConsultation.class)));
        registerForContextMenu(cardConsultation);
        CardView cardReception = findViewById(R.id.cardReception);
        cardReception.setOnClickListener(v -> v.performLongClick());
        registerForContextMenu(cardReception);
        CardView cardTransfer = findViewById(R.id.cardTransfer);
        cardTransfer.setOnClickListener(v -> v.performLongClick());
        registerForContextMenu(cardTransfer);
        CardView cardSettings = findViewById(R.id.cardSettings);
        cardSettings.setOnClickListener(v -> v.performLongClick());
        registerForContextMenu(cardSettings);
        CardView cardStats = findViewById(R.id.cardStats);
        cardStats.setOnClickListener(v -> v.performLongClick());
        registerForContextMenu(cardStats);
    }

    /**
     * Gestion du menu Paramétrage / Choix des infos à saisir (pour chaque menu)
     * @param pTitle type de saisie (voir Activité Parametrage dans Prefs Android
     */
    public void clickOnParamChamps(String pTitle) {
        Intent intent = new Intent(this, ActivityParamChamps.class);
        intent.putExtra(ActivityParamChamps.PARAM_TITLE_KEY, pTitle);
        startActivity(intent);
    }

    /**
     * Gestion du menu Paramétrage / Choix des identifiants de connexion
     */
    public void clickOnParamIdentNetwork() {
        Intent intent = new Intent(this, ActivityParamNetwork.class);
        startActivity(intent);
    }

    /**
     * Gestion du menu Paramétrage / Choix des lecteurs RFID
     */
    public void clickOnParamRFIDReaders() {
        RFIDMenus.clickMenuRFIDReaders(this);
    }

    /**
     * Gestion du menu Paramétrage / Choix des filtres RFID
     */
    public void clickOnParamRFIDFilters() {
        RFIDMenus.clickMenuRFIDFilters(this);
    }
    /**
     * Gestion du menu Paramétrage / Réinitialisation
     */
    public void clickOnParamInitTerminal() {

        // Reinitialisation runs only after the user confirms the question.
        confirmMessage(R.string.question_initTerminal, new IAndroidExecuteVoid() {
            @Override
            public void execute() {
                doInitTerminal();
            }
        });
    }

    /**
     * réinitialise le catalogue et vide le dossier des photos
     */
    private void resetDatabaseCatalogue(AMInventaireDS ds) {
        // The catalogue is reset first and the photo folder cleared second. The success toast
        // shows only if neither call throws.
        ds.resetDatabaseCatalogue();

        AMUtils.clearPhotoDir(this);
        Toast.makeText(getApplicationContext(), R.string.txt_operationOK, Toast.LENGTH_LONG).show();
    }

    /**
     * fonction qui effetue la réinitialisation complêt du terminal
     */
    private void doInitTerminal() {
        // Counts the items with inv_statut=0, which are not yet sent to the server. If there are
        // any, the user must confirm a second warning showing that count before the catalogue is
        // wiped.
        AMInventaireDS ds = new AMInventaireDS(this);
        try {
            ds.openDB();
            //nb articles non envoyés au srv
            int nbArts = ds.getCount("inv_statut=0", null);
            if (nbArts > 0) {
                MessageUtils.confirmMessage(this, getString(R.string.txt_initTerminalWarning, nbArts), () -> resetDatabaseCatalogue(ds), null);
            } else {
                resetDatabaseCatalogue(ds);
            }
        } catch (Exception e) {
            showErrorMessage(e);
        } finally {
            // closeDB runs in finally on every path. A failure to close is reported like any other
            // error.
            try {
                ds.closeDB();
            } catch (CxfAndroidException e) {
                showErrorMessage(e);
            }
        }
    }

    /**
     * saisie article inventaire en mode local
     */
    public void clickOnSaisieInventaire() {
        Intent intent = new Intent(this, ActivityInventaireSaisieLocal.class );
        startActivity(intent);
    }

    /**
     * saisie locaux inventaire en mode local
     */
    public void clickOnSaisieInvLocaux() {
        Intent intent = new Intent(this, ActivityInventaireLocauxSaisieLocal.class );
        startActivity(intent);
    }

    /**
     * importe les articles (ou Locaux) inventoriés depuis le réseau ou depuis un fichier à partir de la gestion centrale.
     * @param useNetwork true si import depuis le serveur, false si import depuis un fichier de la
     * gestion centrale
     */
    public void clickOnReception(boolean useNetwork) {
        Intent intent = new Intent(this, ActivityImportCatalogue.class );
        // The import screen reads "useNetwork" to choose between the server and a file.
        intent.putExtra("useNetwork", useNetwork);
        startActivity(intent);
    }

    /**
     * création fichier à partir inventaire réalisé en local : export vers réseau ou vers fichier sur le terminal
     * @param typeInventaire type d'inventaire (0 articles, 1 locaux)
     * @param useNetwork   true si export par le réseau, false si export local dans un fichier du  terminal
     */
    public void clickOnTransfert(int typeInventaire,boolean useNetwork) {
        // A network export first asks for a campaign. The transfer screen is then opened from
        // onActivityResult, and only if a campaign was chosen. A file export goes straight to the
        // transfer screen.
        if (useNetwork) {
            AMUtils.logDebug("[ActivityMain] clickOnTransfert with network. Select Campagne");
            Intent intent = new Intent(this, ActivityAMInventaireCampagneList.class);
            intent.putExtra("typeInventaire", typeInventaire);
            startActivityForResult(intent, REQ_CODE_SELECT_CAMPAGNE_FOR_TRANSFERT);
        } else {
            Intent intent = new Intent(this, ActivityInventaireTransfert.class);
            intent.putExtra("useNetwork", useNetwork);
            intent.putExtra("typeInventaire", typeInventaire);
            startActivity(intent);
        }
    }

    /**
     * Au revoir !
     */
    public void clickOnQuitter() {

        confirmMessage(R.string.question_quitter, new IAndroidExecuteVoid() {
            @Override
            public void execute() {
                Toast.makeText(getApplicationContext(), R.string.txt_AuRevoir, Toast.LENGTH_LONG).show();
                // killProcess ends the whole app process after finish, so every screen and
                // background task of the app stops, not only this activity.
                ActivityMainMenu.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key asks for the quit confirmation instead of just closing the menu.
        clickOnQuitter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return executeMenuSelected(item);
    }

     //quand retour vers cette activité avec activityForResult
     @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the typeInventaire (0 if absent) and inc_cb returned by the campaign list to
        // the transfer screen, with useNetwork forced to true.
        if (requestCode == REQ_CODE_SELECT_CAMPAGNE_FOR_TRANSFERT) { //sélection de la campagne pour Transfert
            if (resultCode == Activity.RESULT_OK) {
                //revient de la sélection de la campagne pour transfert : transfert  dans la campagne
                AMUtils.logDebug("[ActivityMAIN] ok from sel Campagne pour tranfert");
                Intent intent = new Intent(this, ActivityInventaireTransfert.class );
                intent.putExtra("useNetwork",true );
                intent.putExtra("typeInventaire", data.getIntExtra("typeInventaire",0) );
                intent.putExtra("inc_cb", data.getStringExtra("inc_cb") );
                startActivity(intent);
            }
        } else if (requestCode == PICK_CONTACT) {
            // Reads the phone number from the first row of the picked contact and shows it in a
            // toast.
            if (resultCode == Activity.RESULT_OK) {
                Uri contactUri = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
                Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                cursor.moveToFirst();
                int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = cursor.getString(column);
                showToast(number);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu resource is chosen from the id of the card that was long-clicked. Other views
        // get only the items added by the superclass.
        if (v.getId() == R.id.cardSettings) {
            getMenuInflater().inflate(R.menu.menu_parametrage, menu);
        } else if (v.getId() == R.id.cardEntry) {
            getMenuInflater().inflate(R.menu.menu_saisie, menu);
        } else if (v.getId() == R.id.cardReception) {
            getMenuInflater().inflate(R.menu.menu_reception, menu);
        } else if (v.getId() == R.id.cardTransfer) {
            getMenuInflater().inflate(R.menu.menu_transfert, menu);
        } else if (v.getId() == R.id.cardStats) {
            showMessage("Not implemented yet");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return executeMenuSelected(item);
    }

    /**
     * Execute selected menu
     */
    protected boolean executeMenuSelected(MenuItem pItem) {
        // Unknown ids return false so the framework can go on with its default handling.
        boolean wasHandled = true;
        switch (pItem.getItemId()) {
            //paramétrages affectation des menus
            case R.id.mnu_param_fields_inv:
                clickOnParamChamps(ActivityParamChamps.PARAM_TITLE_INV);
                break;
            case R.id.mnu_param_fields_invloc:
                clickOnParamChamps(ActivityParamChamps.PARAM_TITLE_INVLOC);
                break;
            case R.id.mnu_param_ident_network:
                clickOnParamIdentNetwork();
                break;
            case R.id.mnu_param_rfid_readers:
                clickOnParamRFIDReaders();
                break;
            case R.id.mnu_param_rfid_filters:
                clickOnParamRFIDFilters();
                break;
            case R.id.mnu_param_init_terminal:
                clickOnParamInitTerminal();
                break;
            //Saisie articles Inventaire selon affectation des menus
            case R.id.mnu_saisie_inv:
                clickOnSaisieInventaire();
                break;
            //Saisie locaux Inventaire selon affectation des menus
            case R.id.mnu_saisie_invloc:
                clickOnSaisieInvLocaux();
                break;
            // Reception selon affectation des menus
            case R.id.mnu_reception_file:
                clickOnReception(false);
                break;
            case R.id.mnu_reception_network:
                clickOnReception(true);
                break;
            // Transfert selon affectation des menus
            case R.id.mnu_transfertArt_file:
                // The first argument is the inventory type (0 for items, 1 for premises). The
                // second chooses network (true) or file (false).
                clickOnTransfert(0, false);
                break;
            case R.id.mnu_transfertArt_network:
                clickOnTransfert(0, true);
                break;
            // Transfert locaux selon affectation des menus
            case R.id.mnu_transfertLoc_file:
                clickOnTransfert(1, false);
                break;
            case R.id.mnu_transfertLoc_network:
                clickOnTransfert(1, true);
                break;
            // Starts downloading the latest application version through VersionUpdater.
            case R.id.mnu_param_update_version:
                updateApplication();
                break;
            default:
                wasHandled = false;
                break;
        }
        return wasHandled;
    }

    private void updateApplication() {
        VersionUpdater.downloadLastVersion(this);
    }
}
