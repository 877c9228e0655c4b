/*
 * Keeps custom attribute values in am_customAttributesValues, each row tied to its owner by a
 * parent code that is LOC or ART followed by the local or article code. The edit methods merge the
 * attribute definitions that apply to an owner with the values already stored. Stored values that
 * still match a definition are reused, missing ones become placeholders with negative ids, and
 * stored values that match no definition are deleted. saveEditList writes the edited list back,
 * while getForParent and copyValuesTo serialise or duplicate an owner's values.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalreria.android.acquityam.utils.CxfAndroidException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AMCustomAttributeValueDS extends AMBaseDS<AMCustomAttributeValueInfo> {

    public static final String TABLE_NAME = "am_customAttributesValues";

    public static final String CUV_CB = "cuv_cb";

    public static final String CUV_NOM = "cuv_nom";

    public static final String CUV_ISNEW = "cuv_isNew";

    public static final String CUV_PARENT_CB = "cuv_parentCB";

    public static final String CUV_VALUE = "cuv_value";

    private static final String[] allColumns = { "_id", CUV_CB,
            CUV_NOM, CUV_ISNEW, CUV_PARENT_CB, CUV_VALUE };

    public static final String PREFIX = "CUV";

    public AMCustomAttributeValueDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, CUV_NOM);
    }

    protected AMCustomAttributeValueInfo getNewInstance() {
        return new AMCustomAttributeValueInfo();
    }

    /**
     * Reads by position in allColumns order. Type and validator are not columns here and stay
     * unset until an edit method copies them from the definition.
     */
    protected AMCustomAttributeValueInfo toInfo(Cursor cursor) {
        AMCustomAttributeValueInfo item = new AMCustomAttributeValueInfo();
        item.setId(cursor.getInt(0));
        item.setCodeBarre(cursor.getString(1));
        item.setNom(cursor.getString(2));
        item.setIsNew(cursor.getInt(3));

        item.setParentCB(cursor.getString(4));
        item.setValue(cursor.getString(5));
        return item;
    }

    protected ContentValues toValues(AMCustomAttributeValueInfo item) {
        ContentValues values = new ContentValues();
        values.put(CUV_CB, item.getCodeBarre());
        values.put(CUV_NOM, item.getNom());
        values.put(CUV_ISNEW, item.getIsNew());

        values.put(CUV_PARENT_CB, item.getParentCB());
        values.put(CUV_VALUE, item.getValue());

        return values;
    }

    public List<AMCustomAttributeValueInfo> getListForParent(int type, String parentBC) throws CxfAndroidException {
        // type 1 designates a local, any other value an article
        String sqlValue = ( ((type==AMInventaireInfo.TYPE_LOCAL)?("LOC"):("ART")) + parentBC);
        // For example, article code 456 is looked up as ART456.
        return getAll(CUV_PARENT_CB, sqlValue);
    }

    /**
     * Builds the edit list for one article. The parent arguments are compared as given with the
     * definitions' cua_parentCB, so they must already carry their prefix, such as GRO12; null ones
     * are skipped.
     */
    public List<AMCustomAttributeValueInfo> getForArticleForEdit(String articleBC, String parentGroupe, String parentFamille, String parentSousFamille, String parentProduit) throws CxfAndroidException {
        AMCustomAttributeDS customAttributeDS = new AMCustomAttributeDS(getContext());
        List<AMCustomAttributeValueInfo> list;
        try {
            // The definitions source gets its own connection, which is closed in the finally block
            // even when a lookup fails.
            customAttributeDS.openDB();

            // Definitions are collected in the order group, family, sub-family, product, then the
            // generic ART ones, and that order is the order of the returned list.
            List<AMCustomAttributeInfo> declaredAttributes = new ArrayList<AMCustomAttributeInfo>();
            if (parentGroupe != null) {
                List<AMCustomAttributeInfo> parentAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, parentGroupe);
                if (parentAttributes != null) {
                    declaredAttributes.addAll(parentAttributes);
                }
            }
            if (parentFamille != null) {
                List<AMCustomAttributeInfo> parentAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, parentFamille);
                if (parentAttributes != null) {
                    declaredAttributes.addAll(parentAttributes);
                }
            }
            if (parentSousFamille != null) {
                List<AMCustomAttributeInfo> parentAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, parentSousFamille);
                if (parentAttributes != null) {
                    declaredAttributes.addAll(parentAttributes);
                }
            }
            if (parentProduit != null) {
                List<AMCustomAttributeInfo> parentAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, parentProduit);
                if (parentAttributes != null) {
                    declaredAttributes.addAll(parentAttributes);
                }
            }
            List<AMCustomAttributeInfo> genericAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, "ART");
            if (genericAttributes != null) {
                declaredAttributes.addAll(genericAttributes);
            }

            list = new ArrayList<AMCustomAttributeValueInfo>();

            List<AMCustomAttributeValueInfo> values = this.getListForParent(AMInventaireInfo.TYPE_ARTICLE, articleBC);
            // Placeholders are numbered -100, -99 and so on, and the negative id tells
            // saveEditList to insert rather than update. The ids stay negative only while no more
            // than 100 placeholders are made.
            int newItemId = -100;
            Iterator<AMCustomAttributeInfo> ite = declaredAttributes.iterator();
            AMCustomAttributeValueInfo valueInfo = null;
            while (ite.hasNext()) {
                AMCustomAttributeInfo declaredAttribute = ite.next();
                boolean found = false;
                if (values != null) {
                    for (int j = 0; j < values.size() && (!found); j++) {
                        valueInfo = values.get(j);
                        // Matching is on the code, ignoring case, because a stored value carries
                        // its definition's code.
                        if (declaredAttribute.getCodeBarre().equalsIgnoreCase(valueInfo.getCodeBarre())) {
                            valueInfo.setType(declaredAttribute.getType());
                            valueInfo.setValidator(declaredAttribute.getValidator());
                            list.add(valueInfo);
                            // Removing the match ends the inner loop through found and leaves
                            // values holding only unmatched rows, which are deleted below.
                            values.remove(valueInfo);
                            found = true;
                        }
                    }
                }
                if (!found) {
                    // With no stored value, a blank placeholder is built with the definition's
                    // code, name, type and validator.
                    valueInfo = new AMCustomAttributeValueInfo();

                    valueInfo.setId(newItemId);
                    valueInfo.setCodeBarre(declaredAttribute.getCodeBarre());
                    valueInfo.setNom(declaredAttribute.getNom());

                    valueInfo.setType(declaredAttribute.getType());
                    valueInfo.setValidator(declaredAttribute.getValidator());
                    // The owner code uses the ART prefix that getListForParent queries, so once
                    // saved this row is found again for the same article.
                    valueInfo.setParentCB("ART" + articleBC);

                    list.add(valueInfo);
                    newItemId++;
                }
            }
            // les reliquats deviennent obsoletes
            if (values != null && values.size()>0) {
                for (AMCustomAttributeValueInfo obsolete : values) {
                    // Rows whose code matches no current definition are deleted from the table
                    // right away, before the user saves.
                    this.delete(obsolete);
                }
            }
        }
        catch (Exception e) {
            // Any failure, including a database error, is rethrown through convertToCxfException.
            throw convertToCxfException(e);
        }
        finally {
            customAttributeDS.closeDB();
        }

        return list;
    }

    /**
     * Runs the same merge as getForArticleForEdit, but for a local: definitions attached to
     * parentGroupe come first, then the generic LOC ones, with placeholders owned by LOC plus the
     * local code.
     */
    public List<AMCustomAttributeValueInfo> getForLocalForEdit(String localBC, String parentGroupe) throws CxfAndroidException {
        AMCustomAttributeDS customAttributeDS = new AMCustomAttributeDS(getContext());
        List<AMCustomAttributeValueInfo> list;
        try {
            customAttributeDS.openDB();

            List<AMCustomAttributeInfo> declaredAttributes = new ArrayList<AMCustomAttributeInfo>();
            if (parentGroupe != null) {
                List<AMCustomAttributeInfo> parentAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, parentGroupe);
                if (parentAttributes != null) {
                    declaredAttributes.addAll(parentAttributes);
                }
            }
            List<AMCustomAttributeInfo> genericAttributes = customAttributeDS.getAll(AMCustomAttributeDS.CUA_PARENT_CB, "LOC");
            if (genericAttributes != null) {
                declaredAttributes.addAll(genericAttributes);
            }

            list = new ArrayList<AMCustomAttributeValueInfo>();

            List<AMCustomAttributeValueInfo> values = this.getListForParent(AMInventaireInfo.TYPE_LOCAL,
                localBC);
            int newItemId = -100;
            Iterator<AMCustomAttributeInfo> ite = declaredAttributes.iterator();
            AMCustomAttributeValueInfo valueInfo = null;
            while (ite.hasNext()) {
                AMCustomAttributeInfo declaredAttribute = ite.next();
                boolean found = false;
                if (values != null) {
                    for (int j = 0; j < values.size() && (!found); j++) {
                        valueInfo = values.get(j);
                        if (declaredAttribute.getCodeBarre().equalsIgnoreCase(valueInfo.getCodeBarre())) {
                            valueInfo.setType(declaredAttribute.getType());
                            valueInfo.setValidator(declaredAttribute.getValidator());
                            list.add(valueInfo);
                            values.remove(valueInfo);
                            found = true;
                        }
                    }
                }
                if (!found) {
                    valueInfo = new AMCustomAttributeValueInfo();

                    valueInfo.setId(newItemId);
                    valueInfo.setCodeBarre(declaredAttribute.getCodeBarre());
                    valueInfo.setNom(declaredAttribute.getNom());

                    valueInfo.setType(declaredAttribute.getType());
                    valueInfo.setValidator(declaredAttribute.getValidator());
                    valueInfo.setParentCB("LOC" + localBC);

                    list.add(valueInfo);
                    newItemId++;
                }
            }
            // les reliquats deviennent obsoletes
            if (values != null && values.size()>0) {
                for (AMCustomAttributeValueInfo obsolete : values) {
                    // As for articles, stored values with no matching definition are deleted at
                    // once.
                    this.delete(obsolete);
                }
            }
        }
        catch (Exception e) {
            throw convertToCxfException(e);
        }
        finally {
            customAttributeDS.closeDB();
        }

        return list;
    }

    /**
     * Negative ids mark placeholders from the edit methods. A value that is null or only spaces
     * counts as empty: an empty placeholder is skipped, and an empty stored value deletes its row,
     * so clearing a field removes it. Non-empty values are inserted or updated.
     */
    public void saveEditList(List<AMCustomAttributeValueInfo> list) throws CxfAndroidException {
        try {
            for (AMCustomAttributeValueInfo item : list) {
              if (item.getId()<0) {
                // new : insert only if a value is set
                if (item.getValue()!=null && item.getValue().trim().length()>0) {
                    this.create(item);
                }
              } else {
                  // existing : update / delete
                  if (item.getValue()!=null && item.getValue().trim().length()>0) {
                      this.update(item);
                  } else {
                      this.delete(item);
                  }
              }
            }
        }
        catch (Exception e) {
            throw convertToCxfException(e);
        }
    }

    public String getForParent(int type, String parentBC) throws CxfAndroidException {
        // Returns null when there are no values. Otherwise pairs are joined with @@ and each code
        // loses its first prefix.length() characters, so codes CUA5 and CUA7 with values 10 and
        // red give "5=10@@7=red" when that length is 3.
        List<AMCustomAttributeValueInfo> list = getListForParent(type, parentBC);
        if (list==null || list.size()==0) {
            return null;
        }

        StringBuilder sbBf = new StringBuilder();
        for (AMCustomAttributeValueInfo item : list) {
            if (sbBf.length() > 0) {
                sbBf.append("@@");
            }
            sbBf.append(item.getCodeBarre().substring(prefix.length()));
            sbBf.append("=");
            sbBf.append(item.getValue());
        }
        return sbBf.toString();
    }

    public void copyValuesTo(int type, String sourceBC, String destinationBC) throws CxfAndroidException {
        // Both owner codes get the same LOC or ART prefix, so copying local 1 to local 2 gives
        // LOC1 and LOC2.
        String sourceSQL = ((type==AMInventaireInfo.TYPE_LOCAL)?("LOC"):("ART")) + sourceBC;
        String destinationSQL = ((type==AMInventaireInfo.TYPE_LOCAL)?("LOC"):("ART")) + destinationBC;
        try {
            // The destination's values are deleted first, so the copy replaces them instead of
            // adding to them.
            database.delete(TABLE_NAME, CUV_PARENT_CB + "=?",
                new String[] { destinationSQL });

            // Reads with the allColumns projection, which is the column order toInfo expects.
            Cursor cursor = database.query(tableName, allColumns, CUV_PARENT_CB + "=?",
                new String[] { sourceSQL }, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AMCustomAttributeValueInfo item = toInfo(cursor);
                // toValues writes no _id, so each insert gets a new autoincrement id; only the
                // owner code changes.
                item.setId(0);
                item.setParentCB(destinationSQL);
                database.insert(tableName, null, toValues(item));
                cursor.moveToNext();
            }
            cursor.close();

        }
        catch (Exception e) {
            throw convertToCxfException(e);
        }
    }

    /**
     * Declares the six columns of allColumns in order; an existing table is kept.
     */
    public static String getCreateSQLScript() {
        StringBuffer sqlBf = new StringBuffer();

        sqlBf.append("CREATE TABLE IF NOT EXISTS ");
        sqlBf.append(TABLE_NAME);
        sqlBf.append(" (");
        sqlBf.append("_id").append(" integer primary key autoincrement, ");
        sqlBf.append(CUV_CB).append(" TEXT, ");
        sqlBf.append(CUV_NOM).append(" TEXT, ");
        sqlBf.append(CUV_ISNEW).append(" INTEGER, ");
        sqlBf.append(CUV_PARENT_CB).append(" TEXT, ");
        sqlBf.append(CUV_VALUE).append(" TEXT ");
        sqlBf.append(");");

        return sqlBf.toString();
    }

}
