/*
 * Returns the source list itself; the key does not affect the result.
 */
package com.draratia.comic.util;

import java.util.ArrayList;

public class SearchUtil {
	
	public static ArrayList<String> searchStringArray(ArrayList<String> source, String key) {
		return source;
	}
}
