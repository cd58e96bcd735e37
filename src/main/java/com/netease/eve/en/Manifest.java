/*
 * Exposes the push permission name as a constant under a nested permission class.
 */
package com.netease.eve.en;

/** Manifest Class*/
public final class Manifest 
{
	public static final class permission 
	{
		public static final java.lang.String ngpush="com.netease.eve.en.permission.ngpush";
	}
}
