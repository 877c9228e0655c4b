/*
 * Drives the file and reset screens from the main menu and checks the database afterwards. The
 * jobs covered are reception of a zipped catalogue, import of an article list, transfer of
 * inventory rows to text files, terminal reset and the RFID filter settings. Test files are
 * written to the cache folder; the Picked provider and pick answer each screen's open-document
 * request with a content uri for them. receive builds a zip and runs a whole reception, inventaire
 * seeds rows for transfer, and open prepares a data source for direct queries. Jobs.waitFor is
 * used where a job ends later, with message reading the dialog shown.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;

import com.jalreria.android.acquityam.activities.ActivityRFIDFilters;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMGenericDS;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMModeleDS;
import com.jalreria.android.acquityam.data.AMPreferenceDS;
import com.jalreria.android.acquityam.data.AMSocieteDS;
import com.jalreria.android.acquityam.utils.AMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs on files and on the local database: reception and list import from a file, transfer to a file, reset, RFID filters. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    /** The document picker's part: the type and name of the files a test made, given as content uris. */
    public static class Picked extends ContentProvider {
        /**
         * Folder holding the files the tests write; setUp sets it before any uri is opened, and
         * pick reads files from it.
         */
        static File dir;
        @Override public boolean onCreate() { return true; }
        /**
         * The extension alone decides the type: .zip is reported as a zip, and anything else as
         * plain text.
         */
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".zip") ? "application/zip" : "text/plain"; }
        /**
         * Answers the display-name query with the last path segment, so the screen sees the name
         * the test wrote, such as catalogue.zip.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[]{uri.getLastPathSegment()});
            return c;
        }
        /**
         * Writing through the provider is not used: these change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = Jobs.mainMenu();
        Picked.dir = main.getCacheDir();
        Robolectric.setupContentProvider(Picked.class, "picker");
    }

    /** The user picks {@code name} (made in the test) in the picker that {@code a} opened. */
    private static void pick(Activity a, String name) {
        // Takes the intent the screen started for a result and checks it asks to open a document.
        // pick then registers a stream for the file's uri and delivers RESULT_OK with that uri, as
        // a document picker would.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.intent.getAction());
        Uri uri = Uri.parse("content://picker/" + name);
        // The supplier opens a new stream from the file each time the uri is read.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(new File(Picked.dir, name));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Jobs.idle();
    }

    private static void write(String name, String text) throws Exception {
        Files.write(new File(Picked.dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String message() {
        AlertDialog d = Jobs.dialog();
        // An empty string stands for no dialog, so waitFor conditions can compare the text without
        // a null check.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    private static <T extends AMGenericDS<?>> T open(T ds) throws Exception {
        // Opens the data source and returns it, so a query can follow in the same expression; the
        // connection stays open for the rest of the test.
        ds.openDB();
        return ds;
    }

    /**
     * type 0 is an item coded in the item code, and type 1 a premise coded in the geo code; both
     * are in building BAT1.
     */
    private void inventaire(int type, String code) throws Exception {
        AMInventaireInfo inv = new AMInventaireInfo();
        inv.setType(type);
        inv.setArtCodeItem(type == 0 ? code : null);
        inv.setLocCodeGeo(type == 1 ? code : null);
        inv.setBatCB("BAT1");
        open(new AMInventaireDS(main)).create(inv);
    }

    @Test
    public void receptionFromZipUpdatesAndInserts() throws Exception {
        AMSocieteDS soc = open(new AMSocieteDS(main));
        // SOC1 exists under an old name. The file renames it and adds SOC2, giving two companies,
        // while the building file adds one building. The trailing @ written after each name must
        // not be kept.
        soc.createOrUpdate("SOC1", "Ancien nom");
        Activity a = receive(new String[]{"societes.txt", "V1,2\nSOC1,Société Nord@\nSOC2,Société Sud@\n", "batiments.txt", "V1,1\nBAT1,Bâtiment A\n"},
                R.id.checkBoxSoc, R.id.checkBoxBat);
        // Each ticked table has its own status line showing the count imported.
        assertEquals(a.getString(R.string.txt_imported, 2), Jobs.text(a, R.id.statutSoc));
        assertEquals(a.getString(R.string.txt_imported, 1), Jobs.text(a, R.id.statutBat));

        assertEquals(2, soc.getCount());
        assertEquals("Société Nord", soc.getByField(AMSocieteDS.SOC_CB, "SOC1").getNom());
        assertEquals("Société Sud", soc.getByField(AMSocieteDS.SOC_CB, "SOC2").getNom());
        assertEquals(1, open(new AMBatimentDS(main)).getCount());
    }

    @Test
    public void receptionFromZipWithAFolder() throws Exception {
        // Besides the company file, the zip holds a folder entry with no content and a text file
        // inside it; neither may stop the company import.
        receive(new String[]{"notes/", "", "notes/lisez-moi.txt", "Catalogue\n", "societes.txt", "V1,1\nSOC1,Société Nord@\n"},
                R.id.checkBoxSoc);
        assertEquals(1, open(new AMSocieteDS(main)).getCount());
    }

    @Test
    public void receptionWithLocauxShowsTheBuildingCount() throws Exception {
        // Only the premises box is ticked, yet the building status reports the two buildings of
        // the zip.
        Activity a = receive(new String[]{"batiments.txt", "V4,2\nBAT1,Bâtiment A\nBAT2,Bâtiment B\n",
                "locaux.txt", "V4,2\nLOC1,A-0-101,101,0,1,Bâtiment A,1,Bureau\nLOC3,B-0-001,001,0,2,Bâtiment B,1,Bureau\n"}, R.id.checkBoxLoc);
        assertEquals(a.getString(R.string.txt_imported, 2), Jobs.text(a, R.id.statutBat));
    }

    @Test
    public void receptionKeepsEachTableError() throws Exception {
        // The company header has no count after the version, and no services file is in the zip.
        // The status of each table shows its own error, while buildings still import their one
        // row.
        Activity a = receive(new String[]{"societes.txt", "V1\nSOC1,Société Nord\n", "batiments.txt", "V1,1\nBAT1,Bâtiment A\n"},
                R.id.checkBoxSoc, R.id.checkBoxSer, R.id.checkBoxBat);
        String error = a.getString(R.string.menu_ObjImportFile) + " : ";
        assertTrue(Jobs.text(a, R.id.statutSoc).startsWith(error));
        assertTrue(Jobs.text(a, R.id.statutSer).startsWith(error + "File not found"));
        assertEquals(1, open(new AMBatimentDS(main)).getCount());
    }

    @Test
    public void receptionKeepsTheMarqueCodeOfAModele() throws Exception {
        // Both models must end with brand code MAR1: MOD1 names the brand by its code, while MOD2
        // gives 1 in that column.
        receive(new String[]{"marques.txt", "V1,1\nMAR1,Dell\n", "modeles.txt", "V1,2\nMOD1,MAR1,Dell,Latitude\nMOD2,1,Dell,Precision\n"},
                R.id.checkBoxMar);
        AMModeleDS mod = open(new AMModeleDS(main));
        assertEquals("MAR1", mod.getByField(AMModeleDS.MOD_CB, "MOD1").getMarqueCB());
        assertEquals("MAR1", mod.getByField(AMModeleDS.MOD_CB, "MOD2").getMarqueCB());
    }

    /** Réception by file: a zip of the given files (name, text, ...), the given tables ticked, started; waits for its end. */
    private Activity receive(String[] files, int... boxes) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Picked.dir, "catalogue.zip")))) {
            // files alternates names and contents, so the loop steps by two; an odd length would
            // throw on files[i + 1].
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry(files[i]));
                zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        Activity a = Jobs.menu(main, R.id.mnu_reception_file);
        for (int box : boxes) Jobs.click(a.findViewById(box));
        Jobs.click(a.findViewById(R.id.btnImportCatStart));
        pick(a, "catalogue.zip");
        // Reception is over once the import-finished message is shown; waitFor keeps checking
        // until it is.
        Jobs.waitFor(() -> message().equals(a.getString(R.string.txt_importFinished)));
        return a;
    }

    @Test
    public void articleListImportFromFileWrongHeaderAndDeleteAll() throws Exception {
        // The header V4,2 is followed by two article lines; in each sample file the number after
        // the comma equals the count of data lines.
        write("articles.txt", "V4,2\n"
                + "ART1,1,Compta,1,Martin,Claire,1,Info,1,Ordi,1,Port,1,Portable,1,Neuf,1,Dell,1,Lat,INT-1,SN1,,0.3,0.2,0.1,Alu,Gris,Portable\n"
                + "ART2,2,Info,2,Durand,Paul,1,Info,2,Impr,2,Laser,2,Imprimante,2,Bon,2,HP,2,LJ,INT-2,SN2,,0.4,0.3,0.2,Plast,Blanc,Imprimante\n");
        // A semicolon header without a version must be refused as an incorrect format, leaving
        // both articles in the table and in the list.
        write("wrong.txt", "articles;2\nART9,1\n");
        Activity list = Jobs.consultationList(main, R.string.amart_listArticle);
        ListView rows = list.findViewById(R.id.amObjListView);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_obj_importFile));
        pick(list, "articles.txt");
        String inserted = list.getString(R.string.txt_import_inserted) + " : 2";
        // The import reports the two inserted rows in its dialog.
        Jobs.waitFor(() -> message().contains(inserted));
        assertEquals(2, rows.getCount());
        AMArticleDS art = open(new AMArticleDS(main));
        assertEquals("Imprimante", art.getByField(AMArticleDS.ART_CODEITEM, "ART2").getLibelle());

        // Closes the result dialog; with articles now present, the second import asks for
        // confirmation before the picker opens.
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_obj_importFile));
        Jobs.press(AlertDialog.BUTTON_POSITIVE); // "Importer ... ?"
        pick(list, "wrong.txt");
        Jobs.waitFor(() -> message().startsWith(list.getString(R.string.txt_importFileIncorrectFormat)));
        assertEquals(2, art.getCount());
        assertEquals(2, rows.getCount());

        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // Delete all, once confirmed, empties both the table and the list view.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_obj_deleteAll));
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, art.getCount());
        assertEquals(0, rows.getCount());
    }

    @Test
    public void transferItemsAndPremisesToFile() throws Exception {
        inventaire(0, "ART1");
        inventaire(1, "A-0-101");
        Activity a = Jobs.menu(main, R.id.mnu_transfertArt_file);
        File dir = AMUtils.getStorageDirForTransfert(a);
        Jobs.click(a.findViewById(R.id.btnTransfert));
        // The transfer is over when the premises file holds two lines, its header and one row.
        Jobs.waitFor(() -> files(dir, "transLoc").size() == 2);

        List<String> art = files(dir, "transArt");
        assertEquals("V6,1", art.get(0));
        assertTrue(art.get(1).contains(",ART1,"));
        List<String> loc = files(dir, "transLoc");
        assertEquals("V6,1", loc.get(0));
        // The premise line starts with building BAT1 and has the geo code in sixth place.
        assertTrue(loc.get(1).startsWith("BAT1,,0,,,A-0-101,"));
        AMInventaireDS inv = open(new AMInventaireDS(main));
        assertEquals(0, inv.getCount("inv_statut=0", null));
        assertEquals(2, inv.getCount("inv_statut=1", null));

        // A second transfer finds nothing left at status 0. It lists the no-item message and
        // writes no new file, so the folder keeps the same count.
        int made = dir.list().length;
        Jobs.click(a.findViewById(R.id.btnTransfert));
        Jobs.idle();
        ListView messages = a.findViewById(R.id.listeConsultation);
        assertEquals(a.getString(R.string.txt_noItemToTransfer), messages.getItemAtPosition(0));
        assertEquals(made, dir.list().length);
    }

    /** Lines of the file in {@code dir} whose name starts with {@code prefix}, none if absent. */
    private static List<String> files(File dir, String prefix) {
        // Only the first match is read. listFiles returns null when dir does not exist, and a read
        // error also gives an empty list.
        File[] found = dir.listFiles((d, n) -> n.startsWith(prefix));
        try {
            return found == null || found.length == 0 ? List.of() : Files.readAllLines(found[0].toPath());
        } catch (java.io.IOException e) {
            return List.of();
        }
    }

    @Test
    public void resetWarnsOfUntransferredRowsAndKeepsPreferences() throws Exception {
        inventaire(0, "ART1");
        inventaire(0, "ART2");
        open(new AMSocieteDS(main)).createOrUpdate("SOC1", "Société Nord");
        AMPreferenceDS pref = open(new AMPreferenceDS(main));
        pref.setPreference("importUser", "dev");

        Jobs.menu(main, R.id.mnu_param_init_terminal);
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.txt_initTerminalWarning, 2), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, open(new AMInventaireDS(main)).getCount());
        assertEquals(0, open(new AMSocieteDS(main)).getCount());
        assertEquals("dev", pref.getPreference("importUser"));
    }

    @Test
    public void rfidFiltersShowAndSave() throws Exception {
        // The filter screen is built directly, and then again from the menu, to check that saved
        // values are shown on reopening.
        Activity a = Robolectric.buildActivity(ActivityRFIDFilters.class).setup().get();
        ((EditText) a.findViewById(R.id.textFilterMaxLength)).setText("24");
        ((EditText) a.findViewById(R.id.textFilterStartsWith)).setText("E200");
        Jobs.click(a.findViewById(R.id.btnParamOk));
        // A valid save closes the screen and sets the static filter fields of the main menu class.
        assertTrue(a.isFinishing());
        assertEquals(24, ActivityAppMainMenu.rfidFilterMaxLength);
        assertEquals("E200", ActivityAppMainMenu.rfidFilterStartsWith);

        Activity again = Robolectric.buildActivity(ActivityRFIDFilters.class).setup().get();
        assertEquals("24", ((EditText) again.findViewById(R.id.textFilterMaxLength)).getText().toString());
        ((EditText) again.findViewById(R.id.textFilterStartsWith)).setText("");
        Jobs.click(again.findViewById(R.id.btnParamOk));
        assertNull(ActivityAppMainMenu.rfidFilterStartsWith);
        assertNull(open(new AMPreferenceDS(main)).getPreference("rfidFilterSW"));

        Activity menu = Jobs.menu(main, R.id.mnu_param_rfid_filters);
        EditText max = menu.findViewById(R.id.textFilterMaxLength);
        // 99999999999, larger than an int can hold, is refused. The message repeats the text
        // typed, the screen stays open, and the stored 24 is kept.
        max.setText("99999999999");
        Jobs.click(menu.findViewById(R.id.btnParamOk));
        assertEquals(menu.getString(R.string.txt_filterMaxLength) + " : 99999999999", message());
        assertTrue(!menu.isFinishing());
        assertEquals("24", open(new AMPreferenceDS(main)).getPreference("rfidFilterML"));
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // Spaces around the number are accepted: " 32 " gives 32 in the static field and "32" in
        // the preference.
        max.setText(" 32 ");
        Jobs.click(menu.findViewById(R.id.btnParamOk));
        assertTrue(menu.isFinishing());
        assertEquals(32, ActivityAppMainMenu.rfidFilterMaxLength);
        assertEquals("32", open(new AMPreferenceDS(main)).getPreference("rfidFilterML"));
    }
}
