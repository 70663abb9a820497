/*
 * Stand-in for Google Play services' GooglePlayServicesRepairableException
 * (com.google.android.gms:play-services-basement): Play services need an update the user can make.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
