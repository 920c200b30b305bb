/*
 * Supplies the concrete settings and page set for a tabbed main screen built on
 * AbstractMainActivity. These are the live-stream switch and URL, the site id, the home-icon flag
 * and a fallback map location. The inner SectionsPagerAdapter builds a fixed list of five section
 * descriptors when it is constructed. Every page query (fragment, title, icon, ad category,
 * live-stream visibility) is answered by indexing into that list. getSectionsPagerAdapter creates
 * the adapter lazily, and addTabsForSections reads the field directly, so the adapter must have
 * been requested before tabs are added.
 */
package com.velberio.android;

import android.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.ui.about.AboutFragment;
import com.velberio.android.ui.contact.ContactFragment;
import com.velberio.android.ui.feed.BIMFeedListFragment;
import com.velberio.android.ui.gasprices.GasPricesListFragment;
import com.velberio.android.ui.main.AbstractMainActivity;
import com.velberio.android.ui.main.IBimFragmentPagerAdapter;
import com.velberio.android.ui.main.SectionInfoHolder;
import com.velberio.android.ui.placeholder.BlankFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AbstractMainActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Stays null until the first getSectionsPagerAdapter call; addTabsForSections dereferences it
     * without a check.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter = null;

    /**
     *
     * @return true if live streaming is enabled
     */
    @Override
    protected boolean isLiveStreamEnabledGlobally() {
        // Constant true here. Whether a given tab shows the live-stream button is decided
        // separately in isLiveStreamingVisible, from the stored preference and the section's own
        // flag.
        return true;
    }

    /**
     *
     * @return live streaming url
     */
    @Override
    protected String getLiveStreamUrl() {
        // The stream address lives in a string resource, so changing it means editing resources
        // rather than code.
        return getResources().getString(R.string.streaming_video_feed_url);
    }

    /**
     *
     * @return site id
     */
    @Override
    protected String getSiteId() {
        return getString(R.string.site_id);
    }

    /**
     *
     * @return true if the home icon should be shown on the action bar
     */
    @Override
    protected boolean shouldShowHomeIcon() {
        return true;
    }

    /**
     * The first call builds the adapter with the support FragmentManager, and later calls return
     * that same instance. The five-section list is therefore built once per activity instance.
     */
    @Override
    protected FragmentPagerAdapter getSectionsPagerAdapter() {
        if (mSectionsPagerAdapter == null) {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        }
        return mSectionsPagerAdapter;
    }

    /**
     * Adds one tab per adapter page in adapter order, so tab i always matches pager page i. This
     * activity is the listener for every tab. Throws NullPointerException if
     * getSectionsPagerAdapter has not run first.
     */
    @Override
    protected void addTabsForSections(final ActionBar actionBar) {
        int countSections = mSectionsPagerAdapter.getCount();
        for (int i = 0; i < countSections; i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setIcon(mSectionsPagerAdapter.getPageIconId(i))
                            .setTabListener(this));
        }
    }

    /**
     * getPrefFloat returns -1 for a key that was never written, so -1 means "no stored location".
     * On first launch both coordinates read -1 and both defaults are written. Because the test
     * uses "or", a single missing coordinate causes both to be rewritten. A real stored coordinate
     * of exactly -1 would also be treated as missing.
     */
    @Override
    protected void storeDefaultLatLong() {
        float longitude = -61.5166F;
        float latitude = 10.6667F;
        if (PreferenceUtils.getLongitude() == -1 || PreferenceUtils.getLatitude() == -1) {
            // no stored location yet, store the default coordinates
            PreferenceUtils.setLongitude(longitude);
            PreferenceUtils.setLatitude(latitude);
        }
    }

    /**
     * Adds the IBimFragmentPagerAdapter queries (icon, ad category, live-stream visibility) to the
     * standard pager adapter. Every query indexes mTabInfo by page position.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter implements IBimFragmentPagerAdapter {
        /**
         * List index equals page and tab position. The list is filled once from the constructor
         * and never changed afterwards.
         */
        private List<SectionInfoHolder> mTabInfo = new ArrayList<SectionInfoHolder>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            initializeIconsAndTitles();
        }

        /**
         * Builds five sections in display order. The first three are news feed lists, each showing
         * 20 items with the live-stream button and an options menu. Their feed URLs are resolved
         * from string resources at this point through the outer activity's getString. Contact and
         * about pages follow. Reordering these blocks reorders the tabs.
         */
        private void initializeIconsAndTitles() {
            SectionInfoHolder tabInfoHolder = new SectionInfoHolder();
            tabInfoHolder.setTabType(TabType.BIM_FEED_LIST);
            tabInfoHolder.setItemsShownCount(20);
            tabInfoHolder.setIconResId(R.drawable.icon_news);
            tabInfoHolder.setTitleResId(R.string.tab1_title);
            tabInfoHolder.setUrl(getString(R.string.seven_pm_news_feed_url));
            tabInfoHolder.setAdCategory("News");
            tabInfoHolder.setTrackingCategory("Local News");
            tabInfoHolder.setShowingLiveStreamButton(true);
            tabInfoHolder.setHasOptionsMenu(true);
            mTabInfo.add(tabInfoHolder);

            tabInfoHolder = new SectionInfoHolder();
            tabInfoHolder.setTabType(TabType.BIM_FEED_LIST);
            tabInfoHolder.setItemsShownCount(20);
            tabInfoHolder.setIconResId(R.drawable.icon_natl);
            tabInfoHolder.setTitleResId(R.string.tab2_title);
            tabInfoHolder.setUrl(getString(R.string.other_news_feed_url));
            tabInfoHolder.setAdCategory("News");
            tabInfoHolder.setTrackingCategory("Natl News");
            tabInfoHolder.setShowingLiveStreamButton(true);
            tabInfoHolder.setHasOptionsMenu(true);
            mTabInfo.add(tabInfoHolder);

            tabInfoHolder = new SectionInfoHolder();
            tabInfoHolder.setTabType(TabType.BIM_FEED_LIST);
            tabInfoHolder.setItemsShownCount(20);
            tabInfoHolder.setIconResId(R.drawable.icon_local_news);
            tabInfoHolder.setTitleResId(R.string.tab3_title);
            tabInfoHolder.setUrl(getString(R.string.local_news_feed_url));
            tabInfoHolder.setAdCategory("News");
            tabInfoHolder.setTrackingCategory("Local News");
            tabInfoHolder.setShowingLiveStreamButton(true);
            tabInfoHolder.setHasOptionsMenu(true);
            mTabInfo.add(tabInfoHolder);

            // The contact and about sections set no item count and use empty strings for URL and
            // ad category. getItem does not pass these fields to ContactFragment or AboutFragment.
            tabInfoHolder = new SectionInfoHolder();
            tabInfoHolder.setTabType(TabType.CONTACT);
            tabInfoHolder.setIconResId(R.drawable.icon_contact);
            tabInfoHolder.setTitleResId(R.string.tab4_title);
            tabInfoHolder.setUrl("");
            tabInfoHolder.setAdCategory("");
            tabInfoHolder.setTrackingCategory("Contact Us");
            tabInfoHolder.setHasOptionsMenu(false);
            tabInfoHolder.setShowingLiveStreamButton(false);
            mTabInfo.add(tabInfoHolder);


            tabInfoHolder = new SectionInfoHolder();
            tabInfoHolder.setTabType(TabType.ABOUT);
            tabInfoHolder.setIconResId(R.drawable.icon_about);
            tabInfoHolder.setTitleResId(R.string.tab5_title);
            tabInfoHolder.setUrl("");
            tabInfoHolder.setAdCategory("");
            tabInfoHolder.setTrackingCategory("About Us");
            tabInfoHolder.setHasOptionsMenu(false);
            tabInfoHolder.setShowingLiveStreamButton(false);
            mTabInfo.add(tabInfoHolder);
        }

        /**
         * Turns the section at this position into a new fragment according to its tab type. Note
         * the argument order: feed lists take tracking category before ad category, while gas
         * prices take ad category before tracking category. Weather, web-view, traffic and any
         * unlisted type get a BlankFragment built from the section title and URL. A position
         * outside 0 to 4 throws IndexOutOfBoundsException from the list.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            SectionInfoHolder sectionInfo = mTabInfo.get(position);
            switch (sectionInfo.getTabType()) {
                case BIM_FEED_LIST:
                    fragment = BIMFeedListFragment.newInstance(
                            sectionInfo.getItemsShownCount(),
                            sectionInfo.getUrl(),
                            sectionInfo.getTrackingCategory(),
                            sectionInfo.getAdCategory(),
                            true);
                    break;
                case ABOUT:
                    fragment = AboutFragment.newInstance();
                    break;
                case GAS_PRICES:
                    fragment = GasPricesListFragment.newInstance(
                            sectionInfo.getUrl(),
                            sectionInfo.getAdCategory(),
                            sectionInfo.getTrackingCategory(),
                            sectionInfo.getHasOptionsMenu());
                    break;
                case WEATHER:
                case WEB_VIEW_TAB:
                case TRAFFIC:
                    // placeholder
                    fragment = BlankFragment.newInstance(
                                    getString(sectionInfo.getTitleResId()),
                                    sectionInfo.getUrl());
                    break;
                case CONTACT:
                    fragment = ContactFragment.newInstance(false);
                    break;
                default:
                    // placeholder
                    fragment = BlankFragment.newInstance(
                                    getString(sectionInfo.getTitleResId()),
                                    sectionInfo.getUrl());
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Five with the sections built in initializeIconsAndTitles; this value also sets how
            // many tabs addTabsForSections creates.
            return mTabInfo.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the title resource on every call, so the text follows the current locale's
            // resources.
            return getString(mTabInfo.get(position).getTitleResId());
        }

        @Override
        public int getPageIconId(int position) {
            return mTabInfo.get(position).getIconResId();
        }

        @Override
        public String getAdCategory(int position) {
            return mTabInfo.get(position).getAdCategory();
        }

        /**
         *
         * @param position position of the fragment page to check for
         * @return true if live streaming is available, false otherwise
         */
        @Override
        public boolean isLiveStreamingVisible(final int position) {
            // Both conditions must hold. With the preference off, every position returns false.
            // With it on, positions 0 to 2 return true and positions 3 and 4 (contact and about)
            // return false.
            boolean isAvailable = false;

            // if live streaming is enabled, check
            // if it's available for that specific tab
            if (PreferenceUtils.getLiveStreamEnabled()) {
                isAvailable = mTabInfo.get(position).isShowingLiveStreamButton();
            }
            return isAvailable;
        }
    }
}
