/*
 * Wraps the view that ListFragment builds in a SwipeRefreshLayout subclass and passes the refresh
 * listener and spinner state through to it. The layout is created in onCreateView, so
 * setOnRefreshListener and setRefreshing can only be called once the view exists; before that the
 * field is null. The inner subclass replaces the scroll check so that a pull turns into a refresh
 * only when the list itself is at its top.
 */
package com.velberio.android.ui.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListFragment inside a SwipeRefreshLayout. A pull starts a refresh only when the list is
 * scrolled to its top.
 */
public class SwipeRefreshListFragment extends ListFragment {

    private static final String TAG = SwipeRefreshListFragment.class.getSimpleName();

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from ListFragment, which holds the list, becomes the only child of the refresh
        // layout.
        View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout = new ListSwipeRefreshLayout(getActivity());
        mSwipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper is returned in place of the superclass view, so it needs its own layout
        // params to fill the fragment container.
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mSwipeRefreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * The layout's own check looks at its direct child, the list fragment's frame, which never
     * scrolls; this one looks at the list.
     */
    private class ListSwipeRefreshLayout extends SwipeRefreshLayout {

        public ListSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            ListView listView = getListView();
            // A hidden or empty list counts as not scrollable, so a pull then always starts a
            // refresh; the empty check also keeps getChildAt(0) below from returning null.
            if (listView.getVisibility() != View.VISIBLE || listView.getChildCount() == 0) {
                return false;
            }
            // The list can still scroll up if rows above the first visible one exist, or if the
            // first row is partly cut off: a first row whose top is -12 with a top padding of 0
            // returns true, so the pull scrolls the list instead of refreshing.
            return listView.getFirstVisiblePosition() > 0
                    || listView.getChildAt(0).getTop() < listView.getPaddingTop();
        }
    }
}
