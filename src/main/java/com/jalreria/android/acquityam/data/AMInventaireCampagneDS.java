/*
 * Maps campaign records between the am_inventaireCampagnes SQLite table and
 * AMInventaireCampagneInfo objects for the shared AMBaseDS logic. toInfo reads a cursor row into
 * an object, toValues builds the row to write, and getContentFromImportLine turns one
 * comma-separated import line into a row. The static create script defines the same four columns
 * that allColumns lists.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class AMInventaireCampagneDS extends AMBaseDS<AMInventaireCampagneInfo> {

	public static final String TABLE_NAME = "am_inventaireCampagnes";

	public static final String PREFIX = "INC";

	public static final String INC_CB = "inc_cb";
	public static final String INC_NOM = "inc_nom";
	public static final String INC_ISNEW = "inc_isNew";

	private static final String[] allColumns = { "_id", INC_CB, INC_NOM, INC_ISNEW };

	public AMInventaireCampagneDS(Context context) {
		super(context, TABLE_NAME, allColumns, PREFIX, INC_NOM);
	}

	@Override
	protected AMInventaireCampagneInfo getNewInstance() {
		return new AMInventaireCampagneInfo();
	}

	@Override
	protected AMInventaireCampagneInfo toInfo(Cursor cursor) {
		AMInventaireCampagneInfo infoElt = new AMInventaireCampagneInfo();

		// Reads by position in allColumns order (0 _id, 1 code, 2 nom, 3 isNew), so reordering
		// allColumns shifts these indices.
		infoElt.setId(cursor.getInt(0));
		infoElt.setCodeBarre(cursor.getString(1));
		infoElt.setNom(cursor.getString(2));
		infoElt.setIsNew(cursor.getInt(3));
		return infoElt;
	}

	@Override
	protected ContentValues toValues(AMInventaireCampagneInfo info) {
		ContentValues values = new ContentValues();
		values.put(INC_CB, info.getCodeBarre());
		values.put(INC_NOM, info.getNom());
		values.put(INC_ISNEW, info.getIsNew());
		return values;
	}

	@Override
	protected ContentValues getContentFromImportLine(int numLine, String line) {
		// TextUtils.split keeps empty fields, so "123," yields an empty name. A line with fewer
		// than two fields raises ArrayIndexOutOfBoundsException at data[1].
		String[] data = TextUtils.split(line, ",");
		ContentValues values = new ContentValues();
		// The code gets the INC prefix only when it lacks one: "123,Spring" stores INC123, while
		// "INC123,Spring" is stored as is.
		values.put(INC_CB, data[0].startsWith(PREFIX) ? data[0] : PREFIX + data[0]);
		values.put(INC_NOM, data[1]);
		// Imported rows always start with isNew 0.
		values.put(INC_ISNEW, 0);
		return values;
	}

	public static String getCreateSQLScript() {
		// IF NOT EXISTS makes a repeated run on an existing database a no-op; the column names are
		// the same constants that toValues writes.
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ "_id" + " integer primary key autoincrement, "
				+ INC_CB + " TEXT, "
				+ INC_NOM + " TEXT, "
				+ INC_ISNEW + " INTEGER "
				+ ");";
	}
}
