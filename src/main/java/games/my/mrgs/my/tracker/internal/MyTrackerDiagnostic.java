/*
 * Collects what the integration check reports about MyTracker: the settings given to the module,
 * whether the registration and login tracking calls were made, and two server verdicts on the app
 * id. The verdicts stay null, and are printed as unknown, until onIntegrationResult parses a check
 * response. getIntegrationResult and getRecommendations then turn this state into readable text.
 */
package games.my.mrgs.my.tracker.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.integration.DiagnosticInfo;
import games.my.mrgs.my.tracker.MRGSMyTrackerParams;

public final class MyTrackerDiagnostic extends DiagnosticInfo {

    private static final String TAG = "MRGSMyTracker";
    private static final String J_EMPTY_APP_ID = "empty_mytracker_app_id";
    private static final String J_INVALID_APP_ID = "ivalid_mytracker_app_id";
    private static final int FALSE_DEFAULT = 0;

    private MRGSMyTrackerParams params;
    /**
     * Set by trackRegistrationEvent or trackLoginEvent and never cleared here, so the report shows
     * whether the call happened at least once.
     */
    private boolean isTrackRegistrationEventCalled;
    private boolean isTrackLoginEventCalled = false;

    /**
     * Tri-state: null means no check response has arrived yet, which getRecommendations treats as
     * a connectivity problem rather than a bad setting.
     */
    private Boolean isAppIdValid = null;
    private Boolean isMRSGConsoleHasAppId = null;

    /**
     * Private, so code outside this class can't create it with new. The module gets its instance
     * from MRGSIntegrationCheck.getDiagnosticInfo.
     */
    private MyTrackerDiagnostic() {
    }

    public void setParams(MRGSMyTrackerParams params) {
        this.params = params;
    }

    public void trackRegistrationEvent() {
        isTrackRegistrationEventCalled = true;
    }

    public void trackLoginEvent() {
        isTrackLoginEventCalled = true;
    }


    @Override
    public boolean hasSettings() {
        return true;
    }

    @Override
    public String getIntegrationResult() {
        if (params == null) {
            return "MRGSMyTracker{\n" +
                    "\tisEnabled: false\n" +
                    "}";
        }

        return "MRGSMyTracker{\n" +
                "\tisEnabled: true\n" +
                "\tisAppIdValid: " + (isAppIdValid == null ? "unknown" : isAppIdValid) + "\n" +
                "\tIsAppIdAddedToMRGSConsole: " + (isMRSGConsoleHasAppId == null ? "unknown" : isMRSGConsoleHasAppId) + "\n" +
                "\tisForwardMetricsEnabled: " + params.isForwardMetricsEnabled() + "\n" +
                "\tisTrackRegistrationEventCalled: " + isTrackRegistrationEventCalled + "\n" +
                "\tisTrackLoginEventCalled: " + isTrackLoginEventCalled + "\n" +
                "}";
    }

    @Override
    public String getRecommendations() {
        if (params == null) {
            return "MRGSMyTracker module was added to the project, MRGSMyTrackerParams is null. Maybe, did you forget to add settings for MRGSMyTracker module?\n";
        }

        if (isAppIdValid == null || isMRSGConsoleHasAppId == null) {
            return "MRGSMyTracker: Couldn't validate settings. Make sure you have a stable internet connection and try aging.\n";
        }

        // Both notes can apply. When the app id is valid and present in the console, the result is
        // an empty string.
        String notes = "";

        if (!isAppIdValid) {
            notes += "MyTracker secret is incorrect. Please get valid appId from https://tracker.my.com. Learn more: https://mrgs.my.games/Doc/ru/track/mytracker/#mrgsmytracker\n";
        }

        if (!isMRSGConsoleHasAppId) {
            notes += "MyTracker appId wasn't added to MRGS console. Please get your appId from `tracker.my.com` and add it to `mrgs.my.games` in integrations section in app editing window.\n";
        }

        return notes;
    }

    @Override
    public String getSettingsInfo() {
        return params != null ? params.toString() : "MRGSMyTrackerParams:{ <empty> }";
    }

    final void onIntegrationResult(MRGSMap result) {
        // Each server flag is an integer where 0 means no problem, and a missing key defaults to
        // 0. So a response with the invalid-app-id key set to 1 makes isAppIdValid false, while an
        // empty response marks both checks as passed.
        isAppIdValid = 0 == ((Integer) result.get(J_INVALID_APP_ID, FALSE_DEFAULT)).intValue();
        isMRSGConsoleHasAppId = 0 == ((Integer) result.get(J_EMPTY_APP_ID, FALSE_DEFAULT)).intValue();
    }
}
