package com.arcsoft.photoshow.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's media scanner as an app asks it to scan files
 * (MediaScannerConnection.scanFile): each file's row in the photo store (PhotoStore) is made anew
 * from the file, then the app is told the file is scanned.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			MediaScannerConnection.OnScanCompletedListener callback) {
		ContentResolver resolver = context.getContentResolver();
		// Scans at once and calls back before returning, ignoring mimeTypes; Android's scanner
		// works in the background and calls back later on another thread.
		for (String path : paths) {
			resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] { path });
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, path);
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			if (callback != null) {
				callback.onScanCompleted(path, uri);
			}
		}
	}
}
