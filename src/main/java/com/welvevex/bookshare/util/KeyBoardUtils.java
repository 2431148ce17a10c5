/*
 * Opens and closes the soft keyboard for a given text field through the system input method
 * manager.
 */
package com.welvevex.bookshare.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard for a text field. */
public class KeyBoardUtils {

	public static void openKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If showSoftInput returns false, the fallback toggles the keyboard without naming a view.
		if (!imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public static void closeKeybord(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard for the field's window whether it was shown explicitly or
		// implicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
