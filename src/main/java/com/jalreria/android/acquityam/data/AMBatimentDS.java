/*
 * Maps buildings to the am_batiments table. toInfo and toValues convert between cursor rows and
 * AMBatimentInfo, getContentFromImportLine turns a comma-separated catalogue line into row values,
 * and getCreateSQLScript gives the table's DDL. deleteUnusedBatiment reads every local through a
 * separate AMLocalDS and removes the buildings that no local points to.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalreria.android.acquityam.activities.ActivityImportCatalogue;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

import java.util.List;

public class AMBatimentDS extends AMBaseDS<AMBatimentInfo> {

    public static final String TABLE_NAME = "am_batiments";

    public static final String BAT_CB = "bat_cb";

    public static final String BAT_NOM = "bat_nom";

    public static final String BAT_ISNEW = "bat_isNew";

    private static final String[] allColumns = { "_id", BAT_CB,
            BAT_NOM, BAT_ISNEW };

    public static final String PREFIX = "BAT";

    public AMBatimentDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, BAT_NOM);
    }

    protected AMBatimentInfo getNewInstance() {
        return new AMBatimentInfo();
    }

    /**
     * Reads columns by position, so the indexes must follow the allColumns order: _id, code, name,
     * isNew.
     */
    protected AMBatimentInfo toInfo(Cursor cursor) {
        AMBatimentInfo item = new AMBatimentInfo();
        item.setId(cursor.getInt(0));
        item.setCodeBarre(cursor.getString(1));
        item.setNom(cursor.getString(2));
        item.setIsNew(cursor.getInt(3));
        return item;
    }

    protected ContentValues toValues(AMBatimentInfo item) {
        ContentValues values = new ContentValues();
        values.put(BAT_CB, item.getCodeBarre());
        values.put(BAT_NOM, item.getNom());
        values.put(BAT_ISNEW, item.getIsNew());
        return values;
    }

    /**
     * Needs at least two comma-separated fields. The BAT prefix is added only when missing, so
     * "12,Hall" and "BAT12,Hall" both store BAT12. Imported rows always get isNew 0.
     */
    protected ContentValues getContentFromImportLine(int lineNumber, String line) {
        String[] tokens = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        values.put(BAT_CB, tokens[0].startsWith(PREFIX) ? tokens[0] : PREFIX + tokens[0]);
        values.put(BAT_NOM, tokens[1]);
        values.put(BAT_ISNEW, 0);
        return values;
    }

    public void deleteUnusedBatiment(ActivityImportCatalogue context) throws CxfAndroidException {

        // The local table is read in full and its connection is closed before any building is
        // deleted.
        AMLocalDS amld = new AMLocalDS(context);
        amld.openDB();
        List<AMLocalInfo> locaux = amld.getAll();
        amld.closeDB();

        List<AMBatimentInfo> batiments = getAll();

        // A building is kept if any local's building code equals its code exactly, with case
        // counted; otherwise it is deleted, so BAT7 goes when no local cites BAT7.
        for (AMBatimentInfo batiment : batiments) {
            boolean found = false;
            for (AMLocalInfo local : locaux) {
                if (local.getBatCB().equals(batiment.getCodeBarre())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                delete(batiment);
            }
        }
    }

    /**
     * Declares the same four columns as allColumns; IF NOT EXISTS makes repeat calls leave an
     * existing table as it is.
     */
    public static String getCreateSQLScript() {
        StringBuffer sqlBf = new StringBuffer();

        sqlBf.append("CREATE TABLE IF NOT EXISTS ");
        sqlBf.append(TABLE_NAME);
        sqlBf.append(" (");
        sqlBf.append("_id").append(" integer primary key autoincrement, ");
        sqlBf.append(BAT_CB).append(" TEXT, ");
        sqlBf.append(BAT_NOM).append(" TEXT, ");
        sqlBf.append(BAT_ISNEW).append(" INTEGER ");
        sqlBf.append(");");

        return sqlBf.toString();
    }

}
