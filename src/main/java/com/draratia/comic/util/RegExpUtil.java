/*
 * Cleans text with regular expressions: it strips "//" line comments from script code, HTML tags,
 * and bracketed digit runs. Each pattern is compiled on first use and kept in a static field for
 * later calls.
 */
package com.draratia.comic.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpUtil {

	private static Pattern sStripCommentsPattern1;	
	private static Pattern sStripCommentsPattern2;
	private static Pattern sStringHtmlTagPattern;
	private static Pattern sStripSquareBracketedNumber;
	
	public static String stripComments(String code) {
		//the comments are quite simple, MULTILINE-COMMENTS not parsed	
		if (sStripCommentsPattern1 == null) {
			//"//"开头的行，但不能匹配前面没有"\n"的行，不过前面这种情形很少见;
			//但也必须是有换行的行，以去除最后的//comment }
			sStripCommentsPattern1 = Pattern.compile("^//(.*)?[\r\n]"); 
		}
		
		if (sStripCommentsPattern2 == null) {
			//"\n//"开头的会遇到下列情况：
			//1.要匹配到相同后面的"\n",否则可能去除了语句的后半段，
			//这样对于
			//)//com*ment
			//会遇到//*之前是")"的问题
			//去除后会不匹配语句
			//2.就是"\n"//commen//t这样的，会将后半段去除
			//但这种情形只要//后面是"/"就很少见
			sStripCommentsPattern2 = Pattern.compile("[\r\n]//(.*)?(?=[\r\n])"); //"\n//"开头的行
		}
		
		// Without MULTILINE, ^ matches only at the start of the input, so this removes just a
		// comment on the very first line and leaves a newline in its place.
		Matcher m = sStripCommentsPattern1.matcher(code);
		String result = m.replaceAll("\n");
		// Removes the line break before a "//" line but not the one after it. A comment on the
		// last line with no trailing line break is kept.
		Matcher n = sStripCommentsPattern2.matcher(result);
		result = n.replaceAll("");

		return result;
	}
	
	public static String stripHTMLTag(String html) {
		if (sStringHtmlTagPattern == null)
			sStringHtmlTagPattern = Pattern.compile("(?is)<(.)*?>");
		Matcher m = sStringHtmlTagPattern.matcher(html);
		String result = m.replaceAll("");
		return result;
	}
	
	public static String stripSquareBracketedNumber(String word) {
		if (sStripSquareBracketedNumber == null)
			sStripSquareBracketedNumber = Pattern.compile("\\[[0-9]*?\\]");
		Matcher m = sStripSquareBracketedNumber.matcher(word);
		String result = m.replaceAll("");
		return result;
	}

}
