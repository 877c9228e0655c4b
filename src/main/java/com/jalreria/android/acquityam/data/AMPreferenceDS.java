/*
 * Keeps string key/value settings in am_preferences on top of AMGenericDS. getPreference reads a
 * value by key, setPreference inserts the key on first use and updates its row afterwards, and
 * removePreference deletes by key. Import lines supply key and value directly, with no prefix
 * added.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.CxfAndroidException;

public class AMPreferenceDS extends AMGenericDS<AMPreferenceInfo> {

	public static final String TABLE_NAME = "am_preferences";

    //Columns
	public static final String PRE_KEY = "pre_key";
	public static final String PRE_VALUE = "pre_value";
	
	//Prefix
	public static final String PREFIX = "PRE";
	
	//All columns
    private static final String[] allColumns = { BaseColumns._ID, PRE_KEY, PRE_VALUE };

    //Script for Create Table
  	public static String getCreateSQLScript(){
  		return "CREATE TABLE IF NOT EXISTS " + 
  				TABLE_NAME + " (" + 
  					BaseColumns._ID + " integer primary key autoincrement, " +
  					PRE_KEY + " TEXT, " +
  					PRE_VALUE + " TEXT " +
  				");";
  	}
	
	public AMPreferenceDS(Context context)
	{
		// PRE_KEY is passed to the base as the last argument.
		super(context, TABLE_NAME, allColumns, PREFIX, PRE_KEY);
	}


	
    @Override
    protected AMPreferenceInfo getNewInstance() {
		return new AMPreferenceInfo();
	}

	
	@Override
	protected AMPreferenceInfo toInfo(Cursor cursor) {
		AMPreferenceInfo info = new AMPreferenceInfo();
		info.setId(cursor.getInt(0));

		info.setKey(cursor.getString(1));
		info.setValue(cursor.getString(2));

		return info;
	}

	
	@Override
	protected ContentValues toValues(AMPreferenceInfo info)
	{
		ContentValues values = new ContentValues();

		values.put(PRE_KEY, info.getKey());
		values.put(PRE_VALUE, info.getValue());

		return values;
	}


    @Override
    protected ContentValues getContentFromImportLine(int lineNumber, String line) {
		String[] data = TextUtils.split(line, ",");

		ContentValues values = new ContentValues();

		values.put(PRE_KEY, data[0]);
		// Example: "lang,en,x" stores key "lang" and value "en"; a value containing a comma is cut
		// there.
		values.put(PRE_VALUE, data[1]);

		return values;
	}



	
	public String getPreference(String key) throws CxfAndroidException
	{
		AMPreferenceInfo preference = getByField(PRE_KEY, key);
		
		// Returns null both for an unknown key and for a stored null value.
		if(preference == null) return null;
		return preference.getValue();
	}
    
	
	public void setPreference(String key, String value) throws CxfAndroidException
	{
		AMPreferenceInfo preference = getByField(PRE_KEY, key);
		
		// Looking the key up first keeps setPreference from adding a second row for a key it has
		// already stored.
		if(preference == null)
		{
			preference = new AMPreferenceInfo();
			preference.setKey(key);
			preference.setValue(value);
			create(preference);
		}
		else
		{
			preference.setValue(value);
			update(preference);
		}
	}


	public void removePreference(String key) throws CxfAndroidException
	{
		delete(PRE_KEY, key);
	}

}
