package com.tornerix.mobilelib;

import com.tornerix.mobilelib.game.GameRunner;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity and sends the game's config tables as the start does; the game's callbacks
 * are collected by ShadowMobileLib.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        ShadowMobileLib.subscriptions.clear();
        ShadowMobileLib.country = "us";
        controller = GameRunner.start();
        ShadowMobileLib.calls.clear();
        activity = controller.get();
    }

    /** Runs the main looper and the library's background work, as the start does after each call. */
    protected void settle() throws InterruptedException {
        GameRunner.settle(activity);
    }

    protected boolean called(String line) {
        return ShadowMobileLib.calls.contains(line);
    }
}
