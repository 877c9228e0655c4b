package com.jalreria.android.acquityam.data;

/**
 * Value of a custom attribute for one parent ("ART"+code item or "LOC"+code géo). type and
 * validator are copied from the declaration (AMCustomAttributeInfo) and not stored.
 */
public class AMCustomAttributeValueInfo extends AMBaseInfo {

    private String parentCB;
    private String value;
    private int type;
    private String validator;

    public AMCustomAttributeValueInfo() {
        super();
    }

    public String getParentCB() {
        return parentCB;
    }

    public void setParentCB(String parentCB) {
        this.parentCB = parentCB;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
}
