/*
 * Hands each native method shadowed here to one of three plain Java objects that live as long as
 * this shadow instance, passes the arguments through unchanged and returns their result as the
 * native call's answer. Only the two print calls that need project or upload data,
 * PJPS_CalculatePrice and PJPS_UploadProject, also receive the core or the social part. Those
 * parts share state only through these calls. Delayed answers all go through one static Handler
 * bound to the main looper, which is created when this class loads.
 */
package com.arcsoft.photoshow.host;

import android.os.Handler;
import android.os.Looper;

import com.arcsoft.photoshow.PhotoJournalNativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app core, the native library behind PhotoJournalNativeBridge's native methods
 * (albums, templates, the slideshow renderer, the social-media server client and the print-service
 * client). Registered for every Robolectric run in robolectric.properties; instrumenting the bridge
 * turns each native call into a call of the method of the same name here, which hands it to one of
 * three plain parts: AppCore (photos, albums, templates, playback), SocialService (PJSM_*) and
 * PrintService (PJPS_*). Natives with no method here answer 0, false or null.
 * Arguments follow the order the app's callers pass them in.
 */
@Implements(PhotoJournalNativeBridge.class)
public class ShadowNativeBridge {
	private static final Handler sMain = new Handler(Looper.getMainLooper());

	final AppCore mCore = new AppCore();
	final SocialService mSocial = new SocialService();
	final PrintService mPrint = new PrintService();

	/** Answers reach the app on the main thread after the call that asked for them has returned. */
	static void later(Runnable answer) {
		sMain.post(answer);
	}

	/** An answer that takes the given time on its way. */
	static void later(Runnable answer, long millis) {
		sMain.postDelayed(answer, millis);
	}

	static PhotoJournalNativeBridge bridge() {
		return PhotoJournalNativeBridge.Instance();
	}

	// ---- AppCore: photos, albums, templates, playback ----

	@Implementation
	protected void InitBridge(int width, int height) {
		mCore.InitBridge(width, height);
	}

	@Implementation
	protected int InitPrjMan(Object pjMan, int width, int height) {
		return mCore.InitPrjMan(pjMan, width, height);
	}

	@Implementation
	protected int GetAlbumCount(int type) {
		return mCore.GetAlbumCount(type);
	}

	@Implementation
	protected int GetAlbumInfo(int type, int index, Object albumInfo) {
		return mCore.GetAlbumInfo(type, index, albumInfo);
	}

	@Implementation
	protected int SetProjectInfo(int index, int type, Object albumInfo) {
		return mCore.SetProjectInfo(index, type, albumInfo);
	}

	@Implementation
	protected int NewAlbum(int type, String name, int templateId, int[] photos, int count) {
		return mCore.NewAlbum(type, name, templateId, photos, count);
	}

	@Implementation
	protected int EditAlbum(int type, int index, int templateId, String description, int[] photos, int count) {
		return mCore.EditAlbum(type, index, templateId, description, photos, count);
	}

	@Implementation
	protected int SelSrcEngine(int type, int index) {
		return mCore.SelSrcEngine(type, index);
	}

	@Implementation
	protected int GetImagesCount() {
		return mCore.GetImagesCount();
	}

	@Implementation
	protected String GetImagePath(int index) {
		return mCore.GetImagePath(index);
	}

	@Implementation
	protected int GetImageInfo(int index, Object imageInfo) {
		return mCore.GetImageInfo(index, imageInfo);
	}

	@Implementation
	protected int[] GetImageColors(int index, int width, int height) {
		return mCore.GetImageColors(index, width, height);
	}

	@Implementation
	protected int PrepareThumbs(int first, int last) {
		return mCore.PrepareThumbs(first, last);
	}

	@Implementation
	protected int GetYearsForPhotos(int[] years, int[] status) {
		return mCore.GetYearsForPhotos(years, status);
	}

	@Implementation
	protected int GroupPhotosByTimeCount(int type, int year, int days) {
		return mCore.GroupPhotosByTimeCount(type, year, days);
	}

	@Implementation
	protected int GroupPhotosByTimeArray(int type, int year, int days, Object[] data) {
		return mCore.GroupPhotosByTimeArray(type, year, days, data);
	}

	@Implementation
	protected int RefreshTemplate() {
		return mCore.RefreshTemplate();
	}

	@Implementation
	protected int GetTemplateCount(int flag) {
		return mCore.GetTemplateCount(flag);
	}

	@Implementation
	protected int GetTemplateByIndex(int flag, int index, Object templateInfo) {
		return mCore.GetTemplateByIndex(flag, index, templateInfo);
	}

	@Implementation
	protected int DeletePhotoJournal(int type, int index) {
		return mCore.DeletePhotoJournal(type, index);
	}

	@Implementation
	protected int RenamePhotoJournal(int type, int index, String name) {
		return mCore.RenamePhotoJournal(type, index, name);
	}

