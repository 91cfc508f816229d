/*
 * Keeps the app's settings in one lazily created shared object, split into three groups (account,
 * friends and network), each with its own Read and Write. The groups are inner classes, so they
 * all use the outer SharedPreferences in mSetting, which nothing here assigns; a caller must set
 * it before any Read or Write. Account and network values round-trip through preferences under
 * fixed keys, while friends are read from the native bridge and only written to preferences. The
 * outer Read and Write visit the groups in the same order: account, friends, network.
 */
package com.arcsoft.photoshow.data;

import android.content.SharedPreferences;

import com.arcsoft.photoshow.ArcLog;
import com.arcsoft.photoshow.PhotoJournalNativeBridge;

import java.util.HashMap;
import java.util.Map;

public class SettingConfig {
	private SettingConfig() {
	}

	public static SettingConfig Instance() {
		if (mInstance == null)
			mInstance = new SettingConfig();
		return mInstance;
	}

	public static void Release() {
		if (mInstance != null)
			mInstance = null;
	}

	protected void finalize() {
		ArcLog.w("Warning", "finalize SettingConfig");
		if (mInstance == this)
			Release();
	}

	private static SettingConfig mInstance = null;
	
	public class Account {
		public Account() {
		}

		public int Read() {
			// Missing keys fall back to defaults, and show_welcome is the only flag that defaults
			// to true.
			mstrUsrName = mSetting.getString("usr_name", "");
			mstrUsrPwd = mSetting.getString("usr_pwd", "");
			mstrLastNoticeTime = mSetting.getString("notice_lasttime", "0");
			mstrLastVersion = mSetting.getString("last_version", "");
			mbWrite = mSetting.getBoolean("asset_write", false);
			mbLogOpen = mSetting.getBoolean("log_open", false);
			mbShowWelcome = mSetting.getBoolean("show_welcome", true);
			mbUnmounted = mSetting.getBoolean("sdcard_unmount", false);
			return 0;
		}

		public int Write() {
			SharedPreferences.Editor editor = mSetting.edit();
			// Null name, password and notice time are stored as empty strings.
			editor.putString("usr_name", mstrUsrName == null ? "" : mstrUsrName);
			editor.putString("usr_pwd", mstrUsrPwd == null ? "" : mstrUsrPwd);
			editor.putString("notice_lasttime", mstrLastNoticeTime == null ? ""
					: mstrLastNoticeTime);
			editor.putString("last_version", mstrLastVersion);
			editor.putBoolean("asset_write", mbWrite);
			editor.putBoolean("log_open", mbLogOpen);
			editor.putBoolean("show_welcome", mbShowWelcome);
			editor.putBoolean("sdcard_unmount", mbUnmounted);
			// commit writes synchronously, and each group commits its own editor, so the three
			// groups are saved separately.
			editor.commit();
			return 0;
		}

		public String mstrUsrName;
		public String mstrUsrPwd;
		public String mstrLastNoticeTime;
		public String mstrLastVersion;
		public boolean mbWrite;
		public boolean mbLogOpen;
		public boolean mbShowWelcome;
		public boolean mbUnmounted;
	}

	public class Friends {
		public Friends() {
			mMapFriends = new HashMap<Integer, FriendsPair>();
		}

		/**
		 * Rebuilds the map from the native bridge, keying entries by position 0 to count-1; a
		 * count of zero or less leaves the map empty.
		 */
		public int Read() {
			ArcLog.d("setting", "Enter Read friends");
			int nFriendCount = PhotoJournalNativeBridge.Instance()
					.PJSM_GetFriendCount(2);
			ArcLog.d("setting",
					String.format("in Read friends, count = %d", nFriendCount));
			miNumberofFriends = nFriendCount;
			mMapFriends.clear();
			if (miNumberofFriends > 0) {
				for (int i = 0; i < miNumberofFriends; i++) {
					AlbumConfig.FriendInfo friendInfo = new AlbumConfig.FriendInfo();
					PhotoJournalNativeBridge.Instance().PJSM_GetFriendInfo(2,
							i, friendInfo);
					ArcLog.d(
							"setting",
							String.format(
									"in Read friends, friend name = %s, status = %d",
									friendInfo.mstrName, friendInfo.miStatus));
					mMapFriends.put(i, new FriendsPair(friendInfo.miStatus,
							friendInfo.mstrName));
				}
				return 0;
			}

			return 0;
		}

