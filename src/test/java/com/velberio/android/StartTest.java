/*
 * Robolectric tests of the launch path: SplashScreenActivity must start MainActivity and finish
 * after its delay, which an int extra named splash_timeout can change, and MainActivity's five
 * action-bar tabs must stay in step with its ViewPager in both directions, with the action-bar
 * title following the selected tab.
 */
package com.velberio.android;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen, then the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsMainActivityAfterItsTimeout() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // Idling the main looper for 1400 ms runs only the tasks due by then; with the next 100 ms
        // this places the default delay above 1400 ms and no later than 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTimeoutExtraChangesTheWait() {
        // With a 300 ms extra, MainActivity must be started once 300 ms of looper time have
        // passed, well before the default delay.
        Intent intent = new Intent().putExtra("splash_timeout", 300);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenTabsFollowThePager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar actionBar = main.getActionBar();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_place);

        String[] titles = {"News", "National", "Local", "Contact", "About"};
        assertEquals(titles.length, actionBar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], actionBar.getTabAt(i).getText());
            assertTrue(actionBar.getTabAt(i).getIcon() != null);
        }
        assertEquals("News", actionBar.getTitle());

        // Selecting a tab must move the pager to the same index and retitle the action bar.
        actionBar.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Local", actionBar.getTitle());

        // The reverse direction: paging to index 4 must select tab 4 and set its title.
        pager.setCurrentItem(4);
        assertEquals(4, actionBar.getSelectedNavigationIndex());
        assertEquals("About", actionBar.getTitle());
    }
}
