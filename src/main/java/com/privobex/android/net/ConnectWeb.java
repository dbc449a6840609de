/*
 * Declares an empty class with no fields or methods.
 */
package com.privobex.android.net;

public class ConnectWeb {
}