		public int Write() {
			// The count is taken from the map size, and entries get consecutive suffixes in map
			// iteration order, so three friends become friends_num=3 with friend_name_0..2 and
			// friend_stat_0..2.
			miNumberofFriends = mMapFriends.size();
			SharedPreferences.Editor editor = mSetting.edit();
			editor.putInt("friends_num", miNumberofFriends);
			int i = 0;
			for (Map.Entry<Integer, FriendsPair> iter : mMapFriends.entrySet()) {
				editor.putString("friend_name_" + i, iter.getValue().mstrName);
				editor.putInt("friend_stat_" + i, iter.getValue().miPermission);
				i++;
			}
			editor.commit();
			return 0;
		}

		/**
		 * The new entry is keyed by the current count, so after reading three friends it lands at
		 * key 3 and the count becomes 4.
		 */
		public void addFriendsPair(int nPermission, String strName) {
			mMapFriends.put(miNumberofFriends, new FriendsPair(nPermission,
					strName));
			miNumberofFriends++;
		}

		public String getFriendName(int nPos) {
			FriendsPair pair = mMapFriends.get(nPos);
			if (pair != null) {
				return pair.mstrName;
			}
			return "";
		}

		/**
		 * Positions with no entry report a permission of 1, just as getFriendName reports an empty
		 * name for them.
		 */
		public int getFriendPermission(int nPos) {
			FriendsPair pair = mMapFriends.get(nPos);
			if (pair != null) {
				return pair.miPermission;
			}
			return 1;
		}

		public class FriendsPair {
			public FriendsPair(int nper, String strName) {
				miPermission = nper;
				mstrName = strName;
			}

			public String mstrName;
			public int miPermission;
		}

		public HashMap<Integer, FriendsPair> mMapFriends;
		public int miNumberofFriends;
	}

	public class NetWork {
		public NetWork() {
		}

		public int Read() {
			mbAllowRoaming = mSetting.getBoolean("net_allow_roaming", false);
			mbOnlyWifi = mSetting.getBoolean("only_wifi", false);
			mbBackgroundTransfer = mSetting.getBoolean("background_transfer",
					false);
			// The payment method falls back to 2 when unset, not the field's initial 0.
			mPaymentMethod = mSetting.getInt("payment_method", 2);
			miTimeInterval = mSetting.getInt("timeinterval", 0);
			miPhotoSize = mSetting.getInt("photosize", 0);
			ArcLog.e("Payment", "Payment = " + mPaymentMethod);

			return 0;
		}

		public int Write() {
			SharedPreferences.Editor editor = mSetting.edit();
			editor.putBoolean("net_allow_roaming", mbAllowRoaming);
			editor.putBoolean("only_wifi", mbOnlyWifi);
			editor.putBoolean("background_transfer", mbBackgroundTransfer);
			editor.putInt("payment_method", mPaymentMethod);
			editor.putInt("timeinterval", miTimeInterval);
			editor.putInt("photosize", miPhotoSize);
			editor.commit();
			return 0;
		}

		public boolean mbAllowRoaming;
		public boolean mbOnlyWifi;
		public boolean mbBackgroundTransfer;
		public int mPaymentMethod = 0;
		public int miTimeInterval = 0;
		public int miPhotoSize = 0;
	}

	/**
	 * The groups' return codes are ignored, and this always returns 0.
	 */
	public int Read() {
		mAccount.Read();
		mFriends.Read();
		mNetWork.Read();
		return 0;
	}

	public int Write() {
		mAccount.Write();
		mFriends.Write();
		mNetWork.Write();
		return 0;
	}

	public Account mAccount = new Account();
	public Friends mFriends = new Friends();
	public NetWork mNetWork = new NetWork();
	public SharedPreferences mSetting;
}
