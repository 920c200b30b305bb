package com.velberio.android.loader;

import android.support.v4.app.LoaderManager;

/**
 * Lets callers write one generic type where the full nested type would otherwise be needed.
 */
public interface WrappedLoaderCallbacks<WrappedData>
        extends LoaderManager.LoaderCallbacks<WrappedLoaderResult<WrappedData>> {
    // Shorthand for loader callbacks that deliver a WrappedLoaderResult.
}
