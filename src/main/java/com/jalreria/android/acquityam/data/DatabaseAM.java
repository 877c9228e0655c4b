/*
 * Owns the app's SQLite file through one helper instance. On first open it creates every catalogue
 * table, and when the stored version is older it rebuilds or adds tables step by step. It can also
 * hand out one long-lived writable connection: getSharedDatabase caches it in a field that
 * executeUpdateIfNecessary and importReception check so they leave it open. importReception
 * refills a custom-attribute table from a bundled XML resource and reports progress through empty
 * Handler messages.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.utils.AMUtils;

import org.xmlpull.v1.XmlPullParser;

// Gere les créations / mises à jour de la base
public class DatabaseAM extends SQLiteOpenHelper {
	/**
	 * Raising DATABASE_VERSION makes the next open of an existing file call onUpgrade with the
	 * stored number as oldVersion.
	 */
	private static final String DATABASE_FILENAME = "cxDbAM.db";
	private static final int DATABASE_VERSION = 13;

	protected Context dbContext;
	/**
	 * Null until getSharedDatabase opens it. No method here closes it, and the other methods close
	 * their connection only while this is still null.
	 */
	private SQLiteDatabase database = null;
	private static DatabaseAM dbInstance;

	public DatabaseAM(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		this.dbContext = context;
	}

	/**
	 * Returns the first helper ever built, so the context given on any later call is ignored.
	 */
	public static DatabaseAM getInstance(Context cx) {
		if (dbInstance != null)
			return dbInstance;

		AMUtils.logDebug("[DatabaseAM] create new instance");
		dbInstance = new DatabaseAM(cx, DATABASE_FILENAME, null, DATABASE_VERSION);
		return dbInstance;
	}

	public Context getContext() {

		return dbContext;
	}

	/**
	 * Opening a writable database is what makes SQLiteOpenHelper run onCreate or onUpgrade. The
	 * connection is closed at once because only that side effect is wanted, unless it is the one
	 * already shared through getSharedDatabase.
	 */
	public void executeUpdateIfNecessary() {
		AMUtils.logDebug("[DatabaseAM] executeUpdateIfNecessary to force upgrade");
		SQLiteDatabase db = getWritableDatabase();
		if (database == null)
			db.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		AMUtils.logDebug("[DatabaseAM] onCreate");
		createDatabase(db);
	}

	/**
	 * When run from onCreate, SQLiteOpenHelper wraps these scripts in one transaction, so an error
	 * in any of them leaves no partial schema stored.
	 */
	public void createDatabase(SQLiteDatabase db) {
		db.execSQL(AMSocieteDS.getCreateSQLScript());
		db.execSQL(AMBatimentDS.getCreateSQLScript());
		db.execSQL(AMLocalTypeDS.getCreateSQLScript());
		db.execSQL(AMLocalDS.getCreateSQLScript());
		db.execSQL(AMEtatDS.getCreateSQLScript());
		db.execSQL(AMMarqueDS.getCreateSQLScript());
		db.execSQL(AMModeleDS.getCreateSQLScript());
		db.execSQL(AMServiceDS.getCreateSQLScript());
		db.execSQL(AMUtilisateurDS.getCreateSQLScript());
		db.execSQL(AMGroupeDS.getCreateSQLScript());
		db.execSQL(AMFamilleDS.getCreateSQLScript());
		db.execSQL(AMSousFamilleDS.getCreateSQLScript());
		db.execSQL(AMProduitDS.getCreateSQLScript());
		db.execSQL(AMCustomAttributeDS.getCreateSQLScript());
		db.execSQL(AMCustomAttributeValueDS.getCreateSQLScript());
		db.execSQL(AMInventaireDS.getCreateSQLScript());
		db.execSQL(AMInventaireCampagneDS.getCreateSQLScript());
		db.execSQL(AMArticleDS.getCreateSQLScript());
		db.execSQL(AMPreferenceDS.getCreateSQLScript());
	}

	/**
	 * IF EXISTS makes a missing table no error, but nothing is recreated here, so createDatabase
	 * must run before these tables are used again.
	 */
	public void dropCatalogueTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS am_societes");
		db.execSQL("DROP TABLE IF EXISTS am_batiments");
		db.execSQL("DROP TABLE IF EXISTS am_localTypes");
		db.execSQL("DROP TABLE IF EXISTS am_locaux");
		db.execSQL("DROP TABLE IF EXISTS am_articleEtats");
		db.execSQL("DROP TABLE IF EXISTS am_marques");
		db.execSQL("DROP TABLE IF EXISTS am_modeles");
		db.execSQL("DROP TABLE IF EXISTS am_services");
		db.execSQL("DROP TABLE IF EXISTS am_utilisateurs");
		db.execSQL("DROP TABLE IF EXISTS am_groupes");
		db.execSQL("DROP TABLE IF EXISTS am_familles");
		db.execSQL("DROP TABLE IF EXISTS am_sousFamilles");
		db.execSQL("DROP TABLE IF EXISTS am_produits");
		db.execSQL("DROP TABLE IF EXISTS am_customAttributes");
		db.execSQL("DROP TABLE IF EXISTS am_customAttributesValues");
		db.execSQL("DROP TABLE IF EXISTS am_inventaire");
		db.execSQL("DROP TABLE IF EXISTS am_inventaireCampagnes");
		db.execSQL("DROP TABLE IF EXISTS am_articles");
	}

	/**
	 * The blocks are cumulative: every block whose bound is at or above oldVersion runs, oldest
	 * first. With DATABASE_VERSION 13 this only sees oldVersion 12 or lower, so the last two
	 * blocks run on every upgrade. For example, oldVersion 9 runs the blocks for 9, 10, 12 and 13,
	 * recreating am_modeles once, am_locaux once, am_articles twice and am_inventaire three times.
	 * Each dropped table loses its rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AMUtils.logDebug("[DatabaseAM] onUpgrade");

		if (oldVersion <= 1) {
			db.execSQL(AMInventaireCampagneDS.getCreateSQLScript());
		}
		if (oldVersion <= 2) {
			db.execSQL("DROP TABLE IF EXISTS am_familles");
			db.execSQL("DROP TABLE IF EXISTS am_sousFamilles");
			db.execSQL("DROP TABLE IF EXISTS am_produits");
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");

			db.execSQL(AMGroupeDS.getCreateSQLScript());
			db.execSQL(AMFamilleDS.getCreateSQLScript());
			db.execSQL(AMSousFamilleDS.getCreateSQLScript());
			db.execSQL(AMProduitDS.getCreateSQLScript());
			db.execSQL(AMInventaireDS.getCreateSQLScript());
		}
		if (oldVersion <= 3) {
			db.execSQL(AMArticleDS.getCreateSQLScript());
		}
		if (oldVersion <= 4) {
            db.execSQL(AMPreferenceDS.getCreateSQLScript());
        }
		if (oldVersion <= 5) {
			db.execSQL("DROP TABLE IF EXISTS am_articles");
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");

			db.execSQL(AMArticleDS.getCreateSQLScript());
			db.execSQL(AMInventaireDS.getCreateSQLScript());
		}
		if (oldVersion <= 6) {
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");

			db.execSQL(AMInventaireDS.getCreateSQLScript());
		}
		if (oldVersion <= 7) {
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");

			db.execSQL(AMInventaireDS.getCreateSQLScript());
		}
		if (oldVersion <= 8) {
			db.execSQL("DROP TABLE IF EXISTS am_customAttributes");
			db.execSQL(AMCustomAttributeDS.getCreateSQLScript());
		}
		if (oldVersion <= 9) {
			db.execSQL("DROP TABLE IF EXISTS am_modeles");
			db.execSQL("DROP TABLE IF EXISTS am_articles");
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");
			db.execSQL(AMModeleDS.getCreateSQLScript());
			db.execSQL(AMArticleDS.getCreateSQLScript());
			db.execSQL(AMInventaireDS.getCreateSQLScript());
		}
		if (oldVersion <= 10) {

			db.execSQL("DROP TABLE IF EXISTS am_locaux");
			db.execSQL(AMLocalDS.getCreateSQLScript());
		}
		if (oldVersion <= 12) {
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");
			db.execSQL(AMInventaireDS.getCreateSQLScript());
		}
		if (oldVersion <= 13) {
			db.execSQL("DROP TABLE IF EXISTS am_inventaire");
			db.execSQL("DROP TABLE IF EXISTS am_articles");
			db.execSQL(AMInventaireDS.getCreateSQLScript());
			db.execSQL(AMArticleDS.getCreateSQLScript());
		}
	}

	/**
	 * Synchronized so that two first callers cannot each open and store their own connection;
	 * later calls return the cached object.
	 */
	public synchronized SQLiteDatabase getSharedDatabase() {
		if (database == null) {
			AMUtils.logDebug("[DatabaseAM] create new SQLiteDatabase");
			database = getWritableDatabase();
		}
		return database;
	}

	/**
	 * Each empty message marks one step: one at the start, one after the clear, one per inserted
	 * row and one at the end. So n rows give n + 3 messages when nothing fails.
	 */
	public void importReception(Resources res, Handler handler) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage());
		}

		/*
		 * Open our database
		 */
		SQLiteDatabase db = getWritableDatabase();
		db.setLockingEnabled(false);

		// A failure while clearing, parsing or inserting is only logged. Rows inserted before it
		// stay, since no transaction wraps them, and the final message and close still run.
		try {
			/*
			 * caracteristiques
			 */
			db.delete("tab_custom_attrib", null, null);
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage());
			}

			// Walks the whole document but acts only on caracteristique start tags; parser.next()
			// at the bottom advances past every event, text and end tags included.
			XmlPullParser parser = res.getXml(R.xml.caract_famille);
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("caracteristique")) {
						ContentValues values = new ContentValues();

						// Attributes are read by position, not by name, so the XML must list them
						// in the order name, type, famille.
						values.put("name", parser.getAttributeValue(0));
						values.put("type", parser.getAttributeValue(1));
						values.put("famille", parser.getAttributeValue(2));

						db.insert("tab_custom_attrib", null, values);
						if (handler != null) {
							handler.sendMessage(handler.obtainMessage());
						}
					}
				}
				parser.next();
			}
		} catch (Exception e) {
			AMUtils.logInfo("Erreur = " + e.getMessage());
		}
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage());
		}

		// The connection shared through getSharedDatabase is the same object, so it stays open.
		if (database == null)
			db.close();
	}

}
