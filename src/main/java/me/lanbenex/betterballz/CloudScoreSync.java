/*
 * Keeps the local high score and a Play Games leaderboard in step for the last signed-in Google
 * account, looked up on each call. syncHighScore reads the cloud entry asynchronously, then either
 * writes it into the local preferences or pushes the local score up through submitScore. Every
 * method does nothing when no account is signed in.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CloudScoreSync
{
    public static void showLeaderboard(final Activity activity, String leaderboardId)
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null)
        {
            // The leaderboard screen is launched only from the success callback; on failure
            // nothing is shown.
            Games.c(activity, account).a(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>()
            {
                @Override
                public void onSuccess(Intent intent)
                {
                    // The result comes back with request code 101, which differs from the 102
                    // achievements request in GamesHelper.
                    activity.startActivityForResult(intent, 101);
                }

            });
        }
    }

    public static void submitScore(Context context, String leaderboardId, long score)
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);

        if (account != null)
        {
            // Without an account the score is dropped; nothing here keeps it for a later retry.
            Games.a(context, account).a(leaderboardId, score);
        }
    }

    // compares the cloud high score with the local one and updates whichever is lower
    public static void syncHighScore(final Activity activity, final String leaderboardId)
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        if (account != null)
        {
            // The comparison runs in the completion callback after the request finishes, so the
            // local preferences may still hold the old score when this method returns.
            Games.c(activity, account).a(leaderboardId, 2, 0).addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>()
            {
                @Override
                public void onComplete(Task<AnnotatedData<LeaderboardScore>> task)
                {
                    boolean wasSuccess = task.isSuccessful();
                    try {
                        if (wasSuccess)
                        {
                            // Any exception while reading or comparing, including a null anywhere
                            // in this chain, is swallowed by the catch below, leaving both scores
                            // unchanged.
                            long cloudHighScore = task.getResult().a().e();

                            SharedPreferences localPrefs = activity.getSharedPreferences(" me.example.myballz.KEY_SHARED_PREFS", Context.MODE_PRIVATE);
                            // Same preferences file that PrefsStore opens and the key
                            // HighScoreStore reads; -1 when the key is absent means any cloud
                            // score of 0 or more is copied down.
                            long localHighScore = localPrefs.getLong("me.example.myballz.KEY_SHARED_PREFS_HIGHSCORE", -1L);

                            // Equal scores take neither branch, so nothing is written or logged.
                            if (cloudHighScore > localHighScore)
                            {
                                SharedPreferences.Editor editor = localPrefs.edit();
                                editor.putLong("me.example.myballz.KEY_SHARED_PREFS_HIGHSCORE", cloudHighScore);
                                editor.apply();

                                AnalyticsLogger.logEvent(FirebaseAnalytics.getInstance(activity), "score_update_cloud_higher");
                            }
                            else if (localHighScore > cloudHighScore)
                            {
                                CloudScoreSync.submitScore(activity, leaderboardId, localHighScore);

                                AnalyticsLogger.logEvent(FirebaseAnalytics.getInstance(activity), "score_update_local_higher");
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        // ignored
                    }
                }
            });
        }
    }
}
