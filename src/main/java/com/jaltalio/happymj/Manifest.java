/*
 * Groups two permission-name string constants under a nested permission class.
 */
package com.jaltalio.happymj;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="";
		public static final String MESSAGE="";
	}
}
