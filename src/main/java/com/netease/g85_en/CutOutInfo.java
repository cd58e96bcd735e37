/*
 * Holds display cutout state and safe-area edges, where -1 marks an unset edge.
 */
package com.netease.g85_en;

class CutOutInfo {
	public boolean mIsCutOut = false;
	public int mSafeAreaLeft = -1;
	public int mSafeAreaRight = -1;
	public int mSafeAreaTop = -1;
	public int mSafeAreaBottom = -1;

	public CutOutInfo() {}
}
