/*
 * Reads and writes int values in one shared-preferences file, the same file CloudScoreSync opens
 * for the high score; VersionChecker stores server version codes through it.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore
{
    public static void putPrefInt(Context context, String prefKey, int prefPutValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(" me.example.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(prefKey, prefPutValue);
        // apply updates the in-memory values at once and writes to disk in the background.
        prefsEditor.apply();
    }

    public static int getPrefInt(Context context, String prefKey, int prefDefaultValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(" me.example.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        return prefs.getInt(prefKey, prefDefaultValue);
    }
}
