/*
 * Shows the objects of one kind in a searchable list, loaded from a data source, and lets the user
 * pick one, tick several, create, rename, delete or photograph them, or import them from a file or
 * the network. onCreate opens the data source, loads the rows with any filter given by the
 * launching intent, and builds either a single-selection adapter or a checkbox adapter; every
 * later handler reads the same values list and the same adapter fields. Imports run on background
 * threads and report back to the UI thread through runOnUiThread and progressHandler. The
 * onProgress overrides drive the shared progressDialog and reload the list when the work is done.
 * Subclasses supply the data source, the title resources and optional hooks for result extras, the
 * list layout and import behaviour.
 */
package com.jalreria.android.acquityam.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuCompat;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMBaseInfo;
import com.jalreria.android.acquityam.data.AMGenericDS;
import com.jalreria.android.acquityam.data.ImportResult;
import com.jalreria.android.acquityam.data.MultiSelection1LabelAdapter;
import com.jalreria.android.acquityam.data.MultiSelectionInfo;
import com.jalreria.android.acquityam.data.SingleSelectionAdapter;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.FileIOUtils;
import com.jalreria.android.acquityam.utils.IAndroidExecuteVoid;
import com.jalreria.android.acquityam.utils.MessageUtils;
import com.jalreria.android.acquityam.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GenericInfo is the row type. Its id, name, barcode, isNew flag and labels are what this screen
 * reads, and the single adapter, the checkbox rows and the returned results are all built from
 * them.
 */
public abstract class BaseAMActivityList<GenericInfo extends AMBaseInfo> extends BaseActivity {
    /**
     * Extra keys read from the launching intent. The filter field and value restrict the rows that
     * getList loads. showOptionsMenu defaults to true and hides the options menu when false.
     * multiselection defaults to false and switches the screen to checkbox mode.
     */
    public static final String PARAM_FILTER_VALUE = "filterValue";
    public static final String PARAM_FILTER_FIELD = "filterField";
    public static final String PARAM_SHOW_OPTIONS_MENU = "showOptionsMenu";
    public static final String PARAM_MULTI_SELECTION = "multiselection";

    /**
     * Request code given to the file picker in pickFile; onActivityResult acts only on results
     * that carry this code.
     */
    protected static final int READ_EXTERNAL_REQUEST_CODE = 123;

    /**
     * Opened in onCreate and again in onResume, and closed in onPause and onDestroy, so every
     * handler between those calls expects an open database.
     */
    protected AMBaseDS<GenericInfo> datasource;
    /**
     * Rows currently loaded. In single mode this same list object is handed to the adapter, so
     * refreshList refills it in place.
     */
    protected List<GenericInfo> values;
    /**
     * Only one of the two adapters is built, chosen by isMultiSelection, and the other stays null;
     * every handler tests the flag before touching either one.
     */
    protected ArrayAdapter<GenericInfo> listViewSingleAdapter;
    protected ArrayAdapter<MultiSelectionInfo<GenericInfo>> listViewMultiAdapter;
    private boolean isMultiSelection;

    /**
     * Replaced by each import, so the progress callbacks always act on the dialog of the most
     * recent import.
     */
    protected ProgressDialog progressDialog;
    /**
     * Built around this activity and passed into the background import code, which uses it to
     * report messages, progress and errors.
     */
    protected AMProgressHandler progressHandler = new AMProgressHandler(this);

