/*
 * Drives the app's start-up as separate Robolectric runs. Each test sets up a fresh device, starts
 * a new process and launches the main activity through AppRun, then checks what follows: the
 * screen, dialogs, toasts, the next started activity or a killed process. The first test starts a
 * second process on the same device, so the first run's state must carry over. The last test
 * checks the app's singletons directly and launches nothing.
 */
package com.arcsoft.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.CreatePhotoshowConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;
import com.arcsoft.photoshow.data.SelPhotosConfig;
import com.arcsoft.photoshow.data.SettingConfig;
import com.arcsoft.photoshow.data.SocialMediaConfig;

import java.io.File;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Start-up: first run, the next run, Welcome's choices, no SD card. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void firstStartSyncsThenWelcomeAndNextStartGoesStraightToMain() {
		AppRun.newDevice();
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();

		// The initializing dialog must have been shown and already closed by the time launch
		// returns, so the first-run sync completes within launch.
		assertEquals(main.getString(R.string.s_initializing), shadowOf(main.mdlgInitializing).getMessage());
		assertTrue(ShadowDialog.getShownDialogs().contains(main.mdlgInitializing));
		assertFalse(main.mdlgInitializing.isShowing());
		assertTrue(new File("/sdcard/photoshow/template/1007/template.xml").isFile());
		// Every template folder copied to the card must have its own database row.
		assertEquals(new File("/sdcard/photoshow/template").list().length,
				PhotoJournalNativeBridge.Instance().mDBAdapter.GetTemplateCount());
		assertEquals("No account", ((TextView) main.findViewById(R.id.right_text)).getText().toString());
		TabWidget tabs = main.getTabWidget();
		// With no albums yet, both tab titles count zero, and the friends tab shows its gray icon.
		assertEquals("Personal(0)", ((TextView) tabs.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
		assertEquals("Friends(0)", ((TextView) tabs.getChildAt(1).findViewById(android.R.id.title)).getText().toString());
		assertEquals(R.drawable.personal_normal, iconOf(tabs, 0));
		assertEquals(R.drawable.friends_gray, iconOf(tabs, 1));
		AppRun.next(main, Welcome.class);

		// Same device, new process: the saved state from the first run means this launch starts no
		// other activity and shows no dialog.
		AppRun.newProcess();
		main = AppRun.launch().get();
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		assertNull(AppRun.dialog());
		assertEquals("Personal(0)", ((TextView) main.getTabWidget().getChildAt(0).findViewById(android.R.id.title)).getText().toString());
	}

	@Test
	public void welcomeSkipShowsTipAndMainScreen() {
		AppRun.newDevice();
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		Welcome welcome = AppRun.next(main, Welcome.class).get();

		// Skip must show its tip, start the main screen and turn show_welcome off. The check's
		// default of true makes a key that was never written fail the test.
		welcome.findViewById(R.id.btn_skip).performClick();
		assertEquals(welcome.getString(R.string.s_tips_skip), ShadowToast.getTextOfLatestToast());
		assertEquals(PhotoShow.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertFalse(welcome.getSharedPreferences("arcsoft_photojournal_prefs", 0).getBoolean("show_welcome", true));
	}

	@Test
	public void backOnWelcomeClosesTheApp() {
		AppRun.newDevice();
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		// Peeking leaves the intent queued. It is kept so that Welcome's result can be handed back
		// to main below.
		Intent asked = shadowOf((Activity) main).peekNextStartedActivity();
		Welcome welcome = AppRun.next(main, Welcome.class).get();

		// Back is sent as a full press, down then up. Welcome finishes with RESULT_OK, and main
		// must end once it receives that result.
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(welcome.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		shadowOf((Activity) main).receiveResult(asked, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void noSdCardWarnsAndOkEndsTheApp() {
		AppRun.newDevice();
		// The card is marked removed after the device is set up and before the process starts, so
		// the start-up check sees no card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();

		AlertDialog dialog = (AlertDialog) AppRun.dialog();
		assertEquals(main.getString(R.string.s_tips_insert_card), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the OK click left queued before the test checks that the app's own
		// process was killed.
		AppRun.idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void anEndedInstanceGoingKeepsTheCurrentOne() throws Exception {
		// For each class, Release must let the old instance be collected. That instance's
		// finalization must then leave alone the current one, which was obtained after Release.
		Class<?>[] singletons = { PhotoJournalNativeBridge.class, AlbumConfig.class, CreatePhotoshowConfig.class,
				PageConfig.class, PrintServiceConfig.class, SelPhotosConfig.class, SettingConfig.class,
				SocialMediaConfig.class };
		for (Class<?> singleton : singletons) {
			WeakReference<Object> ended = new WeakReference<Object>(singleton.getMethod("Instance").invoke(null));
			singleton.getMethod("Release").invoke(null);
			Object current = singleton.getMethod("Instance").invoke(null);
			// System.gc only requests a collection. It is tried up to 100 times with 10 ms pauses,
			// about one second in all, before the weak reference must be clear.
			for (int i = 0; i < 100 && ended.get() != null; i++) {
				System.gc();
				Thread.sleep(10);
			}
			assertNull(singleton.getSimpleName(), ended.get());
			// Finalizers of the collected instance run here. Instance must still return the same
			// current object afterwards.
			System.runFinalization();
			assertSame(singleton.getSimpleName(), current, singleton.getMethod("Instance").invoke(null));
		}
	}

	/**
	 * Returns the resource id that the tab's icon drawable was created from, so tests compare
	 * against R.drawable ids rather than drawable objects.
	 */
	private static int iconOf(TabWidget tabs, int tab) {
		ImageView icon = (ImageView) tabs.getChildAt(tab).findViewById(android.R.id.icon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}
}
