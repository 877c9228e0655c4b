/*
 * Stores users in the am_utilisateurs table by last name and first name, converting between cursor
 * rows, ContentValues and AMUtilisateurInfo for the base data store. Users arrive in three ways.
 * Import lines are parsed by getContentFromImportLine. create(nom, prenom) marks a locally created
 * row as new and derives its barcode from the row id. createOrUpdate merges a record keyed on an
 * external barcode. getBy and getDuplicate both treat the last name and first name pair as a
 * user's identity.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

/** JalreriaAM model layer DataStore for {@see AMUtilisateurInfo}
 * 
 */
public class AMUtilisateurDS extends AMBaseDS<AMUtilisateurInfo> {

    /** Static Fields  **/

    /** Database specifics */
    public static final String TABLE_NAME = "am_utilisateurs";
    public static final String UTI_CB = "uti_cb";
    public static final String UTI_NOM = "uti_nom";
    public static final String UTI_ISNEW = "uti_isNew";
    public static final String UTI_PRENOM = "uti_prenom";
    /**
     * toInfo reads these columns by position, so the order here, the columns written by toValues
     * and the create script must stay aligned.
     */
    private static final String[] allColumns = {"_id", 
        UTI_CB, UTI_NOM, UTI_ISNEW, UTI_PRENOM};
    /** Codebarre generation specifics */
    public static final String PREFIX = "UTI";

