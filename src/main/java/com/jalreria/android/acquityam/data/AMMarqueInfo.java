/*
 * Adds nothing to AMBaseInfo; it gives am_marques rows a distinct type.
 */
package com.jalreria.android.acquityam.data;

public class AMMarqueInfo extends AMBaseInfo {
	public AMMarqueInfo() {
		super();
	}
}
