/*
 * Static helpers that the screens call directly, with no instance state of their own. Most of them
 * read or change shared singletons (PageConfig, AlbumConfig, PrintServiceConfig), call into
 * PhotoJournalNativeBridge, then start the next screen with an Intent. Album actions that need an
 * account check isRegistered first and go through SettingAccount, passing NextOperationID so that
 * screen can continue after the sign-in. Destructive actions go through showConfirmInfo and act
 * only from its OK listener; deletePrj then refreshes the list and tab count held in PageConfig.
 * Template lookups scan the folders under TEMPLATE_PATH and parse each template.xml with
 * ProcessTemplateXML, and ModifyTemplateXML rewrites the category that decides whether a template
 * is hidden.
 */
package com.arcsoft.photoshow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.photoshow.data.AlbumConfig;
import com.arcsoft.photoshow.data.PageConfig;
import com.arcsoft.photoshow.data.PrintServiceConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Commands shared by the screens: account state, album actions, templates, e-mail checks, dialogs
 * and device information.
 */
public class Commandef {
	private static final String TAG = "Commandef";

	/**
	 * Each installed template sits in its own folder directly below this path, holding a
	 * template.xml; findTemplate scans only this one level.
	 */
	private static final String TEMPLATE_PATH = "/sdcard/photoshow/template";
	private static final String TEMPLATE_XML = "template.xml";
	// A template.xml whose category is this one belongs to a hidden template.
	private static final String CATEGORY_HIDE = "hide";
	/**
	 * Written by ModifyTemplateXML when a template is shown again; findTemplate treats every other
	 * category, including a missing one, as not hidden.
	 */
	private static final String CATEGORY_NORMAL = "normal";

	// Screen types of AssetManagerFile: default assets, or the FWVGA (854x480) ones.
	private static final int SCREEN_TYPE_DEFAULT = 1;
	private static final int SCREEN_TYPE_FWVGA = 3;
	/**
	 * Compared with the longer display side, so portrait 480x854 and landscape 854x480 both match.
	 */
	private static final int FWVGA_LONG_SIDE = 854;

	// ValidEmail results other than 0; getErrStr turns them into messages.
	private static final int EMAIL_ERR_SHORT = 1;
	private static final int EMAIL_ERR_LOST_AT = 2;
	private static final int EMAIL_ERR_LOST_DOT = 3;
	private static final int EMAIL_ERR_ENDWITH_AT = 4;
	private static final int EMAIL_ERR_ENDWITH_DOT = 5;
	private static final int EMAIL_ERR_INVALID = 6;
	// The shortest address, as in "a@b.c".
	private static final int EMAIL_MIN_LENGTH = 5;

	/**
	 * Filled by PJSM_IsRegistered with the signed-in account.
	 */
	public static class UserAccount {
		/**
		 * Null until PJSM_IsRegistered fills it; setPhotoshowTitle reads it only when that call
		 * returned true.
		 */
		public String szUsername;
	}

	/**
	 * The account object is thrown away, and only the registered flag is used.
	 */
	private static boolean isRegistered() {
		return PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(new UserAccount());
	}

	/**
	 * Shows the signed-in user name, or that there is no account.
	 */
	public static void setPhotoshowTitle(TextView tvTitle) {
		UserAccount user = new UserAccount();
		// One native call both checks the sign-in and fills user, which serves both branches.
		if (PhotoJournalNativeBridge.Instance().PJSM_IsRegistered(user)) {
			tvTitle.setText(user.szUsername);
		} else {
			tvTitle.setText(R.string.s_tips_no_account);
		}
	}

	/**
	 * The server did not activate the account (it has been signed out): the waits for the server
	 * end and the user is told.
	 */
	public static void AccountDeactive() {
		ArcLog.i(TAG, "AccountDeactive");
		// Either dialog may be absent, so each is dismissed only while PageConfig still holds it;
		// the error then appears on whichever activity is on top.
		if (null != PageConfig.Instance().mdlgWaitingRegistServer) {
			PageConfig.Instance().mdlgWaitingRegistServer.dismiss();
		}
		if (null != PageConfig.Instance().mProgressDialog) {
			PageConfig.Instance().mProgressDialog.dismiss();
		}
		showErrorInfo(PageConfig.Instance().mTopActivity, R.string.s_photoshow, R.string.s_tips_account_deactive);
	}

