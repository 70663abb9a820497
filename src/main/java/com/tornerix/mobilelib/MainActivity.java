package com.tornerix.mobilelib;

import com.tornerix.mobilelib.admanager.AdManager;
import com.tornerix.mobilelib.facebook.Facebook;
import com.tornerix.mobilelib.notifications.Notifications;
import com.tornerix.mobilelib.onscreenkeyboard.OnScreenKeyboard;
import com.tornerix.mobilelib.twitter.TwitterService;

/**
 * The game's activity: registers the services that only a subclass can register. Everything else
 * is started by the game through MobileLib and MobileLibActivity.
 */
public class MainActivity extends MobileLibActivity {
    public MainActivity() {
        super();
        addService(new OnScreenKeyboard());
        addService(new AdManager());
        addService(new TwitterService());
        addService(new Facebook());
        addService(new Notifications());
    }
}
