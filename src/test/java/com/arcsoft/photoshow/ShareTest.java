/*
 * Tests sharing an album by e-mail and following the upload in the status list. bobWithTrip()
 * registers the server accounts and builds a device with the Trip album, status() opens the status
 * screen and rows() reads its visible rows as text; other test classes build on these helpers. The
 * tests drive the share screen's checks and its address suggestions. They also confirm the album
 * can't be edited or deleted during the upload, and follow a row through Waiting, Uploading,
 * Succeeded or Failed, including a retry once a missing photo is restored.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.provider.Contacts;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.arcsoft.photoshow.host.ContactStore;
import com.arcsoft.photoshow.host.SocialService;

import java.io.File;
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

/** Sharing an album by e-mail and the uploads' status list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	/** The device of bob, registered with the server like ann and carl, with the album "Trip" of photos a and b. */
	static PhotoShow bobWithTrip() throws Exception {
		// Clears the server's accounts and shares from earlier runs before new accounts are
		// registered.
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		SocialService.register("ann@mail.example", "secret12", true);
		PhotoShow main = CreateAlbumTest.device();
		ActivityController<SelPhotos> sel = CreateAlbumTest.manual(main);
		AbsListView grid = (AbsListView) sel.get().findViewById(R.id.sel_grid);
		// Two grid photos are picked, so the album is listed as Trip(2) elsewhere.
		CreateAlbumTest.tap(grid, 1);
		CreateAlbumTest.tap(grid, 2);
		// The album uses the "Photo Effects" template and is named Trip.
		CreateAlbumTest.finishFlow(main, sel, CreateAlbumTest.templateAndName(sel.get(), "Photo Effects", "Trip", ""));
		return main;
	}

	static PublishStatus status(PhotoShow main) {
		shadowOf((Activity) main).clickMenuItem(R.id.status);
		return next(main, PublishStatus.class).get();
	}

	static List<List<String>> rows(PublishStatus status) {
		// Idles first so the list shows the latest statuses. Only rows laid out as children are
		// read, one list of texts per row, and an empty list gives an empty result.
		idle();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < status.getListView().getChildCount(); i++) {
			rows.add(texts(status.getListView().getChildAt(i)));
		}
		return rows;
	}

	/** A contact of the device's contacts with an e-mail address. */
	static void contact(String name, String email) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("data", email);
		// Kind 1 is Contacts.KIND_EMAIL in the old Contacts API, so the row is an e-mail address.
		row.put("kind", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.ContactMethods.CONTENT_URI, row);
	}

	@Test
	public void shareThroughSignIn() throws Exception {
		PhotoShow main = bobWithTrip();
		// The provider must be registered under the "contacts" authority before the contact rows
		// below are inserted.
		Robolectric.setupContentProvider(ContactStore.class, "contacts");
		contact("Ann Lee", "ann@mail.example");
		contact("Carl Ray", "carl@mail.example");
		AlbumsTest.longPress(CreateAlbumTest.list(), 0, "Share");
		// Bob is not signed in yet, so Share opens the account screen first; signing in there goes
		// on to the share screen.
		SettingAccount account = next(main, SettingAccount.class).get();
		AccountTest.signIn(account, "bob@mail.example", "secret12");
		// The window gets focus, which the auto-complete popup needs before it can show.
		SharePhotoShow share = next(account, SharePhotoShow.class).windowFocusChanged(true).get();
		// bob has no friends yet: the address field still suggests contacts as their names are typed.
		AutoCompleteTextView field = (AutoCompleteTextView) share.findViewById(R.id.mactv_email);
		field.requestFocus();
		// Typing "ca" as key events runs the field's filtering the same way a user's typing would.
		for (int key : new int[] {KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_A}) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// Filtering finishes off the main thread, so this polls up to 100 times, 10 ms apart,
		// idling the looper each time until the popup shows.
		for (int i = 0; i < 100 && !field.isPopupShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(field.isPopupShowing());
		// Only Carl Ray matches "ca"; Ann Lee does not, so there is exactly one suggestion.
		assertEquals(Arrays.asList("Carl Ray", "carl@mail.example"), texts(field.getAdapter().getView(0, null, null)));
		assertEquals(1, field.getAdapter().getCount());
		AccountTest.type(share, R.id.mactv_email, "ann@mail.example, carl@mail.example");
		share.findViewById(R.id.send).performClick();
		// Send finishes the share screen at once, and the upload continues after it.
		assertTrue(share.isFinishing());
		// During the upload, both Edit and Delete are refused with the same notice.
		for (String refused : new String[] {"Edit", "Delete"}) {
			AlbumsTest.longPress(CreateAlbumTest.list(), 0, refused);
			assertEquals("Photo Album: This album is being uploaded.", NoticeTest.shown());
			AppRun.dialog().dismiss();
		}

		PublishStatus status = status(main);
		// Recipients are joined with a comma and no space. The status moves from Waiting to
		// Uploading 50% to Succeeded, one second apart.
		assertEquals(Arrays.asList(Arrays.asList("Trip", "ann@mail.example,carl@mail.example", "Waiting")), rows(status));
		idle(1000);
		assertEquals(Arrays.asList(Arrays.asList("Trip", "ann@mail.example,carl@mail.example", "Uploading 50%")), rows(status));
		idle(1000);
		assertEquals(Arrays.asList(Arrays.asList("Trip", "ann@mail.example,carl@mail.example", "Succeeded")), rows(status));
	}

	@Test
	public void shareRefusalsFailureAndRetry() throws Exception {
		PhotoShow main = bobWithTrip();
		// Befriending makes ann a row in the share screen's recipient list.
		SocialService.befriend("bob@mail.example", "ann@mail.example");
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		AlbumsTest.longPress(CreateAlbumTest.list(), 0, "Share");
		SharePhotoShow share = next(main, SharePhotoShow.class).get();
		// An empty field and a malformed address each give their own notice, and nothing is sent.
		share.findViewById(R.id.send).performClick();
		assertEquals("Please enter an e-mail address.", NoticeTest.shown());
		AppRun.dialog().dismiss();
		AccountTest.type(share, R.id.mactv_email, "ann@mail");
		share.findViewById(R.id.send).performClick();
		assertEquals("Album: The e-mail address is not valid.", NoticeTest.shown());
		AppRun.dialog().dismiss();
		AccountTest.type(share, R.id.mactv_email, "");
		ListView recipients = (ListView) share.findViewById(R.id.lv_recipients);
		AccountTest.clickRow(recipients, 0);
		AccountTest.clickRow(recipients, 1);
		// After rows 0 and 1 are clicked, the field holds only ann's address with a trailing
		// comma.
		assertEquals("ann@mail.example,", AppRun.texts(share.findViewById(R.id.mactv_email)).get(0));
		// The photo's bytes are kept and the file is deleted, so this upload fails; writing the
		// bytes back later lets "Share again" succeed.
		File photo = new File("/sdcard/DCIM/a.jpg");
		byte[] kept = java.nio.file.Files.readAllBytes(photo.toPath());
		photo.delete();
		share.findViewById(R.id.send).performClick();

		SettingAccount account = AccountTest.openAccount(main);
		// Signing out during an upload asks for confirmation; the dialog is left unanswered.
		account.findViewById(R.id.btn_login).performClick();
		assertEquals("Transfers are still running. Sign out anyway?", AccountTest.message());
		PublishStatus status = status(main);
		idle(1000);
		assertEquals(Arrays.asList(Arrays.asList("Trip", "ann@mail.example", "Failed")), rows(status));
		java.nio.file.Files.write(photo.toPath(), kept);
		AlbumsTest.longPress(status.getListView(), 0, "Share again");
		idle(2000);
		assertEquals(Arrays.asList(Arrays.asList("Trip", "ann@mail.example", "Succeeded")), rows(status));
		// Delete asks for confirmation, and after OK the row is gone from the list.
		AlbumsTest.longPress(status.getListView(), 0, "Delete");
		((AlertDialog) AppRun.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList(), rows(status));
	}
}
