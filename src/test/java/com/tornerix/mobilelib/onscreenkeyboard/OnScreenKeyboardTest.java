/*
 * Drives the on-screen keyboard through MobileLib's open and close entry points. It checks the
 * EditText with id text_input and the onScreenKeyboardOnClosed callbacks recorded in
 * ShadowMobileLib.calls. Opening shows and focuses the field with the given text cut to the
 * maximum length, and the done action reports the text as not cancelled and hides the field. Back
 * cancels only a field opened as cancelable, reports once, and after that leaves back to the app.
 * A close requested by the game hides the field without reporting its text.
 */
package com.tornerix.mobilelib.onscreenkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tornerix.androidlib.R;
import com.tornerix.mobilelib.GameTestBase;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.game.ShadowMobileLib;

import org.junit.Test;

import java.util.List;

public class OnScreenKeyboardTest extends GameTestBase {

    /**
     * Passes 0 as the fourth argument in every case and "Your name" as the hint, then returns the
     * activity's text_input field once the open has been settled.
     */
    private EditText open(String text, int maxLength, boolean cancelable) throws Exception {
        MobileLib.onScreenKeyboard_open(text, "Your name", maxLength, 0, cancelable);
        settle();
        return activity.findViewById(R.id.text_input);
    }

    @Test
    public void doneReportsTheTypedText() throws Exception {
        EditText field = open("Player", 20, true);
        assertEquals("Player", field.getText().toString());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(field.hasFocus());

        field.setText("Hero");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        // List equality means done must produce exactly one callback, carrying the text Hero with
        // cancelled false.
        assertEquals(List.of("native onScreenKeyboardOnClosed(Hero, false)"), ShadowMobileLib.calls);
        assertEquals(View.GONE, field.getVisibility());
    }

    @Test
    public void initialTextIsClampedToTheMaximum() throws Exception {
        // A maximum of 4 keeps the first four characters, so Player becomes Play.
        assertEquals("Play", open("Player", 4, true).getText().toString());
    }

    @Test
    public void backCancelsOnlyACancelableFieldOnce() throws Exception {
        EditText field = open("", 10, false);
        // While a non-cancelable field is open the activity consumes back, and a back released on
        // the field itself is ignored: the field stays visible and nothing is reported.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(ShadowMobileLib.calls.isEmpty());

        field = open("", 10, true);
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        // Cancelling reports the field's text, empty here, with cancelled true.
        assertEquals(List.of("native onScreenKeyboardOnClosed(, true)"), ShadowMobileLib.calls);
        assertEquals(View.GONE, field.getVisibility());
        // hidden: back is the app's, and nothing more is reported
        assertFalse(activity.getOnScreenKeyboard().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Still one call: the hidden keyboard returned false and reported nothing more.
        assertEquals(1, ShadowMobileLib.calls.size());
    }

    @Test
    public void closeHidesTheField() throws Exception {
        MobileLib.onScreenKeyboard_close(); // never opened: nothing to report
        settle();
        assertTrue(ShadowMobileLib.calls.isEmpty());
        EditText field = open("abc", 10, true);
        MobileLib.onScreenKeyboard_close();
        settle();
        assertEquals(View.GONE, field.getVisibility());
        // A close the game asked for must not be reported as a done carrying the text abc.
        assertFalse(ShadowMobileLib.calls.contains("native onScreenKeyboardOnClosed(abc, false)"));
    }
}
