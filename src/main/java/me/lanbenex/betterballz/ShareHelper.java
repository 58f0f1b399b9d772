/*
 * Wraps text in a plain-text ACTION_SEND intent and starts it through a chooser titled title, so
 * the user picks the app.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the system's share chooser.
 */
public class ShareHelper {
    public static void share(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
