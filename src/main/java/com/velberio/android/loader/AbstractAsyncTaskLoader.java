package com.velberio.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Runs load() in the background and delivers its result, or the exception that it threw, wrapped
 * in a WrappedLoaderResult. A delivered result is kept and handed out again until the loader is
 * restarted.
 */
public abstract class AbstractAsyncTaskLoader<WrappedData> extends AsyncTaskLoader<WrappedLoaderResult<WrappedData>> {

    private WrappedLoaderResult<WrappedData> mResult;

    public AbstractAsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract WrappedData load() throws Exception;

    @Override
    public WrappedLoaderResult<WrappedData> loadInBackground() {
        try {
            // Any Exception from load() is caught and wrapped, so callers check hasException() and
            // the loader itself does not fail.
            return new WrappedLoaderResult<WrappedData>(load());
        } catch (Exception e) {
            return new WrappedLoaderResult<WrappedData>(e);
        }
    }

    @Override
    public void deliverResult(WrappedLoaderResult<WrappedData> result) {
        // Kept even while stopped, so that onStartLoading can hand it out again later without
        // reloading.
        mResult = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // Reloads only when the content changed or nothing is cached; a cached result has already
        // been delivered above.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared after stopping, so the next start loads afresh.
        mResult = null;
    }
}
