/*
 * Per-site chapter parser: run execute() first, then query the page count and each page's image
 * URL, referer and extension.
 */
package com.draratia.comic.parser.image;

public interface ComicImageParser {
	public boolean execute();

	public String getImageUrl(int imageIndex);

	public String getRefererUrl(int imageIndex);

	public int getPageCount();

	public String getImageExtName(int imageIndex);
}
