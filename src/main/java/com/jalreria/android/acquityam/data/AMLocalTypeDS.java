/*
 * Maps rows of the am_localTypes table to AMLocalTypeInfo objects as a subclass of AMBaseDS.
 * toInfo builds an entry from a cursor row, toValues turns an entry back into ContentValues, and
 * getContentFromImportLine turns one comma-separated import line into ContentValues. Each row
 * holds an _id, a code in lot_cb, a name in lot_nom and an integer lot_isNew flag.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class AMLocalTypeDS extends AMBaseDS<AMLocalTypeInfo> {
	
	public static final String TABLE_NAME = "am_localTypes";

    //Columns
	public static final String LOT_CB = "lot_cb";
	public static final String LOT_NOM = "lot_nom";
	public static final String LOT_ISNEW = "lot_isNew";
	
	//Prefix
	public static final String PREFIX = "LOT";
	
	//All columns
    private static final String[] allColumns = { BaseColumns._ID, LOT_CB, LOT_NOM, LOT_ISNEW };

    //Script for Create Table
  	public static String getCreateSQLScript(){
  		// IF NOT EXISTS leaves an existing table untouched, so a column added here never reaches a
  		// database created earlier.
  		return "CREATE TABLE IF NOT EXISTS " + 
  				TABLE_NAME + " (" + 
  					BaseColumns._ID + " integer primary key autoincrement, " +
  					LOT_CB + " TEXT, " +
  					LOT_NOM + " TEXT, " +
  					LOT_ISNEW + " INTEGER " +
  				");";
  	}
	
	public AMLocalTypeDS(Context context)
	{
		super(context, TABLE_NAME, allColumns, PREFIX, LOT_NOM);
	}


	
    @Override
    protected AMLocalTypeInfo getNewInstance() {
		return new AMLocalTypeInfo();
	}

	
	@Override
	protected AMLocalTypeInfo toInfo(Cursor cursor) {
		// Columns are read by position, so indices 0 to 3 must stay in the order of allColumns.
		AMLocalTypeInfo info = new AMLocalTypeInfo();
		info.setId(cursor.getInt(0));

		info.setCodeBarre(cursor.getString(1));
		info.setNom(cursor.getString(2));
		info.setIsNew(cursor.getInt(3));

		return info;
	}

	
	@Override
	protected ContentValues toValues(AMLocalTypeInfo info)
	{
		ContentValues values = new ContentValues();

		values.put(LOT_CB, info.getCodeBarre());
		values.put(LOT_NOM, info.getNom());
		values.put(LOT_ISNEW, info.getIsNew());

		return values;
	}
	
	
	@Override
	protected ContentValues getContentFromImportLine(int lineNumber, String line) {
		// Expects at least two fields, code then name; a name containing a comma is cut at that
		// comma.
		String[] data = TextUtils.split(line, ",");

		ContentValues values = new ContentValues();

		//optimisation de l'import, ne pas insérer le préfix s'il est déjà inclus dans les données importées
        String pre = "";
        // Example: "12" is stored as "LOT12", while "LOT12" is kept unchanged.
        if (!data[0].startsWith(PREFIX)) {
            pre = PREFIX;
        }

		//data[0]: LOT_CB
		//data[1]: LOT_NOM

		values.put(LOT_CB, pre + data[0]);
		values.put(LOT_NOM, data[1]);
		// Every imported row is marked with lot_isNew 0.
		values.put(LOT_ISNEW, 0);
		
		return values;
	}
}
