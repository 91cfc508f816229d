/*
 * Tests receiving photoshows on a second device. annsPhone() has bob share Trip with ann twice,
 * and annsNewPhone() then ends the process and wipes preferences and the database so ann signs in
 * on a fresh device. The server accounts and shares from SocialService are not reset by that wipe,
 * so ann's refresh finds bob's pending shares. Refreshing the friends tab shows one accept dialog
 * per share. An accepted album joins the friends list, where a tap plays it and a long-press saves
 * its photos.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.host.SocialService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A photoshow another account shared, received on the friends tab, played and its photos saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveTest {
	/** bob shares Trip with ann twice; then ann's phone, new, with the app started and signed in. */
	static PhotoShow annsPhone() throws Exception {
		PhotoShow main = ShareTest.bobWithTrip();
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		// Two separate shares, so ann's refresh is offered two albums.
		for (int i = 0; i < 2; i++) {
			AlbumsTest.longPress(CreateAlbumTest.list(), 0, "Share");
			SharePhotoShow share = next(main, SharePhotoShow.class).get();
			AccountTest.type(share, R.id.mactv_email, "ann@mail.example");
			share.findViewById(R.id.send).performClick();
		}
		// Four seconds lets both uploads finish before ann's device replaces bob's.
		idle(4000);
		return annsNewPhone();
	}

	/** ann's phone: new, its app's settings and database too; the app started and signed in. */
	static PhotoShow annsNewPhone() throws Exception {
		// The process ends before preferences and the database are removed, so the restarted app
		// starts with nothing from bob's session.
		AppRun.endProcess();
		// Mode 0 is Context.MODE_PRIVATE; commit() writes synchronously, so the restart below
		// reads cleared preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("arcsoft_photojournal_prefs", 0).edit().clear().commit();
		RuntimeEnvironment.getApplication().deleteDatabase(DBAdapter.DATABASE_NAME);
		AppRun.newDevice();
		AppRun.photoStore();
		PhotoShow main = CreateAlbumTest.restart();
		AccountTest.signIn(main, "ann@mail.example", "secret12");
		return main;
	}

	@Test
	public void receiveRejectAllowPlaySave() throws Exception {
		PhotoShow main = annsPhone();
		// Tab 1 is the tab whose menu offers refresh, as checked in SettingsTest.
		main.getTabHost().setCurrentTab(1);
		idle();
		shadowOf((Activity) main).clickMenuItem(R.id.refresh);
		idle();
		// The two offers are the last two dialogs shown. The later one is rejected and the earlier
		// one accepted, so the count goes from 0 to 1 and only one album is listed.
		List<Dialog> asked = ShadowDialog.getShownDialogs();
		AlertDialog first = (AlertDialog) asked.get(asked.size() - 2);
		AlertDialog second = (AlertDialog) asked.get(asked.size() - 1);
		assertEquals("[bob@mail.example sends you an album. Receive it?, Allow, Reject]",
				texts(second.getWindow().getDecorView()).subList(1, 4).toString());
		second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Friends(0)", main.mtvFriends.getText().toString());
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Friends(1)", main.mtvFriends.getText().toString());
		ListView list = PageConfig.Instance().mFriendsList.getListView();
		idle(100);
		// Trip was made from two picked photos, which matches the 2 shown, as Falling made from
		// one photo shows (1).
		assertEquals(Arrays.asList("Trip(2)", "2010-12-24", "bob@mail.example"), texts(list.getChildAt(0)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon_new).getVisibility());

		CreateAlbumTest.tap(list, 0);
		// A plain tap on the row starts the player activity.
		assertEquals(PhotoShowEffect.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		AlbumsTest.longPress(list, 0, "Save photos");
		idle();
		// No dialog follows the save; the photos are written under the download folder.
		assertNull(AppRun.dialog());
		assertTrue(new File("/sdcard/photoshow/download/photo/a.jpg").isFile());
		assertTrue(new File("/sdcard/photoshow/download/photo/c.jpg").isFile());
	}

	/** bob shares an album made with a template ann lacks: the template comes with it, hidden, and the album plays. */
	@Test
	public void albumComesWithItsTemplate() throws Exception {
		// Builds its own accounts and device instead of using bobWithTrip, so that the album is
		// made from the template 1002 project.
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		SocialService.register("ann@mail.example", "secret12", true);
		CreateAlbumTest.photos();
		AlbumsTest.project("/sdcard/photoshow/project/manual/falling.xml", "Falling", 1002, "a");
		PhotoShow main = CreateAlbumTest.restart();
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		AlbumsTest.longPress(CreateAlbumTest.list(), 0, "Share");
		SharePhotoShow share = next(main, SharePhotoShow.class).get();
		AccountTest.type(share, R.id.mactv_email, "ann@mail.example");
		share.findViewById(R.id.send).performClick();
		idle(4000);

		main = annsNewPhone();
		main.getTabHost().setCurrentTab(1);
		idle();
		shadowOf((Activity) main).clickMenuItem(R.id.refresh);
		idle();
		// Only one album was shared, so the latest dialog is its offer, and it is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(Commandef.isHideTemplateExist(1002));
		ListView list = PageConfig.Instance().mFriendsList.getListView();
		// row() finds the album by its listed title instead of assuming its position.
		CreateAlbumTest.tap(list, CreateAlbumTest.row(list, "Falling(1)"));
		assertEquals(PhotoShowEffect.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksAtTheIntervalChosenAlsoAfterRestart() throws Exception {
		SettingNetwork network = SettingsTest.network(annsPhone());
		// Row 2 opens the interval choices; item 1 is "1 minute" in the list SettingsTest checks.
		shadowOf(network.getListView()).performItemClick(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Thirty seconds pass before the restart. Afterwards, no offer appears within 30 s, but
		// both appear by 61 s. This shows the one-minute choice still holds after the restart,
		// rather than a shorter interval.
		idle(30000);
		AppRun.newProcess();
		AppRun.launch();
		idle(30000);
		assertEquals(0, offers());
		idle(31000);
		assertEquals(2, offers());
	}

	/** The dialogs shown that offer a photoshow. */
	static int offers() {
		// Counts over every dialog shown in the current test, including dialogs from before a
		// restart. A dialog counts only if one of its texts equals the offer message exactly.
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			count += texts(dialog.getWindow().getDecorView()).contains("bob@mail.example sends you an album. Receive it?") ? 1 : 0;
		}
		return count;
	}
}
