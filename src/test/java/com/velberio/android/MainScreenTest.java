/*
 * Robolectric tests that build MainActivity and check what it leaves behind: values in
 * PreferenceUtils, its location update registration, the intents sent by the Contact and About
 * pages, and the hits logged under the EasyTracker tag. Three helpers carry the shared steps:
 * locationManager reaches the shadow of the application's LocationManager, page selects a tab and
 * returns the view of the fragment the pager made for it, and tap clicks a button and returns the
 * next intent the activity started, or null when none was started.
 */
package com.velberio.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.model.BimFeedItem;
import com.velberio.android.ui.feed.BimFeedItemDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stored values, Contact, About and analytics, through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The shadow wraps the system service of the test application, so providers and locations set
     * through it are what an activity built afterwards reads.
     */
    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static View page(MainActivity main, int tab) {
        main.getActionBar().getTabAt(tab).select();
        // The tag follows the name a FragmentPagerAdapter gives its pages, android:switcher, the
        // pager id and the position, so a page is found only after selecting its tab has made the
        // pager create it.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragment_place + ":" + tab);
        return page.getView();
    }

    private static Intent tap(MainActivity main, View page, int buttonId) {
        page.findViewById(buttonId).performClick();
        // getNextStartedActivity consumes the intent it returns, so each tap sees only the intent
        // its own click started.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void storesUuidSiteLiveStreamAndDefaultLocation() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String uuid = PreferenceUtils.getUUID();
        // The stored identifier must be exactly 32 lowercase hex digits, the form of a random UUID
        // with its four dashes removed.
        assertTrue(uuid, uuid.matches("[0-9a-f]{32}"));
        assertEquals("velberio", PreferenceUtils.getSiteId());
        assertTrue(PreferenceUtils.getLiveStreamEnabled());
        // The zero delta makes these exact float comparisons; with no last known location set, the
        // stored default coordinates are expected.
        assertEquals(10.6667f, PreferenceUtils.getLatitude(), 0f);
        assertEquals(-61.5166f, PreferenceUtils.getLongitude(), 0f);

        // A second launch must keep the identifier of the first, so it may only be created when
        // none is stored yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(uuid, PreferenceUtils.getUUID());
    }

    @Test
    public void storesTheLastKnownLocationAndKeepsAStoredOne() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(-70.25);
        // Every provider is enabled and given the same fix, so the test holds whichever provider
        // the activity asks first.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locationManager().setProviderEnabled(provider, true);
            locationManager().setLastKnownLocation(provider, location);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(12.5f, PreferenceUtils.getLatitude(), 0f);
        assertEquals(-70.25f, PreferenceUtils.getLongitude(), 0f);

        // With every last known location cleared, a fresh launch must leave the coordinates stored
        // by the earlier launch rather than fall back to the defaults.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            locationManager().setLastKnownLocation(provider, null);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(12.5f, PreferenceUtils.getLatitude(), 0f);
        assertEquals(-70.25f, PreferenceUtils.getLongitude(), 0f);
    }

    @Test
    public void asksForLocationUpdatesOnlyInTheForeground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity registers itself as the listener, so the presence of the activity object in
        // the listener set shows whether updates are requested; after pause it must be gone.
        assertTrue(locationManager().getLocationUpdateListeners().contains(controller.get()));
        controller.pause();
        assertFalse(locationManager().getLocationUpdateListeners().contains(controller.get()));
    }

    @Test
    public void contactCallsMailsAndOpensSocialPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 holds the Contact page.
        View contact = page(main, 3);

        Intent call = tap(main, contact, R.id.primaryTelephoneButton);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(main.getString(R.string.contact_primary_phone_uri), call.getDataString());
        // Only the primary number is offered; the secondary call button and its label stay hidden.
        assertEquals(View.GONE, contact.findViewById(R.id.secondaryTelephoneButton).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.secondaryNumberLabelTextView).getVisibility());

        // The mail action is wrapped in a chooser; the inner intent, read from EXTRA_INTENT, must
        // carry the address as a one-element array.
        Intent chooser = tap(main, contact, R.id.sendEmailButton);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{main.getString(R.string.contact_email_address)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals(main.getString(R.string.contact_facebook_url), tap(main, contact, R.id.facebookButton).getDataString());
        assertEquals(main.getString(R.string.contact_twitter_url), tap(main, contact, R.id.twitterButton).getDataString());

        // A device that cannot place calls: the tap starts nothing and the screen stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // this passes only if the tap handles that and records no started activity.
        assertEquals(null, tap(main, contact, R.id.primaryTelephoneButton));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsFourUrls() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 4 holds the About page.
        View about = page(main, 4);

        // The version text is compared exactly, label prefix included.
        assertEquals("Version: 1.0", ((android.widget.TextView) about.findViewById(R.id.versionTextView)).getText().toString());
        // buttons and urls are parallel arrays: index i pairs a button with the string resource of
        // the URL it must open in an ACTION_VIEW intent.
        int[] buttons = {R.id.btnClientLogo, R.id.privacyPolicyButton, R.id.EULAButton, R.id.bimLogoImageButton};
        int[] urls = {R.string.about_client_website_url, R.string.about_client_privacy_policy_url,
                R.string.about_client_EULA_url, R.string.about_bim_contact_url};
        for (int i = 0; i < buttons.length; i++) {
            Intent opened = tap(main, about, buttons[i]);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(main.getString(urls[i]), opened.getDataString());
        }
    }

    @Test
    public void analyticsGetsStartsStopsScreensAndShares() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and then stopping the activity is what has to produce the activityStop log line.
        controller.pause().stop();

        BimFeedItem item = new BimFeedItem();
        item.setTitle("Storm passes");
        // The detail screen reads its item from the intent extra; only the title is set, and it is
        // that title that must appear in the detail hits' screen-name field.
        BimFeedItemDetailActivity detail = Robolectric.buildActivity(BimFeedItemDetailActivity.class,
                new Intent().putExtra(BimFeedItemDetailActivity.ARG_KEY_FEED_ITEM, item)).setup().get();
        // Choosing the Twitter share item must send a hit carrying the share action as well as the
        // screen name.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_twitter_share));

        List<String> hits = new ArrayList<String>();
        // The tracker's hits are seen only through what it logs under the EasyTracker tag, so each
        // logged message is collected as text.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EasyTracker")) {
            hits.add(log.msg);
        }
        assertTrue(hits.contains("activityStart MainActivity"));
        assertTrue(hits.contains("activityStop MainActivity"));
        // Each pair names two fields that must appear together in one send line, for example the
        // item-detail screen for Storm passes together with Twitter Share.
        String[][] expected = {{"&cd=/itemList/Local News", "&t=appview"}, {"&cd=/itemList/Natl News", "&t=appview"},
                {"&cd=/itemDetail/Storm passes", "&t=appview"}, {"&cd=/itemDetail/Storm passes", "&sa=Twitter Share"}};
        for (String[] fields : expected) {
            boolean sent = false;
            for (String hit : hits) {
                // Both fields must be in the same hit; one field in one hit and the other in
                // another does not count.
                sent |= hit.startsWith("send ") && hit.contains(fields[0]) && hit.contains(fields[1]);
            }
            assertTrue(hits + " lacks " + fields[0] + " " + fields[1], sent);
        }
        // The Local News list screen must be sent exactly once, so a repeated hit for it fails the
        // test as surely as a missing one.
        int listViews = 0;
        for (String hit : hits) {
            listViews += hit.startsWith("send ") && hit.contains("&cd=/itemList/Local News") ? 1 : 0;
        }
        assertEquals(1, listViews);
    }
}
