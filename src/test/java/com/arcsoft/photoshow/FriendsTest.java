/*
 * Covers the friends settings. Helpers open Setting from the main menu, then its friends row, then
 * the white or black list. They read a list's names after idling and relaunch to read what the
 * settings stored. The main test signs in and adds a friend, refusing an address without "@". It
 * then moves the friend from the white list to the black list through the context menu and removes
 * it there. A signed-out user is sent to the account screen instead.
 */
package com.arcsoft.photoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.arcsoft.photoshow.data.SettingConfig;
import com.arcsoft.photoshow.host.SocialService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Setting > Friends: the white and black lists, adding, moving and removing friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	static Setting openSetting(PhotoShow main) {
		shadowOf((Activity) main).clickMenuItem(R.id.setting);
		return AppRun.next(main, Setting.class).get();
	}

	static SettingFriends openList(Setting setting, int row) {
		// Row 1 of the settings list is the friends entry; the row argument picks the list, 0 for
		// white and 1 for black.
		AccountTest.clickRow(setting.getListView(), 1);
		Blackwhitefriend lists = AppRun.next(setting, Blackwhitefriend.class).get();
		AccountTest.clickRow(lists.getListView(), row);
		return AppRun.next(lists, SettingFriends.class).get();
	}

	static List<String> names(SettingFriends friends) {
		AppRun.idle();
		return AppRun.texts(friends.getListView());
	}

	/** The white-list friends the settings hold, read again by a new main screen. */
	static List<String> settingFriends() {
		// A fresh launch makes SettingConfig read the stored friends again, so the result shows
		// what was kept and not only what the screen holds.
		AppRun.launch();
		List<String> out = new ArrayList<String>();
		for (SettingConfig.Friends.FriendsPair pair : SettingConfig.Instance().mFriends.mMapFriends.values()) {
			out.add(pair.mstrName);
		}
		return out;
	}

	/** Long-presses a row and picks the context menu entry. */
	static void longPress(SettingFriends friends, int row, int item) {
		ListView list = friends.getListView();
		list.getChildAt(row).performLongClick();
		((AlertDialog) AppRun.dialog()).getListView().performItemClick(null, item, item);
		AppRun.idle();
	}

	@Test
	public void addMoveAndRemoveFriends() {
		AppRun.newDevice();
		SocialService.resetServer();
		SocialService.register("bob@mail.example", "secret12", true);
		AppRun.newProcess();
		AppRun.launch();
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		AccountTest.signIn(main, "bob@mail.example", "secret12");
		SettingFriends white = openList(openSetting(main), 0);
		assertEquals("[White list, No friends]", AppRun.texts(white.getWindow().getDecorView()).toString());

		// Menu item 1 opens the new-friend form.
		shadowOf(white).clickMenuItem(1);
		NewFriend add = AppRun.next(white, NewFriend.class).get();
		AccountTest.type(add, R.id.et_friend_name, "carl.mail.example");
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals("[The e-mail address lacks \"@\".]", AppRun.texts(add.findViewById(R.id.alert_input_friend)).toString());
		AccountTest.type(add, R.id.et_friend_name, "carl@mail.example");
		add.findViewById(R.id.btn_ok).performClick();
		assertTrue(add.isFinishing());
		assertEquals("[carl@mail.example]", names(white).toString());
		assertEquals("[carl@mail.example]", settingFriends().toString());

		// Entry 0 on the white list moves the friend. It leaves the white list and the stored
		// friends and shows on the black list.
		longPress(white, 0, 0);
		assertEquals("[]", names(white).toString());
		assertEquals("[]", settingFriends().toString());
		SettingFriends black = openList(openSetting(main), 1);
		assertEquals("[carl@mail.example]", names(black).toString());
		// Entry 1 on the black list removes the friend.
		longPress(black, 0, 1);
		assertEquals("[]", names(black).toString());
	}

	@Test
	public void signedOutFriendsOpensAccount() {
		AppRun.newDevice();
		SocialService.resetServer();
		AppRun.newProcess();
		Setting setting = openSetting(AppRun.launch().get());
		// Without sign-in the friends row opens the account screen.
		AccountTest.clickRow(setting.getListView(), 1);
		AppRun.next(setting, SettingAccount.class);
	}
}
