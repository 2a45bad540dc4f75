/*
 * Builds a fixed, statically filled table of comic-site descriptors indexed by the SID_ constants,
 * and hands out the per-site loaders and parsers that work on those sites. The static block fills
 * each ComicSite slot once, at class load, with tab page URLs, string and array resource ids, and
 * regular expressions that pick comic links and volume links out of fetched pages. The factory
 * methods switch on the same site id to choose a site-specific class, or fall back to a generic
 * one that is given the id. The enabled-site queries scan the table in index order and return ids,
 * so callers look up the descriptor in data themselves. The array reference is final, but its
 * slots and their fields are public and can still be reassigned after loading.
 */
package com.draratia.comic.parser;

import com.draratia.comic.R;
import com.draratia.comic.parser.image.ComicImageParser;
import com.draratia.comic.parser.image.ParserFor99Comic;
import com.draratia.comic.parser.image.ParserForDM5;
import com.draratia.comic.parser.image.ParserForKuKuComic;
import com.draratia.comic.parser.image.ParserForMangaFox;
import com.draratia.comic.parser.image.WebParser_deprecated;
import com.draratia.comic.parser.search.ComicSearchParser;
import com.draratia.comic.parser.search.FilterSearchParser;
import com.draratia.comic.parser.search.SearchParserForDM5;
import com.draratia.comic.parser.vol.VolumeListLoaderForDm5;
import com.draratia.comic.parser.vol.WebVolumeListLoader;

import java.util.ArrayList;

/**
 * Has only static members. Each SID_ constant must be unique and below count, because it serves
 * both as the index into data and as the switch key in the factory methods.
 */
public class ComicManager {

   /**
    * The numeric index of 99Manga in data[].
    */
   public static final int SID_99MANGA = 0;
   /**
    * The numeric index of 99Comic in data[].
    */
   public static final int SID_99COMIC = 1;
   /**
    * The numeric index of 99770 in data[].
    */
   public static final int SID_99770 = 2;
   /**
    * The numeric index of KuKu in data[].
    */
   public static final int SID_KUKU = 3;
   /**
    * The numeric index of Manga Fox in data[].
    */
   public static final int SID_MANGA_FOX = 4;
   /**
    * The numeric index of DM5 in data[].
    */
   public static final int SID_DM5 = 5;
   
   /**
    * data contains all the ComicSites, while ComicSite contains all the
    * information useful to represent a Comic Site.  data[0] is 
    * 99Manga.
    */
   public static final int count = 6;
   /**
    * Sized by count, so adding a site means raising count, adding a SID_ constant equal to the new
    * index, and filling that slot in the static block. An unfilled slot stays null, and
    * getEnabledSiteIdArray would throw NullPointerException, since it dereferences every slot from
    * 0 to count-1.
    */
   public static final ComicSite[] data = new ComicSite[count];   

