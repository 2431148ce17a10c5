package com.welvevex.bookshare.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welvevex.bookshare.R;

/**
 * EditText for a fixed-length code (a phone number, an SMS code) shown in slots: totalLength
 * slots, in groups of eachLength separated by delimiter, empty slots shown as placeHolder (styleable
 * EditText; delimiter and placeHolder characters are never taken as input). With the defaults (11 slots, groups of 1, delimiter " ", placeHolder "_") a typed
 * "138" shows as "1 3 8 _ _ _ _ _ _ _ _". getResult() is the typed characters only;
 * getCurrentIndex() is the position in the shown text of the last typed character (the 11th of
 * the defaults is at 20), or -1 when nothing is typed.
 */
public class CustomEditText extends EditText {

	private int totalLength = 11;
	private int eachLength = 1;
	private String delimiter = " ";
	private String placeHolder = "_";

	private String result = "";
	private boolean formatting;
	private int lengthBefore;

	public CustomEditText(Context context) {
		this(context, null);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditText);
		totalLength = a.getInt(R.styleable.EditText_totalLength, totalLength);
		eachLength = Math.max(1, a.getInt(R.styleable.EditText_eachLength, eachLength));
		if (a.getString(R.styleable.EditText_delimiter) != null) {
			delimiter = a.getString(R.styleable.EditText_delimiter);
		}
		if (a.getString(R.styleable.EditText_placeHolder) != null) {
			placeHolder = a.getString(R.styleable.EditText_placeHolder);
		}
		a.recycle();
		// Added before any caller's watcher, so callers see the text already laid out in slots.
		super.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!formatting) {
					lengthBefore = s.length();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!formatting) {
					reformat(s);
				}
			}
		});
		reformat(getText());
	}

	/** Position in the shown text of the last typed character; -1 when none is typed. */
	public int getCurrentIndex() {
		return result.length() == 0 ? -1 : positionOf(result.length() - 1);
	}

	/** The typed characters, without delimiters and place holders. */
	public String getResult() {
		return result;
	}

	@Override
	public void addTextChangedListener(final TextWatcher watcher) {
		// A caller's watcher does not see the inner rewrite, only the change that caused it.
		super.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!formatting) {
					watcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!formatting) {
					watcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!formatting) {
					watcher.afterTextChanged(s);
				}
			}
		});
	}

	private void reformat(Editable s) {
		if (s == null) {
			return;
		}
		StringBuilder typed = new StringBuilder();
		String text = s.toString();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (delimiter.indexOf(c) < 0 && placeHolder.indexOf(c) < 0 && !Character.isWhitespace(c)) {
				typed.append(c);
			}
		}
		String newResult = typed.length() > totalLength ? typed.substring(0, totalLength) : typed.toString();
		// Deleting a delimiter or a place holder removes the last typed character instead.
		if (text.length() < lengthBefore && newResult.equals(result) && result.length() > 0) {
			newResult = result.substring(0, result.length() - 1);
		}
		result = newResult;
		String shown = format(result);
		formatting = true;
		if (!shown.equals(text)) {
			s.replace(0, s.length(), shown);
		}
		int cursor = result.length() == 0 ? 0 : positionOf(result.length() - 1) + 1;
		setSelection(Math.min(cursor, s.length()));
		formatting = false;
		lengthBefore = s.length();
	}

	/** The shown text: every slot, typed or place holder, grouped by delimiters. */
	private String format(String typed) {
		if (placeHolder.length() == 0 && typed.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < totalLength; i++) {
			if (i >= typed.length() && placeHolder.length() == 0) {
				break;
			}
			if (i > 0 && i % eachLength == 0) {
				sb.append(delimiter);
			}
			sb.append(i < typed.length() ? typed.substring(i, i + 1) : placeHolder);
		}
		return sb.toString();
	}

	/** Position in the shown text of typed slot i (every slot before it holds one character). */
	private int positionOf(int i) {
		return i + (i / eachLength) * delimiter.length();
	}
}