    /**
     * Subclass hooks: the data source for the row type, a string resource naming one object (used
     * in dialog titles and import messages), and a string resource for the action bar title.
     */
    protected abstract AMBaseDS<GenericInfo> getNewDataSourceInstance();
    protected abstract int getTitreObject();
    protected abstract int getTitreList();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        AMUtils.logDebug("[BaseAMActivity] onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.am_object_list);

        // Any failure during setup is logged and shown as a message rather than thrown, so the
        // screen stays open but may be only partly set up.
        try {
            datasource = getNewDataSourceInstance();
            datasource.openDB();

            values = getList();

            setupActionBar(getTitreList());

            TextView txtNbLignes = findViewById(R.id.lineCountText);
            // Shows the row count followed by the label text, for example 12 rows give "12 " plus
            // the lines label.
            txtNbLignes.setText(String.valueOf(values.size()) + " " + getString(R.string.txt_Lignes));

            ListView listView = findViewById(R.id.amObjListView);
            registerForContextMenu(listView);

            Intent intent = getIntent();
            // Read once here, so the mode stays fixed for the life of the activity.
            isMultiSelection = intent.getBooleanExtra(PARAM_MULTI_SELECTION, false);

            if(isMultiSelection){
                findViewById(R.id.multiSelectionBottomLayout).setVisibility(View.VISIBLE);
                // In checkbox mode the line count is hidden, and the select-all box and validate
                // button at the bottom take its place.
                findViewById(R.id.lineCountText).setVisibility(View.GONE);

                CheckBox checkboxSelectAll = findViewById(R.id.checkboxSelectAll);

                // Each row is wrapped with its id and object so the adapter can hold a selected
                // flag per row without changing the row itself.
                List<MultiSelectionInfo<GenericInfo>> simpleList = new ArrayList<>();
                for(GenericInfo i : values){
                    MultiSelectionInfo<GenericInfo> info = new MultiSelectionInfo<>();
                    info.setId(i.getId());
                    info.setInfo(i);
                    simpleList.add(info);
                }

                listViewMultiAdapter = new MultiSelection1LabelAdapter<GenericInfo>(BaseAMActivityList.this, simpleList){
                    @Override
                    public String getLabel(MultiSelectionInfo<GenericInfo> info) {
                        return info.getInfo().asListLabel();
                    }
                };

                // Sets the selected flag of each row the adapter currently reports to the new
                // state of the box, then redraws the list.
                checkboxSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    for (int i = 0; i < listViewMultiAdapter.getCount(); i++){
                        MultiSelectionInfo curInfo = listViewMultiAdapter.getItem(i);
                        curInfo.setSelected(isChecked);
                        listViewMultiAdapter.notifyDataSetChanged();
                    }
                });

                Button btnValidate = findViewById(R.id.btnValidateSelection);
                // Builds a comma-separated list of the selected rows' barcodes with their first
                // three characters dropped, for example selected "ABC123" and "ABC456" give
                // "123,456", and returns it as the filterParams extra with RESULT_OK.
                btnValidate.setOnClickListener(v -> {
                    Intent data = new Intent();

                    StringBuilder selection = new StringBuilder();

                    for (int i = 0; i < listViewMultiAdapter.getCount(); i++){
                        MultiSelectionInfo<GenericInfo> curInfo = listViewMultiAdapter.getItem(i);
                        if(curInfo.isSelected()) {
                            // A comma is added only when the builder already holds a code, so
                            // unticked rows before the first ticked one leave no leading comma.
                            if(i > 0){
                                if(selection.length() > 0)
                                    selection.append(",");
                            }
                            selection.append(curInfo.getInfo().getCodeBarre().substring(3));
                        }
                    }
                    data.putExtra("filterParams", selection.toString());
                    setResult(RESULT_OK, data);
                    finish();
                });
            }
            else{
                // The subclass hook doUseDetailListViewAdapter is passed through to the adapter,
                // and the adapter works on values itself.
                listViewSingleAdapter = new SingleSelectionAdapter<>(this, values, doUseDetailListViewAdapter());
            }

            listView.setAdapter(isMultiSelection ? listViewMultiAdapter : listViewSingleAdapter);

            // The position is taken from the adapter, so after a search it refers to the filtered
            // rows.
            listView.setOnItemClickListener((adapterView, clickedView, position, id) -> doOnItemClick(position));

