/*
 * Static helpers that play short sound effects and flip a stored sound-enabled flag. Playing and
 * toggling read the same SharedPreferences file and boolean key, treating a missing value as
 * enabled. Each effect creates a new MediaPlayer, which the shared listener releases when playback
 * completes.
 */
package me.lanbenex.betterballz;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.Toast;

/**
 * Plays sound effects and toggles the sound preference.
 */
public class SoundHelper {

    // releases each effect's player once it has played
    private static final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // After release() the player's resources are freed and it must not be used again.
            mediaPlayer.release();
        }
    };

    /**
     * Plays a one-time sound effect.
     * @param effectType - 1 for the power-up sound, 2 for the ding
     */
    public static void playEffect(Context context, int effectType) {
        // Effect types other than 1 and 2 play nothing.
        if (isSoundEnabled(context)) {
            if (effectType == 1) {
                MediaPlayer superPowerUp = MediaPlayer.create(context, R.raw.powerup_success);
                superPowerUp.setOnCompletionListener(releaseWhenDone);
                superPowerUp.start();
            } else if (effectType == 2) {
                MediaPlayer ding = MediaPlayer.create(context, R.raw.ding);
                ding.setOnCompletionListener(releaseWhenDone);
                ding.start();
            }
        }
    }

    /**
     * Is sound currently enabled?
     */
    public static boolean isSoundEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(" me.example.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        return prefs.getBoolean("me.example.myballz.KEY_SHARED_PREFS_CAN_PLAY_SOUND", true);
    }

    public static void toggleSound(Context context) {
        // get user options
        SharedPreferences prefs = context.getSharedPreferences(" me.example.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
        boolean soundEnabled = prefs.getBoolean("me.example.myballz.KEY_SHARED_PREFS_CAN_PLAY_SOUND", true);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("me.example.myballz.KEY_SHARED_PREFS_CAN_PLAY_SOUND", !soundEnabled);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a following isSoundEnabled() call sees the new value.
        editor.apply();

        // soundEnabled holds the value from before the flip, so a previous true shows "Sound off".
        Toast.makeText(context, soundEnabled ? "Sound off" : "Sound on", Toast.LENGTH_SHORT).show();
    }
}
