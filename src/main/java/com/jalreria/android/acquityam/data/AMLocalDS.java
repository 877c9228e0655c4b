/*
 * Maps local records between the am_locaux table and AMLocalInfo for AMBaseDS. Each row stores the
 * local's code, geo code, number and floor, plus the code and name of its bat and lot. toInfo and
 * toValues convert between rows and objects, and getContentFromImportLine builds a row from one
 * comma-separated line.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class AMLocalDS extends AMBaseDS<AMLocalInfo> {

	public static final String TABLE_NAME = "am_locaux";

	public static final String PREFIX = "LOC";

	public static final String LOC_CB = "loc_cb";
	public static final String LOC_CODE_GEO = "loc_code_geo";
	public static final String LOC_ISNEW = "loc_isNew";
	public static final String LOC_NUMERO = "loc_numero";
	public static final String LOC_ETAGE = "loc_etage";
	public static final String LOC_BAT_CB = "loc_batCB";
	public static final String LOC_BAT_NOM = "loc_batNom";
	public static final String LOC_LOT_CB = "loc_lotCB";
	public static final String LOC_LOT_NOM = "loc_lotNom";

	private static final String[] allColumns = { "_id", LOC_CB, LOC_CODE_GEO, LOC_ISNEW, LOC_NUMERO, LOC_ETAGE, LOC_BAT_CB,
			LOC_BAT_NOM, LOC_LOT_CB, LOC_LOT_NOM };

	public AMLocalDS(Context context) {
		// Passes LOC_CODE_GEO in the slot where AMInventaireCampagneDS passes its name column.
		super(context, TABLE_NAME, allColumns, PREFIX, LOC_CODE_GEO);
	}

	@Override
	protected AMLocalInfo getNewInstance() {
		return new AMLocalInfo();
	}

	@Override
	protected AMLocalInfo toInfo(Cursor cursor) {
		AMLocalInfo infoElt = new AMLocalInfo();

		// Positions 0 to 9 follow the order of allColumns, so the two must change together.
		infoElt.setId(cursor.getInt(0));
		infoElt.setCodeBarre(cursor.getString(1));
		infoElt.setCodeGeo(cursor.getString(2));
		infoElt.setIsNew(cursor.getInt(3));
		infoElt.setNumero(cursor.getString(4));
		infoElt.setEtage(cursor.getString(5));
		infoElt.setBatCB(cursor.getString(6));
		infoElt.setBatNom(cursor.getString(7));
		infoElt.setLotCB(cursor.getString(8));
		infoElt.setLotNom(cursor.getString(9));
		return infoElt;
	}

	@Override
	protected ContentValues toValues(AMLocalInfo info) {
		ContentValues values = new ContentValues();
		values.put(LOC_CB, info.getCodeBarre());
		values.put(LOC_CODE_GEO, info.getCodeGeo());
		values.put(LOC_ISNEW, info.getIsNew());
		values.put(LOC_NUMERO, info.getNumero());
		values.put(LOC_ETAGE, info.getEtage());
		values.put(LOC_BAT_CB, info.getBatCB());
		values.put(LOC_BAT_NOM, info.getBatNom());
		values.put(LOC_LOT_CB, info.getLotCB());
		values.put(LOC_LOT_NOM, info.getLotNom());
		return values;
	}
	
	@Override
	protected ContentValues getContentFromImportLine(int numLine, String line) {
		
		// TextUtils.split keeps empty fields, so "7,G1,,2,…" stores an empty numero. The line
		// needs at least eight fields, or data[7] raises ArrayIndexOutOfBoundsException.
		String[] data = TextUtils.split(line, ",");
		ContentValues values = new ContentValues();
		// The local code gets LOC only when it lacks the prefix: "7" becomes LOC7.
		values.put(LOC_CB, data[0].startsWith(PREFIX) ? data[0] : PREFIX + data[0]);
		values.put(LOC_CODE_GEO, data[1]);
		values.put(LOC_NUMERO, data[2]);
		values.put(LOC_ETAGE, data[3]);
		values.put(LOC_ISNEW, 0);
		// Unlike LOC_CB, bat and lot codes always get their prefix: fields "12" and "3" give BAT12
		// and LOT3, and a file value that already reads BAT12 becomes BATBAT12.
		values.put(LOC_BAT_CB, "BAT" + data[4]);
		values.put(LOC_BAT_NOM, data[5]);
		values.put(LOC_LOT_CB, "LOT" + data[6]);
		values.put(LOC_LOT_NOM, data[7]);
		
		return values;
	}

	public static String getCreateSQLScript() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				+ "_id" + " integer primary key autoincrement, "
				+ LOC_CB + " TEXT, "
				+ LOC_CODE_GEO + " TEXT, "
				+ LOC_ISNEW + " INTEGER, "
				+ LOC_NUMERO + " TEXT, "
				+ LOC_ETAGE + " TEXT, "
				+ LOC_BAT_CB + " TEXT, "
				+ LOC_BAT_NOM + " TEXT, "
				+ LOC_LOT_CB + " TEXT, "
				+ LOC_LOT_NOM + " TEXT);";
	}
}
