/*
 * Every overload ends in LogServer(String). That method writes to the Android error log under one
 * tag and, once an app context exists, also stores the message through SQLiteHelper.
 */
package jp.co.renrevan.commons;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import jp.co.renrevan.kineticforumapp.SplashActivity;

/**
 * Logs each error and keeps it as a row of the local error table.
 */
public class Logger {

	private static final String TAG = "KineticForum";

	public static void LogServer(Exception e) {
		LogServer(getStackTraceError(e));
	}

	public static void LogServer(String message, Exception e) {
		LogServer(message + "\n" + getStackTraceError(e));
	}

	public static void LogServer(String message) {
		Log.e(TAG, message);
		Context context = SplashActivity.getContext();
		// Until SplashActivity has set its context, a message reaches only the Android log.
		if (context != null) {
			new SQLiteHelper(context).LogAct(new ActivityLogger(message));
		}
	}

	/**
	 * Captures the exception's full printed stack trace, including its causes, as text.
	 */
	public static String getStackTraceError(Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
