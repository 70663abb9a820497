/*
 * Stand-in for AppMetrica's StringAttribute (io.appmetrica.analytics:analytics): a custom string attribute.
 */
package io.appmetrica.analytics.profile;

public class StringAttribute {
    private final String key;

    StringAttribute(String key) {
        this.key = key;
    }

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate(key, value);
    }
}
