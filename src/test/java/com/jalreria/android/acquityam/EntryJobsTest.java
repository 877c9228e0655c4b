/*
 * Drives the data-entry screens through Robolectric as a user would, starting from the main menu:
 * it clicks, types and picks from lists, then reads back the inventory rows and characteristic
 * values written to the database. setUp seeds one product with its group, family and sub-family,
 * one state, one premise type, one building and two custom attributes, so picking row 0 of any
 * list always lands on these records. Most tests call chooseFields to set which fields are shown,
 * then premise to fill the premise screen and press a button leading to item entry, burst entry or
 * the photo screen. The helpers at the end build records and query tables, each opening and
 * closing its own data source.
 */
package com.jalreria.android.acquityam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalreria.android.acquityam.data.AMArticleDS;
import com.jalreria.android.acquityam.data.AMArticleInfo;
import com.jalreria.android.acquityam.data.AMBaseDS;
import com.jalreria.android.acquityam.data.AMBaseInfo;
import com.jalreria.android.acquityam.data.AMBatimentDS;
import com.jalreria.android.acquityam.data.AMBatimentInfo;
import com.jalreria.android.acquityam.data.AMCustomAttributeDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeInfo;
import com.jalreria.android.acquityam.data.AMCustomAttributeValueDS;
import com.jalreria.android.acquityam.data.AMCustomAttributeValueInfo;
import com.jalreria.android.acquityam.data.AMEtatDS;
import com.jalreria.android.acquityam.data.AMEtatInfo;
import com.jalreria.android.acquityam.data.AMInventaireDS;
import com.jalreria.android.acquityam.data.AMInventaireInfo;
import com.jalreria.android.acquityam.data.AMLocalTypeDS;
import com.jalreria.android.acquityam.data.AMLocalTypeInfo;
import com.jalreria.android.acquityam.data.AMProduitDS;
import com.jalreria.android.acquityam.data.AMProduitInfo;
import com.jalreria.android.acquityam.data.AMServiceDS;
import com.jalreria.android.acquityam.data.AMServiceInfo;
import com.jalreria.android.acquityam.utils.AMUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Entry jobs of the Saisie card, run from the main menu on data entered beforehand. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest {

    /**
     * Main menu every screen of a test is opened from; it is also the Context given to each data
     * source the helpers build.
     */
    private ActivityAppMainMenu menu;

    /**
     * Runs before each test. Each seeded table holds exactly one record, so the pick helper, which
     * always takes row 0, chooses FAP1 for the product, ARE1 for the state, LOT1 for the premise
     * type and BAT1 for the building.
     */
    @Before
    public void setUp() throws Exception {
        menu = Jobs.mainMenu();
        AMProduitInfo fap = base(new AMProduitInfo(), "FAP1", "Portable");
        fap.setGroupeCB("GRO1");
        fap.setGroupe("Informatique");
        fap.setFamilleCB("FAM1");
        fap.setFamille("Ordinateurs");
        fap.setSousFamilleCB("FAS1");
        fap.setSousFamille("Portables");
        create(new AMProduitDS(menu), fap);
        create(new AMEtatDS(menu), base(new AMEtatInfo(), "ARE1", "Neuf"));
        create(new AMLocalTypeDS(menu), base(new AMLocalTypeInfo(), "LOT1", "Bureau"));
        create(new AMBatimentDS(menu), base(new AMBatimentInfo(), "BAT1", "Batiment A"));
        // Parent GRO1 is the group of product FAP1 and parent LOC is used for premises; the tests
        // treat the first characteristic field as the IP for an item and as the surface for a
        // premise.
        create(new AMCustomAttributeDS(menu), attribute("CUA1", "Adresse IP", "GRO1"));
        create(new AMCustomAttributeDS(menu), attribute("CUA3", "Surface", "LOC"));
    }

    /**
     * Two items entered in the same premise must both carry its geo code A1, the product and the
     * state picked, and each must keep the IP typed on its own characteristics screen.
     */
    @Test
    public void fieldsChosenThenTwoItemsEnteredInAPremise() throws Exception {
        chooseFields(R.id.mnu_param_fields_inv);
        Activity local = Jobs.menu(menu, R.id.mnu_saisie_inv);
        // chooseFields unticks the premise type for the item inventory, so that field is gone from
        // the premise screen, not merely empty.
        assertEquals(View.GONE, local.findViewById(R.id.textLocType).getVisibility());
        Activity art = premise(local, "A1", R.id.btnLocNext);
        enterItem(art, "ART1", "10.0.0.1");
        enterItem(art, "ART2", "10.0.0.2");

        List<AMInventaireInfo> rows = inventaire();
        assertEquals(2, rows.size());
        for (AMInventaireInfo row : rows) {
            assertEquals("A1", row.getLocCodeGeo());
            assertEquals("FAP1", row.getFapCB());
            assertEquals("ARE1", row.getAreCB());
        }
        // values(0, ...) asks for type 0, the item kind; the first value stored for ART2 must be
        // its own IP, not ART1's.
        assertEquals("10.0.0.2", values(0, "ART2").get(0).getValue());
    }

    /**
     * ART1 is entered again after ART2; the label typed before the first entry must survive the
     * reopening, and no third row may appear.
     */
    @Test
    public void inventoriedItemReopenedKeepsItsLibelle() throws Exception {
        chooseFields(R.id.mnu_param_fields_inv);
        Activity art = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocNext);
        type(art, R.id.textArtLibelle, "PERCEUSE ATELIER");
        enterItem(art, "ART1", "10.0.0.1");
        enterItem(art, "ART2", "10.0.0.2");
        EditText code = ((TextInputLayout) art.findViewById(R.id.textArtCodeItem)).getEditText();
        // The code check is triggered by setting the text and then moving focus away from the
        // field; Jobs.idle lets the check run and show its already-inventoried dialog.
        code.requestFocus();
        code.setText("ART1");
        ((TextInputLayout) art.findViewById(R.id.textArtLibelle)).getEditText().requestFocus();
        Jobs.idle();
        Jobs.press(AlertDialog.BUTTON_POSITIVE); // "déjà inventorié" : Oui
        // After the item is saved again, its characteristics screen is handed back unchanged; two
        // rows remain, so the reopened ART1 reused its row.
        Jobs.click(art.findViewById(R.id.btnInvNextItem));
        Jobs.giveBack(art, Jobs.next(art));
        assertEquals(2, inventaire().size());
        assertEquals("PERCEUSE ATELIER", inventaire().get(0).getArtLibelle());
    }

    /**
     * ART9 exists as an article whose product is FAP2, which has no product record; typing its
     * code shows FAP2 as the old product, yet the inventory row must keep FAP1, the product picked
     * during entry.
     */
    @Test
    public void newCodeWithOldValuesKeepsTheProductEntered() throws Exception {
        AMArticleInfo old = new AMArticleInfo();
        old.setCodeItem("ART9");
        old.setFapCB("FAP2");
        create(new AMArticleDS(menu), old);
        chooseFields(R.id.mnu_param_fields_inv);
        Activity art = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocNext);
        EditText code = ((TextInputLayout) art.findViewById(R.id.textArtCodeItem)).getEditText();
        code.requestFocus();
        code.setText("ART9");
        ((TextInputLayout) art.findViewById(R.id.textArtLibelle)).getEditText().requestFocus();
        Jobs.idle();
        assertEquals("FAP2", Jobs.text(art, R.id.textFapCodeOld));
        pick(art, R.id.textFapCode, 0);
        pick(art, R.id.textAreCode, 0);
        Jobs.click(art.findViewById(R.id.btnInvNextItem));
        assertEquals("FAP1", inventaire().get(0).getFapCB());
    }

    @Test
    public void typedProductAndServiceCodesTakeTheirNames() throws Exception {
        // The service is seeded only here, since no other test enters one.
        create(new AMServiceDS(menu), base(new AMServiceInfo(), "SER1", "Comptabilite"));
        chooseFields(R.id.mnu_param_fields_inv);
        Activity art = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocNext);
        // Only the state is picked from its list; the item, service and product codes are typed,
        // so their names must be looked up from the typed codes: FAP1 gives Portable and group
        // GRO1, SER1 gives Comptabilite.
        pick(art, R.id.textAreCode, 0);
        int[] fields = {R.id.textArtCodeItem, R.id.textSerCode, R.id.textFapCode};
        String[] codes = {"ART1", "SER1", "FAP1"};
        for (int i = 0; i < fields.length; i++) { // each field focused in turn, as the user types
            ((TextInputLayout) art.findViewById(fields[i])).getEditText().requestFocus();
            type(art, fields[i], codes[i]);
        }
        Jobs.click(art.findViewById(R.id.btnInvNextItem));
        AMInventaireInfo row = inventaire().get(0);
        assertEquals("Portable", row.getFapNom());
        assertEquals("GRO1", row.getGroCB());
        assertEquals("Comptabilite", row.getSerNom());
    }

    /**
     * The same premise L2 is entered twice, in the premises inventory and then in the item
     * inventory, each time picking the type before the building. The first row must end with no
     * premise type, whereas premisesInventoryRowWithItsTypeAndCharacteristicKeptOnReopen types the
     * building first and keeps LOT1.
     */
    @Test
    public void typeLeftEmptyAfterAnotherBuildingIsPicked() throws Exception {
        Activity param = Jobs.menu(menu, R.id.mnu_param_fields_inv); // every field, the premise type too
        ((CheckBox) param.findViewById(R.id.checkboxSelectAll)).setChecked(true);
        Jobs.click(param.findViewById(R.id.btnParamOk));
        chooseFields(R.id.mnu_param_fields_invloc);
        for (int saisie : new int[]{R.id.mnu_saisie_invloc, R.id.mnu_saisie_inv}) {
            Activity loc = Jobs.menu(menu, saisie);
            pick(loc, R.id.textLocType, 0);
            pick(loc, R.id.textBatCode, 0);
            type(loc, R.id.textLocCodeGeo, "L2");
            type(loc, R.id.textLocEtage, "1");
            Jobs.click(loc.findViewById(R.id.btnLocNext));
            // A non-null next screen shows that Next was accepted on each pass.
            assertNotNull(Jobs.next(loc));
        }
        assertNull(inventaire().get(0).getLotCB());
    }

    /**
     * The start icon of the code field must give exactly twelve digits even with no device id.
     */
    @Test
    public void codeItemGeneratedWithoutDeviceId() throws Exception {
        // ANDROID_ID is set to null in Robolectric's secure settings, so the generator cannot use
        // it.
        Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        chooseFields(R.id.mnu_param_fields_inv);
        TextInputLayout code = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocNext).findViewById(R.id.textArtCodeItem);
        for (int i = 0; i < 10; i++) { // a random UUID holds some twenty digits, most often
            Jobs.click(code.findViewById(R.id.text_input_start_icon));
            assertTrue(code.getEditText().getText().toString().matches("\\d{12}"));
        }
    }

    /**
     * With no field filled, Next must show the mandatory geo code message and open no other
     * screen, which Jobs.next reports as null.
     */
    @Test
    public void emptyCodeGeoIsRefused() throws Exception {
        Activity local = Jobs.menu(menu, R.id.mnu_saisie_inv);
        Jobs.click(local.findViewById(R.id.btnLocNext));
        assertEquals(local.getString(R.string.amloc_codeGeoObligatoire), shadowOf(Jobs.dialog()).getMessage().toString());
        assertNull(Jobs.next(local));
    }

    /**
     * In burst mode three codes are scanned, and the first two are ticked and edited together in
     * one form. Only C1 and C2 must get the product, its group and the state; C3 keeps null in all
     * three.
     */
    @Test
    public void burstOfThreeCodesThenBatchEditOfTwo() throws Exception {
        chooseFields(R.id.mnu_param_fields_inv);
        Activity rafale = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocRafale);
        for (String code : new String[]{"C1", "C2", "C3"}) scan(rafale, code);
        ListView list = rafale.findViewById(R.id.amObjListView);
        tick(list, 0);
        tick(list, 1);
        Jobs.click(rafale.findViewById(R.id.btn_RafaleModifLOT));
        Activity edit = Jobs.next(rafale);
        pick(edit, R.id.textFapCode, 0);
        pick(edit, R.id.textAreCode, 0);
        Jobs.click(edit.findViewById(R.id.btnAMInvFicheOk));
        Jobs.giveBack(rafale, edit);

        // After the batch edit a single line is left in the burst list.
        assertEquals(1, list.getAdapter().getCount());
        for (AMInventaireInfo row : inventaire()) {
            // Rows are matched by code rather than by position in the list returned.
            boolean edited = !"C3".equals(row.getArtCodeItem());
            assertEquals(edited ? "FAP1" : null, row.getFapCB());
            assertEquals(edited ? "GRO1" : null, row.getGroCB());
            assertEquals(edited ? "ARE1" : null, row.getAreCB());
        }
    }

    /**
     * One burst line is edited: the premise floor and the product are picked, then an IP is typed.
     * Scanned again and long-pressed, the line opens its view, where Delete and its confirmation
     * must remove both the row and its characteristic value.
     */
    @Test
    public void lineEditedThenDeletedFromItsView() throws Exception {
        chooseFields(R.id.mnu_param_fields_inv);
        Activity rafale = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocRafale);
        scan(rafale, "C1");
        ListView list = rafale.findViewById(R.id.amObjListView);
        tick(list, 0);
        Jobs.click(rafale.findViewById(R.id.btn_RafaleModifLOT));
        Activity edit = Jobs.next(rafale);
        // With one line ticked, the edit form shows the premise fields, so the floor can be picked
        // there.
        assertTrue(edit.findViewById(R.id.textLocCodeGeo).isShown());
        pick(edit, R.id.textLocEtage, 0);
        pick(edit, R.id.textFapCode, 0);
        Jobs.click(edit.findViewById(R.id.btnAMInvFicheOk));
        Activity car = Jobs.next(edit);
        caract(car).setText("10.0.0.9");
        Jobs.click(car.findViewById(R.id.btnCaractOk));
        Jobs.giveBack(edit, car);
        Jobs.giveBack(rafale, edit);
        assertEquals("GRO1", inventaire().get(0).getGroCB());
        // Exactly one characteristic value is stored for C1.
        assertEquals(1, values(0, "C1").size());

        scan(rafale, "C1");
        // The listener is called directly with position 0 and id 0, as a long press on the first
        // child would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Activity view = Jobs.next(rafale);
        assertEquals("C1", Jobs.text(view, R.id.textInvViewCodeItem));
        Jobs.click(view.findViewById(R.id.btnAMInvFicheDelete));
        Jobs.press(AlertDialog.BUTTON_POSITIVE);
        Jobs.giveBack(rafale, view);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(inventaire().isEmpty());
        assertTrue(values(0, "C1").isEmpty());
    }

    /**
     * C1, C2 and C3 are listed and C2 is ticked; deleting C1 from its own line button must leave
     * C2 ticked at its new position. The footer then reads 1 selected of 2 lines.
     */
    @Test
    public void tickedLineStaysTickedWhenTheLineAboveIsDeleted() throws Exception {
        Activity rafale = premise(Jobs.menu(menu, R.id.mnu_saisie_inv), "A1", R.id.btnLocRafale);
        for (String code : new String[]{"C1", "C2", "C3"}) scan(rafale, code);
        ListView list = rafale.findViewById(R.id.amObjListView);
        tick(list, 1);
        Jobs.click(list.getChildAt(0).findViewById(R.id.ligneDeleteBtnID));
        assertEquals("1 / 2 " + rafale.getString(R.string.txt_LignesSelected), Jobs.text(rafale, R.id.FooterLabel));
    }

    /**
     * A premise is typed in the premises inventory with its type picked; the row gets type 1 and
     * LOT1. Entering L1 again reopens its characteristics screen filled with the 20 stored the
     * first time.
     */
    @Test
    public void premisesInventoryRowWithItsTypeAndCharacteristicKeptOnReopen() throws Exception {
        chooseFields(R.id.mnu_param_fields_invloc);
        Activity loc = Jobs.menu(menu, R.id.mnu_saisie_invloc);
        type(loc, R.id.textLocCodeGeo, "L1");
        type(loc, R.id.textBatCode, "BAT1");
        type(loc, R.id.textLocEtage, "1");
        pick(loc, R.id.textLocType, 0);
        Jobs.click(loc.findViewById(R.id.btnLocNext));
        AMInventaireInfo row = inventaire().get(0);
        assertEquals(1, row.getType());
        assertEquals("L1", row.getLocCodeGeo());
        assertEquals("LOT1", row.getLotCB());
        // The bottom-right counter reads 1 / 1 once the first premise is saved.
        assertEquals("1 / 1", Jobs.text(loc, R.id.customBarBottomRightText));
        Activity car = Jobs.next(loc);
        caract(car).setText("20");
        Jobs.click(car.findViewById(R.id.btnCaractOk));
        Jobs.giveBack(loc, car);

        type(loc, R.id.textLocCodeGeo, "L1");
        Jobs.click(loc.findViewById(R.id.btnLocNext));
        car = Jobs.next(loc);
        assertEquals("20", caract(car).getText().toString());
        Jobs.click(car.findViewById(R.id.btnCaractOk));
        // values(1, ...) asks for the premise kind; L1's first value is still 20 after the second
        // save.
        assertEquals("20", values(1, "L1").get(0).getValue());
    }

    /**
     * The photo is saved as the geo code followed by .jpeg in the inventory photo folder and must
     * decode as a bitmap. Back on the premise screen, Next must still work with the fields filled
     * before the photo was taken.
     */
    @Test
    public void photoTakenOfAPremise() throws Exception {
        chooseFields(R.id.mnu_param_fields_inv);
        Activity local = Jobs.menu(menu, R.id.mnu_saisie_inv);
        Activity photo = premise(local, "P1", R.id.btnLocPhoto);
        Jobs.takePhoto(photo);
        File jpeg = new File(AMUtils.getStorageDirForPhotos(photo, "inventaire"), "P1.jpeg");
        assertNotNull(BitmapFactory.decodeFile(jpeg.getPath()));

        Jobs.click(photo.findViewById(R.id.btnGeneralPhotoRetour));
        Jobs.giveBack(local, photo);
        Jobs.click(local.findViewById(R.id.btnLocNext));
        assertNotNull(Jobs.next(local));
        AMInventaireInfo row = inventaire().get(0);
        // Type 1 marks the row as a premise row, not an item row.
        assertEquals(1, row.getType());
        assertEquals("P1", row.getLocCodeGeo());
    }

    // --- the user's part -------------------------------------------------------------------

    /** Paramétrage: every field ticked, except the premise type for the item inventory. */
    private void chooseFields(int item) {
        // item is the settings menu entry: the item inventory's field choice or the premises
        // inventory's.
        Activity param = Jobs.menu(menu, item);
        ((CheckBox) param.findViewById(R.id.checkboxSelectAll)).setChecked(true);
        ListView list = param.findViewById(R.id.listeChamps);
        list.setSelection(5); // scrolled down to the premise type
        Jobs.idle();
        // After the scroll, child 0 is the premise-type row; clicking its label unticks it, and
        // this is done only for the item inventory.
        if (item == R.id.mnu_param_fields_inv) Jobs.click(list.getChildAt(0).findViewById(R.id.LigneLabelID));
        Jobs.click(param.findViewById(R.id.btnParamOk));
    }

    /** Fills the premise on the entry screen and presses {@code button}; returns the next screen. */
    private Activity premise(Activity local, String codeGeo, int button) {
        // Building and floor are typed, not picked, so no list screen opens before the button is
        // pressed.
        type(local, R.id.textLocCodeGeo, codeGeo);
        type(local, R.id.textBatCode, "BAT1");
        type(local, R.id.textLocEtage, "0");
        Jobs.click(local.findViewById(button));
        // Returns the screen the button started: item entry for Next, the burst list for Rafale,
        // the photo screen for Photo.
        return Jobs.next(local);
    }

    /**
     * Enters one item: types its code, picks the first product and state, and saves. It then types
     * ip into the first characteristic field, confirms, and returns to the item screen, ready for
     * the next item.
     */
    private void enterItem(Activity art, String code, String ip) {
        type(art, R.id.textArtCodeItem, code);
        pick(art, R.id.textFapCode, 0);
        pick(art, R.id.textAreCode, 0);
        Jobs.click(art.findViewById(R.id.btnInvNextItem));
        Activity car = Jobs.next(art);
        caract(car).setText(ip);
        Jobs.click(car.findViewById(R.id.btnCaractOk));
        Jobs.giveBack(art, car);
    }

    /**
     * Sets the text of the EditText inside a TextInputLayout and leaves focus where it is.
     */
    private static void type(Activity a, int layout, String text) {
        ((TextInputLayout) a.findViewById(layout)).getEditText().setText(text);
    }

    /** Opens a field's list through its end icon and picks a row. */
    private static void pick(Activity a, int layout, int row) {
        // The end icon of a field opens its list screen. The chosen row is clicked with an id
        // equal to its position, and the list screen is handed back so the field's screen receives
        // the choice.
        Jobs.click(a.findViewById(layout).findViewById(R.id.text_input_end_icon));
        Activity list = Jobs.next(a);
        ListView lv = list.findViewById(R.id.amObjListView);
        // getChildAt counts from the first visible row, so row must be among the rows laid out.
        lv.performItemClick(lv.getChildAt(row), row, row);
        Jobs.giveBack(a, list);
    }

    /**
     * Sets the code in the barcode field and sends the keyboard's Next action, which the burst
     * screen takes as one scan; idle lets the new line appear before the next scan.
     */
    private static void scan(Activity rafale, String code) {
        EditText cb = rafale.findViewById(R.id.textCB);
        cb.setText(code);
        cb.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Jobs.idle();
    }

    /**
     * Selects a burst line by clicking it; pos counts visible children.
     */
    private static void tick(ListView list, int pos) {
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Jobs.idle();
    }

    /** The first characteristic field of a characteristics screen. */
    private static EditText caract(Activity car) {
        // The characteristics form is a ViewGroup whose first child is a TextInputLayout; each
        // test expects that child to hold the one attribute it fills.
        return ((TextInputLayout) ((ViewGroup) car.findViewById(R.id.formCaracteristique)).getChildAt(0)).getEditText();
    }

    // --- data ------------------------------------------------------------------------------

    private static <T extends AMBaseInfo> T base(T info, String cb, String nom) {
        // Sets the code and name common to all record types and returns the same object, so it can
        // go straight into create.
        info.setCodeBarre(cb);
        info.setNom(nom);
        return info;
    }

    private static AMCustomAttributeInfo attribute(String cb, String nom, String parent) {
        // parent is GRO1 for the item attribute and LOC for the premise attribute.
        AMCustomAttributeInfo info = base(new AMCustomAttributeInfo(), cb, nom);
        info.setParentCB(parent);
        return info;
    }

    private static <T extends AMBaseInfo> void create(AMBaseDS<T> ds, T info) throws Exception {
        // Each insert opens and closes its own connection, so no data source stays open between
        // the steps of a test.
        ds.openDB();
        ds.create(info);
        ds.closeDB();
    }

    private List<AMInventaireInfo> inventaire() throws Exception {
        AMInventaireDS ds = new AMInventaireDS(menu);
        ds.openDB();
        // The tests take row 0 as the first row entered.
        List<AMInventaireInfo> rows = ds.getAll();
        ds.closeDB();
        return rows;
    }

    private List<AMCustomAttributeValueInfo> values(int type, String parent) throws Exception {
        AMCustomAttributeValueDS ds = new AMCustomAttributeValueDS(menu);
        ds.openDB();
        // type is 0 for items and 1 for premises, as in inventory rows; parent is the item code or
        // the geo code.
        List<AMCustomAttributeValueInfo> list = ds.getListForParent(type, parent);
        ds.closeDB();
        return list;
    }
}
