/*
 * Wraps Play Games achievement calls: checking the welcome achievement and calling
 * unlockAchievement for it, passing 1 for each play-count achievement, and opening the
 * achievements screen. checkWelcomeAchievement loads achievement data asynchronously and calls
 * unlockAchievement from its callback. The other methods act directly on a client built for the
 * current account.
 */
package me.lanbenex.betterballz;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Every Play Games call here uses the last signed-in Google account, looked up at call time. The
 * achievements intent uses request code 102, which differs from 101 in CloudScoreSync.
 */
public class GamesHelper
{
    public static void checkWelcomeAchievement(final Activity activity)
    {
        Games.a(activity, GoogleSignIn.getLastSignedInAccount(activity)).load(true).addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>()
        {
            @Override
            public void onComplete(Task<AnnotatedData<AchievementBuffer>> task)
            {
               // A failed load does nothing, so the check has to be run again to retry.
               if(task.isSuccessful() == true)
               {
                    AchievementBuffer achievementBuffer = task.getResult().a();
                    if(achievementBuffer != null)
                    {
                        for(Achievement achievement : achievementBuffer)
                        {
                            // Matched by comparing b() with the welcome id from string resources;
                            // every entry is visited even after a match.
                            if(achievement.b().equals(activity.getString(R.string.achievement_welcome)))
                            {
                                // unlockAchievement is called only when k() is nonzero; zero
                                // leaves the achievement alone.
                                if(achievement.k() == 0)
                                {
                                    // do nothing
                                }
                                else
                                {
                                    GamesHelper.unlockAchievement(activity, activity.getString(R.string.achievement_welcome));
                                }
                            }
                        }
                        // The buffer is released once the loop ends, since a data buffer must be
                        // freed after use.
                        achievementBuffer.release();
                    }
               }
            }
        });
    }

    public static void unlockAchievement(Activity activity, String achievementID)
    {
        // Both calls go through this one client, with load(true) issued after a(achievementID).
        AchievementsClient achievementsClient = Games.a(activity, GoogleSignIn.getLastSignedInAccount(activity));
        achievementsClient.a(achievementID);
        achievementsClient.load(true);
    }

    public static void showAchievements(final Activity activity)
    {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        // Without a signed-in account the achievements screen is not requested.
        if (account != null)
        {
            Games.a(activity, account).a().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent)
                {
                    // The screen opens only from the success callback; a failed request shows
                    // nothing.
                    activity.startActivityForResult(intent, 102);
                }

            });
        }
    }

    public static void unlockPlayAchievements(Activity activity)
    {
        AchievementsClient achievementsClient = Games.a(activity, GoogleSignIn.getLastSignedInAccount(activity));

        // The same value, 1, is passed for each of the nine play-count ids, one call each,
        // followed by load(true) on the same client.
        if(achievementsClient != null)
        {
            achievementsClient.a(activity.getString(R.string.achievement_play_5_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_15_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_30_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_50_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_100_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_500_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_1000_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_5000_games), 1);
            achievementsClient.a(activity.getString(R.string.achievement_play_10000_games), 1);
            achievementsClient.load(true);
        }
    }
}
