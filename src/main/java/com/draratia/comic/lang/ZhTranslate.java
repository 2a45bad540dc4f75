package com.draratia.comic.lang;

import com.github.stuxuhai.jpinyin.ChineseHelper;

/**
 * Converts Chinese text between the traditional (UTF8) and simplified (UTF8S) scripts.
 */
public class ZhTranslate {
	public static final int UTF8 = 0;
	public static final int UTF8S = 1;

	public String convertString(String text, int from, int to) {
		if (text == null || from == to) {
			return text;
		}
		if (to == UTF8S) {
			return ChineseHelper.convertToSimplifiedChinese(text);
		}
		return ChineseHelper.convertToTraditionalChinese(text);
	}
}
