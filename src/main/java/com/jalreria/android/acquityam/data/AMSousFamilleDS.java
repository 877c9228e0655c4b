/*
 * Stores sub-families in the am_sousFamilles table, flattening the hierarchy into one record. Each
 * row holds its own barcode, name and new flag, plus the barcode, name and flag of its group and
 * of its family. toInfo and toValues map rows and objects by column position, and
 * getContentFromImportLine reads six-field import lines. getDuplicate finds an existing row with
 * the same group, family and name, and createOrUpdate merges an externally supplied record keyed
 * on its barcode. Lists are ordered by group, then family, then name.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

/** JalreriaAM model layer DataStore for {@see AMSousFamilleInfo}
 *
 */
public class AMSousFamilleDS extends AMBaseDS<AMSousFamilleInfo> {

    /** Static Fields  **/

    /** Database specifics */
    public static final String TABLE_NAME = "am_sousFamilles";
    public static final String FAS_CB = "fas_cb";
    public static final String FAS_NOM = "fas_nom";
    public static final String FAS_ISNEW = "fas_isNew";
    public static final String FAS_GROUPE_CB = "fas_groupeCB";
    public static final String FAS_GROUPE = "fas_groupe";
    public static final String FAS_GROUPE_ISNEW = "fas_groupeIsNew";
    public static final String FAS_FAMILLE_CB = "fas_familleCB";
    public static final String FAS_FAMILLE = "fas_famille";
    public static final String FAS_FAMILLE_ISNEW = "fas_familleIsNew";
    /**
     * Column order is shared with toInfo, which reads indexes 0 to 9, and with the create script;
     * a new column must go in the same place in all three.
     */
    private static final String[] allColumns = 
        { "_id", FAS_CB, FAS_NOM, FAS_ISNEW,
            FAS_GROUPE_CB, FAS_GROUPE, FAS_GROUPE_ISNEW, FAS_FAMILLE_CB,
            FAS_FAMILLE, FAS_FAMILLE_ISNEW };
    /** Codebarre generation specifics */
    public static final String PREFIX = "FAS";

