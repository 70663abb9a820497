/*
 * Stand-in for AppMetrica's ReporterConfig (io.appmetrica.analytics:analytics).
 */
package io.appmetrica.analytics;

public class ReporterConfig {
    public final String apiKey;
    public final Boolean logs;

    private ReporterConfig(String apiKey, Boolean logs) {
        this.apiKey = apiKey;
        this.logs = logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    /**
     * This stub's builder keeps only the API key and the logs flag. The AppMetrica reporter
     * builder also offers session timeout, data sending, the user profile id and other settings.
     */
    public static class Builder {
        private final String apiKey;
        private Boolean logs;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withLogs() {
            logs = true;
            return this;
        }

        public ReporterConfig build() {
            return new ReporterConfig(apiKey, logs);
        }
    }
}
