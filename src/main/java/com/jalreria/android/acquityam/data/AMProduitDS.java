/*
 * Persists AMProduitInfo entries in am_produits. Each entry carries its own code and name plus
 * three classification levels, groupe, famille and sousfamille, each stored as a code, a name and
 * an isNew flag copied into the row. The converters move the thirteen columns in allColumns order,
 * and the import parser builds those columns from an eight-field line. getOrderBy and getDuplicate
 * work from the three levels plus the name. createOrUpdate merges incoming data keyed by fap_cb
 * and leaves entries whose isNew is not 0 untouched.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public class AMProduitDS extends AMBaseDS<AMProduitInfo> {

	public static final String TABLE_NAME = "am_produits";

    //Columns
	public static final String FAP_CB = "fap_cb";
	public static final String FAP_NOM = "fap_nom";
	public static final String FAP_ISNEW = "fap_isNew";
	public static final String FAP_GROUPE_CB = "fap_groupeCB";
	public static final String FAP_GROUPE = "fap_groupe";
	public static final String FAP_GROUPE_ISNEW = "fap_groupeIsNew";
	public static final String FAP_FAMILLE_CB = "fap_familleCB";
	public static final String FAP_FAMILLE = "fap_famille";
	public static final String FAP_FAMILLE_ISNEW = "fap_familleIsNew";
	public static final String FAP_SOUSFAMILLE_CB = "fap_sousfamilleCB";
	public static final String FAP_SOUSFAMILLE = "fap_sousfamille";
	public static final String FAP_SOUSFAMILLE_ISNEW = "fap_sousfamilleIsNew";

	
	//Prefix
	public static final String PREFIX = "FAP";
	
	//All columns
    private static final String[] allColumns = { BaseColumns._ID, FAP_CB, FAP_NOM, FAP_ISNEW, FAP_GROUPE_CB, FAP_GROUPE, FAP_GROUPE_ISNEW, FAP_FAMILLE_CB, FAP_FAMILLE, FAP_FAMILLE_ISNEW, FAP_SOUSFAMILLE_CB, FAP_SOUSFAMILLE, FAP_SOUSFAMILLE_ISNEW };

    //Script for Create Table
    public static String getCreateSQLScript(){
  		// IF NOT EXISTS means an existing table keeps its old columns; changing this script alone
  		// does not alter it.
  		return "CREATE TABLE IF NOT EXISTS " + 
  				TABLE_NAME + " (" + 
  					BaseColumns._ID + " integer primary key autoincrement, " +
  					FAP_CB + " TEXT, " +
  					FAP_NOM + " TEXT, " +
  					FAP_ISNEW + " INTEGER, " +
  					FAP_GROUPE_CB + " TEXT, " +
  					FAP_GROUPE + " TEXT, " +
  					FAP_GROUPE_ISNEW + " INTEGER, " +
  					FAP_FAMILLE_CB + " TEXT, " +
  					FAP_FAMILLE + " TEXT, " +
  					FAP_FAMILLE_ISNEW + " INTEGER, " +
  					FAP_SOUSFAMILLE_CB + " TEXT, " +
  					FAP_SOUSFAMILLE + " TEXT, " +
  					FAP_SOUSFAMILLE_ISNEW + " INTEGER " +
  				");";
  	}
	
	public AMProduitDS(Context context)
	{
		super(context, TABLE_NAME, allColumns, PREFIX, FAP_NOM);
	}


	
    @Override
    protected AMProduitInfo getNewInstance() {
		return new AMProduitInfo();
	}

	
	@Override
	protected AMProduitInfo toInfo(Cursor cursor) {
		AMProduitInfo info = new AMProduitInfo();
		// Indices 0 to 12 follow allColumns, the projection getDuplicate queries with, so
		// reordering that array requires renumbering here.
		info.setId(cursor.getInt(0));

		info.setCodeBarre(cursor.getString(1));
		info.setNom(cursor.getString(2));
		info.setIsNew(cursor.getInt(3));
		info.setGroupeCB(cursor.getString(4));
		info.setGroupe(cursor.getString(5));
		info.setGroupeIsNew(cursor.getInt(6));
		info.setFamilleCB(cursor.getString(7));
		info.setFamille(cursor.getString(8));
		info.setFamilleIsNew(cursor.getInt(9));
		info.setSousFamilleCB(cursor.getString(10));
		info.setSousFamille(cursor.getString(11));
		info.setSousFamilleIsNew(cursor.getInt(12));

		return info;
	}

	
	@Override
    protected ContentValues toValues(AMProduitInfo info)
	{
		ContentValues values = new ContentValues();

		values.put(FAP_CB, info.getCodeBarre());
		values.put(FAP_NOM, info.getNom());
		values.put(FAP_ISNEW, info.getIsNew());
		values.put(FAP_GROUPE_CB, info.getGroupeCB());
		values.put(FAP_GROUPE, info.getGroupe());
		values.put(FAP_GROUPE_ISNEW, info.getGroupeIsNew());
		values.put(FAP_FAMILLE_CB, info.getFamilleCB());
		values.put(FAP_FAMILLE, info.getFamille());
		values.put(FAP_FAMILLE_ISNEW, info.getFamilleIsNew());
		values.put(FAP_SOUSFAMILLE_CB, info.getSousFamilleCB());
		values.put(FAP_SOUSFAMILLE, info.getSousFamille());
		values.put(FAP_SOUSFAMILLE_ISNEW, info.getSousFamilleIsNew());
		
		return values;
	}

	
	@Override
	protected ContentValues getContentFromImportLine(int lineNumber, String line) {
		// Expects eight fields: the code, then code and name for groupe, famille and sousfamille
		// in turn, then the name. A comma inside any name shifts every later field.
		String[] data = TextUtils.split(line, ",");

		ContentValues values = new ContentValues();

		//optimisation de l'import, ne pas insérer le préfix s'il est déjà inclus dans les données importées
		String pre = "";
		if (!data[0].startsWith(PREFIX)) {
			pre = PREFIX;
		}

		//data[0]: FAP_CB
		//data[1]: FAP_GROUPE_CB
		//data[2]: FAP_GROUPE
		//data[3]: FAP_FAMILLE_CB
		//data[4]: FAP_FAMILLE
		//data[5]: FAP_SOUSFAMILLE_CB
		//data[6]: FAP_SOUSFAMILLE
		//data[7]: FAP_NOM

		values.put(FAP_CB, pre + data[0]);
		// Unlike fap_cb, the three level codes get GRO, FAM and FAS prepended without checking.
		// Example: "12,1,G,2,F,3,S,N" yields fap_cb "FAP12", groupe "GRO1"/"G", famille
		// "FAM2"/"F", sousfamille "FAS3"/"S" and name "N", with all four isNew flags set to 0.
		values.put(FAP_GROUPE_CB, "GRO" + data[1]);
		values.put(FAP_GROUPE, data[2]);
		values.put(FAP_GROUPE_ISNEW, 0);
		values.put(FAP_FAMILLE_CB, "FAM" + data[3]);
		values.put(FAP_FAMILLE, data[4]);
		values.put(FAP_FAMILLE_ISNEW, 0);
		values.put(FAP_SOUSFAMILLE_CB, "FAS" + data[5]);
		values.put(FAP_SOUSFAMILLE, data[6]);
		values.put(FAP_SOUSFAMILLE_ISNEW, 0);
		values.put(FAP_NOM, data[7]);
		values.put(FAP_ISNEW, 0);
		
		return values;
	}

	@Override
	protected String getOrderBy()
	{
		// Sorts by groupe name, then famille, then sousfamille, then fap_nom, so entries of one
		// groupe list together, nested by the lower levels.
		return FAP_GROUPE + "," + FAP_FAMILLE + "," + FAP_SOUSFAMILLE + "," + FAP_NOM;
	}
	
	
	/**
	 * An entry counts as a duplicate when all three level codes and the name match another row.
	 * fap_cb is ignored, so a second code for the same classified name is caught. Returns the
	 * first such row, or null.
	 */
	@Override
	protected AMProduitInfo getDuplicate(AMProduitInfo value) throws CxfAndroidException {
        AMUtils.logDebug("[AMProduitDS] getDuplicate");
		try
		{
			String condition = FAP_GROUPE_CB + "=? and " + FAP_FAMILLE_CB + "=? and " + FAP_SOUSFAMILLE_CB + "=? and " + FAP_NOM + "=?";
			String[] fields = new String[]{
					value.getGroupeCB(),
					value.getFamilleCB(),
					value.getSousFamilleCB(),
					value.getNom()
			};

			// The values are bound to the ? placeholders as selection arguments, so names
			// containing quotes need no escaping.
			Cursor cursor = database.query(tableName, allColumns, condition, fields, null, null, null);

			if (!cursor.moveToFirst()) { //no result
				cursor.close();
				return null;
			}
			
		    AMProduitInfo info = toInfo(cursor);
		    cursor.close();
			
			return info;
		}
		catch (Exception ex)
		{
			throw convertToCxfException(ex);
		}
	}

	
	// Creates the entry if unknown, otherwise updates it unless it was created locally
	public void createOrUpdate(String groupeCB, String groupeNom, String familleCB, String familleNom, String ssFamilleCB, String ssFamilleNom, String cb, String nom) throws CxfAndroidException
	{
		// fap_cb selects the row and is never rewritten. Example: a cb with no row creates a full
		// entry; an existing row with isNew 0 has all three levels and its name replaced; a row
		// with any other isNew value keeps what it had.
		AMProduitInfo amProduitInfo = getByField(FAP_CB, cb);
		if(amProduitInfo == null)
		{
			amProduitInfo = getNewInstance();
			amProduitInfo.setGroupeCB(groupeCB);
			amProduitInfo.setGroupe(groupeNom);
			amProduitInfo.setFamilleCB(familleCB);
			amProduitInfo.setFamille(familleNom);
			amProduitInfo.setSousFamilleCB(ssFamilleCB);
			amProduitInfo.setSousFamille(ssFamilleNom);
			amProduitInfo.setCodeBarre(cb);
			amProduitInfo.setNom(nom);
			create(amProduitInfo);
		}
		else if(amProduitInfo.getIsNew() == 0)
		{
			amProduitInfo.setGroupeCB(groupeCB);
			amProduitInfo.setGroupe(groupeNom);
			amProduitInfo.setFamilleCB(familleCB);
			amProduitInfo.setFamille(familleNom);
			amProduitInfo.setSousFamilleCB(ssFamilleCB);
			amProduitInfo.setSousFamille(ssFamilleNom);
			amProduitInfo.setNom(nom);
			update(amProduitInfo);
		}
	}

}
