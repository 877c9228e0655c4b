/*
 * Custom attribute definition that extends the base record with the target object name, the parent
 * type, name and code, an int value type and a validator string. The TYPE_ pairs map each stored
 * int to the label used for display.
 */
package com.jalreria.android.acquityam.data;

public class AMCustomAttributeInfo extends AMBaseInfo {

    public static final String TYPE_TEXT_STR = "text";

    public static final int TYPE_TEXT = 0;

    public static final String TYPE_INT_STR = "integer";

    public static final int TYPE_INT = 1;

    public static final String TYPE_DOUBLE_STR = "double";

    public static final int TYPE_DOUBLE = 2;

    public static final String TYPE_DATE_STR = "date";

    public static final int TYPE_DATE = 3;

    public static final String TYPE_DATETIME_STR = "dateTime";

    public static final int TYPE_DATETIME = 4;

    private String objectName;

    private String parentType;

    private String parentName;

    private String parentCB;

    /**
     * Holds one of TYPE_TEXT to TYPE_DATETIME (0 to 4) and is imported from the numeric seventh
     * field.
     */
    private int type;

    /**
     * Validator text as built at import, such as "{0-9}" or "{list=A,B}", or null.
     */
    private String validator;

    public AMCustomAttributeInfo() {
        super();
    }

    /**
     * Lists by the numeric database id, not by the code with the new marker as the base does.
     */
    public String asListID() {
        return String.valueOf(id);
    }

    public String asListDetail() {
        // Type 1, parent type groupe, parent name Outils and object article give "integer / groupe
        // Outils(article)".
        return this.getTypeStr() + " / " + parentType + " " + parentName + "(" + objectName + ")";
    }

    /**
     * Codes outside 0 to 4 fall back to "text", the same label as code 0.
     */
    public String getTypeStr() {
        switch (type) {
            case TYPE_TEXT:
                return TYPE_TEXT_STR;
            case TYPE_INT:
                return TYPE_INT_STR;
            case TYPE_DOUBLE:
                return TYPE_DOUBLE_STR;
            case TYPE_DATE:
                return TYPE_DATE_STR;
            case TYPE_DATETIME:
                return TYPE_DATETIME_STR;
        }
        return TYPE_TEXT_STR;
    }

    public String getParentCB() {
        return parentCB;
    }

    public void setParentCB(String parentCB) {
        this.parentCB = parentCB;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValidator() {
        return validator;
    }

    public void setValidator(String validator) {
        this.validator = validator;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

}
