/*
 * Checks the main screen's options menu, the settings list and the screens its rows open.
 * mainScreen() builds a device that has run the app, settings() opens the list through the menu,
 * and network() opens its network row; ReceiveTest reuses network(). The network test saves
 * choices, restarts the process and reads them back from the screen. It also reads the interval
 * handed to the app's core through reflection with coreMember().
 */
package com.arcsoft.photoshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.SubMenu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's menu, the settings list and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The main screen of a device that has run the app before (no Welcome). */
	private static PhotoShow mainScreen() {
		// The first launch happens in its own process; the second process and launch return the
		// main screen of a later run.
		AppRun.newDevice();
		AppRun.newProcess();
		AppRun.launch();
		AppRun.newProcess();
		return AppRun.launch().get();
	}

	private static Setting settings(PhotoShow main) {
		// clickMenuItem reports whether the item was handled, so the assert fails if the menu has
		// no setting entry.
		assertTrue(shadowOf((Activity) main).clickMenuItem(R.id.setting));
		return AppRun.next(main, Setting.class).get();
	}

	static SettingNetwork network(PhotoShow main) {
		Setting setting = settings(main);
		// Row 2 is Network in the order the menu test below checks.
		shadowOf(setting.getListView()).performItemClick(2);
		return AppRun.next(setting, SettingNetwork.class).get();
	}

	private static String startedBy(Activity from) {
		// getNextStartedActivity removes the recorded intent, so each call sees the next start. If
		// nothing was started it returns null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void menuFollowsTabAndSettingRowsOpenTheirScreens() {
		PhotoShow main = mainScreen();
		// A PopupMenu supplies an empty Menu, because onCreateOptionsMenu is called directly and
		// not through the activity's own menu.
		Menu menu = new PopupMenu(main, main.getTabWidget()).getMenu();
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.add).isVisible());
		assertFalse(menu.findItem(R.id.refresh).isVisible());
		SubMenu add = menu.findItem(R.id.add).getSubMenu();
		assertEquals(main.getString(R.string.menu_autocreate), add.getItem(0).getTitle().toString());
		assertEquals(main.getString(R.string.menu_manualcreate), add.getItem(1).getTitle().toString());

		// On tab 1 the add item is hidden and refresh is shown, the reverse of tab 0.
		main.getTabHost().setCurrentTab(1);
		menu = new PopupMenu(main, main.getTabWidget()).getMenu();
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.add).isVisible());
		assertTrue(menu.findItem(R.id.refresh).isVisible());

		Setting setting = settings(main);
		assertEquals(Arrays.asList("Setting", "Account", "Friends", "Network", "Help", "About"),
				AppRun.texts(setting.getWindow().getDecorView()).subList(0, 6));
		// Indexes match the list rows: Account and Friends both open SettingAccount, then Network,
		// Help and About.
		Class<?>[] opened = {SettingAccount.class, SettingAccount.class, SettingNetwork.class, Help.class, About.class};
		for (int row = 0; row < opened.length; row++) {
			shadowOf(setting.getListView()).performItemClick(row);
			assertEquals(opened[row].getName(), startedBy(setting));
		}
	}

	@Test
	public void networkChoicesAreStoredAndShownAfterRestart() throws Exception {
		SettingNetwork network = network(mainScreen());
		ListView rows = network.getListView();
		// Rows 0 and 1 are toggles; one click each turns them on, as the check icon shows.
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(1);
		assertEquals(R.drawable.btn_check_on, stateIcon(rows, 0));
		assertEquals(R.drawable.btn_check_on, stateIcon(rows, 1));

		shadowOf(rows).performItemClick(2);
		AlertDialog interval = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"10 seconds", "1 minute", "5 minutes", "10 minutes"}, shadowOf(interval).getItems());
		shadowOf(interval).clickOnItem(2);
		// Choice 2, "5 minutes", reaches the core as 300 (5 × 60), read through two levels of
		// private fields.
		assertEquals(300, coreMember(coreMember(Shadow.extract(PhotoJournalNativeBridge.Instance()), "mSocial"), "miReceiveInterval"));
		shadowOf(rows).performItemClick(3);
		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"Optimal", "Full size"}, shadowOf(size).getItems());
		shadowOf(size).clickOnItem(1);
		// Idling runs the pending work before newProcess replaces the app.
		AppRun.idle();

		AppRun.newProcess();
		network = network(AppRun.launch().get());
		rows = network.getListView();
		assertEquals(R.drawable.btn_check_on, stateIcon(rows, 0));
		assertEquals(R.drawable.btn_check_on, stateIcon(rows, 1));
		// The expected text keeps the double space exactly as the screen shows it.
		assertEquals("Every 5  minutes", value(rows, 2));
		assertEquals("Full Size", value(rows, 3));
	}

	@Test
	public void helpLoadsItsPageAndAboutShowsTheVersion() {
		Setting setting = settings(mainScreen());
		shadowOf(setting.getListView()).performItemClick(3);
		Help help = AppRun.next(setting, Help.class).get();
		WebView page = (WebView) help.findViewById(R.id.webView_Help);
		assertEquals("http://www.help.example/photoshow-w/help/help_mo.jsp", shadowOf(page).getLastLoadedUrl());

		shadowOf(setting.getListView()).performItemClick(4);
		About about = AppRun.next(setting, About.class).get();
		assertTrue(AppRun.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.s_photoshow_version)));
	}

	@Test
	public void warningPageShowsItsMessage() {
		AppRun.newDevice();
		AppRun.newProcess();
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.arcsoft.photoshow", WarningPage.class.getName());
		intent.putExtra("WARNING_MSG", "SD card unavailable");
		WarningPage page = Robolectric.buildActivity(WarningPage.class, intent).setup().get();
		assertEquals("SD card unavailable", ((TextView) page.findViewById(R.id.tv_msg)).getText().toString());
	}

	/** What the app-core stand-in recorded of a call (its members are not the app's to see). */
	static Object coreMember(Object part, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own class, not inherited
		// ones, and a wrong name throws NoSuchFieldException. setAccessible(true) allows private
		// fields to be read.
		Field field = part.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(part);
	}

	private static int stateIcon(ListView rows, int row) {
		ImageView icon = (ImageView) rows.getChildAt(row).findViewById(R.id.net_stat);
		// Compares the resource id the icon's drawable was made from. The row must already be laid
		// out, or getChildAt returns null.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	private static String value(ListView rows, int row) {
		return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_time_value)).getText().toString();
	}
}
