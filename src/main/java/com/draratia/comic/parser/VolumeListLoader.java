package com.draratia.comic.parser;

import com.draratia.comic.parser.data.VolumeListData;

/**
 * Builds the volume list for a comic from its url, under the comic name given.
 */
public abstract class VolumeListLoader {

	public abstract VolumeListData getVolumeListData(String url, String comicName);
}
