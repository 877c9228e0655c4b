/*
 * Article state record adding nothing to AMBaseInfo's fields.
 */
package com.jalreria.android.acquityam.data;

public class AMEtatInfo extends AMBaseInfo {


    public AMEtatInfo() {
        super();
    }
}