    public AMSousFamilleDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, FAS_NOM);
    }

    @Override
    protected AMSousFamilleInfo getNewInstance(){
        return new AMSousFamilleInfo();
    }

    /** Methods for converting info&ds */

    @Override
    protected AMSousFamilleInfo toInfo(Cursor cursor) {
        AMSousFamilleInfo sousfamilleInfo = new AMSousFamilleInfo();
        sousfamilleInfo.setId(cursor.getInt(0));
        sousfamilleInfo.setCodeBarre(cursor.getString(1));
        sousfamilleInfo.setNom(cursor.getString(2));
        sousfamilleInfo.setIsNew(cursor.getInt(3));
        sousfamilleInfo.setGroupeCB(cursor.getString(4));
        sousfamilleInfo.setGroupe(cursor.getString(5));
        sousfamilleInfo.setGroupeIsNew(cursor.getInt(6));
        sousfamilleInfo.setFamilleCB(cursor.getString(7));
        sousfamilleInfo.setFamille(cursor.getString(8));
        sousfamilleInfo.setFamilleIsNew(cursor.getInt(9));
        return sousfamilleInfo;
    }

    @Override
    protected ContentValues toValues(AMSousFamilleInfo sousfamilleInfo) {
        ContentValues values = new ContentValues();
        values.put(FAS_CB, sousfamilleInfo.getCodeBarre());
        values.put(FAS_NOM, sousfamilleInfo.getNom());
        values.put(FAS_ISNEW, sousfamilleInfo.getIsNew());
        values.put(FAS_GROUPE_CB, sousfamilleInfo.getGroupeCB());
        values.put(FAS_GROUPE, sousfamilleInfo.getGroupe());
        values.put(FAS_GROUPE_ISNEW, sousfamilleInfo.getGroupeIsNew());
        values.put(FAS_FAMILLE_CB, sousfamilleInfo.getFamilleCB());
        values.put(FAS_FAMILLE, sousfamilleInfo.getFamille());
        values.put(FAS_FAMILLE_ISNEW, sousfamilleInfo.getFamilleIsNew());
        return values;
    }

    @Override
    protected ContentValues getContentFromImportLine(int rowNum, String line) {
        // A line needs at least six comma-separated fields, otherwise the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] csvLine = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        // Field 0 is the sub-family barcode, prefixed with FAS only when missing, while fields 1
        // and 3 always get GRO and FAM prepended: "12,3,Office,7,Chairs,Folding" gives FAS12, GRO3
        // with group Office, FAM7 with family Chairs, and name Folding.
        values.put(FAS_CB, (csvLine[0].startsWith(PREFIX)) ? csvLine[0] : PREFIX
                + csvLine[0]);
        values.put(FAS_GROUPE_CB, "GRO" + csvLine[1]);
        values.put(FAS_GROUPE, csvLine[2]);
        values.put(FAS_GROUPE_ISNEW, 0);
        values.put(FAS_FAMILLE_CB, "FAM" + csvLine[3]);
        values.put(FAS_FAMILLE, csvLine[4]);
        values.put(FAS_FAMILLE_ISNEW, 0);
        values.put(FAS_NOM, csvLine[5]);
        // All three new flags are set to 0 for imported rows.
        values.put(FAS_ISNEW, 0);
        return values;
    }

    /** Utility methods */

    @Override
    protected AMSousFamilleInfo getDuplicate(AMSousFamilleInfo item)
    throws CxfAndroidException {
        AMUtils.logDebug("[AMSousFamilleDS] getDuplicate");
        Cursor mCursor = null;
        AMSousFamilleInfo retour = null;
        
        try {
            // A duplicate must match group barcode, family barcode and name together, so the same
            // name under another family is not a duplicate; the values are bound as arguments
            // rather than spliced into the SQL.
            mCursor = this.database.query(this.tableName, allColumns, 
                    AMSousFamilleDS.FAS_GROUPE_CB + "=? and " + AMSousFamilleDS.FAS_FAMILLE_CB + "=? and " + AMSousFamilleDS.FAS_NOM + "=?",
                    new String[]{item.getGroupeCB(), item.getFamilleCB(), item.getNom()},
                    null, null, null);
            // Only the first matching row is returned, and the finally block still closes the
            // cursor on this early return.
            if (mCursor.moveToFirst() == false) 
                return null;
            retour = this.toInfo(mCursor);
        } catch(Exception e) {
            // Any failure, including one from the query itself, is rethrown as the exception built
            // by convertToCxfException.
            throw this.convertToCxfException(e);
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        
        return retour;
    }

    /** Others */

    /**
     * Creates the sub-family, or updates it if it exists and is not new.
     * @param groupCodeBarre
     * @param groupNom
     * @param famCodeBarre
     * @param famNom
     * @param sfCodeBarre
     * @param sfNom
     * @throws CxfAndroidException
     */
    public void createOrUpdate(String groupCodeBarre, String groupNom,
            String famCodeBarre, String famNom, String sfCodeBarre, String sfNom)
    throws CxfAndroidException {
        // The lookup is keyed on the sub-family barcode alone, not on the name or the parents.
        AMSousFamilleInfo sousFamille = getByField(FAS_CB, sfCodeBarre);
        if (sousFamille == null) {
            // A missing row is built from all six arguments; its group and family new flags stay
            // at the int field default of 0.
            sousFamille = getNewInstance();
            sousFamille.setGroupeCB(groupCodeBarre);
            sousFamille.setGroupe(groupNom);
            sousFamille.setFamilleCB(famCodeBarre);
            sousFamille.setFamille(famNom);
            sousFamille.setCodeBarre(sfCodeBarre);
            sousFamille.setNom(sfNom);
            create(sousFamille);
        } else {
            // Only rows whose new flag is 0 are refreshed, so a row flagged new keeps its values;
            // the existing barcode is never changed here.
            if (sousFamille.getIsNew() == 0) {
                sousFamille.setGroupeCB(groupCodeBarre);
                sousFamille.setGroupe(groupNom);
                sousFamille.setFamilleCB(famCodeBarre);
                sousFamille.setFamille(famNom);
                sousFamille.setNom(sfNom);
                update(sousFamille);
            }
        }
    }

     /** Data management specific */

    @Override
    /** Functional overriding used for sorting the list */
    protected String getOrderBy() {
        return FAS_GROUPE + "," + FAS_FAMILLE + "," + FAS_NOM;
    }

    /** DB-level specifics */
    public static String getCreateSQLScript() {
        // Column order here matches allColumns; CREATE TABLE IF NOT EXISTS leaves an existing
        // table as it is, so it adds no columns to an older table.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id" + " integer primary key autoincrement, "
                + FAS_CB + " TEXT, "
                + FAS_NOM + " TEXT, "
                + FAS_ISNEW + " INTEGER, "
                + FAS_GROUPE_CB + " TEXT, "
                + FAS_GROUPE + " TEXT, "
                + FAS_GROUPE_ISNEW + " INTEGER, "
                + FAS_FAMILLE_CB + " TEXT, "
                + FAS_FAMILLE + " TEXT, "
                + FAS_FAMILLE_ISNEW + " INTEGER );";
    }

}
