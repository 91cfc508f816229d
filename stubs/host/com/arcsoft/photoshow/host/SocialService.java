package com.arcsoft.photoshow.host;

import com.arcsoft.photoshow.data.AlbumConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the social-media server and the app's
 * client of it. The server's state (static) outlives an app restart; the client's does not.
 * Requests made while the app has the service switched off wait until it is switched on.
 */
class SocialService {
	/** The version of the app the server offers. */
	static String sServerVersion = "1.0";
	/** The notices the server holds, oldest first; each time is "yyyyMMddHHmmss". */
	static final List<AlbumConfig.NoticeInfo> sNotices = new ArrayList<AlbumConfig.NoticeInfo>();

	static void resetServer() {
		sServerVersion = "1.0";
		sNotices.clear();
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

	int PJSM_SetReceiveInterval(int seconds) {
		miReceiveInterval = seconds;
		return 0;
	}

	int PJSM_GetLatestVersionFromServer(int type, int flag) {
		request(new Runnable() {
			public void run() {
				ShadowNativeBridge.later(new Runnable() {
					public void run() {
						ShadowNativeBridge.bridge().NotifySocialMedia(15, 0, 0, 0);
					}
				});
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
				ShadowNativeBridge.later(new Runnable() {
					public void run() {
						ShadowNativeBridge.bridge().NotifySocialMedia(16, 0, 0, 0);
					}
				});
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
