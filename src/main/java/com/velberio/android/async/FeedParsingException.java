/*
 * Checked exception type with no members of its own; only its class distinguishes it.
 */
package com.velberio.android.async;

public class FeedParsingException extends Exception {
	
}
