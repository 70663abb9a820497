/*
 * Stand-in for AppMetrica's NumberAttribute (io.appmetrica.analytics:analytics): a custom number attribute.
 */
package io.appmetrica.analytics.profile;

public class NumberAttribute {
    private final String key;

    NumberAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(double value) {
        return new UserProfileUpdate(key, value);
    }
}
