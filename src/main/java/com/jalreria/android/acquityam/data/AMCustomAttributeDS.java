/*
 * Stores custom attribute definitions in am_customAttributes. Each definition has a code, a name,
 * the kind of object it applies to, the parent it is attached to, a value type and an optional
 * validator. Catalogue import parses a comma-separated line, pulls a JSON validator block out of
 * it, and derives a prefixed parent code from the object and parent types. toInfo and toValues map
 * rows to AMCustomAttributeInfo and back. AMCustomAttributeValueDS reads these definitions by
 * parent code when it builds edit lists.
 */
package com.jalreria.android.acquityam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMCustomAttributeDS extends AMBaseDS<AMCustomAttributeInfo> {

    public static final String TABLE_NAME = "am_customAttributes";

    public static final String CUA_CB = "cua_cb";

    public static final String CUA_NOM = "cua_nom";

    public static final String CUA_ISNEW = "cua_isNew";

    public static final String CUA_OBJECT_NAME = "cua_objectName";

    public static final String CUA_PARENT_TYPE = "cua_parentType";

    public static final String CUA_PARENT_NAME = "cua_parentName";

    public static final String CUA_PARENT_CB = "cua_parentCB";

    public static final String CUA_TYPE = "cua_type";

    public static final String CUA_VALIDATOR = "cua_validator";

    private static final String[] allColumns = { "_id", CUA_CB,
            CUA_NOM, CUA_ISNEW, CUA_OBJECT_NAME, CUA_PARENT_TYPE, CUA_PARENT_NAME,
            CUA_PARENT_CB, CUA_TYPE, CUA_VALIDATOR };

    public static final String PREFIX = "CUA";

    public AMCustomAttributeDS(Context context) {
        super(context, TABLE_NAME, allColumns, PREFIX, CUA_NOM);
    }

    protected AMCustomAttributeInfo getNewInstance() {
        return new AMCustomAttributeInfo();
    }

    /**
     * Indexes 0 to 9 follow allColumns; the type column is read as an int code matching the
     * AMCustomAttributeInfo TYPE_ constants.
     */
    protected AMCustomAttributeInfo toInfo(Cursor cursor) {
        AMCustomAttributeInfo item = new AMCustomAttributeInfo();
        item.setId(cursor.getInt(0));
        item.setCodeBarre(cursor.getString(1));
        item.setNom(cursor.getString(2));
        item.setIsNew(cursor.getInt(3));
        item.setObjectName(cursor.getString(4));
        item.setParentType(cursor.getString(5));
        item.setParentName(cursor.getString(6));

        item.setParentCB(cursor.getString(7));
        item.setType(cursor.getInt(8));
        item.setValidator(cursor.getString(9));
        return item;
    }

    protected ContentValues toValues(AMCustomAttributeInfo item) {
        ContentValues values = new ContentValues();
        values.put(CUA_CB, item.getCodeBarre());
        values.put(CUA_NOM, item.getNom());
        values.put(CUA_ISNEW, item.getIsNew());

        values.put(CUA_OBJECT_NAME, item.getObjectName());
        values.put(CUA_PARENT_TYPE, item.getParentType());
        values.put(CUA_PARENT_NAME, item.getParentName());
        values.put(CUA_PARENT_CB, item.getParentCB());

        values.put(CUA_TYPE, item.getType());
        values.put(CUA_VALIDATOR, item.getValidator());

        return values;
    }

    /**
     * Lists definitions by _id, which under autoincrement follows insertion order.
     */
    protected String getOrderBy() {
        return "_id";
    }

    /**
     * Reads "encoding" from the first object of the array. If that encoding is itself a JSON
     * array, each element's "v" is collected: [{"encoding":"[{\"v\":\"A\"},{\"v\":\"B\"}]"}] gives
     * "{list=A,B}". Otherwise the encoding itself is wrapped in braces, so "0-9" gives "{0-9}".
     * Any JSONException returns null.
     */
    private String extractValidators(String gsonValue) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray(gsonValue);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String encoding = jsonObject.getString("encoding");
            StringBuilder sbBf = new StringBuilder();
            sbBf.append("{");
            if (encoding.startsWith("[")) {
                JSONArray jsonEncodingArray = new JSONArray(encoding);
                sbBf.append("list=");
                for (int i = 0; i < jsonEncodingArray.length(); i++) {
                    JSONObject jsonEncodingObject = jsonEncodingArray.getJSONObject(i);
                    if (i > 0) {
                        sbBf.append(",");
                    }
                    sbBf.append(jsonEncodingObject.getString("v"));
                }
            }
            else {
                sbBf.append(encoding);
            }
            sbBf.append("}");
            result = sbBf.toString();
        }
        catch (JSONException e) {
        }
        return result;
    }

    protected ContentValues getContentFromImportLine(int lineNumber, String line) {
        // The validator is cut out first, from the first "[" to the last "]" inclusive, because
        // its JSON holds commas. The seven plain fields must come before it so that the split
        // below still finds them at indexes 0 to 6.
        int begin = line.indexOf("[");
        String validator = null;
        if (begin != -1) {
            validator = extractValidators(line.substring(begin, line.lastIndexOf("]") + 1));
        }
        String[] tokens = TextUtils.split(line, ",");
        ContentValues values = new ContentValues();
        // CUA is added only when absent, so "5" and "CUA5" both store CUA5.
        values.put(CUA_CB, tokens[0].startsWith(PREFIX) ? tokens[0] : PREFIX + tokens[0]);
        values.put(CUA_NOM, tokens[1]);
        values.put(CUA_OBJECT_NAME, tokens[2]);
        values.put(CUA_PARENT_TYPE, tokens[3]);
        // This is the raw parent code; it is only stored with a prefix chosen below.
        String parentCode = tokens[4];
        values.put(CUA_PARENT_NAME, tokens[5]); // libelle
        // For article attributes the parent type puts GRO, FAM, FAS or FAP before the code, so
        // groupe with 12 gives GRO12, and an unknown type gives plain ART. For other objects
        // cxsLocalType gives LOT plus the code, and anything else gives plain LOC. The plain ART
        // and LOC values are what AMCustomAttributeValueDS queries for attributes common to all
        // articles or all locals.
        values.put(CUA_PARENT_CB, "article".equalsIgnoreCase(tokens[2])? (
                "groupe".equalsIgnoreCase(tokens[3])? ("GRO" + parentCode)
                        : ("famille".equalsIgnoreCase(tokens[3])? ("FAM" + parentCode)
                                : ("sousfamille".equalsIgnoreCase(tokens[3])? ("FAS" + parentCode)
                                        : ("produit".equalsIgnoreCase(tokens[3])? ("FAP" + parentCode) : "ART"))))
                : ("cxsLocalType".equalsIgnoreCase(tokens[3])? ("LOT" + parentCode) : "LOC") );
        // A non-numeric seventh field throws NumberFormatException, and a line with fewer than
        // seven fields fails at the token access above.
        values.put(CUA_TYPE, Integer.parseInt(tokens[6]));
        values.put(CUA_VALIDATOR, validator);
        values.put(CUA_ISNEW, 0);
        return values;
    }

    /**
     * Declares the ten columns of allColumns in the same order; IF NOT EXISTS keeps an existing
     * table.
     */
    public static String getCreateSQLScript() {
        StringBuffer sqlBf = new StringBuffer();

        sqlBf.append("CREATE TABLE IF NOT EXISTS ");
        sqlBf.append(TABLE_NAME);
        sqlBf.append(" (");
        sqlBf.append("_id").append(" integer primary key autoincrement, ");
        sqlBf.append(CUA_CB).append(" TEXT, ");
        sqlBf.append(CUA_NOM).append(" TEXT, ");
        sqlBf.append(CUA_ISNEW).append(" INTEGER, ");
        sqlBf.append(CUA_OBJECT_NAME).append(" TEXT, ");
        sqlBf.append(CUA_PARENT_TYPE).append(" TEXT, ");
        sqlBf.append(CUA_PARENT_NAME).append(" TEXT, ");
        sqlBf.append(CUA_PARENT_CB).append(" TEXT, ");
        sqlBf.append(CUA_TYPE).append(" INTEGER, ");
        sqlBf.append(CUA_VALIDATOR).append(" TEXT ");
        sqlBf.append(");");

        return sqlBf.toString();
    }

}
