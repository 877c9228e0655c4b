/*
 * Stores AMModeleInfo entries in am_modeles, each tied to a marque whose code, name and flag are
 * copied into its own row rather than joined. Besides the converters and the import parser, it
 * overrides ordering and duplicate detection. Entries sort by marque, then by name, and count as
 * duplicates when marque code and name match. createOrUpdate merges incoming data by the entry's
 * own code and leaves entries whose isNew is not 0 alone.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public class AMModeleDS extends AMBaseDS<AMModeleInfo> {

	public static final String TABLE_NAME = "am_modeles";

    //Columns
	public static final String MOD_CB = "mod_cb";
	public static final String MOD_NOM = "mod_nom";
	public static final String MOD_ISNEW = "mod_isNew";
	public static final String MOD_MARQUE_CB = "mod_marqueCB";
	public static final String MOD_MARQUE = "mod_marque";
	public static final String MOD_MARQUE_ISNEW = "mod_marqueIsNew";

	//Prefix
	public static final String PREFIX = "MOD";
	
	//All columns
    private static final String[] allColumns = { BaseColumns._ID, MOD_CB, MOD_NOM, MOD_ISNEW, MOD_MARQUE_CB, MOD_MARQUE, MOD_MARQUE_ISNEW };

    //Script for Create Table
  	public static String getCreateSQLScript(){
  		// IF NOT EXISTS leaves an existing table as it is, so columns added here do not reach
  		// databases that already have the table.
  		return "CREATE TABLE IF NOT EXISTS " + 
  				TABLE_NAME + " (" + 
  					BaseColumns._ID + " integer primary key autoincrement, " +
  					MOD_CB + " TEXT, " +
  					MOD_NOM + " TEXT, " +
  					MOD_ISNEW + " INTEGER, " +
  					MOD_MARQUE_CB + " TEXT, " +
  					MOD_MARQUE + " TEXT, " +
  					MOD_MARQUE_ISNEW + " INTEGER " +
  				");";
  	}
	
	public AMModeleDS(Context context)
	{
		super(context, TABLE_NAME, allColumns, PREFIX, MOD_NOM);
	}


	
    @Override
    protected AMModeleInfo getNewInstance() {
		return new AMModeleInfo();
	}

	
	@Override
	protected AMModeleInfo toInfo(Cursor cursor) {
		AMModeleInfo info = new AMModeleInfo();
		// getDuplicate hands this method cursors queried with allColumns, so indices 0 to 6 must
		// track that array's order.
		info.setId(cursor.getInt(0));

		info.setCodeBarre(cursor.getString(1));
		info.setNom(cursor.getString(2));
		info.setIsNew(cursor.getInt(3));
		info.setMarqueCB(cursor.getString(4));
		info.setMarque(cursor.getString(5));
		info.setMarqueIsNew(cursor.getInt(6));

		return info;
	}

	
	@Override
	protected ContentValues toValues(AMModeleInfo info) {
		ContentValues values = new ContentValues();

		values.put(MOD_CB, info.getCodeBarre());
		values.put(MOD_NOM, info.getNom());
		values.put(MOD_ISNEW, info.getIsNew());
		values.put(MOD_MARQUE_CB, info.getMarqueCB());
		values.put(MOD_MARQUE, info.getMarque());
		values.put(MOD_MARQUE_ISNEW, info.getMarqueIsNew());

		return values;
	}

	
	@Override
	protected ContentValues getContentFromImportLine(int lineNumber, String line) {
		// Expects four fields in the order code, marque code, marque name, name; a comma inside a
		// name shifts the later fields.
		String[] data = TextUtils.split(line, ",");

		ContentValues values = new ContentValues();

		//optimisation de l'import, ne pas insérer le préfix s'il est déjà inclus dans les données importées
        String pre = "";
        if (!data[0].startsWith(PREFIX)) {
            pre = PREFIX;
        }

		//data[0]: MOD_CB
		//data[1]: MOD_MARQUE_CB
		//data[2]: MOD_MARQUE
		//data[3]: MOD_NOM
        values.put(MOD_CB, pre + data[0]);
		// The marque code gets MAR (AMMarqueDS.PREFIX) prepended only when missing, as AMMarqueDS
		// stores it.
		values.put(MOD_MARQUE_CB, data[1].startsWith("MAR") ? data[1] : "MAR" + data[1]);
		values.put(MOD_MARQUE, data[2]);
		// Imported rows start with both isNew flags at 0.
		values.put(MOD_MARQUE_ISNEW, 0);
		values.put(MOD_NOM, data[3]);
		values.put(MOD_ISNEW, 0);
		
		return values;
	}
	
	@Override
	protected String getOrderBy() {
		// Marque name is the primary sort key and mod_nom breaks ties, so entries of one marque
		// come out together.
		return MOD_MARQUE + "," + MOD_NOM;
	}


	/**
	 * Duplicates are found by marque code plus name, not by mod_cb. Two entries named "X" under
	 * different marque codes are distinct, while a second "X" under the same marque code matches.
	 * Returns the first matching row, or null when none match; the cursor is closed on both paths.
	 */
	@Override
	protected AMModeleInfo getDuplicate(AMModeleInfo value) throws CxfAndroidException {
        AMUtils.logDebug("[AMModeleDS] getDuplicate");
		try
		{
			String condition = MOD_MARQUE_CB + "=? and " + MOD_NOM + "=?";
			String[] fields = new String[]{
					value.getMarqueCB(),
					value.getNom()
			};

			Cursor cursor = database.query(tableName, allColumns, condition, fields, null, null, null);

			if (!cursor.moveToFirst()) { //no result
				cursor.close();
				return null;
			}
			
		    AMModeleInfo info = toInfo(cursor);
		    cursor.close();
			
			return info;
		}
		catch (Exception ex)
		{
			throw convertToCxfException(ex);
		}
	}
	
	// Creates the entry if unknown, otherwise updates it unless it was created locally
	public void createOrUpdate(String marqueCB, String marqueNom, String cb, String nom) throws CxfAndroidException
	{
		// The row is looked up by mod_cb, which an update never changes. Example: cb "MOD5" with
		// no matching row creates one; an existing row with isNew 0 gets its marque and name
		// overwritten; an existing row with any other isNew value is not written.
		AMModeleInfo amModeleInfo = getByField(MOD_CB, cb);
		if(amModeleInfo == null)
		{
			amModeleInfo = getNewInstance();
			amModeleInfo.setMarqueCB(marqueCB);
			amModeleInfo.setMarque(marqueNom);
			amModeleInfo.setCodeBarre(cb);
			amModeleInfo.setNom(nom);
			create(amModeleInfo);
		}
		else if(amModeleInfo.getIsNew() == 0)
		{
			amModeleInfo.setMarqueCB(marqueCB);
			amModeleInfo.setMarque(marqueNom);
			amModeleInfo.setNom(nom);
			update(amModeleInfo);
		}
	}

}
