/*
 * Company entity adding nothing to the fields inherited from AMBaseInfo.
 */
package com.jalreria.android.acquityam.data;

public class AMSocieteInfo extends AMBaseInfo {
}
