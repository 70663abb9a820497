package com.tornerix.mobilelib;

import android.view.Gravity;

import com.google.android.gms.ads.AdSize;
import com.tornerix.mobilelib.admanager.AdManager;
import com.tornerix.mobilelib.facebook.Facebook;
import com.tornerix.mobilelib.notifications.Notifications;
import com.tornerix.mobilelib.onscreenkeyboard.OnScreenKeyboard;
import com.tornerix.mobilelib.twitter.TwitterService;

/**
 * The game's activity: registers the services that only a subclass can register, with the game's
 * bottom banner on its AdManager. Everything else is started by the game through MobileLib and
 * MobileLibActivity.
 */
public class MainActivity extends MobileLibActivity {
    public MainActivity() {
        super();
        addService(new OnScreenKeyboard());
        AdManager adManager = new AdManager();
        adManager.enableAdMobBanner("game-banner-unit", new AdSize(320, 50), Gravity.BOTTOM);
        addService(adManager);
        addService(new TwitterService());
        addService(new Facebook());
        addService(new Notifications());
    }
}