	@Implementation
	protected String GetProjectTemplatePath(int type, int index) {
		return mCore.GetProjectTemplatePath(type, index);
	}

	@Implementation
	protected int RefreshProject(int type, int index) {
		return mCore.RefreshProject(type, index);
	}

	@Implementation
	protected int PreparePhotoShow(Object surface, Object showData) {
		return mCore.PreparePhotoShow(surface, showData);
	}

	@Implementation
	protected int StartPhotoShow() {
		return mCore.StartPhotoShow();
	}

	@Implementation
	protected int EndPhotoShow() {
		return mCore.EndPhotoShow();
	}

	@Implementation
	protected int PhotoAlbumsMsgProc(int code, int x, int y) {
		return mCore.PhotoAlbumsMsgProc(code, x, y);
	}

	@Implementation
	protected int GetPhotoCoverStatus() {
		return mCore.GetPhotoCoverStatus();
	}

	@Implementation
	protected int SwitchPhotoCoverStatus(int status) {
		return mCore.SwitchPhotoCoverStatus(status);
	}

	// ---- SocialService: account, friends, uploads, downloads, notices ----

	@Implementation
	protected int PJSM_GetLatestVersionFromServer(int type, int flag) {
		return mSocial.PJSM_GetLatestVersionFromServer(type, flag);
	}

	@Implementation
	protected String PJSM_GetLatestVersion() {
		return mSocial.PJSM_GetLatestVersion();
	}

	@Implementation
	protected int PJSM_GetNotice(String lastNoticeTime) {
		return mSocial.PJSM_GetNotice(lastNoticeTime);
	}

	@Implementation
	protected int PJSM_GetNoticeCount() {
		return mSocial.PJSM_GetNoticeCount();
	}

	@Implementation
	protected int PJSM_GetNoticeInfo(int index, Object info) {
		return mSocial.PJSM_GetNoticeInfo(index, info);
	}

	@Implementation
	protected int PJSM_EnableService(boolean enable) {
		return mSocial.PJSM_EnableService(enable);
	}

	@Implementation
	protected int PJSM_SetReceiveInterval(int seconds) {
		return mSocial.PJSM_SetReceiveInterval(seconds);
	}

	@Implementation
	protected boolean PJSM_IsRegistered(Object info) {
		return mSocial.PJSM_IsRegistered(info);
	}

	@Implementation
	protected int PJSM_RegisterToServer(Object param) {
		return mSocial.PJSM_RegisterToServer(param);
	}

	@Implementation
	protected int PJSM_LoginToServer(Object param) {
		return mSocial.PJSM_LoginToServer(param);
	}

	@Implementation
	protected int PJSM_LogoutServer() {
		return mSocial.PJSM_LogoutServer();
	}

	@Implementation
	protected boolean PJSM_IsRunning() {
		return mSocial.PJSM_IsRunning();
	}

	@Implementation
	protected int PJSM_GetFriendCount(int type) {
		return mSocial.PJSM_GetFriendCount(type);
	}

	@Implementation
	protected int PJSM_GetFriendInfo(int type, int index, Object info) {
		return mSocial.PJSM_GetFriendInfo(type, index, info);
	}

	@Implementation
	protected int PJSM_AddFriend(String address) {
		return mSocial.PJSM_AddFriend(address);
	}

	@Implementation
	protected int PJSM_SetFriendPermission(int type, int index, int permission) {
		return mSocial.PJSM_SetFriendPermission(type, index, permission);
	}

	@Implementation
	protected int PJSM_RemoveFriend(int type, int index) {
		return mSocial.PJSM_RemoveFriend(type, index);
	}

	@Implementation
	protected int PJSM_GetWebsiteCount() {
		return mSocial.PJSM_GetWebsiteCount();
	}

	@Implementation
	protected int PJSM_GetWebsiteInfo(int index, Object info) {
		return mSocial.PJSM_GetWebsiteInfo(index, info);
	}

	@Implementation
	protected int PJSM_LoginWebsite(int websiteId, String name, String password) {
		return mSocial.PJSM_LoginWebsite(websiteId, name, password);
	}

	@Implementation
	protected int PJSM_GetTemplateList(int start, int maxCount) {
		return mSocial.PJSM_GetTemplateList(start, maxCount);
	}

	@Implementation
	protected int PJSM_GetTemplateCount() {
		return mSocial.PJSM_GetTemplateCount();
	}

	@Implementation
	protected int PJSM_GetTemplateInfoByIndex(int index, Object info) {
		return mSocial.PJSM_GetTemplateInfoByIndex(index, info);
	}

	@Implementation
	protected int PJSM_DownloadTemplate(int templateId, String zipPath, int packageId) {
		return mSocial.PJSM_DownloadTemplate(templateId, zipPath, packageId);
	}