	/**
	 * Dotted versions compared number by number: true when strVersion is the same as or newer
	 * than strLastVersion. No version (empty) is never the latest.
	 */
	public static boolean isLastestVersion(String strVersion, String strLastVersion) {
		if (null == strVersion || 0 == strVersion.length()) {
			return false;
		}
		if (null == strLastVersion || 0 == strLastVersion.length()) {
			return true;
		}
		String[] arrVersion = strVersion.split("\\.");
		String[] arrLastVersion = strLastVersion.split("\\.");
		// Missing parts count as 0, so "1.2" against "1.2.0" is equal and gives true, while "1.10"
		// against "1.9" compares 10 with 9 and is newer.
		int iCount = Math.max(arrVersion.length, arrLastVersion.length);
		for (int i = 0; i < iCount; i++) {
			int iPart = i < arrVersion.length ? getVersionNumber(arrVersion[i]) : 0;
			int iLastPart = i < arrLastVersion.length ? getVersionNumber(arrLastVersion[i]) : 0;
			// The first differing part decides, and later parts are not read.
			if (iPart != iLastPart) {
				return iPart > iLastPart;
			}
		}
		// All parts equal means the same version, which counts as the latest.
		return true;
	}

	/**
	 * The leading digits of a version part, 0 when it has none.
	 */
	private static int getVersionNumber(String strPart) {
		int iNumber = 0;
		// Stops at the first non-digit, so "3beta" gives 3 and "b3" gives 0.
		for (int i = 0; i < strPart.length() && Character.isDigit(strPart.charAt(i)); i++) {
			iNumber = iNumber * 10 + (strPart.charAt(i) - '0');
		}
		return iNumber;
	}

	/**
	 * Deletes the folder with everything in it. Nothing happens if it does not exist.
	 */
	public static void FolderDelete(String strFolder) {
		deleteFile(new File(strFolder));
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion at
		// that node.
		File[] arrFiles = file.listFiles();
		if (null != arrFiles) {
			for (File child : arrFiles) {
				deleteFile(child);
			}
		}
		// Children are removed first because File.delete removes only an empty folder; its return
		// value is not read.
		file.delete();
	}

	/**
	 * Returns SCREEN_TYPE_FWVGA only when the longer side is exactly 854 pixels, in either
	 * orientation; every other size gets SCREEN_TYPE_DEFAULT.
	 */
	public static int getScreenType(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		if (FWVGA_LONG_SIDE == Math.max(display.getWidth(), display.getHeight())) {
			return SCREEN_TYPE_FWVGA;
		}
		return SCREEN_TYPE_DEFAULT;
	}

