package com.arcsoft.photoshow.host;

import com.arcsoft.photoshow.Commandef;
import com.arcsoft.photoshow.data.AlbumConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the social-media server and the app's
 * client of it. The server's state (static) outlives an app restart; the client keeps the
 * signed-in account in its profiles folder on the SD card. Requests made while the app has the
 * service switched off wait until it is switched on.
 */
public class SocialService {
	static final int ERR_NAME_EXISTS = 67108869;
	static final int ERR_WRONG_PASSWORD = 67108870;
	static final int ERR_SAME_USER = 67108871;
	static final int ERR_NOT_ACTIVATED = 67108875;
	/** Friend permissions, also the list types: 1 black list, 2 white list; type 3 lists share recipients. */
	static final int BLACK = 1;
	static final int WHITE = 2;
	static final int RECIPIENTS = 3;
	static final File PROFILE = new File("/sdcard/photoshow/socialmedia/profiles/account");

	/** An account registered on the server. */
	static class Account {
		String mstrPassword;
		boolean mbActivated;
		/** Its friends, in the order added. */
		final List<AlbumConfig.FriendInfo> mFriends = new ArrayList<AlbumConfig.FriendInfo>();
	}

	/** The version of the app the server offers. */
	static String sServerVersion = "1.0";
	/** The notices the server holds, oldest first; each time is "yyyyMMddHHmmss". */
	static final List<AlbumConfig.NoticeInfo> sNotices = new ArrayList<AlbumConfig.NoticeInfo>();
	/** The accounts by e-mail address. */
	static final Map<String, Account> sAccounts = new LinkedHashMap<String, Account>();

	public static void resetServer() {
		sServerVersion = "1.0";
		sNotices.clear();
		sAccounts.clear();
	}

	/** An account registered on the server by someone else; activated unless told otherwise. */
	public static void register(String email, String password, boolean activated) {
		Account account = new Account();
		account.mstrPassword = password;
		account.mbActivated = activated;
		sAccounts.put(email, account);
	}

	boolean mbEnabled = false;
	int miReceiveInterval = 10;
	private final List<Runnable> mWaiting = new ArrayList<Runnable>();
	private final List<AlbumConfig.NoticeInfo> mReceivedNotices = new ArrayList<AlbumConfig.NoticeInfo>();

	/** Runs a server request now if the service is on, else when it is switched on. */
	private void request(Runnable work) {
		if (mbEnabled) {
			work.run();
		} else {
			mWaiting.add(work);
		}
	}

	int PJSM_EnableService(boolean enable) {
		mbEnabled = enable;
		if (enable) {
			List<Runnable> waiting = new ArrayList<Runnable>(mWaiting);
			mWaiting.clear();
			for (Runnable work : waiting) {
				work.run();
			}
		}
		return 0;
	}

	private static void notifyLater(final int msg, final int index, final int res, final int value) {
		ShadowNativeBridge.later(new Runnable() {
			public void run() {
				ShadowNativeBridge.bridge().NotifySocialMedia(msg, index, res, value);
			}
		});
	}