   static {
      // ComicSite[0]
      data[SID_99MANGA] = new ComicSite();
      // Each assignment below overwrites a ComicSite default. The tab arrays there have a fixed
      // capacity of TAB_MAX_COUNT (8), so tabCount and the highest tab index written must stay
      // under that limit.
      data[SID_99MANGA].siteUrl = "http://dm.99manga.com/";
      data[SID_99MANGA].siteName = "久久漫畫";
      data[SID_99MANGA].charset = "GBK";
      
      data[SID_99MANGA].language = ComicSite.LANG_CHINESE_TRAD;
      data[SID_99MANGA].isEnable= true;
      data[SID_99MANGA].isSearchEnabled = true;
      // Points at tab 2, the All tab, which is also the only tab of this entry with
      // tabSearchBarEnable true and tabRegexp null.
      data[SID_99MANGA].indexOfSearchTab = 2;
      data[SID_99MANGA].tabCount = 3;
      // The (.|\\s)* spans in tabRegexp match across line breaks, which a plain . does not do
      // without the DOTALL flag.
      data[SID_99MANGA].tabUrl[0] = "http://dm.99manga.com/";
      data[SID_99MANGA].tabSpec[0] = "HotAll";
      data[SID_99MANGA].tabIndicator[0] = R.string.hot;
      // Greedy, unlike the lazy *? used on the other tabs, so the match runs from the marker text
      // to the last closing html tag on the page.
      data[SID_99MANGA].tabRegexp[0] = "热门漫画更新集(.|\\s)*</html>";
      data[SID_99MANGA].tabSubFilter[0] = true;
      data[SID_99MANGA].tabSearchBarEnable[0] = false;
      data[SID_99MANGA].tabUrl[1] = "http://dm.99manga.com/comicupdate/";
      data[SID_99MANGA].tabSpec[1] = "UpdatedThisWeak";
      data[SID_99MANGA].tabIndicator[1] = R.string.updated;
      data[SID_99MANGA].tabRegexp[1] = "最近更新漫画(.|\\s)*?热门漫画更新公告";
      data[SID_99MANGA].tabSubFilter[1] = true;
      data[SID_99MANGA].tabSearchBarEnable[1] = false;
      data[SID_99MANGA].tabUrl[2] = "http://dm.99manga.com/sitemap/";
      data[SID_99MANGA].tabSpec[2] = "All";
      data[SID_99MANGA].tabIndicator[2] = R.string.allcomic;
      data[SID_99MANGA].tabRegexp[2] = null;
      data[SID_99MANGA].tabSubFilter[2] = false;
      data[SID_99MANGA].tabSearchBarEnable[2] = true;
      // Four capture groups: 1 is any href text before the path, 2 the /comic/<digits> path, 3 the
      // remaining tag attributes and 4 the trimmed link text. For example, <a
      // href="x/comic/123/">Title</a> gives group 2 = /comic/123/ and group 4 = Title.
      data[SID_99MANGA].comicRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/comic/[0-9]+/?)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      // Group 1 is the href path, which must contain man, then one or more lowercase letters, then
      // a, so both manga and manhua paths match; group 3 is the link text. The opening quote is
      // optional, but a closing quote or whitespace is required.
      data[SID_99MANGA].volumeRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s]?([a-zA-z0-9_/\\.\\?=]*man[a-z]+a[a-zA-z0-9_/\\.\\?=]*)[\"'|\\s](.*?)>(.*?)<\\s*/a\\s*>";
      
      
      // ComicSite[1]
      data[SID_99COMIC] = new ComicSite();
      data[SID_99COMIC].siteUrl = "http://www.99comic.com/";
      data[SID_99COMIC].siteName = "九九漫畫網";
      data[SID_99COMIC].charset = "GBK";
      data[SID_99COMIC].tabCount = 3;
      
      data[SID_99COMIC].language = ComicSite.LANG_CHINESE_TRAD;
      data[SID_99COMIC].isEnable= true;
      data[SID_99COMIC].isSearchEnabled = true;
      data[SID_99COMIC].indexOfSearchTab = 2;
      data[SID_99COMIC].tabUrl[0] = "http://www.99comic.com/";
      data[SID_99COMIC].tabSpec[0] = "HotAll";
      data[SID_99COMIC].tabIndicator[0] = R.string.hot;
      data[SID_99COMIC].tabRegexp[0] = "热门漫画更新集(.|\\s)*?上架";
      data[SID_99COMIC].tabSubFilter[0] = true;
      data[SID_99COMIC].tabSearchBarEnable[0] = false;
      // Same URL as tab 0; the two tabs differ only in the region that tabRegexp cuts from that
      // page.
      data[SID_99COMIC].tabUrl[1] = "http://www.99comic.com/";
      data[SID_99COMIC].tabSpec[1] = "UpdatedThisWeak";
      data[SID_99COMIC].tabIndicator[1] = R.string.updated;
      data[SID_99COMIC].tabRegexp[1] = "最近上架漫画部(.|\\s)*?随机";
      data[SID_99COMIC].tabSubFilter[1] = true;
      data[SID_99COMIC].tabSearchBarEnable[1] = false;
      data[SID_99COMIC].tabUrl[2] = "http://www.99comic.com/sitemap/";
      data[SID_99COMIC].tabSpec[2] = "All";
      data[SID_99COMIC].tabIndicator[2] = R.string.allcomic;
      data[SID_99COMIC].tabRegexp[2] = null;
      data[SID_99COMIC].tabSubFilter[2] = false;
      data[SID_99COMIC].tabSearchBarEnable[2] = true;
      data[SID_99COMIC].comicRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/comic/[0-9]+/?)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      // Narrower than the SID_99MANGA volume pattern, because the path must contain the literal
      // manhua.
      data[SID_99COMIC].volumeRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s]?([a-zA-z0-9_/\\.\\?=]*manhua[a-zA-z0-9_/\\.\\?=]*)[\"'|\\s](.*?)>(.*?)<\\s*/a\\s*>";

      // ComicSite[2]
      data[SID_99770] = new ComicSite();
      data[SID_99770].siteUrl = "http://mh.99770.cc/";
      data[SID_99770].siteName = "99770漫畫";
      // No charset is set for this entry, so its charset stays null. The same holds for SID_KUKU
      // and SID_MANGA_FOX.
      data[SID_99770].tabCount = 3;
      data[SID_99770].language = ComicSite.LANG_CHINESE_TRAD;
      data[SID_99770].isEnable= true;
      data[SID_99770].isSearchEnabled = true;
      data[SID_99770].indexOfSearchTab = 2;
      data[SID_99770].tabUrl[0] = "http://mh.99770.cc/";
      data[SID_99770].tabSpec[0] = "HotAll";
      data[SID_99770].tabIndicator[0] = R.string.hot;
      data[SID_99770].tabRegexp[0] = "热门漫画更新集(.|\\s)*?最近上架";
      data[SID_99770].tabSubFilter[0] = true;
      data[SID_99770].tabSearchBarEnable[0] = false;
      
      data[SID_99770].tabUrl[1] = "http://mh.99770.cc/comicupdate/";
      data[SID_99770].tabSpec[1] = "UpdatedThisWeak";
      data[SID_99770].tabIndicator[1] = R.string.updated;
      data[SID_99770].tabRegexp[1] = "最近更新漫画(.|\\s)*?</html>";
      data[SID_99770].tabSubFilter[1] = true;
      data[SID_99770].tabSearchBarEnable[1] = false;

      data[SID_99770].tabUrl[2] = "http://mh.99770.cc/sitemap/";
      data[SID_99770].tabSpec[2] = "All";
      data[SID_99770].tabIndicator[2] = R.string.allcomic;
      data[SID_99770].tabRegexp[2] = null;
      data[SID_99770].tabSubFilter[2] = false;
      data[SID_99770].tabSearchBarEnable[2] = true;
      
      // Differs from the other two entries of this kind only by the optional slash before comic,
      // so a relative href such as comic/45 also matches, giving group 2 = comic/45.
      data[SID_99770].comicRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/?comic/[0-9]+/?)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      data[SID_99770].volumeRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s]?([a-zA-z0-9_/\\.\\?=]*manhua[a-zA-z0-9_/\\.\\?=]*)[\"'|\\s](.*?)>(.*?)<\\s*/a\\s*>";

      // ComicSite[3]
      data[SID_KUKU] = new ComicSite();
      
      data[SID_KUKU].siteUrl = "http://comic.kukudm.com/";
      data[SID_KUKU].siteName = "KuKu動漫";
      data[SID_KUKU].language = ComicSite.LANG_CHINESE_TRAD;
      data[SID_KUKU].isEnable= true;
      // Search is off for this entry. Browsing by starting character is handled by the index tab
      // configured below.
      data[SID_KUKU].isSearchEnabled = false;
      data[SID_KUKU].indexOfSearchTab = 0;
      data[SID_KUKU].tabCount = 3;
      // Tabs 0 to 2 fetch the same page and differ only in tabRegexp, so each one shows a
      // different slice of it.
      data[SID_KUKU].tabUrl[0] = "http://comic.kukudm.com/comictype/3_1.htm";
      data[SID_KUKU].tabSpec[0] = "HotAll";
      data[SID_KUKU].tabIndicator[0] = R.string.hot;
      data[SID_KUKU].tabRegexp[0] = "热门(.|\\s)*?更新";
      data[SID_KUKU].tabSubFilter[0] = true;
      data[SID_KUKU].tabSearchBarEnable[0] = false;
      data[SID_KUKU].tabUrl[1] = "http://comic.kukudm.com/comictype/3_1.htm";
      data[SID_KUKU].tabSpec[1] = "UpdatedThisWeak";
      data[SID_KUKU].tabIndicator[1] = R.string.updated;
      data[SID_KUKU].tabRegexp[1] = "更新漫画(.|\\s)*?加入";
      data[SID_KUKU].tabSubFilter[1] = true;
      data[SID_KUKU].tabSearchBarEnable[1] = false;
      data[SID_KUKU].tabUrl[2] = "http://comic.kukudm.com/comictype/3_1.htm";
      data[SID_KUKU].tabSpec[2] = "NewComic";
      data[SID_KUKU].tabIndicator[2] = R.string.new_added;
      data[SID_KUKU].tabRegexp[2] = "加入(.|\\s)*?广告";
      data[SID_KUKU].tabSubFilter[2] = true;
      data[SID_KUKU].tabSearchBarEnable[2] = false;
      
      // Index tab settings live in a parallel set of arrays. indexTabItem and indexTabItemValue
      // hold array resource ids, not the items themselves.
      data[SID_KUKU].indexTabCount = 1;
      data[SID_KUKU].indexTabSpec[0] = "Index";
      data[SID_KUKU].indexTabIndicator[0] = R.string.index;
      data[SID_KUKU].indexTabSearchBarEnable[0] = true;
      data[SID_KUKU].indexTabSubFilter[0] = true;
      data[SID_KUKU].indexTabItem[0] = R.array.a_z;
      data[SID_KUKU].indexTabItemValue[0] = R.array.kuku_az_value;
      // Has two %d placeholders, so formatting it with String.format needs two integer arguments;
      // other argument types throw IllegalFormatConversionException.
      data[SID_KUKU].indexURL[0] = "http://comic.kukudm.com/comictype/%d_%d.htm";
      data[SID_KUKU].indexTabSubRegexp[0] = "本类(.|\\s)*?本类";
      // Ends with <br, so only links directly followed by a line-break tag match, unlike the
      // general comicRegexp below.
      data[SID_KUKU].indexComicRegexp[0] = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/comiclist/[0-9]+/index.htm)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*><br";
      
      data[SID_KUKU].comicRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/comiclist/[0-9]+/index.htm)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      // (?i) makes the tag match case-insensitive. Group 1 is a volume's first-page path, ending
      // in /1.htm.
      data[SID_KUKU].volumeRegexp = "(?i)<\\s*a\\s*href\\s*=\\s*[\"'|\\s](/comiclist/[0-9]+/[0-9]+/1.htm)[\"'|\\s]\\s*(.*?)>(.*?)<\\s*/a\\s*>";
      
      
      
      // ComicSite[4]
   
      data[SID_MANGA_FOX] = new ComicSite();
      
      data[SID_MANGA_FOX].siteUrl = "http://www.mangafox.com/";
      data[SID_MANGA_FOX].siteName = "Manga Fox";
      data[SID_MANGA_FOX].language = ComicSite.LANG_ENGLISH;
      // Disabled, so getEnabledSiteIdArray leaves out index 4, although getImageParser still maps
      // this id to its own parser.
      data[SID_MANGA_FOX].isEnable= false;
      data[SID_MANGA_FOX].isSearchEnabled = false;
      data[SID_MANGA_FOX].indexOfSearchTab = 0;
      data[SID_MANGA_FOX].tabCount = 2;
      data[SID_MANGA_FOX].tabUrl[0] = "http://www.mangafox.com/";
      data[SID_MANGA_FOX].tabSpec[0] = "HotAll";
      data[SID_MANGA_FOX].tabIndicator[0] = R.string.hot;
      data[SID_MANGA_FOX].tabRegexp[0] = "Most Popular Manga(.|\\s)*?end of popular manga";
      data[SID_MANGA_FOX].tabSubFilter[0] = true;
      data[SID_MANGA_FOX].tabSearchBarEnable[0] = false;
      data[SID_MANGA_FOX].tabUrl[1] = "http://www.mangafox.com/";
      data[SID_MANGA_FOX].tabSpec[1] = "LatestUpdates";
      data[SID_MANGA_FOX].tabIndicator[1] = R.string.updated;
      data[SID_MANGA_FOX].tabRegexp[1] = "Hot news(.|\\s)*?end of latest updates";
      data[SID_MANGA_FOX].tabSubFilter[1] = true;
      data[SID_MANGA_FOX].tabSearchBarEnable[1] = false;
      data[SID_MANGA_FOX].indexTabCount = 1;
      data[SID_MANGA_FOX].indexTabSpec[0] = "Index";
      data[SID_MANGA_FOX].indexTabIndicator[0] = R.string.index;
      data[SID_MANGA_FOX].indexTabSearchBarEnable[0] = false;
      data[SID_MANGA_FOX].indexTabSubFilter[0] = true;
      data[SID_MANGA_FOX].indexTabItem[0] = R.array.a_z;
      data[SID_MANGA_FOX].indexTabItemValue[0] = R.array.integer_lc_a_z;
      // %c takes a character and %d an integer when the string is formatted.
      data[SID_MANGA_FOX].indexURL[0] = "http://www.mangafox.com/directory/%c/%d.htm";
      data[SID_MANGA_FOX].indexTabSubRegexp[0] = "Alphabetically(.|\\s)*?Total Manga Series";
      data[SID_MANGA_FOX].indexComicRegexp[0] = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/manga/[a-z_0-9]+/)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      
      data[SID_MANGA_FOX].comicRegexp = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/manga/[a-z_0-9]+/)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      // With volumeFilter true, volumeFilterRegexp applies. Its (?s) lets the greedy .* cross
      // lines to the end of input, so group 1 holds everything after the end of discussion marker,
      // matched case-insensitively.
      data[SID_MANGA_FOX].volumeFilter = true;
      data[SID_MANGA_FOX].volumeFilterRegexp = "(?si)end of discussion(.*)$";
      // The lazy +? stops the path at the first /1.html it meets, and group 1 is that path.
      data[SID_MANGA_FOX].volumeRegexp = "(?i)<\\s*a\\s*href\\s*=\\s*[\"'|\\s](/manga/[a-z_0-9/]+?/1.html)[\"'|\\s]\\s*(.*?)>(.*?)<\\s*/a\\s*>";
      
      // ComicSite[5]
      data[SID_DM5] = new ComicSite();
      
      data[SID_DM5].siteUrl = "http://www.dm5.com/";
      data[SID_DM5].siteName = "DM5動漫屋";
      
      data[SID_DM5].charset = "GBK";
      
      data[SID_DM5].language = ComicSite.LANG_CHINESE_TRAD;
      data[SID_DM5].isEnable= true;
      data[SID_DM5].isSearchEnabled = true;
      data[SID_DM5].indexOfSearchTab = 0;
      // Six tabs, within the TAB_MAX_COUNT limit of 8. Each tab is a different category page, and
      // all share the same tabRegexp.
      data[SID_DM5].tabCount = 6;
      data[SID_DM5].tabUrl[0] = "http://www.dm5.com/manhua-updated/";
      data[SID_DM5].tabSpec[0] = "HotAll";
      data[SID_DM5].tabIndicator[0] = R.string.hot;
      // (?u) makes case-insensitive matching Unicode-aware. Without (?s), the lazy .*? cannot
      // cross a line break, so both markers must sit on one line for a match.
      data[SID_DM5].tabRegexp[0] = "(?ui)cbc_1.*?cbc_2";
      data[SID_DM5].tabSubFilter[0] = false;
      data[SID_DM5].tabSearchBarEnable[0] = false;
      
      data[SID_DM5].tabUrl[1] = "http://www.dm5.com/manhua-shaonianrexue/";
      data[SID_DM5].tabSpec[1] = "Boy";
      data[SID_DM5].tabIndicator[1] = R.string.adventure;
      data[SID_DM5].tabRegexp[1] = "(?ui)cbc_1.*?cbc_2";
      data[SID_DM5].tabSubFilter[1] = false;
      data[SID_DM5].tabSearchBarEnable[1] = false;
      
      data[SID_DM5].tabUrl[2] = "http://www.dm5.com/manhua-shaonvaiqing/";
      data[SID_DM5].tabSpec[2] = "Gril";
      data[SID_DM5].tabIndicator[2] = R.string.josei;
      data[SID_DM5].tabRegexp[2] = "(?ui)cbc_1.*?cbc_2";
      data[SID_DM5].tabSubFilter[2] = false;
      data[SID_DM5].tabSearchBarEnable[2] = false;
      
      data[SID_DM5].tabUrl[3] = "http://www.dm5.com/manhua-wuxiagedou/";
      data[SID_DM5].tabSpec[3] = "Matial";
      data[SID_DM5].tabIndicator[3] = R.string.martial;
      data[SID_DM5].tabRegexp[3] = "(?ui)cbc_1.*?cbc_2";
      data[SID_DM5].tabSubFilter[3] = false;
      data[SID_DM5].tabSearchBarEnable[3] = false;
      
      data[SID_DM5].tabUrl[4] = "http://www.dm5.com/manhua-kehuanmohuan/";
      data[SID_DM5].tabSpec[4] = "Fantasy";
      data[SID_DM5].tabIndicator[4] = R.string.fantasy;
      data[SID_DM5].tabRegexp[4] = "(?ui)cbc_1.*?cbc_2";
      data[SID_DM5].tabSubFilter[4] = false;
      data[SID_DM5].tabSearchBarEnable[4] = false;
      
      data[SID_DM5].tabUrl[5] = "http://www.dm5.com/manhua-zhentantuili/";
      data[SID_DM5].tabSpec[5] = "Detective";
      data[SID_DM5].tabIndicator[5] = R.string.detective;
      data[SID_DM5].tabRegexp[5] = "(?ui)cbc_1.*?cbc_2";
      data[SID_DM5].tabSubFilter[5] = false;
      data[SID_DM5].tabSearchBarEnable[5] = false;
     
      data[SID_DM5].indexTabCount = 0;
      data[SID_DM5].indexTabSpec[0] = "Index";
      data[SID_DM5].indexTabIndicator[0] = R.string.index;
      data[SID_DM5].indexTabSearchBarEnable[0] = false;
      data[SID_DM5].indexTabSubFilter[0] = true;
      data[SID_DM5].indexTabItem[0] = R.array.a_z;
      data[SID_DM5].indexTabItemValue[0] = R.array.integer_lc_a_z;
      data[SID_DM5].indexURL[0] = "http://www.mangafox.com/directory/%c/%d.htm";
      data[SID_DM5].indexTabSubRegexp[0] = "Alphabetically(.|\\s)*?Total Manga Series";
      data[SID_DM5].indexComicRegexp[0] = "<\\s*a\\s*href\\s*=\\s*[\"'|\\s](.*?)(/manga/[a-z_0-9]+/)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      
      // (?s) lets .*? skip other attributes between a and href, even across lines. The empty ()
      // keeps group numbering the same as in the other comicRegexp entries: <a class="c"
      // href="/manhua-abc/">Name</a> gives group 2 = /manhua-abc/ and group 4 = Name.
      data[SID_DM5].comicRegexp = "(?si)<\\s*a.*?href\\s*=\\s*[\"'|\\s]()(/manhua-[a-z_0-9\\-]+?/)[\"'|\\s](.*?)>\\s*(.*?)\\s*<\\s*/a\\s*>";
      data[SID_DM5].volumeFilter = true;
      // The lazy .*? stops at the first chapter after the opening html tag, case-insensitively,
      // and group 1 takes everything from there to the end of input.
      data[SID_DM5].volumeFilterRegexp = "(?si)<html.*?chapter(.*)$";
      // Group 1 is a path such as /m123/, and group 3 is the link text.
      data[SID_DM5].volumeRegexp = "(?si)<.*?href\\s*=\\s*[\"'|\\s](/m[0-9]+/)[\"'|\\s](.*?)>(.*?)<\\s*/a\\s*>";
    
      
   }
   
   /**
    * Returns the VolumeListLoader used to load volume list of a given web site.
    * @param siteId the numerical index of a web site in data[].
    * @return The VolumeListLoader used to load volume list of a given web site.
    */
   public static VolumeListLoader getVolumeLoader(int siteId) {
      VolumeListLoader loader;
      // Only SID_DM5 gets a dedicated loader. Every other id, including ids outside 0 to count-1,
      // goes to WebVolumeListLoader with the id passed through, so this method does no range
      // check.
      switch (siteId) {
         case ComicManager.SID_DM5:
            loader = new VolumeListLoaderForDm5();
            break;
         default:
            loader = new WebVolumeListLoader(siteId);
      }
      return loader;
   }
 
   public static ComicImageParser getImageParser(int siteId, String volUrl) {
      ComicImageParser parser;
      // Each call builds a new parser. The three entries sharing ParserFor99Comic also pass siteId
      // to it, and an id with no case falls back to WebParser_deprecated.
      switch (siteId) {
         case SID_99MANGA:
         case SID_99COMIC:
         case SID_99770:
            parser = new ParserFor99Comic(siteId, volUrl);
            break;
         case SID_KUKU:
            parser = new ParserForKuKuComic(volUrl);
            break;
         case SID_MANGA_FOX:
            parser = new ParserForMangaFox(volUrl);
            break;
         case SID_DM5:
            parser = new ParserForDM5(volUrl);
            break;
         default:
            parser = new WebParser_deprecated(siteId, volUrl);
      }
      return parser;
   }
   
   public static ComicSearchParser getSearchParser(int siteId) {
      ComicSearchParser parser;
      // Only SID_DM5 has its own search parser. Every other id, including SID_KUKU and
      // SID_MANGA_FOX, whose isSearchEnabled is false, still gets a FilterSearchParser, because
      // this method does not read isSearchEnabled.
      switch (siteId) {
         case ComicManager.SID_DM5:
            parser = new SearchParserForDM5();
            break;
         default:
            parser = new FilterSearchParser(siteId);
      }
      return parser;
   }
   
   /**
    * Returns an ArrayList of IDs of all Comic Sites already enabled.
    * @return An ArrayList of IDs of all Comic Sites already enabled.
    */
   public static ArrayList<Integer> getEnabledSiteIdArray() {
      // Builds a new list on each call, in ascending id order. With the table above it returns 0,
      // 1, 2, 3, 5.
      ArrayList<Integer> array = new ArrayList<Integer>();
      for (int i = 0; i < ComicManager.count; i++) {
         if (ComicManager.data[i].isEnable)
            array.add(i);
      }
      return array;
   }
   
   /**
    * Returns an ArrayList of IDs of all Comic Sites already enabled, which 
    * use a given language.
    * @param language
    * @return the ArrayList
    */
   public static ArrayList<Integer> getEnabledSiteIdArray(int language) {
      ArrayList<Integer> array = new ArrayList<Integer>();
      for (int i = 0; i < ComicManager.count; i++) {
         // Compares the int language code. For example, LANG_CHINESE_TRAD yields 0, 1, 2, 3, 5,
         // while LANG_ENGLISH yields an empty list because the only English entry, SID_MANGA_FOX,
         // is disabled.
         if (ComicManager.data[i].isEnable && (ComicManager.data[i].language == language))
            array.add(i);
      }
      return array;
   }

}
