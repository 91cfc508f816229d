/*
 * Drives album publishing on a simulated device. sites() opens the site chooser from the album
 * list's long-press menu, and login() fills in a site's account screen and waits until it returns
 * to the chooser. The test first logs in with an empty password, which is refused, and then with a
 * valid one. It also tries a second account while an upload runs, and finally reads the status
 * list after all uploads end. Each publish finishes the chooser, so sites() is called again before
 * every later check.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Publishing an album to a website, logging in to the site first when needed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {
	/**
	 * Long-presses the first album row, so the album list must hold at least one album.
	 */
	static SelWebsite sites(PhotoShow main) {
		AlbumsTest.longPress(CreateAlbumTest.list(), 0, "Publish");
		return next(main, SelWebsite.class).get();
	}

	/** Logs in on the site's account screen the given one opened. */
	static void login(SelWebsite sites, String name, String password) {
		ActivityController<EnterAccount> login = next(sites, EnterAccount.class);
		AccountTest.type(login.get(), R.id.et_usrname, name);
		AccountTest.type(login.get(), R.id.et_password, password);
		login.get().findViewById(R.id.btn_signin).performClick();
		// Waits for the account screen to finish back into the chooser, then idles so the chooser
		// reflects the login.
		AppRun.finished(login, sites);
		idle();
	}

	@Test
	public void publishAfterSiteLogin() throws Exception {
		PhotoShow main = ShareTest.bobWithTrip();
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		SelWebsite sites = sites(main);
		ListView list = sites.getListView();
		assertEquals(Arrays.asList("Publish to Facebook", "Publish to Flickr"), texts(list));
		AccountTest.clickRow(list, 0);
		// An empty password brings a notice instead of a publish, so the row is clicked again to
		// open a new account screen.
		login(sites, "bob.fb", "");
		assertEquals("Please check your account.", NoticeTest.shown());
		AppRun.dialog().dismiss();
		AccountTest.clickRow(list, 0);
		login(sites, "bob.fb", "pass1");
		assertTrue(sites.isFinishing());

		sites = sites(main);
		// After a login, the account name becomes an extra row under its site, which moves Flickr
		// down one place.
		assertEquals(Arrays.asList("Publish to Facebook", "bob.fb", "Publish to Flickr"), texts(sites.getListView()));
		sites.getListView().getChildAt(0).findViewById(2).performClick();
		// While the first upload runs, this control only gives a busy notice; after idle(2000) the
		// same control opens a new login.
		assertEquals("A file is being uploaded.", NoticeTest.shown());
		AppRun.dialog().dismiss();
		idle(2000);
		sites.getListView().getChildAt(0).findViewById(2).performClick();
		login(sites, "bob.photos", "pass2");
		assertTrue(sites.isFinishing());
		sites = sites(main);
		assertEquals(Arrays.asList("Publish to Facebook", "bob.photos", "Publish to Flickr"), texts(sites.getListView()));
		AccountTest.clickRow(sites.getListView(), 0);
		assertTrue(sites.isFinishing());

		PublishStatus status = ShareTest.status(main);
		// Three Facebook publishes were made (two through a login, one through the account row),
		// so three rows are expected.
		idle(4000);
		assertEquals(Arrays.asList(Arrays.asList("Trip", "Facebook", "Succeeded"), Arrays.asList("Trip", "Facebook", "Succeeded"),
				Arrays.asList("Trip", "Facebook", "Succeeded")), ShareTest.rows(status));
	}
}
