/*
 * Stand-in for the native game's side of the start: starts MainActivity under Robolectric (which
 * plays Android), sends the game's config tables (sdks_settings, shop_settings beside this code)
 * through MobileLib.utils_sendTsvToJava as the game does at boot, then reads one call a line from
 * standard input, "MobileLib.method arg ..." or "MobileLibActivity.method arg ...", invokes it and
 * prints what it returns. A few lines act as the device's user or its outside world: "back",
 * "type TEXT", "button N" (the dialog's button N), "wait SECONDS" (time passes; due alarms fire),
 * "push token TOKEN" and "push KEY=VALUE ..." (a messaging token or message arrives), "offer
 * AMOUNT" (Tapjoy credits an offer the user completed away from the game, and the user comes
 * back). A screen that the library starts for a result is printed and closed as cancelled, unless
 * "answer KEY=VALUE ..." came first: then it is answered with RESULT_OK and those extras. A
 * permission request is printed. The setting game.country also sets the device's region.
 */
package com.tornerix.mobilelib.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings.Secure;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tornerix.mobilelib.MainActivity;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /** The user's answer to the next screen started for a result, set by "answer". */
    private static Intent answer;
    private static ShadowActivity.PermissionsRequest permissionRequest;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(GameRunner.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ActivityController<MainActivity> controller = start();
        ShadowMobileLib.print = true;
        settle(controller.get());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                user(controller, line);
            } catch (Exception e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error " + cause);
            }
            settle(controller.get());
        }
        controller.pause().stop().destroy();
    }

    /** Starts MainActivity and sends the game's config tables, as the game does at boot. */
    public static ActivityController<MainActivity> start() throws Exception {
        // The device: its id, alarms that fire as time passes, mounted storage, 4 GiB of RAM, Play
        // services.
        Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        StoreApps.install(RuntimeEnvironment.getApplication());
        String country = System.getProperty("game.country");
        if (country != null) {
            RuntimeEnvironment.setQualifiers("+en-r" + country.toUpperCase(Locale.ROOT));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (String subject : new String[]{"sdks_settings", "shop_settings"}) {
            try (InputStream table = GameRunner.class.getResourceAsStream("/" + subject)) {
                MobileLib.utils_sendTsvToJava(subject, new String(table.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return controller;
    }

    /** Runs the main looper and lets the library's background work finish. */
    public static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric answers getCurrentFocus from its shadow: keep it on the focused view.
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            // Robolectric lists every started screen among those started for a result too.
            for (ShadowActivity.IntentForResult screen; (screen = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (screen.requestCode < 0) {
                    System.out.println("screen " + screen.intent);
                } else if (answer != null) {
                    System.out.println("screen " + screen.intent + " answered with " + answer.getExtras());
                    shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, answer);
                    answer = null;
                } else {
                    System.out.println("screen " + screen.intent + " closed without paying");
                    shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
                }
            }
            shadowOf(activity).clearNextStartedActivities();
            if (shadowOf(activity).getLastRequestedPermission() != permissionRequest) {
                permissionRequest = shadowOf(activity).getLastRequestedPermission();
                System.out.println("permission request " + String.join(", ", permissionRequest.requestedPermissions));
            }
            Thread.sleep(20);
        }
    }

    private static void user(ActivityController<MainActivity> controller, String line) throws Exception {
        MainActivity activity = controller.get();
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String rest = line.substring(words.get(0).length()).trim();
        switch (words.get(0)) {
            case "back":
                // With the soft keyboard up, back reaches the focused field before the IME hides
                // itself; otherwise it reaches the activity.
                View focus = activity.getCurrentFocus();
                boolean ime = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (ime && focus != null) {
                        focus.dispatchKeyEventPreIme(key);
                    } else {
                        activity.dispatchKeyEvent(key);
                    }
                }
                return;
            case "type":
                TextView field = (TextView) activity.getCurrentFocus();
                field.setText(rest);
                field.onEditorAction(EditorInfo.IME_ACTION_DONE);
                return;
            case "button":
                int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttons[Integer.parseInt(rest) - 1]).performClick();
                return;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(rest)));
                return;
            case "push":
                // Firebase Cloud Messaging hands a new token ("push token TOKEN") or a message
                // ("push KEY=VALUE ...") to the service the app declares for MESSAGING_EVENT.
                Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName());
                Class<? extends Service> fcm = Class.forName(activity.getPackageManager().resolveService(event, 0).serviceInfo.name).asSubclass(Service.class);
                Intent push = extras(words.get(1).equals("token")
                        ? new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", words.get(2))
                        : new Intent("com.google.android.c2dm.intent.RECEIVE"), words);
                Robolectric.buildService(fcm, push).create().startCommand(0, 1);
                return;
            case "offer":
                Tapjoy.awardCurrency(Integer.parseInt(rest), new TJAwardCurrencyListener() {
                    public void onAwardCurrencyResponse(String currencyName, int balance) {
                    }

                    public void onAwardCurrencyResponseFailure(String error) {
                        System.out.println("offer not credited: " + error);
                    }
                });
                controller.pause().resume();
                return;
            case "answer":
                answer = extras(new Intent(), words);
                return;
            default:
                call(words);
        }
    }

    /** Puts each KEY=VALUE word into the intent's extras. */
    private static Intent extras(Intent intent, List<String> words) {
        for (String pair : words) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                intent.putExtra(kv[0], kv[1]);
            }
        }
        return intent;
    }

    private static void call(List<String> words) throws Exception {
        String[] name = words.get(0).split("\\.");
        Class<?> owner = name[0].equals("MobileLib") ? MobileLib.class : MobileLibActivity.class;
        Method best = null;
        Object[] bestArgs = null;
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name[1]) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != words.size() - 1) {
                continue;
            }
            Object[] args = convert(method.getParameterTypes(), words.subList(1, words.size()));
            if (args != null && (best == null || specific(method) > specific(best))) {
                best = method;
                bestArgs = args;
            }
        }
        if (best == null) {
            throw new NoSuchMethodException(words.get(0) + " with " + (words.size() - 1) + " arguments");
        }
        if (best.getName().equals("androidStore_addSubscription")) {
            // The game remembers which skus it registered as subscriptions.
            ShadowMobileLib.subscriptions.add((String) bestArgs[0]);
        }
        Object result = best.invoke(null, bestArgs);
        if (best.getReturnType() != void.class) {
            System.out.println(result);
        }
    }

    /** How many parameters are not strings: the overload that converts the most words wins. */
    private static int specific(Method method) {
        int count = 0;
        for (Class<?> type : method.getParameterTypes()) {
            count += type == String.class ? 0 : 1;
        }
        return count;
    }

    private static Object[] convert(Class<?>[] types, List<String> words) {
        Object[] args = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                String word = words.get(i);
                if (types[i] == int.class) {
                    args[i] = Integer.parseInt(word);
                } else if (types[i] == long.class) {
                    args[i] = Long.parseLong(word);
                } else if (types[i] == float.class) {
                    args[i] = Float.parseFloat(word);
                } else if (types[i] == boolean.class) {
                    if (!word.equals("true") && !word.equals("false")) {
                        return null;
                    }
                    args[i] = Boolean.parseBoolean(word);
                } else {
                    args[i] = word;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return args;
    }
}
