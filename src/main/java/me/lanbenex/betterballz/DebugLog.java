/*
 * Writes a debug-level logcat message only when the caller's flag is true.
 */
package me.lanbenex.betterballz;

import android.util.Log;

public class DebugLog
{
    public static void logIfEnabled(boolean isLoggingEnabled, String tag, String message)
    {
        if(isLoggingEnabled)
        {
            Log.d(tag, message);
        }
    }
}
