package com.draratia.comic.ui;

import static com.draratia.comic.ui.Online.catalogue;
import static com.draratia.comic.ui.Online.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.parser.ComicManager;
import com.draratia.comic.parser.ComicWebParser;
import com.draratia.comic.parser.ComicWebParser.ComicListDataObject;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.widget.SearchBox;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A site's tabs with their comics, and the "All" tab's filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseSiteTest {
	/** Per enabled site, the catalogue tag each list tab shows (null: every comic). */
	private static final String[][] TAB_TAGS = {
		{ "hot", "updated", null },
		{ "hot", "updated", null },
		{ "hot", "updated", null },
		{ "hot", "updated", "new" },
		{ null, "shaonianrexue", "shaonvaiqing", "wuxiagedou", "kehuanmohuan", "zhentantuili" },
	};

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
	}

	@Test
	public void everySiteShowsEachTabsComicsAndAllTabFilters() throws Exception {
		WorkspaceMainActivity home = Online.home().get();
		for (int site = 0; site < TAB_TAGS.length; site++) {
			ComicTabsPager pager = Online.openSite(home, site).get();
			// KuKu's index tab follows its list tabs.
			assertEquals(TAB_TAGS[site].length + (site == 3 ? 1 : 0), ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
			for (int tab = 0; tab < TAB_TAGS[site].length; tab++) {
				ListView list = (ListView) Online.tab(pager, tab).findViewById(R.id.list);
				assertEquals(pager.getTitle() + " " + tab, catalogue(Online.HOSTS[site], TAB_TAGS[site][tab]), titles(list));
			}
		}

		// The "All" tab of 久久漫畫 has the search box; a traditional key also finds a simplified name.
		ComicTabsPager pager = Online.openSite(home, 0).get();
		assertEquals(View.GONE, Online.tab(pager, 0).findViewById(R.id.search_box).getVisibility());
		View all = Online.tab(pager, 2);
		SearchBox box = (SearchBox) all.findViewById(R.id.search_box);
		assertEquals(View.VISIBLE, box.getVisibility());
		ListView list = (ListView) all.findViewById(R.id.list);
		box.setText("灌籃");
		box.findViewById(R.id.imageSearchButton).performClick();
		assertEquals(Arrays.asList("灌篮高手"), titles(list));
		box.setText("");
		box.findViewById(R.id.imageSearchButton).performClick();
		assertEquals(catalogue(Online.HOSTS[0], null), titles(list));
		// Back on the first tab, whose page the pager had let go, the comics show again.
		assertEquals(catalogue(Online.HOSTS[0], "hot"), titles((ListView) Online.tab(pager, 0).findViewById(R.id.list)));
	}

	@Test
	public void tabSectionCut() {
		// 九九漫畫網's "updated" tab cuts its section from the home page that also holds the hot one.
		String page = "热门漫画更新集<a href=\"/comic/11/\">死神</a>最近上架漫画部<a href=\"/comic/13/\">钢</a>随机";
		assertEquals(Arrays.asList("钢"), ComicWebParser.parseComicListData(page, ComicManager.data[1].tabRegexp[1], 1).comicNameArray);
		// A page without the section lists nothing (the tab shows its retry box), not the other links.
		assertNull(ComicWebParser.parseComicListData(page.replace("最近上架", ""), ComicManager.data[1].tabRegexp[1], 1));
	}

	@Test
	public void filterKeepsRowsAlignedAndConvertsTraditionalKeys() {
		ComicListDataObject data = new ComicListDataObject();
		String[] names = { "海賊王", "Naruto", "海贼王" };
		for (int i = 0; i < names.length; i++) {
			data.comicNameArray.add(names[i]);
			data.comicUrlArray.add("/comic/" + i + "/");
			data.isFavorite.add(i == 2);
		}
		ComicListDataObject found = ComicWebParser.filterComicListDataObject("海賊", data);
		assertEquals(Arrays.asList("海賊王", "海贼王"), found.comicNameArray);
		assertEquals(Arrays.asList("/comic/0/", "/comic/2/"), found.comicUrlArray);
		assertEquals(Arrays.asList(false, true), found.isFavorite);
		assertEquals(Arrays.asList("Naruto"), ComicWebParser.filterComicListDataObject("nARUTO", data).comicNameArray);
		assertEquals(0, ComicWebParser.filterComicListDataObject("(", data).comicNameArray.size());
	}
}
