package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;
import com.jalreria.android.acquityam.utils.CxfAndroidRestClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for one table. Subclasses supply the mapping between row and object, and the import
 * line parser. The database stays null until openDB.
 */
public abstract class AMGenericDS<GenericInfo extends AMGenericInfo>  {

	public static final String ID = BaseColumns._ID;

	protected final String tableName;
	protected final String prefix;
	protected final String nameField;
	protected final String[] allColumns;
	protected DatabaseAM databaseAM;
	protected SQLiteDatabase database;

	/**
	 * Convert Table name to URI used for REST catalogue call and file import
	 * am_districts --> districts
	 * @return URI
	 * @param tableName
	 */
	public static String getRestCatalogueURI(String tableName) {
		// Only a leading "am_" is removed, so "am_districts" becomes "districts" and "districts"
		// stays unchanged.
		if (tableName.startsWith("am_")) {
			return tableName.substring(3);
		}
		else
			return tableName;
	}
	/* static REST call on logon server to get the token
	 */
	public static String logon(String serverURL, String username, String password) throws CxfAndroidException {
		AMUtils.logDebug("[AMGenericDS]  logon start");
		try {
			// Posts the credentials and returns the trimmed response body as the token. Any
			// non-200 code or other failure is rethrown with its message only.
			CxfAndroidRestClient logonClient = new CxfAndroidRestClient(serverURL + "/rest/logon/logon/");
			logonClient.addParam("username", username);
			logonClient.addParam("password", password);
			AMUtils.logDebug("[AMGenericDS] logon before execute");
			logonClient.execute(CxfAndroidRestClient.RequestMethod.POST); 
			AMUtils.logDebug("[AMGenericDS] logon after execute");
			String strResponse = logonClient.getResponse();
			if (logonClient.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new CxfAndroidException(logonClient.getResponse());
			else
				return strResponse.trim();
		} catch (Exception e) {
			throw new CxfAndroidException(e.getMessage());
		} 
	}
	
	public AMGenericDS(Context context, String tableName,
			String[] allColumns, String prefix, String nameField) {
		this.tableName = tableName;
		this.allColumns = allColumns;
		this.prefix = prefix;
		this.nameField = nameField;
		this.databaseAM = DatabaseAM.getInstance(context);
		// Every query method fails until openDB has been called. The resulting exception is
		// wrapped by convertToCxfException.
		this.database = null;
	}

	protected Context getContext() {
		return databaseAM.getContext();
	}
		
	
	protected abstract GenericInfo toInfo(Cursor cursor);
	protected abstract GenericInfo getNewInstance();

	protected abstract ContentValues toValues(GenericInfo t);
	
	/*
	 * open in Write/Update mode
	 */
	public void openDB() throws CxfAndroidException {
		try {
			// Uses the connection shared through DatabaseAM. closeDB does nothing, so DatabaseAM
			// owns the connection's lifetime.
			this.database = databaseAM.getSharedDatabase();
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}
	
	public void closeDB() throws CxfAndroidException {
		//nothing
	}
	
	/**
	 * A CxfAndroidException is passed through unchanged. Any other exception keeps only its
	 * message and loses its type and stack trace.
	 */
	protected CxfAndroidException convertToCxfException (Exception e) {
		if (e instanceof CxfAndroidException)
			return (CxfAndroidException) e;
		return new CxfAndroidException(e.getMessage());
	}
	
	
	public String getRestCatalogueURI() {
        return getRestCatalogueURI(tableName);
	} 
	
	/**
	 * Get the value assigned to key workingPath in Preferences table
	 * or default working path if not found
	 * Return path + "/"
	 * @return working path
	 * @throws CxfAndroidException 
	 */
	protected String getPreferenceWorkingPath() throws CxfAndroidException {
		// Falls back to the app storage directory when the key is absent. Either way a slash is
		// ensured at the end, so "/x/am" becomes "/x/am/".
		String workingPath = getFieldValueAsString("am_preferences", "pre_value", "pre_key", "workingPath");
		if (workingPath == null) {//key not found in table
			workingPath = AMUtils.getAMStorageDir(getContext()).getPath();
		}
		//make sure that the path ends with "/"
		return ( (!workingPath.endsWith("/")) ? workingPath + "/" : workingPath); 
	}

	public GenericInfo getById(long id) throws CxfAndroidException {
		try {
			// The id is appended as a number, so no quoting or binding is needed. Returns null
			// when no row matches.
			Cursor cursor = database.query(tableName, 
					allColumns, ID + " = " + id, null, null, null, null);
			if (!cursor.moveToFirst()) { //not found
				cursor.close();
				return null;
			}
			GenericInfo info = toInfo(cursor);
			cursor.close();
			return info;
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}
	
	public List<GenericInfo> getAll() throws CxfAndroidException {
		return getAll(null, null);
	}

	public List<GenericInfo> getAll(String filterField, String filterValue) throws CxfAndroidException {
		try {
			List<GenericInfo> infos = new ArrayList<>();
			// A null filterField returns all rows. Otherwise the match is case-insensitive through
			// COLLATE NOCASE.
			Cursor cursor = database.query(tableName, allColumns,
					(filterField == null ? "" : filterField + " COLLATE NOCASE=?"),
					(filterField == null ? null : new String[]{filterValue}), null, null, getOrderBy());

			// On an empty result isAfterLast is already true, so the loop is skipped and an empty
			// list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				GenericInfo info = toInfo(cursor);
				infos.add(info);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return infos;
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}
	
	public List<String> getDistinctString(String attribut, String filterField, String filterValue) throws CxfAndroidException {
		try {
			List<String> infos = new ArrayList<>();
			// Prefixing the column with "distinct " produces SELECT DISTINCT. NULL values are
			// excluded and results are sorted by the attribute. The filter here is case-sensitive,
			// unlike getAll.
			Cursor cursor = database.query(tableName, new String[]{"distinct " + attribut},
					attribut + " IS NOT NULL" + (filterField == null ? "" : " AND " + filterField + "=?"),
					(filterField == null ? null : new String[]{filterValue}),							
					null, null, attribut);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String info = cursor.getString(0);
				infos.add(info);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
			return infos;
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}
	
	public int getCount() throws CxfAndroidException {
		return getCount(null, null);
	}
	
	public int getCount(String where, String[] whereValues) throws CxfAndroidException {	
		long count = 0;
		try {
			StringBuffer sql = new StringBuffer("SELECT count(*) FROM ");
			sql.append(tableName);
			if (where != null) {
				sql.append(" WHERE ");
				sql.append(where);
			}
			// The where text is inserted as raw SQL, with placeholders bound from whereValues. The
			// long count is narrowed to int.
			count = DatabaseUtils.longForQuery(database, sql.toString(), whereValues);
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
		return (int) count;
	}
	
	/**
	 * Default sort is by the name field. Subclasses may override it.
	 */
	protected String getOrderBy() {
		return nameField;
	}

	public GenericInfo getByNom(String name) throws CxfAndroidException {
		return getByField(nameField, name);
	}

	public GenericInfo getByField(String fieldName, String value) throws CxfAndroidException {
		// Exact match using the default collation. When several rows match, the first is returned
		// in no defined order.
		return getFirst(fieldName + " = ?", new String[]{value});
	}

	public GenericInfo getFirst(String cond, String[] condValues) throws CxfAndroidException {					
		try {
			Cursor cursor = database.query(tableName, 
					allColumns, cond, condValues, null, null, null);
			
			if (!cursor.moveToFirst()) { //not found
				cursor.close();
				return null;
			}
			GenericInfo info = toInfo(cursor);
			cursor.close();
			return info;
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	public void create(GenericInfo info) throws CxfAndroidException {
		try {
			this.database.insert(tableName, null, toValues(info));
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	public int update(GenericInfo info) throws CxfAndroidException {
		try {
			// Matches on id and returns the number of rows changed, which is 0 when the id is
			// absent.
			return this.database.update(tableName, toValues(info), 			
					ID + " = " + info.getId(), null);
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	public void delete(GenericInfo info) throws CxfAndroidException {
		try {
			this.database.delete(tableName, 
					ID + " = " + info.getId(), null);
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	public void delete(String column, String valueWhereClause) throws CxfAndroidException {
		try {
			// Deletes every row whose column equals the value, not only the first.
			this.database.delete(tableName, 
					column + " = ?", new String[]{valueWhereClause});
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	/**
	 * Return field value as string 
	 * @param tableName
	 * @param fieldName
	 * @param whereColumn
	 * @param whereValue
	 * @return field value
	 * @throws CxfAndroidException
	 */
	protected String getFieldValueAsString(String tableName, String fieldName, String whereColumn, String whereValue) throws CxfAndroidException {
		try {
			// Can read from any table, not only this one. Returns null both when no row matches
			// and when the value is NULL.
			Cursor cursor = this.database.query(tableName, new String[]{fieldName}, 			
					whereColumn + " = ?", new String[]{whereValue}, null, null, null);
			//no record found
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			
			String fieldValue = cursor.getString(0);
			
			// Make sure to close the cursor
			cursor.close();
			return fieldValue;

		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}

	/**
	 * Delete all records and all file attached to these records (photos)
	 * @throws CxfAndroidException
	 */
	public void deleteAll() throws CxfAndroidException {
		try {
			//delete records
			this.database.delete(tableName, null, null);
			//remove photo folder
			File photoDir = AMUtils.getStorageDirForPhotos(getContext(), getRestCatalogueURI());
			if (photoDir.exists())
				deleteAllFilesInDirectory(photoDir);
			
		} catch (Exception e) {
			throw convertToCxfException(e);
		}
	}
	
	/**
	 * Delete all files within Directory
	 * @param dir - the directory
	 */
	protected void deleteAllFilesInDirectory(File dir) {
	    // Only the contents are removed. The directory itself is kept.
	    if (dir.isDirectory()) {
	        File[] children = dir.listFiles();
	        for (File f : children)
	            fileDeleteRecursive(f);
	    }
	}    
	/**
	 * Delete File and children directories
	 * @param fileOrDirectory
	 */
	private void fileDeleteRecursive(File fileOrDirectory) {
	    // Children go first because File.delete fails on a directory that is not empty.
	    if (fileOrDirectory.isDirectory()) {
	        File[] children = fileOrDirectory.listFiles();
	        for (File f : children)
	            fileDeleteRecursive(f);
	    }
	    fileOrDirectory.delete();
	}

	/**
	 * Import items based on csv file
	 * @param progressHandler (mandatory)
	 * @return the import status: 
	 * 1- mandatory to pass the progressHandler in order to track the progress
	 * 2- it is done by incrementing the number of lines read
	 */
	public ImportResult importFile(AMProgressHandler progressHandler) {
		// A null uri means the file "<catalogue URI>.txt" in the reception directory is read.
		return importFile(null, progressHandler);
	}

	public ImportResult importFile(Uri uri, AMProgressHandler progressHandler) {
		return importFile(uri, progressHandler, false); // Par défaut, ne pas supprimer
	}

	public ImportResult importFile(Uri uri, AMProgressHandler progressHandler, boolean deleteBeforeImport) {
		// Without a handler nothing is read and an error result is returned.
		if (progressHandler == null) {
			AMUtils.logError("[AMGenericDS] importFile with NULL progressHandler");
			return new ImportResult(true);
		}

		try (BufferedReader in = createReaderFromUri(uri)) {
			if (in == null) {
				progressHandler.showErrorMessage("Failed to open input stream.");
				return new ImportResult(true);
			}

			progressHandler.setMessage(getContext().getString(R.string.txt_importData));

			// Runs only after the input has opened, so a missing file leaves the table as it was.
			if (deleteBeforeImport) {
				deleteAll();
			}

			progressHandler.increment();
			return readAndImport(in, progressHandler);

		} catch (Exception e) {
			AMUtils.logError("[AMGenericDS] importFile " + e.getMessage());
			progressHandler.showErrorMessage(getContext().getString(R.string.menu_ObjImportFile) + " : " + e.getMessage());
			return new ImportResult(true);
		} finally {
			// done() is called on every path, including errors.
			progressHandler.done();
		}
	}
	/**
	 * Returns the number of inserted rows, or -1 on any error. On the -1 paths done() is not
	 * called; only an error message is shown.
	 */
	public int importNetwork(String serverURL, String accessToken, Map<String, String> additionalParams, AMProgressHandler progressHandler) {
		AMUtils.logDebug("[AMGenericDS] " + tableName + " importNetwork start");
		if (progressHandler == null) {
			AMUtils.logError("[AMGenericDS] " + tableName + " importNetwork with NULL progressHandler ");
			return -1;
		}
		//Connect to REST catalogue (GET)
		int nbOfLines = 0;
		try {

			CxfAndroidRestClient httpClient = new CxfAndroidRestClient(serverURL + "/rest/inventaire/catalogue/" + this.getRestCatalogueURI());

			//Add the optional params
			if (additionalParams != null) {
				for(String key : additionalParams.keySet()) {
					httpClient.addParam(key, additionalParams.get(key));
				}
			}
			httpClient.addParam("token", accessToken);
			AMUtils.logDebug("[AMGenericDS] " + tableName + " importNetwork before getHTTP");
			httpClient.execute(CxfAndroidRestClient.RequestMethod.GET); 
			AMUtils.logDebug("[AMGenericDS] " + tableName + " importNetwork after getHTTP");
			progressHandler.setMessage(getContext().getString(R.string.txt_importData)); //inform user of next phase of process: importing data

			String response = httpClient.getResponse();
			//If http response code indicates error
			if (httpClient.getResponseCode() != HttpURLConnection.HTTP_OK) 
				throw new CxfAndroidException(httpClient.getResponse());
			progressHandler.increment();

			//read response line by line
			// ligne 1 = entete de fichier V<version>,<nb de ligne de donnees> (ex: V1,12)
			String[] lines = TextUtils.split(response, "@\n");
			AMUtils.logDebug("[AMGenericDS] " + tableName + " importNetwork " + lines.length + " lines");
			//check that format and number of lines
			if (!lines[0].startsWith("V")) {
				AMUtils.logError("[AMGenericDS] " + tableName + " importNetwork incorrect format");
				progressHandler.showErrorMessage("Import network " + tableName + " : incorrect format");
				return -1;
			}

			// With header "V1,12", version is 1 and lineCount is 12. A header without a comma
			// throws and returns -1.
			int version = Integer.valueOf(lines[0].substring(1, lines[0].indexOf(','))); 
			int lineCount = Integer.valueOf(lines[0].trim().substring(lines[0].indexOf(',') + 1)); 
			// The declared count must equal all elements after the header, including blank ones
			// that are skipped below.
			if (lineCount != lines.length - 1) {//First line ignored
				AMUtils.logError("[AMGenericDS] " + tableName + " importNetwork incorrect number of lines");
				progressHandler.showErrorMessage("Import network " + tableName + " : Incorrect number of lines");
				return -1;
			}
			// Before inserting data from the file, delete all in table
			deleteAll();
			//Read line by line starting from second line
			for (int i = 1; i < lines.length; i++) { 
				final String line = lines[i];
				progressHandler.increment();
				if ((line != null) && (line.trim().length() > 0)) {
					//insert line into db
					ContentValues values = getContentFromImportLine(version, line.trim());
					if (values != null) {
						// insert returns -1 on failure, and only successful inserts are counted.
						if (database.insert(tableName, null, values) != -1)
							nbOfLines ++;
					}
				}
			}
			
		} catch (Exception e) {
			AMUtils.logError("[AMGenericDS] " + tableName + " importNetwork " + e.getMessage());
			progressHandler.showErrorMessage("Import network " + tableName + " : " + e.getMessage());
			return -1;
		}
		progressHandler.done();
		AMUtils.logDebug("[AMGenericDS] " + tableName + " importNetwork done");
		return nbOfLines;
	}

	/**
	 * Cree un BufferedReader a partir d'une Uri ou d'un fichier local.
	 */
	private BufferedReader createReaderFromUri(Uri uri) throws IOException {
		InputStream inputStream;

		if (uri != null) {
			inputStream = getContext().getContentResolver().openInputStream(uri);
		} else {
			File file = new File(AMUtils.getStorageDirForReception(getContext()), getRestCatalogueURI() + ".txt");
			if (!file.exists()) {
				throw new FileNotFoundException("File not found: " + file.getPath());
			}
			inputStream = new FileInputStream(file);
		}
		return new BufferedReader(new InputStreamReader(inputStream));
	}

	/**
	 * Lit et importe les donnees depuis un BufferedReader.
	 */
	private ImportResult readAndImport(BufferedReader in, AMProgressHandler progressHandler) throws IOException {
		ImportResult importResult = new ImportResult(0, 0, 0);
		String line;

		String headerEntry = in.readLine(); //premiere ligne
		if (headerEntry == null) {
			AMUtils.logError("[AMGenericDS] readAndImport incorrect format");
			progressHandler.showErrorMessage(getContext().getString(R.string.txt_importFileIncorrectFormat));
			return new ImportResult(true); 
		}

		// With header "V2,40", version is 2; the count is ignored here. The first character is
		// skipped whatever it is. A missing comma or a non-number throws, and importFile reports
		// it.
		int version = Integer.valueOf( cleanHeaderLine(headerEntry).substring(1, cleanHeaderLine(headerEntry).indexOf(','))); 
		// lire les donnees par ligne
		while ( (line = in.readLine()) != null) {
			progressHandler.increment();
			String cleanedLine = line.trim();
			if (cleanedLine.isEmpty()) {
				continue;	}

			// Enlever '@' s'il existe
			if (cleanedLine.endsWith("@")) {
						cleanedLine = cleanedLine.substring(0, cleanedLine.length() - 1);
			}

			ContentValues values = getContentFromImportLine(version, cleanedLine);
			// A null result skips the line without counting it as an error.
			if (values != null) {
				// Tenter de mettre a jour
				long rowsAffected = database.update(tableName, values,
						getCodeBarreColumnName(values) + " = ?",
						new String[]{values.getAsString(getCodeBarreColumnName(values))});

				if (rowsAffected > 0) {
					importResult.updated++;
				} else {
					// Si aucune ligne n'est mise a jour, inserer a la place
					if (database.insert(tableName, null, values) > 0) {
						importResult.inserted++;
					} else {
						importResult.nbErrors++;
					}
				}
			}
		}
		return importResult;
	}

	
	private String cleanHeaderLine(String line) {
		String trimedStr = line.trim();
		// strip a leading byte order mark
		if(trimedStr.charAt(0) == '\uFEFF'){
			trimedStr = trimedStr.substring(1);
		}
		return trimedStr;
	}

	/**
	 * Override this method to convert an import line into ContentValues
	 * @return ContentValues generated from line
	 */
	protected ContentValues getContentFromImportLine(int version, String line) {
		// With this default every line is skipped, so a subclass that does not override it imports
		// nothing.
		return null;
	}

	/**
	 * Methode utilitaire pour recuperer dynamiquement le nom de la colonne "CB".
	 * @param values Les valeurs de la ligne.
	 * @return Le nom de la colonne (prefixe_cb).
	 */
	protected String getCodeBarreColumnName(ContentValues values) {
		// The column name comes from the prefix alone, so "FAM" gives "fam_cb" and "GRO" gives
		// "gro_cb". The values are not consulted.
		return prefix.toLowerCase() + "_cb";
	}

}
