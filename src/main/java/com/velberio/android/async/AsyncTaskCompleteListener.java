/*
 * Callback contract for receiving a finished task's result of type T.
 */
package com.velberio.android.async;

public interface AsyncTaskCompleteListener<T> {

	public void onTaskComplete(T result);
}
