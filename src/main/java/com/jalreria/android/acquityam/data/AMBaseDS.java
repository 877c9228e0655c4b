/*
 * Adds the create logic shared by the reference tables to the generic data source. It covers a
 * nom-based duplicate check, creation of locally entered entries whose code comes from the row id,
 * and an import-style createOrUpdate keyed by code. createNew needs the id the database assigns,
 * so it creates the row, reads it back by name, then stores the code.
 */
package com.jalreria.android.acquityam.data;

import android.content.Context;

import com.jalreria.android.acquityam.R;
import com.jalreria.android.acquityam.utils.AMUtils;
import com.jalreria.android.acquityam.utils.CxfAndroidException;

public abstract class AMBaseDS<BaseInfo extends AMBaseInfo> extends AMGenericDS<BaseInfo> {
	public static final String	ID	= "_id";

	public AMBaseDS(final Context context, final String pTblName, final String[] pColumns, final String pPrefix, final String nameField) {
		super(context, pTblName, pColumns, pPrefix, nameField);
	}

	/**
	 * Always looks up by nameField with the object's nom, whatever other fields the object holds.
	 */
	protected BaseInfo getDuplicate(final BaseInfo obj) throws CxfAndroidException {
		// Always check on Nom field
		return getByField(this.nameField, obj.getNom());
	}

	public BaseInfo createNom(final String nom) throws CxfAndroidException {
		final BaseInfo oNew = this.getNewInstance();
		oNew.setNom(nom);
		oNew.setIsNew(1);
		return createNew(oNew);
	}

	public BaseInfo createNew(final BaseInfo oNew) throws CxfAndroidException {
		AMUtils.logDebug("[AMBaseDS] " + this.tableName + " createNew");
		try {
			final BaseInfo duplicate = getDuplicate(oNew);
			// A name already present is refused with err_valExists before anything is written.
			if (duplicate != null)
				throw new CxfAndroidException(R.string.err_valExists);

			oNew.setIsNew(1);
			create(oNew);

			// Id is valued: need to generate the matching CB_Code
			final BaseInfo oNew2 = getDuplicate(oNew);
			// Example: prefix "MAR" and generated id 7 give the code "MAR7".
			oNew2.setCodeBarre(this.prefix + oNew2.getId());
			update(oNew2);
			return oNew2;
		} catch (final Exception e) {
			throw convertToCxfException(e);
		}
	}

	/**
	 * Looks rows up in the column named prefix + "_cb". Unknown codes are created; rows whose
	 * isNew is not 0 keep their local name, and only rows with isNew 0 are renamed.
	 */
	public void createOrUpdate(final String codeBarre, final String libelle) throws CxfAndroidException {
		final BaseInfo obj = getByField(this.prefix + "_cb", codeBarre);
		if (obj == null) {
			final BaseInfo oCreate = this.getNewInstance();
			oCreate.setCodeBarre(codeBarre);
			oCreate.setNom(libelle);
			create(oCreate);
		} else if (obj.getIsNew() == 0) {
			obj.setNom(libelle);
			update(obj);
		}
	}
}
