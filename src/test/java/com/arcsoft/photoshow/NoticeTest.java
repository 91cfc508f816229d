/*
 * Checks what the main screen shows from the test server at launch: a notice that appears only
 * once across launches, and a new-version message. shown reads the latest alert's title and
 * message, joined by ": ".
 */
package com.arcsoft.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.host.SocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Server notices and the new-version message on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	static String shown() {
		ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		TextView message = (TextView) AppRun.dialog().findViewById(android.R.id.message);
		// With no message view, only the title is returned.
		return dialog.getTitle() + (message == null ? "" : ": " + message.getText());
	}

	@Test
	public void noticeShownOnce() {
		AppRun.newDevice();
		SocialService.resetServer();
		AlbumConfig.NoticeInfo notice = new AlbumConfig.NoticeInfo();
		notice.mstrTitle = "Maintenance";
		notice.mstrDescription = "The service stops on Sunday.";
		notice.mstrUpdateTime = "20260101120000";
		SocialService.sNotices.add(notice);
		AppRun.newProcess();
		AppRun.launch();
		// Idling lets the notice arrive and its dialog appear.
		AppRun.idle(1000);
		assertEquals("Maintenance: The service stops on Sunday.", shown());
		AppRun.dialog().dismiss();

		AppRun.newProcess();
		AppRun.launch();
		AppRun.idle(1000);
		// The second launch, in a new process, shows nothing, so the notice's having been seen is
		// kept across processes.
		assertNull(AppRun.dialog());
	}

	@Test
	public void newerServerVersion() {
		AppRun.newDevice();
		SocialService.resetServer();
		SocialService.sServerVersion = "1.0.1";
		AppRun.newProcess();
		AppRun.launch();
		assertEquals("Photo Album: A new version is available.", shown());
	}
}
