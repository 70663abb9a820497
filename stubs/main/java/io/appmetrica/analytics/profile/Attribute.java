/*
 * Stand-in for AppMetrica's profile Attribute (io.appmetrica.analytics:analytics).
 */
package io.appmetrica.analytics.profile;

/**
 * Offers only five of the library's attribute factories.
 */
public final class Attribute {
    private Attribute() {
    }

    public static NameAttribute name() {
        return new NameAttribute();
    }

    public static NotificationsEnabledAttribute notificationsEnabled() {
        return new NotificationsEnabledAttribute();
    }

    public static NumberAttribute customNumber(String key) {
        return new NumberAttribute(key);
    }

    public static BooleanAttribute customBoolean(String key) {
        return new BooleanAttribute(key);
    }

    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }
}