	@Implementation
	protected int PJSM_Share(int type, int index, String addresses, boolean optimal) {
		return mSocial.PJSM_Share(type, index, addresses, optimal);
	}

	@Implementation
	protected int PJSM_Publish(int type, int index, int websiteId, boolean optimal) {
		return mSocial.PJSM_Publish(type, index, websiteId, optimal);
	}

	@Implementation
	protected int PJSM_ResizePhotoForUpload(String src, String dst) {
		return mSocial.PJSM_ResizePhotoForUpload(src, dst);
	}

	@Implementation
	protected int PJSM_EndResize(int flag) {
		return mSocial.PJSM_EndResize(flag);
	}

	@Implementation
	protected int PJSM_GetUploadProjectCount() {
		return mSocial.PJSM_GetUploadProjectCount();
	}

	@Implementation
	protected int PJSM_GetUploadProjectStatus(int index, Object info) {
		return mSocial.PJSM_GetUploadProjectStatus(index, info);
	}

	@Implementation
	protected int PJSM_ReUpload(int index) {
		return mSocial.PJSM_ReUpload(index);
	}

	@Implementation
	protected int PJSM_CancelUpload(int index) {
		return mSocial.PJSM_CancelUpload(index);
	}

	@Implementation
	protected boolean PJSM_IsUploading(int type, int index) {
		return mSocial.PJSM_IsUploading(type, index);
	}

	@Implementation
	protected boolean PJSM_IsPublishing(int websiteId) {
		return mSocial.PJSM_IsPublishing(websiteId);
	}

	@Implementation
	protected int PJSM_ReceivePhotoshow() {
		return mSocial.PJSM_ReceivePhotoshow();
	}

	@Implementation
	protected int PJSM_GetDownloadProjectInfo(int id, Object info) {
		return mSocial.PJSM_GetDownloadProjectInfo(id, info);
	}

	@Implementation
	protected int PJSM_DownloadProject(int id, int photoProjectId) {
		return mSocial.PJSM_DownloadProject(id, photoProjectId);
	}

	@Implementation
	protected int SaveFriendProject(int type, int index) {
		return mSocial.SaveFriendProject(type, index);
	}

	// ---- PrintService: products, prices, shipping, orders ----

	@Implementation
	protected int PJPS_SyncProduct() {
		return mPrint.PJPS_SyncProduct();
	}

	@Implementation
	protected int PJPS_GetProductCount() {
		return mPrint.PJPS_GetProductCount();
	}

	@Implementation
	protected int PJPS_GetProductInfo(int index, Object info) {
		return mPrint.PJPS_GetProductInfo(index, info);
	}

	@Implementation
	protected int PJPS_CalculatePrice(int prjType, int prjIndex, int quantity, int productID, int pageProductID) {
		return mPrint.PJPS_CalculatePrice(mCore, prjType, prjIndex, quantity, productID, pageProductID);
	}

	@Implementation
	protected int PJPS_GetPriceInfo(Object info) {
		return mPrint.PJPS_GetPriceInfo(info);
	}

	@Implementation
	protected int PJPS_GetCountryCount() {
		return mPrint.PJPS_GetCountryCount();
	}

	@Implementation
	protected int PJPS_GetCountryInfo(int index, Object info) {
		return mPrint.PJPS_GetCountryInfo(index, info);
	}

	@Implementation
	protected int PJPS_GetStateInfo(int regionID, int index, Object info) {
		return mPrint.PJPS_GetStateInfo(regionID, index, info);
	}

	@Implementation
	protected int PJPS_ShippingAndTax(Object address, Object price) {
		return mPrint.PJPS_ShippingAndTax(address, price);
	}

	@Implementation
	protected int PJPS_GetShippingMethodCount() {
		return mPrint.PJPS_GetShippingMethodCount();
	}

	@Implementation
	protected int PJPS_GetShippingMethodInfo(int index, Object info) {
		return mPrint.PJPS_GetShippingMethodInfo(index, info);
	}

	@Implementation
	protected int PJPS_GetTax(Object info) {
		return mPrint.PJPS_GetTax(info);
	}

	@Implementation
	protected int PJPS_SubmitOrder(int prjType, int prjIndex, Object price, Object paypal, Object shipAddr,
			Object shipMethod, Object billAddr, String tax) {
		return mPrint.PJPS_SubmitOrder(prjType, prjIndex, price, paypal, shipAddr, shipMethod, billAddr, tax);
	}

	@Implementation
	protected int PJPS_GetOrderInfo(Object info) {
		return mPrint.PJPS_GetOrderInfo(info);
	}

	@Implementation
	protected int PJPS_UploadProject(int prjType, int prjIndex, Object order) {
		return mPrint.PJPS_UploadProject(mSocial, prjType, prjIndex, order);
	}
}
