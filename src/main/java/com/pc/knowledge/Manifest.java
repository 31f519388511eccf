/*
 * Holds the push service permission string as a constant.
 */
package com.pc.knowledge;

public final class Manifest {
	public static final class permission {
		public static final String knowledge="getui.permission.GetuiService.com.pc.knowledge";
	}
}
