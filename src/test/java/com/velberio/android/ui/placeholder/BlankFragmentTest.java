/*
 * Checks that a placeholder fragment made by newInstance with a section name and a URL shows the
 * name and the URL in its two text views once it is hosted.
 */
package com.velberio.android.ui.placeholder;

import android.view.View;
import android.widget.TextView;

import com.velberio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.velberio.android.StationTestSupport.host;
import static org.junit.Assert.assertEquals;

/** The placeholder page of a section without its own screen. */
@RunWith(RobolectricTestRunner.class)
public class BlankFragmentTest {

    @Test
    public void showsTheSectionsTitleAndUrl() {
        BlankFragment blank = BlankFragment.newInstance("TV Listings", "https://www.velberio.example/listings");
        host(blank);
        // getView stays null until the fragment's view has been created, so it is read only after
        // host.
        View view = blank.getView();
        assertEquals("TV Listings", ((TextView) view.findViewById(R.id.fragmentName)).getText().toString());
        assertEquals("https://www.velberio.example/listings", ((TextView) view.findViewById(R.id.fragmentAdditionalText)).getText().toString());
    }
}
