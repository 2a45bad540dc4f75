/*
 * Holds one int that is read and set under the instance lock, so threads see updates.
 */
package com.draratia.comic.sync;

public class SyncState {
	private int mState;

	public SyncState(int initState) {
		mState = initState;
	}

	public synchronized void set(int state) {
		mState = state;
	}

	public synchronized int get() {
		return mState;
	}
}
