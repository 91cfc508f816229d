/*
 * Imitates a social-media server and its client in one class: static fields hold the server's
 * accounts, mailboxes, notices and version, while each instance holds one client's website logins,
 * fetched lists and upload queue. Server requests go through request, which runs them at once or
 * holds them in mWaiting until PJSM_EnableService(true) replays them in order, and answers reach
 * the app through notifyLater. Uploads run one at a time: upload queues one, nextUpload starts the
 * first waiting one, and optional resizing fills mFiles until PJSM_EndResize. Then send posts one
 * photo per PHOTO_MILLIS, and deliver fills the recipients' mailboxes, which mCheck offers every
 * receive interval.
 */
package com.arcsoft.photoshow.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.arcsoft.photoshow.Commandef;
import com.arcsoft.photoshow.ProcessTemplateXML;
import com.arcsoft.photoshow.data.AlbumConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.shadow.api.Shadow;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the social-media server and the app's
 * client of it. The server (static state, outlives an app restart; tests reset it) keeps the
 * accounts registered on it with their friends and mailboxes, the app version and notices it
 * offers, and the template packages of stubs/templates; the websites albums are published to take
 * any user with a password. The client (one per app process) keeps the signed-in account and the
 * receive interval in its profiles folder on the SD card, its website logins and its uploads; it
 * runs from the start, and requests made while the app has it switched off wait until it is
 * switched on. Answers reach the app as NotifySocialMedia codes on the main thread.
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
	static final File INTERVAL = new File(PROFILE.getParentFile(), "interval");

	/** A photoshow shared to an account, waiting in its mailbox until downloaded. */
	static class Photoshow {
		int miId;
		String mstrSender;
		/** The album as sent, its photos' contents in the same order. */
		AppCore.Album mAlbum;
		final List<byte[]> mPhotos = new ArrayList<byte[]>();
		/** Offered to the account once (code 5). */
		boolean mbOffered;
	}

	/** An upload of an album by this client: a share to addresses, a print order or a publish to a website. */
	static class Upload {
		final AlbumConfig.UploadProjectStatus mStatus = new AlbumConfig.UploadProjectStatus();
		String mstrSender;
		int miPrjType;
		/** The album as it was when the upload was asked, and its photos' paths. */
		AppCore.Album mAlbum;
		String[] marrPhotos;
		boolean mbOptimal;
		/** The files sent: the photos or their resized copies. */
		final List<File> mFiles = new ArrayList<File>();
	}

	/** An account registered on the server. */
	static class Account {
		String mstrPassword;
		boolean mbActivated;
		/** Its friends, in the order added. */
		final List<AlbumConfig.FriendInfo> mFriends = new ArrayList<AlbumConfig.FriendInfo>();
		/** The photoshows shared to it, not downloaded yet. */
		final List<Photoshow> mMailbox = new ArrayList<Photoshow>();
	}

	/** The version of the app the server offers. */
	public static String sServerVersion = "1.0";
	/** The notices the server holds, oldest first; each time is "yyyyMMddHHmmss". */
	public static final List<AlbumConfig.NoticeInfo> sNotices = new ArrayList<AlbumConfig.NoticeInfo>();
	/** The template packages the server offers: a folder per template with template.xml and preview.png. */
	static final File TEMPLATES = new File("stubs/templates");
	/** The websites albums are published to, by list position: ids 1 Flickr and 2 Facebook. */
	static final String[] WEBSITES = {"Flickr", "Facebook"};
	static final int UPLOAD_SHARE = 0;
	static final int UPLOAD_PRINT = 1;
	static final int UPLOAD_PUBLISH = 2;
	static final int WAITING = 0;
	static final int UPLOADING = 1;
	static final int SUCCEEDED = 2;
	static final int FAILED = 3;
	/** Sending one photo takes this long. */
	static final long PHOTO_MILLIS = 1000;
	/** The long side of a photo resized for upload. */
	static final int OPTIMAL_SIZE = 640;
	private static final Handler sMain = new Handler(Looper.getMainLooper());
	private static int sLastPhotoshowId = 0;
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

	/** A friend on an account's white list, as the account's owner added. */
	public static void befriend(String email, String friend) {
		AlbumConfig.FriendInfo info = new AlbumConfig.FriendInfo();
		info.mstrName = friend;
		info.miStatus = WHITE;
		sAccounts.get(email).mFriends.add(info);
	}

	/** The client runs from the start; the app switches it off and on. */
	boolean mbEnabled = true;
	int miReceiveInterval = INTERVAL.isFile() ? Integer.parseInt(new String(read(INTERVAL))) : 10;
	private String mstrLatestVersion;
	/** The user signed in to each website, by website id; none when not logged in. */
	private final Map<Integer, String> mWebsiteUsers = new LinkedHashMap<Integer, String>();
	/** The uploads, in the order asked; one runs at a time. */
	private final List<Upload> mUploads = new ArrayList<Upload>();
	private Upload mActive;
	/** The server's template list as last fetched. */
	private final List<AlbumConfig.DownloadTemplateInfo> mTemplates = new ArrayList<AlbumConfig.DownloadTemplateInfo>();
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
		return PROFILE.isFile() ? new String(read(PROFILE), StandardCharsets.UTF_8) : null;
	}

	private void signIn(String email) {
		write(PROFILE, email.getBytes(StandardCharsets.UTF_8));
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
		return mActive != null;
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

	/** The interval is kept and counts from now. */
	int PJSM_SetReceiveInterval(int seconds) {
		miReceiveInterval = seconds;
		write(INTERVAL, String.valueOf(seconds).getBytes());
		sMain.removeCallbacks(mCheck);
		sMain.postDelayed(mCheck, seconds * 1000L);
		return 0;
	}

	/** Every interval, while this client runs in the app's process, new photoshows are offered. */
	private final Runnable mCheck = new Runnable() {
		public void run() {
			if (!current()) {
				return;
			}
			if (mbEnabled) {
				offerPhotoshows();
			}
			sMain.postDelayed(this, miReceiveInterval * 1000L);
		}
	};

	/** Whether this client is the one of the app's running process. */
	private boolean current() {
		return ((ShadowNativeBridge) Shadow.extract(ShadowNativeBridge.bridge())).mSocial == this;
	}

	SocialService() {
		sMain.postDelayed(mCheck, miReceiveInterval * 1000L);
	}

	/** Each photoshow new in the signed-in account's mailbox is offered once: code 5 with its id. */
	private void offerPhotoshows() {
		Account account = account();
		if (account == null) {
			return;
		}
		for (Photoshow photoshow : account.mMailbox) {
			if (!photoshow.mbOffered) {
				photoshow.mbOffered = true;
				notifyLater(5, photoshow.miId, 0, 0);
			}
		}
	}

	int PJSM_ReceivePhotoshow() {
		request(new Runnable() {
			public void run() {
				offerPhotoshows();
			}
		});
		return 0;
	}

	private Photoshow mailboxItem(int id) {
		Account account = account();
		if (account != null) {
			for (Photoshow photoshow : account.mMailbox) {
				if (photoshow.miId == id) {
					return photoshow;
				}
			}
		}
		return null;
	}

	int PJSM_GetDownloadProjectInfo(int id, Object info) {
		Photoshow photoshow = mailboxItem(id);
		if (photoshow == null) {
			return -1;
		}
		AlbumConfig.DownloadProjectInfo out = (AlbumConfig.DownloadProjectInfo) info;
		out.mstrUserName = photoshow.mstrSender;
		out.mstrPrjFilePath = photoshow.mAlbum.mName;
		return 0;
	}

	/**
	 * Downloads the photoshow into a friend's album: its photos into a folder of their own under
	 * the friends' project folder, the album registered as the newest friend's album. A template
	 * the album uses that this device lacks comes with it, hidden: its package kept next to the
	 * project file (see AppCore.GetProjectTemplatePath).
	 */
	int PJSM_DownloadProject(final int id, int photoProjectId) {
		request(new Runnable() {
			public void run() {
				Photoshow photoshow = mailboxItem(id);
				if (photoshow == null) {
					return;
				}
				File dir = new File(AppCore.FRIEND_PROJECT_DIR, String.valueOf(id));
				AppCore.Album album = new AppCore.Album();
				album.mName = photoshow.mAlbum.mName;
				album.mDesc = photoshow.mAlbum.mDesc;
				album.miTemplateId = photoshow.mAlbum.miTemplateId;
				album.mFrom = photoshow.mstrSender;
				album.mbNew = true;
				for (int i = 0; i < photoshow.mPhotos.size(); i++) {
					AppCore.Photo sent = photoshow.mAlbum.mPhotos.get(i);
					AppCore.Photo photo = new AppCore.Photo();
					photo.mstrPath = new File(dir, new File(sent.mstrPath).getName()).getPath();
					photo.miSize = photoshow.mPhotos.get(i).length;
					photo.miYear = sent.miYear;
					photo.miMonth = sent.miMonth;
					photo.miDay = sent.miDay;
					write(new File(photo.mstrPath), photoshow.mPhotos.get(i));
					album.mPhotos.add(photo);
				}
				if (core().addAlbum(1, album) == 0) {
					account().mMailbox.remove(photoshow);
					final boolean hidden = core().template(album.miTemplateId) == null
							&& zipTemplate(album.miTemplateId, core().GetProjectTemplatePath(1, 0));
					ShadowNativeBridge.later(new Runnable() {
						public void run() {
							ShadowNativeBridge.bridge().NotifyNewFriendPrj(1, 0, hidden);
						}
					});
				}
			}
		});
		return 0;
	}

	/** Copies the photos of a friend's album to the download folder for photos. */
	int SaveFriendProject(int type, int index) {
		AppCore.Album album = core().album(type, index);
		if (album == null) {
			return -1;
		}
		for (AppCore.Photo photo : album.mPhotos) {
			copy(new File(photo.mstrPath), new File("/sdcard/photoshow/download/photo", new File(photo.mstrPath).getName()));
		}
		return 0;
	}

	int PJSM_GetLatestVersionFromServer(int type, int flag) {
		request(new Runnable() {
			public void run() {
				mstrLatestVersion = sServerVersion;
				notifyLater(15, 0, 0, 0);
			}
		});
		return 0;
	}

	String PJSM_GetLatestVersion() {
		return mstrLatestVersion;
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

	int PJSM_GetWebsiteCount() {
		return WEBSITES.length;
	}

	int PJSM_GetWebsiteInfo(int index, Object info) {
		if (index < 0 || index >= WEBSITES.length) {
			return -1;
		}
		AlbumConfig.WebsiteInfo out = (AlbumConfig.WebsiteInfo) info;
		out.miId = index + 1;
		out.mstrWebsiteName = WEBSITES[index];
		out.mstrUserName = mWebsiteUsers.get(out.miId);
		out.mbIsLoginned = out.mstrUserName != null;
		return 0;
	}

	/** A website takes any user name with a password; it answers with code 2. */
	int PJSM_LoginWebsite(final int websiteId, final String name, final String password) {
		request(new Runnable() {
			public void run() {
				int res = ERR_WRONG_PASSWORD;
				if (websiteId >= 1 && websiteId <= WEBSITES.length && name.length() > 0 && password.length() > 0) {
					mWebsiteUsers.put(websiteId, name);
					res = 0;
				}
				notifyLater(2, 0, res, 0);
			}
		});
		return 0;
	}

	/** Fetches the server's template list with a preview of each, then answers code 7. */
	int PJSM_GetTemplateList(int start, int maxCount) {
		request(new Runnable() {
			public void run() {
				mTemplates.clear();
				File[] folders = TEMPLATES.listFiles();
				java.util.Arrays.sort(folders);
				for (File folder : folders) {
					ProcessTemplateXML.TemplateElement element = readTemplate(folder);
					AlbumConfig.DownloadTemplateInfo info = new AlbumConfig.DownloadTemplateInfo();
					info.miTemplateID = Integer.parseInt(element.strID.trim());
					info.mstrTitle = element.strName;
					info.mstrDescription = element.strDescription;
					info.mstrPrice = "0";
					info.mstrPreviewUrl = new File(folder, "preview.png").getPath();
					File preview = new File("/sdcard/photoshow/socialmedia/templates/" + info.miTemplateID + ".png");
					copy(new File(info.mstrPreviewUrl), preview);
					info.mstrThumbnailPath = preview.getPath();
					mTemplates.add(info);
				}
				notifyLater(7, 0, 0, mTemplates.size());
			}
		});
		return 0;
	}

	int PJSM_GetTemplateCount() {
		return mTemplates.size();
	}

	int PJSM_GetTemplateInfoByIndex(int index, Object info) {
		if (index < 0 || index >= mTemplates.size()) {
			return -1;
		}
		AlbumConfig.DownloadTemplateInfo from = mTemplates.get(index);
		AlbumConfig.DownloadTemplateInfo out = (AlbumConfig.DownloadTemplateInfo) info;
		out.miTemplateID = from.miTemplateID;
		out.mstrTitle = from.mstrTitle;
		out.mstrPrice = from.mstrPrice;
		out.mstrDescription = from.mstrDescription;
		out.mstrPreviewUrl = from.mstrPreviewUrl;
		out.mstrThumbnailPath = from.mstrThumbnailPath;
		return 0;
	}

	/** Writes the template's package, its folder zipped, to zipPath and answers code 8 with its id. */
	int PJSM_DownloadTemplate(final int templateId, final String zipPath, int packageId) {
		request(new Runnable() {
			public void run() {
				notifyLater(8, 0, zipTemplate(templateId, zipPath) ? 0 : -1, templateId);
			}
		});
		return 0;
	}

	/** Writes the package of the template the server offers, its folder zipped, to zipPath. */
	static boolean zipTemplate(int templateId, String zipPath) {
		File folder = new File(TEMPLATES, String.valueOf(templateId));
		if (!folder.isDirectory()) {
			return false;
		}
		try {
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
			for (File file : folder.listFiles()) {
				zip.putNextEntry(new ZipEntry(templateId + "/" + file.getName()));
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					zip.write(buffer, 0, read);
				}
				in.close();
				zip.closeEntry();
			}
			zip.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static ProcessTemplateXML.TemplateElement readTemplate(File folder) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			ProcessTemplateXML handler = new ProcessTemplateXML();
			factory.newSAXParser().parse(new File(folder, "template.xml"), handler);
			return handler.getElement();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void copy(File from, File to) {
		try {
			to.getParentFile().mkdirs();
			FileInputStream in = new FileInputStream(from);
			FileOutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	int PJSM_Share(int type, int index, String addresses, boolean optimal) {
		return upload(UPLOAD_SHARE, type, index, addresses, 0, optimal);
	}

	int PJSM_Publish(int type, int index, int websiteId, boolean optimal) {
		return upload(UPLOAD_PUBLISH, type, index, "", websiteId, optimal);
	}

	/** The app core of this client's process. */
	private static AppCore core() {
		return ((ShadowNativeBridge) Shadow.extract(ShadowNativeBridge.bridge())).mCore;
	}

	/** Queues an upload of the album as the app core holds it. */
	int upload(int reqType, int type, int index, String addresses, int websiteId, boolean optimal) {
		AppCore.Album album = core().album(type, index);
		if (signedIn() == null || album == null) {
			return -1;
		}
		Upload upload = new Upload();
		upload.mAlbum = new AppCore.Album();
		upload.mAlbum.mName = album.mName;
		upload.mAlbum.mDesc = album.mDesc;
		upload.mAlbum.miTemplateId = album.miTemplateId;
		upload.mAlbum.mPhotos.addAll(album.mPhotos);
		upload.marrPhotos = new String[album.mPhotos.size()];
		for (int i = 0; i < upload.marrPhotos.length; i++) {
			upload.marrPhotos[i] = album.mPhotos.get(i).mstrPath;
		}
		upload.mstrSender = signedIn();
		upload.miPrjType = type;
		upload.mbOptimal = optimal;
		upload.mStatus.miReqType = reqType;
		upload.mStatus.miStatus = WAITING;
		upload.mStatus.miPrjID = index;
		upload.mStatus.miWebsiteID = websiteId;
		upload.mStatus.mstrPrjName = upload.mAlbum.mName;
		upload.mStatus.mstrUserName = addresses;
		mUploads.add(upload);
		nextUpload();
		return 0;
	}

	/** Starts the first waiting upload when none runs: its photos are resized first when asked. */
	private void nextUpload() {
		if (mActive != null) {
			return;
		}
		for (final Upload upload : mUploads) {
			if (upload.mStatus.miStatus == WAITING) {
				mActive = upload;
				request(new Runnable() {
					public void run() {
						upload.mFiles.clear();
						if (upload.mbOptimal) {
							ShadowNativeBridge.bridge().StartResize(upload.marrPhotos, upload.marrPhotos.length);
						} else {
							for (String photo : upload.marrPhotos) {
								upload.mFiles.add(new File(photo));
							}
							send(upload, 0);
						}
					}
				});
				return;
			}
		}
	}

	int PJSM_ResizePhotoForUpload(String src, String dst) {
		Bitmap photo = BitmapFactory.decodeFile(src);
		if (photo == null || mActive == null) {
			return -1;
		}
		float scale = Math.min(1f, (float) OPTIMAL_SIZE / Math.max(photo.getWidth(), photo.getHeight()));
		Bitmap resized = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
				Math.max(1, Math.round(photo.getHeight() * scale)), true);
		try {
			FileOutputStream out = new FileOutputStream(dst);
			resized.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
		} catch (IOException e) {
			return -1;
		}
		mActive.mFiles.add(new File(dst));
		return 0;
	}

	int PJSM_EndResize(int flag) {
		if (mActive != null) {
			send(mActive, 0);
		}
		return 0;
	}

	/** Sends the photos one by one, telling the app the percent done (code 3) after each. */
	private void send(final Upload upload, final int sent) {
		sMain.postDelayed(new Runnable() {
			public void run() {
				if (!mUploads.contains(upload) || !current()) {
					return;
				}
				upload.mStatus.miStatus = UPLOADING;
				int total = upload.marrPhotos.length;
				boolean ok = upload.mFiles.size() == total && (total == 0 || upload.mFiles.get(sent).isFile());
				int done = ok ? sent + 1 : sent;
				upload.mStatus.miPercent = total == 0 ? 100 : done * 100 / total;
				if (!ok) {
					upload.mStatus.miStatus = FAILED;
				} else if (done == total || total == 0) {
					upload.mStatus.miStatus = SUCCEEDED;
					deliver(upload);
				}
				if (upload.mStatus.miStatus != UPLOADING) {
					if (upload.mbOptimal) {
						for (File file : upload.mFiles) {
							file.delete();
						}
					}
					mActive = null;
					nextUpload();
				} else {
					send(upload, done);
				}
				ShadowNativeBridge.bridge().NotifySocialMedia(3, mUploads.indexOf(upload),
						upload.mStatus.miStatus == FAILED ? -1 : 0, upload.mStatus.miPercent);
			}
		}, PHOTO_MILLIS);
	}

	/** A share reaches the mailbox of each address that is an account on the server. */
	private void deliver(Upload upload) {
		if (upload.mStatus.miReqType != UPLOAD_SHARE) {
			return;
		}
		for (String address : upload.mStatus.mstrUserName.split(",")) {
			Account account = sAccounts.get(address.trim());
			if (account == null) {
				continue;
			}
			Photoshow photoshow = new Photoshow();
			photoshow.miId = ++sLastPhotoshowId;
			photoshow.mstrSender = upload.mstrSender;
			photoshow.mAlbum = upload.mAlbum;
			for (File file : upload.mFiles) {
				photoshow.mPhotos.add(read(file));
			}
			account.mMailbox.add(photoshow);
		}
	}

	int PJSM_GetUploadProjectCount() {
		return mUploads.size();
	}

	int PJSM_GetUploadProjectStatus(int index, Object info) {
		if (index < 0 || index >= mUploads.size()) {
			return -1;
		}
		AlbumConfig.UploadProjectStatus from = mUploads.get(index).mStatus;
		AlbumConfig.UploadProjectStatus out = (AlbumConfig.UploadProjectStatus) info;
		out.miReqType = from.miReqType;
		out.miPercent = from.miPercent;
		out.miStatus = from.miStatus;
		out.miIndex = index;
		out.miWebsiteID = from.miWebsiteID;
		out.miPrjID = from.miPrjID;
		out.mstrPrjName = from.mstrPrjName;
		out.mstrUserName = from.mstrUserName;
		return 0;
	}

	int PJSM_ReUpload(int index) {
		if (index < 0 || index >= mUploads.size() || mUploads.get(index).mStatus.miStatus != FAILED) {
			return -1;
		}
		mUploads.get(index).mStatus.miStatus = WAITING;
		mUploads.get(index).mStatus.miPercent = 0;
		nextUpload();
		return 0;
	}

	int PJSM_CancelUpload(int index) {
		if (index < 0 || index >= mUploads.size()) {
			return -1;
		}
		if (mUploads.remove(index) == mActive) {
			ShadowNativeBridge.bridge().CancelResizing();
			mActive = null;
			nextUpload();
		}
		return 0;
	}

	boolean PJSM_IsUploading(int type, int index) {
		for (Upload upload : mUploads) {
			if (upload.mStatus.miPrjID == index && upload.miPrjType == type
					&& (upload.mStatus.miStatus == WAITING || upload.mStatus.miStatus == UPLOADING)) {
				return true;
			}
		}
		return false;
	}

	boolean PJSM_IsPublishing(int websiteId) {
		for (Upload upload : mUploads) {
			if (upload.mStatus.miReqType == UPLOAD_PUBLISH && upload.mStatus.miWebsiteID == websiteId
					&& (upload.mStatus.miStatus == WAITING || upload.mStatus.miStatus == UPLOADING)) {
				return true;
			}
		}
		return false;
	}

	static void write(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] read(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return data;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
