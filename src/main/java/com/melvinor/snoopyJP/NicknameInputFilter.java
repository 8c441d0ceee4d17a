package com.melvinor.snoopyJP;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an insertion only when the whole source is made of ASCII letters, digits, underscore,
 * exclamation mark or period. Otherwise it returns an empty string, which drops the entire
 * insertion.
 */
class NicknameInputFilter implements InputFilter {
	
	final SearchNicknameActivity activity;
	
	NicknameInputFilter(SearchNicknameActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public CharSequence filter
		(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		if (!source.toString().matches("^[0-9a-zA-Z_!.]+$"))
		{
			return "";
		}
		
		return source;
	}
}