            //Suggestions list
            EditText suggestionView = findViewById(R.id.amObjSuggestView);
            // Each edit of the search box filters the active adapter with the full text. The
            // filter reports its match count to the listener, which rewrites the line count.
            suggestionView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(isMultiSelection){
                        listViewMultiAdapter.getFilter().filter(editable.toString(), count -> {
                            TextView txtNbLignes = findViewById(R.id.lineCountText);
                            txtNbLignes.setText(String.valueOf(count) + " " + getString(R.string.txt_Lignes));
                        });
                    }
                    else{
                        listViewSingleAdapter.getFilter().filter(editable.toString(), count -> {
                            TextView txtNbLignes = findViewById(R.id.lineCountText);
                            txtNbLignes.setText(String.valueOf(count) + " " + getString(R.string.txt_Lignes));
                        });
                    }
                }
            });
        } catch (Exception e) {
            AMUtils.logError("[BaseAMActivity] onCreate " + e.getMessage());
            showErrorMessage(e.getMessage());
        }
    }

    /**
     * Both extras are null when the caller did not set them, and they are passed to getAll
     * unchanged.
     */
    private List<GenericInfo> getList() throws CxfAndroidException {
        // filteredField & filterValue allow to filter the values loaded
        Intent intent = getIntent();
        String filteredField = intent.getStringExtra(PARAM_FILTER_FIELD);
        String filteredValue = intent.getStringExtra(PARAM_FILTER_VALUE);

        return datasource.getAll(filteredField, filteredValue);
    }

    @Override
    protected void onResume(){
        try {
            // Reopens the database closed in onPause. On first start this follows the openDB
            // already done in onCreate.
            datasource.openDB();
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
        }
        super.onResume();
    }

    @Override
    protected void onPause(){
        try {
            // Closing here pairs with the reopen in onResume, so the database is released while
            // the screen is in the background.
            datasource.closeDB();
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        try {
            datasource.closeDB();
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
        }
        super.onDestroy();
    }

    //Gestion du menu Options
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent iParms = getIntent();
        // The menu is inflated only when the caller did not pass false. Returning true in both
        // cases still lets the activity show its options area.
        Boolean showOptionsMenu = iParms.getBooleanExtra(PARAM_SHOW_OPTIONS_MENU, true);
        if (showOptionsMenu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_obj_list, menu);
            MenuCompat.setGroupDividerEnabled(menu, true);
            adjustTitlePosition();
        }

        return true;
    }

    //Gestion du menu contextuel
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the object list has a context menu; any other view gets just what the superclass
        // adds.
        if (v.getId() == R.id.amObjListView) {
            try {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int listPosition = info.position;
                // The object is taken from whichever adapter is active at the long-pressed
                // position.
                GenericInfo objInfo = isMultiSelection ? listViewMultiAdapter.getItem(listPosition).getInfo() : listViewSingleAdapter.getItem(listPosition);

                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_obj_info, menu);
                MenuCompat.setGroupDividerEnabled(menu, true);
                adjustTitlePosition();

                // The update entry is hidden when getIsNew() is 0, and onContextItemSelected also
                // requires 1 before it opens the editor.
                if (objInfo.getIsNew() == 0) {
                    MenuItem item = menu.findItem(R.id.mnu_obj_update);
                    item.setVisible(false);
                }
            } catch (ClassCastException e) {
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnu_obj_create:
                createNew();
                break;
            case R.id.mnu_obj_importFile:
                // A file import asks for confirmation only when rows exist and the subclass
                // replaces them on import. A network import asks whenever rows exist, whatever
                // getDeleteAllOnImport returns.
                if (values.size() > 0 && getDeleteAllOnImport()) {
                    MessageUtils.confirmMessage(this, getString(R.string.txt_confirmImport, getString(getTitreObject())), () -> pickFile(item.getActionView()), null);
                } else {
                    pickFile(item.getActionView());
                }
                break;
            case R.id.mnu_obj_importNetwork:
                if (values.size() > 0) {
                    MessageUtils.confirmMessage(this, getString(R.string.txt_confirmImport, getString(getTitreObject())), this::doImportNetwork, null);
                } else {
                    doImportNetwork();
                }
                break;
            case R.id.mnu_obj_deleteAll:
                doDeleteAll();
                break;
        }

        return true;
    }

    /**
     * Default true: a file import replaces the existing rows. The value is passed to importFile
     * and also decides whether a file import asks for confirmation.
     */
    protected boolean getDeleteAllOnImport(){
        return true;
    }

    protected void doOnItemClick(int position) {
        // In multi-selection mode a tap on a row ticks or unticks it, as a tap on its label does.
        if (isMultiSelection) {
            MultiSelectionInfo<GenericInfo> info = listViewMultiAdapter.getItem(position);
            info.setSelected(!info.isSelected());
            listViewMultiAdapter.notifyDataSetChanged();
            return;
        }
        // In single mode a tap returns the row's name as amRetValue, plus any extras the subclass
        // adds, and closes the screen with RESULT_OK.
        GenericInfo item = listViewSingleAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("amRetValue", item.getNom());
        doSetResultData(data, item);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Network import with no extra parameters passed to the data source.
     */
    protected void doImportNetwork(){
        doImportNetwork(null);
    }

    protected void doImportNetwork(Map<String, String> params){
        // Checks run in order: network, then the URL, user and password preferences. The first one
        // that fails shows its own error and stops before any dialog appears, and a value made
        // only of blanks counts as missing.
        if (NetworkUtils.isNetworkUnavailable(this)) {
            showErrorMessage(R.string.err_noInternetConnection);
            return;
        }

        final String url = getPreference("importURL");

        if (url == null || url.trim().length() == 0) {
            showErrorMessage(R.string.err_noImportURL);
            return;
        }

        final String user = getPreference("importUser");

        if (user == null || user.trim().length() == 0) {
            showErrorMessage(R.string.err_noUser);
            return;
        }

        final String pwd = getPreference("importPWD");

        if (pwd == null || pwd.trim().length() == 0) {
            showErrorMessage(R.string.err_noPWD);
            return;
        }

        // The spinner cannot be cancelled by the user.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.txt_connection));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Logs on first to get a token, then imports with it. Both calls block, so they run off
        // the UI thread. A CxfAndroidException from either goes to
        // progressHandler.showErrorMessage.
        Thread thread = new Thread(() -> {
            try {
                String tokenKey = AMGenericDS.logon(url, user, pwd);
                progressHandler.setMessage(getResources().getString(R.string.txt_downloadFromServer));
                int nbDownloaded = datasource.importNetwork(url, tokenKey, params, progressHandler);

                // A negative count means no summary is shown here. Dialogs are built through
                // runOnUiThread because this thread cannot touch views.
                if(nbDownloaded > -1){
                    BaseAMActivityList.this.runOnUiThread(() -> {
                        // Two lines: the import-finished text, then the imported-count text filled
                        // with the count and the object title, for example 40 and the object's
                        // name.
                        String resultMessage = getString(R.string.txt_importFinished) + "\n" + getString(R.string.txt_imported_obj_name, nbDownloaded, getString(getTitreObject()));
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseAMActivityList.this);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("JALRERIA AM");
                        alertDialog.setMessage(resultMessage);
                        alertDialog.setIcon(R.drawable.logo_carre_48x48);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    });
                }
            } catch (CxfAndroidException e) {
                progressHandler.showErrorMessage(e.getMessage());
            }
        });
        thread.start();
    }

    public void pickFile(View view) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimetypes = {"application/zip", "text/plain"};
        intent.setType("*/*");
        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));
        startActivityForResult(intent, READ_EXTERNAL_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled pick, another request code or a result without data does nothing.
        if (requestCode == READ_EXTERNAL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();

                doImportFile(uri);
            }
        }
    }

    /**
     * The dialog is cancelable and horizontal. Its maximum is set from the file header once that
     * has been parsed, and onProgressIncrement advances it by one per call.
     */
    protected void doImportFile(Uri fileUri){
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(this.getResources().getString(R.string.txt_importData));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.show();

        Thread thread = new Thread(() -> {
            try{
                // MIME type reported for the picked document. It may be null, which counts as
                // non-zip below.
                String fileType = getContentResolver().getType(fileUri);

                // The file is copied to the reception folder when it is a zip, or when this screen
                // is not ActivityAMInventaireList. So only the inventory list with a non-zip file
                // skips the copy and reads the picked URI directly.
                if("application/zip".equals(fileType) || !(BaseAMActivityList.this instanceof ActivityAMInventaireList)) {
                    // Copy file using standard way
                    try {
                        FileIOUtils.copyFileToReceptionDir(this, fileUri);
                    } catch (IOException e) {
                        AMUtils.logError("Error copying file: " + e.getMessage());
                        String errMsg = e.getMessage();
                        BaseAMActivityList.this.runOnUiThread(() -> progressHandler.showErrorMessage(getString(R.string.txt_import_file_copy_failed) + " : " + errMsg));
                        return;
                    }
                }

                // A file has been picked, just parse its header to check if it's a valid file
                try {
                    // For a zip, the header is read from the file named after the data source's
                    // catalogue URI plus ".txt" in the reception folder; otherwise it is read from
                    // the picked URI. The second value of the pair is used as the progress
                    // maximum.
                    Pair headerResult = "application/zip".equals(fileType) ?
                            FileIOUtils.parseFileHeader(this, Uri.fromFile(new File(AMUtils.getStorageDirForReception(BaseAMActivityList.this), datasource.getRestCatalogueURI() + ".txt"))) :
                            FileIOUtils.parseFileHeader(this, fileUri);

                    // Sets the maximum on the UI thread; the cast requires the parser to put an
                    // Integer in the second slot.
                    BaseAMActivityList.this.runOnUiThread(() -> progressDialog.setMax((Integer) headerResult.second));

                } catch (IOException | IllegalArgumentException e) {
                    AMUtils.logError("Error parsing header: " + e.getMessage());
                    String errMsg = e.getMessage();
                    BaseAMActivityList.this.runOnUiThread(() -> progressHandler.showErrorMessage(getString(R.string.txt_importFileIncorrectFormat) + " : " + errMsg));
                    return;
                }

                // Shows a toast on the UI thread once the header has been read without error.
                BaseAMActivityList.this.runOnUiThread(() -> MessageUtils.showToast(this, R.string.txt_importData));

                // In zip file cases, the stored file is used
                ImportResult result = fileUri == null || "application/zip".equals(fileType) ? datasource.importFile(null, progressHandler, getDeleteAllOnImport()) : datasource.importFile(fileUri, progressHandler, getDeleteAllOnImport());
                // The summary dialog is shown only when the result is not flagged as an error;
                // otherwise nothing is shown here.
                if (!result.error) {
                    BaseAMActivityList.this.runOnUiThread(() -> {
                        String resultMessage = result.getResultMessage(this);
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseAMActivityList.this);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("JALRERIA AM");
                        alertDialog.setMessage(resultMessage);
                        alertDialog.setIcon(R.drawable.logo_carre_48x48);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> dialog.dismiss());
                        alertDialog.show();
                    });
                }
            } catch (Exception e){
                AMUtils.logError("Unexpected import error: " + e.getMessage());
                String errMsg = e.getMessage();
                BaseAMActivityList.this.runOnUiThread(() -> MessageUtils.showErrorMessage(this, getString(R.string.txt_import_file_unexpected_error) + " : " + errMsg));
            }
        });

        thread.start();
    }

    //Rafraichit la liste
    protected void refreshList() throws CxfAndroidException {
        try {
            // values is cleared and refilled rather than replaced, so the list object given to the
            // single adapter in onCreate stays the same, and the search is given the new rows. In
            // multi-selection mode the checkbox rows are rebuilt from them instead. Any failure is
            // rethrown as a CxfAndroidException.
            values.clear();
            values.addAll(getList());
            if (isMultiSelection) {
                List<MultiSelectionInfo<GenericInfo>> simpleList = new ArrayList<>();
                for (GenericInfo i : values) {
                    MultiSelectionInfo<GenericInfo> info = new MultiSelectionInfo<>(i);
                    info.setId(i.getId());
                    simpleList.add(info);
                }
                ((MultiSelection1LabelAdapter<GenericInfo>) listViewMultiAdapter).setOriginalData(simpleList);
            } else {
                ((SingleSelectionAdapter<GenericInfo>) listViewSingleAdapter).setOriginalData(values);
                listViewSingleAdapter.notifyDataSetChanged();
            }

            // The count shows the full reload, whatever search text is in the box.
            TextView txtNbLignes = findViewById(R.id.lineCountText);
            txtNbLignes.setText(String.valueOf(values.size()) + " " + getString(R.string.txt_Lignes));
        } catch (Exception e) {
            // Any failure reaches the caller as a CxfAndroidException; the callers show its
            // message.
            throw convertToCxfException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menu item without adapter info is not handled here.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        // The object is read from the active adapter at the position the context menu was opened
        // on.
        final GenericInfo objInfo = isMultiSelection ? listViewMultiAdapter.getItem(info.position).getInfo() : listViewSingleAdapter.getItem(info.position);

        switch (item.getItemId()) {
            case R.id.mnu_obj_update:
                // Editing is offered only for objects whose isNew is 1, matching the hidden update
                // entry.
                if (objInfo.getIsNew() == 1) {
                    editMe(objInfo);
                }
                return true;
            case R.id.mnu_obj_delete:
                // Deletion runs only after the user confirms, and deleteInfo then reloads the
                // list.
                confirmMessage(R.string.question_confirmDelete, new IAndroidExecuteVoid() {
                    @Override
                    public void execute() {
                        deleteInfo(objInfo);
                    }
                });
                return true;
            case R.id.mnu_obj_select:
                doSelectAndFinish(objInfo);
                return true;
            case R.id.mnu_obj_photo:
                // The photo screen gets the name as its title, the catalogue URI as its folder and
                // the barcode plus ".jpeg" as its file name.
                Intent i = new Intent(this, ActivityPhoto.class);
                i.putExtra("title", objInfo.getNom());
                i.putExtra("directory", datasource.getRestCatalogueURI());
                i.putExtra("fileName", objInfo.getCodeBarre() + ".jpeg");
                startActivity(i);
                return true;
        }
        return false;
    }

    /**
     * Returns the object's toSelectedValue() as amRetValue, where a row tap returns its name, then
     * adds any subclass extras and closes with RESULT_OK.
     */
    protected void doSelectAndFinish(final GenericInfo objInfo){
        Intent data = new Intent();
        data.putExtra("amRetValue", objInfo.toSelectedValue());
        doSetResultData(data, objInfo);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * The save button gets an empty listener here, and the real handler is attached once the
     * dialog is shown. A handler set straight on the button replaces the dialog's own one that
     * closes it, so the dialog stays open on empty input or a failed create.
     */
    protected void createNew() {
        AMUtils.logDebug("[BaseAMActivity] createNew");
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_label_text, null);

        TextView lbl = textEntryView.findViewById(R.id.LigneLabel);

        lbl.setText(R.string.menu_ObjCreate);

        AlertDialog alertDialog = new AlertDialog.Builder(BaseAMActivityList.this).create();
        alertDialog.setTitle(getString(getTitreObject()));
        alertDialog.setIcon(R.drawable.logo_carre_48x48);
        alertDialog.setView(textEntryView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_save), (dialog, which) -> {
            // Do nothing here. The onShow listener will do the job
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> alertDialog.dismiss());

        alertDialog.setOnShowListener((dialog) -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            EditText inputText = textEntryView.findViewById(R.id.LigneEntry);
            if (inputText.getText().length() == 0) {
                showErrorMessage(R.string.err_valMustBeNotEmpty);
            } else {
                String strText = inputText.getText().toString();
                // createInfo returns null after showing an error, and the dialog then stays open
                // for another try.
                GenericInfo objInfo = createInfo(strText);
                if(objInfo != null) {
                    alertDialog.dismiss();
                    // When the screen was opened to select, the new object is returned at once and
                    // the screen closes.
                    if (getIntent().getBooleanExtra("openForSelect", false)) {
                        doSelectAndFinish(objInfo);
                    }
                }
            }
        }));

        alertDialog.show();
    }

    /**
     * Same dialog pattern as createNew, with the input filled with the current name. It closes
     * only when updateInfo reports success.
     */
    protected void editMe(final GenericInfo objInfo) {
        AMUtils.logDebug("[BaseAMActivity] editMe");
        final View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_label_text, null);

        TextView lbl = textEntryView.findViewById(R.id.LigneLabel);
        lbl.setText(R.string.menu_ObjCreate);

        EditText inputText = textEntryView.findViewById(R.id.LigneEntry);
        inputText.setText(objInfo.getNom());

        final AlertDialog alertDialog = new AlertDialog.Builder(BaseAMActivityList.this).create();
        alertDialog.setTitle(getString(getTitreObject()));
        alertDialog.setIcon(R.drawable.logo_carre_48x48);
        alertDialog.setView(textEntryView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Oui), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Non), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText inputText = textEntryView.findViewById(R.id.LigneEntry);
                        if (inputText.getText().length() == 0) {
                            showErrorMessage(R.string.err_valMustBeNotEmpty);
                        } else {
                            String strText = inputText.getText().toString();
                            boolean isUpdated = updateInfo(objInfo, strText);
                            if (isUpdated) {
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });

        alertDialog.show();
    }

    @Override
    public void onProgressIncrement() {
        // Advances the bar by one step per processed item, up to the maximum taken from the file
        // header.
        progressDialog.incrementProgressBy(1);
    }

    @Override
    public void onProgressSetMessage(String message) {
        progressDialog.setMessage(message);
    }

    /**
     * Closes the current dialog and reloads the list so the imported rows appear; a reload failure
     * is shown as a message.
     */
    @Override
    public void onProgressDone() {
        progressDialog.dismiss();
        try {
            refreshList();
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
        }
    }

    /**
     * Deletes every row only after confirmation, then reloads the list. Errors are shown and the
     * list stays as it was.
     */
    private void doDeleteAll(){
        confirmMessage(R.string.question_confirmDeleteAll, new IAndroidExecuteVoid() {
            @Override
            public void execute() {
                try {
                    datasource.deleteAll();
                    refreshList();
                } catch (Exception e) {
                    showErrorMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * Removes one object, then reloads so the list and the count match the database.
     */
    private void deleteInfo(GenericInfo objInfo) {
        try {
            datasource.delete(objInfo);
            refreshList();
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
        }
    }

    /**
     * Returns the created object, or null after showing the error when creating or reloading
     * fails.
     */
    private GenericInfo createInfo(String strText) {
        try {
            GenericInfo objInfo = datasource.createNom(strText);
            refreshList();

            return objInfo;
        } catch (Exception e) {
            showErrorMessage(e);
        }
        return null;
    }

    /**
     * The new name is set on the object before datasource.update. Returns false on any failure so
     * editMe keeps its dialog open.
     */
    private boolean updateInfo(GenericInfo objInfo, String strText) {
        try {
            objInfo.setNom(strText);
            datasource.update(objInfo);
            refreshList();
            return true;
        } catch (Exception e) {
            showErrorMessage(e.getMessage());
            return false;
        }
    }

    /**
     * When this screen was opened with openForSelect, each intent it starts for a result carries
     * the flag on, including the file picker intent.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(getIntent().getBooleanExtra("openForSelect", false)){
            intent.putExtra("openForSelect", Boolean.TRUE);
        }

        super.startActivityForResult(intent, requestCode);
    }

    //Permet de setter des valeurs supplémentaires au retour si la liste est appelée en mode sélection
    //à réécrire dans les sous-classes si nécessaire
    protected void doSetResultData(Intent data, GenericInfo objInfo){
    }

    /**
     * Default false, passed to the single-selection adapter when it is built in onCreate.
     */
    protected boolean doUseDetailListViewAdapter(){
        return false;
    }
}
