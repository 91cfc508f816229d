/*
 * Robolectric tests, run with native graphics so that photos decode to real pixels, play, inspect,
 * edit and delete albums. Albums come either from the UI (album walks selection, template and name
 * through CreateAlbumTest) or from project files written straight to the SD card (project), which
 * a following CreateAlbumTest.restart makes the app read. The list screens kept in PageConfig
 * (mMyList for one's own albums, mFriendsList for friends' albums) start the players and editors,
 * which AppRun.next then builds. The static helpers here turn long presses, dialog buttons, menus,
 * surfaces, turns of the device, touches and drags into plain calls.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AppRun.finished;
import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static com.arcsoft.photoshow.CreateAlbumTest.albums;
import static com.arcsoft.photoshow.CreateAlbumTest.dialogTexts;
import static com.arcsoft.photoshow.CreateAlbumTest.list;
import static com.arcsoft.photoshow.CreateAlbumTest.row;
import static com.arcsoft.photoshow.CreateAlbumTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/** Albums played, browsed, inspected, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
	@Test
	public void play() throws Exception {
		CreateAlbumTest.photos();
		// A project under download/project appears in the friends' list, not in the user's own
		// albums.
		project("/sdcard/photoshow/download/project/ann.xml", "From Ann", 1008, "a");
		PhotoShow main = CreateAlbumTest.restart();
		album(main, "Plain Slideshow", "Trip", "", 0, 1);
		album(main, "Photo Slide", "Slide", "", 2);
		// List rows read the album name with its photo count in parentheses, and row() finds the
		// position of that text.
		tap(list(), row(list(), "Trip(2)"));
		ActivityController<PlainSlideshow> slides = next(PageConfig.Instance().mMyList, PlainSlideshow.class);
		idle(100);
		// 100 ms after opening, the slideshow shows b; after 2.4 more seconds one of its two views
		// holds a.
		assertTrue(shows(slides.get(), "b"));
		idle(2400);
		assertTrue(shows(slides.get(), "a"));
		// One's own album offers Publish, while a friend's album offers Save photos in that place.
		assertEquals(Arrays.asList("Share", "Publish", "Info"), menu(slides.get()));
		slides.pause().stop().destroy();

		tap(list(), row(list(), "Slide(1)"));
		ActivityController<PhotoShowEffect> effect = next(PageConfig.Instance().mMyList, PhotoShowEffect.class);
		// The effect player shows the loading dialog until its surface is made, and the dialog
		// closes once surface() has run.
		assertEquals(Arrays.asList(main.getString(R.string.s_loading)), dialogTexts());
		surface(effect.get());
		assertNull(AppRun.dialog());
		assertEquals(Arrays.asList("Share", "Publish", "Info"), menu(effect.get()));
		effect.pause().stop().destroy();

		// Tab 1 holds the friends' list.
		main.getTabHost().setCurrentTab(1);
		idle(100);
		ListView friends = PageConfig.Instance().mFriendsList.getListView();
		tap(friends, row(friends, "From Ann(1)"));
		effect = next(PageConfig.Instance().mFriendsList, PhotoShowEffect.class);
		assertEquals(Arrays.asList("Share", "Save photos", "Info"), menu(effect.get()));
	}

	/** A friend's album's photos saved while it plays, in either player: the saving notice closes once they are scanned. */
	@Test
	public void savePhotosWhilePlaying() throws Exception {
		CreateAlbumTest.photos();
		project("/sdcard/photoshow/download/project/ann.xml", "From Ann", 1008, "a");
		project("/sdcard/photoshow/download/project/ann2.xml", "Slides from Ann", 1007, "b");
		PhotoShow main = CreateAlbumTest.restart();
		main.getTabHost().setCurrentTab(1);
		idle(100);
		ListView friends = PageConfig.Instance().mFriendsList.getListView();
		tap(friends, row(friends, "Slides from Ann(1)"));
		ActivityController<PlainSlideshow> slides = next(PageConfig.Instance().mFriendsList, PlainSlideshow.class);
		assertTrue(menu(slides.get()).contains("Save photos"));
		// The menu item is built with a RoboMenu only to carry R.id.save into
		// onOptionsItemSelected.
		slides.get().onOptionsItemSelected(new RoboMenu(slides.get()).add(0, R.id.save, 0, "Save photos"));
		idle();
		// Background tasks run in turn on the device set up earlier, so after idle the saving
		// notice is already closed.
		assertNull(AppRun.dialog());
		slides.pause().stop().destroy();

		tap(friends, row(friends, "From Ann(1)"));
		ActivityController<PhotoShowEffect> effect = next(PageConfig.Instance().mFriendsList, PhotoShowEffect.class);
		surface(effect.get());
		assertTrue(menu(effect.get()).contains("Save photos"));
		effect.get().onOptionsItemSelected(new RoboMenu(effect.get()).add(0, R.id.save, 0, "Save photos"));
		idle();
		assertNull(AppRun.dialog());
		// The saved photo is copied into download/photo under its own file name.
		assertTrue(new File("/sdcard/photoshow/download/photo/a.jpg").isFile());
	}

	@Test
	public void info() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Trip", "by the sea", 0, 2);
		longPress(list(), 0, "Information");
		// Photos at grid positions 0 and 2 are b.jpg and c.jpg, so the total size is the sum of
		// those two files, formatted as the app shows it.
		long size = new File("/sdcard/DCIM/b.jpg").length() + new File("/sdcard/DCIM/c.jpg").length();
		// The dialog lists the name, the date range from the oldest to the newest photo, the photo
		// count, the size, the description and the OK button, in that order.
		assertEquals(Arrays.asList("Trip", "Date: 2010-12-24 - 2011-03-06", "Containing: 2",
				"Total size: " + Formatter.formatFileSize(main, size), "Description: by the sea", "OK"),
				dialogTexts());
		AppRun.dialog().dismiss();
		album(main, "Plain Slideshow", "Plain", "", 1);
		tap(list(), 0);
		ActivityController<PlainSlideshow> slides = next(PageConfig.Instance().mMyList, PlainSlideshow.class);
		slides.get().onOptionsItemSelected(new RoboMenu(slides.get()).add(0, R.id.info, 0, "Information"));
		// An album made with an empty description shows the fallback text in the fifth place, and
		// the same dialog opens from inside the player.
		assertEquals("Description: No description", dialogTexts().get(4));
	}

	@Test
	public void edit() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Trip", "", 0, 1, 2);
		longPress(list(), 0, "Edit");
		ActivityController<EditPhotos> edit = next(PageConfig.Instance().mMyList, EditPhotos.class);
		AbsListView grid = (AbsListView) edit.get().findViewById(R.id.sel_grid);
		// The editor opens with all three photos of the album checked.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.im_check).getVisibility());
		}
		tap(grid, 1);
		assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.im_check).getVisibility());
		// The dragged photo's view keeps its 90x90 through the screen's layout passes.
		assertEquals(90, edit.get().mivDrag.getWidth());
		assertEquals(90, edit.get().mivDrag.getHeight());
		// Dragging cell 2 onto cell 0 moves c.jpg to the front, and at the end it is the album's
		// cover.
		drag(grid, 2, 0);
		assertEquals(Arrays.asList("Change template", "Description"), menu(edit.get()));
		edit.get().onOptionsItemSelected(new RoboMenu(edit.get()).add(0, R.id.menu_desc, 0, "Description"));
		ActivityController<ReDescPrj> desc = next(edit.get(), ReDescPrj.class);
		((EditText) desc.get().findViewById(R.id.et_newproj_name)).setText("Winter");
		((EditText) desc.get().findViewById(R.id.et_redesc)).setText("snow and sea");
		desc.get().findViewById(R.id.btn_ok).performClick();
		desc.pause().stop().destroy();
		// The name and description given here replace those typed on the description screen, as
		// the final assertion shows.
		ActivityController<?>[] screens = CreateAlbumTest.templateAndName(edit.get(), "Photo Slide", "Winter", "snow and sea, one winter");
		CreateAlbumTest.finishFlow(PageConfig.Instance().mMyList, edit, screens);
		// The photo unchecked in the grid has left the album, which now holds 2.
		assertEquals(Arrays.asList(Arrays.asList("Winter(2)", "2010-12-24")), albums());
		AlbumConfig.AlbumInfo album = AlbumConfig.Instance().getPersonalAlbumInfo(0);
		assertEquals("/sdcard/DCIM/c.jpg", album.mCoverPhoto);
		assertEquals(1008, album.miTemplateId);
		assertEquals("snow and sea, one winter", album.mDesc);
	}

	/** The description screen, restored in a new process before the albums are read again, closes on OK. */
	@Test
	public void descriptionAfterNewProcess() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Trip", "", 0);
		longPress(list(), 0, "Edit");
		ActivityController<EditPhotos> edit = next(PageConfig.Instance().mMyList, EditPhotos.class);
		edit.get().onOptionsItemSelected(new RoboMenu(edit.get()).add(0, R.id.menu_desc, 0, "Description"));
		// The intent is taken before the new process because the new process releases the
		// singletons the screen would otherwise find.
		Intent intent = shadowOf(edit.get()).getNextStartedActivity();
		AppRun.newProcess();
		ActivityController<ReDescPrj> desc = Robolectric.buildActivity(ReDescPrj.class, intent).setup();
		((EditText) desc.get().findViewById(R.id.et_newproj_name)).setText("Winter");
		desc.get().findViewById(R.id.btn_ok).performClick();
		assertTrue(desc.get().isFinishing());
	}

	@Test
	public void changeTemplateFromMenu() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Trip", "", 0, 1);
		longPress(list(), 0, "Edit");
		ActivityController<EditPhotos> edit = next(PageConfig.Instance().mMyList, EditPhotos.class);
		edit.get().onOptionsItemSelected(new RoboMenu(edit.get()).add(0, R.id.menu_ch_template, 0, "Change template"));
		ActivityController<?>[] screens = CreateAlbumTest.templateAndName(edit.get(), "Photo Slide", "Trip", "");
		CreateAlbumTest.finishFlow(PageConfig.Instance().mMyList, edit, screens);
		// Choosing Photo Slide stores template 1008, and after a restart that reads the albums
		// from disk the value is still 1008.
		assertEquals(1008, AlbumConfig.Instance().getPersonalAlbumInfo(0).miTemplateId);
		CreateAlbumTest.restart();
		assertEquals(Arrays.asList(Arrays.asList("Trip(2)", "2011-03-05")), albums());
		assertEquals(1008, AlbumConfig.Instance().getPersonalAlbumInfo(0).miTemplateId);
	}

	@Test
	public void editRefusals() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Trip", "", 0);
		longPress(list(), 0, "Edit");
		ActivityController<EditPhotos> edit = next(PageConfig.Instance().mMyList, EditPhotos.class);
		// Unchecking the album's only photo makes Next show a tip and start no screen.
		tap((AbsListView) edit.get().findViewById(R.id.sel_grid), 0);
		edit.get().findViewById(R.id.btn_next).performClick();
		assertEquals(main.getString(R.string.s_keep_photo_tips), dialogTexts().get(0));
		assertNull(shadowOf(edit.get()).getNextStartedActivity());
	}

	@Test
	public void delete() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Old", "", 0);
		album(main, "Plain Slideshow", "New", "", 1);
		// Row 0 is the newer album, New, so Old is the one that remains.
		longPress(list(), 0, "Delete");
		assertEquals(main.getString(R.string.s_inquire_delete_photoshow), dialogTexts().get(1));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(Arrays.asList("Old(1)", "2011-03-06")), albums());
		assertEquals(main.getString(R.string.s_personal) + "(1)", main.mtvPersonal.getText().toString());
		// The project file of the deleted album is removed, leaving one file in the manual folder.
		assertEquals(1, new File("/sdcard/photoshow/project/manual").list().length);
		CreateAlbumTest.restart();
		assertEquals(Arrays.asList(Arrays.asList("Old(1)", "2011-03-06")), albums());
	}

	/** The database finds an album's or a template's row by its whole path, not by one like it or inside it. */
	@Test
	public void rowsByWholePath() throws Exception {
		CreateAlbumTest.photos();
		// The two file names differ only in '-' against '_', and '_' is SQL LIKE's one-character
		// wildcard, so a LIKE match on one path would also match the other.
		project("/sdcard/photoshow/project/manual/my-trip.xml", "Road", 1007, "a");
		project("/sdcard/photoshow/project/manual/my_trip.xml", "Trip", 1007, "b");
		CreateAlbumTest.restart();
		longPress(list(), row(list(), "Trip(1)"), "Delete");
		click(DialogInterface.BUTTON_POSITIVE);
		CreateAlbumTest.restart();
		assertEquals(Arrays.asList(Arrays.asList("Road(1)", "2011-03-05")), albums());

		// the app core's calls on the database
		PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
		bridge.SetDBProjectTransactionID(true, "/sdcard/photoshow/project/manual/my-trip.xml", DBAdapter.TRANSACTIONID_FULLSIZE, 9);
		// The id set on my-trip must not be read back for my_trip, which stays 0.
		assertEquals(0, bridge.GetDBProjectTransactionID(true, "/sdcard/photoshow/project/manual/my_trip.xml", DBAdapter.TRANSACTIONID_FULLSIZE));
		int templates = bridge.GetDBTemplateCount();
		// A path that is a prefix of other template folders' paths must still get a row of its
		// own, so the count rises by one.
		assertEquals(0, bridge.AddOneDBTemplate(0, "/sdcard/photoshow/template/100"));
		assertEquals(templates + 1, bridge.GetDBTemplateCount());
	}

	@Test
	public void landscape() throws Exception {
		PhotoShow main = CreateAlbumTest.device();
		album(main, "Plain Slideshow", "Trip", "", 0);
		album(main, "Photo Slide", "Slide", "", 1);
		// Turning the main screen to landscape makes it start the PhotoAlbums screen.
		turn("land", CreateAlbumTest.sMain);
		ActivityController<PhotoAlbums> albums = next(main, PhotoAlbums.class);
		surface(albums.get());
		// A tap at three quarters of the screen's width, down and up at the same x, opens the
		// Plain Slideshow album.
		touch(albums.get(), MotionEvent.ACTION_DOWN, albums.get().mScreenWidth * 3 / 4);
		touch(albums.get(), MotionEvent.ACTION_UP, albums.get().mScreenWidth * 3 / 4);
		next(albums.get(), PlainSlideshow.class).pause().stop().destroy();
		turn("port", albums);
		turn("port", CreateAlbumTest.sMain);
		// Turning back to portrait ends the albums screen, and the main screen stays.
		finished(albums, main);
		assertFalse(main.isFinishing());
		turn("land", CreateAlbumTest.sMain);
		albums = next(main, PhotoAlbums.class);
		albums.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
		finished(albums, main);
		// Back on the landscape albums screen ends the main screen too, after the second that idle
		// allows.
		assertTrue(main.isFinishing());
	}

	@Test
	public void albumsThatCannotPlayAsMade() throws Exception {
		CreateAlbumTest.photos();
		// Empty has no photos, Lost's template folder is deleted after the first restart, Other
		// names a template not on the device, and damaged.xml cannot be parsed as a project.
		project("/sdcard/photoshow/project/manual/empty.xml", "Empty", 1007);
		project("/sdcard/photoshow/project/manual/lost.xml", "Lost", 1001, "a");
		project("/sdcard/photoshow/project/manual/other.xml", "Other", 2001, "a");
		try (FileWriter out = new FileWriter("/sdcard/photoshow/project/manual/damaged.xml")) {
			out.write("not a project");
		}
		CreateAlbumTest.restart();
		// The first restart reads the projects while template 1001 is still present; removing its
		// folder before the second restart leaves Lost without its template.
		AppRun.delete(new File("/sdcard/photoshow/template/1001"));
		PhotoShow main = CreateAlbumTest.restart();

		tap(list(), row(list(), "Empty(0)"));
		next(PageConfig.Instance().mMyList, PlainSlideshow.class);
		// An empty album still opens the plain player, and five seconds of play raise no error.
		idle(5000);

		tap(list(), row(list(), "Lost(1)"));
		assertEquals(main.getString(R.string.s_err_resource_lost), dialogTexts().get(1));

		// A damaged project is listed under its file name with a count of 0, and confirming the
		// dialog deletes both the row and the file.
		tap(list(), row(list(), "damaged(0)"));
		assertEquals(main.getString(R.string.s_tips_delete_damaged_prj), dialogTexts().get(1));
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(texts(list()).contains("damaged(0)"));
		assertFalse(new File("/sdcard/photoshow/project/manual/damaged.xml").exists());

		tap(list(), row(list(), "Other(1)"));
		assertEquals(main.getString(R.string.s_tips_download_template_if_no), dialogTexts().get(1));
		click(DialogInterface.BUTTON_POSITIVE);
		// No account yet: the account screen comes first and opens the download screen after the sign-in.
		Intent download = shadowOf(PageConfig.Instance().mMyList).getNextStartedActivity();
		assertEquals(SettingAccount.class.getName(), download.getComponent().getClassName());
		assertEquals(9, download.getIntExtra("NextOperationID", 0));
		assertEquals(2001, download.getIntExtra("currentTemplateId", 0));
	}

	/** A project file as the app keeps one, with the named photos of the SD card. */
	static void project(String path, String name, int template, String... photos) throws Exception {
		new File(path).getParentFile().mkdirs();
		// The photo files must exist before this call, because each photo's size is read from its
		// file and a missing file gives 0.
		StringBuilder xml = new StringBuilder("<project name=\"" + name + "\" template=\"" + template + "\" from=\"Ann\">");
		for (String photo : photos) {
			File file = new File("/sdcard/DCIM/" + photo + ".jpg");
			// Every photo gets the same date, which is the date the list shows for albums made
			// this way.
			xml.append("<photo path=\"" + file + "\" size=\"" + file.length() + "\" date=\"2011-03-05\"/>");
		}
		try (FileWriter out = new FileWriter(path)) {
			out.write(xml + "</project>");
		}
	}

	/** An album made by hand from the photos at the grid positions. */
	static void album(PhotoShow main, String template, String name, String desc, int... positions) {
		// Each tap toggles a cell's selection, so a repeated position would leave that photo out.
		ActivityController<SelPhotos> sel = CreateAlbumTest.manual(main);
		for (int position : positions) {
			tap((AbsListView) sel.get().findViewById(R.id.sel_grid), position);
		}
		CreateAlbumTest.finishFlow(main, sel, CreateAlbumTest.templateAndName(sel.get(), template, name, desc));
	}

	/** A long press on the row, then the item of its menu. */
	static void longPress(ListView list, int position, String item) {
		// The visible-child index is the position minus the first visible position.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		idle();
		// The context menu shows as an AlertDialog list, and the item is found by its text.
		ListView items = ((AlertDialog) AppRun.dialog()).getListView();
		tap(items, row(items, item));
	}

	static void click(int button) {
		((AlertDialog) AppRun.dialog()).getButton(button).performClick();
		idle(100);
	}

	/** The items the screen's menu shows. */
	static List<String> menu(Activity screen) {
		// A fresh menu is filled on each call, and only items left visible are reported;
		// onPrepareOptionsMenu is not called.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible()) {
				items.add(item.getTitle().toString());
			}
		}
		return items;
	}

	/** The slideshow has the named photo of the SD card in one of its two image views. */
	static boolean shows(PlainSlideshow slides, String photo) {
		// The switcher is taken as the second child of the content root, so this depends on the
		// player's view order.
		ImageSwitcher switcher = (ImageSwitcher) ((ViewGroup) slides.findViewById(android.R.id.content)).getChildAt(1);
		for (int i = 0; i < switcher.getChildCount(); i++) {
			BitmapDrawable shown = (BitmapDrawable) ((ImageView) switcher.getChildAt(i)).getDrawable();
			// sameAs compares pixels, which needs the native graphics mode set on this class; the
			// file is decoded again for each view.
			if (shown != null && shown.getBitmap().sameAs(BitmapFactory.decodeFile("/sdcard/DCIM/" + photo + ".jpg"))) {
				return true;
			}
		}
		return false;
	}

	/** The screen's surface is made, as wide as the screen. */
	static void surface(Activity screen) {
		SurfaceView view = (SurfaceView) screen.findViewById(R.id.ImageView);
		// Sends the fake holder's surface-changed callback with the display's current size, so the
		// player draws at full screen.
		shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565,
				screen.getWindowManager().getDefaultDisplay().getWidth(), screen.getWindowManager().getDefaultDisplay().getHeight());
		idle(10);
	}

	/** The device turned; the screen hears of it. */
	static void turn(String orientation, ActivityController<? extends Activity> screen) {
		// The "+" adds the orientation to the current qualifiers instead of replacing them.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		screen.configurationChange();
		idle();
	}

	static void touch(Activity screen, int action, int x) {
		// Only the x position varies; the y position of 100 and the zero times are fixed.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
		idle();
	}

	/** A long press on the grid's cell, dragged onto another cell and let go there. */
	static void drag(AbsListView grid, int from, int to) {
		View cell = grid.getChildAt(from);
		// The long click goes straight to the grid's listener, with the position also passed as
		// the item id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, cell, from, from);
		View target = grid.getChildAt(to);
		// The move and the release land on the middle of the target cell.
		float x = target.getLeft() + target.getWidth() / 2f;
		float y = target.getTop() + target.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
