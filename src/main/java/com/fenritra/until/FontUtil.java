/*
 * Returns one lazily created shared instance whose normal and bold typefaces are the platform's
 * default faces.
 */
package com.fenritra.until;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 界面字体：没有自带字体文件，使用系统字体
 */
public class FontUtil {
	private static FontUtil fontUtil;

	public static FontUtil instance(Context context) {
		if (fontUtil == null) {
			fontUtil = new FontUtil();
		}
		return fontUtil;
	}

	public Typeface getNormalTypeface() {
		return Typeface.DEFAULT;
	}

	public Typeface getBoldTypeface() {
		return Typeface.DEFAULT_BOLD;
	}
}
