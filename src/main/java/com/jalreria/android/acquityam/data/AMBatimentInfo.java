/*
 * Building record adding nothing to AMBaseInfo's code, name and flags.
 */
package com.jalreria.android.acquityam.data;

public class AMBatimentInfo extends AMBaseInfo {


    public AMBatimentInfo() {
        super();
    }
}
