/*
 * Checked exception with no fields, constructors or message beyond Exception's defaults.
 */
package com.velberio.android.async;

public class InvalidUrlException extends Exception {

}
