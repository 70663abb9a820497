/*
 * Stand-in for AppMetrica's AppMetricaConfig (io.appmetrica.analytics:analytics).
 */
package io.appmetrica.analytics;

public class AppMetricaConfig {
    public final String apiKey;
    public final Boolean firstActivationAsUpdate;
    public final Boolean logs;
    public final Boolean revenueAutoTrackingEnabled;
    public final Boolean crashReporting;
    public final Boolean dataSendingEnabled;
    public final String userProfileID;

    private AppMetricaConfig(Builder b) {
        apiKey = b.apiKey;
        firstActivationAsUpdate = b.firstActivationAsUpdate;
        logs = b.logs;
        revenueAutoTrackingEnabled = b.revenueAutoTrackingEnabled;
        crashReporting = b.crashReporting;
        dataSendingEnabled = b.dataSendingEnabled;
        userProfileID = b.userProfileID;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    @Override
    public String toString() {
        return "apiKey " + apiKey + ", firstActivationAsUpdate " + firstActivationAsUpdate + ", logs " + logs
                + ", revenueAutoTracking " + revenueAutoTrackingEnabled + ", crashReporting " + crashReporting
                + ", dataSending " + dataSendingEnabled + ", userProfileID " + userProfileID;
    }

    /**
     * This stub's builder sets only first-activation handling, logs, revenue auto-tracking, crash
     * reporting, data sending and the user profile id. The AppMetrica builder also takes the app
     * version, session timeout, location tracking and other settings, which this stub leaves out.
     */
    public static class Builder {
        private final String apiKey;
        private Boolean firstActivationAsUpdate;
        private Boolean logs;
        private Boolean revenueAutoTrackingEnabled;
        private Boolean crashReporting;
        private Boolean dataSendingEnabled;
        private String userProfileID;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder handleFirstActivationAsUpdate(boolean value) {
            firstActivationAsUpdate = value;
            return this;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public Builder withRevenueAutoTrackingEnabled(boolean value) {
            revenueAutoTrackingEnabled = value;
            return this;
        }

        public Builder withCrashReporting(boolean value) {
            crashReporting = value;
            return this;
        }

        public Builder withDataSendingEnabled(boolean value) {
            dataSendingEnabled = value;
            return this;
        }

        public Builder withUserProfileID(String value) {
            userProfileID = value;
            return this;
        }

        public AppMetricaConfig build() {
            return new AppMetricaConfig(this);
        }
    }
}
