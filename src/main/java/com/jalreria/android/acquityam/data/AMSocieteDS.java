/*
 * Maps company records between the am_societes SQLite table and AMSocieteInfo objects for the
 * shared AMBaseDS logic. The constructor hands the table name, column list, barcode prefix and
 * name column to the base class. toInfo and toValues convert a cursor row or an object in each
 * direction. getContentFromImportLine turns one comma-separated import line into insertable
 * values, and getCreateSQLScript supplies a table definition with the same columns as allColumns.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/** JalreriaAM model layer DataStore for {@see AMSocieteInfo}
 *
 */
public class AMSocieteDS extends AMBaseDS<AMSocieteInfo> {

    /** Static Fields  **/

    /** Database specifics */
    public static final String TABLE_NAME = "am_societes";
    public static final String SOC_CB = "soc_cb";
    public static final String SOC_NOM = "soc_nom";
    public static final String SOC_ISNEW = "soc_isNew";
    /**
     * Order matters: toInfo reads the cursor by position, so _id must stay at index 0, the barcode
     * at 1, the name at 2 and the flag at 3.
     */
    private static final String[] allColumns = 
        { "_id", SOC_CB, SOC_NOM, SOC_ISNEW };
    /** Codebarre generation specifics */
    public static final String PREFIX = "SOC";

    public AMSocieteDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, SOC_NOM);
    }

    @Override
    protected AMSocieteInfo getNewInstance(){
        return new AMSocieteInfo();
    }

    /** Methods for converting info&ds */

    @Override
    protected AMSocieteInfo toInfo(Cursor cursor) {
        AMSocieteInfo societeInfo = new AMSocieteInfo();
        societeInfo.setId(cursor.getInt(0));
        societeInfo.setCodeBarre(cursor.getString(1));
        societeInfo.setNom(cursor.getString(2));
        societeInfo.setIsNew(cursor.getInt(3));
        return societeInfo;
    }

    @Override
    protected ContentValues toValues(AMSocieteInfo societeInfo) {
        ContentValues values = new ContentValues();
        values.put(SOC_CB, societeInfo.getCodeBarre());
        values.put(SOC_NOM, societeInfo.getNom());
        values.put(SOC_ISNEW, societeInfo.getIsNew());
        return values;
    }

    @Override
    protected ContentValues getContentFromImportLine(int rowNum, String line) {
        String[] csvLine = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        // The first field becomes the barcode, prefixed only when needed: "12" is stored as
        // "SOC12", while "SOC12" is kept as is; a line with fewer than two fields throws
        // ArrayIndexOutOfBoundsException.
        values.put(SOC_CB, (csvLine[0].startsWith(PREFIX)) ? csvLine[0] : PREFIX
                + csvLine[0]);
        values.put(SOC_NOM, csvLine[1]);
        values.put(SOC_ISNEW, 0);
        return values;
    }

    /** DB-level specifics */
    public static String getCreateSQLScript() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id" + " integer primary key autoincrement, "
                + SOC_CB + " TEXT, "
                + SOC_NOM + " TEXT, "
                + SOC_ISNEW + " INTEGER );";
    }
}
