/*
 * Passes the field's current text to a listener when the back key is released while the soft
 * keyboard is up, and still lets the keyboard close as usual.
 */
package com.tornerix.mobilelib.onscreenkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its EditTextImeBackListener when back closes the IME.
 */
public class EditTextBackEvent extends EditText {
	private EditTextImeBackListener mOnImeBack;

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up is reported, so one press of back calls the listener once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null)
			mOnImeBack.onImeBack(this, getText().toString());
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}
}
