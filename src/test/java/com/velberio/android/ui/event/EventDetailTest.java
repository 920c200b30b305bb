/*
 * Opens the event detail activity with an event item and an ad category in its Intent. It then
 * checks the shown fields, the hiding of empty rows, what the phone, website and email buttons
 * start, the share menu items and the body text size. Robolectric records each started Intent on
 * the activity's shadow, and getNextStartedActivity returns it, so each tap is checked against
 * what it launched. The text size test relies on the size being stored through PreferenceUtils and
 * read by the next activity opened.
 */
package com.velberio.android.ui.event;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velberio.android.R;
import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.model.BimEventFeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The event detail. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    private static BimEventFeedItemDetailActivity open(BimEventFeedItem item) {
        // The activity reads its item and ad category from the launching Intent; setup runs it
        // through create, start and resume so its views are filled before any check.
        Intent intent = new Intent().putExtra(BimEventFeedItemDetailActivity.ARG_KEY_FEED_ITEM, item)
                .putExtra(BimEventFeedItemDetailActivity.ARG_AD_CATEGORY, "Events");
        return Robolectric.buildActivity(BimEventFeedItemDetailActivity.class, intent).setup().get();
    }

    private static BimEventFeedItem concert() {
        // The body holds a curly apostrophe, an em dash and an ellipsis, and the phone has spaces
        // at both ends; the first test expects plain ASCII text and a trimmed number.
        return new BimEventFeedItem("Concert", new Date(), "It\u2019s free \u2014 bring a chair\u2026",
                "https://facebook.velberio.example/concert", "https://twitter.velberio.example/concert",
                "https://www.velberio.example/concert", "Queen's Park", "events@velberio.example", "Every Saturday",
                " 868 555 0110 ", "Dec 20, 2026 7:30 PM");
    }

    private static String text(BimEventFeedItemDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view and returns the Intent it started, or null if it started none.
     */
    private static Intent tap(BimEventFeedItemDetailActivity detail, int id) {
        detail.findViewById(id).performClick();
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void showsTheEventAndItsButtonsCallBrowseAndMail() {
        BimEventFeedItemDetailActivity detail = open(concert());

        assertEquals("Concert", text(detail, R.id.titleTextView));
        assertEquals("Dec 20, 2026 7:30 PM", text(detail, R.id.eventDateTextView));
        assertEquals("Queen's Park", text(detail, R.id.eventLocationTextView));
        assertEquals("Every Saturday", text(detail, R.id.eventRepeatsTextView));
        // Traced: the curly apostrophe becomes a straight one, the em dash becomes a hyphen, and
        // the ellipsis becomes three dots.
        assertEquals("It's free - bring a chair...", text(detail, R.id.eventTextBodyTextView));

        Intent call = tap(detail, R.id.eventPhoneButton);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The spaces around the number are gone from the tel: URI, and the action is a call rather
        // than a dial.
        assertEquals("tel:868 555 0110", call.getDataString());
        assertEquals("https://www.velberio.example/concert", tap(detail, R.id.eventWebsiteButton).getDataString());
        // Email goes through a chooser, so the address list is read from the Intent inside its
        // EXTRA_INTENT.
        Intent chooser = tap(detail, R.id.eventEmailButton);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertArrayEquals(new String[]{"events@velberio.example"},
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void hidesTheRowsThatAreEmpty() {
        // Only a title and a blank eventString are set; every other field is left as the
        // no-argument constructor leaves it, so each optional row must be GONE.
        BimEventFeedItem item = new BimEventFeedItem();
        item.setTitle("Market");
        item.setEventString("   ");
        BimEventFeedItemDetailActivity detail = open(item);

        int[] rows = {R.id.eventDateLayout, R.id.eventLocationLayout, R.id.eventRepeatsLayout,
                R.id.eventPhoneLayout, R.id.eventWebsiteLayout, R.id.eventEmailLayout};
        for (int row : rows) {
            assertEquals(View.GONE, detail.findViewById(row).getVisibility());
        }
    }

    @Test
    public void sharesOpenTheEventsUrlsAndTheMailChooser() {
        BimEventFeedItemDetailActivity detail = open(concert());

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_fb_share));
        assertEquals("https://facebook.velberio.example/concert", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_twitter_share));
        assertEquals("https://twitter.velberio.example/concert", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_email_share));
        Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(detail.getString(R.string.share_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.velberio.example/concert", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textSizeChangesTheBodyAndIsStored() {
        BimEventFeedItemDetailActivity detail = open(concert());
        TextView body = (TextView) detail.findViewById(R.id.eventTextBodyTextView);
        float density = detail.getResources().getDisplayMetrics().scaledDensity;
        // The default body size is 16 sp, so its pixel size is 16 times scaledDensity; the small
        // delta absorbs float rounding.
        assertEquals(16 * density, body.getTextSize(), 0.01f);

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_text_size_increase));
        assertEquals(17 * density, body.getTextSize(), 0.01f);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_text_size_decrease));
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_text_size_decrease));
        // One step up and two steps down trace 16 to 17 to 15, and getFontSize reads back the same
        // 15.
        assertEquals(15 * density, body.getTextSize(), 0.01f);
        assertEquals(15, PreferenceUtils.getFontSize(16));

        // A detail opened afterwards starts at 15, so the stored size outlives the activity that
        // set it.
        TextView next = (TextView) open(concert()).findViewById(R.id.eventTextBodyTextView);
        assertEquals(15 * density, next.getTextSize(), 0.01f);
    }
}
