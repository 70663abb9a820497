/*
 * Stand-in for AppMetrica's NameAttribute (io.appmetrica.analytics:analytics): the predefined name attribute.
 */
package io.appmetrica.analytics.profile;

public class NameAttribute {
    private final String key = "name";

    NameAttribute() {
    }

    public UserProfileUpdate withValue(String value) {
        return new UserProfileUpdate(key, value);
    }
}
