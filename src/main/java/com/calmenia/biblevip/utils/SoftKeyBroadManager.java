/*
 * Detects soft keyboard open and close by listening to global layout changes of a root view. Each
 * layout compares the root view's height with the visible window frame, and a difference over 500
 * px counts as open. Only changes between the closed and open states notify the registered
 * listeners, and the height is recorded on opening.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Allows to monitor the state of the soft keyboard. It also allows to get the
 * height of the soft keyboard when it opens for the first time (and if height
 * of the soft keyboard is changed after orientation change it returns the
 * updated keyboard value).
 *
 */
public class SoftKeyBroadManager implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * View that is being listened.
	 */
	private final View activityRootView;
	/**
	 * Is software keyboard currently opened.
	 */
	private boolean isSoftKeyboardOpened;

	/**
	 * Height of the software keyboard in pixels. Equals to 0 if keyboard haven't
	 * been opened yet.
	 */
	private int lastSoftKeyboardHeightInPx;

	/**
	 * Listeners of the software keyboard state.
	 */
	private final List<SoftKeyboardStateListener> listeners = new LinkedList<>();

	/**
	 * Registers itself on the view tree immediately, and this class never unregisters it.
	 */
	public SoftKeyBroadManager(final View activityRootView, final boolean isSoftKeyboardOpened) {
		this.activityRootView = activityRootView;
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public SoftKeyBroadManager(final View activityRootView) {
		this(activityRootView, false);
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		//r will be populated with the coordinates of your view that area still visible.
		activityRootView.getWindowVisibleDisplayFrame(r);

		// For example, a root height of 2340 with a visible frame 1500 tall gives 840, which is
		// over 500, so the keyboard is reported open with 840.
		final int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// A difference of exactly 500 matches neither branch, so the state stays as it was. On
		// closing, the small remaining difference is passed, not a keyboard height.
		if (!isSoftKeyboardOpened && heightDiff > 500) { // if more than 500 pixels, its probably a keyboard...
			isSoftKeyboardOpened = true;
			notifyOnSoftKeyboardOpened(heightDiff);
		} else if (isSoftKeyboardOpened && heightDiff < 500) {
			isSoftKeyboardOpened = false;
			notifyOnSoftKeyboardClosed(heightDiff);
		}
	}

	/**
	 * Add a new keyboard listener.
	 *
	 */
	public void addSoftKeyboardStateListener(final SoftKeyboardStateListener listener) {
		// Duplicates are allowed, and adding the same listener twice notifies it twice. Listeners
		// must not add or remove during a callback, because the for-each iteration would throw
		// ConcurrentModificationException.
		listeners.add(listener);
	}

	/**
	 * Remove an existing keyboard listener.
	 *
	 */
	public void removeSoftKeyboardStateListener(final SoftKeyboardStateListener listener) {
		// Removes only the first matching entry.
		listeners.remove(listener);
	}
	/**
	 * Get notified whener software keyboard is opened and get notified about
	 * keyboard height.
	 */
	public interface SoftKeyboardStateListener {
		void onSoftKeyboardOpened(int keyboardHeightInPx);

		void onSoftKeyboardClosed(int keyboardHeightInPixels);
	}
	private void notifyOnSoftKeyboardOpened(final int keyboardHeightInPx) {
		// The height is stored before listeners run, so getLastSoftKeyboardHeightInPx already
		// returns the new value inside a callback.
		this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

		for (final SoftKeyboardStateListener listener : listeners) {
			if (listener != null) {
				listener.onSoftKeyboardOpened(keyboardHeightInPx);
			}
		}
	}

	/**
	 * Closing leaves lastSoftKeyboardHeightInPx at the last open height.
	 */
	private void notifyOnSoftKeyboardClosed(final int keyboardHeightInPx) {
		for (final SoftKeyboardStateListener listener : listeners) {
			if (listener != null) {
				listener.onSoftKeyboardClosed(keyboardHeightInPx);
			}
		}
	}

	public int getLastSoftKeyboardHeightInPx() {
		return lastSoftKeyboardHeightInPx;
	}

	public boolean isSoftKeyboardOpened() {
		return isSoftKeyboardOpened;
	}

	/**
	 * Changes the state without notifying anyone. The next layout pass compares against this
	 * value, so setting it wrongly can suppress or trigger a notification.
	 */
	public void setIsSoftKeyboardOpened(final boolean isSoftKeyboardOpened) {
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
	}
}
