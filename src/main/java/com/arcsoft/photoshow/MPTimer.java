/*
 * Wraps a main-thread Handler so the app core can arm one timer per instance. mTimerRunnable holds
 * the only live run, and every change to it happens under the instance lock.
 */
package com.arcsoft.photoshow;

import android.os.Handler;
import android.os.Looper;

/**
 * One timer of the app core. TimerCallback runs on the main thread once the delay has passed,
 * once or again every delay until TimerCancel. Setting the timer again replaces the pending run.
 */
public abstract class MPTimer {
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mTimerRunnable = null;

	public abstract void TimerCallback(int pfnTimerProc, int pUserData);

	public int TimerSet(int dwTimeElapsed, int pfnTimerProc, int pUserData) {
		return TimerSetEx(dwTimeElapsed, false, pfnTimerProc, pUserData);
	}

	/**
	 * Always returns 0; dwTimeElapsed goes to postDelayed in milliseconds.
	 */
	public synchronized int TimerSetEx(final int dwTimeElapsed, final boolean bRepeat, final int pfnTimerProc, final int pUserData) {
		TimerCancel();
		mTimerRunnable = new Runnable() {
			public void run() {
				synchronized (MPTimer.this) {
					// A run that was replaced or cancelled after it was queued finds it is no
					// longer current and does nothing.
					if (mTimerRunnable != this) {
						return;
					}
					// The next run is queued before the callback, so a TimerCancel or TimerSet
					// made inside the callback wins.
					if (bRepeat) {
						mHandler.postDelayed(this, dwTimeElapsed);
					} else {
						mTimerRunnable = null;
					}
				}
				TimerCallback(pfnTimerProc, pUserData);
			}
		};
		mHandler.postDelayed(mTimerRunnable, dwTimeElapsed);
		return 0;
	}

	public synchronized int TimerCancel() {
		if (mTimerRunnable != null) {
			mHandler.removeCallbacks(mTimerRunnable);
			mTimerRunnable = null;
		}
		return 0;
	}
}
