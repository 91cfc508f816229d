/*
 * Drives the app's album-making flows from start to end under Robolectric. Each test builds a new
 * device and photo store through AppRun, then restarts the app. It walks from the main screen's
 * Add menu through photo selection (by hand or grouped by date), template choice and naming, then
 * reads the Personal album list back. Other test classes share the static helpers below, and their
 * order matters: restart comes before manual or auto, templateAndName follows a photo screen that
 * already has photos picked, and finishFlow takes the screens templateAndName returned so each
 * result reaches the screen that started it. The thumbnail and loading tests reach into the
 * screens' caches and managers directly.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AppRun.finished;
import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.photoshow.data.PageConfig;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Photoshows made from the device's photos, by hand and by date, and kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateAlbumTest {
	@Test
	public void manualCreate() throws Exception {
		PhotoShow main = device();
		ActivityController<SelPhotos> sel = manual(main);
		AbsListView grid = (AbsListView) sel.get().findViewById(R.id.sel_grid);
		// Photos are listed newest first, so grid positions 0, 1 and 2 hold b, a and c; position 2
		// is the 2010 photo.
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.im_pic).getVisibility());
		// Taps toggle: 0 on, 2 on, then 0 off again. That leaves only c picked before 1 (a) is
		// added, so the album holds the two photos that the Trip(2) row counts.
		tap(grid, 0);
		tap(grid, 2);
		tap(grid, 0);
		assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.im_check).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.im_check).getVisibility());
		tap(grid, 1);
		finishFlow(main, sel, templateAndName(sel.get(), "Plain Slideshow", "Trip", "by the sea"));
		// The row shows the photo count in brackets and a day. Here, with a and c picked, it is
		// c's day, the older one; autoCreate and albumsKept show the same rule.
		assertEquals(Arrays.asList("Trip(2)", "2010-12-24"), albums().get(0));
		ImageView icon = (ImageView) list().getChildAt(0).findViewById(R.id.icon_template);
		// The icon is matched by the drawable resource it was made from, which ties the template
		// picked by name to its image.
		assertEquals(R.drawable.photo_plain, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The Personal tab's label carries the album count, one album here.
		assertEquals(main.getString(R.string.s_personal) + "(1)", main.mtvPersonal.getText().toString());
	}

	@Test
	public void manualCreateRefusals() throws Exception {
		device();
		// Dated after the others, this photo is the newest and takes grid position 0. Its size
		// alone is one past 20,000,000.
		AppRun.photo("big", 2011, 3, 7, 20_000_001);
		PhotoShow main = restart();
		ActivityController<SelPhotos> sel = manual(main);
		AbsListView grid = (AbsListView) sel.get().findViewById(R.id.sel_grid);
		// Next with nothing picked is refused with a tip dialog.
		sel.get().findViewById(R.id.btn_next).performClick();
		assertEquals(main.getString(R.string.s_tips_select_photo), dialogTexts().get(0));
		tap(grid, 1);
		// Adding the big photo after a small one would pass the limit. The dialog states the limit
		// of 20, and the big photo stays unpicked.
		tap(grid, 0);
		assertTrue(dialogTexts().contains(String.format(main.getString(R.string.s_format_max_photoshow_size), 20)));
		assertFalse(sel.get().mMapPics.get(0).mbSel);
		// A name of one space counts as empty. screens[1] is the naming screen, which shows the
		// tip and stays open.
		ActivityController<?>[] screens = templateAndName(sel.get(), "Plain Slideshow", " ", "");
		assertTrue(dialogTexts().contains(main.getString(R.string.s_tips_name_is_null)));
		assertFalse(screens[1].get().isFinishing());
	}

	@Test
	public void autoCreate() throws Exception {
		PhotoShow main = device();
		ActivityController<CreatePhotoshow1> groups = auto(main, "2011", "Month");
		ListView list = groups.get().getListView();
		// Grouping 2011 by month yields one row for the two March photos. It is labelled by the
		// month's first and last day, with the count in brackets.
		assertEquals(Arrays.asList("2011-03-01--2011-03-31 (2)"), texts(list));
		View row = list.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_host1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_host2).getVisibility());
		// Tapping the group row starts the template screen itself, so templateAndName skips its
		// own Next.
		tap(list, 0);
		finishFlow(main, groups, templateAndName(groups.get(), "Photo Effects", "March", ""));
		assertEquals(Arrays.asList("March(2)", "2011-03-05"), albums().get(0));
	}

	@Test
	public void autoCreateRefusals() throws Exception {
		AppRun.newDevice();
		AppRun.photoStore();
		// With the store empty the screen shows its empty view. The null arguments leave the
		// spinners alone, since there is nothing to choose.
		ActivityController<CreatePhotoshow1> groups = auto(restart(), null, null);
		assertEquals(View.VISIBLE, groups.get().findViewById(R.id.rl_empty).getVisibility());
		// A group whose newest photo alone passes 20 MB gives the album no photos: none is made.
		AppRun.photo("a", 2011, 3, 5, 0);
		AppRun.photo("b", 2011, 3, 6, 0);
		AppRun.photo("big", 2009, 5, 2, 20_000_001);
		AppRun.photo("small", 2009, 5, 1, 0);
		PhotoShow main = restart();
		groups = auto(main, "2011", "Month");
		tap(groups.get().getListView(), 0);
		// Both flows run to the end. The final list shows which of them made an album.
		finishFlow(main, groups, templateAndName(groups.get(), "Photo Effects", "March", "spring"));
		groups = auto(main, "2009", "Month");
		tap(groups.get().getListView(), 0);
		finishFlow(main, groups, templateAndName(groups.get(), "Photo Effects", "May", "late spring"));
		assertEquals(Arrays.asList(Arrays.asList("March(2)", "2011-03-05")), albums());
	}

	@Test
	public void albumsKept() throws Exception {
		PhotoShow main = device();
		// Each pass makes a one-photo album from grid position 0, the newest photo b.
		for (String name : new String[] { "Old", "New" }) {
			ActivityController<SelPhotos> sel = manual(main);
			tap((AbsListView) sel.get().findViewById(R.id.sel_grid), 0);
			finishFlow(main, sel, templateAndName(sel.get(), "Photo Slide", name, ""));
		}
		List<List<String>> before = albums();
		// The album made last is listed first.
		assertEquals(Arrays.asList("New(1)", "2011-03-06"), before.get(0));
		main = restart();
		// After a new process the list reads the same rows, so the albums were stored and not only
		// held by the running screens.
		assertEquals(before, albums());
		assertEquals(main.getString(R.string.s_personal) + "(2)", main.mtvPersonal.getText().toString());
	}

	/** The grid's thumbnails load around the one photo on screen, down to the first, when that is the last photo. */
	@Test
	public void gridThumbnailsAroundLastPhoto() throws Exception {
		ActivityController<SelPhotos> sel = manual(device());
		((AbsListView) sel.get().findViewById(R.id.sel_grid)).setOnScrollListener(null);
		sel.get().mThumbMap.clear();
		// A fresh manager replaces the screen's own, so no earlier request state carries over.
		// Being an inner class, it is made through the screen instance.
		sel.get().mThumbManager = sel.get().new PhotoGridsThumbManager();
		// The request centres on position 2, the last of 3 photos. All three end up cached, so the
		// range reaches back to position 0.
		sel.get().mThumbManager.requestThumbs(2, 1, 3);
		idle();
		assertEquals(3, sel.get().mThumbMap.size());
	}

	/** A photo store whose rows have no modified date, only the date they were added. */
	@Test
	public void photosWithOnlyAnAddedDate() throws Exception {
		photos();
		ContentValues noModified = new ContentValues();
		// putNull clears the column, and with a null selection the update applies to every row of
		// the store.
		noModified.putNull(MediaStore.Images.Media.DATE_MODIFIED);
		RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noModified, null, null);
		ActivityController<SelPhotos> sel = manual(restart());
		// All three photos still appear in the grid.
		assertEquals(3, ((AbsListView) sel.get().findViewById(R.id.sel_grid)).getCount());
	}

	/** Weeks run Sunday to Saturday here (en-US); 2012 begins on a Sunday and ends on a Monday. */
	@Test
	public void autoCreateByWeek() throws Exception {
		AppRun.newDevice();
		AppRun.photoStore();
		AppRun.photo("first", 2012, 1, 1, 0);
		AppRun.photo("saturday", 2012, 1, 7, 0);
		AppRun.photo("last", 2012, 12, 31, 0);
		ActivityController<CreatePhotoshow1> groups = auto(restart(), "2012", "Week");
		// Groups are listed newest first. The year's last week is cut at the year's end and holds
		// two days and one photo. The first week runs Sunday to Saturday and holds two photos.
		assertEquals(Arrays.asList("2012-12-30--2012-12-31 (1)", "2012-01-01--2012-01-07 (2)"), texts(groups.get().getListView()));
	}

	/** The year chosen last time is gone from the photos: the newest year is shown. */
	@Test
	public void autoCreateAfterItsYearIsGone() throws Exception {
		PhotoShow main = device();
		ActivityController<CreatePhotoshow1> groups = auto(main, "2010", "Month");
		// The screen is closed before the photos change, so the next Auto create opens a new one.
		groups.pause().stop().destroy();
		RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.DATA + "=?", new String[] { "/sdcard/DCIM/c.jpg" });
		// Both the store row and the file go, leaving 2011 as the only year with photos.
		new File("/sdcard/DCIM/c.jpg").delete();
		// The tab switch and the scanner-finished broadcast, each followed by idling, are what the
		// app is given to notice the change.
		main.getTabHost().setCurrentTab(1);
		idle(100);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		idle(100);
		// Null leaves the spinners alone, so the test sees which year the screen picked by itself.
		groups = auto(main, null, null);
		assertEquals(Arrays.asList("2011"), texts(groups.get().findViewById(R.id.sp_year)));
		assertEquals(Arrays.asList("2011-03-01--2011-03-31 (2)"), texts(groups.get().getListView()));
	}

	/** The by-date screen goes while its photos still load: it is not called back afterwards. */
	@Test
	public void autoCreateClosedWhileLoading() throws Exception {
		PhotoShow main = device();
		List<Runnable> loading = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the screen can be destroyed while its
		// load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		shadowOf((Activity) main).clickMenuItem(R.id.autocreate);
		ActivityController<CreatePhotoshow1> groups = Robolectric.buildActivity(CreatePhotoshow1.class,
				shadowOf((Activity) main).getNextStartedActivity()).setup();
		groups.pause().stop().destroy();
		// The held tasks run only after the screen is gone, and idling delivers their results.
		loading.forEach(Runnable::run);
		idle(100);
		// No thumbnail callback is left set on the bridge, so nothing calls back into the
		// destroyed screen.
		assertNull(PhotoJournalNativeBridge.Instance().mThumbcallbak);
	}

	/** A template whose name has an entity in it is listed with its whole name. */
	@Test
	public void templateNameWithAnEntity() throws Exception {
		photos();
		// The template goes into its own folder, named by its id, before restart so the app reads
		// it at launch. The XML escapes the ampersand as an entity.
		new File("/sdcard/photoshow/template/2001").mkdirs();
		try (FileWriter out = new FileWriter("/sdcard/photoshow/template/2001/template.xml")) {
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<template>\n\t<id>2001</id>\n\t<name>Friends &amp; Family</name>\n"
					+ "\t<category>Normal</category>\n\t<description>Photos of friends &amp; family</description>\n</template>\n");
		}
		ActivityController<SelPhotos> sel = manual(restart());
		tap((AbsListView) sel.get().findViewById(R.id.sel_grid), 0);
		sel.get().findViewById(R.id.btn_next).performClick();
		ListView list = next(sel.get(), CreatePhotoshow2.class).get().getListView();
		// Both the name and the description come out whole, with the entity decoded rather than
		// cut at it.
		assertTrue(texts(list).containsAll(Arrays.asList("Friends & Family", "Photos of friends & family")));
	}

	/** The template picker steps to the next template on a sideways drag, not on a tap. */
	@Test
	public void templatePickerSwipe() throws Exception {
		device();
		SelTemplate picker = Robolectric.buildActivity(SelTemplate.class).setup().get();
		TextView name = (TextView) picker.findViewById(R.id.tv_name);
		String first = name.getText().toString();
		View image = picker.findViewById(R.id.im_template);
		// A drag of one pixel acts as a tap, so the name stays the same.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 101, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 101, 100, 0));
		assertEquals(first, name.getText().toString());
		// A drag of a hundred pixels moves the picker on to the second template.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 100, 0));
		assertEquals(picker.mTemplates[1].mstrName, name.getText().toString());
	}

	/** Past 180 photos the grid's cache is full: a jump forward loads the new range once and stops. */
	@Test
	public void gridThumbnailsAfterAJumpForward() throws Exception {
		AppRun.newDevice();
		AppRun.photoStore();
		for (int i = 0; i < 300; i++) {
			// i / 28 picks the month and i % 28 the day, so all 300 photos fall on distinct days
			// of 2011. The last, i = 299, lands in month 11 on day 20.
			AppRun.photo("p" + i, 2011, 1 + i / 28, 1 + i % 28, 0);
		}
		ActivityController<SelPhotos> sel = manual(restart());
		((AbsListView) sel.get().findViewById(R.id.sel_grid)).setOnScrollListener(null);
		idle();
		sel.get().mThumbMap.clear();
		// The key list is cleared along with the map so the two stay in step.
		sel.get().mThumbMapKeys.clear();
		sel.get().mThumbManager = sel.get().new PhotoGridsThumbManager();
		// The first request loads around the start of the 300 photos.
		sel.get().mThumbManager.requestThumbs(0, 10, 300);
		idle();
		// The second request jumps far forward, to position 200.
		sel.get().mThumbManager.requestThumbs(200, 10, 300);
		// The main looper runs one task at a time, up to 5000. Loading that kept posting work
		// would end this loop with the looper still busy and fail the next check, rather than hang
		// the test.
		for (int i = 0; i < 5000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// After both requests the map holds exactly 180 entries.
		assertEquals(180, sel.get().mThumbMap.size());
	}

	/** A jump far down a long list of groups caches the thumbnails of the 40 rows around it only. */
	@Test
	public void groupThumbnailsAfterAJumpForward() throws Exception {
		AppRun.newDevice();
		AppRun.photoStore();
		for (int i = 0; i < 100; i++) {
			// 100 photos on 100 distinct days give 100 rows under Day grouping.
			AppRun.photo("d" + i, 2011, 1 + i / 28, 1 + i % 28, 0);
		}
		ActivityController<CreatePhotoshow1> groups = auto(restart(), "2011", "Day");
		ListView list = groups.get().getListView();
		idle(1000);
		// Selecting row 90 jumps far down the list without scrolling through the rows in between.
		list.setSelection(90);
		idle(1000);
		// The screen's thumbnail manager is a private class: its cache is read as the stand-in reads the app's fields.
		Field manager = CreatePhotoshow1.class.getDeclaredField("mThumbManager");
		manager.setAccessible(true);
		Object thumbs = manager.get(groups.get());
		Field cache = thumbs.getClass().getDeclaredField("mThumbMap");
		cache.setAccessible(true);
		// Only the thumbnails of 40 rows are held after the jump.
		assertEquals(40, ((Map<?, ?>) cache.get(thumbs)).size());
	}

	/** A device with photos of two days in 2011 and one in 2010 (newest first: b, a, c); the app started on it. */
	static PhotoShow device() throws Exception {
		photos();
		return restart();
	}

	/** A new device with photos of two days in 2011 and one in 2010 (newest first: b, a, c). */
	static void photos() throws Exception {
		AppRun.newDevice();
		AppRun.photoStore();
		AppRun.photo("a", 2011, 3, 5, 0);
		AppRun.photo("b", 2011, 3, 6, 0);
		AppRun.photo("c", 2010, 12, 24, 0);
	}

	/** The main screen last started. */
	static ActivityController<PhotoShow> sMain;

	/** The app started again, as the launcher starts it; the first run's welcome screen is passed over. */
	static PhotoShow restart() {
		AppRun.newProcess();
		sMain = AppRun.launch();
		PhotoShow main = sMain.get();
		// On a first run the main screen starts the welcome screen. Taking that intent off the
		// queue means the next started activity read is the one the test causes.
		if (shadowOf((Activity) main).peekNextStartedActivity() != null
				&& shadowOf((Activity) main).peekNextStartedActivity().getComponent().getClassName().equals(Welcome.class.getName())) {
			shadowOf((Activity) main).getNextStartedActivity();
		}
		idle(100);
		return main;
	}

	static ActivityController<SelPhotos> manual(PhotoShow main) {
		// Add > Manual create; next picks up the photo screen it started.
		shadowOf((Activity) main).clickMenuItem(R.id.manualcreate);
		return next(main, SelPhotos.class);
	}

	/** Add > Auto create, with the year and grouping chosen (null: as they are). */
	static ActivityController<CreatePhotoshow1> auto(PhotoShow main, String year, String grouping) {
		shadowOf((Activity) main).clickMenuItem(R.id.autocreate);
		ActivityController<CreatePhotoshow1> groups = next(main, CreatePhotoshow1.class);
		if (year != null) {
			// The year is set before the grouping, and the grouping is set only when a year is
			// given.
			choose((Spinner) groups.get().findViewById(R.id.sp_year), year);
			choose((Spinner) groups.get().findViewById(R.id.sp_sort_way), grouping);
		}
		return groups;
	}

	static void choose(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Items are matched with equals, so the adapter's items must be the strings shown. An
			// item not offered fails the test.
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				idle(100);
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	/**
	 * Next on the photos' screen (unless a row's tap has already moved on), the template chosen, the
	 * name and description typed, Done. Returns the template and name screens.
	 */
	static ActivityController<?>[] templateAndName(Activity photos, String template, String name, String desc) {
		// If the screen has already started the template screen (a group row tapped on the by-date
		// screen), pressing Next would start a second one.
		if (shadowOf(photos).peekNextStartedActivity() == null) {
			photos.findViewById(R.id.btn_next).performClick();
		}
		ActivityController<CreatePhotoshow2> templates = next(photos, CreatePhotoshow2.class);
		ListView list = templates.get().getListView();
		// The template row is found by its text among the rows on screen.
		tap(list, row(list, template));
		ActivityController<EditNameDesc> naming = next(templates.get(), EditNameDesc.class);
		((EditText) naming.get().findViewById(R.id.et_name)).setText(name);
		((EditText) naming.get().findViewById(R.id.et_description)).setText(desc);
		naming.get().findViewById(R.id.btn_done).performClick();
		// Idling lets the work Done posts run before the screens are closed.
		idle();
		return new ActivityController<?>[] { templates, naming };
	}

	/** The screens of a finished flow close, the last first, each result going back to the screen below it. */
	static void finishFlow(Activity main, ActivityController<?> first, ActivityController<?>[] rest) {
		// The naming screen's result goes to the template screen, then the template screen's to
		// the photo screen.
		finished(rest[1], rest[0].get());
		finished(rest[0], first.get());
		// The by-date screen is only torn down, and its result never reaches the main screen. The
		// photo screen of a manual flow finishes into the main screen.
		if (first.get() instanceof CreatePhotoshow1) {
			first.pause().stop().destroy();
		} else {
			finished(first, main);
		}
		idle(100);
	}

	static ListView list() {
		// The Personal album list is the list screen held by the page config.
		return PageConfig.Instance().mMyList.getListView();
	}

	/** The Personal list's rows as they show. */
	static List<List<String>> albums() {
		idle(100);
		List<List<String>> rows = new ArrayList<List<String>>();
		// Only the rows laid out on screen are read, by child index.
		for (int i = 0; i < list().getChildCount(); i++) {
			rows.add(texts(list().getChildAt(i)));
		}
		return rows;
	}

	static List<String> dialogTexts() {
		// With no dialog the list is empty, so a contains check simply fails.
		return AppRun.dialog() == null ? Arrays.<String>asList() : texts(AppRun.dialog().getWindow().getDecorView());
	}

	/** The position of the first row on screen that shows the text. */
	static int row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// The child index plus the first visible position gives the adapter position.
				return list.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + texts(list));
	}

	static void tap(AbsListView list, int position) {
		// The position is turned back into a child index; a row off screen gives null.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		// Idling runs what the click posted before the test looks at the result.
		idle();
	}
}
