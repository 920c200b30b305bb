/*
 * Tab data that onTabSelected reads by position: title, ad category, live-stream button.
 */
package com.velberio.android.ui.main;

public interface IBimFragmentPagerAdapter {

	CharSequence getPageTitle(int position);

	int getPageIconId(int position);

	String getAdCategory(int position);

	boolean isLiveStreamingVisible(int position);

}
