package com.draratia.comic.parser;

public class ComicSite {

   /**
    * These are not final, so a write to them at runtime would change the meaning of every language
    * comparison.
    */
   public static int LANG_CHINESE_TRAD = 0;
   public static int LANG_CHINESE_SIMP = 1;
   public static int LANG_ENGLISH = 2;
   
   /**
    * Upper bound on tabCount and indexTabCount for every site, because all tab arrays have this
    * fixed length.
    */
   private static final int TAB_MAX_COUNT = 8;
   
   public String siteUrl;
   public String siteName;
      
   /**
    * The language used by this Comic Site.
    *  LANG_CHINESE_TRAD = 0;
    *  LANG_CHINESE_SIMP = 1;
    *  LANG_ENGLISH = 2; 
    */
   public int language;
   
   public boolean isEnable;
   /**
    * Defaults to true, so a site that never sets this field is searchable.
    */
   public boolean isSearchEnabled = true;
   
   /**
    * Default value of this field is 0.<br>
    * - 0, 1, ... for Hot, Updated, ....<br>
    */
   public int indexOfSearchTab;
   
   /**
    * Only the first tabCount entries of each tab array are meaningful; the rest stay null, 0 or
    * false.
    */
   public int tabCount;
   public String[] tabUrl = new String[TAB_MAX_COUNT];
   public String[] tabSpec = new String[TAB_MAX_COUNT];
   public int[] tabIndicator = new int[TAB_MAX_COUNT];
   public String[] tabRegexp = new String[TAB_MAX_COUNT];
   public boolean[] tabSubFilter = new boolean[TAB_MAX_COUNT];
   public boolean[] tabSearchBarEnable = new boolean[TAB_MAX_COUNT];
   
   public int indexTabCount;
   
   /** Name of each index tab, whose page lists the comics beginning with
    *  the chosen character(s).
    */
   public String[] indexTabSpec = new String[TAB_MAX_COUNT];
   public int[] indexTabIndicator = new int[TAB_MAX_COUNT];
   
   /**
    * Paired by index with indexTabItemValue, which holds the values used to fill indexURL.
    */
   public int[] indexTabItem = new int[TAB_MAX_COUNT]; // resource id
   public int[] indexTabItemValue = new int[TAB_MAX_COUNT]; // resource id
   
   // Whether to chop part of the html before extracting links
   public boolean[] indexTabSubFilter = new boolean[TAB_MAX_COUNT];
   public boolean[] indexTabSearchBarEnable = new boolean[TAB_MAX_COUNT];
   
   public String[] indexTabSubRegexp = new String[TAB_MAX_COUNT];
   public String[] indexComicRegexp = new String[TAB_MAX_COUNT];
   
   public String[] indexURL = new String[TAB_MAX_COUNT];
   
   public String charset;
   
   public String comicRegexp;
   /**
    * When true, volumeFilterRegexp must be set, since its group is applied before volumeRegexp.
    */
   public boolean volumeFilter; // default is false;
   public String volumeFilterRegexp;
   public String volumeRegexp;
   
   /**
    * Package-private, so only classes in this package such as ComicManager can create sites.
    */
   ComicSite() {
      
   }
}
