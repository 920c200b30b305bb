/*
 * Mutable holder for one section's settings: tab type, icon and title resource ids, URL, ad and
 * tracking categories, item count and flags. Each getter returns whatever its setter last stored,
 * with no validation or copying. Until a setter is called, ints read 0, strings and the tab type
 * read null, and booleans read false.
 */
package com.velberio.android.ui.main;

public class SectionInfoHolder {

    /**
     * Stored as given; zero or negative counts are not rejected.
     */
    private int mItemsShownCount;
    private int mIconResId;
    private int mTitleResId;
    private String mUrl;
    private String mAdCategory;
    private String mTrackingCategory;
    private boolean mHasOptionsMenu;
    /**
     * Null until setTabType is called, so a switch on it needs a null check first.
     */
    private AbstractMainActivity.TabType mTabType;
	private boolean mIsShowingLiveStreamButton;


    public AbstractMainActivity.TabType getTabType() {
        return mTabType;
    }

    public void setTabType(AbstractMainActivity.TabType mTabType) {
        this.mTabType = mTabType;
    }

    public int getItemsShownCount() {
        return mItemsShownCount;
    }

    public void setItemsShownCount(int itemsShownCount) {
        mItemsShownCount = itemsShownCount;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        mIconResId = iconResId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    public void setTitleResId(int titleResId) {
        mTitleResId = titleResId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getAdCategory() {
        return mAdCategory;
    }

    public void setAdCategory(String adCategory) {
        mAdCategory = adCategory;
    }

    public String getTrackingCategory() {
        return mTrackingCategory;
    }

    public void setTrackingCategory(String mTrackingCategory) {
        this.mTrackingCategory = mTrackingCategory;
    }

    public boolean getHasOptionsMenu() {
        return mHasOptionsMenu;
    }

    public void setHasOptionsMenu(boolean hasOptionsMenu) {
        mHasOptionsMenu = hasOptionsMenu;
    }

	public boolean isShowingLiveStreamButton() {
		return mIsShowingLiveStreamButton;
	}

	/**
	 * The setter drops the is prefix, so JavaBeans tools pair it with isShowingLiveStreamButton as
	 * the property showingLiveStreamButton.
	 */
	public void setShowingLiveStreamButton(boolean isShowingLiveStreamButton) {
		this.mIsShowingLiveStreamButton = isShowingLiveStreamButton;
	}
}
