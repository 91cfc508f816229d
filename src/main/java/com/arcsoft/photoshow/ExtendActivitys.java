/*
 * Three base screens, for plain, list and tab activities, share one set of static hooks, so every
 * screen reports its lifecycle the same way. onStart and onStop move a shared started count, and
 * onResume records the screen as PageConfig's top activity and tells the system config that the
 * app is in front. When the count reaches zero outside a configuration change, the config is told
 * that the app went to the background.
 */
package com.arcsoft.photoshow;

import android.app.Activity;
import android.app.ListActivity;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.Window;

import com.arcsoft.photoshow.data.PageConfig;

/**
 * Base classes of the app's screens. onCreate(Bundle, int) gives a screen its content under the
 * custom title R.layout.title (left_text, right_text, pbar_loading); the plain onCreate(Bundle) is
 * left to the framework, so subclasses may still request window features after it.
 */
public class ExtendActivitys {
	private static final String TAG = "ExtendActivitys";

	/**
	 * Screens started and not yet stopped. A new screen starts before the one it replaces stops,
	 * so the count drops to 0 only when the app leaves the front.
	 */
	private static int miStartedCount = 0;

	/**
	 * requestWindowFeature must come before setContentView and setFeatureInt after it, or the
	 * custom title is not applied; this is why it runs right after super.onCreate.
	 */
	private static void setContentWithTitle(Activity activity, int layoutResID) {
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layoutResID);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	}

	private static void screenStarted() {
		miStartedCount++;
	}

	/**
	 * The screen becomes the top page before its framework onResume runs, so the embedded tab
	 * activities that a TabActivity resumes afterwards take the place over.
	 */
	private static void screenResumed(Activity activity) {
		PageConfig.Instance().mTopActivity = activity;
		// Runs on every resume, so coming back from another app clears the background state that
		// the last stop set.
		PhotoJournalNativeBridge.Instance().mSysConfig.checkBackgroud(false);
	}

	/**
	 * A screen stopped only to be rebuilt for a configuration change does not count as leaving.
	 */
	private static void screenStopped(Activity activity) {
		miStartedCount--;
		// Example: A starts B, B's start raises the count to 2, and A's stop lowers it to 1, so no
		// background report is made.
		if (0 == miStartedCount && !activity.isChangingConfigurations()) {
			ArcLog.i(TAG, "no screen started, app in background");
			PhotoJournalNativeBridge.Instance().mSysConfig.checkBackgroud(true);
		}
	}

	public static class ExtendActivity extends Activity {
		protected void onCreate(Bundle savedInstanceState, int layoutResID) {
			super.onCreate(savedInstanceState);
			setContentWithTitle(this, layoutResID);
		}

		@Override
		protected void onStart() {
			// Each class increments after super.onStart and decrements after super.onStop, keeping
			// starts and stops paired for every screen.
			super.onStart();
			screenStarted();
		}

		@Override
		protected void onResume() {
			screenResumed(this);
			super.onResume();
		}

		@Override
		protected void onStop() {
			super.onStop();
			screenStopped(this);
		}
	}

	public static class ExtendListActivity extends ListActivity {
		protected void onCreate(Bundle savedInstanceState, int layoutResID) {
			super.onCreate(savedInstanceState);
			setContentWithTitle(this, layoutResID);
		}

		@Override
		protected void onStart() {
			super.onStart();
			screenStarted();
		}

		@Override
		protected void onResume() {
			screenResumed(this);
			super.onResume();
		}

		@Override
		protected void onStop() {
			super.onStop();
			screenStopped(this);
		}
	}

	public static class ExtendTabActivity extends TabActivity {
		protected void onCreate(Bundle savedInstanceState, int layoutResID) {
			super.onCreate(savedInstanceState);
			setContentWithTitle(this, layoutResID);
		}

		@Override
		protected void onStart() {
			super.onStart();
			screenStarted();
		}

		@Override
		protected void onResume() {
			screenResumed(this);
			super.onResume();
		}

		@Override
		protected void onStop() {
			super.onStop();
			screenStopped(this);
		}
	}
}
