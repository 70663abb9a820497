/*
 * Stand-in for Xsolla Login SDK's XLogin (com.xsolla.android:login): signs the device in by its
 * Android id under the project given to init and keeps the issued token. The callback arrives on
 * the main thread, as the SDK delivers it.
 */
package com.xsolla.android.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.xsolla.android.login.callback.AuthViaDeviceIdCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XLogin {
    private static Context context;
    private static LoginConfig config;
    private static String token;

    public static void init(Context context, LoginConfig config) {
        XLogin.context = context.getApplicationContext();
        XLogin.config = config;
        token = null;
    }

    public static void authenticateViaDeviceId(AuthViaDeviceIdCallback callback, boolean withLogout) {
        final String projectId = config == null ? null : config.getProjectId();
        final String deviceId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (projectId == null || projectId.isEmpty()) {
                callback.onError(new IllegalStateException("no project id"), "Login project id is not set");
                return;
            }
            String claims = "{\"sub\":\"" + UUID.nameUUIDFromBytes(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8))
                    + "\",\"xsolla_login_project_id\":\"" + projectId + "\",\"type\":\"device\",\"jti\":\"" + UUID.randomUUID() + "\"}";
            int flags = Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING;
            // Unlike the Xsolla Login SDK, which gets the token from the Xsolla Login server, this
            // stub builds an unsigned token on the device with no network call.
            token = Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".";
            callback.onSuccess();
        });
    }

    public static String getToken() {
        return token;
    }
}
