package com.arcsoft.photoshow.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;

/**
 * Stand-in for the device's contacts, Android's contacts provider (authority "contacts"), for its
 * table Contacts.ContactMethods.CONTENT_URI: one row per contact method with the columns the app
 * reads (_id, person, type, data, name, kind; kind 1 is an e-mail address). Queries run on an
 * in-memory SQLite table, so selections and sort orders apply as on a device.
 * Tests register it and put the contacts they need into it.
 */
public class ContactStore extends ContentProvider {
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE contact_methods (_id INTEGER PRIMARY KEY AUTOINCREMENT, person INTEGER, type INTEGER, "
				+ "data TEXT, name TEXT, kind INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri is ignored, so a uri naming one row by its id reaches the whole table, unlike
		// Android's contacts provider, which limits the call to that row.
		return mDb.query("contact_methods", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDb.insert("contact_methods", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(Contacts.ContactMethods.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("contact_methods", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update("contact_methods", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/contact-methods";
	}
}
