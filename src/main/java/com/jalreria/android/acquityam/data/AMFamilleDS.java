/*
 * Stores product families in the am_familles table. Each row holds its own code and name plus a
 * copy of its group's code and name. Rows come in from comma-separated import lines through
 * getContentFromImportLine, or one at a time through createOrUpdate, and are read back in
 * group-then-name order. toInfo and toValues convert between rows and AMFamilleInfo. getDuplicate
 * finds a family by group code plus name, not by its own code.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public class AMFamilleDS extends AMBaseDS<AMFamilleInfo> {

	public static final String TABLE_NAME = "am_familles";
	public static final String FAM_CB = "fam_cb";
	public static final String FAM_NOM = "fam_nom";
	public static final String FAM_ISNEW = "fam_isNew";
	public static final String FAM_GROUPE_CB = "fam_groupeCB";
	public static final String FAM_GROUPE = "fam_groupe";
	public static final String FAM_GROUPE_ISNEW = "fam_groupeIsNew";
	public static final String PREFIX = "FAM";

	/**
	 * toInfo reads columns by position, so this order must match the getInt/getString indexes used
	 * there.
	 */
	private static final String[] allColumns = {ID, FAM_CB, FAM_NOM, FAM_ISNEW, FAM_GROUPE_CB, FAM_GROUPE, FAM_GROUPE_ISNEW};

	public AMFamilleDS(Context context) {
		super(context, TABLE_NAME, allColumns, PREFIX, FAM_NOM);
	}

	@Override
	protected AMFamilleInfo toInfo(Cursor cursor) {
		AMFamilleInfo f = new AMFamilleInfo();
		f.setId(cursor.getInt(0));
		f.setCodeBarre(cursor.getString(1));
		f.setNom(cursor.getString(2));
		f.setIsNew(cursor.getInt(3));
		f.setGroupeCB(cursor.getString(4));
		f.setGroupe(cursor.getString(5));
		f.setGroupeIsNew(cursor.getInt(6));
		return f;
	}

	@Override
	protected AMFamilleInfo getNewInstance() {
		return new AMFamilleInfo();
	}

	/**
	 * ID is left out, so an insert gets an autoincremented id and an update never changes it.
	 */
	protected ContentValues toValues(AMFamilleInfo t) {
		ContentValues values = new ContentValues();
		values.put(FAM_CB, t.getCodeBarre());
		values.put(FAM_NOM, t.getNom());
		values.put(FAM_ISNEW, t.getIsNew());
		values.put(FAM_GROUPE_CB, t.getGroupeCB());
		values.put(FAM_GROUPE, t.getGroupe());
		values.put(FAM_GROUPE_ISNEW, t.getGroupeIsNew());
		return values;
	}

	/**
	 * Sorting by group first keeps the families of one group listed together.
	 */
	protected String getOrderBy() {
		return FAM_GROUPE + "," + FAM_NOM;
	}

	/*
	 * Requête pour créer la table famille
	 */
	public static String getCreateSQLScript() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " integer primary key autoincrement, " +
				FAM_CB + " TEXT, " + FAM_NOM + " TEXT, " + FAM_ISNEW + " INTEGER, " + FAM_GROUPE_CB + " TEXT, " +
				FAM_GROUPE + " TEXT, " + FAM_GROUPE_ISNEW + " INTEGER );";
	}

	@Override
	protected ContentValues getContentFromImportLine(int version, String line) {
		String[] values = TextUtils.split(line, ",");
		ContentValues cv = new ContentValues();
		// Fields are family code, group code, group name and family name, so "12,3,Tools,Hammers"
		// gives FAM12, GRO3, Tools and Hammers. Only the family code is checked for an existing
		// prefix, and a line with fewer than four fields throws.
		cv.put(FAM_CB, values[0].startsWith(PREFIX) ? values[0] : PREFIX + values[0]);
		cv.put(FAM_GROUPE_CB, AMGroupeDS.PREFIX + values[1]);
		cv.put(FAM_GROUPE, values[2]);
		cv.put(FAM_GROUPE_ISNEW, 0);
		cv.put(FAM_NOM, values[3]);
		cv.put(FAM_ISNEW, 0);
		return cv;
	}

	@Override
	protected AMFamilleInfo getDuplicate(AMFamilleInfo f) throws CxfAndroidException {
		AMUtils.logDebug("[AMFamilleDS] getDuplicate");
		try {
			// Matches on group code and family name, not on the family code, and returns the first
			// row found.
			Cursor cursor = database.query(tableName, allColumns,FAM_GROUPE_CB + "=? and " + FAM_NOM + "=?",
					new String[]{f.getGroupeCB(), f.getNom()}, null, null, null);
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null; //not found
			}
			AMFamilleInfo info = toInfo(cursor);
			cursor.close();
			return info;
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	/**
	 * Create a new Famille if the code does not exist, UPDATE existing if NOT isNew
	 * @param groupeCB
	 * @param groupe
	 * @param famCB
	 * @param famNom
	 * @throws CxfAndroidException
	 */
	public void createOrUpdate(String groupeCB, String groupe, String famCB, String famNom) throws CxfAndroidException{
		// Looks up by family code. A missing family is created with groupeIsNew left at 0.
		AMFamilleInfo existing = getByField(FAM_CB, famCB);
		if (existing == null) {
			AMFamilleInfo family = getNewInstance();
			family.setGroupeCB(groupeCB);
			family.setGroupe(groupe);
			family.setCodeBarre(famCB);
			family.setNom(famNom);
			create(family);
		}
		else if (existing.getIsNew() == 0) {
			// An existing family is overwritten only when its isNew flag is 0; otherwise the call
			// does nothing.
			existing.setGroupeCB(groupeCB);
			existing.setGroupe(groupe);
			existing.setNom(famNom);
			update(existing);
		}
	}

}
