/*
 * Exercises the consultation screens end to end. Before each test, every one of the seventeen
 * tables is filled from its catalogue text file, and the consultation activity is opened from the
 * main menu card. The tests then open single lists, create, rename, delete and search rows through
 * menus, dialogs and fiche screens. They read the result back through each table's DS class. Small
 * private helpers turn each user gesture into a call on the Robolectric shadows: a menu pick, a
 * long press, typing in a TextInputLayout, tapping an end icon, or confirming a dialog. The row
 * counts asserted below depend on the files under stubs/data/catalogue.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalreria.android.acquityam.activities.ActivityAMInventaireFicheEdit;
import com.jalreria.android.acquityam.activities.ActivityAMInventaireList;
import com.jalreria.android.acquityam.activities.ActivityConsultation;
import com.jalreria.android.acquityam.activities.ActivityDBInit;
import com.jalreria.android.acquityam.data.*;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The Consultation card: its 17 lists, their fiches and actions, on the stand-in catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationJobsTest {

    /**
     * Main menu activity, rebuilt before each test. It is also the context given to the DS objects
     * and the import progress handler, so it must be an ActivityAppMainMenu.
     */
    private Activity main;
    /**
     * Activity opened by the consultation card; open() starts the lists from it.
     */
    private Activity consultation;

    /** Imports the stand-in catalogue through each table's file import. */
    @Before
    public void fillAndOpenConsultation() throws Exception {
        main = Jobs.mainMenu();
        Context c = main;
        // One DS per table, seventeen in all, the same number of entries that
        // eachConsultationListShowsItsRows expects in the consultation menu.
        AMGenericDS<?>[] all = {new AMInventaireDS(c), new AMArticleDS(c), new AMSocieteDS(c), new AMBatimentDS(c),
                new AMLocalDS(c), new AMLocalTypeDS(c), new AMServiceDS(c), new AMUtilisateurDS(c), new AMGroupeDS(c),
                new AMFamilleDS(c), new AMSousFamilleDS(c), new AMProduitDS(c), new AMEtatDS(c), new AMMarqueDS(c),
                new AMModeleDS(c), new AMCustomAttributeDS(c), new AMInventaireCampagneDS(c)};
        for (AMGenericDS<?> ds : all) {
            // The catalogue URI is used as the file name, both for the source file and for the
            // copy written to the cache dir.
            String name = ds.getRestCatalogueURI();
            List<String> rows = Files.readAllLines(new File("stubs/data/catalogue/" + name + ".txt").toPath(), StandardCharsets.UTF_8);
            // Each article row loses its last comma-separated field; for example a,b,c is written
            // as a,b.
            if (name.equals("articles")) rows = rows.stream().map(r -> r.substring(0, r.lastIndexOf(','))).collect(Collectors.toList());
            File file = new File(c.getCacheDir(), name + ".txt");
            // A header line goes before the rows: V4, a comma and the row count, so three rows
            // give V4,3. A final newline follows the last row.
            Files.write(file.toPath(), ("V4," + rows.size() + "\n"
                    + String.join("\n", rows) + "\n").getBytes(StandardCharsets.UTF_8));
            ds.openDB();
            // The table name is the assertion message, so a failed import names its table. A total
            // of zero fails too, so every catalogue file must hold at least one row.
            assertTrue(name, ds.importFile(Uri.fromFile(file), new AMProgressHandler((ActivityAppMainMenu) main)).getTotal() > 0);
        }
        Jobs.idle();
        Jobs.click(main.findViewById(R.id.cardConsultation));
        // The activity returned here is cast to ActivityConsultation in open(), so the card must
        // open that activity.
        consultation = Jobs.next(main);
    }

    /**
     * Passes the label resource id straight to onListItemClick, without going through the menu
     * ListView, and returns the activity the consultation screen starts next.
     */
    private Activity open(int label) {
        ((ActivityConsultation) consultation).onListItemClick(label);
        return Jobs.next(consultation);
    }

    /**
     * All the lists used here share the amObjListView id, so one lookup serves each of them.
     */
    private static ListView rows(Activity list) {
        return list.findViewById(R.id.amObjListView);
    }

    /**
     * Returns the position of the first row whose text contains label, case-sensitively.
     * MultiSelectionInfo rows are matched on getInfo() rather than on the wrapper. The "" + prefix
     * turns a null item into the text null instead of throwing. Because a partial match is enough,
     * Sud would also match Société Sud, so labels must be distinct enough to hit the intended row.
     */
    private static int row(Activity list, String label) {
        ListView lv = rows(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (("" + (item instanceof MultiSelectionInfo ? ((MultiSelectionInfo<?>) item).getInfo() : item)).contains(label)) return i;
        }
        throw new AssertionError(label + " not listed");
    }

    /**
     * Taps the row with its position given as both position and id. It returns the same list so
     * the call can be chained into Jobs.next or Jobs.giveBack.
     */
    private static Activity pick(Activity list, String label) {
        int i = row(list, label);
        rows(list).performItemClick(null, i, i);
        Jobs.idle();
        return list;
    }

    /** Picks an entry of a row's context menu (long press on the row). */
    private static void context(Activity list, int itemId, String label) {
        int pos = row(list, label);
        // The overridden getMenuInfo supplies the AdapterContextMenuInfo that a long press would
        // attach. Only the row position is set; the target view is null and the id is 0.
        list.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, pos, 0);
            }
        });
        Jobs.idle();
    }

    /**
     * Takes the id of the TextInputLayout, not of the EditText, and sets the text on the layout's
     * inner EditText.
     */
    private static void type(Activity a, int layoutId, String text) {
        ((TextInputLayout) a.findViewById(layoutId)).getEditText().setText(text);
    }

    /**
     * Taps the Material end icon inside the given TextInputLayout, found by the library's
     * text_input_end_icon id. In the fiches used here, this opens a picker list.
     */
    private static void endIcon(Activity a, int layoutId) {
        Jobs.click(a.findViewById(layoutId).findViewById(com.google.android.material.R.id.text_input_end_icon));
    }

    /**
     * Fills the LigneEntry field of the dialog currently shown and confirms it with the positive
     * button. It serves the single-name entries, such as sociétés and groupes.
     */
    private static void dialogEntry(String text) {
        ((EditText) Jobs.dialog().findViewById(R.id.LigneEntry)).setText(text);
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Creates an entry through the list's fiche: a parent picked with the picker's end icon (none if null), then the name. */
    private static void createThroughFiche(Activity list, int pickerId, String picked, int nameId, String name) {
        shadowOf(list).clickMenuItem(R.id.mnu_obj_create);
        Activity fiche = Jobs.next(list);
        // With picked null, pickerId is never read, so callers pass 0.
        if (picked != null) {
            endIcon(fiche, pickerId);
            // The picker row is tapped, then the picker list is given back to the fiche before the
            // name is typed.
            Jobs.giveBack(fiche, pick(Jobs.next(fiche), picked));
        }
        type(fiche, nameId, name);
        Jobs.click(fiche.findViewById(R.id.btnSave));
        Jobs.giveBack(list, fiche);
    }

    @Test
    public void eachConsultationListShowsItsRows() {
        // The consultation menu is a fragment placed in android.R.id.content; its ListView holds
        // one entry per list.
        ListView menu = ((androidx.fragment.app.FragmentActivity) consultation).getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView().findViewById(R.id.listView);
        assertEquals(17, menu.getAdapter().getCount());
        for (int i = 0; i < 17; i++) {
            String label = menu.getAdapter().getItem(i).toString();
            menu.performItemClick(null, i, i);
            Jobs.idle();
            Activity list = Jobs.next(consultation);
            // Each entry's label must appear in the opened list's window, and each list must hold
            // at least one imported row. The line count must read the row count, a space and the
            // txt_Lignes text, for example 3 followed by txt_Lignes.
            assertTrue(label, AppStart.texts(list.getWindow().getDecorView()).contains(label));
            int n = rows(list).getAdapter().getCount();
            assertTrue(label, n > 0);
            assertEquals(label, n + " " + list.getString(R.string.txt_Lignes), Jobs.text(list, R.id.lineCountText));
            // Each list is finished before the next entry is clicked, so Jobs.next picks up the
            // newly started list.
            list.finish();
        }
    }

    @Test
    public void listsStillReadWhenTheAppIsOpenedAgain() throws Exception {
        // Left and opened again from the launcher while its process lives: the database init runs once more.
        Activity init = Robolectric.buildActivity(ActivityDBInit.class).setup().get();
        // A second ActivityDBInit runs over the database that is already filled. After it starts
        // its next activity, the société list must still show exactly the two imported rows,
        // neither emptied nor doubled.
        Jobs.waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        assertEquals(2, rows(open(R.string.amsoc_listSoc)).getAdapter().getCount());
    }

    @Test
    public void consultationListOpensAfterRotation() {
        // recreate() rebuilds the activity as a rotation would. The first menu entry of the new
        // instance must still start ActivityAMInventaireList.
        ActivityConsultation rotated = Robolectric.buildActivity(ActivityConsultation.class, consultation.getIntent()).setup().recreate().get();
        ListView menu = rotated.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.listView);
        menu.performItemClick(null, 0, 0);
        assertEquals(ActivityAMInventaireList.class.getName(), shadowOf(rotated).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void societeCreateRenameDeleteAndDuplicateMessage() throws Exception {
        Activity list = open(R.string.amsoc_listSoc);
        AMSocieteDS ds = new AMSocieteDS(list);
        ds.openDB();
        shadowOf(list).clickMenuItem(R.id.mnu_obj_create);
        Jobs.idle();
        dialogEntry("Société Est");
        // The catalogue holds two sociétés, so one creation gives three rows, and the new name is
        // also found in the table.
        assertEquals(3, rows(list).getAdapter().getCount());
        assertNotNull(ds.getByNom("Société Est"));

        shadowOf(list).clickMenuItem(R.id.mnu_obj_create);
        Jobs.idle();
        // Société Nord is neither Société Est nor new, so it comes from the catalogue. The
        // creation is refused with the err_valExists message, and that message is dismissed with
        // its positive button.
        dialogEntry("Société Nord");
        assertEquals(list.getString(R.string.err_valExists), shadowOf(Jobs.dialog()).getMessage().toString());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);

        // A rename goes through the row's context menu and the same LigneEntry dialog. The old
        // name must be gone from the table, not only from the list.
        context(list, R.id.mnu_obj_update, "Société Est");
        dialogEntry("Société Ouest");
        assertNull(ds.getByNom("Société Est"));
        assertTrue(rows(list).getAdapter().getItem(row(list, "Société Ouest")).toString().contains("Société Ouest"));

        // A delete asks for confirmation first. Afterwards the table and the list are back to the
        // two catalogue rows.
        context(list, R.id.mnu_obj_delete, "Société Ouest");
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        assertNull(ds.getByNom("Société Ouest"));
        assertEquals(2, rows(list).getAdapter().getCount());
    }

    @Test
    public void familleCreatedUnderPickedGroupe() throws Exception {
        Activity list = open(R.string.amfam_listFam);
        // Mobilier is picked in the groupe picker. The stored famille keeps both the groupe's
        // code, GRO2, and its name.
        createThroughFiche(list, R.id.textInputLayoutGroupe, "Mobilier", R.id.textInputLayoutFam, "Tables");
        row(list, "Tables");
        AMFamilleDS ds = new AMFamilleDS(list);
        ds.openDB();
        AMFamilleInfo fam = ds.getByNom("Tables");
        assertEquals("GRO2", fam.getGroupeCB());
        assertEquals("Mobilier", fam.getGroupe());
    }

    @Test
    public void familleAndSousFamilleCreatedFromTheListsOfANewGroupeKeepItsFlag() throws Exception {
        // Starts from the produit fiche and builds the whole parent chain from its pickers. A new
        // groupe is made through the dialog, a famille through its own fiche, and a sous-famille
        // through its own fiche.
        Activity list = open(R.string.amfap_listProduit);
        shadowOf(list).clickMenuItem(R.id.mnu_obj_create);
        Activity fiche = Jobs.next(list);
        endIcon(fiche, R.id.textInputLayoutGroup);
        Activity groupes = Jobs.next(fiche);
        shadowOf(groupes).clickMenuItem(R.id.mnu_obj_create);
        Jobs.idle();
        dialogEntry("Outillage");
        Jobs.giveBack(fiche, pick(groupes, "Outillage"));
        endIcon(fiche, R.id.textInputLayoutFamille);
        Activity familles = Jobs.next(fiche);
        // No picker is used in the famille fiche (0, null), so the famille gets nothing typed but
        // its name.
        createThroughFiche(familles, 0, null, R.id.textInputLayoutFam, "Perceuses");
        Jobs.giveBack(fiche, pick(familles, "Perceuses"));
        endIcon(fiche, R.id.textInputLayoutFas);
        createThroughFiche(Jobs.next(fiche), 0, null, R.id.textInputLayoutSousFamille, "Perceuses sans fil");
        AMFamilleDS fam = new AMFamilleDS(list);
        fam.openDB();
        // A groupe or famille created here rather than imported is flagged as new in its children.
        // The famille stores 1 for its groupe, and the sous-famille stores 1 for both its groupe
        // and its famille.
        assertEquals(1, fam.getByNom("Perceuses").getGroupeIsNew());
        AMSousFamilleDS fas = new AMSousFamilleDS(list);
        fas.openDB();
        assertEquals(1, fas.getByNom("Perceuses sans fil").getGroupeIsNew());
        assertEquals(1, fas.getByNom("Perceuses sans fil").getFamilleIsNew());
    }

    @Test
    public void famillesTickedForTheProduitImport() throws Exception {
        Activity list = open(R.string.amfap_listProduit);
        // Confirming the network import of produits opens a famille list where familles are picked
        // before the import.
        shadowOf(list).clickMenuItem(R.id.mnu_obj_importNetwork);
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        Activity familles = Jobs.next(list);
        pick(familles, "Ordinateurs");
        ListView lv = rows(familles);
        // The row's context menu is shown first, as a long press would do, before its delete entry
        // is chosen.
        lv.showContextMenuForChild(lv.getChildAt(row(familles, "Impression")));
        Jobs.idle();
        context(familles, R.id.mnu_obj_delete, "Impression");
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // Ordinateurs is ticked and Impression is deleted, which leaves two familles listed.
        assertEquals(2, lv.getAdapter().getCount());
        Jobs.click(familles.findViewById(R.id.btnValidateSelection));
        // Validating the selection returns filterParams; with only Ordinateurs ticked, the
        // expected value is 1.
        assertEquals("1", shadowOf(familles).getResultIntent().getStringExtra("filterParams"));
    }

    @Test
    public void produitCreatedThroughItsFiche() throws Exception {
        Activity list = open(R.string.amfap_listProduit);
        // Only the sous-famille is picked, yet the stored produit gets the whole chain of
        // Fauteuils de bureau: groupe GRO2, famille FAM3 and sous-famille FAS3.
        createThroughFiche(list, R.id.textInputLayoutFas, "Fauteuils de bureau", R.id.textInputLayoutProduit, "Tabouret");
        row(list, "Tabouret");
        AMProduitDS ds = new AMProduitDS(list);
        ds.openDB();
        AMProduitInfo fap = ds.getByNom("Tabouret");
        assertEquals("GRO2", fap.getGroupeCB());
        assertEquals("FAM3", fap.getFamilleCB());
        assertEquals("FAS3", fap.getSousFamilleCB());
    }

    @Test
    public void modeleEditedKeepsItsMarque() throws Exception {
        Activity list = open(R.string.ammod_listMod);
        createThroughFiche(list, R.id.textInputLayoutMar, "HP", R.id.textInputLayoutMod, "OfficeJet");

        // Editing from the row's context menu reopens the fiche with its marque HP already filled
        // in.
        context(list, R.id.mnu_obj_update, "OfficeJet");
        Activity fiche = Jobs.next(list);
        assertEquals("HP", ((TextInputLayout) fiche.findViewById(R.id.textInputLayoutMar)).getEditText().getText().toString());
        type(fiche, R.id.textInputLayoutMod, "OfficeJet Pro");
        Jobs.click(fiche.findViewById(R.id.btnSave));
        // Save must finish the fiche before it is given back to the list. After the rename, the
        // modèle keeps marque code MAR2 and name HP.
        assertTrue(fiche.isFinishing());
        Jobs.giveBack(list, fiche);
        AMModeleDS ds = new AMModeleDS(list);
        ds.openDB();
        AMModeleInfo mod = ds.getByNom("OfficeJet Pro");
        assertEquals("MAR2", mod.getMarqueCB());
        assertEquals("HP", mod.getMarque());
    }

    @Test
    public void searchFiltersTheList() throws Exception {
        Activity list = open(R.string.ammar_listMar);
        ((EditText) list.findViewById(R.id.amObjSuggestView)).setText("stEEl");
        // Typing stEEl in mixed case must still match Steelcase. Since the count is awaited rather
        // than read at once, the list may filter after the text change. The line count must then
        // read 1.
        Jobs.waitFor(() -> rows(list).getAdapter().getCount() == 1);
        assertTrue(rows(list).getAdapter().getItem(0).toString().contains("Steelcase"));
        assertEquals("1 " + list.getString(R.string.txt_Lignes), Jobs.text(list, R.id.lineCountText));
    }

    /** Types in the search field of a list and waits for {@code count} rows. */
    private static void search(Activity list, String text, int count) throws InterruptedException {
        ((EditText) list.findViewById(R.id.amObjSuggestView)).setText(text);
        Jobs.waitFor(() -> rows(list).getAdapter().getCount() == count);
    }

    @Test
    public void searchOfTheInventoryListSkipsPremisesRows() throws Exception {
        Activity list = open(R.string.aminv_listInventaire);
        // Three inventory rows are listed before the search. The lower-case art1002 leaves one
        // row, found by its upper-case code ART1002.
        assertEquals(3, rows(list).getAdapter().getCount());
        search(list, "art1002", 1);
        row(list, "ART1002");
    }

    @Test
    public void searchSeesRowsCreatedAndDeletedOnTheScreen() throws Exception {
        Activity list = open(R.string.amsoc_listSoc);
        shadowOf(list).clickMenuItem(R.id.mnu_obj_create);
        Jobs.idle();
        dialogEntry("Société Est");
        // A row created on the screen is found by search right away, and clearing the field brings
        // back all three rows.
        search(list, "est", 1);
        row(list, "Société Est");
        search(list, "", 3);
        context(list, R.id.mnu_obj_delete, "Société Sud");
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // After Société Sud is deleted, a search for it finds nothing, and the cleared field shows
        // the two remaining rows.
        search(list, "sud", 0);
        search(list, "", 2);
    }

    @Test
    public void deleteAllEmptiesTheList() throws Exception {
        Activity list = open(R.string.ambat_listBat);
        shadowOf(list).clickMenuItem(R.id.mnu_obj_deleteAll);
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // Once confirmed, delete-all empties both the list and the bâtiment table.
        assertEquals(0, rows(list).getAdapter().getCount());
        AMBatimentDS ds = new AMBatimentDS(list);
        ds.openDB();
        assertEquals(0, ds.getCount());
    }

    @Test
    public void articleViewed() {
        Activity list = open(R.string.amart_listArticle);
        // Opening article ART1003 shows the names of its produit, marque and utilisateur.
        Activity fiche = Jobs.next(pick(list, "ART1003"));
        assertEquals("Fauteuil ergonomique", Jobs.text(fiche, R.id.textArtFapNom));
        assertEquals("Steelcase", Jobs.text(fiche, R.id.textArtMarNom));
        assertEquals("Bernard", Jobs.text(fiche, R.id.textArtUtiNom));
    }

    @Test
    public void inventoryRowViewedThenEdited() throws Exception {
        Activity list = open(R.string.aminv_listInventaire);
        Activity view = Jobs.next(pick(list, "ART1001"));
        assertEquals("Bureau 101", Jobs.text(view, R.id.textInvViewCommentaire));
        // The view screen opens the edit screen. After OK, the edit screen is given back to the
        // view, which must show the new comment, and the table row for ART1001 must hold it too.
        Jobs.click(view.findViewById(R.id.btnAMInvFicheUpdate));
        Activity edit = Jobs.next(view);
        assertTrue(edit instanceof ActivityAMInventaireFicheEdit);
        type(edit, R.id.textArtCommentaire, "Bureau 102");
        Jobs.click(edit.findViewById(R.id.btnAMInvFicheOk));
        Jobs.giveBack(view, edit);
        assertEquals("Bureau 102", Jobs.text(view, R.id.textInvViewCommentaire));
        AMInventaireDS ds = new AMInventaireDS(view);
        ds.openDB();
        assertEquals("Bureau 102", ds.getByField(AMInventaireDS.INV_ART_CODEITEM, "ART1001").getCommentaire());
    }

    @Test
    public void inventoryRowEditedWithTypedCodesTakesTheirNames() throws Exception {
        // Every field is ticked in the inventory field settings first, before the code fields
        // SOC2, SER3 and FAP3 are typed on the edit screen.
        Activity param = Jobs.menu(main, R.id.mnu_param_fields_inv);
        ((CheckBox) param.findViewById(R.id.checkboxSelectAll)).setChecked(true);
        Jobs.click(param.findViewById(R.id.btnParamOk));
        Activity view = Jobs.next(pick(open(R.string.aminv_listInventaire), "ART1001"));
        Jobs.click(view.findViewById(R.id.btnAMInvFicheUpdate));
        Activity edit = Jobs.next(view);
        type(edit, R.id.textSocCode, "SOC2");
        type(edit, R.id.textSerCode, "SER3");
        type(edit, R.id.textFapCode, "FAP3");
        Jobs.click(edit.findViewById(R.id.btnAMInvFicheOk));
        AMInventaireDS ds = new AMInventaireDS(edit);
        ds.openDB();
        // Only codes were typed, yet the stored row must carry the matching names. This includes
        // the groupe Mobilier, reached through produit FAP3.
        AMInventaireInfo inv = ds.getByField(AMInventaireDS.INV_ART_CODEITEM, "ART1001");
        assertEquals("Société Sud", inv.getSocNom());
        assertEquals("Logistique", inv.getSerNom());
        assertEquals("Fauteuil ergonomique", inv.getFapNom());
        assertEquals("Mobilier", inv.getGroNom());
    }
    @Test
    public void serviceUtilisateurSousFamilleCreatedThroughTheirFiches() throws Exception {
        Activity list = open(R.string.amser_listService);
        // A service is filed under its société and found with getBy on both.
        createThroughFiche(list, R.id.textInputLayoutSoc, "Société Sud", R.id.textInputLayoutSer, "Accueil");
        AMServiceDS ser = new AMServiceDS(list);
        ser.openDB();
        assertNotNull(ser.getBy("Société Sud", "Accueil"));

        list = open(R.string.amuti_listUti);
        shadowOf(list).clickMenuItem(R.id.mnu_obj_create);
        Activity fiche = Jobs.next(list);
        // An utilisateur is created without a picker: the nom and prénom are typed, then saved.
        type(fiche, R.id.textInputLayoutNom, "Petit");
        type(fiche, R.id.textInputLayoutPrenom, "Léa");
        Jobs.click(fiche.findViewById(R.id.btnSave));
        Jobs.giveBack(list, fiche);
        AMUtilisateurDS uti = new AMUtilisateurDS(list);
        uti.openDB();
        assertEquals("Léa", uti.getByNom("Petit").getPrenom());

        list = open(R.string.amfas_listFas);
        createThroughFiche(list, R.id.textInputLayoutFamille, "Impression", R.id.textInputLayoutSousFamille, "Traceurs");
        AMSousFamilleDS fas = new AMSousFamilleDS(list);
        fas.openDB();
        // The sous-famille created under Impression stores famille code FAM2.
        assertEquals("FAM2", fas.getByNom("Traceurs").getFamilleCB());
    }

    @Test
    public void serviceNameKeyedBySociete() throws Exception {
        Activity list = open(R.string.amser_listService);
        createThroughFiche(list, R.id.textInputLayoutSoc, "Société Sud", R.id.textInputLayoutSer, "Comptabilité");
        AMServiceDS ser = new AMServiceDS(list);
        ser.openDB();
        assertNotNull(ser.getBy("Société Sud", "Comptabilité"));
        // The same service name under the same société is refused the second time with
        // err_valExists. The table still holds a single row for that pair.
        createThroughFiche(list, R.id.textInputLayoutSoc, "Société Sud", R.id.textInputLayoutSer, "Comptabilité");
        assertEquals(list.getString(R.string.err_valExists), shadowOf(Jobs.dialog()).getMessage().toString());
        assertEquals(1, ser.getCount(AMServiceDS.SER_SOCIETE + "=? and " + AMServiceDS.SER_NOM + "=?", new String[]{"Société Sud", "Comptabilité"}));
    }

    @Test
    public void characteristicViewed() {
        Activity fiche = Jobs.next(pick(open(R.string.amcua_listCaracteristiques), "Surface m2"));
        // The characteristic Surface m2 shows Bureau as its parent's name.
        assertEquals("Bureau", Jobs.text(fiche, R.id.textCuaParentName));
    }

    @Test
    public void produitPhotoTakenThenDeletedWithTheList() throws Exception {
        Activity list = open(R.string.amfap_listProduit);
        context(list, R.id.mnu_obj_photo, "Fauteuil ergonomique");
        Activity photo = Jobs.next(list);
        Jobs.takePhoto(photo);
        AMProduitDS ds = new AMProduitDS(list);
        ds.openDB();
        // The JPEG is named after the produit's barcode, inside the produits photo dir, and must
        // not be empty.
        File jpeg = new File(AMUtils.getStorageDirForPhotos(list, "produits"), ds.getByNom("Fauteuil ergonomique").getCodeBarre() + ".jpeg");
        assertTrue(jpeg.length() > 0);
        photo.finish();
        // Delete-all on the produit list must also remove the photo file of the deleted produit.
        shadowOf(list).clickMenuItem(R.id.mnu_obj_deleteAll);
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(!jpeg.exists());
    }
}
