/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core): an error
 * reported by a login or share.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