	public static String getDeviceResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width first as the display currently stands, for example 480x854 in portrait.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * The Wi-Fi IPv4 address, null when Wi-Fi has none.
	 */
	public static String GetLocalIpViaWiFi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null == wifiManager ? null : wifiManager.getConnectionInfo();
		// A missing service or connection yields 0, the same value as no address, and all three
		// cases end as null.
		int iIp = null == wifiInfo ? 0 : wifiInfo.getIpAddress();
		if (0 == iIp) {
			return null;
		}
		// The code takes the lowest byte as the first octet and works upward, so 0x0100A8C0 gives
		// 192.168.0.1.
		return (iIp & 0xff) + "." + ((iIp >> 8) & 0xff) + "." + ((iIp >> 16) & 0xff) + "." + ((iIp >> 24) & 0xff);
	}

	/**
	 * The first IPv4 address of the device's network interfaces that is not a loopback one, null
	 * when there is none.
	 */
	public static String GetLocalIpViaMobile() {
		try {
			// getNetworkInterfaces returns null when the device has no interfaces, which the loop
			// condition allows for.
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (null != interfaces && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 and loopback addresses are skipped; the first match wins, so the result
					// depends on the order in which interfaces are enumerated.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			ArcLog.e(TAG, "GetLocalIpViaMobile " + e.getMessage());
		}
		return null;
	}

	public static String generateUUID() {
		// A new random UUID in its 36 character text form on every call.
		return UUID.randomUUID().toString();
	}

	/**
	 * Downloads and decodes an image. Blocks; null on any failure.
	 */
	public static Bitmap getImageBitmap(String strUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data that is not an image, so null can also follow a
			// download that succeeded.
			Bitmap bp = BitmapFactory.decodeStream(is);
			is.close();
			return bp;
		} catch (IOException e) {
			ArcLog.e(TAG, "getImageBitmap " + strUrl + " " + e.getMessage());
			return null;
		} finally {
			// disconnect runs on success and failure alike, after the return value has been
			// chosen.
			if (null != conn) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Placeholder while a thumbnail loads: operation type 1 is a print product, any other a
	 * template.
	 */
	public static Bitmap getDefaultThumbnailBitmap(int nOperationType) {
		int nResId = (1 == nOperationType) ? R.drawable.loading_print_template : R.drawable.loading_photoshow_template;
		// Decoded anew on every call from the application's resources, so no activity is needed.
		return BitmapFactory.decodeResource(PhotoJournalNativeBridge.Instance().mSysConfig.mApplication.getResources(), nResId);
	}

	/**
	 * 0 when the address is valid, otherwise an error code for getErrStr.
	 */
	public static int ValidEmail(String strEmail) {
		// Checks run in order and the first failure is returned, so "a@b." reports
		// EMAIL_ERR_ENDWITH_DOT before any pattern check.
		if (null == strEmail || strEmail.length() < EMAIL_MIN_LENGTH) {
			return EMAIL_ERR_SHORT;
		}
		if (strEmail.endsWith("@")) {
			return EMAIL_ERR_ENDWITH_AT;
		}
		if (strEmail.endsWith(".")) {
			return EMAIL_ERR_ENDWITH_DOT;
		}
		int iAt = strEmail.indexOf('@');
		if (iAt < 0) {
			return EMAIL_ERR_LOST_AT;
		}
		// The dot must come after the first @, so "a.b@cd" fails here with EMAIL_ERR_LOST_DOT.
		if (strEmail.indexOf('.', iAt) < 0) {
			return EMAIL_ERR_LOST_DOT;
		}
		// The platform pattern is the last and strictest check; the earlier ones only pick a more
		// specific message.
		if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
			return EMAIL_ERR_INVALID;
		}
		return 0;
	}

	/**
	 * Checks a comma separated list of addresses, each plain or as "Name<address>". 0 when every
	 * address is valid, otherwise the first error code; a list without an address is invalid.
	 */
	public static int ValidEmailChain(String strEmails) {
		int iCount = 0;
		for (String strItem : strEmails.split(",")) {
			String strEmail = strItem.trim();
			if (0 == strEmail.length()) {
				continue;
			}
			int iStart = strEmail.indexOf('<');
			if (iStart >= 0 && strEmail.endsWith(">")) {
				strEmail = strEmail.substring(iStart + 1, strEmail.length() - 1);
			}
			int iRet = ValidEmail(strEmail);
			if (0 != iRet) {
				return iRet;
			}
			iCount++;
		}
		// Reached only when no item failed; an empty string or one holding only commas and blanks
		// gives EMAIL_ERR_INVALID.
		return 0 == iCount ? EMAIL_ERR_INVALID : 0;
	}

	/**
	 * Maps a ValidEmail code to its text; EMAIL_ERR_INVALID and any unknown code share the default
	 * message.
	 */
	public static String getErrStr(Context context, int iErrCode) {
		switch (iErrCode) {
		case EMAIL_ERR_SHORT:
			return context.getString(R.string.s_err_email_short);
		case EMAIL_ERR_LOST_AT:
			return context.getString(R.string.s_err_email_lost_at);
		case EMAIL_ERR_LOST_DOT:
			return context.getString(R.string.s_err_email_lost_dot);
		case EMAIL_ERR_ENDWITH_AT:
			return context.getString(R.string.s_err_email_endwith_at);
		case EMAIL_ERR_ENDWITH_DOT:
			return context.getString(R.string.s_err_email_endwith_dot);
		default:
			return context.getString(R.string.s_err_invlid_email);
		}
	}

	/**
	 * Unknown ids give an empty string rather than null, so the result can be concatenated without
	 * a check.
	 */
	public static String getWebsiteNameByID(int iWebsiteID) {
		switch (iWebsiteID) {
		case 1:
			return "Flickr";
		case 2:
			return "Facebook";
		default:
			return "";
		}
	}

	/**
	 * The icon of a template's kind in the album lists.
	 */
	public static int getTemplateResId(int iTemplateId) {
		// Every id other than the two listed falls back to the photo_show icon.
		switch (iTemplateId) {
		case 1007:
			return R.drawable.photo_plain;
		case 1008:
			return R.drawable.photo_slide;
		default:
			return R.drawable.photo_show;
		}
	}

	/**
	 * All showErrorInfo overloads use the alert icon and showNewVersionInfo the info icon; each
	 * resolves its string ids with the given context before calling showInfo.
	 */
	public static void showErrorInfo(Context context, String strTitle, String strMsg) {
		showInfo(context, android.R.drawable.ic_dialog_alert, strTitle, strMsg);
	}

	public static void showErrorInfo(Context context, int nTitleID, String strMsg) {
		showInfo(context, android.R.drawable.ic_dialog_alert, context.getString(nTitleID), strMsg);
	}

	public static void showErrorInfo(Context context, int nTitleID, int nMsgID) {
		showInfo(context, android.R.drawable.ic_dialog_alert, context.getString(nTitleID), context.getString(nMsgID));
	}

	public static void showNewVersionInfo(Context context, int nTitleID, int nMsgID) {
		showInfo(context, android.R.drawable.ic_dialog_info, context.getString(nTitleID), context.getString(nMsgID));
	}

	private static void showInfo(Context context, int nIconID, String strTitle, String strMsg) {
		MyAlertDialog dlg = new MyAlertDialog(context);
		dlg.setIcon(nIconID);
		dlg.setTitle(strTitle);
		dlg.setMessage(strMsg);
		// The OK button has an empty listener, so pressing it does nothing beyond the dialog's own
		// button handling.
		dlg.setButton(context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.show();
	}

	/**
	 * Asks with OK and Cancel; okListener runs on OK.
	 */
	private static void showConfirmInfo(Context context, int nMsgID, DialogInterface.OnClickListener okListener) {
		MyAlertDialog dlg = new MyAlertDialog(context);
		dlg.setIcon(android.R.drawable.ic_dialog_alert);
		dlg.setTitle(R.string.s_photoshow);
		dlg.setMessage(context.getString(nMsgID));
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.alert_dialog_ok), okListener);
		// Cancel has no listener, so declining changes nothing and okListener is the only path
		// that acts.
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.alert_dialog_cancel),
				(DialogInterface.OnClickListener) null);
		dlg.show();
	}

	/**
	 * Asks whether to receive the photoshow a friend sent; Allow downloads it.
	 */
	public static void popAcquireDialog(final int iIndex, AlbumConfig.DownloadProjectInfo info) {
		// Built on the top activity from PageConfig rather than on a context the caller passes.
		Context context = PageConfig.Instance().mTopActivity;
		MyAlertDialog dlg = new MyAlertDialog(context);
		dlg.setTitle(R.string.s_photoshow);
		dlg.setMessage(String.format(context.getString(R.string.s_tips_allow_download), info.mstrUserName));
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.s_allow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PhotoJournalNativeBridge.Instance().PJSM_DownloadProject(iIndex, 0);
			}
		});
		// Reject has no listener, so only Allow starts the download.
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.s_reject),
				(DialogInterface.OnClickListener) null);
		dlg.show();
	}

	/**
	 * Plays the album with its template's effect.
	 */
	public static void showOneAlbum(Activity activity, int iType, int iPrjIndex) {
		// The album is passed through AlbumConfig, not Intent extras, so PhotoShowEffect reads
		// these fields after this call.
		AlbumConfig.Instance().miShowCategory = iType;
		AlbumConfig.Instance().miShowPrjIndex = iPrjIndex;
		activity.startActivity(new Intent(activity, PhotoShowEffect.class));
	}

	/**
	 * Operation 1 shares the album by e-mail, 2 publishes it to a website. Signed out, the
	 * account screen comes first and opens the screen after the sign-in.
	 */
	public static void sharePhotoJournal(Activity activity, int iOperationID, int iType, int iPrjIndex) {
		Intent intent;
		Bundle bundle = new Bundle();
		if (!isRegistered()) {
			// The account screen takes the album from AlbumConfig.
			AlbumConfig.Instance().miShowCategory = iType;
			AlbumConfig.Instance().miShowPrjIndex = iPrjIndex;
			intent = new Intent(activity, SettingAccount.class);
			// On this branch the album travels in AlbumConfig and only the operation id goes in
			// the bundle; the signed-in branch puts index and property into extras instead.
			bundle.putInt("NextOperationID", iOperationID);
		} else {
			// Operation 1 opens SharePhotoShow; every other id, not just 2, opens SelWebsite.
			intent = new Intent(activity, (1 == iOperationID) ? SharePhotoShow.class : SelWebsite.class);
			bundle.putInt("index", iPrjIndex);
			bundle.putInt("property", iType);
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Starts a new print order of the album; signed out, through the account screen.
	 */
	public static void printPrj(Activity activity, int iOperationID, int iType, int iPrjIndex) {
		// The print config is reset before the album is recorded, so no choices from an earlier
		// order carry over; both branches read the album from PrintServiceConfig rather than from
		// extras.
		PrintServiceConfig.Instance().resetConfig();
		PrintServiceConfig.Instance().miPrjType = iType;
		PrintServiceConfig.Instance().miPrjIndex = iPrjIndex;
		Intent intent;
		if (!isRegistered()) {
			intent = new Intent(activity, SettingAccount.class);
			// Unlike sharePhotoJournal, the id goes straight onto the Intent without a Bundle, and
			// it still arrives as an int extra.
			intent.putExtra("NextOperationID", iOperationID);
		} else {
			intent = new Intent(activity, SelPrintTemplate.class);
		}
		activity.startActivity(intent);
	}

	public static void redescPrj(Activity activity, int iType, int iPrjIndex) {
		Intent intent = new Intent(activity, ReDescPrj.class);
		intent.putExtra("iType", iType);
		intent.putExtra("iPrjIndex", iPrjIndex);
		activity.startActivity(intent);
	}

	/**
	 * True while the album is being uploaded.
	 */
	public static boolean isProjectInProgressing(int iType, int iPrjIndex) {
		return PhotoJournalNativeBridge.Instance().PJSM_IsUploading(iType, iPrjIndex);
	}

	/**
	 * The dialog returns at once; deletePrj runs later, and only if the user presses OK.
	 */
	public static void delPrj(Activity activity, final int iType, final int iPrjIndex) {
		showConfirmInfo(activity, R.string.s_inquire_delete_photoshow, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deletePrj(iType, iPrjIndex);
			}
		});
	}

	/**
	 * Same flow as delPrj, with the message for a damaged album.
	 */
	public static void acquireDeleteDamagedPhotoshow(Activity activity, final int iType, final int iPrjIndex) {
		showConfirmInfo(activity, R.string.s_tips_delete_damaged_prj, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deletePrj(iType, iPrjIndex);
			}
		});
	}

	/**
	 * Deletes the album, then reloads its list and tab count.
	 */
	private static void deletePrj(int iType, int iPrjIndex) {
		PhotoJournalNativeBridge.Instance().DeletePhotoJournal(iType, iPrjIndex);
		// Type 0 refreshes MyList and type 1 FriendsList, each only while PageConfig holds that
		// page; any other type refreshes no list.
		if (0 == iType && null != PageConfig.Instance().mMyList) {
			PageConfig.Instance().mMyList.updateAlbum(MyList.UPDATE_ALL_ALBUM);
			PageConfig.Instance().mMyList.mAdapter.notifyDataSetChanged();
		} else if (1 == iType && null != PageConfig.Instance().mFriendsList) {
			PageConfig.Instance().mFriendsList.updateAlbum(FriendsList.UPDATE_ALL_ALBUM);
			PageConfig.Instance().mFriendsList.mAdapter.notifyDataSetChanged();
		}
		if (null != PageConfig.Instance().mTabs) {
			// The tab label for iType is rewritten as text with the new album count from the
			// bridge.
			PageConfig.Instance().mTabs.setTabString(iType, "" + PhotoJournalNativeBridge.Instance().GetAlbumCount(iType));
		}
	}

	public static void acquireDownloadTemplate(Activity activity, int iType, int iTemplateId, int iRequestCode) {
		// iAcquireFromPage defaults to 1, the album lists.
		acquireDownloadTemplate(activity, iType, iTemplateId, iRequestCode, 1);
	}

	/**
	 * Offers to download the missing template of an album. DownloadTemplate gets the installed
	 * templates and reports back to the page named by iAcquireFromPage (1 the album lists, 2 the
	 * album browser); signed out, the account screen opens it after the sign-in.
	 */
	public static void acquireDownloadTemplate(final Activity activity, final int iType, final int iTemplateId,
			final int iRequestCode, final int iAcquireFromPage) {
		showConfirmInfo(activity, R.string.s_tips_download_template_if_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				PhotoJournalNativeBridge bridge = PhotoJournalNativeBridge.Instance();
				// Collected when OK is pressed, so the array matches the bridge's template list at
				// that moment; both calls pass the same 2 so that the indices line up.
				int iCount = bridge.GetTemplateCount(2);
				int[] arrTemplate = new int[iCount];
				for (int i = 0; i < iCount; i++) {
					AlbumConfig.TemplateInfo info = new AlbumConfig.TemplateInfo();
					bridge.GetTemplateByIndex(2, i, info);
					arrTemplate[i] = info.miId;
				}
				Bundle bundle = new Bundle();
				bundle.putIntArray("arrTempalte", arrTemplate);
				bundle.putInt("templateCount", iCount);
				bundle.putInt("currentTemplateId", iTemplateId);
				// fromPage depends only on iType: 0 gives 4, and any other type gives 5.
				bundle.putInt("fromPage", (0 == iType) ? 4 : 5);
				bundle.putInt("AcquireFromPage", iAcquireFromPage);
				if (isRegistered()) {
					Intent intent = new Intent(activity, DownloadTemplate.class);
					intent.putExtras(bundle);
					// Started for a result, so iRequestCode comes back to the calling activity
					// when DownloadTemplate finishes.
					activity.startActivityForResult(intent, iRequestCode);
				} else {
					// For the album browser the account screen reopens DownloadTemplate with these
					// extras itself; operation 9 would open it a second time.
					if (2 != iAcquireFromPage) {
						bundle.putInt("NextOperationID", 9);
					}
					Intent intent = new Intent(activity, SettingAccount.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Shows the album's dates, photo count, size and description.
	 */
	public static void infoPrj(Activity activity, int iType, int iPrjIndex) {
		AlbumConfig.AlbumInfo aIf = new AlbumConfig.AlbumInfo();
		// A nonzero result from GetAlbumInfo means the album was not found, and nothing is shown.
		if (0 != PhotoJournalNativeBridge.Instance().GetAlbumInfo(iType, iPrjIndex, aIf)) {
			ArcLog.e(TAG, "infoPrj no album " + iType + ", " + iPrjIndex);
			return;
		}
		// Inflated without a parent because the dialog takes it as its view.
		View view = LayoutInflater.from(activity).inflate(R.layout.dlg_pj_info, null);
		String strDate = aIf.mstrStartTime;
		// The end date is added only when present and different, so an album whose start and end
		// match shows a single date rather than a range.
		if (null != aIf.mstrEndTime && aIf.mstrEndTime.length() > 0 && !aIf.mstrEndTime.equals(aIf.mstrStartTime)) {
			strDate += " - " + aIf.mstrEndTime;
		}
		((TextView) view.findViewById(R.id.tv_date)).setText(activity.getString(R.string.s_date_colon) + " " + strDate);
		((TextView) view.findViewById(R.id.tv_containing)).setText(activity.getString(R.string.s_containing_colon) + " " + aIf.miPhotoNum);
		((TextView) view.findViewById(R.id.tv_size)).setText(String.format(activity.getString(R.string.s_tips_totalsize),
				Formatter.formatFileSize(activity, aIf.miTotalSize)));
		// A null or empty description shows the s_no_description text instead.
		String strDesc = (null == aIf.mDesc || 0 == aIf.mDesc.length()) ? activity.getString(R.string.s_no_description) : aIf.mDesc;
		((TextView) view.findViewById(R.id.tv_desc)).setText(activity.getString(R.string.s_description_colon) + " " + strDesc);

		MyAlertDialog dlg = new MyAlertDialog(activity);
		dlg.setTitle(aIf.mName);
		dlg.setView(view);
		dlg.setButton(activity.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		dlg.show();
	}

	/**
	 * Cancels an upload and removes it from the status list.
	 */
	public static void delUploadItem(Activity activity, final int iIndex) {
		showConfirmInfo(activity, R.string.s_tips_delete_upload_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The bridge cancels first, then the publish status page, if it is open, redraws
				// from the updated state.
				PhotoJournalNativeBridge.Instance().PJSM_CancelUpload(iIndex);
				if (null != PageConfig.Instance().mPublishStatus) {
					PageConfig.Instance().mPublishStatus.notifyUploadingStatus();
				}
			}
		});
	}

	/**
	 * Scans the files into the device's photo store; once all are scanned the receiver gets, on the
	 * main thread, the media scanner's finished broadcast, as after a scan of the whole card. Since
	 * Android 4.4 an app may not ask for that scan with the media-mounted broadcast.
	 */
	public static void scanFiles(final Activity activity, String[] arrPaths, final BroadcastReceiver receiver) {
		// A one-element array lets the anonymous listener change a shared count, which starts at
		// the number of paths.
		final int[] arrLeft = { arrPaths.length };
		final Runnable finished = new Runnable() {
			public void run() {
				// The Intent is built here and passed straight to receiver.onReceive; nothing is
				// broadcast to the system.
				receiver.onReceive(activity, new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		};
		// An empty list finishes at once on the main thread, and no scan is started.
		if (0 == arrLeft[0]) {
			activity.runOnUiThread(finished);
			return;
		}
		MediaScannerConnection.scanFile(activity, arrPaths, null, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				// Scanner callbacks can arrive off the main thread, so the count changes under a
				// lock; only the callback that brings it to 0 posts finished, once for all paths.
				synchronized (arrLeft) {
					if (0 == --arrLeft[0]) {
						activity.runOnUiThread(finished);
					}
				}
			}
		});
	}

	/**
	 * Unpacks the zip into strDestFolder and returns the name of its top folder; null on failure or
	 * when the zip has no top folder.
	 */
	public static String UnzipFile(String strZipPath, String strDestFolder) {
		String strTopDir = null;
		ZipInputStream zis = null;
		try {
			File destFolder = new File(strDestFolder);
			zis = new ZipInputStream(new FileInputStream(strZipPath));
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while (null != (entry = zis.getNextEntry())) {
				File file = new File(destFolder, entry.getName());
				int iSlash = entry.getName().indexOf('/');
				// Set from the first entry whose name has a / after at least one character, so
				// entries tpl/ then tpl/template.xml give tpl; a zip whose entries all sit at its
				// root gives null.
				if (null == strTopDir && iSlash > 0) {
					strTopDir = entry.getName().substring(0, iSlash);
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created here because a zip need not list a folder before the files
				// inside it.
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				int nRead;
				// read returns -1 at the end of the current entry, which ends this copy and moves
				// on to the next entry.
				while ((nRead = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, nRead);
				}
				fos.close();
			}
		} catch (IOException e) {
			ArcLog.e(TAG, "UnzipFile " + strZipPath + " " + e.getMessage());
			// Any I/O failure returns null, and files already written stay in place.
			return null;
		} finally {
			if (null != zis) {
				try {
					// Close errors are ignored because the result has already been decided.
					zis.close();
				} catch (IOException e) {
				}
			}
		}
		return strTopDir;
	}

	/**
	 * Marks the template of a template.xml hidden (its category becomes "hide") or not.
	 */
	public static void ModifyTemplateXML(String strXmlPath, boolean bHide) {
		try {
			File file = new File(strXmlPath);
			// The whole file is parsed into a DOM, edited, and written back to the same path.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			NodeList templates = doc.getElementsByTagName("template");
			if (0 == templates.getLength()) {
				ArcLog.e(TAG, "no template in " + strXmlPath);
				return;
			}
			// ProcessTemplateXML reads the last template of the file.
			Element template = (Element) templates.item(templates.getLength() - 1);
			NodeList categories = template.getElementsByTagName("category");
			Element category;
			// The first category inside that template is changed, or one is appended when it has
			// none, so findTemplate later reads the new value.
			if (categories.getLength() > 0) {
				category = (Element) categories.item(0);
			} else {
				category = doc.createElement("category");
				template.appendChild(category);
			}
			category.setTextContent(bHide ? CATEGORY_HIDE : CATEGORY_NORMAL);
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			// Every exception is caught and only logged, so the caller gets no signal that the
			// change failed.
			ArcLog.e(TAG, "ModifyTemplateXML " + strXmlPath + " " + e.getMessage());
		}
	}

	/**
	 * True when a template with this id is installed and not hidden.
	 */
	public static boolean isTemplateExist(int iTemplateId) {
		return findTemplate(iTemplateId, false);
	}

	/**
	 * True when a hidden template with this id is installed (one that came with a friend's
	 * photoshow).
	 */
	public static boolean isHideTemplateExist(int iTemplateId) {
		return findTemplate(iTemplateId, true);
	}

	/**
	 * Returns true at the first folder whose template.xml has this id and the wanted hidden state;
	 * a folder with the same id in the other state is passed over, so one id can exist both hidden
	 * and shown.
	 */
	private static boolean findTemplate(int iTemplateId, boolean bHide) {
		File[] arrFolders = new File(TEMPLATE_PATH).listFiles();
		if (null == arrFolders) {
			return false;
		}
		for (File folder : arrFolders) {
			ProcessTemplateXML.TemplateElement element = readTemplateXML(new File(folder, TEMPLATE_XML));
			// Ids are compared as text after trimming, so " 12 " in the file matches 12.
			if (null != element && null != element.strID && String.valueOf(iTemplateId).equals(element.strID.trim())) {
				boolean bHidden = null != element.strCategory && CATEGORY_HIDE.equals(element.strCategory.trim());
				if (bHidden == bHide) {
					return true;
				}
			}
		}
		return false;
	}

	private static ProcessTemplateXML.TemplateElement readTemplateXML(File file) {
		// A folder without a template.xml gives null, and findTemplate skips it.
		if (!file.isFile()) {
			return null;
		}
		try {
			// ProcessTemplateXML matches local names, which only a namespace aware parser reports.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			ProcessTemplateXML handler = new ProcessTemplateXML();
			factory.newSAXParser().parse(file, handler);
			return handler.getElement();
		} catch (Exception e) {
			ArcLog.e(TAG, "readTemplateXML " + file.getPath() + " " + e.getMessage());
			// A parse error or an unreadable file also gives null, so that folder counts as
			// holding no match.
			return null;
		}
	}
}
