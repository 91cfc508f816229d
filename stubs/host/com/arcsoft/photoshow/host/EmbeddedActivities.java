package com.arcsoft.photoshow.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the part of Android that starts the activities embedded in a TabActivity's tabs:
 * each tab's activity is built and resumed through Robolectric, and its window handed to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class EmbeddedActivities {
	private final Map<String, ActivityController<? extends Activity>> mStarted = new HashMap<>();
	private String mCurrent;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = mStarted.get(id);
		// An id already started keeps its activity and the new intent is ignored; Android's
		// LocalActivityManager may deliver that intent or recreate the activity.
		if (controller == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			mStarted.put(id, controller);
		}
		mCurrent = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = mStarted.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return mCurrent == null ? null : getActivity(mCurrent);
	}
}
