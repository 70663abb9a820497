/*
 * Shows a single-line text field over the activity and reports the outcome of each entry through
 * MobileLib.onScreenKeyboardOnClosed. open() records cancelable and clears reported on the calling
 * thread, then on the UI thread fills and selects the text, attaches the view, limits its length,
 * shows it and asks for the soft keyboard. The Done action reports the text with false. Back or
 * IME back reports an empty text with true when cancelable. close() hides the field and keyboard,
 * and reports the empty cancel only if neither path already did, which is what the reported flag
 * tracks.
 */
package com.tornerix.mobilelib.onscreenkeyboard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerix.androidlib.R;
import com.tornerix.mobilelib.MobileLib;
import com.tornerix.mobilelib.MobileLibService;

public class OnScreenKeyboard extends MobileLibService implements EditTextImeBackListener {
    private final static String TAG = "OnScreenKeyboard";

    /**
     * Taken from the latest open(); when false, the back key and IME back neither report nor
     * close.
     */
    private boolean cancelable;
    /** Set once this opening's result has been reported, so close() adds no second report. */
    private boolean reported;
    private EditTextBackEvent editText;
    private View textFieldView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so it is attached only later by open(), which supplies
        // full-size layout params.
        textFieldView = activity.getLayoutInflater().inflate(R.layout.simple_testlayout, null);
        editText = textFieldView.findViewById(R.id.text_input);
        editText.setSingleLine();
        // Done gives the IME an action key that reaches the listener below; no-fullscreen keeps
        // the app visible instead of a fullscreen edit view.
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editText.setOnEditTextImeBackListener(this);

        // Resize mode shrinks the window while the keyboard is up, so the field stays in the
        // visible area.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Reporting before close() sets reported, so close() does not add a cancel
                    // report after the text.
                    inputResult(v.getText().toString());
                    close();
                }
                // Returning false leaves the action unconsumed, so TextView still applies its
                // default Done handling.
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText in open(); inputUpdate only logs.
                inputUpdate(editText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                return;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                return;
            }
        });

        textFieldView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only logged, e.g. a root of 1920 and a view of 1700 give 220.
                int heightDiff = textFieldView.getRootView().getHeight() - textFieldView.getHeight();
                Log.d(TAG, "height diff: " + heightDiff + " onGlobalLayout: ");
            }
        });
    }

    public void close() {
        // Posted to the UI thread so close() may be called from any thread; visibility is checked
        // when the runnable runs, not at call time.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a visible field is closed, so repeated close() calls report once. This
                // reports ("", true) itself unless Done or back already reported this opening.
                if (textFieldView.getVisibility() == View.VISIBLE) {
                    if (!reported)
                        MobileLib.onScreenKeyboardOnClosed("", true);
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            0);
                    textFieldView.setVisibility(View.GONE);
                    activity.getWindow().getDecorView().getRootView().requestFocus();

                }
            }
        });
    }

    /**
     * existingText must be non-null and maxChars non-negative for the clamp below; the calling
     * thread only sets the flags.
     */
    public void open(final String hint, final String existingText, final int inputType, final int maxChars, final boolean cancelable) {
        this.cancelable = cancelable;
        this.reported = false;
        // Cut to maxChars before display, e.g. "hello world" with maxChars 5 gives "hello".
        final String clampedDefaultText = existingText.length() > maxChars ? existingText.substring(0, maxChars) : existingText;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editText.setText(clampedDefaultText);
                // Selecting everything means the first keystroke replaces the old text.
                editText.setSelection(0, clampedDefaultText.length());

                // Attached on the first open only; later opens reuse the same view, so it is never
                // added twice.
                if (textFieldView.getParent() == null) {
                    activity.addContentView(textFieldView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                // Replaces any filters from a previous open with this opening's limit on typed or
                // pasted text.
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(maxChars);
                editText.setFilters(filters);

                textFieldView.setVisibility(View.VISIBLE);
                // The keyboard is requested only if the field actually took focus.
                if (editText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the field is shown, so a non-cancelable field cannot be dismissed
        // with it; a hidden field leaves back to the app.
        if (keyCode == KeyEvent.KEYCODE_BACK && textFieldView.getVisibility() == View.VISIBLE) {
            if (cancelable) {
                inputCancelled();
                close();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        // Registered in onCreate through setOnEditTextImeBackListener; the text is ignored and any
        // report here is the empty cancel.
        Log.d(TAG, "onImeBack");
        inputCancelled();
        // The IME hides itself; a non-cancelable field stays open.
        if (cancelable)
            close();
    }

    /**
     * Reports the final text with false and marks this opening as reported.
     */
    void inputResult(final String text) {
        Log.d("OSK", "Text: '" + text + "' length: " + text.length());
        MobileLib.onScreenKeyboardOnClosed(text, false);
        reported = true;
        Log.d(TAG, "inputResult()... Text: '" + text + "' update.");
    }

    void inputUpdate(final String text) {
        Log.d(TAG, "Text: '" + text + "' update.");
    }

    /**
     * Does nothing unless cancelable, so a non-cancelable field never reports a cancel from back
     * or IME back.
     */
    void inputCancelled() {
        if (cancelable) {
            Log.d("OSK", "Cancelled");
            MobileLib.onScreenKeyboardOnClosed("", true);
            reported = true;
            Log.d(TAG, "inputCancelled()...");
        }
    }

}
