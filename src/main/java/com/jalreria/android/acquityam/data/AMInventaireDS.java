/*
 * Stores inventory records in the am_inventaire SQLite table and moves them between four forms:
 * cursor rows, ContentValues, comma-separated import or export lines, and REST request parameters.
 * Each record is either an article or a premise, as set by the type column, and that choice
 * decides which code keys its photo file and its custom attribute values: the code géo for a
 * premise, the item code otherwise. Lines come in through getContentFromImportLine. Records go out
 * through transfertNetwork, which POSTs each selected row and optionally its photo, or through
 * transfertFile, which writes a headed CSV file and marks each written row as transferred. Both
 * transfer methods select rows the same way and report through an AMProgressHandler, while the
 * delete methods clear rows together with their photos, attribute values and working directories.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.CxfAndroidRestClient;
import com.jalreria.android.acquityam.utils.MessageUtils;
import com.jalreria.android.acquityam.utils.NetworkUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;

/**
 * AMInventaireDS class implements database access helper class
 *
 * @see AMInventaireInfo
 */
public class AMInventaireDS extends AMBaseDS<AMInventaireInfo> implements AutoCloseable {

    // Table Columns names
    public static final String TABLE_NAME  = "am_inventaire";
    public static final String PREFIX = "INV";

    /**
     * Most groups below are a CB code, a Nom and an IsNew flag; the flags are INTEGER columns in
     * getCreateSQLScript and are read with getInt in toInfo.
     */
    public static final String INV_SOC_CB  = "inv_socCB";
    public static final String INV_SOC_NOM  = "inv_socNom";
    public static final String INV_SOC_ISNEW  = "inv_socIsNew";

    public static final String INV_BAT_CB  = "inv_batCB";
    public static final String INV_BAT_NOM  = "inv_batNom";
    public static final String INV_BAT_ISNEW  = "inv_batIsNew";

    /**
     * A premise record is identified by its code géo, which names its photo file and keys its
     * custom attribute values.
     */
    public static final String INV_LOC_ETAGE    = "inv_locEtage";
    public static final String INV_LOC_NUMERO    = "inv_locNumero";
    public static final String INV_LOC_CODEGEO   = "inv_locCodeGeo";

    public static final String INV_LOT_CB  = "inv_lotCB";
    public static final String INV_LOT_NOM  = "inv_lotNom";
    public static final String INV_LOT_ISNEW  = "inv_lotIsNew";

    public static final String INV_SER_CB  = "inv_serCB";
    public static final String INV_SER_NOM  = "inv_serNom";
    public static final String INV_SER_ISNEW  = "inv_serIsNew";

    public static final String INV_UTI_CB  = "inv_utiCB";
    public static final String INV_UTI_NOM  = "inv_utiNom";
    public static final String INV_UTI_PRENOM  = "inv_utiPrenom";
    public static final String INV_UTI_ISNEW  = "inv_utiIsNew";

    /**
     * The item code plays the same role for an article record and is also handed to the base
     * constructor.
     */
    public static final String INV_ART_CODEITEM  = "inv_artCodeItem";

    public static final String INV_GRO_CB  = "inv_groCB";
    public static final String INV_GRO_NOM  = "inv_groNom";
    public static final String INV_GRO_ISNEW  = "inv_groIsNew";

    public static final String INV_FAM_CB  = "inv_famCB";
    public static final String INV_FAM_NOM  = "inv_famNom";
    public static final String INV_FAM_ISNEW  = "inv_famIsNew";

    public static final String INV_FAS_CB  = "inv_fasCB";
    public static final String INV_FAS_NOM  = "inv_fasNom";
    public static final String INV_FAS_ISNEW  = "inv_fasIsNew";

    public static final String INV_FAP_CB  = "inv_fapCB";
    public static final String INV_FAP_NOM  = "inv_fapNom";
    public static final String INV_FAP_ISNEW  = "inv_fapIsNew";

    public static final String INV_ARE_CB  = "inv_areCB";
    public static final String INV_ARE_NOM  = "inv_areNom";
    public static final String INV_ARE_ISNEW  = "inv_areIsNew";

    public static final String INV_MAR_CB  = "inv_marCB";
    public static final String INV_MAR_NOM  = "inv_marNom";
    public static final String INV_MAR_ISNEW  = "inv_marIsNew";

    public static final String INV_MOD_CB  = "inv_modCB";
    public static final String INV_MOD_NOM  = "inv_modNom";
    public static final String INV_MOD_ISNEW  = "inv_modIsNew";

    public static final String INV_ART_CODEINTERNE = "inv_artCodeInterne";
    public static final String INV_ART_NUMSERIE  = "inv_artNumSerie";
    public static final String INV_ART_NUMREGROUP   = "inv_artNumRegroup";

    /**
     * The three dimensions are the only DOUBLE columns; the other article fields are TEXT.
     */
    public static final String INV_ART_LARGEUR  = "inv_artLargeur";
    public static final String INV_ART_LONGUEUR  = "inv_artLongueur";
    public static final String INV_ART_HAUTEUR   = "inv_artHauteur";
    public static final String INV_ART_MATIERE    = "inv_artMatiere";
    public static final String INV_ART_COULEUR   = "inv_artCouleur";
    public static final String INV_ART_LIBELLE  = "inv_artLibelle";

    public static final String INV_COMMENTAIRE  = "inv_commentaire";

    /**
     * Holds AMInventaireInfo.STATUT_NON_TRANSFERE or STATUT_TRANSFERE; both transfer methods
     * filter on it, and transfertFile sets it once a row's line has been written.
     */
    public static final String INV_STATUT_TRANSFERT  = "inv_statut";
    /**
     * Wherever a record's own type is tested, it is compared with TYPE_LOCAL, and any other value
     * is handled as an article.
     */
    public static final String INV_TYPE  = "inv_type";

    /**
     * Keys of the parameters ContentValues read by the transfer methods; a missing key falls back
     * to campaign id -1, article type, pending rows only and no photos.
     */
    public static final String PARAM_TYPE_INVENTAIRE = "typeInventaire";
    public static final String PARAM_CAMPAGNE_ID = "campagneId";
    public static final String PARAM_TRANSFERT_ALL = "transfertAll";
    public static final String PARAM_TRANSFERT_PHOTOS = "transfertPhotos";