    public AMUtilisateurDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, UTI_NOM);
    }

    @Override
    protected AMUtilisateurInfo getNewInstance(){
        return new AMUtilisateurInfo();
    }

    /** Methods for converting info&ds */

    @Override
    protected AMUtilisateurInfo toInfo(Cursor cursor) {
        AMUtilisateurInfo utilisateurInfo = new AMUtilisateurInfo();
        utilisateurInfo.setId(cursor.getInt(0));
        utilisateurInfo.setCodeBarre(cursor.getString(1));
        utilisateurInfo.setNom(cursor.getString(2));
        utilisateurInfo.setIsNew(cursor.getInt(3));
        utilisateurInfo.setPrenom(cursor.getString(4));
        return utilisateurInfo;
    }

    @Override
    protected ContentValues toValues(AMUtilisateurInfo utilisateurInfo) {
        ContentValues values = new ContentValues();
        values.put(UTI_CB, utilisateurInfo.getCodeBarre());
        values.put(UTI_NOM, utilisateurInfo.getNom());
        values.put(UTI_ISNEW, utilisateurInfo.getIsNew());
        values.put(UTI_PRENOM, utilisateurInfo.getPrenom());
        return values;
    }

    @Override
    protected ContentValues getContentFromImportLine(int rowNum, String line) {
        String[] csvLine = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        // Field 0 becomes the barcode, prefixed with UTI only when missing, so "7" gives "UTI7";
        // fields 1 and 2 are last and first name, so a line needs at least three fields.
        values.put(UTI_CB, (csvLine[0].startsWith(PREFIX)) ? csvLine[0] : PREFIX
                + csvLine[0]);
        values.put(UTI_NOM, csvLine[1]);
        values.put(UTI_PRENOM, csvLine[2]);
        // Imported users are stored as not new.
        values.put(UTI_ISNEW, 0);
        return values;
    }

    /** Utility methods */

    /**
     * @param nom 
     * @param prenom
     * @return element specified by given criteria, or null if not found
     * @throws CxfAndroidException if the query failed
     */
    public AMUtilisateurInfo getBy(String nom, String prenom) 
            throws CxfAndroidException {
        AMUtils.logDebug("[AMUtilisateurDS] getBy");
        Cursor mCursor = null;
        AMUtilisateurInfo info = null;

        try {
            // The values are bound as arguments, so names containing quotes need no escaping; the
            // match is an exact comparison of both columns.
            mCursor = database.query(tableName, allColumns, 
                    UTI_NOM + "=? and " + UTI_PRENOM + "=? ",
                    new String[] { nom, prenom}, null, null, null);
    
            // When several rows match, only the first is used, and the finally block closes the
            // cursor on this early return as well.
            if (mCursor.moveToFirst() == false)
                return null;
            info = toInfo(mCursor);
        } catch(Exception e) {
            throw convertToCxfException(e);
        } finally {
            if (mCursor != null)
                mCursor.close();
        }

        return info;
    }


    /** Creation methods */

    /**
     * @param lastname
     * @param firstname
     * @return the newly created AMUtilisateur
     * @throws CxfAndroidException if an AMUtilisateur with given params already exists
     */
    public AMUtilisateurInfo create(String lastname, String firstname) 
            throws CxfAndroidException {
        AMUtils.logDebug("[AMUtilisateurDS] create");
        try {
            // The duplicate test runs before the insert, and the exception thrown here passes
            // through the catch below like any other failure.
            AMUtilisateurInfo utilisateur = getBy(lastname, firstname);
            if (utilisateur != null) {
                throw new CxfAndroidException("Duplicated record !");
            } else {
                utilisateur = new AMUtilisateurInfo();
                utilisateur.setNom(lastname);
                utilisateur.setPrenom(firstname);
                // Marks the user as created locally, which keeps createOrUpdate from overwriting
                // the user later.
                utilisateur.setIsNew(1);
                // The row is inserted without a barcode because the id the barcode depends on is
                // not known yet.
                create(utilisateur);
    
                // Reads the row back by name to learn the id that was assigned.
                utilisateur = getBy(lastname, firstname);
                // The barcode is the prefix followed by the id, so id 42 gives prefix + "42", and
                // the row is then written again.
                utilisateur.setCodeBarre(prefix + utilisateur.getId());
                update(utilisateur);
    
                return utilisateur;
            }
    
        } catch (Exception e) {
            throw convertToCxfException(e);
        }
    }

    /**
     * Creates the user, or updates it if it exists and is not new.
     * @param codeBarre
     * @param nom
     * @param prenom
     * @throws CxfAndroidException
     */
    public void createOrUpdate(String codeBarre, String nom, String prenom)
    throws CxfAndroidException {
        // The lookup uses the barcode only, so a user whose name changed but whose barcode is the
        // same is updated rather than duplicated.
        AMUtilisateurInfo utilisateur = getByField(prefix + "_cb", codeBarre);
        if (utilisateur == null) {
            utilisateur = getNewInstance();
            utilisateur.setCodeBarre(codeBarre);
            utilisateur.setNom(nom);
            utilisateur.setPrenom(prenom);
            // A new record keeps the given barcode as is, without adding the prefix.
            create(utilisateur);
        } else {
            // Users flagged new, such as those made by create(nom, prenom), are left unchanged;
            // otherwise only the names are replaced, never the barcode.
            if (utilisateur.getIsNew() == 0) {
                utilisateur.setNom(nom);
                utilisateur.setPrenom(prenom);
                update(utilisateur);
            }
        }
    }

    @Override
    protected AMUtilisateurInfo getDuplicate( AMUtilisateurInfo item)
    throws CxfAndroidException {
        AMUtils.logDebug("[AMUtilisateurDS] getDuplicate");
        Cursor mCursor = null;
        AMUtilisateurInfo retour = null;
        
        try {
            // Uses the same criteria as getBy, so an item is a duplicate when both its last and
            // first name match an existing row.
            mCursor = database.query(this.tableName, allColumns, 
                    AMUtilisateurDS.UTI_NOM + "=? and " + AMUtilisateurDS.UTI_PRENOM + "=?",
                     new String[]{ item.getNom(), item.getPrenom()},
                    null, null, null);
            if (mCursor.moveToFirst() == false) 
                return null;
            retour = toInfo(mCursor);
        } catch(Exception e) {
            throw convertToCxfException(e);
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
        
        return retour;
    }
    
    /** Data management specific */

    @Override
    /** Functional overriding used for sorting the list */
    protected String getOrderBy() {
        return UTI_NOM + "," + UTI_PRENOM;
    }

    /** DB-level specifics */
    public static String getCreateSQLScript() {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id" + " integer primary key autoincrement, "
                + UTI_CB + " TEXT, "
                + UTI_NOM + " TEXT, "
                + UTI_ISNEW + " INTEGER, "
                + UTI_PRENOM + " TEXT );";
    }
}
