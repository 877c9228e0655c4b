/*
 * Maps article states to the am_articleEtats table in the same way as the building source: rows
 * and records are converted by column position, lines are imported from comma-separated text, and
 * the table's DDL is built here.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class AMEtatDS extends AMBaseDS<AMEtatInfo> {

    public static final String TABLE_NAME = "am_articleEtats";

    public static final String ARE_CB = "are_cb";

    public static final String ARE_NOM = "are_nom";

    public static final String ARE_ISNEW = "are_isNew";

    private static final String[] allColumns = { "_id", ARE_CB,
            ARE_NOM, ARE_ISNEW };

    public static final String PREFIX = "ARE";

    public AMEtatDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, ARE_NOM);
    }

    protected AMEtatInfo getNewInstance() {
        return new AMEtatInfo();
    }

    /**
     * Indexes follow allColumns: _id, code, name, isNew.
     */
    protected AMEtatInfo toInfo(Cursor cursor) {
        AMEtatInfo item = new AMEtatInfo();
        item.setId(cursor.getInt(0));
        item.setCodeBarre(cursor.getString(1));
        item.setNom(cursor.getString(2));
        item.setIsNew(cursor.getInt(3));
        return item;
    }

    /**
     * Only code, name and isNew are written; _id is not part of the values.
     */
    protected ContentValues toValues(AMEtatInfo item) {
        ContentValues values = new ContentValues();
        values.put(ARE_CB, item.getCodeBarre());
        values.put(ARE_NOM, item.getNom());
        values.put(ARE_ISNEW, item.getIsNew());
        return values;
    }

    /**
     * Needs at least two comma-separated fields. The ARE prefix is added only when missing, so
     * "3,Good" and "ARE3,Good" both store ARE3, and imported rows always get isNew 0.
     */
    protected ContentValues getContentFromImportLine(int lineNumber, String line) {
        String[] tokens = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        values.put(ARE_CB, tokens[0].startsWith(PREFIX) ? tokens[0] : PREFIX + tokens[0]);
        values.put(ARE_NOM, tokens[1]);
        values.put(ARE_ISNEW, 0);
        return values;
    }

    /**
     * Declares the same four columns as allColumns; IF NOT EXISTS leaves an existing table in
     * place.
     */
    public static String getCreateSQLScript() {
        StringBuffer sqlBf = new StringBuffer();

        sqlBf.append("CREATE TABLE IF NOT EXISTS ");
        sqlBf.append(TABLE_NAME);
        sqlBf.append(" (");
        sqlBf.append("_id").append(" integer primary key autoincrement, ");
        sqlBf.append(ARE_CB).append(" TEXT, ");
        sqlBf.append(ARE_NOM).append(" TEXT, ");
        sqlBf.append(ARE_ISNEW).append(" INTEGER ");
        sqlBf.append(");");

        return sqlBf.toString();
    }

}
