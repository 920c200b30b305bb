/*
 * Checked exception type adding nothing to Exception; callers tell it apart by class.
 */
package com.velberio.android.async;

public class HostUnavailableException extends Exception {

}
