/*
 * Volume list for a comic on a site, where each volume url is relative to the domain of the list
 * page. Every action joins that domain with the volume url and builds a Downloader from the site
 * id, names cleaned by FileUtils.parseValidFileName, and a target folder. The DownloadManager
 * singleton then either queues the Downloader or starts a download screen. Gallery state keys use
 * the same full url.
 */
package com.draratia.comic.parser.data;

import android.app.Activity;
import android.content.Context;

import com.draratia.comic.net.DownloadManager;
import com.draratia.comic.net.Downloader;
import com.draratia.comic.util.FileUtils;
import com.draratia.comic.util.NetUtils;

import java.util.ArrayList;

public class WebVolumeListData extends VolumeListData {
	private int siteId;
	private String bookListURL;
	private String comicName;
	
	public WebVolumeListData(int siteId, String url, String name) {
		this.siteId = siteId;
		bookListURL = url;
		comicName = name;
	}
	
	/**
	 * The key is the same full url that the download actions request, so a saved reading state
	 * follows the volume's address.
	 */
	@Override
	protected String createGalleryStateKey(String url) {
		return NetUtils.getDomainURL(bookListURL) + url;
	}

	/**
	 * Queues each checked volume in position order, then clears the selection.
	 */
	public void downloadSelectedItem(Context context) {
		ArrayList<Integer> array = getCheckedPositionArray();

		for (int i : array) {
			downloadItem(context, i);
		}

		clearAllChecked();
	}

	public void downloadItem(Context context, int position) {
		String name = FileUtils.parseValidFileName(comicName);
		String volume = FileUtils.parseValidFileName(volumeNameArray.get(position));

		// Downloads go under the comic folder, in a folder named after the comic and then one
		// named after the volume.
		String dir = FileUtils.createComicPath(context) + "/" + name + "/" + volume + "/";

		String url = NetUtils.getDomainURL(bookListURL) + volumeUrlArray.get(position);

		Downloader downloader = new Downloader(url, dir, siteId);

		downloader.setBookName(name);
		downloader.setBookVolumeName(volume);

		DownloadManager.getInstance().addDownloadTask(downloader);

	}

	/**
	 * Reading online saves into the app's external cache folder instead of the comic folder.
	 * Unlike downloadAndRead, it only opens the download screen and never calls startService.
	 */
	public void readItem(final Activity context, final int position) {
		String name = FileUtils.parseValidFileName(comicName);
		String volume = FileUtils.parseValidFileName(volumeNameArray.get(position));

		String url = NetUtils.getDomainURL(bookListURL) + volumeUrlArray.get(position);
		String path = FileUtils.getExtAppCachePath(context.getPackageName()) + name + "/"
				+ volume + "/";

		Downloader downloader = new Downloader(url, path, siteId);

		downloader.setBookName(name);
		downloader.setBookVolumeName(volume);

		DownloadManager.getInstance().startNewDownloadActivity(context, downloader);
		
		// Lets updateLastOpenedItem reload this row's page when the user comes back.
		lastOpenedPosition = position;
	}

	/**
	 * Saves into the comic folder while opening the download screen, and also starts the download
	 * service with the same Downloader.
	 */
	public void downloadAndRead(final Activity context, int position) {
		String name = FileUtils.parseValidFileName(comicName);
		String volume = FileUtils.parseValidFileName(volumeNameArray.get(position));

		String url = NetUtils.getDomainURL(bookListURL) + volumeUrlArray.get(position);
		String dir = FileUtils.createComicPath(context) + name + "/" + volume + "/";

		Downloader downloader = new Downloader(url, dir, siteId);

		downloader.setBookName(name);
		downloader.setBookVolumeName(volume);

		DownloadManager.getInstance().startNewDownloadActivity(context, downloader);

		DownloadManager.getInstance().startService(context, downloader);
		
		lastOpenedPosition = position;
	}
}
