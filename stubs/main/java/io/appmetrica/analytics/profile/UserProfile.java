/*
 * Stand-in for AppMetrica's UserProfile (io.appmetrica.analytics:analytics): the attributes to set,
 * a later update of the same attribute replacing an earlier one.
 */
package io.appmetrica.analytics.profile;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class UserProfile {
    private final Map<String, Object> attributes;

    private UserProfile(Map<String, Object> attributes) {
        this.attributes = Collections.unmodifiableMap(attributes);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public static class Builder {
        private final Map<String, Object> attributes = new TreeMap<>();

        public Builder apply(UserProfileUpdate update) {
            attributes.put(update.key, update.value);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(new TreeMap<>(attributes));
        }
    }
}
