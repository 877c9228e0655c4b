/*
 * Group record that adds nothing to the fields of AMBaseInfo.
 */
package com.jalreria.android.acquityam.data;

public class AMGroupeInfo extends AMBaseInfo {

	public AMGroupeInfo() {
		super();
	}

}
