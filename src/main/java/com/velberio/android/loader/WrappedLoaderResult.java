package com.velberio.android.loader;

/**
 * The result of a loader: either the loaded data or the exception that loading threw.
 */
public class WrappedLoaderResult<WrappedData> {

    private final WrappedData mWrappedData;
    private final Exception mException;

    /**
     * The data may be null here too; only hasException() tells the two cases apart.
     */
    public WrappedLoaderResult(WrappedData wrappedData) {
        mWrappedData = wrappedData;
        mException = null;
    }

    /**
     * A null exception gives a result with neither data nor exception.
     */
    public WrappedLoaderResult(Exception exception) {
        mWrappedData = null;
        mException = exception;
    }

    public WrappedData getWrappedData() {
        return mWrappedData;
    }

    public Exception getException() {
        return mException;
    }

    public boolean hasException() {
        return mException != null;
    }
}
