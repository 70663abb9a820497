/*
 * Single-method callback taking an EditTextBackEvent and its text, implemented by
 * OnScreenKeyboard.
 */
package com.tornerix.mobilelib.onscreenkeyboard;

public interface EditTextImeBackListener {
	public abstract void onImeBack(EditTextBackEvent ctrl, String text);
}
