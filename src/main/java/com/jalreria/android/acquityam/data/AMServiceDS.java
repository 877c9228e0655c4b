package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

/** JalreriaAM model layer DataStore for {@see AMServiceInfo}
 * 
 */
public class AMServiceDS extends AMBaseDS<AMServiceInfo> {

    /** Static Fields  **/

    /** Database specifics */
    public static final String TABLE_NAME = "am_services";
    public static final String SER_CB = "ser_cb";
    public static final String SER_NOM = "ser_nom";
    public static final String SER_ISNEW = "ser_isNew";
    public static final String SER_SOCIETE = "ser_societe";
    /**
     * The order here fixes the column positions that toInfo reads: _id at 0, code at 1, name at 2,
     * new flag at 3, company at 4. Reordering it breaks toInfo.
     */
    private static final String[] allColumns = {"_id", 
        SER_CB, SER_NOM, SER_ISNEW, SER_SOCIETE};
    /** Codebarre generation specifics */
    public static final String PREFIX = "SER";



    public AMServiceDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, SER_NOM);
    }

    @Override
    protected AMServiceInfo getNewInstance(){
        return new AMServiceInfo();
    }

    /** Methods for converting info&ds */

    @Override
    protected AMServiceInfo toInfo(Cursor cursor) {
        AMServiceInfo servicesInfo = new AMServiceInfo();
        // The indexes follow allColumns, because every query in this class selects allColumns.
        servicesInfo.setId(cursor.getInt(0));
        servicesInfo.setCodeBarre(cursor.getString(1));
        servicesInfo.setNom(cursor.getString(2));
        servicesInfo.setIsNew(cursor.getInt(3));
        servicesInfo.setSociete(cursor.getString(4));
        return servicesInfo;
    }

    @Override
    protected ContentValues toValues(AMServiceInfo servicesInfo) {
        ContentValues values = new ContentValues();
        values.put(SER_CB, servicesInfo.getCodeBarre());
        values.put(SER_NOM, servicesInfo.getNom());
        values.put(SER_ISNEW, servicesInfo.getIsNew());
        values.put(SER_SOCIETE, servicesInfo.getSociete());
        return values;
    }

    @Override
    protected ContentValues getContentFromImportLine(int rowNum, String line) {
        // A line is expected as "code,name,company" with no quoting, so a field cannot hold a
        // comma. A line with fewer than three fields throws when the missing index is read.
        String[] csvLine = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        // The prefix is added only when it is missing. For example, "12" becomes "SER12" and
        // "SER12" stays "SER12".
        values.put(SER_CB, (csvLine[0].startsWith(PREFIX)) ? csvLine[0] : PREFIX
                + csvLine[0]);
        values.put(SER_NOM, csvLine[1]);
        values.put(SER_SOCIETE, csvLine[2]);
        // Imported rows are flagged 0, while create(String, String) flags its rows 1.
        values.put(SER_ISNEW, 0);
        return values;
    }

    /** Utility methods */

    /**
     * @param societe   Specifies the social reason of the service to look for
     * @param childValue Specifies the name of the service to look for
     * @return The wanted service, or null if not found
     * @throws CxfAndroidException if the query failed
     */
    public AMServiceInfo getBy(String societe, String childValue) 
            throws CxfAndroidException {
        AMUtils.logDebug("[AMServiceDS] getBy");
        Cursor mCursor = null;
        AMServiceInfo info = null;

        try {
            // Matches the company and the name exactly and keeps only the first row if several
            // match. A null argument makes the query fail, which ends as a CxfAndroidException.
            mCursor = database.query(tableName, allColumns, 
                    SER_SOCIETE + "=? and " + SER_NOM + "=?",
                    new String[] { societe, childValue }, null, null, null);
    
            if (mCursor.moveToFirst() == false)
                return null;
            info = toInfo(mCursor);
        } catch(Exception e) {
            // Every failure, including a query error, leaves this method as the result of
            // convertToCxfException.
            throw convertToCxfException(e);
        } finally {
            if (mCursor != null)
                mCursor.close();
        }

        return info;
    }

    /** A duplicate is the same service name under the same social reason, as in getBy. */
    @Override
    protected AMServiceInfo getDuplicate(AMServiceInfo item) throws CxfAndroidException {
        return getBy(item.getSociete(), item.getNom());
    }

    /** Creation methods */

    /**
     * create service for social reason if not exist
     * @param societe    the social reason from which the service  ...
     * @param serviceName ... is created
     * @return the newly created service
     * @throws CxfAndroidException if a duplicate service was detected
     */
    public AMServiceInfo create(String societe, String serviceName) 
            throws CxfAndroidException {
        AMUtils.logDebug("[AMServiceDS] create");
        try {
            // The duplicate check comes first. The exception thrown below is itself caught by this
            // try and passed through convertToCxfException.
            AMServiceInfo service = getBy(societe, serviceName);
            if (service != null) {
                throw new CxfAndroidException("Duplicated record !");
            } else {
                service = new AMServiceInfo();
                service.setSociete(societe);
                service.setNom(serviceName);
                service.setIsNew(1);
                // The barcode comes from the generated _id, so the row is inserted first. It is
                // then read back to learn the id and updated with the code. For example, prefix
                // "SER" and id 42 give "SER42".
                create(service);
    
                // Reading back by company and name relies on that pair being unique, which only
                // the check above enforces.
                service = getBy(societe, serviceName);
                service.setCodeBarre(prefix + service.getId());
                update(service);
    
                return service;
            }
    
        } catch (Exception e) {
            throw convertToCxfException(e);
        }
    }

    /** Data management specific */

    @Override
    /** Functional overriding used for sorting the list */
    protected String getOrderBy() {
        return SER_SOCIETE + "," + SER_NOM;
    }

    /** DB-level specifics */
    public static String getCreateSQLScript() {
        // The schema has no unique constraint, so duplicate company and name pairs are blocked
        // only in code.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id" + " integer primary key autoincrement, "
                + SER_CB + " TEXT, "
                + SER_NOM + " TEXT, "
                + SER_ISNEW + " INTEGER, "
                + SER_SOCIETE + " TEXT );";
    }
}
