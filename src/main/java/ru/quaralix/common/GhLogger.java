/*
 * Sends each line to the Android log at info level; log is only a second name for addLogString.
 */
package ru.quaralix.common;

import android.util.Log;

/**
 * The app's log: each line goes to android.util.Log under its tag.
 */
public class GhLogger
{
	public static void addLogString(String tag, String text)
	{
		Log.i(tag, text);
	}

	public static void log(String tag, String text)
	{
		addLogString(tag, text);
	}
}
