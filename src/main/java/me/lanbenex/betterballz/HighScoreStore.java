package me.lanbenex.betterballz;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Keeps one best score per prefs file. CloudScoreSync uses the same key, so both see the same
 * value when given the same file name.
 */
public class HighScoreStore
{
    Context context;
    String prefsName;
    SharedPreferences prefs;

    public HighScoreStore(Context context, String prefsName)
    {
        this.context = context;
        this.prefsName = prefsName;

        prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
    }

    public long getHighScore()
    {
        // reopen prefs if the reference is null
        if(prefs == null)
        {
            prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }

        // Returns 0 until a score has been saved.
        return prefs.getLong("me.example.myballz.KEY_SHARED_PREFS_HIGHSCORE", 0L);
    }

    // save high score - if modified
    public void saveHighScore(long highScore, FirebaseAnalytics firebaseAnalytics)
    {
        // reopen prefs if the reference is null
        if(prefs == null)
        {
            prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }

        // get previous high score - for comparison
        long previousHighScore = prefs.getLong("me.example.myballz.KEY_SHARED_PREFS_HIGHSCORE", 0L);

        // only update prefs if new high score is higher
        if(highScore > previousHighScore)
        {
            // Ties and lower scores write nothing and log nothing. Because the default is 0, a
            // score of 0 or less is never stored.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("me.example.myballz.KEY_SHARED_PREFS_HIGHSCORE", highScore);
            // apply() writes to disk asynchronously, but getHighScore sees the new value at once.
            editor.apply();

            // log new high score - analytics
            AnalyticsLogger.logNewHighScore(firebaseAnalytics, highScore, previousHighScore);
        }
    }
}
