/*
 * Stores item groups in the am_groupes table as a code, a name and an isNew flag. It converts rows
 * to AMGroupeInfo and turns comma-separated import lines into rows.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class AMGroupeDS extends AMBaseDS<AMGroupeInfo> {

	public static final String TABLE_NAME = "am_groupes";
	public static final String GRO_CB = "gro_cb";
	public static final String GRO_NOM = "gro_nom";
	public static final String GRO_ISNEW = "gro_isNew";
	public static final String PREFIX = "GRO";
	
	/**
	 * toInfo reads columns by position, so this order must match its column indexes.
	 */
	private static final String[] allColumns = {ID, GRO_CB, GRO_NOM, GRO_ISNEW};
	
	public AMGroupeDS(Context context) {
		super(context, TABLE_NAME, allColumns, PREFIX, GRO_NOM);
	}
	
	protected AMGroupeInfo getNewInstance() {
		return new AMGroupeInfo();
	}

	protected AMGroupeInfo toInfo(Cursor cursor) {
		AMGroupeInfo g = new AMGroupeInfo();
		g.setId(cursor.getInt(0));
		g.setCodeBarre(cursor.getString(1));
		g.setNom(cursor.getString(2));
		g.setIsNew(cursor.getInt(3));
		return g;
	}

	/**
	 * ID is omitted, so an insert autoincrements it and an update keeps it.
	 */
	protected ContentValues toValues(AMGroupeInfo t) {
		ContentValues values = new ContentValues();
		values.put(GRO_CB, t.getCodeBarre());
		values.put(GRO_NOM, t.getNom());
		values.put(GRO_ISNEW, t.getIsNew());
		return values;
	} 

	/*
	 * Requête pour créer une table groupe
	 */
	public static String getCreateSQLScript() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " integer primary key autoincrement, " +
	            GRO_CB + " TEXT, " + GRO_NOM + " TEXT, " + GRO_ISNEW + " INTEGER );";
	}

	@Override
	protected ContentValues getContentFromImportLine(int version, String line) {
		String[] values = TextUtils.split(line, ",");
		ContentValues cv = new ContentValues();
		// The line format is code,name: "7,Tools" gives GRO7 and Tools, and "GRO7,Tools" keeps its
		// code unchanged. Imported groups always get isNew 0, and a line without a comma throws.
		cv.put(GRO_CB, values[0].startsWith(PREFIX) ? values[0] : PREFIX + values[0]);
		cv.put(GRO_NOM, values[1]);
		cv.put(GRO_ISNEW, 0);
		return cv;
	}
}
