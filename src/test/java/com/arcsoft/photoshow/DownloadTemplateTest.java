/*
 * Downloads templates from the test server's catalogue in two ways: from the template list of a
 * manual album flow, and for a stored album whose template the device lacks. Each test resets the
 * server, registers an account and signs in first. The first test checks the refusal when no row
 * is ticked, the progress dialog, and that the downloaded template joins the list. The second
 * checks that the album plays once its template arrives.
 */
package com.arcsoft.photoshow;

import static com.arcsoft.photoshow.AppRun.idle;
import static com.arcsoft.photoshow.AppRun.next;
import static com.arcsoft.photoshow.AppRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.AbsListView;

import com.arcsoft.photoshow.data.PageConfig;

import com.arcsoft.photoshow.host.SocialService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Templates downloaded from the server's catalogue through the template list's More templates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTemplateTest {
	@Test
	public void downloadTicked() throws Exception {
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		PhotoShow main = CreateAlbumTest.device();
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		ActivityController<SelPhotos> sel = CreateAlbumTest.manual(main);
		CreateAlbumTest.tap((AbsListView) sel.get().findViewById(R.id.sel_grid), 0);
		sel.get().findViewById(R.id.btn_next).performClick();
		CreatePhotoshow2 templates = next(sel.get(), CreatePhotoshow2.class).get();
		// More templates opens the catalogue screen.
		templates.findViewById(R.id.btn_download_img).performClick();
		ActivityController<DownloadTemplate> download = next(templates, DownloadTemplate.class);
		assertEquals(Arrays.asList("Falling Photos", "Photos falling one after another", "Flying Photos",
				"Photos flying across the screen"), texts(download.get().getListView()));

		download.get().findViewById(R.id.btn_download).performClick();
		assertEquals("Please select a template.", NoticeTest.shown());
		// The refusal dialog is dismissed so that dialogTexts next reads the progress dialog.
		AppRun.dialog().dismiss();
		CreateAlbumTest.tap(download.get().getListView(), 0);
		download.get().findViewById(R.id.btn_download).performClick();
		assertEquals("Downloading template 1 of 1…", CreateAlbumTest.dialogTexts().get(0));
		// Idling lets the download finish and the screen close itself.
		idle();
		assertTrue(download.get().isFinishing());
		// Handing the result back makes the template list include the downloaded template.
		AppRun.finished(download, templates);
		assertTrue(texts(templates.getListView()).contains("Falling Photos"));
	}

	@Test
	public void albumWaitingForItsTemplatePlaysOnceDownloaded() throws Exception {
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		CreateAlbumTest.photos();
		// The stored album refers to template 1002, which this device does not have.
		AlbumsTest.project("/sdcard/photoshow/project/manual/waiting.xml", "Waiting", 1002, "a");
		PhotoShow main = CreateAlbumTest.restart();
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		CreateAlbumTest.tap(CreateAlbumTest.list(), 0);
		// Confirming the dialog leads to the download screen.
		AlbumsTest.click(DialogInterface.BUTTON_POSITIVE);
		MyList albums = PageConfig.Instance().mMyList;
		ActivityController<DownloadTemplate> download = next(albums, DownloadTemplate.class);
		download.get().findViewById(R.id.btn_download).performClick();
		idle();
		assertTrue(download.get().isFinishing());
		// Once the download screen closes, the album list starts the player.
		next(albums, PhotoShowEffect.class);
	}
}
