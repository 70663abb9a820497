/*
 * Stand-in for AppMetrica's NotificationsEnabledAttribute (io.appmetrica.analytics:analytics): the predefined notifications flag attribute.
 */
package io.appmetrica.analytics.profile;

public class NotificationsEnabledAttribute {
    private final String key = "notifications_enabled";

    NotificationsEnabledAttribute() {
    }

    public UserProfileUpdate withValue(boolean value) {
        return new UserProfileUpdate(key, value);
    }
}
