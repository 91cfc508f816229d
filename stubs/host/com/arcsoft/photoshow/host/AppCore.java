package com.arcsoft.photoshow.host;

import com.arcsoft.photoshow.data.AlbumConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the app-core stand-in (see ShadowNativeBridge): the device photos, the albums kept in
 * project files, the templates and playback. It keeps just the state its callers need.
 */
class AppCore {
	/** Albums by type: 0 personal, 1 friends'. Index 0 is the newest. */
	final List<List<AlbumConfig.AlbumInfo>> mAlbums = new ArrayList<List<AlbumConfig.AlbumInfo>>();
	int mWidth;
	int mHeight;

	AppCore() {
		mAlbums.add(new ArrayList<AlbumConfig.AlbumInfo>());
		mAlbums.add(new ArrayList<AlbumConfig.AlbumInfo>());
	}

	void InitBridge(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	int InitPrjMan(Object pjMan, int width, int height) {
		return 0;
	}

	int GetAlbumCount(int type) {
		return type == 0 || type == 1 ? mAlbums.get(type).size() : 0;
	}
}
