/*
 * Forwards info, debug, verbose, error and warning messages to android.util.Log only while
 * mbLogOpen on the SettingConfig singleton's account is true. Each call reads that flag afresh, so
 * switching it takes effect at once.
 */
package com.arcsoft.photoshow;

import android.util.Log;

import com.arcsoft.photoshow.data.SettingConfig;

public class ArcLog {
	public static void i(String TAG, String msg){
		if(SettingConfig.Instance().mAccount.mbLogOpen)
			Log.i(TAG, msg);
	}
	public static void d(String TAG, String msg){
		if(SettingConfig.Instance().mAccount.mbLogOpen)
			Log.d(TAG, msg);
	}
	public static void v(String TAG, String msg){
		if(SettingConfig.Instance().mAccount.mbLogOpen)
			Log.v(TAG,msg);
	}
	public static void e(String TAG, String msg){
		if(SettingConfig.Instance().mAccount.mbLogOpen)
			Log.e(TAG,msg);
	}
	public static void w(String TAG, String msg){
		if(SettingConfig.Instance().mAccount.mbLogOpen)
			Log.w(TAG,msg);
	}
}