    /**
     * This order is the index contract of toInfo, from 0 for _ID up to 53 for INV_TYPE, and it
     * matches getCreateSQLScript; adding or moving a column means updating those indexes and the
     * script together.
     */
    private static final String[] allColumns = { BaseColumns._ID,
            INV_SOC_CB, INV_SOC_NOM, INV_SOC_ISNEW,
            INV_BAT_CB, INV_BAT_NOM, INV_BAT_ISNEW,
            INV_LOC_ETAGE, INV_LOC_NUMERO, INV_LOC_CODEGEO,
            INV_LOT_CB, INV_LOT_NOM, INV_LOT_ISNEW,
            INV_SER_CB, INV_SER_NOM, INV_SER_ISNEW,
            INV_UTI_CB, INV_UTI_NOM, INV_UTI_PRENOM, INV_UTI_ISNEW,
            INV_ART_CODEITEM,
            INV_GRO_CB, INV_GRO_NOM, INV_GRO_ISNEW,
            INV_FAM_CB, INV_FAM_NOM, INV_FAM_ISNEW,
            INV_FAS_CB, INV_FAS_NOM, INV_FAS_ISNEW,
            INV_FAP_CB, INV_FAP_NOM, INV_FAP_ISNEW,
            INV_ARE_CB, INV_ARE_NOM, INV_ARE_ISNEW,
            INV_MAR_CB, INV_MAR_NOM, INV_MAR_ISNEW,
            INV_MOD_CB, INV_MOD_NOM, INV_MOD_ISNEW,
            INV_ART_CODEINTERNE, INV_ART_NUMSERIE, INV_ART_NUMREGROUP,
            INV_ART_LARGEUR, INV_ART_LONGUEUR, INV_ART_HAUTEUR,
            INV_ART_MATIERE, INV_ART_COULEUR, INV_ART_LIBELLE,
            INV_COMMENTAIRE,
            INV_STATUT_TRANSFERT,INV_TYPE};

