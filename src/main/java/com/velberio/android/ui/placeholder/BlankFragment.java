/*
 * Builds a simple page through newInstance, which stores a title and a URL in the fragment's
 * arguments bundle, and writes both strings into two text views of the fragment_blank layout when
 * its view is created.
 */
package com.velberio.android.ui.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberio.android.R;

/**
 * Placeholder page for a section without its own screen: shows the section's title and URL.
 */
public class BlankFragment extends Fragment {
    private static final String TAG = BlankFragment.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_URL = "ARG_URL";

    /**
     * The values travel in the arguments bundle rather than in fields, so they survive the system
     * recreating the fragment through its no-argument constructor.
     */
    public static BlankFragment newInstance(String title, String url) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);

        Bundle args = getArguments();
        // Without arguments, as with a fragment made by the bare constructor, the two text views
        // keep whatever the layout gives them.
        if (args != null) {
            ((TextView) view.findViewById(R.id.fragmentName)).setText(args.getString(ARG_TITLE));
            ((TextView) view.findViewById(R.id.fragmentAdditionalText)).setText(args.getString(ARG_URL));
        }
        return view;
    }
}
