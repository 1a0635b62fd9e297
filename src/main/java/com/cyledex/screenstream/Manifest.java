/*
 * Holds the app's message permission name as a code constant.
 */
package com.cyledex.screenstream;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.cyledex.screencast.permission.C2D_MESSAGE";
	}
}
