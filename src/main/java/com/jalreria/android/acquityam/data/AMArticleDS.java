/*
 * Stores article rows in the am_articles SQLite table and rebuilds the reference tables from them.
 * toInfo and toValues convert between a cursor row, ContentValues and an AMArticleInfo.
 * getContentFromImportLine turns one comma-separated import line into column values, and
 * getCreateSQLScript gives the matching table definition. updateCatalogue reads every stored
 * article, then walks that list once per reference table, passing each distinct code with its name
 * (and, for nested levels, its parent codes) to that table's data source. The column constants,
 * allColumns, the cursor indexes in toInfo and the column order of the create script must stay
 * aligned.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalreria.android.acquityam.utils.AMProgressHandler;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

import java.util.ArrayList;
import java.util.List;

public class AMArticleDS extends AMBaseDS<AMArticleInfo> {

	/**
	 * Prefix handed to AMBaseDS: createNew builds codes from it and the generated id (prefix plus
	 * id), and createOrUpdate looks rows up in the column named prefix + "_cb".
	 */
	public static final String PREFIX = "ART";
	public static final String TABLE_NAME = "am_articles";

	// COLUMNS
	public static final String ART_CODEITEM = "art_codeItem";

	/**
	 * Each reference is stored as a pair of columns, a code (CB) and a name (Nom); updateCatalogue
	 * copies these pairs into the matching reference tables.
	 */
	public static final String ART_SER_CB = "art_serCB";
	public static final String ART_SER_NOM = "art_serNom";

	public static final String ART_UTI_CB = "art_utiCB";
	public static final String ART_UTI_NOM = "art_utiNom";
	public static final String ART_UTI_PRENOM = "art_utiPrenom";

	public static final String ART_GRO_CB = "art_groCB";
	public static final String ART_GRO_NOM = "art_groNom";

	public static final String ART_FAM_CB = "art_famCB";
	public static final String ART_FAM_NOM = "art_famNom";

	public static final String ART_FAS_CB = "art_fasCB";
	public static final String ART_FAS_NOM = "art_fasNom";

	public static final String ART_FAP_CB = "art_fapCB";
	public static final String ART_FAP_NOM = "art_fapNom";

	public static final String ART_ARE_CB = "art_areCB";
	public static final String ART_ARE_NOM = "art_areNom";

	public static final String ART_MAR_CB = "art_marCB";
	public static final String ART_MAR_NOM = "art_marNom";

	public static final String ART_MOD_CB = "art_modCB";
	public static final String ART_MOD_NOM = "art_modNom";

	public static final String ART_CODEINTERNE = "art_codeInterne";
	public static final String ART_NUMSERIE = "art_numSerie";
	public static final String ART_NUMREGROUP = "art_numRegroup";

	/**
	 * The three dimensions are DOUBLE columns in the table; these six columns are only filled from
	 * import lines of version 4 or later.
	 */
	public static final String ART_LARGEUR = "art_largeur";
	public static final String ART_LONGUEUR = "art_longueur";
	public static final String ART_HAUTEUR = "art_hauteur";
	public static final String ART_MATIERE = "art_matiere";
	public static final String ART_COULEUR = "art_couleur";
	public static final String ART_LIBELLE = "art_libelle";

	/**
	 * The order matters: toInfo reads cursor positions 0 to 29 in exactly this order, with ID at 0
	 * and ART_LIBELLE at 29.
	 */
	private static final String[] allColumns = { ID, ART_CODEITEM, ART_SER_CB, ART_SER_NOM, ART_UTI_CB, ART_UTI_NOM,
			ART_UTI_PRENOM, ART_GRO_CB, ART_GRO_NOM, ART_FAM_CB, ART_FAM_NOM, ART_FAS_CB, ART_FAS_NOM, ART_FAP_CB,
			ART_FAP_NOM,

			ART_ARE_CB, ART_ARE_NOM, ART_MAR_CB, ART_MAR_NOM, ART_MOD_CB, ART_MOD_NOM, ART_CODEINTERNE, ART_NUMSERIE,
			ART_NUMREGROUP,
			ART_LARGEUR, ART_LONGUEUR, ART_HAUTEUR, ART_MATIERE, ART_COULEUR, ART_LIBELLE };

	public AMArticleDS(final Context context) {
		// ART_CODEITEM is passed as the name field, so the nom-based duplicate lookup in
		// AMBaseDS.getDuplicate searches the item-code column with the object's getNom() value.
		super(context, AMArticleDS.TABLE_NAME, allColumns, PREFIX, ART_CODEITEM);
	}

	@Override
	protected AMArticleInfo getNewInstance() {
		return new AMArticleInfo();
	}

	/**
	 * Reads by position, where each index is the column's place in allColumns, so adding or moving
	 * a column means shifting these indexes as well.
	 */
	@Override
	protected AMArticleInfo toInfo(final Cursor cursor) {
		final AMArticleInfo art = new AMArticleInfo();
		art.setId(cursor.getInt(0));
		art.setCodeItem(cursor.getString(1));
		art.setSerCB(cursor.getString(2));
		art.setSerNom(cursor.getString(3));
		art.setUtiCB(cursor.getString(4));
		art.setUtiNom(cursor.getString(5));
		art.setUtiPrenom(cursor.getString(6));
		art.setGroCB(cursor.getString(7));
		art.setGroNom(cursor.getString(8));
		art.setFamCB(cursor.getString(9));
		art.setFamNom(cursor.getString(10));
		art.setFasCB(cursor.getString(11));
		art.setFasNom(cursor.getString(12));
		art.setFapCB(cursor.getString(13));
		art.setFapNom(cursor.getString(14));
		art.setAreCB(cursor.getString(15));
		art.setAreNom(cursor.getString(16));
		art.setMarCB(cursor.getString(17));
		art.setMarNom(cursor.getString(18));
		art.setModCB(cursor.getString(19));
		art.setModNom(cursor.getString(20));
		art.setCodeInterne(cursor.getString(21));
		art.setNumSerie(cursor.getString(22));
		art.setNumRegroup(cursor.getString(23));

		// Positions 24 to 26 are the DOUBLE dimension columns, read with getDouble and boxed into
		// the Double fields of the info object.
		art.setLargeur(cursor.getDouble(24));
		art.setLongueur(cursor.getDouble(25));
		art.setHauteur(cursor.getDouble(26));
		art.setMatiere(cursor.getString(27));
		art.setCouleur(cursor.getString(28));
		art.setLibelle(cursor.getString(29));

		return art;
	}

	/**
	 * _id is not put, so the map carries only the data columns; a getter that returns null stores
	 * a null value for its column.
	 */
	@Override
	protected ContentValues toValues(final AMArticleInfo obj) {
		final ContentValues values = new ContentValues();
		values.put(ART_CODEITEM, obj.getCodeItem());

		values.put(ART_SER_CB, obj.getSerCB());
		values.put(ART_SER_NOM, obj.getSerNom());

		values.put(ART_UTI_CB, obj.getUtiCB());
		values.put(ART_UTI_NOM, obj.getUtiNom());
		values.put(ART_UTI_PRENOM, obj.getUtiPrenom());

		values.put(ART_GRO_CB, obj.getGroCB());
		values.put(ART_GRO_NOM, obj.getGroNom());

		values.put(ART_FAM_CB, obj.getFamCB());
		values.put(ART_FAM_NOM, obj.getFamNom());

		values.put(ART_FAS_CB, obj.getFasCB());
		values.put(ART_FAS_NOM, obj.getFasNom());

		values.put(ART_FAP_CB, obj.getFapCB());
		values.put(ART_FAP_NOM, obj.getFapNom());

		values.put(ART_ARE_CB, obj.getAreCB());
		values.put(ART_ARE_NOM, obj.getAreNom());

		values.put(ART_MAR_CB, obj.getMarCB());
		values.put(ART_MAR_NOM, obj.getMarNom());

		values.put(ART_MOD_CB, obj.getModCB());
		values.put(ART_MOD_NOM, obj.getModNom());

		values.put(ART_CODEINTERNE, obj.getCodeInterne());
		values.put(ART_NUMSERIE, obj.getNumSerie());
		values.put(ART_NUMREGROUP, obj.getNumRegroup());

		values.put(ART_LARGEUR, obj.getLargeur());
		values.put(ART_LONGUEUR, obj.getLongueur());
		values.put(ART_HAUTEUR, obj.getHauteur());
		values.put(ART_MATIERE, obj.getMatiere());
		values.put(ART_COULEUR, obj.getCouleur());
		values.put(ART_LIBELLE, obj.getLibelle());
		return values;
	}

	/**
	 * Field positions in the line are fixed: 0 is the item code, 1 to 19 hold the code and name
	 * pairs, 20 to 22 the internal code, serial and grouping numbers, and 23 to 28 the version 4
	 * extras. A line with too few fields throws ArrayIndexOutOfBoundsException at the first
	 * missing index.
	 */
	@Override
	protected ContentValues getContentFromImportLine(final int version, final String line) {
		final String[] cols = TextUtils.split(line, ",");
		final ContentValues values = new ContentValues();
		values.put(ART_CODEITEM, cols[0]);

		// Code fields get their table prefix unless they are empty or already carry it: "12"
		// becomes "SER12", "SER12" stays as is, and an empty field stays empty so no bare prefix
		// is stored.
		values.put(ART_SER_CB, (cols[1].length() == 0 || cols[1].startsWith("SER") ? cols[1] : "SER" + cols[1]));
		values.put(ART_SER_NOM, cols[2]);

		values.put(ART_UTI_CB, (cols[3].length() == 0 || cols[3].startsWith("UTI") ? cols[3] : "UTI" + cols[3]));
		values.put(ART_UTI_NOM, cols[4]);
		values.put(ART_UTI_PRENOM, cols[5]);

		values.put(ART_GRO_CB, (cols[6].length() == 0 || cols[6].startsWith("GRO") ? cols[6] : "GRO" + cols[6]));
		values.put(ART_GRO_NOM, cols[7]);

		values.put(ART_FAM_CB, (cols[8].length() == 0 || cols[8].startsWith("FAM") ? cols[8] : "FAM" + cols[8]));
		values.put(ART_FAM_NOM, cols[9]);

		values.put(ART_FAS_CB, (cols[10].length() == 0 || cols[10].startsWith("FAS") ? cols[10] : "FAS" + cols[10]));
		values.put(ART_FAS_NOM, cols[11]);

		values.put(ART_FAP_CB, (cols[12].length() == 0 || cols[12].startsWith("FAP") ? cols[12] : "FAP" + cols[12]));
		values.put(ART_FAP_NOM, cols[13]);

		values.put(ART_ARE_CB, (cols[14].length() == 0 || cols[14].startsWith("ARE") ? cols[14] : "ARE" + cols[14]));
		values.put(ART_ARE_NOM, cols[15]);

		values.put(ART_MAR_CB, (cols[16].length() == 0 || cols[16].startsWith("MAR") ? cols[16] : "MAR" + cols[16]));
		values.put(ART_MAR_NOM, cols[17]);

		values.put(ART_MOD_CB, (cols[18].length() == 0 || cols[18].startsWith("MOD") ? cols[18] : "MOD" + cols[18]));
		values.put(ART_MOD_NOM, cols[19]);

		values.put(ART_CODEINTERNE, cols[20]);
		values.put(ART_NUMSERIE, cols[21]);
		values.put(ART_NUMREGROUP, cols[22]);

		// Dimension and description columns are only present from version 4 on
		if (version >= 4) {
			// The dimensions are put as the raw field text. For older versions these keys are left
			// out of the map entirely rather than set to null.
			values.put(ART_LARGEUR, cols[23]);
			values.put(ART_LONGUEUR, cols[24]);
			values.put(ART_HAUTEUR, cols[25]);
			values.put(ART_MATIERE, cols[26]);
			values.put(ART_COULEUR, cols[27]);
			values.put(ART_LIBELLE, cols[28]);
		}

		return values;
	}

	@Override
	protected String getCodeBarreColumnName(ContentValues values) {
		return ART_CODEITEM;
	}

	/**
	 * Progress advances ten times, once for reading articles and once per reference table, in the
	 * fixed order services, utilisateurs, groupes, familles, sous-familles, produits, etats,
	 * marques, modeles. done() is reached only when every pass finishes; an exception in any pass
	 * skips the later passes and is reported through showErrorMessage instead.
	 */
	public void updateCatalogue(final AMProgressHandler progressHandler) {
		AMUtils.logDebug("[AMArticleDS] updateCatalogue start");
		// Without a handler the method logs and returns before touching any data.
		if (progressHandler == null) {
			AMUtils.logError("[AMArticleDS] updateCatalogue with NULL progressHandler ");
			return;
		}
		try {
			progressHandler.increment();
			progressHandler.setMessage("Reading articles...");
			// The article list is loaded once and reused by all nine passes, so articles changed
			// while the passes run are not seen.
			final List<AMArticleInfo> articles = getAll();
			// Holds the codes already sent to the current table and is cleared before each pass.
			// Only the first article carrying a given code decides the name passed on; later
			// articles with the same code but a different name are skipped. contains is a linear
			// search, so a pass can make up to n squared comparisons for n articles.
			final List<String> cbList = new ArrayList<String>();

			progressHandler.increment();
			progressHandler.setMessage("Updating services...");
			cbList.clear();
			final AMServiceDS serDS = new AMServiceDS(getContext());
			try {
				serDS.openDB();
				for (final AMArticleInfo art : articles) {
					// Codes that AMUtils.isValeurVide reports as empty are not sent, so articles
					// without a service add nothing here.
					if (!AMUtils.isValeurVide(art.getSerCB()) && !cbList.contains(art.getSerCB())) {
						// The two-argument createOrUpdate of AMBaseDS creates the row when the
						// code is unknown and renames it only when its isNew flag is 0.
						serDS.createOrUpdate(art.getSerCB(), art.getSerNom());
						cbList.add(art.getSerCB());
					}
				}
			} finally {
				// Closing sits in finally so the database is released even when createOrUpdate
				// throws; a failure while closing is swallowed so it neither hides the original
				// exception nor stops the next pass.
				try {
					serDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating utilisateurs...");
			cbList.clear();
			final AMUtilisateurDS utiDS = new AMUtilisateurDS(getContext());
			try {
				utiDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getUtiCB()) && !cbList.contains(art.getUtiCB())) {
						// Utilisateurs also carry the first name alongside the code and name.
						utiDS.createOrUpdate(art.getUtiCB(), art.getUtiNom(), art.getUtiPrenom());
						cbList.add(art.getUtiCB());
					}
				}
			} finally {
				try {
					utiDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}
			progressHandler.increment();
			progressHandler.setMessage("Updating groupes...");
			cbList.clear();
			final AMGroupeDS groDS = new AMGroupeDS(getContext());
			try {
				groDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getGroCB()) && !cbList.contains(art.getGroCB())) {
						groDS.createOrUpdate(art.getGroCB(), art.getGroNom());
						cbList.add(art.getGroCB());
					}
				}
			} finally {
				try {
					groDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating familles...");
			cbList.clear();
			final AMFamilleDS famDS = new AMFamilleDS(getContext());
			try {
				famDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getFamCB()) && !cbList.contains(art.getFamCB())) {
						// Familles are sent with their groupe code and name as parent, taken from
						// the first article that used that family code.
						famDS.createOrUpdate(art.getGroCB(), art.getGroNom(), art.getFamCB(), art.getFamNom());
						cbList.add(art.getFamCB());
					}
				}
			} finally {
				try {
					famDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating sousfamilles...");
			cbList.clear();
			final AMSousFamilleDS sfaDS = new AMSousFamilleDS(getContext());
			try {
				sfaDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getFasCB()) && !cbList.contains(art.getFasCB())) {
						// Sous-familles carry both upper levels, groupe and famille, from the same
						// article.
						sfaDS.createOrUpdate(art.getGroCB(), art.getGroNom(), art.getFamCB(), art.getFamNom(), art.getFasCB(), art.getFasNom());
						cbList.add(art.getFasCB());
					}
				}
			} finally {
				try {
					sfaDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating produits...");
			cbList.clear();
			final AMProduitDS fapDS = new AMProduitDS(getContext());
			try {
				fapDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getFapCB()) && !cbList.contains(art.getFapCB())) {
						// Produits carry all three upper levels, groupe, famille and sous-famille,
						// with their names.
						fapDS.createOrUpdate(art.getGroCB(), art.getGroNom(), art.getFamCB(), art.getFamNom(), art.getFasCB(), art.getFasNom(),
								art.getFapCB(), art.getFapNom());
						cbList.add(art.getFapCB());
					}
				}
			} finally {
				try {
					fapDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating etats...");
			cbList.clear();
			final AMEtatDS areDS = new AMEtatDS(getContext());
			try {
				areDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getAreCB()) && !cbList.contains(art.getAreCB())) {
						areDS.createOrUpdate(art.getAreCB(), art.getAreNom());
						cbList.add(art.getAreCB());
					}
				}
			} finally {
				try {
					areDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating marques...");
			cbList.clear();
			final AMMarqueDS marDS = new AMMarqueDS(getContext());
			try {
				marDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getMarCB()) && !cbList.contains(art.getMarCB())) {
						marDS.createOrUpdate(art.getMarCB(), art.getMarNom());
						cbList.add(art.getMarCB());
					}
				}
			} finally {
				try {
					marDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

			progressHandler.increment();
			progressHandler.setMessage("Updating modeles...");
			cbList.clear();
			final AMModeleDS modDS = new AMModeleDS(getContext());
			try {
				modDS.openDB();
				for (final AMArticleInfo art : articles) {
					if (!AMUtils.isValeurVide(art.getModCB()) && !cbList.contains(art.getModCB())) {
						// Modeles are sent with their marque code and name as parent.
						modDS.createOrUpdate(art.getMarCB(), art.getMarNom(), art.getModCB(), art.getModNom());
						cbList.add(art.getModCB());
					}
				}
			} finally {
				try {
					modDS.closeDB();
				} catch (final CxfAndroidException e) {
				}
			}

		} catch (final Exception e) {
			// The caught message goes to both the log and the handler; the return keeps done()
			// from being called after a failure.
			AMUtils.logError("[AMArticleDS] updateCatalogue " + e.getMessage());
			progressHandler.showErrorMessage("[AMArticleDS] updateCatalogue " + e.getMessage());
			return;
		}
		progressHandler.done();
		AMUtils.logDebug("[AMArticleDS] updateCatalogue done");
	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table as it is. Columns follow the same order
	 * as allColumns, and the literal _id matches the ID constant.
	 */
	public static String getCreateSQLScript() {
		final StringBuilder sbSQL = new StringBuilder();
		sbSQL.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
		sbSQL.append("_id integer primary key autoincrement, ");
		sbSQL.append(ART_CODEITEM).append(" TEXT, ");

		sbSQL.append(ART_SER_CB).append(" TEXT, ");
		sbSQL.append(ART_SER_NOM).append(" TEXT, ");

		sbSQL.append(ART_UTI_CB).append(" TEXT, ");
		sbSQL.append(ART_UTI_NOM).append(" TEXT, ");
		sbSQL.append(ART_UTI_PRENOM).append(" TEXT, ");

		sbSQL.append(ART_GRO_CB).append(" TEXT, ");
		sbSQL.append(ART_GRO_NOM).append(" TEXT, ");

		sbSQL.append(ART_FAM_CB).append(" TEXT, ");
		sbSQL.append(ART_FAM_NOM).append(" TEXT, ");

		sbSQL.append(ART_FAS_CB).append(" TEXT, ");
		sbSQL.append(ART_FAS_NOM).append(" TEXT, ");

		sbSQL.append(ART_FAP_CB).append(" TEXT, ");
		sbSQL.append(ART_FAP_NOM).append(" TEXT, ");

		sbSQL.append(ART_ARE_CB).append(" TEXT, ");
		sbSQL.append(ART_ARE_NOM).append(" TEXT, ");

		sbSQL.append(ART_MAR_CB).append(" TEXT, ");
		sbSQL.append(ART_MAR_NOM).append(" TEXT, ");

		sbSQL.append(ART_MOD_CB).append(" TEXT, ");
		sbSQL.append(ART_MOD_NOM).append(" TEXT, ");

		sbSQL.append(ART_CODEINTERNE).append(" TEXT, ");
		sbSQL.append(ART_NUMSERIE).append(" TEXT, ");
		sbSQL.append(ART_NUMREGROUP).append(" TEXT, ");

		sbSQL.append(ART_LARGEUR).append(" DOUBLE, ");
		sbSQL.append(ART_LONGUEUR).append(" DOUBLE, ");
		sbSQL.append(ART_HAUTEUR).append(" DOUBLE, ");
		sbSQL.append(ART_MATIERE).append(" TEXT, ");
		sbSQL.append(ART_COULEUR).append(" TEXT, ");
		// The last column has no trailing comma before the closing parenthesis.
		sbSQL.append(ART_LIBELLE).append(" TEXT  ");

		sbSQL.append(")");
		return sbSQL.toString();
	}
}