	/** The account signed in on this device, null when none. */
	String signedIn() {
		if (!PROFILE.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(PROFILE);
			byte[] data = new byte[(int) PROFILE.length()];
			int read = in.read(data);
			in.close();
			return new String(data, 0, Math.max(read, 0), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private void signIn(String email) {
		try {
			PROFILE.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(PROFILE);
			out.write(email.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Account account() {
		String email = signedIn();
		return email == null ? null : sAccounts.get(email);
	}

	boolean PJSM_IsRegistered(Object info) {
		String email = signedIn();
		if (email != null) {
			((Commandef.UserAccount) info).szUsername = email;
		}
		return email != null;
	}

	int PJSM_RegisterToServer(Object param) {
		final AlbumConfig.LoginParam login = (AlbumConfig.LoginParam) param;
		if (login.mstrUserName.equals(signedIn())) {
			return ERR_SAME_USER;
		}
		request(new Runnable() {
			public void run() {
				int res = ERR_NAME_EXISTS;
				if (!sAccounts.containsKey(login.mstrUserName)) {
					register(login.mstrUserName, login.mstrPassword, true);
					signIn(login.mstrUserName);
					res = 0;
				}
				notifyLater(0, 0, res, 0);
			}
		});
		return 0;
	}

	int PJSM_LoginToServer(Object param) {
		final AlbumConfig.LoginParam login = (AlbumConfig.LoginParam) param;
		request(new Runnable() {
			public void run() {
				Account account = sAccounts.get(login.mstrUserName);
				int res = ERR_WRONG_PASSWORD;
				if (account != null && account.mstrPassword.equals(login.mstrPassword)) {
					res = ERR_NOT_ACTIVATED;
					if (account.mbActivated) {
						signIn(login.mstrUserName);
						res = 0;
					}
				}
				notifyLater(1, 0, res, 0);
			}
		});
		return 0;
	}

	int PJSM_LogoutServer() {
		PROFILE.delete();
		return 0;
	}

	boolean PJSM_IsRunning() {
		return false;
	}

	/** The signed-in account's friends of a list type, in order. */
	private List<AlbumConfig.FriendInfo> friends(int type) {
		List<AlbumConfig.FriendInfo> out = new ArrayList<AlbumConfig.FriendInfo>();
		Account account = account();
		if (account != null) {
			for (AlbumConfig.FriendInfo friend : account.mFriends) {
				if (friend.miStatus == (type == RECIPIENTS ? WHITE : type)) {
					out.add(friend);
				}
			}
		}
		return out;
	}

	/** The server is told of each change of the friend lists and answers code 6. */
	private void syncFriends() {
		final Account account = account();
		request(new Runnable() {
			public void run() {
				notifyLater(6, 0, account.mbActivated ? 0 : ERR_NOT_ACTIVATED, 0);
			}
		});
	}

	int PJSM_GetFriendCount(int type) {
		return friends(type).size();
	}

	int PJSM_GetFriendInfo(int type, int index, Object info) {
		List<AlbumConfig.FriendInfo> list = friends(type);
		if (index < 0 || index >= list.size()) {
			return -1;
		}
		AlbumConfig.FriendInfo out = (AlbumConfig.FriendInfo) info;
		out.mstrName = list.get(index).mstrName;
		out.miStatus = list.get(index).miStatus;
		return 0;
	}

	int PJSM_AddFriend(String address) {
		Account account = account();
		if (account == null) {
			return -1;
		}
		AlbumConfig.FriendInfo friend = null;
		for (AlbumConfig.FriendInfo known : account.mFriends) {
			if (known.mstrName.equals(address)) {
				friend = known;
			}
		}
		if (friend == null) {
			friend = new AlbumConfig.FriendInfo();
			friend.mstrName = address;
			account.mFriends.add(friend);
		}
		friend.miStatus = WHITE;
		syncFriends();
		return 0;
	}

	int PJSM_SetFriendPermission(int type, int index, int permission) {
		List<AlbumConfig.FriendInfo> list = friends(type);
		if (index < 0 || index >= list.size()) {
			return -1;
		}
		list.get(index).miStatus = permission;
		syncFriends();
		return 0;
	}

	int PJSM_RemoveFriend(int type, int index) {
		List<AlbumConfig.FriendInfo> list = friends(type);
		if (index < 0 || index >= list.size()) {
			return -1;
		}
		account().mFriends.remove(list.get(index));
		syncFriends();
		return 0;
	}

	int PJSM_SetReceiveInterval(int seconds) {
		miReceiveInterval = seconds;
		return 0;
	}

	int PJSM_GetLatestVersionFromServer(int type, int flag) {
		request(new Runnable() {
			public void run() {
				notifyLater(15, 0, 0, 0);
			}
		});
		return 0;
	}

	String PJSM_GetLatestVersion() {
		return sServerVersion;
	}

	int PJSM_GetNotice(final String lastNoticeTime) {
		request(new Runnable() {
			public void run() {
				mReceivedNotices.clear();
				for (AlbumConfig.NoticeInfo notice : sNotices) {
					if (notice.mstrUpdateTime.compareTo(lastNoticeTime) > 0) {
						mReceivedNotices.add(notice);
					}
				}
				notifyLater(16, 0, 0, 0);
			}
		});
		return 0;
	}

	int PJSM_GetNoticeCount() {
		return mReceivedNotices.size();
	}

	int PJSM_GetNoticeInfo(int index, Object info) {
		if (index < 0 || index >= mReceivedNotices.size()) {
			return -1;
		}
		AlbumConfig.NoticeInfo notice = mReceivedNotices.get(index);
		AlbumConfig.NoticeInfo out = (AlbumConfig.NoticeInfo) info;
		out.mstrTitle = notice.mstrTitle;
		out.mstrUpdateTime = notice.mstrUpdateTime;
		out.mstrDescription = notice.mstrDescription;
		return 0;
	}
}
