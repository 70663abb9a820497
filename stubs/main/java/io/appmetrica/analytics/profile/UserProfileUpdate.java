/*
 * Stand-in for AppMetrica's UserProfileUpdate (io.appmetrica.analytics:analytics): one attribute
 * value to set in the user profile.
 */
package io.appmetrica.analytics.profile;

public class UserProfileUpdate {
    final String key;
    final Object value;

    UserProfileUpdate(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
