/*
 * Drives the main menu's network jobs end to end under Robolectric against a local AMServerStub,
 * started on a free port before each test and stopped after it. Each test reaches the main menu
 * and saves the network settings with the server's address and the dev account. It then walks the
 * screens with the Jobs helpers, answering dialogs and list choices as a user would. Work the app
 * runs on its own threads is awaited with Jobs.waitFor. Results are checked through dialog texts,
 * the local data sources and the files the server wrote under the received folder.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMInventaireCampagneDS;
import com.jalreria.android.acquityam.data.AMInventaireCampagneInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMLocalDS;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMSocieteDS;
import com.jalreria.android.acquityam.utils.AMUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.AMServerStub;

/** The network jobs of the main menu against the server stand-in (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * A fresh folder for each test, removed by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * updateCheck replaces this with a server restarted on the same port, so stopStub stops
     * whichever one is current.
     */
    private AMServerStub stub;
    private File data;
    /**
     * The address typed into the settings screen; listImportWithAWrongLineCountKeepsTheRows points
     * it at its own server before saving the settings.
     */
    private String url;

    @Before
    public void startStub() throws Exception {
        data = tmp.newFolder("data");
        // The files are copied rather than served from stubs/data in place, because updateCheck
        // deletes and writes APKs in update and transfers write files under received.
        for (String dir : new String[]{"catalogue", "update"}) {
            new File(data, dir).mkdirs();
            for (File f : new File("stubs/data", dir).listFiles())
                Files.copy(f.toPath(), new File(data, dir + "/" + f.getName()).toPath());
        }
        Files.copy(new File("stubs/data/users.txt").toPath(), new File(data, "users.txt").toPath());
        // Port 0 lets the system pick a free port, which getPort reads back.
        stub = AMServerStub.start(0, data, new File(data, "received"));
        url = "http://127.0.0.1:" + stub.getPort();
        // Points the update check at this server's /update/ listing; updateCheck builds its
        // expected error texts from this same address.
        System.setProperty("acquityam.updateUrl", url + "/update/");
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Settings > network: fills the screen, presses Test (true) or OK (false). */
    private Activity settings(Activity menu, String password, boolean test) {
        // The network settings screen is opened from the main menu's context menu; the address,
        // the dev user and the given password are typed in before the chosen button is clicked.
        Activity p = Jobs.menu(menu, R.id.mnu_param_ident_network);
        ((EditText) p.findViewById(R.id.textImportURL)).setText(url);
        ((EditText) p.findViewById(R.id.textUser)).setText("dev");
        ((EditText) p.findViewById(R.id.textPWD)).setText(password);
        Jobs.click(p.findViewById(test ? R.id.btnParamTest : R.id.btnParamOk));
        return p;
    }

    /** Waits for a message dialog (not a progress one) and returns its text. */
    private static String message() throws InterruptedException {
        // ProgressDialog is itself an AlertDialog, so it has to be excluded, or the wait would end
        // while a network job is still running.
        Jobs.waitFor(() -> Jobs.dialog() != null && !(Jobs.dialog() instanceof ProgressDialog));
        return shadowOf(Jobs.dialog()).getMessage().toString();
    }

    private static int count(AMBaseDS<?> ds) throws Exception {
        // Each caller builds a new data source, which has to be opened before it can be counted.
        ds.openDB();
        return ds.getCount();
    }

    /** Ticks the rows of a multi-selection list whose label is one of {@code labels}, validates. */
    private static void pick(Activity parent, Activity list, String... labels) {
        ListView lv = list.findViewById(R.id.amObjListView);
        // Each row is built afresh through getView with no recycled view, and only the matching
        // labels are clicked; a label that is not in the list is ignored.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView label = row.findViewById(R.id.LigneLabelID);
            if (List.of(labels).contains(label.getText().toString())) Jobs.click(label);
        }
        // giveBack finishes the list if it is still open and delivers its result to the parent,
        // which Robolectric does not do on its own.
        Jobs.click(list.findViewById(R.id.btnValidateSelection));
        Jobs.giveBack(parent, list);
    }

    /** Picks row {@code pos} of a single-selection list. */
    private static void pickOne(Activity parent, Activity list, int pos) {
        ListView lv = list.findViewById(R.id.amObjListView);
        // The position also serves as the row id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Jobs.giveBack(parent, list);
    }

    @Test
    public void settingsTestLogon() throws Exception {
        Activity menu = Jobs.mainMenu();
        // The server answers a wrong password with 401 and this body, and the dialog shows that
        // text as it was sent.
        Activity p = settings(menu, "wrong", true);
        assertEquals("Identifiant ou mot de passe incorrect", message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        ((EditText) p.findViewById(R.id.textPWD)).setText("dev");
        Jobs.click(p.findViewById(R.id.btnParamTest));
        assertEquals(p.getString(R.string.txt_networkSuccessSaveParam), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // A successful test, once its dialog is confirmed, closes the settings screen.
        assertTrue(p.isFinishing());
    }

    @Test
    public void importCatalogueWithChoices() throws Exception {
        // The filters are asked in this order: buildings, then families, then campaigns. Each OK
        // opens a selection list whose result leads to the next question.
        Activity imp = receptionOfAll();
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // The server keeps only the locaux records whose fifth column is one of the codes in
        // selBatiments.
        pick(imp, Jobs.next(imp), "Bâtiment A");
        assertEquals(imp.getString(R.string.txt_importFilterFamilles), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // Products are filtered the same way, on their fourth column against selFamilles.
        pick(imp, Jobs.next(imp), "Sièges");
        assertEquals(imp.getString(R.string.txt_importFilterCampagnes), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // The first campaign becomes campagneId, and the server keeps only the articles whose last
        // field equals it.
        pickOne(imp, Jobs.next(imp), 0);
        assertEquals(imp.getString(R.string.txt_importFinished), message());
        Context c = RuntimeEnvironment.getApplication();
        // These counts come from the copied catalogue files after the three filters.
        assertEquals(1, count(new AMBatimentDS(c)));
        assertEquals(2, count(new AMLocalDS(c)));
        assertEquals(1, count(new AMProduitDS(c)));
        assertEquals(2, count(new AMInventaireCampagneDS(c)));
        assertEquals(3, count(new AMArticleDS(c)));
    }

    @Test
    public void importCatalogueGoesOnAfterBackOnTheFilterChoices() throws Exception {
        Activity imp = receptionOfAll();
        // Back on a filter dialog skips that choice and moves on to the next question; it does not
        // cancel the import.
        Jobs.dialog().onBackPressed();
        assertEquals(imp.getString(R.string.txt_importFilterFamilles), message());
        Jobs.dialog().onBackPressed();
        assertEquals(imp.getString(R.string.txt_importFilterCampagnes), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        pickOne(imp, Jobs.next(imp), 0);
        assertEquals(imp.getString(R.string.txt_importFinished), message());
        Context c = RuntimeEnvironment.getApplication();
        // When the buildings choice is skipped, no premises are imported, yet the articles of the
        // chosen campaign still are.
        assertEquals(0, count(new AMLocalDS(c)));
        assertEquals(3, count(new AMArticleDS(c)));
    }

    @Test
    public void transfertItemsThenPremisesWithPhoto() throws Exception {
        Activity menu = Jobs.mainMenu();
        settings(menu, "dev", false);
        Context c = RuntimeEnvironment.getApplication();
        AMInventaireCampagneDS campagnes = new AMInventaireCampagneDS(c);
        campagnes.openDB();
        // The server files what it receives under the campaign code without its first three
        // letters, so INC7 gives 7, hence transfert_7.txt and photos/7.
        AMInventaireCampagneInfo campagne = new AMInventaireCampagneInfo();
        campagne.setCodeBarre("INC7");
        campagne.setNom("Inventaire 2025");
        campagnes.create(campagne);
        AMInventaireDS inventaire = new AMInventaireDS(c);
        inventaire.openDB();
        // An article row and a type 1 row with a premises code are both stored, so the transfer
        // has two rows to send.
        AMInventaireInfo art = new AMInventaireInfo();
        art.setArtCodeItem("ART1001");
        art.setArtLibelle("Portable");
        inventaire.create(art);
        AMInventaireInfo loc = new AMInventaireInfo();
        loc.setType(1);
        loc.setLocCodeGeo("A-0-101");
        inventaire.create(loc);
        // Each photo is named after the code of its row, and the server stores it under that same
        // name.
        File photos = AMUtils.getStorageDirForPhotos(c, "inventaire");
        photos.mkdirs();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(photos, "ART1001.jpeg").toPath(), jpeg);
        Files.write(new File(photos, "A-0-101.jpeg").toPath(), jpeg);
        // With a directory already at that path, the server's write of the premises photo throws,
        // and its handler turns that into a 500 answer that begins with "Erreur interne".
        new File(data, "received/photos/7/A-0-101.jpeg").mkdirs(); // the stand-in can't store this one

        // The campaign picked here is handed back to the main menu, which then starts the transfer
        // screen.
        Activity list = Jobs.menu(menu, R.id.mnu_transfertArt_network);
        pickOne(menu, list, 0);
        Activity tr = Jobs.next(menu);
        // Ticking this sends the photos along with the rows.
        Jobs.click(tr.findViewById(R.id.checkTransfertPhotos));
        Jobs.click(tr.findViewById(R.id.btnTransfert));
        // The transfer runs off the main thread; it counts as done once no inventory row still has
        // inv_statut 0.
        Jobs.waitFor(() -> {
            try {
                return inventaire.getCount("inv_statut=0", null) == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<String> rows = Files.readAllLines(new File(data, "received/transfert_7.txt").toPath());
        // The file holds one line per posted row, in the order they were sent. Each line is the
        // row's form fields, without the token, written as key=value pairs joined by &.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).contains("artCodeItem=ART1001"));
        assertTrue(rows.get(1).contains("locCodeGeo=A-0-101"));
        // The article photo arrives byte for byte as written.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(data, "received/photos/7/ART1001.jpeg").toPath()));
        ListView shown = tr.findViewById(R.id.listeConsultation); // the photo refused: the stand-in's answer
        StringBuilder texts = new StringBuilder();
        // Each item is appended through its toString, so the check looks for the server's error
        // text anywhere in the joined list.
        for (int i = 0; i < shown.getAdapter().getCount(); i++) texts.append(shown.getAdapter().getItem(i)).append('\n');
        assertTrue(texts.toString(), texts.toString().contains("Erreur interne"));

        // Transfert locaux réseau: the campaign list hands the premises type on to the transfer screen.
        pickOne(menu, Jobs.menu(menu, R.id.mnu_transfertLoc_network), 0);
        Activity trLoc = Jobs.next(menu);
        assertTrue(AppStart.texts(trLoc.getWindow().getDecorView()).contains(menu.getString(R.string.menu_TransfertLocNetwork)));
    }

    @Test
    public void inventoryListImportedFromTheNetwork() throws Exception {
        Activity menu = Jobs.mainMenu();
        settings(menu, "dev", false);
        // The inventory list is opened from the Consultation card, and its options menu starts the
        // import from the server.
        Activity list = Jobs.consultationList(menu, R.string.aminv_listInventaire);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_obj_importNetwork));
        // A single message holds the finished text followed by the count line, here 3 items with
        // the inventory label.
        assertEquals(list.getString(R.string.txt_importFinished) + "\n"
                + list.getString(R.string.txt_imported_obj_name, 3, list.getString(R.string.aminv_label)), message());
        // The list is refreshed and shows the three imported rows.
        assertEquals(3, ((ListView) list.findViewById(R.id.amObjListView)).getAdapter().getCount());
        AMInventaireDS inventaire = new AMInventaireDS(list);
        inventaire.openDB();
        assertEquals("Bureau 101", inventaire.getByField(AMInventaireDS.INV_ART_CODEITEM, "ART1001").getCommentaire());
        // Exactly one of the three imported rows has type 1.
        assertEquals(1, inventaire.getCount("inv_type=1", null));
    }

    @Test
    public void listImportWithAWrongLineCountKeepsTheRows() throws Exception {
        // A server whose catalogue announces two lines and sends one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request, whatever its path, gets the same answer: a header announcing two records,
        // followed by a single record.
        server.createContext("/", ex -> {
            byte[] body = "V1,2@\nSOC9,Société Ouest".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Activity menu = Jobs.mainMenu();
            settings(menu, "dev", false);
            AMSocieteDS soc = new AMSocieteDS(menu);
            soc.openDB();
            // A company is stored before the import, to check that it survives the failed import.
            soc.createOrUpdate("SOC1", "Société Nord");
            Activity list = Jobs.consultationList(menu, R.string.amsoc_listSoc);
            list.onOptionsItemSelected(new RoboMenuItem(R.id.mnu_obj_importNetwork));
            Jobs.press(AlertDialog.BUTTON_POSITIVE); // "Importer ... ?"
            // The announced count does not match the record received, so the import ends in an
            // error and the stored company is still the only row.
            assertTrue(message().endsWith("Incorrect number of lines"));
            assertEquals(1, soc.getCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updateCheck() throws Exception {
        // No server at the address: its error, then no version found, both on the main thread.
        int port = stub.getPort();
        // The port is kept so that later servers can be bound to the same address that the update
        // URL names.
        stub.stop();
        Activity menu = Jobs.mainMenu();
        String noApp = menu.getString(R.string.err_noAppFound, url + "/update/");
        Jobs.menu(menu, R.id.mnu_param_update_version);
        // The connection error and the no-version message appear as two separate dialogs, which
        // shown joins, oldest first.
        Jobs.waitFor(() -> shown().endsWith(noApp));
        assertEquals("Connection refused\n" + noApp, shown());

        // A server slow to answer: the menu goes on meanwhile and shows the progress.
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        slow.createContext("/", ex -> {
            try {
                // The answer is held until the latch opens, for at most five seconds, so the
                // request is still pending while the menu is checked.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        slow.start();
        try {
            Jobs.menu(menu, R.id.mnu_param_update_version);
            // While the request waits, the menu stays usable and shows a progress dialog.
            assertTrue(Jobs.dialog() instanceof ProgressDialog);
            answer.countDown();
            // Once the answer is released, the status code and reason are shown above the
            // no-version message.
            Jobs.waitFor(() -> shown().endsWith("Error [404]\nNot Found\n" + noApp));
        } finally {
            slow.stop(0);
        }
        // A new server on the same port and data folder, since the update URL still names that
        // address.
        stub = AMServerStub.start(port, data, new File(data, "received"));

        File update = new File(data, "update");
        // Leaves 3.2.21 as the only APK in the listing.
        for (File f : update.listFiles()) f.delete();
        Files.write(new File(update, "JalreriaAM_V3.2.21.apk").toPath(), new byte[]{1});
        Jobs.menu(menu, R.id.mnu_param_update_version);
        assertEquals(menu.getString(R.string.txt_alreadyUpToDate), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);

        // 3.2.30 is offered because VersionComparator orders it above 3.2.21.
        Files.write(new File(update, "JalreriaAM_V3.2.30.apk").toPath(), new byte[]{1, 2, 3});
        Jobs.menu(menu, R.id.mnu_param_update_version);
        assertEquals(menu.getString(R.string.txt_newVersionFound, "3.2.30"), message());
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        // The install intent is started through the application after a download off the main
        // thread, so the test waits for it there.
        Jobs.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is passed on as a content URI of the app's file provider.
        assertEquals("com.jalreria.android.acquityam.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("JalreriaAM_V3.2.30.apk"));
        // The APK is saved under update in the app's external files folder, with the exact bytes
        // the server sent.
        File apk = new File(menu.getExternalFilesDir(null), "update/JalreriaAM_V3.2.30.apk");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(apk.toPath()));

        // The server gone, the version found before is not offered again.
        stub.stop();
        // The version found earlier is not kept: with the server gone, the check fails again and
        // ends with the no-version message.
        Jobs.menu(menu, R.id.mnu_param_update_version);
        Jobs.waitFor(() -> shown().endsWith("Connection refused\n" + noApp));
    }

    /** Réception by network of every catalogue, started: the first filter choice is asked. */
    private Activity receptionOfAll() throws Exception {
        // Starts a network reception of every catalogue and leaves the first filter question open
        // for the caller.
        Activity menu = Jobs.mainMenu();
        settings(menu, "dev", false);
        Activity imp = Jobs.menu(menu, R.id.mnu_reception_network);
        Jobs.click(imp.findViewById(R.id.checkboxSelectAll));
        Jobs.click(imp.findViewById(R.id.btnImportCatStart));
        assertEquals(imp.getString(R.string.txt_importFilterBatiments), message());
        return imp;
    }

    /** The texts of the dialogs showing, the oldest first. */
    private static String shown() {
        // Each dialog still showing is cast to AlertDialog, so a dialog of another kind would
        // throw here; a dialog without a message reads as "null".
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing())
                .map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).collect(Collectors.joining("\n"));
    }
}
