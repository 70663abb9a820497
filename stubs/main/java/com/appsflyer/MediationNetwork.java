/*
 * Stand-in for AppsFlyer's MediationNetwork (com.appsflyer:af-android-sdk): only the type is used.
 */
package com.appsflyer;

public enum MediationNetwork {
}
