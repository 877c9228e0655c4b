/*
 * Binds the am_marques table to AMMarqueInfo. The cursor and ContentValues converters mirror each
 * other column for column, and an import line yields the mar_cb, mar_nom and mar_isNew values.
 * AMModeleDS adds the same MAR prefix to the marque codes it imports, so codes in both tables
 * carry one prefix.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class AMMarqueDS extends AMBaseDS<AMMarqueInfo> {

	public static final String TABLE_NAME = "am_marques";

	//Columns
	public static final String MAR_CB = "mar_cb";
	public static final String MAR_NOM = "mar_nom";
	public static final String MAR_ISNEW = "mar_isNew";

	//Prefix
	public static final String PREFIX = "MAR";

	//All columns
	private static final String[] allColumns = {BaseColumns._ID, MAR_CB, MAR_NOM, MAR_ISNEW};

	//Script for Create Table
	public static String getCreateSQLScript() {
		return "CREATE TABLE IF NOT EXISTS " +
				TABLE_NAME + " (" +
				BaseColumns._ID + " integer primary key autoincrement, " +
				MAR_CB + " TEXT, " +
				MAR_NOM + " TEXT, " +
				MAR_ISNEW + " INTEGER " +
				");";
	}

	public AMMarqueDS(Context context) {
		super(context, TABLE_NAME, allColumns, PREFIX, MAR_NOM);
	}


	@Override
	protected AMMarqueInfo getNewInstance() {
		return new AMMarqueInfo();
	}


	@Override
	protected AMMarqueInfo toInfo(Cursor cursor) {
		AMMarqueInfo info = new AMMarqueInfo();
		// Positions 0 to 3 follow allColumns; reordering that array without updating these indices
		// mixes up fields.
		info.setId(cursor.getInt(0));

		info.setCodeBarre(cursor.getString(1));
		info.setNom(cursor.getString(2));
		info.setIsNew(cursor.getInt(3));

		return info;
	}


	@Override
	protected ContentValues toValues(AMMarqueInfo info) {
		ContentValues values = new ContentValues();

		values.put(MAR_CB, info.getCodeBarre());
		values.put(MAR_NOM, info.getNom());
		values.put(MAR_ISNEW, info.getIsNew());

		return values;
	}


	@Override
	protected ContentValues getContentFromImportLine(int lineNumber, String line) {
		// Only the first two comma-separated fields are used; any further fields are ignored.
		String[] data = TextUtils.split(line, ",");

		ContentValues values = new ContentValues();

		//optimisation de l'import, ne pas insérer le préfix s'il est déjà inclus dans les données importées
        String pre = "";
        // Example: "7" becomes "MAR7", while "MAR7" and any code already starting with MAR stay as
        // given.
        if (!data[0].startsWith(PREFIX)) {
            pre = PREFIX;
        }

		//data[0]: MAR_CB
		//data[1]: MAR_NOM
		values.put(MAR_CB, pre + data[0]);
		values.put(MAR_NOM, data[1]);
		// Imported rows always get mar_isNew 0.
		values.put(MAR_ISNEW, 0);

		return values;
	}
}