    /**
     * AMInventaireDS Constructor
     * @param context Activity calling context class
     */
    public AMInventaireDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, INV_ART_CODEITEM);
    }

    @Override
    protected AMInventaireInfo getNewInstance() {
        return new AMInventaireInfo();
    }

    /**
     * method for extracting all fields from a cursor once positioned on a record
     * @param c Cursor to extract recorrd fields from
     * @return AMInventaireInfo object with record fields were extracted
     */
    @Override
    protected AMInventaireInfo toInfo(Cursor c) {

        // Fields are read by position, so the cursor must come from a query with allColumns in
        // this order, as the transfer and delete methods here do; for example index 20 is the item
        // code and 53 the type. The cursor is not moved.
        AMInventaireInfo pInfo = new AMInventaireInfo();
        pInfo.setId(c.getInt(0));
        pInfo.setSocCB(c.getString(1));
        pInfo.setSocNom(c.getString(2));
        pInfo.setSocIsNew(c.getInt(3));
        pInfo.setBatCB(c.getString(4));
        pInfo.setBatNom(c.getString(5));
        pInfo.setBatIsNew(c.getInt(6));
        pInfo.setLocEtage(c.getString(7));
        pInfo.setLocNumero(c.getString(8));
        pInfo.setLocCodeGeo(c.getString(9));
        pInfo.setLotCB(c.getString(10));
        pInfo.setLotNom(c.getString(11));
        pInfo.setLotIsNew(c.getInt(12));
        pInfo.setSerCB(c.getString(13));
        pInfo.setSerNom(c.getString(14));
        pInfo.setSerIsNew(c.getInt(15));
        pInfo.setUtiCB(c.getString(16));
        pInfo.setUtiNom(c.getString(17));
        pInfo.setUtiPrenom(c.getString(18));
        pInfo.setUtiIsNew(c.getInt(19));
        pInfo.setArtCodeItem(c.getString(20));
        pInfo.setGroCB(c.getString(21));
        pInfo.setGroNom(c.getString(22));
        pInfo.setGroIsNew(c.getInt(23));
        pInfo.setFamCB(c.getString(24));
        pInfo.setFamNom(c.getString(25));
        pInfo.setFamIsNew(c.getInt(26));
        pInfo.setFasCB(c.getString(27));
        pInfo.setFasNom(c.getString(28));
        pInfo.setFasIsNew(c.getInt(29));
        pInfo.setFapCB(c.getString(30));
        pInfo.setFapNom(c.getString(31));
        pInfo.setFapIsNew(c.getInt(32));
        pInfo.setAreCB(c.getString(33));
        pInfo.setAreNom(c.getString(34));
        pInfo.setAreIsNew(c.getInt(35));
        pInfo.setMarCB(c.getString(36));
        pInfo.setMarNom(c.getString(37));
        pInfo.setMarIsNew(c.getInt(38));
        pInfo.setModCB(c.getString(39));
        pInfo.setModNom(c.getString(40));
        pInfo.setModIsNew(c.getInt(41));
        pInfo.setArtCodeInterne(c.getString(42));
        pInfo.setArtNumSerie(c.getString(43));
        pInfo.setArtNumRegroup(c.getString(44));
        // Dimensions are the only columns read as double.
        pInfo.setArtLargeur(c.getDouble(45));
        pInfo.setArtLongueur(c.getDouble(46));
        pInfo.setArtHauteur(c.getDouble(47));
        pInfo.setArtMatiere(c.getString(48));
        pInfo.setArtCouleur(c.getString(49));
        pInfo.setArtLibelle(c.getString(50));
        pInfo.setCommentaire(c.getString(51));
        pInfo.setStatutTransfert(c.getInt(52));
        pInfo.setType(c.getInt(53));

        return pInfo;

    }

    /**
     * method for returning a ContentValues with the content of AMInventaireInfo object
     * @param inv object to extract fields from
     * @return ContentValues having the content of the AMInventaireInfo object passed as a parameter
     */
    @Override
    protected ContentValues toValues(AMInventaireInfo inv) {

        // _ID is never put, so these values carry no row id; every other column of allColumns is
        // written.
        ContentValues values = new ContentValues();
        values.put(INV_SOC_CB, inv.getSocCB());
        values.put(INV_SOC_NOM, inv.getSocNom());
        values.put(INV_SOC_ISNEW, inv.getSocIsNew());
        values.put(INV_BAT_CB, inv.getBatCB());
        values.put(INV_BAT_NOM, inv.getBatNom());
        values.put(INV_BAT_ISNEW, inv.getBatIsNew());
        values.put(INV_LOC_ETAGE, inv.getLocEtage());
        values.put(INV_LOC_NUMERO, inv.getLocNumero());
        values.put(INV_LOC_CODEGEO, inv.getLocCodeGeo());
        values.put(INV_LOT_CB, inv.getLotCB());
        values.put(INV_LOT_NOM, inv.getLotNom());
        values.put(INV_LOT_ISNEW, inv.getLotIsNew());
        values.put(INV_SER_CB, inv.getSerCB());
        values.put(INV_SER_NOM, inv.getSerNom());
        values.put(INV_SER_ISNEW, inv.getSerIsNew());
        values.put(INV_UTI_CB, inv.getUtiCB());
        values.put(INV_UTI_NOM, inv.getUtiNom());
        values.put(INV_UTI_PRENOM, inv.getUtiPrenom());
        values.put(INV_UTI_ISNEW, inv.getUtiIsNew());
        values.put(INV_ART_CODEITEM, inv.getArtCodeItem());
        values.put(INV_GRO_CB, inv.getGroCB());
        values.put(INV_GRO_NOM, inv.getGroNom());
        values.put(INV_GRO_ISNEW, inv.getGroIsNew());
        values.put(INV_FAM_CB, inv.getFamCB());
        values.put(INV_FAM_NOM, inv.getFamNom());
        values.put(INV_FAM_ISNEW, inv.getFamIsNew());
        values.put(INV_FAS_CB, inv.getFasCB());
        values.put(INV_FAS_NOM, inv.getFasNom());
        values.put(INV_FAS_ISNEW, inv.getFasIsNew());
        values.put(INV_FAP_CB, inv.getFapCB());
        values.put(INV_FAP_NOM, inv.getFapNom());
        values.put(INV_FAP_ISNEW, inv.getFapIsNew());
        values.put(INV_ARE_CB, inv.getAreCB());
        values.put(INV_ARE_NOM, inv.getAreNom());
        values.put(INV_ARE_ISNEW, inv.getAreIsNew());
        values.put(INV_MAR_CB, inv.getMarCB());
        values.put(INV_MAR_NOM, inv.getMarNom());
        values.put(INV_MAR_ISNEW, inv.getMarIsNew());
        values.put(INV_MOD_CB, inv.getModCB());
        values.put(INV_MOD_NOM, inv.getModNom());
        values.put(INV_MOD_ISNEW, inv.getModIsNew());
        values.put(INV_ART_CODEINTERNE, inv.getArtCodeInterne());
        values.put(INV_ART_NUMSERIE, inv.getArtNumSerie());
        values.put(INV_ART_NUMREGROUP, inv.getArtNumRegroup());
        values.put(INV_ART_LARGEUR, inv.getArtLargeur());
        values.put(INV_ART_LONGUEUR, inv.getArtLongueur());
        values.put(INV_ART_HAUTEUR, inv.getArtHauteur());
        values.put(INV_ART_MATIERE, inv.getArtMatiere());
        values.put(INV_ART_COULEUR, inv.getArtCouleur());
        values.put(INV_ART_LIBELLE, inv.getArtLibelle());
        values.put(INV_COMMENTAIRE, inv.getCommentaire());
        values.put(INV_STATUT_TRANSFERT, inv.getStatutTransfert());
        values.put(INV_TYPE, inv.getType());

        return values;
    }

    /**
     * Method for getting a local record content from a line of imported data
     * @param version file import version
     * @param line line of data to get fields data from
     * @return a ContentValues object having all fields data extracted from the line of data
     */
    @Override
    protected ContentValues getContentFromImportLine(int version, String line) {

        // TextUtils.split keeps empty fields, so "A,,B" gives three fields with an empty middle
        // one, while an empty line gives no fields at all.
        String[] data = TextUtils.split(line, ",");
        // The field count alone picks the record kind: 45 fields or more is read as an article
        // line, anything shorter as a premise line, which needs at least nine fields.
        boolean fullImport = data.length >= 45;

        ContentValues values = new ContentValues();
        // Article layout: 44 fields from soc to numregroup, then six dimension and description
        // fields only when version is 4 or more, then the comment. A version 3 line needs 45
        // fields with the comment at field 44; a version 4 line needs 51, with fields 44 to 49 for
        // largeur to libelle and field 50 for the comment. This is the order of the first 51
        // fields written by prepareFileParamArticle, whose status and custom attribute fields are
        // not read back.
        if (fullImport) {

            int i=0;

            values.put(AMInventaireDS.INV_SOC_CB, data[i++]);
            values.put(AMInventaireDS.INV_SOC_NOM, data[i++]);
            values.put(AMInventaireDS.INV_SOC_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_BAT_CB, data[i++]);
            values.put(AMInventaireDS.INV_BAT_NOM, data[i++]);
            values.put(AMInventaireDS.INV_BAT_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_LOC_ETAGE, data[i++]);
            values.put(AMInventaireDS.INV_LOC_NUMERO, data[i++]);
            values.put(AMInventaireDS.INV_LOC_CODEGEO, data[i++]);

            values.put(AMInventaireDS.INV_LOT_CB, data[i++]);
            values.put(AMInventaireDS.INV_LOT_NOM, data[i++]);
            values.put(AMInventaireDS.INV_LOT_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_SER_CB, data[i++]);
            values.put(AMInventaireDS.INV_SER_NOM, data[i++]);
            values.put(AMInventaireDS.INV_SER_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_UTI_CB, data[i++]);
            values.put(AMInventaireDS.INV_UTI_NOM, data[i++]);
            values.put(AMInventaireDS.INV_UTI_PRENOM, data[i++]);
            values.put(AMInventaireDS.INV_UTI_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_ART_CODEITEM, data[i++]);

            values.put(AMInventaireDS.INV_GRO_CB, data[i++]);
            values.put(AMInventaireDS.INV_GRO_NOM, data[i++]);
            values.put(AMInventaireDS.INV_GRO_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_FAM_CB, data[i++]);
            values.put(AMInventaireDS.INV_FAM_NOM, data[i++]);
            values.put(AMInventaireDS.INV_FAM_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_FAS_CB, data[i++]);
            values.put(AMInventaireDS.INV_FAS_NOM, data[i++]);
            values.put(AMInventaireDS.INV_FAS_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_FAP_CB, data[i++]);
            values.put(AMInventaireDS.INV_FAP_NOM, data[i++]);
            values.put(AMInventaireDS.INV_FAP_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_ARE_CB, data[i++]);
            values.put(AMInventaireDS.INV_ARE_NOM, data[i++]);
            values.put(AMInventaireDS.INV_ARE_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_MAR_CB, data[i++]);
            values.put(AMInventaireDS.INV_MAR_NOM, data[i++]);
            values.put(AMInventaireDS.INV_MAR_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_MOD_CB, data[i++]);
            values.put(AMInventaireDS.INV_MOD_NOM, data[i++]);
            values.put(AMInventaireDS.INV_MOD_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_ART_CODEINTERNE, data[i++]);
            values.put(AMInventaireDS.INV_ART_NUMSERIE, data[i++]);
            values.put(AMInventaireDS.INV_ART_NUMREGROUP, data[i++]);
            // Older import versions carry no dimension fields, so these columns are left out of
            // the values and the comment is read from the next position.
            if (version >= 4) {
                values.put(AMInventaireDS.INV_ART_LARGEUR, data[i++]);
                values.put(AMInventaireDS.INV_ART_LONGUEUR, data[i++]);
                values.put(AMInventaireDS.INV_ART_HAUTEUR, data[i++]);
                values.put(AMInventaireDS.INV_ART_MATIERE, data[i++]);
                values.put(AMInventaireDS.INV_ART_COULEUR, data[i++]);
                values.put(AMInventaireDS.INV_ART_LIBELLE, data[i++]);
            }
            // Values are put as the raw strings of the line, IsNew flags included; only the status
            // and the type are put as constants.
            values.put(AMInventaireDS.INV_COMMENTAIRE, data[i++]);
            // An imported article always starts as not transferred.
            values.put(AMInventaireDS.INV_STATUT_TRANSFERT, AMInventaireInfo.STATUT_NON_TRANSFERE);

        } else {

            // Premise layout: fields 0 to 8 are bat, loc and lot, in the order
            // prepareFileParamLocal writes them; any field after the ninth, such as the exported
            // custom attributes, is ignored.
            int i = 0;

            values.put(AMInventaireDS.INV_BAT_CB, data[i++]);
            values.put(AMInventaireDS.INV_BAT_NOM, data[i++]);
            values.put(AMInventaireDS.INV_BAT_ISNEW, data[i++]);

            values.put(AMInventaireDS.INV_LOC_ETAGE, data[i++]);
            values.put(AMInventaireDS.INV_LOC_NUMERO, data[i++]);
            values.put(AMInventaireDS.INV_LOC_CODEGEO, data[i++]);

            values.put(AMInventaireDS.INV_LOT_CB, data[i++]);
            values.put(AMInventaireDS.INV_LOT_NOM, data[i++]);
            values.put(AMInventaireDS.INV_LOT_ISNEW, data[i++]);

        }

        // The type follows the same 45-field test: a 10-field line from prepareFileParamLocal
        // becomes TYPE_LOCAL, a 53-field line from prepareFileParamArticle becomes TYPE_ARTICLE.
        if (fullImport)
            values.put(AMInventaireDS.INV_TYPE, AMInventaireInfo.TYPE_ARTICLE);
        else
            values.put(AMInventaireDS.INV_TYPE, AMInventaireInfo.TYPE_LOCAL);

        return values;

    }

    /**
     * method for networkTransfer a file, using a content values
     * @param context current activity calling this method
     * @param restCatalogueURI rest URI Parameter for web service execution
     * @param login login to be used to log in the web services
     * @param password password to be used to log in the web services
     * @param parameters content values containing specific execution parameters
     * @param progressHandler AMProgressHandler required for managing transfer progression bar
     */
    public void transfertNetwork(Context context, String restCatalogueURI, String login, String password, ContentValues parameters, AMProgressHandler progressHandler) {

        AMUtils.logDebug("[AMInventaireDS] transfertNetwork");

        // Without a network the user gets an error and nothing else runs, not even
        // progressHandler.done().
        if (NetworkUtils.isNetworkUnavailable(context)) {
            MessageUtils.showErrorMessage(context, context.getResources().getString(R.string.err_noInternetConnection));
            return;
        }

        // Each parameter is optional, and a missing key keeps the default set just above it.
        int idCampagne = -1;
        if (parameters.containsKey(AMInventaireDS.PARAM_CAMPAGNE_ID)) {
            idCampagne = parameters.getAsInteger(AMInventaireDS.PARAM_CAMPAGNE_ID);
        }
        int typeInventaire = AMInventaireInfo.TYPE_ARTICLE;
        if (parameters.containsKey(AMInventaireDS.PARAM_TYPE_INVENTAIRE)) {
            typeInventaire = parameters.getAsInteger(AMInventaireDS.PARAM_TYPE_INVENTAIRE);
        }
        boolean bTransfertAll = false;
        if (parameters.containsKey(AMInventaireDS.PARAM_TRANSFERT_ALL)) {
            bTransfertAll = parameters.getAsBoolean(AMInventaireDS.PARAM_TRANSFERT_ALL);
        }
        boolean bTransfertPhotos = false;
        if (parameters.containsKey(AMInventaireDS.PARAM_TRANSFERT_PHOTOS)) {
            bTransfertPhotos = parameters.getAsBoolean(AMInventaireDS.PARAM_TRANSFERT_PHOTOS);
        }

        // Opened here and closed in the finally block; it supplies the custom attribute string
        // sent with each record.
        AMCustomAttributeValueDS customAttributeValueDS = new AMCustomAttributeValueDS(getContext());
        Cursor c = null;
        try {

            customAttributeValueDS.openDB();

            StringBuilder sbWhere = new StringBuilder();

            // Selection is rows of the requested type and, unless transfertAll is set, only those
            // still not transferred, giving a clause of the form inv_type=<type> and
            // inv_statut=<not-transferred value>; both values are int constants, so no quoting is
            // needed.
            sbWhere.append(INV_TYPE).append("=").append(typeInventaire);
            if (!bTransfertAll)
                sbWhere.append(" and ").append(INV_STATUT_TRANSFERT).append("=").append(AMInventaireInfo.STATUT_NON_TRANSFERE);

            // All columns are fetched in allColumns order so toInfo can read each row by index.
            c = database.query(tableName, allColumns, sbWhere.toString(), null, null, null, null);

            // An empty selection is reported through the handler before returning; the finally
            // block still closes the attribute source, but done() is not called.
            if (! c.moveToFirst()) {
                String message = "[" + AMInventaireDS.class.getSimpleName() + "] transfertNetwork no data to transfert";
                AMUtils.logError(message);
                progressHandler.showErrorMessage(message);
                c.close();
                return;
            }

            ContentValues values = new ContentValues();
            values.put(AMInventaireDS.INV_STATUT_TRANSFERT, AMInventaireInfo.STATUT_TRANSFERE);

            // One token is reused for every record and photo request of this run; if logon throws,
            // the outer catch ends the whole transfer.
            String token = logon(restCatalogueURI, login, password);

            // Both clients are built once and reused for every row, which is why their parameters
            // are cleared before each request.
            CxfAndroidRestClient client = new CxfAndroidRestClient(restCatalogueURI + "/rest/inventaire/transfert");
            CxfAndroidRestClient photoRestClient = new CxfAndroidRestClient(restCatalogueURI + "/rest/inventaire/transfert/uploadFile");

            // Photos are looked up in the photo directory of the current catalogue URI, the same
            // directory delete uses.
            File storageDir = AMUtils.getStorageDirForPhotos(getContext(), getRestCatalogueURI());

            while (!c.isAfterLast()) {

                // Progress advances once per row before the row is sent, so failed rows are
                // counted too.
                progressHandler.increment();

                AMInventaireInfo keyInfo = toInfo(c);

                // Failures of a single row are caught here: the error is shown through setMessage
                // and the loop goes on with the next row.
                try {

                    prepareNetworkClientParams(idCampagne, typeInventaire, customAttributeValueDS, token, client, keyInfo);
                    client.execute(CxfAndroidRestClient.RequestMethod.POST);
                    // A photo is only considered once the record itself got HTTP 200; any other
                    // code is thrown with the server response as the message.
                    if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        if (bTransfertPhotos) {
                            // The photo name is the row's key plus .jpeg, the key being chosen by
                            // the run's type: code géo B2-104 gives B2-104.jpeg in a premise run,
                            // item code A123 gives A123.jpeg otherwise. A missing file is skipped
                            // without any message.
                            String keyPhoto = typeInventaire == AMInventaireInfo.TYPE_LOCAL ? keyInfo.getLocCodeGeo() : keyInfo.getArtCodeItem();
                            keyPhoto += ".jpeg";
                            File imgFile = new File(storageDir + File.separator + keyPhoto);
                            if (imgFile.exists()) {

                                // The upload carries the token, the campaign id and one key
                                // parameter chosen by the run's type, not by the row's own type
                                // field.
                                photoRestClient.clearParams();
                                photoRestClient.addParam("token", token);
                                photoRestClient.addParam("inventaireCampagneId", idCampagne);

                                if (typeInventaire == AMInventaireInfo.TYPE_LOCAL)
                                    photoRestClient.addParam("geoCodeBarre", keyInfo.getLocCodeGeo());
                                else
                                    photoRestClient.addParam("artCodeBarre", keyInfo.getArtCodeItem());

                                photoRestClient.sendFile(imgFile);

                                // A rejected photo is reported like a rejected record, through the
                                // per-row catch.
                                if (photoRestClient.getResponseCode() != HttpURLConnection.HTTP_OK)
                                    throw new CxfAndroidException(photoRestClient.getResponse());
                            }
                        }

                    } else {
                        throw new CxfAndroidException(client.getResponse());
                    }

                } catch (Exception e) {
                    progressHandler.setMessage(keyInfo.getArtCodeItem() + " " + e.getMessage());
                }

                // The cursor advances whatever happened to the row, so one bad row does not stall
                // the loop.
                c.moveToNext();
            }

            c.close();

        } catch (Exception ex) {
            // Errors outside the per-row try, such as the query, logon or client setup, end the
            // transfer: they are logged and shown, done() is skipped, and the finally block still
            // runs before the return.
            String errorMessage = "[" + AMInventaireDS.class.getSimpleName() + "] transfertNetwork " + ex.getMessage();
            AMUtils.logError(errorMessage);
            progressHandler.showErrorMessage(errorMessage);
            return;
        } finally {
            try {
                // Closing failures are swallowed so that they cannot replace the outcome of the
                // try.
                customAttributeValueDS.closeDB();
            } catch (CxfAndroidException e) {
                //ignore exception in close finally block
            }
            // Still open when an error left the try early.
            if (c != null && !c.isClosed())
                c.close();
        }

        // Reached only when the loop ran to its end without an outer error.
        progressHandler.done();
    }

    /**
     * method for transferring a file, using a content values
     * @param filePath name of the file to be used for storing the transferred items
     * @param parameters containing specific execution parameters
     * @param progressHandler AMProgressHandler required for managing transfer progression bar
     */
    public void transfertFile(String filePath, ContentValues parameters, AMProgressHandler progressHandler) {

        AMUtils.logDebug("[AMInventaireDS] transfertFile");

        // Only the type and transfertAll parameters apply to a file transfer; campaign id and
        // photos are not read here.
        boolean bTransfertAll = false;
        if (parameters.containsKey(AMInventaireDS.PARAM_TRANSFERT_ALL)) {
            bTransfertAll = parameters.getAsBoolean(AMInventaireDS.PARAM_TRANSFERT_ALL);
        }
        int typeInventaire = AMInventaireInfo.TYPE_ARTICLE;
        if (parameters.containsKey(AMInventaireDS.PARAM_TYPE_INVENTAIRE)) {
            typeInventaire = parameters.getAsInteger(AMInventaireDS.PARAM_TYPE_INVENTAIRE);
        }

        AMCustomAttributeValueDS customAttributeValueDS = new AMCustomAttributeValueDS(getContext());
        Cursor c = null;
        BufferedWriter fw = null;
        try {

            customAttributeValueDS.openDB();

            StringBuilder sbWhere = new StringBuilder();

            // Same selection as transfertNetwork: rows of the requested type, limited to pending
            // ones unless transfertAll is set.
            sbWhere.append(INV_TYPE).append("=").append(typeInventaire);
            if (!bTransfertAll)
                sbWhere.append(" and ").append(INV_STATUT_TRANSFERT).append("=").append(AMInventaireInfo.STATUT_NON_TRANSFERE);

            c = database.query(tableName, allColumns, sbWhere.toString(), null, null, null, null);

            // An empty selection is reported and no file is created; done() is not called.
            if (! c.moveToFirst()) {
                String message = "[" + AMInventaireDS.class.getSimpleName() + "] transfertFile no data to transfert";
                AMUtils.logError(message);
                progressHandler.showErrorMessage(message);
                c.close();
                return;
            }

            // createNewFile leaves an existing file in place, but FileWriter opens it without
            // append, so any previous content is replaced.
            File exportFile = new File(filePath);
            exportFile.createNewFile();

            fw = new BufferedWriter(new FileWriter(exportFile));
            // Header line: V6 and the number of selected rows, for example V6,3 for three rows.
            // The count is taken before any line is built, so it also counts rows whose line later
            // fails.
            fw.append("V6").append(",").append(String.valueOf(c.getCount()));
            fw.newLine();

            // One shared ContentValues marks rows as transferred; it is applied to each row after
            // that row's line is written.
            ContentValues values = new ContentValues();
            values.put(AMInventaireDS.INV_STATUT_TRANSFERT, AMInventaireInfo.STATUT_TRANSFERE);

            while (!c.isAfterLast()) {

                progressHandler.increment();

                AMInventaireInfo keyInfo = toInfo(c);

                StringBuilder param;

                try {
                    // The run's type, not the row's own type field, picks the line layout: 10
                    // fields for premises, 53 for articles.
                    if (typeInventaire == AMInventaireInfo.TYPE_LOCAL)
                        param = prepareFileParamLocal(typeInventaire, customAttributeValueDS, keyInfo);
                    else
                        param = prepareFileParamArticle(typeInventaire, customAttributeValueDS, keyInfo);
                    fw.write(param.toString());

                    // A row is marked only after its line was handed to the writer; a failure
                    // while building the line leaves the row pending, so a later run selects it
                    // again. With transfertAll, rows already transferred are written again and
                    // stay marked.
                    database.update(tableName, values, "_id = " + keyInfo.getId(), null);

                } catch (Exception e) {
                    // The message uses the item code in both modes, then the exception text.
                    progressHandler.setMessage(keyInfo.getArtCodeItem()+" "+e.getMessage());
                }

                c.moveToNext();
            }

            // Closing flushes the buffered lines; the second close in the finally block then has
            // no effect.
            fw.close();
            c.close();

        } catch (Exception ex) {
            // Any failure outside a single row, such as a path that cannot be created or written,
            // is logged and shown, and done() is skipped.
            String errorMessage = "[" + AMInventaireDS.class.getSimpleName() + "] transfertFile " + ex.getMessage();
            AMUtils.logError(errorMessage);
            progressHandler.showErrorMessage(errorMessage);
            return;
        } finally {
            try {
                customAttributeValueDS.closeDB();
            } catch (CxfAndroidException e) {
                //ignore exception in close finally block
            }
            // Still open when an error left the try early.
            if (c != null && !c.isClosed())
                c.close();
            // Closing a writer already closed has no effect.
            try {
                if (fw != null)
                    fw.close();
            } catch (Exception e) {
                //ignore exception in close finally block
            }
        }

        // Reached only when every selected row was processed.
        progressHandler.done();

    }

    /**
     * method for doing all needed treatments on a string value
     * @param data the String to be treated
     * @return the treated String
     */
    private String formatFieldData(String data) {

        // Strips line breaks and commas, which would otherwise end the line or split the field in
        // the export format; for example "Salle 1,\nEst" becomes "Salle 1Est". Nothing is escaped,
        // so those characters are dropped rather than kept.
        return data.replace("\n", "").replace("\r", "").replace(",", "");
    }

    /**
     * method for appending a field value to a StringBuilder an adding it's data separator
     * @param sb StringBuilder to which the string value will be appended
     * @param value Sting value to be appended to the StringBuilde
     */
    private void appendFieldIfNotNull(StringBuilder sb, String value) {

        // A null value becomes an empty field, but the comma is still written so later fields keep
        // their position; "A", null, "B" gives "A,,B,", with a comma after the last field too.
        if (value != null)
            sb.append(formatFieldData(value));

        sb.append(",");

    }

    /**
     * method for preparing an article file transfer line
     * @param typeInventaire inventory type
     * @param customAttributeValueDS custom attribute support for getting custom attribute values
     * @param keyInfo inventory record information object to be transferred
     * @return StringBuilder object containing all data to be transferred for that specific inventory record
     */
    private StringBuilder prepareFileParamArticle(int typeInventaire, AMCustomAttributeValueDS customAttributeValueDS, AMInventaireInfo keyInfo) throws CxfAndroidException {

        // Builds one article line of 53 comma-terminated fields: the first 51 in the order the
        // full import reads for version 4 and above, then the status and the custom attribute
        // string.
        StringBuilder param = new StringBuilder();

        appendFieldIfNotNull(param, keyInfo.getSocCB());
        appendFieldIfNotNull(param, keyInfo.getSocNom());
        // Int flags go through String.valueOf, so they are never null and are always written as
        // digits.
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getSocIsNew()));

        appendFieldIfNotNull(param, keyInfo.getBatCB());
        appendFieldIfNotNull(param, keyInfo.getBatNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getBatIsNew()));

        appendFieldIfNotNull(param, keyInfo.getLocEtage());
        appendFieldIfNotNull(param, keyInfo.getLocNumero());
        appendFieldIfNotNull(param, keyInfo.getLocCodeGeo());

        appendFieldIfNotNull(param, keyInfo.getLotCB());
        appendFieldIfNotNull(param, keyInfo.getLotNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getLotIsNew()));

        appendFieldIfNotNull(param, keyInfo.getSerCB());
        appendFieldIfNotNull(param, keyInfo.getSerNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getSerIsNew()));

        appendFieldIfNotNull(param, keyInfo.getUtiCB());
        appendFieldIfNotNull(param, keyInfo.getUtiNom());
        appendFieldIfNotNull(param, keyInfo.getUtiPrenom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getUtiIsNew()));

        appendFieldIfNotNull(param, keyInfo.getArtCodeItem());

        appendFieldIfNotNull(param, keyInfo.getGroCB());
        appendFieldIfNotNull(param, keyInfo.getGroNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getGroIsNew()));

        appendFieldIfNotNull(param, keyInfo.getFamCB());
        appendFieldIfNotNull(param, keyInfo.getFamNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getFamIsNew()));

        appendFieldIfNotNull(param, keyInfo.getFasCB());
        appendFieldIfNotNull(param, keyInfo.getFasNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getFasIsNew()));

        appendFieldIfNotNull(param, keyInfo.getFapCB());
        appendFieldIfNotNull(param, keyInfo.getFapNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getFapIsNew()));

        appendFieldIfNotNull(param, keyInfo.getAreCB());
        appendFieldIfNotNull(param, keyInfo.getAreNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getAreIsNew()));

        appendFieldIfNotNull(param, keyInfo.getMarCB());
        appendFieldIfNotNull(param, keyInfo.getMarNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getMarIsNew()));

        appendFieldIfNotNull(param, keyInfo.getModCB());
        appendFieldIfNotNull(param, keyInfo.getModNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getModIsNew()));

        appendFieldIfNotNull(param, keyInfo.getArtCodeInterne());
        appendFieldIfNotNull(param, keyInfo.getArtNumSerie());
        appendFieldIfNotNull(param, keyInfo.getArtNumRegroup());

        // Dimensions are written in Double's string form, so 12.5 gives 12.5 and zero gives 0.0.
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getArtLargeur()));
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getArtLongueur()));
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getArtHauteur()));
        appendFieldIfNotNull(param, keyInfo.getArtMatiere());
        appendFieldIfNotNull(param, keyInfo.getArtCouleur());
        appendFieldIfNotNull(param, keyInfo.getArtLibelle());

        appendFieldIfNotNull(param, keyInfo.getCommentaire());

        appendFieldIfNotNull(param, String.valueOf(keyInfo.getStatutTransfert()));

        // Custom attributes are looked up by item code; commas and line breaks inside the returned
        // string are stripped like any other field.
        appendFieldIfNotNull(param, customAttributeValueDS.getForParent(typeInventaire, keyInfo.getArtCodeItem()));

        // The line ends with the platform line separator right after the trailing comma.
        param.append(System.lineSeparator());

        return param;
    }

    /**
     * method for preparing a local file transfer line
     * @param typeInventaire inventory type
     * @param customAttributeValueDS custom attribute support for getting custom attribute values
     * @param keyInfo inventory record information object to be transferred
     * @return StringBuilder object containing all data to be transferred for that specific inventory record
     */
    private StringBuilder prepareFileParamLocal(int typeInventaire, AMCustomAttributeValueDS customAttributeValueDS, AMInventaireInfo keyInfo) throws CxfAndroidException {

        // Builds one premise line of 10 fields: bat, loc and lot in the import's premise order,
        // then the custom attribute string keyed by code géo.
        StringBuilder param = new StringBuilder();

        appendFieldIfNotNull(param, keyInfo.getBatCB());
        appendFieldIfNotNull(param, keyInfo.getBatNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getBatIsNew()));

        appendFieldIfNotNull(param, keyInfo.getLocEtage());
        appendFieldIfNotNull(param, keyInfo.getLocNumero());
        appendFieldIfNotNull(param, keyInfo.getLocCodeGeo());

        appendFieldIfNotNull(param, keyInfo.getLotCB());
        appendFieldIfNotNull(param, keyInfo.getLotNom());
        appendFieldIfNotNull(param, String.valueOf(keyInfo.getLotIsNew()));

        appendFieldIfNotNull(param, customAttributeValueDS.getForParent(typeInventaire, keyInfo.getLocCodeGeo()));

        param.append(System.lineSeparator());

        return param;

    }

    /**
     * method for preparing a local file network transfer parameters
     * @param idCampagne campagne identifier for the entire inventory
     * @param typeInventaire inventory type
     * @param customAttributeValueDS custom attribute support for getting custom attribute values
     * @param token token resulting from the login process
     * @param client rest client to be used for the network transfer
     * @param keyInfo inventory record information object to be transferred
     */
    private static void prepareNetworkClientParams(int idCampagne, int typeInventaire, AMCustomAttributeValueDS customAttributeValueDS, String token, CxfAndroidRestClient client, AMInventaireInfo keyInfo ) throws CxfAndroidException {

        // Parameters left from the previous record are cleared first, since the same client serves
        // every row; the token and campaign id lead each request.
        client.clearParams();
        client.addParam("token", token);
        client.addParam("inventaireCampagneId", idCampagne);

        // Every column except _ID is sent whatever the record's kind, so premise rows also carry
        // their article fields as stored, and article rows their premise fields.
        client.addParam("socCB", keyInfo.getSocCB());
        client.addParam("socNom", keyInfo.getSocNom());
        client.addParam("socIsNew", keyInfo.getSocIsNew());
        client.addParam("batCB", keyInfo.getBatCB());
        client.addParam("batNom", keyInfo.getBatNom());
        client.addParam("batIsNew", keyInfo.getBatIsNew());
        client.addParam("locEtage", keyInfo.getLocEtage());
        client.addParam("locNumero", keyInfo.getLocNumero());
        client.addParam("locCodeGeo", keyInfo.getLocCodeGeo());
        client.addParam("lotCB", keyInfo.getLotCB());
        client.addParam("lotNom", keyInfo.getLotNom());
        client.addParam("lotIsNew", keyInfo.getLotIsNew());
        client.addParam("serCB", keyInfo.getSerCB());
        client.addParam("serNom", keyInfo.getSerNom());
        client.addParam("serIsNew", keyInfo.getSerIsNew());
        client.addParam("utiCB", keyInfo.getUtiCB());
        client.addParam("utiNom", keyInfo.getUtiNom());
        client.addParam("utiPrenom", keyInfo.getUtiPrenom());
        client.addParam("utiIsNew", keyInfo.getUtiIsNew());
        client.addParam("artCodeItem", keyInfo.getArtCodeItem());
        client.addParam("groCB", keyInfo.getGroCB());
        client.addParam("groNom", keyInfo.getGroNom());
        client.addParam("groIsNew", keyInfo.getGroIsNew());
        client.addParam("famCB", keyInfo.getFamCB());
        client.addParam("famNom", keyInfo.getFamNom());
        client.addParam("famIsNew", keyInfo.getFamIsNew());
        client.addParam("fasCB", keyInfo.getFasCB());
        client.addParam("fasNom", keyInfo.getFasNom());
        client.addParam("fasIsNew", keyInfo.getFasIsNew());
        client.addParam("fapCB", keyInfo.getFapCB());
        client.addParam("fapNom", keyInfo.getFapNom());
        client.addParam("fapIsNew", keyInfo.getFapIsNew());
        client.addParam("areCB", keyInfo.getAreCB());
        client.addParam("areNom", keyInfo.getAreNom());
        client.addParam("areIsNew", keyInfo.getAreIsNew());
        client.addParam("marCB", keyInfo.getMarCB());
        client.addParam("marNom", keyInfo.getMarNom());
        client.addParam("marIsNew", keyInfo.getMarIsNew());
        client.addParam("modCB", keyInfo.getModCB());
        client.addParam("modNom", keyInfo.getModNom());
        client.addParam("modIsNew", keyInfo.getModIsNew());
        client.addParam("artCodeInterne", keyInfo.getArtCodeInterne());
        client.addParam("artNumSerie", keyInfo.getArtNumSerie());
        client.addParam("artNumRegroup", keyInfo.getArtNumRegroup());

        // Dimensions are boxed explicitly as Double before being added.
        client.addParam("artLargeur", Double.valueOf(keyInfo.getArtLargeur()));
        client.addParam("artLongueur", Double.valueOf(keyInfo.getArtLongueur()));
        client.addParam("artHauteur", Double.valueOf(keyInfo.getArtHauteur()));
        client.addParam("artMatiere", keyInfo.getArtMatiere());
        client.addParam("artCouleur", keyInfo.getArtCouleur());
        client.addParam("artLibelle", keyInfo.getArtLibelle());

        client.addParam("commentaire", keyInfo.getCommentaire());
        // Status and type are sent as stored on the row, not as set by this transfer.
        client.addParam("statut", keyInfo.getStatutTransfert());
        client.addParam("type", keyInfo.getType());

        // The attribute key follows the run's type: code géo for premises, item code otherwise.
        client.addParam("customAttributes", customAttributeValueDS.getForParent(typeInventaire, typeInventaire == AMInventaireInfo.TYPE_LOCAL ? keyInfo.getLocCodeGeo() : keyInfo.getArtCodeItem()));

    }

    @Override
    public void delete(AMInventaireInfo keyInfo) throws CxfAndroidException {

        // The row goes first through the base class; if that throws, the photo and the attribute
        // values below are left in place.
        super.delete(keyInfo);

        File storageDir = AMUtils.getStorageDirForPhotos(getContext(), getRestCatalogueURI());
        // The photo is named after the code géo for a premise and the item code otherwise.
        File imgFile = new File( storageDir + File.separator + (keyInfo.getType() == AMInventaireInfo.TYPE_LOCAL ? keyInfo.getLocCodeGeo() : keyInfo.getArtCodeItem()) + ".jpeg" );
        // The result of File.delete is ignored, so a photo that cannot be removed does not stop
        // the attribute cleanup.
        if (imgFile.exists())
            imgFile.delete();

        try {
            // Attribute values are removed where their parent code is "ART" + item code ("LOC" + code géo for a premise).
            database.delete("am_customAttributesValues", "cuv_parentCB=?", new String[]{ keyInfo.getType() == AMInventaireInfo.TYPE_LOCAL ? "LOC" + keyInfo.getLocCodeGeo() : "ART" + keyInfo.getArtCodeItem() });
        } catch (Exception ex) {
            // Database errors are rethrown as CxfAndroidException through the base helper.
            throw convertToCxfException(ex);
        }

    }

    /**
     * Empties the 14 reference tables listed below and each one's photo directory, then the
     * reception directory, and the articles table only when bDeleteArticles is true; rows of
     * am_inventaire itself are not touched.
     */
    public void deleteCatalogue(boolean bDeleteArticles) throws CxfAndroidException {

        String[] TABLES = new String[]{
                "am_batiments",
                "am_customAttributes",
                "am_articleEtats",
                "am_familles",
                "am_groupes",
                "am_locaux",
                "am_localTypes",
                "am_marques",
                "am_modeles",
                "am_produits",
                "am_services",
                "am_societes",
                "am_sousFamilles",
                "am_utilisateurs",
        };

        // Called before any storage directory is resolved below.
        getPreferenceWorkingPath();

        String tableName;
        for (int i=0; i< TABLES.length; i++) {
            tableName = TABLES[i];
            database.delete(tableName, null, null);

            // Each table has its own photo directory, resolved from that table's name; a directory
            // that does not exist is skipped.
            File storageDir = AMUtils.getStorageDirForPhotos(getContext(), getRestCatalogueURI(tableName));
            if (storageDir.exists())
                deleteAllFilesInDirectory(storageDir);

        }

        File storageDir = AMUtils.getStorageDirForReception(getContext());
        if (storageDir.exists())
            deleteAllFilesInDirectory(storageDir);

        // Articles are kept unless the caller asks for them explicitly.
        if (bDeleteArticles)
            database.delete("am_articles", null, null);

    }

    /**
     * Removes transferred rows one at a time through delete, so each one's photo and attribute
     * values go with it, then clears the transfer directory.
     */
    public void deleteTransferred() throws CxfAndroidException {

        // When no row is pending, everything is wiped with deleteAll instead and the query below
        // finds nothing; with 2 pending and 5 transferred rows, the 5 are deleted one by one and
        // the 2 are kept.
        long nb = getCount(INV_STATUT_TRANSFERT + "=" + AMInventaireInfo.STATUT_NON_TRANSFERE, null);
        if (nb == 0) {
            deleteAll();
        }

        try {
            Cursor c = database.query(tableName, allColumns, INV_STATUT_TRANSFERT + "=" + AMInventaireInfo.STATUT_TRANSFERE, null, null, null, null);

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    // Goes through this class's delete, not a bulk delete, so per-row files and
                    // attribute values are removed as well.
                    delete(toInfo(c));
                    c.moveToNext();
                }
            }
            c.close();

        } catch (Exception ex) {
            // Any failure while querying or deleting is rethrown as CxfAndroidException, and the
            // transfer directory is then left as it is.
            throw convertToCxfException(ex);
        }

        // The transfer directory is cleared whether or not rows were still pending.
        File storageDir = AMUtils.getStorageDirForTransfert(getContext());
        if (storageDir.exists())
            deleteAllFilesInDirectory(storageDir);

    }

    /**
     * Besides the rows handled by the base class, removes every custom attribute value, every
     * photo in the current catalogue's photo directory and the files of the transfer directory.
     */
    @Override
    public void deleteAll() throws CxfAndroidException {

        super.deleteAll();

        try {
            // All attribute values go, whatever their parent, not only those of inventory rows.
            database.delete("am_customAttributesValues", null, null);
        } catch (Exception ex) {
            throw convertToCxfException(ex);
        }

        // Called before the photo directory is resolved, as in deleteCatalogue.
        getPreferenceWorkingPath();

        File storageDir = AMUtils.getStorageDirForPhotos(getContext(), getRestCatalogueURI());
        if (storageDir.exists())
            deleteAllFilesInDirectory(storageDir);

        storageDir = AMUtils.getStorageDirForTransfert(getContext());
        if (storageDir.exists())
            deleteAllFilesInDirectory(storageDir);

    }

    public void resetDatabaseCatalogue() {

        databaseAM.dropCatalogueTable(database);
        databaseAM.createDatabase(database);

    }

    @Override
    protected String getCodeBarreColumnName(ContentValues values) {
        // Picks the column that holds a record's code from its type: code géo for TYPE_LOCAL, item
        // code for anything else. values must contain INV_TYPE, which getContentFromImportLine and
        // toValues always put.
        if (values.getAsInteger(INV_TYPE) == AMInventaireInfo.TYPE_LOCAL)
            return INV_LOC_CODEGEO;
        else
            return INV_ART_CODEITEM;
    }

    private boolean isFileLineArticle(String line) {

        String[] values = line.split(",");
        return values.length == 40;
    }

    /**
     * Lets the data source be used in try-with-resources; closing delegates to closeDB.
     */
    @Override
    public void close() throws CxfAndroidException {
        closeDB();
    }

    public static String getCreateSQLScript(){
        // Column order and types match allColumns, so rows read back with toInfo land at the
        // expected indexes; dimensions are DOUBLE, flags, status and type INTEGER, the rest TEXT.
        // IF NOT EXISTS leaves an existing table unchanged.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                BaseColumns._ID + " integer primary key autoincrement, " +
                INV_SOC_CB + " TEXT, " +
                INV_SOC_NOM + " TEXT, " +
                INV_SOC_ISNEW + " INTEGER, " +
                INV_BAT_CB + " TEXT, " +
                INV_BAT_NOM + " TEXT, " +
                INV_BAT_ISNEW + " INTEGER, " +
                INV_LOC_ETAGE + " TEXT, " +
                INV_LOC_NUMERO + " TEXT, " +
                INV_LOC_CODEGEO + " TEXT, " +
                INV_LOT_CB + " TEXT, " +
                INV_LOT_NOM + " TEXT, " +
                INV_LOT_ISNEW + " INTEGER, " +
                INV_SER_CB + " TEXT, " +
                INV_SER_NOM + " TEXT, " +
                INV_SER_ISNEW + " INTEGER, " +
                INV_UTI_CB + " TEXT, " +
                INV_UTI_NOM + " TEXT, " +
                INV_UTI_PRENOM + " TEXT, " +
                INV_UTI_ISNEW + " INTEGER, " +
                INV_ART_CODEITEM + " TEXT, " +
                INV_GRO_CB + " TEXT, " +
                INV_GRO_NOM + " TEXT, " +
                INV_GRO_ISNEW + " INTEGER, " +
                INV_FAM_CB + " TEXT, " +
                INV_FAM_NOM + " TEXT, " +
                INV_FAM_ISNEW + " INTEGER, " +
                INV_FAS_CB + " TEXT, " +
                INV_FAS_NOM + " TEXT, " +
                INV_FAS_ISNEW + " INTEGER, " +
                INV_FAP_CB + " TEXT, " +
                INV_FAP_NOM + " TEXT, " +
                INV_FAP_ISNEW + " INTEGER, " +
                INV_ARE_CB + " TEXT, " +
                INV_ARE_NOM + " TEXT, " +
                INV_ARE_ISNEW + " INTEGER, " +
                INV_MAR_CB + " TEXT, " +
                INV_MAR_NOM + " TEXT, " +
                INV_MAR_ISNEW + " INTEGER, " +
                INV_MOD_CB + " TEXT, " +
                INV_MOD_NOM + " TEXT, " +
                INV_MOD_ISNEW + " INTEGER, " +
                INV_ART_CODEINTERNE + " TEXT, " +
                INV_ART_NUMSERIE + " TEXT, " +
                INV_ART_NUMREGROUP + " TEXT, " +
                INV_ART_LARGEUR + " DOUBLE, " +
                INV_ART_LONGUEUR + " DOUBLE, " +
                INV_ART_HAUTEUR + " DOUBLE, " +
                INV_ART_MATIERE + " TEXT, " +
                INV_ART_COULEUR + " TEXT, " +
                INV_ART_LIBELLE + " TEXT, " +
                INV_COMMENTAIRE + " TEXT, " +
                INV_STATUT_TRANSFERT + " INTEGER, " +
                INV_TYPE + " INTEGER  " +  // Important not to forget the last line doesn't have a ','

                ")";
    }

}
