/*
 * Input filter that accepts an edit only when every inserted character is a letter, digit,
 * underscore, exclamation mark or period.
 */
package com.melvinor.snoopyJP;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AlphanumericInputFilter implements InputFilter {
	final SnoopysStreetFairActivity activity;
	AlphanumericInputFilter (SnoopysStreetFairActivity activity)
	{
		this.activity=activity;
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
	String checkMe = source.toString();
	// The pattern must match the whole inserted text, so pasting "ab c" drops all four characters.
	// An empty source fails the match and yields "", which leaves a deletion unchanged.
	Pattern pattern = Pattern.compile("^[0-9a-zA-Z_!.]+$");
	Matcher matcher = pattern.matcher(checkMe);
	boolean valid = matcher.matches();
		if(!valid){
			return "";
		}
	return source;
	}
}
