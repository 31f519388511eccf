// Stand-in for the IOC framework's text styler (com.android.pc.util.Handler_TextStyle).
package com.android.pc.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class Handler_TextStyle {
	private final SpannableString text;

	public Handler_TextStyle(CharSequence text) {
		this.text = new SpannableString(text);
	}

	public void setForegroundColor(int color, int start, int end) {
		text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public SpannableString getSpannableString() {
		return text;
	}
}
