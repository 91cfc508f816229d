/*
 * Static helpers stand in for the device and for Android's process life in Robolectric tests.
 * newDevice prepares the SD card and background tasks, newProcess drops the app's singletons and
 * runs the Application's onCreate again, and launch then starts the main screen. Tests therefore
 * call newDevice, set up any server or photos, call newProcess, then launch. From there, next and
 * finished carry intents and results between screens, and idle advances the paused main looper so
 * posted and delayed work runs.
 */
package com.arcsoft.photoshow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;
import com.arcsoft.photoshow.data.SettingConfig;
import com.arcsoft.photoshow.host.PhotoStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The host's part in tests and the start: the SD card, launching screens, idling, ending the process. */
public class AppRun {
	public static final File PHOTOSHOW_DIR = new File("/sdcard/photoshow");

	/** A new device: SD card mounted (1 GB free) and empty of the app's files, background tasks run in turn. */
	public static void newDevice() {
		delete(PHOTOSHOW_DIR);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the 4096-byte block size that ShadowStatFs uses by default, 1 << 18 free blocks is
		// 262144 × 4096 bytes, which is 1 GiB out of 2 GiB in total.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 19, 1 << 18, 1 << 18);
		// AsyncTask work runs at once on the calling thread, so its result is ready by the next
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Launches the launcher activity as Android does and lets it run its start-up. */
	public static ActivityController<PhotoShow> launch() {
		ActivityController<PhotoShow> controller = Robolectric.buildActivity(PhotoShow.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Start-up work that the screen posts runs before the controller is returned.
		idle();
		return controller;
	}

	/** Starts the activity the given one asked for, as Android would, and resumes it. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		// Each call takes the next started intent from the queue, so screens must be taken in the
		// order they were started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		idle();
		return controller;
	}

	/** Runs what is due on the main thread, then lets the given time pass. */
	public static void idle(long millis) {
		// Runs every task due within the given time and moves the clock forward by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void idle() {
		// Runs only the tasks due now, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Ended processes' singletons: kept reachable, as an ended process's objects are never finalized in the next one
	 * (each finalizer logs, which reads the settings from the finalizer thread while the new process sets them up).
	 */
	private static final List<Object> sEnded = new ArrayList<Object>();

	/** The process ends: the app's static state goes, files and settings stay. */
	public static void endProcess() {
		// The thread is taken before the bridge is uninitialised and released.
		Thread thumbnails = HttpThumbnailView.getThread();
		PhotoJournalNativeBridge.Instance().uninitAppcore();
		try {
			// The process's threads end with it (this one logs, which reads the settings, on its way out).
			thumbnails.join(5000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// The instances are added here before Release so that they stay reachable.
		sEnded.addAll(Arrays.asList(PhotoJournalNativeBridge.Instance(), AlbumConfig.Instance(),
				CreatePhotoshowConfig.Instance(), PageConfig.Instance(), PrintServiceConfig.Instance(),
				SelPhotosConfig.Instance(), SettingConfig.Instance()));
		PhotoJournalNativeBridge.Release();
		AlbumConfig.Release();
		CreatePhotoshowConfig.Release();
		PageConfig.Release();
		PrintServiceConfig.Release();
		SelPhotosConfig.Release();
		SettingConfig.Release();
	}

	/** A new process of the app: Android creates its Application first. */
	public static void newProcess() {
		endProcess();
		// onCreate runs again on the same Application object, which now finds no singletons left.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** The dialog on top, if one shows. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is looked at: once it is dismissed this gives null, even if an
		// older dialog still shows.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts a view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// An invisible or gone view hides its whole subtree, and views with empty text are
		// skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	static void delete(File file) {
		// listFiles is null for a plain file or a missing path, so both fall through to a single
		// delete, and a failed delete is ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** The device's photo store, with no photos in it, for the app to read from. */
	public static void photoStore() {
		delete(new File("/sdcard/DCIM"));
		// The app's photo store provider is registered under the "media" authority, with DCIM
		// emptied first.
		Robolectric.setupContentProvider(PhotoStore.class, "media");
	}

	/**
	 * A photo taken on the given day (month 1 to 12): a small JPEG on the SD card, its file padded to
	 * the given length if longer, scanned into the photo store.
	 */
	public static File photo(String name, int year, int month, int day, long length) throws IOException {
		File file = new File("/sdcard/DCIM/" + name + ".jpg");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		// The colour comes from the name's hash with full alpha forced, so each name normally gets
		// its own pixels, which AlbumsTest.shows compares.
		bitmap.eraseColor(0xff000000 | name.hashCode());
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			// Truncating first keeps bytes from an earlier, longer file out of the new one.
			out.setLength(0);
			out.write(jpeg.toByteArray());
			// For example, a length of 5000 with a 700-byte JPEG pads the file with zeros to 5000
			// bytes, while a length of 0 leaves the JPEG at its own size.
			out.setLength(Math.max(length, jpeg.size()));
		}
		// The photo's date is set as the file's modification time, at noon local time on the given
		// day.
		file.setLastModified(LocalDateTime.of(year, month, day, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** A screen that has finished goes, and its result reaches the screen that started it, as on Android. */
	public static void finished(ActivityController<? extends Activity> screen, Activity starter) {
		Activity done = screen.get();
		// The result is handed over whether or not the screen called finish; the starter gets the
		// finished screen's intent, result code and result data.
		shadowOf(starter).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		screen.pause().stop().destroy();
		idle();
	}
}
