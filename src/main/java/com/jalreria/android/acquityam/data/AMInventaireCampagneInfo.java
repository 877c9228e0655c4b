/*
 * Campaign record type carrying only what AMBaseInfo defines.
 */
package com.jalreria.android.acquityam.data;

public class AMInventaireCampagneInfo extends AMBaseInfo {

	public AMInventaireCampagneInfo() {
		super();
	}
}
