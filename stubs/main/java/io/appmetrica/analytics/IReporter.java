/*
 * Stand-in for AppMetrica's IReporter (io.appmetrica.analytics:analytics).
 */
package io.appmetrica.analytics;

/**
 * Declares only four of the library's reporter methods.
 */
public interface IReporter {
    void reportEvent(String eventName);

    void reportEvent(String eventName, String jsonValue);

    void resumeSession();

    void pauseSession();
}
