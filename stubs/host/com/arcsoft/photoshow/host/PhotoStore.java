package com.arcsoft.photoshow.host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the device's photo store, Android's media provider (authority "media"), for its
 * images table MediaStore.Images.Media.EXTERNAL_CONTENT_URI: one row per scanned file with the
 * columns the app reads (_id, _data, mime_type, date_modified, date_added, size). Queries run on an
 * in-memory SQLite table, so selections and sort orders apply as on a device.
 * The host registers it (tests and the start example) and scans its photo files into it.
 */
public class PhotoStore extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE images (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
				+ MediaStore.Images.Media.DATE_MODIFIED + " INTEGER, " + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
				+ MediaStore.Images.Media.SIZE + " INTEGER)");
		// Since Android 4.4 the system refuses an app's media-mounted broadcast with a
		// SecurityException (the sender's; here it comes when the broadcast is delivered). Apps have
		// files scanned through the media scanner (ShadowMediaScanner).
		IntentFilter rescan = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		rescan.addDataScheme("file");
		getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction());
			}
		}, rescan);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** values: the file's _data path; the other columns come from scanning the file. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the _data path is kept from the given values; the row is rebuilt by scanning the
		// file, unlike Android's media provider, which stores the columns it is given.
		long id = mDb.insert("images", null, scan(new File(values.getAsString(MediaStore.Images.Media.DATA))));
		return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** A file's row as the media scanner makes it: its type from its first bytes, its times and size. */
	static ContentValues scan(File file) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		row.put(MediaStore.Images.Media.MIME_TYPE, isJpeg(file) ? "image/jpeg" : "application/octet-stream");
		row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
		// date_added is the file's modification time here, where Android's media provider sets it
		// to the time the row is added.
		row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
		row.put(MediaStore.Images.Media.SIZE, file.length());
		return row;
	}

	private static boolean isJpeg(File file) {
		byte[] head = new byte[3];
		try (FileInputStream in = new FileInputStream(file)) {
			return in.read(head) == 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("images", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update("images", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}
}
