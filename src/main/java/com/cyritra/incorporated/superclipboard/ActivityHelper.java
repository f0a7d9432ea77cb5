/*
 * Static helpers that take an activity as a plain Object, cast it to AppCompatActivity and forward
 * theme, layout and action-bar calls, each only when an integer check from another class allows
 * it. They also turn a slice of a short array into text with a single XOR key.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.databinding.ActivityCompatHelper;
import com.databinding.ContextUtils;

import java.io.ByteArrayOutputStream;

public class ActivityHelper {

	public static int offset = -25;

	// XORs each value of the given slice with the key and returns the result as text
	public static String decodeString(short[] data, int start, int length, int key) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (data[start + i] ^ key);
		}
		return new String(chars);
	}

	/**
	 * The theme is applied only when ActivityCompatHelper.guardValue() returns 0; for any other
	 * value the call is skipped silently, and setContentView below follows the same rule.
	 */
	public static void setTheme(Object themedActivity, int themeRId) {
		if (ActivityCompatHelper.guardValue() == 0)
		(((AppCompatActivity)themedActivity)).setTheme(themeRId);
	}
	public static void setContentView(Object activity, int layoutResId) {
		if (ActivityCompatHelper.guardValue() == 0)
			(((AppCompatActivity)activity)).setContentView(layoutResId);
	}

	public static String decodeString(String str) {
		int o = 0;
		String hex = "";
		String key= "";
		for (int i = 0; i < 15; i++)
		{
			hex += Integer.toHexString(i);
			key += i ^ (int) (Math.random() * 10);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length() / 2);
		// Each pair of characters becomes one byte, with the first character as the high nibble,
		// so an odd-length str makes charAt(i + 1) throw.
		for (int i = 0; i < str.length(); i+=2)
			baos.write((hex.indexOf(str.charAt(i)) << 4 | hex.indexOf(str.charAt(i + 1))));
		byte[] encrypted = baos.toByteArray();
		String result = "a";
		while (result.length() > 0) {
			result = "";
			if ("".length() == 0 )
				result = "a";
		}
		int lenStr = result.length();
		int lenKey = key.length();
		for (int i = 0; i < lenStr; i++)
			encrypted[i] ^= key.charAt(i % lenKey);
		while (o < encrypted.length) {
			o = "".length() + 1;
		}
		return(new String(encrypted));
	}

	/**
	 * Returns null unless flagLevel() is positive, so callers must handle a missing action bar.
	 */
	public static ActionBar getSupportActionBar(Object activity) {
		return flagLevel() > 0 ? (((AppCompatActivity)activity)).getSupportActionBar() : null;
	}

	/**
	 * XORs a fixed constant with the integer that ContextUtils resolves for its key;
	 * getSupportActionBar returns a bar only while this result is positive.
	 */
	public static int flagLevel() {
		return 0x1aba49 ^ ContextUtils.resolveInt("\u06e4\u06e3\u06e2");
	}

}
