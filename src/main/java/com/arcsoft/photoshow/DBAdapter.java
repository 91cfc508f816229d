/*
 * Stores photo project paths and template entries in a local SQLite database through one adapter
 * that opens it writable at construction. Personal and friend projects share one schema, and one
 * boolean on each project call picks the table; each project row has a path and two transaction
 * ids, read or written by exact path match. Project lookups by position reuse a per-table cursor
 * that GetProjectCount replaces, so a count call should come before positional reads to see
 * current rows. Template rows hold a path and a hide flag and are addressed by their _id. Close
 * releases the cursors, then the database and helper, after which the adapter cannot be used.
 */
package com.arcsoft.photoshow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

	public static final String DATABASE_NAME = "photoshow.db";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open of an existing database
	 * file.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String PERSONAL_PROJECT_TABLE_NAME = "personal";
	
	public static final String FRIEND_PROJECT_TABLE_NAME = "friend";
	public static final String TEMPLATE_TABLE_NAME = "template";
	public static final String _ID="_id";
	public static final String PATH="path";
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String TRANSACTION_ID_OPTIMAL = "transaction_id_optimal";
	public static final String HIDE = "hide";
	public static final String TAG = "DatabaseHelper";

	/**
	 * These two values select which transaction column a call reads or writes; any type other than
	 * TRANSACTIONID_FULLSIZE goes to the optimal column.
	 */
	public static final int TRANSACTIONID_FULLSIZE = 1;
	public static final int TRANSACTIONID_OPTIMALSIZE = 2;
	/**
	 * The personal and friend tables use the same columns, so every project method can switch
	 * tables by name alone.
	 */
	public static final String SHEMA_CREATE_PSERSONAL_PROJECT_DB = "CREATE TABLE "
			+ PERSONAL_PROJECT_TABLE_NAME
			+ "("
			+ _ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PATH
			+ " TEXT, "
			+ TRANSACTION_ID
			+ " INTEGER, "
			+ TRANSACTION_ID_OPTIMAL
			+ " INTEGER);";
	
	public static final String SHEMA_DROP_PSERSONAL_PROJECT_DB = "DROP TABLE IF EXISTS "+ PERSONAL_PROJECT_TABLE_NAME;
	
	public static final String SHEMA_CREATE_FRIEND_PROJECT_DB = "CREATE TABLE "
			+ FRIEND_PROJECT_TABLE_NAME
			+ "("
			+ _ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PATH
			+ " TEXT, "
			+ TRANSACTION_ID
			+ " INTEGER, "
			+ TRANSACTION_ID_OPTIMAL
			+ " INTEGER);";
	public static final String SHEMA_DROP_FRIEND_PROJECT_DB = "DROP TABLE IF EXISTS "+ FRIEND_PROJECT_TABLE_NAME;

	public static final String SHEMA_CREATE_TEMPLATE_DB = "CREATE TABLE "
			+ TEMPLATE_TABLE_NAME
			+ "("
			+ _ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PATH
			+ " TEXT, "
			+ HIDE
			+ " INTEGER);";
	
	/**
	 * The helper owns the database file; mdb is the single writable connection all methods share.
	 */
	private DatabaseHelper mDBHelper;

	private SQLiteDatabase mdb;
	/**
	 * Cached full-table cursors, one per project table, owned by this adapter and closed either
	 * when GetProjectCount replaces them or in Close.
	 */
	private Cursor mPersonalCursor;
	private Cursor mFriendCursor;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SHEMA_CREATE_PSERSONAL_PROJECT_DB);
			db.execSQL(SHEMA_CREATE_FRIEND_PROJECT_DB);
			db.execSQL(SHEMA_CREATE_TEMPLATE_DB);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SHEMA_DROP_PSERSONAL_PROJECT_DB);
			db.execSQL(SHEMA_DROP_FRIEND_PROJECT_DB);
			db.execSQL(SHEMA_CREATE_PSERSONAL_PROJECT_DB);
			db.execSQL(SHEMA_CREATE_FRIEND_PROJECT_DB);
		}
	}
	public DBAdapter(Context context) {
		mDBHelper = new DatabaseHelper(context);
		// Opening here creates or upgrades the schema at once, so every later method can use mdb
		// directly.
		mdb = mDBHelper.getWritableDatabase();
		mPersonalCursor = null;
		mFriendCursor = null;
	}

	/**
	 * Returns 0 on success and -1 on failure, like the other int-returning methods; a null path is
	 * refused without touching the table.
	 */
	public int AddOneProject(boolean bIsPersonal, String path) {
		ArcLog.i(TAG, "AddOneProject isPersonal = " + bIsPersonal	+ " path = " + path);

		if (path != null) {
			ContentValues initialValues = new ContentValues();
			String TABLE_NAME;
			if (bIsPersonal) {
				TABLE_NAME = PERSONAL_PROJECT_TABLE_NAME;

			} else {
				TABLE_NAME = FRIEND_PROJECT_TABLE_NAME;
			}
			// Only the path is set, so both transaction columns start empty until
			// SetProjectTransactionID fills them.
			initialValues.put(PATH, path);

			// insert reports a failure as -1, so any non-negative row id counts as success.
			if (mdb.insert(TABLE_NAME, null, initialValues) >= 0){
				return 0;
			}
		}
		return -1;
	}

	public int DeleteOneProject(boolean bIsPersonal, String path) {
		ArcLog.i(TAG, "DeleteOneProject isPersonal = " + bIsPersonal + " path = " + path);

		String TABLE_NAME;
		if (bIsPersonal) {
			TABLE_NAME = PERSONAL_PROJECT_TABLE_NAME;
		} else {
			TABLE_NAME = FRIEND_PROJECT_TABLE_NAME;
		}

		StringBuilder where = new StringBuilder();
		where.append(PATH + " = ?");
		
		ArcLog.i(TAG, "DeleteOneProject where = " + where.toString());
		// Only the row of this very path is deleted.
		int res = mdb.delete(TABLE_NAME, where.toString(), new String[] { String.valueOf(path) });
		ArcLog.i(TAG, "DeleteOneProject res = " + res);

		// Zero deleted rows, such as for an unknown path, is reported as -1.
		if (res > 0) {
			return 0;
		} else {
			return -1;
		}
	}

	public int GetProjectCount(boolean bIsPersonal) {
		int iRet = 0;
		String TABLE_NAME;
		Cursor cur = null;
		if (bIsPersonal) {
			TABLE_NAME = PERSONAL_PROJECT_TABLE_NAME;
			// The old cursor is closed before a new full query replaces it, so the count and later
			// GetProjectPath calls see the table as it is now.
			if (mPersonalCursor != null) {
				mPersonalCursor.close();
				mPersonalCursor = null;
			}
			mPersonalCursor = mdb.query(TABLE_NAME, null, null, null, null,
					null, null);
			cur = mPersonalCursor;
		} else {
			TABLE_NAME = FRIEND_PROJECT_TABLE_NAME;
			if (mFriendCursor != null) {
				mFriendCursor.close();
				mFriendCursor = null;
			}
			mFriendCursor = mdb.query(TABLE_NAME, null, null, null, null, null,
					null);
			cur = mFriendCursor;

		}

		if (cur == null) {
			iRet = 0;
		} else {
			ArcLog.d(TAG, "bIsPersonal =" + bIsPersonal + "count = "
					+ cur.getCount());
			iRet = cur.getCount();
		}
		
		return iRet;
	}

	/**
	 * Empties both project tables but leaves templates in place, and reports 0 whatever delete
	 * returns.
	 */
	public int ClearProject() {
		mdb.delete(FRIEND_PROJECT_TABLE_NAME, null, null);
		mdb.delete(PERSONAL_PROJECT_TABLE_NAME, null, null);
		return 0;
	}

	/**
	 * index is a cursor position, from 0 to count minus 1, not a row _id; a position outside that
	 * range returns null.
	 */
	public String GetProjectPath(boolean bIsPersonal, int index) {
		ArcLog.i(TAG, "GetProjectPath isPersonal = " + bIsPersonal	+ " index = " + index);
		String path = null;
		String TABLE_NAME;
		Cursor cur = null;
		int iColumn = -1;
		if (bIsPersonal) {
			TABLE_NAME = PERSONAL_PROJECT_TABLE_NAME;
			// An existing cursor is reused as is, so rows added or deleted since the last
			// GetProjectCount are not reflected here.
			if (mPersonalCursor == null) {
				mPersonalCursor = mdb.query(TABLE_NAME, null, null, null, null,
						null, null);
			}
			cur = mPersonalCursor;
		} else {
			TABLE_NAME = FRIEND_PROJECT_TABLE_NAME;
			if (mFriendCursor == null) {
				mFriendCursor = mdb.query(TABLE_NAME, null, null, null, null,
						null, null);
			}
			cur = mFriendCursor;

		}

		if (cur.moveToPosition(index)) {
			iColumn = cur.getColumnIndex(PATH);
			path = cur.getString(iColumn);
			ArcLog.i(TAG, "GetProjectPath path =" + path);
		}

		return path;
	}

	/**
	 * Reads from the first row with this exact path and returns 0 when no row matches or the
	 * column is not found.
	 */
	public int GetProjectTransactionID(boolean bIsPersonal, String path,
			int iType) {
		ArcLog.i(TAG, "GetProjectTransactionID isPersonal = " + bIsPersonal
				+ " path = " + path + " type = " + iType);
		int id = 0;
		String TABLE_NAME;
		Cursor cur = null;
		int iColumn = -1;

		StringBuilder where = new StringBuilder();
		where.append(PATH + " = ?");
		// The path is passed as a bound argument rather than placed in the SQL text.
		String[] whereArgs = new String[] { String.valueOf(path) };

		if (bIsPersonal) {
			TABLE_NAME = PERSONAL_PROJECT_TABLE_NAME;
			cur = mdb.query(TABLE_NAME, null, where.toString(), whereArgs, null,
					null, null);
		} else {
			TABLE_NAME = FRIEND_PROJECT_TABLE_NAME;
			cur = mdb.query(TABLE_NAME, null, where.toString(), whereArgs, null,
					null, null);
		}

		if (cur == null) {
			return id;
		}
		
		// If several rows share the path, only the first one returned is read.
		if (cur.moveToPosition(0)) 
		{
			if (TRANSACTIONID_FULLSIZE == iType) 
			{
				iColumn = cur.getColumnIndex(TRANSACTION_ID);
			} 
			else 
			{
				iColumn = cur.getColumnIndex(TRANSACTION_ID_OPTIMAL);
			}
			
			if (iColumn >= 0) 
			{
				id = cur.getInt(iColumn);
				ArcLog.d(TAG, "Transaction id = " + id);
			}
		}

		if (cur != null) {
			cur.close();
		}
		return id;
	}

	/**
	 * Writes the id into every row whose path matches; the update count is only logged, so an
	 * unmatched path passes silently.
	 */
	public void SetProjectTransactionID(boolean bIsPersonal, String path,
			int iType, int nTransactionID) {
		ArcLog.i(TAG, "enter SetProjectTransactionID isPersonal = " + bIsPersonal
				+ " path = " + path + " type= " + iType + ", id=" + nTransactionID);
		
		ContentValues args = new ContentValues();
		if (TRANSACTIONID_FULLSIZE == iType) {
			args.put(TRANSACTION_ID,nTransactionID);
		} else {
			args.put(TRANSACTION_ID_OPTIMAL,nTransactionID);
		}

		String[] whereArgs = new String[] { String.valueOf(path) };
		int ret = 0;
		if (bIsPersonal) {
			// Like the lookups and deletes, this matches the path exactly, so a partial path
			// updates no row.
			ret = mdb.update(PERSONAL_PROJECT_TABLE_NAME, args, PATH + " = ?", whereArgs);
		} else {
			ret = mdb.update(FRIEND_PROJECT_TABLE_NAME, args, PATH + " = ?", whereArgs);
		}
		
		ArcLog.d(TAG , "in SetProjectTransactionID,ret ="+ret);
	}

	public void SetProjectTransactionIDByIndex(boolean bIsPersonal, int index,
			int iType, int nTransactionID) {
		ArcLog.i(TAG, "enter SetProjectTransactionID isPersonal = " + bIsPersonal + " index = " + index + ", id =" + nTransactionID);
		
		// index counts from the last stored row backwards
		int count = GetProjectCount(bIsPersonal);
		String path = null;
		path = GetProjectPath(bIsPersonal, count - 1 - index);
		SetProjectTransactionID(bIsPersonal, path, iType, nTransactionID);
	}

	
	/**
	 * A path already present returns 0 and keeps its stored hide value, so a repeated add never
	 * changes an existing row.
	 */
	public int AddOneTemplate(int hide, String path) {
		ArcLog.i(TAG, "AddOneTemplate path = " + path + " hide =" + hide);
		if (path != null) {
			StringBuilder where = new StringBuilder();
			where.append(PATH + " = ?");
			String whereString = "" + where.toString();
			// An existing row of this very path counts as present, and returns 0 without inserting.
			Cursor cur = mdb.query(TEMPLATE_TABLE_NAME, null, whereString,
					new String[] { path }, null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					ArcLog.i(TAG, "AddOneTemplate already exist");
					cur.close();
					return 0;
				} else {
					cur.close();
				}
			}

			ContentValues initialValues = new ContentValues();

			initialValues.put(PATH, path);
			initialValues.put(HIDE, hide);

			if (mdb.insert(TEMPLATE_TABLE_NAME, null, initialValues) >= 0) {
				return 0;
			}
		}
		return -1;
	}

	/**
	 * index here is the row _id, not a position; since it is an int, building it into the SQL text
	 * can only yield a number.
	 */
	public int DeleteOneTemplate(int index) {
		ArcLog.i(TAG, "DeleteOneTemplate index = " + index);
		int res = mdb.delete(TEMPLATE_TABLE_NAME, _ID + " = " + index, null);
		if (res > 0) {
			return 0;
		} else {
			return -1;
		}
	}

	public int GetTemplateCount() {
		int iRet = 0;
		Cursor cur = mdb.query(TEMPLATE_TABLE_NAME, null, null, null, null,
				null, null);
		if (cur != null) {
			iRet = cur.getCount();
			cur.close();
		}
		return iRet;
	}

	public int ClearTemplate() {
		mdb.delete(TEMPLATE_TABLE_NAME, null, null);
		return 0;
	}

	/**
	 * Plain holder filled by GetTemplateInfo; its fields are written only on success.
	 */
	public static class DBTemplateInfo {
		String mstrPath;
		int miHide;
	}

	/**
	 * Looks the template up by _id, so a negative value returns -1 without querying, and an
	 * unknown id also returns -1 with oInfo untouched.
	 */
	public int GetTemplateInfo(int index, DBTemplateInfo oInfo) {
		ArcLog.i(TAG, "GetTemplatePath index = " + index);
		if (index >= 0) {
			Cursor cur = mdb.query(TEMPLATE_TABLE_NAME, null, _ID + " = "
					+ index, null, null, null, null);
			if (cur == null) {
				ArcLog.i(TAG, "GetTemplatePath cur is null");
				return -1;
			}
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					String strPath = cur.getString(cur.getColumnIndex(PATH));
					int iHide = cur.getInt(cur.getColumnIndex(HIDE));
					ArcLog.i(TAG, "GetTemplatePath path =" + strPath + " hide "
							+ iHide);
					oInfo.mstrPath = strPath;
					oInfo.miHide = iHide;
					cur.close();
					return 0;
				}
			}

			cur.close();
		}
		return -1;
	}

	/**
	 * Cursors are closed before the connection they came from, and each reference is set to null
	 * so a second Close does nothing.
	 */
	public void Close() {
		if (mPersonalCursor != null) {
			mPersonalCursor.close();
			mPersonalCursor = null;
		}

		if (mFriendCursor != null) {
			mFriendCursor.close();
			mFriendCursor = null;
		}

		if (mdb != null) {
			mdb.close();
			mdb = null;
		}

		if (mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}
}
