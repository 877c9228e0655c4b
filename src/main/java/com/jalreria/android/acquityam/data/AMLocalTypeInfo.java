/*
 * Adds nothing to AMBaseInfo; it gives am_localTypes rows their own type.
 */
package com.jalreria.android.acquityam.data;

public class AMLocalTypeInfo extends AMBaseInfo {

	public AMLocalTypeInfo()
	{
		super();
	}
}
