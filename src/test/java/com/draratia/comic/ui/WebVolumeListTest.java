package com.draratia.comic.ui;

import static com.draratia.comic.ui.Online.row;
import static com.draratia.comic.ui.Online.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draratia.comic.R;
import com.draratia.comic.TestApp;
import com.draratia.comic.ui.activity.ComicTabsPager;
import com.draratia.comic.ui.activity.WorkspaceMainActivity;
import com.draratia.comic.ui.phone.WebVolumeListActivity2;
import com.draratia.comic.ui.widget.ButtonsMenu;
import com.draratia.comic.ui.widget.ImageGallery.GalleryState;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.sites.SiteServer;

/** A comic's volume list online, its selection buttons and its long-press menu. */
@RunWith(RobolectricTestRunner.class)
public class WebVolumeListTest {
	private WorkspaceMainActivity mHome;

	@Before
	public void setUp() throws Exception {
		TestApp.freshProcess();
		mHome = Online.home().get();
	}

	/** Taps the first comic of a site's first tab and shows its volume list. */
	private WebVolumeListActivity2 openFirstComic(int site) throws Exception {
		ComicTabsPager pager = Online.openSite(mHome, site).get();
		((ListView) Online.tab(pager, 0).findViewById(R.id.list)).performItemClick(null, 0, 0);
		return Online.next(pager, R.id.mListView1);
	}

	private static String page(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.listItemPageTxt)).getText().toString();
	}

	private static boolean[] checked(ListView list) {
		// Only the first three rows are read, which matches the three volumes of the comic used in
		// the first test.
		boolean[] checked = new boolean[3];
		for (int i = 0; i < checked.length; i++)
			checked[i] = ((CheckBox) row(list, i).findViewById(R.id.listItemCheckBox)).isChecked();
		return checked;
	}

	@Test
	public void volumesWithPagesReadSelectionAndRemovedRecords() throws Exception {
		// 海賊王's first two volumes were read to pages 2 and 3 (the reader keeps the volume's URL).
		String[] keys = { "http://dm.99manga.com//manga/1/101.htm?s=1", "http://dm.99manga.com//manga/1/102.htm?s=2" };
		// The keys must equal the URLs the app builds from the site's links, or no saved page
		// shows up. On this host volume v of comic 1 has id 1*100+v and s = 2 - v%2, so volume 2
		// gives 102.htm?s=2.
		new GalleryState(2, null, true, "海賊王", 0).saveToPref(mHome, keys[0]);
		new GalleryState(3, null, true, "海賊王", 0).saveToPref(mHome, keys[1]);
		WebVolumeListActivity2 volumes = openFirstComic(0);
		ListView list = (ListView) volumes.findViewById(R.id.mListView1);
		assertEquals(Arrays.asList("第1卷", "第2卷", "第3卷"), titles(list));
		String lastRead = volumes.getString(R.string.last_read_page);
		assertEquals(Arrays.asList(lastRead + ": 2", lastRead + ": 3", ""), Arrays.asList(page(list, 0), page(list, 1), page(list, 2)));

		ViewGroup content = (ViewGroup) volumes.findViewById(android.R.id.content);
		// The ButtonsMenu is found as the last child of the content view, so this relies on the
		// activity adding it after its layout.
		ButtonsMenu menu = (ButtonsMenu) content.getChildAt(content.getChildCount() - 1);
		row(list, 2).findViewById(R.id.listItemCheckBox).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Child 0 checks every row and child 1 clears them all. Once nothing is checked the menu
		// becomes INVISIBLE again.
		menu.getChildAt(0).performClick();
		assertArrayEquals(new boolean[] { true, true, true }, checked(list));
		menu.getChildAt(1).performClick();
		assertArrayEquals(new boolean[3], checked(list));
		assertEquals(View.INVISIBLE, menu.getVisibility());

		// The listener is called directly instead of simulating a long press on the row.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { volumes.getText(R.string.download), volumes.getText(R.string.readanddownload),
				volumes.getText(R.string.remove_record) }, shadowOf(dialog).getItems());
		// Item 2 is remove_record. It clears only the pressed row's label and saved state, and row
		// 1 keeps page 3.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(Arrays.asList("", lastRead + ": 3"), Arrays.asList(page(list, 0), page(list, 1)));
		assertNull(GalleryState.getGalleryState(volumes, keys[0]));

		row(list, 1).findViewById(R.id.listItemCheckBox).performClick();
		// Child 3 removes the records of the checked rows and also clears the selection, as the
		// last assertion shows.
		menu.getChildAt(3).performClick();
		assertEquals("", page(list, 1));
		assertNull(GalleryState.getGalleryState(volumes, keys[1]));
		assertArrayEquals(new boolean[3], checked(list));
	}

	@Test
	public void everySiteListsItsComicsVolumes() throws Exception {
		for (int site = 0; site < Online.HOSTS.length; site++) {
			ListView list = (ListView) openFirstComic(site).findViewById(R.id.mListView1);
			// The test stops at the first catalogue row of the site's host, so it assumes that
			// comic is the first one on tab 0. For example, 海賊王 on dm.99manga.com should show 3
			// volumes.
			for (String[] c : SiteServer.CATALOGUE) {
				if (c[0].equals(Online.HOSTS[site])) {
					assertEquals(c[2], Integer.parseInt(c[4]), titles(list).size());
					// The check uses contains instead of startsWith because on KuKu the volume
					// titles begin with the comic's name, as in "火影忍者 第1卷".
					assertTrue(titles(list).get(0).contains("第1"));
					break;
				}
			}
		}
	}
}
