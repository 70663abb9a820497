/*
 * Stand-in for AppMetrica's BooleanAttribute (io.appmetrica.analytics:analytics): a custom boolean attribute.
 */
package io.appmetrica.analytics.profile;

public class BooleanAttribute {
    private final String key;

    BooleanAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(boolean value) {
        return new UserProfileUpdate(key, value);
    }
}
