/*
 * Keeps the favorites list as three parallel linked lists of name, URL and site id, loaded from
 * the default SharedPreferences at construction. Entries are stored under "favoriteCount" plus
 * indexed keys "mfName<i>", "mfUrl<i>" and "mfSiteId<i>". add and remove change only memory until
 * savePref rewrites the stored list; the getters hand out the live lists, so edits made through
 * them are saved too.
 */
package com.draratia.comic.deprecated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draratia.comic.util.RegExpUtil;

import java.util.LinkedList;

public class FavoriteManager_deprecated {
	private LinkedList<String> name = new LinkedList<String>();
	private LinkedList<String> url = new LinkedList<String>();
	private LinkedList<Integer> siteId = new LinkedList<Integer>();
	private SharedPreferences mSetting;
	private SharedPreferences.Editor mEditor;
	/**
	 * Entry count read at construction; clearPref removes keys only for indices below it.
	 */
	private int initCount;
	
	public FavoriteManager_deprecated ( Context baseContext ) {
		
		name.clear();
		url.clear();
    	siteId.clear();
    	mSetting = PreferenceManager.
    			getDefaultSharedPreferences(baseContext);
    	mEditor = mSetting.edit();
    	initCount = mSetting.getInt("favoriteCount", 0);
    	
    	for (int i = 0; i < initCount; ++i) {
    		name.add( mSetting.getString("mfName" + i, "Error") );
    		url.add( mSetting.getString("mfUrl" + i, "http://") );
    		siteId.add( mSetting.getInt("mfSiteId" + i, 0) );
    	}
	}
	
	/**
	 * Removing the same index from all three lists keeps them aligned; because location is an int,
	 * siteId.remove removes by position, not by value.
	 */
	public void remove(int location) {
		name.remove(location);
		url.remove(location);
		siteId.remove(location);
	}
    
	public void add(String n, String u, int i) {
    	
		// Only the name is cleaned with stripSquareBracketedNumber; URL and site id are stored as
		// given.
		String s = RegExpUtil.stripSquareBracketedNumber(n);
		name.add(s);
		url.add(u);
		siteId.add(i);
    }
	
	public int getCount() {
		return name.size();
	}
	
	public void clearPref() {
    	// remove old values
    	for (int i = 0; i < initCount; i++) {
    		mEditor.remove("mfName" + i);
    		mEditor.remove("mfUrl" + i);
    		mEditor.remove("mfSiteId" + i);
    	}
 
    	mEditor.putInt("favoriteCount", 0);
    	mEditor.commit();
	}
	
	public void savePref() {
		// Example: 3 loaded, 1 removed: clearPref deletes keys 0 to 2 and commits count 0, then
		// keys 0 and 1 are written with count 2.
		clearPref();
    	
    	// Add new stuff
    	int count = getCount();
    	for (int i = 0; i < count; i++) {
    		mEditor.putString("mfName" + i, name.get(i));
    		mEditor.putString("mfUrl" + i, url.get(i));
    		mEditor.putInt("mfSiteId" + i, siteId.get(i));
    	}

    	mEditor.putInt("favoriteCount", count);
    	mEditor.commit();
    }
	
	public LinkedList<String> getNameArray() {
		return name;
	}
	
	public LinkedList<String> getUrlArray() {
		return url;
	}
	
	public LinkedList<Integer> getSiteIdArray() {
		return siteId;
	}
}
