package com.draratia.comic.sync;

/**
 * Holds one int count behind a single monitor so threads change and read it atomically.
 */
public class SyncCounter {
	private int mCount = 0;

	public synchronized void increase() {
		mCount++;
	}

	public synchronized void decrease() {
		mCount--;
	}

	public synchronized int getCount() {
		return mCount;
	}
}
