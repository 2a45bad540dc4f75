package com.draratia.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {
	
	/**
	 * Walks the whole tree depth-first and stops at the first picture found. listFiles() returns
	 * null for an unreadable directory, which then counts as holding no picture.
	 */
	public static boolean isContainingPicture(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (isContainingPicture(files[i]))
					return true;
			}
		} else {
			if (isPicture(f))
				return true;
		}
		return false;

	}
	
	// this is to check whether a directory is a pictureDir or not
	public static boolean isPictureDir(File f){
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (isPicture(files[i]))
					return true;
				// we don't test deeper dir
			}
		} else {
			if (isPicture(f))
				return true;
		}
		return false;
	}

	public static boolean isPicture(File file) {
		boolean flag = false;
		if (file.isFile()) {
			String fileName = file.getName();
			// With no dot, lastIndexOf gives -1, so the whole name becomes the extension. For
			// example "jpg" with no dot still counts as a picture.
			String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
			// Case-insensitive exact match, so "JPG" and "Png" pass but "jpeg" does not.
			if (ext.matches("(?i)jpg") || ext.matches("(?i)png")
					|| ext.matches("(?i)bmp"))
				flag = true;
		}
		return flag;
	}
	
	/**
	 * Deletes children first, because a directory only deletes once it is empty. Failures on
	 * children are ignored, and only the final root delete decides the result.
	 */
	public static boolean deleteRecursively(File root) {
		boolean result = false;
		if (root.isFile()) {
			result = root.delete();
		} else {
			File[] files = root.listFiles();
			// A null listing means the path is missing or unreadable, so false is returned without
			// trying a delete.
			if (files == null)
				return false;
			if (files.length == 0)
				return root.delete();
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
			result = root.delete();
		}
		return result;
	}
	
	public static void createExtAppCacheDirectory(String packageName) {
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appPath = sdpath + "/Android/data/" + packageName + "/files/";
		File f = new File(appPath + "cache/");
    	f.mkdirs();
	}
	
	/**
	 * The external paths are built by hand from the storage root and must stay in step with
	 * createExtAppCacheDirectory and getExtAppCachePath.
	 */
	public static String getExtAppPath(String packageName) {
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appPath = sdpath + "/Android/data/" + packageName + "/files/";
		return appPath; 
	}
	
	public static String getExtAppCachePath(String packageName) {
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appPath = sdpath + "/Android/data/" + packageName + "/files/cache/";
		return appPath;
	}
	
	/**
	 * To clear Android/data/'PackageName'/files/cache/
	 * @param packageName
	 */
	public static void clearExtAppCache(String packageName) {
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String appPath = sdpath + "/Android/data/" + packageName + "/files/";
		File f = new File(appPath + "cache/");
		deleteRecursively(f);
		// Recreates the emptied cache directory so later writes into it still find it.
		f.mkdirs();
	}
	
	public static String getAppCachePath(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// External cache is the default, but it is used only while the media is mounted
		// read-write. Otherwise the internal cache directory is returned.
		boolean ext = settings.getBoolean("useExternalCache", true);
		if (FileUtils.isExternalStorageWriteable() && ext)
			return FileUtils.getExtAppCachePath(context.getPackageName());
		else
			return context.getCacheDir().getAbsolutePath();
	}
	
	public static String createComicPath(Context context) {
		// set the comicpath preference
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// A saved preference overrides the default of "Comic/" under the storage root. The
		// directory is created if it is missing.
		String comicPath = settings.getString("comicPath", sdpath + "/Comic/");
		// automatically create an comic directory if not available
		File f = new File(comicPath);
		f.mkdirs();
		return comicPath;
	}
	
	public static void sortByName(File[] files, boolean assending) {
		if (assending) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return f1.getName().compareTo(f2.getName());
				}
			});
		} else {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// Negating compareTo reverses the order. This is safe because String.compareTo
					// never returns Integer.MIN_VALUE.
					return -f1.getName().compareTo(f2.getName());
				}
			});
		}
	}
	
	public static String parseValidFileName(String name) {
		// The character class also contains '|' and '\', so it strips %, |, \, / and :. For
		// example "a/b:c" becomes "abc".
		return name.replaceAll("[%|\\|/|:]", "");
	}
	
	/* Checks if external storage is available for reading */
	public static boolean isExternalStorageAvailable() {
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageAvailable;
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	    	mExternalStorageAvailable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	    	mExternalStorageAvailable = true;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need
	        //  to know is we can neither read nor write
	    	mExternalStorageAvailable = false;
	    }
	    return mExternalStorageAvailable;
	}
	
	public static boolean isExternalStorageWriteable() {
		boolean mExternalStorageWriteable;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		} else {
			mExternalStorageWriteable = false;
		}
		return mExternalStorageWriteable;
	}
	
}
