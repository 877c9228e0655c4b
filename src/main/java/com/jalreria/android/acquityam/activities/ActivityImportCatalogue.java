package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeDS;
import com.jalreria.android.acquityam.data.AMEtatDS;
import com.jalreria.android.acquityam.data.AMFamilleDS;
import com.jalreria.android.acquityam.data.AMGenericDS;
import com.jalreria.android.acquityam.data.AMGroupeDS;
import com.jalreria.android.acquityam.data.AMInventaireCampagneDS;
import com.jalreria.android.acquityam.data.AMLocalDS;
import com.jalreria.android.acquityam.data.AMLocalTypeDS;
import com.jalreria.android.acquityam.data.AMMarqueDS;
import com.jalreria.android.acquityam.data.AMModeleDS;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMServiceDS;
import com.jalreria.android.acquityam.data.AMSocieteDS;
import com.jalreria.android.acquityam.data.AMSousFamilleDS;
import com.jalreria.android.acquityam.data.AMUtilisateurDS;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.FileIOUtils;
import com.jalreria.android.acquityam.utils.IAndroidExecuteVoid;
import com.jalreria.android.acquityam.utils.IAndroidProgress;
import com.jalreria.android.acquityam.utils.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActivityImportCatalogue extends BaseActivity  {

    private static final String TAG = "ActivityImportCatalogue";
    public static final String PARAM_USE_NETWORK = "useNetwork";

    // Objets liés à la fenêtre (vues)
    static class ViewHolder {
        TextView statusSoc;
        TextView statusBat;
        TextView statusLoc;
        TextView statusLocType;
        TextView statusSer;
        TextView statusUti;
        TextView statusArt;
        TextView statusFap;
        TextView statusAre;
        TextView statusMar;
        TextView statusCua;
        TextView statusInc;
        CheckBox checkBoxSoc;
        CheckBox checkBoxBat;
        CheckBox checkBoxLoc;
        CheckBox checkBoxLocType;
        CheckBox checkBoxSer;
        CheckBox checkBoxUti;
        CheckBox checkBoxArt;
        CheckBox checkBoxFap;
        CheckBox checkBoxAre;
        CheckBox checkBoxMar;
        CheckBox checkBoxCua;
        CheckBox checkBoxInc;
        ImageView imageSoc;
        ImageView imageBat;
        ImageView imageLoc;
        ImageView imageLocType;
        ImageView imageSer;
        ImageView imageUti;
        ImageView imageArt;
        ImageView imageFap;
        ImageView imageAre;
        ImageView imageMar;
        ImageView imageCua;
        ImageView imageInc;
    }

    // Préférences
    private String appURL, appUser, appPWD;

    // Données membres
    private boolean useNetwork = true;
    private ViewHolder holder;
    private Map<Class<?>, Integer> nbImported = Collections.synchronizedMap(new HashMap<>());
    private Map<Class<?>, Boolean> importDoneMap = Collections.synchronizedMap(new HashMap<>());
    private String token;
    private WeakReference<Activity> activityReference;

    // codes de retour
    private static final int READ_EXTERNAL_REQUEST_CODE = 123;
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 124;
    private static final int BATIMENT_FILTER_REQUEST_CODE = 190;
    private static final int PRODUIT_FILTER_REQUEST_CODE = 623;
    private static final int CAMPAGNE_FILTER_REQUEST_CODE = 405;

    /**
     * Initialization d'après "import_catalogue.xml"
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_catalogue);

        // Network mode is the default when the extra is missing.
        useNetwork = getIntent().getBooleanExtra(PARAM_USE_NETWORK, true);
        int topTitle = (useNetwork) ? R.string.txt_ImportCatNetwork : R.string.txt_ImportCatFile;
        setupActionBar(topTitle);

        appURL = getPreference("importURL");
        // The three preferences are required only for network import. Each check returns straight
        // after showErrorAndFinish, so holder is never built in that case.
        if (useNetwork && (appURL == null || appURL.trim().length() == 0)) {
            // pas de lien associé à ce serveur
            showErrorAndFinish(R.string.err_noImportURL);
            return;
        }
        appUser = getPreference("importUser");
        if (useNetwork && (appUser == null || appUser.trim().length() == 0)) {
            showErrorAndFinish(R.string.err_noUser);
            return;
        }
        appPWD = getPreference("importPWD");
        if (useNetwork && (appPWD == null || appPWD.trim().length() == 0)) {
            showErrorAndFinish(R.string.err_noPWD);
            return;
        }

        holder = new ViewHolder();
        holder.statusSoc = findViewById(R.id.statutSoc);
        holder.statusBat = findViewById(R.id.statutBat);
        holder.statusLoc = findViewById(R.id.statutLoc);
        holder.statusLocType = findViewById(R.id.statutLocType);
        holder.statusSer = findViewById(R.id.statutSer);
        holder.statusUti = findViewById(R.id.statutUti);
        holder.statusArt = findViewById(R.id.statutArt);
        holder.statusFap = findViewById(R.id.statutFap);
        holder.statusAre = findViewById(R.id.statutAre);
        holder.statusMar = findViewById(R.id.statutMar);
        holder.statusCua = findViewById(R.id.statutCua);
        holder.statusInc = findViewById(R.id.statutInc);
        holder.imageSoc = findViewById(R.id.imageViewSoc);
        holder.imageBat = findViewById(R.id.imageViewBat);
        holder.imageLoc = findViewById(R.id.imageViewLoc);
        holder.imageLocType = findViewById(R.id.imageViewLocType);
        holder.imageSer = findViewById(R.id.imageViewSer);
        holder.imageUti = findViewById(R.id.imageViewUti);
        holder.imageArt = findViewById(R.id.imageViewArt);
        holder.imageFap = findViewById(R.id.imageViewFap);
        holder.imageAre = findViewById(R.id.imageViewAre);
        holder.imageMar = findViewById(R.id.imageViewMar);
        holder.imageCua = findViewById(R.id.imageViewCua);
        holder.imageInc = findViewById(R.id.imageViewInc);
        holder.checkBoxSoc = findViewById(R.id.checkBoxSoc);
        holder.checkBoxBat = findViewById(R.id.checkBoxBat);
        holder.checkBoxLoc = findViewById(R.id.checkBoxLoc);
        holder.checkBoxLocType = findViewById(R.id.checkBoxLocType);
        holder.checkBoxSer = findViewById(R.id.checkBoxSer);
        holder.checkBoxUti = findViewById(R.id.checkBoxUti);
        holder.checkBoxArt = findViewById(R.id.checkBoxArt);
        holder.checkBoxFap = findViewById(R.id.checkBoxFap);
        holder.checkBoxAre = findViewById(R.id.checkBoxAre);
        holder.checkBoxMar = findViewById(R.id.checkBoxMar);
        holder.checkBoxCua = findViewById(R.id.checkBoxCua);
        holder.checkBoxInc = findViewById(R.id.checkBoxInc);

        CheckBox checkBoxALL = findViewById(R.id.checkboxSelectAll);
        // Each setChecked below also fires the linked listeners. Those only move Bat, Loc, Art and
        // Inc toward the same value, so every box ends up equal to selectAll.
        checkBoxALL.setOnCheckedChangeListener((buttonView, selectAll) -> {
            holder.checkBoxSoc.setChecked(selectAll);
            holder.checkBoxBat.setChecked(selectAll);
            holder.checkBoxLoc.setChecked(selectAll);
            holder.checkBoxLocType.setChecked(selectAll);
            holder.checkBoxSer.setChecked(selectAll);
            holder.checkBoxUti.setChecked(selectAll);
            holder.checkBoxArt.setChecked(selectAll);
            holder.checkBoxFap.setChecked(selectAll);
            holder.checkBoxAre.setChecked(selectAll);
            holder.checkBoxMar.setChecked(selectAll);
            holder.checkBoxCua.setChecked(selectAll);
            holder.checkBoxInc.setChecked(selectAll);
                });

        // on coche Bat si on coche Loc
        holder.checkBoxLoc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking Loc also unchecks Bat, since Bat simply follows Loc's new state.
            holder.checkBoxBat.setChecked(isChecked);
        });

        // on coche Inc si on coche Art
        holder.checkBoxArt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            holder.checkBoxInc.setChecked(isChecked);
        });

        // on decoche Loc si on décoche Bat
        holder.checkBoxBat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // With the Loc listener, this keeps the rule that Loc is never checked without Bat.
            // setChecked fires only on a change of state, so the two listeners cannot loop.
            if(holder.checkBoxLoc.isChecked() && !isChecked){
                holder.checkBoxLoc.setChecked(false);
            }
        });

        // on decoche Art si on décoche Inc
        holder.checkBoxInc.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Mirror of the Bat/Loc pair: Art is never left checked without Inc.
            if(holder.checkBoxArt.isChecked() && !isChecked){
                holder.checkBoxArt.setChecked(false);
            }
        });

        Button btnImportStart = findViewById(R.id.btnImportCatStart);
        btnImportStart.setOnClickListener(v -> {
            if (!useNetwork) {
                pickFile(v);
            } else {
                // lance la vérification de l'accès à la liaison et l'importation
                prepareStartImport(null);
            }
        });

        if (!useNetwork) {
            // en import file, Article et Inventaire ne sont pas utilisés
            findViewById(R.id.tableRowArt).setVisibility(View.GONE);
            findViewById(R.id.tableRowInc).setVisibility(View.GONE);
        }

        // save of views for future access
        getWindow().getDecorView().getRootView().setTag(holder);
    }

    /***
     Fonctions attachées au click du bouton, entre autres
     ***
     ***/

    /**
     * grace à l'API, ouvre le menu de sélection d'un fichier situé dans les répertoires, ou à défaut, dans "Downloads"
     * résultat traité dans onActivityResult
     * @param view
     */
    public void pickFile(View view) {
        // ouvre la fenêtre de sélection de fichier
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes = {"application/zip", "text/plain"};

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));

        startActivityForResult(intent, READ_EXTERNAL_REQUEST_CODE);  // résultat traité par "onActivityResult"
    }



    /**
     * Pour traiter l'éventuelle ouverture de la fenetre de sélection d'un fichier
     * et pour récuperer les filtres d'objets choisis et pouvoir les appliquer
     * @param requestCode
     * @param resultCode
     * @param data
     */
    //prise en compte du  startActivityForResult(intent, READ_EXTERNAL_REQUEST_CODE);
    //startActivityForResult(intent, requestCode:BATIMENT_FILTER_REQUEST_CODE)
    // ouvre une activité qui rappelera cette fonction avec le code BATIMENT_FILTER_REQUEST_CODE
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filterParams;
        HashMap<String, String> extraParams;

        // Only the file picker checks RESULT_OK. The filter results below proceed whenever data is
        // non-null; without data the chain stops there.
        if (requestCode == READ_EXTERNAL_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            // Import de fichier : on se contente de récupérer le fichier choisi
            if (data != null) {
                Uri fileUri = data.getData();
                prepareStartImport(fileUri);
            }
        } else if (requestCode == ActivityImportCatalogue.BATIMENT_FILTER_REQUEST_CODE) {
            // filtre d'import des bâtiments
            if (data != null) {
                filterParams = data.getStringExtra("filterParams");
                extraParams = new HashMap<>();
                extraParams.put("selBatiments", filterParams);

                // The buildings picked in the filter list are sent as selBatiments. The chain then
                // continues like the import-all branch of choixLocaux.
                startImportFor(new AMLocalDS(this), token, holder.statusLoc, holder.imageLoc, extraParams,
                        this::doAfterImportLocaux);
            }
        } else if (requestCode == ActivityImportCatalogue.PRODUIT_FILTER_REQUEST_CODE) {
            // fitre d'import des produits
            if (data != null) {
                filterParams = data.getStringExtra("filterParams");
                extraParams = new HashMap<>();
                extraParams.put("selFamilles", filterParams);
                startImportFor(new AMProduitDS(this), token, holder.statusFap, holder.imageFap, extraParams,
                        this::choixCampagne);
            }
        } else if (requestCode == ActivityImportCatalogue.CAMPAGNE_FILTER_REQUEST_CODE) {
            // fitre d'import des articles
            if (data != null) {
                String campagneId = data.getStringExtra("inc_cb");
                // Keeps the extra from index 3 on. The extra must be non-null and at least three
                // characters long, or this throws.
                campagneId = campagneId.substring(3);
                HashMap<String, String> artExtras = new HashMap<String, String>();
                artExtras.put("campagneId", campagneId);

                // No callback: the article import is the last step of the network chain.
                startImportFor(new AMArticleDS(this), token, holder.statusArt, holder.imageArt, artExtras, null);
            }
        }
    }

    /**
     * Vérifie l'accessibilité du lien et la validité des identifiants
     * puis lance l'import proprement dit
     */
    protected void prepareStartImport(Uri importFileUri) {
        Log.d(TAG, "prepareStartImport: ");

        // contrôle la validité du serveur, de la base et des identifiants
        // lancer l'importation en différé
        try {

            if (!useNetwork) {
                // importation d'un fichier : on ne se connecte pas au lien, on ne vérifie pas les identifiants
                // on vérifie simplement que le répertoire de réception est créé
                File dirReception = AMUtils.getStorageDirForReception(this);
                if (!dirReception.exists()) dirReception.mkdirs();

                // todo : gérer le remplacement d'un fichier zip déjà reçu de même nom par un fenetre à choix
                //  ou par un dossier d'historiques

                ContentResolver cR = getContentResolver();
                cR.getType(importFileUri);
                FileIOUtils.copyFileToReceptionDir(this, importFileUri);    // pas de vérification, de toute manière chaque ds vérifiera si ses fichiers sont présents.
                // The empty token is only passed along. In file mode doImport calls importFile and
                // never sends the token.
                startImport("");    // token non nécessaire en import file

            } else if (!NetworkUtils.isNetworkUnavailable(this)) {
                // lance une tache pour la connection afin de pouvoir obtenir le token
                ProgressDialog pDialog = new ProgressDialog(this);
                pDialog.setMessage(getResources().getString(R.string.progress_impNetwork));
                pDialog.setCancelable(false);
                pDialog.show();

                // connexion au serveur en tache asynchrone
                AsyncTask<Void, Void, String> logon = new AsyncTask<Void, Void, String>() {

                    String token;
                    CxfAndroidException ex;

                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            return AMGenericDS.logon(appURL, appUser, appPWD);
                        } catch (CxfAndroidException e) {
                            ex = e;
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(String token) {
                        pDialog.dismiss();

                        if (ex != null) {
                            // toujours pas connecté
                            showErrorMessage(ex.getMessage());
                        } else {
                            // appel la fonction principale de l'import
                            Log.d(TAG, "onPostExecute: ");
                            // continuer d'après les items cochés
                            this.token   = token;
                            // This stores the token on the task's own field, which shadows the
                            // activity's. startImport then copies it to the activity field, and
                            // the later filter callbacks read it from there.
                            startImport(this.token);
                        }
                    }
                };  // fin de la définition de la tache
                logon.execute();
            } else {
                showErrorMessage(R.string.err_noInternetConnection);
            }
        } catch (Exception ex) {
            AMUtils.logError("[ActivityImportCatalogue] startImport " + ex.getMessage());
            showErrorMessage(ex.getMessage());
        }
    }

    /**
     * Adds one entry set to false for each checked catalogue. doImport shows the final message
     * only once every entry is true. Article and Inventaire are left out in file mode because
     * their rows are hidden, so they can never block completion. Cleared first so that a second
     * run does not inherit entries from the first.
     */
    private void doBeforeStartImport() {
        // met les classes sélectionnées dans une Map que l'on pourra résoudre pour afficher le bon message de fin d'import
        Map<CheckBox, Class<?>> selItems = new HashMap<>();
        selItems.put(holder.checkBoxSoc, AMSocieteDS.class);
        selItems.put(holder.checkBoxBat, AMBatimentDS.class);
        selItems.put(holder.checkBoxLoc, AMLocalDS.class);
        selItems.put(holder.checkBoxLocType, AMLocalTypeDS.class);
        selItems.put(holder.checkBoxSer, AMServiceDS.class);
        selItems.put(holder.checkBoxUti, AMUtilisateurDS.class);
        selItems.put(holder.checkBoxFap, AMProduitDS.class);
        selItems.put(holder.checkBoxAre, AMEtatDS.class);
        selItems.put(holder.checkBoxMar, AMMarqueDS.class);
        selItems.put(holder.checkBoxCua, AMCustomAttributeDS.class);

        if (useNetwork) {
            selItems.put(holder.checkBoxArt, AMArticleDS.class);
            selItems.put(holder.checkBoxInc, AMInventaireCampagneDS.class);
        }

        importDoneMap.clear();
        for (Map.Entry<CheckBox, Class<?>> se : selItems.entrySet()) {
            // Helper imports such as AMModeleDS, AMGroupeDS, AMFamilleDS and AMSousFamilleDS are
            // not added here. They only add a true entry when they finish, so they never hold back
            // the final message.
            if (se.getKey().isChecked()) importDoneMap.put(se.getValue(), false);
        }
    }

    /**
     * Lancement de l'import :
     * démarre un thread d'import pour chaque catalogue coché
     */
    protected void startImport(String token) {
        Log.d(TAG, "startImport: ");

        // récuperer l'objet viewholder contenant les items d'interface utilisateur
        ViewHolder holder =
                (ViewHolder) getWindow().getDecorView().getRootView().getTag();
        this.token   = token;
        // The filter selection screens are started from this reference.
        activityReference = new WeakReference<>(this);

        doBeforeStartImport();

        if (holder.checkBoxSoc.isChecked()) {
            AMSocieteDS objDS = new AMSocieteDS(this);
            startImportFor(objDS, token, holder.statusSoc, holder.imageSoc);
        }

        if (holder.checkBoxLocType.isChecked()) {
            AMLocalTypeDS objDS = new AMLocalTypeDS(this);
            startImportFor(objDS, token, holder.statusLocType, holder.imageLocType);
        }

        if (holder.checkBoxSer.isChecked()) {
            AMServiceDS objDS = new AMServiceDS(this);
            startImportFor(objDS, token, holder.statusSer, holder.imageSer);
        }

        if (holder.checkBoxUti.isChecked()) {
            AMUtilisateurDS objDS = new AMUtilisateurDS(this);
            startImportFor(objDS, token, holder.statusUti, holder.imageUti);
        }

        if (holder.checkBoxAre.isChecked()) {
            AMEtatDS objDS = new AMEtatDS(this);
            startImportFor(objDS, token, holder.statusAre, holder.imageAre);
        }

        if (holder.checkBoxMar.isChecked()) {
            // Modeles have no status row. They run alongside Marques and only show up in the
            // completion map.
            AMModeleDS objDS = new AMModeleDS(this);
            startImportFor(objDS, token, null, null);
            startImportFor(new AMMarqueDS(this), token, holder.statusMar, holder.imageMar);
        }

        if (holder.checkBoxCua.isChecked()) {
            startImportFor(new AMCustomAttributeDS(this), token, holder.statusCua, holder.imageCua);
        }

        if (holder.checkBoxFap.isChecked()) {
            AMGroupeDS groupeDS = new AMGroupeDS(this);
            // Groupes, Familles and SousFamilles have no status row. Produits themselves are
            // imported below or through the filter chain.
            startImportFor(groupeDS, token, null, null);
            AMFamilleDS familleDS = new AMFamilleDS(this);
            startImportFor(familleDS, token, null, null);
            AMSousFamilleDS sousFamilleDS = new AMSousFamilleDS(this);
            startImportFor(sousFamilleDS, token, null, null);
        }

        // importation des bâtiments
        // requis pour l'articles et les locaux

        // en import réseau, les imports filtrables s'enchaînent par callback,
        // chacun proposant le choix d'un filtre.

        if (useNetwork) {
            // callback choixLocaux -> choixProduit -> choixCampagne
            startImportsWithFilterChoice();
        } else {
            // File mode does no filtering, so Batiments, Locaux and Produits start right away in
            // parallel threads.
            if (holder.checkBoxBat.isChecked()) {
                AMBatimentDS objDS = new AMBatimentDS(this);
                startImportFor(objDS, token, holder.statusBat, holder.imageBat);
            }
            if (holder.checkBoxLoc.isChecked()) {
                AMLocalDS objDS = new AMLocalDS(this);
                startImportFor(objDS, token, holder.statusLoc, holder.imageLoc);
            }
            if (holder.checkBoxFap.isChecked()) {
                AMProduitDS objDS = new AMProduitDS(this);
                startImportFor(objDS, token, holder.statusFap, holder.imageFap);
            }
        }
    }

    /**
     * Appel de
     * @param objDS
     * @param token
     * @param statText
     * @param animView
     * sans objet callback
     * @see #startImportFor(AMBaseDS, String, TextView, ImageView, HashMap, IAndroidExecuteVoid)
     */
    protected void startImportFor(AMBaseDS<?> objDS, String token,
                                  TextView statText, ImageView animView) {
        // No filter and no follow-up step.
        startImportFor(objDS, token, statText, animView, null, null);
    }

    /**
     * lance l'import proprement dit dans une tâche en arrière-plan, après avoir tout mis en place.
     * @param objDS : Objet-DataSet associé
     * @param token : jeton valide de session
     * @param statusText : TextView servant à afficher l'état d'avancement
     * @param animView : Image optionnelle servant à montrer l'animation signifiant l'activité de l'import en cours
     */
    protected void startImportFor(AMBaseDS<?> objDS, String token,
                                  TextView statusText, ImageView animView, HashMap<String, String> importParams, IAndroidExecuteVoid afterImport) {
        Log.d(TAG, "startImportFor: " + objDS.toString());

        // A full turn around the view's centre every 700 ms, repeated until setAnimation(null)
        // clears it on error or on completion.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);

        // Démarre l'animation
        // Start animating the image
        if (animView != null)    //vérifier si nécessaire
            animView.startAnimation(anim);

        // préparation du texte affichant le statut, qui sera mis à jour par la tâche
        if (statusText != null)
            statusText.setText(R.string.txt_ImpEnCours);

        IAndroidProgress delegate = new IAndroidProgress() {
            // importFile calls done() after reporting an error; the error then stays shown.
            private boolean hasError;

            @Override
            public void onProgressSetMessage(String progMessage) {
                if (statusText != null) statusText.setText(progMessage);
            }

            @Override
            public void onProgressIncrement() {
                // inutilisé
            }

            @Override
            public void onProgressError(String errMessage) {
                hasError = true;
                if (statusText != null) statusText.setText(errMessage);
                if (animView != null) animView.setAnimation(null); //pas super : le message précédent est tjrs là // on basculerait sur une gif non animée
            }

            @Override
            public void onProgressDone() {
                // déprotection des IHM de la vue
                if (animView != null) animView.setAnimation(null); //pas super : le message précédent est tjrs là // on basculerait sur une gif non animée
                // In network mode with Loc checked, the building status is written later by
                // choixLocaux with the count left after unused buildings are deleted. That is why
                // the import count is not shown for AMBatimentDS there.
                if (statusText != null && !hasError && (!(objDS instanceof AMBatimentDS) || !useNetwork || !holder.checkBoxLoc.isChecked()))
                    statusText.setText(getString(R.string.txt_imported, nbImported.get(objDS.getClass())));

                if (afterImport != null) {
                    // afterImport is how network mode chains the filterable imports: buildings,
                    // then locals, then products, then campaigns, then articles.
                    afterImport.execute();
                }
            }
        };
        // création du handler progressif
        final AMProgressHandler aProgressHandler = new AMProgressHandler(delegate, true);

        // lancement de ce thread
        Thread importThread = new Thread(
                () -> doImport(objDS, token, aProgressHandler, importParams));
        importThread.start();
    }

    /**
     * Buildings are imported before locals because the local filter lets the user pick among the
     * buildings just imported. Loc checked implies Bat checked, because the Loc listener forces
     * it.
     */
    private void startImportsWithFilterChoice() {
        // s'il y a des locaux, il y aura forcément des bâtiments.
        if (holder.checkBoxLoc.isChecked()) {
            startImportFor(new AMBatimentDS(this), token, holder.statusBat, holder.imageBat, null, () -> {
                choixLocaux();
            });
        } else if (holder.checkBoxBat.isChecked()) { //même chose
            startImportFor(new AMBatimentDS(this), token, holder.statusBat, holder.imageBat, null, () -> {
                choixProduit();
            });
        } else {
            choixProduit();
        }
    }

    private void choixLocaux() {
        if (holder.checkBoxLoc.isChecked()) {
            AlertDialog alert = initDialogChoice(R.string.txt_importFilterBatiments);

            // Any way of closing the dialog marks AMLocalDS done, whichever button was used. The
            // class is then not left false if the user backs out without importing locals; backing
            // out moves on to products.
            alert.setOnCancelListener(di -> choixProduit());
            alert.setOnDismissListener(di -> {
                // récupérer le nombre de bâtiments importés
                AMBatimentDS bDS = new AMBatimentDS(this);
                try {
                    bDS.openDB();
                    Integer nbImpBats = bDS.getCount();
                    holder.statusBat.setText(getString(R.string.txt_imported, nbImpBats));
                } catch (CxfAndroidException ignored) {
                    ignored.printStackTrace();
                } finally {
                    try {
                        bDS.closeDB();
                    } catch (CxfAndroidException e) {
                        e.printStackTrace();
                    }
                }

                importDoneMap.put(AMLocalDS.class, true);
            });
            // Opens the building list; its result comes back in onActivityResult under
            // BATIMENT_FILTER_REQUEST_CODE and continues the chain from there.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.menu_ObjSelect),
                    (di, x) -> selectMultiObjectForFilter(new ActivityAMBatimentList(), BATIMENT_FILTER_REQUEST_CODE));
            // Import all locals without a filter, then prune the buildings and move on to
            // products.
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_importAll),
                    (di, x) -> startImportFor(new AMLocalDS(this), token, holder.statusLoc, holder.imageLoc, null,
                            this::doAfterImportLocaux ));
            alert.show();
        } else {
            choixProduit();
        }
    }

    private void deleteUnusedBatiment(){
        AMBatimentDS bDS = new AMBatimentDS(this);
        try {
            bDS.openDB();

            // on supprime les bâtiments inutilisés
            bDS.deleteUnusedBatiment(this);

            Integer nbImpBats = bDS.getCount();
            holder.statusBat.setText(getString(R.string.txt_imported, nbImpBats));
        } catch (CxfAndroidException ignored) {
            ignored.printStackTrace();
        } finally {
            try {
                bDS.closeDB();
            } catch (CxfAndroidException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buildings with no remaining local are removed before the updated count is shown. The chain
     * then moves on to products.
     */
    private void doAfterImportLocaux() {
        deleteUnusedBatiment();
        choixProduit();
    }

    private void choixProduit() {
        if (holder.checkBoxFap.isChecked()) {
            // afficher un message de choix pour poser la question de l'import filtré selon la famille.
            AlertDialog alert = initDialogChoice(R.string.txt_importFilterFamilles);
            // Same as for locals: closing the dialog marks AMProduitDS done, whether or not a
            // product import follows.
            alert.setOnDismissListener(di -> {
                importDoneMap.put(AMProduitDS.class, true);
            });
            alert.setOnCancelListener(di -> choixCampagne());
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.menu_ObjSelect),
                    (di, x) -> selectMultiObjectForFilter(new ActivityAMFamilleList(), PRODUIT_FILTER_REQUEST_CODE));
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_importAll),
                    (di, x) -> startImportFor(new AMProduitDS(this), token, holder.statusFap, holder.imageFap, null,
                            this::choixCampagne ));
            alert.show();
        } else {
            choixCampagne();
        }
    }

    /**
     * Campaigns are imported first even when only articles are checked, because the article filter
     * picks a campaign from that list. With only Inc checked, the chain ends after campaigns.
     */
    private void choixCampagne() {
        if (holder.checkBoxArt.isChecked()) {
            // il faut récupérer quand même les campagnes servant à l'article
            startImportFor(new AMInventaireCampagneDS(this), token, holder.statusInc, holder.imageInc, null,
                    this::choixArticle);
        } else if (holder.checkBoxInc.isChecked()) {
            startImportFor(new AMInventaireCampagneDS(this), token, holder.statusInc, holder.imageInc, null, null);
        }
    }

    private void choixArticle() {
        if (holder.checkBoxArt.isChecked()) {
            AlertDialog alert = initDialogChoice(R.string.txt_importFilterCampagnes);
            alert.setOnDismissListener(di -> {
                importDoneMap.put(AMArticleDS.class, true);
            });
            // There is only a select button, so articles are imported only once a campaign has
            // been picked. Any other way of closing the dialog ends the chain with AMArticleDS
            // marked done.
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_selectCampagne),
                    (di, x) -> selectSingleObjectForFilter(new ActivityAMInventaireCampagneList(), CAMPAGNE_FILTER_REQUEST_CODE));
            alert.show();
        }
    }

    /**
     * The instance passed in is used only for its class. activityReference is set in startImport,
     * so this must not run before an import has started.
     */
    private void selectMultiObjectForFilter(BaseAMActivityList anActivity, int requestCode) {
        Activity activity = activityReference.get();
        Intent intent = new Intent(activity, anActivity.getClass());
        intent.putExtra("showOptionsMenu", false);
        intent.putExtra("multiselection", true);
        startActivityForResult(intent, requestCode);
    }

    private void selectSingleObjectForFilter(BaseAMActivityList anActivity, int requestCode) {
        Activity activity = activityReference.get();
        Intent intent = new Intent(activity, anActivity.getClass());
        intent.putExtra("showOptionsMenu", false);
        intent.putExtra("multiselection", false);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the dialog without buttons and without showing it. Callers add their own buttons and
     * listeners first.
     */
    private AlertDialog initDialogChoice(int resMessage) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("JALRERIA AM");
        alert.setMessage(getString(resMessage));
        alert.setIcon(R.drawable.logo_carre_48x48);
        return alert;
    }

    protected void doImport(AMBaseDS<?> objDS, String token, AMProgressHandler progressHandler) {
        // Without params the whole catalogue is imported.
        doImport(objDS, token, progressHandler, null);
    }

    protected void doImport(AMBaseDS<?> objDS, String token,
                            AMProgressHandler progressHandler, Map<String, String> importParams) {
        Log.d(TAG, "doImport: " + objDS.toString());

        try {
            objDS.openDB();
            if (useNetwork) {
                // lance l'import dans le ds
                // params est facultatif : pour appliquer un filtre sur les données à importer
                nbImported.put(objDS.getClass(), objDS.importNetwork(appURL, token, importParams, progressHandler));
            } else {
                nbImported.put(objDS.getClass(), objDS.importFile(progressHandler).getTotal());
            }

        } catch (CxfAndroidException e) {
            // erreur relative aux données : ne stoppe pas la progression générale
            if (e.hasMsgKey()) {
                progressHandler.showErrorMessage(getString(e.getMsgKey()));
            } else {
                progressHandler.showErrorMessage(e.getMessage());
            }

        } catch (Exception e) {
            // Exception général ou runtime : arrête l'importation
            progressHandler.showErrorMessage(e.getMessage());
        } finally {
            // One import at a time marks itself done and checks the others, so the final
            // message is shown once.
            synchronized (importDoneMap) {
                boolean tracked = importDoneMap.containsKey(objDS.getClass());
                try {
                    // The class is marked done even when the import failed, so one failing catalogue
                    // does not hold back the final message. If closeDB throws, the class stays false.
                    objDS.closeDB();
                    // todo close filedata in error
                    importDoneMap.put(objDS.getClass(), true);
                } catch (CxfAndroidException ignored) {
                }
                // Only a checked catalogue shows it: a helper import finishing after them would show
                // it once more.
                if (tracked && importDoneMap.values().stream().allMatch(b -> b)) {
                    // doImport runs on a worker thread. The dialog has to be built and shown on the UI
                    // thread.
                    runOnUiThread(() -> {
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setTitle("JALRERIA AM");
                        alert.setMessage(getString(R.string.txt_importFinished));
                        alert.setIcon(R.drawable.logo_carre_48x48);
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (di, x) -> di.dismiss());
                        alert.show();
                    });
                }
            }
        }
    }
}
